/*
 * A selectable tile that inflates a layout with a border, a picture, a label and a check icon. It
 * mirrors one selected flag onto the border and icon views and onto the label color.
 * setSelected(false) runs in the constructor after the child views are found, so each tile starts
 * in the normal style.
 */
package com.obvetro.meitubao.view.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvetro.meitubao.R;

public class RepairSelectView extends FrameLayout {

    public final ConstraintLayout borderLayout;
    public final ImageView picView;
    public final TextView textView;
    public final ImageView selectIcon;
    public boolean selected = false;
    public Context context;

    public RepairSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflating with this as root attaches the layout's views under this FrameLayout, so the
        // lookups below search those children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_repair_select_box, this);
        borderLayout = view.findViewById(R.id.ctl_border);
        picView = view.findViewById(R.id.iv_pic);
        textView = view.findViewById(R.id.tv);
        selectIcon = view.findViewById(R.id.iv_select);

        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        // super.setSelected is not called. The flag here and the two child views carry the
        // selected state.
        this.selected = selected;

        borderLayout.setSelected(selected);
        selectIcon.setSelected(selected);
        if (selected) {
            // The label switches between the repair_box_selected and repair_box_normal color
            // resources.
            textView.setTextColor(context.getResources().getColor(R.color.repair_box_selected));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.repair_box_normal));
        }
    }

    @Override
    public boolean isSelected() {
        // This returns the field set by setSelected rather than the View's built-in state.
        return selected;
    }

    public void setPic(int resId) {
        picView.setImageResource(resId);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
