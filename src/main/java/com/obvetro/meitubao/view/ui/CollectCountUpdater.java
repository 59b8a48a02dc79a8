/*
 * Renders a card's collect label: the count when it parses to a positive number, otherwise 收藏. The
 * text is wrapped in a TextShadowSpan in the followO color that covers the whole string.
 */
package com.obvetro.meitubao.view.ui;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.TextShadowSpan;

final class CollectCountUpdater implements Runnable {
    private final CollectClickListener owner;

    CollectCountUpdater(CollectClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        SpannableString spanString;
        // isEmpty is checked first so an empty count never reaches Integer.valueOf; "7" shows 7,
        // while "0" or "" shows 收藏.
        if (!TextUtils.isEmpty(owner.pic.getCollectCount()) && Integer.valueOf(owner.pic.getCollectCount()) > 0) {
            spanString = new SpannableString("" + owner.pic.getCollectCount());
        } else {
            spanString = new SpannableString("收藏");
        }
        spanString.setSpan(new TextShadowSpan(owner.homeAdapter.activity.getResources().getColor(R.color.followO), 1, 1, 2.5f), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        owner.homeHolder.collectedText.setText(spanString);
    }
}
