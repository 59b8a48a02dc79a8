package com.obvetro.meitubao.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Message;
import android.view.Gravity;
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
import android.os.Handler;
import android.text.TextUtils;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.database.MessageDao;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AdDisplayPolicy;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.NewModelDialog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.LoraDTO;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.utils.UserUtils;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.widget.FrameLayout;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnLayoutInflatedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.ui.view.RadiuImageView;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import androidx.annotation.NonNull;
import com.obvetro.meitubao.utils.recy.PagerConfig;
import com.obvetro.meitubao.utils.recy.PagerGridSnapHelper;
import com.obvetro.meitubao.utils.PrefsHelper;
import java.text.DecimalFormat;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleColor;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleShape;
import com.obvetro.meitubao.view.ui.view.doodle.PenType;
import android.graphics.Canvas;
import android.graphics.Paint;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleCallback;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleTouchDetector;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodlePen;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import com.obvetro.meitubao.adManage.util.DisplayUtils;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import com.obvetro.meitubao.Infos.CreateCombinationsInfo;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.ScrollViewListener;
import com.obvetro.meitubao.view.ui.spinner.OnSpinnerItemSelectedListener;
import com.google.gson.JsonSyntaxException;
import com.obvetro.meitubao.view.ui.view.guideview.DensityUtil;
import com.obvetro.meitubao.connect.ConnectionManager;
import com.obvetro.meitubao.Infos.PointsNumberInfo;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.nightmodel.NightModeInflater;
import com.obvetro.meitubao.view.ui.ChoiceDialog;
import com.obvetro.meitubao.view.ui.LibraryDialog;
import com.obvetro.meitubao.view.ui.dialog.ImagePreviewDialog;
import android.content.res.AssetManager;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.obvetro.meitubao.Infos.RandomThemeInfo;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.DateUtils;
import com.obvetro.meitubao.utils.PolicyDialogHelper;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.view.ui.PaintingPanel;
import com.umeng.analytics.MobclickAgent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import androidx.core.content.ContextCompat;
import com.obvetro.meitubao.Infos.FreePaintingInfo;
import com.obvetro.meitubao.view.ui.view.highlight.HighlightOverlayView;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleElement;
import android.app.Activity;
import android.view.animation.DecelerateInterpolator;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;
import java.lang.ref.WeakReference;
import android.content.ComponentName;
import com.obvetro.meitubao.Infos.FreeCount;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.view.ui.RoundRectDrawable;
import java.util.Iterator;
import java.util.Map;
import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import java.io.FileOutputStream;
import android.text.style.ImageSpan;

/**
 * AI绘图页
 * Screen for the AI painting functions. It listens to the canvas, the Lora and model sort and
 * search pops, the random-theme pop and incoming messages.
 * This one activity is the listener for clicks, doodle events, lora and model sort and search
 * pops, theme pop dismissal and messages, so all of these callbacks land here.
 * Painting screen: the user picks an AI function, paints a mask over the source image in a
 * DoodleView, and each stroke commit starts a generation task. Workers report back through the UI
 * handler, with 293 carrying an inpaint result, 294 a function list, and 264 or 295 a failure.
 * Painting screen that lists base models and, per model version, rows of LoRAs. It restores
 * earlier generation settings and keeps the collected models and LoRAs in sync with saved
 * preferences.
 * Screen that hosts the doodle canvas, the model and LoRA lists and several popups. It registers
 * itself as the listener for each of these, so every callback below reads and changes this
 * activity's own fields.
 * AI创作页面
 */
public class AIPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, LoraSortPop.SelectListener, LoraSearchPop.SelectListener, ModelSortPop.OnSortSelectListener, ModelSearchPop.SelectionListener, RandomThemePop.DismissListener, MessageListener {

    /**
     * 自定义监听器接口，用于在找到模型位置后回调
     * Receives the clicked view, its status-bar-adjusted rect and its model.
     */
    public interface ModelClickListener {
        void onModelClick(View view, RectF rect, ModelInfo info);
    }

    public class UpdateNumberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this one action calls updateNumber. Any other action delivered to the receiver
            // is ignored.
            if (AIPaintingActivity.this.isSameString(intent.getAction(), "com.obvetro.meitubao.UpdateNumberBroadcast")) {
                AIPaintingActivity.this.updateCostPoints();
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

    // 上次生成时使用的提示词
    /**
     * These static fields are shared by every instance of this activity and outlive any single
     * one.
     */
    public static String lastPrompt = "";
    public static ConstraintLayout sharedContentLayout;

    /**
     * This flag is static, so it is shared by every instance and survives recreation of the
     * activity.
     */
    public static boolean firstPaintFlag;//闪绘Tip标识
    /**
     * MAX_LORA_STACK is static but not final, so it can be reassigned at run time. It is separate
     * from the per-instance maxLoraCount, which starts at 3.
     * This is read both by the selection limit check and by the limit toast, so changing it
     * changes both.
     * Upper bound on simultaneously selected styles. Both the check and the toast read it.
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
    /**
     * 新手引导
     */
    public Controller guideController;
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
    public LoraSortPop loraSortPop;//排序
    public AdProgressDialog adProgressDialog;
    public ModelInfo selectedModel;// 记录当前选中的模型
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
    public PayOrAdDialog loadingDialog;
    public ConstraintLayout paintingLayout;
    public TextView exampleText;
    public Controller guideHelper;
    public DoodleView doodleView; //涂鸦组件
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
    // UI 引用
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
    public LinearLayout modelContainer;//选择的模型列表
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
    public SelectLoraHolderAdapter selectLoraAdapter;//选中的Lora Adapter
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
    public boolean isLoading;//加载中表示
    public int batchCount;
    public String defaultCode;
    public int selectedIndex;
    public AIFunctionInfo currentFunction;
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
    // UI交互 Handler
    public final ActivityHandler mainHandler;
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
    // 数据源
    public List<ModelInfo> collectedModels;
    public List<LabeledValues> valueOptions;
    public int tabIndex;
    public boolean isBatch;
    public List<DetailsInfo> detailsList;
    public LabelAdapter labelAdapter;
    public ShapeAdapter shapeAdapter;//shape 属性
    public String pendingPrompt;
    public String pendingNegative;
    public List<LoraInfo> selectedLoras;
    public ExtendAdapter extendAdapter;//extend 属性
    public boolean enhance;
    public int generateTotal;
    public int generatedNumber;
    public Bitmap sourceBitmap; //原图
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
    public List<AIFunctionInfo> functionList;//服务器功能列表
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
        // Rows of this screen are paintings (type 3), which the gallery's painting search lists.
        resourceType = 3;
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
        mainHandler = new ActivityHandler(this);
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
        selectedLoras2 = new ArrayList<>();
        paintedLoras = new ArrayList<>();
        shapeItems = new ArrayList<>();
        freeImageUrls = new ArrayList<>();
        detailsList2 = new ArrayList<>();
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
        firstIndex = -1;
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
        startActivityForResult(intent, requestCrop);
        // overridePendingTransition affects only the transition started just before it, so it must
        // stay directly after startActivityForResult.
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }


    // 为 true 时，生成前需等待绘画环境就绪
    public static boolean requireEnvReady;
    public ConstraintLayout promptLayout;
    public ConstraintLayout loraLayout;
    public String taskID;
    public ConstraintLayout daubLayout;
    public ConstraintLayout generateButton;
    public ExecuteDialog waitDialog;
    public ConstraintLayout bannerLayout;
    public int requestCodeAlbum;
    public String negativePrompt;
    public int requestCodeCamera;
    public int requestCodeCrop;
    // 绘画环境是否已就绪
    public boolean envReady;
    public int requestCodeReference;
    public int requestCodeControlNet;
    public String defaultCostPoints;
    public List<LoraInfo> selectedLoras2;
    public int selectedModelIndex;
    public int requestCodeLogin;
    public int requestCodePay;
    public int requestCodeLora;
    public int requestCodeModel;
    public int requestCodeMask;
    public String referenceImagePath;

    // 点击生成：校验登录/手机号绑定与模型数据后进入扣点流程
    public final void onGenerateClick() {
        // With the offline cache enabled, only the dialog is shown and no generation happens.
        if (AppConfig.isOfflineCacheEnabled) {
            ExecuteDialog dialog = waitDialog;
            if (dialog != null) {
                dialog.showDialog();
            }
        } else {
            String phoneNumber = UserSessionManager.getCurrentUser().getPhoneNumber();
            boolean isHuawei = AppUtil.getMetaDataString("UMENG_CHANNEL").equals("huawei");
            // On the huawei channel, a user without a phone number is sent to one-key login
            // instead of generating.
            if (TextUtils.isEmpty(phoneNumber) && isHuawei) {
                OneKeyLoginUtil.startOneKeyLogin(this);
            } else {
                // Only a VIP without a phone number triggers the bind dialog, and only when both
                // flags are set. Dismissing it starts login, and this click never generates.
                if (UserSessionManager.isVip() && TextUtils.isEmpty(phoneNumber) && AppConfig.isShowTutorialEnabled
                        && AppPrefs.getInstance().getBoolean("BIND_PHONE")) {
                    new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {
                        }
                        @Override
                        public void onDismiss() {
                            OneKeyLoginUtil.startOneKeyLogin(AIPaintingActivity.this);
                        }
                    }, AppConfig.tempCounter).show();
                    return;
                }
                // Empty model groups never generate. envReady then tells a failed load apart from
                // one still running.
                if (modelGroups.size() != 0) {
                    if (requireEnvReady) {
                        if (envReady) {
                            // The event is reported on a pool thread, and every exception is
                            // swallowed so reporting can never block or break generation.
                            ThreadPoolOperator.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String label = "";
                                        try {
                                            label = UserSessionManager.getCurrentUser().getLabel();
                                        } catch (Exception e) {
                                        }
                                        MeituApi.getInstance().reportFunctionClick("首次绘画点击生成画作" + label);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            String currentPrompt = promptEditText.getText().toString();
                            // An empty previous or current prompt always counts as changed, so an
                            // empty prompt never triggers the repeat confirmation.
                            boolean promptChanged = TextUtils.isEmpty(lastPrompt) || TextUtils.isEmpty(currentPrompt)
                                    || !lastPrompt.equals(currentPrompt);
                            // The stored name is compared with selectedModel.getModelName(), so
                            // both fields must hold the same kind of name for a repeat to be
                            // detected.
                            boolean modelChanged = lastModelInfo == null || TextUtils.isEmpty(lastModelInfo.getName())
                                    || selectedModel == null || !lastModelInfo.getName().equals(selectedModel.getModelName());
                            // Same prompt and same model means a repeat generation, which is
                            // confirmed before points are spent.
                            if (!promptChanged && !modelChanged) {
                                confirmRepeatGenerate();
                            } else {
                                checkPointsAndSubmit();
                            }
                        } else if (modelGroups.isEmpty()) {
                            ToastUtils.showToastInApp("正在加载AI模型数据，请稍候...");
                        } else {
                            ToastUtils.showToastInApp("正在准备绘画环境，请稍候...");
                        }
                    } else {
                        // When the environment is not required, the repeat check is skipped.
                        checkPointsAndSubmit();
                    }
                } else if (envReady) {
                    ToastUtils.showToastInApp("模型数据加载失败，请检查网络连接后重试");
                } else {
                    ToastUtils.showToastInApp("正在初始化中，请稍候~");
                }
            }
        }
    }

    @Override
    public void onMessageReceived() {
        try {
            // The anchor view shows only while unread messages exist. Errors leave it unchanged.
            if ( MessageDao.getInstance().hasUnreadMessages()) {
                    anchorView.setVisibility(View.VISIBLE);
            }else{
                anchorView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    // 延迟拉取“异步结果”（非会员按配置延迟）
    public final void fetchResultWithDelay() {
        DebugLog.info("开始获取结果-延迟" + AppConfig.pendingTaskCount);
        int delay = 0;
        if (!UserSessionManager.isVip()) {
            // Only non-VIP users wait, pendingTaskCount seconds in ms; for example 3 gives 3000
            // ms. VIP users start at once.
            delay = AppConfig.pendingTaskCount* 1000;
        }
        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called from a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.info("开始获取结果-延迟结束");
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                          // taskID is read when the delayed task runs, not when it is scheduled,
                          // so a change during the delay is what gets polled.
                          DebugLog.info("请求的taskID" + AIPaintingActivity.this.taskID);
                        PaintTaskSocket.getInstance().start(AIPaintingActivity.this, AIPaintingActivity.this.taskID, new PaintTaskSocket.TaskListener() {
                            @Override
                            public void onQueued(int position, String taskId) {
                                DebugLog.info("排队"+ position);
                                // Only positive queue positions are posted, as 273 with the
                                // position in arg1.
                                if (position>0) {
                                    Message msg = AIPaintingActivity.this.mainHandler.obtainMessage();
                                    msg.what = 273;
                                    msg.arg1 = position;
                                    AIPaintingActivity.this.mainHandler.sendMessage(msg);
                                }

                            }

                            @Override
                            public void onStarted( String taskId) {
                                AIPaintingActivity.this.mainHandler.sendEmptyMessage(278);
                            }

                            @Override
                            public void onProgress( String progress) {
                                // Socket callbacks arrive off the UI thread, so dialog updates are
                                // posted to it, and they are skipped when no dialog exists.
                                AIPaintingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (AIPaintingActivity.this.makingDialog!=null){
                                            AIPaintingActivity.this.makingDialog.setProcessText(progress);
                                            AIPaintingActivity.this.makingDialog.updateStatus(AIPaintingActivity.this.getString(R.string.paintings_msg));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onPacking() {
                                AIPaintingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (AIPaintingActivity.this.makingDialog!=null){
                                            AIPaintingActivity.this.makingDialog.setProcessText("获取结果中");
                                            AIPaintingActivity.this.makingDialog.updateStatus(AIPaintingActivity.this.getString(R.string.paintings_msg));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onConnected() {
                                AIPaintingActivity.this.mainHandler.sendEmptyMessage(4375);
                            }

                            @Override
                            public void onSuccess(TextToImagInfo info, String taskId) {
                                // A result whose current taskID equals the finished task id is
                                // dropped, so a repeated success for the same task does not post
                                // 263 twice. taskID must be non-null here.
                                if (!AIPaintingActivity.this.taskID.equals(AIPaintingActivity.this.taskKey)) {
                                    // The id reported by the socket replaces the local one before
                                    // 263 is posted.
                                    AIPaintingActivity.this.taskID = taskId;
                                    AIPaintingActivity.this.samplerName=null;
                                    // samplerName takes the first seed_list entry. When that is
                                    // missing or empty it falls back to the prompt text, and it
                                    // stays null if both are empty.
                                    if (null!=info.getSeed_list() && info.getSeed_list().size()>0 ) AIPaintingActivity.this.samplerName = info.getSeed_list().get(0);
                                    if (TextUtils.isEmpty(AIPaintingActivity.this.samplerName) && !TextUtils.isEmpty(AIPaintingActivity.this.seedEdit.getText().toString()))
                                        AIPaintingActivity.this.samplerName = AIPaintingActivity.this.seedEdit.getText().toString();
                                    AIPaintingActivity.this.taskKey = AIPaintingActivity.this.taskID;
                                    DebugLog.info("任务执行成功" + info.getContent());
                                    Message msg = AIPaintingActivity.this.mainHandler.obtainMessage();
                                    msg.what = 263;
                                    msg.obj = info;
                                    AIPaintingActivity.this.mainHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onFailed(String msg, String  taskId) {
                                // Socket failures post 264 with arg1 -1. The empty-id case in
                                // onTaskIdsReceived posts 264 with arg1 left at 0.
                                Message msg2 = AIPaintingActivity.this.mainHandler.obtainMessage();
                                msg2.obj = msg;
                                msg2.arg1 = -1;
                                msg2.what = 264;
                                AIPaintingActivity.this.mainHandler.sendMessage(msg2);
                            }
                        }, AppConfig.connectTimeoutSec);
                    }
                });
            }
        }, delay);
    }

    // 加载本地模型列表，同时异步刷新在线模型
    public final void loadModelList() {
        List<ModelInfo> models = new ArrayList<>();
        try {
            String readData = ResourceFileConfig.getModelFileName();
            if (!TextUtils.isEmpty(readData)) {
                JSONArray jsonArray = new JSONArray(readData);
                JSONObject jsonObject;
                // 解析模型 JSON -> ModelInfo 列表
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    ModelInfo myJSONObject = new ModelInfo(jsonObject.optString("modelImageUrl"),
                            jsonObject.optString("id"),
                            jsonObject.optString("show_row"),
                            jsonObject.optString("modelName"),
                            jsonObject.optString("modelType"),
                            jsonObject.optString("hot"),
                            jsonObject.optString("latest"),
                            jsonObject.optString("show_order"),
                            jsonObject.optString("restore_faces"),
                            jsonObject.optString("face_editor"),
                            jsonObject.optString("modelDescription"),
                            jsonObject.optString("style"),
                            jsonObject.optString("hd"),
                            jsonObject.optString("moreDetail"),
                            jsonObject.optString("modelVersion"),
                            jsonObject.optString("modelInitParam"),
                            jsonObject.getInt("newCostPoints"),
                            jsonObject.optInt("newNotVipCostPoints"),
                            jsonObject.getInt("generateCount"),
                            jsonObject.optString("supportReferenceImage"),
                            jsonObject.optString("supportControlNet"),
                            jsonObject.optString("supportMoreDetail"),
                            jsonObject.optString("supportRestoreFace"),
                            jsonObject.optString("supportPortrait"),
                            jsonObject.optInt("maxLora",0),
                            jsonObject.optString("needVip"),
                            jsonObject.optString("topRightIcon"),
                            jsonObject.optString("infoUlr"),
                            jsonObject.optString("scales"));
                    models.add(myJSONObject);
                }
                // Models are applied only when the local data is non-empty and fully parsed.
                applyModels(models);
            }
        } catch (JSONException e) {
            mainHandler.sendEmptyMessage(260);
        }
        // A partially parsed list still feeds the DALLE check below.
        List<ModelInfo> finalModels = models;
        // 异步拉取在线模型列表
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // flag stays true only when no local model matches the "DALLE" version.
                boolean flag=true;
                for (int i=0;i<finalModels.size();i++){
                    if (AIPaintingActivity.this.isSameString(finalModels.get(i).getModelVersion(), "DALLE")){
                        flag=false;
                        break;
                    }
                }
                try {
                    // The second request is made only when the first returns null and no local
                    // DALLE model exists. Results are applied only when non-null.
                    List<ModelInfo> models = MeituApi.getInstance().getModels("");
                    if (models==null){
                        if (flag)
                            models = MeituApi.getInstance().getModels("1589101373");
                        if (models != null) AIPaintingActivity.this.applyModels(models);
                    }else
                        AIPaintingActivity.this.applyModels(models);

                    // The new-model dialog is considered only for users who are not new and only
                    // while this preference is false.
                    if (!UserSessionManager.getCurrentUser().isNewUser() && !AppPrefs.getInstance().getBoolean("KEY_BOL_PAINTING_SHOWMUTI")) {
                        AIPaintingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 新模型提醒弹窗
                                try {
                                    String oldImgUrl = (String) PreferenceHelper.getPreference("lastDialogimgUrl", "");
                                    String readData = ResourceFileConfig.getParam("onNewModelShowDialog");
                                    JSONObject itemInfo = new JSONObject(readData);
                                    String showDialog=itemInfo.optString("showDialog");
                                    itemInfo.optString("img_model_title");
                                    String img_model_url = itemInfo.optString("img_model_url");
                                    // The dialog needs showDialog "1" and a non-empty http or
                                    // https URL that differs from the last one shown.
                                    if (!showDialog.equals("1")) return;
                                    if (TextUtils.isEmpty(img_model_url)) return;
                                    if (!img_model_url.startsWith("http://") && !img_model_url.startsWith("https://"))
                                        return;
                                    if (oldImgUrl.equals(img_model_url)) return;
                                    if (UserSessionManager.getCurrentUser().isNewUser()) return;
                                    // The URL is stored before the dialog is shown, so each URL is
                                    // shown at most once even if showing fails. Any exception here
                                    // is swallowed.
                                    PreferenceHelper.putPreference("lastDialogimgUrl", img_model_url);
                                    NewModelDialog dialog = new NewModelDialog(AIPaintingActivity.this);
                                    dialog.showImage(img_model_url);
                                } catch (Exception e) {
                                }
                            }
                        });
                    }

                } catch (AppException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void onTaskIdsReceived(String[]     strings) {
        // A null or empty id array reports a failure and starts nothing.
        if (strings == null || strings.length == 0) {
            Message msg2 = mainHandler.obtainMessage();
            msg2.obj = "任务ID为空";
            msg2.what = 264;
            mainHandler.sendMessage(msg2);
            return;
        }
        // The first entry is the task id and the optional second is a keyword. Any further entries
        // are ignored.
        taskID = strings[0];
        if (strings.length>1) {
            secondKeyword = strings[1];
            DebugLog.info("执行关键词0" + secondKeyword);
        }
        Message msg = mainHandler.obtainMessage();
        // 265 carries the new task id to the UI handler.
        msg.what = 265;
        msg.obj = taskID;
        mainHandler.sendMessage(msg);
    }

    /**
     * Same prompt and same model as the last generation: asks before spending points again.
     */
    public final void confirmRepeatGenerate() {
        new CommonDialog(this, "", "描述词和模型与上次相同，是否再次生成？", "确认生成", "再想想", new ActionCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onDismiss() {
                checkPointsAndSubmit();
            }
        }).show();
    }

    // 计算所需点数，点数足够则提交绘画任务
    public final void checkPointsAndSubmit() {
        String phoneNumber = UserSessionManager.getCurrentUser().getPhoneNumber();
        // The flag is cleared before the dialog opens, so on the toutiao channel the bind prompt
        // appears at most once. That click does not generate.
        if (AppUtil.getMetaDataString("UMENG_CHANNEL").equals("toutiao") && TextUtils.isEmpty(phoneNumber) && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {
            AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", Boolean.FALSE);
            new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                @Override
                public void onConfirm() {
                }
                @Override
                public void onDismiss() {
                    OneKeyLoginUtil.startOneKeyLogin(AIPaintingActivity.this);
                }
            }, 0).show();
        } else
        {

            int costPoints = 0;
            // A model with a positive generateCount is charged its flat per-model cost and is not
            // multiplied by generateCount. Otherwise the model cost is multiplied, or the reward
            // rate is used when that cost is zero.
            if (selectedModel != null && selectedModel.getGenerateCount() > 0) {
                if (UserSessionManager.isVip())
                    costPoints = selectedModel.getCostPoints();
                else
                    costPoints=selectedModel.getNotVipCostPoints();
            } else {
                if (selectedModel != null) {
                    if (UserSessionManager.isVip())
                        costPoints = selectedModel.getCostPoints();
                    else
                        costPoints=selectedModel.getNotVipCostPoints();
                }

                if (costPoints > 0) {
                    // For example, generateCount 4 at 5 points each costs 20.
                    costPoints=generateCount * costPoints;
                } else{
                    // This applies when there is no model or its cost is 0. The first image is
                    // free here: generateCount 4 with maxRewardTimes 2 costs (4-1)*2 = 6, and
                    // generateCount 1 costs 0.
                    costPoints=(generateCount - 1) * AppConfig.maxRewardTimes;
                }
            }
            // The offline cache takes precedence over the points check.
            if (AppConfig.isOfflineCacheEnabled) {
                if (waitDialog != null) {
                    waitDialog.showDialog();
                }
            }else
            if (UserSessionManager.getCurrentUser().getDiamonds() < costPoints) {
                // The ad option is offered only when the shortfall is at most 2. With cost 10, 8
                // diamonds gives shortfall 2 and offers the ad, while 7 diamonds does not.
                boolean show=SessionState.isPendingRefresh&&AdDisplayPolicy.shouldShowAd()&&costPoints-UserSessionManager.getCurrentUser().getDiamonds()<=2;
                loadingDialog.showDialog(show);
            } else {
                // Errors from generate() are reported as 264 with the exception message.
                try {
                    generate();
                } catch (IOException e) {
                    Message msg2 = mainHandler.obtainMessage();
                    msg2.obj = e.getMessage();
                    msg2.what = 264;
                    mainHandler.sendMessage(msg2);
                    e.printStackTrace();
                } catch (JSONException e) {
                    Message msg2 = mainHandler.obtainMessage();
                    msg2.obj = e.getMessage();
                    msg2.what = 264;
                    mainHandler.sendMessage(msg2);
                    e.printStackTrace();
                }
            }
        }
    }

    public void updateLoraList(List<LoraInfo> loras) {
        // A null or empty list keeps the current selection, but the adapters below are still
        // refreshed.
        if (loras!=null&&loras.size()!=0){
            // When selectedLoras2 is null, the incoming list is dropped.
            if (selectedLoras2!=null){
                if (selectedLoras2!=null&&selectedLoras2!=null) selectedLoras2.clear();
                selectedLoras2.addAll(loras);
            }
        }
        if (null!=selectLoraAdapter) selectLoraAdapter.setDatas(selectedLoras2);
        if (null!=loraAdapter) loraAdapter.notifyDataSetChanged();
        // Every child of loraContainer must be a RecyclerView whose adapter is a set
        // NewPaintingLoraAdapter, or the cast or the call fails.
        int childCount = loraContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RecyclerView recyclerView1 = (RecyclerView) loraContainer.getChildAt(i);
            NewPaintingLoraAdapter adapter = (NewPaintingLoraAdapter) recyclerView1.getAdapter();
            adapter.notifyDataSetChanged();
        }
    }

    public void openPayVip(int type,String dest){
        // PayVipActivity reads PAY_TYPE and extra_order_from.
        Intent intent = new Intent(this, PayVipActivity.class);
        intent.putExtra("PAY_TYPE", type);
        intent.putExtra("extra_order_from", dest);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    // 根据当前功能切换各面板的显示
    public final void updateFunctionLayout() {
        // currentFunction must be non-null. Id 9 leaves every panel as it is.
        switch (currentFunction.getId()) {
            case 1:
                // AI 绘图功能
                daubLayout.setVisibility(View.GONE);
                generateButton.setVisibility(View.VISIBLE);
                bannerLayout.setVisibility(View.VISIBLE);
                albumLayout.setVisibility(View.GONE);
                break;
            case 9:
                break;
            default:
                bannerLayout.setVisibility(View.GONE);
                albumLayout.setVisibility(View.VISIBLE);
                daubLayout.setVisibility(View.VISIBLE);
                generateButton.setVisibility(View.GONE);
                break;
        }
    }
    public ConstraintLayout allLoraLayout;
    public String currentSpinnerItem;
    public MyLayoutManager layoutManager;
    public ImageView enhanceHintImage;
    public ImageView tipImage;
    public PasteEditText promptEditText2;
    public ConstraintLayout niceLayout;
    public ConstraintLayout enhanceLayout;
    public ConstraintLayout faceRestoreLayout;
    public ConstraintLayout faceEditorLayout;
    public ImageView detailPreviewImage;
    public View divider2;
    public ImageView faceRestoreImage;
    public ImageView downArrowImage2;
    public TextView faceDescText;
    public int loraMode;
    public boolean faceRestoreOn;
    public boolean faceEditorOn;
    public int selectedPosition;

    /**
     * Face editor and face swap exclude each other. While faceSwapPath is set, the editor is
     * forced off whatever enable asks for.
     */
    public void updateFaceEditorUi(boolean enable) {
        if (faceSwapPath == null) {
            faceEditorOn = enable;
        } else {
            faceEditorOn = false;
        }
        if (faceEditorOn) {
            faceEditorLayout.setBackgroundResource(R.drawable.meihua_bg);
            downArrowImage2.setVisibility(View.VISIBLE);
            // Both face options share faceDescText. Whichever was switched on last sets it, and
            // switching one off falls back to the other option's text, or to the generic hint if
            // neither is on.
            faceDescText.setText("解决真人、卡通人物面部崩坏问题，优化形象。建议人脸占图片1/3以下时使用，近景使用可能会面部模糊。");
        } else {
            downArrowImage2.setVisibility(View.GONE);
            faceEditorLayout.setBackgroundResource(R.drawable.meihua_bg2);
            if (faceRestoreOn) {
                faceDescText.setText("优化真人面部效果，更加圆润平滑。建议人脸占图片1/3以上可使用，二次元不宜使用。");
            } else {
                faceDescText.setText("启用可减少面部崩坏的几率，生成图片时长会增加，绘制非人像图片时无需启用");
            }
        }
    }

    public void updateFaceRestoreUi(boolean enable) {
        // Mirrors updateFaceEditorUi, except that nothing here blocks turning face restore on.
        faceRestoreOn = enable;
        if (enable) {
            faceRestoreLayout.setBackgroundResource(R.drawable.meihua_bg);
            faceRestoreImage.setVisibility(View.VISIBLE);
            faceDescText.setText("优化真人面部效果，更加圆润平滑。建议人脸占图片1/3以上可使用，二次元不宜使用。");
        } else {
            faceRestoreImage.setVisibility(View.GONE);
            faceRestoreLayout.setBackgroundResource(R.drawable.meihua_bg2);
            if (faceEditorOn) {
                faceDescText.setText("解决真人、卡通人物面部崩坏问题，优化形象。建议人脸占图片1/3以下时使用，近景使用可能会面部模糊。");
            } else {
                faceDescText.setText("启用可减少面部崩坏的几率，生成图片时长会增加，绘制非人像图片时无需启用");
            }
        }

    }

    public final void showLoraDescription(LoraInfo loraInfo) {

        // The literal text "null" is treated like an empty description, so it is never shown to
        // the user in brackets.
        if (TextUtils.isEmpty(loraInfo.getDescription()) || loraInfo.getDescription().equals("null")) {
            countLabel.setVisibility(View.GONE);
        } else {
            countLabel.setVisibility(View.VISIBLE);
            countLabel.setText("（" + loraInfo.getDescription() + "）");
        }
    }

    /**
     * 标记收藏的lora，并通知刷新lora列表
     *
     * @param list 全部lora
     */
    public final void refreshLoraList(List<LoraInfo> list) {

        StringBuffer buffer = new StringBuffer();

        if (list != null) {
            DebugLog.info("updateLoraList更新视图" + list.size());
            for (int j = 0; j < list.size(); j++) {
                buffer.append(list.get(j).getTagName() + ",");
            }

            List<String> tagList = new ArrayList<>();

            String pref = null;
            if (selectedModel != null) {
                // SD1.5 favourites are stored under the bare key, and every other model version
                // appends its version to it. A new version therefore starts with an empty
                // favourite list.
                if (isSameString(selectedModel.getModelVersion(), "SD1.5")) {
                    pref = AppPrefs.getInstance().getString("KEY_COLLECT_LORA");
                } else {
                    pref = AppPrefs.getInstance().getString("KEY_COLLECT_LORA" + selectedModel.getModelVersion());
                }
            }

            Gson gson = new Gson();
            // With no selected model or no stored favourites, nothing is marked, but the list is
            // still posted to the handler below.
            if (!TextUtils.isEmpty(pref)) {
                tagList = gson.fromJson(pref, new TypeToken<List<String>>() {
                }.getType());
                if (tagList != null) {
                    for (String tagName : tagList) {
                        if (tagName == null) {
                            continue;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            LoraInfo loraInfo = list.get(i);
                            if (loraInfo != null) {
                                String tagName2 = loraInfo.getTagName();
                                String modelVersion2 = loraInfo.getModelVersion();
                                String modelVersion3 = null;
                                if (selectedModel != null) {
                                    modelVersion3 = selectedModel.getModelVersion();
                                }

                                // A favourite only matches when its tag name and its model version
                                // both equal the selected model's. Entries with any null part are
                                // skipped.
                                if (tagName2 != null && modelVersion2 != null && modelVersion3 != null) {

                                    if (tagName.equals(tagName2) && modelVersion2.equals(modelVersion3)) {
                                        // collectedLoras is not cleared here, so matches from this
                                        // call are added to whatever it already holds.
                                        collectedLoras.add(loraInfo);
                                        loraInfo.setCollectStatus(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The list reaches the UI through mainHandler as message 0x123. Nothing is posted when
            // list is null.
            Message message = mainHandler.obtainMessage();
            message.what = 0x123;
            message.obj = list;
            mainHandler.sendMessage(message);
        }

    }

    public final void switchTab(int index) {
        // loraMode 0 shows all loras and 1 shows the favourites. Choosing the current tab again
        // does nothing.
        if (loraMode == index) {
            return;
        }
        // loraMode is updated before the adapter checks below, so a later call with the same index
        // returns early even if this call returned before drawing.
        loraMode = index;
        if (index == 0) {
            allLoraLayout.setBackgroundResource(R.drawable.bg_label2);
            collectLoraLayout.setBackground(null);

            collectLoraRecycler.setVisibility(View.GONE);
            loraContainer.setVisibility(View.VISIBLE);
            int childCount = loraContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Every child of loraContainer is assumed to be a RecyclerView backed by a
                // NewPaintingLoraAdapter. Any other child view throws ClassCastException.
                RecyclerView childAt = (RecyclerView) loraContainer.getChildAt(i);
                NewPaintingLoraAdapter adapter = (NewPaintingLoraAdapter) childAt.getAdapter();
                adapter.notifyDataSetChanged();
            }
        } else if (index == 1) {
            collectLoraLayout.setBackgroundResource(R.drawable.bg_label2);
            allLoraLayout.setBackground(null);

            if (loraAdapter != null) {

                if (collectedLoras == null) {
                    return;
                }

                if (collectedLoras != null) {
                    // The favourites are rebuilt from preferences each time this tab is opened, so
                    // stars changed elsewhere are picked up.
                    collectedLoras.clear();
                }

                List<String> tagList = new ArrayList<>();

                String pref = null;
                if (selectedModel != null) {
                    if (isSameString(selectedModel.getModelVersion(), "SD1.5")) {
                        pref = AppPrefs.getInstance().getString("KEY_COLLECT_LORA");
                    } else {
                        pref = AppPrefs.getInstance().getString("KEY_COLLECT_LORA" + selectedModel.getModelVersion());
                    }
                }

                Gson gson = new Gson();
                if (!TextUtils.isEmpty(pref)) {
                    tagList = gson.fromJson(pref, new TypeToken<List<String>>() {
                    }.getType());
                    if (tagList != null) {
                        for (String tagName : tagList) {
                            for (int i = 0; i < allLoras.size(); i++) {
                                if (tagName.equals(allLoras.get(i).getTagName()) && allLoras.get(i).getModelVersion().equals(selectedModel.getModelVersion())) {
                                    collectedLoras.add(allLoras.get(i));
                                    allLoras.get(i).setCollectStatus(true);
                                }
                            }

                        }
                    }
                }

                loraAdapter.setData(collectedLoras, -1);
                loraAdapter.notifyDataSetChanged();

                collectLoraRecycler.setVisibility(View.VISIBLE);
                loraContainer.setVisibility(View.GONE);

                // With 8 or more favourites the horizontal grid uses 2 rows, otherwise 1 row. For
                // example, 7 favourites give a single row and 8 give two rows of 4.
                if (collectedLoras.size() >= 8) {
                    GridLayoutManager manager = new GridLayoutManager(this, 2, RecyclerView.HORIZONTAL, false);
                    collectLoraRecycler.setLayoutManager(manager);
                } else {
                    GridLayoutManager manager = new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false);
                    collectLoraRecycler.setLayoutManager(manager);
                }


            }
        }
    }

    public final void updateDiamondTip(int nPerCall1, int nPerCall2) {
        refreshPoints(nPerCall1, nPerCall2);

        int nRequired = 0;
        // VIP users pay nPerCall1 per generation and everyone else pays nPerCall2.
        if (UserSessionManager.isVip()) {
            nRequired = nPerCall1;
        } else {
            nRequired = nPerCall2;
        }

        if (firstPaintFlag) {
            countText.setVisibility(View.GONE);
        } else {
            // The shortage hint is shown only when the balance is below the cost. For example, a
            // cost of 10 with 8 diamonds shows it, and 10 diamonds hides it. It is never shown
            // while firstPaintFlag is set.
            if (UserSessionManager.getCurrentUser().getDiamonds() >= nRequired) {
                countText.setVisibility(View.GONE);
            } else {
                countText.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            //隐藏软键盘
            if (imm != null && imm.isActive()) {
                View currentFocus = getCurrentFocus();
                if (null != currentFocus) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
        }
    }

    public final void applyCodeSelection() {
        if (codeInfos != null) {
            // codeIndex must be a valid index into codeInfos whenever codeInfos is non-null.
            promptEditText2.setText(codeInfos.get(codeIndex).getText());
        }
        // 根据modelId选中底模
        if (modelGroups != null) {
            LinearLayout lin_main;
            NewPaintingModelAdapter modelAdapter;

            for (int i = 0; i < modelGroups.size(); i++) {

                if (codeInfos != null) {
                    // Model ids in the code are ints, while ModelInfo ids are Strings, so the
                    // comparison goes through String.valueOf.
                    int modelId = codeInfos.get(codeIndex).getModel().getId();

                    boolean isFind = false;
                    int j = 0;
                    for (; j < modelGroups.get(i).size(); j++) {
                        if (modelGroups.get(i).get(j).getId().equals(String.valueOf(modelId))) {
                            isFind = true;
                            break;
                        }
                    }

                    if (isFind) {

                        // Child i of modelContainer is assumed to hold the list for
                        // modelGroups.get(i), with its adapter in the same order, so index j
                        // points at the same model in both. If the id occurs in several groups,
                        // the last group wins.
                        lin_main = modelContainer.getChildAt(i).findViewById(R.id.lin_main);
                        RecyclerView modelRecycler = null;
                        if (lin_main != null) {
                            modelRecycler = lin_main.findViewById(R.id.rv_model);
                        }
                        if (modelRecycler != null) {
                            modelAdapter = (NewPaintingModelAdapter) modelRecycler.getAdapter();
                            selectedModel = modelAdapter.getModelList().get(j);
                            modelRecycler.scrollToPosition(j);

                        }
                    }

                }
            }

            // 根据选中的底模，刷新各底模列表的选中状态与滚动位置
            int childCount1 = modelContainer.getChildCount();
            for (int i = 0; i < childCount1; i++) {
                lin_main = modelContainer.getChildAt(i).findViewById(R.id.lin_main);
                RecyclerView modelRecycler = null;
                if (lin_main != null) {
                    modelRecycler = lin_main.findViewById(R.id.rv_model);
                }

                // Every container child must contain an rv_model list. A missing one throws
                // NullPointerException here.
                modelAdapter = (NewPaintingModelAdapter) modelRecycler.getAdapter();
                modelAdapter.setSelectedModel(selectedModel);
                int position = modelAdapter.indexOfModel(selectedModel);

                // indexOfModel may return a negative value when the model is not in this group.
                // That case and position 0 both scroll to the start. Other positions are placed
                // 130 px from the leading edge so that the selected item stays visible.
                if (position > 0) {

                    LinearLayoutManager linearLayoutManager1 = (LinearLayoutManager) modelRecycler.getLayoutManager();
                    // 使用LinearLayoutManager的方法滚到指定项并尽量靠近顶部
                    linearLayoutManager1.scrollToPositionWithOffset(position, 130);
                } else {
                    modelRecycler.scrollToPosition(0);
                }

            }


        }

        // A code without loras clears the current lora selection, and all lora lists are redrawn
        // so their selected marks disappear.
        if (codeInfos == null || codeInfos.get(codeIndex).getLora() == null) {

            if (selectedLoras2 != null) {
                selectedLoras2.clear();
            }

            if (selectLoraAdapter != null) {
                selectLoraAdapter.setDatas(selectedLoras2);
            }
            if (loraAdapter != null) {
                loraAdapter.notifyDataSetChanged();
            }
            int childCount = loraContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                RecyclerView childAt = (RecyclerView) loraContainer.getChildAt(i);
                NewPaintingLoraAdapter adapter = (NewPaintingLoraAdapter) childAt.getAdapter();
                adapter.notifyDataSetChanged();
            }

        } else {

            List<LoraDTO> lora = codeInfos.get(codeIndex).getLora();

            if (selectedLoras2 != null) {
                selectedLoras2.clear();
            }

            for (int i = 0; i < lora.size(); i++) {
                String loraId = String.valueOf(lora.get(i).getId());

                for (int j = 0; j < loraGroups.size(); j++) {
                    for (int k = 0; k < loraGroups.get(j).size(); k++) {
                        if (loraGroups.get(j).get(k) != null) {
                            if (loraId.equals(loraGroups.get(j).get(k).getId())) {

                                // The same lora id may appear in several groups or twice in the
                                // code, and it is added only once.
                                boolean isFind = false;

                                if (selectedLoras2 != null) {
                                    for (int l = 0; l < selectedLoras2.size(); l++) {
                                        if (selectedLoras2.get(l).getId().equals(loraGroups.get(j).get(k).getId())) {
                                            isFind = true;
                                            break;
                                        }
                                    }
                                    if (!isFind) {
                                        // A new LoraInfo is built so that the code's rate is set
                                        // on the selected entry instead of on the item held in
                                        // loraGroups.
                                        LoraInfo loraBaseInfo = new LoraInfo(loraGroups.get(j).get(k));
                                        loraBaseInfo.setLoraRate(String.valueOf(lora.get(i).getRate()));
                                        selectedLoras2.add(loraBaseInfo);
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
            int childCount = loraContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                RecyclerView childAt = (RecyclerView) loraContainer.getChildAt(i);
                NewPaintingLoraAdapter adapter = (NewPaintingLoraAdapter) childAt.getAdapter();
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 设置window的透明度
     *
     * @param bgAlpha 1表示不透明
     */
    public final void setWindowAlpha(Float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 1 is fully opaque and smaller values fade the window. FLAG_DIM_BEHIND is added on every
        // call and never cleared here.
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    /**
     * 已经设置过底模时，刷新他的配置
     */
    public final void updateOptionStates() {

        if (selectedModel.getFace_restore() != null && selectedModel.getFace_restore().equals("1")) {
            updateFaceRestoreUi(true);
        } else {
            updateFaceRestoreUi(false);
        }

        if (selectedModel.getFace_editor() != null && selectedModel.getFace_editor().equals("1")) {
            updateFaceEditorUi(true);
        } else {
            updateFaceEditorUi(false);
        }

        // When the model supports HD and secondTabType is "1", only VIP users get enhance switched
        // on. Other users see the upsell hint instead. When secondTabType is anything else,
        // everyone gets enhance.
        if (isSameString(selectedModel.getHd(), "1")) {
            if (isSameString(AppConfig.secondTabType, "1")) {
                if (UserSessionManager.isVip()) {
                    enhanceHintImage.setVisibility(View.GONE);
                    // hintText is shared with the detail option below. If both are enabled, the
                    // detail text written later is the one shown.
                    hintText.setText("(高清放大生成的图片)");
                    clearIcon.setVisibility(View.VISIBLE);
                    enhanceSwitch.setIsOpen(Boolean.TRUE);
                    enhanceLayout.setBackgroundResource(R.drawable.meihua_bg);
                    enhance = true;
                } else {
                    clearIcon.setVisibility(View.GONE);
                    enhanceHintImage.setVisibility(View.VISIBLE);
                    enhanceSwitch.setIsOpen(Boolean.FALSE);
                    enhanceLayout.setBackgroundResource(R.drawable.meihua_bg2);
                    enhance = false;
                }
            } else {
                enhanceHintImage.setVisibility(View.GONE);
                hintText.setText("(高清放大生成的图片)");
                clearIcon.setVisibility(View.VISIBLE);
                enhanceSwitch.setIsOpen(Boolean.TRUE);
                enhanceLayout.setBackgroundResource(R.drawable.meihua_bg);
                enhance = true;
            }
        } else {
            clearIcon.setVisibility(View.GONE);
            enhanceSwitch.setIsOpen(Boolean.FALSE);
            enhanceLayout.setBackgroundResource(R.drawable.meihua_bg2);
            enhance = false;

            // Even when the model has no HD support, non-VIP users see the hint only while
            // secondTabType is "1".
            if (UserSessionManager.isVip()) {
                enhanceHintImage.setVisibility(View.GONE);
            } else {
                if (isSameString(AppConfig.secondTabType, "1")) {
                    enhanceHintImage.setVisibility(View.VISIBLE);
                } else {
                    enhanceHintImage.setVisibility(View.GONE);
                }
            }
        }

        if (isSameString(selectedModel.getMoreDetail(), "1")) {
            // The more-detail option follows the same VIP rule as enhance, gated by fourthTabType
            // instead of secondTabType.
            if (isSameString(AppConfig.fourthTabType, "1")) {
                if (UserSessionManager.isVip()) {
                    tipImage.setVisibility(View.GONE);
                    hintText.setText("(生成更多的逼真细节,需要更长时间)");
                    detailPreviewImage.setVisibility(View.VISIBLE);
                    niceLayout.setBackgroundResource(R.drawable.meihua_bg);
                    detailEnabled = true;
                } else {
                    detailPreviewImage.setVisibility(View.GONE);
                    tipImage.setVisibility(View.VISIBLE);
                    niceLayout.setBackgroundResource(R.drawable.meihua_bg2);
                    detailEnabled = false;
                }
            } else {
                tipImage.setVisibility(View.GONE);
                hintText.setText("(生成更多的逼真细节,需要更长时间)");
                detailPreviewImage.setVisibility(View.VISIBLE);
                niceLayout.setBackgroundResource(R.drawable.meihua_bg);
                detailEnabled = true;
            }
        } else {
            detailPreviewImage.setVisibility(View.GONE);
            niceLayout.setBackgroundResource(R.drawable.meihua_bg2);
            detailEnabled = false;

            if (UserSessionManager.isVip()) {
                tipImage.setVisibility(View.GONE);
            } else {
                if (isSameString(AppConfig.fourthTabType, "1")) {
                    tipImage.setVisibility(View.VISIBLE);
                } else {
                    tipImage.setVisibility(View.GONE);
                }
            }
        }

        // The favourite and lora lists depend on the model version, so they are reloaded after the
        // model's options have been applied.
        refreshLoraList();

    }

	public String overTaskId;

	public int firstIndex;
	public int maxCount;
	public int colorCountC;

	public SeedDialog progressDialog8;

	public String modelName2;

	public ConstraintLayout modelLayout;
	public RecyclerView functionRecyclerView;
	public ImageView previewImageView;
	public ImageView backImageView;
	public TextView generateTextView;
	public CaptchaDialog getGuideDialog;
	public ConstraintLayout toolbarLayout;
	public TextView titleTextView;
	public ConstraintLayout qrCodeLayout;
	public ConstraintLayout uploadLayout;
	public ConstraintLayout functionLayout;
    public int currentPage; // 0竖屏 1方屏 2横屏


	/**
	 * Starts one generation for currentFunction. The id decides how the request payload is built,
	 * and each path either hands off to the canvas or queues a GenerateTask on the shared pool.
	 */
	public final void generate() throws IOException, JSONException {
		// While the offline-cache flag is set nothing is generated; only the loading dialog is
		// touched, if it exists.
		if (AppConfig.isOfflineCacheEnabled) {
			if (waitDialog != null) {
				waitDialog.showDialog();
			}
		} else {
			// This check runs before the network check, so the dialog shows even when offline.
			if (UserUtils.isProving()) {
				captchaDialog.show();
			} else {
				// A network type of 0 or an empty modelGroups goes to the failure dialog instead
				// of any generation.
				if (NetworkUtil.getNetworkType() != 0
						&& modelGroups.size() > 0) {
					// modelName2 is cleared and currentPage is captured in endIndex before
					// dispatch. The failure path below skips this and passes whatever modelName2
					// already held.
					modelName2 = null;
					endIndex = currentPage;
					// With a canvas, id 0 hands off to it. Without one, it needs prompt text and
					// queues a task with no args.
					if (currentFunction != null && currentFunction.getId() == 0) {
						if (doodleView != null) {
							doodleView.isTouching = false;
							doodleView.save(1, 0);
						} else {
							if (!TextUtils.isEmpty(promptEditText2.getText()
									.toString())) {
								if (doodleView != null) {
									originalPath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"),
											System.currentTimeMillis()
													+ ".png").getAbsolutePath();
									FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, doodleView.getBitmap(),
											originalPath);  //保存原始文件
								}
								ThreadPoolOperator.getInstance().execute(new GenerateTask(null, null));
							} else {
								ToastUtils.showToastInApp("请输入描述词~");
							}
						}

					} else if (currentFunction != null && currentFunction.getId() == 2) {
						// firstIndex -1 means no picked image. If there is no canvas either, the
						// user is asked to import one.
						if (doodleView == null && firstIndex == -1) {
							ToastUtils.showToastInApp("请导入图片~");
						} else {
							if (doodleView != null) {
								JSONArray argArray = new JSONArray();
								originalPath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"),
										System.currentTimeMillis()
												+ ".png").getAbsolutePath();
								FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, doodleView.getBitmap(),
										originalPath);
								String  args = null;
								// One GenerateTask is queued for every entry whose id is 2.
								// argArray lives outside the loop, so a later match also carries
								// the elements built for earlier ones. With no match, nothing is
								// queued.
								for (int i = 0; i <functionList.size() ; i++) {
									if (functionList.get(i).getId() == 2){
										AIFunctionInfo detail = functionList.get(i);
										// getParam() must hold a JSON object with an "args" array.
										// Otherwise JSONException leaves generate() through its
										// throws clause before this entry's task is queued.
										JSONObject obj = new JSONObject(detail.getParam());
										JSONArray issueArray = obj.getJSONArray("args");
										if (issueArray != null) {
											for (int j = 0; j < issueArray.length(); j++) {
												// Every element gets the same image, re-encoded on
												// each pass, replacing any "input_image" it already
												// had. The put changes only this freshly parsed
												// object, not the string in detail.
												String  img = BitmapUtils.compressToBase64(doodleView.getBitmap());
												JSONObject jsonObject = issueArray.getJSONObject(j);
												jsonObject.put("input_image", img);
												argArray.put(jsonObject);
											}
										}
										// With no args elements, args stays null and GenerateTask
										// still runs with null.
										if (argArray.length() != 0) {
											JSONObject jsonPost = new JSONObject();
											jsonPost.put("args",argArray);
											args = jsonPost.toString();
										}
										ThreadPoolOperator.getInstance().execute(new GenerateTask(args, null));
									}
								}

							} else {
								if (firstIndex != -1) {
									// 先下载所选图片，再生成
									ThreadPoolOperator.getInstance().execute(new Runnable() {
										@Override
										public void run() {
											JSONArray argArray = new JSONArray();
											try {
												// The selected index must lie inside the URL list
												// for this lookup.
												URL url = new URL((String) AIPaintingActivity.this.imageUrls
														.get(AIPaintingActivity.this.firstIndex));
												HttpURLConnection connection = (HttpURLConnection) url.openConnection();
												connection.setDoInput(true);
												connection.connect();
												InputStream inputStream = connection.getInputStream();
												// decodeStream yields null when the response is not
												// a decodable image.
												Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
												inputStream.close();
												AIPaintingActivity.this.originalPath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"),
																System.currentTimeMillis()
																		+ ".png").getAbsolutePath();
												FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap,
														AIPaintingActivity.this.originalPath);
												String  args = null;
												for (int i = 0; i <functionList.size() ; i++) {
													if (functionList.get(i).getId() == 2) {
														AIFunctionInfo detail = functionList.get(i);
														JSONObject obj = new JSONObject(detail.getParam());
														JSONArray issueArray = obj.getJSONArray("args");
														if (issueArray != null) {
															for (int j = 0; j < issueArray.length(); j++) {
																String  img = BitmapUtils.compressToBase64(bitmap);
																JSONObject jsonObject = issueArray.getJSONObject(j);
																jsonObject.put("input_image", img);
																argArray.put(jsonObject);
															}
														}
														if (argArray.length() != 0) {
															JSONObject jsonPost = new JSONObject();
															jsonPost.put("args",argArray);
															args = jsonPost.toString();
														}
										                 ThreadPoolOperator.getInstance().execute(new GenerateTask(args, null));
									                }
								                }
											} catch (MalformedURLException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											} catch (JSONException e) {
											}

										}
									});
								}
							}
						}

					} else if (currentFunction != null && currentFunction.getId() == 4) {
						if (doodleView == null) {
							ToastUtils.showToastInApp("请导入图片~");
						} else {
							// batchIndex 0 takes the first path. Any other value takes the second,
							// which passes 1 as the second argument to L.
							if (batchIndex == 0) {
								doodleView.prepareSave();
								doodleView.isTouching = false;
								doodleView.save(1, 0);
							} else {
								doodleView.prepareSave();
								doodleView.isTouching = false;
								doodleView.save(1, 1);
							}
						}
					} else if (currentFunction != null && currentFunction.getId() == 1) {
						if (doodleView == null) {
							ToastUtils.showToastInApp("请导入图片~");
						} else {
							doodleView.isTouching = false;
							doodleView.save(1, 0);
						}
					} else if (currentFunction != null && currentFunction.getId() == 5) { //图片扩图
						if (doodleView == null) {
							ToastUtils.showToastInApp("请导入图片~");
						} else {
							JSONArray argArray = new JSONArray();
							String  args = null;
							for (int i = 0; i <functionList.size() ; i++) {
								if (functionList.get(i).getId() == 5){
									AIFunctionInfo detail = functionList.get(i);
									JSONObject obj = new JSONObject(detail.getParam());
									JSONArray issueArray = obj.getJSONArray("args");
									if (issueArray != null) {
										for (int j = 0; j < issueArray.length(); j++) {
											JSONObject jsonObject = issueArray.getJSONObject(j);
											jsonObject.put("input_image", BitmapUtils.compressToBase64(doodleView.getBitmap()));
											argArray.put(jsonObject);
										}
									}
									if (argArray.length() != 0) {
										JSONObject jsonPost = new JSONObject();
										jsonPost.put("args",argArray);
										JSONObject jsonObject = new JSONObject();
										JSONObject jsonObject1 = new JSONObject();
										// extendInfo and its extend image must be set before this
										// point, since x and y are read whenever args has
										// elements.
										jsonObject.put("x",extendInfo.getExtraArgs().getExtendImg().getX());
										jsonObject.put("y",extendInfo.getExtraArgs().getExtendImg().getY());
										jsonObject1.put("extend_img",jsonObject);
										jsonPost.put("extra_args",jsonObject1);
										args = jsonPost.toString();
									}

									originalPath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"),
											System.currentTimeMillis()
													+ ".png").getAbsolutePath();
									// The original is written after the payload is built and
									// before the task is queued, even when args stays null.
									FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, doodleView.getBitmap(),
											originalPath);
									ThreadPoolOperator.getInstance().execute(new GenerateTask(args, null));
								}
							}
						}
					} else if (currentFunction != null && currentFunction.getId() == 9) { //二维码
						if (doodleView != null) {
							JSONArray argArray = new JSONArray();
							String  args = null;
							for (int i = 0; i <functionList.size() ; i++) {
								// getId() is compared with equals because == between two boxed
								// values compares references; the comparisons with literals above
								// unbox to int.
								if (functionList.get(i).getId().equals(currentFunction.getId())){
									AIFunctionInfo detail = functionList.get(i);
									String param = detail.getParam();
									// An empty or null param skips the entry, so no task is queued
									// for it. Ids 2 and 5 parse their param unconditionally.
									if (!TextUtils.isEmpty(param) && param != null) {
										JSONObject obj = new JSONObject(detail.getParam());
										JSONArray issueArray = obj.getJSONArray("args");
										if (issueArray != null) {
											for (int j = 0; j < issueArray.length(); j++) {
												JSONObject jsonObject = issueArray.getJSONObject(j);
												jsonObject.put("input_image", BitmapUtils.compressToBase64(doodleView.getBitmap()));
												argArray.put(jsonObject);
											}
										}
										if (argArray.length() != 0) {
											JSONObject jsonPost = new JSONObject();
											jsonPost.put("args",argArray);

											JSONObject jsonObject1 = new JSONObject();
											JSONObject jsonObject2 = new JSONObject();
											// With an imported image the QR string is sent empty.
											// The typed text is used only in the branch below,
											// which sends an empty input_image instead.
											jsonObject1.put("string","");
											jsonObject2.put("qr_code",jsonObject1);
											jsonPost.put("extra_args",jsonObject2);
											args = jsonPost.toString();
										}

										ThreadPoolOperator.getInstance().execute(new GenerateTask(args, null));
									}
								}
							}
						}else{
							// The hint text itself counts as no input, so only text the user typed
							// reaches the qr_code payload.
							if (!TextUtils.isEmpty(promptEditText.getText().toString()) && !promptEditText.getText().toString().equals("输入您需要生成二维码得网址链接或文本")) {
								JSONArray argArray = new JSONArray();
								String  args = null;
								for (int i = 0; i <functionList.size() ; i++) {
									if (functionList.get(i).getId().equals(currentFunction.getId())){
										AIFunctionInfo detail = functionList.get(i);
										String param = detail.getParam();
										if (!TextUtils.isEmpty(param) && param != null) {
											JSONObject obj = new JSONObject(detail.getParam());
											JSONArray issueArray = obj.getJSONArray("args");
											if (issueArray != null) {
												for (int j = 0; j < issueArray.length(); j++) {
													JSONObject jsonObject = issueArray.getJSONObject(j);
													jsonObject.put("input_image", "");
													argArray.put(jsonObject);
												}
											}
											if (argArray.length() != 0) {
												JSONObject jsonPost = new JSONObject();
												jsonPost.put("args",argArray);

												JSONObject jsonObject1 = new JSONObject();
												JSONObject jsonObject2 = new JSONObject();
												jsonObject1.put("string",promptEditText.getText().toString());
												jsonObject2.put("qr_code",jsonObject1);
												jsonPost.put("extra_args",jsonObject2);
												args = jsonPost.toString();
											}

											ThreadPoolOperator.getInstance().execute(new GenerateTask(args, null));
										}
									}
								}
							}else{
								ToastUtils.showToastInApp("请先上传二维码或自定义二维码~");
							}
						}
					} else {
						if (doodleView == null) {
							ToastUtils.showToastInApp("请导入图片~");
						} else {
							JSONArray argArray = new JSONArray();
							String  args = null;
							for (int i = 0; i <functionList.size() ; i++) {
								if (functionList.get(i).getId().equals(currentFunction.getId())){
									AIFunctionInfo detail = functionList.get(i);
									String param = detail.getParam();
									if (!TextUtils.isEmpty(param) && param != null) {
										JSONObject obj = new JSONObject(detail.getParam());
										JSONArray issueArray = obj.getJSONArray("args");
										if (issueArray != null) {
											for (int j = 0; j < issueArray.length(); j++) {
												JSONObject jsonObject = issueArray.getJSONObject(j);
												jsonObject.put("input_image", BitmapUtils.compressToBase64(doodleView.getBitmap()));
												argArray.put(jsonObject);
												// The original is saved once per args element, each
												// under a new timestamped name. Only the last path
												// stays in originalPath.
												originalPath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"),
														System.currentTimeMillis()
																+ ".png").getAbsolutePath();
												FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, doodleView.getBitmap(),
														originalPath);
											}
										}
										if (argArray.length() != 0) {
											JSONObject jsonPost = new JSONObject();
											jsonPost.put("args",argArray);
											args = jsonPost.toString();
										}
										ThreadPoolOperator.getInstance().execute(new GenerateTask(args, null));
									}
								}
							}
						}
					}
				} else {
					// Both callbacks are empty, so neither button starts another attempt from
					// here.
					new FailDialog(AIPaintingActivity.this, "画作制作失败", "请检查网络连接~", new FailDialog.ActionListener() {
						@Override
						public void onClone() {

						}

						@Override
						public void onBack() {

						}

					}, R.mipmap.iv_painting_fail, modelName2, -1, "再画一张").showDialog();
				}
			}
		}
	}
    public ConstraintLayout addLoraLinear;
    public ConstraintLayout mainLayout;
    public ConstraintLayout denoiseLayout;
    public ConstraintLayout controlNetLayout;
    public CenterLayoutManager centerLayoutManager2;
    public RanndomDescribePop randomDescribePop;
    public TextView descriptionText2;
    public ModelInfo paintedModel;
    public PaintingStatusDialog makingDialog;
    public ConstraintLayout negativePromptLayout;
    public ConstraintLayout seedLayout;
    public TextView confirmButton;
    public View maskView;
    public ImageSourcePopup imageSourcePopup;
    public View dividerView;
    public ConstraintLayout settingsLayout;
    public ConstraintLayout scaleLayout;
    public TextView generateCountText;
    public int requestCode;
    public int pageIndex;
    public String prompt;
    public List<ModelInfo> allModels;
    public List<ShapeItem> shapeItems;
    public boolean loraExpanded;
    public int lastSelectedPosition;
    public List<LoraInfo> paintedLoras;
    public boolean faceEditorChecked;
    public int faceRestoreLevel;
    public int maxGenerateCount;
    public String resultUrl;

    /**
     * One aspect-ratio choice: label is the ratio text, firstValue a mipmap resource id, and
     * height the shape code compared against currentPage.
     * Holds a label and two bounds; getEnd returns the height field.
     * getEnd returns the height field, not a separate end value.
     * A label with boxed start and end values. The getters return the fields unchanged, so a null
     * start or end passes straight through.
     * getFirstValue is used as a drawable resource id for the shape icon, and getEnd is the value
     * compared with the current page.
     */
    public class ShapeItem {
        public String label;
        public Integer firstValue;
        public Integer height;

        public ShapeItem(String label2, Integer firstValue2, Integer end2) {
            this.label = label2;
            this.firstValue = firstValue2;
            this.height = end2;
            this.start = firstValue2;
            this.end = end2;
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
        public Integer start;
        public Integer end;

        public Integer getStart() {
            return start;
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
            // the first offered shape. With no shapes currentPage is left unchanged.
            boolean shapeOffered = false;
            int i2 = 0;
            while (true) {
                if (i2 >= this.shapeItems.size()) {
                    break;
                } else if (this.shapeItems.get(i2).getEnd().intValue() == this.currentPage) {
                    shapeOffered = true;
                    break;
                } else {
                    i2++;
                }
            }
            if (!shapeOffered && this.shapeItems.size() > 0) {
                this.currentPage = this.shapeItems.get(0).getEnd().intValue();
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
                int excessCount = this.selectedLoras2.size() - MAX_LORA_STACK;
                for (int d2 = 0; d2 < excessCount; d2++) {
                    if (this.selectedLoras2.size() > MAX_LORA_STACK) {
                        this.selectedLoras2.remove(this.selectedLoras2.size() - 1);
                    }
                }
                int rowCount = this.loraContainer.getChildCount();
                for (int g = 0; g < rowCount; g++) {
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
            // The underline spans the whole name and does not grow with inserted text.
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
        this.currentModel = this.selectedModel;
        for (int i = 0; i < this.selectedLoras2.size(); i++) {
            if (!this.paintedLoras.contains(this.selectedLoras2.get(i))) {
                this.paintedLoras.add(this.selectedLoras2.get(i));
            }
        }
        showPaintingDialog();
        if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
            // Posted to mainLayout so the anchor has been laid out before getLocationInWindow
            // reads its position.
            this.mainLayout.post(new Runnable() {
                @Override
                public void run() {
                    int floatingX = AppPrefs.getInstance().getInt("FLOATING_X");
                    int floatingY = AppPrefs.getInstance().getInt("FLOATING_Y");
                    AIPaintingActivity.this.filterLayout.setX(floatingX);
                    AIPaintingActivity.this.filterLayout.setY(floatingY);
                    // 悬浮窗放在锚点视图所在的窗口位置
                    int[] location = new int[2];
                    AIPaintingActivity.this.anchorView.getLocationInWindow(location);
                    int left = location[0];
                    int top = location[1];
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = left;
                    params.topMargin = top;
                    FloatingViewManager.getInstance().setLayoutParams(params);
                    FloatingViewManager.getInstance().init();
                    FloatingViewManager.getInstance().setMessageText("连接中");
                    FloatingViewManager.getInstance().setStepListener(new FloatingViewManager.OnAnimationStepListener() {
                        @Override
                        public void onAnimationStep() {
                        }
                    });
                    // 稍后显示悬浮窗的引导页
                    AIPaintingActivity.this.mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AIPaintingActivity activity = AIPaintingActivity.this;
                            activity.guideController = NewbieGuide.with(activity).setLabel("dealPicFree").alwaysShow(false)
                                    .addGuidePage(GuidePage.newInstance()
                                            .addHighLight(AIPaintingActivity.this.filterLayout, HighLight.Shape.OVAL, 20, 10, null)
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
                        if (AIPaintingActivity.this.makingDialog != null) {
                            AIPaintingActivity.this.makingDialog.setProcessText("正在制作中");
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
                    FloatingViewManager.getInstance().setMessageText("制作中");
                    Thread.sleep(2000L);
                    FloatingViewManager.getInstance().setMessageText("获取中");
                    Thread.sleep(1000L);
                    AIPaintingActivity activity = AIPaintingActivity.this;
                    List<String> urls = activity.freeImageUrls;
                    if (urls != null) {
                        activity.startLoadingPictures(urls);
                    } else {
                        Message message = activity.mainHandler.obtainMessage();
                        message.obj = "返回图片列表为空";
                        message.what = 264;
                        AIPaintingActivity.this.mainHandler.sendMessage(message);
                    }
                } catch (InterruptedException e) {
                    Message message = AIPaintingActivity.this.mainHandler.obtainMessage();
                    message.obj = e.getMessage();
                    message.what = 264;
                    AIPaintingActivity.this.mainHandler.sendMessage(message);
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
                // collectedModels is emptied first, as this runs for the cached models and then
                // again for the network models.
                this.collectedModels.clear();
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
        if (this.makingDialog != null && this.makingDialog.isDialogShowing()) {
            this.makingDialog.dismissDialog();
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
    public ConstraintLayout getTaskId;
    public ConstraintLayout getRightLayout;
    public ConstraintLayout getLeftLayout;
    public ConstraintLayout advancedLayout;
    public ConstraintLayout getTopLayout;
    public TextView getCountText;
    public RecyclerView functionList2;
    public TextView extractText;
    public TextView getTitleText;
    public Animation blinkAnimation;
    public ConstraintLayout getFooterLayout;
    public ConstraintLayout hideLayout;
    public TextView getCountLabel;
    public ImageView loraUserImage;
    public String lastText;
    public ImageView reduceImageView;
    public ImageView addImagView;
    public ConstraintLayout layoutNormalSpeed;
    public TextView seniorDescribeNegativeText;
    public ConstraintLayout imageLayout;
    public LinearLayout imageRadiusLayout;
    public TextView getTabText;
    public TextView hintText2;
    public ImageView aiInputImage;
    public RecyclerView getModelRecycler;
    public ConstraintLayout codeImageLayout;
    public TextView getStatusText;
    public TextView controlsLayout;
    public TextView countText2;
    public TextView cfgText2;
    public ResultantDialog resultantDialog;
    public SeekBar getSeekBar;
    public EditText editNegativePrompt;
    public ConstraintLayout bottomLayout2;
    public ConstraintLayout passLayout;
    public RecyclerView extendRecycler2;
    public ImageView closeButton2;
    public ConstraintLayout bottomLayout3;
    public TextView makeButton;
    public ConstraintLayout bottomPanel2;
    public int defaultValue;
    public String currentText;
    public boolean pendingFlag;
    public int currentIndex;
    public int limitValue;
    public int stepValue;
    public int selectedCount;
    public boolean simplifyMode;
    public int lastPosition;

    /**
     * Holds the four views of one shape item. The item layout must contain all four IDs, or the
     * matching fields stay null.
     * Holds the views of one shape item, looked up by iv, iv_shape, tv and cli_shape.
     * The item layout must contain iv, iv_shape, tv and cli_shape, or the matching fields are
     * null.
     * Binds the same view ids as ShapeIconHolder under different field names.
     */
    public class ShapeHolder extends RecyclerView.ViewHolder {
        public ImageView itemImage;

        public ImageView icon, shapeIcon;
        public TextView label;
        public ConstraintLayout shapeLayout;
        public ShapeHolder(@NonNull View itemView) {
            super(itemView);
            itemImage=itemView.findViewById(R.id.iv);
            shapeIcon=itemView.findViewById(R.id.iv_shape);
            label=itemView.findViewById(R.id.tv);
            shapeLayout=itemView.findViewById(R.id.cli_shape);
            icon = itemView.findViewById(R.id.iv);
            itemLayout = itemView.findViewById(R.id.cli_shape);
            nameText = itemView.findViewById(R.id.tv);
            checkIcon = itemView.findViewById(R.id.iv_shape);
            iconView = itemView.findViewById(R.id.iv);
        }

        public ConstraintLayout itemLayout;
        public TextView nameText;
        public ImageView checkIcon;
        public ImageView iconView;


    }

    /**
     * Switches the model tab between all, collected and neither, and swaps which list is visible.
     * generateTotal holds the mode currently shown.
     */
    public final void setLabelMode(int mode) {
        hideKeyboard2();
        // Choosing the mode already shown returns at once, after the keyboard has been hidden.
        if(generateTotal == mode){
            return;
        }
        this.generateTotal = mode;
        // Mode 0 highlights the all-models label and shows the full model container. Mode 1 shows
        // the collected list. Mode 2 highlights neither label and shows the full container.
        switch (mode){
            case 0:// all models
                getTaskId.setBackgroundResource(R.drawable.bg_label2);
                collectModelLayout.setBackground(null);
                collectModelRecycler.setVisibility(View.GONE);
                modelContainer.setVisibility(View.VISIBLE);
                break;
            case 1:// collected models
                getTaskId.setBackground(null);
                collectModelLayout.setBackgroundResource(R.drawable.bg_label2);
                // Eight or more collected models are laid out in two horizontal rows; fewer stay
                // on a single row. For example, 8 models give 4 columns of 2.
                if(collectedModels.size() >= 8) {
                    // Horizontal orientation, so the span count is the number of rows, not
                    // columns.
                    GridLayoutManager gridLayoutManager2 = new GridLayoutManager(this, 2, LinearLayoutManager.HORIZONTAL, false);
                    collectModelRecycler.setLayoutManager(gridLayoutManager2);
                }else{
                    GridLayoutManager gridLayoutManager2 = new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false);
                    collectModelRecycler.setLayoutManager(gridLayoutManager2);
                }
                // Every collected model is flagged as collected before the list reaches the
                // adapter.
                for(int i=0;i<collectedModels.size();i++){
                    collectedModels.get(i).setCollectStatus(true);
                }
                // Without an adapter the collected label is still highlighted, but the list and
                // container visibility stay as they were.
                if(modelAdapter != null&&collectedModels != null) {
                    modelAdapter.setDatas(collectedModels);
                    modelAdapter.setSelectedModel(selectedModel);
                    collectModelRecycler.setVisibility(View.VISIBLE);
                    modelContainer.setVisibility(View.GONE);
                }
                break;
            case 2:
                collectModelLayout.setBackground(null);
                getTaskId.setBackground(null);
                collectModelRecycler.setVisibility(View.GONE);
                modelContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Wires listeners, dialogs and popups and sets initial states. It must run after the view
     * fields are bound, since it uses them directly.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        hintText = findViewById(R.id.tv_senior_describe);
        addLayout = findViewById(R.id.cli_add);
        aiText = findViewById(R.id.tv_ai);
        countText = findViewById(R.id.tv_points_tip);
        countView = findViewById(R.id.tv_pay_integral5);
        emptyLayout = findViewById(R.id.cli_pay_integral3);
        emptyLayout.setOnClickListener(this);
        aiInputImage = findViewById(R.id.iv_aiInput);

        overlayView = findViewById(R.id.cli_stytle);
        divider2 = findViewById(R.id.cli_lora);
        backImage = findViewById(R.id.iv_vip);

        keywordInput = findViewById(R.id.keywordAiInputView);
        promptCountText = findViewById(R.id.tv_prompt_count);
        keywordInput.setTextChangedListener(new KeyWordAiInputView.TextChangedListener() {
            @Override
            public void onKeywordSelected(String result) {
                // An empty keyword is ignored. A non-empty one replaces aiPrompt and clears the AI
                // describe text held by the repairedPic2 object, if that object exists.
                if(!result.isEmpty()) {
                    aiPrompt = result;
                    if(AIPaintingActivity.this.repairedPic2!=null)
                        AIPaintingActivity.this.repairedPic2.setAiDescribe(null);
                }
            }

            @Override
            public void onTextEdited() {
                // The blink animation is built lazily, once, and only while the
                // KEY_BOL_LINK_PAINTING flag is on. The same instance then drives both aiText and
                // aiInputImage.
                if (blinkAnimation == null&&PrefsHelper.getInstance().getBoolean("KEY_BOL_LINK_PAINTING")) {
                    blinkAnimation = AnimationUtils.loadAnimation(AIPaintingActivity.this, R.anim.blink);
                    blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // faceEditorEnabled is true only while a blink is running. Further
                            // edits during that time do not restart it.
                            faceEditorEnabled = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            faceEditorEnabled = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                // An edit starts a blink only when none is in progress and the flag is still on.
                if(!faceEditorEnabled&&blinkAnimation!=null&&PrefsHelper.getInstance().getBoolean("KEY_BOL_LINK_PAINTING")) {
                    aiText.startAnimation(blinkAnimation);
                    aiInputImage.startAnimation(blinkAnimation);
                }
            }

            @Override
            public void onCountChanged(String count) {
                AIPaintingActivity.this.promptCountText.setText(count);
            }
        });

        findViewById(R.id.tv_title2).setOnClickListener(this);
        ratioText=findViewById(R.id.tv_title3);
        checkedImage =findViewById(R.id.iv_music_new);
        ratioText.setOnClickListener(this);
        // When log upload is off, ratioText and its icon are both hidden. Their click listener
        // stays registered.
        if(!AppConfig.isLogUploadEnabled){
            checkedImage.setVisibility(View.GONE);
            ratioText.setVisibility(View.GONE);
        }
        cropImage =findViewById(R.id.iv_seed_user);
        cropImage.setOnClickListener(this);
        titleText=findViewById(R.id.tv_correlation_msg);
        cfgValueText=findViewById(R.id.tv_correlation_msg);
        loraNameText=findViewById(R.id.tv_step_msg);
        stepsText=findViewById(R.id.tv_step_msg);
        samplingSpinner=findViewById(R.id.sp_sampling);
        seedEdit=findViewById(R.id.et_seed);
        correlationSeek=findViewById(R.id.seek_correlation);
        cfgSeekBar=findViewById(R.id.seek_correlation);
        brushSeekBar=findViewById(R.id.seek_step);
        stepsSeekBar=findViewById(R.id.seek_step);
        filterLayout=findViewById(R.id.cli_floatig);
        bottomLayout=findViewById(R.id.clin_main);
        mainLayout=findViewById(R.id.clin_main);
        checkImage=findViewById(R.id.iv_model_info);
        findViewById(R.id.cli_resultant).setOnClickListener(this);
        getTabText=findViewById(R.id.tv_theme);
        modelNameText=findViewById(R.id.tv_theme);
        findViewById(R.id.cli_info).setOnClickListener(this);
        imageRadiusLayout=findViewById(R.id.radiuimg);
        enhanceSwitch=findViewById(R.id.switch_gaoqing);
        upscaleSwitch=findViewById(R.id.switch_gaoqing);
        bannerView=findViewById(R.id.tv_banner);
        noticeBanner=findViewById(R.id.tv_banner);
        getCountLabel=findViewById(R.id.tv_notice);
        noticeText=findViewById(R.id.tv_notice);
        findViewById(R.id.tv_integral_tip).setOnClickListener(this);
        batchLayout=findViewById(R.id.cli_integral_pay);
        hideLayout=findViewById(R.id.cli_hide);
        faceText=findViewById(R.id.tv_integral_tip);
        bottomLayout2=findViewById(R.id.cli_pay_integral);
        bgLayout=findViewById(R.id.cli_pay_integral_notvip);
        bgLayout.setOnClickListener(this);
        closeButton=findViewById(R.id.iv_integral_more);
        bottomLayout2.setOnClickListener(this);
        getCountText=findViewById(R.id.tv_pay_integral);
        cfgText=findViewById(R.id.tv_pay_integral2);
        costText=findViewById(R.id.tv_pay_integral3);
        getTitleText=findViewById(R.id.tv_pay_integral4);
        divider=findViewById(R.id.view_lin);
        reduceImageView =findViewById(R.id.iv_reduce_imag);
        addImagView =findViewById(R.id.iv_add_imag);
        reduceImageView.setOnClickListener(this);
        addImagView.setOnClickListener(this);
        advancedLayout=findViewById(R.id.cli_painting_number);
        generateCountText=findViewById(R.id.tv_current);
        bottomPanel2=findViewById(R.id.cli_huaban);
        extendLayout=findViewById(R.id.cli_nicety);
        // The int is turned into a String on purpose. TextView.setText(int) treats its argument as
        // a string resource ID, so passing the count directly would look up a resource instead of
        // showing the number.
        generateCountText.setText(""+generateCount);
        findViewById(R.id.cli__model_pop).setOnClickListener(this);
        findViewById(R.id.cli_model_search).setOnClickListener(this);
        findViewById(R.id.cli_lora_search).setOnClickListener(this);
        passLayout=findViewById(R.id.cli_pass);
        findViewById(R.id.cli__lora_pop).setOnClickListener(this);
        deleteImage=findViewById(R.id.iv_delete);
        deleteImage.setOnClickListener(this);
        faceSwapLayout=findViewById(R.id.cli_image);
        getFooterLayout=findViewById(R.id.cli_imag);
        faceLayout=findViewById(R.id.cli_face);
        denoiseLayout=findViewById(R.id.cli_portrait);
        drawingLayout=findViewById(R.id.cli_drawing);
        correlationLabel=findViewById(R.id.tv_hit_mj);
        contentLayout=findViewById(R.id.cli_addimage);
        previewImage=findViewById(R.id.iv_upload);
        contentLayout.setOnClickListener(this);
        dotsLayout =findViewById(R.id.ll_dots);
        referLayout=findViewById(R.id.cli_refer);
        closeButton2=findViewById(R.id.chbox_refer);
        referLayout.setOnClickListener(this);
        functionRecycler=findViewById(R.id.recy_function);
        functionLayout=findViewById(R.id.cli_function);
        controlNetLayout=findViewById(R.id.cli_function);
        // The page listener is set before the manager is attached to the recycler, so the first
        // page count and selection already reach the dots.
        pageLayoutManager = new PagerGridLayoutManager(2,5,PagerGridLayoutManager.HORIZONTAL);
        pageLayoutManager.setPageListener(new PagerGridLayoutManager.PageListener() {
            @Override
            public void onPageSelect(int selectedPosition) {
                // Exactly one dot gets the selected drawable. A selectedPosition outside the list
                // leaves every dot plain.
                for(int i=0;i< AIPaintingActivity.this.imageViews.size();i++){
                    if(selectedPosition == i){
                        AIPaintingActivity.this.imageViews.get(i).setBackgroundResource(R.drawable.fragment_3_1);
                    }
                    else{
                        AIPaintingActivity.this.imageViews.get(i).setBackgroundResource(R.drawable.fragment_3_2);
                    }
                }
            }

            @Override
            public void onPageSizeChanged(int pageCount) {
                // The dots are rebuilt in a posted Runnable so the work runs after the current
                // layout pass. The container and the thumbnail list are both cleared before
                // refilling, which keeps list index i pointing at the dot for page i. onPageSelect
                // relies on that.
                AIPaintingActivity.this.dotsLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        AIPaintingActivity.this.dotsLayout.removeAllViews();
                        AIPaintingActivity.this.imageViews.clear();
                        for(int i=0;i<pageCount;i++){
                            ImageView imageView = new ImageView(AIPaintingActivity.this);
                            // Margins in LayoutParams are raw pixels, so this 20 is not scaled by
                            // screen density.
                            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                            ((LinearLayout.LayoutParams) layoutParams).rightMargin = 20;
                            // Dot 0 starts highlighted. For example, a pageCount of 3 gives one
                            // highlighted dot followed by two plain ones.
                            if(i == 0)
                                imageView.setBackgroundResource(R.drawable.fragment_3_1);
                            else
                                imageView.setBackgroundResource(R.drawable.fragment_3_2);
                            AIPaintingActivity.this.dotsLayout.addView(imageView,(LinearLayout.LayoutParams) layoutParams);
                            AIPaintingActivity.this.imageViews.add(imageView);
                            }
                           }
                });

                }
           });
        functionRecycler.setLayoutManager(pageLayoutManager);
        functionRecycler.setAdapter(functionAdapter);
        PagerGridSnapHelper pageSnapHelper = new PagerGridSnapHelper();
        setupRecycler(functionRecycler);
        pageSnapHelper.attachToRecyclerView(functionRecycler);
        PagerConfig.setLogEnabled(true);
        extractText =findViewById(R.id.tv_extract);
        stepTwoView=extractText;
        extractButton=extractText;
        extractText.setOnClickListener(this);
        tipText=findViewById(R.id.tv_tip);
        findViewById(R.id.tv_affirm).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_vip).setOnClickListener(this);
        promptEditText=findViewById(R.id.et_link);
        aiCodeLayout =findViewById(R.id.cli_aicode);
        controlsLayout=findViewById(R.id.tv_size);
        countText2=findViewById(R.id.tv_relevant);
        cfgLayout=findViewById(R.id.cli_code);
        codeList=findViewById(R.id.recy_code);
        functionList2=findViewById(R.id.recy_extend);
        // Four columns, scrolling vertically.
        GridLayoutManager manager = new GridLayoutManager(this,4, LinearLayoutManager.VERTICAL,false);
        functionList2.setLayoutManager(manager);
        functionList2.setAdapter(extendAdapter);
        getRightLayout=findViewById(R.id.ctl_masking);
        getLeftLayout=findViewById(R.id.cli_masking_select);
        getTopLayout=findViewById(R.id.cli_masking_reverse);
        // The select option starts selected and the reverse option does not.
        getLeftLayout.setSelected(true);
        getLeftLayout.setOnClickListener(this);
        getTopLayout.setOnClickListener(this);
        layoutNegativeBox=findViewById(R.id.cli_posture);
        extendRecycler=findViewById(R.id.recy_posture);
        centerLayoutManager = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        extendRecycler.setLayoutManager(centerLayoutManager);
        extendRecycler.addItemDecoration(new com.obvetro.meitubao.utils.SpaceItemDecoration(20));
        sourceAdapter=new SourceHolderAdapter();
        extendRecycler.setAdapter(sourceAdapter);
        centerLayoutManager2 = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        codeList.setLayoutManager(centerLayoutManager2);
        codeList.addItemDecoration(new com.obvetro.meitubao.utils.SpaceItemDecoration(20));
        codeAdapter=new CodeAdapter();
        codeList.setAdapter(codeAdapter);
        getStatusText=findViewById(R.id.tv_similar);
        strengthText=findViewById(R.id.tv_similar);
        cfgSeek=findViewById(R.id.seekBar_similar);
        percentSeekBar=findViewById(R.id.seekBar_similar);
        codeButton=findViewById(R.id.but_ok);
        codeButton.setOnClickListener(this);
        cfgText2 =findViewById(R.id.tv_daub);
        daubImage=findViewById(R.id.iv_daub);
        getSeekBar=findViewById(R.id.seekBar_size);
        brushSizeSeekBar=findViewById(R.id.seekBar_size);
        brushSizeLabel=findViewById(R.id.tv_size);
        brushTitleText=findViewById(R.id.tv_daub);
        brushIcon=findViewById(R.id.iv_daub);
        eraserIcon=findViewById(R.id.iv_erase);
        brushLayout=findViewById(R.id.cli_daub);
        clearImageView=findViewById(R.id.iv_reduce);
        addImage=findViewById(R.id.iv_add);
        clearImageView.setOnClickListener(this);
        addImage.setOnClickListener(this);
        hintLayout=findViewById(R.id.cli_import);
        bottomLayout3=findViewById(R.id.ctl_repair_pic2);
        bannerLayout=findViewById(R.id.cli_canvas);
        bannerLayout.setOnClickListener(this);
        generateButton=findViewById(R.id.cli_line);
        batchPanel=findViewById(R.id.cli_link);
        codeImageLayout=findViewById(R.id.cli_code_image);
        controlLayout=findViewById(R.id.cli_msg_image);
        codeImageLayout.setOnClickListener(this);
        controlLayout.setOnClickListener(this);
        daubLayout=findViewById(R.id.cli_daub);
        bottomPanel=findViewById(R.id.cli_erase);
        extraLayout=findViewById(R.id.cli_recall);
        colorPanel=findViewById(R.id.cli_top_5);
        completeLayout=findViewById(R.id.cli_complete);
        completeLayout.setOnClickListener(this);
        generateButton.setOnClickListener(this);
        bottomPanel.setOnClickListener(this);
        extraLayout.setOnClickListener(this);
        colorPanel.setOnClickListener(this);
        daubLayout.setOnClickListener(this);
        brushText =findViewById(R.id.tv_line);
        eraseText =findViewById(R.id.tv_erase);
        arrowIcon =findViewById(R.id.iv_line);
        clearImage =findViewById(R.id.iv_erase);
        makeButton=findViewById(R.id.but_make);
        faceDescText=findViewById(R.id.repair_tip);
        descriptionText2=findViewById(R.id.tv_model_description);
        countLabel=findViewById(R.id.tv_lora_description);
        faceRestoreLayout=findViewById(R.id.repair_ordinary);
        faceEditorLayout=findViewById(R.id.repair_senior);
        sharedContentLayout=findViewById(R.id.cli_weight);
        loraContainer=findViewById(R.id.lin_lora);
        findViewById(R.id.tv_history).setOnClickListener(this);
        findViewById(R.id.iv_history_shun).setOnClickListener(this);
        findViewById(R.id.tv_history_shun).setOnClickListener(this);
        descriptionText=findViewById(R.id.tv_miaosu);
        extendRecycler2=findViewById(R.id.recy_lora_style);
        extendRecycler2.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        downArrowImage2=findViewById(R.id.iv_repair_senior);
        faceRestoreImage=findViewById(R.id.iv_repair_ordinary);
        selectLoraAdapter=new SelectLoraHolderAdapter(this);
        // Each callback acts on the list from selectedLoras2 and then pushes the whole list back
        // into selectLoraAdapter, so that adapter never keeps a stale copy.
        selectLoraAdapter.setListener(new SelectLoraHolderAdapter.LoraSelectListener() {
            @Override
            public void onDelete(int position) {
                // Positions at or past the list size are ignored. The item is removed by object,
                // not by index, so if the list holds equal entries the first equal one is removed,
                // which may not be the one at position.
                if(AIPaintingActivity.this.selectedLoras2.size() > position){
                    AIPaintingActivity.this.selectedLoras2.remove(AIPaintingActivity.this.selectedLoras2.get(position));
                    getLoraAdapter(AIPaintingActivity.this).notifyDataSetChanged();
                    selectLoraAdapter.setDatas(AIPaintingActivity.this.selectedLoras2);
                    int childCount= AIPaintingActivity.this.loraContainer.getChildCount();
                    // Every child of the lora container is cast to a RecyclerView with a
                    // NewPaintingLoraAdapter. Any other kind of child here throws
                    // ClassCastException.
                    for(int i=0;i<childCount;i++){
                        ((NewPaintingLoraAdapter)((RecyclerView)AIPaintingActivity.this.loraContainer.getChildAt(i)).getAdapter()).notifyDataSetChanged();
                    }
                    // The count text is hidden after any deletion, however many loras remain.
                    AIPaintingActivity.this.countLabel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRateChanged(String rate, int position) {
                // Same bounds rule as onDelete. The rate string is stored exactly as given,
                // without formatting.
                if(AIPaintingActivity.this.selectedLoras2.size() > position) {
                    AIPaintingActivity.this.selectedLoras2.get(position).setLoraRate(rate);
                    selectLoraAdapter.setDatas(AIPaintingActivity.this.selectedLoras2);
                }
            }
        });
        extendRecycler2.setAdapter(selectLoraAdapter);
        sideLayout=findViewById(R.id.cli_negative);
        getModelRecycler=findViewById(R.id.recy_histort_them);

        gridLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.HORIZONTAL, false);
        editNegativePrompt =findViewById(R.id.et_senior_msg_negative);
        negativePromptEdit=findViewById(R.id.et_senior_msg_negative);

        layoutManager = new MyLayoutManager();

        loraUserImage=findViewById(R.id.iv_lora_user);
        loraUserImage.setOnClickListener(this);

        layoutManager.setAutoMeasureEnabled(true);

        getModelRecycler.setLayoutManager(layoutManager);
        getModelRecycler.setAdapter(labelAdapter);
        modelContainer =findViewById(R.id.lin);
        hintText2=findViewById(R.id.tv_hit3);
        descText=findViewById(R.id.tv_hit4);
        speedText=descText2x=findViewById(R.id.tv_hit4);
        layoutNormalSpeed =findViewById(R.id.cli_ordinary);
        normalSpeedLayout=findViewById(R.id.cli_ordinary);
        imageLayout =findViewById(R.id.cli_vippass);
        fastSpeedLayout=findViewById(R.id.cli_vippass);
        layoutNormalSpeed.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        niceLayout=findViewById(R.id.clinicety);
        niceLayout.setOnClickListener(this);
        scrollView=findViewById(R.id.scroll);

        getTaskId=findViewById(R.id.cli_all_model);
        collectModelLayout=findViewById(R.id.cli_collect_model);
        getTaskId.setOnClickListener(this);
        collectModelLayout.setOnClickListener(this);

        // The all and collected lora labels share this activity's onClick, like the model labels
        // above.
        allLoraLayout=findViewById(R.id.cli_all_lora);
        collectLoraLayout=findViewById(R.id.cli_collect_lora);
        collectLoraLayout.setOnClickListener(this);
        allLoraLayout.setOnClickListener(this);

        actionEntry=findViewById(R.id.cli_make2);

        // Remember the on-screen position once the floating layout has been laid out
        if(lastSelectedIndex == 0||columnCount == 0) {
            // lastSelectedIndex and columnCount hold the panel's window x and y. A 0 in either
            // means "not yet measured", so a panel that really sits at x 0 is measured again on
            // every call.
            filterLayout.post(new Runnable() {
                @Override
                public void run() {
                    // getLocationInWindow fills index 0 with x and index 1 with y. For example,
                    // {0, 540} means the left edge, 540 px down.
                    int[] selectLoc = new int[2];
                    AIPaintingActivity.this.filterLayout.getLocationInWindow(selectLoc);
                    lastSelectedIndex = selectLoc[0];
                    columnCount = selectLoc[1];}
            });
        }

        hdHintImage =findViewById(R.id.iv_vip_gaoqing);
        enhanceHintImage=findViewById(R.id.iv_vip_gaoqing);
        backIcon=findViewById(R.id.iv_nicetyvip);
        tipImage=findViewById(R.id.iv_nicetyvip);
        clearIcon=findViewById(R.id.iv_meihua);
        heliImage=findViewById(R.id.iv_heli);
        detailPreviewImage=findViewById(R.id.iv_nicety);
        iconImage=findViewById(R.id.iv_ordinary);
        normalSpeedIcon=findViewById(R.id.iv_ordinary);
        imgFastSpeed =findViewById(R.id.iv_vip2);
        fastSpeedIcon=findViewById(R.id.iv_vip2);

        enhanceLayout=findViewById(R.id.climeihua);
        heliLayout=findViewById(R.id.cliheli);
        findViewById(R.id.cli_meihua).setOnClickListener(this);
        findViewById(R.id.cli_heli).setOnClickListener(this);
        findViewById(R.id.cli_repair_ordinary).setOnClickListener(this);
        findViewById(R.id.cli_repair_senior).setOnClickListener(this);
        findViewById(R.id.cli_copy_senior).setOnClickListener(this);
        // The collected model list starts as a single row. setLabelMode replaces this manager
        // whenever mode 1 is shown.
        collectModelRecycler=findViewById(R.id.recy_coller_model);
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(this,1, LinearLayoutManager.HORIZONTAL,false);
        collectModelRecycler.setLayoutManager(gridLayoutManager2);

        collectLoraRecycler=findViewById(R.id.recy_coller_lora);
        GridLayoutManager gridLayoutManager3 = new GridLayoutManager(this,1, LinearLayoutManager.HORIZONTAL,false);
        collectLoraRecycler.setLayoutManager(gridLayoutManager3);

        loraAdapter=new NewPaintingLoraAdapter(this);

        collectLoraRecycler.setAdapter(loraAdapter);

        findViewById(R.id.cli_paste_senior).setOnClickListener(this);
        findViewById(R.id.cli_empty_senior).setOnClickListener(this);
        findViewById(R.id.cli_paste_senio_negative).setOnClickListener(this);
        findViewById(R.id.cli_empty_senior_negative).setOnClickListener(this);
        anchorView =findViewById(R.id.v_messagePoint);
        // The message dot reflects unread messages only as they stand when the views are set up.
        if(MessageDao.getInstance().hasUnreadMessages()){
            anchorView.setVisibility(View.VISIBLE);
        }else{
            anchorView.setVisibility(View.GONE);
        }
        findViewById(R.id.v_messageCenter).setOnClickListener(this);
        gradientLayout=findViewById(R.id.cli_random_senior);

        gradientLayout.setOnClickListener(new DraftFetchClickListener(this));
        // Returning true consumes the long press, so the click listener does not also fire when
        // the finger lifts.
        gradientLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                randomDescribePop.show(AIPaintingActivity.this.gradientLayout);
                return true;
            }
        });

        findViewById(R.id.cli_aiInput).setOnClickListener(this);
        View cli_aiInput=findViewById(R.id.cli_aiInput);
        if(cli_aiInput!=null) {
            // With focus turned off, the first tap triggers the click listener directly instead of
            // only taking focus.
            cli_aiInput.setFocusable(false);
            cli_aiInput.setFocusableInTouchMode(false);
        }
        shapeRecycler=findViewById(R.id.recy_shape);

        albumLayout=findViewById(R.id.cli_album);
        albumLayout.setOnClickListener(this);
        findViewById(R.id.cli_make2).setOnClickListener(this);
        promptEditText2=findViewById(R.id.et_senior_msg);
        promptEdit=findViewById(R.id.et_senior_msg);
        promptEditText2.setOnClickListener(this);
        promptEditText2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });
        seniorDescribeNegativeText =findViewById(R.id.tv_senior_describe_negative);
        negativeCountText =findViewById(R.id.tv_senior_describe_negative);
        toggleSwitch =findViewById(R.id.switch_but);
        // open and close are the only callbacks. Each toggle writes lastAdvancedsettingIsOpen,
        // except a close that leads to the slide-out.
        toggleSwitch.setOnISwitchOnClickListener(new ISwitch.OnISwitchOnClickListener() {
            @Override
            public void open() {
                // Opening the switch passes false to setSimplifyMode and records the advanced
                // settings as open for next time.
                AIPaintingActivity.this.setSimplifyMode(false);
                PreferenceHelper.putPreference("lastAdvancedsettingIsOpen",true);
            }

            @Override
            public void close() {
                // Simplified mode is used only when the remote parameter and the stored local
                // preference are both "1". In every other case the panel slides out and
                // lastAdvancedsettingIsOpen is left unchanged.
                if(ResourceFileConfig.getParam("showSimplifyMode").equals("1")&&((String)PreferenceHelper.getPreference("showSimplifyMode","0")).equals("1")) {
                    AIPaintingActivity.this.setSimplifyMode(true);
                    PreferenceHelper.putPreference("lastAdvancedsettingIsOpen",false);
                }
                else{
                    // Slides the panel from where it is to one full width of itself to the right
                    // (1.0 relative to self), with no vertical movement.
                    Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    animation.setDuration(300);
                    AIPaintingActivity.this.sideLayout.startAnimation(animation);
                    // The listener is attached right after startAnimation. That is still in time,
                    // because the animation only begins on the next drawn frame. The panel is set
                    // GONE only once the 300 ms slide ends, so it stays visible while it moves.
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            AIPaintingActivity.this.sideLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        });

        percentSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AIPaintingActivity.this.strengthText.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 never reaches the doodle view; the bar snaps to 10, and that
                // setProgress call re-enters this listener with 10, which then sets the size.
                if (progress <= 0) {
                    AIPaintingActivity.this.brushSizeSeekBar.setProgress(10);
                    return;
                }
                if (AIPaintingActivity.getDoodleView(AIPaintingActivity.this) != null) {
                    // The float size is truncated before comparing, so a size of 12.7 counts as
                    // equal to progress 12 and is left unchanged.
                    if ((int) AIPaintingActivity.getDoodleView(AIPaintingActivity.this).getSize() == progress) {
                        return;
                    }
                    DoodleView doodleView = AIPaintingActivity.getDoodleView(AIPaintingActivity.this);
                    float size = progress;
                    doodleView.setSize(size);
                    // Resizes the selected item too, so the slider edits the chosen stroke as well
                    // as later ones.
                    if (AIPaintingActivity.this.doodleController.getSelectedItem() != null) {
                        AIPaintingActivity.this.doodleController.getSelectedItem().setSize(size);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        resultantDialog = new ResultantDialog(this, new ResultantDialog.ResultCallback() {
            @Override
            public void onItemChosen(CreateCombinationsInfo.ObjDTO dto) {
                try {
                    JSONObject jsonObject = new JSONObject(dto.getModel());
                    // The id is compared as a string. optInt yields 0 when "id" is absent or not
                    // numeric, so the lookup then searches for "0". Only the first match is used.
                    for (int m = 0; m < AIPaintingActivity.this.modelList.size(); m++) {
                        if (AIPaintingActivity.this.isSameString(AIPaintingActivity.this.modelList.get(m).getId(), String.valueOf(jsonObject.optInt("id")))) {
                            AIPaintingActivity.this.selectedModel = AIPaintingActivity.this.modelList.get(m);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // an unreadable model keeps the current selection
                }
                // Runs after the model is chosen and before the LoRA groups are refiltered for
                // that model's version.
                AIPaintingActivity.this.updateOptionStates();
                if (AIPaintingActivity.this.modelGroups != null) {
                    int childCount = AIPaintingActivity.this.modelContainer.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        LinearLayout mainLayout = (LinearLayout) AIPaintingActivity.this.modelContainer.getChildAt(i).findViewById(R.id.lin_main);
                        RecyclerView modelRecyclerView;
                        if (mainLayout != null) {
                            modelRecyclerView = (RecyclerView) mainLayout.findViewById(R.id.rv_model);
                        } else {
                            modelRecyclerView = null;
                        }
                        NewPaintingModelAdapter adapter = (NewPaintingModelAdapter) modelRecyclerView.getAdapter();
                        adapter.setSelectedModel(AIPaintingActivity.this.selectedModel);
                        int position = adapter.indexOfModel(AIPaintingActivity.this.selectedModel);
                        // A position above 0 is scrolled into view 130 px from the start. Position
                        // 0 or below goes to the top.
                        if (position > 0) {
                            ((LinearLayoutManager) modelRecyclerView.getLayoutManager())
                                    .scrollToPositionWithOffset(position, 130);
                        } else {
                            modelRecyclerView.scrollToPosition(0);
                        }
                    }
                }
                if (AIPaintingActivity.this.selectedModel != null) {
                    // loraGroups is rebuilt from allLoraGroups on every applied combination.
                    // Groups with no matching LoRA are left out, so group indexes can differ from
                    // allLoraGroups. A model with an empty version matches nothing and leaves
                    // loraGroups empty.
                    List<List<LoraInfo>> groups = AIPaintingActivity.this.loraGroups;
                    if (groups != null) {
                        groups.clear();
                    }
                    // keep only the LoRAs that match the selected model's version
                    for (int i = 0; i < AIPaintingActivity.this.allLoraGroups.size(); i++) {
                        List<LoraInfo> matched = new ArrayList<>();
                        for (int j = 0; j < AIPaintingActivity.this.allLoraGroups.get(i).size(); j++) {
                            LoraInfo loraInfo = AIPaintingActivity.this.allLoraGroups.get(i).get(j);
                            if (!TextUtils.isEmpty(AIPaintingActivity.this.selectedModel.getModelVersion())
                                    && AIPaintingActivity.this.selectedModel.getModelVersion()
                                    .equals(loraInfo.getModelVersion())) {
                                matched.add(loraInfo);
                            }
                        }
                        if (matched.size() > 0) {
                            AIPaintingActivity.this.loraGroups.add(matched);
                        }
                    }
                }
                if (AIPaintingActivity.this.selectedLoras2 != null
                        && AIPaintingActivity.this.selectedLoras2 != null) {
                    // The selection is cleared even when the combination carries no LoRA list, so
                    // such a combination ends with nothing selected.
                    AIPaintingActivity.this.selectedLoras2.clear();
                }
                if (dto.getLora() != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(dto.getLora());
                        // Every entry needs an integer "id" and a numeric "rate" (a decimal such as
                        // 0.6, kept as it is). getInt/getDouble throw on the first bad entry, and
                        // because ids are only applied after this loop finishes, one bad entry
                        // discards the whole list.
                        if (jsonArray.length() > 0) {
                            List<String> ids = new ArrayList<>();
                            List<String> rates = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ids.add(String.valueOf(jsonObject.getInt("id")));
                                rates.add(String.valueOf(jsonObject.getDouble("rate")));
                            }
                            if (!ids.isEmpty() && !rates.isEmpty()) {
                                for (int i = 0; i < ids.size(); i++) {
                                    String loraId = ids.get(i);
                                    if (loraId != null) {
                                        // Only LoRAs still in the version-filtered loraGroups can
                                        // be selected; ids not found there are dropped silently.
                                        // Index i pairs each id with the rate read in the same
                                        // pass.
                                        for (int g = 0; g < AIPaintingActivity.this.loraGroups.size(); g++) {
                                            for (int n = 0; n < AIPaintingActivity.this.loraGroups.get(g).size(); n++) {
                                                LoraInfo loraInfo = AIPaintingActivity.this.loraGroups.get(g).get(n);
                                                if (loraInfo != null) {
                                                    String id = loraInfo.getId();
                                                    if (id != null && loraId.equals(id)
                                                            && AIPaintingActivity.this.selectedLoras2 != null) {
                                                        // A repeated id keeps the first entry and its rate;
                                                        // later duplicates are skipped.
                                                        boolean exists = false;
                                                        for (int k = 0; k < AIPaintingActivity.this.selectedLoras2.size(); k++) {
                                                            if (AIPaintingActivity.this.isSameString(AIPaintingActivity.this.selectedLoras2.get(k)
                                                                    .getId(), id)) {
                                                                exists = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!exists) {
                                                            // The selection holds a new LoraInfo built from the
                                                            // group entry, carrying this combination's rate as a
                                                            // string.
                                                            LoraInfo selected = new LoraInfo(loraInfo);
                                                            selected.setLoraRate(rates.get(i));
                                                            AIPaintingActivity.this.selectedLoras2
                                                                    .add(selected);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            SelectLoraHolderAdapter adapter = AIPaintingActivity.this.selectLoraAdapter;
                            if (adapter != null) {
                                adapter.setDatas(AIPaintingActivity.this.selectedLoras2);
                            }
                            if (AIPaintingActivity.getLoraAdapter(AIPaintingActivity.this) != null) {
                                AIPaintingActivity.getLoraAdapter(AIPaintingActivity.this).notifyDataSetChanged();
                            }
                            // Every child of the LoRA container must be a RecyclerView whose
                            // adapter is a NewPaintingLoraAdapter, or this cast throws.
                            int childCount = AIPaintingActivity.getLoraContainer(AIPaintingActivity.this).getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                ((NewPaintingLoraAdapter) ((RecyclerView) AIPaintingActivity
                                        .getLoraContainer(AIPaintingActivity.this).getChildAt(i)).getAdapter())
                                        .notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        // an unreadable LoRA list leaves the selection empty
                    }
                }
                // Set and announced even when the model or LoRA JSON could not be read.
                AIPaintingActivity.this.combinationApplied = true;
                AIPaintingActivity.this.updateCostPoints();
            }

            @Override
            public void onResultsChanged(List<CreateCombinationsInfo.ObjDTO> list) {
            }
        });
        seedDialog = new SeedDialog(this, "\u968f\u673a\u79cd\u5b50",
                "\t\t\t\t\u60a8\u53ef\u901a\u8fc7\u968f\u673a\u79cd\u5b50\u56fa\u5b9a\u753b\u4f5c\u4e2d\u4e3b\u8981\u5143\u7d20\uff0c\u4f7f\u7528\u76f8\u540c\u7684\u968f\u673a\u79cd\u5b50\u4f5c\u753b\uff0c\u53ef\u5fae\u8c03\u5173\u952e\u8bcd\u4f7f\u5f97\u753b\u4e2d\u4eba\u7269\u3001\u4e3b\u8981\u5143\u7d20\u4e0d\u53d8\u7684\u60c5\u51b5\u4e0b\uff0c\u5fae\u8c03\u51fa\u56fe\uff0c\u5982\u5728\u63cf\u8ff0\u8bcd\u4e5f\u76f8\u540c\u7684\u60c5\u51b5\u4e0b\uff0c\u6bcf\u6b21\u5236\u4f5c\u90fd\u4f1a\u51fa\u540c\u4e00\u5f20\u56fe\u54e6~\n\u4f7f\u7528\u65b9\u6cd5\uff1a\n\t\t\t\t1\u3001\u53ef\u4ee5\u8f93\u5165\u4efb\u610f\u6570\u5b57\u56fa\u5b9a\u968f\u673a\u79cd\u5b50\uff0c\u786e\u5b9a\u753b\u4f5c\u521d\u59cb\u72b6\u6001\uff0c\u5982\uff1a01\n\t\t\t\t2\u3001\u6bcf\u6b21\u753b\u4f5c\u5e26\u5165\u540c\u6837\u7684\u968f\u673a\u79cd\u5b50\uff0c\u5fae\u8c03\u5173\u952e\u8bcd\u5373\u53ef\u51fa\u7ec4\u56fe\u4e86\u54e6~");
        captchaDialog = new CaptchaDialog(this, new CaptchaDialog.CaptchaCallback() {
            @Override
            public void onVerified() {
                AIPaintingActivity.this.captchaDialog.dismiss();
                // A passed captcha resets both painting counters, stores the check time in epoch
                // milliseconds, and clears the stored words.
                AppPrefs.getInstance().putInt("PaintingNumber", 0);
                AppPrefs.getInstance().putInt("PaintingNumberSAME", 0);
                AppPrefs.getInstance().putString("PROVING_TIME", String.valueOf(System.currentTimeMillis()));
                AppPrefs.getInstance().putString("PROVING_WORDS", null);
                AIPaintingActivity.this.verified = true;
                // Replays a click on the create button so creation continues without another tap.
                if (AIPaintingActivity.this.makeButton != null) {
                    AIPaintingActivity.this.makeButton.performClick();
                }
            }
        });
        // The spinner is filled only when options exist, with the first option selected. Otherwise
        // currentSpinnerItem is left as it was.
        if (SessionState.samplingWays.size() > 0) {
            currentSpinnerItem = SessionState.samplingWays.get(0);
            samplingSpinner.setItems(SessionState.samplingWays);
            samplingSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
                @Override
                public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                    AIPaintingActivity.this.currentSpinnerItem = parent.getItemAt(position).toString();
                }
            });
        }
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.dp_18);
        seedEdit.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The start padding uses dp_24 while the other three sides use dp_18.
        seedEdit.setPadding(getResources().getDimensionPixelSize(R.dimen.dp_24), dimensionPixelSize,
                dimensionPixelSize, dimensionPixelSize);
        stepsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AIPaintingActivity.this.stepsText.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        cfgSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AIPaintingActivity.this.cfgValueText.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        randomDescribePop = describePop = new RanndomDescribePop(this);
        // The saved behavior is restored only when its JSON is non-empty and MAKE_RECORD is true;
        // otherwise behaviorInfo is left as it was.
        if (!TextUtils.isEmpty(AppPrefs.getInstance().getString("PAINTING_BEHAVIOR"))
                && AppPrefs.getInstance().getBoolean("MAKE_RECORD")) {
            String behaviorJson = AppPrefs.getInstance().getString("PAINTING_BEHAVIOR");
            behaviorInfo = new Gson().fromJson(behaviorJson, PaintingBehaviorInfo.class);
        }
        upscaleSwitch.setOnISwitchOnClickListener(new ISwitch.OnISwitchOnClickListener() {
            @Override
            public void close() {
                AIPaintingActivity.this.enhance = false;
                // The badge is set to GONE only after the 150 ms
                // shrink-and-fade ends, so it animates out before leaving the layout.
                if (AIPaintingActivity.this.clearIcon.getVisibility() == View.VISIBLE) {
                    AIPaintingActivity.this.clearIcon.animate().scaleX(0.8F).scaleY(0.8F)
                            .alpha(0.0F).setDuration(150L).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            AIPaintingActivity.this.clearIcon.setVisibility(View.GONE);
                        }
                    }).start();
                }
                // With upscaling off, the hint text depends on the detail switch; it stays empty
                // when detail mode is off.
                if (AIPaintingActivity.this.detailEnabled) {
                    AIPaintingActivity.this.hintText
                            .setText("(\u751f\u6210\u66f4\u591a\u7684\u903c\u771f\u7ec6\u8282,\u9700\u8981\u66f4\u957f\u65f6\u95f4)");
                } else {
                    AIPaintingActivity.this.hintText.setText("");
                }
                AIPaintingActivity.this.enhanceSwitch.setIsOpen(Boolean.FALSE);
                AIPaintingActivity.this.enhanceLayout.setBackgroundResource(R.drawable.meihua_bg2);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // VibrationEffect needs API 26, so older devices get no feedback.
                        // Closing buzzes for 5 ms and opening for 10 ms.
                        VibrationEffect effect = VibrationEffect.createOneShot(5L, VibrationEffect.DEFAULT_AMPLITUDE);
                        ((Vibrator) AIPaintingActivity.this.getSystemService("vibrator")).vibrate(effect);
                    }
                } catch (Exception e) {
                    // vibration is optional feedback
                }
            }

            @Override
            public void open() {
                AIPaintingActivity.this.enhance = true;
                AIPaintingActivity.this.hintText
                        .setText("(\u9ad8\u6e05\u653e\u5927\u751f\u6210\u7684\u56fe\u7247)");
                // The badge is reset to 0.8 scale and alpha 0 before it animates to full size over
                // 200 ms, so each open starts from the same state.
                AIPaintingActivity.this.clearIcon.setVisibility(View.VISIBLE);
                AIPaintingActivity.this.clearIcon.setScaleX(0.8F);
                AIPaintingActivity.this.clearIcon.setScaleY(0.8F);
                AIPaintingActivity.this.clearIcon.setAlpha(0.0F);
                AIPaintingActivity.this.clearIcon.animate().scaleX(1.0F).scaleY(1.0F)
                        .alpha(1.0F).setDuration(200L).start();
                AIPaintingActivity.this.enhanceSwitch.setIsOpen(Boolean.TRUE);
                AIPaintingActivity.this.enhanceLayout.setBackgroundResource(R.drawable.meihua_bg);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        VibrationEffect effect = VibrationEffect.createOneShot(10L, VibrationEffect.DEFAULT_AMPLITUDE);
                        ((Vibrator) AIPaintingActivity.this.getSystemService("vibrator")).vibrate(effect);
                    }
                } catch (Exception e) {
                    // vibration is optional feedback
                }
            }
        });
        // The notice list always has at least one entry, so one of the two branches below runs.
        // The default is added to the shared static list, so it stays for later screens.
        if (AppConfig.noticeTexts.size() <= 0) {
            AppConfig.noticeTexts.add("\u7981\u6b62\u4f7f\u7528\u6b64\u529f\u80fd\u4ece\u4e8b\u8fdd\u6cd5\u6d3b\u52a8\u54e6");
        }
        noticeBanner.setDatas(AppConfig.noticeTexts);
        // More than one notice scrolls in the banner. Exactly one is shown as plain text with the
        // banner hidden.
        if (AppConfig.noticeTexts.size() > 1) {
            noticeText.setVisibility(View.GONE);
            noticeBanner.setVisibility(View.VISIBLE);
            noticeBanner.start();
        } else if (AppConfig.noticeTexts.size() == 1) {
            noticeText.setVisibility(View.VISIBLE);
            noticeBanner.setVisibility(View.GONE);
            noticeText.setText(AppConfig.noticeTexts.get(0));
        }
        updateNumberReceiver = new UpdateNumberBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        // The receiver refreshes the free-use count whenever this action is broadcast.
        registerReceiver(updateNumberReceiver, filter);
        loraSortPop = new LoraSortPop(this, this);
        modelSortPop = new ModelSortPop(this, this);
        pointsDialog = new PointsDialog(this);
        modelSearchPop = new ModelSearchPop(this, this);
        loraSearchPop = new LoraSearchPop(this, this);
        randomThemePop = new RandomThemePop(this, this);
        waitDialog = new ExecuteDialog(this);
        // LoRA info is prepared before editing styles are generated, on a pool thread and not the
        // UI thread.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AIPaintingActivity.this.fetchLoraList();
                AIPaintingActivity.this.loadModelList();
            }
        });
        // After 15000 ms (15 s), if no model groups have loaded, the hint toast is shown. The flag
        // limits it to one showing, and the toast runs on the UI thread.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!AIPaintingActivity.this.loadHintShown
                        && AIPaintingActivity.this.modelGroups.isEmpty()) {
                    AIPaintingActivity.this.loadHintShown = true;
                    AIPaintingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastInApp("\u90e8\u5206\u6570\u636e\u52a0\u8f7d\u4e2d\uff0c\u60a8\u53ef\u4ee5\u5148\u5c1d\u8bd5\u57fa\u672c\u529f\u80fd");
                        }
                    });
                }
            }
        }, 15000L);
        // scaleRatio is a fraction scaled to a percentage, e.g. 0.75 gives 75. The cast
        // truncates, so 0.755 gives 75.
        percentSeekBar.setProgress((int) (AppConfig.scaleRatio * 100.0));
        deleteDialog = eraseLoadingDialog = new LoadingDialog2(this, "\u6b63\u5728\u62b9\u9664,\u8bf7\u7a0d\u5019~", false, false, false);
        loraGuideDialog = new LoraGuideDialog(this, getString(R.string.lora_usr_msg), 0.6);
        (getCollectPop = picturePopup = new ImageSourcePopup(this)).setClickListener(this);
        (popPicker = imageSourcePopup = new ImageSourcePopup(this)).setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_alumselect: {
                        ImageSourcePopup popup = AIPaintingActivity.this.imageSourcePopup;
                        if (popup != null) {
                            popup.hide();
                        }
                        // Album picks use request code 262 with source type 0. Exactly one image
                        // is picked, with no crop.
                        ImagePicker.getInstance().setTitle("").setMultiMode(false).setShowCamera(true)
                                .setCrop(false).setSelectLimit(1).setShowImage(true)
                                .setSourceType(0).setImageLoader(new GlideImageLoader())
                                .start(AIPaintingActivity.this, 262, null);
                        break;
                    }
                    case R.id.tv_camera: {
                        ImageSourcePopup popup = AIPaintingActivity.this.imageSourcePopup;
                        if (popup != null) {
                            popup.hide();
                        }
                        // The camera result comes back under request code 263.
                        Intent intent = new Intent(AIPaintingActivity.this, CameraActivity.class);
                        intent.putExtra("extra_camera_id", 0);
                        intent.putExtra("extra_show_outline", false);
                        AIPaintingActivity.this.startActivityForResult(intent, 263);
                        break;
                    }
                    case R.id.tv_cancel: {
                        ImageSourcePopup popup = AIPaintingActivity.this.imageSourcePopup;
                        if (popup != null) {
                            popup.hide();
                        }
                        break;
                    }
                    case R.id.tv_painting: {
                        ImageSourcePopup popup = AIPaintingActivity.this.imageSourcePopup;
                        if (popup != null) {
                            popup.hide();
                        }
                        // Same request code 262 as the album pick, but with source type 1.
                        ImagePicker.getInstance().setTitle("").setMultiMode(false).setShowCamera(true)
                                .setCrop(false).setSelectLimit(1).setShowImage(true)
                                .setSourceType(1).setImageLoader(new GlideImageLoader())
                                .start(AIPaintingActivity.this, 262, null);
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        // VIP users start at speed level 0 (fast) and everyone else at level 1 (standard). A lower
        // level means the faster speed.
        if (UserSessionManager.isVip()) {
            normalSpeedIcon.setVisibility(8);
            fastSpeedIcon.setVisibility(0);
            speedText.setText("(\u5236\u4f5c\u901f\u5ea6:\u66f4\u5feb)");
            speedMode = 0;
            normalSpeedLayout.setSelected(false);
            fastSpeedLayout.setSelected(true);
        } else {
            normalSpeedIcon.setVisibility(0);
            fastSpeedIcon.setVisibility(8);
            speedText.setText("(\u5236\u4f5c\u901f\u5ea6:\u6807\u51c6)");
            speedMode = 1;
            normalSpeedLayout.setSelected(true);
            fastSpeedLayout.setSelected(false);
        }
        // 22 is the gap between shape items in the horizontal list.
        shapeRecycler.addItemDecoration(new com.obvetro.meitubao.utils.SpaceItemDecoration(22));
        shapeRecycler.setAdapter(shapeAdapter);
        setupRecycler(shapeRecycler);
        scrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(MineScrollView view, int x, int y, int oldX, int oldY) {
                // A scroll of more than 10 px closes the result views, unless either prompt field
                // has focus, so scrolling while typing leaves them open.
                if (Math.abs(y - oldY) > 10) {
                    View currentFocus = AIPaintingActivity.this.getCurrentFocus();
                    if (currentFocus != null && (currentFocus == AIPaintingActivity.this.promptEditText2
                            || currentFocus == AIPaintingActivity.this.editNegativePrompt)) {
                        return;
                    }
                    AIPaintingActivity.this.hideKeyboard2();
                }
            }
        });
        successDialog = new PaintingStatusDialog(this,
                "\u753b\u4f5c\u5236\u4f5c\u6210\u529f\uff0c\u8bf7\u524d\u5f80\u5386\u53f2\u8bb0\u5f55\u4e2d\u67e5\u770b",
                false, false, true, new PaintingStatusDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // The picture goes to the next screen through PaintingCache as a one-item list,
                // not as an intent extra.
                Intent intent = new Intent(AIPaintingActivity.this, UnlockPaintingsNewActivity.class);
                intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                intent.putExtra("SHOW_AGAIN", 1);
                List<RepairedPIC> pictures = new ArrayList<>();
                pictures.add(AIPaintingActivity.this.repairedPic2);
                PaintingCache.getInstance().setPictures(pictures);
                intent.putExtra("type", 0);
                intent.putExtra("FREE_DOWNLOAD", true);
                intent.putExtra("FREE_LOOK", true);
                AIPaintingActivity.this.startActivity(intent);
            }
        }, 0, null);
        paintingsMsgDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true,
                new PaintingStatusDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                // Either button marks the message as handled.
                AIPaintingActivity.this.paintingsMsgHandled = true;
            }

            @Override
            public void onCancel() {
                AIPaintingActivity.this.paintingsMsgHandled = true;
            }
        });
        backstageDialog = backstageHintDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false, false, false);
        (loadingDialog = payOrAdDialog = new PayOrAdDialog(this)).setClickListener(this);
        queueDialog = new CommonDialog(this, "\u63d0\u793a", "\u5f53\u524d\u6392\u961f\u4eba\u6570", new ActionCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onDismiss() {
            }
        });
        promptEdit.setOnPasteCallback(new PasteEditText.PasteCallback() {
            @Override
            public void onPaste() {
                // Pasting non-empty clipboard text restores the settings of a copied painting, as
                // the paste button does. The paste itself inserts the text, so nothing is appended.
                String clipText = AppUtils.getClipboardText(AIPaintingActivity.this);
                if (!TextUtils.isEmpty(clipText)) {
                    AIPaintingActivity.this.restoreCopiedParams(false);
                }
            }
        });
        promptEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (AIPaintingActivity.this.promptEditText2 != null
                        && AIPaintingActivity.this.promptCountText != null) {
                    int length = AIPaintingActivity.this.promptEditText2.getText().toString().length();
                    // The counter shows the length against 2000; no limit is enforced here.
                    AIPaintingActivity.this.promptCountText.setText(length + "/2000");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        negativePromptEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (AIPaintingActivity.this.negativeCountText != null
                        && AIPaintingActivity.this.editNegativePrompt != null) {
                    int length = AIPaintingActivity.this.editNegativePrompt.getText().toString()
                            .length();
                    // The negative prompt counter shows the length against 1500; no limit is
                    // enforced here.
                    AIPaintingActivity.this.negativeCountText.setText(length + "/1500");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // finish() does not stop this method, so the rest of the setup still runs after a missing
        // user is reported.
        if (UserSessionManager.getCurrentUser() == null) {
            ToastUtils.showToastInApp(getString(R.string.have_no_user_hint));
            finish();
        }
        new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        }.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        // Horizontal, not reversed.
        CenterLayoutManager shapeManager = centerLayoutManager = new CenterLayoutManager(this, RecyclerView.HORIZONTAL, false);
        shapeRecycler.setLayoutManager(shapeManager);
        if (getIntent() != null) {
            String stringExtra = getIntent().getStringExtra("ORIGINAL_PATH");
            originalPath = stringExtra;
            // The doodle view is only set up when an original path was passed. Source and result
            // come from separate decodes of the same path, with 1000 by 1000 bounds.
            if (stringExtra != null) {
                // The list argument is a fresh, empty ArrayList on each call.
                sourceBitmap = BitmapUtils.decodeFileScaleList(stringExtra, 1000, 1000, new ArrayList<>());
                resultBitmap = BitmapUtils.decodeFileScaleList(originalPath, 1000, 1000, new ArrayList<>());
                setupDoodleView();
            }
        }
    }
    public LinearLayout getTabContainer;
    public ConstraintLayout layout;
    public int pageSize;
    public ShapeAdapter adapter;
    public List<LoraInfo> selectedLoraList;

    /**
     * Runs when the highlight guide closes, whichever way it closes. The click handlers and the
     * timeout each check for null before calling it.
     */
    public interface DoneCallback {
        void onAction();
    }

    /**
     * Switches the doodle tool: 0 is local repaint, 1 is hand drawing, 2 is erase. Without a
     * doodleView it only shows a toast. Any other code only makes the layout visible and changes
     * no state.
     */
    public final void switchTool(int toolCode) {
        if (doodleView == null) {
            ToastUtils.showToastInApp("请导入图片~");
            return;
        }
        // Re-selecting the active tool returns before the layout is shown and before any pen,
        // colour or selection state is touched.
        if (toolCode == currentMode) return; // 已选中，忽略
        completeLayout.setVisibility(View.VISIBLE);
        switch (toolCode) {
            case 0: // 局部重绘
                if (doodleView != null) {
                    doodleView.setManualrepair(true);
                    // 局部重绘：画笔涂抹，不可编辑
                    doodleView.setPen(PenType.BRUSH);
                    doodleView.setEditMode(false);
                    if(costPerImage != 2){
                        doodleView.clear();
                    }
                    currentMode=0;
                    cfgText2.setSelected(true);
                    brushText.setSelected(false);
                    eraseText.setSelected(false);
                    costPerImage=0;
                    daubImage.setSelected(true);
                    arrowIcon.setSelected(false);
                    clearImage.setSelected(false);
                    if(doodleView != null){
                        // Local repaint paints with the transparent colour resource and freehand
                        // shape, unlike hand drawing, which uses black.
                        doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
                        doodleView.setShape(DoodleShape.HAND_WRITE);

                    }
                }
                break;
            case 1: // 手绘
                doodleView.setManualrepair(false);
                if (doodleView != null) {
                    doodleView.setPen(PenType.BRUSH);
                    doodleView.setEditMode(false);
                    costPerImage=1;
                    currentMode=1;
                    cfgText2.setSelected(false);
                    brushText.setSelected(true);
                    eraseText.setSelected(false);
                    daubImage.setSelected(false);
                    arrowIcon.setSelected(true);
                    clearImage.setSelected(false);
                    if(doodleView != null){
                        doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.black)));
                        doodleView.setShape(DoodleShape.HAND_WRITE);
                    }
                }
                break;
            // Erase leaves the manual-repair flag, colour and shape as the previous tool set them.
            // Only the pen changes to ERASER.
            case 2: // 擦除
                if (doodleView != null) {
                    doodleView.setEditMode(false);
                    currentMode=2;
                    costPerImage=2;
                    cfgText2.setSelected(false);
                    brushText.setSelected(false);
                    eraseText.setSelected(true);
                    daubImage.setSelected(false);
                    arrowIcon.setSelected(false);
                    clearImage.setSelected(true);
                    doodleView.setPen(PenType.ERASER);
                }
                break;
        }
    }
    /**
     * Does nothing while no model is selected. The VIP and non-VIP branches map the two numbers to
     * different views.
     */
    public final void refreshPoints(int points,int cost) {
        if(selectedModel != null){
            // The empty state shows only when both values are zero or negative. One positive value
            // is enough to show the bottom panel.
            if (points <= 0 && cost <= 0) {
                closeButton.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                countView.setText(String.format("剩余%d积分", UserSessionManager.getCurrentUser().getDiamonds()));
            } else {
                closeButton.setVisibility(View.VISIBLE);
                bottomLayout2.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                if (UserSessionManager.isVip()) {
                    // VIP users never see closeButton, which overrides the VISIBLE set a few lines
                    // above.
                    closeButton.setVisibility(View.GONE);
                    if(points > 0){
                        checkImage.setVisibility(View.VISIBLE);
                        checkImage.setImageDrawable(getResources().getDrawable(R.mipmap.iv_integral_more));
                        bottomLayout2.setBackground(getResources().getDrawable(R.drawable.act_painting_integral_bg));
                        divider.setVisibility(View.VISIBLE);
                        getCountText.setVisibility(View.VISIBLE);
                        cfgText.setVisibility(View.VISIBLE);
                        costText.setVisibility(View.VISIBLE);
                        // In the VIP branch, cfgText shows cost and costText shows points. The
                        // non-VIP branch below uses costText for cost instead.
                        cfgText.setText(""+cost);
                        costText.setText(String.format("%d积分", points));
                    }else {
                        checkImage.setVisibility(View.VISIBLE);
                        checkImage.setImageDrawable(getResources().getDrawable(R.mipmap.iv_integral_more2));
                        bottomLayout2.setBackground(getResources().getDrawable(R.drawable.act_painting_integral_bg2));
                        divider.setVisibility(View.GONE);
                        getCountText.setVisibility(View.GONE);
                        cfgText.setVisibility(View.VISIBLE);
                        costText.setVisibility(View.GONE);
                        cfgText.setText("会员免积分");
                    }
                } else {
                    // For non-VIP users, closeButton shows if they have recharged points, or
                    // otherwise when AppConfig.isFavoriteEnabled is on.
                    if (UserSessionManager.getCurrentUser().isPointRecharged()) {
                        closeButton.setVisibility(View.VISIBLE);
                    } else {
                        if (AppConfig.isFavoriteEnabled) {  //开关
                            closeButton.setVisibility(View.VISIBLE);
                        } else {
                            closeButton.setVisibility(View.GONE);
                        }
                    }
                    checkImage.setVisibility(View.VISIBLE);
                    checkImage.setImageDrawable(getResources().getDrawable(R.mipmap.iv_integral_more));
                    bottomLayout2.setBackground(getResources().getDrawable(R.drawable.act_painting_integral_bg));
                    divider.setVisibility(View.VISIBLE);
                    getCountText.setVisibility(View.GONE);
                    cfgText.setVisibility(View.GONE);
                    costText.setVisibility(View.VISIBLE);
                    // For non-VIP users, points is shown as the member price and cost as the
                    // actual spend. For example, points=5 and cost=10 shows "会员价5积分" and "消耗10积分".
                    if (points > 0) {
                        getTitleText.setText(String.format("会员价%d积分", points));
                    } else {
                        getTitleText.setText("会员免积分");
                    }
                    costText.setText(String.format("消耗%d积分", cost));
                }
            }
        }

    }
    // 按渠道名取对应的模型配置列表
    public final List<String> getChannelModels(String channel){
        // A channel with no matching case returns this new empty list. A matching case returns
        // whatever the config getter gives.
        List<String> models = new ArrayList<>();
        // A switch on a String throws NullPointerException for null, so channel must not be null.
        switch (channel){
            case "huawei":
                models = SessionState.homeFunConfig.getHuawei();
                break;
            case "lenovo":
                models = SessionState.homeFunConfig.getLenovo();
                break;
            case "toutiao":
                models = SessionState.homeFunConfig.getToutiao();
                break;

            case "xiaomi":
                models = SessionState.homeFunConfig.getXiaomi();
                break;
            case "yingyongbao":
                models = SessionState.homeFunConfig.getYingyongbao();
                break;
            // The key has a leading underscore and must match the channel string exactly.
            case "_360":
                models = SessionState.homeFunConfig.get_360();
                break;
            case "oppo":
                models = SessionState.homeFunConfig.getOppo();
                break;
            case "vivo":
                models = SessionState.homeFunConfig.getVivo();
                break;
            case "baidu":
                models = SessionState.homeFunConfig.getBaidu();
                break;
            case "honor":
                models = SessionState.homeFunConfig.getHonor();
                break;
            case "ppzhushou":
                models = SessionState.homeFunConfig.getPpzhushou();
                break;
            case "samsung":
                models = SessionState.homeFunConfig.getSamsung();
                break;
            default:
                break;
        }
        return models;
    }
    /**
     * Hides the soft keyboard using the focused view's window token. Without a focused view it
     * does nothing. Any exception is printed and swallowed.
     */
    public final void hideKeyboard2() {
        try {
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null && getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns early if the container is null or modelId is empty. Otherwise selection happens only
     * after the fly animation calls back.
     */
    public void highlightModel(String modelId) {
        Log.d("HighlightModel", "开始高亮模型ID: " + modelId);
        if (modelContainer == null || TextUtils.isEmpty(modelId)) {
            Log.e("HighlightModel", "mLinearLayout为空或modelId为空");
            return;
        }
        // 定位目标模型，飞行动画结束后选中它并刷新各模型列表
        highlightModel(modelId, new ModelClickListener() {
            @Override
            public void onModelClick(View view, RectF rectF, ModelInfo modelInfo) {
                AIPaintingActivity.this.showHighlightGuide(view, rectF, new DoneCallback() {
                            @Override
                            public void onAction() {
                                // The model must be stored before updateOptionStates and the adapter
                                // loop, since both read it back through selectedModel.
                                AIPaintingActivity.this.selectedModel = modelInfo;
                                if (AIPaintingActivity.this.selectedModel != null) {
                                    AIPaintingActivity.this.updateOptionStates();
                                    // The child count is read once, after updateOptionStates, so the loop
                                    // walks the rebuilt children.
                                    int first = AIPaintingActivity.this.modelContainer.getChildCount();
                                    for (int i = 0; i < first; i++){
                                        View containerLayout = AIPaintingActivity.this.modelContainer.getChildAt(i);
                                        //获取recyclerview所在容器
                                        LinearLayout view = containerLayout.findViewById(R.id.lin_main);
                                        //获取Recyclerview的实例
                                        RecyclerView modelRecyclerView = view != null ? view.findViewById(R.id.rv_model) : null;
                                        NewPaintingModelAdapter adapter =(NewPaintingModelAdapter) modelRecyclerView.getAdapter();
                                        //将选中模型传递给适配器
                                        adapter.setSelectedModel(AIPaintingActivity.this.selectedModel);
                                    }
                                    // Loading is cleared only when a current model exists after
                                    // selection.
                                    AIPaintingActivity.this.refreshForModel(false);
                                }
                            }
                        });
            }
        });
    }
    public PaintingStatusDialog statusDialog;
    public String promptText;
    public ImageView brushIcon;
    public ImageView eraserIcon;
    public ConstraintLayout settingLayout;
    public Bitmap cachedBitmap;
    public SeekBar strengthSeekBar;
    public TextView strengthText;
    public TextView brushSizeLabel;
    public ConstraintLayout titleLayout;
    public SeekBar cfgSeekBar;
    public RoundedImageView modelCover;
    public TextView modelTitleText;
    public TextView brushTitleText;
    public LoadingDialog2 deleteDialog;
    public SeekBar brushSizeSeekBar;
    public ConstraintLayout negativeLayout;
    public ISwitch optionSwitch;
    public KeyWordAiInputView keywordInputView;
    public RecyclerView loraRecyclerView;
    public ConstraintLayout brushLayout;
    public String taskName;
    public int imageCount;
    public String styleText;
    public ExtendAdapter mExtendAdapter;
    public boolean isFirstLoad;
    public String symmetrySuffix;

    /**
     * A label paired with two nullable Integer values. Callers must handle null before unboxing.
     */
    public class ParamOption {
        public String label;
        public Integer primaryValue;
        public Integer secondaryValue;

        public ParamOption(String label, Integer primaryValue, Integer secondaryValue) {
            this.label = label;
            this.primaryValue = primaryValue;
            this.secondaryValue = secondaryValue;
        }

        public Integer getPrimaryValue() {
            return primaryValue;
        }

        public Integer getSecondaryValue() {
            return secondaryValue;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * This pen draws nothing and holds no state, so copy() can return the same instance.
     */
    /**
     * A pen that paints and draws nothing. copy returns this same instance, so every copy is
     * shared.
     */
    /**
     * A pen that draws and styles nothing. It holds no state, so copy returns the same instance.
     */
    // 不绘制任何内容的画笔
    public class EmptyDoodleListener implements DoodlePen {

        public EmptyDoodleListener() {
        }

        @Override
        public void drawItem(Canvas canvas, DoodleItem item) {

        }

        @Override
        public void configure(DoodleElement element, Paint paint) {

        }

        @Override
        public DoodlePen copy() {
            return this;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupDoodleView() {

        sideLayout.removeAllViews();//重新绘制画笔需要移除之前绘制的画笔
        // Cleared first so nothing keeps using the old view once its parent has dropped it.
        doodleView = null;
        brushTitleText.setVisibility(View.VISIBLE);
        brushIcon.setVisibility(View.VISIBLE);
        eraserIcon.setVisibility(View.VISIBLE);
        brushLayout.setVisibility(View.VISIBLE);
        brushSizeSeekBar.setVisibility(View.VISIBLE);
        cfgSeekBar.setVisibility(View.VISIBLE);
        brushSizeLabel.setVisibility(View.VISIBLE);

        if (hintLayout.getVisibility() == View.VISIBLE) {
            hintLayout.setVisibility(View.GONE);
        }
        if (aiCodeLayout.getVisibility() == View.VISIBLE) {
            aiCodeLayout.setVisibility(View.GONE);
        }

        // Orientation comes from the bitmap's shape. For example, 1080x1920 gives 0, 1920x1080
        // gives 2, and 1024x1024 gives 1. With no bitmap, the previous value is kept.
        if (sourceBitmap != null) {
            if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                currentPage = 2;
            } else if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                currentPage = 0;
            } else {
                currentPage = 1;
            }
        }
        if (sourceBitmap != null) {
            // The extract text is hidden only for function id 1. It is shown when no function is
            // selected.
            if (currentFunction != null) {
                if (currentFunction.getId() == 1) {
                    extractText.setVisibility(View.GONE);
                } else {
                    extractText.setVisibility(View.VISIBLE);
                }
            } else {
                extractText.setVisibility(View.VISIBLE);
            }
            doodleView = new DoodleView(AIPaintingActivity.this, sourceBitmap, new DoodleCallback() {

                @Override
                public void onSaved(final DoodleItem doodleItem, final Bitmap mMaskBitmap, Runnable onComplete, int mode) {

                    // The view is redrawn before the result is used.
                    AIPaintingActivity.this.doodleView.refresh();
                    // Mode 0 runs the inpaint call on a plain thread and posts the decoded bitmap
                    // as 293. An AppException posts its message as 264.
                    if (mode == 0) {
                        new Thread(() -> {
                            try {
                                String resultBase64 = MeituApi.getInstance().inpaintImage(mMaskBitmap, AIPaintingActivity.this.resultBitmap);
                                Bitmap result = ImageUtils.base64ToBitmap(resultBase64);
                                Message message = AIPaintingActivity.this.mainHandler.obtainMessage();
                                message.what = 293;
                                message.obj = result;
                                AIPaintingActivity.this.mainHandler.sendMessage(message);
                            } catch (AppException e) {
                                if (deleteDialog.isDialogShowing()) {
                                    deleteDialog.dismissDialog();
                                }
                                Message msg = AIPaintingActivity.this.mainHandler.obtainMessage();
                                msg.obj = e.getMessage();
                                msg.what = 264;
                                AIPaintingActivity.this.mainHandler.sendMessage(msg);
                                e.printStackTrace();
                            }
                        }).start();

                    } else {
                        // Every other mode runs on the shared pool. What gets dispatched depends
                        // on the selected function id (1, 0 or 4). With no selection, or any other
                        // id, no GenerateTask is started.
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Newlines become spaces so a multi-line prompt reaches the
                                    // request as a single line.
                                    promptText = AIPaintingActivity.this.promptEditText2.getText().toString().replace("\n", " ");
                                    String styleName = "";
                                    // The suffix is set only while isSearching is true. Otherwise
                                    // it is an empty string.
                                    symmetrySuffix = AIPaintingActivity.this.isSearching ? "，symmetry" : "";
                                    AIPaintingActivity.this.lastPromptText = AIPaintingActivity.this.editNegativePrompt.getText().toString();
                                    for (int i = 0; i < detailsList.size(); i++) {
                                        styleName += "," + detailsList.get(i).getExecute_word();
                                    }


                                    try {
                                        // 构建大模型生成图片的参数json
                                        JSONObject picturMode = new JSONObject();
                                        picturMode.put("id", AIPaintingActivity.this.selectedModel.getId());
                                        String modelsjson = picturMode.toString();
                                        // 构建Lora生成图片的json
                                        JSONArray loraMode = new JSONArray();
                                        for (int i = 0; i < AIPaintingActivity.this.selectedLoras.size(); i++) {
                                            JSONObject json = new JSONObject();
                                            json.put("id", AIPaintingActivity.this.selectedLoras.get(i).getId());
                                            json.put("rate", Float.valueOf(AIPaintingActivity.this.selectedLoras.get(i).getLoraRate()));
                                            loraMode.put(json);
                                        }
                                        String loramodsjson = loraMode.toString();
                                    } catch (JSONException e) {

                                    }
                                    JSONArray jsonArray = new JSONArray();
                                    String prompt = null;
                                    String imgMaskedBase64;
                                    // Function 1 saves the mask under "repaired_befor" and records
                                    // that path through originalPath. It then sends the mask as
                                    // "input_image" in every "args" entry of function 1's param.
                                    if (AIPaintingActivity.this.currentFunction != null && AIPaintingActivity.this.currentFunction.getId() == 1) {
                                        String path = FileUtil.getDirPath("repaired_befor");
                                        File file1 = new File(path, System.currentTimeMillis() + ".png");
                                        //保存到未处理文件的本地路径
                                        AIPaintingActivity.this.originalPath = file1.getAbsolutePath();
                                        // The path is set on the line above and read back here, so
                                        // those two calls must stay in this order.
                                        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, mMaskBitmap, AIPaintingActivity.this.originalPath);
                                        for (int i = 0; i < functionList.size(); i++) {
                                            if (functionList.get(i).getId() == 1) {
                                                AIFunctionInfo info = functionList.get(i);
                                                String param = info.getParam();
                                                // The param string must parse as a JSON object with
                                                // an "args" array. If it does not, the exception is
                                                // caught below and reported as 264.
                                                JSONObject jsonObject0 = new JSONObject(param);
                                                JSONArray array = jsonObject0.getJSONArray("args");
                                                for (int j = 0; j < array.length(); j++) {
                                                    JSONObject asa = array.getJSONObject(j);
                                                    imgMaskedBase64 = ImageUtils.compressToBase64(mMaskBitmap);
                                                    asa.put("input_image", imgMaskedBase64);
                                                    jsonArray.put(asa);
                                                }
                                            }
                                        }

                                        // If no "args" entries were found, prompt stays null and
                                        // GenerateTask receives null.
                                        if (jsonArray.length() != 0) {
                                            JSONObject json = new JSONObject();
                                            json.put("args", jsonArray);
                                            prompt = json.toString();
                                        }
                                        GenerateTask task = new GenerateTask(prompt, null);
                                        ThreadPoolOperator.getInstance().execute(task);
                                    } else if (AIPaintingActivity.this.currentFunction != null && AIPaintingActivity.this.currentFunction.getId() == 0) {
                                        // Function 0 saves the mask only when a doodle view
                                        // exists. Its task always gets null for both prompt and
                                        // output path.
                                        if (AIPaintingActivity.this.doodleView != null) {
                                            //未修复图的本地路径
                                            String path = FileUtil.getDirPath("repaired_befor");
                                            File file1 = new File(path, System.currentTimeMillis() + ".png");
                                            AIPaintingActivity.this.originalPath = file1.getAbsolutePath();
                                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, mMaskBitmap, AIPaintingActivity.this.originalPath);
                                        }
                                        GenerateTask task = new GenerateTask(null, null);
                                        ThreadPoolOperator.getInstance().execute(task);
                                    } else if (AIPaintingActivity.this.currentFunction != null && AIPaintingActivity.this.currentFunction.getId() == 4) {
                                        for (int i = 0; i < functionList.size(); i++) {//换衣服涂抹
                                            if (functionList.get(i).getId() == 4) {
                                                AIFunctionInfo info = functionList.get(i);
                                                String param = info.getParam();
                                                JSONObject jsonObject0 = new JSONObject(param);
                                                JSONArray array = jsonObject0.getJSONArray("args");
                                                for (int j = 0; j < array.length(); j++) {
                                                    JSONObject asa = array.getJSONObject(j);
                                                    //未修复图的本地路径
                                                    String path = FileUtil.getDirPath("repaired_befor");
                                                    File file1 = new File(path, System.currentTimeMillis() + ".png");
                                                    AIPaintingActivity.this.originalPath = file1.getAbsolutePath();
                                                    // The current doodle bitmap is written to disk and
                                                    // decoded back through decodeFileLimited, which
                                                    // bounds its size before the 768 checks.
                                                    FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, AIPaintingActivity.this.doodleView.getBitmap(), AIPaintingActivity.this.originalPath);
                                                    Bitmap xBitmap = ImageUtils.decodeFileLimited(AIPaintingActivity.this.originalPath);
                                                    // Width is checked first. The height check then runs
                                                    // on the result of that first scale, so a tall image
                                                    // can be scaled twice.
                                                    if (xBitmap.getWidth() > 768) {
                                                        xBitmap = ImageUtils.scaleByDivisorWidth(xBitmap, 768);
                                                    }
                                                    if (xBitmap.getHeight() > 768) {
                                                        xBitmap = ImageUtils.scaleByDivisor(xBitmap, 768);
                                                    }
                                                    imgMaskedBase64 = ImageUtils.compressToBase64(xBitmap);
                                                    asa.put("input_image", imgMaskedBase64);

                                                    // 原始 Bitmap 的尺寸
                                                    Bitmap originalBitmap = mMaskBitmap;
                                                    int originalWidth = originalBitmap.getWidth();
                                                    int originalHeight = originalBitmap.getHeight();

                                                    // 缩放后的 Bitmap 的尺寸
                                                    int scaledWidth = xBitmap.getWidth();
                                                    int scaledHeight = xBitmap.getHeight();

                                                    // 创建一个 Matrix 对象
                                                    android.graphics.Matrix matrix = new android.graphics.Matrix();

                                                    // 设置缩放矩阵
                                                    matrix.postScale((float) scaledWidth / originalWidth, (float) scaledHeight / originalHeight);

                                                    // 创建缩放后的 Bitmap
                                                    Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalWidth, originalHeight, matrix, true);
                                                    String maskMaskedBase64 = ImageUtils.compressToBase64(scaledBitmap);
                                                    asa.put("mask", maskMaskedBase64);
                                                    jsonArray.put(asa);
                                                }
                                            }
                                        }
                                        // 创建一个保存路径的文件
                                        File file1 = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".png");
                                        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, mMaskBitmap, file1.getPath());
                                        //获取已修复图的本地路径
                                        String outputFilePath = file1.getAbsolutePath();
                                        if (jsonArray.length() != 0) {
                                            JSONObject json = new JSONObject();
                                            json.put("args", jsonArray);
                                            prompt = json.toString();
                                        }

                                        GenerateTask task = new GenerateTask(prompt, outputFilePath);
                                        ThreadPoolOperator.getInstance().execute(task);
                                    }
                                } catch (Exception e) {
                                    Message msg = AIPaintingActivity.this.mainHandler.obtainMessage();
                                    msg.obj = e.getMessage();
                                    msg.what = 264;
                                    AIPaintingActivity.this.mainHandler.sendMessage(msg);
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onReady(DoodleItem item) {
                    // Brush size always follows the seek bar's progress. The selected stroke
                    // is resized only when there is one.
                    AIPaintingActivity.this.doodleView.setSize(AIPaintingActivity.this.brushSizeSeekBar.getProgress());
                    if (AIPaintingActivity.this.doodleController.getSelectedItem() != null) {
                        AIPaintingActivity.this.doodleController.getSelectedItem().setSize(AIPaintingActivity.this.brushSizeSeekBar.getProgress());
                    }
                }
            });
            doodleController = new DoodleController(doodleView, null);
            doodleView.setDefaultTouchDetector(new DoodleTouchDetector(this, doodleController));
            doodleView.setDoodleViewTouchEventListen(this);
            // Mode 2 starts with the eraser. Every other mode gets the pen that draws nothing.
            if (currentMode == 2) {
                doodleView.setPen(PenType.ERASER);
            } else {
                doodleView.setPen(new EmptyDoodleListener());
            }
            // Function 1 paints its mask in black. Every other function uses the transparent
            // color.
            if (currentFunction != null && currentFunction.getId() == 1) {
                doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.black)));
            } else {
                doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
            }
            // The controller's selected stroke takes the seek bar's current size so it
            // matches the slider.
            if (doodleController.getSelectedItem() != null) {
                doodleController.getSelectedItem().setSize(brushSizeSeekBar.getProgress());
            }
            doodleView.setEditMode(true);
            doodleView.setZoomerEnabled(true);
            doodleView.setZoomerScale(2.0f);
            // The fixed id lets the view be found by R.id.doodleView after each rebuild.
            doodleView.setId(R.id.doodleView);
            doodleView.setOnTouchListener((view, event) -> onScrollTouch(view, event));
            sideLayout.addView(doodleView);
        }
    }

    /**
     * Two-stage load. A cached list from ResourceFileConfig is parsed and posted as 294 at once. A
     * network refresh then runs on the pool and posts 294 again if it succeeds.
     */
    public final void loadFunctionList() {
        List<AIFunctionInfo> infoList = new ArrayList<>();
        // isAID stays true only when no cached config exists. It allows the second network attempt
        // with the alternate parameter.
        boolean isAID = true;
        try {
            String result = ResourceFileConfig.getControlNetsFileName(AIPaintingActivity.this);
            // With an empty cache, nothing is posted here and the screen waits for the network
            // result.
            if (TextUtils.isEmpty(result)) {

            } else {
                isAID = false;
                JSONArray jsonArray = new JSONArray(result);
                // 遍历所有模型数据并转换为类对象
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Missing keys fall back to org.json's opt defaults: 0 for id, "" for strings,
                    // and false for flags.
                    AIFunctionInfo modelInfo = new AIFunctionInfo(
                            jsonObject.optInt("id"),
                            jsonObject.optString("imageUrl"),
                            jsonObject.optString("name"),
                            jsonObject.optString("param"),
                            jsonObject.optString("template"),
                            jsonObject.optString("_instanceName"),
                            jsonObject.optString("tip"),
                            jsonObject.optString("tipUrl"),
                            jsonObject.optBoolean("syncImage"),
                            jsonObject.optBoolean("faceRestore"),
                            jsonObject.optBoolean("faceEditor"),
                            jsonObject.optBoolean("enableMultiple")
                    );
                    infoList.add(modelInfo);
                }
                Message message = mainHandler.obtainMessage();
                message.what = 294;
                message.obj = infoList;
                mainHandler.sendMessage(message);
            }
        } catch (JSONException e) {
            // A cache that fails to parse posts 295 and also turns off the retry.
            mainHandler.sendEmptyMessage(295);
            isAID = false;
        }
        boolean finalIsAID = isAID;
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // When the first call returns null and a cache was loaded, nothing is posted
                    // and the cached list stays on screen.
                    List<AIFunctionInfo> result = MeituApi.getInstance().getAiFunctions("", AIPaintingActivity.this);
                    if (result == null) {//失败时在本地无缓存的情况下换参数重新加载
                        if (finalIsAID) {
                            result = MeituApi.getInstance().getAiFunctions("1589101373", AIPaintingActivity.this);
                        }
                        // When the retry also returns null, nothing is posted at all.
                        if (result != null) {
                            Message msg = AIPaintingActivity.this.mainHandler.obtainMessage();
                            msg.what = 294;
                            msg.obj = result;
                            AIPaintingActivity.this.mainHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = AIPaintingActivity.this.mainHandler.obtainMessage();
                        msg.what = 294;
                        msg.obj = result;
                        AIPaintingActivity.this.mainHandler.sendMessage(msg);
                    }
                } catch (AppException e) {
                    // An AppException from either call posts 295, even if the cached list has
                    // already been shown.
                    AIPaintingActivity.this.mainHandler.sendEmptyMessage(295);
                }
            }
        });
    }
    public TextView labelText;
    public ConstraintLayout daubRowLayout;
    public ConstraintLayout sidePanel;
    public TextView aiHintText;
    public ConstraintLayout selectModelLayout;
    public ConstraintLayout toolEntryLayout;
    public RepairedPIC repairedPic2;
    public int currentStep;
    public boolean switchState;
    public boolean toggleState;
    public int modeIndex;
    public String lastPrompt4;
    public AIFunctionInfo pendingFunction;

    /**
     * Applies the current function to the screen. It does nothing when no function is set.
     */
    public final void applyFunctionInfo() {
        AIFunctionInfo functionInfo = currentFunction;
        if (functionInfo != null) {
            if (functionInfo != null) {
                closeButton2.setSelected(functionInfo.getSyncImage());
            }
            // The face editor shows only when the function allows it and the selected model's flag
            // equals "1". If the function allows it but no model is selected, the face editor UI
            // is left unchanged.
            if (!currentFunction.getFaceEditor()) {
                updateFaceEditorUi(false);
            } else if (selectedModel != null) {
                if (selectedModel.getFace_editor() != null && isSameString(selectedModel.getFace_editor(), "1")) {
                    updateFaceEditorUi(true);
                } else {
                    updateFaceEditorUi(false);
                }
            }
            // The same rule as the face editor applies to face restore.
            if (!currentFunction.getFaceRestore()) {
                updateFaceRestoreUi(false);
            } else if (selectedModel != null) {
                if (selectedModel.getFace_restore() != null && isSameString(selectedModel.getFace_restore(), "1")) {
                    updateFaceRestoreUi(true);
                } else {
                    updateFaceRestoreUi(false);
                }
            }
            tipText.setText(currentFunction.getTip());
            // A literal "null" string counts as no link, the same as null or empty.
            if (currentFunction.getTipUrl() != null && !currentFunction.getTipUrl().equals("null") && !TextUtils.isEmpty(currentFunction.getTipUrl())) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DisplayUtils.dp2px(this, 14.0F));
                Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.iv_link);
                int width = sourceBitmap.getWidth();
                int height = sourceBitmap.getHeight();
                int newWidth = 40;
                int newHeight = 45;
                // The icon is scaled to a fixed 40x45 px whatever its source size. For example, an
                // 80x90 source gets a scale of 0.5 on both axes.
                float scaleWidth = ((float) newWidth) / width;
                float scaleHeight = ((float) newHeight) / height;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap resizedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true);
                CenteredImageSpan imageSpan = new CenteredImageSpan(this, resizedBitmap);
                builder.append("\r\r\r\r\r使用说明");
                // The image span covers characters 2 and 3 of the five leading "\r" placeholders,
                // so the icon sits between spacing on each side.
                builder.setSpan(imageSpan, 2, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                        // The title and URL are read from currentFunction when the link is
                        // tapped, not from the function applied here.
                        Intent intent = new Intent(AIPaintingActivity.this, SimpleWebviewActivity.class);
                        intent.putExtra("EXTRA_TITLE", AIPaintingActivity.this.currentFunction.getName());
                        intent.putExtra("EXTRA_URL", AIPaintingActivity.this.currentFunction.getTipUrl());
                        startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // super is not called, so the link has no underline and no link colour.
                        // The ForegroundColorSpan below supplies the green.
                        ds.setUnderlineText(false);
                    }
                }, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Without LinkMovementMethod, the ClickableSpan would not receive taps.
                tipText.setMovementMethod(LinkMovementMethod.getInstance());
                tipText.setHintTextColor(getResources().getColor(android.R.color.transparent));
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.green));
                builder.setSpan(sizeSpan, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(colorSpan, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                // The link is appended after the tip text set above. Because setText runs on every
                // call, repeated calls do not stack links.
                tipText.append(builder);
            }
            // Function 0 uses step 3, and every other function uses step 4.
            if (currentFunction.getId() == 0) {
                currentStep = 3;
            } else {
                currentStep = 4;
            }
            if (currentFunction.getId() == 9) {
                daubLayout.setVisibility(View.GONE);
                generateButton.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
                extraLayout.setVisibility(View.GONE);
                completeLayout.setVisibility(View.GONE);
                colorPanel.setVisibility(View.VISIBLE);
                controlsLayout.setVisibility(View.GONE);
                // The AI code layout replaces the hint only while no doodle view exists.
                if (doodleView == null) {
                    aiCodeLayout.setVisibility(View.VISIBLE);
                    hintLayout.setVisibility(View.GONE);
                }
            } else {
                // Leaving function 9 clears the prompt it filled in, but only if the batch panel
                // had been shown.
                if (batchPanel.getVisibility() == View.VISIBLE) {
                    promptEditText.setText("");
                    batchPanel.setVisibility(View.GONE);
                }
                if (doodleView == null) {
                    aiCodeLayout.setVisibility(View.GONE);
                    hintLayout.setVisibility(View.VISIBLE);
                }
                controlsLayout.setVisibility(View.VISIBLE);
                daubLayout.setVisibility(View.VISIBLE);
                generateButton.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
                extraLayout.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.VISIBLE);
            }
            if (currentFunction.getId() == 2) {
                layoutNegativeBox.setVisibility(View.VISIBLE);
            } else {
                layoutNegativeBox.setVisibility(View.GONE);
            }
            if (currentFunction.getId() == 4 || currentFunction.getId() == 1) {
                codeButton.setVisibility(View.GONE);
                if (currentFunction.getId() == 4) {
                    cfgText2.setText("局部涂抹");
                    getRightLayout.setVisibility(View.VISIBLE);
                } else {
                    cfgText2.setText("AI涂抹");
                    getRightLayout.setVisibility(View.GONE);
                }
            } else {
                cfgText2.setText("AI涂抹");
                getRightLayout.setVisibility(View.GONE);
                // For functions other than 1 and 4, the code button is shown only once something
                // has been drawn.
                if (doodleView != null && doodleView.hasDoodle()) {
                    codeButton.setVisibility(View.VISIBLE);
                }
            }
            // For function 9, a stored picture can bring back its prompt and code entry. Each
            // level is stored as JSON text inside a string field: controlNet, then "extra_args",
            // then "qr_code", then "string". Each level is parsed again with new JSONObject.
            if (currentFunction.getId() == 9) {
                cfgLayout.setVisibility(View.VISIBLE);
                if (repairedPic2 != null) {
                    String controlNet = repairedPic2.getControlNet();
                    if (!TextUtils.isEmpty(controlNet)) {
                        try {
                            JSONObject jsonObject = new JSONObject(controlNet);
                            String extraArgs = jsonObject.optString("extra_args");
                            if (!TextUtils.isEmpty(extraArgs)) {
                                JSONObject extraObj = new JSONObject(extraArgs);
                                String qrCode = extraObj.optString("qr_code");
                                if (!TextUtils.isEmpty(qrCode)) {
                                    JSONObject qrObj = new JSONObject(qrCode);
                                    String params = qrObj.optString("string");
                                    if (!TextUtils.isEmpty(params)) {
                                        batchPanel.setVisibility(View.VISIBLE);
                                        promptEditText.setText(params);
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                        }
                    }
                    if (repairedPic2.getDescribe() != null) {
                        // The first code entry whose text matches the stored description and whose
                        // model name matches the name in the modelId JSON becomes selected. If
                        // modelId is not valid JSON, every pass fails and nothing is selected.
                        for (int i = 0; i < codeInfos.size(); i++) {
                            try {
                                JSONObject modelJson = new JSONObject(repairedPic2.getModelId());
                                String modelName = modelJson.optString("name");
                                if (!TextUtils.isEmpty(modelName)) {
                                    if (repairedPic2.getDescribe().equals(codeInfos.get(i).getText()) && modelName.equals(codeInfos.get(i).getModel().getName())) {
                                        codeIndex = i;
                                        if (codeAdapter != null) {
                                            codeAdapter.notifyDataSetChanged();
                                            codeList.scrollToPosition(i);
                                        }
                                        applyCodeSelection();
                                        break;
                                    }
                                }
                            } catch (JSONException ex2) {
                            }
                        }
                    }
                }
            } else {
                cfgLayout.setVisibility(View.GONE);
            }
            if (currentFunction.getId() == 5) {
                extendRecycler.setVisibility(View.VISIBLE);
            } else {
                extendRecycler.setVisibility(View.GONE);
            }
            // Function 1 paints in black, and all other functions paint with the transparent
            // colour.
            if (doodleView != null && currentFunction != null && currentFunction.getId() == 1) {
                doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.black)));
            } else if (doodleView != null) {
                doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
            }
            updateFunctionLayout();
            // When either the new or the pending function has id 1 and a doodle view exists, a
            // click is simulated on colorPanel so its own click handler runs.
            if (pendingFunction != null) {
                if (currentFunction.getId() == 1) {
                    if (doodleView != null) {
                        colorPanel.performClick();
                    }
                } else if (pendingFunction.getId() == 1) {
                    if (doodleView != null) {
                        colorPanel.performClick();
                    }
                }
            }
        }
    }

    @Override
    public void onDoodleStart() {
        if (doodleView != null && currentFunction != null) {
            if (currentFunction.getId() == 1 || currentFunction.getId() == 4) {
                return;
            }
            codeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the selected LoRA list from saved ids and rates. A null id list returns at once and
     * leaves the current selection as it is. Ids with no match in any group are dropped.
     */
    public final void restoreLoraRates(List<String> loraIds, String ratesJson) {
        Gson gson = new Gson();
        new ArrayList<>();
        if (loraIds != null) {
            // Rates are read in parallel with loraIds, so the rate at position i belongs to the id
            // at position i. The JSON array needs at least as many entries as there are ids that
            // match.
            List<String> rates = gson.fromJson(ratesJson, new TypeToken<List<String>>() {
            }.getType());
            if (selectedLoras2 != null) {
                // Clearing first makes the list hold only the restored ids, in loraIds order. If
                // selectedLoras2 is null, nothing is added.
                selectedLoras2.clear();
            }
            for (int i = 0; i < loraIds.size(); i++) {
                String id = loraIds.get(i);
                for (int j = 0; j < loraGroups.size(); j++) {
                    List<LoraInfo> list = loraGroups.get(j);
                    for (int k = 0; k < list.size(); k++) {
                        if (list.get(k) != null && id.equals(list.get(k).getId()) && selectedLoras2 != null) {
                            boolean already = false;
                            // An id can appear in more than one group or more than once in
                            // loraIds. Only the first match is added, and it keeps the rate from
                            // the first matching position.
                            for (int idx = 0; idx < selectedLoras2.size(); idx++) {
                                if (selectedLoras2.get(idx).getId().equals(list.get(k).getId())) {
                                    already = true;
                                    break;
                                }
                            }
                            if (!already) {
                                // The selection gets a new LoraInfo built from the group entry, so
                                // setting its rate here does not touch the entry in loraGroups.
                                LoraInfo copy = new LoraInfo(list.get(k));
                                copy.setLoraRate(rates.get(i));
                                selectedLoras2.add(copy);
                            }
                        }
                    }
                }
            }
        }
    }
    public ConstraintLayout optionsLayout;
    public RecyclerView modelRecycler;
    public AdProgressDialog backstageHintDialog;
    public PaintingStatusDialog successDialog;
    public TextBannerView2 noticeBanner;
    public CommonDialog queueDialog;
    public String extraText;
    public ISwitch upscaleSwitch;
    public PasteEditText promptEdit;
    public ConstraintLayout normalSpeedLayout;
    public ConstraintLayout fastSpeedLayout;
    public PaintingStatusDialog paintingsMsgDialog;
    public TextView loraCountText;
    public TextView speedText;
    public ConstraintLayout doodleLayout;
    public LinearLayout upscaleLayout;
    public ConstraintLayout eraseLayout;
    public SeekBar stepsSeekBar;
    public RecyclerView loraGroupRecycler;
    public SeekBar percentSeekBar;
    public TextView pointsText;
    public RoundedImageView sourceImage;
    public TextView themeText;
    public LoadingDialog2 eraseLoadingDialog;
    public ImageSourcePopup picturePopup;
    public ImageView normalSpeedIcon;
    public ISwitch detailSwitch;
    public ImageView fastSpeedIcon;
    public EditText negativePromptEdit;
    public ImageView clearPromptImage;
    public LinearLayout loraTagLayout;
    public ImageView undoImage;
    public ImageView redoImage;
    public TextView queueText;
    public ConstraintLayout createLayout;
    public int maxWidth;
    public int maxHeight;
    public String modelId;
    public boolean paintingsMsgHandled;
    public boolean isLoraMode;
    public int modelSpanCount;
    public int loraSpanCount;
    public int modelPage;
    public List<LoraInfo> loraList;
    public int loraPage;
    public boolean isUpscale;
    public String lastNegativePrompt;
    public List<LoraInfo> recommendLoras;
    public String maskPath;

    public interface OnModelItemClickListener {
        void onModelClick(View view, RectF rect, ModelInfo info);
    }

    /**
     * The first item gets no left offset and every other item gets space on its left, so gaps fall
     * only between items.
     * Adds a left gap before every item except adapter position 0. Views with no adapter position,
     * such as those being removed, also get the gap. With spacing 0, as in the rows here, there is
     * no gap at all.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
            this.spacing = space;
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

        public final int spacing;
    }
    public int generateCountCopy;
    public String getStyleName;
    public int colorDialog;
    public boolean clearSearchFlag;

    @Override
    public void onModelSelected(ModelInfo info) {
        if (info != null) {
            this.selectedModel = info;
            updateOptionStates();
        }


        for (int i = 0; i < modelContainer.getChildCount(); i++) {
            LinearLayout lin_main = modelContainer.getChildAt(i).findViewById(R.id.lin_main);
            RecyclerView recy_model = null;
            if (lin_main != null) {
                recy_model = lin_main.findViewById(R.id.rv_model);
            }
            NewPaintingModelAdapter modelAdapter = (NewPaintingModelAdapter) recy_model.getAdapter();
            modelAdapter.setSelectedModel(selectedModel);
            int modelIndex = modelAdapter.indexOfModel(selectedModel);
            // Index 0, or any lower value, scrolls the row to its start. Higher indexes scroll
            // with a 130 px offset so the selected card is not flush against the left edge.
            if (modelIndex > 0) {
                ((LinearLayoutManager) recy_model.getLayoutManager()).scrollToPositionWithOffset(modelIndex, 130);
            } else {
                recy_model.scrollToPosition(0);
            }

        }
        // False means the LoRA rows are rebuilt for the new model without reapplying saved
        // settings from repairedPic2 or behaviorInfo.
        refreshForModel(false);
    }

    @SuppressLint("StringFormatMatches")
    public final void refreshForModel(boolean isPoint111) {
        if (selectedModel == null || TextUtils.isEmpty(selectedModel.getModelVersion()) || selectedModel.getModelVersion().equals(getStyleName)) {
            updateCostPoints();
            return;
        }

        // Groups are refiltered from allLoraGroups on every rebuild. A group with no LoRA for this
        // version is dropped, so each remaining group maps to exactly one row.
        loraGroups.clear();

        if (selectedModel != null) {
            for (int i = 0; i < allLoraGroups.size(); i++) {
                List<LoraInfo> loraGroup = new ArrayList<>();
                for (int j = 0; j < allLoraGroups.get(i).size(); j++) {
                    LoraInfo loraInfo1 = allLoraGroups.get(i).get(j);
                    if (isSameString(selectedModel.getModelVersion(),loraInfo1.getModelVersion())) {
                        loraGroup.add(loraInfo1);
                    }
                }
                if (loraGroup.size() > 0) {
                    loraGroups.add(loraGroup);
                }
            }

            // i-- rechecks the same index after remove() shifts the list left. Example: [A(SD1.5),
            // B(XL), C(XL)] under XL removes A, i goes to -1 and then 0, and B is checked next.
            for (int i = 0; i < selectedLoras2.size(); i++) {
                if (!isSameString(selectedModel.getModelVersion(),(selectedLoras2.get(i).getModelVersion()))) {
                    selectedLoras2.remove(i);
                    i--;
                }
            }
        }
        loraContainer.removeAllViews();
        // Recorded only after filtering so that a later call with the same version takes the early
        // return.
        getStyleName = selectedModel.getModelVersion();

        // Collected LoRAs are shown only in loraMode 1.
        if (loraMode == 1 && loraAdapter != null && collectedLoras != null) {
            if (collectedLoras != null) {
                collectedLoras.clear();
            }

            String model = null;
            if (selectedModel != null) {
                // SD1.5 favourites live under the bare key. Other versions append the version to
                // the key, for example "KEY_COLLECT_LORA" + "V2" gives "KEY_COLLECT_LORAV2".
                if (isSameString(selectedModel.getModelVersion(),"SD1.5")) {
                    model = PrefsHelper.getInstance().getString("KEY_COLLECT_LORA");
                } else {
                    model = PrefsHelper.getInstance().getString("KEY_COLLECT_LORA" + selectedModel.getModelVersion());
                }
            }
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(model)) {
                // The stored JSON is a list of tag names. Each name is matched against allLoras by
                // tag and by model version. Every match is added and marked collected, so a tag
                // present twice in allLoras adds twice.
                List<String> loraInfoList = gson.fromJson(model, new TypeToken<List<String>>() {
                }.getType());
                if (loraInfoList != null) {
                    for (String lora : loraInfoList) {
                        for (int i = 0; i < allLoras.size(); i++) {
                            if (lora.equals(allLoras.get(i).getTagName())) {
                                if (allLoras.get(i).getModelVersion().equals(selectedModel.getModelVersion())) {
                                    collectedLoras.add(allLoras.get(i));
                                    allLoras.get(i).setCollectStatus(true);
                                }
                            }
                        }
                    }
                }
            }


            loraAdapter.setData(collectedLoras, -1);
            loraAdapter.notifyDataSetChanged();
            // Eight or more collected LoRAs use a two-row horizontal grid. Fewer use a single row.
            if (collectedLoras.size() >= 8) {// 双向滚动
                 GridLayoutManager gridLayoutManager1 = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);
               collectLoraRecycler.setLayoutManager(gridLayoutManager1);
            } else {
                GridLayoutManager gridLayoutManager1= new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
                collectLoraRecycler.setLayoutManager(gridLayoutManager1);
            }

        }

        // One horizontal list per group. The view tag and the adapter's group index are both the
        // row index i.
        for (int i = 0; i < loraGroups.size(); i++) {
            RecyclerView recyclerView = new RecyclerView(this);
            recyclerView.setTag(i);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new SpaceItemDecoration(0));
            if (loraGroups != null) {
                NewPaintingLoraAdapter modelAdapter = new NewPaintingLoraAdapter(this);
                if (i == 0) {
                    // The first row gets a null at position 0. Since the groups were rebuilt just
                    // above, there is exactly one such null per rebuild. Loops over adapter data
                    // must skip null entries.
                    loraGroups.get(i).add(0, null);
                }
                modelAdapter.setData(loraGroups.get(i), i);
                recyclerView.setAdapter(modelAdapter);
                //增加view
                loraContainer.addView(recyclerView);
            }
        }
        if (selectLoraAdapter != null) {
            selectLoraAdapter.setDatas(selectedLoras2);
        }

        applyFunctionInfo();


        if (isPoint111) {
            if (repairedPic2 != null) {
                //面部修复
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
                enhance = repairedPic2.isEnhance();
                // The count prefers getGenerateCount when positive, then image_count when
                // positive, then 1. Example: image_count 4 and generateCount 0 gives 4.
                // generateCountCopy always mirrors generateCount.
                if (repairedPic2.getImage_count() > 0) {
                    if (repairedPic2.getGenerateCount() > 0) {
                        generateCount = repairedPic2.getGenerateCount();
                        generateCountCopy = repairedPic2.getGenerateCount();
                    } else {
                        generateCount = repairedPic2.getImage_count();
                        generateCountCopy = repairedPic2.getImage_count();
                    }
                } else {
                    if (repairedPic2.getGenerateCount() > 0) {
                        generateCount = repairedPic2.getGenerateCount();
                        generateCountCopy = repairedPic2.getGenerateCount();
                    } else {
                        generateCount = 1;
                        generateCountCopy = 1;
                    }
                }
                generateCountText.setText("" + generateCount);
                // A non-positive stylize falls back to 100.
                if (repairedPic2.getStylize() > 0) {
                    stylizeValue = repairedPic2.getStylize();
                } else {
                    stylizeValue = 100;
                }
                updateCostPoints();
                generateCountText.setText("" + generateCount);

                if (enhance) {
                    hintText.setText("(高清放大生成的图片)");
                    clearIcon.setVisibility(View.VISIBLE);
                    enhanceSwitch.setIsOpen(true);
                    enhanceLayout.setBackgroundResource(R.drawable.meihua_bg);
                } else {
                    if (detailEnabled) {
                        hintText.setText("(生成更多的逼真细节,需要更长时间)");
                    } else {
                        hintText.setText("");
                    }
                    clearIcon.setVisibility(View.GONE);
                    enhanceSwitch.setIsOpen(false);
                    enhanceLayout.setBackgroundResource(R.drawable.meihua_bg2);
                }

                detailEnabled = repairedPic2.isNicety();
                niceLayout.setSelected(detailEnabled);
                if (detailEnabled) {
                    detailPreviewImage.setVisibility(View.VISIBLE);
                    hintText.setText("(生成更多的逼真细节,需要更长时间)");
                    niceLayout.setBackgroundResource(R.drawable.meihua_bg);
                } else {
                    detailPreviewImage.setVisibility(View.GONE);
                    if (enhance) {
                        hintText.setText("(高清放大生成的图片)");
                    } else {
                        hintText.setText("");
                    }

                    niceLayout.setBackgroundResource(R.drawable.meihua_bg2);

                }

                // 寻找已选lora横向滑动的位置
                int childCount1 = loraContainer.getChildCount();
                // Scrolls each row to its selected LoRAs by tag name, skipping the null at the
                // head of the first row. When a row holds several selected LoRAs, the last match
                // scrolled to wins.
                for (int i = 0; i < childCount1; i++) {
                    RecyclerView recyclerView = (RecyclerView) loraContainer.getChildAt(i);
                    NewPaintingLoraAdapter adapter = (NewPaintingLoraAdapter) recyclerView.getAdapter();
                    List<LoraInfo> data = adapter.getData();
                    for (int j = 0; j < data.size(); j++) {
                        LoraInfo loraInfo = data.get(j);
                        for (int k = 0; k < selectedLoras2.size(); k++) {
                            if (loraInfo != null) {
                                if (loraInfo.getTagName().equals(selectedLoras2.get(k).getTagName())) {
                                    recyclerView.scrollToPosition(j);
                                }
                            }
                        }

                    }
                }


            } else if (behaviorInfo != null) {
                // Saved behaviour is applied only when the MAKE_RECORD preference is set.
                if (PrefsHelper.getInstance().getBoolean("MAKE_RECORD")) {
                    if (behaviorInfo.isRestore_faces()) {
                        updateFaceRestoreUi(true);
                    } else {
                        updateFaceRestoreUi(false);
                    }
                    if (behaviorInfo.isFace_editor()) {
                        updateFaceEditorUi(true);
                    } else {
                        updateFaceEditorUi(false);
                    }
                    // currentPage holds the shape value. The shape list scrolls to the item whose
                    // end equals it, and to the last such item if several match.
                    currentPage = behaviorInfo.getShape();
                    shapeAdapter.notifyDataSetChanged();
                    for (int i = 0; i < shapeItems.size(); i++) {
                        if (shapeItems.get(i).getEnd() == currentPage) {
                            shapeRecycler.scrollToPosition(i);
                        }
                    }
                }
            }
        }
        // Runs on every path past the early return, so the cost reflects restored counts and
        // selected LoRAs.
        updateCostPoints();
    }

    @Override
    public void onDismissed3() {
        //收藏刷新
        if (collectedModels != null) {
            collectedModels.clear();
        }
        // The key is spelled "KEY_COLLECT_MODEl" and must match exactly wherever collected models
        // are saved.
        String key_models = PrefsHelper.getInstance().getString("KEY_COLLECT_MODEl");
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(key_models)) {
            List<String> loraInfoList = gson.fromJson(key_models, new TypeToken<List<String>>() {
            }.getType());
            if (loraInfoList != null) {
                for (String lora : loraInfoList) {
                    for (int i = 0; i < modelList.size(); i++) {
                        if (isSameString(lora,modelList.get(i).getModelName())) {
                            collectedModels.add(modelList.get(i));
                            modelList.get(i).setCollectStatus(true);
                        }
                    }
                }
            }
        }

        if (modelAdapter != null&&collectedModels!=null) {
            modelAdapter.setDatas(collectedModels);
            modelAdapter.setSelectedModel(selectedModel);
        }

        for (int i = 0; i < modelContainer.getChildCount(); i++) {
            LinearLayout lin_main = modelContainer.getChildAt(i).findViewById(R.id.lin_main);
            RecyclerView recy_model = null;
            if (lin_main != null) {
                recy_model = lin_main.findViewById(R.id.rv_model);
            }
            NewPaintingModelAdapter modelAdapter = (NewPaintingModelAdapter) recy_model.getAdapter();
            modelAdapter.setSelectedModel(selectedModel);
            int modelIndex = modelAdapter.indexOfModel(selectedModel);
            // Same scroll rule as onModelSelected: index 0 or lower scrolls to the start, higher
            // indexes use a 130 px offset.
            if (modelIndex > 0) {
                ((LinearLayoutManager) recy_model.getLayoutManager()).scrollToPositionWithOffset(modelIndex, 130);
            } else {
                recy_model.scrollToPosition(0);
            }
        }

    }
    /**
     * True when called within 500 ms of the last accepted click. Only accepted clicks move
     * lastClickTime, so repeated taps do not extend the window. Example: accepted at 1000, a tap
     * at 1400 returns true, and a tap at 1600 returns false.
     */
    public final boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500L) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Rebuilds the LoRA rows for the selected model without the version-unchanged check, and
     * always restores options from repairedPic2 when it is present.
     */
    public final void rebindModelLoras() {
        if(selectedModel!=null){
            if(selectedModel!=null){

                loraGroups.clear();

                for (int i = 0; i < allLoraGroups.size(); i++) {
                    List<LoraInfo> loraGroup=new ArrayList<>();
                    for (int j = 0; j < allLoraGroups.get(i).size(); j++) {
                        LoraInfo loraInfo1=allLoraGroups.get(i).get(j);
                        if(!TextUtils.isEmpty(selectedModel.getModelVersion())){
                            if(selectedModel.getModelVersion().equals(loraInfo1.getModelVersion())){
                                loraGroup.add(loraInfo1);
                            }
                        }

                    }
                    if(loraGroup.size()>0){
                        loraGroups.add(loraGroup);
                    }
                }

                for (int i = 0; i < selectedLoras2.size(); i++) {
                    if(!TextUtils.isEmpty(selectedModel.getModelVersion())){
                        if(!selectedModel.getModelVersion().equals(selectedLoras2.get(i).getModelVersion())){
                            selectedLoras2.remove(i);
                            i--;
                        }
                    }

                }
            }
            loraContainer.removeAllViews();

            getStyleName=selectedModel.getModelVersion();

            if(loraMode==1&&loraAdapter!=null&&collectedLoras!=null){
                if(collectedLoras!=null){
                    collectedLoras.clear();
                }

                String model=null;
                if(selectedModel!=null){
                    // Same key rule as in refreshForModel: SD1.5 uses the bare key, and other
                    // versions append the version.
                    if (isSameString(selectedModel.getModelVersion(),"SD1.5")) {
                        model= PrefsHelper.getInstance().getString("KEY_COLLECT_LORA");
                    }else{
                        model= PrefsHelper.getInstance().getString("KEY_COLLECT_LORA"+selectedModel.getModelVersion());
                    }
                }
                Gson gson=new Gson();
                if(!TextUtils.isEmpty(model)){
                    List<String> loraInfoList= gson.fromJson(model, new TypeToken<List<String>>(){}.getType());
                    if(loraInfoList!=null){
                        for(String lora:loraInfoList){
                            for (int i = 0; i < allLoras.size(); i++) {
                                if(lora.equals(allLoras.get(i).getTagName())){
                                    if(allLoras.get(i).getModelVersion().equals(selectedModel.getModelVersion())){
                                        collectedLoras.add(allLoras.get(i));
                                        allLoras.get(i).setCollectStatus(true);
                                    }
                                }
                            }
                        }
                    }
                }


                loraAdapter.setData(collectedLoras,-1);
                loraAdapter.notifyDataSetChanged();
                if(collectedLoras.size()>=8){// 双向滚动
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL,false);
                    collectLoraRecycler.setLayoutManager(gridLayoutManager);
                }else{
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL,false);
                    collectLoraRecycler.setLayoutManager(gridLayoutManager);
                }

            }

            for (int i = 0; i < loraGroups.size(); i++) {
                RecyclerView recyclerView=new RecyclerView(this);
                recyclerView.setTag(i);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
                recyclerView.addItemDecoration(new SpaceItemDecoration(0));
                if(loraGroups!=null){
                    NewPaintingLoraAdapter modelAdapter=new NewPaintingLoraAdapter(this);
                    if(i==0){
                        loraGroups.get(i).add(0,null);
                    }
                    modelAdapter.setData(loraGroups.get(i),i);
                    recyclerView.setAdapter(modelAdapter);
                    //增加view
                    loraContainer.addView(recyclerView);
                }
            }
            if (selectLoraAdapter != null) {
                selectLoraAdapter.setDatas(selectedLoras2);
            }

            applyFunctionInfo();

            if(repairedPic2!=null){
                //面部修复
                if(repairedPic2.isRestore_faces()){
                    updateFaceRestoreUi(true);
                }else{
                    updateFaceRestoreUi(false);
                }
                if(repairedPic2.isFace_editor()){
                    updateFaceEditorUi(true);
                }else{
                    updateFaceEditorUi(false);
                }


                enhance=repairedPic2.isEnhance();
                // Unlike refreshForModel, a non-positive image_count gives 1 here even when
                // getGenerateCount is positive.
                if (repairedPic2.getImage_count() > 0) {
                    if (repairedPic2.getGenerateCount() > 0) {
                        generateCount = repairedPic2.getGenerateCount();
                        generateCountCopy = repairedPic2.getGenerateCount();
                    }else{
                        generateCount = repairedPic2.getImage_count();
                        generateCountCopy = repairedPic2.getImage_count();
                    }
                } else {
                    generateCount = 1;
                    generateCountCopy = 1;
                }
                generateCountText.setText("" + generateCount);
                if (repairedPic2.getStylize() > 0) {
                    stylizeValue = repairedPic2.getStylize();
                } else {
                    stylizeValue = 100;
                }
                updateCostPoints();
                generateCountText.setText("" + generateCount);

                if(enhance){
                    hintText.setText("(高清放大生成的图片)");
                    clearIcon.setVisibility(View.VISIBLE);
                    enhanceSwitch.setIsOpen(true);
                    enhanceLayout.setBackgroundResource(R.drawable.meihua_bg);
                }else{
                    if(detailEnabled){
                        hintText.setText("(生成更多的逼真细节,需要更长时间)");
                    }else{
                        hintText.setText("");
                    }
                    clearIcon.setVisibility(View.GONE);
                    enhanceSwitch.setIsOpen(false);
                    enhanceLayout.setBackgroundResource(R.drawable.meihua_bg2);
                }

                detailEnabled=repairedPic2.isNicety();
                niceLayout.setSelected(detailEnabled);
                if(detailEnabled){
                    detailPreviewImage.setVisibility(View.VISIBLE);
                    hintText.setText("(生成更多的逼真细节,需要更长时间)");
                    niceLayout.setBackgroundResource(R.drawable.meihua_bg);
                }else{
                    detailPreviewImage.setVisibility(View.GONE);
                    if(enhance){
                        hintText.setText("(高清放大生成的图片)");
                    }else{
                        hintText.setText("");
                    }

                    niceLayout.setBackgroundResource(R.drawable.meihua_bg2);

                }

                // 寻找已选lora横向滑动的位置
                int childCount1 = loraContainer.getChildCount();
                for (int i = 0; i < childCount1; i++) {
                    RecyclerView recyclerView=(RecyclerView) loraContainer.getChildAt(i);
                    NewPaintingLoraAdapter adapter=(NewPaintingLoraAdapter) recyclerView.getAdapter();
                    List<LoraInfo> data = adapter.getData();
                    for (int j = 0; j < data.size(); j++) {
                        LoraInfo loraInfo=data.get(j);
                        for (int k = 0; k < selectedLoras2.size(); k++) {
                            if(loraInfo!=null){
                                if(loraInfo.getTagName().equals(selectedLoras2.get(k).getTagName())){
                                    recyclerView.scrollToPosition(j);
                                }
                            }

                        }

                    }
                }


            }
        }

    }

    /**
     * Holds the icon, shape image, label and container views of one shape option.
     */
    public class ShapeViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ConstraintLayout shapeLayout;
        public ImageView shapeIcon;
        public TextView label;

        public ShapeViewHolder(View itemView) {
            super(itemView);
            icon=itemView.findViewById(R.id.iv);
            shapeIcon=itemView.findViewById(R.id.iv_shape);
            label=itemView.findViewById(R.id.tv);
            shapeLayout=itemView.findViewById(R.id.cli_shape);
            iv = itemView.findViewById(R.id.iv);
            shapeIv = itemView.findViewById(R.id.iv_shape);
        }

        public ImageView iv;
        public ImageView shapeIv;
    }
    public String lastPromptText;
    public TextView whatText;
    public TextView yesText;
    public ConstraintLayout aiEndLayout;
    public int page;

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
                                        String samplingName = SessionState.samplingWays.get(i);
                                        if (samplingName != null && currentSpinnerItem != null) {
                                            if (samplingName.equals(currentSpinnerItem)) {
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
    public KeyWordAiInputView keyWordInputView;
    public int TAB_TWO;
    public int TAB_THREE;
     @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 256:
                if (resultCode == RESULT_OK && data != null) {
                    List<String> selectItems = data.getStringArrayListExtra("selectItems");
                    if (!selectItems.isEmpty()) {
                        originalPath = selectItems.get(0);
                        if (!TextUtils.isEmpty(originalPath)) {
                            startCrop(originalPath);
                        }
                    }
                    // Picking a new image while the batch panel is open closes it and clears the
                    // prompt.
                    if (batchPanel.getVisibility() == View.VISIBLE){
                        batchPanel.setVisibility(View.GONE);
                        promptEditText.setText("");
                    }
                }
                break;
            case 4145:
                // Listeners are notified whatever the result code is.
                ConnectionManager.getInstance().notifyListeners();
                break;
            case 261:
                // Only the extra's presence is checked, not the result code.
                if (data != null && data.getSerializableExtra("repairedPIC") != null)
                    repairedPic = (RepairedPIC) data.getSerializableExtra("repairedPIC");
                break;
            case 257:
                if (resultCode == RESULT_OK && data != null) {
                    originalPath = data.getStringExtra("path");
                    if (batchPanel.getVisibility() == View.VISIBLE){
                        promptEditText.setText("");
                        batchPanel.setVisibility(View.GONE);
                    }
                    startCrop(originalPath);
                }
                break;
            case 258:
                if (resultCode == RESULT_OK && data != null) {
                    String savePath = data.getStringExtra("savePath");
                    originalPath = savePath;
                    if (!TextUtils.isEmpty(savePath)) {
                        hintLayout.setVisibility(View.GONE);
                        // The source and result bitmaps are decoded from the same cropped file,
                        // each capped at 1000x1000, and the doodle view is set up only after both
                        // are assigned.
                        sourceBitmap = BitmapUtils.decodeFileScaleList(savePath, 1000, 1000, new ArrayList<>());
                        resultBitmap = BitmapUtils.decodeFileScaleList(savePath, 1000, 1000, new ArrayList<>());
                        setupDoodleView();
                    }
                }
                break;

            case 262:
                if (resultCode == RESULT_OK && data != null) {
                    List<String> selectItems = data.getStringArrayListExtra("selectItems");
                    if (!selectItems.isEmpty()) {
                        String imagePath = selectItems.get(0);
                        faceSwapPath = imagePath;
                        if (!TextUtils.isEmpty(faceSwapPath)) {
                            startCropActivity(imagePath);
                        }
                    }
                }
                break;
            case 263:
                if (resultCode == RESULT_OK && data != null) {
                    faceSwapPath = data.getStringExtra("path");
                    startCropActivity(faceSwapPath);
                }
                break;
            case 264:
                if (resultCode == RESULT_OK && data != null) {
                    String savePath = data.getStringExtra("savePath");
                    faceSwapPath = savePath;
                    if (!TextUtils.isEmpty(savePath)) {
                        contentLayout.setVisibility(View.GONE);
                        faceSwapLayout.setVisibility(View.VISIBLE);
                        // The cropped face image is decoded with 1024 and 960 * 960 = 921,600 as
                        // limits. The face editor then stays disabled until re-enabled elsewhere.
                        Bitmap cropBitmap = BitmapUtils.decodeFileCompressed(savePath, 1024, 960 * 960);
                        faceEditorLayout.setEnabled(false);
                        updateFaceEditorUi(false);
                        previewImage.setImageBitmap(cropBitmap);
                    }
                }
                break;
            case 265:
                // Re-clicks the action entry only when the current user now has a phone number.
                // The result code is not checked.
                if (!TextUtils.isEmpty(UserSessionManager.getCurrentUser().getPhoneNumber())){
                    actionEntry.performClick();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are swallowed while either pop is open, so both pops must already be
        // created. Otherwise the words are saved before the activity's default back handling runs.
        if (loraSortPop.isShowing() || loraSearchPop.isShowing()) return;
        savePromptWords();
        super.onBackPressed();
    }
    /**
     * Computes the on-screen rect of a model item's top view and hands it, with the model, to the
     * listener. It does nothing if the holder has no item view.
     */
    public final void highlightItem(RecyclerView.ViewHolder holder,AIPaintingActivity.ModelClickListener listener,ModelInfo model) {
        View itemView = holder.itemView;
        if (itemView == null) return;

        // 获取状态栏高度
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no such dimension, and then no status-bar
        // offset is applied.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        View img = itemView.findViewById(R.id.cli_top);
        View imgBg = itemView.findViewById(R.id.cli_main);
        // The item layout must contain cli_main, because its background is dimmed before the
        // cli_top fallback below is considered.
        imgBg.setBackgroundColor(Color.parseColor("#99000000"));
        // Without cli_top, the whole item view is measured and highlighted.
        if (img == null) {
            img = itemView;
        }

        // 获取目标视图在窗口中的绝对位置
        int[] location = new int[2];
        img.getLocationInWindow(location);

        // 计算高亮区域（考虑状态栏）
        float left = location[0];
        float top = location[1] ;
        float right = left + img.getWidth();
        float bottom = top + img.getHeight() ;
        // The rect is shifted up by the status-bar height, so a view at window position 300 with
        // height 200 and a 60px bar yields top 240 and bottom 440. Left and right are not shifted.
        RectF boundingRect = new RectF( left, top - statusBarHeight,  right, bottom - statusBarHeight);
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
        int heightPixels = getResources().getDisplayMetrics().heightPixels;

        Log.d("HighlightRect", "长宽: " + img.getWidth() + "-----"+ img.getHeight()+ "__--"+statusBarHeight);
        Log.d("HighlightRect", "高亮矩形区域: " + boundingRect.toString());
        Log.d("HighlightRect", "目标视图尺寸: " + img.getWidth() + "x" + img.getHeight());
        Log.d("HighlightRect", "屏幕位置: " + location[0] + "," + location[1]);
        Log.d("HighlightRect", "屏幕尺寸: " + widthPixels + "x" + heightPixels);

        listener.onModelClick(img, boundingRect,model);
    }
    public ConstraintLayout secondaryLayout;
    public ConstraintLayout getLeftLayout2;
    public ConstraintLayout tipLayout;
    public ConstraintLayout getTopLayout2;
    public TextView stepTwoView;

    /**
     * 后台运行弹窗
     */
    public AdProgressDialog backstageDialog;
    public String selectedStyle;
    public LoraGuideDialog controlNetInfo;
    public ImageView previewIcon;
    public ImageView tipIcon;
    public TextView descText2x;
    public ConstraintLayout maskLayout;
    public SeekBar seekBar;
    public ImageView headerImage;
    public String imageUrl;
    public TextView uploadHintText;
    public CenterLayoutManager centerLayoutManager3;
    public TextView countText2x;
    public ImageSourcePopup getCollectPop;
    public ImageSourcePopup popPicker;
    public int defaultCount;
    public boolean initialized;
    public int selectedTab;
    public int toolBrush;
    public int toolLine;
    public int toolErase;
    public int requestFile;
    public int requestMessage;
    public boolean aiFunctionInfo;
    public int speedMode;
    public int selectedTool;
    public String modelKey;
    public List<DetailsInfo> detailsList2;

    /**
     * Holds a display name with two values. They are boxed Integers, so either may be null.
     */
    public class OptionItem {
        public String name;
        public Integer first;
        public Integer second;

        public OptionItem(String name, Integer first, Integer second) {
            this.name = name;
            this.first = first;
            this.second = second;
        }

        public Integer getFirst() {
            return first;
        }

        public Integer getSecond() {
            return second;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Caches the icon and name views of one function item so binding skips repeated lookups.
     * The item layout must contain iv_icon and tv_name, or these fields are null.
     */
    public class FunctionHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public FunctionHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Single click dispatcher for every view on this screen. Each case handles one view id, and a
     * break ends handling for that tap.
     */
    @SuppressLint({"NonConstantResourceId", "DefaultLocale"})
    @Override
    public void onClick(View v) {
        // Switching on R.id values is why NonConstantResourceId is suppressed. Java case labels
        // must be compile-time constants, so if these ids stop being constants the switch has to
        // become an if-else chain.
        switch (v.getId()) {


            case R.id.cli_make2: {
                // Returns rather than breaks, so the press animation and all the checks below are
                // skipped while a click is still being handled.
                if (isFastClick()) {
                    ToastUtils.showToastInApp("请稍候，正在处理中...");
                    return;
                }
                // This is press feedback only: the button shrinks to 95% and is restored after 100
                // ms.
                View button = findViewById(R.id.cli_make2);
                if (button != null) {
                    button.setScaleX(0.95f);
                    button.setScaleY(0.95f);
                    button.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            button.setScaleX(1.0f);
                            button.setScaleY(1.0f);
                        }
                    }, 100L);
                }

                // Network type 0 is treated as offline, and the break keeps generation from
                // starting. The confirm callback does nothing. The dismiss callback re-checks
                // connectivity and calls onGenerateClick only when a connection has appeared.
                if (NetworkUtil.getNetworkType() == 0) {
                    CommonDialog networkCheckDialog = new CommonDialog(this, "网络连接异常", "当前无网络连接，请检查：\n• WiFi或移动数据是否已开启\n• 网络信号是否良好\n• 是否需要连接到WiFi网络",
                            "重试", "知道了", new ActionCallback() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onDismiss() {
                            if (NetworkUtil.getNetworkType() != 0) {
                                AIPaintingActivity.this.onGenerateClick();
                            } else {
                                ToastUtils.showToastInApp("网络仍未连接，请检查网络设置");
                            }
                        }
                    });
                    networkCheckDialog.show();
                    break;
                }
                String channel = AppUtil.getMetaDataString("UMENG_CHANNEL");
                // The consent prompt needs three things together: the AI_FACE_PAINTING flag is
                // set, the channel meta-data matches, and a face-swap path or doodle view exists.
                // It keeps appearing until its dismiss callback clears the flag.
                boolean showTip = faceSwapPath != null || doodleView != null;
                if (AppPrefs.getInstance().getBoolean("AI_FACE_PAINTING") && channel.equals("oppo") && showTip) {
                    CommonDialog tipDialog = new CommonDialog(this, "",
                            "该功能需要用到您的面部进行AI合成，您是否同意？(请确保照片已获得本人授权同意)", "同意", "拒绝",
                            new ActionCallback() {
                                @Override
                                public void onConfirm() {
                                }

                                @Override
                                public void onDismiss() {
                                    // The flag is cleared before onGenerateClick, so the next tap goes
                                    // straight to checkAndGenerate.
                                    AppPrefs.getInstance().putBoolean("AI_FACE_PAINTING", false);
                                    AIPaintingActivity.this.onGenerateClick();
                                }
                            });
                    tipDialog.show();
                    break;
                }
                // Reached only once both the network check and the consent check have passed
                // without a dialog.
                onGenerateClick();
                break;
            }
            case R.id.cli_pay_integral:
                if (pointsDialog != null) {
                    List<PointsNumberInfo> infoList = new ArrayList<>();

                    // A model with a name and a positive generate count is shown as a single price
                    // row, whatever generateCount currently is. The per-image breakdown below is
                    // used only otherwise.
                    if (selectedModel != null && !TextUtils.isEmpty(selectedModel.getModelName()) && selectedModel.getGenerateCount() > 0) {
                        infoList.add(new PointsNumberInfo("生成画作", selectedModel.getNotVipCostPoints(), selectedModel.getCostPoints()));
                    } else {
                        for (int i = 0; i < this.generateCount; i++) {
                            // For each image row past the first, the model's own prices are kept
                            // only when its member price is nonzero. Otherwise both columns fall
                            // back to AppConfig.maxRewardTimes. With getNotVipCostPoints() = 5,
                            // getCostPoints() = 0 and generateCount = 3, the rows are (5, 0), then
                            // (maxRewardTimes, maxRewardTimes) twice.
                            int originalPrice = i == 0 || selectedModel.getCostPoints() != 0 ? selectedModel.getNotVipCostPoints() : AppConfig.maxRewardTimes;
                            int discountedPrice = i == 0 || selectedModel.getCostPoints() != 0 ? selectedModel.getCostPoints() : AppConfig.maxRewardTimes;
                            infoList.add(new PointsNumberInfo("生成画作", originalPrice, discountedPrice));
                        }
                    }

                    pointsDialog.showWithPoints(infoList);
                }
                break;
            case R.id.cli_pay_integral3:
            case R.id.cli_pay_integral_notvip:
                // The click report runs on the pool and swallows every exception. The pay page
                // opens immediately without waiting for it.
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MeituApi.getInstance().reportFunctionClick("点击会员所需积分按钮—AI绘画");
                        } catch (Exception ignored) {
                        }
                    }
                });
                openPayVip(0, "会员减免积分");
                break;
            case R.id.bt_goPay: {
                int modelType = 1;
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismissDialog();
                }
                // The pay page is tagged with the model name, or with just the prefix when no
                // model is selected.
                String model5 = "AI绘画模型-" + (selectedModel != null ? selectedModel.getModelName() : "");
                openPayVip(modelType, model5);
                loadingDialog.dismissDialog();
                break;
            }
            case R.id.bt_playVedio:
                loadingDialog.dismissDialog();
                backstageDialog.setHintText("广告加载中...");
                backstageDialog.show();
                AdManager.getInstance(this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onRewarded() {
                        new Thread(new Runnable() {
                            // The diamonds update runs on its own thread. A failure is only
                            // printed, so the reward flow on the main thread continues regardless.
                            @Override
                            public void run() {
                                try {
                                    MeituApi.getInstance().updateDiamonds(-2, "看广告", null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        }).start();
                        // This flag is what onAdClose checks. Setting it here is what triggers the
                        // reload once the ad is closed.
                        AIPaintingActivity.this.pendingFlag = true;
                        AIPaintingActivity.this.backstageDialog.hide();
                        AIPaintingActivity.this.dismissProgressDialog();
                    }

                    @Override
                    public void onFailed() {
                        AIPaintingActivity.this.isShowDialog = false;
                        AIPaintingActivity.this.dialogDismissed = true;
                        AIPaintingActivity.this.backstageDialog.hide();
                    }

                    @Override
                    public void onAdShown() {
                        AIPaintingActivity.this.isShowDialog = true;
                        AIPaintingActivity.this.pendingFlag = false;
                        AIPaintingActivity.this.backstageDialog.hide();
                    }

                    @Override
                    public void onAdClose() {
                        FloatingViewManager.getInstance().attachTo(AIPaintingActivity.this);
                        AIPaintingActivity.this.isShowDialog = false;
                        if (AIPaintingActivity.this.pendingFlag) {
                            // Both IOException and JSONException are reported the same way: the
                            // message text is posted to the UI handler with what = 264. Nothing is
                            // rethrown from the ad callback.
                            try {
                                AIPaintingActivity.this.generate();
                            } catch (IOException e) {
                                Message msg = AIPaintingActivity.this.mainHandler.obtainMessage();
                                msg.obj = e.getMessage();
                                msg.what = 264;
                                AIPaintingActivity.this.mainHandler.sendMessage(msg);
                                e.printStackTrace();
                            } catch (JSONException e) {
                                Message msg = AIPaintingActivity.this.mainHandler.obtainMessage();
                                msg.obj = e.getMessage();
                                msg.what = 264;
                                AIPaintingActivity.this.mainHandler.sendMessage(msg);
                                e.printStackTrace();
                            }
                        }
                    }
                });

                break;
            case R.id.cli_vippass:
                // Non-members are sent to the pay page. Members switch to speed mode 0, the faster
                // mode, and the guard skips UI work when it is already active.
                if (!UserSessionManager.isVip()) {
                    ThreadPoolOperator.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MeituApi.getInstance().reportFunctionClick("点击会员通道跳转付费");
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    openPayVip(0, "AI绘画");
                } else {
                    if (speedMode != 0) {
                        descText2x.setText("(制作速度:更快)");
                        speedMode = 0;
                        layoutNormalSpeed.setSelected(false);
                        imageLayout.setSelected(true);
                        imgFastSpeed.setVisibility(View.VISIBLE);
                        iconImage.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.cli_ordinary:
                // Speed mode 1 is the standard speed. layoutNormalSpeed being selected marks it in
                // the UI.
                if (speedMode != 1) {
                    descText2x.setText("(制作速度:标准)");
                    speedMode = 1;
                    layoutNormalSpeed.setSelected(true);
                    imageLayout.setSelected(false);
                    iconImage.setVisibility(View.VISIBLE);
                    imgFastSpeed.setVisibility(View.GONE);
                }
                break;
            case R.id.cli_aiInput: {
                String phone = UserSessionManager.getCurrentUser().getPhoneNumber();
                String channel0 = AppUtil.getMetaDataString("UMENG_CHANNEL");

                // On the matching channel, a user without a phone number must log in first. The
                // return skips the keyword input entirely.
                if (TextUtils.isEmpty(phone) && channel0.equals("huawei")) {
                    OneKeyLoginUtil.startOneKeyLogin(this);
                    return;
                }

                // This one-time flag is cleared the first time the AI input is opened.
                if (AppPrefs.getInstance().getBoolean("KEY_BOL_LINK_PAINTING")) {
                    AppPrefs.getInstance().putBoolean("KEY_BOL_LINK_PAINTING", false);
                }

                // The blink hint is stopped only while the face editor is enabled.
                if (blinkAnimation != null && faceEditorEnabled) {
                    blinkAnimation.cancel();
                }
                keywordInput.startSeeking();
                break;
            }
            case R.id.cli_canvas:
                new ChoiceDialog(this, new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onOptionSelected(int option) {
                        AIPaintingActivity.this.applyCanvasSize(option);
                    }

                    @Override
                    public void onClose() {
                    }
                }).show();
                break;
            case R.id.tv_integral_tip:
                openPayVip(1, "AI绘画");
                break;
            case R.id.cli_daub:
                switchTool(0);
                break;
            case R.id.cli_line:
                switchTool(1);
                break;
            case R.id.cli_erase:
                switchTool(2);
                break;

            // Members confirm the doodle only when something has been drawn. Confirming ends the
            // touch and saves the doodle with what 0 (inpaint). Non-members go to the pay page, labelled by
            // whether the model is DALLE.
            case R.id.but_ok:
                if (UserSessionManager.getCurrentUser().getVip()) {
                    if (doodleView.hasDoodle()) {
                        codeButton.setVisibility(View.GONE);
                        deleteDialog.showDialog();
                        if (doodleView != null) {
                            doodleView.prepareSave();
                            doodleView.isTouching = false;
                            doodleView.save(0, 0);
                        }
                    } else {
                        ToastUtils.showToastInApp("请先进行涂抹~");
                    }
                } else {
                    Intent intent3 = new Intent(this, PayVipActivity.class);
                    intent3.putExtra("PAY_TYPE", 0);
                    if (selectedModel != null && isSameString(selectedModel.getModelVersion(), "DALLE")) {
                        intent3.putExtra("extra_order_from", "DALLE制作");
                    } else {
                        intent3.putExtra("extra_order_from", "AI绘画");
                    }
                    startActivity(intent3);
                    overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                }
                break;
            case R.id.cli_complete:
                daubImage.setSelected(false);
                cfgText2.setSelected(false);
                completeLayout.setVisibility(View.GONE);
                if (codeButton.getVisibility() == View.VISIBLE) {
                    completeLayout.setVisibility(View.GONE);
                }
                if (doodleView != null) {
                    // -1 is the mode value used wherever doodle editing is switched off, here and
                    // when the upload is cleared.
                    currentMode = -1;
                    brushText.setSelected(false);
                    eraseText.setSelected(false);
                    arrowIcon.setSelected(false);
                    clearImage.setSelected(false);
                    doodleView.setEditMode(false);
                }
                break;
            case R.id.cli__model_pop:
                hideKeyboard2();
                if (modelSortPop != null) {
                    modelSortPop.show(actionEntry, modelList, selectedModel);
                }
                break;
            case R.id.cli_model_search:
                hideKeyboard2();
                if (modelSearchPop != null) {
                    modelSearchPop.show(actionEntry, modelList, selectedModel);
                }
                break;
            case R.id.cli__lora_pop:
                if (loraSortPop != null) {
                    List<LoraInfo> loraList = new ArrayList<>();
                    // The "all" list removes duplicates with contains(), which relies on LoraInfo
                    // equality and costs quadratic time over all groups. Null entries are skipped.
                    loraList.clear();
                    for (int i = 0; i < loraGroups.size(); i++) {
                        for (int j = 0; j < loraGroups.get(i).size(); j++) {
                            if (loraGroups.get(i).get(j) != null && !loraList.contains(loraGroups.get(i).get(j))) {
                                loraList.add(loraGroups.get(i).get(j));
                            }
                        }
                    }
                    loraSortPop.show(actionEntry, loraList, selectedLoras2, selectedModel);
                }
                break;
            case R.id.cli_lora_search:
                if (loraSearchPop != null) {
                    List<LoraInfo> loraList2 = new ArrayList<>();
                    // Unlike the sort popup, the search list keeps duplicates that appear in
                    // several groups. Only nulls are dropped.
                    for (int i = 0; i < loraGroups.size(); i++) {
                        for (int j = 0; j < loraGroups.get(i).size(); j++) {
                            if (loraGroups.get(i).get(j) != null) {
                                loraList2.add(loraGroups.get(i).get(j));
                            }
                        }
                    }
                    loraSearchPop.show(actionEntry, loraList2, selectedLoras2, selectedModel);
                }
                break;
            case R.id.cli_msg_image: {
                batchPanel.setVisibility(View.VISIBLE);
                promptEditText.setHint("输入您需要生成二维码得网址链接或文本");
                promptEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(promptEditText, InputMethodManager.SHOW_IMPLICIT);
                break;
            }
            case R.id.cli_refer:
                if (currentFunction != null) {
                    // Function 0 always keeps the reference image selected. Other functions toggle
                    // it, and the resulting state is copied into currentFunction.
                    if (currentFunction.getId() == 0) {
                        closeButton2.setSelected(true);
                    } else {
                        closeButton2.setSelected(!closeButton2.isSelected());
                    }
                    currentFunction.setSyncImage(closeButton2.isSelected());
                }
                break;
            case R.id.cli_code_image:
                if (getCollectPop != null) {
                    getCollectPop.show(v);
                }
                break;
            case R.id.cli_addimage:
                popPicker.show(v);
                break;
            case R.id.cli_recall:
                if (doodleView != null) {
                    doodleView.undo();
                }
                break;
            case R.id.iv_result:
            case R.id.iv_bitmap:
                if (maskBitmap != null) {
                    ImagePreviewDialog previewDialog = new ImagePreviewDialog(this, maskBitmap);
                    previewDialog.show();
                }
                break;
            case R.id.cli_heli:

                // isSearching is flipped on each tap and drives both the icon and the background
                // of the heli layout.
                isSearching = !isSearching;
                if (isSearching) {
                    heliImage.setVisibility(View.VISIBLE);
                    heliLayout.setBackgroundResource(R.drawable.meihua_bg);
                } else {
                    heliImage.setVisibility(View.GONE);
                    heliLayout.setBackgroundResource(R.drawable.meihua_bg2);
                }
                break;

            case R.id.iv_dialog_close:
                loadingDialog.dismissDialog();
                break;
            case R.id.iv_reduce:
                // The count never drops below 1. generateCountCopy is re-synced after every
                // change, so it always matches the displayed count.
                if (generateCount > 1) {
                    generateCount--;
                }
                generateCountText.setText(generateCount + "");
                updateCostPoints();
                generateCountCopy = generateCount;
                break;
            case R.id.iv_add: {
                // The upper limit is the absolute value of the model's generate count, so a stored
                // -2 still caps the count at 2. With no model selected the cap is 4.
                int count = selectedModel != null ? Math.abs(selectedModel.getGenerateCount()) : 4;
                if (generateCount < count) {
                    generateCount++;
                }
                updateCostPoints();
                generateCountText.setText(generateCount + "");
                generateCountCopy = generateCount;
                break;
            }
            case R.id.iv_reduce_imag:
                // The minus and plus buttons keep cfgSeek within 0..100 and step it by one. Values
                // outside that range can only come from elsewhere.
                if (cfgSeek.getProgress() > 0) {
                    cfgSeek.setProgress(cfgSeek.getProgress() - 1);
                }
                break;
            case R.id.iv_add_imag:
                if (cfgSeek.getProgress() < 100) {
                    cfgSeek.setProgress(cfgSeek.getProgress() + 1);
                }

                break;

            case R.id.iv_lora_user:
                if (loraGuideDialog != null) {
                    loraGuideDialog.show();
                }
                break;

            case R.id.tv_extract:
                if (doodleView == null) {
                    ToastUtils.showToastInApp("请先上传图片~");
                    break;
                }

                // The extract button is disabled before the request so that repeated taps cannot
                // start parallel extractions.
                stepTwoView.setEnabled(false);
                showExtractingDialog();

                // 调用API
                ThreadPoolOperator.getInstance().execute(() -> {
                    try {
                        // This runs on a pool thread. Success is posted to the UI handler with
                        // what = 290 and the extracted text as obj.
                        String extractedDescription = MeituApi.getInstance().extractImageDescription(this.originalPath);

                        Message message = this.mainHandler.obtainMessage();
                        message.what = 290;
                        message.obj = extractedDescription;
                        this.mainHandler.sendMessage(message);


                    } catch (AppException e) {
                        // The failure UI has to run on the main thread because this catch executes
                        // on the pool thread. Here stepTwoView is re-enabled and the progress
                        // dialog dismissed.
                        runOnUiThread(() -> {
                            stepTwoView.setEnabled(true);
                            this.dismissProgressDialog();
                            new FailDialog(this, "提取失败~", e.getMessage(),
                                    new FailDialog.ActionListener() {
                                        @Override
                                        public void onClone() {

                                        }

                                        @Override
                                        public void onBack() {


                                        }
                                    }, R.mipmap.iv_painting_fail, modelName2, -1,
                                    "再画一张").showDialog();

                        });
                        e.printStackTrace();
                    }
                });
                break;

            // Removing the face-swap image re-enables the editor and clears its path and style,
            // then shows the content layout again.
            case R.id.iv_delete:
                faceEditorLayout.setEnabled(true);
                faceSwapPath = null;
                lastStyle = null;
                contentLayout.setVisibility(View.VISIBLE);
                faceSwapLayout.setVisibility(View.GONE);
                break;

            case R.id.tv_painting:
                if (getCollectPop != null) {
                    getCollectPop.hide();
                }
                ImagePicker.getInstance()
                        .setTitle("")
                        .setMultiMode(false)
                        .setShowCamera(true)
                        .setShowVideo(false)
                        .setCrop(true)
                        .setSelectLimit(1)
                        .setSourceType(1)
                        .setImageLoader(new GlideImageLoader())
                        .start(this, requestAlbum, null);
                break;
            case R.id.cli_masking_select:
                // batchIndex 0 selects the masked area and 1 selects its reverse. The two layouts'
                // selected states mirror it.
                batchIndex = 0;
                getLeftLayout.setSelected(true);
                getTopLayout.setSelected(false);
                break;
            case R.id.cli_masking_reverse:
                batchIndex = 1;
                getLeftLayout.setSelected(false);
                getTopLayout.setSelected(true);
                break;
            case R.id.cli_top_5:
                getStatusText.setVisibility(View.GONE);
                countText2.setVisibility(View.GONE);
                reduceImageView.setVisibility(View.GONE);
                addImagView.setVisibility(View.GONE);
                referLayout.setVisibility(View.GONE);
                cfgSeek.setVisibility(View.GONE);
                completeLayout.setVisibility(View.GONE);
                if (codeButton.getVisibility() == View.VISIBLE) {
                    codeButton.setVisibility(View.GONE);
                }
                // Function 9 shows the code layout instead of the hint layout once the upload is
                // cleared.
                if (currentFunction != null && currentFunction.getId() == 9) {
                    hintLayout.setVisibility(View.GONE);
                    aiCodeLayout.setVisibility(View.VISIBLE);
                } else {
                    hintLayout.setVisibility(View.VISIBLE);
                    aiCodeLayout.setVisibility(View.GONE);
                }
                // Dropping the doodle view also clears its tool selection, the extracted keyword,
                // the original path and the views in bottomLayout3. This returns the screen to its
                // pre-upload state.
                if (doodleView != null) {
                    currentMode = -1;
                    cfgText2.setSelected(false);
                    brushText.setSelected(false);
                    eraseText.setSelected(false);
                    daubImage.setSelected(false);
                    arrowIcon.setSelected(false);
                    clearImage.setSelected(false);
                    doodleView = null;
                    stepTwoView.setVisibility(View.GONE);
                    lastKeyword = null;
                    originalPath = null;
                    bottomLayout3.removeAllViews();
                }
                break;
            case R.id.tv_camera: {
                if (getCollectPop != null) {
                    getCollectPop.hide();
                }
                // Camera results come back with requestCamera, opened on camera id 0 without
                // the outline overlay.
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("extra_camera_id", 0);
                intent.putExtra("extra_show_outline", false);
                startActivityForResult(intent, requestCamera);
                break;
            }
            case R.id.cli_empty_senior:
                promptEditText2.setText("");
                detailsList.clear();
                labelAdapter.notifyDataSetChanged();
                descriptionText.setVisibility(View.VISIBLE);
                getModelRecycler.setVisibility(View.GONE);
                break;

            case R.id.cli_paste_senior:
                if (!TextUtils.isEmpty(AppUtils.getClipboardText(this))) {
                    restoreCopiedParams(true);
                }
                break;
            case R.id.cli_empty_senior_negative:  //清空反向词
                editNegativePrompt.setText("");
                break;
            case R.id.cli_paste_senio_negative: {
                String negativePrompt1 = AppUtils.getClipboardText(this);
                if (negativePrompt1 != null) {
                    // Clipboard text is first tried as a RepairedPIC JSON. Its describe field is
                    // used when non-empty; any other result or a parse failure appends the raw
                    // text. The text is appended, never replacing what is already there.
                    try {
                        Gson gson = new Gson();
                        RepairedPIC repairedPIC = gson.fromJson(negativePrompt1, RepairedPIC.class);
                        if (repairedPIC != null && !TextUtils.isEmpty(repairedPIC.getDescribe())) {
                            editNegativePrompt.append(repairedPIC.getDescribe());
                        } else {
                            editNegativePrompt.append(negativePrompt1);
                        }
                    } catch (Exception e) {
                        editNegativePrompt.append(negativePrompt1);
                    }
                }
                break;
            }
            case R.id.cli_copy_senior:
                // ShowFinger is written on every tap, even when the data turns out to be missing.
                PreferenceHelper.putPreference("ShowFinger", true);
                // The library dialog needs both the tab list and the detail list to be non-empty.
                // Otherwise only a load-failure toast is shown.
                if (tabInfos.size() == 0 || detailsList2.size() == 0) {
                    ToastUtils.showToastInApp("数据加载失败~");
                } else {
                    LibraryDialog libraryDialog = new LibraryDialog(this, tabInfos, detailsList2, new LibraryDialog.DismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    }, detailsList);
                    if (!TextUtils.isEmpty(promptEditText2.getText().toString())) {
                        // With no tags selected, line breaks are flattened to spaces before the
                        // text is passed in. With tags selected, the text is passed unchanged.
                        if (detailsList.size() == 0) {
                            String text = promptEditText2.getText().toString().replace("\n", " ");
                            libraryDialog.setMessageText(text);
                        } else {
                            libraryDialog.setMessageText(promptEditText2.getText().toString());
                        }

                    }
                    libraryDialog.setResultCallback(new LibraryDialog.ResultCallback() {
                        @Override
                        public void onSelectionConfirmed(List<DetailsInfo> choiceList) {
                            // The selection replaces the detailsList reference outright instead of
                            // copying into the existing list.
                            detailsList = choiceList;
                            if (detailsList.size() == 0) {
                                descriptionText.setVisibility(View.VISIBLE);
                                AIPaintingActivity.this.getModelRecycler.setVisibility(View.GONE);
                            } else {
                                descriptionText.setVisibility(View.GONE);
                                AIPaintingActivity.this.getModelRecycler.setVisibility(View.VISIBLE);
                                labelAdapter.notifyDataSetChanged();
                                AIPaintingActivity.this.getModelRecycler.scrollToPosition(detailsList.size() - 1);
                                StringBuffer buffer = new StringBuffer();
                                for (int i = 0; i < detailsList.size(); i++) {
                                    buffer.append(detailsList.get(i).getShow_word());
                                }
                                // The layout manager is chosen by the total length of all shown
                                // words. Three tags of 12 characters make 36, which is over 30, so
                                // the grid is used; shorter totals stay on layoutManager.
                                if (String.valueOf(buffer).length() > 30) {
                                    AIPaintingActivity.this.getModelRecycler.setLayoutManager(gridLayoutManager);
                                } else {
                                    AIPaintingActivity.this.getModelRecycler.setLayoutManager(layoutManager);
                                }
                            }
                        }

                        @Override
                        public void onTextConfirmed(String text) {
                            AIPaintingActivity.this.promptEditText2.setText(text);
                        }
                    });
                    libraryDialog.show();
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_cancel:
                if (getCollectPop != null) {
                    getCollectPop.hide();
                }
                break;
            case R.id.iv_vip: {
                Intent intent = new Intent(this, PayVipActivity.class);
                intent.putExtra("PAY_TYPE", 1);
                if (selectedModel != null && !TextUtils.isEmpty(selectedModel.getModelVersion()) && isSameString(selectedModel.getModelVersion(), "MIDJOURNEY")) {
                    intent.putExtra("extra_order_from", "MJ制作");
                } else if (selectedModel != null && !TextUtils.isEmpty(selectedModel.getModelVersion()) && isSameString(selectedModel.getModelVersion(), "DALLE")) {
                    intent.putExtra("extra_order_from", "DALLE制作");
                } else {
                    intent.putExtra("extra_order_from", "AI绘画");
                }
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            }
            case R.id.tv_history: {
                // History is stored as a JSON array of strings under KEY_STR_PAINTING. A missing
                // or empty value yields an empty list.
                String s = AppPrefs.getInstance().getString("KEY_STR_PAINTING");
                Gson gson = new Gson();
                List<String> labels = new ArrayList<>();
                if (!TextUtils.isEmpty(s)) {
                    labels.addAll(gson.fromJson(s, new TypeToken<List<String>>() {
                    }.getType()));
                }
                historyView = new PaintingHistoryop(this, new PaintingHistoryop.LabelSelectListener() {
                    @Override
                    public void onLabelSelected(String label) {
                        AIPaintingActivity.this.promptEditText2.setText(label);
                        AIPaintingActivity.this.setWindowAlpha(1.0f);
                    }

                    @Override
                    public void onDismiss() {
                        AIPaintingActivity.this.setWindowAlpha(1.0f);
                    }
                }, labels, "KEY_STR_PAINTING");
                historyView.showAt(v);
                // The window is dimmed to half alpha while the history popup is open.
                setWindowAlpha(0.5f);
                break;
            }
            case R.id.iv_history_shun:
            case R.id.tv_history_shun:
                historyViewShun = new PaintingHistoryopShun(this, new PaintingHistoryopShun.ShunLabelSelectListener() {
                    @Override
                    public void onLabelSelected(String label) {
                        AIPaintingActivity.this.promptEditText2.setText(label);
                        AIPaintingActivity.this.setWindowAlpha(1.0f);
                    }

                    @Override
                    public void onDismiss() {
                        AIPaintingActivity.this.setWindowAlpha(1.0f);
                    }
                });
                historyViewShun.showAt(v);
                setWindowAlpha(0.5f);
                break;
            case R.id.cli_all_lora:
                switchTab(0);
                break;
            case R.id.cli_collect_lora:
                switchTab(1);
                break;

            case R.id.tv_alumselect:
                if (getCollectPop != null) {
                    getCollectPop.hide();
                }
                ImagePicker.getInstance()
                        .setTitle("")
                        .setMultiMode(false)
                        .setShowCamera(true)
                        .setShowVideo(false)
                        .setCrop(true)
                        .setSelectLimit(1)
                        .setSourceType(0)
                        .setImageLoader(new GlideImageLoader())
                        .start(this, requestAlbum, null);
                break;
            case R.id.cli_album:
                // Function 2 with a preview chosen (firstIndex other than -1) asks before a local
                // image replaces it. The dismiss callback clears the preview index, refreshes the
                // adapter and then opens the source popup.
                if (firstIndex != -1 && currentFunction != null && currentFunction.getId() == 2) {
                    CommonDialog networkCheckDialog = new CommonDialog(this, "", "当前已选择预览图 ，是否导入本地图片替换？", "确认替换", "再确认下", new ActionCallback() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onDismiss() {
                            AIPaintingActivity.this.firstIndex = -1;
                            if (sourceAdapter != null) {
                                sourceAdapter.notifyDataSetChanged();
                            }
                            if (getCollectPop != null) {
                                getCollectPop.show(v);
                            }
                        }
                    });
                    networkCheckDialog.show();
                    break;
                }
                if (getCollectPop != null) {
                    getCollectPop.show(v);
                }
                break;
            case R.id.tv_affirm: {
                Intent intent = new Intent(this, SimpleWebviewActivity.class);
                intent.putExtra("EXTRA_TITLE", "版权声明");
                if (NightModeInflater.getInstance().isNightMode(AppTu.getInstance())) {
                    intent.putExtra("EXTRA_URL", "http://app.example/docs/copyrightNotice_zhcn_black.html");
                } else {
                    intent.putExtra("EXTRA_URL", "http://app.example/docs/copyrightNotice_zhcn.html");
                }

                startActivity(intent);
                break;
            }
            case R.id.cli_info:
                // The info page opens only for a model with a non-empty info address. Otherwise
                // the tap does nothing.
                if (selectedModel != null && selectedModel.getInfoUlr() != null && !TextUtils.isEmpty(selectedModel.getInfoUlr())) {
                    Intent intent = new Intent(this, SimpleWebviewActivity.class);
                    intent.putExtra("EXTRA_TITLE", selectedModel.getModelName());
                    intent.putExtra("EXTRA_URL", selectedModel.getInfoUlr());
                    startActivity(intent);
                }
                break;
            case R.id.v_messageCenter: {
                Intent intent = new Intent(this, MessageCenterActivity.class);
                // Message center results return with request code 4145.
                startActivityForResult(intent, 4145);
                break;
            }
            case R.id.cli_all_model:
                setLabelMode(0);
                break;
            case R.id.cli_collect_model:
                setLabelMode(1);
                break;

            case R.id.et_senior_msg:
                if (promptEditText2 != null) {
                    promptEditText2.requestFocus();
                    promptEditText2.postDelayed(() -> {
                        InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (imm2 != null) imm2.showSoftInput(AIPaintingActivity.this.promptEditText2, InputMethodManager.SHOW_IMPLICIT);
                    }, 100L);
                }
                break;
            case R.id.iv_seed_user:
                // Opening the seed dialog once turns its tip off for good.
                AppPrefs.getInstance().putBoolean("SHOW_PAINTING_SEED_TIP", false);
                seedDialog.showDialog();
                break;
            case R.id.clinicety:
                // A non-VIP user is sent to the pay page only when fourthTabType is not "0".
                // Otherwise anyone may toggle detail mode.
                if (!UserSessionManager.isVip() && !AppConfig.fourthTabType.equals("0")) {
                    openPayVip(0, "AI绘画");
                } else {
                    detailEnabled = !detailEnabled;
                    if (detailEnabled) {
                        detailPreviewImage.setVisibility(View.VISIBLE);
                        // hintText2 is shared with the enhance toggle. Detail text takes priority
                        // while detail mode is on; turning it off falls back to the enhance text
                        // or to empty. Example: with both on, switching detail off shows the
                        // enhance hint.
                        hintText2.setText("(生成更多的逼真细节,需要更长时间)");
                        niceLayout.setBackgroundResource(R.drawable.meihua_bg);
                    } else {
                        detailPreviewImage.setVisibility(View.GONE);
                        if (enhance) {
                            hintText2.setText("(高清放大生成的图片)");
                        } else {
                            hintText2.setText("");
                        }
                        niceLayout.setBackgroundResource(R.drawable.meihua_bg2);
                    }
                }
                break;
            case R.id.cli_meihua:
                // This is the same gate as detail mode, keyed on secondTabType instead.
                if (!UserSessionManager.isVip() && !AppConfig.secondTabType.equals("0")) {
                    openPayVip(0, "AI绘画");
                } else {
                    enhance = !enhance;
                    if (enhance) {
                        hintText2.setText("(高清放大生成的图片)");
                        clearIcon.setVisibility(View.VISIBLE);
                        enhanceLayout.setBackgroundResource(R.drawable.meihua_bg);
                        enhanceSwitch.setIsOpen(true);
                    } else {
                        // Turning enhance off restores the detail hint when detail mode is still
                        // on, keeping hintText2 consistent with both flags.
                        if (detailEnabled) {
                            hintText2.setText("(生成更多的逼真细节,需要更长时间)");
                        } else {
                            hintText2.setText("");
                        }
                        clearIcon.setVisibility(View.GONE);
                        enhanceSwitch.setIsOpen(false);
                        enhanceLayout.setBackgroundResource(R.drawable.meihua_bg2);
                    }
                }
                break;
            case R.id.cli_resultant:
                resultantDialog.loadCombinations();
                break;
            case R.id.cli_repair_ordinary:
                // This passes the negation of faceRestoreOn, so each tap flips face-restore mode.
                updateFaceRestoreUi(!faceRestoreOn);
                break;
            case R.id.tv_title3: {
                // The painting words are saved before leaving for another creation screen.
                savePromptWords();
                Intent intent = new Intent(this, AIMusicActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.tv_title2: {
                savePromptWords();
                Intent intent = new Intent(this, AIVideoActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.cli_repair_senior:
                // This passes the negation of faceEditorOn, so each tap flips the face editor.
                updateFaceEditorUi(!faceEditorOn);
                break;
            default:
                break;
        }
    }
    public PaintingPanel paintingPanel;
    public ImageView titleIcon;
    public ConstraintLayout headerLayout;
    public ImageView closeIcon;
    public ConstraintLayout sizeLayout;
    public TextView seekValueText;
    public ConstraintLayout vipHintLayout;
    public ImageView helpIcon;
    public ImageView randomIcon;
    public boolean hasInitialized;
    public int maxLoraCount3;
    public int selectedTabIndex;
    public int selectedLoraIndex;
    public int requestCodeTemplate;
    public List<AIFunctionInfo> functionInfos;
    public String templateName;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aipainting_layout);


        inflater = LayoutInflater.from(AIPaintingActivity.this);

        if (getIntent() != null) {
            isEditing = getIntent().getBooleanExtra("isNewUser", false);
            // Pictures handed over through RepairedPicStore are read and then cleared, so a later
            // launch without JUMP_TYPE finds nothing left over.
            if (getIntent().getIntExtra("JUMP_TYPE", -1) != -1) {
                repairedPic2 = RepairedPicStore.getInstance().getRepairedPic();
                jumpRepairedPic = RepairedPicStore.getInstance().getOtherPic();
                //清空数据
                RepairedPicStore.getInstance().clearRepairedPic();
                RepairedPicStore.getInstance().clearOtherPic();
            }
            maxLoraCount3 = getIntent().getIntExtra("MODEL_ID", -1);
            currentStyle = getIntent().getStringExtra("TEMPLATE_PATH");
            selectedIndex = getIntent().getIntExtra("INIT_FUNCATION_TYPE", -1);
        }
        PolicyDialogHelper.showRestrictionNotice(AIPaintingActivity.this, "paintint");
        initViews();



        // Simplify mode applies only when both the remote "showSimplifyMode" param and the local
        // preference are "1". It is the inverse of the saved advanced-settings switch, which is
        // restored to match.
        if (ResourceFileConfig.getParam("showSimplifyMode").equals("1")) {
            if (((String)PreferenceHelper.getPreference("showSimplifyMode", "0")).equals("1")) {
                boolean aiPaintingControlMode = (Boolean)PreferenceHelper.getPreference("lastAdvancedsettingIsOpen", Boolean.FALSE);
                setSimplifyMode(!aiPaintingControlMode);
                toggleSwitch.setIsOpen(aiPaintingControlMode);
            }
        }

        // Tab labels and word details are loaded off the UI thread. With network type 0 they are
        // parsed from the cached JSON in ResourceFileConfig, which is written back re-serialized.
        // Otherwise they are fetched through MeituApi. Any exception only prints a stack trace.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NetworkUtil.getNetworkType() == 0){
                        String labels = ResourceFileConfig.getLabelsFileName();

                        JSONArray labelsArray = new JSONArray(labels);
                        ResourceFileConfig.setLabelsFileName(labelsArray.toString());
                        for (int i = 0; i < labelsArray.length(); i++) {
                            JSONObject obj = labelsArray.optJSONObject(i);
                            getTabInfos(AIPaintingActivity.this).add(new TabInfo(obj.getInt("id"), obj.getString("content"), obj.getString("_instanceName")));
                        }
                        String words = ResourceFileConfig.getWordsFileName();
                        JSONArray wordsArray = new JSONArray(words);
                        ResourceFileConfig.setWordsFileName(wordsArray.toString());
                        for (int i = 0; i < wordsArray.length(); i++) {
                            JSONObject obj = wordsArray.optJSONObject(i);
                            AIPaintingActivity.this.detailsList2.add(new DetailsInfo(obj.getString("show_word"), obj.getInt("id"), obj.getInt("anime_label_id"), obj.getString("execute_word")));

                        }
                    }else {
                        //获取视图标签内容
                        AIPaintingActivity.this.tabInfos = MeituApi.getInstance().getTabs();
                        AIPaintingActivity.this.detailsList2 = MeituApi.getInstance().getAnimeWordDetails();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();

        if (!SessionState.randomThemeList.isEmpty()){
            try {
                // 创建一个InputStream对象，以便读取assets目录中的文件
                AssetManager assetManager = getAssets();
                InputStream inputStream = assetManager.open("randomThemejson.json");

                // 创建一个BufferedReader对象，以便更方便地读取文本数据
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                // 创建一个StringBuilder对象，用来存储JSON文件中的所有文本
                StringBuilder jsonStringBuilder = new StringBuilder();

                // 读取JSON文件中的所有文本
                String line;
                // A newline is appended after each line, so the text keeps its line breaks before
                // Gson parses it.
                while ((line = reader.readLine()) != null) {
                    jsonStringBuilder.append(line);
                    jsonStringBuilder.append("\n");
                }

                // 关闭BufferedReader和InputStream对象
                reader.close();
                inputStream.close();
                // 创建Gson实例
                Gson gson = new Gson();


                // 解析JSON字符串为指定类型的列表
                Type listType = new TypeToken<List<RandomThemeInfo>>(){}.getType();
                SessionState.randomThemeList = gson.fromJson(jsonStringBuilder.toString(), listType);

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // Registered last in onCreate and removed in onDestroy.
        ConnectionManager.getInstance().addListener(this);
    }





    @Override
    public void onDestroy() {
        super.onDestroy();
        ConnectionManager.getInstance().removeListener(this);
        // Passing null drops every pending callback and message, including the delayed retention
        // event posted in onResume, so none of them runs after destroy.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (updateNumberReceiver != null) {
            unregisterReceiver(updateNumberReceiver);
        }
        bannerView.stop();
        try {
            if (blinkAnimation != null) {
                blinkAnimation.cancel();
                blinkAnimation = null;
            }
            if (clearIcon != null) {
                clearIcon.clearAnimation();
            }
            if (guideController != null) {
                guideController.remove();
                guideController = null;
            }
            if (null != pointsDialog && pointsDialog.isShowing()) {
                pointsDialog.dismissDialog();
                pointsDialog = null;
            }
        }catch (Exception e){}
    }



    /**
     * Rebuilds the collected loras from the saved favourites after the popup closes, then
     * refreshes the selected list, the main adapter and every lora list in loraContainer.
     */
    @Override
    public void onDismiss() {
        if (collectedLoras != null) {
            collectedLoras.clear();
        }
        new ArrayList<>();
        String fName = null;
        if (selectedModel != null) {
            // SD1.5 favourites are stored under the bare "KEY_COLLECT_LORA" key, and every other
            // model version appends its version to that key. With no selected model, nothing is
            // loaded and collectedLoras stays empty.
            if (isSameString(selectedModel.getModelVersion(), "SD1.5")) {
                fName = AppPrefs.getInstance().getString("KEY_COLLECT_LORA");
            } else {
                fName = AppPrefs.getInstance().getString("KEY_COLLECT_LORA" + selectedModel.getModelVersion());
            }
        }
        Gson gsonb = new Gson();
        if (!TextUtils.isEmpty(fName)) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> cacheListb = gsonb.fromJson(fName, type);
            if (null != cacheListb) {
                for (String perffsTagName : cacheListb) {
                    for (int i = 0; i < allLoras.size(); i++) {
                        // A lora counts as collected only when both its tag name and its model
                        // version match the selected model.
                        if (isSameString(perffsTagName, allLoras.get(i).getTagName()) && isSameString(allLoras.get(i).getModelVersion(), selectedModel.getModelVersion())) {
                            collectedLoras.add(allLoras.get(i));
                            allLoras.get(i).setCollectStatus(true);
                        }
                    }
                }
            }
        }


        if (this.selectLoraAdapter != null) {
            this.selectLoraAdapter.setDatas(selectedLoras2);
        }
        if (loraAdapter != null) {
            loraAdapter.notifyDataSetChanged();
        }
        // Every child of loraContainer is cast to a RecyclerView whose adapter is a
        // NewPaintingLoraAdapter. Any other child type fails the cast.
        int childCount1 = loraContainer.getChildCount();
        for (int i = 0; i < childCount1; i++) {
            RecyclerView recyclerView = (RecyclerView) loraContainer.getChildAt(i);

            NewPaintingLoraAdapter adapter = (NewPaintingLoraAdapter) recyclerView.getAdapter();
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Confirm and cancel both just set dialogDismissed. The progress text starts empty.
     */
    public final void showExtractingDialog() {
        makingDialog = new PaintingStatusDialog(this, "正在提取中，请稍等哦~", null, false, false, false, new PaintingStatusDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                dialogDismissed = true;
            }

            @Override
            public void onCancel() {
                dialogDismissed = true;
            }
        }, false);
        makingDialog.setProcessText("");
        makingDialog.showDialog();

    }

    /**
     * Nothing is shown when the "Floating_Window" preference is true.
     */
    public final void showPaintingDialog() {

        if (!AppPrefs.getInstance().getBoolean("Floating_Window")) {
            makingDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    dialogDismissed = true;
                }

                @Override
                public void onCancel() {
                    dialogDismissed = true;
                }
            });
            makingDialog.showDialog();
        }
    }

    /**
     * true hides the advanced panels. false shows them again, shows the VIP hint only to non-VIP
     * users while AppConfig.isAnalyticsEnabled is set, and refreshes the lora list, ignoring any
     * failure.
     */
    public final void setSimplifyMode(boolean isOpen) {
        if (isOpen) {
            overlayView.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
            sideLayout.setVisibility(View.GONE);
            drawingLayout.setVisibility(View.GONE);
            getFooterLayout.setVisibility(View.GONE);
            passLayout.setVisibility(View.GONE);
            faceLayout.setVisibility(View.GONE);
            denoiseLayout.setVisibility(View.GONE);

        } else {
            overlayView.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            sideLayout.setVisibility(View.VISIBLE);
            drawingLayout.setVisibility(View.VISIBLE);
            getFooterLayout.setVisibility(View.VISIBLE);

            if (!UserSessionManager.isVip() && AppConfig.isAnalyticsEnabled){
                passLayout.setVisibility(View.VISIBLE);
            }else {
                passLayout.setVisibility(View.GONE);
            }

            try {
                refreshLoraList();
            } catch (Exception e) {
            }
        }
    }


    /**
     * An empty prompt stores null under "WORDS_PAINTING" instead of an empty string.
     */
    public final void savePromptWords() {


        if (promptEditText2.getText().toString() != null && !TextUtils.isEmpty(promptEditText2.getText().toString())) {
            AppPrefs.getInstance().putString("WORDS_PAINTING", promptEditText2.getText().toString());

        } else {
            AppPrefs.getInstance().putString("WORDS_PAINTING", null);

        }
    }


    @Override
    public void onPause() {
        super.onPause();
        DebugLog.info("AI绘画界面---onPause");
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onResume() {
        super.onResume();
        // The retention event is sent only for users created today. A blank createTime or the
        // literal "null" is skipped before parsing.
        if (!TextUtils.isEmpty(UserSessionManager.getCurrentUser().getCreateTime())
                && !isSameString(UserSessionManager.getCurrentUser().getCreateTime(), "null")) {
            if (DateUtils.isSameDay(DateUtils.parseDateTime(
                            UserSessionManager.getCurrentUser().getCreateTime()),
                    System.currentTimeMillis())) {
                if (AppPrefs.getInstance().getBoolean("AIPaintingRetention")) {
                    // Clearing "AIPaintingRetention" inside the runnable limits the event to one
                    // send. The delay is AppConfig.requestTimeoutMs, and any failure is ignored.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AppPrefs.getInstance().putBoolean("AIPaintingRetention", false);
                                String channel_value = AppUtil.getMetaDataString("UMENG_CHANNEL");
                                HashMap<String, String> map = new HashMap<>();
                                map.put("userChannel", channel_value);
                                map.put("userLabel", UserSessionManager.getCurrentUser().getLabel());
                                DebugLog.info("上传事件----" + channel_value + "----" + UserSessionManager.getCurrentUser().getLabel());
                                MobclickAgent.onEvent(AIPaintingActivity.this, "AIPaintingRetention", map);
                            } catch (Exception e) {

                            }
                        }
                    }, AppConfig.requestTimeoutMs);

                }
            }
        }


        // generatedNumber is taken from the random model, and a random not-yet-used model id is
        // picked into currentPrompt.
        if (AppConfig.randomModel != null) {
            generatedNumber=AppConfig.randomModel.getNumber();
            List<Integer> modelIds = AppConfig.randomModel.getModelId();
            String stringb = AppPrefs.getInstance().getString("USE_MODEL");
            List<Integer> usedModelIds = new ArrayList<>();
            if (stringb != null && !TextUtils.isEmpty(stringb)) {
                // USE_MODEL holds model ids joined by ", ", and only exact string matches against
                // modelIds count as used.
                List<String> strings = Arrays.asList(stringb.split(", "));
                if (strings != null) {
                    for (int i = 0; i < modelIds.size(); i++) {
                        for (int j = 0; j < strings.size(); j++) {
                            if (String.valueOf(modelIds.get(i)).equals(strings.get(j))) {
                                DebugLog.info("包含了模型-去除"+modelIds.get(i));
                                usedModelIds.add(modelIds.get(i));
                            }
                        }
                    }
                }
            }
            // Each entry of usedModelIds is an Integer, so remove(Object) runs and drops that id
            // by value, not by index. For example, with modelIds [3, 5, 8] and USE_MODEL "5, 8",
            // this leaves [3] and currentPrompt becomes "3".
            for (int i = 0; i < usedModelIds.size(); i++) {
                modelIds.remove(usedModelIds.get(i));
            }
            int randomIndex  = 0;
            // When every id has been used, or the list is empty, currentPrompt keeps its earlier
            // value.
            if (modelIds != null && !modelIds.isEmpty()) {
                Random random = new Random();
                randomIndex = random.nextInt(modelIds.size());
                currentPrompt = String.valueOf(modelIds.get(randomIndex));
            }
        }


        // This only runs in debug mode. clearSearchFlag is one-shot: it empties the prompt and
        // opens the keyboard. Otherwise a non-empty prompt gets focus with the cursor at its end.
        if (AppConfig.isDebugMode) {
            try {
                if (clearSearchFlag) {
                    clearSearchFlag = false;
                    promptEditText2.requestFocus();
                    promptEditText2.setText("");
                    AppUtils2.focusAndShowKeyboard(promptEditText2);

                } else {
                    String finalString = promptEditText2.getText().toString();
                    if (finalString != null && finalString.length() > 0) {
                        promptEditText2.requestFocus();
                        promptEditText2.setSelection(finalString.length());
                    }
                }
            } catch (Exception e) {
                DebugLog.info("报错" + e.getMessage());
            }
        }

        // On ACTION_DOWN, a non-VIP touch is consumed and opens the pay page with PAY_TYPE 0, so
        // the seed field never gets focus. A VIP touch returns false and edits normally. The
        // listener is set again on every resume.
        seedEdit.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (UserSessionManager.isVip()) {
                        return false;
                    } else {
                        Intent intent1 = new Intent(AIPaintingActivity.this, PayVipActivity.class);
                        intent1.putExtra("PAY_TYPE", 0);
                        intent1.putExtra("extra_order_from", "采样信息");
                        AIPaintingActivity.this.startActivity(intent1);
                        return true;
                    }
                }
                return false;
            }
        });

        // Rechecked on every resume, so a change in VIP status shows up when the user returns to
        // this screen.
        if (UserSessionManager.isVip()) {
            correlationSeek.setEnabled(true);
            brushSeekBar.setEnabled(true);
        } else {
            correlationSeek.setEnabled(false);
            brushSeekBar.setEnabled(false);
        }

        if (null != pointsDialog && pointsDialog.isShowing()) {
            List<PointsNumberInfo> numberInfos = new ArrayList<>();
            // A named model with a positive generate count gets a single cost line, whatever
            // generateCount holds.
            if(selectedModel!=null&&!TextUtils.isEmpty(selectedModel.getModelName())&&selectedModel.getGenerateCount()>0){
                numberInfos.add(new PointsNumberInfo("生成画作", selectedModel.getNotVipCostPoints(), selectedModel.getCostPoints()));

            }else {
                // Builds one cost line per generation. The first always uses getCostPoints().
                // Later ones fall back to the non-VIP cost when getCostPoints() is 0. For example,
                // with generateCount 3, non-VIP cost 10 and cost 0, the lines are (10, 0), (10,
                // 10), (10, 10).
                for (int i = 0; i < generateCount; i++) {
                    if (i == 0) {
                        numberInfos.add(new PointsNumberInfo("生成画作", selectedModel.getNotVipCostPoints(), selectedModel.getCostPoints()));
                    } else {
                        if (selectedModel.getCostPoints() == 0) {
                            numberInfos.add(new PointsNumberInfo("生成画作", selectedModel.getNotVipCostPoints(), selectedModel.getNotVipCostPoints()));

                        } else {
                            numberInfos.add(new PointsNumberInfo("生成画作", selectedModel.getNotVipCostPoints(), selectedModel.getCostPoints()));

                        }
                    }
                }
            }
            pointsDialog.updatePoints(numberInfos);
        }
        updateCostPoints();
        checkRandomPrompt();

    }






    /**
     * Pictures are loaded on a new thread into a fresh list each call.
     */
    public void startLoadingPictures(List<String> stringList) {
        List<Object> pictures = new ArrayList<>();
        AIPaintingActivity activity = this;
        new Thread(() -> activity.downloadImages(stringList, pictures)).start();

    }


    /**
     * 收藏的模型变化后刷新模型列表
     */
    @Override
    public void onDismissed2() {
        if (collectedModels != null) {
            collectedModels.clear();
        }
        new ArrayList<>();
        String collectJson = AppPrefs.getInstance().getString("KEY_COLLECT_MODEl");
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(collectJson)) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> cacheList = gson.fromJson(collectJson, type);
            if (null != cacheList) {
                for (String modelName : cacheList) {
                    for (int i = 0; i < modelList.size(); i++) {
                        if (isSameString(modelName, modelList.get(i).getModelName())) {
                            collectedModels.add(modelList.get(i));
                            modelList.get(i).setCollectStatus(true);
                        }
                    }
                }
            }
        }

        if (modelAdapter != null && collectedModels != null) {
            modelAdapter.setDatas(collectedModels);
            modelAdapter.setSelectedModel(selectedModel);
        }
        // Every child of modelContainer is expected to hold lin_main, with an rv_model inside it
        // that has a NewPaintingModelAdapter and a LinearLayoutManager.
        int childCount = modelContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LinearLayout linMain = modelContainer.getChildAt(i).findViewById(R.id.lin_main);
            RecyclerView recyclerView;
            if (linMain != null) {
                recyclerView = linMain.findViewById(R.id.rv_model);
            } else {
                recyclerView = null;
            }
            NewPaintingModelAdapter adapter = (NewPaintingModelAdapter) recyclerView.getAdapter();
            adapter.setSelectedModel(selectedModel);
            int position = adapter.indexOfModel(selectedModel);
            // A position above 0 is scrolled into view 130 px from the start. A position of 0 or
            // below resets the list to the top.
            if (position > 0) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 130);
            } else {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    public ConstraintLayout layout1;
    public ConstraintLayout layout2;
    public ConstraintLayout layout3;
    public ConstraintLayout layout4;
    public EditText editText1;
    public ConstraintLayout layout5;
    public int number1;
    public ConstraintLayout layout6;
    public Controller guide;
    public ConstraintLayout layout7;
    public ConstraintLayout layout8;
    public ConstraintLayout layout9;
    public ConstraintLayout layout10;
    public String textValue1;
    public ConstraintLayout layout11;
    public TextView textView1;
    public RecyclerView recyclerView1;
    public ConstraintLayout layout12;
    public RecyclerView recyclerView2;
    public TextView textView2;
    public RecyclerView recyclerView3;
    public RecyclerView recyclerView4;
    public RecyclerView recyclerView5;
    public TextView textView3;
    public PayOrAdDialog payOrAdDialog1;
    public LateModelInfo lateModelInfo;
    public View view1;
    public ConstraintLayout layout13;
    public ConstraintLayout layout14;
    public ConstraintLayout layout15;
    public ConstraintLayout layout16;
    public ConstraintLayout layout17;
    public TextView textView4;
    public TextView textView5;
    public ConstraintLayout layout18;
    public TextView textView6;
    public ConstraintLayout layout19;
    public DoodleController doodleView2;
    public ConstraintLayout layout20;
    public LinearLayout linearLayout1;
    public PayOrAdDialog payOrAdDialog2;
    public TextView textView7;
    public ConstraintLayout layout21;
    public ConstraintLayout layout22;
    public ExtendInfo selectedExtend;
    public Bitmap originalBitmap;
    public RecyclerView recyclerView6;
    public ConstraintLayout layout23;
    public TextView textView8;
    public ConstraintLayout layout24;
    public ConstraintLayout layout25;
    public TextView textView9;
    public ConstraintLayout layout26;
    public TextView textView10;
    public RoundedImageView roundedImageView;
    public TextView textView11;
    public ConstraintLayout layout27;
    public SeekBar seekBar1;
    public View view2;
    public ConstraintLayout layout28;
    public LinearLayout linearLayout2;
    public ImageView imageView;
    public int fixedValue1;
    public int number2;
    public String textValue3;
    public String textValue2;
    public boolean flag1;
    public int fixedValue2;
    public int fixedValue3;
    public int number3;
    public int number4;
    public int number5;
    public int number6;
    public boolean flag2;
    public boolean flag3;
    public List<LateLoraInfo> lateLoraInfos;
    public int number7;
    public int fixedValue4;
    public int fixedValue5;
    public int fixedValue6;
    public int fixedValue7;
    public int number8;
    public List<String> stringList;
    public List<AICodeInfo> aiCodeInfos;
    public String textValue4;
    public String textValue5;

    public void typeOutKeywords(FreePaintingInfo info) {
        if (AppConfig.loadCount > 0 && AppConfig.errorCount > 0) {
            // Typing runs on its own thread because it sleeps between characters. Sleeping on the
            // UI thread for up to two seconds would freeze the screen. Generation is flagged and
            // message 289 is sent only after every character has been posted.
            new Thread(() -> {
                // 计算每个字符之间的时间间隔（毫秒）
                int interval = info.getShowKeyWords().length() > 15 ? 2000 / info.getShowKeyWords().length() : 1000 / info.getShowKeyWords().length();
                // The interval uses integer division, so typing takes about 2 s for keywords
                // longer than 15 characters and about 1 s for shorter ones. For example, 30
                // characters wait 66 ms each (1980 ms in all), and 10 characters wait 100 ms each
                // (1000 ms). Each character is posted to the UI thread because the prompt EditText
                // may only be changed there.
                for (int i = 0; i < info.getShowKeyWords().length(); i++) {
                    final int index = i;
                    runOnUiThread(() -> AIPaintingActivity.this.promptEditText2.append(String.valueOf(info.getShowKeyWords().charAt(index))));

                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                AIPaintingActivity.this.envReady = true;
                AIPaintingActivity.this.mainHandler.sendEmptyMessage(289);
            }).start();
        } else {
            // On this path the whole keyword string is written at once with setText, which
            // replaces the prompt. The typing path instead appends to whatever the prompt already
            // holds. A null keyword string leaves the prompt untouched, but generation still
            // starts.
            runOnUiThread(() -> {
                if (info.getShowKeyWords() != null) {
                    AIPaintingActivity.this.promptEditText2.setText(info.getShowKeyWords());
                }
                AIPaintingActivity.this.envReady = true;
                AIPaintingActivity.this.mainHandler.sendEmptyMessage(289);
            });
        }
    }

    /**
     * Each crop gets its own file in temp_pic, named by the current time in milliseconds. Repeated
     * crops therefore do not overwrite each other unless two start within the same millisecond.
     */
    public void startCrop(String path) {
        // 要保存的裁剪图片路径
        String cropPath = new File(FileUtil.getExternalOrInternalDir("temp_pic"), System.currentTimeMillis() + ".png").getAbsolutePath();
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("savePath", cropPath);
        intent.putExtra("need_square", false);
        intent.putExtra("need_whole", true);
        // Request code 258 must match the code the result handling checks, or the cropped image is
        // never picked up.
        startActivityForResult(intent, 258);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    /**
     * 显示高亮引导效果
     *
     * <p>在高亮覆盖层上突出传入的矩形区域，点击任意区域或 5 秒后关闭引导。</p>
     *
     * @param view     引导结束时需要清除动画并恢复背景色的视图。
     * @param rect     高亮区域的矩形大小和位置。
     * @param callback 引导结束时执行的回调。
     */
    public final void showHighlightGuide(View view, RectF rect, DoneCallback callback) {
        // Call this on a thread with a Looper, normally the UI thread. The timeout Handler is
        // created on the calling thread's looper.
        Log.d("HighlightModel", "开始显示带点击事件的高亮引导");
        
        // 确保矩形在屏幕范围内
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The rect passed in is changed in place, so the caller's RectF changes too. Only the
        // right and bottom edges are clamped to the screen; left and top are kept as given. A rect
        // with no width or height is widened to 100 px from its left or top edge. For example,
        // left 200 and right 200 becomes right 300.
        if (rect.right > screenWidth) {
            rect.right = screenWidth;
        }
        if (rect.bottom > screenHeight) {
            rect.bottom = screenHeight;
        }
        if (rect.width() <= 0) {
            rect.right = rect.left + 100;
        }
        if (rect.height() <= 0) {
            rect.bottom = rect.top + 100;
        }
        
        // 获取高亮覆盖层视图
        HighlightOverlayView overlay = findViewById(R.id.highi_view);
        if (overlay != null) {
            // Clearing this flag stops checkRandomPrompt from calling highlightModel again, so the
            // random-prompt guide is offered only once. The flag is cleared only when the overlay
            // view exists.
            AppPrefs.getInstance().putBoolean("KEY_BOL_PAINTING_RANDOM", false);
            overlay.setVisibility(View.VISIBLE);
            overlay.setHighlightRect(rect);
            overlay.setCornerRadius(4f);
            overlay.setClickIconSize(cn.forward.androids.utils.Util.dp2px(this, 60.0F), cn.forward.androids.utils.Util.dp2px(this, 60.0F)); // 设置点击图标大小
            overlay.setGifClickIcon(R.drawable.ic_click_guide_animation); // 设置GIF点击图标
            // The highlighted click, the outside click and the timeout all do the same work. Each
            // runs the callback, stops the view's animation, sets its background to followO and
            // hides the overlay. A change to one path should be made in all three.
            overlay.setOnHighlightClickListener(new HighlightOverlayView.HighlightClickListener() {
                @Override
                public void onHighlightClick() {
                    Log.d("HighlightModel", "高亮区域被点击");
                    // 执行回调
                    if (callback != null) {
                        callback.onAction();
                    }
                    view.clearAnimation();
                    view.setBackgroundColor(ContextCompat.getColor(AIPaintingActivity.this, R.color.followO));
                    overlay.setVisibility(View.GONE);
                }

                @Override
                public void onNonHighlightClick() {
                    Log.d("HighlightModel", "非高亮区域被点击");
                    view.clearAnimation();
                    // 执行回调
                    if (callback != null) {
                        callback.onAction();
                    }
                    view.setBackgroundColor(ContextCompat.getColor(AIPaintingActivity.this, R.color.followO));
                    overlay.setVisibility(View.GONE);
                }
            });
        }
        
        // 5秒后自动隐藏引导
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timeout acts only while the overlay is still visible. If a click has already
                // closed the guide, the callback does not run a second time. If the overlay view
                // is missing, nothing is shown and the callback never runs.
                if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
                    if (callback != null) {
                        callback.onAction();
                    }
                    view.clearAnimation();
                    view.setBackgroundColor(ContextCompat.getColor(AIPaintingActivity.this, R.color.followO));
                    overlay.setVisibility(View.GONE);
                }
            }
        }, 5000);
    }

    /**
     * 按当前模型重新读取收藏的 LoRA，并刷新各列表
     * Runs when the LoRA search pop closes.
     */
    @Override
    public void onDismiss2() {
        if (collectedLoras != null) {
            collectedLoras.clear();
        }
        String json;
        if (selectedModel != null) {
            // Collected LoRA names are stored per model version. "SD1.5" uses the plain key
            // "KEY_COLLECT_LORA", and any other version v reads "KEY_COLLECT_LORA" + v. With no
            // selected model the JSON stays null, so the collected list is left empty.
            if (isSameString(selectedModel.getModelVersion(), "SD1.5")) {
                json = AppPrefs.getInstance().getString("KEY_COLLECT_LORA");
            } else {
                json = AppPrefs.getInstance().getString("KEY_COLLECT_LORA" + selectedModel.getModelVersion());
            }
        } else {
            json = null;
        }
        Gson gson = new Gson();
        // The stored JSON is a list of tag names. A LoRA counts as collected only when both its
        // tag name and its model version match the selected model. A name saved twice adds that
        // LoRA twice. Entries with no matching LoRA are skipped.
        if (!TextUtils.isEmpty(json)) {
            List<String> s = gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            if (s != null) {
                for (int i = 0; i < s.size(); i++) {
                    for (int j = 0; j < allLoras.size(); j++) {
                        if (isSameString(s.get(i), allLoras.get(j).getTagName())) {
                            if (isSameString(allLoras.get(j).getModelVersion(), selectedModel.getModelVersion())) {
                                collectedLoras.add(allLoras.get(j));
                                allLoras.get(j).setCollectStatus(true);
                            }
                        }
                    }
                }
            }
        }
        // The selection adapter is reset with the current LoRA selection, not with the collected
        // list rebuilt above.
        if (selectLoraAdapter != null) {
            selectLoraAdapter.setDatas(selectedLoras2);
        }
        if (loraAdapter != null) {
            loraAdapter.notifyDataSetChanged();
        }
        // Every child of loraContainer must be a RecyclerView whose adapter is a
        // NewPaintingLoraAdapter. Any other child makes the cast throw, and a missing adapter
        // throws on notify.
        int count = loraContainer.getChildCount();
        for (int i = 0; i < count; i = i + 1) {
            ((NewPaintingLoraAdapter) ((RecyclerView) loraContainer.getChildAt(i)).getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * The theme pop needs no follow-up here: a random prompt is only fetched when the user asks
     * for one.
     */
    @Override
    public void onDismissed() {
    }

    @Override
    public void onDoodleEnd() {
        if (doodleView == null) {
            return;
        }
        // The code button is shown only when a function is selected and its id is neither 1 nor 4.
        // This method never hides the button, so once shown it stays visible.
        if (!(currentFunction == null || currentFunction.getId()
                == 1 || currentFunction.getId() == 4)) {
            codeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检查随机提示相关功能，
     * 如果用户是新用户且满足条件，则显示高亮提示功能。
     */
    public final void checkRandomPrompt() {
        // 检查用户是否为新用户
        if (UserSessionManager.getCurrentUser().isNewUser()) {
            // 获取已经绘画的数量
            int paintingNumber = AppPrefs.getInstance().getInt("PaintingNumberModel");
            // The guide needs two things: the random-prompt flag still set (showHighlightGuide
            // clears it), and the stored painting count at least generatedNumber. For example, if
            // generatedNumber were 3, counts of 3 and above would qualify. Users who are not new
            // never see it.
            DebugLog.info("已经绘画数量" + paintingNumber);
            // 检查是否启用了随机提示模式，并且绘画数量已大于等于生成数量
            if (AppPrefs.getInstance().getBoolean("KEY_BOL_PAINTING_RANDOM") && paintingNumber >= generatedNumber) {
                // 高亮显示当前提示
                highlightModel(currentPrompt);
            }
        }
    }

    /**
     * Static bridges to this activity's fields, each taking the activity as
     * its first argument. Every setter returns the value it stores, so a call can be used inside
     * an expression.
     */

    public static String getTextValue5(AIPaintingActivity activity) {
        return activity.textValue5;
    }

    public static LateModelInfo setLateModelInfo(AIPaintingActivity activity, LateModelInfo info) {
        activity.lateModelInfo = info;
        return info;
    }

    public static int getNumber4(AIPaintingActivity activity) {
        return activity.number4;
    }

    public static String setTextValue5(AIPaintingActivity activity, String value) {
        activity.textValue5 = value;
        return value;
    }

    public static boolean getFlag2(AIPaintingActivity activity) {
        return activity.flag2;
    }

    public static int getNumber2(AIPaintingActivity activity) {
        return activity.number2;
    }

    public static int setNumber4(AIPaintingActivity activity, int value) {
        activity.number4 = value;
        return value;
    }

    public static boolean setFlag2(AIPaintingActivity activity, boolean value) {
        activity.flag2 = value;
        return value;
    }

    public static int setNumber2(AIPaintingActivity activity, int value) {
        activity.number2 = value;
        return value;
    }

    public static CenterLayoutManager getCenterLayoutManager(AIPaintingActivity activity) {
        return activity.centerLayoutManager;
    }

    public static boolean getFlag3(AIPaintingActivity activity) {
        return activity.flag3;
    }

    public static List getExtendInfos(AIPaintingActivity activity) {
        return activity.extendInfos;
    }

    public static TextView getTextView9(AIPaintingActivity activity) {
        return activity.textView9;
    }

    public static PayOrAdDialog getPayOrAdDialog2(AIPaintingActivity activity) {
        return activity.payOrAdDialog2;
    }

    public static boolean setFlag3(AIPaintingActivity activity, boolean value) {
        activity.flag3 = value;
        return value;
    }

    public static ExtendInfo getSelectedExtend(AIPaintingActivity activity) {
        return activity.selectedExtend;
    }

    public static SeekBar getSeekBar1(AIPaintingActivity activity) {
        return activity.seekBar1;
    }

    public static List getLateLoraInfos(AIPaintingActivity activity) {
        return activity.lateLoraInfos;
    }

    public static ExtendInfo setSelectedExtend(AIPaintingActivity activity, ExtendInfo info) {
        activity.selectedExtend = info;
        return info;
    }

    public static List getTabInfos(AIPaintingActivity activity) {
        return activity.tabInfos;
    }

    public static RecyclerView getRecyclerView2(AIPaintingActivity activity) {
        return activity.recyclerView2;
    }

    public static List setLateLoraInfos(AIPaintingActivity activity, List list) {
        activity.lateLoraInfos = list;
        return list;
    }

    public static List getStringList(AIPaintingActivity activity) {
        return activity.stringList;
    }

    public static DoodleView getDoodleView(AIPaintingActivity activity) {
        return activity.doodleView;
    }

    public static NewPaintingModelAdapter getModelAdapter(AIPaintingActivity activity) {
        return activity.modelAdapter;
    }

    public static List getAiCodeInfos(AIPaintingActivity activity) {
        return activity.aiCodeInfos;
    }

    public static List setTabInfos(AIPaintingActivity activity, List list) {
        activity.tabInfos = list;
        return list;
    }

    public static NewPaintingModelAdapter setModelAdapter(AIPaintingActivity activity, NewPaintingModelAdapter adapter) {
        activity.modelAdapter = adapter;
        return adapter;
    }

    public static String getTextValue2(AIPaintingActivity activity) {
        return activity.textValue2;
    }

    public static DoodleController getDoodleView2(AIPaintingActivity activity) {
        return activity.doodleView2;
    }

    public static List getCollectedModels(AIPaintingActivity activity) {
        return activity.collectedModels;
    }

    public static CommonDialog getCommonDialog(AIPaintingActivity activity) {
        return activity.commonDialog;
    }

    public static String setTextValue2(AIPaintingActivity activity, String value) {
        activity.textValue2 = value;
        return value;
    }

    public static void callCheckRandomPrompt(AIPaintingActivity activity) {
        activity.checkRandomPrompt();
    }

    public static ModelInfo getLastModel(AIPaintingActivity activity) {
        return activity.lastModel;
    }

    public static MineScrollView getScrollView(AIPaintingActivity activity) {
        return activity.scrollView;
    }

    public static List getSelectedLoras2(AIPaintingActivity activity) {
        return activity.selectedLoras2;
    }

    public static ModelInfo setLastModel(AIPaintingActivity activity, ModelInfo info) {
        activity.lastModel = info;
        return info;
    }

    public static RecyclerView getRecyclerView6(AIPaintingActivity activity) {
        return activity.recyclerView6;
    }

    public static NewPaintingLoraAdapter getLoraAdapter(AIPaintingActivity activity) {
        return activity.loraAdapter;
    }

    public static String getTextValue3(AIPaintingActivity activity) {
        return activity.textValue3;
    }

    public static Bitmap getOriginalBitmap(AIPaintingActivity activity) {
        return activity.originalBitmap;
    }

    public static int getNumber8(AIPaintingActivity activity) {
        return activity.number8;
    }

    public static NewPaintingLoraAdapter setLoraAdapter(AIPaintingActivity activity, NewPaintingLoraAdapter adapter) {
        activity.loraAdapter = adapter;
        return adapter;
    }

    public static RepairedPIC getRepairedPic2(AIPaintingActivity activity) {
        return activity.repairedPic2;
    }

    public static Bitmap setOriginalBitmap(AIPaintingActivity activity, Bitmap bitmap) {
        activity.originalBitmap = bitmap;
        return bitmap;
    }

    public static int setNumber8(AIPaintingActivity activity, int value) {
        activity.number8 = value;
        return value;
    }

    public static LinearLayout getLoraContainer(AIPaintingActivity activity) {
        return activity.loraContainer;
    }

    public static int getNumber3(AIPaintingActivity activity) {
        return activity.number3;
    }

    public static RecyclerView getRecyclerView4(AIPaintingActivity activity) {
        return activity.recyclerView4;
    }

    public static PaintingStatusDialog getPaintingStatusDialog(AIPaintingActivity activity) {
        return activity.paintingStatusDialog;
    }

    public static ConstraintLayout getLayout10(AIPaintingActivity activity) {
        return activity.layout10;
    }





    public EditText inputEditText;
    public int currentPosition;
    public String searchKeyword;
    public ISwitch advancedSwitch;
    public TextView priceText;
    public int scrollOffset;
    public ConstraintLayout adContainer;
    public TextView noteText;
    public ConstraintLayout simplifyLayout;
    public ConstraintLayout ratioLayout;
    public TextView chooseRatioText;
    public TextView statusText;
    public RoundedImageView uploadImageView;
    public TextView sizeText;
    public TextView stepsText;
    public ImageView randomImageView;
    public ImageView helpImageView;
    public ImageView arrowImageView;
    public EditText negativePromptEditText;
    public String selectedModelId;
    public String functionName;
    public boolean isExtend;
    public int requestCodePick;
    public boolean isShowingDialog;
    public int queryCount;
    public String subject;
    public boolean isExternal;
    public boolean isDrawPicture;
    public int wbWidth;
    public boolean isSimplify;
    public String modelVersion;
    public int ratioWidth;
    public int ratioHeight;
    public String taskKey;
    public int defaultWidth;
    public int defaultHeight;
    public List<ImageView> dotViews;
    public boolean isLoraLoaded;
    public String baseModelId;

    public interface FinishCallback {
        void onFinish();
    }

    public final void fetchLoraList() {
        // Runs on the thread pool because both the cache parse and the network requests block.
        // Results reach the screen only through refreshLoraList and the handler.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<LoraInfo> list = new ArrayList<>();
                try {
                    String json = ResourceFileConfig.getLoraList();
                    if (!TextUtils.isEmpty(json)) {
                        JSONArray array = new JSONArray(json);
                        // The cache is rewritten with the re-serialised array. This only happens
                        // once the text has parsed as a JSON array.
                        ResourceFileConfig.setLoraList(array.toString());
                        for (int i = 0; i < array.length(); i++) {
                            // getJSONObject throws if an entry is not an object, which ends the
                            // loop at that entry. Missing keys become empty strings through
                            // optString.
                            JSONObject jsonObject = array.getJSONObject(i);
                            list.add(new LoraInfo(jsonObject.optString("imageUrl"),
                                    jsonObject.optString("tagName"), jsonObject.optString("id"),
                                    jsonObject.optString("loraRate"), jsonObject.optString("loraDescription"),
                                    jsonObject.optString("show_row"), jsonObject.optString("hot"),
                                    jsonObject.optString("show_order"), jsonObject.optString("loraTag"),
                                    jsonObject.optString("tagType"), jsonObject.optString("activateWord"),
                                    jsonObject.optString("latest"), jsonObject.optString("style"),
                                    jsonObject.optString("modelVersion")));
                        }
                        // The cached list is shown first and the network list below may replace
                        // it, so refreshLoraList can run twice in one call.
                        refreshLoraList(list);
                    }
                } catch (JSONException e) {
                    // On a parse failure the handler gets message 292 and the cached list is not
                    // shown. Entries already added to list stay, though, and still feed the
                    // version check below.
                    mainHandler.sendEmptyMessage(292);
                }

                // Check whether the cached list holds loras of every base model version
                boolean hasSdxl = false;
                for (LoraInfo info : list) {
                    if (isSameString(info.getModelVersion(), "SDXL")) {
                        hasSdxl = true;
                        break;
                    }
                }
                boolean hasMidjourney = false;
                for (LoraInfo info : list) {
                    if (isSameString(info.getModelVersion(), "MIDJOURNEY")) {
                        hasMidjourney = true;
                        break;
                    }
                }
                boolean hasDalle = false;
                for (LoraInfo info : list) {
                    if (isSameString(info.getModelVersion(), "DALLE")) {
                        hasDalle = true;
                        break;
                    }
                }
                // An empty list (no cache, empty text, or a failure on the first entry) counts as
                // missing every version, so missingVersion is true.
                boolean missingVersion = !(hasSdxl && hasMidjourney && hasDalle);
                try {
                    // A non-null result here is shown as is, whatever missingVersion says.
                    List<LoraInfo> loras = MeituApi.getInstance().requestLoraList("");
                    if (loras == null) {
                        if (missingVersion) {
                            // This second request is made only when the first returned null and
                            // the cached list lacked a version. If the cache held all three
                            // versions, a null first result leaves the cached list as the last one
                            // shown.
                            loras = MeituApi.getInstance().requestLoraList("1589101373");
                        }
                        if (loras != null) {
                            refreshLoraList(loras);
                        }
                    } else {
                        refreshLoraList(loras);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public TextView modelCountText;
    public TextView messageText;
    public ConstraintLayout createTipLayout;
    public TextView batchLabel;
    public ConstraintLayout paintingModelLayout;
    public ImageView albumImage;
    public ConstraintLayout selectedLoraLayout;
    public ImageView randomImage;
    public ConstraintLayout specialLayout;
    public String lastWord;
    public String lastNegative;
    public int smallInterval;
    public boolean isMove;
    public boolean isShowDialog;
    public int interval;
    public int pageNum;
    public boolean isFastPoint;//是否选中了闪绘
    public List<LoraInfo> loraInfoList;

    public final void fetchAiInfo() {
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A non-empty cached code replaces the category label before the fetch, so the
                    // request below uses it.
                    if (!TextUtils.isEmpty(AppConfig.cachedCode)) {
                        AppConfig.beautyCategoryLabel = AppConfig.cachedCode;
                    }

                    // The list is fetched only while the cached static is null. A list loaded
                    // earlier is reused, even an empty one, and only a new null triggers another
                    // request.
                    if (AppConfig.freePaintingList == null) {
                        DebugLog.info("\u518d\u6b21\u83b7\u53d6");
                        AppConfig.freePaintingList = MeituApi.getInstance().getTrialPaintingsByTag(AppConfig.beautyCategoryLabel);
                    }
                    // Results go back to the UI thread through the handler: 322 carries the list
                    // in obj, and 323 is sent only when an AppException is thrown.
                    Message message = AIPaintingActivity.this.mainHandler.obtainMessage();
                    message.what = 322;//AI信息获取成功
                    message.obj = AppConfig.freePaintingList;
                    AIPaintingActivity.this.mainHandler.sendMessage(message);
                } catch (AppException e) {
                    AIPaintingActivity.this.mainHandler.sendEmptyMessage(323);//AI信息获取失败
                }

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Null-safe equality: two nulls are equal, one null is unequal, otherwise equals decides.
     */
    public final boolean isSameInteger(Integer a, Integer b) {
        if (a == null && b == null) {
            return true;
        } else if (a == null || b == null) {
            return false;
        } else {
            return  a.equals(b);
        }
    }

    /**
     * Same null-safe rule as isSameInteger, applied to strings.
     */
    public final boolean isSameString(String a, String b) {
        if (a == null && b == null) {
            return true;
        } else if (a == null || b == null) {
            return false;
        } else {
            return  a.equals(b);
        }
    }

    public class FunctionAdapter extends RecyclerView.Adapter<FunctionHolder> {

        @Override
        public void onBindViewHolder(FunctionHolder holder, @SuppressLint("RecyclerView") int position) {
            AIFunctionInfo info = functionList.get(position);

            // Position 0, or an item with the fixed default name, uses the built-in icon chosen by
            // night mode. All other items load their server image.
            if (position != 0 && !info.getName().equals("\u9ed8\u8ba4\u751f\u56fe")) {
                GlideHelper.withActivity(AIPaintingActivity.this).load(info.getImageUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.icon);
            } else if (NightModeInflater.getInstance().isNightMode(AIPaintingActivity.this)) {
                GlideHelper.withActivity(AIPaintingActivity.this).load("https://assets.example/uploadFile/default_function_night.png").diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.icon);
            } else {
                GlideHelper.withActivity(AIPaintingActivity.this).load("https://assets.example/uploadFile/default_function_day.png").diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.icon);
            }

            holder.name.setText(info.getName());
            if (AIPaintingActivity.this.currentFunction != null
                    && AIPaintingActivity.this.isSameInteger(AIPaintingActivity.this.currentFunction.getId(), info.getId())) {
                holder.name.setTextColor(getResources().getColor(R.color.green));
            } else {
                holder.name.setTextColor(getResources().getColor(R.color.tv_color));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // A click acts only when a function is already selected and the tapped id differs.
                // The previous selection is stored through pendingFunction before it is replaced.
                if (AIPaintingActivity.this.currentFunction != null) {
                    if (!AIPaintingActivity.this.isSameInteger(AIPaintingActivity.this.currentFunction.getId(), functionList.get(position).getId())) {
                        AIPaintingActivity.this.pendingFunction = AIPaintingActivity.this.currentFunction;
                        AIPaintingActivity.this.currentFunction = functionList.get(position);
                        if (AIPaintingActivity.this.currentFunction.getEnableMultiple()) {
                            // When the function allows multiple images, both counts come from the
                            // price text, which must hold a plain integer or Integer.parseInt
                            // throws.
                            AIPaintingActivity.this.generateCount = Integer.parseInt(AIPaintingActivity.this.generateCountText.getText().toString());
                            AIPaintingActivity.this.generateCountCopy = Integer.parseInt(AIPaintingActivity.this.generateCountText.getText().toString());
                            AIPaintingActivity.this.updateCostPoints();
                            AIPaintingActivity.this.advancedLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Otherwise the count is 4 when the current model's generateCount is
                            // positive and 1 when it is not, and the size panel is hidden.
                            if (AIPaintingActivity.this.selectedModel != null
                                    && AIPaintingActivity.this.selectedModel.getGenerateCount() > 0) {
                                AIPaintingActivity.this.generateCountCopy = 4;
                                AIPaintingActivity.this.generateCount = 4;
                                AIPaintingActivity.this.updateCostPoints();
                            } else {
                                AIPaintingActivity.this.generateCountCopy = 1;
                                AIPaintingActivity.this.generateCount = 1;
                                AIPaintingActivity.this.updateCostPoints();
                            }
                            AIPaintingActivity.this.advancedLayout.setVisibility(View.GONE);
                        }
                        AIPaintingActivity.this.refreshForModel(true);
                        // A full refresh redraws both the old and the new highlighted names.
                        FunctionAdapter.this.notifyDataSetChanged();
                    }
                }
                }
            });
        }

        @Override
        public FunctionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_function_item, parent, false);
            return new FunctionHolder(view);
        }

        @Override
        public int getItemCount() {
            return functionList.size();
        }
    }

    public class NewPaintingLoraAdapter extends RecyclerView.Adapter<LoraItemHolder>
    {

        public List<LoraInfo> loraList = new ArrayList<>();
        public int selectedTag = 0;
        public Activity hostActivity;

        public NewPaintingLoraAdapter(Activity hostActivity)
        {
            this.hostActivity = hostActivity;
        }

        @Override
        public void onBindViewHolder(LoraItemHolder holder, @SuppressLint("RecyclerView") int position)
        {
            LoraInfo mInfo = loraList.get(position);

            // A null entry is the random-style tile. It shows no collect, hot or select badge and
            // no border, and opens no details.
            if (mInfo == null)
            {
                holder.paintingsImage.setImageResource(R.mipmap.iv_lora_random);
                holder.lookText.setText("\u968f\u673a\u98ce\u683c");
                LoraItemHolder.getCollectImage(holder).setVisibility(View.GONE);
                LoraItemHolder.getHotImage(holder).setVisibility(View.GONE);
                LoraItemHolder.getSelectImage(holder).setVisibility(View.GONE);
                RLRoundCorner roundCorner = holder.roundCorner;
                roundCorner.borderColor = Color.WHITE;
                roundCorner.borderWidth = 0;
                holder.infoImage.setVisibility(View.GONE);
            } else
            {
                boolean isSelected = false;
                // An item counts as selected when its id equals the id of any lora in the
                // activity's selected list. This is a linear scan on every bind.
                for (int i = 0; i < AIPaintingActivity.this.selectedLoras2.size(); i++)
                {
                    if (AIPaintingActivity.this.selectedLoras2.get(i).getId().equals(loraList.get(position).getId()))
                    {
                        isSelected = true;//已选状态
                    }
                }
                holder.infoImage.setVisibility(View.VISIBLE);
                LoraItemHolder.getCollectImage(holder).setVisibility(View.VISIBLE);

                // Badge priority is: selected hides the badge, then hot, then latest. getHot() and
                // getLatest() are dereferenced, so non-null items must return non-null values.
                if (isSelected)
                {//lora已经选中
                    LoraItemHolder.getHotImage(holder).setVisibility(View.GONE);
                } else if (mInfo.getHot().equals("1"))
                {//热门
                    LoraItemHolder.getHotImage(holder).setImageResource(R.mipmap.iv_hot);
                    LoraItemHolder.getHotImage(holder).setVisibility(View.VISIBLE);
                } else if (mInfo.getLatest().equals("1"))
                {//最新
                    LoraItemHolder.getHotImage(holder).setImageResource(R.mipmap.iv_lora_new);
                    LoraItemHolder.getHotImage(holder).setVisibility(View.VISIBLE);
                } else
                {
                    LoraItemHolder.getHotImage(holder).setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(mInfo.getImageUrl()))
                {
                    //宫格尺寸
                    int paintingSize = DeviceUtils.dpToPx(DeviceUtils.getScreenWidth() / 13);
                    //动态裁剪
                    String path;
                    // A URL that already carries an OSS resize step is used unchanged, so the
                    // parameters are never appended twice.
                    if (mInfo.getImageUrl().contains("x-oss-process=image/resize"))
                    {
                        path = mInfo.getImageUrl();
                    } else
                    {
                        // The suffix starts with '?', so the base URL is expected to have no query
                        // string of its own. Width comes from paintingSize; the image is converted
                        // to webp at quality 80.
                        path = String.format("?x-oss-process=image/resize,w_%s/format,webp/quality,q_80", paintingSize);
                        path = mInfo.getImageUrl() + path;
                    }
                    // The load uses the application context and a fixed 300x300 override,
                    // independent of paintingSize.
                    GlideHelper.withContext(AppTu.getInstance()).load(path)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).override(300, 300).placeholder(R.drawable.iv_seat).into(holder.paintingsImage);
                    holder.lookText.setText(mInfo.getTagName());
                }
                if (isSelected)
                {
                    LoraItemHolder.getSelectImage(holder).setVisibility(View.VISIBLE);
                    holder.roundCorner.borderColor = AppTu.getInstance().getResources().getColor(R.color.green);
                    holder.roundCorner.borderWidth = DeviceUtils.dpToPx(3.0F);
                } else
                {
                    LoraItemHolder.getSelectImage(holder).setVisibility(View.GONE);
                    RLRoundCorner roundCorner = holder.roundCorner;
                    roundCorner.borderColor = Color.WHITE;
                    roundCorner.borderWidth = 0;
                }

                // contains relies on LoraInfo.equals to decide the collected icon.
                if (AIPaintingActivity.this.collectedLoras.contains(mInfo))
                {
                    LoraItemHolder.getCollectImage(holder).setImageDrawable(AppTu.getInstance().getResources().getDrawable(R.mipmap.iv_collect));
                } else
                {
                    LoraItemHolder.getCollectImage(holder).setImageDrawable(AppTu.getInstance().getResources().getDrawable(R.mipmap.iv_no_collect));
                }

                LoraItemHolder.getCollectImage(holder).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Gson gson = new Gson();

                        // Without a current model nothing is read, labelStr stays null, and the
                        // branch that starts a new list is taken.
                        String labelStr = null;
                        List<String> historyColor = new ArrayList<>();

                        if (AIPaintingActivity.this.selectedModel != null)
                        {
                            // Collected loras are stored as a JSON list of tag names. SD1.5 uses
                            // the bare key, and every other version uses the key plus the version
                            // string.
                            if (AIPaintingActivity.this.isSameString(AIPaintingActivity.this.selectedModel.getModelVersion(), "SD1.5"))
                            {
                                labelStr = AppPrefs.getInstance().getString("KEY_COLLECT_LORA");
                            } else
                            {
                                labelStr = AppPrefs.getInstance().getString("KEY_COLLECT_LORA" + AIPaintingActivity.this.selectedModel.getModelVersion());
                            }
                        }

                        if (!TextUtils.isEmpty(labelStr))
                        {
                            historyColor = gson.fromJson(labelStr, new TypeToken<List<String>>()
                            {
                            }.getType());

                            // Membership in prefs is decided by tag name, but the in-memory
                            // collected list is matched through LoraInfo equality. New entries go
                            // to the front of both lists.
                            if (historyColor.contains(mInfo.getTagName()))
                            {
                                historyColor.remove(mInfo.getTagName());
                                AIPaintingActivity.this.collectedLoras.remove(mInfo);
                            } else
                            {
                                historyColor.add(0, mInfo.getTagName());
                                AIPaintingActivity.this.collectedLoras.add(0, mInfo);
                            }

                            String toJson = gson.toJson(historyColor);

                            if (mInfo != null)
                            {
                                // The write key comes from the lora's own model version, not from
                                // the current model used for the read above.
                                if (!TextUtils.isEmpty(mInfo.getModelVersion()) && mInfo.getModelVersion().equals("SD1.5"))
                                {
                                    AppPrefs.getInstance().putString("KEY_COLLECT_LORA", toJson);
                                } else
                                {
                                    AppPrefs.getInstance().putString("KEY_COLLECT_LORA" + mInfo.getModelVersion(), toJson);
                                }
                            }
                        } else
                        {
                            historyColor.add(0, mInfo.getTagName());
                            AIPaintingActivity.this.collectedLoras.add(0, mInfo);

                            //转换成json
                            String toJson = gson.toJson(historyColor);
                            if (!TextUtils.isEmpty(mInfo.getModelVersion()) && mInfo.getModelVersion().equals("SD1.5")) {
                                AppPrefs.getInstance().putString("KEY_COLLECT_LORA", toJson);
                            } else {
                                AppPrefs.getInstance().putString("KEY_COLLECT_LORA" + mInfo.getModelVersion(), toJson);
                            }
                        }

                        NewPaintingLoraAdapter.this.notifyDataSetChanged();
                    }
                });

                //查看详情
                LoraItemHolder.getInfoLayout(holder).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent i = new Intent(NewPaintingLoraAdapter.getHostActivity(NewPaintingLoraAdapter.this), LoraSearchActivity.class);
                        i.putExtra(LoraSearchActivity.searchLoraIdKey, Integer.valueOf(mInfo.getId()));
                        i.putExtra(LoraSearchActivity.searchNameKey, mInfo.getTagName());
                        i.putExtra(LoraSearchActivity.searchTypeKey, false);
                        NewPaintingLoraAdapter.getHostActivity(NewPaintingLoraAdapter.this).startActivity(i);
                    }
                });
            }

            holder.paintingLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Any tile click clears the static first-paint tip flag.
                    firstPaintFlag = false;
                    // The random tile fetches loras for the current model version on the pool
                    // thread and posts 304 on success or 305 on AppException. With no current
                    // model nothing is posted.
                    if (mInfo == null)
                    {//随机
                        ThreadPoolOperator.getInstance().execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (AIPaintingActivity.this.selectedModel != null)
                                {
                                    try
                                    {
                                        List<LoraInfo> loraQsList = MeituApi.getInstance().getPaintingLoras(AIPaintingActivity.this.selectedModel.getModelVersion());

                                        Message message = AIPaintingActivity.this.mainHandler.obtainMessage();
                                        message.what = 304;
                                        message.obj = loraQsList;
                                        AIPaintingActivity.this.mainHandler.sendMessage(message);

                                    } catch (AppException e)
                                    {
                                        AIPaintingActivity.this.mainHandler.sendEmptyMessage(305);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } else
                    {//选中某个

                        boolean isSelected = false;
                        //是否为已选
                        for (int i = 0; i < AIPaintingActivity.this.selectedLoras2.size(); i++)
                        {
                            if (AIPaintingActivity.this.selectedLoras2.get(i).getId().equals(loraList.get(position).getId()))
                            {
                                isSelected = true;
                            }
                        }

                        if (!isSelected)
                        {//添加Lora
                            // At most MAX_LORA_STACK loras can be selected. Further picks only
                            // show a toast that includes the limit.
                            if (AIPaintingActivity.this.selectedLoras2.size() < MAX_LORA_STACK)
                            {//lora选中数未达上限

                                // Every child of the lora container must be a RecyclerView with an
                                // Integer tag and a LinearLayoutManager, or the casts below throw.
                                // Only the row whose tag equals this adapter's selectedTag is
                                // scrolled.
                                int count = AIPaintingActivity.this.loraContainer.getChildCount();
                                for (int i = 0; i < count; i++)
                                {
                                    RecyclerView view = (RecyclerView) AIPaintingActivity.this.loraContainer.getChildAt(i);
                                    NewPaintingLoraAdapter adapter = ((NewPaintingLoraAdapter) view.getAdapter());
                                    int viewTag = (int) view.getTag();
                                    if (viewTag == selectedTag)
                                    {
                                        LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                                        int first = layoutManager.findFirstVisibleItemPosition();
                                        int end = layoutManager.findLastVisibleItemPosition();

                                        // getChildAt indexes only the attached children, so
                                        // position - first and end - position are offsets into the
                                        // visible window; either lookup is null when it falls
                                        // outside, and then no scroll happens.
                                        if (view.getChildAt(position - first) != null && view.getChildAt(end - position) != null)
                                        {
                                            // The scroll is half the gap between the two
                                            // children's left edges. With first=2, end=6 and
                                            // position=3, children 1 and 3 are used; left edges of
                                            // 100 and 300 give (100 - 300) / 2 = -100, a 100 px
                                            // scroll to the left.
                                            view.smoothScrollBy((view.getChildAt(position - first).getLeft() - view.getChildAt(end - position).getLeft()) / 2, 0, new DecelerateInterpolator());//完善点击放大效果
                                        }
                                    }
                                }

                                //启动选中lora逻辑
                                AIPaintingActivity.this.showLoraDescription(loraList.get(position));

                                //选中这个Lora并刷新
                                AIPaintingActivity.this.selectedLoras2.add(loraList.get(position));

                                //刷新适配器
                                NewPaintingLoraAdapter.this.notifyDataSetChanged();

                                // The selected-lora adapter gets the list only after the new lora
                                // has been added, so it shows the new entry.
                                AIPaintingActivity activity = AIPaintingActivity.this;
                                SelectLoraHolderAdapter selectAdapter = activity.selectLoraAdapter;
                                if (selectAdapter != null)
                                {
                                    selectAdapter.setDatas(activity.selectedLoras2);
                                }

                                // Scrolling to the last index brings the just-added lora into
                                // view.
                                AIPaintingActivity.this.extendRecycler2.scrollToPosition(AIPaintingActivity.this.selectedLoras2.size() - 1);

                            } else
                            {
                                ToastUtils.showToastInApp("\u6700\u591a\u53e0\u52a0" + MAX_LORA_STACK + "\u4e2a\u98ce\u683c~");
                            }
                        } else
                        {//已选，取消Lora

                            // On deselect the count text is hidden, and the entry whose id matches
                            // is removed from the selected list.
                            AIPaintingActivity.this.countLabel.setVisibility(View.GONE);
                            for (int i = 0; i < AIPaintingActivity.this.selectedLoras2.size(); i++)
                            {
                                if (AIPaintingActivity.this.selectedLoras2.get(i).getId().equals(loraList.get(position).getId()))
                                {
                                    AIPaintingActivity.this.selectedLoras2.remove(i);
                                }
                            }
                            //刷新适配器
                            NewPaintingLoraAdapter.this.notifyDataSetChanged();
                            AIPaintingActivity activity = AIPaintingActivity.this;
                            SelectLoraHolderAdapter selectAdapter = activity.selectLoraAdapter;
                            if (selectAdapter != null)
                            {
                                selectAdapter.setDatas(activity.selectedLoras2);
                            }
                        }
                    }
                }
            });

        }

        @Override
        public LoraItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paintings_item_layout3, parent, false);
            return new LoraItemHolder(view);
        }

        /**
         * The list is stored by reference, not copied. The tag identifies which container row this
         * adapter serves and is compared in the click handler.
         */
        @SuppressLint("NotifyDataSetChanged")
        public void setData(List<LoraInfo> list, int tag)
        {
            loraList = list;
            selectedTag = tag;
            notifyDataSetChanged();
        }

        public static Activity getHostActivity(NewPaintingLoraAdapter adapter)
        {
            return adapter.hostActivity;
        }

        public List<LoraInfo> getData()
        {
            return loraList;
        }

        @Override
        public int getItemCount()
        {
            return loraList.size();
        }
    }

    public interface OnModelClickListener {
        void onModelClick(View view, RectF rect, ModelInfo info);
    }

    /**
     * Handler() binds to the looper of the constructing thread, so this must be created on a
     * thread that has a Looper. The activity is held through a WeakReference.
     */
    public class UiHandler extends Handler {
        public WeakReference<AIPaintingActivity> activityRef;

        public UiHandler(AIPaintingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }

    public static String lastShowKeyWords = "";
    public ConstraintLayout samplingLayout;
    public ConstraintLayout shapeLayout;
    public ConstraintLayout correlationLayout;
    public Controller firstMakeGuide;
    public ConstraintLayout stepLayout;
    public ConstraintLayout strengthLayout;
    public RecyclerView labelRecycler;
    public RecyclerView loraRecycler;
    public TextView extractButton;
    public LateModelInfo lateModel;
    public View guideView;
    public TextView faceRestoreText;
    public TextView promptCountText;
    public TextView enhanceText;
    public String describe;
    public TextView niceText;
    public String seed;
    public String executeKeyWords;
    public String resultImagePath;
    public TextView modelTypeText;
    public ModelInfo currentModel;
    public ConstraintLayout codeLayout;
    public ConstraintLayout sourceLayout;
    public LinearLayout modelRowContainer;
    public ConstraintLayout detailsLayout;
    public ConstraintLayout searchLayout;
    public ConstraintLayout sortLayout;
    public TextView stepText;
    public ConstraintLayout collectLayout;
    public TextView correlationText;
    public ConstraintLayout randomLayout;
    public RoundedImageView headImage;
    public TextView vipText;
    public TextView negativeCountText;
    public LoadingDialog2 processingDialog;
    public ImageView faceImage;
    public ImageView maskImage;
    public ImageView doodleImage;
    public ISwitch negativeSwitch;
    public ConstraintLayout makeLayout;
    public LinearLayout loraRowContainer;
    public ConstraintLayout historyLayout;
    public RecyclerView selectLoraRecycler;
    public LayoutInflater layoutInflater;
    public ImageView collectImage;
    public TextView faceSwapText;
    public ConstraintLayout draftLayout;
    public TextView modelVersionText;
    public ConstraintLayout vipLayout;
    public boolean isFirstResume;
    public String fromPage;
    public String pageTitle;
    public int requestCodeGuide;
    public int requestCodeSave;
    public String aiDescribe;
    public int requestCodePreview;
    public int requestCodeDoodle;
    public int requestCodeFace;
    public int requestCodeExtend;
    public int requestCodeVip;
    public ActivityHandler uiHandler;
    public List<ModelInfo> searchModels;
    public List<LoraInfo> searchLoras;
    public String showKeyWords;
    public boolean isFirstMake;
    public int requestCodeShare;
    public int selectedRow;
    public boolean isNegativeOpen;
    public String originalSavedPath;
    public String faceSwapSavedPath;
    public List<LoraInfo> collectLoras;
    public boolean isDoodleMode;
    public int imageWidth;
    public int imageHeight;
    public Bitmap previewBitmap;
    public boolean isImageSynced;
    public boolean isMaskMode;
    public List<LoraInfo> historyLoras;
    public int paintingNumber;
    public int costPoints;
    public int freeCount;
    public int strengthValue;
    public String sameId;
    public boolean isFaceSwapOn;
    public int controlNetIndex;
    public String searchKey;
    public List<String> freeImageUrls;
    public String sortType;
    public String controlNetType;
    public String additionalImg;
    public String cueWordId;
    public int resourceType;
    public boolean loadHintShown;
    public boolean verified;
    public boolean combinationApplied;
    public boolean regenerate;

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
                    if (AIPaintingActivity.this.makingDialog != null) {
                        AIPaintingActivity.this.makingDialog.setProcessText("正在制作中");
                        AIPaintingActivity.this.makingDialog.updateStatus(AIPaintingActivity.this.getString(R.string.paintings_msg));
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
                            if (AIPaintingActivity.this.isSameString(allLoras.get(a).getId(), ((LoraInfo) matchedSource.get(b)).getId())) {
                                matched.add((LoraInfo) matchedSource.get(b));
                            }
                        }
                    }
                    // With no match, the current selection and all adapters are left unchanged.
                    if (matched.size() > 0) {
                        if (AIPaintingActivity.this.selectedLoras2 != null) {
                            AIPaintingActivity.this.selectedLoras2.clear();
                        }
                        AIPaintingActivity.this.selectedLoras2.addAll(matched);
                        SelectLoraHolderAdapter selectAdapter = selectLoraAdapter;
                        if (selectAdapter != null) {
                            selectAdapter.setDatas(AIPaintingActivity.this.selectedLoras2);
                        }
                        if (AIPaintingActivity.getLoraAdapter(AIPaintingActivity.this) != null) {
                            AIPaintingActivity.getLoraAdapter(AIPaintingActivity.this).notifyDataSetChanged();
                        }
                        // Every lora row shares the selection, so each row's adapter is refreshed,
                        // not only the one that changed.
                        int childCount = AIPaintingActivity.this.loraContainer.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            ((NewPaintingLoraAdapter) ((RecyclerView) AIPaintingActivity.this.loraContainer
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
                                    MeituApi.getInstance().updateDiamonds(-2, "去好评", null);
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
                                    AIPaintingActivity.this.pageTitle = info.getTitle();
                                    executeKeyWords = info.getExecuteKeyWords();
                                    // The model JSON is parsed into lateModel. If it parses to
                                    // null, the current model stays selected.
                                    AIPaintingActivity.this.lateModel = new Gson().fromJson(info.getModel(), LateModelInfo.class);
                                    if (AIPaintingActivity.this.lateModel != null) {
                                        // The first model whose id matches the template's model id
                                        // becomes selected, and the search stops there.
                                        for (int a = 0; a < modelList.size(); a++) {
                                            if (AIPaintingActivity.this.isSameString(modelList.get(a).getId(), String.valueOf(AIPaintingActivity.this.lateModel.getId()))) {
                                                AIPaintingActivity.this.selectedModel = modelList.get(a);
                                                break;
                                            }
                                        }
                                    }
                                    // Each row's adapter gets the new selection. A row whose index
                                    // is above 0 scrolls that item to 130 px from its start edge,
                                    // and any other row scrolls back to its start.
                                    int childCount = AIPaintingActivity.this.modelContainer.getChildCount();
                                    for (int a = 0; a < childCount; a++) {
                                        LinearLayout linearLayout1 = (LinearLayout) AIPaintingActivity.this.modelContainer.getChildAt(a).findViewById(R.id.lin_main);
                                        RecyclerView modelRecycler;
                                        if (linearLayout1 != null) {
                                            modelRecycler = (RecyclerView) linearLayout1.findViewById(R.id.rv_model);
                                        } else {
                                            modelRecycler = null;
                                        }
                                        NewPaintingModelAdapter adapter = (NewPaintingModelAdapter) modelRecycler.getAdapter();
                                        adapter.setSelectedModel(AIPaintingActivity.this.selectedModel);
                                        int position = adapter.indexOfModel(AIPaintingActivity.this.selectedModel);
                                        if (position > 0) {
                                            ((LinearLayoutManager) modelRecycler.getLayoutManager()).scrollToPositionWithOffset(position, 130);
                                        } else {
                                            modelRecycler.scrollToPosition(0);
                                        }
                                    }
                                    AIPaintingActivity.this.updateOptionStates();
                                    // A null negative prompt leaves the current negative text and
                                    // style name as they are.
                                    if (info.getNegativeWords() != null) {
                                        AIPaintingActivity.this.editNegativePrompt.setText(info.getNegativeWords());
                                        AIPaintingActivity.this.lastPromptText = AIPaintingActivity.this.editNegativePrompt.getText().toString();
                                    }

                                    // For each flag below, "1" turns it on, any other text turns
                                    // it off, and null leaves it unchanged.
                                    if (info.getRestoreFaces() != null) {
                                        if (info.getRestoreFaces().equals("1")) {
                                            AIPaintingActivity.this.faceRestoreOn = true;
                                        } else {
                                            AIPaintingActivity.this.faceRestoreOn = false;
                                        }
                                    }

                                    if (info.getFaceEditor() != null) {
                                        if (info.getFaceEditor().equals("1")) {
                                            AIPaintingActivity.this.faceEditorOn = true;
                                        } else {
                                            AIPaintingActivity.this.faceEditorOn = false;
                                        }
                                    }

                                    if (info.getEnhance() != null) {
                                        if (info.getEnhance().equals("1")) {
                                            AIPaintingActivity.this.enhance = true;
                                        } else {
                                            AIPaintingActivity.this.enhance = false;
                                        }
                                    }

                                    if (info.getEnableHr() != null) {
                                        if (info.getEnableHr().equals("1")) {
                                            AIPaintingActivity.this.detailEnabled = true;
                                        } else {
                                            AIPaintingActivity.this.detailEnabled = false;
                                        }
                                    }

                                    // 设置lora信息
                                    AIPaintingActivity.this.lateLoras = (List) new Gson().fromJson(info.getLora(),
                                            new TypeToken<List<LateLoraInfo>>() {
                                            }.getType());
                                    // Template loras are appended to the existing selection
                                    // without clearing it first. Ids are matched against allLoras.
                                    if (AIPaintingActivity.this.lateLoras != null) {
                                        for (int a = 0; a < allLoras.size(); a++) {
                                            for (int b = 0; b < AIPaintingActivity.this.lateLoras.size(); b++) {
                                                if (AIPaintingActivity.this.isSameString(allLoras.get(a).getId(), String.valueOf(AIPaintingActivity.this.lateLoras.get(b).getId()))) {
                                                    AIPaintingActivity.this.selectedLoras2.add(allLoras.get(a));
                                                }
                                            }
                                        }
                                    }
                                    AIPaintingActivity.this.updateLoraList(null);

                                    // With showKeyWords present, typeOutKeywords fills the prompt.
                                    // Without it, envReady is set straight away.
                                    if (!TextUtils.isEmpty(info.getShowKeyWords())) {
                                        AIPaintingActivity.this.typeOutKeywords(info);
                                    } else {
                                        AIPaintingActivity.this.envReady = true;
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
                    AIPaintingActivity.this.modelContainer.removeAllViews();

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
                    AIPaintingActivity.this.collectModelRecycler.setLayoutManager(manager);

                    AIPaintingActivity.this.modelAdapter = new NewPaintingModelAdapter(AIPaintingActivity.this, new NewPaintingModelAdapter.ModelActionListener() {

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
                                AIPaintingActivity.this.collectedModels.remove(modelInfo);
                            }

                            String jsonString = gson.toJson(list);
                            AppPrefs.getInstance().putString("KEY_COLLECT_MODEl", jsonString);

                            // Eight or more collected models use a two-row horizontal grid. Fewer
                            // use one row.
                            if (AIPaintingActivity.this.collectedModels.size() >= 8) {
                                GridLayoutManager ll = new GridLayoutManager(AIPaintingActivity.this, 2, GridLayoutManager.HORIZONTAL, false);
                                AIPaintingActivity.this.collectModelRecycler.setLayoutManager(ll);
                            } else {
                                GridLayoutManager ll = new GridLayoutManager(AIPaintingActivity.this, 1, GridLayoutManager.HORIZONTAL, false);
                                AIPaintingActivity.this.collectModelRecycler.setLayoutManager(ll);
                            }

                            if (AIPaintingActivity.this.modelAdapter != null && AIPaintingActivity.this.collectedModels != null) {
                                AIPaintingActivity.this.modelAdapter.setDatas(AIPaintingActivity.this.collectedModels);
                            }
                        }

                        @Override
                        public void onSubmitPainting(String s, String s1, String s2, int selectedPosition, int groupPosition) {
                            // 模型被选中
                            AIPaintingActivity.this.selectedModel = AIPaintingActivity.this.collectedModels.get(selectedPosition);
                            AIPaintingActivity.this.updateOptionStates();

                            // 滚动到选中的模型位置，使用水平滚动
                            LinearLayoutManager layoutManager = (LinearLayoutManager) AIPaintingActivity.this.collectModelRecycler.getLayoutManager();
                            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                            // 获取第一个和最后一个可见项
                            View firstItem = AIPaintingActivity.this.collectModelRecycler.getChildAt(selectedPosition - firstVisibleItem);
                            View lastItem = AIPaintingActivity.this.collectModelRecycler.getChildAt(lastVisibleItem - selectedPosition);
                            int itemWidth = firstItem.getLeft() - lastItem.getLeft();
                            int targetX = itemWidth / 2;
                            AIPaintingActivity.this.collectModelRecycler.smoothScrollBy(targetX, 0, new DecelerateInterpolator());
                            // 重新设置当前选中的模型
                            AIPaintingActivity.this.modelAdapter.setSelectedModel(AIPaintingActivity.this.selectedModel);
                            AIPaintingActivity.this.refreshForModel(false);
                        }
                    });
                    // The collected adapter is attached only after it has been created above.
                    if (AIPaintingActivity.this.modelAdapter != null) {
                        AIPaintingActivity.this.collectModelRecycler.setAdapter(AIPaintingActivity.this.modelAdapter);
                    }

                    // One inflated row per model group, each with its own horizontal list and
                    // adapter.
                    for (int i = 0; i < modelGroups.size(); i++) {
                        // 加载布局
                        View rowView = LayoutInflater.from(AIPaintingActivity.this).inflate(R.layout.act_aipainting_model_layout,
                                AIPaintingActivity.this.modelContainer, false);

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
                                    AIPaintingActivity.this.collectedModels.add(0, modelInfo);
                                } else {
                                    List<String> list = gson.fromJson(aiPaintingInfoStr, new TypeToken<List<String>>() {
                                    }.getType());

                                    // A present id is removed, which uncollects the model. An
                                    // absent id is inserted at the front, which collects it. The
                                    // collected list changes in the same way.
                                    if (list != null && list.contains(s)) {
                                        // 如果已经收藏，则取消收藏
                                        list.remove(s);
                                        AIPaintingActivity.this.collectedModels.remove(modelInfo);
                                    } else {
                                        // 如果未收藏，则添加收藏
                                        list.add(0, s);
                                        AIPaintingActivity.this.collectedModels.add(0, modelInfo);
                                    }

                                    String jsonString = gson.toJson(list);
                                    AppPrefs.getInstance().putString("KEY_COLLECT_MODEl", jsonString);
                                }

                                if (AIPaintingActivity.this.modelAdapter != null && AIPaintingActivity.this.collectedModels != null) {
                                    AIPaintingActivity.this.modelAdapter.setDatas(AIPaintingActivity.this.collectedModels);
                                }
                            }

                            // Row selection: it picks modelGroups[groupPosition][selectedPosition]
                            // as the current model.
                            @Override
                            public void onSubmitPainting(String s, String s1, String s2, int selectedPosition, int groupPosition) {
                                // 模型被选中
                                AIPaintingActivity.this.selectedModel = modelGroups.get(groupPosition).get(selectedPosition);

                                // A manual pick clears firstPaintFlag, so a later model reload
                                // does not switch back to the first-painting model.
                                AIPaintingActivity.firstPaintFlag = false;
                                AIPaintingActivity.this.updateOptionStates();
                                // 滚动到选中的模型位置，使用水平滚动
                                int childCount = AIPaintingActivity.this.modelContainer.getChildCount();
                                for (int c = 0; c < childCount; c++) {
                                    LinearLayout linearLayout1 = (LinearLayout) AIPaintingActivity.this.modelContainer.getChildAt(c).findViewById(R.id.lin_main);
                                    RecyclerView modelRecycler = null;
                                    if (linearLayout1 != null) {
                                        modelRecycler = (RecyclerView) linearLayout1.findViewById(R.id.rv_model);
                                    }
                                    NewPaintingModelAdapter rowAdapter = (NewPaintingModelAdapter) modelRecycler.getAdapter();
                                    int rowGroup = ((Integer) modelRecycler.getTag()).intValue();
                                    // Only the row whose tag equals the tapped group is scrolled.
                                    // Every row still gets the new selected model below, so a
                                    // highlight left in another row is cleared.
                                    if (rowGroup == groupPosition) {
                                        LinearLayoutManager layoutManager = (LinearLayoutManager) modelRecycler.getLayoutManager();
                                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                                        // 获取第一个和最后一个可见项
                                        View firstItem = modelRecycler.getChildAt(selectedPosition - firstVisibleItem);
                                        View lastItem = modelRecycler.getChildAt(lastVisibleItem - selectedPosition);
                                        int itemWidth = firstItem.getLeft() - lastItem.getLeft();
                                        int targetX = itemWidth / 2;
                                        modelRecycler.smoothScrollBy(targetX, 0, new DecelerateInterpolator());
                                    }
                                    // Each row's adapter is told the new selection, so only one
                                    // model stays highlighted across all rows.
                                    rowAdapter.setSelectedModel(AIPaintingActivity.this.selectedModel);
                                }

                                // refreshForModel(false) runs after every selection.
                                AIPaintingActivity.this.refreshForModel(false);
                            }
                        });

                        // The adapter starts out marked with whatever model is current when the
                        // rows are built.
                        adapter.setSelectedModel(AIPaintingActivity.this.selectedModel);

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

                            AIPaintingActivity.this.modelContainer.addView(rowView);
                        }
                    }

                    // applyFunctionInfo is called only after all rows are in the container.
                    AIPaintingActivity.this.applyFunctionInfo();

                    // An image path passed in with the intent is used as the source image. It is
                    // decoded twice, once as the preview bitmap and once as the editable bitmap,
                    // each capped at 1000 by 1000.
                    if (!TextUtils.isEmpty(AIPaintingActivity.this.currentStyle)) {
                        AIPaintingActivity.this.originalPath = AIPaintingActivity.this.currentStyle;
                        AIPaintingActivity.this.sourceBitmap = BitmapUtils.decodeFileScaleList(AIPaintingActivity.this.originalPath, 1000, 1000, new ArrayList<>());
                        AIPaintingActivity.this.resultBitmap = BitmapUtils.decodeFileScaleList(AIPaintingActivity.this.originalPath, 1000, 1000, new ArrayList<>());
                        AIPaintingActivity.this.setupDoodleView();
                    }

                    // Restores every setting of the painting being redone.
                    if (AIPaintingActivity.this.repairedPic2 != null) {
                        if (!TextUtils.isEmpty(AIPaintingActivity.this.repairedPic2.getSamplingConfig())) {
                            try {
                                // The sampling config is a JSON object with samplingWay, seed,
                                // correlation and step, the same shape the record builders write.
                                // It is stored only for VIP users.
                                JSONObject config = new JSONObject(AIPaintingActivity.this.repairedPic2.getSamplingConfig());
                                if (!TextUtils.isEmpty(config.optString("samplingWay"))) {
                                    AIPaintingActivity.this.currentSpinnerItem = config.optString("samplingWay");
                                    // The spinner moves to the index whose id in
                                    // SessionState.selectedModelIds equals the restored sampling
                                    // way. If nothing matches, the spinner stays where it is.
                                    for (int i = 0; i < SessionState.selectedModelIds.size(); i++) {
                                        String optionId = SessionState.selectedModelIds.get(i);
                                        if (optionId != null && AIPaintingActivity.this.currentSpinnerItem != null
                                                && optionId.equals(AIPaintingActivity.this.currentSpinnerItem)) {
                                            AIPaintingActivity.this.samplingSpinner.setSelectedIndex(i);
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(config.optString("seed"))) {
                                    AIPaintingActivity.this.seedEdit.setText(config.optString("seed"));
                                }
                                // getInt throws when the key is missing, and the catch below is
                                // empty. So a config without "correlation" also skips "step",
                                // although samplingWay and seed have already been applied. A value
                                // of 0 or below leaves that bar unchanged.
                                if (config.getInt("correlation") > 0) {
                                    AIPaintingActivity.this.correlationSeek.setProgress(config.getInt("correlation"));
                                }
                                if (config.getInt("step") > 0) {
                                    AIPaintingActivity.this.brushSeekBar.setProgress(config.getInt("step"));
                                }
                            } catch (JSONException e) {
                            }
                        }
                        // The negative prompt doubles as the style name.
                        String prompt = AIPaintingActivity.this.repairedPic2.getDescribe();
                        AIPaintingActivity.this.lastPromptText = AIPaintingActivity.this.repairedPic2.getNegative_prompt();
                        AIPaintingActivity.this.promptEditText2.setText(prompt);
                        // A non-empty negative prompt opens the negative switch and fills its
                        // text.
                        if (!TextUtils.isEmpty(AIPaintingActivity.this.lastPromptText)) {
                            AIPaintingActivity.this.toggleSwitch.setIsOpen(Boolean.TRUE);
                            // The scroll position is read before the negative switch opens and is
                            // reapplied in a posted runnable. That runnable runs after the layout
                            // change, so the expanded panel does not move the page.
                            int scrollY = AIPaintingActivity.this.scrollView.getScrollY();
                            AIPaintingActivity.this.setSimplifyMode(false);
                            AIPaintingActivity.this.scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    AIPaintingActivity.this.scrollView.scrollTo(0, scrollY);
                                }
                            });
                            AIPaintingActivity.this.editNegativePrompt.setText(AIPaintingActivity.this.lastPromptText);
                        }

                        if (!TextUtils.isEmpty(AIPaintingActivity.this.repairedPic2.getOriginal_path())) {
                            // Stored paths can hold the text "null", which is treated as no image.
                            if (!AIPaintingActivity.this.isSameString(AIPaintingActivity.this.repairedPic2.getOriginal_path(), "null")) {
                                AIPaintingActivity.this.originalPath = AIPaintingActivity.this.repairedPic2.getOriginal_path();
                                AIPaintingActivity.this.sourceBitmap = BitmapUtils.decodeFileScaleList(AIPaintingActivity.this.originalPath, 1000, 1000, new ArrayList<>());
                                AIPaintingActivity.this.resultBitmap = BitmapUtils.decodeFileScaleList(AIPaintingActivity.this.originalPath, 1000, 1000, new ArrayList<>());
                                AIPaintingActivity.this.setupDoodleView();
                            }
                        }
                        // The thumbnail's selected state follows the selected function's
                        // sync-image flag.
                        if (AIPaintingActivity.this.currentFunction != null) {
                            AIPaintingActivity.this.closeButton2.setSelected(AIPaintingActivity.this.currentFunction.getSyncImage());
                        }
                        if (!TextUtils.isEmpty(AIPaintingActivity.this.repairedPic2.getFaceswap())) {
                            // A stored face-swap image fills the face slot. The face-swap control
                            // is then disabled and the face editor is switched off.
                            if (!AIPaintingActivity.this.isSameString(AIPaintingActivity.this.repairedPic2.getFaceswap(), "null")) {
                                AIPaintingActivity.this.faceSwapPath = AIPaintingActivity.this.repairedPic2.getFaceswap();
                                Bitmap bitmap = BitmapUtils.decodeFileScaleList(AIPaintingActivity.this.faceSwapPath, 1000, 1000, new ArrayList<>());
                                AIPaintingActivity.this.contentLayout.setVisibility(View.GONE);
                                AIPaintingActivity.this.faceSwapLayout.setVisibility(View.VISIBLE);
                                AIPaintingActivity.this.faceEditorLayout.setEnabled(false);
                                AIPaintingActivity.this.updateFaceEditorUi(false);
                                AIPaintingActivity.this.previewImage.setImageBitmap(bitmap);
                            }
                        }

                        // The enhance flag of the record picks the hint text, the image panel
                        // visibility, the switch state and the background.
                        if (AIPaintingActivity.this.repairedPic2.isEnhance()) {
                            AIPaintingActivity.this.hintText.setText("(高清放大生成的图片)");
                            AIPaintingActivity.this.clearIcon.setVisibility(View.VISIBLE);
                            AIPaintingActivity.this.enhanceSwitch.setIsOpen(Boolean.TRUE);
                            AIPaintingActivity.this.enhanceLayout.setBackgroundResource(R.drawable.meihua_bg);
                        } else {
                            if (AIPaintingActivity.this.detailEnabled) {
                                AIPaintingActivity.this.hintText.setText("(生成更多的逼真细节,需要更长时间)");
                            } else {
                                AIPaintingActivity.this.hintText.setText("");
                            }
                            AIPaintingActivity.this.clearIcon.setVisibility(View.GONE);
                            AIPaintingActivity.this.enhanceSwitch.setIsOpen(Boolean.FALSE);
                            AIPaintingActivity.this.enhanceLayout.setBackgroundResource(R.drawable.meihua_bg2);
                        }

                        // The face restore and face editor switches are set straight from the
                        // record's flags.
                        if (AIPaintingActivity.this.repairedPic2.isRestore_faces()) {
                            AIPaintingActivity.this.updateFaceRestoreUi(true);
                        } else {
                            AIPaintingActivity.this.updateFaceRestoreUi(false);
                        }
                        if (AIPaintingActivity.this.repairedPic2.isFace_editor()) {
                            AIPaintingActivity.this.updateFaceEditorUi(true);
                        } else {
                            AIPaintingActivity.this.updateFaceEditorUi(false);
                        }

                        // The saved shape becomes the current shape.
                        AIPaintingActivity.this.currentPage = AIPaintingActivity.this.repairedPic2.getShape();

                        // The function whose control-net type matches the record becomes selected,
                        // and the lora list is then refreshed for it. Empty types never match.
                        List<AIFunctionInfo> functions = functionList;
                        if (functions != null && functions.size() > 0) {
                            for (int i = 0; i < functionList.size(); i++) {
                                String savedType = AIPaintingActivity.this.repairedPic2.getControlNetType();
                                String functionType = functionList.get(i).getControlNetType();
                                if (!TextUtils.isEmpty(savedType) && !TextUtils.isEmpty(functionType)
                                        && AIPaintingActivity.this.isSameString(functionType, savedType)) {
                                    AIPaintingActivity.this.currentFunction = functionList.get(i);
                                    if (AIPaintingActivity.this.functionAdapter != null) {
                                        AIPaintingActivity.this.functionAdapter.notifyDataSetChanged();
                                    }
                                    AIPaintingActivity.this.refreshLoraList();
                                }
                            }
                        }

                        shapeAdapter.notifyDataSetChanged();
                        // 滚动到指定的位置
                        for (int i = 0; i < shapeItems.size(); i++) {
                            // Scrolls the shape list to the item whose value equals the current
                            // shape.
                            if (shapeItems.get(i).getEnd().intValue() == AIPaintingActivity.this.currentPage) {
                                AIPaintingActivity.this.shapeRecycler.scrollToPosition(i);
                            }
                        }
                        // The detail labels are restored only when the record stored a non-empty
                        // list.
                        if (!TextUtils.isEmpty(AIPaintingActivity.this.repairedPic2.getDetailsInfoList())) {
                            detailsList = new Gson().fromJson(AIPaintingActivity.this.repairedPic2.getDetailsInfoList(), new TypeToken<List<DetailsInfo>>() {
                            }.getType());
                            labelAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // With no record to redo, the last prompt saved under WORDS_PAINTING fills
                        // the input.
                        if (AppPrefs.getInstance().getString("WORDS_PAINTING") != null && !TextUtils.isEmpty(AppPrefs.getInstance().getString("WORDS_PAINTING"))) {
                            AIPaintingActivity.this.promptEditText2.setText(AppPrefs.getInstance().getString("WORDS_PAINTING"));
                            // The counter shows the prompt length out of 2000. For example, a
                            // prompt of 15 characters shows "15/2000".
                            AIPaintingActivity.this.promptCountText.setText(AIPaintingActivity.this.promptEditText2.getText().toString().length() + "/2000");
                        }
                        // Behavior settings are restored only when the MAKE_RECORD preference is
                        // on.
                        if (AIPaintingActivity.this.behaviorInfo != null && AppPrefs.getInstance().getBoolean("MAKE_RECORD")) {
                            if (!TextUtils.isEmpty(AIPaintingActivity.this.behaviorInfo.getSamplingConfig())) {
                                try {
                                    JSONObject config = new JSONObject(AIPaintingActivity.this.behaviorInfo.getSamplingConfig());
                                    if (!TextUtils.isEmpty(config.optString("samplingWay"))) {
                                        AIPaintingActivity.this.currentSpinnerItem = config.optString("samplingWay");
                                        for (int i = 0; i < SessionState.selectedModelIds.size(); i++) {
                                            if (SessionState.selectedModelIds.get(i).equals(AIPaintingActivity.this.currentSpinnerItem)) {
                                                AIPaintingActivity.this.samplingSpinner.setSelectedIndex(i);
                                            }
                                        }
                                    }
                                    if (!TextUtils.isEmpty(config.optString("seed"))) {
                                        AIPaintingActivity.this.seedEdit.setText(config.optString("seed"));
                                    }
                                    // As in the redo branch, a missing "correlation" key throws
                                    // and also skips "step". Zero or negative values keep the
                                    // bar's current progress.
                                    if (config.getInt("correlation") > 0) {
                                        AIPaintingActivity.this.correlationSeek.setProgress(config.getInt("correlation"));
                                    }
                                    if (config.getInt("step") > 0) {
                                        AIPaintingActivity.this.brushSeekBar.setProgress(config.getInt("step"));
                                    }
                                } catch (JSONException e) {
                                }
                            }
                            // The saved enhance flag decides the hint text, the panel visibility,
                            // the switch state and the background.
                            AIPaintingActivity.this.enhance = AIPaintingActivity.this.behaviorInfo.isEnhance();
                            if (AIPaintingActivity.this.enhance) {
                                AIPaintingActivity.this.hintText.setText("(高清放大生成的图片)");
                                AIPaintingActivity.this.clearIcon.setVisibility(View.VISIBLE);
                                AIPaintingActivity.this.enhanceSwitch.setIsOpen(Boolean.TRUE);
                                AIPaintingActivity.this.enhanceLayout.setBackgroundResource(R.drawable.meihua_bg);
                            } else {
                                if (AIPaintingActivity.this.detailEnabled) {
                                    AIPaintingActivity.this.hintText.setText("(生成更多的逼真细节,需要更长时间)");
                                } else {
                                    AIPaintingActivity.this.hintText.setText("");
                                }
                                AIPaintingActivity.this.clearIcon.setVisibility(View.GONE);
                                AIPaintingActivity.this.enhanceSwitch.setIsOpen(Boolean.FALSE);
                                AIPaintingActivity.this.enhanceLayout.setBackgroundResource(R.drawable.meihua_bg2);
                            }
                            // The restored detailEnabled flag selects the count panel. When
                            // that flag is off, the hint text falls back to whatever the enhance
                            // state gives.
                            AIPaintingActivity.this.detailEnabled = AIPaintingActivity.this.behaviorInfo.isNicety();
                            AIPaintingActivity.this.niceLayout.setSelected(AIPaintingActivity.this.detailEnabled);
                            if (AIPaintingActivity.this.detailEnabled) {
                                AIPaintingActivity.this.detailPreviewImage.setVisibility(View.VISIBLE);
                                AIPaintingActivity.this.hintText.setText("(生成更多的逼真细节,需要更长时间)");
                                AIPaintingActivity.this.niceLayout.setBackgroundResource(R.drawable.meihua_bg);
                            } else {
                                AIPaintingActivity.this.detailPreviewImage.setVisibility(View.GONE);
                                if (AIPaintingActivity.this.enhance) {
                                    AIPaintingActivity.this.hintText.setText("(高清放大生成的图片)");
                                } else {
                                    AIPaintingActivity.this.hintText.setText("");
                                }
                                AIPaintingActivity.this.niceLayout.setBackgroundResource(R.drawable.meihua_bg2);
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
                                // Ids are matched with isSameString. The first column that
                                // matches is used.
                                if (AIPaintingActivity.this.isSameString(modelGroups.get(row).get(col).getId(), String.valueOf(SessionState.firstPaintingInfo.getModel().getId()))) {
                                    matchCol = col;
                                    modelFound = true;
                                    matchRow = row;
                                    break;
                                }
                            }
                            // A matched row's item is selected, and it is scrolled to 130 px from
                            // the start edge when its index is above 0.
                            if (modelFound) {
                                LinearLayout linearLayout1 = (LinearLayout) AIPaintingActivity.this.modelContainer.getChildAt(matchRow).findViewById(R.id.lin_main);
                                RecyclerView modelRecycler = null;
                                if (linearLayout1 != null) {
                                    modelRecycler = (RecyclerView) linearLayout1.findViewById(R.id.rv_model);
                                }
                                if (modelRecycler != null) {
                                    NewPaintingModelAdapter adapter = (NewPaintingModelAdapter) modelRecycler.getAdapter();
                                    AIPaintingActivity.this.selectedModel = adapter.getModelList().get(matchCol);
                                    int position = adapter.indexOfModel(AIPaintingActivity.this.selectedModel);
                                    if (position > 0) {
                                        ((LinearLayoutManager) modelRecycler.getLayoutManager()).scrollToPositionWithOffset(position, 130);
                                    } else {
                                        modelRecycler.scrollToPosition(0);
                                    }
                                }
                                AIPaintingActivity.this.updateOptionStates();
                            }
                        } else if (AIPaintingActivity.this.maxLoraCount3 > 0) {
                            // Lora base model match. Once it matches, the loop leaves all rows, so
                            // the first matching row wins.
                            int matchRow = 0;
                            int matchCol = 0;
                            for (int col = 0; col < modelGroups.get(row).size(); col++) {
                                if (AIPaintingActivity.this.isSameString(modelGroups.get(row).get(col).getId(), String.valueOf(AIPaintingActivity.this.maxLoraCount3))) {
                                    matchCol = col;
                                    modelFound = true;
                                    matchRow = row;
                                    break;
                                }
                            }
                            if (modelFound) {
                                LinearLayout linearLayout1 = (LinearLayout) AIPaintingActivity.this.modelContainer.getChildAt(matchRow).findViewById(R.id.lin_main);
                                RecyclerView modelRecycler = null;
                                if (linearLayout1 != null) {
                                    modelRecycler = (RecyclerView) linearLayout1.findViewById(R.id.rv_model);
                                }
                                if (modelRecycler != null) {
                                    NewPaintingModelAdapter adapter = (NewPaintingModelAdapter) modelRecycler.getAdapter();
                                    AIPaintingActivity.this.selectedModel = adapter.getModelList().get(matchCol);
                                    AIPaintingActivity.this.updateOptionStates();
                                    int position = adapter.indexOfModel(AIPaintingActivity.this.selectedModel);
                                    if (position > 0) {
                                        ((LinearLayoutManager) modelRecycler.getLayoutManager()).scrollToPositionWithOffset(position, 130);
                                    } else {
                                        modelRecycler.scrollToPosition(0);
                                    }
                                }
                                // Later rows are not checked after a match.
                                break modelRows;
                            }
                        } else if (AIPaintingActivity.this.repairedPic2 != null
                                && !TextUtils.isEmpty(AIPaintingActivity.this.repairedPic2.getModelId())) {
                            String textureId;
                            try {
                                // The record's modelId is the JSON object built at task start,
                                // containing id, modelInitParam and name. For example,
                                // {"id":12,"name":"x"} gives the text "12". Text that is not JSON,
                                // or has no int id, gives an empty string, and this source is then
                                // skipped.
                                textureId = String.valueOf(new JSONObject(AIPaintingActivity.this.repairedPic2.getModelId()).getInt("id"));
                            } catch (JSONException e) {
                                textureId = "";
                            }
                            // An empty id leaves modelFound false, so the rows fall through to the
                            // no-match scroll below.
                            if (!TextUtils.isEmpty(textureId)) {
                                int matchRow = 0;
                                int matchCol = 0;
                                for (int col = 0; col < modelGroups.get(row).size(); col++) {
                                    if (AIPaintingActivity.this.isSameString(modelGroups.get(row).get(col).getId(), textureId)) {
                                        matchCol = col;
                                        modelFound = true;
                                        matchRow = row;
                                        break;
                                    }
                                }
                                if (modelFound) {
                                    LinearLayout linearLayout1 = (LinearLayout) AIPaintingActivity.this.modelContainer.getChildAt(matchRow).findViewById(R.id.lin_main);
                                    RecyclerView modelRecycler = null;
                                    if (linearLayout1 != null) {
                                        modelRecycler = (RecyclerView) linearLayout1.findViewById(R.id.rv_model);
                                    }
                                    if (modelRecycler != null) {
                                        NewPaintingModelAdapter adapter = (NewPaintingModelAdapter) modelRecycler.getAdapter();
                                        AIPaintingActivity.this.selectedModel = adapter.getModelList().get(matchCol);
                                        AIPaintingActivity.this.updateOptionStates();
                                        int position = adapter.indexOfModel(AIPaintingActivity.this.selectedModel);
                                        if (position > 0) {
                                            ((LinearLayoutManager) modelRecycler.getLayoutManager()).scrollToPositionWithOffset(position, 130);
                                        } else {
                                            modelRecycler.scrollToPosition(0);
                                        }
                                    }
                                    // The first row holding the record's model wins.
                                    break modelRows;
                                }
                            }
                        } else if (AIPaintingActivity.this.behaviorInfo != null && AppPrefs.getInstance().getBoolean("MAKE_RECORD")) {
                            // The behavior branch also restores the painting count before matching
                            // the model, and this runs again for each row it checks.
                            AIPaintingActivity.this.generateCount = AIPaintingActivity.this.behaviorInfo.getPaintingNumber();
                            AIPaintingActivity.this.generateCountCopy = AIPaintingActivity.this.behaviorInfo.getPaintingNumber();
                            AIPaintingActivity.this.generateCountText.setText("" + AIPaintingActivity.this.generateCount);
                            AIPaintingActivity.this.updateCostPoints();
                            int matchRow = 0;
                            int matchCol = 0;
                            for (int col = 0; col < modelGroups.get(row).size(); col++) {
                                if (AIPaintingActivity.this.isSameString(modelGroups.get(row).get(col).getId(), AIPaintingActivity.this.behaviorInfo.getModelId())) {
                                    matchCol = col;
                                    modelFound = true;
                                    matchRow = row;
                                    break;
                                }
                            }
                            if (modelFound) {
                                LinearLayout linearLayout1 = (LinearLayout) AIPaintingActivity.this.modelContainer.getChildAt(matchRow).findViewById(R.id.lin_main);
                                RecyclerView modelRecycler = null;
                                if (linearLayout1 != null) {
                                    modelRecycler = (RecyclerView) linearLayout1.findViewById(R.id.rv_model);
                                }
                                if (modelRecycler != null) {
                                    NewPaintingModelAdapter adapter = (NewPaintingModelAdapter) modelRecycler.getAdapter();
                                    AIPaintingActivity.this.selectedModel = adapter.getModelList().get(matchCol);
                                    AIPaintingActivity.this.updateOptionStates();
                                    int position = adapter.indexOfModel(AIPaintingActivity.this.selectedModel);
                                    if (position > 0) {
                                        ((LinearLayoutManager) modelRecycler.getLayoutManager()).scrollToPositionWithOffset(position, 130);
                                    } else {
                                        modelRecycler.scrollToPosition(0);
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
                    if (AIPaintingActivity.this.selectedModel == null) {
                        AIPaintingActivity.this.selectedModel = modelGroups.get(0).get(0);
                    }

                    // checkRandomPrompt is called only after a current model is guaranteed.
                    AIPaintingActivity.this.checkRandomPrompt();
                    // The selected info is refreshed only when there are both model rows and lora
                    // rows.
                    if (modelGroups.size() > 0 && loraGroups.size() > 0) {
                        AIPaintingActivity.this.refreshForModel(true);
                    }
                    // 没有匹配到模型时，各行滚动到当前模型
                    if (!modelFound) {
                        // With no match, every row scrolls so that the current model is in view.
                        int childCount = AIPaintingActivity.this.modelContainer.getChildCount();
                        for (int a = 0; a < childCount; a++) {
                            LinearLayout linearLayout1 = (LinearLayout) AIPaintingActivity.this.modelContainer.getChildAt(a).findViewById(R.id.lin_main);
                            RecyclerView modelRecycler = null;
                            if (linearLayout1 != null) {
                                modelRecycler = (RecyclerView) linearLayout1.findViewById(R.id.rv_model);
                            }
                            if (modelRecycler != null) {
                                NewPaintingModelAdapter adapter = (NewPaintingModelAdapter) modelRecycler.getAdapter();
                                AIPaintingActivity.this.updateOptionStates();
                                int position = adapter.indexOfModel(AIPaintingActivity.this.selectedModel);
                                if (position > 0) {
                                    ((LinearLayoutManager) modelRecycler.getLayoutManager()).scrollToPositionWithOffset(position, 130);
                                } else {
                                    modelRecycler.scrollToPosition(0);
                                }
                            }
                        }
                    }

                    // Every row is marked with the final current model, so the highlight stays the
                    // same across rows.
                    if (AIPaintingActivity.this.selectedModel != null) {
                        int childCount = AIPaintingActivity.this.modelContainer.getChildCount();
                        for (int a = 0; a < childCount; a++) {
                            LinearLayout linearLayout1 = (LinearLayout) AIPaintingActivity.this.modelContainer.getChildAt(a).findViewById(R.id.lin_main);
                            RecyclerView modelRecycler = null;
                            if (linearLayout1 != null) {
                                modelRecycler = (RecyclerView) linearLayout1.findViewById(R.id.rv_model);
                            }
                            if (modelRecycler != null) {
                                ((NewPaintingModelAdapter) modelRecycler.getAdapter()).setSelectedModel(AIPaintingActivity.this.selectedModel);
                            }
                        }
                    }

                    // loadFunctionList is the last step of the model reload.
                    AIPaintingActivity.this.loadFunctionList();
                    break;
                }

                // Shows the queue length in the progress dialog.
                case 262: {
                    int num = (Integer) msg.obj;
                    // A count of zero or less leaves the dialog as it is.
                    if (num > 0) {
                        AIPaintingActivity.this.queueDialog.setContent("当前排队人数：" + num);
                        AIPaintingActivity.this.queueDialog.show();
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

                    if (AIPaintingActivity.this.currentModel != null) {
                        String value2 = AppPrefs.getInstance().getString("USE_MODEL");
                        if (value2 != null && !TextUtils.isEmpty(value2)) {
                            // USE_MODEL keeps used model ids as a comma-and-space separated
                            // string. For example, "12, 34" becomes "12, 34, 56" after a success
                            // with model 56, and stays unchanged if model 34 is used again.
                            List<String> list1 = Arrays.asList(value2.split(", "));
                            List<String> list2 = new ArrayList<>();
                            list2.addAll(list1);
                            if (!list2.contains(AIPaintingActivity.this.currentModel.getId())) {
                                list2.add(AIPaintingActivity.this.currentModel.getId());
                                String resultString = String.join(", ", list2);
                                AppPrefs.getInstance().putString("USE_MODEL", resultString);
                            }
                        } else {
                            // With no stored ids, the list starts with the current model alone,
                            // giving a string such as "56".
                            List<String> list2 = new ArrayList<>();
                            list2.add(AIPaintingActivity.this.currentModel.getId());
                            String resultString = String.join(", ", list2);
                            AppPrefs.getInstance().putString("USE_MODEL", resultString);
                        }
                    }
                    // Both loading dialogs are closed before the result is shown.
                    AIPaintingActivity.this.dismissLoadingDialog();
                    PayOrAdDialog dialog = loadingDialog;
                    if (dialog != null && dialog.isShowing()) {
                        loadingDialog.dismissDialog();
                    }

                    TextToImagInfo resultInfo = (TextToImagInfo) msg.obj;
                    // A null image list is reported as failure message 264 with the text
                    // "返回图片列表为空".
                    if (resultInfo.getImage_list() != null) {
                        // All base64 images are written under "repaired" with the "ai_painting"
                        // prefix. The list of saved paths becomes the record's image list.
                        File directory = FileUtil.getExternalOrInternalDir("repaired");
                        List<String> filePaths = FileUtil.saveBase64ImagesToFiles(resultInfo.getImage_list(), "ai_painting", directory);
                        // The first image becomes the result bitmap, and its saved file becomes
                        // resultImagePath.
                        if (!filePaths.isEmpty() && !resultInfo.getImage_list().isEmpty()) {
                            // 显示第一张大图
                            String firstBase64Image = resultInfo.getImage_list().get(0);
                            AIPaintingActivity.this.resultBitmap = BitmapUtils.decodeBase64Bitmap(firstBase64Image);
                            resultImagePath = filePaths.get(0);
                        }

                        // Both timestamps use the time this result is handled, not the time the
                        // task started.
                        RepairedPIC resultPic = new RepairedPIC();
                        resultPic.setCreateTime(System.currentTimeMillis());
                        resultPic.setUpdateTime(System.currentTimeMillis());
                        resultPic.setMidjourney_info(resultInfo.getMidjourney_info());
                        resultPic.setPaintingsStatus("SUCCESS");
                        resultPic.setPaintingsId(taskId);
                        resultPic.setSeed(seed);
                        resultPic.setKeyWords(executeKeyWords);
                        resultPic.setNsfw_list(resultInfo.getNsfw_list());
                        resultPic.setResourceType(AIPaintingActivity.this.resourceType);
                        resultPic.setNegative_prompt(AIPaintingActivity.this.lastPromptText);
                        if (resultInfo.getMeta_data() != null) {
                            DebugLog.debug("mata_data" + resultInfo.getMeta_data());
                            resultPic.setMeta_data(resultInfo.getMeta_data());
                        }
                        // The record is linked to the redone painting through sameId and the
                        // original user id, and only when sameId is set.
                        if (AIPaintingActivity.this.repairedPic2 != null) {
                            String sameIdValue = sameId;
                            if (sameIdValue != null) {
                                resultPic.setSameId(sameIdValue);
                                resultPic.setUserId(AIPaintingActivity.this.repairedPic2.getUserId());
                            }
                        }

                        // The sampling config is saved only for VIP users. Restoring reads it only
                        // when it is present.
                        if (UserSessionManager.isVip()) {
                            JSONObject samplingJson = new JSONObject();
                            try {
                                samplingJson.put("samplingWay", AIPaintingActivity.this.currentSpinnerItem);
                                samplingJson.put("seed", AIPaintingActivity.this.seedEdit.getText().toString());
                                samplingJson.put("correlation", AIPaintingActivity.this.correlationSeek.getProgress());
                                samplingJson.put("step", AIPaintingActivity.this.brushSeekBar.getProgress());
                                resultPic.setSamplingConfig(samplingJson.toString());
                            } catch (JSONException e) {
                            }
                        }
                        // Strength is stored as the bar progress times 0.01, written as text. For
                        // example, progress 50 is stored as "0.5".
                        resultPic.setStrength(String.valueOf(AIPaintingActivity.this.percentSeekBar.getProgress() * 0.01));
                        // An additional image is saved only when it is non-empty and not the text
                        // "null". It is written as a full-quality JPEG named by the current time.
                        if (!TextUtils.isEmpty(resultInfo.getAdditional_img()) && !resultInfo.getAdditional_img().equals("null")) {
                            Bitmap additionalBitmap = BitmapUtils.decodeBase64Bitmap(resultInfo.getAdditional_img());
                            AIPaintingActivity.this.additionalImg = new File(FileUtil.getExternalOrInternalDir("repaired"),
                                    System.currentTimeMillis() + ".jpg").getAbsolutePath();
                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, additionalBitmap, AIPaintingActivity.this.additionalImg);
                        }

                        resultPic.setDescribe(describe);
                        // The source and face-swap copies come from the paths saved when the task
                        // started. A null path is stored as null.
                        String originalPath = originalSavedPath;
                        if (originalPath != null) {
                            resultPic.setOriginal_path(originalPath);
                        } else {
                            resultPic.setOriginal_path(null);
                        }

                        String faceSwapPath = faceSwapSavedPath;
                        if (faceSwapPath != null) {
                            resultPic.setFaceswap(faceSwapPath);
                        } else {
                            resultPic.setFaceswap(null);
                        }

                        if (AIPaintingActivity.this.currentFunction != null) {
                            AIPaintingActivity.this.closeButton2.setSelected(AIPaintingActivity.this.currentFunction.getSyncImage());
                        }
                        if (AIPaintingActivity.this.currentModel != null) {
                            resultPic.setModelName(AIPaintingActivity.this.currentModel.getModelName());
                            try {
                                JSONObject modelInfo = new JSONObject();
                                // The model JSON holds id, modelInitParam and name. The redo path
                                // later reads its "id" back with getInt.
                                modelInfo.put("id", Integer.valueOf(AIPaintingActivity.this.currentModel.getId()));
                                modelInfo.put("modelInitParam", AIPaintingActivity.this.currentModel.getModelInitParam());
                                modelInfo.put("name", AIPaintingActivity.this.currentModel.getModelName());
                                resultPic.setModelId(modelInfo.toString());
                            } catch (JSONException e) {
                            }
                            resultPic.setGenerateCount(AIPaintingActivity.this.currentModel.getGenerateCount());
                            resultPic.setCostPoints(AIPaintingActivity.this.currentModel.getCostPoints());
                            resultPic.setNotVipCostPoints(AIPaintingActivity.this.currentModel.getNotVipCostPoints());
                        }

                        // Lora names, rates, tags, types and activation words are stored as
                        // separate JSON arrays in the same order. loralId holds one object per
                        // lora with id, rate and name.
                        if (AIPaintingActivity.this.selectedLoras != null) {
                            List loraIds = new ArrayList<>();
                            List loraNames = new ArrayList<>();
                            List loraRates = new ArrayList<>();
                            List loraTags = new ArrayList<>();
                            List tagTypes = new ArrayList<>();
                            List activateWords = new ArrayList<>();

                            Gson gson = new Gson();
                            if (AIPaintingActivity.this.selectedLoras.size() > 0) {
                                for (int i = 0; i < AIPaintingActivity.this.selectedLoras.size(); i++) {
                                    LoraInfo lora = AIPaintingActivity.this.selectedLoras.get(i);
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
                                    for (int i = 0; i < AIPaintingActivity.this.selectedLoras.size(); i++) {
                                        LoraInfo lora = AIPaintingActivity.this.selectedLoras.get(i);
                                        JSONObject jo = new JSONObject();
                                        jo.put("id", Integer.valueOf(lora.getId()));
                                        jo.put("rate", Float.valueOf(lora.getLoraRate()));
                                        jo.put("name", lora.getTagName());
                                        ja.put(jo);
                                    }
                                    resultPic.setLoralId(ja.toString());
                                } catch (JSONException e) {
                                }
                                resultPic.setTagName(gson.toJson(loraNames));
                                resultPic.setLoraRate(gson.toJson(loraRates));
                                resultPic.setLoraTag(gson.toJson(loraTags));
                                resultPic.setTagType(gson.toJson(tagTypes));
                                resultPic.setActivateWord(gson.toJson(activateWords));
                            }
                        }
                        if (AIPaintingActivity.this.currentFunction != null) {
                            String controlNeMsg = AIPaintingActivity.this.currentFunction.getControlNeMsg();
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
                                        resultPic.setControlNet(controlNet.toString());
                                    }
                                } catch (JSONException e) {
                                }
                            }
                        }
                        // The record keeps the current image count, stylize value and any saved
                        // reference image path.
                        resultPic.setImage_count(AIPaintingActivity.this.generateCount);
                        resultPic.setStylize(AIPaintingActivity.this.stylizeValue);
                        if (!TextUtils.isEmpty(AIPaintingActivity.this.referenceImagePath)) {
                            resultPic.setInit_img(AIPaintingActivity.this.referenceImagePath);
                        }
                        resultPic.setModelVersion(AIPaintingActivity.this.currentModel.getModelVersion());
                        resultPic.setAdditional_img(AIPaintingActivity.this.additionalImg);
                        resultPic.setFace_editor(AIPaintingActivity.this.faceEditorOn);
                        resultPic.setRestore_faces(AIPaintingActivity.this.faceRestoreOn);
                        // The detail labels are stored only when the list is not empty.
                        if (detailsList.size() > 0) {
                            resultPic.setDetailsInfoList(new Gson().toJson(detailsList));
                        }
                        DebugLog.info("插入形状" + AIPaintingActivity.this.endIndex);
                        resultPic.setShape(AIPaintingActivity.this.endIndex);

                        // The control-net type and outline type are set only when a function is
                        // selected.
                        if (AIPaintingActivity.this.currentFunction != null) {
                            resultPic.setControlNetType(AIPaintingActivity.this.controlNetType);
                            resultPic.setOutlineType(AIPaintingActivity.this.currentFunction.getMaskType());
                        }

                        resultPic.setEnhance(AIPaintingActivity.this.enhance);
                        resultPic.setNicety(AIPaintingActivity.this.detailEnabled);
                        if (AIPaintingActivity.this.currentFunction != null) {
                            resultPic.setSyncImage(AIPaintingActivity.this.currentFunction.getSyncImage());
                        }
                        resultPic.setPaintingsTitle(AIPaintingActivity.this.pageTitle);
                        if (AIPaintingActivity.this.resultBitmap != null) {
                            resultPic.setBitmap_width(AIPaintingActivity.this.resultBitmap.getWidth());
                            resultPic.setBitmap_height(AIPaintingActivity.this.resultBitmap.getHeight());
                        }
                        resultPic.setImage_list(new Gson().toJson(filePaths));

                        // Status 0 marks success for whoever receives the broadcast.
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", 0);
                        bundle.putString("type", "文字转画作");
                        intent.putExtras(bundle);
                        // The finished record becomes the page's repaired picture and is also
                        // published through RepairedPicStore.
                        AIPaintingActivity.this.repairedPic = resultPic;
                        AIPaintingActivity.this.isDrawPicture = false;
                        RepairedPicStore.getInstance().setRepairedPic(AIPaintingActivity.this.repairedPic);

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
                            RepairedPIC info = AIPaintingActivity.this.repairedPic;
                            RepairedPicDao.getInstance().updateRepairedPic(info.getPaintingsId(), info.getBitmap_width(), info.getBitmap_height(), "SUCCESS",
                                    info.getOriginal_path(), info.getAdditional_img(), info.getSeed(), info.getImage_list(), info.getVideoPath(),
                                    info.getMidjourney_info(), info.getNsfw_list(), info.getMeta_data());

                            // The result is shown in one of three ways: the floating window when
                            // the Floating_Window preference is on, otherwise the result page
                            // unless quick mode is on, otherwise the in-page success dialog.
                            if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                FloatingViewManager.getInstance().showRepairedPic(AIPaintingActivity.this.repairedPic);
                            } else if (!AIPaintingActivity.this.isShowDialog) {
                                // The result page reads the painting from PaintingCache, so the
                                // cache must be filled before startActivity.
                                Intent intent2 = new Intent(AIPaintingActivity.this, UnlockPaintingsNewActivity.class);
                                intent2.putExtra("LOOK_PAINTINGS_TYPE", 0);
                                intent2.putExtra("SHOW_AGAIN", 1);
                                List<RepairedPIC> repairedPICS = new ArrayList<>();
                                repairedPICS.add(AIPaintingActivity.this.repairedPic);
                                PaintingCache.getInstance().setPaintings(repairedPICS);
                                intent2.putExtra("type", 0);
                                intent2.putExtra("FREE_DOWNLOAD", true);
                                intent2.putExtra("FREE_LOOK", true);
                                AIPaintingActivity.this.startActivity(intent2);
                            } else {
                                AIPaintingActivity.this.successDialog.showDialog();
                            }
                            // The additional image path is cleared only on the foreground path.
                            // The background broadcast path keeps it.
                            AIPaintingActivity.this.additionalImg = null;
                        }
                        // A new painting can start once the result has been handled on either
                        // path.
                        isGenerating = false;
                    } else {
                        // A missing image list is reported as a failure through message 264.
                        Message msg2 = AIPaintingActivity.this.mainHandler.obtainMessage();
                        msg2.obj = "返回图片列表为空";
                        msg2.what = 264;
                        AIPaintingActivity.this.mainHandler.sendMessage(msg2);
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
                    FloatingViewManager.getInstance().hideProgress();
                    Controller guide = guideController;
                    if (guide != null) {
                        guide.remove();
                    }
                    AIPaintingActivity.this.dismissLoadingDialog();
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
                        AIPaintingActivity.this.dismissLoadingDialog();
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
                    // as compared through isSameString. A rejected id is turned into failure
                    // message 264.
                    if (obj != null && !AIPaintingActivity.this.isSameString(obj, "null") && !TextUtils.isEmpty(taskId)) {
                        // When this painting redoes an earlier one, the earlier record is deleted
                        // so that only the new task remains in history. The home list is refreshed
                        // only if HomeActivity exists.
                        if (AIPaintingActivity.this.jumpRepairedPic != null && AIPaintingActivity.this.jumpRepairedPic.getPaintingsId() != null) {
                            RepairedPicDao.getInstance().deleteSilently(AIPaintingActivity.this.jumpRepairedPic.getPaintingsId());
                            if (HomeActivity.getInstance() != null) {
                                HomeActivity.safeRefreshHistory();
                            }
                        }
                        // The behavior record captures the current switches, the painting count
                        // and the shape. Only this record is saved under PAINTING_BEHAVIOR.
                        PaintingBehaviorInfo behaviorInfo = new PaintingBehaviorInfo();
                        behaviorInfo.setEnhance(AIPaintingActivity.this.enhance);
                        behaviorInfo.setNicety(AIPaintingActivity.this.detailEnabled);
                        behaviorInfo.setRestore_faces(AIPaintingActivity.this.faceRestoreOn);
                        behaviorInfo.setFace_editor(AIPaintingActivity.this.faceEditorOn);
                        behaviorInfo.setPaintingNumber(AIPaintingActivity.this.generateCount);
                        behaviorInfo.setShape(AIPaintingActivity.this.currentPage);
                        // 保存采样器/种子/相关度/步数到行为数据
                        JSONObject samplingJson2 = new JSONObject();
                        // The behavior record always stores the sampling config. The painting
                        // record stores it only for VIP users.
                        try {
                            samplingJson2.put("samplingWay", AIPaintingActivity.this.currentSpinnerItem);
                            samplingJson2.put("seed", AIPaintingActivity.this.seedEdit.getText().toString());
                            samplingJson2.put("correlation", AIPaintingActivity.this.correlationSeek.getProgress());
                            samplingJson2.put("step", AIPaintingActivity.this.brushSeekBar.getProgress());
                            behaviorInfo.setSamplingConfig(samplingJson2.toString());
                        } catch (JSONException ee) {
                        }
                        // An empty prompt is not added to the history.
                        if (!TextUtils.isEmpty(AIPaintingActivity.this.promptEditText2.getText().toString())) {
                            Gson gson2 = new Gson();
                            List<String> stringList2 = new ArrayList<>();
                            String aiPaintingInfoStr2 = AppPrefs.getInstance().getString("KEY_STR_PAINTING");
                            if (TextUtils.isEmpty(aiPaintingInfoStr2)) {
                                stringList2.add(AIPaintingActivity.this.promptEditText2.getText().toString());
                                String jsonString2 = gson2.toJson(stringList2);
                                AppPrefs.getInstance().putString("KEY_STR_PAINTING", jsonString2);
                            } else {
                                List<String> list = gson2.fromJson(aiPaintingInfoStr2, new TypeToken<List<String>>() {
                                }.getType());
                                // Duplicates are removed by exact text.
                                if (list.contains(AIPaintingActivity.this.promptEditText2.getText().toString())) {
                                    list.remove(AIPaintingActivity.this.promptEditText2.getText().toString());
                                }
                                // The history is capped at 30 entries, newest first. Any existing
                                // copy of the prompt is removed first, so reusing a prompt moves
                                // it to the front. For example, a full list of 30 drops its last
                                // entry and then gains the new one at index 0, leaving 30.
                                if (list.size() >= 30) {
                                    list.remove(list.size() - 1);
                                }
                                list.add(0, AIPaintingActivity.this.promptEditText2.getText().toString());
                                String jsonString2 = gson2.toJson(list);
                                AppPrefs.getInstance().putString("KEY_STR_PAINTING", jsonString2);
                            }
                        }
                        // Only a non-empty negative prompt is recorded.
                        if (!TextUtils.isEmpty(AIPaintingActivity.this.editNegativePrompt.getText().toString())) {
                            Gson gson2 = new Gson();
                            List<String> stringList2 = new ArrayList<>();
                            String aiPaintingInfoStr2 = AppPrefs.getInstance().getString("KEY_STR_PAINTING_SHUN");
                            if (TextUtils.isEmpty(aiPaintingInfoStr2)) {
                                stringList2.add(AIPaintingActivity.this.editNegativePrompt.getText().toString());
                                String jsonString2 = gson2.toJson(stringList2);
                                AppPrefs.getInstance().putString("KEY_STR_PAINTING_SHUN", jsonString2);
                            } else {
                                List<String> list = gson2.fromJson(aiPaintingInfoStr2, new TypeToken<List<String>>() {
                                }.getType());
                                if (list.contains(AIPaintingActivity.this.editNegativePrompt.getText().toString())) {
                                    list.remove(AIPaintingActivity.this.editNegativePrompt.getText().toString());
                                }
                                // The negative-prompt history follows the same rule: duplicates
                                // are removed, it holds at most 30 entries, and the newest comes
                                // first.
                                if (list.size() >= 30) {
                                    list.remove(list.size() - 1);
                                }
                                list.add(0, AIPaintingActivity.this.editNegativePrompt.getText().toString());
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
                        pic2.setRestore_faces(AIPaintingActivity.this.faceRestoreOn);
                        // The detail labels are stored only when there are some.
                        if (detailsList.size() > 0) {
                            pic2.setDetailsInfoList(new Gson().toJson(detailsList));
                        }
                        // Same conversion as in the success record: progress 50 becomes "0.5".
                        pic2.setStrength(String.valueOf(AIPaintingActivity.this.percentSeekBar.getProgress() * 0.01));
                        pic2.setFace_editor(AIPaintingActivity.this.faceEditorOn);
                        pic2.setPaintingsId(taskId);
                        pic2.setResourceType(AIPaintingActivity.this.resourceType);
                        pic2.setKeyWords(executeKeyWords);
                        pic2.setNegative_prompt(AIPaintingActivity.this.lastPromptText);
                        pic2.setImage_count(AIPaintingActivity.this.generateCount);
                        pic2.setDescribe(describe);
                        pic2.setStylize(AIPaintingActivity.this.stylizeValue);
                        // The AI description is stored once and then cleared, so the next task
                        // does not reuse it.
                        if (!TextUtils.isEmpty(aiDescribe)) {
                            pic2.setAiDescribe(aiDescribe);
                        }
                        aiDescribe = "";
                        pic2.setModelVersion(AIPaintingActivity.this.currentModel.getModelVersion());
                        // The redo link through sameId and the original user id is set only when
                        // sameId is set.
                        if (AIPaintingActivity.this.repairedPic2 != null) {
                            if (sameId != null) {
                                pic2.setUserId(AIPaintingActivity.this.repairedPic2.getUserId());
                                pic2.setSameId(sameId);
                            }
                        }
                        if (UserSessionManager.isVip()) {
                            JSONObject samplingJson2_2 = new JSONObject();
                            try {
                                samplingJson2_2.put("samplingWay", AIPaintingActivity.this.currentSpinnerItem);
                                samplingJson2_2.put("seed", AIPaintingActivity.this.seedEdit.getText().toString());
                                samplingJson2_2.put("correlation", AIPaintingActivity.this.correlationSeek.getProgress());
                                samplingJson2_2.put("step", AIPaintingActivity.this.brushSeekBar.getProgress());
                                pic2.setSamplingConfig(samplingJson2_2.toString());
                            } catch (JSONException ee) {
                            }
                        }

                        // The source image is copied to a time-named file under "repaired_befor".
                        // The record then keeps its own copy, and originalSavedPath is what the
                        // success record uses later.
                        if (AIPaintingActivity.this.originalPath != null) {
                            originalSavedPath = new File(
                                    FileUtil.getExternalOrInternalDir("repaired_befor"),
                                    System.currentTimeMillis() + ".png").getAbsolutePath();
                            FileUtil.copyFile(AIPaintingActivity.this.originalPath, originalSavedPath);
                            pic2.setOriginal_path(originalSavedPath);
                        } else {
                            pic2.setOriginal_path(null);
                        }

                        // The face-swap image is copied in the same way. faceSwapSavedPath is what
                        // the success record uses later.
                        if (AIPaintingActivity.this.faceSwapPath != null) {
                            faceSwapSavedPath = new File(
                                    FileUtil.getExternalOrInternalDir("repaired_befor"),
                                    System.currentTimeMillis() + ".png").getAbsolutePath();
                            FileUtil.copyFile(AIPaintingActivity.this.faceSwapPath, faceSwapSavedPath);
                            pic2.setFaceswap(faceSwapSavedPath);
                        } else {
                            pic2.setFaceswap(null);
                        }
                        pic2.setPaintingsTitle(AIPaintingActivity.this.pageTitle);
                        pic2.setTitle("生成画作");
                        DebugLog.info("插入形状" + AIPaintingActivity.this.endIndex);
                        pic2.setShape(AIPaintingActivity.this.endIndex);
                        // With no selected function, no control-net data is stored.
                        if (AIPaintingActivity.this.currentFunction != null) {
                            String controlNetMsg = AIPaintingActivity.this.currentFunction.getControlNeMsg();
                            if (!TextUtils.isEmpty(controlNetMsg)) {
                                try {
                                    JSONObject controlNetJson = new JSONObject(controlNetMsg);
                                    JSONArray argArray = controlNetJson.getJSONArray("args");
                                    JSONArray savedArgs = new JSONArray();
                                    if (argArray != null) {
                                        // 参考图另存为文件后清空
                                        for (int i1 = 0; i1 < argArray.length(); i1++) {
                                            JSONObject arg = argArray.getJSONObject(i1);
                                            // Each arg's base64 reference image is written to a
                                            // JPEG under "repaired" and then blanked in the JSON.
                                            // If there are several args, init_img ends up as the
                                            // path of the last one. An arg whose image fails to
                                            // decode sets init_img to null.
                                            Bitmap referenceBitmap = BitmapUtils.decodeBase64Bitmap(arg.getString("input_image"));
                                            if (referenceBitmap != null) {
                                                AIPaintingActivity.this.referenceImagePath = new File(FileUtil.getExternalOrInternalDir("repaired"),
                                                        System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, referenceBitmap, AIPaintingActivity.this.referenceImagePath);
                                                pic2.setInit_img(AIPaintingActivity.this.referenceImagePath);
                                            } else {
                                                pic2.setInit_img(null);
                                            }
                                            // Each arg is blanked after its image is saved, so
                                            // only file paths are stored, never base64 image data.
                                            arg.put("input_image", "");
                                            savedArgs.put(arg);
                                        }
                                        new JSONObject().put("args", savedArgs);
                                        pic2.setControlNet(controlNetJson.toString());
                                    }
                                } catch (JSONException e) {
                                }
                            }
                            // The type and outline are stored even when the control-net JSON is
                            // empty or fails to parse.
                            pic2.setControlNetType(AIPaintingActivity.this.controlNetType);
                            pic2.setOutlineType(AIPaintingActivity.this.currentFunction.getMaskType());
                        }

                        pic2.setEnhance(AIPaintingActivity.this.enhance);
                        pic2.setNicety(AIPaintingActivity.this.detailEnabled);
                        if (AIPaintingActivity.this.currentFunction != null) {
                            pic2.setSyncImage(AIPaintingActivity.this.currentFunction.getSyncImage());
                        }
                        if (AIPaintingActivity.this.currentModel != null) {
                            pic2.setModelName(AIPaintingActivity.this.currentModel.getModelName());
                            try {
                                JSONObject modelInfo2 = new JSONObject();
                                modelInfo2.put("id", Integer.valueOf(AIPaintingActivity.this.currentModel.getId()));
                                modelInfo2.put("modelInitParam", AIPaintingActivity.this.currentModel.getModelInitParam());
                                modelInfo2.put("name", AIPaintingActivity.this.currentModel.getModelName());
                                pic2.setModelId(modelInfo2.toString());
                                // The behavior record keeps the plain model id. The painting
                                // record keeps the JSON form.
                                behaviorInfo.setModelId(AIPaintingActivity.this.currentModel.getId());
                            } catch (JSONException e) {
                            }
                            pic2.setGenerateCount(AIPaintingActivity.this.currentModel.getGenerateCount());
                            pic2.setCostPoints(AIPaintingActivity.this.currentModel.getCostPoints());
                            pic2.setNotVipCostPoints(AIPaintingActivity.this.currentModel.getNotVipCostPoints());
                        }

                        if (AIPaintingActivity.this.selectedLoras != null) {
                            List loraIds2 = new ArrayList<>();
                            List loraNames2 = new ArrayList<>();
                            List loraRates2 = new ArrayList<>();
                            List loraTags2 = new ArrayList<>();
                            List tagTypes2 = new ArrayList<>();
                            List activateWords2 = new ArrayList<>();

                            Gson gson2 = new Gson();
                            if (AIPaintingActivity.this.selectedLoras.size() > 0) {
                                for (int i1 = 0; i1 < AIPaintingActivity.this.selectedLoras.size(); i1++) {
                                    LoraInfo lora = AIPaintingActivity.this.selectedLoras.get(i1);
                                    loraIds2.add(lora.getId());
                                    loraNames2.add(lora.getTagName());
                                    loraRates2.add(lora.getLoraRate());
                                    loraTags2.add(lora.getLoraTag());
                                    tagTypes2.add(lora.getTagType());
                                    activateWords2.add(lora.getActivateWord());
                                }
                                try {
                                    JSONArray ja2 = new JSONArray();
                                    for (int i1 = 0; i1 < AIPaintingActivity.this.selectedLoras.size(); i1++) {
                                        LoraInfo lora = AIPaintingActivity.this.selectedLoras.get(i1);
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

                        // The accepted task is then followed over the task socket, which posts 263
                        // with the server's result.
                        AIPaintingActivity.this.fetchResultWithDelay();
                    } else {
                        // An invalid task id becomes failure message 264 with the text "任务ID为空".
                        Message msg2 = AIPaintingActivity.this.mainHandler.obtainMessage();
                        msg2.obj = "任务ID为空";
                        msg2.what = 264;
                        AIPaintingActivity.this.mainHandler.sendMessage(msg2);
                    }
                    break;
                }

                // Queue update. arg1 is the number of people ahead in the queue.
                case 273: {
                    int waitCount = msg.arg1;
                    if (AIPaintingActivity.this.makingDialog != null) {
                        AIPaintingActivity.this.makingDialog.setProcessText("等待制作中");
                        AIPaintingActivity.this.makingDialog.updateStatus("排队制作中，您前面还有" + waitCount + "位");
                    }
                    break;
                }

                // The prompt contains sensitive words. Loading stops and a dialog asks the user to
                // edit the prompt. Both dialog callbacks are empty.
                case 275:
                    AIPaintingActivity.this.dismissLoadingDialog();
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
                        guide.remove();
                    }
                    // isFirstMake is cleared first, so the cost refresh below already uses the
                    // normal cost.
                    isFirstMake = false;
                    AIPaintingActivity.this.updateCostPoints();
                    Gson gson = new Gson();
                    List<String> promptList = new ArrayList<>();
                    // The prompt history is updated even when the prompt is empty.
                    String promptHistory = AppPrefs.getInstance().getString("KEY_STR_PAINTING");
                    if (TextUtils.isEmpty(promptHistory)) {
                        promptList.add(AIPaintingActivity.this.promptEditText2.getText().toString());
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
                        list.add(0, AIPaintingActivity.this.promptEditText2.getText().toString());
                        AppPrefs.getInstance().putString("KEY_STR_PAINTING", gson.toJson(list));
                    }
                    if (!TextUtils.isEmpty(AIPaintingActivity.this.editNegativePrompt.getText().toString())) {
                        Gson gson1 = new Gson();
                        List<String> negativeList = new ArrayList<>();
                        String negativeHistory = AppPrefs.getInstance().getString("KEY_STR_PAINTING_SHUN");
                        if (TextUtils.isEmpty(negativeHistory)) {
                            negativeList.add(AIPaintingActivity.this.editNegativePrompt.getText().toString());
                            AppPrefs.getInstance().putString("KEY_STR_PAINTING_SHUN", gson1.toJson(negativeList));
                        } else {
                            List<String> list = gson1.fromJson(negativeHistory, new TypeToken<List<String>>() {
                            }.getType());
                            // The negative-prompt history here also skips duplicate removal. It is
                            // capped at 30 entries with the newest at the front.
                            if (list.size() >= 30) {
                                list.remove(list.size() - 1);
                            }
                            list.add(0, AIPaintingActivity.this.editNegativePrompt.getText().toString());
                            AppPrefs.getInstance().putString("KEY_STR_PAINTING_SHUN", gson1.toJson(list));
                        }
                    }
                    // KEY_BOL_MACK_FIRST is set to false here.
                    AppPrefs.getInstance().putBoolean("KEY_BOL_MACK_FIRST", Boolean.FALSE);
                    AIPaintingActivity.this.dismissLoadingDialog();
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
                                    MeituApi.getInstance().reportFunctionClick("首次绘画生成画作完成—" + AppUtil.getMetaDataString("UMENG_CHANNEL") + label);
                                } catch (Exception e) {
                                }
                            }
                        });
                        // isDrawPicture is set to true before the record is built, while the
                        // success path for server tasks sets it to false.
                        AIPaintingActivity.this.isDrawPicture = true;
                        RepairedPIC pic = new RepairedPIC();
                        pic.setCreateTime(System.currentTimeMillis());
                        pic.setPaintingsTitle(AIPaintingActivity.this.pageTitle);
                        pic.setUpdateTime(System.currentTimeMillis());
                        pic.setRestore_faces(AIPaintingActivity.this.faceRestoreOn);
                        pic.setFace_editor(AIPaintingActivity.this.faceEditorOn);
                        pic.setPaintingsStatus("SUCCESS");
                        pic.setPaintingsId(taskId);
                        pic.setResourceType(AIPaintingActivity.this.resourceType);
                        pic.setNegative_prompt(AIPaintingActivity.this.lastPromptText);
                        pic.setModelVersion(AIPaintingActivity.this.currentModel.getModelVersion());
                        if (AIPaintingActivity.this.currentModel != null
                                && AIPaintingActivity.this.currentModel.getGenerateCount() > 0) {
                            // When the selected model's generateCount is above zero, the record
                            // always lists 4 images. Otherwise it uses the current image count.
                            pic.setImage_count(4);
                        } else {
                            pic.setImage_count(AIPaintingActivity.this.generateCount);
                        }
                        // The first-painting flag is cleared once its painting has been produced.
                        if (AIPaintingActivity.firstPaintFlag) {
                            AIPaintingActivity.firstPaintFlag = false;
                        }
                        pic.setDescribe(describe);
                        // The source image is copied under "repaired_befor" just as at task start.
                        // With no source image, originalSavedPath is reset to null.
                        if (AIPaintingActivity.this.originalPath != null) {
                            originalSavedPath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"),
                                    System.currentTimeMillis() + ".png").getAbsolutePath();
                            FileUtil.copyFile(AIPaintingActivity.this.originalPath, originalSavedPath);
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
                            AIPaintingActivity.this.resultBitmap = (Bitmap) bitmaps.get(i);
                            resultImagePath = new File(FileUtil.getExternalOrInternalDir("repaired"),
                                    System.currentTimeMillis() + ".jpg").getAbsolutePath();
                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, AIPaintingActivity.this.resultBitmap, resultImagePath);
                            imagePaths.add(resultImagePath);
                        }
                        pic.setImage_list(new Gson().toJson(imagePaths));
                        // The first-make record stores the current shape, not the value of
                        // endIndex.
                        pic.setShape(AIPaintingActivity.this.currentPage);
                        if (AIPaintingActivity.this.currentFunction != null) {
                            String controlNeMsg = AIPaintingActivity.this.currentFunction.getControlNeMsg();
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
                            pic.setControlNetType(AIPaintingActivity.this.controlNetType);
                            pic.setOutlineType(AIPaintingActivity.this.currentFunction.getMaskType());
                        }
                        // The record size comes from the last saved bitmap. An empty bitmap list
                        // leaves the result bitmap from before.
                        pic.setBitmap_width(AIPaintingActivity.this.resultBitmap.getWidth());
                        pic.setBitmap_height(AIPaintingActivity.this.resultBitmap.getHeight());
                        if (AIPaintingActivity.this.currentModel != null) {
                            pic.setModelName(AIPaintingActivity.this.currentModel.getModelName());
                            try {
                                JSONObject modelInfo = new JSONObject();
                                // This model JSON has no modelInitParam, only id and name.
                                modelInfo.put("id", Integer.valueOf(AIPaintingActivity.this.currentModel.getId()));
                                modelInfo.put("name", AIPaintingActivity.this.currentModel.getModelName());
                                pic.setModelId(modelInfo.toString());
                            } catch (JSONException e) {
                            }
                            pic.setGenerateCount(AIPaintingActivity.this.currentModel.getGenerateCount());
                            pic.setCostPoints(AIPaintingActivity.this.currentModel.getCostPoints());
                            pic.setNotVipCostPoints(AIPaintingActivity.this.currentModel.getNotVipCostPoints());
                        }
                        if (AIPaintingActivity.this.selectedLoras != null) {
                            List loraIds = new ArrayList<>();
                            List loraNames = new ArrayList<>();
                            List loraRates = new ArrayList<>();
                            List loraTags = new ArrayList<>();
                            List tagTypes = new ArrayList<>();
                            List activateWords = new ArrayList<>();
                            Gson gson1 = new Gson();
                            if (AIPaintingActivity.this.selectedLoras.size() > 0) {
                                for (int i = 0; i < AIPaintingActivity.this.selectedLoras.size(); i++) {
                                    LoraInfo lora = AIPaintingActivity.this.selectedLoras.get(i);
                                    loraIds.add(lora.getId());
                                    loraNames.add(lora.getTagName());
                                    loraRates.add(lora.getLoraRate());
                                    loraTags.add(lora.getLoraTag());
                                    tagTypes.add(lora.getTagType());
                                    activateWords.add(lora.getActivateWord());
                                }
                                try {
                                    JSONArray ja = new JSONArray();
                                    for (int i = 0; i < AIPaintingActivity.this.selectedLoras.size(); i++) {
                                        LoraInfo lora = AIPaintingActivity.this.selectedLoras.get(i);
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
                        pic.setEnhance(AIPaintingActivity.this.enhance);
                        pic.setNicety(AIPaintingActivity.this.detailEnabled);
                        if (AIPaintingActivity.this.currentFunction != null) {
                            pic.setSyncImage(AIPaintingActivity.this.currentFunction.getSyncImage());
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
                        AIPaintingActivity.this.repairedPic = pic;
                        RepairedPicStore.getInstance().setRepairedPic(AIPaintingActivity.this.repairedPic);
                        RepairedPicDao.getInstance().insertPic(AIPaintingActivity.this.repairedPic);
                        // Routing: in the background the record goes to BackstageReceiver;
                        // otherwise it goes to the floating window, the in-page panel, or the
                        // result page.
                        Context context = AppTu.getInstance().getCurrentActivity();
                        if (context != AIPaintingActivity.this && !AppUtil.checkForegroundState(AIPaintingActivity.this)) {
                            intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                            AppTu.getInstance().sendBroadcast(intent, null);
                        } else if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                            FloatingViewManager.getInstance().showRepairedPic(AIPaintingActivity.this.repairedPic);
                        } else if (!UserSessionManager.isVip() && AIPaintingActivity.this.isShowDialog) {
                            AIPaintingActivity.this.successDialog.showDialog();
                        } else {
                            // The result page reads the painting from PaintingCache, so the cache
                            // is filled first.
                            Intent intent2 = new Intent(AIPaintingActivity.this, UnlockPaintingsNewActivity.class);
                            intent2.putExtra("LOOK_PAINTINGS_TYPE", 0);
                            intent2.putExtra("SHOW_AGAIN", 1);
                            List<RepairedPIC> repairedPICS = new ArrayList<>();
                            repairedPICS.add(AIPaintingActivity.this.repairedPic);
                            PaintingCache.getInstance().setPaintings(repairedPICS);
                            intent2.putExtra("type", 0);
                            intent2.putExtra("FREE_DOWNLOAD", true);
                            intent2.putExtra("FREE_LOOK", true);
                            AIPaintingActivity.this.startActivity(intent2);
                        }
                        // A new painting can start once this result has been handled.
                        isGenerating = false;
                    } else {
                        Message msg2 = AIPaintingActivity.this.mainHandler.obtainMessage();
                        msg2.obj = "图片列表为空";
                        msg2.what = 264;
                        AIPaintingActivity.this.mainHandler.sendMessage(msg2);
                    }
                    break;
                }

                // Resets the making dialog to its in-progress title and the standard hint, if the
                // dialog exists.
                case 278:
                    if (AIPaintingActivity.this.makingDialog != null) {
                        AIPaintingActivity.this.makingDialog.setProcessText("正在制作中");
                        AIPaintingActivity.this.makingDialog.updateStatus(AIPaintingActivity.this.getString(R.string.paintings_msg));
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
                        AIPaintingActivity.this.promptEditText2.setText(desc);
                        String shownPrompt = AIPaintingActivity.this.promptEditText2.getText().toString();
                        // The cursor is moved only when there is text, so an empty prompt leaves
                        // it where it is.
                        if (shownPrompt != null && shownPrompt.length() > 0) {
                            AIPaintingActivity.this.promptEditText2.setSelection(shownPrompt.length());
                        }
                    }
                    break;
                }

                // checkRandomPrompt is called directly.
                case 288:
                    AIPaintingActivity.this.checkRandomPrompt();
                    break;

                // First-make guide that highlights the make button. #99000000 is black with an
                // alpha of 0x99, which is 153/255 or 60% opacity. Taps outside the guide do not
                // dismiss it.
                case 289:
                    // 首次制作引导
                    firstMakeGuide = NewbieGuide.with(activity)
                            .setLabel("FirstMake")
                            .alwaysShow(true)
                            .addGuidePage(GuidePage.newInstance()
                                    .setBackgroundColor(Color.parseColor("#99000000"))
                                    .addHighLight(AIPaintingActivity.this.makeButton, HighLight.Shape.ROUND_RECTANGLE, 100, 15, null)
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
                                                    firstMakeGuide.remove();
                                                    firstMakeGuide.remove();
                                                    AIPaintingActivity.this.makeButton.performClick();
                                                }
                                            });
                                        }
                                    })).build();
                    firstMakeGuide.show();
                    break;

                // Result of extracting a description from an image. The extract button is enabled
                // again first.
                case 290: {
                    extractButton.setEnabled(true);
                    AIPaintingActivity.this.dismissLoadingDialog();
                    String desc3 = (String) msg.obj;
                    // An empty prompt takes the extracted text directly. A prompt that already has
                    // text asks before replacing it.
                    if (AIPaintingActivity.this.promptEditText2 != null
                            && TextUtils.isEmpty(AIPaintingActivity.this.promptEditText2.getText().toString())) {
                        AIPaintingActivity.this.promptEditText2.setText(desc3);
                        ToastUtils.showToastInApp("描述词提取成功~");
                    } else {
                        new CommonDialog(AIPaintingActivity.this, "", "当前输入框已包含描述词 ，是否替换？", "确认替换", "再确认下", new ActionCallback() {
                            @Override
                            public void onConfirm() {
                            }

                            // The replacement happens in onDismiss. onConfirm does nothing.
                            @Override
                            public void onDismiss() {
                                AIPaintingActivity.this.promptEditText2.setText(desc3);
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
                    AIPaintingActivity.this.collectLoraRecycler.setLayoutManager(ll);
                    AIPaintingActivity.setLoraAdapter(AIPaintingActivity.this, AIPaintingActivity.this.new NewPaintingLoraAdapter(AIPaintingActivity.this));
                    AIPaintingActivity.this.collectLoraRecycler.setAdapter(AIPaintingActivity.getLoraAdapter(AIPaintingActivity.this));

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
                    if (AIPaintingActivity.this.repairedPic2 != null
                            && !TextUtils.isEmpty(AIPaintingActivity.this.repairedPic2.getLoralId())) {
                        // loraGroups keeps only the loras whose model version equals the current
                        // model's version, and rows left empty are dropped. With no current model,
                        // loraGroups is left unchanged.
                        if (AIPaintingActivity.this.selectedModel != null) {
                            // 只保留与当前模型版本一致的lora
                            loraGroups.clear();
                            for (int a = 0; a < allLoraGroups.size(); a++) {
                                List<LoraInfo> loraInfos = new ArrayList<>();
                                for (int b = 0; b < allLoraGroups.get(a).size(); b++) {
                                    LoraInfo loraInfo = allLoraGroups.get(a).get(b);
                                    // A current model with an empty version keeps no lora at all.
                                    if (!TextUtils.isEmpty(AIPaintingActivity.this.selectedModel.getModelVersion())
                                            && AIPaintingActivity.this.selectedModel.getModelVersion().equals(loraInfo.getModelVersion())) {
                                        loraInfos.add(loraInfo);
                                    }
                                }
                                if (loraInfos.size() > 0) {
                                    loraGroups.add(loraInfos);
                                }
                            }
                        }
                        // The saved rates are passed as one string next to the parsed ids.
                        String loraRates = AIPaintingActivity.this.repairedPic2.getLoraRate();
                        if (!TextUtils.isEmpty(AIPaintingActivity.this.repairedPic2.getLoralId())) {
                            List<String> loraIds = new ArrayList<>();
                            try {
                                JSONArray loraArray = new JSONArray(AIPaintingActivity.this.repairedPic2.getLoralId());
                                for (int i = 0; i < loraArray.length(); i++) {
                                    // Lora ids are read back from the JSON array that the record
                                    // builders write, one object per lora with id, rate and name.
                                    // For example, [{"id":7,"rate":0.8,"name":"a"}] yields the
                                    // list ["7"]. A parse error drops all lora restoring for this
                                    // record.
                                    loraIds.add(loraArray.getJSONObject(i).optString("id"));
                                }
                                if (loraIds.size() > 0) {
                                    AIPaintingActivity.this.restoreLoraRates(loraIds, loraRates);
                                }
                            } catch (JSONException e) {
                            }
                        }
                    } else if (AIPaintingActivity.this.behaviorInfo != null && AppPrefs.getInstance().getBoolean("MAKE_RECORD")) {
                        // Behavior loras are restored only when the MAKE_RECORD preference is on,
                        // with the same version filter as above.
                        if (AIPaintingActivity.this.selectedModel != null) {
                            // 只保留与当前模型版本一致的lora
                            loraGroups.clear();
                            for (int a = 0; a < allLoraGroups.size(); a++) {
                                List<LoraInfo> loraInfos = new ArrayList<>();
                                for (int b = 0; b < allLoraGroups.get(a).size(); b++) {
                                    LoraInfo loraInfo = allLoraGroups.get(a).get(b);
                                    if (!TextUtils.isEmpty(AIPaintingActivity.this.selectedModel.getModelVersion())
                                            && AIPaintingActivity.this.selectedModel.getModelVersion().equals(loraInfo.getModelVersion())) {
                                        loraInfos.add(loraInfo);
                                    }
                                }
                                if (loraInfos.size() > 0) {
                                    loraGroups.add(loraInfos);
                                }
                            }
                        }
                        String loraRates = AIPaintingActivity.this.behaviorInfo.getLoraRate();
                        List<String> loraIds = new ArrayList<>();
                        if (!TextUtils.isEmpty(AIPaintingActivity.this.behaviorInfo.getLoraId())) {
                            try {
                                JSONArray loraArray = new JSONArray(AIPaintingActivity.this.behaviorInfo.getLoraId());
                                for (int i = 0; i < loraArray.length(); i++) {
                                    // The behavior record uses the same lora JSON array format.
                                    // Its ids are restored together with the saved rate string.
                                    loraIds.add(loraArray.getJSONObject(i).optString("id"));
                                }
                                if (loraIds.size() > 0) {
                                    AIPaintingActivity.this.restoreLoraRates(loraIds, loraRates);
                                }
                            } catch (JSONException e) {
                            }
                        }
                    }
                    // refreshForModel(true) runs whether or not any loras were restored.
                    AIPaintingActivity.this.refreshForModel(true);
                    // On the first make, the first-painting flow runs only when both
                    // isLoginRequired and isShowAdEnabled are set. Otherwise the page goes
                    // straight to setting envReady.
                    if (isFirstMake) {
                        if (AppConfig.isLoginRequired && AppConfig.isShowAdEnabled) {
                            // firstPaintFlag is set only when first-painting info exists. The
                            // model reload uses it to pick the first-painting model.
                            if (SessionState.firstPaintingInfo != null) {
                                AIPaintingActivity.firstPaintFlag = true;
                            }
                            // KEY_BOL_PAINTING_SHOWMUTI is set to false before fetchAiInfo.
                            AppPrefs.getInstance().putBoolean("KEY_BOL_PAINTING_SHOWMUTI", Boolean.FALSE);
                            AIPaintingActivity.this.fetchAiInfo();
                        } else {
                            AIPaintingActivity.this.envReady = true;
                        }
                    } else {
                        AIPaintingActivity.this.envReady = true;
                    }
                    break;
                }

                case 292:
                    AIPaintingActivity.this.loadFunctionList();
                    break;

                // A processed source bitmap arrived. It becomes both the editable bitmap and the
                // preview bitmap.
                case 293: {
                    AIPaintingActivity.this.resultBitmap = (Bitmap) msg.obj;
                    AIPaintingActivity.this.sourceBitmap = (Bitmap) msg.obj;
                    // The bitmap is saved under "repaired_befor" with a time-based name. That path
                    // becomes the original image path that the task-start code copies later.
                    AIPaintingActivity.this.originalPath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"),
                            System.currentTimeMillis() + ".png").getAbsolutePath();
                    FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, AIPaintingActivity.this.resultBitmap,
                            AIPaintingActivity.this.originalPath);
                    // The processing dialog is closed before the source image is shown.
                    deleteDialog.dismissDialog();
                    AIPaintingActivity.this.setupDoodleView();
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
                        List hiddenIds = AIPaintingActivity.this.getChannelModels(AppTu.getInstance().getChannel());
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
                    AIPaintingActivity.this.functionAdapter.notifyDataSetChanged();

                    // The redo record's control-net type becomes the default type. Non-numeric
                    // text is ignored and the previous default stays.
                    try {
                        if (AIPaintingActivity.this.repairedPic2 != null
                                && AIPaintingActivity.this.repairedPic2.getControlNetType() != null
                                && !TextUtils.isEmpty(AIPaintingActivity.this.repairedPic2.getControlNetType())) {
                            AIPaintingActivity.this.selectedIndex = Integer.parseInt(AIPaintingActivity.this.repairedPic2.getControlNetType());
                        }
                    } catch (NumberFormatException e) {
                    }
                    // With a default type other than -1, the function whose control-net type
                    // matches it is selected, and the last match wins. With -1, the built-in entry
                    // at index 0 is used.
                    if (AIPaintingActivity.this.selectedIndex != -1) {
                        for (int i = 0; i < functionList.size(); i++) {
                            if (functionList.get(i).getControlNetType().equals(String.valueOf(AIPaintingActivity.this.selectedIndex))) {
                                AIPaintingActivity.this.currentFunction = functionList.get(i);
                            }
                        }
                    } else {
                        AIPaintingActivity.this.currentFunction = functionList.get(0);
                    }

                    AIPaintingActivity.this.refreshLoraList();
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
                    // parse, but the entries parsed before it are kept. Each template list is
                    // emptied before it is filled, since this message comes again for each load.
                    if (extendFunction != null) {
                        AIPaintingActivity.this.extendInfos.clear();
                        String extaList = extendFunction.getTemplate();
                        try {
                            JSONArray jsonArray = new JSONArray(extaList);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ExtendInfo extendInfo = new Gson().fromJson(jsonObject.toString(), ExtendInfo.class);
                                AIPaintingActivity.this.extendInfos.add(extendInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // The first extend entry becomes the current extend info.
                    if (AIPaintingActivity.this.extendInfos != null && AIPaintingActivity.this.extendInfos.size() > 0) {
                        AIPaintingActivity.this.selectedExtend = AIPaintingActivity.this.extendInfos.get(0);
                        extendAdapter.notifyDataSetChanged();
                    }

                    if (sourceFunction != null) {
                        AIPaintingActivity.this.imageUrls.clear();
                        String extaList2 = sourceFunction.getTemplate();
                        try {
                            JSONArray jsonArray = new JSONArray(extaList2);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each source template entry must have "source_img_url". A missing
                                // key stops the remaining entries, and the adapter is then not
                                // refreshed.
                                AIPaintingActivity.this.imageUrls.add(jsonObject.getString("source_img_url"));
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
                        AIPaintingActivity.this.codeInfos.clear();
                        String extaList3 = codeFunction.getTemplate();
                        try {
                            JSONArray jsonArray = new JSONArray(extaList3);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                AICodeInfo codeInfo = new Gson().fromJson(jsonObject.toString(), AICodeInfo.class);
                                AIPaintingActivity.this.codeInfos.add(codeInfo);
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


        public ActivityHandler(AIPaintingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
    }
    public ISwitch switchInput;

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
                        AIPaintingActivity.this.getModelRecycler.setVisibility(View.GONE);
                    }
                    // 标签文字过长时改用网格布局
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < detailsList.size(); i++) {
                        stringBuffer.append(detailsList.get(i).getShow_word());
                    }
                    if (stringBuffer.toString().length() > 30) {
                        AIPaintingActivity.this.getModelRecycler.setLayoutManager(gridLayoutManager);
                    } else {
                        AIPaintingActivity.this.getModelRecycler.setLayoutManager(layoutManager);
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
            if (shapeItems.get(position).getEnd() == AIPaintingActivity.this.currentPage) {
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
                    AIPaintingActivity.this.centerLayoutManager.smoothScrollToPosition(AIPaintingActivity.this.shapeRecycler, new RecyclerView.State(), AIPaintingActivity.this.lastSelectedPosition, position);

                    // Both the position and the shape's getEnd value are stored; the bind check
                    // above reads only the latter.
                    AIPaintingActivity.this.lastSelectedPosition = position;
                    AIPaintingActivity.this.currentPage = shapeItems.get(position).getEnd();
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

            ExtendInfo extendInfo = AIPaintingActivity.this.extendInfos.get(position);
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
            AIPaintingActivity.this.extendInfos.get(position).equals(AIPaintingActivity.this.selectedExtend);
            if (AIPaintingActivity.this.extendInfos.get(position).equals(AIPaintingActivity.this.selectedExtend)) {
                holder.shapeLayout.setSelected(true);
                holder.shapeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.shapeLayout.setSelected(false);
                holder.shapeIcon.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExtendInfo extendInfo = AIPaintingActivity.this.extendInfos.get(position);
                    // Clicking the already selected item, or a null entry, changes nothing and
                    // avoids a full refresh.
                    if (extendInfo != null && !extendInfo.equals(AIPaintingActivity.this.selectedExtend)) {
                        AIPaintingActivity.this.selectedExtend = extendInfo;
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
            return AIPaintingActivity.this.extendInfos.size();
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

            } else {
                GlideHelper.withContext(AppTu.getInstance()).load((String) null)
                        .placeholder(R.drawable.iv_seat).into(loraHolder.paintingsImage);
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
                sharedContentLayout.setVisibility(View.VISIBLE);
            } else {
                sharedContentLayout.setVisibility(View.GONE);
            }
            this.loraItems.clear();
            this.loraItems.addAll(loraItems);
            notifyDataSetChanged();
        }

        public void setListener(LoraSelectListener listener) {
            this.listener = listener;
        }
    }

    public class SourceHolderAdapter extends RecyclerView.Adapter<SourceHolder> {
        // Read by ImageClickListener and ReplaceConfirmCallback, which live outside this class.
        public final AIPaintingActivity activity = AIPaintingActivity.this;

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(final SourceHolder sourceHolder, @SuppressLint("RecyclerView") final int position) {
            String s = AIPaintingActivity.this.imageUrls.get(position);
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
            if (AIPaintingActivity.this.firstIndex == position) {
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
            return AIPaintingActivity.this.imageUrls.size();
        }
    }
    public ImageView faceEditorImage;
    public ConstraintLayout taskLayout;
    public ConstraintLayout negativeBoxLayout;
    public int firstTabIndex;
    public int secondTabIndex;
    public List<ModelInfo> modelInfoList;
    public boolean sizeGuideShown;
    public int lastGenerateCount;
    public int colorCount;
    public int cropRequestCode;

    public class GenerateTask implements Runnable {
        public String controlNetMsg = null;
        public String maskType = null;

        /**
         * The message and mask type are pushed into the selected function here, when the task is
         * created, so anything that reads that function before run() already sees them.
         */
        public GenerateTask(String controlNetMsg, String maskType) {
            if (AIPaintingActivity.this.currentFunction != null) {
                AIPaintingActivity.this.currentFunction.setControlNeMsg(controlNetMsg);
                AIPaintingActivity.this.currentFunction.setMaskType(maskType);
            }
            this.controlNetMsg = controlNetMsg;
            this.maskType = maskType;
        }

        @Override
        public void run() {
            // More than one image costs diamonds for every extra image
            if (AIPaintingActivity.this.generateCount > 1 && UserSessionManager.getCurrentUser().getDiamonds() < (AIPaintingActivity.this.generateCount - 1) * AppConfig.maxRewardTimes) {
                // PAY_TYPE 1 opens the pay page. The order source is "DALLE制作" only when a current
                // model exists and its version matches "DALLE"; otherwise it is "制作多张".
                Intent intent = new Intent(AIPaintingActivity.this, PayVipActivity.class);
                intent.putExtra("PAY_TYPE", 1);
                if (AIPaintingActivity.this.selectedModel!=null) {
                    if (AIPaintingActivity.this.isSameString(AIPaintingActivity.this.selectedModel.getModelVersion(), "DALLE")) {
                        intent.putExtra("extra_order_from","DALLE制作");
                    } else {
                        intent.putExtra("extra_order_from","制作多张");
                    }
                }else {
                    intent.putExtra("extra_order_from","制作多张");
                }
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                return;
            }

            // Loading is posted with runOnUiThread so it reaches the UI thread whichever thread
            // runs this task.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AIPaintingActivity.this.showPaintingDialog();
                }
            });
            try {
                AIPaintingActivity.this.controlNetType = AIPaintingActivity.this.currentFunction.getControlNetType();
                // The selected list is rebuilt from the lora list each time, skipping entries it
                // already holds. The copy gets the same entries and is used only to build the JSON
                // below, so trimming it does not touch the selected list.
                AIPaintingActivity.this.selectedLoras.clear();
                AIPaintingActivity.this.currentModel = AIPaintingActivity.this.selectedModel;
                List<LoraInfo> selectedLorasCopy=new ArrayList<>();
                for (int i = 0; i <AIPaintingActivity.this.selectedLoras2.size(); i++) {
                    if(!AIPaintingActivity.this.selectedLoras.contains(AIPaintingActivity.this.selectedLoras2.get(i))){
                        AIPaintingActivity.this.selectedLoras.add(AIPaintingActivity.this.selectedLoras2.get(i));
                        selectedLorasCopy.add(AIPaintingActivity.this.selectedLoras2.get(i));

                    }

                }


                // Newlines become spaces, so a multi-line prompt is sent as one line.
                prompt = AIPaintingActivity.this.promptEditText2.getText().toString().replace("\n", " ");
                // The rows keep the submitted prompt as their describe.
                AIPaintingActivity.this.describe = prompt;
                symmetrySuffix = AIPaintingActivity.this.isSearching ? "，symmetry" : "";

                String mModelFile = null;
                String mLoraFiles;
                String executePrompts = "";
                AIPaintingActivity.this.lastPromptText = AIPaintingActivity.this.editNegativePrompt.getText().toString();
                for (int i = 0; i < detailsList.size(); i++) {
                    // Each word is prefixed with a comma, so the result starts with one: details
                    // "a" and "b" give ",a,b". An empty list gives "".
                    executePrompts += "," + detailsList.get(i).getExecute_word();
                }
                try {
                    // A model id of 12 gives {"id":12}.
                    mModelFile = "{\"id\":" + AIPaintingActivity.this.selectedModel.getId() + "}";
                    // This produces, for example, [{"id":3,"rate":0.8},{"id":5,"rate":1}]. If
                    // anything throws, mLoraFiles is null rather than partial JSON.
                    StringBuilder sb = new StringBuilder();
                    sb.append("[");
                    int count = 0; // 用于计数处理的项目数
                    for (int i=0;i<selectedLorasCopy.size();i++) {
                        LoraInfo item=selectedLorasCopy.get(i);
                        sb.append("{\"id\":").append(item.getId())
                                .append(",\"rate\":").append(item.getLoraRate()).append("}");
                        if (i < selectedLorasCopy.size() - 1) {
                            sb.append(",");
                        }
                        count++;

                        // 每处理10项就强制GC
                        if (count % 10 == 0) {
                            // After the tenth entry, i is 9 and count is 10, so the first ten
                            // entries are removed and i drops to -1; the loop's i++ then brings it
                            // to 0, which is the eleventh original entry. The comma test above
                            // runs before this removal, so it still sees the full remaining size.
                            selectedLorasCopy.subList(0, count).clear(); // 释放内存
                            i -= count;
                            count = 0;
                            System.gc();
                        }
                    }

                    selectedLorasCopy.clear(); // 处理完毕彻底清空
                    mLoraFiles = sb.append("]").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    mLoraFiles = null;
                }

                boolean syncImage = AIPaintingActivity.this.currentFunction != null ? AIPaintingActivity.this.currentFunction.getSyncImage() : false;


                AIPaintingActivity.this.imageCount = AIPaintingActivity.this.generateCount;
                String samplingMethod = null;
                // Sampling way, seed, correlation and step are sent only for VIP users; for
                // everyone else samplingMethod stays null.
                if (UserSessionManager.isVip()) {
                    samplingMethod = "{\"samplingWay\":\"" + AIPaintingActivity.this.currentSpinnerItem + "\",\"seed\":\"" + AIPaintingActivity.this.seedEdit.getText().toString() + "\",\"correlation\":" + AIPaintingActivity.this.correlationSeek.getProgress() + ",\"step\":" + AIPaintingActivity.this.brushSeekBar.getProgress() + "}";
                }
                    // sameId is kept only when all of these hold: the repaired picture has a
                    // sameId, its description is non-empty, that description is more similar to
                    // the typed prompt than AppConfig.compressionQuality, and the picture has a
                    // userId other than the current user's. In every other case it is reset to
                    // null.
                    if (AIPaintingActivity.this.repairedPic2 != null && !TextUtils.isEmpty(AIPaintingActivity.this.repairedPic2.getSameId())) {
                        boolean isDescribeDissimilar = true;
                        if (!TextUtils.isEmpty(AIPaintingActivity.this.repairedPic2.getDescribe())) {
                            DebugLog.info("当前相似度" + AppUtil.getStringSimilarity(AIPaintingActivity.this.repairedPic2.getDescribe(), AIPaintingActivity.this.promptEditText2.getText().toString()));
                            double similarity = AppUtil.getStringSimilarity(AIPaintingActivity.this.repairedPic2.getDescribe(), AIPaintingActivity.this.promptEditText2.getText().toString());
                            if (similarity > AppConfig.compressionQuality) {
                                isDescribeDissimilar = false;
                            }
                        }
                        if (!isDescribeDissimilar) {
                            if (TextUtils.isEmpty(AIPaintingActivity.this.repairedPic2.getUserId()) || AIPaintingActivity.this.repairedPic2.getUserId().equals(String.valueOf(UserSessionManager.getCurrentUser().getId()))) {
                                sameId = null;
                            } else {
                                sameId = AIPaintingActivity.this.repairedPic2.getSameId();
                            }
                        } else {
                            sameId = null;
                        }
                    } else {
                        sameId = null;
                    }

                if (AIPaintingActivity.this.repairedPic2 != null && AIPaintingActivity.this.repairedPic2.getAiDescribe() != null && AIPaintingActivity.this.repairedPic2.getDescribe().contains(prompt)) {
                    aiPrompt = AIPaintingActivity.this.repairedPic2.getAiDescribe();
                }

                // The image is decoded at full size (inSampleSize 1) and re-encoded as a JPEG at
                // quality 80 under a timestamped name. On success, the image path points at that
                // copy. On any failure, the old path is kept.
                if (AIPaintingActivity.this.originalPath != null && new File(AIPaintingActivity.this.originalPath).exists()) {
                    try {
                        BitmapFactory.Options ops = new BitmapFactory.Options();
                        ops.inSampleSize = 1;
                        Bitmap original = BitmapFactory.decodeFile(AIPaintingActivity.this.originalPath,ops);

                        File compressedFile = new File(FileUtil.getExternalOrInternalDir("repaired_befor"),
                                "compressed_" + System.currentTimeMillis() + ".jpg");
                        FileOutputStream fos = new FileOutputStream(compressedFile);
                        original.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        fos.close();
                        original.recycle();

                        // 更新路径指向压缩后的文件
                        AIPaintingActivity.this.originalPath = compressedFile.getAbsolutePath();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                System.gc();
                // Stylize progress is scaled to a fraction: a progress of 75 is sent as 0.75.
                String[] ids = MeituApi.getInstance().textToImage(AIPaintingActivity.this, (aiPrompt != null ? aiPrompt : "") + prompt, AIPaintingActivity.this.originalPath, true, AIPaintingActivity.this.currentPage, AIPaintingActivity.this.enhance, AIPaintingActivity.this.percentSeekBar.getProgress() * 0.01, AIPaintingActivity.this.selectedModel.getModelName(), AIPaintingActivity.this.detailEnabled, executePrompts, AIPaintingActivity.this.lastPromptText, mModelFile, mLoraFiles, AIPaintingActivity.this.faceEditorOn, AIPaintingActivity.this.faceRestoreOn, controlNetMsg, syncImage, AIPaintingActivity.this.faceSwapPath, null, AIPaintingActivity.this.imageCount, "绘画页面", lastSelectedIndex, columnCount, samplingMethod, sameId, AIPaintingActivity.this.regenerate, prompt, null, true, null);
                // The regenerate flag is cleared right after the request, so it applies to one
                // request only.
                AIPaintingActivity.this.regenerate = false;

                // A typed prompt becomes the task title, cut to a width of 22, and the
                // function-based title below is skipped.
                if (!TextUtils.isEmpty(prompt) && prompt != null) {
                    AIPaintingActivity.this.taskName = AppUtil.truncateToWidth(prompt, 22);
                    onTaskIdsReceived(ids);
                    return;
                }
                // Without a prompt, the title is the function name. Function 9 appends the prompt
                // field text when no extra selection is set, and function 5 appends the extend
                // info text, each after "—".
                AIPaintingActivity.this.taskName = AIPaintingActivity.this.currentFunction.getName();
                if (AIPaintingActivity.this.currentFunction != null && AIPaintingActivity.this.currentFunction.getId() == 9) {
                    if (AIPaintingActivity.this.selectedStyle == null && !TextUtils.isEmpty(AIPaintingActivity.this.promptEditText.getText().toString())) {
                        AIPaintingActivity.this.taskName = AIPaintingActivity.this.taskName + "—" + AIPaintingActivity.this.promptEditText.getText().toString();
                    }
                }

                if (AIPaintingActivity.this.currentFunction != null && AIPaintingActivity.this.currentFunction.getId() == 5) {
                    if (AIPaintingActivity.this.selectedExtend != null) {
                        AIPaintingActivity.this.taskName = AIPaintingActivity.this.taskName + "—" + AIPaintingActivity.this.selectedExtend.getText();
                    }
                }

                onTaskIdsReceived(ids);


            } catch (AppException e) {
                // The exception text is handed to the UI handler as message 264, so it is shown on
                // the handler's thread and not on this one.
                Message uiMsg = AIPaintingActivity.this.mainHandler.obtainMessage();
                uiMsg.obj = e.getMessage();
                uiMsg.what = 264;
                AIPaintingActivity.this.mainHandler.sendMessage(uiMsg);
                e.printStackTrace();

            } finally {
                System.gc();
            }
        }
    }
    public class CodeAdapter extends RecyclerView.Adapter<CodeHolder> {
        @SuppressLint("UseCompatLoadingForDrawables")
        @Override public void onBindViewHolder(CodeHolder holder, @SuppressLint("RecyclerView") final int position) {
            AICodeInfo entity = AIPaintingActivity.this.codeInfos.get(position);
            GlideHelper.withContext(AppTu.getInstance()).load(entity.getOnlyShowImgUrl()).transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.iv_seat).into(holder.imageView);
            // Labels are numbered from 1, so position 0 shows "样式1".
            holder.label.setText("样式" + (position + 1));
            // Only the item at the scroll position shows the tick and a 3dp green border. All
            // others get border color -1 and width 0, so a recycled holder does not keep a stale
            // highlight.
            if (AIPaintingActivity.this.codeIndex == position) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.cornerView.borderColor = AppTu.getInstance().getResources().getColor(R.color.green);
                holder.cornerView.borderWidth = DeviceUtils.dpToPx(3.0F);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
                holder.cornerView.borderColor = -1;
                holder.cornerView.borderWidth = 0;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Tapping the item that is already selected does nothing. Otherwise the list
                    // scrolls from the old position to the new one, the position is stored, every
                    // row is rebound, and then the chosen code is applied.
                    if (AIPaintingActivity.this.codeIndex != position) {
                        centerLayoutManager.scrollToCenter(AIPaintingActivity.this.codeList, new RecyclerView.State(), AIPaintingActivity.this.codeIndex, position);
                        AIPaintingActivity.this.codeIndex = position;
                        notifyDataSetChanged();
                        AIPaintingActivity.this.applyCodeSelection();
                    }
                }
            });
        }

        @Override public CodeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with attachToRoot false, so the RecyclerView attaches them itself.
            return new CodeHolder(inflater.inflate(R.layout.item_code_layout, parent, false));
        }
        /**
         * The item count is read from the activity's code list on every call, so the adapter
         * always reflects that list.
         */
        @Override public int getItemCount() { return AIPaintingActivity.this.codeInfos.size(); }
    }
    public class CodeHolder extends RecyclerView.ViewHolder {
        public ImageView selectIcon,imageView;
        public TextView label;
        public RLRoundCorner cornerView;
        public CodeHolder(View v) {
            super(v);
            selectIcon = v.findViewById(R.id.iv_select);
            imageView = v.findViewById(R.id.iv);
            label = v.findViewById(R.id.tv);
            cornerView = v.findViewById(R.id.iv_rlrcorner);
            selectedIcon = v.findViewById(R.id.iv_select);
            image = v.findViewById(R.id.iv);
            indexText = v.findViewById(R.id.tv);
        }


        public ImageView image, selectedIcon;
        public TextView indexText;
    }
    public int maxLength;

    public int maxLoraCount2;

    public class ShapeIconHolder extends RecyclerView.ViewHolder {

        public ImageView icon, shapeIcon;
        public TextView label;
        public ConstraintLayout shapeLayout;

        public ShapeIconHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv);
            shapeIcon = itemView.findViewById(R.id.iv_shape);
            label = itemView.findViewById(R.id.tv);
            shapeLayout = itemView.findViewById(R.id.cli_shape);
        }
    }

    public class LoraItemHolder extends RecyclerView.ViewHolder {
        public ImageView paintingsImage, selectImage, infoImage, hotImage, collectImage;

        public TextView msgText, lookText;

        public RLRoundCorner roundCorner;

        public ConstraintLayout paintingLayout, infoLayout;

        public LoraItemHolder(@NonNull View itemView) {
            super(itemView);
            infoImage = itemView.findViewById(R.id.iv_info);
            infoLayout = itemView.findViewById(R.id.con_info);
            collectImage = itemView.findViewById(R.id.iv_collect);
            paintingsImage = itemView.findViewById(R.id.iv_paintings);
            msgText = itemView.findViewById(R.id.tv_msg);
            paintingLayout = itemView.findViewById(R.id.cli_pain);
            hotImage = itemView.findViewById(R.id.iv_hot);
            roundCorner = itemView.findViewById(R.id.iv_rlrcorner);
            selectImage = itemView.findViewById(R.id.iv_select);
            lookText = itemView.findViewById(R.id.tv_look);

        }

        public static ImageView getHotImage(LoraItemHolder holder) {
            return holder.hotImage;
        }

        public static ImageView getSelectImage(LoraItemHolder holder) {
            return holder.selectImage;
        }

        public static ImageView getCollectImage(LoraItemHolder holder) {
            return holder.collectImage;
        }

        public static ConstraintLayout getInfoLayout(LoraItemHolder holder) {
            return holder.infoLayout;
        }
    }

    /**
     * Static, unlike the other holders, so it can be built without an activity instance.
     */
    public static class SelectLoraHolder extends RecyclerView.ViewHolder {

        public ImageView paintingsImage, addImage, deleteImage, reduceImage;

        public TextView msgText, currentText, lookText;

        public ConstraintLayout infoLayout;

        public SelectLoraHolder(@NonNull View itemView) {
            super(itemView);
            paintingsImage = itemView.findViewById(R.id.iv_paintings);
            msgText = itemView.findViewById(R.id.tv_msg);
            deleteImage = itemView.findViewById(R.id.iv_delete);
            infoLayout = itemView.findViewById(R.id.con_info);
            reduceImage = itemView.findViewById(R.id.iv_reduce);
            addImage = itemView.findViewById(R.id.iv_add);
            currentText = itemView.findViewById(R.id.tv_current);
            lookText = itemView.findViewById(R.id.tv_look);

        }

        public static TextView getCurrentText(SelectLoraHolder holder) {
            return holder.currentText;
        }
    }

    /**
     * Lists style items with hot or new badges, a selected border and a collect toggle. Selection
     * and collection state is read from and written to the owning activity.
     */
    public class LoraCollectAdapter extends RecyclerView.Adapter<LoraItemHolder> {

        public List<LoraInfo> loraList;

        public Activity activity;

        public AIPaintingActivity paintingActivity;

        @NonNull
        @Override
        public LoraItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paintings_item_layout3, parent, false);

            // LoraItemHolder is an inner class, so it needs an enclosing activity.
            // paintingActivity must be set before the first holder is created.
            return paintingActivity.new LoraItemHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull LoraItemHolder holder, @SuppressLint("RecyclerView") int position) {

            LoraInfo loraInfo = loraList.get(position);

            // "hot" takes precedence over "latest" when both are "1". Each branch sets visibility
            // itself, so a recycled holder never keeps a stale badge.
            if (loraInfo.getHot().equals("1")) {

                holder.hotImage.setImageResource(R.mipmap.iv_hot);
                holder.hotImage.setVisibility(View.VISIBLE);


            } else if (loraInfo.getLatest().equals("1")) {

                holder.hotImage.setImageResource(R.mipmap.iv_lora_new);
                holder.hotImage.setVisibility(View.VISIBLE);
            } else {

                holder.hotImage.setVisibility(View.GONE);
            }

            String imageUrl;

            // With an empty image URL the placeholder shows; the tag label is always set.
            if (!TextUtils.isEmpty(loraInfo.getImageUrl())) {

                // This value is used as the w_ resize parameter. The screen width is divided by 13
                // in integers before dpToPx. Example: 1080 / 13 = 83, then converted.
                int height = DeviceUtils.dpToPx(DeviceUtils.getScreenWidth() / 13);

                // URLs that already carry a resize instruction are used as they are, so they never
                // get a second processing suffix. Other URLs get a query starting with '?' asking
                // for that width, webp format and quality 80.
                if (loraInfo.getImageUrl().contains("x-oss-process=image/resize")) {

                    imageUrl = loraInfo.getImageUrl();
                } else {
                    String url = String.format("?x-oss-process=image/resize,w_%s/format,webp/quality,q_80", height);

                    imageUrl = loraInfo.getImageUrl() + url;
                }

                GlideHelper.withContext(AppTu.getInstance())
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.iv_seat)
                        .into(holder.paintingsImage);
            } else {
                GlideHelper.withContext(AppTu.getInstance()).load((String) null)
                        .placeholder(R.drawable.iv_seat).into(holder.paintingsImage);
            }
            holder.lookText.setText(loraInfo.getTagName());

            // Selection is tested with contains, so it relies on LoraInfo equality. Both branches
            // reset the border colour and width because holders are reused.
            if (paintingActivity.selectedLoras2.contains(loraList.get(position))) {
                holder.selectImage.setVisibility(View.VISIBLE);
                holder.roundCorner.borderColor = AppTu.getInstance().getResources().getColor(R.color.green);
                holder.roundCorner.borderWidth = DeviceUtils.dpToPx(3.0F);

            } else {
                holder.selectImage.setVisibility(View.GONE);
                holder.roundCorner.borderColor = Color.WHITE;
                holder.roundCorner.borderWidth = 0;

            }

            // Whether the item is collected also uses LoraInfo equality against the activity's
            // collected list.
            if (paintingActivity.collectedLoras.contains(loraInfo)) {

                holder.collectImage.setImageDrawable(AppTu.getInstance().getResources().getDrawable(R.mipmap.iv_collect));

            } else {

                holder.collectImage.setImageDrawable(AppTu.getInstance().getResources().getDrawable(R.mipmap.iv_no_collect));
            }

            // Toggles the collected state; the collection is stored per model version.
            holder.collectImage.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View view) {

                    String lora = null;

                    Gson gson = new Gson();

                    List<String> loraList = new ArrayList<>();

                    if (paintingActivity.selectedModel != null) {

                        // Collected tags for SD1.5 are stored under the bare key. Every other
                        // model version uses the key with the version appended. With no current
                        // model nothing is read, so the else branch below stores a fresh one-entry
                        // list.
                        if (paintingActivity.isSameString(paintingActivity.selectedModel.getModelVersion(), "SD1.5")) {

                            lora = AppPrefs.getInstance().getString("KEY_COLLECT_LORA");
                        } else {

                            lora = AppPrefs.getInstance().getString("KEY_COLLECT_LORA" + paintingActivity.selectedModel.getModelVersion());
                        }
                    }

                    if (!TextUtils.isEmpty(lora)) {

                        // Stored data is a JSON array of tag names. Tags, not LoraInfo objects,
                        // are the persisted identity.
                        List info = gson.fromJson(lora, new TypeToken<List<String>>() {
                        }.getType());

                        // Toggles the item. A present tag is removed, and a new one is inserted at
                        // index 0 so the newest comes first. The stored tag names and the
                        // in-memory collected list change together, so they stay in step.
                        if (info.contains(loraInfo.getTagName())) {

                            info.remove(loraInfo.getTagName());

                            paintingActivity.collectedLoras.remove(loraInfo);

                        } else {

                            info.add(0, loraInfo.getTagName());

                            paintingActivity.collectedLoras.add(0, loraInfo);

                        }

                        String filterInfo = gson.toJson(info);

                        if (loraInfo != null) {

                            // The write key comes from this item's model version, while the read
                            // key above comes from the current model.
                            if (!TextUtils.isEmpty(loraInfo.getModelVersion()) && loraInfo.getModelVersion().equals("SD1.5")) {

                                AppPrefs.getInstance().putString("KEY_COLLECT_LORA", filterInfo);
                            } else {

                                AppPrefs.getInstance().putString("KEY_COLLECT_LORA" + loraInfo.getModelVersion(), filterInfo);

                            }
                        }
                    } else {

                        loraList.add(0, loraInfo.getTagName());

                        paintingActivity.collectedLoras.add(0, loraInfo);

                        String filterInfo = gson.toJson(loraList);

                        if (loraInfo != null) {

                            if (!TextUtils.isEmpty(loraInfo.getModelVersion()) && loraInfo.getModelVersion().equals("SD1.5")) {

                                AppPrefs.getInstance().putString("KEY_COLLECT_LORA", filterInfo);
                            } else {

                                AppPrefs.getInstance().putString("KEY_COLLECT_LORA" + loraInfo.getModelVersion(), filterInfo);
                            }
                        }
                    }

                    // Eight or more collected items switch the collect strip to a two-row
                    // horizontal grid. Fewer use a single row.
                    if (paintingActivity.collectedLoras.size() >= 8) {
                        GridLayoutManager layoutManager = new GridLayoutManager(paintingActivity, 2, GridLayoutManager.HORIZONTAL, false);

                        paintingActivity.collectLoraRecycler.setLayoutManager(layoutManager);

                    } else {
                        GridLayoutManager layoutManager = new GridLayoutManager(paintingActivity, 1, GridLayoutManager.HORIZONTAL, false);

                        paintingActivity.collectLoraRecycler.setLayoutManager(layoutManager);
                    }

                    // Only the adapter returned by getLoraAdapter is refreshed here, not this one.
                    getLoraAdapter(paintingActivity).notifyDataSetChanged();
                }
            });

            holder.infoLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Opens the style's detail search by id and tag name, with the search type
                    // flag set to false.
                    Intent intent = new Intent(LoraCollectAdapter.getActivity(LoraCollectAdapter.this), LoraSearchActivity.class);
                    intent.putExtra(LoraSearchActivity.searchLoraIdKey, Integer.valueOf(loraInfo.getId()));
                    intent.putExtra(LoraSearchActivity.searchNameKey, loraInfo.getTagName());
                    intent.putExtra(LoraSearchActivity.searchTypeKey, false);
                    LoraCollectAdapter.getActivity(LoraCollectAdapter.this).startActivity(intent);
                }

            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View view) {

                    // Clicking toggles selection. Adding is refused once MAX_LORA_STACK items are
                    // selected, and a toast is shown instead.
                    if (!paintingActivity.selectedLoras2.contains(loraList.get(position))) {

                        if (paintingActivity.selectedLoras2.size() < MAX_LORA_STACK) {

                            // showLoraDescription runs before the item joins the selected list.
                            paintingActivity.showLoraDescription(loraList.get(position));

                            paintingActivity.selectedLoras2.add(loraList.get(position));

                            notifyDataSetChanged();

                            // The selected-styles adapter may not exist yet, so it is only
                            // refreshed when present.
                            if (paintingActivity.selectLoraAdapter != null) {

                                paintingActivity.selectLoraAdapter.setDatas(paintingActivity.selectedLoras2);
                            }

                            // Scrolls to the item just appended, which is always the last.
                            paintingActivity.extendRecycler2.scrollToPosition(paintingActivity.selectedLoras2.size() - 1);

                        } else {

                            ToastUtils.showToastInApp("最多叠加" + MAX_LORA_STACK + "个风格~");
                        }
                    } else {

                        // The count text is hidden whenever an item is deselected.
                        paintingActivity.countLabel.setVisibility(View.GONE);
                        paintingActivity.selectedLoras2.indexOf(loraList.get(position));

                        paintingActivity.selectedLoras2.remove(loraList.get(position));

                        notifyDataSetChanged();

                        if (paintingActivity.selectLoraAdapter != null) {

                            paintingActivity.selectLoraAdapter.setDatas(paintingActivity.selectedLoras2);
                        }

                    }
                }
            });
        }

        /**
         * Static accessor so listener code can reach the launching activity without an implicit
         * outer reference.
         */
        public static Activity getActivity(LoraCollectAdapter adapter) {
            return adapter.activity;
        }

        @Override
        public int getItemCount() {
            return loraList.size();
        }
    }

    public class ModelSpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

                // Items get no extra spacing; every offset stays zero.
                outRect.top = 0;


        }
    }

    // Image span drawn vertically centred on its text line.
    public class CenteredImageSpan extends ImageSpan {
        public CenteredImageSpan(Context context, Bitmap bitmap) {
            super(context, bitmap);
        }

        /**
         * save and restore keep the translation from leaking into later drawing on the same
         * canvas.
         */
        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            canvas.save();

            // Centres the drawable in the line box from top to bottom, ignoring the baseline.
            // Example: top 0, bottom 40, drawable height 20 gives (40 - 0 - 20) / 2 + 0 = 10.
            int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable drawable = getDrawable();
            Rect rect = drawable.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;
                // Only runs when fm is given, during measurement. It makes the line exactly as
                // tall as the drawable, shifted up by a quarter of the font height. Example: font
                // height 40 and drawable 24 give ascent -22 and descent 2, 24 in total.
                int centerY = fontHeight / 4 + drHeight / 2;
                fm.ascent = -centerY;
                fm.top = fm.ascent;
                fm.bottom = drHeight / 2 - fontHeight / 4;
                fm.descent = fm.bottom;
            }
            // The span's width is rect.right, which equals the drawable width only while its
            // bounds start at x = 0.
            return rect.right;
        }
    }

    public class Holder extends RecyclerView.ViewHolder {

        public Holder(View itemView) {
            super(itemView);

        }

    }

}
