/*
 * Holds the payment page's notice text; showNotice shows it as an in-app toast only when it is
 * non-empty.
 */
package com.obvetro.meitubao.utils;

import android.text.TextUtils;

/**
 * 支付页的提示文字
 */
public class PayNotice {

    public static String noticeText = "";

    public static void showNotice() {
        if (!TextUtils.isEmpty(noticeText)) {
            ToastUtils.showToastInApp(noticeText);
        }
    }
}
