/*
 * Lets the user load a picture and add a watermark to it in one of three modes, then save the
 * result. The picture comes from the "originalPath" extra, or from the gallery, painting picker or
 * camera followed by cropping. Mode 0 stamps a bundled image at the bottom right through
 * StampBuilder, and the result arrives later in stampCallback. Mode 1 adds text stickers onto
 * mImgView through IMGTextEditDialog. Mode 2 builds a separate tiled overlay bitmap in mWaterImage
 * from watermarkText and four parameters. The methods share mode, sourceBitmap, resultBitmap and
 * fullWatermarkToken. Saving flattens mImgView and, in mode 2 only, also stamps the overlay at
 * (0,0).
 */
package com.obvetro.meitubao.view.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.ImageMetadataUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.water.stamper.StampBuilder;
import com.obvetro.meitubao.utils.water.stamper.StampCallback;
import com.obvetro.meitubao.utils.water.stamper.StampMeasure;
import com.obvetro.meitubao.utils.water.stamper.StampPosition;
import com.obvetro.meitubao.utils.water.stamper.StampType;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.dialog.InputDialogBuilder;
import com.obvetro.meitubao.view.ui.pop.ImageSourcePopup;
import com.obvetro.meitubao.view.ui.view.VAngleSelect;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;

import java.io.File;
import java.util.ArrayList;

import me.kareluo.imaging.IMGTextEditDialog;
import me.kareluo.imaging.core.IMGText;
import me.kareluo.imaging.view.IMGView;

/**
 * Acts as the click handler for every button and popup item. Through onText it also receives the
 * text chosen in IMGTextEditDialog. The doodle, show and dismiss callbacks do nothing.
 */
public class AddWaterActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener, IMGTextEditDialog.Callback {
    private LinearLayout linAddWater;
    private IMGView mImgView;
    /**
     * The -1 value forces the next switchMode call to run, because switchMode returns early when
     * asked for the mode it is already in.
     */
    private int mode = -1;//-1=无模式 0=默认 1=自定义 2=平铺
    /**
     * Generation counter for tiled-mode rendering. switchMode bumps it, and applyFullWatermark
     * captures it before going to the background thread. If the user taps full (token becomes 1)
     * and then taps default before the UI step runs (token becomes 2), the stale step sees 1 != 2
     * and does nothing.
     */
    private int fullWatermarkToken = 0;
    /**
     * Path of the current picture. It starts as the intent extra, is replaced by the picker or
     * camera path, and finally by the crop output path.
     */
    private String originalPath;
    /**
     * Comes from the "meta_data" extra and is written into every saved file by ImageMetadataUtils.
     */
    private String metaData;
    private InputDialogBuilder mTextDialog;
    private InputDialogBuilder mAlumTextDialog;
    /**
     * Text for the tiled overlay. While it is empty, applyFullWatermark prompts for it instead of
     * rendering, and the seek bar listener ignores changes.
     */
    private String watermarkText;
    /**
     * Each ratio is progress divided by the seek bar maximum, so it lies in 0..1. Each is passed
     * straight to createTiledWatermark together with angle.
     */
    private float sizeRatio = 0.25f;
    private float alphaRatio = 0.5f;
    private float spaceRatio = 0.5f;
    private float angle = 30.0f;
    private ImageSourcePopup mPopupMenu;
    /**
     * Clean decoded picture with no watermark. Nearly every click handler refuses to act while it
     * is null.
     */
    private Bitmap sourceBitmap;
    /**
     * Holds the last stamped bitmap from stampCallback, or a second decode of the picture.
     */
    private Bitmap previewBitmap;
    private ImageView mWaterImage;
    /**
     * Tiled overlay built at the size of mImgView's drawable. It is shown in mWaterImage above the
     * picture and only merged into the image on save.
     */
    private Bitmap resultBitmap;
    private ConstraintLayout cliDefault, cliCustom, cliFull, cliWaterSize, cliWaterAlpha, cliWaterSpace, cliWaterAngle, cliWaterSeek;
    private ImageView ivDefault, ivCustom, ivFull;
    private SeekBar seekBar;
    private TextView btNext, tvWaterSize, tvWaterAlpha, tvWaterSpace, tvWaterAngle;
    private VAngleSelect angleSelect;
    /**
     * onActivityResult dispatches on these codes: picker, camera and crop.
     */
    private final int requestPick = 256;
    private final int requestCamera = 257;
    private final int requestCrop = 258;
    private final int requestExtra = 264;
    /**
     * Used by default mode. A successful stamp is shown in mImgView and kept as previewBitmap,
     * while failure only reaches the superclass.
     */
    private StampCallback stampCallback = new StampCallback() {
        @Override
        public void onSuccess(Bitmap stmapBitmap, int requestCode) {
            super.onSuccess(stmapBitmap, requestCode);
            mImgView.setImageBitmap(stmapBitmap);
            previewBitmap = stmapBitmap;
        }

        @Override
        public void onFailure(String failure, int requestCode) {
            super.onFailure(failure, requestCode);
        }
    };


    /**
     * 切换模式
     */
    private void switchMode(int curMode) {
        // Tapping the active mode again does nothing, including not bumping the token.
        if (mode == curMode) return;
        // Any mode change invalidates tiled-mode UI updates that are still queued.
        fullWatermarkToken++;
        switch (curMode) {
            case 0://默认
                // Clears custom-mode text stickers so they do not carry into the default picture.
                mImgView.removeAllStickers();
                linAddWater.setVisibility(View.INVISIBLE);
                cliWaterSeek.setVisibility(View.GONE);
                mWaterImage.setVisibility(View.GONE);
                mode = 0;
                cliDefault.setSelected(true);
                cliCustom.setSelected(false);
                cliFull.setSelected(false);
                ivDefault.setVisibility(View.VISIBLE);
                ivCustom.setVisibility(View.GONE);
                ivFull.setVisibility(View.GONE);
                // The size passed is one fifth of the source width, for example 200 for a
                // 1000-pixel-wide picture.
                Bitmap waterMarkBitmap = BitmapUtils.scaleByDivisorWidth(BitmapFactory.decodeResource(getResources(), R.mipmap.iv_paintings_watermark), sourceBitmap.getWidth() / 5);
                //默认的居右下角
                int bottomMarginX = 30;
                int bottomMarginY = 30;
                // Index 0 and 1 of StampMeasure.measure are used as horizontal and vertical
                // extents. For a 1000x800 source and a 200x60 mark, the result is x = 1000-200-30
                // = 770 and y = 800-60-30 = 710, which leaves a 30-pixel gap at the right and
                // bottom.
                int finalX = StampMeasure.measure(sourceBitmap)[0] - StampMeasure.measure(waterMarkBitmap)[0] - bottomMarginX;
                int finalY = StampMeasure.measure(sourceBitmap)[1] - StampMeasure.measure(waterMarkBitmap)[1] - bottomMarginY;
                // Stamping always starts from sourceBitmap, never from a previous stamp. mode is
                // already 0, and the picture updates only when stampCallback.onSuccess runs.
                StampBuilder.create()
                        .source(sourceBitmap)
                        .watermark(waterMarkBitmap)
                        .type(StampType.IMAGE)
                        .position(new StampPosition(finalX, finalY))
                        .callback(stampCallback)
                        .requestCode(1002)
                        .start();
                break;
            case 1://自定义
                // enterCustomMode sets mode itself.
                enterCustomMode();
                break;
            case 2://全铺
                // mode is left unchanged here, and applyFullWatermark sets it once text exists.
                mImgView.removeAllStickers();
                applyFullWatermark();
                break;
        }
    }

    /**
     * 全铺
     */
    private void applyFullWatermark() {
        // The text panel is shown first so the user can tap it to enter or change the watermark
        // text.
        linAddWater.setVisibility(View.VISIBLE);
        final int token = fullWatermarkToken;
        // The background task only checks watermarkText, and all view work is posted back to the
        // UI thread.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(watermarkText)) {
                    //还没有水印文字时先弹出输入框
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is set again on each prompt. A non-empty confirmation
                            // stores the text and re-enters this method, which then passes the
                            // empty check. Empty input is ignored.
                            mTextDialog.setListener(new InputDialogBuilder.InputListener() {
                                @Override
                                public void onConfirm(String text) {
                                    if (TextUtils.isEmpty(text)) return;
                                    watermarkText = text;
                                    applyFullWatermark();
                                }
                            });
                            mTextDialog.showDialog();
                        }
                    });

                    return;
                }
                // Mode becomes 2 only past the empty-text check, so cancelling the prompt keeps
                // the previous mode, and so does confirming an empty string. This write happens on
                // the UI thread and is skipped if another mode was chosen after this was queued.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (token != fullWatermarkToken) return;
                        mode = 2;

                        // If no parameter tab is selected yet, the size tab is selected. The angle
                        // tab shows the angle selector in place of the seek bar.
                        if (!tvWaterSize.isSelected() && !tvWaterAlpha.isSelected() && !tvWaterSpace.isSelected() && !tvWaterAngle.isSelected()) {
                            tvWaterSize.setSelected(true);
                            cliWaterSize.setSelected(true);
                            angleSelect.setVisibility(View.GONE);
                            seekBar.setVisibility(View.VISIBLE);
                        } else if (tvWaterAngle.isSelected()) {
                            angleSelect.setVisibility(View.VISIBLE);
                            seekBar.setVisibility(View.GONE);
                        } else {
                            angleSelect.setVisibility(View.GONE);
                            seekBar.setVisibility(View.VISIBLE);
                        }
                        cliWaterSeek.setVisibility(View.VISIBLE);
                        mWaterImage.setVisibility(View.VISIBLE);
                        cliDefault.setSelected(false);
                        cliCustom.setSelected(false);
                        cliFull.setSelected(true);
                        ivDefault.setVisibility(View.GONE);
                        ivCustom.setVisibility(View.GONE);
                        ivFull.setVisibility(View.VISIBLE);
                        // The overlay size is read from the current drawable before it is
                        // replaced. That drawable may be the default-mode stamped bitmap.
                        Bitmap bitmap = mImgView.getDrawable();
                        resultBitmap = BitmapUtils.createTiledWatermark(bitmap.getWidth(), bitmap.getHeight(), watermarkText, sizeRatio, alphaRatio, spaceRatio, angle);
                        // Putting the clean picture back drops any default stamp. The overlay
                        // stays in its own view until save.
                        mImgView.setImageBitmap(sourceBitmap);
                        mWaterImage.setImageBitmap(resultBitmap);
                    }
                });
            }
        });
    }

    /**
     * 自定义
     */
    private void enterCustomMode() {
        linAddWater.setVisibility(View.VISIBLE);
        // Restores the clean picture, dropping any default-mode stamp.
        mImgView.setImageBitmap(sourceBitmap);
        cliWaterSeek.setVisibility(View.GONE);
        mWaterImage.setVisibility(View.GONE);
        mode = 1;
        cliDefault.setSelected(false);
        cliCustom.setSelected(true);
        cliFull.setSelected(false);
        ivCustom.setVisibility(View.VISIBLE);
        ivDefault.setVisibility(View.GONE);
        ivFull.setVisibility(View.GONE);


        // With no children in mImgView, the text editor opens at once. Its confirmed text arrives
        // in onText as a sticker.
        if (mImgView.getChildCount() == 0) {
            IMGTextEditDialog dialog = new IMGTextEditDialog(AddWaterActivity.this, AddWaterActivity.this);
            dialog.setOnShowListener(AddWaterActivity.this);
            dialog.setOnDismissListener(AddWaterActivity.this);
            dialog.show();
        }
    }


    //绑定控件
    private void bindViews() {
        // Must run before setupContent, which uses these fields. The popup's own items reach
        // onClick through mPopupMenu.setClickListener.
        linAddWater = findViewById(R.id.lin_addwater);
        angleSelect = findViewById(R.id.vAngleSelect);
        btNext = findViewById(R.id.bt_next);
        findViewById(R.id.iv_back).setOnClickListener(this);
        cliDefault = findViewById(R.id.cli_default);
        cliCustom = findViewById(R.id.cli_custom);
        cliFull = findViewById(R.id.cli_full);
        ivDefault = findViewById(R.id.iv_default);
        ivCustom = findViewById(R.id.iv_custom);
        ivFull = findViewById(R.id.iv_full);
        cliDefault.setOnClickListener(this);
        cliCustom.setOnClickListener(this);
        cliFull.setOnClickListener(this);
        mImgView = findViewById(R.id.iv_bitmap);
        mWaterImage = findViewById(R.id.iv_water);
        findViewById(R.id.bt_next).setOnClickListener(this);
        linAddWater.setOnClickListener(this);
        findViewById(R.id.iv_save).setOnClickListener(this);
        seekBar = findViewById(R.id.sb);
        cliWaterSize = findViewById(R.id.cli_water_size);
        cliWaterAlpha = findViewById(R.id.cli_water_alpha);
        cliWaterSpace = findViewById(R.id.cli_water_space);
        cliWaterAngle = findViewById(R.id.cli_water_angle);
        cliWaterSize.setOnClickListener(this);
        cliWaterAlpha.setOnClickListener(this);
        cliWaterSpace.setOnClickListener(this);
        cliWaterAngle.setOnClickListener(this);
        tvWaterSize = findViewById(R.id.tv_water_size);
        tvWaterAlpha = findViewById(R.id.tv_water_alpha);
        tvWaterSpace = findViewById(R.id.tv_water_space);
        tvWaterAngle = findViewById(R.id.tv_water_angle);
        cliWaterSeek = findViewById(R.id.cli_water_seek);
    }

    private void setupContent() {
        mPopupMenu = new ImageSourcePopup(this);
        mPopupMenu.setClickListener(this);
        // mTextDialog serves both the tiled-mode prompt and the text-panel tap, and each caller
        // installs its own listener before showing it.
        mTextDialog = new InputDialogBuilder(this, "", getString(R.string.input_watermark), "", getString(R.string.warning_cancel), getString(R.string.warning_ok), true);
        mAlumTextDialog = new InputDialogBuilder(this, "", getString(R.string.input_watermark), "", getString(R.string.warning_cancel), getString(R.string.warning_ok), true);
        //有原始文件时直接显示原图
        if (originalPath == null) {
            btNext.setVisibility(View.VISIBLE);
        } else {
            btNext.setVisibility(View.GONE);
            sourceBitmap = BitmapUtils.decodeSafeArgb(originalPath);
            previewBitmap = BitmapUtils.decodeSafeArgb(originalPath);
            if (sourceBitmap != null) {
                mImgView.setImageBitmap(sourceBitmap);
            }
        }
        angleSelect.setAngle(angle);
        // Every angle change stores the new angle and rebuilds the tiled overlay.
        angleSelect.setListener(new VAngleSelect.AngleListener() {
            @Override
            public void onAngleChanged(float rat) {
                angle = rat;
                applyFullWatermark();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignored until watermark text exists, which also makes the startup setProgress
                // below a no-op.
                if (TextUtils.isEmpty(watermarkText)) return;
                if (cliWaterSize.isSelected()) {
                    // For example, progress 40 with a maximum of 100 gives sizeRatio 0.4. The
                    // final else covers the space tab and the case where no tab is selected.
                    sizeRatio = (progress * 1.0f) / seekBar.getMax();
                } else if (cliWaterAlpha.isSelected()) {
                    alphaRatio = (progress * 1.0f) / seekBar.getMax();
                } else {
                    spaceRatio = (progress * 1.0f) / seekBar.getMax();
                }
                // The overlay is rebuilt on every change, including programmatic setProgress calls
                // from the tab clicks when the value changes.
                applyFullWatermark();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Restores the bar from the active ratio scaled by 100, so 0.5 becomes 50. With no tab
        // selected, spaceRatio is used.
        int p = 0;
        if (cliWaterSize.isSelected()) {
            p = (int) (sizeRatio * 100);
        } else if (cliWaterAlpha.isSelected()) {
            p = (int) (alphaRatio * 100);
        } else {
            p = (int) (spaceRatio * 100);
        }
        seekBar.setProgress(p);
        // A picture passed in by intent gets default mode immediately, since mode starts at -1.
        if (sourceBitmap != null) {
            switchMode(0);
        }
    }

    private void saveImage(final Bitmap img_finish) {
        // Refuses null or recycled input, for example when mImgView produced no bitmap.
        if (img_finish != null && !img_finish.isRecycled()) {
            // A mutable copy can be stamped, written and recycled without touching the bitmap
            // mImgView produced. A null copy is reported as out of memory.
            final Bitmap copy = img_finish.copy(img_finish.getConfig(), true);
            if (copy == null) {
                ToastUtils.showToastInApp("内存不足，请重试");
                return;
            }
            DebugLog.info("隐性标识" + metaData);
            String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The first runnable performs the save, and the second only recycles the copy.
            PermissionHelper.requestPermissions(this, 0, null, new Runnable() {
                @Override
                public void run() {
                    // Only tiled mode keeps its watermark outside mImgView, so the overlay is
                    // stamped onto the copy at (0,0). Because the overlay was built at the
                    // drawable's size, it lines up from the top-left corner.
                    if (mode == 2) {
                        StampBuilder.create()
                                .source(copy)
                                .watermark(resultBitmap)
                                .type(StampType.IMAGE)
                                .position(new StampPosition(0, 0))
                                .callback(new StampCallback() {
                                    @Override
                                    public void onSuccess(Bitmap stampedBitmap, int requestCode) {
                                        // The file is named by current milliseconds with a .jpg
                                        // suffix. The media-scanner broadcast lets gallery apps
                                        // see it, and the copy is recycled once written.
                                        File file = new File(FileUtil.getPicturesDir(), System.currentTimeMillis() + ".jpg");
                                        ImageMetadataUtils.saveBitmapWithMetadata(stampedBitmap, file.getAbsolutePath(), metaData);
                                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                        Uri uri = Uri.fromFile(file);
                                        intent.setData(uri);
                                        sendBroadcast(intent);
                                        ToastUtils.showToastInApp("图片保存成功~");
                                        if (copy != null && !copy.isRecycled()) {
                                            copy.recycle();
                                        }
                                    }
                                })
                                .requestCode(1002)
                                .start();
                    } else {
                        // The default and custom results are already inside mImgView's bitmap, so
                        // the copy is written directly.
                        File file = new File(FileUtil.getPicturesDir(), System.currentTimeMillis() + ".jpg");
                        try {
                            ImageMetadataUtils.saveBitmapWithMetadata(copy, file.getAbsolutePath(), metaData);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(file);
                            intent.setData(uri);
                            sendBroadcast(intent);
                            ToastUtils.showToastInApp("图片保存成功~");
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On failure the user is told to retry, and the copy is released.
                            ToastUtils.showToastInApp("图片保存失败，请重试");
                            if (copy != null && !copy.isRecycled()) {
                                copy.recycle();
                            }
                        }
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (copy != null && !copy.isRecycled()) {
                        copy.recycle();
                    }
                }
            }, permission);
        } else {
            ToastUtils.showToastInApp("图片无效，请重试");
        }
    }

    @Override
    public void onDoodleEnd() {

    }

    //去裁剪
    public void startCrop(String path) {
        // The crop output goes to a millisecond-named .png under temp_pic. CropActivity returns
        // this path in the "savePath" extra, which the requestCrop branch reads.
        String savePath = new File(FileUtil.getExternalOrInternalDir("temp_pic"), System.currentTimeMillis() + ".png").getAbsolutePath();
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("savePath", savePath);
        intent.putExtra("need_square", false);
        intent.putExtra("need_whole", true);
        startActivityForResult(intent, requestCrop);
        // Applies the slide animation resources for the transition into the crop screen.
        overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case requestPick://相册
                if (resultCode == RESULT_OK && data != null) {
                    // The picker returns paths under "selectItems". Only the first is used, since
                    // the selection limit is 1.
                    ArrayList<String> images = data.getStringArrayListExtra("selectItems");
                    if (!images.isEmpty()) {
                        originalPath = images.get(0);
                        if (TextUtils.isEmpty(originalPath)) return;
                        //原图去裁剪
                        startCrop(originalPath);
                    }
                }
                break;
            case requestCamera://拍照
                if (resultCode == RESULT_OK && data != null) {
                    // The camera screen returns its file in the "path" extra, which also goes
                    // through cropping.
                    originalPath = data.getStringExtra("path");
                    startCrop(originalPath);
                }
                break;
            case requestCrop:
                if (resultCode == RESULT_OK && data != null) {
                    originalPath = data.getStringExtra("savePath");
                    if (TextUtils.isEmpty(originalPath)) return;
                    // Decoded twice with the 1000 and 1000 bounds, giving separate source and
                    // preview bitmaps.
                    sourceBitmap = BitmapUtils.decodeFileScaleList(originalPath, 1000, 1000, new ArrayList<>());
                    previewBitmap = BitmapUtils.decodeFileScaleList(originalPath, 1000, 1000, new ArrayList<>());
                    if (sourceBitmap != null) {
                        mImgView.setImageBitmap(sourceBitmap);
                    }
                    // Resetting mode stops switchMode from returning early. Without it, loading a
                    // new picture while already in default mode would leave the old stamp.
                    mode = -1;
                    if (sourceBitmap != null) {
                        switchMode(0);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // All three mode buttons need a loaded picture first.
            case R.id.cli_default:
                if (sourceBitmap != null) {
                    switchMode(0);
                } else {
                    ToastUtils.showToastInApp("请先上传图片~");
                }
                break;
            case R.id.cli_water_size:
                if (sourceBitmap != null) {
                    // The parameter tabs react only in tiled mode. Each selects its matching
                    // container and label and moves the bar to that ratio, which re-renders the
                    // overlay when the value differs.
                    if (mode == 2) {
                        cliWaterSize.setSelected(true);
                        cliWaterAlpha.setSelected(false);
                        cliWaterSpace.setSelected(false);
                        cliWaterAngle.setSelected(false);

                        tvWaterSize.setSelected(true);
                        tvWaterAlpha.setSelected(false);
                        tvWaterSpace.setSelected(false);
                        tvWaterAngle.setSelected(false);
                        seekBar.setProgress((int) (sizeRatio * 100));
                        angleSelect.setVisibility(View.GONE);
                        seekBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.showToastInApp("请先上传图片~");
                }
                break;
            case R.id.cli_water_alpha:
                if (sourceBitmap != null) {
                    if (mode == 2) {
                        cliWaterAlpha.setSelected(true);
                        cliWaterSize.setSelected(false);
                        cliWaterSpace.setSelected(false);
                        cliWaterAngle.setSelected(false);

                        tvWaterAlpha.setSelected(true);
                        tvWaterSize.setSelected(false);
                        tvWaterSpace.setSelected(false);
                        tvWaterAngle.setSelected(false);
                        seekBar.setProgress((int) (alphaRatio * 100));
                        angleSelect.setVisibility(View.GONE);
                        seekBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.showToastInApp("请先上传图片~");
                }
                break;
            case R.id.cli_water_space:
                if (sourceBitmap != null) {
                    if (mode == 2) {
                        cliWaterSpace.setSelected(true);
                        cliWaterAlpha.setSelected(false);
                        cliWaterSize.setSelected(false);
                        cliWaterAngle.setSelected(false);

                        tvWaterSpace.setSelected(true);
                        tvWaterAlpha.setSelected(false);
                        tvWaterSize.setSelected(false);
                        tvWaterAngle.setSelected(false);
                        seekBar.setProgress((int) (spaceRatio * 100));
                        angleSelect.setVisibility(View.GONE);
                        seekBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtils.showToastInApp("请先上传图片~");
                }
                break;
            case R.id.cli_water_angle:
                if (sourceBitmap != null) {
                    if (mode == 2) {
                        cliWaterAngle.setSelected(true);
                        cliWaterSpace.setSelected(false);
                        cliWaterAlpha.setSelected(false);
                        cliWaterSize.setSelected(false);

                        tvWaterAngle.setSelected(true);
                        tvWaterSpace.setSelected(false);
                        tvWaterAlpha.setSelected(false);
                        tvWaterSize.setSelected(false);

                        // The angle has no seek bar value, so the angle selector is shown in its
                        // place.
                        angleSelect.setVisibility(View.VISIBLE);
                        seekBar.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.showToastInApp("请先上传图片~");
                }
                break;
            case R.id.cli_custom:
                if (sourceBitmap != null) {
                    switchMode(1);
                } else {
                    ToastUtils.showToastInApp("请先上传图片~");
                }
                break;
            case R.id.cli_full:
                if (sourceBitmap != null) {
                    switchMode(2);
                } else {
                    ToastUtils.showToastInApp("请先上传图片~");
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_next:
                // The popup's items (album, painting, camera, cancel) come back to this handler.
                if (mPopupMenu != null) mPopupMenu.show(v);
                break;
            case R.id.tv_alumselect://相册
                if (mPopupMenu != null) mPopupMenu.hide();
                // Opens the picker with single selection and no camera. The painting item below
                // differs only in source type 1, and both results arrive as requestPick.
                ImagePicker.getInstance().setTitle("").setShowCamera(false).setMultiMode(true).setCrop(false).setSelectLimit(1).setSourceType(0).setImageLoader(new GlideImageLoader()).start(this, requestPick, null);
                break;
            case R.id.tv_painting:
                if (mPopupMenu != null) mPopupMenu.hide();
                ImagePicker.getInstance().setTitle("").setShowCamera(false).setMultiMode(true).setCrop(false).setSelectLimit(1).setSourceType(1).setImageLoader(new GlideImageLoader()).start(this, requestPick, null);
                break;
            case R.id.tv_camera://拍照
                if (mPopupMenu != null) mPopupMenu.hide();
                // Camera id 0 and no outline are passed. The photo comes back as requestCamera and
                // then goes to cropping.
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("extra_camera_id", 0);
                intent.putExtra("extra_show_outline", false);
                startActivityForResult(intent, requestCamera);
                break;
            case R.id.tv_cancel:
                if (mPopupMenu != null) mPopupMenu.hide();
                break;
            case R.id.iv_save:
                if (sourceBitmap != null) {
                    // Saves what mImgView currently renders, meaning the default stamp or the
                    // custom stickers. Tiled mode adds its overlay inside saveImage.
                    saveImage(mImgView.saveBitmap());
                } else {
                    ToastUtils.showToastInApp("请先上传图片~");
                }
                break;
            case R.id.lin_addwater:
                if (sourceBitmap != null) {
                    // Custom mode adds another text sticker through the editor.
                    if (mode == 1) {//自定义模式
                        IMGTextEditDialog dialog = new IMGTextEditDialog(AddWaterActivity.this, AddWaterActivity.this);
                        dialog.setOnShowListener(AddWaterActivity.this);
                        dialog.setOnDismissListener(AddWaterActivity.this);
                        dialog.show();
                    } else {//默认或平铺
                        // In default or tiled mode, confirming text calls applyFullWatermark
                        // directly. Because the token is not bumped here, that call also moves a
                        // default-mode screen into tiled mode.
                        mTextDialog.setListener(new InputDialogBuilder.InputListener() {
                            @Override
                            public void onConfirm(String text) {
                                if (TextUtils.isEmpty(text)) return;
                                watermarkText = text;
                                applyFullWatermark();
                            }
                        });
                        mTextDialog.showDialog();
                    }
                } else {
                    ToastUtils.showToastInApp("请先上传图片~");
                }
                break;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.main_bg));
        setContentView(R.layout.act_addwater);
        // Extras are read before setupContent, which decodes originalPath.
        if (getIntent() != null) {
            originalPath = getIntent().getStringExtra("originalPath");
            metaData = getIntent().getStringExtra("meta_data");
        }
        bindViews();
        setupContent();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases mImgView's drawing cache when the screen is destroyed.
        if (mImgView != null) {
            mImgView.destroyDrawingCache();
        }
    }

    @Override
    public void onText(IMGText item) {
        // Each confirmed text becomes a sticker on mImgView. switchMode removes these when the
        // user leaves custom mode.
        mImgView.addStickerText(item);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onShow(DialogInterface dialog) {

    }
}
