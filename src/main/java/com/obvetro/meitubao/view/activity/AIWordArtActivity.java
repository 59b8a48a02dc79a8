/*
 * Turns typed text into an AI word-art image. The text is drawn as a black-on-white square bitmap
 * and saved to a file. The chosen template's control-net JSON is patched with the word, and a
 * text-to-image task is submitted on a pool thread. The returned task id is followed through
 * PaintTaskSocket, and each progress, success or failure event is posted as a Message to
 * ResultHandler on the main thread. ResultHandler writes RepairedPIC rows through RepairedPicDao,
 * saves the returned base64 images, and either opens the result screen or broadcasts to a
 * background receiver. The required order is generate, then GenerateTask, then handleTaskIds, then
 * MSG_TASK_CREATED, then startTask, then the socket callbacks; templates must already have arrived
 * through MSG_LIST_LOADED, and the points cost decides whether generate runs or a pay, ad or
 * comment path is offered.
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
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.FreeCount;
import com.obvetro.meitubao.Infos.PointsNumberInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.Infos.WordArtBean;
import com.obvetro.meitubao.Infos.WordControLNet;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.connect.UserUpdateListener;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AdDisplayPolicy;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DateUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PaintingCache;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.ResultCallback;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.CommentDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.InputDialog;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PointsDialog;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.PaintingsAdDialog;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIWordArtActivity extends BaseActivity implements View.OnClickListener, UserUpdateListener {
    /**
     * First result image, decoded in MSG_SUCCESS; its width and height are written onto the stored
     * record, and it stays null when the result list is empty or the first entry does not decode.
     */
    public Bitmap previewBitmap;
    /**
     * Large preview showing the selected template's thumbnail with rounded corners; it is set when
     * templates load and again on each template click.
     */
    public ImageView previewImage;
    /**
     * Collapsed by generate so the template sheet does not cover the progress dialogs.
     */
    public BottomSheetBehavior bottomSheet;
    public RecyclerView recyclerView;
    /**
     * Success record handed to the result screen, both from MSG_SUCCESS and from successDialog's
     * confirm button.
     */
    public RepairedPIC repairedPic;
    /**
     * Passed to textToImage as a flag and set back to false once that call returns.
     */
    public boolean isGenerating = false;
    /**
     * Window coordinates of the floating layout, captured after the first layout pass in initViews
     * and sent with every textToImage request.
     */
    public int locationX, locationY;
    /**
     * Shows the per-image points breakdown that the tv_detail click builds.
     */
    public PointsDialog pointsDialog;
    public TextView inputText;
    public ConstraintLayout floatingLayout;
    public LayoutInflater layoutInflater;
    public TextView makeButton, pointsTipText;
    /**
     * Progress dialog updated by the socket callbacks; showFinishDialog replaces it with a new
     * instance on each submission unless the ad-dialog path is taken.
     */
    public PaintingStatusDialog paintingStatusDialog;
    public TextView detailText, currentNumText;
    public ImageView addButton, reduceButton;
    /**
     * Shown instead of starting work when AppConfig.isOfflineCacheEnabled is set at the moment the
     * make button is pressed.
     */
    public ExecuteDialog backstageDialog;
    public ConstraintLayout makeLayout;
    public TextView myIntegralText;
    /**
     * Snapshot of generateCount taken when the task is submitted, so the records written later
     * keep the submitted count even if the user changes the counter meanwhile.
     */
    public int imageCount;
    /**
     * Created only by showBackstageDialog, so it is null until the ad path has been used once;
     * every progress handler checks it for null before use.
     */
    public PaintingsAdDialog adDialog;
    public AdProgressDialog adProgressDialog;
    /**
     * Offered when the balance is too low; its buttons report their clicks back to this activity's
     * onClick.
     */
    public PayOrAdDialog payOrAdDialog;

    /**
     * Pool-thread job that submits one generation request. Its constructor runs on the calling
     * (main) thread and captures the template at selectedIndex; run() does the blocking network
     * call and reports back only through resultHandler messages.
     */
    public class GenerateTask implements Runnable {
        public String controlNet = null;
        public String lable = null;
        public WordArtBean wordArt;
        public double similarity = 0;

        public GenerateTask(String controlNet) {
            this.wordArt = wordArtList.get(selectedIndex);
            // Writes the template's keywords into the activity-wide describe field; both the
            // request and the stored records read that field.
            describe = wordArt.keyWords;
            this.controlNet = controlNet;
            // Similarity is parsed only when the template supplies one; otherwise the request
            // sends 0.
            if (!TextUtils.isEmpty(wordArt.similarity)) {
                similarity = Double.parseDouble(wordArt.similarity);
            }
        }

        @Override
        public void run() {
            // Gate for multi-image requests: the balance must cover (generateCount - 1) times
            // AppConfig.maxRewardTimes. For example, with 3 images and maxRewardTimes of 2, a
            // balance below 4 opens the pay screen and nothing is submitted.
            if (generateCount > 1 && (UserSessionManager.getCurrentUser().getDiamonds() < (generateCount - 1) * AppConfig.maxRewardTimes)) {
                Intent intent = new Intent(AIWordArtActivity.this, PayVipActivity.class);
                intent.putExtra("PAY_TYPE", 1);
                intent.putExtra("extra_order_from", "GENERATE_MULTIPLE");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                return;
            }
            // The status dialog is posted to the UI thread because run() executes on a pool
            // thread; it is shown before the blocking request so the user sees progress during
            // submission.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFinishDialog();
                }
            });
            String[] serverIds;
            try {
                // selectedWordArt and imageCount are set before the request so that
                // MSG_TASK_CREATED and MSG_SUCCESS, which run later on the main thread, describe
                // the same template and count that were sent.
                selectedWordArt = wordArt;
                imageCount = generateCount;
                // Blocking submission with positional arguments: the rendered text image path, the
                // template's enhance, style, model, lora and negative prompt, the patched
                // control-net string, the image count, the floating-layout coordinates and the
                // toolbox type. The returned array holds the task id first and optional keywords
                // second.
                serverIds = MeituApi.getInstance().textToImage(AIWordArtActivity.this,
                        describe, originalBeforePath, false, 0, wordArt.enhance,
                        similarity, wordArt.style, false, null, wordArt.negativePrompt,
                        wordArt.model, wordArt.lora, false, false, controlNet, wordArt.needMasterImage,
                        null, null, imageCount, null, locationX, locationY, null, null,
                        isGenerating, describe, null, true, toolboxInfo.getType());
                isGenerating = false;
                // Hands the ids to the main thread through a message; this method itself changes
                // no views.
                handleTaskIds(serverIds);
            } catch (AppException mde) {
                // Any AppException from the submission becomes MSG_FAILED, with the exception text
                // shown in the fail dialog.
                Message msg = resultHandler.obtainMessage();
                msg.obj = mde.getMessage();
                msg.what = MSG_FAILED;
                resultHandler.sendMessage(msg);
                mde.printStackTrace();
            }
        }
    }

    /**
     * Current task id. It is set by handleTaskIds on the pool thread, then again in
     * MSG_TASK_CREATED and onSuccess, and it keys every RepairedPicDao update and socket
     * connection.
     */
    public String taskId;
    /**
     * First entry of the result's seed list, written onto the success record.
     */
    public String seed;

    public Adapter adapter;

    /**
     * Created lazily on the first tap on the text field and reused afterwards.
     */
    public InputDialog wordInputDialog;
    /**
     * Empty until MSG_LIST_LOADED replaces it, so the grid shows nothing and generate refuses to
     * run before the templates arrive.
     */
    public List<WordArtBean> wordArtList = new ArrayList<>();
    /**
     * Position of the chosen template in wordArtList. A grid click changes it, and a restored
     * record can move it to the template whose title matches.
     */
    public int selectedIndex = 0;
    /**
     * Set when the user goes to the app market from the comment dialog; onStart consumes it once
     * on return.
     */
    public boolean pendingCommentCheck = false;

    /**
     * Toolbox entry of type TYPE_AI_WORD found in onCreate; it supplies the VIP and non-VIP
     * per-image points and the type sent with each request.
     */
    public ToolboxInfo toolboxInfo;

    public boolean isRefreshing = false;

    /**
     * Compared with taskId in onSuccess so that a second success report for the same id is
     * dropped; after the first success it holds that id.
     */
    public String lastTaskId = "null";
    /**
     * Text captured at submission; the records are titled "AI艺术字—" followed by this text.
     */
    public String lastInputText;
    /**
     * Set true when the user leaves a progress dialog or an ad fails, and cleared when a result or
     * failure has been handled.
     */
    public boolean isBusy = false;
    /**
     * Upper bound for the add button, derived from the selected template's model JSON during
     * binding.
     */
    public int maxImageCount;
    /**
     * Earlier record handed over through RepairedPicStore when the screen opens with JUMP_TYPE; it
     * restores the count, the word and the template.
     */
    public RepairedPIC storedRepairedPic = null;
    /**
     * Earlier record whose database row is deleted once the new task has been created.
     */
    public RepairedPIC storedOtherPic;
    public WordArtBean selectedWordArt;
    public String keyWords;
    public String describe;
    /**
     * Long-lived copy of the rendered text image stored on the records; it survives the deletion
     * of originalBeforePath after success.
     */
    public String originalPath = null;
    public String additionalImagePath;
    public String imagePath;
    /**
     * Freshly rendered text image that is uploaded with the request and deleted after a success
     * message.
     */
    public String originalBeforePath = null;
    public CommonDialog commonDialog;

    /**
     * Number of images to request, starting at 1; the buttons keep it between 1 and maxImageCount,
     * and a template with a fixed count overrides it.
     */
    public int generateCount = 1;

    /**
     * Side length in pixels of the square text bitmap.
     */
    public int textImageSize = 2048;

    /**
     * What codes for resultHandler; handleMessage dispatches only on the MSG_* constants.
     */
    public final int unusedMsg1 = 256;
    public final int unusedMsg2 = 257;
    public final int MSG_TEMPLATE_ERROR = 258;
    public final int unusedMsg3 = 258;
    public final int unusedMsg4 = 261;
    public final int MSG_QUEUE_COUNT = 262;
    public final int MSG_SUCCESS = 263;
    public final int MSG_FAILED = 264;
    public final int MSG_TASK_CREATED = 265;
    public final int unusedMsg5 = 262;
    public final int unusedMsg6 = 263;
    public final int unusedMsg7 = 264;
    public final int MSG_QUEUE_POSITION = 273;
    public final int MSG_ABORTED = 274;
    public final int MSG_SENSITIVE = 275;
    public final int MSG_WAITING = 278;
    public final int MSG_RESET = 4375;
    public final int MSG_LIST_LOADED = 100;
    public final int unusedMsg8 = 321;
    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread, so handleMessage runs on the main looper.
     */
    public final ResultHandler resultHandler = new ResultHandler(this);
    /**
     * Registered in initComponents and unregistered in onDestroy.
     */
    public UpdateNumberBroadcast updateReceiver;

    /**
     * True once a rewarded ad has actually been displayed; MSG_SUCCESS then shows successDialog
     * instead of opening the result screen directly.
     */
    public boolean adShown = false;
    /**
     * Set when the ad grants its reward; onAdClose starts a new generation only when this is true.
     */
    public boolean adRewarded = false;

    /**
     * Closes whichever progress UI is up. Either dialog may still be null, so each one is checked
     * before use.
     */
    public final void dismissDialogs() {
        if (adDialog != null && adDialog.isShowing()) {
            adDialog.hide();
        }
        if (paintingStatusDialog != null && paintingStatusDialog.isDialogShowing()) {
            paintingStatusDialog.dismissDialog();
        }
    }

    @Override
    public void onMessageReceived() {
    }

    /**
     * Binds views and click handlers. It must run after setContentView and before anything calls
     * refreshCostText, which uses pointsTipText and detailText.
     */
    public final void initViews() {
        findViewById(R.id.ll_myIntegral).setOnClickListener(this);
        pointsTipText = findViewById(R.id.tv_points_tip);
        myIntegralText = findViewById(R.id.tv_myIntegral);
        floatingLayout = findViewById(R.id.cli_floatig);
        detailText = findViewById(R.id.tv_detail);
        detailText.setOnClickListener(this);
        currentNumText = findViewById(R.id.tv_current);
        currentNumText.setText("" + generateCount);
        reduceButton = findViewById(R.id.iv_reduce);
        addButton = findViewById(R.id.iv_add);
        addButton.setOnClickListener(this);
        reduceButton.setOnClickListener(this);
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.ctl_bottomsheet));
        inputText = findViewById(R.id.et);
        makeLayout = findViewById(R.id.cli_make2);
        makeButton = findViewById(R.id.but_make);

        makeLayout.setOnClickListener(this);

        // Coordinates are read inside post() so they are taken after the first layout pass; before
        // layout getLocationInWindow would report zeros.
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

        inputText.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        previewImage = findViewById(R.id.iv);
    }

    /**
     * Renders text centred on a white square. It measures the text at size 200 and scales the size
     * so the text spans 72% of the width. With a 2048-pixel canvas the target is 1474.56; if the
     * text measures 180 pixels wide at size 200, the new size is 200 × 1474.56 / 180 ≈ 1638.4.
     */
    public final Bitmap drawTextBitmap(String text) {
        // 创建画笔
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(22);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // 设置文字大小
        paint.setTextSize(200);

        // 测量文字宽度
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width();
        int canvasWidth = textImageSize;
        float targetTextWidth = canvasWidth * 0.72f;
        float textSize = 200 * (targetTextWidth / textWidth);
        paint.setTextSize(textSize);

        paint.setTextAlign(Paint.Align.CENTER);


        // 创建Bitmap和Canvas
        Bitmap bitmap = Bitmap.createBitmap(textImageSize, textImageSize, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);

        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Centres the glyphs vertically. top is negative and bottom positive, so the baseline is
        // the centre minus their average: with top −1500 and bottom 400 on a 2048 canvas, 1024 +
        // 750 − 200 = 1574.
        float baseline = textImageSize / 2f - fontMetricsInt.top / 2f - fontMetricsInt.bottom / 2f;
        // Paint.Align.CENTER makes the x coordinate the horizontal middle of the text.
        canvas.drawText(text, textImageSize / 2f, baseline, paint);
        return bitmap;
    }

    /**
     * Validates state, renders and saves the text image, puts the word into the template's
     * control-net JSON, and queues GenerateTask. A JSONException is thrown when the template lacks
     * args, extra_args or art_word; callers turn exceptions into MSG_FAILED.
     */
    public final void generate() throws IOException, JSONException {
        // While this flag is set a submission is treated as running; MSG_FAILED clears it.
        if (AppConfig.isOfflineCacheEnabled) {
            return;
        }
        // Covers templates that have not loaded yet: with an empty list, index 0 is out of range.
        if (selectedIndex >= wordArtList.size()) {
            ToastUtils.showToastInApp("资源模板加载失败~");
            return;
        }
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Network type 0 is handled as no connection; the fail dialog carries whatever taskId the
        // previous task left.
        if (NetworkUtil.getNetworkType() == 0) {
            new FailDialog(AIWordArtActivity.this, "画作制作失败", "请检查网络连接~", new FailDialog.ActionListener() {
                @Override
                public void onClone() {}

                @Override
                public void onBack() {}
            }, R.mipmap.iv_painting_fail, taskId, -1, "再画一张").showDialog();
            return;
        }
        String text = inputText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showToastInApp("请先输入文字~");
            return;
        }
        Bitmap bitmap = drawTextBitmap(text);
        if (bitmap == null) {
            ToastUtils.showToastInApp("制作失败~");
            return;
        }
        // The file name comes from the current time in milliseconds. The path is stored before
        // saving so that GenerateTask uploads it and MSG_SUCCESS deletes it later.
        File file = new File(FileUtil.getExternalFilesSubDir("repaired_befor"), System.currentTimeMillis() + ".jpg");
        originalBeforePath = file.getAbsolutePath();
        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, file.getAbsolutePath());
        // The existence check catches a save that produced no file.
        if (!file.exists()) {
            ToastUtils.showToastInApp("制作失败~");
            return;
        }
        // Clears the first arg's input_image and writes the typed word into
        // extra_args.art_word.word. The result is stored back on the template bean, so the records
        // built later and any next submission see this word.
        JSONObject controlNet = new JSONObject(wordArtList.get(selectedIndex).controlNet);
        JSONArray args = controlNet.getJSONArray("args");
        JSONObject arg0 = args.optJSONObject(0);
        arg0.put("input_image", "");

        JSONObject extraArgs = controlNet.getJSONObject("extra_args");
        JSONObject artWord = extraArgs.getJSONObject("art_word");
        artWord.put("word", inputText.getText().toString());
        wordArtList.get(selectedIndex).controlNet = controlNet.toString();
        // Remembered for the record titles, which are built after the task has been created.
        lastInputText = inputText.getText().toString();
        ThreadPoolOperator.getInstance().execute(new GenerateTask(wordArtList.get(selectedIndex).controlNet));
    }

    /**
     * Registers the balance-update receiver, builds the template grid with 4 columns, and creates
     * the dialogs reused during a session. The screen closes when there is no current user.
     */
    public final void initComponents() {
        updateReceiver = new UpdateNumberBroadcast();
        IntentFilter filter = new IntentFilter();
        // The receiver listens only for this custom action; UpdateNumberBroadcast then refreshes
        // the points label.
        filter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");        //只有持有相同的action的接受者才能收到此广播
        registerReceiver(updateReceiver, filter);

        pointsDialog = new PointsDialog(this);
        recyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        adapter = new Adapter();
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        backstageDialog = new ExecuteDialog(this);

        // Shown on success when an ad was displayed; its confirm button opens the result screen
        // with a one-item PaintingCache holding repairedPic.
        successDialog = new PaintingStatusDialog(this, "画作制作成功，请前往历史记录中查看", false, false, true, new PaintingStatusDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(AIWordArtActivity.this, UnlockPaintingsNewActivity.class);
                intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                intent.putExtra("SHOW_AGAIN", 1);
                List<RepairedPIC> list = new ArrayList<>();
                list.add(repairedPic);
                PaintingCache repairedPicsCache = PaintingCache.getInstance();
                repairedPicsCache.setPaintings(list);
                intent.putExtra("type", 0);
                intent.putExtra("FREE_DOWNLOAD", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("FREE_LOOK", true);
                startActivity(intent);
            }
        }, 0, null);
        // Initial progress dialog, so the socket callbacks have one to update even before
        // showFinishDialog runs.
        paintingStatusDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                isBusy = true;
            }

            @Override
            public void onCancel() {
                isBusy = true;
            }
        });
        adProgressDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false, false, false);

        payOrAdDialog = new PayOrAdDialog(this);
        // The pay-or-ad dialog's buttons (close, pay, play ad) are routed to this activity's
        // onClick.
        payOrAdDialog.setClickListener(this);
        // Reused to show the queue length for MSG_QUEUE_COUNT.
        commonDialog = new CommonDialog(this, "提示", "当前排队人数", new ActionCallback() {
            @Override
            public void onConfirm() {}

            @Override
            public void onDismiss() {}
        });
        if (UserSessionManager.getCurrentUser() == null) {
            ToastUtils.showToastInApp(getString(R.string.have_no_user_hint));
            finish();
        }
    }

    public PaintingStatusDialog successDialog;

    /**
     * Picks the progress UI. With the floating-window preference set it shows nothing, because the
     * floating view reports the result. A non-VIP user with a pending refresh whom the ad policy
     * allows gets the ad dialog; everyone else gets a new status dialog.
     */
    public final void showFinishDialog() {
        if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
            return;
        }
        if (!UserSessionManager.isVip() && SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd()) {
            showBackstageDialog("画作制作中...");
        } else {
            paintingStatusDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    isBusy = true;
                }

                @Override
                public void onCancel() {
                    isBusy = true;
                }
            });
            paintingStatusDialog.showDialog();
        }
    }

    /**
     * Creates a new ad dialog on every call. Closing it clears isBusy and going back sets it, and
     * the socket callbacks later write progress and hints into it.
     */
    public final void showBackstageDialog(String content) {
        adDialog = new PaintingsAdDialog(this, "后台处理", false, false, true, new PaintingsAdDialog.PaintingsAdListener() {
            @Override
            public void onClose() {
                isBusy = false;
            }

            @Override
            public void onBack() {
                isBusy = true;
            }
        });
        adDialog.setProcessText(content);
        adDialog.show();
    }

    /**
     * Starts following the created task. VIP users start at once; others wait
     * AppConfig.pendingTaskCount seconds, so a count of 3 gives 3000 ms. The Handler is created on
     * the main thread, because this is called from handleMessage, and the socket itself runs on a
     * pool thread.
     */
    public final void startTask() {
        int delay = UserSessionManager.isVip() ? 0 : AppConfig.pendingTaskCount * 1000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.info("请求的taskID" + taskId);
                        // Every listener callback either posts to resultHandler or uses
                        // runOnUiThread, because the socket reports off the main thread.
                        PaintTaskSocket.getInstance().start(AIWordArtActivity.this, taskId, new PaintTaskSocket.TaskListener() {
                            @Override
                            public void onProgress(final String message) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (paintingStatusDialog != null) {
                                            paintingStatusDialog.setProcessText(message);
                                            paintingStatusDialog.updateStatus(getString(R.string.paintings_msg));
                                        }
                                        if (adDialog != null) {
                                            adDialog.setProcessText(message);
                                            if (SessionState.isPendingRefresh) {
                                                adDialog.setHintText("看广告立即获得一次免费制作机会");
                                            } else {
                                                adDialog.setHintText("成为会员畅享专属特权");
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onPacking() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (paintingStatusDialog != null) {
                                            paintingStatusDialog.setProcessText("获取结果中");
                                            paintingStatusDialog.updateStatus(getString(R.string.paintings_msg));
                                        }
                                        if (adDialog != null) {
                                            adDialog.setProcessText("获取结果中");
                                            if (SessionState.isPendingRefresh) {
                                                adDialog.setHintText("看广告立即获得一次免费制作机会");
                                            } else {
                                                adDialog.setHintText("成为会员畅享专属特权");
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(TextToImagInfo result, String taskIdArg) {
                                if (!taskId.equals(lastTaskId)) {
                                    taskId = taskIdArg;
                                    if (result.getSeed_list() != null && result.getSeed_list().size() > 0) {
                                        seed = result.getSeed_list().get(0);
                                    }
                                    lastTaskId = taskId;
                                    DebugLog.info("任务执行成功" + result.getContent());
                                    Message msg = resultHandler.obtainMessage();
                                    msg.what = MSG_SUCCESS;
                                    msg.obj = result;
                                    resultHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onFailed(String reason, String taskIdArg) {
                                Message msg = resultHandler.obtainMessage();
                                msg.obj = reason;
                                msg.what = MSG_FAILED;
                                resultHandler.sendMessage(msg);
                            }

                            @Override
                            public void onStarted(String taskIdArg) {
                                resultHandler.sendEmptyMessage(MSG_WAITING);
                            }

                            @Override
                            public void onQueued(int aheadCount, String taskIdArg) {
                                DebugLog.info("排队" + aheadCount);
                                if (aheadCount > 0) {
                                    Message msg = resultHandler.obtainMessage();
                                    msg.what = MSG_QUEUE_POSITION;
                                    msg.arg1 = aheadCount;
                                    resultHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onConnected() {
                                resultHandler.sendEmptyMessage(MSG_RESET);
                            }
                        }, AppConfig.connectTimeoutSec);
                    }
                });
            }
        }, delay);
    }

    /**
     * Called on the pool thread. A null or empty id array becomes a failure with a generic
     * message. Otherwise the first id is the task and the optional second entry is the keywords,
     * and the task id is passed on with MSG_TASK_CREATED.
     */
    public void handleTaskIds(String[] serverIds) {
        if (serverIds == null || serverIds.length == 0) {
            Message msg = resultHandler.obtainMessage();
            msg.obj = "后台优化更新中,请稍后再试~";
            msg.what = MSG_FAILED;
            resultHandler.sendMessage(msg);
        } else {
            taskId = serverIds[0];
            if (serverIds.length > 1) {
                keyWords = serverIds[1];
            }
            Message msg = resultHandler.obtainMessage();
            msg.what = MSG_TASK_CREATED;
            msg.obj = taskId;
            resultHandler.sendMessage(msg);
        }
    }

    /**
     * Main-thread dispatcher for every worker and socket event. It holds the activity weakly and
     * ignores messages once the activity has been collected.
     */
    public class ResultHandler extends Handler {
        public WeakReference<AIWordArtActivity> activityRef;

        public ResultHandler(AIWordArtActivity act) {
            activityRef = new WeakReference<>(act);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            AIWordArtActivity procAct = activityRef.get();
            // Built for every message but used only by the success and failure branches, as a
            // broadcast when the activity is not in the foreground.
            Intent broadIntent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
            if (procAct == null) {
                return;
            }
            switch (msg.what) {
                case MSG_LIST_LOADED:
                    // Replaces the template list and previews the first template, rounded by 20
                    // dp.
                    procAct.wordArtList = (List<WordArtBean>) msg.obj;
                    if (!procAct.wordArtList.isEmpty()) {
                        GlideHelper
                                .withContext(AppTu.getInstance())
                                .load(procAct.wordArtList.get(0).url)
                                .transform(new RoundedCorners(DeviceUtils.dpToPx(20f)))
                                .placeholder(R.drawable.iv_seat)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(procAct.previewImage);
                    }
                    // Restores a reused record: its image count, or 1 when the count is not
                    // positive; the word from its control-net JSON; and the first template whose
                    // title equals the record's paintings title. The title lookup runs only when
                    // the record has control-net JSON.
                    if (procAct.storedRepairedPic != null) {
                        if (procAct.storedRepairedPic.getImage_count() > 0) {
                            procAct.generateCount = procAct.storedRepairedPic.getImage_count();
                        } else {
                            procAct.generateCount = 1;
                        }
                        procAct.currentNumText.setText("" + procAct.generateCount);
                        String controlNeTString = procAct.storedRepairedPic.getControlNet();
                        if (!TextUtils.isEmpty(controlNeTString)) {
                            WordControLNet controlNet = new Gson().<WordControLNet>fromJson(controlNeTString, new TypeToken<WordControLNet>() {}.getType());
                            if (controlNet != null) {
                                if (controlNet.getExtraArgs() != null) {
                                    procAct.inputText.setText(controlNet.getExtraArgs().getArtWord().getWord());
                                }
                            }
                            for (int i = 0; i < procAct.wordArtList.size(); i++) {
                                if (procAct.wordArtList.get(i).getTitle().equals(procAct.storedRepairedPic.getPaintingsTitle())) {
                                    procAct.selectedIndex = i;
                                    break;
                                }
                            }
                        }
                    }
                    // Rebinding the selected item recomputes maxImageCount and can override the
                    // restored generateCount when the template fixes a count.
                    procAct.adapter.notifyDataSetChanged();
                    procAct.recyclerView.scrollToPosition(procAct.selectedIndex);
                    break;
                // arg1 holds the number of tasks ahead, as sent by onQueued.
                case MSG_QUEUE_POSITION:
                    int progress = msg.arg1;
                    procAct.paintingStatusDialog.setProcessText("等待制作中");
                    procAct.paintingStatusDialog.updateStatus("排队制作中，您前面还有" + progress + "位");
                    if (procAct.adDialog != null) {
                        procAct.adDialog.setHintText("排队制作中，您前面还有" + progress + "位");
                    }
                    break;
                // Closes the progress dialogs and shows the sensitive-content notice.
                case MSG_SENSITIVE:
                    procAct.dismissDialogs();
                    new CommonDialog(procAct, "", "您当前输入的内容包含敏感词，请检查后重新输入~", new ActionCallback() {
                        @Override
                        public void onConfirm() {}

                        @Override
                        public void onDismiss() {}
                    }).show();
                    break;
                case MSG_WAITING:
                    if (procAct.paintingStatusDialog != null) {
                        procAct.paintingStatusDialog.setProcessText("正在制作中");
                        procAct.paintingStatusDialog.updateStatus(procAct.getString(R.string.paintings_msg));

                    }
                    if (procAct.adDialog != null) {
                        if (SessionState.isPendingRefresh) {
                            procAct.adDialog.setHintText("看广告立即获得一次免费制作机会");
                        } else {
                            procAct.adDialog.setHintText("成为会员畅享专属特权");
                        }
                    }
                    break;
                // Task accepted. Any record being replaced is deleted, a STARTED row is inserted
                // with the template's model, control-net and lora details, and only then is the
                // task followed. Success and failure later update this row by taskId.
                case MSG_TASK_CREATED: {
                    if (procAct.storedOtherPic != null && procAct.storedOtherPic.getPaintingsId() != null) {
                        RepairedPicDao.getInstance().deleteSilently(procAct.storedOtherPic.getPaintingsId());
                        HomeActivity.safeRefreshHistory();
                    }
                    procAct.taskId = (String) msg.obj;//任务提交成功
                    procAct.imagePath = null;
                    RepairedPIC repairedPic = new RepairedPIC();
                    repairedPic.setCreateTime(System.currentTimeMillis());
                    repairedPic.setUpdateTime(System.currentTimeMillis());
                    repairedPic.setPaintingsStatus("STARTED");
                    repairedPic.setPaintingsId(procAct.taskId);
                    repairedPic.setResourceType(4);
                    repairedPic.setKeyWords(procAct.keyWords);
                    repairedPic.setNegative_prompt(null);
                    repairedPic.setControlNetType("Wordart");
                    repairedPic.setDescribe(procAct.describe);
                    repairedPic.setImage_count(procAct.imageCount);
                    if (procAct.selectedWordArt != null) {
                        // The model JSON is stored whole as the model id, and its "name" becomes
                        // the model name; a parse failure leaves both unset.
                        repairedPic.setSyncImage(procAct.selectedWordArt.needMasterImage);
                        if (!TextUtils.isEmpty(procAct.selectedWordArt.model)) {
                            try {
                                JSONObject modelId = new JSONObject(procAct.selectedWordArt.model);//模型的id;
                                repairedPic.setModelId(modelId.toString());
                                String modeName = modelId.optString("name");
                                repairedPic.setModelName(modeName);
                            } catch (JSONException e) {
                            }
                        }
                        if (!TextUtils.isEmpty(procAct.selectedWordArt.controlNet)) {
                            // For each control-net arg, an input_image that decodes from base64 is
                            // saved as a JPEG and becomes init_img, so the last arg wins. The
                            // field is then blanked. getJSONObject returns the object held inside
                            // the array, so the blanking is also visible in controlNet.toString().
                            try {
                                JSONObject controlNet = new JSONObject(procAct.selectedWordArt.controlNet);
                                JSONArray argsArray = controlNet.getJSONArray("args");
                                JSONArray newArgs = new JSONArray();
                                for (int i = 0; i < argsArray.length(); i++) {
                                    JSONObject args = argsArray.getJSONObject(i);
                                    Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(args.getString("input_image"));
                                    if (bitmap != null) {
                                        File dir = FileUtil.getExternalOrInternalDir("repaired");
                                        String fileName = System.currentTimeMillis() + ".jpg";
                                        File dst = new File(dir, fileName);
                                        String path = dst.getAbsolutePath();
                                        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap,
                                            dst.getAbsolutePath());
                                        repairedPic.setInit_img(path);
                                    } else {
                                        repairedPic.setInit_img(null);
                                    }
                                    args.put("input_image", "");
                                    newArgs.put(args);
                                }

                                JSONObject extraArgs = new JSONObject().put("args", newArgs);

                                repairedPic.setControlNet(controlNet.toString());
                            } catch (JSONException e) {
                            }
                        }

                        // Each lora entry contributes its name and rate to parallel JSON string
                        // lists; the raw array is also kept. On a parse error the fields collected
                        // so far are not stored.
                        Gson gson = new Gson();
                        List<String> nameList = new ArrayList<>();
                        List<String> ratioList = new ArrayList<>();
                        try {
                            if (!TextUtils.isEmpty(procAct.selectedWordArt.lora)) {
                                JSONArray loraArray = new JSONArray(procAct.selectedWordArt.lora);
                                for (int i = 0; i < loraArray.length(); i++) {
                                    JSONObject loraObj = loraArray.getJSONObject(i);
                                    String name = loraObj.optString("name");
                                    nameList.add(name);
                                    String rate = loraObj.optString("rate");
                                    ratioList.add(rate);
                                }
                                repairedPic.setTagName(gson.toJson(nameList));
                                repairedPic.setLoraRate(gson.toJson(ratioList));
                                repairedPic.setLoralId(loraArray.toString());
                            }
                        } catch (JSONException e) {
                        }
                    }
                    repairedPic.setPaintingsTitle("AI艺术字—" + procAct.lastInputText);
                    repairedPic.setTitle("生成画作");

                    // Copies the temporary render to a new file in "repaired_befor", because the
                    // temporary file is deleted after success while the record keeps pointing at
                    // the copy.
                    if (procAct.originalBeforePath != null) {
                        File dir = FileUtil.getExternalOrInternalDir("repaired_befor");
                        String fileName = System.currentTimeMillis() + ".png";
                        File dst = new File(dir, fileName);
                        procAct.originalPath = dst.getAbsolutePath();
                        FileUtil.copyFile(procAct.originalBeforePath, procAct.originalPath);
                        repairedPic.setOriginal_path(procAct.originalPath);
                    } else {
                        procAct.originalPath = null;
                        repairedPic.setOriginal_path(null);
                    }
                    DebugLog.info("插入到数据库" + repairedPic.toString());
                    // The row is inserted before startTask so that the socket's results find it by
                    // taskId.
                    RepairedPicDao.getInstance().insertPic(repairedPic);
                    procAct.startTask();
                    break;
                }
                // Result received. The base64 images are saved to files, the first one is decoded
                // for its size, and a SUCCESS record mirroring the STARTED one is built. The
                // result is then shown in the foreground or broadcast otherwise, and the temporary
                // render is deleted.
                case MSG_SUCCESS: {
                    procAct.dismissDialogs();
                    if (procAct.backstageDialog != null && procAct.backstageDialog.isShowing()) {
                        procAct.backstageDialog.dismissDialog();
                    }
                    TextToImagInfo info = (TextToImagInfo) msg.obj;
                    if (info.getImage_list() != null) {
                        List<String> images = info.getImage_list();

                        File dir = FileUtil.getExternalOrInternalDir("repaired");
                        // Files get the "ai_painting" prefix; imagePath becomes the first saved
                        // file.
                        List<String> imagePaths = FileUtil.saveBase64ImagesToFiles(images, "ai_painting", dir);
                        procAct.previewBitmap = null;
                        if (!imagePaths.isEmpty() && !info.getImage_list().isEmpty()) {
                            String originalBase64 = info.getImage_list().get(0);
                            procAct.previewBitmap = BitmapUtils.decodeBase64Bitmap(originalBase64);
                            procAct.imagePath = imagePaths.get(0);
                        }

                        RepairedPIC repairedPic = new RepairedPIC();
                        repairedPic.setCreateTime(System.currentTimeMillis());
                        repairedPic.setUpdateTime(System.currentTimeMillis());
                        repairedPic.setPaintingsStatus("SUCCESS");
                        repairedPic.setPaintingsId(procAct.taskId);
                        repairedPic.setSeed(procAct.seed);
                        repairedPic.setResourceType(4);
                        repairedPic.setKeyWords(procAct.keyWords);
                        repairedPic.setImage_count(procAct.imageCount);
                        repairedPic.setNegative_prompt(null);
                        if (info.getMeta_data() != null) {
                            repairedPic.setMeta_data(info.getMeta_data());
                        }
                        // An additional image is saved only when it is present and not the literal
                        // text "null".
                        if (!TextUtils.isEmpty(info.getAdditional_img()) && !info.getAdditional_img().equals("null")) {
                            Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(info.getAdditional_img());
                            File dir1 = FileUtil.getExternalOrInternalDir("repaired");
                            String fileName = System.currentTimeMillis() + ".jpg";
                            File dst = new File(dir1, fileName);
                            procAct.additionalImagePath = dst.getAbsolutePath();
                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap,
                                procAct.additionalImagePath);
                        }
                        repairedPic.setDescribe(procAct.describe);
                        repairedPic.setControlNetType("Wordart");
                        if (procAct.originalPath != null) {
                            repairedPic.setOriginal_path(procAct.originalPath);
                        } else {
                            repairedPic.setOriginal_path(null);
                        }
                        repairedPic.setAdditional_img(procAct.additionalImagePath);
                        repairedPic.setPaintingsTitle("AI艺术字—" + procAct.lastInputText);
                        if (procAct.previewBitmap != null) {
                            repairedPic.setBitmap_width(procAct.previewBitmap.getWidth());
                            repairedPic.setBitmap_height(procAct.previewBitmap.getHeight());
                        }
                        if (procAct.selectedWordArt != null) {
                            repairedPic.setSyncImage(procAct.selectedWordArt.needMasterImage);
                            if (!TextUtils.isEmpty(procAct.selectedWordArt.model)) {
                                try {
                                    JSONObject modelId = new JSONObject(procAct.selectedWordArt.model);//模型的id;
                                    repairedPic.setModelId(modelId.toString());
                                    String modeName = modelId.optString("name");
                                    repairedPic.setModelName(modeName);
                                } catch (JSONException e) {
                                }
                            }
                            if (!TextUtils.isEmpty(procAct.selectedWordArt.controlNet)) {
                                try {
                                    JSONObject controlNet = new JSONObject(procAct.selectedWordArt.controlNet);
                                    JSONArray argsArray = controlNet.getJSONArray("args");
                                    JSONArray newArgs = new JSONArray();
                                    for (int i = 0; i < argsArray.length(); i++) {
                                        JSONObject args = argsArray.getJSONObject(i);
                                        Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(args.getString("input_image"));
                                        if (bitmap != null) {
                                            File dir1 = FileUtil.getExternalOrInternalDir("repaired");
                                            String fileName = System.currentTimeMillis() + ".jpg";
                                            File dst = new File(dir1, fileName);
                                            String path = dst.getAbsolutePath();
                                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap,
                                                dst.getAbsolutePath());
                                            repairedPic.setInit_img(path);
                                        } else {
                                            repairedPic.setInit_img(null);
                                        }
                                        args.put("input_image", "");
                                        newArgs.put(args);
                                    }

                                    JSONObject extraArgs = new JSONObject().put("args", newArgs);

                                    repairedPic.setControlNet(controlNet.toString());
                                } catch (JSONException e) {
                                }
                            }

                            // The saved file paths are stored as a JSON list; this happens only
                            // when a template was recorded for the submission.
                            repairedPic.setImage_list(new Gson().toJson(imagePaths));
                            Gson gson = new Gson();
                            List<String> nameList = new ArrayList<>();
                            List<String> ratioList = new ArrayList<>();
                            try {
                                if (!TextUtils.isEmpty(procAct.selectedWordArt.lora)) {
                                    JSONArray loraArray = new JSONArray(procAct.selectedWordArt.lora);
                                    for (int i = 0; i < loraArray.length(); i++) {
                                        JSONObject loraObj = loraArray.getJSONObject(i);
                                        String name = loraObj.optString("name");
                                        nameList.add(name);
                                        String rate = loraObj.optString("rate");
                                        ratioList.add(rate);
                                    }
                                    repairedPic.setTagName(gson.toJson(nameList));
                                    repairedPic.setLoraRate(gson.toJson(ratioList));
                                    repairedPic.setLoralId(loraArray.toString());
                                }
                            } catch (JSONException e) {
                            }
                        }
                        Bundle b = new Bundle();
                        // Status 0 marks success for the background receiver.
                        b.putInt("status", 0);
                        b.putString("type", "文字转画作");
                        broadIntent.putExtras(b);
                        procAct.repairedPic = repairedPic;
                        // Kept in RepairedPicStore so that other screens can pick up the latest
                        // result.
                        RepairedPicStore.getInstance().setRepairedPic(procAct.repairedPic);
                        String repairedPicsJson = new Gson().toJson(imagePaths);
                        // In the foreground, either because the app context is this activity or
                        // because AppUtil reports foreground state, the row is updated and the
                        // result shown: in the floating view, in the result screen, or in
                        // successDialog after an ad. Otherwise an explicit broadcast goes to
                        // BackstageReceiver.
                        if (AppTu.getInstance().getAppContext() == procAct || AppUtil.checkForegroundState(procAct)) {
                            RepairedPicDao.getInstance().updatePaintingsInfo(procAct.taskId, procAct.previewBitmap != null ? procAct.previewBitmap.getWidth() : 0, procAct.previewBitmap != null ? procAct.previewBitmap.getHeight() : 0, "SUCCESS", null, procAct.additionalImagePath, "", repairedPicsJson, null, procAct.repairedPic.getMeta_data());
                            if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                FloatingViewManager.getInstance().showRepairedPic(procAct.repairedPic);
                            } else {
                                if (!procAct.adShown) {
                                    Intent intent = new Intent(procAct, UnlockPaintingsNewActivity.class);
                                    intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                                    intent.putExtra("SHOW_AGAIN", 1);
                                    List<RepairedPIC> list = new ArrayList<>();
                                    list.add(procAct.repairedPic);
                                    PaintingCache repairedPicsCache = PaintingCache.getInstance();
                                    repairedPicsCache.setPaintings(list);
                                    intent.putExtra("type", 0);
                                    intent.putExtra("FREE_DOWNLOAD", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("FREE_LOOK", true);
                                    procAct.startActivity(intent);
                                } else {
                                    procAct.successDialog.showDialog();
                                }
                            }
                            // Cleared so that the next task does not store this task's additional
                            // image.
                            procAct.additionalImagePath = null;
                        } else {
                            broadIntent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                            AppTu.getInstance().sendBroadcast(broadIntent, null);
                        }
                        procAct.isBusy = false;
                    } else {
                        Message msgFail = procAct.resultHandler.obtainMessage();
                        msgFail.obj = "后台优化更新中,请稍后再试~";
                        msgFail.what = MSG_FAILED;
                        procAct.resultHandler.sendMessage(msgFail);
                    }
                    // The temporary render is removed after every success message, whether images
                    // came back or not.
                    if (!TextUtils.isEmpty(procAct.originalBeforePath)) {
                        File file = new File(procAct.originalBeforePath);
                        if (file.exists()) {
                            File fileold = new File(procAct.originalBeforePath);
                            fileold.delete();

                        }
                    }
                    break;
                }
                case MSG_ABORTED:
                // Failure or abort. Progress UI is closed, the offline flag is cleared so a new
                // submission is allowed, and a status-1 bundle with the task id and error text is
                // prepared.
                case MSG_FAILED: {
                    FloatingViewManager.getInstance().removeFloatingView();
                    procAct.dismissDialogs();
                    AppConfig.isOfflineCacheEnabled = false;
                    String errorMsg = (String) msg.obj;

                    Bundle b = new Bundle();
                    b.putInt("status", 1);
                    b.putString("type", "文字转画作");
                    b.putString("taskId", procAct.taskId);
                    b.putString("Exception", errorMsg);
                    broadIntent.putExtras(b);

                    if (AppTu.getInstance().getAppContext() == procAct || AppUtil.checkForegroundState(procAct)) {
                        // In the foreground the row is marked FAILED with zero size, and the
                        // floating view, if enabled, shows a message for the task.
                        RepairedPicDao.getInstance().updatePathAndSize(procAct.taskId, procAct.imagePath, 0, 0, "FAILED");
                        if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                            FloatingViewManager.getInstance().showMessage(procAct.taskId);
                        }

                        procAct.dismissDialogs();
                        new FailDialog(procAct, "画作制作失败", errorMsg, new FailDialog.ActionListener() {
                            @Override
                            public void onClone() {}

                            @Override
                            public void onBack() {}
                        }, R.mipmap.iv_painting_fail, procAct.taskId, -1, "再画一张").showDialog();
                    } else {
                        broadIntent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                        AppTu.getInstance().sendBroadcast(broadIntent, null);
                    }
                    procAct.isBusy = false;
                    break;
                }
                case MSG_QUEUE_COUNT:
                    // msg.obj carries a boxed integer; the dialog appears only for a positive
                    // count.
                    int queueCount = (int) msg.obj;
                    if (queueCount > 0) {
                        procAct.commonDialog.setContent("当前排队人数：" + queueCount);
                        procAct.commonDialog.show();
                    }
                    break;
                case MSG_TEMPLATE_ERROR:
                    ToastUtils.showToastInApp("资源模板~");
                    break;
                // Resets the status text when the socket connects.
                case MSG_RESET:
                    if (procAct.paintingStatusDialog != null) {
                        procAct.paintingStatusDialog.setProcessText("正在制作中");
                        procAct.paintingStatusDialog.updateStatus(procAct.getString(R.string.paintings_msg));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Refreshes the points label when the custom balance-update broadcast arrives.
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
     * Grid cell for one template: thumbnail, title, badge, selection mark and a rounded frame
     * whose border marks the selection.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public RLRoundCorner roundCorner;
        public ImageView paintingImage;
        public TextView messageText;
        public ConstraintLayout paintingLayout;
        public ImageView hotIcon;
        public ImageView selectIcon;

        public Holder(View itemView) {
            super(itemView);
            roundCorner = itemView.findViewById(R.id.iv_rlrcorner);
            paintingImage = itemView.findViewById(R.id.iv_paintings);
            messageText = itemView.findViewById(R.id.tv_msg);
            paintingLayout = itemView.findViewById(R.id.cli_pain);
            hotIcon = itemView.findViewById(R.id.iv_hot);
            selectIcon = itemView.findViewById(R.id.iv_select);
        }
    }

    /**
     * Binds wordArtList into the grid. Binding the selected item also sets the image-count limits
     * and the cost text, so any selection change must rebind.
     */
    public class Adapter extends RecyclerView.Adapter<Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.paintings_item_layout6, parent, false);
            return new Holder(itemView);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(Holder holder, @SuppressLint("RecyclerView") final int position) {
            final WordArtBean wordArt = wordArtList.get(position);
            // The hot badge takes priority over the new badge, and both are hidden on the selected
            // cell.
            if (wordArt.hot && selectedIndex != position) {
                holder.hotIcon.setImageResource(R.mipmap.iv_hot);
                holder.hotIcon.setVisibility(View.VISIBLE);
            } else if (wordArt.latest && selectedIndex != position) {
                holder.hotIcon.setImageResource(R.mipmap.iv_lora_new);
                holder.hotIcon.setVisibility(View.VISIBLE);
            } else {
                holder.hotIcon.setVisibility(View.GONE);
            }
            // Without a URL the image request is cleared, so a recycled cell does not keep showing
            // an earlier template's picture.
            if (!TextUtils.isEmpty(wordArt.url)) {
                GlideHelper
                        .withContext(AppTu.getInstance())
                        .load(wordArt.url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.iv_seat)
                        .placeholder(R.drawable.iv_seat)
                        .into(holder.paintingImage);
            } else {
                GlideHelper.withContext(AppTu.getInstance()).clear(holder.paintingImage);
                holder.paintingImage.setImageDrawable(null);
            }
            if (TextUtils.isEmpty(wordArt.title)) {
                holder.messageText.setVisibility(View.GONE);
            } else {
                holder.messageText.setVisibility(View.VISIBLE);
                holder.messageText.setText(wordArt.title);
            }
            // For the selected template, the model JSON's generateCount sets the limits. A
            // positive value fixes the count and hides the buttons. Zero or a negative value gives
            // a maximum equal to its magnitude, resetting the count to 1 when it is above that
            // maximum. For example, −4 with a count of 6 sets the count to 1, and the buttons stay
            // visible.
            if (position == selectedIndex) {
                if (!TextUtils.isEmpty(wordArt.model)) {
                    try {
                        JSONObject modelObj = new JSONObject(wordArt.model);
                        // Without the key, maxImageCount and the button visibility keep what an
                        // earlier binding set.
                        if (modelObj.has("generateCount")) {
                            maxImageCount = modelObj.getInt("generateCount");
                            if (maxImageCount > 0) {
                                generateCount = maxImageCount;
                                currentNumText.setText("" + generateCount);
                                reduceButton.setVisibility(View.INVISIBLE);
                                addButton.setVisibility(View.INVISIBLE);
                            } else {
                                maxImageCount = -maxImageCount;
                                if (maxImageCount < generateCount) {
                                    generateCount = 1;
                                    currentNumText.setText("" + generateCount);
                                }
                                if (maxImageCount == 1) {
                                    reduceButton.setVisibility(View.INVISIBLE);
                                    addButton.setVisibility(View.INVISIBLE);
                                } else {
                                    reduceButton.setVisibility(View.VISIBLE);
                                    addButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        refreshCostText();
                    } catch (JSONException e) {
                    }
                }

                holder.selectIcon.setVisibility(View.VISIBLE);
                RLRoundCorner roundCorner = holder.roundCorner;
                // The border is set on both branches because cells are recycled: width 8 in green
                // when selected, 0 otherwise.
                roundCorner.borderWidth = 8;
                roundCorner.borderColor = getResources().getColor(R.color.green);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
                holder.roundCorner.borderWidth = 0;
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selecting a new template rebinds every cell, which recomputes the limits and
                    // cost, and updates the large preview.
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        notifyDataSetChanged();
                        GlideHelper.withContext(AppTu.getInstance()).load(wordArt.url).transform(new RoundedCorners(DeviceUtils.dpToPx(20f))).placeholder(R.drawable.iv_seat).diskCacheStrategy(DiskCacheStrategy.ALL).into(previewImage);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return wordArtList.size();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_bg));
        setContentView(R.layout.act_wordart);
        if (AppConfig.toolboxList != null) {
            for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
                if (AppConfig.toolboxList.get(i).getType().equals("TYPE_AI_WORD")) {
                    toolboxInfo = AppConfig.toolboxList.get(i);
                    break;
                }
            }
        }
        if (toolboxInfo == null) {
            ToastUtils.showToastInApp("初始化失败");
            finish();
        }
        layoutInflater = LayoutInflater.from(AIWordArtActivity.this);
        if (getIntent().getIntExtra("JUMP_TYPE", -1) != -1) {
            storedRepairedPic = RepairedPicStore.getInstance().getRepairedPic();
            storedOtherPic = RepairedPicStore.getInstance().getOtherPic();
            RepairedPicStore.getInstance().clearRepairedPic();
            RepairedPicStore.getInstance().clearOtherPic();
        }
        initViews();
        initComponents();
        if (NetworkUtil.getNetworkType() == 0) {
            ToastUtils.showToastInApp("请检查网络后重试~");
        } else {
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An empty response posts nothing, so the grid stays empty; an
                        // AppException shows the template error toast.
                        String serverJson = MeituApi.getInstance().getWordArtTemplate("艺术字");
                        if (!TextUtils.isEmpty(serverJson)) {
                            List<WordArtBean> serverTemplates = new Gson().<List<WordArtBean>>fromJson(serverJson, new TypeToken<List<WordArtBean>>() {}.getType());
                            List<WordArtBean> dayList = new ArrayList<>();
                            for (WordArtBean wordArt : serverTemplates) {
                                DebugLog.error("wordArtBean.getId() = " + wordArt.id);
                                DebugLog.error("wordArtBean.getControlNet() = " + wordArt.controlNet);
                                dayList.add(wordArt);
                            }
                            Message listMsg = resultHandler.obtainMessage();
                            listMsg.what = MSG_LIST_LOADED;
                            listMsg.obj = dayList;
                            resultHandler.sendMessage(listMsg);
                        }
                    } catch (AppException mde) {
                        resultHandler.sendEmptyMessage(MSG_TEMPLATE_ERROR);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FileUtil.delete(FileUtil.getExternalOrInternalDir("temp_pic"), true);
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
        }
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
    }

    /**
     * Opens the pay-or-ad dialog and decides whether it offers the ad. The ad is offered only when
     * a refresh is pending, the policy allows it and the shortfall is at most 2 points: needing 10
     * with 8 qualifies, while needing 10 with 7 does not.
     */
    public final void updateVipTip(int consumeDiamonds) {
        boolean showAd = false;
        if (SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd()) {
            if ((consumeDiamonds - UserSessionManager.getCurrentUser().getDiamonds()) <= 2) {
                showAd = true;
            }
        }
        payOrAdDialog.showDialog(showAd);
    }

    public void openPayVip() {
        Intent intent = new Intent(this, PayVipActivity.class);
        intent.putExtra("extra_order_from", "AI艺术字");
        intent.putExtra("PAY_TYPE", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    @SuppressLint("DefaultLocale")
    public final void refreshCostText() {
        if (toolboxInfo != null) {
            int costDiamonds = 0;
            if (UserSessionManager.isVip()) {
                costDiamonds = toolboxInfo.getCostPoints();
            } else {
                costDiamonds = toolboxInfo.getNotVipCostPoints();
            }
            if (generateCount > 1) {
                if (costDiamonds > 0) {
                    costDiamonds *= generateCount;
                } else {
                    costDiamonds = 0;
                    for (int i = 0; i < generateCount - 1; i++) {
                        costDiamonds += AppConfig.maxRewardTimes;
                    }
                }
            }
            if (costDiamonds <= UserSessionManager.getCurrentUser().getDiamonds()) {
                pointsTipText.setVisibility(View.GONE);
            } else {
                pointsTipText.setVisibility(View.VISIBLE);
            }
            if (costDiamonds > 0) {
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(String.format("消耗%d积分", costDiamonds));
            } else {
                detailText.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Also receives clicks from the pay-or-ad dialog's buttons, because that dialog's listener
        // is this activity.
        switch (v.getId()) {
            case R.id.ll_myIntegral:
                if (payOrAdDialog != null && payOrAdDialog.isShowing()) {
                    payOrAdDialog.dismissDialog();
                }
                openPayVip();
                break;
            case R.id.iv_vip: {
                Intent intent = new Intent(this, PayVipActivity.class);
                intent.putExtra("PAY_TYPE", 0);
                intent.putExtra("extra_order_from", "AI艺术字");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            }
            // Builds one line per image: the first image uses the template prices, and later
            // images use them too unless a price is 0, when maxRewardTimes is used. For example, 3
            // images at price 0 with maxRewardTimes 2 give 0, 2 and 2.
            case R.id.tv_detail:
                if (pointsDialog != null && toolboxInfo != null) {
                    List<PointsNumberInfo> numberList = new ArrayList<>();
                    for (int i = 0; i < generateCount; i++) {
                        // 首张按模板积分计算，之后积分为 0 时按默认值计算
                        int rawTemp = i == 0 || toolboxInfo.getNotVipCostPoints() != 0
                                ? toolboxInfo.getNotVipCostPoints() : AppConfig.maxRewardTimes;
                        int costTemp = i == 0 || toolboxInfo.getCostPoints() != 0
                                ? toolboxInfo.getCostPoints() : AppConfig.maxRewardTimes;
                        numberList.add(new PointsNumberInfo("生成画作", rawTemp, costTemp));
                    }
                    pointsDialog.showWithPoints(numberList);
                }
                break;
            case R.id.iv_dialog_close:
                payOrAdDialog.dismissDialog();
                break;
            case R.id.bt_goPay:
                if (payOrAdDialog != null && payOrAdDialog.isShowing()) {
                    payOrAdDialog.dismissDialog();
                }
                openPayVip();
                break;
            case R.id.bt_playVedio:
                payOrAdDialog.dismissDialog();
                adProgressDialog.setHintText("广告加载中...");
                adProgressDialog.show();
                // Rewarded-ad flow. On reward, the balance change is sent on a new thread and the
                // label refreshed, and onAdClose then starts a new generation; a failed or closed
                // ad without a reward starts nothing.
                AdManager.getInstance(AIWordArtActivity.this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onFailed() {
                        adShown = false;
                        isBusy = true;
                        adProgressDialog.hide();
                    }

                    @Override
                    public void onAdShown() {
                        adShown = true;
                        adRewarded = false;
                        adProgressDialog.hide();
                    }

                    @Override
                    public void onRewarded() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Passes −2 with the reason text; the label is refreshed on
                                    // the UI thread once the call returns.
                                    MeituApi.getInstance().updateDiamonds(-2, "看广告", null);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onUserUpdated();
                                        }
                                    });
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }).start();
                        adRewarded = true;
                        adProgressDialog.hide();
                        dismissDialogs();
                    }

                    @Override
                    public void onAdClose() {
                        // The floating view is reattached after the ad covered the screen.
                        FloatingViewManager.getInstance().attachTo(AIWordArtActivity.this);
                        if (adRewarded) {
                            adShown = false;
                            try {
                                generate();
                            } catch (IOException e1) {
                                Message msg = resultHandler.obtainMessage();
                                msg.obj = e1.getMessage();
                                msg.what = MSG_FAILED;
                                resultHandler.sendMessage(msg);
                                e1.printStackTrace();
                            } catch (JSONException e1) {
                                Message msg = resultHandler.obtainMessage();
                                msg.obj = e1.getMessage();
                                msg.what = MSG_FAILED;
                                resultHandler.sendMessage(msg);
                                e1.printStackTrace();
                            }
                        }
                    }
                });
                break;
            // Make button. Users without a phone number may first be sent to one-key login or a
            // bind-phone dialog, depending on the channel metadata. The offline flag then blocks a
            // new submission. Finally the points check chooses between generating and offering
            // comment, ad or payment.
            case R.id.cli_make2: {
                String phoneNumber = UserSessionManager.getCurrentUser().getPhoneNumber();
                String channelValue = AppUtil.getMetaDataString("UMENG_CHANNEL");
                boolean isHuawei = channelValue.equals("huawei");
                if (TextUtils.isEmpty(phoneNumber) && isHuawei) {
                    //华为渠道一键登录
                    OneKeyLoginUtil.startOneKeyLogin(AIWordArtActivity.this);
                    return;
                }
                // For this channel the bind-phone dialog appears once: the preference is cleared
                // before it is shown, and dismissing it starts one-key login.
                if (channelValue.equals("toutiao") && TextUtils.isEmpty(phoneNumber) && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {
                    AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", false);
                    new BindPhoneDialog(AIWordArtActivity.this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onDismiss() {
                            OneKeyLoginUtil.startOneKeyLogin(AIWordArtActivity.this);
                        }

                        @Override
                        public void onConfirm() {}
                    }, 0).show();
                    return;
                }
                if (AppConfig.isOfflineCacheEnabled) {
                    if (backstageDialog != null) {
                        backstageDialog.show();
                    }
                    return;
                }
                // The total is the per-image price times the count, since need + (count − 1) ×
                // need = count × need; 5 points and 3 images gives 15. With a zero price any
                // balance passes.
                int needDiamonds = 0;
                if (UserSessionManager.isVip()) {
                    needDiamonds = toolboxInfo.getCostPoints();
                } else {
                    needDiamonds = toolboxInfo.getNotVipCostPoints();
                }
                if (generateCount > 1) {
                    needDiamonds = needDiamonds + (generateCount - 1) * needDiamonds;
                }
                boolean canConsumeOrRefresh = needDiamonds <= UserSessionManager.getCurrentUser().getDiamonds();
                if (!canConsumeOrRefresh) {
                    // With a short balance, each free-count entry whose event is "评论" and can be
                    // claimed leads to the comment dialog. The conditions are: recharge enabled,
                    // enough hours since FIRST_TIME, not a paid user, not already shown today, and
                    // not the channel checked above. Every other case leads to updateVipTip.
                    FreeCount freeCount = SessionState.freeCountInfo;
                    if (freeCount != null && freeCount.getObj().size() > 0) {
                        boolean hasComment = false;
                        for (int i = 0; i < SessionState.freeCountInfo.getObj().size(); i++) {
                            if (SessionState.freeCountInfo.getObj().get(i).getEvent().equals("评论")) {
                                hasComment = true;
                                if (SessionState.freeCountInfo.getObj().get(i).getCanGet()) {
                                    long hour = DateUtils.getHourDiff(Long.parseLong(AppPrefs.getInstance().getString("FIRST_TIME")), System.currentTimeMillis());
                                    if (!AppUtil.getMetaDataString("UMENG_CHANNEL").equals("huawei") && AppConfig.isRechargeEnabled && hour >= AppConfig.maxSavedItems && !SessionState.isPaidUser && !AppPrefs.getInstance().getString("CONNENT_TIME").equals(DateUtils.getCurrentDate())) {
                                        CommentDialog commentDialog1 = new CommentDialog(AIWordArtActivity.this, new CommentDialog.CommentCallback() {
                                            @Override
                                            public void onCloneClick() {
                                                // Stores the value from DateUtils.getCurrentMonth,
                                                // writing 12 as 0.
                                                int currentDay = Integer.valueOf(DateUtils.getCurrentMonth());
                                                if (currentDay == 12) {
                                                    AppPrefs.getInstance().putInt("KEY_STR_COMMENT", 0);
                                                } else {
                                                    AppPrefs.getInstance().putInt("KEY_STR_COMMENT", currentDay);
                                                }
                                                pendingCommentCheck = false;
                                            }

                                            @Override
                                            public void onBackClick() {
                                                // Opens the app market and marks the reward to be
                                                // applied in onStart when the user comes back.
                                                AppUtil.openAppMarket(AIWordArtActivity.this);
                                                pendingCommentCheck = true;
                                            }
                                        });
                                        commentDialog1.showDialog();
                                    } else {
                                        updateVipTip(needDiamonds);
                                    }
                                } else {
                                    updateVipTip(needDiamonds);
                                }
                            }
                        }
                        if (!hasComment) {
                            updateVipTip(needDiamonds);
                        }
                    } else {
                        updateVipTip(needDiamonds);
                    }
                } else {
                    // Enough points: generate directly, turning any exception into MSG_FAILED.
                    try {
                        generate();
                    } catch (IOException e) {
                        Message msg = resultHandler.obtainMessage();
                        msg.obj = e.getMessage();
                        msg.what = MSG_FAILED;
                        resultHandler.sendMessage(msg);
                        e.printStackTrace();
                    } catch (JSONException jsonEx) {
                        Message msg = resultHandler.obtainMessage();
                        msg.obj = jsonEx.getMessage();
                        msg.what = MSG_FAILED;
                        resultHandler.sendMessage(msg);
                        jsonEx.printStackTrace();
                    }
                }
                break;
            }
            case R.id.iv_reduce:
                // The count never drops below 1; the add button below stops at maxImageCount, and
                // both refresh the cost.
                if (generateCount > 1) {
                    generateCount = generateCount - 1;
                }
                currentNumText.setText(String.valueOf(generateCount));
                refreshCostText();
                break;
            case R.id.iv_add:
                if (generateCount < maxImageCount) {
                    generateCount = generateCount + 1;
                }
                currentNumText.setText(String.valueOf(generateCount));
                refreshCostText();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.et:
                // The input dialog accepts one character and is cleared on every opening; its
                // result replaces the field's text.
                if (wordInputDialog == null) {
                    wordInputDialog = new InputDialog(this, new ResultCallback<String>() {
                        @Override
                        public void onResult(String textResult) {
                            inputText.setText(textResult);
                        }
                    });
                    wordInputDialog.setMaxLength(1);
                }
                wordInputDialog.setInputText("");
                wordInputDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCostText();
        onUserUpdated();
    }

    @Override
    public void onUserUpdated() {
        myIntegralText.setText(String.format("%d", UserSessionManager.getCurrentUser().getDiamonds()));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (pendingCommentCheck) {
            int currentDay = Integer.valueOf(DateUtils.getCurrentMonth());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        MeituApi.getInstance().updateDiamonds(-2, "去好评", null);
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
            if (currentDay == 12) {
                AppPrefs.getInstance().putInt("KEY_STR_COMMENT", 0);
            } else {
                AppPrefs.getInstance().putInt("KEY_STR_COMMENT", currentDay);
            }
            pendingCommentCheck = false;
        }
    }
}
