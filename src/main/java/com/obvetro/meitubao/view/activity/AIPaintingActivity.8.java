package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.alex.alexswitch.ISwitch;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.DetailsInfo;
import com.obvetro.meitubao.Infos.LoraInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PayOrAdDialog;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.pop.LoraSearchPop;
import com.obvetro.meitubao.view.ui.pop.LoraSortPop;
import com.obvetro.meitubao.view.ui.pop.ModelSearchPop;
import com.obvetro.meitubao.view.ui.pop.ModelSortPop;
import com.obvetro.meitubao.view.ui.pop.RandomThemePop;
import com.obvetro.meitubao.view.ui.view.KeyWordAiInputView;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleCallback;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleColor;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleController;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleTouchDetector;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.doodle.PenType;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodlePen;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleShape;
import com.makeramen.roundedimageview.RoundedImageView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Painting screen: the user picks an AI function, paints a mask over the source image in a
 * DoodleView, and each stroke commit starts a generation task. Workers report back through the UI
 * handler, with 293 carrying an inpaint result, 294 a function list, and 264 or 295 a failure.
 */
public class AIPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, LoraSortPop.SelectListener, LoraSearchPop.SelectListener, ModelSortPop.OnSortSelectListener, ModelSearchPop.SelectionListener, RandomThemePop.DismissListener, MessageListener {

    public ConstraintLayout hintLayout;
    public ConstraintLayout modelLayout;
    public ConstraintLayout loraLayout;
    public PaintingStatusDialog statusDialog;
    public RecyclerView functionRecyclerView;
    public AIFunctionInfo currentFunction;
    public TextView extractText;
    public ExecuteDialog executeDialog;
    public DoodleView doodleView; //涂鸦组件
    public String promptText;
    public RecyclerView modelRecyclerView;
    public ConstraintLayout rootLayout;
    public Bitmap sourceBitmap; //原图
    public DoodleController doodleController;
    public ImageView brushIcon;
    public ImageView eraserIcon;
    public TextView modelNameText;
    public TextView countText;
    public int lastSelectedIndex;
    public ConstraintLayout settingLayout;
    public Bitmap cachedBitmap;
    public PayOrAdDialog payDialog;
    public SeekBar strengthSeekBar;
    public ImageView previewImage;
    public ConstraintLayout styleLayout;
    public TextView strengthText;
    public TextView brushSizeLabel;
    public ConstraintLayout advancedLayout;
    public ConstraintLayout titleLayout;
    public SeekBar cfgSeekBar;
    public TextView tipText;
    public RoundedImageView modelCover;
    public TextView modelTitleText;
    public TextView brushTitleText;
    public LoadingDialog2 deleteDialog;
    public ConstraintLayout aiCodeLayout;
    public SeekBar brushSizeSeekBar;
    public ConstraintLayout negativeLayout;
    public ISwitch optionSwitch;
    public KeyWordAiInputView keywordInputView;
    public ConstraintLayout bottomLayout;
    public LinearLayout tagLayout;
    public ImageView closeImage;
    public RecyclerView loraRecyclerView;
    public ConstraintLayout brushLayout;
    public ConstraintLayout sideLayout;
    public String taskName;
    public int imageCount;
    public String styleText;
    public final int maxCount;
    public String lastPrompt;
    public final int requestCode;
    public final ActivityHandler mainHandler;
    public int currentPage; // 0竖屏 1方屏 2横屏
    public boolean isGenerating;
    public List<DetailsInfo> detailsList;
    public ExtendAdapter mExtendAdapter;
    public boolean isFirstLoad;
    public int currentMode;
    public List<AIFunctionInfo> functionList;
    public String symmetrySuffix;

    /**
     * A label paired with two nullable Integer values. Callers must handle null before unboxing.
     */
    public class ParamOption {
        public String label;
        public Integer primaryValue;
        public Integer secondaryValue;

        public ParamOption(String label, Integer primaryValue, Integer secondaryValue) {
            this.label = label;
            this.primaryValue = primaryValue;
            this.secondaryValue = secondaryValue;
        }

        public Integer getPrimaryValue() {
            return primaryValue;
        }

        public Integer getSecondaryValue() {
            return secondaryValue;
        }

        public String getLabel() {
            return label;
        }
    }

    // 不绘制任何内容的画笔
    public class EmptyDoodleListener implements DoodlePen {

        public EmptyDoodleListener() {
        }

        @Override
        public void drawItem(Canvas canvas, DoodleItem item) {

        }

        @Override
        public void applyPaint(DoodleShape shape, Paint paint) {

        }

        @Override
        public DoodlePen copy() {
            return this;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupDoodleView() {

        sideLayout.removeAllViews();//重新绘制画笔需要移除之前绘制的画笔
        // Cleared first so nothing keeps using the old view once its parent has dropped it.
        doodleView = null;
        brushTitleText.setVisibility(View.VISIBLE);
        brushIcon.setVisibility(View.VISIBLE);
        eraserIcon.setVisibility(View.VISIBLE);
        brushLayout.setVisibility(View.VISIBLE);
        brushSizeSeekBar.setVisibility(View.VISIBLE);
        cfgSeekBar.setVisibility(View.VISIBLE);
        brushSizeLabel.setVisibility(View.VISIBLE);

        if (hintLayout.getVisibility() == View.VISIBLE) {
            hintLayout.setVisibility(View.GONE);
        }
        if (aiCodeLayout.getVisibility() == View.VISIBLE) {
            aiCodeLayout.setVisibility(View.GONE);
        }

        // Orientation comes from the bitmap's shape. For example, 1080x1920 gives 0, 1920x1080
        // gives 2, and 1024x1024 gives 1. With no bitmap, the previous value is kept.
        if (sourceBitmap != null) {
            if (sourceBitmap.getWidth() > sourceBitmap.getHeight()) {
                currentPage = 2;
            } else if (sourceBitmap.getWidth() < sourceBitmap.getHeight()) {
                currentPage = 0;
            } else {
                currentPage = 1;
            }
        }
        if (sourceBitmap != null) {
            // The extract text is hidden only for function id 1. It is shown when no function is
            // selected.
            if (currentFunction != null) {
                if (currentFunction.getId() == 1) {
                    extractText.setVisibility(View.GONE);
                } else {
                    extractText.setVisibility(View.VISIBLE);
                }
            } else {
                extractText.setVisibility(View.VISIBLE);
            }
            doodleView = new DoodleView(AIPaintingActivity.this, sourceBitmap, new DoodleCallback() {

                @Override
                public void onDoodleCommit(final DoodleItem doodleItem, final Bitmap mMaskBitmap, Runnable onComplete, int mode) {

                    // A new commit makes any redo history stale, so it is dropped before the
                    // result arrives.
                    getDoodleViewOf(AIPaintingActivity.this).clearRedoStack();
                    // Mode 0 runs the inpaint call on a plain thread and posts the decoded bitmap
                    // as 293. An AppException posts its message as 264.
                    if (mode == 0) {
                        new Thread(() -> {
                            try {
                                String resultBase64 = MeituApi.getInstance().inpaintImage(mMaskBitmap, getResultBitmap(AIPaintingActivity.this));
                                Bitmap result = ImageUtils.base64ToBitmap(resultBase64);
                                Message message = getUiHandler(AIPaintingActivity.this).obtainMessage();
                                message.what = 293;
                                message.obj = result;
                                getUiHandler(AIPaintingActivity.this).sendMessage(message);
                            } catch (AppException e) {
                                if (deleteDialog.isDialogShowing()) {
                                    deleteDialog.dismissDialog();
                                }
                                Message msg = getUiHandler(AIPaintingActivity.this).obtainMessage();
                                msg.obj = e.getMessage();
                                msg.what = 264;
                                getUiHandler(AIPaintingActivity.this).sendMessage(msg);
                                e.printStackTrace();
                            }
                        }).start();

                    } else {
                        // Every other mode runs on the shared pool. What gets dispatched depends
                        // on the selected function id (1, 0 or 4). With no selection, or any other
                        // id, no GenerateTask is started.
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Newlines become spaces so a multi-line prompt reaches the
                                    // request as a single line.
                                    promptText = getPromptInput(AIPaintingActivity.this).getText().toString().replace("\n", " ");
                                    String styleName = "";
                                    // The suffix is set only while isSearching is true. Otherwise
                                    // it is an empty string.
                                    symmetrySuffix = isSearching(AIPaintingActivity.this) ? "，symmetry" : "";
                                    setStyleName(AIPaintingActivity.this, getNegativeInputView(AIPaintingActivity.this).getText().toString());
                                    for (int i = 0; i < detailsList.size(); i++) {
                                        styleName += "," + detailsList.get(i).getExecute_word();
                                    }


                                    try {
                                        // 构建大模型生成图片的参数json
                                        JSONObject picturMode = new JSONObject();
                                        picturMode.put("id", getCurrentModel(AIPaintingActivity.this).getId());
                                        String modelsjson = picturMode.toString();
                                        // 构建Lora生成图片的json
                                        JSONArray loraMode = new JSONArray();
                                        for (int i = 0; i < getSelectedLoras(AIPaintingActivity.this).size(); i++) {
                                            JSONObject json = new JSONObject();
                                            json.put("id", ((LoraInfo) getSelectedLoras(AIPaintingActivity.this).get(i)).getId());
                                            json.put("rate", Float.valueOf(((LoraInfo) getSelectedLoras(AIPaintingActivity.this).get(i)).getLoraRate()));
                                            loraMode.put(json);
                                        }
                                        String loramodsjson = loraMode.toString();
                                    } catch (JSONException e) {

                                    }
                                    JSONArray jsonArray = new JSONArray();
                                    String prompt = null;
                                    String imgMaskedBase64;
                                    // Function 1 saves the mask under "repaired_befor" and records
                                    // that path through setTaskIdOf. It then sends the mask as
                                    // "input_image" in every "args" entry of function 1's param.
                                    if (getSelectedFunction(AIPaintingActivity.this) != null && getSelectedFunction(AIPaintingActivity.this).getId() == 1) {
                                        String path = FileUtil.getExternalOrInternalDir("repaired_befor");
                                        File file1 = new File(path, System.currentTimeMillis() + ".png");
                                        //保存到未处理文件的本地路径
                                        setTaskIdOf(AIPaintingActivity.this, file1.getAbsolutePath());
                                        // The path is set on the line above and read back here, so
                                        // those two calls must stay in this order.
                                        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, mMaskBitmap, getTaskIdOf(AIPaintingActivity.this));
                                        for (int i = 0; i < functionList.size(); i++) {
                                            if (functionList.get(i).getId() == 1) {
                                                AIFunctionInfo info = functionList.get(i);
                                                String param = info.getParam();
                                                // The param string must parse as a JSON object with
                                                // an "args" array. If it does not, the exception is
                                                // caught below and reported as 264.
                                                JSONObject jsonObject0 = new JSONObject(param);
                                                JSONArray array = jsonObject0.getJSONArray("args");
                                                for (int j = 0; j < array.length(); j++) {
                                                    JSONObject asa = array.getJSONObject(j);
                                                    imgMaskedBase64 = ImageUtils.compressToBase64(mMaskBitmap);
                                                    asa.put("input_image", imgMaskedBase64);
                                                    jsonArray.put(asa);
                                                }
                                            }
                                        }

                                        // If no "args" entries were found, prompt stays null and
                                        // GenerateTask receives null.
                                        if (jsonArray.length() != 0) {
                                            JSONObject json = new JSONObject();
                                            json.put("args", jsonArray);
                                            prompt = json.toString();
                                        }
                                        GenerateTask task = new GenerateTask(prompt, null);
                                        ThreadPoolOperator.getInstance().execute(task);
                                    } else if (getSelectedFunction(AIPaintingActivity.this) != null && getSelectedFunction(AIPaintingActivity.this).getId() == 0) {
                                        // Function 0 saves the mask only when a doodle view
                                        // exists. Its task always gets null for both prompt and
                                        // output path.
                                        if (getDoodleViewOf(AIPaintingActivity.this) != null) {
                                            //未修复图的本地路径
                                            String path = FileUtil.getExternalOrInternalDir("repaired_befor");
                                            File file1 = new File(path, System.currentTimeMillis() + ".png");
                                            setTaskIdOf(AIPaintingActivity.this, file1.getAbsolutePath());
                                            FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, mMaskBitmap, getTaskIdOf(AIPaintingActivity.this));
                                        }
                                        GenerateTask task = new GenerateTask(null, null);
                                        ThreadPoolOperator.getInstance().execute(task);
                                    } else if (getSelectedFunction(AIPaintingActivity.this) != null && getSelectedFunction(AIPaintingActivity.this).getId() == 4) {
                                        for (int i = 0; i < functionList.size(); i++) {//换衣服涂抹
                                            if (functionList.get(i).getId() == 4) {
                                                List<Bitmap> list = new ArrayList<>();
                                                AIFunctionInfo info = functionList.get(i);
                                                String param = info.getParam();
                                                JSONObject jsonObject0 = new JSONObject(param);
                                                JSONArray array = jsonObject0.getJSONArray("args");
                                                for (int j = 0; j < array.length(); j++) {
                                                    JSONObject asa = array.getJSONObject(j);
                                                    //未修复图的本地路径
                                                    String path = FileUtil.getExternalOrInternalDir("repaired_befor");
                                                    File file1 = new File(path, System.currentTimeMillis() + ".png");
                                                    setTaskIdOf(AIPaintingActivity.this, file1.getAbsolutePath());
                                                    // The current doodle bitmap is written to disk and
                                                    // decoded back through decodeFileLimited, which
                                                    // bounds its size before the 768 checks.
                                                    FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, getDoodleViewOf(AIPaintingActivity.this).getBitmap(), getTaskIdOf(AIPaintingActivity.this));
                                                    Bitmap xBitmap = ImageUtils.decodeFileLimited(getTaskIdOf(AIPaintingActivity.this));
                                                    // Width is checked first. The height check then runs
                                                    // on the result of that first scale, so a tall image
                                                    // can be scaled twice.
                                                    if (xBitmap.getWidth() > 768) {
                                                        xBitmap = ImageUtils.scaleByDivisorWidth(xBitmap, 768);
                                                    }
                                                    if (xBitmap.getHeight() > 768) {
                                                        xBitmap = ImageUtils.scaleByDivisor(xBitmap, 768);
                                                    }
                                                    imgMaskedBase64 = ImageUtils.compressToBase64(xBitmap);
                                                    asa.put("input_image", imgMaskedBase64);

                                                    // 原始 Bitmap 的尺寸
                                                    Bitmap originalBitmap = mMaskBitmap;
                                                    int originalWidth = originalBitmap.getWidth();
                                                    int originalHeight = originalBitmap.getHeight();

                                                    // 缩放后的 Bitmap 的尺寸
                                                    int scaledWidth = xBitmap.getWidth();
                                                    int scaledHeight = xBitmap.getHeight();

                                                    // 创建一个 Matrix 对象
                                                    android.graphics.Matrix matrix = new android.graphics.Matrix();

                                                    // 设置缩放矩阵
                                                    matrix.postScale((float) scaledWidth / originalWidth, (float) scaledHeight / originalHeight);

                                                    // 创建缩放后的 Bitmap
                                                    Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalWidth, originalHeight, matrix, true);
                                                    String maskMaskedBase64 = ImageUtils.compressToBase64(scaledBitmap);
                                                    asa.put("mask", maskMaskedBase64);
                                                    jsonArray.put(asa);
                                                }
                                            }
                                        }
                                        // 创建一个保存路径的文件
                                        File file1 = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".png");
                                        FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, mMaskBitmap, file1.getPath());
                                        //获取已修复图的本地路径
                                        String outputFilePath = file1.getAbsolutePath();
                                        if (jsonArray.length() != 0) {
                                            JSONObject json = new JSONObject();
                                            json.put("args", jsonArray);
                                            prompt = json.toString();
                                        }

                                        GenerateTask task = new GenerateTask(prompt, outputFilePath);
                                        ThreadPoolOperator.getInstance().execute(task);
                                    }
                                } catch (Exception e) {
                                    Message msg = getUiHandler(AIPaintingActivity.this).obtainMessage();
                                    msg.obj = e.getMessage();
                                    msg.what = 264;
                                    getUiHandler(AIPaintingActivity.this).sendMessage(msg);
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onBrushSizeChange(DoodleItem item) {
                    // Brush size always follows the seek bar's progress. The highlight view's pen
                    // is resized only when it has one.
                    getDoodleViewOf(AIPaintingActivity.this).setSize(getSeekBarOf(AIPaintingActivity.this).getProgress());
                    if (getHighlightViewOf(AIPaintingActivity.this).getPen() != null) {
                        getHighlightViewOf(AIPaintingActivity.this).getPen().setSize(getSeekBarOf(AIPaintingActivity.this).getProgress());
                    }
                }
            });
            doodleController = new DoodleController(doodleView, null);
            doodleView.setDefaultTouchDetector(new DoodleTouchDetector(this, doodleController));
            doodleView.setDoodleViewTouchEventListen(this);
            // Mode 2 starts with the eraser. Every other mode gets the pen that draws nothing.
            if (currentMode == 2) {
                doodleView.setPen(PenType.ERASER);
            } else {
                doodleView.setPen(new EmptyDoodleListener());
            }
            // Function 1 paints its mask in black. Every other function uses the transparent
            // color.
            if (currentFunction != null && currentFunction.getId() == 1) {
                doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.black)));
            } else {
                doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
            }
            // The controller's pen starts at the seek bar's current size so the first stroke
            // matches the slider.
            if (doodleController.getPen() != null) {
                doodleController.getPen().setSize(brushSizeSeekBar.getProgress());
            }
            doodleView.setEditMode(true);
            doodleView.setInteractive(true);
            doodleView.setZoomerScale(2.0f);
            // The fixed id lets the view be found by R.id.doodleView after each rebuild.
            doodleView.setId(R.id.doodleView);
            doodleView.setOnTouchListener((view, event) -> onScrollTouch(view, event));
            sideLayout.addView(doodleView);
        }
    }

    /**
     * Two-stage load. A cached list from ResourceFileConfig is parsed and posted as 294 at once. A
     * network refresh then runs on the pool and posts 294 again if it succeeds.
     */
    public final void loadFunctionList() {
        List<AIFunctionInfo> infoList = new ArrayList<>();
        // isAID stays true only when no cached config exists. It allows the second network attempt
        // with the alternate parameter.
        boolean isAID = true;
        try {
            String result = ResourceFileConfig.getControlNetsFileName(AIPaintingActivity.this);
            // With an empty cache, nothing is posted here and the screen waits for the network
            // result.
            if (TextUtils.isEmpty(result)) {

            } else {
                isAID = false;
                JSONArray jsonArray = new JSONArray(result);
                // 遍历所有模型数据并转换为类对象
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // Missing keys fall back to org.json's opt defaults: 0 for id, "" for strings,
                    // and false for flags.
                    AIFunctionInfo modelInfo = new AIFunctionInfo(
                            jsonObject.optInt("id"),
                            jsonObject.optString("imageUrl"),
                            jsonObject.optString("name"),
                            jsonObject.optString("param"),
                            jsonObject.optString("template"),
                            jsonObject.optString("_instanceName"),
                            jsonObject.optString("tip"),
                            jsonObject.optString("tipUrl"),
                            jsonObject.optBoolean("syncImage"),
                            jsonObject.optBoolean("faceRestore"),
                            jsonObject.optBoolean("faceEditor"),
                            jsonObject.optBoolean("enableMultiple")
                    );
                    infoList.add(modelInfo);
                }
                Message message = mainHandler.obtainMessage();
                message.what = 294;
                message.obj = infoList;
                mainHandler.sendMessage(message);
            }
        } catch (JSONException e) {
            // A cache that fails to parse posts 295 and also turns off the retry.
            mainHandler.sendEmptyMessage(295);
            isAID = false;
        }
        boolean finalIsAID = isAID;
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // When the first call returns null and a cache was loaded, nothing is posted
                    // and the cached list stays on screen.
                    List<AIFunctionInfo> result = MeituApi.getInstance().getAiFunctions("", AIPaintingActivity.this);
                    if (result == null) {//失败时在本地无缓存的情况下换参数重新加载
                        if (finalIsAID) {
                            result = MeituApi.getInstance().getAiFunctions("1589101373", AIPaintingActivity.this);
                        }
                        // When the retry also returns null, nothing is posted at all.
                        if (result != null) {
                            Message msg = getUiHandler(AIPaintingActivity.this).obtainMessage();
                            msg.what = 294;
                            msg.obj = result;
                            getUiHandler(AIPaintingActivity.this).sendMessage(msg);
                        }
                    } else {
                        Message msg = getUiHandler(AIPaintingActivity.this).obtainMessage();
                        msg.what = 294;
                        msg.obj = result;
                        getUiHandler(AIPaintingActivity.this).sendMessage(msg);
                    }
                } catch (AppException e) {
                    // An AppException from either call posts 295, even if the cached list has
                    // already been shown.
                    getUiHandler(AIPaintingActivity.this).sendEmptyMessage(295);
                }
            }
        });
    }

}
