/*
 * Shows a centered, dimmed rename dialog whose text field starts with the old name. Confirming a
 * non-empty name passes it to the callback and then closes the dialog, while the close icon only
 * closes it. The constructor must call setupWindow before bindViews, because the views can only be
 * found once setContentView has run.
 */
package com.obvetro.meitubao.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ResultCallback;

public class PaintingRenameDialog extends Dialog implements View.OnClickListener {
    public ResultCallback<String> callback;
    public String oldName;
    public EditText nameEditText;
    /**
     * callback may be null, in which case confirming only dismisses the dialog.
     */
    public PaintingRenameDialog(@NonNull Context context, String oldName, ResultCallback callback) {
        super(context);
        this.callback = callback;
        this.oldName = oldName;
        setupWindow();

        bindViews();
    }

    public final void setupWindow() {
        // Must come before setContentView, since Android rejects window feature requests after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_paintingrename);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));        // 白色透明
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 80% of the screen, e.g. a 1080 px wide screen gives 864 px.
        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.8);
        lp.dimAmount = 0.5f;
        // With CENTER gravity this moves the dialog 100 px up from the center.
        lp.y = -100;
        window.setAttributes(lp);

        // Only the close icon or a valid confirm closes it by touch; the back key can still
        // cancel.
        setCanceledOnTouchOutside(false);
    }

    public final void bindViews() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        nameEditText = findViewById(R.id.et_name);
        nameEditText.setText(oldName);
        findViewById(R.id.tv_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_close){
            this.dismiss();
        }

        if(v.getId() == R.id.tv_start){
            String str = nameEditText.getText().toString();
            // An empty name does nothing and leaves the dialog open for editing.
            if(TextUtils.isEmpty(str)){
                return;
            }
            if(callback != null){
                callback.onResult(str);
            }
            this.dismiss();
        }
    }
}
