// Stand-in for ColorPickerPopup (top.defaults.colorpicker), which no registry serves. A popup with
// a hue/saturation field, optional brightness and alpha bars, a preview of the colour (with its
// hex value when asked) and cancel/OK; OK hands the colour to the observer.
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Builds a vertical layout in which the touch field and the optional brightness and alpha bars all
 * write into one shared HSV array and alpha cell. Each change re-runs a single update that
 * repaints the preview and the hex text, and OK turns that same state into the colour passed to
 * the observer.
 */
public class ColorPickerPopup {
    private final Context context;
    private final int initialColor;
    private final boolean enableBrightness;
    private final boolean enableAlpha;
    private final String okTitle;
    private final String cancelTitle;
    private final boolean showIndicator;
    private final boolean showValue;

    private ColorPickerPopup(Builder builder) {
        context = builder.context;
        initialColor = builder.initialColor;
        enableBrightness = builder.enableBrightness;
        enableAlpha = builder.enableAlpha;
        okTitle = builder.okTitle;
        cancelTitle = builder.cancelTitle;
        showIndicator = builder.showIndicator;
        showValue = builder.showValue;
    }

    /** Opens the popup in the middle of the parent's window. */
    public void show(View parent, final ColorPickerObserver observer) {
        final float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        final int[] alpha = {Color.alpha(initialColor)};
        int pad = dp(12);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        final View preview = new View(context);
        final TextView value = new TextView(context);
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                int color = Color.HSVToColor(alpha[0], hsv);
                preview.setBackgroundColor(color);
                value.setText(String.format("#%08X", color));
            }
        };
        final HueSaturationView field = new HueSaturationView(context, hsv, showIndicator, update);
        root.addView(field, new LinearLayout.LayoutParams(dp(240), dp(160)));
        if (enableBrightness) {
            root.addView(bar(Math.round(hsv[2] * 255), new Setter() {
                @Override
                public void set(int progress) {
                    hsv[2] = progress / 255f;
                    update.run();
                }
            }));
        }
        if (enableAlpha) {
            root.addView(bar(alpha[0], new Setter() {
                @Override
                public void set(int progress) {
                    alpha[0] = progress;
                    update.run();
                }
            }));
        }
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER_VERTICAL);
        footer.addView(preview, new LinearLayout.LayoutParams(dp(32), dp(32)));
        value.setPadding(pad, 0, pad, 0);
        value.setVisibility(showValue ? View.VISIBLE : View.INVISIBLE);
        footer.addView(value, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView cancel = button(cancelTitle);
        TextView ok = button(okTitle);
        footer.addView(cancel);
        footer.addView(ok);
        root.addView(footer);
        update.run();

        final PopupWindow popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                observer.onColorPicked(Color.HSVToColor(alpha[0], hsv));
            }
        });
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * The brightness and alpha bars here are stock SeekBars running from 0 to 255 with no colour
     * gradient, unlike the library's own slider views, which paint a gradient of the current
     * colour.
     */
    private SeekBar bar(int progress, final Setter setter) {
        SeekBar bar = new SeekBar(context);
        bar.setMax(255);
        bar.setProgress(progress);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setter.set(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return bar;
    }

    private TextView button(String title) {
        TextView button = new TextView(context);
        button.setText(title);
        button.setTextColor(Color.BLACK);
        button.setPadding(dp(12), dp(8), dp(12), dp(8));
        return button;
    }

    private int dp(int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private interface Setter {
        void set(int progress);
    }

    /** Hue from left to right, saturation from top to bottom; a touch picks both. */
    private static class HueSaturationView extends View {
        private final float[] hsv;
        private final boolean showIndicator;
        private final Runnable onChange;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        HueSaturationView(Context context, float[] hsv, boolean showIndicator, Runnable onChange) {
            super(context);
            this.hsv = hsv;
            this.showIndicator = showIndicator;
            this.onChange = onChange;
        }

        /**
         * In this stub the field is a plain rectangle, with hue running across and saturation
         * falling downwards. The library instead draws a round colour wheel, where hue follows the
         * angle and saturation the distance from the centre.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            int[] hues = new int[7];
            for (int n = 0; n < hues.length; n++) {
                hues[n] = Color.HSVToColor(new float[]{n * 60f, 1f, 1f});
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(new LinearGradient(0, 0, getWidth(), 0, hues, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setShader(new LinearGradient(0, 0, 0, getHeight(), Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setShader(null);
            if (showIndicator) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(hsv[0] / 360f * getWidth(), (1f - hsv[1]) * getHeight(), 12, paint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = Math.max(0, Math.min(getWidth(), event.getX()));
            float y = Math.max(0, Math.min(getHeight(), event.getY()));
            hsv[0] = getWidth() == 0 ? 0 : Math.min(359.9f, x / getWidth() * 360f);
            hsv[1] = getHeight() == 0 ? 0 : 1f - y / getHeight();
            invalidate();
            onChange.run();
            return true;
        }
    }

    public static class Builder {
        private final Context context;
        private int initialColor = Color.MAGENTA;
        private boolean enableBrightness = true;
        private boolean enableAlpha;
        private String okTitle = "OK";
        private String cancelTitle = "Cancel";
        private boolean showIndicator = true;
        private boolean showValue = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initialColor(int color) {
            initialColor = color;
            return this;
        }

        public Builder enableBrightness(boolean enable) {
            enableBrightness = enable;
            return this;
        }

        public Builder enableAlpha(boolean enable) {
            enableAlpha = enable;
            return this;
        }

        public Builder okTitle(String title) {
            okTitle = title;
            return this;
        }

        public Builder cancelTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder showIndicator(boolean show) {
            showIndicator = show;
            return this;
        }

        public Builder showValue(boolean show) {
            showValue = show;
            return this;
        }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }

    public abstract static class ColorPickerObserver {
        public abstract void onColorPicked(int color);
    }
}
