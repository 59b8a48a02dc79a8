/*
 * Shows a centered payment dialog with a horizontal, selectable row of sell packages, a
 * four-column benefits grid and a choice between two payment types. The constructor trims the
 * incoming packages, then calls initWindow before initViews, because the latter looks up views in
 * the content view set by the former. selectedIndex is shared state: initViews preselects it,
 * package clicks change it and rebind the row, binding the selected item toggles the WX option,
 * and the pay click reads it to pick the package sent to PayListener.onPay. Back presses and
 * outside touches do not dismiss the dialog; only the close and pay controls do.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.Coupon;
import com.obvetro.meitubao.Infos.RestoreItem;
import com.obvetro.meitubao.Infos.SellPackage;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.view.PaySellPackageView3;

import java.util.ArrayList;
import java.util.List;

public class PayTimeDownDialog3 extends Dialog implements View.OnClickListener {
    private List<SellPackage> sellPackages;
    private List<RestoreItem> benefitItems = new ArrayList<>();

    private LayoutInflater inflater;
    private Activity activity;
    public String payType = "ALIPAY";
    private ImageView aliSelectIcon;
    private ImageView wxSelectIcon;
    private RecyclerView mealRecycler;
    private ConstraintLayout payWxLayout;
    private CenterLayoutManager centerLayoutManager;

    private PayListener callback;

    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    private TextView millisText;

    /**
     * Index into sellPackages of the highlighted package; starts at 0 unless initViews finds a
     * 12-month package.
     */
    private int selectedIndex = 0;

    public PayTimeDownDialog3(@NonNull Activity activity, List<Coupon> coupons, List<SellPackage> sellPackages, PayListener payCallback) {
        super(activity);
        this.sellPackages = new ArrayList<>();
        // Packages are taken up to and including the first one that has a product id
        if (sellPackages != null && !sellPackages.isEmpty()) {
            // Example: [A without product id, B with one, C] keeps [A, B]; if no package has a
            // product id, all are kept; null or empty input leaves the list empty.
            for (int i = 0; i < sellPackages.size(); i++) {
                SellPackage sp = sellPackages.get(i);
                if (!TextUtils.isEmpty(sp.getProductId())) {
                    this.sellPackages.add(sp);
                    break;
                } else {
                    this.sellPackages.add(sp);
                    int months = sellPackages.get(i).getMonthDuration();
                }
            }
        }
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.callback = payCallback;

        initWindow();
        initViews();
    }

    private void initWindow() {
        // The window feature has to be requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_pay_timedown3);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        int width = (int) (DeviceUtils.getScreenWidth() * 0.9);
        // Height follows width rather than screen height; a 1080-wide screen gives 972x1555 (972 *
        // 1.6 = 1555.2, truncated).
        int height = (int) (width * 1.6);
        lp.width = width;
        lp.height = height;
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        // With onBackPressed empty as well, the dialog closes only through the close and pay
        // clicks.
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        payWxLayout = findViewById(R.id.ctl_pay_by_wx);

        findViewById(R.id.iv_close).setOnClickListener(this);

        mealRecycler = findViewById(R.id.recy_meal);
        // The 8 px spacing feeds SpaceItemDecoration, which sets the left and right gaps per
        // position.
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(8);
        mealRecycler.addItemDecoration(itemDecoration);
        // Horizontal, not reversed; the same manager scrolls the chosen package to the center in
        // initViews and on package clicks.
        centerLayoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        mealRecycler.setLayoutManager(centerLayoutManager);
        mealRecycler.setAdapter(new SellPackageAdapter());
        mealRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Preselect the yearly package
        for (int i = 0; i < SessionState.sellPackageList.size(); i++) {
            int months = SessionState.sellPackageList.get(i).getMonthDuration();
            if (months == 12) {
                centerLayoutManager.smoothScrollToCenter(mealRecycler, new RecyclerView.State(), 0, i);
                selectedIndex = i;
                break;
            }
        }

        benefitItems.add(new RestoreItem(R.mipmap.icon_exit_vip1, "无广告"));
        benefitItems.add(new RestoreItem(R.mipmap.icon_exit_vip2, "无限生图"));
        benefitItems.add(new RestoreItem(R.mipmap.icon_exit_vip3, "无限保存"));
        benefitItems.add(new RestoreItem(R.mipmap.icon_exit_vip4, "无限搜索"));
        benefitItems.add(new RestoreItem(R.mipmap.icon_exit_vip5, "加速制作"));
        benefitItems.add(new RestoreItem(R.mipmap.icon_exit_vip6, "全部风格"));
        benefitItems.add(new RestoreItem(R.mipmap.icon_exit_vip7, "超清画质"));
        benefitItems.add(new RestoreItem(R.mipmap.icon_exit_vip8, "更多功能"));

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // With 8 benefit entries and 4 columns, the grid shows two full rows.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        Adapter adapter = new Adapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.ll_pay).setOnClickListener(this);
        findViewById(R.id.ctl_pay_by_ali).setOnClickListener(this);
        findViewById(R.id.ctl_pay_by_wx).setOnClickListener(this);
        aliSelectIcon = findViewById(R.id.iv_alipay_select);
        wxSelectIcon = findViewById(R.id.iv_wxpay_select);

        // The default selection matches the initial payType value "ALIPAY".
        aliSelectIcon.setSelected(true);
        wxSelectIcon.setSelected(false);
        payType = "ALIPAY";

        hourText = findViewById(R.id.tv_h);
        minuteText = findViewById(R.id.tv_m);
        secondText = findViewById(R.id.tv_s);
        millisText = findViewById(R.id.tv_ss);

    }

    /**
     * Close dismisses the dialog and finishes the host activity. Pay dismisses it and sends the
     * current payType, the package at selectedIndex and that package's coupon id to the callback.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctl_pay_by_ali:
                payType = "ALIPAY";
                aliSelectIcon.setSelected(true);
                wxSelectIcon.setSelected(false);
                break;
            case R.id.ctl_pay_by_wx:
                payType = "WX";
                aliSelectIcon.setSelected(false);
                wxSelectIcon.setSelected(true);
                break;
            case R.id.iv_close:
                dismiss();
                activity.finish();
                break;
            case R.id.ll_pay:
                dismiss();
                if (sellPackages.get(selectedIndex).getTrailDays() > 0) {
                    sellPackages.get(selectedIndex).getProductId();
                } else {
                    sellPackages.get(selectedIndex).getId();
                }
                // selectedIndex must be a valid index into the trimmed sellPackages list here, or
                // get throws.
                callback.onPay(payType, sellPackages.get(selectedIndex), sellPackages.get(selectedIndex).getCouponId());
                break;
        }
    }

    /**
     * Back presses are swallowed so the dialog cannot be dismissed that way.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    public interface PayListener {
        void onPay(String payType, SellPackage info, int couponId);
    }

    public class SellPackageAdapter extends RecyclerView.Adapter<PackageHolder> {

        @Override
        public void onBindViewHolder(PackageHolder holder, @SuppressLint("RecyclerView") int position) {
            SellPackage sellPackage = sellPackages.get(position);
            holder.packageView.setData(sellPackage);
            // Only binding the selected item updates the WX option: it is hidden when that package
            // has a product id and shown otherwise.
            if (selectedIndex == position) {
                holder.packageView.setSelected(true);
                if (!TextUtils.isEmpty(sellPackages.get(selectedIndex).getProductId())) {
                    payWxLayout.setVisibility(View.GONE);
                } else {
                    payWxLayout.setVisibility(View.VISIBLE);
                }

            } else {
                holder.packageView.setSelected(false);
            }

            holder.packageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the already selected package does nothing. Otherwise the row scrolls
                    // from the old to the new index, and notifyDataSetChanged rebinds every item,
                    // clearing the old highlight and rechecking the WX option.
                    if (selectedIndex != position) {
                        centerLayoutManager.smoothScrollToCenter(mealRecycler, new RecyclerView.State(), selectedIndex, position);
                        selectedIndex = position;
                        notifyDataSetChanged();
                    }
                }
            });

        }

        @NonNull
        @Override
        public PackageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recymeal_item_layout2, parent, false);
            PackageHolder packageHolder = new PackageHolder(view);
            return packageHolder;
        }

        @Override
        public int getItemCount() {
            return sellPackages.size();
        }
    }

    public class PackageHolder extends RecyclerView.ViewHolder {
        public PaySellPackageView3 packageView;
        public ConstraintLayout mealLayout;

        /**
         * Each package cell is sized from the screen: on 1080x2340 it becomes 388 wide (1080 *
         * 0.36 = 388.8) and 327 tall (2340 * 0.14 = 327.6), both truncated.
         */
        public PackageHolder(View view) {
            super(view);
            this.packageView = view.findViewById(R.id.paySellPackageView1);
            mealLayout = view.findViewById(R.id.cli_meal);
            ViewGroup.LayoutParams layoutParams = mealLayout.getLayoutParams();
            layoutParams.width = (int) (DeviceUtils.getScreenWidth() * 0.36);
            layoutParams.height = (int) (DeviceUtils.getScreenHeight() * 0.14);
            mealLayout.setLayoutParams(layoutParams);
        }
    }

    public class Adapter extends RecyclerView.Adapter<Holder> {

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            RestoreItem item = benefitItems.get(position);
            holder.icon.setImageResource(item.icon);
            // Benefit titles are drawn in the white color resource.
            holder.title.setTextColor(activity.getResources().getColor(R.color.white));
            holder.title.setText(item.title);
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(inflater.inflate(R.layout.item_pay_timedown_center, parent, false));
        }

        @Override
        public int getItemCount() {
            return benefitItems.size();
        }
    }

    /**
     * Adds horizontal gaps between package cells. Position 0 gets no left gap, position 2 gets no
     * right gap, and every other side gets spacing. With spacing 8, neighbouring cells end up 16
     * px apart.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The adapter position, not the child index on screen, decides which gaps apply, so
            // recycled views get the right gaps.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = 0;
            } else {
                outRect.left = spacing;
            }

            if (parent.getChildAdapterPosition(view) == 2) {
                outRect.right = 0;
            } else {
                outRect.right = spacing;
            }

        }
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public Holder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv);
            title = itemView.findViewById(R.id.tv);
        }
    }

}
