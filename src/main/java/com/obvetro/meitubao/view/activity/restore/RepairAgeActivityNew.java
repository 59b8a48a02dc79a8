/*
 * Runs the photo age-change job: it sends the chosen photo to a remote service, receives a set of
 * base64 frames, encodes them into two looping videos (frames in response-key order and the same
 * frames reversed), and lets the user switch between a still frame and either video and save the
 * one shown. Background threads report progress by posting message codes to uiHandler, which moves
 * the job through these steps: face check, task id, polling, first encode, metadata pass, second
 * encode, second metadata pass, then the history record and the point deduction. resultMap is the
 * shared state: numbered keys hold base64 frames, and "video" and "videoOrder" hold local file
 * paths. It is written on pool threads, read on the main thread, and saved to a file that a
 * RepairedPIC row points to. A result found through the history extra or the MD5 lookup is
 * replayed through MSG_PROCESS_START instead of calling the service again.
 */
package com.obvetro.meitubao.view.activity.restore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.creator.handler.TaskCallback;
import com.obvetro.meitubao.creator.task.EncodeTask;
import com.obvetro.meitubao.creator.util.BitmapListSource;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.ImageMetadataUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.Md5Utils;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.TaskPoller;
import com.obvetro.meitubao.utils.TextToImageInfo;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.BaseActivity;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.view.AgeItemView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every click, switching on view id; this includes the buttons of
 * payDialog, because setupListeners passes this activity to it as its click listener.
 */
public class RepairAgeActivityNew extends BaseActivity  implements View.OnClickListener{

    /**
     * The make-button container. Besides taking clicks, its visibility is the condition onResume
     * checks before it refreshes the cost hint, and it is hidden once a new result is ready.
     */
    private ConstraintLayout makeLayout;
    private TextView pointsTipText; // 碎片数量不足提示文本
    private TextView detailText; // 消耗碎片提示文本
    /**
     * Non-null means a finished result exists. The three item views, their corner icons and the
     * seek bar all check it before acting, and show the "make first" toast otherwise. It is set
     * from the intent, from the MD5 lookup, or on a pool thread right after a new record is
     * inserted.
     */
    private RepairedPIC repairedPic; // 历史记录图片
    private String picPath; // 待处理的图片路径
    private Bitmap originalBitmap; // 原始图片
    private Bitmap currentBitmap; // 当前图片
    /**
     * The image saveImageToGallery writes. It is assigned only through showBitmap, that is, when
     * masterItem is selected or the seek bar moves, so photo-mode saving does nothing until then.
     */
    private Bitmap resultBitmap; // 大图预览的图片

    private TextView saveButton; // 保存按钮
    private LoadingDialog2 workingDialog; // 进度弹窗
    private AdProgressDialog adLoadingDialog;
    private PayOrAdDialog payDialog; // 付费弹窗

    private ImageView picImage; // 大图预览
    private SurfaceView videoSurface; // 视频预览
    private ImageView videoStopIcon; // 视频循环播放角标
    private SeekBar videoSeekBar; // 进度条

    private AgeItemView masterItem; // 主图切换
    private AgeItemView videoItem;  // 视频切换
    private AgeItemView videoFallItem; // 视频2切换

    private MediaPlayer mediaPlayer;
    public ToolboxInfo ageToolInfo; // 工具箱年龄变化数据模型

    private Handler uiHandler;
    /**
     * Message codes for uiHandler. The handler also reacts to the literal codes 278 and 273, which
     * only the poller callbacks post. Every code is distinct, so each message runs exactly one
     * branch even though the branches are separate ifs.
     */
    private final int MSG_PROCESS_START = 0X100;// 开始处理
    private final int MSG_PREVIEW = 0X101;
    private final int MSG_ORDER_VIDEO_READY = 258; // 原顺序视频制作完毕
    private final int MSG_ERROR = 0X103; // 处理出错
    private final int MSG_ERROR_NO_FACE = 0X104; // 错误，未检测到人脸
    private final int REQUEST_PAY = 0X010;
    private final int MSG_RESULT_URL = 0X011;
    private final int MSG_ALL_LOADED = 279;
    private final int MSG_ORDER_VIDEO_BUILD = 264;
    /**
     * currentMode holds masterMode (1) for the still frame, videoMode (4) for the "video" file, or
     * the literal 2 for the "videoOrder" file shown by videoFallItem. saveWork and the click
     * handlers branch on these three values.
     */
    private int masterMode = 1; // 照片
    private int videoMode = 4; // 视频
    /**
     * Holds frame keys mapped to base64 strings plus the two video paths. It is replaced wholesale
     * by the deserialized map when an earlier result is loaded.
     */
    private Map<String, String> resultMap = new HashMap<>(); // 接口返回的结果集
    private int currentMode = 1; // 根据当前模式显示不同预览
    /**
     * Despite its name, this holds the task id returned by changeAgeImage, which is handed to
     * TaskPoller.
     */
    private String resultUrl = null;
    /**
     * Decoded frames in the order the response keys were iterated. They feed the first encode, and
     * their count sets the seek bar range.
     */
    public List<Bitmap> frameBitmaps = new ArrayList<>();
    private boolean videoPlaying = true;
    /**
     * The row id returned by insertPic, cast to int in saveWork. It is assigned only when a new
     * result is recorded, so it keeps its default of 0 when the result was loaded from history.
     */
    public long savedPicId;
    /**
     * Set by the back listener on workingDialog. At completion it decides whether the explicit
     * background broadcast is sent.
     */
    public boolean dialogDismissed = false; // 如果用户在加载时选择后台运行，则将这个变量设为 true
    /**
     * Filled in reverse of the collected base64 list, and encoded into the "videoOrder" file.
     */
    public List<Bitmap> reversedFrames = new ArrayList<>(); // 反序的帧集合

    /**
     * Builds a JSON metadata block, embeds it in a JPEG of resultBitmap in the pictures directory,
     * then broadcasts a media-scan request so the gallery lists the file. A JSONException is
     * swallowed, and whatever keys were already added are still written. It runs only from the
     * permission-granted callback in saveWork.
     */
    private void saveImageToGallery() {

        JSONObject jsonObject = new JSONObject();

        try {
            // One random id and its MD5-derived code fill both the producer pair and the
            // propagator pair of fields.
            String timeID = "flux+vip-" + AppUtil.generateRandomId();
            String code = Md5Utils.getStringMd5(timeID + "SALT_PLACEHOLDER");
            jsonObject.put("Label", AppConfig.defaultTypeId);
            jsonObject.put("ContentProducer", AppConfig.primaryDeviceId);
            jsonObject.put("ProduceID", timeID);
            jsonObject.put("ReservedCode1", code);
            jsonObject.put("ContentPropagator", AppConfig.fallbackDeviceId);
            jsonObject.put("PropagateID", timeID);
            jsonObject.put("ReservedCode2", code);
        } catch (JSONException e) {
        }

        // The file is named by the current millisecond, so each save makes a new file instead of
        // overwriting an earlier one.
        File file = new File(StorageUtils.getPicturesDir(), System.currentTimeMillis() + ".jpg");
        ImageMetadataUtils.saveBitmapWithMetadata(resultBitmap, file.getAbsolutePath(), jsonObject.toString());
        // 通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan broadcast carries a file URI built from the saved file.
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        sendBroadcast(intent);
        ToastUtils.showToastInApp(getString(R.string.customtoast_save_suc));
    }

    private void saveWork() {
        // The record is marked paid before the mode is checked, so this happens even when the
        // chosen output has no path and nothing is saved.
        RepairedPicDao.getInstance().markPayPointsPaid((int)savedPicId);
        // Which output is saved depends on the current mode: 4 copies "video", 2 copies
        // "videoOrder", and any other mode saves resultBitmap after the storage permissions are
        // granted. An empty path or a null bitmap silently skips the save.
        if (currentMode == videoMode) { // 保存视频模式
            String videoPath = resultMap.get("video");
            if (!TextUtils.isEmpty(videoPath)) {
                saveVideoFile(videoPath);
            }
        } else if (currentMode == 2) {
            String videoPath = resultMap.get("videoOrder");
            if (!TextUtils.isEmpty(videoPath)) {
                saveVideoFile(videoPath);
            }
        } else if (resultBitmap != null) {
            // Granting the permissions runs saveImageToGallery; refusing them runs doNothing, so a
            // refusal gives no feedback.
            PermissionHelper.requestPermissions(this,
                    0,
                    null,
                    () -> saveImageToGallery(),
                    RepairAgeActivityNew::doNothing,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }
            );
        }
    }

    /**
     * An empty callback, passed as the permission-denied action.
     */
    private static void doNothing() {
    }

    /**
     * Encoder callback shared by both encodes; the tag string passed to EncodeTask selects the
     * branch. "video" is handled in onSuccess and "videoOrder" in onFinish, so the chain is: first
     * encode, metadata pass, MSG_ORDER_VIDEO_BUILD, second encode, metadata pass,
     * MSG_ORDER_VIDEO_READY. The other callbacks are empty.
     */
    private class VideoTaskListener implements TaskCallback {
        @Override
        public void onProgress(Object s) {

        }

        @Override
        public void onSuccess(Object data, String s) {
            // Re-encodes the finished video through addMetaData into a new file, swaps the path in
            // resultMap and deletes the encoder output. On AppException MSG_ERROR is posted, which
            // closes the loading dialog and shows the failure dialog.
            if (s.equals("video")) {
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // If the path is gone the runnable returns without posting anything, so
                        // the chain stops at this point.
                        if (resultMap == null || resultMap.get("video") == null) return;
                        String url = resultMap.get("video");
                        DebugLog.info("原视频路径" + url);
                        // A fresh millisecond-named file in the same "gif" subdirectory receives
                        // the re-processed video, and the encoder's file is deleted afterwards.
                        final File file1 = new File(StorageUtils.getExternalFilesSubDir("gif"), System.currentTimeMillis() + ".mp4");
                        try {
                            // addMetaData returns the processed video as base64, which is decoded
                            // into file1.
                            String base64Code = MeituApi.getInstance().addMetaData(url);
                            ImageUtils.saveBase64ToFile(base64Code, file1);
                            // The map points at the new file before the old one is deleted, so a
                            // later reader of "video" gets the file that still exists.
                            resultMap.put("video", file1.getAbsolutePath());
                            DebugLog.info("后视频路径" + file1);
                            // 删除原始视频文件
                            File oldFile = new File(url);
                            oldFile.delete();
                            // The reversed encode is started only from here, so the two encodes
                            // never run at the same time and the first video is final before the
                            // second begins.
                            uiHandler.sendEmptyMessage(MSG_ORDER_VIDEO_BUILD);
                        } catch (AppException e) {
                            Message msg = uiHandler.obtainMessage();
                            msg.what = MSG_ERROR;
                            msg.obj = e.getMessage();
                            uiHandler.sendMessage(msg);
                        }
                    }
                });
            }
        }

        @Override
        public void onError(Object data) {

        }

        @Override
        public void onFinish(String s) {
            // Same metadata pass as for "video". Its success posts MSG_ORDER_VIDEO_READY, which
            // finishes the whole job; on AppException MSG_ERROR is posted.
            if (s.equals("videoOrder")) {
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (resultMap == null || resultMap.get("videoOrder") == null) return;
                        String url = resultMap.get("videoOrder");
                        DebugLog.info("原顺序视频路径" + url);
                        // Same pattern as the "video" branch: the new file replaces the encoder
                        // output in resultMap, and the encoder output is then deleted.
                        final File file2 = new File(StorageUtils.getExternalFilesSubDir("gif"), System.currentTimeMillis() + ".mp4");
                        try {
                            String base64Code = MeituApi.getInstance().addMetaData(url);
                            ImageUtils.saveBase64ToFile(base64Code, file2);
                            resultMap.put("videoOrder", file2.getAbsolutePath());
                            // 删除原始视频文件
                            File oldFile = new File(url);
                            oldFile.delete();
                            DebugLog.info("后顺序路径" + file2);
                            // This message carries no obj; it alone triggers recording, point
                            // deduction and the background broadcast.
                            Message msg = uiHandler.obtainMessage();
                            msg.what = MSG_ORDER_VIDEO_READY;
                            uiHandler.sendMessage(msg);
                        } catch (AppException e) {
                            Message msg = uiHandler.obtainMessage();
                            msg.what = MSG_ERROR;
                            msg.obj = e.getMessage();
                            uiHandler.sendMessage(msg);
                        }
                    }
                });
            }
        }

        @Override
        public void onStart() {

        }
    }

    /**
     * Puts the screen back in its pre-make state: original image and make button visible, and all
     * three items unselected with their corner icons off. It then shows the cost hint. The cost is
     * the VIP or non-VIP price; for example, with a cost of 10, a balance of 6 shows the shortage
     * tip and a balance of 10 hides it, because the check is >=. A cost of 0 hides both texts.
     * With no tool info or no user, the hint texts are left as they are.
     */
    private void refreshPointsUi() {
        // 重置页面，显示原图和制作按钮
        picImage.setVisibility(View.VISIBLE);
        makeLayout.setVisibility(View.VISIBLE);
        masterItem.setSelect(false);
        masterItem.setVideoImagStatus(false);
        videoItem.setSelect(false);
        videoItem.setVideoImagStatus(false);
        videoFallItem.setSelect(false);
        videoFallItem.setVideoImagStatus(false);

        // 增加提示扣除碎片的部分
        if (ageToolInfo != null && UserSessionManager.getCurrentUser() != null) {
            int costPoints;
            if (UserSessionManager.isVip()) {
                costPoints = ageToolInfo.getCostPoints();
            } else {
                costPoints = ageToolInfo.getNotVipCostPoints();
            }

            if (costPoints > 0) {
                // 制作图片的时候显示消耗碎片
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(String.format("消耗%d积分", costPoints));
                if (UserSessionManager.getCurrentUser().getDiamonds() >= costPoints) {
                    pointsTipText.setVisibility(View.GONE);
                } else {
                    pointsTipText.setVisibility(View.VISIBLE);
                }
            } else {
                detailText.setVisibility(View.GONE);
                pointsTipText.setVisibility(View.GONE);
            }
        }
    }

    // 检测人脸后请求制作任务
    private void requestRepair() {
        //显示进度
        workingDialog.showDialog();
        // The face check and the task request run on a pool thread. Points are not charged here;
        // the deduction happens only when MSG_ORDER_VIDEO_READY arrives.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int faceCount;
                    // Both a count below 1 and any exception from detectFace post the same no-face
                    // text, which the handler turns into MSG_ERROR and the failure dialog.
                    faceCount = MeituApi.getInstance().detectFace(picPath);
                    if (faceCount < 1) {
                        Message msg = uiHandler.obtainMessage();
                        msg.what = MSG_ERROR_NO_FACE;
                        msg.obj = "未检测到清晰的人脸~";
                        uiHandler.sendMessage(msg);
                        return;
                    }
                } catch (Exception e) {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = MSG_ERROR_NO_FACE;
                    msg.obj = "未检测到清晰的人脸~";
                    uiHandler.sendMessage(msg);
                    e.printStackTrace();
                    return;
                }
                //请求图片结果url
                Message msg = uiHandler.obtainMessage();
                // On success the task id goes to MSG_RESULT_URL, which starts polling. An
                // AppException posts its message text as the failure reason, using a second
                // Message because msg was obtained before the call.
                try {
                    String task_id = MeituApi.getInstance().changeAgeImage(picPath);
                    msg.what = MSG_RESULT_URL;
                    msg.obj = task_id;
                    uiHandler.sendMessage(msg);
                } catch (AppException e) {
                    DebugLog.error("异常" + e.getMessage());
                    e.printStackTrace();
                    // 获取接口错误提示语
                    Message msg1 = uiHandler.obtainMessage();
                    msg1.obj = e.getMessage();
                    msg1.what = MSG_ERROR;
                    uiHandler.sendMessage(msg1);
                }
            }
        });
    }

    /**
     * The Handler is created with the no-argument constructor, so it binds to the looper of the
     * thread that calls initHandler, which is the main thread from onCreate. The anonymous
     * subclass holds the activity, and onDestroy clears its queue. The global
     * AppConfig.isSignInEnabled flag is set true on codes 278 and 273 and set false when a job
     * ends, whether it ends in success or failure.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // Every state change that touches views arrives here, posted from pool threads or poller
        // callbacks.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //视频制作完成后显示视频效果
                if (msg.what == MSG_ALL_LOADED){
                    // Reached after MSG_PROCESS_START. The seek bar range is frames minus one:
                    // with 5 frames, positions 0 to 4 map to keys "0" to "4" in onProgressChanged.
                    // Frame "0" becomes currentBitmap before the dialog closes.
                    AppConfig.isSignInEnabled = false;
                    videoSeekBar.setMax(frameBitmaps.size() - 1);
                    //默认显示第一张图
                    currentBitmap = ImageUtils.decodeBase64Bitmap(resultMap.get("0"));
                    picImage.setImageBitmap(currentBitmap);
                    workingDialog.dismissDialog();
                }
                //这里表示当前已加载好了制作的照片，视频
                if (msg.what == MSG_PROCESS_START) {
                    // Replay of a saved result. msg.obj must be an Integer (onCreate passes 20)
                    // and is only unboxed. The video item is selected first if a "video" path
                    // exists; if the surface has not been created yet, the player is still null
                    // and only the view states change, and surfaceCreated later starts playback.
                    // Every key except the two video keys is decoded and appended to frameBitmaps,
                    // then MSG_ALL_LOADED is posted.
                    if (workingDialog!=null){
                        workingDialog.setHintText("正在制作中...");
                    }
                    int size = (Integer) msg.obj;
                    if (resultMap.get("video")!=null){
                        selectItem(videoItem);
                    }
                    for (Map.Entry<String, String> entry : resultMap.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (!key.equals("video") && !key.equals("videoOrder")) {
                            Bitmap bitmap = ImageUtils.decodeBase64Bitmap(value);
                            frameBitmaps.add(bitmap);
                        }
                    }
                    uiHandler.sendEmptyMessage(MSG_ALL_LOADED);
                }
                //数据加载中.....
                if (msg.what == 278){
                    // Code 278 comes from the poller's onProgress and only changes the hint text.
                    AppConfig.isSignInEnabled = true;
                    if (workingDialog!=null){
                        workingDialog.setHintText("正在制作中...");
                    }
                }

                //处理成功后显示图片视频效果
                if (msg.what == MSG_ORDER_VIDEO_READY) {
                    // Completion of a new job. The first frame is shown and the first video
                    // selected, then three pieces of work follow: the record is saved on a pool
                    // thread, points are deducted on another pool thread, and an explicit
                    // broadcast is sent if the user sent the dialog to the background.
                    AppConfig.isSignInEnabled = false;
                    videoSeekBar.setMax(frameBitmaps.size() - 1);
                    //默认显示第一张图
                    currentBitmap = ImageUtils.decodeBase64Bitmap(resultMap.get("0"));
                    picImage.setImageBitmap(currentBitmap);
                    workingDialog.dismissDialog();
                    DebugLog.error("获取到图片视频成功" + (String) msg.obj);
                    selectItem(videoItem);

                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // resultMap is serialized to a new millisecond-named .txt file in the
                            // "Age" subdirectory. The delete only matters if that name already
                            // exists. A createNewFile failure is logged and the write is still
                            // attempted.
                            Map<String, String> collectResult = resultMap;
                            // 在后台线程保存制作记录
                            File file = new File(StorageUtils.getExternalFilesSubDir("Age"), System.currentTimeMillis() + ".txt");
                            if (file.exists()) {
                                file.delete();
                            }
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            StorageUtils.writeObjectToFile(collectResult, file);

                            // The make-type string and the photo's file MD5 match the lookup in
                            // onCreate, so opening the same photo again finds this record. Pay
                            // status starts at 0 until saveWork marks it paid. repairedPic is
                            // assigned only after the insert, so until then the item clicks still
                            // show the "make first" toast.
                            RepairedPIC repairedPIC = new RepairedPIC();
                            repairedPIC.setMakeType("年龄变化");
                            repairedPIC.setFileMd5(Md5Utils.getFileMd5(new File(picPath)));
                            repairedPIC.setCreateTime(System.currentTimeMillis());
                            repairedPIC.setUpdateTime(System.currentTimeMillis());
                            repairedPIC.setPath(file.getAbsolutePath());
                            repairedPIC.setBitmap_width(originalBitmap.getWidth());
                            repairedPIC.setBitmap_height(originalBitmap.getHeight());
                            repairedPIC.setOriginal_path(picPath);

                            repairedPIC.setResourceType(1);

                            repairedPIC.setPayPointsStatus(0);
                            savedPicId = RepairedPicDao.getInstance().insertPic(repairedPIC);
                            repairedPic = repairedPIC;
                        }
                    });

                    // 隐藏消耗碎片提示框
                    makeLayout.setVisibility(View.GONE);
                    // With makeLayout hidden, onResume no longer refreshes the cost hint for this
                    // result.
                    detailText.setVisibility(View.GONE);
                    // 扣除积分, 我们在线程池中运行程序
                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The price is chosen by VIP status at completion time, not at click
                            // time. Any exception from updateDiamonds is swallowed with no retry.
                            if (ageToolInfo != null) {
                                int costPoints;
                                // 根据不同类型的Vip用户设置不同的积分扣除数量
                                if (UserSessionManager.isVip()) {
                                    costPoints = ageToolInfo.getCostPoints();
                                } else {
                                    costPoints = ageToolInfo.getNotVipCostPoints();
                                }
                                try {
                                    MeituApi.getInstance().updateDiamonds(
                                            costPoints, // 扣除的总积分数量
                                            ageToolInfo.getName(), // 积分变动的原因（一般是工具名）
                                            null // 无需回调
                                    );
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
                    // ***************************后台通知相关*******************
                    Intent intent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
                    // The bundle carries status 0, the source path and the "Age" type for the
                    // receiver.
                    Bundle bundle = new Bundle();
                    bundle.putInt("status", 0);
                    bundle.putSerializable("PicPath", picPath);
                    bundle.putString("type", "Age");
                    intent.putExtras(bundle);
                    // Sent only when the user dismissed the loading dialog with back and the app
                    // context returned by AppTu is not this activity instance, compared by
                    // reference.
                    if (dialogDismissed && AppTu.getInstance().getAppContext() != RepairAgeActivityNew.this) {
                        // 指定接收者，发送显式广播
                        intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                        // The ComponentName names the receiver class inside the app package, which
                        // makes the broadcast explicit.
                        sendBroadcast(intent, null);
                    }
                }

                //更新队列
                if (msg.what == 273) {
                    // Code 273 carries the queue position in arg1; for example, 3 gives
                    // "队列中,当前第3位".
                    int position = msg.arg1;
                    workingDialog.setHintText("队列中,当前第" + position + "位");
                }

                // 制作失败，弹出失败提示
                if (msg.what == MSG_ERROR) {
                    // Every failure ends here: the loading dialog closes and FailDialog shows
                    // msg.obj as the reason. Both of its buttons close the activity.
                    AppConfig.isSignInEnabled = false;
                    //加载框消失，
                    workingDialog.dismissDialog();
                    // 展示失败弹窗
                    new FailDialog(RepairAgeActivityNew.this, "制作失败~", (String) msg.obj, new FailDialog.ActionListener() {
                        @Override
                        public void onClone() {
                            finish();
                        }

                        @Override
                        public void onBack() {
                            finish();
                        }
                    }).showDialog();
                }

                // 获取到任务id后轮询制作结果
                if (msg.what == MSG_RESULT_URL) {
                    // A null task id turns into MSG_ERROR carrying the same null obj. Otherwise
                    // TaskPoller reports back through the four callbacks below.
                    resultUrl = (String) msg.obj;
                    if (resultUrl != null) {
                        TaskPoller.startPolling(RepairAgeActivityNew.this, resultUrl, new TaskPoller.TaskListener() {
                            // The text from getTaskId is parsed as the result JSON, and its
                            // "img_list" object supplies the frames. A parse failure is routed
                            // through MSG_ERROR_NO_FACE, carrying the exception text, and so
                            // reaches the failure dialog.
                            @Override
                            public void onSuccess(TextToImageInfo taskInfo, String newTaskId) {
                                AppConfig.isSignInEnabled = false;
                                String text = taskInfo.getTaskId();
                                try {
                                    JSONObject jsonObject = new JSONObject(text);
                                    JSONObject innerObject = jsonObject.optJSONObject("img_list");
                                    final JSONObject imageList = innerObject;
                                    final Iterator<String> iterator = imageList.keys();
                                    final List<String> imageUrls = new ArrayList<>();

                                    // Decoding and encoder setup run on a pool thread, which
                                    // consumes the iterator created here.
                                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 解析结果集，解码每一帧
                                            while (iterator.hasNext()) {
                                                String key = iterator.next();
                                                String value = null;
                                                try {
                                                    value = (String) imageList.get(key);
                                                } catch (JSONException e) {
                                                }
                                                // The "video" entry is copied into resultMap but not
                                                // decoded as a frame; every other key, numeric or
                                                // not, becomes a frame and a source for the reversed
                                                // list.
                                                if (!key.equals("video")) {
                                                    imageUrls.add(value);
                                                    frameBitmaps.add(ImageUtils.decodeBase64Bitmap(value));
                                                }
                                                resultMap.put(key, value);
                                            }

                                            // 反序生成帧集合
                                            for (int i = imageUrls.size() - 1; i >= 0; i--) {
                                                String url = imageUrls.get(i);
                                                Bitmap bitmap = ImageUtils.decodeBase64Bitmap(url);
                                                reversedFrames.add(bitmap);
                                            }

                                            // The output path is placed under "video" before
                                            // encoding, overwriting any server value, so
                                            // VideoTaskListener reads this local file; the "video"
                                            // tag routes completion to its onSuccess branch.
                                            File videoFile = new File(StorageUtils.getExternalFilesSubDir("gif"), System.currentTimeMillis() + ".mp4");
                                            resultMap.put("video", videoFile.getAbsolutePath());
                                            VideoTaskListener taskListener = new VideoTaskListener();
                                            EncodeTask.startDefault(new BitmapListSource(frameBitmaps), 7, taskListener, videoFile.getAbsolutePath(), "video");
                                        }
                                    });
                                } catch (JSONException e) {
                                    Message msg1 = uiHandler.obtainMessage();
                                    msg1.what = MSG_ERROR_NO_FACE;
                                    msg1.obj = e.toString();
                                    uiHandler.sendMessage(msg1);
                                    e.printStackTrace();
                                }
                            }

                            // The failure dialog is shown with an empty reason text.
                            @Override
                            public void onFailed(String message) {
                                Message msg = uiHandler.obtainMessage();
                                msg.obj = "";
                                msg.what = MSG_ERROR;
                                uiHandler.sendMessage(msg);
                            }

                            // Maps poller progress to code 278.
                            @Override
                            public void onProgress(String message) {
                                uiHandler.sendEmptyMessage(278);
                            }

                            // Only a positive queue position updates the hint; 0 and negative
                            // positions are ignored.
                            @Override
                            public void onPending(int position, String message) {
                                if (position > 0) {
                                    AppConfig.isSignInEnabled = true;
                                    Message msg = uiHandler.obtainMessage();
                                    msg.what = 273;
                                    msg.arg1 = position;
                                    uiHandler.sendMessage(msg);
                                }
                            }
                        });
                    } else {
                        Message msg1 = uiHandler.obtainMessage();
                        msg1.obj = msg.obj;
                        msg1.what = MSG_ERROR;
                        uiHandler.sendMessage(msg1);
                    }
                }

                // 用反序帧生成第二个视频
                if (msg.what == MSG_ORDER_VIDEO_BUILD) {
                    // The reversed video gets an "Order" suffix in its file name and is registered
                    // under "videoOrder" before encoding; the "videoOrder" tag routes its
                    // completion to onFinish.
                    final File file2 = new File(StorageUtils.getExternalFilesSubDir("gif"), System.currentTimeMillis() + "Order" + ".mp4");
                    resultMap.put("videoOrder",file2.getAbsolutePath());
                    VideoTaskListener taskListener = new VideoTaskListener();
                    List<Bitmap> bitmaps = reversedFrames;
                    EncodeTask.startDefault(new BitmapListSource(bitmaps), 7, taskListener, file2.getAbsolutePath(),"videoOrder");
                }

                // 转为失败处理
                if (msg.what == MSG_ERROR_NO_FACE) {
                    // The no-face case is re-posted as MSG_ERROR with the same text, so both error
                    // kinds share one dialog path.
                    AppConfig.isSignInEnabled = false;
                    Message msg1 = uiHandler.obtainMessage();
                    msg1.obj = msg.obj;
                    msg1.what = MSG_ERROR;
                    uiHandler.sendMessage(msg1);
                }
            }
        };
    }

    /**
     * The make button needs tool info and a logged-in user; without tool info the click is ignored
     * silently. For example, a cost of 5 with a balance of 4 opens the VIP screen, and a balance
     * of 5 starts the job. The three item views act only once a result exists, and clicking the
     * mode already shown does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                saveWork();
                break;
            case R.id.cli_make2:
                if (ageToolInfo == null) {
                    break;
                }
                if (UserSessionManager.getCurrentUser() == null) {
                    ToastUtils.showToastInApp(getString(R.string.no_user_hint));
                    break;
                }
                int costPoints;
                if (UserSessionManager.isVip()) {
                    costPoints = ageToolInfo.getCostPoints();
                } else {
                    costPoints = ageToolInfo.getNotVipCostPoints();
                }
                if (UserSessionManager.getCurrentUser().getDiamonds() >= costPoints) {
                    requestRepair();
                } else {
                    openPayVip();
                }
                break;
            case R.id.ageItem_video_fall:
                if (repairedPic != null) {
                    if (currentMode != 2) {
                        selectItem(videoFallItem);
                    }
                } else {
                    ToastUtils.showToastInApp("请先点击制作");
                }
                break;
            // A tap on the video surface toggles between playing and paused, and always updates
            // videoItem's corner icon along with the stop icon.
            case R.id.surfaceView:
                // 点击部分
                videoPlaying = !videoPlaying;
                if (videoPlaying) {
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                    videoItem.setVideoImagStatus(true);
                    videoStopIcon.setVisibility(View.GONE);
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    videoItem.setVideoImagStatus(false);
                    videoStopIcon.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ageItem_master:
                if (repairedPic != null) {
                    if (currentMode != masterMode) {
                        selectItem(masterItem);
                    }
                } else {
                    ToastUtils.showToastInApp("请先点击制作");
                }
                break;
            case R.id.ageItem_video:
                if (repairedPic != null) {
                    if (currentMode != videoMode) {
                        selectItem(videoItem);
                    }
                } else {
                    ToastUtils.showToastInApp("请先点击制作");
                }
                break;
            // bt_goPay, iv_dialog_close and bt_playVedio are buttons inside payDialog, routed here
            // by its click listener.
            case R.id.bt_goPay:
                if (payDialog != null && payDialog.isShowing()) {
                    payDialog.dismissDialog(); // 关闭会员状态提示框
                }
                openPayVip();
                break;
            case R.id.iv_dialog_close:
                payDialog.dismissDialog();
                break;
            case R.id.bt_playVedio:
                payDialog.dismissDialog();
                adLoadingDialog.setHintText("广告加载中...");
                adLoadingDialog.show();

                // A failed load and a shown ad both hide the loader. Only onRewarded saves,
                // through the same saveWork as the save button, so it saves the output of the
                // current mode.
                AdManager.AdCallback adCallback = new AdManager.AdCallback() {
                    @Override
                    public void onFailed() {
                        // 广告加载失败
                        adLoadingDialog.hide();
                    }

                    @Override
                    public void onAdShown() {
                        adLoadingDialog.hide();
                    }

                    @Override
                    public void onAdClose() {
                        // 广告关闭时的处理
                    }

                    @Override
                    public void onRewarded() {
                        // 发放奖励
                        saveWork();
                    }
                };

                // 调用显示广告的方法
                AdManager.getInstance(this).showAd(adCallback);
                break;
            default:
                break;
        }
    }

    /**
     * 打开购买会员界面，购买会员
     */
    public void openPayVip() {
        // startActivity is used rather than a request for a result, with the source label and
        // PAY_TYPE 1 as extras, followed by a slide-in transition.
        Intent intent = new Intent(this, PayVipActivity.class); // 这里先跳转到会员中心
        intent.putExtra("extra_order_from", "照片变年龄");
        intent.putExtra("PAY_TYPE", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    /**
     * Selects one of the three items and clears the other two. The photo item hides the surface,
     * pauses the player and shows currentBitmap through showBitmap, which also makes it the save
     * target. Each video item resets the player, loads its path from resultMap ("video" or
     * "videoOrder"), loops it, prepares it synchronously and starts it. An IOException is logged
     * and start is still called. With no player yet, only view states and currentMode change.
     */
    private void selectItem(AgeItemView view) {
        view.setSelect(true);
        if (view == masterItem) {
            currentMode = 1;
            videoItem.setSelect(false);
            //在本次循环中其实选中了照片，因而取消选中视频1和2
            videoFallItem.setSelect(false);
            //视频还在播放时，其实已经选中照片了，因而需要暂停视频，并且显示出照片来
            picImage.setVisibility(View.VISIBLE);
            videoSurface.setVisibility(View.GONE);

            videoPlaying = false;
            videoItem.setVideoImagStatus(false);
            videoFallItem.setVideoImagStatus(false);
            videoStopIcon.setVisibility(View.GONE);
            showBitmap(currentBitmap);
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        }
        if (view == videoItem) {
            videoPlaying = true; // 视频要播放，记得把标记符提前到这里
            videoStopIcon.setVisibility(View.GONE);
            currentMode = videoMode;
            masterItem.setSelect(false);
            videoFallItem.setSelect(false);
            picImage.setVisibility(View.GONE);
            videoSurface.setVisibility(View.VISIBLE);
            videoItem.setVideoImagStatus(true);
            videoFallItem.setVideoImagStatus(false);

            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            // reset follows the earlier start, so playback always restarts from the freshly loaded
            // "video" source.
            if (mediaPlayer != null) {
                String videoUrl = resultMap.get("video");
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(videoUrl);
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepare(); // 准备
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaPlayer.start();
            }
        }
        if (view == videoFallItem) {
            videoPlaying = true; // 视频要播放，记得把标记符提前到这里
            videoStopIcon.setVisibility(View.GONE);
            currentMode = 2;
            masterItem.setSelect(false);
            videoItem.setSelect(false);
            picImage.setVisibility(View.GONE);
            videoSurface.setVisibility(View.VISIBLE);
            videoFallItem.setVideoImagStatus(true);
            videoItem.setVideoImagStatus(false);

            if (mediaPlayer != null) {
                String videoUrl = resultMap.get("videoOrder");
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(videoUrl);
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepare(); // 准备
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mediaPlayer.start();
            }
        }
    }

    /**
     * The argument becomes the save target even when it is null, but only a non-null bitmap is
     * drawn, so the view keeps its previous picture.
     */
    private void showBitmap(Bitmap bitmap) {
        resultBitmap = bitmap;
        if (bitmap != null) {
            picImage.setImageBitmap(bitmap);
        }
    }

    /**
     * For REQUEST_PAY this requests a new task without the face check and feeds the same
     * MSG_RESULT_URL or MSG_ERROR path; resultCode and data are not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAY) {
            workingDialog.showDialog();
            //请求图片结果urls
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Message msg = uiHandler.obtainMessage();
                    try {
                        String task_id = MeituApi.getInstance().changeAgeImage(picPath);
                        msg.what = MSG_RESULT_URL;
                        msg.obj = task_id;
                        uiHandler.sendMessage(msg);
                    } catch (AppException e) {
                        DebugLog.error("异常" + e.getMessage());
                        e.printStackTrace();
                        // 获取接口错误提示语
                        msg.what = MSG_ERROR;
                        msg.obj = e.getMessage();
                        uiHandler.sendMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * The activity finishes before setContentView if the path extra is empty or decoding fails, so
     * no views are bound in that case. initHandler must run before any message is posted, and
     * bindViews before setupListeners, which uses the bound views. If a saved result map is found,
     * it is replayed through MSG_PROCESS_START; otherwise refreshPointsUi shows the make state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 从主页传递过来的路径
        picPath = getIntent().getStringExtra("extra_current_path");
        // 从历史记录传递过来的记录
        repairedPic = (RepairedPIC) getIntent().getSerializableExtra("HISTORY_AGE");
        if (TextUtils.isEmpty(picPath)) {
            finish();
            return;
        }
        // currentBitmap starts as the original photo, so selecting the photo item before any
        // result would show the original.
        originalBitmap = ImageUtils.decodeFileScaleList(picPath, 3000, 4000, new ArrayList<>());
        currentBitmap = originalBitmap;
        if (originalBitmap == null) {
            finish();
            return;
        }
        // 查找工具箱中年龄变化工具的信息
        if (AppConfig.toolboxList != null) {
            // The first toolbox entry whose type is "TYPE_AGE" is used. With none, ageToolInfo
            // stays null, which hides the cost hint and makes the make button do nothing.
            for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
                if (AppConfig.toolboxList.get(i).getType().equals("TYPE_AGE")) {
                    ageToolInfo = AppConfig.toolboxList.get(i);
                    break;
                }
            }
        }

        onPostResumeHook();

        setContentView(R.layout.act_repair_age_new2);
        // Pressing back on this dialog marks the job as sent to the background, which enables the
        // completion broadcast.
        workingDialog = new LoadingDialog2(this, "制作中，您可以稍后查看", false, false, true);
        workingDialog.setBackListener(new LoadingDialog2.OnBackListener() {
            @Override
            public void onBack() {
                dialogDismissed = true;
            }
        });

        initHandler();
        bindViews();
        setupListeners();

        // 有历史记录时读取结果集，否则查询本地是否已制作过
        if (repairedPic != null) {
            // The stored map is read from the file the record points at; the unchecked cast
            // assumes writeObjectToFile stored a Map.
            picImage.setVisibility(View.GONE);
            resultMap = (Map<String, String>) StorageUtils.readObjectFromFile(new File(repairedPic.getPath()));
            // 考虑到传递过来的参数的正确性
            if (resultMap != null) {
                // The try only wraps building and sending the message.
                try {
                    Message msg = uiHandler.obtainMessage();
                    msg.what = MSG_PROCESS_START;
                    msg.obj = 20;
                    uiHandler.sendMessage(msg);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    refreshPointsUi();
                }
            } else {
                refreshPointsUi();
            }
        } else {

            //查询数据库数据,判断是否被制作过
            List<RepairedPIC> localPics = RepairedPicDao.getInstance().queryPics("FileMd5=? and MakeType=?"
                    , new String[]{Md5Utils.getFileMd5(new File(picPath)), "年龄变化"});
            //已经有制作记录在本地
            if (localPics != null && localPics.size() != 0) {
                //刷新页面,赋值
                repairedPic = localPics.get(0);
                // The first row with a matching file MD5 and make type is reused, as if it had
                // come from history.
                resultMap = (Map<String, String>) StorageUtils.readObjectFromFile(new File(localPics.get(0).getPath()));
                if (resultMap != null) {
                    try {
                        Message msg = uiHandler.obtainMessage();
                        msg.what = MSG_PROCESS_START;
                        msg.obj = 20;
                        picImage.setVisibility(View.GONE);
                        uiHandler.sendMessage(msg);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        refreshPointsUi();
                    }
                } else {
                    refreshPointsUi();
                }
            } else {
                refreshPointsUi();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing queued messages keeps them from touching views after destroy; the player is
        // released and cleared.
        if (uiHandler!=null){
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Re-checks the price and balance on return, for example from the VIP screen, but only while
     * the make button is still visible; the logic is the same as the hint part of refreshPointsUi.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 如果页面当前展示，我们刷新下图的提示
        if (makeLayout.getVisibility() == View.VISIBLE && ageToolInfo != null && UserSessionManager.getCurrentUser() != null) {
            int costPoints;
            if (UserSessionManager.isVip()) {
                costPoints = ageToolInfo.getCostPoints();
            } else {
                costPoints = ageToolInfo.getNotVipCostPoints();
            }
            if (costPoints > 0) {
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(String.format("消耗%d积分", costPoints));
                if (UserSessionManager.getCurrentUser().getDiamonds() >= costPoints) {
                    pointsTipText.setVisibility(View.GONE);
                } else {
                    pointsTipText.setVisibility(View.VISIBLE);
                }
            } else {
                detailText.setVisibility(View.GONE);
                pointsTipText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the views and wires the clicks that need the activity or custom listeners. The make
     * button's clicks reach onClick through its cli_make2 id.
     */
    private void bindViews() {

        makeLayout = (ConstraintLayout) findViewById(R.id.cli_make2);
        makeLayout.setOnClickListener(this);
        detailText = (TextView) findViewById(R.id.tv_detail);
        pointsTipText = (TextView) findViewById(R.id.tv_points_tip);

        // 视频2
        videoFallItem = (AgeItemView) findViewById(R.id.ageItem_video_fall);
        videoStopIcon = (ImageView) findViewById(R.id.iv_videostop);
        videoSeekBar = (SeekBar) findViewById(R.id.seekBar_video);
        // 图片
        picImage = (ImageView) findViewById(R.id.iv_pic);
        // 视频
        videoSurface = (SurfaceView) findViewById(R.id.surfaceView);
        // 图片
        masterItem = (AgeItemView) findViewById(R.id.ageItem_master);
        // 视频
        videoItem = (AgeItemView) findViewById(R.id.ageItem_video);

        // 单独设置添加事件
        videoItem.setVideoImagClickListener(new AgeItemView.VideoClickListener() {
            // A tap on the corner icon of a video item that is not shown selects it; a tap on the
            // one already shown toggles between play and pause.
            @Override
            public void onVideoClick() {
                // 点击事件
                if (repairedPic != null) {
                    if (currentMode != videoMode) {
                        selectItem(videoItem);
                    } else {
                        videoPlaying = !videoPlaying;
                        if (videoPlaying) {
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                            }
                            videoItem.setVideoImagStatus(true);
                            videoStopIcon.setVisibility(View.GONE);
                        } else {
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                            }
                            videoItem.setVideoImagStatus(false);
                            videoStopIcon.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    ToastUtils.showToastInApp("请先点击制作");
                }

            }
        });
        // Only videoItem's corner icon display is set here (on), and masterItem's is turned off;
        // videoFallItem's display setting is left as it is.
        videoItem.setVideoImagDisplay(true); // 显示角标
        masterItem.setVideoImagDisplay(false); // 隐藏角标
        videoSurface.setOnClickListener(this);

    }

    private void setupListeners() {

        // The returned channel string is discarded.
        AppUtil.getMetaDataString("UMENG_CHANNEL");

        // Both dialogs are created once and reused for every show.
        payDialog = new PayOrAdDialog(this);
        payDialog.setClickListener(this);
        adLoadingDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false, false, false);

        picImage.setImageBitmap(originalBitmap);
        masterItem.setContent(R.mipmap.age_item_master, "照片");
        videoItem.setContent(R.mipmap.age_item_master, "变老");
        videoFallItem.setContent(R.mipmap.age_item_master, "变年轻");

        masterItem.setOnClickListener(this);
        videoItem.setOnClickListener(this);
        videoFallItem.setOnClickListener(this);

        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Seek position i is looked up as the string key "i", decoded and shown; for example,
            // position 3 shows resultMap.get("3"). It acts only once a result exists.
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (repairedPic != null) {
                    String url = resultMap.get("" + i);
                    Bitmap bitmap = ImageUtils.decodeBase64Bitmap(url);
                    showBitmap(bitmap);
                }
            }

            // Starting a drag switches to photo mode, which pauses the video so the chosen frame
            // is visible.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (repairedPic!=null){
                    selectItem(masterItem);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        videoSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // The player is created lazily on the first surface creation that has a "video"
                // path, then bound to this holder and started on a loop.
                String url = resultMap.get("video");
                if (!TextUtils.isEmpty(url)) {
                    // 初始化媒体播放器
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                    }
                    // 设置数据源
                    try {
                        mediaPlayer.reset();
                        // 设置循环播放属性
                        mediaPlayer.setLooping(true);
                        mediaPlayer.setDisplay(surfaceHolder);
                        mediaPlayer.setDataSource(url);
                        mediaPlayer.prepare(); // 准备
                        mediaPlayer.start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // 视频适配
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoSurface.getLayoutParams();
                // The surface is resized to keep the video's aspect ratio within its current size.
                // For example, a 720x1280 video (ratio 0.5625) in a 1080x1500 surface (ratio 0.72)
                // is the narrower one, so the height stays 1500 and the width becomes
                // 1500*720/1280 = 843, with integer division dropping .75.
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();
                int layoutWidth = videoSurface.getWidth();
                int layoutHeight = videoSurface.getHeight();
                DebugLog.error("设置之前layoutParams.width = " + layoutParams.width + ",layoutParams.heght = " + layoutParams.height);
                // 比较视频的宽高比例和SurfaceView的宽高比例，按比例缩放视频
                if ((double) videoWidth / videoHeight > (double) layoutWidth / layoutHeight) {
                    // 视频相较于SurfaceView更宽，以框的宽为准
                    layoutParams.width = layoutWidth;
                    layoutParams.height = layoutWidth * videoHeight / videoWidth;
                } else {
                    // 视频相较于SurfaceView更窄，以框的高为准
                    layoutParams.height = layoutHeight;
                    layoutParams.width = layoutHeight * videoWidth / videoHeight;
                }
                DebugLog.error("设置之后layoutParams.width = " + layoutParams.width + ",layoutParams.heght = " + layoutParams.height);
                videoSurface.setLayoutParams(layoutParams);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Only a playing player is stopped and reset. A paused one keeps its state until
                // selectItem or surfaceCreated resets it.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop(); // 停止播放视频
                    mediaPlayer.reset();
                }
            }
        });

        // 返回
        findViewById(R.id.iv_back).setOnClickListener(this);
        // 保存
        saveButton = (TextView) findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);
        // Same toggle logic as videoItem's corner icon, but for mode 2 and the "videoOrder" file.
        videoFallItem.setVideoImagClickListener(new AgeItemView.VideoClickListener() {
            @Override
            public void onVideoClick() {
                // 点击事件
                if (repairedPic != null) {
                    if (currentMode != 2) {
                        selectItem(videoFallItem);
                    } else {
                        videoPlaying = !videoPlaying;
                        if (videoPlaying) {
                            if (mediaPlayer != null) {
                                mediaPlayer.start();
                            }
                            videoFallItem.setVideoImagStatus(true);
                            videoStopIcon.setVisibility(View.GONE);
                        } else {
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                            }
                            videoFallItem.setVideoImagStatus(false);
                            videoStopIcon.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    ToastUtils.showToastInApp("请先点击制作");
                }

            }
        });
    }

    /**
     * Copies the video into the pictures directory under a millisecond name on a pool thread, then
     * hands the new path to the main thread through VideoCopyUiTask.
     */
    private class VideoCopyTask implements Runnable {
        private final RepairAgeActivityNew activity;
        private final String videoPath;
        private final LoadingDialog2 dialog;

        public VideoCopyTask(RepairAgeActivityNew activity, String videoPath, LoadingDialog2 dialog) {
            this.activity = activity;
            this.videoPath = videoPath;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            String toPath = new File(StorageUtils.getPicturesDir(), System.currentTimeMillis() + ".mp4").getAbsolutePath();
            StorageUtils.copyFile(videoPath, toPath);
            activity.runOnUiThread(new VideoCopyUiTask(this, toPath));
        }
    }

    /**
     * Already on the main thread, so its runOnUiThread call runs SaveVideoRunnable immediately
     * instead of queuing it.
     */
    private class VideoCopyUiTask implements Runnable {
        private final VideoCopyTask task;
        private final String absolutePath;

        public VideoCopyUiTask(VideoCopyTask task, String absolutePath) {
            this.task = task;
            this.absolutePath = absolutePath;
        }

        @Override
        public void run() {
            task.activity.runOnUiThread(new SaveVideoRunnable(this));
        }
    }

    /**
     * Sends the scan notification and shows the success dialog, then closes the download dialog,
     * reading both the activity and the dialog through the task chain.
     */
    private class SaveVideoRunnable implements Runnable {
        private final VideoCopyUiTask uiTask;

        public SaveVideoRunnable(VideoCopyUiTask uiTask) {
            this.uiTask = uiTask;
        }

        @Override
        public void run() {
            uiTask.task.activity.notifyVideoSaved(uiTask.absolutePath);
            uiTask.task.dialog.dismissDialog();
        }
    }

    /**
     * Chooses between a synchronous copy and a background copy. The background copy with a
     * progress dialog is used when the channel meta-data equals one particular channel name, or
     * when the history flag is on and the user is not VIP. Otherwise the copy runs right here on
     * the calling thread, before notifying.
     */
    private void saveVideoFile(String videoPath) {
        String channelName = AppUtil.getMetaDataString("UMENG_CHANNEL");
        boolean oversaeChannel = AppConfig.isHistoryEnabled && !UserSessionManager.isVip();
        String openInfo = null;
        if (channelName.equals("oppo")) {
            openInfo = "AI生成";
        }
        // openInfo serves only as a flag for the channel match; its text is not used anywhere
        // else.
        if (openInfo != null || oversaeChannel) {
            LoadingDialog2 saveDialog = new LoadingDialog2(this, "正在下载...请稍后", false, false, false);
            saveDialog.showDialog();
            ThreadPoolOperator.getInstance().execute(new VideoCopyTask(this, videoPath, saveDialog));
        } else {
            String toPath = new File(StorageUtils.getPicturesDir(), System.currentTimeMillis() + ".mp4").getAbsolutePath();
            StorageUtils.copyFile(videoPath, toPath);
            notifyVideoSaved(toPath);
        }
    }

    /**
     * Asks the media scanner to index the copied file, then shows a success dialog whose confirm
     * action is empty.
     */
    private void notifyVideoSaved(String toPath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(toPath));
        intent.setData(uri);
        sendBroadcast(intent);

        PaintingStatusDialog statusDialog = new PaintingStatusDialog(this, "视频保存成功！", false, false, false,
                new PaintingStatusDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }
                }
                , 1, null);
        statusDialog.showDialog();
    }
}
