/*
 * Holds one tab's name and image string, which Gson fills from the JSON keys tabName and tabImage
 * through @SerializedName; the getters and setters only read and write these two fields.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

public class IndividuationTableInfo {
    @SerializedName("tabImage")
    private String tabImage;
    @SerializedName("tabName")
    private String tabName;

    public String getTabImage() {
        return tabImage;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabImage(String tabImage) {
        this.tabImage = tabImage;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }
}
