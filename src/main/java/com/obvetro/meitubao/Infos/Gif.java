/*
 * Serializable record of a type code, two file paths, a name and a creation time in epoch
 * milliseconds.
 */
package com.obvetro.meitubao.Infos;

import java.io.Serializable;

public class Gif implements Serializable {
	/**
	 * Set explicitly, so serialization does not compute it from the class shape; changing it makes
	 * instances written earlier fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private int type;
    private String path;
    private String videoPath;
    private String name;
    private long createTime;

    /**
     * The only way to fill the fields. Before it runs, the paths and name are null and createTime
     * is 0, and calling it again overwrites all of them and moves the timestamp.
     */
    public void init(int type, String path, String videoPath, String name) {
        this.type = type;
        this.path = path;
        this.videoPath = videoPath;
        this.name = name;
        createTime = System.currentTimeMillis();
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public String getVideoPath() {
        return videoPath;
    }
}
