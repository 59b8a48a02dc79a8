/*
 * Gson-bound holder of one string read from the JSON key url1.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

public class ImgUrlsDTO {
    @SerializedName("url1")
    private String url1;

    public String getUrl1() {
        return url1;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }
}
