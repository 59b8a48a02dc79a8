/*
 * Carries a Gson-mapped list of args entries plus one extra_args object. The @SerializedName keys
 * keep the snake_case JSON names apart from the Java field names.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AICodeParamInfo {

    @SerializedName("args")
    private List<ArgsDTOX> args;
    @SerializedName("extra_args")
    private ExtraArgsDTOXX extraArgs;

    public List<ArgsDTOX> getArgs() {
        return args;
    }

    public ExtraArgsDTOXX getExtraArgs() {
        return extraArgs;
    }

    public void setArgs(List<ArgsDTOX> args) {
        this.args = args;
    }

    public void setExtraArgs(ExtraArgsDTOXX extraArgs) {
        this.extraArgs = extraArgs;
    }
}
