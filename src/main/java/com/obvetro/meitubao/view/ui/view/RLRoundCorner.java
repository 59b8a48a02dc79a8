/*
 * A RelativeLayout whose corners are rounded by masking the drawn pixels with a rounded-rectangle
 * path, with an optional border and optional clipping. Each corner radius comes from XML
 * attributes and falls back to a shared radius. The path is rebuilt from the view's bounds and
 * padding on layout, on size change and before every draw. dispatchDraw first lets the children
 * draw, then applies the border and the corner mask over them. A software layer is forced because
 * the mask relies on PorterDuff transfer modes drawn onto the view's own pixels.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvetro.meitubao.R;

public class RLRoundCorner extends RelativeLayout{
	/**
	 * Eight values in the x/y pairs that Path.addRoundRect expects; setRadii overwrites them
	 * directly.
	 */
	public float[] cornerRadii = new float[8];
	public int cornerRadius;
	public Path clipPath;
	public RectF contentRect;
	public Paint paint;
	/**
	 * When true, draw also clips the background and everything else to the path, not just the
	 * masked children.
	 */
	public boolean clipContent;
	public int borderColor;
	public int borderWidth;

	public RLRoundCorner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RLRoundCorner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}
	
	public final void initAttributes(Context context, AttributeSet attrs) {

		TypedArray a = null;
		try {
			int topLeftRadius, bottomLeftRadius, topRightRadius, bottomRightRadius;
			a = context.obtainStyledAttributes(attrs, R.styleable.RLRoundCorner);
			borderColor = a.getColor(R.styleable.RLRoundCorner_rlBorderColor, Color.WHITE);
			borderWidth = a.getDimensionPixelSize(R.styleable.RLRoundCorner_rlBorderWidth, 0);
			clipContent = a.getBoolean(R.styleable.RLRoundCorner_rlClipContent, false);
			if (cornerRadius == 0){
				// When rlCornerRadius is absent, the radius defaults to 4 px.
				cornerRadius = a.getDimensionPixelSize(R.styleable.RLRoundCorner_rlCornerRadius, 4);
			}
			topLeftRadius = a.getDimensionPixelSize(R.styleable.RLRoundCorner_rlTopLeftRadius, cornerRadius);
			topRightRadius = a.getDimensionPixelSize(R.styleable.RLRoundCorner_rlTopRightRadius, cornerRadius);
			bottomLeftRadius = a.getDimensionPixelSize(R.styleable.RLRoundCorner_rlBottomLeftRadius, cornerRadius);
			bottomRightRadius = a.getDimensionPixelSize(R.styleable.RLRoundCorner_rlBottomRightRadius, cornerRadius);
			// Path.addRoundRect reads x/y pairs in the order top-left, top-right, bottom-right,
			// bottom-left.
			cornerRadii[0] = cornerRadii[1] = topLeftRadius;
			cornerRadii[2] = cornerRadii[3] = topRightRadius;
			cornerRadii[4] = cornerRadii[5] = bottomRightRadius;
			cornerRadii[6] = cornerRadii[7] = bottomLeftRadius;
		} finally {
			if (a != null) {
				a.recycle();
			}
		}

		clipPath = new Path();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		contentRect = new RectF();
		// The DST_OUT/DST_IN mask needs an offscreen software layer so it erases only this view's
		// pixels.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);

	}

	/**
	 * Applied after the children draw. From API 28 on, it erases the area outside the rounded path
	 * (the full rect minus the path); before that, DST_IN keeps only the pixels inside the path.
	 */
	public void drawRoundMask(Canvas canvas) {
		if (borderWidth > 0) {
			drawBorder(canvas);
		}

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1){
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			Path out = new Path();
			out.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
			out.op(clipPath, Path.Op.DIFFERENCE);
			canvas.drawPath(out, paint);
		}else{
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawPath(clipPath, paint);
		}
		paint.setXfermode(null);
	}

	/**
	 * The stroke is centered on the path, so its width is doubled: the outer half is later erased
	 * by the mask, which leaves borderWidth visible inside. The first pass clears the stroke area,
	 * then the second paints borderColor over it.
	 */
	public final void drawBorder(Canvas canvas) {
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2 * borderWidth);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(clipPath, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		paint.setColor(borderColor);
		canvas.drawPath(clipPath, paint);
	}

	/**
	 * Uses the child's padding against this layout's width and height. The callers all pass this,
	 * so the rect is the view's bounds inset by its own padding. A zero-sized view keeps the old
	 * path.
	 */
	public void updatePath(View child) {
		if (child.getWidth() == 0 || child.getHeight() == 0){
			return;
		}
		contentRect.set(child.getPaddingLeft(), child.getPaddingTop(),
				getWidth() - child.getPaddingRight(),
				getHeight() - child.getPaddingBottom()
		);
		clipPath.reset();
		clipPath.addRoundRect(contentRect, cornerRadii, Path.Direction.CW);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		// Re-forces the software layer in case a hardware canvas is supplied, since the mask
		// depends on it.
		if (canvas.isHardwareAccelerated()) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		int save = canvas.save();
		try {
			super.dispatchDraw(canvas);
			drawRoundMask(canvas);
		} finally {
			canvas.restoreToCount(save);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		updatePath(this);
		if (clipContent) {
			int save = canvas.save();
			try {
				canvas.clipPath(clipPath);
				super.draw(canvas);
			} finally {
				canvas.restoreToCount(save);
			}
		}else {
			super.draw(canvas);
		}

	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b){
		super.onLayout(changed, l, t, r, b);
		if (changed){
			updatePath(this);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updatePath(this);
	}

	/**
	 * Needs at least 8 values, in the same corner order as cornerRadii. The path is not rebuilt
	 * here, but the next draw, which invalidate triggers, calls updatePath.
	 */
	public void setRadii(float[] corners) {
		System.arraycopy(corners, 0, this.cornerRadii, 0, 8);
		invalidate();
	}

}
