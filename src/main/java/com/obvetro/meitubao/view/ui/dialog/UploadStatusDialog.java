/*
 * Shows an upload status message in a centered dialog at 80% of the screen width, with an optional
 * title, an optional failure icon and up to two text buttons. The constructors store all texts and
 * flags, then run initWindow and initViews in that order, because initViews looks up views that
 * setContentView in initWindow inflates. Each button click closes the dialog before the listener
 * is notified, and a touch outside closes it without any callback.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class UploadStatusDialog extends Dialog implements View.OnClickListener {

    public String title;
    public String message;
    public String confirmText;
    public String cancelText;
    public ActionCallback listener;
    public TextView contentText;
    public ImageView failIcon;
    public boolean hideIcon = false;

    public UploadStatusDialog(Context context, String title, String message, ActionCallback listener,boolean hideIcon) {
        // Fixes the confirm text to a literal and passes an empty cancel text, so only the confirm
        // button is shown.
        this(context, title, message, "确定", "", listener,hideIcon);
    }

    public UploadStatusDialog(Context context, String title, String message, String confirmText,
                              String cancelText, ActionCallback listener,boolean hideIcon) {
        super(context);

        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.listener = listener;
        this.hideIcon = hideIcon;

        initWindow();

        initViews();
    }

    public final void initWindow() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_upload_status);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        // set transparent background color
        ColorDrawable colorDrawable = new ColorDrawable(0x00ffffff);
        window.setBackgroundDrawable(colorDrawable);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int)(DeviceUtils.getScreenWidth() * 0.80);
        params.dimAmount = 0.5f; // 背景透明度
        // Moves the window 50 px up from its centered position.
        params.y = -50;
        getWindow().setAttributes(params);

        setCanceledOnTouchOutside(true);
    }

    public final void initViews() {
        failIcon = findViewById(R.id.iv_upload_fail);
        // The icon is hidden when hideIcon is true and shown otherwise, whatever the layout's
        // default is.
        if(hideIcon == true){
            failIcon.setVisibility(View.GONE);
        }else {
            failIcon.setVisibility(View.VISIBLE);
        }

        TextView titleText = findViewById(R.id.tv_title);
        contentText = findViewById(R.id.tv_content);
        TextView cancelTextView = findViewById(R.id.tv_quxiao);
        TextView confirmTextView = findViewById(R.id.tv_queding);

        // A null or empty title hides the title view entirely instead of leaving a blank line.
        if(TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }

        contentText.setText(message);

        // Each button is visible only when its text is non-empty; a click listener is attached to
        // both buttons even when one of them is hidden.
        if(!TextUtils.isEmpty(confirmText)) {
            confirmTextView.setVisibility(View.VISIBLE);
            confirmTextView.setText(confirmText);
        } else {
            confirmTextView.setVisibility(View.GONE);
        }

        confirmTextView.setOnClickListener(this);

        if(!TextUtils.isEmpty(cancelText)) {
            cancelTextView.setVisibility(View.VISIBLE);
            cancelTextView.setText(cancelText);
        } else {
            cancelTextView.setVisibility(View.GONE);
        }

        cancelTextView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so a callback that opens another
        // dialog is not layered over this one.
        if(isShowing()) { dismiss(); }

        // The confirm view calls listener.onDismiss, and any other view, here only the cancel
        // view, calls listener.onConfirm; a null listener just closes the dialog.
        if(v.getId() == R.id.tv_queding) {
            if(listener != null) {
                listener.onDismiss();
            }
        } else{
            if(listener != null) {
                listener.onConfirm();
            }
        }

    }

    @Override
    public void show() {
        // Any exception from super.show is printed and swallowed, so a failed show leaves the
        // dialog hidden without crashing the caller.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
