/*
 * Supplies the Share span classes for a description on a share poster, and setExpandableText
 * passes the text, blur flag and style infos straight to setContent. Unlike the home variant, it
 * takes no listener and overrides no tap handling.
 */
package com.obvetro.meitubao.view.ui.expandable;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;

import com.obvetro.meitubao.Infos.LoraStyleInfo;

import java.util.List;

/**
 * The description on a share poster: an ExpandableTextView with the Share spans.
 */
public class ShareExpandableTextView extends ExpandableTextView {

    public ShareExpandableTextView(Context context) {
        super(context);
    }

    public ShareExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpandableText(String text, boolean blurMask, List<LoraStyleInfo> infos) {
        setContent(text, blurMask, infos);
    }

    @Override
    protected ClickableSpan newTagSpan(SpanInfo info) {
        return new ShareTagSpan(this, info);
    }

    @Override
    protected ClickableSpan newToggleSpan() {
        return new ShareToggleSpan(this);
    }
}
