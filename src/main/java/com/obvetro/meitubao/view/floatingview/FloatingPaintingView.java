/*
 * Runs a floating overlay that shows the state of a background painting task through a ring
 * progress bar, a status icon and a short label. Callers report progress with setTextMsg and
 * setProgress, then call showSuccess or showFailure, which store either the finished RepairedPIC
 * or a task id with a list position. A tap reaches openResult, which reads that stored state: a
 * result opens a viewer, a task id reloads the record from the database and reopens the matching
 * creation screen, and with neither a modal progress dialog opens. That dialog is refreshed by a
 * Handler that rereads PaintTaskSocket's status every 400 ms, stopping on SUCCESS, FAILED or a
 * dialog button.
 */
package com.obvetro.meitubao.view.floatingview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.PrefsHelper;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.activity.AICartoontActivity;
import com.obvetro.meitubao.view.activity.AIChangeActivity;
import com.obvetro.meitubao.view.activity.AICodeActivity;
import com.obvetro.meitubao.view.activity.AIExtendActivity;
import com.obvetro.meitubao.view.activity.AIFaceActivity;
import com.obvetro.meitubao.view.activity.AILogoActivity;
import com.obvetro.meitubao.view.activity.AIPaintingActivity;
import com.obvetro.meitubao.view.activity.AIPetActivity;
import com.obvetro.meitubao.view.activity.AIRenovationActivity;
import com.obvetro.meitubao.view.activity.AIVideoActivity;
import com.obvetro.meitubao.view.activity.AIWordArtActivity;
import com.obvetro.meitubao.view.activity.MusicPlayerActivity;
import com.obvetro.meitubao.view.activity.UnlockPaintingsNewActivity;
import com.obvetro.meitubao.view.activity.restore.portray.ProtrayMakingActivity;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;

import java.util.ArrayList;
import java.util.List;

public class FloatingPaintingView extends FloatingMagnetView {
    public Context context;
    public ImageView statusIcon;
    public ConstraintLayout rootLayout;
    public FailDialog failDialog;

    //记录视图当前的状态
    public String status = "connect";
    public PaintingStatusDialog progressDialog;
    /**
     * Task id recorded by showFailure and cleared by showSuccess. When it is non-empty and
     * repairedPic is null, openResult loads the record from the database instead of opening the
     * progress dialog.
     */
    public String paintingsId = null;
    /**
     * List position recorded by showFailure. openResult forwards it as "selectPositionItem" only
     * for the Face-Optimize and Photography screens.
     */
    public int selectPosition;
    /**
     * Polling handler created by initHandler. It is set to null when the task reaches SUCCESS or
     * FAILED, or when either dialog button is pressed, which ends the 400 ms loop.
     */
    public Handler handler;
    /**
     * Finished result stored by showSuccess. openResult checks it before paintingsId. setTextMsg,
     * setProgress and showFailure all reset it to null, so a tap made while work is running never
     * opens an old result.
     */
    public RepairedPIC repairedPic;

    public RingProgressBarView progressBar;
    public TextView msgText;

    /**
     * Inflates the layout into this view and looks up its children. It then starts in the
     * "connecting" state with the ring progress visible.
     */
    public FloatingPaintingView(@NonNull Context context, @LayoutRes int layoutId) {
        super(context, null);
        this.context = context;
        View.inflate(context, layoutId, this);
        progressBar = findViewById(R.id.progress);
        progressBar.setText("连接中");

        statusIcon = findViewById(R.id.iv_succ);
        msgText = findViewById(R.id.tv_msg);
        progressBar.setShowProgress(true);
        rootLayout = findViewById(R.id.cli_main);
        // Called last because updateBackground does nothing until rootLayout has been found. The
        // side comes from the saved FLOATING_LEFT preference.
        updateBackground(PrefsHelper.getInstance().getBoolean("FLOATING_LEFT"));
    }

    /**
     * Opens the modal progress dialog on the application context and builds the failure dialog
     * that the poll loop shows later. It then starts polling. Both dialog buttons do the same
     * thing: they drop every queued poll message and null the handler, which stops the refresh.
     */
    public final void showMakingDialog() {
        // Takes the socket's current status so that the field starts in step with the first poll.
        status = PaintTaskSocket.getInstance().status;

        Context mContext = AppTu.getInstance().getAppContext();
        String msg;
        msg = AppTu.getInstance().getString(R.string.paintings_msg);
        PaintingStatusDialog.OnActionListener listener = new PaintingStatusDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                if (getTaskHandler(FloatingPaintingView.this) != null) {
                    getTaskHandler(FloatingPaintingView.this).removeCallbacksAndMessages(null);
                    setTaskHandler(FloatingPaintingView.this, null);
                }
            }

            @Override
            public void onCancel() {
                if (getTaskHandler(FloatingPaintingView.this) != null) {
                    getTaskHandler(FloatingPaintingView.this).removeCallbacksAndMessages(null);
                    setTaskHandler(FloatingPaintingView.this, null);
                }
            }
        };
        progressDialog = new PaintingStatusDialog(mContext, msg, null,
                false, false, true, listener);
        progressDialog.setProcessText("正在制作中");
        progressDialog.showDialog();
        FailDialog.ActionListener listener1 = new FailDialog.ActionListener() {
            @Override
            public void onClone() {
            }

            @Override
            public void onBack() {

            }
        };

        PaintTaskSocket.getInstance();
        // Built before polling begins so the FAILED branch can always find it. Its message is the
        // socket's progressText as it stands now, not as it is when the dialog is shown.
        failDialog = new FailDialog(AppTu.getInstance(), "画作制作失败", PaintTaskSocket.getInstance().progressText,
                listener1, R.mipmap.iv_painting_fail, PaintTaskSocket.taskId, -1, "再画一张");
        // Order matters. initHandler replaces the handler field, and only then does the first
        // message 0 start the self-rescheduling loop.
        initHandler();
        handler.sendEmptyMessage(0);
        DebugLog.info("showDialogPaintings");
    }

    @Override
    public void openResult() {
        if (repairedPic!=null){
            FloatingViewManager.getInstance().removeFloatingView();
            // Video and Music results go to their players with the record in the "date" extra.
            // Every other type goes to the unlock viewer.
            if ("Video".equals(repairedPic.getControlNetType())) {
                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIVideoActivity");
                Intent intent = new Intent(AppTu.getInstance().getAppContext(), AIVideoActivity.class);
                intent.putExtra("date", repairedPic);
                AppTu.getInstance().getAppContext().startActivity(intent);
            } else if ("Music".equals(repairedPic.getControlNetType())) {
                Intent intent = new Intent(AppTu.getInstance().getAppContext(), MusicPlayerActivity.class);
                intent.putExtra("date", repairedPic);
                AppTu.getInstance().getAppContext().startActivity(intent);
            } else {
                Intent intent = new Intent(AppTu.getInstance().getAppContext(), UnlockPaintingsNewActivity.class);
                intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                intent.putExtra("SHOW_AGAIN", 1);
                List<RepairedPIC> repairedPics = new ArrayList<>();
                repairedPics.add(repairedPic);
                // The viewer receives its data through PaintingCache as a one-item list, not
                // through the intent.
                PaintingCache.getInstance().setPaintings(repairedPics);
                intent.putExtra("type", 0);
                intent.putExtra("FREE_DOWNLOAD", true);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context rather than from an Activity. Only this branch sets it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("FREE_LOOK", true);
                AppTu.getInstance().getAppContext().startActivity(intent);
            }
        }else if (!TextUtils.isEmpty(paintingsId)){
            FloatingViewManager.getInstance().removeFloatingView();
            // The floating view has already been removed at this point. If no row matches the id,
            // the method returns and nothing is opened.
            List<RepairedPIC> repairedPICS = RepairedPicDao.getInstance().queryPics("PaintingsId=?", new String[]{paintingsId});
            if (repairedPICS == null || repairedPICS.isEmpty()) return;
            RepairedPIC repairedPic = repairedPICS.get(0);
            // The screens started below receive only JUMP_TYPE 0 in the intent. The record reaches
            // them only through RepairedPicStore. Each branch calls finishActivity with the
            // target's class name before starting it.
            RepairedPicStore.getInstance().setRepairedPic(repairedPic);
            // A null or empty type goes to AIPaintingActivity, as any unknown type does in the
            // final else. Matching is case-sensitive: "logo" selects AILogoActivity, but "Logo"
            // falls through to AIPaintingActivity.
            if (TextUtils.isEmpty(repairedPic.getControlNetType())) {
                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIPaintingActivity");
                Intent intent = new Intent(AppTu.getInstance().getAppContext(), AIPaintingActivity.class);
                intent.putExtra("JUMP_TYPE", 0);
                AppTu.getInstance().getAppContext().startActivity(intent);
            } else if (repairedPic.getControlNetType().equals("Wordart")) {
                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIWordArtActivity");
                Intent intent = new Intent(AppTu.getInstance().getAppContext(), AIWordArtActivity.class);
                intent.putExtra("JUMP_TYPE", 0);
                AppTu.getInstance().getAppContext().startActivity(intent);
            } else if (repairedPic.getControlNetType().equals("Renovation")) {
                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIRenovationActivity");
                Intent intent = new Intent(AppTu.getInstance().getAppContext(), AIRenovationActivity.class);
                intent.putExtra("JUMP_TYPE", 0);
                AppTu.getInstance().getAppContext().startActivity(intent);
            } else if (repairedPic.getControlNetType().equals("Change")) {
                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIChangeActivity");
                Intent intent = new Intent(AppTu.getInstance().getAppContext(), AIChangeActivity.class);
                intent.putExtra("JUMP_TYPE", 0);
                AppTu.getInstance().getAppContext().startActivity(intent);
            } else if (repairedPic.getControlNetType().equals("QRcode")) {
                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AICodeActivity");
                Intent intent = new Intent(AppTu.getInstance().getAppContext(), AICodeActivity.class);
                intent.putExtra("JUMP_TYPE", 0);
                AppTu.getInstance().getAppContext().startActivity(intent);
            } else if (repairedPic.getControlNetType().equals("Cartoon")) {
                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AICartoontActivity");
                Intent intent = new Intent(AppTu.getInstance().getAppContext(), AICartoontActivity.class);
                intent.putExtra("JUMP_TYPE", 0);
                AppTu.getInstance().getAppContext().startActivity(intent);
            } else if (repairedPic.getControlNetType().equals("Pet")) {
                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIPetActivity");
                Intent intent = new Intent(AppTu.getInstance().getAppContext(), AIPetActivity.class);
                intent.putExtra("JUMP_TYPE", 0);
                AppTu.getInstance().getAppContext().startActivity(intent);
            } else if (repairedPic.getControlNetType().equals("logo")) {
                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AILogoActivity");
                Intent intent = new Intent(AppTu.getInstance().getAppContext(), AILogoActivity.class);
                intent.putExtra("JUMP_TYPE", 0);
                AppTu.getInstance().getAppContext().startActivity(intent);
            } else if (repairedPic.getControlNetType().equals("Extend-Optimize")) {
                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIExtendActivity");
                Intent intent = new Intent(AppTu.getInstance().getAppContext(), AIExtendActivity.class);
                intent.putExtra("JUMP_TYPE", 0);
                AppTu.getInstance().getAppContext().startActivity(intent);

            } else if (repairedPic.getControlNetType().equals("Face-Optimize")) {
                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIFaceActivity");
                Intent intent = new Intent(AppTu.getInstance().getAppContext(), AIFaceActivity.class);
                intent.putExtra("JUMP_TYPE", 0);
                // Worked case: showFailure("abc", 3) followed by a Face-Optimize record sends
                // selectPositionItem 3 to this screen.
                intent.putExtra("selectPositionItem", selectPosition);
                AppTu.getInstance().getAppContext().startActivity(intent);

            } else if (repairedPic.getControlNetType().equals("Photography")) {
                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.restore.portray.ProtrayMakingActivity");
                Intent intent = new Intent(AppTu.getInstance().getAppContext(), ProtrayMakingActivity.class);
                intent.putExtra("JUMP_TYPE", 0);
                intent.putExtra("selectPositionItem", selectPosition);
                AppTu.getInstance().getAppContext().startActivity(intent);

            } else if (repairedPic.getControlNetType().equals("Video")) {
                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIVideoActivity");
                Intent intent = new Intent(AppTu.getInstance().getAppContext(), AIVideoActivity.class);
                intent.putExtra("date", repairedPic);
                AppTu.getInstance().getAppContext().startActivity(intent);
            } else if (repairedPic.getControlNetType().equals("Music")) {
                Intent intent = new Intent(AppTu.getInstance().getAppContext(), MusicPlayerActivity.class);
                intent.putExtra("date", repairedPic);
                AppTu.getInstance().getAppContext().startActivity(intent);
            } else {
                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIPaintingActivity");
                Intent intent = new Intent(AppTu.getInstance().getAppContext(), AIPaintingActivity.class);
                intent.putExtra("JUMP_TYPE", 0);
                AppTu.getInstance().getAppContext().startActivity(intent);
            }
        }else {
            // With no result and no task id the task is taken to be still running, so the tap
            // opens the progress dialog.
            showMakingDialog();
        }
    }

    public void setIconImage(@DrawableRes int resId) {

    }

    @Override
    public void updateBackground(boolean isLeft) {
        if (rootLayout != null) {
            Context context = AppTu.getInstance().getAppContext();
            if (context == null) {
                context = getContext();
            }
            if (isLeft) {
                rootLayout.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.floating_right_bg));
            } else {
                rootLayout.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.floating_left_bg));
            }

            if (progressBar != null) {
                progressBar.applyThemeColors(context);
            }
            if (msgText != null) {
                msgText.setTextColor(ContextCompat.getColor(context, R.color.tv_color));
            }
        }
    }


    public RepairedPIC getRepairedPIC() {
        return repairedPic;
    }

    public void setRepairedPIC(RepairedPIC repairedPIC) {
        this.repairedPic = repairedPIC;
    }

    /**
     * Posts the update to the progress bar's message queue, so it may be called from a thread
     * other than the UI thread. isStopped is checked when the Runnable runs, not when it is
     * posted, so a stop in between skips the update. The icon and label are hidden and repairedPic
     * is cleared, but paintingsId is left unchanged.
     */
    public void setTextMsg(final String msg) {
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                FloatingPaintingView view = FloatingPaintingView.this;
                if (view.isStopped) return;
                getStatusIcon(view).setVisibility(View.GONE);
                setRepairedPic(FloatingPaintingView.this, null);
                getMsgText(FloatingPaintingView.this).setVisibility(View.GONE);
                getProgressBar(FloatingPaintingView.this).setText(msg);
                Context context = AppTu.getInstance().getAppContext();
                if (context == null) {
                    context = FloatingPaintingView.this.getContext();
                }
                getProgressBar(FloatingPaintingView.this).applyThemeColors(context);
            }
        });
    }

    /**
     * Unlike setTextMsg this runs on the caller's thread, and since it touches views directly it
     * must be called on the UI thread. It shows the label with the "check progress" text and
     * clears repairedPic. The progress string goes straight to the bar, which animates over 1000
     * ms.
     */
    public void setProgress(String progress) {
        if (isStopped) return;
        if (progressBar == null) {
            // Looks the bar up again if the field is null, and returns when the layout has no such
            // view.
            progressBar = findViewById(R.id.progress);
        }
        if (progressBar == null) return;
        statusIcon.setVisibility(View.GONE);
        repairedPic = null;
        msgText.setVisibility(VISIBLE);
        msgText.setText("查看进度");
        Context context = AppTu.getInstance().getAppContext();
        if (context == null) {
            context = getContext();
        }
        msgText.setTextColor(ContextCompat.getColor(context, R.color.tv_color));
        if (progressBar!=null){
            progressBar.setProgress(progress);
           progressBar.setAnimationDuration(1000L);
        }
    }

    /**
     * Clears paintingsId and stores the result, so a later tap takes openResult's first branch.
     * The ring is hidden and the success icon shown.
     */
    public void showSuccess(RepairedPIC repairedPIC) {
        try {

            paintingsId = null;
            repairedPic = repairedPIC;
            progressBar.setShowProgress(false);
            Context context = AppTu.getInstance().getAppContext();
            if (context == null) {
                context = getContext();
            }
            statusIcon.setImageDrawable(ContextCompat.getDrawable(context,
                    R.mipmap.iv_make_succ));
            statusIcon.setVisibility(View.VISIBLE);
            try {
                if (progressBar != null) {
                    // "-2" is the value also used by showFailure when it hides progress. Any
                    // exception the bar throws here is ignored, so the rest of the method still
                    // runs.
                    progressBar.setProgress("-2");
                }
            } catch (Exception e) {
            }
            // When AppConfig.showResultDirectly is set, the floating view is removed and the
            // result opens at once with the same extras openResult uses. Otherwise the label
            // changes to "view now" and waits for a tap.
            if (AppConfig.showResultDirectly) {
                FloatingViewManager.getInstance().removeFloatingView();
                // The emptiness check comes first so that a null type goes to the unlock viewer
                // instead of throwing.
                if (!TextUtils.isEmpty(repairedPIC.getControlNetType()) && repairedPIC.getControlNetType().equals("Music")) {
                    Intent intent = new Intent(AppTu.getInstance().getAppContext(), MusicPlayerActivity.class);
                    intent.putExtra("date", repairedPic);
                    AppTu.getInstance().getAppContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(AppTu.getInstance().getAppContext(), UnlockPaintingsNewActivity.class);
                    intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                    intent.putExtra("SHOW_AGAIN", 1);
                    List<RepairedPIC> repairedPics = new ArrayList<>();
                    repairedPics.add(repairedPic);
                    PaintingCache.getInstance().setPaintings(repairedPics);
                    intent.putExtra("type", 0);
                    intent.putExtra("FREE_DOWNLOAD", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("FREE_LOOK", true);
                    AppTu.getInstance().getAppContext().startActivity(intent);
                }

            } else {
                msgText.setVisibility(VISIBLE);
                msgText.setText("立即查看");
                msgText.setTextColor(ContextCompat.getColor(context, R.color.tv_color));
            }
        }catch (Resources.NotFoundException e){

        }

    }
    /**
     * Records the failed task so that a tap reloads it from the database, and clears any stored
     * result. With an empty taskId the label is hidden, and a later tap falls through to
     * showMakingDialog. The label text and colour are still set even when it is hidden.
     */
    public void showFailure(String taskId, int position) {
        this.paintingsId = taskId;
        this.selectPosition=position;
        repairedPic=null;
        if (!TextUtils.isEmpty(taskId)){
            msgText.setVisibility(VISIBLE);
        }else {
            msgText.setVisibility(View.GONE);
        }

        progressBar.setShowProgress(false);
        Context context = AppTu.getInstance().getAppContext();
        if (context == null) {
            context = getContext();
        }
        statusIcon.setImageDrawable(ContextCompat.getDrawable(context,
                R.mipmap.iv_make_fail));
        statusIcon.setVisibility(View.VISIBLE);
        msgText.setText("再画一张");
        msgText.setTextColor(ContextCompat.getColor(context, R.color.tv_color));
        if (progressBar!=null){
            progressBar.setProgress("-2");
        }

    }

    /**
     * These static accessors give the anonymous Runnable and Handler direct access to the view's
     * fields. setRepairedPic returns the value it was given.
     */
    public static ImageView getStatusIcon(FloatingPaintingView view) {
        return view.statusIcon;
    }

    public static RepairedPIC setRepairedPic(FloatingPaintingView view, RepairedPIC repairedPic) {
        view.repairedPic = repairedPic;
        return repairedPic;
    }

    public static TextView getMsgText(FloatingPaintingView view) {
        return view.msgText;
    }

    public static RingProgressBarView getProgressBar(FloatingPaintingView view) {
        return view.progressBar;
    }

    // Polls the socket status every 400 ms and updates the making dialog until the task ends
    @SuppressLint("HandlerLeak")
    public final void initHandler() {
        // The no-argument Handler binds to the Looper of the thread that calls initHandler. That
        // thread must have a Looper, and since this handler updates dialogs it needs to be the UI
        // thread. Each non-terminal case queues the next message 0 after 400 ms.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The status is reread on every tick. This view only reads the socket's state and
                // never changes it.
                status = PaintTaskSocket.getInstance().status;
                switch (status) {
                    // While the task is queued, the dialog shows the socket's pendingPosition as
                    // the number of tasks ahead.
                    case "PENDING":
                        if (getProgressDialog(FloatingPaintingView.this) != null) {
                            getProgressDialog(FloatingPaintingView.this).setProcessText("等待制作中");
                            getProgressDialog(FloatingPaintingView.this).updateStatus("排队制作中，您前面还有" + PaintTaskSocket.getInstance().pendingPosition + "位");
                        }
                        getTaskHandler(FloatingPaintingView.this).sendEmptyMessageDelayed(0, 400);
                        break;
                    // "connect" is also the field's initial value, so a tick that arrives before
                    // the socket reports anything lands here.
                    case "connect":
                        getProgressDialog(FloatingPaintingView.this).setProcessText("正在连接中");
                        getProgressDialog(FloatingPaintingView.this).updateStatus(AppTu.getInstance().getAppContext().getString(R.string.paintings_msg));
                        getTaskHandler(FloatingPaintingView.this).sendEmptyMessageDelayed(0, 400);
                        break;
                    // A terminal state: the dialog is closed and the loop ends without queuing
                    // another message.
                    case "SUCCESS":
                        if (getProgressDialog(FloatingPaintingView.this) != null) {
                            getProgressDialog(FloatingPaintingView.this).dismissDialog();
                        }
                        if (getTaskHandler(FloatingPaintingView.this) != null) {
                            getTaskHandler(FloatingPaintingView.this).removeCallbacksAndMessages(null);
                            setTaskHandler(FloatingPaintingView.this, null);
                        }
                        break;
                    // Also terminal. The failure dialog is shown only if it is not already
                    // showing, so a repeated tick cannot open it twice.
                    case "FAILED":
                        if (getProgressDialog(FloatingPaintingView.this) != null) {
                            getProgressDialog(FloatingPaintingView.this).dismissDialog();
                        }
                        if (getTaskHandler(FloatingPaintingView.this) != null) {
                            getTaskHandler(FloatingPaintingView.this).removeCallbacksAndMessages(null);
                            setTaskHandler(FloatingPaintingView.this, null);
                        }

                        if (!failDialog.isShowing()) {
                            failDialog.showDialog();
                        }
                        break;
                    case "PROGRESS":
                        if (getProgressDialog(FloatingPaintingView.this) != null) {
                            // A progress text of "0%" is replaced with the generic making text.
                            // Any other value, for example "42%", is shown as is.
                            if (PaintTaskSocket.getInstance().progressText.equals("0%")) {
                                getProgressDialog(FloatingPaintingView.this).setProcessText("正在制作中");
                            } else {
                                getProgressDialog(FloatingPaintingView.this).setProcessText(PaintTaskSocket.getInstance().progressText);
                            }
                            getProgressDialog(FloatingPaintingView.this).updateStatus(AppTu.getInstance().getString(R.string.paintings_msg));
                        }
                        getTaskHandler(FloatingPaintingView.this).sendEmptyMessageDelayed(0, 400);
                        break;
                    case "PACKING":
                        if (getProgressDialog(FloatingPaintingView.this) != null) {
                            getProgressDialog(FloatingPaintingView.this).setProcessText("获取结果中");
                            getProgressDialog(FloatingPaintingView.this).updateStatus(AppTu.getInstance().getString(R.string.paintings_msg));
                        }
                        getTaskHandler(FloatingPaintingView.this).sendEmptyMessageDelayed(0, 400);
                        break;
                    // Any unrecognised status keeps the loop running with the generic making text.
                    default:
                        if (getProgressDialog(FloatingPaintingView.this) != null) {
                            getProgressDialog(FloatingPaintingView.this).setProcessText("正在制作中");
                            getProgressDialog(FloatingPaintingView.this).updateStatus(AppTu.getInstance().getString(R.string.paintings_msg));
                        }
                        getTaskHandler(FloatingPaintingView.this).sendEmptyMessageDelayed(0, 400);
                        break;
                }
            }
        };
    }

    public static PaintingStatusDialog getProgressDialog(FloatingPaintingView view) {
        return view.progressDialog;
    }

    public static Handler getTaskHandler(FloatingPaintingView view) {
        return view.handler;
    }

    /**
     * Passing null here is how the dialog listeners and the terminal states end polling. The
     * non-terminal cases call through getTaskHandler without a null check.
     */
    public static Handler setTaskHandler(FloatingPaintingView view, Handler handler) {
        view.handler = handler;
        return handler;
    }
}
