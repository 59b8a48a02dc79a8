/*
 * Shows a web page in a dialog that nearly fills the screen, inside a round-cornered RoundWebview
 * with a loading label and an OK button. The constructor sizes the window and finds the views,
 * then configures the WebView and starts loading the url. The WebViewClient hides the loading
 * label once a page starts and, when the page finishes, injects script that scales images to the
 * page width. Neither outside touches nor back close the dialog: back walks the web history, and
 * only the OK button closes it and notifies the DismissListener.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.http.SslError;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.ui.view.RoundWebview;

public class WebDialog extends Dialog implements View.OnClickListener {

    private Button okButton;

    private String url;

    private Context context;

    private DismissListener listener;

    private RoundWebview webView;

    private boolean loaded = false;

    private ZoomButtonsController zoomController;

    private TextView loadingText;

    @SuppressLint("WrongConstant")
    public WebDialog(@NonNull Context context, String url, DismissListener listener) {
        super(context);
        // initViews later turns outside-touch cancelling off again, so this setting does not last.
        this.setCanceledOnTouchOutside(true);
        this.context = context;
        this.url = url;
        this.listener = listener;
        initViews();
        initWebView();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.pushweb_layout);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(0xffffff));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        okButton = (Button) window.findViewById(R.id.bt_ok);
        loadingText = (TextView) window.findViewById(R.id.tv_jiazai);
        okButton.setOnClickListener(this);
        webView = (RoundWebview) window.findViewById(R.id.webview);

        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = DeviceUtils.getScreenWidth();
        // For example, a 2340 px tall screen gives a 2082 px high window.
        params.height = (int) (DeviceUtils.getScreenHeight() * 0.89);
        this.getWindow().setAttributes(params);
    }

    private void initWebView() {
        ConstraintLayout parent = findViewById(R.id.ll_parent);
        float radius = DeviceUtils.dpToPx(20);
        // 20 dp is converted to pixels and used as the corner radius of the background shape.
        GradientDrawable shape = ImageUtils.createRectDrawable(context.getColor(R.color.main_bg),(int)radius);
        AppUtils.setViewBackground(webView, shape);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The label is hidden as soon as a page starts loading, not when it finishes.
                loadingText.setVisibility(View.GONE);
                DebugLog.info("onPageStarted-加载完成");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                injectImageStyle();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this same WebView, so onBackPressed can return to earlier
                // pages.
                view.loadUrl(url);
                return true;
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(true);// 设置支持缩放
        settings.setBuiltInZoomControls(true);// 设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDisplayZoomControls(false);// 隐藏原生的缩放控件
        settings.setAppCachePath(context.getDir("cache", Context.MODE_PRIVATE).getPath());
        settings.setAppCacheEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Screen density picks the default zoom: 120 dpi (low) gives CLOSE, 160 dpi (medium) gives
        // MEDIUM, and anything else, such as 480 dpi, gives FAR. The MEDIUM assignment above is
        // only the starting value.
        int phoneDpi = AppTu.getInstance().getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (phoneDpi) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            default:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
        }
        settings.setDefaultZoom(zoomDensity);
        // When NetworkUtil reports type 0, cached pages are used first and the network only on a
        // miss; any other type always loads fresh.
        if (NetworkUtil.getNetworkType() != 0) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the dialog; with no web history it does
        // nothing.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    private void injectImageStyle() {
        // Runs after each finished page, setting each img's max width to 100% and its height to
        // auto so images shrink to the dialog width and keep their aspect ratio.
        webView.loadUrl("javascript:(function(){"
                + "var objs = document.getElementsByTagName('img'); "
                + "for(var i=0;i<objs.length;i++) {"
                + "var img = objs[i];  "
                + "img.style.maxWidth = '100%'; img.style.height = 'auto'; }" + "})()");
    }

    public interface DismissListener {
        void onDismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_ok) {
            // The dialog is dismissed first and the listener is told afterwards, so the callback
            // runs with the dialog already closing.
            WebDialog.this.dismiss();
            if (listener != null) {
                listener.onDismiss();
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so every touch that reaches the dialog counts as handled. The zoom
        // controller is hidden only when one is set.
        super.onTouchEvent(event);
        if (zoomController != null) {
            zoomController.setVisible(false);
        }
        return true;
    }
}
