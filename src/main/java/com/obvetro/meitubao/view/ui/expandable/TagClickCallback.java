/*
 * Tag-click listener; extending CollapseCallback means it must also handle expanding and
 * collapsing.
 */
package com.obvetro.meitubao.view.ui.expandable;

public interface TagClickCallback extends CollapseCallback {
    public void onTagClick(String[] tags);
}
