/*
 * Holds one animation template entry: a media URL, an int type and titles in three languages.
 * resolve fills these from an org.json JSONObject. getTitle then picks the title that fits the
 * device locale, while getTitleZh returns the first title that is not null.
 */
package com.obvetro.meitubao.Infos;

import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.TextUtil;
import com.obvetro.meitubao.utils.networkutil.AppTu;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * gif动画模板配置实体类
 */
public class VideoConfig implements Serializable {
    private int type;
    private String gifUrl;
    private String titleZh;
    private String titleHant;
    private String titleEh;

    /**
     * Checks the Taiwan locale first, so those devices get titleHant before the wider
     * Chinese-locale test can pick titleZh. Every other locale gets titleEh. The result is null if
     * resolve never set the titles.
     */
    public String getTitle() {
        if (DeviceUtils.isTaiwanLocale()) {
            return titleHant;
        }else if (DeviceUtils.isChineseLocale(AppTu.getInstance())) {
            return titleZh;
        }
        return titleEh;
    }

    public String getTitleZh() {
        // The fallback goes Zh, then Hant, then Eh, and it triggers only on null; an empty string
        // in titleZh is returned as it is.
        String title = titleZh;
        if (titleZh != null) {
            title = titleZh;
        } else if (titleHant != null) {
            title = titleHant;
        } else {
            title = titleEh;
        }
        return title;
    }

    public void resolve(JSONObject jo) {
        // The URL is read from the "videoUrl" key even though the field is named gifUrl.
        gifUrl = TextUtil.optStringOrEmpty(jo, "videoUrl");
        // optInt gives 0 when "type" is missing or not numeric, so 0 can't be told apart from an
        // absent value.
        type = jo.optInt("type");
        JSONObject titles = jo.optJSONObject("title");
        // When "title" is missing or not an object, the three title fields keep their previous
        // values, which are null on a fresh instance.
        if (titles != null) {
            titleZh = TextUtil.optStringOrEmpty(titles, "zh_CN");
            titleHant = TextUtil.optStringOrEmpty(titles, "zh_Hant");
            titleEh = TextUtil.optStringOrEmpty(titles, "en");
        }
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "GifConfig{" +
                "type=" + type +
                ", gifUrl='" + gifUrl + '\'' +
                ", titleZh='" + titleZh + '\'' +
                ", titleHant='" + titleHant + '\'' +
                ", titleEh='" + titleEh + '\'' +
                '}';
    }
}
