/*
 * Runs off the UI thread after a follow tap. It checks whether the painting's author is already in
 * the cached following list, redraws the row's description for that state, and then toggles the
 * follow on the server. The returned list replaces the cache on the UI thread. Finally, every
 * other row is refreshed.
 */
package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;
import android.view.View;

import com.obvetro.meitubao.Infos.FollowInfo;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppConfig;

import java.util.List;

public class FollowCheckRunnable implements Runnable {
    public final FollowClickListener listener;

    public FollowCheckRunnable(final FollowClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // Linear search of the shared cache; the author id is compared as a string, since
            // FollowInfo ids are converted with String.valueOf.
            boolean isFollowed = false;
            for (int i = 0; i < AppConfig.followingList.size(); i++) {
                final FollowInfo info = AppConfig.followingList.get(i);
                if (String.valueOf(info.getId()).equals(listener.pic.getUserId())) {
                    isFollowed = true;
                    break;
                }
            }
            // Copied into a final local so that the anonymous UI runnable can read it.
            final boolean followed = isFollowed;
            listener.adapter.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
            // The description is only redrawn for paintings by someone other than the current
            // user.
            if (!TextUtils.isEmpty(listener.pic.getUserId()) &&
                    !listener.pic.getUserId().equals(UserSessionManager.getCurrentUser().getId())) {
                if (!TextUtils.isEmpty(listener.pic.getPromptPublicScope())) {
                    // A matched picture is always shown masked, whatever its scope.
                    if (listener.pic.isMatch()) {
                        listener.holder.expandTextView.setContent(listener.buffer + " ", true, listener.list);
                        listener.pic.setBlurMask(true);
                    } else {
                        final String scope = listener.pic.getPromptPublicScope();
                        if (scope.equals("所有人可见")) {
                            // Public scope leaves the text untouched when the buffer is empty or
                            // holds the literal "null", but still unmasks.
                            if (listener.buffer.length() > 0 && !listener.buffer.toString().equals("null")) {
                                listener.holder.expandTextView.setVisibility(View.VISIBLE);
                                listener.holder.expandTextView.setContent(listener.buffer + " ", false, listener.list);
                            }
                            listener.pic.setBlurMask(false);
                        } else if (scope.equals("仅自己可见")) {
                            listener.holder.expandTextView.setContent(listener.buffer + " ", true, listener.list);
                            listener.pic.setBlurMask(true);
                        } else if (scope.equals("仅关注可见")) {
                            // Uses the state from before this tap: a followed author is about to
                            // be unfollowed, so follower-only text gets masked, while a new follow
                            // unmasks it.
                            if (followed) {
                                listener.holder.expandTextView.setContent(listener.buffer + " ", true, listener.list);
                                listener.pic.setBlurMask(true);
                            } else {
                                listener.holder.expandTextView.setContent(listener.buffer + " ", false, listener.list);
                                listener.pic.setBlurMask(false);
                            }
                        }
                    }
                } else {
                    // No scope set means the text is shown unmasked.
                    listener.holder.expandTextView.setContent(listener.buffer + " ", false, listener.list);
                    listener.pic.setBlurMask(false);
                }
            }
                }
            });
            // Toggle the follow state and refresh the cached following list
            if (isFollowed) {
                // The button change comes before the blocking request, so the UI updates even when
                // the request fails.
                listener.adapter.activity.runOnUiThread(new ShowFollowButtonRunnable(this));
                // Blocking call on this pool thread; it returns the whole updated following list.
                final List<FollowInfo> listTemp = MeituApi.getInstance().deleteFollow(listener.pic.getUserId());
                listener.adapter.activity.runOnUiThread(() -> {
                    AppConfig.followingList.clear();
                    AppConfig.followingList.addAll(listTemp);
                    // The following cache is replaced wholesale, and its size is written into the
                    // user's followers count.
                    UserSessionManager.getCurrentUser().setFollowersCount(AppConfig.followingList.size());
                });
            } else {
                listener.adapter.activity.runOnUiThread(new HideLockRunnable(this));
                final List<FollowInfo> listTemp = MeituApi.getInstance().createFollow(listener.pic.getUserId());
                listener.adapter.activity.runOnUiThread(() -> {
                    AppConfig.followingList.clear();
                    AppConfig.followingList.addAll(listTemp);
                    UserSessionManager.getCurrentUser().setFollowersCount(AppConfig.followingList.size());
                });
            }
        } catch (Exception ignore) {
        }
        // The other items are refreshed even when the request failed
        listener.adapter.activity.runOnUiThread(new NotifyRangeChangedRunnable(this));
    }
}
