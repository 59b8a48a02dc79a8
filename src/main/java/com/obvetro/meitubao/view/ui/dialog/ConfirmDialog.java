/*
 * Shows a centred confirm dialog whose texts, icon and callbacks are collected by a nested builder
 * and read once, when the dialog is built. The private constructor sets up the window and then
 * binds the views from the builder's values, so the builder must be filled before build() is
 * called; setter calls made after that don't change an existing dialog. The ok button, the cancel
 * button and the close icon each dismiss the dialog first and then run the matching callback with
 * an empty string.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.ResultCallback;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for the dialog's lifetime because onClick reads the callbacks and the cancel text from
     * it after binding.
     */
    private ConfirmDialogBuilder builder;

    public static class ConfirmDialogBuilder {
        private Activity activity;
        private String okText = "";
        private String cancelText = "";
        private String title = "";
        private String content = "";
        /**
         * -1, like any value not above zero, means no drawable resource, so bindViews tries
         * iconUrl next.
         */
        private int iconRes = -1;
        private String iconUrl;
        private ResultCallback<String> okCallback;
        private ResultCallback<String> cancelCallback;
        /**
         * Fraction of the screen width the dialog takes: on a 1080 px wide screen, 0.8 gives 864
         * px.
         */
        private float widthRatio = 0.8f;
        private boolean touchable = false;

        public ConfirmDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ConfirmDialog build() {
            return new ConfirmDialog(this);
        }

        public ConfirmDialogBuilder setOkText(String okText) {
            this.okText = okText;
            return this;
        }

        public ConfirmDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public ConfirmDialogBuilder setOkCallback(ResultCallback<String> okCallback) {
            this.okCallback = okCallback;
            return this;
        }

        public ConfirmDialogBuilder setIconRes(int resId) {
            this.iconRes = resId;
            return this;
        }

        public ConfirmDialogBuilder setIconUrl(String url) {
            this.iconUrl = url;
            return this;
        }

        public ConfirmDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    private ConfirmDialog(ConfirmDialogBuilder builder) {
        super(builder.activity);
        this.builder = builder;

        // initWindow has to run first because it sets the content view that bindViews looks up its
        // views in.
        initWindow();
        bindViews();
    }

    private void initWindow() {
        Window window = getWindow();
        // The no-title feature must be requested before setContentView, since Android throws if
        // content was already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.dialog_base_affirm);

        window.setGravity(Gravity.CENTER);
        // 0xffffff has a zero alpha byte, so this background is fully transparent and only the
        // layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0xffffff));

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (DeviceUtils.getScreenWidth() * builder.widthRatio);
        params.y = -60;
        window.setAttributes(params);
        params.dimAmount = 0.7f;

        // Taps outside don't close the dialog; only the buttons, the close icon or the back key
        // do.
        setCanceledOnTouchOutside(false);
    }

    private void bindViews() {
        TextView titleTv = findViewById(R.id.tv_title);
        // An empty or null title hides the title view entirely.
        if (!TextUtils.isEmpty(builder.title)) {
            titleTv.setText(builder.title);
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
        }

        TextView contentTv = findViewById(R.id.tv_content);
        if (!TextUtils.isEmpty(builder.content)) {
            contentTv.setText(builder.content);
        }

        Button cancelBtn = findViewById(R.id.but_cancel);
        if (!TextUtils.isEmpty(builder.cancelText)) {
            cancelBtn.setText(builder.cancelText);
            cancelBtn.setVisibility(View.VISIBLE);
        } else {
            cancelBtn.setVisibility(View.GONE);
        }

        Button okBtn = findViewById(R.id.but_ok);
        // With no ok text, the button keeps the layout's label and stays visible.
        if (!TextUtils.isEmpty(builder.okText)) {
            okBtn.setText(builder.okText);
        }

        ImageView iconIv = findViewById(R.id.iv);
        // A resource id wins over a URL when both are set; the URL path loads through GlideHelper
        // and leaves the view's visibility as the layout declares it.
        if (builder.iconRes > 0) {
            iconIv.setImageResource(builder.iconRes);
            iconIv.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(builder.iconUrl)) {
            GlideHelper.withActivity(builder.activity).load(builder.iconUrl).into(iconIv);
        } else {
            iconIv.setVisibility(View.GONE);
        }

        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is already dismissed when any callback runs, and the callback argument is
        // always an empty string.
        dismiss();
        if (v.getId() == R.id.but_cancel && builder.cancelCallback != null) {
            builder.cancelCallback.onResult("");
        }
        // The close icon also counts as cancel and fires cancelCallback, except when cancelText
        // equals the one label compared here; isEmpty is checked first, so a null cancelText never
        // reaches equals.
        if (v.getId() == R.id.iv_close && (TextUtils.isEmpty(builder.cancelText) || !builder.cancelText.equals("充值积分")) && builder.cancelCallback != null) {
            builder.cancelCallback.onResult("");
        }
        if (v.getId() == R.id.but_ok && builder.okCallback != null) {
            builder.okCallback.onResult("");
        }
    }
}
