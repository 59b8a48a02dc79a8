/*
 * Builds a full-screen contact menu popup. Its rows open the feedback screen, dial the support
 * number, or copy a fixed text and open a consult dialog, and each row then closes the popup. The
 * consult dialog is created once in the constructor and reused. Its button checks whether the
 * package named in the code is installed, then either shows a warning dialog or hands off to
 * AppUtil.reserve. The stored activity starts every intent, and the popup's dialogs are built on
 * it.
 */
package com.obvetro.meitubao.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.view.activity.ReportActivity;
import com.obvetro.meitubao.view.ui.dialog.ConsultDialog;

public class ContactPopup implements View.OnClickListener {
    public PopupWindow popupWindow;
    public View contentView;
    public TextView privacyPolicyText;
    public TextView agreementText;

    public Activity activity;
    public TextView feedbackText;
    public ConsultDialog dialog;

    public ContactPopup(Activity context,String waitingText,String consultText) {
        this.activity=context;
        dialog=new ConsultDialog(activity);
        dialog.setTitle(waitingText);
        dialog.setButtonText(consultText);
        dialog.setListener(new ConsultDialog.ConsultListener() {
            @Override
            public void onConsult() {
                // getPackageInfo throws NameNotFoundException when the package is absent, so
                // installed becomes true only if the lookup returns.
                boolean installed = false;
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    installed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    installed = false;
                }
                if (!installed) {
                    String message = context.getString(R.string.warning_wx_app_not_installed);
                    String positiveText = context.getString(R.string.warning_i_know);
                    // 不需要取消按钮; 不需要执行回调;
                    String negativeText = "";
                     // The warning uses an empty title. The return that follows means reserve is
                     // never called while the package is missing.
                     new WarningDialog(context, "", message, positiveText, negativeText, false).show();
                    return ;
                }

                AppUtil.reserve(context);
            }
        });

        contentView = View.inflate(context, R.layout.pop_contact, null);
        // Matching the parent in both directions makes the popup cover the whole window.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);


        privacyPolicyText=contentView.findViewById(R.id.tv_privacy_policy);
        agreementText=contentView.findViewById(R.id.tv_agreement);
        // The same AppConfig number is dialed in onClick, so the text shown and the number called
        // always agree.
        agreementText.setText(AppConfig.supportPhoneNumber+"（客服热线）");
        feedbackText=contentView.findViewById(R.id.tv_feedback);
        // All four rows share this listener, and onClick tells them apart by view id.
        contentView.findViewById(R.id.tv_feedback).setOnClickListener(this);
        contentView.findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
        contentView.findViewById(R.id.tv_agreement).setOnClickListener(this);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);

    }


    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void showAtBottom(View view) {
        // This places the popup at the top, with horizontal gravity from AppUtils.getLeftGravity()
        // and no offset. Because the popup fills the window, the view is used only to reach its
        // window.
        popupWindow.showAtLocation(view, AppUtils.getLeftGravity() | Gravity.TOP, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_feedback:
                Intent intent = new Intent(activity, ReportActivity.class);
                intent.putExtra(ReportActivity.EXTRA_SHOW_TYPE, 0);
                activity.startActivity(intent);
                // The custom slide animation must be set right after startActivity, or the default
                // transition plays instead.
                activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
               dismiss();
                break;
            case R.id.tv_agreement:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AppConfig.supportPhoneNumber));
                activity.startActivity(intent2);
                dismiss();

                break;
            case R.id.tv_privacy_policy:
                // The consult dialog was built on the activity, so it stays open after this popup
                // is dismissed.
                AppUtils.copyToClipboard(activity, "示例公众号");
                dialog.showDialog();
                dismiss();
                break;
            case R.id.tv_cancel:
                // Cancel only closes the popup and starts nothing.
                dismiss();
                break;
        }

    }
}
