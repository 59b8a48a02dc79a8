/*
 * Rolls back an optimistic like after the server call fails: it restores the stored count, inverts
 * the icon, copies the icon state into the painting's liked flag and shows the exception message.
 * It runs on the UI thread through a post on the count view.
 */
package com.obvetro.meitubao.view.adapter;

import android.text.TextUtils;

import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;

class LikeResultApplier implements Runnable {
    private final LikeRequestTask requestTask;
    private final AppException exception;

    public LikeResultApplier(LikeRequestTask requestTask, AppException exception) {
        this.requestTask = requestTask;
        this.exception = exception;
    }

    @Override
    public void run() {
        // 发生错误，恢复UI状态
        requestTask.likeClickListener.holder.likeCountText.setText(String.valueOf(requestTask.previousLikeCount));

        // Match pictures keep the raw number written above, so a rollback to 0 shows "0"; other
        // pictures show a fixed label for 0 or less.
        if (requestTask.likeClickListener.pic.isMatch()) {
            requestTask.likeClickListener.pic.setLikeCount(String.valueOf(requestTask.previousLikeCount));
            // The icon is inverted from its current state rather than set from a stored value, and
            // the liked flag is then copied from it.
            requestTask.likeClickListener.holder.likeIcon.setSelected(!requestTask.likeClickListener.holder.likeIcon.isSelected());
            requestTask.likeClickListener.pic.setLiked(requestTask.likeClickListener.holder.likeIcon.isSelected());
            ToastUtils.showToastInApp(exception.getMessage());
        } else {
            requestTask.likeClickListener.pic.setLikeCount(String.valueOf(requestTask.previousLikeCount));
            // Example: a previous count of 0 fails the above-zero test, so the label replaces the
            // number written at the top.
            if (TextUtils.isEmpty(requestTask.likeClickListener.pic.getLikeCount()) || Integer.valueOf(requestTask.likeClickListener.pic.getLikeCount()) <= 0) {
                requestTask.likeClickListener.holder.likeCountText.setText("赞");
            } else {
                requestTask.likeClickListener.holder.likeCountText.setText(requestTask.likeClickListener.pic.getLikeCount());
            }
            requestTask.likeClickListener.holder.likeIcon.setSelected(!requestTask.likeClickListener.holder.likeIcon.isSelected());
            requestTask.likeClickListener.pic.setLiked(requestTask.likeClickListener.holder.likeIcon.isSelected());
            ToastUtils.showToastInApp(exception.getMessage());
        }
    }

}
