/*
 * Shows a centred, dimmed card holding one image, which Glide loads from the path given to
 * showImage. A close control is the only registered click target, and any click on it dismisses
 * the dialog. Tapping outside does not close it.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;

/**
 * 新模型上线提示弹框
 */
public class NewModelDialog extends Dialog implements View.OnClickListener {

    public ImageView imageView;

    public NewModelDialog(@NonNull Context context) {
        super(context);
        initWindow();
        initViews();
    }

    public final void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_on_new_model_arrive);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is 88% of the screen width, so a 1080 px screen gives 950 px (0.88 × 1080 =
        // 950.4, truncated); the window sits 50 px above centre.
        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.88);
        lp.y = -50;
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    public final void initViews() {
        imageView = findViewById(R.id.iv);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    public void showImage(String imagePath) {
        try {
            // The dialog appears before the image is requested, so the card shows while Glide
            // loads. An exception from either step is swallowed.
            super.show();
            Glide.with(getContext()).load(imagePath).into(imageView);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        this.dismiss();
    }
}
