package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.Infos.AiMotionLabelBean;
import com.obvetro.meitubao.Infos.PointsNumberInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.Infos.VideoModelInfo;
import com.obvetro.meitubao.Infos.VideoStyleInfo;
import com.obvetro.meitubao.connect.ConnectionManager;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.database.MessageDao;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PageTracker;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.socket.ResultSocketClient;
import com.obvetro.meitubao.view.VideoLibraryDialog;
import com.obvetro.meitubao.view.adapter.VideoPaintingsAdapter;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.AiMotionStyleAdapter;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.PaintingHistoryop;
import com.obvetro.meitubao.view.ui.RestoreMotionLabelAdapter;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.LoraGuideDialog;
import com.obvetro.meitubao.view.ui.dialog.NewModelDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.dialog.PointsDialog;
import com.obvetro.meitubao.view.ui.pop.ImageSourcePopup;
import com.obvetro.meitubao.view.ui.view.KeyWordAiInputView;
import com.obvetro.meitubao.view.ui.view.MyScrollVie;
import com.obvetro.meitubao.view.ui.view.PasteEditText;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides handling clicks on its own views, the activity receives label taps (onLabelClick),
 * connection messages through the listener added to ConnectionManager in onCreate and removed in
 * onDestroy, and item, holder and load callbacks from VideoPaintingsAdapter.
 */
public class AIVideoActivity extends BaseActivity implements View.OnClickListener, RestoreMotionLabelAdapter.LabelClickListener,
        MessageListener, VideoPaintingsAdapter.Listener {
    public ConstraintLayout shapeLayout;
    public Animation blinkAnimation;
    public ConstraintLayout randomSeniorLayout;
    public ConstraintLayout styleLayout;
    public ConstraintLayout moveView;
    public ConstraintLayout durationLayout;
    /**
     * Path of the image last returned by the gallery picker or the camera; it is handed to
     * startCropActivity, and only the cropped copy ever reaches selectedBitmaps.
     */
    public String pickedPath;
    public ConstraintLayout imageUploadLayout;
    public TextView imageHintText;
    public TextView uploadMsgText;
    public LoraGuideDialog aiDescribeDialog;
    public CommonDialog queueDialog;
    public ImageView integralIcon;
    /**
     * Paging cursor for fetchRecentPaintings: set to the id of the last item of each non-empty
     * page in MSG_FETCH_HISTORY and sent with the next request together with page.
     */
    public String lastPaintingId;
    public GridLayoutManager gridManager;
    public LinearLayoutManager linearManager;
    /**
     * Id of the running generation job. setTaskId writes it from the worker thread, MSG_TASK_ID
     * writes it again on the main thread, and the result callbacks and the database updates in
     * MSG_TASK_DONE and MSG_ERROR are keyed on it.
     */
    public String taskId;
    /**
     * First entry of the seed list from the last accepted success, copied onto the saved record in
     * MSG_TASK_DONE.
     */
    public String seed;
    public ConstraintLayout integralLayout;
    /**
     * keyWords and describeText both receive the prompt text captured when a GenerateTask is
     * constructed, and both are stored on the STARTED and SUCCESS records.
     */
    public String keyWords;
    public ConstraintLayout integralNotVipLayout;
    public View integralDivider;
    public String savePath;
    public TextView integralText1;
    public PaintingStatusDialog progressDialog;
    public TextView integralText2;
    public TextView integralText3;
    public ImageSourcePopup moreMenu;
    public TextView vipPriceText;
    /**
     * Record built for the last finished video; unlockDialog's confirm button and the direct
     * result screen both pass it on through PaintingCache.
     */
    public RepairedPIC fetchedPic;
    public ImageView ordinaryIcon;
    public ConstraintLayout makeLayout;
    public ImageView highIcon;
    public ConstraintLayout ordinaryLayout;
    public TextView pointsTipText;
    public ConstraintLayout highLayout;
    public TextView seniorDescribeText;
    public ConstraintLayout qualityLayout;
    public AdProgressDialog backstageDialog;
    public AiMotionStyleAdapter motionAdapter;
    /**
     * Price of one generation for the user's current tier, recomputed by refreshCostPoints.
     * generateVideo and GenerateTask compare it with the diamond balance, and both saved records
     * store it as cost and non-VIP cost.
     */
    public int costPoints;
    /**
     * JSON text built by GenerateTask with the keys ratio, modelName, styleName, style,
     * video_type, duration and hd. applyRepairedPic and MSG_FETCH_MODELS read ratio, style,
     * video_type, duration and hd back from a saved record, so these key names must stay in step
     * on both sides.
     */
    public String videoConfig;
    public ImageView image1View;
    public ImageView image2View;
    public ImageView image3View;
    public PaintingStatusDialog unlockDialog;
    public ImageView vipIcon;
    public RecyclerView imageRecycler;
    public TextView tip1View;
    public ImageView musicIcon;
    public PointsDialog pointsDialog;
    public TextView tip2View;
    public PayOrAdDialog payDialog;
    public RecyclerView paintingsRecycler;
    public TextView tip3View;
    public MyScrollVie scrollView;
    public PasteEditText inputEditText;
    public LoadingDialog2 eraseDialog;
    /**
     * locationX and locationY hold the window position of floatingLayout, measured once after the
     * first layout pass in initViews, and are passed to MeituApi.generateVideo with every submit.
     */
    public int locationX;
    public ExecuteDialog waitDialog;
    public int locationY;
    public KeyWordAiInputView keywordInputView;
    /**
     * Painting this screen was opened from (the date extra) or whose config was pasted from the
     * clipboard. It seeds the prompt, settings and images, and GenerateTask reads it to decide
     * sameId and whether to reuse its AI text.
     */
    public RepairedPIC resultPic;
    /**
     * Tier key into the model's cost JSON, either tuqu_new_vip or tuqu_new_not_vip;
     * refreshVideoModeUi uses it to decide whether high quality is offered for the current
     * duration.
     */
    public String pointsTag;
    public ConstraintLayout addImageLayout;
    /**
     * Record taken from RepairedPicStore when the screen is opened with a JUMP_TYPE extra; its
     * database row is deleted once the replacement task id arrives in MSG_TASK_ID.
     */
    public RepairedPIC replacedPic;
    public ConstraintLayout imageUpdateLayout;
    public UpdateNumberBroadcast updateReceiver;
    public LinearLayout modelContainer;
    public LayoutInflater inflater;
    public TextView aiText;
    public String describeText;
    public ImageView aiInputIcon;
    public ImgAdapter imgAdapter;
    public CenterLayoutManager centerManager;
    /**
     * Display name taken from the model's showName JSON in GenerateTask, written as the model name
     * of both saved records when not null.
     */
    public String modelNameKey;
    public CenterLayoutManager shapeManager;
    public VideoPaintingsAdapter paintingsAdapter;
    public CenterLayoutManager styleManager;
    public View messagePointView;
    /**
     * Counter for videoMsgRunnable, reset to 0 by startFetchResult before the loop is posted.
     */
    public int pollCount;
    public TextView modelDescText;
    public RecyclerView shapeRecycler;
    public TextView makeButton;
    public RecyclerView styleRecycler;
    public RecyclerView durationRecycler;
    /**
     * Ratio string picked in the shape list, such as 16:9. ShapeAdapter.setShapes replaces it with
     * the first offered ratio whenever the current model does not offer it.
     */
    public String selectedRatio;
    public ConstraintLayout floatingLayout;
    public TextView titleMusicView;
    public final int REQUEST_MESSAGE_CENTER = 4145;
    /**
     * Link id carried over from resultPic when remaking another user's work. GenerateTask decides
     * it anew on each submit; it is sent with the request and stored on both records.
     */
    public String sameId = null;
    /**
     * MSG_TEMPLATE_FAILED and REQUEST_CROP share the value 258; handler messages and activity
     * results travel on separate channels, so only equal values among the MSG_ constants
     * themselves meet in handleMessage.
     */
    public final int MSG_TEMPLATE_FAILED = 258;
    /**
     * Paths of copies of the uploaded start and end images in the repaired_befor directory, made
     * in MSG_TASK_ID. MSG_TASK_DONE uses startImagePath as the cover and both paths as the
     * record's start and end images.
     */
    public String startImagePath = null;
    public String endImagePath = null;
    /**
     * Id of the last random prompt; each fetchRandomSeniorText call sends it and stores the id
     * that comes back, starting from 0.
     */
    public String cueId = "0";
    /**
     * Holders whose preview video is running, keyed by adapter position. The scroll listener,
     * onPause and onResume walk it to release, pause or restart playback, and onHolderReady adds
     * to it.
     */
    public Map<Integer, VideoPaintingsAdapter.Holder> holderMap = new HashMap<>();
    /**
     * Handler message codes. MSG_QUEUE_COUNT equals MSG_QUEUE_WAIT, MSG_TASK_DONE equals
     * MSG_QUEUE_COUNT2 and MSG_ERROR equals MSG_ERROR2, so a message sent under either name of a
     * pair reaches the same case.
     */
    public final int MSG_QUEUE_COUNT = 262;
    public final int MSG_TASK_DONE = 263;
    public final int MSG_ERROR = 264;
    public final int MSG_TASK_ID = 265;
    public final int MSG_QUEUE_POS = 273;
    public final int MSG_PROCESSING = 274;
    public final int MSG_SENSITIVE = 275;
    public final int MSG_PROGRESS = 278;
    /**
     * Created during construction, which Android runs on the main thread, so the handler binds to
     * the main looper and every handleMessage case may touch views.
     */
    public final ActivityHandler messageHandler = new ActivityHandler(this);
    /**
     * Set to the task id of the first accepted success, so onSuccess drops repeat callbacks for
     * the same task; it starts as the literal text null.
     */
    public String lastTaskId = "null";
    /**
     * Set when the user confirms or cancels the progress dialog and reset to false after a result
     * or a failure has been handled.
     */
    public boolean backgroundRequested = false;
    /**
     * True while a page of recent paintings is being fetched; it keeps onScrolled from starting a
     * second request and is cleared by MSG_FETCH_HISTORY or by an AppException in
     * fetchRecentPaintings.
     */
    public boolean isLoading = false;
    /**
     * Uploaded images in order: index 0 is the start image, index 1 the end image. The add button
     * hides once the model's limit is reached, and refreshImageLayout drops index 1 for models
     * without an end image.
     */
    public List<Bitmap> selectedBitmaps = new ArrayList<>();
    public int shapeIndex = 0;
    public int durationIndex = -1;
    public ShapeAdapter shapeAdapter = new ShapeAdapter();
    public DurationAdapter durationAdapter = new DurationAdapter();
    /**
     * Next page to request, starting at 1; MSG_FETCH_HISTORY replaces the list for page 1, appends
     * for later pages, and increments this only for non-empty pages.
     */
    public int page = 1;
    /**
     * Selected duration in seconds; 0 means none yet, in which case refreshModelDetails takes the
     * first duration the model offers. It also forms the basic_ and hr_ price keys, for example
     * basic_5.
     */
    public int duration = 0;
    /**
     * Whether high quality is chosen; it only changes the price and the request when the model's
     * getEnableHr is true.
     */
    public boolean highQuality = false;
    /**
     * Model whose options are shown; applyVideoModel falls back to the first model of the first
     * row when nothing has chosen one yet.
     */
    public VideoModelInfo.ObjDTO currentModel = null;
    /**
     * AI-written prompt text from the keyword input or from resultPic; GenerateTask puts it before
     * the user's prompt, and MSG_TASK_ID stores it on the record and then clears it.
     */
    public String aiDescribe = "";
    public List<AiMotionLabelBean> motionLabels = new ArrayList<>();
    /**
     * True while the blink animation runs, so onTextEdited does not restart it mid-cycle.
     */
    public boolean blinking = false;
    /**
     * Models split into rows by getRow; each inner list becomes one horizontal RecyclerView in
     * modelContainer.
     */
    public List<List<VideoModelInfo.ObjDTO>> modelGroups = new ArrayList<>();
    public final int MSG_RANDOM_CUE = 280;
    public final int MSG_FETCH_DONE = 4375;
    /**
     * While true, progress and status callbacks leave the dialog's process text alone, so the
     * video hint set by videoMsgRunnable stays visible.
     */
    public boolean showingVideoMsg = false;
    // Shows the video hint in the progress dialog once a second, three times
    public Runnable videoMsgRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace from startFetchResult with pollCount 0: the run at 0 s makes it 1 and the run
            // at 1 s makes it 2, and both set the hint and reschedule; the run at 2 s makes it 3,
            // clears showingVideoMsg and ends the loop.
            pollCount++;
            if (pollCount < 3) {
                messageHandler.postDelayed(this, 1000L);
                progressDialog.setProcessText(getString(R.string.video_msg));
            } else {
                showingVideoMsg = false;
            }
        }
    };
    public int maxLength = 2048;
    public boolean pendingFlag = false;
    /**
     * Chooses how a foreground result is shown: false opens UnlockPaintingsNewActivity directly,
     * true shows unlockDialog instead.
     */
    public boolean fromDialog = false;
    /**
     * Request codes for startActivityForResult; picker, camera and crop results all come back
     * through onActivityResult.
     */
    public final int REQUEST_PICK = 256;
    public final int REQUEST_CAMERA = 257;
    public final int REQUEST_CROP = 258;
    public final int MSG_ROUTE_PICK = 261;
    public final int MSG_QUEUE_WAIT = 262;
    public final int MSG_QUEUE_COUNT2 = 263;
    public final int MSG_ERROR2 = 264;
    /**
     * MSG_FETCH_MODELS carries a VideoModelInfo, MSG_FETCH_LIST the error text of a failed model
     * fetch, and MSG_FETCH_HISTORY one page as a list of RepairedPIC.
     */
    public final int MSG_FETCH_MODELS = 322;
    public final int MSG_FETCH_LIST = 323;
    public final int MSG_FETCH_HISTORY = 324;

    /**
     * Runs on its own thread, started from the random prompt button, because MeituApi makes a
     * blocking network call. The returned JSON gives the next cueId and the prompt content, which
     * goes to the main thread as MSG_RANDOM_CUE to fill the input. A null response changes
     * nothing; an AppException is shown as a toast through FetchFailTask on the UI thread, and any
     * other failure is only printed.
     */
    private void fetchRandomSeniorText() {
        try {
            String response = MeituApi.getInstance().getRandomCueWordByTheme(cueId);
            if (response != null) {
                JSONObject object = new JSONObject(response);
                // cueId is stored before the message is sent, so the next tap sends this id even
                // if the text never reaches the view.
                cueId = object.getString("id");
                Message msg = messageHandler.obtainMessage();
                msg.what = MSG_RANDOM_CUE;
                msg.obj = object.getString("content");
                messageHandler.sendMessage(msg);
            }
        } catch (AppException e) {
            runOnUiThread(new FetchFailTask(this, e));
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the membership page with a slide-in transition; type and way go out as the PAY_TYPE
     * and extra_order_from extras, where way is a label for the entry point, such as the current
     * model name.
     */
    public void openVipPage(int type, String way) {
        Intent intent = new Intent(this, PayVipActivity.class);
        intent.putExtra("PAY_TYPE", type);
        intent.putExtra("extra_order_from", way);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    /**
     * Called by ConnectionManager once the listener is added in onCreate; it re-reads the unread
     * state from MessageDao to show or hide the red dot, and any exception leaves the dot as it
     * was.
     */
    @Override
    public void onMessageReceived() {
        try {
            if (MessageDao.getInstance().hasUnreadMessages()) {
                messagePointView.setVisibility(View.VISIBLE);
            } else {
                messagePointView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Prices the current model for both tiers and stores the one for the user's tier in
     * costPoints. getCostPoints holds a JSON object whose tuqu_new_not_vip and tuqu_new_vip
     * entries each map basic_<seconds> and, for high quality, hr_<seconds> to a point count.
     * Example: {"tuqu_new_not_vip":{"basic_5":20,"hr_5":40},"tuqu_new_vip":{"basic_5":10}} with
     * duration 5 and high quality on an HR-enabled model gives noneVip 40 and vip 0, because the
     * missing hr_5 counts as 0 rather than falling back to basic_5. Missing or malformed JSON
     * prices at 0.
     */
    @SuppressLint("DefaultLocale")
    public final void refreshCostPoints() {
        // pointsTag is refreshed here as well as in onUserUpdated, so refreshVideoModeUi, which
        // runs after this in refreshModelDetails, reads the current tier.
        if (UserSessionManager.isVip()) {
            pointsTag = "tuqu_new_vip";
        } else {
            pointsTag = "tuqu_new_not_vip";
        }
        VideoModelInfo.ObjDTO model = this.currentModel;
        if (model != null) {
            int noneVip = 0;
            if (!TextUtils.isEmpty(model.getCostPoints())) {
                try {
                    // The result of this parse is discarded; it only makes a malformed cost string
                    // throw before the tier lookup, which lands in the catch with a price of 0.
                    new JSONObject(model.getCostPoints());
                    String number2 = new JSONObject(model.getCostPoints()).optString("tuqu_new_not_vip");
                    if (!TextUtils.isEmpty(number2)) {
                        JSONObject video = new JSONObject(number2);
                        if (video.has("basic_" + duration)) {
                            noneVip = video.optInt("basic_" + duration);
                        }
                    }
                } catch (JSONException e) {
                    noneVip = 0;
                }
            }
            // High quality replaces the basic price instead of adding to it: the value is reset
            // first, so a model without an hr_ key for this duration prices at 0.
            if (model.getEnableHr() && highQuality) {
                noneVip = 0;
                if (!TextUtils.isEmpty(model.getCostPoints())) {
                    try {
                        new JSONObject(model.getCostPoints());
                        String number2 = new JSONObject(model.getCostPoints()).optString("tuqu_new_not_vip");
                        if (!TextUtils.isEmpty(number2)) {
                            JSONObject video = new JSONObject(number2);
                            if (video.has("hr_" + duration)) {
                                noneVip = video.optInt("hr_" + duration);
                            }
                        }
                    } catch (JSONException e) {
                        noneVip = 0;
                    }
                }
            }

            int vip = 0;
            if (!TextUtils.isEmpty(model.getCostPoints())) {
                try {
                    new JSONObject(model.getCostPoints());
                    String number2 = new JSONObject(model.getCostPoints()).optString("tuqu_new_vip");
                    if (!TextUtils.isEmpty(number2)) {
                        JSONObject video = new JSONObject(number2);
                        if (video.has("basic_" + duration)) {
                            vip = video.optInt("basic_" + duration);
                        }
                    }
                } catch (JSONException e) {
                    vip = 0;
                }
            }
            if (model.getEnableHr() && highQuality) {
                vip = 0;
                if (!TextUtils.isEmpty(model.getCostPoints())) {
                    try {
                        new JSONObject(model.getCostPoints());
                        String number2 = new JSONObject(model.getCostPoints()).optString("tuqu_new_vip");
                        if (!TextUtils.isEmpty(number2)) {
                            JSONObject video = new JSONObject(number2);
                            if (video.has("hr_" + duration)) {
                                vip = video.optInt("hr_" + duration);
                            }
                        }
                    } catch (JSONException e) {
                        vip = 0;
                    }
                }
            }

            if (UserSessionManager.isVip()) {
                costPoints = vip;
            } else {
                costPoints = noneVip;
            }
            // updatePoints gets both prices because the non-member view also advertises the member
            // price.
            updatePoints(vip, noneVip);
            // The shortfall hint appears only when a user is loaded and their diamond balance is
            // below the price; with no user it stays hidden.
            if (UserSessionManager.getCurrentUser() != null && UserSessionManager.getCurrentUser().getDiamonds() < costPoints) {
                pointsTipText.setVisibility(View.VISIBLE);
            } else {
                pointsTipText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lays out the uploaded images for the current model and does nothing when no model is set. A
     * model with an end image shows two images side by side at full width with the add button
     * hidden, or one half-width image with the add button shown. A model without an end image
     * keeps at most the first image: with one, the add button hides and a second image left over
     * from an earlier model is removed; with none, the add button shows.
     */
    public final void refreshImageLayout() {
        VideoModelInfo.ObjDTO model = this.currentModel;
        if (model != null) {
            if (model.getEndImage()) {
                if (selectedBitmaps.size() > 1) {
                    gridManager.setSpanCount(2);
                    addImageLayout.setVisibility(View.GONE);
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(imageUpdateLayout);
                    // Percent width of the image RecyclerView inside imageUpdateLayout: 1.0 leaves
                    // room for two columns and 0.5 is used for a single image. The ConstraintSet
                    // is cloned from the live layout so its other constraints survive applyTo.
                    constraintSet.constrainPercentWidth(R.id.recy_img, 1.0f);
                    constraintSet.applyTo(imageUpdateLayout);
                } else {
                    gridManager.setSpanCount(1);
                    addImageLayout.setVisibility(View.VISIBLE);
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(imageUpdateLayout);
                    constraintSet.constrainPercentWidth(R.id.recy_img, 0.5f);
                    constraintSet.applyTo(imageUpdateLayout);
                }
            } else if (!selectedBitmaps.isEmpty()) {
                gridManager.setSpanCount(1);
                addImageLayout.setVisibility(View.GONE);
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(imageUpdateLayout);
                constraintSet.constrainPercentWidth(R.id.recy_img, 0.5f);
                constraintSet.applyTo(imageUpdateLayout);
                if (selectedBitmaps.size() > 1) {
                    if (selectedBitmaps != null && selectedBitmaps.size() > 1) {
                        // Removing index 1 is enough here because the list holds at most a start
                        // and an end image.
                        selectedBitmaps.remove(1);
                        imgAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                gridManager.setSpanCount(1);
                addImageLayout.setVisibility(View.VISIBLE);
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(imageUpdateLayout);
                constraintSet.constrainPercentWidth(R.id.recy_img, 0.5f);
                constraintSet.applyTo(imageUpdateLayout);
            }
        }
    }

    /**
     * Appends whichever of the two decoded images exist after any images already present, then
     * re-lays out and redraws. It runs on the main thread, posted there by the background loaders.
     */
    public final void addStartEndImages(Bitmap start, Bitmap end) {
        if (start != null) {
            selectedBitmaps.add(start);
        }
        if (end != null) {
            selectedBitmaps.add(end);
        }
        refreshImageLayout();
        imgAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the model rows and applies restored settings. One horizontal RecyclerView with its
     * own ModelAdapter is created per entry of modelGroups, replacing any earlier rows. ratio,
     * durationValue and hd are written to selectedRatio, duration and highQuality before
     * refreshModelDetails runs, so the shape and duration adapters keep them when the model offers
     * them. A null currentModel falls back to the first model of the first row, so modelGroups
     * must hold at least one non-empty row here.
     */
    public final void applyVideoModel(String ratio, int durationValue, boolean hd, String styleKey) {
        if (this.currentModel == null) {
            this.currentModel = modelGroups.get(0).get(0);
        }
        modelContainer.removeAllViews();
        for (int i = 0; i < modelGroups.size(); i++) {
            RecyclerView recyclerView = new RecyclerView(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new ModelSpaceItemDecoration(5));
            ModelAdapter modelAdapter = new ModelAdapter();
            modelAdapter.setModels(modelGroups.get(i));
            recyclerView.setAdapter(modelAdapter);
            modelContainer.addView(recyclerView);
        }
        this.selectedRatio = ratio;
        duration = durationValue;
        highQuality = hd;
        VideoModelInfo.ObjDTO model = this.currentModel;
        if (model != null) {
            if (!TextUtils.isEmpty(model.getVideoStyle())) {
                try {
                    JSONArray jsonArray = new JSONArray(this.currentModel.getVideoStyle());
                    List<VideoStyleInfo> styles = new ArrayList<>();
                    // index picks the preset style: the position whose style equals styleKey, or 0
                    // when none matches; if several entries match, the last one wins.
                    int index = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        VideoStyleInfo styleInfo = new VideoStyleInfo(jsonObject.optString("name"),
                                jsonObject.optString("style"), jsonObject.optString("description"),
                                jsonObject.optString("pic_path"), jsonObject.optString("video_path"));
                        if (!TextUtils.isEmpty(styleKey) && !TextUtils.isEmpty(styleInfo.getStyle()) && styleKey.equals(styleInfo.getStyle())) {
                            index = i;
                        }
                        styles.add(styleInfo);
                    }
                    if (!styles.isEmpty()) {
                        styleLayout.setVisibility(View.VISIBLE);
                        motionAdapter.updateData(styles, index);
                    } else {
                        styleLayout.setVisibility(View.GONE);
                    }
                    // Scrolls even when index is 0, which simply leaves the list at its start.
                    styleRecycler.scrollToPosition(index);
                } catch (JSONException e) {
                    styleLayout.setVisibility(View.GONE);
                }
            } else {
                styleLayout.setVisibility(View.GONE);
            }
        }
        // refreshModelDetails must follow the style update because it recomputes ratio, duration,
        // price and quality for the model; durationAdapter is redrawn afterwards so the restored
        // duration is marked.
        refreshModelDetails();
        durationAdapter.notifyDataSetChanged();
    }

    /**
     * Brings every option area in line with currentModel, which must not be null. Each row adapter
     * redraws so the green border moves to the new model, and the row holding it scrolls it 130
     * pixels from the start; rows that hold it first or not at all (index -1) go back to position
     * 0. Description, image hints, ratios and durations come from the model's fields, then price,
     * image layout and quality are refreshed in that order, each depending on the reconciled
     * duration.
     */
    public final void refreshModelDetails() {
        int childCount = modelContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RecyclerView recyclerView = (RecyclerView) modelContainer.getChildAt(i);
            ModelAdapter adapter = (ModelAdapter) recyclerView.getAdapter();
            adapter.notifyDataSetChanged();
            int index = adapter.indexOfModel(currentModel);
            if (index > 0) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 130);
            } else {
                recyclerView.scrollToPosition(0);
            }
        }
        if (!TextUtils.isEmpty(currentModel.getDescription())) {
            modelDescText.setVisibility(View.VISIBLE);
            String description = null;
            try {
                JSONObject number = new JSONObject(currentModel.getDescription());
                // getDescription is JSON; only the part of its tuqu entry before the first comma
                // is shown. When parsing fails or tuqu is empty the view stays visible with its
                // previous text.
                if (!TextUtils.isEmpty(number.optString("tuqu"))) {
                    description = number.optString("tuqu").split(",")[0];
                }
            } catch (JSONException e) {
            }
            if (!TextUtils.isEmpty(description)) {
                modelDescText.setText(description);
            }
        } else {
            modelDescText.setVisibility(View.GONE);
        }
        if (!currentModel.getStartImage() && !currentModel.getEndImage()) {
            imageUploadLayout.setVisibility(View.GONE);
        } else {
            imageUploadLayout.setVisibility(View.VISIBLE);
            if (currentModel.getStartImage() && currentModel.getEndImage()) {
                imageHintText.setText("（可选，最多可上传2张图）");
            } else {
                imageHintText.setText("（可选，最多可上传1张图）");
            }
        }
        if (!TextUtils.isEmpty(currentModel.getVideoPercent())) {
            // getVideoPercent is a comma list of ratio strings; each gets its icon, and any ratio
            // not named here uses the same icon as 15:10. Example: "16:9,1:1" gives two items with
            // iv_shape_9 and iv_shape_3.
            String[] videoP = currentModel.getVideoPercent().split(",");
            List<ShapeItem> shapeItems = new ArrayList<>();
            for (int i = 0; i < videoP.length; i++) {
                if (videoP[i].equals("16:9")) {
                    shapeItems.add(new ShapeItem(videoP[i], R.mipmap.iv_shape_9));
                } else if (videoP[i].equals("9:16")) {
                    shapeItems.add(new ShapeItem(videoP[i], R.mipmap.iv_shape_8));
                } else if (videoP[i].equals("1:1")) {
                    shapeItems.add(new ShapeItem(videoP[i], R.mipmap.iv_shape_3));
                } else if (videoP[i].equals("5:2")) {
                    shapeItems.add(new ShapeItem(videoP[i], R.mipmap.iv_shape_10));
                } else if (videoP[i].equals("4:5")) {
                    shapeItems.add(new ShapeItem(videoP[i], R.mipmap.iv_shape_11));
                } else if (videoP[i].equals("4:3")) {
                    shapeItems.add(new ShapeItem(videoP[i], R.mipmap.iv_shape_5));
                } else if (videoP[i].equals("5:3")) {
                    shapeItems.add(new ShapeItem(videoP[i], R.mipmap.iv_shape_13));
                } else if (videoP[i].equals("15:10")) {
                    shapeItems.add(new ShapeItem(videoP[i], R.mipmap.iv_shape_17));
                } else {
                    shapeItems.add(new ShapeItem(videoP[i], R.mipmap.iv_shape_17));
                }
            }
            shapeAdapter.setShapes(shapeItems);
            shapeLayout.setVisibility(View.VISIBLE);
        } else {
            shapeLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(currentModel.getVideoDuration())) {
            // getVideoDuration is a comma list of whole seconds, and each entry goes through
            // Integer.parseInt, which throws on anything else. The length check matters for text
            // made only of commas: "," splits into an empty array and the duration area hides.
            String[] videoD = currentModel.getVideoDuration().split(",");
            List<Integer> durations = new ArrayList<>();
            if (videoD.length > 0) {
                // A restored duration is kept here; setDurations then replaces it with the first
                // entry if the model does not offer it.
                if (duration == 0) {
                    duration = Integer.parseInt(videoD[0]);
                }
                for (int i = 0; i < videoD.length; i++) {
                    durations.add(Integer.valueOf(videoD[i]));
                }
                durationAdapter.setDurations(durations, videoD[0]);
                durationLayout.setVisibility(View.VISIBLE);
            } else {
                durationLayout.setVisibility(View.GONE);
            }
        } else {
            durationLayout.setVisibility(View.GONE);
        }
        refreshCostPoints();
        refreshImageLayout();
        refreshVideoModeUi();
    }

    /**
     * Sets currentModel to the first model, in row order, whose model name equals modelName; null
     * or no match leaves the current choice unchanged, so an empty name read from a config keeps
     * the current model.
     */
    public final void selectModelByName(String modelName) {
        if (modelName != null) {
            List<List<VideoModelInfo.ObjDTO>> groups = this.modelGroups;
            if (groups != null) {
                for (List<VideoModelInfo.ObjDTO> group : groups) {
                    for (VideoModelInfo.ObjDTO item : group) {
                        if (item != null && item.getModelName().equals(modelName)) {
                            currentModel = item;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the price area from the two tier prices; nothing changes when no model is selected.
     * For members, a positive member price shows the divider, the non-member price and the member
     * price, while zero shows the free-for-members text alone; the non-member promo line is hidden
     * either way. For non-members, the promo line shows when the user has recharged points or
     * AppConfig.isFavoriteEnabled is set, vipPriceText gets the member price or the free text, and
     * integralText3 shows the non-member cost.
     */
    @SuppressLint("DefaultLocale")
    public final void updatePoints(int vipPoints, int notVipPoints) {
        if (currentModel != null) {
            if (UserSessionManager.isVip()) {
                integralNotVipLayout.setVisibility(View.GONE);
                if (vipPoints > 0) {
                    integralIcon.setVisibility(View.VISIBLE);
                    integralIcon.setImageDrawable(getResources().getDrawable(R.mipmap.iv_integral_more));
                    integralLayout.setBackground(getResources().getDrawable(R.drawable.act_painting_integral_bg));
                    integralDivider.setVisibility(View.VISIBLE);
                    integralText1.setVisibility(View.VISIBLE);
                    integralText2.setVisibility(View.VISIBLE);
                    integralText3.setVisibility(View.VISIBLE);
                    integralText2.setText("" + notVipPoints);
                    integralText3.setText(String.format("%d积分", vipPoints));
                } else {
                    integralIcon.setVisibility(View.VISIBLE);
                    integralIcon.setImageDrawable(getResources().getDrawable(R.mipmap.iv_integral_more2));
                    integralLayout.setBackground(getResources().getDrawable(R.drawable.act_painting_integral_bg2));
                    integralDivider.setVisibility(View.GONE);
                    integralText1.setVisibility(View.GONE);
                    integralText2.setVisibility(View.VISIBLE);
                    integralText3.setVisibility(View.GONE);
                    integralText2.setText("会员免积分");
                }
            } else {
                if (UserSessionManager.getCurrentUser() != null && UserSessionManager.getCurrentUser().isPointRecharged()) {
                    integralNotVipLayout.setVisibility(View.VISIBLE);
                } else if (AppConfig.isFavoriteEnabled) {
                    integralNotVipLayout.setVisibility(View.VISIBLE);
                } else {
                    integralNotVipLayout.setVisibility(View.GONE);
                }
                integralIcon.setVisibility(View.VISIBLE);
                integralIcon.setImageDrawable(getResources().getDrawable(R.mipmap.iv_integral_more));
                integralLayout.setBackground(getResources().getDrawable(R.drawable.act_painting_integral_bg));
                integralDivider.setVisibility(View.VISIBLE);
                integralText1.setVisibility(View.GONE);
                integralText2.setVisibility(View.GONE);
                integralText3.setVisibility(View.VISIBLE);
                if (vipPoints > 0) {
                    vipPriceText.setText(String.format("会员价%d积分", vipPoints));
                } else {
                    vipPriceText.setText("会员免积分");
                }
                integralText3.setText(String.format("消耗%d积分", notVipPoints));
            }
        }
    }

    /**
     * Opens a tapped painting from the recent list. Any open CommunityPaintingsActivity is
     * finished first so only the new one stays, and the picture travels through PaintingCache as a
     * one-item list instead of intent extras.
     */
    @Override
    public void onItemClick(RepairedPIC repairedPIC, int pos) {
        AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.CommunityPaintingsActivity");
        Intent intent = new Intent(this, CommunityPaintingsActivity.class);
        List<RepairedPIC> list = new ArrayList<>();
        list.add(repairedPIC);
        PaintingCache.getInstance().setList(list);
        startActivity(intent);
    }

    /**
     * Dims the screen while the prompt history popup is open (0.5) and restores it (1.0) when a
     * label is chosen or the popup closes. FLAG_DIM_BEHIND is added on every call and is not
     * cleared here.
     */
    public final void setWindowAlpha(Float alpha) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = alpha;
        getWindow().setAttributes(attributes);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Checks the input for the model, then submits on the thread pool. Model id 5 needs an image
     * or a prompt, id 7 needs an image, and every other model needs a prompt. A balance below
     * costPoints opens the pay dialog; a job already running (AppConfig.isOfflineCacheEnabled) shows the
     * waiting dialog instead.
     */
    public final void generateVideo() throws IOException, JSONException {
        // A job flagged as running in AppConfig.isOfflineCacheEnabled blocks a new submit; the
        // MSG_ERROR case clears the flag.
        if (!AppConfig.isOfflineCacheEnabled) {
            // Needs a logged-in user; the same balance check is repeated on the worker thread in
            // GenerateTask.run.
            if (costPoints <= UserSessionManager.getCurrentUser().getDiamonds()) {
                VideoModelInfo.ObjDTO model = this.currentModel;
                // With no model selected the input checks are skipped and the job is submitted
                // without them.
                if (model != null) {
                    if (model.getId().intValue() == 5) {
                        if (selectedBitmaps.isEmpty() && TextUtils.isEmpty(inputEditText.getText().toString())) {
                            ToastUtils.showToastInApp("请输入描述词");
                            return;
                        }
                    } else if (this.currentModel.getId().intValue() == 7) {
                        if (selectedBitmaps.isEmpty()) {
                            ToastUtils.showToastInApp("该模型需要上传图片制作，请先上传图片后再制作哦~");
                            return;
                        }
                    } else if (TextUtils.isEmpty(inputEditText.getText().toString())) {
                        ToastUtils.showToastInApp("请输入描述词");
                        return;
                    }
                }
                // GenerateTask's constructor runs here on the main thread and captures the prompt
                // text before the work moves to the pool.
                ThreadPoolOperator.getInstance().execute(new GenerateTask());
            } else {
                payDialog.showDialog(false);
            }
        } else {
            ExecuteDialog dialog = waitDialog;
            if (dialog != null) {
                dialog.showDialog();
            }
        }
    }

    /**
     * Reached through UpdateNumberBroadcast. Only the tier key changes here; the shown prices are
     * recomputed on the next refreshCostPoints, for example in onResume.
     */
    @Override
    public void onUserUpdated() {
        if (UserSessionManager.isVip()) {
            pointsTag = "tuqu_new_vip";
        } else {
            pointsTag = "tuqu_new_not_vip";
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, so the error and result paths can each
     * call this more than once.
     */
    public final void dismissProgress() {
        PaintingStatusDialog dialog = progressDialog;
        if (dialog != null && dialog.isDialogShowing()) {
            progressDialog.dismissDialog();
        }
    }

    /**
     * Binds the views of act_aivideo and attaches click handling, so it must run after
     * setContentView and before initData, which uses these fields.
     */
    public final void initViews() {
        integralIcon = (ImageView) findViewById(R.id.iv_integral_more);
        moveView = (ConstraintLayout) findViewById(R.id.moved_view);
        integralNotVipLayout = (ConstraintLayout) findViewById(R.id.cli_pay_integral_notvip);
        integralNotVipLayout.setOnClickListener(this);
        integralLayout = (ConstraintLayout) findViewById(R.id.cli_pay_integral);
        integralLayout.setOnClickListener(this);
        integralDivider = findViewById(R.id.view_lin);
        integralText1 = (TextView) findViewById(R.id.tv_pay_integral);
        integralText2 = (TextView) findViewById(R.id.tv_pay_integral2);
        integralText3 = (TextView) findViewById(R.id.tv_pay_integral3);
        vipPriceText = (TextView) findViewById(R.id.tv_pay_integral4);
        paintingsRecycler = (RecyclerView) findViewById(R.id.recy_video);
        findViewById(R.id.tv_history).setOnClickListener(this);
        randomSeniorLayout = (ConstraintLayout) findViewById(R.id.cli_random_senior);
        randomSeniorLayout.setOnClickListener(this);
        aiText = (TextView) findViewById(R.id.tv_ai);
        aiInputIcon = (ImageView) findViewById(R.id.iv_aiInput);
        keywordInputView = (KeyWordAiInputView) findViewById(R.id.keywordAiInputView);
        pointsTipText = (TextView) findViewById(R.id.tv_points_tip);
        seniorDescribeText = (TextView) findViewById(R.id.tv_senior_describe);
        vipIcon = (ImageView) findViewById(R.id.iv_vip);
        musicIcon = (ImageView) findViewById(R.id.iv_music_new);
        vipIcon.setOnClickListener(this);
        titleMusicView = (TextView) findViewById(R.id.tv_title3);
        findViewById(R.id.tv_title2).setOnClickListener(this);
        titleMusicView.setOnClickListener(this);
        modelDescText = (TextView) findViewById(R.id.tv_model_description);
        makeButton = (TextView) findViewById(R.id.but_make);
        modelContainer = (LinearLayout) findViewById(R.id.lin);
        findViewById(R.id.iv_model_describe).setOnClickListener(this);
        findViewById(R.id.iv_update_img2).setOnClickListener(this);
        findViewById(R.id.cl_pic_clear).setOnClickListener(this);
        findViewById(R.id.cl_pic_copy).setOnClickListener(this);
        findViewById(R.id.cl_pic_modifier).setOnClickListener(this);
        inputEditText = (PasteEditText) findViewById(R.id.et_senior_msg);
        // Let the input scroll inside the outer scroll view
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        image1View = (ImageView) findViewById(R.id.iv_1);
        image2View = (ImageView) findViewById(R.id.iv_2);
        image3View = (ImageView) findViewById(R.id.iv_3);
        tip1View = (TextView) findViewById(R.id.tv_1);
        tip2View = (TextView) findViewById(R.id.tv_2);
        tip3View = (TextView) findViewById(R.id.tv_3);
        ordinaryIcon = (ImageView) findViewById(R.id.iv_ordinary);
        highIcon = (ImageView) findViewById(R.id.iv_high);
        shapeLayout = (ConstraintLayout) findViewById(R.id.cli_shape);
        shapeRecycler = (RecyclerView) findViewById(R.id.recy_shape);
        styleRecycler = (RecyclerView) findViewById(R.id.recy_style);
        durationRecycler = (RecyclerView) findViewById(R.id.recy_duration);
        styleLayout = (ConstraintLayout) findViewById(R.id.cli_style);
        durationLayout = (ConstraintLayout) findViewById(R.id.cli_duration);
        imageUploadLayout = (ConstraintLayout) findViewById(R.id.cli_1);
        imageHintText = (TextView) findViewById(R.id.tv_img_msg);
        ordinaryLayout = (ConstraintLayout) findViewById(R.id.cli_ordinary);
        highLayout = (ConstraintLayout) findViewById(R.id.cli_high);
        qualityLayout = (ConstraintLayout) findViewById(R.id.cli_imag);
        ordinaryLayout.setOnClickListener(this);
        highLayout.setOnClickListener(this);
        // The unread dot is set once here; onMessageReceived and the message center result keep it
        // current afterwards.
        messagePointView = findViewById(R.id.v_messagePoint);
        if (MessageDao.getInstance().hasUnreadMessages()) {
            messagePointView.setVisibility(View.VISIBLE);
        } else {
            messagePointView.setVisibility(View.GONE);
        }
        uploadMsgText = (TextView) findViewById(R.id.tv_upload_msg);
        imageUpdateLayout = (ConstraintLayout) findViewById(R.id.cli_imag_update);
        floatingLayout = (ConstraintLayout) findViewById(R.id.cli_floatig);
        addImageLayout = (ConstraintLayout) findViewById(R.id.cli_add_img);
        addImageLayout.setOnClickListener(this);
        findViewById(R.id.iv).setOnClickListener(this);
        imageRecycler = (RecyclerView) findViewById(R.id.recy_img);
        scrollView = (MyScrollVie) findViewById(R.id.myScrollView);
        makeLayout = (ConstraintLayout) findViewById(R.id.cli_make2);
        makeLayout.setOnClickListener(this);
        // On a fresh activity both values are 0, so the read is posted to run after the first
        // layout pass, when getLocationInWindow returns real coordinates instead of zeros.
        if (locationX == 0 || locationY == 0) {
            floatingLayout.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    floatingLayout.getLocationInWindow(location);
                    locationX = location[0];
                    locationY = location[1];
                }
            });
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.cli_aiInput).setOnClickListener(this);
        // The music entry is hidden when AppConfig.isLogUploadEnabled is off.
        if (!AppConfig.isLogUploadEnabled) {
            musicIcon.setVisibility(View.GONE);
            titleMusicView.setVisibility(View.GONE);
        }
    }

    /**
     * Restores a painting's prompt, settings and images; copyFromClipboard uses it when pasted
     * text matches the stored COPY_MSG_CONFIG. A null picture is ignored.
     */
    public final void applyRepairedPic(RepairedPIC pic) {
        if (pic == null) {
            return;
        }
        resultPic = pic;
        if (!TextUtils.isEmpty(pic.getDescribe())) {
            setDescribeText(resultPic.getDescribe());
        }
        int durationValue = 0;
        String videoType = null;
        String ratio = null;
        String style = null;
        boolean hd = false;
        // The config is the JSON written by GenerateTask. getInt and getBoolean throw when a key
        // is missing; values read before the failure are kept, hd falls back to false and duration
        // stays 0, which refreshModelDetails turns into the model's first duration.
        if (!TextUtils.isEmpty(resultPic.getVideoConfig())) {
            try {
                JSONObject number = new JSONObject(resultPic.getVideoConfig());
                ratio = number.optString("ratio");
                style = number.optString("style");
                videoType = number.optString("video_type");
                durationValue = number.getInt("duration");
                hd = number.getBoolean("hd");
            } catch (JSONException e) {
                e.printStackTrace();
                hd = false;
            }
        }
        // Images load asynchronously and are appended to selectedBitmaps, while model and layout
        // are applied right away; the images are laid out again when they arrive. An empty
        // video_type leaves the current model selected.
        loadPicImages();
        selectModelByName(videoType);
        applyVideoModel(ratio, durationValue, hd, style);
    }

    /**
     * Builds adapters, dialogs and listeners, starts the model and recent paintings fetches, and
     * registers UpdateNumberBroadcast. It runs after initViews because it reads the bound views.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final void initData() {
        aiDescribeDialog = new LoraGuideDialog(this, "", 0.6);
        // The prompt from the last visit is restored only when the screen was not opened with a
        // source painting in the date extra, since that painting supplies its own prompt in
        // MSG_FETCH_MODELS. The counter shows the length out of 2000.
        if ((getIntent() == null || getIntent().getSerializableExtra("date") == null) && AppPrefs.getInstance().getString("WORDS_VIDEO") != null
                && !TextUtils.isEmpty(AppPrefs.getInstance().getString("WORDS_VIDEO"))) {
            DebugLog.info("上次描述词" + inputEditText.getText().toString());
            inputEditText.setText(AppPrefs.getInstance().getString("WORDS_VIDEO"));
            seniorDescribeText.setText(inputEditText.getText().toString().length() + "/2000");
        }
        paintingsAdapter = new VideoPaintingsAdapter(this, this, 3);
        // The same horizontal manager is read by onScrollStateChanged and onResume to find the
        // visible items.
        linearManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        paintingsRecycler.setLayoutManager(linearManager);
        paintingsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Starting a drag stops every running preview and forgets the holders, so only
                // items visible when the list settles are replayed.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (!holderMap.isEmpty()) {
                        for (Integer key : holderMap.keySet()) {
                            VideoPaintingsAdapter.Holder holder = holderMap.get(key);
                            if (holder != null) {
                                holder.releasePlayer();
                            }
                        }
                    }
                    holderMap.clear();
                }
                // When the list settles, each visible item whose release type is 视频 (video) starts
                // playing and is tracked in holderMap for onPause and the next drag.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int first = linearManager.findFirstVisibleItemPosition();
                    int last = linearManager.findLastVisibleItemPosition();
                    DebugLog.info("开始滑动" + first + "-----" + last);
                    for (; first <= last; first++) {
                        if (first >= 0 && first < paintingsAdapter.getItemCount()) {
                            VideoPaintingsAdapter.Holder holder = (VideoPaintingsAdapter.Holder) recyclerView.findViewHolderForAdapterPosition(first);
                            RepairedPIC picture = paintingsAdapter.getPictures().get(first);
                            if (!TextUtils.isEmpty(picture.getRelease_type()) && picture.getRelease_type().equals("视频")) {
                                DebugLog.info("开始播放----" + picture.getPaintingsTitle());
                                holderMap.put(first, holder);
                                holder.startVideo();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Load the next page once the end is reached
                if (!isLoading && layoutManager.findLastCompletelyVisibleItemPosition() + 1 >= layoutManager.getItemCount()) {
                    fetchRecentPaintings();
                }
            }
        });
        paintingsRecycler.addItemDecoration(new SpaceItemDecoration2(20));
        paintingsRecycler.setAdapter(paintingsAdapter);
        // First page request; later pages are triggered from onScrolled.
        fetchRecentPaintings();
        payDialog = new PayOrAdDialog(this);
        payDialog.setClickListener(this);
        // Unregistered in onDestroy; each broadcast with this action refreshes pointsTag through
        // onUserUpdated.
        updateReceiver = new UpdateNumberBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        registerReceiver(updateReceiver, filter);
        keywordInputView = (KeyWordAiInputView) findViewById(R.id.keywordAiInputView);
        keywordInputView.setTextChangedListener(new KeyWordAiInputView.TextChangedListener() {
            @Override
            public void onKeywordSelected(String text) {
                // A non-empty AI-written prompt from the keyword input replaces aiDescribe and
                // blanks the AI text stored on the source painting, if any.
                if (!text.isEmpty()) {
                    aiDescribe = text;
                    RepairedPIC pic = resultPic;
                    if (pic != null) {
                        pic.setAiDescribe("");
                    }
                }
            }

            @Override
            public void onTextEdited() {
                // The blink hint is built lazily and only while KEY_BOL_LINK_VIDEO is true;
                // tapping the AI input clears that preference in onClick, which ends the hint for
                // later edits.
                if (blinkAnimation == null && AppPrefs.getInstance().getBoolean("KEY_BOL_LINK_VIDEO")) {
                    blinkAnimation = AnimationUtils.loadAnimation(AIVideoActivity.this, R.anim.blink);
                    blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            blinking = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                            blinking = true;
                        }
                    });
                }
                // blinking keeps the shared animation from restarting on both views while it is
                // running.
                if (!blinking && blinkAnimation != null && AppPrefs.getInstance().getBoolean("KEY_BOL_LINK_VIDEO")) {
                    aiText.startAnimation(blinkAnimation);
                    aiInputIcon.startAnimation(blinkAnimation);
                }
            }

            @Override
            public void onCountChanged(String text) {
                seniorDescribeText.setText(text);
            }
        });
        View editText = keywordInputView.getEditText();
        if (editText != null) {
            editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The inner edit text claims touch events only when its content can scroll,
                    // and releases them on up or cancel, so short text lets the outer page scroll
                    // normally.
                    if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
                                || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                    return false;
                }
            });
        }
        findViewById(R.id.cli_pay_integral).setOnClickListener(this);
        // Motion labels are parsed off the main thread; if the list is still empty when the label
        // button is tapped, onClick parses the same config entry synchronously.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String hotDescribe = ResourceFileConfig.getParamMap().get("tvqu_get_aimotion_label");
                if (hotDescribe != null) {
                    motionLabels = new Gson().fromJson(hotDescribe, new TypeToken<List<AiMotionLabelBean>>() {
                    }.getType());
                }
            }
        });
        centerManager = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // fetchModels may answer at once from AppConfig.videoModel, but its message is handled on
        // the main thread only after initData returns, so the image, shape, style and duration
        // adapters created below exist by then.
        fetchModels();
        gridManager = new GridLayoutManager(this, 1);
        imageRecycler.setLayoutManager(gridManager);
        imgAdapter = new ImgAdapter();
        imageRecycler.setAdapter(imgAdapter);
        shapeManager = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        shapeRecycler.setLayoutManager(shapeManager);
        shapeRecycler.addItemDecoration(new com.obvetro.meitubao.utils.SpaceItemDecoration(22));
        shapeRecycler.setAdapter(shapeAdapter);
        styleManager = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        styleRecycler.setLayoutManager(styleManager);
        motionAdapter = new AiMotionStyleAdapter(this, this, styleManager, styleRecycler);
        styleRecycler.addItemDecoration(new com.obvetro.meitubao.utils.SpaceItemDecoration(22));
        styleRecycler.setAdapter(motionAdapter);
        LinearLayoutManager durationManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        durationRecycler.setLayoutManager(durationManager);
        durationRecycler.addItemDecoration(new com.obvetro.meitubao.utils.SpaceItemDecoration(22));
        durationRecycler.setAdapter(durationAdapter);
        // pointsDialog opens from the price area and is refreshed in onResume while showing.
        pointsDialog = new PointsDialog(this);
        eraseDialog = new LoadingDialog2(this, "正在抹除,请稍候~", false, false, false);
        moreMenu = new ImageSourcePopup(this);
        moreMenu.setClickListener(this);
        waitDialog = new ExecuteDialog(this);
        // unlockDialog is used only when fromDialog is true; its confirm opens the result screen
        // with fetchedPic, the record built in MSG_TASK_DONE.
        unlockDialog = new PaintingStatusDialog(this, "画作制作成功，请前往历史记录中查看", false, false, true,
                new PaintingStatusDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(AIVideoActivity.this, UnlockPaintingsNewActivity.class);
                        intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                        intent.putExtra("SHOW_AGAIN", 1);
                        List<RepairedPIC> list = new ArrayList<>();
                        list.add(fetchedPic);
                        PaintingCache.getInstance().setList(list);
                        intent.putExtra("type", 0);
                        intent.putExtra("FREE_DOWNLOAD", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("FREE_LOOK", true);
                        startActivity(intent);
                    }
                }, 0, null);
        // This instance receives status text until showProgressDialog replaces it; with the
        // Floating_Window preference on it is never shown but still receives the updates.
        progressDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true,
                new PaintingStatusDialog.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        backgroundRequested = true;
                    }

                    @Override
                    public void onCancel() {
                        backgroundRequested = true;
                    }
                });
        backstageDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false, false, false);
        // The queue dialog's buttons do nothing; MSG_QUEUE_COUNT fills its content before showing
        // it.
        queueDialog = new CommonDialog(this, "提示", "当前排队人数", new ActionCallback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
            }
        });
        // Without a logged-in user the screen closes; the setup above has already run, and finish
        // takes effect after onCreate returns.
        if (UserSessionManager.getCurrentUser() == null) {
            ToastUtils.showToastInApp(getString(R.string.have_no_user_hint));
            finish();
        }
        findViewById(R.id.v_messageCenter).setOnClickListener(this);
    }

    /**
     * Reports whether text ends in ASCII punctuation. \p{Punct} without Unicode flags does not
     * match full-width marks, so a prompt ending in a full-width comma counts as unpunctuated and
     * onLabelClick still adds ','. Null or empty text counts as punctuated.
     */
    public boolean isEndWithPunct(String content) {
        if (content != null && !content.isEmpty()) {
            return String.valueOf(content.charAt(content.length() - 1)).matches("[\\p{Punct}]");
        }
        return true;
    }

    /**
     * Fetches one image of a saved painting and must run off the main thread: an http(s) URL is
     * downloaded and decoded at full size, an existing local file is decoded scaled to fit 1024 ×
     * 1024, and anything else, including an IOException, yields null.
     */
    public final Bitmap loadBitmap(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            if (AppUtils.isValidHttpUrl(path)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                return bitmap;
            }
            if (new File(path).exists()) {
                return BitmapUtils.decodeFileScaleList(path, 1024, 1024, new ArrayList<>());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Handles the message center, image picker, camera and crop results. Picker and camera results
     * go to CropActivity first; only a successful crop adds an image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_MESSAGE_CENTER:
                if (MessageDao.getInstance().hasUnreadMessages()) {
                    messagePointView.setVisibility(View.VISIBLE);
                } else {
                    messagePointView.setVisibility(View.GONE);
                }
                break;
            case REQUEST_PICK:
                if (resultCode == RESULT_OK && data != null) {
                    List<String> result = data.getStringArrayListExtra("selectItems");
                    // Only the first selected path is used, matching the select limit of 1 set on
                    // the picker.
                    if (!result.isEmpty() && !TextUtils.isEmpty(pickedPath = result.get(0))) {
                        startCropActivity(pickedPath);
                    }
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK && data != null) {
                    pickedPath = data.getStringExtra("path");
                    startCropActivity(pickedPath);
                }
                break;
            case REQUEST_CROP:
                if (resultCode == RESULT_OK && data != null) {
                    String path = data.getStringExtra("savePath");
                    if (!TextUtils.isEmpty(path)) {
                        // The cropped file is decoded scaled to fit 1000 × 1000 and appended as
                        // the next image; refreshImageLayout then hides the add button if the
                        // model's limit is reached.
                        Bitmap bitmap = BitmapUtils.decodeFileScaleList(path, 1000, 1000, new ArrayList<>());
                        selectedBitmaps.add(bitmap);
                        refreshImageLayout();
                        imgAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Saves the prompt before leaving so initData can restore it on the next visit.
     */
    @Override
    public void onBackPressed() {
        saveInputWords();
        super.onBackPressed();
    }

    /**
     * Dispatches clicks for this screen; ids not bound in initViews, such as bt_goPay and the tv_
     * entries of the image source menu, arrive through the listeners handed to payDialog and
     * moreMenu.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_goPay: {
                PayOrAdDialog dialog = payDialog;
                if (dialog != null && dialog.isShowing()) {
                    payDialog.dismissDialog();
                }
                VideoModelInfo.ObjDTO model = this.currentModel;
                // The order source names the current model, or stays as the bare prefix when none
                // is selected.
                openVipPage(1, "AI视频模型-" + (model != null ? model.getModelName() : ""));
                break;
            }
            case R.id.cl_pic_clear:
                inputEditText.setText("");
                break;
            case R.id.cl_pic_copy:
                copyFromClipboard();
                break;
            case R.id.cl_pic_modifier: {
                // Labels come from the background parse in initData; when it has not finished, the
                // same config entry is parsed here, and nothing opens if the entry is missing.
                if (!motionLabels.isEmpty()) {
                    showMotionLabelDialog(motionLabels);
                    break;
                }
                String hotDescribe = ResourceFileConfig.getParamMap().get("tvqu_get_aimotion_label");
                if (hotDescribe != null) {
                    motionLabels = new Gson().fromJson(hotDescribe, new TypeToken<List<AiMotionLabelBean>>() {
                    }.getType());
                    showMotionLabelDialog(motionLabels);
                }
                break;
            }
            case R.id.cli_aiInput: {
                // For the same channel that checkBindAndSubmit sends to one-key login, a user
                // without a phone number is sent there before using AI input. The first tap also
                // clears KEY_BOL_LINK_VIDEO and stops a running blink.
                String phoneNumber = UserSessionManager.getCurrentUser().getPhoneNumber();
                String channel = AppUtil.getMetaData("UMENG_CHANNEL");
                if (TextUtils.isEmpty(phoneNumber) && channel.equals("huawei")) {
                    OneKeyLoginUtil.startOneKeyLogin(this);
                    return;
                }
                if (AppPrefs.getInstance().getBoolean("KEY_BOL_LINK_VIDEO")) {
                    AppPrefs.getInstance().putBoolean("KEY_BOL_LINK_VIDEO", Boolean.FALSE);
                }
                Animation animation = blinkAnimation;
                if (animation != null && blinking) {
                    animation.cancel();
                }
                keywordInputView.startSeeking();
                break;
            }
            // cli_high and cli_ordinary toggle the quality choice and reprice; the selectors are
            // visible only when refreshVideoModeUi finds an hr_ price for the current duration.
            case R.id.cli_high:
                ordinaryLayout.setSelected(false);
                highLayout.setSelected(true);
                highQuality = true;
                highIcon.setVisibility(View.VISIBLE);
                ordinaryIcon.setVisibility(View.GONE);
                refreshCostPoints();
                break;
            case R.id.cli_make2: {
                String channel = AppUtil.getMetaData("UMENG_CHANNEL");
                // On one channel, a user who has picked images is asked once for face-processing
                // consent. The submit continues only from the dialog's onDismiss, which also
                // clears AI_FACE_VIDEO so the question is not asked again; onConfirm does nothing.
                if (AppPrefs.getInstance().getBoolean("AI_FACE_VIDEO") && channel.equals("oppo") && !selectedBitmaps.isEmpty()) {
                    new CommonDialog(this, "", "该功能需要用到您的面部进行AI合成，您是否同意？(请确保照片已获得本人授权同意)", "同意", "拒绝",
                            new ActionCallback() {
                                @Override
                                public void onDismiss() {
                                    AppPrefs.getInstance().putBoolean("AI_FACE_VIDEO", Boolean.FALSE);
                                    checkBindAndSubmit();
                                }

                                @Override
                                public void onConfirm() {
                                }
                            }).show();
                    break;
                }
                checkBindAndSubmit();
                break;
            }
            case R.id.cli_ordinary:
                ordinaryLayout.setSelected(true);
                highLayout.setSelected(false);
                highIcon.setVisibility(View.GONE);
                ordinaryIcon.setVisibility(View.VISIBLE);
                highQuality = false;
                refreshCostPoints();
                break;
            case R.id.cli_pay_integral: {
                // Repeats refreshCostPoints' lookup to show both tier prices in the points dialog;
                // with high quality on an HR-enabled model, both prices come from the hr_ keys and
                // a missing key counts as 0.
                VideoModelInfo.ObjDTO model = this.currentModel;
                if (model != null) {
                    int notVipPoints = 0;
                    if (!TextUtils.isEmpty(model.getCostPoints())) {
                        try {
                            new JSONObject(model.getCostPoints());
                            String number2 = new JSONObject(model.getCostPoints()).optString("tuqu_new_not_vip");
                            if (!TextUtils.isEmpty(number2)) {
                                JSONObject video = new JSONObject(number2);
                                if (video.has("basic_" + duration)) {
                                    notVipPoints = video.optInt("basic_" + duration);
                                }
                            }
                        } catch (JSONException e) {
                            notVipPoints = 0;
                        }
                    }
                    if (model.getEnableHr() && highQuality) {
                        notVipPoints = 0;
                        if (!TextUtils.isEmpty(model.getCostPoints())) {
                            try {
                                new JSONObject(model.getCostPoints());
                                String number2 = new JSONObject(model.getCostPoints()).optString("tuqu_new_not_vip");
                                if (!TextUtils.isEmpty(number2)) {
                                    JSONObject video = new JSONObject(number2);
                                    if (video.has("hr_" + duration)) {
                                        notVipPoints = video.optInt("hr_" + duration);
                                    }
                                }
                            } catch (JSONException e) {
                                notVipPoints = 0;
                            }
                        }
                    }
                    int vipPoints = 0;
                    if (!TextUtils.isEmpty(model.getCostPoints())) {
                        try {
                            new JSONObject(model.getCostPoints());
                            String number2 = new JSONObject(model.getCostPoints()).optString("tuqu_new_vip");
                            if (!TextUtils.isEmpty(number2)) {
                                JSONObject video = new JSONObject(number2);
                                if (video.has("basic_" + duration)) {
                                    vipPoints = video.optInt("basic_" + duration);
                                }
                            }
                        } catch (JSONException e) {
                            vipPoints = 0;
                        }
                    }
                    if (model.getEnableHr() && highQuality) {
                        int hrPoints = 0;
                        if (!TextUtils.isEmpty(model.getCostPoints())) {
                            try {
                                new JSONObject(model.getCostPoints());
                                String number2 = new JSONObject(model.getCostPoints()).optString("tuqu_new_vip");
                                if (!TextUtils.isEmpty(number2)) {
                                    JSONObject video = new JSONObject(number2);
                                    if (video.has("hr_" + duration)) {
                                        hrPoints = video.optInt("hr_" + duration);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                        vipPoints = hrPoints;
                    }
                    PointsDialog dialog = pointsDialog;
                    List<PointsNumberInfo> infos = new ArrayList<>();
                    infos.add(new PointsNumberInfo("生成视频", notVipPoints, vipPoints));
                    dialog.showWithPoints(infos);
                }
                break;
            }
            case R.id.cli_pay_integral_notvip:
                // The click report runs on the pool and its failure is ignored, so the VIP page
                // opens either way.
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MeituApi.getInstance().reportFunctionClick("点击会员所需积分按钮—AI视频");
                        } catch (Exception e) {
                        }
                    }
                });
                openVipPage(0, "会员减免积分");
                break;
            case R.id.cli_random_senior:
                // A plain thread is used because fetchRandomSeniorText blocks on the network.
                new Thread(() -> fetchRandomSeniorText()).start();
                break;
            case R.id.iv: {
                ImageSourcePopup popup = moreMenu;
                if (popup != null) {
                    popup.show(view);
                }
                break;
            }
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_model_describe:
                // The help text follows the number of uploaded images: none, two (the multi-image
                // hints) or one (the inline text).
                if (selectedBitmaps.isEmpty()) {
                    aiDescribeDialog.updateContent(getResources().getString(R.string.ai_motion_wenhao_title) + "\n"
                            + getResources().getString(R.string.ai_motion_wenhao_text_hint1) + "\n"
                            + getResources().getString(R.string.ai_motion_wenhao_text_hint2) + "\n"
                            + getResources().getString(R.string.ai_motion_wenhao_text_hint3) + "\n"
                            + getResources().getString(R.string.ai_motion_wenhao_text_hint4), 0.6);
                    aiDescribeDialog.show();
                } else if (selectedBitmaps.size() > 1) {
                    aiDescribeDialog.updateContent(getResources().getString(R.string.ai_motion_wenhao_more_title) + "\n"
                            + getResources().getString(R.string.ai_motion_wenhao_more_hint1) + "\n"
                            + getResources().getString(R.string.ai_motion_wenhao_more_hint2) + "\n"
                            + getResources().getString(R.string.ai_motion_wenhao_more_hint3) + "\n"
                            + getResources().getString(R.string.ai_motion_wenhao_more_hint4) + "\n"
                            + getResources().getString(R.string.ai_motion_wenhao_more_hint5) + "\n"
                            + getResources().getString(R.string.ai_motion_wenhao_more_hint6) + "\n"
                            + getResources().getString(R.string.ai_motion_wenhao_more_hint7), 0.6);
                    aiDescribeDialog.show();
                } else {
                    aiDescribeDialog.updateContent("描述的语言请尽量符合上传图片画面氛围和动作延续；\n尽量使用简单词语和句子结构，避免使用过于复杂的语言；\n运动符合物理规律，尽量用图片中可能发生的运动描述；\n描述与图片相差较大，可能会引起镜头切换；\nAI生成具有不确定性，如效果不满意，可修改描述词重新生成。", 0.6);
                    aiDescribeDialog.show();
                }
                break;
            case R.id.iv_update_img2:
                // The image help shows the multi-image hints only for models taking both a start
                // and an end image.
                if (currentModel.getStartImage() && currentModel.getEndImage()) {
                    aiDescribeDialog.updateContent(getResources().getString(R.string.ai_motion_wenhao_more_title) + "\n"
                            + getResources().getString(R.string.ai_motion_wenhao_more_hint1) + "\n"
                            + getResources().getString(R.string.ai_motion_wenhao_more_hint2) + "\n"
                            + getResources().getString(R.string.ai_motion_wenhao_more_hint3) + "\n"
                            + getResources().getString(R.string.ai_motion_wenhao_more_hint4) + "\n"
                            + getResources().getString(R.string.ai_motion_wenhao_more_hint5) + "\n"
                            + getResources().getString(R.string.ai_motion_wenhao_more_hint6) + "\n"
                            + getResources().getString(R.string.ai_motion_wenhao_more_hint7), 0.6);
                    aiDescribeDialog.show();
                } else {
                    aiDescribeDialog.updateContent(getResources().getString(R.string.ai_motion_wenhao_pic_title), 0.4);
                    aiDescribeDialog.show();
                }
                break;
            case R.id.iv_vip:
                openVipPage(1, "AI视频");
                break;
            case R.id.tv_alumselect: {
                ImageSourcePopup popup = moreMenu;
                if (popup != null) {
                    popup.hide();
                }
                // The album and painting entries open the same picker with one selection and
                // differ only in the source type, 0 or 1; the result returns as REQUEST_PICK.
                ImagePicker.getInstance()
                        .setTitle("")
                        .setShowCamera(false)
                        .setMultiMode(true)
                        .setSelectLimit(1)
                        .setSourceType(0)
                        .setImageLoader(new GlideImageLoader())
                        .start(this, REQUEST_PICK, null);
                break;
            }
            case R.id.tv_camera: {
                ImageSourcePopup popup = moreMenu;
                if (popup != null) {
                    popup.hide();
                }
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("extra_camera_id", 0);
                intent.putExtra("extra_show_outline", false);
                startActivityForResult(intent, REQUEST_CAMERA);
                break;
            }
            case R.id.tv_cancel: {
                ImageSourcePopup popup = moreMenu;
                if (popup != null) {
                    popup.hide();
                }
                break;
            }
            case R.id.tv_history: {
                // KEY_STR_VIDEO holds a JSON array of up to 30 past prompts maintained in
                // MSG_TASK_ID; the popup lists them and writes a picked one into the input.
                String history = AppPrefs.getInstance().getString("KEY_STR_VIDEO");
                Gson gson = new Gson();
                List<String> stringList = new ArrayList<>();
                if (!TextUtils.isEmpty(history)) {
                    stringList.addAll((List<String>) gson.fromJson(history, new TypeToken<List<String>>() {
                    }.getType()));
                }
                new PaintingHistoryop(this, new PaintingHistoryop.LabelSelectListener() {
                    @Override
                    public void onLabelSelected(String label) {
                        inputEditText.setText(label);
                        setWindowAlpha(1.0f);
                    }

                    @Override
                    public void onDismiss() {
                        setWindowAlpha(1.0f);
                    }
                }, stringList, "KEY_STR_VIDEO").showAt(view);
                setWindowAlpha(0.5f);
                break;
            }
            case R.id.tv_painting: {
                ImageSourcePopup popup = moreMenu;
                if (popup != null) {
                    popup.hide();
                }
                ImagePicker.getInstance()
                        .setTitle("")
                        .setShowCamera(false)
                        .setMultiMode(true)
                        .setSelectLimit(1)
                        .setSourceType(1)
                        .setImageLoader(new GlideImageLoader())
                        .start(this, REQUEST_PICK, null);
                break;
            }
            case R.id.tv_title2:
                // Switching to the picture or music screen saves the prompt first, as
                // onBackPressed does.
                saveInputWords();
                startActivity(new Intent(this, AIPaintingActivity.class));
                break;
            case R.id.tv_title3:
                saveInputWords();
                startActivity(new Intent(this, AIMusicActivity.class));
                break;
            case R.id.v_messageCenter:
                startActivityForResult(new Intent(this, MessageCenterActivity.class), REQUEST_MESSAGE_CENTER);
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the content view must exist before initViews binds it, and initData needs the
     * bound views. The connection listener is added last and removed in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_bg));
        setContentView(R.layout.act_aivideo);
        inflater = LayoutInflater.from(this);
        PageTracker.track(this, "aiVideo");
        initViews();
        initData();
        ConnectionManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConnectionManager.getInstance().removeListener(this);
        // Cropped images are written to temp_pic, so they are deleted together with the screen;
        // bitmaps already decoded from them stay in memory.
        FileUtil.delete(FileUtil.getExternalOrInternalDir("temp_pic"), true);
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
        // Dropping pending messages and callbacks stops queued results and videoMsgRunnable from
        // reaching views after destroy.
        Handler handler = messageHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Pauses every tracked preview; onResume restarts the visible ones.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!holderMap.isEmpty()) {
            for (Integer key : holderMap.keySet()) {
                VideoPaintingsAdapter.Holder holder = holderMap.get(key);
                if (holder != null) {
                    holder.pauseVideo();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reprices on return so a membership change made on another screen, such as the payment
        // page, shows here.
        refreshCostPoints();
        // An open points dialog is refreshed with the same two-tier lookup as the cli_pay_integral
        // click.
        PointsDialog dialogShown = this.pointsDialog;
        if (dialogShown != null && dialogShown.isShowing()) {
            VideoModelInfo.ObjDTO model = this.currentModel;
            if (model != null) {
                int notVipPoints = 0;
                if (!TextUtils.isEmpty(model.getCostPoints())) {
                    try {
                        new JSONObject(model.getCostPoints());
                        String number2 = new JSONObject(model.getCostPoints()).optString("tuqu_new_not_vip");
                        if (!TextUtils.isEmpty(number2)) {
                            JSONObject video = new JSONObject(number2);
                            if (video.has("basic_" + duration)) {
                                notVipPoints = video.optInt("basic_" + duration);
                            }
                        }
                    } catch (JSONException e) {
                        notVipPoints = 0;
                    }
                }
                if (model.getEnableHr() && highQuality) {
                    notVipPoints = 0;
                    if (!TextUtils.isEmpty(model.getCostPoints())) {
                        try {
                            new JSONObject(model.getCostPoints());
                            String number2 = new JSONObject(model.getCostPoints()).optString("tuqu_new_not_vip");
                            if (!TextUtils.isEmpty(number2)) {
                                JSONObject video = new JSONObject(number2);
                                if (video.has("hr_" + duration)) {
                                    notVipPoints = video.optInt("hr_" + duration);
                                }
                            }
                        } catch (JSONException e) {
                            notVipPoints = 0;
                        }
                    }
                }
                int vipPoints = 0;
                if (!TextUtils.isEmpty(model.getCostPoints())) {
                    try {
                        new JSONObject(model.getCostPoints());
                        String number2 = new JSONObject(model.getCostPoints()).optString("tuqu_new_vip");
                        if (!TextUtils.isEmpty(number2)) {
                            JSONObject video = new JSONObject(number2);
                            if (video.has("basic_" + duration)) {
                                vipPoints = video.optInt("basic_" + duration);
                            }
                        }
                    } catch (JSONException e) {
                        vipPoints = 0;
                    }
                }
                if (model.getEnableHr() && highQuality) {
                    int hrPoints = 0;
                    if (!TextUtils.isEmpty(model.getCostPoints())) {
                        try {
                            new JSONObject(model.getCostPoints());
                            String number2 = new JSONObject(model.getCostPoints()).optString("tuqu_new_vip");
                            if (!TextUtils.isEmpty(number2)) {
                                JSONObject video = new JSONObject(number2);
                                if (video.has("hr_" + duration)) {
                                    hrPoints = video.optInt("hr_" + duration);
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                    vipPoints = hrPoints;
                }
                PointsDialog dialog = dialogShown;
                List<PointsNumberInfo> infos = new ArrayList<>();
                infos.add(new PointsNumberInfo("生成视频", notVipPoints, vipPoints));
                dialog.updatePoints(infos);
            }
        }
        // Restarts previews from the first visible item to the last fully visible one; an empty
        // list reports -1 and is skipped.
        int first = linearManager.findFirstVisibleItemPosition();
        int last = linearManager.findLastCompletelyVisibleItemPosition();
        holderMap.clear();
        if (first >= 0 && last >= 0 && last < paintingsAdapter.getItemCount()) {
            for (; first <= last; first++) {
                VideoPaintingsAdapter.Holder holder = (VideoPaintingsAdapter.Holder) paintingsRecycler.findViewHolderForAdapterPosition(first);
                RepairedPIC picture = paintingsAdapter.getPictures().get(first);
                if (holder != null && picture != null) {
                    paintingsAdapter.playItemVideo(holder, picture);
                    holderMap.put(first, holder);
                }
            }
        }
    }

    /**
     * Pastes clipboard text into the prompt. If it equals the describe text of the RepairedPIC
     * stored as JSON under COPY_MSG_CONFIG, the whole config is restored through applyRepairedPic;
     * otherwise the text is appended with no separator, so "a cat" plus "running" becomes "a
     * catrunning". An empty clipboard does nothing, and stored JSON that fails to parse falls back
     * to appending.
     */
    public final void copyFromClipboard() {
        try {
            if (inputEditText == null) {
                return;
            }
            String clip = AppUtils.getClipboardText(this);
            if (TextUtils.isEmpty(clip)) {
                return;
            }
            Editable edit = inputEditText.getText();
            String prevContent;
            if (edit != null) {
                prevContent = edit.toString();
            } else {
                prevContent = "";
            }
            String jsonString = AppPrefs.getInstance().getString("COPY_MSG_CONFIG");
            if (!TextUtils.isEmpty(jsonString)) {
                try {
                    RepairedPIC parsedData = new Gson().fromJson(jsonString, RepairedPIC.class);
                    if (parsedData != null && parsedData.getDescribe() != null && parsedData.getDescribe().equals(clip)) {
                        applyRepairedPic(parsedData);
                    } else {
                        setDescribeText(prevContent + clip);
                    }
                } catch (JsonSyntaxException e1) {
                    setDescribeText(prevContent + clip);
                }
            } else {
                setDescribeText(prevContent + clip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the quality selector only when the user's tier lists an hr_ price for the current
     * duration, otherwise forces standard quality and reprices. Example: with duration 10 and a
     * tier entry holding only hr_5, the selector hides and highQuality becomes false. A tier entry
     * that is missing or empty leaves visibility unchanged; the last block then syncs the
     * selection marks with highQuality.
     */
    public final void refreshVideoModeUi() {
        VideoModelInfo.ObjDTO model = this.currentModel;
        if (model != null && !TextUtils.isEmpty(model.getCostPoints())) {
            try {
                new JSONObject(this.currentModel.getCostPoints());
                String number2 = new JSONObject(this.currentModel.getCostPoints()).optString(pointsTag);
                if (!TextUtils.isEmpty(number2)) {
                    if (new JSONObject(number2).has("hr_" + duration)) {
                        qualityLayout.setVisibility(View.VISIBLE);
                    } else {
                        ordinaryLayout.setSelected(true);
                        highLayout.setSelected(false);
                        highIcon.setVisibility(View.GONE);
                        ordinaryIcon.setVisibility(View.VISIBLE);
                        highQuality = false;
                        refreshCostPoints();
                        qualityLayout.setVisibility(View.GONE);
                    }
                }
            } catch (JSONException e) {
                ordinaryLayout.setSelected(true);
                highLayout.setSelected(false);
                highIcon.setVisibility(View.GONE);
                ordinaryIcon.setVisibility(View.VISIBLE);
                highQuality = false;
                refreshCostPoints();
                qualityLayout.setVisibility(View.GONE);
            }
            // Repricing on the high branch keeps costPoints in step when highQuality was restored
            // from a saved config.
            if (highQuality) {
                ordinaryLayout.setSelected(false);
                highLayout.setSelected(true);
                highIcon.setVisibility(View.VISIBLE);
                ordinaryIcon.setVisibility(View.GONE);
                refreshCostPoints();
            } else {
                ordinaryLayout.setSelected(true);
                highLayout.setSelected(false);
                highIcon.setVisibility(View.GONE);
                ordinaryIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Null text is ignored; an exception from the view is only printed.
     */
    public final void setDescribeText(String text) {
        TextView editText = this.inputEditText;
        if (editText != null && text != null) {
            try {
                editText.setText(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty prompt stores null, so initData's restore skips it on the next visit.
     */
    public final void saveInputWords() {
        if (inputEditText.getText().toString() != null && !TextUtils.isEmpty(inputEditText.getText().toString())) {
            DebugLog.info("上次描述词" + inputEditText.getText().toString());
            AppPrefs.getInstance().putString("WORDS_VIDEO", inputEditText.getText().toString());
        } else {
            AppPrefs.getInstance().putString("WORDS_VIDEO", null);
        }
    }

    /**
     * Builds a fresh progress dialog for each submit so progressDialog points at the one on
     * screen; with the Floating_Window preference on, no dialog is created or shown.
     */
    public final void showProgressDialog() {
        if (!AppPrefs.getInstance().getBoolean("Floating_Window")) {
            progressDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true,
                    new PaintingStatusDialog.OnActionListener() {
                        @Override
                        public void onConfirm() {
                            backgroundRequested = true;
                        }

                        @Override
                        public void onCancel() {
                            backgroundRequested = true;
                        }
                    });
            progressDialog.showDialog();
        }
    }

    /**
     * Opens the motion library with the current prompt; its confirm replaces the whole prompt with
     * the returned words and moves the cursor to the end.
     */
    public final void showMotionLabelDialog(List<AiMotionLabelBean> hotList) {
        VideoLibraryDialog dialog = new VideoLibraryDialog(this, hotList, inputEditText.getText().toString(),
                new VideoLibraryDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
        dialog.setCallback(new VideoLibraryDialog.ConfirmCallback() {
            @Override
            public void onConfirm(String words) {
                inputEditText.setText(words);
                if (!TextUtils.isEmpty(words) && !TextUtils.isEmpty(inputEditText.getText()) && inputEditText.getText() != null) {
                    inputEditText.setSelection(inputEditText.getText().length());
                }
            }

            @Override
            public void onApply(String words) {
            }
        });
        dialog.show();
    }

    /**
     * Sends the picked image to CropActivity with a timestamped .png path under temp_pic and
     * need_square false; the result returns as REQUEST_CROP.
     */
    public void startCropActivity(String inputPath) {
        String storePath = new File(FileUtil.getExternalOrInternalDir("temp_pic"), System.currentTimeMillis() + ".png").getAbsolutePath();
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("path", inputPath);
        intent.putExtra("savePath", storePath);
        intent.putExtra("need_square", false);
        intent.putExtra("need_whole", true);
        startActivityForResult(intent, REQUEST_CROP);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    /**
     * Checks run in this order. Huawei users without a phone go to one-key login. Toutiao users
     * without a phone see the binding dialog once. VIP users without a phone see it every time
     * while AppConfig.isShowTutorialEnabled and the BIND_PHONE pref are set. After that, a running job
     * shows the waiting dialog; otherwise generateVideo runs.
     */
    public final void checkBindAndSubmit() {
        // Needs a logged-in user. The first channel rule sends the user to one-key login without
        // submitting.
        String phoneNumber = UserSessionManager.getCurrentUser().getPhoneNumber();
        String channel = AppUtil.getMetaData("UMENG_CHANNEL");
        boolean isHuawei = channel.equals("huawei");
        if (TextUtils.isEmpty(phoneNumber) && isHuawei) {
            OneKeyLoginUtil.startOneKeyLogin(this);
        } else {
            // KEY_TOUTIAO_SHOWBING is cleared before the dialog shows, so this channel's binding
            // prompt appears once; when it does, the submit stops here.
            if (channel.equals("toutiao") && TextUtils.isEmpty(phoneNumber) && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {
                AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", Boolean.FALSE);
                new BindPhoneDialog(this, "手机号绑定",
                        "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。",
                        new ActionCallback() {
                            @Override
                            public void onConfirm() {
                            }

                            @Override
                            public void onDismiss() {
                                OneKeyLoginUtil.startOneKeyLogin(AIVideoActivity.this);
                            }
                        }, 0).show();
                return;
            }
            // Members without a phone number get the dialog on every submit while both flags hold;
            // AppConfig.tempCounter is passed to the dialog.
            if (UserSessionManager.isVip() && TextUtils.isEmpty(phoneNumber) && AppConfig.isShowTutorialEnabled
                    && AppPrefs.getInstance().getBoolean("BIND_PHONE")) {
                new BindPhoneDialog(this, "手机号绑定",
                        "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。",
                        new ActionCallback() {
                            @Override
                            public void onConfirm() {
                            }

                            @Override
                            public void onDismiss() {
                                OneKeyLoginUtil.startOneKeyLogin(AIVideoActivity.this);
                            }
                        }, AppConfig.tempCounter).show();
                return;
            }
            if (AppConfig.isOfflineCacheEnabled) {
                ExecuteDialog dialog = waitDialog;
                if (dialog != null) {
                    dialog.showDialog();
                }
            } else {
                try {
                    generateVideo();
                } catch (IOException e) {
                    Message msg = messageHandler.obtainMessage();
                    msg.obj = e.getMessage();
                    msg.what = MSG_ERROR;
                    messageHandler.sendMessage(msg);
                    e.printStackTrace();
                } catch (JSONException e) {
                    Message msg = messageHandler.obtainMessage();
                    msg.obj = e.getMessage();
                    msg.what = MSG_ERROR;
                    messageHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts waiting for the job's result. The video hint loop starts at once; the socket request
     * starts after the delay on a pool thread, and each callback is forwarded to the main thread.
     * MSG_TASK_ID calls this after inserting the STARTED record.
     */
    @RequiresApi(api = 28)
    public final void startFetchResult() {
        pollCount = 0;
        showingVideoMsg = true;
        messageHandler.postDelayed(videoMsgRunnable, 0L);
        DebugLog.info("开始获取结果-延迟");
        // Non-VIP users wait a configured number of seconds before the result is requested
        int delay = !UserSessionManager.isVip() ? AppConfig.pendingTaskCount * 1000 : 0;
        // This Handler binds to the main looper because the method runs inside handleMessage; its
        // runnable is separate from messageHandler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.info("开始获取结果-延迟结束");
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.info("请求的taskID" + taskId);
                        ResultSocketClient.getInstance().fetchResult(AIVideoActivity.this, taskId, new ResultSocketClient.ResultCallback() {
                            @Override
                            public void onQueue(int position, String message) {
                                DebugLog.info("排队" + position);
                                // Only positive queue positions are shown; 0 or below leaves the
                                // dialog as it is.
                                if (position > 0) {
                                    Message msg = messageHandler.obtainMessage();
                                    msg.what = MSG_QUEUE_POS;
                                    msg.arg1 = position;
                                    messageHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onError(String error, String message) {
                                Message msg = messageHandler.obtainMessage();
                                msg.obj = error;
                                msg.what = MSG_ERROR;
                                msg.arg1 = -1;
                                messageHandler.sendMessage(msg);
                            }

                            @Override
                            public void onSuccess(TextToImagInfo info, String resultTaskId) {
                                // Drops repeat successes: the first one for a task stores its id
                                // in lastTaskId, so a later callback while taskId still equals it
                                // is ignored. Example: taskId abc against lastTaskId "null"
                                // passes; afterwards lastTaskId is abc and a repeat is dropped.
                                if (!taskId.equals(lastTaskId)) {
                                    taskId = resultTaskId;
                                    // The seed comes from the first entry when the list has one;
                                    // otherwise the previous seed stays.
                                    if (info.getSeed_list() != null && info.getSeed_list().size() > 0) {
                                        seed = info.getSeed_list().get(0);
                                    }
                                    lastTaskId = taskId;
                                    DebugLog.info("任务执行成功" + info.getContent());
                                    Message msg = messageHandler.obtainMessage();
                                    msg.what = MSG_TASK_DONE;
                                    msg.obj = info;
                                    messageHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onProgress(String message) {
                                // Progress and waiting both end in the same in-production text
                                // through the handler, while the fetching and status updates below
                                // post straight to the UI thread.
                                messageHandler.sendEmptyMessage(MSG_PROGRESS);
                            }

                            @Override
                            public void onWaiting() {
                                messageHandler.sendEmptyMessage(MSG_FETCH_DONE);
                            }

                            @Override
                            public void onFetching() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null) {
                                            if (!showingVideoMsg) {
                                                progressDialog.setProcessText("获取结果中");
                                            }
                                            progressDialog.updateStatus(getString(R.string.paintings_msg));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onStatus(String status) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null) {
                                            if (!showingVideoMsg) {
                                                progressDialog.setProcessText(status);
                                            }
                                            progressDialog.updateStatus(getString(R.string.paintings_msg));
                                        }
                                    }
                                });
                            }
                        }, AppConfig.readTimeoutSec);
                    }
                });
            }
        }, delay);
    }

    /**
     * Appends a tapped label to the prompt, joined with ',' unless the prompt is empty or ends in
     * ASCII punctuation. Example: "sunset" plus "slow zoom" becomes "sunset,slow zoom", while
     * "sunset." plus "slow zoom" becomes "sunset.slow zoom". The cursor moves to the end; an empty
     * label does nothing.
     */
    @Override
    public void onLabelClick(String label) {
        try {
            if (!TextUtils.isEmpty(label)) {
                AppCompatEditText editText = this.inputEditText;
                if (editText != null) {
                    Editable edit = editText.getText();
                    if (edit == null) {
                        inputEditText.setText(label);
                        return;
                    }
                    String prevContent = edit.toString();
                    if (!TextUtils.isEmpty(prevContent)) {
                        if (isEndWithPunct(prevContent)) {
                            label = prevContent + label;
                        } else {
                            label = prevContent + "," + label;
                        }
                    }
                    inputEditText.setText(label);
                    inputEditText.setSelection(label.length());
                    return;
                }
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from GenerateTask on a pool thread. The field is written at once and the id is
     * forwarded to MSG_TASK_ID, where the record is inserted and polling starts on the main
     * thread; a null or "null" id ends in the empty-task-id error there.
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
        Message msg = messageHandler.obtainMessage();
        msg.what = MSG_TASK_ID;
        msg.obj = this.taskId;
        messageHandler.sendMessage(msg);
    }

    /**
     * Lets the adapter register holders it starts playing, so pause and release reach them.
     */
    @Override
    public void onHolderReady(int position, VideoPaintingsAdapter.Holder holder) {
        holderMap.put(position, holder);
    }

    /**
     * onDataLoaded and onUpdated need no action here.
     */
    @Override
    public void onDataLoaded(int count) {
    }

    @Override
    public void onUpdated() {
    }

    /**
     * Loads the model list on the pool; the result goes to MSG_FETCH_MODELS, and an AppException's
     * message goes to MSG_FETCH_LIST, which shows it as a toast.
     */
    public final void fetchModels() {
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The model list is fetched once per process and kept in
                    // AppConfig.videoModel, so later instances of this screen reuse it.
                    VideoModelInfo info = AppConfig.videoModel;
                    if (info == null) {
                        info = MeituApi.getInstance().getVideoModels();
                        AppConfig.videoModel = info;
                    }
                    Message msg = messageHandler.obtainMessage();
                    msg.what = MSG_FETCH_MODELS;
                    msg.obj = info;
                    messageHandler.sendMessage(msg);
                } catch (AppException e) {
                    Message msg = messageHandler.obtainMessage();
                    msg.what = MSG_FETCH_LIST;
                    msg.obj = e.getMessage();
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Requests the next page of recent paintings using page and lastPaintingId. isLoading is set
     * before the request and cleared when MSG_FETCH_HISTORY handles the page, or here when the
     * request fails, so a later scroll can retry.
     */
    public final void fetchRecentPaintings() {
        isLoading = true;
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DebugLog.info("AIVIDEO-最后画作ID" + lastPaintingId);
                    List<RepairedPIC> repairedPICList = MeituApi.getInstance().getLatestPaintings(108, page, null, null, null, "所有",
                            lastPaintingId, 1);
                    Message msg = messageHandler.obtainMessage();
                    msg.what = MSG_FETCH_HISTORY;
                    msg.obj = repairedPICList;
                    messageHandler.sendMessage(msg);
                } catch (AppException e) {
                    isLoading = false;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Decodes resultPic's start and end images on the pool through loadBitmap and appends them on
     * the main thread; resultPic must be set before calling.
     */
    public final void loadPicImages() {
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap start = loadBitmap(resultPic.getStart_img());
                Bitmap end = loadBitmap(resultPic.getEnd_img());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addStartEndImages(start, end);
                    }
                });
            }
        });
    }

    /**
     * Shows an AppException's message as a toast on the UI thread unless the activity is
     * finishing.
     */
    public class FetchFailTask implements Runnable {
        private final AIVideoActivity activity;
        private final AppException exception;

        public FetchFailTask(AIVideoActivity activity, AppException exception) {
            this.activity = activity;
            this.exception = exception;
        }

        @Override
        public void run() {
            if (!activity.isFinishing()) {
                ToastUtils.showToastInApp(exception.getMessage());
            }
        }
    }

    /**
     * Runs every result of background work on the main thread. It holds the activity through a
     * WeakReference and ignores messages once that is cleared; the cases otherwise use the outer
     * activity's fields directly.
     */
    public class ActivityHandler extends Handler {
        public WeakReference<AIVideoActivity> activityRef;

        public ActivityHandler(AIVideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        @SuppressLint("NotifyDataSetChanged")
        @RequiresApi(api = 28)
        public void handleMessage(@NonNull Message message) {
            super.handleMessage(message);
            AIVideoActivity activity = activityRef.get();
            // A new broadcast intent is made per message; only the task-done and error cases fill
            // it, and they send it only when the app is in the background.
            Intent pushIntent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
            if (activity == null) {
                return;
            }
            switch (message.what) {
                case MSG_TEMPLATE_FAILED:
                    ToastUtils.showToastInApp("资源模板加载失败~");
                    break;
                case MSG_PROGRESS:
                    // Progress and waiting updates show the in-production text only after the
                    // video hint has finished; the status line resets to the default message
                    // either way.
                    if (progressDialog != null) {
                        if (!showingVideoMsg) {
                            progressDialog.setProcessText("正在制作中");
                        }
                        progressDialog.updateStatus(getString(R.string.paintings_msg));
                    }
                    break;
                case MSG_RANDOM_CUE: {
                    // Random prompt text from fetchRandomSeniorText replaces the input; a null
                    // body changes nothing.
                    String desc = (String) message.obj;
                    if (desc != null) {
                        inputEditText.setText(desc);
                    }
                    break;
                }
                case MSG_FETCH_DONE:
                    if (progressDialog != null) {
                        if (!showingVideoMsg) {
                            progressDialog.setProcessText("正在制作中");
                        }
                        progressDialog.updateStatus(getString(R.string.paintings_msg));
                    }
                    break;
                case MSG_QUEUE_COUNT: {
                    // The count arrives boxed in obj; the queue dialog opens only for a positive
                    // count.
                    int count = (Integer) message.obj;
                    if (count > 0) {
                        queueDialog.setContent("当前排队人数：" + count);
                        queueDialog.show();
                    }
                    break;
                }
                // Handles a finished job. When the result holds a video, the base64 output is
                // written to a timestamped .mp4, a frame is taken for the size, and a SUCCESS
                // record is built and published through RepairedPicStore. A result without a video
                // is turned into MSG_ERROR carrying the result's text.
                case MSG_TASK_DONE: {
                    dismissProgress();
                    ExecuteDialog dialog = waitDialog;
                    if (dialog != null && dialog.isDialogShowing()) {
                        waitDialog.dismissDialog();
                    }
                    // showingVideoMsg is cleared so later status text is no longer held back.
                    showingVideoMsg = false;
                    TextToImagInfo textToVideoInfo = (TextToImagInfo) message.obj;
                    if (textToVideoInfo.getOutput_video() != null) {
                        RepairedPIC repairedPIC = new RepairedPIC();
                        repairedPIC.setCreateTime(System.currentTimeMillis());
                        repairedPIC.setUpdateTime(System.currentTimeMillis());
                        repairedPIC.setPaintingsStatus("SUCCESS");
                        repairedPIC.setPaintingsId(taskId);
                        repairedPIC.setSeed(seed);
                        repairedPIC.setNsfw_list(textToVideoInfo.getNsfw_list());
                        repairedPIC.setResourceType(4);
                        repairedPIC.setKeyWords(keyWords);
                        repairedPIC.setDescribe(describeText);
                        repairedPIC.setControlNetType("Video");
                        if (textToVideoInfo.getMeta_data() != null) {
                            repairedPIC.setMeta_data(textToVideoInfo.getMeta_data());
                        }
                        repairedPIC.setVideoConfig(videoConfig);
                        repairedPIC.setNotVipCostPoints(costPoints);
                        repairedPIC.setCostPoints(costPoints);
                        // The file name is the current time in milliseconds; getVideoFrame then
                        // reads a bitmap from the written file for the record's width and height.
                        String videoPath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".mp4").getAbsolutePath();
                        FileUtil.writeBase64ToFile(textToVideoInfo.getOutput_video(), videoPath);
                        Bitmap bitmap = BitmapUtils.getVideoFrame(videoPath);
                        if (bitmap != null) {
                            repairedPIC.setBitmap_width(bitmap.getWidth());
                            repairedPIC.setBitmap_height(bitmap.getHeight());
                        }
                        String imageListJson;
                        // Cover image: without an uploaded start image, the video frame is saved
                        // as a JPEG and becomes the only image list entry, or there is none if no
                        // frame could be read; with one, the start image copy is used.
                        if (startImagePath == null) {
                            if (bitmap != null) {
                                String coverPath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, coverPath);
                                repairedPIC.setBitmap_width(bitmap.getWidth());
                                repairedPIC.setBitmap_height(bitmap.getHeight());
                                List<String> images = new ArrayList<>();
                                images.add(coverPath);
                                imageListJson = new Gson().toJson(images);
                                repairedPIC.setImage_list(imageListJson);
                            } else {
                                imageListJson = null;
                            }
                        } else {
                            List<String> images = new ArrayList<>();
                            images.add(startImagePath);
                            imageListJson = new Gson().toJson(images);
                            repairedPIC.setImage_list(imageListJson);
                        }
                        repairedPIC.setStart_img(startImagePath);
                        repairedPIC.setEnd_img(endImagePath);
                        // sameId and the source's user id are copied only for remakes where
                        // GenerateTask kept the link.
                        if (resultPic != null && sameId != null) {
                            repairedPIC.setSameId(sameId);
                            repairedPIC.setUserId(resultPic.getUserId());
                        }
                        repairedPIC.setVideoPath(videoPath);
                        if (modelNameKey != null) {
                            repairedPIC.setModelName(modelNameKey);
                        }
                        repairedPIC.setPaintingsTitle("AI视频");
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", 0);
                        bundle.putString("type", "文字转画作");
                        bundle.putString("tipMsg", "AI视频制作成功");
                        pushIntent.putExtras(bundle);
                        fetchedPic = repairedPIC;
                        RepairedPicStore.getInstance().setRepairedPic(fetchedPic);
                        // Where the result goes: with the Floating_Window preference on, the
                        // record is updated and shown in the floating view. Otherwise, if another
                        // screen is current and the app is not in the foreground,
                        // BackstageReceiver gets a status 0 broadcast and the database row is not
                        // updated here; in the foreground the row is marked SUCCESS and the result
                        // screen or unlockDialog opens.
                        if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                            int width;
                            int height;
                            if (bitmap != null) {
                                width = bitmap.getWidth();
                                height = bitmap.getHeight();
                            } else {
                                width = 0;
                                height = 0;
                            }
                            // Width and height are 0 when no frame could be read.
                            RepairedPicDao.getInstance().updateRepairedPic(taskId, width, height, "SUCCESS", startImagePath, null, "",
                                    imageListJson, videoPath, textToVideoInfo.getMidjourney_info(), repairedPIC.getNsfw_list(),
                                    fetchedPic.getMeta_data());
                            FloatingViewManager.getInstance().showRepairedPic(fetchedPic);
                        } else {
                            // Background test: the tracked current activity is another screen and
                            // AppUtil does not report this one in the foreground.
                            Context context = AppTu.getInstance().getCurrentActivity();
                            if (context != AIVideoActivity.this && !AppUtil.checkForegroundState(AIVideoActivity.this)) {
                                DebugLog.info("执行广播");
                                pushIntent.setComponent(new ComponentName("com.obvetro.meitubao",
                                        "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                                AppTu.getInstance().sendBroadcast(pushIntent, null);
                            } else {
                                int width;
                                int height;
                                if (bitmap != null) {
                                    width = bitmap.getWidth();
                                    height = bitmap.getHeight();
                                } else {
                                    width = 0;
                                    height = 0;
                                }
                                RepairedPicDao.getInstance().updateRepairedPic(taskId, width, height, "SUCCESS", startImagePath, null,
                                        "", imageListJson, videoPath, textToVideoInfo.getMidjourney_info(), "", fetchedPic.getMeta_data());
                                if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                    FloatingViewManager.getInstance().showRepairedPic(fetchedPic);
                                } else if (!fromDialog) {
                                    Intent intent = new Intent(AIVideoActivity.this, UnlockPaintingsNewActivity.class);
                                    intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                                    intent.putExtra("SHOW_AGAIN", 1);
                                    List<RepairedPIC> list = new ArrayList<>();
                                    list.add(fetchedPic);
                                    PaintingCache.getInstance().setList(list);
                                    intent.putExtra("type", 0);
                                    intent.putExtra("FREE_DOWNLOAD", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("FREE_LOOK", true);
                                    startActivity(intent);
                                } else {
                                    unlockDialog.showDialog();
                                }
                            }
                        }
                        // Cleared once the result has been routed.
                        backgroundRequested = false;
                    } else {
                        Message rmsg = messageHandler.obtainMessage();
                        rmsg.obj = textToVideoInfo.toString();
                        rmsg.what = MSG_ERROR;
                        messageHandler.sendMessage(rmsg);
                    }
                    break;
                }
                case MSG_TASK_ID:
                    // Receives the id from setTaskId. A usable id is not null, not the text null
                    // and not empty; anything else, or any exception while recording, is turned
                    // into MSG_ERROR.
                    try {
                        String id = (String) message.obj;
                        taskId = id;
                        if (id != null && !id.equals("null") && !TextUtils.isEmpty(taskId)) {
                            // When remaking a chosen record, the old row is deleted only now that
                            // the new task is confirmed, and the home history is refreshed.
                            if (replacedPic != null && replacedPic.getPaintingsId() != null) {
                                RepairedPicDao.getInstance().deleteSilently(replacedPic.getPaintingsId());
                                HomeActivity.safeRefreshHistory();
                            }
                            // The STARTED row is inserted before polling begins, so a row exists
                            // for MSG_TASK_DONE and MSG_ERROR to update by taskId.
                            RepairedPIC repairedPIC = new RepairedPIC();
                            repairedPIC.setCreateTime(System.currentTimeMillis());
                            repairedPIC.setUpdateTime(System.currentTimeMillis());
                            repairedPIC.setPaintingsStatus("STARTED");
                            repairedPIC.setPaintingsId(taskId);
                            repairedPIC.setResourceType(4);
                            repairedPIC.setKeyWords(keyWords);
                            repairedPIC.setNegative_prompt(null);
                            repairedPIC.setControlNetType("Video");
                            repairedPIC.setDescribe(describeText);
                            if (!TextUtils.isEmpty(aiDescribe)) {
                                repairedPIC.setAiDescribe(aiDescribe);
                            }
                            // Keep the last 30 prompts, newest first
                            if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
                                Gson gson = new Gson();
                                List<String> stringList = new ArrayList<>();
                                String history = AppPrefs.getInstance().getString("KEY_STR_VIDEO");
                                if (TextUtils.isEmpty(history)) {
                                    stringList.add(inputEditText.getText().toString());
                                    String json = gson.toJson(stringList);
                                    AppPrefs.getInstance().putString("KEY_STR_VIDEO", json);
                                } else {
                                    List<String> oldList = gson.fromJson(history, new TypeToken<List<String>>() {
                                    }.getType());
                                    // Example: with 30 stored prompts, a new one drops the oldest
                                    // (the last entry) and goes to the front, keeping 30; a prompt
                                    // already stored is removed first, so a full list becomes 29
                                    // and nothing else is dropped before it moves to the front.
                                    if (oldList.contains(inputEditText.getText().toString())) {
                                        oldList.remove(inputEditText.getText().toString());
                                    }
                                    if (oldList.size() >= 30) {
                                        oldList.remove(oldList.size() - 1);
                                    }
                                    oldList.add(0, inputEditText.getText().toString());
                                    String json = gson.toJson(oldList);
                                    AppPrefs.getInstance().putString("KEY_STR_VIDEO", json);
                                }
                            }
                            // The AI text is used for one job only.
                            aiDescribe = "";
                            if (modelNameKey != null) {
                                repairedPIC.setModelName(modelNameKey);
                            }
                            repairedPIC.setPaintingsTitle("AI视频");
                            repairedPIC.setTitle("生成视频");
                            repairedPIC.setVideoConfig(videoConfig);
                            repairedPIC.setNotVipCostPoints(costPoints);
                            repairedPIC.setCostPoints(costPoints);
                            String backgroundPath;
                            String foregroundPath;
                            // The first image is saved twice, once as the start image and once for
                            // the image list, and a second image becomes the end image; the files
                            // get .png names but hold JPEG data at quality 100.
                            if (!selectedBitmaps.isEmpty()) {
                                backgroundPath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".png").getAbsolutePath();
                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, selectedBitmaps.get(0), backgroundPath);
                                repairedPIC.setBitmap_width(selectedBitmaps.get(0).getWidth());
                                repairedPIC.setBitmap_height(selectedBitmaps.get(0).getHeight());
                                String image1 = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".png").getAbsolutePath();
                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, selectedBitmaps.get(0), image1);
                                List<String> images = new ArrayList<>();
                                images.add(image1);
                                repairedPIC.setImage_list(new Gson().toJson(images));
                                if (selectedBitmaps.size() > 1) {
                                    foregroundPath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".png").getAbsolutePath();
                                    FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, selectedBitmaps.get(1), foregroundPath);
                                } else {
                                    foregroundPath = null;
                                }
                            } else {
                                backgroundPath = null;
                                foregroundPath = null;
                            }
                            repairedPIC.setStart_img(backgroundPath);
                            repairedPIC.setEnd_img(foregroundPath);
                            // Copies in repaired_befor become startImagePath and endImagePath for
                            // MSG_TASK_DONE; without images both are cleared so a previous job's
                            // paths are not reused.
                            if (backgroundPath != null) {
                                startImagePath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
                                FileUtil.copyFile(backgroundPath, startImagePath);
                                repairedPIC.setOriginal_path(startImagePath);
                            } else {
                                startImagePath = null;
                                repairedPIC.setOriginal_path(null);
                            }
                            RepairedPIC pic = resultPic;
                            if (pic != null && sameId != null) {
                                repairedPIC.setUserId(pic.getUserId());
                                repairedPIC.setSameId(sameId);
                            }
                            if (foregroundPath != null) {
                                endImagePath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
                                FileUtil.copyFile(foregroundPath, endImagePath);
                            } else {
                                endImagePath = null;
                            }
                            DebugLog.info("插入到数据库" + repairedPIC.toString());
                            RepairedPicDao.getInstance().insertPic(repairedPIC);
                            startFetchResult();
                            // Leaves the switch; reaching the code below means the id was not
                            // usable.
                            break;
                        }
                        Message rmsg = messageHandler.obtainMessage();
                        rmsg.obj = "任务ID为空";
                        rmsg.what = MSG_ERROR;
                        messageHandler.sendMessage(rmsg);
                    } catch (Exception e) {
                        Message rmsg = messageHandler.obtainMessage();
                        rmsg.obj = e.getMessage();
                        rmsg.what = MSG_ERROR;
                        messageHandler.sendMessage(rmsg);
                    }
                    break;
                case MSG_QUEUE_POS: {
                    // arg1 is the number of jobs ahead, at least 1 after the filter in onQueue.
                    int pos = message.arg1;
                    if (!showingVideoMsg) {
                        progressDialog.setProcessText("等待制作中");
                    }
                    progressDialog.updateStatus("排队制作中，您前面还有" + pos + "位");
                    break;
                }
                case MSG_SENSITIVE:
                    // Sensitive input closes the progress dialog and shows a notice whose buttons
                    // only close it.
                    dismissProgress();
                    new CommonDialog(AIVideoActivity.this, "", "您当前输入的内容包含敏感词，请检查后重新输入~", new ActionCallback() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm() {
                        }
                    }).show();
                    break;
                // MSG_PROCESSING takes the same path. AppConfig.isOfflineCacheEnabled is cleared so a new job
                // can start. In the background the failure goes to BackstageReceiver with status
                // 1; in the foreground the record is marked FAILED and a failure dialog is shown.
                case MSG_ERROR:
                case MSG_PROCESSING: {
                    FloatingViewManager.getInstance().hideProgress();
                    dismissProgress();
                    // Clearing the flag lets the next submit through generateVideo and
                    // checkBindAndSubmit.
                    AppConfig.isOfflineCacheEnabled = false;
                    String hint = (String) message.obj;
                    Bundle bundle = new Bundle();
                    bundle.putInt("status", 1);
                    bundle.putString("type", "文字转画作");
                    bundle.putString("taskId", taskId);
                    bundle.putString("Exception", hint);
                    pushIntent.putExtras(bundle);
                    Context context = AppTu.getInstance().getCurrentActivity();
                    if (context != AIVideoActivity.this && !AppUtil.checkForegroundState(AIVideoActivity.this)) {
                        pushIntent.setComponent(new ComponentName("com.obvetro.meitubao",
                                "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                        AppTu.getInstance().sendBroadcast(pushIntent, null);
                    } else {
                        // In the foreground the STARTED row is marked FAILED by taskId before the
                        // failure dialog shows.
                        RepairedPicDao.getInstance().updatePathAndSize(taskId, savePath, 0, 0, "FAILED");
                        if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                            FloatingViewManager.getInstance().showMessage(taskId);
                        }
                        dismissProgress();
                        new FailDialog(AIVideoActivity.this, "AI视频制作失败", hint, new FailDialog.ActionListener() {
                            @Override
                            public void onClone() {
                            }

                            @Override
                            public void onBack() {
                            }
                        }, R.mipmap.iv_painting_fail, taskId, -1, "再画一张").showDialog();
                    }
                    backgroundRequested = false;
                    break;
                }
                case MSG_FETCH_MODELS: {
                    // Builds modelGroups from the server list and then applies settings taken from
                    // the intent. Groups are keyed by getRow in a HashMap, so rows are added in
                    // the map's iteration order rather than sorted by row value.
                    List<VideoModelInfo.ObjDTO> list = ((VideoModelInfo) message.obj).getObj();
                    Map<Object, List<VideoModelInfo.ObjDTO>> groupedMap = new HashMap<>();
                    // Group models by row; items with show order "120" go first in their row
                    for (VideoModelInfo.ObjDTO item : list) {
                        if (groupedMap.containsKey(item.getRow())) {
                            // Example: a row receiving A (show order 120), B, then C (120) ends as
                            // C, A, B, since each such item is put at the front as it arrives.
                            if ("120".equals(item.getShowOrder())) {
                                groupedMap.get(item.getRow()).add(0, item);
                            } else {
                                groupedMap.get(item.getRow()).add(item);
                            }
                        } else {
                            List<VideoModelInfo.ObjDTO> group = new ArrayList<>();
                            if (item.getShowOrder().equals("120")) {
                                group.add(0, item);
                            } else {
                                group.add(item);
                            }
                            groupedMap.put(item.getRow(), group);
                        }
                    }
                    for (Object key : groupedMap.keySet()) {
                        modelGroups.add(groupedMap.get(key));
                    }
                    int durationValue = 0;
                    boolean hd = false;
                    String style = null;
                    String ratio = null;
                    if (getIntent() != null) {
                        String modelName = null;
                        // Settings sources in order of precedence: a modelName extra, then the
                        // date extra's saved config, whose video_type overrides that name; a
                        // JUMP_TYPE extra marks the stored record to replace.
                        if (getIntent().getSerializableExtra("modelName") != null) {
                            modelName = getIntent().getStringExtra("modelName");
                        }
                        if (getIntent().getIntExtra("JUMP_TYPE", -1) != -1) {
                            replacedPic = RepairedPicStore.getInstance().getRepairedPic();
                        }
                        if (getIntent() != null && getIntent().getSerializableExtra("date") != null) {
                            resultPic = (RepairedPIC) getIntent().getSerializableExtra("date");
                            if (!TextUtils.isEmpty(resultPic.getDescribe())) {
                                inputEditText.setText(resultPic.getDescribe());
                            }
                            if (!TextUtils.isEmpty(resultPic.getVideoConfig())) {
                                try {
                                    JSONObject number = new JSONObject(resultPic.getVideoConfig());
                                    ratio = number.optString("ratio");
                                    style = number.optString("style");
                                    modelName = number.optString("video_type");
                                    durationValue = number.getInt("duration");
                                    hd = number.getBoolean("hd");
                                } catch (JSONException e) {
                                    hd = false;
                                }
                            }
                            // The source painting's images are fetched off the main thread the way
                            // loadBitmap does and appended through addStartEndImages; a failed
                            // download leaves that image out.
                            ThreadPoolOperator.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap startBitmap = null;
                                    Bitmap endBitmap = null;
                                    if (!TextUtils.isEmpty(resultPic.getStart_img()) && resultPic.getStart_img() != null) {
                                        if (AppUtils.isValidHttpUrl(resultPic.getStart_img())) {
                                            try {
                                                HttpURLConnection con = (HttpURLConnection) new URL(resultPic.getStart_img()).openConnection();
                                                con.setDoInput(true);
                                                con.connect();
                                                InputStream is = con.getInputStream();
                                                startBitmap = BitmapFactory.decodeStream(is);
                                                is.close();
                                            } catch (IOException e) {
                                            }
                                        } else if (new File(resultPic.getStart_img()).exists()) {
                                            startBitmap = BitmapUtils.decodeFileScaleList(resultPic.getStart_img(), 1024, 1024, new ArrayList<>());
                                        }
                                    }
                                    if (!TextUtils.isEmpty(resultPic.getEnd_img()) && resultPic.getEnd_img() != null) {
                                        if (AppUtils.isValidHttpUrl(resultPic.getEnd_img())) {
                                            try {
                                                HttpURLConnection con = (HttpURLConnection) new URL(resultPic.getEnd_img()).openConnection();
                                                con.setDoInput(true);
                                                con.connect();
                                                InputStream is = con.getInputStream();
                                                endBitmap = BitmapFactory.decodeStream(is);
                                                is.close();
                                            } catch (IOException e) {
                                            }
                                        } else if (new File(resultPic.getEnd_img()).exists()) {
                                            endBitmap = BitmapUtils.decodeFileScaleList(resultPic.getEnd_img(), 1024, 1024, new ArrayList<>());
                                        }
                                    }
                                    Bitmap start = startBitmap;
                                    Bitmap end = endBitmap;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            addStartEndImages(start, end);
                                        }
                                    });
                                }
                            });
                        }
                        // The break only leaves the inner loop, so the first match in each row is
                        // taken and a match in a later row wins.
                        if (modelName != null) {
                            for (int i = 0; i < modelGroups.size(); i++) {
                                for (int j = 0; j < modelGroups.get(i).size(); j++) {
                                    if (modelGroups != null && modelGroups.get(i).get(j) != null
                                            && modelGroups.get(i).get(j).getModelName().equals(modelName)) {
                                        currentModel = modelGroups.get(i).get(j);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Builds the rows and applies the restored ratio, duration, quality and style,
                    // or the model defaults when nothing was restored.
                    applyVideoModel(ratio, durationValue, hd, style);
                    if (UserSessionManager.getCurrentUser() != null && !UserSessionManager.getCurrentUser().isNewUser()) {
                        try {
                            String lastShownVideoUrl = (String) PreferenceHelper.getPreference("lastDialogVideoUrl", "");
                            String showDialogStr = ResourceFileConfig.getParam("onNewModelShowDialog");
                            JSONObject showDialogConfig = new JSONObject(showDialogStr);
                            String showDialog = showDialogConfig.optString("showDialog");
                            showDialogConfig.optString("video_model_title");
                            String videoModelUrl = showDialogConfig.optString("video_model_url");
                            if (showDialog.equals("1")) {
                                if (!TextUtils.isEmpty(videoModelUrl)) {
                                    if (videoModelUrl.startsWith("http://") || videoModelUrl.startsWith("https://")) {
                                        if (!lastShownVideoUrl.equals(videoModelUrl)) {
                                            PreferenceHelper.putPreference("lastDialogVideoUrl", videoModelUrl);
                                            new NewModelDialog(AIVideoActivity.this).showImage(videoModelUrl);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                }
                case MSG_FETCH_LIST:
                    ToastUtils.showToastInApp((String) message.obj);
                    break;
                case MSG_FETCH_HISTORY: {
                    // Cleared first, so even an empty page lets a later scroll request again; the
                    // empty case then leaves page and lastPaintingId unchanged and the same page
                    // is asked for again.
                    List<RepairedPIC> tempList = (List<RepairedPIC>) message.obj;
                    isLoading = false;
                    if (tempList.isEmpty()) {
                        break; // past the last page: no cursor to move
                    }
                    // The cursor becomes the last item's id; page 1 replaces the list, later pages
                    // are appended after the current last item.
                    lastPaintingId = tempList.get(tempList.size() - 1).getPaintingsId();
                    if (page == 1) {
                        paintingsAdapter.setData(tempList);
                    } else {
                        int itemCount = paintingsAdapter.getItemCount();
                        paintingsAdapter.addData(itemCount, tempList);
                    }
                    page++;
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Shows the model's ratios and marks the one equal to selectedRatio; selection is by ratio
     * text, while shapeIndex only tracks the position for the scroll animation.
     */
    public class ShapeAdapter extends RecyclerView.Adapter<ShapeHolder> {
        public List<ShapeItem> shapes = new ArrayList<>();

        @Override
        @SuppressLint("UseCompatLoadingForDrawables")
        public void onBindViewHolder(ShapeHolder holder, @SuppressLint("RecyclerView") int position) {
            if (!TextUtils.isEmpty(selectedRatio)) {
                if (shapes.get(position).getRatio().equals(selectedRatio)) {
                    holder.layout.setSelected(true);
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.layout.setSelected(false);
                    holder.checkIcon.setVisibility(View.GONE);
                }
            } else {
                holder.layout.setSelected(false);
                holder.checkIcon.setVisibility(View.GONE);
            }
            holder.text.setText(shapes.get(position).getRatio());
            holder.shapeIcon.setImageResource(shapes.get(position).getIconRes());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls from the old index to the tapped one before shapeIndex is updated,
                    // then redraws every item to move the mark.
                    shapeManager.smoothScrollToCenter(shapeRecycler, new RecyclerView.State(), shapeIndex, position);
                    shapeIndex = position;
                    selectedRatio = shapes.get(position).getRatio();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public ShapeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shape_layout2, parent, false);
            return new ShapeHolder(view);
        }

        /**
         * Replaces the list and reconciles the selection: a selected ratio still offered is kept
         * (if listed twice, its last index), one no longer offered becomes the first item, and an
         * empty list clears it. Example: selected 4:3 with a new list of 16:9, 9:16 becomes 16:9
         * at index 0.
         */
        public final void setShapes(List<ShapeItem> newShapes) {
            shapes.clear();
            shapes.addAll(newShapes);
            if (!TextUtils.isEmpty(selectedRatio)) {
                if (!shapes.isEmpty()) {
                    boolean found = false;
                    for (int i = 0; i < shapes.size(); i++) {
                        if (shapes.get(i).getRatio().equals(selectedRatio)) {
                            shapeIndex = i;
                            found = true;
                        }
                    }
                    if (!found) {
                        shapeIndex = 0;
                        selectedRatio = shapes.get(0).getRatio();
                    }
                } else {
                    shapeIndex = 0;
                    selectedRatio = null;
                }
            } else {
                shapeIndex = 0;
                if (!shapes.isEmpty()) {
                    selectedRatio = shapes.get(0).getRatio();
                } else {
                    selectedRatio = null;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return shapes.size();
        }
    }

    /**
     * Shows the model's durations as N秒 (seconds) and marks the one equal to duration.
     */
    public class DurationAdapter extends RecyclerView.Adapter<DurationHolder> {
        public List<Integer> durations = new ArrayList<>();

        @Override
        @SuppressLint({"UseCompatLoadingForDrawables", "DefaultLocale"})
        public void onBindViewHolder(DurationHolder holder, @SuppressLint("RecyclerView") int position) {
            if (duration == durations.get(position).intValue()) {
                holder.layout.setSelected(true);
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.layout.setSelected(false);
                holder.checkIcon.setVisibility(View.GONE);
            }
            holder.text.setText(String.format("%d秒", durations.get(position)));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new duration reprices, redraws the marks and rechecks whether high quality
                    // is offered for it; tapping the current one does nothing.
                    if (duration != durations.get(position).intValue()) {
                        duration = durations.get(position).intValue();
                        refreshCostPoints();
                        notifyDataSetChanged();
                        refreshVideoModeUi();
                    }
                }
            });
        }

        @Override
        public DurationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_duration_layout, parent, false);
            return new DurationHolder(view);
        }

        /**
         * Keeps duration when the new list offers it, otherwise takes first. Example: a restored 8
         * with 5 and 10 offered becomes 5. first must be an integer string.
         */
        public final void setDurations(List<Integer> newDurations, String first) {
            durations.clear();
            durations.addAll(newDurations);
            if (!durations.isEmpty()) {
                boolean found = false;
                for (int i = 0; i < durations.size(); i++) {
                    if (durations.get(i).intValue() == duration) {
                        found = true;
                    }
                }
                if (!found) {
                    duration = Integer.parseInt(first);
                }
            } else {
                duration = Integer.parseInt(first);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return durations.size();
        }
    }

    /**
     * Leaves a spacing-pixel gap to the left of every item except the first.
     */
    public class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {
        public final int spacing;

        public SpaceItemDecoration2(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.left = spacing;
            } else {
                outRect.left = 0;
            }
        }
    }

    /**
     * Refreshes pointsTag on the user update broadcast registered in initData.
     */
    public class UpdateNumberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
                onUserUpdated();
            }
        }
    }

    /**
     * Shows selectedBitmaps; the 图片 N (image N) label appears only when two images are present.
     */
    public class ImgAdapter extends RecyclerView.Adapter<ImagHolder> {
        @Override
        @SuppressLint("DefaultLocale")
        public void onBindViewHolder(ImagHolder holder, @SuppressLint("RecyclerView") int position) {
            Bitmap bitmap = selectedBitmaps.get(position);
            if (bitmap != null) {
                // Integer.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the bitmap is loaded
                // without downsizing.
                GlideHelper.withContext(AppTu.getInstance()).load(bitmap).override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.iv_seat).into(holder.image);
            }
            if (selectedBitmaps.size() > 1) {
                holder.msgText.setVisibility(View.VISIBLE);
                holder.msgText.setText(String.format("图片 %d", Integer.valueOf(position + 1)));
            } else {
                holder.msgText.setVisibility(View.GONE);
            }
            // Delete uses the position captured at bind time, checked against the current size;
            // refreshImageLayout then re-shows the add button.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<Bitmap> bitmaps = selectedBitmaps;
                    if (bitmaps != null && position >= 0 && position < bitmaps.size()) {
                        selectedBitmaps.remove(position);
                        refreshImageLayout();
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public ImagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImagHolder(inflater.inflate(R.layout.video_item_layout, parent, false));
        }

        @Override
        public int getItemCount() {
            return selectedBitmaps.size();
        }
    }

    /**
     * Only the top offset is set, to 0.
     */
    public class ModelSpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;

        public ModelSpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.top = 0;
        }
    }

    /**
     * Shows one row of models; the selection mark follows currentModel by id, so it moves across
     * every row when refreshModelDetails redraws them.
     */
    public class ModelAdapter extends RecyclerView.Adapter<ModelHolder> {
        public List<VideoModelInfo.ObjDTO> models = new ArrayList<>();

        @Override
        @SuppressLint("UseCompatLoadingForDrawables")
        public void onBindViewHolder(ModelHolder holder, @SuppressLint("RecyclerView") int position) {
            VideoModelInfo.ObjDTO item = models.get(position);
            VideoModelInfo.ObjDTO model = currentModel;
            if (model != null) {
                if (Objects.equals(model.getId(), item.getId())) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    holder.roundCorner.borderColor = AppTu.getInstance().getResources().getColor(R.color.green);
                    holder.roundCorner.borderWidth = DeviceUtils.dpToPx(3.0f);
                } else {
                    holder.selectIcon.setVisibility(View.GONE);
                    RLRoundCorner corner = holder.roundCorner;
                    corner.borderColor = Color.WHITE;
                    corner.borderWidth = 0;
                }
                // The title is the part before the first comma of the showName JSON's tuqu entry;
                // a parse failure blanks it, and an empty tuqu leaves the recycled view's old
                // text.
                if (!TextUtils.isEmpty(item.getShowName())) {
                    try {
                        JSONObject number = new JSONObject(item.getShowName());
                        if (!TextUtils.isEmpty(number.optString("tuqu"))) {
                            String[] valueArray = number.optString("tuqu").split(",");
                            holder.titleText.setText(valueArray[0]);
                        }
                    } catch (JSONException e) {
                        holder.titleText.setText("");
                    }
                }
                if (!TextUtils.isEmpty(item.getModelImage())) {
                    // Image width for the resize request: a thirteenth of the screen width passed
                    // through dpToPx, inserted as w_ in the suffix.
                    int size = DeviceUtils.dpToPx(DeviceUtils.getScreenWidth() / 13.0f);
                    String imageUrl;
                    // Request a resized webp from OSS unless the url already asks for a resize
                    if (item.getModelImage().contains("x-oss-process=image/resize")) {
                        imageUrl = item.getModelImage();
                    } else {
                        String suffix = String.format("?x-oss-process=image/resize,w_%s/format,webp/quality,q_80", Integer.valueOf(size));
                        imageUrl = item.getModelImage() + suffix;
                    }
                    GlideHelper.withContext(AppTu.getInstance()).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.iv_seat).into(holder.image);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap selects the model, rebuilds its style list with no preset (null),
                        // and lets refreshModelDetails reconcile ratio, duration, price and
                        // images.
                        currentModel = models.get(position);
                        if (!TextUtils.isEmpty(currentModel.getVideoStyle())) {
                            try {
                                JSONArray jsonArray = new JSONArray(currentModel.getVideoStyle());
                                List<VideoStyleInfo> styles = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    styles.add(new VideoStyleInfo(jsonObject.optString("name"),
                                            jsonObject.optString("style"), jsonObject.optString("description"),
                                            jsonObject.optString("pic_path"), jsonObject.optString("video_path")));
                                }
                                if (!styles.isEmpty()) {
                                    styleLayout.setVisibility(View.VISIBLE);
                                    motionAdapter.updateData(styles, null);
                                } else {
                                    styleLayout.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                styleLayout.setVisibility(View.GONE);
                            }
                        } else {
                            styleLayout.setVisibility(View.GONE);
                        }
                        refreshModelDetails();
                    }
                });
            }
        }

        @Override
        public ModelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_model_layout, parent, false);
            return new ModelHolder(view);
        }

        public final void setModels(List<VideoModelInfo.ObjDTO> newModels) {
            models.clear();
            models.addAll(newModels);
            notifyDataSetChanged();
        }

        /**
         * Matches with equals, so a model held in another row gives -1 and refreshModelDetails
         * scrolls this row to its start.
         */
        public int indexOfModel(VideoModelInfo.ObjDTO model) {
            return models.indexOf(model);
        }

        @Override
        public int getItemCount() {
            return models.size();
        }
    }

    /**
     * A ratio string and its icon resource, built in refreshModelDetails.
     */
    public class ShapeItem {
        public String ratio;
        public Integer iconRes;

        public ShapeItem(String ratio, Integer iconRes) {
            this.ratio = ratio;
            this.iconRes = iconRes;
        }

        public Integer getIconRes() {
            return iconRes;
        }

        public String getRatio() {
            return ratio;
        }
    }

    /**
     * Submits one generation. It is built on the main thread, where the constructor captures the
     * prompt into describeText and keyWords, and runs on the pool, where it builds videoConfig,
     * decides sameId and the AI text, and calls MeituApi.generateVideo; the returned id goes to
     * setTaskId.
     */
    public class GenerateTask implements Runnable {
        public GenerateTask() {
            describeText = inputEditText.getText().toString();
            keyWords = inputEditText.getText().toString();
        }

        @Override
        public void run() {
            int diamonds = UserSessionManager.getCurrentUser().getDiamonds();
            int points = costPoints;
            // The balance is checked again at run time; a short balance opens the pay dialog on
            // the UI thread.
            if (diamonds >= points) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                    }
                });
                try {
                    Bitmap foregroundBitmap;
                    Bitmap backgroundBitmap;
                    // The first image is the start frame and the second, if present, the end frame
                    // sent with the request.
                    if (!selectedBitmaps.isEmpty()) {
                        backgroundBitmap = selectedBitmaps.get(0);
                        if (selectedBitmaps.size() > 1) {
                            foregroundBitmap = selectedBitmaps.get(1);
                        } else {
                            foregroundBitmap = null;
                        }
                    } else {
                        backgroundBitmap = null;
                        foregroundBitmap = null;
                    }
                    VideoModelInfo.ObjDTO model = currentModel;
                    String style;
                    boolean hd;
                    String modeName;
                    String styleName;
                    String ratioDescription;
                    if (model != null) {
                        modeName = model.getModelName();
                        // A ratio is sent only for models that offer ratios; style is left out
                        // when nothing is selected or the selected entry is named 无 (none); hd is
                        // forced off for models without HR.
                        ratioDescription = !TextUtils.isEmpty(currentModel.getVideoPercent()) ? selectedRatio : null;
                        VideoStyleInfo styleInfo;
                        if (!TextUtils.isEmpty(currentModel.getVideoStyle()) && motionAdapter.getSelectedInfo() != null
                                && !(styleInfo = motionAdapter.getSelectedInfo()).getName().equals("无")) {
                            style = styleInfo.getStyle();
                            styleName = styleInfo.getName();
                        } else {
                            styleName = null;
                            style = null;
                        }
                        if (currentModel.getEnableHr()) {
                            hd = highQuality;
                        } else {
                            hd = false;
                        }
                    } else {
                        hd = false;
                        styleName = null;
                        ratioDescription = null;
                        style = null;
                        modeName = null;
                    }
                    JSONObject jsonObject = new JSONObject();
                    // org.json's put removes the key when the value is null, so a missing ratio,
                    // style or name leaves the key out, and optString later reads it back as an
                    // empty string.
                    jsonObject.put("ratio", ratioDescription);
                    VideoModelInfo.ObjDTO showModel = currentModel;
                    String showName;
                    if (showModel != null && !TextUtils.isEmpty(showModel.getShowName())) {
                        try {
                            JSONObject number = new JSONObject(currentModel.getShowName());
                            if (!TextUtils.isEmpty(number.optString("tuqu"))) {
                                showName = number.optString("tuqu").split(",")[0];
                            } else {
                                showName = null;
                            }
                        } catch (JSONException e) {
                            showName = null;
                        }
                    } else {
                        showName = null;
                    }
                    modelNameKey = showName;
                    jsonObject.put("modelName", showName);
                    jsonObject.put("styleName", styleName);
                    jsonObject.put("style", style);
                    jsonObject.put("video_type", modeName);
                    jsonObject.put("duration", duration);
                    jsonObject.put("hd", hd);
                    videoConfig = jsonObject.toString();
                    // Keep the "same as" link only when the prompt is similar enough and the source belongs to another user
                    RepairedPIC pic = resultPic;
                    if (pic != null && !TextUtils.isEmpty(pic.getSameId())) {
                        boolean different = false;
                        if (!TextUtils.isEmpty(resultPic.getDescribe())) {
                            DebugLog.info("当前相似度" + AppUtil.getStringSimilarity(resultPic.getDescribe(),
                                    inputEditText.getText().toString()));
                            // Similarity must be strictly above AppConfig.compressionQuality to
                            // keep sameId. Example: with a threshold of 0.8, a score of exactly
                            // 0.8 counts as different.
                            if (!(AppUtil.getStringSimilarity(resultPic.getDescribe(),
                                    inputEditText.getText().toString()) > AppConfig.compressionQuality)) {
                                different = true;
                            }
                        } else {
                            different = true;
                        }
                        if (!different && !TextUtils.isEmpty(resultPic.getUserId())
                                && !resultPic.getUserId().equals(String.valueOf(UserSessionManager.getCurrentUser().getId()))) {
                            sameId = resultPic.getSameId();
                        } else {
                            sameId = null;
                        }
                    } else {
                        sameId = null;
                    }
                    RepairedPIC source = resultPic;
                    // The source's AI text is reused when its prompt contains the current one.
                    // Example: source "a cat running in rain" with prompt "a cat" reuses it;
                    // prompt "a dog" does not.
                    if (source != null && source.getDescribe() != null && resultPic.getDescribe().contains(describeText)) {
                        aiDescribe = resultPic.getAiDescribe();
                    }
                    String resultId;
                    // Non-empty AI text, other than the text null, is put in front with no
                    // separator. Example: AI text "Cinematic. " and prompt "a cat" send
                    // "Cinematic. a cat".
                    if (aiDescribe != null && !TextUtils.isEmpty(aiDescribe) && !aiDescribe.equals("null")) {
                        resultId = MeituApi.getInstance().generateVideo(AIVideoActivity.this, aiDescribe + describeText, backgroundBitmap,
                                foregroundBitmap, locationX, locationY, ratioDescription, style, modeName, duration, hd, sameId);
                    } else {
                        resultId = MeituApi.getInstance().generateVideo(AIVideoActivity.this, describeText, backgroundBitmap,
                                foregroundBitmap, locationX, locationY, ratioDescription, style, modeName, duration, hd, sameId);
                    }
                    setTaskId(resultId);
                } catch (AppException e) {
                    Message msg = messageHandler.obtainMessage();
                    msg.obj = e.getMessage();
                    msg.what = MSG_ERROR;
                    messageHandler.sendMessage(msg);
                    e.printStackTrace();
                } catch (JSONException e) {
                }
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    payDialog.showDialog(false);
                }
            });
        }
    }

    /**
     * Each image cell is 40% of the screen width, set once when the holder is created.
     */
    public class ImagHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView msgText;
        public ConstraintLayout container;
        public ImageView deleteIcon;

        public ImagHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_paintings);
            msgText = (TextView) itemView.findViewById(R.id.tv_image_msg);
            container = (ConstraintLayout) itemView.findViewById(R.id.cli_pain);
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.width = (int) (DeviceUtils.getScreenWidth() * 0.4);
            container.setLayoutParams(layoutParams);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }

    public class DurationHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout layout;
        public TextView text;
        public ImageView checkIcon;

        public DurationHolder(View itemView) {
            super(itemView);
            layout = (ConstraintLayout) itemView.findViewById(R.id.cli_shape);
            text = (TextView) itemView.findViewById(R.id.tv);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_shape);
        }
    }

    public class ShapeHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout layout;
        public TextView text;
        public ImageView checkIcon;
        public ImageView shapeIcon;

        public ShapeHolder(View itemView) {
            super(itemView);
            layout = (ConstraintLayout) itemView.findViewById(R.id.cli_shape);
            text = (TextView) itemView.findViewById(R.id.tv);
            checkIcon = (ImageView) itemView.findViewById(R.id.iv_shape);
            shapeIcon = (ImageView) itemView.findViewById(R.id.iv);
        }
    }

    /**
     * Binds each picture's result GIF and title into an ExampleHolder; taps do nothing. pictures
     * and activity must be assigned before the adapter is used.
     */
    public class VideoAdapter extends RecyclerView.Adapter<ExampleHolder> {
        public List<RepairedPIC> pictures;
        public AIVideoActivity activity;

        @Override
        @SuppressLint("UseCompatLoadingForDrawables")
        public void onBindViewHolder(ExampleHolder holder, @SuppressLint("RecyclerView") int position) {
            RepairedPIC repairedPicInfo = pictures.get(position);
            if (repairedPicInfo != null) {
                RLRoundCorner corner = holder.iv_rlrcorner;
                corner.borderColor = Color.WHITE;
                corner.borderWidth = 0;
                GlideHelper.withContext(AppTu.getInstance()).load(repairedPicInfo.getResult_gif())
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.iv_seat)
                        .into(holder.iv_paintings);
                holder.tv_look.setText(repairedPicInfo.getPaintingsTitle());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        }

        @Override
        public ExampleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_example_layout, parent, false);
            return activity.new ExampleHolder(view);
        }

        @Override
        public int getItemCount() {
            return pictures.size();
        }
    }

    public class ExampleHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout cli_pain;
        public ImageView iv_paintings;
        public RLRoundCorner iv_rlrcorner;
        public TextView tv_look;

        public ExampleHolder(View itemView) {
            super(itemView);
            cli_pain = (ConstraintLayout) itemView.findViewById(R.id.cli_pain);
            iv_paintings = (ImageView) itemView.findViewById(R.id.iv_paintings);
            iv_rlrcorner = (RLRoundCorner) itemView.findViewById(R.id.iv_rlrcorner);
            tv_look = (TextView) itemView.findViewById(R.id.tv_look);
        }
    }

    public class ModelHolder extends RecyclerView.ViewHolder {
        public ImageView selectIcon;
        public ConstraintLayout container;
        public ImageView image;
        public RLRoundCorner roundCorner;
        public TextView titleText;

        public ModelHolder(View itemView) {
            super(itemView);
            selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
            container = (ConstraintLayout) itemView.findViewById(R.id.cli_pain);
            image = (ImageView) itemView.findViewById(R.id.iv_paintings);
            roundCorner = (RLRoundCorner) itemView.findViewById(R.id.iv_rlrcorner);
            titleText = (TextView) itemView.findViewById(R.id.tv_look);
        }
    }

    /**
     * Leaves all offsets as the superclass sets them.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
