/*
 * Pairs a title with a list of label strings, through plain getters and setters.
 */
package com.obvetro.meitubao.Infos;

import java.util.List;

public class AiMotionLabelBean {
    private List<String> label;
    private String title;

    public List<String> getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }

    public void setLabel(List<String> label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
