/*
 * Shows a label-filtered list of LoraInfo entries in which several can be selected at once. A
 * LabelAdapter shows style labels, and tapping one recenters it, marks it selected and calls
 * refreshList. Index 0 shows every entry. Any other label is matched against each entry's style on
 * a ThreadPoolOperator thread, and the result comes back as message 304 to a main-looper
 * LoraHandler, which swaps it into the Adapter. Tapping an entry toggles it in selectedLoras and
 * rebinds that row. The labels, loras, selectedLoras, adapter, recyclerView and layoutManager
 * fields must be assigned by the caller before any binding or refresh.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;

import java.util.ArrayList;
import java.util.List;

public class LoraStyleDialog extends Dialog implements View.OnClickListener {

    /**
     * Label texts; refreshList treats position 0 as the unfiltered view.
     */
    public List<String> labels;
    public RecyclerView recyclerView;
    /**
     * Index into labels, shared by LabelAdapter for highlighting and by refreshList for filtering;
     * starts at 0.
     */
    public int selectedIndex;
    public Adapter adapter;
    /**
     * Built on the main looper, so filter results are applied to the adapter on the UI thread.
     */
    private LoraHandler handler = new LoraHandler();
    public List<LoraInfo> loras;
    public Activity activity;
    public CenterLayoutManager layoutManager;
    /**
     * Entries the user has ticked; membership is checked with contains and remove, so it follows
     * LoraInfo's equals.
     */
    public List<LoraInfo> selectedLoras;

    public LoraStyleDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Does nothing while adapter is null.
     */
    public final void refreshList(){
          if(adapter!=null){
              if(selectedIndex==0){
                  adapter.setItems(loras);
              }else {
                  // Filtering runs off the main thread; a fresh list is built and handed to the
                  // handler instead of touching the adapter from here.
                  ThreadPoolOperator.getInstance().execute(new Runnable() {
                      @Override
                      public void run() {
                          List<LoraInfo> infos=new ArrayList<>();
                          for(int i=0;i<loras.size();i++){
                              // Keeps an entry only when its style string equals the selected
                              // label exactly.
                              if(loras.get(i).getStyle().equals(labels.get(selectedIndex))){
                                  infos.add(loras.get(i));
                              }
                          }
                          Message msg=new Message();
                          // 304 is the only what value LoraHandler acts on.
                          msg.what=304;
                          msg.obj=infos;
                          handler.sendMessage(msg);
                      }
                  });
              }

          }
    }


    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Both are 0 until assigned.
         */
        public int spacing , sideSpacing ; // 间隔

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // 设置上下间隔
            outRect.bottom = outRect.top = spacing;
            // 设置左右间隔
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.right = spacing;
            }else {
                outRect.left=sideSpacing;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the iv_clone view closes the dialog; clicks from other views are ignored.
        if(v.getId()==R.id.iv_clone){
            dismiss();
        }
    }

    public class LabelAdapter extends RecyclerView.Adapter<LableHolder>{

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(LableHolder holder, @SuppressLint("RecyclerView") int position) {
            // The selected label gets the highlighted background and wathet text; all others get
            // the plain background and black text.
            if(selectedIndex==position){
                holder.container.setBackgroundResource(R.drawable.bg_label_select);
                holder.labelView.setTextColor(AppTu.getInstance().getResources().getColor(R.color.wathet));

            }else {
                holder.container.setBackgroundResource(R.drawable.bg_label);
                holder.labelView.setTextColor(AppTu.getInstance().getResources().getColor(R.color.black));
            }
            holder.labelView.setText(labels.get(position));
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the label that is already selected does nothing.
                    if(selectedIndex!=position){
                        // centerItem receives the old index before selectedIndex is overwritten;
                        // then a full rebind restyles both labels, and refreshList reloads the
                        // entries.
                        layoutManager.centerItem(recyclerView,new RecyclerView.State(),selectedIndex,position);
                        selectedIndex=position;
                        notifyDataSetChanged();
                        refreshList();
                    }
                }
            });
        }

        @Override
        public LableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_label_layout, parent, false);
            return new LableHolder(v);

        }

        @Override
        public int getItemCount() {
            return labels.size();
        }
    }

    public class LableHolder extends RecyclerView.ViewHolder{

        public ConstraintLayout container;
        public TextView labelView;
        public LableHolder(View v){
            super(v);
            container = (ConstraintLayout) v.findViewById(R.id.cli_pain);
            labelView = (TextView) v.findViewById(R.id.tv_msg);
        }
    }

    public class Holder extends RecyclerView.ViewHolder
    {

        public RLRoundCorner corner;
        public ImageView imageView,hotView,selectView;
        public TextView msgView;
        public ConstraintLayout container;

        public Holder(View itemView) {
            super(itemView);
            corner=itemView.findViewById(R.id.iv_rlrcorner);
            imageView=itemView.findViewById(R.id.iv_paintings);
            msgView=itemView.findViewById(R.id.tv_msg);
            container=itemView.findViewById(R.id.cli_pain);
            hotView=itemView.findViewById(R.id.iv_hot);
            selectView=itemView.findViewById(R.id.iv_select);
        }
    }


    public class Adapter extends RecyclerView.Adapter<Holder>  {

        public List<LoraInfo> items;

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.paintings_item_layout7,parent,false);
            return new Holder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(Holder holder, @SuppressLint("RecyclerView") int position) {
            LoraInfo info=items.get(position);
            // Badges show only on unselected entries, and hot takes precedence over latest when
            // both are "1".
            if(!selectedLoras.contains(info)){
                if(info.getHot().equals("1")){
                    holder.hotView.setImageResource(R.mipmap.iv_hot);
                    holder.hotView.setVisibility(View.VISIBLE);
                }else if( info.getLatest().equals("1")){
                    holder.hotView.setImageResource(R.mipmap.iv_lora_new);
                    holder.hotView.setVisibility(View.VISIBLE);
                }else {
                    holder.hotView.setVisibility(View.GONE);
                }
            }else {
                holder.hotView.setVisibility(View.GONE);
            }

            // The image is loaded only when an image URL is present; otherwise the placeholder shows.
            if(!TextUtils.isEmpty(info.getImageUrl())){
                GlideHelper.withContext(AppTu.getInstance()).load(info.getImageUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.iv_seat).into(holder.imageView);
            }else {
                // Loading a null model still replaces any earlier request on this recycled
                // ImageView, leaving the placeholder in place.
                GlideHelper.withContext(AppTu.getInstance()).load((String) null)
                        .placeholder(R.drawable.iv_seat).into(holder.imageView);
            }
            holder.msgView.setText(info.getTagName());
            // Selected entries get the check icon and a green border of width 8; unselected ones
            // get border width 0, with the color left as it was.
            if(selectedLoras.contains(info)){
                holder.selectView.setVisibility(View.VISIBLE);
                holder.corner.borderWidth=8;
                holder.corner.borderColor=activity.getResources().getColor(R.color.green);
            }else {
                holder.selectView.setVisibility(View.GONE);
                holder.corner.borderWidth=0;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles membership, then rebinds only this row so its badge, check
                    // icon and border follow.
                    if(selectedLoras.contains(info)){
                        selectedLoras.remove(info);
                    }else {
                        selectedLoras.add(info);
                    }
                    notifyItemChanged(position);
                }
            });
        }

        /**
         * Stores the given list itself, not a copy, and rebinds everything; getItemCount reads it,
         * so it must be set before the first layout.
         */
        public void setItems(List<LoraInfo> infos){
            this.items=infos;
            this.notifyDataSetChanged();
        }


        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public class LoraHandler extends Handler{

        public LoraHandler(){
            super(Looper.getMainLooper());
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg){
            // Ignores other message codes and any result that arrives while the adapter is still
            // null.
            if(msg.what==304 && adapter!=null){
                adapter.setItems((List<LoraInfo>) msg.obj);
            }
        }
    }





}
