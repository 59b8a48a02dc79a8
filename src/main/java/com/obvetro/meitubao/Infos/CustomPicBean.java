package com.obvetro.meitubao.Infos;

import android.graphics.Bitmap;

/**
 * A picked picture: its file path and the decoded preview.
 */
public class CustomPicBean {
    private String path;
    private Bitmap bitmap;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
