package com.obvetro.meitubao.view.ui.view.doodle;

/**
 * How the touch points of a stroke are joined.
 */
public enum DoodleShape {
    /** A free-hand line through the touch points. */
    HAND_WRITE
}
