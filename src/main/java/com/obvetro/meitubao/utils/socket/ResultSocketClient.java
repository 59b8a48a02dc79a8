package com.obvetro.meitubao.utils.socket;

import android.app.Activity;

import com.obvetro.meitubao.Infos.TextToImagInfo;

/**
 * Follows one task's result over the shared task websocket (PaintTaskSocket) and reports it
 * through ResultCallback.
 */
public class ResultSocketClient {

    public static ResultSocketClient instance;

    public static synchronized ResultSocketClient getInstance() {
        if (instance == null) {
            instance = new ResultSocketClient();
        }
        return instance;
    }

    /**
     * @param timeout seconds until the task counts as failed; 0 or less keeps the socket's default
     */
    public void fetchResult(Activity activity, String taskId, final ResultCallback callback, int timeout) {
        PaintTaskSocket.getInstance().start(activity, taskId, new PaintTaskSocket.TaskListener() {
            @Override
            public void onStarted(String id) {
                callback.onWaiting();
            }

            @Override
            public void onConnected() {
                callback.onFetching();
            }

            @Override
            public void onQueued(int position, String id) {
                callback.onQueue(position, id);
            }

            @Override
            public void onFailed(String message, String id) {
                callback.onError(message, id);
            }

            @Override
            public void onPacking() {
                callback.onStatus("打包中");
            }

            @Override
            public void onSuccess(TextToImagInfo info, String id) {
                callback.onSuccess(info, id);
            }

            @Override
            public void onProgress(String message) {
                callback.onProgress(message);
            }
        }, timeout);
    }

    public interface ResultCallback {
        void onQueue(int position, String message);

        void onError(String error, String message);

        void onSuccess(TextToImagInfo info, String taskId);

        void onProgress(String message);

        /** The task started running on the server. */
        void onWaiting();

        /** The connection to the task server is open. */
        void onFetching();

        void onStatus(String status);
    }
}
