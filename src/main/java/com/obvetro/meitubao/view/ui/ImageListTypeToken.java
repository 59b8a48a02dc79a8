/*
 * Gives Gson the generic type List<String> by subclassing TypeToken, which keeps the type argument
 * at runtime; ImageSelectRunnable uses it to decode image_list JSON.
 */
package com.obvetro.meitubao.view.ui;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 图片列表JSON解析所用的类型
 */
public class ImageListTypeToken extends TypeToken<List<String>> {

    public final ImageSelectRunnable imageSelectRunnable;

    public ImageListTypeToken(ImageSelectRunnable imageSelectRunnable) {
        this.imageSelectRunnable = imageSelectRunnable;
    }
}
