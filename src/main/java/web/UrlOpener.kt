/*
 * Hands a non-empty URL to whichever activity handles ACTION_VIEW, through one shared instance;
 * the new-task flag is added because the start goes through the context kept by AppContextHolder
 * rather than a calling activity.
 */
package web

import android.content.Intent
import android.net.Uri
import app.AppContextHolder

/** Opens a URL in the device's browser. */
class UrlOpener private constructor() {

    fun openUrl(url: String?) {
        if (url.isNullOrEmpty()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContextHolder.getInstance().mainAppContext.startActivity(intent)
    }

    companion object {
        private val instance = UrlOpener()

        fun get(): UrlOpener = instance
    }
}
