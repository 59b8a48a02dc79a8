/*
 * Lets the user pick one of several motion styles and turn the photo passed in the intent into a
 * motion video, then opens the result on a history screen. On creation, ConfigLoadThread reads the
 * style list and posts to ResultHandler. Message 2 queues downloads of any missing preview videos.
 * downloadVideo fetches them one after another, then loadVideoThumbnails builds covers and the
 * adapter is attached. The make button passes through handleMakeClick's login, consent and points
 * checks, and prepareAndRepair re-saves the photo and counts faces. Exactly one face leads through
 * message 4 to RepairThread, whose outcome comes back as message 0 or 1. configs and thumbnails
 * are kept in matching order, and the adapter reads both by position.
 */
package com.obvetro.meitubao.view.activity.restore;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.FaceDetector;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.Gif;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.Infos.VideoConfig;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.downloadutil.DownloadCallback;
import com.obvetro.meitubao.downloadutil.DownloadRequest;
import com.obvetro.meitubao.downloadutil.FileDownloadThread;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AdDisplayPolicy;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.ChannelFreeTime;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.PolicyDialogHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.BaseActivity;
import com.obvetro.meitubao.view.activity.HistoryMotionActivity;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.HintDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MotionActivity extends BaseActivity implements View.OnClickListener, MessageListener {
    public RecyclerView recyclerView;
    /**
     * Path of the photo being worked on. It is read from the intent in onCreate and replaced by
     * prepareAndRepair with the re-saved JPEG. It is static so the pool thread can read it through
     * getImagePath.
     */
    public static String imagePath;
    public FileDownloadThread downloader;
    public LoadingDialog2 repairDialog;

    public ToolboxInfo toolboxInfo;
    public ResultHandler resultHandler;
    /**
     * Motion styles parsed by ConfigLoadThread. loadVideoThumbnails removes entries whose preview
     * file is missing, so index i here matches index i in thumbnails and the adapter position.
     */
    public List<VideoConfig> configs = new ArrayList<>();
    /**
     * Position in downloadTasks of the download now running. nextDownloadIndex advances it after a
     * success or after retries are used up.
     */
    public int downloadIndex = 0;
    /**
     * One request per style whose preview video is not yet on disk, built when message 2 is
     * handled.
     */
    public List<DownloadRequest> downloadTasks = new ArrayList<>();
    public List<Bitmap> thumbnails = new ArrayList<>();
    public MotionAdapter adapter = new MotionAdapter();
    public boolean processing = false;
    public PayOrAdDialog integralDialog;
    /**
     * False between onPause and onResume. The adapter plays the selected preview only while this
     * is true.
     */
    public boolean resumed = true;

    public TextView detailText;
    public UpdateNumberBroadcast numberReceiver;
    public AdProgressDialog loadingDialog;
    /**
     * Set when an ad grants its reward and read when the ad closes, so the job starts once and
     * only after a rewarded ad.
     */
    public boolean adRewarded = false;
    public int retryCount = 0;
    /**
     * Set when the user presses back on the repair dialog. RepairThread then delivers its result
     * as a broadcast instead of a handler message, provided the app context is no longer this
     * activity.
     */
    public boolean backstageRequested = false;
    /**
     * Set when the history screen started with request code 0 returns.
     */
    public boolean returnedFromPayVip = false;
    public boolean loadFinished = false;

    public boolean initFinished = false;
    public int selectedIndex = 0;
    /**
     * Size of the bitmap last shown by showBitmap. RepairThread copies it into the saved history
     * record.
     */
    public static int bitmapWidth;
    public static int bitmapHeight;
    public boolean autoPlay = true;

    public Bitmap bitmap;
    public ImageView picImage;
    public LoadingDialog2 initDialog;
    /**
     * Box the preview must fit in. The width is fixed in onCreate from the screen width; the
     * height is measured by the layout listener.
     */
    public int imageHeight;
    public int imageWidth;
    public TextView integralText;
    public TextView makeButton;
    public TextView pointsTipText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion);
        // Takes the first toolbox entry of the motion type. Its VIP and non-VIP costs drive
        // handleMakeClick, updatePointsUi and the charge made in RepairThread.
        if (AppConfig.toolboxList != null) {
            for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
                if (AppConfig.toolboxList.get(i).getType().equals("TYPE_MOTION")) {
                    toolboxInfo = AppConfig.toolboxList.get(i);
                    break;
                }
            }
        }
        //无法获取作为工具箱的id，直接退出
        if (toolboxInfo == null) {
            ToastUtils.showToastInApp("初始化失败");
            MotionActivity.this.finish();
        }

        resultHandler = new ResultHandler(this);
        // repairDialog covers the video job and allows back, which moves the job to the
        // background. loadingDialog covers ad loading. initDialog covers config loading, preview
        // downloads and face detection.
        repairDialog = new LoadingDialog2(MotionActivity.this, getString(R.string.progress_hint_backstage), false, false, true);
        loadingDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false, false, false);
        initDialog = new LoadingDialog2(MotionActivity.this, getString(R.string.progress_hint_motion_init), false, false, false);
        repairDialog.setBackListener(() -> backstageRequested = true);
        // The source photo arrives under the extra "extra_current_path".
        imagePath = getIntent().getStringExtra("extra_current_path");

        PolicyDialogHelper.showRestrictionNotice(this, "motion");

        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MotionActivity.this.finish();
            }
        });
        detailText = findViewById(R.id.tv_detail);

        // 积分充值
        findViewById(R.id.ll_myIntegral).setOnClickListener(this);
        makeButton = findViewById(R.id.but_make);
        pointsTipText = findViewById(R.id.tv_points_tip);
        integralText = findViewById(R.id.tv_myIntegral);
        // 开始制作
        findViewById(R.id.cli_make2).setOnClickListener(this);
        recyclerView = findViewById(R.id.pageRecyclerViewH);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(MotionActivity.this, LinearLayoutManager.HORIZONTAL, false);
        HashMap<String, Integer> hashMap = new HashMap<>();
        hashMap.put("right_decoration", 50);
        recyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(hashMap));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // When scrolling stops, the selected item is rebound so its preview video and scale
        // animation are applied again.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.notifyItemChanged(selectedIndex);
                }
            }
        });


        // The receiver refreshes the points counter when the app broadcasts a balance change. It
        // is unregistered in onDestroy.
        numberReceiver = new UpdateNumberBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvetro.meitubao" + ".UpdateNumberBroadcast");
        registerReceiver(numberReceiver, filter);

        View edgeView = findViewById(R.id.v_edge);
        // The frame drawable is built from opaque white, transparent and a 6 dp size, and laid
        // behind the photo area.
        Drawable borderDrawable = BitmapUtils.createRoundRectStroke(0xFFFFFFFF, Color.TRANSPARENT, DeviceUtils.dpToPx(6));
        AppUtils.setViewBackground(edgeView, borderDrawable);

        picImage = findViewById(R.id.iv_pic);
        RelativeLayout picImageLayout = findViewById(R.id.rl_pic);
        RelativeLayout.LayoutParams picLayoutParams = (RelativeLayout.LayoutParams) picImage.getLayoutParams();
        // Available width is the screen width less the image's side margins. For example, a 1080
        // px screen with 40 px margins on each side gives 1000.
        imageWidth = DeviceUtils.getScreenWidth() - picLayoutParams.leftMargin - picLayoutParams.rightMargin;
        // The height is only known after layout, so it is measured here. The photo is decoded
        // again only when the height changes, since this listener fires on every layout pass. For
        // example, 1300 px of layout minus 50 px top and bottom margins gives 1200.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = picImageLayout.getHeight() - picLayoutParams.topMargin - picLayoutParams.bottomMargin;
                if (imageHeight != height) {
                    imageHeight = height;
                    loadScaledBitmap();
                    if (bitmap != null) {
                        showBitmap(bitmap);
                    }
                }
            }
        });

        // The thread's constructor shows initDialog on this main thread before the work starts.
        new ConfigLoadThread().start();

        // This activity is registered as the dialog's click listener, so clicks it reports land in
        // onClick alongside the activity's own buttons.
        integralDialog = new PayOrAdDialog(this);
        integralDialog.setClickListener(MotionActivity.this);
    }

    public final void prepareAndRepair() {
        // Does nothing when the offline cache flag is set. Otherwise it re-encodes the photo to a
        // timestamped file under repaired_befor, saved as JPEG at quality 100 from a compressed
        // decode limited by 1024 and 1024*900, and points imagePath at that copy.
        if (!AppConfig.isOfflineCacheEnabled) {
            File ImageFile = new File(FileUtil.getExternalFilesSubDir("repaired_befor"), (System.currentTimeMillis() + ".png"));
            String savedPath = ImageFile.getAbsolutePath();
            Bitmap toSaveBitmap = BitmapUtils.decodeFileCompressed(imagePath, 1024, 1024 * 900);
            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, toSaveBitmap, savedPath);
            imagePath = savedPath;

            // Face counting runs on the pool thread. The outcome goes to ResultHandler as message
            // 4 for exactly one face, or as message 5 with the count in arg1.
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    int faceCount = 0;
                    try {
                        // The remote detector is tried first. Any exception falls back to the
                        // on-device detectFaces.
                        faceCount = MeituApi.getInstance().detectFace(getImagePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        faceCount = detectFaces();
                    }

                    // The init dialog is closed before the result is posted, whatever the count.
                    initDialog.dismissDialog();
                    // For example, a count of 0 or 2 becomes message 5 with arg1 0 or 2, which
                    // shows the no-face or too-many-faces hint.
                    if (faceCount == 1) {
                        resultHandler.sendEmptyMessage(4);
                    } else {
                        Message msg = resultHandler.obtainMessage();
                        msg.what = 5;
                        msg.arg1 = faceCount;
                        resultHandler.sendMessage(msg);
                    }
                }
            });
        }
    }

    //人脸检测
    public int detectFaces() {
        // Counts faces in the preview bitmap with the platform FaceDetector, looking for at most
        // two. That is enough to tell one face from more than one.
        int number = 0;
        // FaceDetector needs an even width and an RGB_565 bitmap. Clearing the lowest bit with &
        // ~1 turns 1001 into 1000, and the copy converts the pixel format.
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() & ~1, bitmap.getHeight()).copy(Bitmap.Config.RGB_565, true);
        FaceDetector fd = new FaceDetector(bmp.getWidth(), bmp.getHeight(), 2);
        FaceDetector.Face[] faces = new FaceDetector.Face[2];
        number = fd.findFaces(bmp, faces);
        return number;
    }

    /**
     * Reads the motion types from the resource parameter map and reports back through resultHandler:
     * message 2 on success, message 3 with the error text on failure.
     */
    public class ConfigLoadThread extends Thread {
        /**
         * Runs on the thread that creates this object, which is the main thread in onCreate, so
         * the dialog is shown before run starts.
         */
        public ConfigLoadThread() {
            initDialog.showDialog();
        }

        @Override
        public void run() {
            Message msg = resultHandler.obtainMessage();
            try {
                final List<String> result = new ArrayList<>();
                HashMap<String, String> hashMap = ResourceFileConfig.getParamMap();

                if (result.size() > 0) {
                    throw new AppException(result.get(0));
                }

                // The parameter map holds the style list as a JSON array under
                // PHOTO_MOTION_TYPE_VIDEO. An empty value, bad JSON or an empty array each become
                // message 3.
                String json = hashMap.get("PHOTO_MOTION_TYPE_VIDEO");
                if (TextUtils.isEmpty(json)) {
                    throw new AppException("动态照片配置数据为空");
                }
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new AppException("动态照片配置解析失败: " + e.getMessage());
                }
                if (jsonArray.length() <= 0) {
                    throw new AppException("动态照片配置数据无效");
                }
                // The list is cleared before refilling. Array entries that are not objects are
                // skipped, so an array of only non-objects ends in the error below.
                configs.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    if (item != null) {
                        VideoConfig config = new VideoConfig();
                        config.resolve(item);
                        configs.add(config);
                    }
                }
                if (configs.isEmpty()) {
                    throw new AppException("未找到可用的动态照片配置");
                }
                msg.what = 2;

            } catch (AppException e) {
                e.printStackTrace();
                msg.what = 3;
                msg.obj = e.getMessage();
            }

            resultHandler.sendMessage(msg);
        }
    }

    public final void loadVideoThumbnails() {
        // Preview file names follow one rule, also used in onBindViewHolder and message 2: the
        // Chinese title with spaces removed plus .mp4, or "motion" plus the type when that title
        // is null. For example, "A B" becomes "AB.mp4" and type 3 becomes "motion3.mp4".
        for (int i = 0; i < configs.size(); i++) {
            String fileName;
            if (configs.get(i).getTitleZh() != null) {
                fileName = configs.get(i).getTitleZh().replace(" ", "") + ".mp4";
            } else {
                fileName = "motion" + configs.get(i).getType() + ".mp4";
            }

            File ImageFile = new File(FileUtil.getExternalFilesSubDir("motion_video"), fileName);
            // A style whose preview failed to download is dropped, which keeps configs and
            // thumbnails in step.
            if (!ImageFile.exists()) {
                configs.remove(i);
                // the next entry has moved into this index, check it again
                i--;
            } else {
                // Each kept style gets a 100 by 100 thumbnail taken from its preview video.
                thumbnails.add(BitmapUtils.getVideoThumbnail(new File(FileUtil.getExternalFilesSubDir("motion_video"), fileName).getAbsolutePath(), 100, 100));
            }
        }
    }

    public final void loadScaledBitmap() {
        // Decodes the photo to fit the preview box. A null decode leaves bitmap null, and the
        // layout listener then skips showBitmap.
        bitmap = BitmapUtils.decodeFileFitOrOriginal(imagePath, imageWidth, imageHeight);
        if (bitmap == null) {
            return;
        }

        int newWidth;
        float divided = 1.0f * bitmap.getWidth() / bitmap.getHeight();
        float dividedScreen = 1.0f * imageWidth / imageHeight;
        // Picks the width that makes the photo fit inside the box while keeping its shape. With a
        // 1000x1200 box (ratio 0.83), an 800x600 photo (1.33) takes width 1000, and a 600x900
        // photo (0.67) takes width 1200*0.67 = 800.
        if (divided > dividedScreen) {
            newWidth = imageWidth;
        } else {
            newWidth = (int) (imageHeight * divided);
        }
        if (bitmap != null) {
            if (newWidth != bitmap.getWidth()) {
                bitmap = BitmapUtils.scaleToWidth(bitmap, newWidth);
            }
        } else {
            return;
        }
    }

    public final void showBitmap(Bitmap bitmap) {
        // The ImageView is sized exactly to the bitmap, and the size is kept in the statics used
        // for the history record.
        this.picImage.setImageBitmap(bitmap);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) picImage.getLayoutParams();
        layoutParams.width = bitmap.getWidth();
        layoutParams.height = bitmap.getHeight();
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        picImage.setLayoutParams(layoutParams);
        picImage.setVisibility(View.VISIBLE);
    }

    public final void runRepairThread() {
        // The thread works on the current imagePath, which is the copy re-saved by
        // prepareAndRepair.
        repairDialog.showDialog();
        new RepairThread(imagePath).start();
    }

    public final void downloadVideo(final int index) {
        // Downloads form a chain. Each callback starts the next index through callDownloadVideo,
        // and an index past the end finishes the chain. With three tasks, indexes 0, 1 and 2
        // download, then 3 shows the list.
        if (index < downloadTasks.size()) {
            if (downloader != null) {
                downloader = null;
            }
            downloader = new FileDownloadThread(downloadTasks.get(index), new DownloadCallback() {
                @Override
                public void onSuccess(String message) {
                    retryCount = 0;
                    nextDownloadIndex(MotionActivity.this);
                    callDownloadVideo(MotionActivity.this, getDownloadIndex(MotionActivity.this));
                }

                @Override
                public void onFailure(String message) {
                    // retryCount is a single counter shared by all downloads. It is reset when a
                    // download succeeds or is given up.
                    if (retryCount < 3) {
                        // While the counter is below 3 the same index is tried again, so one file
                        // gets at most four attempts before a toast is shown and the chain moves
                        // on.
                        retryCount++;
                        callDownloadVideo(MotionActivity.this, index);
                    } else {
                        ToastUtils.showToastInApp(message);
                        retryCount = 0;
                        nextDownloadIndex(MotionActivity.this);
                        callDownloadVideo(MotionActivity.this, getDownloadIndex(MotionActivity.this));
                    }
                }
            });
            downloader.start();
        } else {
            // Styles whose file is still missing are removed here, then the list is shown.
            loadVideoThumbnails();
            initDialog.dismissDialog();
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Produces the motion video for the selected type. The result goes to resultHandler (message 0 or
     * 1) or, if the user sent the job to the background, out as a broadcast.
     */
    public class RepairThread extends Thread {
        /**
         * The source photo path given by runRepairThread. It is both the input to video creation
         * and the key for the result cache.
         */
        public String videoPath;
        /**
         * Sent only when the job was moved to the background; it carries status 0 with the record
         * or status 1 with the error text.
         */
        public Intent broadcastIntent = new Intent("com.obvetro.meitubao.dynamic.broadcast");

        public RepairThread(String path) {
            videoPath = path;
        }

        @Override
        public void run() {
            Message msg = resultHandler.obtainMessage();
            try {
                // An empty style list ends as message 1.
                if (configs == null || configs.size() == 0) {
                    repairDialog.dismissDialog();
                    throw new AppException("初始化失败");
                }
                // 异步计费
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The charge runs on the pool thread in parallel with video creation. It
                        // uses the VIP or non-VIP cost, skips a cost of 0, and refreshes the
                        // counter on the main thread afterwards. Failures are ignored.
                        if (toolboxInfo != null) {
                            int point = UserSessionManager.isVip() ? toolboxInfo.getCostPoints() : toolboxInfo.getNotVipCostPoints();
                            if (point > 0) {
                                try {
                                    MeituApi.getInstance().updateDiamonds(point, toolboxInfo.getName(), null);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onUserUpdated();
                                        }
                                    });
                                } catch (Exception e) {
                                    // Silent fail for background task
                                }
                            }
                        }
                    }
                });
                // Earlier results are kept as a serialized list in gif/gifs. An entry with the
                // same source path and style type is reused, and createMotionVideo is skipped.
                File gifDir = new File(FileUtil.getExternalFilesSubDir("gif"), "gifs");
                List<Gif> gifs = (List<Gif>) FileUtil.readObjectFromFile(gifDir);
                if (gifs == null) {
                    gifs = new ArrayList<>();
                }
                VideoConfig config = configs.get(getSelectedIndex(MotionActivity.this));
                String gifPath = "";
                for (int i = 0; i < gifs.size(); i++) {
                    Gif g = gifs.get(i);
                    if (g == null) {
                        continue;
                    }
                    if (g.getPath() != null && g.getPath().equals(videoPath) && g.getType() == config.getType()) {
                        gifPath = g.getVideoPath();
                        break;
                    }
                }
                boolean isCache = false;
                if (!TextUtils.isEmpty(gifPath)) {
                    isCache = true;
                }
                if (!isCache) {
                    gifPath = MeituApi.getInstance().createMotionVideo(videoPath, config.getType());
                    Gif gif = new Gif();
                    gif.init(config.getType(), videoPath, gifPath, config.getTitle());
                    // A new result goes to the front of the list, and the whole list is written
                    // back.
                    gifs.add(0, gif);
                    FileUtil.writeObjectToFile(gifs, gifDir);
                }
                msg.what = 0;
                // The result is stored as a history record of resource type 2. Its database row id
                // is set back on it, and the same record goes into both the message and the
                // broadcast.
                RepairedPIC repairedPIC = new RepairedPIC();
                repairedPIC.setCreateTime(System.currentTimeMillis());
                repairedPIC.setUpdateTime(System.currentTimeMillis());
                repairedPIC.setPath(gifPath);
                repairedPIC.setTitle("动态照片");
                repairedPIC.setBitmap_width(bitmapWidth);
                repairedPIC.setBitmap_height(bitmapHeight);
                repairedPIC.setOriginal_path(videoPath);
                repairedPIC.setResourceType(2);
                long row = RepairedPicDao.getInstance().insertPic(repairedPIC);
                DebugLog.info("插入数据1---" + row);
                repairedPIC.setId((int) row);
                msg.obj = repairedPIC;
                Bundle b = new Bundle();
                b.putInt("status", 0);
                b.putString("type", "Motion");
                b.putSerializable("repairedPIC", repairedPIC);
                broadcastIntent.putExtras(b);
                boolean isVIP = UserSessionManager.getCurrentUser().getVip();
                // For non-VIP users, one use is taken from the free-use counter keyed 65541 while
                // any remain.
                if (!isVIP && ChannelFreeTime.getRemainingTimes(65541) > 0) {
                    ChannelFreeTime.useOnce(65541);
                }

            } catch (Exception e) {
                // 异常 统一处理
                e.printStackTrace();
                // Any exception, including one thrown by the video call, the file cache or the
                // database insert, becomes message 1 with its text.
                msg.what = 1;
                msg.obj = e.getMessage();
                Bundle b = new Bundle();
                b.putInt("status", 1);
                b.putString("Exception", e.getMessage());
                broadcastIntent.putExtras(b);
            }
            // For example, once back was pressed on the repair dialog and the app context is
            // another activity, the result goes as an explicit broadcast to BackstageReceiver;
            // otherwise it goes to the handler.
            if (backstageRequested && AppTu.getInstance().getAppContext() != MotionActivity.this) {
                ComponentName componentName = new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver");
                broadcastIntent.setComponent(componentName);
                MotionActivity.this.sendBroadcast(broadcastIntent, null);
            } else {
                resultHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, and it is passed to PermissionHelper.
        switch (requestCode) {
            case 1: {
                PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
                break;
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes back from the permission flow. Code 0 comes from the history screen started
        // for message 0, and a RESULT_OK there also closes this screen.
        switch (requestCode) {
            case 1: {
                PermissionHelper.onActivityResult(this, requestCode, resultCode, data);
                break;
            }
            case 0: {
                returnedFromPayVip = true;
                if (resultCode == RESULT_OK) {
                    onBackPressed();
                }
                break;
            }
        }
    }

    @Override
    public void onMessageReceived() {
    }

    @Override
    public void onUserUpdated() {
        // Shows the current diamond balance. With no user the counter is left as it is. It is
        // called from the receiver, onResume and, through runOnUiThread, from the charge and ad
        // threads.
        if (UserSessionManager.getCurrentUser() == null) {
            return;
        }
        integralText.setText(String.format("%d", UserSessionManager.getCurrentUser().getDiamonds()));
    }

    public class MotionAdapter extends RecyclerView.Adapter<MotionViewHolder> {
        @Override
        public void onViewAttachedToWindow(@NonNull MotionViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @NonNull
        @Override
        public MotionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_motion, parent, false);
            return new MotionViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MotionViewHolder holder, int position) {
            String fileName;
            // Same file naming rule as loadVideoThumbnails.
            if (configs.get(position).getTitleZh() != null) {
                fileName = configs.get(position).getTitleZh().replace(" ", "") + ".mp4";
            } else {
                fileName = "motion" + configs.get(position).getType() + ".mp4";
            }

            // Tapping another item stores its position and rebinds every item, so the old preview
            // pauses and the new one plays.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getSelectedIndex(MotionActivity.this) != position) {
                        callSetSelectedIndex(MotionActivity.this, position);
                        notifyDataSetChanged();
                    }
                }
            });

            holder.titleText.setText(configs.get(position).getTitle());
            // The selected item plays its preview only while the screen is resumed. It restarts on
            // completion only as long as it is still selected, then scales from 0.95 to 1.0 over
            // 80 ms.
            if (position == getSelectedIndex(MotionActivity.this) && resumed) {
                holder.videoView.setVisibility(View.VISIBLE);
                holder.coverImage.setVisibility(View.GONE);
                if (new File(FileUtil.getExternalFilesSubDir("motion_video"), fileName).exists()) {
                    holder.videoView.setVideoPath(new File(FileUtil.getExternalFilesSubDir("motion_video"), fileName).getAbsolutePath());
                    holder.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (getSelectedIndex(MotionActivity.this) == position) {
                                holder.videoView.start();
                            }
                        }
                    });
                    holder.videoView.start();
                }
                holder.rootLayout.setSelected(true);

                ValueAnimator animator = ValueAnimator.ofFloat(0.95f, 1.0f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animationValue = (float) animation.getAnimatedValue();
                        holder.cornerView.setScaleX(animationValue);
                        holder.cornerView.setScaleY(animationValue);
                        holder.rootLayout.setScaleX(animationValue);
                        holder.rootLayout.setScaleY(animationValue);

                        // A stroke selector tied to state_selected, built from a transparent and
                        // an opaque variant of one colour with 4 dp and 2 dp sizes, is applied on
                        // each animation frame.
                        StateListDrawable backgroundDrawable = BitmapUtils.createStrokeRoundSelector(0x00EEC506, 0xFFEEC506, DeviceUtils.dpToPx(4), DeviceUtils.dpToPx(2), android.R.attr.state_selected);
                        AppUtils.setViewBackground(holder.selectorView, backgroundDrawable);
                    }
                });
                animator.setDuration(80);
                animator.start();
            } else {
                holder.videoView.setVisibility(View.GONE);
                holder.coverImage.setVisibility(View.VISIBLE);
                // Items that are not selected pause their video and show the cover thumbnail,
                // which relies on thumbnails being index-aligned with configs.
                holder.videoView.pause();
                if (new File(FileUtil.getExternalFilesSubDir("motion_video"), fileName).exists()) {
                    if (thumbnails.get(position) != null) {
                        holder.coverImage.setImageBitmap(thumbnails.get(position));
                    }
                }
                holder.rootLayout.setSelected(false);
                StateListDrawable backgroundDrawable = BitmapUtils.createStrokeRoundSelector(0x00EEC506, 0xFFEEC506, DeviceUtils.dpToPx(4), DeviceUtils.dpToPx(2), android.R.attr.state_selected);
                AppUtils.setViewBackground(holder.selectorView, backgroundDrawable);
            }
        }

        @Override
        public int getItemCount() {
            return configs.size();
        }
    }


    public class MotionViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout rootLayout;
        public VideoView videoView;
        public TextView titleText;
        public RLRoundCorner cornerView;
        public View selectorView;
        public ImageView coverImage;

        public MotionViewHolder(View itemView) {
            // Looks up the item views from the recycler_motion layout.
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rl_one);
            videoView = itemView.findViewById(R.id.video_mostion);
            titleText = itemView.findViewById(R.id.tv_title1);
            cornerView = itemView.findViewById(R.id.rlRoundCornerOne);
            selectorView = itemView.findViewById(R.id.v_selector1);
            coverImage = itemView.findViewById(R.id.iv_cover);
        }
    }

    /**
     * Gives every item fixed pixel offsets read from the map keys top_decoration, left_decoration,
     * right_decoration and bottom_decoration. A missing key leaves that side as passed in.
     * onCreate sets only right_decoration, so each item gets a 50 px gap on its right.
     */
    public static class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {
        public HashMap<String, Integer> map;

        public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> space) {
            this.map = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (null != map.get("top_decoration")) {
                outRect.top = map.get("top_decoration");
            }
            if (null != map.get("left_decoration")) {
                outRect.left = map.get("left_decoration");
            }
            if (null != map.get("right_decoration")) {
                outRect.right = map.get("right_decoration");
            }
            if (null != map.get("bottom_decoration")) {
                outRect.bottom = map.get("bottom_decoration");
            }
        }
    }

    public class ResultHandler extends Handler {
        /**
         * The activity is held weakly so pending messages do not keep it alive. Messages that
         * arrive after it is destroyed are dropped.
         */
        public WeakReference<MotionActivity> activityRef;

        public ResultHandler(MotionActivity activity) {
            activityRef = new WeakReference<MotionActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final MotionActivity activity = activityRef.get();
            if (AppUtils.isActivityDestroyed(activity)) {
                return;
            }
            // Codes: 0 video done, 1 video error, 2 styles loaded, 3 style loading error, 4
            // exactly one face, 5 any other face count.
            switch (msg.what) {
                case 2: {   // 无错误时 显示初始页面
                    // Network type 0 is treated as no connection. Both dialog actions close the
                    // screen.
                    if (NetworkUtil.getNetworkType() == 0) {
                        new FailDialog(MotionActivity.this, "资源获取失败~", "网络尚未连接~", new FailDialog.ActionListener() {
                            @Override
                            public void onBack() {
                                retryCount = 0;
                                downloadIndex++;
                                MotionActivity.this.finish();
                            }

                            @Override
                            public void onClone() {
                                retryCount = 0;
                                downloadIndex++;
                                MotionActivity.this.finish();
                            }
                        }).showDialog();
                        return;
                    }
                    // Queues a download for each style whose preview file is missing, using that
                    // style's gifUrl.
                    for (int i = 0; i < configs.size(); i++) {
                        String fileName;
                        if (configs.get(i).getTitleZh() != null) {
                            fileName = configs.get(i).getTitleZh().replace(" ", "") + ".mp4";
                        } else {
                            fileName = "motion" + configs.get(i).getType() + ".mp4";
                        }

                        File ImageFile = new File(FileUtil.getExternalFilesSubDir("motion_video"), fileName);
                        if (!ImageFile.exists()) {
                            downloadTasks.add(new DownloadRequest(new File(FileUtil.getExternalFilesSubDir("motion_video"), fileName).getAbsolutePath(), configs.get(i).getGifUrl()));
                        }
                    }
                    // When nothing is missing, thumbnails are built and the list is shown at once.
                    if (downloadTasks.size() > 0) {
                        callDownloadVideo(MotionActivity.this, getDownloadIndex(MotionActivity.this));
                    } else {
                        callLoadVideoThumbnails(MotionActivity.this);
                        initDialog.dismissDialog();
                        getRecyclerView(MotionActivity.this).setAdapter(getAdapter(MotionActivity.this));
                    }
                    break;
                }
                // Errors from config loading and from the video job share one display. An empty
                // text falls back to a generic message.
                case 1:
                case 3: {
                    callInitDialog(MotionActivity.this).dismissDialog();
                    callProgressDialog(MotionActivity.this).dismissDialog();
                    String errorMessage = (String) msg.obj;
                    if (TextUtils.isEmpty(errorMessage)) {
                        errorMessage = "未知异常";
                    }
                    new HintDialog(activity, "", errorMessage, getString(R.string.warning_i_know)).show();
                    break;
                }
                case 0: {
                    // The history screen is opened with request code 0 so onActivityResult can
                    // close this screen after it.
                    processing = false;
                    RepairedPIC pic = (RepairedPIC) msg.obj;
                    callProgressDialog(activity).dismissDialog();
                    Intent intent = new Intent(activity, HistoryMotionActivity.class);
                    intent.putExtra("extra_pic_bean", pic);
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                    break;
                }
                case 4: {
                    callRunRepairThread(MotionActivity.this);
                    break;
                }
                case 5: {
                    String hint;
                    // Count 1 never arrives here because it is sent as message 4, so anything of
                    // at least 1 means more than one face.
                    if (msg.arg1 < 1) {
                        hint = getString(R.string.warning_no_face_detected);
                    } else {
                        hint = getString(R.string.warning_face_morethan);
                    }
                    new HintDialog(activity, "", hint, getString(R.string.warning_i_know)).show();
                    break;
                }
                default:
                    break;
            }
        }
    }

    public class UpdateNumberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is the package name plus ".UpdateNumberBroadcast", the same string
            // registered in onCreate.
            if (intent.getAction().equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
                onUserUpdated();
            }
        }
    }

    public final void handleMakeClick() {
        // Gates run in order. For one channel value, a user with no phone number is sent to
        // one-key login. For another, a one-time bind-phone dialog is shown while its preference
        // flag is set. Then a missing user gets a toast, a balance below the cost opens the top-up
        // dialog, and otherwise the job starts.
        String channelName = AppUtil.getMetaDataString("UMENG_CHANNEL");
        String userName = UserSessionManager.getCurrentUser() == null ? null : UserSessionManager.getCurrentUser().getPhoneNumber();

        boolean isphone = channelName.equals("huawei");
        //判断渠道号 是否为华为以及手机号是否为空
        if (TextUtils.isEmpty(userName) && isphone) {
            OneKeyLoginUtil.startOneKeyLogin(MotionActivity.this);
            return;
        }
        if (channelName.equals("toutiao") && TextUtils.isEmpty(userName)
                && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {
            // The flag is cleared before the dialog is shown, so it appears once. Its onDismiss
            // starts one-key login, and its onConfirm does nothing.
            AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", Boolean.FALSE);
            BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(this, "手机号绑定",
                    "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onDismiss() {
                    OneKeyLoginUtil.startOneKeyLogin(MotionActivity.this);
                }
            }, 0);
            bindPhoneDialog.show();
            return;
        }

        if (UserSessionManager.getCurrentUser() == null) {
            ToastUtils.showToastInApp(getString(R.string.have_no_user_hint));
            return;
        }

        int point;
        if (UserSessionManager.isVip()) {
            point = toolboxInfo.getCostPoints();
        } else {
            point = toolboxInfo.getNotVipCostPoints();
        }

        if (point > UserSessionManager.getCurrentUser().getDiamonds()) {
            // The ad choice is offered only when the session refresh flag and the ad policy both
            // allow it and the shortfall is at most 2. The ad path calls updateDiamonds with -2,
            // the opposite sign of a charge. For example, cost 5 with balance 3 gives shortfall 2
            // and showDialog(true); balance 2 gives 3 and showDialog(false).
            if (SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd()) {
                if (point - UserSessionManager.getCurrentUser().getDiamonds() <= 2) {
                    integralDialog.showDialog(true);
                } else {
                    integralDialog.showDialog(false);
                }
            } else {
                integralDialog.showDialog(false);
            }
        } else {
            prepareAndRepair();
        }
    }

    public final void updatePointsUi() {
        // Does nothing until both the toolbox entry and a user exist.
        if (toolboxInfo != null && UserSessionManager.getCurrentUser() != null) {
            int point;
            if (UserSessionManager.isVip()) {
                point = toolboxInfo.getCostPoints();
            } else {
                point = toolboxInfo.getNotVipCostPoints();
            }
            // The shortfall tip is hidden when the balance covers the cost; for example, cost 3
            // and balance 3 hides it.
            if (point <= UserSessionManager.getCurrentUser().getDiamonds()) {
                pointsTipText.setVisibility(View.GONE);
            } else {
                pointsTipText.setVisibility(View.VISIBLE);
            }

            if (detailText != null) {
                // The detail line shows the cost only when it is above zero.
                if (point > 0) {
                    detailText.setVisibility(View.VISIBLE);
                    detailText.setText(String.format("消耗%d积分", point));
                } else {
                    detailText.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_myIntegral:
            // Both the points area and the dialog's pay button open the payment screen in points
            // mode, first closing the dialog if it is open.
            case R.id.bt_goPay: {
                if (integralDialog != null && integralDialog.isShowing())
                    integralDialog.dismissDialog();
                Intent intent = new Intent(MotionActivity.this, PayVipActivity.class);
                intent.putExtra("PAY_TYPE", 1);
                intent.putExtra("extra_order_from", "动态照片");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            }
            case R.id.cli_make2:
                String channelName = AppUtil.getMetaDataString("UMENG_CHANNEL");
                // With the face-consent flag set and one channel value, a consent dialog comes
                // first. Its onDismiss clears the flag, so the dialog shows once, and continues to
                // handleMakeClick; its onConfirm does nothing.
                boolean face = AppPrefs.getInstance().getBoolean("AI_FACE_MOTION");
                if (face && channelName.equals("oppo")) {
                    new CommonDialog(this, "",
                            "该功能需要用到您的面部进行AI合成，您是否同意？(请确保照片已获得本人授权同意)", "同意",
                            "拒绝", new ActionCallback() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onDismiss() {
                                    AppPrefs.getInstance().putBoolean("AI_FACE_MOTION", Boolean.FALSE);
                                    handleMakeClick();
                                }
                            }).show();
                } else {
                    handleMakeClick();
                }

                break;
            case R.id.bt_playVedio:
                integralDialog.dismissDialog();
                // Ad flow: the loading dialog stays up until the ad shows or fails. A reward calls
                // updateDiamonds with -2 on a new thread and marks adRewarded, and the job starts
                // only when the ad later closes.
                loadingDialog.setHintText("广告加载中...");
                loadingDialog.show();
                AdManager.getInstance(MotionActivity.this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onAdShown() {
                        loadingDialog.hide();
                    }

                    @Override
                    public void onRewarded() {
                        loadingDialog.hide();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MeituApi.getInstance().updateDiamonds(-2, "看广告", null);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onUserUpdated();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        adRewarded = true;
                    }

                    @Override
                    public void onAdClose() {
                        if (adRewarded) {
                            prepareAndRepair();
                            adRewarded = false;
                        }
                    }

                    @Override
                    public void onFailed() {
                        loadingDialog.hide();
                    }
                });
                break;
            case R.id.iv_dialog_close:
                integralDialog.dismissDialog();
                break;
            case R.id.ll_back: {
                onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Rebinding every item while paused stops the selected preview and shows its cover.
        resumed = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Rebinds the selected item so its preview plays again, then refreshes the cost tip and
        // balance.
        adapter.notifyItemChanged(selectedIndex);
        updatePointsUi();
        onUserUpdated();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        if (numberReceiver != null) {
            unregisterReceiver(numberReceiver);
        }
    }

    /**
     * The static helpers from here on each read or write one field of the given instance or call
     * one of its methods, with no other logic. The handler and the download and click callbacks
     * reach activity state through them.
     */
    public static MotionAdapter getAdapter(MotionActivity activity) {
        return activity.adapter;
    }

    public static RecyclerView getRecyclerView(MotionActivity activity) {
        return activity.recyclerView;
    }

    public static void callLoadVideoThumbnails(MotionActivity activity) {
        activity.loadVideoThumbnails();
    }

    public static LoadingDialog2 callInitDialog(MotionActivity activity) {
        return activity.initDialog;
    }

    public static LoadingDialog2 callProgressDialog(MotionActivity activity) {
        return activity.repairDialog;
    }

    public static void callRunRepairThread(MotionActivity activity) {
        activity.runRepairThread();
    }

    public static int getSelectedIndex(MotionActivity activity) {
        return activity.selectedIndex;
    }

    public static AdProgressDialog callLoadingDialog(MotionActivity activity) {
        return activity.loadingDialog;
    }


    public static String getImagePath() {
        return imagePath;
    }

    public static int callSetSelectedIndex(MotionActivity activity, int code) {
        // Returns the index just stored.
        activity.selectedIndex = code;
        return code;
    }

    public static int getImageHeight(MotionActivity activity) {
        return activity.imageHeight;
    }

    public static int callSetImageHeight(MotionActivity activity, int imageHeight) {
        activity.imageHeight = imageHeight;
        return activity.imageHeight;
    }

    public static void callLoadScaledBitmap(MotionActivity activity) {
        activity.loadScaledBitmap();
    }

    public static Bitmap getBitmap(MotionActivity activity) {
        return activity.bitmap;
    }

    public static void callShowBitmap(MotionActivity activity, Bitmap bitmap) {
        activity.showBitmap(bitmap);
    }

    public static ResultHandler getHandler(MotionActivity activity) {
        return activity.resultHandler;
    }

    public static int getDownloadIndex(MotionActivity activity) {
        return activity.downloadIndex;
    }

    public static List getConfigs(MotionActivity activity) {
        return activity.configs;
    }

    public static List getDownloadTasks(MotionActivity activity) {
        return activity.downloadTasks;
    }

    public static void callDownloadVideo(MotionActivity activity, int i) {
        activity.downloadVideo(i);
    }

    public static void callHandleMakeClick(MotionActivity activity) {
        activity.handleMakeClick();
    }

    public static boolean isAdRewarded(MotionActivity activity) {
        return activity.adRewarded;
    }

    public static boolean callSetAdRewarded(MotionActivity activity, boolean bool) {
        activity.adRewarded = bool;
        return activity.adRewarded;
    }

    public static void callPrepareAndRepair(MotionActivity activity) {
        activity.prepareAndRepair();
    }

    public static int nextDownloadIndex(MotionActivity activity) {
        // Post-increment returns the old value; for example, 0 is returned and the field becomes
        // 1. Callers ignore the return and read getDownloadIndex afterwards.
        return activity.downloadIndex++;
    }

    public static boolean isActivityResumed(MotionActivity activity) {
        return activity.resumed;
    }
}
