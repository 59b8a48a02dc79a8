/*
 * Exposes files through FileProvider under an authority made of the app package name plus
 * ".provider".
 */
package com.obvetro.meitubao.view.imagepicker.provider;

import android.content.Context;

import androidx.core.content.FileProvider;

public class ImagePickerProvider extends FileProvider {

    // FileProvider 的 authority
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".provider";
    }
}
