// Part of the stand-in for Huawei's ads kit (com.huawei.hms.ads), which no registry serves: every
// load ends in "no ad", reported on the main thread after about one request's time.
package com.huawei.hms.ads;

import android.os.Handler;
import android.os.Looper;

public final class NoAd {
    /** AdParam.ErrorCode.NO_AD in the ads kit. */
    public static final int CODE = 3;
    public static final long DELAY_MS = 1000;

    private NoAd() {
    }

    public static void report(Runnable callback) {
        new Handler(Looper.getMainLooper()).postDelayed(callback, DELAY_MS);
    }
}
