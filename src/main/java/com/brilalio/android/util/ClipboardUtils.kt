/*
 * Copies text to the system clipboard and confirms with a toast; joinGroup reuses this for the
 * group key.
 */
package com.brilalio.android.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardUtils {

    /** Puts the text on the clipboard and says so; a null text copies nothing. */
    fun copyText(context: Context?, text: String?) {
        // A null context or text returns before the toast, so nothing is shown either.
        if (context == null || text == null) return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
        ToastUtils.postToast("已复制")
    }

    /** Copies the QQ group key, for the user to join the group with it in QQ. */
    fun joinGroup(activity: Activity?, key: String?) {
        copyText(activity, key)
    }
}
