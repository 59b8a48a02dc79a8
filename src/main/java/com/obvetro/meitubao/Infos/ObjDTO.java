/*
 * Gson-mapped record of one prize: its type, name, image, value, target amount, unit, probability
 * and whether it is shown. RaffleInfo and RaffleInfoList in this package hold it as their obj
 * payload. Every numeric field and the show flag are boxed, so any key missing from the JSON
 * leaves null.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

public class ObjDTO {
    @SerializedName("id")
    private Integer id;
    @SerializedName("prizeType")
    private String prizeType;
    @SerializedName("prizeName")
    private String prizeName;
    @SerializedName("prizeImg")
    private String prizeImg;
    @SerializedName("prizeValue")
    private Integer prizeValue;
    @SerializedName("targetAmount")
    private Integer targetAmount;
    @SerializedName("unit")
    private String unit;
    /**
     * Integer as received; no range, and no sum across prizes, is checked here.
     */
    @SerializedName("probability")
    private Integer probability;
    /**
     * Boxed Boolean with three states: true, false, or null when the key is absent. Unboxing a
     * null, as in if (getShow()), throws NullPointerException.
     */
    @SerializedName("show")
    private Boolean show;

    public Integer getId() {
        return id;
    }

    public String getPrizeImg() {
        return prizeImg;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public String getPrizeType() {
        return prizeType;
    }

    public Integer getPrizeValue() {
        return prizeValue;
    }

    public Integer getProbability() {
        return probability;
    }

    public Boolean getShow() {
        return show;
    }

    public Integer getTargetAmount() {
        return targetAmount;
    }

    public String getUnit() {
        return unit;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPrizeImg(String prizeImg) {
        this.prizeImg = prizeImg;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public void setPrizeType(String prizeType) {
        this.prizeType = prizeType;
    }

    public void setPrizeValue(Integer prizeValue) {
        this.prizeValue = prizeValue;
    }

    public void setProbability(Integer probability) {
        this.probability = probability;
    }

    public void setShow(Boolean show) {
        this.show = show;
    }

    public void setTargetAmount(Integer targetAmount) {
        this.targetAmount = targetAmount;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

}
