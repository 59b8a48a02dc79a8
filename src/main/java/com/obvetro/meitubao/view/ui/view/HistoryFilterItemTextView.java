/*
 * A label TextView whose background drawable and text colour follow its selected state. The
 * constructor calls setSelected(false) so the unselected style is applied as soon as the view is
 * inflated.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.obvetro.meitubao.R;

public class HistoryFilterItemTextView extends AppCompatTextView {

    public HistoryFilterItemTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if (selected) {
            setBackgroundResource(R.drawable.bg_label_select);
            setTextColor(getContext().getResources().getColor(R.color.wathet));
        } else {
            setBackgroundResource(R.drawable.bg_label);
            setTextColor(getContext().getResources().getColor(R.color.black_unchanged));
        }
    }
}
