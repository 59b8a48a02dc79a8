/*
 * Describes one toolbox item whose fields Gson fills by key: CostPoints and NotVipCostPoints
 * values, a minimum version, a hideChannel string, a type, a category and a background image URL.
 * A separate used counter drives compareTo, so sorting puts items in ascending order of use.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

public class ToolboxInfo implements Comparable<ToolboxInfo> {
    private int used;

    @SerializedName("bg_img_url")
    private String bgImgUrl;
    @SerializedName("categoryName")
    private String categoryName;
    /**
     * Keys keep their own spelling, such as "CostPoints" and "min_version", so renaming the Java
     * field does not change which JSON key is read.
     */
    @SerializedName("CostPoints")
    private Integer CostPoints;
    @SerializedName("GenerateMultiple_UseNumber")
    private Integer GenerateMultiple_UseNumber;
    @SerializedName("NotVipCostPoints")
    private Integer NotVipCostPoints;
    @SerializedName("hideChannel")
    private String hideChannel;
    @SerializedName("id")
    private Integer id;
    /**
     * integral is a String while the cost fields are Integer, so it is not read as a number here.
     */
    @SerializedName("integral")
    private String integral;
    /**
     * minVersion is an Integer and stays null when the key is missing.
     */
    @SerializedName("min_version")
    private Integer minVersion;
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private String type;

    @Override
    public int compareTo(ToolboxInfo o) {
        // Subtracts use counts: 3 against 5 gives -2, so the item used 3 times sorts before the
        // one used 5 times; equal counts give 0.
        return this.getUsed()-o.getUsed();
    }

    public String getBgImgUrl() {
        return bgImgUrl;
    }

    public void setBgImgUrl(String bgImgUrl) {
        this.bgImgUrl = bgImgUrl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public Integer getCostPoints() {
        return CostPoints;
    }

    public void setCostPoints(Integer CostPoints) {
        this.CostPoints = CostPoints;
    }

    public Integer getGenerateMultiple_UseNumber() {
        return GenerateMultiple_UseNumber;
    }

    public void setGenerateMultiple_UseNumber(Integer GenerateMultiple_UseNumber) {
        this.GenerateMultiple_UseNumber = GenerateMultiple_UseNumber;
    }

    public Integer getNotVipCostPoints() {
        return NotVipCostPoints;
    }

    public void setNotVipCostPoints(Integer NotVipCostPoints) {
        this.NotVipCostPoints = NotVipCostPoints;
    }

    public String getHideChannel() {
        return hideChannel;
    }

    public void setHideChannel(String hideChannel) {
        this.hideChannel = hideChannel;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public Integer getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(Integer minVersion) {
        this.minVersion = minVersion;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }
}
