/*
 * Lets the user pick a time range of a local video, pay for it by the second through Alipay or
 * WeChat, then trim that range, send it off for processing and save and show the outcome. onCreate
 * wires the views, the player, the thumbnail strip and a payment broadcast receiver. ClipContainer
 * callbacks update clipStart, clipEnd and selectedSeconds, while a repeating TIME_MSG keeps
 * playback looping inside the chosen range. Payment runs on a worker thread. Success, from
 * Alipay's return value or from the WeChat broadcast, becomes MSG_PAY_SUCCESS on messageHandler,
 * which starts cutVideo. Worker threads report back to the UI only through messageHandler
 * messages.
 */
package com.obvetro.meitubao.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alipay.sdk.app.PayTask;
import com.google.android.exoplayer2.ui.PlayerView;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppInfo;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.VideoTrimUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.clip.ClipConfig;
import com.obvetro.meitubao.view.ui.clip.PayChannelPopup;
import com.obvetro.meitubao.view.ui.dialog.ConsultDialog;
import com.obvetro.meitubao.view.ui.dialog.HintDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.wxapi.WXPayEntryActivity;
import com.obvetro.retouch.ui.clip.ClipContainer;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.video.player.ThumbExoPlayerView;
import com.video.player.VideoFrameUtils;
import com.video.player.player.ExoVideoPlayer;
import com.video.player.player.PlayerProgressController;
import com.video.player.player.SurfaceVideoPlayer;
import com.video.player.player.VideoPlayer;

import io.reactivex.Observer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public class VideoInterceptActivity extends BaseActivity implements View.OnClickListener, ClipContainer.Callback {
    /**
     * Cleared in onCreate before the first onResume, so the check in onResume passes on every
     * resume, the first one included.
     */
    private boolean init = true;
    private Button payBotton;
    private ThumbExoPlayerView thumbPlayerView;
    private ClipContainer clipContainer;
    private VideoPlayer player;
    PlayerView playerView;
    private LoadingDialog2 progressDialog20;
    private LoadingDialog2 backstageDialog;
    private PayChannelPopup clipController;
    /**
     * Whole seconds of the selected clip; it is both the price shown in the pay popup and the
     * count sent with the order, and zero blocks the pay popup.
     */
    private int selectedSeconds;
    private TextView toastMsg;
    private TextView announceView;
    private TextView titleView;
    private ConstraintLayout ctlTopLeft;
    private ConstraintLayout ctlTopRight;
    private IWXAPI wxApi;
    private static final String TAG = "VideoInterceptActivity";
    /**
     * Locale.US symbols force '.' as the decimal separator, so Double.parseDouble can read the
     * formatted text back on devices whose locale uses a comma.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("##0.0", DecimalFormatSymbols.getInstance(Locale.US));

    private String videoPath;
    /**
     * Milliseconds of video covered by each thumbnail cell; set in loadVideoInfo before thumbnails
     * are requested.
     */
    private int stepDuration = 1000;
    /**
     * Number of thumbnail cells; kept as a double because it comes from Math.ceil.
     */
    private double stepCount;
    private String cacheDir;
    private String sourcePath;
    private PayResultReceiver payReceiver;
    /**
     * Size in pixels the player view was fitted to; stored with every saved result record.
     */
    private int bitmapWidth;
    private int bitmapHeight;

    private long videoDuration;
    /**
     * Selected range in milliseconds, written by onClipRangeChanged, bounded by clampClipRange and
     * read by the progress loop and cutVideo.
     */
    private long clipStart;
    private long clipEnd;
    /**
     * A wall-clock time half a second after the last seek that resumed playback; it is only passed
     * on to clipContainer.updatePlayProgress.
     */
    private long lastSeekTime;

    /**
     * Trims the selected range to a new timestamp-named mp4 in the "videocut" storage folder and
     * hands the clip to the processing request. The range is passed in whole seconds by integer
     * division, so clipStart 1500 and clipEnd 6800 trim from second 1 to second 6.
     */
    private void cutVideo() {
        inBackground=false;
        // Resetting inBackground here means a result only goes to the background dialog path if
        // the user backs out of the loading dialog during this run.
        File cutFile=new File(StorageUtils.getExternalFilesSubDir("videocut"), System.currentTimeMillis()+ ".mp4");
        backstageDialog.showDialog();
        // Errors from the trim close the loading dialog with a toast; a trimmed path arrives in
        // onNext and the upload work moves to the thread pool.
        VideoTrimUtils.cropVideo(videoPath, cutFile.getPath(), clipStart/1000, clipEnd/1000).subscribe(new Observer<String>() {
                               @Override
                               public void onComplete() {
                               }

                               @Override
                               public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                   Log.i(TAG, "onSubscribe: "+d.toString());
                               }

                               @Override
                               public void onError(Throwable e) {
                                   backstageDialog.dismissDialog();
                                   ToastUtils.showToastInApp("裁剪失败");
                                   DebugLog.info("裁剪失败"+e.toString());
                                   e.printStackTrace();
                               }

                               @Override
                               public void onNext(final String path) {
                                   ThreadPoolOperator.getInstance().execute(new Runnable() {
                                       @Override
                                       public void run() {
                                           // The trimmed clip is sent as one base64 string, so the
                                           // whole file is held in memory while it is encoded and
                                           // sent.
                                           String base64DataAll = ImageUtils.encodeFileBase64(path);
                                           try {
                                               String resultMsg = MeituApi.getInstance().changeAgeVideo(base64DataAll);
                                               // 通知Handler显示结果图片
                                               Message message = messageHandler.obtainMessage();
                                               List<String> resultStrings = new ArrayList<>();
                                               // The message payload is always a two-element list,
                                               // the result (null on failure) followed by the
                                               // trimmed source path, which is the order the
                                               // handler reads back with get(0) and get(1).
                                               if (resultMsg == null) {
                                                   message.what = MSG_CUT_FAILED;
                                                   resultStrings.add(null);
                                                   resultStrings.add(path);
                                               } else {
                                                   message.what = MSG_CUT_SUCCESS;
                                                   resultStrings.add(resultMsg);
                                                   resultStrings.add(path);
                                               }
                                               message.obj = resultStrings;
                                               messageHandler.sendMessage(message);
                                           } catch (AppException e) {
                                               e.printStackTrace();
                                               Message message = messageHandler.obtainMessage();
                                               List<String> resultStrings = new ArrayList<>();
                                               message.what = MSG_CUT_FAILED;
                                               resultStrings.add(null);
                                               resultStrings.add(path);
                                               message.obj = resultStrings;
                                               messageHandler.sendMessage(message);
                                           }
                                       }
                                   });

                               }

                           }

		);
    }

    /**
     * Validates the account and the chosen app, then places the order on a worker thread. Alipay
     * finishes inside this method; WeChat finishes later through PayResultReceiver.
     */
    public void startPay(final String channel, long cutCount) {
        progressDialog20.showDialog();
        // 绑定手机号
        if (AppInfo.getMetaDataString("UMENG_CHANNEL").equals("vivo") && ResourceFileConfig.getParam("ADR_BIND_BEFORE_PAY").equals("1")) {
            // This check runs only when both the channel metadata and the remote config flag
            // match; otherwise the account is not checked here.
            if (UserSessionManager.getCurrentUser() == null) {
                progressDialog20.dismissDialog();
                ToastUtils.showToastInApp(getString(R.string.no_user_hint));
                return;
            }
            // A phone number shorter than 11 characters counts as unbound and sends the user to
            // one-key login instead of paying.
            if (TextUtils.isEmpty(UserSessionManager.getCurrentUser().getPhoneNumber()) || UserSessionManager.getCurrentUser().getPhoneNumber().length() < 11) {
                progressDialog20.dismissDialog();
                OneKeyLoginUtil.startOneKeyLogin(this);
                return;
            }
        }

        // 微信支付先判断微信APP是否安装，否则不能跳转
        if (channel == "WX") {
            // Looking up the WeChat package by name is the install test; NameNotFoundException
            // leaves the flag false and shows a hint dialog instead of placing the order.
            boolean isWxAppInstalled = false;
            try {
                getPackageManager().getPackageInfo("com.tencent.mm", 0);
                isWxAppInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // 微信APP没有安装，停止下单
            if (!isWxAppInstalled) {
                progressDialog20.dismissDialog();
                HintDialog dialog = new HintDialog(this, "", getString(R.string.warning_wx_app_not_installed), getString(R.string.warning_i_know));
                dialog.show();
                return;
            }
        }

        ThreadPoolOperator.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // The order request is a blocking network call, which is why it runs on the pool
                // thread. Its arguments are the channel, the constant 13L, the user id and the
                // selected seconds.
                try {
                    // 发起下单请求
                    String resultMsg = MeituApi.getInstance().payByChannel(channel, 13L, UserSessionManager.getCurrentUser().getId(), cutCount);

                    // 判断是支付宝还是微信
                    if (channel.equals("ALIPAY")) {
                        // payV2 blocks until the Alipay flow returns, so the result map is ready
                        // on the next line.
                        PayTask alipay = new PayTask(VideoInterceptActivity.this);
                        DebugLog.info("支付宝支付" + resultMsg);
                        Map<String, String> result = alipay.payV2(resultMsg, true);

                        // 判断支付结果
                        String resultCode = result.get("result");
                        String resultStatus = result.get("resultStatus");
                        // resultStatus "9000" is treated as paid and "6001" as the cancel case;
                        // any other status, or none, falls to the generic failure text.
                        if (!TextUtils.isEmpty(resultStatus) && TextUtils.equals(resultStatus, "9000")) {
                            messageHandler.sendEmptyMessage(MSG_PAY_SUCCESS);
                        } else if (!TextUtils.isEmpty(resultStatus) && TextUtils.equals(resultStatus, "6001")) {
                            Message message = messageHandler.obtainMessage();
                            message.what = MSG_PAY_FAILED;
                            message.obj = getString(R.string.customtoast_pay_cancel);
                            messageHandler.sendMessage(message);
                        } else {
                            Message message = messageHandler.obtainMessage();
                            message.what = MSG_PAY_FAILED;
                            message.obj = getString(R.string.customtoast_pay_fail);
                            messageHandler.sendMessage(message);
                        }
                    } else if (channel.equals("WX")) {
                        DebugLog.error("orderparm=" + resultMsg);
                        // The order reply for WeChat is JSON whose keys are copied one-for-one
                        // into a PayReq; a missing key throws JSONException, which the catch below
                        // turns into only closing the dialog.
                        JSONObject json = new JSONObject(resultMsg);
                        PayReq request = new PayReq();
                        request.appId = json.getString("appid");
                        request.partnerId = json.getString("partnerid");
                        request.prepayId = json.getString("prepayid");
                        request.nonceStr = json.getString("noncestr");
                        request.timeStamp = json.getString("timestamp");
                        request.packageValue = json.getString("package");
                        request.sign = json.getString("sign");
                        // sendReq only launches WeChat; the outcome comes back as a
                        // PAY_RESULT_ACTION broadcast handled by PayResultReceiver.
                        wxApi.sendReq(request);
                    }
                    progressDialog20.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in this block, including a missing current user or an unparsable
                    // reply, only closes the progress dialog without a message.
                    progressDialog20.dismissDialog();
                }
            }
        });

    }


    private void playPlayer() {

        if (player != null) {
            player.play();
        }
    }

    /**
     * One tick of the playback loop: once the position passes clipEnd it seeks back to clipStart,
     * so playback loops inside the selection; otherwise it moves the progress marker.
     */
    private void updateProgress() {
        long currentPos = getPlayerPosition();
        if (currentPos > clipEnd) {
            seekPlayer(clipStart);
        } else {
            clipContainer.updatePlayProgress(currentPos, lastSeekTime);
        }
        // Removing before re-posting keeps at most one pending TIME_MSG, so calls from several
        // places do not stack into parallel loops.
        messageHandler.removeMessages(TIME_MSG);
        messageHandler.sendEmptyMessageDelayed(TIME_MSG, 20L);
    }

    /**
     * Colours the two numbers in the formatted seletime text red using fixed character offsets
     * into that text.
     */
    private void showSelectedTime(int selectedTime) {
        SpannableString spannableString = new SpannableString(Html.fromHtml(String.format(this.getResources().getString(R.string.seletime), selectedTime, selectedTime)));
        int startIndex1 = 6;
        int endIndex1 = 8;
        int startIndex2 = 15;
        int endIndex2 = 17;
        // A single-digit value prints one character shorter, so the first span ends one earlier
        // and the second span starts one earlier. For 5 the spans are [6,7) and [14,15); for 12
        // they are [6,8) and [15,17).
        if (selectedTime < 10) {
            endIndex1 = 7;
            startIndex2 = 14;
            endIndex2 = 15;
        }

        spannableString.setSpan(new ForegroundColorSpan(
                        Color.parseColor("#FF0000")), startIndex1,
                endIndex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), startIndex2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        toastMsg.setText(spannableString);
    }

    /**
     * Called while the user drags the position (setTime false) and when the drag ends (setTime
     * true).
     */
    @Override
    public void onSeekChanged(long startTime, boolean setTime) {
        // During a drag playback is paused and the loop is stopped, so the marker follows the
        // finger instead of the player.
        if (!setTime) {
            pausePlayer();
        }

        seekPlayer(startTime);
        if (setTime) {
            // On release the seek time is stamped half a second ahead and given to
            // updatePlayProgress on each tick.
            lastSeekTime = System.currentTimeMillis() + 500;
            playPlayer();
        }
        messageHandler.removeMessages(TIME_MSG);
        if (setTime) {
            messageHandler.sendEmptyMessageDelayed(TIME_MSG, 20L);
        }
    }

    /**
     * Keeps the range inside the video and, where there is room, at least ClipConfig.intervalMs
     * long. If intervalMs were 3000 with videoDuration 10000, clipStart 8500 and clipEnd 9000,
     * clipEnd becomes 10000; the range is still short, so clipStart moves back to 7000.
     */
    private void clampClipRange() {
        if (clipEnd > videoDuration) {
            clipEnd = videoDuration;
        }
        if (clipStart < 0L) {
            clipStart = 0L;
        }

        // When clipEnd already equals videoDuration the range is not widened, so a short range at
        // the very end stays as it is.
        if (clipStart + ClipConfig.intervalMs > clipEnd && clipEnd < videoDuration) {
            clipEnd = Math.min(clipStart + ClipConfig.intervalMs, videoDuration);
            if (clipStart + ClipConfig.intervalMs > clipEnd && clipStart > 0L) {
                clipStart = Math.max(0L, clipEnd - ClipConfig.intervalMs);
            }
        }
    }

    /**
     * Returns 0 when no player exists, which makes the progress loop treat the position as the
     * start of the video.
     */
    private int getPlayerPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    private void pausePlayer() {

        if (player != null) {
            player.pause();
        }
    }

    private void stopPlayer() {

        if (player != null) {
            player.stop();
        }
    }

    private void seekPlayer(long position) {

        if (player != null) {
            player.seekTo(position);
        }
    }

    /**
     * Request code 0 is the result screen opened after a successful cut; RESULT_OK from it closes
     * this screen too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            onBackPressed();
        }
    }

    /**
     * Created on the main thread as a field initializer, so every message, including those sent
     * from pool threads, is handled on the UI thread.
     */
    private class ActivityHandler extends Handler {
        private WeakReference<VideoInterceptActivity> activityRef;

        public ActivityHandler(VideoInterceptActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns early once the weak reference is cleared, so messages arriving after the
            // activity is collected are dropped.
            VideoInterceptActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case TIME_MSG:
                    updateProgress();
                    break;
                case MSG_CUT_SUCCESS:
                    backstageDialog.dismissDialog();
                    // The list holds the processing result at 0 and the trimmed clip path at 1, as
                    // built in cutVideo.
                    List<String> resultPicList = (List<String>) msg.obj;
                    RepairedPIC pic = new RepairedPIC();
                    pic.setCreateTime(System.currentTimeMillis());
                    pic.setUpdateTime(System.currentTimeMillis());
                    pic.setPath(resultPicList.get(0));
                    pic.setBitmap_width(bitmapWidth);
                    pic.setBitmap_height(bitmapHeight);
                    pic.setOriginal_path(resultPicList.get(1));
                    pic.setResourceType(1);
                    pic.setTitle("视频修复");
                    RepairedPicDao.getInstance().insertPic(pic);

                    ConsultDialog consultDialog = new ConsultDialog(VideoInterceptActivity.this);
                    // When the user had sent the job to the background, a dialog offers to open
                    // HomeActivity instead of jumping straight to the result screen.
                    if (inBackground && AppTu.getInstance().getAppContext() != VideoInterceptActivity.this) {
                        consultDialog.setButtonText(getResources().getString(R.string.dialog_consult_see));
                        consultDialog.setTitle(getResources().getString(R.string.dialog_consult_video_success));
                        consultDialog.setListener(new ConsultDialog.ConsultListener() {
                            @Override
                            public void onConsult() {
                                // The global flag is set before HomeActivity is started so that
                                // screen can read it.
                                AppConfig.isHotfixEnabled = true;
                                Context context = AppTu.getInstance().getAppContext();
                                Intent intent = new Intent(VideoInterceptActivity.this, HomeActivity.class);
                                context.startActivity(intent);

                            }
                        });
                        consultDialog.showDialog();
                        break;
                    }
                    // Foreground case: shows the result with the intercept flag and request code
                    // 0, which onActivityResult uses to close this screen.
                    backstageDialog.dismissDialog();
                    Intent intent = new Intent(VideoInterceptActivity.this, MotionResultActivity.class);
                    intent.putExtra("path", resultPicList.get(0));
                    intent.putExtra(interceptExtraKey, true);
                    startActivityForResult(intent, 0);
                    overridePendingTransition(0, 0);
                    break;
                // A failed run is still saved as a record, with a null result path and the trimmed
                // clip as its source.
                case MSG_CUT_FAILED:
                    backstageDialog.dismissDialog();
                    List<String> resultError = (List<String>) msg.obj;

                    ConsultDialog fail = new ConsultDialog(VideoInterceptActivity.this);
                    fail.setButtonText("确定");
                    fail.setTitle(getResources().getString(R.string.dialog_consult_video_fail));
                    fail.setListener(new ConsultDialog.ConsultListener() {
                        @Override
                        public void onConsult() {
                            Context context = AppTu.getInstance().getAppContext();
                            Intent intent = new Intent(VideoInterceptActivity.this, HomeActivity.class);
                            context.startActivity(intent);

                        }
                    });
                    fail.showDialog();

                    RepairedPIC error = new RepairedPIC();
                    error.setCreateTime(System.currentTimeMillis());
                    error.setUpdateTime(System.currentTimeMillis());
                    error.setPath(resultError.get(0));
                    error.setBitmap_width(bitmapWidth);
                    error.setBitmap_height(bitmapHeight);
                    error.setOriginal_path(resultError.get(1));
                    error.setResourceType(1);
                    error.setTitle("视频修复");
                    RepairedPicDao.getInstance().insertPic(error);
                    break;
                // cutVideo shows this dialog again, so the check only avoids showing it twice
                // here.
                case MSG_PAY_SUCCESS:
                    if (!backstageDialog.isDialogShowing()) {
                        backstageDialog.showDialog();
                    }
                    DebugLog.info("支付成功，开始");
                    progressDialog20.dismissDialog();
                    cutVideo();
                    break;
                case MSG_PAY_CANCEL:
                    progressDialog20.dismissDialog();
                    ToastUtils.showToastInApp("支付已取消");
                    break;
                case MSG_PAY_FAILED:
                    progressDialog20.dismissDialog();
                    ToastUtils.showToastInApp("支付失败");
                    break;
            }
        }
    }

    ;
    /**
     * Every cross-thread and timed message of the screen goes through this one handler.
     */
    private ActivityHandler messageHandler = new ActivityHandler(this);
    /**
     * Tick for the progress loop; each tick re-posts itself 20 ms later until removed.
     */
    private final int TIME_MSG = 1;

    /**
     * Payment outcomes, sent both from startPay's Alipay branch and from PayResultReceiver.
     */
    static final int MSG_PAY_SUCCESS = 0x1001;
    static final int MSG_PAY_FAILED = 0x1002;
    static final int MSG_PAY_CANCEL = 0x1003;

    /**
     * Outcomes of the processing request posted from cutVideo's worker thread.
     */
    static final int MSG_CUT_SUCCESS = 0x1004;
    static final int MSG_CUT_FAILED = 0x1005;
    /**
     * Set when the user backs out of the processing dialog; it changes how MSG_CUT_SUCCESS
     * presents the result.
     */
    private boolean inBackground = false;
    private  final String interceptExtraKey="isVideoIntercept";

    /**
     * Turns the WeChat payment broadcast into handler messages, the same path Alipay results use.
     */
    private class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) && action.equals(WXPayEntryActivity.PAY_RESULT_ACTION)) {
                    Message message = messageHandler.obtainMessage();
                    // A missing payresult extra defaults to -1 and so is handled as a failure.
                    int payResult = intent.getIntExtra("payresult", -1);
                    String resultMseeage = getString(R.string.member_pay_failure, String.valueOf(payResult));
                    // 0 is paid, -2 cancelled and -1 failed; any other code only attaches the
                    // formatted failure text to the message.
                    if (payResult == 0) { // 支付成功
                        message.what = MSG_PAY_SUCCESS;
                    } else if (payResult == -2) { // 支付取消
                        message.what = MSG_PAY_CANCEL;
                        message.obj = getString(R.string.customtoast_pay_cancel);
                    } else if (payResult == -1) {
                        message.what = MSG_PAY_FAILED;
                        message.obj = getString(R.string.member_pay_failure, "unknown reason");
                    } else {
                        message.obj = resultMseeage;
                    }
                    messageHandler.sendMessage(message);
                }
            }

        }

    }

    /**
     * Both top corners go back; bt_pay_bottom opens the payment popup and but_gopay, clicked
     * inside that popup, starts the order.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctl_top_left:
            case R.id.ctl_top_right:
                onBackPressed();
                break;
            case R.id.but_gopay:
                startPay(payChannel, selectedSeconds);
                break;
            // With no selected seconds there is nothing to charge for, so a toast asks the user to
            // drag the range instead.
            case R.id.bt_pay_bottom:
                if (selectedSeconds > 0) {
//                    确定修复dialog
                    clipController.setMoney(selectedSeconds);
                    clipController.show(v);
                }else{
                    ToastUtils.showToastInApp("请拖动进度截取视频进行修复");
                }
                break;
        }
    }

    /**
     * Channel chosen in the popup's radio group; Alipay until the user picks WeChat.
     */
    private String payChannel = "ALIPAY";

    /**
     * The steps run in a fixed order: views and player views must be found before initAnnounce,
     * which needs playerView, and before initVideo, which builds the player and the thumbnail
     * strip.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostResumeHook();

        setContentView(R.layout.activity_video_intercept);

        init = false;
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("extra_video_path");

        initViews();

        bindPlayerViews();

        initAnnounce();

        registerPayReceiver();

        // Creates the player, reads the duration, sets up thumbnails and shows the first selected
        // time.
        initVideo();
    }


    /**
     * Sets the header texts, registers the WeChat API, and fits the player view to the video's
     * aspect ratio whenever the container height changes.
     */
    private void initAnnounce() {

        titleView.setText("视频修复");
        announceView.setText(Html.fromHtml("适用于<font color=\"#FF0000\">模糊视频高清修复，消除视频画面噪点</font>，极速视频修复 <font color=\"#FF0000\">每秒1元</font>"));

        final RelativeLayout relative = (RelativeLayout) findViewById(R.id.relative);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");

        relative.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    // Starting from the screen height means the first resize runs only once the
                    // container's real height differs from it.
                    int lastHeight = DeviceUtils.getScreenHeight();

                    @Override
                    public void onGlobalLayout() {
                        int currentHeight = relative.getHeight();
                        if (lastHeight != currentHeight) {
                            lastHeight = currentHeight;

                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerView
                                    .getLayoutParams();

                            float screenWidth = DeviceUtils.getScreenWidth() - params.leftMargin
                                    - params.rightMargin;
                            float screenHeight = lastHeight - params.topMargin
                                    - params.bottomMargin;

                            String videoInfo = ImageUtils.readVideoMetadata(videoPath);
                            int videoWidth = ImageUtils.parseWidthSafe(videoInfo);
                            int videoHeight = ImageUtils.parseHeightSafe(videoInfo);

                            // Scales to the tighter side. For a 1080 by 1600 area and a 1920 by
                            // 1080 video, allowWidth is 0.5625 and allowHeight about 1.48, so the
                            // width fills 1080 and the height becomes 1080 / 1920 * 1080, about
                            // 607.
                            float allowWidth = screenWidth * 1.0f / videoWidth;
                            float allowHeight = screenHeight * 1.0f / videoHeight;
                            if (allowWidth > allowHeight) {
                                bitmapHeight = (int) screenHeight;
                                bitmapWidth = (int) (bitmapHeight * 1.0f / videoHeight * videoWidth);
                            } else {
                                bitmapWidth = (int) screenWidth;
                                bitmapHeight = (int) (bitmapWidth * 1.0f / videoWidth * videoHeight);
                            }

                            params.width = bitmapWidth;
                            params.height = bitmapHeight;
                            playerView.setLayoutParams(params);
                        }
                    }
                });

    }

    /**
     * ClipConfig.enabled picks the ExoPlayer-backed player; otherwise a SurfaceView placed in the
     * player view's overlay frame is used.
     */
    private void initPlayer() {
        if (ClipConfig.enabled) {

            playerView.setVisibility(View.VISIBLE);
            player = new ExoVideoPlayer(playerView);
        } else {

            playerView.setVisibility(View.VISIBLE);
            SurfaceView surfaceView = new SurfaceView(this);
            playerView.getOverlayFrameLayout().addView(surfaceView);
            player = new SurfaceVideoPlayer(surfaceView);
        }
        player.initPlayer();
    }

    /**
     * Receives a new range from the clip bar; fromPosition selects between the drag-in-progress
     * and the released behaviour, as in onSeekChanged.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onClipRangeChanged(int clipIndex, long clipStart, long clipEnd, boolean fromPosition) {
        this.clipStart = clipStart;
        this.clipEnd = clipEnd;

        // The price uses the duration before clampClipRange, capped only at the video length.
        long clipDuration = clipEnd - clipStart;
        if (clipDuration > videoDuration) {
            clipDuration = videoDuration;
        }
        clampClipRange();

        // Formats to one decimal and rounds to whole seconds: 5640 ms gives "5.6" and then 6; 2400
        // ms gives "2.4" and then 2.
        selectedSeconds = (int) Math.round(Double.parseDouble(decimalFormat.format(clipDuration / 1000.0f)));
        showSelectedTime(selectedSeconds);
        toastMsg.setVisibility(View.VISIBLE);
        messageHandler.removeMessages(TIME_MSG);
        if(fromPosition) {
            messageHandler.sendEmptyMessageDelayed(TIME_MSG, 20L);
        }
        if (!fromPosition) {
            pausePlayer();
        }
        // The player always jumps to the new start; playback and the loop resume only when the
        // change is final.
        seekPlayer(clipStart);
        if (fromPosition) {
            lastSeekTime = System.currentTimeMillis() + 500;
            playPlayer();
            progressController.setClipRange(clipStart,clipEnd);
        }
    }

    /**
     * Registered on the application context and unregistered with the same context in onDestroy;
     * RECEIVER_NOT_EXPORTED keeps out broadcasts sent from other apps.
     */
    private void registerPayReceiver() {
        payReceiver = new PayResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WXPayEntryActivity.PAY_RESULT_ACTION);
        getApplicationContext().registerReceiver(payReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Looks up the header and pay controls and builds the popup and both loading dialogs; this
     * activity receives clicks from the top bar, the pay button and the popup's pay button.
     */
    private void initViews() {
        announceView = findViewById(R.id.tv_announce);
        titleView = (TextView) findViewById(R.id.tv_title);
        payBotton = (Button) findViewById(R.id.bt_pay_bottom);
        ctlTopLeft = (ConstraintLayout) findViewById(R.id.ctl_top_left);
        ctlTopRight = (ConstraintLayout) findViewById(R.id.ctl_top_right);
        ctlTopLeft.setOnClickListener(this);
        ctlTopRight.setOnClickListener(this);
        payBotton.setOnClickListener(this);
        clipController = new PayChannelPopup(this);
        clipController.setOnPayClickListener(this);
        backstageDialog = new LoadingDialog2(VideoInterceptActivity.this, getResources().getString(R.string.progress_video_backstage), false, false, true);
        progressDialog20 = new LoadingDialog2(this, this.getResources().getString(R.string.progress_hint), false, false, false);
        // Backing out of the processing dialog only hides it and sets inBackground; the trim and
        // upload keep running.
        backstageDialog.setBackListener(new LoadingDialog2.OnBackListener() {
            @Override
            public void onBack() {
                backstageDialog.dismissDialog();
                inBackground=true;
            }
        });

        clipController.setOnChannelCheckedListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.radio_weixin:
                        payChannel = "WX";
                        break;
                    case R.id.radio_ali:
                        payChannel = "ALIPAY";
                        break;
                }

            }
        });

    }

    /**
     * initPlayer must run before loadVideoInfo, because initThumbnails gives the player its data
     * source and builds the progress controller on it.
     */
    private void initVideo() {
        cacheDir = ClipConfig.getEditDir(this).getAbsolutePath();

        initPlayer();
        sourcePath = videoPath;
        loadVideoInfo();
        // The initial count uses VideoTrimUtils for the duration while loadVideoInfo uses
        // VideoFrameUtils for videoDuration.
        long mVideoDuration = VideoTrimUtils.getVideoDuration(this, sourcePath);
        float clipDuration = mVideoDuration / 1000f;
        // The first display is capped at 20 seconds: a 45300 ms video gives "45.3", then 45, then
        // 20.
        selectedSeconds = (int) Math.round(Double.parseDouble(decimalFormat.format(clipDuration)));
        if (selectedSeconds > 20)
            selectedSeconds = 20;
        showSelectedTime(selectedSeconds);
    }

    private void bindPlayerViews() {
        thumbPlayerView = findViewById(R.id.player_view_exo_thumbnail);
        playerView = findViewById(R.id.player_view_exo);
        clipContainer = findViewById(R.id.clipContainer);
        toastMsg = (TextView) findViewById(R.id.toast_msg_tv);
    }

    /**
     * Reads the duration, sets the initial range and thumbnail spacing, then binds the clip bar's
     * callbacks to this activity.
     */
    private void loadVideoInfo() {
        videoDuration = VideoFrameUtils.getVideoDuration(this, sourcePath);
        // The first selection starts at 0 and covers the whole video up to ClipConfig.maxSizeMs.
        clipEnd = Math.min(videoDuration, ClipConfig.maxSizeMs);


        // Long videos get one thumbnail per ClipConfig.durationMs, rounded up, so the strip grows
        // with the video; shorter ones are split into exactly ClipConfig.maxCount cells by integer
        // division.
        if (videoDuration > ClipConfig.maxSizeMs) {
            stepDuration = ClipConfig.durationMs;
            double v = videoDuration * 1f / stepDuration;
            stepCount = Math.ceil(v);
        } else {
            stepDuration = (int) (videoDuration / ClipConfig.maxCount);
            stepCount = ClipConfig.maxCount;
        }
        clipContainer.initRecyclerList((int) stepCount);

        if (player != null && player.isPlaying()) {
            stopPlayer();
        }
        initThumbnails();

        // Runs once, after the first layout gives the clip bar its size, then removes itself; it
        // passes the duration and cell count and starts the progress loop.
        clipContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.i(TAG, "onGlobalLayout: ");
                clipContainer.updateInfo(videoDuration, clipContainer.getMList().size());
                updateProgress();
                clipContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        clipContainer.setMCallback(this);

    }

    /**
     * Gives the player the source, starts a progress controller on it and asks for stepCount
     * frames spaced stepDuration apart; each frame is placed at its index in the clip bar as it
     * arrives.
     */
    private void initThumbnails() {

        if (player != null) {
            player.setDataSource(this, sourcePath);
        }
        progressController = new PlayerProgressController(player);
        progressController.start();
        thumbPlayerView.setupThumbnails(sourcePath, stepDuration, (int) stepCount, new Function2<String, Integer, Boolean>() {
            @Override
            public Boolean invoke(String path, Integer index) {
                clipContainer.addThumbnail(index, path);
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    ;

    PlayerProgressController progressController = null;

    @Override
    protected void onResume() {

        super.onResume();

        // Restarts playback and the 20 ms progress loop each time the screen returns.
        if (!init) {
            playPlayer();
            messageHandler.sendEmptyMessageDelayed(TIME_MSG, 20L);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayer();
        // Clearing every pending message stops the progress loop while paused; onResume starts it
        // again.
        messageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Releases the thumbnail extractor, the progress controller and the player, and unregisters
     * the payment receiver from the application context it was registered on.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        thumbPlayerView.releaseThumbnails();
        progressController.release();
        player.stop();
        getApplicationContext().unregisterReceiver(payReceiver);
        DebugLog.info("onDestroy");
    }
}
