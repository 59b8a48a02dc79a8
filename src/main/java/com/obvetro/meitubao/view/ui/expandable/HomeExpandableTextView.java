/*
 * Supplies HomeTagSpan and HomeToggleSpan through the two span factory overrides, and sends taps
 * on the text to the listener's onLocked. showDescription and shrink forward unchanged to
 * setContent and collapse.
 */
package com.obvetro.meitubao.view.ui.expandable;

import android.content.Context;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;

import com.obvetro.meitubao.Infos.LoraStyleInfo;

import java.util.List;

/**
 * The description on a home feed card: an ExpandableTextView whose spans are the Home ones; a tap
 * on the text goes to onLocked of the DescriptionActionListener.
 */
public class HomeExpandableTextView extends ExpandableTextView {

    public interface DescriptionActionListener {
        void onLiked(String count, String isSelected, String paintingId);

        void onLocked();

        void onCollected(String s, String s1, String s2);
    }

    /**
     * Null until setonExpandableClickListener is called; this class calls only onLocked on it.
     */
    public DescriptionActionListener descriptionActionListener;

    public HomeExpandableTextView(Context context) {
        super(context);
    }

    public HomeExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setonExpandableClickListener(DescriptionActionListener listener) {
        descriptionActionListener = listener;
    }

    @Override
    protected void onTextClick() {
        // With no listener set, a text tap is ignored.
        if (descriptionActionListener != null) {
            descriptionActionListener.onLocked();
        }
    }

    public void showDescription(String text, boolean blurMask, List<LoraStyleInfo> infos) {
        setContent(text, blurMask, infos);
    }

    public void shrink() {
        collapse();
    }

    @Override
    protected ClickableSpan newTagSpan(SpanInfo info) {
        // Each tag span is given this view along with its SpanInfo.
        return new HomeTagSpan(this, info);
    }

    @Override
    protected ClickableSpan newToggleSpan() {
        return new HomeToggleSpan(this);
    }
}
