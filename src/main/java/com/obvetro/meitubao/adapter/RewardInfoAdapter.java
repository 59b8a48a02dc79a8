/*
 * Shows a fixed five-row table of one reward's settings, where each position pairs a label from
 * titles with a value read from the LocalResource given to the constructor. The rows are, in
 * order: points, number of people rewarded, who may take part, creation time and deadline. The
 * switch in onBindViewHolder must follow the same order.
 */
package com.obvetro.meitubao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.model.LocalResource;

public class RewardInfoAdapter extends RecyclerView.Adapter<RewardInfoAdapter.InfoViewHolder> {
    /**
     * getItemCount returns this array's length. A new label therefore needs a matching case in
     * onBindViewHolder, or that row keeps whatever value text its recycled view last had.
     */
    public String[] titles = {"悬赏积分", "奖励人数", "可参与用户", "创建时间", "截止时间"};
    public LocalResource reward;
    public Context context;

    public RewardInfoAdapter(Context context, LocalResource reward) {
        this.context = context;
        this.reward = reward;
    }

    @NonNull
    @Override
    public InfoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_reward_info, parent, false);
        return new InfoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InfoViewHolder holder, int position) {
        holder.titleView.setText(titles[position]);
        switch (position) {
            case 0:
                // Numbers get a unit suffix: getWidth() of 50 shows 50积分, and getPageCount() of 3
                // shows 3人.
                holder.valueView.setText(reward.getWidth() + "积分");
                break;
            case 1:
                holder.valueView.setText(reward.getPageCount()+"人");
                break;
            case 2:
                // A getPosition() (public scope) of exactly 1 shows the follow-only label; any other value shows the
                // all-users label.
                if(reward.getPosition() == 1)
                {
                    holder.valueView.setText("仅关注");
                }else {
                    holder.valueView.setText("所有");
                }

                break;
            case 3:
                // Creation time and deadline are shown exactly as stored, with no date formatting.
                holder.valueView.setText(reward.getKind());
                break;
            case 4:
                holder.valueView.setText(reward.getExtra());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    public static class InfoViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView, valueView;

        public InfoViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            valueView = itemView.findViewById(R.id.tv_value);
        }
    }
}
