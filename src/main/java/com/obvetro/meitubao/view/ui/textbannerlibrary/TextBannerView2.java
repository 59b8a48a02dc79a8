package com.obvetro.meitubao.view.ui.textbannerlibrary;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The notice line of the painting screen: a TextBannerView driven by start and stop.
 */
public class TextBannerView2 extends TextBannerView {

    public TextBannerView2(Context context) {
        super(context);
    }

    public TextBannerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        startViewAnimator();
    }

    public void stop() {
        stopViewAnimator();
    }
}
