/*
 * A three-tab switcher in which each tab has a text label, an indicator view inflated from
 * view_mattingbg_tab, and a content panel supplied by the caller. Clicking a label, or calling
 * selectRecommend, runs selectTab. selectTab first resets whichever tab the selected fields
 * remember, then colours the chosen label and shows its indicator and panel. setPanels has to be
 * called before the first selection, because selectTab shows the chosen panel without a null
 * check.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;

/**
 * 抠图页面切换
 */
public class MattingBGTabView extends FrameLayout implements View.OnClickListener {

    public TextView selectedText;
    public View selectedView;
    public final TextView recommendText;
    public final View recommendView;
    public final TextView colorText;
    public final View colorView;
    public final TextView veinText;
    public final View veinView;

    public int selectedColor = 0xFF765453;
    /**
     * Field initializers run after super(context, attrs) returns, so getResources is already
     * usable here.
     */
    public int normalColor = getResources().getColor(R.color.tv_color);
    public View recommendPanel;
    public View colorPanel;
    public View veinPanel;
    public View selectedPanel;

    public MattingBGTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this layout, which lets the
        // findViewById calls below find them.
        inflater.inflate(R.layout.view_mattingbg_tab, this);
        recommendText = findViewById(R.id.tv_recommend);
        recommendView = findViewById(R.id.view_recommend);
        colorText = findViewById(R.id.tv_color);
        colorView = findViewById(R.id.view_color);
        veinText = findViewById(R.id.tv_vein);
        veinView = findViewById(R.id.view_vein);
        // Only the three labels are clickable, and onClick passes the clicked label straight to
        // selectTab.
        recommendText.setOnClickListener(this);
        colorText.setOnClickListener(this);
        veinText.setOnClickListener(this);
    }

    public void selectRecommend() {
        selectTab(recommendText);
    }

    public void setPanels(View recommendPanel, View colorPanel, View veinPanel) {
        this.recommendPanel = recommendPanel;
        this.colorPanel = colorPanel;
        this.veinPanel = veinPanel;
    }

    /**
     * Any view other than the three labels only clears the current selection. Re-selecting the
     * current tab hides and then re-shows the same views, so nothing changes in the end. Example:
     * with recommend selected, selectTab(colorText) gives the recommend label normalColor, hides
     * its indicator and panel, then colours colorText and shows the colour indicator and panel.
     */
    public final void selectTab(View v) {
        if (selectedText != null)
            selectedText.setTextColor(normalColor);
        if (selectedView != null)
            selectedView.setVisibility(View.GONE);
        if (selectedPanel != null)
            selectedPanel.setVisibility(View.GONE);
        if (v == recommendText) {
            recommendText.setTextColor(selectedColor);
            recommendView.setVisibility(View.VISIBLE);
            recommendPanel.setVisibility(View.VISIBLE);
            selectedText = recommendText;
            selectedView = recommendView;
            selectedPanel = recommendPanel;
        }
        if (v == colorText) {
            colorText.setTextColor(selectedColor);
            colorView.setVisibility(View.VISIBLE);
            colorPanel.setVisibility(View.VISIBLE);
            selectedText = colorText;
            selectedView = colorView;
            selectedPanel = colorPanel;
        }
        if (v == veinText) {
            veinText.setTextColor(selectedColor);
            veinView.setVisibility(View.VISIBLE);
            veinPanel.setVisibility(View.VISIBLE);
            selectedText = veinText;
            selectedView = veinView;
            selectedPanel = veinPanel;
        }
    }

    @Override
    public void onClick(View v) {
        selectTab(v);
    }
}
