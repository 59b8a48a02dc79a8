package com.obvetro.meitubao.view.ui;

import android.view.View;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

/**
 * Toggles a painting's collect state optimistically and syncs it with the server off the UI
 * thread.
 */
class CollectClickListener implements View.OnClickListener {

    final HomePaintingsAdapter adapter;
    final HomePaintingsAdapter.UnlockPaintingsHolder holder;
    final RepairedPIC pic;

    CollectClickListener(HomePaintingsAdapter adapter, HomePaintingsAdapter.UnlockPaintingsHolder holder, RepairedPIC pic) {
        this.adapter = adapter;
        this.holder = holder;
        this.pic = pic;
    }

    @Override
    public void onClick(View view) {
        // For example, an unselected icon with count 3 becomes selected, collect is set true and
        // the count becomes 4. The 3 is kept for rollback.
        int update = !(HomePaintingsAdapter.UnlockPaintingsHolder.getCollectedIcon(holder)).isSelected() ? 1 : -1;
        (HomePaintingsAdapter.UnlockPaintingsHolder.getCollectedIcon(holder)).setSelected(!(HomePaintingsAdapter.UnlockPaintingsHolder.getCollectedIcon(holder)).isSelected());
        pic.setCollect(HomePaintingsAdapter.UnlockPaintingsHolder.getCollectedIcon(holder).isSelected());
        // getCollectCount() must be a decimal string, or Integer.valueOf throws.
        int oldCount = Integer.valueOf(pic.getCollectCount());
        pic.setCollectCount(String.valueOf(oldCount + update));
        holder.collectedText.post(new CollectCountUpdater(this));
        ThreadPoolOperator.getInstance().execute(new CollectRequestTask(this, update, oldCount));
    }
}
