/*
 * Groups medals under one medal type. The outer object holds a MedalType string and a list of
 * ObjDTO entries. Each entry describes one medal: its name, image URL, id, description, creation
 * time and needed count, and whether it is owned and worn. Both classes implement Serializable.
 * The nested class needs this too, because serializing the outer object also serializes every list
 * element, and a non-serializable element would throw NotSerializableException.
 */
package com.obvetro.meitubao.Infos;

import java.io.Serializable;
import java.util.List;

public class MedalInfo implements Serializable {

    /**
     * This field is public and is also reached through getMedalType and setMedalType, so code may
     * use either form. Each ObjDTO has its own medalType, and this class never compares the two.
     */
    public String MedalType;
    public List<ObjDTO> obj;

    public MedalInfo(String medalType, List<ObjDTO> obj) {
        MedalType = medalType;
        this.obj = obj;
    }

    public String getMedalType() {
        return MedalType;
    }

    public List<ObjDTO> getObj() {
        return obj;
    }

    public void setMedalType(String medalType) {
        MedalType = medalType;
    }

    public void setObj(List<ObjDTO> obj) {
        this.obj = obj;
    }

    public static class ObjDTO implements Serializable {

        /**
         * isHave and wear are boxed Booleans, so they can be null, and a test such as if
         * (item.getHave()) then throws NullPointerException. The accessors for isHave are named
         * getHave and setHave, without the is prefix.
         */
        private Boolean isHave;
        private String medalName;
        private Integer needCount;
        public String medalType;
        private Boolean wear;
        private String medalImageUrl;
        private Integer medalId;
        private String description;
        private String createTime;

        /**
         * Takes all nine fields in declaration order. Several of them are Strings, so swapping
         * medalName, medalImageUrl, description or createTime still compiles and silently mixes up
         * their values.
         */
        public ObjDTO(Boolean isHave, String medalName, Integer needCount, String medalType, Boolean wear, String medalImageUrl, Integer medalId, String description, String createTime) {
            this.isHave = isHave;
            this.medalName = medalName;
            this.needCount = needCount;
            this.medalType = medalType;
            this.wear = wear;
            this.medalImageUrl = medalImageUrl;
            this.medalId = medalId;
            this.description = description;
            this.createTime = createTime;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getDescription() {
            return description;
        }

        public Boolean getHave() {
            return isHave;
        }

        public Integer getMedalId() {
            return medalId;
        }

        public String getMedalImageUrl() {
            return medalImageUrl;
        }

        public String getMedalName() {
            return medalName;
        }

        public String getMedalType() {
            return medalType;
        }

        public Integer getNeedCount() {
            return needCount;
        }

        public Boolean getWear() {
            return wear;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setHave(Boolean have) {
            isHave = have;
        }

        public void setMedalId(Integer medalId) {
            this.medalId = medalId;
        }

        public void setMedalImageUrl(String medalImageUrl) {
            this.medalImageUrl = medalImageUrl;
        }

        public void setMedalName(String medalName) {
            this.medalName = medalName;
        }

        public void setMedalType(String medalType) {
            this.medalType = medalType;
        }

        public void setNeedCount(Integer needCount) {
            this.needCount = needCount;
        }

        public void setWear(Boolean wear) {
            this.wear = wear;
        }
    }
}
