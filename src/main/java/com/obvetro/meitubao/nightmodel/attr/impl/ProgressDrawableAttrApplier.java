/*
 * Applier for progressDrawable: it resolves the attribute's id to an entry name and, on apply,
 * sets the drawable or color resource of that name as the bar's progress drawable.
 */
package com.obvetro.meitubao.nightmodel.attr.impl;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.obvetro.meitubao.nightmodel.attr.SkinAttrApplier;

public class ProgressDrawableAttrApplier extends SkinAttrApplier {

    public ProgressDrawableAttrApplier() {
        super("progressDrawable");
    }

    @Override
    public void apply(View view, String attrValue) {
        if (TextUtils.isEmpty(attrValue)) return;
        // The view is later cast to ProgressBar without a check, so any other view type throws
        // ClassCastException.
        Drawable drawable = loadDrawable(view.getContext(), attrValue);
        if (drawable == null) return;
        ((ProgressBar) view).setProgressDrawable(drawable);
    }

    @Override
    public String resolveValue(String attrValue, Resources resources) {
        return resolveEntryName(attrValue, resources);
    }
}
