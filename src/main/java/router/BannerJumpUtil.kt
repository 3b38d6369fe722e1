/*
 * Chooses a handler for a banner target. When DeepLinkRouter.parseAction recognises the target it
 * goes to DeepLinkRouter.route; otherwise AppRouter.openWebView loads it.
 */
package router

import android.app.Activity
import android.content.Context
import app.webview.router.DeepLinkRouter
import com.brilalio.android.util.AppRouter

/**
 * Opens the target of a tapped home banner.
 */
object BannerJumpUtil {

    /**
     * An app link (one naming a DeepLinkRouter action, e.g. taolianlian://goodsdetails?good_code=..)
     * is routed in the app (it needs an activity context); any other target opens in the app's web
     * view. An empty target, or a null context, does nothing.
     */
    fun bannerItemJump(context: Context?, target: String?) {
        if (context == null || target.isNullOrEmpty()) {
            return
        }
        if (DeepLinkRouter.parseAction(target) == null) {
            AppRouter.openWebView(context, target)
        } else if (context is Activity) {
            DeepLinkRouter.route(context, target)
        }
    }
}
