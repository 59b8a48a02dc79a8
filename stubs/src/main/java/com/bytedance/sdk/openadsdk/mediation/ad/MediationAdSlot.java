// Stand-in for the Pangle (CSJ) mediation's MediationAdSlot (com.bytedance.sdk.openadsdk.mediation.ad).
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot {

    public static class Builder {

        /**
         * Amount and name are dropped in this stub.
         */
        public Builder setRewardAmount(int amount) {
            return this;
        }

        public Builder setRewardName(String name) {
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot();
        }
    }
}
