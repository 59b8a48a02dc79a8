/*
 * Runs submitted Runnables on one shared fixed-size pool and wraps each in a TaskWrapper that
 * times it, catches anything it throws and updates static counters. execute raises the submitted
 * count and then hands the wrapper to the pool. If the pool rejects it, execute falls back to
 * starting a new thread. Each wrapper prints a summary of the counters at most once a minute, and
 * a daemon monitor thread reports pool state every five minutes. shutdown stops the pool in two
 * timed stages, but the singleton is kept, so later submissions are rejected and go through the
 * fallback thread path.
 */
package com.obvetro.meitubao.utils.networkutil;

import android.util.Log;

import com.obvetro.meitubao.utils.DebugLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ThreadPoolOperator {
    private static ThreadPoolOperator instance;

    private ExecutorService executor;

    /**
     * These static counters are shared by every wrapper and by the monitor, and atomics let pool
     * threads update them at the same time. Submitted minus completed minus failed gives the
     * monitor's pending figure. A null task inside a wrapper counts as neither completed nor
     * failed.
     */
    private static final AtomicInteger submittedCount = new AtomicInteger(0);
    private static final AtomicInteger completedCount = new AtomicInteger(0);
    private static final AtomicInteger failedCount = new AtomicInteger(0);
    private static final AtomicLong totalExecTime = new AtomicLong(0);
    private static AtomicInteger getSubmittedCount() {return submittedCount;}
    private static AtomicInteger getCompletedCount() {return completedCount;}
    private static AtomicInteger getFailedCount() {return failedCount;}
    private static AtomicLong getTotalExecTime() {return totalExecTime;}
    /**
     * Holds the time of the last per-minute summary and is volatile so every pool thread sees the
     * latest write. It starts at class load, so the first summary appears only when a task
     * finishes more than a minute later.
     */
    private static volatile long lastStatsTime = System.currentTimeMillis();
    private static long getLastStatsTime() {return lastStatsTime;}
    private static long setLastStatsTime(long n) {return lastStatsTime = n;}

    /**
     * 私有构造函数，用于初始化ThreadPoolOperator实例，配置线程池。
     */
    private ThreadPoolOperator() {
        try {
            // 固定使用8个线程
            int poolSize = 8;
            
            executor = Executors.newFixedThreadPool(poolSize);
            
            DebugLog.info("🔧 线程池初始化完成，线程数: " + poolSize);
            
            // 启动监控
            startMonitor();
            
        } catch (Exception e) {
            // When pool creation throws, the executor falls back to a single thread. In that case
            // the monitor is never started, because startMonitor is only reached after the pool is
            // created.
            DebugLog.error("🚨 线程池初始化失败: " + e.getMessage());
            // 降级到单线程
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * `TaskWrapper` 类是一个实现了 `Runnable` 接口的静态内部类，它的核心作用是作为任务提交到线程池前的“包装层”。
     * <p>
     * 这个包装器解决了直接提交原始 `Runnable` 任务时存在的一系列问题，并增加了更丰富的功能：
     * <p>
     * 1.  **健壮性增强 (Robustness)**：
     * - 这是最首要的目标。通过 `try-catch-finally` 块，可以捕获并处理任务执行期间可能发生的任何 `Exception` 或 `Error`。
     * - 这可以防止一个设计不佳或有运行时错误的任务导致执行它的工作线程意外终止。对于线程池来说，如果一个线程因未捕获的异常而停止工作，它会被替换掉，这个过程有时会带来额外的开销。
     * - `TaskWrapper` 保证了即使任务内部出错，工作线程也能“活下来”并继续执行下一个任务，提高了整个应用的稳定性。
     * <p>
     * 2.  **性能监控 (Performance Monitoring)**：
     * - 它拦截了每个任务的执行，从而能够精确地测量其执行耗时。
     * - `TaskWrapper` 记录任务的开始时间，在任务完成或出错时计算出耗时，并在 `finally` 块中输出统计信息。
     * - 这些性能数据被用于更新线程池的全局统计信息（如平均执行时间、失败计数），并且可以用来发现耗时过长的“慢任务”，这对于性能调优和问题排查至关重要。
     * <p>
     * 3.  **可见性增强 (Enhanced Visibility)**：
     * - 它为每个任务提供了一个名称（基于提交序号）。
     * - 在日志输出中，使用这个名称可以区分和追踪每一个任务的生命周期（开始、完成、失败）。
     * <p>
     * 总结来说，`TaskWrapper` 在不改变原始任务逻辑的前提下，为其添加了一层“包裹”，使其具备了更强的容错性、可观测性和性能测量能力，从而让整个线程池“靠谱很多”。
     */
    private static class TaskWrapper implements Runnable {
        private final Runnable task;
        /**
         * Set when the wrapper is built, which is at submission time, so run can report how long
         * the task waited in the queue.
         */
        private final long startTime;
        private final String taskName;

        TaskWrapper(Runnable task) {
            this.task = task;
            this.startTime = System.currentTimeMillis();
            // The name comes from the submitted count, which execute raises just before building
            // the wrapper, so the first submission is named Task-1.
            this.taskName = "Task-" + getSubmittedCount().get();
        }

        @Override
        public void run() {
            long execStartTime = System.currentTimeMillis();
            // Example: a wrapper built at 1000 ms that starts running at 1250 ms logs a wait of
            // 250 ms.
            long waitTime = execStartTime - startTime;
            
            DebugLog.debug("🔧 开始执行任务: " + taskName + "，等待时间: " + waitTime + "ms");

            try {
                if (task != null) {
                    task.run();
                    
                    // 成功完成
                    long execTime = System.currentTimeMillis() - execStartTime;
                    // Only a task that returns normally counts as completed and adds its time to
                    // the total used for the average.
                    getCompletedCount().incrementAndGet();
                    getTotalExecTime().addAndGet(execTime);
                    
                    DebugLog.debug("✅ 任务完成: " + taskName + "，执行时间: " + execTime + "ms");
                    
                    // 长时间任务警告
                    if (execTime > 5000) { // 超过5秒
                        // Fires only when a single run exceeds 5000 ms, so 5001 ms warns and 5000
                        // ms does not.
                        DebugLog.warn("⚠️ 任务执行时间过长: " + taskName + " - " + execTime + "ms");
                    }
                } else {
                    DebugLog.warn("⚠️ 任务为null: " + taskName);
                }
                
            } catch (ArrayIndexOutOfBoundsException e) {
                // Subclass catches must come before their superclasses, as
                // ArrayIndexOutOfBoundsException does before IndexOutOfBoundsException, or the
                // later clause would not compile. Catching Exception and Error as well means run
                // always returns normally, so the worker thread stays alive.
                reportError("ArrayIndexOutOfBounds", e, taskName, execStartTime);
            } catch (IndexOutOfBoundsException e) {
                reportError("IndexOutOfBounds", e, taskName, execStartTime);
            } catch (NullPointerException e) {
                reportError("NullPointer", e, taskName, execStartTime);
            } catch (IllegalStateException e) {
                reportError("IllegalState", e, taskName, execStartTime);
            } catch (IllegalArgumentException e) {
                reportError("IllegalArgument", e, taskName, execStartTime);
            } catch (OutOfMemoryError e) {
                // After the error is reported, a garbage collection is requested, and the wrapper
                // then returns normally.
                reportError("OutOfMemory", e, taskName, execStartTime);
                // 内存不足时尝试垃圾回收
                System.gc();
            } catch (SecurityException e) {
                reportError("Security", e, taskName, execStartTime);
            } catch (Exception e) {
                reportError("General", e, taskName, execStartTime);
            } catch (Error e) {
                reportError("Error", e, taskName, execStartTime);
            } finally {
                // 记录统计信息
                logStats();
            }
        }
        
        /**
         * Counts the failure and logs it. The startTime parameter shadows the field and receives
         * execStartTime, so the logged time covers only the run and not the queue wait. The inner
         * try keeps a failure while building the second message from escaping run.
         */
        private void reportError(String errorType, Throwable e, String taskName, long startTime) {
            getFailedCount().incrementAndGet();
            long execTime = System.currentTimeMillis() - startTime;
            
            DebugLog.error("🚨 任务异常: " + taskName + " - " + errorType + ": " + e.getMessage() + 
                          "，执行时间: " + execTime + "ms");
            
            // 输出异常上报信息
            try {
                String errorInfo = "ThreadPoolOperator任务异常 [" + taskName + "] " + errorType + ": " + e.getMessage();
                DebugLog.error(errorInfo);
            } catch (Exception reportError) {
                DebugLog.warn("异常上报失败: " + reportError.getMessage());
            }
        }
        
        private void logStats() {
            long now = System.currentTimeMillis();
            // Called from finally, so both successful and failed tasks can trigger it. Example:
            // with the last summary at 0 ms, a task ending at 59,000 ms prints nothing, while one
            // ending at 60,001 ms prints and moves the mark to 60,001.
            if (now - getLastStatsTime() > 60000) { // 每分钟最多打印一次
                setLastStatsTime(now);
                
                int submitted = getSubmittedCount().get();
                int completed = getCompletedCount().get();
                int failed = getFailedCount().get();
                // The average uses integer division over completed tasks only, so 1500 ms over 3
                // tasks gives 500. With no completed tasks it reports 0 instead of dividing by
                // zero.
                long avgTime = completed > 0 ? getTotalExecTime().get() / completed : 0;
                
                DebugLog.info(String.format("📊 任务统计: 提交=%d, 完成=%d, 失败=%d, 平均执行时间=%dms", 
                    submitted, completed, failed, avgTime));
            }
        }
    }
    
    /**
     * 获取ThreadPoolOperator的单例实例。
     * 在同步块中创建实例，确保在多线程环境下实例的唯一性。
     *
     * @return ThreadPoolOperator的单例实例。
     */
    public static ThreadPoolOperator getInstance() {
        // The whole check runs under the class lock, so only one caller can create the instance.
        // Every call takes the lock.
        synchronized (ThreadPoolOperator.class) {
            if (instance == null) {
                synchronized (ThreadPoolOperator.class) {
                    instance = new ThreadPoolOperator();
                }
            }
        }
        return instance;
    }

    /**
     * 安全执行Runnable任务 - 企业级异常防护
     * <p>
     * 这个方法是线程池防护的核心入口点，所有提交给线程池的任务都必须通过这里。
     * 它提供了第一层防护：提交前的安全检查和异常处理。
     * 
     * 设计要点：
     * 1. 参数校验：防止提交null任务导致的NPE
     * 2. 计数统计：用于监控和性能分析
     * 3. 异常捕获：防止提交本身的异常影响系统
     * <p>
     * 不会抛出异常，所有异常都被内部处理。
     *
     * @param runnable 要执行的任务，包装在TaskWrapper中获得完整防护
     */
    public void execute(Runnable runnable) {
        // 🛡️ 第一层防护：参数校验
        if (runnable == null) {
            DebugLog.warn("⚠️ 尝试执行null任务，已跳过");
            return;
        }
        
        // The submitted count is raised before the wrapper is built so the name can use it. It
        // stays raised even if the submission then fails.
        try {
            // 📈 增加提交计数 - 用于监控系统负载
            getSubmittedCount().incrementAndGet();
            
            // 🔧 包装并提交任务 - TaskWrapper提供执行时防护
            executor.execute(new TaskWrapper(runnable));
            
        } catch (RejectedExecutionException e) {
            // 🚨 线程池拒绝异常：例如线程池已关闭
            DebugLog.error("🚨 任务被拒绝执行: " + e.getMessage());
            
            // 🔄 降级方案：在新建的线程中执行
            try {
                DebugLog.warn("🔧 尝试备用执行方案");
                // The pool rejects tasks after shutdown, so the task runs on its own unpooled
                // thread with the same wrapper protection. If that thread cannot be started, the
                // task counts as failed.
                new Thread(new TaskWrapper(runnable)).start();
            } catch (Exception threadError) {
                getFailedCount().incrementAndGet();
                DebugLog.error("🚨 备用执行方案也失败: " + threadError.getMessage());
            }
            
        } catch (Exception e) {
            // 🚨 其他提交异常：极少见，但需要防护
            getFailedCount().incrementAndGet();
            DebugLog.error("🚨 任务提交失败: " + e.getMessage());
        }
    }

    /**
     * 安全关闭线程池 - 企业级生命周期管理
     * <p>
     * 提供三阶段关闭策略，确保线程池安全关闭：
     * 1. 优雅关闭：等待任务完成
     * 2. 强制关闭：中断执行中的任务  
     * 3. 异常兜底：关闭过程中的异常不向外抛出
     */
    public void shutdown() {
        // Waits at most about seven seconds in total. The first five seconds let running and
        // queued tasks finish after shutdown. Two more follow after shutdownNow interrupts them,
        // and tasks that ignore interruption may still be running when this returns.
        try {
            Log.i("ThreadPoolOperator", "🔧 开始关闭线程池");
            
            // 📋 第一阶段：优雅关闭 - 不接受新任务，等待现有任务完成
            executor.shutdown();
            
            // ⏰ 等待5秒让任务自然完成
            if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                Log.w("ThreadPoolOperator", "⚠️ 5秒内任务未完成，强制关闭");
                
                // 🔄 第二阶段：强制关闭 - 中断正在执行的任务
                executor.shutdownNow();
                
                // ⏰ 再等2秒
                if (!executor.awaitTermination(2, TimeUnit.SECONDS)) {
                    Log.e("ThreadPoolOperator", "🚨 线程池强制关闭失败");
                }
            }
            
            Log.i("ThreadPoolOperator", "✅ 线程池已关闭");
            
        } catch (InterruptedException ie) {
            Log.w("ThreadPoolOperator", "⚠️ 关闭线程池时被中断");
            executor.shutdownNow();
            // Catching InterruptedException clears the thread's interrupt flag, so setting it
            // again lets callers further up still see the interrupt.
            Thread.currentThread().interrupt(); // 恢复中断状态
            
        } catch (Exception e) {
            // 🚨 第三阶段：异常兜底 - 确保不影响应用退出
            Log.e("ThreadPoolOperator", "🚨 关闭线程池异常: " + e.getMessage(), e);
        }
    }
    
    /**
     * 启动线程池监控
     */
    private void startMonitor() {
        try {
            // Started from the constructor. The loop sleeps before each report, so the first
            // report comes five minutes after the pool is created, and only an interrupt ends the
            // loop.
            Thread monitorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(300000); // 每5分钟检查一次
                            
                            // Thread and queue figures are read only when the executor is a
                            // ThreadPoolExecutor; otherwise only the counters are printed.
                            if (executor instanceof ThreadPoolExecutor) {
                                ThreadPoolExecutor tpe = (ThreadPoolExecutor) executor;
                                
                                // 打印详细状态
                                DebugLog.info(String.format("📊 线程池状态: 核心线程=%d, 活跃线程=%d, 任务队列大小=%d, 完成任务数=%d",
                                    tpe.getCorePoolSize(),
                                    tpe.getActiveCount(), 
                                    tpe.getQueue().size(),
                                    tpe.getCompletedTaskCount()));
                                
                                // 性能警告
                                if (tpe.getActiveCount() >= tpe.getCorePoolSize() && 
                                    tpe.getQueue().size() > 10) {
                                    // Warns when all core threads are busy and more than ten tasks
                                    // are waiting, for example 8 active with 11 queued.
                                    DebugLog.warn("⚠️ 线程池可能过载，建议检查任务执行情况");
                                }
                            }
                            
                            // 打印统计信息
                            int submitted = getSubmittedCount().get();
                            int completed = getCompletedCount().get();
                            int failed = getFailedCount().get();
                            
                            // Pending is derived from the counters, so 20 submitted, 15 completed
                            // and 2 failed gives 3 still queued or running.
                            DebugLog.info(String.format("📊 累计统计: 提交=%d, 完成=%d, 失败=%d, 待处理=%d",
                                submitted, completed, failed, submitted - completed - failed));
                            
                        } catch (InterruptedException e) {
                            DebugLog.info("📊 监控线程被中断");
                            break;
                        } catch (Exception e) {
                            DebugLog.error("🚨 监控线程异常: " + e.getMessage());
                        }
                    }
                }
            });
            
            // Runs as a daemon so this endless loop does not keep the process alive.
            monitorThread.setDaemon(true);
            monitorThread.setName("ThreadPoolMonitor");
            monitorThread.start();
            
            Log.d("ThreadPoolOperator", "📊 线程池监控已启动");
            
        } catch (Exception e) {
            Log.e("ThreadPoolOperator", "🚨 启动线程池监控失败: " + e.getMessage());
        }
    }
}
