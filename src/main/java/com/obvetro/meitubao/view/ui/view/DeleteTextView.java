/*
 * A text view that draws the delete_pic2 image just after its text, on the first line. The image
 * is loaded and positioned on every draw. save and restore wrap the translation so nothing drawn
 * later is shifted.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.networkutil.AppTu;

public class DeleteTextView extends AppCompatTextView {

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();												//保存画布

        Drawable drawable = AppTu.getInstance().getResources().getDrawable(R.mipmap.delete_pic2);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();
        float textWidth = getPaint().measureText(getText().toString());
        // Capping at the measured width keeps the icon inside the view when the text is wider than
        // the view.
        float drawTextWidth = textWidth < getMeasuredWidth() ? textWidth:getMeasuredWidth();
        // Half the height that the first line does not fill, which is where that line's top would
        // sit if it were centred vertically.
        int yTextSize = (getHeight()+getLayout().getLineTop(0)-getLayout().getLineBottom(0))/2;

        // The x offset places the icon half its own width past the end of the text. The scroll
        // offsets move the icon together with scrolled content.
        canvas.translate(
                getScrollX() + getLayout().getParagraphLeft(0) + drawTextWidth + drawableWidth / 2,
                getScrollY() + getPaddingTop() + getCompoundPaddingTop() + yTextSize - drawableHeight / 2);						//平移画布
        drawable.draw(canvas);

        canvas.restore();

    }

    public DeleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
