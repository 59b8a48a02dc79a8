/*
 * Applier for a style attribute: on apply, it looks the value up as a style resource and sets it
 * as a TextView's text appearance.
 */
package com.obvetro.meitubao.nightmodel.attr.impl;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvetro.meitubao.nightmodel.attr.SkinAttrApplier;

public class TextStyleAttrApplier extends SkinAttrApplier {

    public TextStyleAttrApplier() {
        super("style");
    }

    @Override
    public void apply(View view, String attrValue) {
        if (TextUtils.isEmpty(attrValue)) return;
        if (view instanceof TextView) {
            int textStyleId = view.getResources().getIdentifier(attrValue, "style", view.getContext().getPackageName());
            ((TextView) view).setTextAppearance(textStyleId);
        }
    }

    @Override
    public String resolveValue(String attrValue, Resources resources) {
        // Only drops the first character, so "@2131820800" becomes "2131820800"; no name lookup
        // happens here.
        return attrValue.substring(1);
    }

}
