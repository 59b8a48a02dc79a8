/*
 * Lets a screen react to in-app language switches. The constructor registers a receiver on the
 * application context for LanguageActivity.LANGUAGE_CHANGED_ACTION, and each matching broadcast
 * reapplies the locale to the application before calling the listener. Owners must call unregister
 * when done, because the registration outlives any activity.
 */
package com.obvetro.meitubao.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.activity.LanguageActivity;

public class LanguageChangeWatcher {
    public LanguageListener listener;

    public LanguageReceiver receiver;


    public LanguageChangeWatcher(LanguageListener languageListener) {
        this.listener = languageListener;
        receiver = new LanguageReceiver();
        IntentFilter intentFilter = new IntentFilter(LanguageActivity.LANGUAGE_CHANGED_ACTION);
        AppTu.getInstance().getApplicationContext().registerReceiver(receiver, intentFilter);
    }

    public interface LanguageListener {
        public void onLanguageChanged();
    }

    public void unregister() {
        // Resetting receiver to null makes a second call do nothing, instead of calling
        // unregisterReceiver again, which would throw.
        if (receiver != null) {
            AppTu.getContext().getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }

    }

    public class LanguageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(LanguageActivity.LANGUAGE_CHANGED_ACTION)) {
                // With no listener the locale is not reapplied either; the inner receiver reads
                // the watcher's current listener on each delivery.
                if (listener != null) {
                    DeviceUtils.applyLocale(AppTu.getInstance());
                    DebugLog.info("切换语言" + action);
                    listener.onLanguageChanged();
                }
            }

        }
    }

}
