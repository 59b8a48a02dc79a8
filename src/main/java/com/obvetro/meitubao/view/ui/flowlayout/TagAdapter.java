/*
 * Holds the tag data and builds one view per item through getView. The owning TagFlowLayout
 * installs onDataChanged, so setData or notifyDataChanged makes it refill its children.
 */
package com.obvetro.meitubao.view.ui.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes one view per tag for a TagFlowLayout; notifyDataChanged rebuilds the tags.
 */
public abstract class TagAdapter<T> {

    public List<T> tagDatas;
    public Runnable onDataChanged;

    public TagAdapter(List<T> datas) {
        tagDatas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public int getCount() {
        // A null list counts as no tags.
        return tagDatas == null ? 0 : tagDatas.size();
    }

    public T getItem(int position) {
        return tagDatas.get(position);
    }

    public void setData(List<T> datas) {
        // A null list is swapped for an empty one, so the list is never null after setData.
        tagDatas = datas == null ? new ArrayList<T>() : datas;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        if (onDataChanged != null) {
            onDataChanged.run();
        }
    }
}
