package com.obvetro.meitubao.view.ui;

/**
 * Panel of the painting screen; the screen holds a field of this type and reads nothing from it.
 */
public class PaintingPanel {
}
