/*
 * Shows a full-width date picker docked at the bottom of the screen and returns the chosen date as
 * epoch milliseconds through a ResultCallback. showPicker is the entry point: it stores the
 * callback, applies the date limits and shows the dialog. Later, the ok button reads the picker
 * and hands the result to that stored callback.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;

import androidx.annotation.NonNull;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.ResultCallback;

import java.util.Calendar;

/**
 * 日期选择弹框
 */
public class DatePickerDialog extends Dialog implements View.OnClickListener {

    public DatePicker datePicker;
    public ResultCallback<Long> callback;

    public DatePickerDialog(@NonNull Context context) {
        super(context);
        initWindow();
        initViews();
    }

    public final void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_datepicker);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.65f;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    public final void initViews() {
        datePicker = findViewById(R.id.datePicker);
        findViewById(R.id.iv_cancel).setOnClickListener(this);
        findViewById(R.id.iv_ok).setOnClickListener(this);
    }

    public void showPicker(long minTimestamp, long maxTimestamp, ResultCallback<Long> callback) {
        try {
            this.callback = callback;
            // A minimum of 0 or less leaves the picker's own lower limit in place, while the
            // maximum is always applied. Any exception from setting the limits or showing is
            // swallowed, so the dialog may then not appear.
            if (minTimestamp > 0) {
                datePicker.setMinDate(minTimestamp);
            }
            datePicker.setMaxDate(maxTimestamp);
            datePicker.invalidate();
            super.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel only closes the dialog and never calls the callback.
        if (v.getId() == R.id.iv_cancel) {
            this.dismiss();
        }
        if (v.getId() == R.id.iv_ok) {
            this.dismiss();
            int year = datePicker.getYear();
            // DatePicker months start at 0, and the +1 here cancels the -1 below. For example,
            // March is read as 2, held as 3 and written back to Calendar as 2.
            int month = datePicker.getMonth() + 1;
            int day = datePicker.getDayOfMonth();
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // Hour, minute and second are zeroed on a Calendar in the default time zone, so the
            // value marks the start of the picked local day at second precision.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            long timestamp = calendar.getTimeInMillis();
            callback.onResult(timestamp);
        }
    }
}
