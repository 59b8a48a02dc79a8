package com.obvetro.meitubao.view.ui;

import android.view.View;

import com.obvetro.meitubao.Infos.RepairedPIC;

/**
 * Click handler for one painting cell, bound to its adapter, holder, data and position.
 */
public class PaintingClickListener implements View.OnClickListener {
    private final int position;
    final CommunityPaintingsAdapter.UnlockPaintingsHolder holder;
    final CommunityPaintingsAdapter adapter;
    final RepairedPIC pic;

    public PaintingClickListener(CommunityPaintingsAdapter adapter, CommunityPaintingsAdapter.UnlockPaintingsHolder holder, RepairedPIC pic, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.pic = pic;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // With the more icon enabled, an open info layout is closed before the popup shows. The
        // popup gets a new action listener bound to this painting on every click.
        if (adapter.showMoreIcon) {
            if (CommunityPaintingsAdapter.UnlockPaintingsHolder.getInfoLayout(holder).getVisibility() == View.VISIBLE) {
                CommunityPaintingsAdapter.UnlockPaintingsHolder.getInfoLayout(holder).setVisibility(View.GONE);
            }
            adapter.sharePopup.show(v, pic.getUser_show_order());
            adapter.sharePopup.setOnActionClickListener(new MoreActionsClickListener(this));
        } else {
            // Otherwise the click only toggles the info layout.
            CommunityPaintingsAdapter.getActivity(adapter).runOnUiThread(new ToggleVisibilityRunnable(this));
        }
    }
}
