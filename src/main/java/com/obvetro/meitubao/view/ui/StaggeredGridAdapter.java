/*
 * Feeds a RecyclerView with two kinds of rows, chosen by whether each entry of items is null: a
 * null entry becomes a "more" row, any other entry a grid card. The caller must set items, paths
 * and activity before the adapter is used, because creating, binding and counting rows all read
 * them. Grid cards show the first two strings of their entry as title and message. The "more" row
 * sends each of its six image taps through startRepairPreview with its own fixed int, and its text
 * tap opens MoreActivity.
 */
package com.obvetro.meitubao.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.view.activity.MoreActivity;
import com.obvetro.meitubao.view.activity.restore.RepairPreviewActivity;
import com.obvetro.meitubao.view.ui.view.RoundCornerImageView;

import java.util.List;

public class StaggeredGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both lists are indexed by adapter position, and each grid row reads paths.get(position), so
     * paths needs an entry at every grid position, or binding throws.
     */
    public List<List<String>> items, paths;
    /**
     * Used both as the context for inflating rows and to start activities, so it must be set
     * before the first row is created.
     */
    public Activity activity;

    /**
     * Returns 0 for the "more" row and 1 for a grid card; onCreateViewHolder branches on these
     * same two values.
     */
    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the "more" row
        if (items.get(position) == null)
            return 0;
        else
            return 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // For example, items = [a, null] gives view type 1 at position 0 (grid layout) and 0 at
        // position 1 (more layout).
        if (viewType == 0) {
            return new MoreItemHolder(LayoutInflater.from(activity).inflate(R.layout.layout_staggere_more_item, parent, false));
        } else {
            return new GridItemHolder(LayoutInflater.from(activity).inflate(R.layout.layout_staggere_grid_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Dispatches on the holder class rather than the view type; a grid entry must hold at
        // least two strings, or get(1) throws IndexOutOfBoundsException.
        if (holder instanceof GridItemHolder) {
            List<String> strings = paths.get(position);
            ((GridItemHolder) holder).title.setText(items.get(position).get(0));
            ((GridItemHolder) holder).message.setText(items.get(position).get(1));
            // The picture depends only on position parity, not on the entry: position 0 shows
            // iv_test_1 and position 3 shows iv_test_2.
            if (position % 2 == 0) {
                ((GridItemHolder) holder).image.setImageResource(R.mipmap.iv_test_1);
            } else {
                ((GridItemHolder) holder).image.setImageResource(R.mipmap.iv_test_2);
            }
        } else if (holder instanceof MoreItemHolder) {
            ((MoreItemHolder) holder).image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRepairPreview(65543);
                }
            });
            ((MoreItemHolder) holder).image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRepairPreview(65541);
                }
            });
            ((MoreItemHolder) holder).image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRepairPreview(65555);
                }
            });
            ((MoreItemHolder) holder).image4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRepairPreview(65544);
                }
            });
            ((MoreItemHolder) holder).image5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRepairPreview(65538);
                }
            });
            ((MoreItemHolder) holder).image6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRepairPreview(65545);
                }
            });
            ((MoreItemHolder) holder).anliText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the image taps, this launch keeps the default transition animation.
                    activity.startActivity(new Intent(activity, MoreActivity.class));
                }
            });
        }
    }

    /**
     * Passes previewMode to RepairPreviewActivity under the "extra_type" key.
     * overridePendingTransition is called after startActivity so the slide animations apply to
     * that launch.
     */
    public final void startRepairPreview(int previewMode) {
        Intent repairPreviewIntent = new Intent(activity, RepairPreviewActivity.class);
        repairPreviewIntent.putExtra("extra_type", previewMode);
        activity.startActivity(repairPreviewIntent);
        activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    @Override
    public int getItemCount() {
        // Counts every entry, including null "more" entries; items must be non-null.
        return items.size();
    }

    /**
     * Looks up the card's image and two text views once, so binding only sets their content.
     */
    public class GridItemHolder extends RecyclerView.ViewHolder {

        public RoundCornerImageView image;
        public TextView title;
        public TextView message;

        public GridItemHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.iv);
            title = itemView.findViewById(R.id.tv_title);
            message = itemView.findViewById(R.id.tv_msg);
        }

    }

    /**
     * Finds the six tappable images and the tv_anli text once, so each bind only has to attach
     * click listeners.
     */
    public class MoreItemHolder extends RecyclerView.ViewHolder {

        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public ImageView image4;
        public ImageView image5;
        public ImageView image6;

        public TextView anliText;

        public MoreItemHolder(View itemView) {
            super(itemView);

            image1 = itemView.findViewById(R.id.iv_1);
            image2 = itemView.findViewById(R.id.iv_2);
            image3 = itemView.findViewById(R.id.iv_3);
            image4 = itemView.findViewById(R.id.iv_4);
            image5 = itemView.findViewById(R.id.iv_5);
            image6 = itemView.findViewById(R.id.iv_6);

            anliText = itemView.findViewById(R.id.tv_anli);
        }

    }

}
