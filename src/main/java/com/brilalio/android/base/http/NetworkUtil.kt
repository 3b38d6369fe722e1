/*
 * Reports whether the device currently has a usable network, using the ConnectivityManager from
 * the app context holder. Below API 23 it accepts any active network that is available. From API
 * 23 on, only Wi-Fi or cellular transports count, so an Ethernet-only connection returns false.
 */
package com.brilalio.android.base.http

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import app.AppContextHolder

object NetworkUtil {

    fun isNetworkConnected(): Boolean {
        val cm = AppContextHolder.getInstance().getMainAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // before Android 6.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            @Suppress("DEPRECATION")
            val netInfo = cm.activeNetworkInfo

            return netInfo != null && netInfo.isAvailable
        }

        // No active network, or no capabilities for it, counts as disconnected.
        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false

        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }
}
