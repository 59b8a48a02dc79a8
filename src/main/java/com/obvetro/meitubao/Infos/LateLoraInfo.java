package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

/**
 * One LoRA of a painting's "lora" JSON array: {id, name, rate}.
 */
public class LateLoraInfo {
    @SerializedName("id")
    private Integer id;
    @SerializedName("name")
    private String name;
    @SerializedName("rate")
    private Double rate;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Double getRate() {
        return rate;
    }
}
