// Stand-in for Aliyun's one-tap phone login helper (com.mobile.auth.gatewayauth), which no registry
// serves. One-tap login is never available here: pre-login and the token request report a failure
// code to their listeners, so the app falls back to its other login.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public class PhoneNumberAuthHelper {
    /** The failure reported for every request: this device offers no one-tap login. */
    public static final String UNAVAILABLE = "{\"code\":\"600007\",\"msg\":\"one-tap login is not available\"}";

    private final TokenResultListener tokenListener;
    private final PnsReporter reporter = new PnsReporter();

    private PhoneNumberAuthHelper(TokenResultListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String secretInfo) {
    }

    public void checkEnvAvailable(int type) {
    }

    public void accelerateLoginPage(int timeoutMs, PreLoginResultListener listener) {
        listener.onTokenFailed("", UNAVAILABLE);
    }

    public void getLoginToken(Context context, int timeoutMs) {
        tokenListener.onTokenFailed(UNAVAILABLE);
    }

    public void quitLoginPage() {
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void prohibitUseUtdid() {
    }

    public void keepAuthPageLandscapeFullSreen(boolean keep) {
    }
}
