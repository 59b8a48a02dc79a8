/*
 * Clickable span for the expand or collapse link of a ShareExpandableTextView. In state 1 it
 * forwards onExpand to any callback; in other states it forwards onCollapse only to a
 * CollapseCallback. Drawing takes the view's toggle color without underline.
 */
package com.obvetro.meitubao.view.ui.expandable;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 用于标记可折叠的span
 */
public class ShareToggleSpan extends ClickableSpan {

    public ShareExpandableTextView textView;

    public ShareToggleSpan(ShareExpandableTextView textView) {
        this.textView = textView;
    }

    @Override
    public void onClick(View widget) {
        if (textView != null) {
            // state 1: collapsed
            if (textView.getState() == 1) {
                // No expand-disabled check applies here: any non-null callback is told to expand.
                ExpandableCallback cb = textView.getExpandableCallback();
                if (cb != null) {
                    cb.onExpand();
                }
            } else {
                ExpandableCallback cb = textView.getExpandableCallback();
                if (cb != null && cb instanceof CollapseCallback) {
                    ((CollapseCallback) cb).onCollapse();
                }
            }
        }
    }


    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        if (textView != null) {
            paint.setColor(textView.getOpenAndCloseTextColor());
        }
        // Clears the underline super turned on.
        paint.setUnderlineText(false);
    }
}
