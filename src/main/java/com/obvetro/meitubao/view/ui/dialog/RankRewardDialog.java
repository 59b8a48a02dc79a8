/*
 * Shows a centered, dimmed dialog that summarizes weekly leaderboard rewards from a list of reward
 * entries. The constructor sets up the window first, then fills the views. Each entry with a
 * positive count gets colored text from buildRewardText, placed in the text view for its category,
 * and its count is added to a running total. When that total is zero, show() does nothing, so
 * callers can call it unconditionally.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.view.activity.RankActivity;

import java.util.List;

/**
 * 排行榜周榜奖励弹窗
 */
public class RankRewardDialog extends Dialog {


    /**
     * Read only once, inside initViews during construction, so reassigning it later does not
     * refresh the views.
     */
    public List<RankActivity.RewardInfo> rankItems;

    /**
     * Set in initViews when no entry adds a positive count, then checked by show().
     */
    private boolean noReward;

    /**
     * Order matters: the list must be assigned before initViews iterates it, and initWindow must
     * run first because it inflates the layout that initViews looks up.
     */
    public RankRewardDialog(@NonNull Context context, List<RankActivity.RewardInfo> rankItems) {
        super(context);
        this.rankItems = rankItems;
        initWindow();
        initViews();
    }


    /**
     * requestWindowFeature has to come before setContentView, since Android rejects feature
     * requests once content is added. The transparent background lets the layout's own shape show,
     * and the negative y lifts the dialog 150 pixels from center.
     */
    public final void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_rank_reward);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        int width = DeviceUtils.getScreenWidth();
        lp.width = width; // 宽度
        lp.dimAmount = 0.8f; //设置阴影度
        lp.y = -150;
        getWindow().setAttributes(lp);

        setCanceledOnTouchOutside(false);
        //点击弹窗外部不关闭
    }


    public final void initViews() {
        View totalContainer = findViewById(R.id.v_total);
        TextView tvTotalTitle = findViewById(R.id.tv_total_title);
        TextView tvFensi = findViewById(R.id.tv_fensi);
        TextView tvTongkuan = findViewById(R.id.tv_tongkuan);
        TextView tvDianzan = findViewById(R.id.tv_dianzan);
        TextView tvJifen = findViewById(R.id.tv_jifen);
        TextView tvTotal = findViewById(R.id.tv_total);
        int total = 0;
        // Entries with count zero or below are neither displayed nor counted. If two entries share
        // a category, the later one's text replaces the earlier one's.
        for (RankActivity.RewardInfo rankItem : rankItems) {
            if (rankItem.count <= 0) {
                continue;
            }
            SpannableStringBuilder rewardText = buildRewardText(rankItem);
            if (TextUtils.isEmpty(rewardText.toString())) {
                continue;
            }
            total += rankItem.count;
            if (rankItem.type.contains("粉丝")) {
                tvFensi.setVisibility(View.VISIBLE);
                tvFensi.setText(rewardText);
            }
            if (rankItem.type.contains("同款")) {
                tvTongkuan.setVisibility(View.VISIBLE);
                tvTongkuan.setText(rewardText);
            }
            if (rankItem.type.contains("点赞")) {
                tvDianzan.setVisibility(View.VISIBLE);
                tvDianzan.setText(rewardText);
            }
            if (rankItem.type.contains("积分")) {
                tvJifen.setVisibility(View.VISIBLE);
                tvJifen.setText(rewardText);
            }
        }
        if (total == 0) {
            noReward = true;
        }
        // Depends on the list size, not on how many entries were shown. For example, counts 50 and
        // 30 display "80 ".
        if (rankItems.size() > 1) {
            totalContainer.setVisibility(View.VISIBLE);
            tvTotalTitle.setVisibility(View.VISIBLE);
            tvTotal.setText(total+" ");
        } else {
            totalContainer.setVisibility(View.GONE);
            tvTotalTitle.setVisibility(View.GONE);
        }

        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    @Override
    public void show() {
        // Skips super.show() entirely, so a dialog with nothing to award is never displayed.
        if (noReward) {
            return;
        }
        super.show();
    }


    /**
     * Builds "<category><rank>，奖励<count>积分" with the rank and the count shown in red. For example,
     * a "点赞" entry with rank 2 and count 50 gives "点赞榜周榜第二名，奖励50积分". Ranks outside 1–4 produce
     * "第名", and a type with no known keyword leaves the category empty; type must be non-null.
     */
    public final SpannableStringBuilder buildRewardText(RankActivity.RewardInfo rankItem) {

        String rankStr;
        if (rankItem.rank == 1) {
            rankStr = "第一名";
        } else if (rankItem.rank == 2) {
            rankStr = "第二名";
        } else if (rankItem.rank == 3) {
            rankStr = "第三名";
        } else if (rankItem.rank == 4) {
            rankStr = "第四名";
        } else {
            rankStr = "第"+""+"名";
        }
        String categoryStr = "";
        if (rankItem.type.contains("粉丝")) {
            categoryStr = "粉丝榜周榜";
        } else  if (rankItem.type.contains("同款")) {
            categoryStr = "同款榜周榜";
        }else  if (rankItem.type.contains("点赞")) {
            categoryStr = "点赞榜周榜";
        }else  if (rankItem.type.contains("积分")) {
            categoryStr = "积分榜周榜";
        }

        String textStr = categoryStr + rankStr + "，奖励" + rankItem.count + "积分";

        SpannableStringBuilder span = new SpannableStringBuilder(textStr);
        String rankReplaceStr = rankStr;
        String integralReplaceStr = rankItem.count + "";
        int rankReplacePos = textStr.indexOf(rankReplaceStr);
        // The category and rank parts contain no digits, so the first match for the count digits
        // is the count itself.
        int integralReplacePos = textStr.indexOf(integralReplaceStr);
        span.setSpan(new ForegroundColorSpan(0xFFD03932), rankReplacePos, rankReplacePos + rankReplaceStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new ForegroundColorSpan(0xFFD03932), integralReplacePos, integralReplacePos + integralReplaceStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return span;
    }

}
