/*
 * Clickable span for the expand or collapse link of an ExpandableTextView. A click reads the
 * view's state and forwards to the callback the view holds, and drawing takes the view's toggle
 * color.
 */
package com.obvetro.meitubao.view.ui.expandable;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 用于标记可折叠的span
 */
public class ExpandableToggleSpan extends ClickableSpan {

    /**
     * May be null; then clicks do nothing and the paint keeps the link color super set.
     */
    public ExpandableTextView textView;

    public ExpandableToggleSpan(ExpandableTextView textView) {
        this.textView = textView;
    }

    @Override
    public void onClick(View widget) {
        if (textView != null) {
            // state 1: collapsed
            if (textView.getState() == 1) {
                // While expandDisabled is set, a click on a collapsed view does nothing.
                if (!textView.expandDisabled) {
                    ExpandableCallback cb = textView.getExpandableCallback();
                    if (cb != null) {
                        cb.onExpand();
                    }
                }
            } else {
                ExpandableCallback cb = textView.getExpandableCallback();
                // Collapsing is optional: a callback that implements only ExpandableCallback gets
                // no call here.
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
        // Clears the underline super turned on, so the link draws as plain colored text.
        paint.setUnderlineText(false);
    }
}
