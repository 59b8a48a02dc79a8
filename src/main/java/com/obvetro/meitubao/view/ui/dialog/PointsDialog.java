/*
 * Shows a points-cost breakdown in a Dialog that the constructor builds once. showWithPoints and
 * updatePoints total the given rows, append a totals row to that same list, pass it to the inner
 * Adapter, and set the balance text and the member-dependent hints. Adapter draws a header at
 * position 0 and list row i at position i+1, and styles each row from the current user's member
 * status at bind time. Three tap targets open PayVipActivity: the balance area sends PAY_TYPE 1,
 * and the member text and the bottom card send PAY_TYPE 0.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.PointsNumberInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.view.activity.PayVipActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that lists what each item costs in points for non-members and for members, adds a totals
 * row, and shows the user's balance and a member hint. The showing flag changes only in
 * showWithPoints and dismissDialog, so isShowing also asks the dialog itself, which the back key or
 * an outside tap may have closed.
 */
public class PointsDialog {
    /**
     * Built in the constructor and reused for every show; each view below is looked up from its
     * window after setContentView.
     */
    public Dialog dialog;  // 积分消耗明细窗口
    public Button backButton;
    public TextView vipText; //成为会员
    public RecyclerView pointsList; //积分明细列表控件
    /**
     * Created once in the constructor; the show and update methods only swap the list it draws.
     */
    public Adapter adapter; //消耗积分列表
    public TextView myIntegralText;
    public ConstraintLayout integralLayout;  //充值
    public final TextView bottomHint1;
    public final TextView bottomHint2;
    public boolean showing = false;
    public Activity activity;   //点击充值跳会员界面需要传递activity

    public PointsDialog(Activity activity){
        this.activity = activity;
        dialog = new Dialog(activity);
        Window window = dialog.getWindow();
        // A transparent window background lets the rounded drawable set on ll_parent below act as
        // the dialog's visible shape.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // The content must be set before the findViewById calls below, which search this window's
        // view tree.
        dialog.setContentView(R.layout.dialog_points);

        // 返回按钮
        backButton = window.findViewById(R.id.tv_back);
        // 积分充值
        integralLayout = window.findViewById(R.id.cli_pay_integral);
        // Opens PayVipActivity with PAY_TYPE 1; this dialog is not dismissed, so it is still open
        // when the user returns.
        integralLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PointsDialog.this.activity,PayVipActivity.class);
                intent.putExtra("PAY_TYPE",1);
                intent.putExtra("extra_order_from","AI绘画");
                PointsDialog.this.activity.startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        myIntegralText = window.findViewById(R.id.tv_myIntegral);
        vipText = window.findViewById(R.id.tv_vip);
        // Same target as the balance area but with PAY_TYPE 0; the show and update methods hide
        // this view for members.
        vipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PointsDialog.this.activity,PayVipActivity.class);
                intent.putExtra("PAY_TYPE",0);
                intent.putExtra("extra_order_from","AI绘画");
                PointsDialog.this.activity.startActivity(intent);
            }
        });
        pointsList = window.findViewById(R.id.rcv_points);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false);
        pointsList.setLayoutManager(linearLayoutManager);
        // Puts 20 px above every row except the header; see SpaceItemDecoration.
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(20);
        pointsList.addItemDecoration(itemDecoration);
        adapter = new Adapter();
        pointsList.setAdapter(adapter);

        // 内部布局：设置宽高背景等
        ConstraintLayout llParent = window.findViewById(R.id.ll_parent);
        // 1.设置圆角
        float corners = DeviceUtils.dpToPx(20);
        AppUtils.setViewBackground(llParent,BitmapUtils.createRoundedBackground(
                activity.getColor(R.color.followO), (int)corners
        ));
        // 2.设置宽度
        ViewGroup.LayoutParams params = llParent.getLayoutParams();
        // Example: a 1080 px wide screen gives 896 px, because the int cast cuts 1080 × 0.83 =
        // 896.4 down.
        params.width = (int) (DeviceUtils.getScreenWidth() * 0.83);
        llParent.setLayoutParams(params);

        bottomHint1 = window.findViewById(R.id.tv_bottomHint1);
        bottomHint2 = window.findViewById(R.id.tv_bottomHint2);
        // Taps on the bottom card do nothing for members; others go to PayVipActivity with
        // PAY_TYPE 0 and a different order source than the two taps above.
        window.findViewById(R.id.ll_bottomCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserSessionManager.getCurrentUser().isVip())return;
                Intent intent = new Intent(activity,PayVipActivity.class);
                intent.putExtra("PAY_TYPE",0);
                intent.putExtra("extra_order_from","个人中心页面充值");
                activity.startActivity(intent);
            }
        });
    }
    /**
     * Any exception from dismiss is swallowed, and showing is cleared only when dismiss returns
     * normally.
     */
    public void dismissDialog(){
        try {
            dialog.dismiss();
            showing = false;
        }catch (Exception e){

        }
    }
    public boolean isShowing(){
        return showing && dialog.isShowing();
    }
    /**
     * Example: rows (10, 5) and (20, 0) give sumOrdCost 30, sumVipCost 5 and saveCost 25, and the
     * list ends with a totals row (30, 5). A member then sees the saving of 25, and a non-member
     * sees the discount of 25. Each call appends one more row to the list it gets, so that list
     * must accept add. Any exception, including one from add, skips the rest, and the dialog is
     * not shown.
     */
    public void showWithPoints(List<PointsNumberInfo> pointList){
        try {
            int sumOrdCost = 0;
            int sumVipCost = 0;
            for(PointsNumberInfo pointsNumberInfo : pointList){
                sumOrdCost += pointsNumberInfo.ordCost;
                sumVipCost += pointsNumberInfo.vipCost;
            }
            // 合并消耗
            int saveCost = sumOrdCost - sumVipCost;
            // The totals row goes into the caller's list itself, and the adapter then keeps that
            // same list.
            pointList.add(new PointsNumberInfo("合计",sumOrdCost,sumVipCost));

            if(adapter != null)adapter.setItems(pointList);
            myIntegralText.setText(""+UserSessionManager.getCurrentUser().getDiamonds());
            // Membership is read again here, so the hints follow the session at the moment of the
            // call.
            if(UserSessionManager.getCurrentUser().isVip()){
                bottomHint1.setVisibility(View.VISIBLE);
                bottomHint2.setText( "本次制作帮您节省" + saveCost + "积分");

                vipText.setVisibility(View.GONE);
            }else {
                bottomHint1.setVisibility(View.GONE);
                vipText.setVisibility(View.VISIBLE);

                // When the member total is 0 or less, a fixed message replaces the discount
                // figure.
                if(sumVipCost>0){
                    bottomHint2.setText("成为会员,优惠" + saveCost + "积分");
                }else{
                    bottomHint2.setText("成为会员,免积分无限制作");
                }
            }

            dialog.show();
            showing = true;
        }catch (Exception e){

        }
    }
    /**
     * Does the same totals, list append and hint text as showWithPoints to refresh content in
     * place, but it neither calls dialog.show nor changes showing.
     */
    public void updatePoints(List<PointsNumberInfo> pointList){
        try {
            int sumOrdCost = 0;
            int sumVipCost = 0;
            for(PointsNumberInfo pointsNumberInfo : pointList){
                sumOrdCost += pointsNumberInfo.ordCost;
                sumVipCost += pointsNumberInfo.vipCost;
            }
            // 合并消耗
            int saveCost = sumOrdCost - sumVipCost;
            pointList.add(new PointsNumberInfo("合计",sumOrdCost,sumVipCost));
            if(adapter != null)adapter.setItems(pointList);
            myIntegralText.setText(""+UserSessionManager.getCurrentUser().getDiamonds());
                if(UserSessionManager.getCurrentUser().isVip()){
                    bottomHint1.setVisibility(View.VISIBLE);
                    bottomHint2.setText( "本次制作帮您节省" + saveCost + "积分");

                    vipText.setVisibility(View.GONE);
                }else {
                    bottomHint1.setVisibility(View.GONE);
                    vipText.setVisibility(View.VISIBLE);

                    if(sumVipCost>0){
                        bottomHint2.setText("成为会员,优惠" + saveCost + "积分");
                    }else{
                        bottomHint2.setText("成为会员,免积分无限制作");
                    }
                }
        }catch (Exception e){

        }
    }

    /**
     * Draws one header row and then the items in order, so adapter position p maps to items.get(p
     * - 1).
     */
    public class Adapter extends RecyclerView.Adapter<Holder>{
        public List<PointsNumberInfo> items = new ArrayList<>();
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_points_layout,parent,false
            );
            return new Holder(itemView);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull Holder holder, @SuppressLint("RecyclerView") int position) {
            // Position 0 is the header. The title of the column that applies to the current user
            // is orange and the other is grey.
            if(position ==0){
                // 表头：名称  非会员  会员
                holder.nameText.setText("");
                holder.nameText.setTextColor(activity.getResources().getColor(R.color.black));
                holder.ordCostText.setText("非会员");
                holder.vipCostText.setText("会员");

                if(UserSessionManager.getCurrentUser().isVip()){
                    holder.ordCostText.setTextColor(0xFF999999);
                    holder.vipCostText.setTextColor(0xFFFF8500);
                }else{
                    holder.ordCostText.setTextColor(0xFFFF8500);
                    holder.vipCostText.setTextColor(0xFF999999);
                }
                return;
            }

            // Offset by one for the header: a list of 3 items gives positions 0 to 3.
            PointsNumberInfo pointsNumberInfo = items.get(position-1);
            holder.nameText.setText(pointsNumberInfo.name);
            String ordCostStr = pointsNumberInfo.ordCost +"积分";
            String vipCostStr = pointsNumberInfo.vipCost +"积分";

            // Only the name marks the totals row, so any item whose name equals 合计 is also
            // coloured green.
            if(pointsNumberInfo.name.equals("合计")){
                holder.nameText.setTextColor(activity.getResources().getColor(R.color.green));
            }else{
                holder.nameText.setTextColor(activity.getResources().getColor(R.color.black));
            }

            // For members the non-member price is struck through in grey. Only the digits of the
            // member price are orange and 18 dp; the 积分 suffix keeps the view's own colour and
            // size.
            if(UserSessionManager.getCurrentUser().isVip()){
                // 非vip消耗
                holder.ordCostText.setTextColor(0xFF999999);
                SpannableString spannableStringOrdCost = new SpannableString(ordCostStr);
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                spannableStringOrdCost.setSpan(strikethroughSpan,0,ordCostStr.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.ordCostText.setText(spannableStringOrdCost);

                // vip消耗
                holder.vipCostText.setTextColor(activity.getResources().getColor(R.color.tv_color));
                SpannableString spannableStringVipCost = new SpannableString(vipCostStr);
                ForegroundColorSpan costNumber = new ForegroundColorSpan(0xFFFF8500);
                // The span covers the number's length in characters. For vipCost 5 the text is 5积分
                // and the span covers index 0 to 1, just the 5; for -12 it covers three characters
                // including the sign.
                spannableStringVipCost.setSpan(costNumber,0,(""+pointsNumberInfo.vipCost).length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                AbsoluteSizeSpan boldSpan = new AbsoluteSizeSpan(DeviceUtils.dpToPx(18));
                spannableStringVipCost.setSpan(boldSpan, 0, (""+pointsNumberInfo.vipCost).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.vipCostText.setText(spannableStringVipCost);
            }else{
                // 非vip消耗
                holder.ordCostText.setTextColor(activity.getResources().getColor(R.color.tv_color));
                // Non-members get the mirror image: the non-member price gets the orange, enlarged
                // digits, and the member price is plain grey with no strike-through.
                SpannableString spannableStringOrdCost = new SpannableString(ordCostStr);
                ForegroundColorSpan costNumber = new ForegroundColorSpan(0xFFFF8500);
                spannableStringOrdCost.setSpan(costNumber,0,(""+pointsNumberInfo.ordCost).length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan boldSpan = new AbsoluteSizeSpan(DeviceUtils.dpToPx(18));
                spannableStringOrdCost.setSpan(boldSpan, 0, (""+pointsNumberInfo.ordCost).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.ordCostText.setText(spannableStringOrdCost);
                // vip消耗

                holder.vipCostText.setTextColor(0xFF999999);
                SpannableString spannableStringVipCost = new SpannableString(vipCostStr);
                holder.vipCostText.setText(spannableStringVipCost);
            }
        }

        @Override
        public int getItemCount() {
            // items is null only if setItems was given null, and then even the header is not
            // drawn.
            if(items == null)return 0;
            return 1+items.size(); // +1 头部
        }

        /**
         * Keeps the given list itself rather than a copy, and redraws every row.
         */
        public void setItems(List<PointsNumberInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }
    /**
     * Holds the three text views of item_points_layout. Adapter sets their text and colours on
     * every bind because views are reused.
     */
    public class Holder extends RecyclerView.ViewHolder{
        public TextView nameText; //名称
        public TextView ordCostText; //非会员消耗
        public TextView vipCostText; //会员消耗
        public Holder(View itemView){
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_name);
            ordCostText = itemView.findViewById(R.id.tv_ordCost);
            vipCostText = itemView.findViewById(R.id.tv_vipCost);
        }
    }
    /**
     * Adds spacing px above every row after the header; the header keeps the default zero offsets.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // getChildAdapterPosition returns NO_POSITION (-1) for a view being removed, which
            // also takes the spacing branch.
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.top = spacing; // 设置为你希望的间距
            }else{
                outRect.left = 0;
            }
        }
    }
}
