/*
 * Hosts a photo-processing screen with three display modes: edit shows the chosen picture, while
 * result and compare show the processed image next to its source. A subclass supplies a layout and
 * binds its views. onCreate reads the picture path and the feature type from the intent, inflates
 * that layout, then init builds the dialogs and repairHandler. The nested task runnables call a
 * remote service off the main thread and report back to repairHandler with what 1000 (the result)
 * or 1001 (error text). On success the handler charges the tool's point cost, writes the image to
 * disk, switches mode and records the source and result pair in the repaired-picture database.
 */
package com.obvetro.meitubao.view.activity.restore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppInfo;
import com.obvetro.meitubao.utils.ChannelFreeTime;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.EnvUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.Md5Utils;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.activity.BaseActivity;
import com.obvetro.meitubao.view.activity.CropActivity;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.activity.StrategyNewActivity;
import com.obvetro.meitubao.view.ui.UnlockDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.view.IVPicConstract;

import java.io.File;

/**
 * initViews must assign imageView, editLayout, resultLayout, compareView, costHint and the other
 * view fields, because init, setMode, updatePointsView and refreshImageLayout dereference them
 * directly.
 */
public abstract class RepairBaseActivity extends BaseActivity implements View.OnClickListener, MessageListener {
    public ImageView imageView;
    public TextView costText;
    public TextView costHint;
    public ImageView topRightIcon;
    /**
     * Holds one of MODE_EDIT, MODE_RESULT or MODE_COMPARE. These share numeric values with some
     * TYPE_ constants (65538 is also TYPE_STYLE), so mode and type values must only be compared
     * within their own field.
     */
    public int mode = MODE_EDIT;
    public Bitmap originalBitmap;
    public Bitmap resultBitmap;
    /**
     * currentPath is the picture being processed and is replaced after each crop; resultPath is
     * the processed file last written or loaded by repairHandler.
     */
    public String currentPath;
    public String resultPath;
    public ConstraintLayout editLayout;
    public ConstraintLayout resultLayout;
    public Handler repairHandler;
    public ToolboxInfo toolInfo;
    public ImageView shareIcon;
    public IVPicConstract compareView;

    protected static final int MODE_EDIT = 65538;
    public TextView titleView;
    public TextView diamondText;
    public LayoutInflater inflater;
    public LoadingDialog2 makingDialog;
    /**
     * Both request codes equal 1002, so a crop launched by startCrop returns through the
     * mPickRequestCode branch of onActivityResult.
     */
    public final int mCropRequestCode = 1002;
    public final int mPickRequestCode = 1002;
    public final int mSaveRequestCode = 1003;
    public ConstraintLayout shareLayout;
    /**
     * These defaults are overwritten in onCreate by the subclass answers to needSquareCrop and
     * needWholeCrop, then passed to CropActivity by startCrop.
     */
    public boolean needSquare = false;
    public boolean needWhole = true;
    /**
     * True only while repairHandler handles a success message, from decoding the result until its
     * record is inserted.
     */
    public boolean processing = false;
    public ConstraintLayout bottomLayout;
    public UnlockDialog unlockDialog;
    public int type = TYPE_RESTORE;
    /**
     * Set as soon as saveToGallery asks for permissions, whether or not the copy later runs.
     */
    public boolean saveRequested = false;
    public final int payRequestCode = 1006;
    public String modeName;
    /**
     * Appended to the cartoon title to form the make type stored with cartoon records.
     */
    public String makeTypeName;
    /** The cartoon style asked of the cartoon service. */
    public String cartoonStyle;
    public PayOrAdDialog vipDialog;
    /**
     * Decode limits used after the pay screen: width is the screen width less 100, height is the
     * screen width times 4/3. On a 1080-pixel-wide screen this gives 980 by 1440.
     */
    public int maxWidth = DeviceUtils.getScreenWidth() - 100;
    public int maxHeight = DeviceUtils.getScreenWidth() * 100 / 75;


    public TextView getTitleText() {
        return titleView;
    }

    public abstract int getLayoutId();

    public abstract boolean needSquareCrop();

    public abstract boolean needWholeCrop();

    public abstract void initViews();

    /**
     * Feature type read from the "extra_type" intent extra. It picks the title, the pay-screen
     * label and the share row's visibility, and TYPE_CARTOON sends a result to compare mode.
     */
    public static final int TYPE_RESTORE = 65537;
    public static final int TYPE_STYLE = 65538;
    public static final int TYPE_COLORING = 65552;
    public static final int TYPE_PIC_COMPARE = 65539;
    public static final int TYPE_STYLIZE = 65540;
    public static final int TYPE_AR = 65541;
    public static final int TYPE_CARTOON = 65542;
    public static final int TYPE_ESET_AGE = 65543;
    public static final int TYPE_ESET_GENDER = 65544;
    public static final int TYPE_DOCUMENT = 65545;
    public static final int TYPE_HD = 65555;
    public static final int TYPE_COLOR_SCORE = 65556;
    public static final int TYPE_AI_SD = 65557;//AI素描
    public static final int TYPE_VIDEO_SNAPSHOT = 65553;
    public static final int TYPE_VIDEO = 65554;


    /**
     * Keeps the path from the launching intent even after a crop has replaced currentPath; cartoon
     * records hash this file.
     */
    public String originalPath;


    /**
     * Receives the face count from loadRunnable, always on the UI thread.
     */
    public interface FaceCountListener {
        void onFaceCount(int count);
    }

    /**
     * Uses the VIP or non-VIP cost of toolInfo. costHint is shown when that cost exceeds the
     * user's diamonds, and costText only when the cost is positive. For example, a cost of 20 with
     * 15 diamonds shows both the hint and the cost text. Nothing changes when toolInfo or the
     * current user is null.
     */
    public void updatePointsView() {
        if (toolInfo != null && UserSessionManager.getCurrentUser() != null) {
            int count = UserSessionManager.isVip() ?
                    toolInfo.getCostPoints() : toolInfo.getNotVipCostPoints();
            if (count <= UserSessionManager.getCurrentUser().getDiamonds()) {
                costHint.setVisibility(View.GONE);
            } else {
                costHint.setVisibility(View.VISIBLE);
            }
            if (costText != null) {
                if (count > 0) {
                    costText.setVisibility(View.VISIBLE);
                    costText.setText(String.format("消耗%d积分", count));
                } else {
                    costText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hook that setMode calls when entering edit or compare mode.
     */
    public void onEditShown() {
    }


    /**
     * Decodes the source and the result to fit the full screen width by a 4:3 height (1080 wide
     * gives at most 1440 high). It then sizes compareView to the result bitmap so both images
     * overlay at that size before the animation starts. resultPath has to decode to a bitmap,
     * because its width and height are read directly.
     */
    public void refreshImageLayout() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) compareView.getLayoutParams();
        int maxWidth = DeviceUtils.getScreenWidth();
        int maxHeight = maxWidth * 100 / 75;
        Bitmap original = ImageUtils.decodeFileFitOrOriginal(currentPath, maxWidth, maxHeight);
        Bitmap result = ImageUtils.decodeFileFitOrOriginal(resultPath, maxWidth, maxHeight);
        compareView.setBitmaps(original, result, result.getWidth(), result.getHeight());

        layoutParams.width = result.getWidth();
        layoutParams.height = result.getHeight();
        compareView.setLayoutParams(layoutParams);
        compareView.startAnimation();
    }

    public void onResultShown() {

    }

    public void onResultReady(String originPath, String resultPath) {

    }

    /**
     * Local face count. The width is masked to an even number (1081 becomes 1080) and the copy is
     * converted to RGB_565, as Android's FaceDetector requires both. At most two faces are
     * searched, so the result is 0, 1 or 2.
     */
    public int countFaces() {
        Bitmap rgbBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth() & ~1, originalBitmap.getHeight()).copy(Bitmap.Config.RGB_565, true);
        FaceDetector detector = new FaceDetector(rgbBitmap.getWidth(), rgbBitmap.getHeight(), 2);
        FaceDetector.Face[] faces = new FaceDetector.Face[2];
        return detector.findFaces(rgbBitmap, faces);
    }

    /**
     * The message argument is ignored; the dialog keeps the text it was built with in onCreate.
     */
    public void showProgress(String message) {
        makingDialog.showDialog();
    }


    /**
     * Wires the top-bar buttons, builds the unlock and VIP dialogs and repairHandler, then lets
     * the subclass bind its views before currentPath is shown in imageView. The handler is created
     * on the main thread, so its messages are handled there.
     */
    @SuppressLint("HandlerLeak")
    public void init() {
        findViewById(R.id.ctl_top_left).setOnClickListener(this);
        findViewById(R.id.ctl_top_right).setOnClickListener(this);
        String msg = type == TYPE_CARTOON ? "您需要解锁才能查看制作结果" : "您需要解锁才能查看修复结果";
        // Confirming the unlock opens the VIP pay screen, whose result returns under
        // payRequestCode; dismissing it closes this screen.
        unlockDialog = new UnlockDialog(this, new ActionCallback() {
            @Override
            public void onConfirm() {
                startPayVip();
            }

            @Override
            public void onDismiss() {
                finish();
            }
        }, msg);

        vipDialog = new PayOrAdDialog(this);
        vipDialog.setClickListener(this);
        // Message protocol: 1000 carries a result (arg1 of 1 means obj is a TextToImagInfo,
        // otherwise obj is a Base64 String), 1001 carries an error text, and 1002 carries a stored
        // RepairedPIC that may be null.
        repairHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1000:
                        // Points are charged on a pool thread so the network call stays off the UI
                        // thread. A zero cost skips the call. A failed charge is ignored, and the
                        // balance display is refreshed on the UI thread only after a successful
                        // one.
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (toolInfo != null) {
                                    int count = UserSessionManager.isVip() ?
                                            toolInfo.getCostPoints() :
                                            toolInfo.getNotVipCostPoints();
                                    if (count > 0) {
                                        try {
                                            MeituApi.getInstance().updateDiamonds(count, toolInfo.getName(), null);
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
                            }
                        });
                        processing = true;
                        TextToImagInfo paintTaskResult;
                        if (msg.arg1 == 1){
                            paintTaskResult = (TextToImagInfo) msg.obj;
                            resultBitmap = ImageUtils.decodeBase64Bitmap(paintTaskResult.getMessage());
                            // Each result gets a new timestamp-named jpg in the "repaired"
                            // directory, so repeated runs keep separate files.
                            resultPath = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                            StorageUtils.saveBase64ToFile(paintTaskResult.getMessage(), resultPath);
                        }else {
                            String repairResult = (String) msg.obj;
                            resultBitmap = ImageUtils.decodeBase64Bitmap(repairResult);
                            resultPath = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                            StorageUtils.saveBase64ToFile(repairResult, resultPath);
                            paintTaskResult = null;
                        }

                        // Cartoon results go to compare mode, which keeps the edit layout visible
                        // and passes both paths to onResultReady. Every other type sizes the
                        // compare view and shows the result layout.
                        if (type == TYPE_CARTOON) {
                            setMode(MODE_COMPARE);
                        } else {
                            refreshImageLayout();
                            setMode(MODE_RESULT);
                        }
                        refreshImageLayout();
                        RepairedPIC repairedPIC = new RepairedPIC();
                        if (type == TYPE_CARTOON) {
                            // For cartoons the record stores the style title plus makeTypeName,
                            // and the MD5 of the file at originalPath.
                            repairedPIC.setMakeType(RepairCartoon2Activity.cartoonTitle + "-" + makeTypeName);
                            repairedPIC.setFileMd5(Md5Utils.getFileMd5(new File(originalPath)));
                        }
                        if (paintTaskResult != null) {
                            repairedPIC.setMeta_data(paintTaskResult.getMeta_data());
                        }
                        repairedPIC.setCreateTime(System.currentTimeMillis());
                        repairedPIC.setUpdateTime(System.currentTimeMillis());
                        repairedPIC.setPath(resultPath);
                        // If the result did not decode to a bitmap, only the file header is read
                        // (inJustDecodeBounds) to get its size without loading the pixels.
                        if (resultBitmap != null) {
                            repairedPIC.setBitmap_width(resultBitmap.getWidth());
                            repairedPIC.setBitmap_height(resultBitmap.getHeight());
                        } else {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(resultPath, options);
                            repairedPIC.setBitmap_width(options.outWidth);
                            repairedPIC.setBitmap_height(options.outHeight);
                        }

                        // The current source is copied into the pictures directory under a
                        // timestamp name, so the record keeps its own copy independent of
                        // currentPath.
                        File file = new File(StorageUtils.getPicturesDir(), System.currentTimeMillis() + ".jpg");
                        StorageUtils.copyFile(currentPath, file.getAbsolutePath());
                        repairedPIC.setOriginal_path(file.getAbsolutePath());
                        repairedPIC.setTitle(modeName);
                        RepairedPicDao.getInstance().insertPic(repairedPIC);
                        processing = false;

                        break;
                    case 1001:
                        DebugLog.error("修复失败");
                        String message = (String) msg.obj;
                        // Both dialog actions close the screen, so a failure ends this run.
                        new FailDialog(RepairBaseActivity.this, "修复失败,请重新选择图片", message, new FailDialog.ActionListener() {
                            @Override
                            public void onBack() {
                                finish();
                            }

                            @Override
                            public void onClone() {
                                finish();
                            }
                        }).showDialog();
                        break;
                    case 1002:
                        // With a null obj, resultPath keeps its last value. Here the title text,
                        // not type, decides between compare and result mode.
                        RepairedPIC repariedPIC = (RepairedPIC) msg.obj;
                        if (repariedPIC != null) {
                            resultPath = repariedPIC.getPath();
                        }
                        String textview = titleView.getText().toString();
                        if (textview.equals(RepairCartoon2Activity.cartoonTitle)) {
                            setMode(MODE_COMPARE);
                        } else {
                            refreshImageLayout();
                            setMode(MODE_RESULT);
                        }
                        processing = false;
                        break;
                }
            }
        };
        initViews();
        originalBitmap = ImageUtils.decodeSafeArgb(currentPath);
        imageView.setImageBitmap(originalBitmap);
    }

    /**
     * Prefers the remote face count and falls back to countFaces on originalBitmap after any
     * exception. It reads the listener set by startLoading and delivers the count on the UI
     * thread; with no listener the count is dropped.
     */
    public Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            int count;
            try {
                count = MeituApi.getInstance().detectFace(currentPath);
            } catch (Exception e) {
                e.printStackTrace();
                count = countFaces();
            }
            if (resultListener != null) {
                final int result = count;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onFaceCount(result);
                    }
                });
            }
        }
    };

    public FaceCountListener resultListener;

    /**
     * The listener is stored before loadRunnable is queued so the pool thread sees it. A later
     * call replaces the listener that any still-running load will use.
     */
    public void startLoading(FaceCountListener listener) {
        resultListener = listener;
        ThreadPoolOperator.getInstance().execute(loadRunnable);
    }

    public void dismissProgress() {
        if (makingDialog != null && makingDialog.isDialogShowing()) {
            makingDialog.dismissDialog();
        }
    }

    /**
     * Sets modeName, which becomes the title of each saved RepairedPIC. TYPE_VIDEO has no case, so
     * it leaves the previous value, which is null at start.
     */
    public final void updateTitle() {

        switch (type) {
            case TYPE_STYLE:
                modeName = "照片上色";
                break;
            case TYPE_CARTOON:
                modeName = "照片变卡通";
                break;
            case TYPE_STYLIZE:
                modeName = "照片风格化";
                break;
            case TYPE_RESTORE:
            case TYPE_VIDEO_SNAPSHOT:
                modeName = "照片修复";
                break;
            case TYPE_AR:
                modeName = "动态照片";
                break;
            case TYPE_PIC_COMPARE:
                modeName = "无损放大";
                break;
            case TYPE_DOCUMENT:
                modeName = "证件照";
                break;
            case TYPE_ESET_AGE:
                modeName = "变老变年轻";
                break;
            case TYPE_ESET_GENDER:
                modeName = "异性的自己";
                break;
            case TYPE_COLORING:
                modeName = "AI铅笔画";
                break;
            case TYPE_HD:
                modeName = "抠图换背景";
                break;
            case TYPE_COLOR_SCORE:
                modeName = "颜值评分";
                break;
            case TYPE_AI_SD:
                modeName = "AI素描";
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == mPickRequestCode) {
            if (resultCode == RESULT_OK && data != null) {
                setMode(MODE_EDIT);
                currentPath = data.getStringExtra("savePath");
                originalBitmap = ImageUtils.decodeSafeArgb(currentPath);
                imageView.setImageBitmap(originalBitmap);
            }
        } else if (requestCode == payRequestCode) {
            if (UserSessionManager.isVip()) {
                // Unlike refreshImageLayout, this fits the images to the narrower field limits
                // (screen width less 100).
                Bitmap difBitmap = ImageUtils.decodeFileFitOrOriginal(currentPath, maxWidth, maxHeight);
                Bitmap oriBitmap = ImageUtils.decodeFileFitOrOriginal(resultPath, maxWidth, maxHeight);
                compareView.setBitmaps(difBitmap, oriBitmap, oriBitmap.getWidth(), oriBitmap.getHeight());
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) compareView.getLayoutParams();
                layoutParams.width = oriBitmap.getWidth();
                layoutParams.height = oriBitmap.getHeight();
                compareView.setLayoutParams(layoutParams);
                compareView.startAnimation();
                RepairedPIC repairedPIC = new RepairedPIC();
                repairedPIC.setCreateTime(System.currentTimeMillis());
                repairedPIC.setUpdateTime(System.currentTimeMillis());
                repairedPIC.setPath(resultPath);
                if (resultBitmap != null) {
                    repairedPIC.setBitmap_width(resultBitmap.getWidth());
                    repairedPIC.setBitmap_height(resultBitmap.getHeight());
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(resultPath, options);
                    repairedPIC.setBitmap_width(options.outWidth);
                    repairedPIC.setBitmap_height(options.outHeight);
                }
                File file = new File(StorageUtils.getPicturesDir(), System.currentTimeMillis() + ".jpg");
                StorageUtils.copyFile(currentPath, file.getAbsolutePath());
                repairedPIC.setOriginal_path(file.getAbsolutePath());
                // resourceType is set only on this path, to 0.
                repairedPIC.setResourceType(0);
                repairedPIC.setTitle(modeName);
                RepairedPicDao.getInstance().insertPic(repairedPIC);
            } else {
                unlockDialog.show();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Back from result returns to edit; from edit or compare it closes the screen, matching
        // the top-left button.
        if (mode == MODE_EDIT) {
            finish();
        } else if (mode == MODE_RESULT) {
            setMode(MODE_EDIT);
        } else if (mode == MODE_COMPARE) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctl_top_left:
                if (mode == MODE_EDIT || mode == MODE_COMPARE) {
                    finish();
                } else if (mode == MODE_RESULT) {
                    setMode(MODE_EDIT);
                }
                break;
            case R.id.ctl_top_right:
                // The top-right action depends on mode: crop in edit, share in compare, and in
                // result it closes the screen with RESULT_OK.
                if (mode == MODE_EDIT){
                    startCrop(currentPath);
                } else if (mode == MODE_COMPARE) {
                    //share
                    shareImage(resultPath);
                } else {
                    setResult(RESULT_OK, null);
                    finish();
                }
                break;
            case R.id.ctl_share:
                startActivity(new Intent(this, StrategyNewActivity.class));
                break;
            case R.id.ctl_share_pic:
                shareImage(resultPath);
                break;
            case R.id.ctl_save_pic:
                saveToGallery(resultPath);
                break;
            // Opens the pay screen with PAY_TYPE 1 and a feature label. Types without a case, such
            // as TYPE_HD and TYPE_COLOR_SCORE, send a null label. Unlike startPayVip, it does not
            // wait for a result.
            case R.id.bt_goPay:
                if (vipDialog != null && vipDialog.isShowing()) {
                    vipDialog.dismissDialog();
                }
                Intent intent = new Intent(RepairBaseActivity.this, PayVipActivity.class);
                intent.putExtra("PAY_TYPE", 1);
                String title = null;
                switch (type) {
                    case TYPE_RESTORE:
                        title = "老照片修复";
                        break;
                    case TYPE_STYLE:
                        title = "照片上色";
                        break;
                    case TYPE_STYLIZE:
                        title = "照片风格化";
                        break;
                    case TYPE_CARTOON:
                        title = "照片变卡通";
                        break;
                    case TYPE_PIC_COMPARE:
                        //照片无损放大
                        title = "无损放大";
                        break;
                    case TYPE_AR:
                        title = "动态照片";
                        break;
                    case TYPE_DOCUMENT:
                        title = "证件照";
                        break;
                    case TYPE_ESET_AGE:
                        //照片变年龄
                        title = "照片变年龄";
                        break;
                    case TYPE_ESET_GENDER:
                        //照片变性别
                        title = "照片变性别";
                        break;
                    case TYPE_VIDEO_SNAPSHOT:
                        title = "视频截图修复";
                        break;
                    case TYPE_VIDEO:
                        title = "视频修复";
                        break;
                    case TYPE_COLORING:
                    case TYPE_AI_SD:
                        title = "素描";
                        break;

                }
                intent.putExtra("extra_order_from", title);
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                vipDialog.dismissDialog();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        currentPath = intent.getStringExtra("extra_current_path");
        originalPath = intent.getStringExtra("extra_current_path");
        type = intent.getIntExtra("extra_type", TYPE_RESTORE);
        // An empty or missing path ends the activity before any layout is set, so none of the
        // setup below runs.
        if (TextUtils.isEmpty(currentPath)) {
            finish();
        } else {
            setContentView(R.layout.act_repair_base);
            onPostResumeHook();
            shareLayout = findViewById(R.id.ctl_share);
            shareLayout.setOnClickListener(this);
            DebugLog.error("type = " + type);
            // The share row is visible only for TYPE_RESTORE.
            if (type == TYPE_RESTORE){
                shareLayout.setVisibility(View.VISIBLE);
            }else {
                shareLayout.setVisibility(View.GONE);
            }
            shareIcon = findViewById(R.id.iv_share);
            topRightIcon = findViewById(R.id.iv_top_right);
            titleView = findViewById(R.id.tv_title);
            inflater = LayoutInflater.from(this);
            FrameLayout flContent = findViewById(R.id.fl_content);
            makingDialog = new LoadingDialog2(this, getString(R.string.progress_make), false, false, false);

            // The subclass layout goes into fl_content before init runs initViews, so its content
            // is in place when the views are bound. A layout id of 0 inflates nothing.
            int resId = getLayoutId();
            if (resId != 0) {
                inflater.inflate(resId, flContent);
            }
            // The crop flags are read before init, so startCrop already has them.
            needSquare = needSquareCrop();
            needWhole = needWholeCrop();
            init();
            // updateTitle runs last, so modeName is set only after init has finished.
            updateTitle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the temp_pic directory when the screen is destroyed.
        StorageUtils.delete(StorageUtils.getExternalOrInternalDir("temp_pic"), true);

    }

    @Override
    public void onMessageReceived() {

    }

    @Override
    public void onUserUpdated() {
        if (UserSessionManager.getCurrentUser() == null) {
            return;
        }
        // diamondText has to be assigned by the subclass; the balance is shown as a plain number.
        diamondText.setText(String.format("%d", UserSessionManager.getCurrentUser().getDiamonds()));
    }

    protected static final int MODE_RESULT = 65539;

    protected static final int MODE_COMPARE = 65540;

    /**
     * Once storage permission is granted, copies the file into the pictures directory under a
     * timestamp name and broadcasts a media scan so gallery apps list it. A denial does nothing.
     */
    public void saveToGallery(final String fileName) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionHelper.requestPermissions(this, 0, null,
                new Runnable() {
                    @Override
                    public void run() {
                        AppInfo.getMetaDataString("UMENG_CHANNEL");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                File file = new File(StorageUtils.getPicturesDir(), System.currentTimeMillis() + ".jpg");
                                StorageUtils.copyFile(fileName, file.getAbsolutePath());
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri.fromFile(file);
                                intent.setData(uri);
                                sendBroadcast(intent);
                                ToastUtils.showToastInApp(getString(R.string.customtoast_save_suc));
                            }
                        });
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                    }
                },
                permissions);
        saveRequested = true;
    }

    /**
     * Shares through the system chooser, using the intent EnvUtils builds for the file;
     * overridePendingTransition(0, 0) turns off the transition animation.
     */
    public void shareImage(String resultPath) {
        File file = new File(resultPath);
        Intent intent = EnvUtils.createShareImageIntent(file);
        startActivity(Intent.createChooser(intent, getString(R.string.other_select_a_method_for_share)));
        overridePendingTransition(0, 0);
    }

    /**
     * The crop output is a timestamp-named png in "repaired_befor". The square and whole flags
     * come from the subclass, and the output path returns as "savePath" in onActivityResult.
     */
    public void startCrop(String sourcePath) {
        File file = new File(StorageUtils.getExternalOrInternalDir("repaired_befor"),
                System.currentTimeMillis() + ".png");
        String path = file.getAbsolutePath();
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("path", sourcePath);
        intent.putExtra("savePath", path);
        intent.putExtra("need_square", needSquare);
        intent.putExtra("need_whole", needWhole);
        intent.putExtra("EXTRA_TYPE", type);
        startActivityForResult(intent, mCropRequestCode);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }


    /**
     * Updates the two layouts, the matching hook, the mode field and the top-right icon together;
     * an unknown value changes nothing.
     */
    public void setMode(int mode) {
        switch (mode) {
            case MODE_EDIT:
                editLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                onEditShown();
                this.mode = MODE_EDIT;
                topRightIcon.setImageResource(R.mipmap.icon_cut);
                break;
            case MODE_RESULT:
                editLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                onResultShown();
                this.mode = MODE_RESULT;
                topRightIcon.setImageResource(R.mipmap.close);
                break;
            case MODE_COMPARE:
                editLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                onEditShown();
                // Compare mode keeps the edit layout and hands both paths to the subclass through
                // onResultReady.
                onResultReady(currentPath, resultPath);
                this.mode = MODE_COMPARE;
                topRightIcon.setImageResource(R.drawable.share);
                break;
        }
    }

    /**
     * Sends PAY_TYPE 0 and labels every type other than TYPE_RESTORE as cartoon. It is started for
     * a result, so onActivityResult can recheck VIP status under payRequestCode.
     */
    public final void startPayVip() {
        Intent intent = new Intent(RepairBaseActivity.this, PayVipActivity.class);
        intent.putExtra("PAY_TYPE", 0);
        if (type == TYPE_RESTORE) {
            intent.putExtra("extra_order_from", "老照片修复");
        } else {
            intent.putExtra("extra_order_from", "照片变卡通");
        }
        startActivityForResult(intent, payRequestCode);
    }


    /**
     * Starts a remote restore with five integer options. restoreImage returns a task address, then
     * PaintTaskSocket reports progress through the listener, and the outcome is posted to
     * repairHandler.
     */
    public class RemoteTaskRunnable implements Runnable {
        public int arg1;
        public int arg2;
        public int arg3;
        public int arg4;
        public int arg5;

        public RemoteTaskRunnable(int arg1, int arg2, int arg3, int arg4, int arg5) {
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.arg3 = arg3;
            this.arg4 = arg4;
            this.arg5 = arg5;
        }

        @Override
        public void run() {
            // The reply message is obtained up front so that onSuccess and the catch block can
            // fill it; onFailed obtains its own message.
            final Message replyMessage = repairHandler.obtainMessage();
            try {
                String taskUrl = MeituApi.getInstance().restoreImage(currentPath, arg1, arg2, arg3, arg4, arg5);
                PaintTaskSocket.getInstance().start(RepairBaseActivity.this, taskUrl, new PaintTaskSocket.TaskListener() {

                    @Override
                    public void onStarted(String taskId) {

                    }

                    @Override
                    public void onConnected() {

                    }

                    @Override
                    public void onQueued(int index, String queueTaskId) {

                    }

                    @Override
                    public void onPacking() {

                    }

                    @Override
                    public void onProgress(String progress) {

                    }

                    @Override
                    public void onFailed(String failedReason, String failedTaskId) {
                        Message message = repairHandler.obtainMessage();
                        message.obj = failedReason;
                        message.what = 1001;
                        repairHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(TextToImagInfo s, String successTaskId) {
                        if (s.getMessage() != null){
                            replyMessage.what = 1000;
                            replyMessage.arg1 = 1;
                            replyMessage.obj = s;
                            repairHandler.sendMessage(replyMessage);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                }
                            });
                        }else {
                            replyMessage.obj = "后台优化更新中,请稍后再试~";
                            replyMessage.what = 1001;
                            repairHandler.sendMessage(replyMessage);
                        }
                    }
                }, AppConfig.connectTimeoutSec);
            } catch (AppException e) {
                replyMessage.obj = e.getMessage();
                replyMessage.what = 1001;
                repairHandler.sendMessage(replyMessage);
            }
        }
    }

    // The first constructor argument is stored but not sent with the task
    public class RemoteTaskFallbackRunnable implements Runnable {
        public int arg1;
        public int arg2;
        public int arg3;
        public int arg4;
        public int arg5;
        public int arg6;

        public RemoteTaskFallbackRunnable(int arg1, int arg2, int arg3, int arg4, int arg5, int arg6) {
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.arg3 = arg3;
            this.arg4 = arg4;
            this.arg5 = arg5;
            this.arg6 = arg6;
        }

        @Override
        public void run() {
            // Same flow as RemoteTaskRunnable, with arg2 to arg6 sent as the five options.
            final Message replyMessage = repairHandler.obtainMessage();
            try {
                String taskUrl = MeituApi.getInstance().restoreImage(currentPath, arg2, arg3, arg4, arg5, arg6);

                PaintTaskSocket.getInstance().start(RepairBaseActivity.this, taskUrl, new PaintTaskSocket.TaskListener() {


                    @Override
                    public void onStarted(String taskId) {

                    }

                    @Override
                    public void onConnected() {

                    }

                    @Override
                    public void onQueued(int index, String queueTaskId) {

                    }

                    @Override
                    public void onPacking() {

                    }

                    @Override
                    public void onProgress(String progress) {

                    }

                    @Override
                    public void onFailed(String failedReason, String failedTaskId) {
                        Message message = repairHandler.obtainMessage();
                        message.obj = failedReason;
                        message.what = 1001;
                        repairHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(TextToImagInfo s, String successTaskId) {
                        if (s.getMessage() != null){
                            replyMessage.what = 1000;
                            replyMessage.arg1 = 1;
                            replyMessage.obj = s;
                            repairHandler.sendMessage(replyMessage);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                }
                            });
                        }else {
                            replyMessage.obj = "后台优化更新中,请稍后再试~";
                            replyMessage.what = 1001;
                            repairHandler.sendMessage(replyMessage);
                        }
                    }
                }, AppConfig.connectTimeoutSec);
            } catch (AppException e) {
                replyMessage.obj = e.getMessage();
                replyMessage.what = 1001;
                repairHandler.sendMessage(replyMessage);
            }
        }
    }

    /**
     * Requests a cartoon of currentPath in cartoonStyle. The String result goes to repairHandler
     * as what 1000 with arg1 left at 0, so the handler decodes it directly as Base64.
     */
    public class CartoonTaskRunnable implements Runnable {

        @Override
        public void run() {
            Message message = repairHandler.obtainMessage();
            try {
                String result = MeituApi.getInstance().requestCartoon(currentPath, cartoonStyle);
                message.obj = result;
                message.what = 1000;
                // A non-VIP user uses up one free cartoon run, if any remain, only after the
                // request has succeeded; a signed-in user is required here.
                if (!UserSessionManager.getCurrentUser().getVip()) {
                    if (ChannelFreeTime.getRemainingFreeTimes(TYPE_CARTOON) > 0) {
                        ChannelFreeTime.consumeFreeTime(TYPE_CARTOON);
                    }
                }
            } catch (AppException e) {
                e.printStackTrace();
                message.obj = e.getMessage();
                message.what = 1001;
            } finally {
                repairHandler.sendMessage(message);
                makingDialog.dismissDialog();
            }
        }
    }

    /**
     * Age change using the given index; unlike the other feature tasks, it consumes no free run.
     */
    public class IntTaskRunnable implements Runnable {
        public int index;

        public IntTaskRunnable(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            Message message = repairHandler.obtainMessage();
            try {
                String result = MeituApi.getInstance().changeCartoonAge(currentPath, index);
                message.obj = result;
                message.what = 1000;
            } catch (AppException e) {
                e.printStackTrace();
                message.obj = e.getMessage();
                message.what = 1001;
            } finally {
                repairHandler.sendMessage(message);
                makingDialog.dismissDialog();
            }
        }
    }

    /**
     * Gender change using the given index; it charges one free TYPE_ESET_GENDER run to non-VIP
     * users.
     */
    public class ModeTaskRunnable implements Runnable {
        public int index;

        public ModeTaskRunnable(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            Message message = repairHandler.obtainMessage();
            try {
                String result = MeituApi.getInstance().changeCartoonGender(currentPath, index);
                message.obj = result;
                message.what = 1000;
                if (!UserSessionManager.getCurrentUser().getVip()) {
                    if (ChannelFreeTime.getRemainingFreeTimes(TYPE_ESET_GENDER) > 0) {
                        ChannelFreeTime.consumeFreeTime(TYPE_ESET_GENDER);
                    }
                }
            } catch (AppException e) {
                e.printStackTrace();
                message.obj = e.getMessage();
                message.what = 1001;
            } finally {
                repairHandler.sendMessage(message);
                makingDialog.dismissDialog();
            }
        }
    }

    // The first two constructor arguments are stored swapped
    public class CheckTaskRunnable implements Runnable {
        public int arg1;
        public int arg2;
        public int arg3;
        public int arg4;
        public int arg5;
        public int arg6;

        public CheckTaskRunnable(int arg2, int arg1, int arg3, int arg4, int arg5, int arg6) {
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.arg3 = arg3;
            this.arg4 = arg4;
            this.arg5 = arg5;
            this.arg6 = arg6;
        }

        @Override
        public void run() {
            Message message = repairHandler.obtainMessage();
            try {
                // The status string of the amplify response is what the handler decodes and saves
                // as the result image.
                String text = MeituApi.getInstance().amplifyImage(currentPath).getStatus();
                message.obj = text;
                message.what = 1000;
                // Free runs are charged by flags: arg4 of 0 charges TYPE_RESTORE, arg4 of 1
                // charges TYPE_STYLE, and arg5 of 1 charges TYPE_PIC_COMPARE independently. So
                // arg4 0 with arg5 1 uses up two counters.
                if (arg4 == 0) {
                    if (!UserSessionManager.getCurrentUser().getVip()) {
                        if (ChannelFreeTime.getRemainingFreeTimes(TYPE_RESTORE) > 0) {
                            ChannelFreeTime.consumeFreeTime(TYPE_RESTORE);
                        }
                    }
                }
                if (arg4 == 1) {
                    if (!UserSessionManager.getCurrentUser().getVip()) {
                        if (ChannelFreeTime.getRemainingFreeTimes(TYPE_STYLE) > 0) {
                            ChannelFreeTime.consumeFreeTime(TYPE_STYLE);
                        }
                    }
                }
                if (arg5 == 1) {
                    if (!UserSessionManager.getCurrentUser().getVip()) {
                        if (ChannelFreeTime.getRemainingFreeTimes(TYPE_PIC_COMPARE) > 0) {
                            ChannelFreeTime.consumeFreeTime(TYPE_PIC_COMPARE);
                        }
                    }
                }
            } catch (AppException e) {
                e.printStackTrace();
                message.obj = e.getMessage();
                message.what = 1001;
            } finally {
                repairHandler.sendMessage(message);
                makingDialog.dismissDialog();
            }
        }
    }

    /**
     * Applies the pencil style named by text to currentPath and charges a non-VIP user one free
     * TYPE_STYLIZE run.
     */
    public class StyleTaskRunnable implements Runnable {
        public String text;

        public StyleTaskRunnable(String str) {
            this.text = str;
        }

        @Override
        public void run() {
            Message message = repairHandler.obtainMessage();
            try {
                String result = MeituApi.getInstance().applyPencilStyle(currentPath, text);
                message.obj = result;
                message.what = 1000;
                if (!UserSessionManager.getCurrentUser().getVip()) {
                    if (ChannelFreeTime.getRemainingFreeTimes(TYPE_STYLIZE) > 0) {
                        ChannelFreeTime.consumeFreeTime(TYPE_STYLIZE);
                    }
                }
            } catch (AppException e) {
                e.printStackTrace();
                message.obj = e.getMessage();
                message.what = 1001;
            } finally {
                repairHandler.sendMessage(message);
                makingDialog.dismissDialog();
            }
        }
    }

    /**
     * Makes the same service call as StyleTaskRunnable; only the free-run counter differs,
     * TYPE_COLORING.
     */
    public class StringTaskRunnable implements Runnable {
        public String text;

        public StringTaskRunnable(String str) {
            this.text = str;
        }

        @Override
        public void run() {
            Message message = repairHandler.obtainMessage();
            try {
                String result = MeituApi.getInstance().applyPencilStyle(currentPath, text);
                message.obj = result;
                message.what = 1000;
                if (!UserSessionManager.getCurrentUser().getVip()) {
                    if (ChannelFreeTime.getRemainingFreeTimes(TYPE_COLORING) > 0) {
                        ChannelFreeTime.consumeFreeTime(TYPE_COLORING);
                    }
                }
            } catch (AppException e) {
                e.printStackTrace();
                message.obj = e.getMessage();
                message.what = 1001;
            } finally {
                repairHandler.sendMessage(message);
                makingDialog.dismissDialog();
            }
        }
    }

}
