package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.AICodeInfo;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.DetailsInfo;
import com.obvetro.meitubao.Infos.ExtendInfo;
import com.obvetro.meitubao.Infos.FreeCount;
import com.obvetro.meitubao.Infos.FreePaintingInfo;
import com.obvetro.meitubao.Infos.LateLoraInfo;
import com.obvetro.meitubao.Infos.LateModelInfo;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.PaintingBehaviorInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.ConnectCallback;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.ApiClient;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.ui.NewPaintingModelAdapter;
import com.obvetro.meitubao.view.ui.RoundRectDrawable;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.pop.ImageSourcePopup;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.spinner.NiceSpinner;
import com.obvetro.meitubao.view.ui.textbannerlibrary.TextBannerView2;
import com.obvetro.meitubao.view.ui.view.KeyWordAiInputView;
import com.obvetro.meitubao.view.ui.view.MineScrollView;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.doodle.PenType;
import com.makeramen.roundedimageview.RoundedImageView;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIPaintingActivity extends BaseActivity implements
        View.OnClickListener,
        DoodleView.DoodleListener,
        LoraSortPop.SelectListener,
        LoraSearchPop.SelectListener,
        ModelSortPop.OnSortSelectListener,
        ModelSearchPop.SelectionListener,
        RandomThemePop.DismissListener,
        ConnectCallback {

    public static String lastShowKeyWords = "";
    public static boolean firstPaintFlag;  //是否启动第一次保存好的数据
    public ConstraintLayout topLayout;
    public ConstraintLayout advancedLayout;
    public ConstraintLayout seedLayout;
    public TextView titleText;
    public ConstraintLayout samplingLayout;
    public UpdateNumberBroadcast updateNumberReceiver;
    public TextView subtitleText;
    public ConstraintLayout shapeLayout;
    public ConstraintLayout correlationLayout;
    public int scrollOffset;
    public TextView hintText;
    public ConstraintLayout loraLayout;
    public Controller firstMakeGuide;
    public ConstraintLayout stepLayout;
    public ConstraintLayout strengthLayout;
    public ConstraintLayout modelLayout;
    public String styleName;
    public TextView loraCountText;
    public RecyclerView labelRecycler;
    public RecyclerView collectModelRecycler;
    public TextView modelNameText;
    public RecyclerView loraRecycler;
    public RecyclerView functionRecycler;
    public RecyclerView shapeRecycler;
    public TextView extractButton;
    public LoraSortPop loraSortPop;
    public ModelInfo lastModel;
    public TextView costText;
    public LateModelInfo lateModel;
    public View guideView;
    public ConstraintLayout functionLayout;
    public ConstraintLayout faceSwapLayout;
    public LoraSearchPop loraSearchPop;
    public ConstraintLayout faceRestoreLayout;
    public TextView faceRestoreText;
    public TextView promptCountText;
    public ConstraintLayout faceEditorLayout;
    public TextBannerView2 bannerView;
    public ConstraintLayout enhanceLayout;
    public TextView enhanceText;
    public Controller guideController;
    public DoodleView doodleView;
    public String describe;
    public NewPaintingLoraAdapter loraAdapter;
    public TextView niceText;
    public ConstraintLayout niceLayout;
    public String taskId;
    public ImageView sourceImage;
    public String seed;
    public PaintingStatusDialog statusDialog;
    public String executeKeyWords;
    public Bitmap sourceBitmap;
    public String resultImagePath;
    public ImageView clearImage;
    public MineScrollView scrollView;
    public TextView modelTypeText;
    public TextView seedText;
    public SourceHolderAdapter sourceAdapter;
    public ModelInfo currentModel;
    public CodeAdapter codeAdapter;
    public ConstraintLayout negativeLayout;
    public ConstraintLayout promptLayout;
    public ConstraintLayout extendLayout;
    public ConstraintLayout codeLayout;
    public TextView strengthText;
    public ConstraintLayout sourceLayout;
    public NiceSpinner samplingSpinner;
    public ConstraintLayout rootLayout;
    public LinearLayout modelRowContainer;
    public ConstraintLayout detailsLayout;
    public ConstraintLayout labelLayout;
    public ExecuteDialog loadingDialog;
    public NewPaintingModelAdapter modelAdapter;
    public ConstraintLayout searchLayout;
    public ImageView backImage;
    public ConstraintLayout sortLayout;
    public TextView stepText;
    public ConstraintLayout collectLayout;
    public TextView correlationText;
    public ConstraintLayout randomLayout;
    public ConstraintLayout tipLayout;
    public ConstraintLayout imageLayout;
    public TextView pointsText;
    public RoundedImageView headImage;
    public TextView vipText;
    public ConstraintLayout doodleLayout;
    public TextView negativeCountText;
    public TextView countText;
    public LoadingDialog2 processingDialog;
    public ConstraintLayout maskLayout;
    public ImageView faceImage;
    public ConstraintLayout uploadLayout;
    public ImageView maskImage;
    public ImageSourcePopup imageSourcePopup;
    public ImageView doodleImage;
    public ConstraintLayout bottomLayout;
    public ISwitch negativeSwitch;
    public ConstraintLayout makeLayout;
    public KeyWordAiInputView keyWordInputView;
    public LinearLayout loraRowContainer;
    public SelectLoraHolderAdapter selectLoraAdapter;
    public ImageView randomImage;
    public ConstraintLayout makeButton;
    public ConstraintLayout historyLayout;
    public RecyclerView selectLoraRecycler;
    public LayoutInflater layoutInflater;
    public ImageView collectImage;
    public TextView loraNameText;
    public TextView faceSwapText;
    public ConstraintLayout draftLayout;
    public TextView modelVersionText;
    public ConstraintLayout vipLayout;
    public final int requestCodeAlbum;
    public boolean isFirstResume;
    public String fromPage;
    public int pageIndex;
    public String pageTitle;
    public FunctionAdapter functionAdapter;
    public final int requestCodeCamera;
    public final int requestCodeCrop;
    public final int requestCodeGuide;
    public final int requestCodePay;
    public final int requestCodeSave;
    public String aiDescribe;
    public final int requestCodePreview;
    public final int requestCodeDoodle;
    public final int requestCodeFace;
    public final int requestCodeExtend;
    public final int requestCodeMask;
    public final int requestCodeLora;
    public final int requestCodeModel;
    public final int requestCodeVip;
    public final ActivityHandler uiHandler;
    public List<ModelInfo> searchModels;
    public List<LoraInfo> searchLoras;
    public String showKeyWords;
    public boolean isGenerating;
    public boolean isFirstMake;
    public final int requestCodeLogin;
    public final int requestCodeShare;
    public int selectedRow;
    public List<List<ModelInfo>> modelGroups;
    public List<List<LoraInfo>> loraGroups;
    public List<List<LoraInfo>> allLoraGroups;
    public List<LoraInfo> allLoras;
    public List<ModelInfo> modelList;
    public List<ShapeItem> shapeItems;
    public boolean isNegativeOpen;
    public List<DetailsInfo> detailsList;
    public LabelAdapter labelAdapter;
    public ShapeAdapter shapeAdapter;
    public String originalSavedPath;
    public String faceSwapSavedPath;
    public List<LoraInfo> collectLoras;
    public ExtendAdapter extendAdapter;
    public boolean isDoodleMode;
    public int imageWidth;
    public int imageHeight;
    public Bitmap previewBitmap;
    public boolean isImageSynced;
    public boolean isMaskMode;
    public List<LoraInfo> historyLoras;
    public String maskPath;
    public int paintingNumber;
    public int costPoints;
    public int freeCount;
    public int strengthValue;
    public String sameId;
    public boolean isFaceSwapOn;
    public int controlNetIndex;
    public List<AIFunctionInfo> functionList;
    public String searchKey;
    public List<String> freeImageUrls;
    public String sortType;

    // 页面消息处理
    public class ActivityHandler extends Handler {
        /**
         * Read on each message. Once the activity has been collected, every message is dropped.
         */
        public WeakReference<AIPaintingActivity> activityRef;

        /**
         * Handles every result posted to the page. Messages come from network calls and from the
         * page itself. Most branches touch views, so they rely on running on the thread that owns
         * the views.
         */
        @Override
        @SuppressLint({"NotifyDataSetChanged", "StringFormatMatches"})
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            AIPaintingActivity activity = activityRef.get();
            // Only the success and failure branches fill and send this intent. The other branches
            // ignore it.
            Intent intent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
            if (null == activity) {
                return;
            }
            switch (msg.what) {
                case 258:
                    ToastUtils.showToastInApp("画作资源加载失败~");
                    break;

                case 296:
                    if ((List) msg.obj == null) {
                        new ArrayList<>();
                    }
                    break;

                // Same as message 278: it resets the making dialog to its in-progress title and
                // the standard hint.
                case 4375:
                    if (AIPaintingActivity.getMakingDialog(AIPaintingActivity.this) != null) {
                        AIPaintingActivity.getMakingDialog(AIPaintingActivity.this).setTitleText("正在制作中");
                        AIPaintingActivity.getMakingDialog(AIPaintingActivity.this).setHintText(AIPaintingActivity.this.getString(R.string.paintings_msg));
                    }
                    break;

                // Rebuilds the selected lora list from a server lora list, keeping only entries
                // whose id matches a lora in allLoras.
                case 304: {
                    List matchedSource = (List) msg.obj;
                    if (matchedSource == null) {
                        matchedSource = new ArrayList<>();
                    }
                    List<LoraInfo> matched = new ArrayList<>();
                    if (allLoras == null) {
                        allLoras = new ArrayList<>();
                    }
                    // The outer loop runs over allLoras, so matches come out in allLoras order. A
                    // lora that appears twice in allLoras is added twice.
                    for (int a = 0; a < allLoras.size(); a++) {
                        for (int b = 0; b < matchedSource.size(); b++) {
                            if (AIPaintingActivity.isSameModelVersion(AIPaintingActivity.this, allLoras.get(a).getId(), ((LoraInfo) matchedSource.get(b)).getId())) {
                                matched.add((LoraInfo) matchedSource.get(b));
                            }
                        }
                    }
                    // With no match, the current selection and all adapters are left unchanged.
                    if (matched.size() > 0) {
                        if (AIPaintingActivity.getLoraListOf(AIPaintingActivity.this) != null) {
                            AIPaintingActivity.getLoraListOf(AIPaintingActivity.this).clear();
                        }
                        AIPaintingActivity.getLoraListOf(AIPaintingActivity.this).addAll(matched);
                        SelectLoraHolderAdapter selectAdapter = selectLoraAdapter;
                        if (selectAdapter != null) {
                            selectAdapter.setDatas(AIPaintingActivity.getLoraListOf(AIPaintingActivity.this));
                        }
                        if (AIPaintingActivity.getLoraAdapter(AIPaintingActivity.this) != null) {
                            AIPaintingActivity.getLoraAdapter(AIPaintingActivity.this).notifyDataSetChanged();
                        }
                        // Every lora row shares the selection, so each row's adapter is refreshed,
                        // not only the one that changed.
                        int childCount = AIPaintingActivity.getLoraRowContainer(AIPaintingActivity.this).getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            ((NewPaintingLoraAdapter) ((RecyclerView) AIPaintingActivity.getLoraRowContainer(AIPaintingActivity.this)
                                    .getChildAt(i)).getAdapter()).notifyDataSetChanged();
                        }
                    }
                    break;
                }

                case 305:
                    ToastUtils.showToastInApp("随机风格获取失败,请稍后重试~");
                    break;

                case 321: {
                    // Only non-VIP users report the comment. The call runs on a plain thread, and
                    // its errors are only printed.
                    if (!UserSessionManager.isVip()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ApiClient.getInstance().reportComment(UserSessionManager.getCurrentUser().getId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    // 评论奖励已领取
                    FreeCount freeCountInfo = SessionState.freeCountInfo;
                    // Comment events are marked as already claimed for everyone, VIP or not. Other
                    // free-count events are left untouched.
                    if (freeCountInfo != null && freeCountInfo.getObj().size() > 0) {
                        for (int i = 0; i < SessionState.freeCountInfo.getObj().size(); i++) {
                            if (((FreeCount.ObjBean) SessionState.freeCountInfo.getObj().get(i)).getEvent().equals("评论")) {
                                ((FreeCount.ObjBean) SessionState.freeCountInfo.getObj().get(i)).setCanGet(Boolean.FALSE);
                            }
                        }
                    }
                    break;
                }

                // Applies a free painting template. Every entry adds its URL, but only the first
                // entry fills the prompt, model, switches and loras.
                case 322: {
                    List<String> urls = freeImageUrls;
                    if (urls != null) {
                        urls.clear();
                    }
                    // A null list leaves freeImageUrls empty, and no settings are changed.
                    List infos = (List) msg.obj;
                    if (infos != null) {
                        for (int i = 0; i < infos.size(); i++) {
                            FreePaintingInfo info = (FreePaintingInfo) infos.get(i);
                            if (info != null) {
                                freeImageUrls.add(info.getUrl());
                                if (i == 0) {
                                    AIPaintingActivity.lastShowKeyWords = info.getShowKeyWords();
                                    describe = info.getShowKeyWords();
                                    showKeyWords = info.getShowKeyWords();
                                    AIPaintingActivity.setPaintingsTitle(AIPaintingActivity.this, info.getTitle());
                                    executeKeyWords = info.getExecuteKeyWords();
                                    // The model JSON is parsed into lateModel. If it parses to
                                    // null, the current model stays selected.
                                    AIPaintingActivity.setLateModel(AIPaintingActivity.this, new Gson().fromJson(info.getModel(), LateModelInfo.class));
                                    if (AIPaintingActivity.getLateModel(AIPaintingActivity.this) != null) {
                                        // The first model whose id matches the template's model id
                                        // becomes selected, and the search stops there.
                                        for (int a = 0; a < modelList.size(); a++) {
                                            if (AIPaintingActivity.isSameModelVersion(AIPaintingActivity.this, modelList.get(a).getId(),
                                                    String.valueOf(AIPaintingActivity.getLateModel(AIPaintingActivity.this).getId()))) {
                                                AIPaintingActivity.setSelectedModel(AIPaintingActivity.this, modelList.get(a));
                                                break;
                                            }
                                        }
                                    }
                                    // Each row's adapter gets the new selection. A row whose index
                                    // is above 0 scrolls that item to 130 px from its start edge,
                                    // and any other row scrolls back to its start.
                                    int childCount = AIPaintingActivity.getResultContainer(AIPaintingActivity.this).getChildCount();
                                    for (int a = 0; a < childCount; a++) {
                                        LinearLayout linearLayout1 = (LinearLayout) AIPaintingActivity.getResultContainer(AIPaintingActivity.this).getChildAt(a).findViewById(R.id.lin_main);
                                        RecyclerView cc;
                                        if (linearLayout1 != null) {
                                            cc = (RecyclerView) linearLayout1.findViewById(R.id.rv_model);
                                        } else {
                                            cc = null;
                                        }
                                        NewPaintingModelAdapter adapter = (NewPaintingModelAdapter) cc.getAdapter();
                                        adapter.setSelectedModel(AIPaintingActivity.getCurrentModel(AIPaintingActivity.this));
                                        int position = adapter.indexOfModel(AIPaintingActivity.getCurrentModel(AIPaintingActivity.this));
                                        if (position > 0) {
                                            ((LinearLayoutManager) cc.getLayoutManager()).scrollToPositionWithOffset(position, 130);
                                        } else {
                                            cc.scrollToPosition(0);
                                        }
                                    }
                                    AIPaintingActivity.rebuildGrid(AIPaintingActivity.this);
                                    // A null negative prompt leaves the current negative text and
                                    // style name as they are.
                                    if (info.getNegativeWords() != null) {
                                        AIPaintingActivity.getNegativeInputView(AIPaintingActivity.this).setText(info.getNegativeWords());
                                        AIPaintingActivity.setStyleName(AIPaintingActivity.this,
                                                AIPaintingActivity.getNegativeInputView(AIPaintingActivity.this).getText().toString());
                                    }

                                    // For each flag below, "1" turns it on, any other text turns
                                    // it off, and null leaves it unchanged.
                                    if (info.getRestoreFaces() != null) {
                                        if (info.getRestoreFaces().equals("1")) {
                                            AIPaintingActivity.setRandomEnabled(AIPaintingActivity.this, true);
                                        } else {
                                            AIPaintingActivity.setRandomEnabled(AIPaintingActivity.this, false);
                                        }
                                    }

                                    if (info.getFaceEditor() != null) {
                                        if (info.getFaceEditor().equals("1")) {
                                            AIPaintingActivity.setFaceEditor(AIPaintingActivity.this, true);
                                        } else {
                                            AIPaintingActivity.setFaceEditor(AIPaintingActivity.this, false);
                                        }
                                    }

                                    if (info.getEnhance() != null) {
                                        if (info.getEnhance().equals("1")) {
                                            AIPaintingActivity.setCollapsed(AIPaintingActivity.this, true);
                                        } else {
                                            AIPaintingActivity.setCollapsed(AIPaintingActivity.this, false);
                                        }
                                    }

                                    if (info.getEnableHr() != null) {
                                        if (info.getEnableHr().equals("1")) {
                                            AIPaintingActivity.setLoadingModels(AIPaintingActivity.this, true);
                                        } else {
                                            AIPaintingActivity.setLoadingModels(AIPaintingActivity.this, false);
                                        }
                                    }

                                    // 设置lora信息
                                    AIPaintingActivity.setLateLoras(AIPaintingActivity.this, (List) new Gson().fromJson(info.getLora(),
                                            new TypeToken<List<LateLoraInfo>>() {
                                            }.getType()));
                                    // Template loras are appended to the existing selection
                                    // without clearing it first. Ids are matched against allLoras.
                                    if (AIPaintingActivity.getLateLoras(AIPaintingActivity.this) != null) {
                                        for (int a = 0; a < allLoras.size(); a++) {
                                            for (int b = 0; b < AIPaintingActivity.getLateLoras(AIPaintingActivity.this).size(); b++) {
                                                if (AIPaintingActivity.isSameModelVersion(AIPaintingActivity.this, allLoras.get(a).getId(),
                                                        String.valueOf(((LateLoraInfo) AIPaintingActivity.getLateLoras(AIPaintingActivity.this).get(b)).getId()))) {
                                                    AIPaintingActivity.getLoraListOf(AIPaintingActivity.this).add(allLoras.get(a));
                                                }
                                            }
                                        }
                                    }
                                    AIPaintingActivity.refreshSelectedLoras(AIPaintingActivity.this);

                                    // With showKeyWords present, typeOutKeywords fills the prompt.
                                    // Without it, setGenerating(true) is called straight away.
                                    if (!TextUtils.isEmpty(info.getShowKeyWords())) {
                                        AIPaintingActivity.this.typeOutKeywords(info);
                                    } else {
                                        AIPaintingActivity.setGenerating(AIPaintingActivity.this, true);
                                    }
                                }
                            }
                        }
                    }
                    break;
                }

                // Rebuilds the model rows from a server model list and then restores the painting
                // settings from a redo record, or from the saved behavior record when there is
                // none.
                case 261: {
                    // The previous list object is emptied before modelList points to the new one.
                    List<ModelInfo> oldModels = modelList;
                    if (oldModels != null) {
                        oldModels.clear();
                    }
                    modelList = (List<ModelInfo>) msg.obj;
                    // A null list leaves an empty model list and returns before any rows or
                    // adapters are rebuilt.
                    if (modelList == null) {
                        modelList = new ArrayList<>();
                        return;
                    }
                    if (modelGroups != null) {
                        modelGroups.clear();
                    }
                    // The old row views are removed before the rows are rebuilt from modelGroups.
                    AIPaintingActivity.getResultContainer(AIPaintingActivity.this).removeAllViews();

                    // 创建一个Map来存储每一行的数据
                    Map<String, List<ModelInfo>> rowMap = new HashMap<>();

                    // 遍历所有模型数据
                    for (ModelInfo model1 : modelList) {
                        if (model1 != null) {
                            String showRow = model1.getShow_row();
                            String showOrder = model1.getShow_order();

                            // Models with a null show_row or show_order are dropped and appear in
                            // no row. The rest are grouped into one list per distinct show_row
                            // value.
                            if (showRow != null && showOrder != null) {
                                if (rowMap.containsKey(showRow)) {
                                    // A show order of "120" puts the model at the front of its
                                    // row. Everything else is appended in arrival order. If two
                                    // models in a row both have "120", the later one ends up
                                    // first.
                                    if ("120".equals(showOrder)) {
                                        rowMap.get(showRow).add(0, model1);
                                    } else {
                                        rowMap.get(showRow).add(model1);
                                    }
                                } else {
                                    List<ModelInfo> rowData = new ArrayList<>();
                                    if ("120".equals(showOrder)) {
                                        rowData.add(0, model1);
                                    } else {
                                        rowData.add(model1);
                                    }
                                    rowMap.put(showRow, rowData);
                                }
                            }
                        }
                    }

                    // 将Map中的数据转换为List
                    if (!rowMap.isEmpty()) {
                        // Each distinct show_row value becomes one entry in modelGroups.
                        Iterator<String> iterator = rowMap.keySet().iterator();
                        while (iterator.hasNext()) {
                            modelGroups.add(rowMap.get(iterator.next()));
                        }
                    }

                    // The shared collected-models list starts as a single horizontal row.
                    GridLayoutManager manager = new GridLayoutManager(AIPaintingActivity.this, 1, GridLayoutManager.HORIZONTAL, false);
                    AIPaintingActivity.getLoraRecyclerOf(AIPaintingActivity.this).setLayoutManager(manager);

                    AIPaintingActivity.setModelAdapterOf(AIPaintingActivity.this, new NewPaintingModelAdapter(AIPaintingActivity.this, new NewPaintingModelAdapter.ModelActionListener() {

                        // Collected-list toggle. It removes the model id from KEY_COLLECT_MODEl
                        // and from the collected models when the id is present. It then rewrites
                        // the preference and resets the grid height.
                        @Override
                        public void onCollectToggle(ModelInfo modelInfo, String s, int position, int rowIndex, boolean isCollected) {
                            Gson gson = new Gson();
                            List<String> list = gson.fromJson(AppPrefs.getInstance().getString("KEY_COLLECT_MODEl"), new TypeToken<List<String>>() {
                            }.getType());

                            if (list != null && list.contains(s)) {
                                // 如果已经收藏，则取消收藏
                                list.remove(s);
                                AIPaintingActivity.getModelsOf(AIPaintingActivity.this).remove(modelInfo);
                            }

                            String jsonString = gson.toJson(list);
                            AppPrefs.getInstance().putString("KEY_COLLECT_MODEl", jsonString);

                            // Eight or more collected models use a two-row horizontal grid. Fewer
                            // use one row.
                            if (AIPaintingActivity.getModelsOf(AIPaintingActivity.this).size() >= 8) {
                                GridLayoutManager ll = new GridLayoutManager(AIPaintingActivity.this, 2, GridLayoutManager.HORIZONTAL, false);
                                AIPaintingActivity.getLoraRecyclerOf(AIPaintingActivity.this).setLayoutManager(ll);
                            } else {
                                GridLayoutManager ll = new GridLayoutManager(AIPaintingActivity.this, 1, GridLayoutManager.HORIZONTAL, false);
                                AIPaintingActivity.getLoraRecyclerOf(AIPaintingActivity.this).setLayoutManager(ll);
                            }

                            if (AIPaintingActivity.getModelAdapterOf(AIPaintingActivity.this) != null && AIPaintingActivity.getModelsOf(AIPaintingActivity.this) != null) {
                                AIPaintingActivity.getModelAdapterOf(AIPaintingActivity.this).setDatas(AIPaintingActivity.getModelsOf(AIPaintingActivity.this));
                            }
                        }

                        @Override
                        public void onSubmitPainting(String s, String s1, String s2, int selectedPosition, int groupPosition) {
                            // 模型被选中
                            AIPaintingActivity.setSelectedModel(AIPaintingActivity.this, (ModelInfo) AIPaintingActivity.getModelsOf(AIPaintingActivity.this).get(selectedPosition));
                            AIPaintingActivity.rebuildGrid(AIPaintingActivity.this);

                            // 滚动到选中的模型位置，使用水平滚动
                            LinearLayoutManager layoutManager = (LinearLayoutManager) AIPaintingActivity.getLoraRecyclerOf(AIPaintingActivity.this).getLayoutManager();
                            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                            // 获取第一个和最后一个可见项
                            View firstItem = AIPaintingActivity.getLoraRecyclerOf(AIPaintingActivity.this).getChildAt(selectedPosition - firstVisibleItem);
                            View lastItem = AIPaintingActivity.getLoraRecyclerOf(AIPaintingActivity.this).getChildAt(lastVisibleItem - selectedPosition);
                            int itemWidth = firstItem.getLeft() - lastItem.getLeft();
                            int targetX = itemWidth / 2;
                            AIPaintingActivity.getLoraRecyclerOf(AIPaintingActivity.this).smoothScrollBy(targetX, 0, new DecelerateInterpolator());
                            // 重新设置当前选中的模型
                            AIPaintingActivity.getModelAdapterOf(AIPaintingActivity.this).setSelectedModel(AIPaintingActivity.getCurrentModel(AIPaintingActivity.this));
                            AIPaintingActivity.setLoraLoading(AIPaintingActivity.this, false);
                        }
                    }));
                    // The collected adapter is attached only after it has been created above.
                    if (AIPaintingActivity.getModelAdapterOf(AIPaintingActivity.this) != null) {
                        AIPaintingActivity.getLoraRecyclerOf(AIPaintingActivity.this).setAdapter(AIPaintingActivity.getModelAdapterOf(AIPaintingActivity.this));
                    }

                    // One inflated row per model group, each with its own horizontal list and
                    // adapter.
                    for (int i = 0; i < modelGroups.size(); i++) {
                        // 加载布局
                        View rowView = LayoutInflater.from(AIPaintingActivity.this).inflate(R.layout.act_aipainting_model_layout,
                                AIPaintingActivity.getResultContainer(AIPaintingActivity.this), false);

                        // 获取每一行的模型数据
                        RecyclerView rvModel = (RecyclerView) rowView.findViewById(R.id.rv_model);
                        // The row's group index is stored as the RecyclerView tag. The selection
                        // listener compares this tag with groupPosition to find the row to scroll,
                        // so the tag must stay equal to the row's index in modelGroups.
                        rvModel.setTag(Integer.valueOf(i));
                        rvModel.setLayoutManager(new LinearLayoutManager(AIPaintingActivity.this, LinearLayoutManager.HORIZONTAL, false));

                        // 设置适配器
                        NewPaintingModelAdapter adapter = new NewPaintingModelAdapter(AIPaintingActivity.this, new NewPaintingModelAdapter.ModelActionListener() {

                            // Row-level toggle. It flips the stored ids and the collected list,
                            // then refreshes the collected adapter.
                            @Override
                            public void onCollectToggle(ModelInfo modelInfo, String s, int position, int rowIndex, boolean isCollected) {
                                // The collect flag is written straight onto the model in
                                // modelGroups, using the row and position reported by the adapter.
                                modelGroups.get(rowIndex).get(position).setCollectStatus(isCollected);

                                Gson gson = new Gson();
                                List<String> collectIds = new ArrayList<>();
                                String aiPaintingInfoStr = AppPrefs.getInstance().getString("KEY_COLLECT_MODEl");
                                // KEY_COLLECT_MODEl holds a JSON array of model ids, newest first.
                                // An empty preference starts a new array holding only this id.
                                if (TextUtils.isEmpty(aiPaintingInfoStr)) {
                                    collectIds.add(s);
                                    String jsonString = gson.toJson(collectIds);
                                    AppPrefs.getInstance().putString("KEY_COLLECT_MODEl", jsonString);
                                    AIPaintingActivity.getModelsOf(AIPaintingActivity.this).add(0, modelInfo);
                                } else {
                                    List<String> list = gson.fromJson(aiPaintingInfoStr, new TypeToken<List<String>>() {
                                    }.getType());

                                    // A present id is removed, which uncollects the model. An
                                    // absent id is inserted at the front, which collects it. The
                                    // collected list changes in the same way.
                                    if (list != null && list.contains(s)) {
                                        // 如果已经收藏，则取消收藏
                                        list.remove(s);
                                        AIPaintingActivity.getModelsOf(AIPaintingActivity.this).remove(modelInfo);
                                    } else {
                                        // 如果未收藏，则添加收藏
                                        list.add(0, s);
                                        AIPaintingActivity.getModelsOf(AIPaintingActivity.this).add(0, modelInfo);
                                    }

                                    String jsonString = gson.toJson(list);
                                    AppPrefs.getInstance().putString("KEY_COLLECT_MODEl", jsonString);
                                }

                                if (AIPaintingActivity.getModelAdapterOf(AIPaintingActivity.this) != null && AIPaintingActivity.getModelsOf(AIPaintingActivity.this) != null) {
                                    AIPaintingActivity.getModelAdapterOf(AIPaintingActivity.this).setDatas(AIPaintingActivity.getModelsOf(AIPaintingActivity.this));
                                }
                            }

                            // Row selection: it picks modelGroups[groupPosition][selectedPosition]
                            // as the current model.
                            @Override
                            public void onSubmitPainting(String s, String s1, String s2, int selectedPosition, int groupPosition) {
                                // 模型被选中
                                AIPaintingActivity.setSelectedModel(AIPaintingActivity.this, modelGroups.get(groupPosition).get(selectedPosition));

                                // A manual pick clears firstPaintFlag, so a later model reload
                                // does not switch back to the first-painting model.
                                AIPaintingActivity.firstPaintFlag = false;
                                AIPaintingActivity.rebuildGrid(AIPaintingActivity.this);
                                // 滚动到选中的模型位置，使用水平滚动
                                int childCount = AIPaintingActivity.getResultContainer(AIPaintingActivity.this).getChildCount();
                                for (int c = 0; c < childCount; c++) {
                                    LinearLayout linearLayout1 = (LinearLayout) AIPaintingActivity.getResultContainer(AIPaintingActivity.this).getChildAt(c).findViewById(R.id.lin_main);
                                    RecyclerView cc = null;
                                    if (linearLayout1 != null) {
                                        cc = (RecyclerView) linearLayout1.findViewById(R.id.rv_model);
                                    }
                                    NewPaintingModelAdapter rowAdapter = (NewPaintingModelAdapter) cc.getAdapter();
                                    int ta = ((Integer) cc.getTag()).intValue();
                                    // Only the row whose tag equals the tapped group is scrolled.
                                    // Every row still gets the new selected model below, so a
                                    // highlight left in another row is cleared.
                                    if (ta == groupPosition) {
                                        LinearLayoutManager layoutManager = (LinearLayoutManager) cc.getLayoutManager();
                                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                                        // 获取第一个和最后一个可见项
                                        View firstItem = cc.getChildAt(selectedPosition - firstVisibleItem);
                                        View lastItem = cc.getChildAt(lastVisibleItem - selectedPosition);
                                        int itemWidth = firstItem.getLeft() - lastItem.getLeft();
                                        int targetX = itemWidth / 2;
                                        cc.smoothScrollBy(targetX, 0, new DecelerateInterpolator());
                                    }
                                    // Each row's adapter is told the new selection, so only one
                                    // model stays highlighted across all rows.
                                    rowAdapter.setSelectedModel(AIPaintingActivity.getCurrentModel(AIPaintingActivity.this));
                                }

                                // setLoraLoading(false) runs after every selection.
                                AIPaintingActivity.setLoraLoading(AIPaintingActivity.this, false);
                            }
                        });

                        // The adapter starts out marked with whatever model is current when the
                        // rows are built.
                        adapter.setSelectedModel(AIPaintingActivity.getCurrentModel(AIPaintingActivity.this));

                        // 设置一行数据
                        if (modelGroups != null && modelGroups.get(i) != null) {
                            // The row gets a copy of the group, so adapter changes do not change
                            // modelGroups.
                            List<ModelInfo> rowData = new ArrayList<>();
                            rowData.addAll(modelGroups.get(i));
                            TextView tv = (TextView) ((LinearLayout) rowView.findViewById(R.id.lin_main)).findViewById(R.id.tv_model_type);
                            // The label for row i comes from SessionState.modelTypeList at the
                            // same index. Rows beyond that list have their label hidden.
                            if (SessionState.modelTypeList.size() > i) {
                                tv.setVisibility(View.VISIBLE);
                                // The label background is a rounded rectangle with radius 40 in
                                // the label's own colour.
                                tv.setBackground(new RoundRectDrawable(SessionState.modelTypeList.get(i).getLabelBgColor(), 40));
                                tv.setText(SessionState.modelTypeList.get(i).getLabelName());
                                tv.setTextColor(Color.parseColor(SessionState.modelTypeList.get(i).getLabelTextColor()));
                            } else {
                                tv.setVisibility(View.GONE);
                            }
                            // The row index passed here is what the listener later receives as
                            // rowIndex and groupPosition.
                            adapter.setModels(rowData, i);
                            rvModel.setAdapter(adapter);

                            AIPaintingActivity.getResultContainer(AIPaintingActivity.this).addView(rowView);
                        }
                    }

                    // afterModelRowsBuilt is called only after all rows are in the container.
                    AIPaintingActivity.afterModelRowsBuilt(AIPaintingActivity.this);

                    // An image path passed in with the intent is used as the source image. It is
                    // decoded twice, once as the preview bitmap and once as the editable bitmap,
                    // each capped at 1000 by 1000.
                    if (!TextUtils.isEmpty(AIPaintingActivity.getIntentImagePath(AIPaintingActivity.this))) {
                        AIPaintingActivity.setOriginalImagePath(AIPaintingActivity.this, AIPaintingActivity.getIntentImagePath(AIPaintingActivity.this));
                        AIPaintingActivity.setPreviewBitmap(AIPaintingActivity.this,
                                BitmapUtils.decodeFileScaleList(AIPaintingActivity.getOriginalImagePath(AIPaintingActivity.this), 1000, 1000, new ArrayList<>()));
                        AIPaintingActivity.setEditBitmap(AIPaintingActivity.this,
                                BitmapUtils.decodeFileScaleList(AIPaintingActivity.getOriginalImagePath(AIPaintingActivity.this), 1000, 1000, new ArrayList<>()));
                        AIPaintingActivity.showSourceImage(AIPaintingActivity.this);
                    }

                    // Restores every setting of the painting being redone.
                    if (AIPaintingActivity.getRepairedPic(AIPaintingActivity.this) != null) {
                        if (!TextUtils.isEmpty(AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getSamplingConfig())) {
                            try {
                                // The sampling config is a JSON object with samplingWay, seed,
                                // correlation and step, the same shape the record builders write.
                                // It is stored only for VIP users.
                                JSONObject config = new JSONObject(AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getSamplingConfig());
                                if (!TextUtils.isEmpty(config.optString("samplingWay"))) {
                                    AIPaintingActivity.setSelectedModelId(AIPaintingActivity.this, config.optString("samplingWay"));
                                    // The spinner moves to the index whose id in
                                    // SessionState.selectedModelIds equals the restored sampling
                                    // way. If nothing matches, the spinner stays where it is.
                                    for (int i = 0; i < SessionState.selectedModelIds.size(); i++) {
                                        String ss = SessionState.selectedModelIds.get(i);
                                        if (ss != null && AIPaintingActivity.getSelectedModelId(AIPaintingActivity.this) != null
                                                && ss.equals(AIPaintingActivity.getSelectedModelId(AIPaintingActivity.this))) {
                                            AIPaintingActivity.getSpinnerOf(AIPaintingActivity.this).setSelectedIndex(i);
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(config.optString("seed"))) {
                                    AIPaintingActivity.getEditOf(AIPaintingActivity.this).setText(config.optString("seed"));
                                }
                                // getInt throws when the key is missing, and the catch below is
                                // empty. So a config without "correlation" also skips "step",
                                // although samplingWay and seed have already been applied. A value
                                // of 0 or below leaves that bar unchanged.
                                if (config.getInt("correlation") > 0) {
                                    AIPaintingActivity.getCorrelationBar(AIPaintingActivity.this).setProgress(config.getInt("correlation"));
                                }
                                if (config.getInt("step") > 0) {
                                    AIPaintingActivity.getStepBar(AIPaintingActivity.this).setProgress(config.getInt("step"));
                                }
                            } catch (JSONException e) {
                            }
                        }
                        // The negative prompt doubles as the style name.
                        String prompt = AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getDescribe();
                        AIPaintingActivity.setStyleName(AIPaintingActivity.this, AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getNegative_prompt());
                        AIPaintingActivity.getPromptInput(AIPaintingActivity.this).setText(prompt);
                        // A non-empty negative prompt opens the negative switch and fills its
                        // text.
                        if (!TextUtils.isEmpty(AIPaintingActivity.getNegativePrompt(AIPaintingActivity.this))) {
                            AIPaintingActivity.getLockSwitch(AIPaintingActivity.this).setIsOpen(Boolean.TRUE);
                            // The scroll position is read before the negative switch opens and is
                            // reapplied in a posted runnable. That runnable runs after the layout
                            // change, so the expanded panel does not move the page.
                            int scrollY = AIPaintingActivity.getScrollViewOf(AIPaintingActivity.this).getScrollY();
                            AIPaintingActivity.setSwitchEnabled(AIPaintingActivity.this, false);
                            AIPaintingActivity.getScrollViewOf(AIPaintingActivity.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    AIPaintingActivity.getScrollViewOf(AIPaintingActivity.this).scrollTo(0, scrollY);
                                }
                            });
                            AIPaintingActivity.getNegativeInputView(AIPaintingActivity.this).setText(AIPaintingActivity.getNegativePrompt(AIPaintingActivity.this));
                        }

                        if (!TextUtils.isEmpty(AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getOriginal_path())) {
                            // Stored paths can hold the text "null", which is treated as no image.
                            if (!AIPaintingActivity.isSameModelVersion(AIPaintingActivity.this, AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getOriginal_path(), "null")) {
                                AIPaintingActivity.setOriginalImagePath(AIPaintingActivity.this, AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getOriginal_path());
                                AIPaintingActivity.setPreviewBitmap(AIPaintingActivity.this,
                                        BitmapUtils.decodeFileScaleList(AIPaintingActivity.getOriginalImagePath(AIPaintingActivity.this), 1000, 1000, new ArrayList<>()));
                                AIPaintingActivity.setEditBitmap(AIPaintingActivity.this,
                                        BitmapUtils.decodeFileScaleList(AIPaintingActivity.getOriginalImagePath(AIPaintingActivity.this), 1000, 1000, new ArrayList<>()));
                                AIPaintingActivity.showSourceImage(AIPaintingActivity.this);
                            }
                        }
                        // The thumbnail's selected state follows the selected function's
                        // sync-image flag.
                        if (AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this) != null) {
                            AIPaintingActivity.getThumbnailImage(AIPaintingActivity.this).setSelected(AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this).getSyncImage());
                        }
                        if (!TextUtils.isEmpty(AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getFaceswap())) {
                            // A stored face-swap image fills the face slot. The face-swap control
                            // is then disabled and the face editor is switched off.
                            if (!AIPaintingActivity.isSameModelVersion(AIPaintingActivity.this, AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getFaceswap(), "null")) {
                                AIPaintingActivity.setFaceSwapPath(AIPaintingActivity.this, AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getFaceswap());
                                Bitmap bitmap = BitmapUtils.decodeFileScaleList(AIPaintingActivity.getFaceSwapPath(AIPaintingActivity.this), 1000, 1000, new ArrayList<>());
                                AIPaintingActivity.getFaceLayoutOf(AIPaintingActivity.this).setVisibility(View.GONE);
                                AIPaintingActivity.getFaceTextOf(AIPaintingActivity.this).setVisibility(View.VISIBLE);
                                AIPaintingActivity.getFaceSwapEnabledOf(AIPaintingActivity.this).setEnabled(false);
                                AIPaintingActivity.this.updateFaceEditorUi(false);
                                AIPaintingActivity.getFaceImageOf(AIPaintingActivity.this).setImageBitmap(bitmap);
                            }
                        }

                        // The enhance flag of the record picks the hint text, the image panel
                        // visibility, the switch state and the background.
                        if (AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).isEnhance()) {
                            AIPaintingActivity.getCountText(AIPaintingActivity.this).setText("(高清放大生成的图片)");
                            AIPaintingActivity.getImagePanel(AIPaintingActivity.this).setVisibility(View.VISIBLE);
                            AIPaintingActivity.getModelSwitch(AIPaintingActivity.this).setIsOpen(Boolean.TRUE);
                            AIPaintingActivity.getClearIcon(AIPaintingActivity.this).setBackgroundResource(R.drawable.meihua_bg);
                        } else {
                            if (AIPaintingActivity.isLoadingModels(AIPaintingActivity.this)) {
                                AIPaintingActivity.getCountText(AIPaintingActivity.this).setText("(生成更多的逼真细节,需要更长时间)");
                            } else {
                                AIPaintingActivity.getCountText(AIPaintingActivity.this).setText("");
                            }
                            AIPaintingActivity.getImagePanel(AIPaintingActivity.this).setVisibility(View.GONE);
                            AIPaintingActivity.getModelSwitch(AIPaintingActivity.this).setIsOpen(Boolean.FALSE);
                            AIPaintingActivity.getClearIcon(AIPaintingActivity.this).setBackgroundResource(R.drawable.meihua_bg2);
                        }

                        // The face restore and face editor switches are set straight from the
                        // record's flags.
                        if (AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).isRestore_faces()) {
                            AIPaintingActivity.this.updateFaceRestoreUi(true);
                        } else {
                            AIPaintingActivity.this.updateFaceRestoreUi(false);
                        }
                        if (AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).isFace_editor()) {
                            AIPaintingActivity.this.updateFaceEditorUi(true);
                        } else {
                            AIPaintingActivity.this.updateFaceEditorUi(false);
                        }

                        // The saved shape becomes the current shape.
                        AIPaintingActivity.setShape(AIPaintingActivity.this, AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getShape());

                        // The function whose control-net type matches the record becomes selected,
                        // and the lora list is then refreshed for it. Empty types never match.
                        List<AIFunctionInfo> functions = functionList;
                        if (functions != null && functions.size() > 0) {
                            for (int i = 0; i < functionList.size(); i++) {
                                String jj1 = AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getControlNetType();
                                String jj2 = functionList.get(i).getControlNetType();
                                if (!TextUtils.isEmpty(jj1) && !TextUtils.isEmpty(jj2)
                                        && AIPaintingActivity.isSameModelVersion(AIPaintingActivity.this, jj2, jj1)) {
                                    AIPaintingActivity.setSelectedFunction(AIPaintingActivity.this, functionList.get(i));
                                    if (AIPaintingActivity.getFunctionAdapter(AIPaintingActivity.this) != null) {
                                        AIPaintingActivity.getFunctionAdapter(AIPaintingActivity.this).notifyDataSetChanged();
                                    }
                                    AIPaintingActivity.refreshLoraList(AIPaintingActivity.this);
                                }
                            }
                        }

                        shapeAdapter.notifyDataSetChanged();
                        // 滚动到指定的位置
                        for (int i = 0; i < shapeItems.size(); i++) {
                            // Scrolls the shape list to the item whose value equals the current
                            // shape.
                            if (shapeItems.get(i).getValue().intValue() == AIPaintingActivity.getCurrentPage(AIPaintingActivity.this)) {
                                AIPaintingActivity.getShapeRecyclerOf(AIPaintingActivity.this).scrollToPosition(i);
                            }
                        }
                        // The detail labels are restored only when the record stored a non-empty
                        // list.
                        if (!TextUtils.isEmpty(AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getDetailsInfoList())) {
                            detailsList = new Gson().fromJson(AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getDetailsInfoList(), new TypeToken<List<DetailsInfo>>() {
                            }.getType());
                            labelAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // With no record to redo, the last prompt saved under WORDS_PAINTING fills
                        // the input.
                        if (AppPrefs.getInstance().getString("WORDS_PAINTING") != null && !TextUtils.isEmpty(AppPrefs.getInstance().getString("WORDS_PAINTING"))) {
                            AIPaintingActivity.getPromptInput(AIPaintingActivity.this).setText(AppPrefs.getInstance().getString("WORDS_PAINTING"));
                            // The counter shows the prompt length out of 2000. For example, a
                            // prompt of 15 characters shows "15/2000".
                            AIPaintingActivity.getCountLabelOf(AIPaintingActivity.this).setText(AIPaintingActivity.getPromptInput(AIPaintingActivity.this).getText().toString().length() + "/2000");
                        }
                        // Behavior settings are restored only when the MAKE_RECORD preference is
                        // on.
                        if (AIPaintingActivity.getBehaviorInfo(AIPaintingActivity.this) != null && AppPrefs.getInstance().getBoolean("MAKE_RECORD")) {
                            if (!TextUtils.isEmpty(AIPaintingActivity.getBehaviorInfo(AIPaintingActivity.this).getSamplingConfig())) {
                                try {
                                    JSONObject config = new JSONObject(AIPaintingActivity.getBehaviorInfo(AIPaintingActivity.this).getSamplingConfig());
                                    if (!TextUtils.isEmpty(config.optString("samplingWay"))) {
                                        AIPaintingActivity.setSelectedModelId(AIPaintingActivity.this, config.optString("samplingWay"));
                                        for (int i = 0; i < SessionState.selectedModelIds.size(); i++) {
                                            if (SessionState.selectedModelIds.get(i).equals(AIPaintingActivity.getSelectedModelId(AIPaintingActivity.this))) {
                                                AIPaintingActivity.getSpinnerOf(AIPaintingActivity.this).setSelectedIndex(i);
                                            }
                                        }
                                    }
                                    if (!TextUtils.isEmpty(config.optString("seed"))) {
                                        AIPaintingActivity.getEditOf(AIPaintingActivity.this).setText(config.optString("seed"));
                                    }
                                    // As in the redo branch, a missing "correlation" key throws
                                    // and also skips "step". Zero or negative values keep the
                                    // bar's current progress.
                                    if (config.getInt("correlation") > 0) {
                                        AIPaintingActivity.getCorrelationBar(AIPaintingActivity.this).setProgress(config.getInt("correlation"));
                                    }
                                    if (config.getInt("step") > 0) {
                                        AIPaintingActivity.getStepBar(AIPaintingActivity.this).setProgress(config.getInt("step"));
                                    }
                                } catch (JSONException e) {
                                }
                            }
                            // The saved enhance flag decides the hint text, the panel visibility,
                            // the switch state and the background.
                            AIPaintingActivity.setCollapsed(AIPaintingActivity.this, AIPaintingActivity.getBehaviorInfo(AIPaintingActivity.this).isEnhance());
                            if (AIPaintingActivity.isCollapsed(AIPaintingActivity.this)) {
                                AIPaintingActivity.getCountText(AIPaintingActivity.this).setText("(高清放大生成的图片)");
                                AIPaintingActivity.getImagePanel(AIPaintingActivity.this).setVisibility(View.VISIBLE);
                                AIPaintingActivity.getModelSwitch(AIPaintingActivity.this).setIsOpen(Boolean.TRUE);
                                AIPaintingActivity.getClearIcon(AIPaintingActivity.this).setBackgroundResource(R.drawable.meihua_bg);
                            } else {
                                if (AIPaintingActivity.isLoadingModels(AIPaintingActivity.this)) {
                                    AIPaintingActivity.getCountText(AIPaintingActivity.this).setText("(生成更多的逼真细节,需要更长时间)");
                                } else {
                                    AIPaintingActivity.getCountText(AIPaintingActivity.this).setText("");
                                }
                                AIPaintingActivity.getImagePanel(AIPaintingActivity.this).setVisibility(View.GONE);
                                AIPaintingActivity.getModelSwitch(AIPaintingActivity.this).setIsOpen(Boolean.FALSE);
                                AIPaintingActivity.getClearIcon(AIPaintingActivity.this).setBackgroundResource(R.drawable.meihua_bg2);
                            }
                            // The flag restored by setLoadingModels selects the count panel. When
                            // that flag is off, the hint text falls back to whatever the enhance
                            // state gives.
                            AIPaintingActivity.setLoadingModels(AIPaintingActivity.this, AIPaintingActivity.getBehaviorInfo(AIPaintingActivity.this).isNicety());
                            AIPaintingActivity.getCountPanel(AIPaintingActivity.this).setSelected(AIPaintingActivity.isLoadingModels(AIPaintingActivity.this));
                            if (AIPaintingActivity.isLoadingModels(AIPaintingActivity.this)) {
                                AIPaintingActivity.getCountPanelText(AIPaintingActivity.this).setVisibility(View.VISIBLE);
                                AIPaintingActivity.getCountText(AIPaintingActivity.this).setText("(生成更多的逼真细节,需要更长时间)");
                                AIPaintingActivity.getCountPanel(AIPaintingActivity.this).setBackgroundResource(R.drawable.meihua_bg);
                            } else {
                                AIPaintingActivity.getCountPanelText(AIPaintingActivity.this).setVisibility(View.GONE);
                                if (AIPaintingActivity.isCollapsed(AIPaintingActivity.this)) {
                                    AIPaintingActivity.getCountText(AIPaintingActivity.this).setText("(高清放大生成的图片)");
                                } else {
                                    AIPaintingActivity.getCountText(AIPaintingActivity.this).setText("");
                                }
                                AIPaintingActivity.getCountPanel(AIPaintingActivity.this).setBackgroundResource(R.drawable.meihua_bg2);
                            }
                        }
                    }

                    // 按首次绘画、lora底模、重画记录、行为记录的顺序选中模型
                    boolean modelFound = false;
                    // Picks the starting model in a fixed order of sources: the first-painting
                    // info when firstPaintFlag is set, then the lora base model id when it is
                    // above zero, then the model id stored in the repaired record, then the saved
                    // behavior record if the MAKE_RECORD preference is on. Only the first source
                    // that applies is tried for a given row.
                    modelRows:
                    for (int row = 0; row < modelGroups.size(); row++) {
                        // First-painting match: it looks for the model id from
                        // SessionState.firstPaintingInfo in this row.
                        if (AIPaintingActivity.firstPaintFlag) {
                            int matchRow = 0;
                            int matchCol = 0;
                            for (int col = 0; col < modelGroups.get(row).size(); col++) {
                                // Ids are matched with isSameModelVersion. The first column that
                                // matches is used.
                                if (AIPaintingActivity.isSameModelVersion(AIPaintingActivity.this, modelGroups.get(row).get(col).getId(),
                                        String.valueOf(SessionState.firstPaintingInfo.getModel().getId()))) {
                                    matchCol = col;
                                    modelFound = true;
                                    matchRow = row;
                                    break;
                                }
                            }
                            // A matched row's item is selected, and it is scrolled to 130 px from
                            // the start edge when its index is above 0.
                            if (modelFound) {
                                LinearLayout linearLayout1 = (LinearLayout) AIPaintingActivity.getResultContainer(AIPaintingActivity.this).getChildAt(matchRow).findViewById(R.id.lin_main);
                                RecyclerView cc = null;
                                if (linearLayout1 != null) {
                                    cc = (RecyclerView) linearLayout1.findViewById(R.id.rv_model);
                                }
                                if (cc != null) {
                                    NewPaintingModelAdapter adapter = (NewPaintingModelAdapter) cc.getAdapter();
                                    AIPaintingActivity.setSelectedModel(AIPaintingActivity.this, (ModelInfo) adapter.getData().get(matchCol));
                                    int position = adapter.indexOfModel(AIPaintingActivity.getCurrentModel(AIPaintingActivity.this));
                                    if (position > 0) {
                                        ((LinearLayoutManager) cc.getLayoutManager()).scrollToPositionWithOffset(position, 130);
                                    } else {
                                        cc.scrollToPosition(0);
                                    }
                                }
                                AIPaintingActivity.rebuildGrid(AIPaintingActivity.this);
                            }
                        } else if (AIPaintingActivity.getLoraBaseModelId(AIPaintingActivity.this) > 0) {
                            // Lora base model match. Once it matches, the loop leaves all rows, so
                            // the first matching row wins.
                            int matchRow = 0;
                            int matchCol = 0;
                            for (int col = 0; col < modelGroups.get(row).size(); col++) {
                                if (AIPaintingActivity.isSameModelVersion(AIPaintingActivity.this, modelGroups.get(row).get(col).getId(),
                                        String.valueOf(AIPaintingActivity.getLoraBaseModelId(AIPaintingActivity.this)))) {
                                    matchCol = col;
                                    modelFound = true;
                                    matchRow = row;
                                    break;
                                }
                            }
                            if (modelFound) {
                                LinearLayout linearLayout1 = (LinearLayout) AIPaintingActivity.getResultContainer(AIPaintingActivity.this).getChildAt(matchRow).findViewById(R.id.lin_main);
                                RecyclerView cc = null;
                                if (linearLayout1 != null) {
                                    cc = (RecyclerView) linearLayout1.findViewById(R.id.rv_model);
                                }
                                if (cc != null) {
                                    NewPaintingModelAdapter adapter = (NewPaintingModelAdapter) cc.getAdapter();
                                    AIPaintingActivity.setSelectedModel(AIPaintingActivity.this, (ModelInfo) adapter.getData().get(matchCol));
                                    AIPaintingActivity.rebuildGrid(AIPaintingActivity.this);
                                    int position = adapter.indexOfModel(AIPaintingActivity.getCurrentModel(AIPaintingActivity.this));
                                    if (position > 0) {
                                        ((LinearLayoutManager) cc.getLayoutManager()).scrollToPositionWithOffset(position, 130);
                                    } else {
                                        cc.scrollToPosition(0);
                                    }
                                }
                                // Later rows are not checked after a match.
                                break modelRows;
                            }
                        } else if (AIPaintingActivity.getRepairedPic(AIPaintingActivity.this) != null
                                && !TextUtils.isEmpty(AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getModelId())) {
                            String textureId;
                            try {
                                // The record's modelId is the JSON object built at task start,
                                // containing id, modelInitParam and name. For example,
                                // {"id":12,"name":"x"} gives the text "12". Text that is not JSON,
                                // or has no int id, gives an empty string, and this source is then
                                // skipped.
                                textureId = String.valueOf(new JSONObject(AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getModelId()).getInt("id"));
                            } catch (JSONException e) {
                                textureId = "";
                            }
                            // An empty id leaves modelFound false, so the rows fall through to the
                            // no-match scroll below.
                            if (!TextUtils.isEmpty(textureId)) {
                                int matchRow = 0;
                                int matchCol = 0;
                                for (int col = 0; col < modelGroups.get(row).size(); col++) {
                                    if (AIPaintingActivity.isSameModelVersion(AIPaintingActivity.this, modelGroups.get(row).get(col).getId(), textureId)) {
                                        matchCol = col;
                                        modelFound = true;
                                        matchRow = row;
                                        break;
                                    }
                                }
                                if (modelFound) {
                                    LinearLayout linearLayout1 = (LinearLayout) AIPaintingActivity.getResultContainer(AIPaintingActivity.this).getChildAt(matchRow).findViewById(R.id.lin_main);
                                    RecyclerView cc = null;
                                    if (linearLayout1 != null) {
                                        cc = (RecyclerView) linearLayout1.findViewById(R.id.rv_model);
                                    }
                                    if (cc != null) {
                                        NewPaintingModelAdapter adapter = (NewPaintingModelAdapter) cc.getAdapter();
                                        AIPaintingActivity.setSelectedModel(AIPaintingActivity.this, (ModelInfo) adapter.getData().get(matchCol));
                                        AIPaintingActivity.rebuildGrid(AIPaintingActivity.this);
                                        int position = adapter.indexOfModel(AIPaintingActivity.getCurrentModel(AIPaintingActivity.this));
                                        if (position > 0) {
                                            ((LinearLayoutManager) cc.getLayoutManager()).scrollToPositionWithOffset(position, 130);
                                        } else {
                                            cc.scrollToPosition(0);
                                        }
                                    }
                                    // The first row holding the record's model wins.
                                    break modelRows;
                                }
                            }
                        } else if (AIPaintingActivity.getBehaviorInfo(AIPaintingActivity.this) != null && AppPrefs.getInstance().getBoolean("MAKE_RECORD")) {
                            // The behavior branch also restores the painting count before matching
                            // the model, and this runs again for each row it checks.
                            AIPaintingActivity.setStepCount(AIPaintingActivity.this, AIPaintingActivity.getBehaviorInfo(AIPaintingActivity.this).getPaintingNumber());
                            AIPaintingActivity.setRequestCount(AIPaintingActivity.this, AIPaintingActivity.getBehaviorInfo(AIPaintingActivity.this).getPaintingNumber());
                            AIPaintingActivity.getPriceText(AIPaintingActivity.this).setText("" + AIPaintingActivity.getStepCount(AIPaintingActivity.this));
                            AIPaintingActivity.refreshCost(AIPaintingActivity.this);
                            int matchRow = 0;
                            int matchCol = 0;
                            for (int col = 0; col < modelGroups.get(row).size(); col++) {
                                if (AIPaintingActivity.isSameModelVersion(AIPaintingActivity.this, modelGroups.get(row).get(col).getId(),
                                        AIPaintingActivity.getBehaviorInfo(AIPaintingActivity.this).getModelId())) {
                                    matchCol = col;
                                    modelFound = true;
                                    matchRow = row;
                                    break;
                                }
                            }
                            if (modelFound) {
                                LinearLayout linearLayout1 = (LinearLayout) AIPaintingActivity.getResultContainer(AIPaintingActivity.this).getChildAt(matchRow).findViewById(R.id.lin_main);
                                RecyclerView cc = null;
                                if (linearLayout1 != null) {
                                    cc = (RecyclerView) linearLayout1.findViewById(R.id.rv_model);
                                }
                                if (cc != null) {
                                    NewPaintingModelAdapter adapter = (NewPaintingModelAdapter) cc.getAdapter();
                                    AIPaintingActivity.setSelectedModel(AIPaintingActivity.this, (ModelInfo) adapter.getData().get(matchCol));
                                    AIPaintingActivity.rebuildGrid(AIPaintingActivity.this);
                                    int position = adapter.indexOfModel(AIPaintingActivity.getCurrentModel(AIPaintingActivity.this));
                                    if (position > 0) {
                                        ((LinearLayoutManager) cc.getLayoutManager()).scrollToPositionWithOffset(position, 130);
                                    } else {
                                        cc.scrollToPosition(0);
                                    }
                                }
                                // The first row holding the behavior record's model wins.
                                break modelRows;
                            }
                        }
                    }

                    // When nothing has been selected yet, the first model of the first row is
                    // used. This needs modelGroups to hold at least one row with at least one
                    // model.
                    if (AIPaintingActivity.getCurrentModel(AIPaintingActivity.this) == null) {
                        AIPaintingActivity.setSelectedModel(AIPaintingActivity.this, modelGroups.get(0).get(0));
                    }

                    // onModelsLoaded is called only after a current model is guaranteed.
                    AIPaintingActivity.onModelsLoaded(AIPaintingActivity.this);
                    // The selected info is refreshed only when there are both model rows and lora
                    // rows.
                    if (modelGroups.size() > 0 && loraGroups.size() > 0) {
                        AIPaintingActivity.refreshSelectedInfo(AIPaintingActivity.this);
                    }
                    // 没有匹配到模型时，各行滚动到当前模型
                    if (!modelFound) {
                        // With no match, every row scrolls so that the current model is in view.
                        int childCount = AIPaintingActivity.getResultContainer(AIPaintingActivity.this).getChildCount();
                        for (int a = 0; a < childCount; a++) {
                            LinearLayout linearLayout1 = (LinearLayout) AIPaintingActivity.getResultContainer(AIPaintingActivity.this).getChildAt(a).findViewById(R.id.lin_main);
                            RecyclerView cc = null;
                            if (linearLayout1 != null) {
                                cc = (RecyclerView) linearLayout1.findViewById(R.id.rv_model);
                            }
                            if (cc != null) {
                                NewPaintingModelAdapter adapter = (NewPaintingModelAdapter) cc.getAdapter();
                                AIPaintingActivity.rebuildGrid(AIPaintingActivity.this);
                                int position = adapter.indexOfModel(AIPaintingActivity.getCurrentModel(AIPaintingActivity.this));
                                if (position > 0) {
                                    ((LinearLayoutManager) cc.getLayoutManager()).scrollToPositionWithOffset(position, 130);
                                } else {
                                    cc.scrollToPosition(0);
                                }
                            }
                        }
                    }

                    // Every row is marked with the final current model, so the highlight stays the
                    // same across rows.
                    if (AIPaintingActivity.getCurrentModel(AIPaintingActivity.this) != null) {
                        int childCount = AIPaintingActivity.getResultContainer(AIPaintingActivity.this).getChildCount();
                        for (int a = 0; a < childCount; a++) {
                            LinearLayout linearLayout1 = (LinearLayout) AIPaintingActivity.getResultContainer(AIPaintingActivity.this).getChildAt(a).findViewById(R.id.lin_main);
                            RecyclerView cc = null;
                            if (linearLayout1 != null) {
                                cc = (RecyclerView) linearLayout1.findViewById(R.id.rv_model);
                            }
                            if (cc != null) {
                                ((NewPaintingModelAdapter) cc.getAdapter()).setSelectedModel(AIPaintingActivity.getCurrentModel(AIPaintingActivity.this));
                            }
                        }
                    }

                    // refreshModelViews is the last step of the model reload.
                    AIPaintingActivity.refreshModelViews(AIPaintingActivity.this);
                    break;
                }

                // Shows the queue length in the progress dialog.
                case 262: {
                    int num = (Integer) msg.obj;
                    // A count of zero or less leaves the dialog as it is.
                    if (num > 0) {
                        AIPaintingActivity.getProgressDialog(AIPaintingActivity.this).setHintText("当前排队人数：" + num);
                        AIPaintingActivity.getProgressDialog(AIPaintingActivity.this).show();
                    }
                    break;
                }

                // Success of a server painting task. It saves the images, builds the finished
                // record, and routes the result to the screen or to the background receiver.
                case 263: {
                    // setMakeMj(true) is called on the current user after every successful task.
                    UserSessionManager.getCurrentUser().setMakeMj(true);
                    // The PaintingNumberModel preference counts successful paintings and goes up
                    // by one each time.
                    int value = AppPrefs.getInstance().getInt("PaintingNumberModel");
                    AppPrefs.getInstance().putInt("PaintingNumberModel", value + 1);

                    if (AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this) != null) {
                        String value2 = AppPrefs.getInstance().getString("USE_MODEL");
                        if (value2 != null && !TextUtils.isEmpty(value2)) {
                            // USE_MODEL keeps used model ids as a comma-and-space separated
                            // string. For example, "12, 34" becomes "12, 34, 56" after a success
                            // with model 56, and stays unchanged if model 34 is used again.
                            List<String> list1 = Arrays.asList(value2.split(", "));
                            List<String> list2 = new ArrayList<>();
                            list2.addAll(list1);
                            if (!list2.contains(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getId())) {
                                list2.add(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getId());
                                String resultString = String.join(", ", list2);
                                AppPrefs.getInstance().putString("USE_MODEL", resultString);
                            }
                        } else {
                            // With no stored ids, the list starts with the current model alone,
                            // giving a string such as "56".
                            List<String> list2 = new ArrayList<>();
                            list2.add(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getId());
                            String resultString = String.join(", ", list2);
                            AppPrefs.getInstance().putString("USE_MODEL", resultString);
                        }
                    }
                    // Both loading dialogs are closed before the result is shown.
                    AIPaintingActivity.dismissLoading(AIPaintingActivity.this);
                    ExecuteDialog dialog = loadingDialog;
                    if (dialog != null && dialog.isDialogShowing()) {
                        loadingDialog.dismissDialog();
                    }

                    TextToImagInfo mj = (TextToImagInfo) msg.obj;
                    // A null image list is reported as failure message 264 with the text
                    // "返回图片列表为空".
                    if (mj.getImage_list() != null) {
                        // All base64 images are written under "repaired" with the "ai_painting"
                        // prefix. The list of saved paths becomes the record's image list.
                        File directory = FileUtil.getExternalOrInternalDir("repaired");
                        List<String> filePaths = FileUtil.saveBase64ImagesToFiles(mj.getImage_list(), "ai_painting", directory);
                        // The first image becomes the result bitmap, and its saved file becomes
                        // resultImagePath.
                        if (!filePaths.isEmpty() && !mj.getImage_list().isEmpty()) {
                            // 显示第一张大图
                            String firstBase64Image = (String) mj.getImage_list().get(0);
                            AIPaintingActivity.setResultBitmap(AIPaintingActivity.this, BitmapUtils.decodeBase64Bitmap(firstBase64Image));
                            resultImagePath = filePaths.get(0);
                        }

                        // Both timestamps use the time this result is handled, not the time the
                        // task started.
                        RepairedPIC fi = new RepairedPIC();
                        fi.setCreateTime(System.currentTimeMillis());
                        fi.setUpdateTime(System.currentTimeMillis());
                        fi.setMidjourney_info(mj.getMidjourney_info());
                        fi.setPaintingsStatus("SUCCESS");
                        fi.setPaintingsId(taskId);
                        fi.setSeed(seed);
                        fi.setKeyWords(executeKeyWords);
                        fi.setNsfw_list(mj.getNsfw_list());
                        fi.setResourceType(AIPaintingActivity.getTitleText(AIPaintingActivity.this));
                        fi.setNegative_prompt(AIPaintingActivity.getNegativePrompt(AIPaintingActivity.this));
                        if (mj.getMeta_data() != null) {
                            DebugLog.debug("mata_data" + mj.getMeta_data());
                            fi.setMeta_data(mj.getMeta_data());
                        }
                        // The record is linked to the redone painting through sameId and the
                        // original user id, and only when sameId is set.
                        if (AIPaintingActivity.getRepairedPic(AIPaintingActivity.this) != null) {
                            String sameIdValue = sameId;
                            if (sameIdValue != null) {
                                fi.setSameId(sameIdValue);
                                fi.setUserId(AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getUserId());
                            }
                        }

                        // The sampling config is saved only for VIP users. Restoring reads it only
                        // when it is present.
                        if (UserSessionManager.isVip()) {
                            JSONObject samplingJson = new JSONObject();
                            try {
                                samplingJson.put("samplingWay", AIPaintingActivity.getSelectedModelId(AIPaintingActivity.this));
                                samplingJson.put("seed", AIPaintingActivity.getEditOf(AIPaintingActivity.this).getText().toString());
                                samplingJson.put("correlation", AIPaintingActivity.getCorrelationBar(AIPaintingActivity.this).getProgress());
                                samplingJson.put("step", AIPaintingActivity.getStepBar(AIPaintingActivity.this).getProgress());
                                fi.setSamplingConfig(samplingJson.toString());
                            } catch (JSONException e) {
                            }
                        }
                        // Strength is stored as the bar progress times 0.01, written as text. For
                        // example, progress 50 is stored as "0.5".
                        fi.setStrength(String.valueOf(AIPaintingActivity.getStrengthBar(AIPaintingActivity.this).getProgress() * 0.01));
                        // An additional image is saved only when it is non-empty and not the text
                        // "null". It is written as a full-quality JPEG named by the current time.
                        if (!TextUtils.isEmpty(mj.getAdditional_img()) && !mj.getAdditional_img().equals("null")) {
                            Bitmap bm2 = BitmapUtils.decodeBase64Bitmap(mj.getAdditional_img());
                            AIPaintingActivity.setAdditionalImg(AIPaintingActivity.this, new File(FileUtil.getExternalOrInternalDir("repaired"),
                                    System.currentTimeMillis() + ".jpg").getAbsolutePath());
                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bm2, AIPaintingActivity.getAdditionalImg(AIPaintingActivity.this));
                        }

                        fi.setDescribe(describe);
                        // The source and face-swap copies come from the paths saved when the task
                        // started. A null path is stored as null.
                        String originalPath = originalSavedPath;
                        if (originalPath != null) {
                            fi.setOriginal_path(originalPath);
                        } else {
                            fi.setOriginal_path(null);
                        }

                        String faceSwapPath = faceSwapSavedPath;
                        if (faceSwapPath != null) {
                            fi.setFaceswap(faceSwapPath);
                        } else {
                            fi.setFaceswap(null);
                        }

                        if (AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this) != null) {
                            AIPaintingActivity.getThumbnailImage(AIPaintingActivity.this).setSelected(AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this).getSyncImage());
                        }
                        if (AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this) != null) {
                            fi.setModelName(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getModelName());
                            try {
                                JSONObject modelInfo = new JSONObject();
                                // The model JSON holds id, modelInitParam and name. The redo path
                                // later reads its "id" back with getInt.
                                modelInfo.put("id", Integer.valueOf(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getId()));
                                modelInfo.put("modelInitParam", AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getModelInitParam());
                                modelInfo.put("name", AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getModelName());
                                fi.setModelId(modelInfo.toString());
                            } catch (JSONException e) {
                            }
                            fi.setGenerateCount(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getGenerateCount());
                            fi.setCostPoints(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getCostPoints());
                            fi.setNotVipCostPoints(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getNotVipCostPoints());
                        }

                        // Lora names, rates, tags, types and activation words are stored as
                        // separate JSON arrays in the same order. loralId holds one object per
                        // lora with id, rate and name.
                        if (AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this) != null) {
                            List loraIds = new ArrayList<>();
                            List loraNames = new ArrayList<>();
                            List loraRates = new ArrayList<>();
                            List loraTags = new ArrayList<>();
                            List tagTypes = new ArrayList<>();
                            List activateWords = new ArrayList<>();

                            Gson gson = new Gson();
                            if (AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this).size() > 0) {
                                for (int i = 0; i < AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this).size(); i++) {
                                    LoraInfo lora = (LoraInfo) AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this).get(i);
                                    loraIds.add(lora.getId());
                                    loraNames.add(lora.getTagName());
                                    loraRates.add(lora.getLoraRate());
                                    loraTags.add(lora.getLoraTag());
                                    tagTypes.add(lora.getTagType());
                                    activateWords.add(lora.getActivateWord());
                                }
                                try {
                                    // Lora ids and rates are converted to Integer and Float, so
                                    // they must be numeric text.
                                    JSONArray ja = new JSONArray();
                                    for (int i = 0; i < AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this).size(); i++) {
                                        LoraInfo lora = (LoraInfo) AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this).get(i);
                                        JSONObject jo = new JSONObject();
                                        jo.put("id", Integer.valueOf(lora.getId()));
                                        jo.put("rate", Float.valueOf(lora.getLoraRate()));
                                        jo.put("name", lora.getTagName());
                                        ja.put(jo);
                                    }
                                    fi.setLoralId(ja.toString());
                                } catch (JSONException e) {
                                }
                                fi.setTagName(gson.toJson(loraNames));
                                fi.setLoraRate(gson.toJson(loraRates));
                                fi.setLoraTag(gson.toJson(loraTags));
                                fi.setTagType(gson.toJson(tagTypes));
                                fi.setActivateWord(gson.toJson(activateWords));
                            }
                        }
                        if (AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this) != null) {
                            String controlNeMsg = AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this).getControlNeMsg();
                            if (!TextUtils.isEmpty(controlNeMsg)) {
                                try {
                                    JSONObject controlNet = new JSONObject(controlNeMsg);
                                    JSONArray args = controlNet.getJSONArray("args");
                                    JSONArray cleared = new JSONArray();
                                    if (args != null) {
                                        // 入库前清空参考图数据
                                        for (int i = 0; i < args.length(); i++) {
                                            // The reference image inside each control-net arg is
                                            // blanked before the JSON is written to the record.
                                            // This keeps base64 image data out of the stored
                                            // controlNet text. The args objects are changed in
                                            // place, so controlNet.toString() already holds the
                                            // blanked values.
                                            JSONObject arg = args.getJSONObject(i);
                                            arg.put("input_image", "");
                                            cleared.put(arg);
                                        }
                                        new JSONObject().put("args", cleared);
                                        fi.setControlNet(controlNet.toString());
                                    }
                                } catch (JSONException e) {
                                }
                            }
                        }
                        // The record keeps the current image count, stylize value and any saved
                        // reference image path.
                        fi.setImage_count(AIPaintingActivity.getImageCount(AIPaintingActivity.this));
                        fi.setStylize(AIPaintingActivity.getStylizeValue(AIPaintingActivity.this));
                        if (!TextUtils.isEmpty(AIPaintingActivity.getInitImg(AIPaintingActivity.this))) {
                            fi.setInit_img(AIPaintingActivity.getInitImg(AIPaintingActivity.this));
                        }
                        fi.setModelVersion(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getModelVersion());
                        fi.setAdditional_img(AIPaintingActivity.getAdditionalImg(AIPaintingActivity.this));
                        fi.setFace_editor(AIPaintingActivity.isFaceEditorOn(AIPaintingActivity.this));
                        fi.setRestore_faces(AIPaintingActivity.isRandomEnabled(AIPaintingActivity.this));
                        // The detail labels are stored only when the list is not empty.
                        if (detailsList.size() > 0) {
                            fi.setDetailsInfoList(new Gson().toJson(detailsList));
                        }
                        DebugLog.info("插入形状" + AIPaintingActivity.getShapeValue(AIPaintingActivity.this));
                        fi.setShape(AIPaintingActivity.getShapeValue(AIPaintingActivity.this));

                        // The control-net type and outline type are set only when a function is
                        // selected.
                        if (AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this) != null) {
                            fi.setControlNetType(AIPaintingActivity.getControlNetTypeOf(AIPaintingActivity.this));
                            fi.setOutlineType(AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this).getMaskType());
                        }

                        fi.setEnhance(AIPaintingActivity.isCollapsed(AIPaintingActivity.this));
                        fi.setNicety(AIPaintingActivity.isLoadingModels(AIPaintingActivity.this));
                        if (AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this) != null) {
                            fi.setSyncImage(AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this).getSyncImage());
                        }
                        fi.setPaintingsTitle(AIPaintingActivity.getPaintingsTitle(AIPaintingActivity.this));
                        if (AIPaintingActivity.getResultBitmap(AIPaintingActivity.this) != null) {
                            fi.setBitmap_width(AIPaintingActivity.getResultBitmap(AIPaintingActivity.this).getWidth());
                            fi.setBitmap_height(AIPaintingActivity.getResultBitmap(AIPaintingActivity.this).getHeight());
                        }
                        fi.setImage_list(new Gson().toJson(filePaths));

                        // Status 0 marks success for whoever receives the broadcast.
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", 0);
                        bundle.putString("type", "文字转画作");
                        intent.putExtras(bundle);
                        // The finished record becomes the page's repaired picture and is also
                        // published through RepairedPicStore.
                        AIPaintingActivity.setRepairedPic(AIPaintingActivity.this, fi);
                        AIPaintingActivity.setRepairingFlag(AIPaintingActivity.this, false);
                        RepairedPicStore.getInstance().setRepairedPic(AIPaintingActivity.getRepairedInfo(AIPaintingActivity.this));

                        Context context = AppTu.getInstance().getCurrentActivity();
                        // When another activity is current and the app is not in the foreground,
                        // the result is handed to BackstageReceiver as an explicit broadcast with
                        // status 0. The database row is then not updated here.
                        if (context != AIPaintingActivity.this && !AppUtil.checkForegroundState(AIPaintingActivity.this)) {
                            // 页面不在前台时交给后台广播处理
                            DebugLog.info("执行广播");
                            intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                            AppTu.getInstance().sendBroadcast(intent, null);
                        } else {
                            // In the foreground, the STARTED row written when the task was
                            // accepted is updated in place by its paintingsId, using the result's
                            // size, paths, seed and image list.
                            RepairedPIC info = AIPaintingActivity.getRepairedInfo(AIPaintingActivity.this);
                            RepairedPicDao.getInstance().updateRepairedPic(info.getPaintingsId(), info.getBitmap_width(), info.getBitmap_height(), "SUCCESS",
                                    info.getOriginal_path(), info.getAdditional_img(), info.getSeed(), info.getImage_list(), info.getVideoPath(),
                                    info.getMidjourney_info(), info.getNsfw_list(), info.getMeta_data());

                            // The result is shown in one of three ways: the floating window when
                            // the Floating_Window preference is on, otherwise the result page
                            // unless quick mode is on, otherwise the in-page result panel.
                            if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                FloatingViewManager.getInstance().showRepairedPic(AIPaintingActivity.getRepairedInfo(AIPaintingActivity.this));
                            } else if (!AIPaintingActivity.isQuickMode(AIPaintingActivity.this)) {
                                // The result page reads the painting from PaintingCache, so the
                                // cache must be filled before startActivity.
                                Intent intent2 = new Intent(AIPaintingActivity.this, UnlockPaintingsNewActivity.class);
                                intent2.putExtra("LOOK_PAINTINGS_TYPE", 0);
                                intent2.putExtra("SHOW_AGAIN", 1);
                                List<RepairedPIC> repairedPICS = new ArrayList<>();
                                repairedPICS.add(AIPaintingActivity.getRepairedInfo(AIPaintingActivity.this));
                                PaintingCache.getInstance().setPaintings(repairedPICS);
                                intent2.putExtra("type", 0);
                                intent2.putExtra("FREE_DOWNLOAD", true);
                                intent2.putExtra("FREE_LOOK", true);
                                AIPaintingActivity.this.startActivity(intent2);
                            } else {
                                AIPaintingActivity.getResultPanel(AIPaintingActivity.this).showResult();
                            }
                            // The additional image path is cleared only on the foreground path.
                            // The background broadcast path keeps it.
                            AIPaintingActivity.setAdditionalImg(AIPaintingActivity.this, null);
                        }
                        // A new painting can start once the result has been handled on either
                        // path.
                        isGenerating = false;
                    } else {
                        // A missing image list is reported as a failure through message 264.
                        Message msg2 = AIPaintingActivity.getUiHandler(AIPaintingActivity.this).obtainMessage();
                        msg2.obj = "返回图片列表为空";
                        msg2.what = 264;
                        AIPaintingActivity.getUiHandler(AIPaintingActivity.this).sendMessage(msg2);
                    }
                    break;
                }

                // Failure of a painting task. Messages 264 and 274 share this branch. msg.obj
                // carries the error text.
                case 264:
                case 274: {
                    // 制作失败
                    AppConfig.isOfflineCacheEnabled = false;
                    // The floating window state is reset on every failure, whether or not the
                    // window is shown.
                    FloatingViewManager.getInstance().resetState();
                    Controller guide = guideController;
                    if (guide != null) {
                        guide.k();
                    }
                    AIPaintingActivity.dismissLoading(AIPaintingActivity.this);
                    String errorMsg = (String) msg.obj;
                    // Status 1 marks failure. The broadcast carries the task id and the error
                    // text.
                    Bundle bundle = new Bundle();
                    bundle.putInt("status", 1);
                    bundle.putString("type", "文字转画作");
                    bundle.putString("taskId", taskId);
                    bundle.putString("Exception", errorMsg);
                    intent.putExtras(bundle);
                    Context context = AppTu.getInstance().getCurrentActivity();
                    // In the background, the failure goes to BackstageReceiver, and neither the
                    // database nor the dialogs are touched here.
                    if (context != AIPaintingActivity.this && !AppUtil.checkForegroundState(AIPaintingActivity.this)) {
                        intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                        AppTu.getInstance().sendBroadcast(intent, null);
                    } else {
                        // In the foreground, the stored row is marked FAILED with a size of 0 by 0
                        // under the current taskId.
                        RepairedPicDao.getInstance().updatePathAndSize(taskId, resultImagePath, 0, 0, "FAILED");
                        if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                            FloatingViewManager.getInstance().showMessage(taskId);
                        }
                        AIPaintingActivity.dismissLoading(AIPaintingActivity.this);
                        // Both actions of the fail dialog are empty, so either button only closes
                        // it.
                        new FailDialog(AIPaintingActivity.this, "画作制作失败", errorMsg, new FailDialog.ActionListener() {
                            @Override
                            public void onBack() {
                            }

                            @Override
                            public void onClone() {
                            }
                        }, R.mipmap.iv_painting_fail, taskId, -1, "再画一张").showDialog();
                    }
                    // A new painting is allowed again after any failure.
                    isGenerating = false;
                    break;
                }

                // The server accepted the task. This branch records the settings, saves the
                // behavior record, and inserts a STARTED row for the task.
                case 265: {
                    String obj = (String) msg.obj;
                    // taskId is stored before it is checked. A failure reported through message
                    // 264 will therefore carry this value even when it is empty or the text
                    // "null".
                    taskId = obj;
                    // The task id is rejected when it is null, empty, or the literal text "null"
                    // as compared through isSameModelVersion. A rejected id is turned into failure
                    // message 264.
                    if (obj != null && !AIPaintingActivity.isSameModelVersion(AIPaintingActivity.this, obj, "null") && !TextUtils.isEmpty(taskId)) {
                        // When this painting redoes an earlier one, the earlier record is deleted
                        // so that only the new task remains in history. The home list is refreshed
                        // only if HomeActivity exists.
                        if (AIPaintingActivity.getRedoPic(AIPaintingActivity.this) != null && AIPaintingActivity.getRedoPic(AIPaintingActivity.this).getPaintingsId() != null) {
                            RepairedPicDao.getInstance().deleteSilently(AIPaintingActivity.getRedoPic(AIPaintingActivity.this).getPaintingsId());
                            if (HomeActivity.getInstance() != null) {
                                HomeActivity.safeRefreshHistory();
                            }
                        }
                        // The behavior record captures the current switches, the painting count
                        // and the shape. Only this record is saved under PAINTING_BEHAVIOR.
                        PaintingBehaviorInfo behaviorInfo = new PaintingBehaviorInfo();
                        behaviorInfo.setEnhance(AIPaintingActivity.isCollapsed(AIPaintingActivity.this));
                        behaviorInfo.setNicety(AIPaintingActivity.isLoadingModels(AIPaintingActivity.this));
                        behaviorInfo.setRestore_faces(AIPaintingActivity.isRandomEnabled(AIPaintingActivity.this));
                        behaviorInfo.setFace_editor(AIPaintingActivity.isFaceEditorOn(AIPaintingActivity.this));
                        behaviorInfo.setPaintingNumber(AIPaintingActivity.getStepCount(AIPaintingActivity.this));
                        behaviorInfo.setShape(AIPaintingActivity.getCurrentPage(AIPaintingActivity.this));
                        // 保存采样器/种子/相关度/步数到行为数据
                        JSONObject samplingJson2 = new JSONObject();
                        // The behavior record always stores the sampling config. The painting
                        // record stores it only for VIP users.
                        try {
                            samplingJson2.put("samplingWay", AIPaintingActivity.getSelectedModelId(AIPaintingActivity.this));
                            samplingJson2.put("seed", AIPaintingActivity.getEditOf(AIPaintingActivity.this).getText().toString());
                            samplingJson2.put("correlation", AIPaintingActivity.getCorrelationBar(AIPaintingActivity.this).getProgress());
                            samplingJson2.put("step", AIPaintingActivity.getStepBar(AIPaintingActivity.this).getProgress());
                            behaviorInfo.setSamplingConfig(samplingJson2.toString());
                        } catch (JSONException ee) {
                        }
                        // An empty prompt is not added to the history.
                        if (!TextUtils.isEmpty(AIPaintingActivity.getPromptInput(AIPaintingActivity.this).getText().toString())) {
                            Gson gson2 = new Gson();
                            List<String> stringList2 = new ArrayList<>();
                            String aiPaintingInfoStr2 = AppPrefs.getInstance().getString("KEY_STR_PAINTING");
                            if (TextUtils.isEmpty(aiPaintingInfoStr2)) {
                                stringList2.add(AIPaintingActivity.getPromptInput(AIPaintingActivity.this).getText().toString());
                                String jsonString2 = gson2.toJson(stringList2);
                                AppPrefs.getInstance().putString("KEY_STR_PAINTING", jsonString2);
                            } else {
                                List<String> list = gson2.fromJson(aiPaintingInfoStr2, new TypeToken<List<String>>() {
                                }.getType());
                                // Duplicates are removed by exact text.
                                if (list.contains(AIPaintingActivity.getPromptInput(AIPaintingActivity.this).getText().toString())) {
                                    list.remove(AIPaintingActivity.getPromptInput(AIPaintingActivity.this).getText().toString());
                                }
                                // The history is capped at 30 entries, newest first. Any existing
                                // copy of the prompt is removed first, so reusing a prompt moves
                                // it to the front. For example, a full list of 30 drops its last
                                // entry and then gains the new one at index 0, leaving 30.
                                if (list.size() >= 30) {
                                    list.remove(list.size() - 1);
                                }
                                list.add(0, AIPaintingActivity.getPromptInput(AIPaintingActivity.this).getText().toString());
                                String jsonString2 = gson2.toJson(list);
                                AppPrefs.getInstance().putString("KEY_STR_PAINTING", jsonString2);
                            }
                        }
                        // Only a non-empty negative prompt is recorded.
                        if (!TextUtils.isEmpty(AIPaintingActivity.getNegativeInputView(AIPaintingActivity.this).getText().toString())) {
                            Gson gson2 = new Gson();
                            List<String> stringList2 = new ArrayList<>();
                            String aiPaintingInfoStr2 = AppPrefs.getInstance().getString("KEY_STR_PAINTING_SHUN");
                            if (TextUtils.isEmpty(aiPaintingInfoStr2)) {
                                stringList2.add(AIPaintingActivity.getNegativeInputView(AIPaintingActivity.this).getText().toString());
                                String jsonString2 = gson2.toJson(stringList2);
                                AppPrefs.getInstance().putString("KEY_STR_PAINTING_SHUN", jsonString2);
                            } else {
                                List<String> list = gson2.fromJson(aiPaintingInfoStr2, new TypeToken<List<String>>() {
                                }.getType());
                                if (list.contains(AIPaintingActivity.getNegativeInputView(AIPaintingActivity.this).getText().toString())) {
                                    list.remove(AIPaintingActivity.getNegativeInputView(AIPaintingActivity.this).getText().toString());
                                }
                                // The negative-prompt history follows the same rule: duplicates
                                // are removed, it holds at most 30 entries, and the newest comes
                                // first.
                                if (list.size() >= 30) {
                                    list.remove(list.size() - 1);
                                }
                                list.add(0, AIPaintingActivity.getNegativeInputView(AIPaintingActivity.this).getText().toString());
                                String jsonString2 = gson2.toJson(list);
                                AppPrefs.getInstance().putString("KEY_STR_PAINTING_SHUN", jsonString2);
                            }
                        }
                        // The row starts as STARTED and is keyed by taskId. The success or failure
                        // path later updates it by that key.
                        RepairedPIC pic2 = new RepairedPIC();
                        pic2.setCreateTime(System.currentTimeMillis());
                        pic2.setUpdateTime(System.currentTimeMillis());
                        pic2.setPaintingsStatus("STARTED");
                        pic2.setRestore_faces(AIPaintingActivity.isRandomEnabled(AIPaintingActivity.this));
                        // The detail labels are stored only when there are some.
                        if (detailsList.size() > 0) {
                            pic2.setDetailsInfoList(new Gson().toJson(detailsList));
                        }
                        // Same conversion as in the success record: progress 50 becomes "0.5".
                        pic2.setStrength(String.valueOf(AIPaintingActivity.getStrengthBar(AIPaintingActivity.this).getProgress() * 0.01));
                        pic2.setFace_editor(AIPaintingActivity.isFaceEditorOn(AIPaintingActivity.this));
                        pic2.setPaintingsId(taskId);
                        pic2.setResourceType(AIPaintingActivity.getTitleText(AIPaintingActivity.this));
                        pic2.setKeyWords(executeKeyWords);
                        pic2.setNegative_prompt(AIPaintingActivity.getNegativePrompt(AIPaintingActivity.this));
                        pic2.setImage_count(AIPaintingActivity.getImageCount(AIPaintingActivity.this));
                        pic2.setDescribe(describe);
                        pic2.setStylize(AIPaintingActivity.getStylizeValue(AIPaintingActivity.this));
                        // The AI description is stored once and then cleared, so the next task
                        // does not reuse it.
                        if (!TextUtils.isEmpty(aiDescribe)) {
                            pic2.setAiDescribe(aiDescribe);
                        }
                        aiDescribe = "";
                        pic2.setModelVersion(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getModelVersion());
                        // The redo link through sameId and the original user id is set only when
                        // sameId is set.
                        if (AIPaintingActivity.getRepairedPic(AIPaintingActivity.this) != null) {
                            if (sameId != null) {
                                pic2.setUserId(AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getUserId());
                                pic2.setSameId(sameId);
                            }
                        }
                        if (UserSessionManager.isVip()) {
                            JSONObject samplingJson2_2 = new JSONObject();
                            try {
                                samplingJson2_2.put("samplingWay", AIPaintingActivity.getSelectedModelId(AIPaintingActivity.this));
                                samplingJson2_2.put("seed", AIPaintingActivity.getEditOf(AIPaintingActivity.this).getText().toString());
                                samplingJson2_2.put("correlation", AIPaintingActivity.getCorrelationBar(AIPaintingActivity.this).getProgress());
                                samplingJson2_2.put("step", AIPaintingActivity.getStepBar(AIPaintingActivity.this).getProgress());
                                pic2.setSamplingConfig(samplingJson2_2.toString());
                            } catch (JSONException ee) {
                            }
                        }

                        // The source image is copied to a time-named file under "repaired_befor".
                        // The record then keeps its own copy, and originalSavedPath is what the
                        // success record uses later.
                        if (AIPaintingActivity.getOriginalImagePath(AIPaintingActivity.this) != null) {
                            originalSavedPath = new File(
                                    FileUtil.getExternalOrInternalDir("repaired_befor"),
                                    System.currentTimeMillis() + ".png").getAbsolutePath();
                            FileUtil.copyFile(AIPaintingActivity.getOriginalImagePath(AIPaintingActivity.this), originalSavedPath);
                            pic2.setOriginal_path(originalSavedPath);
                        } else {
                            pic2.setOriginal_path(null);
                        }

                        // The face-swap image is copied in the same way. faceSwapSavedPath is what
                        // the success record uses later.
                        if (AIPaintingActivity.getFaceSwapPath(AIPaintingActivity.this) != null) {
                            faceSwapSavedPath = new File(
                                    FileUtil.getExternalOrInternalDir("repaired_befor"),
                                    System.currentTimeMillis() + ".png").getAbsolutePath();
                            FileUtil.copyFile(AIPaintingActivity.getFaceSwapPath(AIPaintingActivity.this), faceSwapSavedPath);
                            pic2.setFaceswap(faceSwapSavedPath);
                        } else {
                            pic2.setFaceswap(null);
                        }
                        pic2.setPaintingsTitle(AIPaintingActivity.getPaintingsTitle(AIPaintingActivity.this));
                        pic2.setTitle("生成画作");
                        DebugLog.info("插入形状" + AIPaintingActivity.getShapeValue(AIPaintingActivity.this));
                        pic2.setShape(AIPaintingActivity.getShapeValue(AIPaintingActivity.this));
                        // With no selected function, no control-net data is stored.
                        if (AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this) != null) {
                            String s2 = AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this).getControlNeMsg();
                            if (!TextUtils.isEmpty(s2)) {
                                try {
                                    JSONObject a22 = new JSONObject(s2);
                                    JSONArray aa2 = a22.getJSONArray("args");
                                    JSONArray bb2 = new JSONArray();
                                    if (aa2 != null) {
                                        // 参考图另存为文件后清空
                                        for (int i1 = 0; i1 < aa2.length(); i1++) {
                                            JSONObject a2_2 = aa2.getJSONObject(i1);
                                            // Each arg's base64 reference image is written to a
                                            // JPEG under "repaired" and then blanked in the JSON.
                                            // If there are several args, init_img ends up as the
                                            // path of the last one. An arg whose image fails to
                                            // decode sets init_img to null.
                                            Bitmap bp2 = BitmapUtils.decodeBase64Bitmap(a2_2.getString("input_image"));
                                            if (bp2 != null) {
                                                AIPaintingActivity.setInitImg(AIPaintingActivity.this, new File(FileUtil.getExternalOrInternalDir("repaired"),
                                                        System.currentTimeMillis() + ".jpg").getAbsolutePath());
                                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bp2, AIPaintingActivity.getInitImg(AIPaintingActivity.this));
                                                pic2.setInit_img(AIPaintingActivity.getInitImg(AIPaintingActivity.this));
                                            } else {
                                                pic2.setInit_img(null);
                                            }
                                            // Each arg is blanked after its image is saved, so
                                            // only file paths are stored, never base64 image data.
                                            a2_2.put("input_image", "");
                                            bb2.put(a2_2);
                                        }
                                        new JSONObject().put("args", bb2);
                                        pic2.setControlNet(a22.toString());
                                    }
                                } catch (JSONException e) {
                                }
                            }
                            // The type and outline are stored even when the control-net JSON is
                            // empty or fails to parse.
                            pic2.setControlNetType(AIPaintingActivity.getControlNetTypeOf(AIPaintingActivity.this));
                            pic2.setOutlineType(AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this).getMaskType());
                        }

                        pic2.setEnhance(AIPaintingActivity.isCollapsed(AIPaintingActivity.this));
                        pic2.setNicety(AIPaintingActivity.isLoadingModels(AIPaintingActivity.this));
                        if (AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this) != null) {
                            pic2.setSyncImage(AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this).getSyncImage());
                        }
                        if (AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this) != null) {
                            pic2.setModelName(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getModelName());
                            try {
                                JSONObject modelInfo2 = new JSONObject();
                                modelInfo2.put("id", Integer.valueOf(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getId()));
                                modelInfo2.put("modelInitParam", AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getModelInitParam());
                                modelInfo2.put("name", AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getModelName());
                                pic2.setModelId(modelInfo2.toString());
                                // The behavior record keeps the plain model id. The painting
                                // record keeps the JSON form.
                                behaviorInfo.setModelId(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getId());
                            } catch (JSONException e) {
                            }
                            pic2.setGenerateCount(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getGenerateCount());
                            pic2.setCostPoints(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getCostPoints());
                            pic2.setNotVipCostPoints(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getNotVipCostPoints());
                        }

                        if (AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this) != null) {
                            List loraIds2 = new ArrayList<>();
                            List loraNames2 = new ArrayList<>();
                            List loraRates2 = new ArrayList<>();
                            List loraTags2 = new ArrayList<>();
                            List tagTypes2 = new ArrayList<>();
                            List activateWords2 = new ArrayList<>();

                            Gson gson2 = new Gson();
                            if (AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this).size() > 0) {
                                for (int i1 = 0; i1 < AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this).size(); i1++) {
                                    LoraInfo lora = (LoraInfo) AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this).get(i1);
                                    loraIds2.add(lora.getId());
                                    loraNames2.add(lora.getTagName());
                                    loraRates2.add(lora.getLoraRate());
                                    loraTags2.add(lora.getLoraTag());
                                    tagTypes2.add(lora.getTagType());
                                    activateWords2.add(lora.getActivateWord());
                                }
                                try {
                                    JSONArray ja2 = new JSONArray();
                                    for (int i1 = 0; i1 < AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this).size(); i1++) {
                                        LoraInfo lora = (LoraInfo) AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this).get(i1);
                                        JSONObject jo2 = new JSONObject();
                                        jo2.put("id", Integer.valueOf(lora.getId()));
                                        jo2.put("rate", Float.valueOf(lora.getLoraRate()));
                                        jo2.put("name", lora.getTagName());
                                        ja2.put(jo2);
                                    }
                                    pic2.setLoralId(ja2.toString());
                                    // The behavior record gets the same lora JSON array as the
                                    // painting record, along with the rates and names.
                                    behaviorInfo.setLoraId(ja2.toString());
                                } catch (JSONException e) {
                                }
                                pic2.setTagName(gson2.toJson(loraNames2));
                                pic2.setLoraRate(gson2.toJson(loraRates2));
                                behaviorInfo.setLoraRate(gson2.toJson(loraRates2));
                                behaviorInfo.setTagName(gson2.toJson(loraNames2));
                                pic2.setLoraTag(gson2.toJson(loraTags2));
                                pic2.setTagType(gson2.toJson(tagTypes2));
                                pic2.setActivateWord(gson2.toJson(activateWords2));
                            }
                            RepairedPicDao.getInstance().insertPic(pic2);
                        }

                        // The behavior record is saved as JSON under PAINTING_BEHAVIOR after every
                        // accepted task.
                        String behaviorRecord2 = new Gson().toJson(behaviorInfo);
                        AppPrefs.getInstance().putString("PAINTING_BEHAVIOR", behaviorRecord2);

                        // resetLoraPanel is the last step after the task is accepted.
                        AIPaintingActivity.resetLoraPanel(AIPaintingActivity.this);
                    } else {
                        // An invalid task id becomes failure message 264 with the text "任务ID为空".
                        Message msg2 = AIPaintingActivity.getUiHandler(AIPaintingActivity.this).obtainMessage();
                        msg2.obj = "任务ID为空";
                        msg2.what = 264;
                        AIPaintingActivity.getUiHandler(AIPaintingActivity.this).sendMessage(msg2);
                    }
                    break;
                }

                // Queue update. arg1 is the number of people ahead in the queue.
                case 273: {
                    int waitCount = msg.arg1;
                    AIPaintingActivity.getMakingDialog(AIPaintingActivity.this).setTitleText("等待制作中");
                    AIPaintingActivity.getMakingDialog(AIPaintingActivity.this).setHintText("排队制作中，您前面还有" + waitCount + "位");
                    break;
                }

                // The prompt contains sensitive words. Loading stops and a dialog asks the user to
                // edit the prompt. Both dialog callbacks are empty.
                case 275:
                    AIPaintingActivity.dismissLoading(AIPaintingActivity.this);
                    new CommonDialog(AIPaintingActivity.this, "", "您当前输入的内容包含敏感词，请检查后重新输入~", new ActionCallback() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onDismiss() {
                        }
                    }).show();
                    break;

                // Result of the first free painting. msg.obj holds the generated bitmaps directly,
                // with no task record from the server.
                case 277: {
                    Controller guide = guideController;
                    if (guide != null) {
                        guide.k();
                    }
                    // isFirstMake is cleared first, so the cost refresh below already uses the
                    // normal cost.
                    isFirstMake = false;
                    AIPaintingActivity.refreshCost(AIPaintingActivity.this);
                    Gson gson = new Gson();
                    List<String> promptList = new ArrayList<>();
                    // The prompt history is updated even when the prompt is empty.
                    String promptHistory = AppPrefs.getInstance().getString("KEY_STR_PAINTING");
                    if (TextUtils.isEmpty(promptHistory)) {
                        promptList.add(AIPaintingActivity.getPromptInput(AIPaintingActivity.this).getText().toString());
                        AppPrefs.getInstance().putString("KEY_STR_PAINTING", gson.toJson(promptList));
                    } else {
                        List<String> list = gson.fromJson(promptHistory, new TypeToken<List<String>>() {
                        }.getType());
                        // This history path does not remove an existing copy first. Repeating a
                        // prompt therefore adds a second entry, but the list still never exceeds
                        // 30 because the oldest entry is dropped before the insert.
                        if (list.size() >= 30) {
                            list.remove(list.size() - 1);
                        }
                        list.add(0, AIPaintingActivity.getPromptInput(AIPaintingActivity.this).getText().toString());
                        AppPrefs.getInstance().putString("KEY_STR_PAINTING", gson.toJson(list));
                    }
                    if (!TextUtils.isEmpty(AIPaintingActivity.getNegativeInputView(AIPaintingActivity.this).getText().toString())) {
                        Gson gson1 = new Gson();
                        List<String> negativeList = new ArrayList<>();
                        String negativeHistory = AppPrefs.getInstance().getString("KEY_STR_PAINTING_SHUN");
                        if (TextUtils.isEmpty(negativeHistory)) {
                            negativeList.add(AIPaintingActivity.getNegativeInputView(AIPaintingActivity.this).getText().toString());
                            AppPrefs.getInstance().putString("KEY_STR_PAINTING_SHUN", gson1.toJson(negativeList));
                        } else {
                            List<String> list = gson1.fromJson(negativeHistory, new TypeToken<List<String>>() {
                            }.getType());
                            // The negative-prompt history here also skips duplicate removal. It is
                            // capped at 30 entries with the newest at the front.
                            if (list.size() >= 30) {
                                list.remove(list.size() - 1);
                            }
                            list.add(0, AIPaintingActivity.getNegativeInputView(AIPaintingActivity.this).getText().toString());
                            AppPrefs.getInstance().putString("KEY_STR_PAINTING_SHUN", gson1.toJson(list));
                        }
                    }
                    // KEY_BOL_MACK_FIRST is set to false here.
                    AppPrefs.getInstance().putBoolean("KEY_BOL_MACK_FIRST", Boolean.FALSE);
                    AIPaintingActivity.dismissLoading(AIPaintingActivity.this);
                    // A null bitmap list is reported as failure message 264 with the text
                    // "图片列表为空".
                    if ((List) msg.obj != null) {
                        // The event report runs on the thread pool. A missing user label is
                        // replaced by an empty string, and all errors are ignored.
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String label = "";
                                    try {
                                        label = UserSessionManager.getCurrentUser().getLabel();
                                    } catch (Exception e) {
                                    }
                                    ApiClient.getInstance().reportEvent("首次绘画生成画作完成—" + AppConfig.channelName + label);
                                } catch (Exception e) {
                                }
                            }
                        });
                        // setRepairingFlag(true) is set before the record is built, while the
                        // success path for server tasks sets it to false.
                        AIPaintingActivity.setRepairingFlag(AIPaintingActivity.this, true);
                        RepairedPIC pic = new RepairedPIC();
                        pic.setCreateTime(System.currentTimeMillis());
                        pic.setPaintingsTitle(AIPaintingActivity.getPaintingsTitle(AIPaintingActivity.this));
                        pic.setUpdateTime(System.currentTimeMillis());
                        pic.setRestore_faces(AIPaintingActivity.isRandomEnabled(AIPaintingActivity.this));
                        pic.setFace_editor(AIPaintingActivity.isFaceEditorOn(AIPaintingActivity.this));
                        pic.setPaintingsStatus("SUCCESS");
                        pic.setPaintingsId(taskId);
                        pic.setResourceType(AIPaintingActivity.getTitleText(AIPaintingActivity.this));
                        pic.setNegative_prompt(AIPaintingActivity.getNegativePrompt(AIPaintingActivity.this));
                        pic.setModelVersion(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getModelVersion());
                        if (AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this) != null
                                && AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getGenerateCount() > 0) {
                            // When the selected model's generateCount is above zero, the record
                            // always lists 4 images. Otherwise it uses the current image count.
                            pic.setImage_count(4);
                        } else {
                            pic.setImage_count(AIPaintingActivity.getImageCount(AIPaintingActivity.this));
                        }
                        // The first-painting flag is cleared once its painting has been produced.
                        if (AIPaintingActivity.firstPaintFlag) {
                            AIPaintingActivity.firstPaintFlag = false;
                        }
                        pic.setDescribe(describe);
                        // The source image is copied under "repaired_befor" just as at task start.
                        // With no source image, originalSavedPath is reset to null.
                        if (AIPaintingActivity.getOriginalImagePath(AIPaintingActivity.this) != null) {
                            originalSavedPath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"),
                                    System.currentTimeMillis() + ".png").getAbsolutePath();
                            FileUtil.copyFile(AIPaintingActivity.getOriginalImagePath(AIPaintingActivity.this), originalSavedPath);
                            pic.setOriginal_path(originalSavedPath);
                        } else {
                            originalSavedPath = null;
                            pic.setOriginal_path(null);
                        }
                        List bitmaps = (List) msg.obj;
                        if (bitmaps == null) {
                            bitmaps = new ArrayList<>();
                        }
                        List<String> imagePaths = new ArrayList<>();
                        // Every returned bitmap is saved as a JPEG named by the current time.
                        // After the loop, the result bitmap and resultImagePath refer to the last
                        // bitmap.
                        for (int i = 0; i < bitmaps.size(); i++) {
                            AIPaintingActivity.setResultBitmap(AIPaintingActivity.this, (Bitmap) bitmaps.get(i));
                            resultImagePath = new File(FileUtil.getExternalOrInternalDir("repaired"),
                                    System.currentTimeMillis() + ".jpg").getAbsolutePath();
                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, AIPaintingActivity.getResultBitmap(AIPaintingActivity.this), resultImagePath);
                            imagePaths.add(resultImagePath);
                        }
                        pic.setImage_list(new Gson().toJson(imagePaths));
                        // The first-make record stores the current shape, not the value of
                        // getShapeValue.
                        pic.setShape(AIPaintingActivity.getCurrentPage(AIPaintingActivity.this));
                        if (AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this) != null) {
                            String controlNeMsg = AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this).getControlNeMsg();
                            if (!TextUtils.isEmpty(controlNeMsg)) {
                                try {
                                    JSONObject controlNet = new JSONObject(controlNeMsg);
                                    JSONArray args = controlNet.getJSONArray("args");
                                    JSONArray cleared = new JSONArray();
                                    if (args != null) {
                                        for (int i = 0; i < args.length(); i++) {
                                            JSONObject arg = args.getJSONObject(i);
                                            // The first-make record keeps reference images the
                                            // same way. Each decodable input_image is saved to its
                                            // own JPEG, and the last one becomes init_img. A
                                            // failed decode resets init_img to null.
                                            Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(arg.getString("input_image"));
                                            if (bitmap != null) {
                                                String absolutePath = new File(FileUtil.getExternalOrInternalDir("repaired"),
                                                        System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, absolutePath);
                                                pic.setInit_img(absolutePath);
                                            } else {
                                                pic.setInit_img(null);
                                            }
                                            arg.put("input_image", "");
                                            cleared.put(arg);
                                        }
                                        new JSONObject().put("args", cleared);
                                        pic.setControlNet(controlNet.toString());
                                    }
                                } catch (JSONException e) {
                                }
                            }
                            pic.setControlNetType(AIPaintingActivity.getControlNetTypeOf(AIPaintingActivity.this));
                            pic.setOutlineType(AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this).getMaskType());
                        }
                        // The record size comes from the last saved bitmap. An empty bitmap list
                        // leaves the result bitmap from before.
                        pic.setBitmap_width(AIPaintingActivity.getResultBitmap(AIPaintingActivity.this).getWidth());
                        pic.setBitmap_height(AIPaintingActivity.getResultBitmap(AIPaintingActivity.this).getHeight());
                        if (AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this) != null) {
                            pic.setModelName(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getModelName());
                            try {
                                JSONObject modelInfo = new JSONObject();
                                // This model JSON has no modelInitParam, only id and name.
                                modelInfo.put("id", Integer.valueOf(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getId()));
                                modelInfo.put("name", AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getModelName());
                                pic.setModelId(modelInfo.toString());
                            } catch (JSONException e) {
                            }
                            pic.setGenerateCount(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getGenerateCount());
                            pic.setCostPoints(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getCostPoints());
                            pic.setNotVipCostPoints(AIPaintingActivity.getSelectedModelOf(AIPaintingActivity.this).getNotVipCostPoints());
                        }
                        if (AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this) != null) {
                            List loraIds = new ArrayList<>();
                            List loraNames = new ArrayList<>();
                            List loraRates = new ArrayList<>();
                            List loraTags = new ArrayList<>();
                            List tagTypes = new ArrayList<>();
                            List activateWords = new ArrayList<>();
                            Gson gson1 = new Gson();
                            if (AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this).size() > 0) {
                                for (int i = 0; i < AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this).size(); i++) {
                                    LoraInfo lora = (LoraInfo) AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this).get(i);
                                    loraIds.add(lora.getId());
                                    loraNames.add(lora.getTagName());
                                    loraRates.add(lora.getLoraRate());
                                    loraTags.add(lora.getLoraTag());
                                    tagTypes.add(lora.getTagType());
                                    activateWords.add(lora.getActivateWord());
                                }
                                try {
                                    JSONArray ja = new JSONArray();
                                    for (int i = 0; i < AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this).size(); i++) {
                                        LoraInfo lora = (LoraInfo) AIPaintingActivity.getSelectedLoras(AIPaintingActivity.this).get(i);
                                        JSONObject jo = new JSONObject();
                                        jo.put("id", Integer.valueOf(lora.getId()));
                                        jo.put("rate", Float.valueOf(lora.getLoraRate()));
                                        jo.put("name", lora.getTagName());
                                        ja.put(jo);
                                    }
                                    pic.setLoralId(ja.toString());
                                } catch (JSONException e) {
                                }
                                pic.setTagName(gson1.toJson(loraNames));
                                pic.setLoraRate(gson1.toJson(loraRates));
                                pic.setLoraTag(gson1.toJson(loraTags));
                                pic.setTagType(gson1.toJson(tagTypes));
                                pic.setActivateWord(gson1.toJson(activateWords));
                            }
                        }
                        pic.setEnhance(AIPaintingActivity.isCollapsed(AIPaintingActivity.this));
                        pic.setNicety(AIPaintingActivity.isLoadingModels(AIPaintingActivity.this));
                        if (AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this) != null) {
                            pic.setSyncImage(AIPaintingActivity.getSelectedFunction(AIPaintingActivity.this).getSyncImage());
                        }
                        pic.setPaintingsStyle("通用默认");
                        // The paintingsId set from taskId above is replaced with a fixed id. The
                        // inserted first-make row is keyed by this constant, not by a server task
                        // id.
                        pic.setPaintingsId("common+a999999999999999a");
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", 0);
                        bundle.putString("type", "文字转画作");
                        intent.putExtras(bundle);
                        AIPaintingActivity.setRepairedPic(AIPaintingActivity.this, pic);
                        RepairedPicStore.getInstance().setRepairedPic(AIPaintingActivity.getRepairedInfo(AIPaintingActivity.this));
                        RepairedPicDao.getInstance().insertPic(AIPaintingActivity.getRepairedInfo(AIPaintingActivity.this));
                        // Routing: in the background the record goes to BackstageReceiver;
                        // otherwise it goes to the floating window, the in-page panel, or the
                        // result page.
                        Context context = AppTu.getInstance().getCurrentActivity();
                        if (context != AIPaintingActivity.this && !AppUtil.checkForegroundState(AIPaintingActivity.this)) {
                            intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                            AppTu.getInstance().sendBroadcast(intent, null);
                        } else if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                            FloatingViewManager.getInstance().showRepairedPic(AIPaintingActivity.getRepairedInfo(AIPaintingActivity.this));
                        } else if (!UserSessionManager.isVip() && AIPaintingActivity.isQuickMode(AIPaintingActivity.this)) {
                            AIPaintingActivity.getResultPanel(AIPaintingActivity.this).showResult();
                        } else {
                            // The result page reads the painting from PaintingCache, so the cache
                            // is filled first.
                            Intent intent2 = new Intent(AIPaintingActivity.this, UnlockPaintingsNewActivity.class);
                            intent2.putExtra("LOOK_PAINTINGS_TYPE", 0);
                            intent2.putExtra("SHOW_AGAIN", 1);
                            List<RepairedPIC> repairedPICS = new ArrayList<>();
                            repairedPICS.add(AIPaintingActivity.getRepairedInfo(AIPaintingActivity.this));
                            PaintingCache.getInstance().setPaintings(repairedPICS);
                            intent2.putExtra("type", 0);
                            intent2.putExtra("FREE_DOWNLOAD", true);
                            intent2.putExtra("FREE_LOOK", true);
                            AIPaintingActivity.this.startActivity(intent2);
                        }
                        // A new painting can start once this result has been handled.
                        isGenerating = false;
                    } else {
                        Message msg2 = AIPaintingActivity.getUiHandler(AIPaintingActivity.this).obtainMessage();
                        msg2.obj = "图片列表为空";
                        msg2.what = 264;
                        AIPaintingActivity.getUiHandler(AIPaintingActivity.this).sendMessage(msg2);
                    }
                    break;
                }

                // Resets the making dialog to its in-progress title and the standard hint, if the
                // dialog exists.
                case 278:
                    if (AIPaintingActivity.getMakingDialog(AIPaintingActivity.this) != null) {
                        AIPaintingActivity.getMakingDialog(AIPaintingActivity.this).setTitleText("正在制作中");
                        AIPaintingActivity.getMakingDialog(AIPaintingActivity.this).setHintText(AIPaintingActivity.this.getString(R.string.paintings_msg));
                    }
                    break;

                case 279: {
                    String obj = (String) msg.obj;
                    break;
                }

                // Puts a text description into the prompt and moves the cursor to the end of it.
                case 280: {
                    String desc = (String) msg.obj;
                    if (desc != null) {
                        AIPaintingActivity.getPromptInput(AIPaintingActivity.this).setText(desc);
                        String nsfwResult4 = AIPaintingActivity.getPromptInput(AIPaintingActivity.this).getText().toString();
                        // The cursor is moved only when there is text, so an empty prompt leaves
                        // it where it is.
                        if (nsfwResult4 != null && nsfwResult4.length() > 0) {
                            AIPaintingActivity.getPromptInput(AIPaintingActivity.this).setSelection(nsfwResult4.length());
                        }
                    }
                    break;
                }

                // showMakeGuide is called directly.
                case 288:
                    AIPaintingActivity.showMakeGuide(AIPaintingActivity.this);
                    break;

                // First-make guide that highlights the make button. #99000000 is black with an
                // alpha of 0x99, which is 153/255 or 60% opacity. Taps outside the guide do not
                // dismiss it.
                case 289:
                    // 首次制作引导
                    firstMakeGuide = NewbieGuide.with(activity)
                            .setLabel("FirstMake")
                            .alwaysShow(true)
                            .addGuidePage(GuidePage.m()
                                    .setBackgroundColor(Color.parseColor("#99000000"))
                                    .addHighLight(AIPaintingActivity.getMakeButton(AIPaintingActivity.this), HighLight.Shape.ROUND_RECTANGLE, 100, 15, null)
                                    .setLayoutRes(R.layout.muti_layout7, null)
                                    .setEverywhereCancelable(false)
                                    .setOnLayoutInflatedListener(new OnLayoutInflatedListener() {
                                        @Override
                                        public void onLayoutInflated(View view, Controller controller) {
                                            ((ConstraintLayout) view.findViewById(R.id.cli_make3)).setOnClickListener(new View.OnClickListener() {
                                                // Tapping the guide's own button forwards the tap to
                                                // the real make button, so the guide starts a
                                                // painting just as the page button does.
                                                @Override
                                                public void onClick(View v) {
                                                    firstMakeGuide.m();
                                                    firstMakeGuide.k();
                                                    AIPaintingActivity.getMakeButton(AIPaintingActivity.this).performClick();
                                                }
                                            });
                                        }
                                    })).c();
                    firstMakeGuide.o();
                    break;

                // Result of extracting a description from an image. The extract button is enabled
                // again first.
                case 290: {
                    extractButton.setEnabled(true);
                    AIPaintingActivity.dismissLoading(AIPaintingActivity.this);
                    String desc3 = (String) msg.obj;
                    // An empty prompt takes the extracted text directly. A prompt that already has
                    // text asks before replacing it.
                    if (AIPaintingActivity.getPromptInput(AIPaintingActivity.this) != null
                            && TextUtils.isEmpty(AIPaintingActivity.getPromptInput(AIPaintingActivity.this).getText().toString())) {
                        AIPaintingActivity.getPromptInput(AIPaintingActivity.this).setText(desc3);
                        ToastUtils.showToastInApp("描述词提取成功~");
                    } else {
                        new CommonDialog(AIPaintingActivity.this, "", "当前输入框已包含描述词 ，是否替换？", "确认替换", "再确认下", new ActionCallback() {
                            @Override
                            public void onConfirm() {
                            }

                            // The replacement happens in onDismiss. onConfirm does nothing.
                            @Override
                            public void onDismiss() {
                                AIPaintingActivity.getPromptInput(AIPaintingActivity.this).setText(desc3);
                            }
                        }).show();
                    }
                    break;
                }

                // Rebuilds the lora rows from the server list and restores the loras of the redo
                // or behavior record.
                case 291: {
                    // The collected loras use a single-row horizontal grid with a new adapter.
                    GridLayoutManager ll = new GridLayoutManager(AIPaintingActivity.this, 1, GridLayoutManager.HORIZONTAL, false);
                    AIPaintingActivity.getCollectRecycler(AIPaintingActivity.this).setLayoutManager(ll);
                    AIPaintingActivity.setLoraAdapter(AIPaintingActivity.this, AIPaintingActivity.this.new NewPaintingLoraAdapter(AIPaintingActivity.this));
                    AIPaintingActivity.getCollectRecycler(AIPaintingActivity.this).setAdapter(AIPaintingActivity.getLoraAdapter(AIPaintingActivity.this));

                    // A null list is replaced by an empty one, so all later loops run over
                    // nothing.
                    allLoras = (List<LoraInfo>) msg.obj;
                    if (allLoras == null) {
                        allLoras = new ArrayList<>();
                    }

                    if (allLoraGroups != null) {
                        allLoraGroups.clear();
                    }

                    // 创建一个Map来存储每一行的数据
                    Map<String, List<LoraInfo>> rowMap2 = new HashMap<>();

                    // 遍历所有模型数据
                    for (LoraInfo model1 : allLoras) {
                        // As with models, entries with a null showRow or showOrder are dropped,
                        // and a show order of "120" puts the entry at the front of its row.
                        if (model1 != null) {
                            String showRow = model1.getShowRow();
                            String showOrder = model1.getShowOrder();

                            if (showRow != null && showOrder != null) {
                                if (rowMap2.containsKey(showRow)) {
                                    if ("120".equals(showOrder)) {
                                        rowMap2.get(showRow).add(0, model1);
                                    } else {
                                        rowMap2.get(showRow).add(model1);
                                    }
                                } else {
                                    List<LoraInfo> rowData = new ArrayList<>();
                                    if ("120".equals(showOrder)) {
                                        rowData.add(0, model1);
                                    } else {
                                        rowData.add(model1);
                                    }
                                    rowMap2.put(showRow, rowData);
                                }
                            }
                        }
                    }

                    // 将Map中的数据转换为List
                    if (!rowMap2.isEmpty()) {
                        Iterator<String> iterator = rowMap2.keySet().iterator();
                        while (iterator.hasNext()) {
                            allLoraGroups.add(rowMap2.get(iterator.next()));
                        }
                    }

                    // The redo record's loras take priority over the behavior record.
                    if (AIPaintingActivity.getRepairedPic(AIPaintingActivity.this) != null
                            && !TextUtils.isEmpty(AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getLoralId())) {
                        // loraGroups keeps only the loras whose model version equals the current
                        // model's version, and rows left empty are dropped. With no current model,
                        // loraGroups is left unchanged.
                        if (AIPaintingActivity.getCurrentModel(AIPaintingActivity.this) != null) {
                            // 只保留与当前模型版本一致的lora
                            loraGroups.clear();
                            for (int a = 0; a < allLoraGroups.size(); a++) {
                                List<LoraInfo> loraInfos = new ArrayList<>();
                                for (int b = 0; b < allLoraGroups.get(a).size(); b++) {
                                    LoraInfo loraInfo = allLoraGroups.get(a).get(b);
                                    // A current model with an empty version keeps no lora at all.
                                    if (!TextUtils.isEmpty(AIPaintingActivity.getCurrentModel(AIPaintingActivity.this).getModelVersion())
                                            && AIPaintingActivity.getCurrentModel(AIPaintingActivity.this).getModelVersion().equals(loraInfo.getModelVersion())) {
                                        loraInfos.add(loraInfo);
                                    }
                                }
                                if (loraInfos.size() > 0) {
                                    loraGroups.add(loraInfos);
                                }
                            }
                        }
                        // The saved rates are passed as one string next to the parsed ids.
                        String loraRates = AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getLoraRate();
                        if (!TextUtils.isEmpty(AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getLoralId())) {
                            List<String> loraIds = new ArrayList<>();
                            try {
                                JSONArray a2 = new JSONArray(AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getLoralId());
                                for (int i = 0; i < a2.length(); i++) {
                                    // Lora ids are read back from the JSON array that the record
                                    // builders write, one object per lora with id, rate and name.
                                    // For example, [{"id":7,"rate":0.8,"name":"a"}] yields the
                                    // list ["7"]. A parse error drops all lora restoring for this
                                    // record.
                                    loraIds.add(a2.getJSONObject(i).optString("id"));
                                }
                                if (loraIds.size() > 0) {
                                    AIPaintingActivity.addLoras(AIPaintingActivity.this, loraIds, loraRates);
                                }
                            } catch (JSONException e) {
                            }
                        }
                    } else if (AIPaintingActivity.getBehaviorInfo(AIPaintingActivity.this) != null && AppPrefs.getInstance().getBoolean("MAKE_RECORD")) {
                        // Behavior loras are restored only when the MAKE_RECORD preference is on,
                        // with the same version filter as above.
                        if (AIPaintingActivity.getCurrentModel(AIPaintingActivity.this) != null) {
                            // 只保留与当前模型版本一致的lora
                            loraGroups.clear();
                            for (int a = 0; a < allLoraGroups.size(); a++) {
                                List<LoraInfo> loraInfos = new ArrayList<>();
                                for (int b = 0; b < allLoraGroups.get(a).size(); b++) {
                                    LoraInfo loraInfo = allLoraGroups.get(a).get(b);
                                    if (!TextUtils.isEmpty(AIPaintingActivity.getCurrentModel(AIPaintingActivity.this).getModelVersion())
                                            && AIPaintingActivity.getCurrentModel(AIPaintingActivity.this).getModelVersion().equals(loraInfo.getModelVersion())) {
                                        loraInfos.add(loraInfo);
                                    }
                                }
                                if (loraInfos.size() > 0) {
                                    loraGroups.add(loraInfos);
                                }
                            }
                        }
                        String loraRates = AIPaintingActivity.getBehaviorInfo(AIPaintingActivity.this).getLoraRate();
                        List<String> loraIds = new ArrayList<>();
                        if (!TextUtils.isEmpty(AIPaintingActivity.getBehaviorInfo(AIPaintingActivity.this).getLoraId())) {
                            try {
                                JSONArray a2 = new JSONArray(AIPaintingActivity.getBehaviorInfo(AIPaintingActivity.this).getLoraId());
                                for (int i = 0; i < a2.length(); i++) {
                                    // The behavior record uses the same lora JSON array format.
                                    // Its ids are restored together with the saved rate string.
                                    loraIds.add(a2.getJSONObject(i).optString("id"));
                                }
                                if (loraIds.size() > 0) {
                                    AIPaintingActivity.addLoras(AIPaintingActivity.this, loraIds, loraRates);
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                    // setLoraLoading(true) is set whether or not any loras were restored.
                    AIPaintingActivity.setLoraLoading(AIPaintingActivity.this, true);
                    // On the first make, the first-painting flow runs only when both
                    // isLoginRequired and isShowAdEnabled are set. Otherwise the page goes
                    // straight to setGenerating(true).
                    if (isFirstMake) {
                        if (AppConfig.isLoginRequired && AppConfig.isShowAdEnabled) {
                            // firstPaintFlag is set only when first-painting info exists. The
                            // model reload uses it to pick the first-painting model.
                            if (SessionState.firstPaintingInfo != null) {
                                AIPaintingActivity.firstPaintFlag = true;
                            }
                            // KEY_BOL_PAINTING_SHOWMUTI is set to false before refreshAll.
                            AppPrefs.getInstance().putBoolean("KEY_BOL_PAINTING_SHOWMUTI", Boolean.FALSE);
                            AIPaintingActivity.refreshAll(AIPaintingActivity.this);
                        } else {
                            AIPaintingActivity.setGenerating(AIPaintingActivity.this, true);
                        }
                    } else {
                        AIPaintingActivity.setGenerating(AIPaintingActivity.this, true);
                    }
                    break;
                }

                case 292:
                    AIPaintingActivity.refreshModelViews(AIPaintingActivity.this);
                    break;

                // A processed source bitmap arrived. It becomes both the editable bitmap and the
                // preview bitmap.
                case 293: {
                    AIPaintingActivity.setEditBitmap(AIPaintingActivity.this, (Bitmap) msg.obj);
                    AIPaintingActivity.setPreviewBitmap(AIPaintingActivity.this, (Bitmap) msg.obj);
                    // The bitmap is saved under "repaired_befor" with a time-based name. That path
                    // becomes the original image path that the task-start code copies later.
                    AIPaintingActivity.setOriginalImagePath(AIPaintingActivity.this, new File(FileUtil.getExternalOrInternalDir("repaired_befor"),
                            System.currentTimeMillis() + ".png").getAbsolutePath());
                    FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, AIPaintingActivity.getEditBitmap(AIPaintingActivity.this),
                            AIPaintingActivity.getOriginalImagePath(AIPaintingActivity.this));
                    // The processing dialog is closed before the source image is shown.
                    processingDialog.dismissDialog();
                    AIPaintingActivity.showSourceImage(AIPaintingActivity.this);
                    // After a new source image, the doodle view goes back to the brush pen with
                    // edit mode off.
                    if (AIPaintingActivity.getDoodleView(AIPaintingActivity.this) != null) {
                        AIPaintingActivity.getDoodleView(AIPaintingActivity.this).setPen(PenType.BRUSH);
                        AIPaintingActivity.getDoodleView(AIPaintingActivity.this).setEditMode(false);
                    }
                    break;
                }

                // Rebuilds the function list: a built-in default entry first, followed by the
                // server functions.
                case 294: {
                    List functionsFromServer = (List) msg.obj;
                    if (functionsFromServer == null) {
                        functionsFromServer = new ArrayList<>();
                    }
                    List<AIFunctionInfo> functions = functionList;
                    if (functions != null) {
                        functions.clear();
                    }
                    // The built-in default entry always sits at index 0, with id 0 and control-net
                    // type "0". It is the fallback selection below.
                    functionList.add(new AIFunctionInfo(Integer.valueOf(R.mipmap.iv_ai_default), Integer.valueOf(0), null, "默认生图", null, null,
                            null, "0", "智能图生图，相关度越高，生成图片与原图越相似", true, true, true, true));
                    functionList.addAll(functionsFromServer);
                    // 移除当前渠道隐藏的功能
                    if (SessionState.homeFunConfig != null) {
                        // Hidden function ids for the current channel are compared as text with
                        // each function id.
                        List hiddenIds = AIPaintingActivity.getHiddenFunctionIds(AIPaintingActivity.this, AppTu.getInstance().getChannel());
                        if (hiddenIds != null) {
                            for (int i = 0; i < hiddenIds.size(); i++) {
                                for (int u = 0; u < functionList.size(); u++) {
                                    if (((String) hiddenIds.get(i)).equals(String.valueOf(functionList.get(u).getId()))) {
                                        functionList.remove(u);
                                    }
                                }
                            }
                        }
                    }

                    // The adapter is refreshed after the list has been rebuilt.
                    AIPaintingActivity.getFunctionAdapter(AIPaintingActivity.this).notifyDataSetChanged();

                    // The redo record's control-net type becomes the default type. Non-numeric
                    // text is ignored and the previous default stays.
                    try {
                        if (AIPaintingActivity.getRepairedPic(AIPaintingActivity.this) != null
                                && AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getControlNetType() != null
                                && !TextUtils.isEmpty(AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getControlNetType())) {
                            AIPaintingActivity.setDefaultControlNetType(AIPaintingActivity.this,
                                    Integer.parseInt(AIPaintingActivity.getRepairedPic(AIPaintingActivity.this).getControlNetType()));
                        }
                    } catch (NumberFormatException e) {
                    }
                    // With a default type other than -1, the function whose control-net type
                    // matches it is selected, and the last match wins. With -1, the built-in entry
                    // at index 0 is used.
                    if (AIPaintingActivity.getDefaultControlNetType(AIPaintingActivity.this) != -1) {
                        for (int i = 0; i < functionList.size(); i++) {
                            if (functionList.get(i).getControlNetType().equals(String.valueOf(AIPaintingActivity.getDefaultControlNetType(AIPaintingActivity.this)))) {
                                AIPaintingActivity.setSelectedFunction(AIPaintingActivity.this, functionList.get(i));
                            }
                        }
                    } else {
                        AIPaintingActivity.setSelectedFunction(AIPaintingActivity.this, functionList.get(0));
                    }

                    AIPaintingActivity.refreshLoraList(AIPaintingActivity.this);
                    // Functions with ids 2, 5 and 9 carry JSON array templates. They fill the
                    // source image URLs, the extend list and the code list.
                    AIFunctionInfo codeFunction = null;
                    AIFunctionInfo extendFunction = null;
                    AIFunctionInfo sourceFunction = null;
                    for (int i = 0; i < functionList.size(); i++) {
                        if (functionList.get(i).getId().intValue() == 2) {
                            sourceFunction = functionList.get(i);
                        }

                        if (functionList.get(i).getId().intValue() == 5) {
                            extendFunction = functionList.get(i);
                        }

                        if (functionList.get(i).getId().intValue() == 9) {
                            codeFunction = functionList.get(i);
                        }
                    }

                    // Each template entry is parsed into an ExtendInfo. A JSON error stops the
                    // parse, but the entries parsed before it are kept.
                    if (extendFunction != null) {
                        String extaList = extendFunction.getTemplate();
                        try {
                            JSONArray jsonArray = new JSONArray(extaList);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ExtendInfo extendInfo = new Gson().fromJson(jsonObject.toString(), ExtendInfo.class);
                                AIPaintingActivity.getExtendList(AIPaintingActivity.this).add(extendInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The first extend entry becomes the current extend info.
                    if (AIPaintingActivity.getExtendList(AIPaintingActivity.this) != null && AIPaintingActivity.getExtendList(AIPaintingActivity.this).size() > 0) {
                        AIPaintingActivity.setExtendInfo(AIPaintingActivity.this, (ExtendInfo) AIPaintingActivity.getExtendList(AIPaintingActivity.this).get(0));
                        extendAdapter.notifyDataSetChanged();
                    }

                    if (sourceFunction != null) {
                        String extaList2 = sourceFunction.getTemplate();
                        try {
                            JSONArray jsonArray = new JSONArray(extaList2);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each source template entry must have "source_img_url". A missing
                                // key stops the remaining entries, and the adapter is then not
                                // refreshed.
                                AIPaintingActivity.getSourceImageUrls(AIPaintingActivity.this).add(jsonObject.getString("source_img_url"));
                            }
                            if (sourceAdapter != null) {
                                sourceAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Each code template entry is parsed into an AICodeInfo. The adapter is
                    // refreshed only if the whole array parses.
                    if (codeFunction != null) {
                        String extaList3 = codeFunction.getTemplate();
                        try {
                            JSONArray jsonArray = new JSONArray(extaList3);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                AICodeInfo codeInfo = new Gson().fromJson(jsonObject.toString(), AICodeInfo.class);
                                AIPaintingActivity.getAiCodesOf(AIPaintingActivity.this).add(codeInfo);
                            }
                            if (codeAdapter != null) {
                                codeAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }
}
