/*
 * Shows a full-screen popup where the user picks LoRA styles for a model from a three-column grid,
 * filtered by style tabs, and marks favourites. show() copies the caller's lists, loads saved
 * favourites, rebuilds the tabs and fills the grid. Picking a tab other than the first filters the
 * grid on a pool thread, and MessageHandler applies the result only if that tab is still current.
 * Grid taps add or remove items in selectedLoras, up to AIPaintingActivity.MAX_LORA_STACK. The
 * confirm button hands the listener that list before closing, and every close also reports
 * onDismiss.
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
import android.view.WindowManager;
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
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.view.activity.AIPaintingActivity;
import com.obvetro.meitubao.view.activity.LoraSearchActivity;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoraSortPop {
    public PopupWindow popupWindow;
    public View contentView;
    public Activity activity;
    public SelectListener listener;
    //消息标识
    public final int MSG_RESERVED = 296;
    /**
     * The worker in refreshLoras posts these two codes, and MessageHandler switches on them; a
     * failed load closes the popup.
     */
    public final int MSG_LOAD_FAILED = 297;
    public final int MSG_LOAD_OK = 304;


    /**
     * Index 0 always holds the fixed all-items tab; the remaining entries are the distinct
     * non-empty styles found in allLoras.
     */
    public List<String> labels = new ArrayList<String>();
    /**
     * Holds the same LoraInfo objects as allLoras, so contains() matches the grid items that are
     * bound from that list.
     */
    public List<LoraInfo> collectedLoras = new ArrayList<>();
    public ModelInfo model;
    /**
     * Index into labels for the current tab; 0 shows every item without filtering.
     */
    public int selectedIndex = 0;
    public List<LoraInfo> allLoras = new ArrayList<>();
    /**
     * Filled from the caller's list on each show(), changed by grid taps and passed as-is to
     * onSelect; the click handlers synchronize on this list.
     */
    public List<LoraInfo> selectedLoras = new ArrayList<LoraInfo>();
    public int position = 0;

    public RecyclerView labelRecycler;
    public RecyclerView loraRecycler;
    public CenterLayoutManager labelLayoutManager;
    public Adapter loraAdapter = new Adapter();
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * popup, so load results run on that thread.
     */
    public MessageHandler handler = new MessageHandler();

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    /**
     * Builds the popup once, wiring the close and confirm buttons and both lists; show() fills it
     * with data later.
     */
    public LoraSortPop(Activity activity, SelectListener listener) {
        this.activity = activity;
        this.listener = listener;
        contentView = View.inflate(activity, R.layout.pop_lora_sort, null);
        // Full-screen in both directions, so the dimmed background covers the whole window behind
        // the sheet.
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        //设置动画
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        //设置背景颜色
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#99000000"));
        popupWindow.setBackgroundDrawable(cd);
        // With clipping off, the popup window may extend past the screen edges instead of being
        // pushed inside them.
        popupWindow.setClippingEnabled(false);
        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The listener field is read at dismiss time, so replacing it after construction
                // still takes effect.
                SelectListener listener = LoraSortPop.this.listener;
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        contentView.findViewById(R.id.iv_clone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        contentView.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming calls onSelect first; the dismiss that follows then also fires
                // onDismiss.
                SelectListener listener = LoraSortPop.this.listener;
                if (listener != null) {
                    listener.onSelect(selectedLoras);
                }
                popupWindow.dismiss();
            }
        });

        labelRecycler = contentView.findViewById(R.id.recy_label);
        loraRecycler = contentView.findViewById(R.id.recyclerView);

        labelLayoutManager = new CenterLayoutManager(activity, CenterLayoutManager.HORIZONTAL, false);
        labelRecycler.setLayoutManager(labelLayoutManager);
        // Uses the utils SpaceItemDecoration with a spacing of 7, not the nested class of the same
        // name below.
        labelRecycler.addItemDecoration(new com.obvetro.meitubao.utils.SpaceItemDecoration(7));
        // labelAdapter is declared lower in the class, but field initializers run before the
        // constructor body, so it is already built here.
        labelRecycler.setAdapter(labelAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        loraRecycler.setLayoutManager(layoutManager);
        loraRecycler.setAdapter(loraAdapter);
    }

    /**
     * 任一参数为null时不做任何处理
     *
     * @param view          基础view，用来定位显示位置
     * @param allLoras      所有风格列表
     * @param selectedLoras 已经选中的风格
     * @param model         模型类
     */
    public void show(View view, List<LoraInfo> allLoras, List<LoraInfo> selectedLoras, ModelInfo model) {
        // The order below matters: loadCollected reads model and matches tag names against
        // allLoras, buildLabels reads allLoras, and refreshLoras needs the tabs. selectedIndex is
        // reset so every opening starts on the all-items tab. If showAtLocation throws, the catch
        // skips the data load.
        if (view != null && allLoras != null && selectedLoras != null && model != null) {
            try {
                popupWindow.showAtLocation(view, Gravity.TOP | AppUtils.getLeftGravity(), 0, 0);
                this.selectedLoras.clear();
                this.selectedLoras.addAll(selectedLoras);
                this.allLoras.clear();
                this.allLoras.addAll(allLoras);
                this.model = model;
                this.selectedIndex = 0;
                loadCollected();
                buildLabels();
                if (labelAdapter != null) {
                    labelAdapter.notifyDataSetChanged();
                }
                refreshLoras();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tab 0 fills the grid at once with a copy of allLoras. Any other tab filters on a pool
     * thread, and the result is tagged with the tab index. Example: with labels [all, a, b] and
     * selectedIndex 2, only items whose style equals b are posted, with arg1 = 2.
     */
    public final void refreshLoras() {
        try {
            if (loraAdapter != null && labels != null && allLoras != null) {
                if (selectedIndex == 0) {//全部下面展示的是allLoras
                    loraAdapter.setItems(new ArrayList<>(allLoras));
                    return;
                }
                // The index is captured so a result can be matched against the tab that is
                // selected when it arrives.
                final int index = selectedIndex;
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If the tabs were rebuilt with fewer entries, the index no longer
                            // exists; the failure message then closes the popup.
                            if (index >= labels.size()) {
                                handler.sendEmptyMessage(MSG_LOAD_FAILED);
                                return;
                            }
                            String s = labels.get(index);
                            List<LoraInfo> newList = new ArrayList<>();
                            for (LoraInfo info : allLoras) {
                                if (info != null && s.equals(info.getStyle())) {
                                    newList.add(info);
                                }
                            }
                            Message msg = Message.obtain();
                            msg.what = MSG_LOAD_OK;
                            msg.arg1 = index;
                            msg.obj = newList;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(MSG_LOAD_FAILED);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
    }

    //加载已经收藏的
    public final void loadCollected() {
        collectedLoras.clear();
        String loraJson;
        if (model.getModelVersion().equals("SD1.5")) {
            loraJson = AppPrefs.getInstance().getString("KEY_COLLECT_LORA");
        } else {
            loraJson = AppPrefs.getInstance().getString("KEY_COLLECT_LORA" + model.getModelVersion());
        }
        if (!TextUtils.isEmpty(loraJson)) {
            try {
                Gson gson = new Gson();
                List<String> list = gson.fromJson(loraJson, new TypeToken<List<String>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    for (String lora : list) {
                        for (LoraInfo info : allLoras) {
                            if (lora.equals(info.getTagName())) {
                                collectedLoras.add(info);//一定要从所有风格里面取
                                info.setCollectStatus(true);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Items with a null or empty style get no tab of their own and appear only under the all-items
     * tab. HashSet order is unspecified, so the style tabs are not sorted and their order can
     * differ between calls. Example: styles a, b, a, null give labels [all, a, b] or [all, b, a].
     */
    public final void buildLabels() {
        labels.clear();
        labels.add("全部");
        Set<String> set = new HashSet<>();
        for (LoraInfo info : allLoras) {
            if (info != null && !TextUtils.isEmpty(info.getStyle())) {
                set.add(info.getStyle());
            }
        }
        labels.addAll(set);
    }


    /**
     * Binds each grid cell from items and reads the popup's selectedLoras, collectedLoras and
     * model at bind time.
     */
    public class Adapter extends RecyclerView.Adapter<Holder> {
        public List<LoraInfo> items = new ArrayList<LoraInfo>();

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paintings_item_layout7, parent, false);
            return new Holder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull Holder holder, @SuppressLint("RecyclerView") int position) {
            LoraInfo info = items.get(position);
            // An unselected item shows the hot badge when getHot() is "1", otherwise the new badge
            // when getLatest() is "1", so hot wins when both are set. This check uses contains(),
            // which relies on LoraInfo.equals, while the selection mark below compares ids.
            if (!selectedLoras.contains(info)) {
                if (info.getHot().equals("1")) {
                    holder.hotIcon.setImageResource(R.mipmap.iv_hot);
                    holder.hotIcon.setVisibility(View.VISIBLE);
                } else if (info.getLatest().equals("1")) {
                    holder.hotIcon.setImageResource(R.mipmap.iv_lora_new);
                    holder.hotIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.hotIcon.setVisibility(View.GONE);
                }
            } else {//选中的就隐藏hot标签
                holder.hotIcon.setVisibility(View.GONE);
            }

            if (collectedLoras.contains(info)) {
                holder.collectIcon.setImageDrawable(AppTu.getInstance().getResources().getDrawable(R.mipmap.iv_collect));
            } else {
                holder.collectIcon.setImageDrawable(AppTu.getInstance().getResources().getDrawable(R.mipmap.iv_no_collect));
            }

            // Toggles the item's tag name in the stored favourites: a new entry goes to the front
            // and an existing one is removed, and collectedLoras is changed the same way. Example:
            // stored [x], tapping y gives [y, x], then tapping x gives [y]. With nothing stored
            // yet, a one-entry list is started.
            holder.collectIcon.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View view) {
                    String loraJson;
                    Gson gson = new Gson();
                    List<String> list = new ArrayList<>();
                    if (model.getModelVersion().equals("SD1.5")) {
                        loraJson = AppPrefs.getInstance().getString("KEY_COLLECT_LORA");
                    } else {
                        loraJson = AppPrefs.getInstance().getString("KEY_COLLECT_LORA" + model.getModelVersion());
                    }
                    if (!TextUtils.isEmpty(loraJson)) {
                        list = gson.fromJson(loraJson, new TypeToken<List<String>>() {
                        }.getType());
                        if (list.contains(info.getTagName())) {
                            list.remove(info.getTagName());
                            collectedLoras.remove(info);
                        } else {
                            list.add(0, info.getTagName());
                            collectedLoras.add(0, info);
                        }
                        String json = gson.toJson(list);
                        // The write key comes from the item's own model version, while the read
                        // key above comes from the popup's model.
                        if (info.getModelVersion().equals("SD1.5")) {
                            AppPrefs.getInstance().putString("KEY_COLLECT_LORA", json);
                        } else {
                            AppPrefs.getInstance().putString("KEY_COLLECT_LORA" + info.getModelVersion(), json);
                        }
                    } else {
                        list.add(0, info.getTagName());
                        collectedLoras.add(0, info);
                        String json = gson.toJson(list);
                        if (info.getModelVersion().equals("SD1.5")) {
                            AppPrefs.getInstance().putString("KEY_COLLECT_LORA", json);
                        } else {
                            AppPrefs.getInstance().putString("KEY_COLLECT_LORA" + info.getModelVersion(), json);
                        }
                    }
                    // position was captured at bind time; rebinding redraws the favourite icon
                    // from collectedLoras.
                    notifyItemChanged(position);
                }
            });

            if (!TextUtils.isEmpty(info.getImageUrl())) {
                // Example: a getScreenWidth() value of 1080 gives 1080 / 13 = 83 in integer
                // division, and dpToPx turns that into the requested image width.
                int size = DeviceUtils.getScreenWidth() / 13;
                int width = DeviceUtils.dpToPx(size);
                String url;
                // URLs that already carry a resize directive are used unchanged; all others get a
                // query asking for that width, webp format and quality 80.
                if (info.getImageUrl().contains("x-oss-process=image/resize")) {
                    url = info.getImageUrl();
                } else {
                    String imgStyleStr = String.format("?x-oss-process=image/resize,w_%s/format,webp/quality,q_80", width);
                    url = info.getImageUrl() + imgStyleStr;
                }

                GlideHelper.withContext(AppTu.getInstance())
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.iv_seat)
                        .into(holder.paintingImage);
            } else {
                // Loading null shows the placeholder, so a recycled holder does not keep the
                // previous item's picture.
                GlideHelper.withContext(AppTu.getInstance()).load((String) null)
                        .placeholder(R.drawable.iv_seat).into(holder.paintingImage);
            }
            holder.lookText.setText(info.getTagName());
            holder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, LoraSearchActivity.class);
                    // Integer.valueOf throws NumberFormatException if the id string is not
                    // numeric, so the search screen is not started for such an item. The extra
                    // holds the position from bind time.
                    intent.putExtra(LoraSearchActivity.searchLoraIdKey, Integer.valueOf(info.getId()));
                    intent.putExtra(LoraSearchActivity.searchNameKey, info.getTagName());
                    intent.putExtra("Position", position);
                    activity.startActivity(intent);
                }
            });

            // Selection is decided by id over a copy of selectedLoras, so equal ids count as
            // selected even when the objects differ.
            boolean ifSelect = false;//是否选中
            List<LoraInfo> tmpList = new ArrayList<>(selectedLoras);
            for (int i = 0; i < tmpList.size(); i++) {
                if (tmpList.get(i).getId().equals(info.getId())) {
                    ifSelect = true;
                    break;
                }
            }
            if (ifSelect) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                RLRoundCorner roundCorner = holder.roundCorner;
                roundCorner.borderWidth = 8;
                roundCorner.borderColor = activity.getResources().getColor(R.color.green);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
                holder.roundCorner.borderWidth = 0;
            }
            // The listener acts on the state seen at bind time. A successful toggle calls
            // notifyItemChanged, which rebinds the cell and installs a listener with the new
            // state.
            boolean finalIfSelect = ifSelect;
            // On click the entry in selectedLoras is matched by id, since the list may have
            // changed since the bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (finalIfSelect) {
                            synchronized (selectedLoras) {
                                int current = -1;
                                for (int i = 0; i < selectedLoras.size(); i++) {
                                    if (selectedLoras.get(i).getId().equals(info.getId())) {
                                        current = i;
                                        break;
                                    }
                                }
                                // A negative result means the id was already removed elsewhere;
                                // nothing changes and no rebind is made.
                                if (current >= 0) {
                                    selectedLoras.remove(current);
                                    notifyItemChanged(position);
                                }
                            }
                        } else {
                            synchronized (selectedLoras) {
                                // At the cap, a toast names the limit and the item is not added,
                                // so the cell keeps its old look.
                                if (selectedLoras.size() >= AIPaintingActivity.MAX_LORA_STACK) {
                                    ToastUtils.showToastInApp("最多叠加" + AIPaintingActivity.MAX_LORA_STACK + "个风格~");
                                } else {
                                    selectedLoras.add(info);
                                    notifyItemChanged(position);
                                }
                            }
                        }

                        if (!finalIfSelect) {
                            if (info.getHot().equals("1")) {
                                holder.hotIcon.setImageResource(R.mipmap.iv_hot);
                                holder.hotIcon.setVisibility(View.VISIBLE);
                            } else if (info.getLatest().equals("1")) {
                                holder.hotIcon.setImageResource(R.mipmap.iv_lora_new);
                                holder.hotIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.hotIcon.setVisibility(View.GONE);
                            }
                        } else {//选中的就隐藏hot标签
                            holder.hotIcon.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToastInApp("操作失败，请重试");
                    }
                }
            });
        }


        /**
         * Keeps the given list object without copying it and rebinds every cell. Callers pass
         * either a fresh copy or the worker's new list.
         */
        public void setItems(List<LoraInfo> list) {
            this.items = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ConstraintLayout infoLayout;
        public RLRoundCorner roundCorner;
        public ImageView paintingImage;
        public TextView msgText;
        public TextView lookText;
        public ConstraintLayout painLayout;
        public ImageView hotIcon;//热
        public ImageView selectIcon;//选中
        public ImageView collectIcon;//收藏

        public Holder(@NonNull View itemView) {
            super(itemView);
            infoLayout = itemView.findViewById(R.id.con_info);
            roundCorner = itemView.findViewById(R.id.iv_rlrcorner);
            paintingImage = itemView.findViewById(R.id.iv_paintings);
            msgText = itemView.findViewById(R.id.tv_msg);
            lookText = itemView.findViewById(R.id.tv_look);
            painLayout = itemView.findViewById(R.id.cli_pain);
            hotIcon = itemView.findViewById(R.id.iv_hot);
            selectIcon = itemView.findViewById(R.id.iv_select);
            collectIcon = itemView.findViewById(R.id.iv_collect);
        }
    }

    public LabelAdapter labelAdapter = new LabelAdapter();

    /**
     * Draws one tab per entry in labels and highlights the one at selectedIndex.
     */
    public class LabelAdapter extends RecyclerView.Adapter<LableHolder> {
        @NonNull
        @Override
        public LableHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label_layout, parent, false);
            return new LableHolder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull LableHolder holder, @SuppressLint("RecyclerView") int position) {
            if (selectedIndex == position) {
                holder.labelLayout.setBackgroundResource(R.drawable.bg_label_select);
                holder.labelText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.wathet));
            } else {
                holder.labelLayout.setBackgroundResource(R.drawable.bg_label);
                holder.labelText.setTextColor(AppTu.getInstance().getResources().getColor(R.color.black));
            }
            holder.labelText.setText(labels.get(position));

            holder.labelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the current tab does nothing. Otherwise the strip scrolls the tapped
                    // tab toward the center, all tabs rebind to move the highlight, and the grid
                    // reloads. Example: from tab 0, tapping tab 3 scrolls from 0 to 3 and starts a
                    // background filter for tab 3.
                    if (selectedIndex != position) {
                        labelLayoutManager.smoothScrollToCenter(labelRecycler, new RecyclerView.State(), selectedIndex, position);
                        selectedIndex = position;
                        notifyDataSetChanged();
                        refreshLoras();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return labels.size();
        }

    }

    /**
     * Looks up the cli_pain and tv_msg ids inside item_label_layout, the same ids Holder uses in
     * its own layout.
     */
    public class LableHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout labelLayout;

        public TextView labelText;

        public LableHolder(@NonNull View itemView) {
            super(itemView);
            labelLayout = itemView.findViewById(R.id.cli_pain);
            labelText = itemView.findViewById(R.id.tv_msg);
        }
    }

    /**
     * onSelect runs only from the confirm button; onDismiss runs on every close, including the
     * close button, a failed load and any other dismissal of the window.
     */
    public interface SelectListener {
        void onSelect(List<LoraInfo> items);

        void onDismiss();
    }

    /**
     * A load result for the current label replaces the grid items. A failed load shows a toast
     * and closes the popup. Other message codes are ignored.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_OK: {
                    List<LoraInfo> newList = (List<LoraInfo>) msg.obj;
                    // A result is dropped if the user has switched tabs since it was requested.
                    // Switching back to tab 0 also drops any result still pending, because arg1 is
                    // then never 0.
                    if (msg.arg1 == selectedIndex) {
                        loraAdapter.setItems(newList);
                    }
                    break;
                }
                case MSG_LOAD_FAILED: {
                    ToastUtils.showToastInApp("风格列表获取失败~");
                    // Dismissing also fires the dismiss listener, so the caller gets onDismiss
                    // after a failed load.
                    popupWindow.dismiss();
                    break;
                }
            }
        }
    }

    /**
     * Both fields stay 0 unless set, and then the decoration adds no spacing.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;
        public int oddLeftSpacing;

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // 设置上下间距
            outRect.top = spacing;
            outRect.bottom = spacing;
            // 判断是否为偶数位置
            if (parent.getChildAdapterPosition(view) % 2 == 0) {
                // 偶数位置的项目设置右间距
                outRect.right = spacing;
            } else {
                // 奇数位置的项目设置左间距
                outRect.left = oddLeftSpacing;
            }
        }
    }

}
