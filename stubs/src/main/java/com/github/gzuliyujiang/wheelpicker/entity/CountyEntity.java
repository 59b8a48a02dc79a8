// Stand-in for AndroidPicker's CountyEntity (com.github.gzuliyujiang.wheelpicker.entity).
package com.github.gzuliyujiang.wheelpicker.entity;

public class CountyEntity {
    private final String name;

    public CountyEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
