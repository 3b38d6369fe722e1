/*
 * A pre-configured WebView that installs its own WebViewClient once, in init, and forwards each
 * page event to whichever WebClientListener is set at that moment. The listener can be replaced or
 * cleared later without touching the client. With no listener, URL loads go ahead, the other
 * events are dropped and SSL errors get the default handling.
 */
package com.brilalio.android.library.webview

import android.content.Context
import android.graphics.Bitmap
import android.net.http.SslError
import android.util.AttributeSet
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A WebView with JavaScript and DOM storage on, whose page events go to one WebClientListener.
 */
class CommonWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    interface WebClientListener {
        /** True when the url was handled and must not be loaded. */
        fun shouldOverrideUrl(view: WebView?, url: String?): Boolean
        fun onPageFinished()
        fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
        fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?)
        fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?)
        fun onHistoryUpdated(view: WebView?, url: String?, isReload: Boolean)
    }

    private var webClientListener: WebClientListener? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        setWebViewClient(object : WebViewClient() {
            // By default, the framework's request-based overload calls this String overload, so
            // both routes reach the listener.
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
                webClientListener?.shouldOverrideUrl(view, url) ?: false

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                webClientListener?.onPageStarted(view, url, favicon)
            }

            // The url is not passed on; listeners learn only that a load finished.
            override fun onPageFinished(view: WebView?, url: String?) {
                webClientListener?.onPageFinished()
            }

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                // By default, the framework passes only main-frame errors from the newer callback
                // to this overload, so errors in sub-resources do not reach the listener.
                webClientListener?.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                val listener = webClientListener
                // When a listener is set, it owns the decision and must call proceed or cancel on
                // the handler; without a listener, the default behaviour applies.
                if (listener != null) listener.onReceivedSslError(view, handler, error)
                else super.onReceivedSslError(view, handler, error)
            }

            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                // Reports each history entry, reloads included, so the listener can follow
                // navigation inside the page.
                webClientListener?.onHistoryUpdated(view, url, isReload)
            }
        })
    }

    fun setWebClientListener(listener: WebClientListener?) {
        webClientListener = listener
    }
}
