// Stand-in for AndroidPicker's ProvinceEntity (com.github.gzuliyujiang.wheelpicker.entity; the app
// calls it by its shrunk name i).
package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.ArrayList;
import java.util.List;

public class i {
    private final String name;
    private final List<b_2> cities = new ArrayList<>();

    public i(String name) {
        this.name = name;
    }

    /** getName. */
    public String r() {
        return name;
    }

    public List<b_2> getCityList() {
        return cities;
    }

    @Override
    public String toString() {
        return name;
    }
}
