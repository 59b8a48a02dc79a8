/*
 * Collects a target view, a dimming alpha, a highlight padding and corner in dp, a listener and
 * tip styles; createGuide() makes a Guide that reads them when shown. show() measures the target
 * in the activity content's coordinates, builds an overlay that dims everything but a clear hole
 * round the target, places each style's tip below the hole and adds the overlay over the content.
 * The overlay consumes every touch, and lifting the finger removes it through dismiss(). Only the
 * first style decides the highlight's shape.
 */
package com.obvetro.meitubao.view.ui.view.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a one-screen guide: the window is dimmed except a highlight round the target view, and
 * each added style puts its tip under the highlight. A tap anywhere dismisses it.
 */
public class GuideBuilder {

    public interface GuideBuilderListener {
        void onShown();

        void onDismiss();
    }

    public View targetView;
    public int alpha = 150;
    public int highTargetCorner;
    public int highTargetPadding;
    public GuideBuilderListener listener;
    public final List<GuideStyle> styles = new ArrayList<>();

    public GuideBuilder setTargetView(View view) {
        targetView = view;
        return this;
    }

    /** Dimming of the rest of the window, 0 to 255. */
    public GuideBuilder setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /** Corner radius of the highlight, in dp. */
    public GuideBuilder setHighTargetCorner(int corner) {
        highTargetCorner = corner;
        return this;
    }

    /** Space between the target and the highlight edge, in dp. */
    public GuideBuilder setHighTargetPadding(int padding) {
        highTargetPadding = padding;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(GuideBuilderListener listener) {
        this.listener = listener;
        return this;
    }

    public GuideBuilder addComponent(GuideStyle style) {
        styles.add(style);
        return this;
    }

    public Guide createGuide() {
        return new Guide(this);
    }

    /**
     * The guide overlay, shown over an activity's content.
     */
    public static class Guide {
        private final GuideBuilder builder;
        private FrameLayout overlay;

        Guide(GuideBuilder builder) {
            this.builder = builder;
        }

        public void show(Activity activity) {
            final ViewGroup content = activity.findViewById(android.R.id.content);
            // Both positions are window coordinates, so subtracting the content's origin puts the
            // target in the overlay's coordinates; e.g. a target at (40, 300) in content at (0,
            // 80) starts at (40, 220) before padding.
            int[] origin = new int[2];
            content.getLocationInWindow(origin);
            int[] loc = new int[2];
            builder.targetView.getLocationInWindow(loc);
            // The padding widens the highlight on every side; 8 dp at density 2 adds 16 px.
            float pad = DensityUtil.dp2px(activity, builder.highTargetPadding);
            RectF highlight = new RectF(loc[0] - origin[0] - pad, loc[1] - origin[1] - pad,
                    loc[0] - origin[0] + builder.targetView.getWidth() + pad,
                    loc[1] - origin[1] + builder.targetView.getHeight() + pad);
            int shape = builder.styles.isEmpty() ? 0 : builder.styles.get(0).getHighlightShape();
            overlay = new Overlay(activity, highlight, shape, DensityUtil.dp2px(activity, builder.highTargetCorner), builder.alpha);
            LayoutInflater inflater = LayoutInflater.from(activity);
            for (GuideStyle style : builder.styles) {
                View tip = style.createTipView(inflater);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Tips hang from the highlight's bottom-left corner, moved by the style's offsets
                // in dp, with its top margin added downwards.
                lp.leftMargin = (int) highlight.left + DensityUtil.dp2px(activity, style.getTipOffsetX());
                lp.topMargin = (int) highlight.bottom + DensityUtil.dp2px(activity, style.getTipOffsetY() + style.getTipMarginTop());
                overlay.addView(tip, lp);
            }
            // Returning true consumes every touch, so nothing under the overlay reacts while the
            // guide shows; only the final up dismisses it.
            overlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        dismiss();
                    }
                    return true;
                }
            });
            // Filling the content view keeps the overlay's origin the same as the one the
            // highlight was measured from.
            content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (builder.listener != null) {
                builder.listener.onShown();
            }
        }

        public void dismiss() {
            // Dismissing twice, or before show(), does nothing and does not call onDismiss again.
            if (overlay == null || overlay.getParent() == null) {
                return;
            }
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            overlay = null;
            if (builder.listener != null) {
                builder.listener.onDismiss();
            }
        }
    }

    private static class Overlay extends FrameLayout {
        private final RectF highlight;
        private final int shape;
        private final float corner;
        private final Paint dimPaint = new Paint();
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Overlay(Context context, RectF highlight, int shape, float corner, int alpha) {
            super(context);
            this.highlight = highlight;
            this.shape = shape;
            this.corner = corner;
            // A FrameLayout skips onDraw by default, so drawing is turned on for the dim and the
            // hole.
            setWillNotDraw(false);
            // A software layer gives the CLEAR paint its own layer to clear, so the hole shows the
            // content below rather than black.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            dimPaint.setColor(Color.argb(alpha, 0, 0, 0));
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
            // The circle's diameter is the highlight's longer side, so it reaches past the shorter
            // sides; e.g. a 200 by 100 highlight gives radius 100 round its centre.
            if (shape == GuideStyle.SHAPE_CIRCLE) {
                canvas.drawCircle(highlight.centerX(), highlight.centerY(),
                        Math.max(highlight.width(), highlight.height()) / 2, clearPaint);
            } else {
                // The corner radius was already turned into pixels by show().
                canvas.drawRoundRect(highlight, corner, corner, clearPaint);
            }
        }
    }
}
