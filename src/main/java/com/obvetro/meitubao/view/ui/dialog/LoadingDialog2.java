/*
 * Builds a fullscreen-flagged loading dialog with a rounded panel, an animated image loaded
 * through Glide, a hint text and an optional back button, all set up in the constructor. Callers
 * then use showDialog and dismissDialog, which keep the showing flag in step with the window. A
 * cancel by back key or outside touch also clears the flag through the cancel listener. When the
 * back button is shown, it reports through OnBackListener and then dismisses, so setBackListener
 * has to be called before that button can be tapped.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.RequestManager;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.ColorUtil;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.networkutil.AppTu;

import java.lang.ref.WeakReference;

public class LoadingDialog2 {

    /**
     * Set by showDialog, dismissDialog and the cancel listener; isShown reads this flag, while
     * isDialogShowing asks the Dialog itself.
     */
    public boolean showing =false;
    public Dialog dialog;
    public ImageView loadingImage;
    public TextView hintText;
    public RequestManager requestManager;
    public WeakReference<Context> contextRef; // 使用弱引用
    public OnBackListener backListener;


    public LoadingDialog2(Context context, String hint, boolean isBack, boolean isCancel, boolean showButton) {
        dialog = new Dialog(context, R.style.MyDialog);
        Window window = dialog.getWindow();
        //全屏显示
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.setCanceledOnTouchOutside(isBack);
        dialog.setCancelable(isCancel);
        // A cancel by back key or outside tap does not go through dismissDialog, so this listener
        // is what clears the flag in that case.
        dialog.setOnCancelListener(d -> showing = false);
        // The weak reference holds the object returned by AppTu.getInstance(), not the context
        // passed in, so the Glide manager is tied to that object.
        contextRef = new WeakReference<>(AppTu.getInstance());
        requestManager = GlideHelper.withContext(contextRef.get());
        ConstraintLayout parent = window.findViewById(R.id.ll_parent);
        float radius = DeviceUtils.dpToPx(20);
        AppUtils.setViewBackground(parent, BitmapUtils.createRoundedBackground(context.getColor(R.color.followO), (int) radius));
        hintText = window.findViewById(R.id.tv_hint);
        loadingImage = window.findViewById(R.id.iv_loading);
        if (context != null) {
            GlideHelper.withContext(AppTu.getInstance()).load(R.drawable.iv_ad_dialog_gif).into(loadingImage);
        }

        Button backButton = window.findViewById(R.id.tv_back);
        WindowManager.LayoutParams Params = window.getAttributes();

        ColorUtil.getDefaultColor();
        if (showButton) {
            backButton.setVisibility(View.VISIBLE);
            // With the button the panel is wider: on a 1080 px wide screen this gives 864 px,
            // against 648 px in the no-button branch.
            Params.width = (int) (0.8 * DeviceUtils.getScreenWidth()); // 总宽度的80%
            window.setAttributes(Params);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // backListener has no default value, so it must be set before this tap; onBack
                    // runs before the dismiss.
                    backListener.onBack();
                    dismissDialog();
                }
            });
        } else {
            backButton.setVisibility(View.GONE);
            Params.width = (int) (0.6 * DeviceUtils.getScreenWidth()); // 总宽度的60%
            window.setAttributes(Params);
        }

        hintText.setText(hint);
        DeviceUtils.isHighDensity();


    }

    public void dismissDialog() {
        // If dismiss throws, the exception is swallowed and showing keeps its previous value.
        try {
            dialog.dismiss();
            showing=false;
        } catch (Exception e) {
        }
    }

    public void showDialog() {

        // A failing show is swallowed and showing is not set to true, so isShown only reports a
        // show that succeeded.
        try {
            dialog.show();
            showing=true;

        } catch (Exception e) {
        }

    }

    /**
     * 是否显示
     */
    public boolean isDialogShowing() {
        return dialog.isShowing();
    }

    /**
     * 是否显示
     */
    public boolean isShown() {
        return showing;
    }

    public void setBackListener(OnBackListener onBackListener){
        this.backListener=onBackListener;
    }
    public interface OnBackListener{
        void onBack();
    }
    public void setHintText(String text){
 hintText.setText(text);
    }
 
}
