/*
 * Tracks a daily login duration for logged-in users as ticks 2 seconds apart, saving the count to
 * AppPrefs after each tick so it survives restarts. restoreLoginTimer decides whether to resume
 * today's count, restart from zero on a new day, or record completion. After 300 ticks, about 600
 * seconds, the ticker stops rescheduling and stores the completion time under
 * WELFARE_TASK_LOGIN_TIME.
 */
package com.obvetro.meitubao.utils;

import android.os.Handler;
import android.text.TextUtils;

import com.obvetro.meitubao.utils.networkutil.SessionState;

public class LoginTimeTracker {
    public static volatile LoginTimeTracker instance = null;
    public int tickCount = 0;
    /**
     * new Handler() binds to the Looper of the thread that creates the singleton, so getInstance
     * must first be called on a thread that has a Looper.
     */
    public final Handler handler = new Handler();
    public Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tickCount++;
            // Below 300 the runnable reposts itself 2000 ms later; once the count reaches 300 the
            // chain ends.
            if (tickCount < 300) {
                handler.postDelayed(this, 2000);
                // 记录当前计数
                AppPrefs.getInstance().putInt("LOGIN_time", tickCount);

            } else {
                AppPrefs.getInstance().putString("WELFARE_TASK_LOGIN_TIME", String.valueOf(System.currentTimeMillis()));
            }
        }
    };

    public static LoginTimeTracker getInstance() {
        if (instance == null) {
            synchronized (LoginTimeTracker.class) {
                if (instance == null) {
                    instance = new LoginTimeTracker();
                }
            }
        }
        return instance;
    }

    public final void startTicking(int countStart) {
        tickCount = countStart;
        handler.postDelayed(ticker, 0);
    }

    public void restoreLoginTimer() {
        // 已登录时恢复当天的登录计时，计满后记录完成时间
        if (SessionState.centersInfo != null) {
            // "LOGIN_TIME" holds the day's start timestamp, while "LOGIN_time" holds the tick
            // count; the two keys differ only in case.
            String loginTimeStr = AppPrefs.getInstance().getString("LOGIN_TIME");
            if (TextUtils.isEmpty(loginTimeStr)) {
                AppPrefs.getInstance().putString("LOGIN_TIME", String.valueOf(System.currentTimeMillis()));
                AppPrefs.getInstance().putInt("LOGIN_time", 0);
                startTicking(0);
            } else {
                // 判断是否同一天
                long loginTime = Long.parseLong(loginTimeStr);
                boolean isToday = DateUtils.isSameDay(loginTime, System.currentTimeMillis());
                if (isToday) {
                    int cacheLoginTime = AppPrefs.getInstance().getInt("LOGIN_time");
                    if (cacheLoginTime < 300) {
                        startTicking(AppPrefs.getInstance().getInt("LOGIN_time"));
                    } else {
                        AppPrefs.getInstance().putString("WELFARE_TASK_LOGIN_TIME", String.valueOf(System.currentTimeMillis()));
                    }
                } else {
                    AppPrefs.getInstance().putString("LOGIN_TIME", String.valueOf(System.currentTimeMillis()));
                    AppPrefs.getInstance().putInt("LOGIN_time", 0);
                    startTicking(0);
                }
            }
        }
    }

}
