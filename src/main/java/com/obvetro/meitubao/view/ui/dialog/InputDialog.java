/*
 * Collects one line of text in a centered dialog and passes it to a ResultCallback. The
 * constructor sizes the window and binds the edit field, so setMaxLength, setHintText and
 * setInputText can be called any time after construction. show opens the dialog and then asks for
 * the keyboard. Confirm with empty input shows a toast and keeps the dialog open. Confirm with
 * text, or cancel, hides the keyboard and closes the dialog.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ResultCallback;
import com.obvetro.meitubao.utils.ToastUtils;

public class InputDialog extends Dialog implements View.OnClickListener {

    /**
     * May be null, in which case confirm only hides the keyboard and closes the dialog.
     */
    public ResultCallback<String> callback;
    public EditText inputEdit;
    public Context context;

    public InputDialog(@NonNull Context context, ResultCallback<String> callback) {
        super(context);
        this.callback = callback;
        this.context = context;
        initWindow();
        initViews();
    }

    public final void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_input);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (DeviceUtils.getScreenWidth() * 0.8);
        params.dimAmount = 0.5f;
        params.y = -50;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(true);
    }

    public final void initViews() {
        inputEdit = (EditText) findViewById(R.id.et);
        findViewById(R.id.tv_queding).setOnClickListener(this);
        findViewById(R.id.tv_quxiao).setOnClickListener(this);
    }

    /**
     * 设置最大输入长度
     */
    public void setMaxLength(int maxLength) {
        // Replaces every filter on the field with one length limit, which drops any filter set
        // earlier. A limit of 0 blocks all typing.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        inputEdit.setFilters(filters);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_queding) {
            String text = inputEdit.getText().toString();
            // Empty text shows a toast and returns without closing. Text made only of spaces
            // counts as non-empty and is accepted.
            if (TextUtils.isEmpty(text)) {
                ToastUtils.showToastInApp("请输入内容");
                return;
            }
            if (callback != null) {
                // The result is delivered before the keyboard is hidden and the dialog closes.
                callback.onResult(text);
            }
            AppUtil.hideKeyboard(context, inputEdit);
            dismiss();
        }
        if (v.getId() == R.id.tv_quxiao) {
            AppUtil.hideKeyboard(context, inputEdit);
            dismiss();
        }
    }

    @Override
    public void show() {
        try {
            // If show throws, the keyboard request is skipped and the error is swallowed.
            super.show();
            DeviceUtils.showKeyboardDelayed(inputEdit);
        } catch (Exception e) {

        }
    }

    public void setHintText(String text) {
        inputEdit.setHint(text);
    }

    public void setInputText(String text) {
        inputEdit.setText(text);
    }
}
