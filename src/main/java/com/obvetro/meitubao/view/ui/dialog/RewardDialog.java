/*
 * Shows a reward and a button to take it: either plain points, or the raffle draws, points and
 * activity points from a welfare treasure box. The constructors set the fields before initWindow
 * and initViews, because initViews builds the reward line through rewardText and picks the button
 * label from claimed and finishAfterClaim. Tapping the button shows a success toast unless the
 * reward was already claimed, closes the dialog, and finishes the host Activity when
 * finishAfterClaim is set.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ToastUtils;

/**
 * 赠送积分弹框
 */
public class RewardDialog extends Dialog {

    public int points;
    public Activity activity;
    /**
     * Only the points constructor sets this; the box constructors leave it false, so they never
     * finish the Activity.
     */
    public boolean finishAfterClaim;
    /** A welfare treasure box's rewards besides points; null for a plain points gift. */
    public Integer raffle;
    public Integer activityPoints;
    /** The box was opened before: the dialog only shows what it held. */
    public boolean claimed;

    /**
     * raffle and activityPoints stay null here, so rewardText writes only the points.
     */
    public RewardDialog(@NonNull Activity context, int points, boolean finishAfterClaim) {
        super(context);
        this.activity = context;
        this.points = points;
        this.finishAfterClaim = finishAfterClaim;
        initWindow();
        initViews();
    }

    /** A welfare treasure box just opened: its raffle draws, points and activity. */
    public RewardDialog(@NonNull Activity context, Integer raffle, Integer points, Integer activityPoints) {
        this(context, raffle, points, activityPoints, false);
    }

    public RewardDialog(@NonNull Activity context, Integer raffle, Integer points, Integer activityPoints, boolean claimed) {
        super(context);
        this.activity = context;
        // Nulls become 0, and rewardText leaves any 0 count out of the text. For example, raffle
        // 0, points 20 and activity 5 give "20积分 + 5活跃度".
        this.raffle = raffle != null ? raffle : 0;
        this.points = points != null ? points : 0;
        this.activityPoints = activityPoints != null ? activityPoints : 0;
        this.claimed = claimed;
        initWindow();
        initViews();
    }

    /** "20积分", or for a treasure box e.g. "20积分 + 1次抽奖 + 5活跃度". */
    public final String rewardText() {
        StringBuilder text = new StringBuilder(points + "积分");
        if (raffle != null && raffle > 0) {
            text.append(" + ").append(raffle).append("次抽奖");
        }
        if (activityPoints != null && activityPoints > 0) {
            text.append(" + ").append(activityPoints).append("活跃度");
        }
        return text.toString();
    }

    public final void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_comlimentary_point);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.75);
        lp.dimAmount = 0.5f;
        lp.y = -50;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);
    }

    public final void initViews() {
        TextView pointTv = findViewById(R.id.tv_point);
        pointTv.setText(rewardText());
        // The close icon only dismisses, with no toast and no finishing of the Activity.
        findViewById(R.id.iv_clone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardDialog.this.dismiss();
            }
        });
        TextView confirmTv = findViewById(R.id.tv_ok);
        // claimed takes priority over finishAfterClaim when choosing the label. The box
        // constructors keep finishAfterClaim false, so they show either the acknowledge label or
        // the claim-now label.
        if (claimed) {
            confirmTv.setText("我知道了");
        } else if (finishAfterClaim) {
            confirmTv.setText("领取并返回");
        } else {
            confirmTv.setText("立即领取");
        }
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!claimed) {
                    ToastUtils.showToastInApp("领取成功");
                }
                RewardDialog.this.dismiss();
                // The Activity is finished after the dialog is dismissed, and only when an
                // activity reference is held.
                if (finishAfterClaim) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });
    }
}
