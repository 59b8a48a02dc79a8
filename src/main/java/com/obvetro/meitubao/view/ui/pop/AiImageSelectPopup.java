/*
 * A full-screen picker shows two image lists, an AI-painting list and an AI-video list, in a
 * three-column staggered grid, and lets the user select items and filter them by description. The
 * constructor copies the lists, `setupWindow` configures the window, `bindViews` wires every view
 * and the adapter, and `selectAlbumTab` then fills the grid with the painting list. All visible
 * content goes through the shared `displayedPics` list, which tab clicks and `filterPics` rebuild.
 * Confirming hands the adapter's selection to a `SelectedImagesPopup`, whose send action reaches
 * the listener and whose add action opens a fresh picker with that selection preselected.
 */
package com.obvetro.meitubao.view.ui.pop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adapter.RepairedPicAdapter;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ScreenUtil;
import com.obvetro.meitubao.view.activity.AIPaintingActivity;
import com.obvetro.meitubao.view.activity.AIVideoActivity;
import com.obvetro.meitubao.view.ui.RoundedTextView;
import com.obvetro.meitubao.view.ui.view.HistoryTab;

import java.util.ArrayList;
import java.util.List;

public class AiImageSelectPopup extends PopupWindow {

    /**
     * Callback that receives the final selection once the user sends it from the follow-up
     * `SelectedImagesPopup`.
     */
    public interface OnImagesPickedListener {
        void onImagesPicked(List<RepairedPIC> images);
    }

    private Activity activity;
    private View contentView;
    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private RepairedPicAdapter adapter;
    /**
     * The list currently shown; it is rebuilt in place from `albumPics` or `videoPics` and never
     * holds items from both at once.
     */
    private List<RepairedPIC> displayedPics = new ArrayList<>();
    private List<RepairedPIC> albumPics = new ArrayList<>();
    private List<RepairedPIC> videoPics = new ArrayList<>();
    private EditText searchEdit;
    private TextView bottomText;
    private HistoryTab albumTab;
    private HistoryTab videoTab;
    private LinearLayout bottomBar;
    private TextView selectedCountText;
    private RoundedTextView confirmButton;
    private ConstraintLayout bottomLayout;
    private List<RepairedPIC> selectedPics = new ArrayList<>();
    private OnImagesPickedListener listener;
    private List<RepairedPIC> preselectedPics;
    /**
     * Set nowhere in this class and never read.
     */
    private boolean isInitialized = false;

    public AiImageSelectPopup(Activity activity, List<RepairedPIC> data, List<RepairedPIC> videodata,
                              List<RepairedPIC> preselected, OnImagesPickedListener listener) {
        this.activity = activity;
        // `selectedPics` receives the same painting list as `albumPics`, and `reopenWithSelection`
        // later passes it as the painting list for the next picker.
        selectedPics.addAll(data);
        videoPics.addAll(videodata);
        this.albumPics.addAll(data);
        // A null preselection becomes an empty list, so the later `isEmpty` check is enough.
        this.preselectedPics = preselected != null ? preselected : new ArrayList<>();
        this.listener = listener;
        // Views and the adapter exist only once this returns; the tab click that fills the grid
        // runs at the end of `setupWindow`.
        setupWindow();
    }

    private void setupWindow() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_select_image, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.PopupAnimStyle);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));
        setClippingEnabled(false);

        bindViews();
        selectAlbumTab();
    }

    private void bindViews() {
        bottomBar = contentView.findViewById(R.id.ll_bottom);
        bottomText = contentView.findViewById(R.id.tv_bottom);
        // The spacer under the content gets the navigation bar's height so that the bottom
        // controls sit above the system bar.
        int statusBarHeight = ScreenUtil.getNavigationBarHeight(activity);
        ViewGroup.LayoutParams params = bottomText.getLayoutParams();
        params.height = statusBarHeight;
        bottomText.setLayoutParams(params);
        bottomLayout = contentView.findViewById(R.id.cli_bottom);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        searchEdit = contentView.findViewById(R.id.et_search);
        albumTab = contentView.findViewById(R.id.tab_album);
        albumTab.setText("AI绘画");
        videoTab = contentView.findViewById(R.id.tab_video);
        videoTab.setText("AI视频");
        // Each tab click sets the tab visuals, copies that tab's full list into `displayedPics`,
        // passes it to the adapter and then refreshes the empty or non-empty layout. Any search
        // text is not applied again until the text changes.
        albumTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumTab.setTabSelected(8, true);
                videoTab.setTabSelected(8, false);
                displayedPics.clear();
                displayedPics.addAll(albumPics);
                adapter.setItems(displayedPics);
                refreshEmptyState();
            }
        });
        videoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                albumTab.setTabSelected(8, false);
                videoTab.setTabSelected(8, true);
                displayedPics.clear();
                displayedPics.addAll(videoPics);
                adapter.setItems(displayedPics);
                refreshEmptyState();
            }
        });
        // `emptyText` is declared further down but must be bound here, before `selectAlbumTab`
        // runs `refreshEmptyState`, which dereferences it.
        emptyText = contentView.findViewById(R.id.tv_empty);
        ImageView closeButton = contentView.findViewById(R.id.iv_close);
        confirmButton = contentView.findViewById(R.id.tv_confirm);
        selectedCountText = contentView.findViewById(R.id.tv_selected_count);
        // `bottomLayout` is visible only while the current list is empty. Tapping it closes the
        // picker and opens the creation screen that matches the selected tab: painting if the
        // album tab reports selected, video otherwise.
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (albumTab.isSelected()) {
                    activity.startActivity(new Intent(activity, AIPaintingActivity.class));
                } else {
                    activity.startActivity(new Intent(activity, AIVideoActivity.class));
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        // Three vertical spans; `GAP_HANDLING_NONE` stops the manager from moving items on its
        // own, so spans are rebalanced only by the scroll listener below.
        layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        int spacing = DeviceUtils.dpToPx(2);
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(3, spacing, true));
        adapter = new RepairedPicAdapter(activity);
        adapter.setHasStableIds(true);
        // The preselection is applied before the selection listener is attached, so the count text
        // and bottom bar are set directly here instead of through `onPicsChanged`.
        if (preselectedPics != null && !preselectedPics.isEmpty()) {
            adapter.setSelectedItems(preselectedPics);
            setSelectedCount(preselectedPics.size());
            bottomBar.setVisibility(View.VISIBLE);
        }
        adapter.setOnSelectionChangedListener(this::onPicsChanged);
        recyclerView.setAdapter(adapter);
        // When scrolling stops, this reads the first fully visible position of each of the three
        // spans. If span 0 or span 1 shows position 1, meaning the view is back near the top, span
        // assignments are invalidated so that the staggered layout redraws without leftover gaps.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int[] firstVisibleItemPositions = new int[3];
                    layoutManager.findFirstCompletelyVisibleItemPositions(firstVisibleItemPositions);
                    boolean isFirstItemVisible = firstVisibleItemPositions[0] == 1
                            || firstVisibleItemPositions[1] == 1;
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && isFirstItemVisible) {
                        layoutManager.invalidateSpanAssignments();
                    }
                }
            }
        });
        recyclerView.setItemViewCacheSize(30);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        closeButton.setOnClickListener(this::onCloseClick);
        // Filtering runs on every text change, so each keystroke rebuilds `displayedPics` from the
        // full list of the current tab.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchText = s.toString();
                filterPics(searchText);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    /**
     * `performClick` runs the album tab's listener, which fills `displayedPics` and sets the empty
     * state; it depends on `adapter` and `emptyText` already being bound by `bindViews`.
     */
    private void selectAlbumTab() {
        albumTab.performClick();
    }

    /**
     * A blank or whitespace-only query restores the current tab's full list. Otherwise items match
     * when their description contains the trimmed query, ignoring case; for example, " cat "
     * becomes "cat" and matches "Black CAT". Items with a null description never match.
     */
    private void filterPics(String query) {
        if (query == null || query.trim().isEmpty()) {
            if (albumTab.isSelected()) {
                displayedPics.clear();
                displayedPics.addAll(albumPics);
            } else if (videoTab.isSelected()) {
                displayedPics.clear();
                displayedPics.addAll(videoPics);
            }
            adapter.notifyDataSetChanged();
            updateListVisibility(false);
            return;
        }
        List<RepairedPIC> filteredPics = new ArrayList<>();
        String lowerQuery = query.toLowerCase().trim();
        // The list is chosen from the album tab's selected state alone, so any state other than
        // album-selected searches the video list.
        List<RepairedPIC> targetList = albumTab.isSelected() ? albumPics : videoPics;
        for (RepairedPIC pic : targetList) {
            if (pic.getDescribe() != null && pic.getDescribe().toLowerCase().contains(lowerQuery)) {
                filteredPics.add(pic);
            }
        }
        displayedPics.clear();
        displayedPics.addAll(filteredPics);
        adapter.notifyDataSetChanged();
        // An empty match hides the grid and the bottom bar and shows the no-results text; the
        // search box stays visible either way.
        updateListVisibility(filteredPics.isEmpty());
    }

    @Override
    public void dismiss() {
        // Before the normal dismiss, the first child of the content view's root view, if it has
        // any, is removed.
        ViewGroup parent = (ViewGroup) contentView.getRootView();
        if (parent != null) {
            if (parent.getChildCount() > 0) {
                parent.removeView(parent.getChildAt(0));
            }
        }
        super.dismiss();
    }

    private void setSelectedCount(int count) {
        if (selectedCountText != null) {
            // The count is formatted against a fixed limit of nine, the same cap the follow-up
            // popup uses for its add cell.
            selectedCountText.setText(String.format("已选择%d/9张", count));
        }
    }

    /**
     * The adapter calls this with the current selection after each change; the confirm bar appears
     * only while at least one item is selected.
     */
    private void onPicsChanged(List<RepairedPIC> pics) {
        setSelectedCount(pics.size());
        bottomBar.setVisibility(pics.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void onConfirmClick(View view) {
        if (listener != null) {
            // The selection is read before `dismiss`, while the adapter is still reachable through
            // this popup. Nothing happens when no listener was supplied.
            List<RepairedPIC> confirmedPics = adapter.getSelectedItems();
            dismiss();
            // The send callback forwards the list to this picker's listener. The add callback
            // builds a new picker instead of reshowing this dismissed instance.
            SelectedImagesPopup selectedImagesPopup = new SelectedImagesPopup(
                    activity,
                    confirmedPics,
                    selectedPics -> onSelectionConfirmed(selectedPics),
                    selectedPics -> reopenWithSelection(selectedPics)
            );
            selectedImagesPopup.showAt(activity.getWindow().getDecorView());
        }
    }

    private void reopenWithSelection(List<RepairedPIC> selectedPics) {
        // The new picker gets the original painting list (kept in `this.selectedPics`), the video
        // list, the list returned by the follow-up popup as its preselection, and the same
        // listener.
        AiImageSelectPopup newPopup = new AiImageSelectPopup(
                activity,
                this.selectedPics,
                this.videoPics,
                selectedPics,
                listener
        );
        newPopup.showAt(activity.getWindow().getDecorView());
    }

    private void onSelectionConfirmed(List<RepairedPIC> selectedPics) {
        listener.onImagesPicked(selectedPics);
    }

    /**
     * The popup is shown only when the anchor is attached to a window (it has a token); otherwise
     * the call does nothing. Any exception from showing is printed and swallowed.
     */
    public void showAt(View parentView) {
        try {
            if (parentView.getWindowToken() != null) {
                showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                setFocusable(true);
                update();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private TextView emptyText;

    /**
     * Used by search results: the grid and the no-results text are swapped, and the bottom bar is
     * shown only when results exist and the adapter has selected items.
     */
    private void updateListVisibility(boolean isEmpty) {
        View searchView = contentView.findViewById(R.id.cli_search);
        if (isEmpty) {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("没有找到相关画作");
            bottomBar.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            bottomBar.setVisibility(adapter != null && !adapter.getSelectedItems().isEmpty() ? View.VISIBLE : View.GONE);
        }
        searchView.setVisibility(View.VISIBLE);
    }

    /**
     * Used after a tab switch. A non-empty list shows the grid and search box and hides the
     * create-entry layout. An empty list hides the search box and shows the empty text and
     * `bottomLayout`, whose click opens the matching creation screen.
     */
    private void refreshEmptyState() {
        View searchView = contentView.findViewById(R.id.cli_search);
        if (displayedPics != null && !displayedPics.isEmpty()) {
            bottomLayout.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            bottomBar.setVisibility(adapter != null && !adapter.getSelectedItems().isEmpty() ? View.VISIBLE : View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("暂无画作");
            bottomBar.setVisibility(View.GONE);
        }
    }
}
