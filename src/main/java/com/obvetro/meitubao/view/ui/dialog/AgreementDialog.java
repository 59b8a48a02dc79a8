/*
 * Builds the privacy-consent dialog shown as a centered window at 80% of the screen width, with a
 * scrollable message in which two titles are colored and open a web page when tapped. The
 * constructors store the callback and optional button texts, then call initWindow followed by
 * initViews; initViews reads affirmText and denyText, so any custom text has to be assigned before
 * it runs. The affirm button reports through listener.onDismiss only when a network is available,
 * and the deny button reports through listener.onConfirm. Touching outside or pressing back does
 * not close it.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.view.activity.SimpleWebviewActivity;

public class AgreementDialog extends Dialog implements View.OnClickListener {
    public ActionCallback listener;
    /**
     * An empty value means initViews uses the string resource for that button; TextUtils.isEmpty
     * also treats null this way.
     */
    public String affirmText = "";
    public String denyText = "";


    /**
     * Both button texts are still empty when initViews runs here, so both buttons show their
     * resource defaults.
     */
    public AgreementDialog(@NonNull Context context, ActionCallback listener) {
        super(context);
        this.listener = listener;
        initWindow();

        initViews();
    }

    /**
     * Must run before initViews because setContentView inflates the views that initViews looks up,
     * and requestWindowFeature has to be called before any content is set.
     */
    public final void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_agreement);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        // set transparent background color
        ColorDrawable colorDrawable = new ColorDrawable(0x00ffffff);
        window.setBackgroundDrawable(colorDrawable);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is a fraction of the screen width, e.g. 1080 px gives (int)(864.0) = 864 px;
        // the height stays as the layout decides.
        params.width = (int)(DeviceUtils.getScreenWidth() * 0.80);
        params.dimAmount = 0.65f; // 背景透明度
        params.y = -10;
        getWindow().setAttributes(params);

        // Together with the empty onBackPressed, this leaves the two buttons as the only way to
        // close the dialog.
        setCanceledOnTouchOutside(false);
    }


    public final void initViews() {
        TextView agreementView = findViewById(R.id.tv_agreement);
        Button denyBtn  = findViewById(R.id.btn_deny);
        Button affirmBtn = findViewById(R.id.btn_affirm);
        if(!TextUtils.isEmpty(affirmText)){
            affirmBtn.setText(affirmText);
        }else {
            affirmBtn.setText(getContext().getString(R.string.agreement_affirm));
        }
        if(!TextUtils.isEmpty(denyText)){
            denyBtn.setText(denyText);
        }else {
            // The deny text depends on the channel metadata: one specific channel value gets a
            // fixed literal, and every other channel gets the agreement_deny resource.
            String channel = AppUtil.getMetaDataString("UMENG_CHANNEL");
            String message = getContext().getString(R.string.agreement_deny);
            if(channel.equals("samsung"))
            {
                message = "不同意";
            }
            else
            {
                message = getContext().getString(R.string.agreement_deny);
            }
            denyBtn.setText(message);
        }

        denyBtn.setOnClickListener(this);
        affirmBtn.setOnClickListener(this);


        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod both makes the spans clickable and lets text taller than 61.8% of the
        // screen height scroll inside the view.
        agreementView.setMaxHeight((int)(DeviceUtils.getScreenHeight() * 0.618));

        String msg1 = getContext().getString(R.string.warning_privacy_msg1);
        String msg2 = getContext().getString(R.string.warning_privacy_msg2);
        String appName =  getContext().getString(R.string.app_name);
        String allMsg = getContext().getString(R.string.warning_privacy_msg, appName, msg1, msg2);
        // lastIndexOf finds the last occurrence of each title in the formatted message, which is
        // the occurrence the spans below are attached to.
        int index = allMsg.lastIndexOf(msg1);
        int index2 = allMsg.lastIndexOf(msg2);
        SpannableStringBuilder style = new SpannableStringBuilder(allMsg);

        // The color spans cover each whole title, brackets included, while the clickable spans
        // below may cover a narrower range.
        style.setSpan(new ForegroundColorSpan(0xffBB6755), index, index +  msg1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(0xffBB6755), index2, index2 +  msg2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(getContext(), SimpleWebviewActivity.class);
                intent.putExtra("EXTRA_TITLE", getContext().getString(R.string.user_agreement));
                intent.putExtra("EXTRA_URL", AppUtils2.getEulaUrl());
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xffBB6755);
            }
        };

        // A leading or trailing 《 》 is left out of the tap area; e.g. a 6-character title with
        // both brackets at index 20 is colored over 20 to 26 but clickable only over 21 to 25.
        int indexFrom = msg1.startsWith("《") ? index + 1 : index;
        int indexTo = msg1.endsWith("》") ? index + msg1.length() - 1 : index + msg1.length();
        style.setSpan(span1, indexFrom, indexTo,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(getContext(), SimpleWebviewActivity.class);
                intent.putExtra("EXTRA_TITLE", getContext().getString(R.string.privacy));
                intent.putExtra("EXTRA_URL", AppUtils2.getPrivacyUrl());
                getContext().startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xffBB6755);
            }
        };
        int indexFrom2 = msg2.startsWith("《") ? index2 + 1 : index2;
        int indexTo2 = msg2.endsWith("》") ? index2 + msg2.length() - 1 :index2 + msg2.length();
        style.setSpan(span2, indexFrom2, indexTo2,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);


        agreementView.setText(style);


    }

    @Override
    public void onClick(View v) {
        // When getNetworkType returns 0 only a toast is shown and the dialog stays open; otherwise
        // the callback fires before dismiss.
        if(v.getId() == R.id.btn_affirm) {
            if(NetworkUtil.getNetworkType() == 0) {
                ToastUtils.showToastInApp("请检查网络后重试~");
            } else{
                listener.onDismiss();
                dismiss();
            }

        }

        if(v.getId() == R.id.btn_deny) {
            listener.onConfirm();
            dismiss();
        }


    }

    // back key does not close the dialog
    @Override
    public void onBackPressed() {

    }

    /**
     * Assigns the custom texts before initWindow and initViews so initViews can use them; passing
     * null or empty text for either one falls back to that button's default.
     */
    public AgreementDialog(@NonNull Context context,String affirmStr,String denyStr, ActionCallback listener ) {
        super(context);
        this.listener = listener;
        this.affirmText = affirmStr;
        this.denyText = denyStr;

        initWindow();

        initViews();
    }
}
