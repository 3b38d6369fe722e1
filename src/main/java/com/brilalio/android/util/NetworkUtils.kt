/*
 * Reports whether the device has a connected active network, reading connectivity through the
 * application context held by AppContextHolder; isNetworkConnected builds on getActiveNetworkInfo.
 */
package com.brilalio.android.util

import android.Manifest
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.annotation.RequiresPermission
import app.AppContextHolder

class NetworkUtils {

    companion object {
        /**
         * 获取活动网络信息
         *
         * @return NetworkInfo
         */
        @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
        fun getActiveNetworkInfo(): NetworkInfo? {
            val cm = AppContextHolder.getInstance().getMainAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Null when there is no default network, which isNetworkConnected treats as
            // disconnected.
            return cm.activeNetworkInfo
        }

        /**
         * 判断网络是否连接
         *
         * @return `true`: 是<br></br>`false`: 否
         */
        @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
        fun isNetworkConnected(): Boolean {
            val info = getActiveNetworkInfo()
            // A network that exists but is still connecting counts as not connected.
            return info != null && info.isConnected
        }
    }

}
