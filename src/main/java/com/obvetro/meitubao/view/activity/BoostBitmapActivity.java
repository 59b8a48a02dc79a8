/*
 * Full-screen viewer for a single drawable resource. onCreate sets the same system-UI and cutout
 * flags as BoostActivity, then loads the resource id from the "imageBitmap" extra, with a bundled
 * mipmap as the default. The bitmap is shown in a ZoomImageView2, and a single tap closes the
 * screen.
 */
package com.obvetro.meitubao.view.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.view.ui.view.ZoomImageView2;

public class BoostBitmapActivity extends BaseActivity {

    public ZoomImageView2 zoomView;
    public Bitmap bitmap;

    public void setImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide navigation bar
    }

    public final void setLayoutFullscreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @SuppressLint("WrongConstant")
    public static void setFullscreenWindow(Window window) {
        if (window == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();


            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

            window.setAttributes(params);
            // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | 0x00000400 | 0x00000100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLayoutFullscreen replaces setImmersiveMode's flags; setFullscreenWindow adds its
        // flags to them.
        setImmersiveMode();
        setLayoutFullscreen();

        setFullscreenWindow(getWindow());

        getWindow().setBackgroundDrawableResource(R.color.black);
        setContentView(R.layout.activity_bitmap_boost);
        if (getIntent() != null) {
            // Without the extra, the bundled example mipmap is shown.
            int id = getIntent().getIntExtra("imageBitmap", R.mipmap.iv_medio_example4);
            try {
                // The drawable is cast to BitmapDrawable. An unknown id throws NotFoundException,
                // which leaves bitmap null.
                bitmap = ((BitmapDrawable) getResources().getDrawable(id)).getBitmap();
            } catch (Resources.NotFoundException notFoundException) {
                bitmap = null;
            }
        }

        // finish() does not stop onCreate, so with a null bitmap the zoom view is still set up and
        // receives null.
        if (bitmap == null) {
            finish();
        }

        zoomView = findViewById(R.id.zoom);
        zoomView.setOnActionListener(new ZoomImageView2.SingleTapListener() {
            @Override
            public void onSingleTap() {
                finish();
            }
        });
        zoomView.setImageBitmap(bitmap);
    }
}
