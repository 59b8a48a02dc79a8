/*
 * Undoes a failed double-tap like on the main thread. It restores the count saved before the
 * optimistic increment, redraws the label, flips the like icon back and shows the error message.
 */
package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;

import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.view.ui.HomePaintingsAdapter.UnlockPaintingsHolder;

public class LikeFailureHandler implements Runnable {
    public final LikeRequestTask likeRequest;
    public final AppException e;

    public LikeFailureHandler(LikeRequestTask likeRequest, AppException e) {
        this.likeRequest = likeRequest;
        this.e = e;
    }

    @Override
    public void run() {
        // Roll back the optimistic like
        likeRequest.doubleTap.pic.setLikeCount(String.valueOf(likeRequest.previousLikes));
        // Example: with previousLikes 0 the label reads '点赞' rather than "0"; with 7 it reads "7".
        if (TextUtils.isEmpty(likeRequest.doubleTap.pic.getLikeCount()) || Integer.valueOf(likeRequest.doubleTap.pic.getLikeCount()) <= 0) {
            likeRequest.doubleTap.holder.likeText.setText("点赞");
        } else {
            likeRequest.doubleTap.holder.likeText.setText(likeRequest.doubleTap.pic.getLikeCount());
        }
        // The icon is inverted rather than set to false, and the model's liked flag is then copied
        // from it.
        likeRequest.doubleTap.holder.likeIcon.setSelected(!likeRequest.doubleTap.holder.likeIcon.isSelected());
        likeRequest.doubleTap.pic.setLiked(likeRequest.doubleTap.holder.likeIcon.isSelected());
        ToastUtils.showToastInApp(e.getMessage());
    }
}
