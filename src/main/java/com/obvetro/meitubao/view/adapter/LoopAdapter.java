/*
 * Binds invitation records (avatar, nickname, invite count and points) into item_loop rows for a
 * RecyclerView that seems to scroll without end. getItemCount reports Integer.MAX_VALUE whenever
 * users is non-empty, and onBindViewHolder wraps each position back into the list with a modulo,
 * so the same users repeat in order.
 */
package com.obvetro.meitubao.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.Infos.InviteUserInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.view.ui.view.RoundImageView;

import java.util.List;

public class LoopAdapter extends RecyclerView.Adapter<LoopAdapter.LoopViewHolder> implements View.OnClickListener {
    public Activity context;//上下文
    public List<InviteUserInfo> users;//数据

    public LoopAdapter(Activity context, List<InviteUserInfo> users) {
        this.context = context;
        this.users = users;
    }

    @NonNull
    @Override
    public LoopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from( context ).inflate( R.layout.item_loop,parent,false );
        return new LoopViewHolder( view);
    }


    @Override
    public void onBindViewHolder(@NonNull LoopViewHolder holder,final int position) {
        // Skips binding once the activity is finished, so Glide is never started with a dead
        // activity context.
        if(AppUtil.isActivityDead( context )){
            return;
        }
        //赋值设置

        //头像
        int pos = position%(users.size());//获得实际索引

        // pos wraps the adapter position: with 3 users, position 7 gives 7 % 3 = 1, the second
        // user. getItemCount returns 0 for an empty list, so this modulo never divides by zero.
        Glide.with( context ).load( users.get( pos ).getHeadImgUrl() ).placeholder( R.mipmap.iv_err_header ).into( holder.headerImage );

        holder.nameText.setText( users.get( pos ).getNickname() );

        // Builds the line from this user's invite count and earned points.
        holder.msgText.setText( String.format( "邀请了%d人获得%d积分",users.get( pos ).getInviteNum(),users.get( pos ).getDiamondsNum() ) );

        //设置部分参数tag
        holder.itemView.setTag( position );

    }

    /**
     * With users non-empty, positions run up to Integer.MAX_VALUE and every one maps back into the
     * list through the modulo in onBindViewHolder.
     */
    @Override
    public int getItemCount() {
        //返回一个很大的值（没有数据时为0，一行可能分不到用户）
        return users.isEmpty() ? 0 : Integer.MAX_VALUE;
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Finds the row's views once when the row is inflated, so each bind only sets values.
     */
    public class LoopViewHolder extends RecyclerView.ViewHolder{
        public TextView msgText,nameText;//内容 用户昵称
        public ConstraintLayout mainLayout;//主布局
        public RoundImageView headerImage;//用户头像

        public LoopViewHolder(View view) {
            super( view );
            msgText = view.findViewById( R.id.tv_msg );
            nameText = view.findViewById( R.id.tv_name );
            mainLayout = view.findViewById( R.id.cli_main );
            headerImage = view.findViewById( R.id.iv_header );
        }
    }
}
