/*
 * Runs a house-design screen where the user picks or shoots a photo, crops it, can daub areas to
 * have them inpainted, chooses a style template from a grid, and submits a generation task whose
 * progress arrives over a socket. Background work (template fetch, inpaint, GenerateTask, socket
 * listener) reports back by posting Message codes to uiHandler or through runOnUiThread, and the
 * handler's switch drives the dialogs. The same handler writes RepairedPIC rows to RepairedPicDao:
 * STARTED when the task is created, then SUCCESS or FAILED. Shared fields such as beanList,
 * selectedIndex, templatePath, taskId, currentBean and imageCount are written on both the worker
 * and UI sides. The working order is crop result, setupDoodleView, a DoodleView save, onSaved,
 * then the task messages.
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
import com.obvetro.meitubao.Infos.PointsNumberInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.Infos.WordArtBean;
import com.obvetro.meitubao.R;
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
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.PaintingsAdDialog;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AIRenovationActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, MessageListener {
    /**
     * Templates shown in the grid, replaced as a whole when msgTemplatesLoaded arrives.
     * submitRenovation, onSaved and GenerateTask all read the entry at selectedIndex, so the list
     * must be loaded before a task can start.
     */
    public List<WordArtBean> beanList = new ArrayList<>();

    public RecyclerView recyclerView;

    /**
     * Created only by showBackstageDialog, so it stays null in sessions where completeDialog is
     * used instead. Every use in this class checks it for null first.
     */
    public PaintingsAdDialog backstageDialog;
    /**
     * Built in initDialogs and replaced whenever showPaintingDialog chooses it. Queue, progress
     * and result messages update whichever instance is current at that moment.
     */
    public PaintingStatusDialog completeDialog;
    public AdProgressDialog adProgressDialog;
    public PaintingStatusDialog successDialog;
    public PayOrAdDialog adPromptDialog;
    public ConstraintLayout makeLayout;
    public Button okButton;
    public LoadingDialog2 loadingDialog;
    public ConstraintLayout repairContainer;
    public TextView makeButton;
    public TextView pointsDetailText;
    public SeekBar seekBar;
    public TextView pointsTipText;
    public TextView myIntegralText;
    public ConstraintLayout albumLayout;
    /**
     * Collapsed by submitRenovation so the grid is out of the way while a task runs.
     */
    public BottomSheetBehavior bottomSheet;

    public ImageView reduceButton;
    public TextView countText;
    public ImageView addButton;
    public TextView eraseText;
    public TextView lineText;
    public DoodleView doodleView;

    /**
     * Template captured by the running GenerateTask. The task-created and result handlers read
     * model, controlNet and lora from here rather than from selectedIndex, because the user can
     * pick another template while the task runs.
     */
    public WordArtBean currentBean;
    public Adapter adapter;
    public LayoutInflater inflater;
    /**
     * Passed to textToImage and set back to false once that call returns.
     */
    public boolean generating = false;

    public ImageSourcePopup pickerPopup;
    public UpdateNumberBroadcast updateReceiver;
    public PointsDialog pointsDialog;

    public CommonDialog queueDialog;
    public ExecuteDialog hintDialog;
    public ConstraintLayout floatingLayout;

    /**
     * Entry of AppConfig.toolboxList whose type is TYPE_AI_HOUSE. It supplies the VIP and non-VIP
     * point cost per image and the type string sent with each task.
     */
    public ToolboxInfo toolboxInfo;
    /**
     * Record of the last successful result. The successDialog confirm action and the result viewer
     * open it through PaintingCache.
     */
    public RepairedPIC currentPic;
    /**
     * Server id of the current task. handleTaskIds sets it, onSuccess may replace it with the
     * paintingId it is given, and the DAO updates use it as their key.
     */
    public String taskId;
    /**
     * First entry of the result's seed list, stored on the SUCCESS record.
     */
    public String seed;
    public String keyWords;
    public String savedImagePath;
    /**
     * Bitmap shown and edited in the DoodleView; setupDoodleView does nothing beyond hiding the
     * picker while this is null.
     */
    public Bitmap originalBitmap;

    public String title;
    /**
     * Window position of floatingLayout, measured once after layout in initViews and sent with
     * each textToImage call.
     */
    public int locationX;
    public int locationY;
    /**
     * These are what codes for uiHandler and must stay distinct from each other and from 4375. They
     * are separate from the activity request codes, even where a number matches.
     */
    public final int msgTemplatesLoaded = 100;
    public ConstraintLayout daubLayout;
    public ConstraintLayout lineLayout;
    public ConstraintLayout eraseLayout;
    public ConstraintLayout recallLayout;

    public ConstraintLayout topLayout;

    public DoodleController doodleController;
    /**
     * -1 means no tool is chosen, 0 is daub (mark areas to inpaint), 1 is line and 2 is erase, as
     * set by switchEditTool and reset by the top reset button.
     */
    public int toolMode = -1;
    /**
     * Previous tool mode. Switching to daub keeps the existing strokes only when this is 2
     * (erase).
     */
    public int lastMode = -1;
    public final int msgTemplatesFailed = 258;
    /**
     * Copy of templatePath made when a task is created. It becomes original_path of both the
     * STARTED and the SUCCESS record, so it outlives the deletion of templatePath after a result.
     */
    public String beforeImagePath = null;

    /**
     * Set from the template's keyWords by the GenerateTask constructor, sent as the prompt and
     * stored as describe on the task records.
     */
    public String prompt;
    public final int msgQueueSize = 262;
    public final int msgResult = 263;
    public final int msgFailed = 264;
    public final int msgTaskCreated = 265;
    public final int msgInpaintDone = 293;
    public final int msgQueuePosition = 273;
    public final int msgStopped = 274;
    public final int msgSensitiveWords = 275;
    public final int msgProcessing = 278;
    public ImageView daubIcon;
    public ImageView lineIcon;
    public ImageView eraseIcon;
    /**
     * Second Bitmap passed to inpaintImage beside the saved doodle bitmap. The inpaint result
     * replaces it.
     */
    public Bitmap sourceBitmap = null;

    /**
     * Constructed as a field initializer, so it uses the looper of the thread that creates the
     * activity, which is the main thread; all view work in handleMessage depends on that.
     */
    public final ActivityHandler uiHandler = new ActivityHandler(this);

    /**
     * This is called from the worker thread. A null or empty array becomes a failure message.
     * Element 0 is the task id and element 1, when present, holds the keywords. Both results are
     * posted to uiHandler so UI work stays on the main thread.
     */
    public void handleTaskIds(String[] tasks) {
        if (tasks == null || tasks.length == 0) {
            Message message = uiHandler.obtainMessage();
            message.obj = "后台优化更新中,请稍后再试~";
            message.what = msgFailed;
            uiHandler.sendMessage(message);
        } else {
            taskId = tasks[0];
            // A one-element array leaves keyWords holding its value from the previous task.
            if (tasks.length > 1) {
                keyWords = tasks[1];
            }
            Message message = uiHandler.obtainMessage();
            message.what = msgTaskCreated;
            message.obj = taskId;
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Id of the last task whose success was forwarded. onSuccess skips a call whose taskId already
     * equals it, so a repeated success for the same task produces one msgResult.
     */
    public String lastTaskId = "null";
    /**
     * Set true when the user closes a progress dialog or an ad fails, and back to false on dialog
     * back, result or failure.
     */
    public boolean backstageActive = false;
    /**
     * First result image decoded from base64; used only for the width and height stored on the
     * record.
     */
    public Bitmap resultBitmap;
    /**
     * File of the optional additional result image. It is cleared after the foreground result
     * handling but kept when the result goes to the background receiver.
     */
    public String additionalImagePath;
    public boolean isInitialized = false;

    public boolean hasSeenTip = false;
    /**
     * Index into beanList of the chosen template. Grid clicks change it, and restoring initialPic
     * sets it by matching titles.
     */
    public int selectedIndex = 0;
    /**
     * Record handed over through RepairedPicStore when the activity is started with JUMP_TYPE.
     * Once templates load, it restores the image count, the image and the selected template.
     */
    public RepairedPIC initialPic = null;
    /**
     * Number of images requested. The buttons keep it between 1 and maxCount, a template with
     * positive generateCount fixes it, and each image is charged separately.
     */
    public int imageCount = 1;
    public RepairedPIC historyPic = null;
    /**
     * Snapshot of imageCount taken when GenerateTask runs, so later changes to the counter do not
     * alter the task's records.
     */
    public int pendingImageCount;
    /**
     * Upper bound from the selected template's generateCount. It is 0 until such a template is
     * bound, and while it is 0 the add button cannot raise imageCount.
     */
    public int maxCount;

    /**
     * Request codes are 256 for the image picker, 257 for the camera and 258 for cropping. Picker
     * and camera results both go through startCrop, and only the crop result loads bitmaps, so
     * every image is cropped before editing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 256:
                if (resultCode == RESULT_OK && data != null) {
                    List<String> selectedItems = data.getStringArrayListExtra("selectItems");
                    // The assignment inside the condition stores the first selected path in
                    // templatePath before cropping starts.
                    if (!selectedItems.isEmpty() && !TextUtils.isEmpty(templatePath = selectedItems.get(0))) {
                        startCrop(templatePath);
                    }
                }
                break;
            case 257:
                if (resultCode == RESULT_OK && data != null) {
                    String filePath = data.getStringExtra("path");
                    templatePath = filePath;
                    startCrop(filePath);
                }
                break;
            case 258:
                if (resultCode == RESULT_OK && data != null) {
                    templatePath = data.getStringExtra("savePath");
                    if (!TextUtils.isEmpty(templatePath)) {
                        // The same file is decoded twice with 1000 and 1000 as size arguments,
                        // giving two separate Bitmap objects: originalBitmap for the editor and
                        // sourceBitmap for inpainting.
                        originalBitmap = BitmapUtils.decodeFileScaleList(templatePath, 1000, 1000, new ArrayList<>());
                        this.sourceBitmap = BitmapUtils.decodeFileScaleList(templatePath, 1000, 1000, new ArrayList<>());
                        // Replaces any earlier editor, so strokes made on a previous image are
                        // discarded.
                        setupDoodleView();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            // Both the prompt's pay button and the points row close the ad prompt if it is open
            // and open payment with PAY_TYPE 1.
            case R.id.bt_goPay:
            case R.id.ll_myIntegral: {
                if (adPromptDialog != null && adPromptDialog.isShowing()) {
                    adPromptDialog.dismissDialog();
                }
                openVipPayment();
                break;
            }
            // Rewarded ad path. onAdShown clears awaitingAdReward, onRewarded sets it, and
            // onAdClose submits the task only while it is still set, so closing an ad that gave no
            // reward submits nothing.
            case R.id.bt_playVedio:
                adPromptDialog.dismissDialog();
                adProgressDialog.setHintText("广告加载中...");
                adProgressDialog.show();
                AdManager.getInstance(this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onFailed() {
                        // Ad failed to load: nothing is submitted and the free-look flag is
                        // cleared.
                        adProgressDialog.hide();
                        freeLookShown = false;
                        backstageActive = true;
                    }

                    @Override
                    public void onAdShown() {
                        // While freeLookShown is true, msgResult shows successDialog instead of
                        // opening the result viewer.
                        freeLookShown = true;
                        awaitingAdReward = false;
                        adProgressDialog.hide();
                    }

                    @Override
                    public void onRewarded() {
                        // The diamond update is a network call, so it runs on its own thread; the
                        // points label is refreshed back on the UI thread once it returns.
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
                        awaitingAdReward = true;
                        adProgressDialog.hide();
                        dismissDialogs();
                    }

                    @Override
                    public void onAdClose() {
                        FloatingViewManager floatingViewManager = FloatingViewManager.getInstance();
                        // Reattaches the floating view to this activity when the ad closes, before
                        // any submission starts.
                        floatingViewManager.attachTo(AIRenovationActivity.this);

                        if (awaitingAdReward) {
                            awaitingAdReward = false;
                            freeLookShown = false;
                            try {
                                submitRenovation();
                            } catch (IOException e) {
                                Message message = uiHandler.obtainMessage();
                                message.obj = e.getMessage();
                                message.what = msgFailed;
                                uiHandler.sendMessage(message);
                                e.printStackTrace();
                            } catch (JSONException e) {
                                Message message = uiHandler.obtainMessage();
                                message.obj = e.getMessage();
                                message.what = msgFailed;
                                uiHandler.sendMessage(message);
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            case R.id.but_ok: {
                // Inpainting the daubed areas is VIP-only. Other users are sent to payment with
                // PAY_TYPE 0 and the slide-in animation.
                if (!UserSessionManager.getCurrentUser().getVip()) {
                    Intent intent = new Intent(AIRenovationActivity.this, PayVipActivity.class);
                    intent.putExtra("PAY_TYPE", 0);
                    intent.putExtra("extra_order_from", "房屋设计");
                    this.startActivity(intent);
                    overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                } else {
                    if (doodleView.hasDoodle()) {
                        okButton.setVisibility(View.GONE);
                        loadingDialog.showDialog();
                        if (doodleView != null) {
                            // Saving with type 0 routes onSaved to the inpaint path. The loading
                            // dialog stays up until msgInpaintDone, or the inpaint error handler,
                            // dismisses it, and the error handler also shows the OK button again.
                            doodleView.prepareSave();
                            doodleView.isTouching = false;
                            doodleView.save(0, 0);
                        }
                    } else {
                        ToastUtils.showToastInApp("请先进行涂抹~");
                    }
                }
                break;
            }
            case R.id.cli_album: {
                if (pickerPopup != null) {
                    pickerPopup.show(view);
                }
                break;
            }
            case R.id.cli_daub:
                switchEditTool(0);
                break;
            case R.id.cli_edit: {
                // Hands the current template and image to AIPaintingActivity. The settings travel
                // in a RepairedPIC through the RepairedPicStore singleton and the path travels as
                // TEMPLATE_PATH; without a loaded template only the path is passed.
                Intent intent = new Intent(this, AIPaintingActivity.class);
                WordArtBean wordArtBean = null;
                if (beanList != null && selectedIndex < beanList.size() && beanList.get(selectedIndex) != null) {
                    wordArtBean = beanList.get(selectedIndex);
                }
                if (wordArtBean != null) {
                    intent.putExtra("JUMP_TYPE", 0);
                    RepairedPIC repairedPIC = new RepairedPIC();
                    if (templatePath != null) {
                        // The image is copied into temp_pic under a millisecond-stamped name;
                        // onDestroy deletes that folder recursively.
                        File tempFile = new File(FileUtil.getExternalOrInternalDir("temp_pic"), System.currentTimeMillis() + ".png");
                        String tempPath = tempFile.getAbsolutePath();
                        FileUtil.copyFile(templatePath, tempPath);
                        repairedPIC.setOriginal_path(tempPath);
                    }
                    repairedPIC.setControlNet(wordArtBean.controlNet);
                    repairedPIC.setResourceType(4);
                    repairedPIC.setDescribe(wordArtBean.keyWords);
                    repairedPIC.setNegative_prompt(wordArtBean.negativePrompt);
                    repairedPIC.setSyncImage(wordArtBean.needMasterImage);
                    if (!TextUtils.isEmpty(wordArtBean.model)) {
                        try {
                            // The model JSON is stored whole as the model id and its name field
                            // separately. Malformed JSON leaves both unset.
                            JSONObject jsonObject = new JSONObject(wordArtBean.model);
                            repairedPIC.setModelId(jsonObject.toString());
                            repairedPIC.setModelName(jsonObject.optString("name"));
                        } catch (JSONException ignored) {
                        }
                    }
                    Gson gson2 = new Gson();
                    List<String> loraNames = new ArrayList<>();
                    List<String> loraWeights = new ArrayList<>();
                    try {
                        // lora is a JSON array of objects with name and rate. For
                        // [{"name":"a","rate":"0.8"}] the tag name becomes ["a"], the lora rate
                        // ["0.8"], and the lora id the array text.
                        if (wordArtBean.lora != null) {
                            JSONArray loraArray = new JSONArray(wordArtBean.lora);
                            for (int k = 0; k < loraArray.length(); k++) {
                                JSONObject item = loraArray.getJSONObject(k);
                                loraNames.add(item.optString("name"));
                                loraWeights.add(item.optString("rate"));
                            }
                            repairedPIC.setTagName(gson2.toJson(loraNames));
                            repairedPIC.setLoraRate(gson2.toJson(loraWeights));
                            repairedPIC.setLoralId(loraArray.toString());
                        }
                    } catch (JSONException ignored) {
                    }
                    // The receiving activity reads this record from the store.
                    RepairedPicStore.getInstance().setRepairedPic(repairedPIC);
                }
                intent.putExtra("TEMPLATE_PATH", templatePath);
                startActivity(intent);
                break;
            }
            case R.id.cli_erase:
                switchEditTool(2);
                break;
            case R.id.cli_line:
                switchEditTool(1);
                break;
            case R.id.cli_make2: {
                // Checks run in order and the first match wins: phone binding for one channel
                // value read from manifest meta-data, a one-time binding dialog for another
                // channel, a binding prompt for VIP users without a phone, the busy hint while
                // AppConfig.isOfflineCacheEnabled is true, and only then the points check and
                // submission.
                String phone = UserSessionManager.getCurrentUser().getPhoneNumber();
                String channel = AppUtil.getMetaDataString("UMENG_CHANNEL");
                boolean isHuawei = channel.equals("huawei");
                if (TextUtils.isEmpty(phone) && isHuawei) {
                    OneKeyLoginUtil.startOneKeyLogin(this);
                    return;
                } else if (channel.equals("toutiao") && TextUtils.isEmpty(phone) && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {
                    AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", false);
                    new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onDismiss() {
                            OneKeyLoginUtil.startOneKeyLogin(AIRenovationActivity.this);
                        }
                    }, 0).show();
                    return;
                } else if (UserSessionManager.isVip() && TextUtils.isEmpty(phone) && AppConfig.isShowTutorialEnabled && AppPrefs.getInstance().getBoolean("BIND_PHONE")) {
                    new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onDismiss() {
                            OneKeyLoginUtil.startOneKeyLogin(AIRenovationActivity.this);
                        }
                    }, AppConfig.tempCounter).show();
                    return;
                } else if (AppConfig.isOfflineCacheEnabled) {
                    if (hintDialog != null) {
                        hintDialog.show();
                    }
                } else {
                    // Cost is charged per image: with 10 points per image and imageCount 3, 10 +
                    // 10 * 2 = 30. It is compared with the user's diamonds, and a shortfall opens
                    // the ad-or-pay prompt instead of submitting.
                    int costPoints = UserSessionManager.isVip() ? toolboxInfo.getCostPoints() : toolboxInfo.getNotVipCostPoints();
                    if (imageCount > 1) {
                        costPoints = costPoints + costPoints * (imageCount - 1);
                    }
                    if (costPoints <= UserSessionManager.getCurrentUser().getDiamonds()) {
                        try {
                            submitRenovation();
                        } catch (IOException e) {
                            Message message = uiHandler.obtainMessage();
                            message.obj = e.getMessage();
                            message.what = msgFailed;
                            uiHandler.sendMessage(message);
                            e.printStackTrace();
                        } catch (JSONException e) {
                            Message message = uiHandler.obtainMessage();
                            message.obj = e.getMessage();
                            message.what = msgFailed;
                            uiHandler.sendMessage(message);
                            e.printStackTrace();
                        }
                    } else {
                        showAdOrPayPrompt(costPoints);
                    }
                }
                DebugLog.info("but_make");
                break;
            }
            case R.id.cli_recall:
                if (doodleView != null) {
                    doodleView.undo();
                }
                break;
            // Reset button: brings back the album picker and hides the size bar and OK button. The
            // rest runs only when an editor exists.
            case R.id.cli_top_5:
                albumLayout.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.GONE);
                if (okButton.getVisibility() == View.VISIBLE) {
                    okButton.setVisibility(View.GONE);
                }

                if (doodleView != null) {
                    toolMode = -1;
                    daubText.setSelected(false);
                    lineText.setSelected(false);
                    eraseText.setSelected(false);
                    daubIcon.setSelected(false);
                    lineIcon.setSelected(false);
                    eraseIcon.setSelected(false);
                    // With doodleView null, switchEditTool, submitRenovation and the doodle
                    // listeners all treat the screen as having no image.
                    doodleView = null;
                    beforeImagePath = null;
                    templatePath = null;
                    repairContainer.removeAllViews();
                }
                break;
            case R.id.iv_add: {
                // maxCount comes from the selected template's generateCount; the count text is
                // refreshed even when the limit stops the increase.
                if (imageCount < maxCount) {
                    imageCount++;
                }
                countText.setText(String.valueOf(imageCount));
                updatePointsCost();
                break;
            }
            case R.id.iv_back: {
                finish();
                break;
            }
            case R.id.iv_dialog_close:
                adPromptDialog.dismissDialog();
                break;
            case R.id.iv_reduce: {
                // The count never drops below 1.
                if (imageCount > 1) {
                    imageCount--;
                }
                countText.setText(String.valueOf(imageCount));
                updatePointsCost();
                break;
            }
            case R.id.iv_vip: {
                Intent intent = new Intent(AIRenovationActivity.this, PayVipActivity.class);
                intent.putExtra("PAY_TYPE", 0);
                intent.putExtra("extra_order_from", "房屋设计");
                this.startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            }
            case R.id.tv_alumselect: {
                if (pickerPopup != null) {
                    pickerPopup.hide();
                }
                // Gallery picker limited to one still image, no camera and no GIFs. The
                // painting-source button below uses the same request code with source type 1.
                ImagePicker.getInstance().setTitle("").setShowCamera(false).setShowImage(true).setShowVideo(false).filterGif(true).setSelectLimit(1).setSourceType(0).setImageLoader(new GlideImageLoader()).start(this, 256, null);
                break;
            }
            case R.id.tv_camera: {
                if (pickerPopup != null) {
                    pickerPopup.hide();
                }
                // Camera result returns a file path under request code 257.
                Intent cameraIntent = new Intent(AIRenovationActivity.this, CameraActivity.class);
                cameraIntent.putExtra("extra_camera_id", 0);
                cameraIntent.putExtra("extra_show_outline", false);
                startActivityForResult(cameraIntent, 257);
                break;
            }
            case R.id.tv_cancel: {
                if (pickerPopup != null) {
                    pickerPopup.hide();
                }
                break;
            }
            case R.id.tv_detail: {
                // Builds one cost row per requested image and shows them in the points dialog.
                if (pointsDialog != null && toolboxInfo != null) {
                    List<PointsNumberInfo> pointsInfoList = new ArrayList<>();
                    if (UserSessionManager.isVip()) {
                        String payload = AppConfig.encryptedPayload;
                    } else {
                        toolboxInfo.getNotVipCostPoints().intValue();
                    }
                    for (int i = 0; i < imageCount; i++) {
                        // The first image always uses the configured cost; later images fall back
                        // to AppConfig.maxRewardTimes when the configured cost is 0. With a
                        // non-VIP cost of 0 and three images, that column reads 0, maxRewardTimes,
                        // maxRewardTimes.
                        int costPoints = (i == 0 || toolboxInfo.getNotVipCostPoints() != 0) ? toolboxInfo.getNotVipCostPoints() : AppConfig.maxRewardTimes;
                        int costPoints2 = (i == 0 || toolboxInfo.getCostPoints() != 0) ? toolboxInfo.getCostPoints() : AppConfig.maxRewardTimes;
                        pointsInfoList.add(new PointsNumberInfo("生成画作", costPoints, costPoints2));
                    }
                    pointsDialog.showWithPoints(pointsInfoList);
                }
                break;
            }
            case R.id.tv_painting: {
                if (pickerPopup != null) {
                    pickerPopup.hide();
                }
                ImagePicker.getInstance().setTitle("").setShowCamera(false).setShowImage(true).setShowVideo(false).filterGif(true).setSelectLimit(1).setSourceType(1).setImageLoader(new GlideImageLoader()).start(this, 256, null);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Starts generation in two steps: it clears input_image in the first controlNet arg, then asks
     * the DoodleView to save with type 1, and onSaved fills input_image with the current image and
     * runs GenerateTask. It does nothing while AppConfig.isOfflineCacheEnabled is true, and shows
     * a toast when there is no editor or no template at selectedIndex.
     */
    public final void submitRenovation() throws IOException, JSONException {
        if (!AppConfig.isOfflineCacheEnabled) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            if (doodleView != null) {
                if (selectedIndex >= beanList.size()) {
                    ToastUtils.showToastInApp("资源模板加载失败~");
                    return;
                }
                // WordArtBean keeps controlNet as JSON text, so it is parsed, edited and written
                // back as a string.
                JSONObject controlNetObj = new JSONObject(beanList.get(selectedIndex).controlNet);
                JSONArray argsArray = controlNetObj.getJSONArray("args");
                argsArray.optJSONObject(0).put("input_image", "");
                beanList.get(selectedIndex).controlNet = controlNetObj.toString();
                DebugLog.info("传入controlNetJson----" + beanList.get(selectedIndex).controlNet);
                doodleView.isTouching = false;
                doodleView.save(1, 0);
            } else {
                ToastUtils.showToastInApp("请先上传图片~");
            }
        }
    }

    /**
     * Closes whichever progress dialogs are showing. Used on result, failure, sensitive-word
     * rejection and ad reward.
     */
    public final void dismissDialogs() {
        if (backstageDialog != null && backstageDialog.isShowing()) {
            backstageDialog.hide();
        }
        if (completeDialog != null && completeDialog.isDialogShowing()) {
            completeDialog.dismissDialog();
        }
    }

    /**
     * Picks the house-design toolbox entry, takes any records handed over through
     * RepairedPicStore, builds views and dialogs, and then fetches templates on the thread pool.
     * Views exist before the fetch starts because the loaded message touches adapter and
     * recyclerView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_bg));
        setContentView(R.layout.act_renovation);
        // The loop stops at the first entry whose type matches.
        if (AppConfig.toolboxList != null) {
            for (int i = 0; i < AppConfig.toolboxList.size(); i++) {
                if (AppConfig.toolboxList.get(i).getType().equals("TYPE_AI_HOUSE")) {
                    toolboxInfo = AppConfig.toolboxList.get(i);
                    break;
                }
            }
        }
        if (toolboxInfo == null) {
            ToastUtils.showToastInApp("初始化失败");
            finish();
        }
        inflater = LayoutInflater.from(this);
        // A JUMP_TYPE extra marks a start from a saved record. The store is cleared right after
        // reading, so the handed-over records are consumed once.
        int intExtra = getIntent().getIntExtra("JUMP_TYPE", -1);
        if (intExtra != -1) {
            initialPic = RepairedPicStore.getInstance().getRepairedPic();
            historyPic = RepairedPicStore.getInstance().getOtherPic();
            RepairedPicStore.getInstance().clearRepairedPic();
            RepairedPicStore.getInstance().clearOtherPic();
        }
        initViews();
        initDialogs();
        // Network type 0 skips the fetch, so the grid stays empty and no template can be
        // submitted.
        if (NetworkUtil.getNetworkType() == 0) {
            ToastUtils.showToastInApp("请检查网络后重试~");
        } else {
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String wordArtsStr = MeituApi.getInstance().getWordArtTemplate("房屋设计");
                        // An empty response sends no message, leaving beanList empty without a
                        // failure toast.
                        if (!TextUtils.isEmpty(wordArtsStr)) {
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<WordArtBean>>() {
                            }.getType();
                            List<WordArtBean> wordArtList = gson.fromJson(wordArtsStr, type);
                            List<WordArtBean> filteredList = new ArrayList<>();
                            // Every template is copied unchanged into the list that is posted,
                            // logging its id and controlNet.
                            for (WordArtBean art : wordArtList) {
                                DebugLog.error("wordArtBean.getId() = " + art.id);
                                DebugLog.error("wordArtBean.getControlNet() = " + art.controlNet);
                                filteredList.add(art);
                            }
                            Message message = uiHandler.obtainMessage();
                            message.what = msgTemplatesLoaded;
                            message.obj = filteredList;
                            uiHandler.sendMessage(message);
                        }

                    } catch (AppException e) {
                        // An AppException from the fetch becomes the template-failure toast.
                        uiHandler.sendEmptyMessage(msgTemplatesFailed);
                    }
                }
            });
        }
    }

    /**
     * temp_pic holds crop outputs and the copies made for the edit screen, so it is deleted
     * recursively here. Pending uiHandler messages are then removed so none run after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FileUtil.delete(FileUtil.getExternalOrInternalDir("temp_pic"), true);
        Handler handler = uiHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (updateReceiver != null) {
            // Registered in initDialogs.
            unregisterReceiver(updateReceiver);
        }
    }

    /**
     * Looks up views and wires click listeners. It must run before initDialogs, which uses seekBar
     * and the count buttons.
     */
    public final void initViews() {
        findViewById(R.id.ll_myIntegral).setOnClickListener(this);
        pointsTipText = (TextView) findViewById(R.id.tv_points_tip);
        myIntegralText = (TextView) findViewById(R.id.tv_myIntegral);
        makeButton = (TextView) findViewById(R.id.but_make);
        pointsDetailText = (TextView) findViewById(R.id.tv_detail);
        pointsDetailText.setOnClickListener(this);
        countText = (TextView) findViewById(R.id.tv_current);
        countText.setText("" + imageCount);
        reduceButton = (ImageView) findViewById(R.id.iv_reduce);
        addButton = (ImageView) findViewById(R.id.iv_add);
        addButton.setOnClickListener(this);
        reduceButton.setOnClickListener(this);
        floatingLayout = (ConstraintLayout) findViewById(R.id.cli_floatig);
        bottomSheet = BottomSheetBehavior.from(findViewById(R.id.ctl_bottomsheet));
        findViewById(R.id.cli_edit).setOnClickListener(this);
        lineText = findViewById(R.id.tv_line);

        eraseText = findViewById(R.id.tv_erase);

        daubText = findViewById(R.id.tv_daub);
        daubIcon = findViewById(R.id.iv_daub);
        lineIcon = findViewById(R.id.iv_line);
        eraseIcon = findViewById(R.id.iv_erase);
        daubLayout = findViewById(R.id.cli_daub);
        eraseLayout = findViewById(R.id.cli_erase);
        recallLayout = findViewById(R.id.cli_recall);
        topLayout = findViewById(R.id.cli_top_5);
        lineLayout = findViewById(R.id.cli_line);
        lineLayout.setOnClickListener(this);
        eraseLayout.setOnClickListener(this);
        recallLayout.setOnClickListener(this);
        topLayout.setOnClickListener(this);
        daubLayout.setOnClickListener(this);

        okButton = (Button) findViewById(R.id.but_ok);
        okButton.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.seekBar_size);
        repairContainer = findViewById(R.id.ctl_repair_pic2);

        makeLayout = findViewById(R.id.cli_make2);
        makeLayout.setOnClickListener(this);
        // post runs after the pending layout pass, when the window position is known. The guard
        // keeps this measurement to the first time.
        if (locationX == 0 || locationY == 0) {
            floatingLayout.post(new Runnable() {
                @Override
                public void run() {
                    int[] floatingLayoutPosition = new int[2];
                    floatingLayout.getLocationInWindow(floatingLayoutPosition);
                    locationX = floatingLayoutPosition[0];
                    locationY = floatingLayoutPosition[1];
                }
            });
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        albumLayout = (ConstraintLayout) findViewById(R.id.cli_album);
        albumLayout.setOnClickListener(this);
    }

    /**
     * Builds a new backstage dialog on each call. Back sets backstageActive false and close sets
     * it true.
     */
    public final void showBackstageDialog(String processText) {
        backstageDialog = new PaintingsAdDialog(this, "后台处理", false, false, true, new PaintingsAdDialog.PaintingsAdListener() {
            @Override
            public void onBack() {
                backstageActive = false;
            }

            @Override
            public void onClose() {
                backstageActive = true;
            }
        });
        backstageDialog.setProcessText(processText);
        backstageDialog.show();
    }

    /**
     * Rebuilds the editor from originalBitmap: it empties the container, creates a DoodleView
     * whose callback routes saves by type, attaches a controller and touch detector, and adds the
     * view. The picker is hidden and the size bar shown even when originalBitmap is null, in which
     * case doodleView stays null.
     */
    public final void setupDoodleView() {
        albumLayout.setVisibility(View.GONE);
        repairContainer.removeAllViews();
        doodleView = null;
        seekBar.setVisibility(View.VISIBLE);
        if (originalBitmap != null) {
            doodleView = new DoodleView(this, originalBitmap, new DoodleCallback() {
                // Runs on its own thread. inpaintImage receives the saved doodle bitmap and
                // sourceBitmap and returns a base64 image; success goes to msgInpaintDone, while
                // failure closes the loading dialog, shows OK again and toasts on the UI thread.
                private void repairBitmap(Bitmap bitmap) {
                    try {
                        final Bitmap repairedBitmap = BitmapUtils.decodeBase64Bitmap(MeituApi.getInstance().inpaintImage(bitmap, sourceBitmap));
                        Message message = uiHandler.obtainMessage();
                        message.what = msgInpaintDone;
                        message.obj = repairedBitmap;
                        uiHandler.sendMessage(message);
                    } catch (AppException e) {
                        runOnUiThread(() -> {
                            if (loadingDialog.isDialogShowing()) {
                                loadingDialog.dismissDialog();
                            }
                            okButton.setVisibility(View.VISIBLE);
                            ToastUtils.showToastInApp(e.getMessage());
                        });
                        e.printStackTrace();
                    }
                }

                // Type 0 comes from the OK button and inpaints the marked areas; any other type
                // comes from submitRenovation and starts generation.
                @Override
                public void onSaved(DoodleItem item, Bitmap bitmap, Runnable runnable, int type) {
                    doodleView.refresh();
                    if (type == 0) {
                        new Thread(() -> repairBitmap(bitmap)).start();
                    } else {
                        // The current image is written as JPEG into repaired_befor and becomes
                        // templatePath, the file sent to textToImage and deleted after a result.
                        File beforeFile = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png");
                        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, beforeFile.getPath());
                        DebugLog.info("擦除完毕,删除之前无用文件");
                        templatePath = beforeFile.getAbsolutePath();
                        // The image is embedded as base64 in the first controlNet arg, so the
                        // template's stored controlNet carries it until the task-created handler
                        // blanks it.
                        String base64Image = BitmapUtils.compressToBase64(bitmap);
                        try {
                            JSONObject controlNetObj = new JSONObject(beanList.get(selectedIndex).controlNet);
                            JSONArray argsArray = controlNetObj.getJSONArray("args");
                            argsArray.optJSONObject(0).put("input_image", base64Image);
                            beanList.get(selectedIndex).controlNet = controlNetObj.toString();
                            title = beanList.get(selectedIndex).getTitle();
                            // GenerateTask reads selectedIndex in its constructor on this thread,
                            // so the template is fixed before the pool runs the task.
                            ThreadPoolOperator.getInstance().execute(new GenerateTask(beanList.get(selectedIndex).controlNet));
                        } catch (JSONException e) {
                            Message message = uiHandler.obtainMessage();
                            message.obj = e.getMessage();
                            message.what = msgFailed;
                            uiHandler.sendMessage(message);
                            e.printStackTrace();
                        }
                    }
                }

                // Applies the size bar's value to the pen and to any selected item once the view
                // is ready.
                @Override
                public void onReady(DoodleItem item) {
                    doodleView.setSize(seekBar.getProgress());
                    if (doodleController.getSelectedItem() != null) {
                        doodleController.getSelectedItem().setSize(seekBar.getProgress());
                    }
                }
            });
            this.doodleController = new DoodleController(doodleView, null);
            DoodleTouchDetector touchDetector = new DoodleTouchDetector(this, doodleController);
            doodleView.setDefaultTouchDetector(touchDetector);
            doodleView.setDoodleViewTouchEventListen(this);
            // Erase mode survives a rebuild. Any other mode, including daub after an inpaint,
            // starts with NoOpPen, and msgInpaintDone sets BRUSH afterwards.
            if (toolMode == 2) {
                doodleView.setPen(PenType.ERASER);
            } else {
                doodleView.setPen(new NoOpPen());
            }
            // The default color is the rransparent resource, which daub mode also uses.
            doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
            if (doodleController.getSelectedItem() != null) {
                doodleController.getSelectedItem().setSize(seekBar.getProgress());
            }
            // Edit mode with a 2x zoomer is on until a tool is chosen; each tool turns edit mode
            // off.
            doodleView.setEditMode(true);
            doodleView.setZoomerEnabled(true);
            doodleView.setZoomerScale(2.0f);
            doodleView.setId(R.id.doodleView);
            repairContainer.addView(doodleView);
        }
    }

    /**
     * Registers the points receiver, creates the dialogs, wires the size bar and builds the
     * template grid. It finishes the activity when there is no current user.
     */
    public final void initDialogs() {
        updateReceiver = new AIRenovationActivity.UpdateNumberBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        // Unregistered in onDestroy.
        registerReceiver(updateReceiver, filter);
        pointsDialog = new PointsDialog(this);
        loadingDialog = new LoadingDialog2(this, "正在抹除,请稍候~", false, false, false);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 snaps back to 10, so the brush size is never 0; that setProgress
                // call re-enters this listener with 10.
                if (progress <= 0) {
                    seekBar.setProgress(10);
                } else if (doodleView != null) {
                    // Skips the update when the pen already has this size, which also covers the
                    // calls made from switchEditTool.
                    if ((int) doodleView.getSize() == progress) {
                        return;
                    }
                    doodleView.setSize(progress);
                    if (doodleController.getSelectedItem() != null) {
                        doodleController.getSelectedItem().setSize(progress);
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
        pickerPopup = new ImageSourcePopup(this);
        pickerPopup.setClickListener(this);
        // Templates are shown four per row.
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        adapter = new AIRenovationActivity.Adapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        hintDialog = new ExecuteDialog(this);
        // Confirming opens the result viewer on currentPic through PaintingCache, with free
        // download and free look enabled.
        successDialog = new PaintingStatusDialog(this, "画作制作成功，请前往历史记录中查看", false, false, true, new PaintingStatusDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                Intent mIntent1 = new Intent(AIRenovationActivity.this, UnlockPaintingsNewActivity.class);
                mIntent1.putExtra("LOOK_PAINTINGS_TYPE", 0);
                mIntent1.putExtra("SHOW_AGAIN", 1);
                List<RepairedPIC> listTemp = new ArrayList<>();
                listTemp.add(currentPic);
                PaintingCache.getInstance().setPaintings(listTemp);
                mIntent1.putExtra("type", 0);
                mIntent1.putExtra("FREE_DOWNLOAD", true);
                mIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent1.putExtra("FREE_LOOK", true);
                startActivity(mIntent1);
            }
        }, 0, null);
        // Both buttons set backstageActive true.
        completeDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {
            @Override
            public void onCancel() {
                backstageActive = true;
            }

            @Override
            public void onConfirm() {
                backstageActive = true;
            }
        });
        adProgressDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false, false, false);
        adPromptDialog = new PayOrAdDialog(this);
        adPromptDialog.setClickListener(this);
        queueDialog = new CommonDialog(this, "提示", "当前排队人数", new ActionCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {

            }
        });
        // No current user means the points and cost code below cannot read diamonds, so the screen
        // closes.
        if (UserSessionManager.getCurrentUser() == null) {
            ToastUtils.showToastInApp(getString(R.string.have_no_user_hint));
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Refreshes the cost and points labels each time the screen returns, for example after payment
     * or an ad.
     */
    @Override
    public void onResume() {
        super.onResume();
        updatePointsCost();
        onUserUpdated();
    }

    /**
     * Shows no dialog when the Floating_Window pref is on. Otherwise it shows completeDialog
     * unless the user is not VIP, a refresh is pending and the ad policy allows an ad, in which
     * case it shows the backstage dialog.
     */
    public final void showPaintingDialog() {
        if (!AppPrefs.getInstance().getBoolean("Floating_Window")) {
            DebugLog.info("showDialogPaintings");
            if (UserSessionManager.isVip() || !SessionState.isPendingRefresh || !AdDisplayPolicy.shouldShowAd()) {
                completeDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {
                    @Override
                    public void onCancel() {
                        backstageActive = true;
                    }

                    @Override
                    public void onConfirm() {
                        backstageActive = true;
                    }
                });
                completeDialog.showDialog();
            } else {
                showBackstageDialog("画作制作中...");
            }
        }
    }

    /**
     * The crop target is a millisecond-stamped file in temp_pic. The crop screen keeps the whole
     * image rather than forcing a square, and returns the file under request code 258.
     */
    public void startCrop(String imagePath) {
        File file = new File(FileUtil.getExternalOrInternalDir("temp_pic"), System.currentTimeMillis() + ".png");
        String s = file.getAbsolutePath();
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("path", imagePath);
        intent.putExtra("savePath", s);
        intent.putExtra("need_square", false);
        intent.putExtra("need_whole", true);
        startActivityForResult(intent, 258);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    /**
     * Waits, then opens the task socket on the thread pool and turns each listener callback into a
     * uiHandler message or a runOnUiThread update.
     */
    public final void pollTaskStatus() {
        DebugLog.info("开始获取结果-延迟");
        // VIP users start at once; others wait AppConfig.pendingTaskCount seconds, so a count of 3
        // gives 3000 ms.
        int delayTime = UserSessionManager.isVip() ? 0 : AppConfig.pendingTaskCount * 1000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 延时操作完成后执行的代码
                DebugLog.info("开始获取结果-延迟结束");
                // Handler() binds to the calling thread's looper; this is called from
                // handleMessage, so the delay runs on the main thread and the socket work is moved
                // off it here.
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        PaintTaskSocket.getInstance().start(AIRenovationActivity.this, taskId, new PaintTaskSocket.TaskListener() {
                            @Override
                            public void onQueued(int queueNumber, String paintingId) {
                                DebugLog.info("排队" + queueNumber);
                                // A queue position of 0 or less is not forwarded.
                                if (queueNumber > 0) {
                                    Message message = uiHandler.obtainMessage();
                                    message.what = msgQueuePosition;
                                    message.arg1 = queueNumber;
                                    uiHandler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onFailed(String errorMessage, String paintingId) {
                                Message message = uiHandler.obtainMessage();
                                message.obj = errorMessage;
                                message.what = msgFailed;
                                uiHandler.sendMessage(message);
                            }

                            @Override
                            public void onSuccess(TextToImagInfo result, String paintingId) {
                                // Drops a success for a task already handled, then records the id
                                // so the next repeat is dropped too.
                                if (!taskId.equals(lastTaskId)) {
                                    // The paintingId reported by the socket replaces taskId before
                                    // it is stored as lastTaskId and used by msgResult.
                                    taskId = paintingId;
                                    if (result.getSeed_list() != null && result.getSeed_list().size() > 0) {
                                        seed = result.getSeed_list().get(0);
                                    }

                                    lastTaskId = taskId;
                                    Message message = uiHandler.obtainMessage();
                                    message.what = msgResult;
                                    message.obj = result;
                                    uiHandler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onStarted(String paintingId) {
                                uiHandler.sendEmptyMessage(msgProcessing);
                            }

                            // Code 4375 marks the socket connection and switches completeDialog to
                            // its in-progress text.
                            @Override
                            public void onConnected() {
                                uiHandler.sendEmptyMessage(4375);
                            }

                            @Override
                            public void onPacking() {
                                // These two callbacks update the dialogs through runOnUiThread and
                                // not through uiHandler. removeCallbacksAndMessages in onDestroy
                                // therefore does not cancel them.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (completeDialog != null) {
                                            completeDialog.setProcessText("获取结果中");
                                            completeDialog.updateStatus(getString(R.string.paintings_msg));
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
                            public void onProgress(String message) {
                                AIRenovationActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (completeDialog != null) {
                                            completeDialog.setProcessText(message);
                                            completeDialog.updateStatus(getString(R.string.paintings_msg));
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
                        }, AppConfig.connectTimeoutSec);
                    }
                });
            }
        }, delayTime);
    }

    /**
     * Shows the total cost and whether the user can afford it. A per-image cost of 5 with 3 images
     * gives 15; a cost of 0 with 3 images adds AppConfig.maxRewardTimes twice, once for each image
     * after the first.
     */
    @SuppressLint("DefaultLocale")
    public final void updatePointsCost() {
        if (toolboxInfo != null) {
            int pointsCost = UserSessionManager.isVip() ? toolboxInfo.getCostPoints() : toolboxInfo.getNotVipCostPoints();
            if (imageCount > 1) {
                if (pointsCost > 0) {
                    pointsCost = imageCount * pointsCost;
                } else {
                    pointsCost = 0;
                    for (int i = 0; i < imageCount - 1; i++) {
                        pointsCost += AppConfig.maxRewardTimes;
                    }
                }
            }
            // The shortfall tip is shown only when the total exceeds the current diamonds.
            if (pointsCost <= UserSessionManager.getCurrentUser().getDiamonds()) {
                pointsTipText.setVisibility(View.GONE);
            } else {
                pointsTipText.setVisibility(View.VISIBLE);
            }
            // A total of 0 hides the cost text entirely.
            if (pointsCost > 0) {
                pointsDetailText.setVisibility(View.VISIBLE);
                pointsDetailText.setText(String.format("消耗%d积分", pointsCost));
            } else {
                pointsDetailText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects a tool on the current editor. Without an editor it toasts, and choosing the mode
     * already active does nothing.
     */
    public final void switchEditTool(int type) {
        if (doodleView == null) {
            ToastUtils.showToastInApp("请导入图片~");
            return;
        }
        if (type == this.toolMode) {
            return;
        }
        switch (type) {
            case 0: {
                if (doodleView != null) {
                    // Daub: size 50, manual repair on, brush in the rransparent color. These marks
                    // define the areas the OK button sends for inpainting.
                    seekBar.setProgress(50);
                    doodleView.setManualrepair(true);
                    doodleView.setPen(PenType.BRUSH);
                    doodleView.setEditMode(false);
                    // Strokes are cleared unless the previous tool was erase, so erasing part of a
                    // daub and returning keeps the rest.
                    if (this.lastMode != 2) {
                        doodleView.clear();
                    }
                    this.toolMode = 0;
                    daubText.setSelected(true);
                    lineText.setSelected(false);
                    eraseText.setSelected(false);
                    this.lastMode = 0;
                    daubIcon.setSelected(true);
                    lineIcon.setSelected(false);
                    eraseIcon.setSelected(false);
                    if (doodleView != null) {
                        doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
                        doodleView.setShape(DoodleShape.HAND_WRITE);
                    }
                }
                break;
            }
            case 1: {
                // Line: size 5, manual repair off, black brush.
                seekBar.setProgress(5);
                doodleView.setManualrepair(false);
                if (doodleView != null) {
                    doodleView.setPen(PenType.BRUSH);
                    doodleView.setEditMode(false);
                    this.lastMode = 1;
                    this.toolMode = 1;
                    daubText.setSelected(false);
                    lineText.setSelected(true);
                    eraseText.setSelected(false);
                    daubIcon.setSelected(false);
                    lineIcon.setSelected(true);
                    eraseIcon.setSelected(false);
                    if (doodleView != null) {
                        doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.black)));
                        doodleView.setShape(DoodleShape.HAND_WRITE);
                    }
                }
                break;
            }
            case 2: {
                if (doodleView != null) {
                    // Erase keeps the current size and swaps the pen for the eraser.
                    doodleView.setEditMode(false);
                    this.toolMode = 2;
                    this.lastMode = 2;
                    daubText.setSelected(false);
                    lineText.setSelected(false);
                    eraseText.setSelected(true);
                    daubIcon.setSelected(false);
                    lineIcon.setSelected(false);
                    eraseIcon.setSelected(true);
                    doodleView.setPen(PenType.ERASER);
                }

                break;
            }
        }
    }

    /**
     * Daub label, toggled together with the line and erase labels and the three icons.
     */
    public TextView daubText;

    /**
     * Shows the current user's diamond balance; called on resume, after an ad reward and from the
     * broadcast receiver.
     */
    @Override
    public void onUserUpdated() {
        myIntegralText.setText(String.format("%d", UserSessionManager.getCurrentUser().getDiamonds()));
    }

    /**
     * Opens payment with PAY_TYPE 1, the type used by the points row and the pay button; the VIP
     * buttons use 0.
     */
    public void openVipPayment() {
        Intent intent = new Intent(this, PayVipActivity.class);
        intent.putExtra("PAY_TYPE", 1);
        intent.putExtra("extra_order_from", "房屋设计");
        this.startActivity(intent);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    /**
     * Registered in initDialogs for its own action string and refreshes the points label on each
     * broadcast.
     */
    public class UpdateNumberBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
                onUserUpdated();
            }
        }
    }

    /**
     * Chooses the argument for the ad-or-pay prompt. When ads apply, a shortfall of 2 or less
     * passes true: needing 10 with 8 diamonds gives 2, so true, while 7 diamonds gives 3, so
     * false. Without ads it always passes false.
     */
    public final void showAdOrPayPrompt(int pointsRequired) {
        if (SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd()) {
            int difference = pointsRequired - UserSessionManager.getCurrentUser().getDiamonds();
            if (difference > 2) {
                adPromptDialog.showDialog(false);
                return;
            }
            adPromptDialog.showDialog(true);
            return;
        }
        adPromptDialog.showDialog(false);
    }

    /**
     * Set by onRewarded and consumed by onAdClose to submit once.
     */
    public boolean awaitingAdReward = false;
    /**
     * True from onAdShown until a rewarded ad closes or an ad fails.
     */
    public boolean freeLookShown = false;
    /**
     * Path of the image file being edited, set by the picker, camera, crop, inpaint result and
     * generation save. A task-created record copies it, and a result deletes the file.
     */
    public String templatePath = null;

    /**
     * Runs one generation request on the thread pool and hands the returned task ids to
     * handleTaskIds.
     */
    public class GenerateTask implements Runnable {
        public String controlNet = null;
        public String tag = null;
        public double similarity = 0.0;
        public WordArtBean bean;

        /**
         * Captures the template at selectedIndex and sets the activity's prompt from its keyWords.
         * An empty similarity leaves 0.0.
         */
        public GenerateTask(String controlNet) {
            this.bean = beanList.get(selectedIndex);
            prompt = bean.keyWords;
            this.controlNet = controlNet;
            if (!TextUtils.isEmpty(bean.similarity)) {
                this.similarity = Double.parseDouble(this.bean.similarity);
            }
        }

        /**
         * The progress dialog is shown on the UI thread while the network call runs here.
         */
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showPaintingDialog();
                }
            });
            try {
                currentBean = bean;
                // currentBean and pendingImageCount are set before the call, so the task-created
                // and result handlers read the values this task used.
                pendingImageCount = imageCount;
                String[] array = MeituApi.getInstance().textToImage(AIRenovationActivity.this, prompt, templatePath, false, 0, bean.enhance, similarity, bean.style, false, null, bean.negativePrompt, bean.model, bean.lora, false, false, controlNet, bean.needMasterImage, null, null, pendingImageCount, null, locationX, locationY, null, null, generating, prompt, null, true, toolboxInfo.getType());
                // Reached only when textToImage returns; an AppException skips it and posts
                // msgFailed instead.
                generating = false;
                handleTaskIds(array);
            } catch (AppException e) {
                Message message = uiHandler.obtainMessage();
                message.obj = e.getMessage();
                message.what = msgFailed;
                uiHandler.sendMessage(message);
                e.printStackTrace();
            }
        }
    }

    /** Pen that draws nothing; used before a drawing tool is chosen. */
    public class NoOpPen implements DoodlePen {
        public NoOpPen() {
        }

        @Override
        public void configure(DoodleElement element, Paint paint) {
        }

        @Override
        public void drawItem(Canvas canvas, DoodleItem item) {
        }

        /**
         * Returns the same instance; the pen holds no state to copy.
         */
        @Override
        public DoodlePen copy() {
            return this;
        }
    }

    /**
     * In daub mode the OK button appears when a stroke ends and is hidden while drawing, so
     * inpainting cannot start mid-stroke.
     */
    @Override
    public void onDoodleEnd() {
        if (doodleView != null && toolMode == 0) {
            okButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDoodleStart() {
        if (doodleView != null && toolMode == 0) {
            okButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessageReceived() {

    }

    /**
     * Holds the views of one template cell from paintings_item_layout6.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public RLRoundCorner roundCorner;
        public ImageView coverImage;
        public ImageView hotBadge;
        public TextView titleText;
        public ConstraintLayout itemLayout;
        public ImageView selectBadge;

        public Holder(View view) {
            super(view);
            roundCorner = view.findViewById(R.id.iv_rlrcorner);
            coverImage = (ImageView) view.findViewById(R.id.iv_paintings);
            titleText = (TextView) view.findViewById(R.id.tv_msg);
            itemLayout = (ConstraintLayout) view.findViewById(R.id.cli_pain);
            hotBadge = (ImageView) view.findViewById(R.id.iv_hot);
            selectBadge = view.findViewById(R.id.iv_select);
        }
    }

    /**
     * Binds beanList to the grid and applies the selected template's count rules when its cell is
     * bound.
     */
    public class Adapter extends RecyclerView.Adapter<Holder> {
        public Adapter() {
        }

        /**
         * The hot or new badge is hidden on the selected cell, where the select badge is shown
         * instead.
         */
        @Override
        @SuppressLint("UseCompatLoadingForDrawables")
        public void onBindViewHolder(Holder holder, @SuppressLint("RecyclerView") int position) {
            WordArtBean bean = beanList.get(position);
            if (bean.hot && selectedIndex != position) {
                holder.hotBadge.setImageResource(R.mipmap.iv_hot);
                holder.hotBadge.setVisibility(View.VISIBLE);
            } else if (bean.latest && selectedIndex != position) {
                holder.hotBadge.setImageResource(R.mipmap.iv_lora_new);
                holder.hotBadge.setVisibility(View.VISIBLE);
            } else {
                holder.hotBadge.setVisibility(View.GONE);
            }
            // Glide loads the cover with full disk caching; an empty url clears any pending load
            // so a recycled cell does not keep an older cover.
            if (!TextUtils.isEmpty(bean.url)) {
                GlideHelper.withContext(AppTu.getInstance()).load(bean.url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.iv_seat).into(holder.coverImage);
            } else {
                GlideHelper.withContext(AppTu.getInstance()).clear(holder.coverImage);
                holder.coverImage.setImageDrawable(null);
            }
            if (TextUtils.isEmpty(bean.title)) {
                holder.titleText.setVisibility(View.GONE);
            } else {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(bean.title);
            }

            // Binding the selected cell applies its generateCount. A positive value fixes
            // imageCount and hides both buttons; 3 gives three images.
            if (position == selectedIndex) {
                if (!TextUtils.isEmpty(bean.model)) {
                    try {
                        JSONObject modelData = new JSONObject(bean.model);
                        if (modelData.has("generateCount")) {
                            maxCount = modelData.getInt("generateCount");
                            if (maxCount > 0) {
                                imageCount = maxCount;
                                countText.setText("" + imageCount);
                                reduceButton.setVisibility(View.INVISIBLE);
                                addButton.setVisibility(View.INVISIBLE);
                            } else {
                                // A value of 0 or less is negated into a maximum: -4 gives
                                // maxCount 4, a count above 4 falls back to 1, and the buttons
                                // show unless the maximum is 1.
                                maxCount = -maxCount;
                                if (maxCount < imageCount) {
                                    imageCount = 1;
                                    countText.setText("" + imageCount);
                                }
                                if (maxCount == 1) {
                                    reduceButton.setVisibility(View.INVISIBLE);
                                    addButton.setVisibility(View.INVISIBLE);
                                } else {
                                    reduceButton.setVisibility(View.VISIBLE);
                                    addButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        updatePointsCost();
                    } catch (JSONException e) {
                    }
                }
                holder.selectBadge.setVisibility(View.VISIBLE);
                // The selected cell gets an 8-wide green border; the others get none.
                holder.roundCorner.borderWidth = 8;
                holder.roundCorner.borderColor = getResources().getColor(R.color.green);
            } else {
                holder.selectBadge.setVisibility(View.GONE);
                holder.roundCorner.borderWidth = 0;
            }

            // notifyDataSetChanged rebinds every cell, clearing the old selection's border and
            // applying the new template's count rules.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * Inflates one cell without attaching it, as RecyclerView requires.
         */
        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.paintings_item_layout6, viewGroup, false);
            return new AIRenovationActivity.Holder(view);
        }

        @Override
        public int getItemCount() {
            return beanList.size();
        }
    }

    /**
     * Main-thread dispatcher for every message code used in this class. Each message is dropped
     * once the weak reference to the activity is cleared.
     */
    public class ActivityHandler extends Handler {
        public WeakReference<AIRenovationActivity> activityRef;

        public ActivityHandler(AIRenovationActivity activityRef) {
            this.activityRef = new WeakReference<AIRenovationActivity>(activityRef);
        }

        /**
         * The broadcast intent is built for every message, but it is sent only by the result and
         * failure cases when the activity is not in the foreground.
         */
        @Override
        @SuppressLint("NotifyDataSetChanged")
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            AIRenovationActivity activity = activityRef.get();
            Intent broadcastIntent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
            if (activity != null) {
                switch (msg.what) {
                    case msgTemplatesLoaded:
                        // After loading, initialPic restores the image count (1 when not
                        // positive), reloads its image into the editor and selects the template
                        // whose title matches its paintings title.
                        beanList = (List<WordArtBean>) msg.obj;
                        if (initialPic != null) {
                            if (initialPic.getImage_count() > 0) {
                                imageCount = initialPic.getImage_count();
                            } else {
                                imageCount = 1;
                            }
                            countText.setText("" + imageCount);
                            initialPic.getControlNet();
                            if (!TextUtils.isEmpty(initialPic.getOriginal_path())) {
                                templatePath = initialPic.getOriginal_path();
                                originalBitmap = BitmapUtils.decodeFileScaleList(templatePath, 1000, 1000, new ArrayList<>());
                                sourceBitmap = BitmapUtils.decodeFileScaleList(templatePath, 1000, 1000, new ArrayList<>());
                                setupDoodleView();
                            }
                            for (int i = 0; i < beanList.size(); i++) {
                                if (beanList.get(i).getTitle().equals(initialPic.getPaintingsTitle())) {
                                    selectedIndex = i;
                                    break;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(selectedIndex);
                        break;
                    case msgTemplatesFailed:
                        ToastUtils.showToastInApp("资源模板加载失败~");
                        break;
                    case msgQueueSize: {
                        // obj must be an Integer queue size; only sizes above 0 show the dialog.
                        int size = (Integer) msg.obj;
                        if (size > 0) {
                            queueDialog.setContent("当前排队人数：" + size);
                            queueDialog.show();
                        }
                        break;
                    }
                    // Records the new task as a STARTED row before polling starts, so history
                    // lists it while it runs. A record handed in at launch is deleted first and
                    // the history refreshed.
                    case msgTaskCreated: {
                        taskId = (String) msg.obj;
                        savedImagePath = null;
                        if (historyPic != null && historyPic.getPaintingsId() != null) {
                            RepairedPicDao.getInstance().deleteSilently(historyPic.getPaintingsId());
                            HomeActivity.safeRefreshHistory();
                        }
                        RepairedPIC repairedPic = new RepairedPIC();
                        repairedPic.setCreateTime(System.currentTimeMillis());
                        repairedPic.setUpdateTime(System.currentTimeMillis());
                        repairedPic.setPaintingsStatus("STARTED");
                        repairedPic.setPaintingsId(taskId);
                        repairedPic.setResourceType(4);
                        repairedPic.setKeyWords(keyWords);

                        repairedPic.setNegative_prompt(null);
                        repairedPic.setControlNetType("Renovation");
                        repairedPic.setDescribe(prompt);
                        repairedPic.setImage_count(pendingImageCount);
                        repairedPic.setSyncImage(currentBean.needMasterImage);

                        if (currentBean != null) {
                            repairedPic.setSyncImage(currentBean.needMasterImage);

                            if (!TextUtils.isEmpty(currentBean.model)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(currentBean.model);
                                    repairedPic.setModelId(jsonObject.toString());
                                    repairedPic.setModelName(jsonObject.optString("name"));
                                } catch (JSONException ignored) {
                                }
                            }
                            String controlNetJsonString = currentBean.controlNet;
                            if (!TextUtils.isEmpty(controlNetJsonString)) {
                                try {
                                    JSONObject controlNetObj = new JSONObject(controlNetJsonString);
                                    JSONArray argsArray = controlNetObj.getJSONArray("args");
                                    JSONArray modifiedArgsArray = new JSONArray();
                                    // The same blanking runs again in msgResult. With several
                                    // args, init_img ends up holding the last arg's file, or null
                                    // when that arg has no decodable image.
                                    for (int j = 0; j < argsArray.length(); j++) {
                                        JSONObject entry = argsArray.getJSONObject(j);
                                        // getString throws when an arg has no input_image; the
                                        // catch then leaves the record's controlNet unset.
                                        String base64Image = entry.getString("input_image");
                                        Bitmap inputBitmap = BitmapUtils.decodeBase64Bitmap(base64Image);
                                        if (inputBitmap != null) {
                                            File initImgDir = FileUtil.getExternalOrInternalDir("repaired");
                                            String initImgFilename = System.currentTimeMillis() + ".jpg";
                                            File initImgFile = new File(initImgDir, initImgFilename);
                                            String initImgPath = initImgFile.getAbsolutePath();
                                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, inputBitmap, initImgPath);

                                            repairedPic.setInit_img(initImgPath);
                                        } else {
                                            repairedPic.setInit_img(null);
                                        }
                                        // These entries are the objects inside controlNetObj, so
                                        // blanking them here also blanks the text stored by
                                        // setControlNet; the image survives only as the init_img
                                        // file.
                                        entry.put("input_image", "");
                                        modifiedArgsArray.put(entry);
                                    }

                                    JSONObject updatedControlNetObj = new JSONObject();
                                    updatedControlNetObj.put("args", modifiedArgsArray);

                                    repairedPic.setControlNet(controlNetObj.toString());

                                } catch (JSONException ignored) {
                                }
                            }

                            Gson gson2 = new Gson();
                            List<String> loraNames = new ArrayList<>();
                            List<String> loraWeights = new ArrayList<>();

                            try {
                                if (currentBean.lora != null) {
                                    String loraJsonString = currentBean.lora;
                                    JSONArray loraArray = new JSONArray(loraJsonString);
                                    for (int l = 0; l < loraArray.length(); l++) {
                                        JSONObject item = loraArray.getJSONObject(l);
                                        loraNames.add(item.optString("name"));
                                        loraWeights.add(item.optString("rate"));
                                    }
                                    repairedPic.setTagName(gson2.toJson(loraNames));
                                    repairedPic.setLoraRate(gson2.toJson(loraWeights));
                                    repairedPic.setLoralId(loraArray.toString());
                                }
                            } catch (JSONException ignored) {
                            }
                        }
                        repairedPic.setPaintingsTitle("房屋设计—" + title);
                        repairedPic.setTitle("生成画作");
                        // The edit file is copied because msgResult deletes templatePath, while
                        // the records keep pointing at this copy.
                        if (templatePath != null) {
                            File tempFile = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png");
                            beforeImagePath = tempFile.getAbsolutePath();
                            FileUtil.copyFile(templatePath, beforeImagePath);
                            repairedPic.setOriginal_path(beforeImagePath);
                        } else {
                            beforeImagePath = null;
                            repairedPic.setOriginal_path(null);
                        }

                        // The row is inserted before polling so the socket's later updates have a
                        // row to change.
                        RepairedPicDao.getInstance().insertPic(repairedPic);
                        pollTaskStatus();
                        break;
                    }
                    // Replaces the edit image with the inpaint result, saves it as the new
                    // templatePath and rebuilds the editor with the brush active.
                    case msgInpaintDone: {
                        // Both fields now hold the same Bitmap, unlike the crop result, which
                        // decodes two.
                        sourceBitmap = (Bitmap) msg.obj;
                        originalBitmap = (Bitmap) msg.obj;
                        File tempFile = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png");
                        templatePath = tempFile.getAbsolutePath();
                        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, sourceBitmap, templatePath);
                        loadingDialog.dismissDialog();
                        setupDoodleView();
                        if (doodleView != null) {
                            doodleView.setPen(PenType.BRUSH);
                            doodleView.setEditMode(false);
                        }
                        break;
                    }
                    // Queue position from the socket goes to both dialogs as a waiting message.
                    case msgQueuePosition: {
                        int position = msg.arg1;
                        completeDialog.setProcessText("等待制作中");
                        completeDialog.updateStatus("排队制作中，您前面还有" + position + "位");
                        if (backstageDialog != null) {
                            backstageDialog.setHintText("排队制作中，您前面还有" + position + "位");
                        }
                        break;
                    }
                    // Stores the finished images and builds the SUCCESS record, then either hands
                    // it to the background receiver or shows it here.
                    case msgResult: {
                        dismissDialogs();
                        if (hintDialog != null && hintDialog.isShowing()) {
                            hintDialog.dismissDialog();
                        }
                        TextToImagInfo result = (TextToImagInfo) msg.obj;
                        // A null image list is turned into a failure message instead.
                        if (result.getImage_list() != null) {
                            File galleryDir = FileUtil.getExternalOrInternalDir("repaired");
                            // Each base64 image is saved to the repaired folder; the first is
                            // decoded only for its size, and savedImagePath keeps the first file.
                            List<String> savedPaths = FileUtil.saveBase64ImagesToFiles(result.getImage_list(), "ai_painting", galleryDir);
                            resultBitmap = null;
                            if (!savedPaths.isEmpty() && !result.getImage_list().isEmpty()) {
                                String base64Image = result.getImage_list().get(0);
                                resultBitmap = BitmapUtils.decodeBase64Bitmap(base64Image);
                                savedImagePath = savedPaths.get(0);
                            }
                            RepairedPIC repairedPic = new RepairedPIC();
                            repairedPic.setCreateTime(System.currentTimeMillis());
                            repairedPic.setUpdateTime(System.currentTimeMillis());

                            repairedPic.setPaintingsStatus("SUCCESS");
                            repairedPic.setPaintingsId(taskId);
                            repairedPic.setSeed(seed);
                            repairedPic.setResourceType(4);
                            repairedPic.setKeyWords(keyWords);
                            repairedPic.setImage_count(pendingImageCount);
                            repairedPic.setNegative_prompt(null);

                            // An additional image given as empty or as the text null is skipped.
                            if (!TextUtils.isEmpty(result.getAdditional_img()) && !result.getAdditional_img().equals("null")) {
                                Bitmap additionalBitmap = BitmapUtils.decodeBase64Bitmap(result.getAdditional_img());
                                File galleryDir2 = FileUtil.getExternalOrInternalDir("repaired");
                                String savedFilename = System.currentTimeMillis() + ".jpg";
                                File savedFile2 = new File(galleryDir2, savedFilename);
                                additionalImagePath = savedFile2.getAbsolutePath();
                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, additionalBitmap, additionalImagePath);
                            }
                            repairedPic.setDescribe(prompt);
                            if (currentBean != null) {
                                repairedPic.setSyncImage(currentBean.needMasterImage);
                                if (!TextUtils.isEmpty(currentBean.model)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(currentBean.model);
                                        repairedPic.setModelId(jsonObject.toString());
                                        repairedPic.setModelName(jsonObject.optString("name"));
                                    } catch (JSONException ignored) {
                                    }
                                }
                                String controlNetJsonString = currentBean.controlNet;
                                if (!TextUtils.isEmpty(controlNetJsonString)) {
                                    try {
                                        JSONObject controlNetObj = new JSONObject(controlNetJsonString);
                                        JSONArray argsArray = controlNetObj.getJSONArray("args");
                                        JSONArray modifiedArgsArray = new JSONArray();
                                        for (int j = 0; j < argsArray.length(); j++) {
                                            JSONObject entry = argsArray.getJSONObject(j);
                                            String base64Image = entry.getString("input_image");
                                            Bitmap inputBitmap = BitmapUtils.decodeBase64Bitmap(base64Image);
                                            if (inputBitmap != null) {
                                                File initImgDir = FileUtil.getExternalOrInternalDir("repaired");
                                                String initImgFilename = System.currentTimeMillis() + ".jpg";
                                                File initImgFile = new File(initImgDir, initImgFilename);
                                                String initImgPath = initImgFile.getAbsolutePath();
                                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, inputBitmap, initImgPath);

                                                repairedPic.setInit_img(initImgPath);
                                            } else {
                                                repairedPic.setInit_img(null);
                                            }
                                            entry.put("input_image", "");
                                            modifiedArgsArray.put(entry);
                                        }

                                        JSONObject updatedControlNetObj = new JSONObject();
                                        updatedControlNetObj.put("args", modifiedArgsArray);

                                        repairedPic.setControlNet(controlNetObj.toString());

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                Gson gson2 = new Gson();
                                List<String> loraNames = new ArrayList<>();
                                List<String> loraWeights = new ArrayList<>();

                                try {
                                    if (currentBean.lora != null) {
                                        String loraJsonString = currentBean.lora;
                                        JSONArray loraArray = new JSONArray(loraJsonString);
                                        for (int l = 0; l < loraArray.length(); l++) {
                                            JSONObject item = loraArray.getJSONObject(l);
                                            loraNames.add(item.optString("name"));
                                            loraWeights.add(item.optString("rate"));
                                        }
                                        repairedPic.setTagName(gson2.toJson(loraNames));
                                        repairedPic.setLoraRate(gson2.toJson(loraWeights));
                                        repairedPic.setLoralId(loraArray.toString());
                                    }
                                } catch (JSONException ignored) {
                                }
                            }
                            repairedPic.setControlNetType("Renovation");
                            if (beforeImagePath != null) {
                                repairedPic.setOriginal_path(beforeImagePath);
                            } else {
                                repairedPic.setOriginal_path(null);
                            }

                            repairedPic.setAdditional_img(additionalImagePath);

                            if (result.getMeta_data() != null) {
                                repairedPic.setMeta_data(result.getMeta_data());
                            }
                            repairedPic.setPaintingsTitle("房屋设计—" + title);
                            if (resultBitmap != null) {
                                repairedPic.setBitmap_width(resultBitmap.getWidth());
                                repairedPic.setBitmap_height(resultBitmap.getHeight());
                            }

                            Gson gson = new Gson();
                            // The record's image list is the JSON array of saved file paths, not
                            // the images themselves.
                            String listJson = gson.toJson(savedPaths);
                            repairedPic.setImage_list(listJson);

                            Bundle bundle = new Bundle();
                            bundle.putInt("status", 0);
                            bundle.putString("type", "文字转画作");
                            broadcastIntent.putExtras(bundle);

                            currentPic = repairedPic;
                            RepairedPicStore.getInstance().setRepairedPic(currentPic);

                            Context context = AppTu.getInstance().getAppContext();
                            // When the activity is not in the foreground, the result goes as an
                            // explicit broadcast to the app's BackstageReceiver. Otherwise the row
                            // is updated to SUCCESS here and shown through the floating view, the
                            // viewer or successDialog.
                            if (context != AIRenovationActivity.this && !AppUtil.checkForegroundState(AIRenovationActivity.this)) {
                                broadcastIntent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                                AppTu.getInstance().sendBroadcast(broadcastIntent, null);
                            } else {
                                // Width and height are 0 when no image could be decoded.
                                RepairedPicDao.getInstance().updatePaintingsInfo(taskId, resultBitmap != null ? resultBitmap.getWidth() : 0, resultBitmap != null ? resultBitmap.getHeight() : 0, "SUCCESS", null, additionalImagePath, "", listJson, null, currentPic.getMeta_data());
                                if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                    FloatingViewManager.getInstance().showRepairedPic(currentPic);
                                } else if (!freeLookShown) {
                                    Intent mIntent1 = new Intent(activity, UnlockPaintingsNewActivity.class);
                                    mIntent1.putExtra("LOOK_PAINTINGS_TYPE", 0);
                                    mIntent1.putExtra("SHOW_AGAIN", 1);
                                    List<RepairedPIC> listTemp = new ArrayList<>();
                                    listTemp.add(currentPic);
                                    PaintingCache.getInstance().setPaintings(listTemp);
                                    mIntent1.putExtra("type", 0);
                                    mIntent1.putExtra("FREE_DOWNLOAD", true);
                                    mIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mIntent1.putExtra("FREE_LOOK", true);
                                    activity.startActivity(mIntent1);
                                } else {
                                    successDialog.showDialog();
                                }
                                // Cleared so the next result does not reuse this path.
                                additionalImagePath = null;
                            }
                            backstageActive = false;
                        } else {
                            Message message = uiHandler.obtainMessage();
                            message.obj = "后台优化更新中,请稍后再试~";
                            message.what = msgFailed;
                            uiHandler.sendMessage(message);
                        }
                        // The edit file is deleted after every result; the records keep
                        // beforeImagePath instead.
                        if (!TextUtils.isEmpty(templatePath)) {
                            if (new File(templatePath).exists()) {
                                new File(templatePath).delete();
                            }
                        }
                        break;
                    }
                    // The socket reports that the task started, which switches the dialogs to
                    // their in-progress texts.
                    case msgProcessing: {
                        if (completeDialog != null) {
                            completeDialog.setProcessText("正在制作中");
                            completeDialog.updateStatus(getString(R.string.paintings_msg));
                        }
                        if (backstageDialog != null) {
                            if (SessionState.isPendingRefresh) {
                                backstageDialog.setHintText("看广告立即获得一次免费制作机会");
                            } else {
                                backstageDialog.setHintText("成为会员畅享专属特权");
                            }
                        }
                        break;
                    }
                    // Closes the progress dialogs and tells the user the input contained sensitive
                    // words.
                    case msgSensitiveWords:
                        dismissDialogs();
                        new CommonDialog(AIRenovationActivity.this, "", "您当前输入的内容包含敏感词，请检查后重新输入~", new ActionCallback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {

                            }
                        }).show();
                        break;
                    case 4375:
                        if (completeDialog != null) {
                            completeDialog.setProcessText("正在制作中");
                            completeDialog.updateStatus(getString(R.string.paintings_msg));
                        }
                        break;
                    // Stop and failure share this path: the floating view is removed and the
                    // dialogs closed.
                    case msgStopped:
                    case msgFailed: {
                        FloatingViewManager.getInstance().removeFloatingView();
                        dismissDialogs();
                        // Resetting this flag lets the make button submit again.
                        AppConfig.isOfflineCacheEnabled = false;
                        String errorMessage = (String) msg.obj;
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", 1);
                        bundle.putString("type", "文字转画作");
                        bundle.putString("taskId", taskId);
                        bundle.putString("Exception", errorMessage);
                        broadcastIntent.putExtras(bundle);
                        Context context = AppTu.getInstance().getAppContext();
                        // When the activity is not in the foreground, the failure goes to the
                        // background receiver; otherwise the row is marked FAILED and a fail
                        // dialog shown here.
                        if (context != AIRenovationActivity.this && !AppUtil.checkForegroundState(AIRenovationActivity.this)) {
                            broadcastIntent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                            AppTu.getInstance().sendBroadcast(broadcastIntent, null);
                        } else {
                            // savedImagePath is null here unless an earlier result set it after
                            // the task was created.
                            RepairedPicDao.getInstance().updatePathAndSize(taskId, savedImagePath, 0, 0, "FAILED");
                            if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                FloatingViewManager.getInstance().showMessage(taskId);
                            }
                            dismissDialogs();
                            FailDialog failDialog = new FailDialog(activity, "画作制作失败", errorMessage, new FailDialog.ActionListener() {
                                @Override
                                public void onClone() {

                                }

                                @Override
                                public void onBack() {

                                }

                            }, R.mipmap.iv_painting_fail, taskId, -1, "再画一张");
                            failDialog.showDialog();
                        }
                        backstageActive = false;
                        break;
                    }
                    default:
                        break;
                }
            }

        }
    }
}
