/*
 * Clickable span for one tag inside an ExpandableTextView. A click hands the SpanInfo tags to the
 * view's callback when it is a TagClickCallback. Drawing sets the view's regular color and bold
 * flag, then passes the paint and tags to a TagStyleCallback.
 */
package com.obvetro.meitubao.view.ui.expandable;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 用于标记标签的span
 */
public class TagSpan extends ClickableSpan {

    public ExpandableTextView textView;
    /**
     * Source of the tag array given to callbacks; when null, callbacks receive null instead of
     * tags.
     */
    public SpanInfo spanInfo;

    public TagSpan(ExpandableTextView textView, SpanInfo spanInfo) {
        this.textView = textView;
        this.spanInfo = spanInfo;
    }

    @Override
    public void onClick(View widget) {
        if (textView != null) {
            ExpandableCallback cb = this.textView.getExpandableCallback();
            // Callbacks that are not TagClickCallback ignore tag clicks entirely.
            if (cb != null && cb instanceof TagClickCallback) {
                ((TagClickCallback) cb).onTagClick(spanInfo != null ? spanInfo.tags : null);
            }
        }
    }


    /**
     * Color and bold are set before the callback runs, so a TagStyleCallback can override them for
     * each tag. The regular color applies only when its value is non-zero.
     */
    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        if (textView != null && textView.getRegularTextColor() != 0) {
            // The value goes straight to setColor as a color int rather than being resolved as a
            // resource id.
            paint.setColor(textView.getRegularTextColor());
        }
        paint.setUnderlineText(false);
        paint.setFakeBoldText(textView.isTagBold());
        if (textView != null) {
            ExpandableCallback cb = this.textView.getExpandableCallback();
            if (cb != null && cb instanceof TagStyleCallback) {
                ((TagStyleCallback) cb).onDrawTag(paint, spanInfo != null ? spanInfo.tags : null);
            }
        }
    }
}
