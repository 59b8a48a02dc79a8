/*
 * Inflates the agreement layout into a full-width, content-height popup and shows it along the
 * bottom of the given activity's window. The constructor must run before show, and dismiss does
 * nothing when the popup is not showing.
 */
package com.obvetro.meitubao.view.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;

public class AgreePopup {
    public PopupWindow popupWindow;
    public View contentView;
    public TextView agreeText;


    public Activity activity;

    public AgreePopup(Activity activity) {
        this.activity = activity;
        contentView = View.inflate(activity, R.layout.dialog_agree, null);

        agreeText = contentView.findViewById(R.id.tv_agree);

        ConstraintLayout mLayout = contentView.findViewById(R.id.ll_background);

        // An alpha of 180 out of 255 makes the agree text's background partly see-through. This
        // assumes the layout gives that view a background drawable.
        agreeText.getBackground().setAlpha(180);

        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A focusable popup takes key input, so the back key closes the popup before the activity
        // sees it.
        popupWindow.setFocusable(true);

    }



    /**
     * Shows the agreement along the bottom of the activity's window.
     */
    public void show() {
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        // This guard makes repeated dismiss calls harmless.
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

}
