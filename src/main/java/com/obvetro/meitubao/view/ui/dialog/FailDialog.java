/*
 * Builds a full-screen failure dialog from R.layout.dialog_fail that shows an icon, a message and
 * an optional hint produced from raw error text by toUserMessage. Both constructors set up the
 * same views. Only the ivClone and btnBack clicks close the dialog, and each click calls the
 * listener, so the listener must not be null. In the long constructor, the back button can also
 * reopen the screen that made a stored picture before it reports onBack. Callers use showDialog
 * and dismissDialog, which keep the showing flag, while isShowing asks the wrapped Dialog
 * directly.
 */
package com.obvetro.meitubao.view.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.R;
import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.AppUtils;
import com.obvetro.meitubao.utils.BitmapUtils;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.RepairedPicStore;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.view.activity.AICartoontActivity;
import com.obvetro.meitubao.view.activity.AIChangeActivity;
import com.obvetro.meitubao.view.activity.AICodeActivity;
import com.obvetro.meitubao.view.activity.AIExtendActivity;
import com.obvetro.meitubao.view.activity.AIFaceActivity;
import com.obvetro.meitubao.view.activity.AILogoActivity;
import com.obvetro.meitubao.view.activity.AIMusicActivity;
import com.obvetro.meitubao.view.activity.AIPaintingActivity;
import com.obvetro.meitubao.view.activity.AIPetActivity;
import com.obvetro.meitubao.view.activity.AIRenovationActivity;
import com.obvetro.meitubao.view.activity.AIVideoActivity;
import com.obvetro.meitubao.view.activity.AIWordArtActivity;
import com.obvetro.meitubao.view.activity.restore.portray.ProtrayMakingActivity;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;

import java.util.List;

/**
 * 失败信息提示框
 */
public class FailDialog {

    /**
     * Assigned at construction, but the back handler uses the captured constructor argument, so
     * changing this field later does not change the selectPositionItem extra.
     */
    public int selectPosition;
    /**
     * Read from the field when the back button is clicked, so a value set after construction is
     * the one used for the database lookup.
     */
    public String paintingId;

    /**
     * Full variant: the caller chooses the icon resource and the back-button label, and supplies
     * the paintingId and selectPosition that drive back navigation.
     */
    public FailDialog(final Context context, String message, String errMsg, final ActionListener listener, int failIcon, String paintingId, final int selectPosition, String backName) {

        this.listener = listener;
        this.selectPosition = selectPosition;
        this.paintingId = paintingId;
        // The class wraps this Dialog instead of extending Dialog, so every window and view lookup
        // goes through it.
        dialog = new Dialog(context, R.style.MyDialog);
        Window window = dialog.getWindow();
        // Alpha zero removes the default window background, so only the rounded drawable set on
        // ll_parent below is visible.
        window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        //设置全屏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_fail);
        // Outside taps and the back key are both disabled, so the two buttons are the only ways to
        // close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        // 设置返回键不可点击
        dialog.setCancelable(false);
        ivFail = window.findViewById(R.id.iv_fail);
        ivFail.setImageResource(failIcon);
        ConstraintLayout layoutFail = window.findViewById(R.id.ll_parent);
        float cornerRadius = DeviceUtils.dpToPx(20.0F);
        // Uses 20 dp corners, converted to pixels and truncated to int, filled with main_bg.
        AppUtils.setViewBackground(layoutFail, BitmapUtils.createRoundedDrawable(context.getColor(R.color.main_bg), (int) cornerRadius));
        window.setDimAmount(0.75f);
        tvHint = window.findViewById(R.id.tv_hint);
        tvMessage = window.findViewById(R.id.tv);
        tvMessage.setText(message);
        ivClone = window.findViewById(R.id.iv_clone);
        ivClone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FailDialog.this.listener.onClone();
                dismissDialog();
            }
        });
        btnBack = window.findViewById(R.id.tv_back);
        // The label comes from backName; the short constructor keeps the layout's own text
        // instead.
        btnBack.setBackgroundResource(R.mipmap.iv_make_bg);
        btnBack.setText(backName);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        btnBack.setVisibility(View.VISIBLE);
        // The window is 80% of screen width by 40% of screen height; for example, 1080x2400 gives
        // 864x960. The params take effect through setAttributes.
        layoutParams.width = (int) (DeviceUtils.getScreenWidth() * 0.80);
        layoutParams.height = (int) (DeviceUtils.getScreenHeight() * 0.4);
        window.setAttributes(layoutParams);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the Floating_Window preference is on, the floating view is removed before
                // any navigation.
                if (AppPrefs.getInstance().getBoolean("Floating_Window")) {
                    FloatingViewManager.getInstance().removeFloatingView();
                }

                // Navigation happens only when paintingId is non-empty and at least one matching
                // RepairedPIC row exists. Otherwise the handler goes straight to onBack and
                // dismiss.
                if (!TextUtils.isEmpty(FailDialog.this.paintingId)){
                    // Rows are matched on PaintingsId and only the first is used. It is put into
                    // RepairedPicStore before any activity starts.
                    List<RepairedPIC> repairedPICS = RepairedPicDao.getInstance().queryPics("PaintingsId=?", new String[]{FailDialog.this.paintingId});
                    if (repairedPICS != null && repairedPICS.size() > 0) {
                        RepairedPIC redpic =  repairedPICS.get(0);
                        RepairedPicStore.getInstance().setRepairedPic(redpic);

                        // A null or empty ControlNetType goes to the painting screen, the same
                        // result as an unknown type reaching the final else.
                        if(TextUtils.isEmpty(redpic.getControlNetType())) {
                            AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIPaintingActivity");
                            Intent intent = new Intent(context, AIPaintingActivity.class);
                            intent.putExtra("JUMP_TYPE",0);
                            context.startActivity(intent);
                        }else {
                            // Each branch finishes any running instance of its target activity by
                            // its fully qualified name string, then starts a new one with
                            // JUMP_TYPE 0. These strings must be edited by hand if a class is
                            // renamed or moved. Matching uses case-sensitive equals, so "Logo"
                            // would not match "logo" and would fall through to the painting
                            // screen.
                            if(redpic.getControlNetType().equals("Wordart")) {
                                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIWordArtActivity");
                                Intent intent = new Intent(context, AIWordArtActivity.class);
                                intent.putExtra("JUMP_TYPE",0);
                                context.startActivity(intent);
                            }else if(redpic.getControlNetType().equals("Renovation")) {
                                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIRenovationActivity");
                                Intent intent = new Intent(context, AIRenovationActivity.class);
                                intent.putExtra("JUMP_TYPE",0);
                                context.startActivity(intent);
                            }else if(redpic.getControlNetType().equals("Change")) {
                                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIChangeActivity");
                                Intent intent = new Intent(context, AIChangeActivity.class);
                                intent.putExtra("JUMP_TYPE",0);
                                context.startActivity(intent);
                            }else if(redpic.getControlNetType().equals("QRcode")) {
                                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AICodeActivity");
                                Intent intent = new Intent(context, AICodeActivity.class);
                                intent.putExtra("JUMP_TYPE",0);
                                context.startActivity(intent);
                            }else if(redpic.getControlNetType().equals("Cartoon")) {
                                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AICartoontActivity");
                                Intent intent = new Intent(context, AICartoontActivity.class);
                                intent.putExtra("JUMP_TYPE",0);
                                context.startActivity(intent);
                            }else if(redpic.getControlNetType().equals("Pet")) {
                                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIPetActivity");
                                Intent intent = new Intent(context, AIPetActivity.class);
                                intent.putExtra("JUMP_TYPE",0);
                                context.startActivity(intent);
                            }else if(redpic.getControlNetType().equals("logo")) {
                                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AILogoActivity");
                                Intent intent = new Intent(context, AILogoActivity.class);
                                intent.putExtra("JUMP_TYPE",0);
                                context.startActivity(intent);
                            }else if(redpic.getControlNetType().equals("Extend-Optimize")){
                                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIExtendActivity");
                                Intent intent = new Intent(context, AIExtendActivity.class);
                                intent.putExtra("JUMP_TYPE",0);
                                context.startActivity(intent);
                            }else if(redpic.getControlNetType().equals("Face-Optimize")) {
                                // The Face-Optimize and Photography branches also pass
                                // selectPositionItem, taken from the final constructor parameter.
                                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIFaceActivity");
                                Intent intent = new Intent(context, AIFaceActivity.class);
                                intent.putExtra("JUMP_TYPE",0);
                                intent.putExtra("selectPositionItem",selectPosition);
                                context.startActivity(intent);
                            }else if(redpic.getControlNetType().equals("Photography")) {
                                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.restore.portray.ProtrayMakingActivity");
                                Intent intent = new Intent(context, ProtrayMakingActivity.class);
                                intent.putExtra("JUMP_TYPE",0);
                                intent.putExtra("selectPositionItem",selectPosition);
                                context.startActivity(intent);
                            } else if(redpic.getControlNetType().equals("Video")) {
                                // Video and Music differ from the other branches: they start
                                // through the context from AppTu.getInstance().getAppContext(),
                                // pass the RepairedPIC itself under the "date" extra, and set no
                                // JUMP_TYPE.
                                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIVideoActivity");
                                Intent intent = new Intent(AppTu.getInstance().getAppContext(), AIVideoActivity.class);
                                intent.putExtra("date",redpic);
                                AppTu.getInstance().getAppContext().startActivity(intent);
                            }else if(redpic.getControlNetType().equals("Music")) {
                                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIMusicActivity");
                                Intent intent = new Intent(AppTu.getInstance().getAppContext(), AIMusicActivity.class);
                                intent.putExtra("date",redpic);
                                AppTu.getInstance().getAppContext().startActivity(intent);
                            }else {
                                AppTu.getInstance().finishActivity("com.obvetro.meitubao.view.activity.AIPaintingActivity");
                                Intent intent = new Intent(context, AIPaintingActivity.class);
                                intent.putExtra("JUMP_TYPE",0);
                                context.startActivity(intent);
                            }
                        }
                    }
                }
                // Runs on every path, after any navigation, and is followed by closing the dialog.
                FailDialog.this.listener.onBack();
                dismissDialog();
            }
        });
        // An empty errMsg hides the hint. Otherwise the raw text is passed through toUserMessage
        // before being shown.
        if (TextUtils.isEmpty(errMsg)) {
            tvHint.setVisibility(View.GONE);
        } else {
            tvHint.setVisibility(View.VISIBLE);
            String usrMsg = toUserMessage(errMsg);
            tvHint.setText(usrMsg);
        }
    }

    public boolean showing = false;
    public Dialog dialog;

    public ImageView ivFail;
    public ImageView ivClone;
    public TextView tvHint;
    public TextView tvMessage;
    /**
     * Callbacks for the two buttons: onClone for ivClone and onBack for btnBack.
     */
    public interface ActionListener {
        void onClone();

        void onBack();
    }

    public ActionListener listener;
    public Button btnBack;


    /**
     * Reports the wrapped Dialog's real state, which can differ from the showing flag if show or
     * dismiss threw.
     */
    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Short variant: a fixed painting-failure icon, the layout's default back label, and a back
     * button that only calls onBack and then closes.
     */
    public FailDialog(Context context, String message, String errMsg, final ActionListener listener) {

        this.listener = listener;

        dialog = new Dialog(context, R.style.MyDialog);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        //设置全屏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_fail);
        dialog.setCanceledOnTouchOutside(false);
        // 设置返回键不可点击
        dialog.setCancelable(false);
        ivFail = window.findViewById(R.id.iv_fail);
        ivFail.setImageResource(R.mipmap.iv_painting_fail);

        ConstraintLayout layoutFail = window.findViewById(R.id.ll_parent);
        float cornerRadius = DeviceUtils.dpToPx(20.0F);
        AppUtils.setViewBackground(layoutFail, BitmapUtils.createRoundedDrawable(context.getColor(R.color.main_bg), (int) cornerRadius));
        window.setDimAmount(0.75f);

        tvHint = window.findViewById(R.id.tv_hint);
        tvMessage = window.findViewById(R.id.tv);
        tvMessage.setText(message);
        ivClone = window.findViewById(R.id.iv_clone);
        ivClone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FailDialog.this.listener.onClone();
                dismissDialog();
            }
        });
        btnBack = window.findViewById(R.id.tv_back);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        btnBack.setBackgroundResource(R.mipmap.iv_make_bg);
        btnBack.setVisibility(View.VISIBLE);
        layoutParams.width = (int) (DeviceUtils.getScreenWidth() * 0.80);
        layoutParams.height = (int) (DeviceUtils.getScreenHeight() * 0.4);
        window.setAttributes(layoutParams);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FailDialog.this.listener.onBack();
                dismissDialog();
            }
        });
        if (TextUtils.isEmpty(errMsg)) {
            tvHint.setVisibility(View.GONE);
        } else {
            tvHint.setVisibility(View.VISIBLE);
            String usrMsg = toUserMessage(errMsg);
            tvHint.setText(usrMsg);
        }
        DeviceUtils.isHighDensity();

    }

    /**
     * Maps raw error text to a message for the user. The checks run in order and a later match
     * overwrites an earlier one, so the last matching group wins. For example, "JSONException:
     * null" first becomes the JSON message, then the null check turns it into the generic network
     * tip. Empty input returns the generic tip immediately.
     */
    public final String toUserMessage(String message) {
        final String fuzzyTips = "网络连接异常，请检查网络后重试~";

        if (TextUtils.isEmpty(message)) {
            return fuzzyTips;
        }

        String userMsg = message;
        // Connection failures, or text containing 为空, produce the server-maintenance message.
        if (userMsg.contains("Failed to connect to") || userMsg.contains("为空")) {
            userMsg = "失败原因：服务器维护中，请稍后重试~";
        }

        // Example: "SocketTimeoutException: timeout" contains Timeout, so it becomes the
        // connection-failure message. It does not contain SocketException, and no later check
        // matches it.
        if (message.contains("UnknownHost") || message.contains("Timeout") || message.contains("SocketException")) {
            userMsg = "失败原因：连接服务器失败，请检查网络后重试~";
        }

        if (message.contains("JSONException")) {
            userMsg = "失败原因：JSON数据解析出错";
        }

        // These are plain substring tests. Any text containing null, responseCode, ResponseCode,
        // or the digits 500, 400 or 502 anywhere (even inside a longer number such as 5000) falls
        // back to the generic tip.
        if (message.contains("null") || message.contains("500") || message.contains("400") || message.contains("502") || message.contains("responseCode") || message.contains("ResponseCode")) {
            userMsg = fuzzyTips;
        }

        // Text that matches none of the groups is returned unchanged.
        return userMsg;
    }

    /**
     * A dialog already marked as showing is dismissed before it is shown again. Exceptions from
     * show are swallowed, and in that case showing stays false.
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
     * showing is cleared only when dismiss returns normally. Exceptions are swallowed.
     */
    public void dismissDialog() {
        try {
            dialog.dismiss();
            showing = false;
        } catch (Exception e) {
        }
    }

}
