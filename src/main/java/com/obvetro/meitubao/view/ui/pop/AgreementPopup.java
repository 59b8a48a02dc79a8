/*
 * Shows a full-screen popup whose two links open the privacy policy or the user agreement in
 * SimpleWebviewActivity, passing a title and a URL as extras. The popup is itself the click
 * listener for all three buttons, and every click, including cancel, ends by dismissing it.
 */
package com.obvetro.meitubao.view.ui.pop;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.view.activity.SimpleWebviewActivity;

public class AgreementPopup implements View.OnClickListener {

    public Activity activity;
    public View contentView;
    public PopupWindow popupWindow;

    public AgreementPopup(Activity context) {
        this.activity = context;
        contentView = View.inflate(context, R.layout.pop_agreement, null);
        // MATCH_PARENT in both directions makes the popup cover the whole window, and setFocusable
        // lets it take key events such as back.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        contentView.findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
        contentView.findViewById(R.id.tv_agreement).setOnClickListener(this);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }


    public void dismissIfShowing() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void show(View view) {
        // Anchored at the window's top edge with zero offsets; the horizontal gravity comes from
        // AppUtils.getLeftGravity.
        popupWindow.showAtLocation(view, Gravity.TOP | AppUtils.getLeftGravity(), 0, 0);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }


    @Override
    public void onClick(View v) {
        // Cancel has no case of its own; it reaches only the dismissal after the switch.
        switch (v.getId()) {
            case R.id.tv_privacy_policy: {
                Intent intent = new Intent(activity, SimpleWebviewActivity.class);
                intent.putExtra("EXTRA_TITLE", activity.getString(R.string.privacy));
                intent.putExtra("EXTRA_URL", AppUtils2.getPrivacyUrl());
                activity.startActivity(intent);
            }
            break;
            case R.id.tv_agreement: {
                Intent intent = new Intent(activity, SimpleWebviewActivity.class);
                intent.putExtra("EXTRA_TITLE", activity.getString(R.string.user_agreement));
                intent.putExtra("EXTRA_URL", AppUtils2.getEulaUrl());
                activity.startActivity(intent);
            }
            break;
        }
        // Runs after either link has started its activity, so the popup closes behind the web
        // page.
        dismissIfShowing();
    }
}
