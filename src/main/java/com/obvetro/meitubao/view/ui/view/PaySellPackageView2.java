/*
 * Binds a SellPackage, with an optional coupon, to plain text views: a top label, a center price,
 * a bottom line that can be struck through, and a right-hand note. The top label follows the same
 * rules as the joint package view, generated unless the package supplies one. The center price is
 * written first by the non-renewal branch and then again by the trailing block, which also applies
 * the coupon when there is no positive trial. setStatus only swaps the bottom text color.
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

import com.obvetro.meitubao.Infos.PrizeRecordInfo;
import com.obvetro.meitubao.Infos.SellPackage;
import com.obvetro.meitubao.R;

import java.util.Locale;

public class PaySellPackageView2 extends FrameLayout {
    public TextView centerText;
    public TextView topText;
    public TextView bottomText;
    public TextView centerRightText;

    public PaySellPackageView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.view_pay_sell_package2, this);
        centerText = view.findViewById(R.id.tv_center);
        topText = view.findViewById(R.id.tv_top);
        bottomText = view.findViewById(R.id.tv_bottom);
        centerRightText = view.findViewById(R.id.tv_center_right);
    }

    /**
     * Looks the color up on every call: pay_bottom2 when checked, pay_bottom otherwise.
     */
    public void setStatus(boolean checked) {
        if (checked){
            bottomText.setTextColor(getResources().getColor(R.color.pay_bottom2));
        }else {
            bottomText.setTextColor(getResources().getColor(R.color.pay_bottom));
        }
    }

    /**
     * One-decimal Locale.US formatting with the point and fraction drawn at an absolute pixel
     * size; num has to be finite so the point is found.
     */
    public static void setPriceText(TextView textView, double num, int infoSizeOfEnd) {
        String s = String.format(Locale.US, "%.1f", num);
        int infoIndexOfEnd = s.indexOf(".");
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new AbsoluteSizeSpan(infoSizeOfEnd), infoIndexOfEnd, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * couponObj may be null, meaning no coupon; the string "null" counts as an empty top text.
     */
    @SuppressLint("SetTextI18n")
    public void bindPackage(SellPackage sellPackage, PrizeRecordInfo.ObjDTO couponObj) {
        String unit = sellPackage.getUnit();                    //单位
        sellPackage.getOriginalCost();                          //原价
        String topText = sellPackage.getTopText();              //顶部字体
        sellPackage.getTheLowestText();                         //最低价字
        int GearVal = sellPackage.getMonthDuration();           //档位值

        bottomText.setText(sellPackage.getBottomText());
        // The flag is set or cleared on every bind, so a reused view never keeps a stale
        // strike-through.
        if (sellPackage.isBottomStrikeout()){
            bottomText.setPaintFlags(bottomText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else{
            // Clears only the strike-through flag, keeping the other paint flags.
            bottomText.setPaintFlags(bottomText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        if (!TextUtils.isEmpty(sellPackage.getProductId())) {//连续包月包月处理
            if (TextUtils.isEmpty(topText) || topText.equals("null")) {
                // Durations divisible by 12, 0 included, read as yearly renewal; renewal products
                // get no price in this branch.
                if (GearVal % 12 == 0) {
                    this.topText.setText("连续包年");
                } else {
                    this.topText.setText("连续包月");
                }
            } else {
                this.topText.setText(topText);
            }
        }else {
            // The coupon applies once the pay amount reaches the target truncated to an int, and
            // the result is truncated too: 39.9 with target 30 and prize 10 gives 29.9, shown as
            // "29".
            if (couponObj != null && sellPackage.getPayAmount() >= couponObj.getTargetAmount().intValue())
                centerText.setText("" + (int)(sellPackage.getPayAmount() - couponObj.getPrizeValue().intValue()));//档位收费金额  整数
            else {
                if (sellPackage.getPayAmount() - (int) sellPackage.getPayAmount() == 0) {
                    centerText.setText("" + (int) sellPackage.getPayAmount());//档位收费金额  整数
                } else {
                    centerText.setText("" + sellPackage.getPayAmount());//档位收费金额
                }
            }

            if (sellPackage.getTrailDays() != 0) {//有试用
                if (TextUtils.isEmpty(topText) || topText.equals("null")) {
                    this.topText.setText(sellPackage.getTrailDays() + "天");
                } else {
                    this.topText.setText(topText);
                }
            } else {//没试用
                if (TextUtils.isEmpty(topText) || topText.equals("null")) {
                    // A null unit throws in the switch; an unrecognized unit leaves the label's
                    // previous text.
                    switch (unit) {
                        case "MONTH":   //包月
                            this.topText.setText(GearVal + "个月");
                            break;
                        case "YEAR":    //包年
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
        }


        //试用情况下条件
        if (sellPackage.getTrailDays() > 0) {
            // With a positive trial the trial price replaces any coupon price, the label gains 试用,
            // and centerRightText is emptied, which is the only place this view touches it.
            // Negative trial days skip this and fall to the else branch.
            if (sellPackage.getTrialAmount() - (int) sellPackage.getTrialAmount() == 0) {
                centerText.setText("" + (int) sellPackage.getTrialAmount());//试用收费金额
            } else {
                setPriceText(centerText, sellPackage.getTrialAmount(), 50);
            }
            if (TextUtils.isEmpty(topText) || topText.equals("null")) {
                this.topText.setText(sellPackage.getTrailDays() + "天试用");

            } else {
                this.topText.setText(topText);

            }
            centerRightText.setText("");
        } else {
            // Repeats the coupon rule, replacing the price set above; without a coupon a fraction
            // is kept: 19.9 shows "19.9".
            if (couponObj != null && sellPackage.getPayAmount() >= couponObj.getTargetAmount().intValue())
                centerText.setText("" + (int)(sellPackage.getPayAmount() - couponObj.getPrizeValue().intValue()));//档位收费金额  整数
            else if (sellPackage.getPayAmount() - (int) sellPackage.getPayAmount() == 0)
                centerText.setText("" + (int) sellPackage.getPayAmount());//档位收费金额  整数
            else
                centerText.setText("" + sellPackage.getPayAmount());//档位收费金额
        }
    }

}
