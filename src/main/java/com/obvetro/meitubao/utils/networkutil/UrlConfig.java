/*
 * Looks up a service address by name. It prefers a value loaded from remote configuration in this
 * run, then one saved in preferences by an earlier load, then a built-in default. loadUrls must
 * run first: it fills the defaults and overlays entries from the PHOTO_URL parameter. Each
 * accepted entry is written both to the remote map and to preferences. getUrl returns null when a
 * name is found in none of the three sources.
 */
package com.obvetro.meitubao.utils.networkutil;

import android.text.TextUtils;

import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlConfig {
    public static Map<String, String> defaultUrls = new HashMap<>();

    public static Map<String, String> remoteUrls = new HashMap<>();

    /**
     * TextUtils.isEmpty treats null and "" alike, so an empty value falls through to the next
     * source. Example: if this run's configuration has no entry for a name but an earlier load
     * saved one, the saved value wins over the default.
     */
    public static String getUrl(String url_name) {
        String url = remoteUrls.get(url_name);

        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        // The preference key is "key_" plus the name, which matches what loadUrls writes.
        String plainTxt = "key_" + url_name;
        String savedUrl = (String) PreferenceHelper.getPreference(plainTxt, "");
        if (!TextUtils.isEmpty(savedUrl)) {
            return savedUrl;
        }

        url = defaultUrls.get(url_name);
        if (TextUtils.isEmpty(url)) {
            // 未配置该名称的地址
        }

        return url;
    }

    public static void loadUrls() {
        defaultUrls.put("sceneryCartoon", "http://203.0.113.10:8500/sceneryCartoon");
        defaultUrls.put("lap", "http://203.0.113.12:6100/lap");
        defaultUrls.put("decete", "http://203.0.113.10:8500/decete");
        defaultUrls.put("newCartoon", "http://203.0.113.10:9100/cartoon");
        defaultUrls.put("restore", "http://203.0.113.10:9100/restore");
        defaultUrls.put("motion", "http://203.0.113.11:9200/motion");
        defaultUrls.put("video", "http://203.0.113.20:8090/api/third/video");
        defaultUrls.put("paint", "http://203.0.113.10:8700/paint");
        defaultUrls.put("inpaint", "http://203.0.113.11:7200/inpaint");
        defaultUrls.put("thinFace", "http://203.0.113.10:7400/thinFace");
        defaultUrls.put("sign", "https://photo-api.example/api/");
        defaultUrls.put("invite", "https://photo-api.example/api/");
        defaultUrls.put("AddMetaData", "http://203.0.113.10:9500/AddMetaData/");
        defaultUrls.put("age", "http://203.0.113.12:10000/StartTask/");
        defaultUrls.put("ageResult", "http://203.0.113.12:10000/DetailInfo/");
        defaultUrls.put("FaceCartoon", "http://203.0.113.11:9600/FaceCartoon/");
        defaultUrls.put("imageAnime", "http://203.0.113.11:9700/ImageAnime/");
        defaultUrls.put("comments", "https://review-api.example/api/comments/getAll/5");
        defaultUrls.put("amplify", "http://203.0.113.12:6000/SuperResolution/");
        defaultUrls.put("extractline", "http://203.0.113.10:8080/api/sketch");
        defaultUrls.put("idphoto", "http://203.0.113.10:9500/IdPhoto/");
        defaultUrls.put("bodySeg", "https://aip.baidubce.com/rest/2.0/image-classify/v1/body_seg");
        defaultUrls.put("ossEndpoint", "oss-cn-qingdao.aliyuncs.com");
        defaultUrls.put("ossUrl", "http://res.example/");

        // When PHOTO_URL is empty, only the defaults are set, and values saved in preferences by
        // earlier loads are still returned before them.
        String pu = ResourceFileConfig.getParam("PHOTO_URL");

        if (!TextUtils.isEmpty(pu)) {
            try {
                JSONObject js = new JSONObject(pu);
                ArrayList<String> keys = new ArrayList<>();

                keys.add("sceneryCartoon");
                keys.add("lap");
                keys.add("decete");
                keys.add("newCartoon");
                keys.add("restore");
                keys.add("motion");
                keys.add("video");
                keys.add("paint");
                keys.add("thinFace");
                keys.add("inpaint");
                keys.add("sign");
                keys.add("invite");
                keys.add("AddMetaData");
                keys.add("age");
                keys.add("ageResult");
                keys.add("FaceCartoon");
                keys.add("imageAnime");
                keys.add("comments");
                keys.add("extractline");
                keys.add("idphoto");
                keys.add("amplify");
                keys.add("bodySeg");
                keys.add("ossEndpoint");
                keys.add("ossUrl");

                // The list holds the same 24 names as the defaults, so every default can be
                // overridden remotely.
                for (String key : keys) {
                    // optString gives an empty string for a missing key, so absent names are
                    // skipped. Values must start with "http", except ossEndpoint, which holds a
                    // bare host name. A value without that prefix for any other key is ignored.
                    String url = js.optString(key);
                    if (!TextUtils.isEmpty(url)) {
                        if (url.startsWith("http") || "ossEndpoint".equals(key)) {
                            remoteUrls.put(key, url);
                            PreferenceHelper.putPreference("key_" + key, url);
                        }
                    }
                }
            } catch (JSONException e) {
                // The JSON is parsed in the constructor, so malformed text fails before any entry
                // is applied, and the defaults and saved values stay in use.
                e.printStackTrace();
            }
        }

    }
}
