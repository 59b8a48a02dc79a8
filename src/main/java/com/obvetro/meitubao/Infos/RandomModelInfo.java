/*
 * Gson-mapped pair of a list of model ids and a number, with no check that the number matches the
 * list size.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RandomModelInfo {
    /**
     * Despite the singular key "modelId", the JSON value must be an array of integers for Gson to
     * map it.
     */
    @SerializedName("modelId")
    private List<Integer> modelId;
    @SerializedName("number")
    private Integer number;

    public List<Integer> getModelId() {
        return modelId;
    }

    public Integer getNumber() {
        return number;
    }

    public void setModelId(List<Integer> modelId) {
        this.modelId = modelId;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }
}
