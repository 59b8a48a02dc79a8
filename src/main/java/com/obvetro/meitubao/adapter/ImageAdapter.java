/*
 * Binds image or video URLs to rounded tiles, marks video URLs with an icon and passes the tapped
 * position to an OnItemClickListener. Corner rounding follows style: 0 rounds every corner, and
 * any other value rounds only the left side of the first tile and the right side of the last,
 * leaving middle tiles square. A null list given to the constructor is replaced by an empty one,
 * so getItemCount returns 0 instead of throwing.
 */
package com.obvetro.meitubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    public Context context;
    public List<String> images;
    public OnItemClickListener listener;
    public int style;// 0: 四角圆角，其他: 首尾圆角

    public ImageAdapter(Context context, List<String> images, OnItemClickListener listener, int style) {
        this.context = context;
        this.style = style;
        this.images = images == null ? new ArrayList<>() : images;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        String imageUrl = images.get(position);
        // Any URL containing ".mp4" or ".webm" is treated as video; visibility is reset in both
        // branches because holders are recycled.
        if (imageUrl.contains(".mp4") || imageUrl.contains(".webm")) {
            holder.videoPayIcon.setVisibility(View.VISIBLE);
        } else {
            holder.videoPayIcon.setVisibility(View.GONE);
        }
        int dpValue = 7;
        // The radius is 7dp converted to pixels for the current screen density.
        int pixels = DeviceUtils.dpToPx(dpValue);
        DebugLog.info("imageUrl---" + imageUrl);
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
                // Arguments are top-left, top-right, bottom-left, bottom-right; a one-item list
                // takes this branch, so only its left corners are rounded.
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
        // The position is the one captured at bind time; with a null listener, taps do nothing.
        if (listener != null) {
            listener.onItemClick(position); // 回调到外部处理
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView image;
        public ImageView videoPayIcon;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
            videoPayIcon = itemView.findViewById(R.id.iv_video_pay);
        }
    }
}
