// Stand-in for the Pangle (CSJ) ad SDK's TTCustomController (com.bytedance.sdk.openadsdk): what the
// app lets the ad SDK read. The stand-in reads nothing.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

import java.util.Map;

public abstract class TTCustomController {
    public boolean isCanUseLocation() { return true; }
    public boolean isCanUsePhoneState() { return true; }
    public boolean isCanUseWifiState() { return true; }
    public boolean isCanUseWriteExternal() { return true; }
    public boolean isCanUseAndroidId() { return true; }
    public boolean isCanUsePermissionRecordAudio() { return true; }
    public boolean isCanUseMessage() { return true; }
    public boolean alist() { return true; }
    public String getMacAddress() { return null; }
    public String getDevImei() { return null; }
    public String getDevOaid() { return null; }
    public String getAndroidId() { return null; }
    public Map userPrivacyConfig() { return null; }
    public MediationPrivacyConfig getMediationPrivacyConfig() { return null; }
}
