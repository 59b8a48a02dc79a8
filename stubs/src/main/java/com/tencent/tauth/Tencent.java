// Stand-in for the QQ open SDK's Tencent (com.tencent.tauth), which no registry serves. Nothing
// leaves the machine: a share calls the listener back at once, with onComplete when the QQ app is
// installed and onError when it is not.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
    /** The error code the real SDK gives when QQ is not installed. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final Context context;

    private Tencent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(listener);
    }

    /** No QQ activity is ever started here, so no result of one needs handling. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void share(IUiListener listener) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
            return;
        }
        listener.onComplete(new JSONObject());
    }
}
