/*
 * A small wrapper around a full-screen `PopupWindow` offers image-source choices: album, camera,
 * painting and cancel. The caller registers one click listener for all four options through
 * `setClickListener`, then calls `show` and `hide`. A bottom spacer matches the navigation bar
 * height, and tapping it hides the popup.
 */
package com.obvetro.meitubao.view.ui.pop;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.ScreenUtil;

public class ImageSourcePopup {

    private View bottomView, contentView;
    private PopupWindow popupWindow;
    private Activity context;

    public ImageSourcePopup(Activity context) {
        this.context = context;

        contentView = View.inflate(context, R.layout.pop_select_pic, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#99000000"));

        bottomView = contentView.findViewById(R.id.view_bottom);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        // Heights of 10 or less are treated as no navigation bar, and the spacer is removed.
        // Otherwise it is resized to the bar's height.
        int statusBarHeight = ScreenUtil.getNavigationBarHeight(context);
        if (statusBarHeight > 10) {
            bottomView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = bottomView.getLayoutParams();
            params.height = ScreenUtil.getNavigationBarHeight(context);
            bottomView.setLayoutParams(params);
        } else {
            bottomView.setVisibility(View.GONE);
        }
        // The translucent background and the focusable flag are set before the first `show`, so
        // that they apply when the window appears.
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);

    }

    /**
     * Safe to call repeatedly; it dismisses only while the window is showing.
     */
    public void hide() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * One listener serves all four options, so the caller must tell them apart by view id.
     */
    public void setClickListener(View.OnClickListener onClickListener) {

        contentView.findViewById(R.id.tv_alumselect).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.tv_camera).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.tv_painting).setOnClickListener(onClickListener);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Full-screen, anchored at the top, with the horizontal gravity supplied by
     * `AppUtils.getLeftGravity`.
     */
    public void show(View parent) {
        popupWindow.showAtLocation(parent, AppUtils.getLeftGravity() | Gravity.TOP, 0, 0);
    }

}
