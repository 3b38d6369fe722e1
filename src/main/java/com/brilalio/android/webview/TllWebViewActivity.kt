/*
 * Shows a web page in a CommonWebView, taking its URL from the intent extra "key_webview_url",
 * with a TitleBar whose left button closes the activity. initViews reads the extra, wires the
 * title bar, installs a web client listener and a chrome client, and only then loads the URL. The
 * chrome client copies each non-empty page title into the TitleBar. If the extra is missing, no
 * page is loaded and the view stays blank.
 */
package com.brilalio.android.webview

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.brilalio.android.base.BaseActivity
import com.brilalio.android.library.webview.CommonWebView
import com.brilalio.android.util.StringUtils
import com.brilalio.android.widget.TitleBar
import com.taolianlian.android.R

class TllWebViewActivity : BaseActivity() {

    /**
     * Set only in initViews from the intent extra; stays null when the extra is absent, which
     * makes loadWebUrl a no-op.
     */
    private var webUrl: String? = null

    companion object{
        private val TAG = TllWebViewActivity::class.java.simpleName
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_tll_webview
    }

    /**
     * The clients are installed before loadWebUrl runs so the first page's title callback is
     * already handled.
     */
    override fun initViews() {
        super.initViews()
        intent?.let {
            webUrl = it.getStringExtra("key_webview_url")
        }
        findViewById<TitleBar>(com.brilalio.android.R.id.titleView).setLeftOnClickListener { finish() }

        findViewById<CommonWebView>(com.brilalio.android.R.id.webView).apply {
            setWebClientListener(object : CommonWebView.WebClientListener{
                // Returning false lets the WebView load every navigated URL itself.
                override fun shouldOverrideUrl(view: WebView?, url: String?): Boolean {
                    return false
                }

                override fun onPageFinished() {
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                }

                override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler?,
                    error: SslError?
                ) {
                }

                override fun onHistoryUpdated(view: WebView?, url: String?, isReload: Boolean) {
                }

            })
            setWebChromeClient( object : WebChromeClient(){
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    // Null or empty titles are skipped, so the bar keeps whatever title it already
                    // shows.
                    if (!StringUtils.isEmpty(title)) {
                        runOnUiThread { this@TllWebViewActivity.findViewById<TitleBar>(com.brilalio.android.R.id.titleView).setTitle(title) }
                    }
                }
            })
        }

        loadWebUrl()
    }


    /**
     * Looks the web view up by id on each call rather than caching it.
     */
    private fun loadWebUrl() {
        webUrl?.let {findViewById<CommonWebView>(com.brilalio.android.R.id.webView).loadUrl(it) }
    }

}
