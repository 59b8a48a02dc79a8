/*
 * Carries a Gson-mapped payload made of a model object, a list of lora entries, a text string and
 * an image URL. The @SerializedName keys fix the JSON names, so renaming a Java field leaves the
 * wire format unchanged.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AICodeInfo {

    @SerializedName("model")
    private ModelDTO model;
    @SerializedName("lora")
    private List<LoraDTO> lora;
    @SerializedName("text")
    private String text;
    /**
     * The snake_case JSON key only_show_img_url is read into and written from the camelCase field
     * here.
     */
    @SerializedName("only_show_img_url")
    private String onlyShowImgUrl;

    public List<LoraDTO> getLora() {
        return lora;
    }

    public ModelDTO getModel() {
        return model;
    }

    public String getOnlyShowImgUrl() {
        return onlyShowImgUrl;
    }

    public String getText() {
        return text;
    }

    public void setLora(List<LoraDTO> lora) {
        this.lora = lora;
    }

    public void setModel(ModelDTO model) {
        this.model = model;
    }

    public void setOnlyShowImgUrl(String onlyShowImgUrl) {
        this.onlyShowImgUrl = onlyShowImgUrl;
    }

    public void setText(String text) {
        this.text = text;
    }
}
