/*
 * Runs the image-extend screen: it takes a saved painting handed over through RepairedPicStore,
 * shows one of its images, and lists extend options parsed from the template of the AI function
 * whose id is 5. When the user submits an option, control goes from onClick through
 * checkDiamondsAndGenerate and submitExtend to a GenerateTask on the thread pool. The task id from
 * that request comes back through onSubmitResult, and pollResult then follows the task over
 * PaintTaskSocket. Results from background threads arrive as Message codes in ActivityHandler,
 * which updates the lists, dialogs and RepairedPicDao records on the main thread. The static flag
 * AppConfig.isOfflineCacheEnabled is set when a request is sent and cleared in the handler's error
 * branch; while it is set, a tap on the make button only shows the wait dialog.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.ExtendInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.Infos.WordArtBean;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.nightmodel.NightModeInflater;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AdDisplayPolicy;
import com.obvetro.meitubao.utils.AppPrefs;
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
import com.obvetro.meitubao.utils.socket.PaintTaskSocket;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.ui.PaintingsAdDialog;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PointsDialog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for its own views and also for the buttons inside
 * diamondDialog, because initDialogsAndList hands `this` to that dialog. It also receives
 * MessageListener callbacks; onUserUpdated is the one that does work.
 */
public class AIExtendActivity extends BaseActivity implements View.OnClickListener, MessageListener {

    public ImageView iv_bitmap;
    public ConstraintLayout cli_make;
    public RecyclerView recy_extend;
    public LayoutInflater inflater;
    public TextView tv_myIntegral;
    public TextView consume;
    public String keyWords;     //关键字
    public String describe;
    public String seed;
    public String taskId;   //后台任务ID
    /**
     * Number of images requested from textToImage. The same value is written into the STARTED and
     * SUCCESS records.
     */
    public int imageCount = 1;
    public String extendTitle;
    public String repairedImagePath;
    public PaintingStatusDialog successDialog;
    public String localPath = null;
    /**
     * Several of these codes share values: msgGenerate equals msgDismiss, msgQueueHint equals
     * msgQueueSize, msgNoResource equals msgSuccess, and msgFailure equals msgError. A message
     * sent under either name of a pair lands in the same handler branch, so a new code must not
     * reuse one of these values unless it should share that branch.
     */
    public final int msgCode321 = 321;
    public final int msgInit = 0x100;
    public final int msgRetry = 0x101;
    public final int msgDismiss = 0x102;
    public final int msgPreview = 0x105;
    public final int msgGenerate = 0x102;
    public final int msgQueueSize = 0x106;
    public final int msgQueueHint = 0x106;
    public final int msgSuccess = 0x107;
    public final int msgNoResource = 0x107;
    public final int msgError = 0x108;
    public final int msgFailure = 0x108;
    public final int msgTaskStarted = 0x109;
    public final int msgProgress = 0x111;
    public final int msgStart = 0x112;
    public final int msgReserved = 0x113;
    public final int msgAiFailed = 0x116;
    /**
     * Created during field initialisation, which happens on the main thread, so the handler runs
     * its messages on the main looper. Pool threads, socket callbacks and ad callbacks post their
     * results here.
     */
    public final ActivityHandler uiHandler = new ActivityHandler(this);
    /**
     * The literal string "null" is a sentinel that no real task id matches. Because of it, the
     * first success callback for any task passes the comparison in onSuccess; after that,
     * lastTaskId holds the id that has already been handled.
     */
    public String lastTaskId = "null";
    public boolean generating = false;
    public PaintingStatusDialog tipDialog;
    public AdProgressDialog adProgressDialog;
    public PayOrAdDialog diamondDialog;
    public PointsDialog pointsDialog;
    public CommonDialog queueDialog;
    public boolean busy = false;
    public ConstraintLayout cli_floatig;
    public UpdateNumberBroadcast updateReceiver;
    public Bitmap resultBitmap;
    public String additionalImagePath;
    public List<WordArtBean> wordArtList = new ArrayList<>();
    public final int requestCode = 100;
    public TextView tv_points_tip;
    public boolean isPaid = false;
    public boolean isVip = false;
    /**
     * The painting this screen extends. Its prompt, model and face settings are copied into the
     * request and into both database records. onCreate finishes the screen when the store did not
     * supply one.
     */
    public RepairedPIC sourcePic = null;
    public List<ExtendInfo> extendList = new ArrayList<>();
    public List<AIFunctionInfo> functionList = new ArrayList<>();
    public ExtendAdapter adapter = new ExtendAdapter();
    /**
     * Window coordinates of cli_floatig, captured in onResume after layout and passed to
     * textToImage. A value of 0 in either one makes onResume measure them again.
     */
    public int offsetX, offsetY;
    public ExtendInfo selectedExtend;
    /**
     * -1 means no option is chosen yet. An item tap sets selectedIndex together with
     * selectedExtend, so submitExtend's null check on selectedExtend also guarantees that
     * GenerateTask can index extendList with selectedIndex.
     */
    public int selectedIndex = -1;
    public final int msgLoadFunctions = 0x126;
    public final int msgLoadFailed = 0x127;
    /**
     * Set by the handler to the loaded function with id 5. GenerateTask stores the request JSON
     * and mask type on it, and the handler reads them back when it builds the STARTED and SUCCESS
     * records.
     */
    public AIFunctionInfo extendFunction = null;
    /**
     * Index into the painting's image_list JSON array, taken from the selectPositionItem extra.
     * The default is 0.
     */
    public int initialPosition = 0;
    public Bitmap previewBitmap;
    public final int msgBackstageProgress = 0x1117;
    public int maxSize = 2048;
    public RepairedPIC resultPic;
    /**
     * Decoded separately from previewBitmap, from the same file. submitExtend Base64-encodes this
     * bitmap into the request and saves it to a new file; previewBitmap is only displayed.
     */
    public Bitmap originalBitmap;
    /**
     * Set by onRewarded and cleared by onAdShown. onAdClose submits the extend only when it is
     * true, so closing an ad without a reward sends nothing.
     */
    public boolean requesting = false;
    public RepairedPIC beforePic;
    /**
     * True from onAdShown until onAdClose. The success branch reads it to show successDialog
     * instead of launching the result viewer.
     */
    public boolean adWatched = false;
    public PaintingsAdDialog backstageDialog;
    /**
     * Path of the image being extended. submitExtend points it at a fresh copy of originalBitmap,
     * and the success branch deletes whatever file it names at that moment.
     */
    public String sourcePath = null;
    public ExecuteDialog waitDialog;

    @Override
    public void onMessageReceived() {

    }

    /**
     * Refreshes the diamond count label from the session user. It is called from onResume, from
     * the update broadcast and after each background diamond update, always on the main thread.
     */
    @Override
    public void onUserUpdated() {
        tv_myIntegral.setText(String.format("%d", UserSessionManager.getCurrentUser().getDiamonds()));
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {    //根据id识别是哪个按钮
            case R.id.bt_goPay:
            case R.id.ll_myIntegral:    //跳转到VIP会员页面
                // Both ids close the price dialog if it is open before opening the VIP page with
                // PAY_TYPE 1. The iv_vip case below opens the same page with PAY_TYPE 0.
                if (diamondDialog != null && diamondDialog.isShowing()) {
                    diamondDialog.dismissDialog();
                }
                openVipPage();
                break;
            case R.id.iv_vip:
                Intent intent = new Intent(AIExtendActivity.this, PayVipActivity.class);
                intent.putExtra("PAY_TYPE", 0);
                intent.putExtra("extra_order_from", "图片扩展");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            case R.id.bt_playVedio:    //加载激励广告
                diamondDialog.dismissDialog();
                // Rewarded-ad flow: onAdShown marks adWatched, onRewarded starts a diamond update
                // and sets requesting, and onAdClose submits the extend when requesting is set.
                // onFailed only hides the progress dialog and leaves no request pending.
                adProgressDialog.setHintText("广告加载中...");
                adProgressDialog.show();
                //显示激励广告
                AdManager.getInstance(this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onFailed() {
                        adWatched = false;
                        busy = true;
                        adProgressDialog.hide();
                    }

                    @Override
                    public void onAdShown() {
                        adWatched = true;
                        requesting = false;
                        adProgressDialog.hide();
                    }

                    @Override
                    public void onRewarded() {
                        // The balance update is a blocking network call, so it runs on a plain
                        // thread and passes -2 with the ad label. The label refresh hops back with
                        // runOnUiThread because views may only be touched on the main thread.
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

                        // Marks the reward as earned so that the close callback will submit. It
                        // also clears the progress dialog and any generation dialogs that are
                        // still showing.
                        requesting = true;
                        adProgressDialog.hide();
                        dismissDialogs();
                    }

                    @Override
                    public void onAdClose() {
                        FloatingViewManager.getInstance().attachTo(AIExtendActivity.this);
                        //激励广告关闭时的回调
                        adWatched = false;
                        if (requesting) {
                            // Submission waits for the close callback. Checked failures are turned
                            // into msgError messages so the handler's failure branch can clear the
                            // busy flag and show the failure dialog, just as it does for network
                            // errors.
                            try {
                                //开始请求
                                submitExtend();

                            } catch (IOException e) {

                                Message message = uiHandler.obtainMessage();
                                message.obj = e.getMessage();
                                message.what = msgError;
                                uiHandler.sendMessage(message);
                                e.printStackTrace();
                            } catch (JSONException e) {
                                Message message = uiHandler.obtainMessage();
                                message.obj = e.getMessage();
                                message.what = msgError;
                                uiHandler.sendMessage(message);
                                e.printStackTrace();

                            }
                        }
                    }
                });


                break;
            case R.id.cli_make2:

                // Phone-binding gate. When the channel from manifest meta-data is the first named
                // value, the phone is empty and the one-time pref is still true, the pref is
                // cleared before the dialog is shown, so that dialog appears once; dismissing it
                // starts one-key login. For the second named channel with no phone, one-key login
                // starts directly. A VIP without a phone, with the tutorial flag and the
                // BIND_PHONE pref set, gets the dialog with AppConfig.tempCounter. Every other
                // case goes on toward generation.
                String phone = UserSessionManager.getCurrentUser().getPhoneNumber();
                String channel = AppUtil.getMetaDataString("UMENG_CHANNEL");
                boolean isHuawei=channel.equals("huawei");
                if(channel.equals("toutiao") && TextUtils.isEmpty(phone) && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")){
                    AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING",false);
                    BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(AIExtendActivity.this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onDismiss() {
                            OneKeyLoginUtil.startOneKeyLogin(AIExtendActivity.this);
                        }
                    },0);
                    bindPhoneDialog.show();
                }else {

                    if(TextUtils.isEmpty(phone)&&isHuawei) {
                        // 调用一键登录接口
                        OneKeyLoginUtil.startOneKeyLogin(this);
                    }else {
                        if(UserSessionManager.isVip()&&TextUtils.isEmpty(phone)&&AppConfig.isShowTutorialEnabled&&AppPrefs.getInstance().getBoolean("BIND_PHONE")) {
                            BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(AIExtendActivity.this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                                @Override
                                public void onConfirm() {

                                }

                                @Override
                                public void onDismiss() {
                                    OneKeyLoginUtil.startOneKeyLogin(AIExtendActivity.this);
                                }
                            },AppConfig.tempCounter);
                            bindPhoneDialog.show();
                        }else {
                            // The flag is true from the moment submitExtend sends a request until
                            // the error branch clears it. While it is true, a tap shows the wait
                            // dialog instead of sending a second request.
                            if (AppConfig.isOfflineCacheEnabled) {
                                if (waitDialog != null) {
                                    waitDialog.show();
                                }
                            } else {
                                checkDiamondsAndGenerate();
                            }
                        }

                    }
                }

                break;
            case R.id.iv_back:        //返回按钮
                finish();
                break;
            case R.id.iv_dialog_close:    //关闭diamondDialog
                diamondDialog.dismissDialog();
                break;
        }
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_bg));
        setContentView(R.layout.act_extend);
        inflater = LayoutInflater.from(this);
        // Any JUMP_TYPE other than -1 means the caller stored paintings in RepairedPicStore. Both
        // entries are cleared right after they are read, so the store holds them for this hand-off
        // only.
        int jumpType = getIntent().getIntExtra("JUMP_TYPE", -1);
        if (jumpType != -1) {  //JUMP_TYPE不为-1时取出暂存的画作

            sourcePic = RepairedPicStore.getInstance().getRepairedPic();
            beforePic = RepairedPicStore.getInstance().getOtherPic();
            RepairedPicStore.getInstance().clearRepairedPic();
            RepairedPicStore.getInstance().clearOtherPic();
        }
         initialPosition = getIntent().getIntExtra("selectPositionItem", 0);

        if(sourcePic!=null){
            // When image_list is present it is a JSON array of paths. For example,
            // ["a.jpg","b.jpg"] with selectPositionItem 1 gives b.jpg. Otherwise the painting's
            // single path is used, but only if that file exists.
            if(!TextUtils.isEmpty(sourcePic.getImage_list())) {
                Gson gson = new Gson();
                List<String> images = gson.fromJson(sourcePic.getImage_list(), new TypeToken<List<String>>() {
                }.getType());
                sourcePath = images.get(initialPosition);
            }else {
                if (sourcePic.getPath() != null) {
                    File file = new File(sourcePic.getPath());
                    if (file.exists()) {
                        sourcePath = sourcePic.getPath();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        }else {
            finish();
        }
        // finish() only schedules closing, so bindViews and initDialogsAndList still run after it.
        // bindViews must come first, because initDialogsAndList puts a bitmap into iv_bitmap and
        // an adapter onto recy_extend. Any exception thrown during setup is swallowed here.
        bindViews();
        try {
            initDialogsAndList();
        } catch (Exception e) {

        }
    }

    /**
     * Looks up the views that the rest of the activity uses and registers this activity as their
     * click listener. The back button, the make button and the points row all go through onClick.
     */
    public final void bindViews() {
        //点击跳转开通页面
        findViewById(R.id.ll_myIntegral).setOnClickListener(this);
        tv_points_tip = (TextView) findViewById(R.id.tv_points_tip);
        tv_myIntegral = (TextView) findViewById(R.id.tv_myIntegral);
        cli_floatig = (ConstraintLayout) this.findViewById(R.id.cli_floatig);


        consume = (TextView) findViewById(R.id.tv_detail);
        consume.setOnClickListener(this);

        iv_bitmap = (ImageView) findViewById(R.id.iv_bitmap);
        recy_extend = (RecyclerView) findViewById(R.id.recy_extend);


        cli_make = (ConstraintLayout) findViewById(R.id.cli_make2);
        cli_make.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }
    /**
     * Shown instead of tipDialog for non-VIP users when ads are allowed. onProgress and onPacking
     * rewrite its hint and process text while the task runs. Its close and back buttons only
     * change busy.
     */
    public final void showBackstageDialog(String q) {

        backstageDialog = new PaintingsAdDialog(this, "后天处理", false, false, true, new PaintingsAdDialog.PaintingsAdListener() {
            @Override
            public void onClose() {
                busy = false;
            }

            @Override
            public void onBack() {
                busy = true;
            }

        });
        backstageDialog.setHintText(q);
        backstageDialog.show();
    }
    /**
     * Loads the list in two stages. A locally cached JSON list is parsed and posted to the handler
     * at once; then a network fetch runs on the pool and posts again, so the handler replaces the
     * list. isRequest records that no local copy existed. In that case a failed fetch, or two null
     * results, leaves nothing to show and the screen is finished through msgLoadFailed.
     */
    public final void loadFunctions() {
        //第一先从本地读取
        String localJSON = null;
        List  <AIFunctionInfo> functionList = new ArrayList<>();
        boolean isRequest = false;
        try {
            localJSON = ResourceFileConfig.getControlNetsFileName(this);

            if (TextUtils.isEmpty(localJSON)) {   //等待拉取

                isRequest = true;
            }else {
                JSONArray jsonArray0 = new JSONArray(localJSON);
                for(int  i=0;i<jsonArray0.length();i++) {
                    JSONObject jsonObject = jsonArray0.getJSONObject(i);
                    // Fields are read with opt* methods, so a missing key gives 0, an empty string
                    // or false instead of throwing. Only malformed JSON reaches the catch, which
                    // posts msgLoadFailed and closes the screen.
                    AIFunctionInfo aiFunctionInfo = new AIFunctionInfo(jsonObject.optInt("id"), jsonObject.optString("imageUrl"), jsonObject.optString("name"), jsonObject.optString("param"), jsonObject.optString("template"), jsonObject.optString("_instanceName"), jsonObject.optString("tip"), jsonObject.optString("tipUrl"),jsonObject.optBoolean( "syncImage"),jsonObject.optBoolean("faceRestore"),jsonObject.optBoolean( "faceEditor"),jsonObject.optBoolean( "enableMultiple"));
                    functionList.add(aiFunctionInfo);
                }

                Message message = uiHandler.obtainMessage();
                message.what = msgLoadFunctions;
                message.obj = functionList;
                uiHandler.sendMessage(message);
            }
        } catch (JSONException e) {
            uiHandler.sendEmptyMessage(msgLoadFailed);
        }

        boolean finalIsRequest = isRequest;
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                try {

                    // The first request passes an empty argument. If it returns null and there was
                    // no local list, the request is repeated with a fixed argument. If a local
                    // list was loaded and the first request returns null, nothing is posted and
                    // the local list stays.
                    List<AIFunctionInfo> functionList = MeituApi.getInstance().getAiFunctions("", AIExtendActivity.this);

                    if (functionList == null) {
                        if (finalIsRequest) {

                            functionList = MeituApi.getInstance().getAiFunctions("1589101373", AIExtendActivity.this);
                        }
                        if (functionList != null) {

                            Message message = uiHandler.obtainMessage();

                            message.what = msgLoadFunctions;
                            message.obj = functionList;
                            uiHandler.sendMessage(message);
                        }
                    } else {
                        Message message = uiHandler.obtainMessage();

                        message.what = msgLoadFunctions;
                        message.obj = functionList;
                        uiHandler.sendMessage(message);
                    }
                } catch (AppException e) {
                    // A network failure finishes the screen only when no local list was loaded.
                    if (finalIsRequest) {
                        uiHandler.sendEmptyMessage(msgLoadFailed);
                    }
                }
            }
        });
    }
    /**
     * Registers the count-update receiver that onDestroy unregisters, decodes the source image
     * twice, builds the reusable dialogs, sets up the 4-column option grid and starts loading the
     * functions. When there is no session user it shows a toast and finishes, but the lines after
     * that still run.
     */
    public final void initDialogsAndList() {
        updateReceiver = new UpdateNumberBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        registerReceiver(updateReceiver, filter);

        pointsDialog = new PointsDialog(this);
        previewBitmap = BitmapUtils.decodeSafeArgb(sourcePath);
        originalBitmap = BitmapUtils.decodeSafeArgb(sourcePath);
        iv_bitmap.setImageBitmap(previewBitmap);


        waitDialog = new ExecuteDialog(this);


        // Used only when the task succeeds after an ad was watched. Confirming caches resultPic in
        // PaintingCache and opens the viewer with the same extras as the direct launch in the
        // success branch.
        successDialog = new PaintingStatusDialog(this, "画作制作成功，请前往历史记录中查看", false, false, true, new PaintingStatusDialog.OnConfirmListener() {  //制作成功弹窗
            @Override
            public void onConfirm() {
                Intent intent = new Intent(AIExtendActivity.this, UnlockPaintingsNewActivity.class);
                intent.putExtra("LOOK_PAINTINGS_TYPE", 0);
                intent.putExtra("SHOW_AGAIN", 1);
                List<RepairedPIC> repairedPICList = new ArrayList<>();
                repairedPICList.add(resultPic);
                PaintingCache.getInstance().cacheList(repairedPICList);
                intent.putExtra("type", 0);
                intent.putExtra("FREE_DOWNLOAD", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("FREE_LOOK", true);
                startActivity(intent);
            }
        }, 0, null);
        // This instance is replaced in showGenerateDialog whenever the generation dialog is shown.
        // The progress callbacks update whichever instance the field holds at the time.
        tipDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {

            @Override
            public void onCancel() {

                busy = true;
            }

            @Override
            public void onConfirm() {

                busy = true;
            }


        });
        adProgressDialog = new AdProgressDialog(this, getString(R.string.progress_hint_backstage), false, false, false);
        diamondDialog = new PayOrAdDialog(this);
        diamondDialog.setClickListener(this);
        // The placeholder content is overwritten with the queue position each time msgQueueSize
        // arrives.
        queueDialog = new CommonDialog(this, "提示", "当前排队人数", new ActionCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {

            }
        });
        if (UserSessionManager.getCurrentUser() == null) {
            ToastUtils.showToastInApp(getString(R.string.have_no_user_hint));
            finish();
        }

        GridLayoutManager manager = new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false);
        recy_extend.setLayoutManager(manager);
        recy_extend.setAdapter(adapter);
        loadFunctions();


    }





    /**
     * When the Floating_Window pref is true, no dialog is shown here. Otherwise non-VIP users for
     * whom SessionState.isPendingRefresh and the ad policy both hold get the backstage dialog, and
     * everyone else gets a fresh tipDialog.
     */
    public final void showGenerateDialog() {   //显示正在作图的弹窗
        if (AppPrefs.getInstance().getBoolean("Floating_Window") == false) {
            if (!UserSessionManager.isVip() && SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd()) {
                showBackstageDialog("画作制作中...");
            } else {
                tipDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {

                    @Override
                    public void onCancel() {

                        busy = true;
                    }

                    @Override
                    public void onConfirm() {

                        busy = true;
                    }


                });
                tipDialog.showDialog();
            }
        }
    }

    /**
     * Both checks make this callable when neither dialog exists or neither is showing. It is
     * called from the ad reward, the error branch and the success branch.
     */
    public final void dismissDialogs() {   //关闭正在作图的弹窗
        if (backstageDialog != null && backstageDialog.isShowing()) {
            backstageDialog.hide();
        }
        if (tipDialog != null && tipDialog.isDialogShowing()) {
            tipDialog.dismissDialog();
        }
    }

    public final void checkDiamondsAndGenerate() {    //检查积分并进行生成
        // VIP users pay 0 and everyone else pays 3. For example, a non-VIP user with 2 diamonds
        // fails 3 <= 2 and gets the price dialog, while one with 5 goes on to submitExtend.
        int costDiamond=UserSessionManager.isVip()?0:3;


        if (costDiamond <= UserSessionManager.getCurrentUser().getDiamonds()) {
            try {
                submitExtend();
            } catch (IOException e) {

                Message message = uiHandler.obtainMessage();
                message.obj = e.getMessage();
                message.what = msgError;
                uiHandler.sendMessage(message);
                e.printStackTrace();
            } catch (JSONException e) {
                Message message = uiHandler.obtainMessage();
                message.obj = e.getMessage();
                message.what = msgError;
                uiHandler.sendMessage(message);
                e.printStackTrace();

            }

        } else {
            updateDiamondDialog(costDiamond);

        }
    }

    /**
     * Called on the pool thread from GenerateTask with the result of textToImage. Element 0 is the
     * task id and element 1, when present, the keywords. A null or empty array becomes an error
     * message. The task id is handed to the handler, which records it and starts polling.
     */
    public void onSubmitResult(String[] paintingsIdKeyWord) {
        if (paintingsIdKeyWord == null || paintingsIdKeyWord.length == 0) {
            Message message = uiHandler.obtainMessage();
            message.obj = "后台优化更新中,请稍后再试~";
            message.what = msgError;
            uiHandler.sendMessage(message);
        } else {

            taskId = paintingsIdKeyWord[0];
            if (paintingsIdKeyWord.length > 1) {
                keyWords = paintingsIdKeyWord[1];
            }

            Message message = uiHandler.obtainMessage();
            message.what = msgTaskStarted;
            message.obj = taskId;
            uiHandler.sendMessage(message);

        }
    }

    /**
     * Runs on the main thread from the msgTaskStarted branch, so new Handler() binds to the main
     * looper. Non-VIP users wait one second per pending task first; for example,
     * AppConfig.pendingTaskCount of 3 gives 3000 ms, and VIP users start at once. The socket is
     * then opened from a pool thread with AppConfig.connectTimeoutSec.
     */
    public final void pollResult() {           //获取后台结果
        DebugLog.info("开始获取结果-延迟");
        int delayMillis = 0;
        boolean vip = UserSessionManager.isVip();
        if (!vip) {
            delayMillis = AppConfig.pendingTaskCount * 1000;
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DebugLog.info("开始获取结果-延迟结束");

                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {

                        DebugLog.info("请求的taskID" + taskId);
                        PaintTaskSocket paintTaskSocket = PaintTaskSocket.getInstance();   //获取任务Socket对象
                        paintTaskSocket.start(AIExtendActivity.this, taskId, new PaintTaskSocket.TaskListener() {
                            @Override
                            public void onQueued(int position, String taskId) {
                                DebugLog.info("排队" + position);
                                // Only positive queue positions are forwarded. The handler checks
                                // again before it shows the queue dialog.
                                if (position > 0) {
                                    Message message = uiHandler.obtainMessage();
                                    message.what =msgQueueSize;
                                    message.obj = position;
                                    message.arg1 = position;
                                    uiHandler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onFailed(String message, String taskId) {
                                DebugLog.info("PaintingsSocketActivity>>>>>>任务执行失败");
                                Message m = uiHandler.obtainMessage();
                                m.obj = message;
                                m.what = msgError;
                                uiHandler.sendMessage(m);
                            }

                            @Override
                            public void onSuccess(TextToImagInfo response, String taskId) {

                                // The socket can report success more than once. The check compares
                                // the activity's current taskId with the last handled id. For
                                // example, with taskId "abc" and lastTaskId "null" the result is
                                // handled and lastTaskId becomes "abc"; a repeated callback then
                                // matches and is ignored.
                                if (!AIExtendActivity.this.taskId.equals(lastTaskId)) {
                                    AIExtendActivity.this.taskId = taskId;
                                    if (response.getSeed_list() != null && response.getSeed_list().size() > 0) {
                                        seed = response.getSeed_list().get(0);
                                    }
                                    lastTaskId = AIExtendActivity.this.taskId;
                                    DebugLog.info("任务执行成功" + response.getContent());
                                    Message message = uiHandler.obtainMessage();
                                    message.what = msgSuccess;
                                    message.obj = response;
                                    uiHandler.sendMessage(message);
                                }
                            }

                            @Override
                            public void onStarted(String taskId) {
                                uiHandler.sendEmptyMessage(msgAiFailed);
                            }

                            @Override
                            public void onConnected() {
                                uiHandler.sendEmptyMessage(msgBackstageProgress);
                            }

                            @Override
                            public void onPacking() {
                                // Socket callbacks arrive off the main thread, so dialog text is
                                // changed inside runOnUiThread. The backstage dialog's second line
                                // depends on SessionState.isPendingRefresh.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (tipDialog != null) {
                                            tipDialog.updateStatus("获取结果中");
                                            tipDialog.setProcessText(getString(R.string.paintings_msg));
                                        }
                                        if (backstageDialog != null) {
                                            backstageDialog.setHintText("获取结果中");
                                            if (SessionState.isPendingRefresh) {
                                                backstageDialog.setProcessText("看广告立即获得一次免费制作机会");
                                            } else {
                                                backstageDialog.setProcessText("成为会员畅享专属特权");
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

                                        if (tipDialog != null) {
                                            tipDialog.updateStatus(progress);
                                            tipDialog.setProcessText(getString(R.string.paintings_msg));
                                        }
                                        if (backstageDialog != null) { //更新后台Dialog

                                            backstageDialog.setHintText(progress);
                                            if (SessionState.isPendingRefresh) {
                                                backstageDialog.setProcessText("看广告立即获得一次免费制作机会");
                                            } else {
                                                backstageDialog.setProcessText("成为会员畅享专属特权");
                                            }
                                        }
                                    }
                                });
                            }
                        }, AppConfig.connectTimeoutSec);
                    }
                });
            }
        }, delayMillis);
    }
    /**
     * Only reached when the cost is higher than the balance, so the shortfall is at least 1. When
     * ads are allowed, a shortfall of up to 2 shows the dialog with its video option. For example,
     * cost 3 and balance 1 gives 2 and passes true, while balance 0 gives 3 and passes false.
     */
    public final void updateDiamondDialog(int costDiamond) {   //更新价格Dialog的信息
        if (SessionState.isPendingRefresh && AdDisplayPolicy.shouldShowAd()) {
            int showVideo = costDiamond - UserSessionManager.getCurrentUser().getDiamonds();
            if (showVideo <= 2) {
                diamondDialog.showDialog(true);

            } else {
                diamondDialog.showDialog(false);

            }

        } else {
            diamondDialog.showDialog(false);

        }

    }
    public void openVipPage() {
        Intent intent = new Intent(AIExtendActivity.this, PayVipActivity.class);
        intent.putExtra("PAY_TYPE", 1);
        intent.putExtra("extra_order_from", "图片扩展");
        startActivity(intent);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);

    }

    @Override
    public void onDestroy() {
        // Removing every pending message and callback means that results arriving after
        // destruction are dropped instead of reaching dialogs of a dead activity. The temp_pic
        // directory is deleted, and the receiver from initDialogsAndList is unregistered.
        super.onDestroy();
        FileUtil.delete(FileUtil.getExternalOrInternalDir("temp_pic"), true);
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (this.updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }


    }

    /**
     * Uses the same cost rule as checkDiamondsAndGenerate. The shortage tip is shown only when the
     * balance is below the cost. The cost label, which shows 3 for non-VIP users, is hidden when
     * the cost is 0.
     */
    public final void updateDiamondHint() {
        int costDiamond=UserSessionManager.isVip()?0:3;
        if (costDiamond <= UserSessionManager.getCurrentUser().getDiamonds()) {
            tv_points_tip.setVisibility(View.GONE);
        } else {
            tv_points_tip.setVisibility(View.VISIBLE);
        }
        if (costDiamond > 0) {
            consume.setVisibility(View.VISIBLE);

            consume.setText(String.format("消耗%d" + "积分", costDiamond));

        } else {
            consume.setVisibility(View.GONE);

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The post runs after the current layout pass, so getLocationInWindow returns the laid-out
        // position. The measurement repeats on each resume while either coordinate is still 0.
        if (offsetX == 0 || offsetY == 0) {
            // 布局完成后记录悬浮位置的坐标
            cli_floatig.post(new Runnable() {
                @Override
                public void run() {

                    int[] location = new int[2];
                    cli_floatig.getLocationInWindow(location);
                    offsetX = location[0];
                    offsetY = location[1];
                }
            });
        }
        updateDiamondHint();
        onUserUpdated();
    }

    /**
     * Listens for the app-wide count-update action registered in initDialogsAndList and refreshes
     * the diamond label. The action is checked again in onReceive before the label is refreshed.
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
     * Holds one grid cell: the option picture, its label, and the selection frame with its tick
     * icon.
     */
    public class ExtendViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView shapeIcon;
        public TextView text;

        public ConstraintLayout shapeLayout;

        public ExtendViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv);
            shapeIcon = itemView.findViewById(R.id.iv_shape);
            text = itemView.findViewById(R.id.tv);
            shapeLayout = itemView.findViewById(R.id.cli_shape);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public class ExtendAdapter extends RecyclerView.Adapter<ExtendViewHolder> {


        /**
         * The picture depends on whether the option text contains one of two marker words and on
         * night mode, which gives four fixed images. Options whose text contains neither word keep
         * whatever image the view already has.
         */
        @Override
        public void onBindViewHolder(ExtendViewHolder holder, @SuppressLint("RecyclerView") int position) {

            ExtendInfo extendInfo = extendList.get(position);
            holder.text.setText(extendInfo.getText());
            if (extendInfo.getText().contains("横向")) {

                if (NightModeInflater.getInstance().isNightMode(AIExtendActivity.this)) {
                    DebugLog.info("模式黑夜" + extendInfo.getOnly_show_img_url_dark());
                    GlideHelper.withContext(AppTu.getInstance())
                            .load("https://assets.example/uploadFile/25546587-e9e5-4b68-a7a1-f6f4d90cd6d3.png")
                            .placeholder(R.drawable.iv_seat)
                            .placeholder(R.drawable.iv_seat).into(holder.image);
                } else {
                    DebugLog.info("模式浅色" + extendInfo.getOnlyShowImgUrl());
                    GlideHelper.withContext(AppTu.getInstance()).load("https://assets.example/controlNet/1.png")
                            .placeholder(R.drawable.iv_seat).placeholder(R.drawable.iv_seat).into(holder.image);

                }
            } else if (extendInfo.getText().contains("纵向")) {

                if (NightModeInflater.getInstance().isNightMode(AIExtendActivity.this)) {
                    DebugLog.info("模式黑夜" + extendInfo.getOnly_show_img_url_dark());
                    GlideHelper.withContext(AppTu.getInstance())
                            .load("https://assets.example/uploadFile/4cee2440-8bce-408b-ac79-7d131c1f5643.png")
                            .placeholder(R.drawable.iv_seat)
                            .placeholder(R.drawable.iv_seat).into(holder.image);
                } else {
                    DebugLog.info("模式浅色" + extendInfo.getOnlyShowImgUrl());
                    GlideHelper.withContext(AppTu.getInstance()).load("https://assets.example/controlNet/2.png")
                            .placeholder(R.drawable.iv_seat).placeholder(R.drawable.iv_seat).into(holder.image);

                }
            }

            // Only the cell at selectedIndex is drawn as selected with its tick visible. Every
            // other cell is reset, which matters because views are recycled.
            if (position == selectedIndex) {
                holder.shapeLayout.setSelected(true);
                holder.shapeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.shapeLayout.setSelected(false);
                holder.shapeIcon.setVisibility(View.GONE);
            }
            // The listener captures the position that was bound. Tapping a different cell records
            // the option and rebinds every cell so the old highlight clears. Tapping the selected
            // cell again does nothing, so a selection cannot be cleared.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (position != selectedIndex) {

                        selectedExtend = extendList.get(position);
                        selectedIndex = position;
                        ExtendAdapter.this.notifyDataSetChanged();
                    }


                }
            });

        }

        @Override
        public ExtendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_extend_item, parent, false);
            return new ExtendViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return extendList.size();
        }

    }

    /**
     * Does nothing while a request is in flight, and asks for a selection first. For the function
     * with id 5, every object in its param "args" gets input_image set to the Base64 of
     * originalBitmap. The result has the shape
     * {"args":[...],"extra_args":{"extend_img":{"x":..,"y":..}}}, with x and y from the chosen
     * option. If no function has id 5, nothing is sent and no message is shown.
     */
    public final void submitExtend() throws IOException, JSONException {
        if (!AppConfig.isOfflineCacheEnabled) {
            if (selectedExtend != null) {

                String jsonString = null;
                JSONArray json = new JSONArray();
                for (int i = 0; i < functionList.size(); i++) {
                    if (functionList.get(i).getId() == 5) {         //扩展功能的参数

                        AIFunctionInfo aiFunctionInfo = functionList.get(i);  //获取对应功能

                        JSONObject jsonObject = new JSONObject(aiFunctionInfo.getParam());  //获取应该提交的形式
                        JSONArray jsonData = jsonObject.getJSONArray("args");
                        for (int j = 0; j < jsonData.length(); j++) {
                            JSONObject jsonObject1 = jsonData.getJSONObject(j);
                            jsonObject1.put("input_image", BitmapUtils.compressToBase64(originalBitmap));

                            json.put(jsonObject1);

                        }

                        // If param holds an empty args array, jsonString stays null and
                        // GenerateTask still runs, carrying a null request.
                        if (json.length() != 0) {   //更新rawImageArg参数

                            JSONObject rawObject = new JSONObject();
                            rawObject.put("args", json);
                            JSONObject jsonObject1 = new JSONObject();
                            int x=selectedExtend.getExtraArgs().getExtendImg().getX();
                            int y=selectedExtend.getExtraArgs().getExtendImg().getY();
                            jsonObject1.put("x", x);
                            jsonObject1.put("y", y);
                            JSONObject jsonObject2 = new JSONObject();
                            jsonObject2.put("extend_img", jsonObject1);
                            rawObject.put("extra_args", jsonObject2);
                            jsonString = rawObject.toString();

                        }

                        // The original is saved to a new file and sourcePath now points at it.
                        // msgTaskStarted copies that file for the record, and the success branch
                        // deletes it.
                        File temp = FileUtil.getExternalOrInternalDir("repaired_befor");
                        File tempFile = new File(temp, System.currentTimeMillis() + ".png");
                        String path = tempFile.getAbsolutePath();
                        sourcePath = path;
                        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, originalBitmap, sourcePath);
                        // The flag is set before the task starts, so taps made during the request
                        // are held off until the error branch clears it.
                        AppConfig.isOfflineCacheEnabled = true;
                        ThreadPoolOperator.getInstance().execute(new GenerateTask(jsonString,null));  //发起请求生成
                    }
                }


            } else {//请选择扩展倍数
                ToastUtils.showToastInApp("请先选择扩展倍数");

            }
        }
    }

    /**
     * The constructor runs on the calling thread. It stores the request JSON and mask type on
     * extendFunction so that the handler can read them later. run performs the blocking submit on
     * the pool thread.
     */
    public class GenerateTask implements Runnable {
        public String rawImageArg = null;
        public String maskType = null;
        public GenerateTask(String rawImageArg,String maskType) {

            if(extendFunction !=null) {

                extendFunction.setControlNeMsg(rawImageArg);
                extendFunction.setMaskType(maskType);
            }
            this.rawImageArg = rawImageArg;
            this.maskType=maskType;
        }

        @Override
        public void run() {
            try {
                // Dialogs may only be created on the main thread. The blocking call below then
                // proceeds without waiting for the dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGenerateDialog();
                    }
                });


                // The title is kept for both records, which are labelled with the extend prefix
                // followed by this text. selectedIndex is at least 0 here, because submitExtend
                // returns early without a selection.
                extendTitle=extendList.get(selectedIndex).getText();
                //执行任务，并获取后台任务Id
                describe=sourcePic.getDescribe();
                seed=sourcePic.getSeed();
                // Blocking network call. It passes most of sourcePic's settings, the request JSON
                // from extendFunction, the captured offsets, imageCount and the extend task type
                // label. An AppException is sent to the handler as msgError.
                String[] paintingsIdKeyWord = MeituApi.getInstance().textToImage(AIExtendActivity.this,sourcePic.getKeyWords(), sourcePic.getOriginal_path(), false, sourcePic.getShape(), sourcePic.isEnhance(), AppConfig.scaleRatio, sourcePic.getExecuteStyle(), sourcePic.isNicety(), null, sourcePic.getNegative_prompt(), sourcePic.getModelId(), sourcePic.getLoralId(), sourcePic.isFace_editor(), sourcePic.isRestore_faces(), extendFunction.getControlNeMsg(), sourcePic.isSyncImage(), sourcePic.getFaceswap(), seed, imageCount, null,offsetX,offsetY,null,null,generating,sourcePic.getDescribe(),null,true,"TYPE_PAINTING_EXTEND");
                generating = false;
                onSubmitResult(paintingsIdKeyWord);
            } catch (AppException e) {
                Message message = uiHandler.obtainMessage();
                message.obj = e.getMessage();
                message.what = msgError;
                uiHandler.sendMessage(message);
                e.printStackTrace();
            }
        }
    }

    /**
     * The weak reference is used only to skip messages once the activity has been collected. The
     * branches themselves reach fields and methods of the enclosing activity directly.
     */
    public class ActivityHandler extends Handler {

        public WeakReference<AIExtendActivity> activityWeakReference;

        public ActivityHandler(AIExtendActivity aiExtendActivity) {
            activityWeakReference = new WeakReference<>(aiExtendActivity);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            AIExtendActivity activity = activityWeakReference.get();
            // Built for every message but used only by the error and success branches. When the
            // app is not in the foreground, they fill it in and send it to BackstageReceiver.
            Intent intent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
            if (activity != null) {
                switch (msg.what) {

                    case msgDismiss:
                        ToastUtils.showToastInApp("资源模板~");
                        break;
                    case msgLoadFunctions:
                        // Replaces the function list, then takes the last entry with id 5 as
                        // extendFunction. That entry's template is a JSON array, and Gson turns
                        // each element into an ExtendInfo option. The adapter is refreshed only
                        // when at least one option was parsed; a bad template leaves the list
                        // cleared.
                        List<AIFunctionInfo> functionList = (List<AIFunctionInfo>) msg.obj;

                        AIExtendActivity.this.functionList.clear();
                        AIExtendActivity.this.functionList.addAll(functionList);
                        for (int i=0;i< AIExtendActivity.this.functionList.size();i++ ){
                            if(AIExtendActivity.this.functionList.get(i).getId()==5){
                                extendFunction= AIExtendActivity.this.functionList.get(i);
                            }
                        }
                        if (extendFunction != null) {
                            String template = extendFunction.getTemplate();

                            try {
                                extendList.clear();
                                JSONArray jsonArray0 = new JSONArray(template);

                                for (int i = 0; i < jsonArray0.length(); i++) {
                                    JSONObject jsonObject = jsonArray0.getJSONObject(i);
                                    ExtendInfo temp = new Gson().fromJson(jsonObject.toString(), ExtendInfo.class);

                                    extendList.add(temp);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (extendList != null && extendList.size() > 0) {

                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case msgLoadFailed:
                        // Sent when the local JSON cannot be parsed or no list could be fetched
                        // without a local copy. The screen cannot work without options, so it
                        // closes.
                        ToastUtils.showToastInApp("扩展参数获取失败~");
                        finish();
                        break;
                    case msgQueueSize:
                        int queueSize = (int) msg.obj;
                        if (queueSize > 0) {
                            queueDialog.setContent("当前排队人数：" + queueSize);
                            queueDialog.show();

                        }
                        break;
                    case msgStart:
                    // Failure path: removes the floating view, closes dialogs and clears the
                    // in-flight flag so that the next tap can submit again. In the foreground it
                    // shows FailDialog and marks the record FAILED; repairedImagePath is null here
                    // unless a success branch ran earlier. Otherwise it broadcasts status 1 with
                    // the task id and error text.
                    case msgError://任务执行失败
                        String error = (String) msg.obj;
                        FloatingViewManager.getInstance().removeFloatingView();
                        dismissDialogs();
                        AppConfig.isOfflineCacheEnabled = false;
                        Bundle bundleFailure = new Bundle();
                        bundleFailure.putInt("status", 1);
                        bundleFailure.putString("type", "文字转画作");
                        bundleFailure.putString("taskId", taskId);

                        bundleFailure.putString("Exception", error);
                        intent.putExtras(bundleFailure);

                        if (AppTu.getInstance().getAppContext() == AIExtendActivity.this || AppUtil.checkForegroundState(AIExtendActivity.this)) {
                            if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                                FloatingViewManager.getInstance().showMessage(taskId);
                            }
                            dismissDialogs();
                            new FailDialog(AIExtendActivity.this, "画作制作失败", error, new FailDialog.ActionListener() {
                                @Override
                                public void onClone() {

                                }

                                @Override
                                public void onBack() {

                                }
                            }, R.mipmap.iv_painting_fail, taskId, -1, "再画一张").showDialog();
                            RepairedPicDao.getInstance().updatePathAndSize(taskId, repairedImagePath, 0, 0, "FAILED");
                        } else {
                            intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                            AppTu.getInstance().sendBroadcast(intent, null);
                        }

                        busy = false;
                        break;
                    case msgTaskStarted:    //开启任务

                        // Once a new task id exists, the record handed over as beforePic is
                        // deleted and the home history is refreshed.
                        if (beforePic != null && beforePic.getPaintingsId() != null) {

                            RepairedPicDao.getInstance().deleteSilently(beforePic.getPaintingsId());
                            HomeActivity.safeRefreshHistory();
                        }

                        taskId = (String) msg.obj;
                        repairedImagePath = null;

                        // A STARTED record is inserted under the new task id so the history can
                        // list the pending task. The success branch later updates the same id
                        // through updatePaintingsInfo, and the error branch through
                        // updatePathAndSize.
                        final RepairedPIC trashedPIC = new RepairedPIC();
                        trashedPIC.setCreateTime(System.currentTimeMillis());
                        trashedPIC.setUpdateTime(System.currentTimeMillis());
                        trashedPIC.setPaintingsStatus("STARTED");
                        trashedPIC.setRestore_faces(sourcePic.isRestore_faces());
                        trashedPIC.setFace_editor(sourcePic.isFace_editor());
                        trashedPIC.setPaintingsId(taskId);
                        trashedPIC.setResourceType(sourcePic.getResourceType());
                        trashedPIC.setKeyWords(keyWords);
                        trashedPIC.setNegative_prompt(sourcePic.getNegative_prompt());
                        trashedPIC.setDescribe(sourcePic.getDescribe());
                        trashedPIC.setImage_count(imageCount);
                        // The source is copied to a separate file because the success branch
                        // deletes sourcePath. localPath therefore stays valid as the original path
                        // of both records.
                        if (sourcePath != null) {
                            File path = FileUtil.getExternalOrInternalDir("repaired_befor");
                            File file = new File(path, System.currentTimeMillis() + ".png");
                            localPath = file.getAbsolutePath();
                            FileUtil.copyFile(sourcePath,localPath);
                            trashedPIC.setOriginal_path(localPath);
                        } else {
                            trashedPIC.setOriginal_path(null);
                        }
                        trashedPIC.setPaintingsTitle("图片扩展—" + extendTitle);
                        trashedPIC.setTitle("生成画作");
                        trashedPIC.setShape(sourcePic.getShape());
                        if(extendFunction!=null){
                            String rawImageArg = extendFunction.getControlNeMsg();
                            if (!TextUtils.isEmpty(rawImageArg)) {
                                // Each Base64 input_image is decoded and saved as a JPEG for
                                // init_img; when there are several args, the last one wins. The
                                // field is then blanked in place. getJSONObject returns the nested
                                // object itself, so the string stored through json.toString()
                                // carries empty input_image values instead of the image data.
                                try {
                                    JSONObject json = new JSONObject(rawImageArg);
                                    JSONArray jsonArray = json.getJSONArray("args");
                                    JSONArray array = new JSONArray();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(jsonObject.getString("input_image"));

                                        if (bitmap != null) {
                                            File repairedFile = FileUtil.getExternalOrInternalDir("repaired");
                                            String fileName = System.currentTimeMillis() + ".jpg";
                                            File writeFile = new File(repairedFile, fileName);
                                            String absolutePath = writeFile.getAbsolutePath();
                                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, absolutePath);
                                            trashedPIC.setInit_img(absolutePath);
                                        } else {
                                            trashedPIC.setInit_img(null);
                                        }
                                        jsonObject.put("input_image", "");
                                        array.put(jsonObject);
                                    }
                                    JSONObject json1 = new JSONObject();

                                    json1.put("args", array);
                                    trashedPIC.setControlNet(json.toString());
                                } catch (JSONException e) {

                                }

                            }
                            trashedPIC.setControlNetType("Extend-Optimize");
                            trashedPIC.setOutlineType(extendFunction.getMaskType());
                        }

                        trashedPIC.setEnhance(sourcePic.isEnhance());
                        trashedPIC.setNicety(sourcePic.isNicety());
                        if(extendFunction!=null) {
                            trashedPIC.setSyncImage(extendFunction.getSyncImage());
                        }
                        trashedPIC.setModelId(sourcePic.getModelId());
                        trashedPIC.setModelName(sourcePic.getModelName());
                        trashedPIC.setTagName(sourcePic.getTagName());
                        trashedPIC.setLoraRate(sourcePic.getLoraRate());
                        trashedPIC.setLoraTag(sourcePic.getLoraTag());
                        trashedPIC.setTagType(sourcePic.getTagType());
                        trashedPIC.setActivateWord(sourcePic.getActivateWord());
                        DebugLog.info("插入到数据库" + trashedPIC.toString());

                        RepairedPicDao.getInstance().insertPic(trashedPIC);
                        pollResult();    //获取结果
                        break;
                    case msgBackstageProgress://进度

                        if (tipDialog != null) {
                            tipDialog.updateStatus("正在制作中");
                            tipDialog.setProcessText(getString(R.string.paintings_msg));
                        }
                        break;
                    case msgSuccess: //任务成功



                        // Closes the generation and wait dialogs before the result screen or
                        // dialog opens.
                        dismissDialogs();
                        //取消等待对话框
                        if (waitDialog != null && waitDialog.isShowing()) {
                            waitDialog.dismissDialog();
                        }

                        // Charges the cost, 3 for non-VIP users and nothing for VIP users, on a
                        // pool thread. The label is refreshed afterwards on the main thread. A
                        // failure to charge is ignored and does not affect the result.
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                int costDiamond=UserSessionManager.isVip()?0:3;
                                if (costDiamond > 0) {
                                    try {
                                        MeituApi.getInstance().updateDiamonds(costDiamond, "图片扩展", null);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onUserUpdated();
                                            }
                                        });
                                    } catch (Exception e) {

                                    }
                                }
                            }
                        });

                        // Each returned Base64 image is saved to the repaired directory under a
                        // time-based name and added to pathList. When there are several,
                        // resultBitmap and repairedImagePath end up describing the last one, and
                        // its size goes into the record.
                        TextToImagInfo response = (TextToImagInfo) msg.obj;
                        if (response.getImage_list() != null) {

                            List<String> pathList=new ArrayList<>();
                            resultBitmap = null;
                            for(int i=0;i<response.getImage_list().size();i++) {
                                String img =response.getImage_list().get(i);
                                resultBitmap = BitmapUtils.decodeBase64Bitmap(img);
                                File path = FileUtil.getExternalOrInternalDir("repaired");
                                File file = new File(path, System.currentTimeMillis() + ".jpg");
                                repairedImagePath = file.getAbsolutePath();
                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, resultBitmap, repairedImagePath);
                                pathList.add(repairedImagePath);
                            }
                            resultPic = new RepairedPIC();
                            resultPic.setCreateTime(System.currentTimeMillis());
                            resultPic.setUpdateTime(System.currentTimeMillis());
                            resultPic.setPaintingsStatus("SUCCESS");
                            resultPic.setPaintingsId(taskId);
                            resultPic.setSeed(seed);
                            resultPic.setResourceType(4);
                            resultPic.setImage_count(imageCount);
                            resultPic.setNegative_prompt(sourcePic.getNegative_prompt());
                            //将图片转化为Bitmap并保存到指定位置

                            if (!TextUtils.isEmpty(response.getAdditional_img()) && !response.getAdditional_img().equals("null")) {
                                // Skipped when the field is empty or holds the literal text
                                // "null". Otherwise the extra image is saved and its path stored
                                // on the record.
                                Bitmap additional = BitmapUtils.decodeBase64Bitmap(response.getAdditional_img());
                                File path1 = FileUtil.getExternalOrInternalDir("repaired");
                                File file1 = new File(path1, System.currentTimeMillis() + ".jpg");
                                additionalImagePath = file1.getAbsolutePath();
                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, additional, additionalImagePath);
                            }
                            resultPic.setDescribe(sourcePic.getDescribe());
                            if (localPath != null) {
                                resultPic.setOriginal_path(localPath);
                            } else {
                                resultPic.setOriginal_path(null);
                            }
                            resultPic.setModelName(sourcePic.getModelName());
                            resultPic.setModelId(sourcePic.getModelId());
                            resultPic.setKeyWords(keyWords);

                            resultPic.setTagName(sourcePic.getTagName());
                            resultPic.setLoraRate(sourcePic.getLoraRate());
                            resultPic.setLoraTag(sourcePic.getLoraTag());
                            resultPic.setTagType(sourcePic.getTagType());
                            resultPic.setActivateWord(sourcePic.getActivateWord());
                            if(extendFunction!=null){

                                String rawImageArg = extendFunction.getControlNeMsg();
                                if (!TextUtils.isEmpty(rawImageArg)) {
                                    try {
                                        JSONObject json = new JSONObject(rawImageArg);
                                        JSONArray jsonArray = json.getJSONArray("args");
                                        JSONArray array = new JSONArray();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            Bitmap bitmap = BitmapUtils.decodeBase64Bitmap(jsonObject.getString("input_image"));

                                            if (bitmap != null) {
                                                File repairedFile = FileUtil.getExternalOrInternalDir("repaired");
                                                String fileName = System.currentTimeMillis() + ".jpg";
                                                File writeFile = new File(repairedFile, fileName);
                                                String absolutePath = writeFile.getAbsolutePath();
                                                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, absolutePath);
                                                resultPic.setInit_img(absolutePath);
                                            } else {
                                                resultPic.setInit_img(null);
                                            }
                                            jsonObject.put("input_image", "");
                                            array.put(jsonObject);
                                        }
                                        JSONObject json1 = new JSONObject();

                                        json1.put("args", array);
                                        resultPic.setControlNet(json.toString());
                                    } catch (JSONException e) {

                                    }

                                }
                                resultPic.setControlNetType("Extend-Optimize");
                                resultPic.setOutlineType(extendFunction.getMaskType());
                            }

                            if (response.getMeta_data() != null) {
                                resultPic.setMeta_data(response.getMeta_data());
                            }
                            resultPic.setAdditional_img(additionalImagePath);


                            resultPic.setFace_editor(sourcePic.isFace_editor());
                            resultPic.setRestore_faces(sourcePic.isRestore_faces());
                            resultPic.setShape(sourcePic.getShape());
                            resultPic.setEnhance(sourcePic.isEnhance());
                            resultPic.setNicety(sourcePic.isNicety());
                            if(extendFunction!=null){
                                resultPic.setSyncImage(extendFunction.getSyncImage());
                            }
                            resultPic.setPaintingsTitle("图片扩展—"+extendTitle);
                            if (resultBitmap != null) {
                                resultPic.setBitmap_width(resultBitmap.getWidth());
                                resultPic.setBitmap_height(resultBitmap.getHeight());
                            }
                            // Stored as a JSON array of paths, the same format onCreate reads with
                            // TypeToken<List<String>>, so the result can later be opened on this
                            // screen.
                            String result = new Gson().toJson(pathList);
                            resultPic.setImage_list(result);
                            Bundle bundleSuccess = new Bundle();
                            bundleSuccess.putInt("status", 0);
                            bundleSuccess.putString("type", "文字转画作");
                            intent.putExtras(bundleSuccess);
                            RepairedPicStore.getInstance().setRepairedPic(resultPic);

                            // In the foreground, the floating window shows the result if its pref
                            // is on; otherwise the viewer is launched, or successDialog is shown
                            // when an ad was watched. The database record is then updated to
                            // SUCCESS. In the background only the status-0 broadcast is sent, and
                            // the record is not updated here.
                            if (AppTu.getInstance().getAppContext() == AIExtendActivity.this || AppUtil.checkForegroundState(AIExtendActivity.this)) {

                                if (AppPrefs.getInstance().getBoolean("Floating_Window")) {

                                    FloatingViewManager.getInstance().showRepairedPic(resultPic);
                                } else {
                                    if (!adWatched) {
                                        Intent intent1 = new Intent(AIExtendActivity.this, UnlockPaintingsNewActivity.class);
                                        intent1.putExtra("LOOK_PAINTINGS_TYPE", 0);
                                        intent1.putExtra("SHOW_AGAIN", 1);
                                        List<RepairedPIC> repairedPICList = new ArrayList<>();
                                        repairedPICList.add(resultPic);
                                        PaintingCache.getInstance().cacheList(repairedPICList);
                                        intent1.putExtra("type", 0);
                                        intent1.putExtra("FREE_DOWNLOAD", true);
                                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent1.putExtra("FREE_LOOK", true);

                                        startActivity(intent1);


                                    } else {
                                        successDialog.showDialog();//弹窗提示用户制作成功，可前往历史记录中查看
                                    }
                                }
                                RepairedPicDao.getInstance().updatePaintingsInfo(taskId, resultBitmap != null ? resultBitmap.getWidth() : 0, resultBitmap != null ? resultBitmap.getHeight() : 0, "SUCCESS", null, additionalImagePath, "", result, null,resultPic.getMeta_data());
                                additionalImagePath = null;

                            } else {
                                intent.setComponent(new ComponentName("com.obvetro.meitubao", "com.obvetro.meitubao.view.receiver.BackstageReceiver"));
                                AppTu.getInstance().sendBroadcast(intent, null);
                            }

                            busy = false;
                        } else {
                            // A response without images is sent back through msgError, so the
                            // failure branch clears the flag and informs the user.
                            error = "后台优化更新中,请稍后再试~";
                            Message message = uiHandler.obtainMessage();
                            message.obj = error;
                            message.what = msgError;
                            uiHandler.sendMessage(message);
                        }
                        //删除源文件

                        if (!TextUtils.isEmpty(sourcePath)) {
                            // Deletes the temporary copy written by submitExtend. This runs
                            // whether or not the response carried images.
                            File oldFile = new File(sourcePath);
                            if (oldFile.exists()) {
                                new File(sourcePath).delete();
                            }
                        }


                        break;

                }
            }
        }
    }
}
