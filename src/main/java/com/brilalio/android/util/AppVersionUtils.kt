/*
 * Reads the running app's own package record from PackageManager to report its version name and
 * version code. getVersionName goes through getPackageInfo, which catches lookup failures and
 * yields null, while getVersionCode queries PackageManager directly and lets any failure reach the
 * caller.
 */
package com.brilalio.android.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

/**
 *    desc   : 获取当前app的版本信息
 */
object AppVersionUtils {


    /**
     * 获取VersionName
     */
    fun getVersionName(context: Context): String? {
        // Returns null when getPackageInfo caught an exception.
        val info: PackageInfo = getPackageInfo(context) ?: return null
        return info.versionName

    }

    fun getVersionCode(context: Context): Long {
        // Unlike getPackageInfo, any lookup exception reaches the caller.
        val packageInfo: PackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
        // From API 28 longVersionCode is read, which carries the full 64-bit code; older releases
        // only have the int versionCode, which is widened here.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            packageInfo.versionCode.toLong()
        }
    }

    /**
     * 获取当前应用的PackageInfo（附带PackageManager.GET_CONFIGURATIONS信息），失败时返回null
     */
    fun getPackageInfo(context: Context): PackageInfo? {
        var pInfo: PackageInfo? = null
        try {
            val pManager: PackageManager = context.getPackageManager()
            pInfo = pManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return pInfo
    }

}
