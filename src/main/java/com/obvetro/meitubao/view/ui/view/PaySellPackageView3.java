/*
 * Binds a SellPackage to a NumberTextView price, a top label, a bottom line and a right-hand note,
 * without renewal or coupon handling. setData picks the top label from the package's top text or
 * builds it from trial days, unit and duration, and toggles the bottom strike-through. It then
 * fills the price from the trial amount when the trial is positive and from the pay amount
 * otherwise. Since setPriceText accepts centerNumber, NumberTextView is a TextView.
 */
package com.obvetro.meitubao.view.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvetro.meitubao.Infos.SellPackage;
import com.obvetro.meitubao.R;

import java.util.Locale;

public class PaySellPackageView3 extends FrameLayout {
    public NumberTextView centerNumber;
    public TextView topText;
    public TextView bottomText;
    public TextView centerRightText;

    public PaySellPackageView3(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.view_pay_sell_package3, this);
        centerNumber = view.findViewById(R.id.tv_center);
        topText = view.findViewById(R.id.tv_top);
        bottomText = view.findViewById(R.id.tv_bottom);
        centerRightText = view.findViewById(R.id.tv_center_right);
    }


    /**
     * Formats with one decimal and a '.' separator, then draws from the point onward at
     * infoSizeOfEnd pixels; 12.34 becomes "12.3" with ".3" resized.
     */
    public static void setPriceText(TextView textView, double num, int infoSizeOfEnd) {
        String s = String.format(Locale.US, "%.1f", num);
        int infoIndexOfEnd = s.indexOf(".");
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new AbsoluteSizeSpan(infoSizeOfEnd), infoIndexOfEnd, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * The string "null" counts as an empty top text, and a supplied top text always wins over a
     * generated label.
     */
    @SuppressLint("SetTextI18n")
    public void setData(SellPackage sellPackage) {
        String unit = sellPackage.getUnit();                    //单位
        sellPackage.getOriginalCost();                          //原价
        String topText = sellPackage.getTopText();              //顶部字体
        int GearVal = sellPackage.getMonthDuration();           //档位值

        bottomText.setText(sellPackage.getBottomText());
        // Any non-zero trial, negative included, labels the days; only a positive trial changes
        // the price below.
        if (sellPackage.getTrailDays() != 0) {//有试用
            if (TextUtils.isEmpty(topText) || topText.equals("null")) {
                this.topText.setText(sellPackage.getTrailDays() + "天");
            } else {
                this.topText.setText(topText);
            }
        } else {//没试用
            if (TextUtils.isEmpty(topText) || topText.equals("null")) {
                // A null unit throws here; an unknown unit leaves the label unchanged.
                switch (unit) {
                    case "MONTH":   //包月
                        // Month counts divisible by 12 show as years: 24 gives "2年", and 0 gives
                        // "0年".
                        if (GearVal % 12 == 0) {
                            this.topText.setText(GearVal / 12 + "年");
                        } else {
                            this.topText.setText(GearVal + "个月");
                        }
                        break;
                    case "YEAR":    //包年
                        // For YEAR the duration value is shown with 年; 100 or more shows the
                        // permanent label.
                        if (sellPackage.getMonthDuration() >= 100) {
                            this.topText.setText("永久会员");
                        } else {
                            this.topText.setText(GearVal + "年");
                        }
                        break;
                    case "DAY":     //按天
                        this.topText.setText(GearVal + "天");
                        break;
                }
            } else {
                this.topText.setText(topText);
            }
        }

        if (sellPackage.isBottomStrikeout()){
            bottomText.setPaintFlags(bottomText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            // Only the strike-through flag is cleared; other paint flags are kept.
            bottomText.setPaintFlags(bottomText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        //试用情况下条件
        if (sellPackage.getTrailDays() > 0) {
            // Whole trial prices show as integers, fractional ones get their fraction at 50
            // pixels, and the right-hand note is emptied.
            if (sellPackage.getTrialAmount() - (int) sellPackage.getTrialAmount() == 0) {
                centerNumber.setText("" + (int) sellPackage.getTrialAmount());//试用收费金额
            } else {
                setPriceText(centerNumber, sellPackage.getTrialAmount(), 50);
            }
            centerRightText.setText("");
        } else {
            // Whole amounts show as integers; others show one decimal place: 19.9 shows as "19.9".
            if (sellPackage.getPayAmount() - (int) sellPackage.getPayAmount() == 0) {
                centerNumber.setText("" + (int) sellPackage.getPayAmount());//档位收费金额  整数
            } else {
                // Fractional pay amounts go through setPriceText, so the part from the point on is
                // drawn at 50 pixels.
                setPriceText(centerNumber, sellPackage.getPayAmount(), 50);
            }
        }
    }

}
