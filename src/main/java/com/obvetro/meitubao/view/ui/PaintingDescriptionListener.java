/*
 * Decides what a click on a painting's expandable description does in the community list. All
 * three handlers apply the same checks in order. First, an author-only scope blocks other users
 * with an information dialog. Next, an unblurred painting goes straight to its action. Finally, a
 * blurred painting that is not matched and has a scope offers either a paid unlock or a follow
 * prompt. The dialog callbacks receive this listener and read its adapter, painting, holder and
 * position to finish the unlock.
 */
package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.expandable.ExpandableTextView;

public class PaintingDescriptionListener implements ExpandableTextView.ExpandableClickListener {

    public final CommunityPaintingsAdapter adapter;
    public final RepairedPIC pic;
    /**
     * Row view holder; the callbacks use its lock icon, like icon and concern button.
     */
    public final CommunityPaintingsAdapter.UnlockPaintingsHolder holder;
    /**
     * Adapter position of the row; the success runnables use it to redraw only that item.
     */
    public final int position;

    public PaintingDescriptionListener(final CommunityPaintingsAdapter adapter, RepairedPIC pic, CommunityPaintingsAdapter.UnlockPaintingsHolder holder, int position) {
        this.adapter = adapter;
        this.pic = pic;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onDescriptionLinkClick(String url, String path, String username) {
        // Only non-authors are blocked: if the current user's id equals pic.getUserId() the check
        // falls through, and an empty scope never blocks. Because this check runs before the blur
        // check, the scope "仅自己可见" blocks others even when the painting is unmasked.
        if (!TextUtils.isEmpty(pic.getPromptPublicScope()) && pic.getPromptPublicScope().equals("仅自己可见") && !pic.getUserId().equals(UserSessionManager.getCurrentUser().getId())) {
            new CommonDialog(adapter.activity, "提示", "画作作者设置了描述词不可见，您可以看看其他作品", "我知道了", "", new EmptyClickCallback(this)).show();
        } else if (!pic.isBlurMask()) {
            // With the blur mask off the description counts as viewable, so the link goes straight
            // to the adapter's item listener as onModelClick.
            adapter.itemListener.onModelClick(url, path, username);
        } else if (!pic.isMatch() && !TextUtils.isEmpty(pic.getPromptPublicScope())) {

            // A charge is offered only for the scope "积分可见" with a positive cost. A cost of 0
            // under that scope, or any other non-empty scope, falls to the follow prompt. For
            // example, a cost of 20 shows the pay dialog with 20 in its text, while a cost of 0
            // asks the user to follow.
            if (pic.getPromptPublicScope().equals("积分可见") && pic.getCost_point() > 0) {
                // This handler charges through DiamondPayFromEditCallback, whose chain ends in the
                // home-screen refresh.
                new CommonDialog(adapter.activity, "提示", String.format("您需支付%d积分才能查看描述词哦~", pic.getCost_point()), "支付", "取消", new DiamondPayFromEditCallback(this)).show();
            } else {
                new CommonDialog(adapter.activity, "提示", "您需关注才能查看描述词哦~", "关注", "取消", new FollowEditCallback(this)).show();
            }

        }
    }

    @Override
    public void onDescriptionEdit() {
        // Same checks as onDescriptionLinkClick, but the allowed action copies the generation
        // settings instead of opening a link.
        if (!TextUtils.isEmpty(pic.getPromptPublicScope()) && pic.getPromptPublicScope().equals("仅自己可见") && !pic.getUserId().equals(UserSessionManager.getCurrentUser().getId())) {
            new CommonDialog(adapter.activity, "提示", "画作作者设置了描述词不可见，您可以看看其他作品", "我知道了", "", new EmptyCallback(this)).show();
        } else if (!pic.isBlurMask()) {
            // A fresh RepairedPIC receives only the generation fields listed here. Buy and blur
            // flags are not set on it, and pic itself is left unchanged.
            RepairedPIC repairedPIC = new RepairedPIC();
            repairedPIC.setShape(pic.getShape());
            repairedPIC.setModelName(pic.getModelName());
            repairedPIC.setTagName(pic.getTagName());
            repairedPIC.setLoraRate(pic.getLoraRate());
            repairedPIC.setAdditional_msg(pic.getAdditional_msg());
            repairedPIC.setDescribe(pic.getDescribe());
            repairedPIC.setNegative_prompt(pic.getNegative_prompt());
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
            repairedPIC.setModelVersion(pic.getModelVersion());
            repairedPIC.setDetailsInfoList(pic.getDetailsInfoList());
            repairedPIC.setSamplingConfig(pic.getSamplingConfig());
            repairedPIC.setVideoPath(pic.getVideoPath());
            repairedPIC.setStart_img(pic.getStart_img());
            repairedPIC.setEnd_img(pic.getEnd_img());
            // The source painting's id is stored as sameId; no paintings id is set on the copy.
            repairedPIC.setSameId(pic.getPaintingsId());
            repairedPIC.setVideoConfig(pic.getVideoConfig());
            repairedPIC.setUserId(pic.getUserId());

            adapter.copyDescribe(repairedPIC);
        } else if (!pic.isMatch() && !TextUtils.isEmpty(pic.getPromptPublicScope())) {

            if (pic.getPromptPublicScope().equals("积分可见") && pic.getCost_point() > 0) {
                // The edit handler uses PayCallback here rather than one of the Diamond pay
                // callbacks.
                new CommonDialog(adapter.activity, "提示", String.format("您需支付%d积分才能查看描述词哦~", pic.getCost_point()), "支付", "取消", new PayCallback(this)).show();
            } else {
                new CommonDialog(adapter.activity, "提示", "您需关注才能查看描述词哦~", "关注", "取消", new FollowEditCallback(this)).show();
            }

        }
    }

    @Override
    public void onDescriptionClick(String url, String path, String username) {
        if (!TextUtils.isEmpty(pic.getPromptPublicScope()) && pic.getPromptPublicScope().equals("仅自己可见") && !pic.getUserId().equals(UserSessionManager.getCurrentUser().getId())) {
            new CommonDialog(adapter.activity, "提示", "画作作者设置了描述词不可见，您可以看看其他作品", "我知道了", "", new EmptyCallback(this)).show();
        } else if (!pic.isBlurMask()) {
            // Unmasked descriptions go to onLoraClick here, unlike the link handler, which calls
            // onModelClick.
            adapter.itemListener.onLoraClick(url, path, username);
        } else if (!pic.isMatch() && !TextUtils.isEmpty(pic.getPromptPublicScope())) {

            if (pic.getPromptPublicScope().equals("积分可见") && pic.getCost_point() > 0) {
                // This handler pairs DiamondPayCallback with FollowClickCallback; the pay success
                // path ends by posting RefreshHomeLikeRunnable.
                new CommonDialog(adapter.activity, "提示", String.format("您需支付%d积分才能查看描述词哦~", pic.getCost_point()), "支付", "取消", new DiamondPayCallback(this)).show();
            } else {
                new CommonDialog(adapter.activity, "提示", "您需关注才能查看描述词哦~", "关注", "取消", new FollowClickCallback(this)).show();
            }

        }
    }
}
