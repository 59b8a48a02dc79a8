/*
 * Maps a Gson payload holding a light and a dark display image URL, a text, and an extra_args
 * object parsed into ExtraArgsDTO; Imgurl sits beside them as an unannotated int.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

public class ExtendInfo {

    @SerializedName("only_show_img_url")
    private String onlyShowImgUrl;
    @SerializedName("only_show_img_url_dark")
    private String only_show_img_url_dark;
    @SerializedName("extra_args")
    private ExtraArgsDTO extraArgs;
    private int Imgurl;
    @SerializedName("text")
    private String text;

    public String getOnlyShowImgUrl() {
        return onlyShowImgUrl;
    }
    public String getOnly_show_img_url_dark() {
        return only_show_img_url_dark;
    }

    public void setOnlyShowImgUrl(String onlyShowImgUrl) {
        this.onlyShowImgUrl = onlyShowImgUrl;
    }

    public void setOnly_show_img_url_dark(String only_show_img_url_dark) {
        this.only_show_img_url_dark = only_show_img_url_dark;
    }
    public int getImgurl() {
        return Imgurl;
    }
    public void setImgurl(int imgurl) {
        Imgurl = imgurl;
    }
    public ExtraArgsDTO getExtraArgs() {
        return extraArgs;
    }

    public void setExtraArgs(ExtraArgsDTO extraArgs) {
        this.extraArgs = extraArgs;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Leaves out only_show_img_url_dark and Imgurl, so printed output does not show them.
        return "ExtendInfo{" +
                "onlyShowImgUrl='" + onlyShowImgUrl + '\'' +
                ", extraArgs=" + extraArgs +
                ", text='" + text + '\'' +
                '}';
    }
}
