/*
 * Holds one recommended item whose image URL, author, content and labels come in three variants,
 * all read from a JSONObject by resolve. The public getters pick one variant through getFeild,
 * based on the device locale, and fall back to any non-empty one. setPriority scores the item by
 * counting keyword hits in the chosen content and labels. Because setPriority reads through the
 * getters, resolve must run first, and the score depends on the locale at the moment of the call.
 */
package com.obvetro.meitubao.Infos;

import android.text.TextUtils;

import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.JsonStringUtils;
import com.obvetro.meitubao.utils.networkutil.AppTu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Commend {
    private String imageUrl;
    private String author;
    private String content;
    private List<String> label;
    /**
     * Null until resolve finds a non-empty showImageUrl value.
     */
    public String[] picUrls;
    private String imageUrlEn;
    private String authorEn;
    private String contentEn;
    private List<String> labelEn;
    private String imageUrlTw;
    private String authorTw;
    private String contentTw;
    private List<String> labelTw;
    /**
     * Running score. setPriority only adds to it and nothing resets it, so calling setPriority
     * twice with the same keys doubles the score.
     */
    private int priority = 0;

    public Commend() {
    }

    /**
     * Each non-empty key adds one if the content contains it, ignoring case, and one for each
     * label that contains it. Example: keys ["cat"], content "Cat, CAT" and labels ["cats","dog"]
     * give 1 for the content plus 1 for "cats", so priority 2. contains counts a match once, not
     * once per occurrence. A null or empty key list returns without change.
     */
    public void setPriority(List<String> keys) {
        if (keys == null || keys.size() <= 0) {
            return;
        }
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            String text = getContent();
            if (!TextUtils.isEmpty(text)) {
                if (text.toLowerCase().contains(key.toLowerCase())) {
                    priority++;
                }
            }
            List<String> label = getLabel();
            if (label != null && label.size() > 0) {
                for (int j = 0; j < label.size(); j++) {
                    String text2 = label.get(j);
                    if (TextUtils.isEmpty(text2)) {
                        continue;
                    }
                    if (text2.toLowerCase().contains(key.toLowerCase())) {
                        priority++;
                    }
                }
            }

        }
    }

    public int getPriority() {
        return priority;
    }

    public void resolve(JSONObject info) {
        imageUrl = JsonStringUtils.getStringSafely(info, "imageUrl");
        author = JsonStringUtils.getStringSafely(info, "author");
        content = JsonStringUtils.getStringSafely(info, "content");
        // Full-width commas are turned into ASCII ones before the split, and empty pieces are
        // dropped, so "a，b,,c" yields [a, b, c]. Spaces are kept, so "a, b" yields "a" and " b".
        // When the value is empty the list keeps its previous value, which is null on a fresh
        // object.
        String labels = JsonStringUtils.getStringSafely(info, "label");
        if (!TextUtils.isEmpty(labels)) {
            labels = labels.replace("，", ",");
            String[] arrays = labels.split(",");
            label = new ArrayList<>();
            for (String a : arrays) {
                if (!TextUtils.isEmpty(a)) {
                    label.add(a);
                }
            }
        }
        imageUrlEn = JsonStringUtils.getStringSafely(info, "imageUrlEn");
        authorEn = JsonStringUtils.getStringSafely(info, "authorEn");
        contentEn = JsonStringUtils.getStringSafely(info, "contentEn");
        labels = JsonStringUtils.getStringSafely(info, "labelEn");
        if (!TextUtils.isEmpty(labels)) {
            labels = labels.replace("，", ",");
            String[] arrays = labels.split(",");
            labelEn = new ArrayList<>();
            for (String a : arrays) {
                if (!TextUtils.isEmpty(a)) {
                    labelEn.add(a);
                }
            }
        }
        // Splits on ASCII commas only, with no full-width replacement. Inner empty pieces stay, so
        // "x,,y" gives three elements with an empty middle one. picUrls is left untouched when the
        // value is empty.
        String thumbUrl = info.optString("showImageUrl");
        if (!TextUtils.isEmpty(thumbUrl)) {
            picUrls = thumbUrl.split(",");
        }

        imageUrlTw = JsonStringUtils.getStringSafely(info, "imageUrlTw");
        authorTw = JsonStringUtils.getStringSafely(info, "authorTw");
        contentTw = JsonStringUtils.getStringSafely(info, "contentTw");
        labels = JsonStringUtils.getStringSafely(info, "labelTw");
        if (!TextUtils.isEmpty(labels)) {
            labels = labels.replace("，", ",");
            String[] arrays = labels.split(",");
            labelTw = new ArrayList<>();
            for (String a : arrays) {
                if (!TextUtils.isEmpty(a)) {
                    labelTw.add(a);
                }
            }
        }

    }

    /**
     * Picks tw on a Taiwan locale, otherwise cn on a Chinese locale, otherwise en. If that choice
     * is empty, it tries en, cn and tw in that order. Example: on a Taiwan locale with tw empty,
     * en "Hi" and cn "你好", the result is "Hi", not cn. If all three are empty, the first choice is
     * returned as it is, which may be null.
     */
    private String getFeild(String tw, String cn, String en) {
        String res;
        if (DeviceUtils.isTaiwanLocale()) {
            res = tw;
        } else if (DeviceUtils.isChineseLocale(AppTu.getInstance())) {
            res = cn;
        } else {
            res = en;
        }
        // fall back to any non-empty variant
        if (TextUtils.isEmpty(res)){
            if (!TextUtils.isEmpty(en)){
                res = en;
            }else if (!TextUtils.isEmpty(cn)){
                res = cn;
            }else if (!TextUtils.isEmpty(tw)){
                res = tw;
            }
        }
        return res;
    }

    /**
     * Same selection as the String version, with a null or zero-size list counted as empty.
     */
    private List<String> getFeild(List<String> tw, List<String> cn, List<String> en) {
        List<String> res;
        if (DeviceUtils.isTaiwanLocale()) {
            res = tw;
        } else if (DeviceUtils.isChineseLocale(AppTu.getInstance())) {
            res = cn;
        } else {
            res = en;
        }
        if (res==null||res.size()<=0){
            if (en!=null&&en.size()>0){
                res = en;
            }else if (cn!=null&&cn.size()>0){
                res = cn;
            }else if (tw!=null&&tw.size()>0){
                res = tw;
            }
        }
        return res;
    }

    public String getAuthor() {
        return getFeild(authorTw, author, authorEn);
    }

    public String getContent() {
        return getFeild(contentTw, content, contentEn);
    }

    public String getImageUrl() {
        return getFeild(imageUrlTw, imageUrl, imageUrlEn);
    }

    /**
     * May return null when no variant had labels, which is why setPriority checks for null.
     */
    public List<String> getLabel() {
        return getFeild(labelTw, label, labelEn);
    }
}
