/*
 * Converts dp to pixels using the application's display density, and checks or requests runtime
 * permissions from an activity context.
 */
package com.brilalio.android.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.AppContextHolder

class UiUtils {

    companion object {
        fun dpToPx(dpValue: Float): Int {
            val scale = AppContextHolder.getInstance().getMainAppContext().getResources().getDisplayMetrics().density
            // Adding 0.5 rounds to the nearest pixel instead of truncating: 10dp at density 2.75
            // gives 27.5 + 0.5 = 28px.
            return (dpValue * scale + 0.5f).toInt()
        }

        /**
         * 请求设备的一些权限（只检查数组中的第一个权限）
         */
        fun requestPermissions(context: Context?, arrays: Array<String>?, requestCode: Int = 124): Boolean {
            // Before API 23 permissions are granted at install, so no check is made.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return true;
            }
            // A null context or array, or an empty array, gives false.
            if (context != null && arrays != null) {
                for (i in arrays.indices) {
                    val per = ContextCompat.checkSelfPermission(context, arrays[i]);
                    if (per != PackageManager.PERMISSION_GRANTED) {
                        val activity: Activity? = context as? Activity?;
                        // The whole array is requested, not only the missing permission, and only
                        // when the context is an Activity. The answer arrives in that activity's
                        // permission result callback with requestCode.
                        activity?.requestPermissions(arrays, requestCode);
                        return false;
                    }
                    return true;
                }
                return false;
            }
            return false;
        }
    }
}
