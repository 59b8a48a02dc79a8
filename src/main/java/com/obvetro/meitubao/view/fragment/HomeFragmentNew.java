/*
 * Drives the home screen: a horizontal label bar sits above either a vertically paged painting
 * feed or a reward list, with a blurred cover behind the banner. Work runs on ThreadPoolOperator
 * tasks or plain threads, and the results are posted to uiHandler, which updates the views on the
 * main thread. Each painting or reward load takes a request id from loadToken, and replies whose
 * nonzero id is no longer the newest are dropped. loadState, set by switchLayout, decides whether
 * painting replies or reward replies are applied. A label can change through a tap, a horizontal
 * swipe over the lists, the filter popup, a search result or a tag that was asked for before the
 * labels arrived, and each change restarts paging from page 1. initViews needs rootView from
 * onCreateView and activity from onAttach, and setRefreshCallback must be called before the sort
 * button or the guide switch is tapped.
 */
package com.obvetro.meitubao.view.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.bumptech.glide.Glide;
import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.Infos.CentersInfo;
import com.obvetro.meitubao.Infos.LableInfo;
import com.obvetro.meitubao.Infos.LoraStyleInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.ShapeInfo;
import com.obvetro.meitubao.Infos.ShareContent;
import com.obvetro.meitubao.Infos.ShareInfo;
import com.obvetro.meitubao.Infos.SharePopInfo;
import com.obvetro.meitubao.adapter.RewardAdapter;
import com.obvetro.meitubao.model.LocalResource;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DateUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.ImageOptimizeUtil;
import com.obvetro.meitubao.utils.LableInfoStorage;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.NotificationUtil;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.AIPaintingActivity;
import com.obvetro.meitubao.view.activity.AIVideoActivity;
import com.obvetro.meitubao.view.activity.CommunityPaintingsActivity;
import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.activity.LoraSearchActivity;
import com.obvetro.meitubao.view.activity.PaintingsSearchActivity;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.activity.UserPageActivity;
import com.obvetro.meitubao.view.activity.WelfareActivity;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.HomePaintingsAdapter;
import com.obvetro.meitubao.view.ui.SignDialog;
import com.obvetro.meitubao.view.ui.WarningDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PosterShareDialog;
import com.obvetro.meitubao.view.ui.pop.PaintingScreenPop;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;
import com.obvetro.util.FragmentLoadUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.superluo.textbannerlibrary.ITextBannerItemClickListener;
import com.superluo.textbannerlibrary.TextBannerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class HomeFragmentNew extends BaseFragment implements View.OnClickListener, PaintingScreenPop.FilterListener {

    /**
     * Shown together with emptyText when a first-page load has no items; it also has its own swipe
     * handler, so an empty label can still be left by swiping.
     */
    public LinearLayout emptyLabelLayout;
    /**
     * labelRecycler holds either LabelAdapter or LabelAdapterLoop, recyclerViewNew holds the
     * one-per-page painting feed, and rewardRecycler holds the reward list; switchLayout shows
     * only one of the last two.
     */
    public RecyclerView labelRecycler, recyclerViewNew, rewardRecycler;
    public CenterLayoutManager labelLayoutManager;
    public ImageView gotItImage, switchMutiImage;
    public Activity activity;
    /**
     * Replaced as a whole by the label messages, never edited in place; both label adapters index
     * into it directly, so it must not be empty while an adapter is attached.
     */
    public List<LableInfo> labels = new ArrayList<>();
    /** A tag asked for (labelName) before the labels came in; selected when they do. */
    public String askedTag;
    /**
     * Decides which load runs: id 111 selects the reward list and any other id the painting feed.
     * It stays null until labels arrive, and PaintingLoadTask does nothing while it is null.
     */
    public LableInfo currentLabel;
    public TextBannerView bannerView;
    public ImageView bannerBackground; // 背景图的ImageView，将包含作品缩略图处理过的模糊图片
    /**
     * A copy of the feed's items, cleared and reassigned on every first-page load; the adapter
     * keeps its own list, and that list is what the detail screen and the like updates use.
     */
    public List<RepairedPIC> paintings = new ArrayList<>();
    public HomePaintingsAdapter paintingsAdapter;
    public SmartRefreshLayout refreshLayout;
    public ConstraintLayout emptyLayout;
    public TextView emptyText;
    public View rootView;
    public LoadingDialog2 loadingDialog, progressDialog;
    public Controller guide;
    public SignDialog signDialog;
    public PosterShareDialog shareDialog;
    public ImageView screenImage, vipImage, welfareButton, toppingButton, sortButton;
    public PaintingScreenPop screenPop;
    public ShareInfo shareInfo;
    public ShapeInfo shapeInfo;
    public String searchTag;
    /**
     * screenFilter, shapeInfo and searchTag hold the filter popup's last choice; PaintingLoadTask
     * sends their key, text and tag to both painting queries, and onPicClick forwards them to the
     * detail screen.
     */
    public PaintingScreenPop.ModelItem screenFilter;
    public ObjectAnimator welfareAnimator = null;
    public RewardAdapter rewardAdapter;
    public ViewPagerLayoutManager pagerLayoutManager;
    /**
     * Set in onUserClick to the position of the user that was tapped; this class does not read it
     * back.
     */
    public int lastVisiblePosition;
    public RefreshCallback refreshCallback;
    /**
     * Paging cursor for the latest-ordered queries. It holds the id of the last item of the newest
     * page, is reset with every first-page load or pull-to-refresh, and is sent to and taken back
     * from the detail screen.
     */
    public String lastPaintingId;
    /**
     * Passed unchanged to both painting queries and to the detail screen; nothing in this class
     * assigns it again.
     */
    public String releaseType = "所有";
    //首页作品数据
    public final int MSG_LOAD_FIRST_LABEL = 0x103;
    //获取更多作品数据
    public final int MSG_LOAD_PAINTINGS = 0x108;
    public final int MSG_LOAD_MORE_PAINTINGS = 0x110;
    //无数据时提示
    public final int MSG_LOAD_EMPTY = 0x104;
    //获取标签数据
    public final int MSG_LOAD_LABELS = 0x105;
    public final int MSG_LOAD_LABELS_FALLBACK = 0x109; // 标签远程加载失败时回退
    //签到信息
    public final int MSG_SIGN_INFO = 0x106;
    //设置作品背景
    public final int MSG_SHOW_COVER = 0x107;
    /**
     * Mirrors whether load-more is enabled on refreshLayout, and is handed to the detail screen as
     * moreStatus so that it knows whether more pages exist.
     */
    public boolean hasMore = true;
    /**
     * Current page number. The task constructors change it on the calling thread (reset to 1 or
     * incremented), so it is already updated before the background request runs.
     */
    public int page = 1; //数据页数
    /**
     * Default banner words, used only when SessionState.historyTags is empty at initViews.
     */
    public ArrayList bannerTexts = new ArrayList<>();

    /**
     * Index into labels, not an adapter position, even in the looping bar; scrollToCenter is given
     * its old value before it is overwritten.
     */
    public int labelIndex = 0;//当前选中的项的位置
    public final int REQUEST_PAINTING_DETAIL = 102;
    public final int REQUEST_SEARCH = 103;
    public final int REQUEST_USER_PAGE = 104;
    public LabelAdapter labelAdapter;
    public LabelAdapterLoop loopLabelAdapter;
    public Bitmap coverBitmap = null; // 封面Bitmap，用于生命周期管理
    public ShareContent shareContent = new ShareContent();

    /**
     * True while the looping bar scrolls itself. It becomes false as soon as the fixed adapter is
     * chosen or a loop item is tapped, and it gates both autoScrollTask and onLabelTouch.
     */
    public boolean autoScrolling = true;
    public final int MSG_LOAD_REWARDS = 0x111;
    /**
     * touchDownX through verticalLocked are one set of gesture state shared by the swipe listener
     * on both recyclers; each ACTION_DOWN resets them.
     */
    public float touchDownX = 0;
    public float touchDownY = 0;
    public boolean dragging = false;
    public boolean intercepting = false; // 标记是否正在拦截触摸事件
    public boolean horizontalSwipe = false; // 标记是否已超过移动阈值
    public boolean verticalLocked = false; // 标记是否锁定垂直方向（防止左右误触）

    // 加载状态管理
    public int loadState = 1;
    /**
     * Incremented for every load request, either by the caller or by the one-argument task
     * constructors. The handler accepts only replies that carry the newest value, so a reply to a
     * request made before a label switch is discarded.
     */
    public int loadToken = 0;
    /**
     * First visible adapter position of the looping bar, updated only when it changes to a value
     * above 0.
     */
    public int scrollPosition = 0;

    /**
     * Moves the looping label bar 2 px right and 1 px down and posts itself again 1 ms later, so
     * it keeps running until autoScrolling is false or the callback is removed from uiHandler.
     */
    public Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (autoScrolling) {
                labelRecycler.scrollBy(2, 1);
                int newPosition = labelLayoutManager.findFirstVisibleItemPosition();
                if (newPosition != scrollPosition) {
                    // 位置发生了变化
                    if (newPosition > 0) {
                        scrollPosition = newPosition;
                    }
                }
                // Rescheduling happens only inside the autoScrolling branch, so once the flag is
                // cleared the chain stops after one more run.
                uiHandler.postDelayed(this, 1);
            }
        }
    };

    public boolean started = true;

    /**
     * Built with the no-argument constructor, so it handles messages on the Looper of the thread
     * that creates the fragment, which is what lets the pool tasks touch views through it.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void handleMessage(Message msg) {
            // 消除进度条
            loadingDialog.dismissDialog();

            // 检查token，防止过期回调
            if (msg.arg2 != 0 && msg.arg2 != loadToken) {
                return;
            }
            switch (msg.what) {
                case MSG_LOAD_REWARDS:
                    // A reward reply that arrives after the user has switched back to paintings
                    // (loadState 1) is discarded here.
                    if (loadState != 2) {
                        return;
                    }
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    progressDialog.dismissDialog();
                    @SuppressWarnings("unchecked")
                    List<LocalResource> rewards = (List<LocalResource>) msg.obj;
                    // arg1 1 marks a next-page reply: it is appended, and an empty page ends
                    // paging. Any other value replaces the whole list. The failure path of
                    // RewardLoadTask sends its mode in arg1 with an empty list.
                    if (msg.arg1 == 1) {
                        rewardAdapter.appendItems(rewards);
                        if (rewards.isEmpty()) {
                            // 没有更多了
                            hasMore = false;
                            refreshLayout.setEnableLoadMore(false);
                            return;
                        }
                        hasMore = true;
                        refreshLayout.setEnableLoadMore(true);
                        return;
                    }
                    // A first-page reply (mode 0) with no rewards, including the empty list sent
                    // on failure, shows the empty state instead of the list.
                    if (rewards.isEmpty()) {
                        recyclerViewNew.setVisibility(View.GONE);
                        rewardRecycler.setVisibility(View.GONE);
                        emptyText.setText("暂无悬赏~");
                        emptyText.setVisibility(View.VISIBLE);
                        emptyLabelLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    //全量更新
                    hasMore = true;
                    refreshLayout.setEnableLoadMore(true);
                    recyclerViewNew.setVisibility(View.GONE);
                    emptyLabelLayout.setVisibility(View.GONE);
                    rewardRecycler.setVisibility(View.VISIBLE);
                    rewardAdapter.setItems(rewards);
                    rewardRecycler.scrollToPosition(0);
                    break;
                // Reply to a first-page painting load. It replaces the whole feed and starts the
                // blurred cover download from the first item.
                case MSG_LOAD_FIRST_LABEL:
                    if(loadState!=1){
                        return;
                    }
                    progressDialog.dismissDialog();
                    refreshLayout.finishLoadMore();
                    List<RepairedPIC> pics = (List<RepairedPIC>) msg.obj;
                    if (pics != null&&!pics.isEmpty()) {
                        loadCoverImage(pics.get(0).getPath());
                        rewardRecycler.setVisibility(View.GONE);
                        emptyLabelLayout.setVisibility(View.GONE);
                        // The feed is faded in from alpha 0 over 200 ms so the swap of contents is
                        // not abrupt.
                        recyclerViewNew.setAlpha(0f);
                        recyclerViewNew.setVisibility(View.VISIBLE);
                        recyclerViewNew.animate()
                                .alpha(1f)
                                .setDuration(200)
                                .start();
                        paintings.clear();
                        paintings.addAll(pics);
                        paintingsAdapter.replacePics(pics);
                    } else {
                        recyclerViewNew.setVisibility(View.GONE);
                        rewardRecycler.setVisibility(View.GONE);
                        emptyText.setText("暂无作品~");
                        emptyText.setVisibility(View.VISIBLE);
                        emptyLabelLayout.setVisibility(View.VISIBLE);
                    }

                    emptyLayout.setVisibility(View.GONE);
                    // Paging is enabled first and then turned off again below when the page is
                    // short.
                    hasMore = true;
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.finishRefresh();
                    recyclerViewNew.scrollToPosition(0);
                    // A page with fewer than 20 items is taken as the last one; for example, 12
                    // items disable load-more, while exactly 20 leave it on.
                    if(pics!=null&&pics.size()<20){
                        hasMore =false;
                        refreshLayout.setEnableLoadMore(false);
                    }
                    break;
                case MSG_LOAD_MORE_PAINTINGS:
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // 继续执行无数据处理
                case MSG_LOAD_EMPTY:
                    progressDialog.dismissDialog();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    hasMore = false;
                    refreshLayout.setEnableLoadMore(false);
                    // 只有第一页加载才显示空空如也的图
                    if (msg.arg1 == 1) {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("暂无作品~");
                        emptyLabelLayout.setVisibility(View.VISIBLE);
                        recyclerViewNew.setVisibility(View.GONE);
                    }
                    break;
                case MSG_LOAD_LABELS:
                    // The fetched list arrives in msg.obj and is assigned here on the UI thread.
                    // The bundled homeLables.json asset is read only if the list is empty by now.
                    labels = (List<LableInfo>) msg.obj;
                    // Only the list object sent with the message is checked here; locally stored
                    // labels are consulted only by the fallback message.
                    if(labels.isEmpty()){
                        try {
                            InputStream is = getActivity().getAssets().open("homeLables.json");
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                            StringBuilder jsonString = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                jsonString.append(line).append("\n");
                            }
                            reader.close();
                            is.close();
                            Gson gson = new Gson();
                            List<LableInfo> cachedList = gson.fromJson(jsonString.toString(), new TypeToken<List<LableInfo>>() {
                            }.getType());
                            labels = cachedList;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The bar style depends on AppConfig.isCrashReportEnabled: when it is true the
                    // looping adapter and its auto-scroll start, otherwise the fixed adapter is
                    // used and autoScrolling is cleared. currentLabel is set first because the
                    // looping adapter compares every item against it.
                    if (!labels.isEmpty()) {
                        currentLabel = labels.get(0);
                        if (AppConfig.isCrashReportEnabled) {
                            loopLabelAdapter = new LabelAdapterLoop();
                            labelRecycler.setAdapter(loopLabelAdapter);
                            uiHandler.removeCallbacks(autoScrollTask);
                            uiHandler.postDelayed(autoScrollTask, 1);
                        } else {
                            labelAdapter = new LabelAdapter();
                            autoScrolling = false;
                            labelRecycler.setAdapter(labelAdapter);
                        }
                        // If a tag was asked for before the labels arrived, selectLabelByTag
                        // selects it and starts its load; otherwise the first label's feed is
                        // requested with a new token.
                        if (!selectLabelByTag(askedTag)) ThreadPoolOperator.getInstance().execute(new PaintingLoadTask(false));
                    }
                    break;

                // The result dialog is shown only for messages whose arg2 is 0; the flag is set in
                // either case.
                case MSG_SIGN_INFO:
                    AppConfig.isInviteCodeRequired = true;
                    int signValue = (Integer) msg.obj;
                    int signArg = msg.arg1;
                    if (msg.arg2 == 0) {
                        signDialog.showSignResult(signValue, signArg);
                    }
                    break;
                case MSG_SHOW_COVER:
                    // The bitmap is checked for recycling before it is blurred, and the blurred
                    // copy made with radius argument 4 becomes the banner background.
                    final Bitmap originalBitmap = (Bitmap) msg.obj;
                    if (originalBitmap != null && !originalBitmap.isRecycled()) {
                        final Bitmap blurredBitmap = BitmapUtils.blurSmall(originalBitmap, 4);
                        bannerBackground.setImageBitmap(blurredBitmap);
                    }
                    break;
                // Reply to a load-more request. The new page is appended after the adapter's
                // current items, and the cover changes to the first painting of that page.
                case MSG_LOAD_PAINTINGS:
                    if(loadState!=1){
                        return;
                    }
                    emptyLayout.setVisibility(View.GONE);
                    progressDialog.dismissDialog();
                    refreshLayout.finishLoadMore();
                    List<RepairedPIC> newPics = (List<RepairedPIC>) msg.obj;
                    if (newPics != null&&!newPics.isEmpty()) {
                        paintings.addAll(newPics);
                        // 用新一页的第一张作品更换背景图片
                        if (!newPics.isEmpty()) {
                            loadCoverImage(newPics.get(0).getPath());
                        }
                        // 添加更新作品图片
                        int startPosition = paintingsAdapter.getItemCount();
                        paintingsAdapter.addPics(startPosition, newPics);
                    } else {
                        hasMore = false;
                        refreshLayout.setEnableLoadMore(false);
                    }
                    refreshLayout.finishRefresh();

                    // The same short-page rule as for the first page: fewer than 20 items ends
                    // paging.
                    if (newPics != null && newPics.size() < 20) {
                        hasMore = false;
                        refreshLayout.setEnableLoadMore(false);
                    }
                    break;
                // Used when the fetch failed or returned nothing: locally stored labels come
                // first, then the bundled asset, and the selection then proceeds exactly as for
                // fetched labels.
                case MSG_LOAD_LABELS_FALLBACK:
                    labels = LableInfoStorage.loadLabelInfos();
                    if (labels.isEmpty()) {
                        try {
                            InputStream is = getActivity().getAssets().open("homeLables.json");
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                            StringBuilder jsonString = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                jsonString.append(line).append("\n");
                            }
                            reader.close();
                            is.close();
                            Gson gson = new Gson();
                            List<LableInfo> cachedList = gson.fromJson(jsonString.toString(), new TypeToken<List<LableInfo>>() {}.getType());
                            labels = cachedList;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!labels.isEmpty()) {
                        currentLabel = labels.get(0);
                        if (AppConfig.isCrashReportEnabled) {
                            loopLabelAdapter = new LabelAdapterLoop();
                            labelRecycler.setAdapter(loopLabelAdapter);
                            uiHandler.removeCallbacks(autoScrollTask);
                            uiHandler.postDelayed(autoScrollTask, 1);
                        } else {
                            autoScrolling = false;
                            labelAdapter = new LabelAdapter();
                            labelRecycler.setAdapter(labelAdapter);
                        }
                        if (!selectLabelByTag(askedTag)) ThreadPoolOperator.getInstance().execute(new PaintingLoadTask(false));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keeps the inflater that both label adapters use to create item views, and stores rootView,
     * which initViews searches for every view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        return this.rootView = inflater.inflate(R.layout.fragment_home_new, container, false);
    }

    /**
     * activity is used throughout for dialogs, intents and runOnUiThread, so the code that relies
     * on it assumes the fragment is attached.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.post(new Runnable() {
            @Override
            public void run() {
                FragmentLoadUtil.load(HomeFragmentNew.this);
            }
        });
        if (recyclerViewNew != null) {
            recyclerViewNew.setVisibility(View.INVISIBLE);
        }
        initViews();
    }

    /**
     * Puts a reward at the top of the list; before initViews has built rewardAdapter the call does
     * nothing.
     */
    public void addReward(LocalResource rewards) {
        if (rewardAdapter != null) {
            rewardAdapter.prependItem(rewards);
        }
    }

    /**
     * Fetches the labels on the pool and answers with MSG_LOAD_LABELS when any came back. An empty
     * result or an AppException answers with the fallback message, and other exceptions are not
     * caught here. The filter popup is created right away on the calling thread with the list that
     * labels refers to at that moment.
     */
    public final void loadLabelList() {
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<LableInfo> fetched = MeituApi.getInstance().getPaintingTags();
                    if (fetched != null && fetched.size() > 0) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_LOAD_LABELS, fetched));
                    } else {
                        // 没有拿到标签数据 使用本地缓存或资产中的标签数据
                        uiHandler.sendEmptyMessage(MSG_LOAD_LABELS_FALLBACK);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    // 失败时使用本地缓存或资产中的标签数据
                    uiHandler.sendEmptyMessage(MSG_LOAD_LABELS_FALLBACK);
                }
            }
        });
        screenPop = new PaintingScreenPop(getActivity(), labels, this, 1);
    }

    /**
     * Returns true as soon as any one claimable reward is found, checking treasure boxes, then
     * daily tasks, then app downloads, and false when the center info or its data is missing. The
     * stored time values are parsed with Long.parseLong, so a non-numeric stored value throws
     * NumberFormatException.
     */
    public final boolean hasRewardToClaim() {
        if (SessionState.centersInfo == null || SessionState.centersInfo.getObj() == null) {
            return false;
        }
        // 宝箱
        if (!SessionState.centersInfo.getObj().getTreasureBox().isEmpty()) {
            List<CentersInfo.ObjDTO.TreasureBoxDTO> treasureBoxDTOS = SessionState.centersInfo.getObj().getTreasureBox();
            for (int i = 0; i < treasureBoxDTOS.size(); i++) {
                // A box counts when it can be collected and its required activity is at most the
                // user's current activity; for example, a box needing 60 counts once activity is
                // 60 or more.
                if (treasureBoxDTOS.get(i).isCanGet() && treasureBoxDTOS.get(i).getNeedActivity() <= SessionState.centersInfo.getObj().getActivity()) {
                    return true;
                }
            }
        }

        // 每日任务
        if (!SessionState.centersInfo.getObj().getDailyTask().isEmpty()) {
            List<CentersInfo.ObjDTO.DailyTaskDTO> dailyTaskDTOS = SessionState.centersInfo.getObj().getDailyTask();
            if (!dailyTaskDTOS.isEmpty()) {
                for (int i = 0; i < dailyTaskDTOS.size(); i++) {
                    if (dailyTaskDTOS.get(i) != null) {
                        CentersInfo.ObjDTO.DailyTaskDTO objBean = dailyTaskDTOS.get(i);
                        int welfareId = objBean.getWelfareId();
                        // Ids 4, 5, 6, 11 and 12 need the reward flag plus a stored timestamp from
                        // today. Ids 7 to 10 need the flag plus a completed task, and any other id
                        // is ignored. Id 12 reads the browse time written eight seconds after the
                        // feed is first scrolled.
                        switch (welfareId) {
                            case 4:
                                if (objBean.getCanGet() && !TextUtils.isEmpty(AppPrefs.getInstance().getString("WELFARE_TASK_SHARE_PAINTING_TIME"))) {
                                    long shareTime = Long.parseLong(AppPrefs.getInstance().getString("WELFARE_TASK_SHARE_PAINTING_TIME"));
                                    if (DateUtils.isSameDay(shareTime, System.currentTimeMillis())) {
                                        return true;
                                    }
                                }
                                break;
                            case 5:
                                if (objBean.getCanGet() && !TextUtils.isEmpty(AppPrefs.getInstance().getString("WELFARE_TASK_INVITE_TIME"))) {
                                    long shareTime = Long.parseLong(AppPrefs.getInstance().getString("WELFARE_TASK_INVITE_TIME"));
                                    if (DateUtils.isSameDay(shareTime, System.currentTimeMillis())) {
                                        return true;
                                    }
                                }
                                break;
                            case 6:
                                if (objBean.getCanGet() && !TextUtils.isEmpty(AppPrefs.getInstance().getString("WELFARE_TASK_SHARE_APP_TIME"))) {
                                    long shareTime = Long.parseLong(AppPrefs.getInstance().getString("WELFARE_TASK_SHARE_APP_TIME"));
                                    if (DateUtils.isSameDay(shareTime, System.currentTimeMillis())) {
                                        return true;
                                    }
                                }
                                break;
                            case 7:
                                if (objBean.getCanGet() && objBean.getCompleteTask()) {
                                    return true;
                                }
                                break;
                            case 8:
                                if (objBean.getCanGet() && objBean.getCompleteTask()) {
                                    return true;
                                }
                                break;
                            case 9:
                                if (objBean.getCanGet() && objBean.getCompleteTask()) {
                                    return true;
                                }
                                break;
                            case 10:
                                if (objBean.getCanGet() && objBean.getCompleteTask()) {
                                    return true;
                                }
                                break;
                            case 11:
                                if (objBean.getCanGet() && !TextUtils.isEmpty(AppPrefs.getInstance().getString("WELFARE_TASK_LOGIN_TIME"))) {
                                    long shareTime = Long.parseLong(AppPrefs.getInstance().getString("WELFARE_TASK_LOGIN_TIME"));
                                    if (DateUtils.isSameDay(shareTime, System.currentTimeMillis())) {
                                        return true;
                                    }
                                }
                                break;
                            case 12:
                                if (objBean.getCanGet() && !TextUtils.isEmpty(AppPrefs.getInstance().getString("WELFARE_TASK_BROWSE_TIME"))) {
                                    long shareTime = Long.parseLong(AppPrefs.getInstance().getString("WELFARE_TASK_BROWSE_TIME"));
                                    if (DateUtils.isSameDay(shareTime, System.currentTimeMillis())) {
                                        return true;
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        }

        // 下载应用
        if (!SessionState.centersInfo.getObj().getDownloadApp().isEmpty()) {
            List<CentersInfo.ObjDTO.DownloadAppDTO> downloadAppDTOS = SessionState.centersInfo.getObj().getDownloadApp();
            // Each of the three welfare ids 1, 2 and 3 is tied to one package name; the entry
            // counts when its reward can be taken and that package is installed on the device.
            for (int i = 0; i < downloadAppDTOS.size(); i++) {
                if (downloadAppDTOS.get(i).getWelfareId() == 1) {
                    if (downloadAppDTOS.get(i).getCanGet()) {
                        if (AppUtil.isPackageInstalled(getActivity(), "com.obvetro.retouch")) {
                            return true;
                        }
                    }
                } else if (downloadAppDTOS.get(i).getWelfareId() == 2) {
                    if (downloadAppDTOS.get(i).getCanGet()) {
                        if (AppUtil.isPackageInstalled(getActivity(), "com.obvetro.scanner")) {
                            return true;
                        }
                    }
                } else if (downloadAppDTOS.get(i).getWelfareId() == 3) {
                    if (downloadAppDTOS.get(i).getCanGet()) {
                        if (AppUtil.isPackageInstalled(getActivity(), "com.obvetro.safebox")) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    @SuppressLint("NewApi")
    public final void initViews() {
        emptyText = rootView.findViewById(R.id.tv_emptyLable);
        // The starting sort mode comes from the non-match preference key; selecting a label later
        // re-reads it from whichever key suits that label.
        sortWay = AppPrefs.getInstance().getInt("HOME_SORT_WAY_NEW");
        sortButton = rootView.findViewById(R.id.iv_switch);
        // The guide highlights the sort button. Its switch calls guide.remove() twice and then
        // refreshCallback without a null check, so setRefreshCallback must be called before the
        // guide can be tapped.
        this.guide = NewbieGuide.with(activity).setLabel("meiTuBaoGuide2").alwaysShow(false)
                .addGuidePage(GuidePage.newInstance().setBackgroundColor(0xD9000000)
                        .addHighLight(sortButton, HighLight.Shape.ROUND_RECTANGLE,15)
                        .setLayoutRes(R.layout.muti_layout5, null)
                        .setEverywhereCancelable(true)
                        .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                            @Override
                            public void onLayoutInflated(View view, Controller controller) {
                                gotItImage = view.findViewById(R.id.iv_home_gotit);
                                switchMutiImage = view.findViewById(R.id.iv_switch_muti);
                                switchMutiImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        guide.remove();
                                        guide.remove();
                                        refreshCallback.refresh();
                                    }
                                });
                            }
                        })).build();

        // progressDialog is the spinner for label and page loads, dismissed by the painting and
        // reward handlers; loadingDialog, created below, is dismissed by every handler message.
        progressDialog = new LoadingDialog2(activity,  "正在加载...请稍后", false, false, false);
        signDialog = new SignDialog(activity);
        signDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        screenImage = rootView.findViewById(R.id.iv_screen);
        // Opens the filter popup with the current label, shape, model filter and tag; the popup
        // reports the choice back through onFilterChanged.
        screenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenPop != null) {
                    screenPop.showAt(recyclerViewNew, currentLabel, shapeInfo, screenFilter, searchTag);
                }
            }
        });

        // The notification prompt is limited to a fixed set of device manufacturers and appears at
        // most once. The SHOW_NOTIFICATION flag is cleared before the dialog shows, and the system
        // settings open when the dialog is dismissed, not on confirm.
        boolean isNeedSendDialog = false;
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.equals("Xiaomi") || manufacturer.equals("HUAWEI") || manufacturer.equals("vivo") || manufacturer.equals("OPPO") || manufacturer.equals("HONOR")){
            isNeedSendDialog = true;
        }
        final boolean finalIsNeedSendDialog = isNeedSendDialog;
        if (!signDialog.isShowing() && finalIsNeedSendDialog && AppPrefs.getInstance().getBoolean("SHOW_NOTIFICATION") && !NotificationUtil.areNotificationsEnabled(activity)) {
            AppPrefs.getInstance().putBoolean("SHOW_NOTIFICATION",false);
            new CommonDialog(activity, "", "申请您的允许通知权限，是为了向您推荐最新应用消息，请允许我们获取您的通知权限。", new ActionCallback() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onDismiss() {
                    NotificationUtil.openNotificationSettings(activity);
                }
            }).show();

        }
        loadingDialog = new LoadingDialog2(activity, getString(R.string.progress_hint_motion_init), false, false, false);

        loadLabelList();
        welfareButton = (ImageView) rootView.findViewById(R.id.iv_welfare);
        welfareButton.setOnClickListener(this);
        rootView.findViewById(R.id.but_error).setOnClickListener(this);
        emptyLayout = (ConstraintLayout) rootView.findViewById(R.id.cli_error);
        toppingButton = (ImageView) rootView.findViewById(R.id.iv_topping);
        toppingButton.setOnClickListener(this);
        vipImage = (ImageView) rootView.findViewById(R.id.iv_vip);
        vipImage.setOnClickListener(this);

        bannerView = rootView.findViewById(R.id.tv_banner);
        labelRecycler = rootView.findViewById(R.id.recy__label);
        bannerBackground = rootView.findViewById(R.id.iv_banner_bg); // 初始化背景ImageView

        // The horizontal layout manager provides scrollToCenter, which every label selection path
        // uses to bring the chosen label to the middle.
        labelLayoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        labelRecycler.setLayoutManager(labelLayoutManager);
        labelRecycler.addItemDecoration(new com.obvetro.meitubao.utils.SpaceItemDecoration(7));
        // The handler returns false, so the bar still scrolls and takes clicks after auto-scroll
        // has been paused.
        labelRecycler.setOnTouchListener((view, event) -> onLabelTouch(view, event));
        // A tapped banner word opens the search screen; its result comes back in onActivityResult
        // under REQUEST_SEARCH and can select a label.
        bannerView.setItemOnClickListener(new ITextBannerItemClickListener() {
            @Override
            public void onItemClick(String s, int i) {
                Intent intent = new Intent(activity, PaintingsSearchActivity.class);
                intent.putExtra(PaintingsSearchActivity.EXTRA_SEARCH_MSG, s);
                startActivityForResult(intent, REQUEST_SEARCH);
            }
        });

        bannerTexts.add("大吉大利");
        bannerTexts.add("风景插画");
        bannerTexts.add("职业装");
        bannerTexts.add("少女");
        bannerTexts.add("机械战士");
        bannerTexts.add("民族风情");

        // 文字跑马灯
        if (SessionState.historyTags.size() != 0) {
            bannerView.setDatas(SessionState.historyTags);
        } else {
            bannerView.setDatas(bannerTexts);
        }


        // 下拉刷新
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Pull-to-refresh clears the cover and resets page and cursor before it reloads. The
        // reward label restarts its list with a fresh token from the one-argument constructor, and
        // every other label goes through refreshHomeData.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                if (bannerBackground != null) {
                    bannerBackground.setImageDrawable(null);
                }
                if (coverBitmap != null && !coverBitmap.isRecycled()) {
                    coverBitmap.recycle();
                    coverBitmap = null;
                }
                // 提示系统进行垃圾回收
                System.gc();
                page = 1;
                lastPaintingId = null; // 刷新时重置最后一个作品ID
                if (currentLabel != null && currentLabel.id == 111) {
                    progressDialog.showDialog();
                    ThreadPoolOperator.getInstance().execute(new RewardLoadTask(0));
                } else {
                    refreshHomeData();
                }
            }
        });
        // Load-more dispatches through loadNextPage, which picks the reward or painting task from
        // the current label.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                loadNextPage();
            }
        });

        emptyLabelLayout = rootView.findViewById(R.id.ll_emptyLable);
        recyclerViewNew = rootView.findViewById(R.id.recyclreView_new);
        rewardRecycler = rootView.findViewById(R.id.recyclreView_reward);

        if (recyclerViewNew != null) {
            // The first vertical scroll seen by this listener schedules, 8 seconds later, the
            // browse timestamp that hasRewardToClaim checks under welfare id 12; later scrolls
            // schedule nothing more.
            recyclerViewNew.addOnScrollListener(new RecyclerView.OnScrollListener() {
                public boolean firstScroll = true;

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (firstScroll && dy != 0) {
                        firstScroll = false;
                        Handler handler1 = new Handler();
                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppPrefs.getInstance().putString("WELFARE_TASK_BROWSE_TIME", String.valueOf(System.currentTimeMillis()));
                            }
                        }, 8 * 1000);
                    }
                }
            });
            recyclerViewNew.setHasFixedSize(true);
            recyclerViewNew.setNestedScrollingEnabled(false);
        }

        // The feed uses a vertical pager layout manager; switchLayout and selectLabel attach it
        // again whenever the feed becomes visible.
        pagerLayoutManager = new ViewPagerLayoutManager(activity, RecyclerView.VERTICAL);
        if (recyclerViewNew != null) {
            recyclerViewNew.setLayoutManager(pagerLayoutManager);
        }


        paintingsAdapter = new HomePaintingsAdapter(activity);
        // The share text, title and dialog are prepared on the pool: cached share JSON is used
        // when present, otherwise built-in defaults. shareDialog stays null until this task has
        // run.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (SessionState.sessionCache.get("TUQU_SHARE_INFO") != null)
                    shareInfo = new Gson().fromJson(SessionState.sessionCache.get("TUQU_SHARE_INFO"), ShareInfo.class);
                else
                    shareInfo = new ShareInfo(new ShareInfo.ShareInfoBean("只需用简单的文字，描述你天马行空的创意灵感，AI即可创作，打造盛世画作。", "https://a.app.qq.com/o/simple.jsp?pkgname=com.obvetro.meitubao", "图趣AI"));
                String shareText = shareInfo.getShareInfo().getText();  //分享内容
                File file = new File(FileUtil.getExternalFilesSubDir("pic"), "share.png");
                String shareUrl = shareInfo.getShareInfo().getTitle();
                String img = ResourceFileConfig.getParamMap().get("SHARE_IMG_URL");
                shareContent.setTitle(shareUrl);
                shareContent.setText(shareText);

                shareDialog = new PosterShareDialog(activity);
                shareDialog.setCallback(new PosterShareDialog.ShareCallback() {
                    @Override
                    public void onShareSuccess(String platformName, int mkShare, String msg) {
                        if (platformName.equals("Copy")) {
                            ToastUtils.showToastInApp(getString(R.string.customtoast_already_copied_to_clipboard));
                        }
                    }

                    @Override
                    public void onShareFailed(String platformName, String exceptionMsg) {
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    new WarningDialog(activity, "", getString(R.string.share_failure, exceptionMsg), getString(R.string.warning_i_know), "", false).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onShareStart(String platformName) {

                    }

                    @Override
                    public void onShareCancel() {
                        ToastUtils.showToastInApp(getString(R.string.share_cancel));
                    }
                });
            }
        });

        // This runs once, guarded by a preference flag. After layout it stores the VIP button's
        // window x minus its width plus 25 as FLOATING_X; for example, x 900 and width 120 store
        // 805.
        if(AppPrefs.getInstance().getBoolean("KEY_BOL_GET_FLOATING_X")){
            AppPrefs.getInstance().putBoolean("KEY_BOL_GET_FLOATING_X",false);
            vipImage.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    vipImage.getLocationInWindow(location);
                    int x = location[0];
                    AppPrefs.getInstance().putInt("FLOATING_X",x-vipImage.getWidth()+25);
                }
            });
        }

        paintingsAdapter.setListener(new HomePaintingsAdapter.PicActionListener() {
            @Override
            public void onSameStyleClick(RepairedPIC pic) {
                // The painting's own id is stored as its same-style id before either screen is
                // opened.
                pic.setSameId(pic.getPaintingsId());

                // Video paintings download their first and last frames to local files, then open
                // the video screen on the UI thread. Exceptions are swallowed, and the screen
                // still opens with whatever frame URLs could not be replaced.
                if (!TextUtils.isEmpty(pic.getRelease_type()) && pic.getRelease_type().equals("视频")) {
                    // 把首尾帧图片下载到本地
                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Empty values and the literal text null are both treated as
                                // having no frame image.
                                if (!TextUtils.isEmpty(pic.getStart_img()) && !pic.getStart_img().equals("null")) {
                                    URL url = new URL(pic.getStart_img());
                                    URLConnection con = (HttpURLConnection) url.openConnection();
                                    InputStream is = null;
                                    try {
                                        con.setDoInput(true); //允许输入流，即允许下载
                                        con.connect();
                                        is = con.getInputStream();
                                        Bitmap bitmap = BitmapFactory.decodeStream(is);

                                        // Frame files are named from the current time in
                                        // milliseconds and stored as JPEG at quality 100.
                                        String fileName = System.currentTimeMillis() + ".jpg";
                                        String imagePath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), fileName).getAbsolutePath();
                                        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, imagePath);
                                        pic.setStart_img(imagePath);
                                    } finally {
                                        if (is != null) {
                                            is.close();
                                        }
                                        ((HttpURLConnection) con).disconnect();
                                    }
                                }
                                if (!TextUtils.isEmpty(pic.getEnd_img()) && !pic.getEnd_img().equals("null")) {
                                    URL url = new URL(pic.getEnd_img());
                                    URLConnection con1 = (HttpURLConnection) url.openConnection();
                                    InputStream is1 = null;
                                    try {
                                        con1.setDoInput(true); //允许输入流，即允许下载
                                        con1.connect();
                                        is1 = con1.getInputStream();
                                        Bitmap bitmap1 = BitmapFactory.decodeStream(is1);

                                        String fileName1 = System.currentTimeMillis() + ".jpg";
                                        String imagePath1 = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), fileName1).getAbsolutePath();
                                        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap1, imagePath1);
                                        pic.setEnd_img(imagePath1);
                                    } finally {
                                        if (is1 != null) {
                                            is1.close();
                                        }
                                        ((HttpURLConnection) con1).disconnect();
                                    }
                                }
                            } catch (Exception e) {

                            }
                            // The video screen opens even if the downloads failed, as long as the
                            // fragment still holds an activity.
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIVideoActivity");
                                        Intent intent1 = new Intent(getActivity(), AIVideoActivity.class);
                                        intent1.putExtra("date", pic);
                                        startActivity(intent1);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // Any open painting screen is closed by class name first, so only one instance
                    // stays on the stack; the full painting object is handed over through
                    // RepairedPicStore instead of the intent.
                    AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIPaintingActivity");
                    Intent intent = new Intent(getActivity(), AIPaintingActivity.class);
                    intent.putExtra("JUMP_TYPE", 0);
                    intent.putExtra("PAINTSAMEID", pic.getPaintingsId());
                    intent.putExtra("UploadPaintSameId", true);
                    intent.putExtra("PAINTSAMEMSG", pic.getDescribe());
                    RepairedPicStore.getInstance().setRepairedPic(pic);
                    startActivity(intent);
                }
            }

            @Override
            public void onStyleTagClick(String lableId, String lableName, String type) {
                // For painting-type tags the id is parsed with Integer.valueOf, so a non-numeric
                // id throws NumberFormatException; other types pass the id string with the
                // type-search flag set.
                if (type.equals(LoraStyleInfo.MAKE_TYPE_PAINTING)) {
                    AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.LoraSearchActivity");
                    Intent intent = new Intent(activity, LoraSearchActivity.class);
                    intent.putExtra(LoraSearchActivity.searchLoraIdKey, Integer.valueOf(lableId));
                    intent.putExtra(LoraSearchActivity.searchNameKey, lableName);
                    startActivity(intent);
                } else {
                    AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.LoraSearchActivity");
                    Intent intent = new Intent(activity, LoraSearchActivity.class);
                    intent.putExtra(LoraSearchActivity.searchTypeKey, true);
                    intent.putExtra(LoraSearchActivity.videoTypeKey, lableId);
                    intent.putExtra(LoraSearchActivity.searchNameKey, lableName);
                    startActivity(intent);
                }

            }

            @Override
            public void onModelTagClick(String lableId, String lableName, String type) {
                if (type.equals(LoraStyleInfo.MAKE_TYPE_PAINTING)) {
                    AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.LoraSearchActivity");
                    Intent intent = new Intent(activity, LoraSearchActivity.class);
                    intent.putExtra(LoraSearchActivity.searchModelIdKey, Integer.valueOf(lableId));
                    intent.putExtra(LoraSearchActivity.searchNameKey, lableName);
                    startActivity(intent);
                } else {
                    AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.LoraSearchActivity");
                    Intent intent = new Intent(activity, LoraSearchActivity.class);
                    intent.putExtra(LoraSearchActivity.searchTypeKey, true);
                    intent.putExtra(LoraSearchActivity.videoTypeKey, lableId);
                    intent.putExtra(LoraSearchActivity.searchNameKey, lableName);
                    startActivity(intent);
                }

            }

            @Override
            public void onPicClick(int position) {
                Intent intent = new Intent(activity, CommunityPaintingsActivity.class);
                intent.putExtra("selectVsible", searchTag);
                intent.putExtra("moreStatus", hasMore);
                intent.putExtra("newHome", true);
                if (screenFilter != null) {
                    if (currentLabel.id == 108) {
                        intent.putExtra("video_type", screenFilter.getKey());
                    } else {
                        intent.putExtra("homeModelId", screenFilter.getKey());
                    }
                }
                if (shapeInfo != null) {
                    intent.putExtra("ratio", shapeInfo.getText());
                }
                // Sort mode 1 sends JUMP_TYPE_CONNECT 3 and mode 2 sends sortOrder 2; mode 0 adds
                // neither extra.
                if (sortWay == 1) {
                    intent.putExtra("JUMP_TYPE_CONNECT", 3);
                }
                if (sortWay == 2){
                    intent.putExtra("sortOrder", 2);
                }
                intent.putExtra("lastPaintingId", lastPaintingId);
                intent.putExtra("JUMP_TYPE_TAG", currentLabel);
                intent.putExtra("JUMP_TYPE_PAGE", page);
                PaintingCache.getInstance().putList(paintingsAdapter.getAllPics());
                intent.putExtra("releaseType", releaseType);
                intent.putExtra("type", position);
                startActivityForResult(intent, REQUEST_PAINTING_DETAIL);
                activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
            }

            @Override
            public void onShareClick(String imgUrl, RepairedPIC pic, int type, boolean is_share) {
                List<SharePopInfo> list = new ArrayList<>();
                if (type == 2) {
                    list.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechat, getResources().getString(R.string.share_wechat)));
                    list.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechatmoments, getResources().getString(R.string.share_wechat_moment)));
                    list.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qq, getResources().getString(R.string.share_qq)));
                    list.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qzone, getResources().getString(R.string.share_qq_zone)));
                    if (is_share) {
                        list.add(new SharePopInfo(R.drawable.ssdk_oks_classic_douyin, getString(R.string.ssdk_douyin)));
                    }
                    list.add(new SharePopInfo(R.mipmap.iv_jubao, getString(R.string.report)));
                    // Unlike the other branch, this one calls shareDialog without waiting for the
                    // background setup to have assigned it.
                    shareDialog.showPopup(refreshLayout, 2, list, shareContent, pic, null, true);
                } else {
                    if (shareDialog != null) {
                        list.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechat, getResources().getString(R.string.share_wechat)));
                        list.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechatmoments, getResources().getString(R.string.share_wechat_moment)));
                        list.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qq, getResources().getString(R.string.share_qq)));
                        list.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qzone, getResources().getString(R.string.share_qq_zone)));
                        list.add(new SharePopInfo(R.drawable.ssdk_oks_classic_littleredbook, getString(R.string.ssdk_littleredbook)));
                        list.add(new SharePopInfo(R.drawable.ssdk_oks_classic_douyin, getString(R.string.ssdk_douyin)));

                        List<SharePopInfo> list1 = new ArrayList<>();
                        if (UserSessionManager.isVip()){
                            list1.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechat, getResources().getString(R.string.share_wechat)));
                        }
                        list1.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechatmoments, getResources().getString(R.string.share_wechat_moment)));
                        if (UserSessionManager.isVip()){
                            list1.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qq, getResources().getString(R.string.share_qq)));
                        }
                        list1.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qzone, getResources().getString(R.string.share_qq_zone)));
                        list1.add(new SharePopInfo(R.drawable.ssdk_oks_classic_littleredbook, getString(R.string.ssdk_littleredbook)));
                        list1.add(new SharePopInfo(R.drawable.ssdk_oks_classic_douyin, getString(R.string.ssdk_douyin)));
                        list1.add(new SharePopInfo(R.mipmap.iv_jubao, getString(R.string.report)));
                        shareContent.setImagePath(imgUrl);
                        if(AppUtils.isHttpUrl(imgUrl)){
                            shareDialog.showPopup(refreshLayout, 0, list1, shareContent, pic, null, true);
                        }else{
                            shareDialog.showPopup(refreshLayout, 0, list, shareContent, pic, null, true);
                        }
                    }
                }
            }

            @Override
            public void onUserClick(int position, int id) {
                lastVisiblePosition = position;
                Intent intent = new Intent(activity, UserPageActivity.class);
                intent.putExtra("UserId", id);
                startActivityForResult(intent, REQUEST_USER_PAGE);
            }
        });

        if (recyclerViewNew != null) {
            // With no item animator, the notifyItemChanged calls from updatePaintingLike redraw
            // items without animation.
            recyclerViewNew.setItemAnimator(null);
            recyclerViewNew.setAdapter(paintingsAdapter);

            recyclerViewNew.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });
        }

        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs setRefreshCallback to have been called first; the callback itself is not
                // null-checked.
                refreshCallback.refresh();
            }
        });

        if (rewardRecycler != null) {
            // The reward list scrolls vertically with an ordinary linear layout manager; the pager
            // is used only by the painting feed.
            rewardAdapter = new RewardAdapter(activity, false,false,false,true);
            rewardRecycler.setLayoutManager(new LinearLayoutManager(activity));
            rewardRecycler.setAdapter(rewardAdapter);
            rewardRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                        // 滑过第5项后显示回到顶部按钮
                        if (lastVisibleItemPosition > 5) {
                            toppingButton.setVisibility(View.VISIBLE);
                        } else {
                            toppingButton.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }

                }
            });
            rewardAdapter.setListener(new RewardAdapter.RewardListener() {
            });
        }

        // 为列表注册左右滑动切换标签的触摸拦截
        setupTouchListeners();

        // All three views are assigned above, so the posted retry only runs when the layout lacks
        // one of them. On a first run currentLabel is still null, so the painting task started
        // here returns without a reply, and the first page is requested when the labels message
        // arrives.
        if (recyclerViewNew != null && rewardRecycler != null && refreshLayout != null) {
            refreshHomeData();
        } else {
            // 如果组件未初始化，延迟执行
            if (rootView != null) {
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerViewNew != null && rewardRecycler != null && refreshLayout != null) {
                            refreshHomeData();
                        }
                    }
                });
            }
        }
    }

    // 根据图片路径 绘制模糊背景
    public void loadCoverImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            new Thread(() -> downloadBitmap(path)).start();
        }
    }

    /**
     * Runs off the main thread and passes the result to uiHandler as MSG_SHOW_COVER with arg2 0,
     * so the token check never drops a cover. A null result is only logged. On OutOfMemoryError
     * any partial bitmap is recycled and a collection is requested.
     */
    private void downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            bitmap = ImageOptimizeUtil.downloadBitmap(url,1024,1024);
            if (bitmap != null) {
                Message msg = uiHandler.obtainMessage();
                msg.what = MSG_SHOW_COVER;
                msg.obj = bitmap;
                uiHandler.sendMessage(msg);
            } else {
                Log.e("HomeFragmentNew", "下载图片失败: " + url);
            }
        } catch (OutOfMemoryError e) {
            Log.e("HomeFragmentNew", "下载图片时内存溢出: " + url, e);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            System.gc();
        } catch (Exception e) {
            Log.e("HomeFragmentNew", "下载图片异常: " + url, e);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }


    /**
     * 为各个列表添加触摸拦截与滑动手势，实现：
     * - RecyclerView: 右滑切换到上一个标签，左滑切换到下一个标签
     * - View: 整个区域右滑切换到上一个标签，左滑切换到下一个标签
     */
    public final void setupTouchListeners() {
        // 作品列表与悬赏列表共用的手势拦截
        RecyclerView.OnItemTouchListener swipeListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = e.getX();
                        touchDownY = e.getY();
                        dragging = false;
                        intercepting = false; // 初始化拦截状态
                        horizontalSwipe = false; // 重置移动阈值标志
                        verticalLocked = false; // 重置垂直锁定标志
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 如果已经在处理切换，拦截后续所有触摸事件
                        if (intercepting) {
                            return true;
                        }

                        // 如果已经锁定垂直滚动，不拦截（让RecyclerView正常处理上下滚动）
                        if (verticalLocked) {
                            return false;
                        }

                        float dx = e.getX() - touchDownX;
                        float dy = e.getY() - touchDownY;
                        float absDx = Math.abs(dx);
                        float absDy = Math.abs(dy);

                        // 首次超过移动阈值时判断是否是垂直滑动
                        if (!horizontalSwipe && (absDx > 20 || absDy > 20)) {
                            horizontalSwipe = true;
                            // 如果垂直方向移动明显大于水平方向（超过1.2倍），认为是垂直滑动
                            if (absDy > absDx * 1.2f) {
                                verticalLocked = true;
                                return false; // 不拦截垂直滑动，让RecyclerView正常滚动
                            }
                        }

                        // 必须满足：水平移动大于阈值、水平移动明显大于垂直移动、垂直移动较小
                        if (horizontalSwipe && !verticalLocked
                                && absDx > 80
                                && absDx > absDy * 2.5f
                                && absDy < 40) {
                            dragging = true;
                            // 向右滑动（切换到上一个标签）
                            if (dx > 0) {
                                // A right swipe on the first label is not intercepted, so the list
                                // handles it normally.
                                if (labelIndex > 0) {
                                    intercepting = true;
                                    selectPreviousLabel();
                                    return true; // 拦截事件，防止RecyclerView响应
                                }
                                return false;
                            }
                            // 向左滑动（切换到下一个标签）
                            if (labelIndex < labels.size() - 1) {
                                intercepting = true;
                                selectNextLabel();
                                return true; // 拦截事件，防止RecyclerView响应
                            }
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        dragging = false;
                        horizontalSwipe = false; // 重置移动阈值标志
                        verticalLocked = false; // 重置垂直锁定标志
                        // 延迟一小段时间后重置拦截标志，防止快速滑动时的触摸事件穿透
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            intercepting = false;
                        }, 300);
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            }
        };
        if (recyclerViewNew != null) {
            recyclerViewNew.addOnItemTouchListener(swipeListener);
        }
        if (rewardRecycler != null) {
            rewardRecycler.addOnItemTouchListener(swipeListener);
        }

        // 空标签提示区域的滑动手势
        if (emptyLabelLayout != null) {
            // This view returns true for every event, including ACTION_DOWN, so it receives the
            // whole move stream; it uses the same thresholds but keeps its own gesture state.
            emptyLabelLayout.setOnTouchListener(new View.OnTouchListener() {
                public float downX = 0, downY = 0;
                public boolean handled = false;
                public boolean horizontalSwipe = false; // 标记是否已超过移动阈值
                public boolean verticalLocked = false; // 标记是否锁定垂直方向

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            downY = event.getY();
                            handled = false;
                            horizontalSwipe = false; // 重置移动阈值标志
                            verticalLocked = false; // 重置垂直锁定标志
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // 如果已经处理过事件，消费所有后续事件
                            if (handled) {
                                return true;
                            }

                            // 如果已经锁定垂直滚动，不处理
                            if (verticalLocked) {
                                return true;
                            }

                            float dx = event.getX() - downX;
                            float dy = event.getY() - downY;
                            float absDx = Math.abs(dx);
                            float absDy = Math.abs(dy);

                            // 首次超过移动阈值时判断是否是垂直滑动
                            if (!horizontalSwipe && (absDx > 20 || absDy > 20)) {
                                horizontalSwipe = true;
                                // 如果垂直方向移动明显大于水平方向（超过1.2倍），认为是垂直滑动
                                if (absDy > absDx * 1.2f) {
                                    verticalLocked = true;
                                    return true;
                                }
                            }

                            // 必须满足：水平移动大于阈值、水平移动明显大于垂直移动、垂直移动较小
                            if (horizontalSwipe && !verticalLocked) {
                                if (absDx > 80 &&
                                    absDx > absDy * 2.5f &&
                                    absDy < 40 ) {
                                    // 向右滑动（切换到上一个标签）
                                    if (dx > 0) {
                                        if (labelIndex > 0) {
                                            handled = true;
                                            selectPreviousLabel();
                                            return true;
                                        } else {
                                            // 即使没有上一个标签，也消费事件
                                            return true;
                                        }
                                    } else {
                                        // 向左滑动（切换到下一个标签）
                                        if (labelIndex < labels.size() - 1) {
                                            handled = true;
                                            selectNextLabel();
                                            return true;
                                        }
                                    }
                                }
                            }
                            return true;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            horizontalSwipe = false; // 重置移动阈值标志
                            verticalLocked = false; // 重置垂直锁定标志
                            // 延迟一小段时间后重置处理标志，防止快速滑动时的触摸事件穿透
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                handled = false;
                            }, 300);
                            return true;
                        default:
                            return true;
                    }
                }
            });
        }
    }

    /**
     * Clears the stored painting-id JSON, then takes a fresh token and starts page 1 of either the
     * reward list or the feed, so replies still pending from earlier requests are dropped.
     */
    public final void refreshHomeData() {
        AppPrefs.getInstance().putString("PAINTING_ID_JSON_NEWHOME", null);
        progressDialog.showDialog();
        if (currentLabel != null && currentLabel.id == 111) {
            switchLayout(2);
            ThreadPoolOperator.getInstance().execute(new RewardLoadTask(0, ++loadToken));
        } else {
            switchLayout(1);
            paintings.clear();
            paintings = new ArrayList<>();
            ThreadPoolOperator.getInstance().execute(new PaintingLoadTask(false, ++loadToken));
        }
    }


    /**
     * Two-column spacing: even positions get right spacing and odd positions get left spacing, for
     * example position 3 is column 1 and gets leftSpacing. Both fields start at 0, which gives
     * only zero offsets until they are assigned.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;
        public int leftSpacing;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = spacing;
            outRect.bottom = spacing;
            int position = parent.getChildAdapterPosition(view);
            int columnIndex = position % 2;
            if (columnIndex == 0) {
                outRect.right = spacing;
            } else {
                outRect.left = leftSpacing;
            }
        }
    }


    public class ImageHolder extends RecyclerView.ViewHolder {

        public ImageHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Selects the first label with a real paintingMatch value and loads its feed with a new token.
     * It notifies labelAdapter directly, so it needs the fixed bar to be in use.
     */
    public void selectLabelByMatch() {
        for (int i = 0; i < labels.size(); i++) {
            LableInfo item = labels.get(i);
            if (!TextUtils.isEmpty(item.paintingMatch) && !item.paintingMatch.equalsIgnoreCase("null")) {
                currentLabel = item;
                labelLayoutManager.scrollToCenter(labelRecycler, new RecyclerView.State(), labelIndex, i);
                labelIndex = i;
                labelAdapter.notifyDataSetChanged();
                progressDialog.showDialog();
                paintings.clear();
                paintings = new ArrayList<>();
                ThreadPoolOperator.getInstance().execute(new PaintingLoadTask(false));
                break;
            }
        }
    }

    /**
     * 选择下一个标签，用于滑动切换
     */
    public final void selectNextLabel() {
        if (labels == null || labels.isEmpty()) {
            return;
        }
        int nextIndex = labelIndex + 1;
        if (nextIndex < labels.size()) {
            selectLabel(nextIndex);
        }
    }

    /**
     * 选择上一个标签，用于滑动切换
     */
    public final void selectPreviousLabel() {
        if (labels == null || labels.isEmpty()) {
            return;
        }
        int previousIndex = labelIndex - 1;
        if (previousIndex >= 0) {
            selectLabel(previousIndex);
        }
    }

    /**
     * 选择指定位置的标签
     */
    public final void selectLabel(int position) {
        // 检查position是否有效，防止无效操作
        if (position == labelIndex || position < 0 || position >= labels.size()) {
            return;
        }
        LableInfo newLabel = labels.get(position);
        // A label counts as a match label when paintingMatch is neither empty nor the text null;
        // such labels keep their own sort preference.
        if (newLabel != null&&!TextUtils.isEmpty(newLabel.paintingMatch) && !newLabel.paintingMatch.equals("null")){
            sortWay =AppPrefs.getInstance().getInt("HOME_SORT_WAY_NEW_MATCH");
        }else{
            sortWay =AppPrefs.getInstance().getInt("HOME_SORT_WAY_NEW");
        }
        AppPrefs.getInstance().putString("PAINTING_ID_JSON_NEWHOME", null);
        currentLabel = newLabel;
        System.gc();

        // 确保所有必要对象都已初始化
        if (labelLayoutManager != null && labelRecycler != null) {
            labelLayoutManager.scrollToCenter(labelRecycler, new RecyclerView.State(), labelIndex, position);
        }
        labelIndex = position;

        // 确保适配器已设置
        if (labelRecycler != null && labelRecycler.getAdapter() != null) {
            labelRecycler.getAdapter().notifyDataSetChanged();
        }

        // 确保进度对话框已初始化
        if (progressDialog != null) {
            progressDialog.showDialog();
        }
        // 确保emptyText已初始化
        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }

        // Label 111 switches to the reward list and hides the filter button; all other labels
        // return to the feed with the pager layout reattached.
        if (currentLabel.id == 111) {
            switchLayout(2);
            if (screenImage != null) {
                screenImage.setVisibility(View.GONE);
            }
            if (recyclerViewNew != null) {
                recyclerViewNew.setVisibility(View.GONE);
            }
            if (rewardRecycler != null) {
                rewardRecycler.setVisibility(View.VISIBLE);
            }
            try {
                ThreadPoolOperator.getInstance().execute(new RewardLoadTask(0, ++loadToken));
            } catch (Exception e) {
                Log.w("HomeFragmentNew", "线程池任务执行异常，已忽略: " + e.getMessage());
            }
        } else {
            switchLayout(1);
            if (screenImage != null) {
                screenImage.setVisibility(View.VISIBLE);
            }
            if (rewardRecycler != null) {
                rewardRecycler.setVisibility(View.GONE);
            }
            if (recyclerViewNew != null) {
                recyclerViewNew.setVisibility(View.VISIBLE);
                if (pagerLayoutManager != null) {
                    recyclerViewNew.setLayoutManager(pagerLayoutManager);
                }
            }

            paintings.clear();
            paintings = new ArrayList<>();
            ThreadPoolOperator.getInstance().execute(new PaintingLoadTask(false, ++loadToken));
        }
    }

    /**
     * Returns false for an empty tag. While labels is still empty the tag is remembered in
     * askedTag for the labels handler to retry later; otherwise askedTag is cleared. When several
     * labels share the name the last one wins. It does not call switchLayout, so its painting
     * reply is applied only while loadState is already 1.
     */
    public boolean selectLabelByTag(String tagName) {
        if (TextUtils.isEmpty(tagName)) {
            return false;
        }
        askedTag = labels.isEmpty() ? tagName : null;
        boolean tagSelected = false;
        for (LableInfo item : labels) {
            if (item.tagName.equals(tagName)) {
                currentLabel = item;
                tagSelected = true;
            }
        }
        if (tagSelected) {
            labelIndex = labels.indexOf(currentLabel);
            // 确保labelIndex在有效范围内
            if(labelIndex < 0 || labelIndex >= labels.size()){
                labelIndex = 0;
            }
            if (labelAdapter != null) {
                labelAdapter.notifyDataSetChanged();
            }
            labelRecycler.scrollToPosition(labelIndex);

            progressDialog.showDialog();
            paintings.clear();
            paintings = new ArrayList<>();
            ThreadPoolOperator.getInstance().execute(new PaintingLoadTask(false));
        }
        return tagSelected;
    }

    /**
     * Sort modes 0 and 2 page the latest-ordered query with the cursor, 2 adding order 2; any
     * other value uses the random query. The value is loaded per label from the match or non-match
     * preference key.
     */
    public int sortWay;

    /**
     * Pauses the looping bar's auto-scroll while a finger is down and restarts it 1 ms after the
     * lift or cancel; once autoScrolling is false it does nothing.
     */
    private boolean onLabelTouch(View v, MotionEvent event) {
        if (autoScrolling) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                uiHandler.removeCallbacks(autoScrollTask);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                uiHandler.removeCallbacks(autoScrollTask);
                uiHandler.postDelayed(autoScrollTask, 1);
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                uiHandler.removeCallbacks(autoScrollTask);
                uiHandler.postDelayed(autoScrollTask, 1);
            }
        }
        return false;
    }

    /**
     * Fixed label bar with one item per label; the item at labelIndex is drawn as selected. Match
     * labels load their background and corner tip from remote URLs and get a coloured border only
     * while selected.
     */
    public class LabelAdapter extends RecyclerView.Adapter<LableHolder> {

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(final LableHolder holder, @SuppressLint("RecyclerView") int position) {
            final LableInfo info = labels.get(position);
            if (labelIndex == position) {
                if (!TextUtils.isEmpty(info.paintingMatch)&&!info.paintingMatch.equalsIgnoreCase("null")){
                    holder.nameText.setTextColor(0xffffffff);
                    holder.tipImage.setVisibility(View.VISIBLE);
                    Glide.with(AppTu.getInstance()).load(info.tagTopRightUrl).into(holder.tipImage);
                    Glide.with(AppTu.getInstance()).load(info.tagBgUrl).into(holder.bgImage);
                    try{
                        if (!TextUtils.isEmpty(info.strokeColor)){
                            info.strokeColor.length();
                        }
                        // strokeColor is read as hex digits after a hash, for example FF5500
                        // becomes #FF5500. A missing or unparsable value throws, and the catch
                        // falls back to no border.
                        holder.cornerView.borderColor = Color.parseColor("#"+info.strokeColor);
                        holder.cornerView.borderWidth = DeviceUtils.dpToPx(2.0f);
                    }catch (Exception e){
                        holder.cornerView.borderWidth = 0;
                    }

                }else {
                    holder.bgImage.setImageResource(R.drawable.bg_label_select);
                    holder.cornerView.borderWidth = 0;
                    holder.nameText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.wathet));
                    holder.tipImage.setVisibility(View.GONE);
                }
            } else {
                if (!TextUtils.isEmpty(info.paintingMatch)&&!info.paintingMatch.equalsIgnoreCase("null")){
                    holder.nameText.setTextColor(0xffffffff);
                    holder.tipImage.setVisibility(View.VISIBLE);
                    Glide.with(AppTu.getInstance()).load(info.tagTopRightUrl).into(holder.tipImage);
                    Glide.with(AppTu.getInstance()).load(info.tagBgUrl).into(holder.bgImage);
                    holder.cornerView.borderWidth = 0;
                }else {
                    holder.bgImage.setImageResource(R.drawable.bg_label);
                    holder.nameText.setTextColor(getResources().getColor(R.color.black_unchanged));
                    holder.tipImage.setVisibility(View.GONE);
                    holder.cornerView.borderWidth = 0;
                }
            }
            holder.nameText.setText(labels.get(position).tagName);
            holder.bgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time. Tapping the already selected label does
                    // nothing; otherwise the same steps as selectLabel run, plus an explicit page
                    // reset.
                    if (labelIndex != position) {
                        if (info != null&&!TextUtils.isEmpty(info.paintingMatch) && !info.paintingMatch.equals("null")){
                            sortWay =AppPrefs.getInstance().getInt("HOME_SORT_WAY_NEW_MATCH");
                        }else{
                            sortWay =AppPrefs.getInstance().getInt("HOME_SORT_WAY_NEW");
                        }
                        AppPrefs.getInstance().putString("PAINTING_ID_JSON_NEWHOME", null);
                        currentLabel = labels.get(position);
                        labelLayoutManager.scrollToCenter(labelRecycler, new RecyclerView.State(), labelIndex, position);
                        labelIndex = position;
                        LabelAdapter.this.notifyDataSetChanged();

                        progressDialog.showDialog();
                        page = 1; // 重置页码

                        if (currentLabel.id == 111) {
                            switchLayout(2);
                            ThreadPoolOperator.getInstance().execute(new RewardLoadTask(0, ++loadToken));
                        } else {
                            switchLayout(1);
                            paintings.clear();
                            paintings = new ArrayList<>();
                            ThreadPoolOperator.getInstance().execute(new PaintingLoadTask(false, ++loadToken));
                        }
                    }
                }
            });
        }

        @Override
        public LableHolder onCreateViewHolder(ViewGroup parent, int position) {
            return new LableHolder(inflater.inflate(R.layout.item_label_layout, parent, false));
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }
    }


    /**
     * Looping bar that reports Integer.MAX_VALUE items and maps each position onto labels by
     * modulo; for example, with 8 labels position 19 shows label 3. It needs labels to be
     * non-empty and currentLabel to be set, and the labels handler sets both before attaching it.
     */
    public class LabelAdapterLoop extends RecyclerView.Adapter<LableHolder> {

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(LableHolder h, @SuppressLint("RecyclerView") int position) {
            int index = position % labels.size();
            final LableInfo info = labels.get(index);
            String name = labels.get(index).tagName;

            String matchTag = currentLabel.tagName;
            // The selected item is found by comparing tag names with currentLabel, since
            // labelIndex cannot be compared with a looping position.
            if (matchTag.equals(name)) {
                if (!TextUtils.isEmpty(info.paintingMatch)&&!info.paintingMatch.equalsIgnoreCase("null")){
                    h.nameText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.white));
                    h.tipImage.setVisibility(View.VISIBLE);
                    Glide.with(AppTu.getInstance()).load(info.tagTopRightUrl).into(h.tipImage);
                    Glide.with(AppTu.getInstance()).load(info.tagBgUrl).into(h.bgImage);
                }else {
                    h.bgImage.setImageResource(R.drawable.bg_label_select);
                    h.nameText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.wathet));
                    h.tipImage.setVisibility(View.GONE);
                }
            } else {
                if (!TextUtils.isEmpty(info.paintingMatch)&&!info.paintingMatch.equalsIgnoreCase("null")){
                    h.nameText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.white));
                    h.tipImage.setVisibility(View.VISIBLE);
                    Glide.with(AppTu.getInstance()).load(info.tagTopRightUrl).into(h.tipImage);
                    Glide.with(AppTu.getInstance()).load(info.tagBgUrl).into(h.bgImage);
                }else {
                    h.bgImage.setImageResource(R.drawable.bg_label);
                    h.nameText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.black));
                    h.tipImage.setVisibility(View.GONE);
                }
            }
            h.nameText.setText(name);
            h.bgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped label's index is found again by name, and the last label with
                    // that name wins. The first tap starts its load and then replaces this adapter
                    // with the fixed bar for good, stopping the auto-scroll.
                    currentLabel = labels.get(index);
                    int position1 = 0;
                    for (int i = 0; i < labels.size(); i++) {
                        String name1 = labels.get(i).tagName;
                        if (name1.equals(currentLabel.tagName)) {
                            position1 = i;
                        }
                    }
                    labelLayoutManager.scrollToCenter(labelRecycler, new RecyclerView.State(), labelIndex, position1);
                    labelIndex = position1;
                    LabelAdapterLoop.this.notifyDataSetChanged();

                    progressDialog.showDialog();
                    if (currentLabel.id == 111) {
                        switchLayout(2);
                        ThreadPoolOperator.getInstance().execute(new RewardLoadTask(0, ++loadToken));
                    } else {
                        switchLayout(1);
                        paintings.clear();
                        paintings = new ArrayList<>();
                        hasMore = true;
                        refreshLayout.setEnableLoadMore(true);
                        ThreadPoolOperator.getInstance().execute(new PaintingLoadTask(false, ++loadToken));
                    }

                    //切换为普通标签模式
                    autoScrolling = false; // 立刻停止滚动
                    uiHandler.removeCallbacks(autoScrollTask); // 确保任务被移除
                    labelAdapter = new LabelAdapter();
                    loopLabelAdapter = null;
                    labelRecycler.setAdapter(labelAdapter); // 设置为普通标签模式
                }
            });
        }

        @Override
        public int getItemCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public LableHolder onCreateViewHolder(ViewGroup p, int position) {
            return new LableHolder(inflater.inflate(R.layout.item_label_layout, p, false));
        }
    }

    /**
     * Holds the views of one label item: name, corner tip, background image and the rounded frame
     * whose border the fixed bar sets.
     */
    public class LableHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public ImageView tipImage;
        public ImageView bgImage;
        public RLRoundCorner cornerView;

        public LableHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_msg);
            tipImage = itemView.findViewById(R.id.iv_tips);
            bgImage = itemView.findViewById(R.id.iv_bg);
            cornerView = itemView.findViewById(R.id.rlrcorner);
        }
    }

    public class Holder extends RecyclerView.ViewHolder {

        public Holder(View itemView) {
            super(itemView);
        }

    }


    // 本地更新作品的点赞、收藏、购买状态
    public void updatePaintingLike(String likeCount, String type, String paintings_id, boolean status, boolean isBuy) {
        if (!isAdded()) {
            return;
        }

        List<RepairedPIC> currentPaintings = paintingsAdapter.getPicList();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 更新对应作品数据
                    if (!currentPaintings.isEmpty()) {
                        for (int i=0;i<currentPaintings.size();i++) {
                            RepairedPIC item = currentPaintings.get(i);
                            if (item.getPaintingsId().equals(paintings_id)) {
                                if (isBuy) {
                                    currentPaintings.get(i).setBuy(true);
                                    currentPaintings.get(i).setBlurMask(false);
                                }
                                if (type.equals("0")) {
                                    currentPaintings.get(i).setLikeCount(String.valueOf(likeCount));
                                    currentPaintings.get(i).setLiked(status);
                                } else {
                                    currentPaintings.get(i).setCollectCount(String.valueOf(likeCount));
                                    currentPaintings.get(i).setCollect(status);
                                }
                                paintingsAdapter.notifyItemChanged(i);
                                break;
                            }
                        }

                    }
                }
            });

        }
    }

    /**
     * Must be set before the sort button or the guide's switch is tapped, since both call the
     * callback without a null check.
     */
    public void setRefreshCallback(RefreshCallback callback) {
        this.refreshCallback = callback;
    }

    public interface RefreshCallback {
        public void refresh();
    }

    /**
     * Relies on HomeActivity.getInstance() returning a live activity.
     */
    public void refreshHomeActivity() {
        HomeActivity.getInstance().refreshHomeTab();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (welfareAnimator != null) {
            welfareAnimator.cancel();
        }
    }

    /**
     * The welfare button shows only on a first launch for users who have not paid. When a reward
     * is waiting, any old animation is cancelled and reset, and a new one wiggles the button
     * through the listed angles over 1000 ms and repeats until cancelled.
     */
    @Override
    public void onResume() {
        super.onResume();

        //判断是否显示福利中心
        if (AppConfig.isFirstLaunch && !SessionState.isPaidUser) {
            welfareButton.setVisibility(View.VISIBLE);
        } else {
            welfareButton.setVisibility(View.GONE);
        }
        //若有待领取的奖励
        if (hasRewardToClaim()) {

            if (welfareAnimator != null) {
                welfareAnimator.cancel();
                welfareButton.setTranslationX(0);
                welfareButton.setRotation(0);
            }
            welfareAnimator = ObjectAnimator.ofPropertyValuesHolder(
                    welfareButton,
                    PropertyValuesHolder.ofFloat("rotation", 0f, 10f, -10f, 6f, -6f, 3f, -3f, 0f)
            ).setDuration(1000);
            // 设置动画重复次数
            welfareAnimator.setRepeatCount(android.animation.ValueAnimator.INFINITE);
            // 设置插值器，使动画更加流畅
            welfareAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            // 启动动画
            welfareAnimator.start();
        } else {
            if (welfareAnimator != null && welfareAnimator.isRunning()) {
                welfareAnimator.cancel();
            }
            welfareButton.setTranslationX(0);
            welfareButton.setRotation(0);
        }
    }

    /**
     * The banner animation stops here and restarts in onHiddenChanged when the fragment is shown
     * again.
     */
    @Override
    public void onStop() {
        super.onStop();
        bannerView.stopViewAnimator();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible the welfare visibility rule is applied again, but the wiggle
        // animation is only restarted by onResume.
        if (!hidden) {
            bannerView.startViewAnimator();
            if (AppConfig.isFirstLaunch && !SessionState.isPaidUser) {
                welfareButton.setVisibility(View.VISIBLE);
            } else {
                welfareButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears every queued message and pending runnable on uiHandler, including autoScrollTask, and
     * then recycles the cover bitmap.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 确保在Fragment销毁时清理uiHandler，防止内存泄漏
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        // 清理背景图ImageView，防止Activity泄露
        if (bannerBackground != null) {
            bannerBackground.setImageDrawable(null);
        }
        // 清理 Bitmap
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
    }

    /**
     * The retry button reloads both the current feed and the labels; the back-to-top button
     * scrolls only the reward list.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.but_error:
                progressDialog.showDialog();
                ThreadPoolOperator.getInstance().execute(new PaintingLoadTask(false));
                loadLabelList();
                break;

            case R.id.iv_vip:
                intent = new Intent(getActivity(), PayVipActivity.class);
                intent.putExtra("PAY_TYPE", 1);
                intent.putExtra("extra_order_from", "主页直接充值");
                startActivity(intent);
                break;

            case R.id.iv_welfare:
                intent = new Intent(activity, WelfareActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            case R.id.iv_topping:
                rewardRecycler.scrollToPosition(0);
                break;
            default:
                break;
        }
    }

    /**
     * Loads one page of rewards. The constructor changes page on the calling thread: mode 1 adds
     * one, and any other mode resets it to 1 and hides the back-to-top button. The one-argument
     * form takes its own token, the two-argument form uses the caller's.
     */
    public class RewardLoadTask implements Runnable {
        public int mode;
        public int requestId;

        public RewardLoadTask(int mode) {
            this(mode, ++loadToken);
        }

        public RewardLoadTask(int mode, int requestId) {
            this.mode = mode;
            this.requestId = requestId;
            if (mode == 1) {
                page++;
            } else {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toppingButton.setVisibility(View.GONE);
                        }
                    });
                }
                page = 1;
            }
        }

        @Override
        public void run() {
            try {
                // page is read when the task runs, so it reflects any later change made on the
                // main thread.
                List<LocalResource> list = MeituApi.getInstance().getRewards(page);
                Message msg = uiHandler.obtainMessage();
                msg.arg1 = mode;
                msg.arg2 = requestId;
                msg.what = MSG_LOAD_REWARDS;
                msg.obj = list;
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                // The failure reply carries the mode in arg1 and an empty list.
                Message msg = uiHandler.obtainMessage();
                msg.what = MSG_LOAD_REWARDS;
                msg.arg1 = mode;
                msg.arg2 = requestId;
                msg.obj = new ArrayList<LocalResource>();
                uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * loadState is set at once so that replies are checked against the new mode right away. The
     * view changes are passed to runOnUiThread, which runs them immediately when called on the UI
     * thread. Reward mode enables load-more, while feed mode disables it until a first-page reply
     * turns it back on.
     */
    public final void switchLayout(int mode) {
        loadState = mode;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadState == 2) {
                        if (screenImage != null) {
                            screenImage.setVisibility(View.GONE);
                        }
                        hasMore = true;
                        if (refreshLayout != null) {
                            refreshLayout.setEnableLoadMore(true);
                        }
                        if (recyclerViewNew != null) {
                            recyclerViewNew.setVisibility(View.GONE);
                        }
                        if (emptyLabelLayout != null) {
                            emptyLabelLayout.setVisibility(View.GONE);
                        }
                        if (rewardRecycler != null) {
                            rewardRecycler.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (screenImage != null) {
                            screenImage.setVisibility(View.VISIBLE);
                        }
                        hasMore = false;
                        if (refreshLayout != null) {
                            refreshLayout.setEnableLoadMore(false);
                        }
                        if (rewardRecycler != null) {
                            rewardRecycler.setVisibility(View.GONE);
                        }
                        if (emptyLabelLayout != null) {
                            emptyLabelLayout.setVisibility(View.GONE);
                        }
                        if (recyclerViewNew != null) {
                            recyclerViewNew.setVisibility(View.VISIBLE);
                            if (pagerLayoutManager != null) {
                                recyclerViewNew.setLayoutManager(pagerLayoutManager);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Redraws every reward item; it does nothing before the list has been created.
     */
    public void notifyRewardChanged() {
        if (rewardAdapter != null) {
            rewardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * From the detail screen, page and cursor are taken over when the returned page differs, and
     * the feed scrolls to the returned position after layout. For example, page 1 with returned
     * page 3 becomes page 3 with the returned cursor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAINTING_DETAIL && resultCode == Activity.RESULT_OK && data != null) {
            final int VisiblePosition = data.getIntExtra("VisiblePosition", 0);

            if (page != data.getIntExtra("page", 0)) {
                page = data.getIntExtra("page", 1);
                lastPaintingId = data.getStringExtra("lastPaintingId");
            }
            recyclerViewNew.post(new Runnable() {
                @Override
                public void run() {
                    recyclerViewNew.scrollToPosition(VisiblePosition);
                }
            });
            paintingsAdapter.notifyDataSetChanged();
        }

        // Redraws the feed whatever the result code was.
        if (requestCode == REQUEST_USER_PAGE) {
            paintingsAdapter.notifyDataSetChanged();
        }

        // Selects the first label whose name is contained in the search text and loads it only
        // when it is not already selected. Both bars are redrawn, and switchLayout is not called.
        if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            final String searhAllTagName = data.getStringExtra(PaintingsSearchActivity.EXTRA_SEARCH_MSG);
            if (!TextUtils.isEmpty(searhAllTagName)) {
                if (labels != null) {
                    for (int i = 0; i < labels.size(); i++) {
                        if (searhAllTagName.contains(labels.get(i).tagName)) {
                            currentLabel = labels.get(i);
                            if(labelIndex != i){
                                labelLayoutManager.scrollToCenter(labelRecycler, new RecyclerView.State(), labelIndex, i);
                                labelIndex = i;
                                paintings.clear();
                                paintings = new ArrayList<>();
                                ThreadPoolOperator.getInstance().execute(new PaintingLoadTask(false));
                            }
                            if (loopLabelAdapter != null) {
                                loopLabelAdapter.notifyDataSetChanged();
                            }
                            if (labelAdapter != null) {
                                labelAdapter.notifyDataSetChanged();
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads one page of paintings. The constructor either resets page and cursor and hides the
     * back-to-top button, or increments page, all on the calling thread. run replies with
     * MSG_LOAD_FIRST_LABEL or MSG_LOAD_PAINTINGS on success and MSG_LOAD_EMPTY otherwise, always
     * with its request id.
     */
    public class PaintingLoadTask implements Runnable {
        public boolean loadMore;
        public int requestId;

        public PaintingLoadTask(boolean loadMore) {
            this(loadMore, ++loadToken);
        }

        public PaintingLoadTask(boolean loadMore, int requestId) {
            this.loadMore = loadMore;
            this.requestId = requestId;
            // 新页开始
            if (!loadMore) {
                page = 1;
                lastPaintingId = null;
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toppingButton.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                page++;
            }
        }

        @Override
        public void run() {
            // With no label selected the task ends without a message, so any shown spinner is left
            // for a later reply to dismiss.
            if (currentLabel == null) {
                return;
            }
            try {
                String pro = screenFilter != null ? screenFilter.getKey() : null;
                String ratio = shapeInfo != null ? shapeInfo.getText() : null;
                List<RepairedPIC> list = null;
                if(sortWay == 0 || sortWay == 2) {
                    // Sort mode 2 sends order 2 and mode 0 sends -1; both use page and cursor.
                    int orderParam = (sortWay == 2) ? 2 : -1;
                    list = MeituApi.getInstance().getLatestPaintings(currentLabel.id, page, searchTag, pro, ratio, releaseType, lastPaintingId, orderParam);

                    if (list == null || list.isEmpty()) {
                        Message msg = uiHandler.obtainMessage();
                        msg.arg1 = !loadMore ? 1 : 0;
                        msg.arg2 = requestId;
                        msg.what = MSG_LOAD_EMPTY;
                        uiHandler.sendMessage(msg);
                        return;
                    } else {
                        // 记录本页最后一个作品ID
                        lastPaintingId = list.get(list.size() - 1).getPaintingsId();
                    }
                }else {
                    // The random query takes no page or cursor, so each load-more fetches a fresh
                    // random set.
                    list = MeituApi.getInstance().getRandomPaintings(currentLabel, searchTag, pro, ratio, releaseType, true);
                    if (list == null || list.isEmpty()) {
                        Message msg = uiHandler.obtainMessage();
                        msg.arg1 = !loadMore ? 1 : 0;
                        msg.arg2 = requestId;
                        msg.what = MSG_LOAD_EMPTY;
                        uiHandler.sendMessage(msg);
                        return;
                    }
                }
                // 图片获取成功
                Message msg = uiHandler.obtainMessage();
                msg.what = loadMore ? MSG_LOAD_PAINTINGS : MSG_LOAD_FIRST_LABEL;
                msg.obj = list;
                msg.arg2 = requestId;
                uiHandler.sendMessage(msg);
            } catch (AppException e) {
                e.printStackTrace();
                Message msg = uiHandler.obtainMessage();
                msg.arg1 = loadMore ? 0 : 1;
                msg.arg2 = requestId;
                msg.what = MSG_LOAD_EMPTY;
                uiHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = uiHandler.obtainMessage();
                msg.arg1 = loadMore ? 0 : 1;
                msg.arg2 = requestId;
                msg.what = MSG_LOAD_EMPTY;
                uiHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onFilterChanged(LableInfo info, ShapeInfo shape, PaintingScreenPop.ModelItem modelItem, String tag, int sortIndex) {
        if (info != null&&!TextUtils.isEmpty(info.paintingMatch) && !info.paintingMatch.equals("null")){
            AppPrefs.getInstance().putInt("HOME_SORT_WAY_NEW_MATCH", sortIndex);
        }else{
            AppPrefs.getInstance().putInt("HOME_SORT_WAY_NEW", sortIndex);
        }

        AppPrefs.getInstance().putString("PAINTING_ID_JSON_NEWHOME", null);
        sortWay = sortIndex;
        currentLabel = info;
        shapeInfo = shape;
        screenFilter = modelItem;
        searchTag = tag;

        // Only the fixed label bar is scrolled; labelIndex follows the chosen label in either bar.
        if (info != null && !labels.isEmpty()) {
            for (int i = 0; i < labels.size(); i++) {
                if (labels.get(i).tagName.equals(info.tagName)) {
                    if (labelAdapter != null) {
                        labelLayoutManager.scrollToCenter(labelRecycler, new RecyclerView.State(), labelIndex, i);
                    }
                    labelIndex = i;
                    if (labelAdapter != null) {
                        labelAdapter.notifyDataSetChanged();
                    }
                    if (loopLabelAdapter != null) {
                        loopLabelAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }

        progressDialog.showDialog();
        paintings.clear();
        paintings = new ArrayList<>();

        // 启动后台线程任务
        ThreadPoolOperator.getInstance().execute(new PaintingLoadTask(false));
    }

    /**
     * 加载下一页作品
     */
    public final void loadNextPage() {
        // The reward label pages with mode 1 and any other label with loadMore true; both take a
        // new token, so a load-more still pending when the label changes is discarded.
        if (currentLabel != null && currentLabel.id == 111) {
            ThreadPoolOperator.getInstance().execute(new RewardLoadTask(1, ++loadToken));
        } else {
            ThreadPoolOperator.getInstance().execute(new PaintingLoadTask(true, ++loadToken));
        }
    }
}
