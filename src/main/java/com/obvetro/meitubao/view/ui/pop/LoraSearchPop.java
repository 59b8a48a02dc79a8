/*
 * Shows a full-screen popup with a three-column grid of Lora entries, where the user searches by
 * tag name, marks favourites and picks up to AIPaintingActivity.MAX_LORA_STACK entries. show()
 * refills allLoras and selectedLoras, loads the favourite tag names stored per model version
 * through PrefsHelper, and then fills the adapter with either the whole list or the entries
 * matching the current search text. The search TextWatcher, refreshAll and LoraHandler all change
 * what the grid displays through Adapter.updateData. Selection and favourite state live in the
 * outer lists and are read again at every bind. Confirming calls SelectListener.onSelect with
 * selectedLoras and then dismisses the popup, which in turn calls onDismiss2.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.PrefsHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.activity.AIPaintingActivity;
import com.obvetro.meitubao.view.activity.LoraSearchActivity;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;

import java.util.ArrayList;
import java.util.List;

public class LoraSearchPop {
    /**
     * LoraHandler replaces the adapter's list only for messages with this what value.
     */
    public final int msgWhat = 304;
    public Activity activity;
    public EditText searchEdit;
    public PopupWindow popupWindow;
    public View contentView;
    public RecyclerView recyclerView;
    public ConstraintLayout emptyLayout;
    /**
     * It is created at field initialisation, so it exists before the constructor attaches it to
     * the RecyclerView.
     */
    public Adapter adapter = new Adapter();
    public SelectListener listener;
    public List<String> tagNames = new ArrayList<>();
    /**
     * The adapter is handed this list itself in refreshAll(), so refilling it in show() changes
     * what the adapter holds; show() notifies the view after refilling it.
     */
    public List<LoraInfo> allLoras = new ArrayList<>();//所有Lora
    /**
     * This is the live selection: item clicks add and remove entries, binding compares ids against
     * it to draw the highlight, and the confirm button passes this same list object to onSelect.
     */
    public List<LoraInfo> selectedLoras = new ArrayList<>();//已选Lora
    /**
     * Favourites keep the order of the stored tag-name list, and a newly favourited entry is
     * inserted at index 0, matching the order written to PrefsHelper.
     */
    public List<LoraInfo> collectedLoras = new ArrayList<>();//收藏Lora
    /**
     * Its version picks the PrefsHelper key for favourites; when it is null or its version is
     * empty, tapping the favourite icon does nothing.
     */
    public ModelInfo model;
    /**
     * It is created without a Looper argument, so it binds to the Looper of the thread that
     * constructs this popup and handles messages there.
     */
    public LoraHandler handler = new LoraHandler();

    public LoraSearchPop(Activity activity, SelectListener listener) {
        this.activity = activity;
        this.listener = listener;

        //设置contentView
        contentView = View.inflate(activity, R.layout.pop_lora_search, null);
        // The window fills the screen and is focusable so that the search EditText can receive
        // keyboard input.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        //动画
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // The backdrop is semi-transparent black, and clipping is disabled so the window is not
        // constrained to the screen area.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#99000000"));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setClippingEnabled(false);

        // This runs on every dismissal, including the one triggered by the confirm button, so on
        // confirm the listener gets onSelect first and then onDismiss2.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (LoraSearchPop.this.listener != null) {
                    LoraSearchPop.this.listener.onDismiss2();
                }
            }
        });

        contentView.findViewById(R.id.iv_clone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The caller receives the live selectedLoras list, not a copy, before the popup closes.
        contentView.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoraSearchPop.this.listener != null) {
                    LoraSearchPop.this.listener.onSelect(selectedLoras);
                }
                popupWindow.dismiss();
            }
        });

        //recyclerView初始化
        recyclerView = contentView.findViewById(R.id.recyclerView);
        emptyLayout = contentView.findViewById(R.id.cli_notdata);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        searchEdit = (EditText) contentView.findViewById(R.id.et_msg);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query restores the full list through refreshAll and makes sure the grid
                // is visible again.
                if (TextUtils.isEmpty(s.toString())) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    refreshAll();
                } else {
                    // A case-insensitive substring match on the tag name builds a new list; for
                    // example, typing "an" keeps the tags "Anime" and "Fantasy". When nothing
                    // matches, the grid is hidden, the empty layout is shown, and the adapter
                    // keeps its previous data.
                    List<LoraInfo> mlist = new ArrayList<>();
                    for (int i = 0; i < allLoras.size(); i++) {
                        if (allLoras.get(i).getTagName().toLowerCase().contains(s.toString().toLowerCase())) {
                            mlist.add(allLoras.get(i));
                        }
                    }
                    if (mlist.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        if (adapter != null) {
                            adapter.updateData(mlist);
                        }
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }


    public void show(View v, List<LoraInfo> loraInfos, List<LoraInfo> selectInfos, ModelInfo model) {
        // The popup is shown first and the lists are refilled afterwards. Because selectInfos is
        // copied with addAll, later clicks change selectedLoras but not the caller's list object.
        popupWindow.showAtLocation(v, Gravity.TOP | AppUtils.getLeftGravity(), 0, 0);
        selectedLoras.clear();
        selectedLoras.addAll(selectInfos);
        allLoras.clear();
        allLoras.addAll(loraInfos);
        // This redraws whatever list the adapter currently holds; if that list is allLoras, the
        // new entries appear.
        adapter.notifyDataSetChanged();
        this.model = model;

        // Favourites and the list refresh only run when the model has a version. Otherwise the
        // adapter keeps its previous list and collectedLoras is not cleared.
        if (model != null && !TextUtils.isEmpty(model.getModelVersion())) {
            // 收藏的风格
            String collectJson;
            // Version "SD1.5" reads the bare key, and any other version appends its version
            // string, so version "V2" reads "KEY_COLLECT_LORAV2". The stored value is a JSON array
            // of tag names.
            if (this.model.getModelVersion().equals("SD1.5")) {
                collectJson = PrefsHelper.getInstance().getString("KEY_COLLECT_LORA");
            } else {
                collectJson = PrefsHelper.getInstance().getString("KEY_COLLECT_LORA" + this.model.getModelVersion());
            }
            collectedLoras.clear();
            Gson gson = new Gson();
            List<LoraInfo> tlist = new ArrayList<>();
            if (!TextUtils.isEmpty(collectJson)) {
                // Each stored name is matched by exact tag name against every entry, so
                // collectedLoras follows the stored order. Each match is also flagged with
                // setCollectStatus(true).
                List<String> collectedNames = gson.fromJson(collectJson, new TypeToken<List<String>>() {
                }.getType());
                for (String s : collectedNames) {
                    for (int i = 0; i < allLoras.size(); i++) {
                        if (s.equals(allLoras.get(i).getTagName())) {
                            collectedLoras.add(allLoras.get(i));
                            allLoras.get(i).setCollectStatus(true);
                        }
                    }
                }
            }
            // The current search text is applied again, so reopening the popup with a query keeps
            // the filtered view.
            if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                refreshAll();
            } else {
                List<LoraInfo> mlist = new ArrayList<>();
                for (int i = 0; i < allLoras.size(); i++) {
                    if (allLoras.get(i).getTagName().toLowerCase().contains(searchEdit.getText().toString().toLowerCase())) {
                        mlist.add(allLoras.get(i));
                    }
                }
                if (adapter != null) {
                    adapter.updateData(mlist);
                }
            }
        }
    }

    /**
     * It displays loras, which updateData replaces by reference. The highlight and favourite icons
     * come from the outer selectedLoras and collectedLoras each time a row binds.
     */
    public class Adapter extends RecyclerView.Adapter<Holder> {
        public List<LoraInfo> loras = new ArrayList<>();

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paintings_item_layout7, parent, false);
            return new Holder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull Holder holder, @SuppressLint("RecyclerView") int position) {
            LoraInfo loraInfo = loras.get(position);
            // The hot badge takes precedence over the new badge, and selected entries show no
            // badge. This check uses LoraInfo.equals through contains, whereas the highlight
            // further down matches by id.
            if (!selectedLoras.contains(loraInfo)) {
                if (loraInfo.getHot().equals("1")) {
                    holder.hotIcon.setImageResource(R.mipmap.iv_hot);
                    holder.hotIcon.setVisibility(View.VISIBLE);
                } else if (loraInfo.getLatest().equals("1")) {
                    holder.hotIcon.setImageResource(R.mipmap.iv_lora_new);
                    holder.hotIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.hotIcon.setVisibility(View.GONE);
                }
            }else {
                holder.hotIcon.setVisibility(View.GONE);
            }
            //收藏
            if (collectedLoras.contains(loraInfo)) {
                holder.collectIcon.setImageDrawable(AppTu.getContext().getResources().getDrawable(R.mipmap.iv_collect));
            } else {
                holder.collectIcon.setImageDrawable(AppTu.getContext().getResources().getDrawable(R.mipmap.iv_no_collect));
            }
            holder.collectIcon.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View v) {
                    //收藏的时候要显示对应的版本
                    if (model != null && !TextUtils.isEmpty(model.getModelVersion())) {
                        Gson gson = new Gson();
                        List<String> tempCollectList = new ArrayList<>();
                        String collectJson;
                        if (model.getModelVersion().equals("SD1.5")) {
                            collectJson = PrefsHelper.getInstance().getString("KEY_COLLECT_LORA");
                        } else {
                            collectJson = PrefsHelper.getInstance().getString("KEY_COLLECT_LORA" + model.getModelVersion());
                        }
                        if (!TextUtils.isEmpty(collectJson)) {
                            tempCollectList = gson.fromJson(collectJson, new TypeToken<List<String>>() {
                            }.getType());
                            if (tempCollectList.contains(loraInfo.getTagName())) {//取消收藏
                                tempCollectList.remove(loraInfo.getTagName());
                                collectedLoras.remove(loraInfo);
                            } else {
                                tempCollectList.add(0, loraInfo.getTagName());
                                collectedLoras.add(0, loraInfo);
                            }
                            String tempString = gson.toJson(tempCollectList);
                            if (loraInfo.getModelVersion().equals("SD1.5")) {
                                PrefsHelper.getInstance().putString("KEY_COLLECT_LORA", tempString);
                            } else {
                                PrefsHelper.getInstance().putString("KEY_COLLECT_LORA" + loraInfo.getModelVersion(), tempString);
                            }
                        } else {
                            tempCollectList.add(0, loraInfo.getTagName());
                            collectedLoras.add(0, loraInfo);
                            String tempString = gson.toJson(tempCollectList);
                            if (loraInfo.getModelVersion().equals("SD1.5")) {
                                PrefsHelper.getInstance().putString("KEY_COLLECT_LORA", tempString);
                            } else {
                                PrefsHelper.getInstance().putString("KEY_COLLECT_LORA" + loraInfo.getModelVersion(), tempString);
                            }
                        }
                        // This rebinds the row so that the icon reflects collectedLoras; position
                        // is the value captured at bind time.
                        notifyItemChanged(position);
                    }
                }
            });
            //封面
            if (!TextUtils.isEmpty(loraInfo.getImageUrl())) {
                // The request width is the screen width divided by 13 in integer division and then
                // converted with dpToPx, so a width of 1080 gives dpToPx(83). The resize, webp and
                // quality query is appended only when the URL does not already contain a resize
                // instruction.
                int currentWidth = DeviceUtils.dpToPx(DeviceUtils.getScreenWidth() / 13);
                String url = "";
                if (loraInfo.getImageUrl().contains("x-oss-process=image/resize")) {
                    url = loraInfo.getImageUrl();
                } else {
                    url = String.format("?x-oss-process=image/resize,w_%s/format,webp/quality,q_80", currentWidth);
                    url = loraInfo.getImageUrl() + url;
                }
                GlideHelper.withContext(AppTu.getContext()).load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.iv_seat)
                        .into(holder.imageView);
            } else {
                // A null model still goes through Glide, so a recycled row drops its previous
                // cover and shows the placeholder.
                GlideHelper.withContext(AppTu.getContext()).load((String) null)
                        .placeholder(R.drawable.iv_seat).into(holder.imageView);
            }
            holder.lookText.setText(loraInfo.getTagName());
            holder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LoraSearchActivity.class);
                    // Tapping the info area opens LoraSearchActivity with this entry's id,
                    // converted through Integer.valueOf, and its tag name.
                    intent.putExtra(LoraSearchActivity.searchLoraIdKey, Integer.valueOf(loraInfo.getId()));
                    intent.putExtra(LoraSearchActivity.searchNameKey, loraInfo.getTagName());
                    activity.startActivity(intent);
                }
            });
            //已选上的Lora高亮显示
            boolean isSelected = false;
            // Selection is matched by id rather than by object, so an entry from a freshly
            // supplied loraInfos list still shows as selected when its id is in selectedLoras.
            for (int i = 0; i < selectedLoras.size(); i++) {
                if (selectedLoras.get(i).getId().equals(loraInfo.getId())) {
                    isSelected = true;
                    break;
                }
            }
            if (isSelected) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                // Selected rows get a border of width 8 in green. Unselected rows reset only the
                // width to 0, which is enough to drop the border.
                holder.roundCorner.borderWidth = 8;
                holder.roundCorner.borderColor = activity.getResources().getColor(R.color.green);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
                holder.roundCorner.borderWidth = 0;
            }
            // The state is captured at bind time. Each toggle calls notifyItemChanged, which
            // rebinds the row and installs a listener that holds the new state.
            boolean finalIsSelected = isSelected;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalIsSelected) {
                        // Looks the entry up by id at click time, since selectedLoras may have
                        // changed since this row was bound.
                        for (int i = 0; i < selectedLoras.size(); i++) {
                            if (selectedLoras.get(i).getId().equals(loraInfo.getId())) {
                                selectedLoras.remove(i);
                                break;
                            }
                        }
                        notifyItemChanged(position);
                    } else {
                        // When the selection is full, only a toast is shown and nothing changes;
                        // for example, if the limit were 3 and three entries were selected, a
                        // fourth tap would only show the toast.
                        if (selectedLoras.size() == AIPaintingActivity.MAX_LORA_STACK) {
                            ToastUtils.showToastInApp("最多叠加" + AIPaintingActivity.MAX_LORA_STACK + "个风格~");
                        } else {
                            selectedLoras.add(loraInfo);
                            notifyItemChanged(position);
                        }
                    }
                    // The badge is updated from the state before the click. In the toggled cases,
                    // the rebind queued by notifyItemChanged then recomputes it from
                    // selectedLoras.
                    if (!finalIsSelected) {
                        if (loraInfo.getHot().equals("1")) {
                            holder.hotIcon.setImageResource(R.mipmap.iv_hot);
                            holder.hotIcon.setVisibility(View.VISIBLE);
                        } else if (loraInfo.getLatest().equals("1")) {
                            holder.hotIcon.setImageResource(R.mipmap.iv_lora_new);
                            holder.hotIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.hotIcon.setVisibility(View.GONE);
                        }
                    }else {
                        holder.hotIcon.setVisibility(View.GONE);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return loras.size();
        }

        @SuppressLint("NotifyDataSetChanged")
        public void updateData(List<LoraInfo> loraInfos) {
            // The passed list itself is kept, not a copy, so later changes to that list appear
            // after the next notify.
            this.loras = loraInfos;
            notifyDataSetChanged();
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public class LableHolder extends RecyclerView.ViewHolder {
        public LableHolder(View itemView) {
            super(itemView);
        }
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ConstraintLayout infoLayout;
        public RLRoundCorner roundCorner;
        public ImageView imageView;
        public TextView msgText;
        public TextView lookText;
        public ConstraintLayout picLayout;
        public ImageView hotIcon;

        public ImageView selectIcon;

        public ImageView collectIcon;

        public Holder(@NonNull View itemView) {
            super(itemView);
            infoLayout = (ConstraintLayout) itemView.findViewById(R.id.con_info);
            roundCorner = (RLRoundCorner) itemView.findViewById(R.id.iv_rlrcorner);
            imageView = itemView.findViewById(R.id.iv_paintings);
            msgText = itemView.findViewById(R.id.tv_msg);
            lookText = itemView.findViewById(R.id.tv_look);
            picLayout = itemView.findViewById(R.id.cli_pain);
            hotIcon = itemView.findViewById(R.id.iv_hot);
            selectIcon = itemView.findViewById(R.id.iv_select);
            collectIcon = itemView.findViewById(R.id.iv_collect);
        }
    }

    public interface SelectListener {
        void onSelect(List<LoraInfo> mSelectedLoras);

        void onDismiss2();
    }

    //九宫格
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;
        public int leftSpacing;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            outRect.bottom = spacing;
            outRect.top = spacing;
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                outRect.right = spacing; // item of left
            } else {
                outRect.left = (leftSpacing); // item of left
            }
        }
    }

    /**
     * The grid shows the whole list whenever the search text is empty, whether that is reached
     * from the TextWatcher or from show().
     */
    public final void refreshAll() {//没有搜索文本时
        if (adapter != null) {
            adapter.updateData(allLoras);
        }
    }

    public class LoraHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == msgWhat) {
                // The sender must put a List<LoraInfo> in obj, and the adapter keeps that list as
                // it is.
                List<LoraInfo> list = (List<LoraInfo>) msg.obj;
                adapter.updateData(list);
            }
        }
    }
}
