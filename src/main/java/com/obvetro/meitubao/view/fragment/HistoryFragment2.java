package com.obvetro.meitubao.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.obvetro.meitubao.Infos.HistoryFilter;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.AppInfo;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.activity.HistoryPreviewActivity;
import com.obvetro.meitubao.view.activity.MusicPlayerActivity;
import com.obvetro.meitubao.view.activity.SearchActivity;
import com.obvetro.meitubao.view.activity.UnlockPaintingsNewActivity;
import com.obvetro.meitubao.view.ui.dialog.DeleteConfirmDialog;
import com.obvetro.meitubao.view.ui.dialog.HistoryFilterDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PasswordInputDialog;
import com.obvetro.meitubao.view.ui.dialog.PasswordSetupDialog;
import com.obvetro.meitubao.view.ui.view.HistoryTab;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The home screen's gallery tab: the user's own results from the local REPAIRED_PIC table, one tab
 * per kind (paintings, videos, music, other edits and the password-locked private album), in
 * pages of 300 under day headers. A tap opens a finished result or follows a running task; a long
 * press starts selecting for delete or for moving into or out of the private album.
 */
public class HistoryFragment2 extends BaseFragment implements View.OnClickListener {
    public static final int PAGE_SIZE = 300;
    public static final int TAB_PRIVATE = 3;
    public static final int REQUEST_SEARCH = 101;
    /** PasswordInputDialog opens the code check for a forgotten password with this code. */
    public static final int REQUEST_VERIFY = 102;
    public static final int MSG_TASK_DONE = 263;
    public static final int MSG_TASK_FAILED = 264;
    public static final int MSG_QUEUE = 280;
    public static final int MSG_CONNECTED = 4375;

    public Activity activity;
    public View rootView;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public HistoryAdapter adapter;
    public SmartRefreshLayout refreshLayout;
    public TextView emptyView;
    public TextView searchText;
    public View editTopLayout;
    public View editBottomLayout;
    public View normalTopLayout;
    public TextView privacyButton;
    public TextView selectAllButton;
    public final List<HistoryTab> tabs = new ArrayList<>();
    /** The filter tab type of each tab view, in screen order. */
    public final int[] tabTypes = {0, 1, 4, 2, TAB_PRIVATE};

    public final HistoryFilter filter = new HistoryFilter();
    /** Day headers (String) and results (RepairedPIC) as the grid shows them. */
    public final List<Object> displayList = new ArrayList<>();
    public final List<RepairedPIC> allPics = new ArrayList<>();
    public final List<RepairedPIC> selectedPics = new ArrayList<>();
    public final Object listLock = new Object();
    public final Object selectedLock = new Object();
    public final Object selectedListLock = new Object();
    public int pageNumber = 1;
    /** Set by LoadHistoryRunnable when more pages remain. */
    public boolean firstLoad = false;
    public boolean loading = false;
    public boolean editMode = false;
    public boolean privateUnlocked = false;
    /** True while the tab is out of sight; a task finishing then is announced, not opened. */
    public boolean isHidden = false;

    public PaintingStatusDialog progressDialog;
    /** Keeps the status line on the video hint for the first seconds of a video task. */
    public boolean isTaskRunning = false;
    /** The task being followed; ResultCallback2 delivers each task's result once. */
    public String taskId;
    public String selectedTip;
    public RepairedPIC followedPic;
    public final Handler taskHandler = new TaskHandler();

    public final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history2, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        initViews(view);
        selectTab(0);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_history2);
        emptyView = view.findViewById(R.id.tv_history2_empty);
        searchText = view.findViewById(R.id.tv_history2_search);
        normalTopLayout = view.findViewById(R.id.ll_history2_top);
        editTopLayout = view.findViewById(R.id.ll_history2_edit_top);
        editBottomLayout = view.findViewById(R.id.ll_history2_edit_bottom);
        privacyButton = view.findViewById(R.id.tv_history2_privacy);
        selectAllButton = view.findViewById(R.id.tv_history2_select_all);
        searchText.setOnClickListener(this);
        view.findViewById(R.id.iv_history2_filter).setOnClickListener(this);
        view.findViewById(R.id.tv_history2_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_history2_delete).setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);

        int[] tabIds = {R.id.tab_history2_painting, R.id.tab_history2_video, R.id.tab_history2_music,
                R.id.tab_history2_other, R.id.tab_history2_private};
        String[] tabNames = {"画作", "视频", "音乐", "其他", "私密"};
        for (int i = 0; i < tabIds.length; i++) {
            HistoryTab tab = view.findViewById(tabIds[i]);
            tab.setText(tabNames[i]);
            final int index = i;
            tab.setOnClickListener(v -> selectTab(index));
            tabs.add(tab);
        }

        layoutManager = new GridLayoutManager(activity, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position < displayList.size() && displayList.get(position) instanceof String ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout = view.findViewById(R.id.refresh_history2);
        refreshLayout.setOnRefreshListener(layout -> load(true, false));
        refreshLayout.setOnLoadMoreListener(layout -> load(false, false));

        progressDialog = new PaintingStatusDialog(activity, AppTu.getInstance().getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Shows the tab at this screen index. The private album asks for its password (or has one
     * set first) before anything of it is loaded.
     */
    public final void selectTab(int index) {
        int type = tabTypes[index];
        if (type == TAB_PRIVATE && !privateUnlocked) {
            askPrivatePassword(index);
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTabSelected(i, i == index);
        }
        setEditMode(false);
        filter.tabType = type;
        filter.reset();
        searchText.setText("");
        load(true, true);
    }

    public final void askPrivatePassword(final int index) {
        String saved = (String) PreferenceHelper.getPreference("PASSWORD_PRIVACY", "");
        if (TextUtils.isEmpty(saved)) {
            new PasswordSetupDialog(this).showWithCallback(result -> {
                privateUnlocked = true;
                selectTab(index);
            });
        } else {
            new PasswordInputDialog(this).showWithCallback(new ActionCallback() {
                @Override
                public void onConfirm() {
                    privateUnlocked = true;
                    selectTab(index);
                }

                @Override
                public void onDismiss() {
                }

                public void onCancel() {
                }
            });
        }
    }

    /**
     * Loads the first page (refresh) or the next one off the UI thread. A load already running is
     * left to finish.
     */
    public final void load(boolean refresh, boolean scrollToTop) {
        if (loading) {
            if (refresh) {
                refreshLayout.finishRefresh(false);
            } else {
                refreshLayout.finishLoadMore(false);
            }
            return;
        }
        loading = true;
        HistoryFilter copy = new HistoryFilter();
        copy.tabType = filter.tabType;
        copy.searchWords = filter.searchWords;
        copy.startTime = filter.startTime;
        copy.endTime = filter.endTime;
        copy.modle = filter.modle;
        copy.videomodle = filter.videomodle;
        copy.shape = filter.shape;
        ThreadPoolOperator.getInstance().execute(new LoadHistoryRunnable(this, refresh, copy, scrollToTop));
    }

    @Override
    public void refresh() {
        super.refresh();
        refreshData();
    }

    /** Reloads the current tab from its first page. */
    public void refreshData() {
        if (refreshLayout != null) {
            load(true, false);
        }
    }

    public void onVisibleChanged(boolean visible) {
        isHidden = !visible;
    }

    /** Back leaves selecting first; true when it was used here. */
    public boolean handleBackPress() {
        if (editMode) {
            setEditMode(false);
            return true;
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
    }

    public final void setEditMode(boolean enabled) {
        editMode = enabled;
        if (!enabled) {
            synchronized (selectedLock) {
                selectedPics.clear();
            }
        }
        normalTopLayout.setVisibility(enabled ? View.GONE : View.VISIBLE);
        editTopLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        editBottomLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        privacyButton.setText(filter.tabType == TAB_PRIVATE ? "移出私密" : "移入私密");
        refreshLayout.setEnableRefresh(!enabled);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_history2_search) {
            startActivityForResult(new Intent(activity, SearchActivity.class), REQUEST_SEARCH);
        } else if (id == R.id.iv_history2_filter) {
            new HistoryFilterDialog(activity).bindFilter(filter, result -> load(true, true));
        } else if (id == R.id.tv_history2_cancel) {
            setEditMode(false);
        } else if (id == R.id.tv_history2_select_all) {
            synchronized (selectedLock) {
                boolean all = selectedPics.size() == allPics.size();
                selectedPics.clear();
                if (!all) {
                    selectedPics.addAll(allPics);
                }
            }
            adapter.notifyDataSetChanged();
        } else if (id == R.id.tv_history2_delete) {
            if (selectedPics.isEmpty()) {
                ToastUtils.showToastInApp("请选择要删除的画作");
                return;
            }
            new DeleteConfirmDialog(activity, "删除画作", "删除画作后，画作数据将无法恢复", "确定删除所选画作吗", new ActionCallback() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onDismiss() {
                    deleteSelected();
                }
            }).show();
        } else if (id == R.id.tv_history2_privacy) {
            if (selectedPics.isEmpty()) {
                ToastUtils.showToastInApp("请选择画作");
                return;
            }
            movePrivacy(filter.tabType == TAB_PRIVATE ? 0 : 1);
        }
    }

    public final void deleteSelected() {
        final List<RepairedPIC> pics = new ArrayList<>(selectedPics);
        ThreadPoolOperator.getInstance().execute(() -> {
            RepairedPicDao.getInstance().deletePics(pics);
            runOnUi(this::afterBatchChange);
        });
    }

    /** privacy 1 moves the selection into the private album, 0 back out of it. */
    public final void movePrivacy(final int privacy) {
        final List<RepairedPIC> pics = new ArrayList<>(selectedPics);
        ThreadPoolOperator.getInstance().execute(() -> {
            for (RepairedPIC pic : pics) {
                pic.setPrivacy(privacy);
                RepairedPicDao.getInstance().updateById(pic);
            }
            runOnUi(this::afterBatchChange);
        });
    }

    public final void afterBatchChange() {
        setEditMode(false);
        load(true, false);
    }

    public final void runOnUi(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            String words = data.getStringExtra("SEARCH_TEXT");
            filter.searchWords = words == null ? "" : words;
            searchText.setText(filter.searchWords);
            load(true, true);
        } else if (requestCode == REQUEST_VERIFY && resultCode == Activity.RESULT_OK) {
            // The code check stands in for the forgotten password: a new one is set at once.
            new PasswordSetupDialog(this).showWithCallback(result -> {
                privateUnlocked = true;
                selectTab(tabs.size() - 1);
            });
        }
    }

    public final void onItemClick(int position) {
        if (position < 0 || position >= displayList.size()) {
            return;
        }
        Object item = displayList.get(position);
        if (!(item instanceof RepairedPIC)) {
            return;
        }
        RepairedPIC pic = (RepairedPIC) item;
        if (editMode) {
            toggleSelected(pic, position);
            return;
        }
        String status = pic.getPaintingsStatus();
        if ("STARTED".equals(status)) {
            followTask(pic, position);
        } else if ("SUCCESS".equals(status)) {
            openResult(pic);
        } else {
            ToastUtils.showToastInApp("该作品制作失败了~");
        }
    }

    public final void onItemLongClick(int position) {
        if (position < 0 || position >= displayList.size()) {
            return;
        }
        Object item = displayList.get(position);
        if (!editMode && item instanceof RepairedPIC) {
            setEditMode(true);
            toggleSelected((RepairedPIC) item, position);
        }
    }

    public final void toggleSelected(RepairedPIC pic, int position) {
        synchronized (selectedLock) {
            if (!selectedPics.remove(pic)) {
                selectedPics.add(pic);
            }
        }
        adapter.notifyItemChanged(position);
    }

    /**
     * Music opens the player and other edits the before/after preview. Paintings and videos open
     * the results screen over every finished result of the tab, at the tapped one.
     */
    public final void openResult(RepairedPIC pic) {
        if ("Music".equals(pic.getControlNetType())) {
            Intent intent = new Intent(activity, MusicPlayerActivity.class);
            intent.putExtra("date", pic);
            startActivity(intent);
            return;
        }
        if (filter.tabType == 2) {
            Intent intent = new Intent(activity, HistoryPreviewActivity.class);
            intent.putExtra("extra_pic_bean", pic);
            startActivity(intent);
            return;
        }
        List<RepairedPIC> finished = new ArrayList<>();
        synchronized (selectedListLock) {
            for (RepairedPIC each : allPics) {
                if ("SUCCESS".equals(each.getPaintingsStatus())) {
                    finished.add(each);
                }
            }
        }
        Intent intent = new Intent(activity, UnlockPaintingsNewActivity.class);
        intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
        PaintingCache.getInstance().setPaintings(finished);
        intent.putExtra("type", Math.max(0, finished.indexOf(pic)));
        intent.putExtra("FREE_LOOK", true);
        startActivity(intent);
    }

    /**
     * Follows a task still running on the server, showing its progress; index is where the row
     * sits in the grid.
     */
    public final void followTask(final RepairedPIC pic, final int index) {
        followedPic = pic;
        taskId = pic.getPaintingsId();
        progressDialog.setProcessText("正在连接中");
        progressDialog.showDialog();
        if ("Video".equals(pic.getControlNetType())) {
            isTaskRunning = true;
            progressDialog.setProcessText(getString(R.string.video_msg));
            taskHandler.postDelayed(() -> isTaskRunning = false, 3000L);
        }
        ThreadPoolOperator.getInstance().execute(() ->
                PaintTaskSocket.getInstance().start(activity, pic.getPaintingsId(), new ResultCallback2(this, index), 0));
    }

    public class TaskHandler extends Handler {
        public TaskHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_CONNECTED:
                    if (!isTaskRunning) {
                        progressDialog.setProcessText("正在制作中");
                    }
                    progressDialog.updateStatus(AppTu.getInstance().getString(R.string.paintings_msg));
                    break;
                case MSG_QUEUE:
                    if (!isTaskRunning) {
                        progressDialog.setProcessText("等待制作中");
                    }
                    progressDialog.updateStatus("排队制作中，您前面还有" + msg.arg1 + "位");
                    break;
                case MSG_TASK_DONE:
                    progressDialog.dismissDialog();
                    onTaskDone(pickFollowed(msg.arg1), (TextToImagInfo) msg.obj);
                    break;
                case MSG_TASK_FAILED: {
                    progressDialog.dismissDialog();
                    RepairedPIC pic = followedPic;
                    String error = (String) msg.obj;
                    ToastUtils.showToastInApp(TextUtils.isEmpty(error) || "null".equals(error) ? "画作制作失败" : error);
                    if (pic != null) {
                        ThreadPoolOperator.getInstance().execute(() -> {
                            pic.setPaintingsStatus("FAILED");
                            RepairedPicDao.getInstance().updateById(pic);
                            runOnUi(() -> load(true, false));
                        });
                    }
                    break;
                }
            }
        }
    }

    /** The followed row, by the grid index the callback carries when it still matches. */
    public final RepairedPIC pickFollowed(int index) {
        if (index >= 0 && index < displayList.size() && displayList.get(index) instanceof RepairedPIC) {
            RepairedPIC pic = (RepairedPIC) displayList.get(index);
            if (followedPic == null || TextUtils.equals(pic.getPaintingsId(), followedPic.getPaintingsId())) {
                return pic;
            }
        }
        return followedPic;
    }

    /**
     * Writes the returned images (or video) next to the other results, marks the row finished and
     * shows it, or announces it to BackstageReceiver while the app is in the background.
     */
    public final void onTaskDone(final RepairedPIC pic, final TextToImagInfo info) {
        if (pic == null || info == null) {
            return;
        }
        ThreadPoolOperator.getInstance().execute(() -> {
            File dir = StorageUtils.getExternalOrInternalDir("repaired");
            int width = 0;
            int height = 0;
            String imageList = null;
            String videoPath = null;
            if (!TextUtils.isEmpty(info.getOutput_video())) {
                videoPath = new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
                StorageUtils.writeBase64ToFile(info.getOutput_video(), videoPath);
            } else if (info.getImage_list() != null) {
                List<String> images = new ArrayList<>();
                for (int i = 0; i < info.getImage_list().size(); i++) {
                    Bitmap bitmap = ImageUtils.decodeBase64Bitmap(info.getImage_list().get(i));
                    String path = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg").getAbsolutePath();
                    StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, path);
                    images.add(path);
                    if (bitmap != null) {
                        width = bitmap.getWidth();
                        height = bitmap.getHeight();
                    }
                }
                imageList = new Gson().toJson(images);
            }
            RepairedPicDao.getInstance().updateRepairedPic(pic.getPaintingsId(), width, height, "SUCCESS", null,
                    null, pic.getSeed(), imageList, videoPath, info.getMidjourney_info(), info.getNsfw_list(), info.getMeta_data());
            List<RepairedPIC> rows = RepairedPicDao.getInstance().queryPics("PaintingsId=?", new String[]{pic.getPaintingsId()});
            final RepairedPIC done = rows.isEmpty() ? pic : rows.get(0);
            runOnUi(() -> {
                load(true, false);
                if (isHidden && !AppInfo.checkForegroundState(activity)) {
                    Intent intent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
                    Bundle bundle = new Bundle();
                    bundle.putInt("status", 0);
                    bundle.putString("type", "文字转画作");
                    intent.putExtras(bundle);
                    intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                    AppTu.getContext().sendBroadcast(intent, null);
                } else {
                    List<RepairedPIC> list = new ArrayList<>();
                    list.add(done);
                    PaintingCache.getInstance().setPaintings(list);
                    Intent intent = new Intent(activity, UnlockPaintingsNewActivity.class);
                    intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                    intent.putExtra("SHOW_AGAIN", 1);
                    intent.putExtra("type", 0);
                    intent.putExtra("FREE_DOWNLOAD", true);
                    intent.putExtra("FREE_LOOK", true);
                    startActivity(intent);
                }
            });
        });
    }

    /** The day a result was made, as the header text: 今天, 昨天 or the date. */
    public final String dayLabel(RepairedPIC pic) {
        String day = pic.getCreateTime_format();
        if (TextUtils.isEmpty(day)) {
            day = dayFormat.format(new Date(pic.getCreateTime()));
        }
        Calendar calendar = Calendar.getInstance();
        if (day.equals(dayFormat.format(calendar.getTime()))) {
            return "今天";
        }
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        if (day.equals(dayFormat.format(calendar.getTime()))) {
            return "昨天";
        }
        return day;
    }

    /** Appends the results, with a header before each new day, to the grid list. */
    public final void addTimeHeaders(List<RepairedPIC> pics) {
        String lastDay = null;
        for (int i = displayList.size() - 1; i >= 0; i--) {
            if (displayList.get(i) instanceof String) {
                lastDay = (String) displayList.get(i);
                break;
            }
        }
        for (RepairedPIC pic : pics) {
            String day = dayLabel(pic);
            if (!day.equals(lastDay)) {
                displayList.add(day);
                lastDay = day;
            }
            displayList.add(pic);
        }
    }

    public final void updateEmptyView() {
        boolean empty = displayList.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /** The picture shown for a result: its first image, else the source, else the video. */
    public final String coverOf(RepairedPIC pic) {
        if (!TextUtils.isEmpty(pic.getImage_list())) {
            try {
                List<String> images = new Gson().fromJson(pic.getImage_list(), new StringListTypeToken(this).getType());
                if (images != null && !images.isEmpty()) {
                    return images.get(0);
                }
            } catch (Exception ignored) {
            }
        }
        if (!TextUtils.isEmpty(pic.getPath())) {
            return pic.getPath();
        }
        if (!TextUtils.isEmpty(pic.getOriginal_path())) {
            return pic.getOriginal_path();
        }
        return pic.getVideoPath();
    }

    public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_ITEM = 1;

        @Override
        public int getItemViewType(int position) {
            return displayList.get(position) instanceof String ? TYPE_HEADER : TYPE_ITEM;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_HEADER) {
                return new HeaderHolder(inflater.inflate(R.layout.item_history2_header, parent, false));
            }
            return new PicHolder(inflater.inflate(R.layout.item_history2_pic, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object item = displayList.get(position);
            if (holder instanceof HeaderHolder) {
                ((HeaderHolder) holder).dateText.setText((String) item);
                return;
            }
            PicHolder picHolder = (PicHolder) holder;
            RepairedPIC pic = (RepairedPIC) item;
            String status = pic.getPaintingsStatus();
            if ("STARTED".equals(status)) {
                picHolder.statusText.setVisibility(View.VISIBLE);
                picHolder.statusText.setText("正在制作");
            } else if ("SUCCESS".equals(status)) {
                picHolder.statusText.setVisibility(View.GONE);
            } else {
                picHolder.statusText.setVisibility(View.VISIBLE);
                picHolder.statusText.setText("制作失败");
            }
            picHolder.videoIcon.setVisibility("Video".equals(pic.getControlNetType()) ? View.VISIBLE : View.GONE);
            picHolder.checkIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
            picHolder.checkIcon.setSelected(selectedPics.contains(pic));
            picHolder.checkIcon.setAlpha(selectedPics.contains(pic) ? 1f : 0.35f);
            String cover = coverOf(pic);
            if (!TextUtils.isEmpty(cover)) {
                Glide.with(HistoryFragment2.this).load(cover).centerCrop().into(picHolder.image);
            } else {
                picHolder.image.setImageDrawable(null);
            }
            picHolder.itemView.setOnClickListener(v -> onItemClick(picHolder.getAdapterPosition()));
            picHolder.itemView.setOnLongClickListener(v -> {
                onItemLongClick(picHolder.getAdapterPosition());
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return displayList.size();
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public final TextView dateText;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_history2_date);
        }
    }

    public static class PicHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView statusText;
        public final ImageView videoIcon;
        public final ImageView checkIcon;

        public PicHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_history2_pic);
            statusText = itemView.findViewById(R.id.tv_history2_status);
            videoIcon = itemView.findViewById(R.id.iv_history2_video);
            checkIcon = itemView.findViewById(R.id.iv_history2_check);
        }
    }

    // Accessors for the loader, list and task helpers of this package.

    public static PaintingStatusDialog getProgressDialog(HistoryFragment2 fragment) {
        return fragment.progressDialog;
    }

    public static Handler getTaskHandler(HistoryFragment2 fragment) {
        return fragment.taskHandler;
    }

    public static String getSelectedTip(HistoryFragment2 fragment) {
        return fragment.selectedTip;
    }

    public static void setSelectedTip(HistoryFragment2 fragment, String tip) {
        fragment.selectedTip = tip;
    }

    public static int getPageNumber(HistoryFragment2 fragment) {
        return fragment.pageNumber;
    }

    public static void setPageNumber(HistoryFragment2 fragment, int pageNumber) {
        fragment.pageNumber = pageNumber;
    }

    public static void incrementPageNumber(HistoryFragment2 fragment) {
        fragment.pageNumber++;
    }

    public static boolean isFirstLoad(HistoryFragment2 fragment) {
        return fragment.firstLoad;
    }

    public static void setFirstLoad(HistoryFragment2 fragment, boolean firstLoad) {
        fragment.firstLoad = firstLoad;
    }

    public static void setLoadingFlag(HistoryFragment2 fragment, boolean loading) {
        fragment.loading = loading;
    }

    public static RefreshLayout getRefreshLayout(HistoryFragment2 fragment) {
        return fragment.refreshLayout;
    }

    public static Object getListLock(HistoryFragment2 fragment) {
        return fragment.listLock;
    }

    public static Object getSelectedLock(HistoryFragment2 fragment) {
        return fragment.selectedLock;
    }

    public static Object getSelectedListLock(HistoryFragment2 fragment) {
        return fragment.selectedListLock;
    }

    public static List<Object> getDisplayList(HistoryFragment2 fragment) {
        return fragment.displayList;
    }

    public static List<RepairedPIC> getSelectedPics(HistoryFragment2 fragment) {
        return fragment.selectedPics;
    }

    public static List<RepairedPIC> getAllPics(HistoryFragment2 fragment) {
        return fragment.allPics;
    }

    public static void addTimeHeadersFor(HistoryFragment2 fragment, List<RepairedPIC> pics) {
        fragment.addTimeHeaders(pics);
    }

    public static GridLayoutManager getLayoutManager(HistoryFragment2 fragment) {
        return fragment.layoutManager;
    }

    public static RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter(HistoryFragment2 fragment) {
        return fragment.adapter;
    }

    public static void updateEmptyViewFor(HistoryFragment2 fragment) {
        fragment.updateEmptyView();
    }
}
