/*
 * Shows BannerInfo entries in item_moment rows, one row per entry in items. The list starts empty
 * and is public, so callers fill or replace it directly. The adapter issues no change
 * notifications itself, so rows refresh only after the caller notifies it.
 */
package com.obvetro.meitubao.view.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.model.BannerInfo;

import java.util.ArrayList;
import java.util.List;

public class MomentsAdapter extends RecyclerView.Adapter<MomentsAdapter.ViewHolder> {

    public List<BannerInfo> items;

    public MomentsAdapter() {
        items = new ArrayList<>();  // Initialize to avoid null pointer exceptions
    }

    /**
     * Looks up the two text views once per inflated row; onBindViewHolder only sets their text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView contentView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Handle null case
        if (items == null || position >= items.size()) {
            // A position past the end of the list is logged, and the recycled holder keeps
            // whatever text it showed before.
            Log.d("MomentsAdapter", "Item list is empty or position is out of bounds");
            return;  // Early exit if there's an issue with positioning
        }

        BannerInfo item = items.get(position);
        Log.d("MomentsAdapter", "Binding item at position: " + position + ", Title: " + item.getUrl());
        // tv_title receives the banner URL and tv_content the banner title.
        holder.titleView.setText(item.getUrl());
        holder.contentView.setText(item.getTitle());
    }

    @Override
    public int getItemCount() {
        // The count follows whatever list is currently assigned to items.
        return items.size();  // Return count of items
    }


}
