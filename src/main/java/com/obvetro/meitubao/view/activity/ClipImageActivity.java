/*
 * Crops a picture to a fixed aspect ratio. A caller fills Builder and calls startForResult.
 * onCreate decodes the input downsampled and shows the centred crop, and confirm repeats the crop
 * on the thread pool, writes it with save and returns outputPath as "savePath". Cancel, or an
 * input that is missing or cannot be decoded, returns RESULT_CANCELED; a failed save keeps the
 * screen open with a toast.
 */
package com.obvetro.meitubao.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.ToastUtils;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Cuts the largest centred part of a picture with the aspect ratio aspectX:aspectY and writes it
 * as a PNG to outputPath. The result goes back under "savePath".
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent keys shared by Builder.startForResult and onCreate.
     */
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_INPUT_PATH = "inputPath";
    public static final String EXTRA_OUTPUT_PATH = "outputPath";
    /** Longest side the picture is decoded at. */
    public static final int MAX_SIDE = 2048;

    public int aspectX;
    public int aspectY;
    public String inputPath;
    public String outputPath;
    /**
     * The downsampled picture; the crop is worked out from it again for the preview and for the
     * save.
     */
    public Bitmap source;
    public ImageView imageView;
    /**
     * Blocks a second confirm until the background write has reported back.
     */
    public boolean saving = false;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Defaults to 1:1. The paths stay null unless set, and a null output path makes save return
     * false.
     */
    public static class Builder {
        public int aspectX = 1;
        public int aspectY = 1;
        public String inputPath;
        public String outputPath;

        public Builder aspectX(int aspectX) {
            this.aspectX = aspectX;
            return this;
        }

        public Builder aspectY(int aspectY) {
            this.aspectY = aspectY;
            return this;
        }

        public Builder inputPath(String inputPath) {
            this.inputPath = inputPath;
            return this;
        }

        public Builder outputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        public void startForResult(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ClipImageActivity.class);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            intent.putExtra(EXTRA_INPUT_PATH, inputPath);
            intent.putExtra(EXTRA_OUTPUT_PATH, outputPath);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        // Math.max(1, …) turns zero or negative ratios into 1, which keeps clip from dividing by
        // zero.
        aspectX = Math.max(1, getIntent().getIntExtra(EXTRA_ASPECT_X, 1));
        aspectY = Math.max(1, getIntent().getIntExtra(EXTRA_ASPECT_Y, 1));
        inputPath = getIntent().getStringExtra(EXTRA_INPUT_PATH);
        outputPath = getIntent().getStringExtra(EXTRA_OUTPUT_PATH);
        imageView = findViewById(R.id.iv_clip);
        findViewById(R.id.tv_clip_cancel).setOnClickListener(this);
        findViewById(R.id.tv_clip_confirm).setOnClickListener(this);

        // An empty path skips decoding and counts as a failed load.
        source = TextUtils.isEmpty(inputPath) ? null : decode(inputPath, MAX_SIDE);
        if (source == null) {
            ToastUtils.showToastInApp("图片加载失败~");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        imageView.setImageBitmap(clip(source, aspectX, aspectY));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_clip_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.tv_clip_confirm && !saving) {
            // Set before the work is queued, so a quick second tap does nothing.
            saving = true;
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final boolean saved = save(clip(source, aspectX, aspectY), outputPath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            saving = false;
                            if (saved) {
                                Intent data = new Intent();
                                data.putExtra("savePath", outputPath);
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                ToastUtils.showToastInApp("图片保存失败~");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * The largest centred rectangle of the bitmap whose sides keep the ratio aspectX:aspectY.
     * A 1000x1000 picture at 3:2 gives 1000x666 starting at y 167.
     */
    public static Bitmap clip(Bitmap bitmap, int aspectX, int aspectY) {
        // Tries the full width first and falls back to the full height when the ratio needs more
        // rows than exist. Example: 1600x900 at 1:1 gives clipHeight 1600, which is more than 900,
        // so the result is 900x900 starting at x 350. The long casts keep width times aspect from
        // overflowing int.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int clipWidth = width;
        int clipHeight = (int) ((long) width * aspectY / aspectX);
        if (clipHeight > height) {
            clipHeight = height;
            clipWidth = (int) ((long) height * aspectX / aspectY);
        }
        return Bitmap.createBitmap(bitmap, (width - clipWidth) / 2, (height - clipHeight) / 2, clipWidth, clipHeight);
    }

    /**
     * A bounds-only pass reads the size without pixels; unreadable files report no size and give
     * null. The sample doubles until the longest side divided by it is at most maxSide. Example:
     * 5000x3000 with 2048 gives 2500, then 1250, so the sample is 4.
     */
    public static Bitmap decode(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
            sample *= 2;
        }
        // New options, so the real decode runs without inJustDecodeBounds and with only the sample
        // size set.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns false for an empty path or any write error. Parent folders are created first, and
     * the PNG output is lossless, so the quality argument has no effect.
     */
    public static boolean save(Bitmap bitmap, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
