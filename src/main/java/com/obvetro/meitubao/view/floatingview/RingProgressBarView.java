/*
 * Draws a circular progress indicator: a filled disc, a full background ring around it, a rounded
 * progress arc starting at the top, and a centered text label. The constructor reads sizes and
 * colors from XML attributes, then builds the paints from those values. Progress and text are
 * shared fields that onDraw reads on every frame. setProgress animates the progress from its
 * current value to a parsed target, then shows the target as a percentage. A progress of -1 means
 * no arc is drawn.
 */
package com.obvetro.meitubao.view.floatingview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.forward.androids.utils.Util;
import com.obvetro.meitubao.R;

public class RingProgressBarView extends View {

    public Paint fillPaint;
    public Paint ringPaint;
    public Paint progressPaint;
    public Paint textPaint;
    public float radius;
    public float ringRadius;
    public float strokeWidth;
    public int circleColor;
    public int progressColor;
    public int ringColor;
    public int textColor;
    public float textSize;
    public String text;
    public int centerX;
    public int centerY;
    public float textHeight;
    public float textWidth;
    public ValueAnimator animator;
    public int maxProgress = 100;
    /**
     * A negative value hides the arc, because onDraw draws it only when progress is above zero.
     */
    public int progress = -1;
    public int minProgress = 0;
    public long animationDuration = 500;//动画时间



    /**
     * Attributes must load before initPaints, since every paint takes its color, stroke width or
     * text size from the fields loadAttributes sets.
     */
    public RingProgressBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
        initPaints();
    }

    public final Paint createPaint(Paint.Style style, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(style);
        paint.setColor(color);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Used for the ring and the progress arc, where the stroke width sets the ring's thickness.
     */
    public final Paint createStrokePaint(Paint.Style style, int color, float strokeWidth) {
        Paint paint = createPaint(style, color);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    /**
     * Only hiding is handled: the arc is cleared and the text size drops to zero so no text shows.
     * Passing true changes nothing.
     */
    public void setShowProgress(boolean isShowProgress) {
        if (!isShowProgress) {
            progress = -1;
            textPaint.setTextSize(0);
            invalidate();
        }
    }

    public final void loadAttributes(Context context, AttributeSet attributeSet) {
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attributeSet, R.styleable.RingProgressBarView, 0, 0);
        radius = typedArray.getDimension(R.styleable.RingProgressBarView_ringRadius, dpToPx(30));
        strokeWidth = typedArray.getDimension(R.styleable.RingProgressBarView_ringStrokeWidth, dpToPx(6));
        circleColor = typedArray.getColor(R.styleable.RingProgressBarView_ringCircleColor, Color.parseColor("#ffffff"));
        progressColor = typedArray.getColor(R.styleable.RingProgressBarView_ringProgressColor, Color.parseColor("#FF6059"));
        ringColor = typedArray.getColor(R.styleable.RingProgressBarView_ringColor, Color.parseColor("#E3E2E2"));
        textColor = typedArray.getColor(R.styleable.RingProgressBarView_ringTextColor, Color.parseColor("#2E3D45"));
        // The default text size follows the resolved radius, so a 30dp radius gives 10dp text.
        textSize = typedArray.getDimension(R.styleable.RingProgressBarView_ringTextSize, radius / 3);
        // A stroke is centered on its path, so adding half the stroke puts the ring's inner edge
        // on the disc's edge. With radius 30dp and stroke 6dp, ringRadius is 33dp and the ring
        // covers 30dp to 36dp.
        ringRadius = radius + strokeWidth / 2f;
        typedArray.recycle();
    }

    public final void initPaints() {
        fillPaint = createPaint(Paint.Style.FILL, circleColor);
        ringPaint = createStrokePaint(Paint.Style.STROKE, ringColor, strokeWidth);
        progressPaint = createStrokePaint(Paint.Style.STROKE, progressColor, strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint = createPaint(Paint.Style.FILL, textColor);
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // textHeight is measured once here from the initial text size. Later size changes in
        // setText and setProgress do not update it.
        textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    /**
     * 设置文字
     *
     * @param text 要显示的文字
     */
    public void setText(String text) {
        // This one status string fills the whole ring (100 of 100). Any other text hides the arc.
        if (text.equals("获取中")) {
            progress = 100;
        } else {
            progress = -1;
        }
        // The text size is reset and a redraw requested only when the text actually changes.
        if (TextUtils.isEmpty(this.text) || !this.text.equals(text)) {
            this.text = text;
            textSize = Util.dp2px(getContext(), 12.0F);
            textPaint.setTextSize(textSize);
            invalidate();
        }
    }


    /**
     * 应用主题颜色
     * @param context Context
     */
    public void applyThemeColors(Context context) {
        // Only the ring and text colors follow the theme. The fill and progress colors keep their
        // attribute values.
        ringColor = ContextCompat.getColor(context, R.color.blackE);
        textColor = ContextCompat.getColor(context, R.color.tv_color);
        ringPaint.setColor(ringColor);
        textPaint.setColor(textColor);
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the stored animator, if one is held, so it stops calling back into a detached
        // view.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        //画圆环和进度
        RectF rectF = new RectF();
        rectF.left = centerX - ringRadius;
        rectF.top = centerY - ringRadius;
        // This equals centerX + ringRadius, giving a square with sides of 2 * ringRadius around
        // the center.
        rectF.right = centerX - ringRadius + ringRadius * 2;
        rectF.bottom = centerY - ringRadius + ringRadius * 2;
        canvas.drawArc(rectF, 0, 360, false, ringPaint);
        if (progress > 0) {
            RectF progressRectF = new RectF();
            progressRectF.left = centerX - ringRadius;
            progressRectF.top = centerY - ringRadius;
            progressRectF.right = centerX - ringRadius + ringRadius * 2;
            progressRectF.bottom = centerY - ringRadius + ringRadius * 2;
            // The arc starts at -90 degrees (the top) and sweeps clockwise in proportion to
            // progress. For example, 25 of 100 sweeps 90 degrees.
            canvas.drawArc(progressRectF, -90, (float) progress / maxProgress * 360, false, progressPaint);
        }
        //画文字
        if (!TextUtils.isEmpty(text) && text.length() > 0) {
            textWidth = textPaint.measureText(text, 0, text.length());
            // The text is centered horizontally by its measured width. Shifting the baseline down
            // by a quarter of the line height roughly centers it vertically.
            canvas.drawText(text, centerX - textWidth / 2, centerY + textHeight / 4, textPaint);
        }
    }


    /**
     * 更新进度
     * @param progressStr 当前进度
     */
    public void setProgress(final String progressStr) {
        try {
            if(progressStr!=null&& !TextUtils.isEmpty(progressStr)){
                // The value is parsed as a long and then cast to int. Any text that is not a
                // number throws NumberFormatException, which the catch below swallows, leaving the
                // view unchanged.
                long l = Long.parseLong(progressStr);
                final int progressCurrentProgress = (int) l;
                // -2 clears the label and leaves the arc as it is.
                if (progressCurrentProgress == -2) {
                    text = "";
                    invalidate();
                } else {
                    if (progress != l) {
                        int currentProgress=progress;
                        // A hidden progress of -1 is animated from 0, so the arc grows from empty.
                        if (currentProgress < 0) {
                            currentProgress = 0;
                        }
                        ValueAnimator anim = ValueAnimator.ofInt(currentProgress, progressCurrentProgress);
                        anim.setDuration(animationDuration);
                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                progress = (Integer) animation.getAnimatedValue();
                                invalidate();
                            }
                        });
                        anim.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                // The label shows the percentage only after the animation ends. It
                                // also switches to 15dp, larger than the 12dp used by setText.
                                text = progressStr + "%";
                                textSize = Util.dp2px(getContext(), 15.0F);
                                textPaint.setTextSize(textSize);
                                invalidate();

                            }
                        });
                        anim.start();
                    }
                }
            }
        } catch (NumberFormatException e) {
        }

    }

    public int dpToPx(int dp) {
        // Converts using the display density and truncates to int, so 30dp at density 2.625 gives
        // 78px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 设置动画时间
     */
    public void setAnimationDuration(long animationDuration) {
        // Takes effect only for animations started by later setProgress calls.
        this.animationDuration = animationDuration;
    }


}
