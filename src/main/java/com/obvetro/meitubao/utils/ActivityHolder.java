/*
 * Pairs an Activity reference with an enabled flag that each new holder starts as true.
 */
package com.obvetro.meitubao.utils;

import android.app.Activity;

public class ActivityHolder {
    public Activity activity;
    public boolean enabled;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
        this.enabled = true;
    }
}
