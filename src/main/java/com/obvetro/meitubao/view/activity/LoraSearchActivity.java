/*
 * Shows a two-column staggered grid of paintings found either by a video type or by a model/style
 * id, with pull-to-refresh and paging. onCreate reads the search parameters from the intent, then
 * initViews and setupList wire the views and start the first PaintingsLoadTask on the thread pool.
 * Each task calls MeituApi for the current page and posts the outcome to uiHandler, which replaces
 * the list (mode 0) or appends to it (mode 1) on the main thread. The holders map is shared by the
 * scroll, pause and resume callbacks and the adapter's onVideoReady to track which visible cells
 * play video. The static instance lets other screens push like and collect updates back through
 * updatePaintingCounts.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.StaggeredDividerItemDecoration;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.adapter.StaggerdPaintingsAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 模型搜索画作展示页面
 */

public class LoraSearchActivity extends BaseActivity implements View.OnClickListener, StaggerdPaintingsAdapter.PaintingsListener {
    /**
     * Search ids read from the intent; 0 is the default when an extra is absent and means that
     * kind of id was not given.
     */
    public int searchModelId;
    public int searchLoraId;
    public String searchName;

    /**
     * True searches by videoType; false searches by searchModelId and searchLoraId. onCreate
     * overwrites this with false when the extra is missing.
     */
    public boolean searchTypeFlag = true;
    public String videoType;

    public RecyclerView recyclerView;
    public TextView emptyView;
    public SmartRefreshLayout refreshLayout;
    public TextView searchText;
    public StaggerdPaintingsAdapter adapter;
    public ImageView vipIcon;
    public ImageView toppingIcon;

    public StaggeredGridLayoutManager layoutManager;
    public List<RepairedPIC> pics = new ArrayList();

    /**
     * Message codes that uiHandler switches on; PaintingsLoadTask sends the success and error
     * codes.
     */
    public final int msgFetchFailed = 0x0102;
    public final int msgFetchSuccess = 0x0103;
    public final int msgFetchError = 0x0104;

    // 分页加载控制
    public int page = 1;
    // 保存列表中可见项目的视频等等核心
    public Map<Integer, StaggerdPaintingsAdapter.Holder> holders = new HashMap();
    // 滚动的控制条目基数
    public String lastScrolledId = null;

    // 界面跳转判断
    public static String searchModelIdKey = "SearchModelId";
    public static String searchLoraIdKey = "SearchLoraId";
    public static String searchNameKey = "SearchName";
    public static String searchTypeKey = "SearchType";
    public static String videoTypeKey = "VideoType";
    // The home tag chips name the same keys by what the tag is.
    public static String EXTRA_MODEL_ID = searchModelIdKey;
    public static String EXTRA_STYLE_ID = searchLoraIdKey;
    public static String EXTRA_TAG_NAME = searchNameKey;
    public static String EXTRA_IS_OTHER_TYPE = searchTypeKey;
    public static String EXTRA_OTHER_TYPE_ID = videoTypeKey;

    /**
     * Set in onCreate to the most recently created screen and returned by getInstance.
     */
    public static LoraSearchActivity instance;
    /**
     * Matched in onActivityResult to recognise the detail screen's reply.
     */
    public final int requestCode = 102;

    @Override
    public void onPicClicked(RepairedPIC pic, int position) {
        Intent intent = new Intent(this, CommunityPaintingsActivity.class);
        PaintingCache.getInstance().setPaintings(adapter.getItems());
        intent.putExtra("JUMP_TYPE_ACTIVITY", 2);
        intent.putExtra("JUMP_TYPE_CONNECT", 2);
        intent.putExtra("type", position);
        intent.putExtra(searchModelIdKey, searchModelId);
        intent.putExtra(searchLoraIdKey, searchLoraId);
        intent.putExtra(videoTypeKey, videoType);
        intent.putExtra(searchTypeKey,searchTypeFlag);
        intent.putExtra("JUMP_TYPE_PAGE",page);
        startActivityForResult(intent, requestCode);
        this.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    @Override
    public void onPicSelected(RepairedPIC pic) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            page = data.getIntExtra("page", 1);
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case msgFetchFailed: {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    ToastUtils.showToastInApp("获取画作失败，请稍后重试~");
                }
                break;
                case msgFetchSuccess: {
                    int mode = msg.arg1;
                    // Load-more is switched off after each success; the scroll listener turns it
                    // back on only when the list reaches the bottom while scrolling down.
                    refreshLayout.setEnableLoadMore(false);

                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    refreshLayout.setVisibility(View.VISIBLE);

                    List<RepairedPIC> pics = (List) msg.obj;

                    // Mode 0 replaces the list: an empty result shows the empty view, and a
                    // non-empty one drops the old holders, whose positions referred to the
                    // replaced items. Mode 1 appends at the end, even when the new page is empty.
                    if (mode == 0) {
                        if (pics.size() > 0) {
                            adapter.setData(pics);
                            holders.clear();
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        adapter.addMoreData(adapter.getItemCount(), pics);
                    }
                }
                break;
                case msgFetchError: {
                    // Only a failed load-more undoes its page increment, so the retry asks for the
                    // same page: a failure on page 3 sets page back to 2, and the next load-more
                    // requests 3 again.
                    if (msg.arg1 == 1 && page > 1) {
                        page--;
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.finishLoadMore();
                    refreshLayout.setEnableLoadMore(false);
                    refreshLayout.setVisibility(View.VISIBLE);
                    // The empty view appears only when nothing has been loaded; an error while
                    // items are shown keeps them.
                    if (adapter.getItems().size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    refreshLayout.finishLoadMore();
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_vip:
                openVipPage();
                break;
            case R.id.iv_topping:
                // 置顶
                recyclerView.scrollToPosition(0);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView add any
        // content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lora_search);

        if (getIntent() != null) {
            searchModelId = getIntent().getIntExtra(LoraSearchActivity.searchModelIdKey, 0);
            searchLoraId = getIntent().getIntExtra(LoraSearchActivity.searchLoraIdKey, 0);
            searchName = getIntent().getStringExtra(LoraSearchActivity.searchNameKey);
            videoType = getIntent().getStringExtra(LoraSearchActivity.videoTypeKey);
            searchTypeFlag = getIntent().getBooleanExtra(searchTypeKey,false);
        }
        instance = this;
        initViews();
        setupList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending results so a late fetch does not touch views of a destroyed screen.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops every tracked video while the screen is hidden; onResume rebuilds the map.
        if (!holders.isEmpty()) {
            for (Integer position : holders.keySet()) {
                StaggerdPaintingsAdapter.Holder holder = holders.get(position);
                if (holder != null) {
                    holder.stopVideo();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 控制播放容器
        int[] start = layoutManager.findFirstVisibleItemPositions(null);
        int[] end = layoutManager.findLastVisibleItemPositions(null);
        int first = start[0];
        int last = end[0];
        holders.clear();
        if (first >= 0 && last >= 0) {
            // Guards against positions beyond the adapter's current list; each bound holder gets
            // its video set up again and is tracked.
            if (last < adapter.getItemCount()) {
                for (int i = first; i <= last; i++) {
                    StaggerdPaintingsAdapter.Holder holder = (StaggerdPaintingsAdapter.Holder) recyclerView.findViewHolderForAdapterPosition(i);
                    RepairedPIC pic = adapter.getItems().get(i);
                    if (holder != null && pic != null) {
                        adapter.setupVideo(holder, pic);
                        holders.put(i, holder);
                    }
                }
            }
        }
    }

    /**
     * Must run before setupList, which uses these views; the top button's listener is added there.
     */
    public final void initViews() {
        vipIcon = findViewById(R.id.iv_vip);
        Glide.with(this).asGif().load(R.mipmap.icon_vip).into(vipIcon);
        toppingIcon = findViewById(R.id.iv_topping);
        emptyView = findViewById(R.id.tv_notpatings);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_vip).setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclreView_search);
        refreshLayout = findViewById(R.id.refreshLayout);
        searchText = findViewById(R.id.tv_search);
    }

    public final void setupList() {
        toppingIcon.setOnClickListener(this);
        searchText.setText("#" + searchName);
        // When both ids are set, the style colour wins because it is applied second.
        if (searchModelId != 0) {
            searchText.setTextColor(getResources().getColor(R.color.search_model_tv_color));
        }
        if (searchLoraId != 0) {
            searchText.setTextColor(getResources().getColor(R.color.search_lora_tv_color));
        }

        emptyView.setVisibility(View.GONE);

        refreshLayout.finishLoadMore();
        refreshLayout.setVisibility(View.VISIBLE);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Refresh starts over at page 1 with mode 0, replacing the list.
                page = 1;
                ThreadPoolOperator.getInstance().execute(new PaintingsLoadTask(0));
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The increment happens first because the task reads page when it runs, not when
                // it is created.
                page++;
                ThreadPoolOperator.getInstance().execute(new PaintingsLoadTask(1));
            }
        });
        // Kept off until the scroll listener sees the bottom, so the footer does not load on its
        // own.
        refreshLayout.setEnableLoadMore(false);

        adapter = new StaggerdPaintingsAdapter(this, this, 3);
        // Two vertical columns; with gap handling off, items do not move between columns by
        // themselves, and the scroll listener re-balances them by hand.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setHasFixedSize(true);
        // No item animator, so replaced or appended items appear without animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StaggeredDividerItemDecoration(this, 10f, 2));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) LoraSearchActivity.this.recyclerView.getLayoutManager();
                int spanCount = layoutManager.getSpanCount();
                int[] lastVisibleItem = new int[spanCount];
                if (spanCount > 0) {
                    layoutManager.findLastVisibleItemPositions(lastVisibleItem);
                    // Takes the larger last-visible position of the two columns; for [6,7] the
                    // value is 7, which is above 5, so the top button shows.
                    int toppingIndex = Math.max(lastVisibleItem[0], lastVisibleItem[spanCount - 1]);
                    if (toppingIndex > 5) {
                        toppingIcon.setVisibility(View.VISIBLE);
                    } else {
                        toppingIcon.setVisibility(View.GONE);
                    }
                }
                // Moving down and unable to scroll further means the end of the list is reached,
                // which enables and triggers load-more.
                if (dy > 0 && !LoraSearchActivity.this.recyclerView.canScrollVertically(1)) {
                    refreshLayout.setEnableLoadMore(true);
                    refreshLayout.autoLoadMore();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A drag pauses every tracked video and forgets them, since the visible set is
                // about to change.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (!holders.isEmpty()) {
                        for (Integer position : holders.keySet()) {
                            StaggerdPaintingsAdapter.Holder holder = holders.get(position);
                            if (holder != null) {
                                holder.pauseVideo();
                            }
                        }
                    }
                    holders.clear();
                }
                // At rest, videos start only for visible items whose release type is "视频"; like
                // onResume, the range comes from the first column's values.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int[] start = layoutManager.findFirstVisibleItemPositions(null);
                    int[] end = layoutManager.findLastVisibleItemPositions(null);
                    int first = start[0];
                    int last = end[0];
                    for (int i = first; i <= last; i++) {
                        // Skips -1 and positions beyond the list, which can occur while data
                        // changes.
                        if(i>=0 && i < adapter.getItemCount()) {
                            StaggerdPaintingsAdapter.Holder holder = (StaggerdPaintingsAdapter.Holder) recyclerView.findViewHolderForAdapterPosition(i);
                            RepairedPIC pic = adapter.getItems().get(i);
                            if (holder != null && !TextUtils.isEmpty(pic.getRelease_type()) && pic.getRelease_type().equals("视频")) {
                                holders.put(i, holder);
                                holder.startVideo();
                            }
                        }
                    }
                }
                // 检测是否是右边item，如果是，则重新布局
                int firstCompletelyVisiblePositions[] = new int[2];
                layoutManager.findFirstCompletelyVisibleItemPositions(firstCompletelyVisiblePositions);
                // When position 1 is the first fully visible item in either column at rest, span
                // assignments are reset so the two columns line up again near the top.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (firstCompletelyVisiblePositions[0] == 1 || firstCompletelyVisiblePositions[1] == 1) {
                        layoutManager.invalidateSpanAssignments();
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        ThreadPoolOperator.getInstance().execute(new PaintingsLoadTask(0));
    }

    @Override
    public void onLoadMoreDone() {
        // Lets the adapter close the load-more footer.
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onVideoReady(int position, StaggerdPaintingsAdapter.Holder holder) {
        // The adapter reports a holder whose video is ready, so it joins the set paused on drag
        // and stopped on pause.
        holders.put(position, holder);
    }

    @Override
    public void onDataLoaded(int position) {
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void requestLayout() {
        recyclerView.requestLayout();
    }

    /**
     * 滚动到选中的画作，仅在首次以及和上次滚动控制项目id不一致时才会触发
     */
    public void scrollToPaintingIfChanged(String currentId) {
        // An empty id is ignored. lastScrolledId changes only when scrollToPaintingId finds the
        // id, so an id not yet in the list is tried again on the next call.
        if (!TextUtils.isEmpty(currentId)) {
            if (lastScrolledId == null) {
                scrollToPaintingId(currentId);
            } else {
                if (!lastScrolledId.equals(currentId)) {
                    scrollToPaintingId(currentId);
                }
            }
        }
    }

    /**
     * 滚动到指定画作所在的位置
     */
    public final void scrollToPaintingId(String currentId) {
        // Linear search; scrolls to the first item with a matching non-empty id and records that
        // id.
        List<RepairedPIC> list = adapter.getItems();
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.isEmpty(list.get(i).getPaintingsId()) && list.get(i).getPaintingsId().equals(currentId)) {
                lastScrolledId = currentId;
                recyclerView.smoothScrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Runs on a pool thread and reads page and the search fields at run time, so changes made
     * before it runs are used. Only AppException is reported to the UI; the success message
     * carries the list in obj and the load mode in arg1.
     */
    public class PaintingsLoadTask implements Runnable {
        public int loadMode;

        public PaintingsLoadTask(int loadMode) {
            this.loadMode = loadMode;
        }

        @Override
        public void run() {
            try {
                List<RepairedPIC> pics;
                if(searchTypeFlag){
                    pics = MeituApi.getInstance().searchPaintingsByVideoType(videoType,page);
                }else{
                    pics = MeituApi.getInstance().searchPaintingsByModelOrLora(searchModelId, searchLoraId, page);
                }
                Message message = uiHandler.obtainMessage();
                message.what = msgFetchSuccess;
                message.arg1 = loadMode;
                message.obj = pics;
                uiHandler.sendMessage(message);
            } catch (AppException e) {
                // The error message carries the load mode in arg1 so the handler knows whether to
                // roll back page.
                uiHandler.sendMessage(uiHandler.obtainMessage(msgFetchError, loadMode, 0));
                e.printStackTrace();
            }
        }
    }

    /**
     * Both rows get spacing above and below; even adapter positions add spacing on the right and
     * odd ones add leftSpacing on the left.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing; // 行间距
        public int leftSpacing; // 左边间距

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // 上下间隔
            outRect.bottom = spacing;
            outRect.top = spacing;

            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.right = spacing;
            } else {
                outRect.left = leftSpacing;
            }
        }
    }

    /**
     * 弹起会员页面
     */
    public final void openVipPage() {
        // Opens the VIP purchase screen with pay type 0, labelling the order as coming from
        // painting search.
        Intent intent = new Intent(this, PayVipActivity.class);
        intent.putExtra("PAY_TYPE", 0);
        intent.putExtra("extra_order_from", "画作搜索");
        startActivity(intent);
    }

    /**
     * 更新点赞和收藏的数量以及点赞和收藏状态
     */
    public void updatePaintingCounts(String count, String type, String paintingsId, boolean status, boolean isOwner){
        // The adapter's list is read on the calling thread but scanned and changed on the UI
        // thread. Type "0" updates the like count and state, any other type the collect count and
        // state; only the first item with that id changes, and only its cell is redrawn.
        List<RepairedPIC> pics = adapter.getItems();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(pics.isEmpty()){
                    return;
                }

                for (int i=0; i<pics.size(); i++){
                    if(!TextUtils.isEmpty(pics.get(i).getPaintingsId()) && pics.get(i).getPaintingsId().equals(paintingsId)){
                        if(type.equals("0")){
                            pics.get(i).setLikeCount(String.valueOf(count));
                            pics.get(i).setLiked(status);
                        }else{
                            pics.get(i).setCollectCount(String.valueOf(count));
                            pics.get(i).setCollect(status);
                        }
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Returns the screen last created by onCreate, or null if none has been created.
     */
    public static LoraSearchActivity getInstance(){
        return instance;
    }
}
