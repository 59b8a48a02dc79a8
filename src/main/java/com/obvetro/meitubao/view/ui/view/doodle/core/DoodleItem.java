package com.obvetro.meitubao.view.ui.view.doodle.core;

/**
 * Anything drawn with a size: the doodle itself (its pen size for new strokes) and each item on it.
 */
public interface DoodleItem {

    float getSize();

    void setSize(float size);
}
