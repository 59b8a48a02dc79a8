/*
 * Runs the app's launch screen: it checks a stored agreement flag, starts third-party SDKs,
 * registers or refreshes the user, copies remote configuration into the static fields of AppConfig
 * and SessionState, and finally opens the guide, home or a splash-ad screen. onCreate builds the
 * main-thread handler and calls initSdks, either directly or from the AgreementDialog callbacks.
 * initSdks calls routeByUserState, which calls startActivity(false) for a logged-in user or
 * checkUserAndRoute, whose background registration calls startActivity(true).
 * startActivity(boolean) starts fetchConfigAsync on a pool thread, where applyConfig (after
 * loadRemoteConfig) fills the shared static state, and posts the 500 ms routing decision that
 * reads that state. Nearly all network work runs on ThreadPoolOperator threads and writes the same
 * static fields that the routing step and later screens read.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.facebook.stetho.Stetho;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.ads.HwAds;
import com.obvetro.meitubao.Infos.ConfigInfo;
import com.obvetro.meitubao.Infos.DeawInfo;
import com.obvetro.meitubao.Infos.DoingsBannerInfo;
import com.obvetro.meitubao.Infos.DrawnStyleCfgInfo;
import com.obvetro.meitubao.Infos.ExampleInfo;
import com.obvetro.meitubao.Infos.FirstPantingInfo;
import com.obvetro.meitubao.Infos.FollowInfo;
import com.obvetro.meitubao.Infos.HomeFun;
import com.obvetro.meitubao.Infos.IntegralInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.ModelTypeInfo;
import com.obvetro.meitubao.Infos.RandomModelInfo;
import com.obvetro.meitubao.Infos.RandomThemeInfo;
import com.obvetro.meitubao.Infos.ShowRaffleConfinInfo;
import com.obvetro.meitubao.Infos.ThinkInfo;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.gromore.HuaWeiSplashActivity;
import com.obvetro.meitubao.adManage.gromore.config.AdManagerHolder;
import com.obvetro.meitubao.adManage.gromore.splash.HomeSplashActivity;
import com.obvetro.meitubao.nightmodel.NightModeInflater;
import com.obvetro.meitubao.push.ThirdPartySdkManager;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.ConfigLoader;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.TabActions;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.AgreementDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends BaseActivity {

    /**
     * Image view iv_360; onCreate shows it only when the channel returned by AppTu is "_360" and
     * hides it otherwise.
     */
    public ImageView channelImage;
    /**
     * 轮询消息
     */
    public final int POLL_MESSAGE_WHAT = 0x101;
    /**
     * 主线程Handler
     */
    public Handler handler;
    /**
     * Counts how many times the POLL_MESSAGE_WHAT handler has re-posted itself while
     * SessionState.homeFunConfig is still null. The cap of 6 re-posts at 500 ms each bounds the
     * wait to about 3 s before routing goes ahead without config. The counter is never reset, so a
     * second poll in the same activity gets no further retries.
     */
    public int retryCount = 0;
    /**
     * 是否需要重读一次配置
     */
    public boolean pendingRetry = true;
    /**
     * 检查用户的次数
     */
    public int userCheckCount = 0;
    /**
     * Checked and set by the one-time block in initSdks that starts Stetho, the async SDK init and
     * the ad SDK. A later call to initSdks on the same activity skips that block. The flag is set
     * after the block even when every init inside it threw.
     */
    public boolean sdkInitialized = false; // 标记 SDK是否已初始化
    public final String flagOn = "1";
    public final String flagOff = "0";


    /**
     * 启动主页面
     *
     * @param isNewUser
     */
    private void startActivity(final boolean isNewUser) {
        // Config loading runs on a pool thread and is not awaited. The delayed task below reads
        // AppConfig.showGuide, AppConfig.isBetaChannel and the VIP state as they stand when it
        // fires, so it sees config only if it arrived within the 500 ms. This overload is also
        // called from checkUserAndRoute on a pool thread. The work is still posted through the
        // main-thread handler, so the activity launches always run on the UI thread.
        fetchConfigAsync();
        // 延迟启动主页
        handler.postDelayed(() -> {
            DebugLog.info("新用户" + isNewUser);
            // Only new users are sent to GuideActivity, and only when AppConfig.showGuide is true.
            // That field is set from SHOW_GUIDE_CONFIG, both by the initSdks background task and
            // by applyConfig.
            if (isNewUser && AppConfig.showGuide) {
                startActivity(new Intent(LauncherActivity.this, GuideActivity.class));
                finish();
            } else {
                // VIP users always go straight to HomeActivity, whatever the splash switch says.
                if (UserSessionManager.isVip()) {
                    Intent intent = new Intent(LauncherActivity.this, HomeActivity.class);
                    intent.putExtra("isNewUser", isNewUser);
                    // The Intent copy constructor keeps the isNewUser extra. HomeActivity receives
                    // it on this path and the two other HomeActivity paths. The splash activities
                    // below are started without it.
                    startActivity(new Intent(intent));
                    finish();
                } else {
                    // isBetaChannel holds the splash-ad switch that loadRemoteConfig copies from
                    // the advertiser or channel config. When it is false, non-VIP users also go
                    // straight to HomeActivity.
                    if (AppConfig.isBetaChannel) {
                        // When the stored KEY_BOL_FIRST flag is true, this code clears it and
                        // skips the splash. Only that one launch goes to HomeActivity directly;
                        // later launches with the switch on get the splash screen.
                        if (AppPrefs.getInstance().getBoolean("KEY_BOL_FIRST")) {
                            AppPrefs.getInstance().putBoolean("KEY_BOL_FIRST", false);
                            Intent intent = new Intent(LauncherActivity.this, HomeActivity.class);
                            intent.putExtra("isNewUser", isNewUser);
                            startActivity(new Intent(intent));
                            finish();
                        } else {
                            // The channel string from AppTu picks the splash: exactly "huawei"
                            // uses HuaWeiSplashActivity, and every other value uses
                            // HomeSplashActivity.
                            if (AppTu.getInstance().getChannel().equals("huawei")) {
                                startActivity(new Intent(LauncherActivity.this, HuaWeiSplashActivity.class));
                            } else {
                                startActivity(new Intent(LauncherActivity.this, HomeSplashActivity.class));
                            }
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(LauncherActivity.this, HomeActivity.class);
                        intent.putExtra("isNewUser", isNewUser);
                        startActivity(new Intent(intent));
                        finish();
                    }
                }
            }
        }, 500);
    }

    /**
     * Sets up the UI, records the first-launch time, creates the polling handler and then either
     * starts the SDKs or shows the agreement dialog. Any exception in that setup sends the user to
     * HomeActivity as an existing user.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_launcher);
        ConfigLoader.getInstance().setState(2);
        channelImage = findViewById(R.id.iv_360);
        try {
            if (AppTu.getInstance().getChannel().equals("_360")) {
                channelImage.setVisibility(View.VISIBLE);
            } else {
                channelImage.setVisibility(View.GONE);
            }
            // FIRST_TIME is written only while empty, so it keeps the epoch-millisecond time of
            // the first launch across later launches.
            if (TextUtils.isEmpty(AppPrefs.getInstance().getString("FIRST_TIME"))) {
                AppPrefs.getInstance().putString("FIRST_TIME", String.valueOf(System.currentTimeMillis()));
            }
            // The no-argument Handler binds to the looper of the creating thread, which is the
            // main thread in onCreate. startActivity(boolean) depends on this handler existing. It
            // is assigned before initSdks can run, so the routing code never sees it null.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Polling trace: the first message arrives with retryCount 0 and homeFunConfig
                    // still null, so the count becomes 1 and the message is re-sent after 500 ms.
                    // This repeats until the config is set or the count reaches 6, and then
                    // routing runs. msg.obj is passed along unchanged and must be a Boolean,
                    // because the cast below would throw otherwise.
                    if (msg.what == POLL_MESSAGE_WHAT) {
                        // 配置未拉取到且轮询次数小于6次时继续轮询
                        if (SessionState.homeFunConfig == null && retryCount < 6) {
                            retryCount++;
                            final Message newMessage = handler.obtainMessage();
                            newMessage.what = POLL_MESSAGE_WHAT;
                            newMessage.obj = msg.obj;
                            // 发送延时消息
                            handler.sendMessageDelayed(newMessage, 500);
                        } else {
                            // 拉取配置成功，或者超时
                            final boolean isNewUser = (boolean) msg.obj;
                            // The explicit LauncherActivity.this picks the private boolean
                            // overload from inside the anonymous Handler, not
                            // Activity.startActivity(Intent).
                            LauncherActivity.this.startActivity(isNewUser);
                        }
                    }
                }
            };
            //true 直接跳过
            boolean IS_ACCEPT_AGREEMENT_FLAG = (boolean) PreferenceHelper.getPreference("ACCEPT_AGREEMENT", false);
            // ACCEPT_AGREEMENT, stored earlier through PreferenceHelper, lets returning users skip
            // the dialog. getPreference takes false as its default when nothing is stored.
            if (IS_ACCEPT_AGREEMENT_FLAG) {
                //如果接受过用户协议
                initSdks();
            } else {
                // The two callbacks behave differently. onDismiss stores acceptance and continues
                // startup. onConfirm ends the process unless the UMENG_CHANNEL meta-data is
                // "samsung", in which case it also stores acceptance and continues.
                AgreementDialog agreementDialog = new AgreementDialog(this, new ActionCallback() {
                    @Override
                    public void onConfirm() {
                        // 非三星渠道直接退出app
                        if (!AppUtil.getMetaDataString("UMENG_CHANNEL").equals("samsung")) {
                            finish();
                            // killProcess after finish ends the whole app process at once, so no
                            // background task from this launch keeps running.
                            Process.killProcess(Process.myPid());
                        } else {
                            PreferenceHelper.putPreference("ACCEPT_AGREEMENT", true);
                            initSdks();
                        }
                    }

                    @Override
                    public void onDismiss() {
                        // 记录已接受协议并继续初始化
                        PreferenceHelper.putPreference("ACCEPT_AGREEMENT", true);
                        initSdks();
                    }
                });
                agreementDialog.show();
            }
        } catch (Exception e) {
            // Fallback for any exception thrown while setting up the channel image, preferences,
            // handler or dialog. It opens HomeActivity with isNewUser false, skipping the
            // agreement, SDK init and config loading.
            Intent intent = new Intent(LauncherActivity.this, HomeActivity.class);
            intent.putExtra("isNewUser", false);
            startActivity(new Intent(intent));
            finish();
        }
        try {
            // The night-mode inflater factory is installed after the other setup, and any failure
            // is ignored so it cannot affect launching.
            NightModeInflater.getInstance().installFactory(this);
        } catch (Exception ignored3) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null removes every pending message and callback on this handler: the delayed
            // routing task and any queued poll message. A destroyed launcher therefore never
            // starts another screen.
            handler.removeCallbacksAndMessages(null);

        }
    }

    /**
     * 加载远程配置信息
     */
    public final void loadRemoteConfig() {
        // The channel string comes from the UMENG_CHANNEL meta-data key. It picks which config
        // block applies when the user does not match an advertiser.
        String channel = AppUtil.getMetaDataString("UMENG_CHANNEL");
        // Both inputs are read from SessionState.sessionCache, not from the map passed to
        // applyConfig, so the result depends on what that cache held when applyConfig ran.
        String platformConfig = SessionState.sessionCache.get("TUQU_CONFIG_BY_ADVERTISER_STRING");
        String packageList = SessionState.sessionCache.get("TUQU_CONFIG_BY_PACKAGE_LIST");
        // Defaults used when no branch below overrides them: the sign dialog is shown and video is
        // not hidden. The "huawei" and "honor" branches never touch hideVideo, so it stays false
        // there.
        boolean showSignDialog = true;
        boolean hideVideo = false;
        // Expected shape: a JSON object whose "config" field is the text of a JSON array; each
        // element has a comma-separated advertiserId. The index of the matching element sets the
        // first, second or third package flag; elements past index 2 can match but set nothing.
        if (packageList != null && !TextUtils.isEmpty(packageList)) {
            try {
                JSONObject PackageObject = new JSONObject(packageList);
                //获取到了套餐列表
                if (!TextUtils.isEmpty(PackageObject.optString("config"))) {
                    JSONArray packagelist = new JSONArray(PackageObject.optString("config"));
                    for (int i = 0; i < packagelist.length(); i++) {
                        JSONObject packageObject = packagelist.getJSONObject(i);
                        String advertiserId = packageObject.optString("advertiserId");
                        // Splitting an empty advertiserId gives one empty string. Every string
                        // contains the empty string, which is why the empty check inside the loop
                        // is needed to stop every user from matching.
                        String[] advertiserIds = advertiserId.split(",");
                        List<String> advertiserIdList = new ArrayList<>(Arrays.asList(advertiserIds));
                        // Matching needs a current user with a non-empty regSubChannel. Example:
                        // regSubChannel "sub_a7" and element 1 with advertiserId "x1,a7" give
                        // "sub_a7".contains("a7"), so secondPackageMatched becomes true. These
                        // flags are only ever set to true here, never reset.
                        if (UserSessionManager.getCurrentUser() != null && !TextUtils.isEmpty(UserSessionManager.getCurrentUser().getRegSubChannel()) && UserSessionManager.getCurrentUser().getRegSubChannel() != null) {
                            for (int j = 0; j < advertiserIdList.size(); j++) {
                                if (UserSessionManager.getCurrentUser().getRegSubChannel().contains(advertiserIdList.get(j))) {
                                    if (!TextUtils.isEmpty(advertiserIdList.get(j))) {
                                        //广告商id有对应的
                                        if (i == 0) {//第一个
                                            SessionState.firstPackageMatched = true;
                                        } else if (i == 1) {//第二个
                                            SessionState.secondPackageMatched = true;
                                        } else if (i == 2) {//第三个
                                            SessionState.thirdPackageMatched = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException ignored) {
                // A malformed package list is only logged, and the advertiser config below is
                // still processed.
                ignored.printStackTrace();
            }

        }
        try {
            // Runs only when the advertiser config string is non-empty. Otherwise every AppConfig
            // field assigned at the end of this block keeps its previous value.
            if (!TextUtils.isEmpty(platformConfig)) {
                Gson gson = new Gson();
                ConfigInfo configInfo = gson.fromJson(SessionState.sessionCache.get("TUQU_CONFIG_BY_ADVERTISER_STRING"), ConfigInfo.class);
                boolean flag;
                // flag turns true when regSubChannel contains any id from the comma-separated
                // advertiserId. This loop has no empty-id check, so an advertiserId of "" splits
                // into one empty string and matches any non-empty regSubChannel.
                if (UserSessionManager.getCurrentUser() != null && !TextUtils.isEmpty(UserSessionManager.getCurrentUser().getRegSubChannel()) && UserSessionManager.getCurrentUser().getRegSubChannel() != null) {
                    List<String> advertiserIdList = new ArrayList<>();
                    if (configInfo.getAdvertiserId() != null) {
                        String advertiserId = configInfo.getAdvertiserId();
                        String[] advertiserIds = advertiserId.split(",");
                        for (int i = 0; i < advertiserIds.length; i++) {
                            advertiserIdList.add(advertiserIds[i]);
                        }
                    }
                    flag = false;
                    for (int j = 0; j < advertiserIdList.size(); j++) {
                        if (UserSessionManager.getCurrentUser().getRegSubChannel().contains(advertiserIdList.get(j))) {
                            flag = true;
                        }
                    }
                } else {
                    flag = false;
                }
                // SessionState.advertiserMatched is stored before any value is read. A later parse
                // or number error leaves it set while the AppConfig fields stay unchanged.
                SessionState.advertiserMatched = flag;
                boolean openPay;
                boolean hideNewbieGuide;
                boolean showWelfare;
                boolean splashAdSwitch;
                int adNumber;
                // Matched users use the config block from getConfig(). openPay, showWelfare and
                // splashAdSwitch are true unless the value is "0"; hideVideo and hideNewbieGuide
                // are true only when it is "0". A null getter result throws NullPointerException,
                // which the catches below do not cover, so it leaves the method.
                if (flag) {
                    openPay = !configInfo.getConfig().getwELCOME_OPEN_PAY().equals("0");
                    hideVideo = configInfo.getConfig().gethIDE_VIDEO().equals("0");
                    hideNewbieGuide = configInfo.getConfig().getHIDE_NEWBIE_GUIDE().equals("0");
                    showWelfare = !configInfo.getConfig().getsHOW_WELFARE().equals("0");
                    splashAdSwitch = !configInfo.getConfig().getuSPLASH_AD_SWITCH().equals("0");
                    if (configInfo.getConfig().getuSHOW_SIGN_DIALOG().equals("0")) {
                        showSignDialog = false;
                    }
                    // USE_AD_NUMBER is a numeric string in this block. A non-numeric value throws
                    // NumberFormatException, which is caught below and skips every later
                    // assignment.
                    adNumber = Integer.parseInt(configInfo.getConfig().getuSE_AD_NUMBER());
                } else {
                    AppUtil.getVersionCode();

                    //拉取渠道对应的配置，没有对应渠道配置就用通用全部的
                    if (channel.equals("huawei")) {
                        openPay = !configInfo.getConfig3().getwELCOME_OPEN_PAY().equals("0");
                        hideNewbieGuide = configInfo.getConfig3().getHIDE_NEWBIE_GUIDE().equals("0");
                        showWelfare = !configInfo.getConfig3().getsHOW_WELFARE().equals("0");
                        if (configInfo.getConfig3().getuSHOW_SIGN_DIALOG().equals("0")) {
                            showSignDialog = false;
                        }
                        adNumber = Integer.parseInt(configInfo.getConfig3().getuSE_AD_NUMBER());
                        splashAdSwitch = false;
                    } else if (!channel.equals("honor")) {
                        openPay = !configInfo.getConfig2().getwELCOME_OPEN_PAY().equals("0");
                        String hIDE_VIDEO = configInfo.getConfig2().gethIDE_VIDEO();
                        // HIDE_VIDEO in the general block is either "all" or a comma list of
                        // channels. "all" means not hidden; otherwise video is hidden unless the
                        // current channel is listed. Example: "xiaomi,oppo" on channel "oppo"
                        // gives false, and on "vivo" gives true.
                        if (hIDE_VIDEO.equals("all")) {
                            hideVideo = false;
                        } else {
                            String[] ideVideoArray = hIDE_VIDEO.split(",");
                            int ideGuideLength = ideVideoArray.length;
                            hideVideo = true;
                            for (int i = 0; i < ideGuideLength; i++) {
                                if (ideVideoArray[i].equals(channel)) {
                                    hideVideo = false;
                                }
                            }
                        }
                        String hIDE_NEWBIE_GUIDE = configInfo.getConfig2().getHIDE_NEWBIE_GUIDE();
                        // HIDE_NEWBIE_GUIDE follows the same rule as HIDE_VIDEO: "all" or a listed
                        // channel gives false, and any unlisted channel gives true.
                        if (hIDE_NEWBIE_GUIDE.equals("all")) {
                            hideNewbieGuide = false;
                        } else {
                            String[] ideVideoArray = hIDE_NEWBIE_GUIDE.split(",");
                            int ideGuideLength = ideVideoArray.length;
                            hideNewbieGuide = true;
                            for (int i = 0; i < ideGuideLength; i++) {
                                if (ideVideoArray[i].equals(channel)) {
                                    hideNewbieGuide = false;
                                }
                            }
                        }
                        showWelfare = !configInfo.getConfig2().getsHOW_WELFARE().equals("0");
                        splashAdSwitch = !configInfo.getConfig2().getuSPLASH_AD_SWITCH().equals("0");
                        // In the general block the sign-dialog flag is assigned directly, not only
                        // cleared, so a non-"0" value here turns it back on.
                        showSignDialog = !configInfo.getConfig2().getuSHOW_SIGN_DIALOG().equals("0");
                        // In the general block USE_AD_NUMBER is an object with one integer per
                        // channel instead of a string. Any channel without a case below gets 50.
                        ConfigInfo.Config2Bean.USEADNUMBERBean uSE_AD_NUMBER = configInfo.getConfig2().getuSE_AD_NUMBER();
                        switch (channel) {
                            case "yingyongbao":
                                adNumber = uSE_AD_NUMBER.getYingyongbao();
                                break;
                            case "huawei":
                                adNumber = uSE_AD_NUMBER.getHuawei();
                                break;
                            case "_360":
                                adNumber = uSE_AD_NUMBER.get_360();
                                break;
                            case "baidu":
                                adNumber = uSE_AD_NUMBER.getBaidu();
                                break;
                            case "lenovo":
                                adNumber = uSE_AD_NUMBER.getLenovo();
                                break;
                            case "xiaomi":
                                adNumber = uSE_AD_NUMBER.getXiaomi();
                                break;
                            case "samsung":
                                adNumber = uSE_AD_NUMBER.getSamsung();
                                break;
                            case "toutiao":
                                adNumber = uSE_AD_NUMBER.getToutiao();
                                break;
                            case "oppo":
                                adNumber = uSE_AD_NUMBER.getOppo();
                                break;
                            case "vivo":
                                adNumber = uSE_AD_NUMBER.getVivo();
                                break;
                            case "ppzhushou":
                                adNumber = uSE_AD_NUMBER.getPpzhushou();
                                break;
                            default:
                                adNumber = 50;
                                break;

                        }
                    } else {
                        openPay = !configInfo.getHonorConfig().getwELCOME_OPEN_PAY().equals("0");
                        hideNewbieGuide = configInfo.getHonorConfig().getHIDE_NEWBIE_GUIDE().equals("0");
                        showWelfare = !configInfo.getHonorConfig().getsHOW_WELFARE().equals("0");
                        if (configInfo.getHonorConfig().getuSHOW_SIGN_DIALOG().equals("0")) {
                            showSignDialog = false;
                        }
                        adNumber = Integer.parseInt(configInfo.getHonorConfig().getuSE_AD_NUMBER());
                        splashAdSwitch = false;
                    }
                }
                // The AppConfig field names do not match the config keys. The mapping is: openPay
                // to isAgreementShown, showWelfare to isFirstLaunch, hideNewbieGuide to
                // isShowAdEnabled, adNumber to batchSize, splashAdSwitch to isBetaChannel (read by
                // startActivity to choose the splash), and showSignDialog to isOfflineMode. All of
                // them are written together here, so a failure earlier in the block writes none of
                // them.
                AppConfig.isAgreementShown = openPay;
                SessionState.hideVideo = hideVideo;
                AppConfig.isFirstLaunch = showWelfare;
                AppConfig.isShowAdEnabled = hideNewbieGuide;
                AppConfig.batchSize = adNumber;
                AppConfig.isBetaChannel = splashAdSwitch;
                AppConfig.isOfflineMode = showSignDialog;
                // The "ad_test" channel overrides batchSize with 1000 after the config value has
                // been applied.
                if (channel.equals("ad_test")) {
                    AppConfig.batchSize = 1000;
                }
            }
        } catch (JsonSyntaxException ignored) {
            ignored.printStackTrace();
        } catch (NumberFormatException ignored) {
            ignored.printStackTrace();
        }

    }

    /**
     * 已登录时加载关注列表和粉丝列表
     */
    public final void loadFollowList() {
        // Runs only when a user is logged in. Both list fetches share one pool task and one try,
        // so an AppException from getFollows also skips getFans. Each list is replaced only when
        // its call returns non-null; otherwise the previous contents stay.
        if (UserSessionManager.getCurrentUser() != null) {
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MeituApi meituApi = MeituApi.getInstance();
                    try {
                        // 关注列表
                        List<FollowInfo> followList = meituApi.getFollows();
                        if (followList != null) {
                            AppConfig.followingList.clear();
                            AppConfig.followingList.addAll(followList);
                        }

                        //获取粉丝列表
                        List<FollowInfo> followerList = meituApi.getFans();
                        if (followerList != null) {
                            AppConfig.followerList.clear();
                            AppConfig.followerList.addAll(followerList);
                        }
                    } catch (AppException e) {

                    }
                }
            });
        }
    }

    /**
     * 保存悬浮按钮的位置
     */
    public final void saveFloatingPosition() {
        // A stored value of 0 is treated as not saved, so the default position is computed only on
        // the first run, or whenever 0 was stored.
        int floatingY = AppPrefs.getInstance().getInt("FLOATING_Y");
        if (floatingY == 0) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            // 计算悬浮按钮Y轴的初始化位置，默认垂直居中
            int y = screenSize.y / 2 - cn.forward.androids.utils.Util.dp2px(this, 45f);
            // 保存悬浮按钮的位置
            AppPrefs.getInstance().putInt("FLOATING_Y", y);
        }
    }

    /**
     * 根据登录状态进行路由
     */
    public final void routeByUserState() {
        // Logged-in users are routed without waiting for any network result. The two refresh tasks
        // start only when NetworkUtil reports a network type other than 0, and routing then
        // proceeds with isNewUser false.
        if(UserSessionManager.isLoggedIn()) {
            // 用户已登录
            if (NetworkUtil.getNetworkType() != 0) {
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Refreshes the stored user data in the background. Failures are only
                            // logged and do not change routing.
                            MeituApi.getInstance().refreshUserData();
                        } catch (AppException e) {
                            e.printStackTrace();
                        }
                    }
                });
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Logs in again with the stored user id. Any exception is shown as an
                            // in-app toast with its message and logged, but routing has already
                            // started.
                            MeituApi.getInstance().loginUser(UserSessionManager.getCurrentUser().getId());
                        } catch (Exception e) {
                            String errMsg = e.getMessage();
                            ToastUtils.showToastInApp(errMsg);
                            DebugLog.error("getAccountByUserId异常 e = " + errMsg);
                            e.printStackTrace();
                        }
                    }
                });
            }
            // Called right after the two tasks are queued, so the 500 ms route can fire before
            // either refresh completes.
            startActivity(false);
        } else {
            // 用户未登录
            if (NetworkUtil.getNetworkType() == 0) {
                // 无网络情况，提示用户
                ToastUtils.showToastInApp(getString(R.string.registerFail_hint));
                // 退出程序
                finish();
                AppTu.getInstance().exitApp();
            } else {
                // 有网络，检查用户
                checkUserAndRoute();
            }
        }
    }

    /**
     * Order matters here: the OAID request and routeByUserState start first, so the 500 ms routing
     * timer runs in parallel with the SDK and config work below. The background tasks, the
     * floating position, the one-time SDK block, the toolbox order, Google ad tracking and the
     * follow lists then run inside a fallback try that opens HomeActivity on any synchronous
     * exception.
     */
    public final void initSdks() {
        // 内置方法获取 OAID
        UMConfigure.getOaid(AppTu.getInstance(), new OnGetOaidListener() {
            @Override
            public void onGetOaid(String oaid) {
                DebugLog.info("onGetOaid" + oaid);
                if (!TextUtils.isEmpty(oaid)) {
                    PreferenceHelper.putPreference(AppConfig.PrefKeys.oaidKey, oaid);
                }
            }
        });

        // 路由用户状态处理
        routeByUserState();

        // The outer try swallows anything thrown by the HomeActivity fallback in the inner catch,
        // so initSdks never throws to onCreate or the dialog callbacks.
        try {
            try {
                // Share SDK init failure is logged and startup continues.
                ThirdPartySdkManager.getInstance().initShareSdk();
            } catch (Exception e) {
                DebugLog.error("❌ 友盟SDK初始化失败: " + e.getMessage());
                e.printStackTrace();
            }
            try {
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Vendor push init runs on a pool thread, so its failures are only
                            // logged and never reach the fallback below.
                            ThirdPartySdkManager.getInstance().initVendorPush();
                        } catch (Exception e) {
                            DebugLog.error("❌ 推送SDK初始化失败: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
                // 拉取引导页配置
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        MeituApi meituApi = MeituApi.getInstance();
                        // refreshSysParams(false) fetches the system parameters for the guide flag
                        // alone. fetchConfigAsync calls it separately with true, so these are two
                        // separate fetches.
                        Map<String, String> paramMap = meituApi.refreshSysParams(false);
                        if (paramMap != null) {
                            try {
                                String channel = AppUtil.getMetaDataString("UMENG_CHANNEL");
                                String SHOW_GUIDE_CONFIG = paramMap.get("SHOW_GUIDE_CONFIG");
                                if (SHOW_GUIDE_CONFIG != null) {
                                    // SHOW_GUIDE_CONFIG holds JSON with a comma-separated
                                    // "hideChannel". The guide is shown unless the current channel
                                    // is listed. Example: "oppo,vivo" on channel "vivo" gives
                                    // showGuide false. A missing hideChannel key throws
                                    // JSONException, and showGuide keeps its value. startActivity
                                    // reads whatever value is set when its delayed task runs.
                                    JSONObject guideConfig = new JSONObject(SHOW_GUIDE_CONFIG);
                                    String hideChannel = guideConfig.getString("hideChannel");
                                    String[] hideChannels = hideChannel.split(",");
                                    boolean flag = false;
                                    for (int j = 0; j < hideChannels.length; j++) {
                                        if (hideChannels[j].equals(channel)) {
                                            flag = true;
                                        }
                                    }
                                    AppConfig.showGuide = !flag;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // 保存悬浮按钮的位置
                saveFloatingPosition();

                // 初始化集成SDK
                if (!sdkInitialized && !AppUtils2.isGoogleChannel()) {
                    // 获取渠道名
                    String channel = AppUtil.getMetaDataString("UMENG_CHANNEL");

                    try {
                        // Stetho starts with its default settings on this activity context.
                        Stetho.initializeWithDefaults(this);
                    } catch (Exception e) {
                        DebugLog.error("❌ Stetho初始化失败: " + e.getMessage());
                        e.printStackTrace();
                    }

                    try {
                        ThirdPartySdkManager.getInstance().startAsyncInit();
                    } catch (Exception e) {
                        DebugLog.error("❌ RangersSDK初始化失败: " + e.getMessage());
                        e.printStackTrace();
                    }
                    // 穿山甲
                    if (!channel.equals("huawei")) {
                        try {
                            AdManagerHolder.initialize(LauncherActivity.this);
                        } catch (Exception e) {
                            DebugLog.error("❌ 穿山甲广告SDK初始化失败: " + e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        // 华为
                        try {
                            HwAds.init(this);
                        } catch (Exception e) {
                            DebugLog.error("❌ 华为广告SDK初始化失败: " + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                    // Set even when some inits above failed, so they are not attempted again on
                    // this activity.
                    sdkInitialized = true;
                }

                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The rolling texts and comments share a try. An AppException from
                            // getRollTexts skips getComments but not the toolbox order below.
                            AppConfig.sharedTagList = MeituApi.getInstance().getRollTexts();
                            MeituApi.getInstance().getComments();
                        } catch (AppException ignored) {

                        }
                        try {
                            // 服务端请求失败的情况下，使用本地保存的
                            String orderBean = MeituApi.getInstance().getOrder();
                            Gson gson = new Gson();
                            List<ToolboxInfo> orderList = gson.fromJson(orderBean, new TypeToken<List<ToolboxInfo>>() {
                            }.getType());
                            if (orderList == null) {
                                String orderBeanCache = FileUtil.readStringFromInternal("TOOLBOX_SORT");
                                try {
                                    AppUtil.getVersionCode();
                                    if (!TextUtils.isEmpty(orderBeanCache)) {
                                        orderList = gson.fromJson(orderBeanCache, new TypeToken<List<ToolboxInfo>>() {
                                        }.getType());
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                            if (orderList == null) {
                                try {
                                    // The asset is read line by line and rejoined with newline
                                    // characters before parsing. An IOException is logged and
                                    // leaves the list null.
                                    InputStream inputStream = getAssets().open("toolboxjson.json");
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                                    StringBuilder orderBeanFile = new StringBuilder();
                                    String line;

                                    while ((line = reader.readLine()) != null) {
                                        orderBeanFile.append(line).append("\n");
                                    }

                                    reader.close();
                                    inputStream.close();
                                    orderList = gson.fromJson(orderBeanFile.toString(), new TypeToken<List<ToolboxInfo>>() {
                                    }.getType());
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                            }
                            // Assigned whatever the chain produced. If every source failed or was
                            // empty, toolboxList becomes null, and any exception inside the task
                            // is swallowed.
                            AppConfig.toolboxList = orderList;
                        } catch (Exception e) {
                        }
                    }
                });
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The order is fetched again separately to refresh the cache. The raw
                            // response is written to TOOLBOX_SORT only when it parses to a
                            // non-null list, so an empty or unparsable reply never overwrites a
                            // good cached copy.
                            String orderBean = MeituApi.getInstance().getOrder();
                            Gson gson = new Gson();
                            List<ToolboxInfo> orderList = gson.fromJson(orderBean, new TypeToken<List<ToolboxInfo>>() {
                            }.getType());
                            if (orderList == null) {
                                return;
                            }
                            FileUtil.saveStringToInternal(orderBean, "TOOLBOX_SORT");
                        } catch (Exception ignored) {
                        }
                    }
                });
                if (AppUtils2.isGoogleChannel()) {
                    // Ad-attribution activation runs only for the Google channel, which skipped
                    // the one-time SDK block above.
                    initAdTracking();
                }
                // 加载关注列表
                loadFollowList();
            } catch (Exception e) {
                // Reached when any synchronous step above throws; it opens HomeActivity as an
                // existing user. Background tasks already queued keep running.
                Intent intent = new Intent(LauncherActivity.this, HomeActivity.class);
                intent.putExtra("isNewUser", false);
                startActivity(new Intent(intent));
                finish();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Copies one parameter set into AppConfig and SessionState. It is called twice per
     * fetchConfigAsync run: first with the local ResourceFileConfig map and then with the server
     * map. Most keys are read from SessionState.sessionCache, not from paramMap. paramMap supplies
     * only the sell-package order, TUQU_IP, PAINTINGS_MAKE_SHAKE_TIME, the four tab types, the
     * three valid times, NONMEMBER_DELAY_TIME, VARIABLE_URLS and DRAW_FUNCTION_HIDE.
     * Number-parsing and null errors that no local catch covers end the method early.
     */
    public final void applyConfig(Map<String, String> paramMap) {
        String channel = AppUtil.getMetaDataString("UMENG_CHANNEL");
        // Advertiser and channel switches are applied first, so every call re-evaluates them
        // against the current sessionCache.
        loadRemoteConfig();
        String configkey;
        // The "bilibili" and "toutiao" channels read the sell-package order from the NEW2 key;
        // every other channel reads the NEW key. The value is applied near the end of the method.
        if (!channel.equals("bilibili") && !channel.equals("toutiao")) {
            configkey = "MEITUBAO_ADR_SELL_PACKAGE_ORDER_NEW";
        } else {
            configkey = "MEITUBAO_ADR_SELL_PACKAGE_ORDER_NEW2";
        }
        String SellPackageOrder = paramMap.get(configkey);
        try {
            // Same hideChannel rule as the guide task in initSdks, but read from sessionCache.
            // Whichever of the two writes last decides AppConfig.showGuide.
            String SHOW_GUIDE_CONFIG = SessionState.sessionCache.get("SHOW_GUIDE_CONFIG");
            if (SHOW_GUIDE_CONFIG != null) {
                JSONObject guideConfig = new JSONObject(SHOW_GUIDE_CONFIG);
                String hideChannel = guideConfig.getString("hideChannel");
                String[] hideChannels = hideChannel.split(",");
                boolean flag = false;
                for (int j = 0; j < hideChannels.length; j++) {
                    if (hideChannels[j].equals(channel)) {
                        flag = true;
                    }
                }
                AppConfig.showGuide = !flag;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String chooseserchnameStr = SessionState.sessionCache.get("PAINTING_SEARCH_WORD");
        // Comma-separated search words replace the previous list. A value with no commas gives a
        // single entry, and "" gives one empty entry.
        if (chooseserchnameStr != null) {
            String[] chooseserchnmeList = chooseserchnameStr.split(",");
            SessionState.searchWords.clear();
            SessionState.searchWords.addAll(Arrays.asList(chooseserchnmeList));
        }
        String SubTabslist = SessionState.sessionCache.get("TUQU_PAY_LABEL");
        if (SubTabslist != null) {
            String[] SubTabs = SubTabslist.split(",");
            AppConfig.recentKeywords.clear();
            AppConfig.recentKeywords.addAll(Arrays.asList(SubTabs));
        }
        // 悬浮窗默认开关
        if (AppConfig.isGuestMode) {
            String waitingBubbleStr = SessionState.sessionCache.get("WAITING_BUBBLE_DEFAULT");
            if (waitingBubbleStr != null) {
                if (waitingBubbleStr.equals("1")) {
                    AppPrefs.getInstance().putBoolean("Floating_Window", true);
                } else {
                    AppPrefs.getInstance().putBoolean("Floating_Window", false);
                }
            }
        }
        String jsonStr = SessionState.sessionCache.get("EDIT_PAINTING_PARTREDRAW_MODEL");
        // The part-redraw model list is cleared whenever the key is present, even if the value is
        // empty. Elements are JSON objects. newCostPoints and generateCount use getInt, so a
        // missing or non-numeric value throws JSONException and leaves only the models parsed
        // before it. Other fields fall back to "" through optString, and maxLora to 0.
        if (jsonStr != null) {
            try {
                AppConfig.modelList.clear();
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject modelObject = jsonArray.getJSONObject(i);
                        ModelInfo modelInfo = new ModelInfo(modelObject.optString("modelImageUrl"),
                                modelObject.optString("id"),
                                modelObject.optString("show_row"),
                                modelObject.optString("modelName"),
                                modelObject.optString("modelType"),
                                modelObject.optString("hot"),
                                modelObject.optString("latest"),
                                modelObject.optString("show_order"),
                                modelObject.optString("restore_faces"),
                                modelObject.optString("face_editor"),
                                modelObject.optString("modelDescription"),
                                modelObject.optString("style"),
                                modelObject.optString("hd"),
                                modelObject.optString("moreDetail"),
                                modelObject.optString("modelVersion"),
                                modelObject.optString("modelInitParam"),
                                modelObject.getInt("newCostPoints"),
                                modelObject.optInt("newNotVipCostPoints"),
                                modelObject.getInt("generateCount"),
                                modelObject.optString("supportReferenceImage"),
                                modelObject.optString("supportControlNet"),
                                modelObject.optString("supportMoreDetail"),
                                modelObject.optString("supportRestoreFace"),
                                modelObject.optString("supportPortrait"),
                                modelObject.optInt("maxLora", 0),
                                modelObject.optString("needVip"),
                                modelObject.optString("topRightIcon"),
                                modelObject.optString("infoUlr"),
                                modelObject.optString("scales"));
                        AppConfig.modelList.add(modelInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            configkey = "EDIT_PAINTING_AUTOREDRAW_MODEL";
            jsonStr = SessionState.sessionCache.get(configkey);
            // The auto-redraw model list follows the same element format and partial-on-error rule
            // as the part-redraw list, filling recentModelList.
            if (jsonStr != null) {
                AppConfig.recentModelList.clear();
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject modelObject = jsonArray.getJSONObject(i);
                        ModelInfo modelInfo = new ModelInfo(modelObject.optString("modelImageUrl"),
                                modelObject.optString("id"),
                                modelObject.optString("show_row"),
                                modelObject.optString("modelName"),
                                modelObject.optString("modelType"),
                                modelObject.optString("hot"),
                                modelObject.optString("latest"),
                                modelObject.optString("show_order"),
                                modelObject.optString("restore_faces"),
                                modelObject.optString("face_editor"),
                                modelObject.optString("modelDescription"),
                                modelObject.optString("style"),
                                modelObject.optString("hd"),
                                modelObject.optString("moreDetail"),
                                modelObject.optString("modelVersion"),
                                modelObject.optString("modelInitParam"),
                                modelObject.getInt("newCostPoints"),
                                modelObject.optInt("newNotVipCostPoints"),
                                modelObject.getInt("generateCount"),
                                modelObject.optString("supportReferenceImage"),
                                modelObject.optString("supportControlNet"),
                                modelObject.optString("supportMoreDetail"),
                                modelObject.optString("supportRestoreFace"),
                                modelObject.optString("supportPortrait"),
                                modelObject.optInt("maxLora", 0),
                                modelObject.optString("needVip"),
                                modelObject.optString("topRightIcon"),
                                modelObject.optString("infoUlr"),
                                modelObject.optString("scales"));
                        AppConfig.recentModelList.add(modelInfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String favnameStr;
        configkey = "RANDOM_DESCRIBE_THEME";
        favnameStr = SessionState.sessionCache.get(configkey);
        // Theme names replace the previous favoriteStyles contents.
        if (favnameStr != null) {
            String[] chooseFavourite = favnameStr.split(",");
            AppConfig.favoriteStyles.clear();
            AppConfig.favoriteStyles.addAll(Arrays.asList(chooseFavourite));
        }
        String drawPackageStr;
        configkey = "PAINTING_NOTICE";
        drawPackageStr = SessionState.sessionCache.get(configkey);
        // Notice texts replace the previous noticeTexts contents.
        if (drawPackageStr != null) {
            String[] drawPackageList = drawPackageStr.split(",");
            AppConfig.noticeTexts.clear();
            AppConfig.noticeTexts.addAll(Arrays.asList(drawPackageList));
        }
        String vidvmodelStr;
        configkey = "VIDEO_FREE_MODEL";
        vidvmodelStr = SessionState.sessionCache.get(configkey);
        // Appended without clearing, so the second applyConfig call of a launch adds the same
        // names to historyList again.
        if (vidvmodelStr != null) {
            String[] freevidmodelList = vidvmodelStr.split(",");
            AppConfig.historyList.addAll(Arrays.asList(freevidmodelList));
        }
        String payexplainstr;
        configkey = "PAY_MJ_EXPLAIN";
        payexplainstr = SessionState.sessionCache.get(configkey);
        // Appended without clearing. When the key is absent a single default text is appended, so
        // one launch with no value adds it twice.
        if (payexplainstr != null) {
            String[] nickNameCorrelation = payexplainstr.split(",");
            AppConfig.searchList.addAll(Arrays.asList(nickNameCorrelation));
        } else {
            AppConfig.searchList.add("积分可用于额外功能，如一次性制作多张、使用MJ模型等");
        }
        String makeStr;
        configkey = "MAKE_WAIT_TIP";
        makeStr = SessionState.sessionCache.get(configkey);
        if (makeStr != null) {
            try {
                // MAKE_WAIT_TIP is a JSON array of {type, msg} objects with msg comma-separated.
                // "Painting", "Video" and "Music" append to draftList, pendingUploads and
                // uploadedUrls; any other type is ignored. The lists are not cleared, so repeated
                // calls append again.
                JSONArray jsonArray = new JSONArray(makeStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject modelObject = jsonArray.getJSONObject(i);
                    String msgCount = modelObject.getString("msg");
                    String[] msgCountList = msgCount.split(",");
                    if (modelObject.getString("type").equals("Painting")) {
                        AppConfig.draftList.addAll(Arrays.asList(msgCountList));
                    } else if (modelObject.getString("type").equals("Video")) {
                        AppConfig.pendingUploads.addAll(Arrays.asList(msgCountList));
                    } else if (modelObject.getString("type").equals("Music")) {
                        AppConfig.uploadedUrls.addAll(Arrays.asList(msgCountList));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String makeRecordstr;
        configkey = "MAKE_RECORD";
        final boolean makeSwitchstr = AppPrefs.getInstance().getBoolean("MAKE_RECORD_STATUS");
        // MAKE_RECORD is copied into preferences only when the MAKE_RECORD_STATUS preference flag
        // is true. The flag is cleared first even if the key is absent, so the copy happens at
        // most once per time the flag is set; within one launch, the first applyConfig call
        // consumes it.
        if (makeSwitchstr) {
            AppPrefs.getInstance().putBoolean("MAKE_RECORD_STATUS", false);
            makeRecordstr = SessionState.sessionCache.get(configkey);
            if (makeRecordstr != null) {
                if (makeRecordstr.equals("1")) {
                    AppPrefs.getInstance().putBoolean("MAKE_RECORD", true);
                } else {
                    AppPrefs.getInstance().putBoolean("MAKE_RECORD", false);
                }
            }
        }
        final String paintingsameedit;
        configkey = "PAINTING_SAME_EDIT";
        final boolean paintingsamejumpswitch = AppPrefs.getInstance().getBoolean("PAINTING_SAME_JUMP_STATUS");
        // Clears the stored PAINTING_SAME_JUMP_STATUS flag when it is true.
        if (paintingsamejumpswitch) {
            AppPrefs.getInstance().putBoolean("PAINTING_SAME_JUMP_STATUS", false);
            paintingsameedit = SessionState.sessionCache.get(configkey);
            if (paintingsameedit != null) {
                paintingsameedit.equals("1");
            }
        }
        String vipexplainStr;
        configkey = "PAY_VIP_EXPLAIN";
        vipexplainStr = SessionState.sessionCache.get(configkey);
        // Appended without clearing; when the key is absent a single default text is appended.
        if (vipexplainStr != null) {
            String[] vipexplainList = vipexplainStr.split(",");
            AppConfig.imageHistory.addAll(Arrays.asList(vipexplainList));
        } else {
            new ArrayList<String>();
            AppConfig.imageHistory.add("绘图需要消耗强大图形硬件算力，非常感谢您的支持 !!!");
        }
        String aiMusicLanguageStr;
        configkey = "ai_music_language";
        aiMusicLanguageStr = SessionState.sessionCache.get(configkey);
        // Language names replace the previous blockedKeywords contents.
        if (aiMusicLanguageStr != null) {
            String[] myaiMusicLanguageList = aiMusicLanguageStr.split(",");
            AppConfig.blockedKeywords.clear();
            AppConfig.blockedKeywords.addAll(Arrays.asList(myaiMusicLanguageList));
        }
        String switchImageStr;
        configkey = "AD_SWITCH";
        switchImageStr = SessionState.sessionCache.get(configkey);
        if (switchImageStr != null) {
            // isUpdateForced is true only for exactly "0". Any other present value sets it false,
            // and an absent key leaves both fields unchanged.
            if (switchImageStr.equals("0")) {
                AppConfig.isUpdateForced = true;
            } else {
                AppConfig.isUpdateForced = false;
            }
            // AD_SWITCH "0" closes the ads; otherwise the screens may offer rewarded ads.
            SessionState.isPendingRefresh = !AppConfig.isUpdateForced;
        }
        String labelRollstr;
        configkey = "HOME_LABEL_ROLL";
        labelRollstr = SessionState.sessionCache.get(configkey);
        String paintingDescStr;
        configkey = "PAINTING_DESCRIPTION_SAME";
        paintingDescStr = SessionState.sessionCache.get(configkey);
        if (paintingDescStr != null) {
            // PAINTING_DESCRIPTION_SAME is parsed as a double. A non-numeric value throws
            // NumberFormatException, which ends applyConfig and skips every key after it.
            AppConfig.compressionQuality = Double.parseDouble(SessionState.sessionCache.get(configkey));
        }
        if (labelRollstr != null) {
            // Flag pattern used for many keys below: exactly "1" sets the field true, any other
            // present value sets it false, and an absent key leaves it as is. The field names do
            // not follow the keys; for example HOME_LABEL_ROLL sets isCrashReportEnabled.
            if (labelRollstr.equals("1")) {
                AppConfig.isCrashReportEnabled = true;
            } else {
                AppConfig.isCrashReportEnabled = false;
            }
        }
        String newComerstr;
        configkey = "FIRST_MAKE_AUTO";
        newComerstr = SessionState.sessionCache.get(configkey);
        if (newComerstr != null) {
            // FIRST_MAKE_AUTO sets AppConfig.isLoginRequired.
            if (newComerstr.equals("1")) {
                AppConfig.isLoginRequired = true;
            } else {
                AppConfig.isLoginRequired = false;
            }
        }
        String newshownumberstr;
        configkey = "SHOW_REMAINING_NUMBER";
        newshownumberstr = SessionState.sessionCache.get(configkey);
        if (newshownumberstr != null) {
            // SHOW_REMAINING_NUMBER sets AppConfig.isGuestAllowed.
            if (newshownumberstr.equals("1")) {
                AppConfig.isGuestAllowed = true;
            } else {
                AppConfig.isGuestAllowed = false;
            }
        }
        String payswitchStr;
        configkey = "PAY_SHOW_SWITCH";
        payswitchStr = SessionState.sessionCache.get(configkey);
        if (payswitchStr != null) {
            // PAY_SHOW_SWITCH sets AppConfig.isTestServer.
            if (payswitchStr.equals("1")) {
                AppConfig.isTestServer = true;
            } else {
                AppConfig.isTestServer = false;
            }
        }
        String showFollow;
        configkey = "WELFARE_SHOW_FOLLOW";
        showFollow = SessionState.sessionCache.get(configkey);
        if (showFollow != null) {
            // WELFARE_SHOW_FOLLOW sets AppConfig.isVipOnly.
            if (showFollow.equals("1")) {
                AppConfig.isVipOnly = true;
            } else {
                AppConfig.isVipOnly = false;
            }
        }
        String benefitsShowStr;
        configkey = "PAINTING_SHOW_VIP_PASS";
        benefitsShowStr = SessionState.sessionCache.get(configkey);
        if (benefitsShowStr != null) {
            // PAINTING_SHOW_VIP_PASS sets AppConfig.isAnalyticsEnabled.
            if (benefitsShowStr.equals("1")) {
                AppConfig.isAnalyticsEnabled = true;
            } else {
                AppConfig.isAnalyticsEnabled = false;
            }
        }
        String tuquIpStr;
        configkey = "TUQU_IP";
        if (paramMap.get(configkey) != null) {
            tuquIpStr = paramMap.get(configkey);
            boolean isGooglePlay = AppUtils2.isGoogleChannel();
            if (!isGooglePlay) {
                try {
                    JSONObject jsonObject = new JSONObject(tuquIpStr);
                    MeituApi.apiBaseUrl = jsonObject.getString("IF_PRE");
                    MeituApi.analyseServerUrl = "http://" + jsonObject.getString("TEXT_URL") + "/";
                    AppConfig.backupServerAddress = jsonObject.getString("TEXT_URL");
                    String messagestr = jsonObject.getString("MESSAGE_URL");
                    // MESSAGE_URL is "host:port". Example: "msg.host:9000" sets serverHost
                    // "msg.host" and serverPort 9000. A value without a colon leaves both
                    // unchanged. A non-numeric port throws NumberFormatException, which the
                    // JSONException catch does not cover.
                    String[] port_ip = messagestr.split(":");
                    if (port_ip.length > 1) {
                        AppConfig.serverHost = port_ip[0];
                        AppConfig.serverPort = Integer.parseInt(port_ip[1]);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            configkey = "PAY_VIDEO_FILE_NAME";
            if (SessionState.sessionCache.get(configkey) != null) {
                JSONObject jsonObject = new JSONObject(SessionState.sessionCache.get(configkey));
                // optString yields "" for a missing video_url or thumbnail_name, so both fields
                // are always overwritten while the key is present.
                SessionState.payVideoUrl = jsonObject.optString("video_url");
                SessionState.payVideoThumbnailName = jsonObject.optString("thumbnail_name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        configkey = "INTEGRAL_CONFIG";
        if (SessionState.sessionCache.get(configkey) != null) {
            Gson gson = new Gson();
            // freeCount fills three limits at once. An empty value makes Gson return null, and the
            // calls below then throw NullPointerException out of applyConfig.
            IntegralInfo integralInfo = gson.fromJson(SessionState.sessionCache.get(configkey), IntegralInfo.class);
            AppConfig.maxConcurrentTasks = integralInfo.getFreeCount();
            AppConfig.maxSelectedImages = integralInfo.getFreeCount();
            AppConfig.maxRetryCount = integralInfo.getFreeCount();
            AppConfig.maxInputLength = integralInfo.getLogo_UseNumber();
            AppConfig.inviteRewardPoints = integralInfo.getAIVIDEO_UseNumber();
            AppConfig.pageLimit = integralInfo.getLine_UseNumber();
            AppConfig.commentLimit = integralInfo.getPhotography_UseNumber();
            AppConfig.maxRewardTimes = integralInfo.getGenerateMultiple_UseNumber();
        }
        String commentShowStr;
        if (SessionState.sessionCache.get("COMMENT_SHOW_TIME") != null) {
            commentShowStr = SessionState.sessionCache.get("COMMENT_SHOW_TIME");
            Objects.requireNonNull(commentShowStr);
            // A non-numeric COMMENT_SHOW_TIME throws NumberFormatException, which ends
            // applyConfig.
            AppConfig.maxSavedItems = Integer.valueOf(commentShowStr);
        }
        String appdescriPT;
        if (SessionState.sessionCache.get("APP_DESCRIB") != null) {
            appdescriPT = SessionState.sessionCache.get("APP_DESCRIB");
            AppConfig.pendingInviteCode = appdescriPT;
        }
        String messageBean;
        if (SessionState.sessionCache.get("RANDOM_MSG_THEME") != null) {
            messageBean = SessionState.sessionCache.get("RANDOM_MSG_THEME");
            Gson gson = new Gson();
            List<RandomThemeInfo> randomThemeInfos = gson.fromJson(messageBean, new TypeToken<List<RandomThemeInfo>>() {
            }.getType());
            // Replaces the whole list reference; malformed JSON throws JsonSyntaxException out of
            // applyConfig.
            SessionState.randomThemeList = randomThemeInfos;
        }
        String aipaintingModelLabel;
        configkey = "AIPAINTING_MODEL_LABEL";
        if (SessionState.sessionCache.get(configkey) != null) {
            aipaintingModelLabel = SessionState.sessionCache.get(configkey);
            Gson gson = new Gson();
            List<ModelTypeInfo> modelTypeInfos = gson.fromJson(aipaintingModelLabel, new TypeToken<List<ModelTypeInfo>>() {
            }.getType());
            // Replaces the list with the server labels. The else branch appends four built-in
            // labels without clearing, so each call without the key adds them again.
            SessionState.modelTypeList = modelTypeInfos;
        } else {
            SessionState.modelTypeList.add(new ModelTypeInfo("通用模型", "#F9911E", "#FFf8f8f8"));
            SessionState.modelTypeList.add(new ModelTypeInfo("高阶模型", "#4B93E5", "#FFf8f8f8"));
            SessionState.modelTypeList.add(new ModelTypeInfo("人像模型", "#6B4944", "#FFf8f8f8"));
            SessionState.modelTypeList.add(new ModelTypeInfo("动漫模型", "#79709D", "#FFf8f8f8"));
        }
        String PAINTING_RECOMMEND_MODEL;
        configkey = "PAINTING_RECOMMEND_MODEL";
        if (SessionState.sessionCache.get(configkey) != null) {
            PAINTING_RECOMMEND_MODEL = SessionState.sessionCache.get(configkey);
            Gson gson = new Gson();
            RandomModelInfo randomModelInfos = gson.fromJson(PAINTING_RECOMMEND_MODEL, new TypeToken<RandomModelInfo>() {
            }.getType());
            // The recommended model is replaced by whatever Gson parses, including null for an
            // empty value.
            AppConfig.randomModel = randomModelInfos;
        }
        String aipaintingretentiontime;
        configkey = "AIPaintingRetentionTime";
        if (SessionState.sessionCache.get(configkey) != null) {
            aipaintingretentiontime = SessionState.sessionCache.get(configkey);
            // The retention time is parsed with parseInt into requestTimeoutMs; a non-numeric
            // value ends applyConfig.
            AppConfig.requestTimeoutMs = Integer.parseInt(aipaintingretentiontime);
        }
        try {
            configkey = "BIND_PHONT_CONFIG";
            if (SessionState.sessionCache.get(configkey) != null) {
                String jsonString = SessionState.sessionCache.get(configkey);
                JSONObject jsonObject = new JSONObject(jsonString);
                // Both showStatus and countdown are required. A missing countdown throws after
                // isShowTutorialEnabled has already been updated.
                final int showStatus = jsonObject.getInt("showStatus");
                AppConfig.isShowTutorialEnabled = (showStatus == 1);
                int count = jsonObject.getInt("countdown");
                AppConfig.tempCounter = count;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            configkey = "AI_THINK_TIP";
            if (SessionState.sessionCache.get(configkey) != null) {
                String jsonString = SessionState.sessionCache.get(configkey);
                // Malformed tip JSON is ignored silently, and thinkList keeps its earlier value.
                List<ThinkInfo> thinkInfos = new Gson().fromJson(jsonString, new TypeToken<List<ThinkInfo>>() {
                }.getType());
                AppConfig.thinkList = thinkInfos;
            }
        } catch (JsonSyntaxException e) {
        }
        try {
            configkey = "SAMPLING_CONFIG";
            if (SessionState.sessionCache.get(configkey) != null) {
                String jsonString = SessionState.sessionCache.get(configkey);
                JSONArray jsonArray = new JSONArray(jsonString);
                // Cleared before parsing. An element without "name" throws and leaves the names
                // parsed so far, and an empty list then triggers the asset fallback below.
                SessionState.samplingWays.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    final String name = jsonObject.getString("name");
                    SessionState.samplingWays.add(name);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            configkey = "ARTIFICIAL_VERIFY_CONFIG";
            if (SessionState.sessionCache.get(configkey) != null) {
                String jsonString = SessionState.sessionCache.get(configkey);
                JSONArray jsonObject = new JSONArray(jsonString);
                for (int i = 0; i < jsonObject.length(); i++) {
                    // Element 0 sets pollIntervalSec and heartbeatIntervalSec. Every later element
                    // overwrites cacheMaxAgeSec and tokenRefreshSec, so with three elements the
                    // third one's duration and paintingNumber win.
                    if (i == 0) {
                        JSONObject targetObject = jsonObject.getJSONObject(i);
                        int verifyTimerTime = targetObject.getInt("duration");
                        AppConfig.pollIntervalSec = verifyTimerTime;
                        int verifyReTime = targetObject.getInt("paintingNumber");
                        AppConfig.heartbeatIntervalSec = verifyReTime;
                    } else {
                        JSONObject targetObject = jsonObject.getJSONObject(i);
                        int verifyTimerTime = targetObject.getInt("duration");
                        AppConfig.cacheMaxAgeSec = verifyTimerTime;
                        int verifyReTime = targetObject.getInt("paintingNumber");
                        AppConfig.tokenRefreshSec = verifyReTime;
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 服务端未下发采样配置时读取本地sampling.json
        if (SessionState.samplingWays == null || SessionState.samplingWays.isEmpty()) {
            try {
// 打开文件
                InputStream inputStream = this.getAssets().open("sampling.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
// 读取文件内容
                StringBuilder jsonString = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    jsonString.append(line).append("\n");
                }
// 关闭流
                reader.close();
                inputStream.close();
// 解析JSON字符串
                String jsonStr1 = jsonString.toString();
                JSONArray jsonArray = new JSONArray(jsonStr1);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    final String name = jsonObject.getString("name");
                    SessionState.samplingWays.add(name);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
//邀请活动
        try {
            String inviteStr = SessionState.sessionCache.get("INVITE_RULE_DETAIL");
            if (!TextUtils.isEmpty(inviteStr)) {
                // All five keys are required through getString. A missing later key leaves the
                // earlier fields already assigned.
                JSONObject jsonObject = new JSONObject(inviteStr);
                AppConfig.inviteRuleText = jsonObject.getString("text1");
                AppConfig.rebateRuleText = jsonObject.getString("text2");
                AppConfig.inviteHintText = jsonObject.getString("text3");
                AppConfig.inviteCodeInput = jsonObject.getString("invite_tip_url");
                AppConfig.inviteDescriptionTitle = jsonObject.getString("invite_tip_name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String agreementAc;
        configkey = "SelectAgreement_TUQU";
        agreementAc = SessionState.sessionCache.get(configkey);
        if (agreementAc != null) {
            // "all", or a comma list that includes the current channel, sets selectAgreement true.
            // Nothing here ever sets it false.
            if (agreementAc.equals("all")) {
                SessionState.selectAgreement = true;
            } else {
                String[] agreementAclist = agreementAc.split(",");
                for (int i = 0; i < agreementAclist.length; i++) {
                    if (agreementAclist[i].equals(channel)) {
                        SessionState.selectAgreement = true;
                    }
                }
            }
        }
        //Logo参考案例
        String example;
        configkey = "LOGO_EXAMPLE";
        if (SessionState.sessionCache.get(configkey) != null) {
            example = SessionState.sessionCache.get(configkey);
            // Logo examples replace the previous list reference with what Gson parses.
            List<ExampleInfo> exampleInfos = new Gson().fromJson(example, new TypeToken<List<ExampleInfo>>() {
            }.getType());
            SessionState.logoExamples = exampleInfos;
        }
        String bannerConfig;
        configkey = "DOINGS_CONFIG";
        if (SessionState.sessionCache.get(configkey) != null) {
            bannerConfig = SessionState.sessionCache.get(configkey);
            // The activity banner is replaced by what Gson parses, including null for an empty
            // value.
            DoingsBannerInfo doingsBannerInfo = new Gson().fromJson(bannerConfig, new TypeToken<DoingsBannerInfo>() {
            }.getType());
            AppConfig.bannerInfo = doingsBannerInfo;
        }
        String logoDesignTip_title_key;
        configkey = "LOGO_GUIDE_MSG";
        if (SessionState.sessionCache.get(configkey) != null) {
            logoDesignTip_title_key = SessionState.sessionCache.get(configkey);
            AppConfig.logoDrawInstructions = logoDesignTip_title_key;
        }
        String publishTip_key;
        configkey = "PUBLISH_TIP";
        if (SessionState.sessionCache.get(configkey) != null) {
            publishTip_key = SessionState.sessionCache.get(configkey);
            AppConfig.pendingToken = publishTip_key;
        }
        String firstPayTextShowKey;
        configkey = "DOWNLOADPIC_FIRSTPAY_TEXT_SHOW";
        if (SessionState.sessionCache.get(configkey) != null) {
            firstPayTextShowKey = SessionState.sessionCache.get(configkey);
            // Exactly "1" sets isAutoRefreshEnabled; any other present value clears it.
            AppConfig.isAutoRefreshEnabled = firstPayTextShowKey.equals("1");
        }
        String showNewbieGuideKey;
        configkey = "SHOW_NEWBIE_GUIDE";
        if (SessionState.sessionCache.get(configkey) != null) {
            showNewbieGuideKey = SessionState.sessionCache.get(configkey);
            // SHOW_NEWBIE_GUIDE sets AppConfig.isCacheEnabled.
            AppConfig.isCacheEnabled = showNewbieGuideKey.equals("1");
        }
        String engKeyboardKey;
        configkey = "PAINTING_AUTO_KEYBOARD";
        if (SessionState.sessionCache.get(configkey) != null) {
            engKeyboardKey = SessionState.sessionCache.get(configkey);
            // PAINTING_AUTO_KEYBOARD sets AppConfig.isDebugMode.
            AppConfig.isDebugMode = engKeyboardKey.equals("1");
        }
        String songSuccessKey;
        configkey = "WELFARE_MEDIUM_REWARD_TEXT";
        if (SessionState.sessionCache.get(configkey) != null) {
            songSuccessKey = SessionState.sessionCache.get(configkey);
            AppConfig.rewardPointsHint = songSuccessKey;
        }

        try {
            if (SessionState.sessionCache.get("AIGCProducer") != null) {
                // All three keys are required. A missing one stops the remaining assignments, and
                // the error is ignored without logging.
                JSONObject jsonObject = new JSONObject(SessionState.sessionCache.get("AIGCProducer"));
                String bannerCostAndRewardStr = jsonObject.getString("Label");
                AppConfig.defaultTypeId = bannerCostAndRewardStr;
                String ContentProducer = jsonObject.getString("ContentProducer");
                AppConfig.primaryDeviceId = ContentProducer;
                String ContentPropagator = jsonObject.getString("ContentPropagator");
                AppConfig.fallbackDeviceId = ContentPropagator;
            }
        } catch (JSONException ignored) {

        }
        try {
            String shareVideoCopywritingStr;
            if (SessionState.sessionCache.get("Share_Video_Copywriting") != null) {
                shareVideoCopywritingStr = SessionState.sessionCache.get("Share_Video_Copywriting");
                JSONObject jsonObject = new JSONObject(shareVideoCopywritingStr);
                // optString yields "" for a missing template, so all three share templates are
                // overwritten while the key is present.
                AppConfig.paintingShareTemplate = jsonObject.optString("Ain");
                AppConfig.homeShareTemplate = jsonObject.optString("ShareHomepage");
                AppConfig.discoveryShareTemplate = jsonObject.optString("Others");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String inviteTextStr;
        if (SessionState.sessionCache.get("INVITE_TEXT") != null) {
            inviteTextStr = SessionState.sessionCache.get("INVITE_TEXT");
            AppConfig.inviteShareTemplate = inviteTextStr;
        }

        String raffleConfinkey;
        configkey = "RAFFLE_CONFIG";
        try {
            if (SessionState.sessionCache.get(configkey) != null) {
                raffleConfinkey = SessionState.sessionCache.get(configkey);
                // Cleared only when the value is non-empty. Each array element is serialized back
                // to text and parsed by Gson on its own into ShowRaffleConfinInfo.
                if (!TextUtils.isEmpty(raffleConfinkey)) {
                    JSONArray jsonArray = new JSONArray(raffleConfinkey);
                    SessionState.raffleConfigs.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ShowRaffleConfinInfo mShowRaffleConfinInfo = new Gson().fromJson(jsonArray.get(i).toString(), ShowRaffleConfinInfo.class);
                        SessionState.raffleConfigs.add(mShowRaffleConfinInfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String imgTemplateCfg;
            configkey = "IMG_TEMPLATE_CFG";
            if (SessionState.sessionCache.get(configkey) != null) {
                imgTemplateCfg = SessionState.sessionCache.get(configkey);
                JSONArray jsonArray = new JSONArray(imgTemplateCfg);
                // Templates are rebuilt from the array. Entries with an empty example URL are
                // skipped. Ids 1 and 2 set the help and agreement page URLs, id 3 sets the
                // local-redraw label and URL, and other ids only stay in the list. Duplicate ids
                // let the last one win.
                SessionState.imgTemplates.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    DeawInfo deawInfo = new Gson().fromJson(jsonArray.get(i).toString(), DeawInfo.class);
                    SessionState.imgTemplates.add(deawInfo);
                }
                for (int i = 0; i < SessionState.imgTemplates.size(); i++) {
                    if (!TextUtils.isEmpty(SessionState.imgTemplates.get(i).getExample_url())) {
                        switch (SessionState.imgTemplates.get(i).getId()) {
                            case 1:
                                AppConfig.helpPageUrl = SessionState.imgTemplates.get(i).getExample_url();
                                break;
                            case 2:
                                AppConfig.agreementPageUrl = SessionState.imgTemplates.get(i).getExample_url();
                                break;
                            case 3:
                                AppConfig.localRedrawLabel = SessionState.imgTemplates.get(i).getName();
                                AppConfig.localRedrawExampleUrl = SessionState.imgTemplates.get(i).getExample_url();
                                break;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String displayRenewPopStr;
        configkey = "tuqu_displayRenewPop2";
        if (SessionState.sessionCache.get(configkey) != null) {
            displayRenewPopStr = SessionState.sessionCache.get(configkey);
            // "all", or a comma list that includes the current channel, turns displayRenewPop off.
            // Nothing here turns it back on.
            if (displayRenewPopStr.equals("all")) {
                SessionState.displayRenewPop = false;
            } else {
                String[] displayRenewPopStrList = displayRenewPopStr.split(",");
                for (int i = 0; i < displayRenewPopStrList.length; i++) {
                    if (displayRenewPopStrList[i].equals(channel)) {
                        SessionState.displayRenewPop = false;
                    }
                }
            }
        }

        String wordInputTimeKey;
        configkey = "WORD_INPUT_TIME";
        try {
            if (SessionState.sessionCache.get(configkey) != null) {
                wordInputTimeKey = SessionState.sessionCache.get(configkey);
                JSONObject jsonObject = new JSONObject(wordInputTimeKey);
                // All three numbers are required. A failure stops the remaining assignments
                // without logging.
                AppConfig.retryIntervalSeconds = jsonObject.getInt("number");
                AppConfig.loadCount = jsonObject.getInt("showLongTime");
                AppConfig.errorCount = jsonObject.getInt("showShortTime");
            }
        } catch (JSONException e) {

        }

        String tuqu_renew_agreement_tipKey;
        configkey = "tuqu_renew_agreement_tip";
        if (SessionState.sessionCache.get(configkey) != null) {
            tuqu_renew_agreement_tipKey = SessionState.sessionCache.get(configkey);
            if (tuqu_renew_agreement_tipKey != null) {
                List<String> stringList = new ArrayList<>();
                // Splits on the em dash character. Fewer than seven parts leaves all seven fields
                // untouched, and parts past the seventh are ignored. Example: "a—b—c—d—e—f—g"
                // assigns a through g in order.
                String[] tuquTipList = tuqu_renew_agreement_tipKey.split("—");
                for (int i = 0; i < tuquTipList.length; i++) {
                    stringList.add(tuquTipList[i]);
                }
                if (stringList.size() > 6) {
                    AppConfig.specialPriceDefault = stringList.get(0);
                    AppConfig.renewReminderTitle = stringList.get(1);
                    AppConfig.renewReminderBody = stringList.get(2);
                    AppConfig.specialPriceFormat = stringList.get(3);
                    AppConfig.startTrialFormat = stringList.get(4);
                    AppConfig.renewNotice = stringList.get(5);
                    AppConfig.trialRenewFormat = stringList.get(6);
                }
            }
        }

        String tuqu_showCountdownKey;
        configkey = "tuqu_showCountdown";
        if (SessionState.sessionCache.get(configkey) != null) {
            tuqu_showCountdownKey = SessionState.sessionCache.get(configkey);
            if (tuqu_showCountdownKey != null) {
                // Inverted flag: "0" turns the countdown on, and any other present value turns it
                // off.
                if (tuqu_showCountdownKey.equals("0")) {
                    SessionState.showCountdown = true;
                } else {
                    SessionState.showCountdown = false;
                }
            }
        }
        String imgDrawnStyleCfgKey;
        configkey = "IMG_DRAWN_STYLE_CFG";
        if (SessionState.sessionCache.get(configkey) != null) {
            imgDrawnStyleCfgKey = SessionState.sessionCache.get(configkey);
            if (imgDrawnStyleCfgKey != null) {
                Gson gson = new Gson();
                // Malformed JSON throws JsonSyntaxException, which nothing in applyConfig catches.
                SessionState.drawnStyleConfig = gson.fromJson(imgDrawnStyleCfgKey, DrawnStyleCfgInfo.class);
            }
        }
        String paintingsFreeMsgParamKey;
        configkey = "PAINTINGS_FREE_MSG_PARAM";
        if (SessionState.sessionCache.get(configkey) != null) {
            paintingsFreeMsgParamKey = SessionState.sessionCache.get(configkey);
            if (paintingsFreeMsgParamKey != null) {
                Gson gson = new Gson();
                // Parsed into FirstPantingInfo; an empty value leaves firstPaintingInfo null.
                SessionState.firstPaintingInfo = gson.fromJson(paintingsFreeMsgParamKey, FirstPantingInfo.class);
            }
        }

        // Assigned unconditionally, so an absent key sets supportPhoneNumber to null.
        AppConfig.supportPhoneNumber = SessionState.sessionCache.get("TUQU_TEL_PHONE");

        String downloadHaveWatermarkKey;
        configkey = "DOWNLOAD_HAVE_WATERMARK";
        if (SessionState.sessionCache.get(configkey) != null) {
            downloadHaveWatermarkKey = SessionState.sessionCache.get(configkey);
            if (downloadHaveWatermarkKey != null) {
                // DOWNLOAD_HAVE_WATERMARK "1" sets isHistoryEnabled.
                if (downloadHaveWatermarkKey.equals("1")) {
                    AppConfig.isHistoryEnabled = true;
                } else {
                    AppConfig.isHistoryEnabled = false;
                }
            }
        }
        String paintingsBottomShowVipPriceKey;
        configkey = "PAINTING_BOTTOM_SHOW_VIP_PRICE";
        if (SessionState.sessionCache.get(configkey) != null) {
            paintingsBottomShowVipPriceKey = SessionState.sessionCache.get(configkey);
            if (paintingsBottomShowVipPriceKey != null) {
                // PAINTING_BOTTOM_SHOW_VIP_PRICE "1" sets isFavoriteEnabled.
                if (paintingsBottomShowVipPriceKey.equals("1")) {
                    AppConfig.isFavoriteEnabled = true;
                } else {
                    AppConfig.isFavoriteEnabled = false;
                }
            }
        }
        String showCommentDialogKey;
        configkey = "SHOW_COMMENT_DIALOG";
        if (SessionState.sessionCache.get(configkey) != null) {
            showCommentDialogKey = SessionState.sessionCache.get(configkey);
            if (showCommentDialogKey != null) {
                // SHOW_COMMENT_DIALOG "1" sets isRechargeEnabled.
                if (showCommentDialogKey.equals("1")) {
                    AppConfig.isRechargeEnabled = true;
                } else {
                    AppConfig.isRechargeEnabled = false;
                }
            }
        }
        String configShowOpenTipsKey;
        configkey = "SHOW_OPEN_TIPS";
        if (SessionState.sessionCache.get(configkey) != null) {
            configShowOpenTipsKey = SessionState.sessionCache.get(configkey);
            if (configShowOpenTipsKey != null) {
                // Inverted: SHOW_OPEN_TIPS "0" sets isGalleryEnabled true.
                if (configShowOpenTipsKey.equals("0")) {
                    AppConfig.isGalleryEnabled = true;
                } else {
                    AppConfig.isGalleryEnabled = false;
                }
            }
        }
        String homeAdSwitchKey;
        configkey = "HOME_AD_SWITCH";
        if (SessionState.sessionCache.get(configkey) != null) {
            homeAdSwitchKey = SessionState.sessionCache.get(configkey);
            if (homeAdSwitchKey != null) {
                // Inverted: HOME_AD_SWITCH "0" sets isSplashEnabled true.
                if (homeAdSwitchKey.equals("0")) {
                    AppConfig.isSplashEnabled = true;
                } else {
                    AppConfig.isSplashEnabled = false;
                }
            }
        }
        String isHaveHistoryDownloadKey;
        configkey = "HISTORY_DOWNLOAD";
        if (SessionState.sessionCache.get(configkey) != null) {
            isHaveHistoryDownloadKey = SessionState.sessionCache.get(configkey);
            if (isHaveHistoryDownloadKey != null) {
                // HISTORY_DOWNLOAD "1" sets isShareEnabled.
                if (isHaveHistoryDownloadKey.equals("1")) {
                    AppConfig.isShareEnabled = true;
                } else {
                    AppConfig.isShareEnabled = false;

                }
            }
        }

        String isNeedGuideDialogKey;
        configkey = "GUIDE_VIDEO_URL";
        if (SessionState.sessionCache.get(configkey) != null) {
            isNeedGuideDialogKey = SessionState.sessionCache.get(configkey);
            // The guide video URL is copied as is, including an empty string.
            AppConfig.tutorialVideoUrl = isNeedGuideDialogKey;
        }

        String isHaveHistoryDownloadKeyGuide;
        configkey = "SHOW_GUIDE_DIALOG_NEW";
        if (SessionState.sessionCache.get(configkey) != null) {
            isHaveHistoryDownloadKeyGuide = SessionState.sessionCache.get(configkey);
            if (isHaveHistoryDownloadKeyGuide != null) {
                // SHOW_GUIDE_DIALOG_NEW "1" sets isInviteEnabled.
                if (isHaveHistoryDownloadKeyGuide.equals("1")) {
                    AppConfig.isInviteEnabled = true;
                } else {
                    AppConfig.isInviteEnabled = false;
                }
            }
        }

        String shufflePaintingsKey;
        configkey = "SHUFFLE_PAINTINGS";
        if (SessionState.sessionCache.get(configkey) != null) {
            shufflePaintingsKey = SessionState.sessionCache.get(configkey);
            if (shufflePaintingsKey != null) {
                // SHUFFLE_PAINTINGS "1" sets isPrivacyAccepted.
                if (shufflePaintingsKey.equals("1")) {
                    AppConfig.isPrivacyAccepted = true;
                } else {
                    AppConfig.isPrivacyAccepted = false;
                }
            }
        }

        String HOME_INDIVIDUATION_KEY;
        configkey = "HOME_INDIVIDUATION";
        if (SessionState.sessionCache.get(configkey) != null) {
            HOME_INDIVIDUATION_KEY = SessionState.sessionCache.get(configkey);
            if (HOME_INDIVIDUATION_KEY != null) {

                // HOME_INDIVIDUATION "1" sets isNetworkCheckEnabled.
                if (HOME_INDIVIDUATION_KEY.equals("1")) {
                    AppConfig.isNetworkCheckEnabled = true;
                } else {
                    AppConfig.isNetworkCheckEnabled = false;
                }
            }
        }

        String showMusicKey;
        configkey = "SHOW_MUSIC";
        if (SessionState.sessionCache.get(configkey) != null) {
            showMusicKey = SessionState.sessionCache.get(configkey);
            if (showMusicKey != null) {
                // SHOW_MUSIC "1" sets isLogUploadEnabled.
                if (showMusicKey.equals("1")) {
                    AppConfig.isLogUploadEnabled = true;
                } else {
                    AppConfig.isLogUploadEnabled = false;
                }
            }
        }
        String benefits_show_qb_key;
        configkey = "MEMBER_BENEFITS_SHOW";
        if (SessionState.sessionCache.get(configkey) != null) {
            benefits_show_qb_key = SessionState.sessionCache.get(configkey);
            if (benefits_show_qb_key != null) {
                // MEMBER_BENEFITS_SHOW "1" sets isPushEnabled.
                if (benefits_show_qb_key.equals("1")) {
                    AppConfig.isPushEnabled = true;
                } else {
                    AppConfig.isPushEnabled = false;
                }
            }
        }
        String firstpantingtitle_key;
        configkey = "FIRST_PAINTING_TITLE";
        if (SessionState.sessionCache.get(configkey) != null) {
            firstpantingtitle_key = SessionState.sessionCache.get(configkey);
            // Only a non-empty title replaces beautyCategoryLabel.
            if (!TextUtils.isEmpty(firstpantingtitle_key)) {
                AppConfig.beautyCategoryLabel = firstpantingtitle_key;
            }
        }
        String paintings_make_shake_count_key;
        configkey = "PAINTINGS_MAKE_SHAKE_TIME";
        // Read from paramMap and parsed with parseInt; a non-numeric value ends applyConfig.
        if (!TextUtils.isEmpty(paramMap.get(configkey))) {
            paintings_make_shake_count_key = paramMap.get(configkey);
            if (paintings_make_shake_count_key != null) AppConfig.maxCharCount = Integer.parseInt(paintings_make_shake_count_key);

        }
        String text_to_picture_strength_meitu_key;
        configkey = "TEXT_TO_PICTURE_STRENGTH_MEITU";
        if (SessionState.sessionCache.get(configkey) != null) {
            text_to_picture_strength_meitu_key = SessionState.sessionCache.get(configkey);
            // parseDouble of the strength value; a non-numeric value ends applyConfig.
            AppConfig.scaleRatio = Double.parseDouble(text_to_picture_strength_meitu_key);
        }
        // Presence is checked in sessionCache, but the value is taken from paramMap. The
        // NICETY_EXCLUSIVE key fills fourthTabType and NICETY_CHECK fills thirdTabType.
        configkey = "PAINTINGS_BEAUTIFY_CHECK";
        if (SessionState.sessionCache.get(configkey) != null) {
            AppConfig.firstTabType = paramMap.get(configkey);
        }
        configkey = "PAINTINGS_BEAUTIFY_EXCLUSIVE";
        if (SessionState.sessionCache.get(configkey) != null) {
            AppConfig.secondTabType = paramMap.get(configkey);
        }
        configkey = "PAINTINGS_NICETY_EXCLUSIVE";
        if (SessionState.sessionCache.get(configkey) != null) {
            AppConfig.fourthTabType = paramMap.get(configkey);
        }
        configkey = "PAINTINGS_NICETY_CHECK";
        if (SessionState.sessionCache.get(configkey) != null) {
            AppConfig.thirdTabType = paramMap.get(configkey);
        }
        String nonmember_delay_time_key;
        configkey = "NONMEMBER_DELAY_TIME";
        if (SessionState.sessionCache.get(configkey) != null) {
            // Presence is checked in sessionCache, but the value comes from paramMap.
            // requireNonNull turns a missing paramMap value into a NullPointerException that
            // leaves applyConfig. The same holds for the three valid times below.
            nonmember_delay_time_key = paramMap.get(configkey);
            Objects.requireNonNull(nonmember_delay_time_key);
            AppConfig.pendingTaskCount = Integer.parseInt(nonmember_delay_time_key);
        }

        String draw_valid_time_key;
        configkey = "DRAW_VALID_TIME";
        if (SessionState.sessionCache.get(configkey) != null) {
            draw_valid_time_key = paramMap.get(configkey);
            Objects.requireNonNull(draw_valid_time_key);
            AppConfig.connectTimeoutSec = Integer.parseInt(draw_valid_time_key);
        }

        String video_valid_time_key;
        configkey = "VIDEO_VALID_TIME";
        if (SessionState.sessionCache.get(configkey) != null) {
            video_valid_time_key = paramMap.get(configkey);
            Objects.requireNonNull(video_valid_time_key);
            AppConfig.readTimeoutSec = Integer.parseInt(video_valid_time_key);
        }

        String music_valid_time_key;
        configkey = "MUSIC_VALID_TIME";
        if (SessionState.sessionCache.get(configkey) != null) {
            music_valid_time_key = paramMap.get(configkey);
            Objects.requireNonNull(music_valid_time_key);
            AppConfig.writeTimeoutSec = Integer.parseInt(music_valid_time_key);
        }

        // Replaces the sell-package order with the comma list read at the start from the
        // channel-specific key.
        if (SellPackageOrder != null) {
            SessionState.sellPackageOrder.clear();
            String[] tabNameList = SellPackageOrder.split(",");
            SessionState.sellPackageOrder.addAll(Arrays.asList(tabNameList));
        }
        try {
            String variableUrls = paramMap.get("VARIABLE_URLS");
            if (variableUrls != null) {
                JSONObject jsonObject = new JSONObject(variableUrls);
                // All four URLs are required; a missing key stops the rest and skips the
                // function-hide config below.
                AppConfig.vipPageUrl = jsonObject.getString("INTRODUCE_URL");
                AppConfig.teachingVideoUrl = jsonObject.getString("TEACHING_URL");
                AppConfig.pointsPageUrl = jsonObject.getString("AI_HELP_URL");
                AppConfig.rechargePageUrl = jsonObject.getString("INTEGRAL_URL");
            }
            String drawFunctionsHide = paramMap.get("DRAW_FUNCTION_HIDE");
            // Set last, and it is the field the POLL_MESSAGE_WHAT handler waits on. A missing
            // DRAW_FUNCTION_HIDE makes Gson return null, so the handler keeps polling until its
            // retry cap. Malformed JSON throws JsonSyntaxException, which the JSONException catch
            // does not cover.
            SessionState.homeFunConfig = new Gson().fromJson(drawFunctionsHide, HomeFun.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步拉取配置信息（不阻塞启动流程）
     * <p>
     * 流程：
     * 1. 先读取本地配置并应用
     * 2. 请求服务端配置并应用，失败时重新拉取一次
     * 3. 拉取商品列表和抽奖记录
     */
    public final void fetchConfigAsync() {
        // All steps share one pool task. The local map is applied without a try, so an exception
        // there ends the task before the server fetch. When the server returns null, pendingRetry
        // allows exactly one rerun of the whole method, which applies the local map again and
        // repeats the package fetches.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            public void run() {
                NetworkUtil.getNetworkType();
                Map<String, String> paramMap = ResourceFileConfig.getParamMap();
                // 应用配置到全局状态
                if (paramMap != null) {
                    // Applying the bundled parameters first gives the launch usable values even
                    // when the server call fails.
                    applyConfig(paramMap);
                }
                Map<String, String> serverConfig = MeituApi.getInstance().refreshSysParams(true);
                if (serverConfig != null) {
                    try {
                        // Exceptions while applying the server map are ignored. Fields written
                        // before the failure keep their new values, and the rest keep the local
                        // ones.
                        applyConfig(serverConfig);
                    } catch (Exception ignored2) {
                    }
                } else if (pendingRetry) {
                    // 重试一次
                    pendingRetry = false;
                    fetchConfigAsync();
                }
                try {
                    // The prize record is requested only when the diamond packages call succeeded,
                    // since both share one try. The sell packages have their own try.
                    SessionState.vipPackageList = MeituApi.getInstance().getDiamondsPackages();
                    //获取用户抽奖信息
                    SessionState.prizeRecord = MeituApi.getInstance().getPrizeRecord();
                } catch (AppException ignored) {
                }
                try {
                    SessionState.sellPackageList = MeituApi.getInstance().getSellPackages();
                } catch (AppException ignored) {
                }
            }
        });
    }

    /**
     * 初始化广告追踪（仅限Google渠道）
     */
    public final void initAdTracking() {
        // Runs off the main thread; the activation call is made only when the stored
        // KEY_INT_INIT_AF value is -1. An exception from activateGoogleOrder counts as success and
        // stores 1. Any stored value other than -1 skips the call, and only 1 counts as success,
        // so a stored 2 is never retried.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            public void run() {
                // 获取af初始化偏好，-1 未初始化，1 初始化完成，2 初始化失败
                int afInitPref = AppPrefs.getInstance().getInt("KEY_INT_INIT_AF");
                boolean isInitSuccess;
                if (afInitPref == -1) {
                    try {
                        isInitSuccess = MeituApi.getInstance().activateGoogleOrder();
                    } catch (Exception ignored) {
                        isInitSuccess = true;
                        ignored.printStackTrace();
                    }
                    // 如果初始化失败，则标识 2；成功 1
                    AppPrefs.getInstance().putInt("KEY_INT_INIT_AF", isInitSuccess ? 1 : 2);
                } else {
                    isInitSuccess = afInitPref == 1;
                }
                // Once success is recorded, the tab reset and release and MeituApi.release run on
                // this launch and every later launch of the Google channel.
                if (isInitSuccess) {
                    TabActions.resetTabs();
                    TabActions.releaseTabs();
                    try {
                        MeituApi.getInstance().release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 检查用户注册并路由
     * 流程：注册用户 → 重试计数 → 路由
     */
    public final void checkUserAndRoute() {
        // One registration attempt runs per pool task. isGuestMode is set true whether or not it
        // succeeds, and applyConfig reads it to apply the floating-window default.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            public void run() {
                User current = MeituApi.getInstance().registerUser();
                AppConfig.isGuestMode = true;
                userCheckCount++;
                // 校验用户信息是否真实存在
                if (current != null && !TextUtils.isEmpty(current.getId())) {
                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MeituApi.getInstance().refreshUserData();
                            } catch (AppException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    startActivity(true);
                } else {
                    // 最多重试3次
                    if (userCheckCount < 3) {
                        checkUserAndRoute();
                    } else {
                        // The dialog must be created on the UI thread, while this code runs on a
                        // pool thread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                String title = "\u63d0\u793a";
                                String message = "\u5f53\u524d\u7f51\u7edc\u73af\u5883\u8f83\u5dee\uff0c\u8bf7\u91cd\u65b0\u6253\u5f00\u5ba2\u6237\u7aef\u518d\u8bd5";
                                ActionCallback dismissCallback = new ActionCallback() {
                                    // Confirming does nothing here. Only dismissing the dialog
                                    // closes the launcher and exits the app.
                                    @Override
                                    public void onConfirm() {

                                    }

                                    @Override
                                    public void onDismiss() {
                                        finish();
                                        AppTu.getInstance().exitApp();
                                    }
                                };
                                // The dialog is attached to this activity and receives the title,
                                // message and callback defined above.
                                new CommonDialog(LauncherActivity.this, title, message, dismissCallback).show();
                            }
                        });
                    }
                }
            }
        });
    }
}
