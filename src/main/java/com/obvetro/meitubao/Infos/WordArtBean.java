/*
 * Serializable record of one entry's settings: text fields such as title, keywords, prompts and
 * url, plus flags and a shape value. It holds no logic. Every field is public, so the getter and
 * setter pairs are one way to reach state that code can also read or write directly. Each accessor
 * returns or replaces the stored value as it is, with no copying, checking or defaults, so
 * whatever a caller or deserializer puts in a field is exactly what later reads see.
 */
package com.obvetro.meitubao.Infos;

import java.io.Serializable;

/**
 * Implementing Serializable lets Java serialization write every non-transient field shown here.
 * Every field type is String, boolean, int or Integer, and each of these is itself serializable.
 */
public class WordArtBean implements Serializable {

    /**
     * Primitive int, so an object that was never given an id reads as 0 rather than null.
     */
    public int id;

    /**
     * Kept as text, as are similarity and useNumber. Nothing in this class parses them, so a
     * non-numeric value is stored without complaint.
     */
    public String showOrder;

    public String keyWords;

    public String title;

    public String description;

    public String type;

    /**
     * Like every boolean field here, this is primitive and starts false, so an unset flag cannot
     * be told apart from one explicitly set to false.
     */
    public boolean defaultModel;

    public String similarity;

    public boolean needMasterImage;

    public String controlNet;

    public String lora;

    public String model;

    /**
     * The only boxed number here. It can be null, and getShape then returns null, so unboxing that
     * result into an int throws NullPointerException.
     */
    public Integer shape;

    public String style;

    public String useNumber;

    public boolean enhance;

    public boolean restore;

    public boolean hot;

    public String url;

    public boolean latest;

    public String supportClient;

    public String negativePrompt;

    public boolean userMaskInput;

    public String userMaskType;

    public boolean show;

    /**
     * The leading underscore is kept in the accessor names get_instanceName and set_instanceName.
     */
    public String _instanceName;

    public String getControlNet() {
        return this.controlNet;
    }

    public String getDescription() {
        return this.description;
    }

    public int getId() {
        return this.id;
    }

    public String getKeyWords() {
        return this.keyWords;
    }

    public String getLora() {
        return this.lora;
    }

    public String getModel() {
        return this.model;
    }

    public String getNegativePrompt() {
        return this.negativePrompt;
    }

    public Integer getShape() {
        return this.shape;
    }

    public String getShowOrder() {
        return this.showOrder;
    }

    public String getSimilarity() {
        return this.similarity;
    }

    public String getStyle() {
        return this.style;
    }

    public String getSupportClient() {
        return this.supportClient;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public String getUseNumber() {
        return this.useNumber;
    }

    public String getUserMaskType() {
        return this.userMaskType;
    }

    public String get_instanceName() {
        return this._instanceName;
    }

    public boolean isDefaultModel() {
        return this.defaultModel;
    }

    public boolean isEnhance() {
        return this.enhance;
    }

    public boolean isHot() {
        return this.hot;
    }

    public boolean isLatest() {
        return this.latest;
    }

    public boolean isNeedMasterImage() {
        return this.needMasterImage;
    }

    public boolean isRestore() {
        return this.restore;
    }

    public boolean isShow() {
        return this.show;
    }

    public boolean isUserMaskInput() {
        return this.userMaskInput;
    }

    public void setControlNet(String controlNet) {
        this.controlNet = controlNet;
    }

    public void setDefaultModel(boolean defaultModel) {
        this.defaultModel = defaultModel;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEnhance(boolean enhance) {
        this.enhance = enhance;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public void setLatest(boolean latest) {
        this.latest = latest;
    }

    public void setLora(String lora) {
        this.lora = lora;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNeedMasterImage(boolean needMasterImage) {
        this.needMasterImage = needMasterImage;
    }

    public void setNegativePrompt(String negativePrompt) {
        this.negativePrompt = negativePrompt;
    }

    public void setRestore(boolean restore) {
        this.restore = restore;
    }

    public void setShape(Integer shape) {
        this.shape = shape;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setShowOrder(String showOrder) {
        this.showOrder = showOrder;
    }

    public void setSimilarity(String similarity) {
        this.similarity = similarity;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setSupportClient(String supportClient) {
        this.supportClient = supportClient;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUseNumber(String useNumber) {
        this.useNumber = useNumber;
    }

    public void setUserMaskInput(boolean userMaskInput) {
        this.userMaskInput = userMaskInput;
    }

    public void setUserMaskType(String userMaskType) {
        this.userMaskType = userMaskType;
    }

    public void set_instanceName(String _instanceName) {
        this._instanceName = _instanceName;
    }

}
