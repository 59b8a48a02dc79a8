// Stand-in for AndroidPicker's DialogColor (com.github.gzuliyujiang.dialog; the app calls it by its
// shrunk name e_2): the colours of a picker dialog's cancel and OK buttons.
package com.github.gzuliyujiang.dialog;

import android.graphics.Color;

public class e_2 {
    private int cancelTextColor = Color.GRAY;
    private int okTextColor = Color.BLACK;

    /** cancelTextColor. */
    public e_2 r(int color) {
        cancelTextColor = color;
        return this;
    }

    /** okTextColor. */
    public e_2 y(int color) {
        okTextColor = color;
        return this;
    }

    public int getCancelTextColor() {
        return cancelTextColor;
    }

    public int getOkTextColor() {
        return okTextColor;
    }
}
