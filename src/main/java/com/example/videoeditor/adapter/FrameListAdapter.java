/*
 * Feeds the thumbnail strip with one fixed-width ImageView per bitmap, one position marked
 * selected and fully opaque while the rest sit at 0.6 alpha. The activity replaces the whole list
 * with setFrames, moves the highlight with selectItem, and learns of taps through a listener that
 * receives the adapter position.
 */
package com.example.videoeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FrameListAdapter extends RecyclerView.Adapter<FrameListAdapter.FrameViewHolder> {

    public interface OnFrameClickListener {
        void onFrameClick(int index);
    }

    public List<Bitmap> frames = new ArrayList<>();
    public OnFrameClickListener listener;
    /**
     * Starts at 0, so the first thumbnail is highlighted once frames load.
     */
    public int selectedIndex = 0;

    @NonNull
    @Override
    public FrameViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        ImageView view = new ImageView(parent.getContext());
        // Width matches the 120 dp thumbnails made in extractFrames; CENTER_CROP fills the strip's
        // height by cropping.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                dpToPx(parent.getContext(), 120),
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new FrameViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FrameViewHolder holder, int position) {
        holder.bind(frames.get(position), position == selectedIndex);

        // The listener is reattached on each bind so it reports the position of the current bind.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onFrameClick(position);
        });
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    public void setFrames(List<Bitmap> frames) {
        this.frames = frames;
        // The whole list is replaced, so every item is rebound; selectedIndex is kept as it was.
        notifyDataSetChanged();
    }

    public void selectItem(int index) {
        // Returning on an equal index avoids rebinding; otherwise only the old and new positions
        // are rebound.
        if (index == selectedIndex) return;

        int oldIndex = selectedIndex;
        selectedIndex = index;

        notifyItemChanged(oldIndex);
        notifyItemChanged(selectedIndex);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnFrameClickListener(OnFrameClickListener listener) {
        this.listener = listener;
    }

    public static class FrameViewHolder extends RecyclerView.ViewHolder {

        public final ImageView imageView;
        /**
         * The holder's last shown state; comparing against it lets bind animate only when the
         * state changes.
         */
        public boolean selected = false;

        public FrameViewHolder(@NonNull ImageView itemView) {
            super(itemView);
            this.imageView = itemView;
            // Starts in the unselected look, matching selected = false.
            this.imageView.setAlpha(0.6f);
        }

        public void bind(Bitmap bmp, boolean isSelected) {

            // Rebinding with an unchanged state leaves any running fade alone instead of
            // restarting it.
            if (selected != isSelected) {
                selected = isSelected;

                imageView.animate()
                        .alpha(selected ? 1f : 0.6f)
                        .setDuration(150)
                        .start();
            }

            imageView.setImageBitmap(bmp);
        }
    }

    public final int dpToPx(Context context, int dp) {
        // For example, 120 dp at density 3.0 is 360 px; the fraction is truncated.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
