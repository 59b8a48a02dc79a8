// Stand-in for the Imaging library's IMGText (me.kareluo.imaging.core): a text sticker's text and
// colour.
package me.kareluo.imaging.core;

public class IMGText {
    private final String text;
    private final int color;

    public IMGText(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }
}
