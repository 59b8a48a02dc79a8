package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.PaintingBehaviorInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.utils.PrefsHelper;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.NewPaintingModelAdapter;
import com.obvetro.meitubao.view.ui.dialog.CaptchaDialog;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import java.util.ArrayList;
import java.util.List;

/**
 * Painting screen that lists base models and, per model version, rows of LoRAs. It restores
 * earlier generation settings and keeps the collected models and LoRAs in sync with saved
 * preferences.
 */
public class AIPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, LoraSortPop.SelectListener, LoraSearchPop.SelectListener, ModelSortPop.OnSortSelectListener, ModelSearchPop.SelectionListener, RandomThemePop.DismissListener, MessageListener {

    public int generateCount;
    public int generateCountCopy;
    public int columnCount;
    public long lastClickTime;
    public SelectLoraHolderAdapter selectLoraAdapter;
    public RepairedPIC repairedPic2;
    public GridLayoutManager gridLayoutManager;
    public boolean enhance;
    public List<LoraInfo> allLoras;
    public String getStyleName;
    public TextView loraNameText;
    public List<LoraInfo> selectedLoras2;
    public ConstraintLayout niceLayout;
    public CaptchaDialog getGuideDialog;
    public List<ModelInfo> collectedModels;
    public TextView hintText;
    public int colorDialog;
    public int loraMode;
    public RecyclerView collectLoraRecycler;
    public ImageView detailPreviewImage;
    public LinearLayout modelContainer;
    public RecyclerView shapeRecycler;
    public List<List<LoraInfo>> allLoraGroups;
    public LinearLayout loraContainer;
    public ConstraintLayout extraLayout;
    public String lastPrompt4;
    public String currentPrompt;
    public PaintingBehaviorInfo behaviorInfo;
    public SeekBar correlationSeek;
    public ISwitch enhanceSwitch;
    public NewPaintingLoraAdapter loraAdapter;
    public List<ModelInfo> modelList;
    public List<List<LoraInfo>> loraGroups;
    public boolean faceEditorEnabled;
    public View divider2;
    public ConstraintLayout bottomPanel2;
    public ISwitch toggleSwitch;
    public ImageView clearIcon;
    public int stylizeValue;
    public ConstraintLayout contentLayout;
    public ModelInfo selectedModel;
    public NewPaintingModelAdapter modelAdapter;
    public ShapeAdapter shapeAdapter;
    public ConstraintLayout aiCodeLayout;

    public List<LoraInfo> collectedLoras;
    public int currentPage;
    public ConstraintLayout enhanceLayout;
    public TextView generateCountText;
    public CenterLayoutManager centerLayoutManager2;
    public boolean detailEnabled;
    public TextView titleText;
    public ConstraintLayout batchPanel;
    public List<ShapeItem> shapeItems;
    public ImageView backImage;
    public boolean clearSearchFlag;

    @Override
    public void onModelSelected(ModelInfo info) {
        if (info != null) {
            this.selectedModel = info;
            updateOptionStates();
        }


        for (int i = 0; i < modelContainer.getChildCount(); i++) {
            LinearLayout lin_main = modelContainer.getChildAt(i).findViewById(R.id.lin_main);
            RecyclerView recy_model = null;
            if (lin_main != null) {
                recy_model = lin_main.findViewById(R.id.rv_model);
            }
            NewPaintingModelAdapter modelAdapter = (NewPaintingModelAdapter) recy_model.getAdapter();
            modelAdapter.setSelectedModel(selectedModel);
            int i1 = modelAdapter.indexOfModel(selectedModel);
            // Index 0, or any lower value, scrolls the row to its start. Higher indexes scroll
            // with a 130 px offset so the selected card is not flush against the left edge.
            if (i1 > 0) {
                ((LinearLayoutManager) recy_model.getLayoutManager()).scrollToPositionWithOffset(i1, 130);
            } else {
                recy_model.scrollToPosition(0);
            }

        }
        // False means the LoRA rows are rebuilt for the new model without reapplying saved
        // settings from repairedPic2 or behaviorInfo.
        refreshForModel(false);
    }

    @SuppressLint("StringFormatMatches")
    public final void refreshForModel(boolean isPoint111) {
        if (selectedModel == null || TextUtils.isEmpty(selectedModel.getModelVersion()) || selectedModel.getModelVersion().equals(getStyleName)) {
            updateCostPoints();
            return;
        }

        // Groups are refiltered from allLoraGroups on every rebuild. A group with no LoRA for this
        // version is dropped, so each remaining group maps to exactly one row.
        loraGroups.clear();

        if (selectedModel != null) {
            for (int i = 0; i < allLoraGroups.size(); i++) {
                List<LoraInfo> loraGroup = new ArrayList<>();
                for (int j = 0; j < allLoraGroups.get(i).size(); j++) {
                    LoraInfo loraInfo1 = allLoraGroups.get(i).get(j);
                    if (isSameString(selectedModel.getModelVersion(),loraInfo1.getModelVersion())) {
                        loraGroup.add(loraInfo1);
                    }
                }
                if (loraGroup.size() > 0) {
                    loraGroups.add(loraGroup);
                }
            }

            // i-- rechecks the same index after remove() shifts the list left. Example: [A(SD1.5),
            // B(XL), C(XL)] under XL removes A, i goes to -1 and then 0, and B is checked next.
            for (int i = 0; i < selectedLoras2.size(); i++) {
                if (!isSameString(selectedModel.getModelVersion(),(selectedLoras2.get(i).getModelVersion()))) {
                    selectedLoras2.remove(i);
                    i--;
                }
            }
        }
        loraContainer.removeAllViews();
        // Recorded only after filtering so that a later call with the same version takes the early
        // return.
        getStyleName = selectedModel.getModelVersion();

        // Collected LoRAs are shown only in loraMode 1.
        if (loraMode == 1 && loraAdapter != null && collectedLoras != null) {
            if (collectedLoras != null) {
                collectedLoras.clear();
            }

            List<LoraInfo> loraInfos = new ArrayList<>();
            String model = null;
            if (selectedModel != null) {
                // SD1.5 favourites live under the bare key. Other versions append the version to
                // the key, for example "KEY_COLLECT_LORA" + "V2" gives "KEY_COLLECT_LORAV2".
                if (isSameString(selectedModel.getModelVersion(),"SD1.5")) {
                    model = PrefsHelper.getInstance().getString("KEY_COLLECT_LORA");
                } else {
                    model = PrefsHelper.getInstance().getString("KEY_COLLECT_LORA" + selectedModel.getModelVersion());
                }
            }
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(model)) {
                // The stored JSON is a list of tag names. Each name is matched against allLoras by
                // tag and by model version. Every match is added and marked collected, so a tag
                // present twice in allLoras adds twice.
                List<String> loraInfoList = gson.fromJson(model, new TypeToken<List<String>>() {
                }.getType());
                if (loraInfoList != null) {
                    for (String lora : loraInfoList) {
                        for (int i = 0; i < allLoras.size(); i++) {
                            if (lora.equals(allLoras.get(i).getTagName())) {
                                if (allLoras.get(i).getModelVersion().equals(selectedModel.getModelVersion())) {
                                    collectedLoras.add(allLoras.get(i));
                                    allLoras.get(i).setCollectStatus(true);
                                }
                            }
                        }
                    }
                }
            }


            loraAdapter.setData(collectedLoras, -1);
            loraAdapter.notifyDataSetChanged();
            // Eight or more collected LoRAs use a two-row horizontal grid. Fewer use a single row.
            if (collectedLoras.size() >= 8) {// 双向滚动
                 GridLayoutManager gridLayoutManager1 = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);
               collectLoraRecycler.setLayoutManager(gridLayoutManager1);
            } else {
                GridLayoutManager gridLayoutManager1= new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
                collectLoraRecycler.setLayoutManager(gridLayoutManager1);
            }

        }

        // One horizontal list per group. The view tag and the adapter's group index are both the
        // row index i.
        for (int i = 0; i < loraGroups.size(); i++) {
            RecyclerView recyclerView = new RecyclerView(this);
            recyclerView.setTag(i);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new SpaceItemDecoration(0));
            if (loraGroups != null) {
                NewPaintingLoraAdapter modelAdapter = new NewPaintingLoraAdapter(this);
                if (i == 0) {
                    // The first row gets a null at position 0. Since the groups were rebuilt just
                    // above, there is exactly one such null per rebuild. Loops over adapter data
                    // must skip null entries.
                    loraGroups.get(i).add(0, null);
                }
                modelAdapter.setData(loraGroups.get(i), i);
                recyclerView.setAdapter(modelAdapter);
                //增加view
                loraContainer.addView(recyclerView);
            }
        }
        if (selectLoraAdapter != null) {
            selectLoraAdapter.setDatas(selectedLoras2);
        }

        applyFunctionInfo();


        if (isPoint111) {
            if (repairedPic2 != null) {
                //面部修复
                if (repairedPic2.isRestore_faces()) {
                    updateFaceRestoreUi(true);
                } else {
                    updateFaceRestoreUi(false);
                }
                if (repairedPic2.isFace_editor()) {
                    updateFaceEditorUi(true);
                } else {
                    updateFaceEditorUi(false);
                }
                enhance = repairedPic2.isEnhance();
                // The count prefers getGenerateCount when positive, then image_count when
                // positive, then 1. Example: image_count 4 and generateCount 0 gives 4.
                // generateCountCopy always mirrors generateCount.
                if (repairedPic2.getImage_count() > 0) {
                    if (repairedPic2.getGenerateCount() > 0) {
                        generateCount = repairedPic2.getGenerateCount();
                        generateCountCopy = repairedPic2.getGenerateCount();
                    } else {
                        generateCount = repairedPic2.getImage_count();
                        generateCountCopy = repairedPic2.getImage_count();
                    }
                } else {
                    if (repairedPic2.getGenerateCount() > 0) {
                        generateCount = repairedPic2.getGenerateCount();
                        generateCountCopy = repairedPic2.getGenerateCount();
                    } else {
                        generateCount = 1;
                        generateCountCopy = 1;
                    }
                }
                generateCountText.setText("" + generateCount);
                // A non-positive stylize falls back to 100.
                if (repairedPic2.getStylize() > 0) {
                    stylizeValue = repairedPic2.getStylize();
                } else {
                    stylizeValue = 100;
                }
                updateCostPoints();
                generateCountText.setText("" + generateCount);

                if (enhance) {
                    hintText.setText("(高清放大生成的图片)");
                    clearIcon.setVisibility(View.VISIBLE);
                    enhanceSwitch.setIsOpen(true);
                    enhanceLayout.setBackgroundResource(R.drawable.meihua_bg);
                } else {
                    if (detailEnabled) {
                        hintText.setText("(生成更多的逼真细节,需要更长时间)");
                    } else {
                        hintText.setText("");
                    }
                    clearIcon.setVisibility(View.GONE);
                    enhanceSwitch.setIsOpen(false);
                    enhanceLayout.setBackgroundResource(R.drawable.meihua_bg2);
                }

                detailEnabled = repairedPic2.isNicety();
                niceLayout.setSelected(detailEnabled);
                if (detailEnabled) {
                    detailPreviewImage.setVisibility(View.VISIBLE);
                    hintText.setText("(生成更多的逼真细节,需要更长时间)");
                    niceLayout.setBackgroundResource(R.drawable.meihua_bg);
                } else {
                    detailPreviewImage.setVisibility(View.GONE);
                    if (enhance) {
                        hintText.setText("(高清放大生成的图片)");
                    } else {
                        hintText.setText("");
                    }

                    niceLayout.setBackgroundResource(R.drawable.meihua_bg2);

                }

                // 寻找已选lora横向滑动的位置
                int childCount1 = loraContainer.getChildCount();
                // Scrolls each row to its selected LoRAs by tag name, skipping the null at the
                // head of the first row. When a row holds several selected LoRAs, the last match
                // scrolled to wins.
                for (int i = 0; i < childCount1; i++) {
                    RecyclerView recyclerView = (RecyclerView) loraContainer.getChildAt(i);
                    NewPaintingLoraAdapter adapter = (NewPaintingLoraAdapter) recyclerView.getAdapter();
                    List<LoraInfo> data = adapter.getData();
                    for (int j = 0; j < data.size(); j++) {
                        LoraInfo loraInfo = data.get(j);
                        for (int k = 0; k < selectedLoras2.size(); k++) {
                            if (loraInfo != null) {
                                if (loraInfo.getTagName().equals(selectedLoras2.get(k).getTagName())) {
                                    recyclerView.scrollToPosition(j);
                                }
                            }
                        }

                    }
                }


            } else if (behaviorInfo != null) {
                // Saved behaviour is applied only when the MAKE_RECORD preference is set.
                if (PrefsHelper.getInstance().getBoolean("MAKE_RECORD")) {
                    if (behaviorInfo.isRestore_faces()) {
                        updateFaceRestoreUi(true);
                    } else {
                        updateFaceRestoreUi(false);
                    }
                    if (behaviorInfo.isFace_editor()) {
                        updateFaceEditorUi(true);
                    } else {
                        updateFaceEditorUi(false);
                    }
                    // currentPage holds the shape value. The shape list scrolls to the item whose
                    // end equals it, and to the last such item if several match.
                    currentPage = behaviorInfo.getShape();
                    shapeAdapter.notifyDataSetChanged();
                    for (int i = 0; i < shapeItems.size(); i++) {
                        if (shapeItems.get(i).getEnd() == currentPage) {
                            shapeRecycler.scrollToPosition(i);
                        }
                    }
                }
            }
        }
        // Runs on every path past the early return, so the cost reflects restored counts and
        // selected LoRAs.
        updateCostPoints();
    }

    @Override
    public void onDismissed3() {
        //收藏刷新
        if (collectedModels != null) {
            collectedModels.clear();
        }
        List<ModelInfo> loraInfos = new ArrayList<>();
        // The key is spelled "KEY_COLLECT_MODEl" and must match exactly wherever collected models
        // are saved.
        String key_models = PrefsHelper.getInstance().getString("KEY_COLLECT_MODEl");
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(key_models)) {
            List<String> loraInfoList = gson.fromJson(key_models, new TypeToken<List<String>>() {
            }.getType());
            if (loraInfoList != null) {
                for (String lora : loraInfoList) {
                    for (int i = 0; i < modelList.size(); i++) {
                        if (isSameString(lora,modelList.get(i).getModelName())) {
                            collectedModels.add(modelList.get(i));
                            modelList.get(i).setCollectStatus(true);
                        }
                    }
                }
            }
        }

        if (modelAdapter != null&&collectedModels!=null) {
            modelAdapter.setDatas(collectedModels);
            modelAdapter.setSelectedModel(selectedModel);
        }

        for (int i = 0; i < modelContainer.getChildCount(); i++) {
            LinearLayout lin_main = modelContainer.getChildAt(i).findViewById(R.id.lin_main);
            RecyclerView recy_model = null;
            if (lin_main != null) {
                recy_model = lin_main.findViewById(R.id.rv_model);
            }
            NewPaintingModelAdapter modelAdapter = (NewPaintingModelAdapter) recy_model.getAdapter();
            modelAdapter.setSelectedModel(selectedModel);
            int i1 = modelAdapter.indexOfModel(selectedModel);
            // Same scroll rule as onModelSelected: index 0 or lower scrolls to the start, higher
            // indexes use a 130 px offset.
            if (i1 > 0) {
                ((LinearLayoutManager) recy_model.getLayoutManager()).scrollToPositionWithOffset(i1, 130);
            } else {
                recy_model.scrollToPosition(0);
            }
        }

    }
    /**
     * True when called within 500 ms of the last accepted click. Only accepted clicks move
     * lastClickTime, so repeated taps do not extend the window. Example: accepted at 1000, a tap
     * at 1400 returns true, and a tap at 1600 returns false.
     */
    public final boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500L) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    public interface ModelClickListener {
        /**
         * Passes the clicked view and its on-screen rectangle along with the model.
         */
        void onModelClick(View view, RectF lineViewRect, ModelInfo modelInfo);
    }

    /**
     * Rebuilds the LoRA rows for the selected model without the version-unchanged check, and
     * always restores options from repairedPic2 when it is present.
     */
    public final void rebindModelLoras() {
        if(selectedModel!=null){
            if(selectedModel!=null){

                loraGroups.clear();

                for (int i = 0; i < allLoraGroups.size(); i++) {
                    List<LoraInfo> loraGroup=new ArrayList<>();
                    for (int j = 0; j < allLoraGroups.get(i).size(); j++) {
                        LoraInfo loraInfo1=allLoraGroups.get(i).get(j);
                        if(!TextUtils.isEmpty(selectedModel.getModelVersion())){
                            if(selectedModel.getModelVersion().equals(loraInfo1.getModelVersion())){
                                loraGroup.add(loraInfo1);
                            }
                        }

                    }
                    if(loraGroup.size()>0){
                        loraGroups.add(loraGroup);
                    }
                }

                for (int i = 0; i < selectedLoras2.size(); i++) {
                    if(!TextUtils.isEmpty(selectedModel.getModelVersion())){
                        if(!selectedModel.getModelVersion().equals(selectedLoras2.get(i).getModelVersion())){
                            selectedLoras2.remove(i);
                            i--;
                        }
                    }

                }
            }
            loraContainer.removeAllViews();

            getStyleName=selectedModel.getModelVersion();

            if(loraMode==1&&loraAdapter!=null&&collectedLoras!=null){
                if(collectedLoras!=null){
                    collectedLoras.clear();
                }

                List<LoraInfo> loraInfos=new ArrayList<>();
                String model=null;
                if(selectedModel!=null){
                    // Same key rule as in refreshForModel: SD1.5 uses the bare key, and other
                    // versions append the version.
                    if (isSameString(selectedModel.getModelVersion(),"SD1.5")) {
                        model= PrefsHelper.getInstance().getString("KEY_COLLECT_LORA");
                    }else{
                        model= PrefsHelper.getInstance().getString("KEY_COLLECT_LORA"+selectedModel.getModelVersion());
                    }
                }
                Gson gson=new Gson();
                if(!TextUtils.isEmpty(model)){
                    List<String> loraInfoList= gson.fromJson(model, new TypeToken<List<String>>(){}.getType());
                    if(loraInfoList!=null){
                        for(String lora:loraInfoList){
                            for (int i = 0; i < allLoras.size(); i++) {
                                if(lora.equals(allLoras.get(i).getTagName())){
                                    if(allLoras.get(i).getModelVersion().equals(selectedModel.getModelVersion())){
                                        collectedLoras.add(allLoras.get(i));
                                        allLoras.get(i).setCollectStatus(true);
                                    }
                                }
                            }
                        }
                    }
                }


                loraAdapter.setData(collectedLoras,-1);
                loraAdapter.notifyDataSetChanged();
                if(collectedLoras.size()>=8){// 双向滚动
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL,false);
                    collectLoraRecycler.setLayoutManager(gridLayoutManager);
                }else{
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL,false);
                    collectLoraRecycler.setLayoutManager(gridLayoutManager);
                }

            }

            for (int i = 0; i < loraGroups.size(); i++) {
                RecyclerView recyclerView=new RecyclerView(this);
                recyclerView.setTag(i);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
                recyclerView.addItemDecoration(new SpaceItemDecoration(0));
                if(loraGroups!=null){
                    NewPaintingLoraAdapter modelAdapter=new NewPaintingLoraAdapter(this);
                    if(i==0){
                        loraGroups.get(i).add(0,null);
                    }
                    modelAdapter.setData(loraGroups.get(i),i);
                    recyclerView.setAdapter(modelAdapter);
                    //增加view
                    loraContainer.addView(recyclerView);
                }
            }
            if (selectLoraAdapter != null) {
                selectLoraAdapter.setDatas(selectedLoras2);
            }

            applyFunctionInfo();

            if(repairedPic2!=null){
                //面部修复
                if(repairedPic2.isRestore_faces()){
                    updateFaceRestoreUi(true);
                }else{
                    updateFaceRestoreUi(false);
                }
                if(repairedPic2.isFace_editor()){
                    updateFaceEditorUi(true);
                }else{
                    updateFaceEditorUi(false);
                }


                enhance=repairedPic2.isEnhance();
                // Unlike refreshForModel, a non-positive image_count gives 1 here even when
                // getGenerateCount is positive.
                if (repairedPic2.getImage_count() > 0) {
                    if (repairedPic2.getGenerateCount() > 0) {
                        generateCount = repairedPic2.getGenerateCount();
                        generateCountCopy = repairedPic2.getGenerateCount();
                    }else{
                        generateCount = repairedPic2.getImage_count();
                        generateCountCopy = repairedPic2.getImage_count();
                    }
                } else {
                    generateCount = 1;
                    generateCountCopy = 1;
                }
                generateCountText.setText("" + generateCount);
                if (repairedPic2.getStylize() > 0) {
                    stylizeValue = repairedPic2.getStylize();
                } else {
                    stylizeValue = 100;
                }
                updateCostPoints();
                generateCountText.setText("" + generateCount);

                if(enhance){
                    hintText.setText("(高清放大生成的图片)");
                    clearIcon.setVisibility(View.VISIBLE);
                    enhanceSwitch.setIsOpen(true);
                    enhanceLayout.setBackgroundResource(R.drawable.meihua_bg);
                }else{
                    if(detailEnabled){
                        hintText.setText("(生成更多的逼真细节,需要更长时间)");
                    }else{
                        hintText.setText("");
                    }
                    clearIcon.setVisibility(View.GONE);
                    enhanceSwitch.setIsOpen(false);
                    enhanceLayout.setBackgroundResource(R.drawable.meihua_bg2);
                }

                detailEnabled=repairedPic2.isNicety();
                niceLayout.setSelected(detailEnabled);
                if(detailEnabled){
                    detailPreviewImage.setVisibility(View.VISIBLE);
                    hintText.setText("(生成更多的逼真细节,需要更长时间)");
                    niceLayout.setBackgroundResource(R.drawable.meihua_bg);
                }else{
                    detailPreviewImage.setVisibility(View.GONE);
                    if(enhance){
                        hintText.setText("(高清放大生成的图片)");
                    }else{
                        hintText.setText("");
                    }

                    niceLayout.setBackgroundResource(R.drawable.meihua_bg2);

                }

                // 寻找已选lora横向滑动的位置
                int childCount1 = loraContainer.getChildCount();
                for (int i = 0; i < childCount1; i++) {
                    RecyclerView recyclerView=(RecyclerView) loraContainer.getChildAt(i);
                    NewPaintingLoraAdapter adapter=(NewPaintingLoraAdapter) recyclerView.getAdapter();
                    List<LoraInfo> data = adapter.getData();
                    for (int j = 0; j < data.size(); j++) {
                        LoraInfo loraInfo=data.get(j);
                        for (int k = 0; k < selectedLoras2.size(); k++) {
                            if(loraInfo!=null){
                                if(loraInfo.getTagName().equals(selectedLoras2.get(k).getTagName())){
                                    recyclerView.scrollToPosition(j);
                                }
                            }

                        }

                    }
                }


            }
        }

    }

    /**
     * Adds a left gap before every item except adapter position 0. Views with no adapter position,
     * such as those being removed, also get the gap. With spacing 0, as in the rows here, there is
     * no gap at all.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            if (position != 0) {
                outRect.left = spacing;
            } else {
                outRect.left = 0;
            }

        }
    }

    /**
     * Holds the icon, shape image, label and container views of one shape option.
     */
    public class ShapeViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ConstraintLayout shapeLayout;
        public ImageView shapeIcon;
        public TextView label;

        public ShapeViewHolder(View itemView) {
            super(itemView);
            icon=itemView.findViewById(R.id.iv);
            shapeIcon=itemView.findViewById(R.id.iv_shape);
            label=itemView.findViewById(R.id.tv);
            shapeLayout=itemView.findViewById(R.id.cli_shape);
        }
    }

}
