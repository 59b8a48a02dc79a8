/*
 * Installs a process-wide handler for uncaught exceptions that shows an exit toast, uploads a
 * crash report built from the throwable and then exits the app. init must run first: it stores the
 * context that the toast uses and the previously installed handler, then registers the shared
 * instance. On a crash, showCrashToast starts the toast on its own thread and the report is built
 * and sent from the thread pool. The crashing thread then waits three seconds, and AppTu ends the
 * app.
 */
package com.obvetro.meitubao.utils.networkutil;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MeituApi;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static CrashHandler instance = new CrashHandler();
    public Context appContext;
    public Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.appContext = context;
        // The earlier handler is kept so that a crash that does not take the report path can still
        // be passed to it.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override // java.lang.Thread.UncaughtExceptionHandler
    public void uncaughtException(Thread thread, Throwable ex) {
        // showCrashToast returns true for any non-null throwable, so the earlier handler is called
        // only when ex is null and a handler was saved.
        if (showCrashToast(ex) || this.defaultHandler == null) {
            try {
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    // These defaults stay in the report when the trace is empty or a frame field
                    // is null, and -1 marks an unknown line.
                    String className = "Unknown";
                    String methodName = "Unknown";
                    String fileName = "Unknown";
                    int lineNumber = -1;
                    String stackTraceString = "";

                    @Override // java.lang.Runnable
                    public void run() {
                        try {
                            StringWriter stringWriter = new StringWriter();
                            PrintWriter printWriter = new PrintWriter(stringWriter);
                            ex.printStackTrace(printWriter);
                            this.stackTraceString = stringWriter.toString();
                            StackTraceElement[] stackTrace = ex.getStackTrace();
                            if (stackTrace != null && stackTrace.length > 0) {
                                try {
                                    // Only the innermost frame is reported by name, while the full
                                    // trace goes into stackTraceString.
                                    StackTraceElement stackTraceElement = stackTrace[0];
                                    if (stackTraceElement != null) {
                                        String className = stackTraceElement.getClassName();
                                        String methodName = stackTraceElement.getMethodName();
                                        String fileName = stackTraceElement.getFileName();
                                        this.lineNumber = stackTraceElement.getLineNumber();
                                        if (className != null) {
                                            this.className = className;
                                        }
                                        if (methodName != null) {
                                            this.methodName = methodName;
                                        }
                                        if (fileName != null) {
                                            this.fileName = fileName;
                                        }
                                    }
                                } catch (Exception e) {
                                    this.className = "StackTraceError";
                                }
                            }
                            DebugLog.info("检测到异常>>>>>" + this.stackTraceString + "---------className：" + this.className + "——methodName：" + this.methodName + "——lineNumber：" + this.lineNumber + "——stackTraceString：" + this.stackTraceString + "——" + ex.toString());
                            MeituApi.getInstance().uploadClientLog("fileName：" + this.fileName + "\nclassName：" + this.className + "——\nmethodName：" + this.methodName + "——\nlineNumber：" + this.lineNumber + "——\nstackTraceString：" + this.stackTraceString + "——" + ex.toString());
                        } catch (AppException e2) {
                            e2.printStackTrace();
                        }
                    }
                });
                // Give the log upload time to run before the app exits.
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
            }
            // This runs after the sleep even when the sleep is interrupted, so the app exits
            // whether or not the upload has finished.
            AppTu.getInstance().exitApp();
            return;
        }
        this.defaultHandler.uncaughtException(thread, ex);
    }

    public final boolean showCrashToast(final Throwable throwable) {
        if (throwable == null) {
            return false;
        }
        new Thread() {
            @Override // java.lang.Thread, java.lang.Runnable
            public void run() {
                // A new thread has no Looper and Toast needs one; loop() then keeps this thread
                // alive so the toast can be shown.
                Looper.prepare();
                Toast.makeText(CrashHandler.this.appContext, "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        return true;
    }
}
