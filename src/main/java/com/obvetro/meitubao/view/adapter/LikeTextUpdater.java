/*
 * Refreshes the like count text after an optimistic toggle; it is posted to the count view so it
 * runs on the UI thread.
 */
package com.obvetro.meitubao.view.adapter;

import android.text.TextUtils;

import com.obvetro.meitubao.R;

class LikeTextUpdater implements Runnable {
    private final LikeClickListener likeClickListener;

    public LikeTextUpdater(LikeClickListener likeClickListener) {
        this.likeClickListener = likeClickListener;
    }

    @Override
    public void run() {
        // An empty, zero or negative count shows a label instead: the fixed vote label for match
        // pictures, text_not_like otherwise. For example, "0" shows a label and "3" shows 3.
        if (TextUtils.isEmpty(likeClickListener.pic.getLikeCount()) || Integer.valueOf(likeClickListener.pic.getLikeCount()) <= 0) {
            if (likeClickListener.pic.isMatch()) {
                likeClickListener.holder.likeCountText.setText("票");
            } else {
                likeClickListener.holder.likeCountText.setText(R.string.text_not_like);
            }
        } else {
            likeClickListener.holder.likeCountText.setText(likeClickListener.pic.getLikeCount());
        }
    }
}
