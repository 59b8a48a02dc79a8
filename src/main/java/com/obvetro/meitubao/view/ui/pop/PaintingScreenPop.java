/*
 * Builds a full-screen filter popup with five pickers (label, aspect-ratio shape, model,
 * visibility and sort order). Each picker is a RecyclerView whose adapter reads and writes
 * selection fields on the enclosing object. showAt copies the caller's current picks in, restores
 * the stored sort index, reshapes the layout for the chosen label and shows the window. The back
 * button passes all five values to FilterListener and then closes the popup. Labels and models
 * load asynchronously: worker threads call MeituApi and send results back through the handler, so
 * the shared lists change only on the thread that built the popup. Label id 108 switches the model
 * grid to video models and hides the shape picker.
 */
package com.obvetro.meitubao.view.ui.pop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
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
import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.LableInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.ShapeInfo;
import com.obvetro.meitubao.Infos.VideoModelInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.LableInfoStorage;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All picker state lives on the outer instance so the inner adapters can read one another's
 * selections. Build and use it on a thread that has a Looper, because the handler field below is
 * bound to that thread's looper when the object is created.
 */
public class PaintingScreenPop {

    public PopupWindow popupWindow;
    public View contentView;
    /**
     * Tapping this backdrop image closes the popup without calling the listener.
     */
    public ImageView cloneView;
    public RecyclerView shapeRecycler, visibleRecycler, modelRecycler, labelRecycler, sortRecycler;
    public Activity activity;
    /**
     * These fields hold the current picks. A null shape, model or visibility means nothing is
     * chosen. selectedLabel is read directly in showAt and in the label click handler, so it must
     * be set before either runs.
     */
    public LableInfo selectedLabel;
    public ShapeInfo selectedShape;
    public ModelItem selectedModel;
    public String selectedVisible;
    /**
     * This is an index into OrderAdapter's current items, not an id: 0 means the first option.
     * showAt reloads it from AppPrefs each time it runs.
     */
    public int sortWay;

    public FilterListener callback;
    public CenterLayoutManager centerLayoutManager;


    public TextView shapeTitle;
    /**
     * The constraint on recy_label inside this layout is rewritten whenever the label changes, to
     * resize the label grid.
     */
    public ConstraintLayout itemLayout;
    //标签数据
    public List<LableInfo> labels = new ArrayList<>();
    public List<ShapeInfo> shapes = new ArrayList<>();
    /**
     * Holds the video models (kind 1), appended on the handler thread by loadModels. It is shown
     * instead of models while the selected label's id is 108.
     */
    public List<ModelItem> labelModels = new ArrayList<>();
    /**
     * Holds the image models (kind 0), replaced as a whole by applyModels.
     */
    public List<ModelItem> models = new ArrayList<>();
    /**
     * These display strings are also the stored value: selectedVisible holds one of these exact
     * strings, or null.
     */
    public List<String> visibleOptions = new ArrayList<>();
    public ShapeAdapter shapeAdapter;
    public VsibleAdapter visibleAdapter;
    public OrderAdapter orderAdapter;
    public ModelAdapter modelAdapter;
    public LabelAdapter labelAdapter;
    /**
     * In showAt, 0 selects the HOME_SORT_WAY pref keys and any other value selects the
     * HOME_SORT_WAY_NEW keys.
     */
    public int mode;

    /**
     * These are message codes for the handler. MSG_REFRESH and MSG_FALLBACK have cases below;
     * MSG_ERROR reaches the default branch, which changes nothing.
     */
    public final int MSG_REFRESH = 257;
    public final int MSG_FALLBACK = 258;
    public final int MSG_ERROR = 259;


    /**
     * One entry in the model grid. key identifies the entry for selection (the image model's id,
     * or the video model's modelName), and title is the text shown.
     */
    public class ModelItem {
        public String title;
        public String key;
        public int kind;  //1表示视频模型

        public ModelItem(String title, String key, int kind) {
            this.title = title;
            this.key = key;
            this.kind = kind;
        }

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent when labels already holds data, either from the caller or from MeituApi. If
                // that list is empty, the bundled homeLables.json asset is read in full and parsed
                // with Gson as a list of LableInfo.
                case MSG_REFRESH:
                    if (labels.isEmpty()) {
                        try {
                            InputStream inputStream = activity.getAssets().open("homeLables.json");
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                            StringBuilder stringBuilder = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                stringBuilder.append(line).append("\n");
                            }
                            reader.close();
                            inputStream.close();
                            Gson gson = new Gson();
                            List<LableInfo> myObjects = gson.fromJson(stringBuilder.toString(), new TypeToken<List<LableInfo>>() {
                            }.getType());
                            labels = myObjects;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only this MSG_REFRESH path looks for id 111; the MSG_FALLBACK branch keeps
                    // whatever list it loads.
                    for (int i = 0; i < labels.size(); i++) {
                        if (labels.get(i).id == 111) {
                            labels.remove(i);
                        }
                    }
                    // labelAdapter only exists after one of these two messages has run, which is
                    // why showAt checks it for null.
                    labelAdapter = new LabelAdapter();
                    labelRecycler.setAdapter(labelAdapter);
                    break;
                // Reached when the network fetch returned null or threw. It tries the labels saved
                // by LableInfoStorage first, then the bundled asset.
                case MSG_FALLBACK:
                    // labels is replaced before isEmpty is called, so loadLabelInfos must return a
                    // list here, not null.
                    labels = LableInfoStorage.loadLabelInfos();
                    if (labels.isEmpty()) {
                        try {
                            InputStream inputStream = activity.getAssets().open("homeLables.json");
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                            StringBuilder stringBuilder = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                stringBuilder.append(line).append("\n");
                            }
                            reader.close();
                            inputStream.close();
                            Gson gson = new Gson();
                            List<LableInfo> myObjects = gson.fromJson(stringBuilder.toString(), new TypeToken<List<LableInfo>>() {
                            }.getType());
                            labels = myObjects;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    labelAdapter = new LabelAdapter();
                    labelRecycler.setAdapter(labelAdapter);
                    break;
                default:
                    break;
            }
        }
    };

    public boolean isShowing() {
        return popupWindow.isShowing();
    }


    /**
     * Inflates the popup, sets up the five recyclers, fills the fixed shape and visibility lists
     * and starts model loading. It then either copies labelInfos, which must be non-null, or
     * fetches labels from the network. Nothing is displayed until showAt is called.
     */
    public PaintingScreenPop(Activity context, List<LableInfo> labelInfos, FilterListener filterListener, int mode) {
        this.mode = mode;
        this.callback = filterListener;
        this.activity = context;
        contentView = View.inflate(context, R.layout.pop_painting_screen, null);
        // The window covers the whole screen. Making it focusable gives it input focus, so the
        // back key dismisses it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);

        cloneView = contentView.findViewById(R.id.iv_clone);

        // The shape grid has 4 columns and the model and label grids have 3. The visibility and
        // sort pickers are single horizontal rows.
        GridLayoutManager shapeLayout = new GridLayoutManager(context, 4);
        GridLayoutManager modelLayout = new GridLayoutManager(context, 3);
        GridLayoutManager labelLayout = new GridLayoutManager(context, 3);

        centerLayoutManager = new CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager orderLayout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        shapeRecycler = contentView.findViewById(R.id.recy_shape);
        visibleRecycler = contentView.findViewById(R.id.recy_visible);
        modelRecycler = contentView.findViewById(R.id.recy_model);
        labelRecycler = contentView.findViewById(R.id.recy_label);
        sortRecycler = contentView.findViewById(R.id.recy_sort);
        shapeTitle = contentView.findViewById(R.id.tv_shape);
        itemLayout = contentView.findViewById(R.id.cli_item);

        shapeRecycler.setLayoutManager(shapeLayout);
        visibleRecycler.setLayoutManager(centerLayoutManager);
        modelRecycler.setLayoutManager(modelLayout);
        labelRecycler.setLayoutManager(labelLayout);
        sortRecycler.setLayoutManager(orderLayout);

        // Every list gets the same gap: 20 px above each item and 25 px to its right.
        shapeRecycler.addItemDecoration(new SpaceItemDecoration(20, 25));
        visibleRecycler.addItemDecoration(new SpaceItemDecoration(20, 25));
        sortRecycler.addItemDecoration(new SpaceItemDecoration(20, 25));
        modelRecycler.addItemDecoration(new SpaceItemDecoration(20, 25));
        labelRecycler.addItemDecoration(new SpaceItemDecoration(20, 25));


        // Aspect-ratio options, in display order. Selection compares the text, such as "16:9", and
        // never the third argument.
        shapes.add(new ShapeInfo("2:3", R.mipmap.iv_shape_1, 0));
        shapes.add(new ShapeInfo("3:2", R.mipmap.iv_shape_2, 2));
        shapes.add(new ShapeInfo("1:1", R.mipmap.iv_shape_3, 1));
        shapes.add(new ShapeInfo("3:4", R.mipmap.iv_shape_4, 5));
        shapes.add(new ShapeInfo("4:3", R.mipmap.iv_shape_5, 6));
        shapes.add(new ShapeInfo("9:16", R.mipmap.iv_shape_8, 7));
        shapes.add(new ShapeInfo("16:9", R.mipmap.iv_shape_9, 8));
        shapes.add(new ShapeInfo("1:2", R.mipmap.iv_shape_6, 3));
        shapes.add(new ShapeInfo("2:1", R.mipmap.iv_shape_7, 4));
        shapeAdapter = new ShapeAdapter();
        shapeRecycler.setAdapter(shapeAdapter);

        // These strings are both what the user sees and the value passed to FilterListener as
        // selectedVisible.
        visibleOptions.add("所有人可见");
        visibleOptions.add("不可见");
        visibleOptions.add("仅关注可见");
        visibleOptions.add("积分可见");
        visibleAdapter = new VsibleAdapter();
        visibleRecycler.setAdapter(visibleAdapter);

        // The sort items are filled per label in showAt and on label clicks, so the sort row stays
        // empty until one of those runs.
        orderAdapter = new OrderAdapter();
        sortRecycler.setAdapter(orderAdapter);

        // modelAdapter keeps its own copy of its items. The models that loadModels fills during
        // construction do not appear in the grid until showAt calls setItems.
        modelAdapter = new ModelAdapter();
        modelRecycler.setAdapter(modelAdapter);
        loadModels();


        // The caller's list is copied, not kept, so later changes to it do not reach the popup.
        // MSG_REFRESH is queued rather than handled inline, so the label adapter is attached only
        // after this thread returns to its message loop.
        if (labelInfos.isEmpty()) {
            fetchLabels();
        } else {
            labels.clear();
            labels.addAll(labelInfos);
            handler.sendEmptyMessage(MSG_REFRESH);
        }

        // Closing here drops any changes. The listener is not called, and the next showAt
        // overwrites the picks with its own arguments.
        cloneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        });

        contentView.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the one place that reports the picks. All five values are passed as they
                // currently stand, nulls included.
                callback.onFilterChanged(selectedLabel, selectedShape, selectedModel, selectedVisible, sortWay);
                dismissPopup();
            }
        });
    }

    public void dismissPopup() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void showAt(View anchor, LableInfo selLabel, ShapeInfo selShape,
                       ModelItem selModel, String selVisible) {
        this.selectedLabel = selLabel;
        this.selectedShape = selShape;
        this.selectedModel = selModel;
        this.selectedVisible = selVisible;
        if (mode == 0) {
            // selLabel is read directly here, so it must not be null. Four pref keys keep separate
            // sort indexes, split by mode (0 or other) and by whether the label has a
            // paintingMatch value that is neither empty nor the text "null".
            if (!TextUtils.isEmpty(selectedLabel.paintingMatch) && !selectedLabel.paintingMatch.equals("null")) {
                sortWay = AppPrefs.getInstance().getInt("HOME_SORT_WAY_MATCH");
            } else {
                sortWay = AppPrefs.getInstance().getInt("HOME_SORT_WAY");
            }
        } else {
            if (!TextUtils.isEmpty(selectedLabel.paintingMatch) && !selectedLabel.paintingMatch.equals("null")) {
                sortWay = AppPrefs.getInstance().getInt("HOME_SORT_WAY_NEW_MATCH");
            } else {
                sortWay = AppPrefs.getInstance().getInt("HOME_SORT_WAY_NEW");
            }
        }
        // The label grid's height is a share of the screen height: 22 percent for id 108,
        // otherwise 15. On a 2400 px screen that gives 528 px versus 360 px. Label 108 also shows
        // labelModels and hides the shape title and the shape grid.
        ConstraintSet set = new ConstraintSet();
        set.clone(itemLayout);
        if (selectedLabel.id == 108) {
            modelAdapter.setItems(labelModels);
            set.constrainHeight(R.id.recy_label, (int) (DeviceUtils.getScreenHeight() * 0.22));
            set.applyTo(itemLayout);
            shapeTitle.setVisibility(View.GONE);
            shapeRecycler.setVisibility(View.GONE);
        } else {
            modelAdapter.setItems(models);
            set.constrainHeight(R.id.recy_label, (int) (DeviceUtils.getScreenHeight() * 0.15));
            set.applyTo(itemLayout);
            shapeTitle.setVisibility(View.VISIBLE);
            shapeRecycler.setVisibility(View.VISIBLE);
        }


        // Match labels get a third sort option, 票数排序. This makes a sortWay of 2 selectable only
        // while such a label is chosen.
        if (selectedLabel != null) {
            if (!TextUtils.isEmpty(selectedLabel.paintingMatch) && !selectedLabel.paintingMatch.equalsIgnoreCase("null")) {
                List<String> items = new ArrayList<>();
                items.add("时间排序");
                items.add("随机排序");
                items.add("票数排序");
                orderAdapter.setItems(items);
            } else {
                List<String> items = new ArrayList<>();
                items.add("时间排序");
                items.add("随机排序");
                orderAdapter.setItems(items);
            }
        }
        // Each adapter is refreshed so its highlight follows the picks just copied in.
        // labelAdapter may still be null if the label message has not run yet.
        if (labelAdapter != null) {
            labelAdapter.notifyDataSetChanged();
        }
        if (shapeAdapter != null) {
            shapeAdapter.notifyDataSetChanged();
        }
        if (modelAdapter != null) {
            modelAdapter.notifyDataSetChanged();
        }
        if (visibleAdapter != null) {
            visibleAdapter.notifyDataSetChanged();
        }

        // Offsets are 0, and the popup's full-screen size makes it cover the window from the top.
        popupWindow.showAtLocation(anchor, AppUtils.getLeftGravity() | Gravity.TOP, 0, 0);

    }


    /**
     * Binds labels to the label grid. A label counts as selected when its tagName equals
     * selectedLabel's tagName.
     */
    public class LabelAdapter extends RecyclerView.Adapter<LableHolder> {

        @NonNull
        @Override
        public LableHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_screen_layout, parent, false);
            return new LableHolder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull LableHolder holder,
                                     @SuppressLint("RecyclerView") int position) {

            // There are four looks: selected or not, crossed with match labels versus plain ones.
            // Match labels have a paintingMatch other than empty or "null" and load tagTopRightUrl
            // and tagBgUrl through Glide; plain labels use local drawables. Every branch sets the
            // border, text color and tip visibility, because holders are reused across positions.
            LableInfo item = labels.get(position);
            if (selectedLabel != null && selectedLabel.tagName.equals(item.tagName)) {
                if (!TextUtils.isEmpty(item.paintingMatch) && !item.paintingMatch.equalsIgnoreCase("null")) {
                    holder.textView.setTextColor(Color.WHITE);
                    holder.tipsView.setVisibility(View.VISIBLE);
                    Glide.with(AppTu.getInstance()).load(item.tagTopRightUrl).into(holder.tipsView);
                    Glide.with(AppTu.getInstance()).load(item.tagBgUrl).into(holder.backgroundView);
                    // The border is drawn only when strokeColor is exactly six characters and
                    // parses as hex. For example, "ff8800" becomes #ff8800 at 2 dp, while "f80" is
                    // thrown straight into the catch. Any parse error also lands in the catch, and
                    // every catch sets the width to 0.
                    try {
                        if (TextUtils.isEmpty(item.strokeColor) || item.strokeColor.length() != 6) {
                            throw new RuntimeException("");
                        } else {
                            holder.roundCorner.borderColor = Color.parseColor("#" + item.strokeColor);
                            holder.roundCorner.borderWidth = DeviceUtils.dpToPx(2.0F);
                        }
                    } catch (Exception e) {
                        holder.roundCorner.borderWidth = 0;
                    }
                } else {
                    holder.backgroundView.setImageResource(R.drawable.bg_label_select);
                    holder.roundCorner.borderWidth = 0;
                    holder.textView.setTextColor(AppTu.getInstance().getResources().getColor(R.color.wathet));
                    holder.tipsView.setVisibility(View.GONE);
                }
            } else {
                if (!TextUtils.isEmpty(item.paintingMatch) && !item.paintingMatch.equalsIgnoreCase("null")) {
                    holder.textView.setTextColor(Color.WHITE);
                    holder.tipsView.setVisibility(View.VISIBLE);
                    Glide.with(AppTu.getInstance()).load(item.tagTopRightUrl).into(holder.tipsView);
                    Glide.with(AppTu.getInstance()).load(item.tagBgUrl).into(holder.backgroundView);
                    holder.roundCorner.borderWidth = 0;
                } else {
                    holder.backgroundView.setImageResource(R.drawable.bg_label);
                    holder.roundCorner.borderWidth = 0;
                    holder.textView.setTextColor(activity.getResources().getColor(R.color.black_unchanged));
                    holder.tipsView.setVisibility(View.GONE);
                }
            }
            holder.textView.setText(item.tagName);

            holder.textView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View v) {
                    // Tapping the label that is already selected does nothing, so a label can
                    // never be deselected, unlike shape, model and visibility. Selection is
                    // compared by tagName, not by object. selectedModel is kept only while it
                    // is of the new label's kind (video models for 108, image models otherwise).
                    if (!selectedLabel.tagName.equals(item.tagName)) {
                        selectedLabel = item;
                        if (selectedModel != null && (selectedModel.kind == 1) != (item.id == 108)) {
                            selectedModel = null;
                        }
                        if (selectedLabel.id == 108) {
                            modelAdapter.setItems(labelModels);
                        } else {
                            modelAdapter.setItems(models);
                        }
                        // Repeats showAt's layout step for the new label, so the grid height,
                        // shape visibility and model list follow the label without reopening the
                        // popup.
                        ConstraintSet set = new ConstraintSet();
                        set.clone(itemLayout);
                        if (selectedLabel.id == 108) {
                            modelAdapter.setItems(labelModels);
                            set.constrainHeight(R.id.recy_label, (int) (DeviceUtils.getScreenHeight() * 0.22));
                            set.applyTo(itemLayout);
                            shapeTitle.setVisibility(View.GONE);
                            shapeRecycler.setVisibility(View.GONE);
                        } else {
                            modelAdapter.setItems(models);
                            set.constrainHeight(R.id.recy_label, (int) (DeviceUtils.getScreenHeight() * 0.15));
                            set.applyTo(itemLayout);
                            shapeTitle.setVisibility(View.VISIBLE);
                            shapeRecycler.setVisibility(View.VISIBLE);
                        }
                        // Redraws the label grid to move the highlight. The model and order
                        // adapters redraw themselves through their own setItems calls.
                        notifyDataSetChanged();
                        // sortWay is not changed here; only the list of sort options is replaced.
                        if (!TextUtils.isEmpty(item.paintingMatch) && !item.paintingMatch.equalsIgnoreCase("null")) {
                            List<String> items = new ArrayList<>();
                            items.add("时间排序");
                            items.add("随机排序");
                            items.add("票数排序");
                            orderAdapter.setItems(items);
                        } else {
                            List<String> items = new ArrayList<>();
                            items.add("时间排序");
                            items.add("随机排序");
                            orderAdapter.setItems(items);
                        }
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
     * Shape picker. Matching compares the text, and tapping the selected shape a second time
     * clears the pick to null.
     */
    public class ShapeAdapter extends RecyclerView.Adapter<LableHolder> {

        @NonNull
        @Override
        public LableHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_screen_layout, parent, false);
            return new LableHolder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull LableHolder holder,
                                     @SuppressLint("RecyclerView") int position) {
            ShapeInfo item = shapes.get(position);

            if (selectedShape != null && selectedShape.text.equals(item.text)) {
                holder.backgroundView.setImageResource(R.drawable.bg_label_select);
                holder.textView.setTextColor(AppTu.getInstance().getResources().getColor(R.color.wathet));
                holder.tipsView.setVisibility(View.GONE);
            } else {
                holder.backgroundView.setImageResource(R.drawable.bg_label);
                holder.textView.setTextColor(activity.getResources().getColor(R.color.black_unchanged));
                holder.tipsView.setVisibility(View.GONE);
            }
            holder.textView.setText(item.getText());

            holder.textView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View v) {
                    if (selectedShape != null && selectedShape.text.equals(item.text)) {
                        selectedShape = null;
                        notifyDataSetChanged();
                    } else {
                        selectedShape = item;
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return shapes.size();
        }
    }

    /**
     * Shows whichever list setItems last received. Selection compares keys, so an item rebuilt by
     * applyModels with the same id stays highlighted.
     */
    public class ModelAdapter extends RecyclerView.Adapter<LableHolder> {
        public List<ModelItem> items = new ArrayList<>();

        @NonNull
        @Override
        public LableHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_screen_layout, parent, false);
            return new LableHolder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull LableHolder holder,
                                     @SuppressLint("RecyclerView") int position) {
            ModelItem item = items.get(position);

            if (selectedModel != null && (selectedModel.getKey()).equals(item.getKey())) {
                holder.backgroundView.setImageResource(R.drawable.bg_label_select);
                holder.textView.setTextColor(AppTu.getInstance().getResources().getColor(R.color.wathet));
                holder.tipsView.setVisibility(View.GONE);
            } else {
                holder.backgroundView.setImageResource(R.drawable.bg_label);
                holder.textView.setTextColor(activity.getResources().getColor(R.color.black_unchanged));
                holder.tipsView.setVisibility(View.GONE);
            }
            holder.textView.setText(item.getTitle());

            holder.textView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View v) {
                    // A second tap on the selected model clears the pick. Tapping any other model
                    // replaces it.
                    if (selectedModel != null && (selectedModel.getKey()).equals(item.getKey())) {
                        selectedModel = null;
                        notifyDataSetChanged();
                    } else {
                        selectedModel = item;
                        notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * Copies newItems into this adapter's own list. Later clear or add calls on models or
         * labelModels do not change what is shown until this is called again.
         */
        public void setItems(List<ModelItem> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Visibility picker on a horizontal row. Tapping the selected option again clears it to null.
     */
    public class VsibleAdapter extends RecyclerView.Adapter<LableHolder> {

        @NonNull
        @Override
        public LableHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_screen_layout, parent, false);
            return new LableHolder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull LableHolder holder,
                                     @SuppressLint("RecyclerView") int position) {
            String item = visibleOptions.get(position);
            // Width is switched to wrap content so each option is as wide as its text in the
            // horizontal row; the grid adapters keep the layout's own width.
            ViewGroup.LayoutParams layoutParams = holder.mainLayout.getLayoutParams();
            layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            holder.mainLayout.setLayoutParams(layoutParams);
            // An empty or null selectedVisible highlights no option.
            if (!TextUtils.isEmpty(selectedVisible) && selectedVisible.equals(item)) {
                holder.backgroundView.setImageResource(R.drawable.bg_label_select);
                holder.textView.setTextColor(AppTu.getInstance().getResources().getColor(R.color.wathet));
                holder.tipsView.setVisibility(View.GONE);
            } else {
                holder.backgroundView.setImageResource(R.drawable.bg_label);
                holder.textView.setTextColor(activity.getResources().getColor(R.color.black_unchanged));
                holder.tipsView.setVisibility(View.GONE);
            }
            holder.textView.setText(item);

            holder.textView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(selectedVisible) && selectedVisible.equals(item)) {
                        selectedVisible = null;
                        notifyDataSetChanged();
                    } else {
                        selectedVisible = item;
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return visibleOptions.size();
        }
    }

    /**
     * Receives the picks when the back button is tapped. Shape, model and visibility may be null,
     * and sortWay is a position in the sort options shown for that label.
     */
    public interface FilterListener {
        void onFilterChanged(LableInfo selectedLabel, ShapeInfo selectedShape,
                             ModelItem selectedModel, String selectedVisible, int sortWay);
    }

    /**
     * One holder class is used by all five adapters, each inflating item_screen_layout.
     */
    public class LableHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView backgroundView;
        public RLRoundCorner roundCorner;
        /**
         * Only the visibility and order adapters change this layout's width.
         */
        public ConstraintLayout mainLayout;
        public ImageView tipsView;


        public LableHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_msg);
            tipsView = itemView.findViewById(R.id.iv_tips);
            roundCorner = itemView.findViewById(R.id.rlrcorner);
            backgroundView = itemView.findViewById(R.id.iv_bg);
            mainLayout = itemView.findViewById(R.id.cli_main);
        }
    }

    /**
     * Runs the request on the thread pool and assigns labels there. MSG_REFRESH or MSG_FALLBACK
     * then moves the remaining work onto the handler's thread. A null result and an AppException
     * both lead to the fallback.
     */
    public final void fetchLabels() {
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    labels = MeituApi.getInstance().getPaintingTags();
                    if (labels != null) {
                        handler.sendEmptyMessage(MSG_REFRESH);
                    } else {
                        handler.sendEmptyMessage(MSG_FALLBACK);
                    }
                } catch (AppException e) {
                    handler.sendEmptyMessage(MSG_FALLBACK);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Offsets are raw pixels, not dp. Only top and right are set; left and bottom keep the values
     * super left them with.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public int topSpace, rightSpace;

        public SpaceItemDecoration(int topSpace, int rightSpace) {
            this.rightSpace = rightSpace;
            this.topSpace = topSpace;
        }

        //每一个item都会调用这个方法，在其上方和右侧留出间距
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = topSpace;
            outRect.right = rightSpace;
        }
    }

    /**
     * Fills models synchronously from a cached JSON string. It then asks MeituApi on the thread
     * pool for fresh image models and for the video models.
     */
    public final void loadModels() {
        List<ModelInfo> infos = new ArrayList<>();
        try {
            String modelStr = ResourceFileConfig.getModelFileName();
            if (!TextUtils.isEmpty(modelStr)) {
                // The string is parsed as a JSON array of model objects. getInt on generateCount
                // throws when that key is missing, and that stops parsing: applyModels is skipped,
                // MSG_ERROR is sent, and infos keeps only the objects read before the failure.
                JSONArray array = new JSONArray(modelStr);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    ModelInfo info = new ModelInfo(obj.optString("modelImageUrl"), obj.optString("id"),
                            obj.optString("show_row"), obj.optString("modelName"), obj.optString("modelType"),
                            obj.optString("hot"), obj.optString("latest"), obj.optString("show_order"),
                            obj.optString("restore_faces"), obj.optString("face_editor"),
                            obj.optString("modelDescription"), obj.optString("style"), obj.optString("hd"),
                            obj.optString("moreDetail"), obj.optString("modelVersion"), obj.optString("modelInitParam"),
                            obj.optInt("newCostPoints"), obj.optInt("newNotVipCostPoints"), obj.getInt("generateCount"),
                            obj.optString("supportReferenceImage"), obj.optString("supportControlNet"),
                            obj.optString("supportMoreDetail"), obj.optString("supportRestoreFace"),
                            obj.optString("supportPortrait"), obj.optInt("maxLora", 0),
                            obj.optString("needVip"), obj.optString("topRightIcon"), obj.optString("infoUlr"),
                            obj.optString("scales"));
                    infos.add(info);
                }
                applyModels(infos);
            }
        } catch (JSONException e) {
            handler.sendEmptyMessage(MSG_ERROR);
        }
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // loadMore turns false when any cached model has the version "DALLE". It only
                    // decides whether the second request below is made.
                    boolean loadMore = true;
                    for (int i = 0; i < infos.size(); i++) {
                        if (!TextUtils.isEmpty(infos.get(i).getModelVersion())
                                && infos.get(i).getModelVersion().equals("DALLE")) {
                            loadMore = false;
                            break;
                        }
                    }
                    // getModels("") is tried first. Only when it returns null and loadMore is
                    // still true is a second request made with the fixed argument. Results go
                    // through postApplyModels, so models is replaced on the handler thread.
                    List<ModelInfo> modelInfoList = MeituApi.getInstance().getModels("");
                    if (modelInfoList == null) {
                        if (loadMore) {
                            modelInfoList = MeituApi.getInstance().getModels("1589101373");
                        }
                        if (modelInfoList != null) {
                            postApplyModels(modelInfoList);
                        }
                    } else {
                        postApplyModels(modelInfoList);
                    }

                    //追加视频模型
                    VideoModelInfo videoInfo = AppConfig.videoModel;
                    // Video models are fetched once and cached in AppConfig.videoModel, so later
                    // popups reuse them without a request.
                    if (videoInfo == null) {
                        videoInfo = MeituApi.getInstance().getVideoModels();
                        AppConfig.videoModel = videoInfo;
                    }
                    if (videoInfo != null && !videoInfo.getObj().isEmpty()) {
                        for (int i = 0; i < videoInfo.getObj().size(); i++) {
                            String tuqu = null;
                            // The title is the first comma-separated part of the tuqu field in the
                            // showName JSON; for example, a tuqu of "A,B" gives "A". If showName
                            // is empty, is not JSON, or has no tuqu, the title stays null.
                            if (!TextUtils.isEmpty(videoInfo.getObj().get(i).getShowName())) {
                                try {
                                    JSONObject obj = new JSONObject(videoInfo.getObj().get(i).getShowName());
                                    if (!TextUtils.isEmpty(obj.optString("tuqu"))) {
                                        tuqu = obj.optString("tuqu").split(",")[0];
                                    }
                                } catch (JSONException ignore) {
                                }
                            }
                            // Each video item uses modelName as its key and kind 1. It is added to
                            // labelModels through handler.post, so that list only changes on the
                            // handler's thread.
                            final ModelItem videoItem = new ModelItem(tuqu,
                                    videoInfo.getObj().get(i).getModelName(), 1);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    labelModels.add(videoItem);
                                }
                            });
                        }
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces models with kind 0 items, each titled by modelName and keyed by id. A null list
     * leaves models unchanged, while an empty list clears it. This runs inline from loadModels and
     * again when posted, and the later call wins.
     */
    public final void applyModels(List<ModelInfo> modelInfoList) {
        if (modelInfoList != null) {
            models.clear();
            for (int i = 0; i < modelInfoList.size(); i++) {
                models.add(new ModelItem(modelInfoList.get(i).getModelName(),
                        modelInfoList.get(i).getId(), 0));
            }
        }
    }

    /**
     * Moves applyModels onto the handler's thread, because the worker thread must not change
     * models while UI code may be reading it.
     */
    private void postApplyModels(final List<ModelInfo> modelInfoList) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                applyModels(modelInfoList);
            }
        });
    }

    /**
     * Sort picker. The highlighted option is the one whose position equals sortWay.
     */
    public class OrderAdapter extends RecyclerView.Adapter<LableHolder> {
        public List<String> items = new ArrayList<>();

        @NonNull
        @Override
        public LableHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_screen_layout, parent, false);
            return new LableHolder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull LableHolder holder,
                                     @SuppressLint("RecyclerView") int position) {
            String item = items.get(position);
            ViewGroup.LayoutParams layoutParams = holder.mainLayout.getLayoutParams();
            layoutParams.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            holder.mainLayout.setLayoutParams(layoutParams);
            if (sortWay == position) {
                holder.backgroundView.setImageResource(R.drawable.bg_label_select);
                holder.textView.setTextColor(AppTu.getInstance().getResources().getColor(R.color.wathet));
                holder.tipsView.setVisibility(View.GONE);
            } else {
                holder.backgroundView.setImageResource(R.drawable.bg_label);
                holder.textView.setTextColor(activity.getResources().getColor(R.color.black_unchanged));
                holder.tipsView.setVisibility(View.GONE);
            }
            holder.textView.setText(item);

            holder.textView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View v) {
                    // Tapping the current option does nothing, so the sort order can be changed
                    // but never cleared.
                    if (sortWay != position) {
                        sortWay = position;
                        notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * Copies newItems into this adapter's own list and redraws the row.
         */
        public void setItems(List<String> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
