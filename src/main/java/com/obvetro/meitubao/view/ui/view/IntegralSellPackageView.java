/*
 * Shows one purchasable package as a card inflated from view_integral_sell_package, with three
 * text views filled by bindPackage and a bottom-text color set by setStatus. bindPackage reads the
 * package and an optional prize record, picks a price string, and turns strike-through on or off
 * for the bottom line. Views keep their old text when a source string is empty, so rebinding with
 * empty fields leaves earlier values in place.
 */
package com.obvetro.meitubao.view.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvetro.meitubao.Infos.PrizeRecordInfo;
import com.obvetro.meitubao.Infos.SellPackage;
import com.obvetro.meitubao.R;

public class IntegralSellPackageView extends FrameLayout {

    public TextView centerView;        // 中间
    public TextView topView;        // 上部价格
    public TextView bottomView;     // 下部描述

    public IntegralSellPackageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final View view = LayoutInflater.from(context).inflate(R.layout.view_integral_sell_package, this);
        centerView = (TextView) view.findViewById(R.id.tv_center);
        topView = (TextView) view.findViewById(R.id.tv_top);
        bottomView = (TextView) view.findViewById(R.id.tv_bottom);
    }

    @SuppressLint("SetTextI18n")
    public void bindPackage(SellPackage sellPackage, PrizeRecordInfo.ObjDTO objDTO) {
        sellPackage.getUnit();
        sellPackage.getOriginalCost();
        final String topText = sellPackage.getTopText();
        final String bottomText = sellPackage.getBottomText();
        sellPackage.getCenterText();
        sellPackage.getMonthDuration().intValue();
        // The package's top text is written into the center view, and only when it is non-empty.
        if (!TextUtils.isEmpty(topText)) {
            centerView.setText(topText);
        }
        // A prize discount applies only when a record is given and the pay amount exceeds its
        // target amount. The result is truncated to whole yuan: pay 99.9, target 50 and prize 10
        // give (int)89.9 and show ¥89.
        if (objDTO != null && sellPackage.getPayAmount() > objDTO.getTargetAmount().intValue()){
            topView.setText("¥" + (int)(sellPackage.getPayAmount()-objDTO.getPrizeValue().intValue()));
        }else {
            // Without a discount, v is the fractional part. 30.0 gives v = 0 and shows ¥30, while
            // 29.9 keeps its fraction and shows ¥29.9.
            double v = sellPackage.getPayAmount() - (int) sellPackage.getPayAmount();
            if (v == 0) {
                topView.setText("¥" + (int)sellPackage.getPayAmount());
            } else {
                topView.setText("¥" + sellPackage.getPayAmount());
            }
        }
        if (!TextUtils.isEmpty(bottomText)) {
            if (sellPackage.isBottomStrikeout()) {
                bottomView.setPaintFlags(bottomView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // Clears only the strike-through flag, which an earlier bind may have left.
                bottomView.setPaintFlags(bottomView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            bottomView.setText(bottomText);
        }
    }


    /**
     * Marks the card as chosen or not by switching only the bottom text between the pay_bottom2
     * and pay_bottom colors.
     */
    public void setStatus(boolean choosed) {
        if (choosed) {
            bottomView.setTextColor(getResources().getColor(R.color.pay_bottom2));
        } else {
            bottomView.setTextColor(getResources().getColor(R.color.pay_bottom));
        }
    }
}
