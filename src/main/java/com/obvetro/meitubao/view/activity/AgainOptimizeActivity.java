/*
 * Shows the image at the "originalPath" extra in an ImageView. onCreate sets the status bar and
 * layout and reads the extra. It then calls initViews before showImage, an order showImage needs
 * because it draws into imageView. The download and share buttons route to onClick, which reads
 * the view id but takes no action.
 */
package com.obvetro.meitubao.view.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;

public class AgainOptimizeActivity
extends BaseActivity
implements View.OnClickListener {
    public TextView titleView;
    public Bitmap bitmap;
    public String originalPath;
    public ImageView imageView;

    public final void initViews() {
        this.imageView = (ImageView)this.findViewById(R.id.iv_bitmap);
        this.findViewById(R.id.cli_download).setOnClickListener(this);
        this.findViewById(R.id.cli_share).setOnClickListener(this);
        this.titleView = (TextView)this.findViewById(R.id.tv_title);
    }

    public final void showImage() {
        this.bitmap = BitmapUtils.decodeSafeArgb(this.originalPath);
        this.imageView.setImageBitmap(this.bitmap);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        DeviceUtils.setTransparentStatusBar(this, true, -855310);
        this.setContentView(R.layout.act_againoptimize);
        if (this.getIntent() != null) {
            this.originalPath = this.getIntent().getStringExtra("originalPath");
        }
        this.initViews();
        this.showImage();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
