package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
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
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.database.MessageDao;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.recy.PagerConfig;
import com.obvetro.meitubao.utils.recy.PagerGridLayoutManager;
import com.obvetro.meitubao.utils.recy.PagerGridSnapHelper;
import com.obvetro.meitubao.utils.PrefsHelper;
import com.obvetro.meitubao.utils.PreferenceHelper;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.MyLayoutManager;
import com.obvetro.meitubao.view.ui.NewPaintingModelAdapter;
import com.obvetro.meitubao.view.ui.dialog.ResultantDialog;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.pop.RanndomDescribePop;
import com.obvetro.meitubao.view.ui.spinner.NiceSpinner;
import com.obvetro.meitubao.view.ui.textbannerlibrary.TextBannerView2;
import com.obvetro.meitubao.view.ui.view.KeyWordAiInputView;
import com.obvetro.meitubao.view.ui.view.MineScrollView;
import com.obvetro.meitubao.view.ui.view.PasteEditText;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleController;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.makeramen.roundedimageview.RoundedImageView;
import java.text.DecimalFormat;
import java.util.List;

/**
 * This one activity is the listener for clicks, doodle events, lora and model sort and search
 * pops, theme pop dismissal and messages, so all of these callbacks land here.
 */
public class AIPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, LoraSortPop.SelectListener, LoraSearchPop.SelectListener, ModelSortPop.OnSortSelectListener, ModelSearchPop.SelectionListener, RandomThemePop.DismissListener, MessageListener {

    public static ConstraintLayout sharedContentLayout;
    public ConstraintLayout hintLayout;
    public ConstraintLayout getTaskId;
    public ConstraintLayout extendLayout;
    public TextView tipText;
    public ConstraintLayout collectModelLayout;
    public TextView countText;
    public ConstraintLayout getRightLayout;
    public EditText promptEditText;
    public ConstraintLayout allLoraLayout;
    public TextView countView;
    public ConstraintLayout getLeftLayout;
    public ConstraintLayout collectLoraLayout;
    public ConstraintLayout advancedLayout;
    public ConstraintLayout getTopLayout;
    public ConstraintLayout actionEntry;
    public ConstraintLayout emptyLayout;
    public TextView getCountText;
    public RecyclerView shapeRecycler;
    public ConstraintLayout cfgLayout;
    public RecyclerView collectModelRecycler;
    public TextView cfgText;
    public RecyclerView functionList2;
    public RecyclerView codeList;
    public RecyclerView collectLoraRecycler;
    public TextView costText;
    public TextView extractText;
    public ModelInfo selectedModel;
    public TextView getTitleText;
    public Animation blinkAnimation;
    public View divider;
    public ConstraintLayout faceSwapLayout;
    public ConstraintLayout batchLayout;
    public ConstraintLayout getFooterLayout;
    public ConstraintLayout hideLayout;
    public ConstraintLayout faceLayout;
    public TextView faceText;
    public TextView descriptionText;
    public ConstraintLayout denoiseLayout;
    public TextBannerView2 bannerView;
    public ConstraintLayout drawingLayout;
    public TextView getCountLabel;
    public NewPaintingLoraAdapter loraAdapter;
    public RecyclerView functionRecycler;
    public TextView correlationLabel;
    public MyLayoutManager layoutManager;
    public ConstraintLayout functionLayout;
    public ImageView loraUserImage;
    public ISwitch enhanceSwitch;
    public GridLayoutManager gridLayoutManager;
    public ImageView clearImageView;
    public ImageView addImage;
    public CenterLayoutManager centerLayoutManager;
    public ImageView hdHintImage;
    public CenterLayoutManager centerLayoutManager2;
    public String lastText;
    public ImageView backIcon;
    public RanndomDescribePop randomDescribePop;
    public DoodleController doodleController;
    public MineScrollView scrollView;
    public ImageView reduceImageView;
    public RecyclerView extendRecycler;
    public TextView descriptionText2;
    public ImageView addImagView;
    public PasteEditText promptEditText2;
    public TextView countLabel;
    public ConstraintLayout bottomLayout;
    public SourceHolderAdapter sourceAdapter;
    public TextView hintText;
    public ConstraintLayout layoutNormalSpeed;
    public ImageView checkImage;
    public CodeAdapter codeAdapter;
    public TextView seniorDescribeNegativeText;
    public ConstraintLayout imageLayout;
    public LinearLayout imageRadiusLayout;
    public ConstraintLayout niceLayout;
    public TextView getTabText;
    public ConstraintLayout daubLayout;
    public int lastSelectedIndex;
    public PagerGridLayoutManager pageLayoutManager;
    public TextView hintText2;
    public ConstraintLayout generateButton;
    public int columnCount;
    public ConstraintLayout filterLayout;
    public TextView descText;
    public ConstraintLayout bottomPanel;
    public NiceSpinner samplingSpinner;
    public TextView ratioText;
    public ConstraintLayout addLayout;
    public LinearLayout modelContainer;
    public ConstraintLayout extraLayout;
    public EditText seedEdit;
    public TextView aiText;
    public ConstraintLayout gradientLayout;
    public ConstraintLayout colorPanel;
    public SeekBar correlationSeek;
    public ImageView aiInputImage;
    public NewPaintingModelAdapter modelAdapter;
    public ConstraintLayout completeLayout;
    public SeekBar brushSeekBar;
    public ImageView checkedImage;
    public ImageView backImage;
    public RecyclerView getModelRecycler;
    public ConstraintLayout batchPanel;
    public TextView titleText;
    public Button codeButton;
    public ConstraintLayout sideLayout;
    public ConstraintLayout codeImageLayout;
    public TextView loraNameText;
    public TextView getStatusText;
    public ConstraintLayout controlLayout;
    public ConstraintLayout contentLayout;
    public SeekBar cfgSeek;
    public ConstraintLayout enhanceLayout;
    public TextView brushText;
    public RoundedImageView previewImage;
    public ConstraintLayout heliLayout;
    public TextView controlsLayout;
    public TextView eraseText;
    public ImageView cropImage;
    public ConstraintLayout faceRestoreLayout;
    public TextView countText2;
    public TextView cfgText2;
    public ResultantDialog resultantDialog;
    public ConstraintLayout faceEditorLayout;
    public ConstraintLayout aiCodeLayout;
    public ImageView arrowIcon;
    public SeekBar getSeekBar;
    public ImageView clearIcon;
    public ConstraintLayout layoutNegativeBox;
    public ImageView clearImage;
    public View anchorView;
    public ImageView heliImage;
    public ImageView daubImage;
    public View overlayView;
    public ImageView detailPreviewImage;
    public ConstraintLayout bannerLayout;
    public View divider2;
    public ImageView iconImage;
    public ISwitch toggleSwitch;
    public ConstraintLayout albumLayout;
    public KeyWordAiInputView keywordInput;
    public LinearLayout dotsLayout;
    public ImageView imgFastSpeed;
    public EditText editNegativePrompt;
    public SelectLoraHolderAdapter selectLoraAdapter;
    public ConstraintLayout bottomLayout2;
    public ImageView faceRestoreImage;
    public ImageView deleteImage;
    public ConstraintLayout bgLayout;
    public ImageView downArrowImage2;
    public LinearLayout loraContainer;
    public ConstraintLayout passLayout;
    public ImageView closeButton;
    public RecyclerView extendRecycler2;
    public ConstraintLayout referLayout;
    public ImageView closeButton2;
    public TextView faceDescText;
    public TextView generateCountText;
    public ConstraintLayout bottomLayout3;
    public TextView makeButton;
    public ConstraintLayout bottomPanel2;
    public final int defaultValue;
    public FunctionAdapter functionAdapter;
    public String currentText;
    public String aiPrompt;
    public List<ModelInfo> collectedModels;
    public boolean pendingFlag;
    public int currentIndex;
    public final int limitValue;
    public final int stepValue;
    public int selectedCount;
    public LabelAdapter labelAdapter;
    public ExtendAdapter extendAdapter;
    public int generateTotal;
    public boolean simplifyMode;
    public int lastPosition;

    /**
     * Holds the four views of one shape item. The item layout must contain all four IDs, or the
     * matching fields stay null.
     */
    public class ShapeHolder extends RecyclerView.ViewHolder {
        public ImageView itemImage;
        public ImageView shapeIcon;
        public TextView label;
        public ConstraintLayout shapeLayout;
        public ShapeHolder(@NonNull View itemView) {
            super(itemView);
            itemImage=itemView.findViewById(R.id.iv);
            shapeIcon=itemView.findViewById(R.id.iv_shape);
            label=itemView.findViewById(R.id.tv);
            shapeLayout=itemView.findViewById(R.id.cli_shape);
        }


    }

    /**
     * Switches the model tab between all, collected and neither, and swaps which list is visible.
     * generateTotal holds the mode currently shown.
     */
    public final void setLabelMode(int mode) {
        hideKeyboard2();
        // Choosing the mode already shown returns at once, after the keyboard has been hidden.
        if(generateTotal == mode){
            return;
        }
        this.generateTotal = mode;
        // Mode 0 highlights the all-models label and shows the full model container. Mode 1 shows
        // the collected list. Mode 2 highlights neither label and shows the full container.
        switch (mode){
            case 0:// all models
                getTaskId.setBackgroundResource(R.drawable.bg_label2);
                collectModelLayout.setBackground(null);
                collectModelRecycler.setVisibility(View.GONE);
                modelContainer.setVisibility(View.VISIBLE);
                break;
            case 1:// collected models
                getTaskId.setBackground(null);
                collectModelLayout.setBackgroundResource(R.drawable.bg_label2);
                // Eight or more collected models are laid out in two horizontal rows; fewer stay
                // on a single row. For example, 8 models give 4 columns of 2.
                if(collectedModels.size() >= 8) {
                    // Horizontal orientation, so the span count is the number of rows, not
                    // columns.
                    GridLayoutManager gridLayoutManager2 = new GridLayoutManager(this, 2, LinearLayoutManager.HORIZONTAL, false);
                    collectModelRecycler.setLayoutManager(gridLayoutManager2);
                }else{
                    GridLayoutManager gridLayoutManager2 = new GridLayoutManager(this, 1, LinearLayoutManager.HORIZONTAL, false);
                    collectModelRecycler.setLayoutManager(gridLayoutManager2);
                }
                // Every collected model is flagged as collected before the list reaches the
                // adapter.
                for(int i=0;i<collectedModels.size();i++){
                    collectedModels.get(i).setCollectStatus(true);
                }
                // Without an adapter the collected label is still highlighted, but the list and
                // container visibility stay as they were.
                if(modelAdapter != null&&collectedModels != null) {
                    modelAdapter.setDatas(collectedModels);
                    modelAdapter.setSelectedModel(selectedModel);
                    collectModelRecycler.setVisibility(View.VISIBLE);
                    modelContainer.setVisibility(View.GONE);
                }
                break;
            case 2:
                collectModelLayout.setBackground(null);
                getTaskId.setBackground(null);
                collectModelRecycler.setVisibility(View.GONE);
                modelContainer.setVisibility(View.VISIBLE);
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        hintText = findViewById(R.id.tv_senior_describe);
        addLayout = findViewById(R.id.cli_add);
        aiText = findViewById(R.id.tv_ai);
        countText = findViewById(R.id.tv_points_tip);
        countView = findViewById(R.id.tv_pay_integral5);
        emptyLayout = findViewById(R.id.cli_pay_integral3);
        emptyLayout.setOnClickListener(this);
        aiInputImage = findViewById(R.id.iv_aiInput);

        overlayView = findViewById(R.id.cli_stytle);
        divider2 = findViewById(R.id.cli_lora);
        backImage = findViewById(R.id.iv_vip);

        keywordInput = findViewById(R.id.keywordAiInputView);
        keywordInput.setTextChangedListener(new KeyWordAiInputView.TextChangedListener() {
            @Override
            public void onKeywordSelected(String result) {
                // An empty keyword is ignored. A non-empty one replaces aiPrompt and clears the AI
                // describe text held by the getRepairedPic object, if that object exists.
                if(!result.isEmpty()) {
                    aiPrompt = result;
                    if(getRepairedPic(AIPaintingActivity.this)!=null)
                        getRepairedPic(AIPaintingActivity.this).setAiDescribe(null);
                }
            }

            @Override
            public void onTextEdited() {
                // The blink animation is built lazily, once, and only while the
                // KEY_BOL_LINK_PAINTING flag is on. The same instance then drives both aiText and
                // aiInputImage.
                if (blinkAnimation == null&&PrefsHelper.getInstance().getBoolean("KEY_BOL_LINK_PAINTING")) {
                    blinkAnimation = AnimationUtils.loadAnimation(AIPaintingActivity.this, R.anim.blink);
                    blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // faceEditorEnabled is true only while a blink is running. Further
                            // edits during that time do not restart it.
                            faceEditorEnabled = true;
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            faceEditorEnabled = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
                // An edit starts a blink only when none is in progress and the flag is still on.
                if(!faceEditorEnabled&&blinkAnimation!=null&&PrefsHelper.getInstance().getBoolean("KEY_BOL_LINK_PAINTING")) {
                    aiText.startAnimation(blinkAnimation);
                    aiInputImage.startAnimation(blinkAnimation);
                }
            }

            @Override
            public void onCountChanged(String count) {
                getModelNameText(AIPaintingActivity.this).setText(count);
            }
        });

        findViewById(R.id.tv_title2).setOnClickListener(this);
        ratioText=findViewById(R.id.tv_title3);
        checkedImage =findViewById(R.id.iv_music_new);
        ratioText.setOnClickListener(this);
        // When log upload is off, ratioText and its icon are both hidden. Their click listener
        // stays registered.
        if(!AppConfig.isLogUploadEnabled){
            checkedImage.setVisibility(View.GONE);
            ratioText.setVisibility(View.GONE);
        }
        cropImage =findViewById(R.id.iv_seed_user);
        cropImage.setOnClickListener(this);
        titleText=findViewById(R.id.tv_correlation_msg);
        loraNameText=findViewById(R.id.tv_step_msg);
        samplingSpinner=findViewById(R.id.sp_sampling);
        seedEdit=findViewById(R.id.et_seed);
        correlationSeek=findViewById(R.id.seek_correlation);
        brushSeekBar=findViewById(R.id.seek_step);
        filterLayout=findViewById(R.id.cli_floatig);
        bottomLayout=findViewById(R.id.clin_main);
        checkImage=findViewById(R.id.iv_model_info);
        findViewById(R.id.cli_resultant).setOnClickListener(this);
        getTabText=findViewById(R.id.tv_theme);
        findViewById(R.id.cli_info).setOnClickListener(this);
        imageRadiusLayout=findViewById(R.id.radiuimg);
        enhanceSwitch=findViewById(R.id.switch_gaoqing);
        bannerView=findViewById(R.id.tv_banner);
        getCountLabel=findViewById(R.id.tv_notice);
        findViewById(R.id.tv_integral_tip).setOnClickListener(this);
        batchLayout=findViewById(R.id.cli_integral_pay);
        hideLayout=findViewById(R.id.cli_hide);
        faceText=findViewById(R.id.tv_integral_tip);
        bottomLayout2=findViewById(R.id.cli_pay_integral);
        bgLayout=findViewById(R.id.cli_pay_integral_notvip);
        bgLayout.setOnClickListener(this);
        closeButton=findViewById(R.id.iv_integral_more);
        bottomLayout2.setOnClickListener(this);
        getCountText=findViewById(R.id.tv_pay_integral);
        cfgText=findViewById(R.id.tv_pay_integral2);
        costText=findViewById(R.id.tv_pay_integral3);
        getTitleText=findViewById(R.id.tv_pay_integral4);
        divider=findViewById(R.id.view_lin);
        reduceImageView =findViewById(R.id.iv_reduce_imag);
        addImagView =findViewById(R.id.iv_add_imag);
        reduceImageView.setOnClickListener(this);
        addImagView.setOnClickListener(this);
        advancedLayout=findViewById(R.id.cli_painting_number);
        generateCountText=findViewById(R.id.tv_current);
        bottomPanel2=findViewById(R.id.cli_huaban);
        extendLayout=findViewById(R.id.cli_nicety);
        // The int is turned into a String on purpose. TextView.setText(int) treats its argument as
        // a string resource ID, so passing the count directly would look up a resource instead of
        // showing the number.
        generateCountText.setText(""+generateCount);
        findViewById(R.id.cli__model_pop).setOnClickListener(this);
        findViewById(R.id.cli_model_search).setOnClickListener(this);
        findViewById(R.id.cli_lora_search).setOnClickListener(this);
        passLayout=findViewById(R.id.cli_pass);
        findViewById(R.id.cli__lora_pop).setOnClickListener(this);
        deleteImage=findViewById(R.id.iv_delete);
        deleteImage.setOnClickListener(this);
        faceSwapLayout=findViewById(R.id.cli_image);
        getFooterLayout=findViewById(R.id.cli_imag);
        faceLayout=findViewById(R.id.cli_face);
        denoiseLayout=findViewById(R.id.cli_portrait);
        drawingLayout=findViewById(R.id.cli_drawing);
        correlationLabel=findViewById(R.id.tv_hit_mj);
        contentLayout=findViewById(R.id.cli_addimage);
        previewImage=findViewById(R.id.iv_upload);
        contentLayout.setOnClickListener(this);
        dotsLayout =findViewById(R.id.ll_dots);
        referLayout=findViewById(R.id.cli_refer);
        closeButton2=findViewById(R.id.chbox_refer);
        referLayout.setOnClickListener(this);
        functionRecycler=findViewById(R.id.recy_function);
        functionLayout=findViewById(R.id.cli_function);
        // The page listener is set before the manager is attached to the recycler, so the first
        // page count and selection already reach the dots.
        pageLayoutManager = new PagerGridLayoutManager(2,5,1);
        pageLayoutManager.setPageListener(new PagerGridLayoutManager.PageListener() {
            @Override
            public void onPageSelect(int selectedPosition) {
                // Exactly one dot gets the selected drawable. A selectedPosition outside the list
                // leaves every dot plain.
                for(int i=0;i< getThumbnailViews(AIPaintingActivity.this).size();i++){
                    if(selectedPosition == i){
                        ((ImageView) getThumbnailViews(AIPaintingActivity.this).get(i)).setBackgroundResource(R.drawable.fragment_3_1);
                    }
                    else{
                        ((ImageView) getThumbnailViews(AIPaintingActivity.this).get(i)).setBackgroundResource(R.drawable.fragment_3_2);
                    }
                }
            }

            @Override
            public void onPageSizeChanged(int pageCount) {
                // The dots are rebuilt in a posted Runnable so the work runs after the current
                // layout pass. The container and the thumbnail list are both cleared before
                // refilling, which keeps list index i pointing at the dot for page i. onPageSelect
                // relies on that.
                getToolContainer(AIPaintingActivity.this).post(new Runnable() {
                    @Override
                    public void run() {
                        getToolContainer(AIPaintingActivity.this).removeAllViews();
                        getThumbnailViews(AIPaintingActivity.this).clear();
                        for(int i=0;i<pageCount;i++){
                            ImageView imageView = new ImageView(AIPaintingActivity.this);
                            // Margins in LayoutParams are raw pixels, so this 20 is not scaled by
                            // screen density.
                            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                            ((LinearLayout.LayoutParams) layoutParams).rightMargin = 20;
                            // Dot 0 starts highlighted. For example, a pageCount of 3 gives one
                            // highlighted dot followed by two plain ones.
                            if(i == 0)
                                imageView.setBackgroundResource(R.drawable.fragment_3_1);
                            else
                                imageView.setBackgroundResource(R.drawable.fragment_3_2);
                            getToolContainer(AIPaintingActivity.this).addView(imageView,(LinearLayout.LayoutParams) layoutParams);
                            getThumbnailViews(AIPaintingActivity.this).add(imageView);
                            }
                           }
                });

                }
           });
        functionRecycler.setLayoutManager(pageLayoutManager);
        functionRecycler.setAdapter(functionAdapter);
        PagerGridSnapHelper pageSnapHelper = new PagerGridSnapHelper();
        setupRecycler(functionRecycler);
        pageSnapHelper.attachToRecyclerView(functionRecycler);
        PagerConfig.setLogEnabled(true);
        extractText =findViewById(R.id.tv_extract);
        extractText.setOnClickListener(this);
        tipText=findViewById(R.id.tv_tip);
        findViewById(R.id.tv_affirm).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_vip).setOnClickListener(this);
        promptEditText=findViewById(R.id.et_link);
        aiCodeLayout =findViewById(R.id.cli_aicode);
        controlsLayout=findViewById(R.id.tv_size);
        countText2=findViewById(R.id.tv_relevant);
        cfgLayout=findViewById(R.id.cli_code);
        codeList=findViewById(R.id.recy_code);
        functionList2=findViewById(R.id.recy_extend);
        // Four columns, scrolling vertically.
        GridLayoutManager manager = new GridLayoutManager(this,4, LinearLayoutManager.VERTICAL,false);
        functionList2.setLayoutManager(manager);
        functionList2.setAdapter(extendAdapter);
        getRightLayout=findViewById(R.id.ctl_masking);
        getLeftLayout=findViewById(R.id.cli_masking_select);
        getTopLayout=findViewById(R.id.cli_masking_reverse);
        // The select option starts selected and the reverse option does not.
        getLeftLayout.setSelected(true);
        getLeftLayout.setOnClickListener(this);
        getTopLayout.setOnClickListener(this);
        layoutNegativeBox=findViewById(R.id.cli_posture);
        extendRecycler=findViewById(R.id.recy_posture);
        centerLayoutManager = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        extendRecycler.setLayoutManager(centerLayoutManager);
        extendRecycler.addItemDecoration(new com.obvetro.meitubao.utils.SpaceItemDecoration(20));
        sourceAdapter=new SourceHolderAdapter();
        extendRecycler.setAdapter(sourceAdapter);
        centerLayoutManager2 = new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        codeList.setLayoutManager(centerLayoutManager2);
        codeList.addItemDecoration(new com.obvetro.meitubao.utils.SpaceItemDecoration(20));
        codeAdapter=new CodeAdapter();
        codeList.setAdapter(codeAdapter);
        getStatusText=findViewById(R.id.tv_similar);
        cfgSeek=findViewById(R.id.seekBar_similar);
        codeButton=findViewById(R.id.but_ok);
        codeButton.setOnClickListener(this);
        cfgText2 =findViewById(R.id.tv_daub);
        daubImage=findViewById(R.id.iv_daub);
        getSeekBar=findViewById(R.id.seekBar_size);
        clearImageView=findViewById(R.id.iv_reduce);
        addImage=findViewById(R.id.iv_add);
        clearImageView.setOnClickListener(this);
        addImage.setOnClickListener(this);
        hintLayout=findViewById(R.id.cli_import);
        bottomLayout3=findViewById(R.id.ctl_repair_pic2);
        bannerLayout=findViewById(R.id.cli_canvas);
        bannerLayout.setOnClickListener(this);
        generateButton=findViewById(R.id.cli_line);
        batchPanel=findViewById(R.id.cli_link);
        codeImageLayout=findViewById(R.id.cli_code_image);
        controlLayout=findViewById(R.id.cli_msg_image);
        codeImageLayout.setOnClickListener(this);
        controlLayout.setOnClickListener(this);
        daubLayout=findViewById(R.id.cli_daub);
        bottomPanel=findViewById(R.id.cli_erase);
        extraLayout=findViewById(R.id.cli_recall);
        colorPanel=findViewById(R.id.cli_top_5);
        completeLayout=findViewById(R.id.cli_complete);
        completeLayout.setOnClickListener(this);
        generateButton.setOnClickListener(this);
        bottomPanel.setOnClickListener(this);
        extraLayout.setOnClickListener(this);
        colorPanel.setOnClickListener(this);
        daubLayout.setOnClickListener(this);
        brushText =findViewById(R.id.tv_line);
        eraseText =findViewById(R.id.tv_erase);
        arrowIcon =findViewById(R.id.iv_line);
        clearImage =findViewById(R.id.iv_erase);
        makeButton=findViewById(R.id.but_make);
        faceDescText=findViewById(R.id.repair_tip);
        descriptionText2=findViewById(R.id.tv_model_description);
        countLabel=findViewById(R.id.tv_lora_description);
        faceRestoreLayout=findViewById(R.id.repair_ordinary);
        faceEditorLayout=findViewById(R.id.repair_senior);
        sharedContentLayout=findViewById(R.id.cli_weight);
        loraContainer=findViewById(R.id.lin_lora);
        findViewById(R.id.tv_history).setOnClickListener(this);
        findViewById(R.id.iv_history_shun).setOnClickListener(this);
        findViewById(R.id.tv_history_shun).setOnClickListener(this);
        descriptionText=findViewById(R.id.tv_miaosu);
        extendRecycler2=findViewById(R.id.recy_lora_style);
        extendRecycler2.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        downArrowImage2=findViewById(R.id.iv_repair_senior);
        faceRestoreImage=findViewById(R.id.iv_repair_ordinary);
        selectLoraAdapter=new SelectLoraHolderAdapter(this);
        // Each callback acts on the list from getLoraListOf and then pushes the whole list back
        // into selectLoraAdapter, so that adapter never keeps a stale copy.
        selectLoraAdapter.setListener(new SelectLoraHolderAdapter.LoraSelectListener() {
            @Override
            public void onDelete(int position) {
                // Positions at or past the list size are ignored. The item is removed by object,
                // not by index, so if the list holds equal entries the first equal one is removed,
                // which may not be the one at position.
                if(getLoraListOf(AIPaintingActivity.this).size() > position){
                    getLoraListOf(AIPaintingActivity.this).remove(getLoraListOf(AIPaintingActivity.this).get(position));
                    getLoraAdapter(AIPaintingActivity.this).notifyDataSetChanged();
                    selectLoraAdapter.setDatas(getLoraListOf(AIPaintingActivity.this));
                    int childCount= getLoraContainerOf(AIPaintingActivity.this).getChildCount();
                    // Every child of the lora container is cast to a RecyclerView with a
                    // NewPaintingLoraAdapter. Any other kind of child here throws
                    // ClassCastException.
                    for(int i=0;i<childCount;i++){
                        ((NewPaintingLoraAdapter)((RecyclerView)getLoraContainerOf(AIPaintingActivity.this).getChildAt(i)).getAdapter()).notifyDataSetChanged();
                    }
                    // The count text is hidden after any deletion, however many loras remain.
                    getLoraCountText(AIPaintingActivity.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onRateChanged(String rate, int position) {
                // Same bounds rule as onDelete. The rate string is stored exactly as given,
                // without formatting.
                if(getLoraListOf(AIPaintingActivity.this).size() > position) {
                    DecimalFormat myformat2 = new DecimalFormat("0.0");
                    ((LoraInfo) getLoraListOf(AIPaintingActivity.this).get(position)).setLoraRate(rate);
                    selectLoraAdapter.setDatas(getLoraListOf(AIPaintingActivity.this));
                }
            }
        });
        extendRecycler2.setAdapter(selectLoraAdapter);
        sideLayout=findViewById(R.id.cli_negative);
        getModelRecycler=findViewById(R.id.recy_histort_them);

        gridLayoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.HORIZONTAL, false);
        editNegativePrompt =findViewById(R.id.et_senior_msg_negative);

        layoutManager = new MyLayoutManager();

        loraUserImage=findViewById(R.id.iv_lora_user);
        loraUserImage.setOnClickListener(this);

        layoutManager.setAutoMeasureEnabled(true);

        getModelRecycler.setLayoutManager(layoutManager);
        getModelRecycler.setAdapter(labelAdapter);
        modelContainer =findViewById(R.id.lin);
        hintText2=findViewById(R.id.tv_hit3);
        descText=findViewById(R.id.tv_hit4);
        layoutNormalSpeed =findViewById(R.id.cli_ordinary);
        imageLayout =findViewById(R.id.cli_vippass);
        layoutNormalSpeed.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        niceLayout=findViewById(R.id.clinicety);
        niceLayout.setOnClickListener(this);
        scrollView=findViewById(R.id.scroll);

        getTaskId=findViewById(R.id.cli_all_model);
        collectModelLayout=findViewById(R.id.cli_collect_model);
        getTaskId.setOnClickListener(this);
        collectModelLayout.setOnClickListener(this);

        // The all and collected lora labels share this activity's onClick, like the model labels
        // above.
        allLoraLayout=findViewById(R.id.cli_all_lora);
        collectLoraLayout=findViewById(R.id.cli_collect_lora);
        collectLoraLayout.setOnClickListener(this);
        allLoraLayout.setOnClickListener(this);

        actionEntry=findViewById(R.id.cli_make2);

        // Remember the on-screen position once the floating layout has been laid out
        if(lastSelectedIndex == 0||columnCount == 0) {
            // lastSelectedIndex and columnCount hold the panel's window x and y. A 0 in either
            // means "not yet measured", so a panel that really sits at x 0 is measured again on
            // every call.
            filterLayout.post(new Runnable() {
                @Override
                public void run() {
                    // getLocationInWindow fills index 0 with x and index 1 with y. For example,
                    // {0, 540} means the left edge, 540 px down.
                    int[] selectLoc = new int[2];
                    getPreviewPanel(AIPaintingActivity.this).getLocationInWindow(selectLoc);
                    lastSelectedIndex = selectLoc[0];
                    columnCount = selectLoc[1];}
            });
        }

        hdHintImage =findViewById(R.id.iv_vip_gaoqing);
        backIcon=findViewById(R.id.iv_nicetyvip);
        clearIcon=findViewById(R.id.iv_meihua);
        heliImage=findViewById(R.id.iv_heli);
        detailPreviewImage=findViewById(R.id.iv_nicety);
        iconImage=findViewById(R.id.iv_ordinary);
        imgFastSpeed =findViewById(R.id.iv_vip2);

        enhanceLayout=findViewById(R.id.climeihua);
        heliLayout=findViewById(R.id.cliheli);
        findViewById(R.id.cli_meihua).setOnClickListener(this);
        findViewById(R.id.cli_heli).setOnClickListener(this);
        findViewById(R.id.cli_repair_ordinary).setOnClickListener(this);
        findViewById(R.id.cli_repair_senior).setOnClickListener(this);
        findViewById(R.id.cli_copy_senior).setOnClickListener(this);
        // The collected model list starts as a single row. setLabelMode replaces this manager
        // whenever mode 1 is shown.
        collectModelRecycler=findViewById(R.id.recy_coller_model);
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(this,1, LinearLayoutManager.HORIZONTAL,false);
        collectModelRecycler.setLayoutManager(gridLayoutManager2);

        collectLoraRecycler=findViewById(R.id.recy_coller_lora);
        GridLayoutManager gridLayoutManager3 = new GridLayoutManager(this,1, LinearLayoutManager.HORIZONTAL,false);
        collectLoraRecycler.setLayoutManager(gridLayoutManager3);

        loraAdapter=new NewPaintingLoraAdapter(this);

        collectLoraRecycler.setAdapter(loraAdapter);

        findViewById(R.id.cli_paste_senior).setOnClickListener(this);
        findViewById(R.id.cli_empty_senior).setOnClickListener(this);
        findViewById(R.id.cli_paste_senio_negative).setOnClickListener(this);
        findViewById(R.id.cli_empty_senior_negative).setOnClickListener(this);
        anchorView =findViewById(R.id.v_messagePoint);
        // The message dot reflects unread messages only as they stand when the views are set up.
        if(MessageDao.getInstance().hasUnreadMessages()){
            anchorView.setVisibility(View.VISIBLE);
        }else{
            anchorView.setVisibility(View.GONE);
        }
        findViewById(R.id.v_messageCenter).setOnClickListener(this);
        gradientLayout=findViewById(R.id.cli_random_senior);

        gradientLayout.setOnClickListener(new DraftFetchClickListener(this));
        // Returning true consumes the long press, so the click listener does not also fire when
        // the finger lifts.
        gradientLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                randomDescribePop.show(getGradientPanel(AIPaintingActivity.this));
                return true;
            }
        });

        findViewById(R.id.cli_aiInput).setOnClickListener(this);
        View cli_aiInput=findViewById(R.id.cli_aiInput);
        if(cli_aiInput!=null) {
            // With focus turned off, the first tap triggers the click listener directly instead of
            // only taking focus.
            cli_aiInput.setFocusable(false);
            cli_aiInput.setFocusableInTouchMode(false);
        }
        shapeRecycler=findViewById(R.id.recy_shape);

        albumLayout=findViewById(R.id.cli_album);
        albumLayout.setOnClickListener(this);
        ConstraintLayout inputContainer = findViewById(R.id.inclule_senior);
        findViewById(R.id.cli_make2).setOnClickListener(this);
        promptEditText2=findViewById(R.id.et_senior_msg);
        promptEditText2.setOnClickListener(this);
        promptEditText2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });
        seniorDescribeNegativeText =findViewById(R.id.tv_senior_describe_negative);
        toggleSwitch =findViewById(R.id.switch_but);
        // open and close are the only callbacks. Each toggle writes lastAdvancedsettingIsOpen,
        // except a close that leads to the slide-out.
        toggleSwitch.setOnISwitchOnClickListener(new ISwitch.b_2() {
            @Override
            public void open() {
                // Opening the switch passes false to setSwitchEnabled and records the advanced
                // settings as open for next time.
                setSwitchEnabled(AIPaintingActivity.this,false);
                PreferenceHelper.putPreference("lastAdvancedsettingIsOpen",true);
            }

            @Override
            public void close() {
                // Simplified mode is used only when the remote parameter and the stored local
                // preference are both "1". In every other case the panel slides out and
                // lastAdvancedsettingIsOpen is left unchanged.
                if(ResourceFileConfig.getParam("showSimplifyMode").equals("1")&&((String)PreferenceHelper.getPreference("showSimplifyMode","0")).equals("1")) {
                    setSwitchEnabled(AIPaintingActivity.this,true);
                    PreferenceHelper.putPreference("lastAdvancedsettingIsOpen",false);
                }
                else{
                    // Slides the panel from where it is to one full width of itself to the right
                    // (1.0 relative to self), with no vertical movement.
                    Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    animation.setDuration(300);
                    getLoraListPanel(AIPaintingActivity.this).startAnimation(animation);
                    // The listener is attached right after startAnimation. That is still in time,
                    // because the animation only begins on the next drawn frame. The panel is set
                    // GONE only once the 300 ms slide ends, so it stays visible while it moves.
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            getLoraListPanel(AIPaintingActivity.this).setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }
            }
        });
    }

}
