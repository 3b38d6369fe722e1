/*
 * Shows short toasts with the application context, so no activity is needed. The show overloads
 * resolve a string resource and go through postToast.
 */
package com.brilalio.android.util

import android.content.Context
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import app.AppContextHolder

object ToastUtils {

    /** Shows a short toast from any thread; a null or empty message shows nothing. */
    @JvmStatic
    fun postToast(msg: String?) {
        if (msg.isNullOrEmpty()) return
        val context = AppContextHolder.getInstance().mainAppContext
        // Toasts are shown from the main looper; calls from other threads hand the work to the
        // main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        } else {
            MainHandler.mainHandler.post { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
        }
    }

    fun show(context: Context?, @StringRes resId: Int) {
        postToast(AppContextHolder.getInstance().mainAppContext.getString(resId))
    }

    fun show(fragment: Fragment, @StringRes resId: Int) {
        show(fragment.context, resId)
    }
}
