// Stand-in for AndroidPicker's CityEntity (com.github.gzuliyujiang.wheelpicker.entity; the app
// calls it by its shrunk name b_2).
package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private final String name;
    private final List<d_2> counties = new ArrayList<>();

    public b_2(String name) {
        this.name = name;
    }

    /** getName. */
    public String r() {
        return name;
    }

    public List<d_2> getCountyList() {
        return counties;
    }

    @Override
    public String toString() {
        return name;
    }
}
