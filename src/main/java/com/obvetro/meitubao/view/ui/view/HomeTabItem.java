/*
 * A home-screen tab that inflates view_home_tab_item and shows an icon and a title. It also
 * carries a BaseFragment and an int page type, set and read through plain accessors by whatever
 * code builds the tabs. setSelect records the choice, passes it to the icon's selected state and
 * switches the title between a bold coloured style and a normal one.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.view.fragment.BaseFragment;

/**
 * 首页tab
 */
public class HomeTabItem extends FrameLayout {

    public final ImageView iconView;
    public TextView titleView;
    public BaseFragment fragment;
    public int pageType;
    /**
     * Written only by setSelect; it is separate from the View's own selected state, which this
     * class leaves untouched.
     */
    public boolean selected = false;

    public HomeTabItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_home_tab_item, this);

        iconView = findViewById(R.id.iv);
        titleView = findViewById(R.id.tv);
    }


    /**
     * icon must be a drawable resource id; the title is set as given.
     */
    public void setContent(@DrawableRes int icon, String title) {
        iconView.setImageResource(icon);
        titleView.setText(title);
    }

    public void setSelect(boolean select) {
        selected = select;
        // Only the icon receives the View selected state, so a state-list drawable on it can show
        // its selected image.
        iconView.setSelected(select);
        if (select) {
            // Selected titles use the bold default typeface and home_tv_color, while unselected
            // ones go back to the normal typeface and tv_color3.
            Typeface defaultFromStyle = Typeface.DEFAULT_BOLD;
            titleView.setTypeface(defaultFromStyle);
            titleView.setTextColor(getContext().getResources().getColor(R.color.home_tv_color));
        } else {
            Typeface defaultFromStyle = Typeface.DEFAULT;
            titleView.setTypeface(defaultFromStyle);
            titleView.setTextColor(getContext().getResources().getColor(R.color.tv_color3));
        }

    }


    /**
     * Returns whatever setFragment last stored, or null if it has never been called.
     */
    public BaseFragment getFragment() {
        return fragment;
    }

    public int getPageType() {
        return pageType;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }
}
