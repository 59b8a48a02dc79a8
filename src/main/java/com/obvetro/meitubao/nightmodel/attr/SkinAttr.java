/*
 * Pairs a value with its applier; apply passes the field attrName to the applier as its attrValue
 * argument.
 */
package com.obvetro.meitubao.nightmodel.attr;

import android.view.View;

public class SkinAttr {
    public String attrName;
    public SkinAttrApplier applier;

    public SkinAttr(String attrName, SkinAttrApplier applier) {
        this.attrName = attrName;
        this.applier = applier;
    }

    public void apply(View view) {
        applier.apply(view, attrName);
    }

}
