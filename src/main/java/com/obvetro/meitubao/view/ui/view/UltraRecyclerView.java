/*
 * Plain RecyclerView subclass that only forwards the inflation constructor and adds no behaviour.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class UltraRecyclerView extends RecyclerView {
    public UltraRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
