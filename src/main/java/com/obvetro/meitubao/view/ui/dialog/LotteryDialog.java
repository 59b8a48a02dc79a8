/*
 * Lists prizes in a six-column grid inside a centred, dimmed dialog, with an optional title and a
 * back control that closes it. showPrizes shows the dialog and then hands the list to the inner
 * PrizeAdapter. The adapter turns each ObjDTO into a PrizeViewHolder with an icon and a label
 * chosen by prize type. The span lookup reads the adapter's item count, so a lone prize fills its
 * row while larger lists sit three to a row. Each item scales and fades in through a layout
 * animation.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.ObjDTO;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;

import java.util.List;

/**
 * 奖品列表弹框
 */
public class LotteryDialog extends Dialog {

    /**
     * Created in initViews during construction; the span lookup reads it, so it must exist before
     * the grid lays out.
     */
    public PrizeAdapter adapter;
    public String title;
    public TextView titleView;
    public LayoutInflater inflater;

    public LotteryDialog(@NonNull Context context) {
        // With an empty title, initViews keeps whatever title text the layout defines.
        this(context, "");
    }

    public LotteryDialog(@NonNull Context context, String title) {
        super(context);
        this.title = title;
        // The adapter inflates every prize row with this inflater.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initWindow();
        initViews();
    }

    public final void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_lottery);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is 80% of the screen width, so a 1080 px screen gives 864 px. The negative y
        // lifts the window 50 px above centre, and tapping outside closes it.
        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.80);
        lp.dimAmount = 0.5f;
        lp.y = -50;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    public final void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Six columns let one prize take all 6 spans, while any other count gives each prize 2,
        // three to a row. For example, 5 prizes fill a row of 3 and a row of 2.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 6);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemCount() == 1) {
                    return 6;
                } else {
                    return 2;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PrizeAdapter();
        recyclerView.setAdapter(adapter);
        AnimationSet lai = new AnimationSet(true);
        // Each item grows from 80% to full size about its own centre while fading in, over 500 ms.
        ScaleAnimation sa = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation aa = new AlphaAnimation(0f, 1f);
        lai.setDuration(500);
        lai.addAnimation(sa);
        lai.addAnimation(aa);
        LayoutAnimationController controller = new LayoutAnimationController(lai);
        recyclerView.setLayoutAnimation(controller);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LotteryDialog.this.dismiss();
            }
        });
    }

    public void showPrizes(List<ObjDTO> prizes) {
        try {
            // The dialog is shown before the list is set, and the adapter refresh then lays out
            // the items. Any exception from either step is swallowed.
            super.show();
            adapter.setPrizes(prizes);
        } catch (Exception e) {
        }
    }

    public class PrizeAdapter extends RecyclerView.Adapter<PrizeViewHolder> {

        public List<ObjDTO> prizes;

        @NonNull
        @Override
        public PrizeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PrizeViewHolder(inflater.inflate(R.layout.item_lotter_list, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PrizeViewHolder holder, int position) {
            ObjDTO prize = prizes.get(position);
            // A POINT prize shows the points icon and its value followed by the points suffix, so
            // 50 becomes 50积分. Every other type shows its prize name with the other icon.
            if (prize.getPrizeType().equals("POINT")) {
                holder.icon.setImageResource(R.mipmap.iv_raffle_integral);
                holder.text.setText(prize.getPrizeValue() + "积分");
            } else {
                holder.icon.setImageResource(R.mipmap.iv_raffle_chance);
                holder.text.setText(prize.getPrizeName());
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the grid shows nothing until setPrizes is called.
            if (prizes == null) {
                return 0;
            } else {
                return prizes.size();
            }
        }

        public void setPrizes(List<ObjDTO> prizes) {
            // The list is kept by reference rather than copied, and notifyDataSetChanged rebinds
            // every row.
            this.prizes = prizes;
            notifyDataSetChanged();
        }
    }

    public class PrizeViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView text;

        public PrizeViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv);
            text = itemView.findViewById(R.id.tv);
        }
    }
}
