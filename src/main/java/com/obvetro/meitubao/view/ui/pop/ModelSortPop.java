/*
 * Shows a full-screen popup where the user picks one model from a three-column grid, filtered by
 * style labels and marked with saved favourites. show() copies the given models, rebuilds the
 * favourites from a JSON name list in AppPrefs, builds the label row from distinct styles, then
 * calls refreshList(). The all label fills the grid at once; any other label filters a snapshot on
 * ThreadPoolOperator and posts the result to SortHandler, which drops it if a newer refresh has
 * begun. Grid taps change selectedModel; the OK button reports it through OnSortSelectListener
 * before dismissing, and every dismissal calls onDismissed3.
 */
package com.obvetro.meitubao.view.ui.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.activity.LoraSearchActivity;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;

import java.util.ArrayList;
import java.util.List;

public class ModelSortPop {

    public Activity activity;
    public OnSortSelectListener listener;
    public View  contentView;
    public PopupWindow popupWindow;
    /**
     * The model highlighted in the grid: set by show(), replaced by grid taps, and handed to
     * onModelSelected when OK is pressed.
     */
    public ModelInfo selectedModel;
    /**
     * Favourite models, holding the same instances as allModels; the grid draws the filled star
     * for any model this list contains, and the star button inserts at the front or removes.
     */
    public List<ModelInfo> collectedModels=new ArrayList<>();
    public final int MSG_NONE=0x128;
    public final int MSG_LOAD_FAIL=0x129;
    public final int MSG_LOAD_OK=0x130;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * running the constructor, and filter results from the pool are handled on that thread.
     */
    public SortHandler handler;
    /**
     * Index 0 is always the fixed all label; the rest are the distinct non-empty styles of
     * allModels in first-seen order.
     */
    public List<String> styleLabels=new ArrayList<>();
    public int selectedLabelIndex=0;
    public CenterLayoutManager labelLayoutManager;
    public RecyclerView labelRecycler;
    public RecyclerView modelRecycler;
    /**
     * The full list passed to show(); the grid shows it directly for label 0 and filters a copy of
     * it for any other label.
     */
    public List<ModelInfo> allModels=new ArrayList<>();
    /**
     * Incremented on every refreshList(); each filter task carries its value in arg1 so that only
     * the result of the latest refresh reaches the adapter.
     */
    private int refreshGeneration=0;

    public ModelSortPop(Activity activity, OnSortSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
        handler=new SortHandler();
        contentView = View.inflate(activity, R.layout.pop_model_sort, null);
        // Matches the parent in both directions so the translucent background set below covers the
        // whole screen around the sheet content.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the popup takes input; outside touches do not dismiss it, so it closes
        // through the close or OK buttons or another dismiss() call.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#99000000"));
        popupWindow.setBackgroundDrawable(dw);
        // With clipping disabled the window may extend past the screen edges.
        popupWindow.setClippingEnabled(false);
        //消失事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, including the one after OK, so a listener sees
                // onModelSelected first and onDismissed3 second.
                if (listener != null) {
                    listener.onDismissed3();
                }
            }
        });
        contentView.findViewById(R.id.iv_clone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // If the user never tapped a cell, this is still the model given to show().
                    listener.onModelSelected(selectedModel);
                }
                popupWindow.dismiss();
            }
        });
        labelRecycler = contentView.findViewById(R.id.recy__label);
        modelRecycler = contentView.findViewById(R.id.recyclerView);
        labelLayoutManager=new CenterLayoutManager(activity,RecyclerView.HORIZONTAL,false);
        labelRecycler.setLayoutManager(labelLayoutManager);
        // Uses the SpaceItemDecoration from the utils package with 7, not the inner class of the
        // same name declared below.
        labelRecycler.addItemDecoration(new com.obvetro.meitubao.utils.SpaceItemDecoration(7));
        GridLayoutManager layoutManager = new GridLayoutManager(activity,3);
        modelRecycler.setLayoutManager(layoutManager);
        // adapter is a field initialised at its declaration further down; field initialisers run
        // before the constructor body, so it is already non-null here.
        modelRecycler.setAdapter(adapter);
    }

    public void show(View showView, List<ModelInfo> models, ModelInfo modelInfo) {
        // Shown at offset 0,0 from the top over the whole screen; the data is set after showing,
        // and refreshList then fills the grid.
        popupWindow.showAtLocation(showView, Gravity.TOP |AppUtils.getLeftGravity(), 0, 0);
        selectedModel=modelInfo;
        allModels.clear();
        allModels.addAll(models);
        // Favourites are stored as a JSON array of model names; an empty or missing value leaves
        // the favourites list empty.
        String modelNameList = AppPrefs.getInstance().getString("KEY_COLLECT_MODEl");
        collectedModels.clear();
        Gson gson = new Gson();
        List<String> namelist = new ArrayList<>();
        if (!TextUtils.isEmpty(modelNameList)) {
            List<String> modelNames = gson.fromJson(modelNameList, new TypeToken<List<String>>() {
            }.getType());
            // Matches by name, so every model in allModels whose name is stored becomes a
            // favourite, in stored order: stored ["B","A"] gives collectedModels [B, A] whatever
            // the grid order.
            for (String name : modelNames) {
                for (int i = 0; i < allModels.size(); i++) {
                    if (name.equals(allModels.get(i).getModelName())) {
                        collectedModels.add(allModels.get(i));
                        allModels.get(i).setCollectStatus(true);
                    }
                }
            }
        }
        styleLabels.clear();
        styleLabels.add("全部");
        // Example: styles A, empty, B, A give labels [all, A, B]; models with an empty style get
        // no label and appear only under all.
        List<String> tempStyleLabels=new ArrayList<>();
        for(int i=0;i<allModels.size();i++){
            if(!tempStyleLabels.contains(allModels.get(i).getStyle())&&!TextUtils.isEmpty(allModels.get(i).getStyle())){
                tempStyleLabels.add(allModels.get(i).getStyle());
            }
        }
        styleLabels.addAll(tempStyleLabels);
        // selectedLabelIndex is reset on every show, so the grid opens with the all label.
        selectedLabelIndex=0;
        // A new LabelAdapter per show, so the row reflects the rebuilt styleLabels and the reset
        // index.
        labelRecycler.setAdapter(new LabelAdapter());
        refreshList();
    }


    public final void refreshList(){
        if(adapter!=null){
            // The all path also bumps the counter: picking label 2 (generation 5, filtering in the
            // pool) then label 0 (generation 6) makes SortHandler ignore the late generation-5
            // result.
            final int generation=++refreshGeneration;
            if(selectedLabelIndex==0){
                // Hands allModels itself to the adapter, so the grid shares this list rather than
                // a copy.
                adapter.updateModels(allModels);
            }else{
                // Snapshot copy so the worker never iterates allModels while show() clears and
                // refills it on the UI thread.
                final List<ModelInfo> source=new ArrayList<>(allModels);
                final String label=styleLabels.get(selectedLabelIndex);
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<ModelInfo> filterList=new ArrayList<>();
                        // Exact, case-sensitive string match against the label; models with an
                        // empty style never match.
                        for(int i=0;i<source.size();i++){
                            // The label is read when refreshList is called, not when the task
                            // runs on the worker thread.
                            if(!TextUtils.isEmpty(source.get(i).getStyle())&&source.get(i).getStyle().equals(label)){
                                filterList.add(source.get(i));
                            }
                        }
                        Message msg = handler.obtainMessage();
                        msg.what=MSG_LOAD_OK;
                        msg.arg1=generation;
                        msg.obj=filterList;
                        // The list is posted rather than applied here because the adapter must be
                        // updated on the handler's thread.
                        handler.sendMessage(msg);
                    }
                });
            }
        }
    }

    /**
     * onDismissed3 is called on every dismissal; onModelSelected only from the OK button, with the
     * current selectedModel.
     */
    public interface OnSortSelectListener {
        void onDismissed3();
        void onModelSelected(ModelInfo model);
    }


    public class LabelAdapter extends RecyclerView.Adapter<LableHolder>{

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(LableHolder holder, @SuppressLint("RecyclerView") int position) {
            // The label at selectedLabelIndex gets the select background and wathet text; all
            // others get the plain background and black text.
            if(selectedLabelIndex==position){
                holder.labelLayout.setBackgroundResource(R.drawable.bg_label_select);
                holder.labelText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.wathet));
            }else{
                holder.labelLayout.setBackgroundResource(R.drawable.bg_label);
                holder.labelText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.black));
            }
            holder.labelText.setText(styleLabels.get(position));
            holder.labelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the selected label does nothing; otherwise the row scrolls from the
                    // old to the new index toward the center, all labels rebind to move the
                    // highlight, and the grid refreshes.
                    if(selectedLabelIndex!=position){
                        labelLayoutManager.smoothScrollToCenter(labelRecycler,new RecyclerView.State(),selectedLabelIndex,position);
                        selectedLabelIndex=position;
                        notifyDataSetChanged();
                        refreshList();
                    }
                }
            });
        }

        @Override
        public LableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label_layout, parent, false);
            return new LableHolder(view);
        }

        @Override
        public int getItemCount() {
            return styleLabels.size();
        }
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;
        public int leftSpacing;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            //上下间距相同
            outRect.bottom = outRect.top = spacing;
            // Every item gets equal top and bottom spacing; by adapter position, even items get
            // right spacing and odd items left spacing, so positions 0 and 1 pad on the right and
            // left as in a two-column grid.
            int index = parent.getChildAdapterPosition(view);//获取下标
            if (index % 2 == 0) {//偶数项
                outRect.right = spacing;
            } else {//奇数项
                outRect.left = leftSpacing;
            }
        }
    }

    public class LableHolder extends RecyclerView.ViewHolder {

        /**
         * 标签布局
         */
        public ConstraintLayout labelLayout;
        public TextView labelText;//标签文字

        public LableHolder(View itemView) {
            super(itemView);
            labelLayout=itemView.findViewById(R.id.cli_pain);
            labelText = itemView.findViewById(R.id.tv_msg);

        }
    }

    public class Adapter extends RecyclerView.Adapter<Holder>{

        public List<ModelInfo> models=new ArrayList<>();

        /**
         * Replaces the list reference and redraws the whole grid without diffing.
         */
        public void updateModels(List<ModelInfo> models){
            this.models=models;
            notifyDataSetChanged();
        }
        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(Holder holder, @SuppressLint("RecyclerView") int position) {
            ModelInfo modelInfo=models.get(position);
            // The corner icon appears only when a top-right icon URL is present and is not the
            // literal string "null", and the cell is not the selected model, compared by id.
            if(modelInfo.getTopRightIcon()!=null&&!modelInfo.getTopRightIcon().equals("null")&&!selectedModel.getId().equals(modelInfo.getId())){
                GlideHelper.withContext(AppTu.getInstance())
                        .load(modelInfo.getTopRightIcon())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.hotIcon)
                ;
                holder.hotIcon.setVisibility(View.VISIBLE);
            }
            else{
                holder.hotIcon.setVisibility(View.GONE);
            }
            // Uses List.contains, so the star depends on ModelInfo's equals; show() fills
            // collectedModels with the same instances the grid displays.
            if (collectedModels.contains(modelInfo)) {
                holder.collectIcon.setImageDrawable(AppTu.getInstance().getResources().getDrawable(R.mipmap.iv_collect));
            } else {
                holder.collectIcon.setImageDrawable(AppTu.getInstance().getResources().getDrawable(R.mipmap.iv_no_collect));
            }
            // Toggles the favourite by name in AppPrefs and by instance in collectedModels, then
            // redraws only this cell using the position captured at bind time.
            holder.collectIcon.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View view) {
                    Gson gson = new Gson();
                    List<String> modelNames = new ArrayList<>();
                    String saveMes = AppPrefs.getInstance().getString("KEY_COLLECT_MODEl");

                    if (!TextUtils.isEmpty(saveMes)) {
                        modelNames = gson.fromJson(saveMes, new TypeToken<List<String>>() {
                        }.getType());
                        // A stored name is removed and an absent one inserted at the front, so the
                        // newest favourite comes first both in the stored list and in
                        // collectedModels.
                        if (modelNames.contains(modelInfo.getModelName())) {
                            modelNames.remove(modelInfo.getModelName());
                            collectedModels.remove(modelInfo);
                        } else {
                            modelNames.add(0, modelInfo.getModelName());
                            collectedModels.add(0,modelInfo);
                        }

                        String nameList = gson.toJson(modelNames);
                        AppPrefs.getInstance().putString("KEY_COLLECT_MODEl", nameList);
                    } else {
                        modelNames.add(0, modelInfo.getModelName());
                        collectedModels.add(0,modelInfo);
                        String nameList = gson.toJson(modelNames);
                        AppPrefs.getInstance().putString("KEY_COLLECT_MODEl", nameList);
                    }
                    notifyItemChanged(position);
                }
            });

            if (!TextUtils.isEmpty(modelInfo.getModelImageUrl())) {
                // Requested width: screen width divided by 13 with integer division, so 1080 gives
                // 83, then passed through dpToPx.
                int w_px=DeviceUtils.dpToPx(DeviceUtils.getScreenWidth()/13);
                String imgUrl;
                // URLs that already carry a resize request are loaded as given, so the parameter
                // is not appended twice.
                if(modelInfo.getModelImageUrl().contains("x-oss-process=image/resize")){
                    //证明已经有x-oss-process=image/resize
                    imgUrl=modelInfo.getModelImageUrl();
                }else{
                    // Otherwise appends an image-processing query for that width, webp format and
                    // quality 80.
                    String modeOssParams= String.format("?x-oss-process=image/resize,w_%s/format,webp/quality,q_80",w_px);
                    imgUrl=modelInfo.getModelImageUrl()+modeOssParams;
                }
                GlideHelper.withContext(AppTu.getInstance())
                        .load(imgUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.iv_seat)
                        .into(holder.paintingImage)
                ;
            } else {
                // Loading null shows the placeholder and clears any picture a recycled cell still
                // holds from another model.
                GlideHelper.withContext(AppTu.getInstance())
                        .load((String) null)
                        .placeholder(R.drawable.iv_seat)
                        .into(holder.paintingImage);
            }
            holder.lookText.setText(modelInfo.getModelName());
            holder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LoraSearchActivity.class);
                    // Integer.valueOf parses the id string, so a non-numeric id throws
                    // NumberFormatException when the info area is tapped.
                    intent.putExtra(LoraSearchActivity.searchModelIdKey, Integer.valueOf(modelInfo.getId()));
                    intent.putExtra(LoraSearchActivity.searchNameKey, modelInfo.getModelName());
                    intent.putExtra(LoraSearchActivity.searchTypeKey, false);
                    activity.startActivity(intent);
                }
            });

            // Selection is matched here by model name, while the corner icon uses the id; the
            // selected cell gets the select icon and an 8-width green border, all others a
            // zero-width border.
            if (selectedModel != null && selectedModel.getModelName().equals(modelInfo.getModelName())) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                RLRoundCorner roundCorner = holder.roundCorner;
                roundCorner.borderWidth = 8;
                roundCorner.borderColor = activity.getResources().getColor(R.color.green);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
                holder.roundCorner.borderWidth = 0;
            }

            // Tapping a different model makes it selected and rebinds the whole grid so the old
            // border and select icon clear; tapping the current one changes nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //相同模型不变
                    if (selectedModel.getModelName() != null && !selectedModel.getModelName().equals(modelInfo.getModelName())) {
                        selectedModel = modelInfo;
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paintings_item_layout7, parent, false);
            return new Holder(view);
        }


        @Override
        public int getItemCount() {
            return models.size();
        }
    }
    /**
     * Initialised at its declaration, so it exists before the constructor attaches it to
     * modelRecycler.
     */
    public Adapter adapter=new Adapter();
    public class Holder extends RecyclerView.ViewHolder {
        public RLRoundCorner roundCorner;
        public ConstraintLayout infoLayout;
        public ImageView paintingImage;//图片
        public TextView msgText;
        public TextView lookText;
        public ConstraintLayout paintingLayout;
        public ImageView hotIcon;//角标
        public ImageView selectIcon;//选中
        public ImageView collectIcon;//收藏


        public Holder(View itemView) {
            super(itemView);
            roundCorner = itemView.findViewById(R.id.iv_rlrcorner);
            infoLayout = itemView.findViewById(R.id.con_info);
            paintingImage = itemView.findViewById(R.id.iv_paintings);
            msgText = itemView.findViewById(R.id.tv_msg);
            lookText = itemView.findViewById(R.id.tv_look);
            paintingLayout = itemView.findViewById(R.id.cli_pain);
            hotIcon = itemView.findViewById(R.id.iv_hot);
            selectIcon = itemView.findViewById(R.id.iv_select);
            collectIcon = itemView.findViewById(R.id.iv_collect);

        }
    }

    /**
     * 创建内部类的Handler
     */
    public class SortHandler extends Handler {


        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NONE:

                    break;
                // Shows a failure toast and closes the popup, which also triggers onDismissed3.
                case MSG_LOAD_FAIL:
                    ToastUtils.showToastInApp("风格列表获取失败~");
                    popupWindow.dismiss();
                    break;
                case MSG_LOAD_OK:
                    // Results from any refresh older than the latest are dropped, so a slow filter
                    // cannot overwrite a newer label's list.
                    if (msg.arg1 != refreshGeneration) {
                        break;
                    }
                    List<ModelInfo> dataList = (List<ModelInfo>) msg.obj;
                    adapter.updateModels(dataList);
                    break;
                default:
                    break;
            }

        }
    }

}
