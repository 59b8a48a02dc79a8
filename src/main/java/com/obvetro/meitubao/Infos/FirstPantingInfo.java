package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

/**
 * The "PAINTINGS_FREE_MSG_PARAM" config: the model a user's first painting starts with.
 */
public class FirstPantingInfo {
    @SerializedName("model")
    private LateModelInfo model;

    public LateModelInfo getModel() {
        return model;
    }
}
