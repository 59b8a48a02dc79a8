/*
 * Plain holder for one picker entry. The MediaStore loaders fill it and MediaResultFactory reads
 * it, keeping only entries whose path exists and sorting them by update time.
 */
package com.obvetro.meitubao.view.imagepicker.data;

/**
 * One image or video the picker lists. A video has a duration above zero.
 */
public class MediaItem {

    private String path;
    /**
     * Held in milliseconds: the loaders multiply MediaStore's seconds by 1000 before setting it,
     * and MediaResultFactory sorts on it.
     */
    private long updateTime;
    /**
     * Stays 0 for images, because only VideoQueryLoader sets it.
     */
    private long duration;
    private int width;
    private int height;
    private int groupIndex;
    private String groupName;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
