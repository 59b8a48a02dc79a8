/*
 * Presents a non-cancelable full-screen dialog with three option areas and a close button, and
 * reports the user's pick to a ChoiceListener. Each option click passes its zero-based index (0, 1
 * or 2) to onOptionSelected and then hides the dialog. The close button calls onClose and hides.
 * show() dismisses a dialog already marked showing before showing it again.
 */
package com.obvetro.meitubao.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;

public class ChoiceDialog{

    public boolean showing = false;//浮窗是否显示
    public ConstraintLayout option1;
    public ConstraintLayout option2;
    public ConstraintLayout option3;
    public Dialog dialog;
    public ImageView closeButton;
    public ChoiceListener listener;

    public ChoiceDialog(Context context, ChoiceListener listener) {
        this.listener = listener;
        this.dialog = new Dialog(context, R.style.MyDialog);
        Window window = dialog.getWindow();
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_canvas);
        dialog.setCanceledOnTouchOutside(false);
        // Neither back press nor outside touch closes it, so the user leaves only through the
        // close button or an option, and each of those notifies the listener.
        dialog.setCancelable(false);
        ConstraintLayout parent=window.findViewById(R.id.ll_parent);
        float radius= DeviceUtils.dpToPx(20);
        AppUtils.setViewBackground(parent,  BitmapUtils.createRoundDrawable(context.getResources().getColor(R.color.followO), (int) radius));
        // Darkens what lies behind the window to 75 percent.
        window.setDimAmount(0.75f);

        ViewGroup.LayoutParams    lp = parent.getLayoutParams();
        // The box is 87% of screen width and 15% of screen height; a 1080x2400 screen gives
        // 939x360 px.
        lp.width=(int)(DeviceUtils.getScreenWidth()*0.87);
        lp.height=(int)(DeviceUtils.getScreenHeight()*0.15);
        parent.setLayoutParams(lp);

        closeButton = window.findViewById(R.id.iv_clone);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before hide(), while the dialog is still on screen.
                ChoiceDialog.this.listener.onClose();
                hide();
            }
        });

        option1=window.findViewById(R.id.cli_1);
        option2=window.findViewById(R.id.cli_2);
        option3=window.findViewById(R.id.cli_3);

        option1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Options report indices 0, 1 and 2 in the layout order cli_1, cli_2, cli_3.
                ChoiceDialog.this.listener.onOptionSelected(0);
                hide();
            }
        });

        option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiceDialog.this.listener.onOptionSelected(1);
                hide();
            }
        });

        option3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChoiceDialog.this.listener.onOptionSelected(2);
                hide();
            }
        });


    }

    /**
     * 关闭悬浮窗
     */
    public void hide() {
        // If dismiss throws, the exception is swallowed and showing stays true.
        try {
            dialog.dismiss();
            showing = false;
        } catch (Exception e) {
        }
    }

    /**
     * 显示悬浮窗
     */
    public void show() {
        // A dialog already marked showing is dismissed first, so calling show() twice re-shows it
        // rather than stacking it.
        if (showing) {
            hide();
        }
        try {
            dialog.show();
            showing = true;
        } catch (Exception e) {
        }
    }


    /**
     * Callback for the dialog's outcome: one method fires per user tap, before the dialog closes.
     */
    public interface ChoiceListener {

        void onClose();

        void onOptionSelected(int number);
    }
}
