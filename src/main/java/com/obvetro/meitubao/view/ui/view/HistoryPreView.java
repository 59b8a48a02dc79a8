/*
 * A preview tile that inflates view_history_preview into itself and keeps the image view, hint
 * text view and image container it contains. Selection is passed on to the container and switches
 * the hint's text colour, and setImage and setText fill in the content.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;

public class HistoryPreView extends FrameLayout {

    public final ImageView imageView;
    public final TextView hintView;
    public final FrameLayout container;

    public HistoryPreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_history_preview, this);
        container = findViewById(R.id.fl_iv);
        imageView = findViewById(R.id.iv);
        hintView = findViewById(R.id.tv_hint);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The container receives the same selected state, so any state-dependent drawable it uses
        // changes along with this view.
        container.setSelected(selected);
        if (selected){
            hintView.setTextColor(0xFFEFD252);
        } else {
            hintView.setTextColor(0xFF999999);
        }
    }

    public void setImage(Bitmap bitmap) {
        // A null bitmap is ignored, so the previous image stays shown.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void setText(String text) {
        hintView.setText(text);
    }
}
