package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "AI_THINK_TIP" config: the prompt suggestion (value) for a tool type.
 */
public class ThinkInfo {
    @SerializedName("type")
    private String type;
    @SerializedName("value")
    private String value;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
