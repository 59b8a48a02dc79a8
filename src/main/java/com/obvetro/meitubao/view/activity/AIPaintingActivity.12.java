package com.obvetro.meitubao.view.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.DetailsInfo;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.PrefsHelper;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.NewPaintingModelAdapter;
import com.obvetro.meitubao.view.ui.dialog.ResultantDialog;
import com.obvetro.meitubao.view.ui.dialog.SeedDialog;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.spinner.NiceSpinner;
import com.obvetro.meitubao.view.ui.view.KeyWordAiInputView;
import com.obvetro.meitubao.view.ui.view.MineScrollView;
import com.obvetro.meitubao.view.ui.view.PasteEditText;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.guideview.DensityUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class AIPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener,
        LoraSortPop.SelectListener, LoraSearchPop.SelectListener, ModelSortPop.OnSortSelectListener, ModelSearchPop.SelectionListener, RandomThemePop.DismissListener, MessageListener {
    public ConstraintLayout hintLayout;
    public TextView titleText;
    public RecyclerView shapeRecycler;
    public RecyclerView functionRecyclerView;
    public AIFunctionInfo currentFunction;
    public ModelInfo selectedModel;
    public Animation blinkAnimation;
    public ModelSortPop modelSortPop;
    public ConstraintLayout faceSwapLayout;
    public LoraSearchPop loraSearchPop;
    public String currentSpinnerItem;
    public NewPaintingLoraAdapter loraAdapter;
    public ConstraintLayout mainLayout;
    public ISwitch enhanceSwitch;
    public Bitmap sourceBitmap;
    public CenterLayoutManager centerLayoutManager2;
    public MineScrollView scrollView;
    public PasteEditText promptEditText2;
    public ConstraintLayout niceLayout;
    public TextView tipText;
    public TextView hintText;
    public ConstraintLayout generateButton;
    public int columnCount;
    public NiceSpinner samplingSpinner;
    public ConstraintLayout albumLayout;
    public LinearLayout modelContainer;
    public ConstraintLayout addLayout;
    public EditText seedEdit;
    public SeekBar correlationSeek;
    public SeekBar brushSeekBar;
    public ImageView backImage;
    public String lastPromptText;
    public ConstraintLayout aiCodeLayout;
    public TextView whatText;
    public TextView yesText;
    public ConstraintLayout contentLayout;
    public ConstraintLayout enhanceLayout;
    public SeedDialog progressDialog8;
    public RoundedImageView previewImage;
    public ImageView cropImage;
    public ResultantDialog resultDialog;
    public ConstraintLayout faceEditorLayout;
    public ImageView clearIcon;
    public ImageView detailPreviewImage;
    public View divider2;
    public ISwitch toggleSwitch;
    public ConstraintLayout batchPanel;
    public KeyWordAiInputView keywordInput;
    public EditText editNegativePrompt;
    public SelectLoraHolderAdapter selectLoraAdapter;
    public RepairedPIC repairedPic;
    public ConstraintLayout aiEndLayout;
    public LinearLayout loraContainer;
    public ImageView closeButton2;
    public TextView generateCountText;
    public final int maxLoraCount;
    public boolean isLoading;
    public String currentStyle;
    public FunctionAdapter functionAdapter;
    public final int pageSize;
    public int currentPage;
    public boolean enhance;
    public RepairedPIC repairedPic2;
    public List<List<ModelInfo>> modelGroups;
    public List<List<LoraInfo>> loraGroups;
    public List<List<LoraInfo>> allLoraGroups;
    public List<ModelInfo> modelList;
    public List<ShapeItem> shapeItems;
    public boolean detailEnabled;
    public List<DetailsInfo> detailsList;
    public LabelAdapter labelAdapter;
    public ShapeAdapter shapeAdapter;
    public List<LoraInfo> selectedLoras2;
    public Bitmap resultBitmap;
    public int generateCount;
    public int generateCountCopy;
    public int stylizeValue;
    public boolean faceEditorEnabled;
    public int page;
    public List<AIFunctionInfo> functionList;
    public String lastPrompt;
    public String originalPath;
    public String faceSwapPath;


    public interface ModelClickListener {
        void onModelClick(View view, RectF rect, ModelInfo modelInfo);
    }

    /**
     * Types 0, 1 and 2 build a white bitmap from the size pairs 512/512, 768/512 and 512/768 dp,
     * converted to pixels. Any other type clears the source bitmap.
     */
    public final void applyCanvasSize(int canvasType) {
        if (canvasType == 0) {
            sourceBitmap = ImageUtils.createRoundRectBitmap(Color.parseColor("#FFFFFFFF"), Color.parseColor("#FFFFFFFF"), DensityUtil.dp2px(AIPaintingActivity.this, 512.0F), DensityUtil.dp2px(AIPaintingActivity.this, 512.0F), 0, 0);

        } else if (canvasType == 1) {
            sourceBitmap = ImageUtils.createRoundRectBitmap(Color.parseColor("#FFFFFFFF"), Color.parseColor("#FFFFFFFF"), DensityUtil.dp2px(AIPaintingActivity.this, 768.0F), DensityUtil.dp2px(AIPaintingActivity.this, 512.0F), 0, 0);

        } else if (canvasType == 2) {
            sourceBitmap = ImageUtils.createRoundRectBitmap(Color.parseColor("#FFFFFFFF"), Color.parseColor("#FFFFFFFF"), DensityUtil.dp2px(AIPaintingActivity.this, 512.0F), DensityUtil.dp2px(AIPaintingActivity.this, 768.0F), 0, 0);

        } else {
            sourceBitmap = null;
        }
        // resultBitmap is set to the same object as sourceBitmap.
        resultBitmap = sourceBitmap;
        // The doodle view is set up with the new bitmap before the generate click, so the click
        // handler sees it.
        setupDoodleView();
        hintLayout.setVisibility(View.GONE);
        // performClick runs the generate button's click handler right away, on this call.
        generateButton.performClick();
    }

    /**
     * 为RecyclerView设置优化配置
     */
    public final void setupRecycler(RecyclerView recyclerView) {
        if (recyclerView == null) return;

        // Lets the list hand scroll gestures to a scrolling parent.
        recyclerView.setNestedScrollingEnabled(true);
        // Lets the list skip resizing itself when adapter contents change.
        recyclerView.setHasFixedSize(true);
        // The recycled pool keeps up to 20 spare views of view type 0.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 20);

        // 线性布局时设置预取数量
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).setInitialPrefetchItemCount(4);
        }
    }

    /**
     * Restores generation settings from the stored COPY_MSG_CONFIG. This happens only when the
     * clipboard text is not already in the prompt and equals the stored describe exactly. In the
     * other cases the clipboard text is appended when appendToExisting is true. refreshLoraList
     * runs on every path.
     */
    public final void restoreCopiedParams(boolean appendToExisting) {
        String currentPrompt = AppUtils.getClipboardText(AIPaintingActivity.this);
        // If the prompt already contains the clipboard text, nothing is restored. Only the append
        // flag is honoured.
        if (promptEditText2 != null && promptEditText2.getText().toString().contains(currentPrompt)) {
            if (appendToExisting) {
                promptEditText2.append(currentPrompt);
            }
        } else {
            try {
                if (!TextUtils.isEmpty(PrefsHelper.getInstance().getString("COPY_MSG_CONFIG"))) {
                    String strConfig = PrefsHelper.getInstance().getString("COPY_MSG_CONFIG");
                    Gson gson = new Gson();
                    RepairedPIC copiedPic = gson.fromJson(strConfig, RepairedPIC.class);
                    if (copiedPic.getDescribe().equals(currentPrompt)) {
                        repairedPic2 = copiedPic;
                        if (!TextUtils.isEmpty(repairedPic2.getSamplingConfig())) {
                            try {
                                JSONObject jobj = new JSONObject(repairedPic2.getSamplingConfig());
                                if (!TextUtils.isEmpty(jobj.optString("samplingWay"))) {
                                    currentSpinnerItem = jobj.optString("samplingWay");
                                    // There is no break, so if a sampling name appears twice the
                                    // later index is the one selected.
                                    for (int i = 0; i < SessionState.samplingWays.size(); i++) {
                                        String object1 = SessionState.samplingWays.get(i);
                                        if (object1 != null && currentSpinnerItem != null) {
                                            if (object1.equals(currentSpinnerItem)) {
                                                samplingSpinner.setSelectedIndex(i);
                                            }
                                        }
                                    }
                                }

                                if (!TextUtils.isEmpty(jobj.optString("seed"))) {
                                    seedEdit.setText(jobj.optString("seed"));
                                }
                                // getInt throws when "correlation" or "step" is absent, and the
                                // empty catch below then ends the sampling restore. Fields are
                                // applied in order, so a seed already set stays, while a missing
                                // "correlation" also skips "step".
                                if (jobj.getInt("correlation") > 0) {
                                    correlationSeek.setProgress(jobj.getInt("correlation"));
                                }
                                if (jobj.getInt("step") > 0) {
                                    brushSeekBar.setProgress(jobj.getInt("step"));
                                }
                            } catch (JSONException e) {
                            }
                        }

                        String describe = repairedPic2.getDescribe();
                        if (appendToExisting) {
                            promptEditText2.append(describe);
                        }

                        lastPromptText = repairedPic2.getNegative_prompt();

                        if (!TextUtils.isEmpty(lastPromptText)) {
                            toggleSwitch.setIsOpen(true);
                            // setSimplifyMode(false) changes the form's layout, which can move the
                            // scroll view. The old offset is captured first and re-applied in a
                            // post, so it runs after that layout pass.
                            final int scrollY = scrollView.getScrollY();// 保持当前滚动位置
                            setSimplifyMode(false);
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, scrollY);
                                }
                            });
                            editNegativePrompt.setText(lastPromptText);
                        }

                        // A path stored as the text "null" is treated the same as an empty path.
                        if (!TextUtils.isEmpty(repairedPic2.getOriginal_path()) && !isSameString(repairedPic2.getOriginal_path(), "null")) {
                            originalPath = repairedPic2.getOriginal_path();
                            // The source image is decoded scaled to fit within 1000 by 1000 before
                            // it feeds the doodle view.
                            sourceBitmap = ImageUtils.decodeFileScaleList(originalPath, 1000, 1000, new ArrayList<>());
                            setupDoodleView();
                        }

                        if (currentFunction != null) {
                            closeButton2.setSelected(currentFunction.getSyncImage());
                        }

                        if (!TextUtils.isEmpty(repairedPic2.getFaceswap()) && !isSameString(repairedPic2.getFaceswap(), "null")) {
                            faceSwapPath = repairedPic2.getFaceswap();

                            contentLayout.setVisibility(View.GONE);
                            faceSwapLayout.setVisibility(View.VISIBLE);
                            Bitmap faceSwapBitmap = ImageUtils.decodeFileScaleList(faceSwapPath, 1000, 1000, new ArrayList<>());
                            faceEditorLayout.setEnabled(false);
                            updateFaceEditorUi(false);

                            previewImage.setImageBitmap(faceSwapBitmap);
                        }

                        if (repairedPic2.isEnhance()) {
                            clearIcon.setVisibility(View.VISIBLE);
                        } else {
                            clearIcon.setVisibility(View.GONE);
                        }

                        // Count precedence is generateCount, then image_count, then 1. For
                        // example, image_count 4 with generateCount 0 gives 4, and image_count 4
                        // with generateCount 2 gives 2.
                        if (repairedPic2.getImage_count() > 0) {
                            if (repairedPic2.getGenerateCount() > 0) {
                                generateCount = repairedPic2.getGenerateCount();
                                generateCountCopy = repairedPic2.getGenerateCount();
                            } else {
                                generateCount = repairedPic2.getImage_count();
                                generateCountCopy = repairedPic2.getImage_count();
                            }
                        } else if (repairedPic2.getGenerateCount() > 0) {
                            generateCount = repairedPic2.getGenerateCount();
                            generateCountCopy = repairedPic2.getGenerateCount();
                        } else {
                            generateCount = 1;
                            generateCountCopy = 1;
                        }
                        generateCountText.setText("" + generateCount);

                        // A stored stylize of zero or below falls back to 100.
                        if (repairedPic2.getStylize() > 0) {
                            stylizeValue = repairedPic2.getStylize();
                        } else {
                            stylizeValue = 100;
                        }

                        // The first model with an equal name is taken. With no match,
                        // selectedModel keeps its previous value.
                        for (int j = 0; j < modelList.size(); j++) {
                            if (modelList.get(j).getModelName().equals(repairedPic2.getModelName())) {
                                selectedModel = modelList.get(j);
                                break;
                            }
                        }
                        updateCostPoints();
                        generateCountText.setText("" + generateCount);
                        currentPage = repairedPic2.getShape();

                        boolean type = false;
                        // The loop does not break, so the last function with a matching ControlNet
                        // type wins. updateFunctionLayout runs once per match.
                        if (functionList != null && functionList.size() > 0) {
                            for (int j = 0; j < functionList.size(); j++
                            ) {
                                String type1 = repairedPic2.getControlNetType();
                                String type2 = functionList.get(j).getControlNetType();
                                if (!TextUtils.isEmpty(type1) && !TextUtils.isEmpty(type2)) {
                                    if (isSameString(type2, type1)) {
                                        type = true;
                                        currentFunction = functionList.get(j);
                                        if (functionAdapter != null) {
                                            functionAdapter.notifyDataSetChanged();
                                        }
                                        updateFunctionLayout();
                                    }
                                }
                            }
                        }

                        // When no function has a matching type, "Extend-Optimize" selects the
                        // entry at index 4. The order of functionList must keep that entry at that
                        // index.
                        if (!type) {
                            if (!TextUtils.isEmpty(repairedPic2.getControlNetType())) {
                                if (isSameString(repairedPic2.getControlNetType(), "Extend-Optimize")) {
                                    currentFunction = functionList.get(4);
                                    if (functionAdapter != null) {
                                        functionAdapter.notifyDataSetChanged();
                                    }
                                    updateFunctionLayout();
                                }
                            }
                        }

                        applyFunctionInfo();

                        shapeAdapter.notifyDataSetChanged();

                        // currentPage holds the restored shape value and is compared with each
                        // item's end value. The last matching item is the one scrolled to.
                        for (int i = 0; i < shapeItems.size(); i++) {
                            if (shapeItems.get(i).getEnd() == currentPage) {
                                shapeRecycler.scrollToPosition(i);
                            }
                        }

                        if (modelGroups != null) {
                            for (int i = 0; i < modelGroups.size(); i++) {
                                if (repairedPic2 != null && !TextUtils.isEmpty(repairedPic2.getModelName())) {
                                    boolean isExist = false;
                                    int groupIndex = 0;
                                    int modelIndex = 0;
                                    for (int x = 0; x < modelGroups.get(i).size(); x++) {
                                        if (modelGroups.get(i).get(x).getModelName().equals(repairedPic2.getModelName())) {
                                            isExist = true;
                                            groupIndex = i;
                                            modelIndex = x;
                                            break;
                                        }
                                    }
                                    // modelContainer children are indexed by group, so child order
                                    // must match modelGroups order. The model is taken from that
                                    // row's adapter so the selection is the instance the adapter
                                    // holds.
                                    if (isExist) {
                                        LinearLayout linLayout = (LinearLayout) modelContainer.getChildAt(groupIndex).findViewById(R.id.lin_main);
                                        RecyclerView rvModel = null;
                                        if (linLayout != null) {
                                            rvModel = linLayout.findViewById(R.id.rv_model);
                                        }
                                        if (rvModel != null) {
                                            NewPaintingModelAdapter adapter = (NewPaintingModelAdapter) rvModel.getAdapter();
                                            selectedModel = adapter.getModelList().get(modelIndex);
                                        }
                                    }
                                }
                            }

                            int count = modelContainer.getChildCount();
                            for (int i = 0; i < count; i++) {
                                LinearLayout linLayout = (LinearLayout) modelContainer.getChildAt(i).findViewById(R.id.lin_main);
                                RecyclerView rvModel = null;
                                if (linLayout != null) {
                                    rvModel = linLayout.findViewById(R.id.rv_model);
                                }
                                NewPaintingModelAdapter adapter = (NewPaintingModelAdapter) rvModel.getAdapter();
                                adapter.setSelectedModel(selectedModel);

                                int position = adapter.indexOfModel(selectedModel);
                                // Offset 130 is in pixels from the list's start edge. A position
                                // of 0 or below (first item or not found) scrolls the row back to
                                // its start.
                                if (position > 0) {
                                    // 将选中的模型滚动到带偏移的位置
                                    LinearLayoutManager layoutManager = (LinearLayoutManager) rvModel.getLayoutManager();
                                    layoutManager.scrollToPositionWithOffset(position, 130);
                                } else {
                                    rvModel.scrollToPosition(0);
                                }


                            }
                        }

                        // Rebuilds loraGroups with only the LoRAs whose model version equals the
                        // selected model's. Groups left empty are dropped, and an empty model
                        // version leaves loraGroups empty.
                        if (selectedModel != null) {
                            loraGroups.clear();
                            for (int i = 0; i < allLoraGroups.size(); i++) {
                                List<LoraInfo> group = new ArrayList<>();
                                for (int x = 0; x < allLoraGroups.get(i).size(); x++) {
                                    LoraInfo lora = allLoraGroups.get(i).get(x);
                                    if (!TextUtils.isEmpty(selectedModel.getModelVersion())) {
                                        if (selectedModel.getModelVersion().equals(lora.getModelVersion())) {
                                            group.add(lora);
                                        }
                                    }
                                }
                                if (group.size() > 0) {
                                    loraGroups.add(group);
                                }
                            }
                        }

                        // Tag names and rates are JSON string arrays matched by index: the rate at
                        // position i belongs to the name at position i. Only LoRAs still in the
                        // version-filtered loraGroups can be restored, so names from another model
                        // version are dropped.
                        if (repairedPic2 != null && !TextUtils.isEmpty(repairedPic2.getTagName())) {
                            String loraNames = repairedPic2.getTagName();
                            String loraWeights = repairedPic2.getLoraRate();
                            Gson gson1 = new Gson();
                            List<String> loraNameList = new ArrayList<>();
                            List<String> loraWeightList = new ArrayList<>();
                            if (!TextUtils.isEmpty(loraNames)) {
                                loraNameList = gson1.fromJson(loraNames, new TypeToken<List<String>>() {
                                }.getType());
                                loraWeightList = gson1.fromJson(loraWeights, new TypeToken<List<String>>() {
                                }.getType());
                                if (selectedLoras2 != null) {
                                    if (selectedLoras2 != null) {
                                        selectedLoras2.clear();
                                    }
                                }
                                for (int i = 0; i < loraNameList.size(); i++) {
                                    String loraName = loraNameList.get(i);
                                    for (int x = 0; x < loraGroups.size(); x++) {
                                        for (int y = 0; y < loraGroups.get(x).size(); y++) {
                                            if (loraGroups.get(x).get(y) != null) {
                                                if (loraName.equals(loraGroups.get(x).get(y).getTagName())) {
                                                    if (selectedLoras2 != null) {
                                                        boolean isExist = false;
                                                        for (int z = 0; z < selectedLoras2.size(); z++) {
                                                            if (isSameString(selectedLoras2.get(z).getId(), loraGroups.get(x).get(y).getId())) {
                                                                isExist = true;
                                                            }
                                                        }

                                                        // An id already in the selection is skipped, so a
                                                        // tag name found in several groups is added once.
                                                        // The rate is set on a new LoraInfo built from the
                                                        // group entry, not on the entry held in loraGroups.
                                                        if (!isExist) {
                                                            LoraInfo lora = new LoraInfo(loraGroups.get(x).get(y));
                                                            lora.setLoraRate(loraWeightList.get(i));
                                                            selectedLoras2.add(lora);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }


                            if (selectLoraAdapter != null) {
                                selectLoraAdapter.setDatas(selectedLoras2);
                            }

                            if (loraAdapter != null) {
                                loraAdapter.notifyDataSetChanged();
                            }

                            // Every child of loraContainer is cast straight to a RecyclerView with
                            // a NewPaintingLoraAdapter. Any other child type would throw here.
                            int size = loraContainer.getChildCount();
                            for (int i = 0; i < size; i++) {
                                NewPaintingLoraAdapter adapter2 = (NewPaintingLoraAdapter) ((RecyclerView) loraContainer.getChildAt(i)).getAdapter();
                                adapter2.notifyDataSetChanged();
                            }

                        } else {
                            if (selectedLoras2 != null) {
                                if (selectedLoras2 != null) {
                                    selectedLoras2.clear();
                                }
                            }

                            if (selectLoraAdapter != null) {
                                selectLoraAdapter.setDatas(selectedLoras2);
                            }

                            if (loraAdapter != null) {
                                loraAdapter.notifyDataSetChanged();
                            }

                            int size = loraContainer.getChildCount();
                            for (int i = 0; i < size; i++) {
                                NewPaintingLoraAdapter adapter2 = (NewPaintingLoraAdapter) ((RecyclerView) loraContainer.getChildAt(i)).getAdapter();
                                adapter2.notifyDataSetChanged();
                            }
                        }

                        // Runs after the model and LoRA selection are settled, so it sees the
                        // restored values.
                        refreshForModel(true);

                        if (repairedPic2 != null) {
                            if (repairedPic2.isRestore_faces()) {
                                updateFaceRestoreUi(true);
                            } else {
                                updateFaceRestoreUi(false);
                            }

                            if (repairedPic2.isFace_editor()) {
                                updateFaceEditorUi(true);
                            } else {
                                updateFaceEditorUi(false);
                            }

                            // When secondTabType is "1", the stored enhance flag is restored only
                            // for VIP users and forced off for others. With any other value it is
                            // restored as stored.
                            if (AppConfig.secondTabType.equals("1")) {
                                if (UserSessionManager.isVip()) {
                                    enhance = repairedPic2.isEnhance();
                                } else {
                                    enhance = false;
                                }
                            } else {
                                enhance = repairedPic2.isEnhance();
                            }

                            // fourthTabType gates the detail flag the same way secondTabType gates
                            // enhance.
                            if (AppConfig.fourthTabType.equals("1")) {
                                if (UserSessionManager.isVip()) {
                                    detailEnabled = repairedPic2.isNicety();
                                } else {
                                    detailEnabled = false;
                                }
                            } else {
                                detailEnabled = repairedPic2.isNicety();
                            }

                            // The detail block below runs after this one and sets the hint again.
                            // With both enhance and detail on, the detail message is the one that
                            // stays.
                            if (enhance) {
                                hintText.setText("(高清放大生成的图片)");
                                clearIcon.setVisibility(View.VISIBLE);
                                enhanceSwitch.setIsOpen(true);
                                enhanceLayout.setBackgroundResource(R.drawable.meihua_bg);
                            }else {
                                if (detailEnabled) {
                                    hintText.setText("(生成更多的逼真细节,需要更长时间)");
                                }else {
                                    hintText.setText("");
                                }
                                clearIcon.setVisibility(View.GONE);
                                enhanceSwitch.setIsOpen(false);
                                enhanceLayout.setBackgroundResource(R.drawable.meihua_bg2);
                            }

                            niceLayout.setSelected(detailEnabled);
                            if (detailEnabled) {
                                detailPreviewImage.setVisibility(View.VISIBLE);
                                hintText.setText("(生成更多的逼真细节,需要更长时间)");
                                niceLayout.setBackgroundResource(R.drawable.meihua_bg);
                            } else {
                                detailPreviewImage.setVisibility(View.GONE);
                                if (enhance) {
                                    hintText.setText("(高清放大生成的图片)");
                                }else {
                                    hintText.setText("");
                                }
                                niceLayout.setBackgroundResource(R.drawable.meihua_bg2);
                            }

                            if (!TextUtils.isEmpty(repairedPic2.getDetailsInfoList())) {
                                detailsList  = gson.fromJson(repairedPic2.getDetailsInfoList(), new TypeToken<List<DetailsInfo>>() {
                                }.getType());
                                labelAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        if (appendToExisting) {
                            promptEditText2.append(currentPrompt);
                        }
                    }
                } else {
                    if (appendToExisting) {
                        promptEditText2.append(currentPrompt);
                    }
                }
            } catch (JsonSyntaxException e) {
                if (appendToExisting) {
                    promptEditText2.append(currentPrompt);
                }
            }
        }
        refreshLoraList();
    }

    @Override
    public void onSelect(List<LoraInfo> list) {
        if (list != null && list.size() != 0) {
            if (selectedLoras2 != null) {
                if (selectedLoras2 != null) {
                    selectedLoras2.clear();
                }
                selectedLoras2.addAll(list);
            }
        }


        if (selectLoraAdapter != null) {
            selectLoraAdapter.setDatas(selectedLoras2);
        }

        if (loraAdapter != null) {
            loraAdapter.notifyDataSetChanged();
        }

        int size = loraContainer.getChildCount();
        for (int i = 0; i < size; i++) {
            NewPaintingLoraAdapter adapter2 = (NewPaintingLoraAdapter) ((RecyclerView) loraContainer.getChildAt(i)).getAdapter();
            adapter2.notifyDataSetChanged();
        }
    }

}
