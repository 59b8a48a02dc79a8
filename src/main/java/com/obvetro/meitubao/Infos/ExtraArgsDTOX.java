/*
 * Maps the same extend_img key as ExtraArgsDTO but into ExtendImgDTOX. It adds a constructor, so
 * code can build one directly around an ExtendImgDTOX instead of only parsing it.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

public class ExtraArgsDTOX {

    public ExtraArgsDTOX(ExtendImgDTOX extendImg) {
        this.extendImg = extendImg;
    }

    @SerializedName("extend_img")
    private ExtendImgDTOX extendImg;

    public ExtendImgDTOX getExtendImg() {
        return extendImg;
    }

    public void setExtendImg(ExtendImgDTOX extendImg) {
        this.extendImg = extendImg;
    }

    @Override
    public String toString() {
        return "ExtraArgsDTOX{" +
                "extendImg=" + extendImg +
                '}';
    }
}
