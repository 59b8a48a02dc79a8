package com.obvetro.meitubao.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.HistoryFilter;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PasswordInputDialog;
import com.obvetro.meitubao.view.ui.dialog.PasswordSetupDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's gallery tab: HistoryFragment with what the tab's callers use of it (refresh,
 * visibility, back) and the password-locked private album, whose rows the first-page loader of
 * this package (LoadHistoryRunnable) reads and the selection bar moves in or out.
 */
public class HistoryFragment2 extends HistoryFragment {
    /** The private album's rows (tabType 3). */
    public final HistoryFilter filter = new HistoryFilter();
    public boolean privateShown = false;
    /** Set by LoadHistoryRunnable when more pages remain. */
    public boolean firstLoad = false;
    /** Read by the task listener ResultCallback2 and its runnables of this package. */
    public String taskId;
    public boolean isTaskRunning = false;
    public final List<RepairedPIC> selectedPics = new ArrayList<>();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        filter.tabType = 3;
        view.findViewById(R.id.tv_private).setOnClickListener(v -> {
            if (privateShown) {
                leavePrivate();
            } else {
                askPrivatePassword();
            }
        });
        view.findViewById(R.id.cli_private).setOnClickListener(v -> movePrivacy());
    }

    /** Reloads the list shown, once the views exist. */
    public void refreshData() {
        if (getView() != null) {
            if (privateShown) {
                titleView.setText("私密相册");
                ThreadPoolOperator.getInstance().execute(new LoadHistoryRunnable(this, true, filter, true));
            } else {
                reloadPictures();
            }
        }
    }

    public void onVisibleChanged(boolean visible) {
        isHidden = !visible;
    }

    /** Back leaves selecting first, then the private album; true when it was used here. */
    public boolean handleBackPress() {
        if (adapter != null && adapter.selectionMode) {
            onClick(notEditIcon);
            return true;
        }
        if (privateShown) {
            leavePrivate();
            return true;
        }
        return false;
    }

    /** The private album asks for its password, or has one set first. */
    public final void askPrivatePassword() {
        if (TextUtils.isEmpty((String) PreferenceHelper.getPreference("PASSWORD_PRIVACY", ""))) {
            new PasswordSetupDialog(this).showWithCallback(result -> showPrivate());
        } else {
            new PasswordInputDialog(this).showWithCallback(this::showPrivate);
        }
    }

    public final void showPrivate() {
        privateShown = true;
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        refreshData();
    }

    public final void leavePrivate() {
        privateShown = false;
        titleView.setText("个人画廊");
        refreshLayout.setEnableRefresh(true);
        reloadPictures();
    }

    /** Moves the selected rows into the private album, or out of it while it is shown. */
    public final void movePrivacy() {
        final List<RepairedPIC> pics = new ArrayList<>();
        for (Object item : adapter.items) {
            if (item instanceof RepairedPIC && ((RepairedPIC) item).isDeleteStatus()) {
                pics.add((RepairedPIC) item);
            }
        }
        final int privacy = privateShown ? 0 : 1;
        onClick(notEditIcon);
        ThreadPoolOperator.getInstance().execute(() -> {
            for (RepairedPIC pic : pics) {
                pic.setPrivacy(privacy);
                RepairedPicDao.getInstance().updateById(pic);
            }
            handler.post(this::refreshData);
        });
    }

    // Accessors for the loader and task helpers of this package, on HistoryFragment's own members.

    public static PaintingStatusDialog getProgressDialog(HistoryFragment2 fragment) {
        return fragment.paintingsDialog;
    }

    public static Handler getTaskHandler(HistoryFragment2 fragment) {
        return fragment.handler;
    }

    public static String getLastResultTaskId(HistoryFragment2 fragment) {
        return fragment.lastResultTaskId;
    }

    public static void setLastResultTaskId(HistoryFragment2 fragment, String taskId) {
        fragment.lastResultTaskId = taskId;
    }

    public static int getPageNumber(HistoryFragment2 fragment) {
        return fragment.pageIndex;
    }

    public static void setPageNumber(HistoryFragment2 fragment, int pageNumber) {
        fragment.pageIndex = pageNumber;
    }

    public static void incrementPageNumber(HistoryFragment2 fragment) {
        fragment.pageIndex++;
    }

    public static boolean isFirstLoad(HistoryFragment2 fragment) {
        return fragment.firstLoad;
    }

    public static void setFirstLoad(HistoryFragment2 fragment, boolean firstLoad) {
        fragment.firstLoad = firstLoad;
    }

    public static void setLoadingFlag(HistoryFragment2 fragment, boolean loading) {
        fragment.isLoading = loading;
    }

    public static RefreshLayout getRefreshLayout(HistoryFragment2 fragment) {
        return fragment.refreshLayout;
    }

    public static Object getListLock(HistoryFragment2 fragment) {
        return fragment;
    }

    public static Object getSelectedLock(HistoryFragment2 fragment) {
        return fragment.selectedPics;
    }

    public static Object getSelectedListLock(HistoryFragment2 fragment) {
        return fragment;
    }

    public static List<Object> getDisplayList(HistoryFragment2 fragment) {
        return fragment.adapter.items;
    }

    public static List<RepairedPIC> getSelectedPics(HistoryFragment2 fragment) {
        return fragment.selectedPics;
    }

    public static List<RepairedPIC> getAllPics(HistoryFragment2 fragment) {
        return fragment.allPics;
    }

    /** The adapter groups the loaded rows under their day headers. */
    public static void addTimeHeadersFor(HistoryFragment2 fragment, List<RepairedPIC> pics) {
        fragment.adapter.setDatas(new ArrayList<>(fragment.allPics));
    }

    public static GridLayoutManager getLayoutManager(HistoryFragment2 fragment) {
        return (GridLayoutManager) fragment.recyclerView.getLayoutManager();
    }

    public static RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter(HistoryFragment2 fragment) {
        return fragment.adapter;
    }

    public static void updateEmptyViewFor(HistoryFragment2 fragment) {
        fragment.handler.sendEmptyMessage(fragment.adapter.items.isEmpty() ? MSG_SHOW_EMPTY : MSG_SHOW_LIST);
    }
}
