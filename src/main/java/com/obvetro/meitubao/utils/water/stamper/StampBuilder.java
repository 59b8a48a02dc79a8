package com.obvetro.meitubao.utils.water.stamper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 给图片加水印
 * <p>
 * start() draws the watermark image onto a copy of the source at the position and hands the
 * copy to the callback on the calling thread. The source is left unchanged.
 */
public class StampBuilder {

    public Bitmap source;
    public Bitmap watermark;
    public StampType type = StampType.IMAGE;
    public StampPosition position = new StampPosition(0, 0);
    public StampCallback callback;
    public int requestCode;

    public static StampBuilder create() {
        return new StampBuilder();
    }

    public StampBuilder source(Bitmap source) {
        this.source = source;
        return this;
    }

    public StampBuilder watermark(Bitmap watermark) {
        this.watermark = watermark;
        return this;
    }

    public StampBuilder type(StampType type) {
        this.type = type;
        return this;
    }

    public StampBuilder position(StampPosition position) {
        this.position = position;
        return this;
    }

    public StampBuilder callback(StampCallback callback) {
        this.callback = callback;
        return this;
    }

    public StampBuilder requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * @return the stamped copy, or null when the source or the mark is missing
     */
    public Bitmap start() {
        String failure = null;
        if (source == null || source.isRecycled()) {
            failure = "source bitmap missing";
        } else if (watermark == null || watermark.isRecycled()) {
            failure = "watermark bitmap missing";
        }
        if (failure != null) {
            if (callback != null) {
                callback.onFailure(failure, requestCode);
            }
            return null;
        }
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(watermark, position.x, position.y, new Paint(Paint.ANTI_ALIAS_FLAG));
        if (callback != null) {
            callback.onSuccess(result, requestCode);
        }
        return result;
    }
}
