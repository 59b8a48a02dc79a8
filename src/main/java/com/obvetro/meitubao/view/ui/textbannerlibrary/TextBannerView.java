/*
 * Builds one single-line TextView per string inside a ViewFlipper and lets the flipper show them
 * in turn every 3 seconds. Each new line slides in from below while the old one leaves upward over
 * half a second. setDatas rebuilds the lines and stops the turning, so startViewAnimator must be
 * called again after it.
 */
package com.obvetro.meitubao.view.ui.textbannerlibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * One line of text at a time from a list; once started, every few seconds the next line slides up
 * into place. A single line is shown without turning.
 */
public class TextBannerView extends FrameLayout {

    private static final int INTERVAL_MS = 3000;
    private static final int ANIM_MS = 500;

    public final ViewFlipper flipper;
    public List<String> datas;

    public TextBannerView(Context context) {
        this(context, null);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        flipper = new ViewFlipper(context);
        flipper.setFlipInterval(INTERVAL_MS);
        // Translations are fractions of the child's own height: in from one height below to 0, and
        // out from 0 to one height above.
        flipper.setInAnimation(slide(1f, 0f));
        flipper.setOutAnimation(slide(0f, -1f));
        addView(flipper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static Animation slide(float fromY, float toY) {
        Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        a.setDuration(ANIM_MS);
        return a;
    }

    public void setDatas(List<String> datas) {
        this.datas = datas;
        flipper.stopFlipping();
        flipper.removeAllViews();
        // A null list leaves the flipper empty and stopped.
        if (datas == null) {
            return;
        }
        for (String text : datas) {
            TextView tv = new TextView(getContext());
            tv.setText(text);
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setTextColor(0xFF666666);
            flipper.addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void startViewAnimator() {
        // With zero or one line there is nothing to turn to, so the flipper is not started.
        if (flipper.getChildCount() > 1) {
            flipper.startFlipping();
        }
    }

    public void stopViewAnimator() {
        flipper.stopFlipping();
    }
}
