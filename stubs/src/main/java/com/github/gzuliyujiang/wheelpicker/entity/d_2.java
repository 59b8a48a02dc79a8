// Stand-in for AndroidPicker's CountyEntity (com.github.gzuliyujiang.wheelpicker.entity; the app
// calls it by its shrunk name d_2).
package com.github.gzuliyujiang.wheelpicker.entity;

public class d_2 {
    private final String name;

    public d_2(String name) {
        this.name = name;
    }

    /** getName. */
    public String r() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
