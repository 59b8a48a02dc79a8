/*
 * Flow layout that places children left to right and wraps to a new row when the next one would
 * pass the width, with 20px gaps and 10px padding forced onto each child. onMeasure counts rows to
 * size the height; onLayout repeats the same wrap test to position children. When a child is still
 * too wide for a row on its own, onLayout clips its width and shortens TextView text with an
 * ellipsis.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class WrapView extends ViewGroup {
    public int paddingH = 10;
    public int paddingV = 10;
    public int spacingH = 20;
    public int spacingV = 20;

    public WrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int lng = getChildCount();
        int ww = r - l;
        int tw = 0;
        int th = spacingV;
        int totalCount = 1;
        for(int i=0;i<lng;i++){
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            tw += childWidth+spacingH;
            // A child that would end past ww - spacingH starts a new row, except the first child,
            // which stays on row 1 even when too wide.
            if(tw>ww-spacingH && i!=0){
                tw = childWidth+spacingH;
                totalCount++;
            }
            if(tw>ww-spacingH){//child需要开始省略了,取得省略条件
                if(child instanceof TextView){
                    TextView textView = (TextView) child;
                    // truncateLength is computed once and then reused for every later TextView
                    // that overflows.
                    if(truncateLength==0) {
                        int childText = textView.getText().toString().length();
                        int totalWidth = ww-spacingH-spacingH-paddingH*2;
                        // Estimates how many characters fit by scaling the text length by usable
                        // width over text width; e.g. 30 characters in a 620px child (600px of
                        // text) with a 400px view gives totalWidth 340 and 30*340/600 = 17, minus
                        // 1 leaves 16 characters before the ellipsis.
                        truncateLength = childText * (totalWidth) / (childWidth - paddingH*2);
                        truncateLength = truncateLength -1;  //设置省略号位置
                    }
                    textView.setText(textView.getText().toString().substring(0,truncateLength)+"...");//将字符串截取一下
                }
                // The child is clamped to the row width minus spacing on both sides, and its left
                // edge lands at spacingH.
                childWidth = ww-spacingH-spacingH;
                tw = ww-spacingH;
            }
            // The row bottom is (child height + spacing) times the row number, using the current
            // child's height; 40px children put row 2's bottom at 120 and its top at 80.
            th = (childHeight+spacingV)*totalCount;
            child.layout(tw-childWidth,th-childHeight,tw,th);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int ww = MeasureSpec.getSize(widthMeasureSpec);
        int allTw = 0;
        int allTh = 0;
        int totalCount = 1;
        int lng = getChildCount();

        for(int i=0;i<lng;i++){
            View child = getChildAt(i);
            child.setPadding(paddingH, paddingV,paddingH, paddingV);
            // A spec of 0 is UNSPECIFIED with size 0, so each child reports its natural size
            // without a width limit.
            child.measure(0,0);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            allTw += childWidth+spacingH;
            if(allTw>(ww-spacingH) && i!=0){//如果超出最大宽度,换行
                totalCount++;
                allTw = childWidth+spacingH;
            }
            allTh = (childHeight+spacingV)*totalCount;
        }
        // The height is the last row's bottom plus one more spacingV; the width is the spec size
        // whatever its mode.
        setMeasuredDimension(ww,allTh+spacingV);
    }

    public int truncateLength=0;
}
