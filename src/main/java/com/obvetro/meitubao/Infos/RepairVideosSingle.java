/*
 * Keeps one process-wide list of video ids, reached through the lazily created instance from
 * get().
 */
package com.obvetro.meitubao.Infos;

import java.util.ArrayList;
import java.util.List;

public class RepairVideosSingle {

    private static RepairVideosSingle instance ;

    /**
     * The lock covers only the first creation of the instance, and add, remove and getList use the
     * ArrayList without it.
     */
    public static RepairVideosSingle get(){
        synchronized (RepairVideosSingle.class) {
            if (instance == null) {
                instance = new RepairVideosSingle();
            }
        }
        return instance;
    }

    private List<Integer> repairVideos = new ArrayList<>();

    /**
     * Returns the live list rather than a copy, so callers see later changes and can change it
     * themselves.
     */
    public List<Integer> getList(){
        return repairVideos;
    }

    public void addListItem(int videoId) {
        repairVideos.add(videoId);
    }

    /**
     * Removes every copy of the id. Since earlier matches are already gone, the value removed by
     * equality is the one at index i, and i-- checks the element that shifted into that index. For
     * [5, 5, 7] with id 5, both 5s are removed and [7] is left.
     */
    public void removeItem(int videoId){
        for (int i = 0; i < repairVideos.size(); i++) {
            Integer storedId = repairVideos.get(i);
            // storedId is unboxed, so this compares values, not Integer references.
            if(storedId ==videoId){
                repairVideos.remove(repairVideos.get(i));
                i--;
            }
        }
    }

}
