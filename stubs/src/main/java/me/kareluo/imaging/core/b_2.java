// Stand-in for the Imaging library's IMGMode (me.kareluo.imaging.core; the app calls it by its
// shrunk name b_2), which no registry serves: what a drag on IMGView does.
package me.kareluo.imaging.core;

public enum b_2 {
    NONE, DOODLE, MOSAIC, CLIP
}
