/*
 * Starts and configures the third-party SDKs from one stateless, lazily created singleton that
 * reaches the application through AppTu. configurePrivacy turns off device identifier collection
 * in the AppLog and BDConvert configs. initVendorPush picks one vendor push SDK by
 * Build.MANUFACTURER and stores its token under "PUSH_TOKEN", and initShareSdk starts Umeng and
 * then MobSDK. startAsyncInit applies the privacy settings on the calling thread before it queues
 * a pool task.
 */
package com.obvetro.meitubao.push;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.loopshare.LoopShareResultListener;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.depend.CustomAndroidIDCallback;
import com.bytedance.ads.convert.depend.CustomOaidCallback;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.mob.MobSDK;
import com.mob.tools.utils.Hashon;
import com.umeng.commonsdk.UMConfigure;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;

public class ThirdPartySdkManager {
    /**
     * Created by the first getInstance call; the class holds no other state, so one instance
     * serves every caller.
     */
    public static ThirdPartySdkManager instance;

    public static ThirdPartySdkManager getInstance() {
        // The check and the creation both run under the class lock, so concurrent first calls
        // still build a single instance.
        synchronized (ThirdPartySdkManager.class) {
            if (instance == null) {
                instance = new ThirdPartySdkManager();
            }
        }
        return instance;
    }

    /**
     * Throws IllegalStateException when AppTu has no instance yet; the message states that
     * Application.onCreate has to run first.
     */
    private Context getContext() {
        AppTu app = AppTu.getInstance();
        if (app == null) {
            throw new IllegalStateException("Application context is null. Make sure SDKManager is used after Application.onCreate()");
        }
        return app;
    }

    /**
     * 隐私政策确认 - 对RangersSDK和AppConvert设置隐私模式
     */
    public void configurePrivacy() {
        try {
            // When this returns null, nothing is changed for AppLog and the method goes on to
            // BDConvert.
            InitConfig config2 = AppLog.getInitConfig();
            if (config2 != null) {
                disableIdentifiers(config2);

            }
        } catch (Exception e) {
            // Each SDK has its own try block, so an AppLog failure does not skip the BDConvert
            // settings.
            DebugLog.error("RangersSDK隐私配置失败: " + e.getMessage());
        }

        try {
            BDConvertConfig config = BDConvert.INSTANCE.getConfig();
            if (config == null) {
                // With no existing config a new one is built, and setConfig below installs it.
                config = new BDConvertConfig();
            }

// 关闭自动发送启动事件
            config.setAutoSendLaunchEvent(false);

            config.setEnableOAID(false);
            config.setEnableIPFetch(false);

// 返回空字符串而不是null
            config.setCustomAndroidIDCallback(new CustomAndroidIDCallback() {
                @Override
                public String get() {
                    return "";
                }
            });
            // OAID is also answered with an empty string, matching setEnableOAID(false) above.
            config.setCustomOaidCallback(new CustomOaidCallback() {
                @Override
                public String get() {
                    return "";
                }
            });
            // Written back even when getConfig returned a config, so the changes take effect
            // whether or not that was the live object.
            BDConvert.INSTANCE.setConfig(config);

        } catch (Exception e) {
            DebugLog.error("AppConvert隐私配置失败: " + e.getMessage());
        }
    }

    /**
     * 禁用所有需要隐私授权的标识符
     */
    public final void disableIdentifiers(InitConfig config) {
        // 禁用需要隐私授权的标识符
        config.setAndroidIdEnabled(false);          // Android ID
        config.setOaidEnabled(false);               // OAID
        config.setReportOaidEnable(false);          // 上报OAID
        config.setGaidEnabled(false);               // Google Advertising ID
        config.setImeiEnable(false);                // IMEI
        config.setMacEnable(false);                 // MAC地址
        config.setIccIdEnabled(false);             // ICCID
        config.setSerialNumberEnable(false);   // 序列号
    }

    /**
     * Registers with exactly one vendor push service, chosen by case-sensitive equals on
     * Build.MANUFACTURER. A maker that matches no branch, for example "samsung", registers nothing
     * but still has its brand saved.
     */
    public void initVendorPush() {
        Context context = getContext();
        String brand = Build.MANUFACTURER;
        // Saved before branching, so the brand is recorded even when registration fails or no
        // branch matches.
        AppPrefs.getInstance().putString("PUSH_BRAND", brand);

        if (brand.equals("Xiaomi") || brand.equals("Redmi")) {
            try {
                Context appContext = context.getApplicationContext();
                if (appContext == null) {
                    // Without an application context it returns silently, with no registration and
                    // no log.
                    return;
                }

                MiPushClient.registerPush(appContext,  // 第一个参数是 Application Context
                        "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");

                // The logger only forwards SDK log lines; the two-argument form also writes the
                // throwable's text to DebugLog.
                Logger.setLogger(context, new LoggerInterface() {
                    @Override
                    public void log(String s, Throwable throwable) {
                        DebugLog.info("小米注册log" + throwable.toString());
                        Log.d("PushHelper", s, throwable);
                    }

                    @Override
                    public void log(String s) {
                        Log.d("PushHelper", s);
                    }
                });

            } catch (Exception e) {
                DebugLog.error("❌ 小米推送初始化失败: " + e.getMessage());
                e.printStackTrace();
            }
        } else if (brand.equals("Huawei") || brand.equals("HUAWEI")) {
            try {
                HmsMessaging.getInstance(context).setAutoInitEnabled(true);

                try {
                    // A token failure is caught here so it is logged apart from setup failures,
                    // and PUSH_TOKEN keeps whatever was saved before.
                    String token = HmsInstanceId.getInstance(context).getToken("YOUR_HUAWEI_APP_ID", "HCM");
                    DebugLog.info("华为获取token" + token);
                    AppPrefs.getInstance().putString("PUSH_TOKEN", token);

                } catch (ApiException e) {
                    DebugLog.error("❌ 华为推送token获取失败: " + e.getMessage());

                }
            } catch (Exception e) {
                DebugLog.error("❌ 华为推送初始化失败: " + e.getMessage());
                e.printStackTrace();
            }
        } else if (brand.equals("vivo")) {

            try {
                PushConfig pushConfig = new PushConfig.Builder()
                        .agreePrivacyStatement(true).build();
                PushClient.getInstance(AppTu.getInstance()).initialize(pushConfig);
                PushClient.getInstance(AppTu.getInstance()).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        // Only for state 0 is the registration id requested and saved; any other
                        // state stores nothing.
                        if (state == 0) {
                            PushClient.getInstance(AppTu.getInstance()).getRegId(new IPushQueryActionListener() {
                                @Override
                                public void onSuccess(String s) {
                                    AppPrefs.getInstance().putString("PUSH_TOKEN", s);

                                }

                                @Override
                                public void onFail(Integer integer) {

                                }
                            });
                        }
                    }
                });
            } catch (Exception e) {
                DebugLog.error("❌ Vivo推送初始化失败: " + e.getMessage());
                e.printStackTrace();
            }

        } else if (brand.equals("OPPO")) {
            try {
                // init comes first; registration runs only when isSupportPush reports support, and
                // otherwise nothing more happens.
                HeytapPushManager.init(AppTu.getInstance(), true);

                if (HeytapPushManager.isSupportPush(AppTu.getInstance())) {
                    HeytapPushManager.register(AppTu.getInstance(), "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", new ICallBackResultService() {
                        @Override
                        public void onRegister(int i, String s, String s1, String s2) {
                            // The second argument is saved under PUSH_TOKEN; the result code i is
                            // not checked, and the other callbacks do nothing.
                            AppPrefs.getInstance().putString("PUSH_TOKEN", s);
                        }

                        @Override
                        public void onUnRegister(int i, String s, String s1) {

                        }

                        @Override
                        public void onGetPushStatus(int i, int i1) {

                        }

                        @Override
                        public void onGetNotificationStatus(int i, int i1) {

                        }

                        @Override
                        public void onError(int i, String s, String s1, String s2) {

                        }

                        @Override
                        public void onSetPushTime(int i, String s) {

                        }
                    });
                }
            } catch (Exception e) {
                DebugLog.error("❌ OPPO推送初始化失败: " + e.getMessage());
                e.printStackTrace();
            }
        } else if (brand.equals("HONOR")) {
            try {
                // Honor setup runs only when checkSupportHonorPush is true, and init always comes
                // before getPushToken.
                if (HonorPushClient.getInstance().checkSupportHonorPush(AppTu.getInstance())) {
                    HonorPushClient.getInstance().init(AppTu.getInstance(), true);
                    HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                        @Override
                        public void onSuccess(String pushToken) {
                            AppPrefs.getInstance().putString("PUSH_TOKEN", pushToken);

                        }

                        @Override
                        public void onFailure(int errorCode, String errorString) {
                            // On failure the error text is written under PUSH_TOKEN in place of a
                            // token and replaces any earlier value.
                            AppPrefs.getInstance().putString("PUSH_TOKEN", errorString);

                        }
                    });
                }
            } catch (Exception e) {
                DebugLog.error("❌ 荣耀推送初始化失败: " + e.getMessage());
                e.printStackTrace();
            }
        }

    }

    /**
     * Umeng is started first, and the MobSDK policy grant is submitted before the ShareSDK call,
     * so that call runs after consent has been reported.
     */
    public void initShareSdk() {
        DebugLog.info("初始化友盟");
        initUmeng();
        MobSDK.submitPolicyGrantResult(true, null);

        ShareSDK.prepareLoopShare(new LoopShareResultListener() {
            @Override
            public void onResult(Object object) {
                Hashon hashon = new Hashon();
                // onResult expects a HashMap; any other type throws ClassCastException inside the
                // callback.
                hashon.fromHashMap((HashMap) object);
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    public final void initUmeng() {
        final Context mContext = getContext();
        // umeng push 6.0.1 (the served version) has no package listener to turn off.
        UMConfigure.setLogEnabled(false);
        // preInit runs on the caller's thread after Umeng logging is switched off and before the
        // thread below starts, so full init always follows pre-init.
        PushHelper.preInitPush(mContext);
        // Full init, handler setup and registration run on a new thread, so the caller does not
        // wait for them and their order relative to the caller's later work is not fixed.
        new Thread(new Runnable() {
            @Override
            public void run() {

                PushHelper.initPush(mContext);

            }
        }).start();
    }

    /**
     * 启动异步初始化
     */
    public void startAsyncInit() {
        try {
            // Privacy settings are applied synchronously before anything is queued, so the pooled
            // task always starts after them.
            applyPrivacy();
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The pooled task waits 100 ms; anything added after this sleep runs after
                        // both that delay and applyPrivacy.
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        // 恢复中断状态
                        Thread.currentThread().interrupt();
                        DebugLog.error("RangersSDK初始化被中断: " + ie.getMessage());
                    } catch (Exception e) {
                        DebugLog.error("RangersSDK初始化失败: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Catches an Exception from applyPrivacy or from submitting to the pool, so it is
            // logged rather than thrown to the caller.
            DebugLog.error("RangersSDK安全初始化失败: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Used by startAsyncInit; it does nothing beyond calling configurePrivacy.
     */
    public void applyPrivacy() {
        configurePrivacy();
    }
}
