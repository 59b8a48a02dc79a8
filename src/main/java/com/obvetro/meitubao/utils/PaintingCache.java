package com.obvetro.meitubao.utils;

import com.obvetro.meitubao.Infos.RepairedPIC;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a list of paintings to the next screen (e.g. UnlockPaintingsNewActivity), which reads it
 * back from here instead of an intent extra. Each set replaces the list; the list itself is not
 * copied.
 */
public class PaintingCache {

    public static PaintingCache instance;

    public List<RepairedPIC> paintings = new ArrayList<>();

    public static synchronized PaintingCache getInstance() {
        if (instance == null) {
            instance = new PaintingCache();
        }
        return instance;
    }

    public void setPaintings(List<RepairedPIC> list) {
        paintings = list == null ? new ArrayList<RepairedPIC>() : list;
    }

    public List<RepairedPIC> getPaintings() {
        return paintings;
    }

    public void setList(List<RepairedPIC> list) {
        setPaintings(list);
    }

    public void setPics(List<RepairedPIC> list) {
        setPaintings(list);
    }

    public void setPictures(List<RepairedPIC> list) {
        setPaintings(list);
    }

    public void putPics(List<RepairedPIC> list) {
        setPaintings(list);
    }

    public void putList(List<RepairedPIC> list) {
        setPaintings(list);
    }

    public void cacheList(List<RepairedPIC> list) {
        setPaintings(list);
    }

    public List<RepairedPIC> getPicList() {
        return paintings;
    }
}
