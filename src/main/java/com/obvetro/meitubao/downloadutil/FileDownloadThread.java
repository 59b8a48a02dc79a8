/*
 * Downloads one URL with an HTTP GET into the request's file path on its own thread and reports
 * the outcome to a DownloadCallback through a Handler. run() deletes any existing file, recreates
 * it and streams the body in 4096-byte chunks while counting downloadedBytes. It then posts either
 * a msgLoading message carrying the path or a msgError message carrying a code. The Handler is
 * created with the object, so it binds to the Looper of the constructing thread, and the callbacks
 * run there. Every failure path, including a non-200 status, sets an error code.
 */
package com.obvetro.meitubao.downloadutil;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obvetro.meitubao.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class FileDownloadThread extends Thread {

    public String url;

    /**
     * Running total of the bytes that run() has written so far.
     */
    public long downloadedBytes = 0;

    public final DownloadRequest task;
    public final DownloadCallback callback;

    public FileDownloadThread(DownloadRequest task, DownloadCallback callback) {
        url = task.getUrl();
        this.task = task;
        this.callback = callback;
    }

    /**
     * Values of Message.what that separate success from failure in handleMessage.
     */
    public final int msgLoading = 1;
    public final int msgError = 2;

    @SuppressLint("HandlerLeak")
    final
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bun = msg.getData();
            switch (msg.what) {
                case msgLoading:
                    boolean downloaded = bun.getBoolean("KEY_DOWN_LOADING");
                    // onSuccess is called only when the bundle flag is true and the callback is
                    // not null.
                    if (callback != null && downloaded) {
                        String fileName = bun.getString(DownloadUtilKeys.keyDownFile);
                        callback.onSuccess(fileName);
                    }
                    break;
                case msgError:
                    // The string is one of the codes set in run(): 1001 for a timeout, 1002 for a
                    // connect failure, 1003 for other I/O errors or a non-200 status.
                    String errorMessage = bun.getString(DownloadUtilKeys.errorMessage);
                    callback.onFailure(errorMessage);
            }
        }
    };

    @Override
    @SuppressLint("NewApi")
    public void run() {
        HttpURLConnection httpurlconn = null;
        FileOutputStream fos = null;
        try {
            URL httpurl = new URL(url);
            httpurlconn = (HttpURLConnection) httpurl.openConnection();
            httpurlconn.setRequestMethod("GET");
            // The read timeout is two minutes (2 * 60 * 1000 = 120000 ms) and the connect timeout
            // is 10 seconds; exceeding either raises SocketTimeoutException and code 1001.
            httpurlconn.setReadTimeout(2 * 60 * 1000);
            httpurlconn.setConnectTimeout(10 * 1000);
            // Asks for the body with no content encoding, so the stream is not transparently
            // decompressed.
            httpurlconn.setRequestProperty("Accept-Encoding", "identity");
            File file = new File(task.getFilePath());
            // Any old file is removed and an empty one opened before the response code is known,
            // so a failed request leaves an empty file at the path.
            if (file.exists()) {
                file.delete();
            }
            FileUtil.ensureFileExists(task.getFilePath());
            fos = new FileOutputStream(task.getFilePath());
            // Only status 200 counts as success.
            if (httpurlconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = httpurlconn.getInputStream();
                int len;
                byte buf[] = new byte[4096];
                // read returns -1 only at the end of the stream; each chunk of up to 4096 bytes is
                // appended and counted, so a 10000-byte body ends with downloadedBytes at 10000.
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    downloadedBytes += len;
                }
                Message msg = new Message();
                Bundle bun = new Bundle();
                bun.putBoolean("KEY_DOWN_LOADING", true);
                bun.putString(DownloadUtilKeys.keyDownFile, task.getFilePath());
                msg.setData(bun);
                msg.what = msgLoading;
                // A zero delay posts the message straight to the Handler's queue for delivery on
                // its thread.
                handler.sendMessageDelayed(msg, 0);
            } else {
                Message msg = new Message();
                Bundle bun = new Bundle();
                // A non-200 status is reported with the same code 1003 as a general I/O error.
                bun.putString(DownloadUtilKeys.errorMessage, "1003");
                bun.putBoolean(DownloadUtilKeys.keyDownFailed, true);
                msg.setData(bun);
                msg.what = msgError;
                handler.sendMessageDelayed(msg, 0);
            }
        } catch (SocketTimeoutException e) {
            Message msg = new Message();
            Bundle bun = new Bundle();
            bun.putString(DownloadUtilKeys.errorMessage, "1001");
            bun.putBoolean(DownloadUtilKeys.keyDownFailed, true);
            msg.setData(bun);
            msg.what = msgError;
            handler.sendMessageDelayed(msg, 0);
            e.printStackTrace();
        } catch (ConnectException e) {
            Message msg = new Message();
            Bundle bun = new Bundle();
            bun.putString(DownloadUtilKeys.errorMessage, "1002");
            bun.putBoolean(DownloadUtilKeys.keyDownFailed, true);
            msg.setData(bun);
            msg.what = msgError;
            handler.sendMessageDelayed(msg, 0);
            e.printStackTrace();
        } catch (IOException e) {
            Message msg = new Message();
            Bundle bun = new Bundle();
            bun.putString(DownloadUtilKeys.errorMessage, "1003");
            bun.putBoolean(DownloadUtilKeys.keyDownFailed, true);
            msg.setData(bun);
            msg.what = msgError;
            handler.sendMessageDelayed(msg, 0);
            e.printStackTrace();
        } finally {
            if (httpurlconn != null) {
                httpurlconn.disconnect();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
