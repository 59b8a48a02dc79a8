/*
 * Applier for tint: it resolves the id to an entry name and, on apply, tints an ImageView with the
 * color resource of that name.
 */
package com.obvetro.meitubao.nightmodel.attr.impl;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obvetro.meitubao.nightmodel.attr.SkinAttrApplier;

public class TintAttrApplier extends SkinAttrApplier {

    public TintAttrApplier() {
        super("tint");
    }

    @Override
    public void apply(View view, String attrValue) {
        if (TextUtils.isEmpty(attrValue)) return;
        Resources resources = view.getResources();
        int resId = resources.getIdentifier(attrValue, "color", view.getContext().getPackageName());
        // Unknown color names give id 0 and are skipped. Otherwise the view is cast to ImageView
        // without a check and given a flat color filter.
        if (resId != 0) {
            ((ImageView) view).setColorFilter(resources.getColor(resId));
        }
    }

    @Override
    public String resolveValue(String attrValue, Resources resources) {
        return resolveEntryName(attrValue, resources);
    }
}
