/*
 * Lets the user edit an image and add text stickers before saving it. onCreate reads the path and
 * label extras. initViews then wires the buttons, and initEditor decodes the image and shows it.
 * imagePath is shared state that each later step rewrites. Either picker source or CameraActivity
 * feeds a path into startCrop, and only CropActivity's result decodes new bitmaps for the canvas.
 * Saving first asks for storage permission, then writes what the canvas returns, with metaData, as
 * a JPEG and tells the media scanner about it.
 */
package com.obvetro.meitubao.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.ImageMetadataUtils;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.view.imagepicker.ImagePicker;
import com.obvetro.meitubao.view.imagepicker.loader.GlideImageLoader;
import com.obvetro.meitubao.view.ui.dialog.PaintingStatusDialog;
import com.obvetro.meitubao.view.ui.pop.ImageSourcePopup;
import com.obvetro.meitubao.view.ui.view.doodle.DoodleView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.kareluo.imaging.IMGTextEditDialog;
import me.kareluo.imaging.core.IMGText;
import me.kareluo.imaging.view.IMGView;

/**
 * Editor screen that loads the image from the "originalPath" extra into an IMGView. The user can
 * replace it via picker or camera, each followed by crop. The canvas can be saved to the gallery,
 * and the next button opens an IMGTextEditDialog.
 */
public class AddTestActivity
extends BaseActivity
implements View.OnClickListener,
DoodleView.DoodleListener,
DialogInterface.OnShowListener,
DialogInterface.OnDismissListener,
IMGTextEditDialog.Callback {
    public int pendingSelection = -1;
    /**
     * Created in initEditor with this activity as its click listener. The popup items handled in
     * onClick (tv_painting, tv_camera, tv_alumselect, tv_cancel) each hide it before acting.
     */
    public ImageSourcePopup popupMenu;
    /**
     * Bitmap shown on the canvas. It stays null until a decode gives a bitmap, and the next button
     * refuses to open the text dialog while it is null.
     */
    public Bitmap originalBitmap;
    public Bitmap previewBitmap;
    /**
     * Path of the current image: first the originalPath extra, then the picked or shot file, then
     * the crop output once requestCrop returns.
     */
    public String imagePath;
    /**
     * Passed unchanged to saveBitmapWithMetadata on every save. It is null when the extra is
     * absent.
     */
    public String metaData;
    public TextView nextButton;
    public IMGView imageCanvas;
    /**
     * The three request codes 256, 257 and 258 must stay distinct, because onActivityResult tells
     * picker, camera and crop results apart only by them.
     */
    public final int requestPick = 256;
    public final int requestCamera = 257;
    public final int requestCrop = 258;
    public final int requestExtra = 264;

    /**
     * Needs setContentView to have run first, because every view is looked up by id in the
     * inflated layout.
     */
    public final void initViews() {
        this.imageCanvas = (IMGView)this.findViewById(R.id.image_canvas);
        // Taps at canvas coordinates are received but ignored.
        this.imageCanvas.setOnClickListenerXy(new IMGView.OnClickListenerXy(){

            @Override
            public void onClick(float f, float f2) {
            }
        });
        this.findViewById(R.id.bt_next).setOnClickListener(this);
        this.nextButton = (TextView)this.findViewById(R.id.bt_next);
        this.findViewById(R.id.iv_back).setOnClickListener(this);
        this.findViewById(R.id.iv_save).setOnClickListener(this);
    }

    /**
     * Leaves the canvas untouched when the last decode gave null, so an earlier image stays on
     * screen.
     */
    public final void showImage() {
        Bitmap bitmap = this.originalBitmap;
        if (bitmap != null) {
            this.imageCanvas.setImageBitmap(bitmap);
        }
    }

    public final void initEditor() {
        this.popupMenu = new ImageSourcePopup(this);
        this.popupMenu.setClickListener(this);
        // Decodes imagePath twice, once for each field, and shows only originalBitmap.
        this.originalBitmap = BitmapUtils.decodeSafeArgb(this.imagePath);
        this.previewBitmap = BitmapUtils.decodeSafeArgb(this.imagePath);
        this.showImage();
    }

    /**
     * Nothing is written until PermissionHelper runs onGranted. onDenied is empty, so a refusal
     * ends the save with no feedback.
     */
    public final void saveImageToGallery(final Bitmap bitmap) {
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        final Runnable onGranted = new Runnable(){

            @Override
            public void run() {
                // Names the file by the current time in milliseconds, such as 1234567890123.jpg in
                // the pictures folder, so successive saves get different names.
                File file = new File(FileUtil.getPicturesDir(), System.currentTimeMillis() + ".jpg");
                ImageMetadataUtils.saveBitmapWithMetadata(bitmap, file.getAbsolutePath(), metaData);
                // The scan broadcast asks the media scanner to index the new file so the gallery
                // can list it.
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                intent.setData(Uri.fromFile(file));
                AddTestActivity.this.sendBroadcast(intent);
                // Shows a success dialog whose confirm listener does nothing.
                PaintingStatusDialog dialog = new PaintingStatusDialog(AddTestActivity.this, "\u56fe\u7247\u4fdd\u5b58\u6210\u529f\uff01", false, false, false, new PaintingStatusDialog.OnConfirmListener(){

                    @Override
                    public void onConfirm() {
                    }
                }, 1, null);
                dialog.showDialog();
            }
        };
        Runnable onDenied = new Runnable(){

            @Override
            public void run() {
            }
        };
        // Asks for both storage permissions under request code 0.
        PermissionHelper.requestPermissions(this, 0, null, onGranted, onDenied, permissions);
    }

    @Override
    public void onDoodleStart() {
    }

    /**
     * Callback for finished text items; each one becomes a sticker on the canvas.
     */
    @Override
    public void onText(IMGText item) {
        this.imageCanvas.addStickerText(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Results from picker (requestPick) and camera (requestCamera) both lead on to crop. Only a crop
     * result (requestCrop) replaces the bitmaps and the canvas.
     */
    @Override
    public void onActivityResult(int n, int n2, @Nullable Intent intent) {
        super.onActivityResult(n, n2, intent);
        if (n == requestPick) {
            if (n2 == RESULT_OK && intent != null) {
                // The picker is started with a select limit of 1, so only the first returned path
                // is used.
                List<String> selectItems = intent.getStringArrayListExtra("selectItems");
                if (!selectItems.isEmpty()) {
                    this.imagePath = selectItems.get(0);
                    // An empty path stops here without cropping.
                    if (!TextUtils.isEmpty(this.imagePath)) {
                        this.startCrop(this.imagePath);
                    }
                }
            }
        } else if (n == requestCamera) {
            if (n2 == RESULT_OK) {
                if (intent != null) {
                    // CameraActivity returns the shot file's path under the "path" extra.
                    this.imagePath = intent.getStringExtra("path");
                    this.startCrop(this.imagePath);
                }
            }
        } else if (n == requestCrop) {
            // The assignment sits inside the condition. imagePath takes savePath only once the
            // result is OK and carries an intent. An empty or missing savePath is stored too, and
            // then nothing is redrawn.
            if (n2 == RESULT_OK && intent != null && !TextUtils.isEmpty(this.imagePath = intent.getStringExtra("savePath"))) {
                // After cropping, the file is decoded by decodeSampledBitmap with 1000 and 1000 as
                // target sizes, not by decodeSafeArgb as at start. Each call gets its own new
                // empty list.
                this.originalBitmap = BitmapUtils.decodeSampledBitmap(this.imagePath, 1000, 1000, new ArrayList<>());
                this.previewBitmap = BitmapUtils.decodeSampledBitmap(this.imagePath, 1000, 1000, new ArrayList<>());
                this.showImage();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Ids are tested in order: next, back, save, then the popup items in the switch. Any other
        // id returns from the switch default.
        int n = view.getId();
        if (n != R.id.bt_next) {
            if (n != R.id.iv_back) {
                if (n != R.id.iv_save) {
                    ImageSourcePopup popup;
                    switch (n) {
                        default: {
                            return;
                        }
                        case R.id.tv_painting: {
                            popup = this.popupMenu;
                            if (popup != null) {
                                popup.hide();
                            }
                            // Picker for source type 1, set to single select with the camera tile
                            // shown. Picker crop is off because startCrop crops after requestPick
                            // returns.
                            ImagePicker.getInstance().setTitle("").setMultiMode(false).setShowCamera(true).setCrop(false).setSelectLimit(1).setSourceType(1).setImageLoader(new GlideImageLoader()).start(this, requestPick, null);
                            return;
                        }
                        case R.id.tv_cancel: {
                            popup = this.popupMenu;
                            if (popup == null) return;
                            popup.hide();
                            return;
                        }
                        case R.id.tv_camera: {
                            popup = this.popupMenu;
                            if (popup != null) {
                                popup.hide();
                            }
                            Intent intent = new Intent(this, CameraActivity.class);
                            // Opens camera id 0 with extra_show_outline false. Its result comes
                            // back under requestCamera.
                            intent.putExtra("extra_camera_id", 0);
                            intent.putExtra("extra_show_outline", false);
                            this.startActivityForResult(intent, requestCamera);
                            return;
                        }
                        // tv_alumselect falls out of the switch into the picker below, which
                        // differs from the tv_painting one only in source type 0.
                        case R.id.tv_alumselect: 
                    }
                    popup = this.popupMenu;
                    if (popup != null) {
                        popup.hide();
                    }
                    ImagePicker.getInstance().setTitle("").setMultiMode(false).setShowCamera(true).setCrop(false).setSelectLimit(1).setSourceType(0).setImageLoader(new GlideImageLoader()).start(this, requestPick, null);
                    return;
                }
                // Save does nothing when the canvas is missing. Otherwise the bitmap from
                // saveBitmap goes through the permission step.
                IMGView canvas = this.imageCanvas;
                if (canvas == null) return;
                this.saveImageToGallery(canvas.saveBitmap());
                return;
            }
            this.onBackPressed();
            return;
        }
        // Next needs a decoded image. Without one a toast is shown and the dialog is not opened.
        if (this.originalBitmap == null) {
            ToastUtils.showToastInApp("\u8bf7\u5148\u4e0a\u4f20\u56fe\u7247~");
            return;
        }
        // Items from the dialog are forwarded to imageCanvas, the same as onText() does.
        IMGTextEditDialog dialog = new IMGTextEditDialog(this, new IMGTextEditDialog.Callback(){

            @Override
            public void onText(IMGText item) {
                AddTestActivity.this.imageCanvas.addStickerText(item);
            }
        });
        // This activity's onShow and onDismiss receive the dialog's events, and both are empty.
        dialog.setOnShowListener(this);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // The status bar takes the main_bg colour before the layout is set.
        this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.main_bg));
        this.setContentView(R.layout.act_addtest);
        // "originalPath" is required for the screen; "meta_data" is the AIGC label the save writes.
        if (this.getIntent() != null) {
            this.imagePath = this.getIntent().getStringExtra("originalPath");
            this.metaData = this.getIntent().getStringExtra("meta_data");
        }
        if (TextUtils.isEmpty(this.imagePath)) {
            this.finish();
        }
        // initViews must come before initEditor, because showImage draws into the imageCanvas that
        // initViews looks up.
        this.initViews();
        this.initEditor();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
    }

    /**
     * Crop writes a new PNG named by the current time in ms into temp_pic. Its path comes back as
     * "savePath" in the requestCrop result.
     */
    public void startCrop(String path) {
        String cropPath = new File(FileUtil.getExternalOrInternalDir("temp_pic"), System.currentTimeMillis() + ".png").getAbsolutePath();
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("savePath", cropPath);
        intent.putExtra("need_square", false);
        intent.putExtra("need_whole", true);
        this.startActivityForResult(intent, requestCrop);
        // Applies the anim_translate_in and anim_translate_out transitions right after the crop
        // screen is started.
        this.overridePendingTransition(R.anim.anim_translate_in, R.anim.anim_translate_out);
    }

    @Override
    public void onDoodleEnd() {
    }

    public class Holder
    extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

}
