/*
 * Wraps the app's default SharedPreferences in a lazily created shared instance and takes each
 * key's fallback from one of three static maps, one per value type. Each getter first checks
 * whether its key is listed in the matching map. A listed key reads storage with the listed
 * fallback. An unlisted key skips storage for ints and booleans, but strings are still read. Each
 * setter opens an editor, writes one value and commits it synchronously before returning. The maps
 * are filled once when the class initializes.
 */
package com.obvetro.meitubao.utils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obvetro.meitubao.utils.networkutil.AppTu;

import java.util.HashMap;

/**
 * 描述：SharedPreferences工具类
 */

public class AppPrefs{

    /**
     * Backing store for every getter and setter; it is assigned once, in the constructor.
     */
    public SharedPreferences prefs;
    public static AppPrefs instance;
    /**
     * Creates the instance on the first call and returns that same object afterwards. The
     * constructor is public, so an instance built directly reads and writes the same default
     * preferences file.
     */
    public static AppPrefs getInstance() {
        if(instance == null){
            instance = new AppPrefs();
        }
        return instance;
    }

    public AppPrefs() {
        // AppTu.getInstance() is the Context that locates the default preferences file, so it must
        // be available before the first instance is built.
        prefs = PreferenceManager.getDefaultSharedPreferences(AppTu.getInstance());
    }



    /**
     * Returns -1 for any key absent from defaultInts without reading storage, so a value saved
     * through putInt under an unlisted key is never read back. Example: with nothing stored,
     * getInt("AdFreeTimes") returns 0, while getInt("OTHER") returns -1.
     */
    public int getInt(String key) {


        if (defaultInts.containsKey(key)) {
            return prefs.getInt(key, defaultInts.get(key));
        } else {
            return -1;
        }

    }

    /**
     * commit writes synchronously, and its boolean result is discarded.
     */
    public void putInt(String key, int num) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, num);
        editor.commit();
    }

    /**
     * Silences the lint warning about calling commit instead of apply. Passing null for data
     * removes the key, after which getString falls back to its default.
     */
    @SuppressLint("ApplySharedPref")
    public void putString(String key, String data) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, data);
        editor.commit();
    }

    /**
     * A key listed in defaultStrings falls back to its listed value, which may be null or an empty
     * string. Any other key still reads storage and falls back to an empty string, so callers of
     * null-mapped keys such as PROVING_TIME can receive null.
     */
    public String getString(String key) {
        String data;
        // 默认值
        if (defaultStrings.containsKey(key)) {
            data = prefs.getString(key, defaultStrings.get(key));
        } else {
            data = prefs.getString(key, "");
        }
        return data;
    }

    public void put(String key, Boolean res) {
        putBoolean(key, res);
    }

    /**
     * res is unboxed at the editor call, so a null Boolean throws NullPointerException.
     */
    public void putBoolean(String key, Boolean res){

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, res);
        editor.commit();

    }

    /**
     * Mirrors getInt: a key absent from defaultBooleans returns false without reading storage, so
     * a stored true under such a key is ignored.
     */
    public boolean getBoolean(String key){
        boolean data;
        // 默认值
        if (defaultBooleans.containsKey(key)) {
            data = prefs.getBoolean(key, defaultBooleans.get(key));
        } else {
            data = false;
        }
        return data;
    }


    /**
     * This field is declared above defaultBooleans, so it is already set when that map's
     * initializer registers an entry under its value.
     */
    public static String optimizeKey = "SHOW_OPTIMIZE";
    /**
     * Double-brace initialization: an anonymous HashMap subclass whose instance initializer adds
     * these entries once, at class initialization. Keys are case-sensitive, and each getter
     * consults only its own map.
     */
    public static final HashMap<String, Boolean> defaultBooleans = new HashMap<String, Boolean>() {
        {
            put("SHOW_INVITE_CODE", true);
            put("JUMP_PAY", true);
            put("KEY_BOL_PAINTING_RANDOM", true);
            put("AIPaintingRetention", true);
            put("KEY_BOL_LINK_VIDEO", true);
            put("KEY_BOL_LINK_MUSIC", true);
            put("KEY_BOL_LINK_PAINTING", true);
            put("SHOW_PAINTING_SEED_TIP", true);
            put("KEY_BOL_GUIDE_MULTI_SELECT", true);
            put("KEY_BOL_IS_FIRST_INSTALL", false);
            put("KEY_BOL_SENIOR", true);
            put("KEY_BOL_SHOW_MORE", true);
            put("KEY_BOL_SHOW_SHARE", true);
            put("KEY_BOL_SHOW_DOUBLE_LIKE", true);
            put("KEY_BOL_MACK_FIRST", true);
            put("KEY_BOL_PAINTING_SHOWMUTI", true);
            put("KEY_BOL_HOMETAB_SHOWMUTI", true);
            put("KEY_BOL_FIRST", true);
            put("SHOW_HISTORY_DIALOG", true);
            put("SHOW_GUIDE_DIALOG", true);
            put("SHOW_PAY_TICKET", true);
            put("SHOW_RENEW", false);
            put("SHOW_ERASE_HINT", true);
            put("SHOW_HIGH_DIALOG", true);
            put("SHOW_NICETY_DIALOG", true);
            put("SHOW_NOTIFICATION", true);
            put("SHOW_LOGO_DIALOG", true);
            put("SHOW_UNDERAGE_DIALOG", true);
            put("HOME_SHOW_NEW", false);
            put("INTEGRAL_SHOW", true);
            put("HOME_personality_SHOW", true);
            put("SHOW_STRATEGY_DIALOG", true);
            put("SHOW_PULISH_TIP", true);
            put("SHOW_STRATEGY_GUIDE", true);

            put("BIND_PHONE", true);
            put("NOT_TIPS_MANUAL", false);
            put("NOT_TIPS_CREASEREPAIR", false);
            put("FLOATING_LEFT", false);
            put("KEY_BOL_GET_FLOATING_X", true);
            put("AI_FACE_warrant", true);
            put("AI_FACE_MOTION", true);
            put("AI_FACE_MATTING", true);
            put("AI_FACE_AGE", true);
            put("AI_FACE_VIDEO", true);
            put("AI_FACE_CHANGE", true);
            put("AI_FACE_PAINTING", true);
            put("AI_FACE_CARTOON", true);
            put("AI_FACE_GENDER", true);
            put("Floating_Window", true);
            put("DARKMODEL_STYSTEM", false);
            put("Floating_Window_INIT", true);
            put("Floating_Window_Pop", true);
            put("MAKE_RECORD_STATUS", true);
            put("PAINTING_SAME_JUMP_STATUS",true);
            put("VIDEO_SHOW_PAYVIP", true);
            put("MUSIC_SHOW_PAYVIP", true);
            put("KEY_BOL_PAINTING_SHOWMHMODEL", true);
            put("KEY_BOL_SHOW_YELLOW_TIPS", true);
            put("KEY_TOUTIAO_SHOWBING", true);
            put("KEY_BOL_SHOW_VIDEO_PAY",true);
            put("KEY_BOL_SHOW_MUSIC_PAY", true);
            put("MAKE_RECORD", false);

            put("SHOW_HISTORY_TIP", true);
            put("SHOW_NEW_USER_12", true);
            put(optimizeKey, true);// 是否开启优化功能，默认开启



        }
    };
    /**
     * Int fallbacks for getInt. KEY_INT_INIT_AF and InitFreeTimes fall back to -1, the same value
     * getInt returns for unlisted keys, so a result of -1 alone does not tell the two cases apart.
     */
    public static final HashMap<String, Integer> defaultInts = new HashMap<String, Integer>() {
        {
            put("KEY_INT_INIT_AF", -1);
            put("InitFreeTimes", -1);
            put("AdFreeTimes", 0);
            put("PaintingNumber_All", 0);
            put("PaintingNumber", 0);
            put("PaintingNumberModel", 0);
            put("PerpetualRetentionNumber",0);
            put("PaintingNumberSAME",0);
            put("KEY_AD_NUMBER",0);
            put("LOGO_FREECOUNT", 0);
            put("LINE_FREECOUNT", 0);
            put("PHOTOGRAPHY_FREECOUNT",0);
            put("KEY_STR_COMMENT",0);
            put("FLOATING_Y", 0);
            put("FLOATING_X", 878);
            put("HOME_SORT_WAY",0);
            put("HOME_SORT_WAY_MATCH",0);
            put("HOME_SORT_WAY_NEW",0);
            put("HOME_SORT_WAY_NEW_MATCH",0);
            put("LOGIN_time",0);

        }

    };
    /**
     * String fallbacks for getString. A key mapped to null returns null while nothing is stored; a
     * key mapped to "" and any unlisted key return an empty string.
     */
    public static final HashMap<String, String> defaultStrings = new HashMap<String, String>() {
        {
            put("KEY_STR_LANGUAGE", "System_Language");
            put("KEY_STR_APPSFLYER", "");
            put("KEY_STR_USERID", "");
            put("KEY_STR_GAID", "");
            put("KEY_STR_UUID", "");
            put("KEY_AD_TIME", "");

            put("CONNENT_TIME", "");
            put("DAY_FIRST_TIME", null);
            put("YIP_TERMINATE_TIME", null);
            put("KEY_STR_SEARCH", null);
            put("KEY_STR_PAINTING", null);
            put("KEY_STR_VIDEO", null);
            put("KEY_STR_MUSIC_1", null);
            put("KEY_STR_MUSIC_2", null);
            put("KEY_STR_MUSIC_3", null);
            put("KEY_STR_PAINTING_SHUN", null);
            put("KEY_COLLECT_MODEl",null);
            put("KEY_COLLECT_LORA",null);
            put("SHOW_PAY_TICKET_TIME",null);
            put("PerpetualRetentionTime",null);
            put("LOGIN_TIME",null);
            put("SHARE_PAINTING_TIME",null);
            put("FIRST_TIME",null);
            put("PAINTING_ID_JSON",null);
            put("COPY_MSG_CONFIG",null);

            put("SYS_PARAMS_TIME", "");
            put("LABELS_TIME", "");
            put("ANIME_WORDS_TIME", "");
            put("LORAS_TIME", "");
            put("MODELS_TIME", "");
            put("CONTROL_NETS_TIME", "");
            put("PUSH_TOKEN", "");
            put("PUSH_BRAND", "");
            put("RandomByTag_Time",null);
            put("PAINTING_BEHAVIOR",null);
            put("RANDOM_DESCRIBE_THEME",null);
            put("PROVING_TIME",null);
            put("PROVING_WORDS",null);
            put("KEY_TOOLBOX_RATE_LORA",null);
            put("DetailsInfo_JSON",null);
            put("USE_MODEL",null);
            put("DetailsInfo_Use_JSON",null);
            put("MODEL_RESULTANT_JSON",null);
            put("RAFFLE_TIME",null);
            put("RANK_TIME",null);
            put("WELFARE_TIME",null);
            put("WELFARE_TASK_SHARE_PAINTING_TIME",null);
            put("WELFARE_TASK_INVITE_TIME",null);
            put("WELFARE_TASK_SHARE_APP_TIME",null);
            put("NOT_TIP_VERSION",null);
            put("WELFARE_TASK_LOGIN_TIME",null);
            put("WELFARE_TASK_BROWSE_TIME",null);
            put("WORDS_PAINTING",null);
            put("WORDS_VIDEO",null);
            put("WORDS_MUSIC",null);
            put("WORDS_MUSIC_DIY_NAME",null);
            put("WORDS_MUSIC_DIY",null);
            put("WORDS_MUSIC_DIY_LYRIC",null);

        }
    };



}
