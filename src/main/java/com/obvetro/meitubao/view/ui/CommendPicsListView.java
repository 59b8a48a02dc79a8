/*
 * A RecyclerView that sets up its own 3-column grid and an inner adapter showing up to five images
 * from the URL strings in pics. Glide loads each image into a square thumbnail of 100 dp,
 * converted to pixels. setData swaps the array and refreshes the grid.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;

public class CommendPicsListView extends RecyclerView {
    public Context context ;
    public LayoutInflater inflater;
    public PicsAdapter adapter;
    /**
     * Starts empty, so the grid shows nothing until setData receives a non-empty array.
     */
    public String[] pics = new String[]{};

    public CommendPicsListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new PicsAdapter();
        setAdapter(adapter);
    }

    public void setData(String[] pics){
        // A null or empty array is ignored and the earlier images stay.
        if (pics==null || pics.length<=0)
            return;
        this.pics = pics;
        adapter.notifyDataSetChanged();
    }

    public class PicsViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public PicsViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv);
        }
    }

    public class PicsAdapter extends RecyclerView.Adapter<PicsViewHolder> {
        /**
         * Converted to pixels once, when the constructor creates the adapter.
         */
        public int thumbSize = DeviceUtils.dpToPx(100.0F);//显示缩略图尺寸

        @NonNull
        @Override
        public PicsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PicsViewHolder(inflater.inflate(R.layout.item_commend_pic, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PicsViewHolder holder, int position) {
            String url = pics[position];
            // An empty URL clears the ImageView.
            if (!TextUtils.isEmpty(url))
                Glide.with(context).load(url).override(thumbSize, thumbSize).into(holder.imageView);
            else
                Glide.with(context).clear(holder.imageView);
        }

        @Override
        public int getItemCount() {
            // The count is capped at five: 8 URLs show the first 5, 3 URLs show 3, and a null or
            // empty array shows none.
            return pics!=null && pics.length>0 ? pics.length>5 ? 5:pics.length :0;
        }
    }
}
