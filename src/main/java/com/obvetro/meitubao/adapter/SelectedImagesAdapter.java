/*
 * Shows picked images in a grid capped at nine, followed by an add tile while fewer than nine are
 * picked. getItemCount and getItemViewType agree on this extra slot: view type 1 marks the add
 * tile and 0 marks an image. onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * tells the two apart by holder class.
 */
package com.obvetro.meitubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.GlideHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class SelectedImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<String> imagePaths;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            // Only image holders read imagePaths, and they only appear at positions below its
            // size, so the add-tile slot never indexes past the end of the list.
            String imagePath = imagePaths.get(position);
            // Both original and transformed images are cached on disk, and the same placeholder
            // drawable shows while loading and when the load fails.
            GlideHelper.withContext(context)
                    .load(imagePath)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.iv_seat)
                    .error(R.drawable.iv_seat)
                    .into(imageViewHolder.imageView);
            imageViewHolder.itemView.setOnClickListener(v -> onImageClick(position, v));
        } else if (holder instanceof AddViewHolder) {
            holder.itemView.setOnClickListener(v -> onAddClick(v));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_add_image, parent, false);
            return new AddViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
            return new ImageViewHolder(view);
        }
    }

    private void onImageClick(int position, View view) {
    }

    private void onAddClick(View view) {
    }

    // 未满 9 张时在末尾多显示一个添加按钮
    @Override
    public int getItemCount() {
        // Example: four paths give five items, with the add tile at position 4; nine paths give
        // nine items and no add tile.
        return imagePaths.size() < 9 ? imagePaths.size() + 1 : imagePaths.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Both checks are needed: with nine paths there is no position 9, and with fewer paths the
        // tile must take only the last slot.
        return (position == imagePaths.size() && imagePaths.size() < 9) ? 1 : 0;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
        }
    }

    /**
     * Holds no views of its own, because the add tile needs only itemView for its click.
     */
    public static class AddViewHolder extends RecyclerView.ViewHolder {
        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
