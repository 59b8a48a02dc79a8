package com.obvetro.meitubao.view.activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.LateModelInfo;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.R;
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
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.dialog.BindPhoneDialog;
import com.obvetro.meitubao.view.ui.dialog.PointsDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.NewModelDialog;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.PaintingOptionPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.view.KeyWordAiInputView;
import com.obvetro.meitubao.view.ui.view.PasteEditText;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AI绘图页
 */
public class AIPaintingActivity extends BaseActivity implements View.OnClickListener,
        DoodleView.DoodleListener,LoraSortPop.SelectListener,LoraSearchPop.SelectListener, ModelSortPop.OnSortSelectListener, ModelSearchPop.SelectionListener, RandomThemePop.DismissListener, com.obvetro.meitubao.connect.MessageListener {

    // 为 true 时，生成前需等待绘画环境就绪
    public static boolean requireEnvReady;
    // UI 引用
    public TextView countText;
    public com.app.hubert.guide.core.b_2 guideController;
    public ConstraintLayout promptLayout;
    public PayOrAdDialog loadingDialog;
    public AIFunctionInfo currentFunction;
    public ModelInfo selectedModel;
    public Animation loadingAnimation;
    public ModelSortPop modelSortPop;
    public LateModelInfo lastModelInfo;
    public PointsDialog pointsDialog;
    public ConstraintLayout loraLayout;
    public NewPaintingLoraAdapter loraAdapter;
    public ConstraintLayout contentLayout;
    public String taskID;
    public String samplerName;
    public ImageView addImage;
    public String secondKeyword;
    public ImageView backImage;
    public CenterLayoutManager centerLayoutManager;
    public PasteEditText promptEditText;
    public ConstraintLayout daubLayout;
    public ConstraintLayout generateButton;
    public ConstraintLayout completeLayout;
    public ConstraintLayout topLayout;
    public ExecuteDialog loadingDialog3;
    public ConstraintLayout addLayout;
    public ImageView clearImageView;
    public ConstraintLayout batchPanel;
    public TextView titleText;
    public ConstraintLayout bottomPanel;
    public View anchorView;
    public PaintingOptionPop optionPop;
    public ConstraintLayout bannerLayout;
    public ISwitch toggleSwitch;
    public ConstraintLayout albumLayout;
    public KeyWordAiInputView keywordInput;
    public SelectLoraHolderAdapter selectLoraAdapter;
    public ConstraintLayout actionEntry;
    public LinearLayout loraContainer;
    public final int requestCodeAlbum;
    public boolean isGenerating;
    public String negativePrompt;
    public final int requestCodeCamera;
    public final int requestCodeCrop;
    // 绘画环境是否已就绪
    public boolean envReady;
    public String styleName;
    public final int requestCodeReference;
    public final int requestCodeControlNet;
    // UI交互 Handler
    public final ActivityHandler mainHandler;
    // 数据源
    public List<ModelInfo> collectedModels;
    // 上次生成时使用的提示词
    public String lastPrompt;
    public final String defaultCostPoints;
    public List<List<ModelInfo>> modelGroups;
    public List<LoraInfo> selectedLoras2;
    public ExtendAdapter extendAdapter;
    public int selectedModelIndex;
    public int generateCount;
    public final int requestCodeLogin;
    public final int requestCodePay;
    public final int requestCodeLora;
    public final int requestCodeModel;
    public final int requestCodeMask;
    public String referenceImagePath;

    // 点击生成：校验登录/手机号绑定与模型数据后进入扣点流程
    public final void onGenerateClick() {
        // With the offline cache enabled, only the dialog is shown and no generation happens.
        if (AppConfig.isOfflineCacheEnabled) {
            ExecuteDialog dialog = loadingDialog3;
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
                if (UserSessionManager.isVip() && TextUtils.isEmpty(phoneNumber) && AppConfig.needBindPhone
                        && AppPrefs.getInstance().getBoolean("BIND_PHONE")) {
                    new BindPhoneDialog(this, "手机号绑定", "根据相关法律法规和政策要求，产品涉及AI合成内容服务时，需绑定手机号核验身份，以确保信息安全和防止虚假信息传播。", new ActionCallback() {
                        @Override
                        public void onConfirm() {
                        }
                        @Override
                        public void onDismiss() {
                            OneKeyLoginUtil.startOneKeyLogin(AIPaintingActivity.this);
                        }
                    }, AppConfig.bindPhoneDialogType).show();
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
                                        MeituApi.getInstance().reportEvent("首次绘画点击生成画作" + label);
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
                                    Message msg = getUiHandler(AIPaintingActivity.this).obtainMessage();
                                    msg.what = 273;
                                    msg.arg1 = position;
                                    getUiHandler(AIPaintingActivity.this).sendMessage(msg);
                                }

                            }

                            @Override
                            public void onStarted( String taskId) {
                                getUiHandler(AIPaintingActivity.this).sendEmptyMessage(278);
                            }

                            @Override
                            public void onProgress( String progress) {
                                // Socket callbacks arrive off the UI thread, so dialog updates are
                                // posted to it, and they are skipped when no dialog exists.
                                AIPaintingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getModelDialogOf(AIPaintingActivity.this)!=null){
                                            getModelDialogOf(AIPaintingActivity.this).setStatus(progress);
                                            getModelDialogOf(AIPaintingActivity.this).setMessage(AIPaintingActivity.this.getString(R.string.paintings_msg));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onPacking() {
                                AIPaintingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getModelDialogOf(AIPaintingActivity.this)!=null){
                                            getModelDialogOf(AIPaintingActivity.this).setStatus("获取结果中");
                                            getModelDialogOf(AIPaintingActivity.this).setMessage(AIPaintingActivity.this.getString(R.string.paintings_msg));
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onConnected() {
                                getUiHandler(AIPaintingActivity.this).sendEmptyMessage(4375);
                            }

                            @Override
                            public void onSuccess(TextToImagInfo info, String taskId) {
                                // A result whose current taskID equals the finished task id is
                                // dropped, so a repeated success for the same task does not post
                                // 263 twice. taskID must be non-null here.
                                if (!AIPaintingActivity.this.taskID.equals(getFinishedTaskIdOf(AIPaintingActivity.this))) {
                                    // The id reported by the socket replaces the local one before
                                    // 263 is posted.
                                    AIPaintingActivity.this.taskID = taskId;
                                    AIPaintingActivity.this.samplerName=null;
                                    // samplerName takes the first seed_list entry. When that is
                                    // missing or empty it falls back to the prompt text, and it
                                    // stays null if both are empty.
                                    if (null!=info.getSeed_list() && info.getSeed_list().size()>0 ) AIPaintingActivity.this.samplerName = (String) info.getSeed_list().get(0);
                                    if (TextUtils.isEmpty(AIPaintingActivity.this.samplerName) && !TextUtils.isEmpty(getEditOf(AIPaintingActivity.this).getText().toString()))
                                        AIPaintingActivity.this.samplerName = getEditOf(AIPaintingActivity.this).getText().toString();
                                    setPromptText(AIPaintingActivity.this, AIPaintingActivity.this.taskID);
                                    DebugLog.info("任务执行成功" + info.getContent());
                                    Message msg = getUiHandler(AIPaintingActivity.this).obtainMessage();
                                    msg.what = 263;
                                    msg.obj = info;
                                    getUiHandler(AIPaintingActivity.this).sendMessage(msg);
                                }
                            }

                            @Override
                            public void onFailed(String msg, String  taskId) {
                                // Socket failures post 264 with arg1 -1. The empty-id case in
                                // onTaskIdsReceived posts 264 with arg1 left at 0.
                                Message msg2 = getUiHandler(AIPaintingActivity.this).obtainMessage();
                                msg2.obj = msg;
                                msg2.arg1 = -1;
                                msg2.what = 264;
                                getUiHandler(AIPaintingActivity.this).sendMessage(msg2);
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
                    if (isSameModelVersion(AIPaintingActivity.this,finalModels.get(i).getModelVersion(), "DALLE")){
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
                        if (models != null) applyOnlineModels(AIPaintingActivity.this, models);
                    }else
                        applyOnlineModels(AIPaintingActivity.this, models);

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
                if (loadingDialog3 != null) {
                    loadingDialog3.showDialog();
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

    @Override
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
}
