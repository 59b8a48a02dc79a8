// Stand-in for the AppConvert SDK's BDConvertConfig (com.bytedance.ads.convert.config).
package com.bytedance.ads.convert.config;

import com.bytedance.ads.convert.depend.CustomAndroidIDCallback;
import com.bytedance.ads.convert.depend.CustomOaidCallback;

public class BDConvertConfig {
    private boolean autoSendLaunchEvent = true;
    private boolean enableOAID = true;
    private boolean enableIPFetch = true;
    private CustomAndroidIDCallback customAndroidIDCallback;
    private CustomOaidCallback customOaidCallback;

    /**
     * These flags and callbacks are only stored; nothing in this stub reads them, unlike the SDK.
     */
    public void setAutoSendLaunchEvent(boolean autoSendLaunchEvent) { this.autoSendLaunchEvent = autoSendLaunchEvent; }
    public void setEnableOAID(boolean enableOAID) { this.enableOAID = enableOAID; }
    public void setEnableIPFetch(boolean enableIPFetch) { this.enableIPFetch = enableIPFetch; }
    public void setCustomAndroidIDCallback(CustomAndroidIDCallback callback) { this.customAndroidIDCallback = callback; }
    public void setCustomOaidCallback(CustomOaidCallback callback) { this.customOaidCallback = callback; }
}
