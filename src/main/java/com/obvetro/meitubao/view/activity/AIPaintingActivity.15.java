package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.DetailsInfo;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.PointsNumberInfo;
import com.obvetro.meitubao.Infos.RandomThemeInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TabInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.ConnectionManager;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtil;
import com.obvetro.meitubao.utils.AppUtils2;
import com.obvetro.meitubao.utils.DateUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.NetworkUtil;
import com.obvetro.meitubao.utils.PolicyDialogHelper;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.NewPaintingModelAdapter;
import com.obvetro.meitubao.view.ui.PaintingPanel;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PointsDialog;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.textbannerlibrary.TextBannerView2;
import com.obvetro.meitubao.view.ui.view.KeyWordAiInputView;
import com.obvetro.meitubao.view.ui.view.PasteEditText;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AIPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener
        , LoraSortPop.SelectListener, LoraSearchPop.SelectListener,  ModelSortPop.OnSortSelectListener
        , ModelSearchPop.SelectionListener,RandomThemePop.DismissListener,MessageListener {


    public UpdateNumberBroadcast updateNumberReceiver;

    /**
     * 新手引导
     */
    public com.app.hubert.guide.core.b_2 guideController;
    public ConstraintLayout topLayout;
    public PaintingPanel paintingPanel;
    public ModelInfo selectedModel;
    public Animation blinkAnimation;
    public PointsDialog pointsDialog;
    public ConstraintLayout getFooterLayout;
    public ConstraintLayout faceLayout;
    public ConstraintLayout denoiseLayout;
    public TextBannerView2 bannerView;
    public ConstraintLayout drawingLayout;
    public NewPaintingLoraAdapter loraAdapter;
    public ConstraintLayout bottomPanel;
    public ImageView backIcon;
    public CenterLayoutManager centerLayoutManager;
    public ImageView titleIcon;
    public PasteEditText promptEditText2;
    public ConstraintLayout headerLayout;
    public ConstraintLayout contentLayout;
    public LinearLayout modelContainer;
    public ConstraintLayout settingLayout;
    public EditText seedEdit;
    public SeekBar correlationSeek;

    /**
     * 后台运行弹窗
     */
    public AdProgressDialog backstageDialog;
    public NewPaintingModelAdapter modelAdapter;
    public SeekBar brushSeekBar;
    public ImageView closeIcon;
    public ConstraintLayout sizeLayout;
    public TextView seekValueText;
    public ConstraintLayout sideLayout;
    public ConstraintLayout mainLayout;
    public RoundedImageView previewImage;
    public ImageView clearIcon;
    public View maskView;
    public View overlayView;
    public View divider2;
    public ISwitch toggleSwitch;
    public ConstraintLayout loraLayout;
    public KeyWordAiInputView keywordInputView;
    public SelectLoraHolderAdapter selectLoraAdapter;
    public RepairedPIC jumpRepairedPic;
    public LinearLayout loraContainer;
    public ConstraintLayout vipHintLayout;
    public ImageView helpIcon;
    public LayoutInflater inflater;
    public ImageView randomIcon;
    public final int requestCodeAlbum;
    public boolean hasInitialized;
    public int generatedNumber;
    public String currentPrompt;
    public int selectedIndex;
    public String currentStyle;
    public final int requestCodeCamera;
    public final int requestCodeCrop;
    public final int requestCodeModel;
    public final int requestCodeLora;
    public final UiHandler mainHandler;
    public List<ModelInfo> collectedModels;
    public List<LoraInfo> collectedLoras;
    public int maxLoraCount3;
    public RepairedPIC repairedPic2;
    public boolean isEditing;
    public List<LoraInfo> allLoras;
    public List<ModelInfo> modelList;
    public List<PanelItem> panelItems;
    public List<LoraInfo> selectedLoras2;
    public boolean clearSearchFlag;
    public int generateCount;
    public int selectedTabIndex;
    public int selectedLoraIndex;
    public final int requestCodeTemplate;
    public List<AIFunctionInfo> functionInfos;
    public String templateName;


    public interface ActionCallback {
        void onAction();
    }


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
                            getDetailsList(AIPaintingActivity.this).add(new DetailsInfo(obj.getString("show_word"), obj.getInt("id"), obj.getInt("anime_label_id"), obj.getString("execute_word")));

                        }
                    }else {
                        //获取视图标签内容
                        setTabs(AIPaintingActivity.this, MeituApi.getInstance().getTabs());
                        setDetailsList(AIPaintingActivity.this, MeituApi.getInstance().getAnimeWordDetails());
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
        initViews2();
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
        bannerView.n();
        try {
            if (blinkAnimation != null) {
                blinkAnimation.cancel();
                blinkAnimation = null;
            }
            if (clearIcon != null) {
                clearIcon.clearAnimation();
            }
            if (guideController != null) {
                guideController.m();
                guideController = null;
            }
            if (null != pointsDialog && pointsDialog.c()) {
                pointsDialog.b();
                pointsDialog = null;
            }
        }catch (Exception e){}
    }


    public class UpdateNumberBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only when the helper matches the intent action with
            // "com.obvetro.meitubao.UpdateNumberBroadcast".
            if (AIPaintingActivity.isSameModelVersion(AIPaintingActivity.this, intent.getAction(), "com.obvetro.meitubao.UpdateNumberBroadcast")) {
                onUserUpdated();
            }
        }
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

    public PaintingStatusDialog loadingDialog2;

    /**
     * Confirm and cancel both just set dialogDismissed. The progress text starts empty.
     */
    public final void showExtractingDialog() {
        loadingDialog2 = new PaintingStatusDialog(this, "正在提取中，请稍等哦~", null, false, false, false, new PaintingStatusDialog.OnActionListener() {
            @Override
            public void onConfirm() {
                dialogDismissed = true;
            }

            @Override
            public void onCancel() {
                dialogDismissed = true;
            }
        }, false);
        loadingDialog2.setProcessText("");
        loadingDialog2.showDialog();

    }

    public boolean dialogDismissed;

    /**
     * Nothing is shown when the "Floating_Window" preference is true.
     */
    public final void showPaintingDialog() {

        if (!AppPrefs.getInstance().getBoolean("Floating_Window")) {
            loadingDialog2 = new PaintingStatusDialog(this, getString(R.string.paintings_msg), null, false, false, true, new PaintingStatusDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    dialogDismissed = true;
                }

                @Override
                public void onCancel() {
                    dialogDismissed = true;
                }
            });
            loadingDialog2.showDialog();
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
            vipHintLayout.setVisibility(View.GONE);
            faceLayout.setVisibility(View.GONE);
            denoiseLayout.setVisibility(View.GONE);

        } else {
            overlayView.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            sideLayout.setVisibility(View.VISIBLE);
            drawingLayout.setVisibility(View.VISIBLE);
            getFooterLayout.setVisibility(View.VISIBLE);

            if (!UserSessionManager.isVip() && AppConfig.isAnalyticsEnabled){
                vipHintLayout.setVisibility(View.VISIBLE);
            }else {
                vipHintLayout.setVisibility(View.GONE);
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

        if (null != pointsDialog && pointsDialog.c()) {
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
            pointsDialog.e(numberInfos);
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
        new Thread(() -> activity.loadPictures(stringList, pictures)).start();

    }


    /**
     * 收藏的模型变化后刷新模型列表
     */
    @Override
    public void onModelPopDismiss() {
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
            int position = adapter.getModelPosition(selectedModel);
            // A position above 0 is scrolled into view 130 px from the start. A position of 0 or
            // below resets the list to the top.
            if (position > 0) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 130);
            } else {
                recyclerView.scrollToPosition(0);
            }
        }
    }


    /**
     * Holds the views of one shape item, looked up by iv, iv_shape, tv and cli_shape.
     */
    public class ShapeHolder extends RecyclerView.ViewHolder {
        public ImageView icon, shapeIcon;
        public TextView label;
        public ConstraintLayout shapeLayout;

        public ShapeHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv);
            shapeIcon = view.findViewById(R.id.iv_shape);
            label = view.findViewById(R.id.tv);
            shapeLayout = view.findViewById(R.id.cli_shape);
        }
    }

}
