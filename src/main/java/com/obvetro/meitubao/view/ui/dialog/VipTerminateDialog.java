/*
 * Builds a dialog that tells the user how many membership days remain, with the count in red. It
 * also records the current date in preferences under CONNENT_TIME as soon as it is constructed,
 * whether or not it is ever shown. The close icon calls onCloseClick and then dismisses; the back
 * button dismisses first and calls onBackClick only when a listener is set. showDialog and
 * dismissDialog wrap the dialog and swallow any exception.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DateUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.PrefsHelper;

public class VipTerminateDialog {

    private Dialog dialog;
    private ImageView cloneIcon;
    private Button backButton;
    private VipTerminateListener callback;
    /**
     * Updated only after show or dismiss returns normally, because the assignment follows the
     * call.
     */
    private boolean showing = false;

    public VipTerminateDialog(Context context, VipTerminateListener listener, int daysRemaining) {
        PrefsHelper.getInstance().putString("CONNENT_TIME", DateUtils.getCurrentDate());

        this.dialog = new Dialog(context);
        this.callback = listener;

        Window window = this.dialog.getWindow();
        // A transparent window background means only the layout's own background is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.dialog.setContentView(R.layout.dialog_vip_terminate);

        backButton = window.findViewById(R.id.tv_back);
        cloneIcon = window.findViewById(R.id.iv_clone);
        TextView messageView = window.findViewById(R.id.tv_msg);

        String message;
        // Zero or a negative count gets the fixed message, with no number and no red span.
        if (daysRemaining > 0) {
            message = String.format("您的会员剩余%s天到期\n即刻购买享受限时优惠", daysRemaining);
        } else {
            message = "您的会员明日到期\n即刻购买享受限时优惠";
        }

        SpannableString spannableString = new SpannableString(message);
        if (daysRemaining > 0) {
            // Index 6 is the first digit after "您的会员剩余" and every digit of the count turns red: for
            // 12 days the "12".
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 6, 6 + String.valueOf(daysRemaining).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        messageView.setText(spannableString);

        cloneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This path requires a non-null listener, because the listener is called here
                // without a check.
                callback.onCloseClick();
                dismissDialog();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (callback != null) {
                    callback.onBackClick();
                }
            }
        });

        ConstraintLayout parentLayout = window.findViewById(R.id.ll_parent);
        ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
        // The width goes on the ll_parent view, not on the window: 0.75 of a 1080 px screen gives
        // 810 px.
        params.width = (int) (DeviceUtils.getScreenWidth() * 0.75);
        parentLayout.setLayoutParams(params);
    }

    public void dismissDialog() {
        try {
            dialog.dismiss();
            showing = false;
        } catch (Exception e) {
        }
    }

    public void showDialog() {
        try {
            dialog.show();
            showing = true;
        } catch (Exception e) {
        }
    }

    public interface VipTerminateListener {
        void onCloseClick();
        void onBackClick();
    }
}
