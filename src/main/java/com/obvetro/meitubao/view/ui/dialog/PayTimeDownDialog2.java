/*
 * Shows a centered payment dialog for a single sell package: a countdown, a three-column grid of
 * benefits, a price with a period label, and a choice between two payment types. The constructor
 * picks the product id and amount from the package's trial days. It then calls initWindow, which
 * sets the content view, before initViews, which looks up views and binds them. initViews starts a
 * TimeCountdown whose listener writes into the four time TextViews. The close and pay clicks
 * cancel that countdown before leaving. payType is set by the payment-type clicks and read when
 * the pay click calls PayClickListener.onPay.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.Coupon;
import com.obvetro.meitubao.Infos.RestoreItem;
import com.obvetro.meitubao.Infos.SellPackage;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.TimeCountdown;
import com.obvetro.meitubao.view.activity.PayVipActivity;

import java.util.ArrayList;
import java.util.List;

public class PayTimeDownDialog2 extends Dialog implements View.OnClickListener {
    private SellPackage info;
    /**
     * Set once in the constructor: the trial amount when the package has trial days, otherwise the
     * regular pay amount.
     */
    private double payAmount;
    private String productId;
    private int monthDuration;
    private int trailDays;
    private List<RestoreItem> benefitItems = new ArrayList<>();

    private LayoutInflater inflater;
    private PayVipActivity activity;
    /**
     * Holds either "ALIPAY" or "WX"; onClick keeps it in step with the two select icons and hands
     * it to the callback on pay.
     */
    public String payType = "ALIPAY";
    private ImageView aliSelectIcon;
    private ImageView wxSelectIcon;
    private List<Coupon> coupons = new ArrayList<>();

    private PayClickListener callback;

    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    private TextView millisText;

    /**
     * Target time handed to TimeCountdown, which produces the strings shown in the four time
     * fields.
     */
    private long endTime;
    private TimeCountdown countdown;


    public PayTimeDownDialog2(@NonNull PayVipActivity activity, SellPackage info, long endTime, List<Coupon> coupons, PayClickListener payCallback) {
        super(activity);
        this.info = info;
        this.activity = activity;
        // Coupons are copied into this dialog's own list only when some are given; null or empty
        // input leaves the list empty.
        if (coupons != null && !coupons.isEmpty()) {
            this.coupons.addAll(coupons);
        }
        this.inflater = activity.getLayoutInflater();
        this.callback = payCallback;
        trailDays = info.getTrailDays();
        monthDuration = info.getMonthDuration();
        // Example: 3 trial days takes getProductId and getTrialAmount; 0 trial days uses the
        // numeric id as a string and getPayAmount.
        if (info.getTrailDays() > 0) {
            productId = info.getProductId();
            payAmount = info.getTrialAmount();
        } else {
            productId = String.valueOf(info.getId());
            payAmount = info.getPayAmount();
        }
        this.endTime = endTime;
        // initWindow must run first, because it calls setContentView; findViewById in initViews
        // finds nothing before that.
        initWindow();
        initViews();
    }

    private void initWindow() {
        // Android requires window features to be requested before setContentView, which is why
        // this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_pay_timedown);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Example: a 1080x2340 screen gives a 972x1638 window.
        int width = (int) (DeviceUtils.getScreenWidth() * 0.9);
        int height = (int) (DeviceUtils.getScreenHeight() * 0.7);
        lp.width = width;
        lp.height = height;
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        // Together with the empty onBackPressed, only the close and pay controls can dismiss the
        // dialog.
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        ImageView ivClose = findViewById(R.id.iv_close);
        findViewById(R.id.cl_close).setOnClickListener(this);

        benefitItems.add(new RestoreItem(R.mipmap.icon_paintings_1, "会员模型无限"));
        benefitItems.add(new RestoreItem(R.mipmap.icon_paintings_2, "超高清画质"));
        benefitItems.add(new RestoreItem(R.mipmap.icon_paintings_3, "无水印下载"));
        benefitItems.add(new RestoreItem(R.mipmap.icon_paintings_4, "解锁提示词"));
        benefitItems.add(new RestoreItem(R.mipmap.icon_paintings_5, "解锁多元风格"));
        benefitItems.add(new RestoreItem(R.mipmap.icon_paintings_6, "专属作画通道"));
        benefitItems.add(new RestoreItem(R.mipmap.icon_paintings_7, "畅享全部功能"));
        benefitItems.add(new RestoreItem(R.mipmap.icon_paintings_8, "纯净无广告"));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // With 8 benefit entries and 3 columns, the grid shows rows of 3, 3 and 2.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        Adapter adapter = new Adapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        TextView amount = findViewById(R.id.tv_amount);
        TextView yuanjiaText = findViewById(R.id.tv_yuanjia);
        ConstraintLayout targetView = findViewById(R.id.ctl_pay_by_wx);

        yuanjiaText.setText(info.getRightText() + "，历史最低价");

        TextView unit = findViewById(R.id.tv_unit);
        // The WX option is hidden when the package has a product id, but the 99-or-more-month
        // branch below shows it again regardless.
        if (!TextUtils.isEmpty(info.getProductId())) {
            targetView.setVisibility(View.GONE);
        } else {
            targetView.setVisibility(View.VISIBLE);
        }
        String uString = "";
        // Whole-number price; the cast truncates, so 198.9 shows as "￥198".
        if (this.monthDuration >= 99) {
            amount.setText("￥" + (int) payAmount);
            targetView.setVisibility(View.VISIBLE);
            uString = "/永久会员";
        } else if (trailDays != 0) {
            uString = "/" + trailDays + "天";
            // Trial prices go through setPriceText with the decimal part at 50 px, e.g. 9.95
            // formats to one decimal before the span is applied.
            setPriceText(amount, payAmount, 50);
        } else {
            // When the package unit is empty, neither the price nor the period is filled in, so
            // unit gets an empty string.
            if (!TextUtils.isEmpty(info.getUnit())) {
                if (info.getUnit().equals("DAY")) {
                    amount.setText("￥" + (int) payAmount);
                    uString = "/" + info.getMonthDuration() + "天";
                } else {
                    if (monthDuration == 1) {
                        uString = "/" + getContext().getString(R.string.pay_one_month);
                    } else if (monthDuration % 12 == 0) {
                        int i = monthDuration / 12;
                        if (i == 1) {
                            uString = "/" + getContext().getString(R.string.pay_one_year);
                        } else {
                            uString = "/" + getContext().getString(R.string.pay_years, String.valueOf(i));
                        }
                    } else {
                        if (monthDuration == 1) {
                            uString = "/" + getContext().getString(R.string.pay_one_month);
                        } else {
                            uString = "/" + getContext().getString(R.string.pay_months, String.valueOf(monthDuration));
                        }
                    }
                    amount.setText("￥" + (int) payAmount);
                }
            }
        }
        unit.setText(uString);

        info.getBottomText();

        findViewById(R.id.ll_pay).setOnClickListener(this);
        findViewById(R.id.ctl_pay_by_ali).setOnClickListener(this);
        findViewById(R.id.ctl_pay_by_wx).setOnClickListener(this);
        aliSelectIcon = findViewById(R.id.iv_alipay_select);
        wxSelectIcon = findViewById(R.id.iv_wxpay_select);

        // The default selection matches the initial payType value "ALIPAY".
        aliSelectIcon.setSelected(true);
        wxSelectIcon.setSelected(false);
        payType = "ALIPAY";

        hourText = findViewById(R.id.tv_h);
        minuteText = findViewById(R.id.tv_m);
        secondText = findViewById(R.id.tv_s);
        millisText = findViewById(R.id.tv_ss);

        // The listener reads four entries, in order: hours, minutes, seconds and the sub-second
        // part; the array must hold at least four.
        countdown = new TimeCountdown(endTime, 100L, new TimeCountdown.TickListener() {
            @Override
            public void onTimeUpdate(String[] time) {
                hourText.setText(time[0]);
                minuteText.setText(time[1]);
                secondText.setText(time[2]);
                millisText.setText(time[3]);
            }
        });
        countdown.start();

    }


    /**
     * Close and pay both cancel the countdown before dismissing, so no ticks reach views after the
     * dialog is gone. Close then calls activity.exitPage. Pay sends the current payType, the
     * package and its coupon id to the callback.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctl_pay_by_ali:
                payType = "ALIPAY";
                aliSelectIcon.setSelected(true);
                wxSelectIcon.setSelected(false);
                break;
            case R.id.ctl_pay_by_wx:
                payType = "WX";
                aliSelectIcon.setSelected(false);
                wxSelectIcon.setSelected(true);
                break;
            case R.id.cl_close:
                countdown.cancel();
                dismiss();
                activity.exitPage();
                break;
            case R.id.ll_pay:
                countdown.cancel();
                dismiss();
                callback.onPay(payType, info, info.getCouponId());
                break;
        }
    }

    /**
     * Back presses are swallowed, so the dialog stays open until close or pay is tapped.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /** Shows the price with one decimal, the decimal part in the smaller font size. */
    public static void setPriceText(TextView textView, double input, int smallFont) {
        // Example: 29.94 formats to "29.9"; the span runs from the dot to the end, so ".9" takes
        // the smaller size. In a locale that formats with a comma, no dot is found and the whole
        // text keeps one size.
        String originalText = String.format("%.1f", input);
        int newTextIndex = originalText.indexOf(".");
        SpannableString spannableString = new SpannableString(originalText);
        if (newTextIndex >= 0) {
            // AbsoluteSizeSpan with one argument treats the size as pixels.
            spannableString.setSpan(new AbsoluteSizeSpan(smallFont), newTextIndex, originalText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
    }

    public interface PayClickListener {
        void onPay(String payType, SellPackage info, int couponId);
    }

    /**
     * Reads the outer benefitItems list, which initViews fills before attaching this adapter.
     */
    public class Adapter extends RecyclerView.Adapter<Holder> {

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            RestoreItem item = benefitItems.get(position);
            holder.icon.setImageResource(item.icon);
            holder.title.setText(item.title);
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(inflater.inflate(R.layout.item_pay_timedown_center, parent, false));
        }

        @Override
        public int getItemCount() {
            return benefitItems.size();
        }
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public Holder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv);
            title = itemView.findViewById(R.id.tv);
        }
    }

}
