package com.obvetro.meitubao.view.ui.view;

import com.obvetro.meitubao.view.ui.ScrollChangeListener;

/**
 * Scroll position callback of a scroll view, as ScrollChangeListener.
 */
public interface ScrollListener extends ScrollChangeListener {
}
