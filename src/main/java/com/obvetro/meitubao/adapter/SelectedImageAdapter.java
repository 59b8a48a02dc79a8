/*
 * Previews chosen images from a list of paths or URLs, each cropped to fill its cell, with a
 * delete icon on each item. No constructor sets context or imagePaths, so both are assigned from
 * outside before binding; getItemCount reads the size of imagePaths.
 */
package com.obvetro.meitubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.R;

import java.util.List;

public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.PreviewViewHolder> {
    public Context context;
    public List<String> imagePaths;

    @Override
    public void onBindViewHolder(@NonNull PreviewViewHolder holder, int position) {
        String imagePath = imagePaths.get(position);
        // centerCrop fills the whole cell and crops any overflow, so images of mixed shapes line
        // up.
        Glide.with(context)
                .load(imagePath)
                .centerCrop()
                .into(holder.imageView);
        // The delete handler receives the position captured at this bind, not the holder's current
        // position.
        holder.deleteView.setOnClickListener(v -> onDeleteClick(position, v));
    }

    @NonNull
    @Override
    public PreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_selected_image, parent, false);
        return new PreviewViewHolder(view);
    }

    private void onDeleteClick(int position, View view) {
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    public static class PreviewViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView, deleteView;

        /**
         * Both image views are found once here, so binding only loads and wires them.
         */
        public PreviewViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
            deleteView = itemView.findViewById(R.id.iv_delete);
        }
    }
}
