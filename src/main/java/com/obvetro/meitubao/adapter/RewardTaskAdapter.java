/*
 * Lists reward tasks from CategoryInfo items; each row shows an avatar, name, date, reward,
 * description, status and a three-column image grid. No constructor sets tasks or context, so both
 * must be assigned before the RecyclerView counts or binds items. Tapping a row plays a short
 * shrink-and-restore pulse through scaleDown and scaleUp. The submit view is routed to
 * onSubmitClick with the bound task.
 */
package com.obvetro.meitubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.model.CategoryInfo;

import java.util.List;

public class RewardTaskAdapter extends RecyclerView.Adapter<RewardTaskAdapter.TaskViewHolder> {
    public List<CategoryInfo> tasks;
    public Context context;
    /**
     * Animates back to full size over 100 ms; scaleDown starts it as its end action.
     */
    public static void scaleUp(View view) {
        view.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
    }

    public static void scaleDown(View view) {
        // Shrinks the view to 95% in 100 ms, then withEndAction starts scaleUp, which gives a
        // press pulse of 200 ms in total.
        view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).withEndAction(() -> scaleUp(view)).start();
    }
    @Override
    public void onBindViewHolder(@NonNull TaskViewHolder holder, int position) {
        CategoryInfo task = tasks.get(position);

        // avatarView is declared as ImageView, so this check is false only when findViewById found
        // no iv_avatar view, and in that case no load is started.
        if (holder.avatarView instanceof ImageView) {
            Glide.with(context)
                    .load(task.getIconUrl())
                    .circleCrop()
                    .into((ImageView) holder.avatarView);
        }
        holder.usernameView.setText(task.getName());
        // The getters fill the labels like this: getCategory() fills the date view, getCoverUrl()
        // follows the reward prefix and getSummary() fills the status view.
        holder.dateView.setText(task.getCategory());
        holder.rewardView.setText("悬赏 " + task.getCoverUrl());
        holder.descriptionView.setText(task.getDescription());
        holder.statusView.setText(task.getSummary());

        // task.getTags() goes to the grid unchanged, with no three-image limit like the one
        // RewardAdapter applies.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        holder.imagesView.setLayoutManager(gridLayoutManager);
        // A new ImageAdapter is created on every bind, so a recycled row never shows images from
        // its previous task.
        ImageAdapter imageAdapter = new ImageAdapter(context, task.getTags(), new ImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        },1);
        holder.imagesView.setAdapter(imageAdapter);

        holder.itemView.setOnClickListener(v -> scaleDown(v));
        holder.submitView.setOnClickListener(v -> onSubmitClick(task, v));
    }

    @NonNull
    @Override
    public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_reward_task, parent, false);
        return new TaskViewHolder(view);
    }

    private void onSubmitClick(CategoryInfo task, View view) {
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public static class TaskViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView usernameView, dateView, rewardView, descriptionView, statusView, submitView;
        public RecyclerView imagesView;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        public TaskViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            usernameView = itemView.findViewById(R.id.tv_username);
            dateView = itemView.findViewById(R.id.tv_date);
            rewardView = itemView.findViewById(R.id.tv_reward);
            descriptionView = itemView.findViewById(R.id.tv_description);
            imagesView = itemView.findViewById(R.id.rv_images);
            statusView = itemView.findViewById(R.id.tv_status);
            submitView = itemView.findViewById(R.id.tv_submit);
        }
    }
}
