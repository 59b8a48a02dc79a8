// Stand-in for the Pangle (CSJ) mediation's MediationPrivacyConfig
// (com.bytedance.sdk.openadsdk.mediation.init): privacy choices handed to the ad networks.
package com.bytedance.sdk.openadsdk.mediation.init;

import java.util.List;

public abstract class MediationPrivacyConfig {
    public boolean isLimitPersonalAds() { return false; }
    public boolean isProgrammaticRecommend() { return true; }
    public boolean isCanUseOaid() { return true; }
    public List<String> getCustomAppList() { return null; }
    public List<String> getCustomDevImeis() { return null; }
}
