/*
 * Lets the user brush a mosaic over an image and returns the edited picture to the caller.
 * onCreate reads the source path from "extra_current_path", initViews wires the buttons, and
 * initData decodes the image and builds a DoodleView inside the container. setupDoodleView
 * rebuilds the view and its controller whenever currentBitmap changes, then sends message 265 so
 * the new view takes the seek bar's size. Saving writes a PNG and returns its path under
 * "MosaicPath" with RESULT_OK before finishing. Buttons switch between the mosaic pen and the
 * eraser, and undo or redo strokes.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleController;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleCallback;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleShape;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleTouchDetector;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleUtils;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;
import com.obvetro.meitubao.view.ui.view.doodle.PenType;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleItem;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodlePen;
import com.obvetro.meitubao.view.ui.view.doodle.core.DoodleElement;

import java.io.File;
import java.lang.ref.WeakReference;

public class MosaicActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener {

    public ImageView writeButton, eraseButton;
    public TextView nextButton;
    public ImageView undoButton;
    public ImageView redoButton;
    public SeekBar sizeSeekBar;
    public ConstraintLayout container;
    public DoodleView doodleView;
    public DoodleController doodleController;
    public String imagePath;
    /**
     * currentBitmap is the picture each rebuilt DoodleView is drawn on.
     */
    public Bitmap currentBitmap, originalBitmap;
    public LoadingDialog2 loadingDialog;
    /**
     * The handler is created during field initialisation, before onCreate, and is tied to this
     * activity.
     */
    public final MosaicHandler mosaicHandler = new MosaicHandler(MosaicActivity.this);

    public class MosaicHandler extends Handler {
        /**
         * handleMessage returns early once the activity has been collected, so no case runs
         * against a dead screen.
         */
        public final WeakReference<MosaicActivity> activityRef;
        public int maxWidth = DeviceUtils.getScreenWidth() - 100;
        public int maxHeight = DeviceUtils.getScreenWidth() * 100/75;

        public MosaicHandler(MosaicActivity activity) {
            activityRef = new WeakReference<MosaicActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent("com.obvetro.meitubao.dynamic.broadcast");
            final MosaicActivity mActivity = activityRef.get();
            if (mActivity == null) {
                return;
            }
            switch (msg.what) {
                // smearing failed
                case 264:
                    loadingDialog.dismissDialog();
                    ToastUtils.showToastInApp("涂抹失败,请重试~");
                    break;
                // smearing finished, obj holds the new bitmap
                case 65537:
                    // The new bitmap replaces currentBitmap, and setupDoodleView then discards the
                    // old view and builds one on this image.
                    currentBitmap = (Bitmap) msg.obj;
                    loadingDialog.dismissDialog();
                    setupDoodleView();
                    break;
                // apply the seek bar size to the freshly created doodle view
                case 265:
                    // The work is posted to the view so it runs on the UI thread after the view
                    // was added. The view and its selected item then match the seek bar's current
                    // progress.
                    doodleView.post(new Runnable() {
                        @Override
                        public void run() {
                            doodleView.setSize(sizeSeekBar.getProgress());
                            if (doodleController.getSelectedItem() != null) {
                                doodleController.getSelectedItem().setSize(sizeSeekBar.getProgress());
                            }
                        }
                    });
                    break;
            }
        }
    }

    public final void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        container = findViewById(R.id.ctl_repair_pic);
        sizeSeekBar = findViewById(R.id.seekBar_size);
        writeButton = findViewById(R.id.iv_write);
        writeButton.setOnClickListener(this);
        eraseButton = findViewById(R.id.iv_ersee);
        eraseButton.setOnClickListener(this);
        undoButton = findViewById(R.id.iv_undo);
        redoButton = findViewById(R.id.iv_redo);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);

        nextButton =  findViewById(R.id.bt_next);
        nextButton.setOnClickListener(this);
    }

    /**
     * Each call swaps in a fresh DoodleView and DoodleController. Code holding the previous
     * doodleView or doodleController must not keep using them.
     */
    public final void setupDoodleView() {
        container.removeView(doodleView);
        doodleView = null;
        doodleView = new DoodleView(this, currentBitmap, new DoodleCallback() {
            @Override
            public void onSaved(DoodleItem doodleItem, Bitmap bitmap, Runnable runnable, int i) {
                // The file name is the current time in milliseconds, so each save makes a new PNG
                // in the "repaired_befor" directory.
                String mosaicFilePath = new File(FileUtil.getExternalOrInternalDir("repaired_befor"), System.currentTimeMillis() + ".png").getAbsolutePath();
                FileUtil.saveBitmap(Bitmap.CompressFormat.PNG, 100, bitmap, mosaicFilePath);
                final Intent intent = new Intent();
                intent.putExtra("MosaicPath", mosaicFilePath);
                // The caller receives the saved file's path under "MosaicPath", and the screen
                // closes right away.
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onReady(DoodleItem doodleItem) {

            }
        });

        doodleController = new DoodleController(doodleView, null);
        DoodleTouchDetector mTouchDetector = new DoodleTouchDetector(this, doodleController);
        doodleView.setDefaultTouchDetector(mTouchDetector);
        doodleView.setDoodleViewTouchEventListen(this);
        // NoOpPen draws nothing itself. The mosaic look comes from the colour set on the next line
        // through DoodleUtils.getMosaicColor.
        final DoodlePen noOpPen = new NoOpPen();
        doodleView.setPen(noOpPen);
        doodleView.setColor(DoodleUtils.getMosaicColor(doodleView, 25));
        doodleView.setShape(DoodleShape.HAND_WRITE);
        doodleView.setZoomerEnabled(true);
        doodleView.setZoomerScale(2.0F);
        // Gives the view created in code the layout id R.id.doodleView.
        doodleView.setId(R.id.doodleView);
        container.addView(doodleView);

        // The size is applied through the handler only after the view has been added to the
        // container.
        mosaicHandler.sendEmptyMessage(265);
    }

    public final void initData() {
        // The dialog is created here, before any handler message can dismiss it.
        loadingDialog = new LoadingDialog2(MosaicActivity.this, "正在抹除,请稍候~", false, false, false);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Zero is not allowed. Progress 0 is reset to 1, which calls this listener again
                // with 1, so the brush size stays at least 1.
                if (progress <= 0) {
                    sizeSeekBar.setProgress(1);
                    return;
                }
                if (doodleView != null) {
                    // Skips the work when the view already has this size, for example on the
                    // repeat call caused by setProgress.
                    if ((int) doodleView.getSize() == progress) {
                        return;
                    }
                    doodleView.setSize(progress);
                    if (doodleController.getSelectedItem() != null) {
                        doodleController.getSelectedItem().setSize(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // With no path the doodle view is never built. onClick then ignores every button except
        // back.
        if (imagePath != null) {
            originalBitmap = BitmapUtils.decodeSafeArgb(imagePath);
            currentBitmap = BitmapUtils.decodeSafeArgb(imagePath);
            setupDoodleView();
        }
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_mosaic);
        if (getIntent() != null) {
            imagePath = getIntent().getStringExtra("extra_current_path");
        } else {
            ToastUtils.showToastInApp("初始化失败~");
            finish();
        }
        initViews();
        initData();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Every button except back needs a doodle view, so clicks are dropped until one exists.
        if (id != R.id.iv_back && doodleView == null) {
            return;
        }
        switch (id) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_write:
                // The highlight background moves to the write button. The mosaic pen, colour and
                // shape are restored as they were first set up.
                eraseButton.setBackground(null);
                writeButton.setBackground(AppTu.getInstance().getResources().getDrawable(R.drawable.iv_bg));
                final DoodlePen pen = new NoOpPen();
                doodleView.setPen(pen);
                doodleView.setColor(DoodleUtils.getMosaicColor(doodleView, 25));
                doodleView.setShape(DoodleShape.HAND_WRITE);
                break;
            case R.id.iv_ersee:
                // The highlight moves to the erase button and the pen switches to the eraser;
                // colour and shape stay as they were.
                eraseButton.setBackground(AppTu.getInstance().getResources().getDrawable(R.drawable.iv_bg));
                writeButton.setBackground(null);
                doodleView.setPen(PenType.ERASER);
                break;
            case R.id.iv_undo:
                doodleView.undo();
                break;
            case R.id.iv_redo:
                doodleView.redo(1);
                break;
            case R.id.bt_next:
                doodleView.save();
                final Intent intent = getIntent();
                break;
        }
    }

    @Override
    public void onDoodleStart() {

    }

    @Override
    public void onDoodleEnd() {

    }

    /**
     * A pen whose configure and drawItem do nothing. Since it holds no state, copy can return the
     * same instance.
     */
    public static class NoOpPen implements DoodlePen {

        @Override
        public void configure(DoodleElement element, Paint mPaint) {

        }

        @Override
        public void drawItem(Canvas canvas, DoodleItem doodleItem) {//do nothing

        }

        @Override
        public DoodlePen copy() {
            return this;
        }
    }
}
