/*
 * Worker-thread task that pins or unpins a painting and then syncs the list with the server's
 * reply. It calls cancelTopUp or topUpPainting and replaces the adapter's list on the UI thread
 * with the returned paintings. It also copies the new show order back onto the clicked painting
 * and asks PublishActivity to refresh. Both success and AppException end on the UI thread, through
 * TitleSaveSuccessRunnable or TitleSaveErrorRunnable, and each of those dismisses the loading
 * dialog.
 */
package com.obvetro.meitubao.view.ui;

import android.text.TextUtils;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.view.activity.PublishActivity;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;

import java.util.List;

public class TitleSaveRunnable implements Runnable {

    public final MoreActionsClickListener listener;
    public final String message;
    public final LoadingDialog2 loadingDialog;

    public TitleSaveRunnable(MoreActionsClickListener listener, String message, LoadingDialog2 loadingDialog) {
        this.listener = listener;
        this.message = message;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public void run() {
        try {
            List<RepairedPIC> repairedPICList;
            // A set show order means the painting is already pinned, so the pin is removed
            if (!TextUtils.isEmpty(listener.paintingClick.pic.getUser_show_order()) && !listener.paintingClick.pic.getUser_show_order().equals("null")) {
                // The id comes from adapter.pics at the stored position, not from pic, so both
                // must refer to the same painting.
                repairedPICList = MeituApi.getInstance().cancelTopUp(listener.paintingClick.adapter.pics.get(listener.paintingClick.position).getPaintingsId());
            } else {
                // Reached when the show order is empty or is the literal text "null"; both are
                // treated as unpinned.
                repairedPICList = MeituApi.getInstance().topUpPainting(listener.paintingClick.adapter.pics.get(listener.paintingClick.position).getPaintingsId());
            }
            // An empty reply leaves the list, the show order and PublishActivity untouched, but
            // the success toast still shows.
            if (!repairedPICList.isEmpty()) {
                final List<RepairedPIC> newPics = repairedPICList;
                // The list swap is posted to the UI thread because the adapter's list backs the
                // visible rows.
                listener.paintingClick.adapter.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.paintingClick.adapter.pics.clear();
                        listener.paintingClick.adapter.pics.addAll(newPics);
                    }
                });
                // Searches the returned list on the worker thread and stops at the first id match.
                // If nothing matches, pic keeps its old show order.
                for (int i = 0; i < repairedPICList.size(); i++) {
                    if (repairedPICList.get(i).getPaintingsId().equals(listener.paintingClick.pic.getPaintingsId())) {
                        listener.paintingClick.pic.setUser_show_order(repairedPICList.get(i).getUser_show_order());
                        break;
                    }
                }
                // PublishActivity may not exist, so it is refreshed only when an instance is
                // present.
                if (PublishActivity.getInstance() != null) {
                    PublishActivity.getInstance().notifyPaintingsChanged(true);
                }
            }
            // Queued after the list swap on the same UI thread, so the toast and dialog dismissal
            // follow it.
            listener.paintingClick.adapter.activity.runOnUiThread(new TitleSaveSuccessRunnable(this));
        } catch (AppException e) {
            // Only AppException is caught. It is passed along with this runnable so the error step
            // can reach the loading dialog.
            listener.paintingClick.adapter.activity.runOnUiThread(new TitleSaveErrorRunnable(TitleSaveRunnable.this, e));
        }
    }
}
