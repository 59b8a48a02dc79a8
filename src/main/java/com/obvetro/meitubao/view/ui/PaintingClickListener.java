/*
 * Click listener shared by two list adapters, with the constructor used deciding the path. In
 * unlock mode it prepares the download, asks for storage permissions, and on grant runs
 * handleItemClick to save or share the result. In community mode it either opens the share popup
 * with a MoreActionsClickListener bound to this painting, or toggles the info panel through
 * ToggleVisibilityRunnable. The later classes in the chain read this listener's adapter, holder
 * and pic fields.
 */
package com.obvetro.meitubao.view.ui;

import android.Manifest;
import android.text.TextUtils;
import android.view.View;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;

import java.io.File;

public class PaintingClickListener implements View.OnClickListener {
    final int position;
    /**
     * Set only by the community constructor; null in unlock mode.
     */
    CommunityPaintingsAdapter.UnlockPaintingsHolder holder;
    CommunityPaintingsAdapter adapter;
    final RepairedPIC pic;
    /**
     * Set only by the unlock constructor; onClick tests this field for null to choose the path.
     */
    UnlockPaintingsAdapter unlockAdapter;
    UnlockPaintingsAdapter.UnlockPaintingsHolder unlockHolder;

    public PaintingClickListener(CommunityPaintingsAdapter adapter, CommunityPaintingsAdapter.UnlockPaintingsHolder holder, RepairedPIC pic, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.pic = pic;
        this.position = position;
    }

    public PaintingClickListener(UnlockPaintingsAdapter adapter, UnlockPaintingsAdapter.UnlockPaintingsHolder holder, int position, RepairedPIC pic) {
        this.unlockAdapter = adapter;
        this.unlockHolder = holder;
        this.position = position;
        this.pic = pic;
    }

    @Override
    public void onClick(View v) {
        if (unlockAdapter != null) {
            // The download is prepared before the permission request, so it happens whether or not
            // permission is later granted.
            UnlockPaintingsAdapter.prepareDownload(unlockAdapter, UnlockPaintingsAdapter.UnlockPaintingsHolder.getBanner(unlockHolder));
            // On grant the lambda runs handleItemClick with the stored position, holder and
            // painting; on denial PermissionDeniedRunnable runs instead.
            PermissionHelper.requestPermissions(UnlockPaintingsAdapter.getActivity(unlockAdapter), 0, null, () -> {
                handleItemClick(position, unlockHolder, pic);
            }, new PermissionDeniedRunnable(this), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            return;
        }
        // showMoreIcon chooses between the share popup and toggling the info panel in place.
        if (adapter.showMoreIcon) {
            // The info panel is hidden first so it is not left open under the popup.
            if (holder.infoLayout.getVisibility() == View.VISIBLE) {
                holder.infoLayout.setVisibility(View.GONE);
            }
            // The popup gets the painting's user_show_order, the same value
            // MoreActionsClickListener uses to tell pin from unpin.
            adapter.sharePopup.showWithTopState(v, pic.getUser_show_order());
            // Listeners are set after each show, so popup actions act on the painting clicked
            // last.
            adapter.sharePopup.setClickListeners(new MoreActionsClickListener(this));
        } else {
            adapter.activity.runOnUiThread(new ToggleVisibilityRunnable(this));
        }
    }

    /**
     * The video and logo checks read the list entry at position, while the frame export reads the
     * pic argument. For video results the selected result tab shares the video file, otherwise the
     * start and end frames are exported. Other results are either charged in diamonds (logo) or
     * downloaded by the selected tab.
     */
    private void handleItemClick(int position, UnlockPaintingsAdapter.UnlockPaintingsHolder holder, RepairedPIC pic) {
        // 视频结果：保存视频，或保存首尾帧图片
        if (!TextUtils.isEmpty(UnlockPaintingsAdapter.getPicList(unlockAdapter).get(position).getControlNetType()) && UnlockPaintingsAdapter.getPicList(unlockAdapter).get(position).getControlNetType().equals("Video")) {
            // With the result tab selected, the video path is shared only if that file exists;
            // otherwise a toast is shown.
            if (holder.resultText.isSelected()) {
                if (new File(UnlockPaintingsAdapter.getPicList(unlockAdapter).get(position).getVideoPath()).exists()) {
                    UnlockPaintingsAdapter.dispatchShare(unlockAdapter, UnlockPaintingsAdapter.getPicList(unlockAdapter).get(position).getVideoPath(), holder.downloadLayout, true, UnlockPaintingsAdapter.getPicList(unlockAdapter).get(position).getMeta_data());
                } else {
                    ToastUtils.showToastInApp("视频不存在~");
                }
            } else {
                // Each frame is exported only when its path is non-empty and the file exists, and
                // the success dialog follows both checks.
                if (!TextUtils.isEmpty(pic.getStart_img())) {
                    if (new File(pic.getStart_img()).exists()) {
                        unlockAdapter.exportImage(pic.getStart_img());
                    }
                }
                if (!TextUtils.isEmpty(pic.getEnd_img())) {
                    if (new File(pic.getEnd_img()).exists()) {
                        unlockAdapter.exportImage(pic.getEnd_img());
                    }
                }
                new PaintingStatusDialog(UnlockPaintingsAdapter.getActivity(unlockAdapter), "图片保存成功！", false, false, false, new DialogCallback(this), 1, null).showDialog();
            }
            return;
        }
        // Stays 0, the result image, when no tab is selected.
        int type = 0;
        String userType;
        String downloadLabel;
        int point;
        int unlockType;

        // logo 下载需要消耗钻石
        if (!TextUtils.isEmpty(UnlockPaintingsAdapter.getPicList(unlockAdapter).get(position).getControlNetType()) && UnlockPaintingsAdapter.getPicList(unlockAdapter).get(position).getControlNetType().equals("logo")) {
            unlockType = 1;
            point = AppConfig.maxInputLength;
            downloadLabel = "logo设计下载图片";
            userType = "LOGO_DESIGN";
        } else {
            unlockType = 0;
            point = 0;
            downloadLabel = null;
            userType = "AI写真";
        }
        if (unlockType != 0) {
            // A balance equal to the price is enough; the charge and selection run on the pool
            // through ImageSelectRunnable, and a short balance shows the not-enough notice with
            // userType.
            if (UserSessionManager.getCurrentUser().getDiamonds() >= point) {
                ThreadPoolOperator.getInstance().execute(new ImageSelectRunnable(this, point, downloadLabel, position, holder));
            } else {
                // 钻石不足
                UnlockPaintingsAdapter.showDiamondsNotEnough(unlockAdapter, 1, userType);
            }
        } else {
            // 按当前选中的标签确定下载的图片类型
            if (holder.resultText.isSelected()) {
                type = 0;
            } else if (holder.lineText.isSelected()) {
                type = 1;
            } else if (holder.faceswapText.isSelected()) {
                type = 3;
            } else if (holder.originalText.isSelected()) {
                type = 2;
            }
            UnlockPaintingsAdapter.dispatchBanner(unlockAdapter, UnlockPaintingsAdapter.UnlockPaintingsHolder.getBanner(holder), position, type, holder.downloadLayout, true);
        }
    }
}
