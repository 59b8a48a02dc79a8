/*
 * Holds a view softly together with its night attributes. applyAttrs sets each attribute on the
 * view in list order and does nothing once the view has been collected.
 */
package com.obvetro.meitubao.nightmodel.attr;

import android.view.View;

import java.lang.ref.SoftReference;
import java.util.List;

public class SkinView {
    public SoftReference<View> viewRef;
    public List<SkinAttr> attrs;

    public SkinView(View view, List<SkinAttr> attrs) {
        viewRef = new SoftReference<>(view);
        this.attrs = attrs;
    }

    public void applyAttrs() {
        if (viewRef == null) return;
        View view = viewRef.get();
        if (view == null) return;
        for (SkinAttr attr : attrs) {
            attr.apply(view);
        }
    }
}
