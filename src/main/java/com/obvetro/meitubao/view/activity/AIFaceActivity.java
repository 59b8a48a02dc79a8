/*
 * Lets the user pick a face image, optionally paint a mask over it that is sent for inpainting,
 * then submit the reference image and face image as one face-swap task and follow it until the
 * result is saved. onCreate takes the source record from RepairedPicStore and picks the reference
 * path; bindViews and initDialogsAndListeners then wire the views, dialogs, seek bar and receiver.
 * A picked image goes through onActivityResult and startCrop to setupDoodleView. The make button
 * checks phone binding and diamonds, then generateRepair runs TextToImageTask on a pool thread.
 * onUploadResult posts msgStart, and ActivityHandler inserts a STARTED record and calls
 * pollTaskStatus, whose socket callbacks post back to the handler. Fields such as taskId,
 * faceswapPath, sourceBitmap and faceBitmap carry state between these steps and across threads.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AdDisplayPolicy;
import com.obvetro.meitubao.utils.AppInfo;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.PrefsHelper;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.PaintingsAdDialog;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PointsDialog;
import com.obvetro.meitubao.view.ui.pop.ImageSourcePopup;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleCallback;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleColor;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleController;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleShape;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleTouchDetector;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.doodle.PenType;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleElement;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodlePen;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * AI换脸
 */

public class AIFaceActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, MessageListener {

    /**
     * startCrop starts CropActivity with this code. Its value equals reqCrop, so the crop result
     * is handled by the reqCrop case in onActivityResult. Changing only one of the two would leave
     * crop results unhandled.
     */
    public final int cropRequestCode = 258;

    //模式
    public int mode = -1;

    //上一个模式
    public int previousMode = -1;

    //右下对勾按钮
    public Button okButton;

    //选择图片
    public ImageSourcePopup albumPopup;

    //选择图片布局
    public ConstraintLayout albumLayout;

    //拖动条
    public SeekBar sizeSeekBar;

    //修复布局
    public ConstraintLayout repairContainer;

    //制作布局
    public ConstraintLayout makeLayout;

    //涂抹布局
    public ConstraintLayout daubLayout;

    //线条布局
    public ConstraintLayout lineLayout;

    //橡皮擦布局
    public ConstraintLayout eraseLayout;

    //撤销布局
    public ConstraintLayout recallLayout;

    //重新选择参考图布局
    public ConstraintLayout top5Layout;

    //涂抹文字
    public TextView daubText;

    //线条文字
    public TextView lineText;

    //橡皮擦文字
    public TextView eraseText;

    //消耗积分说明
    public TextView detailText;

    //涂抹图片
    public ImageView daubIcon;

    //线条图片
    public ImageView lineIcon;

    //橡皮擦图片
    public ImageView eraseIcon;

    //换脸涂抹控制器
    public DoodleController doodleHelper;

    public LayoutInflater inflater;

    /**
     * Created during field initialisation with the no-argument Handler constructor, so it is bound
     * to the looper of the thread that builds the activity. Worker threads and socket callbacks
     * post msg* codes here so that views are touched only on that thread. onDestroy drops its
     * pending messages.
     */
    public final ActivityHandler uiHandler = new ActivityHandler(this);
    /**
     * These are message codes for uiHandler only and never reach onActivityResult, so sharing
     * values with request codes (262, 263, 264) does no harm. They must stay distinct from each
     * other, including the literal 258 handled in handleMessage.
     */
    public final int msgQueueCount = 262;//排队人数
    /**
     * obj carries the TextToImagInfo received by the socket's onSuccess callback.
     */
    public final int msgSuccess = 263;//制作成功
    /**
     * obj carries the error text as a String. The handler shows it in FailDialog when the app is
     * in the foreground, or puts it in the background broadcast otherwise.
     */
    public final int msgError = 264;
    /**
     * obj carries the new task id posted by onUploadResult. Handling it inserts the STARTED record
     * and starts polling.
     */
    public final int msgStart = 265;
    /**
     * obj carries the inpainted Bitmap decoded in repairImage inside setupDoodleView.
     */
    public final int msgBitmapReady = 293;
    /**
     * Queue position travels in arg1, not obj, and only positive positions are posted.
     */
    public final int msgQueuePosition = 273;
    /**
     * Shares the msgError branch in handleMessage, so it expects a String in obj as well.
     */
    public final int msgUnused274 = 274;
    /**
     * Handling closes the progress dialogs and shows a fixed sensitive-content notice whose
     * buttons do nothing.
     */
    public final int msgSensitiveWord = 275;
    /**
     * Posted by the socket's onStarted callback. The handler switches the dialogs to their
     * in-progress text and picks the backstage hint from SessionState.isPendingRefresh.
     */
    public final int msgSocketError = 278;

    /**
     * Registered in initDialogsAndListeners and unregistered in onDestroy only when non-null.
     */
    public UpdateNumberBroadcast updateReceiver;

    //等待弹窗
    public ExecuteDialog waitDialog;

    //成功弹窗
    public PaintingStatusDialog successDialog;

    //上一次成功的任务ID
    public String lastTaskId = "null";

    //描述关键词
    public String keyWords;

    //任务ID
    public String taskId;

    //支付弹窗
    public PayOrAdDialog adDialog;

    //图片视图
    public DoodleView doodleView;

    //广告加载弹窗
    public AdProgressDialog adProgressDialog;

    //制片完成的本地路径
    public String repairedPath;

    //种子
    public String seed;

    //判断当前只能制作一张图片
    public boolean running = false;

    //加载对话框
    public LoadingDialog2 eraseWaitDialog;

    //原图Bitmap
    public Bitmap sourceBitmap;

    //参考图
    public ImageView referImage;

    //个人积分
    public TextView integralText;

    //功能点数提示
    public TextView pointsTipText;

    //积分Dialog
    public PointsDialog pointsDialog;

    public boolean loadingFlag = false;

    //浮窗布局
    public ConstraintLayout floatingLayout;

    //浮窗坐标
    public int locationX, locationY;

    //请求码
    public final int reqPickMulti = 256;//相册多选
    /**
     * CameraActivity returns the photo path in the "path" extra, and that path goes straight to
     * startCrop.
     */
    public final int reqCamera = 257; //本地相机
    /**
     * Has the same value as cropRequestCode, which startCrop uses, so crop results land in this
     * case of onActivityResult.
     */
    public final int reqCrop = 258; //裁剪
    public final int reqTextToImg = 261;
    public final int reqImgToImg = 262;
    public final int reqPathImg = 263;
    public final int reqMatting = 264;
    public final int reqPainting = 321;

    //合成弹窗
    public PaintingsAdDialog backstageDialog;
    /**
     * Created in initDialogsAndListeners and replaced by a new instance each time
     * showGeneratingHint takes its first branch. The handler and the socket callbacks always
     * update whichever instance the field holds at that moment.
     */
    public PaintingStatusDialog paintingsDialog;

    //上传等待弹窗，排队人数
    public CommonDialog queueDialog;

    //生成的画作
    public RepairedPIC repairedPic;

    //数据信息
    public RepairedPIC sourcePic = null;

    public boolean cropFlag = false;

    //等待制作
    public final int msgNetworkDone = 0x1117;

    /**
     * 生成的新图片
     */
    public Bitmap resultBitmap;

    /**
     * 原图的地址
     */
    public String originalPath;

    /**
     * 附加图的地址
     */
    public String additionalImagePath;

    public int unusedLimit = 2048;

    //选中的图片下标
    public int selectPosition;

    /**
     * onAdShown resets this to false and onRewarded sets it to true. onAdClose submits the task
     * only when it is true, so a closed ad with no reward submits nothing.
     */
    public boolean adRewarded = false;
    /**
     * True from onAdShown until onAdClose or onFailed. If a task succeeds while it is true for a
     * non-VIP user, successDialog is shown instead of the result screen opening.
     */
    public boolean pendingGenerate = false;
    /**
     * The face image path. It is set from the picker or camera result, replaced by a copy in
     * repaired_befor after cropping and again after each inpainting, sent to textToImage, stored
     * in the records, and reset to null by the cli_top_5 branch.
     */
    public String faceswapPath = null;
    /**
     * The reference image path chosen in onCreate, either from the record's image list at
     * selectPosition or from its original path. It is sent to textToImage and copied into the
     * STARTED record.
     */
    public String sourceImagePath = null;
    /**
     * The face image sent to inpaintImage together with the mask. After each successful inpainting
     * it is replaced by the returned image, so repeated erasing builds on earlier results.
     */
    public Bitmap faceBitmap = null;

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // One listener serves this activity's views, the ImageSourcePopup entries and the
        // PayOrAdDialog buttons, because initDialogsAndListeners passes this activity to both as
        // their click listener.
        switch (view.getId()) {
            case R.id.bt_goPay:
            case R.id.ll_myIntegral:
                // The pay and integral buttons close the pay-or-ad dialog first if it is showing,
                // then open the VIP page through openVip.
                if (adDialog != null && adDialog.isShowing())
                    adDialog.dismissDialog();
                openVip();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.cli_top_5:
                //放弃该参考图，重新选择
                albumLayout.setVisibility(View.VISIBLE);
                sizeSeekBar.setVisibility(View.GONE);
                if (okButton.getVisibility() == View.VISIBLE)
                    okButton.setVisibility(View.GONE);
                // The tools and the doodle view are cleared only when a view exists. mode goes
                // back to -1 so that the next switchTool call applies whatever index it gets
                // instead of returning early as a repeat.
                if (doodleView != null) {
                    mode = -1;
                    daubText.setSelected(false);
                    lineText.setSelected(false);
                    eraseText.setSelected(false);
                    daubIcon.setSelected(false);
                    lineIcon.setSelected(false);
                    eraseIcon.setSelected(false);
                    doodleView = null;
                    faceswapPath = null;
                    // Removing the container's children detaches the old DoodleView. With
                    // doodleView null, switchTool and generateRepair again report that no image is
                    // loaded.
                    repairContainer.removeAllViews();
                }
                break;
            case R.id.cli_album:
                if (albumPopup != null)
                    albumPopup.show(view);
                break;
            case R.id.cli_make2:
                String phoneNumber = UserSessionManager.getCurrentUser().getPhoneNumber();
                //验证手机号
                // 例如 huawei
                String userAgent = AppInfo.getMetaDataString("UMENG_CHANNEL");
                // The channel string read from manifest meta-data decides which phone-binding rule
                // applies before a task can be submitted.
                boolean isHuawei = userAgent.equals("huawei");
                Boolean isFirstShowToutiaoDialog = userAgent.equals("toutiao");
                // For this channel, a user without a phone number sees the binding dialog once.
                // The stored flag is cleared before the dialog is shown, so later taps go on to
                // the checks below.
                if (isFirstShowToutiaoDialog && TextUtils.isEmpty(phoneNumber)) {
                    Boolean isDisplay = PrefsHelper.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING");
                    if (isDisplay) {
                        PrefsHelper.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", false);
                        BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onDismiss() {
                                // Only dismissal starts the one-key login; onConfirm does nothing.
                                OneKeyLoginUtil.startOneKeyLogin(AIFaceActivity.this);
                            }
                        }, 0);
                        bindPhoneDialog.show();
                        return;
                    }
                }
                // For this channel, a user without a phone number is sent to one-key login on
                // every tap, with no dialog, and no task is submitted.
                if (TextUtils.isEmpty(phoneNumber) && isHuawei) {
                    OneKeyLoginUtil.startOneKeyLogin(this);
                    return;
                }
                // A VIP user without a phone number sees the binding dialog only when the tutorial
                // switch and the BIND_PHONE preference are both on. Unlike the earlier branch, the
                // preference is not cleared, so the dialog returns on each tap.
                if (UserSessionManager.isVip()) {
                    if (TextUtils.isEmpty(phoneNumber)) {
                        if (AppConfig.isShowTutorialEnabled) {
                            if (PrefsHelper.getInstance().getBoolean("BIND_PHONE")) {
                                BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                                    @Override
                                    public void onConfirm() {

                                    }

                                    @Override
                                    public void onDismiss() {
                                        OneKeyLoginUtil.startOneKeyLogin(AIFaceActivity.this);
                                    }
                                }, AppConfig.tempCounter);
                                bindPhoneDialog.show();
                                return;
                            }
                        }
                    }
                }
                // While AppConfig.isOfflineCacheEnabled is true, a tap only reopens the wait dialog and never
                // submits another task.
                if (AppConfig.isOfflineCacheEnabled) {
                    if (waitDialog != null)
                        waitDialog.showDialog();
                    return;
                } else {
                    checkDiamondsAndSubmit();
                }
                break;
            case R.id.bt_playVedio:
                //播放视频
                adDialog.dismissDialog();
                adProgressDialog.setHintText("广告加载中...");
                adProgressDialog.show();
                AdManager.getInstance(this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onFailed() {
                        // A failed ad clears pendingGenerate and submits nothing.
                        pendingGenerate = false;
                        running = true;
                        adProgressDialog.hide();
                    }

                    @Override
                    public void onAdShown() {
                        // Resetting adRewarded here means only a reward earned during this showing
                        // lets onAdClose submit.
                        pendingGenerate = true;
                        adRewarded = false;
                        adProgressDialog.hide();
                    }

                    @Override
                    public void onRewarded() {
                        // The diamond change is sent off the main thread. The balance label is
                        // refreshed through runOnUiThread, and a failure is only printed.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A change of -2 diamonds is sent with the label "看广告".
                                    int adDiamonds = 2;
                                    MeituApi.getInstance().updateDiamonds(-adDiamonds, "看广告", null);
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
                        adProgressDialog.hide();
                        dismissDialogs();
                    }

                    @Override
                    public void onAdClose() {
                        // After the ad closes, the floating view is reattached. If a reward was
                        // earned, generateRepair is called directly, skipping the balance check in
                        // checkDiamondsAndSubmit. Its checked exceptions become msgError messages
                        // carrying the exception text.
                        FloatingViewManager.getInstance().attachTo(AIFaceActivity.this);
                        pendingGenerate = false;
                        if (adRewarded) {
                            try {
                                generateRepair();
                            } catch (IOException e) {
                                Message message = uiHandler.obtainMessage();
                                message.obj = e.getMessage();
                                message.what = msgError;
                                uiHandler.sendMessage(message);
                                e.printStackTrace();
                            } catch (JSONException e) {
                                Message message = uiHandler.obtainMessage();
                                message.obj = e.getMessage();
                                message.what = msgError;
                                uiHandler.sendMessage(message);
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            case R.id.iv_vip:
                // Builds the same intent as openVip but does not close adDialog first.
                Intent intent = new Intent(this, PayVipActivity.class);
                intent.putExtra("PAY_TYPE", 1);
                intent.putExtra("extra_order_from", "AI换脸");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            case R.id.tv_cancel:
                if (albumPopup != null)
                    albumPopup.hide();
                break;
            case R.id.tv_alumselect:
                if (albumPopup != null)
                    albumPopup.hide();

                // sourceType 0 here and 1 for tv_painting select the picker's source.
                ImagePicker.getInstance().setTitle("").setShowCamera(false).setMultiMode(true).setCrop(false).setSelectLimit(1).setSourceType(0).setImageLoader(new GlideImageLoader()).start(this, reqPickMulti, null);
                break;
            case R.id.tv_camera:
                if (albumPopup != null)
                    albumPopup.hide();
                // Opens the camera with id 0 and no outline overlay. The result comes back under
                // reqCamera.
                Intent intentCamera = new Intent(this, CameraActivity.class);
                intentCamera.putExtra("extra_camera_id", 0);
                intentCamera.putExtra("extra_show_outline", false);
                startActivityForResult(intentCamera, reqCamera);
                break;
            case R.id.tv_painting:
                if (albumPopup != null)
                    albumPopup.hide();
                // Same picker setup as the album entry except for sourceType 1.
                ImagePicker.getInstance().setTitle("").setShowCamera(false).setMultiMode(true).setCrop(false).setSelectLimit(1).setSourceType(1).setImageLoader(new GlideImageLoader()).start(this, reqPickMulti, null);
                break;
            case R.id.iv_dialog_close:
                adDialog.dismissDialog();
                break;
            case R.id.cli_daub: //涂抹
                switchTool(0);
                break;
            case R.id.cli_line: //直线
                switchTool(1);
                break;
            case R.id.cli_erase: //橡皮擦
                switchTool(2);
                break;
            case R.id.but_ok:
                // Saving needs at least one stroke. save(0, 0) makes the onSaved callback in
                // setupDoodleView receive what 0, the only value that starts the inpainting
                // request. The erase wait dialog stays up until msgBitmapReady or the AppException
                // path closes it.
                if (doodleView.hasDoodle()) {
                    okButton.setVisibility(View.GONE);
                    eraseWaitDialog.showDialog();
                    if (doodleView != null) {
                        doodleView.prepareSave();
                        doodleView.isTouching = false;
                        doodleView.save(0, 0);
                    }
                } else {
                    ToastUtils.showToastInApp("请先进行涂抹~");
                }
                break;
            case R.id.cli_recall: //撤销
                if (doodleView != null)
                    doodleView.undo();
                break;
        }
    }

    /**
     * 切换涂抹工具（涂抹 / 直线 / 橡皮擦）。
     */
    public final void switchTool(int index) {
        // Tools need a loaded image. Without doodleView only a toast is shown and mode does not
        // change.
        if (doodleView == null) {
            ToastUtils.showToastInApp("请导入图片~");
            return;
        }
        // Picking the tool that is already active returns here, so its brush size and strokes are
        // not reset.
        if (index == mode) return;
        switch (index) {
            // Daub: brush size 50, manual repair on, and strokes in the rransparent colour.
            // Earlier strokes are cleared unless the previous tool was the eraser. For example,
            // line then daub clears the line strokes, but eraser then daub keeps the mask being
            // edited.
            case 0:// 涂抹
                if (doodleView != null) {
                    sizeSeekBar.setProgress(50);
                    doodleView.setManualrepair(true);
                    doodleView.setPen(PenType.BRUSH);
                    doodleView.setEditMode(false);
                    if (previousMode != 2)
                        doodleView.clear();
                    mode = 0;
                    daubText.setSelected(true);
                    lineText.setSelected(false);
                    eraseText.setSelected(false);
                    previousMode = 0;
                    daubIcon.setSelected(true);
                    lineIcon.setSelected(false);
                    eraseIcon.setSelected(false);
                    if (doodleView != null) {
                        doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
                        doodleView.setShape(DoodleShape.HAND_WRITE);
                    }
                }
                break;
            case 1:// 直线
                // Line: brush size 5, manual repair off, black strokes. Existing strokes are kept.
                sizeSeekBar.setProgress(5);
                doodleView.setManualrepair(false);
                if (doodleView != null) {
                    doodleView.setPen(PenType.BRUSH);
                    doodleView.setEditMode(false);
                    previousMode = 1;
                    mode = 1;
                    daubText.setSelected(false);
                    lineText.setSelected(true);
                    eraseText.setSelected(false);
                    daubIcon.setSelected(false);
                    lineIcon.setSelected(true);
                    eraseIcon.setSelected(false);
                    if (doodleView != null) {
                        doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.black)));
                        doodleView.setShape(DoodleShape.HAND_WRITE);
                    }
                }
                break;
            // Eraser: only the pen changes. Brush size and colour stay as the previous tool left
            // them.
            case 2://橡皮擦
                if (doodleView != null) {
                    doodleView.setEditMode(false);
                    mode = 2;
                    previousMode = 2;
                    daubText.setSelected(false);
                    lineText.setSelected(false);
                    eraseText.setSelected(true);
                    daubIcon.setSelected(false);
                    lineIcon.setSelected(false);
                    eraseIcon.setSelected(true);
                    doodleView.setPen(PenType.ERASER);
                }
                break;
        }
    }

    /**
     * 提交换脸任务：先校验积分余额，充足则调用 generateRepair，不足则弹积分/广告弹窗。
     */
    public final void checkDiamondsAndSubmit() {
        // VIP costs 2 and others 3. For example, a non-VIP with 2 diamonds fails 3 <= 2 and gets
        // updateAdPopup(3); with 3 or more diamonds the task is submitted.
        int cost = UserSessionManager.isVip() ? 2 : 3;
        if (cost <= UserSessionManager.getCurrentUser().getDiamonds()) {
            try {
                generateRepair();
            } catch (IOException e) {
                Message message = uiHandler.obtainMessage();
                message.obj = e.getMessage();
                message.what = msgError;
                uiHandler.sendMessage(message);
                e.printStackTrace();
            } catch (JSONException e) {
                Message message = uiHandler.obtainMessage();
                message.obj = e.getMessage();
                message.what = msgError;
                uiHandler.sendMessage(message);
                e.printStackTrace();
            }
        } else {
            updateAdPopup(cost);
        }
    }

    /**
     * 上传原图与换脸图，创建换脸任务，将返回的任务ID交给 onUploadResult。
     */
    public class TextToImageTask implements Runnable {
        @Override
        public void run() {
            try {
                // Runs on a ThreadPoolOperator thread. locationX and locationY are the floating
                // layout's window position measured in bindViews. A null result goes through
                // onUploadResult to msgError.
                String result = MeituApi.getInstance().textToImage(AIFaceActivity.this, sourceImagePath, faceswapPath, locationX, locationY);
                onUploadResult(result);
            } catch (AppException e) {
                Message message = uiHandler.obtainMessage();
                // The exception class prefix is removed from the message so the dialog shows only
                // the text after it. Only AppException is caught here.
                message.obj = e.getMessage().replace("com.obvetro.meitubao.client.MSGException:", "");
                message.what = msgError;
                uiHandler.sendMessage(message);
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches every msg* code on the main thread. It holds the activity only through a
     * WeakReference and ignores messages once that reference is cleared, but its branches read and
     * write the outer activity's fields directly.
     */
    public class ActivityHandler extends Handler {
        public WeakReference<AIFaceActivity> activityWeakReference;

        public ActivityHandler(AIFaceActivity paintFragment) {
            activityWeakReference = new WeakReference<>(paintFragment);
        }


        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            AIFaceActivity aiFaceAct = activityWeakReference.get();
            // One broadcast intent is built per message. Only the msgError and msgSuccess branches
            // fill and send it, and only when the app is judged to be in the background.
            Intent intent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
            if (aiFaceAct != null) {
                switch (msg.what) {
                    case msgError:
                    case msgUnused274:
                        FloatingViewManager.getInstance().hideProgress();
                        dismissDialogs();
                        // Clearing this flag lets new tasks be submitted again. While it is true,
                        // the make button only reopens waitDialog and generateRepair does nothing.
                        AppConfig.isOfflineCacheEnabled = false;
                        String error = (String) msg.obj;
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", 1);
                        bundle.putString("type", "文字转画作");
                        bundle.putString("taskId", taskId);
                        bundle.putString("Exception", error);
                        intent.putExtras(bundle);
                        //应用在前台运行不发通知
                        if (AppTu.getInstance().getAppContext() == AIFaceActivity.this || AppInfo.checkForegroundState(AIFaceActivity.this)) {
                            RepairedPicDao.getInstance().updatePathAndSize(taskId, repairedPath, 0, 0, "FAILED");
                            if (PrefsHelper.getInstance().getBoolean("Floating_Window")) {
                                FloatingViewManager.getInstance().showMessage(taskId);
                            }
                            dismissDialogs();
                            FailDialog failDialog = new FailDialog(AIFaceActivity.this, "画作制作失败", error, new FailDialog.ActionListener() {
                                @Override
                                public void onClone() {

                                }

                                @Override
                                public void onBack() {

                                }
                            }, R.mipmap.iv_painting_fail, taskId, selectPosition, "再画一张");
                            failDialog.showDialog();

                        } else {
                            intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                            AppTu.getInstance().sendBroadcast(intent, null);
                        }
                        running = false;
                        break;
                    case msgStart:
                        // sourcePic must be non-null here, because its getters are called
                        // unconditionally while the STARTED record is filled from it.
                        taskId = (String) msg.obj;
                        repairedPath = null;
                        RepairedPIC paintings = new RepairedPIC();
                        paintings.setCreateTime(System.currentTimeMillis());
                        paintings.setUpdateTime(System.currentTimeMillis());
                        paintings.setPaintingsStatus("STARTED");
                        paintings.setPaintingsId(taskId);
                        paintings.setResourceType(4);
                        paintings.setKeyWords(keyWords);
                        paintings.setNegative_prompt(null);
                        paintings.setControlNetType("Face-Optimize");
                        paintings.setDescribe(sourcePic.getDescribe());
                        paintings.setPaintingsTitle("AI换脸");
                        paintings.setTitle("生成画作");
                        paintings.setShape(sourcePic.getShape());
                        paintings.setEnhance(sourcePic.isEnhance());
                        paintings.setNicety(sourcePic.isNicety());
                        paintings.setModelId(sourcePic.getModelId());
                        paintings.setModelName(sourcePic.getModelName());
                        paintings.setTagName(sourcePic.getTagName());
                        paintings.setLoraRate(sourcePic.getLoraRate());
                        paintings.setLoraTag(sourcePic.getLoraTag());
                        paintings.setTagType(sourcePic.getTagType());
                        paintings.setActivateWord(sourcePic.getActivateWord());
                        if (faceswapPath != null) {
                            paintings.setFaceswap(faceswapPath);
                        } else {
                            paintings.setFaceswap(null);
                        }
                        if (sourceImagePath != null) {
                            // The reference image is copied into repaired_befor under a
                            // millisecond timestamp name, so the record points at its own file
                            // rather than the original path.
                            originalPath = new File(StorageUtils.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
                            StorageUtils.copyFile(sourceImagePath, originalPath);
                            paintings.setOriginal_path(originalPath);
                        } else {
                            originalPath = null;
                            paintings.setOriginal_path(null);
                        }
                        DebugLog.info("插入到数据库" + paintings.toString());
                        // The row is inserted before polling starts, so the later
                        // updatePathAndSize and updatePaintingsInfo calls, which look rows up by
                        // taskId, find it.
                        RepairedPicDao.getInstance().insertPic(paintings);
                        pollTaskStatus();
                        break;
                    case msgBitmapReady:
                        // The inpainted image replaces both the displayed bitmap and the face
                        // bitmap, and faceswapPath moves to a new JPEG file at quality 100. The
                        // next inpainting and the submitted task both use this result.
                        faceBitmap = (Bitmap) msg.obj;
                        sourceBitmap = (Bitmap) msg.obj;
                        faceswapPath = new File(StorageUtils.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
                        StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, faceBitmap, faceswapPath);
                        eraseWaitDialog.dismissDialog();
                        setupDoodleView();
                        if (doodleView != null) {
                            // After the rebuild, the brush pen and editing-off mode replace the
                            // EmptyDoodlePen and edit mode that setupDoodleView sets.
                            doodleView.setPen(PenType.BRUSH);
                            doodleView.setEditMode(false);
                        }
                        break;
                    case msgQueuePosition:
                        // paintingsDialog exists from initDialogsAndListeners onward.
                        // backstageDialog is updated only when one has been created by
                        // showBackstageProgress.
                        int position = (int) msg.arg1;
                        paintingsDialog.setProcessText("等待制作中");
                        paintingsDialog.updateStatus("排队制作中，您前面还有" + position + "位");
                        if (backstageDialog != null) {
                            backstageDialog.setHintText("排队制作中，您前面还有" + position + "位");
                        }
                        break;
                    case msgSuccess:
                        dismissDialogs();
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismissDialog();
                        }

                        // The charge runs on a pool thread. VIP users are charged 0, so no call is
                        // made. Others send a change of 3 with the label "AI换脸", and any exception
                        // is ignored silently.
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                int consume = 0;
                                if (UserSessionManager.isVip())
                                    consume = 0;
                                else
                                    consume = 3;
                                if (consume > 0) {
                                    try {
                                        MeituApi.getInstance().updateDiamonds(consume, "AI换脸", null);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onUserUpdated();
                                            }
                                        });
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        });

                        // Each base64 entry in image_list is decoded and saved as its own JPEG in
                        // repaired, and its path is added to paths. resultBitmap ends as the last
                        // image; with three entries, paths holds three paths and the stored width
                        // and height come from the third.
                        TextToImagInfo textToImagInfo = (TextToImagInfo) msg.obj;
                        if (textToImagInfo.getImage_list() != null) {
                            List<String> paths = new ArrayList<>();
                            resultBitmap = null;
                            for (int i = 0; i < textToImagInfo.getImage_list().size(); i++) {
                                String imgStr = textToImagInfo.getImage_list().get(i);
                                Bitmap bitmap = ImageUtils.decodeBase64Bitmap(imgStr);
                                resultBitmap = bitmap;
                                repairedPath = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, resultBitmap, repairedPath);
                                paths.add(repairedPath);
                            }
                            RepairedPIC repairedPic = new RepairedPIC();
                            repairedPic.setCreateTime(System.currentTimeMillis());
                            repairedPic.setUpdateTime(System.currentTimeMillis());
                            repairedPic.setPaintingsStatus("SUCCESS");
                            repairedPic.setPaintingsId(taskId);
                            repairedPic.setSeed(seed);
                            repairedPic.setResourceType(4);
                            repairedPic.setNegative_prompt(sourcePic.getNegative_prompt());
                            // The additional image is saved only when the field is non-empty and
                            // not the literal "null". Otherwise additionalImagePath keeps its
                            // earlier value, which is reset to null only at the end of the
                            // foreground branch below.
                            if (!TextUtils.isEmpty(textToImagInfo.getAdditional_img())) {
                                if (!textToImagInfo.getAdditional_img().equals("null")) {
                                    Bitmap bitmap = ImageUtils.decodeBase64Bitmap(textToImagInfo.getAdditional_img());
                                    additionalImagePath = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                    StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, additionalImagePath);
                                }
                            }
                            repairedPic.setDescribe(sourcePic.getDescribe());
                            repairedPic.setControlNetType("Face-Optimize");
                            if (faceswapPath != null) {
                                repairedPic.setFaceswap(faceswapPath);
                            } else {
                                repairedPic.setFaceswap(null);
                            }
                            if (originalPath != null) {
                                repairedPic.setOriginal_path(originalPath);
                            } else {
                                repairedPic.setOriginal_path(null);
                            }
                            repairedPic.setAdditional_img(additionalImagePath);
                            if (textToImagInfo.getMeta_data() != null)
                                repairedPic.setMeta_data(textToImagInfo.getMeta_data());
                            repairedPic.setPaintingsTitle("AI换脸");
                            if (resultBitmap != null) {
                                repairedPic.setBitmap_width(resultBitmap.getWidth());
                                repairedPic.setBitmap_height(resultBitmap.getHeight());
                            }
                            repairedPic.setModelId(sourcePic.getModelId());
                            repairedPic.setDescribe(sourcePic.getDescribe());
                            repairedPic.setKeyWords(keyWords);
                            repairedPic.setTagName(sourcePic.getTagName());
                            repairedPic.setModelName(sourcePic.getModelName());
                            repairedPic.setLoraRate(sourcePic.getLoraRate());
                            repairedPic.setLoraTag(sourcePic.getLoraTag());
                            repairedPic.setTagType(sourcePic.getTagType());
                            repairedPic.setActivateWord(sourcePic.getActivateWord());
                            repairedPic.setFace_editor(sourcePic.isFace_editor());
                            repairedPic.setRestore_faces(sourcePic.isRestore_faces());
                            repairedPic.setShape(sourcePic.getShape());
                            repairedPic.setEnhance(sourcePic.isEnhance());
                            repairedPic.setNicety(sourcePic.isNicety());
                            //将最终结果进行替换
                            String json = new Gson().toJson(paths);
                            repairedPic.setImage_list(json);
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("status", 0);
                            bundle1.putString("type", "文字转画作");
                            intent.putExtras(bundle1);
                            // The record is kept on the activity for successDialog's confirm
                            // action and in RepairedPicStore for other screens.
                            AIFaceActivity.this.repairedPic = repairedPic;
                            RepairedPicStore.getInstance().setRepairedPic(repairedPic);
                            //应用在后台运行发通知
                            if (AppTu.getInstance().getAppContext() != AIFaceActivity.this && !AppInfo.checkForegroundState(AIFaceActivity.this)) {
                                DebugLog.info("执行广播");
                                intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                                AppTu.getInstance().sendBroadcast(intent, null);
                            } else {
                                // Sizes fall back to 0 when no bitmap was decoded. The row for
                                // taskId becomes SUCCESS with the additional image path, the JSON
                                // path list and the metadata.
                                RepairedPicDao.getInstance().updatePaintingsInfo(taskId, resultBitmap != null ? resultBitmap.getWidth() : 0, resultBitmap != null ? resultBitmap.getHeight() : 0, "SUCCESS", null, additionalImagePath, "", json, null, AIFaceActivity.this.repairedPic.getMeta_data());
                                // There are three outcomes. With the floating-window preference
                                // on, the floating view shows the result. A non-VIP with
                                // pendingGenerate set gets successDialog. Everyone else goes
                                // straight to UnlockPaintingsNewActivity with the record passed
                                // through PaintingCache.
                                if (PrefsHelper.getInstance().getBoolean("Floating_Window")) {
                                    FloatingViewManager.getInstance().showRepairedPic(AIFaceActivity.this.repairedPic);
                                } else {
                                    if (!UserSessionManager.isVip() && pendingGenerate) {
                                        successDialog.showDialog();
                                    } else {
                                        //查看生成的画作
                                        Intent unlockIntent = new Intent(AIFaceActivity.this, UnlockPaintingsNewActivity.class);
                                        unlockIntent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                                        unlockIntent.putExtra("SHOW_AGAIN", 1);
                                        List<RepairedPIC> list = new ArrayList<>();
                                        list.add(repairedPic);
                                        PaintingCache.getInstance().setList(list);
                                        unlockIntent.putExtra("type", 0);
                                        unlockIntent.putExtra("FREE_DOWNLOAD", true);
                                        unlockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        //免费看
                                        unlockIntent.putExtra("FREE_LOOK", true);
                                        startActivity(unlockIntent);
                                        // Runs the cli_top_5 branch of onClick, clearing the
                                        // doodle view and faceswapPath so the next task needs a
                                        // new face image.
                                        top5Layout.performClick();
                                    }
                                }
                                additionalImagePath = null;
                            }
                            running = false;
                        } else {
                            // An empty image_list sends a fixed message through msgError, which
                            // also clears the submission flag and running.
                            Message message = uiHandler.obtainMessage();
                            message.obj = "后台优化更新中,请稍后再试~";
                            message.what = msgError;
                            uiHandler.sendMessage(message);
                        }
                        break;
                    case msgNetworkDone:
                        if (paintingsDialog != null) {
                            paintingsDialog.setProcessText("正在制作中");
                            paintingsDialog.updateStatus(getString(R.string.paintings_msg));
                        }
                        break;
                    case msgQueueCount:
                        // obj must be an Integer, which the cast unboxes. Counts of 0 or less do
                        // not show the dialog.
                        int count = (int) msg.obj;
                        if (count > 0) {
                            queueDialog.setContent("当前排队人数：" + count);
                            queueDialog.show();
                        }
                        break;
                    case msgSensitiveWord:
                        dismissDialogs();
                        CommonDialog contentDialog = new CommonDialog(AIFaceActivity.this, "", "您当前输入的内容包含敏感词，请检查后重新输入~", new ActionCallback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {

                            }
                        });
                        contentDialog.show();
                        break;
                    case msgSocketError:
                        if (paintingsDialog != null) {
                            paintingsDialog.setProcessText("正在制作中");
                            paintingsDialog.updateStatus(getString(R.string.paintings_msg));
                        }
                        if (backstageDialog != null) {
                            // The hint text depends only on SessionState.isPendingRefresh, the
                            // same choice onPacking and onProgress make.
                            if (SessionState.isPendingRefresh) {
                                backstageDialog.setHintText("看广告立即获得一次免费制作机会");
                            } else {
                                backstageDialog.setHintText("成为会员畅享专属特权");
                            }
                        }
                        break;
                    // The literal code 258 only shows a template-load failure toast.
                    case 258:
                        //资源模板加载失败
                        ToastUtils.showToastInApp("资源模板加载失败~");
                        break;
                }
            }
        }
    }

    public class UpdateNumberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in initDialogsAndListeners admits only this action. Any match
            // refreshes the balance label.
            if (intent.getAction().equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
                onUserUpdated();
            }
        }
    }

    /**
     * 关闭所有打开的对话框（后台处理对话框、绘画状态对话框）。
     */
    public final void dismissDialogs() {
        // backstageDialog is only hidden and stays in its field, while paintingsDialog is
        // dismissed. Both calls are skipped when the dialog is null or not showing.
        if ((backstageDialog != null) && backstageDialog.isShowing()) {
            backstageDialog.hide();
        }
        if ((paintingsDialog != null) && paintingsDialog.isDialogShowing()) {
            paintingsDialog.dismissDialog();
        }
    }

    /**
     * 显示后台处理对话框，用户可点击放入后台继续等待任务完成。
     */
    public final void showBackstageProgress(String msg) {
        // Each call builds a new dialog and replaces the field. Closing sets running to false, and
        // choosing to continue in the background sets it to true.
        backstageDialog = new PaintingsAdDialog(this, "后台处理", false, false, true, new PaintingsAdDialog.PaintingsAdListener() {
            @Override
            public void onClose() {
                running = false;
            }

            @Override
            public void onBack() {
                running = true;
            }
        });
        backstageDialog.setProcessText(msg);
        backstageDialog.show();
    }

    /**
     * 任务提交成功后在子线程中轮询服务器状态，收到结果后推送消息给主线程处理。
     */
    public final void pollTaskStatus() {
        // Non-VIP users wait AppConfig.pendingTaskCount before polling starts; for example, 5
        // gives 5000 ms. VIP users start at once.
        int delay = UserSessionManager.isVip() ? 0 : AppConfig.pendingTaskCount * 1000;
        // This Handler binds to the calling thread's looper. The caller is the msgStart branch on
        // the main thread, so the delayed Runnable runs there and hands the socket start to the
        // pool.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.info("请求的taskID" + taskId);
                        // Socket callbacks arrive off the UI thread, so each one posts to uiHandler
                        // or uses runOnUiThread before touching views. taskId is read when this
                        // Runnable runs, not when pollTaskStatus was called.
                        PaintTaskSocket.getInstance().start(AIFaceActivity.this, taskId, new PaintTaskSocket.TaskListener() {
                            @Override
                            public void onQueued(int queuePos, String taskId) {
                                DebugLog.info("排队" + queuePos);
                                if (queuePos > 0) {
                                    Message message = uiHandler.obtainMessage();
                                    message.what = msgQueuePosition;
                                    message.arg1 = queuePos;
                                    uiHandler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onFailed(String error, String taskId) {
                                // A failure reported by the socket takes the same msgError path as
                                // upload errors.
                                Message message = uiHandler.obtainMessage();
                                message.obj = error;
                                message.what = msgError;
                                uiHandler.sendMessage(message);
                            }

                            @Override
                            public void onSuccess(TextToImagInfo txt2GameImage, String resultTaskId) {
                                // Results are forwarded only when the current taskId differs from
                                // lastTaskId, which is then set to the result's id. For example,
                                // with taskId "A" and lastTaskId "null", the first callback
                                // forwards and sets both to "A", and a second callback for "A" is
                                // dropped.
                                if (!taskId.equals(lastTaskId)) {
                                    taskId = resultTaskId;
                                    // The seed is taken from the first list entry. When the list
                                    // is null or empty, the previous seed stays.
                                    if (txt2GameImage.getSeed_list() != null && txt2GameImage.getSeed_list().size() > 0)
                                        seed = txt2GameImage.getSeed_list().get(0);
                                    lastTaskId = taskId;
                                    DebugLog.info("任务执行成功" + txt2GameImage.getContent());
                                    Message message = uiHandler.obtainMessage();
                                    message.what = msgSuccess;
                                    message.obj = txt2GameImage;
                                    uiHandler.sendMessage(message);
                                }

                            }

                            @Override
                            public void onStarted(String taskId) {
                                // The socket's start notice is mapped to msgSocketError, whose
                                // branch shows the in-progress texts.
                                uiHandler.sendEmptyMessage(msgSocketError);
                            }

                            @Override
                            public void onConnected() {
                                uiHandler.sendEmptyMessage(msgNetworkDone);
                            }

                            @Override
                            public void onPacking() {
                                // Packing and progress updates change the dialogs directly through
                                // runOnUiThread instead of using a handler message code.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (paintingsDialog != null) {
                                            paintingsDialog.setProcessText("获取结果中");
                                            paintingsDialog.updateStatus(getString(R.string.paintings_msg));
                                        }
                                        if (backstageDialog != null) {
                                            backstageDialog.setProcessText("获取结果中");
                                            if (SessionState.isPendingRefresh) {
                                                backstageDialog.setHintText("看广告立即获得一次免费制作机会");
                                            } else {
                                                backstageDialog.setHintText("成为会员畅享专属特权");
                                            }
                                        }
                                    }
                                });


                            }

                            @Override
                            public void onProgress(String msg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (paintingsDialog != null) {
                                            paintingsDialog.setProcessText(msg);
                                            paintingsDialog.updateStatus(getString(R.string.paintings_msg));
                                        }
                                        if (backstageDialog != null) {
                                            backstageDialog.setProcessText(msg);
                                            if (SessionState.isPendingRefresh) {
                                                backstageDialog.setHintText("看广告立即获得一次免费制作机会");
                                            } else {
                                                backstageDialog.setHintText("成为会员畅享专属特权");
                                            }
                                        }
                                    }
                                });
                            }
                        }, AppConfig.connectTimeoutSec);
                    }
                });
            }
        }, delay);
    }

    /**
     * 提交换脸任务：显示制作提示，并在子线程中上传图片。
     */
    public final void generateRepair() throws IOException, JSONException {
        // Does nothing while AppConfig.isOfflineCacheEnabled is true. Without a doodle view,
        // meaning no face image, only a toast is shown. Otherwise it returns right after showing
        // the hint, because the upload runs in TextToImageTask on the pool.
        if (!AppConfig.isOfflineCacheEnabled) {
            if (doodleView != null) {
                showGeneratingHint();
                ThreadPoolOperator.getInstance().execute(new TextToImageTask());
            } else {
                ToastUtils.showToastInApp("请先上传图片~");
            }
        }
    }

    /**
     * 处理创建任务的返回：有任务ID则开始任务，否则提示失败。
     */
    public void onUploadResult(String errorCode) {
        // Called on the pool thread, so it only sets taskId and posts messages. Any non-null
        // value, including an empty string, is treated as the new task id and goes to msgStart;
        // null goes to msgError.
        if (errorCode != null) {
            taskId = errorCode;
            Message message = uiHandler.obtainMessage();
            message.what = msgStart;
            message.obj = taskId;
            uiHandler.sendMessage(message);
        } else {
            Message message = uiHandler.obtainMessage();
            message.obj = "后台优化更新中,请稍后再试~";
            message.what = msgError;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * 积分不足时弹出弹窗，差额不超过2且可看广告时显示广告入口
     */
    public final void updateAdPopup(int cost) {
        //必须是看广告才可以免费
        if (SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd()) {
            // For example, with cost 3 and 2 diamonds the shortfall is 1, which is at most 2, so
            // the ad option is shown. With 0 diamonds the shortfall is 3 and only the pay option
            // appears. The ad option also needs SessionState.isPendingRefresh and
            // AdDisplayPolicy.shouldShowAd.
            int differenceCoin = cost - UserSessionManager.getCurrentUser().getDiamonds();
            if (differenceCoin <= 2) {
                //显示广告弹窗
                adDialog.showDialog(true);
            } else {
                adDialog.showDialog(false);

            }
        } else {
            adDialog.showDialog(false);
        }
    }

    //去支付
    public void openVip() {
        // Opens the VIP page with pay type 1 and this screen's order source label, using the
        // slide-in animation.
        Intent intent = new Intent(this, PayVipActivity.class);
        intent.putExtra("PAY_TYPE", 1);
        intent.putExtra("extra_order_from", "AI换脸");
        startActivity(intent);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case reqPickMulti:
                // Only the first pick is used, matching the picker's limit of 1.
                if (resultCode == RESULT_OK && data != null) {
                    List<String> images = data.getStringArrayListExtra("selectItems");
                    if (!images.isEmpty()) {
                        // faceswapPath holds the raw pick before cropping. If cropping is
                        // cancelled, it keeps that path, but no doodle view is built from it.
                        faceswapPath = images.get(0);
                        if (!TextUtils.isEmpty(faceswapPath)) {
                            startCrop(faceswapPath);
                        }
                    }
                }
                break;
            case reqCamera:
                if (resultCode == RESULT_OK && data != null) {
                    faceswapPath = data.getStringExtra("path");
                    startCrop(faceswapPath);
                }
                break;
            case reqCrop:
                if (resultCode == RESULT_OK && data != null) {
                    String path = data.getStringExtra("savePath");
                    if (!TextUtils.isEmpty(path)) {
                        // The crop output is written into temp_pic, which onDestroy deletes, so it
                        // is copied into repaired_befor first. This local repairedPath is separate
                        // from the field of the same name.
                        String repairedPath = new File(StorageUtils.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
                        StorageUtils.copyFile(path, repairedPath);
                        faceswapPath = repairedPath;
                        // The cropped file is decoded twice with 1000 by 1000 bounds, once for the
                        // displayed bitmap and once for the bitmap sent to inpainting.
                        sourceBitmap = ImageUtils.decodeFileScaleList(faceswapPath, 1000, 1000, new ArrayList<>());
                        faceBitmap = ImageUtils.decodeFileScaleList(faceswapPath, 1000, 1000, new ArrayList<>());
                        setupDoodleView();
                    }
                }
                break;
        }
    }

    public void startCrop(String paths) {
        // The crop result is written to a timestamped file in temp_pic. The cropper is asked for
        // the whole image without forcing a square, and the result returns under cropRequestCode.
        String savePath = new File(StorageUtils.getExternalOrInternalDir("temp_pic"), System.currentTimeMillis() + ".png").getAbsolutePath();
        Intent intent = new Intent(AIFaceActivity.this, CropActivity.class);
        intent.putExtra("path", paths);
        intent.putExtra("savePath", savePath);
        intent.putExtra("need_square", false);
        intent.putExtra("need_whole", true);
        startActivityForResult(intent, cropRequestCode);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    /**
     * 不绘制任何内容的画笔。
     */
    public class EmptyDoodlePen implements DoodlePen {
        /**
         * Every method is a no-op, and copy returns the same instance because the pen has no
         * state. setupDoodleView installs it so that strokes render nothing until a tool is
         * picked.
         */
        @Override
        public void configure(DoodleElement shape, Paint paint) {}
        @Override
        public void drawItem(Canvas canvas, DoodleItem item) {}
        @Override
        public DoodlePen copy() { return this; }
    }

    /**
     * 用当前图片创建涂抹视图，涂抹保存后在子线程中提交抹除。
     */
    public final void setupDoodleView() {
        // The picker is hidden and the container and field are reset before building. When
        // sourceBitmap is null, doodleView stays null while the seek bar is still made visible.
        albumLayout.setVisibility(View.GONE);
        repairContainer.removeAllViews();
        doodleView = null;
        sizeSeekBar.setVisibility(View.VISIBLE);
        if (sourceBitmap != null) {
            doodleView = new DoodleView(this, sourceBitmap, new DoodleCallback() {
                @Override
                public void onReady(DoodleItem item) {
                    // When the view is ready, the current seek bar value becomes the brush size of
                    // the view and of any selected item.
                    doodleView.setSize(sizeSeekBar.getProgress());
                    if (doodleHelper.getSelectedItem() != null) {
                        doodleHelper.getSelectedItem().setSize(sizeSeekBar.getProgress());
                    }
                }

                @Override
                public void onSaved(DoodleItem doodleItem, Bitmap maskBitmap, Runnable runnable, int what) {
                    doodleView.refresh();
                    // Only what 0, which the ok button's save(0, 0) passes, starts an inpainting
                    // request. Each save starts a new thread.
                    if (what == 0) {
                        new Thread(() -> repairImage(maskBitmap)).start();
                    }
                }

                private void repairImage(Bitmap maskBitmap) {
                    try {
                        // The mask is sent with faceBitmap, not the displayed sourceBitmap. The
                        // decoded reply reaches the main thread as msgBitmapReady.
                        String img = MeituApi.getInstance().inpaintImage(maskBitmap, faceBitmap);
                        Bitmap b = ImageUtils.decodeBase64Bitmap(img);
                        Message msg = uiHandler.obtainMessage();
                        msg.what = msgBitmapReady;
                        msg.obj = b;
                        uiHandler.sendMessage(msg);
                    } catch (AppException e) {
                        // An AppException closes the wait dialog, shows the ok button again so the
                        // user can retry, and shows the message as a toast.
                        runOnUiThread(() -> {
                            if (eraseWaitDialog.isDialogShowing())
                                eraseWaitDialog.dismissDialog();
                            okButton.setVisibility(View.VISIBLE);
                            ToastUtils.showToastInApp(e.getMessage());
                        });
                        e.printStackTrace();
                    }
                }
            });
            // The controller and touch detector wrap the new view. The activity listens for stroke
            // start and end to show and hide the ok button.
            doodleHelper = new DoodleController(doodleView, null);
            DoodleTouchDetector touchDetector = new DoodleTouchDetector(this, doodleHelper);
            doodleView.setDefaultTouchDetector(touchDetector);
            doodleView.setDoodleViewTouchEventListen(this);
            // If the eraser was active before the rebuild, it stays selected. Otherwise the
            // drawing-free pen is used until a tool is chosen.
            if (mode == 2) {
                doodleView.setPen(PenType.ERASER);
            } else {
                doodleView.setPen(new EmptyDoodlePen());
            }
            doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
            if (doodleHelper.getSelectedItem() != null) {
                doodleHelper.getSelectedItem().setSize(sizeSeekBar.getProgress());
            }
            // Starts in edit mode with a 2x magnifier. The id lets the view be found in the layout
            // like the other views.
            doodleView.setEditMode(true);
            doodleView.setZoomerEnabled(true);
            doodleView.setZoomerScale(2.0f);
            doodleView.setId(R.id.doodleView);
            repairContainer.addView(doodleView);
        }
    }

    /**
     * 初始化所有 Dialog（PayOrAdDialog、AdProgressDialog 等），注册广播接收器。
     */
    @SuppressLint({"NewApi", "UnspecifiedRegisterReceiverFlag"})
    public final void initDialogsAndListeners() {
        //获取原图
        sourceBitmap = ImageUtils.decodeSafeArgb(sourceImagePath);
        // The reference image is shown in referImage. sourceBitmap briefly holds it and is
        // replaced below if a saved face image exists.
        referImage.setImageBitmap(sourceBitmap);
        //初始化时判断换脸是否存在，然后给定一个底板
        if (sourcePic != null) {
            // A record that already has a face image file lets the user keep working on it. Both
            // bitmaps are decoded from that file and the doodle view is built at once.
            if (sourcePic.getFaceswap() != null) {
                if (new File(sourcePic.getFaceswap()).exists()) {
                    faceswapPath = sourcePic.getFaceswap();
                    if (!TextUtils.isEmpty(faceswapPath)) {
                        sourceBitmap = ImageUtils.decodeFileScaleList(faceswapPath, 1000, 1000, new ArrayList<>());
                        faceBitmap = ImageUtils.decodeFileScaleList(faceswapPath, 1000, 1000, new ArrayList<>());
                        setupDoodleView();
                    }
                }
            }
        }
        //更新数据
        updateReceiver = new UpdateNumberBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        // The receiver is registered without export flags, under the lint suppression on this
        // method, and onDestroy unregisters it.
        registerReceiver(updateReceiver, intentFilter);
        pointsDialog = new PointsDialog(this);
        eraseWaitDialog = new LoadingDialog2(this, "正在抹除,请稍候~", false, false, false);
        //拖动条
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // 拖动中
                if (progress > 0) {
                    if (doodleView != null) {
                        // The size is set only when the int value of the current size differs,
                        // which avoids repeated updates while dragging.
                        if ((int) doodleView.getSize() != progress) {
                            doodleView.setSize(progress);
                            if (doodleHelper.getSelectedItem() != null)
                                doodleHelper.getSelectedItem().setSize(progress);
                        }
                    }
                } else {
                    sizeSeekBar.setProgress(10);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 开始拖动
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 结束拖动
            }
        });
        albumPopup = new ImageSourcePopup(this);
        albumPopup.setClickListener(this);
        waitDialog = new ExecuteDialog(this);
        // Confirming opens the result screen for repairedPic, the record saved by the last
        // msgSuccess, with free viewing and download.
        successDialog = new PaintingStatusDialog(this, "画作制作成功，请前往历史记录中查看", false, false, true, new PaintingStatusDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                //查看生成的画作
                Intent unlockIntent = new Intent(AIFaceActivity.this, UnlockPaintingsNewActivity.class);
                unlockIntent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                unlockIntent.putExtra("SHOW_AGAIN", 1);
                List<RepairedPIC> list = new ArrayList<>();
                list.add(repairedPic);
                PaintingCache.getInstance().setList(list);
                unlockIntent.putExtra("type", 0);
                unlockIntent.putExtra("FREE_DOWNLOAD", true);
                unlockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //免费看
                unlockIntent.putExtra("FREE_LOOK", true);
                startActivity(unlockIntent);
            }
        }, 0, null);
        // Both buttons only set running to true. showGeneratingHint may replace this instance with
        // a new one.
        paintingsDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {
            @Override
            public void onCancel() {
                running = true;
            }

            @Override
            public void onConfirm() {
                running = true;
            }
        });
        adProgressDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false, false, false);
        adDialog = new PayOrAdDialog(this);
        adDialog.setClickListener(this);
        queueDialog = new CommonDialog(this, "提示", "当前排队人数", new ActionCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {

            }
        });
        // finish() only schedules closing. The dialogs and receiver above are already set up and
        // are cleaned up in onDestroy.
        if (UserSessionManager.getCurrentUser() == null) {
            ToastUtils.showToastInApp(getString(R.string.have_no_user_hint));
            finish();
        }
    }

    //提交之前做弹窗显示
    public final void showGeneratingHint() {
        Boolean isSuspend = PrefsHelper.getInstance().getBoolean("Floating_Window");
        // With the floating-window preference on, no dialog is shown here.
        if (isSuspend==false) {
            //非会员且可看广告时显示后台生成弹窗
            if (UserSessionManager.isVip() || !SessionState.isPendingRefresh || !AdDisplayPolicy.shouldShowAd()) {
                // A new status dialog replaces the field on each submission, so later handler
                // updates go to this instance.
                paintingsDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {
                    @Override
                    public void onCancel() {
                        running = true;
                    }

                    @Override
                    public void onConfirm() {
                        running = true;
                    }
                });
                paintingsDialog.showDialog();
            } else {
                showBackstageProgress("画作制作中...");
            }
        }
    }
    @Override
    public void onDoodleEnd() {
        // Only daub mode toggles the ok button. It is hidden while a stroke is drawn and shown
        // when the stroke ends, so saving waits for a finished stroke.
        if (doodleView != null) {
            if (mode == 0)
                okButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDoodleStart() {
        if (doodleView != null) {
            if (mode == 0)
                okButton.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定所有 UI 视图控件并设置点击监听
     */
    public final void bindViews() {
        findViewById(R.id.ll_myIntegral).setOnClickListener(this);
        detailText = findViewById(R.id.tv_detail);
        pointsTipText = findViewById(R.id.tv_points_tip);
        integralText = findViewById(R.id.tv_myIntegral);
        floatingLayout = findViewById(R.id.cli_floatig);
        lineText=findViewById(R.id.tv_line);
        eraseText=findViewById(R.id.tv_erase);
        daubText=findViewById(R.id.tv_daub);
        daubIcon = findViewById(R.id.iv_daub);
        lineIcon = findViewById(R.id.iv_line);
        eraseIcon = findViewById(R.id.iv_erase);
        daubLayout = findViewById(R.id.cli_daub);
        eraseLayout = findViewById(R.id.cli_erase);
        recallLayout = findViewById(R.id.cli_recall);
        top5Layout = findViewById(R.id.cli_top_5);
        lineLayout = findViewById(R.id.cli_line);
        lineLayout.setOnClickListener(this);
        eraseLayout.setOnClickListener(this);
        recallLayout.setOnClickListener(this);
        top5Layout.setOnClickListener(this);
        daubLayout.setOnClickListener(this);
        okButton = findViewById(R.id.but_ok);
        okButton.setOnClickListener(this);
        sizeSeekBar = findViewById(R.id.seekBar_size);
        repairContainer = findViewById(R.id.ctl_repair_pic2);
        makeLayout = findViewById(R.id.cli_make2);
        // The floating layout's window position is read in a posted Runnable, after layout, when
        // the position is known. TextToImageTask sends these coordinates with each task.
        if (locationX == 0 || locationY == 0) {
            floatingLayout.post(new Runnable() {
                @Override
                public void run() {
                    // 布局加载完成后获取浮窗布局在窗口中的位置
                    int[] location = new int[2];
                    floatingLayout.getLocationInWindow(location);
                    locationX = location[0];
                    locationY = location[1];
                }
            });
        }
        makeLayout.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        albumLayout = findViewById(R.id.cli_album);
        albumLayout.setOnClickListener(this);
        referImage = findViewById(R.id.iv_refer);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_bg));
        setContentView(R.layout.act_face);
        this.inflater = LayoutInflater.from(this);
        // 获取Intent中的参数
        try {
            if (getIntent() != null) {
                int type = getIntent().getIntExtra("JUMP_TYPE", -1);
                // With a JUMP_TYPE extra present, the source record is taken from
                // RepairedPicStore; otherwise sourcePic stays null.
                if (type != -1)
                    sourcePic = RepairedPicStore.getInstance().getRepairedPic();
                taskId = getIntent().getStringExtra("TaskId");
                selectPosition = getIntent().getIntExtra("selectPositionItem", 0);
            }
            if (sourcePic != null) {
                //绘画图集所有资源图切换逻辑
                if (!TextUtils.isEmpty(sourcePic.getImage_list())) {
                    Gson gson = new Gson();
                    List<String> images = gson.fromJson(sourcePic.getImage_list(), new TypeToken<List<String>>() {
                    }.getType());
                    // The reference path is the entry at selectPosition in the record's JSON image
                    // list. An index out of range throws and is caught by the empty catch below.
                    sourceImagePath = images.get(selectPosition);
                } else {
                    if (sourcePic.getOriginal_path() != null) {
                        if (new File(sourcePic.getOriginal_path()).exists()) {
                            sourceImagePath = sourcePic.getOriginal_path();
                        } else {
                            // finish() does not stop this method. bindViews and
                            // initDialogsAndListeners still run after it.
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            }
        } catch (Exception e) {

        }
        //赋值
        bindViews();
        //对话框提示，显示监听
        initDialogsAndListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the temp_pic folder, where startCrop writes its crop outputs.
        StorageUtils.delete(StorageUtils.getExternalOrInternalDir("temp_pic"), true);
        if (uiHandler != null)
            uiHandler.removeCallbacksAndMessages(null);
        if (updateReceiver != null)
            unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cost hint and balance label are refreshed on every return to this screen.
        refreshCostHint();
        onUserUpdated();

    }

    /**
     * 根据当前用户 VIP 状态刷新积分消耗提示文字。
     */
    public final void refreshCostHint() {
        // Non-VIP users see a cost of 3 and VIP users 0. For example, a non-VIP with 1 diamond
        // sees the shortage tip and "消耗3积分", while a VIP sees neither line.
        int costPoints = UserSessionManager.isVip() ? 0 : 3;
        if (costPoints <= UserSessionManager.getCurrentUser().getDiamonds()) {
            pointsTipText.setVisibility(View.GONE);
        } else {
            pointsTipText.setVisibility(View.VISIBLE);
        }
        if (costPoints > 0) {
            detailText.setVisibility(View.VISIBLE);
            detailText.setText(String.format("消耗%d积分", costPoints));
        } else {
            detailText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onMessageReceived() {

    }

    /**
     * 用户信息变更（如积分余额更新）时回调，刷新积分显示文字。
     */
    @Override
    public void onUserUpdated() {
        // Shows the current user's diamond balance as a plain integer. Callers run it on the main
        // thread through runOnUiThread, the receiver or onResume.
        integralText.setText(String.format("%d", UserSessionManager.getCurrentUser().getDiamonds()));
    }

}
