/*
 * Shows a sales package as a center price between a top and a bottom row of icon plus text,
 * inflated into this frame. setData fills all three from a SellPackage: the top label comes from
 * the package's own top text or is built from product id, trial days, unit and duration. Its
 * trailing block then rewrites the price and, with a positive trial, the label. setStatus leaves
 * the view unchanged.
 */
package com.obvetro.meitubao.view.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.obvetro.meitubao.view.ImageTextView2;

import java.util.Locale;

public class PaySellPackageJointView extends FrameLayout {
    public TextView centerText;
    public ImageTextView2 topView;
    public ImageTextView2 bottomView;

    public PaySellPackageJointView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.view_pay_sell_package_joint, this);
        centerText = view.findViewById(R.id.tv_center);
        topView = view.findViewById(R.id.tv_top);
        bottomView = view.findViewById(R.id.tv_bottom);
    }

    public void setStatus(boolean checked){
    }

    /**
     * Formats with one decimal under Locale.US so the separator is always '.', then sizes the
     * point and fraction in absolute pixels: 12.34 becomes "12.3" with ".3" at infoSizeOfEnd. num
     * has to be finite, since "NaN" or "Infinity" has no point and the span start would be -1.
     */
    public static void setPriceText(TextView textView, double num, int infoSizeOfEnd) {
        String s = String.format(Locale.US, "%.1f", num);
        int infoIndexOfEnd = s.indexOf(".");
        SpannableString spannableString = new SpannableString(s);
        spannableString.setSpan(new AbsoluteSizeSpan(infoSizeOfEnd), infoIndexOfEnd, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * The string "null" is treated like an empty top text throughout, and a usable top text always
     * wins over a generated label.
     */
    @SuppressLint("SetTextI18n")
    public void setData(SellPackage sellPackage) {
        String unit = sellPackage.getUnit();                    //单位
        sellPackage.getOriginalCost();                          //原价
        String topText = sellPackage.getTopText();              //顶部字体
        sellPackage.getTheLowestText();                         //最低价字
        int GearVal = sellPackage.getMonthDuration();           //档位值

        // Set for every package, before any branching.
        bottomView.setIconText(R.mipmap.iv_comprehensive_points, sellPackage.getBottomText());
        if (!TextUtils.isEmpty(sellPackage.getProductId())) {//连续包月包月处理
            if (TextUtils.isEmpty(topText) || topText.equals("null")) {
                // A duration divisible by 12, including 0, is labelled as yearly renewal, anything
                // else as monthly; this branch sets no price.
                if (GearVal % 12 == 0) {
                    topView.setIconText(R.mipmap.iv_comprehensive_vip, "连续包年");
                } else {
                    topView.setIconText(R.mipmap.iv_comprehensive_vip, "连续包月");
                }
            } else {
                topView.setIconText(R.mipmap.iv_comprehensive_vip, topText);
            }
        }else {
            // Whole amounts drop the decimal: 30.0 shows "30", while 19.9 shows "19.9".
            if(sellPackage.getPayAmount() - (int)sellPackage.getPayAmount() == 0){
                centerText.setText("" + (int)sellPackage.getPayAmount());//档位收费金额  整数
            }else{
                centerText.setText("" + sellPackage.getPayAmount());//档位收费金额
            }
            if (sellPackage.getTrailDays() != 0){//有试用
                if(TextUtils.isEmpty(topText)||topText.equals("null")){
                    topView.setIconText(R.mipmap.iv_comprehensive_vip, sellPackage.getTrailDays()+"天");
                }else{
                    topView.setIconText(R.mipmap.iv_comprehensive_vip, topText);
                }
            }else{//没试用
                if(TextUtils.isEmpty(topText)||topText.equals("null")){
                    // Switching on a null unit throws; a unit other than the three cases leaves
                    // the label with its previous text.
                    switch (unit) {
                        case "MONTH":   //包月
                            topView.setIconText(R.mipmap.iv_comprehensive_vip,  GearVal + "个月");
                            break;
                        case "YEAR":    //包年
                            // In the YEAR case the label shows the month duration value followed
                            // by 年, and 100 or more shows the permanent label.
                            if(sellPackage.getMonthDuration()>=100){
                                topView.setIconText(R.mipmap.iv_comprehensive_vip, "永久会员");
                            }else{
                                topView.setIconText(R.mipmap.iv_comprehensive_vip, GearVal + "年");
                            }
                            break;
                        case "DAY":     //按天
                            topView.setIconText(R.mipmap.iv_comprehensive_vip, GearVal + "天");
                            break;
                    }
                }else{
                    topView.setIconText(R.mipmap.iv_comprehensive_vip, topText);
                }
            }
        }


        //试用情况下条件
        if (sellPackage.getTrailDays() > 0) {
            // Runs after the branches above and replaces what they set: a positive trial turns the
            // "N天" label into "N天试用", also for renewal products, while a negative trial keeps it.
            // A fractional trial price gets its fraction at 50 pixels.
            if (sellPackage.getTrialAmount() - (int)sellPackage.getTrialAmount() == 0) {
                centerText.setText("" + (int)sellPackage.getTrialAmount());//试用收费金额
            }else{
                setPriceText(centerText,sellPackage.getTrialAmount(),50);
            }
            if(TextUtils.isEmpty(topText)||topText.equals("null")){
                topView.setIconText(R.mipmap.iv_comprehensive_vip, sellPackage.getTrailDays()+"天试用");
            }else{
                topView.setIconText(R.mipmap.iv_comprehensive_vip, topText);
            }
        }else{
            // Overwrites the price set above; whole amounts drop their decimals, others keep them:
            // 19.9 shows as "19.9".
            if(sellPackage.getPayAmount() - (int)sellPackage.getPayAmount() == 0){
                centerText.setText("" + (int)sellPackage.getPayAmount());//档位收费金额  整数
            }else{
                centerText.setText("" + sellPackage.getPayAmount());//档位收费金额
            }
        }
    }

}
