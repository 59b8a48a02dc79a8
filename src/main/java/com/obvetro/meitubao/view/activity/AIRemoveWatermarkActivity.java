/*
 * Removes marked areas from a picture through a remote inpaint task. The user loads an image from
 * an intent extra, the album or the camera, crops it, paints a mask on a DoodleView and taps make.
 * The make click checks phone binding and points, then submitRepair saves the doodle. Its onSaved
 * callback builds a JSON payload from the image and a mask scaled to match, and RepairRequest
 * sends it on the thread pool. Task ids go through handleTaskIds into MessageHandler, which
 * inserts a STARTED record and starts pollResult's socket, whose callbacks post queue, progress,
 * result or failure messages back to the handler.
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
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AdDisplayPolicy;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.RepairedPicStore;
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
import com.obvetro.meitubao.view.ui.PaintingsAdDialog;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.pop.ImageSourcePopup;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PointsDialog;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleCallback;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleColor;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleController;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleShape;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleTouchDetector;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.doodle.PenType;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodlePen;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleElement;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 去除水印
 */
public class AIRemoveWatermarkActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, MessageListener {
    /**
     * Brush size control. Its progress becomes the DoodleView size and the selected item's size. A
     * progress at or below 0 is reset to 10. switchTool sets it to 50 for daub and 5 for mode 1.
     */
    public SeekBar sizeSeekBar;
    public CommonDialog queueDialog;
    /**
     * Id of the current server task. handleTaskIds sets it from the first returned id,
     * MSG_PENDING_TASK_ID sets it again, and onSuccess may replace it. Database updates, the
     * socket and the failure bundle are all keyed on it.
     */
    public String paintingsId;
    /**
     * Path of the first saved result image. MSG_PENDING_TASK_ID resets it to null, so a failure
     * before any result stores a null path with status FAILED.
     */
    public String resultFilePath;
    /**
     * Foreground progress dialog. setupDialogs creates one and showProgressDialog3 replaces it
     * with a new instance on each submission, so handlers always update the latest one.
     */
    public PaintingStatusDialog statusDialog;
    /**
     * Background-processing dialog used instead of statusDialog for non-VIP users when ads may be
     * shown. It stays null until showBackstageDialog runs, which is why every use is null-checked.
     */
    public PaintingsAdDialog backstageDialog;
    /**
     * First result image decoded from base64. Its width and height go into the database, and it
     * stays null when no image could be decoded.
     */
    public Bitmap resultBitmap;
    public ImageSourcePopup albumPopup;
    /**
     * Record of the latest finished task. unlockDialog's confirm and the result page read it, and
     * RepairedPicStore gets the same object.
     */
    public RepairedPIC repairedPic;
    public ConstraintLayout albumLayout;
    public ConstraintLayout makeLayout;
    public PayOrAdDialog payDialog;
    public AdProgressDialog loadingDialog;
    public PaintingStatusDialog unlockDialog;
    public ConstraintLayout repairContainer;
    public DoodleView doodleView;
    public DoodleController doodleController;
    public ConstraintLayout daubLayout;
    public ConstraintLayout eraseLayout;
    public ConstraintLayout recallLayout;
    public ConstraintLayout top5Layout;
    public TextView eraseText;
    public TextView pointsTipText;
    public TextView daubText;
    public TextView integralText;
    public ImageView eraseIcon;
    /**
     * Toolbox entry of type WATERMARK_REMOVE found in onCreate. It supplies the VIP and non-VIP
     * point costs and the type string sent with the request.
     */
    public ToolboxInfo toolboxInfo;
    public ImageView daubIcon;
    public PointsDialog pointsDialog;
    public LoadingDialog2 erasingDialog;
    public ExecuteDialog generatingDialog;
    /**
     * Receiver registered in setupDialogs and unregistered in onDestroy. It refreshes the points
     * display when the update action is broadcast.
     */
    public UpdateNumberBroadcast updateReceiver;
    public TextView makeButton;
    /**
     * Window coordinates of floatingLayout, captured once after layout in bindViews. They are
     * passed to textToImage together with anchorY.
     */
    public int anchorX;
    public String imageUrl;
    public int anchorY;
    public LayoutInflater inflater;
    public TextView detailText;
    public ConstraintLayout floatingLayout;
    public Bitmap sourceBitmap;
    /**
     * Passed to textToImage and set to false after the call returns.
     */
    public boolean busy = false;
    /**
     * Active tool: -1 none, 0 daub brush with manual repair, 1 black brush without manual repair,
     * 2 eraser. switchTool ignores a request for the mode already active.
     */
    public int toolMode = -1;
    /**
     * Previous tool. Switching to daub keeps the existing strokes only when this is 2, so eraser
     * touch-ups survive and every other change clears the canvas.
     */
    public int lastToolMode = -1;
    /**
     * Message codes dispatched by MessageHandler.handleMessage, sent from worker threads, socket
     * callbacks and the ad flow.
     */
    public final int MSG_DOODLE_CHANGE_HINT = 258;
    public String originalPath = null;
    public final int MSG_GET_QUEUE_COUNT = 262;
    public final int MSG_GET_RESULT = 263;
    public final int MSG_TASK_ID_ZERO_HINT = 264;
    public final int MSG_PENDING_TASK_ID = 265;
    public final int MSG_PENDING_TASK_PAINT = 293;
    public final int MSG_REFRESH_PROGRESS = 273;
    public final int MSG_TASK_STATUS_FAILURE = 274;
    public final int MSG_INPUT_CONTAIN_PROHIBITED_WORDS = 275;
    public final int MSG_TASK_STATUS_DISCONNECTED = 278;
    /**
     * Created as a field initializer, so it is bound to the main looper and every message it
     * handles runs on the UI thread.
     */
    public final MessageHandler uiHandler = new MessageHandler(this);
    /**
     * Id of the last task whose result was delivered. It starts as the text "null" rather than a
     * null reference. onSuccess forwards a result only while paintingsId differs from it, so a
     * repeated success for the same task is dropped.
     */
    public String lastTaskId = "null";
    /**
     * Set by dialog and ad callbacks and cleared when a result or failure has been handled.
     */
    public boolean isProcessing = false;
    public boolean imageLoaded = false;
    public boolean pendingSubmit = false;
    public int repairCount = 0;
    /**
     * Number of images charged per make. The cost is multiplied by it, so with the value 1 the
     * base cost applies unchanged.
     */
    public int imageCount = 1;
    public List<AIFunctionInfo> aiFunctionList = new ArrayList<>();
    public final int IMAGE_URL_ZERO_HINT = 4375;
    public int maxImageSize = 2048;
    /**
     * Set when an ad grants its reward. onAdClose submits the repair only while it is true.
     */
    public boolean adRewarded = false;
    /**
     * Set only when an ad fails to show. A result arriving while it is true opens unlockDialog
     * instead of going straight to the result page.
     */
    public boolean rewardGranted = false;
    /**
     * Path of the image being edited. It comes from the intent, the picker, the camera or the crop
     * result. onSaved overwrites it with the saved doodle image, which RepairRequest uploads and
     * the result handler deletes.
     */
    public String currentPath = null;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    public final int REQ_ALBUM = 256;
    public final int REQ_CAMERA = 257;
    public final int REQ_CROP = 258;
    public final int MSG_UPDATE_PROGRESS = 261;
    public final int MSG_QUEUE_COUNT = 262;
    public final int MSG_MAKE_RESULT = 263;
    public final int MSG_MAKE_ERROR = 264;
    public final int REQ_CUTOUT = 321;

    /**
     * Starts a submission. The progress dialog is shown first, then the doodle is saved. The real
     * work continues asynchronously in the DoodleCallback.onSaved defined in setupDoodleView.
     * While the offline-cache flag is set it does nothing at all.
     */
    public final void submitRepair() throws IOException, JSONException {
        if (!AppConfig.isOfflineCacheEnabled) {
            if (doodleView != null) {
                showProgressDialog3();
                // Must run before save so the view is ready to produce the bitmap and mask handed
                // to onSaved.
                doodleView.prepareSave();
                DoodleView view = doodleView;
                view.isTouching = false;
                view.save(1, 0);
            } else {
                ToastUtils.showToastInApp("请先上传图片~");
            }
        }
    }

    /**
     * Hides whichever progress dialog is up. Each dialog is null- and visibility-checked, so this
     * can be called on results, failures and rewards even when nothing is showing.
     */
    public final void dismissProgress() {
        if (backstageDialog != null && backstageDialog.isShowing()) {
            backstageDialog.hide();
        }

        if (statusDialog != null && statusDialog.isDialogShowing()) {
            statusDialog.dismissDialog();
        }
    }

    /**
     * Caches views and routes their clicks to onClick. It must run before setupDialogs, which uses
     * sizeSeekBar, repairContainer and the text and icon views.
     */
    public final void bindViews() {
        findViewById(R.id.ll_myIntegral).setOnClickListener(this);
        detailText = findViewById(R.id.tv_detail);
        pointsTipText = findViewById(R.id.tv_points_tip);
        integralText = findViewById(R.id.tv_myIntegral);
        makeButton = findViewById(R.id.but_make);
        floatingLayout = findViewById(R.id.cli_floatig);
        eraseText = findViewById(R.id.tv_erase);
        daubText = findViewById(R.id.tv_daub);
        daubIcon = findViewById(R.id.iv_daub);
        eraseIcon = findViewById(R.id.iv_erase);
        daubLayout =  findViewById(R.id.cli_daub);
        eraseLayout =  findViewById(R.id.cli_erase);
        recallLayout =  findViewById(R.id.cli_recall);
        top5Layout = findViewById(R.id.cli_top_5);
        eraseLayout.setOnClickListener(this);
        recallLayout.setOnClickListener(this);
        top5Layout.setOnClickListener(this);
        daubLayout.setOnClickListener(this);
        sizeSeekBar = findViewById(R.id.seekBar_size);
        repairContainer = findViewById(R.id.ctl_repair_pic2);
        makeLayout = findViewById(R.id.cli_make2);
        makeLayout.setOnClickListener(this);
        // getLocationInWindow reports zeros before layout, so the read is posted to run after
        // floatingLayout is laid out. It runs only while a coordinate is still 0.
        if (anchorX == 0 || anchorY == 0) {
            floatingLayout.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    floatingLayout.getLocationInWindow(location);
                    anchorX = location[0];
                    anchorY = location[1];
                }
            });
        }

        //返回按钮
        findViewById(R.id.iv_back).setOnClickListener(this);
        albumLayout = findViewById(R.id.cli_album);
        albumLayout.setOnClickListener(this);

    }

    /**
     * Shows a new backstage dialog with the given progress text. Back clears isProcessing and
     * close sets it. Each call replaces the previous instance.
     */
    public final void showBackstageDialog(String text) {
        backstageDialog = new PaintingsAdDialog(this, "后台处理", false, false, true, new PaintingsAdDialog.PaintingsAdListener() {
            @Override
            public void onBack() {
                isProcessing = false;
            }

            @Override
            public void onClose() {
                isProcessing = true;
            }
        });
        backstageDialog.setProcessText(text);
        backstageDialog.show();
    }


    /**
     * Rebuilds the editor from sourceBitmap. The old view is removed and doodleView is nulled
     * first. When sourceBitmap is null the container stays empty, the album picker stays hidden,
     * and later switchTool calls only show a toast.
     */
    public final void setupDoodleView() {
        albumLayout.setVisibility(View.GONE);
        repairContainer.removeAllViews();
        doodleView = null;
        sizeSeekBar.setVisibility(View.VISIBLE);
        if (sourceBitmap != null) {
            // The callback passed here receives the saved result. onSaved does the payload work on
            // a new thread so bitmap encoding stays off the UI thread.
            doodleView = new DoodleView(this, sourceBitmap, new DoodleCallback() {
                @Override
                public void onSaved(DoodleItem protoItem, Bitmap maskBitmap, Runnable unlockCallback, int totalDrawSize) {
                    // Redraws the view on the UI side before the background thread takes the
                    // bitmaps.
                    doodleView.refresh();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap maskBitmap2 = maskBitmap;
                            JSONArray args = new JSONArray();
                            String jsonString;
                            try {
                                // ControlNet inpaint 参数，input_image 与 mask 在下面填入
                                JSONArray controlArgs = new JSONArray();

                                // The payload holds one inpaint entry. Module and model names are
                                // sent exactly as written, and the empty image fields are filled
                                // in the loop below.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("input_image","");
                                jsonObject.put("mask","");
                                jsonObject.put("module","inpaint_only+lama");
                                jsonObject.put("model","control_v11p_sd15_inpaint [ebff9138]");
                                jsonObject.put("pixel_perfect",true);
                                controlArgs.put(jsonObject);

                                // Runs once per control entry, which is one here. Each pass writes
                                // a fresh file and reassigns currentPath.
                                for (int i = 0; i < controlArgs.length(); i++) {
                                    JSONObject controlArg = controlArgs.getJSONObject(i);
                                    //保存到本地
                                    currentPath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"),System.currentTimeMillis()+".png").getAbsolutePath();
                                    FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100,doodleView.getBitmap(), currentPath);
                                    // The file is reloaded through the limited decoder, then each
                                    // side over 768 is reduced by BitmapUtils. The reduced size is
                                    // what the mask must match.
                                    Bitmap bitmap = BitmapUtils.decodeFileLimited(currentPath);
                                    if (bitmap.getWidth()>768){
                                        bitmap=BitmapUtils.scaleByDivisorWidth(bitmap,768);
                                    }
                                    if (bitmap.getHeight()>768){
                                        bitmap=BitmapUtils.scaleByDivisor(bitmap,768);
                                    }
                                    // The encoded image becomes input_image. The mask is scaled
                                    // below to the same dimensions so its pixels line up with the
                                    // image.
                                    controlArg.put("input_image",BitmapUtils.compressToBase64(bitmap));
                                    Bitmap src = maskBitmap;
                                    int srcW = src.getWidth();
                                    int srcH = src.getHeight();
                                    int base64Width = bitmap.getWidth();
                                    int base64Height = bitmap.getHeight();
                                    // 计算缩放比例
                                    Matrix matrix = new Matrix();
                                    // Scale factors map mask size to image size. For example, a
                                    // 1000x750 mask with a 768x576 image gives 768/1000 = 0.768
                                    // and 576/750 = 0.768, so the scaled mask is 768x576.
                                    matrix.postScale((float) base64Width / srcW, (float) base64Height / srcH);
                                    maskBitmap2 = Bitmap.createBitmap(src, 0, 0, srcW, srcH, matrix, true);
                                    controlArg.put("mask",BitmapUtils.compressToBase64(maskBitmap2));
                                    args.put(controlArg);
                                }
                                // The request wraps the entries under "args". The null payload
                                // case applies only when no entry was added.
                                if (args.length() != 0) {
                                    JSONObject request = new JSONObject();
                                    request.put("args", args);
                                    jsonString = request.toString();
                                } else {
                                    jsonString = null;
                                }
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                            // The scaled mask is also written as a JPEG under "repaired", and its
                            // path is handed to RepairRequest.
                            File resultFile = new File(FileUtil.getExternalOrInternalDir("repaired"),System.currentTimeMillis()+ ".png");
                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, maskBitmap2, resultFile.getPath());
                            String resultPath = resultFile.getAbsolutePath();
                            // The network request runs on the shared thread pool, not on this
                            // thread.
                            ThreadPoolOperator.getInstance().execute(new RepairRequest(jsonString, resultPath));
                        }
                    }).start();

                }

                // When the view is ready, the current seek bar value is applied to the view and to
                // any selected item, so the brush matches the slider.
                @Override
                public void onReady(DoodleItem item) {
                    doodleView.setSize(sizeSeekBar.getProgress());
                    if (doodleController.getSelectedItem() != null) {
                        doodleController.getSelectedItem().setSize(sizeSeekBar.getProgress());
                    }
                }
            });
            // The controller and touch detector handle gestures, and this activity receives touch
            // events through DoodleListener.
            doodleController = new DoodleController(doodleView, null);
            DoodleTouchDetector detector = new DoodleTouchDetector(this, doodleController);
            doodleView.setDefaultTouchDetector(detector);
            doodleView.setDoodleViewTouchEventListen(AIRemoveWatermarkActivity.this);
            // The eraser is set if mode 2 is already active. Otherwise NoOpPen draws nothing until
            // switchTool installs a real pen.
            if (toolMode==2){
                doodleView.setPen(PenType.ERASER);
            }else {
                doodleView.setPen(new NoOpPen());
            }
            // Starts with the R.color.rransparent color; switchTool sets it again for daub and
            // black for mode 1.
            doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
            if (doodleController.getSelectedItem() != null) {
                doodleController.getSelectedItem().setSize(sizeSeekBar.getProgress());
            }

            // Edit mode and a 2x zoomer are enabled here. switchTool later turns edit mode off for
            // drawing.
            doodleView.setEditMode(true);
            doodleView.setZoomerEnabled(true);
            doodleView.setZoomerScale(2.0F);
            doodleView.setId(R.id.doodleView);
            repairContainer.addView(doodleView);
        }

    }

    /**
     * Registers the points receiver and builds the dialogs and the seek bar listener. It then
     * checks the user, decodes the starting image and selects the daub tool. It reads views from
     * bindViews, so it must run after it.
     */
    public final void setupDialogs() {

        updateReceiver = new UpdateNumberBroadcast();
        IntentFilter updateFilter = new IntentFilter();
        updateFilter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        registerReceiver(updateReceiver, updateFilter);

        pointsDialog = new PointsDialog(this);

        erasingDialog = new LoadingDialog2(this, "正在抹除,请稍候~", false, false, false);

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 is replaced by 10. That setProgress calls this listener again
                // with 10, which then sets the size.
                if (progress <= 0) {
                    sizeSeekBar.setProgress(10);
                    return;
                }
                if (doodleView != null) {
                    // Skips work when the view already has this size, for example when switchTool
                    // sets 50 and the brush is already 50.
                    if ((int) doodleView.getSize() == progress) {
                        return;
                    }
                    float size = progress;
                    doodleView.setSize(size);
                    if (doodleController.getSelectedItem() != null) {
                        doodleController.getSelectedItem().setSize(size);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Popup for picking the image source. Its buttons (album, camera, cancel, painting) route
        // to onClick.
        albumPopup = new ImageSourcePopup(this);
        albumPopup.setClickListener(this);



        generatingDialog = new ExecuteDialog(this);

        // Shown after a result when an ad failed to show. Confirm puts repairedPic alone into
        // PaintingCache and opens the result page with free look and download enabled.
        unlockDialog = new PaintingStatusDialog(this, "画作制作成功，请前往历史记录中查看", false, false, true, new PaintingStatusDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(AIRemoveWatermarkActivity.this, UnlockPaintingsNewActivity.class);
                intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                intent.putExtra("SHOW_AGAIN", 1);
                List<RepairedPIC> repairedPICS = new ArrayList<>();
                repairedPICS.add(repairedPic);
                PaintingCache.getInstance().setPaintings(repairedPICS);
                intent.putExtra("type", 0);
                intent.putExtra("FREE_DOWNLOAD", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("FREE_LOOK", true);
                startActivity(intent);
            }
        }, 0, null);
        // Initial status dialog. Both buttons set isProcessing. showProgressDialog3 replaces this
        // instance on each submission.
        statusDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {

            @Override
            public void onConfirm() {
                isProcessing = true;
            }

            @Override
            public void onCancel() {
                isProcessing = true;

            }
        });

        // Ad loading dialog. Its hint is set to the ad text before each show and it is hidden when
        // the ad fails or rewards.
        loadingDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false, false, false);

        // Points dialog offering payment or an ad. Its buttons (pay, video, close) route to
        // onClick.
        payDialog = new PayOrAdDialog(this);
        payDialog.setClickListener(this);

        // Queue notice dialog. MSG_GET_QUEUE_COUNT replaces its content with the actual count
        // before showing it.
        queueDialog = new CommonDialog(this, "提示", "当前排队人数", new ActionCallback() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onDismiss() {

            }
        });

        // finish() does not return from this method, so the image is still decoded and the editor
        // built after the toast.
        if (UserSessionManager.getCurrentUser() == null) {
            ToastUtils.showToastInApp(getString(R.string.have_no_user_hint));
            finish();
        }

        // Decodes the path from the intent extra within 1000x1000 bounds. onActivityResult uses
        // the same bounds after cropping.
        sourceBitmap = BitmapUtils.decodeFileScaleList(currentPath,1000,1000,new ArrayList<>());

        setupDoodleView();
        // Daub is selected by default. If no image loaded, doodleView is null and switchTool only
        // shows its toast.
        switchTool(0);


    }

    /**
     * Picks the progress UI for a submission. Nothing is shown when the floating window preference
     * is set. Non-VIP users get the backstage dialog when pending refresh and the ad policy allow
     * it, and everyone else gets a new status dialog.
     */
    public final void showProgressDialog3() {
        if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
            return;
        }
        // The backstage dialog lets a non-VIP user leave the screen while the task runs; its hint
        // later offers the ad or the membership text.
        if (!UserSessionManager.isVip() && SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd()) {
            showBackstageDialog("画作制作中...");

            return;

        }

        // A new status dialog replaces the one from setupDialogs, so later progress updates go to
        // this instance.
        statusDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {

            @Override
            public void onConfirm() {
                isProcessing = true;
            }

            @Override
            public void onCancel() {
                isProcessing = true;

            }
        });
        statusDialog.showDialog();


    }


    /**
     * Opens CropActivity on the given image. The output file goes under temp_pic with a timestamp
     * name, and onDestroy deletes that folder. The result returns as REQ_CROP with the same
     * savePath.
     */
    public void startCrop(String path) {
        // The name comes from the current time in milliseconds, so two crops in the same
        // millisecond would share a path.
        String saveFile = new File(FileUtil.getExternalOrInternalDir("temp_pic"), System.currentTimeMillis() + ".png").getAbsolutePath();
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("savePath", saveFile);
        // These flags are passed to CropActivity as given.
        intent.putExtra("need_square", false);
        intent.putExtra("need_whole", true);


        startActivityForResult(intent, REQ_CROP);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    /**
     * Non-VIP users wait one second per pending task before polling starts; for example, three
     * pending tasks give 3000 ms. VIP users start at once. The socket runs on the thread pool. Its
     * callbacks reach the UI only through uiHandler or runOnUiThread.
     */
    public final void pollResult() {
        DebugLog.info("开始获取结果-延迟");
        int delay = UserSessionManager.isVip() ? 0 : AppConfig.pendingTaskCount * 1000;
        // new Handler() binds to the calling thread's looper. pollResult is called from
        // MessageHandler, so the delayed start runs on the UI thread, and the socket work is then
        // moved to the pool.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Each socket callback turns into a handler message or a runOnUiThread
                        // update. onFailed text goes to the failure case, and onSuccess goes to
                        // MSG_GET_RESULT at most once per task id.
                        PaintTaskSocket.getInstance().start(AIRemoveWatermarkActivity.this, paintingsId, new PaintTaskSocket.TaskListener() {
                            @Override
                            public void onQueued(int idx, String id) {
                                DebugLog.info("排队" + idx);
                                // Only a positive position is shown. A position of 0 leaves the
                                // dialog on its current text.
                                if (idx > 0) {

                                    Message msg = uiHandler.obtainMessage();
                                    msg.what = MSG_REFRESH_PROGRESS;
                                    msg.arg1 = idx;
                                    uiHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onFailed(String error, String id) {
                                Message msg = uiHandler.obtainMessage();
                                msg.obj = error;
                                msg.what = MSG_TASK_ID_ZERO_HINT;
                                uiHandler.sendMessage(msg);
                            }

                            @Override
                            public void onSuccess(TextToImagInfo info, String id) {
                                // Both ids are updated before the message is sent, so a later
                                // success with the same id finds paintingsId equal to lastTaskId
                                // and is ignored.
                                if (!paintingsId.equals(lastTaskId)) {
                                    paintingsId = id;
                                    lastTaskId = id;
                                    Message msg = uiHandler.obtainMessage();
                                    msg.what = MSG_GET_RESULT;
                                    msg.obj = info;
                                    uiHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onStarted(String id) {
                                // onStarted leads to the case that shows the in-progress text and
                                // resets the backstage hint.
                                uiHandler.sendEmptyMessage(MSG_TASK_STATUS_DISCONNECTED);
                            }

                            @Override
                            public void onConnected() {
                                // onConnected leads to the case that only updates the status
                                // dialog text.
                                uiHandler.sendEmptyMessage(IMAGE_URL_ZERO_HINT);
                            }

                            @Override
                            public void onPacking() {
                                // Dialog updates must run on the UI thread, and this callback may
                                // arrive on the socket's thread. The backstage hint depends on
                                // SessionState.isPendingRefresh.
                                AIRemoveWatermarkActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (statusDialog != null) {
                                            statusDialog.setProcessText("获取结果中");
                                            statusDialog.updateStatus(getString(R.string.paintings_msg));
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
                            public void onProgress(String text) {
                                AIRemoveWatermarkActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (statusDialog != null) {
                                            statusDialog.setProcessText(text);
                                            statusDialog.updateStatus(getString(R.string.paintings_msg));
                                        }

                                        if (backstageDialog != null) {
                                            backstageDialog.setProcessText(text);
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
     * Handles the task ids from the request on the pool thread. Only the first id is used, and it
     * is posted as MSG_PENDING_TASK_ID. A null or empty array becomes a failure message with a
     * fixed text.
     */
    public void handleTaskIds(String[] taskidlist) {

        if (taskidlist != null && taskidlist.length != 0) {
            paintingsId = taskidlist[0];
            Message msg = uiHandler.obtainMessage();
            msg.what = MSG_PENDING_TASK_ID;
            msg.obj = paintingsId;
            uiHandler.sendMessage(msg);


        } else {
            Message msg = uiHandler.obtainMessage();
            msg.obj = "后台优化更新中,请稍后再试~";
            msg.what = MSG_TASK_ID_ZERO_HINT;
            uiHandler.sendMessage(msg);

        }
    }

    /**
     * Opens the VIP purchase page with PAY_TYPE 1 and this screen as the order source. The iv_vip
     * button opens the same page with PAY_TYPE 0.
     */
    public void openVipPage() {
        Intent intent = new Intent(this, PayVipActivity.class);
        intent.putExtra("PAY_TYPE", 1);
        intent.putExtra("extra_order_from", "去水印");
        startActivity(intent);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    /**
     * Updates the cost labels. For example, cost 5 with 3 diamonds shows the shortage tip and the
     * detail text "消耗5积分". A cost of 0 hides the detail line. It does nothing before toolboxInfo
     * is set and expects a current user.
     */
    @SuppressLint("DefaultLocale")
    public final void refreshPointsCost() {
        if (toolboxInfo != null) {
            // VIP users pay getCostPoints and other users pay getNotVipCostPoints.
            int cost = UserSessionManager.isVip() ? toolboxInfo.getCostPoints() : toolboxInfo.getNotVipCostPoints();
            if (cost <= UserSessionManager.getCurrentUser().getDiamonds()) {
                pointsTipText.setVisibility(View.GONE);
            } else {
                pointsTipText.setVisibility(View.VISIBLE);
            }
            if (detailText != null) {
                if (cost > 0) {
                    detailText.setVisibility(View.VISIBLE);
                    detailText.setText(String.format("消耗%d积分", cost));
                } else {
                    detailText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Switches the drawing tool and highlights its text and icon. It needs an editor (otherwise it
     * only shows a toast) and ignores the mode already active. Values other than 0, 1 and 2 change
     * nothing.
     */
    public final void switchTool(int newMode) {

        if (doodleView == null) {
            ToastUtils.showToastInApp("请导入图片~");
            return;
        }
        if (newMode == toolMode) return;
        switch (newMode) {
            case 0:

                if (doodleView != null) {
                    // Setting the progress triggers the seek bar listener, which applies size 50
                    // to the view.
                    sizeSeekBar.setProgress(50);
                    doodleView.setManualrepair(true);
                    doodleView.setPen(PenType.BRUSH);
                    doodleView.setEditMode(false);
                    // Strokes are cleared unless the previous tool was the eraser, so returning
                    // from erasing keeps the painted mask.
                    if (lastToolMode != 2) {
                        doodleView.clear();
                    }
                    toolMode = 0;
                    daubText.setSelected(true);
                    eraseText.setSelected(false);
                    lastToolMode = 0;
                    daubIcon.setSelected(true);
                    eraseIcon.setSelected(false);

                    if (doodleView != null) {
                        doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
                        doodleView.setShape(DoodleShape.HAND_WRITE);
                    }
                }

                break;
            // The eraser keeps the current brush size and color and only changes the pen and
            // highlights.
            case 2:
                if (doodleView != null) {
                    doodleView.setEditMode(false);
                    toolMode = 2;
                    lastToolMode = 2;
                    daubText.setSelected(false);
                    eraseText.setSelected(true);
                    daubIcon.setSelected(false);
                    eraseIcon.setSelected(true);
                    doodleView.setPen(PenType.ERASER);

                }

                break;
            // Mode 1 uses a small black brush with manual repair turned off, and neither tool
            // label is highlighted.
            case 1:

                // Sets brush size 5 through the seek bar listener. Unlike the other cases, this
                // line runs before the doodleView null check.
                sizeSeekBar.setProgress(5);
                doodleView.setManualrepair(false);
                if (doodleView != null) {
                    doodleView.setPen(PenType.BRUSH);
                    doodleView.setEditMode(false);

                    lastToolMode = 1;
                    toolMode = 1;
                    daubText.setSelected(false);
                    eraseText.setSelected(false);
                    daubIcon.setSelected(false);
                    eraseIcon.setSelected(false);
                    if (doodleView != null) {
                        doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.black)));
                        doodleView.setShape(DoodleShape.HAND_WRITE);
                    }
                }
                break;

        }
    }

    /**
     * Album and camera results go to cropping first. Only a crop result replaces sourceBitmap and
     * rebuilds the editor, so every image passes through CropActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_ALBUM:
                if (resultCode == RESULT_OK && data != null) {
                    List images = data.getStringArrayListExtra("selectItems");
                    // currentPath is assigned inside the condition, so it changes even when the
                    // first selected path is empty.
                    if (!images.isEmpty() && !TextUtils.isEmpty(currentPath = (String) images.get(0))) {
                        startCrop(currentPath);
                    }
                }
                break;
            case REQ_CAMERA:
                if (resultCode == RESULT_OK && data != null) {
                    currentPath = data.getStringExtra("path");
                    startCrop(currentPath);
                }
                break;
            case REQ_CROP:
                // The crop result's savePath becomes currentPath, and that file is the one decoded
                // and later saved over by onSaved.
                if (resultCode == RESULT_OK && data != null && !TextUtils.isEmpty(currentPath = data.getStringExtra("savePath"))) {
                    sourceBitmap = BitmapUtils.decodeFileScaleList(currentPath, 1000, 1000, new ArrayList<>());
                    setupDoodleView();
                }
                break;
            default:
                break;
        }


    }

    /**
     * Routes every click in the screen, popup and pay dialog. The make branch checks phone
     * binding, the offline-cache flag and points, in that order, before submitting or offering
     * payment.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_goPay:
            case R.id.ll_myIntegral:
                if (payDialog != null && payDialog.isShowing()) {
                    payDialog.dismissDialog();
                }
                openVipPage();
                break;
            // Ad path from the pay dialog. A reward updates diamonds and refreshes the count.
            // Closing the ad after a reward submits the repair.
            case R.id.bt_playVedio:
                payDialog.dismissDialog();
                loadingDialog.setHintText("广告加载中...");
                loadingDialog.show();
                AdManager.getInstance(this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onAdShown() {
                        rewardGranted = false;
                        isProcessing = true;
                    }

                    @Override
                    public void onFailed() {
                        rewardGranted = true;
                        adRewarded = false;
                        loadingDialog.hide();
                    }

                    @Override
                    public void onRewarded() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The diamond update is a network call, so it runs on its own
                                    // thread and refreshes the label on the UI thread afterwards.
                                    MeituApi.getInstance().updateDiamonds(-2, "看广告", null);
                                    AIRemoveWatermarkActivity.this.runOnUiThread(new Runnable() {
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
                        // Set right after the thread starts, without waiting for the diamond
                        // update. onAdClose reads it.
                        adRewarded = true;
                        loadingDialog.hide();
                        dismissProgress();
                    }

                    @Override
                    public void onAdClose() {
                        // Reattaches the floating view to this activity once the ad screen closes.
                        FloatingViewManager.getInstance().attachTo(AIRemoveWatermarkActivity.this);
                        rewardGranted = false;
                        // 看完广告拿到奖励后直接提交
                        if (adRewarded) {
                            try {
                                submitRepair();
                            } catch (IOException e) {
                                Message msg = uiHandler.obtainMessage();
                                msg.obj = e.getMessage();
                                msg.what = MSG_TASK_ID_ZERO_HINT;
                                uiHandler.sendMessage(msg);
                                e.printStackTrace();
                            } catch (JSONException e) {
                                Message msg = uiHandler.obtainMessage();
                                msg.obj = e.getMessage();
                                msg.what = MSG_TASK_ID_ZERO_HINT;
                                uiHandler.sendMessage(msg);
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            case R.id.cli_album:
                if (albumPopup != null) {
                    albumPopup.show(v);
                }
                break;
            case R.id.cli_daub:
                switchTool(0);
                break;
            case R.id.cli_erase:
                switchTool(2);
                break;
            case R.id.cli_make2: {
                // Phone gating comes first. An account without a phone number is sent to one-key
                // login or shown a binding dialog before any points are checked.
                String phoneNumber = UserSessionManager.getCurrentUser().getPhoneNumber();
                String umChannel = AppUtil.getMetaDataString("UMENG_CHANNEL");
                // The channel meta-data value picks which binding rule applies.
                boolean huaweiChannel = umChannel.equals("huawei");
                if (TextUtils.isEmpty(phoneNumber) && huaweiChannel) {
                    OneKeyLoginUtil.startOneKeyLogin(this);
                    break;
                }

                // Shown once for that channel because the preference is cleared before the dialog
                // opens. Dismissing it starts one-key login.
                if (umChannel.equals("toutiao") && TextUtils.isEmpty(phoneNumber) && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {
                    AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", Boolean.FALSE);
                    new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onDismiss() {
                            OneKeyLoginUtil.startOneKeyLogin(AIRemoveWatermarkActivity.this);
                        }
                    }, 0).show();
                    return;
                }


                // VIP users without a phone are asked to bind when the tutorial setting and the
                // BIND_PHONE preference are both set.
                if (UserSessionManager.isVip() && TextUtils.isEmpty(phoneNumber) && AppConfig.isShowTutorialEnabled && AppPrefs.getInstance().getBoolean("BIND_PHONE")) {
                    new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onDismiss() {
                            OneKeyLoginUtil.startOneKeyLogin(AIRemoveWatermarkActivity.this);
                        }
                    }, AppConfig.tempCounter).show();
                    return;


                }

                // While the offline-cache flag is set, the make button only shows generatingDialog
                // and nothing is submitted. The failure case clears the flag.
                if (AppConfig.isOfflineCacheEnabled) {
                    if (generatingDialog != null) {
                        generatingDialog.showDialog();
                    }
                    break;
                }

                int cost = UserSessionManager.isVip() ? toolboxInfo.getCostPoints() : toolboxInfo.getNotVipCostPoints();
                // The same as cost times imageCount. For example, a cost of 4 with imageCount 3
                // gives 4 + 2*4 = 12.
                if (imageCount > 1) {
                    cost = cost + ((imageCount - 1) * cost);
                }
                // With enough diamonds the repair is submitted straight away. IO and JSON errors
                // are routed to the failure case of the handler.
                if (cost <= UserSessionManager.getCurrentUser().getDiamonds()) {
                    try {
                        submitRepair();
                    } catch (IOException e) {
                        Message msg = uiHandler.obtainMessage();
                        msg.obj = e.getMessage();
                        msg.what = MSG_TASK_ID_ZERO_HINT;
                        uiHandler.sendMessage(msg);
                        e.printStackTrace();
                    } catch (JSONException e) {
                        Message msg = uiHandler.obtainMessage();
                        msg.obj = e.getMessage();
                        msg.what = MSG_TASK_ID_ZERO_HINT;
                        uiHandler.sendMessage(msg);
                        e.printStackTrace();
                    }
                    break;
                }
                // A shortfall of at most 2 opens the pay dialog with the ad option, if ads are
                // allowed. For example, cost 5 with 3 diamonds is a shortfall of 2 and passes,
                // while 2 diamonds is a shortfall of 3 and falls to the payment-only dialog.
                if (SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd() && (cost - UserSessionManager.getCurrentUser().getDiamonds()) <= 2) {
                    payDialog.showDialog(true);
                    break;
                }
                payDialog.showDialog(false);
                break;
            }
            case R.id.cli_recall:
                if (doodleView != null) {
                    doodleView.undo();
                }
                break;
            // Returns to the empty picker state. The editor view and both paths are dropped, so
            // switchTool shows its toast until a new image is loaded.
            case R.id.cli_top_5:
                albumLayout.setVisibility(View.VISIBLE);
                sizeSeekBar.setVisibility(View.GONE);
                if (doodleView != null) {
                    toolMode=-1;
                    daubText.setSelected(false);
                    eraseText.setSelected(false);
                    daubIcon.setSelected(false);
                    eraseIcon.setSelected(false);
                    doodleView = null;
                    originalPath = null;
                    currentPath = null;
                    repairContainer.removeAllViews();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_dialog_close:
                payDialog.dismissDialog();
                break;
            case R.id.iv_vip: {
                Intent intent = new Intent(this, PayVipActivity.class);
                intent.putExtra("PAY_TYPE", 0);
                intent.putExtra("extra_order_from", "去水印");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            }
            // Album pick with a single selection and the camera tile. The result returns as
            // REQ_ALBUM and then goes to cropping.
            case R.id.tv_alumselect:
                if (albumPopup != null) {
                    albumPopup.hide();
                }
                ImagePicker.getInstance().setTitle("").setMultiMode(false).setShowCamera(true).setCrop(false).setSelectLimit(1).setSourceType(0).setImageLoader(new GlideImageLoader()).start(this, REQ_ALBUM, null);
                break;
            // The camera result returns its file path in the "path" extra, and that path then goes
            // to cropping.
            case R.id.tv_camera: {
                if (albumPopup != null) {
                    albumPopup.hide();
                }
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("extra_camera_id", 0);
                intent.putExtra("extra_show_outline", false);
                startActivityForResult(intent, REQ_CAMERA);
                break;
            }
            case R.id.tv_cancel:
                //选择器取消按钮监听
                if (albumPopup != null) {
                    albumPopup.hide();
                }
                break;
            case R.id.tv_painting:
                if (albumPopup != null) {
                    albumPopup.hide();
                }
                // Same picker as the album option except for source type 1; the result takes the
                // same REQ_ALBUM path.
                ImagePicker.getInstance().setTitle("").setMultiMode(false).setShowCamera(true).setCrop(false).setSelectLimit(1).setSourceType(1).setImageLoader(new GlideImageLoader()).start(this, REQ_ALBUM, null);
                break;
            default:
                break;
        }
    }

    /**
     * Sets up the screen. It finds the watermark toolbox entry, reads the starting image path,
     * then wires views and dialogs in that order.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_bg));
        setContentView(R.layout.act_remove_watermark);
        this.inflater = LayoutInflater.from(this);
        // Picks the first toolbox entry whose type is WATERMARK_REMOVE. Costs and the request type
        // come from it.
        if (AppConfig.toolboxList != null) {
            for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
                if (AppConfig.toolboxList.get(i).getType().equals("WATERMARK_REMOVE")) {
                    toolboxInfo = AppConfig.toolboxList.get(i);
                    break;
                }
            }
        }
        // finish() does not stop onCreate, so setup below still runs with toolboxInfo null.
        if (toolboxInfo == null) {
            ToastUtils.showToastInApp("初始化失败");
            finish();
        }
        // May be null when launched without an image. The editor then stays empty until the user
        // picks one.
        currentPath = getIntent().getStringExtra("extra_current_path");

        bindViews();
        setupDialogs();

    }

    /**
     * Releases this screen's resources: cropped files under temp_pic, pending handler messages,
     * and the points receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the crop outputs made by startCrop. Result and pre-repair files in other folders
        // are kept.
        FileUtil.delete(FileUtil.getExternalOrInternalDir("temp_pic"), true);
        if (this.uiHandler != null) {
            // Drops queued messages so none are handled after the activity is destroyed.
            this.uiHandler.removeCallbacksAndMessages(null);
        }
        UpdateNumberBroadcast updateNumberBroadcast = this.updateReceiver;
        if (updateNumberBroadcast != null) {
            unregisterReceiver(updateNumberBroadcast);
        }
    }

    /**
     * Refreshes the cost labels and the diamond count when the screen returns, for example from
     * the VIP page or an ad.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshPointsCost();
        onUserUpdated();
    }

    @Override
    public void onMessageReceived() {
    }

    @Override
    public void onNetworkError() {
    }

    /**
     * Shows the current user's diamonds as a plain integer. The ad reward, the receiver and
     * onResume all call it.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onUserUpdated() {
        integralText.setText(String.format("%d", UserSessionManager.getCurrentUser().getDiamonds()));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRequestFinished() {
    }

    /**
     * Handles all worker and socket results on the main thread. The activity is reached through a
     * weak reference, and nothing happens once it is gone.
     */
    public class MessageHandler extends Handler {
        public WeakReference<AIRemoveWatermarkActivity> activityRef;

        // 通过WeakReference持有Activity的弱引用
        public MessageHandler(AIRemoveWatermarkActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            AIRemoveWatermarkActivity activity = activityRef.get();
            // A new intent is built for every message, but only the result and failure cases fill
            // it and may broadcast it.
            Intent intent = new Intent("com.obvetro.meitubao.dynamic.broadcast");

            if (activity != null) {
                switch (msg.what) {
                    case MSG_DOODLE_CHANGE_HINT:
                        ToastUtils.showToastInApp("资源模板加载失败~");
                        break;
                    // Reached from the socket's onStarted. It shows the in-progress text and
                    // restores the backstage hint chosen by isPendingRefresh.
                    case MSG_TASK_STATUS_DISCONNECTED:
                        if (statusDialog != null) {
                            statusDialog.setProcessText("正在制作中");
                            statusDialog.updateStatus(getString(R.string.paintings_msg));
                        }

                        if (backstageDialog != null) {
                            if (SessionState.isPendingRefresh) {
                                backstageDialog.setHintText("看广告立即获得一次免费制作机会");
                            } else {
                                backstageDialog.setHintText("成为会员畅享专属特权");
                            }
                        }
                        break;
                    // Reached from the socket's onConnected. Only the status dialog text changes
                    // here.
                    case IMAGE_URL_ZERO_HINT:
                        if (statusDialog != null) {
                            statusDialog.setProcessText("正在制作中");
                            statusDialog.updateStatus(getString(R.string.paintings_msg));
                        }
                        break;
                    // Expects an Integer in obj and shows the queue dialog only for a positive
                    // count.
                    case MSG_GET_QUEUE_COUNT: {
                        int num = (Integer) msg.obj;
                        if (num > 0) {
                            queueDialog.setContent("当前排队人数：" + num);
                            queueDialog.show();
                        }
                        break;
                    }
                    // Success path. Progress dialogs are closed, every returned image is saved,
                    // the first is decoded, and a SUCCESS record is built. The result is then
                    // broadcast or shown in the app, and the uploaded pre-repair file is deleted.
                    case MSG_GET_RESULT: {
                        dismissProgress();
                        if (generatingDialog != null && generatingDialog.isShowing()) {
                            generatingDialog.dismissDialog();
                        }

                        TextToImagInfo info = (TextToImagInfo) msg.obj;
                        // A null image list is treated as a failure and re-posted below with a
                        // fixed message.
                        if (info.getImage_list() != null) {
                            File genDir = FileUtil.getExternalOrInternalDir("repaired");
                            // All images are written under "repaired". The first file path and the
                            // first decoded bitmap describe the stored result.
                            List<String> list = FileUtil.saveBase64ImagesToFiles(info.getImage_list(), "ai_painting", genDir);
                            resultBitmap = null;
                            if (!list.isEmpty() && !info.getImage_list().isEmpty()) {
                                String base64String = info.getImage_list().get(0);
                                resultBitmap = BitmapUtils.decodeBase64Bitmap(base64String);
                                resultFilePath = list.get(0);

                            }


                            RepairedPIC repairedPIC = new RepairedPIC();
                            repairedPIC.setCreateTime(System.currentTimeMillis());
                            repairedPIC.setPaintingsId(paintingsId);
                            repairedPIC.setUpdateTime(System.currentTimeMillis());
                            repairedPIC.setPaintingsStatus("SUCCESS");
                            repairedPIC.setOriginal_path(originalPath);
                            repairedPIC.setMakeType("智能去水印");
                            repairedPIC.setPaintingsTitle("智能去水印");
                            repairedPIC.setResourceType(4);
                            if (info.getMeta_data() != null) {
                                repairedPIC.setMeta_data(info.getMeta_data());
                            }
                            repairedPIC.setControlNetType("RemoveWatermark");
                            // The saved file paths are stored as a JSON array string in the record
                            // and in the database update.
                            String jsonList = new Gson().toJson(list);
                            repairedPIC.setImage_list(jsonList);
                            Bundle bundle = new Bundle();
                            bundle.putInt("status", 0);
                            bundle.putString("type", "文字转画作");
                            intent.putExtras(bundle);

                            // The record is kept here and in RepairedPicStore so unlockDialog and
                            // other screens can read it.
                            repairedPic = repairedPIC;
                            RepairedPicStore.getInstance().setRepairedPic(repairedPic);

                            // When the app context is not this activity and the activity is not in
                            // the foreground, the result is broadcast with status 0 to
                            // BackstageReceiver instead of updating the database and the UI here.
                            if (AppTu.getInstance().getAppContext() != AIRemoveWatermarkActivity.this && !AppUtil.checkForegroundState(AIRemoveWatermarkActivity.this)) {
                                DebugLog.info("执行广播");
                                intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                                AppTu.getInstance().sendBroadcast(intent, null);

                            } else {
                                // Without a decoded first image the size is stored as 0.
                                RepairedPicDao.getInstance().updatePaintingsInfo(paintingsId, resultBitmap != null ? resultBitmap.getWidth() : 0, resultBitmap != null ? resultBitmap.getHeight() : 0, "SUCCESS", null, imageUrl, "", jsonList, null, repairedPic.getMeta_data());
                                // Display choice: the floating window when that preference is set,
                                // otherwise the result page, or unlockDialog when an ad failed to
                                // show.
                                if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                    FloatingViewManager.getInstance().showRepairedPic(repairedPic);

                                } else if (!rewardGranted) {

                                    Intent intent2 = new Intent(AIRemoveWatermarkActivity.this, UnlockPaintingsNewActivity.class);
                                    intent2.putExtra("LOOK_PAINTINGS_TYPE", 0);
                                    intent2.putExtra("SHOW_AGAIN", 1);
                                    List<RepairedPIC> repairedPICS = new ArrayList<>();
                                    repairedPICS.add(repairedPic);
                                    PaintingCache.getInstance().setPaintings(repairedPICS);
                                    intent2.putExtra("type", 0);
                                    intent2.putExtra("FREE_DOWNLOAD", true);
                                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent2.putExtra("FREE_LOOK", true);
                                    startActivity(intent2);
                                } else {
                                    unlockDialog.showDialog();
                                }
                                imageUrl = null;

                            }
                            // The task is finished, so later dialog callbacks start from a
                            // non-processing state.
                            isProcessing = false;

                        } else {
                            // Sent as a new message instead of handled inline, so the failure case
                            // runs after this case finishes.
                            Message newmsg = uiHandler.obtainMessage();
                            newmsg.obj = "后台优化更新中,请稍后再试~";
                            newmsg.what = MSG_TASK_ID_ZERO_HINT;
                            uiHandler.sendMessage(newmsg);
                        }
                        // Deletes the uploaded pre-repair file. MSG_PENDING_TASK_ID already copied
                        // it to originalPath, so the history keeps its own copy.
                        if (!TextUtils.isEmpty(currentPath) && new File(currentPath).exists()) {
                            new File(currentPath).delete();
                        }
                        break;
                    }
                    // Failure path, shared by request errors, socket failures and empty results.
                    // It clears progress UI and the offline-cache flag, then broadcasts status 1
                    // or marks the record FAILED and shows a fail dialog.
                    case MSG_TASK_ID_ZERO_HINT:
                    case MSG_TASK_STATUS_FAILURE: {
                        FloatingViewManager.getInstance().removeFloatingView();
                        dismissProgress();
                        // Clearing this flag lets the make button and submitRepair work normally
                        // again.
                        AppConfig.isOfflineCacheEnabled = false;
                        String error = (String) msg.obj;

                        // The bundle carries the task id and error text, for use when the failure
                        // is reported by broadcast.
                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("status", 1);
                        bundle2.putString("type", "文字转画作");
                        bundle2.putString("taskId", paintingsId);
                        bundle2.putString("Exception", error);
                        intent.putExtras(bundle2);
                        if (AppTu.getInstance().getAppContext() != AIRemoveWatermarkActivity.this && !AppUtil.checkForegroundState(AIRemoveWatermarkActivity.this)) {
                            intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                            AppTu.getInstance().sendBroadcast(intent, null);

                        } else {
                            // Marks the STARTED record inserted by MSG_PENDING_TASK_ID as FAILED,
                            // with size 0x0.
                            RepairedPicDao.getInstance().updatePathAndSize(paintingsId, resultFilePath, 0, 0, "FAILED");
                            if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                FloatingViewManager.getInstance().showMessage(paintingsId);
                            }
                            dismissProgress();
                            FailDialog failDialog = new FailDialog(AIRemoveWatermarkActivity.this, "画作制作失败", error, new FailDialog.ActionListener() {
                                @Override
                                public void onClone() {
                                }

                                @Override
                                public void onBack() {
                                }
                            }, R.mipmap.iv_painting_fail, paintingsId, -1, "再画一张");
                            failDialog.showDialog();

                        }
                        // Cleared in both the broadcast and foreground cases so the screen can
                        // accept a new submission.
                        isProcessing = false;
                        break;
                    }
                    // Task accepted. A STARTED record goes into the database before polling
                    // begins, so later success or failure updates find it by paintingsId.
                    case MSG_PENDING_TASK_ID: {
                        paintingsId = (String) msg.obj;
                        resultFilePath = null;
                        RepairedPIC repairedPIC = new RepairedPIC();
                        repairedPIC.setCreateTime(System.currentTimeMillis());
                        repairedPIC.setUpdateTime(System.currentTimeMillis());
                        repairedPIC.setPaintingsStatus("STARTED");
                        repairedPIC.setPaintingsId(paintingsId);
                        repairedPIC.setMakeType("智能去水印");
                        repairedPIC.setPaintingsTitle("智能去水印");
                        repairedPIC.setResourceType(4);
                        repairedPIC.setTitle("生成画作");
                        repairedPIC.setControlNetType("RemoveWatermark");

                        // The pre-repair image is copied to a new file under repaired_befor,
                        // because the result handler deletes currentPath.
                        if (currentPath != null) {
                            //copy原始路径
                            originalPath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
                            FileUtil.copyFile(currentPath, originalPath);
                            repairedPIC.setOriginal_path(originalPath);
                        } else {
                            originalPath = null;
                            repairedPIC.setOriginal_path(null);
                        }
                        DebugLog.info("插入到数据库" + repairedPIC.toString());
                        RepairedPicDao.getInstance().insertPic(repairedPIC);
                        // Polling starts only after the insert, on the UI thread, which
                        // pollResult's Handler needs.
                        pollResult();
                        break;
                    }
                    // msg.arg1 is the number of tasks ahead. statusDialog is expected to exist
                    // because setupDialogs creates it.
                    case MSG_REFRESH_PROGRESS: {
                        // For example, arg1 = 3 shows "您前面还有3位" in both the status dialog and the
                        // backstage hint.
                        int queueCount = msg.arg1;
                        statusDialog.setProcessText("等待制作中");
                        statusDialog.updateStatus("排队制作中，您前面还有" + queueCount + "位");
                        if (backstageDialog != null) {
                            backstageDialog.setHintText("排队制作中，您前面还有" + queueCount + "位");
                        }
                        break;
                    }
                    // Closes the progress dialogs and shows a notice whose buttons do nothing.
                    case MSG_INPUT_CONTAIN_PROHIBITED_WORDS:
                        dismissProgress();
                        new CommonDialog(AIRemoveWatermarkActivity.this, "", "您当前输入的内容包含敏感词，请检查后重新输入~", new ActionCallback() {
                            @Override
                            public void onConfirm() {
                            }

                            @Override
                            public void onDismiss() {
                            }
                        }).show();
                        break;
                    default:
                        break;
                }


            }
        }

    }

    /**
     * Inner receiver for the points update action. It refreshes the diamond label through the
     * outer activity.
     */
    public class UpdateNumberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter already limits it to this action.
            if (intent.getAction().equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
                onUserUpdated();
            }
        }
    }

    /**
     * Pen that configures nothing and draws nothing. setupDoodleView installs it when no tool is
     * active, so touches leave no marks until switchTool sets a brush or eraser.
     */
    public class NoOpPen implements DoodlePen {
        public NoOpPen() {
        }

        @Override
        public void configure(DoodleElement stroke, Paint paint) {
        }

        @Override
        public void drawItem(Canvas canvas, DoodleItem doodle) {
        }

        /**
         * Has no state, so the same instance serves as its own copy.
         */
        @Override
        public DoodlePen copy() {
            return this;
        }
    }

    /**
     * Sends the inpaint request on the thread pool and passes the returned task ids to
     * handleTaskIds. It reads currentPath when it runs, after onSaved has pointed it at the saved
     * image.
     */
    public class RepairRequest implements Runnable {

        /**
         * Rotation sent with the request. Nothing in the shown code changes it from 0.
         */
        public double angle = 0.0;
        public String jsonStrParas;
        public String outputPath;

        /**
         * jsonStrParas is the payload from onSaved, which may be null. outputPath is the saved
         * mask file.
         */
        public RepairRequest(String jsonStrParas, String outputPath) {
            this.jsonStrParas = jsonStrParas;
            this.outputPath = outputPath;
        }

        @Override
        public void run() {
            // Any AppException or JSONException is posted to the failure case with its message, so
            // the progress dialogs close and the fail dialog or broadcast follows.
            try {
                JSONObject meta = new JSONObject();
                // The meta object has a single id field and is sent as a JSON string.
                meta.put("id", 16);
                String metaJson = meta.toString();
                // A blocking call that returns task ids. It receives the current image path, the
                // payload, the anchor position and the toolbox type.
                String[] taskIds = MeituApi.getInstance().textToImage(
                        AIRemoveWatermarkActivity.this,"",
                        currentPath, false, 0,
                        true, angle, null, false, null, null,
                        metaJson, null, false, false, jsonStrParas, false,
                        null, null, 1, null, anchorX, anchorY, null, null,
                        busy, "", null, true,toolboxInfo.getType());

                busy = false;
                // Runs only after a successful call; an exception skips both this and the busy
                // reset.
                handleTaskIds(taskIds);
            } catch (AppException | JSONException e) {
                Message msg = uiHandler.obtainMessage();
                msg.obj = e.getMessage();
                msg.what = MSG_TASK_ID_ZERO_HINT;
                uiHandler.sendMessage(msg);
                e.printStackTrace();
            }

        }
    }

}
