/*
 * Shows a report dialog with a reason field and cancel and confirm buttons, and forwards the
 * outcome to a ReportListener. Confirm accepts any non-empty text, closes the dialog and passes
 * the text to onSubmit; cancel closes it and calls onCancel.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ToastUtils;

public class ReportDialog {
    public Dialog dialog;
    public TextView cancelButton;
    public TextView confirmButton;
    public EditText reasonEdit;
    /**
     * Changed only by show and dismissDialog, since no dismiss listener resets it.
     */
    public boolean showing = false;
    /**
     * Both buttons call it without a null check, so it must be non-null.
     */
    public ReportListener listener;

    public interface ReportListener {
        void onSubmit(String reason);

        void onCancel();
    }

    public ReportDialog(Context context, ReportListener listener) {
        dialog = new Dialog(context);
        this.listener = listener;
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.setContentView(R.layout.dialog_report);
        reasonEdit = (EditText) window.findViewById(R.id.tv_content);
        cancelButton = (TextView) window.findViewById(R.id.tv_quxiao);
        confirmButton = (TextView) window.findViewById(R.id.tv_queding);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog before notifying, so the listener runs after dismiss has been
                // requested.
                dismissDialog();
                ReportDialog.this.listener.onCancel();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected, with a toast asking for a reason. Text made
                // only of spaces counts as non-empty and is submitted.
                if (!TextUtils.isEmpty(reasonEdit.getText().toString())) {
                    dismissDialog();
                    ReportDialog.this.listener.onSubmit(reasonEdit.getText().toString());
                } else {
                    ToastUtils.showToastInApp("请输入举报理由");
                }
            }
        });
        ConstraintLayout parent = window.findViewById(R.id.ll_parent);
        float radius = DeviceUtils.dpToPx(20.0f);
        // Rounded 20 dp panel in the followO color.
        AppUtils.setViewBackground(parent, BitmapUtils.createRoundRectDrawable(context.getResources().getColor(R.color.followO), (int) radius));
        ViewGroup.LayoutParams lp = parent.getLayoutParams();
        // Only the width is set, to 75% of the screen; the height stays as the layout defines it.
        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.75);
        parent.setLayoutParams(lp);
    }

    public void dismissDialog() {
        try {
            dialog.dismiss();
            // Set only when dismiss returns normally; exceptions are swallowed.
            showing = false;
        } catch (Exception e) {
        }
    }

    public void show() {
        try {
            dialog.show();
            showing = true;
        } catch (Exception e) {
        }
    }
}
