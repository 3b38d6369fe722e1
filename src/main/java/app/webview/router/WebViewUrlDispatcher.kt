/*
 * Routes URLs coming from a WebView by action. DeepLinkRouter.parseAction picks the action, and
 * the matching branch parses the URL with RouterDataParser. Depending on the action, it then opens
 * an H5 page, shows a share dialog, copies a key to the clipboard, or opens goods details. The
 * result is true for any of these four actions and false for other actions, a null context or an
 * empty URL.
 */
package app.webview.router

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.brilalio.android.app.AppConstants.ROUTER_ACTION
import com.brilalio.android.dialog.DialogShareFragment
import com.brilalio.android.util.AppRouter
import com.brilalio.android.util.ClipboardUtils
import com.brilalio.android.util.LogUtils
import config.AppDebugConfig
import app.AppManager

/**
 * WebView跳转分发类
 */
class WebViewUrlDispatcher : UrlInterceptor {
    override fun handleUrl(context: Context?, url: String?): Boolean {
        if (context == null || url.isNullOrEmpty()) {
            return false
        }
        if (AppDebugConfig.isDebug) {
            LogUtils.e("WebViewDispatcher 拦截 ur = $url")
        }
        var isIntercept = false
        when (DeepLinkRouter.parseAction(url)) {
            // App跳转H5页面
            ROUTER_ACTION.ENTRANCE_H5WEB -> {
                val bean = RouterDataParser.parseH5(url)
                if (bean != null) {
                    AppRouter.openH5(context, bean.h5Url)
                }
                // The URL counts as handled even when parseH5 returns null and no page opens; the
                // other three branches follow the same rule.
                isIntercept = true
            }
            // App跳转H5分享页面
            ROUTER_ACTION.ENTRANCE_H5SHARE -> {
                val parseH5Share = RouterDataParser.parseH5Share(url)
                if (parseH5Share != null) {
                    // The dialog needs the supportFragmentManager of a FragmentActivity. If the
                    // current activity is null or of another type, nothing is shown, but the URL
                    // is still reported as handled.
                    val activity = AppManager.getInstance().currentActivity() as? FragmentActivity
                    if (activity != null) {
                        DialogShareFragment.newInstance(parseH5Share).show(
                            activity.supportFragmentManager, "DialogShareFragment"
                        )
                    }
                }
                isIntercept = true
            }
            // 跳转QQ群
            ROUTER_ACTION.ENTRANCE_QQ_GROUP -> {
                val bean = RouterDataParser.parseQQGroup(url)
                if (bean != null) {
                    ClipboardUtils.copyText(context, bean.key)
                }
                isIntercept = true
            }
            // App跳转商品详情
            ROUTER_ACTION.ENTRANCE_GOODS_DETAILS -> {
                RouterDataParser.openGoodsDetails(url)
                isIntercept = true
            }
        }
        return isIntercept
    }
}
