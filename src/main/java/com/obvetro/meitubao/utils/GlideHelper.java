package com.obvetro.meitubao.utils;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideHelper {

    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        return Glide.get(context);
    }

    /**
     * Each cast throws ClassCastException unless Glide.with returns a GlideRequestManager. The
     * activity variants bind requests to that activity's lifecycle.
     */
    @NonNull
    public static GlideRequestManager withContext(@NonNull Context context) {
        return (GlideRequestManager) Glide.with(context);
    }

    @NonNull
    public static GlideRequestManager withActivity(@NonNull Activity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    @NonNull
    public static GlideRequestManager withFragmentActivity(@NonNull FragmentActivity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }
}
