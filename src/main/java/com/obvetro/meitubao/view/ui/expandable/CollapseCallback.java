/*
 * Adds a collapse hook; toggle spans call it only on callbacks implementing this interface.
 */
package com.obvetro.meitubao.view.ui.expandable;

public interface CollapseCallback extends ExpandableCallback {
    public void onCollapse();
}
