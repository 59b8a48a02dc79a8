/*
 * Runs on a pool thread after an unlock click. It works out from the cached following list whether
 * the picture's author is followed, then sets the row's description, blur and lock state on the
 * main thread. After that it toggles the follow on the server, switching the icon before each
 * blocking request and replacing the cache with the list the server returns. runOnUiThread called
 * from this thread queues each runnable, so they run on the main thread in the order posted,
 * ending with the refresh of the other rows.
 */
package com.obvetro.meitubao.view.ui;


import android.text.TextUtils;
import android.view.View;

import com.obvetro.meitubao.Infos.FollowInfo;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.view.ui.HomePaintingsAdapter.UnlockPaintingsHolder;

import java.util.List;

public class FollowLoadTask implements Runnable {
    public final UnlockClickListener listener;

    public FollowLoadTask(UnlockClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean isFollow = false;
        try {
            // A linear scan compares each followed id, turned into a string, with the picture's
            // user id; the first match ends the scan.
            for (int i1 = 0; i1 < AppConfig.followingList.size(); i1++) {
                if (String.valueOf(AppConfig.followingList.get(i1).getId()).equals(listener.pic.getUserId())) {
                    isFollow = true;
                    break;
                }
            }
            // isFollow is assigned in the loop, so the anonymous class can't capture it; this
            // final copy holds the follow state from before the toggle.
            final boolean followed = isFollow;
            listener.adapter.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
            // Nothing here changes when the picture has no user id or belongs to the current user.
            if (!TextUtils.isEmpty(listener.pic.getUserId()) && !listener.pic.getUserId().equals(UserSessionManager.getCurrentUser().getId())) {
                if (listener.pic.isMatch()) {
                    listener.holder.describeView.showDescription(listener.buffer + " ", true, listener.list);
                    listener.pic.setBlurMask(true);
                } else {
                    if (!TextUtils.isEmpty(listener.pic.getPromptPublicScope())) {
                        // For pictures not flagged as match, the scope picks the state: '所有人可见'
                        // unblurs, '积分可见' follows isBuy, '仅自己可见' blurs and locks, and any other
                        // value depends on followed.
                        switch (listener.pic.getPromptPublicScope()) {
                            case "所有人可见":
                                // The description is shown only when the buffer is non-empty and
                                // not the literal text "null"; blur and lock are cleared either
                                // way.
                                if (listener.buffer.length() > 0 && !listener.buffer.toString().equals("null")) {
                                    listener.holder.describeView.setVisibility(View.VISIBLE);
                                    listener.holder.describeView.showDescription(listener.buffer + " ", false, listener.list);
                                }
                                listener.pic.setBlurMask(false);
                                listener.holder.lockIcon.setVisibility(View.GONE);
                                break;
                            case "积分可见":
                                if (listener.pic.isBuy()) {
                                    listener.holder.describeView.showDescription(listener.buffer + " ", false, listener.list);
                                    listener.pic.setBlurMask(false);
                                    listener.holder.lockIcon.setVisibility(View.GONE);
                                } else {
                                    listener.holder.describeView.showDescription(listener.buffer + " ", true, listener.list);
                                    listener.pic.setBlurMask(true);
                                    listener.holder.lockIcon.setVisibility(View.VISIBLE);
                                }
                                break;
                            case "仅自己可见":
                                listener.holder.describeView.showDescription(listener.buffer + " ", true, listener.list);
                                listener.pic.setBlurMask(true);
                                listener.holder.lockIcon.setVisibility(View.VISIBLE);
                                break;
                            default:
                                // A followed author gives a blurred description here, and the lock
                                // icon's visibility is left as it was.
                                if (followed) {
                                    listener.holder.describeView.showDescription(listener.buffer + " ", true, listener.list);
                                    listener.pic.setBlurMask(true);
                                } else {
                                    listener.holder.describeView.showDescription(listener.buffer + " ", false, listener.list);
                                    listener.pic.setBlurMask(false);
                                    listener.holder.lockIcon.setVisibility(View.GONE);
                                }
                                break;
                        }
                    } else {
                        // An empty scope gives the same unblurred, unlocked state as the
                        // not-followed default.
                        listener.holder.describeView.showDescription(listener.buffer + " ", false, listener.list);
                        listener.pic.setBlurMask(false);
                        listener.holder.lockIcon.setVisibility(View.GONE);
                    }

                }
            }
                }
            });

            // Toggle: unfollow an already followed user, otherwise follow
            if (isFollow) {
                // The icon switch is queued first, then deleteFollow blocks this pool thread; the
                // returned list replaces the cache on the main thread, and the user's followers
                // count becomes that list's size.
                listener.adapter.activity.runOnUiThread(new UnfollowIconTask(this));
                List<FollowInfo> deleted = MeituApi.getInstance().deleteFollow(listener.pic.getUserId());
                listener.adapter.activity.runOnUiThread(() -> {
                    AppConfig.followingList.clear();
                    AppConfig.followingList.addAll(deleted);
                    UserSessionManager.getCurrentUser().setFollowersCount(AppConfig.followingList.size());
                });
            } else {
                listener.adapter.activity.runOnUiThread(new FollowIconTask(this));
                // A new follow takes the same order: icon first, then createFollow, then the cache
                // swap with the returned list.
                List<FollowInfo> created = MeituApi.getInstance().createFollow(listener.pic.getUserId());
                listener.adapter.activity.runOnUiThread(() -> {
                    AppConfig.followingList.clear();
                    AppConfig.followingList.addAll(created);
                    UserSessionManager.getCurrentUser().setFollowersCount(AppConfig.followingList.size());
                });
            }
        } catch (Exception e) {
            // The icon was switched before the request, so a failure switches it back and shows
            // why; the cached following list was not touched.
            listener.adapter.activity.runOnUiThread(isFollow ? new FollowIconTask(this) : new UnfollowIconTask(this));
            listener.adapter.activity.runOnUiThread(() -> ToastUtils.showToastInApp(e.getMessage()));
        }

        // This runs after both success and failure, because the catch block does not return.
        listener.adapter.activity.runOnUiThread(new NotifyRangeChangedTask(this));
    }
}
