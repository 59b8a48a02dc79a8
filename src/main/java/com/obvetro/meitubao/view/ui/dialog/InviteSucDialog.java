/*
 * Shows a centered reward dialog with a title giving the points from an InviteScuInfo and a
 * two-column grid of its coupons, each showing a discount and a minimum spend. The constructor
 * applies the window settings and then binds the views, copying the coupons into a local list that
 * CouponAdapter reads. Tapping the confirm text dismisses the dialog and reports through the
 * ActionCallback.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.InviteScuInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.view.ui.view.NumberTextView;

import java.util.ArrayList;
import java.util.List;

public class InviteSucDialog extends Dialog implements View.OnClickListener {

    public Activity activity;
    public RecyclerView recyclerView;
    public TextView titleView;
    public boolean canceled=false;
    public InviteScuInfo info;
    public ActionCallback callback;
    public List<InviteScuInfo.CouponsDTO> coupons=new ArrayList<>();

    public InviteSucDialog(@NonNull Activity activity, InviteScuInfo info, ActionCallback callback) {
        super(activity);
        this.activity = activity;
        this.info=info;
        this.callback=callback;
        initWindow();
        initViews();
    }

    /**
     * requestWindowFeature must run before setContentView, which is why the no-title feature is
     * requested first.
     */
    public final void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_invite_suc);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // 0xffffff has zero alpha, so the window background is fully transparent and only the
        // layout's own shapes show.
        getWindow().setBackgroundDrawable(new ColorDrawable(0xffffff));
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 88% of the screen width, e.g. 1080px gives 950.4 truncated to 950px; the area behind is
        // dimmed by half and the dialog is shifted 50px up from center.
        lp.width = (int) (DeviceUtils.getScreenWidth() * 0.88);
        lp.dimAmount = 0.5f;
        lp.y=-50;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    public final void initViews() {
        TextView confirmBtn=findViewById(R.id.tv_queding);
        confirmBtn.setOnClickListener(this::onClick);
        titleView=findViewById(R.id.tv_title);
        // The %d placeholder needs getGiftDiamonds to return an integral type, otherwise
        // String.format throws.
        titleView.setText(String.format("获得%d积分",info.getGiftDiamonds()));
        recyclerView=findViewById(R.id.recyclerView);
        GridLayoutManager manager=new GridLayoutManager(activity,2);
        if(info!=null){
            // Clearing first keeps entries from doubling if initViews runs again.
            coupons.clear();
            coupons.addAll(info.getCoupons());
        }
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(new CouponAdapter());
    }

    @Override
    public void onClick(View v) {
        // Dismisses before notifying, so the callback runs with the dialog already closed.
        if(isShowing())dismiss();
        // The confirm text maps to onDismiss; any other view passed here maps to onConfirm.
        if(v.getId()==R.id.tv_queding){
            if(callback!=null)callback.onDismiss();
        }else {
            if(callback!=null)callback.onConfirm();
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponHolder>{

        @NonNull
        @Override
        public CouponHolder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon_layout,parent,false);
            return new CouponHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CouponAdapter.CouponHolder holder, int position) {
            InviteScuInfo.CouponsDTO couponsDTO=coupons.get(position);
            // Concatenating with an empty string turns the number into text, because setText with
            // a bare int would be read as a resource id.
            holder.amountView.setText(""+couponsDTO.getPreferentialAmount());
            // Shows the minimum-spend condition; %d needs an integral target amount.
            holder.conditionView.setText(String.format("满%d元使用",couponsDTO.getTargetAmount()));

        }

        @Override
        public int getItemCount() {
            return coupons.size();
        }

        public class CouponHolder extends RecyclerView.ViewHolder {
            public TextView conditionView;
            public NumberTextView amountView;
            public CouponHolder(@NonNull  View itemView) {
                super(itemView);
                conditionView=itemView.findViewById(R.id.tv_3);
                amountView=itemView.findViewById(R.id.tv_2);
            }
        }
    }



}
