/*
 * Runs the home screen: a horizontal strip of labels, a banner carousel that mixes hot paintings
 * with configured activity entries, a two-column staggered feed whose visible videos autoplay, and
 * a reward list that replaces the feed for the label with id 111. Loads run as Runnables on
 * ThreadPoolOperator and report back through sendToUiHandler, and the message code picks the
 * branch of uiHandler that updates lists and views on the handler's thread. The tasks read shared
 * fields such as selectedLabel, sortWay, pageIndex, lastPaintingId and the filter fields.
 * Lifecycle callbacks pause, resume and release the video holders kept in holderPlayingMap.
 * onViewCreated calls initViews, which starts the label load, and the label result then selects a
 * label and starts the first paintings load.
 */
package com.obvetro.meitubao.view.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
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
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.CentersInfo;
import com.obvetro.meitubao.Infos.DoingsBannerInfo;
import com.obvetro.meitubao.Infos.LableInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.ShapeInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adapter.RewardAdapter;
import com.obvetro.meitubao.animation.FadeInUpAnimator;
import com.obvetro.meitubao.downloadutil.DownloadCallback;
import com.obvetro.meitubao.downloadutil.DownloadRequest;
import com.obvetro.meitubao.downloadutil.FileDownloadThread;
import com.obvetro.meitubao.model.LocalResource;
import com.obvetro.meitubao.utils.AppExecutors;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DateUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.ImageOptimizeUtil;
import com.obvetro.meitubao.utils.LableInfoStorage;
import com.obvetro.meitubao.utils.MediaPlayerHelper;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.StaggeredDividerItemDecoration;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.pickvideoutil.beans.VideoFile;
import com.obvetro.meitubao.view.activity.AIVideoActivity;
import com.obvetro.meitubao.view.activity.CommunityPaintingsActivity;
import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.activity.InviteActivity;
import com.obvetro.meitubao.view.activity.PaintingsSearchActivity;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.activity.SimpleWebviewActivity;
import com.obvetro.meitubao.view.activity.VideoInterceptActivity;
import com.obvetro.meitubao.view.activity.WelfareActivity;
import com.obvetro.meitubao.view.adapter.StaggerdPaintingsAdapter;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.SignDialog;
import com.obvetro.meitubao.view.ui.banner.VideoImgBanner;
import com.obvetro.meitubao.view.ui.banner.adapter.BannerImageVideoAdapter;
import com.obvetro.meitubao.view.ui.banner.indicator.CircleIndicator;
import com.obvetro.meitubao.view.ui.banner.listener.BannerClickListener;
import com.obvetro.meitubao.view.ui.banner.listener.BannerPageListener;
import com.obvetro.meitubao.view.ui.banner.util.BannerUtils2;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Home of staggered grid
 */
public class HomeStaggerdFragment extends BaseFragment implements View.OnClickListener, PaintingScreenPop.FilterListener, StaggerdPaintingsAdapter.PaintingsListener {
    private static final String TAG = "HomeStaggerdFragment";

    /**
     * Static handle set in onCreateView and returned by getInstance, so it points at the fragment
     * whose view was inflated last; onDestroy does not clear it.
     */
    public static HomeStaggerdFragment instance;
    public RewardAdapter rewardAdapter;
    /**
     * Two-thread pool for banner background downloads, created on demand by getImageExecutor and
     * shut down in onDestroy.
     */
    public ExecutorService imageExecutor;
    public SmartRefreshLayout refreshLayout;
    public LoadingDialog2 loadingDialog;
    public CircleIndicator indicator;
    public ImageView toppingView;
    public TextBannerView textBanner;
    public RecyclerView labelRecycler;
    public CenterLayoutManager centerLayoutManager;
    /**
     * Visibility filter chosen in the screening popup. It is passed to both painting endpoints,
     * back into the popup when it opens, and to the detail screen as "selectVsible".
     */
    public String selectVisible;
    public ShapeInfo shapeInfo;
    /**
     * Model filter from the screening popup. Its key goes to the painting endpoints as the select
     * argument, and to detail screens as "video_type" when the selected label id is 108, otherwise
     * as "homeModelId".
     */
    public PaintingScreenPop.ModelItem screenFilter;
    public ConstraintLayout greatLayout;
    public StaggerdPaintingsAdapter paintingsAdapter;
    public ImageView bannerBg;
    public ConstraintLayout errorLayout;
    public ImageView welfareView;
    public BannerImageVideoAdapter bannerAdapter;
    public View rootView;
    public SwitchListener switchListener;
    public TextView msgView;
    public Activity activity;
    public SignDialog signDialog;
    public ImageView vipView;
    public LabelAdapter labelAdapter;
    public RecyclerView newRecycler;
    public StaggeredGridLayoutManager staggeredLayoutManager;
    public RecyclerView rewardRecycler;
    public LinearLayoutManager linearLayoutManager;
    /**
     * Touch start point of the current gesture on either list, shared by the single item-touch
     * listener installed on both RecyclerViews; the empty-state view keeps its own copy.
     */
    public float touchDownX;
    public LinearLayout emptyLabelLayout;
    public float touchDownY;
    public TextView emptyLabelText;
    public PaintingScreenPop screenPop;
    public ImageView screenButton;
    /**
     * Sort way of the paintings list
     */
    public int sortWay;
    /**
     * Paging cursor for the latest-paintings endpoint. It is set to the last item's id after each
     * such load, cleared by a first-page reload, and replaced with the detail screen's value when
     * that screen returns a different page.
     */
    public String lastPaintingId;
    public LoadingDialog2 progressDialog;
    public VideoImgBanner banner;
    /**
     * Endless wiggle on the welfare icon. It is started by onResume when hasRewardTask is true or
     * by the browse timer in the feed scroll listener, and each starter cancels the previous
     * instance first.
     */
    public ObjectAnimator rotateAnimator = null;
    /**
     * Gesture flags for the list touch listener. ACTION_DOWN resets them all; isHorizontalTouch is
     * set once a swipe has changed the label, so the rest of that gesture is intercepted.
     */
    public boolean isSwiping = false;
    public boolean isHorizontalTouch = false;
    /**
     * Whether to move
     */
    public boolean isTouchMoved = false;
    /**
     * Is it a vertical scroll (to avoid conflict with RecyclerView)
     */
    public boolean isVerticalTouch = false;
    /**
     * Message codes for uiHandler; the background tasks post them through sendToUiHandler or
     * obtainMessage, and handleMessage switches on them.
     */
    public final int MSG_BANNER_LOADED = 257;
    public final int MSG_BANNER_FAILED = 258;
    public final int MSG_PAINTINGS_LOADED = 259;
    public final int MSG_PAINTINGS_FAILED = 260;
    public final int MSG_LABEL_LOAD = 261;
    public final int MSG_SIGN_RESULT = 262;
    public final int MSG_BITMAP_LOADED = 263;
    public final int MSG_LABEL_FALLBACK = 264;
    public final int MSG_REWARD_LOADED = 265;
    /**
     * Use the page number of the scrolling pull-down
     */
    public int pageIndex = 1;
    public boolean isLoadingMore = false;
    /**
     * Whether another page may exist. It is cleared on an empty page or a short first page, and
     * passed to detail screens as "moreStatus".
     */
    public boolean hasMore = true;
    public ArrayList<String> tabNames = new ArrayList<>();
    /**
     * The label loaded by the Fragment
     */
    public List<LableInfo> labelList = new ArrayList<>();
    /**
     * Position of the highlighted label in labelList. LabelAdapter styles that row as selected,
     * the swipe handlers move it by one, and smoothScrollToCenter gets the old value before it is
     * overwritten.
     */
    public int selectedLabelIndex = 0;
    /** A tag asked for (labelName) before the labels came in; selected when they do. */
    public String askedTag;
    /**
     * The label used to search
     */
    public LableInfo selectedLabel = null;
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a return from
     * the painting detail list apart from a return from search.
     */
    public final int REQUEST_PAINTING_DETAIL = 102;
    /**
     * Set when a banner load succeeds and cleared on the fourth banner failure in a row; the error
     * button reloads the banner only while it is false.
     */
    public boolean isRefreshing = false;
    /**
     * Tracks the paintings list. It is set by MSG_PAINTINGS_LOADED and cleared on the fourth
     * paintings failure in a row, and the error button reloads paintings only while it is false.
     */
    public boolean isLoadingReward = false;
    public final int REQUEST_SEARCH = 103;
    /**
     * Release-type filter sent with every paintings request and every detail intent; nothing in
     * this class reassigns it.
     */
    public String releaseType = "所有";
    /**
     * Video holders currently on screen, mapped to their adapter positions. Weak keys let recycled
     * holders be collected, and the synchronized wrapper guards single calls. The lifecycle
     * methods iterate it inside synchronized (holderPlayingMap) blocks, as
     * Collections.synchronizedMap requires for iteration.
     */
    public final Map<StaggerdPaintingsAdapter.Holder, Integer> holderPlayingMap = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Set when a drag starts and cleared when the feed goes idle; while it is set, each scroll
     * callback updates lastScrollTime.
     */
    public boolean isScrolling = false;
    public long lastScrollTime = 0L;
    /**
     * onPicClicked records whether any holder video was playing, and onActivityResult sets
     * resumeVideoPending after a successful return from the detail list. onResume takes the
     * delayed resume path only when both are true, and then clears both.
     */
    public boolean wasVideoPlaying = false;
    public boolean resumeVideoPending = false;
    public boolean returnedFromDetail = false;
    /**
     * Id last scrolled to by scrollToPaintingId; scrollToPainting skips a request for the same id.
     */
    public String lastScrolledPaintingId = null;
    public boolean isFirstLoad = true;
    /**
     * URLs whose banner background download is queued or running. loadImage skips a URL already in
     * the set, and downloadImage removes it in its finally block.
     */
    public final Set<String> loadingUrls = Collections.synchronizedSet(new HashSet<>());
    public int paintingRetryCount = 0;
    public int rewardRetryCount = 0;
    /**
     * Banner items: the hot paintings followed by appended footplate, media and doings entries.
     * The banner click listeners and onPageSelected index it by banner position, so it must stay
     * in step with the data given to the banner.
     */
    public List<RepairedPIC> pictureList = new ArrayList<>();
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. Background tasks post their results here. onDestroy removes pending
     * messages and sets the field to null, after which sendToUiHandler and downloadImage drop
     * their results.
     */
    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler() {
        // Every message first dismisses loadingDialog. The list branches take msg.obj as the
        // result list and msg.arg1 as the task mode, where 0 is a first page and 1 is the next
        // page.
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void handleMessage(Message msg) {
            loadingDialog.dismissDialog();
            switch (msg.what) {
                case MSG_BANNER_LOADED: {
                    errorLayout.setVisibility(View.GONE);
                    paintingRetryCount = 0;
                    refreshLayout.finishRefresh();
                    // The list from getHotPaintings is kept as it is and the extra entries below
                    // are appended to it, so the banner order is hot paintings, then footplate,
                    // media and doings entries.
                    pictureList = (List<RepairedPIC>) msg.obj;
                    // An empty hot list goes through the failure branch, so no banner is shown and
                    // the entries from AppConfig.bannerInfo are not added.
                    if (pictureList.isEmpty()) {
                        uiHandler.sendEmptyMessage(MSG_BANNER_FAILED);
                        break;
                    }
                    // Each config group sits in its own try, so an exception in one group (for
                    // example a null list from its getter) skips that group but not the others.
                    // controlNetType tags each entry for the click routing in onBindView.
                    try {
                        DoingsBannerInfo info = AppConfig.bannerInfo;
                        if (info != null && !info.getFootplate().isEmpty()) {
                            List<DoingsBannerInfo.FootplateDTO> footplate = AppConfig.bannerInfo.getFootplate();
                            for (int i = 0; i < footplate.size(); i++) {
                                DoingsBannerInfo.FootplateDTO hotDTO = footplate.get(i);
                                RepairedPIC pic = new RepairedPIC();
                                pic.setControlNetType("footplate");
                                pic.setPath(hotDTO.getImgUrl());
                                pic.setFile_url(hotDTO.getLinkUrl());
                                pic.setName(hotDTO.getDoingsName());
                                pictureList.add(pic);
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        DoingsBannerInfo info = AppConfig.bannerInfo;
                        if (info != null && !info.getMedia().isEmpty()) {
                            List<DoingsBannerInfo.FootplateDTO> media = AppConfig.bannerInfo.getMedia();
                            for (int i = 0; i < media.size(); i++) {
                                DoingsBannerInfo.FootplateDTO hotDTO = media.get(i);
                                RepairedPIC pic = new RepairedPIC();
                                pic.setControlNetType("media");
                                pic.setPath(hotDTO.getImgUrl());
                                pic.setFile_url(hotDTO.getLinkUrl());
                                pic.setName(hotDTO.getDoingsName());
                                pictureList.add(pic);
                            }
                        }
                    } catch (Exception e) {
                    }
                    //获取最新活动信息
                    try {
                        DoingsBannerInfo info = AppConfig.bannerInfo;
                        if (info != null && !info.getHotList().isEmpty()) {
                            List<DoingsBannerInfo.HotDTO> hotList = AppConfig.bannerInfo.getHotList();
                            for (int i = 0; i < hotList.size(); i++) {
                                DoingsBannerInfo.HotDTO hotDTO = hotList.get(i);
                                RepairedPIC pic = new RepairedPIC();
                                pic.setControlNetType("doings");
                                pic.setPath(hotDTO.getImgUrl());
                                pic.setFile_url(hotDTO.getLinkUrl());
                                pic.setName(hotDTO.getDoingsName());
                                pictureList.add(pic);
                            }
                        }
                    } catch (Exception e) {
                    }
                    isRefreshing = true;
                    progressDialog.dismissDialog();
                    errorLayout.setVisibility(View.GONE);
                    // Title for the first page; onPageSelected replaces it as the banner moves.
                    // The appended config entries get no title here.
                    msgView.setText(pictureList.get(0).getPaintingsTitle());
                    // Background source: a video item uses start_img unless it is empty or the
                    // text "null", and otherwise its first-frame image; any other item uses its
                    // path. loadImage downloads the image, and MSG_BITMAP_LOADED shows a blurred
                    // copy behind the banner.
                    if (!TextUtils.isEmpty(pictureList.get(0).getRelease_type()) && pictureList.get(0).getRelease_type().equals("视频")) {
                        RepairedPIC pic = pictureList.get(0);
                        if (!TextUtils.isEmpty(pic.getStart_img()) && !pic.getStart_img().equals("null")) {
                            loadImage(pic.getStart_img());
                        } else {
                            loadImage(pic.getVideo_first_image());
                        }
                    } else {
                        loadImage(pictureList.get(0).getPath());
                    }
                    greatLayout.setVisibility(View.VISIBLE);
                    updateBanner(pictureList);
                    banner.setIndicator(indicator, false);
                    banner.setIndicatorSelectedWidth(BannerUtils2.dp2px(10.0F));
                    banner.setIndicatorNormalWidth(BannerUtils2.dp2px(6.0F));
                    banner.setIndicatorSelectedColor(AppTu.getInstance().getResources().getColor(R.color.white));
                    banner.setIndicatorNormalColor(AppTu.getInstance().getResources().getColor(R.color.blackC));
                    banner.setIndicatorSpace(BannerUtils2.dp2px(7.0F));
                    break;
                }
                // paintingRetryCount counts banner failures in a row. The first three raise the
                // count and close progressDialog and the refresh state. The fourth failure resets
                // the count and also clears isRefreshing. A successful banner load also resets the
                // count.
                case MSG_BANNER_FAILED: {
                    // 自动重试已禁用，只记录次数
                    if (paintingRetryCount < 3) {
                        paintingRetryCount++;
                        DebugLog.warn("⚠️ 网络请求失败，已禁用自动重试防止延迟闪退 (重试次数: " + paintingRetryCount + ")");
                        progressDialog.dismissDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        break;
                    }
                    paintingRetryCount = 0;
                    progressDialog.dismissDialog();
                    isRefreshing = false;
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    break;
                }
                case MSG_PAINTINGS_LOADED: {
                    refreshLayout.finishLoadMore();
                    rewardRetryCount = 0;
                    isLoadingReward = true;
                    progressDialog.dismissDialog();
                    List<RepairedPIC> paintings = (List<RepairedPIC>) msg.obj;
                    // A null list returns without touching hasMore or the list views; the dialogs
                    // and the footer are already closed above.
                    if (paintings == null) {
                        return;
                    }
                    // matchMode is 1 when the selected label has a paintingMatch value other than
                    // empty or "null" (case ignored), and 0 otherwise. Only pages for non-match
                    // labels are shuffled, and only once AppConfig.isPrivacyAccepted is set.
                    int matchMode = selectedLabel != null
                            && !TextUtils.isEmpty(selectedLabel.paintingMatch)
                            && !selectedLabel.paintingMatch.equalsIgnoreCase("null") ? 1 : 0;
                    if (AppConfig.isPrivacyAccepted && matchMode == 0) {
                        Collections.shuffle(paintings);
                    }
                    // arg1 0 is a first page: it replaces the adapter data and chooses between the
                    // list and the empty state. Any other value falls through to the append path
                    // below.
                    if (msg.arg1 == 0) {
                        if (paintings.isEmpty()) {
                            hasMore = false;
                            refreshLayout.setEnableLoadMore(false);
                        } else {
                            hasMore = true;
                            refreshLayout.setEnableLoadMore(true);
                        }
                        if (paintings.size() > 0) {
                            // Holders tied to the old data are dropped before setData, and the
                            // visible-position list is emptied so the next detection starts fresh.
                            holderPlayingMap.clear();
                            paintingsAdapter.setData(paintings);
                            // 清空可见视频列表，等待重新检测
                            visibleVideoPositions.clear();
                            // The adapter header is refreshed only when banner config is present
                            // and the selected label has matchUpload set.
                            if (AppConfig.bannerInfo != null && selectedLabel != null && selectedLabel.matchUpload) {
                                paintingsAdapter.refreshHeader();
                            }
                            newRecycler.setVisibility(View.VISIBLE);
                            emptyLabelLayout.setVisibility(View.GONE);
                            // A first page shorter than 20 items is treated as the only page, so
                            // load-more is switched off. For example, 12 items disable it and 20
                            // leave it on.
                            if (paintings.size() < 20) {
                                hasMore = false;
                                refreshLayout.setEnableLoadMore(false);
                            }
                            break;
                        }
                        emptyLabelText.setVisibility(View.VISIBLE);
                        emptyLabelText.setText("暂无作品~");
                        emptyLabelLayout.setVisibility(View.VISIBLE);
                        newRecycler.setVisibility(View.GONE);
                        break;
                    }
                    // Next-page path: an empty page ends paging, and a non-empty page is appended
                    // and keeps load-more on.
                    if (paintings.isEmpty()) {
                        hasMore = false;
                        refreshLayout.setEnableLoadMore(false);
                        break;
                    }
                    hasMore = true;
                    refreshLayout.setEnableLoadMore(true);
                    appendPaintings(paintings);
                    break;
                }
                // rewardRetryCount counts failures of the paintings list, and MSG_PAINTINGS_LOADED
                // resets it. Every failure closes the dialog and the refresh state, but only the
                // fourth failure in a row shows the empty state.
                case MSG_PAINTINGS_FAILED: {
                    // 自动重试已禁用，只记录次数
                    if (rewardRetryCount < 3) {
                        rewardRetryCount++;
                        DebugLog.warn("⚠️ 网络请求失败，已禁用自动重试防止延迟闪退 (重试次数: " + rewardRetryCount + ")");
                        progressDialog.dismissDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        break;
                    }
                    rewardRetryCount = 0;
                    progressDialog.dismissDialog();
                    isLoadingReward = false;
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // 显示空状态
                    if (msg.arg1 == 0) {
                        emptyLabelText.setVisibility(View.VISIBLE);
                        emptyLabelText.setText("暂无作品~");
                        emptyLabelLayout.setVisibility(View.VISIBLE);
                        newRecycler.setVisibility(View.GONE);
                    }
                    break;
                }
                case MSG_LABEL_LOAD:
                    // The fetched list replaces labelList. If reading the asset throws an
                    // IOException, the list stays empty, the block below does nothing and no
                    // paintings load starts.
                    labelList = (List<LableInfo>) msg.obj;
                    // 没有网络或者接口维护使用本地
                    if (labelList.isEmpty()) {
                        try {
                            InputStream is = getActivity().getAssets().open("homeLables.json");
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                            StringBuilder jsonBuilder = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                jsonBuilder.append(line).append("\n");
                            }
                            reader.close();
                            is.close();
                            labelList = new Gson().fromJson(jsonBuilder.toString(), new TypeToken<List<LableInfo>>() {
                            }.getType());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Selecting the first label (or the tag a link asked for) and loading page 0
                    // is what starts the first paintings load. selectedLabelIndex is not reset here, so it is expected to
                    // still be 0.
                    if (!labelList.isEmpty()) {
                        // A new LabelAdapter is created each time labels arrive, so it binds
                        // whatever list labelList holds now. selectLabelByTag then applies a tag
                        // asked for earlier; when it finds none, page 0 of the first label is
                        // loaded instead.
                        selectedLabel = labelList.get(0);
                        labelAdapter = new LabelAdapter();
                        labelRecycler.setAdapter(labelAdapter);
                        if (!selectLabelByTag(askedTag)) ThreadPoolOperator.getInstance().execute(new LoadPaintingsTask(0));
                    }
                    break;
                // Sets AppConfig.isInviteCodeRequired and shows the result in signDialog only when
                // arg2 is 0; obj must be an Integer.
                case MSG_SIGN_RESULT: {
                    AppConfig.isInviteCodeRequired = true;
                    int value = (Integer) msg.obj;
                    int arg1 = msg.arg1;
                    if (msg.arg2 == 0) {
                        signDialog.showSignResult(value, arg1);
                    }
                    break;
                }
                // A null or already recycled bitmap is ignored. Otherwise the old background
                // bitmap is recycled, a copy blurred by blurSmall with 4 is shown, and the
                // downloaded bitmap is recycled afterwards, including when an exception occurs.
                case MSG_BITMAP_LOADED: {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        try {
                            Drawable drawable = bannerBg.getDrawable();
                            if (drawable instanceof BitmapDrawable) {
                                Bitmap oldBitmap = ((BitmapDrawable) drawable).getBitmap();
                                if (oldBitmap != null && !oldBitmap.isRecycled()) {
                                    oldBitmap.recycle();
                                }
                            }
                            Bitmap compressedBitmap = BitmapUtils.blurSmall(bitmap, 4);
                            bannerBg.setImageBitmap(compressedBitmap);
                            // 处理完图像数据后立即回收原始Bitmap
                            bitmap.recycle();
                            Log.d(TAG, "✅ 已处理并回收Bitmap，防止内存泄漏");
                        } catch (Exception e) {
                            Log.e(TAG, "处理Bitmap时出错: " + e.getMessage());
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    }
                    break;
                }
                case MSG_LABEL_FALLBACK: {
                    // Fallback after a null or failed label fetch: labels stored by
                    // LableInfoStorage are tried first, then the bundled asset. The selection
                    // steps below match MSG_LABEL_LOAD.
                    labelList = LableInfoStorage.loadLabelInfos();
                    if (labelList.isEmpty()) {
                        try {
                            InputStream is = getActivity().getAssets().open("homeLables.json");
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                            StringBuilder jsonBuilder = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                jsonBuilder.append(line).append("\n");
                            }
                            reader.close();
                            is.close();
                            labelList = new Gson().fromJson(jsonBuilder.toString(), new TypeToken<List<LableInfo>>() {
                            }.getType());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!labelList.isEmpty()) {
                        selectedLabel = labelList.get(0);
                        labelAdapter = new LabelAdapter();
                        labelRecycler.setAdapter(labelAdapter);
                        if (!selectLabelByTag(askedTag)) ThreadPoolOperator.getInstance().execute(new LoadPaintingsTask(0));
                    }
                    break;
                }
                case MSG_REWARD_LOADED: {
                    // arg1 1 appends a reward page, and an empty page ends paging. arg1 0 replaces
                    // the list, or shows the empty state when the list is empty.
                    refreshLayout.finishLoadMore();
                    progressDialog.dismissDialog();
                    List<LocalResource> rewards = (List<LocalResource>) msg.obj;
                    if (msg.arg1 == 1) {
                        // appendItems runs before the empty check, so an empty page appends
                        // nothing and only switches load-more off.
                        rewardAdapter.appendItems(rewards);
                        if (rewards.isEmpty()) {
                            hasMore = false;
                            refreshLayout.setEnableLoadMore(false);
                            break;
                        }
                        hasMore = true;
                        refreshLayout.setEnableLoadMore(true);
                        break;
                    }
                    // The error path of LoadRewardsTask posts an empty list with arg1 0. Any
                    // failed first-page reward load therefore lands here and shows the empty
                    // state.
                    if (rewards.isEmpty()) {
                        emptyLabelText.setVisibility(View.VISIBLE);
                        rewardRecycler.setVisibility(View.GONE);
                        emptyLabelText.setText("暂无悬赏~");
                        emptyLabelLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                    hasMore = true;
                    rewardRecycler.setVisibility(View.VISIBLE);
                    refreshLayout.setEnableLoadMore(true);
                    emptyLabelLayout.setVisibility(View.GONE);
                    rewardAdapter.setItems(rewards);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Emptied whenever a first paintings page replaces the feed.
     */
    public List<Integer> visibleVideoPositions = new ArrayList<>();
    public long lastRefreshTime = 0L;

    /**
     * Reads uiHandler into a local once, so an onDestroy that nulls the field between the check
     * and the send cannot cause a NullPointerException. Once the field is null, the result is
     * dropped. arg2 is always 0.
     */
    private void sendToUiHandler(int what, int arg1, Object obj) {
        Handler handler = uiHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, arg1, 0, obj));
        }
    }

    /**
     * Runs from a delayed post after appendPaintings, so an exception during detection is logged
     * instead of escaping the main-thread message.
     */
    private void refreshVideoDetectionSafely() {
        try {
            detectVisibleVideos();
            DebugLog.debug("加载更多数据后可见视频检测完成");
        } catch (Exception e) {
            DebugLog.error("加载更多后重新检测视频失败: " + e.getMessage());
        }
    }

    /**
     * Thread factory for getImageExecutor: it makes daemon threads named with the creation time in
     * milliseconds.
     */
    public static Thread newImageThread(Runnable r) {
        Thread t = new Thread(r, "ImageDownload-" + System.currentTimeMillis());
        t.setDaemon(true);
        return t;
    }

    /**
     * Called 200 ms into onResume when returning from the detail screen with video playing.
     * Detection restarts the visible videos, and any exception is only logged.
     */
    private void resumeVideoPlaybackSafely() {
        try {
            detectVisibleVideos();
            DebugLog.info("视频恢复播放完成");
        } catch (Exception e) {
            DebugLog.error("恢复视频播放失败: " + e.getMessage());
        }
    }

    /**
     * Downloads the banner background image and hands it to the UI thread
     */
    private void downloadImage(String url) {
        // Runs on an image pool thread. The bitmap from downloadBitmap, requested at 1024 by 1024,
        // goes to uiHandler as MSG_BITMAP_LOADED, whose branch recycles it. If uiHandler is
        // already null, the bitmap is not sent. The finally block frees the URL in loadingUrls
        // whatever the outcome, so a later loadImage with the same URL downloads again.
        Bitmap bitmap = null;
        try {
            bitmap = ImageOptimizeUtil.downloadBitmap(url, 1024, 1024);
            if (bitmap != null) {
                Handler handler = uiHandler;
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_BITMAP_LOADED;
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                    Log.d(TAG, "图片下载成功: " + url);
                }
            } else {
                Log.e(TAG, "下载图片失败: " + url);
            }
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "下载图片时内存溢出: " + url, e);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            System.gc();
        } catch (Exception e) {
            Log.e(TAG, "下载图片异常: " + url, e);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } finally {
            // 清理下载标记
            loadingUrls.remove(url);
        }
    }

    /**
     * 获取图片下载线程池（懒加载方式）
     */
    public final ExecutorService getImageExecutor() {
        // A pool shut down by onDestroy is replaced with a new two-thread pool, so loadImage still
        // works if it is called afterwards.
        if (imageExecutor == null || imageExecutor.isShutdown()) {
            imageExecutor = Executors.newFixedThreadPool(2, r -> newImageThread(r));
        }
        return imageExecutor;
    }

    public final void loadLabels() {
        // The label fetch runs on the shared pool, while screenPop is built right away below with
        // the list object that labelList holds at this moment.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The fetched list goes to the handler, which assigns labelList on the main
                    // thread. A null result goes to the fallback message. An empty list takes
                    // MSG_LABEL_LOAD and falls back to the asset there.
                    List<LableInfo> fetched = MeituApi.getInstance().getPaintingTags();
                    if (fetched != null) {
                        sendToUiHandler(MSG_LABEL_LOAD, 0, fetched);
                    } else {
                        sendToUiHandler(MSG_LABEL_FALLBACK, 0, null);
                    }
                } catch (AppException e) {
                    sendToUiHandler(MSG_LABEL_FALLBACK, 0, null);
                    e.printStackTrace();
                }
            }
        });
        try {
            screenPop = new PaintingScreenPop(getActivity(), labelList, this, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Pauses every recorded holder without removing it from holderPlayingMap, so the same holders
     * can be resumed later.
     */
    public void pauseHolderVideos() {
        DebugLog.info("隐藏Fragment，暂停所有视频播放，holderMap大小：" + (holderPlayingMap != null ? holderPlayingMap.size() : 0));
        synchronized (holderPlayingMap) {
            if (!holderPlayingMap.isEmpty()) {
                for (StaggerdPaintingsAdapter.Holder h : holderPlayingMap.keySet()) {
                    if (h != null) {
                        h.pause();
                    }
                }
            }
        }
    }

    /**
     * Does the determination harvest rewards exist
     *
     * @return true if a reward can be collected
     */
    public final boolean hasRewardTask() {
        // Returns true at the first claimable reward it finds, checking treasure boxes, then daily
        // tasks, then app-install tasks. It returns false when SessionState.centersInfo or its obj
        // is null. onResume uses the result to start or stop the welfare icon wiggle.
        CentersInfo centersInfo = SessionState.centersInfo;
        if (centersInfo != null && centersInfo.getObj() != null) {
            // Rewards range
            if (!SessionState.centersInfo.getObj().getTreasureBox().isEmpty()) {
                // A treasure box counts when canGet is set and its needActivity has been reached.
                // For example, needActivity 60 with activity 80 returns true; with activity 40 it
                // does not.
                List<CentersInfo.ObjDTO.TreasureBoxDTO> treasureBox = SessionState.centersInfo.getObj().getTreasureBox();
                for (int i = 0; i < treasureBox.size(); i++) {
                    if (treasureBox.get(i).isCanGet() && treasureBox.get(i).getNeedActivity() <= SessionState.centersInfo.getObj().getActivity()) {
                        return true;
                    }
                }
            }
            // Daily Tasks
            if (!SessionState.centersInfo.getObj().getDailyTask().isEmpty()) {
                List<CentersInfo.ObjDTO.DailyTaskDTO> dailyTask = SessionState.centersInfo.getObj().getDailyTask();
                if (!dailyTask.isEmpty()) {
                    for (int i = 0; i < dailyTask.size(); i++) {
                        if (dailyTask.get(i) != null) {
                            CentersInfo.ObjDTO.DailyTaskDTO task = dailyTask.get(i);
                            // Welfare ids 4, 5, 6, 11 and 12 count only when canGet is set and the
                            // timestamp stored under that id's AppPrefs key falls on today by
                            // DateUtils.isSameDay. Ids 7 to 10 need canGet and getCompleteTask.
                            // Other ids are ignored. The feed's 8-second scroll timer writes the
                            // key for id 12.
                            switch (task.getWelfareId()) {
                                case 4:
                                    // The stored timestamp is parsed with Long.parseLong, so a
                                    // value that is not a number throws NumberFormatException to
                                    // the caller; onResume catches and logs it.
                                    if (task.getCanGet() && !TextUtils.isEmpty(AppPrefs.getInstance().getString("WELFARE_TASK_SHARE_PAINTING_TIME")) &&
                                            DateUtils.isSameDay(Long.parseLong(AppPrefs.getInstance().getString("WELFARE_TASK_SHARE_PAINTING_TIME")), System.currentTimeMillis())) {
                                        return true;
                                    }
                                    break;
                                case 5:
                                    //invite friends
                                    if (task.getCanGet() && !TextUtils.isEmpty(AppPrefs.getInstance().getString("WELFARE_TASK_INVITE_TIME")) &&
                                            DateUtils.isSameDay(Long.parseLong(AppPrefs.getInstance().getString("WELFARE_TASK_INVITE_TIME")), System.currentTimeMillis())) {
                                        return true;
                                    }
                                    break;
                                case 6:
                                    //share the app
                                    if (task.getCanGet() && !TextUtils.isEmpty(AppPrefs.getInstance().getString("WELFARE_TASK_SHARE_APP_TIME")) &&
                                            DateUtils.isSameDay(Long.parseLong(AppPrefs.getInstance().getString("WELFARE_TASK_SHARE_APP_TIME")), System.currentTimeMillis())) {
                                        return true;
                                    }
                                    break;
                                case 7:
                                    if (task.getCanGet() && task.getCompleteTask()) {
                                        return true;
                                    }
                                    break;
                                case 8:
                                    if (task.getCanGet() && task.getCompleteTask()) {
                                        return true;
                                    }
                                    break;
                                case 9:
                                    if (task.getCanGet() && task.getCompleteTask()) {
                                        return true;
                                    }
                                    break;
                                case 10:
                                    if (task.getCanGet() && task.getCompleteTask()) {
                                        return true;
                                    }
                                    break;
                                case 11:
                                    //Today's Sign-in
                                    if (task.getCanGet() && !TextUtils.isEmpty(AppPrefs.getInstance().getString("WELFARE_TASK_LOGIN_TIME")) &&
                                            DateUtils.isSameDay(Long.parseLong(AppPrefs.getInstance().getString("WELFARE_TASK_LOGIN_TIME")), System.currentTimeMillis())) {
                                        return true;
                                    }
                                    break;
                                case 12:
                                    //Read
                                    if (task.getCanGet() && !TextUtils.isEmpty(AppPrefs.getInstance().getString("WELFARE_TASK_BROWSE_TIME")) &&
                                            DateUtils.isSameDay(Long.parseLong(AppPrefs.getInstance().getString("WELFARE_TASK_BROWSE_TIME")), System.currentTimeMillis())) {
                                        return true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
            // cumulative task
            if (!SessionState.centersInfo.getObj().getDownloadApp().isEmpty()) {
                List<CentersInfo.ObjDTO.DownloadAppDTO> downloadApp = SessionState.centersInfo.getObj().getDownloadApp();
                for (int i = 0; i < downloadApp.size(); i++) {
                    // Each of welfare ids 1, 2 and 3 is tied to one package name, and counts only
                    // when canGet is set and AppUtil.isAppInstalled finds that package.
                    if (downloadApp.get(i).getWelfareId() == 1) {
                        if (downloadApp.get(i).getCanGet() && AppUtil.isAppInstalled(getActivity(), "com.obvetro.retouch")) {
                            return true;
                        }
                    } else if (downloadApp.get(i).getWelfareId() == 2) {
                        if (downloadApp.get(i).getCanGet() && AppUtil.isAppInstalled(getActivity(), "com.obvetro.scanner")) {
                            return true;
                        }
                    } else if (downloadApp.get(i).getWelfareId() == 3 && downloadApp.get(i).getCanGet()
                            && AppUtil.isAppInstalled(getActivity(), "com.obvetro.safebox")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * If the TextureView already has a surface, a muted, looping player for path is built now. In
     * every case a SurfaceTextureListener is installed, so a later surface builds a fresh player
     * and a destroyed surface releases it. hideCover runs on the first rendered frame, so the
     * cover image stays until the video is on screen.
     */
    public final void playBannerVideo(String path, BannerImageHolder3 holder) {
        if (holder.video.isAvailable()) {
            // An existing player is released first, so the new player plays this path.
            holder.resetPlayer();
            if (holder.mediaPlayer != null) {
                holder.hideCover();
            } else {
                try {
                    // The error listener releases the player and shows the cover again. Returning
                    // true marks the error as handled, so MediaPlayer does not also call an
                    // OnCompletionListener.
                    holder.mediaPlayer = new MediaPlayer();
                    // 设置错误监听器防止闪退
                    holder.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            DebugLog.error("Banner MediaPlayer错误: what=" + what + ", extra=" + extra);
                            holder.resetPlayer();
                            return true;
                        }
                    });
                    Surface playerSurface = new Surface(holder.video.getSurfaceTexture());
                    holder.mediaPlayer.setSurface(playerSurface);
                    playerSurface.release();
                    holder.mediaPlayer.setDataSource(path);
                    // Volume 0 on both channels. prepareAsync further down returns at once, and
                    // onPrepared starts playback through MediaPlayerHelper.startPlayer without
                    // blocking the main thread.
                    holder.mediaPlayer.setVolume(0f, 0f);
                    holder.mediaPlayer.setLooping(true);
                    holder.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            try {
                                if (holder.mediaPlayer != null && MediaPlayerHelper.startPlayer(holder.mediaPlayer)) {
                                    DebugLog.debug("Banner视频开始播放");
                                }
                            } catch (Exception e) {
                                DebugLog.error("Banner视频启动失败: " + e.getMessage());
                                holder.resetPlayer();
                            }
                        }
                    });
                    holder.mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                holder.hideCover(); // 隐藏封面图片
                            }
                            return false;
                        }
                    });
                    holder.mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    DebugLog.error("初始化Banner MediaPlayer失败: " + e.getMessage());
                    holder.resetPlayer();
                }
            }
        }

        // setSurfaceTextureListener replaces any listener set by an earlier bind of this holder,
        // so only the latest path is used when the surface appears.
        holder.video.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                try {
                    // 如果MediaPlayer已经存在，先释放
                    if (holder.mediaPlayer != null) {
                        MediaPlayerHelper.releasePlayer(holder.mediaPlayer);
                    }
                    holder.mediaPlayer = new MediaPlayer();
                    holder.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            DebugLog.error("SurfaceTexture MediaPlayer错误: what=" + what + ", extra=" + extra);
                            holder.resetPlayer();
                            return true;
                        }
                    });
                    Surface playerSurface = new Surface(surface);
                    holder.mediaPlayer.setSurface(playerSurface);
                    playerSurface.release();
                    holder.mediaPlayer.setDataSource(path);
                    holder.mediaPlayer.setVolume(0f, 0f);
                    holder.mediaPlayer.setLooping(true);
                    holder.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            try {
                                if (holder.mediaPlayer != null && MediaPlayerHelper.startPlayer(holder.mediaPlayer)) {
                                    DebugLog.debug("SurfaceTexture视频开始播放");
                                }
                            } catch (Exception e) {
                                DebugLog.error("SurfaceTexture视频启动失败: " + e.getMessage());
                                holder.resetPlayer();
                            }
                        }
                    });
                    holder.mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                holder.hideCover(); // 隐藏封面图片
                            }
                            return false;
                        }
                    });
                    holder.mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    DebugLog.error("SurfaceTexture初始化MediaPlayer失败: " + e.getMessage());
                    holder.resetPlayer();
                }
            }

            // Returning true lets the TextureView release the SurfaceTexture. The player is
            // released here, and a new one is built when a surface is available again.
            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                holder.resetPlayer();
                return true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            }
        });
    }

    /**
     * Called once from onViewCreated. It creates the dialogs, starts the label fetch, looks up the
     * views, builds the banner, label, feed and reward adapters, and installs the scroll and touch
     * listeners. The reloadPaintings call near the end starts the banner load. If labels have not
     * arrived yet, selectedLabel is null and its paintings task returns at once, which leaves the
     * first real load to the label branch of uiHandler.
     */
    @SuppressLint("NewApi")
    public final void initViews() {
        // sortWay starts from the non-match key; selecting a label later reads it again from the
        // key that matches that label.
        sortWay = AppPrefs.getInstance().getInt("HOME_SORT_WAY");
        // progressDialog is shown before each load and dismissed by the result branches of
        // uiHandler, while loadingDialog below is dismissed by every message.
        progressDialog = new LoadingDialog2(activity, "正在加载...请稍后", false, false, false);
        signDialog = new SignDialog(activity);
        signDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        loadingDialog = new LoadingDialog2(activity, getString(R.string.progress_hint_motion_init), false, false, false);
        // The label result is applied through uiHandler. When uiHandler runs on this thread, that
        // happens after initViews returns, so labelRecycler, found below, is in place by then.
        loadLabels();
        greatLayout = rootView.findViewById(R.id.cli_great);
        rootView.findViewById(R.id.iv_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switchListener != null) {
                    switchListener.onSwitchClick();
                }
            }
        });
        welfareView = rootView.findViewById(R.id.iv_welfare);
        // The welfare icon shows only on a first launch for a user who has not paid; onResume and
        // onHiddenChanged apply the same rule again.
        if (AppConfig.isFirstLaunch && !SessionState.isPaidUser) {
            welfareView.setVisibility(View.VISIBLE);
        } else {
            welfareView.setVisibility(View.GONE);
        }
        welfareView.setOnClickListener(this);
        rootView.findViewById(R.id.but_error).setOnClickListener(this);
        errorLayout = rootView.findViewById(R.id.cli_error);
        toppingView = rootView.findViewById(R.id.iv_topping);
        toppingView.setOnClickListener(this);
        vipView = rootView.findViewById(R.id.iv_vip);
        vipView.setOnClickListener(this);
        textBanner = rootView.findViewById(R.id.tv_banner);
        labelRecycler = rootView.findViewById(R.id.recy_label);
        bannerBg = rootView.findViewById(R.id.iv_banner_bg);
        centerLayoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        labelRecycler.setLayoutManager(centerLayoutManager);
        screenButton = rootView.findViewById(R.id.iv_screen);
        screenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (screenPop != null && screenButton != null) {
                        screenPop.showAt(screenButton, selectedLabel, shapeInfo, screenFilter, selectVisible);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // This uses SpaceItemDecoration from the utils package with 12, not the inner class of the
        // same name declared below.
        labelRecycler.addItemDecoration(new com.obvetro.meitubao.utils.SpaceItemDecoration(12));
        //滚动文字
        textBanner.setItemOnClickListener(new ITextBannerItemClickListener() {
            @Override
            public void onItemClick(String data, int position) {
                // Tapping a scrolling word opens search with that word, and the result comes back
                // to onActivityResult under REQUEST_SEARCH.
                Intent intent = new Intent(activity, PaintingsSearchActivity.class);
                intent.putExtra(PaintingsSearchActivity.EXTRA_SEARCH_MSG, data);
                startActivityForResult(intent, REQUEST_SEARCH);
            }
        });

        // Built with no data; updateBanner supplies pictureList later. onBindView switches each
        // page between the video view and the image view by release type.
        bannerAdapter = new BannerImageVideoAdapter(null) {
            @Override
            public BannerImageHolder3 onCreateHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_video_imag_layout, parent, false);
                return new BannerImageHolder3(view);
            }

            @Override
            public void onBindView(Object o1, Object data, int position, int size) {
                // left is getScreenWidth() / 4 passed through dpToPx, and it becomes the resize
                // width in the image query. For example, a width of 1080 gives dpToPx(270);
                // integer division drops any remainder.
                int left = DeviceUtils.dpToPx(DeviceUtils.getScreenWidth() / 4);
                BannerImageHolder3 holder = (BannerImageHolder3) o1;
                holder.img.setVisibility(View.GONE);
                RepairedPIC model = (RepairedPIC) data;
                String path;
                // A path that already has an x-oss-process resize is used unchanged. Otherwise a
                // resize, WebP and quality 70 query is appended, e.g. left 810 gives
                // "?x-oss-process=image/resize,w_810/format,webp/quality,q_70". Only the image
                // branch uses this path.
                if (model.getPath() != null && model.getPath().contains("x-oss-process=image/resize")) {
                    path = model.getPath();
                } else {
                    String params = String.format("?x-oss-process=image/resize,w_%s/format,webp/quality,q_70", left);
                    path = model.getPath() + params;
                }
                if (!TextUtils.isEmpty(model.getRelease_type()) && model.getRelease_type().equals("视频")) {
                    holder.seat_img.setVisibility(View.GONE);
                    //调整作品视频大小
                    ViewGroup.LayoutParams laop = holder.video.getLayoutParams();
                    // Width follows the video's aspect in integer math, multiplying before
                    // dividing. For example, height 600 for 1920x1080 gives 600*1920/1080 = 1066.
                    // A bitmap height of 0 keeps the current layout size. banner.getHeight() is 0
                    // until the banner has been laid out.
                    if (model.getBitmap_height() <= 0) {
                        // Unknown dimensions keep the current layout size.
                    } else if (model.getBitmap_width() >= model.getBitmap_height()) {
                        laop.height = banner.getHeight();
                        laop.width = laop.height * model.getBitmap_width() / model.getBitmap_height();
                        holder.video.setLayoutParams(laop);
                    } else {
                        //判断视频属于什么高宽比
                        double ratio = AppUtil.divide(model.getBitmap_width(), model.getBitmap_height(), 3);
                        // Portrait videos are sized by the width/height ratio rounded to 3 places:
                        // under 0.58 gets 80% of the screen height, under 0.7 gets 67%, under 0.8
                        // gets 50%, and anything else gets the banner height. For example,
                        // 720x1280 gives 0.563, so with a screen height of 2000 the view is 1600
                        // high and 1600*720/1280 = 900 wide.
                        if (ratio < 0.58) {
                            laop.height = (int) (DeviceUtils.getScreenHeight() * 0.8);
                            laop.width = laop.height * model.getBitmap_width() / model.getBitmap_height();
                            holder.video.setLayoutParams(laop);
                        } else if (ratio < 0.7) {
                            laop.height = (int) (DeviceUtils.getScreenHeight() * 0.67);
                            laop.width = laop.height * model.getBitmap_width() / model.getBitmap_height();
                            holder.video.setLayoutParams(laop);
                        } else if (ratio < 0.8) {
                            laop.height = (int) (DeviceUtils.getScreenHeight() * 0.5);
                            laop.width = laop.height * model.getBitmap_width() / model.getBitmap_height();
                            holder.video.setLayoutParams(laop);
                        } else {
                            laop.height = banner.getHeight();
                            laop.width = laop.height * model.getBitmap_width() / model.getBitmap_height();
                            holder.video.setLayoutParams(laop);
                        }
                    }

                    holder.video.setVisibility(View.VISIBLE);
                    holder.img.setVisibility(View.VISIBLE);
                    // Cover image: start_img unless it is empty or "null", otherwise the
                    // first-frame image, at most 800x800. It loads only while the activity is
                    // alive, since Glide refuses to start a load for a destroyed activity.
                    if (!TextUtils.isEmpty(model.getStart_img()) && !model.getStart_img().equals("null")) {
                        if (HomeStaggerdFragment.this.getActivity() != null && !HomeStaggerdFragment.this.getActivity().isDestroyed()) {
                            GlideHelper.withFragmentActivity(HomeStaggerdFragment.this.getActivity()).load(model.getStart_img())
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                    .override(800, 800)
                                    .into(holder.img);
                        }
                    } else if (HomeStaggerdFragment.this.getActivity() != null && !HomeStaggerdFragment.this.getActivity().isDestroyed()) {
                        GlideHelper.withFragmentActivity(HomeStaggerdFragment.this.getActivity()).load(model.getVideo_first_image())
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .override(800, 800)
                                .into(holder.img);
                    }
                    // The cached video is a file named by getCacheFileName in the GlideCache
                    // folder under the GLIDE directory. A valid cached file plays locally. An
                    // invalid one is deleted after remote playback starts. A missing one plays
                    // remotely while FileDownloadThread fetches it to that path for the next bind.
                    // Any exception resets the player so the cover shows.
                    try {
                        File tempVideoFile = new File(StorageUtils.getExternalOrInternalDir("GLIDE"), "GlideCache");
                        String fileName = AppUtil.getCacheFileName(model.getVideoPath());
                        String cacheFile = tempVideoFile.getAbsolutePath() + File.separator + fileName;
                        if (new File(cacheFile).exists()) {
                            if (AppUtil.isVideoFileValid(cacheFile, activity)) {
                                //如果视频缓存命中，直接播放缓存视频
                                playBannerVideo(cacheFile, holder);
                            } else {
                                playBannerVideo(model.getVideoPath(), holder);
                                new File(cacheFile).delete();
                            }
                        } else {
                            playBannerVideo(model.getVideoPath(), holder);
                            //否则就尝试下载视频文件，以便下一次加载使用
                            new FileDownloadThread(new DownloadRequest(cacheFile, model.getVideoPath()), new DownloadCallback() {
                                @Override
                                public void onSuccess(String path) {
                                }

                                @Override
                                public void onFailure(String errorMsg) {
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        holder.resetPlayer();
                    }
                } else {
                    // Image pages hide the video view and load the path with rounded corners of 30
                    // at up to 600x600.
                    holder.seat_img.setVisibility(View.VISIBLE);
                    holder.img.setVisibility(View.VISIBLE);
                    holder.img.setVisibility(View.VISIBLE);
                    holder.video.setVisibility(View.GONE);
                    if (HomeStaggerdFragment.this.getActivity() != null && !HomeStaggerdFragment.this.getActivity().isDestroyed()) {
                        GlideHelper.withFragmentActivity(HomeStaggerdFragment.this.getActivity()).load(path)
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                                .override(600, 600)
                                .into(holder.img);
                    }
                }

                // Routes an image tap by controlNetType. doings opens the web view when it has a
                // link. footplate opens the web view, or InviteActivity when the link is empty.
                // media opens the web view. Anything else opens CommunityPaintingsActivity with
                // the hot paintings.
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pictureList.get(position).getControlNetType().equals("doings")) {
                            if (!TextUtils.isEmpty(pictureList.get(position).getFile_url())) {
                                Intent intent = new Intent(activity, SimpleWebviewActivity.class);
                                intent.putExtra("EXTRA_TITLE", pictureList.get(position).getName());
                                intent.putExtra("EXTRA_URL", pictureList.get(position).getFile_url());
                                activity.startActivity(intent);
                            }
                        } else if (pictureList.get(position).getControlNetType().equals("footplate")) {
                            if (pictureList.get(position).getFile_url() != null && !TextUtils.isEmpty(pictureList.get(position).getFile_url())) {
                                Intent intent = new Intent(HomeStaggerdFragment.this.getActivity(), SimpleWebviewActivity.class);
                                intent.putExtra("EXTRA_TITLE", pictureList.get(position).getName());
                                intent.putExtra("EXTRA_URL", pictureList.get(position).getFile_url());
                                HomeStaggerdFragment.this.startActivity(intent);
                            } else {
                                Intent intent = new Intent(HomeStaggerdFragment.this.getActivity(), InviteActivity.class);
                                HomeStaggerdFragment.this.startActivity(intent);
                            }
                        } else if (pictureList.get(position).getControlNetType().equals("media")) {
                            Intent intent = new Intent(HomeStaggerdFragment.this.getActivity(), SimpleWebviewActivity.class);
                            intent.putExtra("EXTRA_TITLE", pictureList.get(position).getName());
                            intent.putExtra("EXTRA_URL", pictureList.get(position).getFile_url());
                            HomeStaggerdFragment.this.startActivity(intent);
                        } else {
                            //跳转公共作品集
                            Intent intent = new Intent(activity, CommunityPaintingsActivity.class);
                            intent.putExtra("moreStatus", hasMore);
                            List<RepairedPIC> hotPaintings = new ArrayList<>();
                            // hotPaintings drops the config entries. Since those are appended
                            // after the hot paintings, the index sent as "type" equals the banner
                            // position: with 5 hot paintings and 2 footplate entries, tapping page
                            // 3 sends 3.
                            for (int i = 0; i < pictureList.size(); i++) {
                                if (!pictureList.get(i).getControlNetType().equals("doings") && !pictureList.get(i).getControlNetType().equals("footplate") && !pictureList.get(i).getControlNetType().equals("media")) {
                                    hotPaintings.add(pictureList.get(i));
                                }
                            }
                            // Reads selectedLabel.id, so selectedLabel must be set whenever a
                            // screen filter exists.
                            if (screenFilter != null) {
                                if (selectedLabel.id == 108) {
                                    intent.putExtra("video_type", screenFilter.getKey());
                                } else {
                                    intent.putExtra("homeModelId", screenFilter.getKey());
                                }
                            }
                            intent.putExtra("JUMP_TYPE_CONNECT", 5);
                            intent.putExtra("releaseType", releaseType);
                            if (!hotPaintings.isEmpty()) {
                                // The list travels through PaintingCache rather than the intent,
                                // and the activity starts only when at least one hot painting
                                // exists.
                                PaintingCache.getInstance().setPaintings(hotPaintings);
                                intent.putExtra("type", hotPaintings.indexOf(pictureList.get(position)));
                                HomeStaggerdFragment.this.startActivity(intent);
                                activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                            }
                        }
                    }
                });
                // The video view handles only doings entries separately. Every other entry,
                // footplate and media included, opens CommunityPaintingsActivity, which also
                // receives the current pageIndex.
                holder.video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pictureList.get(position).getControlNetType().equals("doings")) {
                            if (!TextUtils.isEmpty(pictureList.get(position).getFile_url())) {
                                Intent intent = new Intent(activity, SimpleWebviewActivity.class);
                                intent.putExtra("EXTRA_TITLE", pictureList.get(position).getName());
                                intent.putExtra("EXTRA_URL", pictureList.get(position).getFile_url());
                                activity.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(activity, CommunityPaintingsActivity.class);
                            DebugLog.info("moreStatus" + hasMore);
                            intent.putExtra("moreStatus", hasMore);
                            List<RepairedPIC> hotPaintings = new ArrayList<>();
                            for (int i = 0; i < pictureList.size(); i++) {
                                if (!pictureList.get(i).getControlNetType().equals("doings") && !pictureList.get(i).getControlNetType().equals("footplate") && !pictureList.get(i).getControlNetType().equals("media")) {
                                    hotPaintings.add(pictureList.get(i));
                                }
                            }
                            if (screenFilter != null) {
                                if (selectedLabel.id == 108) {
                                    intent.putExtra("video_type", screenFilter.getKey());
                                } else {
                                    intent.putExtra("homeModelId", screenFilter.getKey());
                                }
                            }
                            intent.putExtra("releaseType", releaseType);
                            intent.putExtra("JUMP_TYPE_PAGE", pageIndex);
                            if (!hotPaintings.isEmpty()) {
                                PaintingCache.getInstance().setPaintings(hotPaintings);
                                intent.putExtra("type", hotPaintings.indexOf(pictureList.get(position)));
                                HomeStaggerdFragment.this.startActivity(intent);
                                activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                            }
                        }
                    }
                });
            }
        };
        //设置banner滚动词条
        tabNames.add("大吉大利");
        tabNames.add("风景插画");
        tabNames.add("职业装");
        tabNames.add("少女");
        tabNames.add("机械战士");
        tabNames.add("民族风情");
        //判断有没有历史记录，更新滚动词
        if (SessionState.historyTags.size() != 0) {
            textBanner.setDatas(SessionState.historyTags);
        } else {
            textBanner.setDatas(tabNames);
        }

        msgView = rootView.findViewById(R.id.tv_msg);
        banner = rootView.findViewById(R.id.banner);
        banner.setAdapter(bannerAdapter);
        ViewGroup.LayoutParams laop = banner.getLayoutParams();
        banner.setLayoutParams(laop);
        indicator = rootView.findViewById(R.id.indicator);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Pull-to-refresh reloads the feed (or the rewards) and the banner together through
        // reloadPaintings.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                System.gc();
                reloadPaintings();
            }
        });
        // 设置加载更多监听器
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                loadMore();
            }
        });
        reloadPaintings();
        // The banner loops on its own every 4000 ms; onResume, onHiddenChanged and onPause start
        // and stop it.
        banner.isAutoLoop(true);
        banner.setLoopTime(4000L); //设置轮播时间
        banner.setOnBannerListener(new BannerClickListener() {
            @Override
            public void OnBannerClick(Object data, int position) {
            }

            @Override
            public void onBannerEvent() {
            }
        });
        banner.addOnPageChangeListener(new BannerPageListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // pictureList has an entry at every banner position because the banner data is
                // pictureList itself.
                msgView.setText(pictureList.get(position).getPaintingsTitle());
            }
        });
        emptyLabelText = rootView.findViewById(R.id.tv_emptyLable);
        emptyLabelLayout = rootView.findViewById(R.id.ll_emptyLable);
        newRecycler = rootView.findViewById(R.id.recyclreView_new);
        // 悬赏界面
        rewardRecycler = rootView.findViewById(R.id.recyclreView_reward);
        // Reward list: fade-in item animator, the linear layout manager set below, and the swipe
        // handling shared with the feed.
        rewardAdapter = new RewardAdapter(getActivity(), false, false, false, true);
        rewardAdapter.setListener(new RewardAdapter.RewardListener() {
        });
        rewardRecycler.setAdapter(rewardAdapter);
        rewardRecycler.setItemAnimator(new FadeInUpAnimator());

        paintingsAdapter = new StaggerdPaintingsAdapter(getActivity(), this, 0);
        paintingsAdapter.setPreloadCount(5);
        newRecycler.setHasFixedSize(true);
        newRecycler.setItemAnimator(null);  // 禁用动画，提升性能
        // Two columns. GAP_HANDLING_NONE stops the manager from moving items between spans on its
        // own; onScrolled calls invalidateSpanAssignments near the top to close gaps instead.
        staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        staggeredLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        newRecycler.setLayoutManager(staggeredLayoutManager);
        rewardRecycler.setLayoutManager(linearLayoutManager);
        newRecycler.addItemDecoration(new StaggeredDividerItemDecoration(getActivity(), 10.0f, 2));
        // 设置触摸事件拦截
        setupTouchListeners();

        // 悬赏区滑动监听
        rewardRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try {
                    if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() > 5) {
                        toppingView.setVisibility(View.VISIBLE);
                    } else {
                        toppingView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }
            }
        });

        // firstScroll and scrollState belong to this listener instance, which initViews installs
        // once.
        newRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean firstScroll = true;
            int scrollState = RecyclerView.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
                try {
                    // Starting a drag frees the players of holders that went out of view. At idle
                    // they are freed again, and detection runs 300 ms later so that release has
                    // finished first.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        isScrolling = true;
                        DebugLog.debug("开始滑动，主动清理隐藏的MediaPlayer资源");
                        if (paintingsAdapter != null) {
                            paintingsAdapter.releaseHiddenPlayers(recyclerView);
                        }
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        isScrolling = false;
                        DebugLog.debug("滑动结束，先清理隐藏MediaPlayer再重新播放");
                        if (paintingsAdapter != null) {
                            paintingsAdapter.releaseHiddenPlayers(recyclerView);
                        }
                        // 延迟重新检测可见视频，等待清理完成
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            try {
                                DebugLog.debug("滑动结束延迟后开始重新检测可见视频");
                                detectVisibleVideos();
                            } catch (Exception e) {
                                DebugLog.error("滑动结束后重新检测视频失败: " + e.getMessage());
                            }
                        }, 300);
                    }
                } catch (Exception e) {
                    DebugLog.error("滚动状态处理异常: " + e.getMessage());
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // An array of 2 matches the two spans set on staggeredLayoutManager.
                int[] positions = new int[2];
                staggeredLayoutManager.findFirstCompletelyVisibleItemPositions(positions);
                // When the feed rests with item 1 fully visible in either column, span assignments
                // are recomputed so the top of the grid lays out without gaps.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && (positions[0] == 1 || positions[1] == 1)) {
                    staggeredLayoutManager.invalidateSpanAssignments();
                }
                if (isScrolling) {
                    lastScrollTime = System.currentTimeMillis();
                }

                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                int spanCount = layoutManager.getSpanCount();
                int[] lastVisibleItemPositions = new int[spanCount];
                if (spanCount > 0) {
                    layoutManager.findLastVisibleItemPositions(lastVisibleItemPositions);
                    // Compares the last visible positions of the first and last spans; e.g. [7, 4]
                    // gives 7, which is above 5 and shows the top button.
                    if (Math.max(lastVisibleItemPositions[0], lastVisibleItemPositions[spanCount - 1]) > 5) {
                        toppingView.setVisibility(View.VISIBLE);
                    } else {
                        toppingView.setVisibility(View.GONE);
                    }
                }
                // The first vertical scroll starts an 8-second timer. The timer stores the browse
                // time under WELFARE_TASK_BROWSE_TIME, the key hasRewardTask checks for welfare id
                // 12, and starts the wiggle when that daily task can be claimed. Because it is
                // posted on uiHandler, removeCallbacksAndMessages in onDestroy cancels it.
                if (firstScroll && dy != 0) {
                    firstScroll = false;
                    // 浏览8秒后记录浏览任务
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppPrefs.getInstance().putString("WELFARE_TASK_BROWSE_TIME", String.valueOf(System.currentTimeMillis()));
                            CentersInfo centersInfo = SessionState.centersInfo;
                            if (centersInfo != null && centersInfo.getObj() != null && !SessionState.centersInfo.getObj().getDailyTask().isEmpty()) {
                                List<CentersInfo.ObjDTO.DailyTaskDTO> dailyTask = SessionState.centersInfo.getObj().getDailyTask();
                                if (!dailyTask.isEmpty()) {
                                    for (int k = 0; k < dailyTask.size(); k++) {
                                        if (dailyTask.get(k) != null) {
                                            CentersInfo.ObjDTO.DailyTaskDTO task = dailyTask.get(k);
                                            if (task.getWelfareId() == 12 && task.getCanGet()) {
                                                if (rotateAnimator != null) {
                                                    rotateAnimator.cancel();
                                                }
                                                rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(welfareView,
                                                        PropertyValuesHolder.ofFloat("rotation", 0f, 10f, -10f, 6f, -6f, 3f, -3f, 0f));// 指定旋转角度
                                                rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                                                rotateAnimator.setDuration(1000L);
                                                rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                                                rotateAnimator.start();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }, 8000L);
                }
            }
        });
        newRecycler.setAdapter(paintingsAdapter);

        // One-time measurement: the flag is cleared first. After layout (post), the vip icon's
        // window x minus its width plus 25 is saved as FLOATING_X; e.g. x 900 with width 120
        // stores 805.
        if (AppPrefs.getInstance().getBoolean("KEY_BOL_GET_FLOATING_X")) {
            AppPrefs.getInstance().putBoolean("KEY_BOL_GET_FLOATING_X", Boolean.FALSE);
            vipView.post(new Runnable() {
                @Override
                public void run() {
                    // 获取视图在窗口中的x坐标
                    int[] location = new int[2];
                    vipView.getLocationInWindow(location);
                    int x = location[0];
                    AppPrefs.getInstance().putInt("FLOATING_X", x - vipView.getWidth() + 25);
                }
            });
        }
    }

    /**
     * 添加图片加载方法，防止重复下载
     */
    public void loadImage(String url) {
        // Ignores empty URLs and URLs already being downloaded; otherwise it marks the URL and
        // queues downloadImage on the image pool.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (loadingUrls.contains(url)) {
            Log.d(TAG, "图片正在下载中，跳过重复请求: " + url);
            return;
        }
        loadingUrls.add(url);
        Log.d(TAG, "开始下载图片: " + url);
        getImageExecutor().execute(() -> downloadImage(url));
    }

    public void scrollToPainting(String paintingId) {
        // Skips the scroll when the id equals the last one scrolled to; lastScrolledPaintingId
        // changes only when scrollToPaintingId finds the id.
        if (!TextUtils.isEmpty(paintingId)) {
            String lastId = this.lastScrolledPaintingId;
            if (lastId == null) {
                scrollToPaintingId(paintingId);
            } else if (!lastId.equals(paintingId)) {
                scrollToPaintingId(paintingId);
            }
        }
    }

    public final void scrollToPaintingId(String paintingId) {
        // Smooth-scrolls to the first adapter item with this id; an id that is not in the list
        // leaves everything unchanged.
        List<RepairedPIC> list = paintingsAdapter.getItems();
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.isEmpty(list.get(i).getPaintingsId()) || !list.get(i).getPaintingsId().equals(paintingId)) {
                continue;
            }
            this.lastScrolledPaintingId = paintingId;
            try {
                newRecycler.smoothScrollToPosition(i);
            } catch (Exception e) {
                DebugLog.error("滚动到指定位置出错: " + e.getMessage());
            }
            break;
        }
    }

    public final void updateBanner(List<RepairedPIC> list) {
        // Checks pictureList rather than the argument; both callers pass pictureList.
        if (pictureList != null && pictureList.size() > 0) {
            banner.setDatas(list);
        }
    }

    /**
     * Horizontal swipes switch labels. One listener serves both lists: it intercepts a move once
     * it has decided on a horizontal swipe and leaves vertical moves to the RecyclerView. The
     * empty-state view gets its own listener because it has no RecyclerView to scroll.
     */
    public final void setupTouchListeners() {
        // 统一的触摸事件处理
        RecyclerView.OnItemTouchListener unifiedTouchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                int action = e.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = e.getX();
                        touchDownY = e.getY();
                        isSwiping = false;
                        isHorizontalTouch = false;
                        isTouchMoved = false;
                        isVerticalTouch = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 如果已经判定为水平滑动，拦截触摸事件
                        if (isHorizontalTouch) {
                            return true;
                        }
                        // 如果已经判定为垂直滑动，不拦截，让RecyclerView处理
                        if (isVerticalTouch) {
                            return false;
                        }
                        float deltaX = e.getX() - touchDownX;
                        float deltaY = e.getY() - touchDownY;
                        float absDeltaX = Math.abs(deltaX);
                        float absDeltaY = Math.abs(deltaY);

                        // 检测滑动方向
                        if (!isTouchMoved && (absDeltaX > 20 || absDeltaY > 20)) {
                            isTouchMoved = true;
                            // 如果垂直滑动距离明显大于水平滑动，标记为垂直滑动
                            if (absDeltaY > absDeltaX * 1.2f) {
                                isVerticalTouch = true;
                                return false; // 让RecyclerView处理垂直滑动
                            }
                        }

                        // 只有在明确是水平滑动时才判定为滑动
                        if (isTouchMoved && !isVerticalTouch && absDeltaX > 80 && absDeltaX > absDeltaY * 2.5f && absDeltaY < 40) {
                            isSwiping = true;
                            if (deltaX > 0) {
                                // 右滑
                                if (selectedLabelIndex > 0) {
                                    isHorizontalTouch = true;
                                    selectPreviousLabel();
                                    return true;
                                } else {
                                    // At the first label a right swipe is not intercepted, so the
                                    // list keeps the gesture; a left swipe at the last label is
                                    // handled the same way.
                                    return false;
                                }
                            } else {
                                // 左滑
                                if (selectedLabelIndex < labelList.size() - 1) {
                                    isHorizontalTouch = true;
                                    selectNextLabel();
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isSwiping = false;
                        isTouchMoved = false;
                        isVerticalTouch = false;

                        // 延迟重置水平滑动标记，防止快速连续操作
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            isHorizontalTouch = false;
                        }, 300);
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        };

        newRecycler.addOnItemTouchListener(unifiedTouchListener);
        rewardRecycler.addOnItemTouchListener(unifiedTouchListener);

        // 为emptyLabelLayout设置单独的触摸事件处理
        emptyLabelLayout.setOnTouchListener(new View.OnTouchListener() {
            private float touchDownX = 0f;
            private float touchDownY = 0f;
            private boolean isSwiping = false;
            private boolean isTouchMoved = false;
            private boolean isVerticalTouch = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        isSwiping = false;
                        isTouchMoved = false;
                        isVerticalTouch = false;
                        return true; // 消费事件

                    case MotionEvent.ACTION_MOVE:
                        if (isSwiping) {
                            return true;
                        }
                        // 如果已经判定为垂直滑动，不处理
                        if (isVerticalTouch) {
                            return true;
                        }
                        float deltaX = event.getX() - touchDownX;
                        float deltaY = event.getY() - touchDownY;
                        float absDeltaX = Math.abs(deltaX);
                        float absDeltaY = Math.abs(deltaY);

                        // 检测滑动方向
                        if (!isTouchMoved && (absDeltaX > 20 || absDeltaY > 20)) {
                            isTouchMoved = true;
                            if (absDeltaY > absDeltaX * 1.2f) {
                                isVerticalTouch = true;
                                return true;
                            }
                        }

                        // 只有在明确是水平滑动时才判定为滑动
                        if (isTouchMoved && !isVerticalTouch && absDeltaX > 80 &&
                                absDeltaX > absDeltaY * 2.5f && absDeltaY < 40) {
                            if (deltaX > 0) {
                                // 右滑
                                if (selectedLabelIndex > 0) {
                                    isSwiping = true;
                                    selectPreviousLabel();
                                    return true;
                                }
                                return true;
                            }
                            // 左滑
                            if (selectedLabelIndex < labelList.size() - 1) {
                                isSwiping = true;
                                selectNextLabel();
                                return true;
                            }
                        }
                        return true;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isTouchMoved = false;
                        isVerticalTouch = false;

                        // 延迟重置滑动标记
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            isSwiping = false;
                        }, 300);
                        return true;
                }
                return true; // 消费所有触摸事件
            }
        });
    }

    /**
     * 检测当前可见范围内的视频并启动播放
     */
    public void detectVisibleVideos() {
        // Finds the holders of visible video items and starts them. The range covers all columns,
        // from the smallest first to the largest last position, ignoring negatives such as
        // RecyclerView.NO_POSITION; e.g. firsts [4, 3] and lasts [9, 10] scan 3 to 10. Found
        // holders are merged into holderPlayingMap, which is not cleared here, then started
        // together and given to the adapter as its playing set.
        DebugLog.info("HomeStaggerdFragment.show() 被调用，开始重建视图和视频");
        try {
            // Passing null lets the layout manager allocate an array with one slot per span.
            int[] firstVisibleItemPositions = staggeredLayoutManager.findFirstVisibleItemPositions(null);
            int[] lastVisibleItemPositions = staggeredLayoutManager.findLastVisibleItemPositions(null);

            if (null == firstVisibleItemPositions || null == lastVisibleItemPositions ||
                    firstVisibleItemPositions.length == 0 || lastVisibleItemPositions.length == 0) {
                return;
            }
            int first = Integer.MAX_VALUE;
            for (int pos : firstVisibleItemPositions) {
                if (pos >= 0 && pos < first) first = pos;
            }
            int last = -1;
            for (int pos : lastVisibleItemPositions) {
                if (pos >= 0 && pos > last) last = pos;
            }

            if (first == Integer.MAX_VALUE || last == -1) {
                return;
            }

            DebugLog.debug("瀑布流可见范围: " + first + " - " + last + " (总共" + (last - first + 1) + "个位置)");
            Map<StaggerdPaintingsAdapter.Holder, Integer> visibleHolders = new HashMap<>();

            // 遍历可见范围内所有holder
            if (first >= 0 && last >= 0 && last < paintingsAdapter.getItemCount()) {
                for (int i = first; i <= last; i++) {
                    RecyclerView.ViewHolder vh = newRecycler.findViewHolderForAdapterPosition(i);
                    if (vh instanceof StaggerdPaintingsAdapter.Holder) {
                        StaggerdPaintingsAdapter.Holder h = (StaggerdPaintingsAdapter.Holder) vh;
                        List<RepairedPIC> dataList = paintingsAdapter.getItems();
                        if (dataList != null && i < dataList.size()) {
                            RepairedPIC m = dataList.get(i);
                            if (h != null && m != null && !TextUtils.isEmpty(m.getRelease_type()) && m.getRelease_type().equals("视频")) {
                                // 检查ViewHolder是否有效
                                if (h.itemView != null && h.itemView.getParent() != null) {
                                    visibleHolders.put(h, i);
                                    DebugLog.debug("发现可见视频(位置:" + i + ")，ViewHolder有效，添加到待启动列表");
                                } else {
                                    DebugLog.warn("位置" + i + "的视频ViewHolder无效，跳过");
                                }
                            }
                        } else {
                            DebugLog.warn("位置" + i + "数据无效: dataList=" + (dataList != null) + ", i < size=" + (dataList != null && i < dataList.size()));
                        }
                    } else {
                        DebugLog.debug("位置" + i + "不是视频ViewHolder或ViewHolder为空");
                    }
                }
            }

            // 把新检测到的holder并入holderPlayingMap
            int previousSize = holderPlayingMap.size();
            synchronized (holderPlayingMap) {
                holderPlayingMap.putAll(visibleHolders);
            }

            // 一次性启动所有可见视频
            if (!visibleHolders.isEmpty() && paintingsAdapter != null && newRecycler != null) {
                List<StaggerdPaintingsAdapter.Holder> holderList = new ArrayList<>(visibleHolders.keySet());
                DebugLog.info("🎬 检测完成：发现" + visibleHolders.size() + "个可见视频，位置: " + visibleHolders.values());
                DebugLog.debug("使用安全机制启动" + holderList.size() + "个可见视频");
                paintingsAdapter.startVideos(holderList, newRecycler);
                paintingsAdapter.setPlayingHolders(visibleHolders);
                return;
            }
            DebugLog.warn("未发现可见视频: visibleHolders=" + visibleHolders.size() + ", adapter=" + (paintingsAdapter != null) + ", recyclerView=" + (newRecycler != null));
        } catch (Exception e) {
            DebugLog.error("show()方法执行异常: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Restarts the recorded holders after freeing the players of hidden ones; with nothing
     * recorded, it falls back to a full detection.
     */
    public void restartVisibleVideos() {
        if (holderPlayingMap != null && !holderPlayingMap.isEmpty()) {
            DebugLog.debug("开始按优先级启动所有可见视频，数量: " + holderPlayingMap.size());
            List<StaggerdPaintingsAdapter.Holder> validHolders = new ArrayList<>();
            for (StaggerdPaintingsAdapter.Holder holder : holderPlayingMap.keySet()) {
                if (holder != null) {
                    validHolders.add(holder);
                }
            }
            if (paintingsAdapter != null && newRecycler != null) {
                paintingsAdapter.releaseHiddenPlayers(newRecycler);
                paintingsAdapter.startVideos(validHolders, newRecycler);
            }
        } else {
            // 如果没有可见视频记录，重新检测
            detectVisibleVideos();
        }
    }

    public final void reloadPaintings() {
        // Clears PAINTING_ID_JSON and shows the dialog, then reloads page 0 of rewards for label
        // id 111, or of paintings otherwise, and reloads the banner in both cases.
        AppPrefs.getInstance().putString("PAINTING_ID_JSON", null);
        progressDialog.showDialog();
        if (selectedLabel != null && selectedLabel.id == 111) {
            ThreadPoolOperator.getInstance().execute(new LoadRewardsTask(0));
        } else {
            ThreadPoolOperator.getInstance().execute(new LoadPaintingsTask(0));
        }
        ThreadPoolOperator.getInstance().execute(new LoadBannerTask("3"));
    }

    /**
     * Selects the first label with a paintingMatch value and loads its page 0. Labels without one
     * are skipped, and if none matches the selection is unchanged. labelAdapter must already
     * exist, so labels must have loaded.
     */
    public void selectMatchLabel() {
        for (int i = 0; i < labelList.size(); i++) {
            LableInfo info = labelList.get(i);
            if (TextUtils.isEmpty(info.paintingMatch) || info.paintingMatch.equalsIgnoreCase("null")) {
                continue;
            }
            selectedLabel = info;
            centerLayoutManager.smoothScrollToCenter(labelRecycler, new RecyclerView.State(), selectedLabelIndex, i);
            selectedLabelIndex = i;
            labelAdapter.notifyDataSetChanged();
            progressDialog.showDialog();
            ThreadPoolOperator.getInstance().execute(new LoadPaintingsTask(0));
            break;
        }
    }

    public final void selectNextLabel() {
        // The bounds checks make a swipe past either end do nothing.
        if (labelList != null && !labelList.isEmpty()) {
            int next = selectedLabelIndex + 1;
            if (next < labelList.size()) {
                selectLabel(next);
            }
        }
    }

    public final void selectPreviousLabel() {
        if (labelList != null && !labelList.isEmpty()) {
            int previous = selectedLabelIndex - 1;
            if (previous >= 0) {
                selectLabel(previous);
            }
        }
    }

    /**
     * Ignores the current index and any index out of range. sortWay is read again from the match
     * or plain key for the new label, the cursor pref is cleared, and the strip scrolls from the
     * old index to the new one before selectedLabelIndex is overwritten. Label id 111 swaps the
     * feed for the reward list; any other id shows the feed and loads page 0. LabelAdapter's click
     * handler repeats these steps.
     */
    public final void selectLabel(int index) {
        if (index != selectedLabelIndex && index >= 0 && index < labelList.size()) {
            LableInfo info = labelList.get(index);
            if (info != null && !TextUtils.isEmpty(info.paintingMatch) && !info.paintingMatch.equals("null")) {
                sortWay = AppPrefs.getInstance().getInt("HOME_SORT_WAY_MATCH");
            } else {
                sortWay = AppPrefs.getInstance().getInt("HOME_SORT_WAY");
            }
            AppPrefs.getInstance().putString("PAINTING_ID_JSON", null);
            selectedLabel = info;
            System.gc();
            centerLayoutManager.smoothScrollToCenter(labelRecycler, new RecyclerView.State(), selectedLabelIndex, index);
            selectedLabelIndex = index;
            if (labelRecycler.getAdapter() != null) {
                labelRecycler.getAdapter().notifyDataSetChanged();
            }
            progressDialog.showDialog();
            emptyLabelText.setVisibility(View.GONE);
            if (selectedLabel.id == 111) {
                screenButton.setVisibility(View.GONE);
                newRecycler.setVisibility(View.GONE);
                rewardRecycler.setVisibility(View.VISIBLE);
                try {
                    ThreadPoolOperator.getInstance().execute(new LoadRewardsTask(0));
                } catch (Exception e) {
                    DebugLog.warnMessage("HomeStaggerdFragment", "线程池任务执行异常，已忽略: " + e.getMessage());
                }
            } else {
                screenButton.setVisibility(View.VISIBLE);
                rewardRecycler.setVisibility(View.GONE);
                newRecycler.setVisibility(View.VISIBLE);
                newRecycler.setLayoutManager(staggeredLayoutManager);
                ThreadPoolOperator.getInstance().execute(new LoadPaintingsTask(0));
            }
        }
    }

    /**
     * When labels are not loaded yet, it stores tagName in askedTag and returns false, and the
     * label branches of uiHandler call it again with askedTag once labels exist; when labels are
     * loaded it clears askedTag. If several labels share the tag name, the last one wins. A match
     * loads page 0 and returns true; when it returns false, the callers load the default label.
     */
    public boolean selectLabelByTag(String tagName) {
        if (TextUtils.isEmpty(tagName)) {
            return false;
        }
        askedTag = labelList.isEmpty() ? tagName : null;
        boolean found = false;
        for (LableInfo info : labelList) {
            if (info.tagName.equals(tagName)) {
                selectedLabel = info;
                found = true;
            }
        }
        if (found) {
            int indexOf = labelList.indexOf(selectedLabel);
            selectedLabelIndex = indexOf;
            if (indexOf < 0 || indexOf >= labelList.size()) {
                selectedLabelIndex = 0;
            }
            labelRecycler.scrollToPosition(selectedLabelIndex);
            progressDialog.showDialog();
            ThreadPoolOperator.getInstance().execute(new LoadPaintingsTask(0));
        }
        return found;
    }

    public void notifyRewardChanged() {
        if (rewardAdapter != null) {
            rewardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Updates like/collect state of a painting in the list and in the banner
     *
     * @param count      new like or collect count
     * @param type       "0" for like, anything else for collect
     * @param paintingId id of the painting
     * @param checked    new like or collect state
     * @param bought     whether the painting has been bought
     */
    public void updatePaintingStatus(String count, String type, String paintingId, boolean checked, boolean bought) {
        // May be called from any thread: the work is posted to the UI thread, and it is skipped
        // when activity is null. It updates the first feed item with this id, then the first
        // banner item with this id, and rebinds the banner. type "0" changes the like state and
        // anything else the collect state; bought also clears the feed item's blur mask.
        List<RepairedPIC> items = paintingsAdapter.getItems();
        Activity activity = this.activity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!items.isEmpty()) {
                        for (int i = 0; i < items.size(); i++) {
                            if (!TextUtils.isEmpty(items.get(i).getPaintingsId()) && items.get(i).getPaintingsId().equals(paintingId)) {
                                if (bought) {
                                    items.get(i).setBuy(true);
                                    items.get(i).setBlurMask(false);
                                }
                                if (type.equals("0")) {
                                    paintingsAdapter.updateLike(i, String.valueOf(count), checked);
                                    break;
                                }
                                items.get(i).setCollectCount(String.valueOf(count));
                                items.get(i).setCollect(checked);
                                paintingsAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                    if (!pictureList.isEmpty()) {
                        for (int i = 0; i < pictureList.size(); i++) {
                            if (!TextUtils.isEmpty(pictureList.get(i).getPaintingsId()) && pictureList.get(i).getPaintingsId().equals(paintingId)) {
                                if (type.equals("0")) {
                                    pictureList.get(i).setLikeCount(String.valueOf(count));
                                    pictureList.get(i).setLiked(checked);
                                } else {
                                    Integer.valueOf(pictureList.get(i).getCollectCount());
                                    pictureList.get(i).setCollectCount(String.valueOf(count));
                                    pictureList.get(i).setCollect(checked);
                                }
                                updateBanner(pictureList);
                                return;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPicClicked(RepairedPIC pic, int position) {
        DebugLog.info("准备跳转到CommunityPaintingsActivity，暂停所有视频播放并优化内存");
        wasVideoPlaying = false;
        synchronized (holderPlayingMap) {
            if (holderPlayingMap != null && !holderPlayingMap.isEmpty()) {
                for (StaggerdPaintingsAdapter.Holder holder : holderPlayingMap.keySet()) {
                    if (holder != null) {
                        MediaPlayer player = holder.mediaPlayer;
                        if (player != null && player.isPlaying()) {
                            wasVideoPlaying = true;
                            try {
                                holder.pause();
                                DebugLog.debug("暂停视频播放: " + holder.videoPath);
                            } catch (Exception e) {
                                DebugLog.error("暂停视频播放出错: " + e.getMessage());
                            }
                        }
                    }
                }
            }
        }
        if (paintingsAdapter != null && newRecycler != null) {
            try {
                paintingsAdapter.releaseHiddenPlayers(newRecycler);
                DebugLog.debug("跳转前释放隐藏的MediaPlayer资源");
            } catch (Exception e) {
                DebugLog.error("释放隐藏MediaPlayer失败: " + e.getMessage());
            }
        }
        if (banner != null) {
            try {
                banner.stop();
            } catch (Exception e) {
                DebugLog.error("暂停Banner失败: " + e.getMessage());
            }
        }
        DebugLog.info("视频暂停和内存优化完成，wasVideoPlayingBeforeJump: " + wasVideoPlaying);
        if (!TextUtils.isEmpty(pic.getControlNetType()) && pic.getControlNetType().equals("doings")) {
            if (!TextUtils.isEmpty(pic.getFile_url())) {
                Intent intent = new Intent(activity, SimpleWebviewActivity.class);
                intent.putExtra("EXTRA_TITLE", pic.getName());
                intent.putExtra("EXTRA_URL", pic.getFile_url());
                activity.startActivity(intent);
            }
        } else if (!TextUtils.isEmpty(pic.getControlNetType()) && pic.getControlNetType().equals("jumpVideo")) {
            Intent intent = new Intent(activity, AIVideoActivity.class);
            intent.putExtra("modelName", pic.getName());
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, CommunityPaintingsActivity.class);
            // The feed list goes through PaintingCache along with the tapped position, current
            // page, cursor and filters, so the detail list can keep paging from where the feed
            // stands.
            intent.putExtra("lastPaintingId", lastPaintingId);
            PaintingCache.getInstance().setPaintings(paintingsAdapter.getItems());
            intent.putExtra("JUMP_TYPE_ACTIVITY", 0);
            intent.putExtra("type", position);
            DebugLog.info("moreStatus" + hasMore);
            intent.putExtra("moreStatus", hasMore);
            intent.putExtra("selectVsible", selectVisible);
            if (screenFilter != null) {
                if (selectedLabel.id == 108) {
                    intent.putExtra("video_type", screenFilter.getKey());
                } else {
                    intent.putExtra("homeModelId", screenFilter.getKey());
                }
            }
            if (shapeInfo != null) {
                intent.putExtra("ratio", shapeInfo.getText());
            }
            // sortWay 1 adds JUMP_TYPE_CONNECT 3, and sortWay 2 adds sortOrder 2; sortWay 0 adds
            // neither.
            if (sortWay == 1) {
                intent.putExtra("JUMP_TYPE_CONNECT", 3);
            }
            if (sortWay == 2) {
                intent.putExtra("sortOrder", 2);
            }
            intent.putExtra("releaseType", releaseType);
            intent.putExtra("JUMP_TYPE_TAG", selectedLabel);
            intent.putExtra("JUMP_TYPE_PAGE", pageIndex);
            startActivityForResult(intent, REQUEST_PAINTING_DETAIL);
            activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
        }
    }

    /**
     * Result of the screening popup. The sort is stored under the match key when the new label has
     * a paintingMatch value and under the plain key otherwise, so the two modes remember separate
     * sorts. The label strip moves to the label with the same tagName, and page 0 reloads.
     */
    @Override
    public void onFilterChanged(LableInfo newSelectLabel, ShapeInfo newShapeInfo, PaintingScreenPop.ModelItem newScreenFilter, String selectVisible, int newSortWay) {
        // 保存排序方式到本地（如果有匹配标签，单独记住匹配模式的排序）
        if (newSelectLabel != null && !TextUtils.isEmpty(newSelectLabel.paintingMatch) && !newSelectLabel.paintingMatch.equals("null")) {
            AppPrefs.getInstance().putInt("HOME_SORT_WAY_MATCH", newSortWay);
        } else {
            AppPrefs.getInstance().putInt("HOME_SORT_WAY", newSortWay);
        }
        AppPrefs.getInstance().putString("PAINTING_ID_JSON", null);
        this.sortWay = newSortWay;
        this.selectedLabel = newSelectLabel;
        this.shapeInfo = newShapeInfo;
        this.screenFilter = newScreenFilter;
        this.selectVisible = selectVisible;
        if (labelAdapter != null && !labelList.isEmpty()) {
            for (int i = 0; i < labelList.size(); i++) {
                if (labelList.get(i).tagName.equals(newSelectLabel.tagName)) {
                    int previousLabelIndex = selectedLabelIndex;
                    centerLayoutManager.smoothScrollToCenter(labelRecycler, new RecyclerView.State(), previousLabelIndex, i);
                    selectedLabelIndex = i;
                    labelAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        progressDialog.showDialog();
        ThreadPoolOperator.getInstance().execute(new LoadPaintingsTask(0));
    }

    /**
     * Label id 111 pages rewards; every other label pages paintings.
     */
    public final void loadMore() {
        if (selectedLabel != null && selectedLabel.id == 111) {
            ThreadPoolOperator.getInstance().execute(new LoadRewardsTask(1)); //获取悬赏
        } else {
            ThreadPoolOperator.getInstance().execute(new LoadPaintingsTask(1)); //获取图片
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 513: 选择视频返回
        if (requestCode == 513) {
            if (data != null && data.getParcelableArrayListExtra("ResultPickVideo") != null) {
                String videoPath = "";
                for (Object item : data.getParcelableArrayListExtra("ResultPickVideo")) {
                    VideoFile file = (VideoFile) item;
                    videoPath = file.getPath();
                }
                Intent intent = new Intent(activity, VideoInterceptActivity.class);
                intent.putExtra("extra_video_path", videoPath);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        } else if (requestCode == REQUEST_PAINTING_DETAIL && resultCode == Activity.RESULT_OK) {
            returnedFromDetail = true;
            resumeVideoPending = true;
            DebugLog.info("从CommunityPaintingsActivity返回，准备恢复视频播放");
            if (data != null && pageIndex != data.getIntExtra("page", 0)) {
                pageIndex = data.getIntExtra("page", 1);
                lastPaintingId = data.getStringExtra("lastPaintingId");
            }
        } else if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            String searchMsg = data.getStringExtra(PaintingsSearchActivity.EXTRA_SEARCH_MSG);
            if (!TextUtils.isEmpty(searchMsg) && labelList != null) {
                for (int i = 0; i < labelList.size(); i++) {
                    if (searchMsg.contains(labelList.get(i).tagName)) {
                        selectedLabel = labelList.get(i);
                        if (selectedLabelIndex != i) {
                            centerLayoutManager.smoothScrollToCenter(labelRecycler, new RecyclerView.State(), selectedLabelIndex, i);
                            selectedLabelIndex = i;
                            ThreadPoolOperator.getInstance().execute(new LoadPaintingsTask(0));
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

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_error:
                progressDialog.showDialog();
                if (!isRefreshing) {
                    ThreadPoolOperator.getInstance().execute(new LoadBannerTask("3"));
                }
                if (!isLoadingReward) {
                    ThreadPoolOperator.getInstance().execute(new LoadPaintingsTask(0)); //获取图片
                }
                loadLabels();
                break;
            case R.id.iv_topping:
                // 滚回顶部
                rewardRecycler.scrollToPosition(0);
                newRecycler.scrollToPosition(0);
                break;
            case R.id.iv_vip: {
                Intent intent = new Intent(getActivity(), PayVipActivity.class);
                intent.putExtra("PAY_TYPE", 1);
                intent.putExtra("extra_order_from", "主页直接充值");
                startActivity(intent);
                break;
            }
            case R.id.iv_welfare: {
                Intent intent = new Intent(activity, WelfareActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = rootView = inflater.inflate(R.layout.fragment_staggerd_home, container, false);
        instance = this;
        return view;
    }

    @Override
    public void onDestroy() {
        try {
            DebugLog.info("HomeStaggerdFragment开始销毁，清理资源");
            super.onDestroy();
            // 清理Handler消息
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler = null;
            }

            try {
                if (AppExecutors.getInstance() != null && AppExecutors.getInstance().getScheduledExecutor() != null) {
                    AppExecutors.getInstance().getScheduledExecutor().shutdownNow();
                    DebugLog.debug("🧹 已清理AppExecutors定时任务，防止延迟闪退");
                }
            } catch (Exception e) {
                DebugLog.error("清理AppExecutors失败: " + e.getMessage());
            }

            try {
                if (ThreadPoolOperator.getInstance() != null) {
                    ThreadPoolOperator.getInstance().shutdown();
                    DebugLog.debug("🧹 已清理ThreadPoolOperator线程池");
                }
            } catch (Exception e) {
                DebugLog.error("清理ThreadPoolOperator失败: " + e.getMessage());
            }

            // 清理图片下载线程池
            try {
                if (imageExecutor != null && !imageExecutor.isShutdown()) {
                    imageExecutor.shutdownNow();
                    DebugLog.debug("🧹 已清理图片下载线程池，防止延迟闪退");
                }
                loadingUrls.clear();
            } catch (Exception e) {
                DebugLog.error("清理图片下载线程池失败: " + e.getMessage());
            }

            // 清理Glide资源
            try {
                if (getActivity() != null) {
                    Glide.with(getActivity()).clear(newRecycler);
                    GlideHelper.withFragmentActivity(getActivity()).pauseRequests();
                    Glide.get(getActivity()).clearMemory();
                    DebugLog.debug("🧹 已清理Glide图片加载请求和缓存");
                }
            } catch (Exception e) {
                DebugLog.error("清理Glide失败: " + e.getMessage());
            }

            // 停止动画
            if (rotateAnimator != null && rotateAnimator.isRunning()) {
                rotateAnimator.cancel();
                rotateAnimator = null;
            }

            // 释放视频播放器
            synchronized (holderPlayingMap) {
                // Holders are released, not just paused, and the map is cleared, so no holder
                // keeps a player after destruction.
                for (StaggerdPaintingsAdapter.Holder holder : holderPlayingMap.keySet()) {
                    if (holder != null) {
                        try {
                            holder.release();
                        } catch (Exception e) {
                            DebugLog.error("释放holder视频失败: " + e.getMessage());
                        }
                    }
                }
                holderPlayingMap.clear();
            }

            // 释放Banner视频播放器
            if (banner != null) {
                try {
                    banner.stop();
                    banner.destroy();
                } catch (Exception e) {
                    DebugLog.error("清理Banner失败: " + e.getMessage());
                }
                banner = null;
            }

            // 清理文本Banner
            if (textBanner != null) {
                try {
                    textBanner.stopViewAnimator();
                } catch (Exception e) {
                    DebugLog.error("清理文本Banner失败: " + e.getMessage());
                }
                textBanner = null;
            }

            // 清理对话框
            if (signDialog != null && signDialog.isShowing()) {
                try {
                    signDialog.dismiss();
                } catch (Exception e) {
                    DebugLog.error("关闭签到对话框失败: " + e.getMessage());
                }
                signDialog = null;
            }

            if (progressDialog != null && progressDialog.isDialogShowing()) {
                try {
                    progressDialog.dismissDialog();
                } catch (Exception e) {
                    DebugLog.error("关闭加载对话框失败: " + e.getMessage());
                }
                progressDialog = null;
            }

            if (labelList != null) {
                labelList.clear();
                labelList = null;
            }

            if (pictureList != null) {
                pictureList.clear();
                pictureList = null;
            }

            System.gc();

            DebugLog.info("HomeStaggerdFragment资源清理完成");
        } catch (Exception e) {
            DebugLog.error("HomeStaggerdFragment销毁时出错: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onHiddenChanged(boolean hidden) {
        // Called when the host hides or shows this fragment. Showing restarts the banner and the
        // hint animation, applies the welfare visibility rule again and resumes every recorded
        // holder. Hiding stops the banner and pauses the holders, which stay recorded.
        super.onHiddenChanged(hidden);
        DebugLog.info("onHiddenChanged" + hidden);
        if (!hidden) {
            // 首页重新可见时，自动恢复Banner视频
            if (banner != null) {
                banner.start();
            }
            textBanner.startViewAnimator();
            if (AppConfig.isFirstLaunch && !SessionState.isPaidUser) {
                welfareView.setVisibility(View.VISIBLE);
            } else {
                welfareView.setVisibility(View.GONE);
            }
            // 恢复可见holder的视频播放
            synchronized (holderPlayingMap) {
                if (holderPlayingMap != null && !holderPlayingMap.isEmpty()) {
                    paintingsAdapter.setPlayingHolders(holderPlayingMap);
                    for (StaggerdPaintingsAdapter.Holder item : holderPlayingMap.keySet()) {
                        if (item != null) {
                            try {
                                paintingsAdapter.resumeHolder(item);
                            } catch (Exception e) {
                                DebugLog.error("恢复视频播放出错: " + e.getMessage());
                            }
                        }
                    }
                }
            }
        } else {
            // 首页隐藏时，停止Banner上的视频播放
            if (banner != null) {
                banner.stop();
            }
            synchronized (holderPlayingMap) {
                if (holderPlayingMap != null && !holderPlayingMap.isEmpty()) {
                    for (StaggerdPaintingsAdapter.Holder holder : holderPlayingMap.keySet()) {
                        if (holder != null) {
                            try {
                                holder.pause();
                            } catch (Exception e) {
                                DebugLog.error("暂停视频播放出错: " + e.getMessage());
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Pauses rather than stops, so onResume can detect and restart the same views.
        super.onPause();
        try {
            // 暂停所有holder的视频播放
            synchronized (holderPlayingMap) {
                for (StaggerdPaintingsAdapter.Holder holder : holderPlayingMap.keySet()) {
                    if (holder != null) {
                        try {
                            holder.pause();
                        } catch (Exception e) {
                            DebugLog.error("暂停holder视频失败: " + e.getMessage());
                        }
                    }
                }
            }
            // 暂停Banner视频
            if (banner != null) {
                try {
                    banner.stop();
                } catch (Exception e) {
                    DebugLog.error("暂停Banner失败: " + e.getMessage());
                }
            }
            // 暂停文本Banner动画
            if (textBanner != null) {
                try {
                    textBanner.stopViewAnimator();
                } catch (Exception e) {
                    DebugLog.error("暂停文本Banner失败: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            DebugLog.error("onPause出错: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // A return from the detail list with video playing resumes after 200 ms; otherwise visible
        // videos are detected right away. The welfare wiggle restarts from a reset pose when
        // hasRewardTask is true, and is stopped and reset otherwise. Exceptions, such as a bad
        // stored timestamp in hasRewardTask, are logged.
        super.onResume();
        try {
            if (banner != null) {
                banner.start();
            }
            // 重启文本Banner轮播
            textBanner.startViewAnimator();
            if (AppConfig.isFirstLaunch && !SessionState.isPaidUser) {
                welfareView.setVisibility(View.VISIBLE);
            } else {
                welfareView.setVisibility(View.GONE);
            }
            // 检查是否需要恢复视频播放
            if (resumeVideoPending && wasVideoPlaying) {
                DebugLog.info("从CommunityPaintingsActivity返回，恢复视频播放");
                new Handler(Looper.getMainLooper()).postDelayed(() -> resumeVideoPlaybackSafely(), 200);
                resumeVideoPending = false;
                wasVideoPlaying = false;
            } else {
                detectVisibleVideos();
            }
            if (hasRewardTask()) {
                // 停止之前的动画
                if (rotateAnimator != null) {
                    rotateAnimator.cancel();
                    welfareView.setTranslationX(0);
                    welfareView.setRotation(0);
                }
                rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(welfareView,
                        PropertyValuesHolder.ofFloat("rotation", 0f, 10f, -10f, 6f, -6f, 3f, -3f, 0f));// 指定旋转角度
                rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                rotateAnimator.setDuration(1000L);
                rotateAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                rotateAnimator.start();
            } else {
                // 没有奖励任务时确保动画停止并重置状态
                if (rotateAnimator != null && rotateAnimator.isRunning()) {
                    rotateAnimator.cancel();
                }
                welfareView.setTranslationX(0);
                welfareView.setRotation(0);
            }
            DebugLog.info("首页打开");
        } catch (Exception e) {
            DebugLog.error("onResume出错: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            detectVisibleVideos();
        } catch (Exception e) {
            DebugLog.error("onStart出错: " + e.getMessage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        textBanner.stopViewAnimator();
        synchronized (holderPlayingMap) {
            if (!holderPlayingMap.isEmpty()) {
                for (StaggerdPaintingsAdapter.Holder holder : holderPlayingMap.keySet()) {
                    if (holder != null) {
                        try {
                            holder.stop();
                        } catch (Exception e) {
                            DebugLog.error("停止视频出错: " + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            view.post(new Runnable() {
                @Override
                public void run() {
                    FragmentLoadUtil.apply(HomeStaggerdFragment.this);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
    }

    @Override
    public void onVideoReady(int position, StaggerdPaintingsAdapter.Holder holder) {
        synchronized (holderPlayingMap) {
            holderPlayingMap.put(holder, position);
        }
    }

    // 添加新数据并重新检测可见视频
    public void appendPaintings(List<RepairedPIC> paintings) {
        try {
            if (paintingsAdapter != null) {
                paintingsAdapter.releasePlayers();
            }
            synchronized (holderPlayingMap) {
                holderPlayingMap.clear();
            }
            if (paintingsAdapter != null) {
                paintingsAdapter.addData(paintingsAdapter.getItemCount(), paintings);
                DebugLog.debug("加载更多数据后重新检测可见视频");
                // 延迟重新检测可见视频，等待RecyclerView稳定
                new Handler(Looper.getMainLooper()).postDelayed(() -> refreshVideoDetectionSafely(), 200);
            }
        } catch (Exception e) {
            DebugLog.error("添加数据出错: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void updateReward(LocalResource resource) {
        if (rewardAdapter != null) {
            rewardAdapter.updateItem(resource);
        }
    }

    /**
     * Returns the static field set in onCreateView; it is null until a view has been created.
     */
    public static HomeStaggerdFragment getInstance() {
        return instance;
    }

    @Override
    public void onPicSelected(RepairedPIC pic) {
    }

    public void setSwitchListener(SwitchListener listener) {
        switchListener = listener;
    }

    public void showHomeGuide() {
        HomeActivity.getInstance().showPayGuideIfNeeded();
    }

    @Override
    public void scrollToPosition(int position) {
        newRecycler.scrollToPosition(position);
    }

    @Override
    public void onLoadMoreDone() {
        refreshLayout.finishLoadMore();
    }

    @Override
    public void requestLayout() {
        newRecycler.requestLayout();
    }

    /**
     * One banner page. mediaPlayer belongs to this holder: resetPlayer releases it and shows the
     * cover again, and hideCover runs on the first rendered frame.
     */
    public class BannerImageHolder3 extends RecyclerView.ViewHolder {
        public MediaPlayer mediaPlayer;
        public View rootView;
        public ImageView seat_img;
        public ImageView img;
        public TextureView video;

        public BannerImageHolder3(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            seat_img = itemView.findViewById(R.id.iv_seat);
            img = itemView.findViewById(R.id.img);
            video = itemView.findViewById(R.id.video_view);
        }

        public void hideCover() {
            // 直接隐藏覆盖图片，不执行定时检测逻辑
            img.setVisibility(View.GONE);
            DebugLog.debugMessage("BannerImageHolder3", "播放视频 - timerRunnable已禁用，直接隐藏覆盖图片");
        }

        public void resetPlayer() {
            // 重置视频播放器
            if (mediaPlayer != null) {
                MediaPlayerHelper.releasePlayer(mediaPlayer);
                mediaPlayer = null;
            }
            img.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 标签适配器
     */
    public class LabelAdapter extends RecyclerView.Adapter<LableHolder> {
        /**
         * Four looks: a selected match label (white text, corner badge and background from the
         * label's URLs, 2 dp border from strokeColor), a selected plain label, an unselected match
         * label (same images, no border) and an unselected plain label. A match label has a
         * paintingMatch value other than empty or "null".
         */
        @Override
        @SuppressLint("UseCompatLoadingForDrawables")
        public void onBindViewHolder(LableHolder holder, @SuppressLint("RecyclerView") int position) {
            LableInfo labelInfo = labelList.get(position);
            if (selectedLabelIndex == position) {
                //判断这个标签有没有图片链接
                if (!TextUtils.isEmpty(labelInfo.paintingMatch) && !labelInfo.paintingMatch.equalsIgnoreCase("null")) {
                    holder.labelText.setTextColor(Color.WHITE);
                    holder.topRightImage.setVisibility(View.VISIBLE);
                    if (getActivity() != null && !getActivity().isDestroyed()) {
                        Glide.with(getActivity()).load(labelInfo.tagTopRightUrl).into(holder.topRightImage);
                        Glide.with(getActivity()).load(labelInfo.tagBgUrl).into(holder.bgImage);
                    }
                    // 设置边框
                    try {
                        if (!TextUtils.isEmpty(labelInfo.strokeColor)) {
                            labelInfo.strokeColor.length();
                        }
                        // The border color is "#" plus strokeColor, so "FF5500" gives #FF5500. An
                        // empty or malformed value makes parseColor throw
                        // IllegalArgumentException, and the catch sets the border width to 0.
                        holder.roundCorner.borderColor = Color.parseColor("#" + labelInfo.strokeColor);
                        // 设置2dp边框
                        holder.roundCorner.borderWidth = DeviceUtils.dpToPx(2.0F);
                    } catch (Exception e) {
                        // 解析颜色失败时设置为无边框
                        holder.roundCorner.borderWidth = 0;
                    }
                } else {
                    holder.bgImage.setImageResource(R.drawable.bg_label_select);
                    holder.labelText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.wathet));
                    holder.topRightImage.setVisibility(View.GONE);
                    holder.roundCorner.borderWidth = 0;
                }
            } else if (!TextUtils.isEmpty(labelInfo.paintingMatch) && !labelInfo.paintingMatch.equalsIgnoreCase("null")) {
                holder.labelText.setTextColor(Color.WHITE);
                holder.topRightImage.setVisibility(View.VISIBLE);
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    Glide.with(getActivity()).load(labelInfo.tagTopRightUrl).into(holder.topRightImage);
                    Glide.with(getActivity()).load(labelInfo.tagBgUrl).into(holder.bgImage);
                }
                // 未选中状态不设置边框
                holder.roundCorner.borderWidth = 0;
            } else {
                holder.bgImage.setImageResource(R.drawable.bg_label);
                holder.labelText.setTextColor(getResources().getColor(R.color.black_unchanged));
                holder.topRightImage.setVisibility(View.GONE);
                holder.roundCorner.borderWidth = 0;
            }
            holder.labelText.setText(labelList.get(position).tagName);
            // sortWay and the cursor pref are reset even when the tapped label is already
            // selected. Only a different label changes the selection and reloads, with the same
            // steps as selectLabel.
            holder.labelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (labelInfo != null && !TextUtils.isEmpty(labelInfo.paintingMatch) && !labelInfo.paintingMatch.equals("null")) {
                        sortWay = AppPrefs.getInstance().getInt("HOME_SORT_WAY_MATCH");
                    } else {
                        sortWay = AppPrefs.getInstance().getInt("HOME_SORT_WAY");
                    }
                    // 清空 lastPaintingId，让下次加载时重新开始
                    AppPrefs.getInstance().putString("PAINTING_ID_JSON", null);
                    if (selectedLabelIndex != position) {
                        selectedLabel = labelList.get(position);
                        System.gc();
                        centerLayoutManager.smoothScrollToCenter(labelRecycler, new RecyclerView.State(), selectedLabelIndex, position);
                        selectedLabelIndex = position;
                        notifyDataSetChanged();
                        progressDialog.showDialog();
                        emptyLabelText.setVisibility(View.GONE);
                        // Load rewards
                        if (selectedLabel.id == 111) {
                            screenButton.setVisibility(View.GONE);
                            newRecycler.setVisibility(View.GONE);
                            rewardRecycler.setVisibility(View.VISIBLE);
                            try {
                                ThreadPoolOperator.getInstance().execute(new LoadRewardsTask(0));
                            } catch (Exception e) {
                                DebugLog.warnMessage("HomeStaggerdFragment", "🛡️ 线程池任务执行异常，已忽略: " + e.getMessage());
                            }
                        } else {
                            // Load content
                            screenButton.setVisibility(View.VISIBLE);
                            rewardRecycler.setVisibility(View.GONE);
                            newRecycler.setVisibility(View.VISIBLE);
                            newRecycler.setLayoutManager(staggeredLayoutManager);
                            ThreadPoolOperator.getInstance().execute(new LoadPaintingsTask(0));
                        }
                    }
                }
            });
        }

        @Override
        public LableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the inflater field stored in onCreateView.
            return new LableHolder(inflater.inflate(R.layout.item_label_layout, parent, false));
        }

        @Override
        public int getItemCount() {
            return labelList.size();
        }
    }

    /**
     * Loads the paintings list; mode 1 loads the next page, otherwise reloads from the first page
     */
    public class LoadPaintingsTask implements Runnable {
        /**
         * With sortWay other than 0 or 2 it calls the random endpoint. With 0 or 2 it pages
         * through the latest endpoint using pageIndex and lastPaintingId, with sortOrder 2 for
         * sortWay 2 and -1 for 0. mode 1 advances the page and mode 0 resets the page and the
         * cursor. The list is posted with mode as arg1.
         */
        public int mode;

        public LoadPaintingsTask(int mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            if (selectedLabel == null) {
                DebugLog.info("selectLable为空");
                refreshLayout.finishLoadMore();
                return;
            }
            try {
                String select;
                if (screenFilter != null) {
                    select = screenFilter.getKey();
                } else {
                    select = null;
                }
                String text;
                if (shapeInfo != null) {
                    text = shapeInfo.getText();
                } else {
                    text = null;
                }
                List<RepairedPIC> list;
                if (sortWay != 0 && sortWay != 2) {
                    // 悬赏任务不算尺寸
                    String size = selectedLabel.id == 108 ? null : text;
                    list = MeituApi.getInstance().getRandomPaintings(selectedLabel, selectVisible, select, size, releaseType, false);
                } else {
                    if (mode == 1) {
                        pageIndex++;
                    } else {
                        Activity activity = HomeStaggerdFragment.this.activity;
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toppingView.setVisibility(View.GONE);
                                }
                            });
                            // The page and the cursor are reset only while an activity is
                            // attached; the top button is hidden on the UI thread.
                            pageIndex = 1;
                            lastPaintingId = null;
                        }
                    }
                    int sortOrder = sortWay == 2 ? 2 : -1;
                    String size = selectedLabel.id == 108 ? null : text;
                    list = MeituApi.getInstance().getLatestPaintings(selectedLabel.id, pageIndex, selectVisible, select, size, releaseType, lastPaintingId, sortOrder);
                    if (!list.isEmpty()) {
                        // The last item's id becomes the cursor for the next page; an empty page
                        // keeps the previous cursor.
                        lastPaintingId = list.get(list.size() - 1).getPaintingsId();
                    }
                }
                sendToUiHandler(MSG_PAINTINGS_LOADED, mode, list);
            } catch (AppException e) {
                // Sent with arg1 0, so the handler treats a failed load-more the same as a
                // failed first page.
                sendToUiHandler(MSG_PAINTINGS_FAILED, 0, null);
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the rewards list; mode 1 loads the next page, otherwise reloads from the first page
     */
    public class LoadRewardsTask implements Runnable {
        /**
         * The page number changes in the constructor, on the caller's thread, so it is already
         * updated when run fetches: with pageIndex 2 and mode 1, page 3 is fetched. A failed next
         * page steps back to 2.
         */
        public int mode;

        public LoadRewardsTask(int mode) {
            this.mode = mode;
            if (mode == 1) {
                pageIndex++;
            } else {
                Activity activity = HomeStaggerdFragment.this.activity;
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toppingView.setVisibility(View.GONE);
                        }
                    });
                    pageIndex = 1;
                }
            }
        }

        @Override
        public void run() {
            try {
                List<LocalResource> localResources = MeituApi.getInstance().getRewards(pageIndex);
                sendToUiHandler(MSG_REWARD_LOADED, mode, localResources);
            } catch (Exception e) {
                e.printStackTrace();
                if (mode == 1) {
                    // A failed load-more steps the page back and only closes the footer.
                    pageIndex--;
                    Handler handler = uiHandler;
                    if (handler != null) {
                        handler.post(() -> refreshLayout.finishLoadMore());
                    }
                } else {
                    // 出现异常也发送空列表，避免页面一直显示加载状态
                    // arg1 stays 0, so the handler treats this empty list as a first page.
                    sendToUiHandler(MSG_REWARD_LOADED, 0, new ArrayList<LocalResource>());
                }
            }
        }
    }

    /**
     * Loads the paintings shown in the banner
     */
    public class LoadBannerTask implements Runnable {
        /**
         * Fetches the hot paintings for the banner. An AppException posts MSG_BANNER_FAILED; other
         * runtime exceptions are not caught here.
         */
        public String type;

        public LoadBannerTask(String type) {
            this.type = type;
        }

        @Override
        public void run() {
            try {
                List<RepairedPIC> list = MeituApi.getInstance().getHotPaintings();
                sendToUiHandler(MSG_BANNER_LOADED, 0, list);
            } catch (AppException e) {
                sendToUiHandler(MSG_BANNER_FAILED, 0, null);
                e.printStackTrace();
            }
        }
    }

    public interface SwitchListener {
        void onSwitchClick();
    }

    /**
     * Even adapter positions get space on the right and odd ones get leftSpace on the left; all
     * get space above and below. For example, position 4 gets right space and position 5 left
     * space.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int space;
        public int leftSpace;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = outRect.top = space;
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.right = space;
            } else {
                outRect.left = leftSpace;
            }
        }
    }

    /**
     * 标签Holder
     */
    public class LableHolder extends RecyclerView.ViewHolder {
        /**
         * Views of one label row: the name text, the corner badge, the background image, and the
         * rounded container whose border fields LabelAdapter sets.
         */
        public TextView labelText;
        public ImageView topRightImage;
        public ImageView bgImage;
        public RLRoundCorner roundCorner;

        public LableHolder(View view) {
            super(view);
            labelText = view.findViewById(R.id.tv_msg);
            topRightImage = view.findViewById(R.id.iv_tips);
            bgImage = view.findViewById(R.id.iv_bg);
            roundCorner = view.findViewById(R.id.rlrcorner);
        }
    }
}
