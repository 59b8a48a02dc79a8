/*
 * Models an invite-record response as a three-level tree. The outer object carries code and reason
 * strings plus obj. obj carries diamond and invite totals plus a list. Each list entry carries a
 * count, a creation time and a source. Gson fills the whole tree through the @SerializedName keys
 * and builds the static nested classes for obj and for each list element.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 邀请记录
 */
public class InviteRecordInfo {


    @SerializedName("code")
    private String code;
    /**
     * Stays null when the JSON has no obj key, so a caller must check it before chaining a call
     * such as getObj().getList().
     */
    @SerializedName("obj")
    private ObjDTO obj;
    @SerializedName("reason")
    private String reason;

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

    public static class ObjDTO {
        @SerializedName("diamondsCount")
        private Integer diamondsCount;
        @SerializedName("inviteCount")
        private Integer inviteCount;
        /**
         * Null when the key is absent and empty when the JSON array is empty. createTime in each
         * entry stays the raw string from the JSON and is not parsed.
         */
        @SerializedName("list")
        private List<ListDTO> list;

        public Integer getDiamondsCount() {
            return diamondsCount;
        }

        public Integer getInviteCount() {
            return inviteCount;
        }

        public List<ListDTO> getList() {
            return list;
        }

        public void setDiamondsCount(Integer diamondsCount) {
            this.diamondsCount = diamondsCount;
        }

        public void setInviteCount(Integer inviteCount) {
            this.inviteCount = inviteCount;
        }

        public void setList(List<ListDTO> list) {
            this.list = list;
        }

        public static class ListDTO {
            @SerializedName("count")
            private Integer count;
            @SerializedName("createTime")
            private String createTime;
            @SerializedName("source")
            private String source;

            public Integer getCount() {
                return count;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getSource() {
                return source;
            }

            public void setCount(Integer count) {
                this.count = count;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public void setSource(String source) {
                this.source = source;
            }
        }
    }
}
