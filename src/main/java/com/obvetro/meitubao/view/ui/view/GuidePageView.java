/*
 * Builds the whole page in code: a centre-cropped ImageView filling the frame, a rounded 200 x 48
 * dp button 64 dp above the bottom and, when asked, a row of 8 dp dots 32 dp above the bottom,
 * below the button. The listener is set on the button, so the caller decides what a press does.
 * The picture is loaded later through setBitmap, and release recycles it.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvetro.meitubao.R;

/**
 * One page of the first-run guide: a full-page picture and the next button (id bt_next) at the
 * bottom. The button says text when given, otherwise "下一步", or "立即体验" on the last of count
 * pages. With showIndicator, a row of dots under the button marks the page.
 */
public class GuidePageView extends FrameLayout {

    public final ImageView imageView;
    public final Button nextButton;
    public Bitmap bitmap;

    public GuidePageView(Context context, String text, OnClickListener listener, int index,
                         boolean showIndicator, int count) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        nextButton = new Button(context);
        nextButton.setId(R.id.bt_next);
        // Example: with count 3, index 2 and no text, the button shows "立即体验"; indexes 0 and 1
        // show "下一步".
        nextButton.setText(!TextUtils.isEmpty(text) ? text : index == count - 1 ? "立即体验" : "下一步");
        nextButton.setTextColor(Color.WHITE);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFF5A5F);
        bg.setCornerRadius(24 * density);
        nextButton.setBackground(bg);
        nextButton.setOnClickListener(listener);
        // Sizes are in dp, converted with the display density and truncated to whole pixels.
        LayoutParams lp = new LayoutParams((int) (200 * density), (int) (48 * density),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (64 * density);
        addView(nextButton, lp);

        if (showIndicator) {
            LinearLayout dots = new LinearLayout(context);
            for (int i = 0; i < count; i++) {
                View dot = new View(context);
                GradientDrawable d = new GradientDrawable();
                d.setShape(GradientDrawable.OVAL);
                // Only the dot whose number equals index is solid white; an index outside 0 to
                // count - 1 leaves every dot dim.
                d.setColor(i == index ? Color.WHITE : 0x66FFFFFF);
                dot.setBackground(d);
                LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(
                        (int) (8 * density), (int) (8 * density));
                dp.leftMargin = dp.rightMargin = (int) (4 * density);
                dots.addView(dot, dp);
            }
            LayoutParams dlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            dlp.bottomMargin = (int) (32 * density);
            addView(dots, dlp);
        }
    }

    public void setBitmap(int resId) {
        // The old picture is recycled before the new one is decoded, so at most one is held at a
        // time.
        release();
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Drops the picture and frees its memory.
     */
    public void release() {
        // The ImageView lets go of the bitmap before it is recycled, so it never draws a recycled
        // bitmap. Calling release twice is harmless, since bitmap is null after the first call.
        imageView.setImageDrawable(null);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
