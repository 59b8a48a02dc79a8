// Stand-in for AndroidPicker's DialogColor (com.github.gzuliyujiang.dialog): the colours of a picker
// dialog's cancel and OK buttons.
package com.github.gzuliyujiang.dialog;

import android.graphics.Color;

public class DialogColor {
    private int cancelTextColor = Color.GRAY;
    private int okTextColor = Color.BLACK;

    public DialogColor cancelTextColor(int color) {
        cancelTextColor = color;
        return this;
    }

    public DialogColor okTextColor(int color) {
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
