/*
 * Holds a free count and several per-feature usage counts, each read from its own JSON key through
 * Gson's @SerializedName, with plain getters and setters. Because every field is a boxed Integer
 * rather than an int, a key missing from the JSON leaves its field null instead of 0.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

/**
 * 积分
 */
public class IntegralInfo {
    /**
     * The JSON key is capitalised as FreeCount while the field is freeCount. The annotation string
     * decides which key fills the field, so renaming the field does no harm, but changing the
     * string breaks parsing.
     */
    @SerializedName("FreeCount")
    private Integer freeCount;
    /**
     * The remaining fields reuse their JSON keys as their Java names. Unboxing one that came back
     * null, for example int n = info.getMJ_UseNumber(), throws NullPointerException.
     */
    @SerializedName("AIVIDEO_UseNumber")
    private Integer AIVIDEO_UseNumber;
    @SerializedName("GenerateMultiple_UseNumber")
    private Integer GenerateMultiple_UseNumber;
    @SerializedName("Line_UseNumber")
    private Integer Line_UseNumber;
    @SerializedName("Logo_UseNumber")
    private Integer Logo_UseNumber;
    @SerializedName("MJ_Edit_UseNumber")
    private Integer MJ_Edit_UseNumber;
    @SerializedName("MJ_UseNumber")
    private Integer MJ_UseNumber;
    @SerializedName("MJ_UseNumber_VIP")
    private Integer MJ_UseNumber_VIP;
    @SerializedName("Music_UseNumber")
    private Integer Music_UseNumber;
    @SerializedName("Photography_UseNumber")
    private Integer Photography_UseNumber;

    public Integer getAIVIDEO_UseNumber() {
        return AIVIDEO_UseNumber;
    }

    public Integer getFreeCount() {
        return freeCount;
    }

    public Integer getGenerateMultiple_UseNumber() {
        return GenerateMultiple_UseNumber;
    }

    public Integer getLine_UseNumber() {
        return Line_UseNumber;
    }

    public Integer getLogo_UseNumber() {
        return Logo_UseNumber;
    }

    public Integer getMJ_Edit_UseNumber() {
        return MJ_Edit_UseNumber;
    }

    public Integer getMJ_UseNumber() {
        return MJ_UseNumber;
    }

    public Integer getMJ_UseNumber_VIP() {
        return MJ_UseNumber_VIP;
    }

    public Integer getMusic_UseNumber() {
        return Music_UseNumber;
    }

    public Integer getPhotography_UseNumber() {
        return Photography_UseNumber;
    }

    public void setAIVIDEO_UseNumber(Integer AIVIDEO_UseNumber) {
        this.AIVIDEO_UseNumber = AIVIDEO_UseNumber;
    }

    public void setFreeCount(Integer freeCount) {
        this.freeCount = freeCount;
    }

    /**
     * These setters take lower-camel parameters and assign the capitalised fields directly; the
     * names differ, so no this qualifier is needed.
     */
    public void setGenerateMultiple_UseNumber(Integer generateMultiple_UseNumber) {
        GenerateMultiple_UseNumber = generateMultiple_UseNumber;
    }

    public void setLine_UseNumber(Integer line_UseNumber) {
        Line_UseNumber = line_UseNumber;
    }

    public void setLogo_UseNumber(Integer logo_UseNumber) {
        Logo_UseNumber = logo_UseNumber;
    }

    public void setMJ_Edit_UseNumber(Integer MJ_Edit_UseNumber) {
        this.MJ_Edit_UseNumber = MJ_Edit_UseNumber;
    }

    public void setMJ_UseNumber(Integer MJ_UseNumber) {
        this.MJ_UseNumber = MJ_UseNumber;
    }

    public void setMJ_UseNumber_VIP(Integer MJ_UseNumber_VIP) {
        this.MJ_UseNumber_VIP = MJ_UseNumber_VIP;
    }

    public void setMusic_UseNumber(Integer music_UseNumber) {
        Music_UseNumber = music_UseNumber;
    }

    public void setPhotography_UseNumber(Integer photography_UseNumber) {
        Photography_UseNumber = photography_UseNumber;
    }
}
