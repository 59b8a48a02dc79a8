package com.obvetro.meitubao.view.ui.tiktokview.model;

/**
 * Entry of the follow/fans screen's video list; the screen keeps the list without reading entries.
 */
public class TiktokItem {
}
