/*
 * Shows a grid of picked media URLs followed by an add tile while fewer than nine are present, and
 * forwards taps to an OnImageActionListener. getItemCount and getItemViewType together decide
 * whether the extra tile exists and where it sits, and onCreateViewHolder turns type 1 into the
 * add layout and anything else into an image tile. The adapter keeps the caller's list itself, so
 * edits made through the original reference or getImages show up on the next bind, and the caller
 * must notify the adapter after changing it.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DebugLog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class AddImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    public List<String> images;
    public OnImageActionListener listener; // 用于处理点击事件的回调接口

    public AddImageAdapter(Context context, List<String> images, OnImageActionListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    // 定义回调接口
    public interface OnImageActionListener {
        void onImageClicked(int position);

        void onDeleteClicked(int position);

        void onAddClicked();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 comes only from getItemViewType, for the slot just after the last image.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_add_image_publish_reward, parent, false);
            return new RewardViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_selected_image, parent, false);
            return new ImageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            // Position is always below images.size() here, because the slot at images.size() gets
            // type 1 and is bound as the add tile.
            String imageUrl = images.get(position);
            DebugLog.info("imageUrl---" + imageUrl);
            Glide.with(context)
                    .load(imageUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.iv_seat)// 确保占位符和错误图片设置
                    .error(R.drawable.iv_seat)
                    .into(imageViewHolder.image);
            // A URL containing ".mp4" or ".webm" anywhere counts as video. Both branches set
            // visibility because a recycled holder may still show the icon from an earlier row.
            if (imageUrl.contains(".mp4") || imageUrl.contains(".webm")) {
                imageViewHolder.videoPayIcon.setVisibility(View.VISIBLE);
            } else {
                imageViewHolder.videoPayIcon.setVisibility(View.GONE);
            }
            // 点击图片时调用回调方法
            imageViewHolder.image.setOnClickListener(v -> onImageClick(position, v));
            // 点击删除图标时调用回调方法
            imageViewHolder.deleteIcon.setOnClickListener(v -> onDeleteClick(position, v));
        } else if (holder instanceof RewardViewHolder) {
            // 处理添加按钮点击事件
            holder.itemView.setOnClickListener(this::onAddClick);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 3 images give 4 rows, the fourth being the add tile; 9 images give exactly 9
        // rows and no add tile; more than 9 are all shown with no add tile.
        return images.size() < 9 ? images.size() + 1 : images.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 如果是最后一个项目且少于 9 张图片，返回添加按钮类型
        if (position == images.size() && images.size() < 9) {
            return 1;
        } else {
            return 0;
        }
    }

    // 点击图片的回调
    private void onImageClick(int position, View view) {
        // With no listener set, taps are ignored; the position passed is the one captured when the
        // row was bound.
        if (listener != null) {
            listener.onImageClicked(position); // 回调到外部处理
        }
    }

    // 点击删除的回调
    private void onDeleteClick(int position, View view) {
        if (listener != null) {
            listener.onDeleteClicked(position); // 回调到外部处理删除
        }
    }

    // 点击添加按钮的回调
    private void onAddClick(View view) {
        if (listener != null) {
            listener.onAddClicked(); // 回调到外部处理添加按钮
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView image;
        public ImageView videoPayIcon;
        public ImageView deleteIcon; // 删除图标

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
            videoPayIcon = itemView.findViewById(R.id.iv_video_pay);
            deleteIcon = itemView.findViewById(R.id.iv_delete); // 获取删除图标
        }
    }

    public static class RewardViewHolder extends RecyclerView.ViewHolder {
        public RewardViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so changes to it change what the adapter shows.
     */
    public List<String> getImages() {
        return images;
    }
}
