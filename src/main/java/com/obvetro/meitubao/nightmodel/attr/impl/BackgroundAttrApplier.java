/*
 * Applier for the background attribute: it turns a raw id value into an entry name and, on apply,
 * sets the drawable or color of that name as the view's background.
 */
package com.obvetro.meitubao.nightmodel.attr.impl;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.obvetro.meitubao.nightmodel.attr.SkinAttrApplier;

public class BackgroundAttrApplier extends SkinAttrApplier {


    public BackgroundAttrApplier() {
        super("background");
    }

    @Override
    public String resolveValue(String attrValue, Resources resources) {
        return resolveEntryName(attrValue,resources);
    }


    @Override
    public void apply(View view, String attrValue) {
        // An empty name, or one with no drawable or color resource, leaves the current background
        // unchanged.
        if (TextUtils.isEmpty(attrValue)) return;
        Drawable drawable = loadDrawable(view.getContext(), attrValue);
        if (drawable == null) return;
        view.setBackgroundDrawable(drawable);
    }
}
