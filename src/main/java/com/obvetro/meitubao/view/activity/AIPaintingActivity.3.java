package com.obvetro.meitubao.view.activity;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.Infos.AICodeInfo;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.LoraDTO;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.PaintingBehaviorInfo;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.view.ui.MyLayoutManager;
import com.obvetro.meitubao.view.ui.NewPaintingModelAdapter;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.view.PasteEditText;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import java.util.ArrayList;
import java.util.List;

public class AIPaintingActivity extends BaseActivity
        implements View.OnClickListener,
        DoodleView.DoodleListener,
        LoraSortPop.SelectListener,
        LoraSearchPop.SelectListener,
        ModelSortPop.OnSortSelectListener,
        ModelSearchPop.SelectionListener,
        RandomThemePop.DismissListener,
        MessageListener {

    public static boolean firstPaintFlag;
    public TextView countText;
    public ConstraintLayout allLoraLayout;
    public ConstraintLayout collectLoraLayout;
    public RecyclerView collectLoraRecycler;
    public ModelInfo selectedModel;
    public String currentSpinnerItem;
    public com.app.hubert.guide.core.b_2 guideHelper;
    public NewPaintingLoraAdapter loraAdapter;
    public PaintingBehaviorInfo behaviorInfo;
    public MyLayoutManager layoutManager;
    public ISwitch enhanceSwitch;
    public GridLayoutManager gridLayoutManager;
    public ImageView enhanceHintImage;
    public ImageView tipImage;
    public PasteEditText promptEditText2;
    public TextView countLabel;
    public ConstraintLayout niceLayout;
    public TextView hintText;
    public LinearLayout modelContainer;
    public ConstraintLayout contentLayout;
    public ConstraintLayout extraLayout;
    public TextView titleText;
    public ConstraintLayout batchPanel;
    public ConstraintLayout enhanceLayout;
    public ConstraintLayout faceRestoreLayout;
    public ConstraintLayout faceEditorLayout;
    public ImageView clearIcon;
    public ImageView detailPreviewImage;
    public View divider2;
    public ISwitch toggleSwitch;
    public ConstraintLayout albumLayout;
    public SelectLoraHolderAdapter selectLoraAdapter;
    public ImageView faceRestoreImage;
    public ImageView downArrowImage2;
    public LinearLayout loraContainer;
    public TextView faceDescText;
    public final ActivityHandler mainHandler;
    public List<LoraInfo> collectedLoras;
    public boolean enhance;
    public List<List<ModelInfo>> modelGroups;
    public List<List<LoraInfo>> loraGroups;
    public List<LoraInfo> allLoras;
    public boolean detailEnabled;
    public List<LoraInfo> selectedLoras2;
    public int loraMode;
    public boolean faceRestoreOn;
    public boolean faceEditorOn;
    public boolean faceEditorEnabled;
    public int selectedPosition;
    public ArrayAdapter arrayAdapter;
    public final int maxPointsPerCall;
    public List<AIFunctionInfo> functionList;
    public int codeIndex;
    public List<ImageView> imageViews;
    public List<AICodeInfo> codeInfos;
    public String lastPrompt;
    public String faceSwapPath;

    /**
     * Face editor and face swap exclude each other. While faceSwapPath is set, the editor is
     * forced off whatever enable asks for.
     */
    public void updateFaceEditorUi(boolean enable) {
        if (faceSwapPath == null) {
            faceEditorOn = enable;
        } else {
            faceEditorOn = false;
        }
        if (faceEditorOn) {
            faceEditorLayout.setBackgroundResource(R.drawable.meihua_bg);
            downArrowImage2.setVisibility(View.VISIBLE);
            // Both face options share faceDescText. Whichever was switched on last sets it, and
            // switching one off falls back to the other option's text, or to the generic hint if
            // neither is on.
            faceDescText.setText("解决真人、卡通人物面部崩坏问题，优化形象。建议人脸占图片1/3以下时使用，近景使用可能会面部模糊。");
        } else {
            downArrowImage2.setVisibility(View.GONE);
            faceEditorLayout.setBackgroundResource(R.drawable.meihua_bg2);
            if (faceRestoreOn) {
                faceDescText.setText("优化真人面部效果，更加圆润平滑。建议人脸占图片1/3以上可使用，二次元不宜使用。");
            } else {
                faceDescText.setText("启用可减少面部崩坏的几率，生成图片时长会增加，绘制非人像图片时无需启用");
            }
        }
    }

    public void updateFaceRestoreUi(boolean enable) {
        // Mirrors updateFaceEditorUi, except that nothing here blocks turning face restore on.
        faceRestoreOn = enable;
        if (enable) {
            faceRestoreLayout.setBackgroundResource(R.drawable.meihua_bg);
            faceRestoreImage.setVisibility(View.VISIBLE);
            faceDescText.setText("优化真人面部效果，更加圆润平滑。建议人脸占图片1/3以上可使用，二次元不宜使用。");
        } else {
            faceRestoreImage.setVisibility(View.GONE);
            faceRestoreLayout.setBackgroundResource(R.drawable.meihua_bg2);
            if (faceEditorOn) {
                faceDescText.setText("解决真人、卡通人物面部崩坏问题，优化形象。建议人脸占图片1/3以下时使用，近景使用可能会面部模糊。");
            } else {
                faceDescText.setText("启用可减少面部崩坏的几率，生成图片时长会增加，绘制非人像图片时无需启用");
            }
        }

    }

    public final void showLoraDescription(LoraInfo loraInfo) {

        // The literal text "null" is treated like an empty description, so it is never shown to
        // the user in brackets.
        if (TextUtils.isEmpty(loraInfo.getDescription()) || loraInfo.getDescription().equals("null")) {
            countLabel.setVisibility(View.GONE);
        } else {
            countLabel.setVisibility(View.VISIBLE);
            countLabel.setText("（" + loraInfo.getDescription() + "）");
        }
    }

    /**
     * 标记收藏的lora，并通知刷新lora列表
     *
     * @param list 全部lora
     */
    public final void refreshLoraList(List<LoraInfo> list) {

        StringBuffer buffer = new StringBuffer();

        if (list != null) {
            DebugLog.info("updateLoraList更新视图" + list.size());
            for (int j = 0; j < list.size(); j++) {
                buffer.append(list.get(j).getTagName() + ",");
            }

            List<String> tagList = new ArrayList<>();

            String pref = null;
            if (selectedModel != null) {
                // SD1.5 favourites are stored under the bare key, and every other model version
                // appends its version to it. A new version therefore starts with an empty
                // favourite list.
                if (isSameString(selectedModel.getModelVersion(), "SD1.5")) {
                    pref = AppPrefs.getInstance().getString("KEY_COLLECT_LORA");
                } else {
                    pref = AppPrefs.getInstance().getString("KEY_COLLECT_LORA" + selectedModel.getModelVersion());
                }
            }

            Gson gson = new Gson();
            // With no selected model or no stored favourites, nothing is marked, but the list is
            // still posted to the handler below.
            if (!TextUtils.isEmpty(pref)) {
                tagList = gson.fromJson(pref, new TypeToken<List<String>>() {
                }.getType());
                if (tagList != null) {
                    for (String tagName : tagList) {
                        if (tagName == null) {
                            continue;
                        }
                        for (int i = 0; i < list.size(); i++) {
                            LoraInfo loraInfo = list.get(i);
                            if (loraInfo != null) {
                                String tagName2 = loraInfo.getTagName();
                                String modelVersion2 = loraInfo.getModelVersion();
                                String modelVersion3 = null;
                                if (selectedModel != null) {
                                    modelVersion3 = selectedModel.getModelVersion();
                                }

                                // A favourite only matches when its tag name and its model version
                                // both equal the selected model's. Entries with any null part are
                                // skipped.
                                if (tagName2 != null && modelVersion2 != null && modelVersion3 != null) {

                                    if (tagName.equals(tagName2) && modelVersion2.equals(modelVersion3)) {
                                        // collectedLoras is not cleared here, so matches from this
                                        // call are added to whatever it already holds.
                                        collectedLoras.add(loraInfo);
                                        loraInfo.setCollectStatus(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The list reaches the UI through mainHandler as message 0x123. Nothing is posted when
            // list is null.
            Message message = mainHandler.obtainMessage();
            message.what = 0x123;
            message.obj = list;
            mainHandler.sendMessage(message);
        }

    }

    public final void switchTab(int index) {
        // loraMode 0 shows all loras and 1 shows the favourites. Choosing the current tab again
        // does nothing.
        if (loraMode == index) {
            return;
        }
        // loraMode is updated before the adapter checks below, so a later call with the same index
        // returns early even if this call returned before drawing.
        loraMode = index;
        if (index == 0) {
            allLoraLayout.setBackgroundResource(R.drawable.bg_label2);
            collectLoraLayout.setBackground(null);

            collectLoraRecycler.setVisibility(View.GONE);
            loraContainer.setVisibility(View.VISIBLE);
            int childCount = loraContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Every child of loraContainer is assumed to be a RecyclerView backed by a
                // NewPaintingLoraAdapter. Any other child view throws ClassCastException.
                RecyclerView childAt = (RecyclerView) loraContainer.getChildAt(i);
                NewPaintingLoraAdapter adapter = (NewPaintingLoraAdapter) childAt.getAdapter();
                adapter.notifyDataSetChanged();
            }
        } else if (index == 1) {
            collectLoraLayout.setBackgroundResource(R.drawable.bg_label2);
            allLoraLayout.setBackground(null);

            if (loraAdapter != null) {

                if (collectedLoras == null) {
                    return;
                }

                if (collectedLoras != null) {
                    // The favourites are rebuilt from preferences each time this tab is opened, so
                    // stars changed elsewhere are picked up.
                    collectedLoras.clear();
                }

                List<String> tagList = new ArrayList<>();

                String pref = null;
                if (selectedModel != null) {
                    if (isSameString(selectedModel.getModelVersion(), "SD1.5")) {
                        pref = AppPrefs.getInstance().getString("KEY_COLLECT_LORA");
                    } else {
                        pref = AppPrefs.getInstance().getString("KEY_COLLECT_LORA" + selectedModel.getModelVersion());
                    }
                }

                Gson gson = new Gson();
                if (!TextUtils.isEmpty(pref)) {
                    tagList = gson.fromJson(pref, new TypeToken<List<String>>() {
                    }.getType());
                    if (tagList != null) {
                        for (String tagName : tagList) {
                            for (int i = 0; i < allLoras.size(); i++) {
                                if (tagName.equals(allLoras.get(i).getTagName()) && allLoras.get(i).getModelVersion().equals(selectedModel.getModelVersion())) {
                                    collectedLoras.add(allLoras.get(i));
                                    allLoras.get(i).setCollectStatus(true);
                                }
                            }

                        }
                    }
                }

                loraAdapter.setData(collectedLoras, -1);
                loraAdapter.notifyDataSetChanged();

                collectLoraRecycler.setVisibility(View.VISIBLE);
                loraContainer.setVisibility(View.GONE);

                // With 8 or more favourites the horizontal grid uses 2 rows, otherwise 1 row. For
                // example, 7 favourites give a single row and 8 give two rows of 4.
                if (collectedLoras.size() >= 8) {
                    GridLayoutManager manager = new GridLayoutManager(this, 2, RecyclerView.HORIZONTAL, false);
                    collectLoraRecycler.setLayoutManager(manager);
                } else {
                    GridLayoutManager manager = new GridLayoutManager(this, 1, RecyclerView.HORIZONTAL, false);
                    collectLoraRecycler.setLayoutManager(manager);
                }


            }
        }
    }

    public final void updateDiamondTip(int nPerCall1, int nPerCall2) {
        refreshPoints(nPerCall1, nPerCall2);

        int nRequired = 0;
        // VIP users pay nPerCall1 per generation and everyone else pays nPerCall2.
        if (UserSessionManager.isVip()) {
            nRequired = nPerCall1;
        } else {
            nRequired = nPerCall2;
        }

        if (firstPaintFlag) {
            countText.setVisibility(View.GONE);
        } else {
            // The shortage hint is shown only when the balance is below the cost. For example, a
            // cost of 10 with 8 diamonds shows it, and 10 diamonds hides it. It is never shown
            // while firstPaintFlag is set.
            if (UserSessionManager.getCurrentUser().getDiamonds() >= nRequired) {
                countText.setVisibility(View.GONE);
            } else {
                countText.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            //隐藏软键盘
            if (imm != null && imm.isActive()) {
                View currentFocus = getCurrentFocus();
                if (null != currentFocus) {
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
        }
    }

    public final void applyCodeSelection() {
        if (codeInfos != null) {
            // codeIndex must be a valid index into codeInfos whenever codeInfos is non-null.
            promptEditText2.setText(codeInfos.get(codeIndex).getText());
        }
        // 根据modelId选中底模
        if (modelGroups != null) {
            LinearLayout lin_main;
            NewPaintingModelAdapter modelAdapter;

            for (int i = 0; i < modelGroups.size(); i++) {

                if (codeInfos != null) {
                    // Model ids in the code are ints, while ModelInfo ids are Strings, so the
                    // comparison goes through String.valueOf.
                    int modelId = codeInfos.get(codeIndex).getModel().getId();

                    boolean isFind = false;
                    int j = 0;
                    for (; j < modelGroups.get(i).size(); j++) {
                        if (modelGroups.get(i).get(j).getId().equals(String.valueOf(modelId))) {
                            isFind = true;
                            break;
                        }
                    }

                    if (isFind) {

                        // Child i of modelContainer is assumed to hold the list for
                        // modelGroups.get(i), with its adapter in the same order, so index j
                        // points at the same model in both. If the id occurs in several groups,
                        // the last group wins.
                        lin_main = modelContainer.getChildAt(i).findViewById(R.id.lin_main);
                        RecyclerView modelRecycler = null;
                        if (lin_main != null) {
                            modelRecycler = lin_main.findViewById(R.id.rv_model);
                        }
                        if (modelRecycler != null) {
                            modelAdapter = (NewPaintingModelAdapter) modelRecycler.getAdapter();
                            selectedModel = modelAdapter.getModelList().get(j);
                            modelRecycler.scrollToPosition(j);

                        }
                    }

                }
            }

            // 根据选中的底模，刷新各底模列表的选中状态与滚动位置
            int childCount1 = modelContainer.getChildCount();
            for (int i = 0; i < childCount1; i++) {
                lin_main = modelContainer.getChildAt(i).findViewById(R.id.lin_main);
                RecyclerView modelRecycler = null;
                if (lin_main != null) {
                    modelRecycler = lin_main.findViewById(R.id.rv_model);
                }

                // Every container child must contain an rv_model list. A missing one throws
                // NullPointerException here.
                modelAdapter = (NewPaintingModelAdapter) modelRecycler.getAdapter();
                modelAdapter.setSelectedModel(selectedModel);
                int position = modelAdapter.indexOfModel(selectedModel);

                // indexOfModel may return a negative value when the model is not in this group.
                // That case and position 0 both scroll to the start. Other positions are placed
                // 130 px from the leading edge so that the selected item stays visible.
                if (position > 0) {

                    LinearLayoutManager linearLayoutManager1 = (LinearLayoutManager) modelRecycler.getLayoutManager();
                    // 使用LinearLayoutManager的方法滚到指定项并尽量靠近顶部
                    linearLayoutManager1.scrollToPositionWithOffset(position, 130);
                } else {
                    modelRecycler.scrollToPosition(0);
                }

            }


        }

        // A code without loras clears the current lora selection, and all lora lists are redrawn
        // so their selected marks disappear.
        if (codeInfos == null || codeInfos.get(codeIndex).getLora() == null) {

            if (selectedLoras2 != null) {
                selectedLoras2.clear();
            }

            if (selectLoraAdapter != null) {
                selectLoraAdapter.setDatas(selectedLoras2);
            }
            if (loraAdapter != null) {
                loraAdapter.notifyDataSetChanged();
            }
            int childCount = loraContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                RecyclerView childAt = (RecyclerView) loraContainer.getChildAt(i);
                NewPaintingLoraAdapter adapter = (NewPaintingLoraAdapter) childAt.getAdapter();
                adapter.notifyDataSetChanged();
            }

        } else {

            List<LoraDTO> lora = codeInfos.get(codeIndex).getLora();

            if (selectedLoras2 != null) {
                selectedLoras2.clear();
            }

            for (int i = 0; i < lora.size(); i++) {
                String loraId = String.valueOf(lora.get(i).getId());

                for (int j = 0; j < loraGroups.size(); j++) {
                    for (int k = 0; k < loraGroups.get(j).size(); k++) {
                        if (loraGroups.get(j).get(k) != null) {
                            if (loraId.equals(loraGroups.get(j).get(k).getId())) {

                                // The same lora id may appear in several groups or twice in the
                                // code, and it is added only once.
                                boolean isFind = false;

                                if (selectedLoras2 != null) {
                                    for (int l = 0; l < selectedLoras2.size(); l++) {
                                        if (selectedLoras2.get(l).getId().equals(loraGroups.get(j).get(k).getId())) {
                                            isFind = true;
                                            break;
                                        }
                                    }
                                    if (!isFind) {
                                        // A new LoraInfo is built so that the code's rate is set
                                        // on the selected entry instead of on the item held in
                                        // loraGroups.
                                        LoraInfo loraBaseInfo = new LoraInfo(loraGroups.get(j).get(k));
                                        loraBaseInfo.setLoraRate(String.valueOf(lora.get(i).getRate()));
                                        selectedLoras2.add(loraBaseInfo);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (selectLoraAdapter != null) {
                selectLoraAdapter.setDatas(selectedLoras2);
            }
            if (loraAdapter != null) {
                loraAdapter.notifyDataSetChanged();
            }
            int childCount = loraContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                RecyclerView childAt = (RecyclerView) loraContainer.getChildAt(i);
                NewPaintingLoraAdapter adapter = (NewPaintingLoraAdapter) childAt.getAdapter();
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 设置window的透明度
     *
     * @param bgAlpha 1表示不透明
     */
    public final void setWindowAlpha(Float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 1 is fully opaque and smaller values fade the window. FLAG_DIM_BEHIND is added on every
        // call and never cleared here.
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }


    /**
     * 已经设置过底模时，刷新他的配置
     */
    public final void updateOptionStates() {

        if (selectedModel.getFace_restore() != null && selectedModel.getFace_restore().equals("1")) {
            updateFaceRestoreUi(true);
        } else {
            updateFaceRestoreUi(false);
        }

        if (selectedModel.getFace_editor() != null && selectedModel.getFace_editor().equals("1")) {
            updateFaceEditorUi(true);
        } else {
            updateFaceEditorUi(false);
        }

        // When the model supports HD and secondTabType is "1", only VIP users get enhance switched
        // on. Other users see the upsell hint instead. When secondTabType is anything else,
        // everyone gets enhance.
        if (isSameString(selectedModel.getHd(), "1")) {
            if (isSameString(AppConfig.secondTabType, "1")) {
                if (UserSessionManager.isVip()) {
                    enhanceHintImage.setVisibility(View.GONE);
                    // hintText is shared with the detail option below. If both are enabled, the
                    // detail text written later is the one shown.
                    hintText.setText("(高清放大生成的图片)");
                    clearIcon.setVisibility(View.VISIBLE);
                    enhanceSwitch.setIsOpen(Boolean.TRUE);
                    enhanceLayout.setBackgroundResource(R.drawable.meihua_bg);
                    enhance = true;
                } else {
                    clearIcon.setVisibility(View.GONE);
                    enhanceHintImage.setVisibility(View.VISIBLE);
                    enhanceSwitch.setIsOpen(Boolean.FALSE);
                    enhanceLayout.setBackgroundResource(R.drawable.meihua_bg2);
                    enhance = false;
                }
            } else {
                enhanceHintImage.setVisibility(View.GONE);
                hintText.setText("(高清放大生成的图片)");
                clearIcon.setVisibility(View.VISIBLE);
                enhanceSwitch.setIsOpen(Boolean.TRUE);
                enhanceLayout.setBackgroundResource(R.drawable.meihua_bg);
                enhance = true;
            }
        } else {
            clearIcon.setVisibility(View.GONE);
            enhanceSwitch.setIsOpen(Boolean.FALSE);
            enhanceLayout.setBackgroundResource(R.drawable.meihua_bg2);
            enhance = false;

            // Even when the model has no HD support, non-VIP users see the hint only while
            // secondTabType is "1".
            if (UserSessionManager.isVip()) {
                enhanceHintImage.setVisibility(View.GONE);
            } else {
                if (isSameString(AppConfig.secondTabType, "1")) {
                    enhanceHintImage.setVisibility(View.VISIBLE);
                } else {
                    enhanceHintImage.setVisibility(View.GONE);
                }
            }
        }

        if (isSameString(selectedModel.getMoreDetail(), "1")) {
            // The more-detail option follows the same VIP rule as enhance, gated by fourthTabType
            // instead of secondTabType.
            if (isSameString(AppConfig.fourthTabType, "1")) {
                if (UserSessionManager.isVip()) {
                    tipImage.setVisibility(View.GONE);
                    hintText.setText("(生成更多的逼真细节,需要更长时间)");
                    detailPreviewImage.setVisibility(View.VISIBLE);
                    niceLayout.setBackgroundResource(R.drawable.meihua_bg);
                    detailEnabled = true;
                } else {
                    detailPreviewImage.setVisibility(View.GONE);
                    tipImage.setVisibility(View.VISIBLE);
                    niceLayout.setBackgroundResource(R.drawable.meihua_bg2);
                    detailEnabled = false;
                }
            } else {
                tipImage.setVisibility(View.GONE);
                hintText.setText("(生成更多的逼真细节,需要更长时间)");
                detailPreviewImage.setVisibility(View.VISIBLE);
                niceLayout.setBackgroundResource(R.drawable.meihua_bg);
                detailEnabled = true;
            }
        } else {
            detailPreviewImage.setVisibility(View.GONE);
            niceLayout.setBackgroundResource(R.drawable.meihua_bg2);
            detailEnabled = false;

            if (UserSessionManager.isVip()) {
                tipImage.setVisibility(View.GONE);
            } else {
                if (isSameString(AppConfig.fourthTabType, "1")) {
                    tipImage.setVisibility(View.VISIBLE);
                } else {
                    tipImage.setVisibility(View.GONE);
                }
            }
        }

        // The favourite and lora lists depend on the model version, so they are reloaded after the
        // model's options have been applied.
        refreshLoraList();

    }

}
