/*
 * Holds a theme name and a rightText string, both null until their setters are called. It has no
 * Gson annotations.
 */
package com.obvetro.meitubao.Infos;

public class RandomThemeInfo {
    private String themeName;
    private String rightText;

    public String getRightText() {
        return rightText;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }
}
