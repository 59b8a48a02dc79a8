/*
 * Serializable record of one locally stored resource. It pairs where the resource lives (path,
 * localPath, thumbnail, files) with identity and layout data (id, name, md5, version, pageCount,
 * width) and list state (position, index, selected). Every field is public, and the accessors read
 * or write it directly, so no method checks or transforms a value.
 */
package com.obvetro.meitubao.model;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this object succeeds only if the List placed in files is itself
 * serializable, such as an ArrayList, because the declared field type does not guarantee it.
 */
public class LocalResource implements Serializable{
    public String kind;

    public String path;
    public String extra;
    public String thumbnail;

    public String id;
    public List<String> files;
    public int pageCount;
    public int width;
    public String version;
    public int position;
    public int index;
    public String name;
    /**
     * Starts false, and no method in this class changes it, so only direct writes to the field set
     * it.
     */
    public boolean loaded = false;
    public boolean selected;
    public String md5;

    public String localPath;

    public String getPath() {
        return path;
    }

    public int getPosition() {
        return position;
    }

    public int getIndex() {
        return index;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getWidth() {
        return width;
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getKind() {
        return kind;
    }

    public String getExtra() {
        return extra;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getId() {
        return id;
    }

    /**
     * Hands back the same list passed to setFiles, so changes the caller makes to it show up in
     * this object.
     */
    public List<String> getFiles() {
        return files;
    }

}
