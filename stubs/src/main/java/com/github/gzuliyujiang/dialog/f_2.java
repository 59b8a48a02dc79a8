// Stand-in for AndroidPicker's DialogConfig (com.github.gzuliyujiang.dialog; the app calls it by its
// shrunk name f_2), which no registry serves: the style and colours every picker dialog takes.
package com.github.gzuliyujiang.dialog;

public class f_2 {
    private static int dialogStyle;
    private static e_2 dialogColor = new e_2();

    /** setDialogStyle. */
    public static void d(int style) {
        dialogStyle = style;
    }

    /** setDialogColor. */
    public static void c(e_2 color) {
        dialogColor = color;
    }

    public static int getDialogStyle() {
        return dialogStyle;
    }

    public static e_2 getDialogColor() {
        return dialogColor;
    }
}
