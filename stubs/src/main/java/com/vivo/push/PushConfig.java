// Stand-in for vivo push's PushConfig (com.vivo.push).
package com.vivo.push;

/**
 * build() returns the one config Builder filled.
 */
public class PushConfig {
    private boolean agreePrivacyStatement;

    public static class Builder {
        private final PushConfig config = new PushConfig();

        public Builder agreePrivacyStatement(boolean agree) {
            config.agreePrivacyStatement = agree;
            return this;
        }

        public PushConfig build() {
            return config;
        }
    }
}
