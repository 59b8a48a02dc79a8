/*
 * Lets the user type or paste a numeric invite code and submits it through MeituApi on a
 * background thread. Confirm checks the code locally, blocks repeat submits through canSubmit,
 * shows a loading dialog and runs addInviteCode in the thread pool. The outcome is posted back to
 * the UI thread. On success the loading and invite dialogs close and the returned string goes to
 * InviteCallback.onConfirm. On an AppException only the loading dialog closes, submitting is
 * enabled again and the message is shown as a toast. Cancel closes the dialog and calls onCancel;
 * showDialog opens it and focuses the field with the keyboard.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

public class InviteDialog {
    public Dialog dialog;
    public InviteCallback callback;
    public Activity activity;
    public EditText codeEdit;
    public TextView pasteView, cancelView, confirmView;
    /**
     * Created once with the dialog and shown for the length of each submission.
     */
    public LoadingDialog2 loadingDialog;
    public boolean isShowing = false;
    /**
     * Set to false when a request starts and back to true only after an AppException. After a
     * successful submit, this instance therefore ignores further confirm taps.
     */
    public boolean canSubmit = true;

    public InviteDialog(Activity activity, InviteCallback callback) {
        dialog = new Dialog(activity);
        this.callback = callback;

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.activity = activity;
        dialog.setContentView(R.layout.dialog_invite);
        loadingDialog = new LoadingDialog2(activity, "正在核验,请稍候~", false, false, false);
        codeEdit = window.findViewById(R.id.et_code);
        pasteView = window.findViewById(R.id.tv_paste);
        pasteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads only the first clip item and only its text. An empty clipboard or a clip
                // without text leaves the field unchanged.
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = cmb.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    ClipData.Item item = clipData.getItemAt(0);
                    CharSequence text = item.getText();
                    if (text != null) {
                        // Pasted text replaces the field's content and is not checked until
                        // confirm.
                        codeEdit.setText(text);
                    }
                }
            }
        });
        cancelView = window.findViewById(R.id.tv_quxiao);
        confirmView = window.findViewById(R.id.tv_queding);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // The callback runs after the dialog closes and is called without a null check.
                InviteDialog.this.callback.onCancel();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a request is in flight, so a double tap sends only one
                // request.
                if (!canSubmit) return;
                String code = codeEdit.getText().toString();
                try {
                    // Only strings that parse as a positive int pass; "abc", "0", "-5" and
                    // anything beyond Integer.MAX_VALUE all lead to the toast. The typed text is
                    // sent, not the parsed number, so "007" passes as 7 but is submitted as "007".
                    int num = Integer.parseInt(code);
                    if (num <= 0) {
                        // Thrown so that non-positive numbers reach the same catch branch as parse
                        // errors.
                        throw new RuntimeException("");
                    }
                } catch (Exception e) {
                    ToastUtils.showToastInApp("请输入正确的邀请码~");
                    return;
                }
                // The flag and the loading dialog are set on the UI thread before the work is
                // queued.
                canSubmit = false;
                loadingDialog.showDialog();
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs off the UI thread, so every UI change below goes through
                            // runOnUiThread.
                            String result = MeituApi.getInstance().addInviteCode(code);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismissDialog();
                                    // canSubmit is left false on this path.
                                    dismissDialog();
                                    InviteDialog.this.callback.onConfirm(result);
                                }
                            });
                        } catch (AppException e) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismissDialog();
                                    // Enables confirm again so the user can correct the code and
                                    // retry, with the invite dialog still open.
                                    canSubmit = true;
                                    ToastUtils.showToastInApp("" + e.getMessage());
                                }
                            });
                        }
                    }
                });
            }
        });
        final ConstraintLayout ll_parent = window.findViewById(R.id.ll_parent);
        float radius = DeviceUtils.dpToPx(20.0f);
        AppUtils.setViewBackground(ll_parent, BitmapUtils.roundRectDrawable(activity.getResources().getColor(R.color.followO), (int) radius));
        ViewGroup.LayoutParams layoutParams = ll_parent.getLayoutParams();
        layoutParams.width = (int) (DeviceUtils.getScreenWidth() * 0.85);
        ll_parent.setLayoutParams(layoutParams);
    }

    public void dismissDialog() {
        try {
            dialog.dismiss();
            isShowing = false;
        } catch (Exception e) {

        }
    }

    public void showDialog() {
        // The focus request is posted, so it runs after this method returns. By then dialog.show
        // below has attached the field to the window, so focus and keyboard act on a visible view.
        try {
            // 延迟请求焦点
            codeEdit.post(new Runnable() {
                @Override
                public void run() {
                    codeEdit.requestFocus();
                    AppUtils2.focusAndShowKeyboard(codeEdit);
                }
            });
            dialog.show();
            isShowing = true;
        } catch (Exception e) {

        }
    }

    public interface InviteCallback {
        void onCancel();

        void onConfirm(String msg);
    }
}
