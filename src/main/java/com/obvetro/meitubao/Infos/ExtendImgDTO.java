package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

/**
 * The "extend_img" argument: where the source image sits in the extended canvas.
 */
public class ExtendImgDTO {
    @SerializedName("x")
    private int x;
    @SerializedName("y")
    private int y;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
