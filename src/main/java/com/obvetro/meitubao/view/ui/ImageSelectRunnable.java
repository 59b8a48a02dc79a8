/*
 * Updates diamonds and sends one image for the painting at index in the adapter's picture list. It
 * first calls updateDiamonds with the painting id, then picks the image variant from whichever tab
 * text is selected, and for the result tab also the banner page shown. The chosen path goes to
 * sendImage with the holder's download layout and the painting's metadata; any exception, such as
 * a bad index or malformed JSON, ends the run silently.
 */
package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.obvetro.meitubao.utils.MeituApi;

import java.util.List;

/**
 * 更新记录并发送当前选中图片的任务
 */
public class ImageSelectRunnable implements Runnable {

    public final PaintingClickListener clickListener;
    public final int diamonds;
    public final String source;
    public final int index;
    public final UnlockPaintingsAdapter.UnlockPaintingsHolder holder;

    public ImageSelectRunnable(PaintingClickListener clickListener, int diamonds, String source, int index, UnlockPaintingsAdapter.UnlockPaintingsHolder holder) {
        this.clickListener = clickListener;
        this.diamonds = diamonds;
        this.source = source;
        this.index = index;
        this.holder = holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        try {
            MeituApi.getInstance().updateDiamonds(
                    diamonds,
                    source,
                    UnlockPaintingsAdapter.getPicList(clickListener.unlockAdapter).get(index).getPaintingsId());
            
            int num = 0;
            // Tabs are checked in this order, so the first selected one wins; with none selected
            // num stays 0, the result image. Note that 2 means original and 3 faceswap.
            if (holder.resultText.isSelected()) num = 0;
            else if (holder.lineText.isSelected()) num = 1;
            else if (holder.faceswapText.isSelected()) num = 3;
            else if (holder.originalText.isSelected()) num = 2;

            // With more than one banner item, getCurrentItem is reduced by 1, e.g. current item 2
            // selects imagesList entry 1; a single-item banner uses entry 0.
            int current = 0;
            if (UnlockPaintingsAdapter.UnlockPaintingsHolder.getBanner(holder).getItemCount() > 1) {
                current = UnlockPaintingsAdapter.UnlockPaintingsHolder.getBanner(holder).getCurrentItem() - 1;
            }
            
            String path = null;
            if (num == 0) {
                // image_list holds a JSON array of paths; when it is empty the single path field
                // is sent instead.
                if (!TextUtils.isEmpty(UnlockPaintingsAdapter.getPicList(clickListener.unlockAdapter).get(index).getImage_list())) {
                    List<String> imagesList = new Gson().fromJson(UnlockPaintingsAdapter.getPicList(clickListener.unlockAdapter).get(index).getImage_list(), new ImageListTypeToken(this).getType());
                    path = imagesList.get(current);
                } else {
                    path = UnlockPaintingsAdapter.getPicList(clickListener.unlockAdapter).get(index).getPath();
                }
            } else if (num == 1) {
                path = UnlockPaintingsAdapter.getPicList(clickListener.unlockAdapter).get(index).getAdditional_img();
            } else if (num == 2) {
                path = UnlockPaintingsAdapter.getPicList(clickListener.unlockAdapter).get(index).getOriginal_path();
            } else if (num == 3) {
                path = UnlockPaintingsAdapter.getPicList(clickListener.unlockAdapter).get(index).getFaceswap();
            }
            clickListener.unlockAdapter.sendImage(path, holder.downloadLayout, true, UnlockPaintingsAdapter.getPicList(clickListener.unlockAdapter).get(index).getMeta_data());
        } catch (Exception e) {
            // 忽略异常
        }
    }
}
