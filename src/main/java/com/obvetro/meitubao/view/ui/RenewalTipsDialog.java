/*
 * Wraps a Dialog flagged full-screen that shows renewal tips, with a 20 dp rounded background on
 * its root layout and a width of 75% of the screen. The pay button only dismisses it. showing is
 * set only by showDialog and dismissDialog, so a cancel by back key or outside touch leaves it
 * true.
 */
package com.obvetro.meitubao.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;

public class RenewalTipsDialog {
    public Dialog dialog;
    public Button payButton;

    public boolean showing = false;

    public RenewalTipsDialog(Context context){
        dialog = new Dialog(context, R.style.MyDialog);


        Window window=dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.renewaltips_layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // Looked up through the window after setContentView, when the views exist.
        payButton = (Button) window.findViewById(R.id.bt_pay_bottom);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

        ConstraintLayout cons = (ConstraintLayout) window.findViewById(R.id.ll_parent);
        // 20 dp converted to pixels for the corner radius of the root background.
        float radius = DeviceUtils.dpToPx(20f);
        AppUtils.setViewBackground(cons, BitmapUtils.createRoundRectDrawable(context.getColor(R.color.main_bg), (int) radius));

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // 75% of the screen, e.g. 1080 px gives 810 px.
        layoutParams.width = (int) (DeviceUtils.getScreenWidth() * 0.75);
        window.setAttributes(layoutParams);
    }

    public void dismissDialog(){
        // Exceptions are swallowed, and showing only changes when the call returns normally.
        try {
            dialog.dismiss();
            showing = false;
        }catch (Exception e){
        }
    }

    public void showDialog(){
        try {
            // showing becomes true only if show does not throw.
            dialog.show();
            showing = true;
        }catch (Exception e){
        }
    }

}
