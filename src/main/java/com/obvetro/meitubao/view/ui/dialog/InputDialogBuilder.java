/*
 * Builds and configures a plain platform Dialog that asks for one line of text, with a title,
 * hint, prefilled value and cancel and confirm buttons. All setup happens in the constructor;
 * callers then attach an InputListener through setListener and call showDialog, which also focuses
 * the field and raises the keyboard. Confirm dismisses first and then passes the field's current
 * text to the listener, while cancel only dismisses. dismissDialog and showDialog catch and print
 * any exception, so a failing window call does not propagate to the caller.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.ColorUtil;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.EnvUtils;

public class InputDialogBuilder {
    /**
     * Created once in the constructor and reused across every show and dismiss.
     */
    public Dialog dialog;
    public EditText inputField;
    /**
     * May stay null, in which case confirm just closes the dialog.
     */
    public InputListener listener;

    public InputDialogBuilder(Context context, String title, String hint, String currentValue,
                               String cancelText, String confirmText, boolean forceHasStatusBar) {
        dialog = new Dialog(context, R.style.MyDialog);
        // Outside taps and back press close the dialog without reaching the listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_input2);

        //set dialog animation
        window.setWindowAnimations(R.style.DialogWindowAnim);

        WindowManager.LayoutParams lp = window.getAttributes();
        // Fixed width of 260 dp converted to pixels; the height is left to the layout.
        lp.width = DeviceUtils.dpToPx(260);
        window.setAttributes(lp);

        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Unless the caller forces a status bar, the dialog window is made fullscreen.
        if (!forceHasStatusBar) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        LinearLayout parentLayout = window.findViewById(R.id.ll_parent);
        // Radius in pixels; it is cast to int for the drawable call, so any fractional pixel is
        // dropped.
        float radius = DeviceUtils.dpToPx(10);
        GradientDrawable gd = BitmapUtils.createRoundRectDrawable((context).getColor(R.color.main_bg), (int)radius);
        AppUtils.setViewBackground(parentLayout, gd);

        TextView titleView = window.findViewById(R.id.tv_title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title)?View.GONE:View.VISIBLE);

        inputField = window.findViewById(R.id.et_input);
        inputField.setHint(hint);
        inputField.setText(currentValue);

        TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
        tv_cancel.setText(cancelText);
        //style of cancel btn
        int cr = DeviceUtils.dpToPx(20);
        int col = 0xFFAFAFAF;
        // The pressed state uses the same color at half alpha.
        int colorPressed = ColorUtil.withAlpha(col, 0.5f);
        // Eight values, an x and y radius for each of the four corners, all equal, giving fully
        // rounded button corners.
        float[] dd = new float[]{cr, cr, cr, cr, cr, cr, cr, cr};
        Drawable btnDrawable = BitmapUtils.createRoundRectSelector(col, colorPressed, dd, android.R.attr.state_pressed);
        AppUtils.setViewBackground(tv_cancel, btnDrawable);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                getEmptyCallback();
            }
        });

        TextView tv_ok = (TextView) window.findViewById(R.id.tv_ok);
        tv_ok.setText(confirmText);
        // The confirm button reuses the same corner array but takes the app's default color.
        col = ColorUtil.getDefaultColor();
        colorPressed = ColorUtil.withAlpha(col, 0.5f);
        btnDrawable = BitmapUtils.createRoundRectSelector(col, colorPressed, dd, android.R.attr.state_pressed);
        AppUtils.setViewBackground(tv_ok, btnDrawable);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (listener != null) {
                    // The text is read after dismiss; the field still holds it because the dismiss
                    // listener is empty and nothing here clears it.
                    listener.onConfirm(inputField.getText().toString());
                }
            }
        });

        boolean isHighDensity = DeviceUtils.isHighDensity();
        // High-density screens get text 2 sp smaller: 13.5 instead of 15.5 for the input and 14
        // instead of 16 for the title.
        float thin_textSize = isHighDensity ? 13.5f : 15.5f;
        float fat_textSize = isHighDensity ? 14f : 16f;
        inputField.setTextSize(thin_textSize);
        titleView.setTextSize(fat_textSize);
    }

    public void setListener(InputListener listener) {
        this.listener = listener;
    }

    public void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                // Toggles the keyboard after the dialog closes, pairing with the keyboard raised
                // in showDialog.
                EnvUtils.toggleKeyboard();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog() {
        try {
            if (dialog != null) {
                dialog.show();
                // Focus and keyboard are requested only after show, once the field belongs to a
                // visible window.
                EnvUtils.focusAndShowKeyboard(inputField);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private EmptyCallback getEmptyCallback() {
        return null;
    }

    /**
     * Receives the raw text, which may be empty; no validation is done before the call.
     */
    public interface InputListener {
        void onConfirm(String input);
    }

    public interface EmptyCallback {
    }
}
