/*
 * Shows a full-screen preview of one image file whose path arrives in the "path" intent extra,
 * decoded to fit the screen size. If decoding yields null, a toast is shown and the activity
 * finishes at once. Otherwise the close button, confirm button and image are wired to onClick, and
 * a share popup is prepared for the same path. Confirm returns RESULT_OK with no data; tapping the
 * image opens the share popup only when the "ishistory" extra was true.
 */
package com.obvetro.meitubao.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.ImageUtils;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.view.ui.pop.SharePopup;
import com.obvetro.meitubao.view.ui.touchview.TouchImageView;

public class PicPreviewActivity extends BaseActivity implements View.OnClickListener {

    public TouchImageView photoView;
    /**
     * Read from the "ishistory" extra, defaulting to false; it decides whether tapping the image
     * opens the share popup.
     */
    public boolean isHistory = false;
    public SharePopup photoPopup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pic_preview);

        Intent intent = getIntent();
        String path = intent.getStringExtra("path");
        isHistory = intent.getBooleanExtra("ishistory", false);
        Bitmap bitmap = ImageUtils.decodeFileToFit(path, DeviceUtils.getScreenWidth(), DeviceUtils.getScreenHeight());
        // Views, listeners and the popup are set up only in this branch, so any click reaching
        // onClick implies photoView and photoPopup were assigned.
        if (bitmap != null) {
            photoView = findViewById(R.id.photoView);
            photoView.setImageBitmap(bitmap);
            photoView.setOnClickListener(this);

            ImageView iv_close = findViewById(R.id.iv_close);
            iv_close.setOnClickListener(this);

            View tv_ok = findViewById(R.id.tv_ok);
            tv_ok.setOnClickListener(this);

            photoPopup = new SharePopup(this, path);
        } else {
            ToastUtils.showToastInApp(getString(R.string.customtoast_pic_not_exist));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                onBackPressed();
                break;
            case R.id.tv_ok:
                // Returns success with no data Intent, so the caller learns only that the user
                // confirmed.
                setResult(RESULT_OK, null);
                finish();
                break;
            case R.id.photoView:
                if (isHistory) {
                    photoPopup.show(photoView);
                }
                break;
        }
    }
}
