/*
 * Turns a photo the user picked into an ID-style photo, charging the tool's point cost. A click on
 * the make button passes login, phone-binding and face-consent gates, then checkVipAndMake either
 * starts makeRepairedPhoto or opens the inherited vipDialog, whose buttons lead to a reward ad or
 * the pay screen. makeRepairedPhoto compresses the image and requires exactly one face before
 * RepairTask runs on the thread pool. RepairTask cuts out the person, composes them on a fixed
 * background at the canvas ratio for photoSize's type, charges points, saves and records the
 * result, and opens IDPhotoActivity. initViews must run first: it sets toolInfo, photoSize, the
 * view fields and progressDialog that later steps read.
 */
package com.obvetro.meitubao.view.activity.restore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.Infos.IDPhotoSize;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AdDisplayPolicy;
import com.obvetro.meitubao.utils.AppInfo;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.ChannelFreeTime;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.HintDialog;
import com.obvetro.util.ImageFilterUtil;

import java.io.File;

/**
 * 证件照
 */
public class RepairPaperActivity extends RepairBaseActivity {
    /**
     * Placeholder of type 0; initViews replaces it with the IDPhotoSize passed in the launching
     * intent.
     */
    public IDPhotoSize photoSize = new IDPhotoSize(0);
    /**
     * Created and registered in initBroadcastAndDialog; stays null if the activity finishes
     * earlier, which is why onDestroy checks it.
     */
    public UpdateNumberBroadcast updateNumberReceiver;

    public AdProgressDialog progressDialog;
    /**
     * Set when a reward ad pays out and read when that ad closes, so the photo is made only after
     * a completed view rather than on any close.
     */
    public boolean adRewarded = false;

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first; only the ids below are handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cli_make2://开始制作
                if (UserSessionManager.getCurrentUser() == null) {
                    ToastUtils.showToastInApp(getString(R.string.no_user_hint));
                    break;
                }
                // The phone number gates the channel-specific steps below, and an empty one sends
                // the user to phone binding.
                String phoneNumber = UserSessionManager.getUser().getPhoneNumber();
                // Channel comes from manifest metadata; it is compared with equals, so a missing
                // value would throw here.
                String channel = AppInfo.getMetaDataString("UMENG_CHANNEL");
                boolean isHuawei = channel.equals("huawei");
                if (TextUtils.isEmpty(phoneNumber) && isHuawei) {
                    OneKeyLoginUtil.startOneKeyLogin(this);
                    return;
                }

                // The prefs flag is cleared before the dialog is shown, so each time the flag is
                // true the bind-phone dialog appears once and later clicks skip to the next
                // checks.
                if (channel.equals("toutiao") && TextUtils.isEmpty(phoneNumber) && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {
                    AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", false);
                    BindPhoneDialog dialog = new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onDismiss() {
                            // Login starts from onDismiss; onConfirm is empty.
                            OneKeyLoginUtil.startOneKeyLogin(RepairPaperActivity.this);
                        }
                    }, 0);
                    dialog.show();
                    return;
                }

                // The consent dialog is used only on the oppo channel and only while this pref is
                // true; the pref is cleared in onDismiss, so later clicks go straight to
                // checkVipAndMake.
                boolean showAi = AppPrefs.getInstance().getBoolean("AI_FACE_CARTOON");
                if (showAi && channel.equals("oppo")) {
                    CommonDialog dialog = new CommonDialog(this, "", "该功能需要用到您的面部进行AI合成，您是否同意？(请确保照片已获得本人授权同意)", "同意", "拒绝", new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onDismiss() {
                            AppPrefs.getInstance().putBoolean("AI_FACE_CARTOON", false);
                            // Only onDismiss continues the flow; onConfirm does nothing, so making
                            // the photo after consent depends on when CommonDialog calls
                            // onDismiss.
                            startVipCheck(RepairPaperActivity.this);
                        }
                    });
                    dialog.show();
                    return;
                }
                checkVipAndMake();
                break;
            case R.id.iv_dialog_close:
                vipDialog.dismissDialog();
                break;
            // Reached from the video button, which checkVipAndMake shows only when the user is
            // short by at most 2 points.
            case R.id.bt_playVedio:
                vipDialog.dismissDialog();
                // progressDialog is created in initBroadcastAndDialog, so it exists once initViews
                // has completed.
                progressDialog.setHintText("广告加载中...");
                progressDialog.show();
                AdManager.getInstance(RepairPaperActivity.this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onAdShown() {
                        dismissProgress();
                        RepairPaperActivity.getProgressDialog(RepairPaperActivity.this).hide();
                    }

                    // Passes -2 to updateDiamonds, the opposite sign to the cost charged after a
                    // make. It runs on a plain thread because it calls the network, then refreshes
                    // the user on the UI thread.
                    @Override
                    public void onRewarded() {
                        //插入负数券记录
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
                        RepairPaperActivity.getProgressDialog(RepairPaperActivity.this).hide();
                        // Set without waiting for the background update, so onAdClose can start
                        // the make even if the -2 record fails.
                        adRewarded = true;
                    }

                    @Override
                    public void onAdClose() {
                        // The flag is reset before making, so a second close callback does not
                        // start a second make.
                        if (adRewarded) {
                            adRewarded = false;
                            callMakeRepairedPhoto(RepairPaperActivity.this);
                        }
                    }

                    @Override
                    public void onFailed() {
                        dismissProgress();
                        RepairPaperActivity.getProgressDialog(RepairPaperActivity.this).hide();
                    }
                });
                break;
            case R.id.bt_goPay:
            case R.id.cli_pay_integral:
                // Both the dialog's pay button and the page's points area open the pay screen; the
                // dialog is dismissed only if it is open.
                if (vipDialog != null && vipDialog.isShowing()) {
                    vipDialog.dismissDialog();
                }
                Intent intentVip = new Intent(RepairPaperActivity.this, PayVipActivity.class);
                // PAY_TYPE 1 and the order source label tell PayVipActivity where the purchase
                // came from.
                intentVip.putExtra("PAY_TYPE", 1);
                intentVip.putExtra("extra_order_from", "证件照");
                this.startActivity(intentVip);
                this.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only unregister if initBroadcastAndDialog ran; calling unregisterReceiver on a receiver
        // that was never registered throws.
        if (updateNumberReceiver != null) {
            unregisterReceiver(updateNumberReceiver);
        }
    }


    @Override
    public void onResume() {
        // Refreshes the balance views on each return, for example after paying in PayVipActivity
        // or after a failed point update.
        super.onResume();
        updatePointsView();
        onUserUpdated();
    }

    /**
     * These static wrappers only forward to the instance methods, which the inner classes and
     * callbacks use through them.
     */
    public static int getPhotoWidthStatic(RepairPaperActivity activity) {
        return activity.getPhotoWidthForType();
    }

    public static int getPhotoHeightStatic(RepairPaperActivity activity) {
        return activity.getPhotoHeightForType();
    }

    public static int getCanvasWidthStatic(RepairPaperActivity activity) {
        return activity.getCanvasWidthForType();
    }

    public static int getCanvasHeightStatic(RepairPaperActivity activity) {
        return activity.getCanvasHeightForType();
    }

    public static int getBackgroundColorStatic(RepairPaperActivity activity) {
        return activity.getBackgroundColor();
    }

    public static void callMakeRepairedPhoto(RepairPaperActivity activity) {
        activity.makeRepairedPhoto();
    }

    public final int getBackgroundColor() {
        // One fixed ARGB colour with full alpha, used for every photo type; photoSize does not
        // change it.
        return 0xFF0071BC;
    }

    public final void makeRepairedPhoto() {
        // The progress indicator stays up until the face check fails, RepairTask fails, or the
        // result is shown.
        showProgress(getString(R.string.progress_hint_making));
        //压缩
        String path1 = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
        Bitmap changeSize = BitmapUtils.decodeFileCompressed(currentPath, 1024, 1024 * 900);
        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, changeSize, path1);
        // From here on currentPath points at the compressed copy, so segmentation, the intent
        // extras and the database record all use it instead of the picked file.
        currentPath = path1;
        startLoading(new FaceCountListener() {
            @Override
            public void onFaceCount(int faceCount) {
                // Only exactly one face goes on to RepairTask; zero or several faces close both
                // progress indicators and show a hint with the matching warning.
                if (faceCount == 1) {
                    ThreadPoolOperator.getInstance().execute(new RepairTask());
                } else {
                    dismissProgress();
                    dismissProgressDialog();
                    String hint;
                    if (faceCount < 1) {
                        hint = getString(R.string.warning_no_face_detected);
                    } else {
                        hint = getString(R.string.warning_face_morethan);
                    }
                    new HintDialog(RepairPaperActivity.this, "", hint, getString(R.string.warning_i_know)).show();
                }
            }
        });
    }

    public class RepairTask implements Runnable {

        @Override
        public void run() {
            try {
                //人像抠图
                MeituApi.getInstance().segmentPerson(currentPath);
                //更换背景色（更改尺寸）
                ImageFilterUtil imageFilterUtil = new ImageFilterUtil();
                // Height over width of the canvas for the type. Type 0 gives 500/700 ≈ 0.714, type
                // 1 gives 700/980 ≈ 0.714, type 2 gives 520/640 = 0.8125.
                float ratio = getCanvasHeightStatic(RepairPaperActivity.this) * 1.0f /
                        getCanvasWidthStatic(RepairPaperActivity.this);
                getPhotoHeightStatic(RepairPaperActivity.this);
                getPhotoWidthStatic(RepairPaperActivity.this);
                resultBitmap = imageFilterUtil.createIdPhoto(getBackgroundColorStatic(RepairPaperActivity.this),
                        ratio);
                // The charge runs as a separate pool task, so showing the result does not wait for
                // it and a failed charge does not block the result.
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        //添加扣点ticket
                        if (toolInfo != null) {
                            // VIP and non-VIP users have separate costs in toolInfo. A cost of 0
                            // or less skips the server call entirely.
                            int costPoints = UserSessionManager.isVip() ? toolInfo.getCostPoints() : toolInfo.getNotVipCostPoints();
                            if (costPoints > 0) {
                                try {
                                    MeituApi.getInstance().updateDiamonds(costPoints, toolInfo.getName(), null);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onUserUpdated();
                                        }
                                    });
                                } catch (Exception ignored) {
                                    //吃掉，失败了下次的onResume还会再同步
                                }
                            }
                        }
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // A null bitmap only closes the dialog. The progress indicator stays and
                        // processing is not reset in that case.
                        if (resultBitmap != null) {
                            // The result gets its own timestamped JPEG in the repaired directory;
                            // this path, the compressed input path and the type are passed to
                            // IDPhotoActivity.
                            resultPath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, resultBitmap, resultPath);
                            dismissProgress();
                            Intent intent = new Intent(RepairPaperActivity.this, IDPhotoActivity.class);
                            intent.putExtra("EXTRA_INT_TYPE", getPhotoSize(RepairPaperActivity.this).getType());
                            intent.putExtra("EXTRA_ORIGINAL_PATH", currentPath);
                            intent.putExtra("EXTRA_REPAIED_PATH", resultPath);
                            startActivity(intent);
                            RepairPaperActivity.this.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                            final RepairedPIC info = new RepairedPIC();
                            info.setCreateTime(System.currentTimeMillis());
                            info.setUpdateTime(System.currentTimeMillis());
                            info.setPath(resultPath);
                            info.setBitmap_width(resultBitmap.getWidth());
                            info.setBitmap_height(resultBitmap.getHeight());
                            info.setOriginal_path(currentPath);
                            info.setTitle("证件照");
                            // The history record holds both paths and the result size; the bitmap
                            // is read for its size after it has already been saved to disk.
                            RepairedPicDao.getInstance().insertPic(info);
                            processing = false;
                            // Non-VIP users use up one channel free use for that key, if any are
                            // left, after each successful make.
                            if (!UserSessionManager.getUser().getVip() && ChannelFreeTime.getFreeTimes(65545) > 0) {
                                ChannelFreeTime.consumeFreeTime(65545);
                            }
                        }
                    }
                });
            } catch (final AppException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // Both buttons of the fail dialog close this activity, so the user has to
                        // pick the photo again.
                        new FailDialog(RepairPaperActivity.this, "制作失败~", e.toString(), new FailDialog.ActionListener() {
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
                });
            }
        }
    }

    public static void startVipCheck(RepairPaperActivity activity) {
        activity.checkVipAndMake();
    }

    public static AdProgressDialog getProgressDialog(RepairPaperActivity activity) {
        return activity.progressDialog;
    }

    public static IDPhotoSize getPhotoSize(RepairPaperActivity activity) {
        return activity.photoSize;
    }

    public static boolean isAdRewarded(RepairPaperActivity activity) {
        return activity.adRewarded;
    }

    public static boolean setAdRewarded(RepairPaperActivity activity, boolean rewarded) {
        return activity.adRewarded = rewarded;
    }

    public final void checkVipAndMake() {
        // toolInfo must be set, which initViews ensures by finishing when no TYPE_PAPER tool
        // exists. The cost is compared with the user's current diamonds.
        int costPoints = UserSessionManager.isVip() ? toolInfo.getCostPoints() : toolInfo.getNotVipCostPoints();
        if (costPoints <= UserSessionManager.getUser().getDiamonds()) {
            //余额充足
            makeRepairedPhoto();
        } else {
            // The video option needs both the session flag and the ad policy. A shortfall of at
            // most 2 matches the -2 recorded by a rewarded ad. For example, a cost of 5 with 3
            // diamonds leaves a shortfall of 2, so the button is shown; with 2 diamonds the
            // shortfall is 3, so it is not.
            final boolean showVideoBtn = SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd();
            if (showVideoBtn && costPoints - UserSessionManager.getUser().getDiamonds() <= 2) {
                //显示看视频按钮
                vipDialog.showDialog(true);
            } else {
                vipDialog.showDialog(false);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.act_repair_paper;
    }

    @Override
    public boolean needSquareCrop() {
        return false;
    }

    @Override
    public boolean needWholeCrop() {
        return true;
    }

    @Override
    public void initViews() {
        // Picks the first toolbox entry of type TYPE_PAPER; its cost and name are used for every
        // charge in this screen.
        if (AppConfig.toolboxList != null) {
            for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
                if (AppConfig.toolboxList.get(i).getType().equals("TYPE_PAPER")) {
                    toolInfo = AppConfig.toolboxList.get(i);
                    break;
                }
            }
        }
        // finish() does not return, so the lines below still run on this path.
        if (toolInfo == null) {
            ToastUtils.showToastInApp("初始化失败");
            finish();
        }
        // The size chosen on the previous screen replaces the type-0 default, and that type
        // selects all the dimensions below.
        photoSize = (IDPhotoSize) getIntent().getSerializableExtra("EXTRA_PHOTO_SIZE");
        if (photoSize == null) {
            ToastUtils.showToastInApp("初始化失败~");
            finish();
        }
        // The view fields must be bound before the receiver fires or the user refreshes, because
        // onUserUpdated and updatePointsView in the base class may write to them.
        bindViews();
        initBroadcastAndDialog();
    }

    /**
     * Photo width by type: 0 gives 413, 1 gives 579, 2 gives 441, and any other type falls back to
     * 413. RepairTask calls this but does not use the value.
     */
    public final int getPhotoWidthForType() {
        int width = 413;
        if (photoSize.getType() == 0) {
            width = 413;
        } else if (photoSize.getType() == 1) {
            width = 579;
        } else if (photoSize.getType() == 2) {
            width = 441;
        }
        return width;
    }

    /**
     * Photo height by type: 0 gives 295, 1 gives 413, 2 gives 358, and any other type falls back
     * to 295.
     */
    public final int getPhotoHeightForType() {
        int height = 295;
        if (photoSize.getType() == 0) {
            height = 295;
        } else if (photoSize.getType() == 1) {
            height = 413;
        } else if (photoSize.getType() == 2) {
            height = 358;
        }
        return height;
    }

    /**
     * Canvas width by type: 0 gives 700, 1 gives 980, 2 gives 640, and any other type falls back
     * to 700. Only its ratio to the canvas height reaches createIdPhoto.
     */
    public final int getCanvasWidthForType() {
        int width = 700;
        if (photoSize.getType() == 0) {
            width = 700;
        } else if (photoSize.getType() == 1) {
            width = 980;
        } else if (photoSize.getType() == 2) {
            width = 640;
        }
        return width;
    }

    /**
     * Canvas height by type: 0 gives 500, 1 gives 700, 2 gives 520, and any other type falls back
     * to 500.
     */
    public final int getCanvasHeightForType() {
        int height = 500;
        if (photoSize.getType() == 0) {
            height = 500;
        } else if (photoSize.getType() == 1) {
            height = 700;
        } else if (photoSize.getType() == 2) {
            height = 520;
        }
        return height;
    }

    public final void initBroadcastAndDialog() {
        updateNumberReceiver = new UpdateNumberBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        // Any broadcast with this action refreshes the user's balance while the activity is alive.
        intentFilter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        registerReceiver(updateNumberReceiver, intentFilter);
        // This activity receives the vip dialog's button clicks, which onClick routes by view id.
        vipDialog.setClickListener(this);
        progressDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false, false, false);
        setMode(MODE_EDIT);
        getTitleText().setText(R.string.repairpaper_title);
        // The make button is stored as the base class's bottomLayout and shares this activity's
        // click handler with the save and share buttons.
        bottomLayout = (ConstraintLayout) findViewById(R.id.cli_make2);
        bottomLayout.setOnClickListener(this);
        findViewById(R.id.ctl_save_pic).setOnClickListener(this);
        findViewById(R.id.ctl_share_pic).setOnClickListener(this);
    }

    public final void bindViews() {
        // Fills the base class's view fields for this layout. initViews calls it before
        // initBroadcastAndDialog, so the fields are set before the receiver is registered.
        findViewById(R.id.cli_pay_integral).setOnClickListener(this);
        costText = (TextView) findViewById(R.id.tv_detail);
        costHint = (TextView) findViewById(R.id.tv_points_tip);
        diamondText = (TextView) findViewById(R.id.tv_myIntegral);
        editLayout = findViewById(R.id.ctl_repair);
        resultLayout = findViewById(R.id.ctl_repair_finish);
        imageView = findViewById(R.id.iv_repair);
        compareView = findViewById(R.id.ivpc_repair);
    }

    public class UpdateNumberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again, although the filter registered in initBroadcastAndDialog
            // only admits this one.
            if (intent.getAction().equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
                onUserUpdated();
            }
        }
    }
}
