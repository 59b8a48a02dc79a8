/*
 * Lists repaired-picture records from RepairedPicDao in pages of 24 and groups consecutive records
 * whose formatted creation time matches. It also lets the user batch-delete, clear everything, or
 * send one picture for repair. loadHistory and loadNextPage read the database on
 * ThreadPoolOperator and post their results to MessageHandler, which applies them to the views and
 * the adapter on the main thread. The repair path in the adapter listener reports back the same
 * way, through stepFour and stepFive. pageIndex, loadedCount and totalCount are shared by the
 * background loaders and the handler, and they decide whether load-more stays enabled.
 */
package com.obvetro.meitubao.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.RepairVideosSingle;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.LanguageChangeWatcher;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.HistListAdapter;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ConsultDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the repaired-picture history in groups of consecutive records that share the same
 * formatted creation time, 24 rows per page. Database reads and repair calls run on
 * ThreadPoolOperator, and every view update goes through uiHandler.
 */
public class HistoryActivity extends BaseActivity implements View.OnClickListener, LanguageChangeWatcher.LanguageListener {
    public RecyclerView historyList;
    public TextView emptyText;
    public HistListAdapter historyAdapter;
    public ImageView topRightButton, cancelDeleteButton;
    public ConstraintLayout deleteBar, eliminateBar;
    public RefreshLayout refreshLayout;
    /**
     * Each inner list is one display group. loadHistory assigns a new outer list on the worker
     * thread, and stepTwo hands whichever list is current at that moment to the adapter.
     */
    public List<List<RepairedPIC>> historyGroups = new ArrayList<>();
    public LoadingDialog2 clearDialog;
    public LoadingDialog2 backstageDialog;//转后台的dialog
    public LocatiopnBroadcast localReceiver;
    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it
     * binds to the main thread's looper and messages sent from worker threads are handled there.
     */
    public final MessageHandler uiHandler = new MessageHandler();
    /**
     * Message codes for MessageHandler. stepZero and stepOne switch between the list and the empty
     * text, stepTwo applies the first page, stepThree appends a page, stepFour and stepFive report
     * repair success and failure, and stepSix shows the backstage dialog.
     */
    public final int stepZero = 0;
    public final int stepOne = 1;
    public final int stepTwo = 2;
    public final int stepThree = 3;
    public final int stepFour = 4;
    public final int stepFive = 5;
    public final int stepSix = 6;//进入后台
    /**
     * Number of 24-row pages already shown. loadNextPage reads from offset pageIndex * 24, so
     * pageIndex 1 reads rows 24 to 47. stepThree increments it once that page has been appended.
     */
    public int pageIndex = 1;//分页索引
    /**
     * Sum of rows read across all pages. stepThree compares it with totalCount to decide whether
     * another page remains.
     */
    public int loadedCount = 0;//已经加载的数
    /**
     * Row count from RepairedPicDao.countImages, refreshed on each first-page load.
     */
    public int totalCount = 0;
    /**
     * Set when the user dismisses the backstage dialog with back during a repair. stepFour then
     * picks its success dialog from this flag.
     */
    public boolean inBackstage=false;
    public boolean resumedOnce = false;
    /**
     * The first page as last read by loadHistory. stepTwo compares its size with totalCount to
     * turn load-more on or off.
     */
    public List<RepairedPIC> records = new ArrayList<>();

    /**
     * Called once from onCreate after setContentView. It wires the click, refresh and load-more
     * listeners, registers the broadcast receiver, starts the first load and builds the adapter.
     */
    public final void initViews() {
        clearDialog = new LoadingDialog2(this, "正在清除历史记录,请稍等~", false, false, false);
        historyList = findViewById(R.id.recyclerView_history);
        topRightButton = findViewById(R.id.iv_top_right);
        cancelDeleteButton = findViewById(R.id.iv_delete_cancel);
        cancelDeleteButton.setOnClickListener(this);
        deleteBar = findViewById(R.id.ctl_delete);
        eliminateBar = findViewById(R.id.cli_eliminate);
        eliminateBar.setOnClickListener(this);
        topRightButton.setOnClickListener(this);
        deleteBar.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_delete_ok).setOnClickListener(this);
        emptyText = findViewById(R.id.tv_nodatas);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        // Pull-to-refresh reloads from page one; stepTwo ends the refresh animation.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadHistory();
            }
        });
        // Load-more reads the next page; stepThree ends the footer animation.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadNextPage();
            }
        });
        localReceiver = new LocatiopnBroadcast();
        IntentFilter intentFilter=new IntentFilter();
        // Senders must use this exact action string for LocatiopnBroadcast to trigger a reload.
        intentFilter.addAction("com.obvetro.meitubao.LocatiopnBroadcast");
        registerReceiver(localReceiver,intentFilter);
        // The adapter is created below this call. That still works because results reach the
        // adapter only through uiHandler, whose messages run on the main thread after initViews
        // and onCreate have returned.
        loadHistory();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        historyList.setLayoutManager(linearLayoutManager);
        // onRepair runs one picture's repair on a worker thread. onDataChanged posts 0x111 so the
        // edit bars and empty text are updated on the main thread.
        historyAdapter = new HistListAdapter(this, new HistListAdapter.HistoryActionListener() {
            @Override
            public void onRepair(int position, String paths) {
                // Reset for each repair, so the background-specific success dialog appears only if
                // the user leaves this repair's dialog with back.
                inBackstage=false;
                backstageDialog.showDialog();
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the position in RepairVideosSingle before the network call; the
                        // stepFour and stepFive handlers remove it again.
                        RepairVideosSingle.get().addListItem(position);
                        String base64Str = ImageUtils.encodeFileBase64(paths);
                        //开启修复逻辑
                        try {
                            // The picture file is sent base64-encoded. A null result path is
                            // reported as stepFive, the same as an AppException.
                            String resultPath = MeituApi.getInstance().changeAgeVideo(base64Str);
                            if (resultPath == null) {
                                Message message = uiHandler.obtainMessage();
                                message.what = stepFive;
                                // arg1 carries the adapter position, so the handler can clear the
                                // matching RepairVideosSingle entry and pass it on.
                                message.arg1 = position;
                                uiHandler.sendMessage(message);
                            } else {
                                Message message = uiHandler.obtainMessage();
                                message.what = stepFour;
                                message.arg1 = position;
                                message.obj = resultPath;
                                uiHandler.sendMessage(message);
                            }
                        } catch (AppException e) {
                            e.printStackTrace();
                            Message message = uiHandler.obtainMessage();
                            message.what = stepFive;
                            message.arg1 = position;
                            uiHandler.sendMessage(message);
                        }
                    }
                });
            }

            @Override
            public void onDataChanged() {
                uiHandler.sendEmptyMessage(0x111);
            }
        });
        historyList.setAdapter(historyAdapter);
        backstageDialog = new LoadingDialog2(this, getResources().getString(R.string.progress_hint_backstage), false, false, true);
        backstageDialog.setBackListener(new LoadingDialog2.OnBackListener() {
            @Override
            public void onBack() {
                inBackstage=true;
                backstageDialog.dismissDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_top_right) {//开启批量删除功能
            // Edit mode is not entered while no group is loaded.
            if (historyGroups.size() <= 0) {
                return;
            }
            historyAdapter.setEditMode(true);
            topRightButton.setVisibility(View.GONE);
            deleteBar.setVisibility(View.VISIBLE);
            eliminateBar.setVisibility(View.VISIBLE);
        }
        if (v.getId() == R.id.iv_delete_cancel) {//退出编辑模式
            historyAdapter.setEditMode(false);
            topRightButton.setVisibility(View.VISIBLE);
            deleteBar.setVisibility(View.GONE);
            eliminateBar.setVisibility(View.GONE);
            resetAfterDelete();
            return;
        }
        if (v.getId() == R.id.iv_delete_ok) {//退出编辑模式
            historyAdapter.setEditMode(false);
            topRightButton.setVisibility(View.VISIBLE);
            deleteBar.setVisibility(View.GONE);
            eliminateBar.setVisibility(View.GONE);
            // commitPendingDeletes applies the selections made in edit mode. If historyGroups is
            // empty afterwards, the list is swapped for the empty text.
            historyAdapter.commitPendingDeletes();
            if (historyGroups.size() <= 0) {
                historyList.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
            return;
        }
        if (v.getId() == R.id.cli_eliminate) {//全部删除
            // The clear runs from onDismiss. clearDialog stays visible until the adapter calls
            // onDataChanged and the 0x111 message dismisses it.
            CommonDialog dia = new CommonDialog(HistoryActivity.this, "", "确定要清除全部历史记录吗？\n清除后无法找回", "确定", "取消", new ActionCallback() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onDismiss() {
                    clearDialog.showDialog();
                    historyAdapter.deleteAll();
                }
            });
            dia.show();
            dia.setCancelable(false);
            return;
        }
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        initViews();
        //弹框提示
        if (AppPrefs.getInstance().getBoolean("SHOW_HISTORY_DIALOG")) {
            //只弹一次
            new PaintingStatusDialog(this, "使用除“生成画作”以外功能产生的记录将显示在这里哦~").showDialog();
            // Stored as false right after the hint is shown, so later openings skip it.
            AppPrefs.getInstance().putBoolean("SHOW_HISTORY_DIALOG", false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so changes made elsewhere show up. The first
        // resume follows onCreate's own load and starts no second one beside it.
        if (resumedOnce) {
            loadHistory();
        }
        resumedOnce = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered in initViews; a broadcast after this point must not reload a closed screen.
        unregisterReceiver(localReceiver);
    }

    /**
     * Reapplies the localized title and empty-text strings, then rebinds the adapter rows so they
     * pick up the new language.
     */
    @Override
    public void onLanguageChanged() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.history);
        ((TextView) findViewById(R.id.tv_nodatas)).setText(R.string.his_empty);
        historyList.getAdapter().notifyDataSetChanged();
    }

    public final void resetAfterDelete() {
    }

    /**
     * Rebuilds the groups from the first 24 rows on a worker thread and resets pageIndex to 1. It
     * then posts stepZero or stepOne, followed by stepTwo.
     */
    public final void loadHistory() {
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                historyGroups.clear();
                records.clear();//清除之前查询的数据
                records = new ArrayList<>();//重新指定地址
                historyGroups = new ArrayList<>();//重新指定地址
                // Reset together with the first-page read, so the next load-more continues at
                // offset 24.
                pageIndex = 1;
                //读取本地图库
                records = RepairedPicDao.getInstance().queryPage(0, 24);//查询第一页
                loadedCount = records.size();//已加载的数量
                totalCount = RepairedPicDao.getInstance().countImages();
                List<RepairedPIC> group = new ArrayList<>();
                // Only neighbouring rows are compared. Formatted times A, A, B, A give three
                // groups, [A,A], [B] and [A], because each row is checked against the row just
                // before it.
                for (int index = 0; index < records.size(); index++) {
                    if (index == 0) {//组别为照片的分组
                        group.add(records.get(index));
                        // The group is added to historyGroups as soon as it is created, so rows
                        // appended to it later still appear in that entry.
                        historyGroups.add(group);
                    } else {
                        //1.判断是否年月相等，没变化，接着指定分组
                        if (records.get(index - 1).getCreateTime_format().equals(records.get(index).getCreateTime_format())) {
                            group.add(records.get(index));
                        } else {//2.创建新的分组,添加进去
                            group = new ArrayList<>();
                            group.add(records.get(index));
                            historyGroups.add(group);
                        }
                    }
                }
                // The visibility message is queued first; stepTwo then ends the refresh and hands
                // the data to the adapter.
                if (historyGroups.size() > 0) {
                    uiHandler.sendEmptyMessage(stepZero);
                } else {
                    uiHandler.sendEmptyMessage(stepOne);
                }
                uiHandler.sendEmptyMessage(stepTwo);
            }
        });
    }

    /**
     * Reads the page at pageIndex and groups it on its own. If the page's first row shares a time
     * with the previous page's last row, it starts a new group instead of extending the old one.
     */
    public final void loadNextPage() {
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<RepairedPIC> group = new ArrayList<>();
                List<List<RepairedPIC>> historyGroupsAdd = new ArrayList<>();
                List<RepairedPIC> addRecords = new ArrayList<>();
                //读取本地图库
                addRecords = RepairedPicDao.getInstance().queryPage(pageIndex * 24, 24);
                for (int index = 0; index < addRecords.size(); index++) {
                    if (index == 0) {//组别为照片的分组
                        group.add(addRecords.get(index));
                        historyGroupsAdd.add(group);
                    } else {
                        //1.判断是否年月相等，没变化，接着指定分组
                        if (addRecords.get(index - 1).getCreateTime_format().equals(addRecords.get(index).getCreateTime_format())) {
                            group.add(addRecords.get(index));
                        } else {//2.创建新的分组,添加进去
                            group = new ArrayList<>();
                            group.add(addRecords.get(index));
                            historyGroupsAdd.add(group);
                        }
                    }
                }
                // loadedCount grows here on the worker thread, while pageIndex advances in
                // stepThree on the main thread.
                loadedCount = loadedCount + addRecords.size();
                Message msg = uiHandler.obtainMessage();
                msg.what = stepThree;
                msg.obj = historyGroupsAdd;
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Runs on uiHandler's main-thread looper and dispatches on msg.what. Every background result
     * reaches the views, dialogs and adapter through here.
     */
    public class MessageHandler extends Handler {

        @Override
        public void handleMessage(@NonNull Message msg) {
            Intent intent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
            super.handleMessage(msg);
            switch (msg.what) {
                case stepZero://列表有数据
                    historyList.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    break;
                case stepOne://列表为空
                    historyList.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    break;
                case stepTwo://列表加载数据
                    refreshLayout.finishRefresh(0);
                    historyAdapter.setDatas(historyGroups);
                    // Example: totalCount 30 with 24 rows read enables load-more, while 24 of 24
                    // disables it.
                    if (totalCount > records.size()) {
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    break;
                case stepThree://加载更多
                    List<List<RepairedPIC>> historyGroupsAdd = (List<List<RepairedPIC>>) msg.obj;
                    // Example with totalCount 50: after the second page loadedCount is 48 and
                    // load-more stays on; after the third it is 50 and turns off.
                    if (loadedCount < totalCount) {
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        refreshLayout.setEnableLoadMore(false);
                    }
                    if (historyAdapter != null) {
                        historyAdapter.appendGroups(historyGroupsAdd);
                    }
                    // Advanced only after the page is appended, so the next loadNextPage reads the
                    // following offset.
                    pageIndex += 1;//加载下一页
                    // Ends the footer animation after a delay of 2000 ms.
                    refreshLayout.finishLoadMore(2000);
                    break;
                case stepFour://返回成功
                    backstageDialog.dismissDialog();
                    int pos = msg.arg1;
                    String path = (String) msg.obj;
                    // Stores the returned path through RepairedPicDao, passing the position from
                    // arg1 as the first argument.
                    RepairedPicDao.getInstance().updatePathById(pos, path);//修改文件路径
                    ConsultDialog consultDialog = new ConsultDialog(HistoryActivity.this);
                    // If the user left with back and the app context is no longer this activity,
                    // the dialog offers a button that sets AppConfig.isHotfixEnabled and opens
                    // HomeActivity. In every other case it shows the plain success title with a
                    // confirm button.
                    if (inBackstage){
                        if (AppTu.getInstance().getAppContext() != HistoryActivity.this) {
                            consultDialog.setButtonText(getResources().getString(R.string.dialog_consult_see));
                            consultDialog.setTitle(getResources().getString(R.string.dialog_consult_video_success));
                            consultDialog.setListener(new ConsultDialog.ConsultListener() {
                                @Override
                                public void onConsult() {
                                    AppConfig.isHotfixEnabled = true;
                                    AppTu.getInstance().getAppContext().startActivity(new Intent(HistoryActivity.this, HomeActivity.class));
                                }
                            });
                        } else {
                            consultDialog.setButtonText("确定");
                            consultDialog.setTitle(getResources().getString(R.string.dialog_consult_video_success2));
                        }
                    }else {
                        consultDialog.setButtonText("确定");
                        consultDialog.setTitle(getResources().getString(R.string.dialog_consult_video_success2));
                    }
                    consultDialog.showDialog();
                    if (historyAdapter != null) {
                        RepairVideosSingle.get().removeItem(pos);
                        resetAfterDelete();
                    }
                    break;
                case stepFive://返回失败
                    // Closes the waiting dialog before the failure dialog is shown.
                    backstageDialog.dismissDialog();
                    int pos1 = msg.arg1;
                    RepairVideosSingle.get().removeItem(pos1);
                    ConsultDialog consultDialog1 = new ConsultDialog(HistoryActivity.this);
                    consultDialog1.setButtonText("确定");
                    consultDialog1.setTitle(getResources().getString(R.string.dialog_consult_video_fail));
                    consultDialog1.showDialog();
                    if (historyAdapter != null) {
                        RepairVideosSingle.get().removeItem(pos1);
                        resetAfterDelete();
                    }
                    break;
                case stepSix:
                    backstageDialog.showDialog();
                    break;
                //修改当前列表
                case 0x111:
                    // Leaves edit mode, shows the empty text and dismisses the clearDialog opened
                    // by the clear-all action.
                    historyAdapter.setEditMode(false);
                    topRightButton.setVisibility(View.VISIBLE);
                    deleteBar.setVisibility(View.GONE);
                    eliminateBar.setVisibility(View.GONE);
                    historyList.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    clearDialog.dismissDialog();
                    break;
            }
        }
    }

    /**
     * Any broadcast with the action registered in initViews reloads the list from the first page,
     * until onDestroy unregisters it.
     */
    public class  LocatiopnBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            loadHistory();
        }
    }
}
