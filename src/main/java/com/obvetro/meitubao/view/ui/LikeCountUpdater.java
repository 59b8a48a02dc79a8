/*
 * Sets a row's like label as a shadowed SpannableString, for either a LikeClickListener or a
 * DoubleTapLikeListener, depending on which constructor was used. It touches views, so it must run
 * on the main thread; DoubleTapLikeListener posts it to the label view.
 */
package com.obvetro.meitubao.view.ui;


import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.TextShadowSpan;

public class LikeCountUpdater implements Runnable {
    public DoubleTapLikeListener doubleTap;
    private LikeClickListener owner;

    public LikeCountUpdater(DoubleTapLikeListener doubleTap) {
        this.doubleTap = doubleTap;
    }

    LikeCountUpdater(LikeClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A non-null owner means the LikeClickListener constructor was used; that path returns
        // here and never reads doubleTap.
        if (owner != null) {
            SpannableString spanString;
            // A positive count is shown as it is. Otherwise match pictures get '投票' and others get
            // '点赞', so "0" or an empty count never shows a number.
            if (!TextUtils.isEmpty(owner.pic.getLikeCount()) && Integer.valueOf(owner.pic.getLikeCount()) > 0) {
                spanString = new SpannableString(owner.pic.getLikeCount());
            } else if(owner.pic.isMatch()){
                spanString = new SpannableString("投票");

            } else{
                spanString = new SpannableString("点赞");
            }
            spanString.setSpan(new TextShadowSpan(owner.homeAdapter.activity.getResources().getColor(R.color.followO), 1, 1, 2.5f), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            owner.homeHolder.likeText.setText(spanString);
            return;
        }
        SpannableString likeText = null;
        // The double-tap path has no match case: an empty or non-positive count shows '点赞'.
        if (TextUtils.isEmpty(doubleTap.pic.getLikeCount()) || Integer.valueOf(doubleTap.pic.getLikeCount()) <= 0) {
            likeText = new SpannableString("点赞");
        } else {
            likeText = new SpannableString(doubleTap.pic.getLikeCount());
        }
        likeText.setSpan(new TextShadowSpan(doubleTap.adapter.activity.getResources().getColor(R.color.followO), 1f, 1f, 2.5f), 0, likeText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        doubleTap.holder.likeText.setText(likeText);
    }
}
