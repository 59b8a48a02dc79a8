/*
 * An Android screen for a rewards centre. It shows a seven-day sign-in streak, a daily task list,
 * a list of partner apps to download, and a row of treasure boxes unlocked by activity points. All
 * of these are drawn from the shared SessionState.centersInfo. reload fetches that data on a pool
 * thread and posts MSG_SIGN_UPDATE to the main-thread handler, which redraws the streak, the sign
 * button and the adapters through refreshData. Each claim path clears a canGet flag locally, calls
 * MeituApi off the main thread, then returns to the UI thread to refresh the counts and float
 * reward labels through addRewards and showRewardViews. The labels animate one at a time, using
 * the child order of mRelaReward as their queue. bindViews must run before initViews, and
 * SignAdapter reads the seven AppConfig sign-reward entries that the first sign update caches.
 */
package com.obvetro.meitubao.view.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvetro.meitubao.Infos.CentersInfo;
import com.obvetro.meitubao.Infos.ShareContent;
import com.obvetro.meitubao.Infos.ShareInfo;
import com.obvetro.meitubao.Infos.SharePopInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.connect.ConnectionManager;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DateUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PrefsHelper;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.ImageTextView;
import com.obvetro.meitubao.view.ui.WarningDialog;
import com.obvetro.meitubao.view.ui.dialog.ConsultDialog;
import com.obvetro.meitubao.view.ui.dialog.PosterShareDialog;
import com.obvetro.meitubao.view.ui.dialog.RewardDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The View.OnClickListener side handles the header, sign, raffle and promotion clicks in onClick.
 * The MessageListener side is registered with ConnectionManager in onCreate and removed in
 * onDestroy, and onUserUpdated uses it to redraw the balance label.
 */
public class WelfareActivity extends BaseActivity implements View.OnClickListener, MessageListener {
    private LinearLayout mLlMyIntegral;
    /**
     * These labels are looked up in bindViews. mTvLiveness shows the activity points for the
     * current streak day, and mTvVideo labels the sign button. mTvSignNumer holds the streak
     * sentence, mHuoyueDesc the current activity total, mTvNumber the raffle count, and
     * mTvMyIntegral the user's diamonds balance.
     */
    TextView mTvMyIntegral, mTvReward, mTvNumber, mTvTitleDay2, mHuoyueDesc,
            mTvLiveness, mTvVideo, mTvSignNumer, mTvShareWork;
    /**
     * mRelSign is the seven-cell streak grid and mRecyTask the daily task list. mRecyDownload is
     * the partner-app list and mRelLiveness the horizontal row of treasure boxes. initViews
     * attaches their layout managers and adapters.
     */
    private RecyclerView mRelLiveness, mRecyTask, mRecyDownload, mRelSign;
    private ImageTextView mTvFollow;
    /**
     * True while a chain of reward labels is animating. showRewardViews starts a chain only when
     * this is false. Labels added during a chain simply join mRelaReward, and onAnimationEnd picks
     * them up in child order until none remain.
     */
    private boolean isAnimating = false;
    /**
     * Built eagerly so the share task button always has a non-null object to pass, even if it is
     * tapped before the background prepareShare has filled in title, text, link and image.
     */
    private ShareContent shareContent = new ShareContent();
    /**
     * prepareShare sets this from the cached JSON under TUQU_SHARE_INFO, or from built-in default
     * text, link, title and image URL when that cache entry is absent.
     */
    private ShareInfo mShareInfo;
    private LayoutInflater mInflater;
    /**
     * mShareDialog is offered while the share-app task can still be claimed, and its success
     * callback redraws the task list. mShareDialogAlternative is offered after the reward is
     * taken, and it only stores the share time when the share type is SHARE_APP.
     */
    private PosterShareDialog mShareDialog, mShareDialogAlternative;
    /**
     * A zero-based index into the sign rewards, derived in MSG_SIGN_UPDATE. SignAdapter marks
     * every cell whose position is below it as already signed.
     */
    private int signDays;
    /**
     * mClicSign is the sign button. MSG_SIGN_UPDATE enables or disables it and swaps its
     * background according to the sign entry's canGet flag.
     */
    private ConstraintLayout mReward, mClicSign;
    /**
     * The container for floating reward labels. Its children are stacked down the screen, and the
     * first child is always the next one to animate away.
     */
    private RelativeLayout mRelaReward;
    /**
     * The tv_share_work button shows this dialog after copying the account name. Its button
     * launches the messaging app and sets needRefresh, so the page reloads on return.
     */
    private ConsultDialog mProgressDialog;
    /**
     * Covers the page while an ad loads on the ad sign-in path. It is hidden when the ad shows,
     * fails, or grants its reward.
     */
    private AdProgressDialog adProgressDialog;
    private String downloadTitle = "下载照片时光机";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        // The layout must be set before bindViews looks up the views. bindViews must then run
        // before initViews, which configures those views and may start reload.
        setContentView(R.layout.act_welfare2);

        bindViews();
        initViews();
        // Registers this page with the connection singleton. onDestroy removes the same listener,
        // so the singleton stops referring to a finished activity.
        ConnectionManager.getInstance().addListener(this);
    }


    /**
     * Constructed while the activity is built on the main thread, so the handler uses the main
     * looper. Pool threads send it messages to get their UI work done on that thread.
     */
    @SuppressLint("NotifyDataSetChanged")
    private final Handler handler = new Handler(new Handler.Callback() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @SuppressLint({"NotifyDataSetChanged", "DefaultLocale"})
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // MSG_REFRESH fetches the rewards data again. The fetch ends in a further
                // MSG_SIGN_UPDATE or MSG_SHOW_ERROR.
                case MSG_REFRESH:
                    reload();
                    break;
                // msg.obj carries the exception message from reload. The page shows it as a toast
                // and closes, because without data nothing here can be drawn.
                case MSG_SHOW_ERROR:
                    ToastUtils.showToastInApp((String) msg.obj);
                    finish();
                    break;
                case MSG_SIGN_UPDATE:
                    // Without loaded data the update is skipped entirely, and the views keep their
                    // current state.
                    if (SessionState.centersInfo != null && SessionState.centersInfo.getObj() != null) {
                        // The server count becomes a zero-based index. For example, a count of 3
                        // becomes 2, and a count of 0 stays 0 instead of going negative.
                        signDays = SessionState.centersInfo.getObj().getSign().getSignDays();
                        if (signDays > 0) {
                            signDays--;
                        }
                        int size = SessionState.centersInfo.getObj().getSign().getSignRewards().size();
                        // The index is capped to the last reward entry. For example, a count of 9
                        // with seven rewards gives 8, which is capped to 6, so get(signDays) below
                        // stays in range.
                        if (signDays >= size) {
                            signDays = size - 1;
                        }
                        // Shows the activity points of the reward at the adjusted index, formatted
                        // with a leading plus, for example +5.
                        mTvLiveness.setText(String.format("+%d", SessionState.centersInfo.getObj().getSign().getSignRewards().get(signDays).getRewardActivity()));
                        // The sentence uses the adjusted index, not the raw server count. A server
                        // count of 3 therefore reads as a streak of 2.
                        mTvSignNumer.setText(String.format("您已连续签到%s天", signDays));


                        // The first seven sign rewards are copied into AppConfig once and reused
                        // on later visits. SignAdapter reads positions 0 to 6 from these fields,
                        // so the list is expected to hold at least seven entries.
                        if (AppConfig.signRewardPrimary == null) {
                            if (SessionState.centersInfo != null && !SessionState.centersInfo.getObj().getSign().getSignRewards().isEmpty()) {
                                AppConfig.signRewardPrimary = SessionState.centersInfo.getObj().getSign().getSignRewards().get(0);
                                AppConfig.signRewardSecondary = SessionState.centersInfo.getObj().getSign().getSignRewards().get(1);
                                AppConfig.signRewardTertiary = SessionState.centersInfo.getObj().getSign().getSignRewards().get(2);
                                AppConfig.signRewardQuaternary = SessionState.centersInfo.getObj().getSign().getSignRewards().get(3);
                                AppConfig.signRewardQuinary = SessionState.centersInfo.getObj().getSign().getSignRewards().get(4);
                                AppConfig.signRewardSenary = SessionState.centersInfo.getObj().getSign().getSignRewards().get(5);
                                AppConfig.signRewardSeptenary = SessionState.centersInfo.getObj().getSign().getSignRewards().get(6);
                            }
                        }

                        // signDays has just changed, so every grid cell is rebound to update its
                        // done or pending look.
                        signAdapter.notifyDataSetChanged();


                        // canGet true means today is not yet signed. SessionState.isPendingRefresh
                        // then picks the label, and onClick uses the same flag to choose the ad
                        // path or the direct path.
                        if (SessionState.centersInfo.getObj().getSign().getCanGet()) {
                            mClicSign.setEnabled(true);
                            if (SessionState.isPendingRefresh) {
                                mTvVideo.setText("视频签到");
                            } else {
                                mTvVideo.setText("签到");
                            }
                            mClicSign.setBackgroundResource(R.drawable.act_sign_but_bg);
                        } else {
                            // Once today is signed the button is disabled, so further taps never
                            // reach the sign branch of onClick.
                            mClicSign.setEnabled(false);
                            mTvVideo.setText("今日已签到");
                            mClicSign.setBackgroundResource(R.drawable.act_sign_but_no_bg);
                        }
                        // The task list is redrawn from the session data before refreshData runs.
                        // refreshData passes the same list again when it is non-empty.
                        taskAdapter.setTasks(SessionState.centersInfo.getObj().getDailyTask());
                        // getActivity is the user's current activity total. refreshData shows it
                        // and uses it to decide which treasure boxes can be opened.
                        refreshData(SessionState.centersInfo.getObj().getActivity());
                    }
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });
    /**
     * onActivityResult reloads the rewards data when a result comes back with this code.
     */
    private final int requestCode = 0x109;

    /**
     * Created at field initialisation, because the share callbacks and MSG_SIGN_UPDATE call
     * setTasks on it. mRecyTask is given this same instance in initViews.
     */
    private TaskAdapter taskAdapter = new TaskAdapter();
    /**
     * Assigned in initViews. MSG_SIGN_UPDATE notifies it, and the handler only processes messages
     * after onCreate has returned on the main thread.
     */
    private SignAdapter signAdapter;

    /**
     * Runs on a plain background thread started by initViews. It fills shareContent with title,
     * text, link, remote image URL, a local image path and a bitmap, then builds both share
     * dialogs with their callbacks.
     */
    private void prepareShare() {
        // The cache entry is a JSON string parsed into ShareInfo with Gson. When it is missing,
        // the defaults below are used instead.
        if (SessionState.sessionCache.get("TUQU_SHARE_INFO") != null) {
            mShareInfo = new Gson().fromJson(SessionState.sessionCache.get("TUQU_SHARE_INFO"), ShareInfo.class);
        } else {
            mShareInfo = new ShareInfo(new ShareInfo.ShareInfoBean("只需用简单的文字，描述你天马行空的创意灵感，AI即可创作，打造盛世画作。",
                    "https://a.app.qq.com/o/simple.jsp?pkgname=com.obvetro.meitubao", "图趣AI",
                    "http://res.cdn.example/tuquAI/show/poster.jpg"));
        }

        String text = mShareInfo.getShareInfo().getText(); // 分享文本
        final String shareFileName = "share.png";
        // The image path points at share.png in the pic subdirectory of the app's external files
        // area. The path is stored in shareContent before the file is written.
        File shareFile = new File(StorageUtils.getExternalFilesSubDir("pic"), shareFileName); // pic 目录
        String siteUrl = mShareInfo.getShareInfo().getShareUrl(); // 分享链接文本
        String title = mShareInfo.getShareInfo().getTitle(); // 分享标题
        ResourceFileConfig.getParamMap();
        shareContent.setTitle(title);
        shareContent.setText(text);
        shareContent.setSiteUrl(siteUrl);
        shareContent.setImagePath(shareFile.getAbsolutePath());
        shareContent.setImageUrl(mShareInfo.getShareInfo().getShare_imag_url());
        // try-with-resources closes the stream whether or not compress succeeds.
        try (FileOutputStream fos = new FileOutputStream(shareFile)) {
            // The bundled share icon is decoded through the application-wide resources, not the
            // activity's.
            Bitmap thumb = BitmapFactory.decodeResource(AppTu.getInstance().getResources(), R.drawable.app_icon_share);
            // PNG is lossless, so Android ignores the quality value 20 for this format and writes
            // the full image.
            thumb.compress(Bitmap.CompressFormat.PNG, 20, fos);
            shareContent.setImageBitmap(thumb);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both dialogs are built here on the background thread. The task button checks each for
        // null before use, so a tap before this point does nothing.
        mShareDialog = new PosterShareDialog(WelfareActivity.this);
        mShareDialogAlternative = new PosterShareDialog(WelfareActivity.this);
        mShareDialog.setCallback(new PosterShareDialog.ShareCallback() {
            @Override
            public void onShareStart(String platformName) {
            }

            @Override
            public void onShareSuccess(String platformName, int shareType, String shareTypeInfo) {
                // A copy only puts the share text on the clipboard, and email and message shares
                // are ignored. None of these three counts as the share-app task.
                if (platformName.equals("Copy")) {
                    ToastUtils.showToastInApp(getString(R.string.customtoast_already_copied_to_clipboard));
                } else if (platformName.equals("Email")) {

                } else if (platformName.equals("Message")) {

                } else {
                    // Any other platform counts as a completed share. The current time in
                    // milliseconds is stored as a string, and TaskAdapter compares it with today
                    // through DateUtils.isSameDay to turn task 6 into a claim button.
                    PrefsHelper.getInstance().putString("WELFARE_TASK_SHARE_APP_TIME", String.valueOf(System.currentTimeMillis()));
                    if (SessionState.centersInfo != null) {
                        taskAdapter.setTasks(SessionState.centersInfo.getObj().getDailyTask());
                    }
                }
            }

            @Override
            public void onShareFailed(String platformName, String s) {
                // The warning dialog is posted with runOnUiThread, so it is created on the main
                // thread whichever thread reports the failure.
                runOnUiThread(() -> new WarningDialog(WelfareActivity.this, "", getString(R.string.share_failure, s),
                        WelfareActivity.this.getString(R.string.warning_i_know), "", false).show());
            }

            @Override
            public void onShareCancel() {
                ToastUtils.showToastInApp(getString(R.string.share_cancel));
            }
        });
        // This callback serves the dialog offered after the task reward is claimed. It toasts on
        // copy but never redraws the task list.
        mShareDialogAlternative.setCallback(new PosterShareDialog.ShareCallback() {
            @Override
            public void onShareStart(String platformName) {
            }

            @Override
            public void onShareSuccess(String platformName, int shareType, String shareTypeInfo) {
                if (platformName.equals("Copy")) {
                    ToastUtils.showToastInApp(getString(R.string.customtoast_already_copied_to_clipboard));
                } else if (platformName.equals("Email")) {

                } else if (platformName.equals("Message")) {

                }
                // The time is stored only for the SHARE_APP type, which is what the task 6 button
                // passes. Unlike the first callback, this check also covers copy, email and
                // message.
                if (shareTypeInfo.equals("SHARE_APP")) {
                    PrefsHelper.getInstance().putString("WELFARE_TASK_SHARE_APP_TIME", String.valueOf(System.currentTimeMillis()));
                }
            }

            @Override
            public void onShareFailed(String platformName, String s) {
                runOnUiThread(() -> new WarningDialog(WelfareActivity.this, "", getString(R.string.share_failure, s),
                        WelfareActivity.this.getString(R.string.warning_i_know), "", false).show());
            }

            @Override
            public void onShareCancel() {
                ToastUtils.showToastInApp(getString(R.string.share_cancel));
            }
        });
    }

    /**
     * Configures the dialogs, adapters and promotion block once per page. It also starts
     * prepareShare in the background.
     */
    private void initViews() {
        // With no cached sign rewards, the page starts a fetch, shows a toast asking the user to
        // check the network, and asks to close. finish only schedules the close, so the rest of
        // this method still runs.
        if (AppConfig.signRewardPrimary == null) {
            reload();
            ToastUtils.showToastInApp("请检查网络后重试~");
            finish();
        }
        // mLine shows the points hint text held in AppConfig.rewardPointsHint.
        mLine.setText(AppConfig.rewardPointsHint);

        // prepareShare decodes a bitmap and writes a file, so it runs off the main thread.
        new Thread(this::prepareShare).start();

        // The follow dialog's button opens the messaging app so the user can follow the copied
        // account name.
        mProgressDialog = new ConsultDialog(this);
        mProgressDialog.setButtonText("去领取");
        mProgressDialog.setTitle("【图趣AI】公众号已复制，请前往微信搜索公众号，关注后即可领取积分！");
        mProgressDialog.setListener(new ConsultDialog.ConsultListener() {
            @Override
            public void onConsult() {
                // getPackageInfo throws NameNotFoundException when the package is absent, so
                // isInstalled stays false in that case.
                boolean isInstalled = false;
                try {
                    // The app is identified only by its package name, which is also used for the
                    // launch intent below.
                    getPackageManager().getPackageInfo(
                            "com.tencent.mm", 0);
                    isInstalled = true;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // If the package is missing, a warning is shown and nothing is launched.
                if (!isInstalled) {
                    String msg = getString(R.string.warning_wx_app_not_installed);
                    new WarningDialog(WelfareActivity.this, "", msg,
                            WelfareActivity.this.getString(R.string.warning_i_know), "", false).show();
                    return;
                }

                // A package can be installed yet have no launchable activity, which gives a null
                // intent. That case gets the same warning.
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                if (intent == null) {
                    String msg = getString(R.string.warning_wx_app_not_installed);
                    new WarningDialog(WelfareActivity.this, "", msg,
                            WelfareActivity.this.getString(R.string.warning_i_know), "", false).show();
                    return;
                }
                // Set just before leaving the page, so onResume fetches fresh data once when the
                // user returns.
                needRefresh = true;
                // NEW_TASK makes the other app open in its own task instead of on top of this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // Any launch failure is caught and shown as a dialog, and needRefresh stays
                    // set.
                    startActivity(intent);
                } catch (Exception e) {
                    new WarningDialog(WelfareActivity.this, "",
                            "无法启动微信，请确保微信已正确安装", WelfareActivity.this.getString(R.string.warning_i_know), "", false).show();
                }
            }
        });
        // Type 1 is the points icon, matching the codes in TaskAdapter, so the follow row shows a
        // points chip with count 10.
        mTvFollow.bind(1, 10, null);
        // The hint text is replaced with a loading message each time the ad sign-in path shows
        // this dialog.
        adProgressDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false, false, false);


        // TaskAdapter, DownloadAdapter and SignAdapter inflate their rows through this inflater.
        // LivenessAdapter uses its parent's context instead.
        mInflater = LayoutInflater.from(this);
        // Seven columns put the seven streak days in one row, matching SignAdapter.getItemCount.
        GridLayoutManager layoutManager2 = new GridLayoutManager(this, 7);
        mRelSign.setLayoutManager(layoutManager2);
        // Created after mInflater, which its onCreateViewHolder needs.
        signAdapter = new SignAdapter();
        // 设置适配器
        mRelSign.setAdapter(signAdapter);

        // The task and download lists scroll vertically with CenterLayoutManager. The treasure box
        // row scrolls horizontally.
        CenterLayoutManager layoutManager = new CenterLayoutManager(this, RecyclerView.VERTICAL, false);
        // 设置布局管理器
        mRecyTask.setLayoutManager(layoutManager);
        mRecyTask.setAdapter(taskAdapter);

        CenterLayoutManager layoutManager3 = new CenterLayoutManager(this, RecyclerView.VERTICAL, false);
        // 设置布局管理器
        mRecyDownload.setLayoutManager(layoutManager3);
        mRecyDownload.setAdapter(downloadAdapter);


        // mRelLiveness is the horizontal treasure box row. livenessAdapter fills it from
        // refreshData.
        CenterLayoutManager layoutManager4 = new CenterLayoutManager(this, RecyclerView.HORIZONTAL, false);
        // 设置布局管理器
        mRelLiveness.setLayoutManager(layoutManager4);
        mRelLiveness.setAdapter(livenessAdapter);

        // The config value under display_promotion_view decides whether the promotion block is
        // shown.
        String promotionVIewName = "display_promotion_view";
        String param = ResourceFileConfig.getParam(promotionVIewName);
        View promotionView = findViewById(R.id.v_promotion);
        // Only the exact string 1 shows the block and wires its description and register clicks to
        // onClick.
        if (param.equals("1")) {
            promotionView.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_promotionDes).setOnClickListener(this);
            findViewById(R.id.tv_promotion).setOnClickListener(this);
        } else {
            // Any other value hides the block, and its two child views get no click handlers.
            promotionView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view the page uses and attaches this activity as the click listener for the
     * header, raffle, share-work and sign controls.
     */
    private void bindViews() {
        mLlMyIntegral = findViewById(R.id.ll_myIntegral);
        mTvMyIntegral = findViewById(R.id.tv_myIntegral);
        // Tapping the balance row opens the top-up page from onClick.
        mLlMyIntegral.setOnClickListener(this);

        mRelaReward = findViewById(R.id.rela_reward);

        // tv_medium is stored as mLine and later shows AppConfig.rewardPointsHint.
        mLine = findViewById(R.id.tv_medium);
        mReward = findViewById(R.id.cli_reward);
        mTvReward = findViewById(R.id.tv_reward);


        // The back arrow and the raffle entry are handled in onClick and need no field.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.cli_raffit).setOnClickListener(this);


        mTvShareWork = findViewById(R.id.tv_share_work);
        // tv_share_work on the page, not in a list row, opens the follow dialog.
        mTvShareWork.setOnClickListener(this);


        // An ImageTextView that initViews binds to a fixed points chip.
        mTvFollow = findViewById(R.id.tv_follow);

        mTvTitleDay2 = findViewById(R.id.tv_title_day2);
        mTvSignNumer = findViewById(R.id.tv_sign_numer);
        mHuoyueDesc = findViewById(R.id.tv_huoyuedu);

        mRelLiveness = findViewById(R.id.rel_liveness);
        mTvVideo = findViewById(R.id.tv_video_sign);
        mClicSign = findViewById(R.id.cli_sign);
        // Taps on the sign button go to the cli_sign branch of onClick.
        mClicSign.setOnClickListener(this);
        mTvLiveness = findViewById(R.id.tv_liveness);
        mRelSign = findViewById(R.id.rel_sign);
        mRecyTask = findViewById(R.id.recy_task);

        mTvNumber = findViewById(R.id.tv_number);


        mRecyDownload = findViewById(R.id.recy_download);
    }

    /**
     * Sends each click to the action for its view id. Ids not listed here are ignored.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_myIntegral:
                // Opens PayVipActivity with PAY_TYPE 1 and a label naming this page as the order's
                // source.
                Intent intent = new Intent(WelfareActivity.this, PayVipActivity.class);
                intent.putExtra("PAY_TYPE", 1);
                intent.putExtra("extra_order_from", "个人中心页面充值");
                startActivity(intent);
                break;
            case R.id.tv_share_work:
                // The account name is copied to the clipboard first, so it is ready to paste when
                // the dialog sends the user to the messaging app.
                if (mProgressDialog != null) {
                    AppUtils.copyToClipboard(this, "图趣AI");
                    mProgressDialog.showDialog();
                }
                break;
            case R.id.cli_raffit:
                startActivity(new Intent(this, RaffleActivity.class));
                break;
            case R.id.cli_sign:
                // When SessionState.isPendingRefresh is set, signing requires an ad. The reward
                // callback sends the sign-in request, and the close callback floats the reward
                // labels.
                if (SessionState.isPendingRefresh) {
                    adProgressDialog.setHintText("广告加载中...");
                    adProgressDialog.show();
                    // The dialog stays up until the ad is shown, fails, or grants its reward.
                    AdManager.getInstance(this).showAd(new AdManager.AdCallback() {
                        @Override
                        public void onAdClose() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // onAdClose posts to the UI thread and reads the current sign
                                    // entry. It adds labels only when loaded data exists.
                                    if (SessionState.centersInfo != null && SessionState.centersInfo.getObj() != null) {

                                        CentersInfo.ObjDTO.SignDTO sign = SessionState.centersInfo.getObj().getSign();
                                        int signDays = sign.getSignDays();
                                        List<CentersInfo.ObjDTO.SignDTO.SignRewardsDTO> signRewards = sign.getSignRewards();
                                        // The reward entry is chosen as index signDays − 2. For
                                        // example, signDays 4 reads entry 2. A value below 2 shows
                                        // no labels.
                                        if (signDays >= 2) {
                                            CentersInfo.ObjDTO.SignDTO.SignRewardsDTO signRewardsDTO = signRewards.get(signDays - 2);

                                            // The chosen day's raffle, points and activity amounts
                                            // become floating labels through addRewards.
                                            addRewards(signRewardsDTO.getRewardRaffle(), signRewardsDTO.getRewardPoints(), signRewardsDTO.getRewardActivity(), 6000);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed() {
                            // On failure the dialog is hidden, no request is sent, and the local
                            // sign state is unchanged.
                            adProgressDialog.hide();
                        }

                        @Override
                        public void onAdShown() {
                            // Once the ad is on screen, the loading dialog is no longer needed.
                            adProgressDialog.hide();
                        }

                        @Override
                        public void onRewarded() {
                            // The sign request runs only when data is loaded, because it updates
                            // the sign entry in SessionState.centersInfo.
                            if (SessionState.centersInfo != null && SessionState.centersInfo.getObj() != null) {
                                ThreadPoolOperator.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {
                                            // The local state changes before the request, so the
                                            // button and the streak switch as soon as the UI is
                                            // redrawn. If signIn throws, the catch puts both values
                                            // back and the failure is shown as a toast.
                                            SessionState.centersInfo.getObj().getSign().setCanGet(false);
                                            SessionState.centersInfo.getObj().getSign().setSignDays(SessionState.centersInfo.getObj().getSign().getSignDays() + 1);
                                            // signIn returns an integer that is handed to
                                            // refreshData, which shows it as the current activity
                                            // total.
                                            int result = MeituApi.getInstance().signIn(UserSessionManager.getCurrentUser().getId());
                                            WelfareActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // refreshData touches views, so it is posted to the
                                                    // UI thread.
                                                    refreshData(result);
                                                }
                                            });
                                            // MSG_REFRESH fetches the data again. The streak,
                                            // button and task states are then redrawn from the
                                            // server's values through MSG_SIGN_UPDATE.
                                            handler.sendEmptyMessage(MSG_REFRESH);
                                        } catch (Exception appException) {
                                            // The sign-in did not happen: today is unsigned again
                                            // and the streak goes back one day.
                                            SessionState.centersInfo.getObj().getSign().setCanGet(true);
                                            SessionState.centersInfo.getObj().getSign().setSignDays(SessionState.centersInfo.getObj().getSign().getSignDays() - 1);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showToastInApp(appException.getMessage());
                                                }
                                            });
                                            appException.printStackTrace();
                                        }
                                    }
                                });
                            }
                            // The dialog is hidden right away. The sign request continues on the
                            // pool thread.
                            adProgressDialog.hide();
                        }
                    });


                } else {
                    // The direct path with no ad. An outer pool task submits the inner pool task,
                    // and the outer try only guards that submission.
                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // Without loaded data nothing is sent, and the tap has no visible
                                // effect.
                                if (SessionState.centersInfo != null && SessionState.centersInfo.getObj() != null) {
                                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {

                                            try {
                                                // The local state changes before the request, as in
                                                // the ad path. A redraw during the request already
                                                // shows today as signed.
                                                SessionState.centersInfo.getObj().getSign().setCanGet(false);
                                                SessionState.centersInfo.getObj().getSign().setSignDays(SessionState.centersInfo.getObj().getSign().getSignDays() + 1);
                                                // The returned value again becomes the activity
                                                // total through refreshData, followed by a full
                                                // reload.
                                                int result = MeituApi.getInstance().signIn(UserSessionManager.getCurrentUser().getId());
                                                WelfareActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        refreshData(result);
                                                    }
                                                });
                                                handler.sendEmptyMessage(MSG_REFRESH);
                                            } catch (Exception appException) {
                                                // As in the ad path, a failed sign-in puts both
                                                // values back and says so.
                                                SessionState.centersInfo.getObj().getSign().setCanGet(true);
                                                SessionState.centersInfo.getObj().getSign().setSignDays(SessionState.centersInfo.getObj().getSign().getSignDays() - 1);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.showToastInApp(appException.getMessage());
                                                    }
                                                });
                                                appException.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (Exception appException) {
                                // Only failures while submitting the inner task land here. They
                                // are logged and nothing else happens.
                                appException.printStackTrace();
                            }
                        }
                    });

                }
                break;

            case R.id.iv_promotionDes:
                // Opens the in-app web view with a title and a fixed promotion page address.
                Intent intentPro = new Intent(this, SimpleWebviewActivity.class);
                intentPro.putExtra("EXTRA_TITLE", "自媒体分享");
                intentPro.putExtra("EXTRA_URL", "https://promo.example/p/7jlsk6bl");
                startActivity(intentPro);
                break;
            case R.id.tv_promotion:
                // The register entry of the promotion block opens MediaRegisterActivity.
                startActivity(new Intent(this, MediaRegisterActivity.class));
                break;
        }
    }


    /**
     * This listener event needs no action on this page. Balance updates arrive through
     * onUserUpdated instead.
     */
    @Override
    public void onMessageReceived() {

    }

    /**
     * Fetches the rewards data on a pool thread. On success, MSG_SIGN_UPDATE tells the handler to
     * redraw from SessionState.centersInfo.
     */
    private void reload() {
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // loadWelfareCenters runs synchronously on the worker, so the message below is
                    // sent only after it returns.
                    MeituApi.getInstance().loadWelfareCenters();
                    handler.sendEmptyMessage(MSG_SIGN_UPDATE);
                } catch (AppException appException) {
                    // obtainMessage reuses a pooled Message bound to this handler.
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_SHOW_ERROR;
                    msg.obj = appException.getMessage();
                    // MSG_SHOW_ERROR toasts the message and closes the page. Only AppException is
                    // turned into that message.
                    handler.sendMessage(msg);
                    appException.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying this page's request code trigger a reload. Other results are left
        // to the superclass.
        if (requestCode == this.requestCode) { // 刷新签到数据
            reload();
        }
    }

    /**
     * Both adapters are created at field initialisation. refreshData and onResume can call them
     * before or after initViews attaches them.
     */
    private LivenessAdapter livenessAdapter = new LivenessAdapter();
    private DownloadAdapter downloadAdapter = new DownloadAdapter();

    /**
     * Redraws everything that depends on the activity total and the current user. It runs on the
     * UI thread from the handler and from the claim and sign callbacks.
     */
    void refreshData(Integer activity) {
        // The activity total is shown as plain digits. A null value would be shown as the text
        // null.
        mHuoyueDesc.setText(String.valueOf(activity));

        // The three lists are read only when the download list is present. Otherwise the lists
        // keep their previous rows.
        if (SessionState.centersInfo != null && SessionState.centersInfo.getObj() != null && SessionState.centersInfo.getObj().getDownloadApp() != null) {
            List<CentersInfo.ObjDTO.TreasureBoxDTO> list = SessionState.centersInfo.getObj().getTreasureBox();
            List<CentersInfo.ObjDTO.DownloadAppDTO> listDown = SessionState.centersInfo.getObj().getDownloadApp();
            List<CentersInfo.ObjDTO.DailyTaskDTO> dailyTaskDTOS = SessionState.centersInfo.getObj().getDailyTask();

            // An empty download list leaves both the header and the rows as they were.
            if (!listDown.isEmpty()) {
                // The header describes the first app's reward. Raffle chances take priority over
                // points, so raffle 0 with points 50 gives the points text with 50.
                if (listDown.get(0).getRewardRaffle() > 0) {
                    mTvTitleDay2.setText(String.format("每个应用赠送%d次抽奖机会", listDown.get(0).getRewardRaffle()));
                } else if (listDown.get(0).getRewardPoints() > 0) {
                    mTvTitleDay2.setText(String.format("每个应用赠送%d积分", listDown.get(0).getRewardPoints()));
                }

                downloadAdapter.setApps(SessionState.centersInfo.getObj().getDownloadApp());
            }

            // Each list is pushed only when non-empty, so an empty server list leaves the previous
            // rows on screen.
            if (!dailyTaskDTOS.isEmpty()) {
                taskAdapter.setTasks(dailyTaskDTOS);
            }

            // The boxes receive the same activity total that was shown above. That value decides
            // which boxes shake as claimable.
            if (!list.isEmpty()) {
                livenessAdapter.setTreasureBoxes(list, activity);
            }
        }

        // The raffle count badge is shown only for a positive count, formatted in brackets. For
        // example, 3 is shown as the count 3 in brackets.
        if (UserSessionManager.getCurrentUser().getRaffleCount() > 0) {
            mTvNumber.setVisibility(View.VISIBLE);
            mTvNumber.setText(String.format("(%s次)", UserSessionManager.getCurrentUser().getRaffleCount()));
        } else {
            mTvNumber.setVisibility(View.GONE);
        }
        // String concatenation turns the diamonds value into label text.
        mTvMyIntegral.setText("" + UserSessionManager.getCurrentUser().getDiamonds());

    }

    private TextView mLine;

    /**
     * Set before opening the messaging app. onResume clears it and reloads, so the reload happens
     * once per return.
     */
    private boolean needRefresh = false;

    /**
     * Turns up to three reward amounts into floating labels. The time argument does not affect the
     * labels. The amounts are unboxed in the comparisons, so none may be null.
     */
    void addRewards(Integer rewardRaffle, Integer rewardPoints, Integer rewardActivity, int time) {
        List<RewardItem> rewardItemList = new ArrayList<>();
        // Raffle is added first as type 2, then points as type 1, then activity as type 0. Zero or
        // negative amounts add nothing, so all zeros float no label.
        if (rewardRaffle > 0) {
            rewardItemList.add(new RewardItem(2, rewardRaffle, null));
        }
        if (rewardPoints > 0) {
            rewardItemList.add(new RewardItem(1, rewardPoints, null)); // 1 代表获得积分
        }
        if (rewardActivity > 0) {
            rewardItemList.add(new RewardItem(0, rewardActivity, "活跃度"));
        }

        // The list can be empty, and showRewardViews then adds nothing and starts no animation.
        showRewardViews(rewardItemList);
    }

    /**
     * Adds one label per reward to mRelaReward and starts the animation chain if it is idle.
     * Labels added during a chain are stacked below the existing ones and wait their turn.
     */
    private void showRewardViews(List<RewardItem> rewards) {
        for (int i = 0; i < rewards.size(); i++) {
            final RewardItem reward = rewards.get(i);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // 靠父布局左上对齐
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // The child count is read before each add, so every new label goes one slot below
            // those already present.
            int childCount = mRelaReward.getChildCount();
            // Labels start halfway down the screen, spaced 5 percent of the height apart. On a
            // 2000-pixel screen with two labels present, the next top is 1000 + 2 × 100 = 1200.
            int topOffset = (int) (DeviceUtils.getScreenHeight() * 0.5 + childCount * DeviceUtils.getScreenHeight() * 0.05); // 设置每个view之间的距离

            // A left margin of 30 pixels, and the computed top offset from the parent's top edge.
            layoutParams.setMargins(30, topOffset, 0, 0);

            ImageTextView rewardView = new ImageTextView(this);
            rewardView.setBackground(this.getDrawable(R.drawable.welfare_tv_bg));
            rewardView.setPadding(30, 10, 30, 10);
            // ImageTextView draws the icon and the amount for the type code. Only the activity
            // item carries a text label.
            rewardView.bind(reward.getType(), reward.getCount(), reward.getLabel());
            rewardView.setLayoutParams(layoutParams);

            mRelaReward.addView(rewardView);
        }

        // 开始动画
        if (mRelaReward.getChildCount() > 0 && !isAnimating) {
            ImageTextView firstRewardView = (ImageTextView) mRelaReward.getChildAt(0); // 获取第一个显示的奖励，以便动画结束后删除
            animateRewardView(firstRewardView);
        }
    }

    /**
     * Animates one label and then chains to the next. Each label waits 1000 ms, then rises and
     * fades over 800 ms, so three labels clear in about 5.4 seconds.
     */
    private void animateRewardView(final ImageTextView rewardView) {
        // Set before the delayed post, so a showRewardViews call during the one-second wait does
        // not start a second chain.
        isAnimating = true;
        // 延迟1秒开始动画
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 上滑动画
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, -4.0f);

                // 透明度渐消失动画
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);

                // 渐隐消失动画
                AnimationSet animationSet = new AnimationSet(true);
                // The label moves up by four times its own height while fading from opaque to
                // transparent. Both parts share the set's 800 ms duration.
                animationSet.addAnimation(translateAnimation);
                animationSet.addAnimation(alphaAnimation);
                // Duration is set on the set, and with a shared interpolator the set applies it to
                // both child animations.
                animationSet.setDuration(800);

                // 动画结束后从RelativeLayout中移除
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The removal is posted instead of done inside the callback, because the
                        // callback fires while the parent is drawing. new Handler() binds to the
                        // main looper on which that callback runs.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Removing the finished label makes the next waiting label child
                                // 0. The remaining labels keep their own margins and do not shift.
                                mRelaReward.removeView(rewardView);
                                // The chain continues with whichever label is now first, including
                                // labels added while this one was animating.
                                if (mRelaReward.getChildCount() > 0) {
                                    final ImageTextView nextView = (ImageTextView) mRelaReward.getChildAt(0);
                                    animateRewardView(nextView);
                                } else {
                                    // The chain ends only when the container is empty. That lets a
                                    // later showRewardViews start a new one.
                                    isAnimating = false;
                                }
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // startAnimation begins the rise and fade. The listener above then removes the
                // view and moves on.
                rewardView.startAnimation(animationSet);
            }
        }, 1000);
    }

    /**
     * A floating reward: type 0 is activity, 1 is points and 2 is raffle chances, matching the
     * codes passed to ImageTextView.bind in the adapters. count is the amount, and label is the
     * optional text.
     */
    private class RewardItem {
        private int type; // 积分、抽奖 机会、活跃奖
        private int count; // 数量
        private String label; // 类型标签

        public RewardItem(int type, int count, String label) {
            this.type = type;
            this.count = count;
            this.label = label;
        }

        public int getType() {
            return type;
        }

        public int getCount() {
            return count;
        }

        public String getLabel() {
            return label;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Set only after the messaging app was opened from the follow dialog. It is cleared before
        // reloading, so each return fetches once.
        if (needRefresh) {
            needRefresh = false;
            reload();
        }

        // With cached data, the page redraws from it immediately. A reload started just above
        // arrives later and redraws again with fresh values.
        if (SessionState.centersInfo != null) {
            handler.sendEmptyMessage(MSG_SIGN_UPDATE);
        } else {
            // Without cached data, a fetch is started. When needRefresh was also set, two fetches
            // run.
            reload();
        }

        // The raffle badge and balance are read from the current user on every resume, so changes
        // made on other pages show up here.
        if (UserSessionManager.getCurrentUser().getRaffleCount() > 0) {
            mTvNumber.setVisibility(View.VISIBLE);
            mTvNumber.setText(String.format("(%s次)", UserSessionManager.getCurrentUser().getRaffleCount()));
        } else {
            mTvNumber.setVisibility(View.GONE);
        }
        // The download rows are rebound on resume. Their install state can change while the user
        // is away in the app store.
        if (SessionState.centersInfo != null && SessionState.centersInfo.getObj() != null && SessionState.centersInfo.getObj().getDownloadApp() != null) {
            if (downloadAdapter != null) {
                downloadAdapter.setApps(SessionState.centersInfo.getObj().getDownloadApp());
            }
        }
        // The balance label is redrawn from the current user.
        mTvMyIntegral.setText("" + UserSessionManager.getCurrentUser().getDiamonds());
    }

    /**
     * Message codes handled in the handler above: a sign and data redraw, an error toast that
     * closes the page, and a fresh fetch.
     */
    private static final int MSG_SIGN_UPDATE = 0x100;
    private static final int MSG_SHOW_ERROR = 0x101;
    private static final int MSG_REFRESH = 0x102;

    @Override
    protected void onDestroy() {
        // The listener is removed before the superclass tears the activity down.
        ConnectionManager.getInstance().removeListener(this);
        super.onDestroy();
    }


    /**
     * Claims a daily task's reward on a pool thread. It finds the task by welfareId in the session
     * list, marks it taken, calls the server, then floats the rewards and refreshes the page on
     * the UI thread.
     */
    private void claimDailyTask(final Integer welfareId) {
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no loaded data the claim is skipped without any message.
                    if (SessionState.centersInfo != null) {
                        List<CentersInfo.ObjDTO.DailyTaskDTO> listDown = SessionState.centersInfo.getObj().getDailyTask();
                        if (listDown.isEmpty()) {
                            return;
                        }
                        // The first task whose id matches is the only one examined. The loop
                        // breaks after it.
                        for (int i = 0; i < listDown.size(); i++) {
                            if (listDown.get(i).getWelfareId() == welfareId) {
                                if (listDown.get(i).getCanGet()) {
                                    // canGet is cleared before the request, so a second tap while
                                    // the request is in flight finds it false and sends nothing.
                                    listDown.get(i).setCanGet(false);
                                    // claimWelfareReward returns an integer that is stored as the
                                    // session's activity total and then shown through refreshData.
                                    int result = com.obvetro.meitubao.utils.MeituApi.getInstance().claimWelfareReward(UserSessionManager.getCurrentUser().getId(), welfareId);
                                    // Storing the result keeps SessionState.centersInfo in step
                                    // with what the page shows, before any reload.
                                    SessionState.centersInfo.getObj().setActivity(result);
                                    int finalI = i;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (UserSessionManager.getCurrentUser().getRaffleCount() > 0) {
                                                mTvNumber.setVisibility(View.VISIBLE);
                                                mTvNumber.setText(String.format("(%s次)", UserSessionManager.getCurrentUser().getRaffleCount()));
                                            } else {
                                                mTvNumber.setVisibility(View.GONE);
                                            }
                                            // The floating labels use the matched task's raffle,
                                            // points and activity amounts, read from the same list
                                            // element that was claimed.
                                            addRewards(listDown.get(finalI).getRewardRaffle(), listDown.get(finalI).getRewardPoints(), listDown.get(finalI).getRewardActivity(), 6000);

                                            refreshData(result);
                                        }
                                    });
                                }
                                // The loop stops at the matching id whether or not it was still
                                // claimable.
                                break;
                            }
                        }
                    }
                } catch (Exception appException) {
                    // Any failure of the lookup or the request is shown as a toast with the
                    // exception's message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastInApp(appException.getMessage());
                        }
                    });
                    appException.printStackTrace();
                }

            }
        });
    }


    /**
     * Binds the daily task rows and decides what each row's button does. Both the click handling
     * and the button look branch on welfareId. Ids not listed here get no icon or action.
     */
    class TaskAdapter extends RecyclerView.Adapter<TaskHolder> {

        private List<CentersInfo.ObjDTO.DailyTaskDTO> tasks = new ArrayList<>();

        @NonNull
        @Override
        public TaskHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are inflated through the activity's mInflater, which initViews sets before the
            // list can ask for rows.
            return new TaskHolder(mInflater.inflate(R.layout.recy_task_act_item, parent, false));
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull TaskHolder holder, int position) {
            // The row's task object is captured by the click listener below, so a click acts on
            // the task bound at that time.
            CentersInfo.ObjDTO.DailyTaskDTO taskInfo = tasks.get(position);
            holder.titleText.setText(taskInfo.getName());


            // Each reward chip is shown only for a positive amount and hidden otherwise. A
            // recycled row therefore never keeps a chip from its previous task.
            if (taskInfo.getRewardActivity() > 0) {
                holder.livenessView.setVisibility(View.VISIBLE);
                holder.livenessView.bind(0, (taskInfo.getRewardActivity()), null); // 0是活跃度
            } else {
                holder.livenessView.setVisibility(View.GONE);
            }

            if (taskInfo.getRewardPoints() > 0) {
                holder.pointsView.setVisibility(View.VISIBLE);
                holder.pointsView.bind(1, (taskInfo.getRewardPoints()), null); // 1是积分
            } else {
                holder.pointsView.setVisibility(View.GONE);
            }

            if (taskInfo.getRewardRaffle() > 0) {
                holder.raffleView.setVisibility(View.VISIBLE);
                holder.raffleView.bind(2, (taskInfo.getRewardRaffle()), null); // 2是抽奖
            } else {
                holder.raffleView.setVisibility(View.GONE);
            }

            // A fresh listener replaces the old one on each bind, so a recycled row never acts on
            // its previous task.
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (taskInfo.getWelfareId()) {
                        case 11:
                            // Task 11 can only be claimed. The reward is requested only when a
                            // login time is stored and falls on today. Otherwise the tap does
                            // nothing.
                            if (taskInfo.getCanGet()) {
                                if (!TextUtils.isEmpty(PrefsHelper.getInstance().getString("WELFARE_TASK_LOGIN_TIME")) &&
                                        DateUtils.isSameDay(Long.parseLong(PrefsHelper.getInstance().getString("WELFARE_TASK_LOGIN_TIME")), System.currentTimeMillis())) {
                                    claimDailyTask(taskInfo.getWelfareId());
                                }
                            }
                            break;
                        // Tasks 7 to 10 claim only when both canGet and completeTask are true. Any
                        // other state opens the screen where the task is done, even after the
                        // reward was taken.
                        case 7:
                            if (taskInfo.getCanGet()) {
                                // Both flags set means the task is done but not yet rewarded, so
                                // the tap claims it.
                                if (taskInfo.getCompleteTask()) {
                                    claimDailyTask(taskInfo.getWelfareId());
                                } else {
                                    Intent intent = new Intent(WelfareActivity.this, HomeActivity.class);
                                    AppConfig.isHotfixEnabled = true;
                                    startActivity(intent);
                                }
                            } else {
                                // Sets the shared flag AppConfig.isHotfixEnabled, then opens
                                // HomeActivity.
                                Intent intent = new Intent(WelfareActivity.this, HomeActivity.class);
                                AppConfig.isHotfixEnabled = true;
                                startActivity(intent);
                            }
                            break;
                        // Task 8 opens RaffleActivity whenever it is not ready to claim.
                        case 8:
                            if (taskInfo.getCanGet()) {
                                if (taskInfo.getCompleteTask()) {
                                    claimDailyTask(taskInfo.getWelfareId());
                                } else {
                                    Intent intent = new Intent(WelfareActivity.this, RaffleActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(WelfareActivity.this, RaffleActivity.class);
                                startActivity(intent);
                            }
                            break;
                        // Task 9 opens AIPaintingActivity whenever it is not ready to claim.
                        case 9:
                            if (taskInfo.getCanGet()) {
                                if (taskInfo.getCompleteTask()) {
                                    claimDailyTask(taskInfo.getWelfareId());
                                } else {
                                    Intent intent = new Intent(WelfareActivity.this, AIPaintingActivity.class);
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(WelfareActivity.this, AIPaintingActivity.class);
                                startActivity(intent);
                            }
                            break;
                        // Task 10 sets AppConfig.isBannerEnabled before opening HomeActivity
                        // whenever it is not ready to claim.
                        case 10:
                            if (taskInfo.getCanGet()) {
                                if (taskInfo.getCompleteTask()) {
                                    claimDailyTask(taskInfo.getWelfareId());
                                } else {
                                    Intent intent = new Intent(WelfareActivity.this, HomeActivity.class);
                                    AppConfig.isBannerEnabled = true;
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(WelfareActivity.this, HomeActivity.class);
                                AppConfig.isBannerEnabled = true;
                                startActivity(intent);
                            }
                            break;
                        // Tasks 12, 4 and 5 treat a stored timestamp from today as done. With
                        // canGet true, such a timestamp claims and anything else navigates. With
                        // canGet false they always navigate.
                        case 12:
                            if (taskInfo.getCanGet()) {
                                // No stored browse time means the task was never started, so the
                                // tap navigates.
                                if (TextUtils.isEmpty(PrefsHelper.getInstance().getString("WELFARE_TASK_BROWSE_TIME"))) {
                                    Intent intent = new Intent(WelfareActivity.this, HomeActivity.class);
                                    AppConfig.isBannerEnabled = true;
                                    startActivity(intent);
                                } else {
                                    // Stored times are millisecond strings parsed with
                                    // Long.parseLong. A time from yesterday counts as not done and
                                    // leads to navigation.
                                    if (DateUtils.isSameDay(Long.parseLong(PrefsHelper.getInstance().getString("WELFARE_TASK_BROWSE_TIME")), System.currentTimeMillis())) {
                                        claimDailyTask(taskInfo.getWelfareId());
                                    } else {
                                        Intent intent = new Intent(WelfareActivity.this, HomeActivity.class);
                                        AppConfig.isBannerEnabled = true;
                                        startActivity(intent);
                                    }
                                }
                            } else {
                                Intent intent = new Intent(WelfareActivity.this, HomeActivity.class);
                                AppConfig.isBannerEnabled = true;
                                startActivity(intent);
                            }
                            break;
                        // Task 4 follows the same rule using the stored painting-share time, and
                        // opens HomeActivity with AppConfig.isHotfixEnabled set.
                        case 4:
                            if (taskInfo.getCanGet()) {
                                if (TextUtils.isEmpty(PrefsHelper.getInstance().getString("WELFARE_TASK_SHARE_PAINTING_TIME"))) {
                                    Intent intent = new Intent(WelfareActivity.this, HomeActivity.class);
                                    AppConfig.isHotfixEnabled = true;
                                    startActivity(intent);
                                } else {
                                    if (DateUtils.isSameDay(Long.parseLong(PrefsHelper.getInstance().getString("WELFARE_TASK_SHARE_PAINTING_TIME")), System.currentTimeMillis())) {
                                        claimDailyTask(taskInfo.getWelfareId());
                                    } else {
                                        Intent intent = new Intent(WelfareActivity.this, HomeActivity.class);
                                        AppConfig.isHotfixEnabled = true;
                                        startActivity(intent);
                                    }
                                }
                            } else {
                                Intent intent = new Intent(WelfareActivity.this, HomeActivity.class);
                                AppConfig.isHotfixEnabled = true;
                                startActivity(intent);
                            }
                            break;
                        // Task 5 uses the stored invite time, and opens InviteActivity with
                        // AppConfig.isHotfixEnabled set.
                        case 5:
                            if (taskInfo.getCanGet()) {
                                if (TextUtils.isEmpty(PrefsHelper.getInstance().getString("WELFARE_TASK_INVITE_TIME"))) {
                                    Intent intent = new Intent(WelfareActivity.this, InviteActivity.class);
                                    AppConfig.isHotfixEnabled = true;
                                    startActivity(intent);
                                } else {
                                    if (DateUtils.isSameDay(Long.parseLong(PrefsHelper.getInstance().getString("WELFARE_TASK_INVITE_TIME")), System.currentTimeMillis())) {
                                        claimDailyTask(taskInfo.getWelfareId());
                                    } else {
                                        Intent intent = new Intent(WelfareActivity.this, InviteActivity.class);
                                        AppConfig.isHotfixEnabled = true;
                                        startActivity(intent);
                                    }
                                }
                            } else {
                                Intent intent = new Intent(WelfareActivity.this, InviteActivity.class);
                                AppConfig.isHotfixEnabled = true;
                                startActivity(intent);
                            }
                            break;
                        // Task 6 is the share-app task. While claimable, a share made today
                        // claims, and otherwise the main dialog opens with two targets. After the
                        // claim, the alternative dialog opens with four targets.
                        case 6:
                            if (taskInfo.getCanGet()) {
                                // No stored share time means no share yet, so the main dialog is
                                // shown. Its success callback records the time and redraws this
                                // list.
                                if (TextUtils.isEmpty(PrefsHelper.getInstance().getString("WELFARE_TASK_SHARE_APP_TIME"))) {
                                    if (mShareDialog != null) {
                                        List<SharePopInfo> sharePopInfos = new ArrayList<>();
                                        sharePopInfos.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechatmoments, getResources().getString(R.string.share_wechat_moment)));
                                        sharePopInfos.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qzone, getResources().getString(R.string.share_qq_zone)));
                                        // Passes this row's button as the anchor, the prepared
                                        // shareContent, and the SHARE_APP type that the callbacks
                                        // check.
                                        mShareDialog.showPopup(view, 1, sharePopInfos, shareContent, null, "SHARE_APP", true);
                                    }
                                } else {
                                    // A share recorded today makes the tap claim the reward. An
                                    // older share opens the dialog again.
                                    if (DateUtils.isSameDay(Long.parseLong(PrefsHelper.getInstance().getString("WELFARE_TASK_SHARE_APP_TIME")), System.currentTimeMillis())) {
                                        claimDailyTask(taskInfo.getWelfareId());
                                    } else {
                                        if (mShareDialog != null) {
                                            List<SharePopInfo> sharePopInfos = new ArrayList<>();
                                            sharePopInfos.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechatmoments, getResources().getString(R.string.share_wechat_moment)));
                                            sharePopInfos.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qzone, getResources().getString(R.string.share_qq_zone)));
                                            mShareDialog.showPopup(view, 1, sharePopInfos, shareContent, null, "SHARE_APP", true);
                                        }
                                    }
                                }
                            } else {
                                // After the reward is taken, sharing is still offered. That
                                // dialog's callback only records the time.
                                if (mShareDialogAlternative != null) {
                                    List<SharePopInfo> sharePopInfos = new ArrayList<>();
                                    sharePopInfos.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechat, getResources().getString(R.string.share_wechat)));
                                    sharePopInfos.add(new SharePopInfo(R.drawable.ssdk_oks_classic_wechatmoments, getResources().getString(R.string.share_wechat_moment)));
                                    sharePopInfos.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qq, getResources().getString(R.string.share_qq)));
                                    sharePopInfos.add(new SharePopInfo(R.drawable.ssdk_oks_classic_qzone, getResources().getString(R.string.share_qq_zone)));
                                    mShareDialogAlternative.showPopup(view, 1, sharePopInfos, shareContent, null, "SHARE_APP", true);
                                }
                            }
                            break;
                        // Task 21 opens HomeActivity with type 21 in the extras and closes this
                        // page.
                        case 21:
                            Intent homeIntent = new Intent(WelfareActivity.this, HomeActivity.class);
                            homeIntent.putExtra("type", 21);
                            WelfareActivity.this.startActivity(homeIntent);
                            WelfareActivity.this.finish();
                            break;
                    }
                }
            });
            // Sets each row's icon and button look. Grey with black text means the reward is
            // taken, the share background with white text is a claim button, and the sign
            // background shows the action label.
            switch (taskInfo.getWelfareId()) {
                // For task 11, the button reads claim only when a login time from today is stored.
                // Otherwise it reads not completed.
                case 11:
                    holder.iconView.setImageDrawable(getResources().getDrawable(R.mipmap.iv_task_login));
                    if (taskInfo.getCanGet()) {
                        // With no stored login time the task shows as not completed.
                        if (TextUtils.isEmpty(PrefsHelper.getInstance().getString("WELFARE_TASK_LOGIN_TIME"))) {
                            holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                            holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.act_sign_but_bg));
                            holder.actionButton.setText("未完成");
                        } else {
                            // A stored login time from an earlier day also shows as not completed.
                            if (DateUtils.isSameDay(Long.parseLong(PrefsHelper.getInstance().getString("WELFARE_TASK_LOGIN_TIME")), System.currentTimeMillis())) {
                                holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg));
                                holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                                holder.actionButton.setText("领取");
                            } else {
                                holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                                holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.act_sign_but_bg));
                                holder.actionButton.setText("未完成");
                            }
                        }
                    } else {
                        // canGet false shows the taken state, whatever the stored times say.
                        holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg2));
                        holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.black_unchanged));
                        holder.actionButton.setText("已领取");
                    }
                    break;
                // Tasks 7 to 10 use canGet and completeTask. Both true gives the claim look, and
                // canGet alone shows the action label such as go publish.
                case 7:
                    holder.iconView.setImageDrawable(getResources().getDrawable(R.mipmap.iv_task_publish));
                    // For example, canGet true with completeTask false shows the publish label
                    // with the sign background.
                    if (taskInfo.getCanGet()) {
                        if (taskInfo.getCompleteTask()) {
                            holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg));
                            holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                            holder.actionButton.setText("领取");
                        } else {
                            holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                            holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.act_sign_but_bg));
                            holder.actionButton.setText("去发布");
                        }
                    } else {
                        holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg2));
                        holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.black_unchanged));
                        holder.actionButton.setText("已领取");
                    }
                    break;
                case 8:
                    holder.iconView.setImageDrawable(getResources().getDrawable(R.mipmap.iv_task_raffle));
                    if (taskInfo.getCanGet()) {
                        if (taskInfo.getCompleteTask()) {
                            holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg));
                            holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                            holder.actionButton.setText("领取");
                        } else {
                            holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                            holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.act_sign_but_bg));
                            holder.actionButton.setText("去抽奖");
                        }
                    } else {
                        holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg2));
                        holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.black_unchanged));
                        holder.actionButton.setText("已领取");
                    }
                    break;
                case 9:
                    holder.iconView.setImageDrawable(getResources().getDrawable(R.mipmap.iv_task_draw));
                    if (taskInfo.getCanGet()) {
                        if (taskInfo.getCompleteTask()) {
                            holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg));
                            holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                            holder.actionButton.setText("领取");
                        } else {
                            holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                            holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.act_sign_but_bg));
                            holder.actionButton.setText("去绘制");
                        }
                    } else {
                        holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg2));
                        holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.black_unchanged));
                        holder.actionButton.setText("已领取");
                    }
                    break;
                case 10:
                    holder.iconView.setImageDrawable(getResources().getDrawable(R.mipmap.iv_task_like));
                    if (taskInfo.getCanGet()) {
                        if (taskInfo.getCompleteTask()) {
                            holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg));
                            holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                            holder.actionButton.setText("领取");
                        } else {
                            holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                            holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.act_sign_but_bg));
                            holder.actionButton.setText("去点赞");
                        }
                    } else {
                        holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg2));
                        holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.black_unchanged));
                        holder.actionButton.setText("已领取");
                    }
                    break;
                // Tasks 12, 4, 5 and 6 show the claim look only when their stored time is from
                // today. An empty or older time shows the action label.
                case 12:
                    holder.iconView.setImageDrawable(getResources().getDrawable(R.mipmap.iv_task_browse));
                    if (taskInfo.getCanGet()) {
                        if (TextUtils.isEmpty(PrefsHelper.getInstance().getString("WELFARE_TASK_BROWSE_TIME"))) {
                            holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                            holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.act_sign_but_bg));
                            holder.actionButton.setText("去浏览");
                        } else {
                            if (DateUtils.isSameDay(Long.parseLong(PrefsHelper.getInstance().getString("WELFARE_TASK_BROWSE_TIME")), System.currentTimeMillis())) {
                                holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg));
                                holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                                holder.actionButton.setText("领取");
                            } else {
                                holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                                holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.act_sign_but_bg));
                                holder.actionButton.setText("去浏览");
                            }
                        }
                    } else {
                        holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg2));
                        holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.black_unchanged));
                        holder.actionButton.setText("已领取");
                    }
                    break;
                // Task 4 reads the stored painting-share time under
                // WELFARE_TASK_SHARE_PAINTING_TIME.
                case 4:
                    holder.iconView.setImageDrawable(getResources().getDrawable(R.mipmap.iv_task_share_painting));
                    if (taskInfo.getCanGet()) {
                        if (TextUtils.isEmpty(PrefsHelper.getInstance().getString("WELFARE_TASK_SHARE_PAINTING_TIME"))) {
                            holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                            holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.act_sign_but_bg));
                            holder.actionButton.setText("去分享");
                        } else {
                            if (DateUtils.isSameDay(Long.parseLong(PrefsHelper.getInstance().getString("WELFARE_TASK_SHARE_PAINTING_TIME")), System.currentTimeMillis())) {
                                holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg));
                                holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                                holder.actionButton.setText("领取");
                            } else {
                                holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                                holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.act_sign_but_bg));
                                holder.actionButton.setText("去分享");
                            }
                        }
                    } else {
                        holder.actionButton.setText("已领取");
                        holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg2));
                        holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.black_unchanged));
                    }
                    break;
                case 5:
                    holder.iconView.setImageDrawable(getResources().getDrawable(R.mipmap.iv_task_invite));
                    if (taskInfo.getCanGet()) {
                        if (TextUtils.isEmpty(PrefsHelper.getInstance().getString("WELFARE_TASK_INVITE_TIME"))) {
                            holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                            holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.act_sign_but_bg));
                            holder.actionButton.setText("去邀请");
                        } else {
                            if (DateUtils.isSameDay(Long.parseLong(PrefsHelper.getInstance().getString("WELFARE_TASK_INVITE_TIME")), System.currentTimeMillis())) {
                                holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg));
                                holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                                holder.actionButton.setText("领取");
                            } else {
                                holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                                holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.act_sign_but_bg));
                                holder.actionButton.setText("去邀请");
                            }
                        }
                    } else {
                        holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg2));
                        holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.black_unchanged));
                        holder.actionButton.setText("已领取");
                    }
                    break;
                // Task 6 reads WELFARE_TASK_SHARE_APP_TIME, the key the share callbacks write, so
                // a share made today turns this row into a claim button.
                case 6:
                    holder.iconView.setImageDrawable(getResources().getDrawable(R.mipmap.iv_task_share_app));
                    if (taskInfo.getCanGet()) {
                        if (TextUtils.isEmpty(PrefsHelper.getInstance().getString("WELFARE_TASK_SHARE_APP_TIME"))) {
                            holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                            holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.act_sign_but_bg));
                            holder.actionButton.setText("去分享");
                        } else {
                            if (DateUtils.isSameDay(Long.parseLong(PrefsHelper.getInstance().getString("WELFARE_TASK_SHARE_APP_TIME")), System.currentTimeMillis())) {
                                holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg));
                                holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                                holder.actionButton.setText("领取");
                            } else {
                                holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                                holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.act_sign_but_bg));
                                holder.actionButton.setText("去分享");
                            }
                        }
                    } else {
                        holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg2));
                        holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.black_unchanged));
                        holder.actionButton.setText("已领取");
                    }
                    break;
                // Task 21 always shows the vote label, since its click only navigates.
                case 21:
                    holder.iconView.setImageDrawable(getResources().getDrawable(R.mipmap.ic_match_selected));
                    holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                    holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.act_sign_but_bg));
                    holder.actionButton.setText("去投票");
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return tasks.size();
        }

        /**
         * The current rows are replaced with the elements of the given list, and every row is
         * redrawn.
         */
        private void setTasks(List<CentersInfo.ObjDTO.DailyTaskDTO> data) {
            tasks.clear();
            tasks.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Binds the partner-app rows. For welfareIds 1, 2 and 3, each is tied to a fixed package name.
     * The button claims when that package is installed and the reward is untaken, and otherwise
     * opens the app store page.
     */
    class DownloadAdapter extends RecyclerView.Adapter<DownloadHolder> {
        // Read by the click and claim tasks that live outside this class.
        final WelfareActivity activity = WelfareActivity.this;

        /**
         * Filled by setApps from refreshData and onResume. Each element is a session download
         * entry.
         */
        private List<CentersInfo.ObjDTO.DownloadAppDTO> apps = new ArrayList<>();

        @NonNull
        @Override
        public DownloadHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DownloadHolder(mInflater.inflate(R.layout.recy_download_act_item, parent, false));
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull DownloadHolder holder, final int position) {
            // The row's entry is captured by the click listener for this binding.
            CentersInfo.ObjDTO.DownloadAppDTO downloadAppDTO = apps.get(position);
            holder.nameText.setText(downloadAppDTO.getName());
            // Raffle chances take priority over points in the reward line. For example, raffle 2
            // shows the two-chances text whatever the points amount.
            if (downloadAppDTO.getRewardRaffle() > 0) {
                holder.rewardText.setText(String.format("赠送%d次抽奖机会", downloadAppDTO.getRewardRaffle()));
            } else if (downloadAppDTO.getRewardPoints() > 0) {
                holder.rewardText.setText(String.format("赠送%d积分", downloadAppDTO.getRewardPoints()));
            }

            // A fresh listener per bind holds this row's entry. Its canGet value is read again at
            // click time.
            holder.actionButton.setOnClickListener(new DownloadClickListener(downloadAppDTO));
            // welfareId 1 uses the first partner package for both the install check and the store
            // link.
            if (downloadAppDTO.getWelfareId() == 1) { // 1 时光机应用
                holder.iconView.setImageDrawable(WelfareActivity.this.getResources().getDrawable(R.mipmap.iv_download_shiguangji));
                // The claim look needs both an untaken reward and the package installed on the
                // device.
                if (downloadAppDTO.getCanGet()) {
                    // The install check runs on every bind, so returning from the store and
                    // rebinding in onResume updates the button.
                    if (AppUtil.isPackageInstalled(WelfareActivity.this, "com.obvetro.retouch")) {
                        holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg));
                        holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                        holder.actionButton.setText("领取");
                    } else {
                        holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                        holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.act_sign_but_bg));
                        holder.actionButton.setText("去下载");
                    }
                } else {
                    // A taken reward shows the grey taken state, whether or not the app is
                    // installed.
                    holder.actionButton.setText("已领取");
                    holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg2));
                    holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.black_unchanged));
                }
            } else if (downloadAppDTO.getWelfareId() == 2) {
                holder.iconView.setImageDrawable(WelfareActivity.this.getResources().getDrawable(R.mipmap.iv_download_scan));
                if (downloadAppDTO.getCanGet()) {
                    if (AppUtil.isPackageInstalled(WelfareActivity.this, "com.obvetro.scanner")) {
                        holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg));
                        holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                        holder.actionButton.setText("领取");
                    } else {
                        holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                        holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.act_sign_but_bg));
                        holder.actionButton.setText("去下载");
                    }
                } else {
                    holder.actionButton.setText("已领取");
                    holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg2));
                    holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.black_unchanged));
                }
            } else if (downloadAppDTO.getWelfareId() == 3) {
                holder.iconView.setImageDrawable(WelfareActivity.this.getResources().getDrawable(R.mipmap.iv_download_qiansuo));
                if (downloadAppDTO.getCanGet()) {
                    if (AppUtil.isPackageInstalled(WelfareActivity.this, "com.obvetro.safebox")) {
                        holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg));
                        holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                        holder.actionButton.setText("领取");
                    } else {
                        holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.white3));
                        holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.act_sign_but_bg));
                        holder.actionButton.setText("去下载");
                    }
                } else {
                    holder.actionButton.setText("已领取");
                    holder.actionButton.setBackground(WelfareActivity.this.getResources().getDrawable(R.drawable.welfare_share_bg2));
                    holder.actionButton.setTextColor(WelfareActivity.this.getResources().getColor(R.color.black_unchanged));
                }
            }
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }

        /**
         * Handles a partner-app row tap. An installed app with an untaken reward is claimed on a
         * pool thread. Every other case opens the app's store page.
         */
        private class DownloadClickListener implements View.OnClickListener {

            private CentersInfo.ObjDTO.DownloadAppDTO downloadAppDTO;

            /**
             * Keeps the row's entry so the click can check its welfareId and canGet.
             */
            public DownloadClickListener(CentersInfo.ObjDTO.DownloadAppDTO downloadAppDTO) {
                this.downloadAppDTO = downloadAppDTO;
            }

            @Override
            public void onClick(View v) {
                // An installed app whose reward was already taken also goes to the store page,
                // because both conditions must hold to claim.
                if (downloadAppDTO.getWelfareId() == 1) {
                    if (AppUtil.isPackageInstalled(WelfareActivity.this, "com.obvetro.retouch") && downloadAppDTO.getCanGet()) {
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The claim reads the session list, not the captured entry,
                                    // and finds the matching id there.
                                    if (SessionState.centersInfo != null) {
                                        List<CentersInfo.ObjDTO.DownloadAppDTO> downloadApp = SessionState.centersInfo.getObj().getDownloadApp();
                                        if (downloadApp.isEmpty()) {
                                            return;
                                        }
                                        // Only the first entry with id 1 is examined, and the loop
                                        // breaks after it.
                                        for (int i = 0; i < downloadApp.size(); i++) {
                                            if (downloadApp.get(i).getWelfareId() == 1) {
                                                if (downloadApp.get(i).getCanGet()) {
                                                    // canGet is cleared before the request, so repeated
                                                    // taps during the request send nothing more.
                                                    downloadApp.get(i).setCanGet(false);
                                                    // claimWelfareReward returns the integer that
                                                    // becomes the activity total, in the session and on
                                                    // screen.
                                                    int result = com.obvetro.meitubao.utils.MeituApi.getInstance().claimWelfareReward(UserSessionManager.getCurrentUser().getId(), downloadApp.get(i).getWelfareId());
                                                    // Storing the result in the session keeps
                                                    // MSG_SIGN_UPDATE and refreshData consistent with
                                                    // the claim.
                                                    SessionState.centersInfo.getObj().setActivity(result);
                                                    int finalI = i;
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (UserSessionManager.getCurrentUser().getRaffleCount() > 0) {
                                                                mTvNumber.setVisibility(View.VISIBLE);
                                                                mTvNumber.setText(String.format("(%s次)", UserSessionManager.getCurrentUser().getRaffleCount()));
                                                            } else {
                                                                mTvNumber.setVisibility(View.GONE);
                                                            }

                                                            // Only one reward floats. Raffle chances win when
                                                            // positive, otherwise points are used. Activity is
                                                            // passed as zero.
                                                            if (downloadApp.get(finalI).getRewardRaffle() > 0) {
                                                                addRewards(downloadApp.get(finalI).getRewardRaffle(), 0, 0, 6000);
                                                            } else if (downloadApp.get(finalI).getRewardPoints() > 0) {
                                                                addRewards(0, downloadApp.get(finalI).getRewardPoints(), 0, 6000);
                                                            }

                                                            // refreshData redraws the download rows, so this row
                                                            // changes to the taken state.
                                                            refreshData(result);
                                                        }
                                                    });
                                                }
                                                // The loop stops after the first matching id.
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception appException) {
                                    // A failed claim is reported as a toast with the exception's
                                    // message.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToastInApp(appException.getMessage());
                                        }
                                    });
                                    appException.printStackTrace();
                                }

                            }
                        });
                    } else {
                        // The store page for the first partner package is opened through
                        // openMarket.
                        WelfareActivity.this.openMarket("com.obvetro.retouch", true, 1);
                    }
                } else if (downloadAppDTO.getWelfareId() == 2) {
                    if (AppUtil.isPackageInstalled(WelfareActivity.this, "com.obvetro.scanner") && downloadAppDTO.getCanGet()) {
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (SessionState.centersInfo != null) {
                                        List<CentersInfo.ObjDTO.DownloadAppDTO> downloadApp = SessionState.centersInfo.getObj().getDownloadApp();
                                        if (downloadApp.isEmpty()) {
                                            return;
                                        }
                                        for (int i = 0; i < downloadApp.size(); i++) {
                                            if (downloadApp.get(i).getWelfareId() == 2) {
                                                if (downloadApp.get(i).getCanGet()) {
                                                    downloadApp.get(i).setCanGet(false);
                                                    int result = com.obvetro.meitubao.utils.MeituApi.getInstance().claimWelfareReward(UserSessionManager.getCurrentUser().getId(), downloadApp.get(i).getWelfareId());
                                                    SessionState.centersInfo.getObj().setActivity(result);
                                                    int finalI = i;
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (UserSessionManager.getCurrentUser().getRaffleCount() > 0) {
                                                                mTvNumber.setVisibility(View.VISIBLE);
                                                                mTvNumber.setText(String.format("(%s次)", UserSessionManager.getCurrentUser().getRaffleCount()));
                                                            } else {
                                                                mTvNumber.setVisibility(View.GONE);
                                                            }
                                                            if (downloadApp.get(finalI).getRewardRaffle() > 0) {
                                                                addRewards(downloadApp.get(finalI).getRewardRaffle(), 0, 0, 6000);
                                                            } else if (downloadApp.get(finalI).getRewardPoints() > 0) {
                                                                addRewards(0, downloadApp.get(finalI).getRewardPoints(), 0, 6000);
                                                            }

                                                            refreshData(result);
                                                        }
                                                    });
                                                }
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception appException) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToastInApp(appException.getMessage());
                                        }
                                    });
                                    appException.printStackTrace();
                                }

                            }
                        });
                    } else {
                        // The store page for the second partner package is opened through
                        // openMarket.
                        WelfareActivity.this.openMarket("com.obvetro.scanner", true, 2);
                    }
                } else if (downloadAppDTO.getWelfareId() == 3) {
                    if (AppUtil.isPackageInstalled(WelfareActivity.this, "com.obvetro.safebox") && downloadAppDTO.getCanGet()) {
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (SessionState.centersInfo != null) {
                                        List<CentersInfo.ObjDTO.DownloadAppDTO> downloadApp = SessionState.centersInfo.getObj().getDownloadApp();
                                        if (downloadApp.isEmpty()) {
                                            return;
                                        }
                                        for (int i = 0; i < downloadApp.size(); i++) {
                                            if (downloadApp.get(i).getWelfareId() == 3) {
                                                if (downloadApp.get(i).getCanGet()) {
                                                    downloadApp.get(i).setCanGet(false);
                                                    int result = com.obvetro.meitubao.utils.MeituApi.getInstance().claimWelfareReward(UserSessionManager.getCurrentUser().getId(), downloadApp.get(i).getWelfareId());
                                                    SessionState.centersInfo.getObj().setActivity(result);
                                                    int finalI = i;
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (UserSessionManager.getCurrentUser().getRaffleCount() > 0) {
                                                                mTvNumber.setVisibility(View.VISIBLE);
                                                                mTvNumber.setText(String.format("(%s次)", UserSessionManager.getCurrentUser().getRaffleCount()));
                                                            } else {
                                                                mTvNumber.setVisibility(View.GONE);
                                                            }
                                                            if (downloadApp.get(finalI).getRewardRaffle() > 0) {
                                                                addRewards(downloadApp.get(finalI).getRewardRaffle(), 0, 0, 6000);
                                                            } else if (downloadApp.get(finalI).getRewardPoints() > 0) {
                                                                addRewards(0, downloadApp.get(finalI).getRewardPoints(), 0, 6000);
                                                            }

                                                            refreshData(result);
                                                        }
                                                    });
                                                }
                                                break;
                                            }
                                        }
                                    }
                                } catch (Exception appException) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToastInApp(appException.getMessage());
                                        }
                                    });
                                    appException.printStackTrace();
                                }

                            }
                        });
                    } else {
                        // The store page for the third partner package is opened through
                        // openMarket.
                        WelfareActivity.this.openMarket("com.obvetro.safebox", true, 3);
                    }
                }
            }
        }

        /**
         * The rows are replaced with the given entries and all of them are redrawn.
         */
        private void setApps(List<CentersInfo.ObjDTO.DownloadAppDTO> data) {
            apps.clear();
            apps.addAll(data);
            notifyDataSetChanged();
        }
    }

    // 跳转到应用市场中该包名的详情页
    void openMarket(String packageName, boolean isPackageName, int packageNamePosition) {
        Uri uri = Uri.parse(String.format("market://details?id=%s", packageName));
        //验证是否可以跳转，防止崩溃
        if (AppUtil.canHandleUri(this, uri)) {
            // The URI is launched only after AppUtil.canHandleUri confirms a handler. NEW_TASK
            // opens the store in its own task.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // When no app can handle the store URI, the user is told that no app market is
            // installed.
            ToastUtils.showToastInApp("您的手机没有安装应用市场");
        }
    }

    /**
     * Holds one partner-app row. tv_share_work is the action button, tv_day_1 the name, iv_1 the
     * icon and tv_number the reward line.
     */
    class DownloadHolder extends RecyclerView.ViewHolder {

        private TextView nameText, rewardText;
        private ImageView iconView;
        private TextView actionButton;

        /**
         * The lookups run once per holder, and onBindViewHolder only sets their contents.
         */
        public DownloadHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_day_1);
            actionButton = itemView.findViewById(R.id.tv_share_work);
            iconView = itemView.findViewById(R.id.iv_1);
            rewardText = itemView.findViewById(R.id.tv_number);
        }
    }

    /**
     * Holds one daily task row: title, action button, icon and three reward chips for activity,
     * points and raffle.
     */
    class TaskHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView actionButton;
        private LinearLayout shareLayout;
        private ImageTextView livenessView;
        private ImageTextView pointsView;
        private ImageTextView raffleView;
        private ImageView iconView;

        /**
         * The three chips are ImageTextView instances that TaskAdapter binds with type codes 0, 1
         * and 2.
         */
        public TaskHolder(@NonNull View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.tv_day_1);
            actionButton = itemView.findViewById(R.id.tv_share_work);
            shareLayout = itemView.findViewById(R.id.lin_share_painting);
            iconView = itemView.findViewById(R.id.iv_1);
            livenessView = itemView.findViewById(R.id.tv_liveness);
            pointsView = itemView.findViewById(R.id.tv_points);
            raffleView = itemView.findViewById(R.id.tv_raffle);
        }
    }


    /**
     * Draws the seven streak cells. Cells below signDays look signed. Each cell's number is the
     * raffle reward for that day, taken from the rewards cached in AppConfig.
     */
    class SignAdapter extends RecyclerView.Adapter<LastHolder> {

        @NonNull
        @Override
        public LastHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LastHolder(mInflater.inflate(R.layout.recy_sign_act_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LastHolder holder, int position) {
            // A ConstraintSet is cloned from the row on each bind, so the aspect ratio change
            // applies to this cell only.
            ConstraintSet set = new ConstraintSet();
            set.clone(holder.allLayout);
            // For example, with signDays 2, cells 0 and 1 look signed and cells 2 to 6 look
            // pending.
            if (signDays > position) {
                holder.numberText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.white));
                // Signed cells use the 0.61:1 ratio, white text, the selected state and the check
                // icon. Pending cells use 0.65:1, black text and the box icon.
                set.setDimensionRatio(R.id.cli_main, "0.61:1");
                set.applyTo(holder.allLayout);
                // The selected state lets the cell's background drawable choose its signed
                // appearance.
                holder.mainLayout.setSelected(true);
                holder.iconView.setImageResource(R.mipmap.iv_give_ok);
            } else {
                holder.numberText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.black));
                set.setDimensionRatio(R.id.cli_main, "0.65:1");
                set.applyTo(holder.allLayout);
                holder.mainLayout.setSelected(false);
                holder.iconView.setImageResource(R.mipmap.iv_box_raffle);
            }
            // Positions 0 to 6 map to the seven AppConfig sign-reward fields in order, and each
            // shows its raffle amount with a leading plus.
            switch (position) {
                case 0:
                    holder.numberText.setText(String.format("+%s", AppConfig.signRewardPrimary.getRewardRaffle()));
                    break;
                case 1:
                    holder.numberText.setText(String.format("+%s", AppConfig.signRewardSecondary.getRewardRaffle()));
                    break;
                case 2:
                    holder.numberText.setText(String.format("+%s", AppConfig.signRewardTertiary.getRewardRaffle()));
                    break;
                case 3:
                    holder.numberText.setText(String.format("+%s", AppConfig.signRewardQuaternary.getRewardRaffle()));
                    break;
                case 4:
                    holder.numberText.setText(String.format("+%s", AppConfig.signRewardQuinary.getRewardRaffle()));
                    break;
                case 5:
                    holder.numberText.setText(String.format("+%s", AppConfig.signRewardSenary.getRewardRaffle()));
                    break;
                case 6:
                    holder.numberText.setText(String.format("+%s", AppConfig.signRewardSeptenary.getRewardRaffle()));
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The grid always has seven cells, matching the seven cached rewards and the seven
            // grid columns.
            return 7;
        }
    }

    /**
     * Holds one streak cell. cli_all is the row that the ConstraintSet is cloned from, and
     * cli_main is the view whose ratio changes.
     */
    class LastHolder extends RecyclerView.ViewHolder {

        private TextView numberText;
        private ConstraintLayout mainLayout;
        private ConstraintLayout allLayout;

        private ImageView iconView;

        public LastHolder(@NonNull View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.tv_number);
            mainLayout = itemView.findViewById(R.id.cli_main);
            allLayout = itemView.findViewById(R.id.cli_all);
            iconView = itemView.findViewById(R.id.iv);

        }
    }

    /**
     * Called through the MessageListener registration. The balance label is updated through
     * runOnUiThread, so it changes on the main thread.
     */
    @Override
    public void onUserUpdated() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvMyIntegral.setText("" + UserSessionManager.getCurrentUser().getDiamonds());
            }
        });
    }

    /**
     * Binds the treasure box row. A box can be claimed when its canGet is true and its required
     * activity is no more than currentActivity. Such a box shakes until tapped, and a tap claims
     * it on a pool thread.
     */
    class LivenessAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        // Read by the click and claim tasks that live outside this class.
        final WelfareActivity activity = WelfareActivity.this;

        /**
         * Replaced by setTreasureBoxes. The elements are the session's box entries, so flipping
         * canGet here also changes the session data.
         */
        private List<CentersInfo.ObjDTO.TreasureBoxDTO> treasureBoxes = new ArrayList<>();
        /**
         * The activity total last passed to setTreasureBoxes. Every bind compares box thresholds
         * against it.
         */
        int currentActivity;

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_layout_imag, parent, false);
            return new ImageViewHolder(view);
        }

        @SuppressLint({"UseCompatLoadingForDrawables", "DefaultLocale"})
        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            // Holders are not recycled, so each row's endless shake animator stays with its own
            // image and never carries over to another box.
            holder.setIsRecyclable(false);
            CentersInfo.ObjDTO.TreasureBoxDTO items = treasureBoxes.get(position);
            // The label shows the activity the box needs. For example, 50 shows the text 50.
            holder.livenessText.setText(String.valueOf(items.getNeedActivity()));
            ObjectAnimator objectAnimator = null;
            if (items.isCanGet()) {//未完成
                // For example, with currentActivity 60, a box needing 50 shakes and a box needing
                // 80 stays still.
                if (items.getNeedActivity() <= currentActivity) {
                    holder.imageView.setImageDrawable(WelfareActivity.this.getResources().getDrawable(R.mipmap.iv_incomplete));
                    // The rotation swings to 10, -10, 6, -6, 3, -3 and back to 0 degrees within
                    // each one-second cycle.
                    objectAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.imageView, PropertyValuesHolder.ofFloat("rotation", 0f, 10f, -10f, 6f, -6f, 3f, -3f, 0f));
                    // The shake repeats until the click handler cancels it.
                    objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    objectAnimator.setDuration(1000);
                    objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                    objectAnimator.start();
                } else {
                    holder.imageView.setImageDrawable(WelfareActivity.this.getResources().getDrawable(R.mipmap.iv_incomplete));
                }
            } else {//完成
                holder.imageView.setImageDrawable(WelfareActivity.this.getResources().getDrawable(R.mipmap.iv_complete));
            }

            // The animator is copied into a final local so the click listener can cancel this
            // row's shake.
            ObjectAnimator finalObjectAnimator = objectAnimator;
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (items.isCanGet()) {//未完成
                        // A tap on a box that cannot be claimed yet does nothing.
                        if (items.getNeedActivity() <= currentActivity) {//达到领取要求
                            // The shake stops at once when the claim starts.
                            finalObjectAnimator.cancel();
                            // canGet is cleared on the UI thread before the request, so a second
                            // tap falls to the taken branch and shows the reward dialog instead of
                            // claiming again.
                            items.setCanGet(false);
                            ThreadPoolOperator.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // claimWelfareReward returns the integer that becomes the
                                        // activity total, in the session and on screen.
                                        int result = com.obvetro.meitubao.utils.MeituApi.getInstance().claimWelfareReward(UserSessionManager.getCurrentUser().getId(), items.getWelfareId());
                                        // Storing the result keeps the session's activity in step
                                        // before the full reload.
                                        SessionState.centersInfo.getObj().setActivity(result);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshData(result);
                                                // The dialog lists the box's raffle, points and
                                                // activity rewards.
                                                RewardDialog rewardDialog = new RewardDialog(WelfareActivity.this, items.getRewardRaffle(), items.getRewardPoints(), items.getRewardActivity());
                                                rewardDialog.show();
                                            }
                                        });

                                        // The data is then fetched again, so the boxes, tasks and
                                        // streak are redrawn from server values.
                                        handler.sendEmptyMessage(MSG_REFRESH);
                                    } catch (Exception appException) {
                                        // A failed claim leaves the box claimable, so a later tap retries it.
                                        items.setCanGet(true);
                                        appException.printStackTrace();
                                    }
                                }
                            });

                        }
                    } else {//完成
                        // A taken box opens the same reward dialog with the extra true argument,
                        // and no request is sent.
                        RewardDialog rewardDialog = new RewardDialog(WelfareActivity.this, items.getRewardRaffle(), items.getRewardPoints(), items.getRewardActivity(), true);
                        rewardDialog.show();
                    }
                }
            });
            // The first box hides its progress connector. Every later box shows it.
            if (position == 0) {//第一个隐藏
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return treasureBoxes.size();
        }

        /**
         * Replaces the boxes and the activity threshold together before redrawing, so every bind
         * sees a consistent pair.
         */
        private void setTreasureBoxes(List<CentersInfo.ObjDTO.TreasureBoxDTO> data, Integer activity) {
            treasureBoxes.clear();
            treasureBoxes.addAll(data);
            currentActivity = activity;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one treasure box cell. The image receives the taps and animation, tv_liveness shows
     * the required activity, and horizontal_progress_bar is hidden for the first cell.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        TextView livenessText;
        ImageView imageView;
        ConstraintLayout raffleLayout;
        ConstraintLayout pointsLayout;
        TextView raffleText;
        TextView pointsText;
        View progressBar;

        public ImageViewHolder(View itemView) {
            super(itemView);
            livenessText = itemView.findViewById(R.id.tv_liveness);
            imageView = itemView.findViewById(R.id.image);
            raffleLayout = itemView.findViewById(R.id.cli_raffle);
            pointsLayout = itemView.findViewById(R.id.cli_points);
            raffleText = itemView.findViewById(R.id.tv_points);
            pointsText = itemView.findViewById(R.id.tv_raffle);
            progressBar = itemView.findViewById(R.id.horizontal_progress_bar);
        }
    }
}
