/*
 * Holds one model entry from a model-list response, filled by Gson through @SerializedName keys.
 * The point costs and the generate count are boxed Integers, so they stay null when their keys are
 * absent.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

/**
 * 查询最新模型列表返回数据
 */
public class LateModelInfo {


    @SerializedName("id")
    private Integer id;

    /**
     * Sets only id and name. modelVersion, generateCount, both cost fields and modelInitParam stay
     * null until their setters run or Gson fills them. The name field is declared below this
     * constructor, which does not matter because field declaration order has no effect on when a
     * constructor body can assign a field.
     */
    public LateModelInfo(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    @SerializedName("name")
    private String name;
    @SerializedName("modelVersion")
    private String modelVersion;
    @SerializedName("generateCount")
    private Integer generateCount;
    @SerializedName("costPoints")
    private Integer costPoints;
    @SerializedName("notVipCostPoints")
    private Integer notVipCostPoints;
    @SerializedName("modelInitParam")
    private String modelInitParam;

    public Integer getCostPoints() {
        return costPoints;
    }

    public Integer getGenerateCount() {
        return generateCount;
    }

    public Integer getId() {
        return id;
    }

    public String getModelInitParam() {
        return modelInitParam;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public String getName() {
        return name;
    }

    public Integer getNotVipCostPoints() {
        return notVipCostPoints;
    }

    public void setCostPoints(Integer costPoints) {
        this.costPoints = costPoints;
    }

    public void setGenerateCount(Integer generateCount) {
        this.generateCount = generateCount;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setModelInitParam(String modelInitParam) {
        this.modelInitParam = modelInitParam;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotVipCostPoints(Integer notVipCostPoints) {
        this.notVipCostPoints = notVipCostPoints;
    }

    @Override
    public String toString() {
        // Prints only id and name, for example LateModelInfo{id=3, name='base'}. The cost, version
        // and init-parameter fields are left out.
        return "LateModelInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
