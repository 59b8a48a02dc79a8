/*
 * Binds a list of ModelInfo items into cards that show a thumbnail, a name, a collect icon, an
 * optional top-right badge and a selection border. Callers push data through setModels or setDatas
 * and mark the current choice with setSelectedModel, and each of these triggers a full rebind.
 * User actions flow out of the click handlers: the collect icon and the card tap go to
 * ModelActionListener, and the info area starts LoraSearchActivity with the model's id and name.
 * selectedPosition and selectedSeries are shared between binding and the click handlers, so the
 * series reported to the listener is whatever setModels last stored.
 */
package com.obvetro.meitubao.view.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.activity.LoraSearchActivity;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;

import java.util.ArrayList;
import java.util.List;

public class NewPaintingModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list. setModels and setDatas replace it by reference, and getModelList hands out
     * this same object, so edits made outside change what gets bound.
     */
    public List<ModelInfo> modelList = new ArrayList<>();
    /**
     * Set to the tapped card's position just before onSubmitPainting fires. It starts at 0 and is
     * not updated by setSelectedModel.
     */
    public int selectedPosition = 0;
    /**
     * Series number supplied with setModels and echoed back in both listener callbacks; setDatas
     * leaves it unchanged.
     */
    public int selectedSeries = 0;

    public String modelTag = null;
    public Activity activity;

    public ModelActionListener listener;

    public void setModels(List<ModelInfo> modelList, int series) {
        this.modelList = modelList;
        this.selectedSeries = series;
        notifyDataSetChanged();
    }

    /**
     * Currently chosen model, possibly null. Rows compare against it by name for the badge, and by
     * id for the border and select icon.
     */
    public ModelInfo selectedModel;

    public void setSelectedModel(ModelInfo selectedModel) {
        this.selectedModel = selectedModel;
        notifyDataSetChanged();
    }

    /**
     * Callbacks for the two row actions; position and series tell the receiver which list and row
     * they came from.
     */
    public interface ModelActionListener {
        void onSubmitPainting(String modelName, String modelType, String modelId, int position, int series);

        void onCollectToggle(ModelInfo modelInfo, String label, int position, int series, boolean isCollected);
    }

    public NewPaintingModelAdapter(Activity activity, ModelActionListener listener) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paintings_item_layout3, parent, false);
        return new Holder(view);
    }

    @Override
    @SuppressLint({"UseCompatLoadingForDrawables", "ResourceType"})
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The click handlers below capture this bind-time position, so they depend on a rebind
        // after any list change, which setModels and setDatas trigger.
        final ModelInfo model = modelList.get(position);
        Holder viewHolder = (Holder) holder;
        // The badge is hidden when the icon URL is null, the literal text "null", or empty.
        // Otherwise it is loaded and shown, except on a selected row whose model needs VIP.
        if (model.getTopRightIcon() == null || model.getTopRightIcon().equals("null") || TextUtils.isEmpty(model.getTopRightIcon())) {
            viewHolder.hotIcon.setVisibility(View.GONE);
        } else {
            // A model selected by name that needs VIP hides the badge; further down, that same VIP
            // case shows the select icon when the ids also match.
            if (selectedModel != null && selectedModel.getModelName().equals(model.getModelName())) {
                if (selectedModel.isNeedVip()) {
                    viewHolder.hotIcon.setVisibility(View.GONE);
                } else {
                    GlideHelper.withContext(AppTu.getInstance())
                            .load(model.getTopRightIcon())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(viewHolder.hotIcon);
                    viewHolder.hotIcon.setVisibility(View.VISIBLE);
                }
            } else {
                GlideHelper.withContext(AppTu.getInstance())
                        .load(model.getTopRightIcon())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.hotIcon);
                viewHolder.hotIcon.setVisibility(View.VISIBLE);
            }
        }

        // The icon is set from the stored collect status on every bind, so a recycled holder never
        // keeps the previous row's icon.
        if (model.isCollectStatus()) {
            viewHolder.getCollectIcon(viewHolder).setImageDrawable(AppTu.getInstance().getResources().getDrawable(R.mipmap.iv_collect));
        } else {
            viewHolder.getCollectIcon(viewHolder).setImageDrawable(AppTu.getInstance().getResources().getDrawable(R.mipmap.iv_no_collect));
        }
        // 加载模型图片
        if (!TextUtils.isEmpty(model.getModelImageUrl())) {

            // Target width is one thirteenth of the screen width, passed through dpToPx. On a
            // 1080-wide screen, 1080 / 13 = 83 by integer division; if dpToPx scales by a density
            // of 3, the suffix asks for w_249.
            int width = DeviceUtils.getScreenWidth() / 13;
            String url = "";
            // URLs that already carry an OSS resize directive are used as-is, so a second resize
            // suffix is never appended.
            if (model.getModelImageUrl().contains("x-oss-process=image/resize")) {
                url = model.getModelImageUrl();
            } else {
                int w = DeviceUtils.dpToPx(width); // 将显示尺寸转换为像素尺寸
                // The suffix asks the image service to resize to width w, convert to WebP and use
                // quality 80.
                String resizeSuffix = String.format("?x-oss-process=image/resize,w_%s/format,webp/quality,q_80", w);
                url = model.getModelImageUrl() + resizeSuffix;
            }


            // Glide decodes at 300×300 whatever width the URL requests, and the ALL strategy
            // caches both the original and the transformed data on disk.
            GlideHelper.withContext(AppTu.getInstance())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(300, 300)
                    .placeholder(R.drawable.iv_seat)
                    .into(viewHolder.paintingImage);
        } else {
            // Loading null still goes through Glide, so any earlier request on this recycled view
            // is replaced and the placeholder is shown.
            GlideHelper.withContext(AppTu.getInstance())
                    .load((String) null)
                    .placeholder(R.drawable.iv_seat)
                    .into(viewHolder.paintingImage);
        }
        // The name is set on every bind because recycled holders keep the previous row's name.
        viewHolder.nameText.setText(model.getModelName());

        // Selection here is matched by id. The selected row gets a 3 dp green border, plus the
        // select icon when it needs VIP. Unselected rows get border width 0 so that a recycled
        // border is cleared.
        if (selectedModel != null && selectedModel.getId().equals(model.getId())) {
            if (selectedModel.isNeedVip()) {
                viewHolder.getSelectIcon(viewHolder).setVisibility(View.VISIBLE);
            } else {
                viewHolder.getSelectIcon(viewHolder).setVisibility(View.GONE);

            }
            viewHolder.roundCorner.borderColor = AppTu.getInstance().getResources().getColor(R.color.green);
            viewHolder.roundCorner.borderWidth = DeviceUtils.dpToPx(3);
            viewHolder.paintingLayout.setBackgroundColor(Color.TRANSPARENT);
        } else {
            viewHolder.getSelectIcon(viewHolder).setVisibility(View.GONE);
            viewHolder.roundCorner.borderColor = Color.WHITE;
            viewHolder.roundCorner.borderWidth = 0;
            viewHolder.paintingLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // 设置收藏图标点击监听器
        viewHolder.getCollectIcon(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is flipped locally from the current stored status, but the model's
                // status itself is not changed here. The listener receives the new state, which is
                // the inverse of the stored one.
                if (modelList.get(position).isCollectStatus()) {
                    viewHolder.getCollectIcon(viewHolder).setImageDrawable(AppTu.getInstance().getResources().getDrawable(R.mipmap.iv_no_collect));
                } else {
                    viewHolder.getCollectIcon(viewHolder).setImageDrawable(AppTu.getInstance().getResources().getDrawable(R.mipmap.iv_collect));
                }
                // 调用监听器，通知收藏操作
                listener.onCollectToggle(model, model.getModelName(), position, selectedSeries, !modelList.get(position).isCollectStatus());
            }
        });

        viewHolder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model id is parsed with Integer.valueOf, so a non-numeric id throws
                // NumberFormatException when the info area is tapped.
                Intent intent = new Intent(getActivity(NewPaintingModelAdapter.this), LoraSearchActivity.class);
                // 传递模型ID作为参数
                intent.putExtra(LoraSearchActivity.searchModelIdKey, Integer.valueOf(model.getId()));
                // 传递模型名称作为额外数据
                intent.putExtra(LoraSearchActivity.searchNameKey, model.getModelName());
                // 传递搜索类型为模型类型
                intent.putExtra(LoraSearchActivity.searchTypeKey, false);
                // 启动LoraSearchActivity
                getActivity(NewPaintingModelAdapter.this).startActivity(intent);
            }
        });


        // 设置绘画项点击监听器
        viewHolder.paintingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取绘画类型描述
                String des = "(可选)";
                // Only models of type 二次元 get the upload hint text; all others get the generic
                // optional text. This text is passed in the listener's modelName slot, and
                // modelType and modelId are sent empty.
                if (model.getModelType().equals("二次元")) {
                    des = "可选-上传图片秒变二次元";
                }
                // Stored before the callback, so getSelectedPosition returns the tapped row both
                // inside onSubmitPainting and afterwards.
                selectedPosition = position;
                // 调用监听器，通知提交绘画项操作
                listener.onSubmitPainting(des, "", "", getSelectedPosition(NewPaintingModelAdapter.this), selectedSeries);
            }
        });
    }

    /**
     * Static accessors that take the adapter explicitly; they read and write the same fields the
     * click handlers use.
     */
    public static Activity getActivity(NewPaintingModelAdapter adapter) {
        return adapter.activity;
    }

    public static int getSelectedPosition(NewPaintingModelAdapter adapter) {
        return adapter.selectedPosition;
    }

    /**
     * Returns the position it stored, without triggering a rebind.
     */
    public static int setSelectedPosition(NewPaintingModelAdapter adapter, int position) {
        adapter.selectedPosition = position;
        return position;
    }

    @Override
    public int getItemCount() {
        // 返回数据项总数
        return modelList.size();
    }

    /**
     * Looks up the card's child views once per inflated item.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public ConstraintLayout paintingLayout; // 绘画项布局
        public ConstraintLayout infoLayout; // 信息布局
        public ConstraintLayout topLayout;
        public ImageView paintingImage; // 绘画项图片
        public ImageView collectIcon; // 收藏图标
        public ImageView hotIcon; // 热门图标
        public RLRoundCorner roundCorner; // 绘画选定
        public ImageView selectIcon; // 选择图标
        public TextView nameText; // 绘画名称文本

        public Holder(View itemView) {
            super(itemView);
            // 初始化视图组件
            infoLayout = itemView.findViewById(R.id.con_info);
            topLayout = itemView.findViewById(R.id.cli_top);
            paintingImage = itemView.findViewById(R.id.iv_paintings);
            collectIcon = itemView.findViewById(R.id.iv_collect);
            paintingLayout = itemView.findViewById(R.id.cli_pain);
            hotIcon = itemView.findViewById(R.id.iv_hot);
            roundCorner = itemView.findViewById(R.id.iv_rlrcorner);
            selectIcon = itemView.findViewById(R.id.iv_select);
            nameText = itemView.findViewById(R.id.tv_look);
        }

        // 获取收藏图标
        public ImageView getCollectIcon(Holder viewHolder) {
            return viewHolder.collectIcon;
        }

        // 获取选择图标
        public ImageView getSelectIcon(Holder viewHolder) {
            return viewHolder.selectIcon;
        }
    }

    /**
     * Relies on ModelInfo.equals, and returns -1 when the model is not in the current list.
     */
    public int indexOfModel(ModelInfo selectedModel) {
        return modelList.indexOf(selectedModel);
    }

    // 设置新数据并通知数据集已更改
    public void setDatas(List<ModelInfo> list) {
        // Unlike setModels, this keeps the current selectedSeries.
        this.modelList = list;
        notifyDataSetChanged();
    }

    public List<ModelInfo> getModelList() {
        return modelList;
    }

}
