/*
 * Holds a set of result fields: image and seed lists, content, message, metadata, output and video
 * output strings and a numeric msg. All of them are read and written through plain accessors.
 */
package com.obvetro.meitubao.Infos;

import java.util.List;

public class TextToImagInfo {
    private String additional_img;
    private String content;
    /**
     * image_list and seed_list are stored as the very List the setter received, so changes the
     * caller makes afterwards show through the getters.
     */
    private List<String> image_list;
    private String message;
    private String meta_data;
    private String midjourney_info;
    /**
     * msg is a primitive int and reads 0 until set, while every other field reads null; message is
     * a separate String field.
     */
    private int msg;
    /**
     * nsfw_list, meta_data and midjourney_info are single Strings, not parsed lists or objects;
     * any structure inside them is left to the caller.
     */
    private String nsfw_list;
    private String output;
    private String output_video;
    private List<String> seed_list;

    public String getAdditional_img() {
        return additional_img;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImage_list() {
        return image_list;
    }

    public String getMessage() {
        return message;
    }

    public String getMeta_data() {
        return meta_data;
    }

    public String getMidjourney_info() {
        return midjourney_info;
    }

    public int getMsg() {
        return msg;
    }

    public String getNsfw_list() {
        return nsfw_list;
    }

    public String getOutput() {
        return output;
    }

    public String getOutput_video() {
        return output_video;
    }

    public List<String> getSeed_list() {
        return seed_list;
    }

    public void setAdditional_img(String additional_img) {
        this.additional_img = additional_img;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage_list(List<String> image_list) {
        this.image_list = image_list;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMeta_data(String meta_data) {
        this.meta_data = meta_data;
    }

    public void setMidjourney_info(String midjourney_info) {
        this.midjourney_info = midjourney_info;
    }

    public void setMsg(int msg) {
        this.msg = msg;
    }

    public void setNsfw_list(String nsfw_list) {
        this.nsfw_list = nsfw_list;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public void setOutput_video(String output_video) {
        this.output_video = output_video;
    }

    public void setSeed_list(List<String> seed_list) {
        this.seed_list = seed_list;
    }

    @Override
    public String toString() {
        // Prints only content; the other ten fields do not appear in the output.
        return "TextToImagInfo{" +
                ", content='" + content + '\'' +
                '}';
    }
}
