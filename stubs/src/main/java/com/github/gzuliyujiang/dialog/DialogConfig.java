// Stand-in for AndroidPicker's DialogConfig (com.github.gzuliyujiang.dialog), which no registry
// serves: the style and colours every picker dialog takes.
package com.github.gzuliyujiang.dialog;

public class DialogConfig {
    private static int dialogStyle;
    private static DialogColor dialogColor = new DialogColor();

    public static void setDialogStyle(int style) {
        dialogStyle = style;
    }

    public static void setDialogColor(DialogColor color) {
        dialogColor = color;
    }

    public static int getDialogStyle() {
        return dialogStyle;
    }

    public static DialogColor getDialogColor() {
        return dialogColor;
    }
}
