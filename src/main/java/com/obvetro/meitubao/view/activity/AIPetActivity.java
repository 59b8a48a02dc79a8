/*
 * Runs the pet-transformation screen: the user brings in a photo from the album, the camera or a
 * painting source, crops it, and can paint a fill mask (sent for inpainting), draw lines or erase
 * on a DoodleView before picking a template from a grid loaded from the server. Pressing make
 * checks phone binding and the points balance, then saves the doodle with model 1 so
 * DoodleCallback.onSaved writes the image into the template's controlNet JSON and runs
 * GenerateTask on the thread pool. GenerateTask calls textToImage and onGenerateStarted turns the
 * reply into MSG_TASK_START; that handler inserts a STARTED record and requestResult opens a
 * PaintTaskSocket whose callbacks post queue, progress, success and error messages back to
 * PetMessageHandler. Fields such as taskId, templatePath, describe, selectedWordArt and
 * requestedCount are written on worker threads and read later by the handler, so a run only works
 * in that order. Generation also needs wordArtList loaded and petToolInfo set.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.Infos.PointsNumberInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.Infos.WordArtBean;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AdDisplayPolicy;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.PaintingsAdDialog;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PointsDialog;
import com.obvetro.meitubao.view.ui.pop.ImageSourcePopup;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleCallback;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleColor;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleController;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleShape;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleTouchDetector;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.doodle.PenType;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleElement;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodlePen;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen class that is its own click listener, doodle touch listener and user-update listener. Its
 * fields hold the whole state of one editing and generation session and are shared by the UI
 * thread, the pool tasks and the socket callbacks.
 */
public class AIPetActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, MessageListener {
    TextView detailText;
    TextView makeButton;
    /**
     * Window coordinates of costLayout, read once by the runnable posted in initViews and passed
     * to textToImage. They stay 0 until the first layout pass has run.
     */
    int windowX;
    int windowY;
    ConstraintLayout costLayout;
    BottomSheetBehavior bottomSheet;
    /**
     * Upper bound for the image counter, set in Adapter.onBindViewHolder from the selected
     * template's "generateCount". A negative value in the JSON is stored as its absolute value.
     * With no "generateCount" it keeps its previous value, which starts at 0, so iv_add cannot
     * raise imageCount above 1.
     */
    int generatedCount;
    /**
     * Number of images to request. The plus and minus buttons keep it between 1 and
     * generatedCount, and it multiplies the cost in refreshCostText and in the make check.
     */
    int imageCount = 1;
    ImageSourcePopup popupMenu;
    TextView countText;
    ImageView lineMinusIcon;
    ImageView addIcon;
    ConstraintLayout albumLayout;
    ConstraintLayout daubLayout;
    ConstraintLayout lineLayout;
    ConstraintLayout recallLayout;
    ConstraintLayout eraseLayout;
    ConstraintLayout top5Layout;
    private TextView lineText;
    private TextView eraseText;
    private TextView daubText;
    private ImageView daubImage;
    private ImageView eraseImage;
    private ImageView lineImage;
    /**
     * Passed to textToImage as its save flag and set back to false right after a request returns
     * without an exception.
     */
    boolean needSave = false;
    private Button okButton;
    private SeekBar sizeSeekBar;
    private TextView myIntegralView;
    private ConstraintLayout repairContainer;
    private DoodleView doodleView;
    private DoodleController doodleHelper;
    private ConstraintLayout make2Layout;
    /**
     * Active tool: -1 none, 0 fill mask, 1 line, 2 eraser. switchTool returns early when asked for
     * the mode that is already active, and onDoodleStart/onDoodleEnd only toggle the OK button in
     * mode 0.
     */
    int doodleMode = -1;
    /**
     * Last tool picked through switchTool. Mode 0 reads it so that returning to fill straight from
     * the eraser keeps the strokes instead of clearing the canvas.
     */
    int lastMode = -1;
    /**
     * Snapshot of imageCount taken in GenerateTask.run, so changing the counter while a task is
     * running does not change the image count stored in the STARTED and SUCCESS records.
     */
    private int requestedCount;
    private TextView pointsTipView;
    private PointsDialog pointsDialog;
    private LoadingDialog2 waitDialog;
    /**
     * Copy of the template image made in repaired_befor when a task starts. Its job is to keep the
     * original for the record after templatePath is deleted on success. The remove-image button
     * (cli_top_5) clears it.
     */
    String originalPath = null;
    CommonDialog queueDialog;
    private PaintingStatusDialog msgDialog;
    private PaintingStatusDialog successDialog;
    private PaintingsAdDialog backstageDialog;
    ExecuteDialog busyDialog;
    /**
     * First result image decoded on success, kept only to give the record and the database update
     * their width and height. It is 0 when absent.
     */
    private Bitmap resultBitmap;
    private RecyclerView recyclerView;
    private Adapter adapter;
    private String describe;
    private String keyWords;
    private AdProgressDialog loadingDialog;
    private PayOrAdDialog vipDialog;
    /**
     * previewBitmap feeds the DoodleView and maskBitmap goes with it to the inpaint request. Both
     * are decoded separately from the same file, and after an inpaint result both point to the
     * same returned bitmap.
     */
    private Bitmap previewBitmap;
    private Bitmap maskBitmap;
    /**
     * Record of the last successful painting, opened by successDialog's confirm action through
     * PaintingCache.
     */
    private RepairedPIC currentPic;
    /**
     * Toolbox entry of type "TYPE_PET" found in onCreate. It supplies the VIP and non-VIP point
     * costs and the type passed to textToImage, and the activity finishes when it is missing.
     */
    private ToolboxInfo petToolInfo;
    /**
     * Created during activity construction on the main thread, so its messages are handled on the
     * main looper. Every worker and socket result reaches the UI through it.
     */
    private final PetMessageHandler messageHandler = new PetMessageHandler(this);
    private UpdateNumberBroadcast updateReceiver;
    /**
     * Id of the last task whose success was posted. It starts as the text "null" so the first real
     * task id compares unequal to it.
     */
    private String lastTaskId = "null";
    /**
     * Template list shown in the grid. It is empty until MSG_WORD_LIST replaces it with the
     * fetched list, so prepareRegenerate rejects generation before the fetch completes.
     */
    List<WordArtBean> wordArtList = new ArrayList<>();
    boolean waitingFlag = false;
    boolean paused = false;
    /**
     * Index of the chosen template in wordArtList, set by grid clicks or by title match with
     * initialPic. prepareRegenerate checks it against the list size before using it.
     */
    int selectedIndex = 0;
    /**
     * Record handed over through RepairedPicStore when the activity is started with a JUMP_TYPE
     * extra. Once the templates arrive, it restores the image count, the source image and the
     * selected template.
     */
    private RepairedPIC initialPic = null;

    LayoutInflater inflater;
    String paintingsTitle;
    private String imagePath;
    private String templatePath;
    private String taskId;
    private WordArtBean selectedWordArt;
    /**
     * Record handed over with initialPic. When a new task starts, its paintings id is deleted from
     * the database and the history is refreshed.
     */
    RepairedPIC otherPic;
    private String seed;
    private String additionalImgPath;
    /**
     * Values in the MSG_ group are Message.what codes for PetMessageHandler. Values in the
     * REQUEST_ group are request codes for startActivityForResult. The two groups are matched in
     * different places, so equal numbers do not interfere.
     */
    private final int MSG_NO_RESPONSE = 4375;
    int maxSize = 2048;
    /**
     * Set when the reward ad is shown. On success, true shows successDialog instead of opening the
     * result page directly.
     */
    private boolean rewardFinished = false;
    /**
     * Set in onRewarded and cleared in onAdShown and onAdClose. Generation starts from onAdClose
     * only if it is still true at that moment.
     */
    boolean showingAd = false;
    /**
     * Set to true by the progress-dialog buttons and by ad failure, and to false after success,
     * error or closing the backstage dialog.
     */
    boolean generating = false;
    private final int MSG_WORD_LIST = 100;
    private final int MSG_LOAD_FAILED = 258;
    private final int MSG_QUEUE_COUNT = 262;
    private final int MSG_TASK_SUCCESS = 263;
    private final int MSG_TASK_ERROR = 264;
    private final int MSG_QUEUE_POSITION = 273;
    private final int MSG_TASK_ERROR_2 = 274;
    private final int MSG_SENSITIVE_WORD = 275;
    private final int MSG_TASK_FAILED = 278;
    private final int MSG_TASK_START = 265;
    private final int MSG_BITMAP_READY = 293;
    private final int REQUEST_ALBUM = 256;
    private final int REQUEST_CAMERA = 257;
    private final int REQUEST_CROP = 258;
    private final int REQUEST_SPARE_261 = 261;
    private final int REQUEST_SPARE_262 = 262;
    private final int REQUEST_SPARE_263 = 263;
    private final int REQUEST_SPARE_264 = 264;
    private final int REQUEST_SPARE_321 = 321;

    /**
     * In fill mode (0) the OK button is hidden, and onDoodleEnd shows it again. Other modes
     * leave the button unchanged.
     */
    @Override
    public void onDoodleStart() {
        if (doodleView != null) {
            if (doodleMode == 0) { // 补全模式
                okButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts generation. It collapses the bottom sheet, blanks the input_image of the template's
     * first controlNet arg, and saves the doodle with model 1. The DoodleCallback.onSaved
     * generation branch then writes the fresh base64 image into that same key and queues
     * GenerateTask.
     */
    private void prepareRegenerate() throws IOException, JSONException {
        // While the offline-cache flag is set nothing starts. The make button shows busyDialog in
        // that state, and the error handler clears the flag.
        if (AppConfig.isOfflineCacheEnabled) return;
        // Covers both a template list that has not loaded yet (size 0) and a stale index, for
        // example selectedIndex 3 with 2 templates.
        if (selectedIndex >= wordArtList.size()) {
            ToastUtils.showToastInApp("资源模板加载失败~");
            return;
        }
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        if (doodleView != null) {
            // A template without controlNet keeps an empty string, and onSaved then passes that
            // empty value on to GenerateTask.
            if (!TextUtils.isEmpty(wordArtList.get(selectedIndex).controlNet)) {
                JSONObject newObject = new JSONObject(wordArtList.get(selectedIndex).controlNet);
                JSONArray newArgs = newObject.getJSONArray("args");
                JSONObject params = newArgs.optJSONObject(0);
                params.put("input_image", "");
                wordArtList.get(selectedIndex).controlNet = newObject.toString();
            } else {
                wordArtList.get(selectedIndex).controlNet = "";
            }
            // isTouching is cleared before saving so the save is not treated as happening during a
            // touch. The first argument 1 selects the generation branch of onSaved, while the OK
            // button uses 0 for inpainting.
            doodleView.isTouching = false;
            doodleView.save(1, 0);
        } else {
            ToastUtils.showToastInApp("请先上传图片~");
        }
    }

    /**
     * Hides the backstage and progress dialogs when they are showing. It is called on success, on
     * errors, on the sensitive-word message and after a reward.
     */
    private void dismissDialogs() {
        if (backstageDialog != null) {
            if (backstageDialog.isShowing()) backstageDialog.hide();
        }
        if (msgDialog != null) {
            if (msgDialog.isDialogShowing()) msgDialog.dismissDialog();
        }
    }

    /**
     * Looks up the views and wires click listeners. onCreate runs it before initDialogs because
     * initDialogs uses sizeSeekBar.
     */
    private void initViews() {
        findViewById(R.id.ll_myIntegral).setOnClickListener(this);
        pointsTipView = findViewById(R.id.tv_points_tip);
        myIntegralView = findViewById(R.id.tv_myIntegral);
        costLayout = findViewById(R.id.cli_floatig);
        detailText = findViewById(R.id.tv_detail);
        makeButton = findViewById(R.id.but_make);
        detailText = findViewById(R.id.tv_detail);
        detailText.setOnClickListener(this);
        countText = findViewById(R.id.tv_current);
        countText.setText(imageCount + "");
        lineMinusIcon = findViewById(R.id.iv_reduce);
        addIcon = findViewById(R.id.iv_add);
        addIcon.setOnClickListener(this);
        lineMinusIcon.setOnClickListener(this);
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.ctl_bottomsheet));
        findViewById(R.id.cli_edit).setOnClickListener(this);
        lineText = findViewById(R.id.tv_line);
        eraseText = findViewById(R.id.tv_erase);
        daubText = findViewById(R.id.tv_daub);
        daubImage = findViewById(R.id.iv_daub);
        lineImage = findViewById(R.id.iv_line);
        eraseImage = findViewById(R.id.iv_erase);
        eraseLayout = findViewById(R.id.cli_erase);
        daubLayout = findViewById(R.id.cli_daub);
        recallLayout = findViewById(R.id.cli_recall);
        top5Layout = findViewById(R.id.cli_top_5);
        lineLayout = findViewById(R.id.cli_line);
        lineLayout.setOnClickListener(this);
        eraseLayout.setOnClickListener(this);
        recallLayout.setOnClickListener(this);
        top5Layout.setOnClickListener(this);
        daubLayout.setOnClickListener(this);
        okButton = findViewById(R.id.but_ok);
        okButton.setOnClickListener(this);
        sizeSeekBar = findViewById(R.id.seekBar_size);
        repairContainer = findViewById(R.id.ctl_repair_pic2);
        make2Layout = findViewById(R.id.cli_make2);
        make2Layout.setOnClickListener(this);
        // getLocationInWindow only returns real coordinates after layout, so the read is posted to
        // run after the first layout pass. A generation started earlier sends 0, 0.
        if (windowX == 0 || windowY == 0) {
            costLayout.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    costLayout.getLocationInWindow(location);
                    windowX = location[0];
                    windowY = location[1];
                }
            });
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        albumLayout = findViewById(R.id.cli_album);
        albumLayout.setOnClickListener(this);
    }

    /**
     * Builds a new PaintingsAdDialog on each call, replacing any previous one. Closing it sets
     * generating to false and its back action sets it to true.
     */
    private void showBackstageProgress(String message) {
        backstageDialog = new PaintingsAdDialog(this, "后台处理", false, false, true,
                new PaintingsAdDialog.PaintingsAdListener() {
                    @Override
                    public void onClose() {
                        generating = false;
                    }

                    @Override
                    public void onBack() {
                        generating = true;
                    }
                });
        backstageDialog.setProcessText(message);
        backstageDialog.show();
    }

    /**
     * Rebuilds the editing surface from previewBitmap. The album entry is hidden and the old view
     * removed first, so only one DoodleView is ever in the container. If previewBitmap is null,
     * doodleView stays null and the tool buttons show the import-image toast.
     */
    private void setupDoodleView() {
        albumLayout.setVisibility(View.GONE);
        repairContainer.removeAllViews();
        doodleView = null;
        sizeSeekBar.setVisibility(View.VISIBLE);
        if (previewBitmap != null) {
            doodleView = new DoodleView(this, previewBitmap, new DoodleCallback() {
                // 后台线程中请求抹除，结果交给主线程处理
                private void repairBitmap(Bitmap bitmap) {
                    try {
                        // Runs on a plain worker thread started by onSaved with model 0. The
                        // painted bitmap and maskBitmap go to inpaintImage, and the decoded base64
                        // result is posted as MSG_BITMAP_READY so the view is rebuilt on the main
                        // thread.
                        Bitmap repaired = BitmapUtils.decodeBase64Bitmap(MeituApi.getInstance().inpaintImage(bitmap, maskBitmap));
                        Message message = messageHandler.obtainMessage();
                        message.what = MSG_BITMAP_READY;
                        message.obj = repaired;
                        messageHandler.sendMessage(message);
                    } catch (AppException e) {
                        // UI work cannot run on this worker thread, so the error path hops to the
                        // UI thread. It closes the wait dialog and shows the OK button again so
                        // the user can retry.
                        runOnUiThread(() -> {
                            if (waitDialog.isDialogShowing()) {
                                waitDialog.dismissDialog();
                            }
                            okButton.setVisibility(View.VISIBLE);
                            ToastUtils.showToastInApp(e.getMessage());
                        });
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSaved(DoodleItem doodleItem, @NonNull Bitmap bitmap, Runnable runnable, int model) {
                    doodleView.refresh();
                    String base64code;
                    if (model == 0) {
                        new Thread(() -> {
                            repairBitmap(bitmap);
                        }).start();
                    } else {
                        // Stores the saved doodle image in repaired_befor and points templatePath
                        // at it. textToImage uploads this path, MSG_TASK_START copies it to
                        // originalPath, and the success handler deletes it.
                        File tempFile = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png");
                        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, tempFile.getPath());
                        templatePath = tempFile.getAbsolutePath();
                        // The same image is also base64-encoded, because the controlNet JSON
                        // carries it inline as input_image of the first args entry.
                        base64code = BitmapUtils.compressToBase64(bitmap);
                        JSONObject params;
                        JSONObject newObject = null;
                        try {
                            // Parsing, editing and serialising back replace the template's
                            // controlNet string in place, so the base64 stays in wordArtList until
                            // the next prepareRegenerate blanks it again.
                            if (!TextUtils.isEmpty(wordArtList.get(selectedIndex).controlNet)) {
                                newObject = new JSONObject(wordArtList.get(selectedIndex).controlNet);
                                JSONArray newArgs = newObject.getJSONArray("args");
                                params = newArgs.optJSONObject(0);
                                params.put("input_image", base64code);
                                wordArtList.get(selectedIndex).controlNet = newObject.toString();
                            } else {
                                wordArtList.get(selectedIndex).controlNet = "";
                            }
                            paintingsTitle = wordArtList.get(selectedIndex).getTitle();
                            // GenerateTask's constructor reads wordArtList.get(selectedIndex) on
                            // this thread, so the template is fixed now even if the grid selection
                            // changes while the request runs.
                            ThreadPoolOperator.getInstance().execute(new GenerateTask(wordArtList.get(selectedIndex).controlNet));
                        } catch (JSONException e) {
                            Message message = messageHandler.obtainMessage();
                            message.obj = e.getMessage();
                            message.what = MSG_TASK_ERROR;
                            messageHandler.sendMessage(message);
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onReady(DoodleItem doodleItem) {
                    doodleView.setSize(sizeSeekBar.getProgress());
                    if (doodleHelper.getSelectedItem() != null) {
                        doodleHelper.getSelectedItem().setSize(sizeSeekBar.getProgress());
                    }
                }
            });
            // The controller handles selection and editing of items, and the touch detector turns
            // gestures into calls on it. Both are recreated with every new DoodleView.
            doodleHelper = new DoodleController(doodleView, null);
            DoodleTouchDetector detector = new DoodleTouchDetector(this, doodleHelper);
            doodleView.setDefaultTouchDetector(detector);
            doodleView.setDoodleViewTouchEventListen(this);
            // Outside eraser mode the pen starts as NoopDoodlePen, so strokes draw nothing until
            // switchTool chooses a brush.
            if (doodleMode == 2) {
                doodleView.setPen(PenType.ERASER);
            } else {
                doodleView.setPen(new NoopDoodlePen());
            }
            // The colour comes from a colour resource. switchTool mode 0 sets the same resource
            // and mode 1 switches to black.
            doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
            if (doodleHelper.getSelectedItem() != null) {
                doodleHelper.getSelectedItem().setSize(sizeSeekBar.getProgress());
            }
            // The view starts in edit mode with the zoomer enabled at 2x. switchTool turns edit
            // mode off when a tool is picked.
            doodleView.setEditMode(true); // 切换为编辑模式
            doodleView.setZoomerEnabled(true);
            doodleView.setZoomerScale(2.0F);
            doodleView.setId(R.id.doodleView);
            repairContainer.addView(doodleView);
        }
    }

    /**
     * Pen that draws and configures nothing. copy returns the same instance because the pen holds
     * no state.
     */
    class NoopDoodlePen implements DoodlePen {
        @Override
        public void drawItem(Canvas canvas, @NonNull DoodleItem item) {
        }

        @Override
        public void configure(DoodleElement element, Paint paint) {
        }

        @Override
        public DoodlePen copy() {
            return this;
        }
    }

    /**
     * Background job for one generation request. It carries the template captured at construction
     * and the controlNet string prepared by onSaved.
     */
    class GenerateTask implements Runnable {
        private String negativePrompt = null;
        private WordArtBean wordArt;
        private String controlNet = null;
        double similarity = 0.0;

        /**
         * Runs on the caller's thread. It sets the activity-wide describe field from the
         * template's keyWords and parses the template's similarity text to a double, keeping 0.0
         * when that text is empty.
         */
        GenerateTask(String controlNet) {
            this.wordArt = wordArtList.get(selectedIndex);
            describe = wordArt.keyWords;
            this.controlNet = controlNet;
            if (!TextUtils.isEmpty(wordArt.similarity)) {
                similarity = Double.parseDouble(wordArt.similarity);
            }
        }

        @Override
        public void run() {
            // The progress dialog goes up on the UI thread before the blocking network call, so
            // the user sees progress while textToImage waits.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showGenerateMsg();
                }
            });
            String[] meta = null;
            try {
                // These fields are written on the pool thread and read later by PetMessageHandler
                // when it builds the STARTED and SUCCESS records.
                selectedWordArt = wordArt;
                requestedCount = imageCount;
                // Blocking request built from the template's fields, the image count, the window
                // coordinates and the tool type. The returned array starts with the task id, and
                // the second element, when present, holds keywords; onGenerateStarted reads both.
                meta = MeituApi.getInstance().textToImage(AIPetActivity.this, describe,
                        templatePath, false, 0, wordArt.enhance, similarity,
                        wordArt.style, false, null,
                        wordArt.negativePrompt, wordArt.model, wordArt.lora, false, false,
                        controlNet, wordArt.needMasterImage, null, null, imageCount, null,
                        windowX, windowY, null, null, needSave, describe, null, true, petToolInfo.getType());
                needSave = false;
                onGenerateStarted(meta);
            } catch (AppException e) {
                Message message = messageHandler.obtainMessage();
                message.obj = e.getMessage();
                message.what = MSG_TASK_ERROR;
                messageHandler.sendMessage(message);
                e.printStackTrace();
            }

        }
    }

    /**
     * Registers the balance-update receiver, which onDestroy unregisters, and creates the dialogs,
     * the seekbar listener and a 4-column template grid. When no user is logged in, finish() only
     * schedules closing, so the rest of onCreate still runs.
     */
    private void initDialogs() {
        updateReceiver = new UpdateNumberBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        registerReceiver(updateReceiver, intentFilter);
        pointsDialog = new PointsDialog(this);
        waitDialog = new LoadingDialog2(this, "正在抹除,请稍候~", false, false, false);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A zero size is replaced by 10. That setProgress call fires this listener again
                // with 10, which then reaches the view.
                if (progress <= 0) {
                    sizeSeekBar.setProgress(10);
                    return;
                }
                if (doodleView != null) {
                    // switchTool calls setProgress, which also lands here. The equality check
                    // skips the update when the view already has that size, for example after
                    // onReady applied it.
                    if ((int) doodleView.getSize() == progress) {
                        return;
                    }
                    doodleView.setSize(progress);
                    if (doodleHelper.getSelectedItem() != null) {
                        doodleHelper.getSelectedItem().setSize(progress);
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
        popupMenu = new ImageSourcePopup(this);
        popupMenu.setClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        // The grid is wired here, but its items stay empty until MSG_WORD_LIST fills wordArtList
        // and calls notifyDataSetChanged.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 4);
        adapter = new Adapter();
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        busyDialog = new ExecuteDialog(AIPetActivity.this);
        // Confirming opens UnlockPaintingsNewActivity with currentPic passed through
        // PaintingCache. These are the same extras the success handler uses when it opens the page
        // directly.
        successDialog = new PaintingStatusDialog(AIPetActivity.this, "画作制作成功，请前往历史记录中查看", false, false, true, new PaintingStatusDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(AIPetActivity.this, UnlockPaintingsNewActivity.class);
                intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                intent.putExtra("SHOW_AGAIN", 1);
                List<RepairedPIC> pics = new ArrayList<>();
                pics.add(currentPic);
                PaintingCache.getInstance().setPaintings(pics);
                intent.putExtra("type", 0);
                intent.putExtra("FREE_DOWNLOAD", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("FREE_LOOK", true);
                startActivity(intent);
            }
        }, 0, null);
        // Initial progress dialog. showGenerateMsg replaces it with a fresh instance for each
        // generation that does not use the backstage dialog.
        msgDialog = new PaintingStatusDialog(AIPetActivity.this, getString(R.string.paintings_msg),
                null, false, false, true, new PaintingStatusDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                generating = true;
            }

            @Override
            public void onCancel() {
                generating = true;
            }
        });
        loadingDialog = new AdProgressDialog(AIPetActivity.this, getString(R.string.progress_hint_backstage), false, false, false);
        vipDialog = new PayOrAdDialog(AIPetActivity.this);
        vipDialog.setClickListener(this);
        // Queue-count dialog with empty callbacks. The MSG_QUEUE_COUNT handler fills in its
        // content before showing it.
        queueDialog = new CommonDialog(AIPetActivity.this, "提示", "当前排队人数", new ActionCallback() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onDismiss() {

            }
        });
        if (UserSessionManager.getCurrentUser() == null) {
            ToastUtils.showToastInApp(getString(R.string.have_no_user_hint));
            finish();
        }
    }

    /**
     * The album and camera results both go through the crop screen. The crop result's savePath
     * becomes templatePath, and both bitmaps are decoded from it before the doodle view is
     * rebuilt.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ALBUM:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> selectedItems = data.getStringArrayListExtra("selectItems");
                    // Only the first picked image is used, because the picker is limited to one
                    // selection.
                    if (!selectedItems.isEmpty()) {
                        templatePath = selectedItems.get(0);
                        if (!TextUtils.isEmpty(templatePath)) {
                            startCrop(templatePath);
                        }
                    }
                }
                break;
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK && data != null) {
                    templatePath = data.getStringExtra("path");
                    startCrop(templatePath);
                }
                break;
            case REQUEST_CROP:
                if (resultCode == RESULT_OK && data != null) {
                    templatePath = data.getStringExtra("savePath");
                    if (!TextUtils.isEmpty(templatePath)) {
                        // Decoding twice gives previewBitmap and maskBitmap separate bitmap
                        // objects, both bounded by the 1000 x 1000 limits passed to the decoder.
                        previewBitmap = BitmapUtils.decodeFileScaleList(templatePath, 1000, 1000, new ArrayList<>());
                        maskBitmap = BitmapUtils.decodeFileScaleList(templatePath, 1000, 1000, new ArrayList<>());
                        setupDoodleView();
                    }
                }
                break;
        }
    }

    /**
     * Single dispatcher for every clickable view, including the popup items and the pay/ad dialog
     * buttons, which register this activity as their listener.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                if (popupMenu != null) popupMenu.hide();
                break;
            // Album and painting sources both open the single-select picker with REQUEST_ALBUM and
            // differ only by source type, 0 or 1. The chosen file then goes to startCrop.
            case R.id.tv_alumselect:
                if (popupMenu != null) popupMenu.hide();
                ImagePicker.getInstance().setTitle("").setMultiMode(false).setShowCamera(true).setCrop(false).setSelectLimit(1)
                        .setSourceType(0).
                        setImageLoader(new GlideImageLoader()).start(AIPetActivity.this, REQUEST_ALBUM, null);
                break;
            case R.id.tv_camera:
                if (popupMenu != null) popupMenu.hide();
                Intent intent = new Intent(AIPetActivity.this, CameraActivity.class);
                intent.putExtra("extra_camera_id", 0);
                intent.putExtra("extra_show_outline", false);
                startActivityForResult(intent, REQUEST_CAMERA);
                break;
            case R.id.tv_painting:
                if (popupMenu != null) popupMenu.hide();
                ImagePicker.getInstance().setTitle("").
                        setMultiMode(false).
                        setShowCamera(true).
                        setCrop(false).setSelectLimit(1).setSourceType(1)
                        .setImageLoader(new GlideImageLoader()).start(AIPetActivity.this, REQUEST_ALBUM, null);
                break;
            // Builds one cost row per requested image. The first row always uses the tool's costs.
            // A later row uses AppConfig.maxRewardTimes in place of a zero cost: with both costs 0
            // and imageCount 3, the rows are 0, maxRewardTimes, maxRewardTimes. This matches the
            // zero-cost branch of refreshCostText.
            case R.id.tv_detail:
                if (pointsDialog != null && petToolInfo != null) {
                    List<PointsNumberInfo> list = new ArrayList<>();
                    for (int i = 0; i < imageCount; i++) {
                        PointsNumberInfo pointsNumberInfo =
                                new PointsNumberInfo("生成画作", (i == 0 || petToolInfo.getNotVipCostPoints() != 0) ?
                                        petToolInfo.getNotVipCostPoints() : AppConfig.maxRewardTimes,
                                        (i == 0 || petToolInfo.getCostPoints() != 0) ?
                                                petToolInfo.getCostPoints() : AppConfig.maxRewardTimes);
                        list.add(pointsNumberInfo);
                    }
                    pointsDialog.showWithPoints(list);
                }
                break;
            // The counter stops at generatedCount. For example, with generatedCount 4 and
            // imageCount 4 the press leaves 4. The text and cost are refreshed either way.
            case R.id.iv_add:
                if (imageCount < generatedCount) {
                    imageCount++;
                }
                countText.setText(String.valueOf(imageCount));
                refreshCostText();
                break;
            case R.id.iv_reduce:
                // The counter never goes below 1.
                if (imageCount > 1) {
                    imageCount--;
                }
                countText.setText(String.valueOf(imageCount));
                refreshCostText();
                break;
            // Both the pay button inside vipDialog and the balance area close vipDialog and open
            // the pay page with action 1.
            case R.id.bt_goPay:
            case R.id.ll_myIntegral:
                if (vipDialog != null) {
                    if (vipDialog.isShowing()) {
                        vipDialog.dismissDialog();
                    }
                }
                openPayPage(1);
                break;
            // The OK button is only shown in fill mode after a stroke. It hides itself, shows the
            // wait dialog and saves with model 0, which sends the mask for inpainting in onSaved.
            case R.id.but_ok:
                if (doodleView.hasDoodle()) {
                    okButton.setVisibility(View.GONE);
                    waitDialog.showDialog();
                    if (doodleView != null) {
                        doodleView.prepareSave();
                        doodleView.isTouching = false;
                        doodleView.save(0, 0);
                    }
                } else {
                    ToastUtils.showToastInApp("请先进行涂抹~");
                }
                break;
            case R.id.cli_album:
                if (popupMenu != null) popupMenu.show(view);
                break;
            // Removes the current image. The tool state and selection highlights are reset,
            // doodleView is dropped, and both templatePath and originalPath are cleared, so
            // switchTool and make see no image.
            case R.id.cli_top_5:
                albumLayout.setVisibility(View.VISIBLE);
                sizeSeekBar.setVisibility(View.GONE);
                if (okButton.getVisibility() == View.VISIBLE) {
                    okButton.setVisibility(View.GONE);
                }
                if (doodleView != null) {
                    doodleMode = -1;
                    daubText.setSelected(false);
                    lineText.setSelected(false);
                    eraseText.setSelected(false);
                    daubImage.setSelected(false);
                    lineImage.setSelected(false);
                    eraseImage.setSelected(false);
                    doodleView = null;
                    templatePath = originalPath = null;
                    repairContainer.removeAllViews();
                }
                break;
            // Tool buttons map to switchTool modes 0 (fill), 1 (line) and 2 (eraser). Undo is
            // passed to the doodle view.
            case R.id.cli_daub:
                switchTool(0); // 补全
                break;
            case R.id.cli_line:
                switchTool(1); // 线条
                break;
            case R.id.cli_erase:
                switchTool(2); // 橡皮
                break;
            case R.id.cli_recall:
                if (doodleView != null) doodleView.undo();
                break;
            case R.id.cli_edit: {
                // 带上当前模板参数跳转到AI绘画页继续编辑
                Intent editIntent = new Intent(this, AIPaintingActivity.class);
                WordArtBean wordArt = null;
                // When the template list has not loaded or the index is out of range, the edit
                // screen gets only TEMPLATE_PATH and no RepairedPIC is stored.
                if (wordArtList != null && selectedIndex < wordArtList.size() && wordArtList.get(selectedIndex) != null) {
                    wordArt = wordArtList.get(selectedIndex);
                }
                if (wordArt != null) {
                    editIntent.putExtra("JUMP_TYPE", 0);
                    RepairedPIC repairedPIC = new RepairedPIC();
                    // The template is copied into temp_pic under a timestamp name, and the record
                    // points at the copy instead of the file this screen keeps using.
                    if (templatePath != null) {
                        String copyPath = new File(FileUtil.getExternalOrInternalDir("temp_pic"), System.currentTimeMillis() + ".png").getAbsolutePath();
                        FileUtil.copyFile(templatePath, copyPath);
                        repairedPIC.setOriginal_path(copyPath);
                    }
                    repairedPIC.setControlNet(wordArt.controlNet);
                    // Resource type 4 is the same value written into the STARTED and SUCCESS
                    // records of this screen.
                    repairedPIC.setResourceType(4);
                    repairedPIC.setDescribe(wordArt.keyWords);
                    repairedPIC.setNegative_prompt(wordArt.negativePrompt);
                    repairedPIC.setSyncImage(wordArt.needMasterImage);
                    // The model JSON is stored whole as the model id, with its "name" as the model
                    // name. A parse failure leaves both unset.
                    if (!TextUtils.isEmpty(wordArt.model)) {
                        try {
                            JSONObject jsonObject = new JSONObject(wordArt.model);
                            repairedPIC.setModelId(jsonObject.toString());
                            repairedPIC.setModelName(jsonObject.optString("name"));
                        } catch (JSONException e) {
                        }
                    }
                    Gson gson = new Gson();
                    List<String> tagNames = new ArrayList<>();
                    List<String> loraRate = new ArrayList<>();
                    // Each lora entry contributes its "name" and "rate", stored as Gson JSON
                    // arrays next to the raw lora array. For example, [{"name":"a","rate":"0.6"}]
                    // gives ["a"] and ["0.6"]. A parse failure leaves these fields unset.
                    try {
                        if (wordArt.lora != null) {
                            JSONArray jsonArray = new JSONArray(wordArt.lora);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                tagNames.add(jsonObject1.optString("name"));
                                loraRate.add(jsonObject1.optString("rate"));
                            }
                            repairedPIC.setTagName(gson.toJson(tagNames));
                            repairedPIC.setLoraRate(gson.toJson(loraRate));
                            repairedPIC.setLoralId(jsonArray.toString());
                        }
                    } catch (JSONException e) {
                    }
                    // The record is handed over through the RepairedPicStore singleton before the
                    // edit activity starts.
                    RepairedPicStore.getInstance().setRepairedPic(repairedPIC);
                }
                editIntent.putExtra("TEMPLATE_PATH", templatePath);
                startActivity(editIntent);
                break;
            }
            // Generation goes through a chain of gates in order: mandatory phone binding for one
            // channel, a one-time bind prompt for another, a bind prompt for VIPs, the
            // offline-cache busy state and the points balance. Only then does prepareRegenerate
            // run.
            case R.id.cli_make2:
                String phone = UserSessionManager.getCurrentUser().getPhoneNumber();
                // The channel name comes from manifest meta-data. For one specific channel, an
                // empty phone number starts the one-key login and nothing else happens.
                String appStore = AppUtil.getMetaDataString("UMENG_CHANNEL");
                boolean mustBind = false;
                if (appStore.equals("huawei")) mustBind = true;
                if ((TextUtils.isEmpty(phone) && mustBind)) {
                    OneKeyLoginUtil.startOneKeyLogin(this);
                    return;
                }
                // For a second channel, the bind dialog appears only while the stored flag is
                // true. The flag is cleared before showing, so the prompt appears once, and
                // dismissing it starts the one-key login.
                if (appStore.equals("toutiao")) {
                    if (TextUtils.isEmpty(phone) && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {
                        AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", false);
                        new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onDismiss() {
                                OneKeyLoginUtil.startOneKeyLogin(AIPetActivity.this);
                            }
                        }, 0).show();
                        return;
                    }
                }
                // VIP users without a phone number get the bind dialog whenever the tutorial flag
                // and the BIND_PHONE preference are set. It returns without generating.
                if (UserSessionManager.isVip() && TextUtils.isEmpty(phone) && AppConfig.isShowTutorialEnabled && AppPrefs.getInstance().getBoolean("BIND_PHONE")) {
                    new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onDismiss() {
                            OneKeyLoginUtil.startOneKeyLogin(AIPetActivity.this);
                        }
                    }, AppConfig.tempCounter).show();
                    return;
                }
                // The busy dialog replaces generation while the offline-cache flag is set. The
                // error handler resets the flag.
                if (AppConfig.isOfflineCacheEnabled) {
                    if (busyDialog != null) {
                        busyDialog.showDialog();
                    }
                    return;
                }
                // The cost is the per-image cost times the count. For a non-VIP cost of 10 and
                // imageCount 3, the result is 10 + 2 * 10 = 30, which is then compared with the
                // user's diamonds.
                int costPoints = (UserSessionManager.isVip() ? petToolInfo.getCostPoints() : petToolInfo.getNotVipCostPoints());
                if (imageCount > 1) {
                    costPoints += (imageCount - 1) * costPoints;
                }
                // When the balance is short, the pay/ad dialog is shown. Otherwise
                // prepareRegenerate starts the save-and-generate chain, and any checked exception
                // becomes a MSG_TASK_ERROR.
                if (costPoints > UserSessionManager.getCurrentUser().getDiamonds()) { // 余额不足
                    showPayTip(costPoints);
                } else {
                    try {
                        prepareRegenerate();
                    } catch (IOException e) {
                        Message message = messageHandler.obtainMessage();
                        message.obj = e.getMessage();
                        message.what = MSG_TASK_ERROR;
                        messageHandler.sendMessage(message);
                        e.printStackTrace();
                    } catch (JSONException e) {
                        Message message = messageHandler.obtainMessage();
                        message.obj = e.getMessage();
                        message.what = MSG_TASK_ERROR;
                        messageHandler.sendMessage(message);
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            // Reward-ad path from vipDialog. onRewarded reports the reward through updateDiamonds
            // on a new thread, refreshes the balance on the UI thread, sets showingAd and closes
            // the progress dialogs. onAdClose then starts generation if showingAd is still set.
            case R.id.bt_playVedio:
                vipDialog.dismissDialog();
                loadingDialog.setHintText("广告加载中...");
                loadingDialog.show();
                AdManager.getInstance(this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onFailed() {
                        rewardFinished = false;
                        generating = true;
                        loadingDialog.hide();
                    }

                    @Override
                    public void onAdShown() {
                        rewardFinished = true;
                        showingAd = false;
                        loadingDialog.hide();
                    }

                    @Override
                    public void onRewarded() {
                        // The network call runs on its own thread because callbacks may arrive on
                        // the UI thread. The balance text is updated afterwards through
                        // runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MeituApi.getInstance().updateDiamonds(-2, "看广告", null);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onUserUpdated();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        showingAd = true;
                        loadingDialog.hide();
                        dismissDialogs();
                    }

                    // The floating view is attached again on close. Generation runs only when
                    // onRewarded set showingAd and nothing cleared it before the close.
                    @Override
                    public void onAdClose() {
                        FloatingViewManager.getInstance().attachTo(AIPetActivity.this);
                        if (showingAd) {
                            showingAd = false;
                            rewardFinished = false;
                            try {
                                prepareRegenerate();
                            } catch (IOException e) {
                                Message message = messageHandler.obtainMessage();
                                message.obj = e.getMessage();
                                message.what = MSG_TASK_ERROR;
                                messageHandler.sendMessage(message);
                                e.printStackTrace();
                            } catch (JSONException e) {
                                Message message = messageHandler.obtainMessage();
                                message.obj = e.getMessage();
                                message.what = MSG_TASK_ERROR;
                                messageHandler.sendMessage(message);
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            case R.id.iv_dialog_close:
                vipDialog.dismissDialog();
                break;
            case R.id.iv_vip:
                openPayPage(0);
                break;
        }
    }

    /**
     * Finds the pet toolbox entry, takes over any records handed through RepairedPicStore, builds
     * the views and dialogs, and then fetches the templates on the pool unless the network type is
     * 0.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_bg));
        setContentView(R.layout.act_pet);
        inflater = LayoutInflater.from(this);
        // The first entry whose type equals "TYPE_PET" wins. AppConfig.toolboxList being null
        // leaves petToolInfo null.
        if (AppConfig.toolboxList != null) {
            for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
                if (AppConfig.toolboxList.get(i).getType().equals("TYPE_PET")) {
                    petToolInfo = AppConfig.toolboxList.get(i);
                    break;
                }
            }
        }
        // finish() does not stop onCreate. The setup below still runs, and refreshCostText and the
        // detail button check petToolInfo for null.
        if (petToolInfo == null) {
            ToastUtils.showToastInApp("初始化失败");
            finish();
        }
        // Any JUMP_TYPE value other than -1 takes both handed-over records and clears them from
        // the store, so they are used only once.
        if (getIntent().getIntExtra("JUMP_TYPE", -1) != -1) {
            initialPic = RepairedPicStore.getInstance().getRepairedPic();
            otherPic = RepairedPicStore.getInstance().getOtherPic();
            RepairedPicStore.getInstance().clearRepairedPic();
            RepairedPicStore.getInstance().clearOtherPic();
        }
        initViews();
        initDialogs();
        if (NetworkUtil.getNetworkType() == 0) {
            ToastUtils.showToastInApp("请检查网络后重试~");
        } else {
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A blocking template request for this screen's category. An empty reply
                        // posts nothing, which leaves the grid empty, and an AppException posts
                        // MSG_LOAD_FAILED.
                        String wordArtStr = MeituApi.getInstance().getWordArtTemplate("宠物变身");
                        if (!TextUtils.isEmpty(wordArtStr)) {
                            // The parsed list is copied item by item, with debug logging, into a
                            // new list. It is handed to the main thread as a message, so
                            // wordArtList is only replaced on the UI thread.
                            List<WordArtBean> wordArtList = new Gson().fromJson(wordArtStr, new TypeToken<List<WordArtBean>>() {
                            }.getType());
                            List<WordArtBean> tempList = new ArrayList<>();
                            int size = wordArtList.size();
                            for (int i = 0; i < size; i++) {
                                WordArtBean wordArtBean = wordArtList.get(i);
                                DebugLog.error("wordArtBean.getId() = " + wordArtBean.id);
                                DebugLog.error("wordArtBean.getControlNet() = " + wordArtBean.controlNet);
                                tempList.add(wordArtBean);
                            }
                            Message msg = messageHandler.obtainMessage();
                            msg.what = MSG_WORD_LIST;
                            msg.obj = tempList;
                            messageHandler.sendMessage(msg);
                        }
                    } catch (AppException e) {
                        messageHandler.sendEmptyMessage(MSG_LOAD_FAILED);
                    }
                }
            });
        }
    }

    /**
     * Deletes the temp_pic folder with the crop outputs, drops pending handler messages so none
     * are handled after destruction, and unregisters the balance receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        File dir = FileUtil.getExternalOrInternalDir("temp_pic");
        FileUtil.delete(dir, true);
        if (messageHandler != null)
            messageHandler.removeCallbacksAndMessages(null);
        if (updateReceiver != null) unregisterReceiver(updateReceiver);
    }

    /**
     * The cost text and balance are refreshed each time the screen returns to the front, for
     * example after the pay page.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshCostText();
        onUserUpdated();
    }

    /**
     * Nothing is shown while the Floating_Window preference is on. Otherwise non-VIP users get the
     * backstage ad dialog when the pending-refresh flag and the ad policy allow it, and everyone
     * else gets a fresh progress dialog.
     */
    private void showGenerateMsg() {
        if (!AppPrefs.getInstance().getBoolean("Floating_Window")) {
            if (!UserSessionManager.isVip() && SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd()) {
                showBackstageProgress("画作制作中...");
            } else {
                // The new dialog replaces msgDialog, so later queue and progress updates go to
                // this instance.
                msgDialog = new PaintingStatusDialog(AIPetActivity.this, getString(R.string.paintings_msg),
                        null, false, false, true, new PaintingStatusDialog.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        generating = true;
                    }

                    @Override
                    public void onCancel() {
                        generating = true;
                    }
                });
                msgDialog.showDialog();
            }
        }
    }

    /**
     * The crop result is written to a timestamp file in temp_pic, which onDestroy deletes. It
     * arrives back through REQUEST_CROP under the savePath extra.
     */
    public void startCrop(String path) {
        String tempPath = new File(FileUtil.getExternalOrInternalDir("temp_pic"), System.currentTimeMillis() + ".png").getAbsolutePath();
        Intent intent = new Intent(AIPetActivity.this, CropActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("savePath", tempPath);
        intent.putExtra("need_square", false);
        intent.putExtra("need_whole", true);
        this.startActivityForResult(intent, REQUEST_CROP);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    /**
     * Grid adapter over wordArtList. Binding the selected row also updates the activity's image
     * counter and cost text from that template's model JSON.
     */
    public class Adapter extends RecyclerView.Adapter<Holder> {
        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(Holder holder, @SuppressLint("RecyclerView") int position) {
            WordArtBean wordArtBean = wordArtList.get(position);
            // Badges are hidden on the selected item. Hot takes priority over latest.
            if (wordArtBean.hot && selectedIndex != position) { // 最热
                holder.hotImage.setImageResource(R.mipmap.iv_hot);
                holder.hotImage.setVisibility(View.VISIBLE);
            } else if (wordArtBean.latest && selectedIndex != position) { // new
                holder.hotImage.setImageResource(R.mipmap.iv_lora_new);
                holder.hotImage.setVisibility(View.VISIBLE);
            } else {
                holder.hotImage.setVisibility(View.GONE);
            }
            // With an empty url the pending load is cleared and the drawable removed, so a
            // recycled holder does not keep showing another template's picture.
            if (!TextUtils.isEmpty(wordArtBean.url)) {
                GlideHelper.withContext(AppTu.getInstance()).load(wordArtBean.url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.iv_seat).into(holder.imageView);
            } else {
                GlideHelper.withContext(AppTu.getInstance()).clear(holder.imageView);
                holder.imageView.setImageDrawable(null);
            }
            if (TextUtils.isEmpty(wordArtBean.title)) {
                holder.titleText.setVisibility(View.GONE);
            } else {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(wordArtBean.title);
            }
            // For the selected row, "generateCount" in the model JSON sets the counter. A positive
            // value fixes imageCount to it and hides both buttons. A value of zero or less becomes
            // the maximum (generateCount -4 gives a maximum of 4), and imageCount drops to 1 only
            // when it exceeds that maximum; the buttons hide when the maximum is 1.
            if (position == selectedIndex) {
                if (!TextUtils.isEmpty(wordArtBean.model)) {
                    try {
                        JSONObject jsonObject = new JSONObject(wordArtBean.model);
                        if (jsonObject.has("generateCount")) {
                            generatedCount = jsonObject.getInt("generateCount");
                            if (generatedCount > 0) {
                                imageCount = generatedCount;
                                countText.setText(imageCount + "");
                                lineMinusIcon.setVisibility(View.INVISIBLE);
                                addIcon.setVisibility(View.INVISIBLE);
                            } else {
                                generatedCount = -generatedCount;
                                if (generatedCount < imageCount) {
                                    imageCount = 1;
                                    countText.setText(imageCount + "");
                                }
                                if (generatedCount == 1) {
                                    lineMinusIcon.setVisibility(View.INVISIBLE);
                                    addIcon.setVisibility(View.INVISIBLE);
                                } else {
                                    lineMinusIcon.setVisibility(View.VISIBLE);
                                    addIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        refreshCostText();
                    } catch (JSONException e) {

                    }
                }
                // The selected row gets the check mark and an 8-unit green border, and other rows
                // get no border.
                holder.selectImage.setVisibility(View.VISIBLE);
                holder.rlCorner.borderWidth = 8;
                holder.rlCorner.borderColor = getResources().getColor(R.color.green);
            } else {
                holder.selectImage.setVisibility(View.GONE);
                holder.rlCorner.borderWidth = 0;
            }
            // The click captures the position at bind time. Changing the selection rebinds every
            // row, which moves the highlight and recomputes the counter limits from the new
            // template.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.paintings_item_layout6, parent, false);
            return new Holder(itemView);
        }

        @Override
        public int getItemCount() {
            // Reads the current list, so the count becomes the fetched size once MSG_WORD_LIST
            // swaps the list and notifies.
            return wordArtList.size();
        }
    }

    /**
     * Holds the views of one grid cell so binding does not search the layout again.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public RLRoundCorner rlCorner;
        public ImageView imageView;
        public TextView titleText;
        public ConstraintLayout containerLayout;
        public ImageView hotImage;
        public ImageView selectImage;

        public Holder(View view) {
            super(view);
            rlCorner = view.findViewById(R.id.iv_rlrcorner);
            imageView = view.findViewById(R.id.iv_paintings);
            titleText = view.findViewById(R.id.tv_msg);
            containerLayout = view.findViewById(R.id.cli_pain);
            hotImage = view.findViewById(R.id.iv_hot);
            selectImage = view.findViewById(R.id.iv_select);
        }
    }

    // 处理模板加载、抹除结果以及画作制作进度和结果的消息
    class PetMessageHandler extends Handler {

        /**
         * Weak reference to the activity. handleMessage does nothing once it has been cleared.
         */
        private WeakReference<AIPetActivity> activityRef;

        public PetMessageHandler(AIPetActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            AIPetActivity activity = activityRef.get();
            // A broadcast intent is prepared for every message but is only sent by the success and
            // error branches when the activity is not in the foreground.
            Intent broadCastIntent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
            if (activity != null) {
                switch (msg.what) {
                    // Installs the fetched templates. For a handed-over record it restores the
                    // image count (at least 1), rebuilds the doodle view from its original image,
                    // and selects the first template whose title matches. It then refreshes the
                    // grid and scrolls to the selection.
                    case MSG_WORD_LIST:
                        wordArtList = (List<WordArtBean>) msg.obj;
                        if (initialPic != null) {
                            if (initialPic.getImage_count() > 0) {
                                imageCount = initialPic.getImage_count();
                            } else {
                                imageCount = 1;
                            }
                            countText.setText(imageCount + "");
                            initialPic.getControlNet();
                            if (!TextUtils.isEmpty(initialPic.getOriginal_path())) {
                                templatePath = initialPic.getOriginal_path();
                                previewBitmap = BitmapUtils.decodeFileScaleList(templatePath, 1000, 1000, new ArrayList<>());
                                maskBitmap = BitmapUtils.decodeFileScaleList(templatePath, 1000, 1000, new ArrayList<>());
                                setupDoodleView();
                            }
                            // If no title matches, selectedIndex keeps its current value.
                            for (int i = 0; i < wordArtList.size(); i++) {
                                if (wordArtList.get(i).getTitle().equals(initialPic.getPaintingsTitle())) {
                                    selectedIndex = i;
                                    break;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(selectedIndex);
                        break;
                    case MSG_LOAD_FAILED:
                        ToastUtils.showToastInApp("资源模板加载失败~");
                        break;
                    // The inpaint result replaces both bitmaps and is saved as the new
                    // templatePath, so the next generation uploads the filled image. The view is
                    // rebuilt with a brush pen and edit mode off.
                    case MSG_BITMAP_READY:
                        maskBitmap = (Bitmap) msg.obj;
                        previewBitmap = (Bitmap) msg.obj;
                        templatePath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
                        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, maskBitmap, templatePath);
                        waitDialog.dismissDialog();
                        setupDoodleView();
                        if (doodleView != null) {
                            doodleView.setPen(PenType.BRUSH);
                            doodleView.setEditMode(false);
                        }
                        break;
                    // The queue position is written to both dialogs; backstageDialog is updated
                    // only when it exists.
                    case MSG_QUEUE_POSITION:
                        int index = msg.arg1;
                        msgDialog.setProcessText("等待制作中");
                        msgDialog.updateStatus("排队制作中，您前面还有" + index + "位");
                        if (backstageDialog != null) {
                            backstageDialog.setHintText("排队制作中，您前面还有" + index + "位");
                        }
                        break;
                    // The queue dialog is only shown for a positive count.
                    case MSG_QUEUE_COUNT:
                        int count = (int) msg.obj;
                        if (count > 0) {
                            queueDialog.setContent("当前排队人数：" + count);
                            queueDialog.show();
                        }
                        break;
                    // On success, the returned base64 images are saved as files and the first is
                    // decoded for its size. A SUCCESS record is built from the captured template,
                    // and the result is routed to the floating window, the result page, the
                    // success dialog or a background broadcast. A missing image list is turned
                    // into MSG_TASK_ERROR instead.
                    case MSG_TASK_SUCCESS:
                        dismissDialogs();
                        if (busyDialog != null && busyDialog.isDialogShowing()) {
                            busyDialog.dismissDialog();
                        }
                        TextToImagInfo toImagInfo = (TextToImagInfo) msg.obj;
                        if (toImagInfo.getImage_list() != null) {
                            File file = FileUtil.getExternalOrInternalDir("repaired");
                            // Each base64 image becomes a file in the repaired folder. The path
                            // list is stored as JSON in the record and in the database update.
                            List<String> pathList = FileUtil.saveBase64ImagesToFiles(toImagInfo.getImage_list(), "ai_painting", file);
                            resultBitmap = null;
                            if (!pathList.isEmpty()) {
                                List<String> base64List = toImagInfo.getImage_list();
                                if (!base64List.isEmpty()) {
                                    resultBitmap = BitmapUtils.decodeBase64Bitmap(base64List.get(0));
                                    imagePath = pathList.get(0);
                                }
                            }
                            // The record uses the task id, seed and keywords stored by
                            // onGenerateStarted and the socket success callback, together with
                            // requestedCount from GenerateTask.
                            RepairedPIC repairedPIC = new RepairedPIC();
                            repairedPIC.setCreateTime(System.currentTimeMillis());
                            repairedPIC.setUpdateTime(System.currentTimeMillis());
                            repairedPIC.setPaintingsStatus("SUCCESS");
                            repairedPIC.setPaintingsId(taskId);
                            repairedPIC.setSeed(seed);
                            repairedPIC.setResourceType(4);
                            repairedPIC.setKeyWords(keyWords);
                            repairedPIC.setImage_count(requestedCount);
                            repairedPIC.setNegative_prompt(null);
                            // The text "null" is treated like an empty value, so no extra image
                            // file is written for it.
                            if (!TextUtils.isEmpty(toImagInfo.getAdditional_img()) &&
                                    !toImagInfo.getAdditional_img().equals("null")) {
                                Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(toImagInfo.getAdditional_img());
                                additionalImgPath = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, additionalImgPath);
                            }
                            if (toImagInfo.getMeta_data() != null) {
                                repairedPIC.setMeta_data(toImagInfo.getMeta_data());
                            }
                            repairedPIC.setDescribe(describe);
                            if (selectedWordArt != null) {
                                repairedPIC.setSyncImage(selectedWordArt.needMasterImage);
                                JSONObject jsonObject;
                                if (!TextUtils.isEmpty(selectedWordArt.model)) {
                                    try {
                                        jsonObject = new JSONObject(selectedWordArt.model);
                                        repairedPIC.setModelId(jsonObject.toString());
                                        repairedPIC.setModelName(jsonObject.optString("name"));
                                    } catch (JSONException e) {
                                    }
                                }
                                String controlNet = selectedWordArt.controlNet;
                                if (!TextUtils.isEmpty(controlNet)) {
                                    try {
                                        JSONObject newObject = new JSONObject(controlNet);
                                        JSONArray newArgs = newObject.getJSONArray("args");
                                        JSONArray tempJSONArray = new JSONArray();
                                        JSONObject params;
                                        JSONObject temObject;
                                        // params refers to entries inside newObject, so blanking
                                        // input_image edits newObject itself, and the stored
                                        // controlNet carries no base64. When several args decode
                                        // to an image, the last saved path becomes init_img.
                                        for (int i = 0; i < newArgs.length(); i++) {
                                            params = newArgs.getJSONObject(i);
                                            Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(params.getString("input_image"));
                                            if (bitmap != null) {
                                                String path = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, path);
                                                repairedPIC.setInit_img(path);
                                            } else {
                                                repairedPIC.setInit_img(null);
                                            }
                                            params.put("input_image", "");
                                            tempJSONArray.put(params);
                                        }
                                        temObject = new JSONObject();
                                        temObject.put("args", tempJSONArray);
                                        repairedPIC.setControlNet(newObject.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                Gson gson = new Gson();
                                List<String> tagNames = new ArrayList<>();
                                List<String> loraRate = new ArrayList<>();
                                try {
                                    if (!TextUtils.isEmpty(selectedWordArt.lora)) {
                                        String lora = selectedWordArt.lora;
                                        JSONArray jsonArray = new JSONArray(lora);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                            tagNames.add(jsonObject1.optString("name"));
                                            loraRate.add(jsonObject1.optString("rate"));
                                        }
                                        repairedPIC.setTagName(gson.toJson(tagNames));
                                        repairedPIC.setLoraRate(gson.toJson(loraRate));
                                        repairedPIC.setLoralId(jsonArray.toString());
                                    }
                                } catch (JSONException e) {
                                }
                            }
                            // The same record also gets the control type "Pet" and originalPath,
                            // the copy made at task start, because templatePath is deleted at the
                            // end of this branch.
                            repairedPIC.setControlNetType("Pet");
                            if (originalPath != null) {
                                repairedPIC.setOriginal_path(originalPath);
                            } else {
                                repairedPIC.setOriginal_path(null);
                            }
                            repairedPIC.setAdditional_img(additionalImgPath);
                            Gson gson = new Gson();
                            String json = gson.toJson(pathList);
                            repairedPIC.setImage_list(json);
                            repairedPIC.setPaintingsTitle("宠物变身—" + paintingsTitle);
                            if (resultBitmap != null) {
                                repairedPIC.setBitmap_width(resultBitmap.getWidth());
                                repairedPIC.setBitmap_height(resultBitmap.getHeight());
                            }
                            Bundle bundle = new Bundle();
                            bundle.putInt("status", 0); // 0为成功
                            bundle.putString("type", "文字转画作");
                            broadCastIntent.putExtras(bundle);
                            currentPic = repairedPIC;
                            {
                                RepairedPicStore.getInstance().setRepairedPic(currentPic);
                                // With the floating window on, the database row is updated and the
                                // floating view shows the result, whether or not the screen is in
                                // front.
                                if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                    RepairedPicDao.getInstance().updateRepairedPic(taskId, resultBitmap != null ? resultBitmap.getWidth() : 0, resultBitmap != null ? resultBitmap.getHeight() : 0, "SUCCESS", null, additionalImgPath, "", json, null, null, null, currentPic.getMeta_data());
                                    additionalImgPath = null;
                                    FloatingViewManager.getInstance().showRepairedPic(currentPic);
                                } else {
                                    // The activity counts as in front when it is the stored app
                                    // context or passes checkForegroundState. Only then is the
                                    // database updated here and the result shown in this process's
                                    // UI.
                                    if (AppTu.getInstance().getAppContext() == activity || AppUtil.checkForegroundState(activity)) {
                                        RepairedPicDao.getInstance().updateRepairedPic(taskId, resultBitmap != null ? resultBitmap.getWidth() : 0, resultBitmap != null ? resultBitmap.getHeight() : 0, "SUCCESS", null, additionalImgPath, "", json, null, null, null, currentPic.getMeta_data());
                                        if (!AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                            // Without a finished reward ad, the result page opens
                                            // directly. After a reward, successDialog asks first
                                            // and opens the same page on confirm.
                                            if (!rewardFinished) {
                                                Intent intent = new Intent(AIPetActivity.this, UnlockPaintingsNewActivity.class);
                                                intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                                                intent.putExtra("SHOW_AGAIN", 1);
                                                List<RepairedPIC> pics = new ArrayList<>();
                                                pics.add(currentPic);
                                                PaintingCache.getInstance().setPaintings(pics);
                                                intent.putExtra("type", 0);
                                                intent.putExtra("FREE_DOWNLOAD", true);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.putExtra("FREE_LOOK", true);
                                                startActivity(intent);
                                            } else {
                                                successDialog.showDialog();
                                            }
                                        } else {
                                            FloatingViewManager.getInstance().showRepairedPic(currentPic);
                                        }
                                        additionalImgPath = null;
                                    } else {
                                        // In the background, the bundle with status 0 is sent to
                                        // BackstageReceiver, which handles the result outside this
                                        // screen.
                                        DebugLog.info("执行广播");
                                        broadCastIntent.setComponent(new ComponentName(
                                                "com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                                        AppTu.getInstance().sendBroadcast(broadCastIntent, null);
                                    }
                                }
                                generating = false;
                            }
                        } else {
                            Message message = messageHandler.obtainMessage();
                            message.obj = "后台优化更新中,请稍后再试~";
                            message.what = MSG_TASK_ERROR;
                            messageHandler.sendMessage(message);
                        }
                        // The uploaded template file is removed once success is handled.
                        // originalPath keeps the copy.
                        if (!TextUtils.isEmpty(templatePath) && new File(templatePath).exists()) {
                            new File(templatePath).delete();
                        }
                        break;
                    // Task accepted. It removes the replaced record, stores the task id, resets
                    // imagePath, and inserts a STARTED record from the captured template. It
                    // copies the template to originalPath, then starts polling through
                    // requestResult.
                    case MSG_TASK_START:
                        if (otherPic != null && otherPic.getPaintingsId() != null) {
                            RepairedPicDao.getInstance().deleteByPaintingsId(otherPic.getPaintingsId(), true, false);
                            HomeActivity.safeRefreshHistory();
                        }
                        taskId = (String) msg.obj;
                        imagePath = null;
                        RepairedPIC repairedPIC = new RepairedPIC();
                        repairedPIC.setCreateTime(System.currentTimeMillis());
                        repairedPIC.setUpdateTime(System.currentTimeMillis());
                        repairedPIC.setPaintingsStatus("STARTED");
                        repairedPIC.setPaintingsId(taskId);
                        repairedPIC.setResourceType(4);
                        repairedPIC.setKeyWords(keyWords);
                        repairedPIC.setNegative_prompt(null);
                        repairedPIC.setControlNetType("Pet");
                        repairedPIC.setDescribe(describe);
                        repairedPIC.setImage_count(requestedCount);
                        repairedPIC.setSyncImage(selectedWordArt.needMasterImage);
                        if (selectedWordArt != null) {
                            repairedPIC.setSyncImage(selectedWordArt.needMasterImage);
                            JSONObject jsonObject;
                            if (!TextUtils.isEmpty(selectedWordArt.model)) {
                                try {
                                    jsonObject = new JSONObject(selectedWordArt.model);
                                    repairedPIC.setModelId(jsonObject.toString());
                                    repairedPIC.setModelName(jsonObject.optString("name"));
                                } catch (JSONException e) {
                                }
                            }
                            String controlNet = selectedWordArt.controlNet;
                            if (!TextUtils.isEmpty(controlNet)) {
                                try {
                                    JSONObject newObject = new JSONObject(controlNet);
                                    JSONArray newArgs = newObject.getJSONArray("args");
                                    JSONArray tempJSONArray = new JSONArray();
                                    JSONObject params;
                                    JSONObject temObject;
                                    for (int i = 0; i < newArgs.length(); i++) {
                                        params = newArgs.getJSONObject(i);
                                        Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(params.getString("input_image"));
                                        if (bitmap != null) {
                                            String path = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, path);
                                            repairedPIC.setInit_img(path);
                                        } else {
                                            repairedPIC.setInit_img(null);
                                        }
                                        params.put("input_image", "");
                                        tempJSONArray.put(params);
                                    }
                                    temObject = new JSONObject();
                                    temObject.put("args", tempJSONArray);
                                    repairedPIC.setControlNet(newObject.toString());
                                } catch (JSONException e) {
                                }
                            }
                            Gson gson = new Gson();
                            List<String> tagNames = new ArrayList<>();
                            List<String> loraRate = new ArrayList<>();
                            try {
                                if (!TextUtils.isEmpty(selectedWordArt.lora)) {
                                    String lora = selectedWordArt.lora;
                                    JSONArray jsonArray = new JSONArray(lora);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        tagNames.add(jsonObject1.optString("name"));
                                        loraRate.add(jsonObject1.optString("rate"));
                                    }
                                    repairedPIC.setTagName(gson.toJson(tagNames));
                                    repairedPIC.setLoraRate(gson.toJson(loraRate));
                                    repairedPIC.setLoralId(jsonArray.toString());
                                }
                            } catch (JSONException e) {
                            }
                        }
                        repairedPIC.setPaintingsTitle("宠物变身—" + paintingsTitle);
                        repairedPIC.setTitle("生成画作");
                        // The copy is needed because the success branch deletes templatePath.
                        // Without a template, the record gets no original image.
                        if (templatePath != null) {
                            originalPath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
                            FileUtil.copyFile(templatePath, originalPath);
                            repairedPIC.setOriginal_path(originalPath);
                        } else {
                            originalPath = null;
                            repairedPIC.setOriginal_path(null);
                        }
                        DebugLog.info("插入到数据库" + repairedPIC.toString());
                        RepairedPicDao.getInstance().insertPic(repairedPIC);
                        // Called on the main thread, so the Handler it creates for the delay is
                        // bound to the main looper.
                        requestResult();
                        break;
                    case MSG_SENSITIVE_WORD:
                        dismissDialogs();
                        ActionCallback callback = new ActionCallback() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        };
                        CommonDialog dialog = new CommonDialog(AIPetActivity.this,
                                "", "您当前输入的内容包含敏感词，请检查后重新输入~", callback);
                        dialog.show();
                        break;
                    // Posted when the socket connects. It resets the progress text of msgDialog.
                    case MSG_NO_RESPONSE:
                        if (msgDialog != null) {
                            msgDialog.setProcessText("正在制作中");
                            msgDialog.updateStatus(getString(R.string.paintings_msg));
                        }
                        break;
                    // Posted by the socket's onStarted callback. It resets the progress text and
                    // sets the backstage hint depending on the pending-refresh flag.
                    case MSG_TASK_FAILED:
                        if (msgDialog != null) {
                            msgDialog.setProcessText("正在制作中");
                            msgDialog.updateStatus(getString(R.string.paintings_msg));
                        }
                        if (backstageDialog != null) {
                            if (SessionState.isPendingRefresh) {
                                backstageDialog.setHintText("看广告立即获得一次免费制作机会");
                            } else {
                                backstageDialog.setHintText("成为会员畅享专属特权");
                            }
                        }
                        break;
                    // Both error codes share this branch. It removes the floating view, closes the
                    // progress dialogs and clears the offline-cache flag so the make button works
                    // again. It then either shows a fail dialog in the foreground or broadcasts
                    // status 1 with the task id and message.
                    case MSG_TASK_ERROR_2:
                    case MSG_TASK_ERROR:
                        FloatingViewManager.getInstance().removeFloatingView();
                        dismissDialogs();
                        AppConfig.isOfflineCacheEnabled = false;
                        String errorMsg = (String) msg.obj;
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", 1); // 0为成功
                        bundle.putString("type", "文字转画作");
                        bundle.putString("taskId", taskId);
                        bundle.putString("Exception", errorMsg);
                        broadCastIntent.putExtras(bundle);
                        if (AppTu.getInstance().getAppContext() == activity || AppUtil.checkForegroundState(activity)) {
                            // imagePath is null after MSG_TASK_START, so a failed task is stored
                            // with no image and a zero size.
                            RepairedPicDao.getInstance().updatePathAndSize(taskId, imagePath, 0, 0, "FAILED");
                            if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                FloatingViewManager.getInstance().showMessage(taskId);
                            }
                            dismissDialogs();
                            FailDialog failDialog = new FailDialog(AIPetActivity.this,
                                    "画作制作失败", errorMsg, new FailDialog.ActionListener() {
                                @Override
                                public void onClone() {

                                }

                                @Override
                                public void onBack() {

                                }
                            },
                                    com.obvetro.meitubao.R.mipmap.iv_painting_fail, taskId, -1, "再画一张");
                            failDialog.showDialog();
                        } else {
                            broadCastIntent.setComponent(new ComponentName(
                                    "com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                            AppTu.getInstance().sendBroadcast(broadCastIntent, null);
                        }
                        generating = false;
                        break;
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs on the GenerateTask pool thread. A null or empty reply becomes MSG_TASK_ERROR.
     * Otherwise the first element is the task id and the optional second the keywords, and
     * MSG_TASK_START moves the work to the main thread.
     */
    public void onGenerateStarted(String[] string) {
        if (string == null || string.length == 0) {
            Message message = messageHandler.obtainMessage();
            message.obj = "后台优化更新中,请稍后再试~";
            message.what = MSG_TASK_ERROR;
            messageHandler.sendMessage(message);
        } else {
            taskId = string[0];
            if (string.length > 1) keyWords = string[1];
            Message message = messageHandler.obtainMessage();
            message.what = MSG_TASK_START;
            message.obj = taskId;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * Waits, then opens the task socket on the pool. Each socket callback is turned into a handler
     * message or a UI-thread update.
     */
    private void requestResult() {
        // VIPs start at once, while others wait one second per pending task: with pendingTaskCount
        // 3 the delay is 3000 ms.
        long delay = UserSessionManager.isVip() ? 0 : AppConfig.pendingTaskCount * 1000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        PaintTaskSocket.getInstance().start(AIPetActivity.this,
                                taskId, new PaintTaskSocket.TaskListener() {
                                    @Override
                                    public void onQueued(int pos, String taskID) {
                                        // A queue position of 0 or less is only logged, so the
                                        // dialog keeps its previous text.
                                        DebugLog.info("排队" + pos);
                                        if (pos > 0) {
                                            Message message = messageHandler.obtainMessage();
                                            message.what = MSG_QUEUE_POSITION;
                                            message.arg1 = pos;
                                            messageHandler.sendMessage(message);
                                        }
                                    }

                                    @Override
                                    public void onFailed(String reason, String taskId) {
                                        Message message = messageHandler.obtainMessage();
                                        message.obj = reason;
                                        message.what = MSG_TASK_ERROR;
                                        messageHandler.sendMessage(message);
                                    }

                                    @Override
                                    public void onSuccess(TextToImagInfo result, String resultTaskId) {
                                        // The taskId field is compared with lastTaskId, which is
                                        // set right below. Once a success has been posted, another
                                        // success arriving while taskId is unchanged is dropped,
                                        // so the result is saved and shown once.
                                        if (!taskId.equals(lastTaskId)) {
                                            taskId = resultTaskId;
                                            if (result.getSeed_list() != null) {
                                                if (result.getSeed_list().size() > 0) {
                                                    seed = result.getSeed_list().get(0);
                                                }
                                            }
                                            lastTaskId = taskId;
                                            Message message = messageHandler.obtainMessage();
                                            message.what = MSG_TASK_SUCCESS;
                                            message.obj = result;
                                            messageHandler.sendMessage(message);
                                        }
                                    }

                                    @Override
                                    public void onStarted(String taskId) {
                                        messageHandler.sendEmptyMessage(MSG_TASK_FAILED);
                                    }

                                    @Override
                                    public void onConnected() {
                                        messageHandler.sendEmptyMessage(MSG_NO_RESPONSE);
                                    }

                                    // These two callbacks update the dialogs through runOnUiThread
                                    // instead of the handler, so removing handler messages in
                                    // onDestroy does not cancel them.
                                    @Override
                                    public void onPacking() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (msgDialog != null) {
                                                    msgDialog.setProcessText("获取结果中");
                                                    msgDialog.updateStatus(getString(R.string.paintings_msg));
                                                }
                                                if (backstageDialog != null) {
                                                    backstageDialog.setProcessText("获取结果中");
                                                    if (SessionState.isPendingRefresh) {
                                                        backstageDialog.setHintText("看广告立即获得一次免费制作机会");
                                                    } else {
                                                        backstageDialog.setHintText("成为会员畅享专属特权");
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onProgress(String progress) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (msgDialog != null) {
                                                    msgDialog.setProcessText(progress);
                                                    msgDialog.updateStatus(getString(R.string.paintings_msg));
                                                }
                                                if (backstageDialog != null) {
                                                    backstageDialog.setProcessText(progress);
                                                    if (SessionState.isPendingRefresh) {
                                                        backstageDialog.setHintText("看广告立即获得一次免费制作机会");
                                                    } else {
                                                        backstageDialog.setHintText("成为会员畅享专属特权");
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }, AppConfig.connectTimeoutSec);
                    }
                });
            }
        }, delay);
    }

    // 广播接收器
    class UpdateNumberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the balance text when the app broadcasts a points change. The filter
            // registered in initDialogs only has this action.
            if (intent.getAction().equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
                onUserUpdated();
            }
        }
    }

    @Override
    public void onMessageReceived() {

    }

    /**
     * Shows the current user's diamonds as a plain integer.
     */
    @Override
    public void onUserUpdated() {
        myIntegralView.setText(String.format("%d", UserSessionManager.getCurrentUser().getDiamonds()));
    }

    /**
     * vipDialog gets true only when the pending-refresh flag and the ad policy allow ads and the
     * shortfall is at most 2. For example, a cost of 10 with 8 diamonds passes true, and with 7
     * diamonds it passes false.
     */
    private void showPayTip(int costPoints) {
        if (SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd() && (costPoints - UserSessionManager.getCurrentUser().getDiamonds()) <= 2) {
            vipDialog.showDialog(true);
        } else {
            vipDialog.showDialog(false);
        }
    }

    /**
     * Opens the VIP/pay screen, where the action is passed as PAY_TYPE: the VIP icon uses 0, and
     * the balance area and pay button use 1.
     */
    public void openPayPage(int action) {
        Intent intent = new Intent(AIPetActivity.this, PayVipActivity.class);
        intent.putExtra("PAY_TYPE", action);
        intent.putExtra("extra_order_from", "宠物变身");
        startActivity(intent);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    /**
     * Recomputes the displayed cost from the VIP or non-VIP price. With a positive price it is the
     * price times the count: price 5 and 3 images give 15. With a zero price, every image after
     * the first costs maxRewardTimes: 3 images give 2 * maxRewardTimes. It shows the shortfall tip
     * when the cost exceeds the diamonds and hides the cost text when it is 0.
     */
    @SuppressLint("DefaultLocale")
    private void refreshCostText() {
        if (petToolInfo != null) {
            int costPoints = (UserSessionManager.isVip() ? petToolInfo.getCostPoints() : petToolInfo.getNotVipCostPoints());
            if (imageCount > 1) {
                if (costPoints > 0) {
                    costPoints = imageCount * costPoints;
                } else {
                    costPoints = 0;
                    for (int i = 0; i < imageCount - 1; i++) {
                        costPoints += AppConfig.maxRewardTimes;
                    }
                }
            }
            if (costPoints <= UserSessionManager.getCurrentUser().getDiamonds()) {
                pointsTipView.setVisibility(View.GONE);
            } else {
                pointsTipView.setVisibility(View.VISIBLE);
            }
            if (costPoints > 0) {
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(String.format("消耗%d积分", costPoints));
            } else {
                detailText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches the doodle tool. It needs an image loaded and ignores a repeat of the current mode.
     * The fill and line modes also set the brush size, 50 or 5, through the seekbar, whose
     * listener passes it to the view.
     */
    private void switchTool(int mode) {
        if (doodleView == null) {
            ToastUtils.showToastInApp("请导入图片~");
            return;
        }
        if (mode == doodleMode) return;
        switch (mode) {
            case 0: // 补全
                if (doodleView != null) {
                    sizeSeekBar.setProgress(50);
                    doodleView.setManualrepair(true);
                    doodleView.setPen(PenType.BRUSH);
                    doodleView.setEditMode(false);
                    // Entering fill clears earlier strokes unless the previous tool was the
                    // eraser, so the eraser can touch up a mask without losing it.
                    if (lastMode != 2) {
                        doodleView.clear();
                    }
                    doodleMode = 0;
                    daubText.setSelected(true);
                    lineText.setSelected(false);
                    eraseText.setSelected(false);
                    lastMode = 0;
                    daubImage.setSelected(true);
                    lineImage.setSelected(false);
                    eraseImage.setSelected(false);
                    if (doodleView != null) {
                        doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
                        doodleView.setShape(DoodleShape.HAND_WRITE);
                    }
                }
                break;

            case 1: // 手绘
                sizeSeekBar.setProgress(5);
                doodleView.setManualrepair(false);
                if (doodleView != null) {
                    doodleView.setPen(PenType.BRUSH);
                    doodleView.setEditMode(false);
                    lastMode = 1;
                    doodleMode = 1;
                    daubText.setSelected(false);
                    lineText.setSelected(true);
                    eraseText.setSelected(false);
                    daubImage.setSelected(false);
                    lineImage.setSelected(true);
                    eraseImage.setSelected(false);
                    if (doodleView != null) {
                        doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.black)));
                        doodleView.setShape(DoodleShape.HAND_WRITE);
                    }
                }
                break;
            case 2:
                if (doodleView != null) {
                    doodleView.setEditMode(false);
                    doodleMode = 2;
                    lastMode = 2;
                    daubText.setSelected(false);
                    lineText.setSelected(false);
                    eraseText.setSelected(true);
                    daubImage.setSelected(false);
                    lineImage.setSelected(false);
                    eraseImage.setSelected(true);
                    // The eraser keeps the current brush size and colour and only swaps the pen.
                    doodleView.setPen(PenType.ERASER);
                }
                break;
        }
    }

    /**
     * In fill mode the OK button comes back after each stroke, pairing with onDoodleStart hiding
     * it, so the mask can only be submitted between strokes.
     */
    @Override
    public void onDoodleEnd() {
        if (doodleView != null) {
            if (doodleMode == 0) { // 补全模式
                okButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
