/*
 * Holds a parsed JSON object with an "args" list and an "extra_args" object, the latter bound to
 * extraArgs by @SerializedName. toString joins both through their own toString and prints null for
 * an absent one.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ControlNetInfo {

    @SerializedName("args")
    private List<ArgsDTO> args;
    @SerializedName("extra_args")
    private ExtraArgsDTOX extraArgs;

    public List<ArgsDTO> getArgs() {
        return args;
    }

    public ExtraArgsDTOX getExtraArgs() {
        return extraArgs;
    }

    public void setArgs(List<ArgsDTO> args) {
        this.args = args;
    }

    public void setExtraArgs(ExtraArgsDTOX extraArgs) {
        this.extraArgs = extraArgs;
    }

    @Override
    public String toString() {
        return "ControlNetInfo{" +
                "args=" + args +
                ", extraArgs=" + extraArgs +
                '}';
    }
}
