/*
 * Lets the user brush over the parts of a photo to fix, sends the brushed mask and the original to
 * an inpainting service, and shows the result against the original. onCreate runs initViews, which
 * binds the layout, and then initData, which decodes the photo from the "savePath" extra and adds
 * a DoodleView over it. The repair button exports the strokes to the DoodleCallback, which runs
 * the network call on a new thread and posts the outcome to RepairHandler on the main thread. On
 * success the handler writes the result to a file, shows the before and after bitmaps, stores a
 * RepairedPIC record and reveals the save, share and return actions.
 */
package com.obvetro.meitubao.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.view.ui.MultiLayoutGuideStyle;
import com.obvetro.meitubao.view.ui.UnlockDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.view.IVPicConstract;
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
import com.obvetro.meitubao.view.ui.view.guideview.GuideBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 手动修复
 **/

public class ManualRepairActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The handler holds the activity only through a WeakReference, so a result posted by the
     * worker thread after the activity is gone is dropped instead of touching its views.
     */
    private final RepairHandler uiHandler = new RepairHandler(this);
    private ConstraintLayout repairPicLayout, repairLayout, repairFinishLayout, saveLayout, shareLayout, againLayout;
    private IVPicConstract repairImageView;
    private Button repairButton;
    private ImageView cropImageView, topRightImage;
    private TextView titleText;
    private ImageView writeView, eraseView, undoView, redoView;
    private SeekBar sizeSeekBar;
    private LoadingDialog2 loadingDialog;
    private UnlockDialog unlockDialog;

    /**
     * Stays null until a successful inpaint result is handled; the save, share and return actions
     * pass it on as it is.
     */
    private String repairedPath = null;

    /**
     * originalBitmap is the doodle background and the source image sent with the mask;
     * repairedBitmap is the full decode of the service result, used only for the width and height
     * stored in the database record.
     */
    private Bitmap originalBitmap, repairedBitmap;

    /**
     * Extra key under which repairedPath is handed back to the calling screen.
     */
    public static String PREVIEW_PATH_KEY = "PREVIEWPATH";

    /**
     * Matched in onActivityResult to recognise the return from PayVipActivity.
     */
    private final int PAY_REQUEST_CODE = 1006;

    private DoodleView doodleView;
    private DoodleController touchHandler;

    /**
     * Bounds used when decoding the original and the result for display: width is the screen width
     * less 100, and height is the screen width times 100 / 75 in integer math, e.g. 1080 gives 980
     * by 1440.
     */
    int viewWidth = DeviceUtils.getScreenWidth() - 100;
    int viewHeight = DeviceUtils.getScreenWidth() * 100 / 75;

    private String originalPath;


    /**
     * Pen whose configure and drawItem hooks do nothing; copy returns the same instance because it
     * holds no state. It is set for the brush tool, together with a transparent colour and the
     * hand-write shape.
     */
    static class NoOpPen implements DoodlePen {

        @Override
        public void configure(DoodleElement element, Paint paint) {

        }

        @Override
        public void drawItem(Canvas canvas, DoodleItem item) {

        }

        @Override
        public DoodlePen copy() {
            return this;
        }
    }


    private static class RepairHandler extends Handler {
        private final WeakReference<ManualRepairActivity> activityRef;

        public RepairHandler(ManualRepairActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ManualRepairActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // The worker thread sends 65537 with the base64 result when the request succeeds, and
            // 65538 when it throws AppException.
            switch (msg.what) {
                case 65537:
                    activity.loadingDialog.dismissDialog();
                    activity.repairLayout.setVisibility(View.GONE);
                    activity.repairFinishLayout.setVisibility(View.VISIBLE);

                    String base64 = (String) msg.obj;
                    activity.repairedBitmap = BitmapUtils.decodeBase64Bitmap(base64);
                    // The result is named by the current time in milliseconds, inside the
                    // "repaired" directory.
                    activity.repairedPath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                    FileUtil.saveBase64ToFile(base64, activity.repairedPath);//保存修复结果

                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) activity.repairImageView.getLayoutParams();

                    // Both images are decoded from files to the same viewWidth by viewHeight
                    // bounds, so the comparison view gets two bitmaps of matching scale, sized to
                    // the repaired one.
                    Bitmap bitmap = BitmapUtils.decodeFileFitOrOriginal(activity.originalPath, activity.viewWidth, activity.viewHeight);
                    Bitmap repairBm = BitmapUtils.decodeFileFitOrOriginal(activity.repairedPath, activity.viewWidth, activity.viewHeight);
                    activity.repairImageView.setBitmaps(bitmap, repairBm, repairBm.getWidth(), repairBm.getHeight());

                    {
                        // Records the result with its original path, so it can be listed later
                        // with the pictures repaired before it.
                        RepairedPIC item = new RepairedPIC();//插入数据库
                        item.setCreateTime(System.currentTimeMillis());
                        item.setUpdateTime(System.currentTimeMillis());
                        item.setPath(activity.repairedPath);
                        item.setBitmap_width(activity.repairedBitmap.getWidth());
                        item.setBitmap_height(activity.repairedBitmap.getHeight());
                        item.setOriginal_path(activity.originalPath);
                        item.setResourceType(0);
                        item.setType("0");

                        RepairedPicDao.getInstance().insertPic(item);
                    }
                    // Resizes the comparison view to the decoded result before its animation
                    // starts.
                    params.width = repairBm.getWidth();
                    params.height = repairBm.getHeight();
                    activity.repairImageView.setLayoutParams(params);
                    activity.repairImageView.startAnimation();

                    break;
                case 65538:
                    // On failure only the loading dialog is closed, so the brush screen stays in
                    // place and the user can press repair again.
                    activity.loadingDialog.dismissDialog();
                    break;
            }
        }
    }


    public static void onPermissionDenied() {

    }

    /**
     * Copies the file into the pictures directory under a new timestamp name, then broadcasts a
     * media scan for the copy so that gallery apps list it.
     */
    private void saveToGallery(String path) {
        File saveFile = new File(FileUtil.getPicturesDir(), System.currentTimeMillis() + ".jpg");
        String newPath = saveFile.getAbsolutePath();
        FileUtil.copyFile(path, newPath);

        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(newPath)));
        sendBroadcast(scanIntent);

        ToastUtils.showToastInApp(getString(R.string.customtoast_save_suc));
    }

    /**
     * 保存，带权限判断
     */
    public void saveWithPermission(final String path) {
        String[] permisions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The save runs only if both storage permissions are granted; on denial the empty
        // onPermissionDenied is called.
        PermissionHelper.requestPermissions(this, 0, null, () -> {
            //权限通过了
            saveToGallery(path);

        }, () -> {
            //权限被拒绝了
            onPermissionDenied();
        }, permisions);
    }

    public void shareImage(String path) {
        Intent intent = AppUtils2.createShareImageIntent(new File(path));
        startActivity(Intent.createChooser(intent, getString(R.string.other_select_a_method_for_share)));
    }

    /**
     * The result of this screen comes back in onActivityResult under PAY_REQUEST_CODE.
     */
    private void openPayVip() {
        Intent action = new Intent(ManualRepairActivity.this, PayVipActivity.class);
        action.putExtra("PAY_TYPE", 0);
        action.putExtra("extra_order_from", "老照片修复");
        startActivityForResult(action, PAY_REQUEST_CODE);
    }

    /**
     * After the payment screen closes, VIP status decides the path. A VIP sees the stored result
     * decoded again to the view bounds, and a second record is inserted. Anyone else gets the
     * unlock dialog again, whose dismissal finishes this activity.
     */
    @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == PAY_REQUEST_CODE) {
                if (UserSessionManager.isVip()) {
                    Bitmap bitmap = BitmapUtils.decodeFileFitOrOriginal(repairedPath, viewWidth, viewHeight);
                    repairImageView.setBitmaps(originalBitmap, bitmap, bitmap.getWidth(), bitmap.getHeight());

                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) repairImageView.getLayoutParams();
                    params.width = bitmap.getWidth();
                    params.height = bitmap.getHeight();
                    repairImageView.setLayoutParams(params);
                    repairImageView.startAnimation();

                    {
                        RepairedPIC item = new RepairedPIC();//插入数据库
                        item.setCreateTime(System.currentTimeMillis());
                        item.setUpdateTime(System.currentTimeMillis());
                        item.setPath(repairedPath);
                        item.setBitmap_width(bitmap.getWidth());
                        item.setBitmap_height(bitmap.getHeight());
                        item.setOriginal_path(originalPath);
                        item.setResourceType(0);
                        item.setType("0");

                        RepairedPicDao.getInstance().insertPic(item);
                    }

                } else {
                    unlockDialog.show();
                }
            }

        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ctl_top_left:
                    finish();
                    break;
                // Brush mode: moves the highlight to the write icon and restores the no-op pen,
                // transparent colour and hand-write shape that initData sets.
                case R.id.iv_write:
                    //手写
                    eraseView.setBackground(null);
                    writeView.setBackground(getResources().getDrawable(R.drawable.iv_bg));
                    doodleView.setPen(new NoOpPen());
                    doodleView.setColor(new DoodleColor(getResources().getColor(R.color.rransparent)));
                    doodleView.setShape(DoodleShape.HAND_WRITE);

                    break;
                // Eraser mode swaps only the pen and keeps the current colour and shape.
                case R.id.iv_ersee:
                    //橡皮擦
                    eraseView.setBackground(getResources().getDrawable(R.drawable.iv_bg));
                    writeView.setBackground(null);
                    doodleView.setPen(PenType.ERASER);
                    break;
                case R.id.iv_undo:
                    doodleView.undo();
                    break;
                case R.id.iv_redo:
                    doodleView.redo(1);
                    break;

                // prepareSave comes before save; the export reaches the DoodleCallback's onSaved,
                // which starts the inpaint request.
                case R.id.bt_repair:
                    //修复
                    doodleView.prepareSave();
                    doodleView.save(0, 0);
                    break;
                case R.id.ctl_save_pic:
                    //保存
                    saveWithPermission(repairedPath);
                    break;
                case R.id.ctl_share_pic:
                    //分享
                    shareImage(repairedPath);
                    break;
                // Returns the repaired path on the launching intent with RESULT_OK. If no repair
                // has succeeded, the extra is null.
                case R.id.ctl_again_pic:
                    //返回上一个页面
                    Intent intent = getIntent();
                    intent.putExtra(PREVIEW_PATH_KEY, repairedPath);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initViews must run before initData, because initData adds the doodle view to
        // repairPicLayout, which initViews looks up.
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        setContentView(R.layout.activity_manual_repair);
        initViews();
        initData();

    }

    /**
     * Requires API 26 because SeekBar.setMin exists only from that level.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public final void initViews() {
        findViewById(R.id.ctl_top_left).setOnClickListener(this);
        writeView = findViewById(R.id.iv_write);
        writeView.setOnClickListener(this);
        eraseView = findViewById(R.id.iv_ersee);
        eraseView.setOnClickListener(this);

        saveLayout = findViewById(R.id.ctl_save_pic);
        shareLayout = findViewById(R.id.ctl_share_pic);
        againLayout = findViewById(R.id.ctl_again_pic);

        saveLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        againLayout.setOnClickListener(this);
        repairButton = findViewById(R.id.bt_repair);
        repairImageView = findViewById(R.id.ivpc_repair);
        repairButton.setOnClickListener(this::onClick);
        repairPicLayout = findViewById(R.id.ctl_repair_pic);
        repairLayout = findViewById(R.id.ctl_repair);
        repairFinishLayout = findViewById(R.id.ctl_repair_finish);
        cropImageView = findViewById(R.id.cropImageView);
        topRightImage = findViewById(R.id.iv_top_right);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("手动修复");
        topRightImage.setVisibility(View.GONE);
        undoView = (ImageView) findViewById(R.id.iv_undo);
        redoView = (ImageView) findViewById(R.id.iv_redo);
        undoView.setOnClickListener(this);
        redoView.setOnClickListener(this);

        sizeSeekBar = (SeekBar) findViewById(R.id.seekBar_size);
        // Brush size ranges from 10 to 150 and starts at 75, the same size onReady gives each new
        // stroke.
        sizeSeekBar.setMax(150);
        sizeSeekBar.setMin(10);
        sizeSeekBar.setProgress(75);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // A progress at or below zero is replaced by 1. That setProgress call fires this
                // listener again with the corrected value, so this pass returns.
                if (i <= 0) {
                    sizeSeekBar.setProgress(1);
                    return;
                }

                // The current size is truncated to int for the comparison, so a size of 75.4 and a
                // progress of 75 count as equal and nothing is reapplied.
                final int size = (int) doodleView.getSize();
                if (size == i) {
                    return;
                }

                doodleView.setSize((float) i);
                // A stroke currently selected in the controller is resized along with the brush.
                if (touchHandler.getSelectedItem() != null) {
                    touchHandler.getSelectedItem().setSize((float) i);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }


    public final void initData() {
        Intent pileIntent = getIntent();

        originalPath = pileIntent.getStringExtra("savePath"); // 获取原图路径
        // Without a "savePath" extra no original bitmap, doodle view or unlock dialog is created;
        // only the loading dialog is.
        if (originalPath != null) {

            // Confirming the dialog opens the payment screen; dismissing it finishes this
            // activity.
            unlockDialog = new UnlockDialog(this, new ActionCallback() {
                @Override
                public void onConfirm() {
                    //跳转去到开通会员页
                    openPayVip();
                }

                @Override
                public void onDismiss() {
                    //对话框消失
                    finish();
                }
            }, "您需要解锁才能查看修复结果");

            // 被修复原图
            originalBitmap = BitmapUtils.decodeFileScaleList(originalPath, 1000, 1000, new ArrayList<>()); // 根据图片路径得到原图的Bitmap

            // The callback reads originalBitmap, uiHandler and doodleView from the activity, so
            // all three must be set before the user can press repair.
            DoodleCallback callback = new DoodleCallback() {
                // Runs on the worker thread. inpaintImage blocks until the service answers, and
                // its outcome reaches the main thread only through a message to uiHandler.
                private void repair(Bitmap bitmap) {
                    try {
                        String base64 = MeituApi.getInstance().inpaintImage(bitmap, originalBitmap);

                        Message msg = uiHandler.obtainMessage();
                        msg.what = 65537;
                        msg.obj = base64;
                        uiHandler.sendMessage(msg);
                    } catch (AppException e) {
                        uiHandler.sendEmptyMessage(65538);
                    }
                }

                @Override
                public void onSaved(final DoodleItem item, final Bitmap bitmap, Runnable releaseMemory, int itemCount) {
                    // Strokes are cleared from the view as soon as the export arrives; the
                    // exported bitmap is already in hand, so the mask is not lost.
                    doodleView.clear();
                    loadingDialog.showDialog();

                    // The inpaint call is a blocking request, so it runs off the main thread.
                    // Every export starts a new thread, and its result comes back through
                    // uiHandler.
                    new Thread(() -> repair(bitmap)).start();
                }

                @Override
                public void onReady(DoodleItem item) {
                    // Each new stroke starts at 75, the seek bar's default value.
                    item.setSize(75f);
                }
            };

            doodleView = new DoodleView(this, originalBitmap, callback);
            // The controller receives the gestures recognised by the detector. The seek bar
            // listener also reads the stroke it has selected.
            touchHandler = new DoodleController(doodleView, null);
            DoodleTouchDetector multiTouchDetector = new DoodleTouchDetector(this, touchHandler);

            doodleView.setDefaultTouchDetector(multiTouchDetector);
            doodleView.setPen(new NoOpPen());
            doodleView.setColor(new DoodleColor(getResources().getColor(R.color.rransparent)));
            doodleView.setShape(DoodleShape.HAND_WRITE);
            // The export goes to inpainting, which takes the strokes' mask.
            doodleView.setManualrepair(true);
            // Turns on the magnifier, at twice the normal scale, while the user brushes.
            doodleView.setZoomerEnabled(true);
            doodleView.setZoomerScale(2f);
            doodleView.setId(R.id.doodleView);

            // The doodle view is created in code, so it is given an id and then added to
            // repairPicLayout.
            repairPicLayout.addView(doodleView);
            ConstraintSet set = new ConstraintSet();
            set.clone(repairPicLayout);

            //显示蒙层
            if (!AppPrefs.getInstance().getBoolean("NOT_TIPS_MANUAL")) {
                showGuide();
            }

        }
        // Created after the path check, so it exists even when no photo was passed.
        loadingDialog = new LoadingDialog2(this, getString(R.string.progress_hint_old_restore_time), false, false, false);

    }

    /**
     * Builds the guide inside doodleView.post, so it runs after the view has been attached and
     * laid out and the highlight can match its bounds.
     */
    public void showGuide() {
        doodleView.post(new Runnable() {
            @Override
            public void run() {
                GuideBuilder builder = new GuideBuilder();
                builder.setTargetView(doodleView).setAlpha(200).setHighTargetCorner(20).setHighTargetPadding(0);
                builder.setOnVisibilityChangedListener(new GuideBuilder.GuideBuilderListener() {

                    @Override
                    public void onShown() {
                    }

                    @Override
                    public void onDismiss() {
                        // Storing the flag on dismissal keeps initData from showing the guide
                        // again.
                        AppPrefs.getInstance().putBoolean("NOT_TIPS_MANUAL", Boolean.TRUE);
                    }
                });

                builder.addComponent(new MultiLayoutGuideStyle());
                builder.createGuide().show(ManualRepairActivity.this);
            }
        });

    }

}
