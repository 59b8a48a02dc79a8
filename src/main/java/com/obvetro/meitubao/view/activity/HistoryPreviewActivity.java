/*
 * Shows one history record as a before/after pair: two thumbnail views switch a zoomable main
 * image between the original and the repaired picture, and buttons save the selected file to the
 * pictures folder or delete the record. For a matting record not yet paid for, onCreate looks up a
 * diamond cost, and initViews shows it and marks the window secure. The save button then either
 * charges and saves, or opens a pay-or-watch-ad dialog whose reward path saves without a charge.
 * Saving clears the cost and marks the record paid in the database.
 */
package com.obvetro.meitubao.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.RepairedPicCleaner;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AdDisplayPolicy;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.dialog.DeleteConfirmDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.touchview.TouchImageView;
import com.obvetro.meitubao.view.ui.view.HistoryPreView;

import java.io.File;

/**
 * 图片历史记录浏览页面界面，提供图片浏览，保存等功能
 */
public class HistoryPreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Large zoomable image; it shows the drawable of whichever thumbnail is selected.
     */
    public TouchImageView imageView;

    public HistoryPreView originalView;

    public HistoryPreView repairedView;

    /**
     * Each drawable wraps a decoded bitmap and stays null when that bitmap failed to decode;
     * onClick then leaves the main image unchanged.
     */
    public BitmapDrawable originalDrawable;

    public BitmapDrawable repairedDrawable;

    /**
     * Record passed in the launching intent under extra_pic_bean; onCreate closes the screen when
     * it is missing.
     */
    public RepairedPIC pic = null;

    /**
     * 原图
     */
    public Bitmap originalBitmap;

    /**
     * 修复后的图片
     */
    public Bitmap repairedBitmap;

    public TextView titleView;

    public PayOrAdDialog payDialog;

    /**
     * Shown while a reward ad loads; the ad callbacks hide it through getProgressDialog.
     */
    public AdProgressDialog adProgressDialog;
    /**
     * 消耗积分提示
     */
    public TextView pointsView;
    /**
     * 消耗积分
     */
    public int costPoints = 0;
    /**
     * The TYPE_MATTING toolbox entry found in onCreate, or null otherwise; while it is null, no
     * diamond charge is sent on save.
     */
    public ToolboxInfo toolboxInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_history_preview);
        pic = (RepairedPIC) getIntent().getSerializableExtra("extra_pic_bean");
        if (pic == null) {
            ToastUtils.showToastInApp(getString(R.string.toast_no_pic_found));
            finish();
            return;
        }
        // Only a record titled 抠图换背景 whose pay status is not 1 gets a cost, and 1 is the value
        // saveImageWithPermission writes. Any other record keeps costPoints at 0 and saves freely.
        if (AppConfig.toolboxList != null && pic.getTitle() != null && !TextUtils.isEmpty(pic.getTitle()) && pic.getTitle().equals("抠图换背景") && pic.getPayPointsStatus() != 1) {
            for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
                // The first TYPE_MATTING entry wins: VIP users pay getCostPoints and others
                // getNotVipCostPoints. With no such entry the cost stays 0.
                if (AppConfig.toolboxList.get(i).getType().equals("TYPE_MATTING")) {
                    toolboxInfo = AppConfig.toolboxList.get(i);
                    costPoints = UserSessionManager.isVip() ? toolboxInfo.getCostPoints() : toolboxInfo.getNotVipCostPoints();
                    break;
                }
            }
        }
        initViews();
    }

    public final void initViews() {
        payDialog = new PayOrAdDialog(this);
        payDialog.setClickListener(this);
        adProgressDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false, false, false);
        // Screen size is passed as the target size when decoding both pictures.
        int x = DeviceUtils.getScreenWidth();
        int y = DeviceUtils.getScreenHeight();
        pointsView = (TextView) findViewById(R.id.tv_jifen);
        if (costPoints > 0) {
            pointsView.setVisibility(View.VISIBLE);
            pointsView.setText(String.format("消耗%d积分", costPoints));
            // FLAG_SECURE keeps the unpaid picture out of screenshots and non-secure displays;
            // saveImageWithPermission clears it once the record is paid.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            pointsView.setVisibility(View.GONE);
        }
        originalView = (HistoryPreView) findViewById(R.id.iv_history_original);
        repairedView = (HistoryPreView) findViewById(R.id.iv_history_repaired);
        originalBitmap = BitmapUtils.decodeFileToFit(pic.getOriginal_path(), x, y);
        repairedBitmap = BitmapUtils.decodeFileToFit(pic.getPath(), x, y);
        // The screen closes only when both files fail to decode; if one fails, both thumbnails
        // show the other picture.
        if (originalBitmap == null && repairedBitmap == null) {
            ToastUtils.showToastInApp(getString(R.string.toast_no_pic_found));
            finish();
            return;
        }
        if (originalBitmap != null) {
            originalView.setImage(originalBitmap);
        } else {
            originalView.setImage(repairedBitmap);
        }

        if (repairedBitmap != null) {
            repairedView.setImage(repairedBitmap);
        } else {
            repairedView.setImage(originalBitmap);
        }


        // The repaired picture starts selected, which matches the initial main image and makes
        // save default to the repaired file.
        originalView.setSelected(false);
        repairedView.setSelected(true);
        originalView.setText(getString(R.string.historypreview_origin));
        originalView.setOnClickListener(this);
        repairedView.setOnClickListener(this);
        repairedView.setText(getString(R.string.historypreview_after));
        // Drawables are created only for decoded bitmaps, so onClick never swaps in a null
        // drawable.
        if (originalBitmap != null)
            originalDrawable = new BitmapDrawable(getResources(), originalBitmap);
        if (repairedBitmap != null)
            repairedDrawable = new BitmapDrawable(getResources(), repairedBitmap);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.fl_save).setOnClickListener(this);
        findViewById(R.id.fl_delete).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        if (titleView != null) {
            // The title is shown only when the record carries a paintings title; INVISIBLE keeps
            // its layout space.
            if (pic.getPaintingsTitle() != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(pic.getPaintingsTitle());
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }
        }
        imageView = (TouchImageView) findViewById(R.id.touchImageView);
        imageView.setImageDrawable(repairedDrawable != null ? repairedDrawable : originalDrawable);
    }


    /**
     * Picks the path from whichever thumbnail is selected and uses its decoded bitmap as the check
     * that the file is readable. With no bitmap it only shows a toast, and nothing is marked paid.
     */
    public final void saveSelectedImage() {
        if (repairedView.isSelected()) {
            if (repairedBitmap != null) {
                saveImageWithPermission(pic.getPath());
            } else {
                ToastUtils.showToastInApp(getString(R.string.customtoast_pic_not_exist));
            }
        } else {
            if (originalBitmap != null) {
                saveImageWithPermission(pic.getOriginal_path());
            } else {
                ToastUtils.showToastInApp(getString(R.string.customtoast_pic_not_exist));
            }
        }
    }

    /**
     * Deletes the record through RepairedPicCleaner with the flag true, then returns RESULT_OK
     * with extra_refresh_list set so the caller can reload its list.
     */
    public final void saveAndFinish(RepairedPIC pic) {
        RepairedPicCleaner.getInstance().deletePic(pic, true);

        Intent intent = new Intent();
        intent.putExtra("extra_refresh_list", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Marks the record paid in the database and in the in-memory pic before storage permission is
     * requested. It then drops the cost, the secure flag and the cost label, so later saves on
     * this screen are free.
     */
    public final void saveImageWithPermission(final String path) {
        if (pic != null) {
            RepairedPicDao.getInstance().markPayPointsPaid(pic.getId());
            pic.setPayPointsStatus(1);
        }
        if (costPoints > 0) {
            costPoints = 0;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            pointsView.setVisibility(View.GONE);
        }
        // The non-empty Runnable decodes the file and hands it to saveBitmapToAlbum; the other
        // Runnable is empty.
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        PermissionHelper.requestPermissions(HistoryPreviewActivity.this, 0, null, new Runnable() {
                    @Override
                    public void run() {
                        Bitmap b = BitmapUtils.decodeFileLimited(path);
                        saveBitmapToAlbum(path, b);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                    }
                },
                permissions);
    }

    /**
     * Copies the file at path into the pictures directory on a pool thread and names the copy with
     * the current time in milliseconds plus .jpg. It then returns to the UI thread to register the
     * copy with the media scanner and show a success dialog.
     */
    public final void saveBitmapToAlbum(final String path, final Bitmap bitmap) {
        AppUtil.getMetaDataString("UMENG_CHANNEL");
        ThreadPoolOperator.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                File output = new File(FileUtil.getPicturesDir(), System.currentTimeMillis() + ".jpg");
                final String absPath = output.getAbsolutePath();
                FileUtil.copyFile(path, absPath);
                // The broadcast and the dialog must run on the main thread, so they are posted
                // back after the copy finishes.
                HistoryPreviewActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        notifyMediaScanner(absPath);
                        new PaintingStatusDialog(HistoryPreviewActivity.this, "图片保存成功！", false, false, false, new PaintingStatusDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                            }
                        }, 1, null).showDialog();
                    }

                });
            }
        });
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri so the gallery picks up the new
     * copy.
     */
    public final void notifyMediaScanner(String absPath) {
        // 通知媒体库更新文件
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(absPath));
        intent.setData(uri);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        // Handles every click on this screen, including the pay dialog's buttons, because
        // payDialog was given this activity as its listener.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_history_original:
                // Clicking the thumbnail that is already selected does nothing. Otherwise the
                // selection flips, and the main image follows when a drawable exists.
                if (!originalView.isSelected()) {
                    originalView.setSelected(true);
                    repairedView.setSelected(false);
                    if (originalDrawable != null)
                        imageView.setImageDrawable(originalDrawable);
                }
                break;
            case R.id.iv_history_repaired:
                if (!repairedView.isSelected()) {
                    repairedView.setSelected(true);
                    originalView.setSelected(false);
                    if (repairedDrawable != null)
                        imageView.setImageDrawable(repairedDrawable);
                }
                break;
            case R.id.fl_save:
                // Saving goes ahead when the balance covers costPoints. A positive cost is first
                // charged on a pool thread, any failure of updateDiamonds is ignored, and the save
                // does not wait for the charge. Example: cost 3 with balance 5 charges 3 and
                // saves; cost 3 with balance 1 opens the pay dialog.
                if (costPoints <= UserSessionManager.getCurrentUser().getDiamonds()) {
                    if (costPoints > 0) {
                        final int cost = costPoints; // saveSelectedImage below clears costPoints before the pool may run
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                if (toolboxInfo != null) {
                                    try {
                                        MeituApi.getInstance().updateDiamonds(cost, toolboxInfo.getName(), null);
                                    } catch (Exception e) {
                                        // ignore
                                    }
                                }
                            }
                        });
                    }
                    saveSelectedImage();
                } else {
                    updatePayDialog(costPoints);
                }
                break;
            case R.id.fl_delete:
                // Deletion runs from the dialog's onDismiss callback; onConfirm is empty.
                DeleteConfirmDialog dialog = new DeleteConfirmDialog(HistoryPreviewActivity.this, "删除照片", "删除照片后，照片数据将无法恢复", "确定删除照片吗", new ActionCallback() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onDismiss() {
                        saveAndFinish(pic);
                    }
                });
                dialog.showWithConfirmVisible(false);
                break;
            case R.id.iv_dialog_close:
                payDialog.dismissDialog();
                break;
            // Reward-ad route: the progress dialog covers loading and is hidden on failure or once
            // the ad shows. onRewarded saves the selected picture through the same path as a paid
            // save but with no diamond charge.
            case R.id.bt_playVedio:
                payDialog.dismissDialog();
                adProgressDialog.setHintText("广告加载中...");
                adProgressDialog.show();
                AdManager.getInstance(this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onFailed() {
                        getProgressDialog(HistoryPreviewActivity.this).hide();
                    }

                    @Override
                    public void onAdShown() {

                        getProgressDialog(HistoryPreviewActivity.this).hide();
                    }

                    @Override
                    public void onRewarded() {
                        runSaveSelectedImage(HistoryPreviewActivity.this);
                    }

                    @Override
                    public void onAdClose() {
                    }
                });
                break;
            // Closes the pay dialog if it is open, then opens the VIP purchase page.
            case R.id.bt_goPay:
                if (payDialog != null && payDialog.isShowing()) {
                    payDialog.dismissDialog();
                }
                openVipPage();
                break;
            default:
                break;
        }
    }

    /**
     * Passes true to showDialog only when SessionState.isPendingRefresh is set,
     * AdDisplayPolicy.shouldShowAd() holds and the shortfall is at most 2. Example: cost 5 with
     * balance 3 is short by 2 and passes true; cost 10 with balance 3 is short by 7 and passes
     * false.
     */
    public final void updatePayDialog(int payCount) {
        if (SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd()) {
            int needToPay = payCount - UserSessionManager.getCurrentUser().getDiamonds();
            if (needToPay <= 2) {
                payDialog.showDialog(true);
            } else {
                payDialog.showDialog(false);
            }
        } else {
            payDialog.showDialog(false);
        }
    }

    /**
     * Opens PayVipActivity with the matting title as the order source and PAY_TYPE 1, using a
     * slide transition.
     */
    public void openVipPage() {
        Intent payIntent = new Intent(this, PayVipActivity.class);
        payIntent.putExtra("extra_order_from", "抠图换背景");
        payIntent.putExtra("PAY_TYPE", 1);
        startActivity(payIntent);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    /**
     * Only drops the bitmap references; the bitmaps are not recycled here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        originalBitmap = null;
        repairedBitmap = null;
    }

    /**
     * Static forwarders to instance members; the ad callbacks in onClick use getProgressDialog and
     * runSaveSelectedImage.
     */
    public static AdProgressDialog getProgressDialog(HistoryPreviewActivity historyPreviewActivity) {
        return historyPreviewActivity.adProgressDialog;
    }

    public static void runSaveSelectedImage(HistoryPreviewActivity historyPreviewActivity) {
        historyPreviewActivity.saveSelectedImage();
    }

    public static void runSaveAndFinish(HistoryPreviewActivity historyPreviewActivity, RepairedPIC pic) {
        historyPreviewActivity.saveAndFinish(pic);
    }

    public static void runNotifyMediaScanner(HistoryPreviewActivity historyPreviewActivity, String absPath) {
        historyPreviewActivity.notifyMediaScanner(absPath);
    }

    public static void runSaveBitmapToAlbum(HistoryPreviewActivity historyPreviewActivity, String path, Bitmap bitmap) {
        historyPreviewActivity.saveBitmapToAlbum(path, bitmap);
    }
}
