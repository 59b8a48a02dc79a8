/*
 * Base listener held by the text views; toggle spans call onExpand when the view is collapsed.
 */
package com.obvetro.meitubao.view.ui.expandable;

/**
 * 展开
 */
public interface ExpandableCallback {
    public void onExpand();
}
