/*
 * Shows the finished cut-out image and charges points before saving it to the gallery. onCreate
 * reads the image path, picks the first toolbox entry of type "TYPE_MATTING" to price the action,
 * and then builds the views. onResume recomputes the price and the user's balance. Saving goes
 * ahead when the balance covers the cost, and the server update runs on a pool thread. Otherwise a
 * payment dialog offers a VIP purchase or, in some cases, a rewarded ad. The ad callbacks share
 * the payPending flag, which decides whether closing the ad saves the image.
 */
package com.obvetro.meitubao.view.activity.restore;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AdDisplayPolicy;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.EnvUtils;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.BaseActivity;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.AdProgressDialog;

import java.io.File;

/**
 * 抠图结果页
 */

public class RepairMattingResultActivity extends BaseActivity implements View.OnClickListener, MessageListener {

    /**
     * File path of the image to show, save and share, read from "extra_path".
     */
    public String path;
    public TextView integralView,  pointsView, pointsTipView;
    public PayOrAdDialog paymentDialog;
    public AdProgressDialog adLoadingDialog;
    public ToolboxInfo toolboxInfo;
    public RepairedPIC repairedPic;
    /**
     * Price used until a toolbox entry and a logged-in user supply the real value.
     */
    public int costPoints = 3;
    /**
     * Set when an ad grants its reward; onAdClose then charges the cost and saves, and onFailed
     * and onAdShown clear it.
     */
    public boolean payPending = false;


    /**
     * Depends on path and toolboxInfo, so onCreate must set both first.
     */
    public final void initViews() {
        findViewById(R.id.cli_pay_integral).setOnClickListener(this);
        // May be null; saving marks the record paid only when it is present.
        repairedPic = (RepairedPIC) getIntent().getSerializableExtra("date");
        pointsTipView = findViewById(R.id.tv_points_tip);

        integralView = findViewById(R.id.tv_myIntegral);
        pointsView = findViewById(R.id.tv_jifen);
        ImageView imageView = findViewById(R.id.iv);
        // Decodes the image with both sides bounded to 5000 px before display.
        Bitmap bitmap = ImageUtils.decodeFileToFit(path, 5000, 5000);
        DebugLog.error("bmp = " + bitmap.getWidth() + "," + bitmap.getHeight() + "," + bitmap.getByteCount());
        imageView.setImageBitmap(bitmap);

        // The payment dialog reports clicks to this activity, which is why onClick also handles
        // the dialog's button ids.
        paymentDialog = new PayOrAdDialog(this);
        paymentDialog.setClickListener(this);

        adLoadingDialog = new AdProgressDialog(RepairMattingResultActivity.this, getString(R.string.progress_hint_backstage), false, false, false);


        TextView textView = findViewById(R.id.tv_title);
        textView.setText(R.string.repairmatres_changebg);
        findViewById(R.id.ctl_save_pic).setOnClickListener(this);
        findViewById(R.id.ctl_share_pic).setOnClickListener(this);
        findViewById(R.id.ctl_top_left).setOnClickListener(this);
        findViewById(R.id.ctl_top_right).setOnClickListener(this);
        // VIP users pay the toolbox's VIP price, others the non-VIP price.
        if (toolboxInfo != null) {
            costPoints = UserSessionManager.isVip() ? toolboxInfo.getCostPoints() : toolboxInfo.getNotVipCostPoints();
        }
    }

    public void saveImage(final String path) {
        // The record is marked paid before the storage permission is asked, so a denial leaves it
        // marked anyway.
        if (repairedPic != null) {
            RepairedPicDao.getInstance().markPayPointsPaid(repairedPic.getId());
        }
        final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Once the permission is granted, the file is copied into the gallery under a timestamped
        // .jpg name and a success dialog is shown; denial runs an empty task.
        PermissionHelper.requestPermissions(RepairMattingResultActivity.this, 0, null, new Runnable() {
            @Override
            public void run() {
                StorageUtils.saveImageToGallery(path, System.currentTimeMillis() + ".jpg");
                new PaintingStatusDialog(RepairMattingResultActivity.this,
                        "图片保存成功！",
                        false,
                        false,
                        false, new PaintingStatusDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }
                }, 1, null).showDialog();
            }

        }, new Runnable() {
            @Override
            public void run() {
            }
        }, permissions);


    }

    /**
     * Opens the system chooser with a share intent for the file and turns off the transition
     * animation.
     */
    public void shareImage(String path) {

        Intent chooserIntent = Intent.createChooser(EnvUtils.createShareImageIntent(new File(path)), getString(R.string.other_select_a_method_for_share));
        startActivity(chooserIntent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void onUserUpdated() {
        if (UserSessionManager.getCurrentUser() == null) {
            return;
        }
        integralView.setText(String.format("%d", UserSessionManager.getCurrentUser().getDiamonds()));
    }

    @Override
    public void onMessageReceived() {
    }


    /**
     * The ad option is offered only when both flags allow ads and the shortfall is at most 2:
     * needing 3 with 1 in hand gives 2, so the video is shown; with 0 it gives 3, so it is not.
     */
    public final void updatePaymentDialog(int needPoints) {
        boolean canPlayVedio = false;
        if (SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd()) {
            if ((needPoints - UserSessionManager.getCurrentUser().getDiamonds()) <= 2) {
                canPlayVedio = true;
            }
        }
        paymentDialog.showDialog(canPlayVedio);
    }

    public void openVipPage() {
        Intent intent = new Intent(this, PayVipActivity.class);
        intent.putExtra("extra_order_from", "抠图换背景");
        intent.putExtra("PAY_TYPE", 1);
        startActivity(intent);
        this.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctl_save_pic:
                // The save is allowed when the balance covers the price, and the image is saved
                // before the charge is sent.
                if (costPoints <= UserSessionManager.getCurrentUser().getDiamonds()) {
                    saveImage(path);
                    // A zero price skips the server call; on failure the exception is dropped and
                    // the balance shown stays unchanged.
                    if (costPoints > 0) {
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (toolboxInfo != null) {

                                    int costPoint = UserSessionManager.isVip() ? toolboxInfo.getCostPoints() : toolboxInfo.getNotVipCostPoints();
                                    try {
                                        MeituApi.getInstance().updateDiamonds(costPoint, toolboxInfo.getName(), null);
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
                    }

                } else {
                    // When the balance is too low, the dialog is shown with the ad option decided
                    // by the shortfall.
                    updatePaymentDialog(costPoints);
                }
                break;
            case R.id.ctl_share_pic:
                shareImage(path);
                break;

            // The purchase row on the page and the dialog's pay button both close the dialog and
            // open the VIP page.
            case R.id.cli_pay_integral:
                if (paymentDialog != null && paymentDialog.isShowing()) {
                    paymentDialog.dismissDialog();
                }
                openVipPage();
                break;
            case R.id.iv_dialog_close:
                paymentDialog.dismissDialog();
                break;
            case R.id.ctl_top_left:
                finish();
                break;
            case R.id.ctl_top_right:
                // 511 is the result code that RepairMattingFActivity passes up and then finishes
                // on.
                setResult(511);
                finish();
                break;
            case R.id.bt_goPay:
                if (paymentDialog != null && paymentDialog.isShowing()) {
                    paymentDialog.dismissDialog();
                }
                openVipPage();
                break;
            // Starts a rewarded ad behind a loading dialog; the callbacks below decide whether a
            // save follows.
            case R.id.bt_playVedio:
                paymentDialog.dismissDialog();
                adLoadingDialog.setHintText("广告加载中...");
                adLoadingDialog.show();
                AdManager.getInstance(RepairMattingResultActivity.this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onFailed() {
                        // A failed ad closes the loading dialog and cancels any pending save.
                        adLoadingDialog.hide();
                        payPending = false;

                    }

                    @Override
                    public void onRewarded() {
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MeituApi.getInstance().updateDiamonds(-2, toolboxInfo.getName(), null);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onUserUpdated();
                                        }
                                    });
                                } catch (Exception e) {
                                }
                            }
                        });
                        payPending = true;
                    }

                    @Override
                    public void onAdClose() {
                        // Only an ad that granted a reward charges the price and saves the image,
                        // and clearing the flag stops a second close from doing it again.
                        if (payPending) {
                            ThreadPoolOperator.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (toolboxInfo != null) {

                                        int costPoint = UserSessionManager.isVip() ? toolboxInfo.getCostPoints() : toolboxInfo.getNotVipCostPoints();
                                        try {
                                            MeituApi.getInstance().updateDiamonds(costPoint, toolboxInfo.getName(), null);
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

                            saveImage(path);
                            payPending = false;
                        }

                    }

                    @Override
                    public void onAdShown() {
                        // When the ad appears, the loading dialog is hidden and the flag is
                        // cleared.
                        payPending = false;
                        adLoadingDialog.hide();
                    }


                });
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_repair_matting_result);
        path = getIntent().getStringExtra("extra_path");
        // The first entry of type "TYPE_MATTING" sets the price; if the list is missing or has no
        // match, the default of 3 stays.
        if (AppConfig.toolboxList != null) {
            for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
                if (AppConfig.toolboxList.get(i).getType().equals("TYPE_MATTING")) {
                    toolboxInfo = AppConfig.toolboxList.get(i);
                    break;
                }
            }
        }
        // Called after toolboxInfo is chosen so that initViews can price from it.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the screen, such as back from the VIP page, so the price and
        // balance reflect any change.
        refreshCostPoints();
        onUserUpdated();
    }

    public final void refreshCostPoints() {

        // Shows the current value first, so a price appears even when no toolbox entry or user is
        // available.
        pointsView.setText(String.format("消耗%d积分", costPoints));
        if (toolboxInfo != null && UserSessionManager.getCurrentUser() != null) {
            costPoints = UserSessionManager.isVip() ? toolboxInfo.getCostPoints() : toolboxInfo.getNotVipCostPoints();
            // The shortage tip is shown only when the price exceeds the balance.
            if (costPoints <= UserSessionManager.getCurrentUser().getDiamonds()) {
                pointsTipView.setVisibility(View.GONE);
            } else {
                pointsTipView.setVisibility(View.VISIBLE);
            }
            // A free action hides the price label entirely.
            if (costPoints > 0) {
                pointsView.setVisibility(View.VISIBLE);
                pointsView.setText(String.format("消耗%d积分", costPoints));
            } else {
                pointsView.setVisibility(View.GONE);
            }
        }
    }
}
