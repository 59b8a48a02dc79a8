/*
 * Shows another user's profile page, with a header filled from profile data and two tabs: the
 * user's released works in a two-column staggered grid, and their rewards in a linear list.
 * Profile data and each page of list data are fetched on ThreadPoolOperator threads. The results
 * are posted to UiHandler, which binds views on the main thread and drops replies from superseded
 * list requests by comparing request ids. SmartRefreshLayout drives paging through the shared
 * requestPage field. Video item holders are cached by adapter position, so lifecycle callbacks can
 * pause or release them. The follow button rewrites the shared AppConfig.followingList under its
 * lock, and horizontal swipes on either list or on the empty placeholder switch between the two
 * tabs.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;
import com.obvetro.meitubao.Infos.FollowInfo;
import com.obvetro.meitubao.Infos.LableInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.UserPagerInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adapter.RewardAdapter;
import com.obvetro.meitubao.model.LocalResource;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.LableInfoStorage;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.StaggeredDividerItemDecoration;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.adapter.StaggerdPaintingsAdapter;
import com.obvetro.meitubao.view.ui.MyTextView;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.view.NumberTextView;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;
import com.obvetro.meitubao.view.ui.view.RoundImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the works adapter's listener so the adapter can call back into this page: it reports
 * ready video holders, taps, load results and layout requests. Implements View.OnClickListener so
 * one onClick handles every clickable view registered in bindViews.
 */
public class UserPageActivity extends BaseActivity implements StaggerdPaintingsAdapter.PaintingsListener, View.OnClickListener {
    /**
     * Target user id from the "UserId" extra; 0 means no user was passed. Every profile, works,
     * rewards and follow call uses this id.
     */
    private int userId;
    /**
     * Written by worker threads in initContent and onActivityResult, read on the main thread once
     * message 1000 arrives. It stays null until the first successful load, so click handlers and
     * the follow update check it before use.
     */
    private UserPagerInfo userInfo;
    private SmartRefreshLayout refreshLayout;
    private View worksTab;
    private View rewardTab;
    private TextView worksTabLabel;
    private TextView rewardTabLabel;


    private LinearLayout rewardContainer;
    private LinearLayout worksContainer;
    private ImageView banner;
    private RecyclerView worksRecycler;

    /**
     * Copied into the LableInfo tag name that onPicClicked passes to the community page.
     */
    private String sortType = "最新";
    private int pageNumber = 1;
    private ImageView vipSignView;
    private RecyclerView medalRecycler;
    /**
     * Created during field initialisation, which runs on the main thread, so its messages are
     * handled on the main looper; the worker threads only post to it.
     */
    private UiHandler uiHandler = new UiHandler(UserPageActivity.this);
    private StaggerdPaintingsAdapter worksAdapter;
    private StaggeredGridLayoutManager worksLayoutManager;
    /**
     * Starts at -1 so the first switchTab(0, true, ...) call is not skipped as already selected.
     * After that it is 0 for works and 3 for rewards, and the refresh, swipe and community-page
     * code branch on it.
     */
    private int currentTab = -1;
    private int navBarColor;
    private RecyclerView rewardRecycler;
    private RewardAdapter rewardAdapter;
    private LoadingDialog2 loadingDialog;
    /**
     * -1 matches the id given to the leading entry of LabelFilterAdapter, so that entry is drawn
     * as selected until another label is picked.
     */
    private int selectedLabelId = -1;
    /**
     * The touch fields below belong to the intercept listener that setupTouchListeners attaches to
     * both recyclers, so one gesture's state is shared between them.
     */
    private float touchDownX = 0f;
    private float touchDownY = 0f;
    private boolean gestureActive = false;
    private boolean intercepting = false;
    private boolean swiping = false;
    private boolean verticalScroll = false;
    private String[] filterNames = {"全部", "已通过"};
    private int filterIndex = 0;
    /**
     * Passed as-is to getRewardsByUser for every reward page.
     */
    private Integer typeFilter = null;
    /**
     * Page index shared by both tabs. switchTab and reloadFirstPage reset it to 1, and
     * loadNextPage increments it. Worker threads read it when the request runs, and UiHandler
     * reads it when the reply arrives to decide between replacing and appending.
     */
    private int requestPage = 1;
    private TextView emptyTextView;
    private RecyclerView placeholderRecycler;
    private boolean dataLoading = false;
    /**
     * Set in onCreate and returned by getInstance().
     */
    public static UserPageActivity currentInstance;
    // view mode: 1 = works list, 2 = reward list
    private int viewMode = 1;
    private AppBarLayout appBar;
    private Toolbar toolbar;
    private TextView titleNameView;
    private ConstraintLayout sinkLayout;
    /**
     * Horizontal medal strip adapter, filled by bindUserInfo from a comma-separated URL string.
     */
    private MedalAdapter medalAdapter = new MedalAdapter();
    private NumberTextView medalCountText;
    private ConstraintLayout medalLayout;
    private ImageView genderView;
    private TextView nameView;
    private TextView areaView;
    private RoundImageView headerImage;
    private Button followButton;
    private ImageView toppingButton;
    private TextView signView;
    private TextView titleView;
    private MyTextView fansView;
    private MyTextView followingView;
    private MyTextView likedView;
    private MyTextView releaseView;
    private MyTextView paintSameView;

    /**
     * setContentView must run before bindViews, and bindViews before initContent, because
     * initContent uses the views bound there. The static instance is published here so getInstance
     * works from other screens.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_userpage);
        navBarColor = ContextCompat.getColor(UserPageActivity.this, R.color.white);

        // Static handle for getInstance; onDestroy clears it only while it still points at this
        // instance.
        currentInstance = UserPageActivity.this;

        if (getIntent() != null) {
            userId = getIntent().getIntExtra("UserId", 0);
        }
        // A missing or zero extra is treated as no user: a toast is shown and the page is asked to
        // close.
        if (userId == 0) {
            ToastUtils.showToastInApp("用户不存在");
            finish();
        }
        bindViews();
        initContent();
    }

    /**
     * Looks up every view once and registers this activity as the click listener. Each id that
     * gets a listener here needs a matching case in onClick, or the click falls through to the
     * default branch.
     */
    private void bindViews() {
        rewardRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        rewardContainer = (LinearLayout) findViewById(R.id.lin_reward);
        worksContainer = (LinearLayout) findViewById(R.id.lin_work);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        medalCountText = (NumberTextView) findViewById(R.id.tv_medal);
        medalLayout = (ConstraintLayout) findViewById(R.id.cli_medal);
        medalLayout.setOnClickListener(this);
        medalRecycler = (RecyclerView) findViewById(R.id.recy_medal);
        vipSignView = (ImageView) findViewById(R.id.iv_vip_sign);
        toppingButton = (ImageView) findViewById(R.id.iv_topping);
        toppingButton.setOnClickListener(this);
        sinkLayout = (ConstraintLayout) findViewById(R.id.fl_sink);
        findViewById(R.id.iv_back).setOnClickListener(this);
        emptyTextView = (TextView) findViewById(R.id.tv_notdata);
        placeholderRecycler = (RecyclerView) findViewById(R.id.view_empty_placeholder);
        // The placeholder list gets one tall blank item from PlaceholderAdapter. The empty state
        // can then still be scrolled and swiped, which lets the app bar collapse and the tabs
        // switch.
        if (placeholderRecycler != null) {
            placeholderRecycler.setLayoutManager(new LinearLayoutManager(UserPageActivity.this));
            placeholderRecycler.setAdapter(new PlaceholderAdapter());
        }
        genderView = (ImageView) findViewById(R.id.iv_sex);
        nameView = (TextView) findViewById(R.id.tv_name);
        titleNameView = (TextView) findViewById(R.id.tv_name2);
        worksRecycler = (RecyclerView) findViewById(R.id.recycleview);
        followButton = (Button) findViewById(R.id.tv_follow);
        followButton.setOnClickListener(this);
        areaView = (TextView) findViewById(R.id.tv_area);
        headerImage = (RoundImageView) findViewById(R.id.iv_header);
        headerImage.setOnClickListener(this);
        banner = (ImageView) findViewById(R.id.banner);
        banner.setOnClickListener(this);
        worksTab = findViewById(R.id.lab_works);
        rewardTab = findViewById(R.id.lab_reward);
        worksTabLabel = (TextView) findViewById(R.id.tv_lab_works);
        rewardTabLabel = (TextView) findViewById(R.id.tv_lab_reward);
        signView = (TextView) findViewById(R.id.tv_sign);
        titleView = (TextView) findViewById(R.id.tv_title);
        this.worksTab.setOnClickListener(this);
        this.rewardTab.setOnClickListener(this);
        fansView = (MyTextView) findViewById(R.id.tv_fans);
        fansView.setOnClickListener(this);
        followingView = (MyTextView) findViewById(R.id.tv_concern);
        followingView.setOnClickListener(this);
        likedView = (MyTextView) findViewById(R.id.tv_like);
        likedView.setOnClickListener(this);
        releaseView = (MyTextView) findViewById(R.id.tv_issue);
        paintSameView = (MyTextView) findViewById(R.id.tv_same);
        paintSameView.setOnClickListener(this);
    }

    /**
     * Looks up the platform's "status_bar_height" dimen by name. getIdentifier returns 0 when no
     * such resource exists, so the method then returns 0 rather than failing.
     */
    private int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Wires layout managers, adapters, scroll and offset listeners, and refresh callbacks. It then
     * starts the profile fetch and selects the works tab, which triggers the first page load.
     */
    private void initContent() {
        rewardRecycler.setLayoutManager(new LinearLayoutManager(UserPageActivity.this));
        loadingDialog = new LoadingDialog2(UserPageActivity.this, "正在加载，请稍候~", false, false, false);
        new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());

        getWindow().setNavigationBarColor(navBarColor);
        banner.setOnClickListener(this);
        // Maps the app bar offset to a collapse ratio between 0 and 1 and drives three effects
        // from it. Example with scroll range 600 and offset -480: the ratio is 0.8, the sink
        // layout alpha is 0.2, the title alpha is 0, and the toolbar alpha is 204. At offset -570
        // the ratio is 0.95, the sink layout turns invisible, the title alpha is 0.75, and the
        // toolbar alpha is 242.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                // A zero range happens before the bar is measured or when it cannot scroll;
                // returning here avoids dividing by zero.
                if (totalScrollRange == 0) {
                    return;
                }
                float collapseRatio = Math.min(1f, Math.max(0f,
                        (float) Math.abs(verticalOffset) / (float) totalScrollRange));
                if (sinkLayout != null) {
                    sinkLayout.setAlpha(1f - collapseRatio);
                    if (collapseRatio >= 0.95f) {
                        sinkLayout.setVisibility(View.INVISIBLE);
                    } else {
                        sinkLayout.setVisibility(View.VISIBLE);
                    }
                }
                if (titleNameView != null) {
                    if (collapseRatio > 0.8f) {
                        // The title fades in only over the last fifth of the collapse: multiplying
                        // by 5 maps ratios 0.8 to 1.0 onto alpha 0 to 1.
                        float titleAlpha = (collapseRatio - 0.8f) * 5f;
                        titleNameView.setAlpha(titleAlpha);
                    } else {
                        titleNameView.setAlpha(0f);
                    }
                }
                if (toolbar != null) {
                    // Keeps the RGB of main_bg and only scales its alpha from 0 to 255 with the
                    // collapse ratio.
                    int baseColor = getResources().getColor(R.color.main_bg);
                    int red = Color.red(baseColor);
                    int green = Color.green(baseColor);
                    int blue = Color.blue(baseColor);
                    int alphaValue = (int) (collapseRatio * 255);
                    int colorWithAlpha = Color.argb(alphaValue, red, green, blue);
                    toolbar.setBackgroundColor(colorWithAlpha);
                }
            }
        });

        // Exceptions thrown during child layout are printed instead of propagated, so a failed
        // layout pass does not end the activity.
        worksLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        // With GAP_HANDLING_NONE the manager does not move items between columns on its own. Span
        // assignments are reset explicitly here and again when the grid settles near the top.
        worksLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        worksLayoutManager.invalidateSpanAssignments();
        worksRecycler.setHasFixedSize(true);
        // With no item animator, data changes and appends show without animation.
        worksRecycler.setItemAnimator(null);
        worksRecycler.setLayoutManager(worksLayoutManager);
        worksRecycler.setHasFixedSize(true);
        worksRecycler.setItemViewCacheSize(20);
        worksRecycler.setDrawingCacheEnabled(true);
        worksRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        worksRecycler.addItemDecoration(new StaggeredDividerItemDecoration(UserPageActivity.this, 10f, 2));

        // The page is passed both as context and as the PaintingsListener, so the adapter's
        // callbacks land in the methods of this class.
        worksAdapter = new StaggerdPaintingsAdapter(UserPageActivity.this, UserPageActivity.this,4);
        worksRecycler.setAdapter(worksAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(UserPageActivity.this, RecyclerView.HORIZONTAL, false);
        medalRecycler.setLayoutManager(layoutManager);
        // Medals scroll horizontally with a 10 px left gap before every medal except the first.
        medalRecycler.addItemDecoration(new SpaceItemDecoration(10));
        medalRecycler.setAdapter(medalAdapter);
        // Tracks drag and idle states for video playback and toggles the back-to-top button from
        // the last visible positions.
        worksRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
            private boolean enabled = true;

            @Override
            public void onScrollStateChanged(RecyclerView recycler, int newState) {
                scrollState = newState;
                try {
                    // On drag, the adapter is told that scrolling started. On idle, any pending
                    // preload is cancelled and a new one is posted 300 ms later. Several idle
                    // states within 300 ms therefore start only one preload. The same runnable
                    // field is cancelled in onPause and onDestroy.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        scrolling = true;
                        if (null != worksAdapter) {
                            worksAdapter.handleScrollStateChanged(recycler);
                        }
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        scrolling = false;
                        if (null != worksAdapter) {
                            worksAdapter.handleScrollStateChanged(recycler);
                        }
                        if (runnable != null) {
                            delayHandler.removeCallbacks(runnable);
                        }
                        runnable = () -> runRefresh();
                        delayHandler.postDelayed(runnable, 300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The two-element array matches the grid's two columns. When either column's first
                // fully visible item is position 1 at rest, spans are re-assigned so the columns
                // line up again near the top.
                int[] firstVisiblePosition = new int[2];
                worksLayoutManager.findFirstCompletelyVisibleItemPositions(firstVisiblePosition);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (firstVisiblePosition[0] == 1 || firstVisiblePosition[1] == 1)) {
                    worksLayoutManager.invalidateSpanAssignments();
                }
            }

            private void runRefresh() {
                try {
                    preloadVisibleVideos();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Shows the back-to-top button once the larger of the first and last column's last
                // visible positions passes 5. Example: last positions [6, 5] give 6, and the
                // button shows; [4, 5] give 5, and it hides.
                StaggeredGridLayoutManager layout = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                int spanCount = layout.getSpanCount();
                int[] lastPositions = new int[spanCount];
                if (spanCount > 0) {
                    layout.findLastVisibleItemPositions(lastPositions);
                    int lo1 = lastPositions[0];
                    int lo2 = lastPositions[spanCount - 1];
                    int last = Math.max(lo1, lo2);
                    if (last > 5) {
                        toppingButton.setVisibility(View.VISIBLE);
                    } else {
                        toppingButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Fetches the profile on a pool thread and stores it in userInfo before sending message
        // 1000. That message is the 0x3E8 case in UiHandler, which binds the header. A failed
        // fetch only shows a toast on the main thread.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    userInfo = MeituApi.getInstance().getUserInfo(userId);
                    uiHandler.sendEmptyMessage(1000);
                } catch (AppException e) {
                    runOnUiThread(() -> ToastUtils.showToastInApp("用户信息获取失败"));
                }
            }
        });
        // 默认显示作品列表
        switchTab(0, true,true);

        // Builds the label filter grid with four columns backed by LabelFilterAdapter. Tapping a
        // label there changes selectedLabelId, the works tab text, and reloads the works list.
        View filterView = getLayoutInflater().inflate(R.layout.dialog_myworks_filter, null);
        RecyclerView rv = (RecyclerView) filterView.findViewById(R.id.recyclerView);
        rv.setLayoutManager(new GridLayoutManager(UserPageActivity.this, 4));
        LabelFilterAdapter labelAdapter = new LabelFilterAdapter();
        rv.setAdapter(labelAdapter);

        // Posted so it runs after the banner is laid out. A pivot at the top edge makes any
        // vertical scaling of the banner grow downward.
        banner.post(new Runnable() {
            @Override
            public void run() {
                banner.setPivotY(0f);
            }
        });
        // The works tab is shown first, so the reward container starts hidden.
        rewardContainer.setVisibility(View.GONE);
        rewardAdapter = new RewardAdapter(UserPageActivity.this, true, false, false, false);
        rewardRecycler.setAdapter(rewardAdapter);

        // attach touch listeners so tab-swipe behaviour is available on the list and placeholder
        setupTouchListeners();

        // hook up refresh listeners
        refreshLayout.setOnRefreshListener(layout -> reloadFirstPage(layout));
        // Pull-down goes through reloadFirstPage and pull-up through loadNextPage. The layout
        // argument is not used, because each loader finishes the refresh itself through UiHandler.
        refreshLayout.setOnLoadMoreListener(layout -> loadNextPage(layout));
    }

    /**
     * Resets paging to page 1 and reloads the current tab: tab 3 loads rewards and any other value
     * loads works.
     */
    private void reloadFirstPage(RefreshLayout layout) {
        // jump back to initial page and call proper loader
        requestPage = 1;
        if (currentTab != 3) {
            loadWorks();
        } else {
            loadRewards();
        }
    }

    /**
     * Increments the shared page before fetching. Example: after page 1 of works, a pull-up
     * requests page 2, and UiHandler appends that reply because requestPage is no longer 1.
     */
    private void loadNextPage(RefreshLayout layout) {
        // increment page and fetch more data for current tab
        requestPage++;
        if (currentTab != 3) {
            loadWorks();
        } else {
            loadRewards();
        }
    }

    /**
     * Dispatches by view id for every listener registered in bindViews and initContent.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.banner:
                {
                    // The literal text "null" is treated the same as a missing URL, so nothing
                    // opens for it.
                    if (userInfo == null || TextUtils.isEmpty(userInfo.getBackgroundImgUrl()) || userInfo.getBackgroundImgUrl().equals("null")) {
                        break;
                    }
                    // Opens the image viewer with a one-element IMAGE_LIST holding the background
                    // URL, with screenshots turned off.
                    Intent intent = new Intent(this, BoostActivity.class);
                    ArrayList<String> list = new ArrayList<>();
                    list.add(userInfo.getBackgroundImgUrl());
                    intent.putStringArrayListExtra("IMAGE_LIST", list);
                    intent.putExtra("screenshots", false);
                    startActivity(intent);
                    break;
                }
            case R.id.iv_header:
                {
                    if (userInfo == null || TextUtils.isEmpty(userInfo.getHeadImgUrl()) || userInfo.getHeadImgUrl().equals("null")) {
                        break;
                    }
                    Intent intent = new Intent(this, BoostActivity.class);
                    ArrayList<String> list = new ArrayList<>();
                    list.add(userInfo.getHeadImgUrl());
                    intent.putStringArrayListExtra("IMAGE_LIST", list);
                    intent.putExtra("screenshots", false);
                    startActivity(intent);
                    break;
                }
            case R.id.lab_works:
                // Passing true for ignoreIfSelected makes a tap on the already selected works tab
                // skip the reload. The reward tab passes false for anim, so the works grid is not
                // scrolled to the top.
                switchTab(0, true,true);
                break;
            case R.id.lab_reward:
                switchTab(3, true,false);
                break;
            case R.id.tv_follow:
                // Runs the follow toggle on a pool thread. The current state is read from the
                // shared following list by id. After deleteFollow or createFollow, the returned
                // list replaces AppConfig.followingList, and the logged-in user's followers count
                // is set to that list's size.
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean isFollow = false;
                            // Whether this user is followed is read from AppConfig.followingList by
                            // id, not from the button text.
                            synchronized (AppConfig.followingList) {
                                for (int i = 0; i < AppConfig.followingList.size(); i++) {
                                    if (AppConfig.followingList.get(i).getId() == userId) {
                                        isFollow = true;
                                        break;
                                    }
                                }
                            }
                            // Unfollow path: the button goes back to its not-followed style, and
                            // the local fans count drops by one but never below 0.
                            if (isFollow) {
                                List<FollowInfo> _follows = MeituApi.getInstance().deleteFollow(String.valueOf(userId));
                                replaceFollowingList(_follows);
                                UserSessionManager.getCurrentUser().setFollowersCount(AppConfig.followingList.size());

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        followButton.setBackground(getResources().getDrawable(R.drawable.act_publish_but_bg));
                                        followButton.setTextColor(getResources().getColor(R.color.white3));
                                        followButton.setText("关注");
                                        if (userInfo == null) {
                                            return;
                                        }
                                        if (userInfo.getFansCount() > 0) {
                                            userInfo.setFansCount(userInfo.getFansCount() - 1);
                                        }
                                        fansView.setNumber(userInfo.getFansCount());
                                    }
                                });

                            } else {
                                // Follow path: the button takes its followed style, and the local
                                // fans count rises by one.
                                List<FollowInfo> _follows = MeituApi.getInstance().createFollow(String.valueOf(userId));
                                replaceFollowingList(_follows);
                                UserSessionManager.getCurrentUser().setFollowersCount(AppConfig.followingList.size());

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        followButton.setBackground(getResources().getDrawable(R.drawable.act_publish_but_not_bg));
                                        followButton.setTextColor(getResources().getColor(R.color.black_unchanged));
                                        followButton.setText("已关注");
                                        if (userInfo == null) {
                                            return;
                                        }
                                        userInfo.setFansCount(userInfo.getFansCount() + 1);
                                        fansView.setNumber(userInfo.getFansCount());
                                    }
                                });
                            }
                        } catch (Exception e) {
                            runOnUiThread(() -> ToastUtils.showToastInApp("关注操作失败"));
                        }
                        // Always reloads follows and fans from the server afterwards and replaces
                        // both shared lists. It then asks HomeActivity to refresh its follow views
                        // on the main thread. An AppException here is ignored, so the lists keep
                        // their earlier contents.
                        try {
                            List<FollowInfo> _follows = MeituApi.getInstance().getFollows();
                            if (_follows != null) {
                                replaceFollowingList(_follows);
                            }
                            List<FollowInfo> fanList = MeituApi.getInstance().getFans();
                            if (fanList != null) {
                                AppConfig.followerList.clear();
                                AppConfig.followerList.addAll(fanList);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    HomeActivity.getInstance().updateHomeFollow();
                                    HomeActivity.getInstance().updateHomeNewFollow();
                                }
                            });
                        } catch (AppException ignored) {
                        }
                    }
                });
                break;
            case R.id.iv_topping:
                // Jumps straight to the top of the works grid without a smooth scroll.
                worksRecycler.scrollToPosition(0);
                break;
            case R.id.cli_medal:

                // Opens the medal page only after the profile is loaded. USER_GENDER carries the
                // userInfo object itself rather than a gender value.
                if (userInfo != null) {
                    Intent intent = new Intent(UserPageActivity.this, MedalActivity.class);
                    intent.putExtra("USERID", String.valueOf(userInfo.getId()));
                    intent.putExtra("USER_NAME", userInfo.getNickName());
                    intent.putExtra("USER_HEADIMG_URL", userInfo.getHeadImgUrl());
                    intent.putExtra("USER_GENDER", userInfo);
                    intent.putExtra("USER_HEADBORDERING_URL", userInfo.getHeadBorderImg());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Scrolls only for a non-empty id that differs from the last id reached. A repeated call with
     * the same id does nothing. An id that was not found leaves the remembered id unchanged, so it
     * is searched again next time.
     */
    public void scrollToPainting(String id) {
        if (!TextUtils.isEmpty(id))
            if (lastScrolledPaintingId == null) {
                smoothScrollToPainting(id);
            } else if (!lastScrolledPaintingId.equals(id)) {
                smoothScrollToPainting(id);
            }
    }

    /**
     * Linear search over the adapter's items: items with an empty painting id are skipped, and the
     * first match wins. The remembered id is set only when a match is found.
     */
    private void smoothScrollToPainting(String id) {
        List<RepairedPIC> items = worksAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (!TextUtils.isEmpty(items.get(i).getPaintingsId())) {
                if (items.get(i).getPaintingsId().equals(id)) {
                    lastScrolledPaintingId = id;
                    worksRecycler.smoothScrollToPosition(i);
                    break;
                }
            }
        }
    }

    /**
     * The mode field is set at once on the calling thread, and the visibility swap is posted with
     * runOnUiThread. UiHandler checks this mode to drop list replies meant for the other tab.
     */
    private void updateViewMode(int mode) {
        this.viewMode = mode;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewMode == 2) {
                    if (worksContainer != null) {
                        worksContainer.setVisibility(View.GONE);
                    }
                    if (emptyTextView != null) {
                        emptyTextView.setVisibility(View.GONE);
                    }
                    if (rewardContainer != null) {
                        rewardContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (rewardContainer != null) {
                        rewardContainer.setVisibility(View.GONE);
                    }
                    if (emptyTextView != null) {
                        emptyTextView.setVisibility(View.GONE);
                    }
                    if (worksContainer != null) {
                        worksContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Hiding the back-to-top button and resetting requestPage happen before the already-selected
     * check, so they take effect even when the switch itself is skipped.
     */
    private void switchTab(int index, boolean ignoreIfSelected, boolean anim) {
        toppingButton.setVisibility(View.GONE);
        requestPage = 1;

        if (currentTab == index && ignoreIfSelected) {
            return;
        }
        currentTab = index;
        // hide empty placeholder while switching and reset state
        if (placeholderRecycler != null) placeholderRecycler.setVisibility(View.GONE);
        if (emptyTextView != null) emptyTextView.setVisibility(View.GONE);
        // Both refresh gestures are turned back on for every switch. Only an index other than 0 or
        // 3 turns load-more off, in the default branch.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        switch (index) {
            case 0:
                updateViewMode(1);
                worksTab.setSelected(true);
                rewardTab.setSelected(false);
                worksTabLabel.setSelected(true);
                rewardTabLabel.setSelected(false);
                // The loading dialog is dismissed by whichever UiHandler case answers this
                // request.
                loadingDialog.showDialog();
                loadWorks();
                worksTabLabel.setText("作品"); // restore label text
                break;
            case 3:
                // reward view
                updateViewMode(2);
                worksTab.setSelected(false);
                rewardTab.setSelected(true);
                worksTabLabel.setSelected(false);
                rewardTabLabel.setSelected(true);
                loadingDialog.showDialog();
                loadRewards();
                break;
            default:
                refreshLayout.setEnableLoadMore(false);
                break;
        }
        // With anim set, the works grid is reset to its first position.
        if (anim) {
            worksRecycler.scrollToPosition(0);
        }
    }

    /**
     * Copies counts and medals from the profile into the header. Medal URLs are split on commas
     * for the strip, and the medal count comes from the comma-separated names. Example: names
     * "a,b,c" give three medals. When the URL string is empty the strip keeps its previous items.
     * Any exception is ignored, which leaves the remaining views as they were.
     */
    private void bindUserInfo(UserPagerInfo info) {
        try {
            nameView.setText(info.getNickName());
            titleNameView.setText(info.getNickName());
            fansView.setNumber(info.getFansCount());
            followingView.setNumber(info.getFollowersCount());
            likedView.setNumber(info.getLikedCount());
            releaseView.setNumber(info.getReleaseCount());
            paintSameView.setNumber(info.getPaintSameCount());
            if (!TextUtils.isEmpty(info.getMedalImageUrl())) {
                String[] medalArray = info.getMedalImageUrl().split(",");
                medalAdapter.setMedals(Arrays.asList(medalArray));
            }
            if (!TextUtils.isEmpty(info.getAllMedalName())) {
                medalLayout.setVisibility(View.VISIBLE);
                String[] medalNames = info.getAllMedalName().split(",");
                medalCountText.setText(String.format("共%d枚勋章", medalNames.length));
            } else {
                medalLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Set by the works scroll listener: true while dragging, false once idle.
     */
    private boolean scrolling = false;
    /**
     * Created on the main thread at construction, so the delayed preload runs on the main looper.
     */
    private Handler delayHandler = new Handler();
    /**
     * Maps adapter position to the holder of a video item. It is filled by onVideoReady and
     * preloadVisibleVideos, paused in onPause and onPicClicked, released in onDestroy, and cleared
     * when a new first page of works is bound. Most accesses lock on the map itself.
     */
    private Map<Integer, StaggerdPaintingsAdapter.Holder> holderCache = new HashMap<>();

    /**
     * 释放缓存的Holder
     */
    private void releaseHolders() {
        // Releases every cached holder and then empties the map. Each release failure is printed
        // on its own, so one bad holder does not stop the others from being released.
        synchronized (holderCache) {
            if (!holderCache.isEmpty()) {
                for (Integer key : holderCache.keySet()) {
                    StaggerdPaintingsAdapter.Holder holder = holderCache.get(key);
                    if (holder != null) {
                        try {
                            holder.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            holderCache.clear();
        }
    }

    /**
     * updateFollowButton depends on userInfo and the shared following list; before the profile has
     * loaded, it shows the not-followed style.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onResume() {
        super.onResume();
        // Each return to the front restarts the visible videos and rebuilds the follow button from
        // AppConfig.followingList.
        preloadVisibleVideos();
        updateFollowButton();
    }


    /**
     * Cancels any pending preload so videos are not restarted after the page leaves the front,
     * then pauses every cached holder. Each failure is printed without stopping the loop.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (runnable != null) {
                delayHandler.removeCallbacks(runnable);
            }
            synchronized (holderCache) {
                for (Integer key : holderCache.keySet()) {
                    StaggerdPaintingsAdapter.Holder holder = holderCache.get(key);
                    if (holder != null) {
                        try {
                            holder.pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the holder the adapter reports as ready, replacing any holder already cached at that
     * position.
     */
    @Override
    public void onVideoReady(int position, StaggerdPaintingsAdapter.Holder holder) {
        holderCache.put(position, holder);
    }

    /**
     * Clears the static instance only if it still points here, so a page destroyed late cannot
     * clear a newer page's handle. It then cancels the pending preload and releases all cached
     * video holders.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentInstance == this) {
            currentInstance = null;
        }
        try {
            if (runnable != null) {
                delayHandler.removeCallbacks(runnable);
            }
            releaseHolders();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the adapter with a position to show; the grid jumps there without animation.
     */
    @Override
    public void onDataLoaded(int selectPos) {
        worksRecycler.scrollToPosition(selectPos);
    }

    /**
     * Pauses all cached videos and hands the full item list to the PaintingCache singleton before
     * opening the community page. That page gets the tapped item's Id as "type" and the current
     * tab as "LikeType". It gets the top-up and delete options only from the works tab. Its result
     * returns under requestCommunity.
     */
    @Override
    public void onPicClicked(RepairedPIC bean, int Id) {
        synchronized (holderCache) {
            if (!holderCache.isEmpty()) {
                for (Integer key : holderCache.keySet()) {
                    StaggerdPaintingsAdapter.Holder holder = holderCache.get(key);
                    if (holder != null) {
                        try {
                            holder.pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        Intent intent = new Intent(UserPageActivity.this, CommunityPaintingsActivity.class);
        PaintingCache.getInstance().setPaintings(worksAdapter.getItems());
        intent.putExtra("type", Id);

        if (currentTab == 0) {
            intent.putExtra("showTopUp", true);
        }

        LableInfo info = new LableInfo();
        info.tagName = sortType;

        intent.putExtra("JUMP_TYPE_TAG", info);
        intent.putExtra("deleteUpdatePainting", true);
        intent.putExtra("JUMP_TYPE_ACTIVITY", 4);
        if (currentTab == 0) {
            intent.putExtra("showDelete", true);
        }
        intent.putExtra("isFreeDownload", true);
        intent.putExtra("LikeType", currentTab);
        intent.putExtra("JUMP_TYPE_PAGE", -1);
        startActivityForResult(intent, requestCommunity);
    }

    /**
     * Selection callbacks from the adapter need no handling on this page.
     */
    @Override
    public void onPicSelected(RepairedPIC bean) {

    }

    /**
     * The pending delayed preload, kept so scroll changes and lifecycle callbacks can cancel it.
     */
    private Runnable runnable;
    /**
     * Incremented on the main thread by each loadWorks and loadRewards call. Each request carries
     * its value in arg2, and UiHandler applies a reply only if it still equals this counter.
     * Example: works request 5 is followed by reward request 6, so the works reply with arg2 5 is
     * dropped.
     */
    private int requestCounter = 0;
    /**
     * Request codes for startActivityForResult, matched by the cases in onActivityResult. The
     * reward result uses the literal 0x64 instead of one of these fields.
     */
    private final int requestRefreshFollows = 0x100;
    private final int requestPickBackground = 0x101;
    private final int requestCropImage = 0x102;
    private final int requestPickImages = 0x103;
    private final int requestCommunity = 0x104;
    /**
     * Set whenever the community page returns, whatever its result code.
     */
    private boolean worksChanged = false;
    /**
     * Id reached by the last successful smoothScrollToPainting call; scrollToPainting compares
     * against it.
     */
    private String lastScrolledPaintingId = null;


    /**
     * The adapter's load-more callback needs no work here, because paging is driven by the refresh
     * layout.
     */
    @Override
    public void onLoadMoreDone() {
    }

    /**
     * Collects the holders of visible video items and asks the adapter to play them. The range
     * runs from the smallest first-visible position to the largest last-visible position across
     * both columns, ignoring negative (no position) entries. Example: first [4, 3] and last [9,
     * -1] give positions 3 to 9.
     */
    void preloadVisibleVideos() {
        try {
            if (worksAdapter == null || worksAdapter.getItemCount() == 0) {
                return;
            }
            // Passing null lets the layout manager allocate arrays sized to its span count.
            int[] firstVisible = worksLayoutManager.findFirstVisibleItemPositions(null);
            int[] lastVisible = worksLayoutManager.findLastVisibleItemPositions(null);
            if (firstVisible == null || lastVisible == null || firstVisible.length == 0 || lastVisible.length == 0) {
                return;
            }
            int minVisible = Integer.MAX_VALUE;
            int maxVisible = -1;
            for (int pos : firstVisible) {
                if (pos >= 0 && pos < minVisible) minVisible = pos;
            }
            for (int pos : lastVisible) {
                if (pos >= 0 && pos > maxVisible) maxVisible = pos;
            }
            if (minVisible == Integer.MAX_VALUE || maxVisible == -1) {
                return;
            }
            Map<Integer, StaggerdPaintingsAdapter.Holder> visibleHolders = new HashMap<>();
            synchronized (holderCache) {
                // The loop also stops at the item count, so a range reported after the list shrank
                // cannot index past the end.
                for (int i = minVisible; i <= maxVisible && i < worksAdapter.getItemCount(); i++) {
                    // Positions that are not laid out have no holder and are skipped. Only items
                    // whose release type equals "视频" are collected.
                    StaggerdPaintingsAdapter.Holder holder = (StaggerdPaintingsAdapter.Holder) worksRecycler.findViewHolderForAdapterPosition(i);
                    if (holder != null) {
                        RepairedPIC bean = worksAdapter.getItems().get(i);
                        if (bean != null && !TextUtils.isEmpty(bean.getRelease_type()) && bean.getRelease_type().equals("视频")) {
                            visibleHolders.put(i, holder);
                        }
                    }
                }
            }
            // The visible holders are merged into the cache, so onPause and onDestroy can later
            // reach them too.
            synchronized (holderCache) {
                holderCache.putAll(visibleHolders);
            }
            if (!visibleHolders.isEmpty() && worksAdapter != null && worksRecycler != null) {
                List<StaggerdPaintingsAdapter.Holder> holderList = new ArrayList<>(visibleHolders.values());
                worksAdapter.playVideos(holderList, worksRecycler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the adapter's layout request to the works grid.
     */
    @Override
    public void requestLayout() {
        worksRecycler.requestLayout();
    }

    /**
     * The request id is taken on the calling thread, while requestPage is read on the worker when
     * the task runs. Success sends 1003 with the list; failure sends 1004 with a fixed message
     * string. arg2 carries the id in both cases.
     */
    private void loadWorks() {
        final int reqId = ++requestCounter;
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<RepairedPIC> list = MeituApi.getInstance().getSuccessReleases(userId, requestPage);
                    Message msg = Message.obtain();
                    msg.what = 1003;
                    msg.obj = list;
                    msg.arg2 = reqId;
                    uiHandler.sendMessage(msg);
                } catch (AppException e) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = 1004;
                    msg.obj = "收藏作品获取失败";
                    msg.arg2 = reqId;
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Same flow as loadWorks: 1005 carries the reward list and 1006 the exception message.
     * typeFilter is passed along, and arg2 carries the request id.
     */
    private void loadRewards() {
        final int reqId = ++requestCounter;
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<LocalResource> list = MeituApi.getInstance().getRewardsByUser(requestPage, typeFilter, userId);
                    Message msg = Message.obtain();
                    msg.what = 1005;
                    msg.obj = list;
                    msg.arg2 = reqId;
                    uiHandler.sendMessage(msg);
                } catch (AppException e) {
                    Message msg = Message.obtain();
                    msg.what = 1006;
                    msg.obj = e.getMessage();
                    msg.arg2 = reqId;
                    uiHandler.sendMessage(msg);
                }
            }
        });
    }

    // 为列表和占位添加触摸监听，使得左右滑动可切换标签
    private void setupTouchListeners() {
        // Watches gestures without consuming them until a horizontal swipe switches tabs. Movement
        // past 20 px on either axis starts a swipe; if the vertical distance then exceeds 1.2
        // times the horizontal, the gesture is left to scrolling. A switch needs more than 80 px
        // horizontally, more than 2.5 times the vertical distance, and less than 40 px vertically.
        // Example: dx -100 and dy 30 switches works to rewards; dy 45 does not.
        RecyclerView.OnItemTouchListener listener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = e.getX();
                        touchDownY = e.getY();
                        gestureActive = false;
                        intercepting = false;
                        swiping = false;
                        verticalScroll = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Once a switch happened, every later move in the gesture is claimed, so
                        // the recycler gets no more moves from it. A vertical decision releases
                        // the rest of the gesture to the list.
                        if (intercepting) return true;
                        if (verticalScroll) return false;
                        float dx = e.getX() - touchDownX;
                        float dy = e.getY() - touchDownY;
                        float adx = Math.abs(dx);
                        float ady = Math.abs(dy);
                        if (!swiping && (adx > 20 || ady > 20)) {
                            swiping = true;
                            if (ady > adx * 1.2f) {
                                verticalScroll = true;
                                return false; // let vertical scrolling work
                            }
                        }
                        if (swiping && !verticalScroll && adx > 80 && adx > ady * 2.5f && ady < 40) {
                            gestureActive = true;
                            // A rightward swipe leads from rewards to works, and a leftward swipe
                            // from works to rewards. A swipe toward the tab already shown is not
                            // intercepted.
                            if (dx > 0) {
                                if (isRewardTab()) {
                                    intercepting = true;
                                    switchToWorksTab();
                                    return true;
                                }
                            } else {
                                if (isWorksTab()) {
                                    intercepting = true;
                                    switchToRewardTab();
                                    return true;
                                }
                            }
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        gestureActive = false;
                        swiping = false;
                        verticalScroll = false;
                        // Only the intercept flag waits 300 ms before clearing; the other flags
                        // clear right away. A new down event also clears all of them.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> resetState(), 300);
                        break;
                }
                return false;
            }

            private void resetState() {
                intercepting = false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        };

        // The same listener instance goes on both recyclers, so both share the activity's touch
        // fields.
        if (worksRecycler != null) worksRecycler.addOnItemTouchListener(listener);
        if (rewardRecycler != null) rewardRecycler.addOnItemTouchListener(listener);
        if (placeholderRecycler != null) {
            // The placeholder consumes every event, including down, so it receives the whole
            // gesture itself. It uses the same thresholds as the recyclers' listener. Unlike that
            // listener, it also swallows vertical moves.
            placeholderRecycler.setOnTouchListener(new View.OnTouchListener() {
                private float startX = 0f;
                private float startY = 0f;
                private boolean moving = false;
                private boolean intercepted = false;
                private boolean vertical = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getX();
                            startY = event.getY();
                            moving = false;
                            intercepted = false;
                            vertical = false;
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // After a switch, or once the gesture was judged vertical, the rest of
                            // the gesture is consumed without further checks.
                            if (moving) return true;
                            if (vertical) return true;
                            float dx = event.getX() - startX;
                            float dy = event.getY() - startY;
                            float adx = Math.abs(dx);
                            float ady = Math.abs(dy);
                            if (!intercepted && (adx > 20 || ady > 20)) {
                                intercepted = true;
                                if (ady > adx * 1.2f) {
                                    vertical = true;
                                    return true;
                                }
                            }
                            if (intercepted && !vertical && adx > 80 && adx > ady * 2.5f && ady < 40) {
                                if (dx > 0) {
                                    if (isRewardTab()) {
                                        moving = true;
                                        switchToWorksTab();
                                        return true;
                                    }
                                } else {
                                    if (isWorksTab()) {
                                        moving = true;
                                        switchToRewardTab();
                                        return true;
                                    }
                                }
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            intercepted = false;
                            vertical = false;
                            // The switch flag clears 300 ms after the finger lifts, which blocks a
                            // second switch from a trailing event.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> resetSwipe(), 300);
                            return true;
                    }
                    return true;
                }

                private void resetSwipe() {
                    moving = false;
                }
            });
        }
    }

    // state helpers
    private boolean isWorksTab() {
        return currentTab == 0;
    }

    private boolean isRewardTab() {
        return currentTab == 3;
    }

    // switch helpers
    private void switchToRewardTab() {
        // Switching is allowed only from works to rewards. ignoreIfSelected is false and anim is
        // true, so the reload always runs and the grid returns to the top.
        if (currentTab == 0) {
            switchTab(3, false, true);
        }
    }

    private void switchToWorksTab() {
        // The reverse of switchToRewardTab: it acts only while rewards are shown.
        if (currentTab == 3) {
            switchTab(0, false, true);
        }
    }

    private void showEmptyState() {
    }

    private void refreshAfterCommunity() {
    }

    /**
     * Appends one reward at the end of the list. It is public so other screens can call it through
     * getInstance, and it does nothing before initContent has created the adapter.
     */
    public void addRewardItem(LocalResource item) {
        if (rewardAdapter != null) {
            rewardAdapter.appendItems(java.util.Collections.singletonList(item));
        }
    }

    /**
     * The item list is taken on the calling thread and updated on the main thread. The first item
     * whose painting id matches gets updated. A purchase marks it bought and removes its blur.
     * Type "0" goes through the adapter's like-state update; any other type sets the collect count
     * and flag and redraws that one item.
     */
    public void updateCollectState(String collectCount, String type, String paintingsId, boolean isCollect, boolean isBuy) {
        final List<RepairedPIC> items = worksAdapter.getItems();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!items.isEmpty()) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getPaintingsId().equals(paintingsId)) {
                            if (isBuy) {
                                items.get(i).setBuy(true);
                                items.get(i).setBlurMask(false);
                            }
                            if (type.equals("0")) {
                                worksAdapter.updateLikeState(i, String.valueOf(collectCount), isCollect);
                            } else {
                                items.get(i).setCollectCount(String.valueOf(collectCount));
                                items.get(i).setCollect(isCollect);
                                worksAdapter.notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Hides the button on the logged-in user's own page; the session id string is parsed with
     * Integer.valueOf for the comparison. Otherwise the profile id is looked up in the shared
     * following list under its lock. While userInfo is still null, a non-empty list makes getId
     * throw inside the try, which leaves the not-followed style.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateFollowButton() {
        if (userId == Integer.valueOf(UserSessionManager.getCurrentUser().getId())) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            boolean isFollow = false;
            try {
                synchronized (AppConfig.followingList) {
                    for (int i = 0; i < AppConfig.followingList.size(); i++) {
                        if (AppConfig.followingList.get(i).getId() == userInfo.getId()) {
                            isFollow = true;
                            break;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            if (!isFollow) {
                followButton.setBackground(getResources().getDrawable(R.drawable.act_publish_but_bg));
                followButton.setTextColor(getResources().getColor(R.color.white3));
                followButton.setText("关注");
            } else {
                followButton.setBackground(getResources().getDrawable(R.drawable.act_publish_but_not_bg));
                followButton.setTextColor(getResources().getColor(R.color.black_unchanged));
                followButton.setText("已关注");
            }
        }
    }

    /**
     * Dispatches each returning screen by its request code. The base call comes first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Logs the current user in again on a pool thread and sends 0x3E8 (1000) to rebind the
            // header from userInfo. It then reloads the follow and fan lists. The header message
            // is sent before the lists are replaced, and every failure here is ignored.
            case requestRefreshFollows: {
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String userId = UserSessionManager.getCurrentUser().getId();
                            MeituApi.getInstance().loginUser(userId);

                            Message _msg = uiHandler.obtainMessage();
                            _msg.obj = true;
                            _msg.what = 0x3E8;
                            uiHandler.sendMessage(_msg);

                            List<FollowInfo> list = MeituApi.getInstance().getFollows();
                            if (list != null) {
                                replaceFollowingList(list);
                            }
                            List<FollowInfo> fanList = MeituApi.getInstance().getFans();
                            if (fanList != null) {
                                AppConfig.followerList.clear();
                                AppConfig.followerList.addAll(fanList);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
                break;
            }
            // Requires a non-empty savePath that names an existing file. It stores the path on the
            // session user and shows it in the banner at once. The upload then runs on a pool
            // thread, and an upload failure is ignored.
            case requestPickBackground: {
                if (resultCode == RESULT_OK && data != null) {
                    final String savePath = data.getStringExtra("savePath");
                    if (TextUtils.isEmpty(savePath) || !new File(savePath).exists()) {
                        return;
                    }
                    if (!TextUtils.isEmpty(savePath)) {
                        UserSessionManager.getCurrentUser().setBackgroundImgUrl(savePath);
                    }
                    GlideHelper.withContext(AppTu.getInstance())
                            .load(savePath)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.mipmap.iv_publish_bg)
                            .into(banner);
                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MeituApi.getInstance().updateBackgroundImg(savePath);
                            } catch (AppException ignored) {
                            }
                        }
                    });
                }
                break;
            }
            // The returned path goes to the cropper, whose result comes back under
            // requestPickBackground.
            case requestCropImage: {
                if (resultCode == RESULT_OK && data != null) {
                    String path = data.getStringExtra("path");
                    startClipImage(path);
                }
                break;
            }
            // Only the first selected image is cropped; any others are ignored.
            case requestPickImages: {
                if (resultCode == RESULT_OK && data != null) {
                    // get selected images and start cropping flow
                    List<String> selectItems = data.getStringArrayListExtra("selectItems");
                    if (!selectItems.isEmpty()) {
                        String srcPath = selectItems.get(0);
                        if (!TextUtils.isEmpty(srcPath)) {
                            startClipImage(srcPath);
                        }
                    }
                }
                break;
            }
            // Prepends the returned reward and scrolls to it. If the empty state was showing, the
            // reward container replaces it, so the new item is visible.
            case 0x64: {
                if (resultCode == RESULT_OK && data != null) {
                    // reward operation completed; add the new record if provided
                    LocalResource newItem = (LocalResource) data.getSerializableExtra("reward_item");
                    if (newItem != null) {
                        rewardAdapter.prependItem(newItem);
                        rewardRecycler.scrollToPosition(0);
                        if (emptyTextView.getVisibility() == View.VISIBLE) {
                            emptyTextView.setVisibility(View.GONE);
                            placeholderRecycler.setVisibility(View.GONE);
                            rewardContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            }
            // Marks the works as changed for any result. Only an OK result with data reloads the
            // profile and rebinds the header through message 1000, so counts changed on the
            // community page are shown.
            case requestCommunity: {
                worksChanged = true;
                if (resultCode == RESULT_OK && data != null) {
                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                userInfo = MeituApi.getInstance().getUserInfo(userId);
                                uiHandler.sendEmptyMessage(1000);
                            } catch (AppException ignored) {
                            }
                        }
                    });
                    refreshAfterCommunity();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Clears and refills the shared following list inside one lock. Readers that take the same
     * lock never see it half replaced.
     */
    private static void replaceFollowingList(List<FollowInfo> list) {
        synchronized (AppConfig.followingList) {
            AppConfig.followingList.clear();
            AppConfig.followingList.addAll(list);
        }
    }

    // helper to keep activity retrievable from anywhere
    public static UserPageActivity getInstance() {
        // Returns null before any page has run onCreate and after the current page is destroyed.
        return currentInstance;
    }

    /**
     * Inner handler that reads the activity's fields directly; the weak reference only gates
     * whether a message is handled. Codes: 0x3E8 (1000) binds the profile, 1003 and 1004 are works
     * success and error, 1005 and 1006 are reward success and error.
     */
    private class UiHandler extends Handler {
        WeakReference<UserPageActivity> ref;

        UiHandler(UserPageActivity act) {
            ref = new WeakReference<>(act);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            UserPageActivity act = ref.get();
            if (act == null) return;
            // Messages with arg2 0, such as the profile message, always pass. List replies pass
            // only while their request id is still the latest one issued.
            if (msg.arg2 != 0 && msg.arg2 != requestCounter) {
                // 忽略过期请求的结果
                return;
            }
            switch (msg.what) {
                // A usable head border URL loads the VIP badge at its original size without
                // transforms. Otherwise the badge is hidden and the default border is used.
                case 0x3E8: { // user info loaded
                    if (userInfo == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(userInfo.getHeadBorderImg()) && !userInfo.getHeadBorderImg().equals("null")) {
                        headerImage.setBorderThickness(getResources().getColor(R.color.transparent));
                        vipSignView.setVisibility(View.VISIBLE);
                        GlideHelper.withContext(AppTu.getInstance())
                                .load(userInfo.getHeadBorderImg())
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .dontTransform()
                                .into(vipSignView);
                    } else {
                        headerImage.setBorderThickness(getResources().getColor(R.color.defaultColor));
                        vipSignView.setVisibility(View.GONE);
                    }
                    // The background is loaded only when a URL exists. The follow button is
                    // rebuilt now because userInfo is available. The head image falls back to the
                    // error picture on a missing URL or a failed load.
                    if (!TextUtils.isEmpty(userInfo.getBackgroundImgUrl())) {
                        GlideHelper.withContext(AppTu.getInstance())
                                .load(userInfo.getBackgroundImgUrl())
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.mipmap.iv_publish_bg)
                                .into(banner);
                    }
                    updateFollowButton();
                    if (!TextUtils.isEmpty(userInfo.getHeadImgUrl())) {
                        GlideHelper.withContext(AppTu.getInstance())
                                .load(userInfo.getHeadImgUrl())
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.mipmap.iv_err_header)
                                .placeholder(R.mipmap.iv_err_header)
                                .into(headerImage);
                    } else {
                        headerImage.setImageDrawable(getResources().getDrawable(R.mipmap.iv_err_header));
                    }
                    if (!TextUtils.isEmpty(userInfo.getGender())) {
                        genderView.setVisibility(View.VISIBLE);
                        // "男" selects the man icon, and any other non-empty value the girl icon.
                        if (userInfo.getGender().equals("男")) {
                            genderView.setImageDrawable(getResources().getDrawable(R.mipmap.iv_sex_man));
                        } else {
                            genderView.setImageDrawable(getResources().getDrawable(R.mipmap.iv_sex_girl));
                        }
                    } else {
                        genderView.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(userInfo.getAddress())) {
                        areaView.setVisibility(View.VISIBLE);
                        areaView.setText(userInfo.getAddress());
                    } else {
                        areaView.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(userInfo.getPersonalSign())) {
                        signView.setText(userInfo.getPersonalSign());
                    } else {
                        // An empty personal signature gets a fixed default line instead of a blank
                        // view.
                        signView.setText("图趣一绘，快乐加倍！");
                    }
                    bindUserInfo(userInfo);

                    break;
                }
                // Ignored unless the works view is showing, so a late works reply cannot cover the
                // reward list. An empty page turns load-more off as the end of the data. Page 1
                // replaces the adapter data and clears the holder cache, whose positions referred
                // to the old list. An empty page 1 shows the "暂无作品" placeholder, and later pages
                // are appended after the current last item.
                case 1003: { // works success
                    // only handle when currently showing works
                    if (viewMode != 1) break;
                    List<RepairedPIC> list = (List<RepairedPIC>) msg.obj;
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    loadingDialog.dismissDialog();
                    if (!list.isEmpty()) {
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    if (requestPage == 1) {
                        worksAdapter.setData(list);
                        if (list.size() > 0) {
                            worksContainer.setVisibility(View.VISIBLE);
                            rewardContainer.setVisibility(View.GONE);
                            emptyTextView.setVisibility(View.GONE);
                            placeholderRecycler.setVisibility(View.GONE);
                            worksAdapter.setStatusVisible(true);
                            holderCache.clear();
                        } else {
                            emptyTextView.setText("暂无作品");
                            worksContainer.setVisibility(View.GONE);
                            rewardContainer.setVisibility(View.GONE);
                            emptyTextView.setVisibility(View.VISIBLE);
                            placeholderRecycler.setVisibility(View.VISIBLE);
                            showEmptyState();
                        }
                    } else {
                        if (!list.isEmpty()) {
                            worksAdapter.addMoreData(worksAdapter.getItemCount(), list);
                        }
                    }
                    break;
                }
                // Load-more stays off after an error. On page 1 the empty placeholder replaces
                // both lists, and the message string is always shown as a toast.
                case 1004: {// works error
                    // our message is a String in this app
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    loadingDialog.dismissDialog();
                    refreshLayout.setEnableLoadMore(false);
                    if (requestPage == 1) {
                        emptyTextView.setText("暂无数据");
                        emptyTextView.setVisibility(View.VISIBLE);
                        placeholderRecycler.setVisibility(View.VISIBLE);
                        worksContainer.setVisibility(View.GONE);
                        rewardContainer.setVisibility(View.GONE);
                        showEmptyState();
                    }
                    ToastUtils.showToastInApp((String) msg.obj);
                    break;
                }
                // Ignored unless the reward view is showing. The list may be null, so both
                // branches check it. The refresh indicators are finished after binding in every
                // case.
                case 1005: {// reward success
                    // only handle when currently on reward tab
                    if (viewMode != 2) break;
                    List<LocalResource> list = (List<LocalResource>) msg.obj;
                    loadingDialog.dismissDialog();
                    if (requestPage == 1) {
                        if (list != null && !list.isEmpty()) {
                            rewardAdapter.setItems(list);
                            refreshLayout.setEnableLoadMore(true);
                            rewardContainer.setVisibility(View.VISIBLE);
                            worksContainer.setVisibility(View.GONE);
                            emptyTextView.setVisibility(View.GONE);
                            placeholderRecycler.setVisibility(View.GONE);
                        } else {
                            refreshLayout.setEnableLoadMore(false);
                            rewardContainer.setVisibility(View.GONE);
                            worksContainer.setVisibility(View.GONE);
                            emptyTextView.setText("暂无悬赏");
                            emptyTextView.setVisibility(View.VISIBLE);
                            placeholderRecycler.setVisibility(View.VISIBLE);
                            showEmptyState();
                        }
                    } else {
                        if (list != null && !list.isEmpty()) {
                            rewardAdapter.appendItems(list);
                        }
                    }
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    break;
                }
                // On page 1 the "暂无悬赏" placeholder is shown. The exception message is shown as a
                // toast and both refresh indicators finish.
                case 1006: {// reward error
                    loadingDialog.dismissDialog();
                    String err = (String) msg.obj;
                    if (requestPage == 1) {
                        rewardContainer.setVisibility(View.GONE);
                        worksContainer.setVisibility(View.GONE);
                        emptyTextView.setText("暂无悬赏");
                        emptyTextView.setVisibility(View.VISIBLE);
                        placeholderRecycler.setVisibility(View.VISIBLE);
                        showEmptyState();
                    }
                    ToastUtils.showToastInApp(err);
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The first entry is a synthetic "全部" label with id -1, followed by the stored labels. Labels
     * whose name contains "关注" are left out.
     */
    private class LabelFilterAdapter extends RecyclerView.Adapter<LabelHolder> {
        List<LableInfo> data = new ArrayList<>();

        LabelFilterAdapter() {
            data = new ArrayList<>();
            LableInfo all = new LableInfo();
            all.tagName = "全部";
            all.id = -1;
            data.add(all);
            List<LableInfo> labels = LableInfoStorage.loadLabelInfos();
            for (LableInfo label : labels) {
                if (!label.tagName.contains("关注"))
                    data.add(label);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull LabelHolder holder, int position) {
            final LableInfo label = data.get(position);
            holder.nameText.setText(label.tagName);
            // A selected label with a paintingMatch value that is neither empty nor "null" in any
            // case gets white text and its remote background. It gets a 2 dp border only when
            // strokeColor has exactly six characters. Example: "FF8800" parses as "#FF8800", while
            // "#FF8800" has seven characters and goes to the catch branch with no border.
            if (selectedLabelId == label.id) {
                if (!TextUtils.isEmpty(label.paintingMatch) && !label.paintingMatch.equalsIgnoreCase("null")) {
                    holder.nameText.setTextColor(Color.WHITE);
                    Glide.with(AppTu.getInstance()).load(label.tagBgUrl).into(holder.bgImage);
                    try {
                        if (!TextUtils.isEmpty(label.strokeColor) && label.strokeColor.length() == 6) {
                            int colorInt = Color.parseColor("#" + label.strokeColor);
                            holder.strokeCorner.borderColor = colorInt;
                            holder.strokeCorner.borderWidth = DeviceUtils.dpToPx(2.0F);
                        } else {
                            throw new RuntimeException("");
                        }
                    } catch (Exception e) {
                        holder.strokeCorner.borderWidth = 0;
                    }
                } else {
                    holder.bgImage.setImageResource(R.drawable.bg_label_select);
                    holder.strokeCorner.borderWidth = 0;
                    holder.nameText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.wathet));
                }
            } else {
                if (!TextUtils.isEmpty(label.paintingMatch) && !label.paintingMatch.equalsIgnoreCase("null")) {
                    holder.nameText.setTextColor(Color.WHITE);
                    Glide.with(AppTu.getInstance()).load(label.tagBgUrl).into(holder.bgImage);
                    holder.strokeCorner.borderWidth = 0;
                } else {
                    holder.bgImage.setImageResource(R.drawable.bg_label);
                    holder.strokeCorner.borderWidth = 0;
                    holder.nameText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.black));
                }
            }
            holder.nameText.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View v) {
                    // A tap on the selected label does nothing. Otherwise the selection moves and
                    // every item is redrawn. The works tab text shows the tag name for ids above 0
                    // and the default text for the "all" entry, and then the works list reloads.
                    if (selectedLabelId == label.id) return;
                    selectedLabelId = label.id;
                    notifyDataSetChanged();
                    if (label.id > 0){
                        worksTabLabel.setText(label.tagName);
                    }else {
                        worksTabLabel.setText( "作品");
                    }
                    loadingDialog.showDialog();
                    loadWorks();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports zero items if the list field was set to null.
            return data == null ? 0 : data.size();
        }

        @NonNull
        @Override
        public LabelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.item_label_publish_filter, parent, false);
            return new LabelHolder(v);
        }
    }

    /**
     * Holds the name text, the background image and the rounded border view of one label cell.
     */
    private class LabelHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView bgImage;
        RLRoundCorner strokeCorner;

        LabelHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_msg);
            bgImage = itemView.findViewById(R.id.iv_bg);
            strokeCorner = itemView.findViewById(R.id.rlrcorner);
        }
    }

    /**
     * Holds a plain spacer view; nothing is bound into it.
     */
    static class PlaceholderHolder extends RecyclerView.ViewHolder {
        PlaceholderHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
    /**
     * One blank item whose height is the screen height minus the status bar plus the app bar
     * scroll range. The empty state is thus taller than the screen by exactly the amount the bar
     * can collapse.
     */
    class PlaceholderAdapter extends RecyclerView.Adapter<PlaceholderHolder> {
        @NonNull
        @Override
        public PlaceholderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View placeholderView = new View(parent.getContext());
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            int statusHeight = getStatusBarHeight();
            int scrollRange = 0;
            if (appBar != null) {
                // After the current pass, if the app bar reports a positive range, a fresh adapter
                // is set so the item is rebuilt with the measured height.
                appBar.post(new Runnable() {
                    @Override
                    public void run() {
                        int range = appBar.getTotalScrollRange();
                        if (range > 0) {
                            if (placeholderRecycler != null) {
                                placeholderRecycler.setAdapter(new PlaceholderAdapter());
                            }
                        }
                    }
                });
                scrollRange = appBar.getTotalScrollRange();
            }
            // Before the bar is measured, the range is estimated as the sum of the dp_200, dp_85
            // and dp_70 dimensions.
            if (scrollRange <= 0) {
                // fallback height while the app bar has not been measured yet
                scrollRange = (int) (getResources().getDimension(R.dimen.dp_200)
                        + getResources().getDimension(R.dimen.dp_85)
                        + getResources().getDimension(R.dimen.dp_70));
            }
            int topMargin = statusHeight;
            // Example: a screen height of 2400, a status bar of 80 and a range of 700 give an item
            // height of 3020 px.
            int layoutHeight = screenHeight - topMargin + scrollRange;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    layoutHeight
            );
            placeholderView.setLayoutParams(params);
            return new PlaceholderHolder(placeholderView);
        }

        @Override
        public void onBindViewHolder(@NonNull PlaceholderHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    /**
     * Shows one image per medal URL. Tapping any medal opens the same medal page as the medal row
     * does, once the profile is loaded.
     */
    private class MedalAdapter extends RecyclerView.Adapter<MedalHolder> {
        private List<String> medalUrls = new ArrayList<>();

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(MedalHolder holder, @SuppressLint("RecyclerView") int position) {

            GlideHelper.withContext(AppTu.getInstance())
                    .load(medalUrls.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userInfo != null) {
                        Intent intent = new Intent(UserPageActivity.this, MedalActivity.class);
                        intent.putExtra("USERID", String.valueOf(userInfo.getId()));
                        intent.putExtra("USER_NAME", userInfo.getNickName());
                        intent.putExtra("USER_HEADIMG_URL", userInfo.getHeadImgUrl());
                        intent.putExtra("USER_GENDER", userInfo);
                        intent.putExtra("USER_HEADBORDERING_URL", userInfo.getHeadBorderImg());
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public MedalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_madel_layout, parent, false);
            return new MedalHolder(view);
        }

        /**
         * Copies the given URLs into the adapter's own list and redraws the whole strip.
         */
        public void setMedals(List<String> medals) {
            medalUrls.clear();
            medalUrls.addAll(medals);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return medalUrls.size();
        }
    }

    private class MedalHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public MedalHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv);
        }
    }

    /**
     * Adds the spacing to the left of every item except position 0. Example with 10: the first
     * medal sits flush, and each later one is shifted 10 px.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            if (position != 0) {
                outRect.left = spacing;
            } else {
                outRect.left = 0;
            }
        }
    }

    /**
     * Writes the crop to a PNG named by the current time in milliseconds, inside the
     * "repaired_befor" storage folder. The crop uses a 3:2 aspect, and its result is handled by
     * the requestPickBackground case of onActivityResult.
     */
    private void startClipImage(String path) {
        String imagePath = new File(StorageUtils.getExternalOrInternalDir("repaired_befor"),
                System.currentTimeMillis() + ".png").getAbsolutePath();
        ClipImageActivity.builder()
                .aspectX(3)
                .aspectY(2)
                .inputPath(path)
                .outputPath(imagePath)
                .startForResult(UserPageActivity.this, requestPickBackground);
    }
}
