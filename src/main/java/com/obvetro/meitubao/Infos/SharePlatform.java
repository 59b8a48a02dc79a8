/*
 * Describes one share target by name, resource id and priority, and orders targets by ascending
 * priority so lower values sort first.
 */
package com.obvetro.meitubao.Infos;

public class SharePlatform implements Comparable<SharePlatform> {
    /** 平台名称。 */
    private String name = "";
    /** 平台资源ID。 */
    private int resId = 0;
    /** 显示优先级。值越小越靠前。 */
    private int priority = 0;

    @Override
    public int compareTo(SharePlatform another) {
        // Priorities 2 and 5 give -1, which puts the 2 first. Equal priorities give 0, so a stable
        // sort keeps such entries in their input order.
        if (this.priority < another.priority) {
            return -1;
        } else if (this.priority > another.priority) {
            return 1;
        } else {
            return 0;
        }
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public int getResId() {
        return resId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    @Override
    public String toString() {
        return "SharePlatform [name=" + name + ", priority=" + priority + "]";
    }

}
