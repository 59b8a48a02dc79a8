/*
 * CountDownTimer that, on each tick, splits the remaining milliseconds into hours, minutes,
 * seconds and hundredths as zero-padded strings and passes them to the listener as a four-element
 * array. onFinish does nothing, and the listener must not be null.
 */
package com.obvetro.meitubao.utils;

import android.os.CountDownTimer;

public class TimeCountdown extends CountDownTimer {

    public TickListener listener;
    public int msPerSecond = 1000;
    public int msPerMinute = 60 * msPerSecond;
    public int msPerHour = 60 * msPerMinute;

    public TimeCountdown(long millisInFuture, long countDownInterval, TickListener listener) {
        super(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Example: 3,723,456 ms gives h 1, m 2, s 3 with 456 ms left, reported as "01", "02",
        // "03", "45". Hours are not wrapped, so 25 hours show as "25".
        long h = millisUntilFinished / msPerHour;
        long m = (millisUntilFinished - h * msPerHour) / msPerMinute;
        long s = (millisUntilFinished - h * msPerHour - m * msPerMinute) / msPerSecond;
        long l = (millisUntilFinished - h * msPerHour - m * msPerMinute - s * msPerSecond);
        String hStr = padTwoDigits(h);//小时
        String mStr = padTwoDigits(m);//分
        String sStr = padTwoDigits(s);//秒
        String lStr = formatHundredths(l); // 毫秒

        // Any "010" value is mapped back to "10".
        if (mStr.equals("010")) {
            mStr = "10";
        }
        if (sStr.equals("010")) {
            sStr = "10";
        }
        listener.onTimeUpdate(new String[]{hStr, mStr, sStr, lStr});
    }

    public final String padTwoDigits(long v) {
        return v >= 10 ? String.valueOf(v) : "0" + String.valueOf(v);
    }

    /**
     * Keeps the hundredths: 456 drops its last digit to give "45", and values below 100 give "0"
     * plus the tens digit, so 45 gives "04".
     */
    public final String formatHundredths(long v) {
        String lStr;
        if (v >= 100) {
            String tempLStr = String.valueOf(v);
            int length = tempLStr.length();
            lStr = tempLStr.substring(0, length - 1);
        } else {
            lStr = "0" + (v / 10);
        }
        return lStr;
    }

    @Override
    public void onFinish() {
    }

    public interface TickListener {
        void onTimeUpdate(String[] time);
    }
}
