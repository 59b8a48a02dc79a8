/*
 * Handles broadcasts that report the outcome of background image, motion, age, re-optimisation and
 * music jobs, and tells the user through dialogs or a floating view. onReceive checks the action,
 * reads the "type" and "status" extras, and picks one branch per job kind. Some branches first
 * update the stored record through RepairedPicDao. Each branch then shows a ConsultDialog,
 * PaintingStatusDialog or FailDialog whose confirm callback starts the matching activity. Picture
 * data comes either from the shared RepairedPicStore singleton or from the intent extras, and
 * PaintingCache carries it to the unlock screen.
 */
package com.obvetro.meitubao.view.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.view.activity.AgainOptimizeActivity;
import com.obvetro.meitubao.view.activity.HistoryMotionActivity;
import com.obvetro.meitubao.view.activity.MusicPlayerActivity;
import com.obvetro.meitubao.view.activity.UnlockPaintingsNewActivity;
import com.obvetro.meitubao.view.activity.restore.RepairAgeActivityNew;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.ConsultDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 接收后台任务（改图片）的广播
 */
public class BackstageReceiver extends BroadcastReceiver {

    /**
     * Created again on every matching broadcast, before the type is checked; only the Motion, Age
     * and AI music branches configure and show it.
     */
    public ConsultDialog messageDialog;
    /**
     * Replaced by the text-to-painting and Motion branches; in the shown code it is read only in
     * the Motion branch, as the prefix of the dialog title.
     */
    public String featureName = "动态照片制作成功，请前往历史记录中查看！";

    /**
     * Only Resources.NotFoundException is caught around the whole body, so a missing string
     * resource ends the handling quietly, while any other exception leaves the method.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Broadcasts with any other action are ignored without side effects.
            if ("com.obvetro.meitubao.dynamic.broadcast".equals(intent.getAction())) {
                // Bundle.getInt returns 0 for an absent key, so a broadcast without a "status"
                // extra takes the success path in every branch that reads it.
                Bundle bundle = intent.getExtras();
                String type = bundle.getString("type");
                String tipMsg = bundle.getString("tipMsg");
                Context applicationContext;
                // Prefers the context held by AppTu and falls back to the receiver's own context
                // when it is null; dialogs and activity launches below use this value.
                if (AppTu.getInstance().getAppContext() != null) {
                    applicationContext = AppTu.getInstance().getAppContext();
                }else {
                    applicationContext = context;
                }
                messageDialog = new ConsultDialog(applicationContext);
                // A missing type ends handling after the dialog object is built but before
                // anything is shown.
                if (type == null) {
                    return;
                }


                if ("文字转画作".equals(type)) {
                    featureName = "文字转画作";
                    // 0 means success; any other value, for example -1, takes the failure path.
                    int status = bundle.getInt("status");
                    if (status == 0) {

                        // The finished picture is not in the intent, so the sender must put it in
                        // RepairedPicStore before broadcasting.
                        RepairedPIC repairedPIC = RepairedPicStore.getInstance().getRepairedPic();
                        if (repairedPIC != null) {
                            try {
                                // Rewrites the record for this paintingsId with status "SUCCESS"
                                // and the picture's other fields, then notifies observers; any
                                // exception here is discarded so that the user is still told
                                // below.
                                RepairedPicDao.getInstance().updateRepairedPic(repairedPIC.getPaintingsId(),repairedPIC.getBitmap_width(),repairedPIC.getBitmap_height(),"SUCCESS",
                                        repairedPIC.getOriginal_path(), repairedPIC.getAdditional_img(), repairedPIC.getSeed(),repairedPIC.getImage_list(),
                                        repairedPIC.getVideoPath(), repairedPIC.getMidjourney_info(), repairedPIC.getNsfw_list() , repairedPIC.getMeta_data());
                                RepairedPicDao.getInstance().notifyChanged(repairedPIC.getPaintingsId(),null);
                            } catch (final Exception e) {
                            }
                        }
                        // With the floating-window preference set, the floating view replaces the
                        // dialog; without it, the dialog is shown only when a picture was found.
                        if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                            FloatingViewManager.getInstance().showRepairedPic(repairedPIC);
                        } else {
                            if (repairedPIC != null) {
                                // Substitutes a default success text when the sender gave no
                                // tipMsg.
                                if (TextUtils.isEmpty(tipMsg)) {
                                    tipMsg = "画作制作成功";
                                }
                                // Reads the AppTu context again, with the same fallback as above,
                                // and builds the dialog on it.
                                Context currentActivity = AppTu.getInstance().getAppContext();
                                if (currentActivity == null) {
                                    currentActivity = context;
                                }
                                PaintingStatusDialog paintingStatusDialog = new PaintingStatusDialog(currentActivity,
                                        tipMsg, false, false, true, new PaintingStatusDialog.OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // The picture is passed to UnlockPaintingsNewActivity as a
                                        // one-item list in PaintingCache, not as an extra, so the
                                        // cache must be filled before startActivity.
                                        Intent intent = new Intent(context,
                                                UnlockPaintingsNewActivity.class);
                                        intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                                        intent.putExtra("SHOW_AGAIN", 1);
                                        // 将信息放入列表，交给解锁页面
                                        List<RepairedPIC> list = new ArrayList<>();
                                        list.add(repairedPIC);
                                        PaintingCache.getInstance().setPaintings(list);

                                        intent.putExtra("type", 0);
                                        intent.putExtra("FREE_DOWNLOAD", true);// 免费获取
                                        // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's
                                        // context is not an Activity.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("FREE_LOOK", true);
                                        context.startActivity(intent);
                                    }
                                }, 0, null);
                                paintingStatusDialog.showDialog();
                            }
                        }
                    } else {
                        // On failure the record is found by the "taskId" extra. Its path is
                        // cleared, its size is set to 0 by 0 and its status to "FAILED", and
                        // observers are notified.
                        String taskId = bundle.getString("taskId");
                        RepairedPicDao.getInstance().updatePathAndSize(taskId,null,0,0,"FAILED");
                        RepairedPicDao.getInstance().notifyChanged(taskId,null);
                        // Falls back to a generic message when no "Exception" text was sent.
                        String Exception = bundle.getString("Exception");
                        if (TextUtils.isEmpty(Exception)) {
                            Exception = "未知异常";
                        }
                        // Unlike the success path, the floating view here is shown in addition to
                        // the fail dialog, not instead of it.
                        if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                            FloatingViewManager.getInstance().showMessage(taskId);
                        }
                        String title = "";
                        // The title depends on the global AppConfig.paintingTypeKey, not on the
                        // broadcast: "VIDEO" selects the video wording and any other value selects
                        // the drawing wording.
                        if(AppConfig.paintingTypeKey.equals("VIDEO")){
                            title = "AI视频制作失败";
                        }else {
                            title = "AI绘画制作失败";
                        }
                        // Both callbacks are empty. The dialog also receives the task id, the
                        // failure icon, -1 and the retry button text.
                        new FailDialog(applicationContext, title, Exception,
                                new FailDialog.ActionListener() {
                            @Override
                            public void onBack() {

                            }

                            @Override
                            public void onClone() {

                            }
                        }, R.mipmap.iv_painting_fail,  taskId,-1, "再画一张").showDialog();
                    }
                } else if (type.equals("文字转画作免费")) {
                    // The free variant inserts the stored picture as a new record instead of
                    // updating one, and returns silently when the store is empty.
                    featureName = "文字转画作";
                    RepairedPIC freePic = RepairedPicStore.getInstance().getRepairedPic();
                    if (freePic == null) {
                        return;
                    }
                    RepairedPicDao.getInstance().insertPic(freePic);
                    // Built on the resolved context; the confirm action matches the paid path,
                    // with the same PaintingCache hand-off and flags.
                    PaintingStatusDialog paintingStatusDialog = new PaintingStatusDialog(applicationContext,
                            "画作制作成功", false, false, true, new PaintingStatusDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent(context,
                                    UnlockPaintingsNewActivity.class);
                            intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                            intent.putExtra("SHOW_AGAIN", 1);
                            // 将信息放入列表，交给解锁页面
                            List<RepairedPIC> list = new ArrayList<>();
                            list.add(freePic);
                            PaintingCache.getInstance().setPaintings(list);

                            intent.putExtra("type", 0);
                            intent.putExtra("FREE_DOWNLOAD", true);// 免费获取
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("FREE_LOOK", true);
                            context.startActivity(intent);
                        }
                    }, 0, null);
                    paintingStatusDialog.showDialog();
                } else if (type.equals("Motion")) {
                    // Here the picture travels in the intent as a Serializable extra rather than
                    // through RepairedPicStore.
                    featureName = "动态照片";
                    int status = bundle.getInt("status");
                    if (status == 0) {
                        RepairedPIC repairedPIC = (RepairedPIC) bundle.getSerializable("repairedPIC");
                        DebugLog.info("插入数据2---" + repairedPIC.getId());
                        // The button text comes from a string resource; if it is missing, the
                        // outer catch ends handling before the dialog is shown.
                        messageDialog.setButtonText(AppTu.getInstance().getResources().getString(R.string.dialog_consult_see));
                        messageDialog.setTitle(featureName + "制作成功，请前往历史记录中查看");
                        messageDialog.setListener(new ConsultDialog.ConsultListener() {
                            @Override
                            public void onConsult() {
                                // The tapped result opens the motion history screen with the
                                // received picture as "extra_pic_bean".
                                Intent intent = new Intent(applicationContext, HistoryMotionActivity.class);
                                intent.putExtra("extra_pic_bean", repairedPIC);
                                applicationContext.startActivity(intent);
                            }
                        });
                    } else {
                        // The failure title joins the feature name, a line break and the reported
                        // error, or the generic text when none was sent.
                        String Exception = bundle.getString("Exception");
                        if (TextUtils.isEmpty(Exception)) {
                            Exception = "未知异常";
                        }
                        messageDialog.setButtonText("确定");
                        messageDialog.setTitle(featureName + "制作失败\n" + Exception);
                    }
                    // Shown on both outcomes; on failure no listener is set here, so the button
                    // only carries the "确定" text.
                    messageDialog.showDialog();
                } else if (type.equals("Age")) {
                    // Age results have no status check: the success dialog is always shown, and
                    // PicPath is handed on as "extra_current_path".
                    String PicPath = bundle.getString("PicPath");
                    messageDialog.setButtonText(AppTu.getInstance().getResources().getString(R.string.dialog_consult_see));
                    messageDialog.setTitle("年龄变化制作成功，请前往查看！");
                    messageDialog.setListener(new ConsultDialog.ConsultListener() {
                        @Override
                        public void onConsult() {
                            Intent intent = new Intent(applicationContext, RepairAgeActivityNew.class);
                            intent.putExtra("extra_current_path", PicPath);
                            applicationContext.startActivity(intent);
                        }
                    });
                    messageDialog.showDialog();
                }else if(type.equals("AgainOptimize")){  // 画作二次优化
                    // Status 0 opens a success dialog that leads to AgainOptimizeActivity; any
                    // other value shows a fail dialog.
                    int status = bundle.getInt("status");
                    if(status == 0){
                        // The returned path is passed on as "originalPath".
                        String PicPath = bundle.getString("PicPath");
                        PaintingStatusDialog paintingStatusDialog = new PaintingStatusDialog(applicationContext,
                                "画作优化成功", false, false, true, new PaintingStatusDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(applicationContext, AgainOptimizeActivity.class);
                                intent.putExtra("originalPath", PicPath);
                                applicationContext.startActivity(intent);
                            }
                        }, 0, null);
                        paintingStatusDialog.showDialog();

                    }else {
                        // Unlike the other failure branches, no fallback text is substituted, null
                        // is given for the task id, and no record is updated.
                        String Exception = bundle.getString("Exception");
                        new FailDialog(applicationContext, "画作优化失败", Exception,
                                new FailDialog.ActionListener() {
                                    @Override
                                    public void onBack() {

                                    }

                                    @Override
                                    public void onClone() {

                                    }
                                }, R.mipmap.iv_painting_fail, null ,-1,"再画一张").showDialog();
                    }
                }
                else if (type.equals("AI音乐")) {
                    // Status 0 offers to open the player; other values mark the task failed and
                    // show a fail dialog.
                    int status = bundle.getInt("status");
                    if (status == 0) {
                        messageDialog.setButtonText(AppTu.getInstance().getResources().getString(R.string.dialog_consult_see));
                        messageDialog.setTitle("AI音乐制作成功，请前往查看！");
                        messageDialog.setListener(new ConsultDialog.ConsultListener() {
                            @Override
                            public void onConsult() {
                                // The picture is read from the store when the user taps, not when
                                // the broadcast arrives, so it is whatever the store holds at that
                                // moment.
                                RepairedPIC pic = RepairedPicStore.getInstance().getRepairedPic();
                                Intent intent = new Intent(applicationContext, MusicPlayerActivity.class);
                                // MusicPlayerActivity receives the picture under the key "date".
                                intent.putExtra("date", pic);
                                applicationContext.startActivity(intent);
                            }
                        });
                        messageDialog.showDialog();
                    } else {
                        // Marks the task "FAILED" the same way as the drawing failure path, but
                        // without notifying observers afterwards.
                        String taskId = bundle.getString("taskId");
                        RepairedPicDao.getInstance().updatePathAndSize(taskId,null,0,0,"FAILED");
                        String Exception1 = bundle.getString("Exception");
                        if (TextUtils.isEmpty(Exception1)) {
                            Exception1 = "未知异常";
                        }
                        // The floating view, when enabled, shows the task id alongside the fail
                        // dialog.
                        if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                            FloatingViewManager.getInstance().showMessage(taskId);
                        }
                        // Same empty callbacks and icon as the drawing failure; only the title and
                        // retry text differ.
                        new FailDialog(applicationContext, "AI音乐制作失败", Exception1,
                                new FailDialog.ActionListener() {
                                    @Override
                                    public void onBack() {

                                    }

                                    @Override
                                    public void onClone() {

                                    }
                                }, R.mipmap.iv_painting_fail,  taskId,-1, "再做一首").showDialog();
                    }
                }
            }
        }catch (Resources.NotFoundException exception){

        }
    }
}
