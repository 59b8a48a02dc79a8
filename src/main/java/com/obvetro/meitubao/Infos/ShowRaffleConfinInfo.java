/*
 * Models a Gson-mapped response made of a code, a reason text and a list of prize entries. Each
 * ObjDTO describes one prize with its image, name, type, value, probability, visibility flag,
 * target amount and unit. @SerializedName ties each field to its JSON key, so Java fields can be
 * renamed without changing the keys that are read.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ShowRaffleConfinInfo implements Serializable {

    /**
     * Kept as a String, so callers compare it as text, not as a number.
     */
    @SerializedName("code")
    private String code;
    @SerializedName("reason")
    private String reason;

    /**
     * Null when the response lacks "obj", and empty when it is an empty array.
     */
    @SerializedName("obj")
    private List<ObjDTO> obj;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public List<ObjDTO> getObj() {
        return obj;
    }

    public void setObj(List<ObjDTO> obj) {
        this.obj = obj;
    }

    /**
     * Every field is a wrapper type, so any key missing from the JSON leaves that field null
     * rather than zero or false.
     */
    public static class ObjDTO {
        @SerializedName("id")
        private Integer id;
        @SerializedName("prizeImg")
        private String prizeImg;
        @SerializedName("prizeName")
        private String prizeName;
        @SerializedName("prizeType")
        private String prizeType;
        /**
         * prizeValue and targetAmount are Integer; unboxing them into int throws
         * NullPointerException when the key was absent.
         */
        @SerializedName("prizeValue")
        private Integer prizeValue;
        /**
         * Stored as given; nothing here checks that probabilities across entries add up to any
         * total.
         */
        @SerializedName("probability")
        private Integer probability;
        /**
         * getShow returns a Boolean that may be null, so a plain if on it throws
         * NullPointerException for a missing key.
         */
        @SerializedName("show")
        private Boolean show;
        @SerializedName("targetAmount")
        private Integer targetAmount;
        @SerializedName("unit")
        private String unit;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getPrizeImg() {
            return prizeImg;
        }

        public void setPrizeImg(String prizeImg) {
            this.prizeImg = prizeImg;
        }

        public String getPrizeName() {
            return prizeName;
        }

        public void setPrizeName(String prizeName) {
            this.prizeName = prizeName;
        }

        public String getPrizeType() {
            return prizeType;
        }

        public void setPrizeType(String prizeType) {
            this.prizeType = prizeType;
        }

        public Integer getPrizeValue() {
            return prizeValue;
        }

        public void setPrizeValue(Integer prizeValue) {
            this.prizeValue = prizeValue;
        }

        public Integer getProbability() {
            return probability;
        }

        public void setProbability(Integer probability) {
            this.probability = probability;
        }

        public Boolean getShow() {
            return show;
        }

        public void setShow(Boolean show) {
            this.show = show;
        }

        public Integer getTargetAmount() {
            return targetAmount;
        }

        public void setTargetAmount(Integer targetAmount) {
            this.targetAmount = targetAmount;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        @Override
        public String toString() {
            // Prints all nine fields, with string values in single quotes, in a different order
            // from their declaration.
            return "ObjDTO{" +
                    "id=" + id +
                    ", prizeName='" + prizeName + '\'' +
                    ", probability=" + probability +
                    ", show=" + show +
                    ", prizeValue=" + prizeValue +
                    ", unit='" + unit + '\'' +
                    ", targetAmount=" + targetAmount +
                    ", prizeType='" + prizeType + '\'' +
                    ", prizeImg='" + prizeImg + '\'' +
                    '}';
        }
    }
}
