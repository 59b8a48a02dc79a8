/*
 * Inflates a package card layout and exposes its center, top, bottom and lowestText text views as
 * public fields for callers to fill; nothing in this class sets their text.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvetro.meitubao.R;

public class PaySellPackageView4 extends FrameLayout {
    public TextView centerText;
    public TextView topText;
    public TextView bottomText;
    public TextView lowestText;

    public PaySellPackageView4(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as root attaches the layout as this frame's children; a field stays
        // null if its id is absent from the layout.
        View view = LayoutInflater.from(context).inflate(R.layout.view_pay_sell_package4, this);
        centerText = view.findViewById(R.id.tv_center);
        topText = view.findViewById(R.id.tv_top);
        bottomText = view.findViewById(R.id.tv_bottom);
        lowestText = view.findViewById(R.id.tv_lowestText);
    }
}
