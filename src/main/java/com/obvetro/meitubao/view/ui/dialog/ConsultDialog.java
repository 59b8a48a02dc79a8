/*
 * Wraps a plain Dialog that shows a rounded card with a title, a consult button and a round close
 * control, all sized from the screen width. The consult button and the close control both close it
 * through dismissDialog. Only the consult button then calls the ConsultListener, and only if one
 * has been set. showDialog and dismissDialog swallow exceptions and update the showing flag
 * alongside their own calls.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.ColorUtil;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.BitmapUtils;

public class ConsultDialog {
    public Dialog dialog;
    public ConsultListener listener;
    public TextView titleView;
    public Button consultButton;
    /**
     * This flag is set only by showDialog and dismissDialog, and only when the underlying call
     * returns without throwing.
     */
    public boolean showing = false;

    public ConsultDialog(Context context) {
        dialog = new Dialog(context);
        Window window = dialog.getWindow();
        // A colour of 0 is fully transparent, so the rounded card background set below is what
        // shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.consult_layout);
        consultButton = window.findViewById(R.id.but_consult);
        consultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so the listener works with it
                // already gone.
                dismissDialog();
                if (listener != null) {
                    listener.onConsult();
                }
            }
        });
        titleView = window.findViewById(R.id.tv_title);
        ConstraintLayout constraintLayout = window.findViewById(R.id.ll_parent);
        RelativeLayout closeLayout = window.findViewById(R.id.rl_close);
        GradientDrawable closeGradientDrawable = new GradientDrawable();
        closeGradientDrawable.setShape(GradientDrawable.OVAL);
        closeGradientDrawable.setColor(ColorUtil.getDefaultColor());
        // Alpha runs from 0 to 255, so 179 draws the close circle at about 70% opacity.
        closeGradientDrawable.setAlpha(179);
        AppUtils.setViewBackground(closeLayout, closeGradientDrawable);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        float radius = DeviceUtils.dpToPx(10.0F);
        AppUtils.setViewBackground(constraintLayout, BitmapUtils.createRoundedDrawable(context.getColor(R.color.main_bg), (int) radius));
        ViewGroup.LayoutParams lp = constraintLayout.getLayoutParams();
        // Both sides come from the screen width, so the card keeps a fixed shape. A 1080 px wide
        // screen gives 810 by 604 px, because 0.56 × 1080 = 604.8 and the cast truncates it.
        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.75);
        lp.height = (int) (DeviceUtils.getScreenWidth() * 0.56);
        constraintLayout.setLayoutParams(lp);
    }

    public void dismissDialog() {
        try {
            dialog.dismiss();
            showing = false;
        } catch (Exception e) {
        }
    }

    public void showDialog() {
        try {
            dialog.show();
            showing = true;
        } catch (Exception e) {
        }
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setListener(ConsultListener listener) {
        this.listener = listener;
    }

    public void setButtonText(String text) {
        consultButton.setText(text);
    }

    public interface ConsultListener {
        void onConsult();
    }
}
