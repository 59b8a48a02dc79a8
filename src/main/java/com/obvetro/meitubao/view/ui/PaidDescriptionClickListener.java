/*
 * Decides what tapping a painting's hidden description does, checking in a fixed order. A private
 * description shown to someone other than its author gets an information dialog. A description
 * that needs no unlock is ignored. A point-priced one gets a pay dialog wired to
 * PurchaseOrRechargeCallback, and everything else gets a follow dialog wired to
 * FollowClickCallback.
 */
package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;
import android.view.View;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;

public class PaidDescriptionClickListener implements View.OnClickListener {
    final RepairedPIC pic;
    final int position;
    final CommunityPaintingsAdapter.UnlockPaintingsHolder holder;
    final CommunityPaintingsAdapter adapter;

    public PaidDescriptionClickListener(CommunityPaintingsAdapter adapter, RepairedPIC pic, CommunityPaintingsAdapter.UnlockPaintingsHolder holder, int position) {
        this.adapter = adapter;
        this.pic = pic;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The private-scope check runs before the mask check, so a non-author sees the hidden
        // notice even when the painting is not masked.
        if (!TextUtils.isEmpty(pic.getPromptPublicScope()) && pic.getPromptPublicScope().equals("仅自己可见") && !pic.getUserId().equals(UserSessionManager.getCurrentUser().getId())) {
            CommonDialog dialog = new CommonDialog(adapter.activity, "提示", "画作作者设置了描述词不可见，您可以看看其他作品", "我知道了", "", new PromptDismissCallback(this));
            dialog.show();
            return;
        }
        // No dialog when the description is not masked, already matched, or has no scope set.
        if (!pic.isBlurMask() || pic.isMatch() || TextUtils.isEmpty(pic.getPromptPublicScope())) {
            return;
        }
        // A points scope with a positive cost asks for payment with the cost in the message, e.g.
        // cost 5 gives "您需支付5积分才能查看描述词哦~"; a zero cost falls through to the follow dialog.
        if (pic.getPromptPublicScope().equals("积分可见") && pic.getCost_point() > 0) {
            CommonDialog dialog = new CommonDialog(adapter.activity, "提示", String.format("您需支付%d积分才能查看描述词哦~", pic.getCost_point()), "支付", "取消", new PurchaseOrRechargeCallback(this));
            dialog.show();
            return;
        }
        CommonDialog dialog = new CommonDialog(adapter.activity, "提示", "您需关注才能查看描述词哦~", "关注", "取消", new FollowClickCallback(this));
        dialog.show();
    }
}
