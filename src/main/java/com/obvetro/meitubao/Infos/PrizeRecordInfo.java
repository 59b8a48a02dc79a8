/*
 * Gson-mapped reply that wraps a code, a reason and a list of prize records. Each record notes
 * which user and prize it refers to, when it was created and used, a count, a source, and the
 * prize's type, value, target amount and usable package. Both the outer type and its records are
 * Serializable, so a decoded reply can be written through Java serialization as a whole.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PrizeRecordInfo implements Serializable {


    @SerializedName("code")
    private String code;
    @SerializedName("reason")
    private String reason;
    /**
     * ObjDTO here resolves to the nested class below, which shadows the package-level ObjDTO of
     * the same name. The two have different fields and are not interchangeable. Gson fills this
     * with an ArrayList by default, and ArrayList is itself serializable.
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


    /**
     * Must stay Serializable too: serializing the outer object writes each list element, and a
     * non-serializable element would throw NotSerializableException.
     */
    public static class ObjDTO implements Serializable {
        @SerializedName("id")
        private Integer id;
        @SerializedName("userId")
        private Integer userId;
        @SerializedName("prizeId")
        private Integer prizeId;
        /**
         * Times stay as the raw strings from the JSON; nothing here parses or compares them.
         */
        @SerializedName("createTime")
        private String createTime;
        /**
         * Boxed like the other numbers, so a missing key gives null instead of 0.
         */
        @SerializedName("used")
        private Integer used;
        @SerializedName("count")
        private Integer count;
        @SerializedName("source")
        private String source;
        @SerializedName("useTime")
        private String useTime;
        @SerializedName("prizeType")
        private String prizeType;
        @SerializedName("prizeValue")
        private Integer prizeValue;
        @SerializedName("targetAmount")
        private Integer targetAmount;
        /**
         * Mapped from usablePackage but not included in toString below.
         */
        @SerializedName("usablePackage")
        private Integer usablePackage;

        public Integer getCount() {
            return count;
        }

        public String getCreateTime() {
            return createTime;
        }

        public Integer getId() {
            return id;
        }

        public Integer getPrizeId() {
            return prizeId;
        }

        public String getPrizeType() {
            return prizeType;
        }

        public Integer getPrizeValue() {
            return prizeValue;
        }

        public String getSource() {
            return source;
        }

        public Integer getTargetAmount() {
            return targetAmount;
        }

        public Integer getUsablePackage() {
            return usablePackage;
        }

        public String getUseTime() {
            return useTime;
        }

        public Integer getUsed() {
            return used;
        }

        public Integer getUserId() {
            return userId;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setPrizeId(Integer prizeId) {
            this.prizeId = prizeId;
        }

        public void setPrizeType(String prizeType) {
            this.prizeType = prizeType;
        }

        public void setPrizeValue(Integer prizeValue) {
            this.prizeValue = prizeValue;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setTargetAmount(Integer targetAmount) {
            this.targetAmount = targetAmount;
        }

        public void setUsablePackage(Integer usablePackage) {
            this.usablePackage = usablePackage;
        }

        public void setUseTime(String useTime) {
            this.useTime = useTime;
        }

        public void setUsed(Integer used) {
            this.used = used;
        }

        public void setUserId(Integer userId) {
            this.userId = userId;
        }

        @Override
        public String toString() {
            // Builds a debug string of every field except usablePackage. String fields are wrapped
            // in single quotes and unset fields print as null, so a missing createTime shows as
            // createTime='null'.
            return "ObjDTO{" +
                    "id=" + id +
                    ", userId=" + userId +
                    ", prizeId=" + prizeId +
                    ", createTime='" + createTime + '\'' +
                    ", used=" + used +
                    ", count=" + count +
                    ", source='" + source + '\'' +
                    ", useTime='" + useTime + '\'' +
                    ", prizeType='" + prizeType + '\'' +
                    ", prizeValue=" + prizeValue +
                    ", targetAmount=" + targetAmount +
                    '}';
        }
    }
}
