/*
 * Shows the signed-in user's following list and fans list in one RecyclerView, switched by a
 * two-tab TabLayout, and lets each row follow or unfollow that user. onCreate reads the starting
 * tab from the "SHOWTYPE" extra, then builds the views, tabs and adapter. Each onResume refills
 * the lists from AppConfig and reselects the current tab. A follow-button tap runs the network
 * call on ThreadPoolOperator. The list edits, any rollback and the redraw are posted to the UI
 * thread in that order, and they share state with AppConfig.followingList and
 * AppConfig.followerList.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.tabs.TabLayout;
import com.obvetro.meitubao.Infos.FollowInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.RoundedTextView;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.tiktokview.model.TiktokItem;
import com.obvetro.meitubao.view.ui.view.NumberTextView;
import com.obvetro.meitubao.view.ui.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen holding the two list copies, the tab index and the adapter. The tab listener and the row
 * follow buttons read and change these fields.
 */
public class FollowOrFansActivity extends BaseActivity implements View.OnClickListener {
    public TabLayout tabLayout;
    public FollowAdapter adapter;
    /**
     * Refilled from AppConfig.followingList on each onResume. addAll copies references, so its
     * entries are the same FollowInfo objects as AppConfig's.
     */
    public List<FollowInfo> followList = new ArrayList();
    /**
     * Refilled from AppConfig.followerList on each onResume and shares its element objects.
     */
    public List<FollowInfo> fansList = new ArrayList();
    public List<TiktokItem> modelList = new ArrayList();
    public RecyclerView recyclerView;
    /**
     * 0 means the following tab and 1 the fans tab. It is set from the intent, then by each tab
     * selection, and the follow button reads it to know which list the tapped row came from.
     */
    public int showType;
    public TextView titleView;
    public TextView notDataView;
    /**
     * Built in initTabsAndList.
     */
    public LoadingDialog2 loadingDialog;

    public FollowOrFansActivity() {
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is wired to this listener, and it closes the screen.
        if (v.getId() == R.id.iv_back) {
            this.finish();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.onPostResumeHook();
        this.setContentView(R.layout.act_followorfans);
        if (this.getIntent() != null) {
            // With no extra the screen opens on the following tab (0).
            this.showType = this.getIntent().getIntExtra("SHOWTYPE", 0);
        }

        // initViews must run first because initTabsAndList uses tabLayout, titleView and
        // recyclerView, which it assigns.
        this.initViews();
        this.initTabsAndList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing before addAll keeps repeated resumes from stacking duplicate rows.
        this.followList.clear();
        this.fansList.clear();
        this.followList.addAll(AppConfig.followingList);
        this.fansList.addAll(AppConfig.followerList);
        // Tab 0 is already selected from when it was first added. Calling select() on it reaches
        // onTabReselected, which repeats the onTabSelected work. The styling and adapter contents are set here for
        // both branches instead of relying on the listener.
        if (this.showType == 0) {
            this.setTabStyle(this.tabLayout.getTabAt(0), true, R.color.black, R.color.black2);
            this.setTabStyle(this.tabLayout.getTabAt(1), false, R.color.black, R.color.black2);
            this.adapter.replaceItems(this.followList);
        } else {
            this.setTabStyle(this.tabLayout.getTabAt(1), true, R.color.black, R.color.black2);
            this.setTabStyle(this.tabLayout.getTabAt(0), false, R.color.black, R.color.black2);
            this.adapter.replaceItems(this.fansList);
        }

        // Selecting the tab fires the listener, which shows either the list or the empty-state
        // text for that tab.
        this.tabLayout.getTabAt(this.showType).select();
    }

    /**
     * Looks up the views this class keeps and wires the back arrow to onClick.
     */
    public final void initViews() {
        this.findViewById(R.id.iv_back).setOnClickListener(this);
        this.tabLayout = this.findViewById(R.id.tab);
        this.titleView = this.findViewById(R.id.tv_title);
        this.recyclerView = this.findViewById(R.id.recyclerView);
        this.notDataView = this.findViewById(R.id.tv_notdata);
    }

    /**
     * Inflates a tab label with no parent and sets its text to title[position]. setTabStyle later
     * finds the text view in this custom view, so every tab needs one.
     */
    public final View createTabView(int position, String[] title) {
        View view = LayoutInflater.from(this).inflate(R.layout.kd_enet_tab_item, (ViewGroup) null);
        TextView tabText = view.findViewById(R.id.tab_item_textview);
        tabText.setText(title[position]);
        return view;
    }

    /**
     * Sets up the RecyclerView, the adapter, the title and the two tabs, then attaches the
     * listener. The listener is added after the tabs, so adding them fires no selection callbacks.
     */
    public final void initTabsAndList() {
        this.loadingDialog = new LoadingDialog2(this, "正在加载,请稍候~", false, false, false);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.recyclerView.addItemDecoration(new IntegralRecordActivity.SpaceItemDecoration2(35));
        CenterLayoutManager testLayoutManager = new CenterLayoutManager(this, 1, false);
        this.recyclerView.setLayoutManager(testLayoutManager);
        this.adapter = new FollowAdapter();
        this.recyclerView.setAdapter(this.adapter);
        // The title keeps its layout text when the current user has no nickname.
        if (!TextUtils.isEmpty(UserSessionManager.getCurrentUser().getNickName())) {
            this.titleView.setText(UserSessionManager.getCurrentUser().getNickName());
        }
        String[] titles = new String[]{"关注", "粉丝"};
        // Position 0 is the following tab and position 1 the fans tab. The listener maps positions
        // to followList and fansList in the same order.
        for (int i = 0; i < titles.length; ++i) {
            TabLayout.Tab tab = this.tabLayout.newTab();
            tab.setText(titles[i]);
            tab.setCustomView(this.createTabView(i, titles));
            this.tabLayout.addTab(tab);
        }

        // Keeps tab styling, showType and the adapter contents in step with the selected tab.
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                FollowOrFansActivity.this.setTabStyle(tab, true, R.color.black, R.color.black2);
                // Recorded so the follow button and onResume know which list is on screen.
                FollowOrFansActivity.this.showType = tab.getPosition();
                if (tab.getPosition() == 0) {
                    // An empty list hides the RecyclerView and shows a tab-specific empty message.
                    // It does not replace the adapter items, so the hidden RecyclerView keeps its
                    // previous rows.
                    if (FollowOrFansActivity.this.followList.size() > 0) {
                        FollowOrFansActivity.this.notDataView.setVisibility(View.GONE);
                        FollowOrFansActivity.this.recyclerView.setVisibility(View.VISIBLE);
                        FollowOrFansActivity.this.adapter.replaceItems(FollowOrFansActivity.this.followList);
                    } else {
                        FollowOrFansActivity.this.notDataView.setText("暂无关注");
                        FollowOrFansActivity.this.notDataView.setVisibility(View.VISIBLE);
                        FollowOrFansActivity.this.recyclerView.setVisibility(View.GONE);
                    }
                } else if (FollowOrFansActivity.this.fansList.size() > 0) {
                    FollowOrFansActivity.this.notDataView.setVisibility(View.GONE);
                    FollowOrFansActivity.this.recyclerView.setVisibility(View.VISIBLE);
                    FollowOrFansActivity.this.adapter.replaceItems(FollowOrFansActivity.this.fansList);
                } else {
                    FollowOrFansActivity.this.notDataView.setText("暂无粉丝");
                    FollowOrFansActivity.this.notDataView.setVisibility(View.VISIBLE);
                    FollowOrFansActivity.this.recyclerView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The unselected tab goes back to normal weight and the second colour.
                FollowOrFansActivity.this.setTabStyle(tab, false, R.color.black, R.color.black2);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting runs the full selection path, so onResume's select() on an already
                // selected tab still refreshes the list and the empty-state view.
                this.onTabSelected(tab);
            }
        });

    }

    /**
     * Bold text with colorId for the selected tab, normal text with colorId2 otherwise. The text
     * is reset from tab.getText() each time, which is the title set in initTabsAndList.
     */
    public final void setTabStyle(TabLayout.Tab tab, boolean isChecked, int colorId, int colorId2) {
        if (isChecked) {
            TextView checkedText = tab.getCustomView().findViewById(R.id.tab_item_textview);
            checkedText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            checkedText.setTextColor(ContextCompat.getColor(this, colorId));
            checkedText.setText(tab.getText());
        } else {
            TextView uncheckedText = tab.getCustomView().findViewById(R.id.tab_item_textview);
            uncheckedText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            uncheckedText.setTextColor(ContextCompat.getColor(this, colorId2));
            uncheckedText.setText(tab.getText());
        }

    }

    /**
     * Caches the row's views once per inflated row so binding does not search the layout again.
     */
    public class FollowHolder extends RecyclerView.ViewHolder {
        public NumberTextView nameView;
        public RoundImageView headView;
        public RoundedTextView followButton;
        public ConstraintLayout userLayout;
        public ImageView vipSignView;

        public FollowHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tv_name);
            this.headView = itemView.findViewById(R.id.iv_header);
            this.followButton = itemView.findViewById(R.id.tv_concern);
            this.userLayout = itemView.findViewById(R.id.cli_user);
            this.vipSignView = itemView.findViewById(R.id.iv_vip_sign);
        }
    }

    /**
     * Shows one row per FollowInfo from whichever list replaceItems last copied in.
     */
    public class FollowAdapter extends RecyclerView.Adapter<FollowHolder> {
        /**
         * The adapter's own list. Later edits to followList or fansList do not show up here until
         * replaceItems copies them again.
         */
        public List<FollowInfo> items = new ArrayList<>();

        FollowAdapter() {
        }

        @Override
        public FollowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow_layout, parent, false);
            return new FollowHolder(view);
        }

        @Override
        @SuppressLint({"UseCompatLoadingForDrawables"})
        public void onBindViewHolder(FollowHolder holder, @SuppressLint({"RecyclerView"}) int position) {
            // The row reads this FollowInfo object directly, so changing its fields and calling
            // notifyDataSetChanged redraws the row with the new values.
            FollowInfo info = this.items.get(position);
            GlideHelper.withContext(AppTu.getInstance()).load(info.getHeadImgUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.iv_seat).placeholder(R.drawable.iv_seat).into(holder.headView);
            // The border image shows only when the field is non-empty and is not the literal text
            // "null". Otherwise the view is hidden so a recycled row does not keep another user's
            // border.
            if (!TextUtils.isEmpty(info.getHeadBorderImg()) && !info.getHeadBorderImg().equals("null")) {
                holder.vipSignView.setVisibility(View.VISIBLE);
                GlideHelper.withContext(AppTu.getInstance()).load(info.getHeadBorderImg()).diskCacheStrategy(DiskCacheStrategy.ALL).override(Integer.MIN_VALUE, Integer.MIN_VALUE).dontTransform().into(holder.vipSignView);
            } else {
                holder.vipSignView.setVisibility(View.GONE);
            }

            holder.nameView.setText(info.getNickName());
            // Type 0 is labelled as followed and type 1 as a mutual follow, both in the grey
            // style. Other types leave the button untouched here.
            if (info.getFollowType() == 0) {
                holder.followButton.setBackColor(FollowOrFansActivity.this.getResources().getColor(R.color.followBG));
                holder.followButton.setTextColor(FollowOrFansActivity.this.getResources().getColor(R.color.black_unchanged));
                holder.followButton.setText("已关注");
            } else if (info.getFollowType() == 1) {
                holder.followButton.setBackColor(FollowOrFansActivity.this.getResources().getColor(R.color.followBG));
                holder.followButton.setTextColor(FollowOrFansActivity.this.getResources().getColor(R.color.black_unchanged));
                holder.followButton.setText("互相关注");
            }

            // Checked after the type branch, so a followable user always gets the green follow
            // button whatever the type is.
            if (info.isCanFollow()) {
                holder.followButton.setBackColor(FollowOrFansActivity.this.getResources().getColor(R.color.green));
                holder.followButton.setTextColor(FollowOrFansActivity.this.getResources().getColor(R.color.white3));
                holder.followButton.setText("关注");
            }

            // Opens that user's page, passing the row's user id under the "UserId" key.
            holder.userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(FollowOrFansActivity.this, UserPageActivity.class);
                    i.putExtra("UserId", info.getId());
                    FollowOrFansActivity.this.startActivity(i);
                }
            });
            // Follows or unfollows the row's user depending on isCanFollow. Lists and home
            // counters are updated locally and rolled back if the request fails.
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request runs on the thread pool. The list edits and the adapter refresh
                    // are posted back to the UI thread.
                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // What a failed request puts back: this entry's type, the follow
                            // lists as they were, and the type of its fans entry.
                            final int oldType = info.getFollowType();
                            final List<FollowInfo> oldFollowing = new ArrayList<>(AppConfig.followingList);
                            final List<FollowInfo> oldFollows = new ArrayList<>(FollowOrFansActivity.this.followList);
                            // Takes the type of the last matching fans entry. It stays 0 when the
                            // user is not among the followers.
                            int fanType = 0;
                            for (FollowInfo fan : AppConfig.followerList) {
                                if (fan.getId() == info.getId()) {
                                    fanType = fan.getFollowType();
                                }
                            }
                            final int oldFanType = fanType;

                            // On the fans tab the tapped user already follows us, so the entry is
                            // marked mutual before the request.
                            if (FollowOrFansActivity.this.showType == 1) {
                                info.setFollowType(1);
                            }

                            // Read once so that the branch, the request and the rollback all use
                            // the same direction.
                            boolean isFocus = info.isCanFollow();

                            try {
                                if (isFocus) {
                                    // Local state changes are posted to the UI thread before the
                                    // request is sent. An AppException from the request puts them
                                    // back with a toast, and the UI refresh below still runs.
                                    FollowOrFansActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            info.setCanFollow(false);
                                            boolean inFollow = false;

                                            // a user who already follows us becomes a mutual follow
                                            for(int j = 0; j < AppConfig.followerList.size(); ++j) {
                                                if (AppConfig.followerList.get(j).getId() == info.getId()) {
                                                    inFollow = true;
                                                }
                                            }

                                            // For example, if user 7 is in followerList, following
                                            // them sets type 1 and the row then shows the mutual
                                            // label. A user not in followerList gets type 0 and
                                            // the followed label.
                                            if (inFollow) {
                                                info.setFollowType(1);
                                            } else {
                                                info.setFollowType(0);
                                            }

                                            // Inserted at index 0 so the newest follow sits at the
                                            // top of the following list.
                                            AppConfig.followingList.add(0, info);
                                            FollowOrFansActivity.this.followList.add(0, info);
                                        }
                                    });
                                    // The request is sent right after the post, so it can run
                                    // before or after the UI-thread edits above have been applied.
                                    MeituApi.getInstance().createFollow(String.valueOf(info.getId()));
                                } else {
                                    FollowOrFansActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            int k;
                                            // Drops every matching entry from the shared following
                                            // list, then from this screen's copy.
                                            for(k = 0; k < AppConfig.followingList.size(); ++k) {
                                                if (AppConfig.followingList.get(k).getId() == info.getId()) {
                                                    AppConfig.followingList.remove(k);
                                                }
                                            }

                                            for(k = 0; k < FollowOrFansActivity.this.followList.size(); ++k) {
                                                if (FollowOrFansActivity.this.followList.get(k).getId() == info.getId()) {
                                                    FollowOrFansActivity.this.followList.remove(k);
                                                }
                                            }

                                            // A follower we stop following loses the mutual state,
                                            // and the shared entry goes back to 0.
                                            for(k = 0; k < AppConfig.followerList.size(); ++k) {
                                                if (AppConfig.followerList.get(k).getId() == info.getId()) {
                                                    AppConfig.followerList.get(k).setFollowType(0);
                                                }
                                            }

                                            // The fans copy is set to -1. While it shares objects
                                            // with AppConfig.followerList, as after onResume, this
                                            // later write is the value that stays.
                                            for(k = 0; k < FollowOrFansActivity.this.fansList.size(); ++k) {
                                                if (FollowOrFansActivity.this.fansList.get(k).getId() == info.getId()) {
                                                    FollowOrFansActivity.this.fansList.get(k).setFollowType(-1);
                                                }
                                            }

                                            // Makes the row show the green follow button again.
                                            info.setCanFollow(true);
                                        }
                                    });
                                    MeituApi.getInstance().deleteFollow(String.valueOf(info.getId()));
                                }
                            } catch (AppException e) {
                                FollowOrFansActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Restores the following lists from the copies taken
                                        // before any edit, undoing an insert or a removal alike.
                                        AppConfig.followingList.clear();
                                        AppConfig.followingList.addAll(oldFollowing);
                                        FollowOrFansActivity.this.followList.clear();
                                        FollowOrFansActivity.this.followList.addAll(oldFollows);
                                        for (FollowInfo fan : AppConfig.followerList) {
                                            if (fan.getId() == info.getId()) {
                                                fan.setFollowType(oldFanType);
                                            }
                                        }
                                        info.setFollowType(oldType);
                                        // Restores the flag read before the request, so the button
                                        // goes back to the side the user tapped.
                                        info.setCanFollow(isFocus);
                                        ToastUtils.showToastInApp("关注操作失败");
                                    }
                                });
                            }

                            // Runs on success and on failure. It is posted last, so it always sees
                            // the edited or the restored state.
                            FollowOrFansActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Home screen follow counters are refreshed from the same
                                    // shared lists.
                                    HomeActivity.getInstance().updateHomeFollow();
                                    HomeActivity.getInstance().updateHomeNewFollow();
                                    // Redraws the adapter's existing rows from their updated
                                    // FollowInfo objects. A newly followed entry added to
                                    // followList appears only after the next replaceItems.
                                    FollowAdapter.this.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        /**
         * Copies the given list so later edits to it do not change the adapter until the next
         * call, then redraws every row.
         */
        public final void replaceItems(List<FollowInfo> items) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Row count comes from the adapter's own copy. An empty copy shows no rows.
            return this.items.size();
        }
    }
}
