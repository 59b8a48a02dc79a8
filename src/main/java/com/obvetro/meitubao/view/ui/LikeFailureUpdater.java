/*
 * Rolls back a like toggle after LikeRequestTask's server call throws AppException, running on the
 * UI thread via a view post. Both branches restore the count from previousCount, flip the like
 * icon back, set the picture's liked flag from the icon and toast the exception message. They
 * differ only in the placeholder word and in whether the icon flips before or after the text is
 * set.
 */
package com.obvetro.meitubao.view.ui;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.TextShadowSpan;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;

final class LikeFailureUpdater implements Runnable {
    private final LikeRequestTask task;
    private final AppException e;

    LikeFailureUpdater(LikeRequestTask task, AppException e) {
        this.task = task;
        this.e = e;
    }

    @Override
    public void run() {
        // isMatch picks the wording: a matched picture shows 投票 when there is no positive count,
        // and any other picture shows 点赞.
        if (task.owner.pic.isMatch()) {
            task.owner.pic.setLikeCount(String.valueOf(task.previousCount));
            (task.owner.homeHolder.likeIcon).setSelected(!(task.owner.homeHolder.likeIcon).isSelected());
            task.owner.pic.setLiked((task.owner.homeHolder.likeIcon).isSelected());
            // A positive count is shown as plain text without a span; for example, previousCount 5
            // gives "5".
            if (!TextUtils.isEmpty(task.owner.pic.getLikeCount()) && Integer.valueOf(task.owner.pic.getLikeCount()) > 0) {
                task.owner.homeHolder.likeText.setText(task.owner.pic.getLikeCount());
            } else {
                SpannableString spanString;

                // With the outer test false this yields the placeholder; for example,
                // previousCount 0 gives "0" and so a shadowed 投票.
                if ((!TextUtils.isEmpty(task.owner.pic.getLikeCount())) && (Integer.valueOf(task.owner.pic.getLikeCount()) > 0)) {
                    spanString = new SpannableString(task.owner.pic.getLikeCount());
                } else {
                    spanString = new SpannableString("投票");
                }

                // The shadow uses the followO color with arguments 1, 1 and 2.5f, the same as the
                // collect label in CollectCountUpdater.
                spanString.setSpan(new TextShadowSpan(task.owner.homeAdapter.activity.getResources().getColor(R.color.followO), 1, 1, 2.5f), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                task.owner.homeHolder.likeText.setText(spanString);
            }

            ToastUtils.showToastInApp(e.getMessage());
        } else {
            task.owner.pic.setLikeCount(String.valueOf(task.previousCount));
            if (!TextUtils.isEmpty(task.owner.pic.getLikeCount())
                    && Integer.valueOf(task.owner.pic.getLikeCount()) > 0) {
                task.owner.homeHolder.likeText.setText(task.owner.pic.getLikeCount());
            } else {
                SpannableString spanString;
                if ((!TextUtils.isEmpty(task.owner.pic.getLikeCount())) && Integer.valueOf(task.owner.pic.getLikeCount()) > 0) {
                    spanString = new SpannableString(task.owner.pic.getLikeCount());
                } else {
                    spanString = new SpannableString("点赞");
                }
                spanString.setSpan(new TextShadowSpan(task.owner.homeAdapter.activity.getResources().getColor(R.color.followO), 1, 1, 2.5f), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                task.owner.homeHolder.likeText.setText(spanString);
            }
            (task.owner.homeHolder.likeIcon).setSelected(!(task.owner.homeHolder.likeIcon).isSelected());
            // Here the icon flips after the text is set, and the liked flag still follows its new
            // state.
            task.owner.pic.setLiked((task.owner.homeHolder.likeIcon).isSelected());
            ToastUtils.showToastInApp(e.getMessage());
        }
    }
}
