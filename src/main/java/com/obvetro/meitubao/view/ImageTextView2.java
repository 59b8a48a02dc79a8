/*
 * Adds setIconText to ImageTextView, setting the inherited iconView from a drawable resource and
 * numberText from a string in one call.
 */
package com.obvetro.meitubao.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.obvetro.meitubao.view.ui.ImageTextView;

/**
 * ImageTextView showing a given icon and text.
 */
public class ImageTextView2 extends ImageTextView {

    public ImageTextView2(Context context) {
        super(context);
    }

    public ImageTextView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconText(int iconRes, String text) {
        iconView.setImageResource(iconRes);
        numberText.setText(text);
    }
}
