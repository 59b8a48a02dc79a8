/*
 * Shows a membership offer dialog with a grid of fixed benefits, the price with its period, a
 * struck-through original price, a choice between two payment types and a running countdown. The
 * constructor stores the order values and then calls initWindow and initViews in that order, and
 * initViews reads those values and starts the countdown. The close button cancels the countdown,
 * closes the dialog and finishes the host activity. The pay button cancels the countdown, closes
 * the dialog and passes the chosen payment type and order id to PayCallback. Back presses are
 * ignored and outside touches do not close it, so from the user's side those two buttons are the
 * way out.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.RestoreItem;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.TimeCountdown;
import com.obvetro.meitubao.view.activity.BaseActivity;
import com.obvetro.meitubao.view.activity.GooglePayActivity;

import java.util.ArrayList;
import java.util.List;

public class PayTimeDownDialog extends Dialog implements View.OnClickListener {
    /**
     * Filled with eight fixed benefits in initViews, and the grid adapter reads it by position.
     */
    public List<RestoreItem> items = new ArrayList();
    public BaseActivity activity;
    public PayCallback payCallback;
    public LayoutInflater inflater;
    public double amount;
    public int months;
    public long countdownMillis;
    public long orderId;
    public ImageView alipaySelect;
    public ImageView wxpaySelect;
    public TextView hourText;
    public TextView minuteText;
    public TextView secondText;
    public TextView msText;
    /**
     * Holds either "ALIPAY" or "WX", set by the two payment rows and passed to PayCallback on pay.
     */
    public String payType = "ALIPAY";
    public int unitType;
    public TimeCountdown countdown;

    /**
     * Added to amount to make the struck-through original price. It is static, so a change affects
     * every later dialog.
     */
    public static int originPriceAdd = 170;

    /**
     * Fields must be assigned before initViews runs, because it reads amount, months,
     * countdownMillis and orderId.
     */
    public PayTimeDownDialog(@NonNull GooglePayActivity activity, double amount, int months, long countdownMillis, long orderId, PayCallback callback) {
        super(activity);
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.payCallback = callback;
        this.amount = amount;
        this.months = months;
        this.countdownMillis = countdownMillis;
        this.orderId = orderId;
        initWindow();
        initViews();
    }

    public final void initWindow() {
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_pay_timedown);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // 0xFFFFFF has a zero alpha byte, so this background is fully transparent.
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        // Width is 90% of the screen and height is 1.6 times that, e.g. 972 by 1555 pixels on a
        // 1080px screen.
        windowParams.width = (int) (0.9 * DeviceUtils.getScreenWidth());
        windowParams.height = (int) (1.6 * windowParams.width);
        windowParams.dimAmount = 0.5f;
        getWindow().setAttributes(windowParams);
        setCanceledOnTouchOutside(false); // 点击外部不消失
    }

    public final void initViews() {
        Bitmap closeBmp = BitmapUtils.createTintedResourceBitmap(R.mipmap.close, Color.WHITE);
        ((ImageView) findViewById(R.id.iv_close)).setImageBitmap(closeBmp);
        findViewById(R.id.cl_close).setOnClickListener(this);

        items.add(new RestoreItem(R.mipmap.icon_paintings_1, "会员模型无限"));
        items.add(new RestoreItem(R.mipmap.icon_paintings_2, "超高清画质"));
        items.add(new RestoreItem(R.mipmap.icon_paintings_3, "无水印下载"));
        items.add(new RestoreItem(R.mipmap.icon_paintings_4, "解锁提示词"));
        items.add(new RestoreItem(R.mipmap.icon_paintings_5, "解锁多元风格"));
        items.add(new RestoreItem(R.mipmap.icon_paintings_6, "专属作画通道"));
        items.add(new RestoreItem(R.mipmap.icon_paintings_7, "畅享全部功能"));
        items.add(new RestoreItem(R.mipmap.icon_paintings_8, "纯净无广告"));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(activity, 3);
        Adapter adapter = new Adapter();
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        TextView textView = findViewById(R.id.tv_amount);
        TextView yuanjia = findViewById(R.id.tv_yuanjia);
        yuanjia.setPaintFlags(yuanjia.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
        TextView unit = findViewById(R.id.tv_unit);
        String unitStr;
        // The unit follows months. For example, 1 gives the one-month string, 12 the one-year
        // string, 24 pay_years with "2", and 6 pay_months with "6".
        if (unitType != 0) {
            unitStr = "/7天";
        } else {
            if (months == 1) {
                unitStr = "/" + getContext().getString(R.string.pay_one_month);
            } else if (months % 12 == 0) {
                int years = months / 12;
                if (years == 1) {
                    unitStr = "/" + getContext().getString(R.string.pay_one_year);
                } else {
                    unitStr = "/" + getContext().getString(R.string.pay_years, String.valueOf(years));
                }
            } else {
                if (months == 1) {
                    unitStr = "/" + getContext().getString(R.string.pay_one_month);
                } else {
                    unitStr = "/" + getContext().getString(R.string.pay_months, String.valueOf(months));
                }
            }
        }
        // The cast drops the fraction, so 29.9 is shown as "￥29".
        textView.setText("￥" + (int) amount);
        unit.setText(unitStr);
        //原价是按1年的时长来的

        int origin = (int) (amount + originPriceAdd);

        String value = getContext().getString(R.string.pay_origin, String.valueOf(origin)) + "/年";
        yuanjia.setText(value);

        findViewById(R.id.ll_pay).setOnClickListener(this);
        findViewById(R.id.ctl_pay_by_ali).setOnClickListener(this);
        findViewById(R.id.ctl_pay_by_wx).setOnClickListener(this);
        alipaySelect = findViewById(R.id.iv_alipay_select);
        wxpaySelect = findViewById(R.id.iv_wxpay_select);
        // Starts with the first option selected, matching the payType default.
        alipaySelect.setSelected(true);
        wxpaySelect.setSelected(false);
        payType = "ALIPAY";

        hourText = findViewById(R.id.tv_h);
        minuteText = findViewById(R.id.tv_m);
        secondText = findViewById(R.id.tv_s);
        msText = findViewById(R.id.tv_ss);

        // 开启计时器
        countdown = new TimeCountdown(countdownMillis, 100L, new TimeCountdown.TickListener() {
            @Override
            public void onTimeUpdate(String[] parts) {
                hourText.setText(parts[0]);
                minuteText.setText(parts[1]);
                secondText.setText(parts[2]);
                msText.setText(parts[3]);
            }
        });
        // The countdown starts inside the constructor, so it is already running before the dialog
        // is shown.
        countdown.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cl_close:
                // The countdown is cancelled before dismiss so no further ticks write to the
                // closed dialog's views.
                countdown.cancel();
                dismiss();
                // Closing the offer also finishes the activity that opened it.
                activity.finish();
                break;
            case R.id.ll_pay:
                countdown.cancel();
                dismiss();
                // The dialog is closed before the callback runs. The callback gets the chosen
                // payType and the order id from the constructor.
                payCallback.onPay(payType, orderId);
                break;
            case R.id.ctl_pay_by_ali:
                // Each payment row selects itself and clears the other, so exactly one option
                // shows as selected.
                payType = "ALIPAY";
                alipaySelect.setSelected(true);
                wxpaySelect.setSelected(false);
                break;
            case R.id.ctl_pay_by_wx:
                payType = "WX";
                alipaySelect.setSelected(false);
                wxpaySelect.setSelected(true);
                break;
        }
    }

    /**
     * The empty override swallows the back key, so back does not close the dialog.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    /**
     * The first argument is the payType string, either "ALIPAY" or "WX".
     */
    public interface PayCallback {
        void onPay(String ali, Long orderId);
    }

    /**
     * Fills the three-column grid from items, so the eight benefits fill rows of 3, 3 and 2.
     */
    public class Adapter extends RecyclerView.Adapter<Holder> {
        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            RestoreItem item = items.get(position);
            holder.icon.setImageResource(item.icon);
            holder.title.setText(item.title);
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Uses the activity's inflater, stored in the constructor, to create each cell.
            return new Holder(inflater.inflate(R.layout.item_pay_timedown_center, parent, false));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * Holds the title and icon views of one benefit cell.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;

        public Holder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv);
            icon = itemView.findViewById(R.id.iv);
        }
    }
}
