/*
 * Shows the same kind of history popup below an anchor view, but loads its labels itself: the
 * constructor reads a JSON string array from AppPrefs under KEY_STR_PAINTING_SHUN and parses it
 * with Gson. A missing or empty stored value, or an empty array, shows the empty-state text
 * instead of the list. Tapping a label reports it and closes the popup. Deleting a label removes
 * it and writes the shortened array back under the same key, so the next popup built reads the
 * updated list. Whenever the popup closes, the listener's onDismiss is called.
 */
package com.obvetro.meitubao.view.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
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
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.AppPrefs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

// 定义一个名为PaintingHistoryopShun的类，用于显示绘画历史记录的弹出窗口
public class PaintingHistoryopShun {

    // 定义成员变量
    public View contentView;
    public PopupWindow popupWindow;
    public Activity activity;
    /**
     * Starts as an empty list and is replaced by the parsed stored list when one exists; the
     * adapter reads from and deletes from this field.
     */
    public List<String> labels = new ArrayList<>();
    public RecyclerView recyclerView;
    public ShunLabelSelectListener listener;
    public TextView emptyView;

    public interface ShunLabelSelectListener {
        void onLabelSelected(String label);

        void onDismiss();
    }

    public PaintingHistoryopShun(Activity activity, ShunLabelSelectListener labelListener) {
        listener = labelListener;
        this.activity = activity;
        contentView = View.inflate(activity, R.layout.history_pop, null);
        recyclerView = contentView.findViewById(R.id.recy_history);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DeviceUtils.dpToPx(10)));
        ConstraintLayout constraintLayout = contentView.findViewById(R.id.rl_parent);
        // Taps on the root layout close the popup.
        constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        emptyView = contentView.findViewById(R.id.tv_nodatas);

        // History is read once per construction, so an existing popup does not see later changes
        // to the stored value.
        String json = AppPrefs.getInstance().getString("KEY_STR_PAINTING_SHUN");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();

            // 使用TypeToken解析List<String>
            Type listType = new TypeToken<List<String>>() {
            }.getType();
            // The TypeToken keeps the List<String> element type so Gson produces strings;
            // malformed stored JSON makes fromJson throw, which fails the constructor.
            labels = gson.fromJson(json, listType);

            // A stored "[]" parses to an empty list and also ends up on the empty-state text.
            if (labels.size() > 0) {
                recyclerView.setAdapter(new LabelAdapter());
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        // Starts at wrap-content size and is set to the screen width below; it is focusable, so it
        // takes input focus while shown.
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置onDismiss监听器
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 这里处理弹窗关闭后的逻辑
                if (listener != null) {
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

        // Places the popup directly below the anchor view.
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
            holder.labelText.setText(labels.get(position));
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // onLabelSelected runs before dismiss, so the listener gets the label
                        // first and then onDismiss.
                        listener.onLabelSelected(labels.get(position));
                        dismiss();
                    }
                }
            });
            holder.getDeleteIcon(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For example, deleting position 0 from [x, y] leaves [y], rebinds so the
                    // handlers get fresh positions, and stores ["y"] under the same key the
                    // constructor reads.
                    labels.remove(position);
                    notifyDataSetChanged();
                    Gson gson = new Gson();
                    String json = gson.toJson(labels);
                    AppPrefs.getInstance().putString("KEY_STR_PAINTING_SHUN", json);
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
     * Puts bottomSpace pixels (10 dp here) under each row.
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
