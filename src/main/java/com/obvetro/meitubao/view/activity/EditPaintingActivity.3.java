package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.SendTypeInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PointsDialog;
import com.obvetro.meitubao.view.ui.pop.PaintingRedrawDialog;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleColor;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleShape;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.doodle.PenType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editing screen for one repaired picture: the user paints a mask on a DoodleView, picks a model,
 * and starts generation. Ad and payment callbacks also run through here. Fields are set up by
 * initViews and then initDialogs.
 */
public class EditPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, MessageListener {
    private static final int REQ_CHANGE_BACK = 0x205;
    private final int msgShowDialog = 0x108;
    public String requestId;
    public LayoutInflater inflater;
    public AIFunctionInfo aiFunctionInfo;
    public Bitmap bitmap;
    public ConstraintLayout controlLayout;
    public SeekBar seekBar;
    public CommonDialog loadingDialog;
    public String imageUrl;
    public PaintingStatusDialog tipDialog;
    public TextView promptText;
    public PaintingRedrawDialog modelDialog;
    public boolean enhanceFlag;
    public PaintingStatusDialog optimizeDialog;
    public PayOrAdDialog payDialog;
    public AdProgressDialog progressDialog2;
    public ImageView brushButton;
    public ImageView eraserButton;
    public TextView titleText;
    public DoodleView doodleView;
    public Bitmap resultBitmap;
    public ConstraintLayout bottomLayout;
    public LoadingDialog2 progressDialog3;
    public PointsDialog pointsDialog;
    public ExecuteDialog waitDialog;
    public String imagePath;
    public UpdateNumberBroadcast updateReceiver;
    public RecyclerView recyclerView;
    public ImageView backImageView;
    public ModelInfo selectedModel;
    public int selectedPosition;
    public String resultPath;
    public RecyclerView moreList;
    public int mode;
    public int bannerPosition;
    public RepairedPIC repairedPic;
    public boolean loaded = false;
    public int selectedIndex = -1;
    public final int heightLimit;
    public final int maxHeight;
    public final int durationLimit;
    public final int maxRetry;
    public final ActivityHandler handler14;
    public boolean adWatched;
    public int brushColor;
    public String aiDescribe;
    public List<SendTypeInfo> sendTypes;
    public final int durationMs;
    public boolean generating;
    public boolean pendingCancel;
    public String currentPath;
    public List<String> historyList;

    public class UpdateNumberBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this exact action refreshes the user; any other action is ignored.
            if (intent.getAction().equals("com.obvetro.meitubao.UpdateNumberBroadcast")) {
                onUserUpdated();
            }
        }
    }


    /**
     * Must run after initViews, because it wires listeners onto backImageView, seekBar and other
     * views created there. It ends by decoding currentPath into bitmap, capped at 1000x1000, and
     * rebuilding the doodle view.
     */
    public final void initDialogs() {
        AssetManager assetManager = getAssets();
        try {
            // If redraw.json cannot be read, the IOException is only printed and aiFunctionInfo
            // keeps its previous value.
            InputStream open = assetManager.open("redraw.json");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(open));
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
            bufferedReader.close();
            open.close();
            String json = stringBuilder.toString();
            Gson gson = new Gson();
            aiFunctionInfo = gson.fromJson(json, AIFunctionInfo.class);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // brushColor 0 means no mask mode: generation starts directly on the thread pool.
        // Otherwise at least one daub stroke is required, and the mask is prepared and processed
        // before anything is sent.
        modelDialog = new PaintingRedrawDialog(this, new PaintingRedrawDialog.MakeListener() {
            @Override
            public void onMake(String imagePath, ModelInfo modelInfo, String msg) {
                aiDescribe = imagePath;
                setSelectedModel(EditPaintingActivity.this, modelInfo);
                EditPaintingActivity.getTitleView(EditPaintingActivity.this).setText(msg);
                if (brushColor == 0) {
                    ThreadPoolOperator.getInstance().execute(new PaintingTask(null, null));
                } else {
                    if (getDoodleView(EditPaintingActivity.this).getDaubNumber() > 0) {
                        getDoodleView(EditPaintingActivity.this).prepareDaub();
                        getDoodleView(EditPaintingActivity.this).allResult = false;
                        getDoodleView(EditPaintingActivity.this).startDaub(1, 0);
                    } else {
                        ToastUtils.showToastInApp("请涂抹后生成");
                    }
                    DebugLog.info("条目数量" + getDoodleView(EditPaintingActivity.this).getItemCount() + "-----" + getDoodleView(EditPaintingActivity.this).getDaubNumber());
                }
            }
        });

        // The previous model stays selected only if an entry with the same id is still in the
        // list; null entries are skipped. Otherwise the first model is chosen. With an empty or
        // null list the dialog gets no models at all.
        if (AppConfig.recentModelList != null && AppConfig.recentModelList.size() > 0) {
            // Keep the previous selection if it is still in the list, otherwise fall back to the first model
            if (selectedModel != null) {
                boolean found = false;
                for (int i = 0; i < AppConfig.recentModelList.size(); i++) {
                    if (AppConfig.recentModelList.get(i) != null && AppConfig.recentModelList.get(i).getId().equals(selectedModel.getId())) {
                        found = true;
                        break;
                    }
                }
                if (!found && AppConfig.recentModelList.size() > 0) {
                    selectedModel = AppConfig.recentModelList.get(0);
                }
            } else {
                // Fallback to first item
                if (AppConfig.recentModelList.size() > 0) {
                    selectedModel = AppConfig.recentModelList.get(0);
                }
            }
            modelDialog.setModels(AppConfig.recentModelList, selectedModel);
        }

        // Dismissing copies the dialog's description, model and prompt back to the screen even
        // without pressing make. This keeps the title in step with the last input.
        modelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                aiDescribe = modelDialog.imagePath;
                setSelectedModel(EditPaintingActivity.this, modelDialog.selectedModel);
                modelDialog.keyboardReady = false;
                getTitleView(EditPaintingActivity.this).setText(modelDialog.messageInput.getText().toString());
            }
        });

        optimizeDialog = new PaintingStatusDialog(this, "画作正在优化中,请耐心等待...", null, false, false,
                false, new PaintingStatusDialog.OnActionListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {

            }
        }
        );

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreList.setVisibility(View.VISIBLE);
                getMaskImage(EditPaintingActivity.this).setVisibility(View.GONE);
                getBottomLayout(EditPaintingActivity.this).setVisibility(View.GONE);
            }
        });

        updateReceiver = new UpdateNumberBroadcast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvetro.meitubao.UpdateNumberBroadcast");
        // Registered here and unregistered in onDestroy. Both happen once per activity instance.
        registerReceiver(updateReceiver, intentFilter);

        pointsDialog = new PointsDialog(this);
        progressDialog3 = new LoadingDialog2(this, "正在抹除,请稍候~", false, false, false);

        seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                        // A progress of 0 is bumped to 10, so the brush size never becomes zero.
                        // setProgress re-enters this listener with 10.
                        if (i <= 0) {
                            getSeekBar(EditPaintingActivity.this).setProgress(10);
                            return;
                        }
                        if (getDoodleView(EditPaintingActivity.this) != null) {
                            // An unchanged size returns early, avoiding redundant updates when
                            // progress is set programmatically. A changed size is applied to both
                            // the pen and the currently selected item.
                            if ((int) getDoodleView(EditPaintingActivity.this).getSize() == i) {
                                return;
                            }
                            getDoodleView(EditPaintingActivity.this).setSize((float) i);
                            if (getDoodleController(EditPaintingActivity.this).getSelectedItem() != null) {
                                getDoodleController(EditPaintingActivity.this).getSelectedItem().setSize((float) i);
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

        GridLayoutManager manager = new GridLayoutManager(this, 4);
        waitDialog = new ExecuteDialog(this);

        // --- Ad flow and queue dialogs ---
        tipDialog = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                adWatched = true;
            }

            @Override
            public void onCancel() {
                adWatched = true;
            }
        });
        progressDialog2 = new AdProgressDialog(EditPaintingActivity.this, getString(R.string.progress_hint_backstage), false, false, false);

        payDialog = new PayOrAdDialog(this);
        payDialog.setClickListener(this);

        loadingDialog = new CommonDialog(this, "提示", "当前排队人数", new ActionCallback() {
            @Override
            public void onConfirm() {
                // Intentionally left blank
            }

            @Override
            public void onDismiss() {
                // Intentionally left blank
            }
        });

        if (UserSessionManager.getCurrentUser() == null) {
            ToastUtils.showToastInApp(getString(R.string.have_no_user_hint));
            finish();
        }
        List<String> finePartPaths = new ArrayList<>();
        // Decoding is capped at 1000x1000 to bound the bitmap's memory use.
        bitmap = BitmapUtils.decodeFileScaleList(currentPath, 1000, 1000, finePartPaths);
        initDoodleView();
    }

    /**
     * Only REQ_CHANGE_BACK with RESULT_OK and data is handled. The saved URL goes into
     * repairedPic, and the returned path replaces currentPath. The list screen is told to refresh,
     * and the bitmap and doodle view are rebuilt from the new file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CHANGE_BACK:
                if (resultCode == RESULT_OK && data != null) {
                    String saveUrl = data.getStringExtra("savePath");
                    repairedPic.setImage_list(saveUrl);
                    currentPath = data.getStringExtra("path");
                    //通知适配器更新
                    UnlockPaintingsNewActivity.getInstance().notifyAdapterChanged();
                    List<String> finePartPaths = new ArrayList<>();
                    bitmap = BitmapUtils.decodeFileScaleList(currentPath, 1000, 1000, finePartPaths);
                    initDoodleView();
                }
                break;
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_make://生成按钮
                // When offline caching is enabled, the make button only shows the wait dialog and
                // never starts generation.
                if (AppConfig.isOfflineCacheEnabled) {
                    if (waitDialog != null) {
                        waitDialog.showDialog();
                    }
                    return;
                }
                // A prompt is required before either generation path runs.
                if (promptText == null || TextUtils.isEmpty(promptText.getText().toString())) {
                    ToastUtils.showToastInApp("请输入描述词~");
                    return;
                }
                // Same branching as the model dialog's onMake: direct generation without a mask,
                // otherwise a mask-first path that needs at least one stroke.
                if (brushColor == 0) {
                    ThreadPoolOperator.getInstance().execute(new PaintingTask(null, null));
                } else {
                    if (doodleView.getDaubNumber() > 0) {
                        doodleView.prepareDaub();
                        doodleView.allResult = false;
                        doodleView.startDaub(1, 0);
                    } else {
                        ToastUtils.showToastInApp("请涂抹后生成");
                    }
                }
                break;
            case R.id.bt_goPay:
            case R.id.ll_myIntegral:
                // The pay dialog is closed first, if showing, so it is not left behind the VIP
                // screen.
                if (payDialog != null && payDialog.isDialogShowing()) {
                    payDialog.dismissDialog();
                }
                openPayVip(1, "编辑图片");
                break;
            case R.id.iv_back2:
                finish();
                break;
            case R.id.iv_write://画笔涂抹
                doodleView.enableDraw(true);
                doodleView.setEditMode(false);
                eraserButton.setBackground(null);
                brushButton.setBackground(AppTu.getInstance().getResources().getDrawable(R.drawable.iv_bg));
                doodleView.setPen(PenType.BRUSH);
                // The brush paints with the transparent colour resource using free-hand shape; the
                // eraser below keeps whatever colour and shape were last set.
                doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
                doodleView.setShape(DoodleShape.HAND_WRITE);
                break;
            case R.id.iv_ersee://橡皮擦
                doodleView.enableDraw(true);
                doodleView.setEditMode(false);
                eraserButton.setBackground(AppTu.getInstance().getResources().getDrawable(R.drawable.iv_bg));
                brushButton.setBackground(null);
                doodleView.setPen(PenType.ERASER);
                break;
            case R.id.cli_bottom4:
                if (modelDialog != null) {
                    modelDialog.showWithMode(brushColor, doodleView);
                }
                break;
            case R.id.iv_dialog_close://关闭打赏弹框
                payDialog.dismissDialog();
                break;
            case R.id.iv_vip:
                Intent iv = new Intent(EditPaintingActivity.this, PayVipActivity.class);
                iv.putExtra("PAY_TYPE", 0);
                iv.putExtra("extra_order_from", "去水印");
                startActivity(iv);
                overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
                break;
            // Rewarded-ad path. onAdShown clears generating. Only onRewarded sets it back to true,
            // so onAdClose starts the task only when the reward was granted. A failed ad just
            // marks adWatched and never starts generation.
            case R.id.bt_playVedio:
                payDialog.dismissDialog();

                progressDialog2.setHintText("广告加载中...");
                progressDialog2.showDialog();

                AdManager.getInstance(this).showAd(new AdManager.AdCallback() {
                    @Override
                    public void onFailed() {
                        setPendingCancel(EditPaintingActivity.this, false);
                        adWatched = true;
                    }

                    @Override
                    public void onAdShown() {
                        setPendingCancel(EditPaintingActivity.this, true);
                        setGenerating(EditPaintingActivity.this, false);
                        EditPaintingActivity.getLoadingView(EditPaintingActivity.this).hideDialog();
                    }

                    @Override
                    public void onRewarded() {
                        // updateDiamonds(-2) runs off the UI thread. The user refresh is posted
                        // back with runOnUiThread, because onUserUpdated touches views.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MeituApi.getInstance().updateDiamonds(-2, "看广告", null);
                                    EditPaintingActivity.this.runOnUiThread(new Runnable() {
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
                        setGenerating(EditPaintingActivity.this, true);
                        getLoadingView(EditPaintingActivity.this).hideDialog();
                        reloadData(EditPaintingActivity.this);
                    }

                    @Override
                    public void onAdClose() {
                        FloatingViewManager.getInstance().attachTo(EditPaintingActivity.this);
                        setPendingCancel(EditPaintingActivity.this, false);
                        // Errors from runInitTask are not shown here. Their message text is sent
                        // to the handler as msgShowDialog so a dialog displays it.
                        if (getGenerating(EditPaintingActivity.this) == true) {
                            try {
                                runInitTask(EditPaintingActivity.this);
                            } catch (IOException e) {
                                Message msg = getHandler(EditPaintingActivity.this).obtainMessage();
                                msg.obj = e.getMessage();
                                msg.what = msgShowDialog;
                                getHandler(EditPaintingActivity.this).sendMessage(msg);
                                e.printStackTrace();
                            } catch (JSONException e) {
                                Message msg = getHandler(EditPaintingActivity.this).obtainMessage();
                                msg.obj = e.getMessage();
                                msg.what = msgShowDialog;
                                getHandler(EditPaintingActivity.this).sendMessage(msg);
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
        }
    }

    /**
     * The repaired picture is read from the shared store and then cleared, so it is handed over
     * only once. A later launch without a freshly stored picture finishes immediately.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_bg));
        setContentView(R.layout.act_edit_painting);
        inflater = LayoutInflater.from(this);
        Intent intent = getIntent();
        bannerPosition = intent.getIntExtra("bannerPosition", 0);
        historyList = intent.getStringArrayListExtra("ReferenceControlNet");
        mode = intent.getIntExtra("lookImagType", 0);
        sendTypes = (List<SendTypeInfo>) intent.getSerializableExtra("mMoreTypeInfos");
        currentPath = intent.getStringExtra("extra_current_path");
        repairedPic = RepairedPicStore.getInstance().getRepairedPic();
        if (repairedPic == null) {
            finish();
        }
        if (repairedPic != null && historyList != null && !TextUtils.isEmpty(repairedPic.getModelName()) && !repairedPic.getModelName().equals("null")) {
            try {
                JSONObject jsonObject = new JSONObject(repairedPic.getModelId());
                String id = jsonObject.optString("id");
                if (!TextUtils.isEmpty(id)) {
                    historyList.contains(id);
                }
            } catch (JSONException e) {
            }
        }
        // Clearing happens after the read and the model check, so nothing later in this screen can
        // read the store again.
        RepairedPicStore.getInstance().clearRepairedPic();
        initViews();
        initDialogs();
    }

    /**
     * Deletes the temp_pic directory recursively. Pending handler messages are dropped so none are
     * delivered to a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FileUtil.delete(FileUtil.getExternalOrInternalDir("temp_pic"), true);
        if (handler14 != null) {
            handler14.removeCallbacksAndMessages(null);
        }
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
    }

    /**
     * Runs on every return to the screen, so points and VIP state reflect changes made elsewhere,
     * such as on the pay screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        initViews2();
        onUserUpdated();
    }


    /**
     * Checks run in a fixed order and only the first match acts. Huawei channel with no phone
     * starts one-key login. Toutiao channel with no phone and the KEY_TOUTIAO_SHOWBING flag set
     * shows the bind dialog. A VIP with no phone, with the tutorial and BIND_PHONE flags set, also
     * gets the dialog. Only if none of these match does generation proceed. A current user must
     * exist, since it is dereferenced at once.
     */
    public final void checkBindPhone() {
        String phoneNumber = UserSessionManager.getCurrentUser().getPhoneNumber();
        String metaDataString = AppUtil.getMetaDataString("UMENG_CHANNEL");
        boolean flage = metaDataString.equals("huawei");
        if (TextUtils.isEmpty(phoneNumber) && flage) {
            OneKeyLoginUtil.startOneKeyLogin(EditPaintingActivity.this);
        } else if (metaDataString.equals("toutiao") && TextUtils.isEmpty(phoneNumber) && AppPrefs.getInstance().getBoolean("KEY_TOUTIAO_SHOWBING")) {
            // The flag is cleared before the dialog is shown, so this channel sees the bind dialog
            // at most once per flag set.
            AppPrefs.getInstance().putBoolean("KEY_TOUTIAO_SHOWBING", Boolean.FALSE);
            BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(EditPaintingActivity.this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onDismiss() {
                    //自动授权登录
                    OneKeyLoginUtil.startOneKeyLogin(EditPaintingActivity.this);
                }
            }, 0);
            bindPhoneDialog.show();

        } else if (UserSessionManager.isVip() && TextUtils.isEmpty(phoneNumber) && AppConfig.isShowTutorialEnabled && AppPrefs.getInstance().getBoolean("BIND_PHONE")) {
            BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(EditPaintingActivity.this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                @Override
                public void onConfirm() {
                }

                @Override
                public void onDismiss() {
                    //自动授权登录
                    OneKeyLoginUtil.startOneKeyLogin(EditPaintingActivity.this);
                }
            }, AppConfig.tempCounter);
            bindPhoneDialog.show();
        } else {
            int networkType = NetworkUtil.getNetworkType();
            // Network type 0 is treated as offline: the handler shows a dialog instead of
            // generating, with arg1 set to 1.
            if (networkType == 0) {
                Message msg = handler14.obtainMessage();
                msg.arg1 = 1;
                msg.what = msgShowDialog;
                msg.obj = "请检查网络连接~";
                handler14.sendMessage(msg);
            } else {
                enhanceFlag = true;
                cancelOrGenerate();

            }
        }
    }
}
