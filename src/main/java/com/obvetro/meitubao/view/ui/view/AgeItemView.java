/*
 * A selectable tile that inflates view_age_item and shows an image with a label. It also has a
 * border that is visible only while the tile is selected, and a video icon whose image, visibility
 * and click callback callers set. Taps on the icon are forwarded to the single VideoClickListener,
 * if one has been given. All state changes go through setContent, setSelect and the setVideoImag
 * methods, and none of them depend on each other's order.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.utils.networkutil.AppTu;

public class AgeItemView extends FrameLayout {
    public final ImageView imageView;
    public final TextView textView;
    public final View rootView;

    public final View borderView;
    public ImageView videoImageView;

    /**
     * Null until setVideoImagClickListener is called. A later call replaces the earlier listener.
     */
    public VideoClickListener videoClickListener;

    public AgeItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_age_item, this);

        rootView = findViewById(R.id.rootView);
        imageView = findViewById(R.id.iv);
        textView = findViewById(R.id.tv);
        videoImageView = findViewById(R.id.iv_video);
        // The field is read at click time, so a listener set after construction still receives
        // taps. With no listener, the tap is ignored.
        videoImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(videoClickListener != null){
                    videoClickListener.onVideoClick();
                }
            }
        });
        borderView = findViewById(R.id.view_border);
    }

    public void setContent(int resId, String text) {
        imageView.setImageResource(resId);
        textView.setText(text);
    }

    /**
     * The selected flag goes on the root view so selector drawables in the layout can react. GONE
     * also removes the border from layout, so it takes no space when unselected.
     */
    public void setSelect(boolean isSelect) {
        rootView.setSelected(isSelect);
        if (isSelect) {
            borderView.setVisibility(VISIBLE);
        } else {
            borderView.setVisibility(GONE);
        }
    }

    /**
     * 是否显示视频图片
     */
    public void setVideoImagDisplay(boolean isDisplay){
        if(isDisplay){
            videoImageView.setVisibility(VISIBLE);
        }
        else{
            videoImageView.setVisibility(GONE);
        }
    }

    /**
     * Only the icon image changes: age_video_pay when enabled, age_video_stop otherwise.
     * Visibility and clickability are left as they are.
     */
    public void setVideoImagStatus(boolean isEnable){
        if(isEnable){
            videoImageView.setImageDrawable(AppTu.getInstance().getResources().getDrawable(R.drawable.age_video_pay));
        }
        else{
            videoImageView.setImageDrawable(AppTu.getInstance().getResources().getDrawable(R.drawable.age_video_stop));
        }
    }

    public void setVideoImagClickListener(VideoClickListener listener){
        this.videoClickListener = listener;
    }

    public interface VideoClickListener{
        void onVideoClick();
    }
}
