/*
 * Pairs a title with a list of style strings. The getters and setters store and return the list
 * reference as given.
 */
package com.obvetro.meitubao.Infos;

import java.util.List;

public class AIMusicStyleInfo {
    private List<String> style;
    private String title;

    public List<String> getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }

    public void setStyle(List<String> style) {
        this.style = style;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
