/*
 * Lets the user crop a picture and writes the crop to a given path as a JPEG. Unlike the checked
 * crop screen, everything is set up synchronously in onCreate, with no server check and no loading
 * dialog. onCreate runs init, then setupViews, and only then computes the fitting box and decodes
 * a screen-sized copy. The top-right control rotates that copy, and the OK button saves the
 * current crop of the displayed bitmap and returns RESULT_OK with savePath.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.view.ui.cropper.CropImageView;

public class CropAndDaubActivity extends BaseActivity implements View.OnClickListener {

    private boolean needSquare = false;
    private boolean needWhole = true;
    private String imagePath;
    private String savePath;

    /**
     * Screen-sized decode of imagePath, replaced on each rotation. It is null when decoding fails,
     * and then rotate does nothing.
     */
    private Bitmap bitmap;
    private int maxWidth;
    private int maxHeight;
    private int screenWidth;
    private int screenHeight;
    private int statusBarHeight;


    private CropImageView cropImageView;
    private int cropType = 65537;



    /**
     * Must run before onCreate reads cropImageView's layout params, because that field is assigned
     * only here.
     */
    private void setupViews() {
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        Button btn_ok = findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);

        findViewById(R.id.ctl_top_right).setOnClickListener(this);
        findViewById(R.id.ctl_top_left).setOnClickListener(this);


    }

    /**
     * Sizes the view to the bitmap plus the left padding twice and the top padding twice. For
     * example, a 1000x600 bitmap with padding 10 gives 1020x620.
     */
    private void refreshBitmap() {
        cropImageView.setImageBitmap(bitmap);
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) cropImageView.getLayoutParams();
        layoutParams.width = bitmap.getWidth() + cropImageView.getPaddingLeft() * 2;
        layoutParams.height = bitmap.getHeight() + cropImageView.getPaddingTop() * 2;
        cropImageView.setLayoutParams(layoutParams);
    }

    /**
     * Reads only intent extras and screen metrics. The maxWidth and maxHeight that depend on them
     * are computed later in onCreate.
     */
    private void init() {
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("path");
        savePath = intent.getStringExtra("savePath");
        cropType = intent.getIntExtra("EXTRA_TYPE", 65537);

        if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(savePath)) {
            finish();
        }

        screenWidth = DeviceUtils.getScreenWidth();
        screenHeight = DeviceUtils.getScreenHeight();
        statusBarHeight = DeviceUtils.getStatusBarHeight(CropAndDaubActivity.this);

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
                // Old width fits maxHeight and old height fits maxWidth, because a -90 turn swaps
                // them. Rotation is not counted here, so confirm always saves the crop of the
                // displayed bitmap.
                float zoomSize = Math.min(maxHeight * 1.0f / bitmap.getWidth(), maxWidth * 1.0f
                        / bitmap.getHeight());
                bitmap = ImageUtils.rotateScaleBitmap(bitmap, zoomSize, -90.0f);
                refreshBitmap();
                break;
            }
            case R.id.ctl_top_left:
                this.onBackPressed();
                break;
            case R.id.btn_ok:
                // The crop comes from the screen-sized copy, never from a fresh decode of the
                // file.
                Bitmap savedBitmap = cropImageView.getCroppedImage();
                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, 100, savedBitmap, savePath);
                // The result reuses the launching intent with savePath added.
                Intent intent = getIntent();
                intent.putExtra("savePath", savePath);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        setContentView(R.layout.act_daud);
        // init fills the screen values and setupViews finds cropImageView. Both must come before
        // the sizing below.
        init();
        setupViews();
        ConstraintLayout.LayoutParams layoutParams =
                (ConstraintLayout.LayoutParams) cropImageView.getLayoutParams();
        maxWidth = screenWidth - layoutParams.leftMargin * 2 - cropImageView.getPaddingLeft() * 2;
        // Worked example: screen 2400, status bar 80 and margins 20 and 20 give (int)(2320 * 0.84
        // - 40) = 1908.
        maxHeight = (int) ((screenHeight - statusBarHeight) * 0.84 - layoutParams.topMargin
                - layoutParams.bottomMargin);
        // On null the view stays empty and onCreate returns without configuring the crop.
        bitmap = ImageUtils.decodeFileFitOrOriginal(imagePath, maxWidth, maxHeight);
        if (bitmap == null) {
            return;
        }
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
}
