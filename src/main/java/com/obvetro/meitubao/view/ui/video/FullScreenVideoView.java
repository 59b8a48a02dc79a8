/*
 * Measures a VideoView so it keeps the aspect ratio held in videoWidth and videoHeight by
 * shrinking one side of the space the parent offers. Both values must be set through the setters
 * before a measure pass. While either is zero, the view keeps the size from getDefaultSize.
 */
package com.obvetro.meitubao.view.ui.video;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {
	public int videoWidth;
	public int videoHeight;

	public Path path = new Path();
	public RectF rect = new RectF();

	public FullScreenVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize returns the spec's size for AT_MOST and EXACTLY, and falls back to the
		// video size only for UNSPECIFIED.
		int width = getDefaultSize(videoWidth, widthMeasureSpec);
		int height = getDefaultSize(videoHeight, heightMeasureSpec);
		//如果视频长宽有效
		if (videoWidth > 0 && videoHeight > 0) {
			//如果当前视频高度/当前视频宽度 小于 屏幕高度/屏幕宽度
			if ( videoWidth * height  > width * videoHeight ) {
				//就以宽度为基准
				//那么，视频高度为：视频高度*(屏幕宽度/视频宽度)
				height = width * videoHeight / videoWidth;
			} else if ( videoWidth * height  < width * videoHeight ) {
				//如果当前视频高度/当前视频宽度 大于 屏幕高度/屏幕宽度
				//就以高度为基准
				//那么，视频宽度为：视频宽度*（屏幕高度/视频高度）
				width = height * videoWidth / videoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	public final void init() {

	}

	public int getVideoHeight() {
		return videoHeight;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public void setVideoHeight(int videoHeight) {
		this.videoHeight = videoHeight;
	}

	public void setVideoWidth(int videoWidth) {
		this.videoWidth = videoWidth;
	}
}
