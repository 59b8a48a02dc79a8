/*
 * Shows a full-screen popup listing prize records. The constructor inflates pop_prize, sets up the
 * vertical list with PrizeAdapter and top spacing, and binds the close handlers; show then
 * switches between the list and an empty-state layout and feeds the records to the adapter. Each
 * row shows source, time and a status; tapping the status of an unused coupon opens PayVipActivity
 * with that record attached. The backdrop and the close icon both call dismissPopup, which
 * dismisses only a window that is showing.
 */
package com.obvetro.meitubao.view.ui.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.PrizeRecordInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class PrizePop {
    public Activity activity;
    public View contentView;
    public PopupWindow popupWindow;
    public RecyclerView recyclerView;
    public ImageView closeImage;
    public ConstraintLayout mainLayout, emptyLayout;

    /**
     * Built by the field initializer, which runs before the constructor body, so the adapter
     * already exists when setAdapter is called.
     */
    public PrizeAdapter adapter = new PrizeAdapter();

    public PrizePop(Activity activity) {
        this.activity = activity;
        contentView = View.inflate(activity, R.layout.pop_prize, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup takes key input, so the back key closes it as well as the two click
        // handlers.
        popupWindow.setFocusable(true);

        recyclerView = contentView.findViewById(R.id.rcv_prize);
        // Every row except the first gets 35 pixels of top offset; see SpaceItemDecoration2.
        recyclerView.addItemDecoration(new SpaceItemDecoration2(35));
        CenterLayoutManager layoutManager = new CenterLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


        closeImage = contentView.findViewById(R.id.iv_clone);
        mainLayout = contentView.findViewById(R.id.cli_main);
        emptyLayout = contentView.findViewById(R.id.cli_notdata);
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
    }

    public void dismissPopup() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * 显示弹窗
     */
    public void show(View parentView, List<PrizeRecordInfo.ObjDTO> objDTOS) {
        // An empty list shows emptyLayout and hides the list, a non-empty one does the reverse; a
        // null list throws here before anything is shown.
        if (objDTOS.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // The records are copied into the adapter's own list, so later changes to the caller's
        // list reach the rows only when show is called again.
        adapter.setData(objDTOS);
        // parentView only supplies the window token; the popup is placed at zero offset with TOP
        // combined with the horizontal gravity from AppUtils.getLeftGravity.
        popupWindow.showAtLocation(parentView, Gravity.TOP | AppUtils.getLeftGravity(), 0, 0);
    }

    public class PrizeAdapter extends RecyclerView.Adapter<PrizeHolder> {
        public List<PrizeRecordInfo.ObjDTO> prizes = new ArrayList<>();

        @Override
        public PrizeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_priz_layout, parent, false);
            return new PrizeHolder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(PrizeHolder holder, @SuppressLint("RecyclerView") int position) {
            PrizeRecordInfo.ObjDTO prize = prizes.get(position);
            holder.sourceText.setText(prize.getSource());
            holder.timeText.setText(prize.getCreateTime());
            // getUsed is unboxed, so a value of 1 shows 已领取 and any other value, 0 included, shows
            // 去使用; a null getUsed throws.
            if (prize.getUsed().intValue() == 1) {
                holder.statusText.setText("已领取");
            } else {
                holder.statusText.setText("去使用");
            }

            // The listener keeps the prize from this bind; a recycled holder gets a fresh listener
            // on its next bind, so a tap always acts on the record now shown.
            holder.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //若是优惠券，点击后，跳转
                    if (prize.getUsed().intValue() == 0 && prize.getPrizeType().equals("COUPON")) {
                        // Only a record with getUsed equal to 0 and prize type exactly COUPON
                        // navigates; the whole record travels as the COUPON extra with PAY_TYPE 0,
                        // which needs ObjDTO to be Serializable or Parcelable for putExtra to
                        // accept it.
                        Intent intent = new Intent(activity, PayVipActivity.class);
                        intent.putExtra("PAY_TYPE", 0);
                        intent.putExtra("COUPON", prize);
                        activity.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return prizes.size();
        }

        /**
         * Replaces the contents in place rather than reassigning the list, then rebinds every row.
         */
        public final void setData(List<PrizeRecordInfo.ObjDTO> prizes) {
            this.prizes.clear();
            this.prizes.addAll(prizes);
            notifyDataSetChanged();
        }
    }

    public class PrizeHolder extends RecyclerView.ViewHolder {
        public TextView sourceText;
        public TextView statusText;
        public TextView timeText;

        public PrizeHolder(View itemView) {
            super(itemView);
            sourceText = itemView.findViewById(R.id.tv_msg);
            statusText = itemView.findViewById(R.id.tv_use);
            timeText = itemView.findViewById(R.id.tv_msg3);
        }
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            // Rows after the first get spacing on top; the first row's left offset is set to 0,
            // which the super call has already done. spacing stays 0 unless a caller assigns it,
            // since this class never sets it.
            if (position != 0) {
                outRect.top = spacing;
            } else {
                outRect.left = 0;
            }
        }
    }

    /**
     * Static, so it can be created without a PrizePop instance and keeps a fixed spacing from
     * construction.
     */
    public static class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {
        public final int spacing;

        public SpaceItemDecoration2(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // getChildAdapterPosition returns NO_POSITION (-1) for a view being removed; that
            // takes the else branch, so such a view gets the spacing like any row after the first.
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.top = 0;
            } else {
                outRect.top = spacing;
            }
        }
    }
}
