/*
 * Data holder for one template as shown in a listing: its name and title, preview and cover image
 * URLs, author, tags, count and description, plus the display fields tag, sortOrder, vip and
 * favorite. Fields are public, and the accessors read or write them directly with no checks or
 * defaults beyond Java's own.
 */
package com.obvetro.meitubao.model;

import java.util.List;

public class TemplateInfo {

    public String name;
    public String title;
    public String previewUrl;
    public String author;
    public String coverUrl;
    public List<String> tags;
    public int count;
    public String description;

    /**
     * A single tag string, kept apart from the tags list above; each has its own setter.
     */
    public String tag;
    public int sortOrder;
    public boolean vip;
    public boolean favorite;

    public String getTitle() {
        return title;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getAuthor() {
        return author;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getTags() {
        return tags;
    }

    public int getCount() {
        return count;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    /**
     * Both vip and favorite have a getter and a setter, so either flag can be flipped on an
     * existing object, for example when the user marks a favorite.
     */
    public boolean isFavorite() {
        return favorite;
    }

    public boolean isVip() {
        return vip;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setName(String name) {
        this.name = name;
    }

}
