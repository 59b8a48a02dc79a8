/*
 * Builds a cancelable number-entry dialog with a title, message, text field, confirm button and
 * round close control, all styled from ColorUtil's default colour. Tapping confirm passes the
 * field's current text to the RecoveryListener, if one is set, without closing the dialog. The
 * close area calls hide(). Sizes, margins and text sizes switch between two sets according to
 * DeviceUtils.isHighDensity(). The listener is attached after construction through setListener,
 * and show() does nothing if the dialog is already showing.
 */
package com.obvetro.meitubao.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.ColorUtil;
import com.obvetro.meitubao.utils.DeviceUtils;

public class RecoveryDialog {

    public TextView titleText;//标题
    public Dialog dialog;
    public EditText numberEdit;//号码输入框
    public TextView messageText;//提示语
    public RecoveryListener listener;


    public RecoveryDialog(Context context) {

        dialog = new Dialog(context, R.style.MyDialog);
        // Back press and outside touch both dismiss this dialog.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_recovery);
        //设置窗口进入和退出动画
        window.setWindowAnimations(R.style.DialogWindowAnim);  // 添加动画

        // The dialog can appear over the lock screen and draws behind a translucent status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);   //锁屏时显示
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);   //透明状态栏
        titleText = window.findViewById(R.id.tv_title);
        numberEdit = window.findViewById(R.id.et_number);
        // Gives the number field focus as the dialog is built, so typing goes straight into it.
        numberEdit.performClick();
        numberEdit.setFocusable(true);
        numberEdit.requestFocus();

        boolean isHighDensity = DeviceUtils.isHighDensity();

        RelativeLayout closeRelative = window.findViewById(R.id.rl_close);
        // The close control's background is an oval in the default colour at alpha 0xb3, which is
        // 179 of 255, about 70 percent.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        int defaultColor = ColorUtil.getDefaultColor();
        gradientDrawable.setColor(defaultColor);
        gradientDrawable.setAlpha(0xb3);
        AppUtils.setViewBackground(closeRelative, gradientDrawable);
        ImageView closeImage = window.findViewById(R.id.iv_close);
        // The close icon turns from white to the default colour at 70% alpha while pressed, using
        // the same drawable for both states.
        closeImage.setImageDrawable(BitmapUtils.createResourceSelector(Color.WHITE, ColorUtil.withAlpha(defaultColor, 0.7f), R.drawable.warning_close, R.drawable.warning_close, android.R.attr.state_pressed));

        // The click target is a separate view from the drawn close circle. It only hides the
        // dialog and calls no listener.
        RelativeLayout closeClickRelative = window.findViewById(R.id.rl_close_click);
        closeClickRelative.setOnClickListener(v -> {
            hide();
        });

        this.messageText = window.findViewById(R.id.tv_message);

        int dp5 = DeviceUtils.dpToPx(5);
        int pressedColor = ColorUtil.withAlpha(defaultColor, 0.5f);
        float[] radii = {dp5};
        BitmapUtils.createRoundRectSelector(defaultColor, pressedColor, radii, android.R.attr.state_pressed);
        Button okBut = window.findViewById(R.id.btn_cancel);
        // Forwards the raw text, possibly empty, and leaves closing to the caller through hide().
        okBut.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(numberEdit.getText().toString());
            }
        });

        // The button background is a rounded selector with a 5dp corner, uses the default colour
        // at half alpha when pressed, and is faded as a whole to alpha 0xb3.
        Drawable drawable = BitmapUtils.createRoundRectSelector(defaultColor, pressedColor, radii, android.R.attr.state_pressed);
        drawable.setAlpha(0xb3);
        AppUtils.setViewBackground(okBut, drawable);

        // setTextSize takes sp here: 19 for the title and 14 for the button on high density,
        // otherwise 22 and 16.
        titleText.setTextSize(isHighDensity ? 19 : 22);
        okBut.setTextSize(isHighDensity ? 14 : 16);

        LinearLayout linearLayout = window.findViewById(R.id.ll_parent);

        AppUtils.setViewBackground(linearLayout, BitmapUtils.createRoundDrawable(context.getResources().getColor(R.color.followO), DeviceUtils.dpToPx(10)));

        // The cast expects a FrameLayout parent. Width is 81% of the screen in both branches, so a
        // 1080px-wide screen gives 874px.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();

        int screenWidth = DeviceUtils.getScreenWidth();
        if (isHighDensity) {
            lp.width = (int) (screenWidth * 0.81);
        } else {
            lp.width = (int) (screenWidth * 0.81);
        }


        // On high density the close control is an 18dp square with 13dp margins and 6dp padding;
        // otherwise it is 23dp with 10dp margins and 8dp padding.
        if (isHighDensity) {
            RelativeLayout.LayoutParams lp_closeRelative = (RelativeLayout.LayoutParams) closeRelative.getLayoutParams();
            lp_closeRelative.height = DeviceUtils.dpToPx(18);
            lp_closeRelative.width = DeviceUtils.dpToPx(18);
            lp_closeRelative.topMargin = DeviceUtils.dpToPx(13);
            lp_closeRelative.rightMargin = DeviceUtils.dpToPx(13);
            closeRelative.setLayoutParams(lp_closeRelative);

            int padding = DeviceUtils.dpToPx(6);
            closeRelative.setPadding(padding, padding, padding, padding);
        } else {
            RelativeLayout.LayoutParams lp_closeRelative = (RelativeLayout.LayoutParams) closeRelative.getLayoutParams();
            lp_closeRelative.height = DeviceUtils.dpToPx(23);
            lp_closeRelative.width = DeviceUtils.dpToPx(23);
            lp_closeRelative.topMargin = DeviceUtils.dpToPx(10);
            lp_closeRelative.rightMargin = DeviceUtils.dpToPx(10);
            closeRelative.setLayoutParams(lp_closeRelative);

            int padding = DeviceUtils.dpToPx(8);
            closeRelative.setPadding(padding, padding, padding, padding);
        }

        // The block below the title gets a 10dp bottom margin on high density, otherwise 15dp.
        LinearLayout layout = window.findViewById(R.id.ll_notTitle);
        if (isHighDensity) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.bottomMargin = DeviceUtils.dpToPx(10);
            layout.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.bottomMargin = DeviceUtils.dpToPx(15);
            layout.setLayoutParams(layoutParams);
        }

        // Runs after every global layout, when the message's text Layout exists, and branches on
        // its line count: one or fewer, two, or more.
        this.messageText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TextView messageText = dialog.getWindow().findViewById(R.id.tv_message);
                int lineCount = messageText.getLayout().getLineCount();
                if (lineCount <= 1) {
                    DeviceUtils.dpToPx(20);
                } else if (lineCount <= 2) {
                    DeviceUtils.dpToPx(25);
                } else {
                    DeviceUtils.dpToPx(18);
                }
            }
        });
    }

    /**
     * 关闭弹窗
     */
    public void hide() {
        // Dismisses without notifying the listener. This class keeps no showing flag, so state
        // comes from the Dialog alone.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 显示弹窗
     */
    public void show() {
        try {
            // Skips show when the dialog is already showing, and logs a failure rather than
            // throwing it.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置监听器
     */
    public void setListener(RecoveryListener listener) {
        this.listener = listener;
    }

    //提示弹窗监听器
    public interface RecoveryListener {
        void onConfirm(String number);
    }
}
