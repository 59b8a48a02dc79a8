package com.obvetro.meitubao.view.ui;

import android.view.View;

/**
 * Toggles a community row's info panel on the UI thread, for a PaintingClickListener built with
 * the community constructor. It needs that listener's holder, which stays null in unlock mode.
 */
public class ToggleVisibilityRunnable implements Runnable {
    private final PaintingClickListener paintingClick;

    public ToggleVisibilityRunnable(PaintingClickListener paintingClick) {
        this.paintingClick = paintingClick;
    }

    @Override
    public void run() {
        if (paintingClick.holder.infoLayout.getVisibility() == View.VISIBLE) {
            paintingClick.holder.infoLayout.setVisibility(View.GONE);
        } else {
            paintingClick.holder.infoLayout.setVisibility(View.VISIBLE);
            // A layout pass is requested only when the panel is shown, so the list re-measures the
            // row with the panel included.
            paintingClick.holder.infoLayout.requestLayout();
        }
    }
}
