/*
 * Shows a full-screen animated GIF that closes itself after a delay. The constructor sets up the
 * window, then creates a main-looper Handler, and then queues the animation; that order matters
 * because the queued runnable uses the handler. Once the runnable runs, it loads the GIF with
 * Glide and schedules the closeWhat message, which makes the handler dismiss the dialog 1600 ms
 * later.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.obvetro.meitubao.R;

public class HotAnimDialog extends Dialog {

    public Handler handler;
    /**
     * The only message code the handler acts on; any other what value is ignored.
     */
    public final int closeWhat = 100;

    public HotAnimDialog(@NonNull Context context) {
        super(context, R.style.fullDialog);

        initWindow();
        initHandler();
        startAnimation();
    }

    public final void initWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setContentView(R.layout.dialog_hot_anim);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // set transparent background color
        ColorDrawable colorDrawable = new ColorDrawable(0x00ffffff);
        window.setBackgroundDrawable(colorDrawable);
        // The enter and exit animations come from the hotdialog_anim style, and the window fills
        // the screen in both directions.
        window.setWindowAnimations(R.style.hotdialog_anim);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width =  WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.5f; // 背景透明度
        getWindow().setAttributes(params);

        setCanceledOnTouchOutside(false);
    }

    public final void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == closeWhat) {
                    dismiss();
                }
            }
        };
    }

    public final void startAnimation() {
        ImageView imageView = findViewById(R.id.iv);
        // The runnable is queued on the view, so the 1600 ms countdown starts when it runs, not
        // when the dialog is constructed.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                Glide.with(getContext()).load(R.drawable.gif_hot).into(imageView);
                handler.sendEmptyMessageDelayed(closeWhat, 1600);
            }
        });
    }
}
