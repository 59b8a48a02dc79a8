// Stand-in for the Imaging library's IMGText (me.kareluo.imaging.core; the app calls it by its
// shrunk name d_2): a text sticker's text and colour.
package me.kareluo.imaging.core;

public class d_2 {
    private final String text;
    private final int color;

    public d_2(String text, int color) {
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
