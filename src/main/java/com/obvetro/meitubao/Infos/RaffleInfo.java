/*
 * Gson-mapped reply with a code, a reason and a single prize in obj.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

public class RaffleInfo {

    @SerializedName("code")
    private String code;
    @SerializedName("reason")
    private String reason;
    /**
     * Uses the package-level ObjDTO, and stays null when the reply has no obj key.
     */
    @SerializedName("obj")
    private ObjDTO obj;

    public String getCode() {
        return code;
    }

    public ObjDTO getObj() {
        return obj;
    }

    public String getReason() {
        return reason;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setObj(ObjDTO obj) {
        this.obj = obj;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
