/*
 * Keeps a Dialog with a rounded, square content panel and tracks whether it is up in a showing
 * flag. The back and close buttons both dismiss it through dismissDialog. Both show and
 * dismissDialog swallow any exception from the dialog, and each changes the flag only when its
 * call returns normally.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;

/**
 * Wraps a plain Dialog. isShowing reports the flag kept by show, dismissDialog and the dismiss
 * listener, not the state
 * of the dialog itself.
 */
public class ExecuteDialog {
    public Dialog dialog;
    public Button backButton;
    public ImageView cloneButton;
    public boolean showing = false;

    public ExecuteDialog(Context context) {
        dialog = new Dialog(context);
        Window window = dialog.getWindow();
        // A transparent window background leaves only the rounded panel drawn below visible.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.setContentView(R.layout.dialog_execute);
        backButton = (Button) window.findViewById(R.id.tv_back);
        cloneButton = window.findViewById(R.id.iv_clone);
        cloneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
        // Clears the flag on any dismissal of the dialog, not only the ones made through
        // dismissDialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                showing = false;
            }
        });
        ConstraintLayout parent = window.findViewById(R.id.ll_parent);
        float radius = DeviceUtils.dpToPx(20.0f);
        // The panel background is a main_bg round rect whose 20 dp corner radius is converted to
        // pixels.
        AppUtils.setViewBackground(parent, BitmapUtils.createRoundRectDrawable(context.getColor(R.color.main_bg), (int) radius));
        ViewGroup.LayoutParams lp = parent.getLayoutParams();
        // Width and height both come from the screen width, giving a square, e.g. 810 by 810 px on
        // a 1080 px wide screen.
        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.75);
        lp.height = (int) (DeviceUtils.getScreenWidth() * 0.75);
        parent.setLayoutParams(lp);
    }

    public void dismissDialog() {
        try {
            dialog.dismiss();
            showing = false;
        } catch (Exception e) {
        }
    }

    public void show() {
        try {
            dialog.show();
            // Set after show returns, so an exception leaves the flag unchanged.
            showing = true;
        } catch (Exception e) {
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Callers use both names for showing and for the showing flag.
     */
    public void showDialog() {
        show();
    }

    public boolean isDialogShowing() {
        return isShowing();
    }

}
