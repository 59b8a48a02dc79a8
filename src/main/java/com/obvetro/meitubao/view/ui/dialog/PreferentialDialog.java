/*
 * Shows a centered, dimmed offer dialog with a rounded background, sized from the screen
 * dimensions. The constructor configures the window before binding views, because setContentView
 * inflates the layout that initViews then looks up. The pay button dismisses the dialog and opens
 * PayVipActivity with a pay type of 0, an order-source extra and a slide transition. The close
 * view only dismisses.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.view.activity.PayVipActivity;

public class PreferentialDialog extends Dialog {
    public Activity activity;
    public boolean checked = false;

    /**
     * Keeps the activity so click handlers can start the next screen from it. setupWindow must run
     * before initViews, since initViews looks up views in the layout that setupWindow sets.
     */
    public PreferentialDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
        setupWindow();
        initViews();
    }

    public final void setupWindow() {
        // The no-title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.preferential_layout);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // Alpha 0 makes the window background fully transparent, so only the rounded layout
        // background is visible.
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // For a screen width of 1080 and height of 2340, this gives a width of 885 (1080 * 0.82 =
        // 885.6, truncated) and a height of 1170.
        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.82);
        lp.height = (int) (DeviceUtils.getScreenHeight() * 0.5);
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    public final void initViews() {

        ConstraintLayout parent = findViewById(R.id.ll_parent);
        // The 20 dp corner radius is converted to pixels and then truncated to int for the
        // rounded-rect drawable.
        float radius = DeviceUtils.dpToPx(20.0f);
        AppUtils.setViewBackground(parent, BitmapUtils.createRoundedRect(activity.getColor(R.color.main_bg), (int) radius));

        View cloneView = findViewById(R.id.iv_clone);

        View tvPay = findViewById(R.id.tv_pay);
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then launches the payment screen. overridePendingTransition
                // follows startActivity so that the slide animations apply to that launch.
                dismiss();
                Intent intent = new Intent(getActivity(PreferentialDialog.this), PayVipActivity.class);
                intent.putExtra("PAY_TYPE", 0);
                intent.putExtra("extra_order_from", "主页直接充值");
                getActivity(PreferentialDialog.this).startActivity(intent);
                getActivity(PreferentialDialog.this).overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
            }
        });

        cloneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public static Activity getActivity(PreferentialDialog dialog) {
        return dialog.activity;
    }

}
