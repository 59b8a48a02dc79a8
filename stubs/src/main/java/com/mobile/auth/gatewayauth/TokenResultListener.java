// Stand-in for the one-tap login SDK's TokenResultListener (com.mobile.auth.gatewayauth): the
// outcome of a token request, as JSON with a "code".
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
