package com.obvetro.meitubao.utils.networkutil;

/**
 * 提示对话框的回调：确认，和对话框关闭
 */
public interface DialogCallback {

    void onConfirm();

    void onDismiss();
}
