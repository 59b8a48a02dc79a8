/*
 * Holds one lora style entry, parsed by Gson from @SerializedName keys, together with a local
 * collectStatus flag for its favourite state. An instance comes from Gson, from the
 * fourteen-argument constructor, or from the copy constructor. Of the two constructors, only the
 * copy constructor carries collectStatus over from another instance. Every parsed value, including
 * loraRate, hot, showOrder and showRow, is a String, so any numeric use needs parsing by the
 * caller.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

/**
 * lora风格
 */
public class LoraInfo {

    @SerializedName("imageUrl")
    private String imageUrl; // 图片地址，也就是首页的风格预览图片

    @SerializedName("tagName")
    private String tagName; // 风格名

    @SerializedName("id")
    private String id; // 风格id

    @SerializedName("loraRate")
    private String loraRate; // lora权重

    @SerializedName("description")
    private String description; // 描述

    /**
     * The JSON key uses snake case (show_row) while the field is showRow, and the same holds for
     * show_order and showOrder. The annotation strings must therefore match the server keys, not
     * the field names.
     */
    @SerializedName("show_row")
    private String showRow;

    @SerializedName("hot")
    private String hot;

    @SerializedName("show_order")
    private String showOrder;

    @SerializedName("loraTag")
    private String loraTag; // 风格Lora

    @SerializedName("tagType")
    private String tagType; // 风格类型

    @SerializedName("activateWord")
    private String activateWord; // 激活文字

    @SerializedName("latest")
    private String latest;

    @SerializedName("style")
    private String style; // 风格标签

    @SerializedName("modelVersion")
    private String modelVersion; // 模型版本

    private boolean collectStatus = false; // 收藏状态

    /**
     * Assigns each of the fourteen parsed fields from its argument but leaves collectStatus false.
     * All the arguments are Strings, so swapping two of them, for example id and loraRate,
     * compiles without error.
     */
    public LoraInfo(String imageUrl, String tagName, String id, String loraRate, String description, String showRow,
                    String hot, String showOrder, String loraTag, String tagType, String activateWord, String latest,
                    String style,String modelVersion) {
        this.imageUrl = imageUrl;
        this.tagName = tagName;
        this.id = id;
        this.loraRate = loraRate;
        this.description = description;
        this.showRow = showRow;
        this.hot = hot;
        this.showOrder = showOrder;
        this.loraTag = loraTag;
        this.tagType = tagType;
        this.activateWord = activateWord;
        this.latest = latest;
        this.style = style;
        this.modelVersion = modelVersion;

    }

    /**
     * Copies all fifteen fields, collectStatus included, so calling setCollectStatus on the copy
     * leaves the source object's flag unchanged. The String fields share the same immutable String
     * objects. Passing null throws NullPointerException on the first field read.
     */
    public LoraInfo(LoraInfo loraInfo){
        this.collectStatus = loraInfo.collectStatus;
        this.imageUrl = loraInfo.imageUrl;
        this.tagName = loraInfo.tagName;
        this.id = loraInfo.id;
        this.loraRate = loraInfo.loraRate;
        this.description = loraInfo.description;
        this.showRow = loraInfo.showRow;
        this.hot = loraInfo.hot;
        this.showOrder = loraInfo.showOrder;
        this.loraTag = loraInfo.loraTag;
        this.tagType = loraInfo.tagType;
        this.activateWord = loraInfo.activateWord;
        this.latest = loraInfo.latest;
        this.style = loraInfo.style;
        this.modelVersion = loraInfo.modelVersion;
    }

    public String getActivateWord() {
        return activateWord;
    }

    public String getDescription() {
        return description;
    }

    public String getHot() {
        return hot;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLatest() {
        return latest;
    }

    public String getLoraRate() {
        return loraRate;
    }

    public String getLoraTag() {
        return loraTag;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public String getShowOrder() {
        return showOrder;
    }

    public String getShowRow() {
        return showRow;
    }

    public String getStyle() {
        return style;
    }

    public String getTagName() {
        return tagName;
    }

    public String getTagType() {
        return tagType;
    }

    /**
     * Returns the local favourite flag. It is false unless setCollectStatus set it, the copy
     * constructor copied it, or Gson read it from JSON.
     */
    public boolean isCollectStatus() {
        return collectStatus;
    }

    public void setActivateWord(String activateWord) {
        this.activateWord = activateWord;
    }

    public void setCollectStatus(boolean collectStatus) {
        this.collectStatus = collectStatus;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLatest(String latest) {
        this.latest = latest;
    }

    public void setLoraRate(String loraRate) {
        this.loraRate = loraRate;
    }

    public void setLoraTag(String loraTag) {
        this.loraTag = loraTag;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public void setShowOrder(String showOrder) {
        this.showOrder = showOrder;
    }

    public void setShowRow(String showRow) {
        this.showRow = showRow;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }
}
