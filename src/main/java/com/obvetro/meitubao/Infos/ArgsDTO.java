/*
 * Carries one Gson-mapped argument set: input image, mask, model, module, weight, resize mode, a
 * pixel-perfect flag and a guidance range. Each snake_case JSON key is bound to its camelCase
 * field by @SerializedName.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

public class ArgsDTO {

    @SerializedName("input_image")
    private String inputImage;
    @SerializedName("mask")
    private String mask;
    @SerializedName("model")
    private String model;
    @SerializedName("module")
    private String module;
    /**
     * The weight and pixelPerfect fields are wrapper types, so a key missing from the JSON leaves
     * them null rather than 0.0 or false.
     */
    @SerializedName("weight")
    private Double weight;
    @SerializedName("resize_mode")
    private String resizeMode;
    @SerializedName("pixel_perfect")
    private Boolean pixelPerfect;
    /**
     * The guidance bounds are Strings here, unlike ArgsDTOX, which types them as numbers. A quoted
     * value such as "0.2" reads as is. These Java fields keep the underscore spelling of their
     * keys.
     */
    @SerializedName("guidance_start")
    private String guidance_start;
    @SerializedName("guidance_end")
    private String guidance_end;

    public String getGuidance_end() {
        return guidance_end;
    }

    public String getGuidance_start() {
        return guidance_start;
    }

    public String getInputImage() {
        return inputImage;
    }

    public String getMask() {
        return mask;
    }

    public String getModel() {
        return model;
    }

    public String getModule() {
        return module;
    }

    public Boolean getPixelPerfect() {
        return pixelPerfect;
    }

    public String getResizeMode() {
        return resizeMode;
    }

    public Double getWeight() {
        return weight;
    }

    public void setGuidance_end(String guidance_end) {
        this.guidance_end = guidance_end;
    }

    public void setGuidance_start(String guidance_start) {
        this.guidance_start = guidance_start;
    }

    public void setInputImage(String inputImage) {
        this.inputImage = inputImage;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public void setPixelPerfect(Boolean pixelPerfect) {
        this.pixelPerfect = pixelPerfect;
    }

    public void setResizeMode(String resizeMode) {
        this.resizeMode = resizeMode;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }
}
