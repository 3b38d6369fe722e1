/*
 * Carries login state between native code and the page. Native code pushes changes through the
 * update methods, which store each value for the page's getters and call the page's hook when a
 * web view is attached.
 */
package com.brilalio.android.library.webview

import android.app.Activity
import android.webkit.JavascriptInterface
import org.json.JSONObject

/**
 * The page's "android" object: it reads the login token and the real-name state ("1" verified,
 * "0" not), and a loaded page that defines window.onTokenUpdate / window.onRealUpdate hears of
 * each change.
 */
class WebViewJsApi {
    private var activity: Activity? = null
    private var webView: CommonWebView? = null

    /**
     * Marked volatile because the JavascriptInterface getters run on a WebView thread, not on the
     * main thread.
     */
    @Volatile
    private var token: String = ""

    @Volatile
    private var real: String = "0"

    fun setContext(activity: Activity) {
        this.activity = activity
    }

    fun setWebView(webView: CommonWebView) {
        this.webView = webView
    }

    fun updateToken(token: String?) {
        this.token = token ?: ""
        notifyPage("onTokenUpdate", this.token)
    }

    fun updateReal(real: String) {
        this.real = real
        notifyPage("onRealUpdate", real)
    }

    @JavascriptInterface
    fun getToken(): String = token

    @JavascriptInterface
    fun getReal(): String = real

    private fun notifyPage(function: String, value: String) {
        // Without a web view or an activity, the value is still stored, and the page can read it
        // through a getter later.
        val view = webView ?: return
        activity?.runOnUiThread {
            // JSONObject.quote makes the value a JS string literal, e.g. window.onRealUpdate("1").
            // The leading check skips pages that do not define the hook.
            view.evaluateJavascript("window.$function && window.$function(${JSONObject.quote(value)})", null)
        }
    }
}
