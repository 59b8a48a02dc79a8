/*
 * Sets up Umeng push in two steps. preInitPush runs first, and initPush then starts the SDK with
 * the app key and message secret, installs the message and click handlers, registers the device
 * and calls the empty afterRegister hook. Every handler calls its base method before logging, so
 * the SDK's default notification display and click actions are kept.
 */
package com.obvetro.meitubao.push;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

public class PushHelper {

    /**
     * 预初始化
     */
    public static void preInitPush(Context context) {
        UMConfigure.preInit(context, "YOUR_UMENG_APPKEY",
                "Umeng");
    }

    public static void initPush(Context context) {
        //初始化sdk
        UMConfigure.init(context, "YOUR_UMENG_APPKEY",
                "Umeng", UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_MESSAGE_SECRET");
        final PushAgent pushAgent = PushAgent.getInstance(context);
        // Handlers are attached before register, so they are already in place when registration
        // completes and messages start arriving.
        setMessageHandlers(context);
        // umeng push 6.0.1 (the served version) reports no vendor tokens, so none are logged.
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(final String deviceToken) {
                // The registration result arrives in this callback; the device token is only
                // logged here, not stored.
                Log.i("PushHelper", "deviceToken: " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("PushHelper", "register failed! code:" + s + ",desc:" + s1);
            }
        });

        // Runs as soon as register() returns, not from its callback, so registration may still be
        // pending at this point.
        afterRegister(context);
    }

    public static void setMessageHandlers(Context context) {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.setDisplayNotificationNumber(0);

        final UmengMessageHandler messageHandler = new UmengMessageHandler() {
            /**
             * 自定义消息的回调方法
             */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Calling super first keeps the SDK's default handling of custom messages, and the
                // log line is added on top.
                super.dealWithCustomMessage(context, msg);
                Log.i("PushHelper", "custom receiver:\n" + msg.getRaw().toString());
            }

            /**
             * 自定义通知栏样式的回调方法
             */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Returns the SDK's own notification unchanged, so the notification bar shows the
                // default style.
                return super.getNotification(context, msg);
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                super.dealWithNotificationMessage(context, msg);
                Log.i("PushHelper", "notification receiver:\n" + msg.getRaw().toString());
            }
        };

        mPushAgent.setMessageHandler(messageHandler);


        // Every click action calls its base method first, so the SDK's default action for that
        // click still runs before the log line.
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
                Log.i("PushHelper", "click launch app:\n" + msg.getRaw().toString());
            }

            @Override
            public void openUrl(Context context, UMessage uMessage) {
                super.openUrl(context, uMessage);
                Log.i("PushHelper", "click open deeplink:\n" + uMessage.getRaw().toString());

            }

            @Override
            public void openActivity(Context context, UMessage uMessage) {
                super.openActivity(context, uMessage);
                Log.i("PushHelper", "click open activity:\n" + uMessage.getRaw().toString());
            }

            @Override
            public void dismissNotification(Context context, UMessage msg) {
                super.dismissNotification(context, msg);
                Log.i("PushHelper", "dismissNotification:\n" + msg.getRaw().toString());

            }


        };

        mPushAgent.setNotificationClickHandler(notificationClickHandler);
    }

    /**
     * Empty hook reached at the end of initPush, on the same thread that ran initPush.
     */
    public static void afterRegister(Context mContext) {
    }

}
