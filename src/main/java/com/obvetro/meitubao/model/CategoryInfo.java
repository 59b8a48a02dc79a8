/*
 * Plain data holder for one category: its key, display name, icon and cover image URLs, short
 * summary, longer description and tag list. Every field is public and mirrored by a getter.
 */
package com.obvetro.meitubao.model;

import java.util.List;

public class CategoryInfo {

    public String category;
    public String name;
    public String iconUrl;
    public String coverUrl;
    public String summary;
    public String description;
    public List<String> tags;

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Returns the stored list itself, not a copy, so caller changes show up here.
     */
    public List<String> getTags() {
        return tags;
    }

    public String getCategory() {
        return category;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

}
