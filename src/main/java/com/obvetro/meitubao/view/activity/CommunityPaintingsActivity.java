/*
 * Shows a vertical, one-page-at-a-time feed of paintings that is handed over through
 * PaintingCache, and fetches more pages in the background. onCreate reads the launching intent
 * into query fields, builds CommunityPaintingsAdapter over the cached list, and wires the
 * load-more gesture to loadNextPage. loadNextPage increments page and runs LoadPaintingsTask on
 * ThreadPoolOperator; the task picks an API call by jumpConnect and posts the batch to
 * messageHandler, which appends it on the main thread. Scrolling keeps visiblePosition and
 * visiblePaintingId current, tells the opening screen which painting is visible, and switches
 * FLAG_SECURE per painting. onBackPressed returns paging state and puts the adapter's list back
 * into PaintingCache.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener;
import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.LableInfo;
import com.obvetro.meitubao.Infos.LoraStyleInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.ShareContent;
import com.obvetro.meitubao.Infos.ShareInfo;
import com.obvetro.meitubao.Infos.SharePopInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.TextToImageInfo;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.restore.portray.ProtrayMakingActivity;
import com.obvetro.meitubao.view.ui.CommunityPaintingsAdapter;
import com.obvetro.meitubao.view.ui.WarningDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PosterShareDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommunityPaintingsActivity extends BaseActivity {

    /**
     * Static handle read by other screens through getInstance. onCreate sets it and onDestroy
     * clears it only while it still points to this activity, so destroying an older instance
     * leaves a newer one reachable.
     */
    public static CommunityPaintingsActivity instance;
    public RecyclerView recyclerView;
    public CommunityPaintingsAdapter adapter;
    public ViewPagerLayoutManager layoutManager;
    public PosterShareDialog shareDialog;
    public ShareInfo shareInfo;
    public ShareContent shareContent = new ShareContent();
    /**
     * Index into paintings where repair results (MSG_REPAIR_DONE) and request-261 results are
     * written back. This class only reads it, so with its start value of 0 those results land on
     * the first painting.
     */
    public int currentIndex = 0;
    /**
     * The list taken from PaintingCache in onCreate and handed to the adapter. If the cache is
     * empty it stays null and onCreate finishes at once.
     */
    public List<RepairedPIC> paintings;
    public PaintingStatusDialog optimizeDialog;
    /**
     * Moves the top hint arrow 500 px up; onCreate gives it a 2000 ms duration and infinite
     * repeats.
     */
    public TranslateAnimation upAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -500.0F);
    /**
     * Moves the bottom hint arrow 500 px down, with the same timing as upAnimation.
     */
    public TranslateAnimation downAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 500.0F);
    public SmartRefreshLayout refreshLayout;
    /**
     * Sent back to the caller under "removePaintings" when the user leaves with back.
     */
    public ArrayList<String> removedIds = new ArrayList<>();
    public LableInfo labelInfo = null;
    /**
     * Paging counter. onCreate overwrites it from "JUMP_TYPE_PAGE", where -1 means no paging and
     * keeps load-more off. loadNextPage increments it before each fetch, so a caller that passes 2
     * gets page 3 on the first load-more.
     */
    public int page = 1;
    public String message;
    /**
     * Cursor for getLatestPaintings. Each non-empty batch moves it to that batch's last id, and
     * onBackPressed returns it so the caller can continue from the same point.
     */
    public String lastPaintingId;
    public String selectVisible;
    public String homeModelId;
    public String ratio;
    public String releaseType;
    public int sortOrder;
    public String searchKeyword;
    public boolean fromSearch;
    public int width;
    public int height;

    /**
     * Selects the data source in LoadPaintingsTask: -1 gives latest paintings for labelInfo, 1
     * gives a text search on message, 2 gives a model/lora or video-type search, 3 gives random
     * paintings. Any other value fetches nothing.
     */
    public int jumpConnect = -1;
    public boolean newHome = false;
    /**
     * Handler codes. The two load codes come from LoadPaintingsTask; the two repair codes are
     * handled below but are never sent from this class.
     */
    public final int MSG_LOAD_SUCCESS = 259;
    public final int MSG_LOAD_FAILED = 260;
    public final int MSG_REPAIR_DONE = 261;
    public final int MSG_REPAIR_FAILED = 262;
    public boolean freeDownload = false;
    public ImageView doubleLikeView;
    public boolean freeLook = false;
    /**
     * Passed unchanged to the adapter; read from "SHOW_AGAIN", with -1 when the extra is absent.
     */
    public int showAgainPosition = -1;
    /**
     * Position whose creator page was opened with request 262. That item is redrawn when the user
     * page returns.
     */
    public int clickedPosition;
    public int lookType = 1;
    public boolean isRefreshing = false;
    public boolean showTopUp = false;
    public boolean topUpStatus = false;
    public int listType = 0;
    public boolean showDelete = false;
    public LoadingDialog2 publishDialog;
    /**
     * Identifies the screen to keep in step on scroll. The scroll listener maps 0 to HomeActivity,
     * 1 to PaintingsSearchActivity, 2 to LoraSearchActivity, 3 to UserPageActivity and 4 to
     * PublishActivity.
     */
    public int jumpActivity;
    /**
     * When false, load-more stays disabled whatever page holds.
     */
    public boolean moreStatus = true;
    public String visiblePaintingId;
    /**
     * Adapter index of the first visible page. onCreate seeds it from the same "type" extra as
     * listType, so before any scroll it names the painting the feed opened on.
     */
    public int visiblePosition;
    public boolean isFreeDownload;
    public boolean deleteUpdatePainting;
    public ImageView topArrowView;
    public ImageView downArrowView;

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(@SuppressLint("HandlerLeak") Message msg) {
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    // Stops the load-more spinner on every successful fetch, whether or not the
                    // batch has items.
                    refreshLayout.finishLoadMore();
                    List<RepairedPIC> newPaintings = (List<RepairedPIC>) msg.obj;
                    // An empty batch means the source is exhausted. Turning load-more off stops
                    // onLoadMore from firing again.
                    if (newPaintings.isEmpty()) {
                        ToastUtils.showToastInApp("暂无更多~");
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        try{
                            // Exceptions thrown while appending are dropped, so one bad batch
                            // leaves the feed as it was instead of crashing it.
                            adapter.appendData(newPaintings, jumpActivity);
                        }catch (Exception e){}
                    }
                    break;
                case MSG_LOAD_FAILED:
                    // Sent when the API call throws AppException. Paging stops for the rest of
                    // this screen's life.
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.setEnableLoadMore(false);
                    break;
                case MSG_REPAIR_DONE:
                    // obj carries a TextToImageInfo whose status string holds a base64 image, and
                    // arg1 is the slot in the painting's image list to replace.
                    optimizeDialog.dismissDialog();
                    TextToImageInfo textToImageInfo = (TextToImageInfo) msg.obj;
                    int taskId = msg.arg1;
                    if (textToImageInfo != null) {
                        if (textToImageInfo.getStatus() != null) {
                            Bitmap decodedBitmap1 = ImageUtils.decodeBase64Bitmap(textToImageInfo.getStatus());
                            // The new file is named after the current time in milliseconds, so
                            // repeated results never overwrite each other.
                            File file = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".png");
                            String savePath1 = file.getAbsolutePath();
                            StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, decodedBitmap1, savePath1);
                            // The result always belongs to the painting at currentIndex, not to
                            // the page on screen.
                            RepairedPIC repairedPIC = paintings.get(currentIndex);
                            Gson gson2 = new Gson();
                            // image_list holds a JSON array of local file paths. Gson returns null
                            // for null or empty JSON, which the next branch handles.
                            List<String> imageList = gson2.fromJson(repairedPIC.getImage_list(), new TypeToken<List<String>>() {
                            }.getType());
                            // With no list yet, taskId is ignored and the new path becomes the
                            // only entry.
                            if (imageList == null) {
                                // imageList 为空时直接保存新的图片路径
                                imageList = new ArrayList<>();
                                imageList.add(savePath1);
                                String updatedImageListJson = gson2.toJson(imageList);
                                repairedPIC.setImage_list(updatedImageListJson);
                                // Persists the new list before updating the in-memory item, then
                                // redraws that item highlighted.
                                RepairedPicDao.getInstance().updateEnhancedImages(repairedPIC.getPaintingsId(), updatedImageListJson, false);
                                paintings.set(currentIndex, repairedPIC);
                                adapter.updateDataWithHighlight(paintings, currentIndex, paintings.get(currentIndex).getPaintingsId());
                            } else {
                                // An existing empty list is left unchanged, so the decoded image
                                // is saved but not linked. Otherwise taskId must be a valid index.
                                // Example: for ["a.png","b.png"] and taskId 1, b.png is deleted
                                // and the list becomes ["a.png", <new path>].
                                if (imageList.size() != 0) {
                                    if (new File(imageList.get(taskId)).exists()) {
                                        new File(imageList.get(taskId)).delete();
                                    }
                                    imageList.set(taskId, savePath1);
                                    String updatedImageListJson = gson2.toJson(imageList);
                                    repairedPIC.setImage_list(updatedImageListJson);
                                    RepairedPicDao.getInstance().updateEnhancedImages(repairedPIC.getPaintingsId(), updatedImageListJson, false);
                                    paintings.set(currentIndex, repairedPIC);
                                    adapter.updateDataWithHighlight(paintings, currentIndex, paintings.get(currentIndex).getPaintingsId());
                                }
                            }
                        }
                    }
                    break;
                case MSG_REPAIR_FAILED:
                    // obj is the failure text shown in the dialog. Both dialog actions are empty,
                    // so either button only closes it.
                    optimizeDialog.dismissDialog();
                    String msg1 = (String) msg.obj;
                    FailDialog dialog = new FailDialog(CommunityPaintingsActivity.this, "画作制作失败", msg1, new FailDialog.ActionListener() {
                        @Override
                        public void onBack() {
                        }

                        @Override
                        public void onClone() {
                        }

                    }, R.mipmap.iv_painting_fail, null, -1, "再画一张");
                    dialog.showDialog();
                    break;

            }
        }
    };

    /**
     * Runs on ThreadPoolOperator and reads the query fields directly. Its results reach the UI
     * through messageHandler, or through runOnUiThread when data is null.
     */
    public class LoadPaintingsTask implements Runnable {
        @Override
        public void run() {
            try {
                List<RepairedPIC> data = null;
                // With jumpConnect -1 but no labelInfo, data stays null and the else branch below
                // re-enables load-more.
                if (jumpConnect == -1) {
                    if (labelInfo != null) {
                        data = MeituApi.getInstance().getLatestPaintings(labelInfo.id, page, selectVisible, homeModelId, ratio, releaseType, lastPaintingId, sortOrder);
                        // The cursor advances only on a non-empty batch, so an empty result leaves
                        // lastPaintingId pointing at the last item already shown.
                        if (!data.isEmpty()) {
                            lastPaintingId = data.get(data.size() - 1).getPaintingsId();
                        }
                    }
                } else if (jumpConnect == 1) {
                    data = MeituApi.getInstance().searchPaintings(message, page);
                } else if (jumpConnect == 3) {
                    // The random source takes no page or cursor, so each load-more asks for a
                    // fresh random set.
                    data = MeituApi.getInstance().getRandomPaintings(labelInfo, selectVisible, homeModelId, ratio, releaseType, newHome);
                }else if (jumpConnect == 2){
                    // fromSearch chooses between a video-type search on searchKeyword and a search
                    // on the width and height ids read from the LoraSearchActivity extras.
                    if (fromSearch) {
                        data = MeituApi.getInstance().searchPaintingsByVideoType(searchKeyword, page);
                    } else {
                        data = MeituApi.getInstance().searchPaintingsByModelOrLora(width, height, page);
                    }
                }
                // A non-null list, even an empty one, goes to the handler. Null means no branch
                // ran, and the UI thread re-enables load-more so the user can try again.
                if (data != null) {
                    Message msg = messageHandler.obtainMessage();
                    msg.what = MSG_LOAD_SUCCESS;
                    msg.obj = data;
                    messageHandler.sendMessage(msg);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setEnableLoadMore(true);
                            refreshLayout.finishLoadMore();
                        }
                    });
                }
            } catch (AppException e) {
                // Only AppException is caught here; any other exception ends the task without
                // resetting the spinner.
                messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds the painting with PaintingId in the adapter's own list and updates its counters. type
     * "0" sets the like count and liked flag; any other type sets the collect count and collected
     * flag. The list is read on the calling thread, but the items change on the UI thread.
     */
    public void updatePaintingCount(final String count, final String type, final String PaintingId, final boolean isOn, boolean bol) {
        List<RepairedPIC> prePaintings = (List<RepairedPIC>) adapter.getPics();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!prePaintings.isEmpty()) {
                    for (int i = 0; i < prePaintings.size(); i++) {
                        // Paintings without an id are skipped, so equals is never called on an
                        // empty id.
                        if (TextUtils.isEmpty(prePaintings.get(i).getPaintingsId())) {
                        } else {
                            if (prePaintings.get(i).getPaintingsId().equals(PaintingId)) {
                                if (type.equals("0")) {
                                    prePaintings.get(i).setLikeCount(String.valueOf(count));
                                    prePaintings.get(i).setLiked(isOn);
                                } else {
                                    prePaintings.get(i).setCollectCount(String.valueOf(count));
                                    prePaintings.get(i).setCollect(isOn);
                                }
                                adapter.notifyItemChanged(i);
                                // Stops at the first match, so only one row is redrawn even if the
                                // id occurs twice.
                                break;
                            }
                        }

                    }
                }
            }
        });
    }

    /**
     * Increments page before queuing the task so the task reads the new value. Called by the
     * load-more listener and by the static loadMore.
     */
    public final void loadNextPage() {
        page++;
        ThreadPoolOperator.getInstance().execute(new LoadPaintingsTask());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode 0 is forwarded to PermissionHelper, 262 is the return from a creator's page,
        // and 261 carries a "savePath" extra from an editing screen.
        if (requestCode == 0) {
            PermissionHelper.onActivityResult(this, requestCode, resultCode, data);
        } else if (requestCode == 262) {
            if (adapter != null) {
                // Redraws the item whose creator page was opened, so changes made there show up.
                adapter.notifyItemChanged(clickedPosition);
            }
        } else if (requestCode == 261) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String path = data.getStringExtra("savePath");
                    RepairedPIC repairedPIC = paintings.get(currentIndex);
                    // The returned path is stored as image_list as-is, and the painting at
                    // currentIndex is redrawn highlighted.
                    repairedPIC.setImage_list(path);
                    paintings.set(currentIndex, repairedPIC);
                    adapter.updateDataWithHighlight(paintings, currentIndex, paintings.get(currentIndex).getPaintingsId());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("page", page);
        intent.putExtra("TopUpStatus", topUpStatus);
        intent.putExtra("lastPaintingId", lastPaintingId);
        // The caller reads the full list back from PaintingCache, including pages loaded here, so
        // its own feed can match this one.
        PaintingCache.getInstance().setPaintings(adapter.getPics());
        intent.putExtra("VisiblePosition", visiblePosition);
        // The id is sent only when visiblePosition is inside the list; the position itself is
        // always sent.
        if (adapter.getPics().size()>visiblePosition){
            visiblePaintingId = adapter.getPics().get(visiblePosition).getPaintingsId();
            intent.putExtra("VisiblePaintingId", visiblePaintingId);
        }
        intent.putStringArrayListExtra("removePaintings", removedIds);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shouldShowDoubleLike = true;
        setContentView(R.layout.activity_community_paintings);
        instance = this;

        // The rest of onCreate reads every query parameter from the intent before any view is
        // built, so LoadPaintingsTask sees them on its first run.
        labelInfo = (LableInfo) getIntent().getSerializableExtra("JUMP_TYPE_TAG");
        // Default -1 marks "no paging" and keeps load-more disabled further down.
        page = getIntent().getIntExtra("JUMP_TYPE_PAGE", -1);
        lastPaintingId = getIntent().getStringExtra("lastPaintingId");
        message = getIntent().getStringExtra("msgString");
        selectVisible = getIntent().getStringExtra("selectVsible");
        homeModelId = getIntent().getStringExtra("homeModelId");
        ratio = getIntent().getStringExtra("ratio");
        lookType = getIntent().getIntExtra("LOOK_PAINTINGS_TYPE", 1);
        // width and height default to 16 when the caller passes no model or lora id.
        width = getIntent().getIntExtra(LoraSearchActivity.searchModelIdKey, 16);
        height = getIntent().getIntExtra(LoraSearchActivity.searchLoraIdKey, 16);
        jumpConnect = getIntent().getIntExtra("JUMP_TYPE_CONNECT", -1);
        sortOrder = getIntent().getIntExtra("sortOrder", -1);
        showAgainPosition = getIntent().getIntExtra("SHOW_AGAIN", -1);
        moreStatus = getIntent().getBooleanExtra("moreStatus", true);
        newHome = getIntent().getBooleanExtra("newHome", false);
        // paintings is taken from the cache only when the cache is non-empty; otherwise it stays
        // null and the check below closes the screen.
        if (!(PaintingCache.getInstance().getPaintings().isEmpty())) {
            paintings = PaintingCache.getInstance().getPaintings();
        }
        searchKeyword = getIntent().getStringExtra(LoraSearchActivity.videoTypeKey);
        fromSearch = getIntent().getBooleanExtra(LoraSearchActivity.searchTypeKey, false);
        listType = getIntent().getIntExtra("type", 0);
        showDelete = getIntent().getBooleanExtra("showDelete", false);
        // Reads the same "type" extra as listType, so the first visible position matches the start
        // scroll position set near the end of onCreate.
        visiblePosition = getIntent().getIntExtra("type", 0);
        jumpActivity = getIntent().getIntExtra("JUMP_TYPE_ACTIVITY", 0);
        deleteUpdatePainting = getIntent().getBooleanExtra("deleteUpdatePainting", false);
        showTopUp = getIntent().getBooleanExtra("showTopUp", false);
        isFreeDownload = getIntent().getBooleanExtra("isFreeDownload", false);
        releaseType = getIntent().getStringExtra("releaseType");
        // Shows a toast and finishes, so no view is created and no listener runs.
        if (paintings == null) {
            ToastUtils.showToastInApp("初始化失败，请检查网络~");
            finish();
            return;
        }
        // 非本人且不可下载原图的画作禁止截屏
        if (UserSessionManager.isVip()) {
            // For VIP users the starting painting decides: screenshots are blocked unless it
            // allows original download or belongs to the current user. If listType is past the end
            // of the list, the flags are left as they are. Non-VIP users are always blocked.
            if (paintings.size() > listType) {
                if (!paintings.get(listType).isDownloadOriginalImage() && !UserSessionManager.getCurrentUser().getId().equals(paintings.get(listType).getUserId())) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        doubleLikeView = findViewById(R.id.iv_double);
        freeDownload = getIntent().getBooleanExtra("FREE_DOWNLOAD", false);
        freeLook = getIntent().getBooleanExtra("FREE_LOOK", false);
        publishDialog = new LoadingDialog2(this, "正在发布,请稍候~", false, false, false);
        topArrowView = findViewById(R.id.iv_translate_top);
        downArrowView = findViewById(R.id.iv_translate_down);
        // The repeat count is Animation.INFINITE, so each arrow moves 500 px every 2000 ms until
        // it is cancelled.
        upAnimation.setDuration(2000);
        upAnimation.setRepeatCount(Animation.INFINITE);
        downAnimation.setDuration(2000);
        downAnimation.setRepeatCount(Animation.INFINITE);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Vertical pager layout. This first page listener only logs, and initArrowAnimation
        // installs another one later in onCreate.
        layoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);

        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                DebugLog.info("ViewPagerListener--onInitComplete");
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                DebugLog.info("ViewPagerListener--onPageRelease---" + isNext + "----" + position);
            }

            @Override
            public void onPageSelected(int position, boolean isNext) {
                DebugLog.info("ViewPagerListener--onPageSelected---" + isNext + "----" + position);
            }
        });

        // Builds the share content off the main thread. shareInfo comes from the JSON cached under
        // "TUQU_SHARE_INFO" in the session, or from a built-in default. Until this task sets
        // shareDialog, onShare returns without doing anything.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (SessionState.sessionCache.get("TUQU_SHARE_INFO") != null) {
                    Gson gson = new Gson();
                    shareInfo = gson.fromJson(SessionState.sessionCache.get("TUQU_SHARE_INFO"), ShareInfo.class);
                } else {
                    shareInfo = new ShareInfo(new ShareInfo.ShareInfoBean("只需用简单的文字，描述你天马行空的创意灵感，AI即可创作，打造盛世画作。", "https://a.app.qq.com/o/simple.jsp?pkgname=com.obvetro.meitubao", "图趣AI"));
                }
                // Only the title and text of shareInfo go into shareContent; the image path is set
                // later, in onShare.
                String shareInfoText = shareInfo.getShareInfo().getText();
                File textImagePath = new File(StorageUtils.getExternalFilesSubDir("pic"), "share.png");
                String stringExtra = shareInfo.getShareInfo().getTitle();
                String shareImgUrl = ResourceFileConfig.getParamMap().get("SHARE_IMG_URL");
                shareContent.setTitle(stringExtra);
                shareContent.setText(shareInfoText);
                shareDialog = new PosterShareDialog(CommunityPaintingsActivity.this);
                shareDialog.setCallback(new PosterShareDialog.ShareCallback() {
                    @Override
                    public void onShareStart(String platform) {
                    }

                    @Override
                    public void onShareSuccess(String platform, int eCode, String errorCode) {
                        // "Copy" shows a toast and "Email" or "Message" do nothing. Any other
                        // platform stores the current time in milliseconds under
                        // "WELFARE_TASK_SHARE_PAINTING_TIME".
                        if (platform.equals("Copy")) {
                            ToastUtils.showToastInApp(getString(R.string.customtoast_already_copied_to_clipboard));
                        } else if (platform.equals("Email") || platform.equals("Message")) {
                        } else {
                            DebugLog.info("从分享界面返回");
                            AppPrefs.getInstance().putString("WELFARE_TASK_SHARE_PAINTING_TIME", String.valueOf(System.currentTimeMillis()));
                        }
                    }

                    @Override
                    public void onShareFailed(String platform, String errorMsg) {
                        // The warning dialog is posted with runOnUiThread, so it is shown on the
                        // main thread whichever thread reports the failure.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                WarningDialog waringDialog = new WarningDialog(CommunityPaintingsActivity.this,
                                        "", CommunityPaintingsActivity.this.getString(R.string.share_failure, errorMsg), getString(R.string.warning_i_know), "", false);
                                waringDialog.show();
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
        // Progress dialog dismissed by both repair messages. Its confirm and cancel actions are
        // empty.
        optimizeDialog = new PaintingStatusDialog(this, "画作正在优化中,请耐心等待...", null, false, false, false, new PaintingStatusDialog.OnActionListener() {
            @Override
            public void onConfirm() {

            }


            @Override
            public void onCancel() {
            }
        });


        // The adapter is built on the same list object as paintings, so handler updates to
        // paintings and adapter.getPics() refer to the same items.
        adapter = new CommunityPaintingsAdapter(CommunityPaintingsActivity.this, paintings, listType, freeDownload, freeLook, lookType, showAgainPosition, isFreeDownload, showDelete, listType, showTopUp);
        adapter.setItemListener(new CommunityPaintingsAdapter.ItemActionListener() {

            @Override
            public void onUserClick(int position, int creatorId) {
                // Only paintings with a user id open a profile. The result comes back as request
                // 262 and redraws clickedPosition.
                if (!TextUtils.isEmpty(paintings.get(position).getUserId())) {
                    clickedPosition = position;
                    Intent intent = new Intent(CommunityPaintingsActivity.this, UserPageActivity.class);
                    intent.putExtra("UserId", creatorId);
                    startActivityForResult(intent, 262);
                }
            }

            @Override
            public void onHideDoubleLike() {
                if (doubleLikeView.getVisibility() == View.VISIBLE) {
                    doubleLikeView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPaintingClick(RepairedPIC repairedPIC) {
                // 跳转
                repairedPIC.setSameId(repairedPIC.getPaintingsId());
                if (!TextUtils.isEmpty(repairedPIC.getRelease_type()) && repairedPIC.getRelease_type().equals("视频")) {
                    AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIVideoActivity");
                    Intent intent = new Intent(CommunityPaintingsActivity.this, AIVideoActivity.class);
                    intent.putExtra("date", repairedPIC);
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                } else {
                    // The empty check comes first, so getControlNetType is non-empty in every
                    // equals below.
                    if (TextUtils.isEmpty(repairedPIC.getControlNetType())) {

                        AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIPaintingActivity");
                        Intent aiPaintingIntent = new Intent(CommunityPaintingsActivity.this, AIPaintingActivity.class);
                        aiPaintingIntent.putExtra("JUMP_TYPE", 0);
                        aiPaintingIntent.putExtra("PAINTSAMEID", repairedPIC.getPaintingsId());
                        aiPaintingIntent.putExtra("UploadPaintSameId", true);
                        aiPaintingIntent.putExtra("PAINTSAMEMSG", repairedPIC.getDescribe());
                        RepairedPicStore.getInstance().setRepairedPic(repairedPIC);
                        startActivity(aiPaintingIntent);
                    } else if (repairedPIC.getControlNetType().equals("Wordart")) {
                        Intent aiText2imgIntent = new Intent(CommunityPaintingsActivity.this, AIWordArtActivity.class);
                        aiText2imgIntent.putExtra("JUMP_TYPE", 0);
                        RepairedPicStore.getInstance().setRepairedPic(repairedPIC);
                        startActivity(aiText2imgIntent);
                    } else if (repairedPIC.getControlNetType().equals("Renovation")) {
                        Intent aiRepinkingIntent = new Intent(CommunityPaintingsActivity.this, AIRenovationActivity.class);
                        aiRepinkingIntent.putExtra("JUMP_TYPE", 0);
                        RepairedPicStore.getInstance().setRepairedPic(repairedPIC);
                        startActivity(aiRepinkingIntent);
                    } else if (repairedPIC.getControlNetType().equals("Photography")) {
                        Intent aiCartoonIntent = new Intent(CommunityPaintingsActivity.this, ProtrayMakingActivity.class);
                        aiCartoonIntent.putExtra("JUMP_TYPE", 0);
                        RepairedPicStore.getInstance().setRepairedPic(repairedPIC);
                        startActivity(aiCartoonIntent);
                    } else if (repairedPIC.getControlNetType().equals("Change")) {
                        Intent aiExtraEditInfo = new Intent(CommunityPaintingsActivity.this, AIChangeActivity.class);
                        aiExtraEditInfo.putExtra("JUMP_TYPE", 0);
                        RepairedPicStore.getInstance().setRepairedPic(repairedPIC);
                        startActivity(aiExtraEditInfo);
                    } else if (repairedPIC.getControlNetType().equals("QRcode")) {
                        Intent aiCodeIntent = new Intent(CommunityPaintingsActivity.this, AICodeActivity.class);
                        aiCodeIntent.putExtra("JUMP_TYPE", 0);
                        RepairedPicStore.getInstance().setRepairedPic(repairedPIC);
                        startActivity(aiCodeIntent);
                    } else if (repairedPIC.getControlNetType().equals("Cartoon")) {
                        Intent aiCartoonInfo = new Intent(CommunityPaintingsActivity.this, AICartoontActivity.class);
                        aiCartoonInfo.putExtra("JUMP_TYPE", 0);
                        RepairedPicStore.getInstance().setRepairedPic(repairedPIC);
                        startActivity(aiCartoonInfo);
                    } else if (repairedPIC.getControlNetType().equals("Pet")) {
                        Intent aiPetInfo = new Intent(CommunityPaintingsActivity.this, AIPetActivity.class);
                        aiPetInfo.putExtra("JUMP_TYPE", 0);
                        RepairedPicStore.getInstance().setRepairedPic(repairedPIC);
                        startActivity(aiPetInfo);
                    } else if (repairedPIC.getControlNetType().equals("logo")) {
                        Intent aiLogoInfo = new Intent(CommunityPaintingsActivity.this, AILogoActivity.class);
                        aiLogoInfo.putExtra("JUMP_TYPE", 0);
                        RepairedPicStore.getInstance().setRepairedPic(repairedPIC);
                        startActivity(aiLogoInfo);
                    } else if (repairedPIC.getControlNetType().equals("Extend-Optimize")) {
                        Intent aiCartoonIntent = new Intent(CommunityPaintingsActivity.this, AIExtendActivity.class);
                        aiCartoonIntent.putExtra("JUMP_TYPE", 0);
                        RepairedPicStore.getInstance().setRepairedPic(repairedPIC);
                        startActivity(aiCartoonIntent);
                    } else if (repairedPIC.getControlNetType().equals("Face-Optimize")) {
                        Intent aiFaceIntent = new Intent(CommunityPaintingsActivity.this, AIFaceActivity.class);
                        aiFaceIntent.putExtra("TaskId", repairedPIC.getPaintingsId());
                        aiFaceIntent.putExtra("JUMP_TYPE", 0);
                        RepairedPicStore.getInstance().setRepairedPic(repairedPIC);
                        startActivity(aiFaceIntent);
                    } else {
                        AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIPaintingActivity");
                        Intent aiPaintingIntent = new Intent(CommunityPaintingsActivity.this, AIPaintingActivity.class);
                        aiPaintingIntent.putExtra("JUMP_TYPE", 0);
                        aiPaintingIntent.putExtra("UploadPaintSameId", true);
                        aiPaintingIntent.putExtra("PAINTSAMEID", repairedPIC.getPaintingsId());
                        aiPaintingIntent.putExtra("PAINTSAMEMSG", repairedPIC.getDescribe());
                        RepairedPicStore.getInstance().setRepairedPic(repairedPIC);
                        startActivity(aiPaintingIntent);

                    }
                }
            }

            @Override
            public void onModelClick(String id, String msg, String makeType) {
                // For painting make types the id is sent as an Integer model id, so it must parse
                // as a number or Integer.valueOf throws. Other make types start a video-type
                // search with the id as text.
                if (makeType.equals(LoraStyleInfo.MAKE_TYPE_PAINTING)) {
                    AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.LoraSearchActivity");
                    Intent intent = new Intent(CommunityPaintingsActivity.this, LoraSearchActivity.class);
                    intent.putExtra(LoraSearchActivity.searchModelIdKey, Integer.valueOf(id));
                    intent.putExtra(LoraSearchActivity.searchNameKey, msg);
                    startActivity(intent);
                } else {
                    AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.LoraSearchActivity");
                    Intent intent = new Intent(CommunityPaintingsActivity.this, LoraSearchActivity.class);
                    intent.putExtra(LoraSearchActivity.searchTypeKey, true);
                    intent.putExtra(LoraSearchActivity.videoTypeKey, id);
                    intent.putExtra(LoraSearchActivity.searchNameKey, msg);
                    startActivity(intent);
                }

                // When this feed was opened from such a search (jumpConnect 2), it finishes so the
                // new search screen replaces it.
                if (getJumpConnect(CommunityPaintingsActivity.this) == 2) {
                    finish();
                }
            }

            @Override
            public void onLoraClick(String id, String msg, String makeType) {
                // Same routing as onModelClick, except the id is sent as a lora id for painting
                // make types.
                if (makeType.equals(LoraStyleInfo.MAKE_TYPE_PAINTING)) {
                    AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.LoraSearchActivity");
                    Intent intent = new Intent(CommunityPaintingsActivity.this, LoraSearchActivity.class);
                    intent.putExtra(LoraSearchActivity.searchLoraIdKey, Integer.valueOf(id));
                    intent.putExtra(LoraSearchActivity.searchNameKey, msg);
                    startActivity(intent);
                } else {
                    AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.LoraSearchActivity");
                    Intent intent = new Intent(CommunityPaintingsActivity.this, LoraSearchActivity.class);
                    intent.putExtra(LoraSearchActivity.searchTypeKey, true);
                    intent.putExtra(LoraSearchActivity.searchNameKey, msg);
                    intent.putExtra(LoraSearchActivity.videoTypeKey, id);
                    startActivity(intent);
                }

                // Closes this feed when it came from a model or lora search, as in onModelClick.
                if (getJumpConnect(CommunityPaintingsActivity.this) == 2) {
                    finish();
                }
            }

            @Override
            public void onShare(String imagePath, RepairedPIC pic, int type, boolean state) {
                // Returns while the background setup in onCreate has not yet built the dialog.
                if (getShareDialog(CommunityPaintingsActivity.this) == null) {
                    return;
                }
                shareContent.setImagePath(imagePath);
                List<SharePopInfo> shareInfoList = new ArrayList<>();
                // type 2 shows four fixed targets, one optional target when state is true, and a
                // report entry: 5 or 6 items.
                if (type == 2) {
                    shareInfoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechat, CommunityPaintingsActivity.this.getResources().getString(R.string.share_wechat)));
                    shareInfoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechatmoments, CommunityPaintingsActivity.this.getResources().getString(R.string.share_wechat_moment)));
                    shareInfoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qq, CommunityPaintingsActivity.this.getResources().getString(R.string.share_qq)));
                    shareInfoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qzone, CommunityPaintingsActivity.this.getResources().getString(R.string.share_qq_zone)));
                    if (state) {
                        shareInfoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_douyin, getString(R.string.ssdk_douyin)));
                    }
                    shareInfoList.add(new SharePopInfo(R.mipmap.iv_jubao, getString(R.string.report)));
                    getShareDialog(CommunityPaintingsActivity.this).showPopup(refreshLayout, type, shareInfoList, shareContent, pic, null, true);
                } else {
                    // For a web image, two of the targets are added only for VIP users, giving 7
                    // items for VIP and 5 otherwise, the last always being report. A local file
                    // gets six fixed targets and no report entry.
                    if (AppUtils.isHttpUrl(imagePath)) {
                        if (UserSessionManager.isVip()) {
                            shareInfoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechat, CommunityPaintingsActivity.this.getResources().getString(R.string.share_wechat)));
                        }
                        shareInfoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechatmoments, CommunityPaintingsActivity.this.getResources().getString(R.string.share_wechat_moment)));
                        if (UserSessionManager.isVip()) {
                            shareInfoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qq, CommunityPaintingsActivity.this.getResources().getString(R.string.share_qq)));
                        }
                        shareInfoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qzone, CommunityPaintingsActivity.this.getResources().getString(R.string.share_qq_zone)));
                        shareInfoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_littleredbook, getString(R.string.ssdk_littleredbook)));
                        shareInfoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_douyin, getString(R.string.ssdk_douyin)));
                        shareInfoList.add(new SharePopInfo(R.mipmap.iv_jubao, getString(R.string.report)));
                    } else {
                        shareInfoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechat, CommunityPaintingsActivity.this.getResources().getString(R.string.share_wechat)));
                        shareInfoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechatmoments, CommunityPaintingsActivity.this.getResources().getString(R.string.share_wechat_moment)));
                        shareInfoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qq, CommunityPaintingsActivity.this.getResources().getString(R.string.share_qq)));
                        shareInfoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qzone, CommunityPaintingsActivity.this.getResources().getString(R.string.share_qq_zone)));
                        shareInfoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_littleredbook, getString(R.string.ssdk_littleredbook)));
                        shareInfoList.add(new SharePopInfo(R.drawable.ssdk_oks_classic_douyin, getString(R.string.ssdk_douyin)));

                    }
                    getShareDialog(CommunityPaintingsActivity.this).showPopup(refreshLayout, type, shareInfoList, shareContent, pic, null, true);
                }

            }

            @Override
            public void onBack() {
                // Goes through onBackPressed so the caller still receives the paging result.
                onBackPressed();
            }

            @Override
            public void onHolderBound(CommunityPaintingsAdapter.UnlockPaintingsHolder holder) {

            }
        });

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);

        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 滚动停止或者开始滚动时都需要更新可见项的索引
                if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    try{
                        RecyclerView.LayoutManager layoutManager = getRecyclerView(CommunityPaintingsActivity.this).getLayoutManager();
                        // The position is read only when the layout manager is a
                        // LinearLayoutManager; otherwise nothing in this block runs.
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                            visiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                            // Positions past the end of the list are ignored, which also skips -1
                            // from findFirstVisibleItemPosition when no item is laid out.
                            if (adapter.getPics().size()>visiblePosition){
                                visiblePaintingId = adapter.getPics().get(visiblePosition).getPaintingsId();
                                // Tells the opening screen which painting is visible so its list
                                // can follow. Cases 1, 3 and 4 check for a live instance first.
                                switch (getJumpActivity(CommunityPaintingsActivity.this)){
                                    case 0:
                                        HomeActivity.locatePainting(visiblePaintingId);
                                        break;
                                    case 1:
                                        if (PaintingsSearchActivity.getInstance() != null) {
                                            PaintingsSearchActivity.getInstance().scrollToPaintingIfChanged(visiblePaintingId);
                                        }
                                        break;
                                    case 2:
                                        LoraSearchActivity.getInstance().scrollToPaintingIfChanged(visiblePaintingId);
                                        break;
                                    case 3:
                                        if (UserPageActivity.getInstance() != null) {
                                            UserPageActivity.getInstance().scrollToPainting(visiblePaintingId);
                                        }
                                        break;
                                    case 4:
                                        if (PublishActivity.getInstance() != null) {
                                            PublishActivity.getInstance().locatePainting(visiblePaintingId);
                                        }
                                        break;
                                }
                                // Same screenshot rule as in onCreate, applied to the painting now
                                // on screen, so FLAG_SECURE changes as the user swipes.
                                if (UserSessionManager.isVip()) {
                                    if (!((RepairedPIC) adapter.getPics().get(visiblePosition)).isDownloadOriginalImage() && !UserSessionManager.getCurrentUser().getId().equals(((RepairedPIC) adapter.getPics().get(visiblePosition)).getUserId())) {
                                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                                    } else {
                                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                                    }
                                } else {
                                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                                }
                                if (adapter != null) {
                                    adapter.onCountChanged(visiblePosition);
                                    if (getJumpConnect(CommunityPaintingsActivity.this) == 3) {
                                        Gson gson = new Gson();
                                    }
                                }
                            }
                        }
                    }
                    catch (JsonSyntaxException e){
                    }
                }

            }

        });
        // Replaces the logging page listener with the one that drives the hint arrows.
        initArrowAnimation();
        // Opens the feed on the painting the caller tapped, at index listType.
        recyclerView.getLayoutManager().scrollToPosition(listType);
        // The swipe hint shows only while "KEY_BOL_SHOW_MORE" is set and there is more than one
        // painting to swipe to. The first page change clears the preference, so later launches
        // skip the hint.
        if (AppPrefs.getInstance().getBoolean("KEY_BOL_SHOW_MORE") && paintings.size() > 1) {
            topArrowView.setVisibility(View.VISIBLE);
            topArrowView.startAnimation(upAnimation);
            downArrowView.setVisibility(View.GONE);
        } else {
            topArrowView.setVisibility(View.GONE);
            downArrowView.setVisibility(View.GONE);
        }
        // The double-tap-like GIF is shown once. It needs a first painting that is not a match, no
        // pending swipe hint, and "KEY_BOL_SHOW_DOUBLE_LIKE" still true. That preference and
        // shouldShowDoubleLike are then set to false.
        if (!paintings.isEmpty() && !paintings.get(0).isMatch() && !AppPrefs.getInstance().getBoolean("KEY_BOL_SHOW_MORE")) {
            if (AppPrefs.getInstance().getBoolean("KEY_BOL_SHOW_DOUBLE_LIKE")) {
                AppPrefs.getInstance().putBoolean("KEY_BOL_SHOW_DOUBLE_LIKE", false);
                shouldShowDoubleLike = false;
                doubleLikeView.setVisibility(View.VISIBLE);
                Glide.with(this).asGif().load(R.mipmap.iv_double_like).into(doubleLikeView);
            } else {
                doubleLikeView.setVisibility(View.GONE);
            }
        }
        // refreshLayout is looked up only here, after the adapter is built, so handler messages
        // that use it must arrive after onCreate.
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        // Load-more is enabled only when moreStatus is true and the caller passed a real page.
        // Example: moreStatus true with page -1 leaves it disabled.
        if (moreStatus) {
            if (page == -1) {
                refreshLayout.setEnableLoadMore(false);
            } else {
                refreshLayout.setEnableLoadMore(true);
            }
        } else {
            refreshLayout.setEnableLoadMore(false);
        }
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                DebugLog.info("加载更多");
                CommunityPaintingsActivity.this.loadNextPage();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageHandler != null) {
            // Drops pending load and repair messages so none reach views after the activity is
            // gone.
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (instance == this) {
            instance = null;
        }
        System.gc();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only storage requests (code 0) go to PermissionHelper; other codes get just the default
        // handling.
        if (requestCode == 0) {
            PermissionHelper.onStorageResult(this, requestCode, permissions, grantResults);
        }
    }

    /**
     * Shared across instances. onCreate sets it to true and the double-like GIF branch sets it to
     * false.
     */
    public static boolean shouldShowDoubleLike = true;

    @Override
    public void onResume() {
        super.onResume();
        try {
            // 恢复视频音量
            CommunityPaintingsAdapter.UnlockPaintingsHolder holder = (CommunityPaintingsAdapter.UnlockPaintingsHolder) recyclerView.findViewHolderForLayoutPosition(visiblePosition);
            if (holder != null && holder.mediaPlayer != null) {
                RepairedPIC repairedPIC = adapter.getPics().get(visiblePosition);
                if (repairedPIC != null && !repairedPIC.isAudioMuted()) {
                    holder.mediaPlayer.setVolume(0.8f, 0.8f);
                }
            }
        }catch (Exception e){
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try{
            // Silences the visible page's player while the screen is paused; onResume sets the
            // volume again.
            CommunityPaintingsAdapter.UnlockPaintingsHolder holder = (CommunityPaintingsAdapter.UnlockPaintingsHolder) recyclerView.findViewHolderForLayoutPosition(visiblePosition);
            if(holder!=null){
                if(holder.mediaPlayer != null){
                    holder.mediaPlayer.setVolume(0, 0);
                }
            }
        }catch (Exception E){}
    }

    /**
     * Static accessors used by other classes to read this activity's fields and dialogs, each a
     * direct read or write of one field.
     */
    public static int getJumpConnect(CommunityPaintingsActivity activity) {
        return activity.jumpConnect;
    }

    public static int getCurrentIndex(CommunityPaintingsActivity activity) {
        return activity.currentIndex;
    }

    public static PaintingStatusDialog getOptimizeDialog(CommunityPaintingsActivity activity) {
        return activity.optimizeDialog;
    }

    public static SmartRefreshLayout getRefreshLayout(CommunityPaintingsActivity activity) {
        return activity.refreshLayout;
    }

    public static int getListType(CommunityPaintingsActivity activity) {
        return activity.listType;
    }

    /**
     * Sets clickedPosition and returns the same value, so the caller can use it in an expression.
     */
    public static int setClickedPosition(CommunityPaintingsActivity activity, int position) {
        activity.clickedPosition = position;
        return position;
    }

    /**
     * instance is set in onCreate and cleared in onDestroy.
     */
    public static CommunityPaintingsActivity getInstance() {
        return instance;
    }

    public static CommunityPaintingsAdapter getAdapter(CommunityPaintingsActivity activity) {
        return activity.adapter;
    }

    public static PosterShareDialog getShareDialog(CommunityPaintingsActivity activity) {
        return activity.shareDialog;
    }

    public static ImageView getDoubleLikeView(CommunityPaintingsActivity activity) {
        return activity.doubleLikeView;
    }

    /**
     * Sets shareDialog and returns the dialog passed in.
     */
    public static PosterShareDialog setShareDialog(CommunityPaintingsActivity activity, PosterShareDialog shareDialog) {
        activity.shareDialog = shareDialog;
        return shareDialog;
    }

    public static RecyclerView getRecyclerView(CommunityPaintingsActivity activity) {
        return activity.recyclerView;
    }

    public static int getJumpActivity(CommunityPaintingsActivity activity) {
        return activity.jumpActivity;
    }

    /**
     * Static entry to loadNextPage: increments page and queues another fetch.
     */
    public static void loadMore(CommunityPaintingsActivity activity) {
        activity.loadNextPage();
    }

    public static LableInfo getLabelInfo(CommunityPaintingsActivity activity) {
        return activity.labelInfo;
    }

    public static int getPage(CommunityPaintingsActivity activity) {
        return activity.page;
    }

    public static String getSelectVisible(CommunityPaintingsActivity activity) {
        return activity.selectVisible;
    }

    public static String getHomeModelId(CommunityPaintingsActivity activity) {
        return activity.homeModelId;
    }

    public static String getRatio(CommunityPaintingsActivity activity) {
        return activity.ratio;
    }

    public static String getReleaseType(CommunityPaintingsActivity activity) {
        return activity.releaseType;
    }

    public static int getSortOrder(CommunityPaintingsActivity activity) {
        return activity.sortOrder;
    }

    public static boolean isNewHome(CommunityPaintingsActivity activity) {
        return activity.newHome;
    }

    public static boolean isFromSearch(CommunityPaintingsActivity activity) {
        return activity.fromSearch;
    }

    public static String getSearchKeyword(CommunityPaintingsActivity activity) {
        return activity.searchKeyword;
    }

    public static int getWidth(CommunityPaintingsActivity activity) {
        return activity.width;
    }

    public static int getHeight(CommunityPaintingsActivity activity) {
        return activity.height;
    }

    public final void initArrowAnimation() {
        // On the first page change after the up-arrow hint, clears "KEY_BOL_SHOW_MORE" and swaps
        // to the animated down arrow; any later change hides both arrows. Example: with three
        // paintings and the preference set, swipe one shows the down arrow and swipe two hides it.
        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
            }

            @Override
            public void onPageSelected(int position, boolean isNext) {
                // The list size is checked again so that a single painting never shows the down
                // arrow.
                if (AppPrefs.getInstance().getBoolean("KEY_BOL_SHOW_MORE") && paintings.size() > 1) {
                    AppPrefs.getInstance().putBoolean("KEY_BOL_SHOW_MORE", false);
                    upAnimation.cancel();
                    topArrowView.setVisibility(View.GONE);
                    downArrowView.setVisibility(View.VISIBLE);
                    downArrowView.startAnimation(downAnimation);
                } else {
                    upAnimation.cancel();
                    downAnimation.cancel();
                    topArrowView.setVisibility(View.GONE);
                    downArrowView.setVisibility(View.GONE);
                }
            }
        });
    }

    public static ImageView getTopArrowView(CommunityPaintingsActivity activity) {
        return activity.topArrowView;
    }

    public static ImageView getDownArrowView(CommunityPaintingsActivity activity) {
        return activity.downArrowView;
    }
}
