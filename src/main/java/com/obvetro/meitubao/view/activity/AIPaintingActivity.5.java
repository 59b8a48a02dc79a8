package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.LateLoraInfo;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.NewPaintingModelAdapter;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.pop.ImageSourcePopup;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.pop.RanndomDescribePop;
import com.obvetro.meitubao.view.ui.view.RadiuImageView;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.makeramen.roundedimageview.RoundedImageView;
import java.util.ArrayList;
import java.util.List;

public class AIPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, LoraSortPop.SelectListener, LoraSearchPop.SelectListener, ModelSortPop.OnSortSelectListener, ModelSearchPop.SelectionListener, RandomThemePop.DismissListener, MessageListener {
    public static int MAX_LORA_STACK = 6;
    public ConstraintLayout addLoraLinear;
    public ConstraintLayout extendLayout;
    public ConstraintLayout mainLayout;
    public AIFunctionInfo currentFunction;
    public ModelInfo selectedModel;
    public ConstraintLayout faceLayout;
    public ConstraintLayout denoiseLayout;
    public ConstraintLayout drawingLayout;
    public Controller guideController;
    public ConstraintLayout controlNetLayout;
    public ImageView clearImageView;
    public ImageView addImage;
    public CenterLayoutManager centerLayoutManager;
    public CenterLayoutManager centerLayoutManager2;
    public RanndomDescribePop randomDescribePop;
    public TextView descriptionText2;
    public ModelInfo paintedModel;
    public ImageView checkImage;
    public PaintingStatusDialog loadingDialog2;
    public TextView modelNameText;
    public ConstraintLayout promptLayout;
    public int lastSelectedIndex;
    public ConstraintLayout negativePromptLayout;
    public LinearLayout modelContainer;
    public AdProgressDialog adProgressDialog;
    public ConstraintLayout seedLayout;
    public TextView confirmButton;
    public ConstraintLayout styleLayout;
    public RoundedImageView previewImage;
    public ConstraintLayout loraLayout;
    public View maskView;
    public ImageSourcePopup imageSourcePopup;
    public View dividerView;
    public ISwitch toggleSwitch;
    public ConstraintLayout settingsLayout;
    public SelectLoraHolderAdapter selectLoraAdapter;
    public ConstraintLayout scaleLayout;
    public LinearLayout loraContainer;
    public ImageView backImage;
    public TextView generateCountText;
    public final int requestCode;
    public String taskId;
    public int pageIndex;
    public String prompt;
    public final ActivityHandler mainHandler;
    public List<ModelInfo> collectedModels;
    public int selectedShape;
    public List<ModelInfo> allModels;
    public List<ShapeItem> shapeItems;
    public ShapeAdapter shapeAdapter;
    public List<LoraInfo> selectedLoras2;
    public ExtendAdapter extendAdapter;
    public boolean loraExpanded;
    public int lastSelectedPosition;
    public List<LoraInfo> paintedLoras;
    public int generateCount;
    public List<LateLoraInfo> lateLoras;
    public int retryCount;
    public boolean faceEditorChecked;
    public int faceRestoreLevel;
    public final int maxGenerateCount;
    public List<AIFunctionInfo> functionList;
    public String resultUrl;
    public List<String> imageUrls;

    /**
     * 自定义监听器接口，用于在找到模型位置后回调
     */
    public interface ModelClickListener {
        void onModelClick(View targetView, RectF position, ModelInfo model);
    }

    /**
     * One aspect-ratio choice: label is the ratio text, firstValue a mipmap resource id, and
     * height the shape code compared against selectedShape.
     */
    public class ShapeItem {
        public String label;
        public Integer firstValue;
        public Integer height;

        public ShapeItem(String label2, Integer firstValue2, Integer end2) {
            this.label = label2;
            this.firstValue = firstValue2;
            this.height = end2;
        }

        public Integer getFirstValue() {
            return this.firstValue;
        }

        /**
         * Returns the shape code, not a pixel height.
         */
        public Integer getEnd() {
            return this.height;
        }

        public String getLabel2() {
            return this.label;
        }
    }

    @SuppressLint("SetTextI18n")
    public final void refreshLoraList() {
        if (!(this.selectedModel == null || this.selectedModel.getScales() == null)) {
            this.shapeItems.clear();
            // Only the scale strings listed below are known; any other entry in the
            // comma-separated list is skipped, so an empty or unknown list leaves shapeItems
            // empty.
            for (String scale : this.selectedModel.getScales().split(",")) {
                switch (scale) {
                    case "1:1":
                        this.shapeItems.add(new ShapeItem("1:1", Integer.valueOf(R.mipmap.iv_shape_3), 1));
                        break;
                    case "1:2":
                        this.shapeItems.add(new ShapeItem("1:2", Integer.valueOf(R.mipmap.iv_shape_6), 3));
                        break;
                    case "2:1":
                        this.shapeItems.add(new ShapeItem("2:1", Integer.valueOf(R.mipmap.iv_shape_7), 4));
                        break;
                    case "2:3":
                        this.shapeItems.add(new ShapeItem("2:3", Integer.valueOf(R.mipmap.iv_shape_1), 0));
                        break;
                    case "3:2":
                        this.shapeItems.add(new ShapeItem("3:2", Integer.valueOf(R.mipmap.iv_shape_2), 2));
                        break;
                    case "3:4":
                        this.shapeItems.add(new ShapeItem("3:4", Integer.valueOf(R.mipmap.iv_shape_4), 5));
                        break;
                    case "4:3":
                        this.shapeItems.add(new ShapeItem("4:3", Integer.valueOf(R.mipmap.iv_shape_5), 6));
                        break;
                    case "16:9":
                        this.shapeItems.add(new ShapeItem("16:9", Integer.valueOf(R.mipmap.iv_shape_9), 8));
                        break;
                    case "9:16":
                        this.shapeItems.add(new ShapeItem("9:16", Integer.valueOf(R.mipmap.iv_shape_8), 7));
                        break;
                    case "9:20":
                        this.shapeItems.add(new ShapeItem("9:20", Integer.valueOf(R.mipmap.iv_shape_6), 9));
                        break;
                    case "1:2.2":
                        this.shapeItems.add(new ShapeItem("1:2.2", Integer.valueOf(R.mipmap.iv_shape_6), 10));
                        break;
                    default:
                        break;
                }
            }
            // Keeps the current shape if the new model still offers it, otherwise falls back to
            // the first offered shape. With no shapes selectedShape is left unchanged.
            boolean bk = false;
            int i2 = 0;
            while (true) {
                if (i2 >= this.shapeItems.size()) {
                    break;
                } else if (this.shapeItems.get(i2).getEnd().intValue() == this.selectedShape) {
                    bk = true;
                    break;
                } else {
                    i2++;
                }
            }
            if (!bk && this.shapeItems.size() > 0) {
                this.selectedShape = this.shapeItems.get(0).getEnd().intValue();
            }
            this.shapeAdapter.notifyDataSetChanged();
        }
        // In simplified mode (the remote flag and the local preference are both "1") with the
        // switch closed, only the shape list is refreshed; count, feature panels, LoRA limit and
        // name stay as they were.
        if (isSameString(ResourceFileConfig.getParam("showSimplifyMode"), "1") && isSameString((String) PreferenceHelper.getPreference("showSimplifyMode", "0"), "1") && !this.toggleSwitch.getIsOpen()) {
            return;
        }
        if (this.selectedModel == null) {
            return;
        }
        // A model-fixed generateCount locks the count and hides the minus and plus controls;
        // otherwise the count resets to 1 and the user may change it.
        if (this.selectedModel == null || this.selectedModel.getGenerateCount() <= 0) {
            this.generateCount = 1;
            this.generateCountText.setText("" + this.generateCount);
            this.clearImageView.setVisibility(View.VISIBLE);
            this.addImage.setVisibility(View.VISIBLE);
        } else {
            this.clearImageView.setVisibility(View.INVISIBLE);
            this.addImage.setVisibility(View.INVISIBLE);
            this.generateCount = this.selectedModel.getGenerateCount();
            this.generateCountText.setText("" + this.generateCount);
        }
        if (this.selectedModel.isSupportControlNet()) {
            this.controlNetLayout.setVisibility(View.VISIBLE);
        } else {
            // A model without ControlNet falls back to the first function, so the face editor and
            // restore checks below follow that function.
            if (this.functionList != null && !this.functionList.isEmpty()) {
                this.currentFunction = this.functionList.get(0);
            }
            this.controlNetLayout.setVisibility(View.GONE);
        }
        if (this.selectedModel.isSupportReferenceImage()) {
            this.drawingLayout.setVisibility(View.VISIBLE);
        } else {
            this.drawingLayout.setVisibility(View.GONE);
        }
        if (this.selectedModel.isSupportMoreDetail()) {
            this.extendLayout.setVisibility(View.VISIBLE);
        } else {
            this.extendLayout.setVisibility(View.GONE);
        }
        if (this.selectedModel.isSupportRestoreFace()) {
            this.faceLayout.setVisibility(View.VISIBLE);
        } else {
            this.faceLayout.setVisibility(View.GONE);
        }
        if (this.selectedModel.isSupportPortrait()) {
            this.denoiseLayout.setVisibility(View.VISIBLE);
        } else {
            this.denoiseLayout.setVisibility(View.GONE);
        }
        if (!(this.currentFunction == null || this.currentFunction.getFaceEditor())) {
            updateFaceEditorUi(false);
        }

        if (!(this.currentFunction == null || this.currentFunction.getFaceRestore())) {
            updateFaceRestoreUi(false);
        }
        if (this.selectedModel != null) {
            // MAX_LORA_STACK is static, so this per-model limit is shared by every instance and
            // outlives the activity; it stays 6 only until a model is first applied.
            MAX_LORA_STACK = this.selectedModel.getMaxLora();
        }
        try {
            DebugLog.info("模型" + this.selectedModel.getModelName() + "-----" + MAX_LORA_STACK + "----" + this.selectedLoras2.size());
            // Trims from the end so the earliest picked LoRAs survive; with 8 selected and a limit
            // of 6, the last 2 are dropped. Each row adapter in loraContainer is then refreshed so
            // no row still shows a removed LoRA as selected.
            if (!(this.selectedLoras2 == null || this.selectedLoras2.size() <= 0 || this.selectedLoras2.size() <= MAX_LORA_STACK)) {
                int dd2 = this.selectedLoras2.size() - MAX_LORA_STACK;
                for (int d2 = 0; d2 < dd2; d2++) {
                    if (this.selectedLoras2.size() > MAX_LORA_STACK) {
                        this.selectedLoras2.remove(this.selectedLoras2.size() - 1);
                    }
                }
                int ssss = this.loraContainer.getChildCount();
                for (int g = 0; g < ssss; g++) {
                    ((NewPaintingLoraAdapter) ((RecyclerView) this.loraContainer.getChildAt(g)).getAdapter()).notifyDataSetChanged();
                }
                if (this.selectLoraAdapter != null) {
                    this.selectLoraAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e2) {
        }
        // The text "null" is treated the same as an empty description.
        if (TextUtils.isEmpty(this.selectedModel.getDescription()) || isSameString(this.selectedModel.getDescription(), "null")) {
            this.descriptionText2.setVisibility(View.GONE);
        } else {
            this.descriptionText2.setVisibility(View.VISIBLE);
            this.descriptionText2.setText("(" + this.selectedModel.getDescription() + ")");
        }
        if (!TextUtils.isEmpty(this.selectedModel.getModelName())) {
            SpannableString spannableString = new SpannableString(this.selectedModel.getModelName());
            // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the underline spans the whole name
            // and does not grow with inserted text.
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 33);
            // The name is underlined and the check icon shown only when the model has an info URL;
            // otherwise the plain name is set.
            if (this.selectedModel.getInfoUlr() == null || TextUtils.isEmpty(this.selectedModel.getInfoUlr())) {
                this.checkImage.setVisibility(View.GONE);
                this.modelNameText.setText(this.selectedModel.getModelName());
                return;
            }
            this.checkImage.setVisibility(View.VISIBLE);
            this.modelNameText.setText(spannableString);
        }
    }

    public final void startPaintingTask() {
        // Takes a snapshot of the model and LoRAs at the moment painting starts, so later edits to
        // the selection do not change what this run reports. Duplicate LoRAs are kept once.
        this.paintedLoras.clear();
        this.paintedModel = this.selectedModel;
        for (int i = 0; i < this.selectedLoras2.size(); i++) {
            if (!this.paintedLoras.contains(this.selectedLoras2.get(i))) {
                this.paintedLoras.add(this.selectedLoras2.get(i));
            }
        }
        refreshPaintingState();
        if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
            // Posted to mainLayout so the anchor has been laid out before getLocationInWindow
            // reads its position.
            this.mainLayout.post(new Runnable() {
                @Override
                public void run() {
                    int floatingX = AppPrefs.getInstance().getInt("FLOATING_X");
                    int floatingY = AppPrefs.getInstance().getInt("FLOATING_Y");
                    AIPaintingActivity.getFloatingLayout(AIPaintingActivity.this).setX(floatingX);
                    AIPaintingActivity.getFloatingLayout(AIPaintingActivity.this).setY(floatingY);
                    // 悬浮窗放在锚点视图所在的窗口位置
                    int[] location = new int[2];
                    AIPaintingActivity.getFloatingAnchor(AIPaintingActivity.this).getLocationInWindow(location);
                    int left = location[0];
                    int top = location[1];
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
                    params.leftMargin = left;
                    params.topMargin = top;
                    FloatingViewManager.get().layoutParams(params);
                    FloatingViewManager.get().add();
                    FloatingViewManager.get().setText("连接中");
                    FloatingViewManager.get().setListener(new FloatingViewManager.FloatingViewListener() {
                        @Override
                        public void onClick() {
                        }
                    });
                    // 稍后显示悬浮窗的引导页
                    AIPaintingActivity.getMainHandler(AIPaintingActivity.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AIPaintingActivity activity = AIPaintingActivity.this;
                            activity.guideController = NewbieGuide.with(activity).setLabel("dealPicFree").alwaysShow(false)
                                    .addGuidePage(GuidePage.newInstance()
                                            .addHighLight(AIPaintingActivity.getFloatingLayout(AIPaintingActivity.this), HighLight.Shape.OVAL, 20, 10, null)
                                            .setLayoutRes(R.layout.muti_layout6, null)
                                            .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                                @Override
                                                public void onLayoutInflated(View view, Controller controller) {
                                                    ((RadiuImageView) view.findViewById(R.id.radiuimg)).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            AIPaintingActivity.this.guideController.remove();
                                                        }
                                                    });
                                                }
                                            })
                                            .setEverywhereCancelable(true)
                                            .setBackgroundColor(Color.parseColor("#99000000")))
                                    .build();
                            AIPaintingActivity.this.guideController.show();
                        }
                    }, 200L);
                }
            });
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AIPaintingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AIPaintingActivity.getLoadingDialog(AIPaintingActivity.this) != null) {
                            AIPaintingActivity.getLoadingDialog(AIPaintingActivity.this).setProcessText("正在制作中");
                        }
                    }
                });
            }
        }, 1000L);
        // 依次更新悬浮窗状态，最后处理图片列表
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000L);
                    FloatingViewManager.get().setText("制作中");
                    Thread.sleep(2000L);
                    FloatingViewManager.get().setText("获取中");
                    Thread.sleep(1000L);
                    AIPaintingActivity activity = AIPaintingActivity.this;
                    List<String> urls = activity.imageUrls;
                    if (urls != null) {
                        activity.processListAsync(urls);
                    } else {
                        Message message = AIPaintingActivity.getMainHandler(activity).obtainMessage();
                        message.obj = "返回图片列表为空";
                        message.what = 264;
                        AIPaintingActivity.getMainHandler(AIPaintingActivity.this).sendMessage(message);
                    }
                } catch (InterruptedException e) {
                    Message message = AIPaintingActivity.getMainHandler(AIPaintingActivity.this).obtainMessage();
                    message.obj = e.getMessage();
                    message.what = 264;
                    AIPaintingActivity.getMainHandler(AIPaintingActivity.this).sendMessage(message);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Marks the models whose names are stored under KEY_COLLECT_MODEl as collected, then hands the
     * whole list to the main handler.
     */
    public final void applyModels(List<ModelInfo> list) {
        if (list != null) {
            StringBuffer modelList = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                modelList.append(list.get(i).getModelName() + ",");
            }
            new ArrayList<>();
            String keyList = AppPrefs.getInstance().getString("KEY_COLLECT_MODEl");
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(keyList)) {
                List<String> keys = (List) gson.fromJson(keyList, new TypeToken<List<String>>() {
                }.getType());
                // collectedModels is not cleared here, so each call appends again, and a name
                // listed twice in the saved keys adds the same model twice.
                if (keys != null) {
                    for (String s : keys) {
                        if (s != null) {
                            for (int i2 = 0; i2 < list.size(); i2++) {
                                ModelInfo modelInfo = list.get(i2);
                                if (modelInfo != null) {
                                    String modelName = modelInfo.getModelName();
                                    if (modelName != null && s.equals(modelName)) {
                                        this.collectedModels.add(modelInfo);
                                        modelInfo.setCollectStatus(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Message 261 carries the full list to the main handler whether or not any model was
            // marked as collected. A null list sends nothing.
            Message message = this.mainHandler.obtainMessage();
            message.what = 261;
            message.obj = list;
            this.mainHandler.sendMessage(message);
        }
    }

    public final void dismissLoadingDialog() {
        if (this.loadingDialog2 != null && this.loadingDialog2.isDialogShowing()) {
            this.loadingDialog2.dismissDialog();
        }
    }

    /**
     * Computes the member and non-member point costs for the current count and shows them through
     * updateDiamondTip.
     */
    public final void updateCostPoints() {
        // A model with its own generateCount above 0 is priced per task from its own fields,
        // whatever generateCount says.
        if (this.selectedModel == null || this.selectedModel.getGenerateCount() <= 0) {
            int i = 0;
            int j = 0;
            if (this.generateCount != 1) {
                if (this.selectedModel != null) {
                    i = this.selectedModel.getCostPoints();
                    j = this.selectedModel.getNotVipCostPoints();
                }
                int costPoints;
                // A per-image price scales with the count, e.g. 3 images at 2 points cost 6.
                // Without a price (0 or less) the first image is free and each further one costs
                // AppConfig.maxRewardTimes, e.g. 3 images at 5 cost 10.
                if (i > 0) {
                    costPoints = this.generateCount * i;
                } else {
                    costPoints = 0;
                    for (int i2 = 0; i2 < this.generateCount - 1; i2++) {
                        costPoints += AppConfig.maxRewardTimes;
                    }
                }
                int coin;
                if (j > 0) {
                    coin = this.generateCount * j;
                } else {
                    coin = 0;
                    for (int i3 = 0; i3 < this.generateCount - 1; i3++) {
                        coin += AppConfig.maxRewardTimes;
                    }
                }
                updateDiamondTip(costPoints, coin);
            } else if (this.selectedModel == null || this.selectedModel.getGenerateCount() <= 0) {
                if (this.selectedModel != null) {
                    i = this.selectedModel.getCostPoints();
                    j = this.selectedModel.getNotVipCostPoints();
                }
                // A single image costs the model's own prices, or 0 for both when no model is
                // selected.
                updateDiamondTip(this.generateCount * i, j * this.generateCount);
            } else {
                updateDiamondTip(this.selectedModel.getCostPoints(), this.selectedModel.getNotVipCostPoints());
            }
        } else {
            updateDiamondTip(this.selectedModel.getCostPoints(), this.selectedModel.getNotVipCostPoints());
        }
    }

    /**
     * Finds the model with the given id among the model rows and scrolls its list to it before
     * calling back the listener.
     */
    public final void highlightModel(String modelId, ModelClickListener listener) {
        Log.d("HighlightModel", "开始查找模型视图位置，模型ID: " + modelId);
        if (this.modelContainer == null) {
            Log.e("HighlightModel", "mLinearLayout为空");
            return;
        }

        boolean found = false;

        // 遍历所有LinearLayout的子视图
        for (int i = 0; i < this.modelContainer.getChildCount() && !found; i++) {
            LinearLayout linearChild = (LinearLayout) this.modelContainer.getChildAt(i).findViewById(R.id.lin_main);
            RecyclerView recyclerView = linearChild != null ? (RecyclerView) linearChild.findViewById(R.id.rv_model) : null;
            Log.d("HighlightModel", "检查LinearLayout子视图: " + i + ", 类型: " + recyclerView.getClass().getSimpleName());
            // 获取RecyclerView的适配器
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            Log.d("HighlightModel", "找到RecyclerView, 适配器类型: " + (adapter != null ? adapter.getClass().getSimpleName() : "null"));
            // 检查适配器类型并获取模型列表
            if (adapter instanceof NewPaintingModelAdapter) {
                List<ModelInfo> modelList = ((NewPaintingModelAdapter) adapter).getModelList();

                if (modelList != null && !modelList.isEmpty()) {
                    Log.d("HighlightModel", "模型列表大小: " + modelList.size());
                    for (int j = 0; j < modelList.size(); j++) {
                        ModelInfo model = modelList.get(j);
                        if (model != null) {
                            Log.d("HighlightModel", "比较模型ID: '" + model.getId() + "' 与目标ID: '" + modelId + "'");
                            // 尝试多种比较方式确保匹配
                            boolean matched;
                            // Ids are first compared as strings, then as integers, so "07" and "7"
                            // still match. A non-numeric id on either side throws
                            // NumberFormatException and counts as no match.
                            if (isSameString(modelId, model.getId())) {
                                matched = true;
                            } else {
                                matched = false;
                                try {
                                    matched = Integer.parseInt(modelId) == Integer.parseInt(model.getId());
                                    Log.d("HighlightModel", "数字比较结果: " + matched);
                                } catch (NumberFormatException e) {
                                    // 忽略格式错误
                                }
                            }
                            if (matched) {
                                ModelInfo m = modelList.get(j);
                                Log.d("HighlightModel", "找到目标模型，位置: " + j);
                                // The scroll is posted to the RecyclerView so it runs after
                                // pending layout. Only the first match in the first matching
                                // container is used; when nothing matches, the listener is never
                                // called.
                                recyclerView.post(new ScrollToPositionTask(this, recyclerView, j, i, listener, m));
                                found = true;
                                break;
                            }
                        }
                    }

                } else {
                    Log.e("HighlightModel", "此RecyclerView的模型列表为空");
                }
            }
        }
    }
}
