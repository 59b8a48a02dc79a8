/*
 * Toggles a painting's like on tap. It flips the icon and the count at once, posts the count text
 * to the view, then sends the change from a pool thread through LikeRequestTask. For match
 * pictures, a tap on an already selected icon only shows a toast and sends nothing.
 */
package com.obvetro.meitubao.view.adapter;

import android.text.TextUtils;
import android.view.View;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

class LikeClickListener implements View.OnClickListener {
    final StaggerdPaintingsAdapter adapter;
    final RepairedPIC pic;
    final StaggerdPaintingsAdapter.Holder holder;

    public LikeClickListener(StaggerdPaintingsAdapter adapter, RepairedPIC pic, StaggerdPaintingsAdapter.Holder holder) {
        this.adapter = adapter;
        this.pic = pic;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (pic.isMatch() && holder.likeIcon.isSelected()) {
            ToastUtils.showToastInApp("已投票");
        } else {
            boolean myLike = !holder.likeIcon.isSelected();
            holder.likeIcon.setSelected(myLike);
            pic.setLiked(holder.likeIcon.isSelected());
            // Example: count "5" with the icon unselected becomes selected, isLike is 1 and the
            // count becomes "6"; the request sends +1 and keeps 5 for rollback.
            int isLike = (holder.likeIcon.isSelected() ? 1 : -1);
            // A null or empty count is shown as no likes and counts as 0 here.
            int previousLikeCount = TextUtils.isEmpty(pic.getLikeCount()) ? 0 : Integer.valueOf(pic.getLikeCount());

            // 立即更新UI
            pic.setLikeCount(String.valueOf(previousLikeCount + isLike));
            // 更新likeCount显示
            holder.likeCountText.post(new LikeTextUpdater(this));
            // 提交异步任务
            ThreadPoolOperator.getInstance().execute(new LikeRequestTask(this, isLike, previousLikeCount));
        }
        // The adapter's listener hears about every tap, including the match case that sends
        // nothing.
        adapter.listener.onPicSelected(pic);
    }

}
