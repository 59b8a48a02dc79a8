/*
 * Shows the signed-in user's own profile page. It has header counts, medals, avatar and banner,
 * and four tabs backed by a two-column staggered paintings list and a rewards list. showTab sets
 * tabType and pageNumber. reloadPaintings or loadRewards then fetches a page on the shared thread
 * pool and posts a 1003–1006 message to ActivityHandler, which fills the adapters and toggles the
 * empty placeholder on the UI thread. List items that play video are tracked in holderPositions,
 * which adapter callbacks and refreshVisibleHolders fill and which clicks, pause, destroy and low
 * memory pause, stop or release. onCreate must call initShareAndViews before initPaintingList,
 * because the second uses the views the first looks up.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.obvetro.meitubao.Infos.ShareContent;
import com.obvetro.meitubao.Infos.SharePopInfo;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adapter.RewardAdapter;
import com.obvetro.meitubao.model.LocalResource;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.LableInfoStorage;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.StaggeredDividerItemDecoration;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.adapter.StaggerdPaintingsAdapter;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.MyTextView;
import com.obvetro.meitubao.view.ui.WarningDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PosterShareDialog;
import com.obvetro.meitubao.view.ui.dialog.SharePopup;
import com.obvetro.meitubao.view.ui.pop.ImageSourcePopup;
import com.obvetro.meitubao.view.ui.view.NumberTextView;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;
import com.obvetro.meitubao.view.ui.view.RoundImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Also acts as the paintings adapter's listener, so item clicks, video readiness and layout
 * requests come back to this activity.
 */
public class PublishActivity extends BaseActivity implements View.OnClickListener, StaggerdPaintingsAdapter.PaintingsListener {
    /**
     * Set in onCreate. onDestroy clears it only while it still points at the activity being
     * destroyed, so a newer instance is not wiped by an older one.
     */
    public static PublishActivity instance;
    public AppBarLayout appBarLayout;
    public TextView worksTabText, rewardTabText, likeTabText, collectTabText;
    /**
     * Sent to the detail screen as the tag name of the LableInfo extra built in onPicClicked.
     */
    public String sortLabel = "最新";
    public int sortMode = 1;
    /**
     * Built during field initialisation on the main thread, so the default Handler looper is the
     * main looper and handleMessage updates views safely.
     */
    public ActivityHandler messageHandler = new ActivityHandler(this);
    /**
     * Counts taken at the last profile refresh. updateUserStats subtracts them from fresh counts
     * to show the change since then.
     */
    public User userSnapshot = null;
    public ImageView arrowIcon;
    // 视频holder及其在列表中的位置
    public Map<StaggerdPaintingsAdapter.Holder, Integer> holderPositions = new HashMap<>();
    public MedalAdapter medalAdapter = new MedalAdapter();

    public static PublishActivity getInstance() {
        return instance;
    }

    public StaggerdPaintingsAdapter paintingsAdapter;

    /**
     * Horizontal row of medal images. onResume fills it from the comma-separated medal URL string.
     * Every item opens MedalActivity for the current session user, whichever medal is tapped.
     */
    public class MedalAdapter extends RecyclerView.Adapter<MedalHolder> {
        public List<String> medalImages = new ArrayList<>();

        /**
         * Copies into its own list after clearing it, so repeated onResume calls replace the row
         * instead of appending duplicates.
         */
        public void setMedals(List<String> medalImages) {
            this.medalImages.clear();
            this.medalImages.addAll(medalImages);
            notifyDataSetChanged();

        }

        public void clearMedals() {
            this.medalImages.clear();
            notifyDataSetChanged();

        }

        @Override
        public MedalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_madel_layout, parent, false);
            return new MedalHolder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(MedalHolder holder, @SuppressLint("RecyclerView") int position) {
            GlideHelper.withContext(AppTu.getInstance()).load(medalImages.get(position)).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.medalImage);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PublishActivity.this, MedalActivity.class);
                    intent.putExtra("USERID", UserSessionManager.getCurrentUser().getId());
                    intent.putExtra("USER_NAME", UserSessionManager.getCurrentUser().getNickName());
                    intent.putExtra("USER_HEADIMG_URL", UserSessionManager.getCurrentUser().getHeadImgUrl());
                    intent.putExtra("USER_HEADBORDERING_URL", UserSessionManager.getCurrentUser().getHeadBorderImg());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return medalImages.size();
        }
    }

    public class MedalHolder extends RecyclerView.ViewHolder {
        public ImageView medalImage;

        public MedalHolder(View view) {
            super(view);
            medalImage = view.findViewById(R.id.iv);
        }
    }

    /**
     * Called with a painting's new like or collect count. The adapter list is read on the caller's
     * thread, but the item is changed on the UI thread. Only the first item whose id matches is
     * touched. Example: type "1", count "12", isLike true sets collectCount "12", marks it
     * collected and redraws that row. Type "0" goes through the adapter's like update instead.
     * isBuy also removes the blur mask.
     */
    public void updatePaintingState(String count, String type, String paintingId, boolean isLike, boolean isBuy) {
        List<RepairedPIC> pics = paintingsAdapter.getItems();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty list or an id that is not loaded changes nothing.
                if (!pics.isEmpty()) {
                    for (int i = 0; i < pics.size(); i++) {
                        if (pics.get(i).getPaintingsId().equals(paintingId)) {
                            if (isBuy) {
                                pics.get(i).setBuy(true);
                                pics.get(i).setBlurMask(false);
                            }
                            if (type.equals("0")) {
                                paintingsAdapter.updateLikeState(i, String.valueOf(count), isLike);
                            } else {
                                pics.get(i).setCollectCount(String.valueOf(count));
                                pics.get(i).setCollect(isLike);
                                paintingsAdapter.notifyItemChanged(i);
                            }
                            break;
                        }
                    }
                }
            }
        });

    }

    /**
     * Skipped while the adapter is null, meaning before initPaintingList has run.
     */
    public void notifyPaintingsChanged(boolean scrollToTop) {
        if (paintingsAdapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    paintingsAdapter.notifyDataSetChanged();
                    if (scrollToTop) {
                        recycleView.scrollToPosition(0);
                    }
                }
            });
        }
    }

    @Override
    public void onPicSelected(RepairedPIC pic) {

    }

    @Override
    public void onDataLoaded(int position) {
        recycleView.scrollToPosition(position);
    }

    @Override
    public void onLoadMoreDone() {

    }

    @Override
    public void onVideoReady(int position, StaggerdPaintingsAdapter.Holder holder) {
        holderPositions.put(holder, position);
    }

    @Override
    public void requestLayout() {
        recycleView.requestLayout();
    }

    /**
     * Hook the handler calls whenever an empty-state layout is shown. It currently does nothing.
     */
    public final void onEmptyLayoutShown() {

    }

    public SharePopup sharePopup;

    /**
     * Null input or a missing adapter leaves the list unchanged.
     */
    public void setPaintingList(List<RepairedPIC> items) {
        if (items != null && paintingsAdapter != null) {
            paintingsAdapter.setData(items);
        }
    }

    public void refreshReward(LocalResource reward) {
        if (rewardAdapter != null) {
            rewardAdapter.updateItem(reward);
        }
    }

    @Override
    public void onPicClicked(RepairedPIC pic, int pos) {

        // Each pause is wrapped in its own try, so one failing holder does not stop the others
        // from being paused.
        synchronized (holderPositions) {
            if (!holderPositions.isEmpty()) {
                for (StaggerdPaintingsAdapter.Holder holder : holderPositions.keySet()) {
                    if (holder != null) {
                        try {
                            holder.pauseVideo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        Intent intent = new Intent(this, CommunityPaintingsActivity.class);
        PaintingCache.getInstance().setPaintings(paintingsAdapter.getItems());
        intent.putExtra("type", pos);
        // Only the works tab (tabType 0) gets the top-up and delete options on the detail screen.
        if (tabType == 0) {
            intent.putExtra("showTopUp", true);
        }
        LableInfo label = new LableInfo();
        label.tagName = sortLabel;
        intent.putExtra("JUMP_TYPE_TAG", label);
        intent.putExtra("deleteUpdatePainting", true);
        intent.putExtra("JUMP_TYPE_ACTIVITY", 4);
        if (tabType == 0) {
            intent.putExtra("showDelete", true);
        }
        intent.putExtra("isFreeDownload", true);
        intent.putExtra("LikeType", tabType);
        intent.putExtra("JUMP_TYPE_PAGE", -1);
        startActivityForResult(intent, detailRequest);
    }

    // 筛选弹窗显示时不分发触摸事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The popup is a separate window, so its own touches still arrive. Only touches on the
        // activity beneath it are dropped while it is open.
        if (filterPopup != null && filterPopup.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Created in initPaintingList and toggled by showTab when the works tab is tapped again.
     */
    public PopupWindow filterPopup;
    public ConstraintLayout sinkLayout;
    public ImageSourcePopup pickerPopup;
    public ImageView shareIcon, toppingIcon;
    public ShareContent shareContent = new ShareContent();
    public NumberTextView medalCountText;
    public ConstraintLayout medalLayout;
    public RecyclerView medalRecycler;

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (pendingRunnable != null) {
                uiHandler.removeCallbacks(pendingRunnable);
            }
            synchronized (holderPositions) {
                for (StaggerdPaintingsAdapter.Holder holder : holderPositions.keySet()) {
                    if (holder != null) {
                        try {
                            holder.pauseVideo();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A newer PublishActivity may already have replaced instance, so it is cleared only if it
        // still refers to this one.
        if (instance == this) {
            instance = null;
        }

        try {
            if (pendingRunnable != null) {
                uiHandler.removeCallbacks(pendingRunnable);
            }

            // Unlike onPause, this stops every player and empties the map.
            releaseHolders();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View worksTab, likeTab, collectTab, rewardTab;
    public String[] filterNames = new String[]{"全部", "已通过"};
    public int defaultTab = 0;
    /**
     * -1 until the first showTab call. Then 0 is works, 1 is likes, 2 is collections and 3 is
     * rewards.
     */
    public int tabType = -1;
    public ConstraintLayout makeLayout;
    public RecyclerView recycleView;
    public RecyclerView rewardRecycler;
    public LinearLayout rewardLayout, workLayout;
    public RewardAdapter rewardAdapter;
    public RecyclerView emptyPlaceholderView;
    public TextView emptyText;
    /**
     * Works-tab label filter. -1 matches the synthetic "all" entry at the top of the filter grid.
     */
    public int tagId = -1;
    public TextView areaText, nameText, nameText2, signText, titleText;
    public MyTextView sameText, likeText, issueText;
    public SmartRefreshLayout refreshLayout;
    public StaggeredGridLayoutManager staggeredLayoutManager;
    // 分页控制
    public Integer userIdFilter = null;
    /**
     * Starts at 1 and is reset to 1 on each tab switch and pull-to-refresh. Load-more increments
     * it. The handler checks for page 1 to decide whether to replace or append.
     */
    public int pageNumber = 1;
    public boolean loadingFlag = false;
    public MyTextView concernText, fansText;
    public RoundImageView headerImage;
    public ImageView bannerImage;
    public ImageView vipSignIcon;
    public ImageView backIcon, sexIcon;
    public Button editButton;
    public TextView makeButtonText;
    public int navigationBarColor;
    public Toolbar toolbar;

    /**
     * Request codes 256–260 stay apart from the literal 100 that onActivityResult uses for a newly
     * published reward.
     */
    public final int followRequest = 256;
    public final int cropRequest = 257;
    public final int cameraRequest = 258;
    public final int pickRequest = 259;
    public final int detailRequest = 260;
    /**
     * Set whenever the detail screen returns, whatever its result code.
     */
    public boolean detailReturned = false;
    /**
     * Remembered only after a successful scroll, so locatePainting skips a second scroll to the
     * same painting.
     */
    public String lastLocatedId = null;

    /**
     * isEmptyList marks a tap on a tab header. Tapping the already-current works tab toggles the
     * label filter popup instead of reloading. Tapping any other current tab does nothing. b
     * decides whether the paintings list jumps to the top afterwards. Example: tapping likes while
     * on works sets tabType 1, resets the page to 1 and reloads.
     */
    public final void showTab(int type, boolean isEmptyList, boolean b) {
        toppingIcon.setVisibility(View.GONE);
        pageNumber = 1;
        // Swipes pass false here, so a swipe always goes through the full switch even if the tab
        // is unchanged.
        if (tabType == type && isEmptyList) {
            if (type == 0) {
                if (filterPopup.isShowing()) {
                    filterPopup.dismiss();
                } else {
                    arrowIcon.setImageResource(R.mipmap.ic_jiantou_up);
                    // Dims the whole window to 40% while the popup is open. The popup's dismiss
                    // listener restores alpha 1.0.
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 0.4f;
                    getWindow().setAttributes(params);
                    filterPopup.showAsDropDown(worksTab, 0, 20);
                }
            }
            return;
        }
        tabType = type;
        if (emptyPlaceholderView != null) {
            emptyPlaceholderView.setVisibility(View.GONE);
        }
        if (emptyText != null) {
            emptyText.setVisibility(View.GONE);
        }
        // The make button shows only on works (publish) and rewards (post a reward), and its text
        // follows the tab.
        makeLayout.setVisibility(type == 0 || type == 3 ? View.VISIBLE : View.GONE);
        makeButtonText.setText(type == 0 ? "去发布" : "去悬赏");
        arrowIcon.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        // Both refresh and load-more are turned back on at every switch. The result handler turns
        // load-more off again when a page comes back empty.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        switch (type) {
            case 0:
                worksTab.setSelected(true);
                likeTab.setSelected(false);
                rewardTab.setSelected(false);
                collectTab.setSelected(false);
                worksTabText.setSelected(true);
                rewardTabText.setSelected(false);
                likeTabText.setSelected(false);
                collectTabText.setSelected(false);
                // The dialog opened here is closed by the 1003 or 1004 message that
                // reloadPaintings posts.
                loadingDialog.showDialog();
                reloadPaintings();
                rewardLayout.setVisibility(View.GONE);
                worksTabText.setText("作品");
                break;

            case 1:
                worksTab.setSelected(false);
                likeTab.setSelected(true);
                rewardTab.setSelected(false);
                collectTab.setSelected(false);
                worksTabText.setSelected(false);
                rewardTabText.setSelected(false);
                likeTabText.setSelected(true);
                collectTabText.setSelected(false);

                loadingDialog.showDialog();
                reloadPaintings();
                rewardLayout.setVisibility(View.GONE);
                break;
            case 2:
                worksTab.setSelected(false);
                likeTab.setSelected(false);
                rewardTab.setSelected(false);
                collectTab.setSelected(true);
                worksTabText.setSelected(false);
                rewardTabText.setSelected(false);
                likeTabText.setSelected(false);
                collectTabText.setSelected(true);
                loadingDialog.showDialog();
                reloadPaintings();

                rewardLayout.setVisibility(View.GONE);
                break;

            case 3:
                worksTab.setSelected(false);
                likeTab.setSelected(false);
                rewardTab.setSelected(true);
                collectTab.setSelected(false);
                worksTabText.setSelected(false);
                rewardTabText.setSelected(true);
                likeTabText.setSelected(false);
                collectTabText.setSelected(false);

                // The rewards tab swaps the paintings area for the reward list and fetches through
                // loadRewards, not reloadPaintings.
                rewardLayout.setVisibility(View.VISIBLE);
                workLayout.setVisibility(View.GONE);
                loadingDialog.showDialog();
                loadRewards();
                break;
            // Any other type fetches nothing, shows the works area and disables load-more.
            default:
                rewardLayout.setVisibility(View.GONE);
                workLayout.setVisibility(View.VISIBLE);
                refreshLayout.setEnableLoadMore(false);
                break;
        }

        if (b)
            recycleView.scrollToPosition(0);
    }

    /**
     * Looks up the platform "status_bar_height" dimension by name and returns 0 when the resource
     * id is not found.
     */
    public final int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * The share content is prepared on the thread pool, while the view lookups below run on the
     * calling thread right away. The background task writes share.png into the external "pic"
     * directory. It fills title, text, site URL and image path, then builds the share dialog and
     * its callbacks.
     */
    public final void initShareAndViews() {
        //分享数据配置
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //图片
                File file = new File(FileUtil.getExternalFilesSubDir("pic"), "share.png");
                // The share page address carries the current user's id as a query parameter.
                String gotoUrl = "https://share.example/shareHome.html?userId=" + UserSessionManager.getCurrentUser().getId();
                shareContent.setTitle("主页分享");
                shareContent.setText(String.format(AppConfig.homeShareTemplate, UserSessionManager.getCurrentUser().getNickName(), UserSessionManager.getCurrentUser().getId()));
                shareContent.setSiteUrl(gotoUrl);
                shareContent.setImagePath(file.getAbsolutePath());
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    Bitmap bitmap = BitmapFactory.decodeResource(AppTu.getInstance().getResources(), R.drawable.app_icon_share);
                    // The bundled share icon is written to the file as JPEG at quality 20, and the
                    // same bitmap is kept in shareContent. Only IOException is handled,
                    // and the rest of the setup continues after it.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 20, outputStream);
                    shareContent.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // shareDialog is assigned only at the end of this background task. Until then
                // onClick finds it null and the share icon does nothing.
                shareDialog = new PosterShareDialog(PublishActivity.this);
                shareDialog.setCallback(new PosterShareDialog.ShareCallback() {
                    @Override
                    public void onShareSuccess(String platform, int thum_share, String image_url) {
                        // "Copy" puts the same formatted home-share text, built from nickname and
                        // user id, on the clipboard and confirms with a toast.
                        if (platform.equals("Copy")) {
                            AppUtils.copyToClipboard(PublishActivity.this, String.format(AppConfig.homeShareTemplate, UserSessionManager.getCurrentUser().getNickName(), UserSessionManager.getCurrentUser().getId()));
                            ToastUtils.showToastInApp(getString(R.string.customtoast_already_copied_to_clipboard));

                        } else if (platform.equals("Email")) {

                        } else if (platform.equals("Message")) {

                        }
                    }

                    @Override
                    public void onShareStart(String shareType) {

                    }

                    @Override
                    public void onShareFailed(String shareType, String errorInfo) {
                        // Posted with runOnUiThread, so the warning dialog is built on the main
                        // thread whichever thread reports the failure.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WarningDialog warningDialog = new WarningDialog(PublishActivity.this, "", getString(R.string.share_failure, errorInfo), getString(R.string.warning_i_know), "", false);
                                warningDialog.show();
                            }
                        });
                    }

                    @Override
                    public void onShareCancel() {
                        ToastUtils.showToastInApp(getString(R.string.share_cancel));
                    }
                });
            }
        });


        // Everything below runs immediately on the calling thread. initPaintingList, which runs
        // next, depends on these fields being set.
        this.rewardRecycler = findViewById(R.id.recycler_view);
        this.refreshLayout = findViewById(R.id.refresh_layout);
        rewardLayout = findViewById(R.id.lin_reward);
        workLayout = findViewById(R.id.lin_work);
        this.appBarLayout = findViewById(R.id.appbar);
        this.toolbar = findViewById(R.id.toolbar);
        this.medalCountText = findViewById(R.id.tv_medal);
        this.medalLayout = findViewById(R.id.cli_medal);
        this.medalLayout.setOnClickListener(this);
        this.medalRecycler = findViewById(R.id.recy_medal);
        vipSignIcon = findViewById(R.id.iv_vip_sign);

        this.toppingIcon = findViewById(R.id.iv_topping);
        this.toppingIcon.setOnClickListener(this);
        this.sinkLayout = findViewById(R.id.fl_sink);
        this.backIcon = findViewById(R.id.iv_back);
        this.backIcon.setOnClickListener(this);
        this.shareIcon = findViewById(R.id.iv_share);
        this.shareIcon.setOnClickListener(this);
        this.emptyText = findViewById(R.id.tv_notdata);
        // The placeholder list holds one tall blank item, so an empty tab still fills the page and
        // can receive swipe gestures.
        emptyPlaceholderView = findViewById(R.id.view_empty_placeholder);
        if (emptyPlaceholderView != null) {
            emptyPlaceholderView.setLayoutManager(new LinearLayoutManager(this));
            emptyPlaceholderView.setAdapter(new PlaceholderAdapter());
        }

        this.sexIcon = findViewById(R.id.iv_sex);
        this.nameText = findViewById(R.id.tv_name);
        this.nameText2 = findViewById(R.id.tv_name2);
        this.recycleView = findViewById(R.id.recycleview);
        this.editButton = findViewById(R.id.tv_edit);
        this.editButton.setOnClickListener(this);
        this.areaText = findViewById(R.id.tv_area);
        this.headerImage = findViewById(R.id.iv_header);
        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        this.bannerImage = findViewById(R.id.banner);
        this.worksTab = findViewById(R.id.lab_works);
        this.likeTab = findViewById(R.id.lab_like);
        this.rewardTab = findViewById(R.id.lab_reward);
        this.collectTab = findViewById(R.id.lab_collect);

        this.worksTabText = findViewById(R.id.tv_lab_works);
        this.rewardTabText = findViewById(R.id.tv_lab_reward);
        this.likeTabText = findViewById(R.id.tv_lab_like);
        this.collectTabText = findViewById(R.id.tv_lab_collect);
        this.arrowIcon = findViewById(R.id.iv_jiantou);

        this.signText = findViewById(R.id.tv_sign);
        this.titleText = findViewById(R.id.tv_title);
        this.worksTab.setOnClickListener(this);
        this.likeTab.setOnClickListener(this);
        this.collectTab.setOnClickListener(this);
        this.rewardTab.setOnClickListener(this);
        this.fansText = findViewById(R.id.tv_fans);
        this.fansText.setOnClickListener(this);
        this.concernText = findViewById(R.id.tv_concern);
        this.concernText.setOnClickListener(this);
        this.likeText = findViewById(R.id.tv_like);
        this.likeText.setOnClickListener(this);
        this.issueText = findViewById(R.id.tv_issue);
        this.sameText = findViewById(R.id.tv_same);
        this.sameText.setOnClickListener(this);
        this.makeLayout = findViewById(R.id.cli_make2);
        this.makeButtonText = findViewById(R.id.but_make);
    }

    public LoadingDialog2 loadingDialog;

    /**
     * Must run after initShareAndViews. It wires the header, the collapsing app bar effects, both
     * recycler views, the filter popup and the refresh callbacks. It then opens the works tab
     * through showTab.
     */
    public final void initPaintingList() {
        this.sharePopup = new SharePopup(this, new SharePopup.ShareListener() {
            @Override
            public void onShare() {
                AppUtil.launchWeChat(PublishActivity.this);
            }
        });
        this.rewardRecycler.setLayoutManager(new LinearLayoutManager(this));
        // A missing border image, meaning empty or the literal text "null", gets a plain border
        // colour and no badge. Otherwise the border is transparent and the badge image loads at
        // original size without transformations.
        if (TextUtils.isEmpty(UserSessionManager.getCurrentUser().getHeadBorderImg()) || UserSessionManager.getCurrentUser().getHeadBorderImg().equals("null")) {//没有头像框   设置颜色就行
            headerImage.setBorderThickness(getResources().getColor(R.color.defaultColor));
            vipSignIcon.setVisibility(View.GONE);
        } else {
            headerImage.setBorderThickness(getResources().getColor(R.color.transparent));
            vipSignIcon.setVisibility(View.VISIBLE);
            GlideHelper.withContext(AppTu.getInstance()).load(UserSessionManager.getCurrentUser().getHeadBorderImg()).diskCacheStrategy(DiskCacheStrategy.ALL).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .dontTransform().into(vipSignIcon);
        }
        loadingDialog = new LoadingDialog2(this, "正在加载，请稍候~", false, false, false);
        pickerPopup = new ImageSourcePopup(this);
        pickerPopup.setClickListener(PublishActivity.this);
        new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
        getWindow().setNavigationBarColor(navigationBarColor);
        bannerImage.setOnClickListener(this);
        // progress is the collapsed fraction, |offset| / range, clamped to 0..1. Example: range
        // 600, offset -300 gives 0.5, so the header alpha is 0.5, the small title stays hidden and
        // the toolbar alpha is 127. At offset -540, progress 0.9 gives header alpha 0.1, title
        // alpha 0.5 and toolbar alpha 229.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int totalScrollRange = appBarLayout.getTotalScrollRange();
                // A zero range would divide by zero, so no effect is applied until the app bar can
                // collapse.
                if (totalScrollRange == 0) return;
                float progress = (float) Math.abs(verticalOffset) / totalScrollRange;
                progress = Math.min(1f, Math.max(0f, progress));
                if (sinkLayout != null) {
                    sinkLayout.setAlpha(1f - progress);
                    if (progress >= 0.95f) {
                        sinkLayout.setVisibility(View.INVISIBLE);
                    } else {
                        sinkLayout.setVisibility(View.VISIBLE);
                    }
                }
                if (nameText2 != null) {
                    // 设置透明度逐渐增加（从完全透明到不透明）
                    if (progress > 0.8f) {
                        // Maps progress 0.8..1.0 onto title alpha 0..1, so the small name only
                        // fades in during the last fifth of the collapse.
                        float titleAlpha = (progress - 0.8f) * 5f;
                        nameText2.setAlpha(titleAlpha);
                    } else nameText2.setAlpha(0f);
                }

                if (toolbar != null) {
                    // Keeps the main background's RGB and varies only the alpha, so the toolbar
                    // goes from clear to solid as the bar collapses.
                    int originalColor = getResources().getColor(R.color.main_bg);
                    int originalRed = Color.red(originalColor);
                    int originalGreen = Color.green(originalColor);
                    int originalBlue = Color.blue(originalColor);

                    // 计算新的颜色值，将透明度乘以收缩比例
                    int newAlpha = (int) (progress * 255f);
                    int newColor = Color.argb(newAlpha, originalRed, originalGreen, originalBlue);

                    toolbar.setBackgroundColor(newColor);
                }

            }
        });

        // 使用StaggeredGridLayoutManager实现瀑布流布局
        // 第一个参数是瀑布流的列数，第二个参数是布局方向（垂直或水平）
        staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    // 捕获布局异常
                    e.printStackTrace();
                }
            }

            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        // With GAP_HANDLING_NONE items keep their span. invalidateSpanAssignments lets the next
        // layout pass recompute which column each item goes to.
        staggeredLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        staggeredLayoutManager.invalidateSpanAssignments();
        recycleView.setHasFixedSize(true);

        // With no item animator, single-item updates such as notifyItemChanged redraw in place
        // without a crossfade.
        recycleView.setItemAnimator(null);
        recycleView.setLayoutManager(staggeredLayoutManager);
        recycleView.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views ready, so scrolling back does not rebind them.
        recycleView.setItemViewCacheSize(20);
        recycleView.setDrawingCacheEnabled(true);
        recycleView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // 添加间距装饰
        recycleView.addItemDecoration(new StaggeredDividerItemDecoration(this, 10.0F, 2));
        // 设置适配器
        paintingsAdapter = new StaggerdPaintingsAdapter(this, this, 1);
        recycleView.setAdapter(paintingsAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        medalRecycler.setLayoutManager(layoutManager);
        // Medal row spacing: each medal except the first gets a 10-pixel left gap.
        medalRecycler.addItemDecoration(new SpaceItemDecoration(10));
        medalRecycler.setAdapter(medalAdapter);
        // Dragging and coming to rest both release players of items that have scrolled out of
        // view. At rest, a refresh of the visible video holders is also scheduled 300 ms later and
        // stored in pendingRunnable, so onPause and onDestroy can cancel it.
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean scrollable = true;
            private int lastState = RecyclerView.SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                lastState = newState;
                try {
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        // 开始拖动，释放隐藏的播放器
                        scrolling = true;
                        if (paintingsAdapter != null) {
                            paintingsAdapter.releaseHiddenPlayers(recyclerView);

                        }
                    } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        scrolling = false;

                        // 释放隐藏的播放器
                        if (paintingsAdapter != null) {
                            paintingsAdapter.releaseHiddenPlayers(recyclerView);
                        }

                        // 延迟300ms执行
                        pendingRunnable = () -> {
                            try {
                                // 首先清理内存，如果需要
                                releaseMemoryIfLow();

                                // 然后刷新可见的holder并加载视频
                                refreshVisibleHolders();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        };
                        uiHandler.postDelayed(pendingRunnable, 300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 获取每列第一个完全可见项的位置
                int[] visibleItems = new int[2];
                staggeredLayoutManager.findFirstCompletelyVisibleItemPositions(visibleItems);
                // The array holds one slot per column, matching the two spans. When either
                // column's first fully visible item is position 1 at rest, spans are reassigned to
                // close gaps near the top.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (visibleItems[0] == 1 || visibleItems[1] == 1)) {
                    // 重新分配各列的项
                    staggeredLayoutManager.invalidateSpanAssignments();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


                // Shows the back-to-top icon once the larger last-visible position of the first
                // and last columns passes 5. Example: [7, 6] gives 7, so the icon appears. [3, 4]
                // hides it.
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();

                int spanCount = layoutManager.getSpanCount();
                if (spanCount <= 0) return;

                int[] lastVisibleItemPositions = new int[spanCount];
                layoutManager.findLastVisibleItemPositions(lastVisibleItemPositions);
                int lastVisibleItem = Math.max(lastVisibleItemPositions[0], lastVisibleItemPositions[spanCount - 1]);

                if (lastVisibleItem > 5) {
                    toppingIcon.setVisibility(View.VISIBLE);
                } else {
                    toppingIcon.setVisibility(View.GONE);
                }
            }
        });

        // The baseline counts are captured before the first tab load, so the first 1000 message
        // already has something to diff against.
        User user = UserSessionManager.getCurrentUser();
        userSnapshot = new User(user.getFansCount(), user.getFollowersCount(), user.getLikedCount(), user.getPaintSameCount());
        // tabType is still -1 here, so this never takes the filter-toggle branch. It loads the
        // works tab and scrolls to the top.
        showTab(0, true, true);


        makeLayout.setOnClickListener(this);


        // Four-column label grid inside a full-width popup. Choosing a label reloads the works tab
        // with that tagId.
        View filterView = getLayoutInflater().inflate(R.layout.dialog_myworks_filter, null);
        //创建弹窗
        filterPopup = new PopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RecyclerView labelRecycler = filterView.findViewById(R.id.recyclerView);
        filterPopup.setOutsideTouchable(true);
        labelRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        labelRecycler.setAdapter(new LabelFilterAdapter());
        // Undoes what showTab did when opening the popup: the arrow points down again and the
        // window alpha returns to 1.0.
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (arrowIcon != null)
                    arrowIcon.setImageResource(R.mipmap.ic_jiantou_down);
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0F;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        // 缩放锚点设为顶部
        bannerImage.post(new Runnable() {
            @Override
            public void run() {
                bannerImage.setPivotY(0f);
            }
        });
        rewardLayout.setVisibility(View.GONE);
        rewardAdapter = new RewardAdapter(this, true, true, true, true);
        rewardRecycler.setAdapter(rewardAdapter);

        // Must come after both recycler views and the placeholder list are looked up, because it
        // attaches gesture listeners to them.
        setupTouchListeners();
        // 下拉刷新：重新加载第一页；上拉：加载下一页
        refreshLayout.setOnRefreshListener(this::reloadFirstPage);
        refreshLayout.setOnLoadMoreListener(this::loadNextPage);
    }

    /**
     * Pull-to-refresh: page 1 of whichever list the current tab uses. The handler then replaces
     * the list rather than appending.
     */
    private void reloadFirstPage(RefreshLayout refreshLayout) {
        pageNumber = 1;
        if (tabType != 3) {
            reloadPaintings();
        } else loadRewards();
    }

    /**
     * Load-more: the page is increased before the fetch, and the handler appends because
     * pageNumber is no longer 1.
     */
    private void loadNextPage(RefreshLayout refreshLayout) {
        pageNumber++;
        if (tabType != 3) {
            reloadPaintings();
        } else loadRewards();
    }

    /**
     * The latest delayed visible-holder refresh scheduled by the scroll listener. onPause and
     * onDestroy remove it from uiHandler.
     */
    public Runnable pendingRunnable;

    /**
     * Turns horizontal swipes over the lists into tab changes while leaving vertical scrolling to
     * the lists. A move starts a gesture past 20 px. It counts as vertical when |dy| > 1.2·|dx|.
     * It switches tabs when |dx| > 80, |dx| > 2.5·|dy| and |dy| < 40. Example: dx -100, dy 10
     * passes every test, so a left swipe moves to the next tab.
     */
    public final void setupTouchListeners() {
        // 1. RecyclerView 拦截器，左右滑动切换标签页
        RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Each new touch resets all gesture state, stored in activity fields that both
                // recycler views share.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    // 记录初始触摸位置
                    touchDownX = e.getX();
                    touchDownY = e.getY();
                    draging = false;
                    swipeLocked = false;
                    gestureStart = false;
                    scroller = false;
                } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    // 已经切换过标签页，继续拦截
                    if (swipeLocked) {
                        return true;
                    }

                    // 已判定为垂直滑动，不拦截事件
                    if (scroller) {
                        return false;
                    }

                    // Distances are measured from the down point, not from the previous move
                    // event.
                    float dx = e.getX() - touchDownX;
                    float dy = e.getY() - touchDownY;
                    float absDx = Math.abs(dx);
                    float absDy = Math.abs(dy);

                    // 垂直滑动支持
                    if (!gestureStart && (absDx > 20 || absDy > 20)) {
                        gestureStart = true;
                        if (absDy > absDx * 1.2f) {
                            scroller = true;
                            return false; // 垂直滑动时不拦截
                        }
                    }

                    // 检测水平滑动手势
                    if (gestureStart && !scroller && absDx > 80 && absDx > absDy * 2.5f && absDy < 40) {
                        // A right swipe on the first tab returns false, so the list keeps the
                        // event. A left swipe on the last tab falls through to the same false
                        // below.
                        draging = true;
                        if (dx > 0) {
                            // 向右滑动
                            if (canGoPrev()) {
                                swipeLocked = true;
                                goPrevTab();
                                return true; // 拦截事件
                            }
                            return false;
                        }
                        // 向左滑动
                        if (canGoNext()) {
                            swipeLocked = true;
                            goNextTab();
                            return true; // 拦截事件
                        }
                    }
                    return false;
                } else if (e.getAction() == MotionEvent.ACTION_UP ||
                        e.getAction() == MotionEvent.ACTION_CANCEL) {
                    // 重置状态
                    draging = false;
                    // The swipe lock is released 300 ms after the finger lifts, which keeps a
                    // quick second touch from switching again at once.
                    gestureStart = false;
                    scroller = false;
                    // 延迟重置滑动锁
                    new Handler(Looper.getMainLooper()).postDelayed(() -> swipeLocked = false, 300);
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {}

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
        };

        // 应用到所有RecyclerView
        if (recycleView != null) {
            // The same listener instance and its shared fields serve both the paintings list and
            // the reward list.
            recycleView.addOnItemTouchListener(touchListener);
        }
        if (rewardRecycler != null) {
            rewardRecycler.addOnItemTouchListener(touchListener);
        }

        // 2. 占位符列表触摸处理
        if (emptyPlaceholderView != null) {
            // The placeholder keeps its own gesture state in the listener. It uses the same
            // thresholds as the recycler interceptor.
            emptyPlaceholderView.setOnTouchListener(new View.OnTouchListener() {
                private float touchDownX = 0;
                private float touchDownY = 0;
                private boolean swipeLocked = false;
                private boolean gestureStart = false;
                private boolean scroller = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true on down is what makes the view receive the following move and
                    // up events.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        swipeLocked = false;
                        gestureStart = false;
                        scroller = false;
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // 如果锁定状态或已检测到垂直滑动
                        if (swipeLocked || scroller) return true;

                        float dx = event.getX() - touchDownX;
                        float dy = event.getY() - touchDownY;
                        float absDx = Math.abs(dx);
                        float absDy = Math.abs(dy);

                        // 检测垂直滑动
                        if (!gestureStart && (absDx > 20 || absDy > 20)) {
                            gestureStart = true;
                            if (absDy > absDx * 1.2f) {
                                scroller = true;
                                return true;
                            }
                        }

                        // 只有已经开始手势识别且不是垂直滑动时才处理水平滑动
                        if (gestureStart && !scroller) {
                            // 检测水平滑动
                            if (absDx > 80 && absDx > absDy * 2.5f && absDy < 40) {
                                if (dx > 0) {
                                    // 向右滑动
                                    if (canGoPrev()) {
                                        swipeLocked = true;
                                        goPrevTab();
                                        return true;
                                    }
                                } else {
                                    // 向左滑动
                                    if (canGoNext()) {
                                        swipeLocked = true;
                                        goNextTab();
                                        return true;
                                    }
                                }
                            }
                        }
                        // Every move is consumed, whether or not it switched a tab.
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP ||
                            event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // 重置状态
                        gestureStart = false;
                        scroller = false;
                        new Handler(Looper.getMainLooper()).postDelayed(() -> swipeLocked = false, 300);
                        return true;
                    }
                    return true;
                }
            });
        }
    }

    // 记录是否正在滚动
    public boolean scrolling = false;
    /**
     * Created on the main thread during field initialisation, so delayed runnables posted here run
     * on the main looper.
     */
    public Handler uiHandler = new Handler();
    /**
     * Gesture state shared by the recycler interceptor in setupTouchListeners.
     */
    public float touchDownX;
    public float touchDownY;
    public boolean draging = false;
    public boolean swipeLocked = false;
    public boolean gestureStart = false;
    public boolean scroller = false;

    /**
     * Stops each player. A failing holder is logged and skipped, so the rest are still stopped
     * before the map is cleared.
     */
    public final void releaseHolders() {
        synchronized (holderPositions) {
            if (!holderPositions.isEmpty()) {
                for (StaggerdPaintingsAdapter.Holder holder : holderPositions.keySet()) {
                    if (holder != null) {
                        try {
                            holder.stopVideo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Cleared inside the lock, so no other locked loop sees stopped holders.
            holderPositions.clear();
        }
    }

    /**
     * Headroom in MB is the heap limit minus used memory, where used is total minus free. Integer
     * division truncates each step. Example: max 256, total 220, free 10 gives used 210 and
     * headroom 46. That is below 50, so every tracked player is released and a collection is
     * requested. The map keeps its entries.
     */
    public final void releaseMemoryIfLow() {
        try {
            Runtime runtime = Runtime.getRuntime();
            long usedMemory = (runtime.totalMemory() - runtime.freeMemory()) / 1024L / 1024L;  // 转换为MB
            long freeMemory = runtime.maxMemory() / 1024L / 1024L - usedMemory;

            // 内存不足时，释放所有视频播放器
            if (freeMemory < 50L) {
                Log.w("PublishActivity", "内存不足(可用:" + freeMemory + "MB)，释放所有MediaPlayer资源");

                synchronized (holderPositions) {
                    for (StaggerdPaintingsAdapter.Holder holder : holderPositions.keySet()) {
                        if (holder != null) {
                            try {
                                holder.releasePlayer();
                            } catch (Exception e) {
                                // 忽略单个holder释放失败
                            }
                        }
                    }
                }

                // 建议GC
                System.gc();
            }
        } catch (Exception e) {
            Log.e("PublishActivity", "内存检查失败: " + e.getMessage());
        }
    }

    /**
     * Finds the adapter range now on screen across both columns. It records the video items in
     * that range whose views are still attached, then asks the adapter to load their videos.
     */
    public final void refreshVisibleHolders() {
        try {
            StaggerdPaintingsAdapter adapter = paintingsAdapter;
            if (adapter != null && adapter.getItemCount() != 0) {
                int[] firstPositions = staggeredLayoutManager.findFirstVisibleItemPositions(null);
                int[] lastPositions = staggeredLayoutManager.findLastVisibleItemPositions(null);
                if (firstPositions != null && lastPositions != null && firstPositions.length != 0 && lastPositions.length != 0) {
                    // first is the smallest non-negative first position over all spans. Negative
                    // entries mean a span has no visible item.
                    int first = Integer.MAX_VALUE;
                    for (int position : firstPositions) {
                        if (position >= 0 && position < first) {
                            first = position;
                        }
                    }
                    // last is the largest non-negative last position. Example: first [4, 5] and
                    // last [9, -1] give the range 4..9.
                    int last = -1;
                    for (int position : lastPositions) {
                        if (position >= 0 && position > last) {
                            last = position;
                        }
                    }
                    // If no span has a visible item, first stays MAX_VALUE or last stays -1, and
                    // nothing is loaded.
                    if (first != Integer.MAX_VALUE && last != -1) {
                        // 收集可见范围内的视频holder
                        Map<StaggerdPaintingsAdapter.Holder, Integer> visibleHolders = new HashMap<>();
                        synchronized (holderPositions) {
                            for (int i = first; i <= last && i < paintingsAdapter.getItemCount(); i++) {
                                StaggerdPaintingsAdapter.Holder holder = (StaggerdPaintingsAdapter.Holder) recycleView.findViewHolderForAdapterPosition(i);
                                if (holder != null) {
                                    RepairedPIC pic = paintingsAdapter.getItems().get(i);
                                    // Only items whose release type is the video value are
                                    // collected. Holders whose views have no parent are left out.
                                    if (pic != null && !TextUtils.isEmpty(pic.getRelease_type())
                                            && pic.getRelease_type().equals("视频")) {
                                        View itemView = holder.itemView;
                                        if (itemView != null && itemView.getParent() != null) {
                                            visibleHolders.put(holder, i);
                                        }
                                    }
                                }
                            }
                        }
                        synchronized (holderPositions) {
                            // Merged into the map rather than replacing it, so holders that
                            // scrolled away stay tracked for later pause and release.
                            holderPositions.putAll(visibleHolders);
                        }
                        if (!visibleHolders.isEmpty() && paintingsAdapter != null && recycleView != null) {
                            ArrayList<StaggerdPaintingsAdapter.Holder> holders = new ArrayList<>(visibleHolders.keySet());
                            paintingsAdapter.loadVisibleVideos(holders, recycleView);
                            paintingsAdapter.setVisibleHolders(visibleHolders);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tabType, tagId and pageNumber are read when the task runs on the worker thread, not when it
     * is queued. Any tab other than 0–2 leaves the list null, and the 1003 handler ignores a null
     * list.
     */
    public final void reloadPaintings() {
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<RepairedPIC> pics = null;

                    if (tabType == 0) {
                        pics = MeituApi.getInstance().getWorkPaintings(tagId, pageNumber);
                    } else if (tabType == 1) {
                        pics = MeituApi.getInstance().getLikedPaintings(pageNumber);

                    } else if (tabType == 2) {
                        pics = MeituApi.getInstance().getCollectedPaintings(pageNumber);
                    }
                    // A successful fetch is posted as 1003 with the list. An AppException becomes
                    // 1004 with a fixed message for the toast.
                    Message message = Message.obtain();
                    message.what = 1003;
                    message.obj = pics;
                    messageHandler.sendMessage(message);
                } catch (AppException appException) {
                    DebugLog.info("作品获取失败" + appException.getMessage());
                    Message message = messageHandler.obtainMessage();
                    message.what = 1004;
                    message.obj = "作品获取失败";
                    messageHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Fetches one page of rewards for the current user and reports it to the handler as 1005, or
     * as 1006 with the exception message.
     */
    public final void loadRewards() {
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<LocalResource> rewards = MeituApi.getInstance().getRewardsByUser(pageNumber, userIdFilter, Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
                    Message message = Message.obtain();
                    message.what = 1005;
                    message.obj = rewards;
                    messageHandler.sendMessage(message);
                } catch (AppException appException) {
                    Message message = Message.obtain();
                    message.what = 1006;
                    message.obj = appException.getMessage();
                    messageHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Runs on the main looper. The codes are 1000 for a refreshed profile (obj is the pull flag),
     * 1003 and 1004 for painting success and failure, and 1005 and 1006 for reward success and
     * failure.
     */
    public class ActivityHandler extends Handler {
        public WeakReference<PublishActivity> activityRef;

        public ActivityHandler(PublishActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Nothing is done once the referenced activity has been collected.
            PublishActivity activity = activityRef.get();
            if (activity == null)    //如果Activity已近被回收则return
                return;

            switch (msg.what) {
                case 1000:    //用户信息刷新
                    // Every sender in this class puts true here.
                    boolean isPull = (boolean) msg.obj;
                    User user = UserSessionManager.getCurrentUser();
                    if (user != null) {
                        updateUserStats(user, isPull);
                        // The snapshot moves forward after the diff, so the next refresh shows
                        // only changes since this one.
                        userSnapshot = new User(user.getFansCount(), user.getFollowersCount(), user.getLikedCount(), user.getPaintSameCount());
                    }
                    break;
                case 1003: {
                    List<RepairedPIC> pics = (List<RepairedPIC>) msg.obj;
                    // A null list does not finish the refresh indicators or close the loading
                    // dialog.
                    if (pics == null) break;
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    loadingDialog.dismissDialog();
                    // An empty page means there is nothing further, so load-more is switched off.
                    if (!pics.isEmpty()) {
                        refreshLayout.setEnableLoadMore(true);
                    } else
                        refreshLayout.setEnableLoadMore(false);
                    // Page 1 replaces the list and chooses between the list and the empty state.
                    if (pageNumber == 1) {
                        paintingsAdapter.setData(pics);
                        if (!pics.isEmpty()) {
                            workLayout.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                            emptyPlaceholderView.setVisibility(View.GONE);
                            paintingsAdapter.setStatusVisible(true);
                            // The earlier holders belonged to the replaced content, so they are
                            // dropped.
                            holderPositions.clear(); // 清空旧的holder引用
                        } else {
                            emptyText.setText("暂无作品");
                            emptyText.setVisibility(View.VISIBLE);
                            emptyPlaceholderView.setVisibility(View.VISIBLE);
                            workLayout.setVisibility(View.GONE);
                            onEmptyLayoutShown();
                        }
                    } else {
                        // Later pages append after the current last item. An empty page adds
                        // nothing.
                        if (!pics.isEmpty())
                            paintingsAdapter.addMoreData(paintingsAdapter.getItemCount(), pics);
                    }
                }
                break;
                // On failure load-more stays off. Only a failed first page swaps in the empty
                // state. The message is toasted in every case.
                case 1004: {
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    loadingDialog.dismissDialog();
                    refreshLayout.setEnableLoadMore(false);
                    if (pageNumber == 1) {
                        emptyText.setText("暂无数据");
                        emptyText.setVisibility(View.VISIBLE);
                        emptyPlaceholderView.setVisibility(View.VISIBLE);
                        workLayout.setVisibility(View.GONE);
                        onEmptyLayoutShown();
                    }
                    ToastUtils.showToastInApp((String) msg.obj);
                    break;
                }
                // Same pattern for rewards: page 1 either fills the list or shows the empty state,
                // and later pages append when not empty.
                case 1005:
                    List<LocalResource> rs = (List<LocalResource>) msg.obj;
                    loadingDialog.dismissDialog();
                    if (pageNumber == 1) {
                        if (rs == null || rs.isEmpty()) {
                            refreshLayout.setEnableLoadMore(false);
                            rewardLayout.setVisibility(View.GONE);
                            emptyText.setText("暂无悬赏");
                            emptyText.setVisibility(View.VISIBLE);
                            emptyPlaceholderView.setVisibility(View.VISIBLE);
                            onEmptyLayoutShown();
                        } else {
                            rewardAdapter.setItems(rs);
                            refreshLayout.setEnableLoadMore(true);
                            rewardLayout.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                            emptyPlaceholderView.setVisibility(View.GONE);
                        }
                    } else if (rs != null && !rs.isEmpty()) {

                        rewardAdapter.appendItems(rs);
                    }
                    refreshLayout.finishLoadMore();

                    refreshLayout.finishRefresh();
                    break;
                // A reward failure also shows the empty state only on page 1, then toasts the
                // message.
                case 1006:
                    loadingDialog.dismissDialog();
                    String t = (String) msg.obj;
                    if (pageNumber == 1) {
                        rewardLayout.setVisibility(View.GONE);
                        emptyText.setText("暂无悬赏");
                        emptyText.setVisibility(View.VISIBLE);
                        emptyPlaceholderView.setVisibility(View.VISIBLE);
                        onEmptyLayoutShown();
                    }
                    ToastUtils.showToastInApp(t);
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    break;
            }
        }
    }

    /**
     * Results from the reward publisher, follow lists, painting detail, cropper, camera and image
     * picker all come back here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A reward returned by the reward publisher is placed at the top of the list. The
            // empty state is hidden if it was showing.
            case 100: {
                if (resultCode == RESULT_OK && data != null) {
                    LocalResource r = (LocalResource) data.getSerializableExtra("reward_item");
                    if (r != null) {
                        rewardAdapter.prependItem(r);
                        rewardRecycler.scrollToPosition(0);
                        if (emptyText.getVisibility() == View.VISIBLE) {
                            emptyText.setVisibility(View.GONE);
                            emptyPlaceholderView.setVisibility(View.GONE);
                            rewardLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            }
            case followRequest: {
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The 1000 message is sent only after loginUser returns, so the
                            // handler reads the session user after that call. The global following
                            // and follower lists are refreshed afterwards. Exceptions are
                            // swallowed.
                            MeituApi.getInstance().loginUser(UserSessionManager.getCurrentUser().getId());
                            Message msg = messageHandler.obtainMessage();
                            msg.obj = true;
                            msg.what = 1000;
                            messageHandler.sendMessage(msg);
                            // Each list is replaced only when the call returns non-null.
                            List<FollowInfo> follows = MeituApi.getInstance().getFollows();
                            if (follows != null) {
                                AppConfig.followingList.clear();
                                AppConfig.followingList.addAll(follows);
                            }
                            List<FollowInfo> fans = MeituApi.getInstance().getFans();
                            if (fans != null) {
                                AppConfig.followerList.clear();
                                AppConfig.followerList.addAll(fans);
                            }
                        } catch (Exception e) {

                        }
                    }
                });

                break;
            }
            case detailRequest: {
                // Set even when the detail screen is cancelled. The profile refresh below runs
                // only on RESULT_OK with data.
                detailReturned = true;
                if (resultCode == RESULT_OK && data != null) {
                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MeituApi.getInstance().loginUser(UserSessionManager.getCurrentUser().getId());
                                Message msg = messageHandler.obtainMessage();
                                msg.obj = true;
                                msg.what = 1000;
                                messageHandler.sendMessage(msg);
                                List<FollowInfo> follows = MeituApi.getInstance().getFollows();
                                if (follows != null) {
                                    AppConfig.followingList.clear();
                                    AppConfig.followingList.addAll(follows);
                                }
                                List<FollowInfo> fans = MeituApi.getInstance().getFans();
                                if (fans != null) {
                                    AppConfig.followerList.clear();
                                    AppConfig.followerList.addAll(fans);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            }
            break;
            case cropRequest:
                if (resultCode == RESULT_OK && data != null) {
                    // savePath is the output path that startImageCrop passed to the cropper. A
                    // missing file or empty path ends here.
                    String savePath = data.getStringExtra("savePath");
                    if (!TextUtils.isEmpty(savePath)) {
                        File file = new File(savePath);
                        if (file.exists()) {
                            // The local crop output path becomes the user's background URL at
                            // once, so the banner updates before the upload. An upload failure
                            // restores the previous URL and shows the error.
                            String oldBackground = UserSessionManager.getCurrentUser().getBackgroundImgUrl();
                            if (!TextUtils.isEmpty(savePath))
                                UserSessionManager.getCurrentUser().setBackgroundImgUrl(savePath);
                            GlideHelper.withContext(AppTu.getInstance()).load(savePath).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.iv_publish_bg).into(bannerImage);
                            ThreadPoolOperator.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        MeituApi.getInstance().updateBackgroundImg(savePath);
                                    } catch (AppException e) {
                                        runOnUiThread(() -> {
                                            UserSessionManager.getCurrentUser().setBackgroundImgUrl(oldBackground);
                                            ToastUtils.showToastInApp(e.getMessage());
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            // A camera photo goes through the same crop step as a picked image.
            case cameraRequest: {
                if (resultCode == RESULT_OK && data != null) {
                    String path = data.getStringExtra("path");
                    startImageCrop(path);
                }
                break;
            }
            case pickRequest: {
                if (resultCode == RESULT_OK && data != null) {
                    // Single-select mode means only the first path is used.
                    List<String> images = data.getStringArrayListExtra("selectItems");
                    if (!images.isEmpty()) {
                        String path = images.get(0);
                        if (!TextUtils.isEmpty(path))
                            startImageCrop(path);
                    }
                }
                break;
            }
        }
    }

    /**
     * Output goes to a new PNG named by the current time in milliseconds. The crop is fixed at
     * 3:2, the banner's shape, and the result comes back under cropRequest.
     */
    public final void startImageCrop(String path) {
        String savePath = new File(FileUtil.getFilesSubDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
        ClipImageActivity.builder().aspectX(3).aspectY(2).inputPath(path).outputPath(savePath).startForResult(this, cropRequest);
    }

    /**
     * With a pulled refresh and a snapshot, each counter shows its change since the snapshot.
     * Example: fans 10 then 13 shows +3, and equal values show 0. Objects.equals compares by
     * value. The plain totals are then written whatever isPull is.
     */
    public final void updateUserStats(User user, boolean isPull) {
        if (userSnapshot != null && isPull) {
            if (!Objects.equals(userSnapshot.getFansCount(), user.getFansCount())) {
                fansText.setAddNumber(user.getFansCount() - userSnapshot.getFansCount());
            } else fansText.setAddNumber(0);
            if (!Objects.equals(userSnapshot.getFollowersCount(), user.getFollowersCount())) {
                concernText.setAddNumber(user.getFollowersCount() - userSnapshot.getFollowersCount());
            } else concernText.setAddNumber(0);
            if (!Objects.equals(userSnapshot.getLikedCount(), user.getLikedCount())) {
                likeText.setAddNumber(user.getLikedCount() - userSnapshot.getLikedCount());
            } else likeText.setAddNumber(0);
            if (!Objects.equals(userSnapshot.getPaintSameCount(), user.getPaintSameCount())) {
                sameText.setAddNumber(user.getPaintSameCount() - userSnapshot.getPaintSameCount());
            } else sameText.setAddNumber(0);

        }
        this.nameText.setText(user.getNickName());
        this.nameText2.setText(user.getNickName());
        this.fansText.setNumber(user.getFansCount());
        this.concernText.setNumber(user.getFollowersCount());
        this.likeText.setNumber(user.getLikedCount());
        this.issueText.setNumber(user.getReleaseCount());
        this.sameText.setNumber(user.getPaintSameCount());


    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Built up front because both the following and fans counters use it. They differ only in
        // SHOWTYPE 0 or 1.
        Intent intent = new Intent(PublishActivity.this, FollowOrFansActivity.class);
        if (v.getId() == R.id.cli_medal) {
            Intent intent1 = new Intent(this, MedalActivity.class);
            intent1.putExtra("USERID", UserSessionManager.getCurrentUser().getId());
            intent1.putExtra("USER_NAME", UserSessionManager.getCurrentUser().getNickName());
            intent1.putExtra("USER_HEADIMG_URL", UserSessionManager.getCurrentUser().getHeadImgUrl());
            intent1.putExtra("USER_HEADBORDERING_URL", UserSessionManager.getCurrentUser().getHeadBorderImg());
            startActivity(intent1);
        } else if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.iv_topping) {
            // 直接滚动到顶部
            recycleView.scrollToPosition(0);
        } else if (v.getId() == R.id.iv_share) {
            try {
                // Reporting failures are ignored, so sharing still proceeds.
                MeituApi.getInstance().reportFunctionClick("分享个人主页");
            } catch (Exception e) {
            }
            // Does nothing until the background setup in initShareAndViews has created the dialog.
            // Three targets are offered.
            if (shareDialog != null) {
                List<SharePopInfo> datas = new ArrayList<>();
                datas.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechat, getResources().getString(R.string.share_wechat)));
                datas.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechatmoments, getResources().getString(R.string.share_wechat_moment)));
                datas.add(new SharePopInfo(R.mipmap.iv_lianjie, getResources().getString(R.string.share_copy)));
                shareDialog.showPopup(v, 3, datas, shareContent, null, "INVITE_FRIEND", true);
            }
        } else if (v.getId() == R.id.banner) {
            // pickerPopup was given this activity as its click listener, so its camera, album,
            // painting and cancel buttons come back to the branches below.
            pickerPopup.show(v);
        } else if (v.getId() == R.id.cli_make2) {
            // On works the button opens HomeActivity after setting the global flag. On rewards it
            // opens the reward publisher for request 100.
            if (tabType == 0) {
                AppConfig.isHotfixEnabled = true;
                startActivity(new Intent(this, HomeActivity.class));
            } else if (tabType == 3) {
                startActivityForResult(new Intent(this, PublishRewardActivity.class), 100);
            }
        } else if (v.getId() == R.id.tv_like) {
            startActivity(new Intent(this, LikeHistoryActivity.class));
        } else if (v.getId() == R.id.tv_concern) {
            intent.putExtra("SHOWTYPE", 0);
            startActivityForResult(intent, followRequest);
        } else if (v.getId() == R.id.tv_fans) {
            intent.putExtra("SHOWTYPE", 1);
            startActivityForResult(intent, followRequest);
        } else if (v.getId() == R.id.tv_edit) {
            Intent intent2 = new Intent(this, UserInfoActivity.class);
            startActivity(intent2);
        } else if (v.getId() == R.id.lab_works) {
            // Header taps pass true, so tapping the current works tab toggles the label filter.
            showTab(0, true, true);
        } else if (v.getId() == R.id.lab_like) {
            showTab(1, true, true);
        } else if (v.getId() == R.id.lab_collect) {
            showTab(2, true, true);
        } else if (v.getId() == R.id.lab_reward) {
            // The rewards tab keeps the paintings list's scroll position because it passes false
            // for b.
            showTab(3, true, false);
        } else if (v.getId() == R.id.tv_camera) {
            if (pickerPopup != null) {
                pickerPopup.hide();
            }
            Intent cameraIntent = new Intent(PublishActivity.this, CameraActivity.class);
            cameraIntent.putExtra("extra_camera_id", 0);
            cameraIntent.putExtra("extra_show_outline", false);
            startActivityForResult(cameraIntent, cameraRequest);
        } else if (v.getId() == R.id.tv_alumselect) {
            if (pickerPopup != null) {
                pickerPopup.hide();
            }
            // The album and painting options build the same single-image, no-crop picker, which
            // differs only in source type. Both return under pickRequest.
            ImagePicker.getInstance()
                    .setTitle("")
                    .setCrop(false)
                    .setShowCamera(true)
                    .setMultiMode(false)
                    .setSelectLimit(1)
                    .setSourceType(0)
                    .setImageLoader(new GlideImageLoader())
                    .start(this, pickRequest, null);
        } else if (v.getId() == R.id.tv_painting) {
            if (pickerPopup != null) {
                pickerPopup.hide();
            }
            ImagePicker.getInstance()
                    .setTitle("")
                    .setCrop(false)
                    .setShowCamera(true)
                    .setMultiMode(false)
                    .setSelectLimit(1)
                    .setSourceType(1)
                    .setImageLoader(new GlideImageLoader())
                    .start(this, pickRequest, null);
        } else if (v.getId() == R.id.tv_cancel) {
            if (pickerPopup != null) {
                pickerPopup.hide();
            }
        }
    }

    /**
     * Each return checks memory and reloads visible videos. It then redraws the header from the
     * session user and refreshes the profile in the background, which posts a pulled 1000 message.
     */
    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    public void onResume() {
        super.onResume();

        // 每次恢复时检查内存
        releaseMemoryIfLow();

        refreshVisibleHolders();
        User user = UserSessionManager.getCurrentUser();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getMedalImageUrl())) {
                // Medal images come from a comma-separated URL list. An empty value clears the
                // row.
                String[] medals = user.getMedalImageUrl().split(",");
                medalAdapter.setMedals(Arrays.asList(medals));
            } else medalAdapter.clearMedals();
            if (!TextUtils.isEmpty(user.getAllMedalName())) {
                medalLayout.setVisibility(View.VISIBLE);
                // The count comes from the name list. Example: "a,b,c" gives 3 in the label.
                String[] medals = user.getAllMedalName().split(",");
                medalCountText.setText(String.format("共%d枚勋章", medals.length));
            } else medalLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(user.getHeadImgUrl()))
                GlideHelper.withContext(AppTu.getInstance()).load(user.getHeadImgUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.iv_err_header).error(R.mipmap.iv_err_header).placeholder(R.mipmap.iv_err_header).into(headerImage);
            if (!TextUtils.isEmpty(user.getBackgroundImgUrl()))
                GlideHelper.withContext(AppTu.getInstance()).load(user.getBackgroundImgUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.iv_publish_bg).into(bannerImage);
            if (!TextUtils.isEmpty(user.getGender())) {
                sexIcon.setVisibility(View.VISIBLE);
                // A gender value equal to the male literal picks that icon. Any other non-empty
                // value picks the other icon.
                if (user.getGender().equals("男")) {
                    sexIcon.setImageDrawable(getResources().getDrawable(R.mipmap.iv_sex_man));
                } else {
                    sexIcon.setImageDrawable(getResources().getDrawable(R.mipmap.iv_sex_girl));
                }
            } else sexIcon.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(user.getAddress())) {
                areaText.setVisibility(View.VISIBLE);
                areaText.setText(user.getAddress());
            } else areaText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(user.getPersonalSign())) {

                signText.setText(user.getPersonalSign());
            } else {
                signText.setText("图趣一绘，快乐加倍！");
            }
            // 刷新用户信息
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This runs only when the session user was non-null at the check above.
                        MeituApi.getInstance().loginUser(UserSessionManager.getCurrentUser().getId());
                        Message msg = messageHandler.obtainMessage();
                        msg.obj = true;
                        msg.what = 1000;
                        messageHandler.sendMessage(msg);

                    } catch (Exception e) {

                    }
                }
            });
        }

    }

    /**
     * An empty id is ignored. A repeat of the last located id does not scroll again.
     */
    public void locatePainting(String paintingId) {
        if (!TextUtils.isEmpty(paintingId)) {
            if (lastLocatedId == null) scrollToPainting(paintingId);
            else if (!lastLocatedId.equals(paintingId)) scrollToPainting(paintingId);
        }
    }

    /**
     * Scrolls to the first loaded item with that id. If the painting is not loaded, lastLocatedId
     * stays unchanged.
     */
    public final void scrollToPainting(String paintingId) {
        List<RepairedPIC> pics = paintingsAdapter.getItems();
        for (int i = 0; i < pics.size(); i++) {
            if (!TextUtils.isEmpty(pics.get(i).getPaintingsId()) && pics.get(i).getPaintingsId().equals(paintingId)) {
                lastLocatedId = paintingId;
                recycleView.smoothScrollToPosition(i);
                break;
            }
        }


    }

    // 标签页顺序：作品(0)、悬赏(3)、点赞(1)、收藏(2)
    public final boolean canGoPrev() {
        // False only on works, the first tab. With tabType -1 both checks pass, but neither
        // goPrevTab nor goNextTab has a case for it.
        return tabType != 0;
    }

    /**
     * False only on collections, the last tab.
     */
    public final boolean canGoNext() {
        return tabType != 2;
    }


    /**
     * Moves one step left in the order works, rewards, likes, collections. isEmptyList is false,
     * so this is a real switch.
     */
    public final void goPrevTab() {
        switch (tabType) {
            case 1:
                showTab(3, false, true);
                break;
            case 2:
                showTab(1, false, true);
                break;
            case 3:
                showTab(0, false, true);
                break;
            default:
                break;
        }
    }

    /**
     * Moves one step right in the same order. Collections has no next tab.
     */
    public final void goNextTab() {
        switch (tabType) {
            case 0:
                showTab(3, false, true);
                break;
            case 1:
                showTab(2, false, true);
                break;
            case 3:
                showTab(1, false, true);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the layout and navigation colour before the init methods run, since initPaintingList
     * applies navigationBarColor.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publish2);
        navigationBarColor = ContextCompat.getColor(this, R.color.white);
        instance = this;
        initShareAndViews();
        initPaintingList();

    }

    public PosterShareDialog shareDialog;

    /**
     * Only the left edge is offset. The first item sits flush and every later item gets the
     * spacing gap.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            if (position != 0) {
                outRect.left = spacing;
            } else outRect.left = 0;

        }
    }

    /**
     * Filter choices: a synthetic "all" entry with id -1 comes first, followed by the stored
     * labels except two ids that are filtered out.
     */
    public class LabelFilterAdapter extends RecyclerView.Adapter<LabelHolder> {
        public List<LableInfo> labels = new ArrayList<>();

        public LabelFilterAdapter() {
            labels = new ArrayList<>();
            LableInfo allLabel = new LableInfo();
            allLabel.tagName = "全部";
            allLabel.id = -1;
            labels.add(allLabel);
            for (LableInfo label : LableInfoStorage.loadLabelInfos()) {
                int id = label.id;
                if (id != 101 && id != 111) {
                    labels.add(label);
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull LabelHolder holder, int position) {
            LableInfo label = this.labels.get(position);
            holder.labelText.setText(label.tagName);
            // The selected label with a paintingMatch value (not empty, not "null") gets white
            // text, its background image, and a 2 dp border when strokeColor has exactly six
            // characters. Example: "FF8800" is parsed as "#FF8800". A selected label without a
            // match uses the plain selected background and no border.
            if (tagId == label.id) {
                if (!TextUtils.isEmpty(label.paintingMatch) && !label.paintingMatch.equalsIgnoreCase("null")) {
                    holder.labelText.setTextColor(-1);
                    Glide.with(AppTu.getInstance()).load(label.tagBgUrl).into(holder.bgImage);
                    try {
                        // 描边颜色无效时走catch，不显示描边
                        if (TextUtils.isEmpty(label.strokeColor) || label.strokeColor.length() != 6) {
                            throw new RuntimeException("");
                        }
                        holder.roundCorner.borderColor = Color.parseColor("#" + label.strokeColor);
                        holder.roundCorner.borderWidth = DeviceUtils.dpToPx(2.0F);
                    } catch (Exception e) {
                        holder.roundCorner.borderWidth = 0;
                    }
                } else {
                    holder.bgImage.setImageResource(R.drawable.bg_label_select);
                    holder.roundCorner.borderWidth = 0;
                    holder.labelText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.wathet));
                }
            } else if (!TextUtils.isEmpty(label.paintingMatch) && !label.paintingMatch.equalsIgnoreCase("null")) {
                holder.labelText.setTextColor(-1);
                Glide.with(AppTu.getInstance()).load(label.tagBgUrl).into(holder.bgImage);
                holder.roundCorner.borderWidth = 0;
            } else {
                holder.bgImage.setImageResource(R.drawable.bg_label);
                holder.roundCorner.borderWidth = 0;
                holder.labelText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.black));
            }
            holder.labelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int currentTagId = tagId;
                    int id = label.id;
                    // Tapping the current filter does nothing and leaves the popup open.
                    if (currentTagId == id) {
                        return;
                    }
                    tagId = id;
                    LabelFilterAdapter.this.notifyDataSetChanged();
                    if (label.id >= 0) {
                        worksTabText.setText(label.tagName);
                    } else {
                        worksTabText.setText("作品");
                    }
                    loadingDialog.showDialog();
                    reloadPaintings();
                    filterPopup.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            List<LableInfo> items = labels;
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        @NonNull
        public LabelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LabelHolder(getLayoutInflater().inflate(R.layout.item_label_publish_filter, parent, false));
        }
    }

    /**
     * A single blank item that makes an empty tab taller than the screen. Its height is screen
     * height minus status bar plus the app bar's scroll range. Example: 2400 - 80 + 700 = 3020 px.
     */
    public class PlaceholderAdapter extends RecyclerView.Adapter<PlaceholderAdapter.PlaceholderHolder> {
        public PlaceholderAdapter() {
        }

        @Override
        public PlaceholderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = new View(parent.getContext());
            int heightPixels = getResources().getDisplayMetrics().heightPixels;
            int statusBarHeight = getStatusBarHeight();
            int totalScrollRange;
            if (appBarLayout != null) {
                // 折叠范围确定后重新创建占位高度
                if (appBarLayout.getTotalScrollRange() <= 0) {
                    // Before the app bar is measured its range is 0. This post swaps in a fresh
                    // adapter once the range is known, so the height is recomputed with the real
                    // value.
                    appBarLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (appBarLayout.getTotalScrollRange() > 0 && emptyPlaceholderView != null) {
                                emptyPlaceholderView.setAdapter(new PlaceholderAdapter());
                            }
                        }
                    });
                }
                totalScrollRange = appBarLayout.getTotalScrollRange();
            } else {
                totalScrollRange = 0;
            }
            int extraHeight = totalScrollRange <= 0
                    ? (int) (getResources().getDimension(R.dimen.dp_200)
                    + getResources().getDimension(R.dimen.dp_85)
                    + getResources().getDimension(R.dimen.dp_70))
                    : totalScrollRange;
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPixels - statusBarHeight + extraHeight));
            return new PlaceholderHolder(view);
        }

        @Override
        public void onBindViewHolder(PlaceholderHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            // Exactly one placeholder item, and nothing is bound into it.
            return 1;
        }

        public class PlaceholderHolder extends RecyclerView.ViewHolder {
            public PlaceholderHolder(View view) {
                super(view);
            }
        }
    }

    /**
     * Holds one filter chip: its text, its background image and the rounded frame whose border
     * onBindViewHolder sets.
     */
    public class LabelHolder extends RecyclerView.ViewHolder {
        public TextView labelText;
        public ImageView bgImage;
        public RLRoundCorner roundCorner;

        public LabelHolder(@NonNull View view) {
            super(view);
            labelText = view.findViewById(R.id.tv_msg);
            bgImage = view.findViewById(R.id.iv_bg);
            roundCorner = view.findViewById(R.id.rlrcorner);
        }
    }

}
