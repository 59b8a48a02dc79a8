/*
 * Shows a package's price per period with the amount enlarged, and below it a struck-through
 * original price derived from discount factors. setPriceInfo rounds the price to cents, picks one
 * of four string templates for one year, several years, one month or several months, and fills
 * both text views. The discount fields are public, so callers may change them before calling
 * setPriceInfo.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.TextUtil;

public class PaySellPackageView extends FrameLayout {
    public TextView priceText;
    public TextView originText;

    /**
     * Divisor for periods under 12 months: the original is round(price / 0.8), so 16 becomes 20.
     */
    public float monthDiscount = 0.8f;//包月售价开销
    /**
     * Divisor for periods of 12 months or more: 48 / 0.6 gives an original of 80.
     */
    public float yearDiscount = 0.6f;//包年售价开销

    public PaySellPackageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.view_pay_sell_package, this);
        priceText = view.findViewById(R.id.tv_price);
        originText = view.findViewById(R.id.tv_bottom);
    }




    public void setPriceInfo(int month, String unit, double price) {

        // Twelve months or more counts as yearly; anything below, including 0 or negatives, goes
        // to the monthly templates.
        boolean isYear = month >= 12;

        // Rounds to cents first: 19.999 becomes 20.0 before TextUtil.trimTrailingZeros turns it
        // into text, and the original price below is derived from this rounded value.
        price = Math.round(price * 100)/100d;
        String priceStr = TextUtil.trimTrailingZeros(String.valueOf(price));
        if (isYear) {

            // Rounds to whole years: 18 months gives 1.5 and so 2, while 17 months gives 1 and
            // uses the one-year template.
            int year = Math.round(month / 12f);
            if (year - 1 == 0) {
                String prompt = getContext().getString(R.string.member_payamount_per_year, unit, priceStr);
                SpannableStringBuilder sp = new SpannableStringBuilder(prompt);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.6f);
                // The span covers the first place the price text appears in the filled template,
                // so the template has to contain it; if missing, indexOf yields -1 and setSpan
                // throws.
                sp.setSpan(sizeSpan, prompt.indexOf(priceStr), prompt.indexOf(priceStr) + priceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                priceText.setText(sp);

                // The original price is rounded to a whole number: 29.9 / 0.6 = 49.83 shows as 50.
                priceStr = getContext().getString(R.string.pay_origin, unit
                                + " " + Math.round(price / yearDiscount)
                        + "/" + getContext().getString(R.string.pay_one_year));
                originText.setText(priceStr);
            } else {
                String prompt = getContext().getString(R.string.member_payamount_per_years, unit, priceStr, String.valueOf(year));
                SpannableStringBuilder sp = new SpannableStringBuilder(prompt);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.6f);
                sp.setSpan(sizeSpan, prompt.indexOf(priceStr), prompt.indexOf(priceStr) + priceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                priceText.setText(sp);
                priceStr = getContext().getString(R.string.pay_origin, unit
                         + " " + Math.round(price / yearDiscount)
                        + "/" + getContext().getString(R.string.pay_years, String.valueOf(year)));
                originText.setText(priceStr);
            }
        } else {
            // Exactly one month uses the per-month template; every other count below 12 uses the
            // plural template with that count.
            if (month - 1 == 0) {
                String prompt = getContext().getString(R.string.member_payamount_per_month, unit, priceStr);
                SpannableStringBuilder sp = new SpannableStringBuilder(prompt);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.6f);
                sp.setSpan(sizeSpan, prompt.indexOf(priceStr), prompt.indexOf(priceStr) + priceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                priceText.setText(sp);

                priceStr = getContext().getString(R.string.pay_origin, unit
                                + " " + Math.round(price / monthDiscount)
                        + "/" + getContext().getString(R.string.pay_one_month));
                originText.setText(priceStr);
            } else {
                String prompt = getContext().getString(R.string.member_payamount_per_months, unit, priceStr, String.valueOf(month));
                SpannableStringBuilder sp = new SpannableStringBuilder(prompt);
                RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.6f);
                sp.setSpan(sizeSpan, prompt.indexOf(priceStr), prompt.indexOf(priceStr) + priceStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                priceText.setText(sp);

                priceStr = getContext().getString(R.string.pay_origin, unit
                                + " " + Math.round(price / monthDiscount)
                        + "/" + getContext().getString(R.string.pay_months, String.valueOf(month)));
                originText.setText(priceStr);
            }
        }

        // The flag is only ever added here, so the original-price line stays struck through for
        // the view's lifetime.
        originText.setPaintFlags(originText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
