/*
 * Shows a toast for a result code and message. The two local codes from BaseViewModel each get a
 * fixed string resource. Any other code shows the server message, or the generic network error
 * text when that message is null or empty.
 */
package com.brilalio.android.base.http

import android.content.Context
import com.brilalio.android.base.code_catch_error
import com.brilalio.android.base.code_network_error
import com.taolianlian.android.R
import com.brilalio.android.util.ToastUtils

object HttpCodeUtils {

    fun errorCode(context: Context?, code: Int, msg: String?) {

        when (code) {
            code_catch_error -> {
                ToastUtils.show(context, R.string.tll_network_error_text)
            }
            code_network_error -> {
                ToastUtils.show(context, R.string.tll_network_unavailable_text)
            }
            else -> {
                if (msg == null || msg.isEmpty()) {
                    ToastUtils.show(context, R.string.tll_network_error_text)
                } else {
                    ToastUtils.postToast(msg)
                }
            }
        }

    }
}
