/*
 * Builds a picker popup from public style fields and chained setters. refresh() inflates the
 * layout and copies every setting into a SelectorView, a title and a dismiss button, so settings
 * changed afterwards take effect only at the next refresh(). While the popup is open, the
 * selector's move callback keeps selectedIndex and selectedItem current. The button resets the
 * activity window's alpha to 1 before dismissing. Colors, the button background and the button's
 * 40 dp height are read from resources in the constructor.
 */
package com.obvetro.meitubao.view.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;

import java.util.ArrayList;

public class SelectorPopup extends PopupWindow {
    public Window window;

    public View contentView;
    public Activity activity;
    public ArrayList<String> items;
    /**
     * This value is applied as the popup height in initView and defaults to wrap content.
     */
    public int popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    public String selectedItem;

    /**
     * The offset is passed to the selector, and it also seeds the starting value of selectedIndex.
     */
    public int offset = 1;                        //偏移量

    public int initialIndex = 0;
    public int textSize = 14;

    public int textColorSelected;
    public int gradualColor = 0xffeaeaea;
    public boolean finingEnabled = true;
    public int textColorUnchecked;

    /**
     * This flag controls both focusability and outside-touch dismissal in initView.
     */
    public boolean focusable = true;
    public String title = "请选择";
    public int titleSize = 18;//单位sp
    public int titleColor;

    public String buttonText = "取消";
    public int buttonTextSize = 16;//单位sp
    public int buttonTextColor;
    public int buttonHeight;
    public Drawable buttonBackground;
    public int buttonWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Fields initialize in declaration order, so offset is already 1 here and selectedIndex starts
     * at 1 until initView overwrites it.
     */
    public int selectedIndex = offset;


    public SelectorPopup(Activity activity, ArrayList<String> items) {
        this.activity = activity;
        this.items = items;
        titleColor = activity.getResources().getColor(R.color.black);
        buttonTextColor = activity.getResources().getColor(R.color.white);
        buttonBackground = activity.getResources().getDrawable(R.mipmap.iv_make_bg);
        textColorSelected = activity.getResources().getColor(R.color.black);
        textColorUnchecked = activity.getResources().getColor(R.color.white2);
        // The 40 dp height is converted here with the display density, for example 120 px at 480
        // dpi.
        buttonHeight = dpToPx(40);
    }


    /**
     * refresh() must run before the first show, because contentView and window are only assigned
     * in initView. Each call inflates fresh views and attaches new listeners.
     */
    public void refresh() {
        initView();
    }

    public final int dpToPx(int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer math truncates the result: 40 dp at 480 dpi gives 40*480/160 = 120 px.
        return dp * displayMetrics.densityDpi / 160;
    }


    public final void initView() {

        LayoutInflater inflater = LayoutInflater.from(activity);
        // The activity's window is kept so restoreWindowAndDismiss can reset its alpha later.
        window = activity.getWindow();

        contentView = inflater.inflate(R.layout.sb_popupp, null);
        setContentView(contentView);
        setHeight(popupHeight);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(focusable);
        // Outside touches dismiss the popup only when focusable is true.
        setOutsideTouchable(focusable);
        setAnimationStyle(R.style.popup_style);


        // items.get throws IndexOutOfBoundsException when the list is empty or initialIndex is out
        // of range.
        selectedItem = items.get(initialIndex);
        // selectedIndex becomes initialIndex + 1, so 0 gives 1. It keeps that value until the
        // first move callback replaces it with the index the selector reports.
        selectedIndex = initialIndex + 1;

        SelectorView selector = contentView.findViewById(R.id.selectorView);
        selector.setOffset(offset);
        selector.setSeletion(initialIndex);


        selector.setTextSize(textSize);
        selector.setTextcolor_selection(textColorSelected);
        selector.setTextcolor_unchecked(textColorUnchecked);
        selector.setGradual_color(gradualColor);
        selector.setFining(finingEnabled);
        // The items are handed over after offset, selection and all styling have been set.
        selector.setItems(items);
        selector.setOnMoveViewListener(new SelectorView.OnMoveViewListener() {
            @Override
            public void onMoveView(int index, String str) {
                // Each move stores the latest index and text, so reading them after dismissal
                // gives the last position.
                selectedIndex = index;
                selectedItem = str;
            }
        });
        selector.setOnClickViewListener(new SelectorView.OnClickViewListener() {
            @Override
            public void onClickView(int index, String str) {
            }
        });

        TextView titleTextView = contentView.findViewById(R.id.textview);
        titleTextView.setText(title);
        // setTextSize(int) treats the value as sp.
        titleTextView.setTextSize(titleSize);
        titleTextView.setTextColor(titleColor);

        Button button = contentView.findViewById(R.id.selectorButton);
        button.setText(buttonText);
        button.setTextSize(buttonTextSize);
        button.setTextColor(buttonTextColor);
        button.setBackground(buttonBackground);
        // The button's existing layout params are reused, which keeps the type its parent layout
        // expects; only width and height change.
        ViewGroup.LayoutParams lp = button.getLayoutParams();
        lp.width = buttonWidth;
        lp.height = buttonHeight;
        button.setLayoutParams(lp);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               SelectorPopup.this.restoreWindowAndDismiss();
            }
        });


    }

    public SelectorPopup restoreWindowAndDismiss() {
        // window is null until initView runs, so this method requires an earlier refresh(). It
        // returns this for chaining.
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 1f;
        window.setAttributes(params);
        dismiss();
        return this;
    }


    public interface OnSelectorMoveListener {
    }

    public interface OnSelectorClickListener {
    }

    /**
     * The new color is used only at the next refresh().
     */
    public SelectorPopup setGradualColor(int color) {
        this.gradualColor = color;
        return this;
    }

    /**
     * The index takes effect at the next refresh() and must then be valid for items.
     */
    public SelectorPopup setInitialIndex(int index) {
        this.initialIndex = index;
        return this;
    }

}
