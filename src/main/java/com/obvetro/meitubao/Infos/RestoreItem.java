package com.obvetro.meitubao.Infos;

/**
 * An entry of a function grid: icon, title and function type (a section header has icon and
 * type 0).
 */
public class RestoreItem {
    public int icon;
    public String title;
    public String description;
    public int type;

    public RestoreItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public RestoreItem(int icon, String title, String description, int type) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }
}
