/*
 * Starts the TTAdSdk through a static flag, so only the first initSdk call acts and later calls do
 * nothing. The config turns mediation on. It gives a custom controller that reports no device-data
 * permission and empty identifiers. Splash activities use getAdManager to create ad loaders, so
 * initSdk or initialize must have run before they load.
 */
package com.obvetro.meitubao.adManage.gromore.config;

import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：全局静态管理快速获取穿山甲广告管理类
 */
public class AdManagerHolder {

  /**重复初始化标志位*/
  public static boolean initialized;

  /**
   * Calls init with the built config and then start; the callback only logs the result.
   */
  public static void initSdk(final Context context) {
    if (!initialized) {
      TTAdSdk.init(context, buildConfig(context));
      TTAdSdk.start(
              new TTAdSdk.Callback() {
                  @Override
                  public void success() {
                      Log.i("TTAdManagerHolder", "success: " + TTAdSdk.isInitSuccess());
                  }

                  @Override
                  public void fail(int code, String msg) {
                      Log.i("TTAdManagerHolder", "fail:  code = " + code +" msg = "+ msg);
                  }
              }
      );
      // Set right after start is requested, not in the success callback, so a failed start is not
      // retried by later calls.
      initialized = true;
    }
  }

  /**
   * In the controller, each isCanUse method and alist return false, and each identifier getter
   * (MAC, IMEI, OAID, Android ID) returns an empty string.
   */
  public static TTAdConfig buildConfig(Context context) {
    return new TTAdConfig.Builder()
            .appId("YOUR_CSJ_APP_ID")
            .appName("图趣AI_android")
            .customController(new TTCustomController() {
                @Override
                public boolean isCanUseLocation() {
                    return false;
                }

                @Override
                public String getMacAddress() {
                    return "";
                }

                @Override
                public Map userPrivacyConfig() {

                    // A raw Map is returned to match the overridden signature; it carries the
                    // single entry mcod mapped to "0".
                    Map map = new HashMap<>();
                    map.put("mcod", "0");
                    return map;
                }

                @Override
                public boolean alist() {
                    return false;
                }

                @Override
                public MediationPrivacyConfig getMediationPrivacyConfig() {
                    // Reports true only for isLimitPersonalAds; isProgrammaticRecommend and
                    // isCanUseOaid are false, and both lists are empty immutable lists.
                    return new MediationPrivacyConfig() {
                        @Override
                        public boolean isLimitPersonalAds() {
                            return true;
                        }

                        @Override
                        public boolean isProgrammaticRecommend() {
                            return false;
                        }

                        @Override
                        public List<String> getCustomAppList() {
                            return Collections.emptyList();
                        }

                        @Override
                        public boolean isCanUseOaid() {
                            return false;
                        }

                        @Override
                        public List<String> getCustomDevImeis() {
                            return Collections.emptyList();
                        }
                    };
                }

                @Override
                public boolean isCanUseWriteExternal() {
                    return false;
                }

                @Override
                public boolean isCanUseWifiState() {
                    return false;
                }

                @Override
                public String getDevImei() {
                    return "";
                }

                @Override
                public boolean isCanUsePermissionRecordAudio() {
                    return false;
                }

                @Override
                public boolean isCanUsePhoneState() {
                    return false;
                }

                @Override
                public boolean isCanUseAndroidId() {
                    return false;
                }

                @Override
                public String getDevOaid() {
                    return "";
                }

                @Override
                public boolean isCanUseMessage() {
                    return false;
                }

                @Override
                public String getAndroidId() {
                    return "";
                }
            })
            .useMediation(true)
            .build();
  }

  /**
   * Same as initSdk, under a second name.
   */
  public static void initialize(final Context context) {
    initSdk(context);
  }

  /**
   * Reads the SDK's manager directly, with no check of the initialized flag.
   */
  public static TTAdManager getAdManager() {
    return TTAdSdk.getAdManager();
  }
}
