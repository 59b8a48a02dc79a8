/*
 * Holds one record entry of a source, a count and a creation time. The Gson @SerializedName keys
 * match the field names, so JSON such as {"source":..., "count":..., "createTime":...} maps one to
 * one onto the fields.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

// 记录信息类
public class RecordInfo {
    @SerializedName("source")
    private String source;
    /**
     * Stored as a String, not a number, so any arithmetic needs an explicit parse by the caller.
     */
    @SerializedName("count")
    private String count;
    @SerializedName("createTime")
    private String createTime;

    public RecordInfo(String source, String count, String createTime) {
        this.source = source;
        this.count = count;
        this.createTime = createTime;
    }
    public String getCount() {
        return count;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getSource() {
        return source;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setSource(String source) {
        this.source = source;
    }

}
