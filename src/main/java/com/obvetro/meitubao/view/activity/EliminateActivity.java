/*
 * Lets the user paint strokes over a photo and sends them, with the current image, to a remote
 * inpainting call. The returned image becomes the new canvas for more strokes, or it can be saved
 * as a history record. The image path from the launching intent is decoded into originalBitmap and
 * mosaicBitmap, and initDoodleView builds a DoodleView over mosaicBitmap. Confirming a stroke
 * fires the view's save callback, which runs the request on a background thread and reports back
 * through EliminateHandler on the UI thread. Saving costs points chosen by VIP status; if the
 * balance is short, a dialog offers payment or a rewarded ad whose completion also saves.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.Infos.RepairedPIC;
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
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.Md5Utils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleCallback;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleColor;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleController;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleShape;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleTouchDetector;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.doodle.PenType;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;

import java.io.File;
import java.lang.ref.WeakReference;

public class EliminateActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, MessageListener {
    public final int baseValue = 0;


    public ImageView writeView;
    public ImageView eraseView;
    public Button okButton;
    public SeekBar sizeSeekBar;
    public DoodleView doodleView;
    public DoodleController doodlePen;
    public TextView makeText;
    /**
     * Set in onRewarded and read then cleared in onAdClose, so a save after an ad happens only
     * once the ad has closed with a reward.
     */
    public boolean adRewarded = false;

    public ImageView undoView;
    public ImageView redoView;
    /**
     * Path of the image being edited, taken from the launching intent or from the mosaic screen's
     * result; its file MD5 is stored with the saved record.
     */
    public String currentPath;
    /**
     * Holds the Base64 string of the latest inpaint result, which the handler decodes and
     * saveRepairedPic writes straight to a file; null means no inpaint has finished since the
     * image was loaded, so saving encodes mosaicBitmap instead.
     */
    public String repairedPath;
    public ConstraintLayout repairLayout;
    public PayOrAdDialog tipDialog;
    public ToolboxInfo toolboxInfo;   //积分
    public TextView detailText;
    public TextView pointsTipText;
    public TextView myIntegralText;
    public AdProgressDialog adProgressDialog;
    public LoadingDialog2 loadingDialog;
    public UpdateNumberBroadcast updateReceiver;
    /**
     * Working image shown under the strokes and sent with each inpaint request; replaced by every
     * successful result.
     */
    public Bitmap mosaicBitmap;
    /**
     * Decoded separately from the same path as mosaicBitmap so it keeps the unedited pixels; saved
     * next to the result as the record's original.
     */
    public Bitmap originalBitmap;
    /**
     * Size of the bitmap strokes were drawn against; initDoodleView fills it from mosaicBitmap
     * only while it is zero, and the confirm button resets it to zero, and the handler rescales
     * the brush only when it is positive.
     */
    public float viewWidth = 0;
    public float viewHeight = 0;
    /**
     * Created during field initialisation on the main thread, so its messages are handled on the
     * UI thread even when sent from inpaint worker threads.
     */
    public final EliminateHandler eliminateHandler = new EliminateHandler(this);

    /**
     * Moves inpaint outcomes from worker threads onto the UI thread: 65537 carries a Base64
     * result, 264 a failure, and 265 re-applies the seek bar size to a freshly built view. The
     * weak reference is checked before any case runs, so messages arriving after the activity is
     * collected do nothing.
     */
    public class EliminateHandler extends Handler {
        // WeakReference to the outer class's instance.
        public final WeakReference<EliminateActivity> activityRef;
        public int seekMin = DeviceUtils.getScreenWidth() - 100;
        public int seekMax = (DeviceUtils.getScreenWidth() * 100) / 75;

        public EliminateHandler(EliminateActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EliminateActivity eliminateActivity = activityRef.get();
            if (eliminateActivity != null) {
                switch (msg.what) {
                    case 65537: {
                        // Stores the raw Base64 string in repairedPath so a later save writes the
                        // result without re-encoding it.
                        Bitmap newBitmap = BitmapUtils.decodeBase64Bitmap(repairedPath = (String) msg.obj);
                        float widthScale = 1;
                        float heightScale = 1;
                        if (viewWidth > 0 && newBitmap != null) {
                            // Example: a 2000x1500 result against a 1000x750 view gives widthScale
                            // 2 and heightScale 2, so scale is 2 and a brush progress of 40
                            // becomes 20 before clamping to the seek bar range.
                            widthScale = newBitmap.getWidth() / viewWidth;
                            heightScale = newBitmap.getHeight() / viewHeight;
                        }
                        float scale = Math.min(widthScale, heightScale);
                        // Only a positive scale other than 1 touches the progress; otherwise the
                        // brush size stays as the user set it.
                        if (scale != 1 && scale > 0) {
                            int value = (int) (sizeSeekBar.getProgress() / scale);
                            if (value < sizeSeekBar.getMin()) {
                                value = sizeSeekBar.getMin();
                            } else if (value > sizeSeekBar.getMax()) {
                                value = sizeSeekBar.getMax();
                            }
                            sizeSeekBar.setProgress(value);
                        }
                        // The new bitmap must be assigned before initDoodleView, which builds the
                        // next view from mosaicBitmap.
                        mosaicBitmap = newBitmap;
                        loadingDialog.dismissDialog();
                        initDoodleView();
                        break;
                    }
                    // Sent by requestInpaint when the call throws AppException; closes the loading
                    // dialog shown on confirm and shows a failure toast.
                    case 264: { //其他错误
                        loadingDialog.dismissDialog();
                        ToastUtils.showToastInApp("涂抹失败,请重试~");
                        break;
                    }
                    case 265: {
                        // Posted to the view's own queue so the size is applied after the new view
                        // has been added to the layout; the selected item, if any, gets the same
                        // size.
                        eliminateActivity.doodleView.post(new Runnable() {
                            @Override
                            public void run() {
                                eliminateActivity.doodleView.setSize(sizeSeekBar.getProgress());
                                if (eliminateActivity.doodlePen.getSelectedItem() != null) {
                                    eliminateActivity.doodlePen.getSelectedItem().setSize(sizeSeekBar.getProgress());
                                }
                            }
                        });
                        break;
                    }

                    default:
                        break;

                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eliminate);
        // Picks the first toolbox entry whose type is "TYPE_RID"; its cost fields and name drive
        // every charge and hint on this screen.
        if (AppConfig.toolboxList != null) {//工具箱请求失败判断
            for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
                if (AppConfig.toolboxList.get(i).getType().equals("TYPE_RID")) {
                    toolboxInfo = AppConfig.toolboxList.get(i);
                    break;
                }
            }
        }

        if (toolboxInfo == null) {
            ToastUtils.showToastInApp("初始化失败");
            finish();
        }

        if (getIntent() != null) {
            currentPath = getIntent().getStringExtra("extra_current_path");
        } else {
            ToastUtils.showToastInApp("初始化失败~");
            finish();
        }
        if (!UserSessionManager.isVip()) {
            // For non-VIP users the window is marked secure, which blocks screenshots and screen
            // recording of it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        // bindViews must run first because initListeners uses sizeSeekBar and, through
        // initDoodleView, repairLayout and okButton.
        bindViews();
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered in initListeners; the null check covers a destroy before that
        // ran.
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here lets the cost hint and balance pick up changes made on the payment
        // screen or elsewhere while this one was paused.
        refreshCostHint();
        // 刷新用户数据
        onUserUpdated();

    }

    /**
     * Charges the tool's cost in the background, writes the result, original and database row on
     * the calling thread, then opens the preview screen. With no working bitmap it returns
     * RESULT_CANCELED and closes instead.
     */
    public final void saveRepairedPic() {
        Intent intent = getIntent();
        if (mosaicBitmap != null) {
            // The charge runs concurrently with the file and database work below; any exception it
            // throws is caught and ignored, so the record is saved and previewed either way.
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (toolboxInfo != null) {
                        int pointNum = UserSessionManager.isVip() ? toolboxInfo.getCostPoints() : toolboxInfo.getNotVipCostPoints();
                        // A cost of zero or less skips the charge and the balance refresh.
                        if (pointNum > 0) {
                            try {
                                MeituApi.getInstance().updateDiamonds(pointNum, toolboxInfo.getName(), null);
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
            RepairedPIC repairedPIC = new RepairedPIC();
            repairedPIC.setMakeType("消除笔");
            repairedPIC.setFileMd5(Md5Utils.getFileMd5(new File(currentPath)));
            repairedPIC.setCreateTime(System.currentTimeMillis());
            repairedPIC.setUpdateTime(System.currentTimeMillis());
            // A non-null repairedPath is the inpaint result as Base64 and is written directly;
            // otherwise mosaicBitmap is encoded as JPEG at quality 100.
            if (repairedPath != null) {
                String path = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                FileUtil.saveBase64ToFile(repairedPath, path);
                repairedPIC.setPath(path);
            } else {
                String path = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".png").getAbsolutePath();
                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, mosaicBitmap, path);
                repairedPIC.setPath(path);
            }
            repairedPIC.setBitmap_width(mosaicBitmap.getWidth());
            repairedPIC.setBitmap_height(mosaicBitmap.getHeight());

            // The original bitmap is written to the same directory, with a name also taken from
            // the current time in milliseconds.
            String opPathFile = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".png").getAbsolutePath();
            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, originalBitmap, opPathFile);
            repairedPIC.setOriginal_path(opPathFile);
            // 保存到数据库中
            long rowid = RepairedPicDao.getInstance().insertPic(repairedPIC);
            repairedPIC.setId((int) rowid);

            Intent previewIntent = new Intent(EliminateActivity.this, HistoryPreviewActivity.class);
            previewIntent.putExtra("extra_pic_bean", repairedPIC);
            previewIntent.putExtra("paintingId", rowid);
            startActivity(previewIntent);
            overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);

        } else {
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Looks up the screen's views and registers this activity as click listener for each control
     * handled in onClick; the dialog buttons get the same listener through tipDialog in
     * initListeners.
     */
    public final void bindViews() {
        findViewById(R.id.ll_myIntegral).setOnClickListener(this);
        detailText = findViewById(R.id.tv_detail);
        pointsTipText = findViewById(R.id.tv_points_tip);
        myIntegralText = findViewById(R.id.tv_myIntegral);
        findViewById(R.id.cli_make2).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        repairLayout = findViewById(R.id.ctl_repair_pic);
        sizeSeekBar = findViewById(R.id.seekBar_size);
        writeView = findViewById(R.id.iv_write);
        writeView.setOnClickListener(this);
        eraseView = findViewById(R.id.iv_ersee);
        eraseView.setOnClickListener(this);
        okButton = findViewById(R.id.but_ok);
        okButton.setOnClickListener(this);
        undoView = findViewById(R.id.iv_undo);
        redoView = findViewById(R.id.iv_redo);
        undoView.setOnClickListener(this);
        redoView.setOnClickListener(this);
        makeText = findViewById(R.id.but_make);
        findViewById(R.id.iv_mosaic).setOnClickListener(this);

    }

    /**
     * Rebuilds the canvas from scratch each time because DoodleView takes its bitmap in the
     * constructor; the old view is removed from the layout first so only one canvas is shown.
     */
    public final void initDoodleView() {
        okButton.setVisibility(View.GONE);
        repairLayout.removeView(doodleView);
        // The size is captured only while zero, so after a confirm reset it is taken from the next
        // bitmap shown.
        if (viewWidth == 0) {
            if (mosaicBitmap != null) {
                viewWidth = mosaicBitmap.getWidth();
                viewHeight = mosaicBitmap.getHeight();
            }
        }
        doodleView = null;
        doodleView = new DoodleView(this, mosaicBitmap, new DoodleCallback() {
            @Override
            public void onSaved(DoodleItem doodleItem, Bitmap localSurface, Runnable finish, int customTag) {
                doodleView.clear();
                new Thread(() -> requestInpaint(localSurface)).start();

            }

            @Override
            public void onReady(DoodleItem doodleItem) {

            }

            // Sends 0x00010001, the same value as the handler's 65537 case, with the Base64
            // result, or 0x00000108, the same as case 264, with the AppException message; the
            // handler reports both on the UI thread.
            private void requestInpaint(Bitmap bitmap) {
                try {
                    String result = MeituApi.getInstance().inpaintImage(bitmap, mosaicBitmap);
                    // 更新UI
                    Message message = eliminateHandler.obtainMessage();
                    message.what = 0x00010001;
                    message.obj = result;
                    eliminateHandler.sendMessage(message);
                } catch (AppException e) {
                    // 更新UI
                    Message message = eliminateHandler.obtainMessage();
                    message.obj = e.getMessage();
                    message.what = 0x00000108;
                    eliminateHandler.sendMessage(message);
                    e.printStackTrace();
                }
            }
        });
        // The controller wraps the new view and the touch detector routes gestures to it;
        // onDoodleStart and onDoodleEnd come back through the listener set below.
        doodlePen = new DoodleController(doodleView, null);
        DoodleTouchDetector detector = new DoodleTouchDetector(EliminateActivity.this, doodlePen);
        doodleView.setDefaultTouchDetector(detector);
        doodleView.setDoodleViewTouchEventListen(this);
        //默认设置
        doodleView.setPen(PenType.BRUSH);
        doodleView.setColor(new DoodleColor(AppTu.getContext().getResources().getColor(R.color.rransparent)));
        doodleView.setShape(DoodleShape.HAND_WRITE);
        doodleView.setZoomerEnabled(true);
        // Enables the magnifier at twice the canvas scale while drawing.
        doodleView.setZoomerScale(2f);
        doodleView.setId(R.id.doodleView);
        repairLayout.addView(doodleView);
        // Reapplies the current seek bar size to the new view via case 265.
        eliminateHandler.sendEmptyMessage(265);
    }

    /**
     * Registers the balance broadcast, creates the dialogs, wires the brush-size seek bar and,
     * when a path was provided, loads the image and builds the first canvas.
     */
    public final void initListeners(){
        // Broadcast initialization.
        updateReceiver = new UpdateNumberBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        registerReceiver(updateReceiver, intentFilter);
        adProgressDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false, false, false);
        loadingDialog = new LoadingDialog2(this, "正在抹除,请稍候~", false, false, false);
        tipDialog = new PayOrAdDialog(this);
        tipDialog.setClickListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 is bumped to 1 so the brush size is never zero; setProgress calls
                // this listener again with 1.
                if (progress <= 0) {
                    sizeSeekBar.setProgress(1);
                    return;
                }
                if (doodleView != null) {
                    // An unchanged size returns early, which also stops repeat work when the
                    // handler or the line above sets the same progress again.
                    if ((int) doodleView.getSize() == progress) {
                        return;
                    }
                    doodleView.setSize(progress);
                    if (doodlePen.getSelectedItem() != null) {
                        doodlePen.getSelectedItem().setSize(progress);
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

        if (currentPath != null) {
            // Two separate decodes give independent bitmaps, so later inpaint results replace
            // mosaicBitmap without touching originalBitmap.
            originalBitmap = BitmapUtils.decodeSafeArgb(currentPath);
            mosaicBitmap = BitmapUtils.decodeSafeArgb(currentPath);
            initDoodleView();
        }

    }

    @Override
    public void onDoodleStart() {
        // The confirm button is hidden while a stroke is being drawn and shown again when it ends.
        if (doodleView != null) {
            okButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDoodleEnd() {
        if (doodleView != null) {
            okButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the mosaic launch in onClick. repairedPath is cleared so the next
        // save encodes the new bitmap rather than an older inpaint string.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            currentPath = data.getStringExtra("MosaicPath");
            if (currentPath != null) {
                repairedPath = null;
                originalBitmap = BitmapUtils.decodeSafeArgb(currentPath);
                mosaicBitmap = BitmapUtils.decodeSafeArgb(currentPath);
                initDoodleView();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Brush mode highlights its icon and restores pen, colour and shape; eraser mode
            // changes only the pen type.
            case R.id.iv_write:
                eraseView.setBackground(null);
                writeView.setBackground(AppTu.getContext().getResources().getDrawable(R.drawable.iv_bg));
                doodleView.setPen(PenType.BRUSH);
                doodleView.setColor(new DoodleColor(AppTu.getContext().getResources().getColor(R.color.rransparent)));
                doodleView.setShape(DoodleShape.HAND_WRITE);
                break;
            case R.id.iv_ersee:
                eraseView.setBackground(AppTu.getContext().getResources().getDrawable(R.drawable.iv_bg));
                writeView.setBackground(null);
                doodleView.setPen(PenType.ERASER);
                break;
            case R.id.iv_undo:
                doodleView.undo();
                break;
            case R.id.iv_redo:
                // Redoes a single step.
                doodleView.redo(1);
                break;
            // Requires a logged-in user, and for some distribution channels a bound phone number,
            // before starting an inpaint. The bind dialog shows at most once because its
            // preference flag is cleared before it is displayed, and dismissing it starts one-key
            // login.
            case R.id.but_ok:
                if (UserSessionManager.getCurrentUser() == null) {
                    ToastUtils.showToastInApp(getString(R.string.no_user_hint));
                    break;
                }
                String phoneNumber = UserSessionManager.getCurrentUser().getPhoneNumber();
                String channel = AppUtil.getMetaDataString("UMENG_CHANNEL");
                boolean isHuawei = channel.equals("huawei");
                if (TextUtils.isEmpty(phoneNumber) && isHuawei) {
                    OneKeyLoginUtil.startOneKeyLogin(this);
                    return;
                } else if (channel.equals("toutiao") && TextUtils.isEmpty(phoneNumber) && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {
                    AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", false);
                    new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onDismiss() {
                            OneKeyLoginUtil.startOneKeyLogin(EliminateActivity.this);
                        }
                    }, 0).show();

                    return;

                }
                // Hides the button and shows the loading dialog, which the handler closes on
                // success or failure. It then saves the strokes, which fires onSaved and the
                // request, and resets the size and translation so the next canvas starts from its
                // own bitmap.
                okButton.setVisibility(View.GONE);
                loadingDialog.showDialog();
                doodleView.setManualrepair(true);
                doodleView.save();
                doodleView.isTouching = false;
                viewWidth = 0;
                viewHeight = 0;
                doodleView.setDoodleTranslation(0, 0);
                break;
            // Same login and phone gates as confirm, then compares the cost with the balance.
            // Example: cost 5 with 8 points saves at once; with 3 points it shows the recharge
            // tip.
            case R.id.cli_make2:
                if (UserSessionManager.getCurrentUser() == null) {
                    ToastUtils.showToastInApp(getString(R.string.no_user_hint));
                    break;
                }
                String phoneNumber2 = UserSessionManager.getCurrentUser().getPhoneNumber();
                String channel2 = AppUtil.getMetaDataString("UMENG_CHANNEL");
                boolean isHuawei2 = channel2.equals("huawei");
                if (TextUtils.isEmpty(phoneNumber2) && isHuawei2) {
                    OneKeyLoginUtil.startOneKeyLogin(this);
                    return;
                } else if (channel2.equals("toutiao") && TextUtils.isEmpty(phoneNumber2) && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {
                    AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", false);
                    new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onDismiss() {
                            OneKeyLoginUtil.startOneKeyLogin(EliminateActivity.this);
                        }
                    }, 0).show();

                    return;

                }
                int needPoints = UserSessionManager.isVip() ? toolboxInfo.getCostPoints() : toolboxInfo.getNotVipCostPoints();
                if (needPoints <= UserSessionManager.getCurrentUser().getDiamonds()) {
                    saveRepairedPic();
                } else {
                    showRechargeTip(needPoints);
                }
                break;
            // Comes from the tip dialog's ad button; a reward adjusts the balance and sets
            // adRewarded, and the save itself waits for the ad to close.
            case R.id.bt_playVedio:
                tipDialog.dismissDialog();
                adProgressDialog.setHintText("广告加载中...");
                adProgressDialog.show();
                AdManager.getInstance(this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onAdShown() {
                        adProgressDialog.hide();
                    }

                    @Override
                    public void onFailed() {
                        adProgressDialog.hide();
                    }

                    @Override
                    public void onRewarded() {
                        //到账 ：每次奖励2个
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Passes -2, the opposite sign of the positive cost passed
                                    // when saving.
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
                        adProgressDialog.hide();
                    }

                    @Override
                    public void onAdClose() {
                        // Puts the floating view back on this screen after the ad; saving happens
                        // only if the reward callback fired first.
                        FloatingViewManager.getInstance().attachTo(EliminateActivity.this);
                        if (adRewarded) {
                            // 用户观看完整广告，允许保存
                            adRewarded = false;
                            saveRepairedPic();
                        }
                    }
                });
                break;
            case R.id.bt_goPay:
            // Both the dialog's pay button and the balance area open the payment screen, closing
            // the tip dialog first if it is showing.
            case R.id.ll_myIntegral:
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismissDialog();
                }
                goToPayVip();
                break;
            case R.id.iv_mosaic:
                // The current working image is written to a temporary file and passed to the
                // mosaic screen; its result comes back in onActivityResult with request code 0.
                if (mosaicBitmap != null) {
                    String path = new File(FileUtil.getExternalOrInternalDir("temp_pic"), System.currentTimeMillis() + ".png").getAbsolutePath();
                    FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, mosaicBitmap, path);
                    Intent mosaicIntent = new Intent(EliminateActivity.this, MosaicActivity.class);
                    mosaicIntent.putExtra("extra_current_path", path);
                    startActivityForResult(mosaicIntent, 0);
                }

                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_dialog_close:
                tipDialog.dismissDialog();
                break;
            default:

                break;
        }

    }

    /**
     * Offers the ad option only when a refresh is pending, the ad policy allows it, and the
     * shortfall is at most 2. Example: cost 5 and balance 3 gives a shortfall of 2 and the ad
     * option; a balance of 2 gives 3 and payment only.
     */
    public final void showRechargeTip(int needPoints) {
        if (SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd() && needPoints - UserSessionManager.getCurrentUser().getDiamonds() <= 2) {
            tipDialog.showDialog(true);
        } else {
            tipDialog.showDialog(false);
        }

    }

    /**
     * PAY_TYPE 1 and the order source tag are extras read by the payment screen.
     */
    public final void goToPayVip() {
        Intent payIntent = new Intent(this, PayVipActivity.class);
        payIntent.putExtra("PAY_TYPE", 1);
        payIntent.putExtra("extra_order_from", "消除笔");
        startActivity(payIntent);
    }

    @SuppressLint("DefaultLocale")
    public final void refreshCostHint() {
        if (toolboxInfo == null || UserSessionManager.getCurrentUser() == null) {
            return;
        }
        int needPoints = UserSessionManager.isVip() ? toolboxInfo.getCostPoints() : toolboxInfo.getNotVipCostPoints();

        if (needPoints <= UserSessionManager.getCurrentUser().getDiamonds()) {
            pointsTipText.setVisibility(View.GONE);
        } else {
            pointsTipText.setVisibility(View.VISIBLE);
        }
        if (detailText != null) {
            if (needPoints > 0) {
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(String.format("消耗%d积分", needPoints));
            } else {
                detailText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refreshes the shown balance when the app broadcasts the update action registered in
     * initListeners.
     */
    public class UpdateNumberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
                onUserUpdated();
            }
        }
    }

    @Override
    public void onMessageReceived() {

    }

    @Override
    public void onUserUpdated() {
        if (UserSessionManager.getCurrentUser() == null) {
            return;
        }
        myIntegralText.setText(String.format("%d", UserSessionManager.getCurrentUser().getDiamonds()));
    }

}
