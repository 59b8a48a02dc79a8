/*
 * Holds one painting record that Gson fills from JSON, tying each field to a key through
 * @SerializedName, so snake_case keys such as cost_point or painting_tag_id land in camelCase
 * fields. Field declarations are mixed in among the accessors; this changes nothing, because
 * binding follows the annotations and not the order of declaration. Nearly every value, counts
 * included, is a String, while several media fields are typed Object and take whatever JSON shape
 * arrives. There is only the default constructor, so a record built by hand has every field null
 * until its setter runs.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

public class FreePaintingInfo {
    @SerializedName("title")
    private String title;
    @SerializedName("title_en")
    private String titleEn;
    /**
     * Counts are Strings, and Gson keeps the text of a JSON number for a String field, so 12
     * arrives as "12". Arithmetic or numeric sorting needs Integer.parseInt first, which throws
     * NumberFormatException on null or on non-digit text.
     */
    @SerializedName("collectCount")
    private String collectCount;

    public String getTitle() {
        return title;
    }

    public String getTitleEn() {
        return titleEn;
    }

    /**
     * A String id, so two records match through equals() and not ==; a numeric id in the JSON
     * arrives as its text, for example 42 becomes "42".
     */
    @SerializedName("id")
    private String id;

    @SerializedName("init_img")
    private String initImg;

    /**
     * Follows the same rule as collectCount: numeric text that the caller parses when a number is
     * needed.
     */
    @SerializedName("likeCount")
    private String likeCount;

    @SerializedName("lora")
    private String lora;

    @SerializedName("mask")
    private String mask;

    @SerializedName("model")
    private String model;

    @SerializedName("painting_tag_id")
    private String paintingTagId;

    @SerializedName("promptPublicScope")
    private String promptPublicScope;

    @SerializedName("releaseStatus")
    private String releaseStatus;

    @SerializedName("release_time")
    private String releaseTime;

    @SerializedName("release_type")
    private String releaseType;

    /**
     * Follows the same rule as collectCount.
     */
    @SerializedName("shareCount")
    private String shareCount;

    @SerializedName("url")
    private String url;

    /**
     * Held as text like id, so a numeric userId in the JSON becomes its digits as a string.
     */
    @SerializedName("userId")
    private String userId;
    @SerializedName("tag")
    private String tag;

    public String getTag() {
        return tag;
    }

    /**
     * Reads tagEn, which is declared further down; neither Java nor Gson depends on where a field
     * sits in the class.
     */
    public String getTagEn() {
        return tagEn;
    }

    @SerializedName("tag_en")
    private String tagEn;

    @SerializedName("headImgUrl")
    private String headImgUrl;

    @SerializedName("headBorderImg")
    private String headBorderImg;
    @SerializedName("nickName")
    private String nickName;
    @SerializedName("paintSame")
    private String paintSame;
    /**
     * A point cost held as text; a caller that adds or compares costs has to parse it first.
     */
    @SerializedName("cost_point")
    private String costPoint;

    public String getCostPoint() {
        return costPoint;
    }

    public void setCostPoint(String costPoint) {
        this.costPoint = costPoint;
    }

    @SerializedName("show_key_words")
    private String showKeyWords;

    public String getShowKeyWords() {
        return showKeyWords;
    }

    public void setShowKeyWords(String showKeyWords) {
        this.showKeyWords = showKeyWords;
    }

    public String getExecuteKeyWords() {
        return executeKeyWords;
    }

    public void setExecuteKeyWords(String executeKeyWords) {
        this.executeKeyWords = executeKeyWords;
    }

    public String getStyleExecuteKeyWords() {
        return styleExecuteKeyWords;
    }

    public void setStyleExecuteKeyWords(String styleExecuteKeyWords) {
        this.styleExecuteKeyWords = styleExecuteKeyWords;
    }

    public String getNegativeWords() {
        return negativeWords;
    }

    public void setNegativeWords(String negativeWords) {
        this.negativeWords = negativeWords;
    }

    /**
     * Bound separately from show_key_words and style_execute_key_words, so setting one of these
     * three never updates the others.
     */
    @SerializedName("execute_key_words")
    private String executeKeyWords;


    @SerializedName("style_execute_key_words")
    private String styleExecuteKeyWords;
    @SerializedName("negative_words")
    private String negativeWords;
    /**
     * Typed Object, so Gson picks the runtime type from the JSON value: a string gives String, a
     * number gives Double, an object gives a map and an array gives a list. Readers of this getter
     * and of the other Object getters need an instanceof check before casting; for example a value
     * of 3 comes back as the Double 3.0.
     */
    @SerializedName("awards_logo")
    private Object awardsLogo;
    @SerializedName("end_image")
    private Object endImage;
    @SerializedName("start_image")
    private Object startImage;
    /**
     * result_video and result_video_raw bind independently, so either one can be null while the
     * other is set.
     */
    @SerializedName("result_video")
    private Object resultVideo;
    @SerializedName("result_video_raw")
    private Object resultVideoRaw;
    /**
     * Unlike the media fields around it, this one is a plain String.
     */
    @SerializedName("video_style")
    private String videoStyle;
    @SerializedName("video_first_image")
    private Object videoFirstImage;
    /**
     * Stored as text even when the JSON holds a boolean, because Gson turns true into "true" for a
     * String field. A test must therefore compare text, as in "true".equals(getEnableHr()). The
     * same holds for enhance, restoreFaces, faceswap, faceEditor and downloadOriginalImage.
     */
    @SerializedName("enable_hr")
    private String enableHr;

    /**
     * Another Object field with the same runtime typing as awardsLogo; its accessors sit near the
     * end of the class.
     */
    @SerializedName("result_gif")
    private Object resultGif;

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * Separate from videoStyle; each binds to its own key.
     */
    @SerializedName("style")
    private String style;

    public String getEnableHr() {
        return enableHr;
    }

    public void setEnableHr(String enableHr) {
        this.enableHr = enableHr;
    }

    public Object getResultVideo() {
        return resultVideo;
    }

    public void setResultVideo(Object resultVideo) {
        this.resultVideo = resultVideo;
    }

    public Object getResultVideoRaw() {
        return resultVideoRaw;
    }

    public void setResultVideoRaw(Object resultVideoRaw) {
        this.resultVideoRaw = resultVideoRaw;
    }

    public String getVideoStyle() {
        return videoStyle;
    }

    public void setVideoStyle(String videoStyle) {
        this.videoStyle = videoStyle;
    }

    public Object getVideoFirstImage() {
        return videoFirstImage;
    }

    public void setVideoFirstImage(Object videoFirstImage) {
        this.videoFirstImage = videoFirstImage;
    }

    public Object getAwardsLogo() {
        return awardsLogo;
    }

    public void setAwardsLogo(Object awardsLogo) {
        this.awardsLogo = awardsLogo;
    }

    public Object getEndImage() {
        return endImage;
    }

    public void setEndImage(Object endImage) {
        this.endImage = endImage;
    }

    public Object getStartImage() {
        return startImage;
    }

    public void setStartImage(Object startImage) {
        this.startImage = startImage;
    }

    public String getPaintSame() {
        return paintSame;
    }

    public String getCollectCount() {
        return collectCount;
    }

    public String getControlNet() {
        return controlNet;
    }

    public void setControlNet(String controlNet) {
        this.controlNet = controlNet;
    }

    public String getControlNetImgUrl() {
        return controlNetImgUrl;
    }

    public void setControlNetImgUrl(String controlNetImgUrl) {
        this.controlNetImgUrl = controlNetImgUrl;
    }

    /**
     * controlNet and controlNetImgUrl bind to separate keys, so one can be present while the other
     * stays null.
     */
    @SerializedName("control_net")
    private String controlNet;

    @SerializedName("control_net_img_url")
    private String controlNetImgUrl;

    public void setCollectCount(String collectCount) {
        this.collectCount = collectCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public void setPaintSame(String paintSame) {
        this.paintSame = paintSame;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTagEn(String tagEn) {
        this.tagEn = tagEn;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setHeadBorderImg(String headBorderImg) {
        this.headBorderImg = headBorderImg;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getHeadBorderImg() {
        return headBorderImg;
    }

    public String getNickName() {
        return nickName;
    }

    public String getId() {
        return this.id;
    }

    public String getInitImg() {
        return this.initImg;
    }

    public String getLikeCount() {
        return this.likeCount;
    }

    public String getLora() {
        return this.lora;
    }

    public String getMask() {
        return this.mask;
    }

    public String getModel() {
        return this.model;
    }

    public String getPaintingTagId() {
        return this.paintingTagId;
    }

    public String getPromptPublicScope() {
        return this.promptPublicScope;
    }

    public String getReleaseStatus() {
        return this.releaseStatus;
    }

    public String getReleaseTime() {
        return this.releaseTime;
    }

    public String getReleaseType() {
        return this.releaseType;
    }

    public String getShareCount() {
        return this.shareCount;
    }

    public String getUrl() {
        return this.url;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInitImg(String initImg) {
        this.initImg = initImg;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public void setLora(String lora) {
        this.lora = lora;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPaintingTagId(String paintingTagId) {
        this.paintingTagId = paintingTagId;
    }

    public void setPromptPublicScope(String promptPublicScope) {
        this.promptPublicScope = promptPublicScope;
    }

    public void setReleaseStatus(String releaseStatus) {
        this.releaseStatus = releaseStatus;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setReleaseType(String releaseType) {
        this.releaseType = releaseType;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setResultGif(Object resultGif) {
        this.resultGif = resultGif;
    }

    public Object getResultGif() {
        return resultGif;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getRatio() {
        return ratio;
    }

    @SerializedName("ratio")
    private String ratio;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * The JSON key ends with an underscore, so a payload that sends plain size leaves this field
     * null.
     */
    @SerializedName("size_")
    private String size;

    public String getEnhance() {
        return enhance;
    }

    public void setEnhance(String enhance) {
        this.enhance = enhance;
    }

    @SerializedName("enhance")
    private String enhance;

    public String getRestoreFaces() {
        return restoreFaces;
    }

    public void setRestoreFaces(String restoreFaces) {
        this.restoreFaces = restoreFaces;
    }

    /**
     * Holds text even for boolean JSON values, as enableHr does.
     */
    @SerializedName("restore_faces")
    private String restoreFaces;

    public String getFaceswap() {
        return faceswap;
    }

    public void setFaceswap(String faceswap) {
        this.faceswap = faceswap;
    }

    public String getFaceEditor() {
        return faceEditor;
    }

    public void setFaceEditor(String faceEditor) {
        this.faceEditor = faceEditor;
    }

    public String getDownloadOriginalImage() {
        return downloadOriginalImage;
    }

    public void setDownloadOriginalImage(String downloadOriginalImage) {
        this.downloadOriginalImage = downloadOriginalImage;
    }

    /**
     * These three fields follow the same text-only rule as enableHr.
     */
    @SerializedName("faceswap")
    private String faceswap;

    @SerializedName("face_editor")
    private String faceEditor;

    @SerializedName("downloadOriginalImage")
    private String downloadOriginalImage;
}
