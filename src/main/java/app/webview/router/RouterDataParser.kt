/*
 * Helpers that pull parts out of app links. extractScheme and parse rebuild a link from a launch
 * URL's params. The parseX methods turn an action's query into its bean, and openGoodsDetails goes
 * straight to the product page. Each one returns null, or does nothing, when its required query
 * value is missing or blank.
 */
package app.webview.router

import android.net.Uri
import android.os.Bundle
import app.AppManager
import com.brilalio.android.details.ui.CollectionDetailsActivity
import com.brilalio.android.home.beans.CollectionBean
import com.brilalio.android.library.webview.router.bean.H5Bean
import com.brilalio.android.library.webview.router.bean.H5ShareBean
import com.brilalio.android.library.webview.router.bean.QQGroupBean

/**
 * Reads the data of the app's links. A launch URL carries the link in its "params" query
 * (scheme://open?params=<url-encoded action?query>); the link itself is scheme://action?query.
 */
object RouterDataParser {

    /** "taolianlian" of "taolianlian://…"; null when the text has no scheme. */
    fun extractScheme(url: String?): String? {
        if (url.isNullOrEmpty()) return null
        val index = url.indexOf("://")
        // index > 0 requires a non-empty scheme before "://", so "://x" and text without that
        // separator both give null.
        return if (index > 0) url.substring(0, index) else null
    }

    /** The link the launch URL's params stand for, under the launch URL's scheme. */
    fun parse(params: String, scheme: String?): String? {
        if (params.isBlank() || scheme.isNullOrEmpty()) return null
        return "$scheme://$params"
    }

    /**
     * Parse failures and blank values both become null, so callers treat an empty parameter as an
     * absent one.
     */
    private fun query(url: String, name: String): String? =
        runCatching { Uri.parse(url).getQueryParameter(name) }.getOrNull()?.takeIf { it.isNotBlank() }

    /** h5web?url=<page>; null without a page. */
    fun parseH5(url: String): H5Bean? = query(url, "url")?.let { H5Bean(it) }

    /** h5share?image=<poster>&content=<link>; null without the link to share. */
    fun parseH5Share(url: String): H5ShareBean? {
        val content = query(url, "content") ?: return null
        // The poster image is optional and may be null in the bean.
        return H5ShareBean(query(url, "image"), content)
    }

    /** qqgroup?key=<group key>; null without a key. */
    fun parseQQGroup(url: String): QQGroupBean? = query(url, "key")?.let { QQGroupBean(it) }

    /** goodsdetails?good_code=<code>: the product details page over the top activity. */
    fun openGoodsDetails(url: String) {
        val goodCode = query(url, "good_code") ?: return
        val bundle = Bundle()
        bundle.putParcelable(CollectionBean.collectionKey(), CollectionBean(good_code = goodCode))
        // currentActivity returns null when no activity is alive, and that value is passed on as
        // it is.
        CollectionDetailsActivity.startProductSelf(AppManager.getInstance().currentActivity(), bundle)
    }
}
