/*
 * A vertical, centred tab that inflates view_history_tab into itself and finds its title and
 * indicator views. setTabSelected marks the tab selected and switches the title colour and scale
 * and the indicator's visibility together, and setText sets the title.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;

/**
 * 历史记录的tab
 */
public class HistoryTab extends LinearLayout {

    public TextView titleView;
    public View indicatorView;
    public View rootView;

    public HistoryTab(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // Inflating with this layout as root attaches the inflated children and returns the root
        // itself, so rootView is this tab.
        rootView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_history_tab, this);
        titleView = rootView.findViewById(R.id.tv);
        indicatorView = rootView.findViewById(R.id.indicator);


    }

    public void setTabSelected(int id,boolean selected) {
        // Only the selected state of the tab itself is changed here; the title and indicator are
        // styled by hand below.
        super.setSelected(selected);
        if (selected) {
            titleView.setTextColor(getResources().getColor(R.color.tv_color));
            // A scale of 1.1 enlarges the selected title by a tenth; the unselected branch puts it
            // back to 1.
            titleView.setScaleX(1.1F);
            titleView.setScaleY(1.1F);
            indicatorView.setVisibility(VISIBLE);
        } else {
            titleView.setScaleX(1F);
            titleView.setScaleY(1F);
            titleView.setTextColor(getResources().getColor(R.color.tv_color2));
            // GONE rather than INVISIBLE, so an unselected tab gives no space to its indicator.
            indicatorView.setVisibility(GONE);
        }
    }

    public void setText(String text) {
        titleView.setText(text);
    }
}
