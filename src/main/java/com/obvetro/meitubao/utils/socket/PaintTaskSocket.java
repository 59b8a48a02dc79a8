/*
 * Follows one paint task over a WebSocket opened through TaskSocketClient, turning server status
 * messages into TaskListener callbacks and floating-view updates. start sets the timeout, takes
 * one free use from a non-VIP user's count, and schedules an account refresh; then begin stores
 * the task id, starts a one-second poll on the main-thread handler and connects. onOpen and each
 * PENDING, STARTED, PROGRESS or RETRY message send a heartbeat carrying the task id. A FAILED or
 * SUCCESS message, or the poll reaching timeoutSeconds ticks, ends the task, and the user's counts
 * are then reloaded through loginUser and broadcast. The singleton, its static taskId and
 * AppConfig.isOfflineCacheEnabled carry the state between these calls.
 */
package com.obvetro.meitubao.utils.socket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.TextToImagInfo;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.TaskSocketClient;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppTu;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;
import com.obvetro.meitubao.utils.PrefsHelper;
import com.obvetro.meitubao.view.floatingview.FloatingViewManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the socket callback target passed to TaskSocketClient.connect and the driver of
 * the timeout poll.
 */
public class PaintTaskSocket implements TaskSocketClient.SocketListener{

    /**
     * Must be set by start before any socket callback or poll timeout, because every path calls it
     * without a null check.
     */
    public TaskListener listener;

    public static PaintTaskSocket instance;

    /**
     * Static, so every reference to the singleton and every heartbeat sees the id most recently
     * passed to begin.
     */
    public static String  taskId;
    /** 任务轮询 */
    public int pollCount = 0;
    /**
     * Bound to the main looper, so poll ticks and the posted UI and broadcast runnables all run on
     * the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each poll tick is one second, so this is the task's time limit in seconds. The default of
     * 600 is ten minutes. start replaces it only when given a positive value, so the singleton
     * otherwise keeps the last value set.
     */
    public int timeoutSeconds = 600;

    /**
     * Creates the instance lazily, under the class lock.
     */
    public static synchronized PaintTaskSocket getInstance() {
        if (instance == null) {
            instance = new PaintTaskSocket();
        }
        return instance;
    }

    /**
     * Blocks the calling thread for 3 s when timeoutSeconds equals either AppConfig timeout, and
     * for 1 s otherwise. Because onOpen and onMessage call it, this holds up the thread that
     * delivers socket events. The message {"id": taskId, "app_name": ...} is sent only while
     * isOfflineCacheEnabled is true, so no heartbeat goes out once a failure or success has turned
     * that flag off.
     */
    public final void sendHeartbeat() {
        // 发送前先延迟，给连接稳定时间
        if (timeoutSeconds == AppConfig.readTimeoutSec || timeoutSeconds == AppConfig.writeTimeoutSec) {
            try {
                Thread.sleep(3000); // 延迟3秒
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }else {
            try {
                Thread.sleep(1000); // 延迟1秒
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            String versionName = AppTu.getInstance().getVersionName();
            jsonObject.put("id",taskId);
            jsonObject.put("app_name", "安卓图趣AI:" + versionName);
        } catch (JSONException e) {
            // A JSON error is reported through onFailed, but whatever was already built is still
            // sent afterwards.
            listener.onFailed(e.toString(), taskId);
            e.printStackTrace();
        }
        String message = jsonObject.toString();
        if (AppConfig.isOfflineCacheEnabled) {
            TaskSocketClient.sendMessage(message);
        }
    }




    /**
     * Removes only pollRunnable's pending posts; the delayed refresh runnables are left in place.
     */
    public void stopPolling() {
        handler.removeCallbacks(pollRunnable);
    }

    /**
     * Each tick counts up and reposts itself one second later. startPolling posts the first tick
     * with no delay, so tick n runs about n−1 seconds after start. With 600, the 600th tick at
     * about 599 s fails the check and ends the task.
     */
    public Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollCount++;
            if (pollCount < timeoutSeconds) {
                handler.postDelayed(this, 1000);
            } else {
                // Recording FAILED makes a later onClose stop polling instead of leaving it
                // running.
                status = "FAILED";
                AppConfig.isOfflineCacheEnabled = false;
                stopPolling();
                TaskSocketClient.closeSocket();
                listener.onFailed("画作制作超时,请重新制作~", taskId);
                // One second after the timeout, the user is reloaded on a pool thread and the
                // count broadcast is sent back on the main thread. Any exception there is
                // swallowed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ThreadPoolOperator.getInstance().execute(new Runnable(){
                            @Override
                            public void run(){
                                try{
                                    String id= UserSessionManager.getCurrentUser().getId();
                                    MeituApi.getInstance().loginUser(id);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent();
                                            intent.setAction("com.obvetro.meitubao.UpdateNumberBroadcast");
                                            AppTu.getInstance().sendBroadcast(intent);
                                        }
                                    });
                                }
                                catch(Exception ex){

                                }
                            }
                        });
                    }
                }, 1000);
            }
        }
    };

    /**
     * Resets the count so a reused singleton gets the full timeout. Any tick chain that is already
     * running is removed before a new one is posted.
     */
    public void startPolling() {
        pollCount = 0;
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, 0);
    }

    /**
     * Holds the last "content" value from the server, or "connect" or "FAILED" set locally.
     * onClose reads it to decide whether to stop the poll.
     */
    public String status = "connect";
    /**
     * Read by a runnable posted to the main thread, so the UI shows whatever value this field
     * holds when that runnable runs.
     */
    public String progressText = "connect";
    public boolean active = true;

    /**
     * The queue position taken from the integer "message" of the latest PENDING update.
     */
    public int pendingPosition = 3;

    /**
     * Reports the connection first, then sends the first heartbeat, which blocks for the delay in
     * sendHeartbeat.
     */
    @Override
    public void onOpen() {
        listener.onConnected();
        sendHeartbeat();
    }

    /**
     * Parses one status message and takes a different branch for each "content" value. Text that
     * is not a JSON object is dropped, and polling keeps running, so the timeout still ends the
     * task.
     */
    @Override
    public void onMessage(String text) {
        try {
            // 处理大型消息
            if (text != null && text.length() > 1000000) {
                DebugLog.warn("收到大型WebSocket消息，长度: " + text.length() + " 字节");
            }
            
            // 检查消息大小，超过阈值时先检查内存情况
            boolean isLargeMessage = text != null && text.length() > 500000;
            JSONObject obj = null;
            
            // For text over 500,000 characters, free heap is compared with three bytes per
            // character. For example, 600,000 characters needs 1,800,000 bytes. Low memory only
            // triggers a GC request; parsing goes ahead either way.
            if (isLargeMessage) {
                Runtime runtime = Runtime.getRuntime();
                long maxMemory = runtime.maxMemory();
                long totalMemory = runtime.totalMemory();
                long freeMemory = runtime.freeMemory();
                long availableMemory = maxMemory - (totalMemory - freeMemory);
                
                boolean lowMemory = availableMemory < text.length() * 3;
                if (lowMemory) {
                    DebugLog.warn("内存不足，尝试安全处理大型消息。可用: " + availableMemory + "，消息大小: " + text.length());
                    // 请求执行一次GC
                    System.gc();
                }
            }
            
            // Only an OutOfMemoryError falls through to LargeMessageSanitizer, whose reduced text
            // may keep nothing but image_list and midjourney_info. In that case "content" is
            // missing, optString returns "", and none of the status strings below match.
            try {
                // 尝试常规解析
                obj = new JSONObject(text);
            } catch (OutOfMemoryError e) {
                DebugLog.error("解析JSON出现OOM: " + e.getMessage());
                System.gc(); // 尝试释放内存
                // 内存不足时使用分块处理策略
                String processedText = LargeMessageSanitizer.handleLargeMessage(text);
                if (processedText != null) {
                    // A null result from the sanitizer means the message is skipped with no
                    // callback.
                    obj = new JSONObject(processedText);
                } else {
                    // 如果内存不足以处理，直接忽略消息
                    DebugLog.error("无法安全处理消息，放弃处理");
                    return;
                }
            }
            
            TextToImagInfo info = new TextToImagInfo();
            info.setContent(obj.optString("content"));
            status = obj.optString("content");
            // A PENDING message carries the queue position as an integer in "message". Every other
            // status carries text there, plus additional_img.
            if (obj.optString("content").equals("PENDING")) {
                pendingPosition = obj.optInt("message");
                FloatingViewManager.getInstance().setMessageText("排队中" + pendingPosition);
                info.setMsg(obj.optInt("message"));
            } else {
                info.setMessage(obj.optString("message"));
                info.setAdditional_img(obj.optString("additional_img"));
            }
            // On failure, the socket is closed, polling stops and heartbeats are turned off before
            // the listener is told. A refresh of the user's counts follows one second later.
            if (info.getContent().equals("FAILED")) {
                String failedMsg = info.getMessage();
                TaskSocketClient.closeSocket();
                stopPolling();
                AppConfig.isOfflineCacheEnabled = false;
                progressText = failedMsg;
                listener.onFailed(failedMsg, taskId);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ThreadPoolOperator.getInstance().execute(new Runnable(){
                            @Override
                            public void run(){
                                try{
                                    String id= UserSessionManager.getCurrentUser().getId();
                                    MeituApi.getInstance().loginUser(id);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent();
                                            intent.setAction("com.obvetro.meitubao.UpdateNumberBroadcast");
                                            AppTu.getInstance().sendBroadcast(intent);
                                        }
                                    });
                                }
                                catch(Exception ex){

                                }
                            }
                        });
                    }
                }, 1000);
            } else if (info.getContent().equals("PENDING")) {
                // Turns heartbeats back on. Each PENDING, STARTED, PROGRESS or RETRY message
                // triggers exactly one heartbeat, so heartbeats keep pace with the server's
                // messages.
                AppConfig.isOfflineCacheEnabled = true;
                sendHeartbeat();
                listener.onQueued(info.getMsg(), taskId);
            } else if (info.getContent().equals("STARTED")) {
                FloatingViewManager.getInstance().setMessageText( "制作中");
                AppConfig.isOfflineCacheEnabled = true;
                sendHeartbeat();
                listener.onStarted(taskId);
            } else if (info.getContent().equals("PROGRESS")) {
                progressText = info.getMessage();
                // The UI update is posted to the main thread and strips the percent sign, so "42%"
                // is shown as "42".
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        FloatingViewManager.getInstance().setProgress(progressText.replace("%", ""));
                    }
                });
                AppConfig.isOfflineCacheEnabled = true;
                sendHeartbeat();
                listener.onProgress(info.getMessage());
            } else if (info.getContent().equals("PACKING")) {
                // PACKING updates the floating view without sending a heartbeat.
                FloatingViewManager.getInstance().setMessageText("获取中");
                AppConfig.isOfflineCacheEnabled = true;
                listener.onPacking();
            } else if (info.getContent().equals("RETRY")) {
                // RETRY is reported to the listener as onStarted, with the same "制作中" text.
                AppConfig.isOfflineCacheEnabled = true;
                sendHeartbeat();
                FloatingViewManager.getInstance().setMessageText("制作中");
                listener.onStarted(taskId);
            } else if (info.getContent().equals("SUCCESS")) {
                // Counts each finished painting in the stored value PaintingNumber_All. A missing
                // value reads as whatever PrefsHelper.getInt returns for it.
                int PaintingNumber = PrefsHelper.getInstance().getInt("PaintingNumber_All");
                PaintingNumber++;
                PrefsHelper.getInstance().putInt("PaintingNumber_All", PaintingNumber);
                // Optional fields are copied only when present and non-empty, so info keeps its
                // defaults otherwise.
                if(!TextUtils.isEmpty(obj.optString("output_video"))){
                    info.setOutput_video(obj.optString("output_video"));
                }

                try{
                    if(!TextUtils.isEmpty(obj.optString("midjourney_info"))){
                        info.setMidjourney_info(obj.optString("midjourney_info"));
                    }
                } catch (OutOfMemoryError e) {
                    DebugLog.error("处理midjourney_info出现OOM: " + e.getMessage());
                    // 不处理midjourney_info，因为只是可选字段
                }
                
                if(!TextUtils.isEmpty(obj.optString("output"))){
                    info.setOutput(obj.optString("output"));
                }
                
                try {
                    Gson gs = new Gson();
                    // An absent field gives "", which Gson turns into null rather than an empty
                    // list. Out-of-memory errors and malformed JSON leave an empty list.
                    List<String> seedList = gs.fromJson(obj.optString("seed_list"), new TypeToken<List<String>>(){}.getType());
                    info.setSeed_list(seedList);
                } catch (OutOfMemoryError e) {
                    DebugLog.error("处理seed_list出现OOM: " + e.getMessage());
                    info.setSeed_list(new java.util.ArrayList<>());
                } catch (JsonSyntaxException e) {
                    DebugLog.error("解析seed_list失败: " + e.getMessage());
                    info.setSeed_list(new java.util.ArrayList<>());
                }
                
                try {
                    Gson gs = new Gson();
                    // Handled the same way as seed_list above: an empty string gives null, and
                    // errors give an empty list.
                    List<String> imageList = gs.fromJson(obj.optString("image_list"), new TypeToken<List<String>>(){}.getType());
                    info.setImage_list(imageList);
                } catch (OutOfMemoryError e) {
                    DebugLog.error("处理image_list出现OOM: " + e.getMessage());
                    info.setImage_list(new java.util.ArrayList<>());
                } catch (JsonSyntaxException e) {
                    DebugLog.error("解析image_list失败: " + e.getMessage());
                    info.setImage_list(new java.util.ArrayList<>());
                }
                
                DebugLog.info("meta_data" + obj.optString("meta_data"));
                info.setMeta_data(obj.optString("meta_data"));
                
                try {
                    // An OutOfMemoryError here leaves nsfw_list unset instead of failing the whole
                    // success.
                    info.setNsfw_list(obj.optString("nsfw_list"));
                } catch (OutOfMemoryError e) {
                    DebugLog.error("处理nsfw_list出现OOM: " + e.getMessage());
                }

                // Polling stops before the refresh is scheduled, so the timeout cannot fire after
                // success. The delayed refresh sends both the count broadcast and the points
                // broadcast.
                stopPolling();
                try{
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                    ThreadPoolOperator.getInstance().execute(new Runnable(){
                        @Override
                        public void run(){
                            try{
                                String id= UserSessionManager.getCurrentUser().getId();
                                MeituApi.getInstance().loginUser(id);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent();
                                        intent.setAction("com.obvetro.meitubao.UpdateNumberBroadcast");
                                        AppTu.getInstance().sendBroadcast(intent);
                                        intent = new Intent();
                                        intent.setAction("com.obvetro.meitubao.UpdateIntegrlNumberBroadcast");
                                        AppTu.getInstance().sendBroadcast(intent);
                                    }
                                });
                            }
                            catch(Exception ex){

                            }
                        }
                    });
                        }
                    }, 1000);
                    // Turning heartbeats off here means nothing more is sent before the socket is
                    // closed.
                    AppConfig.isOfflineCacheEnabled = false;
                }
                catch(Exception ex){

                }
                
                // 通知任务完成，然后释放资源
                listener.onSuccess(info, taskId);
                // Stopping again after onSuccess is harmless; the socket is then closed from the
                // client side.
                stopPolling();
                TaskSocketClient.closeSocket();
            }
        } catch (JSONException e) {
            // 收到的不是JSON, 直接跳过
            DebugLog.error("解析JSON异常: " + e.getMessage());
            // JSONException from either parse attempt ends up here. The message is dropped without
            // a callback.
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            // 捕获内存溢出错误
            DebugLog.error("处理WebSocket消息时出现OOM: " + e.getMessage());
            // 尝试释放内存
            System.gc();
            // Any other OutOfMemoryError ends the task the same way a FAILED message does, but
            // without the delayed account refresh.
            stopPolling();
            TaskSocketClient.closeSocket();
            AppConfig.isOfflineCacheEnabled = false;
            listener.onFailed("处理数据时出现内存问题，请重试", taskId);
        } catch (Exception e) {
            // Other exceptions, including ones thrown from listener callbacks, are only logged;
            // polling and the socket are left as they were.
            DebugLog.error("处理消息异常: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Must run on a thread where blocking is acceptable, since begin leads to connect and later
     * heartbeats. It sets up the state, the listener and the free-use change before begin, so the
     * first callback already finds the listener in place.
     */
    public void start(Activity activity, String taskId, TaskListener listener, int timeout) {
        // 设置超时时间
        if (timeout > 0){
            timeoutSeconds = timeout;
        }
        DebugLog.info("当前超时时间" + timeoutSeconds);
        
        // 初始化状态
        AppConfig.isOfflineCacheEnabled = true;
        // Resets the status left over from the previous task on the reused singleton.
        status = "connect";
        this.listener = listener;
        
        // 预先更新用户状态
        if (!UserSessionManager.isVip()){
            // The free count is lowered locally only when it is above zero, so zero stays zero.
            // The delayed loginUser below then replaces it with the account's real data.
            int tempNumber = UserSessionManager.getCurrentUser().getFreeCount();
            if (tempNumber > 0){
                tempNumber--;
                UserSessionManager.getCurrentUser().setFreeCount(tempNumber);
                Intent intent = new Intent();
                intent.setAction("com.obvetro.meitubao.UpdateNumberBroadcast");
                AppTu.getInstance().sendBroadcast(intent);
            }
        }
        
        // 延迟更新用户信息
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // One second after start, the user is reloaded on a pool thread and the count
                // broadcast is sent on the main thread. Exceptions are ignored.
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String id = UserSessionManager.getCurrentUser().getId();
                            MeituApi.getInstance().loginUser(id);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.setAction("com.obvetro.meitubao.UpdateNumberBroadcast");
                                    AppTu.getInstance().sendBroadcast(intent);
                                }
                            });
                        } catch (Exception ex) {
                            // 忽略异常
                        }
                    }
                });
            }
        }, 1000);
        
        // 启动任务
        begin(taskId);
    }

    @SuppressLint("HandlerLeak")
    public final void begin(String taskId) {
        // Writes the static field through the instance, so heartbeats and callbacks use this id.
        this.taskId = taskId;

        // 启动轮询和WebSocket连接
        startPolling();
        // Polling starts before connecting, so the timeout also covers a connection that never
        // opens.
        TaskSocketClient.connect(this);
    }

    @Override
    public void  onClose(){
        // Stops without any listener callback. A close with no prior FAILED or SUCCESS keeps the
        // poll running, so the timeout still gives the listener a final result.
        if ("FAILED".equals(status) || "SUCCESS".equals(status)) {
            stopPolling();
        }
        // Called even though the close came from the socket, so the client side is shut down too.
        TaskSocketClient.closeSocket();
    }

    /**
     * Errors produce no callback here. A poll that is still running ends the task at the timeout.
     */
    @Override
    public void onError(Exception e) {
    }

    /**
     * onFailed from the poll timeout runs on the main thread. Callbacks triggered from onOpen and
     * onMessage run on whatever thread delivers the socket events.
     */
    public interface TaskListener{
        void onStarted(String taskId);
        void onConnected();
        /**
         * position is the integer from the PENDING message, the same value shown as "排队中" plus the
         * number.
         */
        void onQueued(int position, String taskId);
        void onFailed(String message, String taskId);
        void onPacking();
        void onSuccess(TextToImagInfo info, String taskId);
        void onProgress(String message);
    }
}
