/*
 * Static wrappers around MediaPlayer calls that return default results and log instead of letting
 * a null player or a caught exception reach the caller. Queries give 0 or false on failure, and
 * action methods report whether the underlying call returned without throwing. No state is kept
 * between calls, and the caller still owns the player.
 */
package com.obvetro.meitubao.utils;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * MediaPlayer辅助工具类
 * - 提供MediaPlayer的安全调用
 */
public class MediaPlayerHelper {
    /**
     * Tag used for every log entry written by these helpers.
     */
    private static final String TAG = "MediaPlayerHelper";


    /**
     * 安全获取当前播放位置
     *
     * @param mediaPlayer MediaPlayer实例
     * @return 播放位置（毫秒），如果MediaPlayer无效返回0
     */
    public static int getPosition(MediaPlayer mediaPlayer) {
        // Only IllegalStateException is caught here, so other runtime exceptions still reach the
        // caller. A result of 0 can mean either the start of playback or a failure.
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                Log.e(TAG, "获取MediaPlayer当前位置失败: " + e.getMessage());
                return 0;
            }
        }
        return 0;
    }

    /**
     * 安全获取持续时间
     *
     * @param mediaPlayer MediaPlayer实例
     * @return 持续时间（毫秒），如果MediaPlayer无效或未准备好返回0
     */
    public static int getDuration(MediaPlayer mediaPlayer) {

        // Whatever getDuration returns is passed through unchanged, and only an
        // IllegalStateException is turned into 0.
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.getDuration();
            } catch (IllegalStateException e) {
                Log.e(TAG, "获取MediaPlayer持续时间失败: " + e.getMessage());
                return 0;
            }
        }
        return 0;
    }


    /**
     * 安全检查播放状态
     *
     * @param mediaPlayer MediaPlayer实例
     * @return true如果正在播放，否则false
     */
    public static boolean isPlaying(MediaPlayer mediaPlayer) {
        // A null player gives false without writing a log entry.
        if (mediaPlayer == null)
            return false;

        try {
            return mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            // MediaPlayer可能处于无效状态（已释放、错误状态等）
            Log.w(TAG, "MediaPlayer状态异常，可能已释放: " + e.getMessage());
            return false;
        } catch (Exception e) {
            // 捕获其他可能的异常
            Log.e(TAG, "检查MediaPlayer播放状态时发生异常: " + e.getMessage());
            return false;
        }
    }

    /**
     * 安全暂停播放
     *
     * @param mediaPlayer MediaPlayer实例
     * @return true如果暂停成功，否则false
     */
    public static boolean pausePlayer(MediaPlayer mediaPlayer) {
        // true means only that pause() did not throw, and a null player gives false.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
                return true;
            } catch (IllegalStateException e) {
                Log.e(TAG, "暂停MediaPlayer失败: " + e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * 安全释放资源
     *
     * @param mediaPlayer MediaPlayer实例
     * @return true如果释放成功，否则false
     */
    public static boolean releasePlayer(MediaPlayer mediaPlayer) {
        // This is the only method that treats a null player as success, whereas the other action
        // methods return false for null.
        if (mediaPlayer == null) {
            return true; // 对于null的MediaPlayer，认为释放成功
        }
        try {
            // A failed stop is only logged, so release still runs, for example on a player whose
            // state does not allow stop().
            try {
                // 先停止播放
                mediaPlayer.stop();
            } catch (Exception e) {
                // 忽略停止时的异常，继续释放资源
                Log.w(TAG, "停止MediaPlayer时发生异常: " + e.getMessage());
            }
            // The return value depends only on whether release() threw.
            try {
                // 释放MediaPlayer资源
                mediaPlayer.release();
                Log.d(TAG, "MediaPlayer资源释放成功");
                return true;
            } catch (Exception e) {
                Log.e(TAG, "释放MediaPlayer资源失败: " + e.getMessage());
                return false;
            }
        } catch (Exception e) {
            // When the exception has no message, the class name is logged instead, for example
            // "NullPointerException occurred".
            String errorMessage = e.getMessage();
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = e.getClass().getSimpleName() + " occurred";
            }
            Log.e(TAG, "释放MediaPlayer资源失败: " + errorMessage);
            return false;
        }
    }

    /**
     * 安全重置MediaPlayer
     *
     * @param mediaPlayer MediaPlayer实例
     * @return true如果重置成功，否则false
     */
    public static boolean resetPlayer(MediaPlayer mediaPlayer) {
        // Both exception branches return false; the second falls back to the class name when the
        // message is null or empty.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                Log.d(TAG, "MediaPlayer重置成功");
                return true;
            } catch (IllegalStateException e) {
                Log.e(TAG, "重置MediaPlayer失败: " + e.getMessage());
                return false;
            } catch (Exception e) {
                String errorMessage = e.getMessage();
                if (errorMessage == null || errorMessage.isEmpty()) {
                    errorMessage = e.getClass().getSimpleName() + " occurred";
                }
                Log.e(TAG, "重置MediaPlayer时发生异常: " + errorMessage);
                return false;
            }
        }
        return false;
    }

    /**
     * 安全开始播放
     *
     * @param mediaPlayer MediaPlayer实例
     * @return true如果开始播放成功，否则false
     */
    public static boolean startPlayer(MediaPlayer mediaPlayer) {

        // Only IllegalStateException is caught, so other exceptions from start() reach the caller.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.start();
                return true;
            } catch (IllegalStateException e) {
                Log.e(TAG, "开始播放MediaPlayer失败: " + e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * 安全停止播放
     *
     * @param mediaPlayer MediaPlayer实例
     * @return true如果停止成功，否则false
     */
    public static boolean stopPlayer(MediaPlayer mediaPlayer) {

        // Unlike startPlayer, any exception from stop() is caught and turned into false.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                return true;
            } catch (IllegalStateException e) {
                Log.e(TAG, "停止MediaPlayer失败: " + e.getMessage());
                return false;
            } catch (Exception e) {
                Log.e(TAG, "停止MediaPlayer时发生异常: " + e.getMessage());
                return false;
            }
        }
        return false;
    }
}
