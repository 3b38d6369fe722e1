/*
 * Works only after AppContextHolder.init has run, since it reads that holder's context.
 */
package com.brilalio.android.util

import app.AppContextHolder

object AppStorage {
    /** The app's cache folder: downloaded files (apk/) live under it. */
    fun getRootDir(): String = AppContextHolder.getInstance().mainAppContext.cacheDir.absolutePath
}
