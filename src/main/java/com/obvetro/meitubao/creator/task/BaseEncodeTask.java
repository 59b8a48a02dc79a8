/*
 * An Android AsyncTask base that keeps a frame source, frame rate, output path and name, and
 * passes the task's lifecycle to a TaskCallback on the UI thread. Subclasses implement
 * doInBackground and call reportProgress. onPreExecute fires onStart, and each progress integer
 * reaches onProgress as its decimal string. onPostExecute reports success with the returned path,
 * or an error when that path is null.
 */
package com.obvetro.meitubao.creator.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.obvetro.meitubao.creator.SizedIterator;
import com.obvetro.meitubao.creator.handler.TaskCallback;

public abstract class BaseEncodeTask extends AsyncTask<Void, Integer, String> {
    public final TaskCallback callback;
    public final SizedIterator<Bitmap> source;
    public final int fps;
    public final String outputPath;
    public final String name;

    public BaseEncodeTask(SizedIterator<Bitmap> source, int fps, TaskCallback<String> callback, String outputPath, String name) {
        this.callback = callback;
        this.source = source;
        this.fps = fps;
        this.outputPath = outputPath;
        this.name = name;
    }

    /**
     * Public wrapper so that collaborators such as encoder progress listeners can reach the
     * protected publishProgress; values arrive later in onProgressUpdate on the UI thread.
     */
    public void reportProgress(int p) {
        publishProgress(p);
    }

    @Override
    public void onPostExecute(String resultUrl) {
        if (resultUrl != null) {
            callback.onSuccess(resultUrl, name);
        } else {
            callback.onError("结果为空!");
        }
        // Runs after either outcome, so a caller gets onFinish once per delivered result.
        callback.onFinish(name);
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        if (values.length > 0) {
            Integer v = values[0];
            if (v != null && callback != null) {
                callback.onProgress(v.toString());
            }
        }
    }

    @Override
    public void onPreExecute() {
        callback.onStart();
    }
}
