/*
 * Wraps a spinner dialog from R.layout.dialog_spinning_circle, with outside-tap and back-key
 * cancelling chosen by the caller. showWithHint shows it with an optional line of text, and
 * dismissDialog hides it; both swallow exceptions from the window.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obvetro.meitubao.R;

public class LoadingDialog {
    public boolean showing = false;
    public Dialog dialog;

    public final TextView hintView;

    public LoadingDialog(Activity context, boolean canceledOnTouchOutside, boolean cancelable) {

        dialog = new Dialog(context, R.style.SpinningCircle);
        dialog.setContentView(R.layout.dialog_spinning_circle);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Looked up once and reused by every showWithHint call.
        hintView = dialog.findViewById(R.id.tv_hint);

    }

    public void showWithHint(String hint) {
        try {
            // A null or empty hint hides the view, so text from an earlier call is not left on
            // screen.
            if (!TextUtils.isEmpty(hint)) {
                hintView.setText(hint);
                hintView.setVisibility(View.VISIBLE);
            } else {
                hintView.setVisibility(View.GONE);
            }

            dialog.show();
        } catch (Exception e) {
        }

    }

    public void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
