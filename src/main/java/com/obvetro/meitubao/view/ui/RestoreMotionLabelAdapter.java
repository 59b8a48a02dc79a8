/*
 * Shows string labels as clickable text items and forwards the tapped label to a
 * LabelClickListener. No constructor is declared, so labels, context and listener must be assigned
 * through the public fields before the list is bound: getItemCount reads labels, and
 * onCreateViewHolder inflates with context.
 */
package com.obvetro.meitubao.view.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;

import java.util.List;

public class RestoreMotionLabelAdapter extends RecyclerView.Adapter<RestoreMotionLabelAdapter.RestoreMotionLabelHolder> {
    public List<String> labels;
    public Context context;

    public LabelClickListener listener;

    public interface LabelClickListener {
        void onLabelClick(String label);
    }



    @Override
    public void onBindViewHolder(@NonNull RestoreMotionLabelHolder holder, int position) {
        holder.labelText.setText(labels.get(position));
        // The click passes the label at the bind-time position; a null listener makes the tap
        // throw NullPointerException.
        holder.labelText.setOnClickListener(v -> listener.onLabelClick(labels.get(position)));

    }

    /**
     * Static accessors for the adapter's fields; getLabels returns the same list object, typed as
     * a raw List.
     */
    public static List getLabels(RestoreMotionLabelAdapter adapter) {
        return adapter.labels;
    }

    public static LabelClickListener getListener(RestoreMotionLabelAdapter adapter) {
        return adapter.listener;
    }


    @NonNull
    @Override
    public RestoreMotionLabelHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RestoreMotionLabelHolder(LayoutInflater.from(context).inflate(R.layout.item_restore_motion_label, parent, false));
    }


    @Override
    public int getItemCount() {
        // Throws NullPointerException if labels has not been assigned.
        return labels.size();
    }

    public class RestoreMotionLabelHolder extends RecyclerView.ViewHolder {
        public TextView labelText;

        public RestoreMotionLabelHolder(@NonNull View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.tv_label);
        }
    }
}
