/*
 * Abstract countdown that calls onTick and onFinish from Handler messages with what 1. When
 * constructed on the main thread, the handler uses that thread; otherwise it runs on a
 * HandlerThread that the constructor starts and the callback later quits. start() fixes an end
 * time and posts the first message, and each handled message schedules the next one until time
 * runs out or cancelled is set. start() and the callback lock the same instance, so the shared
 * fields are only touched under that one monitor.
 */
package com.obvetro.meitubao.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer2 {

    public final long countdownInterval; // 间隔时间
    public final long millisInFuture; // 执行时长
    /**
     * An absolute end point on the elapsedRealtime clock, so changes to the wall clock neither
     * shorten nor stretch the countdown.
     */
    public long stopTimeMillis;
    public boolean cancelled = false;

    /**
     * Non-null only when the timer was built off the main thread, and quit by the callback right
     * after onFinish.
     */
    public HandlerThread handlerThread;
    public Handler handler;

    public CountDownTimer2(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countDownInterval;
        if (!isMainThread()) {
            handlerThread = new HandlerThread("CountDownTimerThread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper(), callback);
        } else {
            handler = new Handler(callback);
        }
    }

    public final boolean isMainThread() { // 是否是主线程
        return Looper.getMainLooper().getThread().equals(Thread.currentThread());
    }

    public final synchronized CountDownTimer2 start() {
        cancelled = false;
        // A zero or negative duration calls onFinish immediately on the calling thread, without
        // using the handler.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
        // Removing pending messages before posting keeps a restart from running two tick chains at
        // once.
        handler.removeMessages(1);
        handler.sendMessage(handler.obtainMessage(1));
        return this;
    }


    public Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Takes the same lock as start, so a restart cannot interleave with a tick.
            synchronized (CountDownTimer2.this) {
                // When cancelled is set, the message is consumed without scheduling another, which
                // ends the chain.
                if (cancelled) {
                    return true;
                }

                final long millisLeft = stopTimeMillis - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                    if (handlerThread != null)
                        handlerThread.quit();
                } else if (millisLeft < countdownInterval) {
                    // no tick, just delay until done
                    handler.sendMessageDelayed(handler.obtainMessage(1), millisLeft);
                } else {
                    // With a 1000 ms interval, an onTick that takes 300 ms leaves a 700 ms delay.
                    // One that takes 2300 ms gives -1300, which the loop raises to -300 and then
                    // 700, so the next tick lands on an interval boundary.
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + countdownInterval - SystemClock.elapsedRealtime();
                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += countdownInterval;
                    handler.sendMessageDelayed(handler.obtainMessage(1), delay);
                }
            }
            return false;
        }
    };

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();


}
