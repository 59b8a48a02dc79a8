/*
 * Runs a FrameEncoder over the source in the background, writing to the output file. The task acts
 * as the encoder's progress listener and forwards each percentage through reportProgress. The
 * static helpers build and execute a task, and turn any exception thrown while doing so into
 * callback.onError.
 */
package com.obvetro.meitubao.creator.task;

import android.graphics.Bitmap;

import com.obvetro.meitubao.creator.ProgressListener;
import com.obvetro.meitubao.creator.SizedIterator;
import com.obvetro.meitubao.creator.encoder.FrameEncoder;
import com.obvetro.meitubao.creator.handler.TaskCallback;

import java.io.File;

public class EncodeTask extends BaseEncodeTask implements ProgressListener{
    public final int quality;
    public String label;
    public EncodeTask(SizedIterator<Bitmap> source, int fps , TaskCallback<String> callback, String outputPath, int quality,String label) {
        // The label serves as both the base task's name, which is passed to onSuccess and
        // onFinish, and this class's own label field.
        super(source,fps,callback,outputPath,label);
        this.quality = quality;
        this.label = label;
    }

    public static void start(SizedIterator<Bitmap> source, int fps, TaskCallback callback, String outputPath, int quality,String label){
        try {
            new EncodeTask(source,fps,callback, outputPath, quality, label).execute();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e.getMessage());
        }
    }

    public static void startDefault(SizedIterator<Bitmap> source, int fps , TaskCallback callback, String outputPath,String label){
        // Same as start with quality 0.
        start(source,fps,callback,outputPath,0,label);
    }

    @Override
    public void onProgress(int p) {
        reportProgress(p);
    }

    @Override
    public String doInBackground(Void... voids) {
        FrameEncoder frameEncoder = new FrameEncoder(this.source, this.fps, new File(this.outputPath), quality, this);
        frameEncoder.encode();
        // The path is returned whenever encode returns normally, so onPostExecute always reports
        // success with it.
        return this.outputPath;
    }
}
