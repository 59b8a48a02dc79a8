/*
 * resolve() reads gifUrl, type and three title strings from a JSONObject, and getTitle() then
 * picks one title according to the device locale.
 */
package com.obvetro.meitubao.Infos;

import com.obvetro.meitubao.utils.TextUtil;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.networkutil.AppTu;

import org.json.JSONObject;

public class GifConfig {
    private int type;
    private String gifUrl;
    private String titleZh;
    private String titleHant;
    private String titleEh;

    public String getTitle() {
        // The Taiwan check runs first, so titleHant wins even when isChineseLocale would also be
        // true. Other Chinese locales get titleZh and every remaining locale gets titleEh.
        if (DeviceUtils.isTaiwanLocale()){
            return titleHant;
        }
        return DeviceUtils.isChineseLocale(AppTu.getInstance())?titleZh:titleEh;
    }

    public void resolve(JSONObject jo){
        gifUrl = TextUtil.optStringOrEmpty(jo,"gifUrl");
        // optInt yields 0 when the type key is missing or not numeric.
        type = jo.optInt("type");
        JSONObject titleJo = jo.optJSONObject("title");
        // Without a title object the three titles keep their previous values, which on a fresh
        // instance are null.
        if(titleJo != null){
            titleZh = TextUtil.optStringOrEmpty(titleJo,"zh_CN");
            titleHant = TextUtil.optStringOrEmpty(titleJo,"zh_Hant");
            titleEh = TextUtil.optStringOrEmpty(titleJo,"en");
        }
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public int getType() {
        return type;
    }
}
