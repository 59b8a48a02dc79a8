/*
 * Lets the user brush over parts of an image and have them inpainted by MeituApi, repeating as
 * often as wanted. A DoodleView over currentBitmap collects the strokes. OK saves them, and its
 * onSaved callback starts a plain thread that sends the stroke bitmap and currentBitmap to
 * inpaintImage. The decoded reply reaches uiHandler on the main thread, becomes the new
 * currentBitmap, and the doodle view is rebuilt on it, so each repair starts from the last result.
 * The mosaic button round-trips through MosaicActivity and replaces the working image. Next saves
 * currentBitmap, writes its path into the task's stored image list at bannerPosition, and returns
 * that list as JSON.
 */
package com.obvetro.meitubao.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleCallback;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleColor;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleShape;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleTouchDetector;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.doodle.PenType;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleElement;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodlePen;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DaubActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener {

    public Button okButton;
    public ImageView writeButton;//写
    public ImageView eraserButton;//擦
    public SeekBar sizeSeekBar;//粗度
    public ImageView undoButton;//undo
    public ImageView redoButton;//redo
    public com.obvetro.meitubao.view.ui.view.doodle.DoodleView doodleView;//重绘
    private final int baseIndex = 0;
    /**
     * Replaced together with doodleView in createDoodleView, so it always drives the current view.
     */
    private com.obvetro.meitubao.view.ui.view.doodle.DoodleController doodleHelper;


    public ConstraintLayout repairLayout;//重绘布局
    /**
     * Starts as the "originalPath" extra and is replaced by the mosaic result path. Next deletes
     * whichever file it names once a list update succeeds.
     */
    private String originalPath;//最原始传过来的图

    private String taskId;
    /**
     * Index in the stored image list that next overwrites. It defaults to 0.
     */
    private int bannerPosition = 0;


    private Bitmap originalBitmap;
    //原图+多次涂抹后的结果图 是一个新的图，所以每次得重新创建
    private Bitmap currentBitmap;

    LoadingDialog2 loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_bg));
        setContentView(R.layout.activity_daub);
        if (getIntent() != null) {
            originalPath = getIntent().getStringExtra("originalPath");
            taskId = getIntent().getStringExtra("TaskId");
            bannerPosition = getIntent().getIntExtra("bannerPosition", 0);
        } else {
            ToastUtils.showToastInApp("初始化失败~");
            finish();
        }
        initViews();
        initData();
    }


    TextView nextButton;


    private void initViews() {
        findViewById(R.id.iv_mosaic).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        this.repairLayout = (ConstraintLayout) findViewById(R.id.ctl_repair_pic);
        this.sizeSeekBar = (SeekBar) findViewById(R.id.seekBar_size);
        this.writeButton = (ImageView) findViewById(R.id.iv_write);
        this.writeButton.setOnClickListener(this);
        this.eraserButton = (ImageView) findViewById(R.id.iv_ersee);
        this.eraserButton.setOnClickListener(this);
        this.okButton = (Button) findViewById(R.id.but_ok);
        this.okButton.setOnClickListener(this);

        this.undoButton = (ImageView) findViewById(R.id.iv_undo);
        this.redoButton = (ImageView) findViewById(R.id.iv_redo);
        this.undoButton.setOnClickListener(this);
        this.redoButton.setOnClickListener(this);

        nextButton = (TextView) findViewById(R.id.bt_next);
        nextButton.setOnClickListener(this);
    }


    /**
     * Drops any previous view and builds a new one on currentBitmap. Strokes and undo history from
     * the old view do not carry over. The new view is added to repairLayout with the fixed id
     * doodleView.
     */
    private void createDoodleView() {
        repairLayout.removeView(doodleView);
        doodleView = null;
        doodleView = new com.obvetro.meitubao.view.ui.view.doodle.DoodleView(this, currentBitmap, new DoodleCallback() {
            @Override
            public void onReady(com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem i) {

            }

            @Override
            public void onSaved(com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem i, Bitmap b, Runnable r, int p) {
                doodleView.clear();
                new Thread(() -> repairInBackground(b)).start();
            }
        });
        doodleHelper = new com.obvetro.meitubao.view.ui.view.doodle.DoodleController(doodleView, null);
        DoodleTouchDetector detector = new DoodleTouchDetector(this, doodleHelper);
        doodleView.setDefaultTouchDetector(detector);
        doodleView.setDoodleViewTouchEventListen(this);
        // NoOpPen with a transparent colour marks areas without painting pen strokes onto the
        // image.
        doodleView.setPen(new NoOpPen());
       doodleView.setColor(new DoodleColor(AppTu.getContext().getResources().getColor(R.color.rransparent)));
        doodleView.setShape(DoodleShape.HAND_WRITE);
        doodleView.setZoomerEnabled(true);
        doodleView.setZoomerScale(2.0f);
        doodleView.setId(R.id.doodleView);
        repairLayout.addView(doodleView);

        // Message 265 makes the new view take the seekbar's current size instead of whatever size
        // it starts with.
        uiHandler.sendEmptyMessage(265);

    }


    private void initData() {

        this.loadingDialog = new LoadingDialog2(DaubActivity.this,"正在抹除,请稍候~",false,false,false);
        this.sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Size 0 is refused. setProgress(1) calls this listener again with 1, which then
                // applies.
                if (progress <= 0) {
                    sizeSeekBar.setProgress(1);
                    return;
                }

                if (DaubActivity.this.doodleView != null) {
                    // Skips the update when the view already has this size.
                    if ((int) DaubActivity.this.doodleView.getSize() == progress) return;

                    DaubActivity.this.doodleView.setSize(progress);
                    if (DaubActivity.this.doodleHelper.getSelectedItem() != null) {
                        DaubActivity.this.doodleHelper.getSelectedItem().setSize(progress);
                    }

                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Without a path or a decodable image, no doodle view is created, and the doodle buttons
        // do nothing.
        if (this.originalPath == null) return;
        // Decoded twice, so originalBitmap and currentBitmap are separate objects. Only
        // currentBitmap is replaced by repairs.
        originalBitmap = ImageUtils.decodeSafeArgb(this.originalPath);
        currentBitmap = ImageUtils.decodeSafeArgb(this.originalPath);
        if (currentBitmap == null) return;
        createDoodleView();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 0 is the MosaicActivity round trip started from iv_mosaic. Its
            // "MosaicPath" becomes the new working image, and the view is rebuilt on it.
            case 0: {
                if (resultCode == Activity.RESULT_OK) {
                    originalPath = data.getStringExtra("MosaicPath");
                    if (originalPath == null) {
                        return;
                    }
                    originalBitmap = ImageUtils.decodeSafeArgb(originalPath);
                    currentBitmap = ImageUtils.decodeSafeArgb(originalPath);
                    createDoodleView();
                }
                break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_mosaic:
                if (currentBitmap != null) {
                    // The working image is first written to a temp file, because MosaicActivity
                    // receives a path, not a bitmap.
                    File clipFile = new File(FileUtil.getExternalOrInternalDir("temp_pic"), System.currentTimeMillis() + ".png");
                    String clipPathName = clipFile.getAbsolutePath();
                    FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, currentBitmap, clipPathName);
                    Intent intent = new Intent(DaubActivity.this, MosaicActivity.class);
                    intent.putExtra("extra_current_path", clipPathName);
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.iv_write:
                this.eraserButton.setBackground(null);
                this.writeButton.setBackground(AppTu.getContext().getResources().getDrawable(R.drawable.iv_bg));
                if (this.doodleView != null) {
                    // Returns to marking mode with the same pen, colour and shape that
                    // createDoodleView sets.
                    this.doodleView.setPen(new NoOpPen());
                    this.doodleView.setColor(new DoodleColor(AppTu.getContext().getResources().getColor(R.color.rransparent)));
                    this.doodleView.setShape(DoodleShape.HAND_WRITE);
                }
                break;
            case R.id.iv_ersee:
                eraserButton.setBackground(AppTu.getContext().getResources().getDrawable(R.drawable.iv_bg));
                writeButton.setBackground(null);
                if (this.doodleView != null) {
                    this.doodleView.setPen(PenType.ERASER);
                }
                break;
            case R.id.iv_undo:
                if (this.doodleView != null) this.doodleView.undo();
                break;
            case R.id.iv_redo:
                if (this.doodleView != null) this.doodleView.redo(1);
                break;
            case R.id.bt_next:
                // The result reuses the launching intent.
                Intent intent = getIntent();
                if (currentBitmap != null) {
                    File saveFile = new File(FileUtil.getExternalOrInternalDir("repaired"), System.currentTimeMillis() + ".png");
                    String pathName = saveFile.getAbsolutePath();
                    FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, currentBitmap, pathName);

                    String addEnhancedImages = null;
                    String newEnhancedImages = pathName;
                    // A missing taskId, or the literal text "null", skips the database and leads
                    // to RESULT_CANCELED below, even though the file was already written.
                    if (!TextUtils.isEmpty(taskId) && !taskId.equals("null")) {
                        List<RepairedPIC> picList = RepairedPicDao.getInstance().queryPics("PaintingsId=?", new String[]{taskId});
                        List<String> listNew = new ArrayList<>();
                        listNew.add(newEnhancedImages);
                        // Example: a stored list ["a","b","c"] with bannerPosition 1 becomes
                        // ["a",new,"c"]. bannerPosition 5, or an empty or unparsable list, stores
                        // just [new].
                        if (picList != null && picList.size() > 0) {
                            RepairedPIC pic = picList.get(0);
                            List<String> list = new Gson().fromJson(pic.getImage_list(), new TypeToken<List<String>>() {
                            }.getType());
                            if (list != null && list.size() > 0) {
                                if (list.size() > bannerPosition) {
                                    list.set(bannerPosition, newEnhancedImages);
                                    String enhancedImagesJson = new Gson().toJson(list);
                                    addEnhancedImages = enhancedImagesJson;
                                } else {
                                    String listNewJson = new Gson().toJson(listNew);
                                    addEnhancedImages = listNewJson;
                                }
                            } else {
                                String listNewJson = new Gson().toJson(listNew);
                                addEnhancedImages = listNewJson;
                            }
                            // Only reached when a record for taskId exists, so addEnhancedImages
                            // is non-null from here on.
                            RepairedPicDao.getInstance().updateEnhancedImages(taskId, addEnhancedImages, false);

                        }
                    }
                    if (!TextUtils.isEmpty(addEnhancedImages)) {
                        FileUtil.delete(new File(originalPath), true);
                        // savePath carries the whole JSON list, and path carries the single new
                        // file.
                        intent.putExtra("savePath", addEnhancedImages);
                        intent.putExtra("path", pathName);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        setResult(Activity.RESULT_CANCELED, intent);
                        finish();
                    }

                } else {
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                }


                break;
            case R.id.but_ok:

                if (doodleView == null) break;
                // OK stays hidden while the request runs. It reappears only after the next stroke
                // ends, through onDoodleEnd.
                okButton.setVisibility(View.GONE);
                loadingDialog.showDialog();
                doodleView.setManualrepair(true);
                doodleView.refresh();
                doodleView.editMode = false;
                // The inpainting request starts from the onSaved callback registered in
                // createDoodleView, not here. The loading dialog is dismissed by message 65537 or
                // 264.
                doodleView.save(0, 0);
                break;
        }

    }



    @Override
    public void onDoodleStart() {

        // OK is hidden during a stroke and shown again in onDoodleEnd.
        if (doodleView != null){
            okButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDoodleEnd() {

        if (doodleView != null){
            okButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * configure and drawItem are empty, so this pen sets no paint options and draws nothing for an
     * item. Having no state, copy returns the same instance.
     */
    private static class NoOpPen implements DoodlePen {
        @Override
        public void configure(DoodleElement element, Paint paint) {
        }

        @Override
        public void drawItem(Canvas canvas, DoodleItem touched) {
        }

        @Override
        public DoodlePen copy() {
            return this;
        }
    }

    /**
     * Runs on a plain thread. Only AppException is caught, and either outcome is reported to
     * uiHandler.
     */
    private void repairInBackground(Bitmap bitmap) {
        try {
            String image = MeituApi.getInstance().inpaintImage(bitmap, currentBitmap);
            Bitmap performedBitmap = ImageUtils.decodeBase64Bitmap(image);
            Message message = uiHandler.obtainMessage();
            message.what = 65537;
            message.obj = performedBitmap;
            uiHandler.sendMessage(message);
        } catch (AppException e) {
            Message message = uiHandler.obtainMessage();
            message.obj = e.getMessage();
            message.what = 264;
            uiHandler.sendMessage(message);
            e.printStackTrace();
        }
    }

    /**
     * Created with the activity on the main thread, so its messages, including those sent from the
     * repair thread, are handled on the main thread.
     */
    private final DoodleHandler uiHandler = new DoodleHandler(DaubActivity.this);

    public class DoodleHandler extends Handler {
        private final WeakReference<DaubActivity> activityWeakReference;
        /**
         * widthLimit and sizeLimit are derived from the screen width when the handler is built.
         */
        public int widthLimit = DeviceUtils.getScreenWidth() - 100;
        public int sizeLimit = DeviceUtils.getScreenWidth() * 100 / 75;

        public DoodleHandler(DaubActivity dialog) {
            activityWeakReference = new WeakReference<DaubActivity>(dialog);
        }


        // 65537: repaired bitmap, 264: repair failed, 265: sync the brush size
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            new Intent("com.obvetro.meitubao.dynamic.broadcast");
            DaubActivity activity = activityWeakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 65537: {
                        // The repaired image becomes the new base, and a fresh doodle view
                        // replaces the old one.
                        currentBitmap = ((Bitmap) msg.obj);
                        loadingDialog.dismissDialog();
                        createDoodleView();
                        break;
                    }
                    case 264: {
                        loadingDialog.dismissDialog();
                        // A fixed toast text is shown. The exception message in msg.obj is not
                        // displayed.
                        ToastUtils.showToastInApp("涂抹失败,请重试~");
                        break;
                    }
                    case 265:
                        // Posting to the view defers the size update until the new view processes
                        // its message queue.
                        doodleView.post(new Runnable() {
                            @Override
                            public void run() {
                                doodleView.setSize(sizeSeekBar.getProgress());
                                if (doodleHelper.getSelectedItem() != null) {
                                    doodleHelper.getSelectedItem().setSize(sizeSeekBar.getProgress());
                                }
                            }
                        });


                        break;

                }

            }
        }
    }

}
