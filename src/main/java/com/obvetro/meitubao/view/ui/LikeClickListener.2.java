package com.obvetro.meitubao.view.ui;

import android.view.View;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

class LikeClickListener implements View.OnClickListener {

    final HomePaintingsAdapter adapter;
    final RepairedPIC pic;
    final HomePaintingsAdapter.UnlockPaintingsHolder holder;

    LikeClickListener(HomePaintingsAdapter adapter, RepairedPIC pic, HomePaintingsAdapter.UnlockPaintingsHolder holder) {
        this.adapter = adapter;
        this.pic = pic;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {

        // In match mode a vote cannot be withdrawn. A selected icon only shows a toast.
        if(pic.isMatch() && (HomePaintingsAdapter.UnlockPaintingsHolder.getLikeIcon(holder)).isSelected()){
            ToastUtils.showToastInApp("已投票");
            return;
        }

        // This is an optimistic update. For example, an unselected icon with count 5 becomes
        // selected with 6, and 5 is kept for rollback.
        int update = !(HomePaintingsAdapter.UnlockPaintingsHolder.getLikeIcon(holder)).isSelected() ? 1 : -1;
        pic.setLiked(!(HomePaintingsAdapter.UnlockPaintingsHolder.getLikeIcon(holder)).isSelected());
        (HomePaintingsAdapter.UnlockPaintingsHolder.getLikeIcon(holder)).setSelected(!(HomePaintingsAdapter.UnlockPaintingsHolder.getLikeIcon(holder)).isSelected());
        // getLikeCount() must be a decimal string, or Integer.valueOf throws.
        int oldCount = Integer.valueOf(pic.getLikeCount());
        pic.setLikeCount(String.valueOf(oldCount + update));
        holder.likeText.post(new LikeCountUpdater(this));
        ThreadPoolOperator.getInstance().execute(new LikeRequestTask(this, update, oldCount));
    }
}
