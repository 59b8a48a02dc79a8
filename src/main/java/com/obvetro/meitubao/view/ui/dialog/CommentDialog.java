/*
 * Wraps a plain Dialog instead of extending one, and builds a rounded card with a clone image and
 * a back button. Creating it stores the current date in AppPrefs before anything is shown. The two
 * click handlers route to CommentCallback and close the dialog. showDialog and dismissDialog keep
 * the public isShowing flag in step with the dialog.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DateUtils;
import com.obvetro.meitubao.utils.DeviceUtils;

public class CommentDialog {
    public Dialog dialog;
    public ImageView cloneView;
    public Button backButton;
    public CommentCallback callback;
    /**
     * Changes only through showDialog and dismissDialog. A dismissal that bypasses them, such as
     * the back key, leaves the flag as it was.
     */
    public boolean isShowing = false;

    public CommentDialog(Context context, CommentCallback callback) {
        AppPrefs.getInstance().putString("CONNENT_TIME", DateUtils.getCurrentDate()); // 记录弹窗日期
        dialog = new Dialog(context);
        this.callback = callback;

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_comment);
        backButton = window.findViewById(R.id.tv_back);
        cloneView = window.findViewById(R.id.iv_clone);
        cloneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is used here without a null check, and it runs before the dialog
                // closes.
                CommentDialog.this.callback.onCloneClick();
                dismissDialog();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the dialog first, then notifies the callback, and accepts a null
                // callback.
                dismissDialog();
                CommentCallback callback = CommentDialog.this.callback;
                if (callback != null)
                    callback.onBackClick();
            }
        });
        final ConstraintLayout ll_parent = window.findViewById(R.id.ll_parent);
        // The corner radius is 20 dp converted to pixels, then cut to an int for the drawable.
        float radius = DeviceUtils.dpToPx(20.0f);
        AppUtils.setViewBackground(ll_parent, BitmapUtils.roundRectDrawable(context.getColor(R.color.main_bg), (int) radius));
        ViewGroup.LayoutParams layoutParams = ll_parent.getLayoutParams();
        // The card follows the screen size at 75% of its width and 35% of its height, e.g. 810 by
        // 840 px on a 1080 by 2400 screen.
        layoutParams.width = (int) (DeviceUtils.getScreenWidth() * 0.75);
        layoutParams.height = (int) (DeviceUtils.getScreenHeight() * 0.35);
        ll_parent.setLayoutParams(layoutParams);
    }

    public void dismissDialog() {
        // Failures are ignored, and isShowing is cleared only when dismiss returns normally.
        try {
            dialog.dismiss();
            isShowing = false;
        } catch (Exception e) {

        }
    }

    public void showDialog() {
        // If show throws, isShowing keeps its previous value.
        try {
            dialog.show();
            isShowing = true;
        } catch (Exception e) {

        }
    }

    public interface CommentCallback {
        void onBackClick();

        void onCloneClick();
    }
}
