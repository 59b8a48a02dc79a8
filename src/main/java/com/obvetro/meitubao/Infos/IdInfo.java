/*
 * Gson-bound record of an id, an instance name, a selectName and a showOrder, each read from the
 * key named in its @SerializedName annotation.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

public class IdInfo {
    @SerializedName("id")
    private Integer id;

    /**
     * The key starts with an underscore and the field does not, so only the annotation decides
     * what binds here.
     */
    @SerializedName("_instanceName")
    private String instancename;

    @SerializedName("selectName")
    private String selectName;

    /**
     * Boxed, so a missing showOrder is null, and sorting on it needs a null check before unboxing.
     */
    @SerializedName("showOrder")
    private Integer showOrder;


    public Integer getId() {
        return this.id;
    }

    public String getInstancename() {
        return this.instancename;
    }

    public String getSelectName() {
        return this.selectName;
    }

    public Integer getShowOrder() {
        return this.showOrder;
    }


    public void setId(Integer id) {
        this.id = id;
    }

    public void setInstancename(String instancename) {
        this.instancename = instancename;
    }

    public void setSelectName(String selectName) {
        this.selectName = selectName;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }
}
