package com.obvetro.meitubao.view.ui.view;

import androidx.recyclerview.widget.RecyclerView;

public class UltraRecyclerView extends RecyclerView {
    /**
     * Protected, so only subclasses and classes in this package can call it.
     */
    protected UltraRecyclerView() {
        super(null);
    }
}
