/*
 * Models a Gson response envelope with a code, a reason and a list of ObjDTO entries. Each entry
 * describes one video model option: its names, description, image, style, duration, percent, cost
 * values, ordering and several Boolean switches. All values are boxed or String, so absent keys
 * become null, and the obj list itself is null when the response has no "obj" array. The accessors
 * only read and write fields.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoModelInfo {

    /**
     * The status code is a String, so compare it with equals against the expected text, not
     * numerically.
     */
    @SerializedName("code")
    private String code;
    @SerializedName("reason")
    private String reason;
    /**
     * Gson reads the list's element type from the generic declaration; check for null before
     * iterating.
     */
    @SerializedName("obj")
    private List<ObjDTO> obj;

    public String getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

    public List<ObjDTO> getObj() {
        return obj;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setObj(List<ObjDTO> obj) {
        this.obj = obj;
    }

    /**
     * Declared static so Gson can create instances without an enclosing VideoModelInfo object; a
     * non-static inner class would need that outer reference.
     */
    public static class ObjDTO {

        @SerializedName("description")
        private String description;
        @SerializedName("modelImage")
        private String modelImage;
        @SerializedName("modelName")
        private String modelName;
        /**
         * The JSON key "show_row" maps to a field named row, read through getRow.
         */
        @SerializedName("show_row")
        private String row;
        @SerializedName("show")
        private Boolean show;
        @SerializedName("videoStyle")
        private String videoStyle;
        /**
         * Duration and percent arrive as Strings; parse them before any arithmetic, and expect a
         * NumberFormatException on non-numeric text.
         */
        @SerializedName("videoDuration")
        private String videoDuration;

        @SerializedName("videoPercent")
        private String videoPercent;

        public String getVideoPercent() {
            return videoPercent;
        }

        public void setVideoPercent(String videoPercent) {
            this.videoPercent = videoPercent;
        }

        public String getVideoDuration() {
            return videoDuration;
        }

        public void setVideoDuration(String videoDuration) {
            this.videoDuration = videoDuration;
        }

        /**
         * costPoints is a String, while the two cost fields below are Object.
         */
        @SerializedName("costPoints")
        private String costPoints;

        /**
         * With an Object field, Gson picks the runtime type from the JSON value: a number becomes
         * a Double (5 reads as 5.0), a string becomes a String, an object becomes a Map and an
         * array becomes a List.
         */
        @SerializedName("basicCostPoints")
        private Object basicCostPoints;
        @SerializedName("hrCostPoints")
        private Object hrCostPoints;
        @SerializedName("startImage")
        private Boolean startImage;
        @SerializedName("id")
        private Integer id;
        @SerializedName("_instanceName")
        private String instancename;
        /**
         * A sort key when present; nothing here sorts the list, so the order stays as received.
         */
        @SerializedName("showOrder")
        private Integer showOrder;

        public String getDescription() {
            return description;
        }

        public String getModelImage() {
            return modelImage;
        }

        public String getModelName() {
            return modelName;
        }

        public String getRow() {
            return row;
        }

        public Boolean getShow() {
            return show;
        }

        public String getVideoStyle() {
            return videoStyle;
        }

        public String getCostPoints() {
            return costPoints;
        }

        /**
         * Returns Object, so callers need an instanceof check, for example against Number, before
         * reading a numeric value.
         */
        public Object getBasicCostPoints() {
            return basicCostPoints;
        }

        public Object getHrCostPoints() {
            return hrCostPoints;
        }

        public Boolean getStartImage() {
            return startImage;
        }

        public Integer getId() {
            return id;
        }

        public String getInstancename() {
            return instancename;
        }

        public Integer getShowOrder() {
            return showOrder;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setModelImage(String modelImage) {
            this.modelImage = modelImage;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public void setRow(String row) {
            this.row = row;
        }

        public void setShow(Boolean show) {
            this.show = show;
        }

        public void setVideoStyle(String videoStyle) {
            this.videoStyle = videoStyle;
        }

        public void setCostPoints(String costPoints) {
            this.costPoints = costPoints;
        }

        public void setBasicCostPoints(Object basicCostPoints) {
            this.basicCostPoints = basicCostPoints;
        }

        public void setHrCostPoints(Object hrCostPoints) {
            this.hrCostPoints = hrCostPoints;
        }

        public void setStartImage(Boolean startImage) {
            this.startImage = startImage;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setInstancename(String instancename) {
            this.instancename = instancename;
        }

        public void setShowOrder(Integer showOrder) {
            this.showOrder = showOrder;
        }


        /**
         * Declared below the methods; field position has no effect on how Gson maps keys.
         */
        @SerializedName("showName")
        private String showName;

        public String getShowName() {
            return showName;
        }

        public void setShowName(String showName) {
            this.showName = showName;
        }

        /**
         * These three switches are nullable Booleans like show and startImage; null means the key
         * was absent.
         */
        @SerializedName("enableHr")
        private Boolean enableHr;
        @SerializedName("endImage")
        private Boolean endImage;
        @SerializedName("extendable")
        private Boolean extendable;

        public Boolean getEnableHr() {
            return enableHr;
        }

        public Boolean getEndImage() {
            return endImage;
        }

        public Boolean getExtendable() {
            return extendable;
        }

        public void setEnableHr(Boolean enableHr) {
            this.enableHr = enableHr;
        }

        public void setEndImage(Boolean endImage) {
            this.endImage = endImage;
        }

        public void setExtendable(Boolean extendable) {
            this.extendable = extendable;
        }
    }
}
