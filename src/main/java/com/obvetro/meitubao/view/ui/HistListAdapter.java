/*
 * Shows history records as a vertical list of date groups, each with a title and a nested
 * three-column grid of thumbnails. Each outer row binds a HistoryPicAdapter onto the same inner
 * list held in groups, so removals made by movePicToDeleted show at both levels after
 * notifyDataSetChanged. In edit mode, delete icons move items into pendingDeletes, which
 * commitPendingDeletes later hands to RepairedPicCleaner; deleteAll instead gathers every item in
 * a task on ThreadPoolOperator and then calls listener.onDataChanged. Thumbnail taps open a
 * preview activity chosen by make type and resource type, and repair taps go to listener.onRepair.
 */
package com.obvetro.meitubao.view.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.Infos.RepairVideosSingle;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.RepairedPicCleaner;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.view.activity.HistoryMotionActivity;
import com.obvetro.meitubao.view.activity.HistoryPreviewActivity;
import com.obvetro.meitubao.view.activity.HistoryVideoActivity;
import com.obvetro.meitubao.view.activity.restore.RepairAgeActivityNew;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 历史记录列表的adapter
 */
public class HistListAdapter extends RecyclerView.Adapter<HistListAdapter.HistoryGroupViewHolder> {
    public Activity activity;
    /**
     * Each inner list is one displayed group and must stay non-empty, since onBindViewHolder reads
     * its first item for the title.
     */
    public List<List<RepairedPIC>> groups = new ArrayList<>();
    public LayoutInflater inflater;
    public boolean editMode = false;
    public List<RepairedPIC> pendingDeletes=new ArrayList<>();
    /**
     * Used only to build the today and yesterday strings compared with getCreateTime_format, so
     * stored dates must use this same pattern to get the special titles.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public Date today = new Date();
    public String lastDate = null;
    /**
     * Receives repair requests from the grid and the change notice from deleteAll; it must be
     * non-null before either is used, as both call it directly.
     */
    public HistoryActionListener listener;

    // 定义一个接口
    public interface HistoryActionListener {
        void onRepair(int picId, String path);
        void onDataChanged(); // 数据源变化通知
    }
    /**
     * 添加一个一页中的数据
     *
     */
    public void appendGroups(List<List<RepairedPIC>> newGroups) {
        // startIndex is taken before addAll so the insertion starts after the existing rows, e.g.
        // 4 groups plus 2 new ones notifies rows 4 and 5; addAll returns false for an empty list,
        // so nothing is notified then.
        int startIndex = groups.size();
        if (this.groups.addAll(newGroups)) {
            notifyItemRangeInserted(startIndex, newGroups.size());
        }
    }
    /**
     * groupIndex and picIndex are positions captured when the grid item was bound. The object is
     * fetched before removal so the same instance lands in pendingDeletes. Dropping the whole
     * group when its last item goes keeps every group non-empty, and notifyDataSetChanged is
     * needed because removing a group shifts the groupIndex held by every later row, so all rows
     * must rebind.
     */
    public void movePicToDeleted(int groupIndex, int picIndex) {
        // 1. 从数据源获取要删除的对象（避免后续索引错位）
        RepairedPIC picToDelete = groups.get(groupIndex).get(picIndex);
        // 2. 记录到待删除列表（内部操作）
        pendingDeletes.add(picToDelete);
        // 3. 从当前分组移除该项；分组只剩这一项时移除整个分组
        if(groups.get(groupIndex).size()>1){
            groups.get(groupIndex).remove(picIndex);

        }else{
            groups.remove(groupIndex);

        }
        notifyDataSetChanged();
    }
    public HistListAdapter(Activity activity, HistoryActionListener listener) {
        this.listener = listener;
        this.activity = activity;
        inflater= LayoutInflater.from(activity);
    }

    @Override
    @NonNull
    public HistoryGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryGroupViewHolder(inflater.inflate(R.layout.item_histlist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final   HistoryGroupViewHolder holder, final int position) {
        //######根据时间确定标题
        String currentDate;
        // today is refreshed on every bind so a list left open past midnight retitles correctly;
        // yesterday is now minus one calendar day, so a record from the day before gets the
        // yesterday label and any older one shows its own date string.
        today.setTime(System.currentTimeMillis());
        currentDate = groups.get(position).get(0).getCreateTime_format();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE,-1);
        String yesterdayStr = dateFormat.format(yesterday.getTime());
        if (currentDate.equals(dateFormat.format(today))) {//今天
            holder.titleText.setText(R.string.his_today);
        }else if(currentDate.equals(yesterdayStr)){
            holder.titleText.setText("昨天");
        }else{
                holder.titleText.setText(currentDate);

        }
        // A new layout manager and grid adapter are built on every bind, so a recycled row always
        // shows the current group and carries the current position as groupIndex.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3 );
        holder.picRecyclerView.setLayoutManager(layoutManager);
        holder.picRecyclerView.setAdapter(new HistoryPicAdapter(activity, groups.get(position),position));
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * 更新全部数据
     *
     */
    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
     * also change what is shown.
     */
    public void setDatas(List<List<RepairedPIC>> groups) {
        this.groups = groups;
        this.notifyDataSetChanged();
    }

    /**
     * 删除全部
     */
    public void deleteAll() {
        // Items are flattened into psList inside the Runnable, so groups is read when the task
        // runs, not when deleteAll is called. The adapter's own lists are not changed here;
        // refreshing is left to listener.onDataChanged, which is called from inside the Runnable.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            public void run() {
                List<RepairedPIC> psList = new ArrayList<RepairedPIC>();
                for (int i = 0; i < groups.size(); i++) {
                    List<RepairedPIC> ps = groups.get(i);
                    for (int j = 0; j < ps.size(); j++) {
                        psList.add(ps.get(j));
                    }
                }
                // 调用删除操作方法
                RepairedPicCleaner.getInstance().deletePics(psList, false);
                listener.onDataChanged();
                DebugLog.info("删除全部"+psList.size());
            }
        });

    }
    /**
     * Passes the items gathered by movePicToDeleted with the same false flag deleteAll uses;
     * pendingDeletes itself is not cleared here.
     */
    public void commitPendingDeletes() {
        RepairedPicCleaner.getInstance().deletePics(pendingDeletes, false);
    }
    /**
     *一组图片（一个标题 + 3列图片）
     */
    public class HistoryGroupViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public RecyclerView picRecyclerView;

        public HistoryGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            this.titleText = (TextView) itemView.findViewById(R.id.tv_history_item_title);
            this.picRecyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView_history_item_gride);
        }
    }

    /**
     * Binds one group's items; pics is the very list held in groups, and groupIndex is the outer
     * position passed back when an item is deleted.
     */
    public class HistoryPicAdapter extends RecyclerView.Adapter<HistoryPicAdapter.PicViewHolder> {
         public List<RepairedPIC> pics = new ArrayList();
         public int groupIndex;

        /**
         * Overwritten on every bind; it is copied into repairPath so each item's click handler
         * keeps the path of its own item.
         */
        public String currentPath=null;

        public HistoryPicAdapter(Context context, List<RepairedPIC> imgs,int groupIndex) {

            this.pics = imgs;
            this.groupIndex =  groupIndex;
        }

        @Override
        @NonNull
        public PicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PicViewHolder(inflater.inflate(R.layout.item_history_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final PicViewHolder holder, final int position) {

            if (holder.deleteIcon != null) {
                if (editMode) {
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteIcon.setVisibility(View.GONE);
                }
            }
            final int picId  = pics.get(position).getId();
            // Resource type 1 takes its thumbnail from the original path; a null getPath means no
            // finished output yet, so the repair text and button are shown.
            if(pics.get(position).getResourceType()==1) {//视频类型
                currentPath = pics.get(position).getOriginal_path();
                if(pics.get(position).getPath()==null){//修复成功的path
                    if(holder.repairText!=null){
                        holder.repairText.setVisibility(View.VISIBLE);
                    }
                    if(holder.repairButton!=null){
                        holder.repairButton.setVisibility(View.VISIBLE);
                    }
                    // While picId is in the RepairVideosSingle list the button is relabelled and
                    // disabled. The original label is saved in the tag the first time, so when the
                    // holder is recycled for an item not being repaired, the else branch can put
                    // it back.
                    if(RepairVideosSingle.get().getList()!=null && RepairVideosSingle.get().getList().size()!=0&&RepairVideosSingle.get().getList().contains(picId)){
                        if(holder.repairButton.getTag()==null){
                            holder.repairButton.setTag(holder.repairButton.getText());
                        }
                        holder.repairButton.setText("正在修复");
                        holder.repairButton.setEnabled(false);
                    }else{
                        if(holder.repairButton.getTag()!=null){
                            holder.repairButton.setText((CharSequence) holder.repairButton.getTag());
                        }
                        holder.repairButton.setEnabled(true);
                    }
                }else{
                    if(holder.repairText!=null){
                        holder.repairText.setVisibility(View.GONE);
                    }
                    if(holder.repairButton!=null){
                        holder.repairButton.setVisibility(View.GONE);
                    }
                }
            } else {
                if(holder.repairText!=null){
                    holder.repairText.setVisibility(View.GONE);
                }
                if(holder.repairButton!=null){
                    holder.repairButton.setVisibility(View.GONE);
                }
                currentPath = pics.get(position).getPath();
            }
            // 绑定时记下本项的路径，供修复按钮使用
            final String repairPath = currentPath;

            // Paths shorter than four characters or naming no existing file fall back to the app
            // icon, e.g. an empty path or one whose file was deleted.
            if(TextUtils.isEmpty(currentPath) || currentPath.length() <= 3 || !(new File(currentPath)).exists()){
                holder.picImage.setImageResource(R.drawable.app_icon);
            }else{
                // Type 0 loads the result path and skips Glide when the activity is finishing;
                // types 1 and 2 load the original path instead.
                if(pics.get(position).getResourceType()==0) {
                    File originalLocalFile = pics.get(position).getPath() != null ? new File(pics.get(position).getPath()) : null;
                    if (originalLocalFile != null && originalLocalFile.exists() && !activity.isFinishing()) {
                        GlideHelper.withContext(AppTu.getInstance()).load(pics.get(position).getPath()).placeholder(R.drawable.iv_seat).into(holder.picImage);
                    }else{
                        holder.picImage.setImageResource(R.drawable.iv_history_paintings);
                    }

                    if (holder.videoIcon != null) {
                        holder.videoIcon.setVisibility(View.GONE);
                    }
                }else if(pics.get(position).getResourceType()==1||pics.get(position).getResourceType()==2){
                    if (!activity.isFinishing()) {
                        GlideHelper.withContext(AppTu.getInstance()).load(pics.get(position).getOriginal_path()).placeholder(R.drawable.iv_seat).into(holder.picImage);
                    }
                }
            }
            // position and repairPath are the values from this bind; notifyItemChanged requests a
            // rebind so the button state is read again from the RepairVideosSingle list.
            holder.repairButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if(repairPath!=null){
                        notifyItemChanged(position);
                        listener.onRepair(picId,repairPath);
                    }
                }
            });
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v == holder.deleteIcon) {
                        movePicToDeleted(groupIndex, position);
                    } else if (v == holder.picImage) {
                        // The age-change make type opens its own editor with the original path and
                        // needs neither file to exist. Other records need both paths non-null and
                        // both files present; a toast appears only when both paths are set but a
                        // file is missing, and nothing happens when a path is null.
                        if (pics.get(position).getMakeType() != null&&pics.get(position).getMakeType().equals("年龄变化")) {
                            Intent intent = new Intent(activity, RepairAgeActivityNew.class);
                            intent.putExtra("extra_current_path", pics.get(position).getOriginal_path());
                            intent.putExtra("HISTORY_AGE",(Serializable) pics.get(position));
                            activity.startActivityForResult(intent, 0);
                            activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                        }else if (pics.get(position).getOriginal_path() != null && pics.get(position).getPath() != null) {
                            // 检查文件是否存在
                            if ((new File(pics.get(position).getOriginal_path())).exists() && (new File(pics.get(position).getPath())).exists()) {

                                // Each branch casts the record to Serializable for the extra, so
                                // RepairedPIC must implement it; a resource type other than 0, 1
                                // or 2 opens nothing.
                                switch (pics.get(position).getResourceType()){
                                    case 0://照片
                                        Intent intent = new Intent(activity, HistoryPreviewActivity.class);
                                        intent.putExtra("extra_pic_bean", (Serializable) pics.get(position));
                                        activity.startActivityForResult(intent, 0);
                                        activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                                        break;
                                    case 1://视频
                                        String originalVideoPath = pics.get(position).getPath();
                                        String originalPath = pics.get(position).getOriginal_path();
                                        if (originalVideoPath != null && originalPath != null && (new File(originalVideoPath)).exists() && (new File(originalPath)).exists()) {
                                            Intent Videointent = new Intent(activity, HistoryVideoActivity.class);
                                            Videointent.putExtra("extra_pic_bean", (Serializable) pics.get(position));
                                            activity.startActivityForResult(Videointent, 0);
                                            activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                                        }
                                        break;
                                    case 2://动图
                                        Intent Motionintent = new Intent(activity, HistoryMotionActivity.class);
                                        Motionintent.putExtra("extra_pic_bean", (Serializable) pics.get(position));
                                        activity.startActivityForResult(Motionintent, 0);
                                        activity.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                                        break;
                                }
                            } else {
                                ToastUtils.showToastInApp("文件不存在！");
                            }
                        }
                    }
                }
            };
            // One listener serves both views and tells them apart by reference, so deleting and
            // opening use the same captured position and groupIndex.
            holder.deleteIcon.setOnClickListener(clickListener);
            holder.picImage.setOnClickListener(clickListener);
        }

        @Override
        public int getItemCount() {
            return pics.size();
        }

        public class PicViewHolder extends RecyclerView.ViewHolder {
            public ImageView deleteIcon;
            public ImageView picImage;
            public ImageView videoIcon;
            public TextView repairText;
            public Button repairButton;

            public PicViewHolder(@NonNull View itemView) {
                super(itemView);
                this.deleteIcon = (ImageView) itemView.findViewById(R.id.iv_history_delete_pic);
                this.picImage = (ImageView) itemView.findViewById(R.id.iv_history_show_pic);
                this.videoIcon = (ImageView)  itemView.findViewById(R.id.imag_video);
                this.repairText = (TextView)  itemView.findViewById(R.id.tv_repair);
                this. repairButton = (Button)  itemView.findViewById(R.id.but_repair);
                videoIcon.setAlpha(90); // 透明度（0-255）
            }
        }
    }
}
