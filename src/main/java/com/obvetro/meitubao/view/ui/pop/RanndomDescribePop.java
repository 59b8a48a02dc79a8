/*
 * Lets the user pick one describe style from AppConfig.favoriteStyles in a three-column grid and
 * saves the choice in AppPrefs under RANDOM_DESCRIBE_THEME. show loads the saved value into
 * selectedTheme, falling back to the first style, copies the styles into the adapter and only then
 * opens the window; with no styles it does nothing. Tapping a cell only changes selectedTheme in
 * memory; the choice is saved only when tv_back is tapped, while the close icon and cli_main
 * dismiss without saving. Choosing the first style stores null, so the first style acts as the
 * default.
 */
package com.obvetro.meitubao.view.ui.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppTu;

import java.util.ArrayList;
import java.util.List;

public class RanndomDescribePop {
    public Activity activity;
    public View contentView;
    public PopupWindow popupWindow;
    public RecyclerView recyclerView;
    public ImageView closeImage;
    public ConstraintLayout mainLayout;

    public ranndomAdapter adapter = new ranndomAdapter();

    /**
     * Holds only until show runs, which replaces it with the saved style or the first one.
     */
    public String selectedTheme = "智能推荐";

    public RanndomDescribePop(Activity activity) {
        this.activity = activity;
        contentView = View.inflate(activity, R.layout.pop_random_describe, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);

        recyclerView = contentView.findViewById(R.id.rcv_random);
        GridLayoutManager layoutManager1 = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager1);
        recyclerView.setAdapter(adapter);


        closeImage = contentView.findViewById(R.id.iv_clone);
        mainLayout = contentView.findViewById(R.id.cli_main);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        contentView.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is by value with the first style: picking it stores null so the
                // next show falls back to the first style again, e.g. with styles [A, B], picking
                // A stores null and picking B stores "B".
                if (selectedTheme.equals(AppConfig.favoriteStyles.get(0))) {
                    AppPrefs.getInstance().putString("RANDOM_DESCRIBE_THEME", null);
                } else {
                    AppPrefs.getInstance().putString("RANDOM_DESCRIBE_THEME", selectedTheme);
                }
                dismissPopup();
            }
        });
    }

    public void dismissPopup() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void show(View parentView) {
        // With an empty style list the popup stays closed and selectedTheme keeps its value, since
        // there is no first style to fall back to.
        if (AppConfig.favoriteStyles.size() > 0) {
            selectedTheme = AppPrefs.getInstance().getString("RANDOM_DESCRIBE_THEME");
            // A null or empty saved value counts as unset and falls back to the first style.
            if (TextUtils.isEmpty(selectedTheme)) {
                selectedTheme = AppConfig.favoriteStyles.get(0);
            }
            //加载风格数据
            adapter.setThemes(AppConfig.favoriteStyles);

            popupWindow.showAtLocation(parentView, Gravity.TOP | AppUtils.getLeftGravity(), 0, 0);
        }
    }

    /**
     * Uses this file's PrizeHolder, which caches each cell's layout and text, not the one in
     * PrizePop.
     */
    public class ranndomAdapter extends RecyclerView.Adapter<PrizeHolder> {
        public List<String> themes = new ArrayList<>();

        @Override
        public PrizeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranndom_describe_layout, parent, false);
            return new PrizeHolder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(PrizeHolder holder, @SuppressLint("RecyclerView") int position) {
            // Highlighting matches the string against selectedTheme, so a saved style no longer in
            // the list highlights no cell, and duplicate names are all highlighted together.
            if (selectedTheme.equals(themes.get(position))) {
                holder.itemLayout.setBackgroundResource(R.drawable.bg_label_select);
                holder.labelText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.wathet));
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.bg_label);
                holder.labelText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.tv_color));
            }
            holder.labelText.setText(themes.get(position));

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Even a tap on the selected cell rebinds the grid; the choice lives only in
                    // selectedTheme until tv_back saves it.
                    selectedTheme = themes.get(position);
                    notifyDataSetChanged();
                }
            });
        }


        @Override
        public int getItemCount() {
            return themes.size();
        }

        /**
         * Copies into the adapter's own list so it does not share AppConfig.favoriteStyles.
         */
        public final void setThemes(List<String> themes) {
            this.themes.clear();
            this.themes.addAll(themes);
            notifyDataSetChanged();
        }
    }

    public class PrizeHolder extends RecyclerView.ViewHolder {
        public TextView labelText;
        public ConstraintLayout itemLayout;

        public PrizeHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.cli_pain);
            labelText = itemView.findViewById(R.id.tv_msg);
        }
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            // Every item except the first gets spacing as its top offset; spacing is 0 unless a
            // caller assigns it, since nothing in this class sets it.
            if (position != 0) {
                outRect.top = spacing;
            } else {
                outRect.left = 0;
            }
        }
    }
}
