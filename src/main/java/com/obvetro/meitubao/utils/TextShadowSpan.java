/*
 * Character span that draws a shadow behind its text by setting a shadow layer on the TextPaint
 * each time its draw state is updated, with mPaint holding the shadow color.
 */
package com.obvetro.meitubao.utils;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public class TextShadowSpan extends CharacterStyle implements UpdateAppearance
{

	public final Paint mPaint = new Paint ();
	public float dx, dy, radius;

	public TextShadowSpan ( int shadowColor, float dx, float dy, float radius )
	{
		mPaint.setColor ( shadowColor );
		this.dx = dx;
		this.dy = dy;
		this.radius = radius;
		mPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
	}

	@Override
	public void updateDrawState (TextPaint paint )
	{
		paint.set ( paint );
		// A radius of 0 removes the shadow layer.
		paint.setShadowLayer ( radius, dx, dy, mPaint.getColor () );

	}


}
