package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;

import com.obvetro.meitubao.Infos.VersionResult;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.HintDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.UpgradeDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TuQuAboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message code that marks a version-check result; the worker sets it on the message and
     * handleMessage matches on it.
     */
    public final int checkVersionWhat = 4096;
    /**
     * Disabled while a check is in flight so repeated taps do not queue extra requests, and
     * re-enabled either in handleMessage or when scheduling the task fails.
     */
    public TextView checkVersionView;

    /**
     * Obtained in onCreate from the application singleton's context; ApkDownloadTask returns
     * without doing anything when it is null.
     */
    public NotificationManager notificationManager;

    /**
     * Created in initViews, shown when a check starts and dismissed on every path handleMessage
     * takes for a check result.
     */
    public LoadingDialog2 loadingDialog;

    public TextView kefuView;

    public ConstraintLayout algorithmLayout;

    /**
     * Starts the launcher activity of a fixed external package as a new task; if no activity
     * matches, ActivityNotFoundException is caught and a toast is shown instead of crashing.
     * Called only from the hint dialog's confirm callback.
     */
    public final void launchWeChat() {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToastInApp("未找到可打开的应用");
        }

    }

    /**
     * Must run after setContentView, since every findViewById here depends on the act_about layout
     * being inflated.
     */
    public final void initViews() {
        kefuView = (TextView) findViewById(R.id.tv_kefu2);
        kefuView.setOnClickListener(this);
        algorithmLayout = (ConstraintLayout) findViewById(R.id.cli_suanfa);


        loadingDialog = new LoadingDialog2(this, "正在检测更新...", false, false, false);

        TextView textView;
        textView = (TextView) findViewById(R.id.ctn_tv_version);
        // The version name from AppUtil is formatted into the about_current_version string
        // resource.
        textView.setText(getString(R.string.about_current_version, AppUtil.getVersionName()));
        checkVersionView = (TextView) findViewById(R.id.tv_check_version);
        checkVersionView.setOnClickListener(this);

        textView = findViewById(R.id.ctn_tv_center_describ);
        String appName = getString(R.string.app_name);
        // When AppConfig.pendingInviteCode is null or empty, the description uses the app_describ
        // template with the app name; otherwise that code's text replaces the description
        // outright.
        if (TextUtils.isEmpty(AppConfig.pendingInviteCode)) {
            textView.setText(getString(R.string.app_describ, appName));
        } else {
            textView.setText(AppConfig.pendingInviteCode);
        }

        textView = findViewById(R.id.tv_copyRight);
        textView.setText(getString(R.string.about_bottom_copyright, "示例工作室"));

        textView = findViewById(R.id.ctn_tv_bottom_navigation);
        // The bottom navigation text is hidden when AppUtils2.isGoogleChannel() returns true and
        // shown otherwise.
        textView.setVisibility(AppUtils2.isGoogleChannel()?View.GONE:View.VISIBLE);

        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Notes have CRLF pairs turned into <br/> tags and are prefixed with a heading before the
     * dialog is built. The download is started from onDismiss, while onConfirm is empty, so an
     * ApkDownloadTask with the result's client URL is submitted when the dialog reports dismissal.
     */
    public final void showUpdateDialog(VersionResult result) {
        String newVersion = result.getClientVersion();
        String hintstr = result.getNotes().replace("\r\n", "<br/>");
        StringBuffer update_content = new StringBuffer();
        update_content.append("新版本更新内容：\r\n").append(result.getNotes().replace("\r\n", "<br/>"));
        String updateNow = TuQuAboutActivity.this.getString(R.string.warning_update_now);
        String updateNext = TuQuAboutActivity.this.getString(R.string.warning_update_next);
        UpgradeDialog dlg = new UpgradeDialog(TuQuAboutActivity.this,
                newVersion,
                update_content.toString(),
                new ActionCallback() {

                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onDismiss() {
                        ToastUtils.showToastInApp(getString(R.string.notimana_update_content));
                        ThreadPoolOperator.getInstance().execute(new ApkDownloadTask(result.getClientUrl()));
                    }

                });
        dlg.show();
    }


    @Override
    public void onClick(View v) {
        // Compared by identity with the stored view, unlike the id checks below; the three ifs are
        // independent rather than else-if, but each view matches at most one of them.
        if (v == checkVersionView) {
            checkVersionView.setEnabled(false);
            loadingDialog.showDialog();
            // The catch only covers failures thrown while submitting the task; on that path the
            // loading state is undone and a failure toast is shown.
            try {
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the pool thread, so the result is handed to the main thread
                        // through uiHandler instead of touching views here.
                        VersionResult result = MeituApi.getInstance().checkAppUpdate();
                        Message mes = uiHandler.obtainMessage();
                        mes.what = checkVersionWhat;
                        mes.obj = result;
                        uiHandler.sendMessage(mes);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                loadingDialog.dismissDialog();
                checkVersionView.setEnabled(true);
                ToastUtils.showToastInApp("版本获取失败，请稍后重试~");
            }
        }
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }

        if (v.getId() == R.id.tv_kefu2) {
            // Title, message and button text come from string resources; only confirm does
            // anything, launching the external app.
            new HintDialog(TuQuAboutActivity.this, getString(R.string.hint_title), getString(R.string.hint_gongzhonghao), getString(R.string.hint_quzixun), new ActionCallback() {
                @Override
                public void onDismiss() {

                }
                @Override
                public void onConfirm() {
                    launchWeChat();
                }
            }).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        setContentView(R.layout.act_about);
        // Uses the application singleton rather than the activity to obtain the notification
        // service.
        notificationManager = (NotificationManager) AppTu.getInstance().getSystemService(NOTIFICATION_SERVICE);
        initViews();
        // The handler is created after the views, so handleMessage can rely on loadingDialog and
        // checkVersionView being set.
        initHandler();
    }

    public Handler uiHandler;

    @SuppressLint("HandlerLeak")
    public final void initHandler() {
        // The no-argument constructor binds the handler to the looper of the calling thread, which
        // is the main thread since initHandler runs from onCreate.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Order of checks: a reported exception wins; then a new version with a non-empty
                // client URL opens the dialog; a new version with an empty URL is treated the same
                // as no update.
                if (msg.what == checkVersionWhat) {
                    try {
                        loadingDialog.dismissDialog();
                        checkVersionView.setEnabled(true);
                        VersionResult result = (VersionResult) msg.obj;
                        if (result.isHasException()) {
                            ToastUtils.showToastInApp(getString(R.string.about_get_latest_version_fail, result.getExceptionMsg()));
                        } else if (result.isHasNewVersion()) {
                            if (TextUtils.isEmpty(result.getClientUrl())) {
                                ToastUtils.showToastInApp(getString(R.string.customtoast_already_the_newest));
                            } else {
                                showUpdateDialog(result);
                            }
                        } else {
                            ToastUtils.showToastInApp(getString(R.string.customtoast_already_the_newest));
                        }
                    } catch (Exception e) {
                        ToastUtils.showToastInApp("版本获取失败，请稍后重试~");
                        e.printStackTrace();
                        loadingDialog.dismissDialog();
                        checkVersionView.setEnabled(true);
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            // Drops any pending version-check message so handleMessage does not run against a
            // destroyed activity.
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Downloads the package on a pool thread. One notification with id 65536 is posted, updated
     * with progress and cancelled on completion, on a non-200 response or on any exception, so the
     * same id must be used in every notify and cancel call.
     */
    public class ApkDownloadTask implements Runnable{

        public String downloadUrl;

        public ApkDownloadTask(String url) {
            this.downloadUrl = url;
        }

        @Override
        public void run() {
            if (notificationManager == null) {
                return;
            }
            // Channel creation needs API 26 or later; the builder below refers to the same channel
            // id, update.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("update",
                        "消息推送",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(TuQuAboutActivity.this.getApplicationContext(), "update");
            notificationBuilder.setSmallIcon(R.drawable.app_icon);
            notificationBuilder.setTicker(TuQuAboutActivity.this.getString(R.string.notimana_update_ticker));
            notificationBuilder.setContentTitle(TuQuAboutActivity.this.getString(R.string.notimana_update_title));
            notificationBuilder.setContentText(TuQuAboutActivity.this.getString(R.string.notimana_update_content));
            notificationBuilder.setNumber(0);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setOnlyAlertOnce(true);
            notificationManager.notify(65536, notificationBuilder.build());

            // 执行操作，下载
            try {
                // 下载文件
                File file = new File(FileUtil.getExternalOrInternalDir("download"), "retouch.apk");
                URL url = new URL(downloadUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(20 * 1000);
                connection.setReadTimeout(20 * 1000);
                connection.setRequestMethod("GET");
                // Only HTTP 200 counts as success; any other status just clears the notification
                // without other feedback.
                if (connection.getResponseCode() == 200) {
                    InputStream inputStream = connection.getInputStream();
                    OutputStream outputStream = null;
                    try {
                        int length = connection.getContentLength();
                        outputStream = new FileOutputStream(file);
                        byte[] bytes = new byte[1024 * 4];
                        int len = 0;
                        int count = 0;
                        while ((len = inputStream.read(bytes)) > 0) {
                            outputStream.write(bytes, 0, len);
                            count += len;
                            // The long multiply keeps count * 100 from overflowing int: count
                            // 2,000,000 of length 8,000,000 gives 200,000,000 / 8,000,000 = 25.
                            // When the content length is unknown (-1), progress stays 0.
                            int result = length > 0 ? (int) (count * 100L / length) : 0;
                            // 设置进度条百分比
                            notificationBuilder.setContentText(result + "%");
                            // 设置进度条
                            notificationBuilder.setProgress(100, result, false);
                            // Re-posted after every chunk of up to 4 KB; setOnlyAlertOnce keeps
                            // the updates from alerting again.
                            notificationManager.notify(65536, notificationBuilder.build());
                        }
                    } finally {
                        // The nested finally closes the output stream and releases the connection
                        // even if closing the input stream throws.
                        try {
                            inputStream.close();
                        } finally {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                            connection.disconnect();
                        }
                    }
                    notificationManager.cancel(65536);
                    //立即安装
                    Intent intent = AppUtil.buildInstallIntent(TuQuAboutActivity.this, file.getAbsolutePath());
                    startActivity(intent);
                    overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                } else {
                    notificationManager.cancel(65536);
                }
            } catch (Exception exception) {
                notificationManager.cancel(65536);
            }
        }

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

}
