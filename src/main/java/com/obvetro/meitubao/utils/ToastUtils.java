/*
 * Shows one centered toast at a time using a custom layout, after rewriting the message into
 * user-facing Chinese text. The static toast field holds the last toast so the next call can
 * cancel it first. show and showToastInApp go through the app context held by AppTu.
 */
package com.obvetro.meitubao.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.networkutil.AppTu;

public class ToastUtils {
    /** 当前显示的 Toast，显示新 Toast 前先取消 */
    public static Toast toast;

    /**
     * 错误信息简化
     * */
    public static String formatErrorMessage(String errorMessage) {
        // Each check tests the current text, and no replacement text contains a later keyword, so
        // the first rule that matches decides the result. For example, "Timeout 500" becomes the
        // connection-failure text. Any other message containing "null", "400", "500" or "502"
        // anywhere becomes the generic network text.
        if (TextUtils.isEmpty(errorMessage)) {
            return "网络连接异常，请检查网络后重试~";
        }
        if (errorMessage.contains("UnknownHost") || errorMessage.contains("Timeout")
                || errorMessage.contains("SocketException")
                || errorMessage.contains("ConnectException")) {
            errorMessage = "失败原因：连接服务器失败，请检查网络后重试~";
        }

        if (errorMessage.contains("JSONException")) {
            errorMessage = "失败原因：JSON数据解析出错";
        }

        if (errorMessage.contains("null") || errorMessage.contains("500")
                || errorMessage.contains("400") || errorMessage.contains("502")
                || errorMessage.contains("responseCode") || errorMessage.contains(
                "ResponseCode")) {
            errorMessage = "网络连接异常，请检查网络后重试~";
        }

        return errorMessage;
    }

    public static void showToast(Context context, String message) {
        try {
            message = formatErrorMessage(message);

            // Cancelling the previous toast keeps rapid calls from building up a queue of
            // messages.
            if (toast != null) {// 如果已经显示，先取消掉
                toast.cancel();
                toast = null;
            }

            toast = new Toast(context);
            View v = View.inflate(context, R.layout.toast_custom, null);
            DeviceUtils.dpToPx(10.0F);
            TextView tv = v.findViewById(R.id.tv_message);
            tv.setText(message);
            /** 设置 Toast 在屏幕中央显示 */
            toast.setGravity(Gravity.CENTER, 0, 0);   // Toast显示在中间
            toast.setView(v);
            try {
                // Reads the toast's internal mTN and its mParams by field name in order to set the
                // window animation. If either is null, is not LayoutParams, or the lookup throws,
                // the toast shows with its default animation.
                Object mTN = EnvUtils.getDeclaredFieldValue(toast,
                        "mTN");
                if (mTN != null) {
                    Object mParams = EnvUtils.getDeclaredFieldValue(mTN,
                            "mParams");
                    if (mParams != null && mParams instanceof WindowManager.LayoutParams) {
                        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                        /** 为 Toast 设置动画 */
                        params.windowAnimations = R.style.ToastAnim;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The length of the rewritten text decides the duration: the 16-character generic
            // network message gets LENGTH_LONG, while a 10-character message gets LENGTH_SHORT.
            toast.setDuration(message.length() > 10 ? Toast.LENGTH_LONG :
                    Toast.LENGTH_SHORT);  // 通知Toast显示多长时间
            toast.show();   //显示通知
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastInApp(String message) {
        // Nothing is shown when there is no app context.
        if (AppTu.getInstance().getAppContext() != null) {
            showToast(AppTu.getInstance().getAppContext(), message);
        }
    }

    public static void show(String message) {
        showToastInApp(message);
    }
}
