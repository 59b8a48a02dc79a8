/*
 * Maps one Gson-parsed payload into named lists of small image entries. footplate and media both
 * use FootplateDTO, hot and hotList both use HotDTO, and publish, match and siftVideo each have
 * their own entry type. PublishDTO, FootplateDTO and HotDTO share the same three keys; Match adds
 * ratio, and SiftDTO drops the link in favour of ratio and modelName. Every list is stored and
 * returned by reference, and a list whose key is missing stays null.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DoingsBannerInfo {

    @SerializedName("doingsName")
    private String doingsName;
    @SerializedName("footplate")
    private List<FootplateDTO> footplate;
    @SerializedName("hot")
    private List<HotDTO> hot;
    /**
     * hotList has its own JSON key but the same entry type as hot; Gson fills the two
     * independently.
     */
    @SerializedName("hotList")
    private List<HotDTO> hotList;
    public List<PublishDTO> getPublish() {
        return publish;
    }

    public void setPublish(List<PublishDTO> publish) {
        this.publish = publish;
    }
    /**
     * Sits below its accessors; Gson binds it by the annotation, so field placement has no effect
     * on parsing.
     */
    @SerializedName("publish")
    private List<PublishDTO> publish;

    public List<Match> getMatch() {
        return match;
    }

    public void setMatch(List<Match> match) {
        this.match = match;
    }

    /**
     * Filled only from the match key; each entry carries a ratio string besides the image and
     * link.
     */
    @SerializedName("match")
    private List<Match> match;

    public List<FootplateDTO> getMedia() {
        return media;
    }

    public void setMedia(List<FootplateDTO> media) {
        this.media = media;
    }

    /**
     * media reuses FootplateDTO, so its entries carry doingsName, ImgUrl and LinkUrl exactly like
     * footplate's.
     */
    @SerializedName("media")
    private List<FootplateDTO> media;

    /**
     * getSift/setSift and getSiftVideo/setSiftVideo both work on the single siftVideo field, so a
     * value set through either pair is read back through both.
     */
    public List<SiftDTO> getSift() {
        return siftVideo;
    }

    public void setSift(List<SiftDTO> siftVideo) {
        this.siftVideo = siftVideo;
    }

    public List<SiftDTO> getSiftVideo() {
        return siftVideo;
    }

    public void setSiftVideo(List<SiftDTO> siftVideo) {
        this.siftVideo = siftVideo;
    }

    /**
     * Only the JSON key siftVideo fills this field; no separate sift key exists.
     */
    @SerializedName("siftVideo")
    private List<SiftDTO> siftVideo;

    public String getDoingsName() {
        return doingsName;
    }

    public void setDoingsName(String doingsName) {
        this.doingsName = doingsName;
    }

    public List<FootplateDTO> getFootplate() {
        return footplate;
    }

    public void setFootplate(List<FootplateDTO> footplate) {
        this.footplate = footplate;
    }

    public List<HotDTO> getHot() {
        return hot;
    }

    public void setHot(List<HotDTO> hot) {
        this.hot = hot;
    }

    public List<HotDTO> getHotList() {
        return hotList;
    }

    /**
     * The parameter is named hot, but it is assigned to hotList and leaves hot untouched.
     */
    public void setHotList(List<HotDTO> hot) {
        this.hotList = hot;
    }
    public static class PublishDTO {

        @SerializedName("doingsName")
        private String doingsName;
        /**
         * JSON keys ImgUrl and LinkUrl start with capitals; the annotations bind them to camelCase
         * fields, so renaming a Java field is harmless, but changing the key string stops that
         * value from parsing.
         */
        @SerializedName("ImgUrl")
        private String imgUrl;
        @SerializedName("LinkUrl")
        private String linkUrl;

        public String getDoingsName() {
            return doingsName;
        }

        public void setDoingsName(String doingsName) {
            this.doingsName = doingsName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }
    }
    public static class Match {

        @SerializedName("doingsName")
        private String doingsName;
        @SerializedName("ImgUrl")
        private String imgUrl;
        @SerializedName("LinkUrl")
        private String linkUrl;
        /**
         * ratio is kept as text, so using it as a number means parsing it first, which throws
         * NumberFormatException on text that isn't a number.
         */
        @SerializedName("ratio")
        private String ratio;
        public String getDoingsName() {
            return doingsName;
        }

        public void setDoingsName(String doingsName) {
            this.doingsName = doingsName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }
        public String getRatio() {
            return ratio;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
        }
    }
    /**
     * Has no LinkUrl; the modelName key is exposed through getVideoModel and setVideoModel rather
     * than accessors named after the field.
     */
    public static class SiftDTO {

        @SerializedName("ImgUrl")
        private String imgUrl;
        @SerializedName("ratio")
        private String ratio;
        @SerializedName("modelName")
        private String modelName;
        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getRatio() {
            return ratio;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
        }
        public String getVideoModel() {
            return modelName;
        }

        public void setVideoModel(String modelName) {
            this.modelName = modelName;
        }
    }
    /**
     * Same keys and fields as PublishDTO and HotDTO but a distinct type, so a list of these can't
     * be assigned where a HotDTO list is expected.
     */
    public static class FootplateDTO {

        @SerializedName("doingsName")
        private String doingsName;
        @SerializedName("ImgUrl")
        private String imgUrl;
        @SerializedName("LinkUrl")
        private String linkUrl;

        public String getDoingsName() {
            return doingsName;
        }

        public void setDoingsName(String doingsName) {
            this.doingsName = doingsName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }
    }

    /**
     * Same shape as FootplateDTO; used for both the hot and hotList keys.
     */
    public static class HotDTO {

        @SerializedName("doingsName")
        private String doingsName;
        @SerializedName("ImgUrl")
        private String imgUrl;
        @SerializedName("LinkUrl")
        private String linkUrl;

        public String getDoingsName() {
            return doingsName;
        }

        public void setDoingsName(String doingsName) {
            this.doingsName = doingsName;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }
    }
}
