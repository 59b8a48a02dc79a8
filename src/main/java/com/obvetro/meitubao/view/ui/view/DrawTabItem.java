/*
 * A tab button that inflates view_home_tab_item2 and shows one icon. It also stores a fragment and
 * a page type that callers attach to it. Selecting the tab sets the icon's selected state, so a
 * selector drawable on the icon can change its look.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.view.fragment.BaseFragment;

public class DrawTabItem extends FrameLayout {
    /**
     * Set only by setSelect. It is separate from the View's own selected state, which setSelect
     * does not change.
     */
    public boolean selected = false;
    public int pageType;
    /**
     * Null until setFragment is called. getFragment returns whatever was last stored.
     */
    public BaseFragment fragment;
    public final ImageView icon;

    public DrawTabItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_home_tab_item2, this);
        icon = findViewById(R.id.iv);
    }

    public void setSelect(boolean select) {
        selected = select;
        icon.setSelected(select);
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public int getPageType() {
        return pageType;
    }

    public void setData(int iconId) {
        icon.setImageResource(iconId);
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }
}
