// Stand-in for TextBannerView (com.superluo.textbannerlibrary), which no registry serves: one line
// of text at a time, moving on to the next every three seconds while started, and telling the
// item click listener which text was tapped.
package com.superluo.textbannerlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * Each text becomes its own single-line TextView child and ViewFlipper's flipping, with a fade in
 * and out, steps through them; a single text never flips, since both setDatas and
 * startViewAnimator need more than one.
 */
public class TextBannerView extends ViewFlipper {
    private static final int INTERVAL_MS = 3000;

    private final List<String> datas = new ArrayList<>();
    private ITextBannerItemClickListener listener;

    public TextBannerView(Context context) {
        this(context, null);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL_MS);
        setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
    }

    public void setDatas(List<String> newDatas) {
        datas.clear();
        datas.addAll(newDatas);
        removeAllViews();
        for (int i = 0; i < datas.size(); i++) {
            final int position = i;
            TextView text = new TextView(getContext());
            text.setText(datas.get(i));
            text.setSingleLine(true);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(datas.get(position), position);
                    }
                }
            });
            addView(text);
        }
        if (datas.size() > 1) {
            startViewAnimator();
        }
    }

    public void setItemOnClickListener(ITextBannerItemClickListener listener) {
        this.listener = listener;
    }

    public void startViewAnimator() {
        if (datas.size() > 1) {
            startFlipping();
        }
    }

    public void stopViewAnimator() {
        stopFlipping();
    }
}
