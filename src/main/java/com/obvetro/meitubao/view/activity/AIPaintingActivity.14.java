package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.DetailsInfo;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.PointsNumberInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TabInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.adManage.AdManager;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.nightmodel.NightModeInflater;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.utils.OneKeyLoginUtil;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ActionCallback;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.ChoiceDialog;
import com.obvetro.meitubao.view.ui.LibraryDialog;
import com.obvetro.meitubao.view.ui.MyLayoutManager;
import com.obvetro.meitubao.view.ui.PaintingHistoryop;
import com.obvetro.meitubao.view.ui.PaintingHistoryopShun;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.FailDialog;
import com.obvetro.meitubao.view.ui.dialog.ImagePreviewDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.LoraGuideDialog;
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
import com.obvetro.meitubao.view.ui.view.KeyWordAiInputView;
import com.obvetro.meitubao.view.ui.view.PasteEditText;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.makeramen.roundedimageview.RoundedImageView;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;

public class AIPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, LoraSortPop.SelectListener, LoraSearchPop.SelectListener, ModelSortPop.OnSortSelectListener, ModelSearchPop.SelectionListener, RandomThemePop.DismissListener, MessageListener {

    public ConstraintLayout hintLayout;
    public ConstraintLayout secondaryLayout;
    public TextView titleText;
    public EditText promptEditText;
    public ConstraintLayout getLeftLayout2;
    public ConstraintLayout tipLayout;
    public ConstraintLayout getTopLayout2;
    public ConstraintLayout actionEntry;
    public PayOrAdDialog loadingDialog;
    public RecyclerView functionRecyclerView;
    public AIFunctionInfo currentFunction;
    public TextView stepTwoView;
    public LoraSortPop loraSortPop;
    public AdProgressDialog backstageDialog;
    public ModelInfo selectedModel;
    public Animation blinkAnimation;
    public ModelSortPop modelSortPop;
    public PointsDialog pointsDialog;
    public ConstraintLayout faceSwapLayout;
    public LoraSearchPop loraSearchPop;
    public RandomThemePop randomThemePop;
    public ModelSearchPop modelSearchPop;
    public TextView descriptionText;
    public com.app.hubert.guide.core.b_2 guideHelper;
    public DoodleView doodleView;
    public MyLayoutManager layoutManager;
    public ConstraintLayout rootLayout;
    public String modelName2;
    public ISwitch enhanceSwitch;
    public GridLayoutManager gridLayoutManager;
    public String selectedStyle;
    public LoraGuideDialog controlNetInfo;
    public CenterLayoutManager centerLayoutManager2;
    public ImageView previewIcon;
    public ImageView addImagView;
    public PasteEditText promptEditText2;
    public SourceHolderAdapter sourceAdapter;
    public ConstraintLayout layoutNormalSpeed;
    public ImageView tipIcon;
    public ConstraintLayout imageLayout;
    public ConstraintLayout niceLayout;
    public TextView hintText2;
    public TextView descText2x;
    public ConstraintLayout maskLayout;
    public ConstraintLayout mainLayout;
    public Bitmap maskBitmap;
    public SeekBar seekBar;
    public ExecuteDialog loadingDialog3;
    public ConstraintLayout completeLayout;
    public ImageView headerImage;
    public String imagePath;
    public RecyclerView getModelRecycler;
    public ConstraintLayout batchPanel;
    public Button codeButton;
    public String imageUrl;
    public TextView uploadHintText;
    public CenterLayoutManager centerLayoutManager3;
    public ConstraintLayout contentLayout;
    public SeekBar cfgSeek;
    public ConstraintLayout enhanceLayout;
    public TextView brushText;
    public SeedDialog progressDialog8;
    public PaintingHistoryop historyView;
    public RoundedImageView previewImage;
    public ConstraintLayout heliLayout;
    public TextView eraseText;
    public ImageView checkImage;
    public PaintingHistoryopShun historyViewShun;
    public TextView countText2x;
    public TextView cfgText2;
    public ResultantDialog resultDialog;
    public LoadingDialog2 deleteDialog;
    public ConstraintLayout faceEditorLayout;
    public ConstraintLayout aiCodeLayout;
    public ImageView arrowIcon;
    public ImageView clearIcon;
    public ImageView clearImage;
    public ImageSourcePopup getCollectPop;
    public ImageView heliImage;
    public ImageView daubImage;
    public ImageSourcePopup popPicker;
    public ImageView detailPreviewImage;
    public View divider2;
    public ImageView iconImage;
    public ConstraintLayout settingLayout;
    public KeyWordAiInputView keywordInput;
    public ImageView imgFastSpeed;
    public EditText editNegativePrompt;
    public ConstraintLayout uploadLayout;
    public ConstraintLayout referLayout;
    public ImageView closeButton2;
    public TextView generateCountText;
    public ConstraintLayout bottomLayout3;
    public final int defaultCount;
    public boolean initialized;
    public String currentPrompt;
    public int selectedTab;
    public final int toolBrush;
    public final int toolLine;
    public final int toolErase;
    public final int requestAlbum;
    public final int requestCamera;
    public final int requestFile;
    public final int requestMessage;
    public boolean dialogDismissed;
    public String samplerName;
    public boolean enhance;
    public boolean isSearching;
    public final String defaultCostPoints;
    public List<List<LoraInfo>> loraGroups;
    public List<ModelInfo> modelList;
    public boolean detailEnabled;
    public List<DetailsInfo> detailsList;
    public LabelAdapter labelAdapter;
    public String lastKeyword;
    public String lastStyle;
    public List<LoraInfo> selectedLoras2;
    public ExtendAdapter extendAdapter;
    public boolean advancedOpen;
    public boolean aiFunctionInfo;
    public int batchIndex;
    public int generateCount;
    public int generateCountCopy;
    public int currentMode;
    public final int maxLoraCount;
    public boolean faceEditorEnabled;
    public int speedMode;
    public int firstIndex;
    public int selectedTool;
    public String modelKey;
    public List<TabInfo> tabInfos;
    public List<DetailsInfo> detailsList2;
    public String originalPath;
    public String faceSwapPath;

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
                // connectivity and calls resetState only when a connection has appeared.
                if (NetworkUtil.getNetworkType() == 0) {
                    CommonDialog networkCheckDialog = new CommonDialog(this, "网络连接异常", "当前无网络连接，请检查：\n• WiFi或移动数据是否已开启\n• 网络信号是否良好\n• 是否需要连接到WiFi网络",
                            "重试", "知道了", new ActionCallback() {
                        @Override
                        public void onConfirm() {
                        }

                        @Override
                        public void onDismiss() {
                            if (NetworkUtil.getNetworkType() != 0) {
                                AIPaintingActivity.resetState(AIPaintingActivity.this);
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
                                    // The flag is cleared before resetState, so the next tap goes
                                    // straight to checkAndGenerate.
                                    AppPrefs.getInstance().putBoolean("AI_FACE_PAINTING", false);
                                    AIPaintingActivity.resetState(AIPaintingActivity.this);
                                }
                            });
                    tipDialog.show();
                    break;
                }
                // Reached only once both the network check and the consent check have passed
                // without a dialog.
                checkAndGenerate();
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
                        AIPaintingActivity.setLoraRefreshing(AIPaintingActivity.this, true);
                        AIPaintingActivity.getPreviewDialog(AIPaintingActivity.this).dismissDialog();
                        AIPaintingActivity.dismissProgressDialog(AIPaintingActivity.this);
                    }

                    @Override
                    public void onFailed() {
                        AIPaintingActivity.setQuickMode(AIPaintingActivity.this, false);
                        AIPaintingActivity.this.dialogDismissed = true;
                    }

                    @Override
                    public void onAdShown() {
                        AIPaintingActivity.setQuickMode(AIPaintingActivity.this, true);
                        AIPaintingActivity.setLoraRefreshing(AIPaintingActivity.this, false);
                        AIPaintingActivity.getPreviewDialog(AIPaintingActivity.this).dismissDialog();
                    }

                    @Override
                    public void onAdClose() {
                        FloatingViewManager.getInstance().attachTo(AIPaintingActivity.this);
                        AIPaintingActivity.setQuickMode(AIPaintingActivity.this, false);
                        if (AIPaintingActivity.isLoraRefreshing(AIPaintingActivity.this)) {
                            // Both IOException and JSONException are reported the same way: the
                            // message text is posted to the UI handler with what = 264. Nothing is
                            // rethrown from the ad callback.
                            try {
                                AIPaintingActivity.loadRemoteData(AIPaintingActivity.this);
                            } catch (IOException e) {
                                Message msg = AIPaintingActivity.getUiHandler(AIPaintingActivity.this).obtainMessage();
                                msg.obj = e.getMessage();
                                msg.what = 264;
                                AIPaintingActivity.getUiHandler(AIPaintingActivity.this).sendMessage(msg);
                                e.printStackTrace();
                            } catch (JSONException e) {
                                Message msg = AIPaintingActivity.getUiHandler(AIPaintingActivity.this).obtainMessage();
                                msg.obj = e.getMessage();
                                msg.what = 264;
                                AIPaintingActivity.getUiHandler(AIPaintingActivity.this).sendMessage(msg);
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
                        AIPaintingActivity.updateProgress(AIPaintingActivity.this, option);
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

            // Members confirm the doodle only when something has been drawn. Confirming disables
            // further touches and resets the offset. Non-members go to the pay page, labelled by
            // whether the model is DALLE.
            case R.id.but_ok:
                if (UserSessionManager.getCurrentUser().getVip()) {
                    if (doodleView.hasDrawing()) {
                        codeButton.setVisibility(View.GONE);
                        deleteDialog.showDialog();
                        if (doodleView != null) {
                            doodleView.confirmDrawing();
                            doodleView.touchEnabled = false;
                            doodleView.setOffset(0, 0);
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
            case R.id.cli_model_pop:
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
                if (controlNetInfo != null) {
                    controlNetInfo.show();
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
                        String extractedDescription = MeituApi.getInstance().extractImageDescription(AIPaintingActivity.getTaskIdOf(this));

                        Message message = AIPaintingActivity.getUiHandler(this).obtainMessage();
                        message.what = 290;
                        message.obj = extractedDescription;
                        AIPaintingActivity.getUiHandler(this).sendMessage(message);


                    } catch (AppException e) {
                        // The failure UI has to run on the main thread because this catch executes
                        // on the pool thread. Here stepTwoView is re-enabled and the progress
                        // dialog dismissed.
                        runOnUiThread(() -> {
                            stepTwoView.setEnabled(true);
                            AIPaintingActivity.dismissProgressDialog(this);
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
                        .setMultiSelect(false)
                        .setShowCamera(true)
                        .setShowVideo(false)
                        .setCrop(true)
                        .setSelectLimit(1)
                        .setCompress(true)
                        .setMode(1)
                        .setImageLoader(new GlideImageLoader())
                        .start(this, 256, null);
                break;
            case R.id.cli_masking_select:
                // batchIndex 0 selects the masked area and 1 selects its reverse. The two layouts'
                // selected states mirror it.
                batchIndex = 0;
                getLeftLayout2.setSelected(true);
                getTopLayout2.setSelected(false);
                break;
            case R.id.cli_masking_reverse:
                batchIndex = 1;
                getLeftLayout2.setSelected(false);
                getTopLayout2.setSelected(true);
                break;
            case R.id.cli_top_5:
                uploadHintText.setVisibility(View.GONE);
                countText2x.setVisibility(View.GONE);
                previewIcon.setVisibility(View.GONE);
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
                // Camera results come back with request code 257, opened on camera id 0 without
                // the outline overlay.
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("extra_camera_id", 0);
                intent.putExtra("extra_show_outline", false);
                startActivityForResult(intent, 257);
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
                    LibraryDialog sdc = new LibraryDialog(this, tabInfos, detailsList2, new LibraryDialog.DismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    }, detailsList);
                    if (!TextUtils.isEmpty(promptEditText2.getText().toString())) {
                        // With no tags selected, line breaks are flattened to spaces before the
                        // text is passed in. With tags selected, the text is passed unchanged.
                        if (detailsList.size() == 0) {
                            String text = promptEditText2.getText().toString().replace("\n", " ");
                            sdc.setMessageText(text);
                        } else {
                            sdc.setMessageText(promptEditText2.getText().toString());
                        }

                    }
                    sdc.setResultCallback(new LibraryDialog.ResultCallback() {
                        @Override
                        public void onSelectionConfirmed(List<DetailsInfo> choiceList) {
                            // The selection replaces the detailsList reference outright instead of
                            // copying into the existing list.
                            detailsList = choiceList;
                            if (detailsList.size() == 0) {
                                descriptionText.setVisibility(View.VISIBLE);
                                AIPaintingActivity.getLabelRecycler(AIPaintingActivity.this).setVisibility(View.GONE);
                            } else {
                                descriptionText.setVisibility(View.GONE);
                                AIPaintingActivity.getLabelRecycler(AIPaintingActivity.this).setVisibility(View.VISIBLE);
                                labelAdapter.notifyDataSetChanged();
                                AIPaintingActivity.getLabelRecycler(AIPaintingActivity.this).scrollToPosition(detailsList.size() - 1);
                                StringBuffer buffer = new StringBuffer();
                                for (int i = 0; i < detailsList.size(); i++) {
                                    buffer.append(detailsList.get(i).getShow_word());
                                }
                                // The layout manager is chosen by the total length of all shown
                                // words. Three tags of 12 characters make 36, which is over 30, so
                                // the grid is used; shorter totals stay on layoutManager.
                                if (String.valueOf(buffer).length() > 30) {
                                    AIPaintingActivity.getLabelRecycler(AIPaintingActivity.this).setLayoutManager(gridLayoutManager);
                                } else {
                                    AIPaintingActivity.getLabelRecycler(AIPaintingActivity.this).setLayoutManager(layoutManager);
                                }
                            }
                        }

                        @Override
                        public void onTextConfirmed(String text) {
                            AIPaintingActivity.getPromptInput(AIPaintingActivity.this).setText(text);
                        }
                    });
                    sdc.show();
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
                        AIPaintingActivity.getPromptInput(AIPaintingActivity.this).setText(label);
                        AIPaintingActivity.setProgressValue(AIPaintingActivity.this, 1.0f);
                    }

                    @Override
                    public void onDismiss() {
                        AIPaintingActivity.setProgressValue(AIPaintingActivity.this, 1.0f);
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
                        AIPaintingActivity.getPromptInput(AIPaintingActivity.this).setText(label);
                        AIPaintingActivity.setProgressValue(AIPaintingActivity.this, 1.0f);
                    }

                    @Override
                    public void onDismiss() {
                        AIPaintingActivity.setProgressValue(AIPaintingActivity.this, 1.0f);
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
                        .setMultiSelect(false)
                        .setShowCamera(true)
                        .setShowVideo(false)
                        .setCrop(true)
                        .setSelectLimit(1)
                        .setCompress(true)
                        .setMode(0)
                        .setImageLoader(new GlideImageLoader())
                        .start(this, 256, null);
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
                            AIPaintingActivity.setFirstIndex(AIPaintingActivity.this, -1);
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
                        if (imm2 != null) imm2.showSoftInput(AIPaintingActivity.getPromptInput(AIPaintingActivity.this), InputMethodManager.SHOW_IMPLICIT);
                    }, 100L);
                }
                break;
            case R.id.iv_seed_user:
                // Opening the seed dialog once turns its tip off for good.
                AppPrefs.getInstance().putBoolean("SHOW_PAINTING_SEED_TIP", false);
                progressDialog8.showDialog();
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
                resultDialog.loadCombinations();
                break;
            case R.id.cli_repair_ordinary:
                // This passes the negation of advancedOpen, so each tap flips face-restore mode.
                updateFaceRestoreUi(!advancedOpen);
                break;
            case R.id.tv_title3: {
                // The painting words are saved before leaving for another creation screen.
                saveWordsPainting();
                Intent intent = new Intent(this, AIMusicActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.tv_title2: {
                saveWordsPainting();
                Intent intent = new Intent(this, AIVideoActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.cli_repair_senior:
                // This passes the negation of aiFunctionInfo, so each tap flips the face editor.
                updateFaceEditorUi(!aiFunctionInfo);
                break;
            default:
                break;
        }
    }

}
