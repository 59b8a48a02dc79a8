/*
 * Shows one web page in a WebView, with a title bar and a back button. onCreate reads the title,
 * URL and reduce flag from the Intent and finishes at once if the URL is empty. Otherwise it runs
 * initViews and then initWebView. initViews must run first because it assigns webView, which
 * initWebView configures and loads. Back steps through the WebView history before closing, and
 * onDestroy tears the WebView down.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.view.ui.view.MyWebview;

/**
 * webviewactivity,这里添加了一点控制显示页面缩放比例的功能
 */
public class SimpleWebviewActivity extends BaseActivity {

    public String url; // 要加载的页面URL
    public String title; // 页面标题

    public MyWebview webView;
    public FrameLayout container;

    public ZoomButtonsController zoomControls;

    //true表示把网页缩放到适合组件
    public boolean reduceMode = false;

    public final void initViews() {
        container = findViewById(R.id.fragment);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(title);
        webView = (MyWebview) findViewById(R.id.webview);
        webView.setBackgroundColor(getResources().getColor(R.color.main_bg));
        // Downloads are not handled in the page. Their URL goes out as an ACTION_VIEW Intent, so
        // another app on the device deals with the file.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    public final void initWebView() {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                DebugLog.info("显示成功");
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The load that hit the certificate error is aborted. The mixed-content mode
                // change only affects what this WebView does afterwards.
                handler.cancel();
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // http and https links stay in this WebView. Any other scheme goes out as
                    // ACTION_VIEW to whatever app claims it. If none does, startActivity throws,
                    // the catch swallows it and false lets the WebView try the URL itself.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        view.loadUrl(url);
                        return true;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                }
                return false;
            }
        });
        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
        settings.setAppCacheEnabled(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Wide viewport plus overview mode zooms the page out until its full width fits the view.
        if (reduceMode) {
            //这两个方法是用来显示缩小的页面
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }
        // Caching is bypassed unless NetworkUtil reports type 0; in that case cached pages are
        // preferred and the network is only a fallback.
        if (NetworkUtil.getNetworkType() != 0) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // Clearing cache and history first means every start fetches fresh content and Back cannot
        // reach earlier sessions.
        webView.clearCache(true);
        webView.clearHistory();
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        setContentView(R.layout.act_simplewebview);

        Intent intent = getIntent();
        title = intent.getStringExtra("EXTRA_TITLE");
        url = intent.getStringExtra("EXTRA_URL");
        reduceMode = intent.getBooleanExtra("REDUCE", false);

        // Finishing here skips initViews and initWebView, so webView stays null; onDestroy checks
        // for that.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        initViews();
        initWebView();

    }

    @Override
    public void onDestroy() {
        // Loading an empty page first stops the current content. The view is then detached and
        // destroyed, and the field is nulled so the instance is not reused.
        if (webView != null) {
            // 先加载空白页再销毁
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            container.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }


    // 触摸时隐藏缩放控件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // zoomControls is only acted on when it has been set; the event is always reported as
        // consumed.
        if (zoomControls != null) {
            zoomControls.setVisible(false);
        }
        return true;
    }
}
