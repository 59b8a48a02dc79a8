/*
 * Groups five strings describing one video style: name, style key, description, picture path and
 * video path. The constructor sets all five together, and the setters can change any of them
 * afterwards. The fields are package-private, so classes in the same package can also read and
 * write them without the accessors.
 */
package com.obvetro.meitubao.Infos;

public class VideoStyleInfo {
    String name;

    String style;

    String description;

    /**
     * The arguments go in the order name, style, description, pic_path, video_path, all Strings,
     * so swapping two still compiles and only shows up as wrong data.
     */
    public VideoStyleInfo(String name, String style, String description, String pic_path, String video_path) {
        this.name = name;
        this.style = style;
        this.description = description;
        this.pic_path = pic_path;
        this.video_path = video_path;
    }

    /**
     * Declared after the constructor but with no initializer, so the value the constructor assigns
     * is the one that stays.
     */
    String pic_path;


    String video_path;

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getPic_path() {
        return pic_path;
    }

    public String getStyle() {
        return style;
    }

    public String getVideo_path() {
        return video_path;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic_path(String pic_path) {
        this.pic_path = pic_path;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }
}
