/*
 * Keeps downloaded APKs in a cache folder and hands them to the system installer. Each URL maps to
 * one fixed path, root/apk/apk_cache_<last URL segment>, and isApkCached, downloadApk and
 * installApk each derive that path themselves, so they must all get the same URL string.
 * downloadApk writes to a .tmp file first and moves it into place only after a full response, then
 * checks that it parses as a package. installApk does not check that the file exists, so it should
 * follow a successful downloadApk or isApkCached.
 */
package com.brilalio.android.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.content.FileProvider
import java.io.File
import app.AppContextHolder
import okhttp3.OkHttpClient
import okhttp3.Request

object ApkInstaller {

    /**
     * 构造缓存apk文件的名称：apk_cache_version.apk
     * @param url 形如 https://download.example/download/version.apk
     * @return 文件名 形如 apk_cache_version.apk
     */
    fun buildCacheFileName(url: String): String {
        //忽略最后一个/之前的部分；只取文件名：version.apk
        val fileName = url.substring(url.lastIndexOf("/") + 1)
        return "apk_cache_$fileName"
    }

    /**
     * 获取apk在缓存中的绝对路径地址
     * @param url 形如 https://download.example/download/version.apk
     * @return 缓存根目录下 apk/apk_cache_version.apk 的路径
     */
    fun getApkCachePath(url: String): String {
        // Only builds the string; the apk directory is created by downloadApk.
        return AppStorage.getRootDir() + File.separator + "apk" + File.separator + buildCacheFileName(url)
    }

    /**
     * 检查缓存目录中是否能找到指定apk文件
     * @param url 形如 https://download.example/download/version.apk
     * @return true 找到； false 没找到
     */
    fun isApkCached(url: String?): Boolean {
        // Null or empty returns false here, so the !! below never sees null.
        if (TextUtils.isEmpty(url)) return false

        val apkCachePath = getApkCachePath(url!!)
        val file = File(apkCachePath)
        return if (file.exists()) {
            //需要确认文件是完整的
            isValidApk(apkCachePath)
        } else {
            false
        }
    }

    /**
     * 判断apk文件是否完整
     */
    fun isValidApk(filePath: String?): Boolean {
        // getPackageArchiveInfo returns null when the file cannot be parsed as a package, for
        // example after a truncated download; a null path throws at the !!.
        return AppContextHolder.getInstance().mainAppContext.packageManager.getPackageArchiveInfo(filePath!!, PackageManager.GET_ACTIVITIES) != null
    }

    /**
     * 下载apk到缓存目录：先写入临时文件，下载完整并能解析后才留在缓存路径下
     * @param url apk文件的原始地址
     * @return true 缓存中已有完整的apk； false 下载失败
     */
    fun downloadApk(url: String): Boolean {
        val apkFile = File(getApkCachePath(url))
        val tempFile = File(apkFile.path + ".tmp")
        return try {
            apkFile.parentFile?.mkdirs()
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return false
                tempFile.outputStream().use { response.body!!.byteStream().copyTo(it) }
            }
            (tempFile.renameTo(apkFile) && isApkCached(url)).also { if (!it) apkFile.delete() }
        } catch (e: Exception) {
            // Network, IO and missing-body errors all end up here and return false.
            LogUtils.e("ApkInstaller", e)
            false
        } finally {
            // After a successful rename the temp file is gone, so this delete does nothing.
            tempFile.delete()
        }
    }

    /**
     * 安装apk
     * @param context 应用上下文
     * @param downloadUrl apk文件的原始地址
     */
    fun installApk(context: Context, downloadUrl: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        val apkFilePath = getApkCachePath(downloadUrl)
        val apkFile = File(apkFilePath)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //适配Android7.0
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(getApkUri(context, apkFile), "application/vnd.android.package-archive")
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val uri = Uri.fromFile(apkFile)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        }
        // NEW_TASK is added on every version because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }

    fun getApkUri(context: Context?, apkFile: File?): Uri? {
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority string must match a FileProvider declared in the manifest, or
            // getUriForFile throws.
            uri = FileProvider.getUriForFile(context!!, "com.taolianlian.android.fileprovider", apkFile!!)
        } else {
            uri = Uri.fromFile(apkFile)
        }
        return uri
    }
}
