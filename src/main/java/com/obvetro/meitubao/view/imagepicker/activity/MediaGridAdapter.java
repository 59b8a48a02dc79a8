/*
 * Maps adapter positions onto the media list, shifted by one when the camera cell holds position
 * 0. Items arrive only through setItems, which copies them and redraws every cell. Each bind reads
 * the shared selectedPaths list afresh, so after changing that list the owner must redraw to
 * update the numbers. Taps go to the listener with the bound item or as a camera click.
 */
package com.obvetro.meitubao.view.imagepicker.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.view.imagepicker.data.MediaItem;
import com.obvetro.meitubao.view.imagepicker.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The square cells of a picker grid: an optional camera cell first, then the media. A ticked
 * item shows its place in the selection, a video its length.
 */
public class MediaGridAdapter extends RecyclerView.Adapter<MediaGridAdapter.Holder> {

    public interface OnCellClickListener {
        void onCameraClick();

        void onItemClick(MediaItem item);
    }

    private final ImageLoader imageLoader;
    private final List<String> selectedPaths;
    private final OnCellClickListener listener;
    private final int spanCount;
    private final boolean showCheck;
    /**
     * A private copy, so changes to the caller's list show only after the next setItems.
     */
    private final List<MediaItem> items = new ArrayList<>();
    private boolean showCamera;

    /**
     * With showCheck the cells show their place among selectedPaths.
     */
    public MediaGridAdapter(ImageLoader imageLoader, List<String> selectedPaths, boolean showCheck, int spanCount,
                            OnCellClickListener listener) {
        this.imageLoader = imageLoader;
        this.selectedPaths = selectedPaths;
        this.showCheck = showCheck;
        this.spanCount = spanCount;
        this.listener = listener;
    }

    public void setItems(List<MediaItem> items, boolean showCamera) {
        this.items.clear();
        this.items.addAll(items);
        this.showCamera = showCamera;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size() + (showCamera ? 1 : 0);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_picker_cell, parent, false);
        // Makes cells square: with a 1080 px wide grid and 4 columns each cell is 270 px tall,
        // which relies on the parent already being measured.
        view.getLayoutParams().height = parent.getWidth() / spanCount;
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        boolean camera = showCamera && position == 0;
        holder.camera.setVisibility(camera ? View.VISIBLE : View.GONE);
        // No tick badge on the camera cell, nor on any cell in single-select mode.
        holder.check.setVisibility(camera || !showCheck ? View.GONE : View.VISIBLE);
        if (camera) {
            holder.duration.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> listener.onCameraClick());
            return;
        }
        // With the camera cell shown, position 1 binds items[0] and position 5 binds items[4].
        MediaItem item = items.get(position - (showCamera ? 1 : 0));
        imageLoader.loadImage(holder.image, item.getPath());
        int index = selectedPaths.indexOf(item.getPath());
        // Shows the 1-based place in the selection, e.g. the third ticked path reads "3"; an
        // unticked item shows an empty badge.
        holder.check.setText(index < 0 ? "" : String.valueOf(index + 1));
        // Duration is in milliseconds: 125000 ms gives 125 s, shown as "2:05"; zero or less hides
        // the label.
        long seconds = item.getDuration() / 1000;
        holder.duration.setVisibility(item.getDuration() > 0 ? View.VISIBLE : View.GONE);
        holder.duration.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        // The click lambda captures this bound item, so a recycled holder always reports the item
        // it last showed.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView camera, check, duration;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.picker_cell_image);
            camera = view.findViewById(R.id.picker_cell_camera);
            check = view.findViewById(R.id.picker_cell_check);
            duration = view.findViewById(R.id.picker_cell_duration);
        }
    }
}
