/*
 * Maps view attribute names to skin appliers and turns the attributes of an inflated view into
 * SkinAttr entries for night-mode switching. A static block fills the shared handlers map once at
 * class load, keyed by each applier's own getAttrName(). collectNightAttrs scans every
 * AttributeSet among its arguments and looks each attribute name up through getHandler. It keeps
 * only attributes whose value is a resource reference, pairing the name the applier resolves
 * against the night Resources with that applier.
 */
package com.obvetro.meitubao.nightmodel.utils;

import android.content.res.Resources;
import android.util.AttributeSet;

import com.obvetro.meitubao.nightmodel.attr.SkinAttr;
import com.obvetro.meitubao.nightmodel.attr.SkinAttrApplier;
import com.obvetro.meitubao.nightmodel.attr.impl.BackgroundAttrApplier;
import com.obvetro.meitubao.nightmodel.attr.impl.ProgressDrawableAttrApplier;
import com.obvetro.meitubao.nightmodel.attr.impl.SrcAttrApplier;
import com.obvetro.meitubao.nightmodel.attr.impl.SrcCompatAttrApplier;
import com.obvetro.meitubao.nightmodel.attr.impl.TextColorAttrApplier;
import com.obvetro.meitubao.nightmodel.attr.impl.TextStyleAttrApplier;
import com.obvetro.meitubao.nightmodel.attr.impl.TintAttrApplier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 皮肤资源属性收集工具类
 */
public class NightAttrUtils {

    /**
     * Shared, public and mutable; keys come from getAttrName(), so if two appliers reported the
     * same name only the later put would stay registered.
     */
    public static HashMap<String, SkinAttrApplier> handlers = new HashMap<>();

    static {
        // 背景属性的应用器
        SkinAttrApplier background = new BackgroundAttrApplier();
        handlers.put(background.getAttrName(), background);

        // src属性应用器
        SkinAttrApplier src = new SrcAttrApplier();
        handlers.put(src.getAttrName(), src);

        // srcCompat属性应用器
        SkinAttrApplier srcCompat = new SrcCompatAttrApplier();
        handlers.put(srcCompat.getAttrName(), srcCompat);

        // progress drawable属性
        SkinAttrApplier progress = new ProgressDrawableAttrApplier();
        handlers.put(progress.getAttrName(), progress);

        // 文字颜色属性
        SkinAttrApplier textColor = new TextColorAttrApplier();
        handlers.put(textColor.getAttrName(), textColor);

        // 文字风格属性
        SkinAttrApplier textStyle = new TextStyleAttrApplier();
        handlers.put(textStyle.getAttrName(), textStyle);

        // tint属性应用器
        SkinAttrApplier tint = new TintAttrApplier();
        handlers.put(tint.getAttrName(), tint);

    }

    /**
     * 收集皮肤属性资源项目
     *
     * @param attr           view属性资源
     * @param skinResources 夜间模式资源对象
     * @return 皮肤属性资源
     */
    public static List<SkinAttr> collectNightAttrs(Object[] attr, Resources skinResources) {
        // Returned even when nothing matches, so a null or empty array yields an empty list rather
        // than null.
        List<SkinAttr> mSkinAttrs = new ArrayList<>();
        if (attr != null && attr.length > 0) {
            for (Object object : attr) {
                // Arguments that are not an AttributeSet are skipped, so callers can pass the
                // whole inflater argument array.
                if (object instanceof AttributeSet) {
                    AttributeSet set = (AttributeSet) object;
                    for (int j = 0; j < set.getAttributeCount(); j++) {
                        String attrName = set.getAttributeName(j);
                        String attrValue = set.getAttributeValue(j);
                        // 查找属性对应的应用器
                        SkinAttrApplier skinAttrApplier = getHandler(attrName);
                        // Only references such as "@drawable/bg" are kept; a literal such as
                        // "#FFFFFF" has no resource that could be swapped for a night variant.
                        if (skinAttrApplier != null && attrValue.startsWith("@")) {
                            // Each applier decides how the reference becomes a resource name and
                            // gets the night Resources for that lookup.
                            String resName = skinAttrApplier.resolveValue(attrValue, skinResources);
                            SkinAttr skAttr = new SkinAttr(resName, skinAttrApplier);
                            mSkinAttrs.add(skAttr);
                        }
                    }
                }
            }
        }
        return mSkinAttrs;
    }


    /**
     * Returns null for an attribute with no registered applier, which collectNightAttrs treats as
     * skip.
     */
    public static SkinAttrApplier getHandler(String attributeName) {
        return handlers.get(attributeName);
    }
}
