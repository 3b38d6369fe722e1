/*
 * Lets an object take over a link before a web view loads it.
 */
package app.webview.router

import android.content.Context

/** Takes over an app link: true when it was handled and must not be loaded. */
interface UrlInterceptor {
    fun handleUrl(context: Context?, url: String?): Boolean
}
