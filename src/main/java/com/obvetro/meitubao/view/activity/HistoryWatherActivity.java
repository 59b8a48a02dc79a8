/*
 * Shows one saved picture from history, lets the user flip between the original and the repaired
 * image, save either one to the gallery, or delete the record. onCreate reads the RepairedPIC
 * passed in the launching intent and hands off to initViews, which decodes both files to screen
 * size, wraps them in drawables and wires the click handlers. onClick then reads the selected
 * state of the two tab labels to decide which drawable to show and which file path to save. Those
 * selected flags are the shared state that ties viewing and saving together.
 */
package com.obvetro.meitubao.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.userlogic.RepairedPicCleaner;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.PermissionHelper;
import com.obvetro.meitubao.utils.StorageUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.view.ui.touchview.TouchImageView;

public class HistoryWatherActivity extends BaseActivity implements View.OnClickListener {
    public Bitmap originalBitmap;
    public Bitmap resultBitmap;
    public BitmapDrawable originalDrawable;
    public BitmapDrawable resultDrawable;
    public RepairedPIC picBean = null;
    public TextView originalText, resultText;
    public TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostResumeHook();
        setContentView(R.layout.act_history_wather);
        // The caller must put a RepairedPIC under "extra_pic_bean"; without it the screen toasts
        // and closes before any view is set up, so initViews can rely on picBean being non-null.
        picBean = (RepairedPIC) getIntent().getSerializableExtra("extra_pic_bean");

        if (picBean == null) {
            ToastUtils.showToastInApp(getString(R.string.toast_no_pic_found));
            finish();
            return;
        } else {
            initViews();
        }
    }

    /**
     * Deletes the record through the cleaner singleton, then returns RESULT_OK with
     * "extra_refresh_list" set to true so the launching screen can tell that its list changed.
     */
    public final void removePic(RepairedPIC picBean) {
        RepairedPicCleaner.getInstance().deletePic(picBean, false);
        Intent i = new Intent();
        i.putExtra("extra_refresh_list", true);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    public final void initViews() {
        // Both images are decoded to fit the screen size rather than at full resolution, which
        // bounds the memory each bitmap takes.
        final int newWidth = DeviceUtils.getScreenWidth();
        final int newHeight = DeviceUtils.getScreenHeight();
        originalText = findViewById(R.id.tv_original);
        resultText = findViewById(R.id.tv_result);
        originalBitmap = ImageUtils.decodeFileToFit(picBean.getOriginal_path(), newWidth, newHeight);
        resultBitmap = ImageUtils.decodeFileToFit(picBean.getPath(), newWidth, newHeight);
        // The screen closes only when neither file could be decoded. If just one decodes it stays
        // open, and the missing side's drawable stays null; onClick and the download branch check
        // for that.
        if (originalBitmap == null && resultBitmap == null) {
            ToastUtils.showToastInApp(getString(R.string.toast_no_pic_found));
            finish();
            return;
        } else {
            // The result tab starts selected to match the result drawable installed at the end of
            // this method.
            originalText.setSelected(false);
            resultText.setSelected(true);
            originalText.setOnClickListener(this);
            resultText.setOnClickListener(this);
            if (originalBitmap != null)
                originalDrawable = new BitmapDrawable(getResources(), originalBitmap);
            if (resultBitmap != null)
                resultDrawable = new BitmapDrawable(getResources(), resultBitmap);
        }

        findViewById(R.id.fl_close).setOnClickListener(this);
        findViewById(R.id.fl_daub).setOnClickListener(this);
        findViewById(R.id.fl_share).setOnClickListener(this);
        findViewById(R.id.fl_delete).setOnClickListener(this);
        titleText = findViewById(R.id.tv_title);
        // The title view may be absent from the layout, and it is hidden when the record has no
        // title.
        if (titleText != null) {
            if (picBean.getPaintingsTitle() != null) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(picBean.getPaintingsTitle());
            } else {
                titleText.setVisibility(View.GONE);
            }
        }
        imageView = findViewById(R.id.touchImageView);
        // If the result file failed to decode this drawable is null, and the view starts empty
        // until the original tab is picked.
        imageView.setImageDrawable(resultDrawable);
        findViewById(R.id.cli_download).setOnClickListener(this);
    }

    public TouchImageView imageView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_original:
                // Tapping an already selected tab does nothing. Otherwise the two labels swap
                // selected state, and the image changes only when that side decoded.
                if (!originalText.isSelected()) {
                    originalText.setSelected(true);
                    resultText.setSelected(false);
                    if (originalDrawable != null) {
                        imageView.setImageDrawable(originalDrawable);
                    }
                }
                break;
            case R.id.tv_result:
                if (!resultText.isSelected()) {
                    resultText.setSelected(true);
                    originalText.setSelected(false);
                    if (resultDrawable != null) {
                        imageView.setImageDrawable(resultDrawable);
                    }
                }
                break;
            case R.id.fl_close:
                finish();
                break;
            case R.id.fl_delete:
                removePic(picBean);
                break;
            case R.id.cli_download:
                // Saves the file of whichever side is selected, reading the tabs' selected state
                // rather than the displayed drawable. It refuses with a toast when that side's
                // bitmap is null.
                if (resultText.isSelected()) {
                    if (resultBitmap != null)
                        savePic(picBean.getPath());
                    else
                        ToastUtils.showToastInApp(getString(R.string.customtoast_pic_not_exist));
                } else {
                    if (originalBitmap != null)
                        savePic(picBean.getOriginal_path());
                    else
                        ToastUtils.showToastInApp(getString(R.string.customtoast_pic_not_exist));
                }
                break;
        }
    }

    /**
     * The save runs only through PermissionHelper, which receives both storage permissions, the
     * save task and a second, empty task. The gallery copy is named from the current time in
     * milliseconds plus ".jpg".
     */
    public final void savePic(final String path) {
        String permissions[] = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                StorageUtils.saveImageToGallery(path, System.currentTimeMillis() + ".jpg");
                ToastUtils.showToastInApp(HistoryWatherActivity.this.getString(R.string.customtoast_save_suc));
            }
        };
        Runnable otherRuner = new Runnable() {
            @Override
            public void run() {
            }
        };
        PermissionHelper.requestPermissions(this, 0, null, runnable, otherRuner, permissions);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops this activity's references to both decoded bitmaps once it is destroyed.
        originalBitmap = null;
        resultBitmap = null;
    }
}
