/*
 * Callback for a MineScrollView scroll change, receiving the new and old x and y positions.
 */
package com.obvetro.meitubao.view.ui;

import com.obvetro.meitubao.view.ui.view.MineScrollView;

public interface ScrollChangeListener {
    void onScrollChanged(MineScrollView scrollView, int x, int y, int oldx, int oldy);
}
