/*
 * Wraps the extend_img JSON key, which Gson reads into an ExtendImgDTO; toString uses that
 * object's own toString, or prints null when the key was absent.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

public class ExtraArgsDTO {
    @SerializedName("extend_img")
    private ExtendImgDTO extendImg;

    public ExtendImgDTO getExtendImg() {
        return extendImg;
    }

    public void setExtendImg(ExtendImgDTO extendImg) {
        this.extendImg = extendImg;
    }

    @Override
    public String toString() {
        return "ExtraArgsDTO{" +
                "extendImg=" + extendImg +
                '}';
    }
}
