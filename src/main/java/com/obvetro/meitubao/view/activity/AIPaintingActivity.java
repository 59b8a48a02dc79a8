package com.obvetro.meitubao.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.Infos.AICodeInfo;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.DetailsInfo;
import com.obvetro.meitubao.Infos.ExtendInfo;
import com.obvetro.meitubao.Infos.LateLoraInfo;
import com.obvetro.meitubao.Infos.LateModelInfo;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.PaintingBehaviorInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TabInfo;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.recy.PagerGridLayoutManager;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.MyLayoutManager;
import com.obvetro.meitubao.view.ui.NewPaintingModelAdapter;
import com.obvetro.meitubao.view.ui.PaintingHistoryop;
import com.obvetro.meitubao.view.ui.PaintingHistoryopShun;
import com.obvetro.meitubao.view.ui.dialog.CaptchaDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.LoraGuideDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.dialog.PointsDialog;
import com.obvetro.meitubao.view.ui.dialog.ResultantDialog;
import com.obvetro.meitubao.view.ui.dialog.SeedDialog;
import com.obvetro.meitubao.view.ui.pop.ImageSourcePopup;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.pop.RanndomDescribePop;
import com.obvetro.meitubao.view.ui.spinner.NiceSpinner;
import com.obvetro.meitubao.view.ui.textbannerlibrary.TextBannerView2;
import com.obvetro.meitubao.view.ui.view.KeyWordAiInputView;
import com.obvetro.meitubao.view.ui.view.MineScrollView;
import com.obvetro.meitubao.view.ui.view.PasteEditText;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleController;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.makeramen.roundedimageview.RoundedImageView;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AIPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, LoraSortPop.SelectListener, LoraSearchPop.SelectListener, ModelSortPop.OnSortSelectListener, ModelSearchPop.SelectionListener, RandomThemePop.DismissListener, MessageListener {

    public interface ModelClickListener {
        void onModelClick(View view, RectF rect, ModelInfo info);
    }

    public class UpdateNumberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this one action calls updateNumber. Any other action delivered to the receiver
            // is ignored.
            if (AIPaintingActivity.matchesAction(AIPaintingActivity.this, intent.getAction(),
                    "com.obvetro.meitubao.UpdateNumberBroadcast")) {
                AIPaintingActivity.this.updateNumber();
            }
        }
    }

    /**
     * A label with two integer values.
     */
    public class LabeledValues {
        /**
         * The values are boxed Integers and may be null. Unboxing a null from getFirst or
         * getSecond into an int throws NullPointerException.
         */
        public String label;
        public Integer first;
        public Integer second;

        public LabeledValues(String label, Integer first, Integer second) {
            this.label = label;
            this.first = first;
            this.second = second;
        }

        public Integer getFirst() {
            return first;
        }

        public Integer getSecond() {
            return second;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * These static fields are shared by every instance of this activity and outlive any single
     * one.
     */
    public static String lastPrompt = "";
    public static ConstraintLayout sharedContentLayout;
    public static boolean firstPaintFlag;
    /**
     * MAX_LORA_STACK is static but not final, so it can be reassigned at run time. It is separate
     * from the per-instance maxLoraCount, which starts at 3.
     */
    public static int MAX_LORA_STACK = 6;
    public ConstraintLayout rootLayout;
    public RepairedPIC repairedPic;
    public ConstraintLayout hintLayout;
    public ConstraintLayout aiCodeLayout;
    public TextView titleText;
    public ConstraintLayout bgLayout;
    public UpdateNumberBroadcast updateNumberReceiver;
    public TextView subtitleText;
    public ConstraintLayout controlLayout;
    public EditText promptEditText;
    public ConstraintLayout batchLayout;
    public int columnCount;
    public TextView headerText;
    public ConstraintLayout extendLayout;
    public com.app.hubert.guide.core.Controller guideController;
    public ConstraintLayout heliLayout;
    public ConstraintLayout bottomPanel;
    public ConstraintLayout contentLayout;
    public ConstraintLayout colorPanel;
    public String modelName;
    public ConstraintLayout sharedControlLayout;
    public LoraGuideDialog loraGuideDialog;
    public TextView descText;
    public RecyclerView functionRecycler;
    public ConstraintLayout cfgLayout;
    public RecyclerView extendRecycler;
    public TextView correlationLabel;
    public RecyclerView shapeRecycler;
    public RecyclerView codeList;
    public RecyclerView extendList;
    public TextView amountText;
    public AIFunctionInfo currentFunctionInfo;
    public TextView costText;
    public LoraSortPop loraSortPop;
    public AdProgressDialog adProgressDialog;
    public ModelInfo selectedModel;
    public TextView descriptionText;
    public Animation loadingAnimation;
    public ModelSortPop modelSortPop;
    public PayOrAdDialog payOrAdDialog;
    public LateModelInfo lastModelInfo;
    public View anchorView;
    public PointsDialog pointsDialog;
    public ConstraintLayout keyPanel;
    public ConstraintLayout layoutNegativeBox;
    public LoraSearchPop loraSearchPop;
    public ConstraintLayout footerPanel;
    public ConstraintLayout footerLayout;
    public String currentStyle;
    public RandomThemePop randomThemePop;
    public ConstraintLayout layoutV3;
    public TextView countLabel;
    public ModelSearchPop modelSearchPop;
    public TextView tipText;
    public ConstraintLayout detailLayout;
    public TextBannerView2 bannerView;
    public LoadingDialog2 loadingDialog;
    public ConstraintLayout paintingLayout;
    public TextView exampleText;
    public com.app.hubert.guide.core.Controller guideHelper;
    public DoodleView doodleView;
    public String lastKeyword;
    public NewPaintingLoraAdapter loraAdapter;
    public RecyclerView collectLoraRecycler;
    public TextView loraNameText;
    public PaintingBehaviorInfo behaviorInfo;
    public MyLayoutManager myLayoutManager;
    public ConstraintLayout bottomLayout;
    public String lastStyle;
    public ImageView arrowIcon;
    public ISwitch toggleSwitch;
    public GridLayoutManager gridLayoutManager;
    public String secondKeyword;
    public PaintingStatusDialog paintingStatusDialog;
    public ImageView addImage;
    public String currentPrompt;
    public Bitmap maskBitmap;
    public ImageView closeButton;
    public CenterLayoutManager centerLayoutManager;
    public ImageView backImage;
    public CenterLayoutManager tabLayoutManager;
    public String imagePath;
    public ImageView cancelButton;
    public RanndomDescribePop describePop;
    public DoodleController doodleController;
    public MineScrollView scrollView;
    public ImageView deleteImage;
    public RecyclerView collectModelRecycler;
    public TextView countText;
    public ImageView clearImage;
    public PasteEditText promptInput;
    public TextView numberText;
    public ConstraintLayout errorLayout;
    public SourceHolderAdapter sourceAdapter;
    public TextView hintText;
    public ConstraintLayout filterLayout;
    public ModelInfo lastModel;
    public ImageView closeImage;
    public CodeAdapter codeAdapter;
    public TextView ratioText;
    public ConstraintLayout gradientLayout;
    public LinearLayout dotsLayout;
    public PayOrAdDialog payDialog;
    public ConstraintLayout extraLayout;
    public TextView faceText;
    public ConstraintLayout extraPanel;
    public int codeIndex;
    public PagerGridLayoutManager pageLayoutManager;
    public TextView descHintText;
    public ConstraintLayout topLayout;
    public int currentModelIndex;
    public ConstraintLayout paintingGuideLayout;
    public TextView noticeText;
    public ConstraintLayout descPanel;
    public NiceSpinner samplingSpinner;
    public TextView brushText;
    public ConstraintLayout drawingLayout;
    public ExtendInfo extendInfo;
    public Bitmap resultBitmap;
    public LinearLayout modelContainer;
    public ConstraintLayout describePanel;
    public EditText seedEdit;
    public TextView eraseText;
    public ConstraintLayout referLayout;
    public ConstraintLayout previewLayout;
    public SeekBar cfgSeek;
    public ImageView iconImage;
    public CaptchaDialog captchaDialog;
    public NewPaintingModelAdapter modelAdapter;
    public ConstraintLayout completeLayout;
    public SeekBar correlationSeek;
    public ImageView hdHintImage;
    public ImageView backIcon;
    public String originalPath;
    public RecyclerView modelRecyclerView;
    public ConstraintLayout emptyLayout;
    public TextView cfgText;
    public Button codeButton;
    public String batchText;
    public ConstraintLayout detailPanel;
    public ConstraintLayout paintingGuidePanel;
    public TextView cfgValueText;
    public TextView sampleText;
    public CenterLayoutManager functionLayoutManager;
    public ConstraintLayout styleLayout;
    public ExecuteDialog executeDialog;
    public ConstraintLayout labelLayout;
    public SeekBar brushSeekBar;
    public ConstraintLayout batchPanel;
    public TextView countView;
    public CommonDialog commonDialog;
    public PaintingHistoryop historyView;
    public RoundedImageView roundedPreview;
    public ConstraintLayout albumLayout;
    public TextView batchTextView;
    public TextView scaleText;
    public ImageView checkImage;
    public PaintingHistoryopShun historyViewShun;
    public ConstraintLayout finishLayout;
    public TextView sizeLabel;
    public TextView describeText;
    public ResultantDialog resultDialog;
    public SeedDialog seedDialog;
    public ConstraintLayout tagLayout;
    public ConstraintLayout actionEntry;
    public ImageView clearImageView;
    public SeekBar scaleSeek;
    public ImageView previewImage;
    public ConstraintLayout collectModelLayout;
    public ImageView imgFastSpeed;
    public View divider;
    public ImageSourcePopup imagePopup;
    public ImageView clearIcon;
    public ImageView speedIcon;
    public View separator;
    public ImageSourcePopup sourcePopup;
    public ImageView deleteIcon;
    public ConstraintLayout collectLoraLayout;
    public View overlayView;
    public ImageView cropImage;
    public ISwitch enhanceSwitch;
    public ConstraintLayout sideLayout;
    public KeyWordAiInputView keywordInput;
    public LinearLayout tabContainer;
    public ImageView hideImage;
    public EditText editKeyword;
    public SelectLoraHolderAdapter selectLoraAdapter;
    public RepairedPIC jumpRepairedPic;
    public ConstraintLayout cfgContainer;
    public ImageView checkedImage;
    public ImageView daubImage;
    public ConstraintLayout faceSwapLayout;
    public ImageView selectImage;
    public LinearLayout loraContainer;
    public ConstraintLayout faceLayout;
    public ImageView downArrowImage;
    public RecyclerView collectionRecyclerView;
    public LayoutInflater inflater;
    public ConstraintLayout moreLayout;
    public String samplerName;
    public ImageView heliImage;
    public TextView modelNameText;
    public TextView aiText;
    public ConstraintLayout addLayout;
    public TextView loraTitleText;
    public ConstraintLayout deleteLayout;
    public final int permissionRequestCode;
    public boolean isLoading;
    public int batchCount;
    public String defaultCode;
    public int selectedIndex;
    public String currentFunction;
    public FunctionAdapter functionAdapter;
    public final int msgRefresh;
    public String taskId;
    public final int msgModelsLoaded;
    public final int msgLorasLoaded;
    public final int msgTabsLoaded;
    public final int msgPointsLoaded;
    public final int msgCropResult;
    public final int msgUploadDone;
    public boolean isGenerating;
    public final int msgPaintStart;
    public final int msgPaintProgress;
    public final int msgPaintDone;
    public final int msgImagesDownloaded;
    public final int msgPaintFailed;
    public final int msgQueueUpdate;
    public final int msgTaskStatus;
    public final int msgHistoryLoaded;
    public final int msgExtendLoaded;
    public List<ExtendInfo> extendInfos;
    public String currentKeyword;
    public final int msgFunctionsLoaded;
    public final int msgRefreshDone;
    public final int msgCodesLoaded;
    public final int msgLabelsLoaded;
    public final int msgSourceLoaded;
    public final int msgDetailLoaded;
    public final int msgCollectLoaded;
    public final int msgLateLoaded;
    public final int msgSeedLoaded;
    public final int msgFaceLoaded;
    public final int msgFaceDone;
    public final int msgFaceFailed;
    public final MainHandler mainHandler;
    public List<ModelInfo> modelList;
    public List<LoraInfo> allLoras;
    public String extendText;
    public String nullString;
    public boolean advancedOpen;
    public int stylizeValue;
    public int currentMode;
    public String currentCount;
    public boolean isVisible;
    public boolean isEditing;
    public final String extraPicBeanKey;
    public int lastSelectedIndex;
    public RepairedPIC selectedRepairedPic;
    public boolean dialogDismissed;
    public final int msgGuideShow;
    public final int msgGuideHide;
    public int maxLoraCount;
    public List<List<ModelInfo>> modelGroups;
    public List<List<LoraInfo>> loraGroups;
    public List<List<LoraInfo>> allLoraGroups;
    public List<LoraInfo> collectedLoras;
    public List<ModelInfo> collectedModels;
    public List<LabeledValues> valueOptions;
    public int tabIndex;
    public boolean isBatch;
    public List<DetailsInfo> detailsList;
    public LabelAdapter labelAdapter;
    public ShapeAdapter shapeAdapter;
    public String pendingPrompt;
    public String pendingNegative;
    public List<LoraInfo> selectedLoras;
    public ExtendAdapter extendAdapter;
    public boolean enhance;
    public int generateTotal;
    public int generatedNumber;
    public Bitmap sourceBitmap;
    public boolean isUploading;
    public boolean faceEditorEnabled;
    public List<LoraInfo> chosenLoras;
    public String seedText;
    public int batchIndex;
    public int generateCount;
    public int pendingCount;
    public int costPerImage;
    public List<LateLoraInfo> lateLoras;
    public String faceSwapPath;
    public int startIndex;
    public int endIndex;
    public final int modeText;
    public final int modeImage;
    public final int modeDoodle;
    public final int modeFaceSwap;
    public final int modeExtend;
    public final int modeRepair;
    public final int modeErase;
    public final int modeHd;
    public final int modeCode;
    public final int modeStyle;
    public boolean isSearching;
    public int retryCount;
    public ArrayAdapter arrayAdapter;
    public long lastClickTime;
    public final int maxPointsPerCall;
    public List<AIFunctionInfo> functionList;
    public int selectedCodeIndex;
    public int selectedSourceIndex;
    public List<ImageView> imageViews;
    public List<String> imageUrls;
    public List<AICodeInfo> codeInfos;
    public String lastPathText;
    public List<TabInfo> tabInfos;
    public List<DetailsInfo> extraDetails;
    public List<String> keywords;
    public boolean detailEnabled;
    public boolean isCompleted;
    public String aiPrompt;
    public String styleName;
    public final int requestAlbum;
    public final int requestCamera;
    public final int requestFaceAlbum;
    public final int requestDoodleAlbum;
    public final int requestExtendAlbum;
    public final int requestRepairAlbum;
    public final int requestCrop;
    public final int requestFaceCrop;
    public AIFunctionInfo selectedFunctionInfo;
    public boolean firstShow;

    public AIPaintingActivity() {
        // Handler message codes (the msg fields) and activity request codes (the request fields)
        // share some numbers, such as 258 and 261 to 265. They travel through separate channels,
        // Message.what and onActivityResult, so they only clash if used in the wrong one.
        permissionRequestCode = 4145;
        isLoading = false;
        batchCount = 3;
        defaultCode = "66";
        // Index fields that start at -1 begin below any valid list position.
        selectedIndex = -1;
        currentFunction = null;
        functionAdapter = new FunctionAdapter();
        msgRefresh = 258;
        taskId = null;
        msgModelsLoaded = 260;
        msgLorasLoaded = 261;
        msgTabsLoaded = 262;
        msgPointsLoaded = 263;
        msgCropResult = 264;
        msgUploadDone = 265;
        isGenerating = false;
        msgPaintStart = 273;
        msgPaintProgress = 274;
        msgPaintDone = 275;
        msgImagesDownloaded = 277;
        msgPaintFailed = 278;
        msgQueueUpdate = 279;
        msgTaskStatus = 280;
        msgHistoryLoaded = 288;
        msgExtendLoaded = 289;
        extendInfos = new ArrayList<>();
        currentKeyword = "";
        msgFunctionsLoaded = 290;
        msgRefreshDone = 259;
        msgCodesLoaded = 291;
        msgLabelsLoaded = 292;
        msgSourceLoaded = 293;
        msgDetailLoaded = 294;
        msgCollectLoaded = 295;
        msgLateLoaded = 296;
        msgSeedLoaded = 297;
        msgFaceLoaded = 321;
        msgFaceDone = 322;
        msgFaceFailed = 323;
        // The handler is created with the activity object, before onCreate, so background work
        // such as downloadImages can always post to it.
        mainHandler = new MainHandler(this, null);
        modelList = new ArrayList<>();
        allLoras = new ArrayList<>();
        extendText = "";
        // nullString is the four-letter text "null", not a null reference.
        nullString = "null";
        advancedOpen = false;
        stylizeValue = 0;
        currentMode = 0;
        currentCount = "0";
        isVisible = true;
        isEditing = false;
        extraPicBeanKey = "extra_pic_bean";
        lastSelectedIndex = -1;
        selectedRepairedPic = null;
        dialogDismissed = false;
        msgGuideShow = 304;
        msgGuideHide = 305;
        maxLoraCount = 3;
        modelGroups = new ArrayList<>();
        loraGroups = new ArrayList<>();
        allLoraGroups = new ArrayList<>();
        collectedLoras = new ArrayList<>();
        collectedModels = new ArrayList<>();
        valueOptions = new ArrayList<>();
        tabIndex = 0;
        isBatch = false;
        detailsList = new ArrayList<>();
        labelAdapter = new LabelAdapter();
        shapeAdapter = new ShapeAdapter();
        pendingPrompt = null;
        pendingNegative = null;
        selectedLoras = new ArrayList<>();
        extendAdapter = new ExtendAdapter();
        enhance = false;
        generateTotal = 0;
        generatedNumber = 0;
        sourceBitmap = null;
        isUploading = false;
        faceEditorEnabled = false;
        chosenLoras = new ArrayList<>();
        seedText = "0";
        batchIndex = 0;
        generateCount = 1;
        pendingCount = 1;
        costPerImage = 100;
        lateLoras = new ArrayList<>();
        faceSwapPath = null;
        startIndex = -1;
        endIndex = -1;
        // Mode values skip 3. Code that compares currentMode against these fields should not
        // assume the values run without gaps.
        modeText = 0;
        modeImage = 1;
        modeDoodle = 2;
        modeFaceSwap = 4;
        modeExtend = 5;
        modeRepair = 6;
        modeErase = 7;
        modeHd = 8;
        modeCode = 9;
        modeStyle = 10;
        isSearching = false;
        retryCount = 0;
        arrayAdapter = null;
        lastClickTime = 0L;
        maxPointsPerCall = 4375;
        functionList = new ArrayList<>();
        selectedCodeIndex = -1;
        selectedSourceIndex = -1;
        imageViews = new ArrayList<>();
        imageUrls = new ArrayList<>();
        codeInfos = new ArrayList<>();
        lastPathText = "";
        tabInfos = new ArrayList<>();
        extraDetails = new ArrayList<>();
        keywords = new ArrayList<>();
        detailEnabled = false;
        isCompleted = false;
        aiPrompt = null;
        styleName = null;
        requestAlbum = 256;
        requestCamera = 257;
        requestFaceAlbum = 258;
        requestDoodleAlbum = 261;
        requestExtendAlbum = 262;
        requestRepairAlbum = 263;
        requestCrop = 264;
        requestFaceCrop = 265;
        selectedFunctionInfo = null;
        firstShow = true;
    }

    @Override
    public void onModelConfirmed(ModelInfo model) {
        // A null model leaves selectedModel and the option states as they were. The rows are still
        // refreshed against the current selection.
        if (model != null) {
            selectedModel = model;
            updateOptionStates();
        }
        // Every model row has its own recycler and adapter, and each one is given the same
        // selectedModel so all rows agree.
        int childCount = modelContainer.getChildCount();
        for (int j = 0; j < childCount; j++) {
            LinearLayout linearLayout = modelContainer.getChildAt(j).findViewById(R.id.lin_main);
            RecyclerView modelRecycler = null;
            if (linearLayout != null) {
                modelRecycler = linearLayout.findViewById(R.id.rv_model);
            }
            // Each row is expected to hold R.id.lin_main containing R.id.rv_model, backed by a
            // NewPaintingModelAdapter and a LinearLayoutManager. The casts here and below depend
            // on that layout.
            NewPaintingModelAdapter adapter = (NewPaintingModelAdapter) modelRecycler.getAdapter();
            adapter.setSelectedModel(selectedModel);
            int position = adapter.indexOfModel(selectedModel);
            // Only a position above 0 is scrolled with an offset. scrollToPositionWithOffset puts
            // that item 130 pixels from the start edge, so position 5 lands 130 px in. A result of
            // 0 or below resets the row to its first item.
            if (position > 0) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) modelRecycler.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(position, 130);
            } else {
                modelRecycler.scrollToPosition(0);
            }
        }
        updateFaceEditorUi(false);
    }

    private boolean onScrollTouch(View view, MotionEvent event) {
        // Returning false leaves the event unconsumed, so normal touch handling still runs. While
        // completeLayout is visible, every event except ACTION_UP asks scrollView and its
        // ancestors not to intercept, so the inner view keeps the gesture. ACTION_UP clears the
        // request so later gestures scroll normally.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            scrollView.requestDisallowInterceptTouchEvent(false);
        }else {
            if (completeLayout.getVisibility() == View.VISIBLE) {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        }
        return false;
    }

        /**
            下载图片资源
         */
        private void downloadImages(List urls,List bitmaps) {
            // Each URL is fetched with a blocking HttpURLConnection, so this must run off the main
            // thread, where Android throws NetworkOnMainThreadException. A URL that fails on its
            // own is skipped, and the loop goes on to the next one.
            for (String url : (List<String>)urls) {
                URL imgUrl = null;
                try {
                    // If the URL is malformed, imgUrl stays null and the download step below is
                    // skipped for it.
                    imgUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if (imgUrl != null) {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        // decodeStream returns null for data it cannot decode, and that null is
                        // still added to the list. Receivers must expect null entries as well as a
                        // list shorter than urls. For example, with 3 URLs where the second throws
                        // IOException, bitmaps gets 2 entries, and the second entry comes from the
                        // third URL.
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        bitmaps.add(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The message is always sent, even when every download failed and the list is empty.
            // 277 is the same value as msgImagesDownloaded. message.obj holds the caller's own
            // list object, so that list should not be changed after this point.
            Message message = mainHandler.obtainMessage();
            message.what = 277;
            message.obj = bitmaps;
            mainHandler.sendMessage(message);
        }

    /**
     * The cropped image is written to savePath, and the result comes back through onActivityResult
     * under request code 264. The file name is the current time in milliseconds, so each call gets
     * a new file unless two calls fall in the same millisecond.
     */
    public void startCropActivity(String originalPath) {
        //准备裁剪后图片保存地址
        String cropPath = new File(StorageUtils.getExternalOrInternalDir("temp_pic")
                , System.currentTimeMillis() + ".png").getAbsolutePath();
        Intent intent = new Intent(this, com.obvetro.meitubao.view.activity.CropActivity.class);
        intent.putExtra("path", originalPath);
        intent.putExtra("savePath", cropPath);
        intent.putExtra("need_square", false);
        intent.putExtra("need_whole", true);
        // 264 is written as a literal here and matches requestCrop. Keep the two in step.
        startActivityForResult(intent, 264);
        // overridePendingTransition affects only the transition started just before it, so it must
        // stay directly after startActivityForResult.
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

}
