/*
 * Shows a bitmap full screen in a TouchImageView with the system bars hidden. On Android 9 and
 * later it also lays out into the display cutout along the short edges. The constructor applies
 * the decor flags before the cutout mode, because setDecorFlags replaces the whole flag set while
 * setShortEdgeMode adds to it. The bitmap field is stored before initView reads it. A tap on the
 * image, a tap outside or the back key closes the preview.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.view.ui.touchview.TouchImageView;

public class ImagePreviewDialog extends Dialog {
    public Bitmap bitmap;

    public ImagePreviewDialog(@NonNull Context context, Bitmap bitmap) {
        super(context, R.style.fullDialog);
        setDecorFlags();   // 隐藏导航栏
        setShortEdgeMode(getWindow());
        getWindow().setBackgroundDrawableResource(R.color.black); //  窗口背景色
        this.bitmap = bitmap;
        initView(context);
    }

    /**
     * Static, so it can be applied to any window. A null window or an API level below 28 leaves
     * the window unchanged.
     */
    public static void setShortEdgeMode(Window window) {
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(layoutParams);
            // setSystemUiVisibility replaces the whole flag set, so these two flags are added to
            // those already set by setDecorFlags.
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(
                    window.getDecorView().getSystemUiVisibility() | flag);
        }
    }

    public final void initView(Context context) {
        // Inflated with no parent, so the root view's own layout params are not applied; the
        // window is sized to match its parent below instead.
        @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.activity_boost, null);
        Window window = this.getWindow();
        window.setContentView(view);
        ConstraintLayout layout = (ConstraintLayout) view.findViewById(R.id.cli_main);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window fills the screen in both directions, so the image can use the whole display.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        TouchImageView imageView = view.findViewById(R.id.iv_bitmap);
        imageView.setImageBitmap(bitmap);
        // A single tap on the image closes the preview.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public final void setDecorFlags() {
        // Called before any content view is set. setShortEdgeMode later adds its flags to this set
        // with OR instead of replacing it.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE // 防止系统栏隐藏时界面大小发生变化
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION  // 全屏覆盖导航栏
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN); // 全屏显示
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
