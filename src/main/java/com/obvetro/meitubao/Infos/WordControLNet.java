/*
 * Holds one ExtraArgsDTOXXX and a list of ArgsDTO, which Gson binds to the JSON keys extra_args
 * and args.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WordControLNet {

    @SerializedName("extra_args")
    private ExtraArgsDTOXXX extraArgs;
    @SerializedName("args")
    private List<ArgsDTO> args;

    /**
     * Returns the stored list itself, so edits made through it change this object.
     */
    public List<ArgsDTO> getArgs() {
        return args;
    }

    public ExtraArgsDTOXXX getExtraArgs() {
        return extraArgs;
    }

    public void setArgs(List<ArgsDTO> args) {
        this.args = args;
    }

    public void setExtraArgs(ExtraArgsDTOXXX extraArgs) {
        this.extraArgs = extraArgs;
    }
}
