/*
 * Displays image URLs as rounded tiles loaded through GlideHelper, rounding all four corners when
 * style is 0 and otherwise rounding only the outer edges of the first and last tile. There is no
 * constructor: context, images and style are public fields that must be set before the
 * RecyclerView creates or counts items, since onCreateViewHolder reads context and getItemCount
 * reads images.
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
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class CommentImageAdapter extends RecyclerView.Adapter<CommentImageAdapter.ImageViewHolder> {

    public Context context;
    public List<String> images;
    /**
     * Defaults to 0, which rounds every corner of every tile.
     */
    public int style;

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        String imageUrl = images.get(position);
        int dpValue = 10;
        // The 10dp radius is converted to pixels for the current screen density.
        int pixels = DeviceUtils.dpToPx(dpValue);
        GlideHelper.withContext(context)
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.iv_seat)
                .into(holder.image);

        if (style == 0) {
            holder.image.setCornerRadius(pixels, pixels, pixels, pixels);
        } else {
            // 设置每个 item 的圆角
            if (position == 0) {
                // RoundedImageView takes top-left, top-right, bottom-left, bottom-right, so the
                // first tile gets its left corners rounded and the last its right corners. With a
                // single image, position 0 is checked first, so only its left side is rounded.
                holder.image.setCornerRadius(pixels, 0, pixels, 0);
            } else if (position == images.size() - 1) {
                holder.image.setCornerRadius(0, pixels, 0, pixels);
            } else {
                holder.image.setCornerRadius(0, 0, 0, 0);
            }
        }
        // 点击图片时调用回调方法
        holder.image.setOnClickListener(v -> onImageClick(position, v));
    }

    // 点击图片的回调方法
    private void onImageClick(int position, View view) {

    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView image;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
        }
    }
}
