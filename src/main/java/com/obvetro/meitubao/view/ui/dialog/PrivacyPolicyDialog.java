/*
 * Shows a consent prompt whose text embeds two resource strings as tappable links, each opening
 * SimpleWebviewActivity with the agreement or privacy page URL and title. The caller's
 * ActionCallback gets onConfirm from the confirm button and onDismiss from the cancel button or
 * any other view routed to this listener. show is overridden to catch exceptions, so a failed show
 * prints a stack trace instead of crashing.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.EnvUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.view.activity.SimpleWebviewActivity;

public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener{
    public Context context;
    public ActionCallback callback;
    public TextView messageView;
    public boolean pending = false;

    public PrivacyPolicyDialog(Context context, ActionCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;

        initWindow();
        initViews();
    }

    public final void initWindow() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp;
        this.setContentView(R.layout.dialog_poilcy);
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        lp = this.getWindow().getAttributes();

        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.8);
        lp.dimAmount = 0.5f;
        lp.y = -50;
        this.getWindow().setAttributes(lp);
        // Tapping outside closes the dialog without going through onClick, so the callback is not
        // told.
        this.setCanceledOnTouchOutside(true);
    }

    public final void initViews() {
        TextView titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_content);
        TextView tv_cancel = findViewById(R.id.tv_quxiao);
        TextView tv_ok = findViewById(R.id.tv_queding);

        // Needed for ClickableSpan taps to be delivered; without it the links are drawn but do
        // nothing.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        String msg1 = context.getString(R.string.warning_privacy_msg1);
        String msg2 = context.getString(R.string.warning_privacy_msg2);
        // Both names go into one fixed sentence, and their positions are then found in the
        // finished text rather than worked out from the format string.
        String originMessage = String.format("请阅读并同意%s和%s", msg1, msg2);
        int index1 = originMessage.lastIndexOf(msg1);
        int index2 = originMessage.lastIndexOf(msg2);
        SpannableStringBuilder ssb = new SpannableStringBuilder(originMessage);

        //设置字体颜色
        ssb.setSpan(new ForegroundColorSpan(0xFF179257), index1, index1+ msg1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Colors the whole of each name, including any enclosing 《 》 marks, while the clickable
        // ranges below may be narrower.
        ssb.setSpan(new ForegroundColorSpan(0xFF179257), index2, index2 + msg2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan cs1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, SimpleWebviewActivity.class);
                intent.putExtra("EXTRA_TITLE", context.getString(R.string.user_agreement));
                intent.putExtra("EXTRA_URL", EnvUtils.getEulaUrl());
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the default link styling from super, such as the underline, and only
                // overrides the color.
                ds.setColor(0xFF179257);
            }
        };
        // Enclosing 《 》 marks are left out of the tap area: for a six-character name at index 6
        // that starts with 《 and ends with 》, the span runs from 7 to 11, covering only the four
        // inner characters.
        int startIndex = msg1.startsWith("《") ? index1+1 : index1;
        int endIndex = msg1.endsWith("》") ? index1+ msg1.length()-1 : index1+ msg1.length();
        ssb.setSpan(cs1, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ClickableSpan cs2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, SimpleWebviewActivity.class);
                intent.putExtra("EXTRA_TITLE", context.getString(R.string.privacy));
                intent.putExtra("EXTRA_URL", EnvUtils.getPrivacyUrl());
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF179257);
            }
        };
        // Same trimming as the first link, applied to the second name's position.
        int startIndex2 = msg2.startsWith("《") ? index2+1 : index2;
        int endIndex2 = msg2.endsWith("》") ? index2+ msg2.length()-1 : index2+ msg2.length();
        ssb.setSpan(cs2, startIndex2, endIndex2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        messageView.setText(ssb);

        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Dismisses before dispatching, so the callback runs with the dialog already closed; the
        // isShowing check avoids a second dismiss.
        if (isShowing()) {
            dismiss();
        }
        switch (v.getId()) {
            case R.id.tv_queding:
                if (callback != null) {
                    callback.onConfirm();
                }
                break;
            case R.id.tv_quxiao:
            // Any id other than confirm is treated as cancel and reported through onDismiss.
            default:
                if (callback != null) {
                    callback.onDismiss();
                }
                break;
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
