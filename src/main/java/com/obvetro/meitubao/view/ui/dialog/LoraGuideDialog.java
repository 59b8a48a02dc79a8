/*
 * Shows a centered message dialog with a single OK button, its panel 85% of the screen wide and a
 * caller-given fraction of the screen tall. The constructor stores the message and ratio before
 * initWindow reads them. updateContent later rewrites both on the same views, so one instance can
 * be reused for different texts without building a new dialog.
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
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;

public class LoraGuideDialog extends Dialog implements View.OnClickListener {

    public TextView messageView;
    public ConstraintLayout parentLayout;
    public String message;
    public Context context;
    /**
     * Fraction of screen height with no range check; for example, 0.5 gives a 1170 pixel panel on
     * a 2340 pixel screen.
     */
    public double heightRatio;

    public LoraGuideDialog(@NonNull Context context, String message, double heightRatio) {
        super(context);
        this.context = context;
        this.message = message;
        this.heightRatio = heightRatio;

        initWindow();
        onInitComplete();
    }

    public final void initWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_lora_guide);
        Window window = getWindow();
        messageView = window.findViewById(R.id.et_senior_msg);
        messageView.setText(message);

        window.findViewById(R.id.but_ok).setOnClickListener(this);

        parentLayout = window.findViewById(R.id.ll_parent);
        float radius = DeviceUtils.dpToPx(10f);
        GradientDrawable gd = BitmapUtils.createRoundRectDrawable((context).getResources().getColor(R.color.followO), (int)radius);

        window.setGravity(Gravity.CENTER);
        // A zero-alpha window background, so only the panel's own layout background shows.
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));

        ViewGroup.LayoutParams lp = parentLayout.getLayoutParams();
        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.85);
        lp.height = (int) (DeviceUtils.getScreenHeight() * heightRatio);
        parentLayout.setLayoutParams(lp);
    }

    public final void onInitComplete() {
    }

    /**
     * Works only after construction, because it writes to messageView and parentLayout set by
     * initWindow. The width is recomputed as well, so a changed screen size is picked up.
     */
    public void updateContent(String message, double heightRatio) {
        this.message = message;
        this.heightRatio = heightRatio;

        messageView.setText(message);
        ViewGroup.LayoutParams lp = parentLayout.getLayoutParams();
        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.85);
        lp.height = (int) (DeviceUtils.getScreenHeight() * heightRatio);
        parentLayout.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_ok:
                // OK is the only button wired to this listener; back press is not disabled here.
                dismiss();
                break;
        }

    }
}
