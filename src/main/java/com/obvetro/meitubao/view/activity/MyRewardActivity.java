/*
 * Lists the current user's rewards with pull-to-refresh and paged load-more, and puts a newly
 * published reward at the top. MeituApi calls run on ThreadPoolOperator and report to the handler
 * with message codes: 0 and 1 are first-page success and failure, 2 and 3 are next-page success
 * and failure. page and loadingMore are the paging state shared by the worker runnables and the
 * handler. Publishing opens PublishRewardActivity with request code 100 and reads a "reward_item"
 * extra from its result.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adapter.RewardAdapter;
import com.obvetro.meitubao.model.LocalResource;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyRewardActivity extends BaseActivity implements View.OnClickListener {
    // ==================== UI ====================
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public RewardAdapter adapter;
    public LoadingDialog2 loadingDialog;

    // ==================== 数据 ====================
    public int page = 1;
    public Integer lastId = null;
    /**
     * Set before a next-page request and cleared only when that request's result (code 2 or 3) is
     * handled, so at most one load-more runs at a time.
     */
    public boolean loadingMore = false;
    public int offset = 0;

    // ==================== Handler ====================
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // A non-empty first page replaces the adapter contents and enables load-more; a
                // null or empty page shows the empty view and disables load-more, since there is
                // nothing to page from.
                case 0:
                    loadingDialog.dismissDialog();
                    List<LocalResource> list = (List<LocalResource>) msg.obj;
                    if (list != null && !list.isEmpty()) {
                        adapter.setItems(list);
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        adapter.setItems(new ArrayList<>());
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setEnableLoadMore(false);
                    }
                    refreshLayout.finishRefresh();
                    break;
                // First-page failure shows the exception message and leaves the current list as it
                // was.
                case 1:
                    loadingDialog.dismissDialog();
                    ToastUtils.showToastInApp((String) msg.obj);
                    refreshLayout.finishRefresh();
                    break;

                // An empty or null next page marks the end and disables load-more; the local page
                // here hides the field of the same name.
                case 2:
                    List<LocalResource> page = (List<LocalResource>) msg.obj;
                    if (page == null || page.isEmpty()) {
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        adapter.appendItems(page);
                        refreshLayout.setEnableLoadMore(true);
                    }
                    refreshLayout.finishLoadMore();
                    loadingMore = false;
                    break;

                // The worker has already rolled page back, so the next load-more asks for the same
                // page again.
                case 3:
                    ToastUtils.showToastInApp((String) msg.obj);
                    refreshLayout.finishLoadMore();
                    loadingMore = false;
                    break;
            }
            return true;
        }

    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reward);

        initViews();
        loadFirstPage();
    }

    // ==================== 初始化 ====================
    public final void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.tv_publish).setOnClickListener(this);

        emptyView = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RewardAdapter(this, true,true,true, true);
        recyclerView.setAdapter(adapter);

        loadingDialog = new LoadingDialog2(this, "加载中...", false, false, false);

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
        refreshLayout.setOnLoadMoreListener(layout -> onLoadMore(layout));
    }

    // ==================== 点击 ====================
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_publish) {
            Intent intent = new Intent(this, PublishRewardActivity.class);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Drops result messages already queued so they are not applied to a destroyed activity's
     * views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    // ==================== 加载 ====================
    public final void loadFirstPage() {
        loadingDialog.showDialog();
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses page as it stands: 1 at start and after onRefresh resets it.
                    List<LocalResource> list = MeituApi.getInstance().getRewardsByUser(page, lastId, Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = list;
                    handler.sendMessage(message);
                } catch (AppException e) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }
            }
        });

    }

    public final void loadNextPage() {
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // page is advanced on the worker thread before the request and is rolled
                    // back when the request fails.
                    List<LocalResource> list = MeituApi.getInstance().getRewardsByUser(++page, lastId, Integer.valueOf(UserSessionManager.getCurrentUser().getId()));
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = list;
                    handler.sendMessage(message);
                } catch (AppException e) {
                    // Undoes the pre-increment: page 3, a failed request for page 4, back to 3,
                    // and the retry asks for 4 again.
                    page--;
                    Message message = Message.obtain();
                    message.what = 3;
                    message.obj = e.getMessage();
                    handler.sendMessage(message);
                }

            }
        });

    }
    /**
     * Starts over at page 1 and replaces the list through code 0; loadingMore is not touched here.
     */
    private void onRefresh(RefreshLayout layout) {
        page = 1;
        loadFirstPage();
    }

    /**
     * Ignores the gesture while a load-more is outstanding.
     */
    private void onLoadMore(RefreshLayout layout) {
        if (loadingMore) return;
        loadingMore = true;
        loadNextPage();
    }

    // ==================== 发布结果 ====================
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful publish that carries a reward is handled: it is prepended, the list
        // scrolls to the top, and the empty view gives way to the list if it was showing.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            LocalResource reward = (LocalResource) data.getSerializableExtra("reward_item");
            if (reward != null) {
                adapter.prependItem(reward);
                recyclerView.scrollToPosition(0);
                if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
