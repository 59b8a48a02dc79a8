package com.obvetro.meitubao.view.activity;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.obvetro.meitubao.Infos.AIFunctionInfo;
import com.obvetro.meitubao.Infos.MjButtonsInfo;
import com.obvetro.meitubao.Infos.SendTypeInfo;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.connect.MessageListener;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.PaintingsAdDialog;
import com.obvetro.meitubao.view.ui.dialog.ExecuteDialog;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleCallback;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleColor;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleController;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleTouchDetector;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.doodle.PenType;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPaintingActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, MessageListener {
    public TextView integralText;//积分
    public boolean success = false;
    public ImageView writeButton, eraseButton;
    public Bitmap resultBitmap;
    public final int requestCode;
    public ExecuteDialog executeDialog;
    public TextView wordsText;//提示文字
    public ConstraintLayout doodleContainer;//蒙板

    public ImageView backButton;
    public ConstraintLayout sendLayout;

    public int selectedButtonIndex;//选中的操作的下标
    public TextView makeButton;
    public DoodleView doodleView;//蒙版画布
    public ConstraintLayout controlLayout;//操作栏
    public ConstraintLayout floatingLayout;//浮动的点击区域
    public int floatingX = 0;//浮动区域X（左）
    public int floatingY = 0;//浮动区域Y（上）

    public SeekBar sizeSeekBar;//画笔大小

    public String taskId = null;
    public RecyclerView sendRecycler;//推荐操作列表
    public SendAdapter sendAdapter;//推荐操作列表的Adapter
    public RecyclerView moreRecycler;//其他使用

    public MoreAdapter moreAdapter;//其他使用的Adapter

    public Bitmap sourceBitmap;
    public DoodleController doodleController;
    public boolean backgroundProcessing;
    public int repairMode;
    public String modelName;
    public String imagePath;
    public int selectedPosition = -1;
    public int taskCount;

    /**
     * Adds a top gap between grid rows but none above the first row.
     */
    public class SpaceItemDecoration2 extends RecyclerView.ItemDecoration {//recyclerView特殊间距分割线
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The grids have four columns, so positions 0 to 3 form the first row and get no top
            // gap, while later rows get 20 px. NO_POSITION (-1), returned for a view being
            // removed, also gets 0.
            if (parent.getChildAdapterPosition(view) > 3) {
                outRect.top = 20;
            } else {
                outRect.top = 0;
            }
        }
    }

    public List<SendTypeInfo> moreItems;
    public AIFunctionInfo aiFunctionInfo;
    public ConstraintLayout bottomMoreLayout;
    public String inputText;

    public final int fastTaskSeconds, slowTaskSeconds, minWaitSeconds, maxWaitSeconds, timeoutSeconds;


    public void setSendButtons(List<MjButtonsInfo.ButtonsDTO> buttons, int s) {
        List<SendTypeInfo> list = new ArrayList<>();
        selectedButtonIndex = s;
        for (int i = 0; i < buttons.size(); i++) {
            MjButtonsInfo.ButtonsDTO button = buttons.get(i);
            button.setId(buttons.get(i).getId());
            // Each name maps to an icon. "局部重绘" is left out of the list, and any unknown name gets
            // the default icon. The list keeps the buttons' order.
            switch (button.getName()) {
                case "保守性变化":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_more_create, button.getName(), button));
                    break;
                case "保守性放大":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_more_amplification, button.getName(), button));
                    break;
                case "向外扩展2倍":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_extend, button.getName(), button));
                    break;
                case "创造性放大":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_more_amplification, button.getName(), button));
                    break;
                case "向上扩展":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_extend, button.getName(), button));
                    break;
                case "向下扩展":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_extend, button.getName(), button));
                    break;
                case "向左扩展":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_extend, button.getName(), button));
                    break;
                case "向右扩展":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_extend, button.getName(), button));
                    break;
                case "强烈变化":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_more_create, button.getName(), button));
                    break;
                case "向外扩展1.5倍":
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_extend, button.getName(), button));
                    break;
                case "局部重绘":
                    //局部重绘不加入列表
                    break;
                default:
                    list.add(new SendTypeInfo(R.mipmap.iv_ai_default, button.getName(), button));
                    break;
            }
        }
        sendAdapter.setItems(list);
        // Switches the bottom area from the "more" grid to the send list and shows the back
        // button.
        moreRecycler.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        sendLayout.setVisibility(View.VISIBLE);
    }

    public PaintingsAdDialog paintingsAdDialog;

    public LoadingDialog2 loadingDialog;

    //提交蒙版进行重绘
    public final void startRepair() throws IOException, JSONException {
        // While AppConfig.isBusy is set, the call returns silently and shows no upload prompt.
        if (!AppConfig.isBusy) {
            if (doodleView != null) {
                showPaintingTip();
                // The pen style and is_sendType are set before submit so that the submission uses
                // them.
                doodleView.updatePenStyle();
                doodleView.is_sendType = false;
                doodleView.submit(1, 0);
            } else {
                ToastUtils.show("请先上传图片~");
            }
        }
    }

    //关闭正在显示的对话框
    public final void dismissDialogs() {
        // Any of these dialogs may never have been created, so each is null-checked, and calling
        // this method again has no further effect.
        if (paintingsAdDialog != null && paintingsAdDialog.isShowing()) {
            paintingsAdDialog.dismiss();
        }
        if (paintingStatusDialog != null && paintingStatusDialog.isShowing()) {
            paintingStatusDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    public final void initViews() {
        findViewById(R.id.but_make).setOnClickListener(this);
        writeButton = findViewById(R.id.iv_write);
        writeButton.setOnClickListener(this);
        eraseButton = findViewById(R.id.iv_ersee);
        eraseButton.setOnClickListener(this);
        wordsText = findViewById(R.id.et_words);
        bottomMoreLayout = findViewById(R.id.cli_bottom4);
        bottomMoreLayout.setOnClickListener(this);
        backButton = findViewById(R.id.iv_back);
        sendLayout = findViewById(R.id.con_send);

        findViewById(R.id.ll_myIntegral).setOnClickListener(this);
        integralText = findViewById(R.id.tv_myIntegral);
        makeButton = findViewById(R.id.but_make);

        floatingLayout = findViewById(R.id.cli_floatig);
        controlLayout = findViewById(R.id.cli_control);
        sizeSeekBar = findViewById(R.id.seekBar_size);
        //蒙板
        doodleContainer = findViewById(R.id.ctl_repair_pic2);

        ConstraintLayout con = findViewById(R.id.rl_parent);
        sendRecycler = findViewById(R.id.recy_send);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        sendRecycler.setLayoutManager(layoutManager);
        sendRecycler.setAdapter(sendAdapter);
        //添加间距装饰
        sendRecycler.addItemDecoration(new SpaceItemDecoration2());

        GridLayoutManager moreManager = new GridLayoutManager(this, 4);
        moreRecycler = findViewById(R.id.recy_more);
        moreRecycler.setLayoutManager(moreManager);
        moreRecycler.setAdapter(moreAdapter);
        // sendAdapter, moreAdapter and moreItems must be assigned before this method runs, since
        // moreAdapter is dereferenced here.
        moreAdapter.replaceItems(moreItems);//加item数据
        moreRecycler.addItemDecoration(new SpaceItemDecoration2());
        // A zero in either coordinate counts as not yet measured. post() defers the read until
        // after layout, when getLocationInWindow returns real positions. A layout that truly sits
        // at x or y 0 is measured again on every call.
        if (floatingX == 0 || floatingY == 0) {
            floatingLayout.post(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    EditPaintingActivity.getConstraintLayout(EditPaintingActivity.this).getLocationInWindow(location);//记录浮动区域在窗口中的位置
                    floatingX = location[0];
                    floatingY = location[1];
                }
            });
        }
        findViewById(R.id.iv_back2).setOnClickListener(this);
    }

    public PaintingStatusDialog paintingStatusDialog;


    //显示后台处理对话框
    public final void showBackgroundDialog(String s) {
        // onClose marks the work as continuing in the background, and onBack clears that flag. The
        // field holds only the latest dialog, which is the one dismissDialogs can close.
        paintingsAdDialog = new PaintingsAdDialog(this, "后台处理", false, false, true, new PaintingsAdDialog.PaintingsAdListener() {
            @Override
            public void onBack() {
                backgroundProcessing = false;
            }

            @Override
            public void onClose() {
                backgroundProcessing = true;
            }
        });
        paintingsAdDialog.setProcessText(s);
        paintingsAdDialog.show();
    }



    public final void initDoodleView() {
        // The old canvas is removed and the field cleared before a new one is built. Without a
        // sourceBitmap, doodleView stays null and startRepair then asks for an image to be
        // uploaded.
        doodleContainer.removeAllViews();
        doodleView = null;
        if (sourceBitmap != null) {
            doodleView = new DoodleView(EditPaintingActivity.this, sourceBitmap, new DoodleCallback() {
                @Override
                public void onDrawFinished(DoodleItem item, Bitmap bitmap, Runnable callback, int mode) {
                    getDoodleView(EditPaintingActivity.this).commitChanges();
                    // Mode 0 only commits the drawing. Any other mode also builds and submits a
                    // repair request on the thread pool, which keeps file writes and Base64
                    // encoding off the callback's thread.
                    if (mode != 0) {
                        ThreadPoolOperator.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Newlines in the title become spaces, so "A\nB" is stored as "A
                                // B".
                                setModelName(EditPaintingActivity.this, getTitleView(EditPaintingActivity.this).getText().toString().replace("\n", " "));

                                try {
                                    // Only repair mode 1 builds a request. In other modes this
                                    // thread only sets the model name.
                                    if (repairMode == 1) {
                                        JSONArray highparam = new JSONArray();

                                        List<String> newImgs = new ArrayList<>();
                                        AIFunctionInfo function = getAiFunction(EditPaintingActivity.this);
                                        // getJSONArray throws when the function's param has no
                                        // "args" array. The catch below then swallows it, so no
                                        // PaintingTask is started and the user sees no message.
                                        JSONArray jsonArray = new JSONObject(function.getParam()).getJSONArray("args");
                                        for (int k = 0; k < jsonArray.length(); k++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(k);

                                            // This runs once per arg. Each arg writes its own copy
                                            // of the same pre-repair canvas under a fresh
                                            // timestamp name and gets its own input_image and
                                            // mask.
                                            setPictureName(EditPaintingActivity.this, new File(StorageUtils.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath());//拼接修复前图片的保存路径
                                            StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, getDoodleView(EditPaintingActivity.this).getBitmap(), getPictureName(EditPaintingActivity.this));//保存修复前的图片到路径文件里
                                            Bitmap bitmap1 = ImageUtils.decodeFileLimited(getPictureName(EditPaintingActivity.this));
                                            // Width is checked first. The height check then sees
                                            // the bitmap as already scaled by width.
                                            if (bitmap1.getWidth() > 768) {
                                                bitmap1 = ImageUtils.scaleByDivisorWidth(bitmap1, 768);
                                            }
                                            if (bitmap1.getHeight() > 768)
                                                bitmap1 = ImageUtils.scaleByDivisor(bitmap1, 768);
                                            String img = ImageUtils.compressToBase64(bitmap1);
                                            jsonObject.put("input_image", img);//图片
                                            int width = bitmap.getWidth();
                                            int height = bitmap.getHeight();
                                            int newWidth = bitmap1.getWidth();
                                            int newHeight = bitmap1.getHeight();
                                            Matrix matrix = new Matrix();
                                            // The mask is rescaled to the size of the downscaled
                                            // input image so the two line up pixel for pixel. A
                                            // 1536x1024 mask with a 768x512 input gives factors
                                            // 0.5 and 0.5, which yields a 768x512 mask.
                                            float scaleWidth = (float) newWidth / width;
                                            float scaleHeight = (float) newHeight / height;
                                            matrix.postScale(scaleWidth, scaleHeight);
                                            Bitmap newMaskImage = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

                                            String newMaskImgString = ImageUtils.compressToBase64(newMaskImage);
                                            jsonObject.put("mask", newMaskImgString);//蒙版
                                            highparam.put(jsonObject);
                                        }

                                        // With an empty args array, params stays null and
                                        // PaintingTask still runs with a null params string.
                                        String params = null;
                                        if (highparam.length() != 0) {
                                            JSONObject object = new JSONObject();
                                            object.put("args", highparam);
                                            params = object.toString();
                                        }

                                        // The drawn bitmap is saved here, and its path goes to
                                        // PaintingTask along with params.
                                        File filename = new File(StorageUtils.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".png");
                                        StorageUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, filename.getPath());

                                        String path = filename.getAbsolutePath();
                                        ThreadPoolOperator.getInstance().execute(new PaintingTask(params, path));
                                    }
                                } catch (JSONException e) {
                                    // 忽略
                                }

                            }
                        });

                    }
                }
                @Override
                public void onItemSelected(DoodleItem item) {
                    // Selecting an item applies the seek bar's current size to the view and, if
                    // one exists, to the current item.
                    getDoodleView(EditPaintingActivity.this).setSize(getSeekBar(EditPaintingActivity.this).getProgress());
                    if (getDoodleController(EditPaintingActivity.this).getCurrentItem() != null) {
                        getDoodleController(EditPaintingActivity.this).getCurrentItem().setSize(getSeekBar(EditPaintingActivity.this).getProgress());
                    }
                }
            });
            doodleController = new DoodleController(doodleView, null);
            DoodleTouchDetector doodleTouchDetector = new DoodleTouchDetector(this, doodleController);
            doodleView.setDefaultTouchDetector(doodleTouchDetector);
            doodleView.setDoodleViewTouchEventListen(this);
            doodleView.setPen(PenType.BRUSH);
            doodleView.setManualrepair(true);
            doodleView.setColor(new DoodleColor(AppTu.getInstance().getResources().getColor(R.color.rransparent)));
            // The controller may not have a current item yet, so the size is applied only when one
            // exists.
            if (doodleController.getCurrentItem() != null) doodleController.getCurrentItem().setSize(sizeSeekBar.getProgress());
            doodleView.setEditMode(true);
            doodleView.setAllowZoom(false);
            doodleView.setZoomerScale(2f);
            // Every new canvas gets this fixed id. removeAllViews above keeps at most one view
            // with this id in the container.
            doodleView.setId(R.id.doodleView);
            doodleContainer.addView(doodleView);
        }
    }


}
