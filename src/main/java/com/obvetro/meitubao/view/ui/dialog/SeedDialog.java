/*
 * Shows a rounded information dialog from R.layout.dialog_seed with a title, a hint text and a
 * back button that closes it. showDialog sets the showing flag, and a dismiss listener registered
 * in the constructor clears it. This keeps the flag correct when the dialog is closed by the back
 * key or an outside tap instead of by dismissDialog.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;

public class SeedDialog {
    public boolean showing = false;
    public Dialog dialog;

    public SeedDialog(Context context, String title, String hint) {

        dialog = new Dialog(context);
        // Also fires after dismissDialog, which then clears showing a second time; the repeat has
        // no effect.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showing = false;
            }
        });

        Window window = dialog.getWindow();
        // A transparent window background lets the rounded drawable on ll_parent define the
        // visible shape.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_seed);
        btnBack = window.findViewById(R.id.tv_back);
        tvHint = window.findViewById(R.id.tv_hit);
        tvTitle = window.findViewById(R.id.tv_title);
        tvHint.setText(hint);
        tvTitle.setText(title);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        ConstraintLayout layoutFail = window.findViewById(R.id.ll_parent);
        float cornerRadius = DeviceUtils.dpToPx(20.0F);
        // Uses 20 dp corners, converted to pixels and truncated, filled with the followO colour.
        AppUtils.setViewBackground(layoutFail, BitmapUtils.createRoundedDrawable(context.getResources().getColor(R.color.followO), (int) cornerRadius));

        ViewGroup.LayoutParams lp = layoutFail.getLayoutParams();
        // Width is set on the root layout's own params, not on the window: 80% of screen width, so
        // 1080 px gives 864.
        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.80);

        layoutFail.setLayoutParams(lp);
    }

    public Button btnBack;
    public TextView tvHint;
    public TextView tvTitle;

    public void showDialog() {
        try {
            dialog.show();
            showing = true;
        } catch (Exception e) {
        }
    }

    public void dismissDialog() {
        try {
            dialog.dismiss();
            showing = false;
        } catch (Exception e) {
        }
    }
}
