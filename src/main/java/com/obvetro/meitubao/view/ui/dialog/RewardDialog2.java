/*
 * Shows a centered dialog that asks for an integer amount and checks it against a minimum and a
 * maximum when confirmed. The nested builder collects texts, limits, tips and two
 * ResultCallback<String> handlers. create() hands the builder to the private constructor, which
 * sets up the window and then the views, reading every setting through the builder's static
 * getters. Cancel and the close icon send an empty string to the cancel callback. OK sends the
 * typed text only if it parses and lies within the limits.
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
import android.widget.EditText;
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ResultCallback;
import com.obvetro.meitubao.utils.ToastUtils;

public class RewardDialog2 extends Dialog implements View.OnClickListener {

    /**
     * The builder is kept for the dialog's whole life, because click handling reads limits, tips
     * and callbacks from it on every press.
     */
    private RewardDialogBuilder config;
    private EditText contentEdit;

    private RewardDialog2(RewardDialogBuilder builder) {
        super(RewardDialogBuilder.getActivity(builder));
        config = builder;
        initWindow();
        initViews();
    }

    private void initWindow() {
        Window window = getWindow();
        // requestWindowFeature must come before setContentView, or Android throws; this order
        // keeps the title bar off.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.dialog_punlish_reward);
        window.setGravity(Gravity.CENTER);
        // 设置背景透明
        window.setBackgroundDrawable(new ColorDrawable(0xffffff));
        WindowManager.LayoutParams params = window.getAttributes();
        // For example, the default ratio of 0.8 on a 1080 px wide screen gives an 864 px wide
        // dialog.
        params.width = (int) (DeviceUtils.getScreenWidth() * RewardDialogBuilder.getWidthRatio(config));
        // With CENTER gravity, a y of -60 lifts the dialog 60 px above the screen center.
        params.y = -60;
        window.setAttributes(params);
        params.dimAmount = 0.7f;
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(RewardDialogBuilder.getTitle(config))) {
            titleView.setText(RewardDialogBuilder.getTitle(config));
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        contentEdit = (EditText) findViewById(R.id.tv_content);
        // defaultValue starts at 0, so without setDefaultValue the box shows "0".
        contentEdit.setText(String.valueOf(RewardDialogBuilder.getDefaultValue(config)));

        Button but_cancel = (Button) findViewById(R.id.but_cancel);
        // Cancel text defaults to empty, so the cancel button stays hidden unless setCancelText is
        // given a non-empty value. The close icon is still wired below.
        if (!TextUtils.isEmpty(RewardDialogBuilder.getCancelText(config))) {
            but_cancel.setText(RewardDialogBuilder.getCancelText(config));
            but_cancel.setVisibility(View.VISIBLE);
        } else {
            but_cancel.setVisibility(View.GONE);
        }

        Button but_ok = (Button) findViewById(R.id.but_ok);
        // An empty OK text leaves the label the layout gives the button.
        if (!TextUtils.isEmpty(RewardDialogBuilder.getOkText(config)))
            but_ok.setText(RewardDialogBuilder.getOkText(config));

        but_cancel.setOnClickListener(this);
        but_ok.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel and close behave the same way: the cancel callback, if set, receives "" and the
        // dialog closes.
        if (v.getId() == R.id.but_cancel) {
            if (RewardDialogBuilder.getCancelCallback(config) != null)
                RewardDialogBuilder.getCancelCallback(config).onResult("");
            dismiss();
        }
        if (v.getId() == R.id.iv_close) {
            if (RewardDialogBuilder.getCancelCallback(config) != null)
                RewardDialogBuilder.getCancelCallback(config).onResult("");
            dismiss();
        }
        if (v.getId() == R.id.but_ok) {
            int value;
            try {
                // Empty text, non-digits, spaces or a number beyond the int range throw
                // NumberFormatException. These cases show the minimum tip and leave the dialog
                // open.
                value = Integer.valueOf(contentEdit.getText().toString());
            } catch (NumberFormatException e) {
                ToastUtils.showToastInApp(RewardDialogBuilder.getMinTip(config));
                return;
            }
            // Both limits are inclusive. With min 1 and max 100, "0" shows the min tip, "150"
            // shows the max tip, and "50" goes to the OK callback and closes the dialog. maxValue
            // defaults to 0, so without setMaxValue any positive amount is rejected.
            if (value < RewardDialogBuilder.getMinValue(config))
                ToastUtils.showToastInApp(RewardDialogBuilder.getMinTip(config));
            else if (value > RewardDialogBuilder.getMaxValue(config))
                ToastUtils.showToastInApp(RewardDialogBuilder.getMaxTip(config));
            else {
                if (RewardDialogBuilder.getOkCallback(config) != null)
                    RewardDialogBuilder.getOkCallback(config).onResult(contentEdit.getText().toString());
                dismiss();
            }
        }
    }

    /**
     * Each setter returns this so calls can be chained. The static getters let the outer dialog
     * read the private fields.
     */
    public static class RewardDialogBuilder {
        private Activity activity;
        private String okText = "";
        private String cancelText = "";
        private String title = "";
        private float widthRatio = 0.8f;
        private int defaultValue;
        private int minValue;
        private String minTip;
        private int maxValue;
        private String maxTip;
        private boolean cancelableOutside = false;
        private ResultCallback<String> cancelCallback;
        private ResultCallback<String> okCallback;

        public RewardDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public static float getWidthRatio(RewardDialogBuilder builder) {
            return builder.widthRatio;
        }

        public static String getCancelText(RewardDialogBuilder builder) {
            return builder.cancelText;
        }

        public static String getTitle(RewardDialogBuilder builder) {
            return builder.title;
        }

        public static int getDefaultValue(RewardDialogBuilder builder) {
            return builder.defaultValue;
        }

        public static String getOkText(RewardDialogBuilder builder) {
            return builder.okText;
        }

        public static ResultCallback getCancelCallback(RewardDialogBuilder builder) {
            return builder.cancelCallback;
        }

        public static int getMinValue(RewardDialogBuilder builder) {
            return builder.minValue;
        }

        public static String getMinTip(RewardDialogBuilder builder) {
            return builder.minTip;
        }

        public static int getMaxValue(RewardDialogBuilder builder) {
            return builder.maxValue;
        }

        public static String getMaxTip(RewardDialogBuilder builder) {
            return builder.maxTip;
        }

        public static Activity getActivity(RewardDialogBuilder builder) {
            return builder.activity;
        }

        public static ResultCallback getOkCallback(RewardDialogBuilder builder) {
            return builder.okCallback;
        }

        public RewardDialogBuilder setOkText(String okText) {
            this.okText = okText;
            return this;
        }

        public RewardDialogBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public RewardDialogBuilder setMaxTip(String maxTip) {
            this.maxTip = maxTip;
            return this;
        }

        public RewardDialogBuilder setMaxValue(int maxValue) {
            this.maxValue = maxValue;
            return this;
        }

        public RewardDialogBuilder setOkCallback(ResultCallback<String> okCallback) {
            this.okCallback = okCallback;
            return this;
        }

        public RewardDialogBuilder setMinTip(String minTip) {
            this.minTip = minTip;
            return this;
        }

        public RewardDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public RewardDialogBuilder setDefaultValue(int defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public RewardDialogBuilder setMinValue(int minValue) {
            this.minValue = minValue;
            return this;
        }

        /**
         * Each call builds a new dialog from the builder's current values; the caller still has to
         * call show().
         */
        public RewardDialog2 create() {
            return new RewardDialog2(this);
        }
    }
}
