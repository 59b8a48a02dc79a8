/*
 * Compound view that inflates a fixed layout into itself and shows a reward line: a text field
 * with an optional label followed by "+number", and an icon chosen by a numeric type. It is built
 * in code or from XML, and then bind fills both parts.
 */
package com.obvetro.meitubao.view.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;

public class ImageTextView extends LinearLayout {

    public TextView numberText;
    public ImageView iconView;
    public Context context;

    public ImageTextView(Context context) {
        super(context);
        setView(context);
    }

    public ImageTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setView(context);
    }

    private void setView(Context context) {
        this.context = context;
        // Inflating with this view as root attaches the layout's children directly, so
        // findViewById on the returned view finds them.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_tv_image, this);

        numberText = view.findViewById(R.id.tv1);
        iconView = view.findViewById(R.id.iv);

    }

    @SuppressLint("SetTextI18n")
    public void bind(int type,int number, String text) {
        // Example: text "Points" and number 5 give "Points+5"; a null or empty text gives just
        // "+5".
        if(!TextUtils.isEmpty(text)){
            numberText.setText(text+"+"+number);
        }else{
            numberText.setText( "+"+number);
        }
        // Types other than 0, 1 or 2 leave the icon unchanged, so the view keeps whatever image it
        // showed before.
        switch (type){
            case 0:
                iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.iv_huoyuedu));
                break;
            case 1:
                iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.iv_add_integral3));
                break;
            case 2:
                iconView.setImageDrawable(context.getResources().getDrawable(R.mipmap.iv_box_raffle));
                break;
        }
    }

}
