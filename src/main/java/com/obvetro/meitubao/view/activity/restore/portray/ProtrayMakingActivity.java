/*
 * Screen that turns a chosen photo plus a portrait template into generated pictures: it picks and
 * crops source photos, prices the request in points, submits it to a remote generator and tracks
 * the task until a result is saved. Control runs from the make button through
 * checkPointsAndGenerate (login, balance or rewarded-ad gate) to uploadAndGenerate, which
 * downloads the template image, embeds it in the template's controlNet JSON and hands off to
 * ModelTask on pool threads. Most background results reach the UI as messages on activityHandler:
 * msgStarted inserts a STARTED history row and calls submitTask, whose socket callbacks post
 * further messages, and msgSuccess or msgError update that row and show or broadcast the outcome.
 * Fields such as taskId, imagePath, imageCount and the static imageList carry state between these
 * steps, so initViews and initData must have run before any click or message touches the views and
 * dialogs they create.
 */
package com.obvetro.meitubao.view.activity.restore.portray;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.PointsNumberInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.Infos.WordArtBean;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AdDisplayPolicy;
import com.obvetro.meitubao.utils.AppInfo;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.PolicyDialogHelper;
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
import com.obvetro.meitubao.view.activity.BaseActivity;
import com.obvetro.meitubao.view.activity.CameraActivity;
import com.obvetro.meitubao.view.activity.CropActivity;
import com.obvetro.meitubao.view.activity.HomeActivity;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.activity.UnlockPaintingsNewActivity;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.WarningDialog;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PointsDialog;
import com.obvetro.meitubao.view.ui.pop.ImageSourcePopup;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes part in MessageListener only through onUserUpdated, which refreshes the shown diamond
 * balance; onMessageReceived is empty.
 */
public class ProtrayMakingActivity extends BaseActivity implements View.OnClickListener, MessageListener {

    /**
     * Built in the constructor, so its no-argument Handler binds to the looper of the thread
     * constructing the activity, the main thread; background threads post message codes here
     * instead of touching views.
     */
    public final ActivityHandler activityHandler;

    public CommonDialog messageDialog;
    public PaintingStatusDialog statusDialog;
    public AdProgressDialog loadingDialog;
    public PaintingStatusDialog unlockDialog;

    public String title;
    /**
     * Id of the task in flight: set to null by uploadAndGenerate, filled by handleSubmitResult and
     * msgStarted, reassigned by the socket's onSuccess, and used as the key for every history row
     * update.
     */
    public String taskId;
    /**
     * Id of the last task whose success was forwarded; it starts as the text "null", which a real
     * id will not match, so the first onSuccess of a task passes the duplicate check.
     */
    public String lastTaskId = "null";
    public String keyWords;
    public TextView currentCountText;
    public TextView makeButton;
    public TextView detailText;
    public TextView pointsTipText;
    public ConstraintLayout makeLayout;
    public ConstraintLayout floatLayout;
    /**
     * Window coordinates of floatLayout, measured after layout by initViews and sent with each
     * textToImage call.
     */
    public int locationX;
    public int locationY;
    public TextView diamondText;

    /**
     * Set true by the status dialog's confirm and cancel and by a failed ad load, and reset to
     * false once msgSuccess or msgError has been handled.
     */
    public boolean pendingRefresh = false;
    public boolean pendingFlag = false;

    /**
     * Static, so every instance of this screen shares one list of cropped source paths and it
     * keeps its entries after an instance is destroyed; the JUMP_TYPE path clears it before adding
     * the stored original.
     */
    public static List<String> imageList = new ArrayList<>();
    /**
     * Number of pictures to request, kept between 1 and 4 by the minus and plus buttons; it drives
     * costPoints and is copied into maskIndex when a task is submitted.
     */
    public int imageCount = 1;
    /**
     * Path of the selected thumbnail; it is the photo sent to textToImage, stored as faceSwap and
     * copied as the history row's original image.
     */
    public String imagePath = "";
    public UpdateNumberBroadcast updateReceiver;
    public ImageSourcePopup popupMenu;
    public WordArtBean wordArt;
    public ExecuteDialog waitDialog;

    public LayoutInflater inflater;
    public ThumbnailAdapter thumbnailAdapter;
    public ToolboxInfo portraitTool;
    public PointsDialog pointsDialog;
    /**
     * Price of the current request, recomputed by updatePointsCost on resume and on every count
     * change, and compared with the user's diamonds before generating.
     */
    public int costPoints;
    public String describe;
    public PayOrAdDialog memberDialog;
    /**
     * True while a rewarded ad is on screen; msgSuccess then shows unlockDialog instead of opening
     * the result screen directly.
     */
    public boolean adShown = false;
    /**
     * Set to imagePath when the template image is ready, passed as the faceSwap argument and saved
     * on both the STARTED and SUCCESS rows.
     */
    public String faceSwap = null;

    /**
     * Snapshot of imageCount taken as the request is sent, so taps on plus or minus afterwards do
     * not change the count stored on the history rows.
     */
    public int maskIndex;

    /**
     * pic is a history record handed over through RepairedPicStore for a repeat; jumpPic is the
     * second stored record, whose row is deleted once the new task starts; pendingPic is the
     * latest successful result, read by unlockDialog.
     */
    public RepairedPIC pic = null;
    public RepairedPIC pendingPic;
    public RepairedPIC jumpPic;
    /**
     * First result image decoded from base64 and the saved file of that image; the bitmap only
     * supplies width and height for the SUCCESS row, and resultPath is also written into the row
     * when a task fails.
     */
    public Bitmap resultBitmap;
    public String resultPath;
    public String seed;
    public int maxSizeBytes = 2048;
    /**
     * Set by the ad's onRewarded and cleared by onAdShown; onAdClose starts generation only when a
     * reward arrived after the ad was shown.
     */
    public boolean pendingGenerate = false;
    public boolean busy = false;
    /**
     * File of the optional additional image from a result; cleared after a success handled in the
     * foreground.
     */
    public String additionalPath;
    /**
     * Copy of the source photo made at msgStarted under repaired_befor; the SUCCESS row reuses the
     * same path.
     */
    public String originalPath = null;

    /**
     * Request codes for onActivityResult; they are matched apart from the Handler codes below, so
     * requestCodeCropResult and msgTemplateFailed both being 258 never meet.
     */
    public final int requestCodeAlbum = 256;
    public final int requestCodeCamera = 257;
    public final int requestCodeCropResult = 258;
    /**
     * Values of Message.what posted to activityHandler; msgQueueCount shares 262 with msgCode262,
     * and the handler's switch lists msgQueueCount.
     */
    public final int msgTemplateFailed = 258;
    public final int msgCode261 = 261;
    public final int msgCode262 = 262;
    public final int msgCode263 = 263;
    public final int msgCode264 = 264;
    public final int msgCode321 = 321;
    public final int msgPaintingDone = 4375;
    /**
     * msgSuccess equals msgCode263 and msgError equals msgCode264.
     */
    public final int msgSuccess = 263;
    public final int msgError = 264;
    public final int msgStarted = 265;
    public final int msgCode293 = 293;
    public final int msgQueuePosition = 273;
    public final int msgConnected = 274;
    public final int msgSensitiveWord = 275;
    public final int msgStatusPending = 278;
    public final int msgQueueCount = 262;

    public ProtrayMakingActivity() {
        // 初始化Handler
        activityHandler = new ActivityHandler(this);
    }

    /**
     * Closes the screen when no toolbox entry has type TYPE_PORTRAIT or no template can be
     * resolved; otherwise it takes the template from the EXTRA_DATA extra, or for a JUMP_TYPE
     * launch rebuilds it from the stored history record on a pool thread before calling initData.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_protray_making2);

        // Takes the first toolbox entry whose type is TYPE_PORTRAIT; its cost fields price every
        // request.
        if (AppConfig.toolboxList != null) {
            for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
                if (AppConfig.toolboxList.get(i).getType().equals("TYPE_PORTRAIT")) {
                    portraitTool = AppConfig.toolboxList.get(i);
                    break;
                }
            }
        }

        // finish() only schedules the close, so the rest of onCreate still runs with portraitTool
        // null.
        if (portraitTool == null) {
            ToastUtils.showToastInApp("初始化失败");
            this.finish();
        }

        PolicyDialogHelper.showRestrictionNotice(this, "making");
        inflater = LayoutInflater.from(this);
        // Any JUMP_TYPE value other than -1 means a repeat of an earlier painting: both stored
        // records are taken and the store is cleared so a later launch does not pick them up
        // again.
        if (getIntent().getIntExtra("JUMP_TYPE", -1) != -1) {
            //跳转模板记录
            pic = RepairedPicStore.getInstance().getRepairedPic();
            jumpPic = RepairedPicStore.getInstance().getOtherPic();
            RepairedPicStore.getInstance().clearRepairedPic();
            RepairedPicStore.getInstance().clearOtherPic();
        }
        // Views are bound before the template is known, so onResume, which may run before the
        // background fetch returns, finds the text views it writes to.
        initViews();
        if (pic == null) {
            wordArt = (WordArtBean) getIntent().getSerializableExtra("EXTRA_DATA");
            //wordArt加载失败，退出当前界面
            if (wordArt == null) {
                this.finish();
                return;
            }
            initData();
        } else {
            // The template list is fetched off the main thread and parsed with Gson into
            // SessionState.wordArtList; choosing the template and filling the screen then happen
            // on the UI thread.
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    //获取模板
                    try {
                        String wordArts = MeituApi.getInstance().getWordArtTemplate("写真");
                        TypeToken<List<WordArtBean>> typeToken = new TypeToken<List<WordArtBean>>() {
                        };
                        Gson gson = new Gson();
                        SessionState.wordArtList = gson.fromJson(wordArts, typeToken.getType());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageCount = pic.getImage_count();
                                for (int i = 0; i < SessionState.wordArtList.size(); i++) {
                                    // Matches by title: the record's paintings title is the fixed
                                    // prefix plus the template title, the same form msgStarted and
                                    // msgSuccess write, so a record made here finds its template
                                    // again.
                                    if (pic.getPaintingsTitle().equals("AI写真—" + SessionState.wordArtList.get(i).getTitle())) {
                                        wordArt = SessionState.wordArtList.get(i);
                                        // On a match the source list is reduced to the record's
                                        // original photo, which initData then selects as
                                        // imagePath.
                                        imageList.clear();
                                        imageList.add(pic.getOriginal_path());
                                        break;
                                    }
                                }
                                // No template with a matching title closes the screen.
                                if (wordArt == null) {
                                    ProtrayMakingActivity.this.finish();
                                    return;
                                }
                                initViews();
                                initData();
                            }
                        });
                    } catch (AppException e) {
                        // A failed template fetch closes the screen.
                        ProtrayMakingActivity.this.finish();
                    }
                }
            });
        }
    }


    //视图填充
    public final void initViews() {
        //底部ui填充
        floatLayout = findViewById(R.id.cli_floatig);
        // Binds the bottom panel views and click listeners; on a JUMP_TYPE launch it runs twice,
        // which only reassigns the same views and listeners.
        View reduceButton = findViewById(R.id.iv_reduce);
        reduceButton.setOnClickListener(this);

        View addButton = findViewById(R.id.iv_addnumber);
        addButton.setOnClickListener(this);

        pointsTipText = findViewById(R.id.tv_points_tip);
        diamondText = findViewById(R.id.tv_myIntegral);


        currentCountText = findViewById(R.id.tv_current);
        makeButton = findViewById(R.id.but_make);
        currentCountText.setText(imageCount + "");
        View addImageButton = findViewById(R.id.iv_add);
        addImageButton.setOnClickListener(this);
        detailText = findViewById(R.id.tv_detail);
        detailText.setOnClickListener(this);
        makeLayout = findViewById(R.id.cli_make2);
        makeLayout.setOnClickListener(this);
        // The window location is known only after layout, so it is read in a posted runnable; a
        // zero coordinate on either axis triggers another measurement.
        if (locationX == 0 || locationY == 0) {//重新查找控件坐标
            floatLayout.post(new Runnable() {
                @Override
                public void run() {
                    int[] floatLocatioin = new int[2];
                    floatLayout.getLocationInWindow(floatLocatioin);
                    locationX = floatLocatioin[0];
                    locationY = floatLocatioin[1];
                }
            });
        }
        View backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
    }


    //数据填充
    public final void initData() {
        // Needs wordArt set; builds the template header, thumbnail list, dialogs and balance
        // receiver, and is called once in each branch of onCreate after the template is resolved.
        View myIntegralLayout = findViewById(R.id.ll_myIntegral);
        myIntegralLayout.setOnClickListener(this);
        loadingDialog = new AdProgressDialog(this, getString(R.string
                .progress_hint_backstage), false, false, false);
        TextView titleText = findViewById(R.id.tv_title);
        titleText.setText(wordArt.title);
        title = wordArt.title;

        ImageView welfareImage = findViewById(R.id.iv);
        Glide.with(this).load(wordArt.url).into(welfareImage);
        // Selects the first source photo unless one is already selected, which is how a JUMP_TYPE
        // launch preselects the record's original.
        if (imageList.size() > 0 && TextUtils.isEmpty(imagePath)) {
            imagePath = imageList.get(0);
        }

        RecyclerView thumbnailRecycler = findViewById(R.id.recyclerView);
        CenterLayoutManager layoutManager = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false);
        //使用缩略图列表
        thumbnailAdapter = new ThumbnailAdapter();
        thumbnailRecycler.setLayoutManager(layoutManager);
        thumbnailRecycler.setAdapter(thumbnailAdapter);
        // Registered here and unregistered in onDestroy; a broadcast with this action refreshes
        // the diamond count.
        updateReceiver = new UpdateNumberBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        registerReceiver(updateReceiver, filter);
        pointsDialog = new PointsDialog(this);
        // 初始化底部弹窗
        popupMenu = new ImageSourcePopup(this);
        popupMenu.setClickListener(this);
        waitDialog = new ExecuteDialog(this);
        // Shown instead of navigating when a result arrives while a rewarded ad is up; its action
        // opens the result screen with pendingPic, the same way msgSuccess does directly.
        unlockDialog = new PaintingStatusDialog(this, "画作制作成功，请前往历史记录中查看", false, false, true, () -> {
            Intent intent = new Intent(this, UnlockPaintingsNewActivity.class);
            intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
            intent.putExtra("SHOW_AGAIN", 1);
            List<RepairedPIC> pics = new ArrayList<>();
            pics.add(pendingPic);
            PaintingCache.getInstance().setPics(pics);
            intent.putExtra("type", 0);
            intent.putExtra("FREE_DOWNLOAD", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("FREE_LOOK", true);
            startActivity(intent);
        }, 0, null);
        // Progress dialog whose text the socket callbacks update; showPaintingDialog may replace
        // it with a fresh instance before each task.
        statusDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false,
                true, new PaintingStatusDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                pendingRefresh = true;
            }

            @Override
            public void onCancel() {
                pendingRefresh = true;
            }
        });
        memberDialog = new PayOrAdDialog(this);
        memberDialog.setClickListener(this);
        // Queue-count dialog; its content is set per message by the msgQueueCount case.
        messageDialog = new CommonDialog(this, "提示", "当前排队人数", new ActionCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {

            }

        });
        // Checked after the dialogs are built; onUserUpdated, updatePointsCost and
        // checkPointsAndGenerate read the current user without a null check.
        if (UserSessionManager.getCurrentUser() == null) {
            ToastUtils.showToastInApp(getString(R.string.have_no_user_hint));
            finish();
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // One listener serves the screen, the image-source popup and the member dialog, dispatched
        // by view id.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_myIntegral:
                openVipPage();
                break;
            case R.id.iv_dialog_close:
                memberDialog.dismissDialog();
                break;
            case R.id.bt_playVedio:
                memberDialog.dismissDialog();
                loadingDialog.setHintText("广告加载中...");
                loadingDialog.show();
                // Rewarded-ad path from the member dialog: the loading dialog covers the ad load,
                // and the callbacks decide whether closing the ad starts generation.
                AdManager.getInstance(this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onFailed() {
                        adShown = false;
                        pendingRefresh = true;
                        loadingDialog.hide();
                    }

                    @Override
                    public void onAdShown() {
                        adShown = true;
                        pendingGenerate = false;
                        loadingDialog.hide();
                    }

                    @Override
                    public void onRewarded() {
                        // The balance update is a network call, so it runs on a new thread and
                        // refreshes the shown diamonds on the UI thread afterwards; a failure is
                        // only logged, and generation is still marked to start.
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
                        // Marks generation to start when the ad closes.
                        pendingGenerate = true;
                        loadingDialog.hide();
                        dismissLoading();
                    }

                    @Override
                    public void onAdClose() {
                        // Reattaches the floating view to this screen and, when a reward was
                        // received, calls uploadAndGenerate; its checked exceptions become
                        // msgError messages so the failure path runs.
                        FloatingViewManager.getInstance().attachTo(ProtrayMakingActivity.this);
                        adShown = false;
                        if (pendingGenerate) {
                            try {
                                uploadAndGenerate();
                            } catch (IOException e) {
                                Message message = activityHandler.obtainMessage();
                                message.obj = e.getMessage();
                                message.what = msgError;
                                activityHandler.sendMessage(message);
                                e.printStackTrace();
                            } catch (JSONException e) {
                                Message message = activityHandler.obtainMessage();
                                message.obj = e.getMessage();
                                message.what = msgError;
                                activityHandler.sendMessage(message);
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            case R.id.bt_goPay:
                if (memberDialog != null && memberDialog.isShowing()) {
                    memberDialog.dismissDialog();
                }
                openVipPage();
                break;
            case R.id.iv_reduce:
                // Minimum is one picture; the count is shown again and the price recomputed even
                // when it did not change.
                if (imageCount > 1) {
                    imageCount--;
                }
                currentCountText.setText(String.valueOf(imageCount));
                updatePointsCost();
                break;
            case R.id.iv_addnumber:
                // Maximum is four pictures.
                if (imageCount < 4) {
                    imageCount++;
                }
                currentCountText.setText(String.valueOf(imageCount));
                updatePointsCost();
                break;
            // The add icon and the album area open the same source popup, anchored at the tapped
            // view.
            case R.id.iv_add:
                // 显示底部弹窗
                if (popupMenu != null) {
                    popupMenu.show(view);
                }
                break;
            case R.id.cli_album:
                if (popupMenu != null) {
                    popupMenu.show(view);
                }
                break;
            // 底部弹窗点击
            case R.id.tv_painting:
                if (popupMenu != null) {
                    popupMenu.hide();
                }
                // The two picker entries differ only in source type, 1 here and 0 below; both pick
                // one image and send it on to crop.
                ImagePicker.getInstance().setTitle("").setCrop(false).setShowCamera(true).setMultiMode(false).setSelectLimit(1).setSourceType(1)
                        .setImageLoader(new GlideImageLoader()).start(this, requestCodeAlbum, null);
                break;

            // 底部弹窗点击
            case R.id.tv_alumselect:
                if (popupMenu != null) {
                    popupMenu.hide();
                }
                ImagePicker.getInstance().setTitle("").setCrop(false).setShowCamera(true).setMultiMode(false).setSelectLimit(1).setSourceType(0)
                        .setImageLoader(new GlideImageLoader()).start(this, requestCodeAlbum, null);
                break;
            case R.id.tv_camera:
                if (popupMenu != null) {
                    popupMenu.hide();
                }
                // Camera capture uses camera id 0 without an outline; the returned path goes on to
                // startCrop.
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("extra_camera_id", 0);
                intent.putExtra("extra_show_outline", false);
                startActivityForResult(intent, requestCodeCamera);
                break;
            case R.id.tv_cancel:
                if (popupMenu != null) {
                    popupMenu.hide();
                }
                break;
            case R.id.cli_make2:
                // On one distribution channel read from app metadata, a consent dialog comes first
                // while the AI_FACE_warrant preference is true; other channels, or a false flag,
                // go straight to checkPointsAndGenerate.
                String channel = AppInfo.getMetaDataString("UMENG_CHANNEL");
                if (PrefsHelper.getInstance().getBoolean("AI_FACE_warrant") && (channel.equals("oppo"))) {
                    CommonDialog warrantDialog = new CommonDialog(this, "", "该功能需要用到您的面部进行AI合成，您是否同意？(请确保照片已获得本人授权同意)", "同意", "拒绝", new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        // Consent is stored and generation started from onDismiss; onConfirm does
                        // nothing here.
                        @Override
                        public void onDismiss() {
                            //同意授权后不再提示
                            PrefsHelper.getInstance().putBoolean("AI_FACE_warrant", false);
                            checkPointsAndGenerate();
                        }
                    });
                    warrantDialog.show();
                } else {
                    checkPointsAndGenerate();
                }
                break;
            case R.id.tv_detail:
                // Lists one line per charged picture: imageCount lines when the per-picture cost
                // is positive, imageCount - 1 when it is zero or less, one line for a single
                // picture; four pictures at cost 0 give three lines, matching the steps summed in
                // updatePointsCost.
                if (pointsDialog != null && portraitTool != null) {
                    List<PointsNumberInfo> pointsData = new ArrayList<>();
                    int cost = UserSessionManager.isVip() ? portraitTool.getCostPoints() : portraitTool.getNotVipCostPoints();
                    if (imageCount > 1) {
                        if (cost > 0) {
                            for (int i = 0; i < imageCount; i++) {
                                pointsData.add(new PointsNumberInfo("生成画作", portraitTool.getNotVipCostPoints(), portraitTool.getCostPoints()));
                            }
                        } else {
                            for (int i = 0; i < imageCount - 1; i++) {
                                pointsData.add(new PointsNumberInfo("生成画作", portraitTool.getNotVipCostPoints(), portraitTool.getCostPoints()));
                                int configText = AppConfig.maxRewardTimes;
                            }
                        }
                    } else {
                        pointsData.add(new PointsNumberInfo("生成画作", portraitTool.getNotVipCostPoints(), portraitTool.getCostPoints()));
                    }
                    pointsDialog.showWithPoints(pointsData);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Starts a generation after the gate has passed; it returns early while the offline-cache flag
     * is set and opens the source popup when there is no photo. The template image is fetched by
     * Glide and the rest runs on pool threads, so the method returns before any task exists.
     */
    public final void uploadAndGenerate() throws IOException, JSONException {
        if (AppConfig.isOfflineCacheEnabled) {
            return;
        }
        if (imageList.size() < 1) {
            popupMenu.show(makeLayout);
            return;
        }
        // The new task has no id until msgStarted, so a failure before then marks no earlier row.
        taskId = null;
        // downloadOnly with preload fetches the template image into Glide's cache as a File
        // without a view target; the listener does all of the work.
        Glide.with(this)
                .downloadOnly()
                .load(wordArt.url)
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        ToastUtils.showToastInApp("模型加载失败，请重试~");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // The selected photo is read here, on the pool thread, so the
                                // photo used is the one selected when the template finished
                                // loading.
                                faceSwap = imagePath;
                                // The template image is decoded and compressed to base64 so it can
                                // be embedded in the JSON request.
                                String baseBitmap = ImageUtils.compressToBase64(ImageUtils.decodeSafeArgb(resource.getAbsolutePath()));
                                // Only when the template has controlNet JSON: the first args entry
                                // gets the template image as input_image, and the result is
                                // written back to wordArt.controlNet, so each later run overwrites
                                // that same field.
                                if (!TextUtils.isEmpty(wordArt.controlNet)) {
                                    try {
                                        JSONObject object = new JSONObject(wordArt.controlNet);
                                        JSONArray array = object.getJSONArray("args");
                                        array.optJSONObject(0).put("input_image", baseBitmap);
                                        wordArt.controlNet = object.toString();
                                    } catch (JSONException e) {
                                        // On malformed controlNet JSON msgError is posted, and
                                        // ModelTask is still queued with wordArt.controlNet as it
                                        // was.
                                        Message message = activityHandler.obtainMessage();
                                        message.obj = e.getMessage().replace("com.obvetro.meitubao.client.MSGException:", "");
                                        message.what = msgError;
                                        activityHandler.sendMessage(message);
                                        e.printStackTrace();
                                    }
                                }
                                // ModelTask receives the controlNet JSON as its prompt, so the
                                // request carries the template image.
                                ThreadPoolOperator.getInstance().execute(new ModelTask(wordArt.controlNet));

                            }
                        });
                        // Returning true marks the resource as handled, so Glide does not pass it
                        // on to the preload target.
                        return true;
                    }
                }).preload();
    }


    /**
     * Updates the diamond text when the app broadcasts a balance change; registered in initData.
     */
    public class UpdateNumberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
                onUserUpdated();
            }
        }
    }

    /**
     * Before each task, shows a new progress dialog unless the Floating_Window preference is on,
     * in which case no dialog is shown here.
     */
    public final void showPaintingDialog() {
        if (!PrefsHelper.getInstance().getBoolean("Floating_Window")) {
            statusDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false,
                    true, new PaintingStatusDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    pendingRefresh = true;
                }

                @Override
                public void onCancel() {
                    pendingRefresh = true;
                }
            });
            statusDialog.showDialog();
        }
    }

    /**
     * Holds one thumbnail image and the rounded frame whose border marks the selection.
     */
    public class ThumbnailHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public RLRoundCorner roundCorner;

        public ThumbnailHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv);
            roundCorner = itemView.findViewById(R.id.rlrcorner);
        }
    }

    /**
     * Shows the static imageList: the selected path gets a 3 dp border, a tap selects an entry,
     * and a confirmed long press removes it.
     */
    public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailHolder> {
        /**
         * Thumbnail edge of 80 dp in pixels, used to size Glide's decode.
         */
        public int itemSize = DeviceUtils.dpToPx(80.0F);

        @Override
        public ThumbnailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ThumbnailHolder(inflater.inflate(R.layout.item_singmake_header, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbnailHolder holder, int position) {
            String path = imageList.get(position);
            // Selection is by path, so two entries with the same path are both highlighted.
            if (path.equals(imagePath)) {
                holder.roundCorner.borderWidth = DeviceUtils.dpToPx(3.0F);
            } else {
                holder.roundCorner.borderWidth = 0;
            }
            Glide.with(ProtrayMakingActivity.this)
                    .load(path)
                    .override(itemSize, itemSize)
                    .into(holder.imageView);

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinds the whole list only when the selection changes, moving the border.
                    if (!imagePath.equals(path)) {
                        imagePath = path;
                        notifyDataSetChanged();
                    }
                }
            });

            holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    WarningDialog warningDialog = new WarningDialog(ProtrayMakingActivity.this, "", "是否移除该图片？",
                            getString(R.string.warning_ok), ProtrayMakingActivity.this.getString(R.string.warning_cancel), false);
                    warningDialog.show();
                    warningDialog.setListener(new WarningDialog.WarningDialogListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onDismiss3() {

                        }

                        @Override
                        public void onConfirm() {
                            // Removing the selected entry moves the selection to the first one
                            // left; when the list becomes empty imagePath keeps the removed path.
                            // position is the value captured at bind time, and the full rebind
                            // afterwards refreshes it.
                            if (imagePath.equals(imageList.get(position))) {
                                imageList.remove(position);
                                if (imageList.size() > 0) {
                                    imagePath = imageList.get(0);
                                }
                            } else {
                                imageList.remove(position);
                            }
                            notifyDataSetChanged();
                        }
                    });
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return imageList.size();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Album and camera results both go through the crop screen; only the crop result adds a
        // photo.
        switch (requestCode) {
            case requestCodeAlbum:
                if (resultCode == RESULT_OK && data != null) {
                    // Only the first selected path is used; the picker is limited to one.
                    List<String> paths = data.getStringArrayListExtra("selectItems");
                    if (!paths.isEmpty()) {
                        String path = paths.get(0);
                        if (!TextUtils.isEmpty(path)) {
                            startCrop(path);
                        }
                    }
                }
                break;
            case requestCodeCamera:
                if (resultCode == RESULT_OK && data != null) {
                    String path = data.getStringExtra("path");
                    startCrop(path);
                }
                break;
            case requestCodeCropResult:
                if (resultCode == RESULT_OK && data != null) {
                    String path = data.getStringExtra("savePath");
                    // The cropped file is appended and selected, so the newest photo is the one
                    // sent with the next request.
                    imageList.add(path);
                    imagePath = path;
                    thumbnailAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The crop output goes to a new repaired_befor file named by the current time in milliseconds,
     * and its path comes back as savePath.
     */
    public void startCrop(String path) {
        File dir = StorageUtils.getExternalOrInternalDir("repaired_befor");
        String savePath = new File(dir, System.currentTimeMillis() + ".png").getAbsolutePath();

        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("savePath", savePath);
        intent.putExtra("need_square", false);
        intent.putExtra("need_whole", true);
        startActivityForResult(intent, requestCodeCropResult);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    /**
     * Hides statusDialog only when it is showing; called on success, on failure and after an ad
     * reward.
     */
    public final void dismissLoading() {
        if (statusDialog != null && statusDialog.isDialogShowing()) {
            statusDialog.dismissDialog();
        }
    }

    /**
     * 局部刷新积分
     */
    @Override
    public void onUserUpdated() {
        // Reads the balance from the current user; called from onResume, from the balance
        // broadcast and after an ad reward.
        diamondText.setText(String.format("%d", UserSessionManager.getCurrentUser().getDiamonds()));
    }

    @Override
    public void onMessageReceived() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Opens the VIP purchase screen with pay type 1 and the order source tag for this feature.
     */
    public void openVipPage() {
        Intent in = new Intent(this, PayVipActivity.class);
        in.putExtra("PAY_TYPE", 1);
        in.putExtra("extra_order_from", "AI写真");
        startActivity(in);
        ProtrayMakingActivity.this.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }


    /**
     * Gate before generating, in order: a missing phone number on one channel starts one-key
     * login; on a second channel a phone-binding dialog appears once; then, unless the
     * offline-cache flag shows the wait dialog, a sufficient balance calls uploadAndGenerate and a
     * short one opens the member dialog.
     */
    public final void checkPointsAndGenerate() {

        String deviceToken = UserSessionManager.getCurrentUser().getPhoneNumber();
        String channelName = AppInfo.getMetaDataString("UMENG_CHANNEL");
        boolean isHuaWeiChannel = channelName.equals("huawei");
        if (TextUtils.isEmpty(deviceToken) && isHuaWeiChannel) {
            //显示一键登录
            OneKeyLoginUtil.startOneKeyLogin(this);
        } else if (channelName.equals("toutiao") && TextUtils.isEmpty(deviceToken) && PrefsHelper.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {
            // The flag is cleared before the dialog shows, so the binding prompt appears at most
            // once; with the flag false, a missing phone number on that channel falls through to
            // the balance check.
            PrefsHelper.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", false);
            BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onDismiss() {
                    OneKeyLoginUtil.startOneKeyLogin(ProtrayMakingActivity.this);
                }
            }, 0);
            bindPhoneDialog.show();
        } else {
            if (AppConfig.isOfflineCacheEnabled) {
                if (waitDialog != null) {
                    waitDialog.showDialog();
                }
            } else {
                // An equal balance is enough: with costPoints 10 and 10 diamonds generation
                // starts.
                if (costPoints <= UserSessionManager.getCurrentUser().getDiamonds()) {
                    try {
                        uploadAndGenerate();
                    } catch (IOException e) {
                        Message message = activityHandler.obtainMessage();
                        message.obj = e.getMessage();
                        message.what = msgError;
                        activityHandler.sendMessage(message);
                        e.printStackTrace();
                    } catch (JSONException e) {
                        Message message = activityHandler.obtainMessage();
                        message.obj = e.getMessage();
                        message.what = msgError;
                        activityHandler.sendMessage(message);
                        e.printStackTrace();
                    }
                } else {
                    // Passes true, the ad variant described below, only when the session flag and
                    // the ad policy allow it and the shortfall is at most 2 points: cost 10 with 8
                    // diamonds passes true, with 7 diamonds false.
                    if (SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd() && costPoints - UserSessionManager.getCurrentUser().getDiamonds() <= 2) {
                        //开启看广告直接补充积分开始生成功能
                        memberDialog.showDialog(true);
                    } else {
                        memberDialog.showDialog(false);
                    }
                }
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the temp_pic directory, passing true, when the screen goes away.
        StorageUtils.delete(StorageUtils.getExternalOrInternalDir("temp_pic"), true);
        if (activityHandler != null) {
            // A null token removes every queued message and runnable, so results already posted
            // are not handled after destruction; the delayed runnable of submitTask sits on its
            // own Handler and is not removed by this.
            activityHandler.removeCallbacksAndMessages(null);
        }
        if (updateReceiver != null) {
            // Null only when initData never ran, such as when onCreate closed the screen before
            // reaching it.
            unregisterReceiver(updateReceiver);
        }
    }

    public final void submitTask() {
        // Delay before opening the task socket: none for VIP users, otherwise one second per
        // pending task, so AppConfig.pendingTaskCount of 3 gives 3000 ms.
        int delay = UserSessionManager.isVip() ? 0 : 1000 * AppConfig.pendingTaskCount;
        // Created on the main thread from msgStarted, so the delayed runnable runs there and moves
        // the socket work to the pool at once.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Socket callbacks are mostly turned into activityHandler messages, while
                        // onPacking and onProgress update statusDialog through runOnUiThread.
                        PaintTaskSocket.getInstance().start(ProtrayMakingActivity.this, taskId, new PaintTaskSocket.TaskListener() {

                            @Override
                            public void onConnected() {
                                // onConnected and onStarted post different codes that the handler
                                // treats alike, both setting the in-progress text.
                                activityHandler.sendEmptyMessage(msgStatusPending);
                            }

                            @Override
                            public void onStarted(String taskId) {
                                activityHandler.sendEmptyMessage(msgPaintingDone);
                            }

                            @Override
                            public void onQueued(int position, String waitTime) {
                                //这里做排队
                                DebugLog.info("排队" + position);
                                // A position of 0 or less posts nothing, so the dialog keeps its
                                // previous text.
                                if (position > 0) {
                                    Message message = activityHandler.obtainMessage();
                                    message.what = msgQueuePosition;
                                    message.arg1 = position;
                                    activityHandler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onPacking() {
                                //获取结果中
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (statusDialog != null) {
                                            statusDialog.setProcessText("获取结果中");
                                            statusDialog.updateStatus(ProtrayMakingActivity.this.getString(R.string.paintings_msg));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailed(String msg, String taskId) {
                                //请求异常
                                Message message = activityHandler.obtainMessage();
                                message.obj = msg;
                                message.what = msgError;
                                activityHandler.sendMessage(message);
                            }

                            @Override
                            public void onSuccess(TextToImagInfo info, String taskId) {
                                //获取到结果，同一任务只处理一次
                                if (!ProtrayMakingActivity.this.taskId.equals(lastTaskId)) {
                                    ProtrayMakingActivity.this.taskId = taskId;
                                    if (info.getSeed_list() != null && info.getSeed_list().size() > 0) {
                                        // Only the first seed is kept for the history row.
                                        seed = info.getSeed_list().get(0);
                                    }
                                    lastTaskId = ProtrayMakingActivity.this.taskId;
                                    Message message = activityHandler.obtainMessage();
                                    message.what = msgSuccess;
                                    message.obj = info;
                                    activityHandler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onProgress(String msg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (statusDialog != null) {
                                            statusDialog.setProcessText(msg);
                                            statusDialog.updateStatus(ProtrayMakingActivity.this.getString(R.string.paintings_msg));
                                        }
                                    }
                                });
                            }
                        }, AppConfig.connectTimeoutSec);
                    }
                });
            }
        };
        handler.postDelayed(runnable, delay);
    }


    /**
     * 处理任务提交结果：第一个元素为任务ID，第二个元素（如有）为关键词
     */
    public void handleSubmitResult(String[] taskId) {
        // No id from the server becomes msgError with a fixed message; otherwise the id goes out
        // as msgStarted so the history row is inserted on the main thread.
        if (taskId == null || taskId.length == 0) {
            Message message = activityHandler.obtainMessage();
            message.obj = "后台优化更新中,请稍后再试~";
            message.what = msgError;
            activityHandler.sendMessage(message);
        } else {
            this.taskId = taskId[0];
            if (taskId.length > 1) {
                keyWords = taskId[1];
            }
            Message message = activityHandler.obtainMessage();
            message.what = msgStarted;
            message.obj = this.taskId;
            activityHandler.sendMessage(message);
        }
    }

    //模板处理
    public class ModelTask implements Runnable {
        /**
         * Request built from the template: describe comes from its keywords, prompt from the
         * controlNet JSON passed in, and similarity from its text field, left at 0.0 when that is
         * empty.
         */
        public String prompt = null;
        public String model = null;
        public double similarity = 0.0;

        public ModelTask(String promptBase64) {
            if (wordArt != null) {
                describe = wordArt.keyWords;
                prompt = promptBase64;
                if (!TextUtils.isEmpty(wordArt.similarity)) {
                    similarity = Double.parseDouble(wordArt.similarity);
                }
            }
        }

        @Override
        public void run() {
            // The progress dialog is shown on the UI thread before the request starts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPaintingDialog();
                }
            });
            // The request itself runs on a further pool thread, so run returns at once.
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Fixes the picture count for this task; msgStarted and msgSuccess store
                        // maskIndex, not imageCount.
                        maskIndex = imageCount;
                        // Sends the selected photo twice, as imagePath and as faceSwap, with the
                        // template's shape, style, model, lora, negative prompt and the
                        // floatLayout coordinates; describe fills two parameters. The result is an
                        // array whose first element is the task id.
                        String[] taskId = MeituApi.getInstance().textToImage(ProtrayMakingActivity.this, describe,
                                imagePath, false, wordArt.shape,
                                wordArt.enhance, similarity, wordArt.style,
                                false, null, wordArt.negativePrompt,
                                wordArt.model, wordArt.lora, false,
                                false, prompt, wordArt.needMasterImage, faceSwap,
                                null, maskIndex, null, locationX,
                                locationY, null, null, busy,
                                describe, null, true, portraitTool.getType()
                        );
                        // Reset before the result is handed on.
                        busy = false;
                        handleSubmitResult(taskId);
                    } catch (AppException e) {
                        Message message = activityHandler.obtainMessage();
                        message.obj = e.getMessage();
                        message.what = msgError;
                        activityHandler.sendMessage(message);
                        e.printStackTrace();
                    }
                }
            });

        }
    }


    //消息接受
    public class ActivityHandler extends Handler {

        /**
         * Weak reference to the screen; a message whose activity has been collected is dropped
         * without handling.
         */
        public WeakReference<ProtrayMakingActivity> activityRef;

        public ActivityHandler(ProtrayMakingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ProtrayMakingActivity activity = activityRef.get();
            // One broadcast intent per message; msgSuccess and msgError fill its extras and send
            // it to the app's background receiver when the screen is not in front.
            Intent intent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
            if (activity != null) {
                switch (msg.what) {
                    case msgTemplateFailed:
                        ToastUtils.showToastInApp("资源模板加载失败~");
                        break;
                    case msgStatusPending:
                        if (statusDialog != null) {
                            statusDialog.setProcessText("正在制作中");
                            statusDialog.updateStatus(ProtrayMakingActivity.this.getString(R.string.paintings_msg));
                        }
                        break;
                    case msgPaintingDone:
                        if (statusDialog != null) {
                            statusDialog.setProcessText("正在制作中");
                            statusDialog.updateStatus(ProtrayMakingActivity.this.getString(R.string.paintings_msg));
                        }
                        break;
                    case msgQueueCount: {
                        //当前排队人数
                        int position = (int) msg.obj;
                        if (position > 0) {
                            messageDialog.setContent("当前排队人数：" + position);
                            messageDialog.show();
                        }
                        break;
                    }
                    // Success: saves every returned image, records a SUCCESS history row built
                    // like the STARTED one, and either shows the result or, in the background,
                    // broadcasts it.
                    case msgSuccess: {
                        dismissLoading();
                        if (waitDialog != null && waitDialog.isDialogShowing()) {
                            waitDialog.dismissDialog();
                        }
                        TextToImagInfo info = (TextToImagInfo) msg.obj;
                        if (info.getImage_list() != null) {
                            File dir = StorageUtils.getExternalOrInternalDir("repaired");
                            // Each base64 image is written as a file under repaired; the list of
                            // paths, as JSON, becomes the row's image list.
                            List<String> imagePaths = StorageUtils.saveBase64ImagesToFiles(info.getImage_list(), "ai_painting", dir);
                            // Cleared so an earlier result's size is not kept for this one.
                            resultBitmap = null;
                            // The first image gives the row's size and resultPath; when none is
                            // saved resultBitmap stays null.
                            if (!imagePaths.isEmpty() && !info.getImage_list().isEmpty()) {
                                String base64 = info.getImage_list().get(0);
                                resultBitmap = ImageUtils.decodeBase64Bitmap(base64);
                                resultPath = imagePaths.get(0);
                            }
                            RepairedPIC pic = new RepairedPIC();
                            pic.setCreateTime(System.currentTimeMillis());
                            pic.setUpdateTime(System.currentTimeMillis());
                            pic.setPaintingsStatus("SUCCESS");
                            pic.setPaintingsId(taskId);
                            pic.setSeed(seed);
                            pic.setResourceType(4);
                            pic.setImage_count(maskIndex);
                            pic.setKeyWords(keyWords);
                            pic.setFaceswap(faceSwap);
                            // The additional image is optional; an empty value and the literal
                            // text null are both skipped.
                            if (!TextUtils.isEmpty(info.getAdditional_img()) && !info.getAdditional_img().equals("null")) {
                                Bitmap advertisingBitmap = ImageUtils.decodeBase64Bitmap(info.getAdditional_img());
                                additionalPath = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, advertisingBitmap, additionalPath);
                            }
                            pic.setDescribe(describe);
                            if (wordArt != null) {
                                pic.setNegative_prompt(wordArt.negativePrompt);
                                pic.setSyncImage(wordArt.needMasterImage);
                                if (!TextUtils.isEmpty(wordArt.model)) {
                                    try {
                                        String modelJson = wordArt.model;
                                        JSONObject modelObject = new JSONObject(modelJson);
                                        pic.setModelId(modelObject.toString());
                                        pic.setModelName(modelObject.optString("name"));
                                    } catch (JSONException e) {
                                    }
                                }
                                // Each args entry's input_image is decoded and saved as a JPEG
                                // under repaired; init_img is overwritten per entry, so it ends
                                // with the last entry's file, or null when that one does not
                                // decode.
                                String controlNetJson = wordArt.controlNet;
                                if (!TextUtils.isEmpty(controlNetJson)) {
                                    try {
                                        JSONObject original = new JSONObject(controlNetJson);
                                        JSONArray argsArray = original.getJSONArray("args");
                                        JSONArray noBase64Array = new JSONArray();
                                        for (int i = 0; i < argsArray.length(); i++) {
                                            JSONObject argsObj = argsArray.getJSONObject(i);
                                            Bitmap bitmap = ImageUtils.decodeBase64Bitmap(argsObj.getString("input_image"));
                                            if (bitmap != null) {
                                                File dirs = StorageUtils.getExternalOrInternalDir("repaired");
                                                String fileName = System.currentTimeMillis() + ".jpg";
                                                String controlNetImagePath = new File(dirs, fileName).getAbsolutePath();
                                                StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, controlNetImagePath);
                                                pic.setInit_img(controlNetImagePath);
                                            } else {
                                                pic.setInit_img(null);
                                            }
                                            // argsObj is the object held inside original, so
                                            // blanking input_image here also blanks it in the JSON
                                            // stored below; wordArt.controlNet itself is not
                                            // changed.
                                            argsObj.put("input_image", "");
                                            noBase64Array.put(argsObj);
                                        }
                                        JSONObject noBase64Object = new JSONObject();
                                        noBase64Object.put("args", noBase64Array);
                                        pic.setControlNet(original.toString());
                                    } catch (JSONException e) {
                                    }
                                }
                                Gson gson = new Gson();
                                List<String> tagName = new ArrayList<>();
                                List<String> loaRate = new ArrayList<>();
                                try {
                                    // lora is a JSON array of objects whose name and rate fields
                                    // are gathered into two parallel lists stored as JSON, next to
                                    // the raw array; malformed JSON leaves all three fields unset.
                                    if (wordArt != null && !TextUtils.isEmpty(wordArt.lora)) {
                                        String lorajson = wordArt.lora;
                                        JSONArray jsonArray = new JSONArray(lorajson);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            String name = jsonObject.optString("name");
                                            String rate = jsonObject.optString("rate");
                                            tagName.add(name);
                                            loaRate.add(rate);
                                        }
                                        pic.setTagName(gson.toJson(tagName));
                                        pic.setLoraRate(gson.toJson(loaRate));
                                        pic.setLoralId(jsonArray.toString());
                                    }
                                } catch (JSONException e) {
                                }
                            }

                            // originalPath is the copy made at msgStarted for this task.
                            if (originalPath != null) {
                                pic.setOriginal_path(originalPath);
                            } else {
                                pic.setOriginal_path(null);
                            }
                            if (info.getMeta_data() != null) {
                                pic.setMeta_data(info.getMeta_data());
                            }
                            pic.setControlNetType("Photography");
                            pic.setAdditional_img(additionalPath);
                            pic.setPaintingsTitle("AI写真—" + title);
                            if (resultBitmap != null) {
                                pic.setBitmap_width(resultBitmap.getWidth());
                                pic.setBitmap_height(resultBitmap.getHeight());
                            }
                            String sing_make = new Gson().toJson(imagePaths);
                            pic.setImage_list(sing_make);
                            Bundle data = new Bundle();
                            data.putInt("status", 0);
                            data.putString("type", "文字转画作");
                            intent.putExtras(data);
                            // pendingPic is what unlockDialog and the floating view show.
                            pendingPic = pic;
                            // A positive free count on the current user adds one to the local
                            // PHOTOGRAPHY_FREECOUNT counter.
                            if (UserSessionManager.getCurrentUser().getPhotographyFreeCount() > 0) {
                                int photographyFreeCount = PrefsHelper.getInstance().getInt("PHOTOGRAPHY_FREECOUNT") + 1;
                                PrefsHelper.getInstance().putInt("PHOTOGRAPHY_FREECOUNT", photographyFreeCount);
                            }
                            // Kept in the same store that a JUMP_TYPE launch reads in onCreate.
                            RepairedPicStore.getInstance().setRepairedPic(pendingPic);
                            // Foreground test: this screen is the app's current activity, or the
                            // app is in the foreground; only then is the history row updated here
                            // and the result shown.
                            if (AppTu.getInstance().getCurrentActivity() == ProtrayMakingActivity.this || AppInfo.checkForegroundState(ProtrayMakingActivity.this)) {
                                // The size set on pendingPic above: 0 when no image was saved or
                                // the first could not be decoded.
                                RepairedPicDao.getInstance().updateRepairedPic(taskId, pendingPic.getBitmap_width(), pendingPic.getBitmap_height(), "SUCCESS", null, additionalPath, "", sing_make, null, null, null, pendingPic.getMeta_data());
                                // 检查是否启用了浮窗支持
                                if (PrefsHelper.getInstance().getBoolean("Floating_Window")) {
                                    FloatingViewManager.getInstance().showRepairedPic(pendingPic);
                                } else {
                                    // While a rewarded ad is up the result screen is not opened;
                                    // unlockDialog offers it instead.
                                    if (!adShown) {
                                        Intent intent2 = new Intent(ProtrayMakingActivity.this, UnlockPaintingsNewActivity.class);
                                        intent2.putExtra("LOOK_PAINTINGS_TYPE", 0);
                                        intent2.putExtra("SHOW_AGAIN", 1);
                                        List<RepairedPIC> pics = new ArrayList<>();
                                        pics.add(pendingPic);
                                        PaintingCache.getInstance().setPics(pics);
                                        intent2.putExtra("type", 0);
                                        intent2.putExtra("FREE_DOWNLOAD", true);
                                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent2.putExtra("FREE_LOOK", true);
                                        startActivity(intent2);
                                    } else {
                                        unlockDialog.showDialog();
                                    }
                                }
                                // Cleared so the next success does not reuse this additional
                                // image.
                                additionalPath = null;
                            } else {
                                // In the background the outcome goes as an explicit broadcast to
                                // the app's BackstageReceiver with status 0 in the extras, and the
                                // history row is not updated here.
                                intent.setComponent(new ComponentName("com.obvetro.meitubao",
                                        "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                                AppTu.getInstance().sendBroadcast(intent, null);
                            }
                            pendingRefresh = false;
                        } else {
                            // A null image list is treated as a failure and posted again as
                            // msgError.
                            Message message = activityHandler.obtainMessage();
                            message.obj = "后台优化更新中,请稍后再试~";
                            message.what = msgError;
                            activityHandler.sendMessage(message);
                        }
                        break;
                    }
                    // Both codes share the failure path.
                    case msgError:
                    case msgConnected: {
                        //请求异常
                        dismissLoading();
                        // Clears the offline-cache flag so the next make tap takes the normal
                        // request path instead of the wait dialog.
                        AppConfig.isOfflineCacheEnabled = false;
                        String error = (String) msg.obj;
                        Bundle data = new Bundle();
                        data.putInt("status", 1);
                        data.putString("type", "文字转画作");
                        data.putString("taskId", taskId);
                        data.putString("Exception", error);
                        intent.putExtras(data);
                        if (AppTu.getInstance().getCurrentActivity() == ProtrayMakingActivity.this || AppInfo.checkForegroundState(ProtrayMakingActivity.this)) {
                            // Marks the row FAILED with size 0 and whatever resultPath holds,
                            // which may be a file from an earlier success.
                            RepairedPicDao.getInstance().updatePathAndSize(taskId, resultPath, 0, 0, "FAILED");
                            // 检查是否启用了浮窗支持
                            if (PrefsHelper.getInstance().getBoolean("Floating_Window")) {
                                FloatingViewManager.getInstance().showMessage(taskId);
                            }
                            dismissLoading();
                            //增加弹窗提示
                            FailDialog failDialog = new FailDialog(ProtrayMakingActivity.this, "画作制作失败", error, new FailDialog.ActionListener() {
                                @Override
                                public void onClone() {

                                }

                                @Override
                                public void onBack() {

                                }
                            }, R.mipmap.iv_painting_fail, taskId, -1, "再画一张");
                            failDialog.showDialog();
                        } else {
                            // Background failure: broadcast with status 1, the task id and the
                            // error text.
                            intent.setComponent(new ComponentName("com.obvetro.meitubao",
                                    "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                            AppTu.getInstance().sendBroadcast(intent, null);
                        }
                        pendingRefresh = false;
                        break;
                    }
                    case msgStarted: {
                        // A repeat launch replaces the older record: once the new task has an id,
                        // the jumpPic row is deleted and the home history refreshed.
                        if (jumpPic != null && jumpPic.getPaintingsId() != null) {
                            RepairedPicDao.getInstance().deleteByPaintingsId(jumpPic.getPaintingsId(), true, false);
                            HomeActivity.safeRefreshHistory();
                        }
                        taskId = (String) msg.obj;
                        RepairedPIC pic = new RepairedPIC();
                        pic.setCreateTime(System.currentTimeMillis());
                        pic.setUpdateTime(System.currentTimeMillis());
                        // The STARTED row carries the template settings before any result exists;
                        // msgSuccess or msgError later update it by taskId.
                        pic.setPaintingsStatus("STARTED");
                        pic.setPaintingsId(taskId);
                        pic.setResourceType(4);
                        pic.setKeyWords(keyWords);
                        pic.setImage_count(maskIndex);
                        pic.setControlNetType("Photography");
                        pic.setDescribe(describe);
                        pic.setFaceswap(faceSwap);

                        if (wordArt != null) {
                            pic.setNegative_prompt(wordArt.negativePrompt);
                            pic.setSyncImage(wordArt.needMasterImage);
                            if (!TextUtils.isEmpty(wordArt.model)) {
                                try {
                                    String modelJson = wordArt.model;
                                    JSONObject modelObject = new JSONObject(modelJson);
                                    pic.setModelId(modelObject.toString());
                                    pic.setModelName(modelObject.optString("name"));
                                } catch (JSONException e) {
                                }
                            }
                            String controlNetJson = wordArt.controlNet;
                            if (!TextUtils.isEmpty(controlNetJson)) {
                                try {
                                    JSONObject original = new JSONObject(controlNetJson);
                                    JSONArray argsArray = original.getJSONArray("args");
                                    JSONArray noBase64Array = new JSONArray();
                                    for (int i = 0; i < argsArray.length(); i++) {
                                        JSONObject argsObj = argsArray.getJSONObject(i);
                                        Bitmap bitmap = ImageUtils.decodeBase64Bitmap(argsObj.getString("input_image"));
                                        if (bitmap != null) {
                                            File dir = StorageUtils.getExternalOrInternalDir("repaired");
                                            String fileName = System.currentTimeMillis() + ".jpg";
                                            String controlNetImagePath = new File(dir, fileName).getAbsolutePath();
                                            StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, controlNetImagePath);
                                            pic.setInit_img(controlNetImagePath);
                                        } else {
                                            pic.setInit_img(null);
                                        }
                                        // As in msgSuccess, blanking input_image on argsObj also
                                        // blanks it in original, so the row stores controlNet
                                        // without the base64 image, whose saved file goes to
                                        // init_img instead.
                                        argsObj.put("input_image", "");
                                        noBase64Array.put(argsObj);
                                    }
                                    JSONObject noBase64Object = new JSONObject();
                                    noBase64Object.put("args", noBase64Array);
                                    pic.setControlNet(original.toString());
                                } catch (JSONException e) {
                                }
                            }
                            Gson gson = new Gson();
                            List<String> tagName = new ArrayList<>();
                            List<String> loaRate = new ArrayList<>();
                            try {
                                if (wordArt != null && !TextUtils.isEmpty(wordArt.lora)) {
                                    String lorajson = wordArt.lora;
                                    JSONArray jsonArray = new JSONArray(lorajson);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String name = jsonObject.optString("name");
                                        String rate = jsonObject.optString("rate");
                                        tagName.add(name);
                                        loaRate.add(rate);
                                    }
                                    pic.setTagName(gson.toJson(tagName));
                                    pic.setLoraRate(gson.toJson(loaRate));
                                    pic.setLoralId(jsonArray.toString());
                                }
                            } catch (JSONException e) {
                            }
                        }

                        pic.setPaintingsTitle("AI写真—" + title);
                        pic.setTitle("生成画作");
                        // The selected photo is copied to a new repaired_befor file for the row,
                        // and originalPath is reused by msgSuccess.
                        if (imagePath != null) {
                            originalPath = new File(StorageUtils.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
                            StorageUtils.copyFile(imagePath, originalPath);
                            pic.setOriginal_path(originalPath);
                        } else {
                            originalPath = null;
                            pic.setOriginal_path(null);
                        }
                        // The row is inserted before submitTask, so the later success or failure
                        // updates have a row to change.
                        RepairedPicDao.getInstance().insertPic(pic);
                        submitTask();
                        break;
                    }
                    case msgQueuePosition: {
                        // arg1 carries the position from onQueued, which posts this code only for
                        // positions above 0.
                        int queuePosition = msg.arg1;
                        // Relies on statusDialog, which initData creates.
                        statusDialog.setProcessText("等待制作中");
                        statusDialog.updateStatus("排队制作中，您前面还有" + queuePosition + "位");
                        break;
                    }
                    case msgSensitiveWord:
                        ProtrayMakingActivity.this.dismissLoading();
                        new CommonDialog(ProtrayMakingActivity.this, "", "您当前输入的内容包含敏感词，请检查后重新输入~", new ActionCallback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {

                            }
                        }).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onResume() {
        // Price and balance are refreshed on every return to the screen, for example after the VIP
        // page, since VIP status picks which cost applies.
        super.onResume();
        updatePointsCost();
        onUserUpdated();
    }

    @SuppressLint("DefaultLocale")
    public final void updatePointsCost() {

        if (portraitTool != null) {
            // VIP users pay getCostPoints per picture, others getNotVipCostPoints.
            costPoints = (UserSessionManager.isVip() ? portraitTool.getCostPoints() : portraitTool.getNotVipCostPoints());
            if (imageCount > 1) {
                if (costPoints > 0) {
                    // 多次消耗直接乘
                    costPoints = costPoints * imageCount;
                } else {
                    //阶梯算
                    int totalKeywordCost = 0;
                    // Zero or negative cost: the first picture is free and each further one adds
                    // AppConfig.maxRewardTimes, so with it at 5, 3 pictures cost 10; a single
                    // picture keeps the base cost.
                    for (int i = 0; i < imageCount - 1; i++) {
                        totalKeywordCost += AppConfig.maxRewardTimes;
                    }
                    costPoints = totalKeywordCost;
                }
            }
            // The shortage tip shows whenever the price exceeds the balance; a price equal to the
            // balance hides it.
            if (costPoints <= UserSessionManager.getCurrentUser().getDiamonds()) {
                pointsTipText.setVisibility(View.GONE);
            } else {
                pointsTipText.setVisibility(View.VISIBLE);
            }
            // The price label is hidden when nothing is charged.
            if (costPoints > 0) {
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(String.format("消耗%d积分", costPoints));
            } else {
                detailText.setVisibility(View.GONE);
            }
        }
    }
}
