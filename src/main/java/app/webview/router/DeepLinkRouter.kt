/*
 * Entry point for app links. route hands a link to WebViewUrlDispatcher and logs it as unknown
 * when the dispatcher does not handle it. parseAction checks a link's host against the set of
 * known actions.
 */
package app.webview.router

import android.app.Activity
import android.net.Uri
import com.brilalio.android.app.AppConstants.ROUTER_ACTION
import com.brilalio.android.util.LogUtils

/**
 * Routes the app's own links (scheme://action?query, actions in AppConstants.ROUTER_ACTION) that the
 * web pages or the launch intent hand over.
 */
object DeepLinkRouter {
    private const val TAG = "DeepLinkRouter"

    private val ACTIONS = setOf(
        ROUTER_ACTION.ENTRANCE_H5WEB,
        ROUTER_ACTION.ENTRANCE_H5SHARE,
        ROUTER_ACTION.ENTRANCE_QQ_GROUP,
        ROUTER_ACTION.ENTRANCE_GOODS_DETAILS
    )

    /** True when the link named a known action; an unknown one is only logged. */
    @JvmStatic
    fun route(activity: Activity, url: String): Boolean {
        val handled = WebViewUrlDispatcher().handleUrl(activity, url)
        if (!handled) {
            LogUtils.w(TAG, "unknown action: $url")
        }
        return handled
    }

    /** The action a link names by its host, or null for a link of no known action. */
    @JvmStatic
    fun parseAction(url: String): String? {
        val host = runCatching { Uri.parse(url).host }.getOrNull()
        return if (host in ACTIONS) host else null
    }
}
