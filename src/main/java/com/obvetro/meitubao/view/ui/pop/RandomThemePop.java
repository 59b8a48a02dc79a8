/*
 * Presents a full-screen popup with a three-column grid of themes, one of which is highlighted,
 * and tells its owner when the popup closes. The close icon, the cli_main backdrop and the bt_ok
 * button all dismiss the window, and every dismissal, whatever triggers it, reaches callback
 * through the PopupWindow dismiss listener. LabelAdapter reads the shared themes list and
 * selectedIndex; tapping another cell moves selectedIndex and rebinds the grid. themes starts
 * empty and is public, so the owner fills it and notifies labelAdapter before any cell appears.
 */
package com.obvetro.meitubao.view.ui.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.RandomThemeInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.networkutil.AppTu;

import java.util.ArrayList;
import java.util.List;

public class RandomThemePop {
    public interface DismissListener {
        void onDismissed();
    }


    public Activity activity;
    public DismissListener callback;
    public View contentView;
    public PopupWindow popupWindow;
    public RecyclerView recyclerView;

    public LabelAdapter labelAdapter = new LabelAdapter();

    /**
     * Index in themes of the highlighted cell; it starts at 0, so the first theme is highlighted
     * by default, and it is never checked against the size of themes.
     */
    public int selectedIndex = 0;

    public List<RandomThemeInfo> themes = new ArrayList<>();

    public RandomThemePop(Activity activity, DismissListener callback) {
        this.activity = activity;
        this.callback = callback;
        contentView = View.inflate(activity, R.layout.pop_random_theme, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        // With outside touches off, the window closes only through the click handlers below or the
        // back key, which a focusable popup receives.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // With clipping off, the window may extend past the screen bounds instead of being moved
        // or shrunk to fit.
        popupWindow.setClippingEnabled(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // callback is read when the dismissal happens, not at construction, so reassigning
                // the public field changes who is told; a null callback is skipped.
                DismissListener listener = RandomThemePop.this.callback;
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });
        contentView.findViewById(R.id.iv_clone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.cli_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
        // The empty listener makes cli_theme clickable, so it consumes taps instead of letting
        // them fall through to the views behind it.
        contentView.findViewById(R.id.cli_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        contentView.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        recyclerView = contentView.findViewById(R.id.recy__label);
        // Three columns: position 4 falls in the second row, second column.
        GridLayoutManager layoutManager1 = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager1);
        recyclerView.setAdapter(labelAdapter);
    }


    public class LabelAdapter extends RecyclerView.Adapter<LableHolder> {

        @Override
        public LableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label_random_layout, parent, false);
            return new LableHolder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(LableHolder holder, @SuppressLint("RecyclerView") int position) {
            // Both branches set the background and the text colour, so a recycled holder never
            // keeps the styling of the cell it showed before.
            if (selectedIndex == position) {
                holder.labelText.setBackgroundResource(R.drawable.bg_label_select);
                holder.labelText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.wathet));
            } else {
                holder.labelText.setBackgroundResource(R.drawable.bg_label);
                holder.labelText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.black));
            }

            //根据返回值设置不同的样式
            if (TextUtils.isEmpty(themes.get(position).getRightText())) {
                // A null or empty rightText hides the badge; only the exact, case-sensitive values
                // hot and new show one, each with its own mipmap, and any other text hides it too.
                holder.tagIcon.setVisibility(View.GONE);
            } else if (themes.get(position).getRightText().equals("hot")) {
                holder.tagIcon.setVisibility(View.VISIBLE);
                holder.tagIcon.setImageResource(R.mipmap.iv_hot);
            } else if (themes.get(position).getRightText().equals("new")) {
                holder.tagIcon.setVisibility(View.VISIBLE);
                holder.tagIcon.setImageResource(R.mipmap.iv_lora_new);
            } else {
                holder.tagIcon.setVisibility(View.GONE);
            }

            //加载文字数据
            holder.labelText.setText(themes.get(position).getThemeName());

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole cell takes the tap; tapping the selected cell does nothing,
                    // otherwise the full rebind restyles both the old and the new cell.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }
    }

    public class LableHolder extends RecyclerView.ViewHolder {
        public TextView labelText;
        public ConstraintLayout itemLayout;
        public ImageView tagIcon;

        public LableHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.cli_pain);
            labelText = itemView.findViewById(R.id.tv_msg);
            tagIcon = itemView.findViewById(R.id.iv_hot);
        }
    }
}
