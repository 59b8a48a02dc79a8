/*
 * Handles taps on a painting row. A single tap passes the row position to the adapter's listener.
 * A double tap likes the picture optimistically: it updates the model and the label at once, then
 * sends the request on the thread pool through LikeRequestTask.
 */
package com.obvetro.meitubao.view.ui;


import android.text.TextUtils;
import android.view.MotionEvent;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.view.LoveEventListener;

public class DoubleTapLikeListener implements LoveEventListener {
    public final HomePaintingsAdapter adapter;
    public final int position;
    public final RepairedPIC pic;
    public final HomePaintingsAdapter.UnlockPaintingsHolder holder;

    public DoubleTapLikeListener(HomePaintingsAdapter adapter, int position, RepairedPIC pic, HomePaintingsAdapter.UnlockPaintingsHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.pic = pic;
        this.holder = holder;
    }

    @Override
    public void onSingleTap() {
        adapter.listener.onPicClick(position);
    }

    @Override
    public void onDoubleTap(MotionEvent e) {
        // Pictures flagged as match never take a double-tap like, and they do not get the
        // animation either.
        if (pic.isMatch())
            return;
        holder.loveView.showLikeAnimation(e);
        // The animation plays on every other double tap, but only an unselected icon leads to a
        // like, so repeated double taps on a liked picture send no second request.
        if (!holder.likeIcon.isSelected()) {
            holder.likeIcon.setSelected(true);
            pic.setLiked(holder.likeIcon.isSelected());
            // The count is raised locally before the request is sent. oldLikes travels with the
            // request so a failure can restore it. A null or empty count counts as 0.
            int oldLikes = TextUtils.isEmpty(pic.getLikeCount()) ? 0 : Integer.valueOf(pic.getLikeCount());
            pic.setLikeCount(String.valueOf(oldLikes + 1));
            // Example: a count of "7" shows "8" at once, and the request carries delta 1 and
            // oldLikes 7.
            holder.likeText.post(new LikeCountUpdater(this));
            ThreadPoolOperator.getInstance().execute(new LikeRequestTask(this, 1, oldLikes));
        }
    }
}
