/*
 * Applier for textColor: it resolves the id to an entry name and, on apply, sets the color
 * resource of that name on a TextView.
 */
package com.obvetro.meitubao.nightmodel.attr.impl;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvetro.meitubao.nightmodel.attr.SkinAttrApplier;

public class TextColorAttrApplier extends SkinAttrApplier {

    public TextColorAttrApplier() {
        super("textColor");
    }

    @Override
    public void apply(View view, String attrValue) {
        if (TextUtils.isEmpty(attrValue)) return;
        Resources resources = view.getResources();
        int resId = resources.getIdentifier(attrValue, "color", view.getContext().getPackageName());
        // An unknown color name gives id 0 and leaves the text color as it was. getColorStateList
        // also accepts a plain color and wraps it as a single-state list. The view is cast to
        // TextView without a check.
        if (resId != 0) {
            ColorStateList colorStateList = resources.getColorStateList(resId);
            if (colorStateList == null) return;
            ((TextView) view).setTextColor(colorStateList);
        }
    }

    @Override
    public String resolveValue(String attrValue, Resources resources) {
        return resolveEntryName(attrValue, resources);
    }
}
