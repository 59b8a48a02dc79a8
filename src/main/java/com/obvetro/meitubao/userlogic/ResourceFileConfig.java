/*
 * Resolves several configuration strings through a two-level cache. It checks a static field in
 * SessionState first, then reads a value saved in internal storage through FileUtil under a fixed
 * key, and copies that value into the field when it is non-empty. Each setter writes both levels,
 * so later getters hit memory. getLabelsFileName, getWordsFileName and getParamMap can start a
 * background MeituApi request on the ThreadPoolOperator pool when nothing is found, and they
 * return without waiting for it.
 */
package com.obvetro.meitubao.userlogic;

import android.app.Activity;
import android.text.TextUtils;

import com.obvetro.meitubao.nightmodel.NightModeInflater;
import com.obvetro.meitubao.utils.FileUtil;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.TextUtil;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceFileConfig {
    // 夜间模式与日间模式分别缓存各自的文件名
    public static String getControlNetsFileName(Activity activity) {
        // Night mode uses currentRegion with the CONTROLNETS_FILE_NAME_BLACK key, and day mode
        // uses currentLanguage with CONTROLNETS_FILE_NAME. The mode is asked again at every step.
        if(NightModeInflater.getInstance().isNightMode(activity)) {
            if (SessionState.currentRegion != null
                    && !TextUtils.isEmpty(SessionState.currentRegion)) {
                return SessionState.currentRegion;
            }
        }else {
            if (SessionState.currentLanguage != null
                    && !TextUtils.isEmpty(SessionState.currentLanguage)) {
                return SessionState.currentLanguage;
            }
        }
        String fileName;
        if(NightModeInflater.getInstance().isNightMode(activity)) {
            fileName = FileUtil.readStringFromInternal("CONTROLNETS_FILE_NAME_BLACK");

        }else {
            fileName = FileUtil.readStringFromInternal("CONTROLNETS_FILE_NAME");

        }
        // A stored name is copied into memory only when it is non-empty, so an empty read leaves
        // the field unchanged.
        if(NightModeInflater.getInstance().isNightMode(activity)) {
            if (!TextUtils.isEmpty(fileName)) {
                SessionState.currentRegion = fileName;
            }
        }else {
            if (!TextUtils.isEmpty(fileName)) {
                SessionState.currentLanguage = fileName;
            }
        }
        if(NightModeInflater.getInstance().isNightMode(activity)) {
            if (!TextUtils.isEmpty(fileName) && SessionState.currentRegion != null
                    && !TextUtils.isEmpty(SessionState.currentRegion)) {
                return SessionState.currentRegion;
            }
        }else {
            if (SessionState.currentLanguage != null
                    && !TextUtils.isEmpty(SessionState.currentLanguage)) {
                return SessionState.currentLanguage;
            }
        }

        // Null means neither level held a name for the current mode. Unlike the labels and words
        // getters, this method starts no fetch.
        return null;
    }
    public static String getLabelsFileName() {
        if (SessionState.pendingUserId != null
                && !TextUtils.isEmpty(SessionState.pendingUserId)) {
            return SessionState.pendingUserId;
        }
        String fileName = FileUtil.readStringFromInternal("LABELS_FILE_NAME");
        if(!TextUtils.isEmpty(fileName)) {
            SessionState.pendingUserId = fileName;
        }
        if(SessionState.pendingUserId != null
                && !TextUtils.isEmpty(SessionState.pendingUserId)) {
            return SessionState.pendingUserId;
        }

        // When both levels are empty, getAnimeLabels runs on a pool thread, and this method stores
        // its result only in pendingUserId. An AppException is rethrown as RuntimeException on
        // that worker thread, never to this caller.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SessionState.pendingUserId = MeituApi.getInstance().getAnimeLabels();
                } catch (AppException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The call returns at once, normally with the null or empty value that failed the checks
        // above. A later call sees the fetched name once the task has stored it.
        return SessionState.pendingUserId;
    }
    public static String getLoraList() {
        if (SessionState.lastSearchKeyword != null
                && !TextUtils.isEmpty(SessionState.lastSearchKeyword)) {
            return SessionState.lastSearchKeyword;
        }
        String fileName = FileUtil.readStringFromInternal("LORAS_FILE_NAME");
        if(!TextUtils.isEmpty(fileName)) {
            SessionState.lastSearchKeyword = fileName;
        }
        if(SessionState.lastSearchKeyword != null
                && !TextUtils.isEmpty(SessionState.lastSearchKeyword)) {
            return SessionState.lastSearchKeyword;
        }
        // With no background request here, a missing LORAS_FILE_NAME value simply yields null.
        return null;

    }

    public static String getModelFileName() {
        if (SessionState.lastNickName != null
                && !TextUtils.isEmpty(SessionState.lastNickName)) {
            return SessionState.lastNickName;
        }
        String fileName = FileUtil.readStringFromInternal("MODEL_FILE_NAME");
        if(!TextUtils.isEmpty(fileName)) {
            SessionState.lastNickName = fileName;
        }
        if(SessionState.lastNickName != null
                && !TextUtils.isEmpty(SessionState.lastNickName)) {
            return SessionState.lastNickName;
        }
        return null;
    }

    public static HashMap<String, String> getParamMap() {
        if (SessionState.sessionCache != null
                && !SessionState.sessionCache.isEmpty()) {
            return SessionState.sessionCache;
        }
        String fileName = FileUtil.readStringFromInternal("");
        HashMap<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(fileName)) {
            try {
                JSONArray jsonArray = new JSONArray(fileName);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // Each element is an object with paramName and paramValue; for example,
                    // [{"paramName":"a","paramValue":"1"}] gives {a=1}. A repeated name keeps its
                    // last value. A non-object element leaves jsonObject null, so optString throws
                    // and the catch abandons the whole parse.
                    map.put(jsonObject.optString("paramName"), TextUtil.optStringOrEmpty(jsonObject, "paramValue"));
                }
                // Only a non-empty result is cached. An empty array falls through as if nothing
                // were stored.
                if (!map.isEmpty()) {
                    SessionState.sessionCache = map;
                    return map;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 内存中没有缓存时在后台请求，先返回空 map
        HashMap<String, String> cached = SessionState.sessionCache;
        // The fetch starts only when the memory map is null, and a non-null empty map is returned
        // with no request. The new empty map is not stored, so every call starts a fetch until
        // sessionCache is set.
        if(cached == null) {
            ThreadPoolOperator.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MeituApi.getInstance().fetchSysParams();
                }
            });
            cached = new HashMap<>();
        }
        return cached;
    }
    public static String getParam(String key) {
        HashMap<String, String> map = getParamMap();
        // A missing key or an empty map gives an empty string, the same result as a key stored
        // with an empty value.
        if (map != null && !map.isEmpty() && map.containsKey(key)) {
            return map.get(key);
        }
        return "";
    }
    /**
     * content goes to memory and the string goes to storage separately. After a restart
     * getParamMap rebuilds the map from the string, so the string must be a JSON array of
     * paramName/paramValue objects that matches content.
     */
    public static void setParamMap(HashMap<String, String> content, String map) {
        SessionState.sessionCache = content;
        FileUtil.saveStringToInternal(map, "");
    }

    /**
     * The mode at save time decides which pair is written, so a name saved in day mode is not
     * found by a night-mode lookup.
     */
    public static void setControlNetsFileName(String controlNetsFileName, Activity activity) {
        if(NightModeInflater.getInstance().isNightMode(activity)) {
            SessionState.currentRegion = controlNetsFileName;
            FileUtil.saveStringToInternal(controlNetsFileName, "CONTROLNETS_FILE_NAME_BLACK");

        }else {
            SessionState.currentLanguage = controlNetsFileName;
            FileUtil.saveStringToInternal(controlNetsFileName, "CONTROLNETS_FILE_NAME");

        }
    }
    public static void setLabelsFileName(String LabelsFileName) {
        SessionState.pendingUserId = LabelsFileName;
        FileUtil.saveStringToInternal(LabelsFileName, "LABELS_FILE_NAME");
    }
    public static void setLoraList(String LorasFileName) {
        SessionState.lastSearchKeyword = LorasFileName;
        FileUtil.saveStringToInternal(LorasFileName, "LORAS_FILE_NAME");
    }
    public static void setModelFileName(String ModelFileName) {
        SessionState.lastNickName = ModelFileName;
        FileUtil.saveStringToInternal(ModelFileName, "MODEL_FILE_NAME");
    }
    public static String getWordsFileName() {
        // 获取缓存的单词文件名
        if (SessionState.pendingToken != null && !TextUtils.isEmpty(SessionState.pendingToken)) {
            return SessionState.pendingToken;
        }
        // 本地缓存的文件
        String fileName = FileUtil.readStringFromInternal("WORDS_FILE_NAME");
        if (!TextUtils.isEmpty(fileName)) {
            SessionState.pendingToken = fileName;
        }

        // 再次检查缓存并返回
        if (SessionState.pendingToken != null && !TextUtils.isEmpty(SessionState.pendingToken)) {
            return SessionState.pendingToken;
        }

        // 在后台线程中更新单词文件名
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SessionState.pendingToken = MeituApi.getInstance().fetchAllAnimeWordsJson();
                } catch (AppException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        return SessionState.pendingToken;
    }

    public static void setWordsFileName(String WordsFileName) {
        SessionState.pendingToken = WordsFileName;
        FileUtil.saveStringToInternal(WordsFileName, "WORDS_FILE_NAME");
    }
}
