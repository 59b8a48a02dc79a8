package com.obvetro.meitubao.view.activity;

import android.animation.ObjectAnimator;
import android.view.View;

import com.obvetro.meitubao.Infos.CentersInfo;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

/**
 * Click on a treasure box: claims it when ready, otherwise toggles a preview of its rewards.
 */
public class LivenessClickListener implements View.OnClickListener {
    public final WelfareActivity.LivenessAdapter adapter;
    public final CentersInfo.ObjDTO.TreasureBoxDTO box;
    public final ObjectAnimator animator;
    public final WelfareActivity.ImageViewHolder holder;

    public LivenessClickListener(WelfareActivity.LivenessAdapter adapter, CentersInfo.ObjDTO.TreasureBoxDTO box, ObjectAnimator animator, WelfareActivity.ImageViewHolder holder) {
        this.adapter = adapter;
        this.box = box;
        this.animator = animator;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (box.isCanGet()) {
            // Ready once current activity reaches the box's need: need 60 with activity 60 claims,
            // 59 falls through to the preview.
            if (box.getNeedActivity() <= adapter.currentActivity) {
                // With no animator the click does nothing, even for a ready box.
                if (animator != null) {
                    ThreadPoolOperator.getInstance().execute(new LivenessClaimTask(this));
                }
            } else {
                // not enough activity yet: toggle the reward preview
                if (holder.pointsLayout.getVisibility() == View.VISIBLE) {
                    holder.pointsLayout.setVisibility(View.GONE);
                } else {
                    // Each layout toggles on its own: a visible one hides, a hidden one shows only
                    // for a positive reward, e.g. 20 points shows "+20".
                    if (box.getRewardPoints() > 0) {
                        holder.pointsLayout.setVisibility(View.VISIBLE);
                        holder.pointsText.setText(String.format("+%d", box.getRewardPoints()));
                    } else {
                        holder.pointsLayout.setVisibility(View.GONE);
                    }
                }
                if (holder.raffleLayout.getVisibility() == View.VISIBLE) {
                    holder.raffleLayout.setVisibility(View.GONE);
                } else {
                    if (box.getRewardRaffle() > 0) {
                        holder.raffleLayout.setVisibility(View.VISIBLE);
                        holder.raffleText.setText(String.format("+%d", box.getRewardRaffle()));
                    } else {
                        holder.raffleLayout.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Boxes that can't be claimed get the same preview toggle as boxes short of activity.
            if (holder.pointsLayout.getVisibility() == View.VISIBLE) {
                holder.pointsLayout.setVisibility(View.GONE);
            } else {
                if (box.getRewardPoints() > 0) {
                    holder.pointsLayout.setVisibility(View.VISIBLE);
                    holder.pointsText.setText(String.format("+%d", box.getRewardPoints()));
                } else {
                    holder.pointsLayout.setVisibility(View.GONE);
                }
            }
            if (holder.raffleLayout.getVisibility() == View.VISIBLE) {
                holder.raffleLayout.setVisibility(View.GONE);
            } else {
                if (box.getRewardRaffle() > 0) {
                    holder.raffleLayout.setVisibility(View.VISIBLE);
                    holder.raffleText.setText(String.format("+%d", box.getRewardRaffle()));
                } else {
                    holder.raffleLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
