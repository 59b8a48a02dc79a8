/*
 * Sorts Java heap usage, measured as used memory over the heap limit, into three levels and reacts
 * to them. checkMemory runs at most once every five seconds, tracked by lastCheckTime. It prunes
 * listeners whose referents have been collected, notifies the rest with the level, then runs the
 * cleanup for that level. Listeners are held through WeakReference in a public list, so
 * registering one does not keep it alive. getMemoryReport, logMemoryUsage and isMemoryDanger read
 * the same ratio without throttling or notifying.
 */
package com.obvetro.meitubao.utils;

import android.os.Debug;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 内存监控工具类
 * 监控Java堆内存、Native内存和总内存使用情况
 */
public class MemoryMonitor {
    private static final String TAG = "MemoryMonitor";
    
    // 内存警告阈值（80%）
    private static final double MEMORY_WARNING_THRESHOLD = 0.8;
    // 内存危险阈值（90%）
    private static final double MEMORY_DANGER_THRESHOLD = 0.9;

    // 内存级别
    public enum MemoryLevel {
        NORMAL,    // 正常
        WARNING,   // 警告
        DANGER     // 危险
    }
    
    // 内存级别回调接口
    public interface MemoryListener {
        /**
         * notifyListeners calls exactly one of these per check, matching the level chosen.
         */
        void onNormal();
        void onDanger();
        void onWarning();
    }
    
    // 监听器列表（使用弱引用防止内存泄漏）
    public static List<WeakReference<MemoryListener>> listeners = new ArrayList<>();
    
    // 上次检查时间（用于限制检查频率）
    public static long lastCheckTime = 0;
    /**
     * The interval is in milliseconds.
     */
    private static final long CHECK_INTERVAL = 5000; // 5秒检查一次
    

    public static void removeClearedListeners() {
        // The loop runs backwards so removing by index does not skip the element that shifts into
        // the freed slot.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).get() == null) {
                listeners.remove(i);
            }
        }
    }

    /**
     * 检查内存使用情况
     */
    public static void checkMemory() {
        // 限制检查频率
        long currentTime = System.currentTimeMillis();
        // The first call always proceeds because lastCheckTime starts at 0. Example: calls at t
        // and t+3000 ms skip the second one; a call at t+5000 ms runs.
        if (currentTime - lastCheckTime < CHECK_INTERVAL) {
            return;
        }
        lastCheckTime = currentTime;

        // Example: 230 MB used of a 256 MB limit gives 0.898, which is WARNING; DANGER needs
        // strictly more than 0.9.
        double usageRatio = getMemoryUsageRatio();


        // 清理已失效的监听器
        removeClearedListeners();
        
        // 判断内存状态
        if (usageRatio > MEMORY_DANGER_THRESHOLD) {
            // Listeners are notified before cleanup runs, so they see the level measured before
            // the garbage collection request.
            Log.w(TAG, "内存危险！使用率: " + String.format("%.1f%%", usageRatio * 100));
            notifyListeners(MemoryLevel.DANGER);
            // 执行紧急内存清理
            performEmergencyCleanup();
        } else if (usageRatio > MEMORY_WARNING_THRESHOLD) {
            Log.w(TAG, "内存预警！使用率: " + String.format("%.1f%%", usageRatio * 100));
            notifyListeners(MemoryLevel.WARNING);
            // 执行常规内存清理
            performRoutineCleanup();
        } else {
            notifyListeners(MemoryLevel.NORMAL);
        }
    }
    
    /**
     * 获取内存使用报告
     */
    public static String getMemoryReport() {
        Runtime runtime = Runtime.getRuntime();
        
        // Java堆内存
        long maxMemory = runtime.maxMemory() / (1024 * 1024);
        long totalMemory = runtime.totalMemory() / (1024 * 1024);
        long freeMemory = runtime.freeMemory() / (1024 * 1024);
        long usedMemory = totalMemory - freeMemory;
        
        // Native内存
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);
        // Both MemoryInfo figures are in KB, so dividing by 1024 gives MB.
        int nativeHeapSize = memInfo.nativePrivateDirty / 1024; // MB
        int totalPss = memInfo.getTotalPss() / 1024; // 总内存占用
        
        return String.format(
            "Java内存: %dMB/%dMB (最大: %dMB)\n" +
            "使用率: %.1f%%\n" +
            "Native内存: %dMB\n" +
            "总内存: %dMB",
            usedMemory, totalMemory, maxMemory,
            getMemoryUsageRatio() * 100,
            nativeHeapSize,
            totalPss
        );
    }
    
    /**
     * 获取内存使用率
     */
    public static double getMemoryUsageRatio() {
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long usedMemory = (runtime.totalMemory() - runtime.freeMemory());
        // The ratio is relative to the heap limit, not to the heap currently allocated.
        return (double) usedMemory / maxMemory;
    }
    
    /**
     * 记录当前内存使用情况
     */
    public static void logMemoryUsage(String tag) {
        // Only logs; it never notifies listeners or runs cleanup. The full report is added when
        // usage is above 0.8.
        double usageRatio = getMemoryUsageRatio();
        Log.i(TAG, String.format("%s - 内存使用率: %.1f%%", tag, usageRatio * 100));
        
        if (usageRatio > MEMORY_WARNING_THRESHOLD) {
            Log.w(TAG, getMemoryReport());
        }
    }
    
    /**
     * 通知监听器
     */
    public static void notifyListeners(MemoryLevel level) {
        // A listener that adds to or removes from the list inside its callback would cause a
        // ConcurrentModificationException here. Cleared references are skipped.
        for (WeakReference<MemoryListener> ref : listeners) {
            MemoryListener listener = ref.get();
            if (listener != null) {
                switch (level) {
                    case NORMAL:
                        listener.onNormal();
                        break;
                    case WARNING:
                        listener.onWarning();
                        break;
                    case DANGER:
                        listener.onDanger();
                        break;
                }
            }
        }
    }
    
    /**
     * 执行紧急内存清理
     */
    public static void performEmergencyCleanup() {
        Log.w(TAG, "执行紧急内存清理");
        
        // 清理Gson实例
        SafeGson.releaseGson();
        
        // 请求垃圾回收
        System.gc();
        // Running finalization between two GC requests lets objects freed by finalizers be
        // reclaimed in the second pass; both calls are only requests to the runtime.
        System.runFinalization();
        System.gc();
        
        Log.w(TAG, "紧急内存清理完成");
    }
    
    /**
     * 执行常规内存清理
     */
    public static void performRoutineCleanup() {
        Log.i(TAG, "执行常规内存清理");

        // 清理Gson实例
        SafeGson.releaseGson();
        
        // 建议垃圾回收
        System.gc();
        
        Log.i(TAG, "常规内存清理完成");
    }

    
    /**
     * 内存使用率是否处于危险水平
     */
    public static boolean isMemoryDanger() {
        // This reads the ratio directly, with no throttle, notification or cleanup.
        return getMemoryUsageRatio() > MEMORY_DANGER_THRESHOLD;
    }
}
