// Stand-in for the Imaging library's IMGMode (me.kareluo.imaging.core), which no registry serves:
// what a drag on IMGView does.
package me.kareluo.imaging.core;

public enum IMGMode {
    NONE, DOODLE, MOSAIC, CLIP
}
