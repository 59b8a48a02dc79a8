package com.obvetro.meitubao.view.ui.banner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.view.ui.banner.adapter.BannerAdapter2;

import java.util.List;

/**
 * Banner for painting pages (adapters built on BannerAdapter2). Paging, looping and the indicator
 * come from the served com.youth.banner.Banner.
 */
public class Banner2<T, BA extends BannerAdapter2<T, ? extends RecyclerView.ViewHolder>>
        extends com.youth.banner.Banner<T, BA> {

    public Banner2(Context context) {
        super(context);
    }

    public Banner2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Same as isAutoLoop(boolean): true turns pages every loop time once started.
     */
    public Banner2 setAutoLoop(boolean autoLoop) {
        isAutoLoop(autoLoop);
        return this;
    }

    /**
     * Replaces the pages and starts again from the first one.
     */
    public Banner2 setData(List<T> data) {
        setDatas(data);
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public BA getAdapter() {
        return (BA) super.getAdapter();
    }
}
