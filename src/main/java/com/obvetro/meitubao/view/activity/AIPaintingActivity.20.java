package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obvetro.meitubao.Infos.DetailsInfo;
import com.obvetro.meitubao.Infos.ExtendInfo;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.nightmodel.NightModeInflater;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.ui.MyLayoutManager;
import com.obvetro.meitubao.view.ui.NewPaintingModelAdapter;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AIPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener,
        LoraSortPop.SelectListener, LoraSearchPop.SelectListener, ModelSortPop.OnSortSelectListener,
        ModelSearchPop.SelectionListener, RandomThemePop.DismissListener, com.obvetro.meitubao.connect.ConnectListener {

    public static boolean firstPaintFlag;
    public TextView titleText;
    public TextView tipText;
    public EditText promptEditText;
    public TextView countText;
    public com.app.hubert.guide.core.b_2 guideController;
    public ConstraintLayout enhanceLayout;
    public ConstraintLayout generateButton;
    public RecyclerView shapeRecycler;
    public RecyclerView extendRecycler;
    public RandomThemePop randomThemePop;
    public TextView descriptionText;
    public MyLayoutManager layoutManager;
    public ConstraintLayout faceRestoreLayout;
    public String currentPrompt;
    public GridLayoutManager gridLayoutManager;
    public ConstraintLayout addLayout;
    public ConstraintLayout emptyLayout;
    public int columnCount;
    public ConstraintLayout contentLayout;
    public ExecuteDialog executeDialog;
    public NewPaintingModelAdapter modelAdapter;
    public ConstraintLayout topLayout;
    public ConstraintLayout deleteLayout;
    public TextView countText2;
    public ConstraintLayout headerLayout;
    public ConstraintLayout aiCodeLayout;
    public ConstraintLayout batchPanel;
    public TextView countView;
    public ConstraintLayout completeLayout;
    public ISwitch switchInput;
    public LayoutInflater inflater;
    public ConstraintLayout daubLayout;
    public final int pageSize;
    public boolean isLoading;
    public String aiPrompt;
    public String modelName;
    public RepairedPIC repairedPic;
    public List<ShapeItem> shapeItems;
    public List<DetailsInfo> detailsList;
    public LabelAdapter labelAdapter;
    public List<LoraInfo> selectedLoras;
    public String batchText;

    //横版版面，竖版版面
    public class ExtendHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ImageView shapeIcon;
        public TextView label;
        public ConstraintLayout shapeLayout;

        public ExtendHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv);
            shapeIcon = itemView.findViewById(R.id.iv_shape);
            label = itemView.findViewById(R.id.tv);
            shapeLayout = itemView.findViewById(R.id.cli_shape);
        }
    }

    public class SourceHolder extends RecyclerView.ViewHolder {
        public ImageView selectedIcon;
        public ImageView image;
        public TextView indexText;
        public RLRoundCorner cornerView;

        public SourceHolder(View itemView) {
            super(itemView);
            selectedIcon = itemView.findViewById(R.id.iv_select);
            image = itemView.findViewById(R.id.iv);
            indexText = itemView.findViewById(R.id.tv);
            cornerView = itemView.findViewById(R.id.iv_rlrcorner);
        }
    }

    public class LableHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView textView;

        public LableHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv);
            textView = itemView.findViewById(R.id.tv);
        }
    }

    public class ShapeHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout itemLayout;
        public TextView nameText;
        public ImageView checkIcon;
        public ImageView iconView;

        public ShapeHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.cli_shape);
            nameText = itemView.findViewById(R.id.tv);
            checkIcon = itemView.findViewById(R.id.iv_shape);
            iconView = itemView.findViewById(R.id.iv);
        }
    }

    public class ActivityHandler extends Handler {
        public WeakReference<AIPaintingActivity> mActivity;

        public ActivityHandler(AIPaintingActivity activity) {
            mActivity = new WeakReference<>(activity);
        }
    }

    public class LabelAdapter extends RecyclerView.Adapter<LableHolder> {

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(LableHolder holder, int position) {
            DetailsInfo detailsInfo = detailsList.get(position);
            holder.textView.setText(detailsInfo.getShow_word());
            holder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Removes by equality, not by position, so the captured label is removed even
                    // if its position has changed.
                    detailsList.remove(detailsInfo);
                    labelAdapter.notifyDataSetChanged();
                    // When the last label is removed, the description text replaces the label
                    // list.
                    if (detailsList.size() == 0) {
                        descriptionText.setVisibility(View.VISIBLE);
                        getLabelRecycler(AIPaintingActivity.this).setVisibility(View.GONE);
                    }
                    // 标签文字过长时改用网格布局
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < detailsList.size(); i++) {
                        stringBuffer.append(detailsList.get(i).getShow_word());
                    }
                    if (stringBuffer.toString().length() > 30) {
                        getLabelRecycler(AIPaintingActivity.this).setLayoutManager(gridLayoutManager);
                    } else {
                        getLabelRecycler(AIPaintingActivity.this).setLayoutManager(layoutManager);
                    }

                }
            });

        }

        @Override
        public LableHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LableHolder(inflater.inflate(R.layout.item_paintings_library, parent, false));
        }

        @Override
        public int getItemCount() {
            return detailsList.size();
        }
    }

    public class ShapeAdapter extends RecyclerView.Adapter<ShapeHolder> {

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(ShapeHolder holder, @SuppressLint("RecyclerView") final int position) {
            // A shape is selected when its getEnd value equals the current page, so two shapes
            // sharing a value would both show as selected.
            if (shapeItems.get(position).getEnd() == getCurrentPage(AIPaintingActivity.this)) {
                holder.itemLayout.setSelected(true);
                holder.checkIcon.setVisibility(View.VISIBLE);

            } else {
                holder.itemLayout.setSelected(false);
                holder.checkIcon.setVisibility(View.GONE);
            }
            holder.nameText.setText(shapeItems.get(position).getLabel2());
            holder.iconView.setImageResource(shapeItems.get(position).getFirstValue());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The scroll is issued before the stored painting count is updated, so it
                    // receives the previous value alongside the new target position.
                    getLayoutManagerOf(AIPaintingActivity.this).smoothScrollToPosition(getModelList(AIPaintingActivity.this), new RecyclerView.State(), getPaintingCount(AIPaintingActivity.this), position);

                    // Both the position and the shape's getEnd value are stored; the bind check
                    // above reads only the latter.
                    setPaintingCount(AIPaintingActivity.this, position);
                    setCurrentPage(AIPaintingActivity.this, shapeItems.get(position).getEnd());
                    ShapeAdapter.this.notifyDataSetChanged();
                }
            });

        }

        @Override
        public ShapeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_shape_layout, parent, false);
            return new ShapeHolder(view);
        }

        @Override
        public int getItemCount() {
            return shapeItems.size();
        }
    }

    public class ExtendAdapter extends RecyclerView.Adapter<ExtendHolder> {

        @Override
        public void onBindViewHolder(ExtendHolder holder, @SuppressLint("RecyclerView") int position) {

            ExtendInfo extendInfo = (ExtendInfo) getExtendList(AIPaintingActivity.this).get(position);
            holder.label.setText(extendInfo.getText());
            // The icon depends only on the words "横向" or "纵向" in the text, with "横向" checked
            // first, and on night mode. Text with neither word loads nothing into the icon.
            if (extendInfo.getText().contains("横向")) {
                if (NightModeInflater.getInstance().isNightMode(AIPaintingActivity.this)) {
                    DebugLog.info("模式黑夜" + extendInfo.getOnly_show_img_url_dark());
                    GlideHelper
                            .withContext(AppTu.getInstance())
                            .load("https://cdn.example/uploadFile/25546587-e9e5-4b68-a7a1-f6f4d90cd6d3.png")
                            .placeholder(R.drawable.iv_seat)
                            .placeholder(R.drawable.iv_seat)
                            .into(holder.icon);

                } else {
                    DebugLog.info("模式浅色" + extendInfo.getOnlyShowImgUrl());
                    GlideHelper
                            .withContext(AppTu.getInstance())
                            .load("https://cdn.example/controlNet/1.png")
                            .placeholder(R.drawable.iv_seat)
                            .placeholder(R.drawable.iv_seat)
                            .into(holder.icon);

                }
            } else if (extendInfo.getText().contains("纵向")) {
                if (NightModeInflater.getInstance().isNightMode(AIPaintingActivity.this)) {
                    DebugLog.info("模式黑夜" + extendInfo.getOnly_show_img_url_dark());
                    GlideHelper
                            .withContext(AppTu.getInstance())
                            .load("https://cdn.example/uploadFile/4cee2440-8bce-408b-ac79-7d131c1f5643.png")
                            .placeholder(R.drawable.iv_seat)
                            .placeholder(R.drawable.iv_seat)
                            .into(holder.icon);

                } else {
                    DebugLog.info("模式浅色" + extendInfo.getOnlyShowImgUrl());
                    GlideHelper
                            .withContext(AppTu.getInstance())
                            .load("https://cdn.example/controlNet/2.png")
                            .placeholder(R.drawable.iv_seat)
                            .placeholder(R.drawable.iv_seat)
                            .into(holder.icon);

                }

            }
            ((ExtendInfo) getExtendList(AIPaintingActivity.this).get(position)).equals(getSelectedExtend(AIPaintingActivity.this));
            if (((ExtendInfo) getExtendList(AIPaintingActivity.this).get(position)).equals(getSelectedExtend(AIPaintingActivity.this))) {
                holder.shapeLayout.setSelected(true);
                holder.shapeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.shapeLayout.setSelected(false);
                holder.shapeIcon.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExtendInfo extendInfo = (ExtendInfo) getExtendList(AIPaintingActivity.this).get(position);
                    // Clicking the already selected item, or a null entry, changes nothing and
                    // avoids a full refresh.
                    if (extendInfo != null && !extendInfo.equals(getSelectedExtend(AIPaintingActivity.this))) {
                        setExtendInfo(AIPaintingActivity.this, extendInfo);
                        ExtendAdapter.this.notifyDataSetChanged();
                    }

                }
            });
        }

        @Override
        public ExtendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ai_extend_item, parent, false);
            return new ExtendHolder(view);
        }

        @Override
        public int getItemCount() {
            return getExtendList(AIPaintingActivity.this).size();
        }
    }

    public class UpdateNumberBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action string triggers onUserUpdated; other broadcasts reaching this
            // receiver are ignored.
            if (isSameModelVersion(AIPaintingActivity.this, intent.getAction(), "com.obvetro.meitubao.UpdateNumberBroadcast")) {
                onUserUpdated();
            }
        }
    }

    public static class SelectLoraHolderAdapter extends RecyclerView.Adapter<SelectLoraHolder> {

        public LoraSelectListener listener;
        public List<LoraInfo> loraItems = new ArrayList<>();
        public Activity activity;

        public SelectLoraHolderAdapter(Activity activity) {
            this.activity = activity;
        }

        public interface LoraSelectListener {
            void onDelete(int position);

            void onRateChanged(String rate, int position);
        }

        @Override
        public SelectLoraHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.select_lora_layout, viewGroup, false);
            return new SelectLoraHolder(view);
        }

        @Override
        public void onBindViewHolder(SelectLoraHolder loraHolder, @SuppressLint("RecyclerView") final int position) {

            if (!TextUtils.isEmpty(loraItems.get(position).getImageUrl())) {
                // The thumbnail width asked of the image service is a thirteenth of the screen
                // width, passed through dpToPx, so every Lora preview requests the same size.
                int imageWidthPX = DeviceUtils.dpToPx(DeviceUtils.getScreenWidth() / 13);
                String newUrl;
                // 已带缩放参数的地址不再追加
                if (loraItems.get(position).getImageUrl().contains("x-oss-process=image/resize")) {
                    newUrl = loraItems.get(position).getImageUrl();
                } else {
                    // Adds a resize to that width, a webp conversion and quality 80 to the URL;
                    // the result is cached on disk in both forms.
                    newUrl = loraItems.get(position).getImageUrl() + String.format("?x-oss-process=image/resize,w_%s/format,webp/quality,q_80", imageWidthPX);
                }
                GlideHelper
                        .withContext(AppTu.getInstance())
                        .load(newUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.iv_seat)
                        .into(loraHolder.paintingsImage);

            }
            // Clicking the info area opens LoraSearchActivity for this Lora's id and tag name,
            // with the search-type flag false.
            loraHolder.lookText.setText(loraItems.get(position).getTagName());
            loraHolder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, LoraSearchActivity.class);
                    intent.putExtra(LoraSearchActivity.searchLoraIdKey, Integer.valueOf(loraItems.get(position).getId()));
                    intent.putExtra(LoraSearchActivity.searchNameKey, loraItems.get(position).getTagName());
                    intent.putExtra(LoraSearchActivity.searchTypeKey, false);
                    activity.startActivity(intent);
                }
            });
            Double.parseDouble(loraItems.get(position).getLoraRate());
            DecimalFormat dataf = new DecimalFormat("0.0");
            // The rate string is shown as stored; only the values sent to the listener pass
            // through the one-decimal format.
            SelectLoraHolder.getCurrentText(loraHolder).setText(loraItems.get(position).getLoraRate());
            // 权重范围 -2.0 ~ 2.0，每次调整 0.1
            loraHolder.reduceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any rate change or deletion clears the static firstPaintFlag.
                    firstPaintFlag = false;
                    double v1 = Double.parseDouble(loraItems.get(position).getLoraRate());
                    // Above -2.0 the rate is lowered by 0.1; at or below -2.0 "-2.0" is reported
                    // instead, so repeated taps stay at the floor.
                    if (v1 > -2.0) {
                        // The adapter never edits loraItems itself; the listener must apply the
                        // new rate and call setDatas before the shown value changes.
                        if (null != listener) {
                            listener.onRateChanged(String.valueOf(dataf.format(v1 - 0.1)), position);
                        }
                    } else {
                        if (null != listener) {
                            listener.onRateChanged(String.valueOf(-2.0), position);
                        }
                    }
                }
            });
            loraHolder.addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    firstPaintFlag = false;
                    double v1 = Double.parseDouble(loraItems.get(position).getLoraRate());
                    // At 2.0 or above nothing is reported, so the ceiling is held by doing nothing
                    // rather than by clamping, unlike the decrease button.
                    if (v1 < 2.0) {
                        if (null != listener) {
                            listener.onRateChanged(String.valueOf(dataf.format(v1 + 0.1)), position);
                        }
                    }
                }
            });
            loraHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    firstPaintFlag = false;
                    if (null != listener) {
                        // The position is the one captured at bind time; setDatas rebinds every
                        // row, so positions stay current only while changes go through it.
                        listener.onDelete(position);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return loraItems.size();
        }

        /**
         * Copies into the adapter's own list, so later edits to the caller's list show only after
         * another setDatas call.
         */
        public void setDatas(List<LoraInfo> loraItems) {
            // An empty list hides the preview layout; any entry shows it.
            if (loraItems.size() > 0) {
                getPreviewLayout().setVisibility(View.VISIBLE);
            } else {
                getPreviewLayout().setVisibility(View.GONE);
            }
            this.loraItems.clear();
            this.loraItems.addAll(loraItems);
            notifyDataSetChanged();
        }

        public void setListener(LoraSelectListener listener) {
            this.listener = listener;
        }
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        /**
         * Gives every item except the first a left gap of space pixels. With space 10, items 1 and
         * on sit 10 px from their left neighbour.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // 第一项左侧不留间距
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.left = space;
            } else {
                outRect.left = 0;
            }
        }
    }

    /**
     * getFirstValue is used as a drawable resource id for the shape icon, and getEnd is the value
     * compared with the current page.
     */
    public class ShapeItem {
        public String label;
        public Integer firstValue;
        public Integer height;

        public ShapeItem(String label, Integer value, Integer limit) {
            this.label = label;
            this.firstValue = value;
            this.height = limit;
        }

        public Integer getFirstValue() {
            return firstValue;
        }

        public Integer getEnd() {
            return height;
        }

        public String getLabel2() {
            return label;
        }
    }

    public class SourceHolderAdapter extends RecyclerView.Adapter<SourceHolder> {

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(final SourceHolder sourceHolder, @SuppressLint("RecyclerView") final int position) {
            String s = (String) getKeywordsOf(AIPaintingActivity.this).get(position);
            GlideHelper
                    .withContext(AppTu.getInstance())
                    .load(s)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.iv_seat).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide go on with its normal failure handling
                            // for the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Posting delays updatePath until the view has handled the new
                            // drawable, then a redraw is requested. Returning false below lets
                            // Glide still set the image.
                            sourceHolder.cornerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    RLRoundCorner cornerView = sourceHolder.cornerView;
                                    cornerView.updatePath(cornerView);
                                    sourceHolder.cornerView.invalidate();// 请求重新绘制
                                }
                            });
                            return false;
                        }
                    })
                    .into(sourceHolder.image);

            // The label is 1-based: position 0 shows "姿势1".
            sourceHolder.indexText.setText("姿势" + (position + 1));
            //判断选中哪个image
            if (getVisibleCount(AIPaintingActivity.this) == position) {
                sourceHolder.selectedIcon.setVisibility(View.VISIBLE);
                // The selected pose gets a green border 3 dp wide.
                sourceHolder.cornerView.borderColor = AppTu.getInstance().getResources().getColor(R.color.green);
                sourceHolder.cornerView.borderWidth = DeviceUtils.dpToPx(3.0F);

            } else {
                sourceHolder.selectedIcon.setVisibility(View.GONE);
                RLRoundCorner cornerView = sourceHolder.cornerView;
                // -1 as a colour int is opaque white; with width 0 no border is drawn.
                cornerView.borderColor = -1;
                cornerView.borderWidth = 0;
            }
            //点击事件
            sourceHolder.itemView.setOnClickListener(new ImageClickListener(this, position));
        }

        @Override
        public SourceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SourceHolder(inflater.inflate(R.layout.item_source_layout, parent, false));
        }

        @Override
        public int getItemCount() {
            return getKeywordsOf(AIPaintingActivity.this).size();
        }
    }
}
