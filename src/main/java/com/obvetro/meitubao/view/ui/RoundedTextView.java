/*
 * A text view that centres its text and draws its own background: a rounded rectangle with a fill
 * colour and a border, taken from four custom XML attributes. The constructor centres the text,
 * reads the attributes into the public fields, then builds the drawable. Each setter changes one
 * field and rebuilds the whole background. A field assigned directly shows no change until
 * updateBackground runs.
 */
package com.obvetro.meitubao.view.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvetro.meitubao.R;

public class RoundedTextView extends AppCompatTextView {
    public Context context;
    //背景颜色
    public int backColor;
    //圆角半径
    public int radius;
    //边框宽度
    public int borderWidth;
    //边框颜色
    public int borderColor;

    /**
     * This is the only constructor, so the view is built from layout XML. updateBackground must
     * run after loadAttributes, because it reads the fields that loadAttributes fills.
     */
    public RoundedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        loadAttributes(attrs);
        updateBackground();
    }

    @SuppressLint("ResourceType")
    public final void loadAttributes(AttributeSet attrs) {
        // Unset colours fall back to transparent and unset sizes fall back to 0.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundTextView);
        backColor = typedArray.getColor(R.styleable.RoundTextView_rtvBackColor, Color.TRANSPARENT);
        // Dimensions come back in pixels and are truncated to int, so 4.5px becomes 4.
        radius = (int) typedArray.getDimension(R.styleable.RoundTextView_rtvRadius, 0);
        borderWidth = (int) typedArray.getDimension(R.styleable.RoundTextView_rtvBorderWidth, 0);
        borderColor = typedArray.getColor(R.styleable.RoundTextView_rtvBorderColor, Color.TRANSPARENT);
        typedArray.recycle();

        TypedArray typedArray2 = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_width, android.R.attr.layout_height});
        typedArray2.recycle();
    }

    /**
     * A fresh drawable is built on every call, so each setter replaces the background as a whole
     * rather than changing part of the old one.
     */
    public final void updateBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(borderWidth, borderColor);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setColor(backColor);
        setBackground(gradientDrawable);
    }

    public void setBackColor(int color) {
        backColor = color;
        updateBackground();

    }

    public void setBoderWidth(int width) {
        borderWidth = width;
        updateBackground();
    }
    public void setBorderColor(int color){
        borderColor = color;
        updateBackground();
    }
    public void setRadius(int rad){
        radius = rad;
        updateBackground();
    }

    public final void initView() {
        setGravity(Gravity.CENTER);
    }
}
