// Stand-in for the Pangle (CSJ) mediation's reward manager (com.bytedance.sdk.openadsdk.mediation).
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationRewardManager {
    boolean isReady();
}
