/*
 * Turns a TagAdapter into children of this flow layout. setAdapter hooks the adapter's change
 * callback to fillTags, so each data change drops every child and asks the adapter for fresh
 * views. Each tag view reports its clicks, with its index, to the click listener.
 */
package com.obvetro.meitubao.view.ui.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * FlowLayout filled from a TagAdapter; a tap on a tag goes to the OnTagClickListener with the
 * tag's position.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagAdapter tagAdapter;
    public OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagAdapter adapter) {
        tagAdapter = adapter;
        // The callback is replaced, so an adapter refills only the last layout it was given to.
        adapter.onDataChanged = new Runnable() {
            @Override
            public void run() {
                fillTags();
            }
        };
        fillTags();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    private void fillTags() {
        removeAllViews();
        for (int i = 0; i < tagAdapter.getCount(); i++) {
            // Copied into a final local so that each click handler keeps its own index, not the
            // loop's last value.
            final int position = i;
            final View tag = tagAdapter.getView(this, i, tagAdapter.getItem(i));
            addView(tag);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        // The listener's boolean result is ignored.
                        onTagClickListener.onTagClick(tag, position, TagFlowLayout.this);
                    }
                }
            });
        }
    }
}
