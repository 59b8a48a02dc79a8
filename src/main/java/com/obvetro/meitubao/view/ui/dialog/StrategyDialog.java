/*
 * Provides a guide Dialog that the caller sets up through its public fields (content views,
 * inflater, image ids, video URLs and exit offsets), since the constructor stores only the
 * context. A click on the bt_ok view stores false under SHOW_STRATEGY_DIALOG when dontShowCheckBox
 * is checked. It then plays an exit animation that shrinks the content while moving it by the
 * given offsets, and dismisses the dialog when the animation ends. StrategyAdapter shows one image
 * per entry of imageIds and opens VideoViewActivity with the matching URL on tap, and
 * SpaceItemDecoration insets items for two columns.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.view.activity.VideoViewActivity;

import java.util.List;

public class StrategyDialog extends Dialog  implements View.OnClickListener {
    public Context context;
    public LayoutInflater inflater;
    public ConstraintLayout contentLayout; //内容
    public CheckBox dontShowCheckBox;       //不在显示
    public List<Integer> imageIds;
    public String[] videoUrls;
    /**
     * Offsets in pixels from the content's own position, not screen coordinates, because the
     * TranslateAnimation below takes absolute deltas.
     */
    public int startX,startY;
    public StrategyDialog(Context context){
        super(context);
        this.context = context;
    }


    /**
     * Scale and move run together for 900 ms in one set that shares an interpolator. The scale
     * pivots at the top-left corner because no pivot is given, and fill-after holds the final
     * state until dismiss runs in onAnimationEnd. contentLayout must be set before this is called.
     */
    public final void playExitAnimation(){
        // 执行伸缩动画->平移到点(startX，startY)
        AnimationSet animationSet = new AnimationSet(true);
        Animation scaleAnimation = new ScaleAnimation(1,0,1,0);
        scaleAnimation.setDuration(900);
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillAfter(true);

        int[] initialLocation = new int[2];
        contentLayout.getLocationOnScreen(initialLocation);
        // Logs the content's screen position next to the target offsets, for comparing where the
        // animation ends.
        DebugLog.info("原始坐标>>>>>>"+initialLocation[0]+"----"+initialLocation[1]+"-----"+startX+"-----"+startY);
        Animation animation = new TranslateAnimation(0,startX,0,startY);
        animation.setDuration(900);
        animation.setFillAfter(true);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dialog closes only after the animation finishes, so the shrink stays
                // visible.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(animation);

        // 开始动画
        contentLayout.startAnimation(animationSet);
    }
    @Override
    public void onClick(View v) {
        // Only a view with id bt_ok is handled. The pref is written only when the box is checked
        // and is never set back to true here.
        if(v.getId() == R.id.bt_ok){
            // 判断是否要记住本次设置
            if (dontShowCheckBox.isChecked()) {
                AppPrefs.getInstance().putBoolean("SHOW_STRATEGY_DIALOG",false);
            }
            // 关闭弹窗
            playExitAnimation();
        }
    }

    public class StrategyAdapter extends RecyclerView.Adapter<ImageHolder>{
        /**
         * Must be set before the adapter is attached; every callback reads inflater, context,
         * imageIds and videoUrls through it.
         */
        public StrategyDialog owner;
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = owner.inflater.inflate(R.layout.paintings_item_layout2,parent,false);
            return owner.new ImageHolder(itemView);
        }
        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            if(position == 7){
                AppPrefs.getInstance().getBoolean("SHOW_STRATEGY_GUIDE");
            }
            int screenWidth = DeviceUtils.getScreenWidth();
            int widthInPx = DeviceUtils.dpToPx((screenWidth / 4));
            Glide.with(owner.context).load(owner.imageIds.get(position)).into(holder.image);
            // 为容器主动设置点击监听事件（而不是让ImageView来触发事件）
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 设置已经看过引导:
                    AppPrefs.getInstance().putBoolean("SHOW_STRATEGY_GUIDE",false);
                    // 跳转播放视频界面
                    Intent intent = new Intent(owner.context,VideoViewActivity.class);
                    // videoUrls must have at least as many entries as imageIds, because the item
                    // count comes from imageIds and position indexes both.
                    intent.putExtra("VideoData",owner.videoUrls[position]);
                    owner.context.startActivity(intent);
                }
            });
        }
        @Override
        public int getItemCount() {
            return owner.imageIds.size();
        }
    }
    public class ImageHolder extends RecyclerView.ViewHolder{
        public ImageView image;
        public ConstraintLayout container;
        public ImageHolder(View itemView){
            super(itemView);
            image = itemView.findViewById(R.id.iv_paintings);
            container = itemView.findViewById(R.id.cli_pain);
        }
    }
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration{
        public int verticalSpacing;
        public int horizontalSpacing;
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Top and bottom both get verticalSpacing, so adjacent rows sit 2 × verticalSpacing
            // apart: with verticalSpacing 10 the gap is 20 px. Likewise the two columns meet with
            // a gap of 2 × horizontalSpacing, and the outer edges get no inset.
            outRect.top = verticalSpacing;
            outRect.bottom = verticalSpacing;

            // Two columns: even positions get a right inset of horizontalSpacing, odd positions a
            // left inset of horizontalSpacing.
            if (parent.getChildAdapterPosition(view) % 2 == 0) { // 如果是偶数位置的项
                outRect.right = horizontalSpacing;
            } else {
                outRect.left = horizontalSpacing;
            }
        }
    }
}
