/*
 * Same code and reason envelope as RaffleInfo, but obj holds a list of prizes.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RaffleInfoList {


    @SerializedName("code")
    private String code;
    @SerializedName("reason")
    private String reason;
    /**
     * Elements are the package-level ObjDTO. The list is null, not empty, when obj is missing.
     */
    @SerializedName("obj")
    private List<ObjDTO> obj;

    public String getCode() {
        return code;
    }

    public List<ObjDTO> getObj() {
        return obj;
    }

    public String getReason() {
        return reason;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setObj(List<ObjDTO> obj) {
        this.obj = obj;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
