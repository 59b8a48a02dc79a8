/*
 * Shows a tip on a rounded card with an 'understand' button and a checkbox, and reports the button
 * tap to a CreaseListener. Tapping outside does not close it. If the box is ticked, the tap stores
 * a true boolean preference under NOT_TIPS_CREASEREPAIR, so the choice outlasts this dialog. The
 * constructor keeps the Context before initViews runs, because initViews needs it for the
 * background colour.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.PrefsHelper;

/**
 * 一键去皱的提示弹框
 */
public class CreaseRepairDialog extends Dialog {

    public CheckBox showTipsCheck;
    public CreaseListener listener;
    public Context context;
    public boolean confirmed = false;
    public Button understandButton;

    public CreaseRepairDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        initWindow();
        initViews();
    }

    public final void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.creaserepair_layout);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Both sizes are fractions of the screen. For example, 85% of a 1080 px width is 918 px,
        // and the height is 35% of the screen height.
        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.85);
        lp.height = (int) (DeviceUtils.getScreenHeight() * 0.35);
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    public final void initViews() {
        ConstraintLayout constraintLayout = findViewById(R.id.ll_parent);
        float radius = DeviceUtils.dpToPx(20.0F);
        AppUtils.setViewBackground(constraintLayout, BitmapUtils.createRoundedDrawable(context.getColor(R.color.main_bg), (int) radius));
        understandButton = (Button) findViewById(R.id.bt_understand);
        showTipsCheck = (CheckBox) findViewById(R.id.cb_showtips);
        understandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed and the preference is written before the listener runs.
                // An unticked box writes nothing, so an earlier true value is never reset here.
                CreaseRepairDialog.this.dismiss();
                if (showTipsCheck.isChecked()) {
                    PrefsHelper.getInstance().putBoolean("NOT_TIPS_CREASEREPAIR", Boolean.TRUE);
                }
                // setListener must be called before the button can be tapped, because listener is
                // used here without a null check.
                listener.onUnderstand();
            }
        });
    }

    public void setListener(CreaseListener listener) {
        this.listener = listener;
    }

    public interface CreaseListener {
        void onUnderstand();
    }
}
