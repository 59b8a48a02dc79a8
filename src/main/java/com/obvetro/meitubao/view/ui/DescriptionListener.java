/*
 * Handles the like, collect and locked-description actions raised by the expandable description
 * text of one HomePaintingsAdapter row. Like and collect are forwarded to the adapter's listener,
 * except that under the "仅自己可见" scope they are forwarded only for the painting's owner. A locked
 * tap either hands a copy of the painting's generation settings to the adapter or opens a
 * CommonDialog. That dialog's callback keeps this listener and later reads its adapter, pic,
 * holder and position to pay, follow or just close.
 */
package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.expandable.HomeExpandableTextView;

public class DescriptionListener implements HomeExpandableTextView.DescriptionActionListener {
    public final HomePaintingsAdapter adapter;
    public final HomePaintingsAdapter.UnlockPaintingsHolder holder;
    /**
     * Adapter position of the row, passed to notifyItemChanged once the description is bought.
     */
    public final int position;
    public final RepairedPIC pic;

    public DescriptionListener(HomePaintingsAdapter adapter, final RepairedPIC pic, final HomePaintingsAdapter.UnlockPaintingsHolder holder, int position) {
        this.adapter = adapter;
        this.pic = pic;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onLiked(String count, String isSelected, String paintingId) {
        // Like events go to the listener's onStyleTagClick with their arguments unchanged. Under
        // the owner-only scope they pass only when the painting's user id equals the session
        // user's id; with an empty or any other scope they always pass.
        if (!TextUtils.isEmpty(pic.getPromptPublicScope()) && pic.getPromptPublicScope().equals("仅自己可见")) {
            if (pic.getUserId().equals(UserSessionManager.getCurrentUser().getId())) {
                adapter.listener.onStyleTagClick(count, isSelected, paintingId);
            }
        } else {
            adapter.listener.onStyleTagClick(count, isSelected, paintingId);
        }
    }

    @Override
    public void onLocked() {
        String promptPublicScope;
        // The owner-only check comes before the blur check, so everyone, the owner included, gets
        // the notice, even for an unblurred painting.
        if (!TextUtils.isEmpty(pic.getPromptPublicScope()) && pic.getPromptPublicScope().equals("仅自己可见")) {
            // 隐藏情况下
            promptPublicScope = "画作作者设置了描述词不可见，您可以看看其他作品";
            new CommonDialog(adapter.activity, "提示", promptPublicScope, "我知道了", "", new HiddenDescriptionCallback(this)).show();
        } else {
            // An unblurred painting already exposes its description. A fresh RepairedPIC receives
            // only the generation settings (shape, model, tags, prompts, images, video and
            // sampling config, costs) and goes to copyDescribe, and the return skips every dialog.
            if (!pic.isBlurMask()) {
                RepairedPIC repairedPIC = new RepairedPIC();
                repairedPIC.setShape(pic.getShape());
                repairedPIC.setModelName(pic.getModelName());
                repairedPIC.setTagName(pic.getTagName());
                repairedPIC.setLoraRate(pic.getLoraRate());
                repairedPIC.setAdditional_msg(pic.getAdditional_msg());
                repairedPIC.setDescribe(pic.getDescribe());
                repairedPIC.setNegative_prompt(pic.getNegative_prompt());
                repairedPIC.setOriginal_path(pic.getOriginal_path());
                repairedPIC.setFace_editor(pic.isFace_editor());
                repairedPIC.setRestore_faces(pic.isRestore_faces());
                repairedPIC.setEnhance(pic.isEnhance());
                repairedPIC.setGenerateCount(pic.getGenerateCount());
                repairedPIC.setCostPoints(pic.getCostPoints());
                repairedPIC.setNotVipCostPoints(pic.getNotVipCostPoints());
                repairedPIC.setSyncImage(pic.isSyncImage());
                repairedPIC.setFaceswap(pic.getFaceswap());
                repairedPIC.setNicety(pic.isNicety());
                repairedPIC.setImage_list(pic.getImage_list());
                repairedPIC.setControlNetType(pic.getControlNetType());
                repairedPIC.setImage_count(pic.getImage_count());
                repairedPIC.setStylize(pic.getStylize());
                repairedPIC.setVideoPath(pic.getVideoPath());
                repairedPIC.setStart_img(pic.getStart_img());
                repairedPIC.setVideoConfig(pic.getVideoConfig());
                repairedPIC.setEnd_img(pic.getEnd_img());
                repairedPIC.setModelVersion(pic.getModelVersion());
                repairedPIC.setDetailsInfoList(pic.getDetailsInfoList());
                repairedPIC.setSamplingConfig(pic.getSamplingConfig());
                adapter.copyDescribe(repairedPIC);
                return;
            }
            if (pic.isMatch() || TextUtils.isEmpty(pic.getPromptPublicScope())) {
                return;
            }
            // The pay dialog appears only for "积分可见" with a positive cost; a cost of 20 reads
            // "您需支付20积分才能查看描述词哦~". Any other non-empty scope, or "积分可见" with a cost of 0 or less,
            // falls through to the follow dialog.
            if (pic.getPromptPublicScope().equals("积分可见") && pic.getCost_point() > 0) {
                new CommonDialog(adapter.activity, "提示", String.format("您需支付%d积分才能查看描述词哦~", pic.getCost_point()), "支付", "取消", new DescriptionPayCallback(this)).show();
            } else {
                new CommonDialog(adapter.activity, "提示", "您需关注才能查看描述词哦~", "关注", "取消", new FollowCallback(this)).show();
            }
        }
    }

    @Override
    public void onCollected(String s, String s1, String s2) {
        // Collect events go to onModelTagClick under the same owner-only rule as onLiked.
        if (!TextUtils.isEmpty(pic.getPromptPublicScope()) && pic.getPromptPublicScope().equals("仅自己可见")) {
            if (pic.getUserId().equals(UserSessionManager.getCurrentUser().getId())) {
                adapter.listener.onModelTagClick(s, s1, s2);
            }
        } else {
            adapter.listener.onModelTagClick(s, s1, s2);
        }
    }
}
