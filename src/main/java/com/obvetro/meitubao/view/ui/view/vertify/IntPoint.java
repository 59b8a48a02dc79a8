/*
 * Holds a mutable pair of integer x and y coordinates.
 */
package com.obvetro.meitubao.view.ui.view.vertify;

public class IntPoint {

    public IntPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int x;
    public int y;
}
