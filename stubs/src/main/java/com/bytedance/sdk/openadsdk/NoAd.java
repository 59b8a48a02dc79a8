// Part of the stand-in for the Pangle (CSJ) ad SDK (com.bytedance.sdk.openadsdk), which no registry
// serves: every load ends in "no ad", reported on the main thread after about one request's time,
// so a caller that retries on failure does not spin.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

final class NoAd {
    /** The code and message the SDK gives when no ad fills the slot. */
    static final int CODE = 20001;
    static final String MESSAGE = "no ad";
    static final long DELAY_MS = 1000;

    private NoAd() {
    }

    static void report(Runnable callback) {
        new Handler(Looper.getMainLooper()).postDelayed(callback, DELAY_MS);
    }
}
