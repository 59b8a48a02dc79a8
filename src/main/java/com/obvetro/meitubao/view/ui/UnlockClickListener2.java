/*
 * Handles a tap on a blurred painting card by deciding whether its prompt may be revealed. When
 * allowed, it calls notifyPicAt(position) on the adapter; otherwise it opens a CommonDialog whose
 * callback receives this listener. Checks run in order: blur mask, private scope with an owner
 * check, a point-priced scope with a purchase check, then a follow prompt for everything else.
 */
package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;
import android.view.View;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;

public class UnlockClickListener2 implements View.OnClickListener {
    /**
     * Package-visible so the dialog callbacks, given this listener, can reach the adapter,
     * picture, position and holder.
     */
    final HomePaintingsAdapter adapter;
    final RepairedPIC pic;
    final int position;
    final HomePaintingsAdapter.UnlockPaintingsHolder holder;

    UnlockClickListener2(HomePaintingsAdapter adapter, RepairedPIC pic, int position, HomePaintingsAdapter.UnlockPaintingsHolder holder) {
        this.adapter = adapter;
        this.pic = pic;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (!(pic.isBlurMask()) ) {
            adapter.notifyPicAt(position);
        } else {
            // The 仅自己可见 scope lets only the author through, matched by user id against the current
            // session user.
            if (!TextUtils.isEmpty(pic.getPromptPublicScope()) && pic.getPromptPublicScope().equals("仅自己可见")) {

                String userId = pic.getUserId();
                if (userId.equals(UserSessionManager.getCurrentUser().getId())) {
                    adapter.notifyPicAt(position);
                } else {
                    CommonDialog dialog = new CommonDialog(adapter.activity, "提示", "画作作者设置了描述词不可见，您可以看看其他作品",
                            "我知道了", "", new NoOpCallback(this));
                    dialog.show();
                }
            } else{
                if (!(pic.isBlurMask())) {
                    adapter.notifyPicAt(position);
                } else {
                    // A point-priced scope also needs a cost above zero; with cost 0 the code
                    // falls through to the follow dialog.
                    if (!TextUtils.isEmpty(pic.getPromptPublicScope()) && pic.getPromptPublicScope().equals("积分可见") && pic.getCost_point() > 0) {
                        if (pic.isBuy()) {
                            adapter.notifyPicAt(position);
                        } else {
                            // The cost is formatted into the message; for example, 20 points gives
                            // 您需支付20积分解锁描述词才能画同款哦~.
                            CommonDialog dialog = new CommonDialog(adapter.activity, "提示", String.format("您需支付%d积分解锁描述词才能画同款哦~", pic.getCost_point()),
                                    "支付", "取消", new PurchaseCallback(this));
                            dialog.show();
                        }
                    }else {
                        CommonDialog dialog = new CommonDialog(adapter.activity, "提示", "您需关注才能画同款哦~",
                                "关注", "取消", new ClickCallback(this));
                        dialog.show();
                    }
                }
            }
        }

    }

}
