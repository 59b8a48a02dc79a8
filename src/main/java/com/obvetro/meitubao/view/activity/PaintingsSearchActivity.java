/*
 * Searches paintings by keyword and shows the results in a two-column staggered grid with paged
 * loading and inline video playback; random recommendations fill the grid at start. Network work
 * runs in RecommendTask and SearchTask on a shared thread pool, and each task posts its outcome to
 * uiHandler, which swaps or appends adapter data and toggles the empty view and load-more.
 * holderMap is the shared record of holders whose video is set up or playing: it is filled on idle
 * scroll, on resume and by onVideoReady, paused on drag, stopped on pause, and cleared whenever
 * the list is replaced. The page counter is reset by performSearch, raised by load-more, lowered
 * after a failed load-more and overwritten by the detail screen's result.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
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
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.adapter.StaggerdPaintingsAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener and as the adapter's PaintingsListener, so the adapter reports
 * taps, video readiness and layout requests back here.
 */
public class PaintingsSearchActivity extends BaseActivity implements View.OnClickListener, StaggerdPaintingsAdapter.PaintingsListener {
    public RecyclerView recyclerView;
    public StaggeredGridLayoutManager layoutManager;
    public StaggerdPaintingsAdapter adapter;
    public String searchKeyword;
    /**
     * Values for Message.what posted by the tasks; each selects one branch of uiHandler's switch.
     */
    public final int MSG_LOAD_SUCCESS_TOP = 0x101;
    public final int MSG_LOAD_FAILED = 0x102;
    public final int MSG_SEARCH_SUCCESS = 0x103;
    public final int MSG_SEARCH_FAILED = 0x104;
    public final int MSG_LOAD_MORE_SUCCESS = 0x105;
    /**
     * One-based index of the last result page requested for the current keyword.
     */
    public int page = 1;
    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to this activity, so
     * destroying an older instance does not clear a newer one.
     */
    public static PaintingsSearchActivity instance = null;
    /**
     * Keys are adapter positions, so entries are only meaningful for the current data; every
     * branch that replaces the list clears the map first or right after.
     */
    public Map<Integer, StaggerdPaintingsAdapter.Holder> holderMap = new HashMap<>();
    public EditText searchInput;
    /**
     * Key used both for the hint read from the launching intent and for the text returned in
     * onBackPressed; EXTRA_SEARCH_TEXT holds the same string.
     */
    public static String EXTRA_SEARCH_MSG = "SearchMsg";
    public static String EXTRA_SEARCH_TEXT = EXTRA_SEARCH_MSG;
    public SmartRefreshLayout refreshLayout;
    public ImageView toppingButton;
    public TextView emptyView;
    public ImageView vipIcon;
    public NestedScrollView scrollView;
    public ConstraintLayout label3Layout;
    public ConstraintLayout labelLayout;
    /**
     * Id of the painting last found by scrollToPainting; stays null until a match occurs.
     */
    public String lastLocatedId = null;
    /**
     * Request code matched in onActivityResult to recognise the detail screen's result.
     */
    public final int REQUEST_CODE_DETAIL = 0x66;

    /**
     * Returns null before onCreate has run or after this instance was destroyed.
     */
    public static PaintingsSearchActivity getInstance() {
        return instance;
    }

    @SuppressLint("HandlerLeak")
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A fresh search replaces the whole list and hides both label layouts in favour of
                // the refresh layout.
                case MSG_SEARCH_SUCCESS:
                    refreshLayout.finishLoadMore();
                    label3Layout.setVisibility(View.GONE);
                    labelLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    List<RepairedPIC> data = (List<RepairedPIC>) msg.obj;
                    // For a null or empty result the placeholder shows and the previous items are
                    // removed.
                    if (data == null || data.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setEnableLoadMore(false);
                        holderMap.clear();
                        adapter.setData(new ArrayList<RepairedPIC>());
                    } else {
                        emptyView.setVisibility(View.GONE);
                        refreshLayout.setEnableLoadMore(true);
                        holderMap.clear();
                        adapter.setData(data);
                    }
                    break;
                // arg1 is 1 for a load-more and 0 for a fresh search, and arg2 is the page the
                // task requested. Example: page 3, load-more raises it to 4, the request fails
                // with arg2 4, so page returns to 3; if another load-more has already moved page
                // to 5, the check fails and page is kept.
                case MSG_SEARCH_FAILED:
                    ToastUtils.showToastInApp("获取画作失败，请重新填写搜索词~");
                    // A failed load-more gives its page back so the next attempt asks for it again.
                    if (msg.arg1 == 1 && page == msg.arg2) {
                        page--;
                    }
                    // The placeholder only appears when nothing is shown; a failed load-more
                    // leaves the items already loaded.
                    if (adapter.getItemCount() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setEnableLoadMore(false);
                    }
                    refreshLayout.finishLoadMore();
                    break;
                // Recommendations replace the list but leave load-more off, as set in initViews,
                // so paging only starts after a search.
                case MSG_LOAD_SUCCESS_TOP:
                    List<RepairedPIC> dataTop = (List<RepairedPIC>) msg.obj;
                    adapter.setData(dataTop);
                    holderMap.clear();
                    break;
                case MSG_LOAD_FAILED:
                    ToastUtils.showToastInApp("获取画作失败，请稍后重试~");
                    break;
                // New items are appended after the current last position; an empty page is treated
                // as the end of results and turns load-more off.
                case MSG_LOAD_MORE_SUCCESS:
                    emptyView.setVisibility(View.GONE);
                    refreshLayout.finishLoadMore();
                    label3Layout.setVisibility(View.GONE);
                    labelLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    List<RepairedPIC> dataMore = (List<RepairedPIC>) msg.obj;
                    if (dataMore == null || dataMore.size() == 0) {
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        adapter.addMoreData(adapter.getItemCount(), dataMore);
                        refreshLayout.setEnableLoadMore(true);
                    }
                    break;
            }
        }
    };

    /**
     * Fetches random paintings on a pool thread and reports either the list or a failure to
     * uiHandler.
     */
    public class RecommendTask implements Runnable {
        @Override
        public void run() {
            try {
                List<RepairedPIC> data = MeituApi.getInstance().getRandomPaintings();
                Message message = uiHandler.obtainMessage();
                message.what = MSG_LOAD_SUCCESS_TOP;
                message.obj = data;
                uiHandler.sendMessage(message);
            } catch (AppException e) {
                uiHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs one search request; built on the main thread so that it captures the current page and
     * keyword before running on the pool.
     */
    public class SearchTask implements Runnable {
        /**
         * Chooses between the append and replace success messages and sets the failure flag
         * carried in arg1.
         */
        public boolean addMore;
        private final String taskKeyword;
        private final int taskPage;

        public SearchTask(String key, boolean addMore) {
            // The constructor writes the activity-wide searchKeyword and keeps its own copy of the
            // keyword and page, which run() uses. onPicClicked
            // later passes the same keyword on.
            searchKeyword = key;
            this.addMore = addMore;
            taskKeyword = key;
            taskPage = page;
        }

        @Override
        public void run() {
            try {
                // This runs on a pool thread. performSearch sets page to 1 and the load-more
                // listener increments it before queuing, so the request uses the page captured
                // when the task was built.
                List<RepairedPIC> data = MeituApi.getInstance().searchPaintings(taskKeyword, taskPage);
                Message message = uiHandler.obtainMessage();
                if (addMore) {
                    message.what = MSG_LOAD_MORE_SUCCESS;
                } else {
                    message.what = MSG_SEARCH_SUCCESS;
                }
                message.obj = data;
                uiHandler.sendMessage(message);
            } catch (AppException e) {
                // obtainMessage packs the load-more flag and the requested page so the handler can
                // decide whether to roll page back.
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_SEARCH_FAILED, addMore ? 1 : 0, taskPage));
                e.printStackTrace();
            }
        }
    }

    /**
     * Top and bottom always get spacing; even adapter positions get right spacing and odd ones
     * left spacing. Example: spacing 10, leftSpacing 5 gives position 0 right 10 and position 1
     * left 5.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;
        public int leftSpacing;

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = spacing;
            outRect.bottom = spacing;
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.right = spacing;
            } else {
                outRect.left = leftSpacing;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paintings_search);
        instance = this;
        initViews();
        initRecyclerView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHandler != null) {
            // Drops messages already queued so their views are not updated after destruction.
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!holderMap.isEmpty()) {
            for (int key : holderMap.keySet()) {
                StaggerdPaintingsAdapter.Holder holder = holderMap.get(key);
                if (holder != null) {
                    holder.stopVideo();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        holderMap.clear();
        int[] lastPositions = layoutManager.findLastVisibleItemPositions(null);
        final int last = lastPositions[0];
        int[] firstPositions = layoutManager.findFirstVisibleItemPositions(null);
        final int first = firstPositions[0];
        if (first >= 0 && last >= 0 && last < adapter.getItemCount()) {
            for (int i = first; i <= last; i++) {
                StaggerdPaintingsAdapter.Holder holder = (StaggerdPaintingsAdapter.Holder) recyclerView.findViewHolderForAdapterPosition(i);
                RepairedPIC paintings = adapter.getItems().get(i);
                if (holder != null && paintings != null) {
                    adapter.setupVideo(holder, paintings);
                    holderMap.put(i, holder);
                }
            }
        }
    }

    /**
     * Binds views and listeners; the hint taken from the intent becomes the keyword whenever the
     * input is empty.
     */
    public final void initViews() {
        vipIcon = findViewById(R.id.iv_vip);
        Glide.with(this).asGif().load(R.mipmap.icon_vip).into(vipIcon);
        toppingButton = findViewById(R.id.iv_topping);
        toppingButton.setOnClickListener(this);
        scrollView = findViewById(R.id.scroll);
        emptyView = findViewById(R.id.tv_notpatings);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_vip).setOnClickListener(this);
        label3Layout = findViewById(R.id.cli_label3);
        labelLayout = findViewById(R.id.cli_label);
        searchInput = findViewById(R.id.et_search);
        if (getIntent() != null && getIntent().getStringExtra(EXTRA_SEARCH_MSG) != null) {
            String msg = getIntent().getStringExtra(EXTRA_SEARCH_MSG);
            searchInput.setHint(msg);
        }
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false lets the editor's default handling continue after the search
                // starts.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftKeyboard2();
                    performSearch();
                }
                return false;
            }
        });
        recyclerView = findViewById(R.id.recyclreView_search);
        findViewById(R.id.cli_label).setOnClickListener(this);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh stays off; load-more stays off until a search returns items.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        findViewById(R.id.iv_search).setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
                // Page is raised before the task is built so the task captures the new page; the
                // keyword uses the same text-or-hint fallback as performSearch, without the empty
                // check.
                page++;
                String key = "";
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                    key = searchInput.getText().toString();
                } else {
                    key = searchInput.getHint().toString();
                }
                fetchSearchResults(key, true);
            }
        });
    }

    /**
     * Uses the application-level input service; if the decor view does not exist yet, nothing is
     * hidden.
     */
    public void hideSoftKeyboard2() {
        // 隐藏软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) AppTu.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = getWindow().peekDecorView();
        if (null != v)
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public final void initRecyclerView() {
        adapter = new StaggerdPaintingsAdapter(this, this, 2);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops the manager from moving items between spans on its own; the idle
        // handler below triggers realignment explicitly.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setHasFixedSize(true);
        // No item animator, so appends and data swaps redraw without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StaggeredDividerItemDecoration(this, 10.0F, 2));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Any drag pauses every tracked video and forgets them; the idle branch picks up
                // whichever are visible once scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (!holderMap.isEmpty()) {
                        for (int key : holderMap.keySet()) {
                            StaggerdPaintingsAdapter.Holder holder = holderMap.get(key);
                            if (holder != null) {
                                holder.pauseVideo();
                            }
                        }
                    }
                    holderMap.clear();
                }

                // On idle, walks the first span's visible range and starts video only for items
                // whose release type equals the fixed video label, recording each in holderMap.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = layoutManager.findFirstVisibleItemPositions(null)[0];
                    int last = layoutManager.findLastVisibleItemPositions(null)[0];
                    for (int i = first; i <= last; i++) {
                        if (i < 0 || i >= adapter.getItemCount()) {
                            continue;
                        }
                        StaggerdPaintingsAdapter.Holder holder = (StaggerdPaintingsAdapter.Holder) recyclerView.findViewHolderForAdapterPosition(i);
                        RepairedPIC item = adapter.getItems().get(i);
                        if (holder != null && !TextUtils.isEmpty(item.getRelease_type()) && item.getRelease_type().equals("视频")) {
                            holderMap.put(i, holder);
                            holder.startVideo();
                        }
                    }
                }
                int spanCount = 2;
                int[] firstCompletelyVisiblePositions = new int[spanCount];
                layoutManager.findFirstCompletelyVisibleItemPositions(firstCompletelyVisiblePositions);
                // firstCompletelyVisiblePositions holds the first completely visible position
                // of each span. With GAP_HANDLING_NONE the manager does not rebalance
                // columns itself. When either span's first fully visible item is position 1, span
                // assignments are recomputed so the two columns realign near the top.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    boolean needRefresh = false;
                    for (int index : firstCompletelyVisiblePositions) {
                        if (index == 1) {
                            needRefresh = true;
                            break;
                        }
                    }
                    if (needRefresh) {
                        layoutManager.invalidateSpanAssignments();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                int spanCount = layoutManager.getSpanCount();
                int[] lastpos = new int[spanCount];
                if (spanCount > 0) {
                    layoutManager.findLastVisibleItemPositions(lastpos);
                    // Uses the larger of the first and last span's last visible position. Example:
                    // {6, 4} gives 6, which is over 5, so the back-to-top button shows.
                    int maxIndex = Math.max(lastpos[0], lastpos[spanCount - 1]);
                    if (maxIndex > 5) {
                        toppingButton.setVisibility(View.VISIBLE);
                    } else {
                        toppingButton.setVisibility(View.GONE);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        loadRecommendations();
    }

    @Override
    public void onPicSelected(RepairedPIC info) {
    }

    @Override
    public void onPicClicked(RepairedPIC info, int position) {
        // Shares the full item list through PaintingCache and passes the tapped position, current
        // page and keyword, so the detail screen can continue the same search.
        Intent intent = new Intent(this, CommunityPaintingsActivity.class);
        Bundle bundle = new Bundle();
        PaintingCache.getInstance().setPaintings(adapter.getItems());
        intent.putExtra("type", position);
        intent.putExtra("JUMP_TYPE_PAGE",page);
        intent.putExtra("JUMP_TYPE_ACTIVITY",1);
        intent.putExtra("msgString",searchKeyword);
        intent.putExtra("JUMP_TYPE_CONNECT",1);
        startActivityForResult(intent, REQUEST_CODE_DETAIL);
        overridePendingTransition(R.anim.anim_translate_in,R.anim.anim_translate_out);
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Adopts the page reported by the detail screen, defaulting to 1, so a later load-more
        // continues from there. Example: it returns 4, so the next load-more asks for 5.
        if (requestCode == REQUEST_CODE_DETAIL) {
            if (resultCode == RESULT_OK && data != null) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                int lastPage = data.getIntExtra("page",1);
                page = lastPage;
                adapter.notifyDataSetChanged();
                recyclerView.requestLayout();
            }
        }
    }

    /**
     * Queues a SearchTask; the constructor runs here on the calling thread and captures the
     * keyword and page.
     */
    public final void fetchSearchResults(String key, boolean addMore) {
        ThreadPoolOperator.getInstance().execute(new SearchTask(key, addMore));
    }

    /**
     * Ignores null or empty ids and ids equal to the last one located, so repeated calls do not
     * restart the scroll.
     */
    public void scrollToPaintingIfChanged(String paintingsId) {
        if (!TextUtils.isEmpty(paintingsId)) {
            if (lastLocatedId == null) {
                scrollToPainting(paintingsId);
            } else {
                if (!lastLocatedId.equals(paintingsId)) {
                    scrollToPainting(paintingsId);
                }
            }
        }
    }

    /**
     * Linear search for the first item with a matching id; with no match, neither the scroll nor
     * lastLocatedId changes.
     */
    public final void scrollToPainting(String paintingsId) {
        List<RepairedPIC> paintings = adapter.getItems();
        for (int i = 0; i < paintings.size(); i++) {
            if (!TextUtils.isEmpty(paintings.get(i).getPaintingsId())) {
                if (paintings.get(i).getPaintingsId().equals(paintingsId)) {
                    lastLocatedId = paintingsId;
                    recyclerView.smoothScrollToPosition(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                performSearch();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_vip:
                openVipPage();
                break;
            case R.id.iv_topping:
                recyclerView.scrollToPosition(0);
                break;
            // Tapping the label layout reloads the random recommendations.
            case R.id.cli_label:
                loadRecommendations();
                break;
        }
    }

    public final void loadRecommendations() {
        ThreadPoolOperator.getInstance().execute(new RecommendTask());
    }

    /**
     * Empty input falls back to the hint; a non-empty keyword resets page to 1, scrolls to the top
     * and starts a replacing search.
     */
    public final void performSearch() {
        String key = "";
        if (!TextUtils.isEmpty(searchInput.getText().toString())) {
            key = searchInput.getText().toString();
        } else {
            key = searchInput.getHint().toString();
        }
        if (!TextUtils.isEmpty(key)) {
            page = 1;
            hideSoftKeyboard();
            recyclerView.scrollToPosition(0);
            fetchSearchResults(key, false);
        } else {
            ToastUtils.showToastInApp("请输入关键词~");
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SEARCH_MSG,searchInput.getText().toString());
        setResult(RESULT_OK,intent);
        finish();
    }

    /**
     * Opens the payment screen with a fixed type and an origin label for this search page.
     */
    public final void openVipPage() {
        Intent i_login = new Intent(this, PayVipActivity.class);
        i_login.putExtra("PAY_TYPE", 0);
        i_login.putExtra("extra_order_from", "画作搜索");
        startActivity(i_login);
    }

    @Override
    public void requestLayout() {
        recyclerView.requestLayout();
    }

    @Override
    public void onDataLoaded(int first) {
        recyclerView.scrollToPosition(first);
    }

    @Override
    public void onLoadMoreDone() {
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onVideoReady(int position, StaggerdPaintingsAdapter.Holder holder) {
        // Records the holder whose video is ready so drag, pause and resume handling reach it.
        holderMap.put(position, holder);
    }
}
