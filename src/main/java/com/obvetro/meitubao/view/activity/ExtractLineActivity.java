/*
 * Screen that takes an image path from the launching intent, shows the image in a doodle view and
 * sends it to a remote line-extraction call once the user can cover the tool's point cost. The
 * make button runs login and phone-binding checks, then startRepairOrPay either starts extraction
 * or opens a pay-or-ad dialog; a rewarded ad sets a flag that starts extraction when the ad
 * closes. Extraction runs on a thread pool and posts its result to RepairHandler, which charges
 * the cost, saves the result and a copy of the source, stores a record through RepairedPicDao and
 * opens the result screen. A broadcast receiver and onResume keep the shown point balance current.
 */
package com.obvetro.meitubao.view.activity;

import android.content.BroadcastReceiver;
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
import android.view.View;
import android.widget.TextView;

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
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PaintingCache;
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
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleColor;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleController;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleTouchDetector;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleCallback;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodlePen;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleElement;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the click, doodle and message listener interfaces itself, so the pay dialog's buttons
 * and the screen's own views all land in the same onClick switch.
 */
public class ExtractLineActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, MessageListener {


    private ConstraintLayout makeLayout;
    private TextView makeButton, diamondsText, pointsTipText, detailText;


    /**
     * Set in onRewarded and reset in onAdClose, so one rewarded ad starts at most one extraction,
     * and only after the ad is closed.
     */
    private boolean adRewarded = false;
    /**
     * Built during construction, before onCreate runs; it holds the activity weakly, and onDestroy
     * drops its pending messages.
     */
    private final RepairHandler repairHandler = new RepairHandler(this);


    private AdProgressDialog adProgressDialog;
    private ToolboxInfo toolboxInfo;
    private PayOrAdDialog payDialog;
    private LoadingDialog2 loadingDialog;


    private DoodleView doodleView;
    private UpdateNumberBroadcast updateReceiver;
    /**
     * inputBitmap is what gets sent for extraction; displayBitmap feeds the doodle view and is
     * later replaced by the decoded result.
     */
    private Bitmap displayBitmap, inputBitmap;
    private DoodleController doodleController;
    private ConstraintLayout repairPicLayout;
    /**
     * Comes from the "extra_current_path" extra; when it is null no bitmaps are decoded and no
     * doodle view is built, and on success it is the file copied as the original.
     */
    private String currentPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line);

        if (getIntent() != null) {
            currentPath = getIntent().getStringExtra("extra_current_path");
        } else {
            ToastUtils.showToastInApp("初始化失败~");
            finish();
        }
        // Takes the first toolbox entry whose type equals "TYPE_EXTRACT_LINE"; its VIP and non-VIP
        // cost fields drive every price check on this screen.
        if (AppConfig.toolboxList != null) {
            for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
                if (AppConfig.toolboxList.get(i).getType().equals("TYPE_EXTRACT_LINE")) {
                    toolboxInfo = AppConfig.toolboxList.get(i);
                    break;
                }
            }
        }
        // Without a matching entry there is no cost to check against, so the screen asks to close.
        if (toolboxInfo == null) {
            ToastUtils.showToastInApp("初始化失败");
            finish();
        }

        // initViews must come first, because setupDoodleView, reached from initDialogsAndReceiver,
        // adds the doodle view into repairPicLayout, which initViews looks up.
        initViews();
        initDialogsAndReceiver();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing queued messages keeps handleMessage from running after the screen is gone; the
        // unregister pairs with the registerReceiver call in initDialogsAndReceiver.
        if (repairHandler != null) repairHandler.removeCallbacksAndMessages(null);
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }


    /**
     * Only the points area, back arrow and make layout get listeners here; the pay dialog's
     * buttons reach onClick through payDialog.setClickListener.
     */
    private void initViews() {
        findViewById(R.id.ll_myIntegral).setOnClickListener(this);
        pointsTipText = (TextView) findViewById(R.id.tv_points_tip);
        diamondsText = (TextView) findViewById(R.id.tv_myIntegral);
        makeButton = (TextView) findViewById(R.id.but_make);
        findViewById(R.id.iv_back).setOnClickListener(this);
        repairPicLayout = (ConstraintLayout) findViewById(R.id.ctl_repair_pic);
        detailText = (TextView) findViewById(R.id.tv_detail);
        makeLayout = (ConstraintLayout) findViewById(R.id.cli_make2);
        makeLayout.setOnClickListener(this);

    }


    /**
     * Runs only when AppConfig.isOfflineCacheEnabled is false; otherwise the call returns without
     * showing anything.
     */
    private void startRepair() {
        if (!AppConfig.isOfflineCacheEnabled) {
            showLoadingDialog(getString(R.string.progress_hint_old_restore_time));

            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Blocking network call kept off the main thread; the returned string is
                        // Base64 image data, decoded later in RepairHandler.
                        String content = MeituApi.getInstance().extractLine(inputBitmap);
                        Message message = handler.obtainMessage();
                        message.what = 65537;
                        message.obj = content;
                        // Success goes out as code 65537 carrying the content; an AppException
                        // becomes code 264 with no payload, and both are handled on the handler's
                        // thread.
                        repairHandler.sendMessage(message);
                    } catch (AppException e) {
                        repairHandler.sendEmptyMessage(264);
                    }
                }
            });
        }
    }

    /**
     * The receiver registered here must stay registered until onDestroy, which unregisters it and
     * clears the field.
     */
    private void initDialogsAndReceiver() {
        adProgressDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false, false, false);
        payDialog = new PayOrAdDialog(this);
        payDialog.setClickListener(this);
        updateReceiver = new UpdateNumberBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        registerReceiver(updateReceiver, filter);
        loadingDialog = new LoadingDialog2(ExtractLineActivity.this, "正在提取中,请稍候~", false, false, false);

        if (currentPath != null) {
            // The file is decoded twice so the bitmap sent to the API and the bitmap shown on
            // screen are separate objects.
            inputBitmap = BitmapUtils.decodeSafeArgb(currentPath);
            displayBitmap = BitmapUtils.decodeSafeArgb(currentPath);
            setupDoodleView();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes both the cost hint and the balance, since the user may come back from the pay
        // screen with a different point count.
        refreshCostText();
        onUserUpdated();
    }


    @Override
    public void onUserUpdated() {

        // With no logged-in user the balance text is left as it was.
        if (UserSessionManager.getCurrentUser() == null) {
            return;
        }
        diamondsText.setText(String.format("%d", UserSessionManager.getCurrentUser().getDiamonds()));
    }

    @Override
    public void onNetworkError() {


    }

    @Override
    public void onRequestFinished() {

    }


    @Override
    public void onMessageReceived() {
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Both the dialog's pay button and the points area close the pay dialog if it is open,
            // then open the pay screen with type 1.
            case R.id.bt_goPay:
            case R.id.ll_myIntegral:
                if (payDialog != null && payDialog.isShowing()) {

                    payDialog.dismissDialog();
                }
                openPayVip(1);
                break;
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_dialog_close:
                payDialog.dismissDialog();
                break;

            // Ad flow: onRewarded updates points and sets the flag, onAdClose starts extraction if
            // the flag is set, and onFailed or onAdShown only hide the progress dialog.
            case R.id.bt_playVedio:
                payDialog.dismissDialog();
                //展示开始广告
                adProgressDialog.setHintText("广告加载中...");
                adProgressDialog.show();

                AdManager.getInstance(this).showAd(new AdManager.AdCallback() {

                    @Override
                    public void onRewarded() {

                        new Thread(new Runnable() {

                            @Override
                            public void run() {

                                try {


                                    // Passes -2, the opposite sign to the cost passed after a
                                    // successful extraction; on success the balance text is
                                    // refreshed on the UI thread, and failures are only printed.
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


                        // Set on the callback thread while the points update is still running, so
                        // startRepair in onAdClose does not wait for that update.
                        adRewarded = true;
                        adProgressDialog.hide();
                    }

                    @Override
                    public void onAdClose() {
                        // Reattaches the floating view to this screen once the ad closes.
                        FloatingViewManager.getInstance().attachTo(ExtractLineActivity.this);
                        if (adRewarded) {
                            adRewarded = false;
                            startRepair();
                        }
                    }

                    @Override
                    public void onFailed() {
                        adProgressDialog.hide();
                    }

                    @Override
                    public void onAdShown() {

                        adProgressDialog.hide();
                    }
                });
                break;
            // Checks run in order: logged in, channel-specific phone binding, a one-time bind
            // prompt, a VIP bind prompt, then the cost check; each early exit stops before any
            // points are checked.
            case R.id.cli_make2:
                if (UserSessionManager.getCurrentUser() == null) {
                    ToastUtils.showToastInApp(getString(R.string.no_user_hint));
                    break;
                }
                String phoneNumber = UserSessionManager.getCurrentUser().getPhoneNumber();

                // The channel comes from app metadata; for one specific channel value, a user with
                // no phone number goes straight to one-key login.
                String channel = AppUtil.getMetaDataString("UMENG_CHANNEL");
                boolean isBingD = channel.equals("huawei");
                if (TextUtils.isEmpty(phoneNumber) && isBingD) {
                    OneKeyLoginUtil.startOneKeyLogin(this);
                    return;
                }
                // One-time prompt: the preference is cleared before the dialog appears, so it
                // shows at most once, and dismissing it starts one-key login.
                boolean isTouTiaoNeedShowBinD = channel.equals("toutiao") && TextUtils.isEmpty(phoneNumber) && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING");
                if (isTouTiaoNeedShowBinD) {
                    AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", false);
                    new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onDismiss() {
                            OneKeyLoginUtil.startOneKeyLogin(ExtractLineActivity.this);
                        }
                    }, 0).show();
                    return;
                }
                boolean isVip = UserSessionManager.isVip();
                // Unlike the prompt above, BIND_PHONE is not cleared here, so VIP users without a
                // phone see this dialog on every tap while all four conditions hold.
                if (isVip && TextUtils.isEmpty(phoneNumber) && AppConfig.isShowTutorialEnabled && AppPrefs.getInstance().getBoolean("BIND_PHONE")) {
                    new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onDismiss() {
                            OneKeyLoginUtil.startOneKeyLogin(ExtractLineActivity.this);
                        }
                    }, AppConfig.tempCounter).show();
                    return;
                }
                startRepairOrPay();
                break;
        }
    }

    /**
     * Shows the loading dialog built in initDialogsAndReceiver with the text it was given there.
     */
    public void showLoadingDialog(String strDialog) {

        loadingDialog.showDialog();


    }

    public void hideLoadingDialog() {
        // Guarded so both result codes can call it even when the dialog is already closed or was
        // never built.
        if (loadingDialog != null && loadingDialog.isDialogShowing()) {
            loadingDialog.dismissDialog();
        }
    }


    /**
     * Refreshes the balance only for the "com.obvetro.meitubao.UpdateNumberBroadcast" action, the
     * same one the filter registers.
     */
    class UpdateNumberBroadcast extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
                onUserUpdated();
            }
        }
    }

    class RepairHandler extends Handler {

        private final WeakReference<ExtractLineActivity> activityRef;
        int viewWidthLimit = DeviceUtils.getScreenWidth() - 100;
        int viewHeightLimit = DeviceUtils.getScreenWidth() * 100 / 75;

        public RepairHandler(ExtractLineActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
            // If the activity has been collected, the message is dropped without any handling.
            ExtractLineActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 65537:
                        // The cost is charged on a worker thread at the same time as the result is
                        // saved; a cost of zero or less skips the call, and a failure is ignored
                        // without refreshing the balance.
                        ThreadPoolOperator.getInstance().execute(() -> {
                            int costPoints = UserSessionManager.isVip() ? toolboxInfo.getCostPoints() : toolboxInfo.getNotVipCostPoints();
                            if (costPoints > 0) {
                                try {
                                    MeituApi.getInstance().updateDiamonds(costPoints, toolboxInfo.getName(), null);
                                    runOnUiThread(() -> onUserUpdated());
                                } catch (Exception e) {
                                }
                            }
                        });
                        Object object = msg.obj;
                        String strData = (String) object;
                        // The saved file is named from the current milliseconds with a .jpg suffix
                        // under the "repaired" directory, and the raw Base64 string is written
                        // there whether or not it decodes.
                        displayBitmap = BitmapUtils.decodeBase64Bitmap(strData);
                        String pathNative = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                        FileUtil.saveBase64ToFile(strData, pathNative);
                        hideLoadingDialog();

                        // A null decode sets RESULT_CANCELED and closes the screen, although the
                        // cost task has already been queued and the file written.
                        if (displayBitmap != null) {
                            // Keeps a copy of the source image under "repaired_befor" with a
                            // millisecond .png name, referenced as the record's original path.
                            String pathBefor = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
                            FileUtil.copyFile(currentPath, pathBefor);


                            // Record for the result list; paintingsId joins "ExtractLine+", "a",
                            // 99999, "a" and the current milliseconds, for example
                            // "ExtractLine+a99999a" followed by that number.
                            RepairedPIC pic = new RepairedPIC();
                            pic.setCreateTime(System.currentTimeMillis());
                            pic.setImage_count(1);
                            pic.setBitmap_height(displayBitmap.getHeight());
                            pic.setBitmap_width(displayBitmap.getWidth());
                            pic.setModelName("");
                            pic.setPath(pathNative);
                            pic.setUpdateTime(System.currentTimeMillis());
                            pic.setPaintingsStatus("SUCCESS");
                            pic.setOriginal_path(pathBefor);
                            pic.setMakeType("提取线稿图");
                            pic.setResourceType(4);
                            pic.setTitle("生成画作");
                            pic.setControlNetType("extractLine");
                            pic.setPaintingsId("ExtractLine+" + "a" + 99999 + "a" + System.currentTimeMillis());
                            RepairedPicDao.getInstance().insertPic(pic);

                            // Bumps the LINE_FREECOUNT preference by one whenever the current user
                            // still reports a positive free count.
                            if (UserSessionManager.getCurrentUser().getLineFreeCount() > 0) {
                                AppPrefs.getInstance().putInt("LINE_FREECOUNT", AppPrefs.getInstance().getInt("LINE_FREECOUNT") + 1);
                            }

                            Intent i = new Intent(ExtractLineActivity.this, UnlockPaintingsNewActivity.class);
                            i.putExtra("LOOK_PAINTINGS_TYPE", 0);
                            i.putExtra("SHOW_AGAIN", 1);
                            List<RepairedPIC> pics = new ArrayList<>();
                            pics.add(pic);
                            // The record is handed over through PaintingCache instead of the
                            // intent, and the result screen gets only flags and types as extras.
                            PaintingCache.getInstance().putPics(pics);
                            i.putExtra("type", 0);
                            i.putExtra("FREE_DOWNLOAD", true);
                            // NEW_TASK flag is set on a start made from this activity's own
                            // context.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("FREE_LOOK", true);
                            startActivity(i);

                        } else {
                            setResult(RESULT_CANCELED, intent);
                            finish();
                        }

                        break;
                    // Failure path: hides the loading dialog and shows a fail dialog whose back
                    // and close callbacks are both empty.
                    case 264:
                        DebugLog.error("修复失败");
                        hideLoadingDialog();
                        FailDialog failDialog = new FailDialog(ExtractLineActivity.this, "线稿图提取失败", "", new FailDialog.ActionListener() {
                            @Override
                            public void onBack() {

                            }

                            @Override
                            public void onClone() {

                            }
                        });
                        failDialog.showDialog();
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * Removes any previous doodle view before building a new one, so repeated calls do not stack
     * views inside repairPicLayout.
     */
    private void setupDoodleView() {
        repairPicLayout.removeView(doodleView);
        doodleView = null;

        doodleView = new DoodleView(this, displayBitmap, new DoodleCallback() {
            @Override
            public void onSaved(DoodleItem item, Bitmap bitmap, Runnable addCommandSuccess, int newItemLayer) {


            }

            @Override
            public void onReady(DoodleItem item) {

            }
        });

        // Edit mode is off while the controller, touch detector and listener are attached, then
        // turned on once the pen and colour are set.
        doodleView.setEditMode(false);
        doodleController = new DoodleController(doodleView, null);

        DoodleTouchDetector detector = new DoodleTouchDetector(this, doodleController);

        doodleView.setDefaultTouchDetector(detector);
        doodleView.setDoodleViewTouchEventListen(this);
        // The pen's configure and drawItem are empty and the colour is the transparent resource,
        // so strokes have nothing to paint with.
        doodleView.setPen(new DoodleBrushImpl());
        DoodleColor doodleColor = new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent));
        doodleView.setColor(doodleColor);
        doodleView.setEditMode(true);
        doodleView.setZoomerEnabled(false);

        // Sets the zoom factor to 2 even though the zoomer was just disabled, so the factor is
        // ready if the zoomer is switched on.
        doodleView.setZoomerScale(2.0f);
        doodleView.setId(R.id.doodleView);
        repairPicLayout.addView(doodleView);

    }

    /**
     * Holds no state, so copy can return the same instance.
     */
    private class DoodleBrushImpl implements DoodlePen {


        @Override
        public void configure(DoodleElement shape, Paint pathPaint) {

        }

        @Override
        public void drawItem(Canvas canvas, DoodleItem item) {

        }

        @Override
        public DoodlePen copy() {
            return this;
        }
    }
    /**
     * Cost depends on VIP status; for example cost 10 with 10 points starts extraction because
     * equality passes, while 10 with 8 points opens the pay dialog.
     */
    private void startRepairOrPay() {
        int costPoints = 0;
        if (UserSessionManager.isVip()) {
            costPoints = toolboxInfo.getCostPoints();
        } else {
            costPoints = toolboxInfo.getNotVipCostPoints();
        }
        if (costPoints <= UserSessionManager.getCurrentUser().getDiamonds()) {
            startRepair();
        } else {
            showPayDialog(costPoints);
        }
    }
    /**
     * Ad option needs the session flag, the display policy and a shortfall of at most 2: cost 10
     * with 8 points gives 2 and allows it, with 7 points gives 3 and does not.
     */
    private void showPayDialog(int points) {
        boolean showAd = SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd();
        boolean canWatchAd = showAd && (points - UserSessionManager.getCurrentUser().getDiamonds()) <= 2;
        payDialog.showDialog(canWatchAd);
    }

    /**
     * payStype is passed as PAY_TYPE along with this tool as the order source, and the screen
     * slides in with the custom animations.
     */
    public void openPayVip(int payStype) {
        Intent intent = new Intent(this, PayVipActivity.class);
        intent.putExtra("PAY_TYPE", payStype);
        intent.putExtra("extra_order_from", "提取线稿图");
        startActivity(intent);
        overridePendingTransition(R.anim.anim_translate_in,
                R.anim.anim_translate_out);
    }

    /**
     * Does nothing before login or without a toolbox entry; otherwise the tip is hidden when
     * affordable, and a cost of 5 shows the detail text with 5 filled in, while a cost of 0 hides
     * it.
     */
    private void refreshCostText() {
        if (null != toolboxInfo && UserSessionManager.getCurrentUser() != null) {
            int costPoint = UserSessionManager.isVip() ? toolboxInfo.getCostPoints() : toolboxInfo.getNotVipCostPoints();
            if (costPoint <= UserSessionManager.getCurrentUser().getDiamonds()) {
                pointsTipText.setVisibility(View.GONE);
            } else {
                pointsTipText.setVisibility(View.VISIBLE);
            }
            if (costPoint > 0) {
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(String.format("消耗%d积分", costPoint));
            } else {
                detailText.setVisibility(View.GONE);
            }
        }

    }
}
