/*
 * Carries a narrower Gson-mapped argument set than ArgsDTO: input image, model, weight, a
 * pixel-perfect flag and a numeric guidance range. The JSON keys are fixed by @SerializedName.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

public class ArgsDTOX {

    @SerializedName("input_image")
    private String inputImage;
    @SerializedName("model")
    private String model;
    @SerializedName("weight")
    private Double weight;
    /**
     * guidance_start maps to Integer, so Gson needs a whole number here, such as 0. A fraction
     * such as 0.5 fails to parse. guidance_end is a Double and accepts values such as 0.8.
     */
    @SerializedName("guidance_start")
    private Integer guidanceStart;
    @SerializedName("guidance_end")
    private Double guidanceEnd;
    @SerializedName("pixel_perfect")
    private Boolean pixelPerfect;

    public Double getGuidanceEnd() {
        return guidanceEnd;
    }

    public Integer getGuidanceStart() {
        return guidanceStart;
    }

    public String getInputImage() {
        return inputImage;
    }

    public String getModel() {
        return model;
    }

    public Boolean getPixelPerfect() {
        return pixelPerfect;
    }

    public Double getWeight() {
        return weight;
    }

    public void setGuidanceEnd(Double guidanceEnd) {
        this.guidanceEnd = guidanceEnd;
    }

    public void setGuidanceStart(Integer guidanceStart) {
        this.guidanceStart = guidanceStart;
    }

    public void setInputImage(String inputImage) {
        this.inputImage = inputImage;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPixelPerfect(Boolean pixelPerfect) {
        this.pixelPerfect = pixelPerfect;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }
}
