/*
 * Shows a full-width dialog in which a hand image slides along an L-shaped path: first right from
 * x1 to x2 at height y2, then down to y2Temp, with every vertical position shifted up by the
 * status bar height. A single ValueAnimator moves the hand by changing its layout margins. Its
 * listeners share the progress field, pause half a second between loops and send each position or
 * reset to an optional HandAnimListener. Tapping the backdrop or otherwise dismissing the dialog
 * cancels the animator.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.DeviceUtils;

public class HandGuideDialog {
    private Dialog dialog;
    private ValueAnimator animator;
    /**
     * Furthest distance along the path drawn so far in the current loop. Updates with a smaller
     * value are dropped so the hand never steps backward, and onAnimationStart sets this back to
     * 0.
     */
    private float progress = 0;

    private HandAnimListener listener;

    public HandGuideDialog(Activity activity, float x1, float y1, float x2, float y2, float x2Temp, float y2Temp) {
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_multiselect);
        //设置窗口宽度为充满全屏
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = DeviceUtils.getScreenWidth();
        window.setAttributes(layoutParams);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Cancelling here also fires onAnimationCancel, so the listener gets onReset. The
                // field is then nulled, so a pending restart has nothing to run.
                if (animator != null) {
                    animator.cancel();
                    animator = null;
                }
            }
        });

        ConstraintLayout parent = window.findViewById(R.id.rl_parent);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        float statusBarHeight = DeviceUtils.getStatusBarHeight(activity);
        // top margin of the horizontal segment
        float startTop = y2 - statusBarHeight;
        ImageView handView = window.findViewById(R.id.iv_hand);

        float d1 = x2 - x1;
        // d1 is the horizontal run and d2 the vertical drop, both in layout pixels measured below
        // the status bar.
        float d2 = y2Temp - statusBarHeight - startTop;

        float totalDistance = d1 + d2;

        // Example: x1=100, x2=400, y2=500, y2Temp=800 and a status bar of 60 give startTop=440,
        // d1=300, d2=300 and a total of 600, so values run from 0 to 660. The last 60 fall past
        // the path, and the hand rests at its end for about a tenth of each loop.
        animator = ValueAnimator.ofFloat(0, totalDistance * 1.1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) handView.getLayoutParams();
                if (value >= progress) {
                    //第一段线段
                    if (value < d1) {
                        params.leftMargin = (int) (x1 + value);
                        params.topMargin = (int) startTop;
                    }
                    //第二段线段
                    else if (value <= totalDistance) {
                        params.leftMargin = (int) (x2);
                        params.topMargin = (int) (startTop + value - d1);
                    }
                    if (value <= totalDistance) {
                        progress = value;
                        handView.setLayoutParams(params);
                        // The start point, whose truncated left margin is not beyond x1, is not
                        // reported.
                        if(listener!=null && params.leftMargin>x1) {
                            listener.onProgress(params.leftMargin, params.topMargin);
                        }
                    }
                }
            }
        });
        animator.setDuration(3 * 1000);
        animator.start();
        // Repeat settings are applied after start(); each repeat is then taken over by
        // onAnimationRepeat below.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                progress = 0;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if(listener!=null)
                    listener.onReset();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Cancelling stops the loop so the hand can stay hidden for 500 ms. It also fires
                // onAnimationCancel, which sends onReset as well.
                animator.cancel();
                if(listener!=null)
                    listener.onReset();
                handView.setVisibility(View.GONE);

                handView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handView.setVisibility(View.VISIBLE);
                        try {
                            // start() fires onAnimationStart, which clears progress so the new
                            // loop is not filtered out by the old high value. If the dialog was
                            // dismissed in the meantime, the field is null and the exception is
                            // caught here.
                            animator.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        });
    }

    /**
     * Any exception from dismiss is printed and swallowed. A successful dismiss triggers the
     * listener that cancels the animator.
     */
    public void dismissDialog() {
        try {
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The animator was started in the constructor, so the hand may already be partway along the
     * path when the dialog appears.
     */
    public void showDialog() {
        try {
            if (dialog != null)
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(HandAnimListener listener) {
        this.listener = listener;
    }

    /**
     * onProgress receives the hand's current left and top margins. onReset is sent when a loop
     * ends or the animation is cancelled.
     */
    public interface HandAnimListener {
        void onProgress(float x,float y);
        void onReset();
    }
}
