/*
 * Base for appliers that each handle the one attribute named in attrName. Subclasses map a raw
 * value to a string with resolveValue and use that string to set a resource on a view with apply.
 */
package com.obvetro.meitubao.nightmodel.attr;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class SkinAttrApplier {

    public String attrName;

    public SkinAttrApplier(String attrName) {
        this.attrName = attrName;
    }

    public Drawable loadDrawable(Context context, String resourceName) {
        Resources resources = context.getResources();
        Drawable drawable = null;
        // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) throws
        // NotFoundException. The same name is then tried as a color, and if both lookups fail the
        // result stays null.
        try {
            //获取资源ID
            int resId = resources.getIdentifier(resourceName, "drawable", context.getPackageName());
            //获取Drawable
            drawable = resources.getDrawable(resId);
        } catch (Resources.NotFoundException e) {
            try {
                int resId = resources.getIdentifier(resourceName, "color", context.getPackageName());
                drawable = resources.getDrawable(resId);
            } catch (Resources.NotFoundException ex) {
            }

        }
        return drawable;
    }

    public String getAttrName() {
        return attrName;
    }

    public abstract String resolveValue(String attrValue, Resources resources);

    public abstract void apply(View view, String attrValue);

    public String resolveEntryName(String attrValue, Resources resources) {
        // Expects a value such as "@2131230720": the first character is dropped, the rest is
        // parsed as an id, and that id's entry name is returned. "@0" gives null, and a
        // non-numeric rest throws NumberFormatException.
        int resId = Integer.parseInt(attrValue.substring(1));
        if (resId == 0) return null;
        return resources.getResourceEntryName(resId);
    }

}
