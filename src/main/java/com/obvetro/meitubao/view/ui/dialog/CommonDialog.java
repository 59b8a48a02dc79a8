/*
 * Shows a centred prompt with an optional title, a message and up to two text buttons, and
 * forwards button taps to an ActionCallback. The constructor stores the texts and then runs
 * initWindow before initViews, because initWindow sets the content view whose children initViews
 * looks up and fills. A blank title, confirm text or cancel text hides that view. Any button tap
 * closes the dialog before the callback runs, and setContent or setConfirmText can change the
 * texts afterwards.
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
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;

/**
 * 通用的提示Dialog
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
    public boolean autoDismiss = false;
    public String title;
    public String content;
    public String confirmText;
    public String cancelText;
    public ActionCallback listener;
    public TextView tvContent;

    public CommonDialog(Context context, String title, String content, ActionCallback listener) {
        // The confirm label is fixed and the cancel text is empty here, so initViews hides the
        // cancel button and only one button shows.
        this(context, title, content, "确定", "", listener);
    }

    public CommonDialog(Context context, String title, String content, String confirmText, String cancelText, ActionCallback listener) {
        super(context);
        this.title = title;
        this.content = content;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.listener = listener;
        initWindow();
        initViews();
    }

    public final void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_common);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // The int 0xffffff has a zero alpha byte, so the window background is fully transparent
        // and only the layout's own drawing shows.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is 80% of the screen width, so a 1080 px screen gives 864 px. With centre
        // gravity, the negative y lifts the window 50 px above centre.
        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.80);
        lp.dimAmount = 0.5f;
        lp.y = -50;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }

    /**
     * Relabels the confirm button; like setContent it works any time after construction.
     */
    public void setConfirmText(String confirmText) {
        ((TextView) findViewById(R.id.tv_queding)).setText(confirmText);
    }

    public final void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);
        TextView quxiao = (TextView) findViewById(R.id.tv_quxiao);
        TextView queding = (TextView) findViewById(R.id.tv_queding);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the title row.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        tvContent.setText(content);
        if (!TextUtils.isEmpty(confirmText)) {
            queding.setVisibility(View.VISIBLE);
            queding.setText(confirmText);
        } else {
            queding.setVisibility(View.GONE);
        }
        queding.setOnClickListener(this);
        if (!TextUtils.isEmpty(cancelText)) {
            quxiao.setVisibility(View.VISIBLE);
            quxiao.setText(cancelText);
        } else {
            quxiao.setVisibility(View.GONE);
        }
        quxiao.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the listener is called, so the callback always sees it gone.
        // The isShowing check avoids dismissing a dialog that is not on screen.
        if (this.isShowing()) {
            dismiss();
        }

        if (v.getId() == R.id.tv_queding) {
            if (listener != null) {
                listener.onDismiss();
            }
        } else {
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    @Override
    public void show() {
        // Any exception from super.show is printed and swallowed, so the caller does not crash and
        // the dialog stays hidden.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
