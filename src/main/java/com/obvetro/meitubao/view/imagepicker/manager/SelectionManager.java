/*
 * Keeps the ordered list of selected paths and the selection cap in one lazily created,
 * process-wide instance, so every screen sees the same selection until clearSelected runs. toggle
 * is the method here that adds or removes a path, and it enforces the cap.
 */
package com.obvetro.meitubao.view.imagepicker.manager;

import com.obvetro.meitubao.view.imagepicker.utils.StringUtils2;

import java.util.ArrayList;

/**
 * Description: 管理器
 */
public class SelectionManager {

    public volatile static SelectionManager instance;


    public int maxCount = 1;

    /**
     * getSelectedPaths returns this list itself, so changes made by callers alter the shared
     * selection.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();

    public static SelectionManager getInstance() {
        if (instance == null) {
            synchronized (SelectionManager.class) {
                if (instance == null) {
                    instance = new SelectionManager();
                }
            }
        }
        return instance;
    }


    public int getMaxCount() {
        return maxCount;
    }

    public ArrayList<String> getSelectedPaths() {
        return selectedPaths;
    }

    public boolean isNotFull() {
        return getSelectedPaths().size() < maxCount;
    }

    /**
     * Returns true when the list changed. Example with maxCount 1 and ["a"]: toggle("b") clears
     * the list and leaves ["b"]. With maxCount 3 and three paths selected, a new path returns
     * false and nothing changes, but an already selected path can still be removed.
     */
    public boolean toggle(String path) {
        if (selectedPaths.contains(path)) {
            return selectedPaths.remove(path);
        } else if (maxCount == 1) {

            if (selectedPaths.size() > 0) {
                selectedPaths.clear();
            }
            return selectedPaths.add(path);

        } else if (selectedPaths.size() < maxCount) {
            return selectedPaths.add(path);
        }
        return false;
    }

    public boolean isSelected(String path) {
        return selectedPaths.contains(path);
    }

    public void clearSelected() {
        selectedPaths.clear();
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }


    /**
     * True when both paths are empty or both are non-empty. For example, an empty path1 with a
     * non-empty path2 makes the first clause false, so the result is false.
     */
    public static boolean isSameEmptyState(String path1, String path2) {
        return (!StringUtils2.isEmpty(path1) || StringUtils2.isEmpty(path2))
                && (StringUtils2.isEmpty(path1) || !StringUtils2.isEmpty(path2));
    }

}
