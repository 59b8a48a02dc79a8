/*
 * Shows a popup as wide as the screen below an anchor view, listing history labels that the caller
 * passes in, or an empty-state text when there are none. Tapping a label reports it through
 * LabelSelectListener and closes the popup. Tapping a label's delete icon removes it and writes
 * the remaining list as JSON to AppPrefs under the caller-given storageKey. Whenever the popup
 * closes, the PopupWindow's dismiss listener calls onDismiss. The popup and its views are built
 * once in the constructor, so showAt can be called repeatedly.
 */
package com.obvetro.meitubao.view.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class PaintingHistoryop {
    public View contentView;
    public PopupWindow popupWindow;
    public Activity activity;
    public List<String> labels = new ArrayList<>();
    public RecyclerView recyclerView;
    public LabelSelectListener listener;
    public TextView emptyView;
    public String storageKey;

    public interface LabelSelectListener {
        void onLabelSelected(String label);

        void onDismiss();
    }

    public PaintingHistoryop(Activity activity, LabelSelectListener labelListener, List<String> list, String storageKey) {
        listener = labelListener;
        this.activity = activity;
        this.storageKey = storageKey;
        contentView = View.inflate(activity, R.layout.history_pop, null);
        recyclerView = contentView.findViewById(R.id.recy_history);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DeviceUtils.dpToPx(10)));
        // Taps on the root layout close the popup.
        ConstraintLayout constraintLayout = contentView.findViewById(R.id.rl_parent);

        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        emptyView = contentView.findViewById(R.id.tv_nodatas);
        // labels holds the caller's list object itself, so deletions made in the adapter also
        // change that list.
        labels = list;
        // Whether the list or the empty text is shown is decided only here, at construction time.
        if (labels == null || labels.isEmpty()){
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else{
            Gson gson = new Gson();
            if (labels.size() > 0) {
                recyclerView.setAdapter(new LabelAdapter());
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

        }

        // Created with wrap-content size, then widened to the screen width below; it is focusable,
        // so it takes input focus while open.
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置onDismiss监听器
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 这里处理弹窗关闭后的逻辑
                if(listener != null){
                    listener.onDismiss();
                }
            }
        });
        popupWindow.setWidth(DeviceUtils.getScreenWidth());
        popupWindow.setFocusable(true);
    }

    /**
     * The call is skipped when the popup is not showing.
     */
    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void showAt(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location); // 获取触发View在屏幕上的位置

        // Anchors the popup directly below the given view.
        popupWindow.showAsDropDown(view);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public class LabelAdapter extends RecyclerView.Adapter<RecyHolder> {
        @NonNull
        @Override
        public RecyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_painting_history, parent, false);
            return new RecyHolder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull RecyHolder holder, int position) {
            // The click handlers capture this bind-time position; after a delete,
            // notifyDataSetChanged rebinds so positions stay aligned with the list.
            holder.labelText.setText(labels.get(position));
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selection only happens when a listener is set. dismiss then fires onDismiss,
                    // so the caller sees onLabelSelected first and onDismiss second.
                    if (listener != null) {
                        listener.onLabelSelected(labels.get(position));
                        dismiss();
                    }
                }
            });

            holder.getDeleteIcon(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deleting "b" from [a, b, c] rebinds the list to [a, c] and stores the JSON
                    // ["a","c"], overwriting the earlier value under storageKey.
                    labels.remove(position);
                    notifyDataSetChanged();
                    Gson gson = new Gson();
                    String json = gson.toJson(labels);
                    AppPrefs.getInstance().putString(storageKey,json);
                }
            });

        }

        @Override
        public int getItemCount() {
            return labels.size();
        }


    }

    public class RecyHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout itemLayout;
        public TextView labelText;
        public ImageView deleteIcon;

        public RecyHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.cli_pain);
            labelText = itemView.findViewById(R.id.tv_msg);
            deleteIcon = itemView.findViewById(R.id.iv);
        }

        public ImageView getDeleteIcon(RecyHolder viewHolder) {
            return viewHolder.deleteIcon;
        }

    }

    /**
     * Adds bottomSpace pixels (10 dp, as set in the constructor) below every row, with no top or
     * side spacing.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int bottomSpace; // 底部间距

        public SpaceItemDecoration(int bottomSpace) {
            this.bottomSpace = bottomSpace;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // 设置底部间距
            outRect.bottom = bottomSpace;
        }
    }
}
