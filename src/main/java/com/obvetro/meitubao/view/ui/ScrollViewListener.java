package com.obvetro.meitubao.view.ui;

/**
 * Scroll position callback of a MineScrollView, as ScrollChangeListener.
 */
public interface ScrollViewListener extends ScrollChangeListener {
}
