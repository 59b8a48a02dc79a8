/*
 * Shows a ranking screen with four tabs, a period selector, and a list of ranked users. Each tab
 * click or period choice goes through loadRankList. It shows the loading layout, picks a category
 * label, and fetches on a worker thread. It then stores the result in rankList and posts
 * MSG_RANK_LOADED to a main-looper handler, which picks the failed, empty or data layout. Rows
 * show medals, optional reward images from rankRewardJson, formatted counts, and a follow button.
 * The follow button updates at once and is reverted if the request fails. Separately, logged-in
 * users' rank rewards are fetched on create and shown in a dialog through MSG_REWARD.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.obvetro.meitubao.Infos.RankInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ResultCallback;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.SelectorPopup;
import com.obvetro.meitubao.view.ui.dialog.RankDurationDialog;
import com.obvetro.meitubao.view.ui.dialog.RankRewardDialog;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;
import com.obvetro.meitubao.view.ui.view.RoundImageView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The handler branches on these two codes: MSG_RANK_LOADED comes from loadRankList, and
     * MSG_REWARD comes from loadRewardInfo.
     */
    private final int MSG_RANK_LOADED = 10, MSG_REWARD = 11;   //  消息
    /**
     * Values passed to showState, which makes exactly one of the four state layouts visible for
     * each.
     */
    private final int STATE_DATA = 1, STATE_LOADING = 2, STATE_NO_DATA = 3, STATE_FAILED = 4;   //  数据显示状态
    /**
     * Request code for the user page started from a row; onActivityResult acts only on this code.
     */
    private final int REQUEST_USER_PAGE = 1;
    /**
     * Tab titles, indexed by rankType; the array length also sets the tab grid's column count and
     * the tab adapter's item count.
     */
    private String[] tabNames = new String[]{"粉丝榜", "同款榜", "点赞榜", "积分榜"};

    private RecyclerView rankRecycler;  //  排行列表
    private LinearLayout durationLayout; //  有效期
    private TextView durationText;      //  有效期选项文本
    private ImageView durationIcon;     //  有效期选择图标

    private LinearLayout dataLayout;    //  数据加载成功
    private LinearLayout noDataLayout;  //  没有数据
    private LinearLayout failedLayout;  //  请求失败
    private LinearLayout loadingLayout; //  正在加载

    /**
     * Replaced whole by each finished request rather than filled in place. A null reply makes the
     * handler show the failed state, and getItemCount then reports zero rows.
     */
    private List<RankInfo> rankList = new ArrayList<>();
    /**
     * Index into tabNames, 0 to 3. It chooses the category label sent to the API, whether the
     * period selector is enabled, and how each row's count is formatted.
     */
    private int rankType = 0;           //  榜单类别
    private SelectorPopup selectorPopup;

    private LayoutInflater inflater;
    private Handler rankHandler;        //  主线程消息处理
    /**
     * Starts at index 1, the weekly option. DURATION_OPTIONS is static, so it is already set when
     * this instance field runs, even though it is declared after it.
     */
    private String duration = DURATION_OPTIONS[1];    //  榜单有效期
    /**
     * Index 0 (overall), 1 (weekly) and 2 (monthly) are sent as-is to getRankList, and each maps
     * to its label text. Only index 1 makes top-three reward images appear.
     */
    public static String DURATION_OPTIONS[] = {"", "7日", "30日"};    //  榜单有效期字段
    /**
     * Set only through setDurationEnabled; onClick ignores taps on the period selector while it is
     * false.
     */
    private boolean durationEnabled = false;    //  有效期是否可选择

    private RankDurationDialog durationDialog;

    /**
     * Stays null when the config value fails to parse, and every reader checks for null. The keys
     * read are "tip", "first", "second" and "third".
     */
    private JSONObject rankRewardJson;  //  排行榜奖励


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rank);

        // Shared by both adapters to inflate tab cells and rank rows.
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        //  获取排行榜奖励数据
        String rankRewardJsonStr = ResourceFileConfig.getParam("rankRewardImage");
        try
        {
            // This must run before init, because init reads the "tip" key to decide whether the
            // tip bar is shown.
            rankRewardJson = new JSONObject(rankRewardJsonStr);
        } catch (JSONException e)
        {
        }

        // The handler has to exist before either load starts, because both background tasks post
        // to it. init has to run before loadRankList, which uses the layouts and period views that
        // init looks up.
        createHandler();
        init();
        loadRankList();

        loadRewardInfo();
    }


    private void init() {
        ArrayList<String> itemList = new ArrayList<>();
        itemList.add("总榜");
        itemList.add("周榜");
        itemList.add("月榜");

        (selectorPopup = new SelectorPopup(this, itemList)).setGradualColor(0xFFD4D4D4)
                .setInitialIndex(2).refresh();

        durationLayout = findViewById(R.id.ll_duration);
        durationText = findViewById(R.id.tv_duration);
        durationIcon = findViewById(R.id.iv_duration);

        RecyclerView tabRecycler = findViewById(R.id.rv_lable);
        // One column per tab, so all four tabs sit in a single row.
        GridLayoutManager manager = new GridLayoutManager(this, tabNames.length);
        TabAdapter tabAdapter = new TabAdapter();
        tabRecycler.setLayoutManager(manager);
        tabRecycler.setAdapter(tabAdapter);

        rankRecycler = findViewById(R.id.rv_rank);
        LinearLayoutManager rankManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // This is the adapter the handler notifies; its field is declared further down the class.
        rankAdapter = new RankAdapter();
        rankRecycler.setLayoutManager(rankManager);
        rankRecycler.setAdapter(rankAdapter);

        findViewById(R.id.ll_duration).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_requery).setOnClickListener(this);

        loadingLayout = findViewById(R.id.ll_loading);
        dataLayout = findViewById(R.id.ll_data);
        noDataLayout = findViewById(R.id.ll_nodata);
        failedLayout = findViewById(R.id.ll_failed);

        View tipLayout = findViewById(R.id.ll_tip);
        TextView tipText = findViewById(R.id.tv_hint);
        // The tip bar is hidden unless the reward JSON exists and has a non-empty "tip". The
        // selected state is what lets a marquee TextView scroll its text.
        String tipStr = rankRewardJson != null ? rankRewardJson.optString("tip") : "";
        if (TextUtils.isEmpty(tipStr))
        {
            tipLayout.setVisibility(View.GONE);
        } else
        {
            tipLayout.setVisibility(View.VISIBLE);
            tipText.setText(tipStr);
            tipText.setSelected(true);
        }

        //  创建榜单选择对话框
        durationDialog = new RankDurationDialog(this);
    }

    private void createHandler() {
        // Bound to the main looper, so messages sent from pool threads are handled where views may
        // be touched.
        rankHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == MSG_RANK_LOADED) {
                    // A null list means the request failed, which is kept apart from a successful
                    // empty list.
                    if (rankList == null) {
                        showState(STATE_FAILED);
                    } else if (rankList.size() == 0) {
                        showState(STATE_NO_DATA);
                    } else {
                        rankAdapter.notifyDataSetChanged();
                        showState(STATE_DATA);
                    }
                }

                if (msg.what == MSG_REWARD)
                {
                    // The list of RewardInfo built by loadRewardInfo; a null or empty list
                    // triggers neither the dialog nor the tab refresh.
                    List arr = (List) msg.obj;
                    if (arr != null && arr.size() != 0)
                    {
                        // A reply that arrives once the user has left shows no dialog, as the
                        // screen's window is gone; the user tab is still refreshed.
                        if (!isFinishing() && !isDestroyed())
                        {
                            RankRewardDialog dialog = new RankRewardDialog(RankActivity.this,
                                    arr);
                            dialog.show();
                        }
                        // This runs for every non-empty reward list, whether or not the dialog
                        // could be shown.
                        HomeActivity.getInstance().refreshTabFragment();
                    }
                }
            }
        };
    }

    private RankAdapter rankAdapter;

    @Override
    public void onClick(View view) {
        // The three id checks are independent, and a clicked view matches at most one of them.
        if (view.getId() == R.id.iv_back) {
            onBackPressed();
        }

        if (view.getId() == R.id.tv_requery) {
            //  重新加载排行榜
            loadRankList();
        }

        if (view.getId() == R.id.ll_duration) {
            // The period selector is disabled on tab 1, so a tap there opens nothing.
            if (!durationEnabled) {
                return;
            }

            //  显示有效期选择列表
            durationDialog.showWithSelection(duration, new ResultCallback<String>() {
                @Override
                public void onResult(String s) {
                    duration = s;
                    //  更新榜单有效期
                    if (duration.equals(DURATION_OPTIONS[0])) {
                        durationText.setText("总榜");
                    }
                    if (duration.equals(DURATION_OPTIONS[1])) {
                        durationText.setText("周榜");
                    }
                    if (duration.equals(DURATION_OPTIONS[2])) {
                        durationText.setText("月榜");
                    }
                    //  刷新排行榜
                    loadRankList();
                }
            });
        }
    }

    /**
     * Enabled mode restores full opacity and labels the current period. Disabled mode dims the
     * selector to 0.4 and shows the overall label without changing duration, so loadRankList still
     * sends the stored value.
     */
    private void setDurationEnabled(boolean enabled) {
        durationEnabled = enabled;
        if (enabled) {
            durationLayout.setAlpha(1f);
            if (duration.equals(DURATION_OPTIONS[0])) {
                durationText.setText("总榜");
            }
            if (duration.equals(DURATION_OPTIONS[1])) {
                durationText.setText("周榜");
            }
            if (duration.equals(DURATION_OPTIONS[2])) {
                durationText.setText("月榜");
            }
        } else {
            durationLayout.setAlpha(0.4f);
            durationText.setText("总榜");
        }
    }

    private void loadRankList() {   //  加载排行榜单
        showState(STATE_LOADING);

        // Defaults to the label for tab 0. Tabs 1 to 3 overwrite it, and any rankType outside 0–3
        // would keep the default with the selector state left unchanged.
        String a = "粉丝";
        if (rankType == 0) {
            //  粉丝榜
            setDurationEnabled(true);
        }

        if (rankType == 1) {
            a = "同款";
            setDurationEnabled(false);
        }

        if (rankType == 2) {
            a = "点赞";
            setDurationEnabled(true);
        }

        if (rankType == 3) {
            a = "积分消耗";
            setDurationEnabled(true);
        }

        // Copies for the anonymous task. requestType snapshots the tab at queue time, while
        // duration is read on the worker thread when the task actually runs.
        String finalA = a;
        int requestType = rankType;
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // requestType is the tab this task was queued for. The list is applied only if
                // the tab is still the same after the request returns, so a reply for a tab the
                // user has already left is dropped.
                List<RankInfo> rankInfos = MeituApi.getInstance().getRankList(finalA, duration);
                //  只保留当前榜单类别的结果
                if (requestType == rankType) {
                    // rankList is assigned on the worker thread; the adapter is notified only when
                    // the handler processes the message on the main thread.
                    rankList = rankInfos;
                    rankHandler.sendEmptyMessage(MSG_RANK_LOADED);
                }
            }
        });
    }

    //  切换数据显示状态
    private void showState(int state) {
        // Every branch sets all four layouts, so a state switch never leaves two of them visible.
        if (state == STATE_DATA) {
            dataLayout.setVisibility(View.VISIBLE);
            failedLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
        if (state == STATE_NO_DATA) {
            dataLayout.setVisibility(View.GONE);
            failedLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
        if (state == STATE_LOADING) {
            dataLayout.setVisibility(View.GONE);
            failedLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (state == STATE_FAILED) {
            dataLayout.setVisibility(View.GONE);
            failedLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // selectedPosition is set only when a row opens the user page, and it stays -1 until then.
        // After the user returns, the row's follow flag is recomputed by matching its id against
        // the shared following list. For example, if id 42 appears in that list, the flag becomes
        // 1, and the row is redrawn.
        if (requestCode == REQUEST_USER_PAGE && selectedPosition >= 0) {
            boolean isFollowed = false;
            for (int a = 0; a < AppConfig.followingList.size(); a++) {
                if (AppConfig.followingList.get(a).getId() == rankList.get(selectedPosition).getId()) {
                    isFollowed = true;
                    break;
                }
            }
            if (isFollowed) {
                rankList.get(selectedPosition).setFollowed(1);
            } else {
                rankList.get(selectedPosition).setFollowed(0);
            }

            rankAdapter.notifyItemChanged(selectedPosition);
        }
    }

    /**
     * A tab click sets rankType, then rebinds every tab so the highlight moves, then reloads the
     * list for the new tab.
     */
    private class TabAdapter extends RecyclerView.Adapter<TabViewHolder> {
        @NonNull
        @Override
        public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = inflater.inflate(R.layout.item_rank_lable, parent, false);
            return new TabViewHolder(rootView);
        }


        @Override
        public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {
            holder.textView.setText(tabNames[position]);

            // The current tab gets the green text on a light green background; the others get the
            // default label colours.
            if (rankType == position) {
                holder.cornerView.setBackgroundColor(0xFFCEE2D7);
                holder.textView.setTextColor(getResources().getColor(R.color.green));
            } else {
                holder.cornerView.setBackgroundColor(getResources().getColor(R.color.home_lable_color));
                holder.textView.setTextColor(getResources().getColor(R.color.black_unchanged));
            }

            holder.cornerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured at bind time, which holds because the tab set is
                    // fixed and positions never shift.
                    rankType = position;
                    notifyDataSetChanged();

                    loadRankList();
                }
            });
        }

        @Override
        public int getItemCount() {
            return tabNames.length;
        }
    }

    private class TabViewHolder extends RecyclerView.ViewHolder {
        private RLRoundCorner cornerView;
        private TextView textView;

        public TabViewHolder(@NonNull View itemView) {
            super(itemView);
            cornerView = itemView.findViewById(R.id.rlrcorner);
            textView = itemView.findViewById(R.id.tv);
        }
    }


    private int selectedPosition = -1;  //  选中的排行人员


    private class RankAdapter extends RecyclerView.Adapter<RankViewHolder> {
        /**
         * A 50dp avatar size converted to pixels once per adapter and used to size every avatar
         * load.
         */
        private int avatarSize = DeviceUtils.dpToPx(50f);

        @NonNull
        @Override
        public RankViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View rootView = inflater.inflate(R.layout.item_rank_rank, parent, false);
            return new RankViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(@NonNull RankViewHolder holder, int position) {
            RankInfo rankInfo = rankList.get(position);

            // The border image is hidden when its URL is null, the literal text "null", or empty.
            if (rankInfo.getHeadBorderImg() == null || rankInfo.getHeadBorderImg().equals("null") || TextUtils.isEmpty(rankInfo.getHeadBorderImg())) {
                holder.vipSignView.setVisibility(View.GONE);
            } else {
                holder.vipSignView.setVisibility(View.VISIBLE);
                // Loads the border at its native size with no transformation, falling back to the
                // error header image on failure.
                GlideHelper.withContext(AppTu.getInstance()).load(rankInfo.getHeadBorderImg()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(null).error(R.mipmap.iv_err_header).placeholder(null).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).dontTransform().into(holder.vipSignView);
            }

            // Rows 0 to 2 show medal images in place of the rank number, and every later row shows
            // the number text.
            if (position == 0) {
                //  第一名
                holder.awardView.setVisibility(View.VISIBLE);
                holder.rankView.setVisibility(View.GONE);
                holder.awardView.setImageResource(R.mipmap.ic_rank_award1);

                // The first-place reward image appears only on the weekly period, off tab 1, and
                // when the JSON has a non-empty "first" URL. In every other case it is hidden, so
                // a recycled row never keeps an old image showing.
                if (duration.equals(DURATION_OPTIONS[1])  && rankType != 1 && rankRewardJson != null &&
                        !TextUtils.isEmpty(rankRewardJson.optString("first"))
                )
                {
                    //  显示第一名奖励的商品
                    holder.rewardView.setVisibility(View.VISIBLE);
                    Glide.with(RankActivity.this).load(rankRewardJson.optString("first"))
                            .into(holder.rewardView);
                } else
                {
                    holder.rewardView.setVisibility(View.GONE);
                }
            } else if (position == 1) {
                //  第二名
                holder.awardView.setVisibility(View.VISIBLE);
                holder.rankView.setVisibility(View.GONE);
                holder.awardView.setImageResource(R.mipmap.ic_rank_award2);

                if (duration.equals(DURATION_OPTIONS[1])  && rankType != 1 && rankRewardJson != null &&
                        !TextUtils.isEmpty(rankRewardJson.optString("second"))
                )
                {
                    //  显示第二名奖励的商品
                    holder.rewardView.setVisibility(View.VISIBLE);
                    Glide.with(RankActivity.this).load(rankRewardJson.optString("second"))
                            .into(holder.rewardView);
                } else
                {
                    holder.rewardView.setVisibility(View.GONE);
                }
            } else if (position == 2) {
                //  第三名
                holder.awardView.setVisibility(View.VISIBLE);
                holder.rankView.setVisibility(View.GONE);
                holder.awardView.setImageResource(R.mipmap.ic_rank_award3);

                if (duration.equals(DURATION_OPTIONS[1])  && rankType != 1 && rankRewardJson != null &&
                        !TextUtils.isEmpty(rankRewardJson.optString("third"))
                )
                {
                    //  显示第三名奖励的商品
                    holder.rewardView.setVisibility(View.VISIBLE);
                    Glide.with(RankActivity.this).load(rankRewardJson.optString("third"))
                            .into(holder.rewardView);
                } else
                {
                    holder.rewardView.setVisibility(View.GONE);
                }
            } else {
                holder.awardView.setVisibility(View.GONE);
                holder.rankView.setVisibility(View.VISIBLE);
                holder.rewardView.setVisibility(View.GONE);
            }

            // Set on every row, even the top three whose number view is hidden.
            holder.rankView.setText("" + (position + 1));

            Glide.with(RankActivity.this).load(rankInfo.getHeadImgUrl()).override(
                    avatarSize, avatarSize).into(holder.headView);
            holder.nameView.setText(rankInfo.getNickName());

            if (rankType == 0) {
                int fans = rankInfo.getCount();
                // Counts of 10000 or more are shown in units of ten thousand with one decimal, for
                // example 12345 becomes 1.2345, then "1.2", then "粉丝 1.2w". Smaller counts print
                // as plain integers, so 9999 shows "9999". Locale.US keeps the separator a dot so
                // parseDouble accepts it.
                holder.desView.setText("粉丝 " + (fans >= 10000 ? Double.parseDouble(new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US)).format(fans / 10000d)) + "w" : fans));
            }

            if (rankType == 1) {
                int count = rankInfo.getCount();
                // Divides by 10000 with suffix "w" at 10000 and above, otherwise by 1000 with
                // suffix "k". For example 2500 becomes 2.5 and shows "被同款2.5k". The count 345
                // gives ".3" from the format, which parses to 0.3 and shows "0.3k".
                double dataA = count / (count >= 10000 ? 10000d : 1000d);
                dataA = Double.parseDouble(new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US)).format(dataA));
                holder.desView.setText("被同款" + dataA + (count >= 10000? "w" : "k"));
            }

            if (rankType == 2) {
                int count = rankInfo.getCount();
                // Same scaling as tab 1: 25000 becomes 2.5 and shows "获赞2.5w", while 800 shows
                // "获赞0.8k".
                double dataA = count / (count >= 10000 ? 10000d : 1000d);
                dataA = Double.parseDouble(new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US)).format(dataA));
                holder.desView.setText("获赞" + dataA + (count >= 10000? "w" : "k"));
            }

            if (rankType == 3)
            {
                // The absolute value is shown, so a count of -23000 displays as "2.3w" and -500 as
                // "500".
                int count =  Math.abs( rankInfo.getCount()  );
                StringBuilder desc = new StringBuilder("总消耗积分 ");
                if (count >= 10_000)
                {
                    double dataA = Double.parseDouble(new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US)).format(count / 10_000d));
                    desc.append(dataA);
                    desc.append("w");
                } else
                {
                    desc.append(count);
                }
                holder.desView.setText(desc.toString());
            }

            // The ids are compared as strings. The signed-in user's own row hides the follow
            // button, and the row-click path below skips the user page for that same row.
            if (String.valueOf(rankInfo.getId()).equals(UserSessionManager.getCurrentUser().getId())) {
                //  自己
                holder.followContainer.setVisibility(View.GONE);
            } else {
                holder.followContainer.setVisibility(View.VISIBLE);

                if (rankInfo.getFollowed() == 1) {
                    //  关注
                    holder.followText.setText("已关注");
                    holder.followText.setTextColor(0xFF000000);

                    holder.followContainer.setBackgroundColor(getResources().getColor(R.color.followBG));
                } else {
                    //  未关注
                    holder.followText.setText("关注");
                    holder.followText.setTextColor(0xFFFFFFFF);

                    holder.followContainer.setBackgroundColor(getResources().getColor(R.color.green));
                }
            }


            // A new listener is made on every bind and serves both the follow text and the whole
            // row, which it tells apart by the clicked view.
            RankItemClickListener rankItemClickListener = new RankItemClickListener(holder, rankInfo, position);
            holder.followText.setOnClickListener(rankItemClickListener);
            holder.itemView.setOnClickListener(rankItemClickListener);
        }

        @Override
        public int getItemCount() {
            if (rankList == null) return 0;
            return rankList.size();
        }

        private class RankItemClickListener implements View.OnClickListener {
            private final RankViewHolder holder;
            private final RankInfo rankInfo;
            private final int position;

            public RankItemClickListener(@NonNull RankViewHolder holder, RankInfo rankInfo, int position) {
                this.holder = holder;
                this.rankInfo = rankInfo;
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                // The flag flips between 0 and 1, and the button redraws at once before the
                // request is queued. FollowRunnable reads the already flipped flag to choose
                // follow or unfollow.
                if (view == holder.followText) {
                    //  关注/取消关注
                    rankInfo.setFollowed(1 - rankInfo.getFollowed());

                    if (rankInfo.getFollowed() == 1) {
                        //  关注
                        holder.followText.setText("已关注");
                        holder.followText.setTextColor(0xFF000000);

                        holder.followContainer.setBackgroundColor(getResources().getColor(R.color.followBG));
                    } else {
                        //  未关注
                        holder.followText.setText("关注");
                        holder.followText.setTextColor(0xFFFFFFFF);

                        holder.followContainer.setBackgroundColor(getResources().getColor(R.color.green));
                    }

                    ThreadPoolOperator.getInstance().execute(new FollowRunnable());
                }

                if (view == holder.itemView) {
                    //  进入用户页面，此人非自己
                    if (String.valueOf(rankInfo.getId()).equals(UserSessionManager.getCurrentUser().getId())) {
                        return;
                    }

                    Intent intent = new Intent(RankActivity.this, UserPageActivity.class);
                    intent.putExtra("UserId", rankInfo.getId());

                    // Saved so onActivityResult knows which row to refresh when the user page
                    // returns.
                    selectedPosition = position;
                    startActivityForResult(intent, REQUEST_USER_PAGE);
                }
            }

            private class FollowRunnable implements Runnable {
                @Override
                public void run() {
                    List followingList;
                    try {
                        // A flag of 1 means the user just followed, so it creates the follow;
                        // otherwise it deletes it.
                        if (rankInfo.getFollowed() == 1) {
                            //  关注
                            followingList = MeituApi.getInstance().createFollow("" + rankInfo.getId());
                        } else {
                            //  取消关注
                            followingList = MeituApi.getInstance().deleteFollow("" + rankInfo.getId());
                        }

                        // A null reply leaves the shared following list as it was. A non-null
                        // reply replaces it whole on the main thread, and its size becomes the
                        // user's count.
                        if (followingList != null) {
                            final List replied = followingList;
                            runOnUiThread(() -> {
                                AppConfig.followingList.clear();
                                AppConfig.followingList.addAll(replied);
                                UserSessionManager.getCurrentUser().setFollowersCount(AppConfig.followingList.size());
                            });
                        }
                    } catch (AppException e) {
                        // Only AppException is caught here, and it reverts the row and shows the
                        // message on the main thread.
                        runOnUiThread(new FollowResultRunnable(e));
                    }
                }

                private class FollowResultRunnable implements Runnable {
                    private final AppException ex;

                    public FollowResultRunnable(AppException e) {
                        ex = e;
                    }

                    @Override
                    public void run() {
                        //  撤销关注状态
                        rankInfo.setFollowed(1 - rankInfo.getFollowed());
                        notifyItemChanged(position);

                        ToastUtils.showToastInApp("" + ex.getMessage());
                    }
                }
            }
        }
    }

    private class RankViewHolder extends RecyclerView.ViewHolder {
        private ImageView awardView;    //  领奖
        private TextView rankView;      //  名次
        private RoundImageView headView;    //  头像
        private TextView nameView;          //  昵称
        private TextView desView;           //  描述：粉丝0、被同款0、获赞0
        private RLRoundCorner followContainer;
        private TextView followText;        //  关注
        private ImageView rewardView;       //  榜单奖励
        private ImageView vipSignView;
        public RankViewHolder(@NonNull View itemView) {
            super(itemView);
            awardView = itemView.findViewById(R.id.iv_award);
            rankView = itemView.findViewById(R.id.tv_rank);
            headView = itemView.findViewById(R.id.iv_head);
            nameView = itemView.findViewById(R.id.tv_name);
            desView = itemView.findViewById(R.id.tv_des);
            followContainer = itemView.findViewById(R.id.rlr_follow);
            followText = itemView.findViewById(R.id.tv_follow);
            rewardView = itemView.findViewById(R.id.iv_reward);
            vipSignView = itemView.findViewById(R.id.iv_vip_sign);
        }
    }

    /**
     * One accepted entry of the reward reply: its type, rank, and the "num" field stored as count.
     */
    public static class RewardInfo
    {
        public String type;
        public int rank;    //排名
        public int count;

    }
    //  领取排行榜奖励
    private void loadRewardInfo()
    {
        // Logged-out users never request rewards, so MSG_REWARD is never sent for them.
        if (!UserSessionManager.isLoggedIn())
        {
            return;
        }
        ThreadPoolOperator.getInstance()
                .execute( new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            String json = MeituApi.getInstance().getRankPointReward();

                            // Entries with an empty type, or a rank or num of zero or less, are
                            // dropped. For example, rank 3 with num 0 is skipped, while rank 1
                            // with num 5 is kept.
                            List rewardInfoList = new ArrayList<RewardInfo>();

                            JSONArray arr = new JSONArray(json);
                            for (int a = 0;a < arr.length() ; a++)
                            {
                                JSONObject itemObj = arr.getJSONObject(a);

                                RewardInfo info = new RewardInfo();

                                String type = itemObj.optString("type");
                                int rank = itemObj.optInt("rank");
                                int count = itemObj.optInt("num");

                                if (TextUtils.isEmpty(type) || rank <= 0 || count <= 0)
                                {

                                }else
                                {
                                    info.type = type;
                                    info.rank = rank;
                                    info.count = count;

                                    rewardInfoList.add(info);
                                }
                            }

                            // If no entry survives the filter, nothing is posted and the dialog
                            // never appears.
                            if (rewardInfoList.size() <= 0)
                            {
                                return;
                            }else
                            {
                                //  更新数据
                                try {
                                    // The user info result is discarded, and any failure here is
                                    // swallowed, so the reward message is still sent. The session
                                    // id string is parsed as an Integer for the call.
                                    MeituApi.getInstance().getUserInfo(Integer
                                            .valueOf(UserSessionManager.getCurrentUser()
                                                    .getId()));
                                }catch (Exception e){
                                }
                            }

                            // Any exception before this point, such as a bad reply or a JSON
                            // error, ends the task through the outer catch without posting
                            // anything.
                            Message msg = rankHandler.obtainMessage();
                            msg.obj = rewardInfoList;
                            msg.what = MSG_REWARD;
                            rankHandler.sendMessage(msg);

                        } catch (Exception e)
                        {
                        }
                    }
                })
        ;
    }

}
