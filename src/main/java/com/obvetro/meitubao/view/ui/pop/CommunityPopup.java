/*
 * Full-screen action popup for a community item with pin or unpin, details, rename and cancel
 * entries. The caller supplies one click listener for the first three through setClickListeners,
 * while cancel only dismisses; showWithTopState picks the pin label before showing.
 */
package com.obvetro.meitubao.view.ui.pop;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;

public class CommunityPopup {

    public Activity activity;
    public View contentView;
    public PopupWindow popupWindow;
    public TextView topUpView;

    public CommunityPopup(Activity context) {
        this.activity = context;
        contentView = View.inflate(context, R.layout.pop_community, null);
        topUpView = contentView.findViewById(R.id.tv_topup);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
    }

    public void dismissIfShowing() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void showWithTopState(View view, String topState) {
        // A non-empty topState other than the literal text "null" counts as pinned, so the entry
        // offers unpinning; null, empty or "null" give the pin label.
        if (!TextUtils.isEmpty(topState) && !topState.equals("null")) {
            topUpView.setText("取消置顶");
        } else {
            topUpView.setText("置顶");
        }
        popupWindow.showAtLocation(view, Gravity.TOP | AppUtils.getLeftGravity(), 0, 0);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Until this is called no entry responds, cancel included.
     */
    public void setClickListeners(View.OnClickListener listener) {
        topUpView.setOnClickListener(listener);
        // These entries share the caller's listener, so the caller must tell them apart by view
        // id.
        contentView.findViewById(R.id.tv_details).setOnClickListener(listener);
        contentView.findViewById(R.id.tv_rename).setOnClickListener(listener);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissIfShowing();
            }
        });
    }

}
