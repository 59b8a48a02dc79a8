/*
 * Compound view that shows a count above a title taken from the myTitle XML attribute, plus a
 * badge for new additions. setNumber writes the count, in short form when large, and getText reads
 * it back as an integer. setAddNumber shows or hides the badge, and tapping the badge hides it and
 * opens the like history screen.
 */
package com.obvetro.meitubao.view.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvetro.meitubao.R;
import com.obvetro.meitubao.view.activity.LikeHistoryActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MyTextView extends LinearLayout {

    public String title;
    public TextView countText, titleText;
    public TextView addBadge ;

    public MyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyTextView);
        title = typedArray.getString(R.styleable.MyTextView_myTitle);
        typedArray.recycle();
        setView(context);
    }

    private void setView(final Context context) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_tv, this);

        countText = view.findViewById(R.id.tv1);
        titleText = view.findViewById(R.id.tv2);
        addBadge = findViewById(R.id.tv_add_concern);
        addBadge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The badge is hidden before navigating, so it stays gone on return until
                // setAddNumber is called with a positive count.
                addBadge.setVisibility(INVISIBLE);
                context.startActivity(new Intent(context, LikeHistoryActivity.class));
            }
        });
        // title is read in the constructor before setView runs; if the attribute is missing, the
        // title is null and the text is empty.
        titleText.setText(title);
    }

    public Integer getText() {
        if (TextUtils.isEmpty(countText.getText().toString())) {
            return 0;
        }
        // Expects a plain integer in countText, as setNumber writes for counts up to 10000; short
        // forms such as 1.2w are not parsed.
        return Integer.valueOf(countText.getText().toString());
    }

    @SuppressLint("SetTextI18n")
    public void setAddNumber(int number) {
      // Example: 150 shows 99+, 7 shows 7, and zero or a negative number hides the badge without
      // clearing its text.
      if(number > 99){
        addBadge.setVisibility(VISIBLE);
        addBadge.setText("99+");
      }else if(number > 0){
        addBadge.setVisibility(VISIBLE);
        addBadge.setText(number +"");
      }else{
        addBadge.setVisibility(INVISIBLE);
      }
    }

    public void setNumber(int i) {
        // Counts above 10000 are divided by 10000 and rounded to one decimal, so 12345 gives
        // 1.2345, formats as 1.2 and shows as 1.2w; exactly 10000 is shown as is.
        if (i > 10000) {
            // Locale.US makes the decimal separator a dot, so parseDouble can read the formatted
            // text back.
            DecimalFormat df1 = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
            double p1 = i >= 10000 ? i / (double) 10000 : i / (double) 1000;
            double p2 = Double.parseDouble(df1.format(p1));
            countText.setText(p2 + (i >= 10000 ? "w" : "k") + "");
        } else {
            countText.setText(i + "");
        }
    }
}
