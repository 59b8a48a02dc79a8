/*
 * Applier for src: it resolves the id to an entry name and, on apply, loads that name as a
 * drawable or else a color and sets it as the image.
 */
package com.obvetro.meitubao.nightmodel.attr.impl;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obvetro.meitubao.nightmodel.attr.SkinAttrApplier;

public class SrcAttrApplier extends SkinAttrApplier {
    public SrcAttrApplier() {
        super("src");
    }

    @Override
    public void apply(View view, String attrValue) {
        if (TextUtils.isEmpty(attrValue)) return;
        // Views that are not ImageView are skipped quietly instead of being cast.
        if (view instanceof ImageView) {
            Drawable drawable = loadDrawable(view.getContext(), attrValue);
            if (drawable == null) return;
            ((ImageView) view).setImageDrawable(drawable);
        }
    }

    @Override
    public String resolveValue(String attrValue, Resources resources) {
        return resolveEntryName(attrValue, resources);
    }

}
