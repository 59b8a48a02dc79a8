package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.AICodeInfo;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.ExtendInfo;
import com.obvetro.meitubao.Infos.FreePaintingInfo;
import com.obvetro.meitubao.Infos.LateLoraInfo;
import com.obvetro.meitubao.Infos.LateModelInfo;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.TabInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.view.ui.AdProgressDialog;
import com.obvetro.meitubao.view.ui.CenterLayoutManager;
import com.obvetro.meitubao.view.ui.NewPaintingModelAdapter;
import com.obvetro.meitubao.view.ui.dialog.CommonDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.dialog.PointsDialog;
import com.obvetro.meitubao.view.ui.dialog.TipsDialog;
import com.obvetro.meitubao.view.ui.pop.ImageSourcePopup;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.spinner.NiceSpinner;
import com.obvetro.meitubao.view.ui.textbannerlibrary.TextBannerView2;
import com.obvetro.meitubao.view.ui.view.MineScrollView;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleController;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.highlight.HighlightOverlayView;
import com.makeramen.roundedimageview.RoundedImageView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that hosts the doodle canvas, the model and LoRA lists and several popups. It registers
 * itself as the listener for each of these, so every callback below reads and changes this
 * activity's own fields.
 */
public class AIPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, LoraSortPop.SelectListener, LoraSearchPop.SelectListener, ModelSortPop.OnSortSelectListener, ModelSearchPop.SelectionListener, RandomThemePop.DismissListener, MessageListener {
    public ConstraintLayout layout1;
    public ConstraintLayout layout2;
    public ConstraintLayout layout3;
    public UpdateNumberBroadcast updateNumberReceiver;
    public ConstraintLayout layout4;
    public EditText editText1;
    public ConstraintLayout layout5;
    public int number1;
    public ConstraintLayout layout6;
    public com.app.hubert.guide.core.b_2 guide;
    public ConstraintLayout layout7;
    public ConstraintLayout layout8;
    public ConstraintLayout layout9;
    public ConstraintLayout layout10;
    public String textValue1;
    public ConstraintLayout layout11;
    public TipsDialog tipsDialog;
    public TextView textView1;
    public RecyclerView recyclerView1;
    public ConstraintLayout layout12;
    public RecyclerView recyclerView2;
    public TextView textView2;
    public RecyclerView recyclerView3;
    public RecyclerView recyclerView4;
    public RecyclerView recyclerView5;
    public AIFunctionInfo currentFunction;
    public LoraSortPop loraSortPop;
    public AdProgressDialog adProgressDialog;
    public ModelInfo selectedModel;
    public TextView textView3;
    public ModelSortPop modelSortPop;
    public PayOrAdDialog payOrAdDialog1;
    public LateModelInfo lateModelInfo;
    public View view1;
    public PointsDialog pointsDialog;
    public ConstraintLayout layout13;
    public ConstraintLayout layout14;
    public LoraSearchPop loraSearchPop;
    public ConstraintLayout layout15;
    public ConstraintLayout layout16;
    public RandomThemePop randomThemePop;
    public ConstraintLayout layout17;
    public TextView textView4;
    public ModelSearchPop modelSearchPop;
    public TextView textView5;
    public ConstraintLayout layout18;
    public TextBannerView2 bannerView;
    public CommonDialog commonDialog;
    public TextView textView6;
    public DoodleView doodleView;
    public NewPaintingLoraAdapter loraAdapter;
    public ConstraintLayout layout19;
    public CenterLayoutManager centerLayoutManager2;
    public CenterLayoutManager centerLayoutManager3;
    public DoodleController doodleView2;
    public MineScrollView scrollView;
    public ConstraintLayout layout20;
    public ModelInfo lastModel;
    public LinearLayout linearLayout1;
    public PayOrAdDialog payOrAdDialog2;
    public TextView textView7;
    public ConstraintLayout layout21;
    public ConstraintLayout layout22;
    public ExtendInfo selectedExtend;
    public Bitmap originalBitmap;
    public NewPaintingModelAdapter modelAdapter;
    public RecyclerView recyclerView6;
    public ConstraintLayout layout23;
    public TextView textView8;
    public Button codeButton;
    public ConstraintLayout layout24;
    public ConstraintLayout layout25;
    public TextView textView9;
    public CenterLayoutManager centerLayoutManager;
    public PaintingStatusDialog paintingStatusDialog;
    public ConstraintLayout layout26;
    public TextView textView10;
    public RoundedImageView roundedImageView;
    public TextView textView11;
    public ConstraintLayout layout27;
    public SeekBar seekBar1;
    public ImageSourcePopup imageSourcePopup;
    public View view2;
    public ConstraintLayout layout28;
    public LinearLayout linearLayout2;
    public SelectLoraHolderAdapter selectLoraAdapter;
    public LinearLayout loraContainer;
    public LayoutInflater inflater;
    public ImageView imageView;
    public final int fixedValue1;
    public int generatedNumber;
    public String currentPrompt;
    public int number2;
    public String textValue3;
    public FunctionAdapter functionAdapter;
    public List<ExtendInfo> extendInfos;
    public List<ModelInfo> collectedModels;
    public List<LoraInfo> collectedLoras;
    public String textValue2;
    public RepairedPIC repairedPic2;
    public boolean flag1;
    public final int fixedValue2;
    public final int fixedValue3;
    public int number3;
    public List<LoraInfo> allLoras;
    public int number4;
    public List<LoraInfo> selectedLoras2;
    public ExtendAdapter extendAdapter;
    public int number5;
    public int number6;
    public boolean flag2;
    public boolean flag3;
    public List<LateLoraInfo> lateLoraInfos;
    public int number7;
    public final int fixedValue4;
    public final int fixedValue5;
    public final int fixedValue6;
    public final int fixedValue7;
    public int number8;
    public List<String> stringList;
    public List<AICodeInfo> aiCodeInfos;
    public String textValue4;
    public List<TabInfo> tabInfos;
    public String textValue5;

    /**
     * Runs when the highlight guide closes, whichever way it closes. The click handlers and the
     * timeout each check for null before calling it.
     */
    public interface ActionCallback {
        void onAction();
    }

    /**
     * getEnd returns the height field, not a separate end value.
     */
    public class ShapeItem {
        public String label;
        public Integer firstValue;
        public Integer height;

        public ShapeItem(String label, Integer firstValue, Integer height) {
            this.label = label;
            this.firstValue = firstValue;
            this.height = height;
        }

        public Integer getFirstValue() {
            return firstValue;
        }

        public Integer getEnd() {
            return height;
        }

        public String getLabel2() {
            return label;
        }
    }

    /**
     * The item layout must contain iv_icon and tv_name, or these fields are null.
     */
    public class FunctionHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;

        public FunctionHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * The item layout must contain iv, iv_shape, tv and cli_shape, or the matching fields are
     * null.
     */
    public class ShapeHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public ImageView shapeIcon;
        public TextView label;
        public ConstraintLayout shapeLayout;

        public ShapeHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv);
            shapeIcon = itemView.findViewById(R.id.iv_shape);
            label = itemView.findViewById(R.id.tv);
            shapeLayout = itemView.findViewById(R.id.cli_shape);
        }
    }

    public void typeOutKeywords(FreePaintingInfo info) {
        if (AppConfig.loadCount > 0 && AppConfig.errorCount > 0) {
            // Typing runs on its own thread because it sleeps between characters. Sleeping on the
            // UI thread for up to two seconds would freeze the screen. Generation is flagged and
            // message 289 is sent only after every character has been posted.
            new Thread(() -> {
                // 计算每个字符之间的时间间隔（毫秒）
                int interval = info.getShowKeyWords().length() > 15 ? 2000 / info.getShowKeyWords().length() : 1000 / info.getShowKeyWords().length();
                // The interval uses integer division, so typing takes about 2 s for keywords
                // longer than 15 characters and about 1 s for shorter ones. For example, 30
                // characters wait 66 ms each (1980 ms in all), and 10 characters wait 100 ms each
                // (1000 ms). Each character is posted to the UI thread because the prompt EditText
                // may only be changed there.
                for (int i = 0; i < info.getShowKeyWords().length(); i++) {
                    final int index = i;
                    runOnUiThread(() -> getPromptInput(AIPaintingActivity.this).append(String.valueOf(info.getShowKeyWords().charAt(index))));

                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                setGenerating(AIPaintingActivity.this, true);
                getUiHandler(AIPaintingActivity.this).sendEmptyMessage(289);
            }).start();
        } else {
            // On this path the whole keyword string is written at once with setText, which
            // replaces the prompt. The typing path instead appends to whatever the prompt already
            // holds. A null keyword string leaves the prompt untouched, but generation still
            // starts.
            runOnUiThread(() -> {
                if (info.getShowKeyWords() != null) {
                    getPromptInput(AIPaintingActivity.this).setText(info.getShowKeyWords());
                }
                setGenerating(AIPaintingActivity.this, true);
                getUiHandler(AIPaintingActivity.this).sendEmptyMessage(289);
            });
        }
    }

    /**
     * Each crop gets its own file in temp_pic, named by the current time in milliseconds. Repeated
     * crops therefore do not overwrite each other unless two start within the same millisecond.
     */
    public void startCrop(String path) {
        // 要保存的裁剪图片路径
        String cropPath = new File(FileUtil.getExternalOrInternalDir("temp_pic"), System.currentTimeMillis() + ".png").getAbsolutePath();
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("savePath", cropPath);
        intent.putExtra("need_square", false);
        intent.putExtra("need_whole", true);
        // Request code 258 must match the code the result handling checks, or the cropped image is
        // never picked up.
        startActivityForResult(intent, 258);
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    /**
     * 显示高亮引导效果
     *
     * <p>在高亮覆盖层上突出传入的矩形区域，点击任意区域或 5 秒后关闭引导。</p>
     *
     * @param view     引导结束时需要清除动画并恢复背景色的视图。
     * @param rect     高亮区域的矩形大小和位置。
     * @param callback 引导结束时执行的回调。
     */
    public final void showHighlightGuide(View view, RectF rect, ActionCallback callback) {
        // Call this on a thread with a Looper, normally the UI thread. The timeout Handler is
        // created on the calling thread's looper.
        Log.d("HighlightModel", "开始显示带点击事件的高亮引导");
        
        // 确保矩形在屏幕范围内
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The rect passed in is changed in place, so the caller's RectF changes too. Only the
        // right and bottom edges are clamped to the screen; left and top are kept as given. A rect
        // with no width or height is widened to 100 px from its left or top edge. For example,
        // left 200 and right 200 becomes right 300.
        if (rect.right > screenWidth) {
            rect.right = screenWidth;
        }
        if (rect.bottom > screenHeight) {
            rect.bottom = screenHeight;
        }
        if (rect.width() <= 0) {
            rect.right = rect.left + 100;
        }
        if (rect.height() <= 0) {
            rect.bottom = rect.top + 100;
        }
        
        // 获取高亮覆盖层视图
        HighlightOverlayView overlay = findViewById(R.id.highi_view);
        if (overlay != null) {
            // Clearing this flag stops checkRandomPrompt from calling highlightModel again, so the
            // random-prompt guide is offered only once. The flag is cleared only when the overlay
            // view exists.
            AppPrefs.getInstance().putBoolean("KEY_BOL_PAINTING_RANDOM", false);
            overlay.setVisibility(View.VISIBLE);
            overlay.setHighlightRect(rect);
            overlay.setCornerRadius(4f);
            overlay.setClickIconSize(cn.forward.androids.utils.c_2.a(this, 60.0F), cn.forward.androids.utils.c_2.a(this, 60.0F)); // 设置点击图标大小
            overlay.setGifClickIcon(R.drawable.ic_click_guide_animation); // 设置GIF点击图标
            // The highlighted click, the outside click and the timeout all do the same work. Each
            // runs the callback, stops the view's animation, sets its background to followO and
            // hides the overlay. A change to one path should be made in all three.
            overlay.setOnHighlightClickListener(new HighlightOverlayView.HighlightClickListener() {
                @Override
                public void onHighlightClick() {
                    Log.d("HighlightModel", "高亮区域被点击");
                    // 执行回调
                    if (callback != null) {
                        callback.onAction();
                    }
                    view.clearAnimation();
                    view.setBackgroundColor(ContextCompat.getColor(AIPaintingActivity.this, R.color.followO));
                    overlay.setVisibility(View.GONE);
                }

                @Override
                public void onNonHighlightClick() {
                    Log.d("HighlightModel", "非高亮区域被点击");
                    view.clearAnimation();
                    // 执行回调
                    if (callback != null) {
                        callback.onAction();
                    }
                    view.setBackgroundColor(ContextCompat.getColor(AIPaintingActivity.this, R.color.followO));
                    overlay.setVisibility(View.GONE);
                }
            });
        }
        
        // 5秒后自动隐藏引导
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timeout acts only while the overlay is still visible. If a click has already
                // closed the guide, the callback does not run a second time. If the overlay view
                // is missing, nothing is shown and the callback never runs.
                if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
                    if (callback != null) {
                        callback.onAction();
                    }
                    view.clearAnimation();
                    view.setBackgroundColor(ContextCompat.getColor(AIPaintingActivity.this, R.color.followO));
                    overlay.setVisibility(View.GONE);
                }
            }
        }, 5000);
    }

    /**
     * 按当前模型重新读取收藏的 LoRA，并刷新各列表
     */
    @Override
    public void onModelChanged() {
        if (collectedLoras != null) {
            collectedLoras.clear();
        }
        List<String> ss = new ArrayList<>();
        String json;
        if (selectedModel != null) {
            // Collected LoRA names are stored per model version. "SD1.5" uses the plain key
            // "KEY_COLLECT_LORA", and any other version v reads "KEY_COLLECT_LORA" + v. With no
            // selected model the JSON stays null, so the collected list is left empty.
            if (isSameString(selectedModel.getModelVersion(), "SD1.5")) {
                json = AppPrefs.getInstance().getString("KEY_COLLECT_LORA");
            } else {
                json = AppPrefs.getInstance().getString("KEY_COLLECT_LORA" + selectedModel.getModelVersion());
            }
        } else {
            json = null;
        }
        Gson gson = new Gson();
        // The stored JSON is a list of tag names. A LoRA counts as collected only when both its
        // tag name and its model version match the selected model. A name saved twice adds that
        // LoRA twice. Entries with no matching LoRA are skipped.
        if (!TextUtils.isEmpty(json)) {
            List<String> s = gson.fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            if (s != null) {
                for (int i = 0; i < s.size(); i++) {
                    for (int j = 0; j < allLoras.size(); j++) {
                        if (isSameString(s.get(i), allLoras.get(j).getTagName())) {
                            if (isSameString(allLoras.get(j).getModelVersion(), selectedModel.getModelVersion())) {
                                collectedLoras.add(allLoras.get(j));
                                allLoras.get(j).setCollectStatus(true);
                            }
                        }
                    }
                }
            }
        }
        // The selection adapter is reset with the current LoRA selection, not with the collected
        // list rebuilt above.
        if (selectLoraAdapter != null) {
            selectLoraAdapter.setDatas(selectedLoras2);
        }
        if (loraAdapter != null) {
            loraAdapter.notifyDataSetChanged();
        }
        // Every child of loraContainer must be a RecyclerView whose adapter is a
        // NewPaintingLoraAdapter. Any other child makes the cast throw, and a missing adapter
        // throws on notify.
        int count = loraContainer.getChildCount();
        for (int i = 0; i < count; i = i + 1) {
            ((NewPaintingLoraAdapter) ((RecyclerView) loraContainer.getChildAt(i)).getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onDoodleChanged() {
        if (doodleView == null) {
            return;
        }
        // The code button is shown only when a function is selected and its id is neither 1 nor 4.
        // This method never hides the button, so once shown it stays visible.
        if (!(currentFunction == null || currentFunction.getId()
                == 1 || currentFunction.getId() == 4)) {
            codeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检查随机提示相关功能，
     * 如果用户是新用户且满足条件，则显示高亮提示功能。
     */
    public final void checkRandomPrompt() {
        // 检查用户是否为新用户
        if (UserSessionManager.getCurrentUser().isNewUser()) {
            // 获取已经绘画的数量
            int paintingNumber = AppPrefs.getInstance().getInt("PaintingNumberModel");
            // The guide needs two things: the random-prompt flag still set (showHighlightGuide
            // clears it), and the stored painting count at least generatedNumber. For example, if
            // generatedNumber were 3, counts of 3 and above would qualify. Users who are not new
            // never see it.
            DebugLog.info("已经绘画数量" + paintingNumber);
            // 检查是否启用了随机提示模式，并且绘画数量已大于等于生成数量
            if (AppPrefs.getInstance().getBoolean("KEY_BOL_PAINTING_RANDOM") && paintingNumber >= generatedNumber) {
                // 高亮显示当前提示
                highlightModel(currentPrompt);
            }
        }
    }

    /**
     * Static bridges to this activity's fields and refresh methods, each taking the activity as
     * its first argument. Every setter returns the value it stores, so a call can be used inside
     * an expression.
     */
    public static void callRefreshUi7(AIPaintingActivity activity) {
        activity.refreshUi7();
    }

    public static String getTextValue5(AIPaintingActivity activity) {
        return activity.textValue5;
    }

    public static LateModelInfo setLateModelInfo(AIPaintingActivity activity, LateModelInfo info) {
        activity.lateModelInfo = info;
        return info;
    }

    public static List callToStringList(AIPaintingActivity activity, String s2) {
        return activity.toStringList(s2);
    }

    public static int getNumber4(AIPaintingActivity activity) {
        return activity.number4;
    }

    public static String setTextValue5(AIPaintingActivity activity, String value) {
        activity.textValue5 = value;
        return value;
    }

    public static boolean getFlag2(AIPaintingActivity activity) {
        return activity.flag2;
    }

    public static int getNumber2(AIPaintingActivity activity) {
        return activity.number2;
    }

    public static int setNumber4(AIPaintingActivity activity, int value) {
        activity.number4 = value;
        return value;
    }

    public static void callRefreshUi5(AIPaintingActivity activity) {
        activity.refreshUi5();
    }

    public static boolean setFlag2(AIPaintingActivity activity, boolean value) {
        activity.flag2 = value;
        return value;
    }

    public static int setNumber2(AIPaintingActivity activity, int value) {
        activity.number2 = value;
        return value;
    }

    public static CenterLayoutManager getCenterLayoutManager(AIPaintingActivity activity) {
        return activity.centerLayoutManager;
    }

    public static void callRefreshUi3(AIPaintingActivity activity) {
        activity.refreshUi3();
    }

    public static boolean getFlag3(AIPaintingActivity activity) {
        return activity.flag3;
    }

    public static List getExtendInfos(AIPaintingActivity activity) {
        return activity.extendInfos;
    }

    public static TextView getTextView9(AIPaintingActivity activity) {
        return activity.textView9;
    }

    public static PayOrAdDialog getPayOrAdDialog2(AIPaintingActivity activity) {
        return activity.payOrAdDialog2;
    }

    public static boolean setFlag3(AIPaintingActivity activity, boolean value) {
        activity.flag3 = value;
        return value;
    }

    public static ExtendInfo getSelectedExtend(AIPaintingActivity activity) {
        return activity.selectedExtend;
    }

    public static SeekBar getSeekBar1(AIPaintingActivity activity) {
        return activity.seekBar1;
    }

    public static void callRefreshUi8(AIPaintingActivity activity) {
        activity.refreshUi8();
    }

    public static List getLateLoraInfos(AIPaintingActivity activity) {
        return activity.lateLoraInfos;
    }

    public static ExtendInfo setSelectedExtend(AIPaintingActivity activity, ExtendInfo info) {
        activity.selectedExtend = info;
        return info;
    }

    public static List getTabInfos(AIPaintingActivity activity) {
        return activity.tabInfos;
    }

    public static RecyclerView getRecyclerView2(AIPaintingActivity activity) {
        return activity.recyclerView2;
    }

    public static List setLateLoraInfos(AIPaintingActivity activity, List list) {
        activity.lateLoraInfos = list;
        return list;
    }

    public static List getStringList(AIPaintingActivity activity) {
        return activity.stringList;
    }

    public static DoodleView getDoodleView(AIPaintingActivity activity) {
        return activity.doodleView;
    }

    public static NewPaintingModelAdapter getModelAdapter(AIPaintingActivity activity) {
        return activity.modelAdapter;
    }

    public static List getAiCodeInfos(AIPaintingActivity activity) {
        return activity.aiCodeInfos;
    }

    public static List setTabInfos(AIPaintingActivity activity, List list) {
        activity.tabInfos = list;
        return list;
    }

    public static NewPaintingModelAdapter setModelAdapter(AIPaintingActivity activity, NewPaintingModelAdapter adapter) {
        activity.modelAdapter = adapter;
        return adapter;
    }

    public static void callRefreshUi6(AIPaintingActivity activity) {
        activity.refreshUi6();
    }

    public static String getTextValue2(AIPaintingActivity activity) {
        return activity.textValue2;
    }

    public static DoodleController getDoodleView2(AIPaintingActivity activity) {
        return activity.doodleView2;
    }

    public static List getCollectedModels(AIPaintingActivity activity) {
        return activity.collectedModels;
    }

    public static CommonDialog getCommonDialog(AIPaintingActivity activity) {
        return activity.commonDialog;
    }

    public static String setTextValue2(AIPaintingActivity activity, String value) {
        activity.textValue2 = value;
        return value;
    }

    public static void callRefreshUi4(AIPaintingActivity activity) {
        activity.refreshUi4();
    }

    public static void callCheckRandomPrompt(AIPaintingActivity activity) {
        activity.checkRandomPrompt();
    }

    public static ModelInfo getLastModel(AIPaintingActivity activity) {
        return activity.lastModel;
    }

    public static MineScrollView getScrollView(AIPaintingActivity activity) {
        return activity.scrollView;
    }

    public static List getSelectedLoras2(AIPaintingActivity activity) {
        return activity.selectedLoras2;
    }

    public static void callShowModels(AIPaintingActivity activity, List list) {
        activity.showModels(list);
    }

    public static ModelInfo setLastModel(AIPaintingActivity activity, ModelInfo info) {
        activity.lastModel = info;
        return info;
    }

    public static RecyclerView getRecyclerView6(AIPaintingActivity activity) {
        return activity.recyclerView6;
    }

    public static NewPaintingLoraAdapter getLoraAdapter(AIPaintingActivity activity) {
        return activity.loraAdapter;
    }

    public static String getTextValue3(AIPaintingActivity activity) {
        return activity.textValue3;
    }

    public static Bitmap getOriginalBitmap(AIPaintingActivity activity) {
        return activity.originalBitmap;
    }

    public static int getNumber8(AIPaintingActivity activity) {
        return activity.number8;
    }

    public static NewPaintingLoraAdapter setLoraAdapter(AIPaintingActivity activity, NewPaintingLoraAdapter adapter) {
        activity.loraAdapter = adapter;
        return adapter;
    }

    public static RepairedPIC getRepairedPic2(AIPaintingActivity activity) {
        return activity.repairedPic2;
    }

    public static Bitmap setOriginalBitmap(AIPaintingActivity activity, Bitmap bitmap) {
        activity.originalBitmap = bitmap;
        return bitmap;
    }

    public static int setNumber8(AIPaintingActivity activity, int value) {
        activity.number8 = value;
        return value;
    }

    public static LinearLayout getLoraContainer(AIPaintingActivity activity) {
        return activity.loraContainer;
    }

    public static NiceSpinner getSpinner(AIPaintingActivity activity) {
        return activity.spinner;
    }

    public static int getNumber3(AIPaintingActivity activity) {
        return activity.number3;
    }

    public static RecyclerView getRecyclerView4(AIPaintingActivity activity) {
        return activity.recyclerView4;
    }

    public static void callRefreshUi2(AIPaintingActivity activity) {
        activity.refreshUi2();
    }

    public static EditText getEditText2(AIPaintingActivity activity) {
        return activity.editText2;
    }

    public static SeekBar getSeekBar4(AIPaintingActivity activity) {
        return activity.seekBar4;
    }

    public static void callRefreshUi1(AIPaintingActivity activity) {
        activity.refreshUi1();
    }

    public static PaintingStatusDialog getPaintingStatusDialog(AIPaintingActivity activity) {
        return activity.paintingStatusDialog;
    }

    public static SeekBar getSeekBar2(AIPaintingActivity activity) {
        return activity.seekBar2;
    }

    public static int getNumber9(AIPaintingActivity activity) {
        return activity.number9;
    }

    public static boolean getFlag4(AIPaintingActivity activity) {
        return activity.flag4;
    }

    public static SeekBar getSeekBar3(AIPaintingActivity activity) {
        return activity.seekBar3;
    }

    public static int setNumber9(AIPaintingActivity activity, int value) {
        activity.number9 = value;
        return value;
    }

    public static boolean setFlag4(AIPaintingActivity activity, boolean value) {
        activity.flag4 = value;
        return value;
    }

    public static String getTextValue6(AIPaintingActivity activity) {
        return activity.textValue6;
    }

    public static ConstraintLayout getLayout29(AIPaintingActivity activity) {
        return activity.layout29;
    }

    public static ConstraintLayout getLayout10(AIPaintingActivity activity) {
        return activity.layout10;
    }

    public static String setTextValue6(AIPaintingActivity activity, String value) {
        activity.textValue6 = value;
        return value;
    }

    public static RecyclerView getRecyclerView7(AIPaintingActivity activity) {
        return activity.recyclerView7;
    }

    public static List getDetailsInfos(AIPaintingActivity activity) {
        return activity.detailsInfos;
    }
}
