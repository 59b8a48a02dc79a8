/*
 * Click handler that captures a row's adapter, picture, holder, description text, description list
 * and index. On click it starts FollowLoadTask on the thread pool, so that task's server calls
 * stay off the main thread.
 */
package com.obvetro.meitubao.view.ui;

import android.view.View;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

import java.util.List;

public class UnlockClickListener implements View.OnClickListener {
    public final HomePaintingsAdapter adapter;
    public final RepairedPIC pic;
    public final HomePaintingsAdapter.UnlockPaintingsHolder holder;
    public final StringBuffer buffer;
    public final List list;
    /**
     * Row position that NotifyRangeChangedTask uses to leave this row out of the refresh.
     */
    public final int index;

    public UnlockClickListener(HomePaintingsAdapter adapter, RepairedPIC pic,
                               HomePaintingsAdapter.UnlockPaintingsHolder holder, StringBuffer buffer, List list, int index) {
        this.adapter = adapter;
        this.pic = pic;
        this.holder = holder;
        this.buffer = buffer;
        this.list = list;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        ThreadPoolOperator.getInstance().execute(new FollowLoadTask(this));
    }
}
