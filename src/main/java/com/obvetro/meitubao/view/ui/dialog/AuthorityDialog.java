/*
 * Shows a centered dialog with a message and two buttons that cannot be dismissed any other way;
 * confirm opens the system notification settings and then tells the caller. The constructor stores
 * the context, message and callback before building the window, because initWindow reads the
 * message and context while filling in the view. The panel size is set on the root layout's params
 * as fractions of the screen size, not on the window.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.NotificationUtil;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class AuthorityDialog extends Dialog implements View.OnClickListener {

    public TextView messageView;
    public String message;
    public ConstraintLayout parentLayout;
    public ActionCallback callback;

    public Context context;

    public AuthorityDialog(@NonNull Context context, String message, ActionCallback callback) {
        super(context);
        this.context = context;
        this.message = message;
        this.callback = callback;

        // Must run after the fields are assigned: it sets the message text and resolves the
        // background color through context.
        initWindow();
        onInitComplete();
    }

    public final void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_authority);
        Window window = getWindow();
        messageView = window.findViewById(R.id.et_senior_msg);
        messageView.setText(message);

        window.findViewById(R.id.but_cancel).setOnClickListener(this);
        window.findViewById(R.id.but_ok).setOnClickListener(this);

        parentLayout = window.findViewById(R.id.ll_parent);
        // The radius is passed as given, with no dp-to-pixel conversion.
        float radius = 10f;
        GradientDrawable gd = BitmapUtils.createRoundRectDrawable((context).getColor(R.color.main_bg), radius);
        AppUtils.setViewBackground(parentLayout, gd);

        window.setGravity(Gravity.CENTER);
        // A zero-alpha window background, so only the rounded panel drawable is visible.
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));

        ViewGroup.LayoutParams lp = parentLayout.getLayoutParams();
        // Example: on a 1080x2340 screen the panel is 810 by 819 pixels (0.75 and 0.35 of each
        // side).
        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.75);
        lp.height = (int) (DeviceUtils.getScreenHeight() * 0.35);
        parentLayout.setLayoutParams(lp);

        // Back press and outside taps are both ignored, so the two buttons are the only way to
        // close the dialog.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    public final void onInitComplete() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_cancel:
                dismiss();
                break;
            case R.id.but_ok:
                // Settings open first, the callback fires next, and the dialog dismisses last; a
                // null callback only skips the notification to the caller.
                NotificationUtil.openNotificationSettings(context);
                if (callback != null) {
                    callback.onConfirm();
                }
                dismiss();
                break;
        }

    }
}
