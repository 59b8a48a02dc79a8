package com.obvetro.meitubao.view.ui;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.TextShadowSpan;

final class LikeCountUpdater implements Runnable {
    private final LikeClickListener owner;

    LikeCountUpdater(LikeClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SpannableString spanString;
        // A positive count shows the number. Zero, negative or empty shows a label, which is the
        // vote label in match mode. Non-numeric text throws.
        if (!TextUtils.isEmpty(owner.pic.getLikeCount()) && Integer.valueOf(owner.pic.getLikeCount()) > 0) {
            spanString = new SpannableString(owner.pic.getLikeCount());
        } else if(owner.pic.isMatch()){
            spanString = new SpannableString("投票");

        } else{
            spanString = new SpannableString("点赞");
        }
        // The shadow span covers the whole text.
        spanString.setSpan(new TextShadowSpan(HomePaintingsAdapter.getActivity(owner.adapter).getResources().getColor(R.color.followO), 1, 1, 2.5f), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        owner.holder.likeText.setText(spanString);
    }

}
