/*
 * Shows a grid of RepairedPIC entries the user can select, up to nine, with each selected tile
 * numbered in the order it was picked. Each bind takes the thumbnail from the first URL in the
 * entry's image_list JSON array, or else from its path, and shows a video icon that opens
 * VideoViewActivity for entries whose control-net type is "Video". It sets the mask and order
 * number from selectedItems. Taps go through toggleSelection, which updates selectedItems, redraws
 * the affected rows and hands the list to the OnSelectionChangedListener. setItems and
 * setSelectedItems copy the caller's lists into the adapter's own.
 */
package com.obvetro.meitubao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.view.activity.VideoViewActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RepairedPicAdapter extends RecyclerView.Adapter<RepairedPicAdapter.RepairedPicViewHolder> {
    public Context context;
    /**
     * Owned by the adapter; setItems replaces its contents, never the reference.
     */
    public List<RepairedPIC> items = new ArrayList<>();
    /**
     * Order matters here: a picture's index in this list plus one is the number shown on its tile.
     * contains and indexOf rely on RepairedPIC's equals.
     */
    public List<RepairedPIC> selectedItems = new ArrayList<>();
    public OnSelectionChangedListener listener;
    public boolean selectionEnabled = false;
    public int selectedPosition = -1;

    public RepairedPicAdapter(Context context) {
        this.context = context;
        // With stable IDs on, getItemId supplies each row's ID, and it returns the position.
        setHasStableIds(true); // 启用稳定ID
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(List<RepairedPIC> selectedItems);
    }

    @NonNull
    @Override
    public RepairedPicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_image_select, parent, false);
        return new RepairedPicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RepairedPicViewHolder holder, int position) {
        RepairedPIC pic = items.get(position);
        // The comparison is case-sensitive, so only exactly "Video" shows the icon. The click
        // listener is set only in this branch; in the other the icon is GONE, so a listener left
        // from an earlier bind cannot be tapped.
        if(!TextUtils.isEmpty(pic.getControlNetType()) && pic.getControlNetType().equals("Video")){
            holder.videoIcon.setVisibility(View.VISIBLE);
            holder.videoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Width, height, title and video path travel as extras under these keys for
                    // VideoViewActivity to read.
                    Intent intent = new Intent(context, VideoViewActivity.class);
                    intent.putExtra("mRatioWidth", pic.getBitmap_width());
                    intent.putExtra("mRatioHeight", pic.getBitmap_height());
                    intent.putExtra("VideoName", pic.getPaintingsTitle());
                    intent.putExtra("VideoData", pic.getVideoPath());
                    context.startActivity(intent);
                }

            });
        }else{
            holder.videoIcon.setVisibility(View.GONE);
        }
        // A non-empty image_list takes priority over path, and only the first URL of the array is
        // shown.
        if (pic.getImage_list() != null && !pic.getImage_list().isEmpty()) {
            try {
                // 尝试将JSON字符串解析为List<String>
                Gson gson = new Gson();
                Type listType = new TypeToken<List<String>>() {}.getType();
                // Malformed JSON throws here; the exception is caught below and the view is
                // cleared.
                List<String> imageList = gson.fromJson(pic.getImage_list(), listType);

                // 判断解析成功，并且imageList不为空
                if (imageList != null && !imageList.isEmpty()) {
                    // 加载第一张图片
                    GlideHelper.withContext(this.context).load(imageList.get(0))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL,
                                    com.bumptech.glide.request.target.Target.SIZE_ORIGINAL)
                            .dontTransform()
                            /* 添加一个图片加载监听器 */
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false lets Glide go on with its normal failure
                                    // handling.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // 图片加载完成后重新布局CardView
                                    holder.cardImage.requestLayout();
                                    // Returning false lets Glide still put the drawable into the
                                    // ImageView. The layout request lets the CardView resize to
                                    // the image, which override(SIZE_ORIGINAL) and dontTransform
                                    // keep at its original size.
                                    return false;
                                }
                            }).into(holder.imageView);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing cancels any pending load and removes the picture a recycled holder may
                // still show.
                Glide.with(this.context).clear(holder.imageView);
            }
        } else {
            // 处理单张图片的情况
            if (pic.getPath() != null && !pic.getPath().isEmpty()) {
                GlideHelper.withContext(this.context).load(pic.getPath())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(com.bumptech.glide.request.target.Target.SIZE_ORIGINAL,
                                com.bumptech.glide.request.target.Target.SIZE_ORIGINAL)
                        .dontTransform()
                        /* 添加一个图片加载监听器 */
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // 图片加载完成后重新布局CardView
                                holder.cardImage.requestLayout();
                                return false;
                            }
                        }).into(holder.imageView);
            } else {
                // With neither image_list nor path set, clearing keeps a recycled holder from
                // showing another entry's picture.
                Glide.with(this.context).clear(holder.imageView);
            }
        }

        // 设置选中时的效果
        boolean isSelected = selectedItems.contains(pic);
        holder.maskView.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        // 设置选中顺序显示
        if (isSelected) {
            holder.orderText.setVisibility(View.VISIBLE);
            holder.unselectedOrderText.setVisibility(View.GONE);
            // Example: with selectedItems [A, B, C], B's tile shows 2.
            int orderIndex = selectedItems.indexOf(pic) + 1; // 从1开始计数
            holder.orderText.setText(String.valueOf(orderIndex));
        } else {
            holder.orderText.setVisibility(View.GONE);
            holder.unselectedOrderText.setVisibility(View.VISIBLE);
        }

        // 设置点击监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed is the one captured at this bind.
                toggleSelection(pic, position);
            }
        });
    }

    /**
     * Removing a picture shifts the order numbers of every picture selected after it, so those
     * rows are redrawn too. Example: with [A, B, C] selected, removing A (index 0) leaves [B, C];
     * the loop starts at 0 and redraws the rows of B and C, which now show 1 and 2. Adding a tenth
     * picture is refused with a toast and returns before the listener is called.
     */
    public final void toggleSelection(RepairedPIC pic, int position) {
        if (selectedItems.contains(pic)) {
            int previousIndex = selectedItems.indexOf(pic); // 被移除项在选中列表中的位置
            selectedItems.remove(pic);
            notifyItemChanged(position); // 更新原位置

            // 遍历后续 item，更新其编号
            for (int i = previousIndex; i < selectedItems.size(); i++) {
                RepairedPIC nextPic = selectedItems.get(i);
                // A selected picture that is no longer in items gives -1 and is skipped.
                int nextPosition = items.indexOf(nextPic);
                if (nextPosition != -1) {
                    notifyItemChanged(nextPosition); // 更新后续 item 的编号
                }
            }
        } else {
            if (selectedItems.size() >= 9) {
                ToastUtils.showToastInApp("最多只能选择9张图片");
                return;
            }
            selectedItems.add(pic);
            notifyItemChanged(position);
        }

        if (listener != null) {
            // The listener receives the live list rather than a copy like the one getSelectedItems
            // returns, so changes it makes alter the adapter's selection.
            listener.onSelectionChanged(selectedItems);
        }
    }


    public static class RepairedPicViewHolder extends RecyclerView.ViewHolder {
        public ImageView videoIcon;
        public ImageView imageView;
        public View maskView;
        public TextView orderText;
        public TextView unselectedOrderText;
        public ConstraintLayout cardLayout;
        public CardView cardImage;

        public RepairedPicViewHolder(View itemView) {
            super(itemView);
            videoIcon = itemView.findViewById(R.id.iv_video);
            imageView = itemView.findViewById(R.id.iv_image);
            maskView = itemView.findViewById(R.id.view_mask);
            orderText = itemView.findViewById(R.id.tv_order);
            unselectedOrderText = itemView.findViewById(R.id.tv_order_unselected);
            cardLayout = itemView.findViewById(R.id.card_view);
            cardImage = itemView.findViewById(R.id.card_image);
        }
    }

    public void setItems(List<RepairedPIC> newItems) {
        this.items.clear();
        this.items.addAll(newItems);
        // The selection is kept; selected pictures missing from the new items have no tile but
        // still count toward the limit of nine.
        notifyDataSetChanged();
    }

    public void setSelectedItems(List<RepairedPIC> selectedItems) {
        // A null argument leaves the current selection unchanged.
        if (selectedItems != null) {
            this.selectedItems.clear();
            this.selectedItems.addAll(selectedItems);
            notifyDataSetChanged(); // 通知更新
        }
    }

    public List<RepairedPIC> getSelectedItems() {
        return new ArrayList<>(selectedItems); // 返回选中的图片副本
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // IDs are positions, so an ID belongs to a slot rather than to a picture.
        return position;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }
}
