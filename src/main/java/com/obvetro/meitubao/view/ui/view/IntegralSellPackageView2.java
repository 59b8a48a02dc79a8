/*
 * Shows a package card from view_integral_sell_package2, where setData copies three of the
 * package's texts into its views. The mapping crosses names: the top text goes to the center view,
 * the center text goes to the top view, and the bottom text goes to the view with id
 * tv_lowestText.
 */
package com.obvetro.meitubao.view.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvetro.meitubao.Infos.SellPackage;
import com.obvetro.meitubao.R;

public class IntegralSellPackageView2 extends FrameLayout {

    public TextView centerView;        // 中间
    public TextView topView;        // 上部价格
    public TextView bottomView;     // 下部描述

    public IntegralSellPackageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        final View view = LayoutInflater.from(context).inflate(R.layout.view_integral_sell_package2, this);
        centerView = (TextView) view.findViewById(R.id.tv_center);
        topView = (TextView) view.findViewById(R.id.tv_top);
        bottomView = (TextView) view.findViewById(R.id.tv_lowestText);
    }

    @SuppressLint("SetTextI18n")
    public void setData(SellPackage sellPackage) {
        sellPackage.getUnit();
        sellPackage.getOriginalCost();
        final String topText = sellPackage.getTopText();
        final String bottomText = sellPackage.getBottomText();
        final String centerText = sellPackage.getCenterText();
        sellPackage.getMonthDuration().intValue();
        if (!TextUtils.isEmpty(topText)) {
            centerView.setText(topText);
        }
        if (!TextUtils.isEmpty(centerText)) {

            topView.setText(centerText);
        }
        if (!TextUtils.isEmpty(bottomText)) {


            bottomView.setText(bottomText);
        }

    }

}
