/*
 * Builds AI QR-code paintings from one of two inputs: a picked or camera image that is cropped and
 * can be partly inpainted in a doodle view, or a typed link or text. onCreate finds the
 * TYPE_AI_CODE toolbox entry and may restore an earlier painting. It then binds views and dialogs,
 * and loads the function list, whose template fills the style grid. A make tap passes channel and
 * phone checks and a cost check against the diamond balance, then builds a control-net JSON and
 * queues a GenerateTask. A returned task id inserts a STARTED history row and opens the socket.
 * Success or failure updates that row and either opens the result or reports to a background
 * receiver. Fields such as taskId, imagePath and the model/lora strings are written on pool
 * threads and read in the handler, so submit and result steps share them without locking.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.Infos.AICodeInfo;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.ExtraArgsDTOXX;
import com.obvetro.meitubao.Infos.LoraDTO;
import com.obvetro.meitubao.Infos.ModelDTO;
import com.obvetro.meitubao.Infos.PointsNumberInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AdDisplayPolicy;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.MeituApi;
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
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.dialog.PointsDialog;
import com.obvetro.meitubao.view.ui.PaintingsAdDialog;
import com.obvetro.meitubao.view.ui.pop.ImageSourcePopup;
import com.obvetro.meitubao.view.ui.view.RLRoundCorner;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleColor;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleCallback;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleController;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleTouchDetector;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.doodle.PenType;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodlePen;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleElement;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that turns either an uploaded image or typed link/text into an AI QR-code painting. It
 * submits through MeituApi.textToImage on a pool thread and then follows the task over
 * PaintTaskSocket. Every background result comes back to the main thread as a message on resultHandler.
 */
public class AICodeActivity extends BaseActivity implements View.OnClickListener,
        MessageListener, DoodleView.DoodleListener {

    private final int defaultCode = 100;
    /**
     * Informational dialog whose content is replaced with the queue length on queueCountMsg; both
     * callbacks are empty, so it only shows text.
     */
    private CommonDialog queueDialog;
    private boolean freeTrial = false;
    private RecyclerView recyclerView;
    private Adapter adapter;
    /**
     * Index into styleList of the highlighted grid tile, starting at 0. GenerateTask and cli_edit
     * read styleList at this index, so it must be inside the list when a task is built.
     */
    private int selectedStyle = 0;
    /**
     * Id of the running task. handleResult sets it on a pool thread, the socket's onSuccess
     * overwrites it with the id the server reports, and handler cases use it to key database
     * updates.
     */
    private String taskId;
    /**
     * Second element of the textToImage result array when present; copied into both the STARTED
     * and SUCCESS rows.
     */
    private String keyWords;
    /**
     * Created only by showBackstageDialog, so it stays null unless the ad-style progress dialog
     * was chosen; every user of it checks for null first.
     */
    private PaintingsAdDialog backstageDialog;
    /**
     * Progress dialog for a running task. initDialogs creates a first instance, and
     * showProgressDialog2 may replace it with a new one.
     */
    private PaintingStatusDialog makingDialog;
    /**
     * First entry of the seed list from a successful socket result; it stays unchanged when the
     * list is empty or missing.
     */
    private String seed;
    /**
     * Function entry whose id equals aiFunctionId, found in functionsLoadedMsg; it is null until a
     * matching list arrives, and submission and cli_edit dereference it.
     */
    private AIFunctionInfo selectedFunction = null;
    private PointsDialog pointsDialog;
    /**
     * Window coordinates of the floating layout, captured after layout in initViews and passed
     * straight into textToImage.
     */
    private int locationY;
    private int locationX;
    private TextView pointsTip;
    /**
     * Pay-or-watch-ad dialog. This activity is its click listener, so its buttons arrive in
     * onClick as bt_playVedio, iv_dialog_close and but_goPay.
     */
    private PayOrAdDialog adDialog;
    private ConstraintLayout paintingNumberLayout;
    private TextView costText;
    private TextView countText;
    /**
     * Number of paintings requested. The add and reduce buttons keep it within 1 to 4, a restored
     * painting may set it to its stored image count, and GenerateTask copies it into imageCount
     * when it runs.
     */
    private int paintingCount = 1;
    private LoadingDialog2 loadingDialog;

    /**
     * Recomputes the total cost for paintingCount and toggles the shortage tip and cost text. The
     * per-painting price is the VIP or non-VIP price from toolboxInfo. A positive price is
     * multiplied, so 5 points for 3 paintings gives 15. A zero price instead becomes
     * (paintingCount - 1) × AppConfig.maxRewardTimes. The method does nothing while toolboxInfo is
     * null, and it needs a non-null current user.
     */
    @SuppressLint("DefaultLocale")
    private void updatePointsDisplay() {
        if (toolboxInfo != null) {
            int cost = UserSessionManager.isVip() ?
                    toolboxInfo.getCostPoints() : toolboxInfo.getNotVipCostPoints();

            if (paintingCount > 1) {
                if (cost > 0) {
                    cost *= paintingCount;
                } else {

                    cost = 0;
                    // Adds maxRewardTimes once per painting beyond the first; with paintingCount 3
                    // it is added twice, and a single painting never reaches this loop.
                    for (int i = 0; i < paintingCount - 1; i++) {
                        cost += AppConfig.maxRewardTimes;
                    }
                }
            }
            // A balance equal to the cost counts as enough; the tip appears only when the cost is
            // strictly greater than the diamonds.
            if (cost <= UserSessionManager.getCurrentUser().getDiamonds()) {
                pointsTip.setVisibility(View.GONE);
            } else {
                pointsTip.setVisibility(View.VISIBLE);
            }


            // A total of 0, such as one painting at zero price, hides the cost label altogether
            // rather than showing zero.
            if (cost > 0) {
                costText.setVisibility(View.VISIBLE);
                costText.setText(String.format("消耗%d积分", cost));
            } else {
                costText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses what a successful result opens. False (the default, and after an ad is shown or
     * rewarded) jumps straight to the unlock screen; true (after an ad fails to load) shows
     * successDialog instead.
     */
    private boolean unlocked = false;
    /**
     * File path of the current source image, or null in link mode. The picker, camera, crop,
     * inpaint result and restore all set it; GenerateTask sends it to textToImage; cli_top_5
     * clears it.
     */
    private String imagePath = null;
    /**
     * Looks up the views kept in fields and routes their clicks to onClick. Needs setContentView
     * to have run, and runs before initDialogs and before any handler message touches these views.
     */
    private void initViews() {

        findViewById(R.id.ll_myIntegral).setOnClickListener(this);
        pointsTip = findViewById(R.id.tv_points_tip);
        myIntegralText = findViewById(R.id.tv_myIntegral);
        floatingLayout = findViewById(R.id.cli_floatig);
        makeText = findViewById(R.id.but_make);
        paintingNumberLayout = findViewById(R.id.cli_painting_number);

        costText = findViewById(R.id.tv_detail);
        costText.setOnClickListener(this);
        countText = findViewById(R.id.tv_current);
        countText.setText(""+ paintingCount);
        findViewById(R.id.iv_reduce).setOnClickListener(this);

        findViewById(R.id.iv_add).setOnClickListener(this);
        findViewById(R.id.tv_detail).setOnClickListener(this);

        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.ctl_bottomsheet));
        findViewById(R.id.cli_edit).setOnClickListener(this);
        aiCodeLayout = findViewById(R.id.cli_aicode);
        codeImageLayout = findViewById(R.id.cli_code_image);
        msgImageLayout = findViewById(R.id.cli_msg_image);

        linkInput = findViewById(R.id.et_link);
        linkLayout = findViewById(R.id.cli_link);

        codeImageLayout.setOnClickListener(this);
        msgImageLayout.setOnClickListener(this);

        top5Layout = findViewById(R.id.cli_top_5);
        top5Layout.setOnClickListener(this);

        confirmButton = findViewById(R.id.but_ok);
        confirmButton.setOnClickListener(this);

        repairPicLayout = findViewById(R.id.ctl_repair_pic2);
        makeLayout = findViewById(R.id.cli_make2);
        makeLayout.setOnClickListener(this);
        // getLocationInWindow reports zeros before layout, so the read is posted to run after the
        // view is laid out. Both coordinates start at 0, so the first call always schedules it.
        if (locationX == 0 || locationY == 0) {
            floatingLayout.post(new Runnable() {
                @Override
                public void run() {
                    int[] s = new int[2];
                    floatingLayout.getLocationInWindow(s);//获取在当前窗口内的绝对坐标
                    locationX = s[0];
                    locationY = s[1];
                }
            });
        }

        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Shows task progress unless the Floating_Window preference is on, in which case no dialog
     * appears here. A non-VIP user gets the backstage ad dialog while
     * SessionState.isPendingRefresh is set and AdDisplayPolicy allows an ad. Everyone else gets a
     * freshly built making dialog that replaces the one from initDialogs. Callers on pool threads
     * post this through runOnUiThread.
     */
    private void showProgressDialog2() {

        if (!AppPrefs.getInstance().getBoolean("Floating_Window")) {
            DebugLog.info("showDialogPaintings");

            if (!UserSessionManager.isVip() && SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd()) {
                showBackstageDialog("画作制作中...");
            } else {
                makingDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {
                    @Override
                    public void onConfirm() {
                        busy = true;
                    }

                    @Override
                    public void onCancel() {
                        busy = true;
                    }
                });
                makingDialog.showDialog();
            }
        }
    }

    /**
     * Shows the background-processing dialog with statusMsg as its progress line. Closing it
     * clears busy and backing out sets it, which is the only place in the screen where a dialog
     * callback sets busy to false.
     */
    private void showBackstageDialog(String statusMsg) {

        backstageDialog = new PaintingsAdDialog(this, "后台处理", false, false, true, new PaintingsAdDialog.PaintingsAdListener() {
            @Override
            public void onClose() {
                busy = false;
            }

            @Override
            public void onBack() {
                busy = true;
            }
        });

        backstageDialog.setProcessText(statusMsg);

        backstageDialog.show();
    }


    /**
     * Registers the diamond-count receiver (onDestroy unregisters it) and builds every dialog and
     * the 4-column style grid. These must exist before any resultHandler message arrives.
     */
    private void initDialogs() {
        updateNumberReceiver = new UpdateNumberBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        registerReceiver(updateNumberReceiver, intentFilter);

        eraseDialog = new LoadingDialog2(this, "正在抹除,请稍候~", false, false, false);

        pointsDialog = new PointsDialog(this);

        imageSourcePopup = new ImageSourcePopup(this);
        imageSourcePopup.setClickListener(this);

        recyclerView = findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        adapter = new Adapter();
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        tipDialog = new ExecuteDialog(this);

        // Confirming hands currentPic to the unlock screen as a one-element list in PaintingCache.
        // The dialog is shown only from successMsg after currentPic is assigned, so the list never
        // holds a stale or null entry from this path.
        successDialog = new PaintingStatusDialog(this,
                "画作制作成功，请前往历史记录中查看",
                false, false, true,
                new PaintingStatusDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(AICodeActivity.this, UnlockPaintingsNewActivity.class);
                        intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                        intent.putExtra("SHOW_AGAIN", 1);
                        List<RepairedPIC> list = new ArrayList<>();
                        list.add(currentPic);
                        PaintingCache.getInstance().setList(list);
                        intent.putExtra("type", 0);
                        intent.putExtra("FREE_DOWNLOAD", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("FREE_LOOK", true);
                        startActivity(intent);
                    }
                }, 0, null);

        // Default instance so that waitingMsg, which calls this dialog without a null check, has
        // an object even when showProgressDialog2 chose the backstage dialog instead.
        makingDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                busy = true;
            }

            @Override
            public void onCancel() {
                busy = true;
            }
        });

        // Loading dialog shown while a rewarded ad loads; ad failure or reward dismisses it.
        loadingDialog = new LoadingDialog2(this, getString(R.string.progress_hint_backstage), false, false, false);

        adDialog = new PayOrAdDialog(this);
        adDialog.setClickListener(this);

        // The text is replaced with the current queue count before each show.
        queueDialog = new CommonDialog(this, "提示", "当前排队人数",
                new ActionCallback() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onConfirm() {
                    }
                });

        // finish only schedules teardown, so onCreate still continues into loadFunctions after
        // this returns.
        if (UserSessionManager.getCurrentUser() == null) {
            ToastUtils.showToastInApp(getString(R.string.have_no_user_hint));
            finish();
        }

    }

    private LayoutInflater inflater;
    private ConstraintLayout msgImageLayout;
    private ConstraintLayout linkLayout;
    private EditText linkInput;
    private ConstraintLayout aiCodeLayout;
    private ConstraintLayout codeImageLayout;
    private ConstraintLayout floatingLayout;
    private TextView makeText;
    /**
     * Painting handed in through RepairedPicStore at launch. When set, each functionsLoadedMsg
     * restores its count, source image, QR text and style. Its original file is also kept out of
     * the success cleanup.
     */
    private RepairedPIC restoredPic = null;
    private DoodleView doodleView;
    private DoodleController doodleHistory;
    private Button confirmButton;
    private ConstraintLayout top5Layout;
    private LoadingDialog2 eraseDialog;
    private ConstraintLayout makeLayout;
    private ImageSourcePopup imageSourcePopup;
    /**
     * Selects the doodle pen and the confirm-button behavior: 2 gives the eraser pen, 0 lets
     * onDoodleStart and onDoodleEnd toggle the confirm button, and other values, including the
     * starting -1, give the no-op pen.
     */
    private int editMode = -1;
    private int lastEditMode = -1;
    /**
     * Copy of the source image made under repaired_befor when a task id arrives, stored as the
     * history row's original path so the row survives cleanup of imagePath.
     */
    private String originalPath = null;
    private BottomSheetBehavior bottomSheet;
    private PaintingStatusDialog successDialog;
    private ExecuteDialog tipDialog;
    private RepairedPIC currentPic;
    private TextView myIntegralText;
    private UpdateNumberBroadcast updateNumberReceiver;
    private ConstraintLayout repairPicLayout;
    /**
     * Style templates parsed from the selected function's template JSON, one grid tile each;
     * functionsLoadedMsg rebuilds it.
     */
    private List<AICodeInfo> styleList = new ArrayList<>();
    /**
     * Function list from the local file or the server. functionsLoadedMsg replaces its contents,
     * and buildAndSubmitRequest searches it by selectedFunction's id.
     */
    private List<AIFunctionInfo> functionList = new ArrayList<>();

    /**
     * Id of the function entry this screen uses; functionsLoadedMsg picks the last entry with this
     * id as selectedFunction.
     */
    private final int aiFunctionId = 9;
    /**
     * Passed to textToImage and reset to false once the call returns; nothing in this screen sets
     * it to true.
     */
    private boolean isRepairing = false;

    /**
     * Views of one style tile in the grid, looked up once per inflated item.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public RLRoundCorner cornerView;
        public ImageView paintingImage;
        public TextView msgText;
        public ConstraintLayout paintingLayout;

        public ImageView hotIcon;
        public ImageView selectIcon;

        public Holder(@NonNull View itemView) {
            super(itemView);
            cornerView = itemView.findViewById(R.id.iv_rlrcorner);
            paintingImage = itemView.findViewById(R.id.iv_paintings);
            msgText = itemView.findViewById(R.id.tv_msg);
            paintingLayout = itemView.findViewById(R.id.cli_pain);
            hotIcon = itemView.findViewById(R.id.iv_hot);
            selectIcon = itemView.findViewById(R.id.iv_select);
        }
    }

    /**
     * Grid adapter over styleList that marks the tile at selectedStyle and moves the selection on
     * tap.
     */
    public class Adapter extends RecyclerView.Adapter<Holder> {
        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paintings_item_layout6, parent, false);
            return new Holder(view);
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        public void onBindViewHolder(@NonNull Holder holder, @SuppressLint("RecyclerView") int position) {
            // styleList must still hold this position, so the list can only change in ways
            // followed by a notify call, as functionsLoadedMsg does.
            AICodeInfo info = styleList.get(position);
            holder.hotIcon.setVisibility(View.GONE);

            // The image and the label, for example "样式1" for position 0, are set only when the
            // style has a preview URL.
            if (!TextUtils.isEmpty(info.getOnlyShowImgUrl())) {
                GlideHelper.withContext(AppTu.getInstance())
                        .load(info.getOnlyShowImgUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.iv_seat)
                        .placeholder(R.drawable.iv_seat)
                        .into(holder.paintingImage);
                holder.msgText.setText("样式" + (position + 1));
            }

            // The selected tile gets the select icon and an 8-width green border; all others reset
            // their border to 0, which matters because holders are recycled.
            if (position == selectedStyle) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.cornerView.borderWidth = 8;
                holder.cornerView.borderColor = getResources().getColor(R.color.green);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
                holder.cornerView.borderWidth = 0;
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the tile that is already selected changes nothing; any other tap
                    // moves the selection and rebinds every tile so the old border is cleared.
                    if (selectedStyle != position) {
                        selectedStyle = position;
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return styleList.size();
        }
    }

    /**
     * Loads the function list in two stages. The locally cached JSON is parsed on the calling
     * thread and posted as functionsLoadedMsg. A server fetch then runs on the pool and posts a
     * second functionsLoadedMsg if it returns a list, so the handler may run twice, the server
     * list replacing the local one. An empty local string only sets errorFlag.
     */
    private void loadFunctions() {
        boolean errorFlag = false;
        List<AIFunctionInfo> aiFunctionInfoList = new ArrayList<>();
        try {
            String jsonString =
                    ResourceFileConfig.getControlNetsFileName(this);
            // errorFlag records only an empty or missing local string; malformed local JSON goes
            // to the catch below instead.
            if (TextUtils.isEmpty(jsonString)) {
                errorFlag = true;
            } else {
                JSONArray jsonArray = new JSONArray(jsonString);

                for (int i = 0; i < jsonArray.length(); i++) {
                    // 获取当前索引处的 JSONObject
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Keys missing from a JSON entry fall back to the opt defaults: 0 for id,
                    // empty string for text and false for flags.
                    aiFunctionInfoList.add(new AIFunctionInfo(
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
                            jsonObject.optBoolean("enableMultiple")));
                }

                // Even when the local file is empty, the message is still sent with the list,
                // which may hold no entries.
                Message msg2 = resultHandler.obtainMessage();
                msg2.what = functionsLoadedMsg;
                msg2.obj = aiFunctionInfoList;
                resultHandler.sendMessage(msg2);
            }
        } catch (JSONException e) {
            // A malformed local file sends functionsFailedMsg, and that handler finishes the
            // screen.
            resultHandler.sendEmptyMessage(functionsFailedMsg);
        }

        // Copied into a final local because the anonymous Runnable can capture only effectively
        // final variables.
        final boolean finalErrorFlag = errorFlag;
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // First attempt uses an empty argument. A null result with no local list
                    // triggers one retry with a fixed argument, and only a non-null list is
                    // delivered.
                    List<AIFunctionInfo> functionInfos = MeituApi.getInstance().getAiFunctions("", AICodeActivity.this);
                    if (functionInfos == null) {

                        if (finalErrorFlag) {

                            functionInfos =
                                    MeituApi.getInstance().getAiFunctions("1589101373", AICodeActivity.this);
                        }

                        if (functionInfos != null) {
                            Message msg2 = resultHandler.obtainMessage();
                            msg2.what = functionsLoadedMsg;
                            msg2.obj = functionInfos;
                            resultHandler.sendMessage(msg2);
                        }
                    } else {

                        Message msg2 = resultHandler.obtainMessage();
                        msg2.what = functionsLoadedMsg;
                        msg2.obj = functionInfos;
                        resultHandler.sendMessage(msg2);
                    }
                } catch (AppException e) {
                    // A server error finishes the screen only when no local list was delivered.
                    if (finalErrorFlag) {
                        resultHandler.sendEmptyMessage(functionsFailedMsg);
                    }
                }
            }
        });
    }

    /**
     * Request codes matched in onActivityResult. Some share numeric values with the resultHandler
     * message codes, but the two never meet: these go only to startActivityForResult.
     */
    private final static int pickRequest = 0x100;
    private final static int cameraRequest = 0x101;
    private final static int cropRequest = 0x102;
    private final static int unusedRequest = 0x105;
    private final static int queueCountRequest = 0x106;
    private final static int successRequest = 0x107;
    private final static int errorRequest = 0x108;


    /**
     * Sends the chosen image to CropActivity, which writes its crop to a new millisecond-stamped
     * .png under temp_pic and returns the path as savePath under cropRequest. onDestroy deletes
     * temp_pic, so crops last only as long as this screen.
     */
    public void startCrop(String path) {
        File outputDir = FileUtil.getExternalOrInternalDir("temp_pic");
        String filename = System.currentTimeMillis() + ".png";
        File outputFile = new File(outputDir, filename);
        String savePath = outputFile.getAbsolutePath();

        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("savePath", savePath);
        // need_square false and need_whole true are passed as flags for CropActivity; their effect
        // depends on that screen.
        intent.putExtra("need_square", false);
        intent.putExtra("need_whole", true);

        startActivityForResult(intent, cropRequest);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }


    /**
     * First result image decoded from base64, used only for the stored width and height; null when
     * no result file was written.
     */
    private Bitmap previewBitmap;
    /**
     * Path of the first saved result file. taskIdMsg resets it to null, and the error path writes
     * it into the FAILED row.
     */
    private String resultPath;

    /**
     * Main-thread dispatcher for every background result. It is built during activity construction
     * with the no-argument Handler constructor, so it binds to the main looper and handleMessage
     * runs on the UI thread. Messages are processed only while the weak reference still resolves,
     * and onDestroy removes any that are still queued.
     */
    public class ResultHandler extends Handler {
        public WeakReference<AICodeActivity> activityRef;

        public ResultHandler(AICodeActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // A cleared reference means the activity is gone, so the whole switch is skipped.
            AICodeActivity activity = activityRef.get();
            // Built for every message but sent only by the success and error cases, which set its
            // extras and target the background receiver.
            Intent intent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
            if (activity != null) {
                switch (msg.what) {
                    // msg.obj must be a boxed Integer for this cast; zero or negative counts show
                    // nothing.
                    case queueCountMsg:
                        int count = (int) msg.obj;
                        if (count > 0) {
                            queueDialog.setContent("当前排队人数：" + count);
                            queueDialog.show();
                        }
                        break;
                    // Saves the result images, builds the SUCCESS row and either reports to the
                    // background receiver or updates the database and shows the result. It then
                    // deletes the temporary source image.
                    case successMsg:
                        dismissDialogs();

                        if (tipDialog != null && tipDialog.isDialogShowing()) {
                            tipDialog.dismissDialog();
                        }

                        TextToImagInfo info = (TextToImagInfo) msg.obj;
                        // A result without an image list is rerouted below as errorMsg with a
                        // retry message instead of being saved.
                        if (info.getImage_list() != null) {
                            File outputDir = FileUtil.getExternalOrInternalDir("repaired");
                            // Each base64 entry becomes a file under repaired, and the returned
                            // paths keep the order of the image list.
                            List<String> pathList = FileUtil.saveBase64ImagesToFiles(info.getImage_list(), "ai_painting", outputDir);
                            // When no file was written, previewBitmap stays null.
                            previewBitmap = null;
                            if (!pathList.isEmpty()) {

                                // Only the first image is decoded, for its size; with three
                                // results, image 1 gives the width and height and pathList.get(0)
                                // becomes resultPath.
                                if (!info.getImage_list().isEmpty()) {
                                    String base64ImageString = info.getImage_list().get(0);
                                    previewBitmap = BitmapUtils.decodeBase64Bitmap(base64ImageString);
                                    resultPath = pathList.get(0);
                                }
                            }
                            // Same task id and resource type 4 as the STARTED row inserted in
                            // taskIdMsg, so the foreground database update below targets that row.
                            RepairedPIC repairedPIC = new RepairedPIC();
                            repairedPIC.setCreateTime(System.currentTimeMillis());
                            repairedPIC.setUpdateTime(System.currentTimeMillis());
                            repairedPIC.setPaintingsStatus("SUCCESS");
                            repairedPIC.setPaintingsId(taskId);
                            repairedPIC.setSeed(seed);
                            repairedPIC.setResourceType(4);
                            repairedPIC.setKeyWords(keyWords);
                            repairedPIC.setImage_count(imageCount);
                            repairedPIC.setNegative_prompt(null);
                            if (info.getMeta_data() != null) {
                                repairedPIC.setMeta_data(info.getMeta_data());
                            }
                            // A missing additional image may arrive as the literal text "null",
                            // which is treated the same as empty.
                            if (!TextUtils.isEmpty(info.getAdditional_img()) &&
                                    !info.getAdditional_img().equals("null")) {
                                Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(info.getAdditional_img());

                                // Named by the current millisecond and written as a JPEG at
                                // quality 100. The path stays in additionalImgPath until the
                                // foreground branch clears it.
                                additionalImgPath = new File(FileUtil.getExternalOrInternalDir("repaired"),
                                        System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, additionalImgPath);
                            }

                            repairedPIC.setControlNetType("QRcode");
                            repairedPIC.setDescribe(describe);
                            // selectedFunction's control-net message is the param GenerateTask
                            // submitted. Each arg's input_image is base64 that is decoded and
                            // saved as init_img; with several args the last one decides init_img.
                            if (selectedFunction != null) {
                                String msg3 = selectedFunction.getControlNeMsg();
                                if (!TextUtils.isEmpty(msg3)) {
                                    try {
                                        JSONObject jsonObject2 = new JSONObject(msg3);
                                        JSONArray argsArray1 = jsonObject2.getJSONArray("args");
                                        JSONArray paramsList = new JSONArray();
                                        for (int i = 0; i < argsArray1.length(); i++) {
                                            JSONObject pramsObject = argsArray1.getJSONObject(i);
                                            String imagePath = pramsObject.getString("input_image");
                                            Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(imagePath);
                                            if (bitmap != null) {
                                                String controlNetPath = new File(FileUtil.getExternalOrInternalDir("repaired"),
                                                        System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, controlNetPath);
                                                repairedPIC.setInit_img(controlNetPath);
                                            } else {
                                                repairedPIC.setInit_img(null);
                                            }

                                            // getJSONObject returns the object held inside
                                            // jsonObject2, so blanking input_image here also
                                            // blanks it in the JSON stored below and keeps base64
                                            // out of the row.
                                            pramsObject.put("input_image", "");
                                            paramsList.put(pramsObject);
                                        }
                                        JSONObject argsObject = new JSONObject();
                                        argsObject.put("args", paramsList);
                                        repairedPIC.setControlNet(jsonObject2.toString());
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            }

                            // originalPath was set in taskIdMsg when the task started, or left
                            // null in link mode.
                            if (originalPath != null) {
                                repairedPIC.setOriginal_path(originalPath);
                            } else {
                                repairedPIC.setOriginal_path(null);
                            }
                            repairedPIC.setModelId(modelId);
                            repairedPIC.setModelName(modelName);
                            repairedPIC.setTagName(tagName);
                            repairedPIC.setLoraRate(loraRate);
                            repairedPIC.setLoralId(loraId);

                            repairedPIC.setAdditional_img(additionalImgPath);
                            repairedPIC.setPaintingsTitle("AI二维码—" + styleName);

                            if (previewBitmap != null) {
                                repairedPIC.setBitmap_width(previewBitmap.getWidth());
                                repairedPIC.setBitmap_height(previewBitmap.getHeight());
                            }
                            // The row keeps the file paths as a JSON array, for example
                            // ["/…/a.png","/…/b.png"], rather than the base64 images.
                            Gson gson = new Gson();
                            String json = gson.toJson(pathList);
                            repairedPIC.setImage_list(json);
                            Bundle bundle = new Bundle();
                            bundle.putInt("status", 0);
                            bundle.putString("type", "文字转画作");
                            intent.putExtras(bundle);
                            currentPic = repairedPIC;
                            RepairedPicStore.getInstance().setRepairedPic(currentPic);

                            // When the context held by AppTu is not this activity and
                            // checkForegroundState reports false, the result goes only to
                            // BackstageReceiver as status 0 and the database is not updated here.
                            if (AppTu.getInstance().getAppContext() != activity && !AppUtil.checkForegroundState(activity)) {
                                DebugLog.info("执行广播");
                                intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                                AppTu.getInstance().sendBroadcast(intent, null);
                            } else {

                                // With no preview bitmap the row gets size 0×0.
                                RepairedPicDao.getInstance().updatePaintingsInfo(
                                        taskId, previewBitmap != null ? previewBitmap.getWidth() : 0,
                                        previewBitmap != null ? previewBitmap.getHeight() : 0,
                                        "SUCCESS", null, additionalImgPath, seed, json, null, currentPic.getMeta_data());

                                // With the Floating_Window preference on, the result appears in
                                // the floating view and no screen is opened.
                                if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                    FloatingViewManager.getInstance().showRepairedPic(currentPic);
                                } else {
                                    // unlocked false opens the unlock screen straight away with
                                    // currentPic; true leaves the user here and offers the same
                                    // jump through successDialog.
                                    if (!unlocked) {
                                        Intent intent1 = new Intent(AICodeActivity.this, UnlockPaintingsNewActivity.class);
                                        intent1.putExtra("LOOK_PAINTINGS_TYPE", 0);
                                        intent1.putExtra("SHOW_AGAIN", 1);
                                        List<RepairedPIC> list = new ArrayList<>();
                                        list.add(currentPic);
                                        PaintingCache.getInstance().setList(list);
                                        intent1.putExtra("type", 0);
                                        intent1.putExtra("FREE_DOWNLOAD", true);
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent1.putExtra("FREE_LOOK", true);
                                        startActivity(intent1);
                                    } else {
                                        successDialog.showDialog();
                                    }
                                }

                                // Cleared only on this foreground branch, so after a background
                                // broadcast the path carries over until the next result overwrites
                                // it.
                                additionalImgPath = null;
                            }
                            busy = false;
                        } else {
                            // This message is queued, so the error case runs after this case
                            // finishes, including the file cleanup below.
                            Message msg0 = resultHandler.obtainMessage();
                            msg0.obj = "后台优化更新中,请稍后再试~";
                            msg0.what = errorMsg;
                            resultHandler.sendMessage(msg0);
                        }
                        // Deletes the source file once it has been used. Files under temp_pic are
                        // deleted. Files under repaired_befor are deleted too, unless the file is
                        // the restored painting's original, which its history row still
                        // references. The copy at originalPath stays.
                        if (!TextUtils.isEmpty(imagePath)) {
                            String tempDir = FileUtil.getExternalOrInternalDir("temp_pic").getAbsolutePath();
                            String beforDir = FileUtil.getExternalOrInternalDir("repaired_befor").getAbsolutePath();
                            boolean restoredOriginal = restoredPic != null && imagePath.equals(restoredPic.getOriginal_path());
                            if (imagePath.startsWith(tempDir) || (imagePath.startsWith(beforDir) && !restoredOriginal)) {
                                if (new File(imagePath).exists()) {
                                    new File(imagePath).delete();
                                }
                            }
                        }

                        break;

                    // unusedMsg shares the error handling. Clearing
                    // AppConfig.isOfflineCacheEnabled matters: while it is set, make taps only
                    // show tipDialog and buildAndSubmitRequest does nothing.
                    case unusedMsg:
                    case errorMsg:
                        FloatingViewManager.getInstance().removeFloatingView();
                        dismissDialogs();
                        AppConfig.isOfflineCacheEnabled = false;
                        String errorMessage = (String) msg.obj;
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", 1);
                        bundle.putString("type", "文字转画作");
                        bundle.putString("taskId", taskId);
                        bundle.putString("Exception", errorMessage);
                        intent.putExtras(bundle);
                        // Same foreground test as the success case; in the background the failure
                        // goes to BackstageReceiver as status 1 with the task id and message.
                        if (AppTu.getInstance().getAppContext() != activity && !AppUtil.checkForegroundState(activity)) {
                            intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                            AppTu.getInstance().sendBroadcast(intent, null);
                        } else {


                            // Marks the tracked row FAILED with size 0.
                            RepairedPicDao.getInstance().updatePathAndSize(taskId, resultPath, 0, 0, "FAILED");
                            // This runs on the main thread, so runOnUiThread executes the Runnable
                            // immediately.
                            if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                AICodeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FloatingViewManager.getInstance().showMessage(taskId);
                                    }
                                });
                            }

                            dismissDialogs();
                            // Both listener callbacks are empty, so the dialog only reports the
                            // error text and the task id.
                            new FailDialog(AICodeActivity.this,
                                    "画作制作失败", errorMessage, new FailDialog.ActionListener() {
                                @Override
                                public void onClone() {

                                }

                                @Override
                                public void onBack() {
                                }
                            }, R.mipmap.iv_painting_fail, taskId, -1,
                                    "再画一张").showDialog();
                        }
                        busy = false;
                        break;
                    // Handles a new task id: deletes the history row of the painting passed in as
                    // jumpPic, then inserts a STARTED row and starts listening for the result.
                    case taskIdMsg:

                        if (jumpPic != null) {
                            if (jumpPic.getPaintingsId() != null) {
                                RepairedPicDao.getInstance().deleteSilently(jumpPic.getPaintingsId());

                                HomeActivity.safeRefreshHistory();
                            }
                        }
                        // resultPath is cleared so that a failure of this task does not store the
                        // previous task's file path.
                        taskId = (String) msg.obj;
                        resultPath = null;

                        RepairedPIC repairedPIC = new RepairedPIC();
                        repairedPIC.setCreateTime(System.currentTimeMillis());
                        repairedPIC.setUpdateTime(System.currentTimeMillis());
                        repairedPIC.setPaintingsStatus("STARTED");
                        repairedPIC.setPaintingsId(taskId);
                        repairedPIC.setResourceType(4);
                        repairedPIC.setKeyWords(keyWords);
                        repairedPIC.setNegative_prompt(null);
                        repairedPIC.setImage_count(imageCount);
                        repairedPIC.setDescribe(describe);
                        // Same control-net extraction as the success case, except that a JSON
                        // error is ignored here, and controlNetType is set only when a function is
                        // selected.
                        if (selectedFunction != null) {
                            String msg3 = selectedFunction.getControlNeMsg();
                            if (!TextUtils.isEmpty(msg3)) {
                                try {
                                    JSONObject jsonObject2 = new JSONObject(msg3);
                                    JSONArray argsArray1 = jsonObject2.getJSONArray("args");
                                    JSONArray paramsList = new JSONArray();
                                    for (int i = 0; i < argsArray1.length(); i++) {
                                        JSONObject pramsObject = argsArray1.getJSONObject(i);
                                        String imagePath = pramsObject.getString("input_image");
                                        Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(imagePath);
                                        if (bitmap != null) {
                                            String controlNetPath = new File(FileUtil.getExternalOrInternalDir("repaired"),
                                                    System.currentTimeMillis() + ".jpg").getAbsolutePath();
                                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, controlNetPath);
                                            repairedPIC.setInit_img(controlNetPath);
                                        } else {
                                            repairedPIC.setInit_img(null);
                                        }

                                        pramsObject.put("input_image", "");
                                        paramsList.put(pramsObject);
                                    }
                                    JSONObject argsObject = new JSONObject();
                                    argsObject.put("args", paramsList);
                                    repairedPIC.setControlNet(jsonObject2.toString());
                                } catch (JSONException e) {

                                }
                            }
                            repairedPIC.setControlNetType("QRcode");
                        }
                        // The source is copied into repaired_befor so the history row keeps an
                        // image after the success case deletes imagePath.
                        if (imagePath != null) {
                            File outputDir = FileUtil.getExternalOrInternalDir("repaired_befor");
                            String filename = System.currentTimeMillis() + ".png";
                            File outputFile = new File(outputDir, filename);
                            originalPath = outputFile.getAbsolutePath();
                            FileUtil.copyFile(imagePath, originalPath);
                            repairedPIC.setOriginal_path(originalPath);
                        } else {
                            originalPath = null;
                            repairedPIC.setOriginal_path(null);
                        }
                        repairedPIC.setModelId(modelId);
                        repairedPIC.setModelName(modelName);
                        repairedPIC.setTagName(tagName);
                        repairedPIC.setLoraRate(loraRate);
                        repairedPIC.setLoralId(loraId);
                        repairedPIC.setPaintingsTitle("AI二维码—" + styleName);
                        repairedPIC.setTitle("生成画作");
                        DebugLog.info("插入到数据库" + repairedPIC.toString());
                        // The row is inserted before the socket starts, so the later SUCCESS or
                        // FAILED updates find it by task id.
                        RepairedPicDao.getInstance().insertPic(repairedPIC);

                        fetchResult();

                        break;

                    case loadFailedMsg:
                        ToastUtils.showToastInApp("画作资源加载失败~");
                        break;

                    // Relies on the makingDialog instance from initDialogs, because this case
                    // calls it without a null check.
                    case waitingMsg:
                        int number = msg.arg1;
                        makingDialog.setProcessText("等待制作中");
                        makingDialog.updateStatus("排队制作中，您前面还有" + number + "位");
                        if (backstageDialog != null) {
                            backstageDialog.setHintText("排队制作中，您前面还有" + number + "位");
                        }
                        break;

                    // The backstage hint text depends on SessionState.isPendingRefresh, the same
                    // test used in the socket progress callbacks.
                    case startedMsg:

                        if (makingDialog != null) {
                            makingDialog.setProcessText("正在制作中");
                            makingDialog.updateStatus(getString(R.string.paintings_msg));
                        }

                        if (backstageDialog != null) {

                            if (SessionState.isPendingRefresh) {
                                backstageDialog.setHintText("看广告立即获得一次免费制作机会");
                            } else {
                                backstageDialog.setHintText("成为会员畅享专属特权");
                            }
                        }
                        break;

                    // Closes the progress dialogs and shows a notice; busy is left as it was.
                    case sensitiveMsg:
                        dismissDialogs();
                        CommonDialog commonDialog = new CommonDialog(AICodeActivity.this, "", "您当前输入的内容包含敏感词，请检查后重新输入~", new ActionCallback() {
                            @Override
                            public void onDismiss() {

                            }

                            @Override
                            public void onConfirm() {

                            }
                        });
                        commonDialog.show();

                        break;

                    // Receives the inpainted image from processDoodle. It becomes the new source,
                    // is written under repaired_befor as imagePath, and is shown in a rebuilt
                    // doodle view.
                    case imageMsg:

                        // Both fields get the same Bitmap object, so later inpainting sends the
                        // image that is currently shown.
                        sourceBitmap = (Bitmap) msg.obj;
                        editBitmap = (Bitmap) msg.obj;
                        imagePath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"),
                                System.currentTimeMillis() + ".png").getAbsolutePath();
                        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, editBitmap, imagePath);
                        eraseDialog.dismissDialog();

                        // A null decoded bitmap leaves doodleView null, and the brush setup below
                        // is skipped.
                        buildDoodleView();
                        if (doodleView != null) {
                            doodleView.setPen(PenType.BRUSH);
                            doodleView.setEditMode(false);
                        }
                        break;
                    // May run twice, once for the local list and once for the server list; each
                    // run rebuilds the lists and reapplies any restored painting.
                    case functionsLoadedMsg:
                        List<AIFunctionInfo> list = (List<AIFunctionInfo>) msg.obj;
                        functionList.clear();
                        functionList.addAll(list);

                        // No break, so when several entries share the id, the last one becomes
                        // selectedFunction; with no match, the previous selection and styleList
                        // stay.
                        for (int i = 0; i < functionList.size(); i++) {
                            if (functionList.get(i).getId() == aiFunctionId) {
                                selectedFunction = functionList.get(i);
                            }
                        }
                        // enableMultiple decides whether the painting-count controls appear.
                        if (selectedFunction != null) {
                            if (selectedFunction.getEnableMultiple()) {
                                paintingNumberLayout.setVisibility(View.VISIBLE);
                            } else {
                                paintingNumberLayout.setVisibility(View.GONE);
                            }
                            // The template is a JSON array of style objects, each parsed with Gson
                            // into one AICodeInfo.
                            String templateJsonString = selectedFunction.getTemplate();
                            try {
                                JSONArray jsonArray1 = new JSONArray(templateJsonString);
                                styleList.clear();
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject jsonObject = jsonArray1.getJSONObject(i);
                                    AICodeInfo codeInfo = new Gson().fromJson(jsonObject.toString(),
                                            AICodeInfo.class);
                                    styleList.add(codeInfo);
                                }
                                // Restores an earlier painting: a count of 0 or less falls back to
                                // 1, and the original image is reloaded into the doodle view.
                                if (restoredPic != null) {

                                    if (restoredPic.getImage_count() > 0) {
                                        paintingCount = restoredPic.getImage_count();
                                    } else {
                                        paintingCount = 1;
                                    }

                                    countText.setText("" + paintingCount);
                                    if (!TextUtils.isEmpty(restoredPic.getOriginal_path())) {
                                        imagePath = restoredPic.getOriginal_path();
                                        sourceBitmap = BitmapUtils.decodeFileScaleList(imagePath, 1000, 1000, new ArrayList<>());
                                        editBitmap = BitmapUtils.decodeFileScaleList(imagePath, 1000, 1000, new ArrayList<>());

                                        buildDoodleView();
                                    }

                                    // Reads extra_args.qr_code.string, the shape written by
                                    // cli_edit and buildAndSubmitRequest, for example
                                    // {"args":[…],"extra_args":{"qr_code":{"string":"abc"}}}, and
                                    // puts the text back into the link field.
                                    if (!TextUtils.isEmpty(restoredPic.getControlNet())) {
                                        JSONObject jsonObject1 = new JSONObject(restoredPic.getControlNet());
                                        String extraArgsJson = jsonObject1.optString("extra_args");
                                        if (!TextUtils.isEmpty(extraArgsJson)) {
                                            ExtraArgsDTOXX extraArgsDTOXX = new Gson().fromJson(extraArgsJson, ExtraArgsDTOXX.class);
                                            if (!TextUtils.isEmpty(extraArgsDTOXX.getQrCode().getString())) {
                                                linkInput.setText(extraArgsDTOXX.getQrCode().getString());
                                                linkLayout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }

                                    // Selects the first style whose text equals the restored
                                    // describe; without a match selectedStyle keeps its value.
                                    for (int i = 0; i < styleList.size(); i++) {
                                        if (styleList.get(i).getText().equals(restoredPic.getDescribe())) {
                                            selectedStyle = i;
                                            break;
                                        }
                                    }
                                }
                                // Scrolls so the selected tile, possibly just restored, is
                                // visible.
                                adapter.notifyDataSetChanged();
                                recyclerView.scrollToPosition(selectedStyle);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Sent when the local file is malformed, or when the server fails with no
                    // local list; the screen closes.
                    case functionsFailedMsg:
                        ToastUtils.showToastInApp("AI数据获取失败~");
                        finish();
                        break;

                    // Sent when the socket reports onConnected; it resets the making dialog text.
                    case finishedMsg:

                        if (makingDialog != null) {
                            makingDialog.setProcessText("正在制作中");
                            makingDialog.updateStatus(getString(R.string.paintings_msg));
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Recursively deletes temp_pic, which holds crops and the copies made for the editor screen.
     * It also drops queued handler messages so none run after teardown, and unregisters the
     * diamond receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        FileUtil.delete(FileUtil.getExternalOrInternalDir("temp_pic"), true);

        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
        }
        if (updateNumberReceiver != null) {
            unregisterReceiver(updateNumberReceiver);
        }
    }

    /**
     * Label such as "样式2" for selectedStyle 1, set when a task runs and used in both history row
     * titles.
     */
    private String styleName;

    private final static int pickerRequest = 0x141;
    /**
     * Filled by the GenerateTask constructor and read by the handler cases: modelId holds the
     * whole serialized model JSON, loraId the JSON array of lora objects, and tagName and loraRate
     * JSON arrays of their names and rates. All are empty strings when the style has no model or
     * loras.
     */
    private String modelId;
    private String modelName;
    private String tagName;
    private String loraRate;
    private String loraId;
    private String describe;


    @Override
    public void onMessageReceived() {
    }

    /**
     * Set when a rewarded ad grants its reward and consumed in onAdClose, so a request is
     * submitted only once per rewarded viewing.
     */
    private boolean adClosePending = false;

    /**
     * One generation request. The constructor runs on the caller's thread and snapshots the
     * selected style into shared fields. run executes on the pool and calls textToImage.
     */
    public class GenerateTask implements Runnable {
        public AICodeInfo selectedInfo;
        public double strength = 0;
        public String controlNetMsg = null;

        /**
         * styleList must hold selectedStyle, or the get calls throw. The model and lora fields are
         * reset first, so a style without them leaves empty strings rather than the previous
         * task's values.
         */
        public GenerateTask(String controlNetMsg) {
            modelId = "";
            modelName = "";
            tagName = "";
            loraRate = "";
            loraId = "";

            if (styleList.get(selectedStyle) != null) {

                if (styleList.get(selectedStyle).getModel() != null) {
                    try {
                        String s = new Gson().toJson(styleList.get(selectedStyle).getModel(), ModelDTO.class);
                        JSONObject jsonObject = new JSONObject(s);
                        // The whole model JSON is kept in modelId; only the name is pulled out on
                        // its own.
                        modelId = jsonObject.toString();
                        modelName = jsonObject.optString("name");
                    } catch (JSONException e) {

                    }
                }

                Gson gson = new Gson();
                List<String> tagList = new ArrayList<>();
                List<String> rateList = new ArrayList<>();

                try {
                    if (styleList.get(selectedStyle).getLora() != null) {
                        List<LoraDTO> loraDTOList = styleList.get(selectedStyle).getLora();
                        if (loraDTOList != null && loraDTOList.size() > 0) {
                            JSONArray jsonArray = new JSONArray();
                            for (int i = 0; i < loraDTOList.size(); i++) {
                                String s = new Gson().toJson(loraDTOList.get(i), LoraDTO.class);
                                JSONObject jsonObject = new JSONObject(s);
                                jsonArray.put(jsonObject);
                            }

                            // With two loras named a and b at rates 0.6 and 0.8, tagName becomes
                            // ["a","b"], loraRate ["0.6","0.8"] and loraId the full JSON array of
                            // both objects.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject lora = jsonArray.getJSONObject(i);
                                tagList.add(lora.optString("name"));
                                rateList.add(lora.optString("rate"));
                            }
                            tagName = gson.toJson(tagList);
                            loraRate = gson.toJson(rateList);
                            loraId = jsonArray.toString();
                        }
                    }
                } catch (JSONException e) {

                }
            }

            // Storing the param on the function lets taskIdMsg and successMsg later pull the init
            // image out of the submitted control-net JSON.
            if (selectedFunction != null) {
                selectedFunction.setControlNeMsg(controlNetMsg);
            }

            selectedInfo = styleList.get(selectedStyle);
            describe = selectedInfo.getText();
            this.controlNetMsg = controlNetMsg;
        }

        /**
         * Shows progress on the UI thread, rebuilds the model and lora strings from the snapshot,
         * and blocks on textToImage. It then passes the result to handleResult, which posts back
         * to the main thread.
         */
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog2();
                }
            });
            // Stays empty when the style has no loras, so no lora JSON is sent.
            String loraString = "";
            try {

                String modelString = new Gson().toJson(selectedInfo.getModel(), ModelDTO.class);

                List<LoraDTO> loraDTOList = selectedInfo.getLora();

                if (loraDTOList != null && loraDTOList.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < loraDTOList.size(); i++) {
                        String s = new Gson().toJson(loraDTOList.get(i), LoraDTO.class);
                        JSONObject jsonObject = new JSONObject(s);
                        jsonArray.put(jsonObject);
                    }

                    loraString = jsonArray.toString();
                }
                // styleName and imageCount are written on this pool thread and read later by the
                // handler cases.
                styleName = "样式" + (selectedStyle + 1);
                imageCount = paintingCount;

                // Sends the style text, source image path, model and lora JSON, control-net param,
                // count, floating-layout coordinates and toolbox type. The remaining arguments are
                // fixed literals.
                String[] results = MeituApi.getInstance().textToImage(AICodeActivity.this,
                        describe, imagePath, false, 0, false,
                        strength, "", false, null, "",
                        modelString, loraString, false, false, controlNetMsg,
                        false, null, null, imageCount, null, locationX, locationY, null, null, isRepairing, describe, null, true,toolboxInfo.getType());
                isRepairing = false;
                handleResult(results);

            } catch (AppException e) {
                Message msg0 = resultHandler.obtainMessage();
                msg0.obj = e.getMessage();
                msg0.what = errorMsg;
                resultHandler.sendMessage(msg0);
                e.printStackTrace();
            } catch (JSONException e) {

            }
        }
    }


    /**
     * Bitmap shown in the doodle view and drawn on.
     */
    private Bitmap sourceBitmap;
    /**
     * Bitmap sent together with the rendered doodle to inpaintImage.
     */
    private Bitmap editBitmap;
    /**
     * Snapshot of paintingCount taken when a task runs; stored as image_count in both rows.
     */
    private int imageCount;
    /**
     * First TYPE_AI_CODE entry of AppConfig.toolboxList, giving the VIP and non-VIP prices and the
     * type sent with each request.
     */
    private ToolboxInfo toolboxInfo;

    /**
     * Handles every click routed to this activity, including buttons inside the image-source popup
     * and the ad dialog.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        int vid = view.getId();
        switch (vid) {
            // The camera screen returns its file as the path extra under cameraRequest, which then
            // goes to crop.
            case R.id.tv_camera:
                if (imageSourcePopup != null) {
                    imageSourcePopup.hide();
                }
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("extra_camera_id", 0);
                intent.putExtra("extra_show_outline", false);
                startActivityForResult(intent, cameraRequest);
                break;
            case R.id.tv_cancel:
                if (imageSourcePopup != null) {
                    imageSourcePopup.hide();
                }
                break;
            // Single-image picker with source type 0; the result arrives under pickRequest.
            case R.id.tv_alumselect:
                if (imageSourcePopup != null) {
                    imageSourcePopup.hide();
                }
                ImagePicker.getInstance().setTitle("")
                        .setShowCamera(false)
                        .setMultiMode(true)
                        .setCrop(false)
                        .filterGif(true)
                        .setSelectLimit(1)
                        .setSourceType(0)
                        .setImageLoader(new GlideImageLoader())
                        .start(this, pickRequest, null);
                break;
            // Same picker setup as the album entry except source type 1; it shares pickRequest.
            case R.id.tv_painting:
                if (imageSourcePopup != null) {
                    imageSourcePopup.hide();
                }
                ImagePicker.getInstance().setTitle("")
                        .setShowCamera(false)
                        .setMultiMode(true)
                        .setCrop(false)
                        .filterGif(true)
                        .setSelectLimit(1)
                        .setSourceType(1)
                        .setImageLoader(new GlideImageLoader()).start(this, pickRequest, null);
                break;

            case R.id.iv_dialog_close:
                adDialog.dismissDialog();
                break;

            // Plays a rewarded ad. A reward charges the diamond update and submits the request
            // once the ad closes.
            case R.id.bt_playVedio:
                adDialog.dismissDialog();
                loadingDialog.setHintText("广告加载中...");
                loadingDialog.showDialog();
                AdManager.getInstance(this).showAd(new AdManager.AdCallback() {
                    // Before any reward, unlocked is reset so a success jumps straight to the
                    // result.
                    @Override
                    public void onAdShown() {
                        unlocked = false;
                        busy = true;
                    }

                    @Override
                    public void onFailed() {
                        unlocked = true;
                        adClosePending = false;
                        loadingDialog.dismissDialog();
                    }

                    // The diamond update is a network call, so it runs on a new thread with -2 as
                    // its amount, and the counter is refreshed back on the UI thread.
                    @Override
                    public void onRewarded() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MeituApi.getInstance().updateDiamonds(-2, "看广告", null);
                                    AICodeActivity.this.runOnUiThread(new Runnable() {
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
                        // Marks the reward so that onAdClose submits once.
                        adClosePending = true;
                        loadingDialog.dismissDialog();
                        dismissDialogs();
                    }

                    @Override
                    public void onAdClose() {
                        FloatingViewManager.getInstance().attachTo(AICodeActivity.this);
                        // Submits through buildAndSubmitRequest directly, so the cost check in
                        // checkPhoneAndSubmit is not repeated after a reward.
                        if (adClosePending) {
                            adClosePending = false;
                            unlocked = false;
                            try {
                                buildAndSubmitRequest();
                            } catch (IOException e) {
                                Message msg0 = resultHandler.obtainMessage();
                                msg0.obj = e.getMessage();
                                msg0.what = errorMsg;
                                resultHandler.sendMessage(msg0);
                                e.printStackTrace();
                            } catch (JSONException e) {
                                Message msg0 = resultHandler.obtainMessage();
                                msg0.obj = e.getMessage();
                                msg0.what = errorMsg;
                                resultHandler.sendMessage(msg0);
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;

            case R.id.cli_code_image:
                if (imageSourcePopup != null) {

                    imageSourcePopup.show(view);
                }
                break;

            // Make button. It checks channel and phone-binding rules, then either shows tipDialog
            // while the offline flag is set or runs the cost check and submits.
            case R.id.cli_make2:

                String phoneNumber2 = UserSessionManager.getCurrentUser().getPhoneNumber();
                String deviceChannel2 = AppUtil.getMetaDataString("UMENG_CHANNEL");
                // The channel comes from manifest meta-data and must be non-null, because equals
                // is called on it.
                boolean isHuaWeiDev2 = deviceChannel2.equals("huawei");

                // For one specific channel, a user without a phone number sees the bind dialog
                // only while the KEY_TOUTIAO_SHOWBING preference is true.
                boolean shouldShowBindDialog2 =
                        deviceChannel2.equals("toutiao") && TextUtils.isEmpty(phoneNumber2) &&
                                AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING");
                if (shouldShowBindDialog2) {
                    // The preference is cleared before the dialog shows, so the prompt appears
                    // once; dismissing it starts one-key login.
                    AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", false);

                    ActionCallback callback = new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onDismiss() {
                            OneKeyLoginUtil.startOneKeyLogin(AICodeActivity.this);
                        }
                    };
                    BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", callback
                            ,0);
                    bindPhoneDialog.show();
                } else {
                    // For another specific channel, a missing phone number goes straight to
                    // one-key login and nothing is submitted.
                    if (TextUtils.isEmpty(phoneNumber2) && isHuaWeiDev2) {
                        OneKeyLoginUtil.startOneKeyLogin(this);
                    } else {

                        // This test reads isVip despite the variable name. VIP users without a
                        // phone number get the bind prompt when both the tutorial flag and the
                        // BIND_PHONE preference are on, and then nothing is submitted.
                        boolean hasBinPhone = UserSessionManager.isVip();
                        if (hasBinPhone) {
                            if (TextUtils.isEmpty(phoneNumber2) && AppConfig.isShowTutorialEnabled &&
                                    AppPrefs.getInstance().getBoolean("BIND_PHONE")) {
                                ActionCallback callback = new ActionCallback() {
                                    @Override
                                    public void onConfirm() {

                                    }

                                    @Override
                                    public void onDismiss() {
                                        OneKeyLoginUtil.startOneKeyLogin(AICodeActivity.this);
                                    }
                                };
                                BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", callback,
                                        AppConfig.tempCounter);
                                bindPhoneDialog.show();

                                return;
                            }
                        }

                        // While the offline cache flag is set, only the tip dialog opens;
                        // otherwise the cost check decides between submitting and the ad prompt.
                        if (AppConfig.isOfflineCacheEnabled) {
                            if (tipDialog != null) {
                                tipDialog.showDialog();
                            }
                        } else {
                            checkPhoneAndSubmit();
                        }
                        DebugLog.info("but_make");
                        break;
                    }
                }
                break;

            // Both the ad dialog's pay button and the points counter open the pay screen with
            // PAY_TYPE 1, closing the ad dialog first if it is showing.
            case R.id.but_goPay:
            case R.id.ll_myIntegral:

                if (adDialog != null && adDialog.isShowing()) {
                    adDialog.dismissDialog();
                }
                openPayVip();
                break;

            // Opens the pay screen with PAY_TYPE 0, unlike openPayVip.
            case R.id.iv_vip:
                Intent vipIntent = new Intent(this, PayVipActivity.class);
                vipIntent.putExtra("PAY_TYPE", 0);
                vipIntent.putExtra("extra_order_from", "AI二维码");
                startActivity(vipIntent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;

            // Opens AIPaintingActivity with the selected style prefilled through RepairedPicStore.
            // selectedFunction must be non-null here, because its param is read without a check.
            case R.id.cli_edit:
                Intent intent2 = new Intent(this, AIPaintingActivity.class);

                AICodeInfo info = null;
                if (styleList != null && selectedStyle < styleList.size() && styleList.get(selectedStyle) != null) {
                    info = styleList.get(selectedStyle);
                }
                if (info != null) {
                    RepairedPIC pic = new RepairedPIC();
                    // The source image is copied into temp_pic so the other screen holds its own
                    // file; onDestroy deletes it along with the folder.
                    if (imagePath != null) {

                        File outputDir = FileUtil.getExternalOrInternalDir("temp_pic");
                        String filename = System.currentTimeMillis() + ".png";
                        File outputFile = new File(outputDir, filename);
                        String outputPath = outputFile.getAbsolutePath();
                        FileUtil.copyFile(imagePath, outputPath);
                        pic.setOriginal_path(outputPath);
                    }

                    intent2.putExtra("JUMP_TYPE", 0);
                    AICodeInfo info1 = styleList.get(selectedStyle);
                    pic.setDescribe(info1.getText());
                    // Control-net args come from the function's param with input_image blanked,
                    // and the typed link text goes under extra_args.qr_code.string.
                    String msg = selectedFunction.getParam();
                    if (!TextUtils.isEmpty(msg) && msg != null) {
                        JSONArray jsonArray = new JSONArray();
                        try {
                            String msg2 = selectedFunction.getParam();
                            JSONObject jsonObject2 = new JSONObject(msg2);
                            JSONArray argsArray2 = jsonObject2.getJSONArray("args");
                            for (int i = 0; i < argsArray2.length(); i++) {
                                JSONObject pramsObject = argsArray2.getJSONObject(i);
                                pramsObject.put("input_image", "");
                                jsonArray.put(pramsObject);
                            }
                            // A param whose args array is empty leaves the control-net unset.
                            if (jsonArray.length() != 0) {
                                JSONObject argsObject = new JSONObject();
                                argsObject.put("args", jsonArray);

                                JSONObject texObject = new JSONObject();
                                texObject.put("string", linkInput.getText().toString());

                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("qr_code", texObject);
                                argsObject.put("extra_args", jsonObject1);

                                pic.setControlNet(argsObject.toString());
                            }
                        } catch (JSONException e) {

                        }
                    }

                    // Same lora and model serialization as the GenerateTask constructor, but
                    // written onto the handed-over painting.
                    Gson gson = new Gson();
                    List<String> tagList = new ArrayList<>();
                    List<String> rateList = new ArrayList<>();
                    try {
                        if (info1.getLora() != null) {
                            List<LoraDTO> loraDTOList = info1.getLora();
                            if (loraDTOList != null && loraDTOList.size() > 0) {
                                JSONArray jsonArray = new JSONArray();
                                for (int i = 0; i < loraDTOList.size(); i++) {
                                    String s = new Gson().toJson(loraDTOList.get(i), LoraDTO.class);
                                    JSONObject jsonObject = new JSONObject(s);
                                    jsonArray.put(jsonObject);
                                }

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject lora = jsonArray.getJSONObject(i);
                                    tagList.add(lora.optString("name"));
                                    rateList.add(lora.optString("rate"));
                                }
                                String json1 = gson.toJson(tagList);
                                String json2 = gson.toJson(rateList);
                                String jsonString = jsonArray.toString();
                                pic.setTagName(json1);
                                pic.setLoraRate(json2);
                                pic.setLoralId(jsonString);
                            }
                        }

                        if (info1.getModel() != null) {
                            String s = new Gson().toJson(info1.getModel(), ModelDTO.class);
                            JSONObject jsonObject = new JSONObject(s);
                            String model = jsonObject.toString();
                            String name = jsonObject.optString("name");

                            pic.setModelId(model);
                            pic.setModelName(name);
                        }
                    } catch (JSONException e) {

                    }

                    // Passed to AIPaintingActivity through the shared store rather than the
                    // intent; without a selected style nothing is stored.
                    RepairedPicStore.getInstance().setRepairedPic(pic);
                }
                // TEMPLATE_PATH carries the original imagePath, not the temp_pic copy, and may be
                // null in link mode.
                intent2.putExtra("TEMPLATE_PATH", imagePath);
                startActivity(intent2);
                break;

            // Capped at 4: pressing add at 4 leaves the count at 4 but still refreshes the label
            // and cost.
            case R.id.iv_add:
                if (paintingCount < 4) {
                    paintingCount++;
                }
                countText.setText(String.valueOf(paintingCount));
                updatePointsDisplay();
                break;

            // Floor of 1, so reduce at 1 changes nothing but still refreshes the label and cost.
            case R.id.iv_reduce:
                if (paintingCount > 1) {
                    paintingCount--;
                }
                countText.setText(String.valueOf(paintingCount));
                updatePointsDisplay();
                break;

            // Builds one points row per painting: the base value is the non-VIP price, and the
            // second value is the VIP price.
            case R.id.tv_detail:
                if (pointsDialog != null && toolboxInfo != null) {
                    List<PointsNumberInfo> list = new ArrayList<>();
                    for (int i = 0; i < paintingCount; i++) {
                        int basePoints = toolboxInfo.getNotVipCostPoints();
                        // After the first row, a VIP price of 0 is replaced by the non-VIP price.
                        // With VIP 0, non-VIP 5 and three paintings the rows are (5,0), (5,5),
                        // (5,5).
                        int nextPoints = (i == 0 || toolboxInfo.getCostPoints() != 0) ? toolboxInfo.getCostPoints()
                                : toolboxInfo.getNotVipCostPoints();

                        list.add(new PointsNumberInfo("生成画作", basePoints, nextPoints));
                    }
                    pointsDialog.showWithPoints(list);

                }
                break;
            // Switches to link mode: shows the input, focuses it and asks for the soft keyboard
            // with SHOW_IMPLICIT.
            case R.id.cli_msg_image:
                linkLayout.setVisibility(View.VISIBLE);
                linkInput.setHint("输入您需要生成二维码得网址链接或文本");
                linkInput.requestFocus(); //请求获取焦点
                InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); //调用系统输入法
                manager.showSoftInput(linkInput, InputMethodManager.SHOW_IMPLICIT);
                break;

            // Returns from the image editor to the input choice. Image paths and the doodle view
            // are cleared only when a doodle view exists; the layout is shown again in every case.
            case R.id.cli_top_5:

                if (confirmButton.getVisibility() == View.VISIBLE) {
                    confirmButton.setVisibility(View.GONE);
                }
                // The doodle view is taken out of the layout, but the bitmap fields keep their
                // values.
                if (doodleView != null) {
                    editMode = -1;
                    doodleView = null;
                    originalPath = null;
                    imagePath = null;
                    repairPicLayout.removeAllViews();
                }
                aiCodeLayout.setVisibility(View.VISIBLE);
                break;

            // doodleView must exist here, because hasDoodle is called before the null check; the
            // confirm button is shown only by onDoodleEnd while a doodle view exists.
            case R.id.but_ok:
                if (doodleView.hasDoodle()) {

                    confirmButton.setVisibility(View.GONE);
                    eraseDialog.showDialog();
                    DoodleView doodleView1 = doodleView;
                    if (doodleView1 != null) {
                        doodleView1.prepareSave();
                        doodleView.isTouching = false;
                        // Saving with id 0 is what makes the onSaved callback start processDoodle;
                        // other ids only refresh.
                        doodleView1.save(0, 0);
                    }

                } else {
                    ToastUtils.showToastInApp("请先进行涂抹~");
                }

                break;

            case R.id.iv_back:
                finish();
                break;

            default:
                break;
        }
    }


    /**
     * Opens the pay screen with PAY_TYPE 1 and this screen as the order source, using the slide-in
     * animation.
     */
    public void openPayVip() {
        Intent intent = new Intent(this, PayVipActivity.class);
        intent.putExtra("extra_order_from", "AI二维码");
        intent.putExtra("PAY_TYPE", 1);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    /**
     * Shows the current diamond count; it runs on resume, after an ad reward, and on each
     * UpdateNumberBroadcast.
     */
    @Override
    public void onUserUpdated() {
        myIntegralText.setText(String.format("%d", UserSessionManager.getCurrentUser().getDiamonds()));
    }

    /**
     * Registered in initDialogs and unregistered in onDestroy; it ignores any action other than
     * its own.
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
     * Replaces the editor content with a new DoodleView on sourceBitmap. A null sourceBitmap
     * leaves the layout empty and doodleView null. When the confirm button saves with id 0, the
     * drawing is sent off the main thread for inpainting, and the result returns as imageMsg.
     */
    public void buildDoodleView() {
        repairPicLayout.removeAllViews();
        doodleView = null;
        if (sourceBitmap != null) {
            doodleView = new DoodleView(this, sourceBitmap, new DoodleCallback() {
                @Override
                public void onSaved(DoodleItem item, Bitmap renderBitmap, Runnable callback, int id) {
                    doodleView.refresh();
                    // Only id 0, the id used by the confirm button, triggers inpainting; network
                    // work runs on a new thread.
                    if (id == 0) {

                        new Thread(() -> processDoodle(renderBitmap)).start();
                    }
                }

                @Override
                public void onReady(DoodleItem doodle) {

                }

                // Sends the rendered drawing with editBitmap to inpaintImage, decodes the base64
                // reply and posts it as imageMsg.
                private void processDoodle(Bitmap bitmap) {
                    try {
                        String result = MeituApi.getInstance().inpaintImage(bitmap, editBitmap);
                        Bitmap bitmap1 = BitmapUtils.decodeBase64Bitmap(result);
                        Message message = resultHandler.obtainMessage();
                        message.what = imageMsg;
                        message.obj = bitmap1;
                        resultHandler.sendMessage(message);
                    } catch (AppException e) {
                        // On a server error, back on the UI thread the erase dialog closes and the
                        // confirm button returns so the user can retry.
                        runOnUiThread(() -> {
                            if (eraseDialog.isDialogShowing()) {
                                eraseDialog.dismissDialog();
                            }
                            confirmButton.setVisibility(View.VISIBLE);
                            ToastUtils.showToastInApp(e.getMessage());
                        });
                        e.printStackTrace();
                    }
                }
            });

            doodleView.setEditMode(false);
            doodleHistory = new DoodleController(doodleView, null);
            DoodleTouchDetector touchDetector;

            touchDetector = new DoodleTouchDetector(this, doodleHistory);

            doodleView.setDefaultTouchDetector(touchDetector);
            doodleView.setDoodleViewTouchEventListen(this);
            // editMode 2 selects the eraser; any other value installs EmptyPen, which draws
            // nothing.
            if (editMode == 2) {
                doodleView.setPen(PenType.ERASER);
            } else {
                doodleView.setPen(new EmptyPen());
            }
            // Pen color is the transparent color resource.
            doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
            doodleView.setEditMode(true);
            doodleView.setZoomerEnabled(true);
            // Enables the magnifier at 2× while drawing.
            doodleView.setZoomerScale(2f);
            doodleView.setId(R.id.doodleView);
            aiCodeLayout.setVisibility(View.GONE);
            // The choice layout is hidden while the editor is shown; cli_top_5 shows it again.
            repairPicLayout.addView(doodleView);
        }
    }

    /**
     * Pen that neither configures the paint nor draws, so strokes made with it leave nothing on
     * the canvas.
     */
    public class EmptyPen implements DoodlePen {

        @Override
        public void configure(DoodleElement shape, Paint paint) {
        }

        @Override
        public void drawItem(Canvas canvas, DoodleItem doodle) {

        }

        /**
         * Holds no state, so sharing the same instance is equivalent to a copy.
         */
        @Override
        public DoodlePen copy() {
            return this;
        }
    }

    /**
     * When a stroke ends in edit mode 0, the confirm button is shown so the drawing can be
     * submitted.
     */
    @Override
    public void onDoodleEnd() {
        if (doodleView != null) {
            if (editMode == 0) {
                confirmButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The confirm button is hidden while a stroke is in progress in edit mode 0.
     */
    @Override
    public void onDoodleStart() {
        if (doodleView != null) {
            if (editMode == 0) {
                confirmButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Distinct what codes for resultHandler. Two codes must never share a value, or the handler would
     * take the wrong case.
     */
    private final int loadFailedMsg = 0x102;
    private final int queueCountMsg = 0x106;
    private final int successMsg = 0x107;
    private final int errorMsg = 0x108;
    private final int taskIdMsg = 0x109;
    private final int imageMsg = 0x125;
    private final int waitingMsg = 0x111;
    private final int unusedMsg = 0x112;
    private final int sensitiveMsg = 0x113;
    private final int startedMsg = 0x116;
    private final int functionsLoadedMsg = 0x126;
    private final int functionsFailedMsg = 0x127;
    private final int finishedMsg = 0x1117;
    /**
     * Created at field initialization on the main thread, so it binds to the main looper before
     * onCreate runs.
     */
    private final ResultHandler resultHandler = new ResultHandler(this);
    /**
     * Id of the last success handled. Starting as the text "null" lets the first real id pass. A
     * second onSuccess while taskId still equals it is ignored: after "abc" succeeds, a repeat for
     * "abc" posts nothing.
     */
    private String lastTaskId = "null";
    /**
     * Set by dialog and ad callbacks while a task is running and cleared when the task ends in
     * success, error or closing the backstage dialog.
     */
    private boolean busy = false;
    /**
     * Painting handed in at launch next to restoredPic; its history row is deleted when the next
     * task id arrives.
     */
    private RepairedPIC jumpPic;
    /**
     * Path of the saved additional image for the current result; written under repaired and stored
     * in the SUCCESS row.
     */
    private String additionalImgPath;

    /**
     * Interprets the textToImage result on the pool thread: element 0 is the task id and the
     * optional element 1 the key words.
     */
    public void handleResult(String[] results) {

        // A null or empty result is reported as an error with a retry message, and no row is
        // inserted.
        if (results == null || results.length == 0) {
            Message msg0 = resultHandler.obtainMessage();
            msg0.obj = "后台优化更新中,请稍后再试~";
            msg0.what = errorMsg;
            resultHandler.sendMessage(msg0);
        } else {
            // Written here on the pool thread and also carried in the message, and taskIdMsg sets
            // the field from the message on the main thread.
            taskId = results[0];

            if (results.length > 1) {
                keyWords = results[1];
            }

            Message msg1 = resultHandler.obtainMessage();
            msg1.what = taskIdMsg;
            msg1.obj = taskId;
            resultHandler.sendMessage(msg1);
        }
    }

    /**
     * Starts listening for the current task's result. Non-VIP users wait
     * AppConfig.pendingTaskCount seconds first, so 3 gives 3000 ms; VIP users start at once. The
     * socket is then started on a pool thread, and its callbacks are forwarded as handler messages
     * or UI runnables.
     */
    private void fetchResult() {
        DebugLog.info("开始获取结果-延迟");

        int delay = UserSessionManager.isVip() ? 0 : AppConfig.pendingTaskCount * 1000;
        // Called from the handler on the main thread, so this Handler also uses the main looper;
        // only the socket start moves to the pool.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.info("开始获取结果-延迟结束");
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        DebugLog.info("请求的taskID" + taskId);

                        // Socket callbacks arrive off the main thread. UI work goes through
                        // runOnUiThread or resultHandler.
                        PaintTaskSocket.getInstance().start(AICodeActivity.this, taskId, new PaintTaskSocket.TaskListener() {
                            // Puts the server's progress text into whichever progress dialogs
                            // exist.
                            @Override
                            public void onProgress(String message) {

                                AICodeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (makingDialog != null) {
                                            makingDialog.setProcessText(message);
                                            makingDialog.updateStatus(getString(R.string.paintings_msg));
                                        }

                                        if (backstageDialog != null) {
                                            backstageDialog.setProcessText(message);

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
                            public void onSuccess(TextToImagInfo textToImagInfo, String id) {
                                // Compares the taskId field, not the id parameter, against
                                // lastTaskId; the field is then replaced by the id the server
                                // reports.
                                if (!taskId.equals(lastTaskId)) {

                                    taskId = id;
                                    if (textToImagInfo.getSeed_list() != null && textToImagInfo.getSeed_list().size() > 0) {
                                        seed = textToImagInfo.getSeed_list().get(0);
                                    }
                                    lastTaskId = taskId;

                                    DebugLog.info("任务执行成功" + textToImagInfo.getContent());
                                    Message msg = resultHandler.obtainMessage();
                                    msg.what = successMsg;
                                    msg.obj = textToImagInfo;
                                    resultHandler.sendMessage(msg);
                                }
                            }

                            // The errorMsg parameter shadows the message-code field, so the code
                            // is qualified with AICodeActivity.this.
                            @Override
                            public void onFailed(String errorMsg, String taskId) {
                                DebugLog.info("PaintingsSocketActivity>>>>>>任务执行失败");

                                Message msg0 = resultHandler.obtainMessage();
                                msg0.obj = errorMsg;
                                msg0.what = AICodeActivity.this.errorMsg;
                                resultHandler.sendMessage(msg0);
                            }

                            @Override
                            public void onStarted(String id) {

                                resultHandler.sendEmptyMessage(startedMsg);
                            }

                            // Position 0 or below posts nothing, so the dialogs keep their last
                            // text.
                            @Override
                            public void onQueued(int position, String id) {
                                DebugLog.info("排队" + position);
                                if (position > 0) {
                                    Message msg = resultHandler.obtainMessage();
                                    msg.what = waitingMsg;
                                    msg.arg1 = position;
                                    resultHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onPacking() {
                                AICodeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (makingDialog != null) {
                                            makingDialog.setProcessText("获取结果中");
                                            makingDialog.updateStatus(getString(R.string.paintings_msg));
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

                            // Reuses finishedMsg, which resets the making dialog to its
                            // in-progress text.
                            @Override
                            public void onConnected() {
                                resultHandler.sendEmptyMessage(finishedMsg);
                            }
                        }, AppConfig.connectTimeoutSec);

                    }
                });
            }
        }, delay);

    }

    /**
     * Closes whichever progress dialogs are showing: the backstage dialog is hidden, the making
     * dialog dismissed.
     */
    private void dismissDialogs() {
        if (backstageDialog != null && backstageDialog.isShowing()) {
            backstageDialog.hide();
        }

        if (makingDialog != null && makingDialog.isDialogShowing()) {
            makingDialog.dismissDialog();
        }
    }


    /**
     * Handles results from the picker, camera and crop screens. A picked or captured image goes to
     * crop first, and only the crop result loads bitmaps and builds the editor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Cancelled or empty results leave imagePath and the editor unchanged.
            case pickRequest:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        ArrayList<String> pathList = data.getStringArrayListExtra("selectItems");
                        // Only the first selected path is used; the picker allows one.
                        if (!pathList.isEmpty()) {
                            imagePath = pathList.get(0);
                            if (!TextUtils.isEmpty(imagePath)) {

                                startCrop(imagePath);
                            }
                        }

                        // Choosing an image leaves link mode, hiding the input and clearing its
                        // text, so buildAndSubmitRequest does not use old text.
                        if (linkLayout.getVisibility() == View.VISIBLE) {
                            linkLayout.setVisibility(View.GONE);
                            linkInput.setText("");
                        }
                    }
                }
                break;

            // The camera path goes to crop the same way a picked path does.
            case cameraRequest:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        imagePath = data.getStringExtra("path");

                        if (linkLayout.getVisibility() == View.VISIBLE) {
                            linkInput.setText("");
                            linkLayout.setVisibility(View.GONE);
                        }

                        startCrop(imagePath);
                    }
                }
                break;

            // The crop's savePath becomes imagePath. It is decoded twice with a 1000×1000 target,
            // once for display and once for inpainting, and the editor is rebuilt.
            case cropRequest:
                if (resultCode == RESULT_OK) {
                    if (data != null) {

                        imagePath = data.getStringExtra("savePath");
                        if (!TextUtils.isEmpty(imagePath)) {
                            sourceBitmap = BitmapUtils.decodeFileScaleList(imagePath, 1000, 1000, new ArrayList<>());
                            editBitmap = BitmapUtils.decodeFileScaleList(imagePath, 1000, 1000, new ArrayList<>());
                            buildDoodleView();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Submits when the diamond balance covers the total, otherwise shows the ad prompt. The price
     * is VIP or non-VIP as in updatePointsDisplay.
     */
    private void checkPhoneAndSubmit() {
        boolean hasBinPhone = UserSessionManager.isVip();
        int paidPoints = 0;
        if (hasBinPhone) {
            paidPoints = toolboxInfo.getCostPoints();
        } else {
            paidPoints = toolboxInfo.getNotVipCostPoints();
        }

        // Multiplies the price by the count: 10 points for 3 paintings is 10 + 2 × 10 = 30. A zero
        // price stays 0 for any count here, so submission goes ahead whatever the balance.
        if (paintingCount > 1) {
            paidPoints += (paintingCount - 1) * paidPoints;
        }
        int diamond = UserSessionManager.getCurrentUser().getDiamonds();
        // Equal balance and cost counts as enough, matching updatePointsDisplay.
        if (paidPoints <= diamond) {
            try {
                buildAndSubmitRequest();
            } catch (IOException e) {
                Message msg0 = resultHandler.obtainMessage();
                msg0.obj = e.getMessage();
                msg0.what = errorMsg;
                resultHandler.sendMessage(msg0);
                e.printStackTrace();
            } catch (JSONException e) {
                Message msg0 = resultHandler.obtainMessage();
                msg0.obj = e.getMessage();
                msg0.what = errorMsg;
                resultHandler.sendMessage(msg0);
                e.printStackTrace();
            }
        } else {
            // The ad prompt receives the total so it can compare the shortfall with 2.
            updateAdPrompt(paidPoints);
        }
    }

    private int imageSize = 2048;

    /**
     * Builds the control-net param for the selected function and queues a GenerateTask. Image mode
     * fills each arg's input_image with the doodle view's bitmap as base64 and leaves the QR text
     * empty. Link mode leaves input_image blank and puts the typed text in
     * extra_args.qr_code.string. selectedFunction must be non-null.
     */
    private void buildAndSubmitRequest() throws IOException, JSONException {

        // While the offline cache flag is set, nothing is submitted; only the error case clears
        // it.
        if (!AppConfig.isOfflineCacheEnabled) {
            // Collapses the bottom sheet before any validation, so it closes even when submission
            // is refused.
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            if (doodleView != null) {
                String param = null;
                JSONArray argsArray = new JSONArray();
                for (int j = 0; j < functionList.size(); j++) {
                    // One task is queued for each entry whose id matches, as long as its param is
                    // non-empty.
                    if (functionList.get(j).getId().equals(selectedFunction.getId())) {
                        AIFunctionInfo info = functionList.get(j);
                        String msg = info.getParam();
                        if (!TextUtils.isEmpty(msg) && msg != null) {

                            JSONObject jsonObject2 = new JSONObject(info.getParam());
                            JSONArray jsonArray1 = jsonObject2.getJSONArray("args");
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                JSONObject pramsObject = jsonArray1.getJSONObject(i);

                                // The image sent is whatever the doodle view holds, so any
                                // inpainting already applied is included.
                                pramsObject.put("input_image", BitmapUtils.compressToBase64(doodleView.getBitmap()));
                                argsArray.put(pramsObject);
                            }

                            // An empty args array leaves param null, and the task is still queued
                            // with a null control-net message.
                            if (argsArray.length() != 0) {
                                JSONObject argsObject = new JSONObject();
                                argsObject.put("args", argsArray);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("string", "");

                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("qr_code", jsonObject);
                                argsObject.put("extra_args", jsonObject1);
                                param = argsObject.toString();
                            }

                            ThreadPoolOperator.getInstance().execute(new GenerateTask(param));
                        }
                    }
                }
            } else {
                // Rejects empty text and text equal to the hint string; only the doodle view, not
                // imagePath, decides between image and link mode.
                if (!TextUtils.isEmpty(linkInput.getText().toString()) &&
                        !linkInput.getText().toString().equals("输入您需要生成二维码得网址链接或文本")) {
                    String param = null;
                    JSONArray argsArray = new JSONArray();
                    for (int j = 0; j < functionList.size(); j++) {
                        if (functionList.get(j).getId().equals(selectedFunction.getId())) {
                            AIFunctionInfo info = functionList.get(j);
                            String msg = info.getParam();
                            if (!TextUtils.isEmpty(msg) && msg != null) {

                                JSONObject jsonObject2 = new JSONObject(info.getParam());
                                JSONArray jsonArray1 = jsonObject2.getJSONArray("args");
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    JSONObject pramsObject = jsonArray1.getJSONObject(i);

                                    pramsObject.put("input_image", "");

                                    argsArray.put(pramsObject);
                                }

                                if (argsArray.length() != 0) {
                                    JSONObject argsObject = new JSONObject();
                                    argsObject.put("args", argsArray);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("string", linkInput.getText().toString());

                                    JSONObject jsonObject1 = new JSONObject();
                                    jsonObject1.put("qr_code", jsonObject);
                                    argsObject.put("extra_args", jsonObject1);
                                    param = argsObject.toString();
                                }

                                ThreadPoolOperator.getInstance().execute(new GenerateTask(param));
                            }
                        }
                    }
                } else {
                    // Shown when neither an image editor nor link text is available.
                    ToastUtils.showToastInApp("请先上传二维码或自定义二维码~");
                }
            }
        }

    }

    /**
     * Chooses the ad dialog variant from the shortfall. With an ad allowed, a gap of 2 or less
     * calls showDialog(true): cost 10 with 8 diamonds gives true, with 7 gives false. When no ad
     * is allowed it is always false.
     */
    private void updateAdPrompt(int paidPoints) {
        if (SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd()) {

            if (paidPoints - UserSessionManager.getCurrentUser().getDiamonds() <= 2) {
                adDialog.showDialog(true);
            } else {
                adDialog.showDialog(false);
            }
        } else {
            adDialog.showDialog(false);
        }
    }

    /**
     * Order matters: the toolbox entry and restored paintings come first, views before dialogs,
     * and loadFunctions last. The function list's handler message runs after onCreate returns and
     * needs the adapter and count layout built by then.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_bg));
        setContentView(R.layout.act_code);
        inflater = LayoutInflater.from(this);
        // Takes the first TYPE_AI_CODE entry; without a list or a match, toolboxInfo stays null.
        if (AppConfig.toolboxList != null) {
            for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
                if (AppConfig.toolboxList.get(i).getType().equals("TYPE_AI_CODE")) {
                    toolboxInfo = AppConfig.toolboxList.get(i);

                    break;
                }
            }
        }

        // finish does not return from onCreate, so setup continues with toolboxInfo null.
        if (toolboxInfo == null) {
            ToastUtils.showToastInApp("初始化失败");
            finish();
        }

        // A JUMP_TYPE extra means the caller left paintings in RepairedPicStore. Both are read and
        // then cleared, so each is consumed by one screen.
        int jumptType = getIntent().getIntExtra("JUMP_TYPE", -1);
        if (jumptType != -1) {

            restoredPic = RepairedPicStore.getInstance().getRepairedPic();
            jumpPic = RepairedPicStore.getInstance().getOtherPic();

            RepairedPicStore.getInstance().clearRepairedPic();
            RepairedPicStore.getInstance().clearOtherPic();
        }

        initViews();

        initDialogs();

        // The local-file part of loading runs here on the main thread; the server part runs on the
        // pool.
        loadFunctions();
    }


    /**
     * Refreshes cost and diamond display each time the screen returns, for example after a
     * purchase on the pay screen.
     */
    @Override
    public void onResume() {
        super.onResume();

        updatePointsDisplay();

        onUserUpdated();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
