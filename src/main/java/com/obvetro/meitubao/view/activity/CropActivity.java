/*
 * Shows a picture for cropping and returns the cropped result as a JPEG file. The launching intent
 * supplies the source path, the output path and the square and whole-image flags. Before any view
 * is set up, init asks MeituApi on a pool thread whether the image can be used, behind a loading
 * dialog. An unsupported image or an AppException shows a toast and closes the screen. Otherwise
 * setupCropView decodes a copy sized to the screen and configures the crop view. The top-right
 * control rotates that copy by 90 degrees, and the bottom bar writes the crop to savePath and
 * finishes with RESULT_OK.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.view.ui.cropper.CropImageView;
import com.obvetro.meitubao.view.ui.dialog.LoadingDialog2;

public class CropActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both flags keep these defaults only until init reads "need_square" and "need_whole", whose
     * fallbacks are the same values.
     */
    private boolean needSquare = false;
    private boolean needWhole = true;
    /**
     * imagePath is the file that is decoded and checked. savePath is where the JPEG is written,
     * and it is handed back in the result.
     */
    private String imagePath;
    private String savePath;

    /**
     * Screen-sized copy of imagePath, replaced on each rotation. It stays null when decoding
     * fails, so the rotate and confirm branches check it first.
     */
    private Bitmap bitmap;
    /**
     * Counts down in steps of 90 and wraps at -360, so it only takes the values 0, -90, -180 and
     * -270. Confirm only compares it with 0.
     */
    private int rotation = 0;
    /**
     * maxWidth and maxHeight form the pixel box the decoded bitmap must fit. Rotation also scales
     * into this box.
     */
    private int maxWidth;
    private int maxHeight;
    private int screenWidth;
    private int screenHeight;
    private int statusBarHeight;
    private ConstraintLayout mainLayout;

    private CropImageView cropImageView;
    private int cropType = 65537;

    private ConstraintLayout bottomLayout;

    /**
     * Runs only from the posted success callback in init, so screenWidth, screenHeight,
     * statusBarHeight and both flags are already set.
     */
    private void setupCropView() {
        mainLayout = (ConstraintLayout)findViewById(R.id.cli_main);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);

        bottomLayout = findViewById(R.id.ctn_ctl_crop_bottom);
        bottomLayout.setOnClickListener(this);

        findViewById(R.id.ctl_top_right).setOnClickListener(this);
        findViewById(R.id.ctl_top_left).setOnClickListener(this);
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) cropImageView.getLayoutParams();
        // On wide screens the image gets a smaller share of the height
        if (DeviceUtils.getScreenWidth() > 1550) {
            // Copies the layout's current constraints, changes two biases and applies the copy
            // back to mainLayout.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mainLayout);
            constraintSet.setHorizontalBias(R.id.cropImageView, 0.5f);
            constraintSet.setVerticalBias(R.id.ctn_ctl_crop_bottom, 0.0f);
            constraintSet.applyTo(mainLayout);

            // Worked example: screenWidth 1080, leftMargin 20 and paddingLeft 10 give 1080 - 40 -
            // 20 = 1020.
            maxWidth = screenWidth - layoutParams.leftMargin * 2
                    - cropImageView.getPaddingLeft() * 2;
            maxHeight = (int) ((screenHeight - statusBarHeight) * 0.64 - layoutParams.topMargin
                    - layoutParams.bottomMargin);
        } else {
            maxWidth = screenWidth - layoutParams.leftMargin * 2
                    - cropImageView.getPaddingLeft() * 2;
            // Worked example: screenHeight 2400, statusBarHeight 80 and margins of 20 each give
            // (int)(2320 * 0.74 - 40) = 1676.
            maxHeight = (int) ((screenHeight - statusBarHeight) * 0.74 - layoutParams.topMargin
                    - layoutParams.bottomMargin);
        }

        // On null the view stays empty, and later clicks on rotate or confirm do nothing.
        bitmap = ImageUtils.decodeFileFitOrOriginal(imagePath, maxWidth, maxHeight);
        if (bitmap == null) {
            return;
        }
        // A square crop locks the frame at 1:1. Otherwise the frame starts at the bitmap's own
        // ratio and can be resized freely.
        if (needSquare) {
            cropImageView.setAspectRatio(1.0f, 1.0f);
            cropImageView.setFixedAspectRatio(true);
        } else {
            cropImageView.setAspectRatio(bitmap.getWidth(), bitmap.getHeight());
            cropImageView.setFixedAspectRatio(false);
        }
        if (needWhole) {
            cropImageView.setCropWholeImage(true, false);
        }
        cropImageView.setGuidelines(2);
        refreshBitmap();
    }

    /**
     * Sizes the view to the bitmap plus the left padding twice and the top padding twice. For
     * example, a 1000x600 bitmap with padding 10 gives 1020x620. Call it again after each change
     * to bitmap.
     */
    private void refreshBitmap() {
        cropImageView.setImageBitmap(bitmap);
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) cropImageView.getLayoutParams();
        layoutParams.width = bitmap.getWidth() + cropImageView.getPaddingLeft() * 2;
        layoutParams.height = bitmap.getHeight() + cropImageView.getPaddingTop() * 2;
        cropImageView.setLayoutParams(layoutParams);
    }

    private void init() {
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("path");
        savePath = intent.getStringExtra("savePath");
        cropType = intent.getIntExtra("EXTRA_TYPE", 65537);
        if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(savePath)) {
            finish();
        }
        LoadingDialog2 loadingDialog = new LoadingDialog2(CropActivity.this,"正在初始化...请稍后",false,false,false);
        loadingDialog.showDialog();
        // checkImage runs off the main thread. Every outcome is posted back with runOnUiThread,
        // which dismisses the dialog before anything else.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A true result means the image is rejected: the screen shows a toast and
                    // closes.
                    boolean unsupported = MeituApi.getInstance().checkImage(imagePath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismissDialog();
                            if (unsupported) {
                                ToastUtils.showToastInApp("目前不支持基于此图片创作，请更换其他图片。");
                                finish();
                            } else {
                                setupCropView();
                            }
                        }
                    });
                } catch (AppException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismissDialog();
                            ToastUtils.showToastInApp(e.getMessage());
                            finish();
                        }
                    });
                }
            }
        });


        // These fields are set after the task is submitted. The posted callback cannot run until
        // init returns on the main thread, so setupCropView still sees them filled in.
        screenWidth = DeviceUtils.getScreenWidth();
        screenHeight = DeviceUtils.getScreenHeight();
        statusBarHeight = DeviceUtils.getStatusBarHeight(CropActivity.this);

        needSquare = intent.getBooleanExtra("need_square", false);
        needWhole = intent.getBooleanExtra("need_whole", true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ctl_top_right: {
                if (bitmap == null) {
                    break;
                }
                // After a -90 turn, width and height swap, so the old width must fit maxHeight and
                // the old height must fit maxWidth. For example, 1000x600 in a 1020x1676 box gives
                // min(1.676, 1.7) = 1.676, which yields about 1005x1676.
                float zoomSize = Math.min(maxHeight * 1.0f / bitmap.getWidth(), maxWidth * 1.0f
                        / bitmap.getHeight());
                bitmap = ImageUtils.rotateScaleBitmap(bitmap, zoomSize, -90.0f);
                // Java's % keeps the sign, so four turns go -90, -180, -270, then -360 % 360 = 0.
                rotation = (rotation - 90) % 360;
                refreshBitmap();
                break;
            }
            case R.id.ctl_top_left:
                this.onBackPressed();
                break;
            case R.id.ctn_ctl_crop_bottom: {
                if (bitmap == null) {
                    break;
                }
                // Crops from the displayed, screen-sized bitmap, not from the file.
                Bitmap savedBitmap = cropImageView.getCroppedImage();
                // When the crop covers the whole shown bitmap and it was not rotated, the file at
                // imagePath is decoded again instead of using the screen-sized copy. An uncropped,
                // unrotated save therefore keeps the file's own resolution.
                if (rotation == 0 && savedBitmap.getWidth() == bitmap.getWidth() && savedBitmap.getHeight()==bitmap.getHeight()) {
                    savedBitmap = ImageUtils.decodeSafeArgb(imagePath);
                }
                // Written as JPEG at quality 100 whatever extension savePath has.
                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, savedBitmap, savePath);
                DebugLog.info("裁剪之后的大小" + "" + savedBitmap.getWidth() + "-----" + savedBitmap.getHeight() + "----" +
                        bitmap.getWidth() + "----" + bitmap.getHeight());
                // The result reuses the launching intent with savePath set on it.
                Intent intent = getIntent();
                intent.putExtra("savePath", savePath);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        setContentView(R.layout.act_crop);
        init();
    }

}
