// Stand-in for MobSDK's entry class (com.mob.MobSDK), which no registry serves: the application
// context for the share stand-ins and the user's privacy grant (kept for the process only).
package com.mob;

import android.app.ActivityThread;
import android.content.Context;

public class MobSDK {
    private static volatile int privacyGrantedStatus = -1;

    /** The running application, as the real SDK finds it without an init call. */
    public static Context getContext() {
        return ActivityThread.currentApplication();
    }

    /** 1 once the privacy policy was granted, 0 when refused, -1 before any answer. */
    public static int getPrivacyGrantedStatus() {
        return privacyGrantedStatus;
    }

    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        privacyGrantedStatus = granted ? 1 : 0;
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    public interface OperationCallback<T> {
        void onComplete(T result);

        void onFailure(Throwable error);
    }
}
