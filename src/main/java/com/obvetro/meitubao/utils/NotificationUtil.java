/*
 * Checks whether the app may post notifications and opens the system screen where the user can
 * change that setting. areNotificationsEnabled chooses the check by API level. From Android 8.0 it
 * calls the notification service's areNotificationsEnabledForPackage through reflection; below
 * that it reads the OP_POST_NOTIFICATION app-op through reflection on AppOpsManager. The two
 * reflective checks fail in opposite directions: the service check reports enabled on any error,
 * and the app-op check reports disabled.
 */
package com.obvetro.meitubao.utils;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationUtil {

    /**
     * 跳转到通知设置页
     *
     */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent();
        //8.0及以上跳转到“应用详情”页面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NEW_TASK is added only on this branch, so on older versions the final startActivity
            // needs an Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package",
                    context.getApplicationContext().getPackageName(), null));
        } else {
            // The app_package and app_uid extras identify this app to the notification settings
            // screen.
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getApplicationContext().getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        //跳转
        context.startActivity(intent);
    }

    public static boolean areNotificationsEnabledViaService(Context context)
    {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = applicationInfo.uid ;

        //通过反射，调用"getSystemService("notification")"的服务
        try
        {
            NotificationManager manager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getDeclaredMethod finds only methods declared directly on the runtime class,
            // including non-public ones. A missing method lands in the catch block.
            Method getService = manager.getClass().getDeclaredMethod("getService");
            getService.setAccessible(true);
            Object service = getService.invoke(manager);

            Method areNotificationsEnabledForPackageMethod =
                    service.getClass().getDeclaredMethod("areNotificationsEnabledForPackage",
                            String.class, int.class);
            areNotificationsEnabledForPackageMethod.setAccessible(true);
            // The boolean result is unboxed from the reflective call, and a null result would also
            // end up in the catch block.
            Object o = areNotificationsEnabledForPackageMethod.invoke(service, pkg, uid);
            return (boolean) o;
        }
        catch (Exception e)
        {
            // Any reflection failure is read as notifications being enabled.
            return true;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean checkPostNotificationOp(Context mContext) {
        AppOpsManager manager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo applicationInfo = mContext.getApplicationInfo();
        String pkg = mContext.getApplicationContext().getPackageName();
        int uid = applicationInfo.uid;
        try {
            // Class.forName on the class's own name simply yields AppOpsManager.class.
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            Field opField = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // OP_POST_NOTIFICATION is a static field, so the object passed to get is ignored.
            int value = (Integer) opField.get(Integer.class);
            // checkOpNoThrow(op, uid, package) returns a mode. Only MODE_ALLOWED counts as
            // enabled, so MODE_IGNORED or MODE_DEFAULT give false.
            return ((Integer) checkOpNoThrowMethod.invoke(manager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    public static boolean areNotificationsEnabled(Context context){
        // API 26 and above use the service check; lower levels use the app-op check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return areNotificationsEnabledViaService(context);
        }else{
            return checkPostNotificationOp(context);
        }
    }
}
