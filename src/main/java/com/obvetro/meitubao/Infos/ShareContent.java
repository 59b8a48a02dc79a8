/*
 * Carries what one share action needs: a title and its links, text, a local image path, a remote
 * image URL, a site name and URL, an in-memory bitmap and a share type string. Each field is set
 * and read through plain accessors, and nothing checks the fields against one another.
 */
package com.obvetro.meitubao.Infos;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ShareContent implements Serializable {
    /**
     * Tag strings for kinds of share; setShareType accepts any String, and nothing here compares
     * it with these values.
     */
    public static final String SHARE_IMAGE = "SHARE_IMAGE";
    public static final String SHARE_TEXT = "SHARE_TEXT";
    public static final String SHARE_WEBPAGE = "SHARE_WEBPAGE";

    /**
     * 分享标题
     */
    private String title;
    /**
     * 标题链接
     */
    private String titleUrl;
    /**
     * 原始链接
     */
    private String originTitleUrl;
    /**
     * 文字内容
     */
    private String text;

    /**
     * 分享图片路径
     */
    private String imagePath;
    /**
     * 图片网络路径
     */
    private String imageUrl;

    private String site;

    private String siteUrl;

    /**
     * Held alongside imagePath and imageUrl; nothing here keeps the three in step, so a caller may
     * fill any one of them.
     */
    private Bitmap imageBitmap;

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    /**
     * Stays null until setShareType is called.
     */
    private String shareType;

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getOriginTitleUrl() {
        return originTitleUrl;
    }

    public String getSite() {
        return site;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setOriginTitleUrl(String originTitleUrl) {
        this.originTitleUrl = originTitleUrl;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    @Override
    public String toString() {
        // Lists the text fields only; imageUrl, shareType and the bitmap do not appear, so log
        // output cannot show which image source was set.
        return "ShareContent [title=" + title + ", titleUrl=" + titleUrl + ", originTitleUrl=" + originTitleUrl + ", text=" + text + ", site=" + site + ", siteUrl=" + siteUrl + ", imagePath=" + imagePath + "]";
    }

}
