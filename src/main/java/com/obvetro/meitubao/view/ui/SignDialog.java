/*
 * Shows a seven-day sign-in calendar dialog whose buttons open a welfare screen or a VIP payment
 * screen. The constructor sets up the window, wires the click handlers and builds a four-column
 * grid; the seventh cell spans two columns and uses its own layout. showSignResult stores the
 * signed-day count in currentDay, which the adapter reads through getSignedDays to mark cells, and
 * then shows the dialog. Each button dismisses the dialog after acting, and those buttons are the
 * only way out, because initLayout turns cancelling off.
 */
package com.obvetro.meitubao.view.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ViewAnimationHelper;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.activity.PayVipActivity;
import com.obvetro.meitubao.view.activity.WelfareActivity;

public class SignDialog extends Dialog implements android.view.View.OnClickListener {

    public Context context;
    public boolean flag = false;
    public String orderFrom = null;
    public ImageView closeButton;
    public Button signButton;
    public RecyclerView signList;
    /**
     * View-type ids returned by the adapter's getItemViewType and checked in onCreateViewHolder.
     */
    public final int TYPE_NORMAL = 0;
    public final int TYPE_LAST = 1;
    public LayoutInflater inflater;
    public SignAdapter adapter;
    public Button payButton;
    public ImageView signPayIcon;
    public TextView titleView;
    /**
     * Number of days signed. Cells whose index is below it show as signed, and cell currentDay - 1
     * gets the highlight background; 0 leaves every cell unsigned.
     */
    public int currentDay = 0;



    @SuppressLint("WrongConstant")
    public SignDialog(@NonNull Context context) {
        super(context);
        // This is undone by initLayout, which runs later in this constructor, so a touch outside
        // does not close the dialog in the end.
        setCanceledOnTouchOutside(true);
        this.context = context;
        // initWindow must come first, because it calls setContentView and initLayout looks up
        // views in that content.
        initWindow();;
        initLayout();
    }

    public final void initWindow() {
        inflater = LayoutInflater.from(context);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.sign_layout);
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(16777215));


        payButton = dialogWindow.findViewById(R.id.but_pay);
        payButton.setOnClickListener(this);

        // The shake starts as soon as the button is found, before the dialog is ever shown.
        ViewAnimationHelper.playShakeAnimation(payButton,1.0f,1.2f,0.0f,900L);
        closeButton = dialogWindow.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        signButton = dialogWindow.findViewById(R.id.but_sign);
        signButton.setOnClickListener(this);
        signPayIcon = dialogWindow.findViewById(R.id.iv_sign_pay);
        signPayIcon.setOnClickListener(this);;
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        titleView = dialogWindow.findViewById(R.id.tv_title);
        signList = dialogWindow.findViewById(R.id.rel_sign);
        // The four-column grid is filled like this: positions 0-3 fill the first row, and 4 and 5
        // take one column each. Position 6 spans two, so the second row totals 1+1+2 = 4 columns.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 6) {
                    return 2;
                }
                return 1;
            }
        });
        signList.setLayoutManager(manager);
        // Every cell gets 20px on each side; see SpaceItemDecoration for how neighbouring gaps add
        // up.
        signList.addItemDecoration(new SpaceItemDecoration(20, 20));
        adapter = new SignAdapter();
        signList.setAdapter(adapter);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // These attributes are set after setContentView so they replace the layout's default size.
        // Full screen width, and height at 88% of the screen: a 2000px screen gives 1760px.
        lp.width = DeviceUtils.getScreenWidth();
        lp.height = (int) ((DeviceUtils.getScreenHeight()) * 0.88);
        getWindow().setAttributes(lp);
    }


    public final void initLayout() {
        ConstraintLayout parent = findViewById(R.id.ll_parent);
        DeviceUtils.dpToPx(20.0F);
        // With both flags off, neither an outside touch nor the back key closes the dialog; only
        // the buttons in onClick do.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint("WrongConstant")
    public void showSignResult(final int day, final int raffleCount) {
        currentDay = day;
        adapter.notifyDataSetChanged();
        show();

        titleView.setText("今日已签到，制作次数+"+raffleCount);
        titleView.setTextColor(AppTu.getInstance().getResources().getColor(R.color.sign_tv));
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.but_sign:
                context.startActivity(new Intent(context, WelfareActivity.class));
                dismiss();
                break;
            case R.id.but_pay:
            case R.id.iv_sign_pay:
                Intent intent1 = new Intent(context, PayVipActivity.class);
                // The payment screen receives pay type 0 and the sign-in label as the order
                // source.
                intent1.putExtra("PAY_TYPE", 0);
                intent1.putExtra("extra_order_from", "签到");
                context.startActivity(intent1);
                dismiss();
                break;
            case R.id.iv_close:

                dismiss();
                break;
        }
    }


    /**
     * Gives every item the same fixed offsets. Because neighbouring items' offsets add up, two
     * adjacent cells end up right + left apart (20 + 20 = 40px in the grid above), and rows end up
     * bottom + top apart.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;
        public final int leftSpacing;
        public SpaceItemDecoration(int spacing, int leftSpacing) {
            this.spacing = spacing;
            this.leftSpacing = leftSpacing;
        }
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = spacing;
            outRect.bottom = spacing;
            outRect.right = spacing;
            outRect.left = leftSpacing;
        }
    }

    /**
     * Always seven cells. Position 6 binds through LastHolder and the rest bind through Holder.
     */
    public class SignAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemViewType(int position) {
            if (position == 6) {
                return TYPE_LAST;

            } else {
                return TYPE_NORMAL;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_NORMAL) {
                return new Holder(inflater.inflate(R.layout.recy_sign_item, parent, false));
            } else if (viewType == TYPE_LAST) {
                return new LastHolder(inflater.inflate(R.layout.recy_sign_last_item, parent, false));
            } else {
                return new LastHolder(inflater.inflate(R.layout.recy_sign_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof Holder) {
                // Cells before currentDay count as signed: with currentDay 3, positions 0, 1 and 2
                // show their reward and selected state, and 3-6 do not.
                if (getSignedDays(SignDialog.this) > position) {
                    ((Holder)holder).rewardText.setVisibility(View.VISIBLE);
                    ((Holder)holder).dayLabel.setSelected(true);
                    // Each day's reward count comes from its own AppConfig entry and is shown as
                    // "+N次".
                    switch (position) {
                        case 0:
                            ((Holder)holder).rewardText.setText(String.format("+%s次", AppConfig.signRewardPrimary.getRewardRaffle()));
                            break;
                        case 1:
                            ((Holder)holder).rewardText.setText(String.format("+%s次", AppConfig.signRewardSecondary.getRewardRaffle()));
                            break;
                        case 2:
                            ((Holder)holder).rewardText.setText(String.format("+%s次", AppConfig.signRewardTertiary.getRewardRaffle()));
                            break;
                        case 3:
                            ((Holder)holder).rewardText.setText(String.format("+%s次", AppConfig.signRewardQuaternary.getRewardRaffle()));
                            break;
                        case 4:
                            ((Holder)holder).rewardText.setText(String.format("+%s次", AppConfig.signRewardQuinary.getRewardRaffle()));
                            break;
                        case 5:
                            ((Holder)holder).rewardText.setText(String.format("+%s次", AppConfig.signRewardSenary.getRewardRaffle()));
                            break;
                        case 6:
                            ((Holder)holder).rewardText.setText(String.format("+%s次", AppConfig.signRewardSeptenary.getRewardRaffle()));
                            break;

                    }
                    ((Holder)holder).signIcon.setSelected(true);
                    ((Holder)holder).itemLayout.setSelected(true);
                } else {
                    ((Holder)holder).rewardText.setVisibility(View.GONE);
                    ((Holder)holder).dayLabel.setSelected(false);
                    ((Holder)holder).signIcon.setSelected(false);
                    ((Holder)holder).itemLayout.setSelected(false);
                }

                // Only the latest signed day is highlighted: with currentDay 3 that is position 2.
                // With currentDay 0 the check is -1, which matches no position.
                if (getSignedDays(SignDialog.this) - 1 == position) {
                    ((Holder)holder).backgroundLayout.setBackgroundResource(R.drawable.item_sign_main_bg);
                } else {
                    ((Holder)holder).backgroundLayout.setBackground(null);
                }

                ((Holder)holder).dayLabel.setText(String.format("第%s天", position + 1));
            } else {
                // The last cell has no reward text; its signed state only toggles the selected
                // state of its views.
                if (getSignedDays(SignDialog.this) > position) {
                    ((LastHolder)holder).dayLabel.setSelected(true);
                    ((LastHolder)holder).numberText.setSelected(true);
                    ((LastHolder)holder).numberText2.setSelected(true);
                    ((LastHolder)holder).signIcon.setSelected(true);
                    ((LastHolder)holder).itemLayout.setSelected(true);
                } else {
                    ((LastHolder)holder).dayLabel.setSelected(false);
                    ((LastHolder)holder).numberText.setSelected(false);
                    ((LastHolder)holder).numberText2.setSelected(false);
                    ((LastHolder)holder).signIcon.setSelected(false);
                    ((LastHolder)holder).itemLayout.setSelected(false);
                }

                if (getSignedDays(SignDialog.this) - 1 == position) {
                    ((LastHolder)holder).backgroundLayout.setBackgroundResource(R.drawable.item_sign_main_bg);
                } else {
                    ((LastHolder)holder).backgroundLayout.setBackground(null);
                }
                ((LastHolder)holder).dayLabel.setText(String.format("第%s天", position + 1));


            }
        }

        @Override
        public int getItemCount() {
            return 7;
        }
    }

    /**
     * Static accessor that the adapter uses to read the dialog's currentDay.
     */
    public static int getSignedDays(SignDialog dialog) {
        return dialog.currentDay;
    }

    /**
     * Views of the seventh cell from recy_sign_last_item. They share ids with the normal cell and
     * add two number views.
     */
    public class LastHolder extends RecyclerView.ViewHolder {
        public TextView dayLabel;
        public TextView numberText;
        public TextView numberText2;
        public ImageView signIcon;
        public ConstraintLayout itemLayout;
        public ConstraintLayout backgroundLayout;
        public LastHolder(@NonNull View itemView) {
            super(itemView);
            dayLabel = itemView.findViewById(R.id.tv_fatalism);
            numberText = itemView.findViewById(R.id.tv_number);
            itemLayout = itemView.findViewById(R.id.con_item);
            signIcon = itemView.findViewById(R.id.iv_sign);
            numberText2 = itemView.findViewById(R.id.tv_number2);
            backgroundLayout = itemView.findViewById(R.id.con_bg);
        }

    }

    /**
     * Views of an ordinary day cell, including the reward text that is shown only once the day is
     * signed.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public TextView dayLabel;
        public ImageView signIcon;
        public ConstraintLayout itemLayout;
        public ConstraintLayout backgroundLayout;
        public TextView rewardText;
        public Holder(@NonNull View itemView) {
            super(itemView);
            dayLabel = itemView.findViewById(R.id.tv_fatalism);
            itemLayout = itemView.findViewById(R.id.con_item);
            signIcon = itemView.findViewById(R.id.iv_sign);
            backgroundLayout = itemView.findViewById(R.id.con_bg);
            rewardText = itemView.findViewById(R.id.tv_signreward);
        }

    }
}
