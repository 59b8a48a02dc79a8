package com.obvetro.meitubao.view.ui;

import static com.obvetro.meitubao.view.ui.HomePaintingsAdapter.UnlockPaintingsHolder.getLikeIcon;
import static com.obvetro.meitubao.view.ui.HomePaintingsAdapter.UnlockPaintingsHolder.getLoveView;
import static com.obvetro.meitubao.view.ui.HomePaintingsAdapter.getListener;

import android.view.MotionEvent;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.view.LoveEventListener;

/**
 * Gesture handler on a painting row. A single tap forwards the position to the adapter's listener,
 * and a double tap likes.
 */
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
        getListener(adapter).onItemUpdated(position);
    }

    @Override
    public void onDoubleTap(MotionEvent e) {
        // Matched paintings ignore a double tap entirely, including the heart animation.
        if (pic.isMatch())
            return;
        getLoveView(holder).showLikeAnimation(e);
        // A double tap only likes and never unlikes. If the icon is already selected, only the
        // animation plays.
        if (!getLikeIcon(holder).isSelected()) {
            getLikeIcon(holder).setSelected(true);
            pic.setLiked(getLikeIcon(holder).isSelected());
            // The count is raised locally before the request is sent. oldLikes travels with the
            // request so a failure can restore it. A non-numeric count throws here.
            int oldLikes = Integer.valueOf(pic.getLikeCount());
            pic.setLikeCount(String.valueOf(oldLikes + 1));
            holder.likeText.post(new LikeCountUpdater(this));
            ThreadPoolOperator.getInstance().execute(new LikeRequestTask(this, 1, oldLikes));
        }
    }
}
