// Stand-in for the one-tap login SDK's AuthUIControlClickListener (com.mobile.auth.gatewayauth):
// clicks on the login page, which never shows here.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String json);
}
