/*
 * Applier for srcCompat: it resolves the id to an entry name and sets the matching resource on an
 * ImageView, choosing the loader by the kind of drawable currently shown.
 */
package com.obvetro.meitubao.nightmodel.attr.impl;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.obvetro.meitubao.nightmodel.attr.SkinAttrApplier;

public class SrcCompatAttrApplier extends SkinAttrApplier {

    public SrcCompatAttrApplier() {
        super("srcCompat");
    }

    @Override
    public void apply(View view, String attrValue) {
        if (TextUtils.isEmpty(attrValue)) return;
        if (view instanceof ImageView) {
            Drawable drawable;
            ImageView imageView = (ImageView) view;
            // If the current drawable's lowercased class name contains "vector", as with
            // VectorDrawableCompat, the new one is loaded through AppCompatResources, which can
            // inflate vector drawables. Otherwise, and when no drawable is set yet, the shared
            // drawable-then-color loader is used.
            if (imageView.getDrawable() != null) {
                String className = imageView.getDrawable().getClass().getName().toLowerCase();
                if (className.contains("vector")) {
                    int resId = view.getResources().getIdentifier(attrValue, "drawable", view.getContext().getPackageName());
                    drawable = AppCompatResources.getDrawable(view.getContext(), resId);
                } else {
                    drawable = loadDrawable(view.getContext(), attrValue);
                }
            } else {
                drawable = loadDrawable(view.getContext(), attrValue);
            }
            if (drawable == null) return;
            imageView.setImageDrawable(drawable);
        }
    }

    @Override
    public String resolveValue(String attrValue, Resources resources) {
        return resolveEntryName(attrValue, resources);
    }
}
