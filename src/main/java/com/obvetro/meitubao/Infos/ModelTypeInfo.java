/*
 * Holds a label's name with its text and background colours, all set together by the constructor
 * and each replaceable by its own setter.
 */
package com.obvetro.meitubao.Infos;

public class ModelTypeInfo {
    /**
     * These fields have no access modifier, so code in the same package can read and write them
     * without the accessors.
     */
    String labelName;
    String labelTextColor;
    String labelBgColor;

    public ModelTypeInfo(String labelName, String labelTextColor, String labelBgColor) {
        this.labelName = labelName;
        this.labelTextColor = labelTextColor;
        this.labelBgColor = labelBgColor;
    }

    public String getLabelBgColor() {
        return labelBgColor;
    }

    public String getLabelName() {
        return labelName;
    }

    public String getLabelTextColor() {
        return labelTextColor;
    }

    public void setLabelBgColor(String labelBgColor) {
        this.labelBgColor = labelBgColor;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public void setLabelTextColor(String labelTextColor) {
        this.labelTextColor = labelTextColor;
    }
}
