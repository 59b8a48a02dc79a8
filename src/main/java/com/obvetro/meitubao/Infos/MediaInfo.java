/*
 * Describes one local media item by its path, thumbnail path, size, mime type, dimensions and
 * modification time, and compareTo orders items newest first by modifyTime. The class also keeps
 * selection state in selectTime and selectedId, and implements Serializable with a fixed
 * serialVersionUID.
 */
package com.obvetro.meitubao.Infos;

import java.io.Serializable;

public class MediaInfo implements Comparable<MediaInfo>, Serializable {

	/**
	 * Kept fixed so that serialized instances still load after compatible class changes; changing
	 * it makes previously serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private long modifyTime;
	private String path;
	private String thumbPath;
	private String duration;
	private String size;
	private String mimeType;
	private int width;
	private int height;
	private String id;
	/**
	 * Starts at -1, while selectedId starts at 0. Neither constructor touches these fields, so
	 * only their setters change them.
	 */
	private long selectTime = -1;

	public MediaInfo(String id, String path, String thumbnailPath, String size, String mimeType, int width,
                     int height, long modifyTime) {
		this.id = id;
		this.path = path;
		this.thumbPath = thumbnailPath;
		this.size = size;
		this.mimeType = mimeType;
		this.width = width;
		this.height = height;
		this.modifyTime = modifyTime;
	}

	// Newest first
	@Override
	public int compareTo(MediaInfo another) {
		// Uses < and > instead of subtraction, because casting a long difference to int could
		// overflow and flip the sign. With modifyTime 200 against 100 it returns -1, so the item
		// with 200 sorts first. Equal times return 0, and a stable sort such as Collections.sort
		// keeps such items in their prior order.
		long another_time = another.getModifyTime();
		if (this.modifyTime > another_time) {
			return -1;
		} else if (this.modifyTime < another_time) {
			return 1;
		}
		return 0;
	}

	/**
	 * Sets only path, and every other field keeps its default. compareTo therefore sees modifyTime
	 * 0 and places this item after any item with a positive time.
	 */
	public MediaInfo(String path){
		this.path = path;
	}

	public String getDuration() {
		return duration;
	}

	public int getHeight() {
		return height;
	}

	public String getId() {
		return id;
	}

	public String getMimeType() {
		return mimeType;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public String getPath() {
		return path;
	}

	public long getSelectTime() {
		return selectTime;
	}

	public int getSelectedId() {
		return selectedId;
	}

	public String getSize() {
		return size;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * No constructor sets duration, so it stays null until this setter is called.
	 */
	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public void setPath(String imagePath) {
		this.path = imagePath;
	}

	public void setSelectTime(long selectTime) {
		this.selectTime = selectTime;
	}

	public void setSelectedId(int selectedId) {
		this.selectedId = selectedId;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public String toString() {
		return "MediaInfo [modifyTime=" + modifyTime + ", path=" + path + ", thumbPath=" + thumbPath + ", duration="
				+ duration + ", size=" + size + ", mimeType=" + mimeType + ", width=" + width + ", height=" + height
				+ ", id=" + id + "]";
	}

	private int selectedId = 0;

}
