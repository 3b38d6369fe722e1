/*
 * Resolves string resources through the application context, so callers need no Context.
 */
package com.brilalio.android.util

import androidx.annotation.StringRes
import app.AppContextHolder

object StringResUtils {

    fun getResString(@StringRes resId: Int): String {
        return AppContextHolder.getInstance().mainAppContext.getString(resId)
    }
}
