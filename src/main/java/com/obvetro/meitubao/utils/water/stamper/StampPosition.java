package com.obvetro.meitubao.utils.water.stamper;

/**
 * Top-left corner of the stamp on the source, in source pixels.
 */
public class StampPosition {
    public final int x;
    public final int y;

    public StampPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
