/*
 * Subclasses Dialog to present a version upgrade prompt. The title shows "V" plus the given
 * version, and the message is rendered as HTML with newlines turned into <br>. Window size and the
 * message panel's share of the layout grow in three steps with message length. Both buttons end in
 * dismiss(), which saves the installed app's version name under NOT_TIP_VERSION when the
 * don't-remind box is ticked. Only the OK button notifies the ActionCallback, through onDismiss.
 */
package com.obvetro.meitubao.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;

public class UpgradeDialog extends Dialog implements View.OnClickListener {


    public ConstraintLayout rootLayout;

    public CheckBox notTipCheck;

    public TextView titleText;

    public TextView messageText;//提示

    public String version;

    public String message;//提示语

    public Context context;

    public ActionCallback listener;

    /**
     * message must be non-null, since initViews calls replace and length on it.
     */
    public UpgradeDialog(@NonNull Context context, String version, String message, ActionCallback listener) {
        super(context);

        this.context = context;
        this.version = version;
        this.message = message;
        this.listener = listener;
        initViews();
        onInitComplete();

    }

    public final void initViews() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.setContentView(R.layout.dialog_upgrade);
        Window window = getWindow();


        this.messageText = window.findViewById(R.id.et_senior_msg);
        // Newlines become <br> so the breaks survive HTML parsing, which otherwise collapses them
        // into spaces.
        messageText.setText(AppUtils.fromHtml(this.message.replace("\n", "<br>")));

        titleText = window.findViewById(R.id.tv_tile);

        // A version of "2.1.0" gives the title "V2.1.0".
        titleText.setText(String.format("V%s", version));

        notTipCheck = window.findViewById(R.id.check);
        window.findViewById(R.id.but_cancel).setOnClickListener(this);
        window.findViewById(R.id.but_ok).setOnClickListener(this);

        ConstraintLayout cli_mess = window.findViewById(R.id.cli_mess);
        AppUtils.setViewBackground(cli_mess, BitmapUtils.createRoundDrawable(context.getColor(R.color.main_bg), 20.0f));

        window.setGravity(Gravity.CENTER);
        rootLayout = window.findViewById(R.id.ll_parent);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        // The clone copies the root's current constraints, so applying the set changes only the
        // message panel's height percentage.
        ConstraintSet set = new ConstraintSet();

        set.clone(rootLayout);


        // Under 50 characters: window 80%x40%, panel 0.85. From 50 to 99: 80%x50%, panel 0.865.
        // From 100 up: 88%x60%, panel 0.88. A 120-character message on a 1080x2400 screen gives a
        // 950x1440 window.
        if (message.length() < 50) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = (int) (DeviceUtils.getScreenWidth() * 0.8);
            params.height = (int) (DeviceUtils.getScreenHeight() * 0.4);
            params.dimAmount = 0.5f;
            params.y = -50;
            getWindow().setAttributes(params);
            set.constrainPercentHeight(R.id.cli_mess, 0.85f);
        } else if (message.length() < 100) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = (int) (DeviceUtils.getScreenWidth() * 0.8);
            params.height = (int) (DeviceUtils.getScreenHeight() * 0.5);
            params.dimAmount = 0.5f;
            params.y = -50;
            getWindow().setAttributes(params);
            set.constrainPercentHeight(R.id.cli_mess, 0.865f);
        } else {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = (int) (DeviceUtils.getScreenWidth() * 0.88);
            params.height = (int) (DeviceUtils.getScreenHeight() * 0.6);
            params.dimAmount = 0.5f;
            params.y = -50;
            getWindow().setAttributes(params);
            set.constrainPercentHeight(R.id.cli_mess, 0.88f);
        }

        // Writes the adjusted constraints back to the root layout.
        set.applyTo(rootLayout);

        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (notTipCheck.isChecked()) {
            AppPrefs.getInstance().putString("NOT_TIP_VERSION", AppUtil.getVersionName());
        }
    }

    public final void onInitComplete() {
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {

        }

    }

    @Override
    public void onClick(View v) {
        // Cancel only dismisses. OK calls the listener first and then dismisses, so the callback
        // runs while the dialog is still showing.
        switch (v.getId()) {
            case R.id.but_cancel:
                this.dismiss();
                break;
            case R.id.but_ok:
                if (listener != null) listener.onDismiss();
                this.dismiss();
                break;

        }
    }
}
