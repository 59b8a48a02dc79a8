/*
 * Shows a progress or result panel in a fullscreen-flagged dialog. It is built by one of four
 * constructors that share the layout, rounded background, 75% dim and view lookups, but differ in
 * what they bind. The two listener-based constructors show a loading animation with a cancel icon
 * and an optional confirm button, and the second of them also fills a text banner from AppConfig
 * lists chosen by AppConfig.paintingTypeKey. The two-argument constructor shows a non-cancellable
 * notice, and the style-based one shows a result image with an optional action button. After
 * construction, updateStatus switches between the hint text and the banner, and setProcessText
 * restyles the progress line.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.GlideHelper;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.superluo.textbannerlibrary.TextBannerView;

import java.util.ArrayList;
import java.util.List;

public class PaintingStatusDialog {
    public Dialog dialog;
    public TextView hintText;
    public TextBannerView bannerView;
    public TextView processText;
    public ImageView cloneButton;
    public ImageView loadingImage;
    public Button backButton;
    public OnConfirmListener confirmListener;
    public OnActionListener actionListener;
    /**
     * Assigned only by the first, second and fourth constructors; setProcessText reads it, so it
     * needs a dialog built by one of those.
     */
    public Context context;
    /**
     * Updated only by showDialog and dismissDialog; no cancel listener is registered here, so
     * after a back-key cancel isDialogShowing is the check that follows the window.
     */
    public boolean showing = false;
    /**
     * Banner entries, refilled from AppConfig by the second constructor and by updateStatus; the
     * list object itself is never replaced, only cleared and refilled.
     */
    public List<String> bannerData = new ArrayList<>();

    /**
     * Plain loading dialog: the progress line and banner stay hidden and only the hint shows. The
     * clone icon reports onCancel and the back button reports onConfirm, and both then dismiss, so
     * actionListener must be non-null before either is tapped.
     */
    public PaintingStatusDialog(Context context, String hint, String handlerText, boolean isBack, boolean isCancel, boolean showButton, OnActionListener actionListener, boolean isbool) {
        this.actionListener = actionListener;
        this.context = context;
        dialog = new Dialog(context, R.style.MyDialog);
        Window window = dialog.getWindow();
        //全屏显示
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_paintings);
        dialog.setCanceledOnTouchOutside(isBack);
        dialog.setCancelable(isCancel);
        ConstraintLayout ll_parent = window.findViewById(R.id.ll_parent);
        float radius = DeviceUtils.dpToPx(20);
        AppUtils.setViewBackground(ll_parent, BitmapUtils.createRoundedBackground(context.getColor(R.color.followO), (int) radius));
        window.setDimAmount(0.75f);
        processText = window.findViewById(R.id.tv_process);
        processText.setVisibility(View.GONE);
        hintText = window.findViewById(R.id.tv_hint);
        bannerView = window.findViewById(R.id.tv_hint2);
        loadingImage = window.findViewById(R.id.iv_loading);
        cloneButton = window.findViewById(R.id.iv_clone);
        cloneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaintingStatusDialog.this.actionListener.onCancel();
                dismissDialog();
            }
        });
        backButton = window.findViewById(R.id.tv_back);
        if (context != null) {
            GlideHelper.withContext(AppTu.getInstance()).load(R.drawable.iv_ad_dialog_gif).into(loadingImage);

        }
        ViewGroup.LayoutParams Params = ll_parent.getLayoutParams();
        // Both branches set the panel to 75% of screen width (810 px on a 1080 px screen); only
        // the button's visibility and listener differ.
        if (showButton) {
            backButton.setVisibility(View.VISIBLE);
            Params.width = (int) (0.75 * DeviceUtils.getScreenWidth()); // 总宽度的75%
            ll_parent.setLayoutParams(Params);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PaintingStatusDialog.this.actionListener.onConfirm();
                    dismissDialog();
                }
            });

        } else {
            backButton.setVisibility(View.GONE);
            Params.width = (int) (0.75 * DeviceUtils.getScreenWidth()); // 总宽度的75%
            ll_parent.setLayoutParams(Params);
        }

        bannerView.setVisibility(View.GONE);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(hint);
        DeviceUtils.isHighDensity();
    }

    /**
     * Same setup as the constructor above, except that the progress line starts visible with a
     * connecting message and the hint may give way to a banner built from AppConfig.
     */
    public PaintingStatusDialog(Context context, String hint, String handlerText, boolean isBack, boolean isCancel, boolean showButton, OnActionListener actionListener) {
        this.actionListener = actionListener;
        this.context = context;
        dialog = new Dialog(context, R.style.MyDialog);
        Window window = dialog.getWindow();
        //全屏显示
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_paintings);
        dialog.setCanceledOnTouchOutside(isBack);
        dialog.setCancelable(isCancel);
        ConstraintLayout ll_parent = window.findViewById(R.id.ll_parent);
        float radius = DeviceUtils.dpToPx(20);
        AppUtils.setViewBackground(ll_parent, BitmapUtils.createRoundedBackground(context.getColor(R.color.followO), (int) radius));
        window.setDimAmount(0.75f);
        processText = window.findViewById(R.id.tv_process);
        processText.setVisibility(View.VISIBLE);
        processText.setText("正在连接中");
        hintText = window.findViewById(R.id.tv_hint);
        bannerView = window.findViewById(R.id.tv_hint2);
        loadingImage = window.findViewById(R.id.iv_loading);
        cloneButton = window.findViewById(R.id.iv_clone);
        cloneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PaintingStatusDialog.this.actionListener.onCancel();
                dismissDialog();
            }
        });
        backButton = window.findViewById(R.id.tv_back);
        if (context != null) {
            GlideHelper.withContext(AppTu.getInstance()).load(R.drawable.iv_ad_dialog_gif).into(loadingImage);

        }
        ViewGroup.LayoutParams Params = ll_parent.getLayoutParams();
        if (showButton) {
            backButton.setVisibility(View.VISIBLE);
            Params.width = (int) (0.75 * DeviceUtils.getScreenWidth()); // 总宽度的75%
            ll_parent.setLayoutParams(Params);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PaintingStatusDialog.this.actionListener.onConfirm();
                    dismissDialog();
                }
            });

        } else {
            backButton.setVisibility(View.GONE);
            Params.width = (int) (0.75 * DeviceUtils.getScreenWidth()); // 总宽度的75%
            ll_parent.setLayoutParams(Params);
        }

        //绘制类型类型
        if (AppConfig.paintingTypeKey != null) {
            bannerData.clear();
            if (AppConfig.paintingTypeKey.equals("PAINTING")) {
                bannerData.addAll(AppConfig.draftList);
            } else if (AppConfig.paintingTypeKey.equals("VIDEO")) {
                bannerData.addAll(AppConfig.pendingUploads);
            } else if (AppConfig.paintingTypeKey.equals("MUSIC")) {
                bannerData.addAll(AppConfig.uploadedUrls);
            }
        }
        // With no entries the plain hint is shown; otherwise the banner gets the entries and
        // replaces the hint, e.g. key VIDEO with two pending uploads shows a banner of those two
        // strings.
        if ( bannerData ==null || bannerData.isEmpty()) {
            bannerView.setVisibility(View.GONE);
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(hint);
        } else {
            bannerView.setDatas(bannerData);
            bannerView.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.GONE);

        }

        DeviceUtils.isHighDensity();
    }

    /**
     * Non-cancellable notice with a static image, whose button only dismisses.
     * Context.getColor(int) needs API 23, which the annotation records. bannerView and
     * this.context stay unset here, and updateStatus and setProcessText read them.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public PaintingStatusDialog(Context context, String hint) {
        dialog = new Dialog(context, R.style.MyDialog);
        Window window = dialog.getWindow();
        //全屏显示
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_paintings);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        ConstraintLayout ll_parent = window.findViewById(R.id.ll_parent);
        float radius = DeviceUtils.dpToPx(20);
        AppUtils.setViewBackground(ll_parent, BitmapUtils.createRoundedBackground(context.getColor(R.color.followO), (int) radius));
        window.setDimAmount(0.75f);
        processText = window.findViewById(R.id.tv_process);
        processText.setVisibility(View.GONE);
        hintText = window.findViewById(R.id.tv_hint);
        loadingImage = window.findViewById(R.id.iv_loading);
        cloneButton = window.findViewById(R.id.iv_clone);
        cloneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // actionListener is not assigned by this constructor, so unless the public field
                // is set later this tap is a plain dismiss.
                if (actionListener != null) {
                    actionListener.onCancel();
                }
                dismissDialog();
            }
        });
        backButton = window.findViewById(R.id.tv_back);
        GlideHelper.withContext(AppTu.getInstance()).load(R.mipmap.iv_dialog_history).into(loadingImage);


        ViewGroup.LayoutParams Params = ll_parent.getLayoutParams();


        backButton.setText("我知道了");
        backButton.setVisibility(View.VISIBLE);
        Params.width = (int) (0.75 * DeviceUtils.getScreenWidth()); // 总宽度的75%
        ll_parent.setLayoutParams(Params);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });


        // Padding is in pixels and text size in sp, giving the notice text side margins and a 15
        // sp font, smaller than the 17 or 19 sp of the result styles.
        hintText.setPadding(30, 0, 30, 0);
        hintText.setTextColor(context.getColor(R.color.black));
        hintText.setTextSize(15);
        hintText.setText(hint);
        DeviceUtils.isHighDensity();
    }

    /**
     * Result panel whose image and sizes come from style: 0 gives a completion image, 1 a
     * save-success image, and any other value a copy-success image. text labels the button, and
     * the button reports to confirmListener before dismissing.
     */
    public PaintingStatusDialog(Context context, String hint, boolean isBack, boolean isCancel, boolean showButton, OnConfirmListener confirmListener, int style, String text) {
        this.confirmListener = confirmListener;
        this.context = context;
        dialog = new Dialog(context, R.style.MyDialog);
        Window window = dialog.getWindow();
        //全屏显示
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_paintings);
        ConstraintLayout ll_parent = window.findViewById(R.id.ll_parent);
        float radius = DeviceUtils.dpToPx(20);
        AppUtils.setViewBackground(ll_parent, BitmapUtils.createRoundedBackground(context.getColor(R.color.followO), (int) radius));
        window.setDimAmount(0.75f);
        processText = window.findViewById(R.id.tv_process);
        processText.setVisibility(View.GONE);
        hintText = window.findViewById(R.id.tv_hint);

        loadingImage = window.findViewById(R.id.iv_loading);
        cloneButton = window.findViewById(R.id.iv_clone);
        // In this constructor the clone icon only dismisses, and no listener is told.
        cloneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismissDialog();
            }
        });
        backButton = window.findViewById(R.id.tv_back);

        ViewGroup.LayoutParams Params = ll_parent.getLayoutParams();
        // Style 0 keeps the layout's image size, a 75% panel width and 19 sp text; every other
        // style narrows the panel to 65% (702 px on a 1080 px screen) and limits the image to 30%
        // of the panel width.
        if (style == 0) {
            Params.width = (int) (0.75 * DeviceUtils.getScreenWidth()); // 总宽度的75%
            ll_parent.setLayoutParams(Params);
            hintText.setTextSize(19);
            hintText.setTextColor(AppTu.getInstance().getColor(R.color.black));
            if (context != null) {
                GlideHelper.withContext(AppTu.getInstance()).load(R.mipmap.iv_paintings_complete).into(loadingImage);
            }
        } else if (style == 1) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(ll_parent);
            constraintSet.constrainPercentWidth(R.id.iv_loading, 0.3f);
            // The "h," prefix makes the height follow the width, and 1:1 keeps the image square.
            constraintSet.setDimensionRatio(R.id.iv_loading, "h,1:1");
            constraintSet.applyTo(ll_parent);
            hintText.setTextSize(17);
            hintText.setTextColor(context.getColor(R.color.black));
            Params.width = (int) (0.65 * DeviceUtils.getScreenWidth()); // 总宽度的65%
            ll_parent.setLayoutParams(Params);
            if (context != null) {
                GlideHelper.withContext(AppTu.getInstance()).load(R.mipmap.iv_savesuccess).into(loadingImage);

            }
        } else {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(ll_parent);
            constraintSet.constrainPercentWidth(R.id.iv_loading, 0.3f);
            constraintSet.setDimensionRatio(R.id.iv_loading, "h,1:1");
            constraintSet.applyTo(ll_parent);
            hintText.setTextSize(17);
            hintText.setTextColor(context.getColor(R.color.black));
            Params.width = (int) (0.65 * DeviceUtils.getScreenWidth()); // 总宽度的65%
            ll_parent.setLayoutParams(Params);
            if (context != null) {
                GlideHelper.withContext(AppTu.getInstance()).load(R.mipmap.iv_copysuccess).into(loadingImage);
            }
        }
        if (text != null) {
            backButton.setText(text);
        } else {
            backButton.setText("立即查看");
        }
        // Style 2 hides the button whatever showButton says, and sets the image's layout width to
        // 200 px.
        if (style == 2) {
            backButton.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = loadingImage.getLayoutParams();
            layoutParams.width = 200;
            loadingImage.setLayoutParams(layoutParams);
        } else {
            if (showButton) {
                // This second ConstraintSet pass sets the image to 35% of the panel whenever the
                // button shows, so style 1 goes from 30% to 35%, and style 0, which skipped the
                // earlier pass, also gets 35%.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(ll_parent);
                constraintSet.constrainPercentWidth(R.id.iv_loading, 0.35f);
                constraintSet.setDimensionRatio(R.id.iv_loading, "h,1:1");
                constraintSet.applyTo(ll_parent);
                backButton.setVisibility(View.VISIBLE);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // confirmListener must be non-null before this tap; onConfirm runs before
                        // the dismiss.
                        PaintingStatusDialog.this.confirmListener.onConfirm();
                        dismissDialog();
                    }
                });

            } else {
                backButton.setVisibility(View.GONE);
            }
        }


        hintText.setText(hint);
    }

    /**
     * Logs the class name of each frame on the current call stack through DebugLog before
     * dismissing, so every dismissal records its callers. Any exception is swallowed, and showing
     * is cleared only when dismiss returns normally.
     */
    public void dismissDialog() {
        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            for (StackTraceElement stackTraceElement : stackTrace) {
                DebugLog.info("调用" + stackTraceElement.getClassName());
            }
            dialog.dismiss();
            showing = false;
        } catch (Exception e) {
        }
    }

    /**
     * A dialog already flagged as showing is dismissed first and then shown again; exceptions from
     * show are swallowed, in which case showing is not set to true.
     */
    public void showDialog() {
        if (showing) {
            dismissDialog();
        }
        try {

            dialog.show();
            showing = true;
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
     * Used only by the style-based constructor, for its action button.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Used by the first two constructors: onCancel for the clone icon, onConfirm for the back
     * button.
     */
    public interface OnActionListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * 更新提示状态
     *
     * @param status
     */
    public void updateStatus(String status) {
        //绘制类型类型
        List<String> shownData = new ArrayList<>(bannerData);
        // shownData holds bannerData as it was before this refill, so the check further down can
        // tell whether this call changed the entries.
        if (AppConfig.paintingTypeKey != null) {
            // bannerData is refilled on every call and passed to the banner view when the banner
            // is shown again or its entries changed, so a shown banner keeps cycling.
            bannerData.clear();
            if (AppConfig.paintingTypeKey.equals("PAINTING")) {
                bannerData.addAll(AppConfig.draftList);
            } else if (AppConfig.paintingTypeKey.equals("VIDEO")) {
                bannerData.addAll(AppConfig.pendingUploads);
            } else if (AppConfig.paintingTypeKey.equals("MUSIC")) {
                bannerData.addAll(AppConfig.uploadedUrls);
            }


        }
        // A queued status shows as plain text even when bannerData has entries; status must be
        // non-null because contains is called on it.
        if (status.contains("排队中")) {//还在排队就显示排队中
            hintText.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.GONE);
            hintText.setText(status);
        } else {
            // Example: key PAINTING with an empty draftList shows the status text, while three
            // drafts hide the hint and bring the banner in.
            if (bannerData.isEmpty()) {
                hintText.setVisibility(View.VISIBLE);
                bannerView.setVisibility(View.GONE);
                hintText.setText(status);
            } else {
                hintText.setVisibility(View.GONE);
                // equals compares element by element, so the same strings in the same order count
                // as unchanged and the banner is not given its data again.
                if (bannerView.getVisibility() != View.VISIBLE || !bannerData.equals(shownData)) {
                    bannerView.setDatas(bannerData);
                }
                bannerView.setVisibility(View.VISIBLE);

            }

        }
    }

    /**
     * text must be non-null and context must be set. A text equal to the video_msg string gets 16
     * sp and every other text gets 19 sp, so for example "45%" is shown at 19 sp.
     */
    public void setProcessText(String text) {
        if (text.equals(context.getString(R.string.video_msg))) {
            processText.setTextSize(16);
        } else {
            processText.setTextSize(19);

        }
        processText.setText(text);
    }

}
