/*
 * Thin wrappers over android.util.Log; the methods that take no tag use the shared TAG.
 */
package com.brilalio.android.util

import android.util.Log

/**
 * One place for the app's log lines; log and debug are plain debug logs.
 */
object LogUtils {
    private const val TAG = "Tll"

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, throwable: Throwable) {
        // The throwable's message forms the line, and its stack trace follows.
        Log.e(tag, throwable.message, throwable)
    }

    @JvmStatic
    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    /** tag: a String, or the object (an activity) whose class names the line. */
    @JvmStatic
    fun log(tag: Any, msg: String) {
        // A String tag is used as it is; any other object logs under its class's simple name, e.g.
        // a HomeActivity instance gives the tag HomeActivity.
        Log.d(tag as? String ?: tag.javaClass.simpleName, msg)
    }

    @JvmStatic
    fun debug(msg: String) {
        Log.d(TAG, msg)
    }
}
