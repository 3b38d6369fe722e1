/*
 * Shows a web page inside the app, using a CommonWebView built in code, with a title bar, a
 * progress bar and a reload panel for failed loads. initViews reads the url and title from the
 * intent, wires the title buttons, applies WebView settings, installs a chrome client and a
 * navigation client, and exposes a WebViewJsApi to page scripts as "android". bindData, which
 * relies on the fields set in initViews, loads the url and pushes the session token and real-name
 * status into the bridge whenever login data changes. Links on the start url's host stay in this
 * view, other http links go to AppRouter, and non-http links go to DeepLinkRouter.
 */
package com.brilalio.android.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Objects;

import androidx.lifecycle.Observer;

import app.webview.router.DeepLinkRouter;

import com.brilalio.android.base.BaseMvvmActivity;
import com.brilalio.android.base.NoViewModel;
import com.brilalio.android.library.webview.CommonWebView;
import com.brilalio.android.library.webview.WebViewJsApi;
import com.brilalio.android.util.AppRouter;
import com.brilalio.android.util.LogUtils;
import com.brilalio.android.util.StringUtils;
import com.brilalio.android.util.ToastUtils;
import com.brilalio.android.util.UserSession;
import com.brilalio.android.util.RealNameFormatter;
import com.brilalio.android.util.NetworkUtils;
import com.taolianlian.android.R;

import login.LoginAuthBean;

import login.LoginCertLiveData;

public class NativeWebViewActivity extends BaseMvvmActivity<NoViewModel> {

    /************************************ parameters ************************************/

    public String url;

    /************************************ UI ************************************/

    public CommonWebView webView;
    /**
     * Forwards page titles to titleView and load progress to progressBar.
     */
    public WebChromeClient chromeClient;
    public LinearLayout webContainer;
    public LinearLayout reloadLayout;
    public TextView errorRefreshView;
    public TextView titleView;
    public ImageView backButton;
    public ImageView closeButton;
    /**
     * Stays null when the intent has no webview_title extra; bindData then shows an empty title.
     */
    public String title = null;
    public ProgressBar progressBar;
    public WebViewJsApi jsApi;

    @Override
    public void initViews() {
        super.initViews();
        // Runs first so url is set before the navigation client compares hosts against it.
        parseIntent();
        titleView = findViewById(R.id.txt_title);
        backButton = findViewById(R.id.iv_title_left);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(view -> onBackClick());
        closeButton = findViewById(R.id.iv_title_left2);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(view -> onCloseClick());
        progressBar = findViewById(R.id.native_progress_bar);
        // The WebView is built in code, configured, and then added to webContainer filling it on
        // both axes.
        webView = new CommonWebView(this);
        initWebSettings();
        webContainer = findViewById(R.id.native_webContainer);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webContainer.addView(webView, lp);
        reloadLayout = findViewById(R.id.native_ll_reload);
        errorRefreshView = findViewById(R.id.native_frag_error_refresh);
        errorRefreshView.setOnClickListener(view -> onRetryClick());
        chromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, final String title) {
                // Empty titles are ignored, so the last non-empty title stays shown.
                if (!StringUtils.isEmpty(title) && titleView != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            titleView.setText(title);
                        }
                    });
                }
                super.onReceivedTitle(view, title);
            }


            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                LogUtils.debug("newProgress:" + newProgress);
                if (progressBar != null) {
                    // At 100 only the value is set; hiding the bar is left to onPageFinished or
                    // onReceivedError.
                    if (newProgress == 100) {
                        progressBar.setProgress(100);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }
                super.onProgressChanged(webView, newProgress);
            }

        };
        webView.setWebChromeClient(chromeClient);
        //设置webview网络监听
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                LogUtils.i("web_commercial", "url : " + url);
                if (!url.startsWith("http")) {
                    DeepLinkRouter.route(NativeWebViewActivity.this, url);
                } else if (Objects.equals(Uri.parse(url).getHost(), Uri.parse(NativeWebViewActivity.this.url).getHost())) {
                    webView.loadUrl(url);
                } else { // 其他站点的页面不带JS桥，在普通网页里打开
                    AppRouter.INSTANCE.openWebView(NativeWebViewActivity.this, url);
                }
                // Always true, so the WebView never loads a link by itself; every branch above
                // decides where the link goes.
                return true;
            }


            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {

                // A new load also clears the error state: it hides the reload panel and shows the
                // WebView that showErrorView hid.
                if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (reloadLayout != null) {
                    reloadLayout.setVisibility(View.GONE);
                }
                NativeWebViewActivity.this.webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (webView != null) {
                    // An index above zero means there is history to step back through, so the
                    // close button appears to leave the whole page at once. After one in-site
                    // navigation the index is 1 and the button shows; on the first page it is 0
                    // and stays hidden.
                    int index = webView.copyBackForwardList().getCurrentIndex();
                    if (closeButton != null) {
                        if (index > 0) {
                            closeButton.setVisibility(View.VISIBLE);
                        } else {
                            closeButton.setVisibility(View.GONE);
                        }
                    }

                    if (progressBar != null) {
                        progressBar.setProgress(100);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                if (progressBar != null) {
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.GONE);
                }
                showErrorView();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) { // 证书校验失败时取消加载
                handler.cancel();
            }
        });

        jsApi = new WebViewJsApi();
        jsApi.setContext(this);
        jsApi.setWebView(webView);
        // The bridge gets the activity and the WebView before it is registered, and page scripts
        // reach it as window.android.
        webView.addJavascriptInterface(jsApi, "android");
    }

    private void onBackClick() {
        onBackPressed();
    }
    private void onCloseClick() {
        finish();
    }

    private void onRetryClick() {
        // Reloads only when a network is connected; otherwise a toast is shown and the reload
        // panel stays visible.
        if (NetworkUtils.Companion.isNetworkConnected()) {
            webView.setVisibility(View.VISIBLE);
            webView.reload();
            reloadLayout.setVisibility(View.GONE);
        } else {
            ToastUtils.postToast("网络不给力");
        }
    }

    /**
     * Hides the WebView so that the reload panel takes its place; onPageStarted and onRetryClick
     * undo this.
     */
    public final void showErrorView() {
        if (reloadLayout != null) {
            reloadLayout.setVisibility(View.VISIBLE);
        }
        webView.setVisibility(View.GONE);
    }

    /**
     * Needs webView to be created already, so initViews calls this right after building it.
     */
    public final void initWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");//设置页面默认的编码格式
        settings.setJavaScriptEnabled(true);//设置支持JavaScript

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);// 设置是否显示放大缩小
        settings.setLoadsImagesAutomatically(true);// 设置是否自动加载图像

        settings.setDomStorageEnabled(true);//启用或禁用DOM存储API 重要！
        settings.setAllowFileAccess(true);//设置webview是否可以访问文件系统
        settings.setAppCacheEnabled(false); //是否允许缓存
        settings.setTextZoom(100);  //文字按系统正常字体大小显示
        settings.setBlockNetworkImage(false);   // 设置是否加载网络图片。
        settings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setMediaPlaybackRequiresUserGesture(false); // 视频播放
        //不加载混合内容
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public void bindData() {
        // A null title becomes an empty string.
        titleView.setText(title == null ? "" : title);
        this.webView.loadUrl(this.url);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The observer is bound to this activity's lifecycle. For each non-null LoginAuthBean it
        // sends the current token and formatted real-name status to the page; a null value only
        // writes the log line.
        LoginCertLiveData.obtain().observe(this, new Observer<LoginAuthBean>() {
            @Override
            public void onChanged(LoginAuthBean loginBean) {
                Log.d("NativeWebViewActivity", "updateReal: " + RealNameFormatter.format(UserSession.getRealNameStatus()));
                if (loginBean != null) {
                    getJsApi().updateToken(UserSession.getToken());
                    getJsApi().updateReal(RealNameFormatter.format(UserSession.getRealNameStatus()));
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_native_web;
    }

    /**
     * Null until initViews has run.
     */
    public WebViewJsApi getJsApi() {
        return jsApi;
    }

    public void parseIntent() {
        final Intent it = getIntent();
        // Without extras, url stays null, so the blank check below ends the activity.
        if (it.getExtras() != null) {
            this.url = it.getStringExtra("webview_url");
            this.title = it.getStringExtra("webview_title");
        }
        // A null or blank url cannot be loaded, so the activity calls finish.
        if (StringUtils.isNullOrBlank(this.url)) {
            finish();
            return;
        }
    }
}
