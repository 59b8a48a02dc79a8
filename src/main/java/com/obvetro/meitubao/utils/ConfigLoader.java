/*
 * Loads the app's startup configuration once a user is signed in and copies it into static fields
 * of AppConfig, SessionState and MeituApi, plus a few AppPrefs flags. loadInitConfig hands all
 * work to ThreadPoolOperator. The worker fetches package and prize data and connects
 * ConnectionManager. It then submits two tasks that build and store the toolbox order, and obtains
 * a parameter map from either ResourceFileConfig or MeituApi.refreshSysParams. Most settings are
 * then read key by key from SessionState.sessionCache, with fallbacks to bundled asset files or
 * built-in defaults, so other code sees each value only after the background work reaches that
 * step.
 */
package com.obvetro.meitubao.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obvetro.meitubao.Infos.DeawInfo;
import com.obvetro.meitubao.Infos.DoingsBannerInfo;
import com.obvetro.meitubao.Infos.DrawnStyleCfgInfo;
import com.obvetro.meitubao.Infos.ExampleInfo;
import com.obvetro.meitubao.Infos.FirstPantingInfo;
import com.obvetro.meitubao.Infos.HomeFun;
import com.obvetro.meitubao.Infos.IntegralInfo;
import com.obvetro.meitubao.Infos.ModelInfo;
import com.obvetro.meitubao.Infos.ModelTypeInfo;
import com.obvetro.meitubao.Infos.RandomThemeInfo;
import com.obvetro.meitubao.Infos.ShowRaffleConfinInfo;
import com.obvetro.meitubao.Infos.ThinkInfo;
import com.obvetro.meitubao.Infos.ToolboxInfo;
import com.obvetro.meitubao.connect.ConnectionManager;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserLogic;
import com.obvetro.meitubao.userlogic.UserManager;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.ThreadPoolOperator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one lazily created shared instance. loadInitConfig writes its results to static fields of
 * other classes, not to this object.
 */
public class ConfigLoader {

    /**
     * Stays null until the first getInstance call sets it.
     */
    public static ConfigLoader instance;

    /**
     * Starts at -1. Within this class only getState and setState read or write it.
     */
    public int state = -1;

    /**
     * Creates the instance on the first call, while instance is null. Every later call returns
     * that same object.
     */
    public static ConfigLoader getInstance() {
        if (instance == null) {
            instance = new ConfigLoader();
        }
        return instance;
    }

    /**
     * Returns at once, scheduling nothing, when UserManager has no current user, so it only has an
     * effect after sign-in. Otherwise it also returns immediately and all loading runs on a pool
     * thread. Callers cannot wait for it or learn whether it succeeded. The activity is used only
     * to open asset files.
     */
    public void loadInitConfig(Activity activity) {
        if (UserManager.getCurrentUser() == null) return;

        DebugLog.info("初始系统参数");
        // Outer worker: everything below runs in order on one pool thread. The two nested tasks
        // are the exception; they are submitted and then run independently of this sequence.
        ThreadPoolOperator.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Read once at the start, so the later choice between local and server parameters
                // uses the network type seen when loading began.
                int netType = NetworkUtil.getNetworkType();
                // Both calls share one try. If the package fetch throws an AppException, the prize
                // record is not fetched either and keeps its previous value.
                try {
                    SessionState.vipPackageList = MeituApi.getInstance().getDiamondsPackages();
                    SessionState.prizeRecord = MeituApi.getInstance().getPrizeRecord();
                } catch (AppException e) {
                    DebugLog.info("报错" + e.getMessage());
                }

                // A failed connection is ignored so that the remaining loading still runs.
                try {
                    ConnectionManager.getInstance().connect();
                } catch (Exception e) {
                }

                // First nested task: builds AppConfig.toolboxList by trying three sources in turn.
                // These are the server order, then the string stored under TOOLBOX_SORT, then the
                // bundled toolboxjson.json asset. Each later source is tried only while the list
                // is still null.
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AppConfig.sharedTagList = MeituApi.getInstance().getRollTexts();
                            MeituApi.getInstance().refreshUserData();
                        } catch (AppException e) {
                        }

                        try {
                            String cloud = MeituApi.getInstance().getOrder();
                            // The anonymous TypeToken subclass keeps the generic List<ToolboxInfo>
                            // type, which would otherwise be erased at runtime. Without it Gson
                            // could not build ToolboxInfo elements.
                            List<ToolboxInfo> toolboxInfos = new Gson().fromJson(cloud, new TypeToken<List<ToolboxInfo>>() {
                            }.getType());
                            // Gson yields null for a null or empty string, which leads into the
                            // fallbacks. A malformed string throws instead, which skips straight
                            // to the task's outer catch and leaves toolboxList unchanged.
                            if (toolboxInfos == null) {
                                // Reads the copy saved by the second nested task on this run or an
                                // earlier one. Nothing here orders the two tasks, so the value may
                                // come from a previous launch.
                                cloud = FileUtil.readString("TOOLBOX_SORT");
                                try {
                                    AppUtil.getAppVersion();
                                    // An empty stored string is skipped, which keeps toolboxInfos
                                    // null so the asset fallback below runs. A parse error here is
                                    // swallowed with the same effect.
                                    if (!TextUtils.isEmpty(cloud)) {
                                        toolboxInfos = new Gson().fromJson(cloud, new TypeToken<List<ToolboxInfo>>() {
                                        }.getType());
                                    }
                                } catch (Exception e) {

                                }
                            }

                            // Last resort: the asset shipped with the app. An IOException is
                            // printed and leaves the list null.
                            if (toolboxInfos == null) {
                                try {
                                    InputStream inputStream = activity.getAssets().open("toolboxjson.json");
                                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                                    StringBuilder stringBuilder = new StringBuilder();
                                    String line;
                                    // Each line is rejoined with a newline, so Gson receives the
                                    // file's text apart from a possible extra trailing newline.
                                    while ((line = bufferedReader.readLine()) != null) {
                                        stringBuilder.append(line).append("\n");
                                    }
                                    bufferedReader.close();
                                    inputStream.close();
                                    String json = stringBuilder.toString();

                                    toolboxInfos = new Gson().fromJson(json, new TypeToken<List<ToolboxInfo>>() {
                                    }.getType());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Assigned even when every source failed, in which case toolboxList
                            // becomes null.
                            AppConfig.toolboxList = toolboxInfos;
                        } catch (Exception e) {
                        }
                    }
                });

                // Second nested task: fetches the order again and stores the raw string under
                // TOOLBOX_SORT. This gives the first task's file fallback a value on later runs.
                ThreadPoolOperator.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String cloud = MeituApi.getInstance().getOrder();
                            List<ToolboxInfo> toolboxInfos = new Gson().fromJson(cloud, new TypeToken<List<ToolboxInfo>>() {
                            }.getType());
                            // Only a response that parses into a list is stored, so a null or
                            // empty reply never replaces a good stored copy. A malformed reply
                            // throws and is not stored either.
                            if (toolboxInfos == null) {
                                return;
                            }

                            FileUtil.saveString(cloud, "TOOLBOX_SORT");
                        } catch (Exception e) {
                        }
                    }
                });

                // An AppException leaves sellPackageList as it was.
                try {
                    SessionState.sellPackageList = MeituApi.getInstance().getSellPackages();
                } catch (AppException e) {
                }

                // The channel read from manifest metadata is compared below against several server
                // lists. It also chooses which package order key is used.
                String channel = AppUtil.getMetaData("UMENG_CHANNEL");
                Map<String, String> result = null;
                // When getNetworkType() returns 0, the parameter map comes from ResourceFileConfig
                // instead of the server.
                if (netType == 0) {
                    result = ResourceFileConfig.getParamMap();
                } else {
                    result = MeituApi.getInstance().refreshSysParams(true);
                }

                // A null map skips every step below, including the many that read only
                // SessionState.sessionCache. All the steps share one try. The first exception of
                // any kind, such as a missing JSON key, a bad number or malformed JSON, stops
                // everything after it, while values already assigned stay in place. Placement of
                // new steps therefore decides what a failure can block.
                if (result != null) {
                    try {
                        String selPackageCfg = null;
                        // Two specific channel names read the NEW2 order key and every other
                        // channel reads NEW. The chosen value is only split into sellPackageOrder
                        // near the end.
                        if (channel.equals("bilibili") || channel.equals("toutiao")) {
                            selPackageCfg = result.get("MEITUBAO_ADR_SELL_PACKAGE_ORDER_NEW2");
                        } else {
                            selPackageCfg = result.get("MEITUBAO_ADR_SELL_PACKAGE_ORDER_NEW");
                        }

                        String guideValue = SessionState.sessionCache.get("SHOW_GUIDE_CONFIG");
                        if (guideValue != null) {
                            // hideChannel is a comma list, and showGuide becomes false when any
                            // entry equals the channel exactly. With "a,b" and channel "b", flag
                            // turns true and showGuide is false; with channel "c" showGuide is
                            // true. A missing hideChannel key throws.
                            JSONObject object = new JSONObject(guideValue);
                            String realHideChannel = object.getString("hideChannel");
                            String[] hideChannels = realHideChannel.split(",");
                            boolean flag = false;
                            for (int i = 0; i < hideChannels.length; i++) {
                                if (hideChannels[i].equals(channel)) {
                                    flag = true;
                                }
                            }

                            AppConfig.showGuide = !flag;
                        }


                        String searchWord = SessionState.sessionCache.get("PAINTING_SEARCH_WORD");
                        if (searchWord != null) {
                            // Appended without clearing, so each call adds the words again.
                            // String.split drops trailing empty pieces: "x,y," gives two words,
                            // while "x,,y" gives three, one of them empty.
                            String[] searchWords = searchWord.split(",");
                            SessionState.searchWords.addAll(Arrays.asList(searchWords));
                        }

                        String offcialTab = SessionState.sessionCache.get("TUQU_PAY_LABEL");
                        if (offcialTab != null) {
                            String offcialTabs[] = offcialTab.split(",");
                            // Follows the same comma rule. recentKeywords is appended to, not
                            // replaced.
                            AppConfig.recentKeywords.addAll(Arrays.asList(offcialTabs));
                        }

                        // 后台控制显示漂浮
                        if (AppConfig.isGuestMode) {
                            // Applies only in guest mode and only when the key exists. "1" stores
                            // true under Floating_Window and any other value stores false.
                            String drawBgSwitch = SessionState.sessionCache.get("WAITING_BUBBLE_DEFAULT");
                            if (drawBgSwitch != null) {
                                if (drawBgSwitch.equals("1")) {
                                    AppPrefs.getInstance().putBoolean("Floating_Window", true);
                                } else {
                                    AppPrefs.getInstance().putBoolean("Floating_Window", false);
                                }
                            }
                        }

                        String modelString = SessionState.sessionCache.get("EDIT_PAINTING_REDRAW_MODEL");
                        if (modelString != null) {
                            // Cleared whenever the key exists. An empty value therefore leaves the
                            // list empty rather than keeping older models.
                            AppConfig.modelList.clear();
                            if (!TextUtils.isEmpty(modelString)) {
                                // Each element must be a JSON object. A non-object element makes
                                // getJSONObject throw, which ends this and every later step.
                                JSONArray modelJsonArray = new JSONArray(modelString);
                                for (int i = 0; i < modelJsonArray.length(); i++) {
                                    JSONObject jsonObject = modelJsonArray.getJSONObject(i);
                                    // Most fields use optString, which gives an empty string when
                                    // a key is absent, and maxLora defaults to 0. newCostPoints
                                    // and generateCount use getInt, so an entry lacking either
                                    // throws and stops every later step.
                                    ModelInfo modelInfo = new ModelInfo(jsonObject.optString("modelImageUrl"),
                                            jsonObject.optString("id"), jsonObject.optString("show_row"), jsonObject.optString("modelName"), jsonObject.optString("modelType"),
                                            jsonObject.optString("hot"), jsonObject.optString("latest"), jsonObject.optString("show_order"), jsonObject.optString("restore_faces"),
                                            jsonObject.optString("face_editor"), jsonObject.optString("modelDescription"), jsonObject.optString("style"), jsonObject.optString("hd"),
                                            jsonObject.optString("moreDetail"), jsonObject.optString("modelVersion"), jsonObject.optString("modelInitParam"), jsonObject.getInt("newCostPoints"), jsonObject.optInt("newNotVipCostPoints"), jsonObject.getInt("generateCount"),
                                            jsonObject.optString("supportReferenceImage"), jsonObject.optString("supportControlNet"), jsonObject.optString("supportMoreDetail"), jsonObject.optString("supportRestoreFace"),
                                            jsonObject.optString("supportPortrait"), jsonObject.optInt("maxLora", 0), jsonObject.optString("needVip"), jsonObject.optString("topRightIcon"), jsonObject.optString("infoUlr"), jsonObject.optString("scales"));
                                    AppConfig.modelList.add(modelInfo);
                                }
                            }
                        }

                        String autoModelString = SessionState.sessionCache.get("EDIT_PAINTING_AUTOREDRAW_MODEL");
                        if (autoModelString != null) {
                            // Parsed the same way as modelList above, but from
                            // EDIT_PAINTING_AUTOREDRAW_MODEL into recentModelList, with the same
                            // clear-on-present rule.
                            AppConfig.recentModelList.clear();
                            if (!TextUtils.isEmpty(autoModelString)) {
                                JSONArray modelJsonArray = new JSONArray(autoModelString);
                                for (int i = 0; i < modelJsonArray.length(); i++) {
                                    JSONObject jsonObject = modelJsonArray.getJSONObject(i);
                                    ModelInfo modelInfo = new ModelInfo(jsonObject.optString("modelImageUrl"),
                                            jsonObject.optString("id"), jsonObject.optString("show_row"), jsonObject.optString("modelName"), jsonObject.optString("modelType"),
                                            jsonObject.optString("hot"), jsonObject.optString("latest"), jsonObject.optString("show_order"), jsonObject.optString("restore_faces"),
                                            jsonObject.optString("face_editor"), jsonObject.optString("modelDescription"), jsonObject.optString("style"), jsonObject.optString("hd"),
                                            jsonObject.optString("moreDetail"), jsonObject.optString("modelVersion"), jsonObject.optString("modelInitParam"), jsonObject.getInt("newCostPoints"), jsonObject.optInt("newNotVipCostPoints"), jsonObject.getInt("generateCount"),
                                            jsonObject.optString("supportReferenceImage"), jsonObject.optString("supportControlNet"), jsonObject.optString("supportMoreDetail"), jsonObject.optString("supportRestoreFace"),
                                            jsonObject.optString("supportPortrait"), jsonObject.optInt("maxLora", 0), jsonObject.optString("needVip"), jsonObject.optString("topRightIcon"), jsonObject.optString("infoUlr"), jsonObject.optString("scales"));
                                    AppConfig.recentModelList.add(modelInfo);
                                }
                            }
                        }

                        // 获取随机主题
                        String randomTheme = SessionState.sessionCache.get("RANDOM_DESCRIBE_THEME");
                        if (randomTheme != null) {
                            String[] randomThemes = randomTheme.split(",");
                            // Unlike most lists here, favoriteStyles is cleared first, so it holds
                            // only this value's items.
                            AppConfig.favoriteStyles.clear();
                            AppConfig.favoriteStyles.addAll(Arrays.asList(randomThemes));
                        }

                        // 绘图公告
                        String all = SessionState.sessionCache.get("PAINTING_NOTICE");
                        // noticeTexts is appended to, so repeated calls accumulate the same
                        // notices.
                        if (all != null) {
                            String alls[] = all.split(",");
                            AppConfig.noticeTexts.addAll(Arrays.asList(alls));
                        }

                        // 视频免费模型提示
                        String videoModels = SessionState.sessionCache.get("VIDEO_FREE_MODEL");
                        // Comma pieces are appended to AppConfig.historyList without clearing.
                        if (videoModels != null) {
                            String videoModel[] = videoModels.split(",");
                            AppConfig.historyList.addAll(Arrays.asList(videoModel));
                        }

                        // MJ说明(只支持数组形式,以逗号分隔)
                        String mj_explain = SessionState.sessionCache.get("PAY_MJ_EXPLAIN");
                        // When the key is missing, one built-in line is added instead. In both
                        // cases searchList is appended to, not replaced.
                        if (mj_explain != null) {
                            String mjArrays[] = mj_explain.split(",");
                            AppConfig.searchList.addAll(Arrays.asList(mjArrays));
                        } else {
                            AppConfig.searchList.add("积分可用于额外功能，如一次性制作多张、使用MJ模型等");
                        }

                        String makeTip = SessionState.sessionCache.get("MAKE_WAIT_TIP");
                        if (makeTip != null) {
                            // Expects a JSON array of objects with msg and type. msg is split on
                            // commas, and the pieces go to draftList for Painting, pendingUploads
                            // for Video and uploadedUrls for Music. Any other type is ignored, and
                            // a missing msg or type throws.
                            JSONArray array = new JSONArray(makeTip);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                String cnMessage = jsonObject.getString("msg");
                                String tipMessage[] = cnMessage.split(",");

                                if (jsonObject.getString("type").equals("Painting")) {
                                    AppConfig.draftList.addAll(Arrays.asList(tipMessage));
                                } else if (jsonObject.getString("type").equals("Video")) {
                                    AppConfig.pendingUploads.addAll(Arrays.asList(tipMessage));
                                } else if (jsonObject.getString("type").equals("Music")) {
                                    AppConfig.uploadedUrls.addAll(Arrays.asList(tipMessage));
                                }
                            }
                        }


                        // 记录是否显示录制按钮
                        if (AppPrefs.getInstance().getBoolean("MAKE_RECORD_STATUS")) {
                            // The MAKE_RECORD_STATUS flag is cleared before MAKE_RECORD is copied,
                            // so the switch is applied only on a run where the flag was set. Later
                            // runs leave the stored MAKE_RECORD alone until the flag is set again.
                            AppPrefs.getInstance().putBoolean("MAKE_RECORD_STATUS", false);
                            String switchMakeRecord = SessionState.sessionCache.get("MAKE_RECORD");
                            if (switchMakeRecord != null) {
                                if (switchMakeRecord.equals("1")) {
                                    AppPrefs.getInstance().putBoolean("MAKE_RECORD", true);
                                } else {
                                    AppPrefs.getInstance().putBoolean("MAKE_RECORD", false);
                                }
                            }
                        }

                        if (AppPrefs.getInstance().getBoolean("PAINTING_SAME_JUMP_STATUS")) {
                            AppPrefs.getInstance().putBoolean("PAINTING_SAME_JUMP_STATUS", false);
                            String paintingSameWord = SessionState.sessionCache.get("PAINTING_SAME_EDIT");
                            if (paintingSameWord != null) {
                                if (paintingSameWord.equals("1")) {

                                } else {

                                }
                            }

                        }

                        // VIP介绍
                        String vipString = SessionState.sessionCache.get("PAY_VIP_EXPLAIN");
                        // Falls back to one built-in line when the key is missing. In both cases
                        // the entries are appended to imageHistory.
                        if (vipString != null) {
                            String vipExplains[] = vipString.split(",");
                            AppConfig.imageHistory.addAll(Arrays.asList(vipExplains));
                        } else {
                            List<String> vipExplain = new ArrayList<>();
                            vipExplain.add("绘图需要消耗强大图形硬件算力，非常感谢您的支持 !!!");
                            AppConfig.imageHistory.addAll(vipExplain);
                        }

                        // AI音乐语言
                        String languageMusic = SessionState.sessionCache.get("ai_music_language");
                        if (languageMusic != null) {
                            String musics[] = languageMusic.split(",");
                            // blockedKeywords is cleared before refilling, so it holds only this
                            // value's items.
                            AppConfig.blockedKeywords.clear();
                            AppConfig.blockedKeywords.addAll(Arrays.asList(musics));
                        }

                        // 获取广告开关
                        String adSwitch = SessionState.sessionCache.get("AD_SWITCH");
                        // "0" sets isUpdateForced true and any other value sets it false.
                        // isPendingRefresh is then set to the opposite.
                        if (adSwitch != null) {
                            if (adSwitch.equals("0")) {
                                AppConfig.isUpdateForced = true;
                            } else {
                                AppConfig.isUpdateForced = false;
                            }
                            // AD_SWITCH "0" closes the ads; otherwise the screens may offer rewarded ads.
                            SessionState.isPendingRefresh = !AppConfig.isUpdateForced;
                        }

                        // 首页标签滚动开关
                        String labelSwitch = SessionState.sessionCache.get("HOME_LABEL_ROLL");
                        // Parsed as a double. Non-numeric text throws NumberFormatException and
                        // ends all remaining steps.
                        if (!TextUtils.isEmpty(SessionState.sessionCache.get("PAINTING_DESCRIPTION_SAME"))) {
                            AppConfig.compressionQuality = Double.parseDouble(SessionState.sessionCache.get("PAINTING_DESCRIPTION_SAME"));
                        }
                        // HOME_LABEL_ROLL "1" sets isCrashReportEnabled true, any other value sets
                        // it false, and a missing key leaves it unchanged. Most switches below
                        // follow this "1"-means-true pattern.
                        if (labelSwitch != null) {
                            if (labelSwitch.equals("1")) {
                                AppConfig.isCrashReportEnabled = true;
                            } else {
                                AppConfig.isCrashReportEnabled = false;
                            }
                        }

                        // 第一次登陆自动制作图片
                        String oneAutoSwitch = SessionState.sessionCache.get("FIRST_MAKE_AUTO");
                        // FIRST_MAKE_AUTO drives isLoginRequired under the same rule: only the
                        // exact string "1" gives true.
                        if (oneAutoSwitch != null) {
                            if (oneAutoSwitch.equals("1")) {
                                AppConfig.isLoginRequired = true;
                            } else {
                                AppConfig.isLoginRequired = false;
                            }
                        }

                        // 图片显示剩余数量
                        String imageReainSwitch = SessionState.sessionCache.get("SHOW_REMAINING_NUMBER");
                        // SHOW_REMAINING_NUMBER drives isGuestAllowed. A value such as " 1" with a
                        // space counts as false.
                        if (imageReainSwitch != null) {
                            if (imageReainSwitch.equals("1")) {
                                AppConfig.isGuestAllowed = true;
                            } else {
                                AppConfig.isGuestAllowed = false;
                            }
                        }


                        String payShowSwitch = SessionState.sessionCache.get("PAY_SHOW_SWITCH");
                        // PAY_SHOW_SWITCH drives isTestServer with the same "1" test.
                        if (payShowSwitch != null) {
                            if (payShowSwitch.equals("1")) {
                                AppConfig.isTestServer = true;
                            } else {
                                AppConfig.isTestServer = false;
                            }
                        }


                        // 福利作品展示标签
                        String welfareLabelShow = SessionState.sessionCache.get("WELFARE_SHOW_FOLLOW");
                        // WELFARE_SHOW_FOLLOW drives isVipOnly. An absent key keeps whatever an
                        // earlier run set.
                        if (welfareLabelShow != null) {
                            if (welfareLabelShow.equals("1")) {
                                AppConfig.isVipOnly = true;
                            } else {
                                AppConfig.isVipOnly = false;
                            }
                        }


                        // 作品是否显示通行证字样
                        String paintingPassStatus = SessionState.sessionCache.get("PAINTING_SHOW_VIP_PASS");
                        // PAINTING_SHOW_VIP_PASS drives isAnalyticsEnabled with the same "1" test.
                        if (paintingPassStatus != null) {
                            if (paintingPassStatus.equals("1")) {
                                AppConfig.isAnalyticsEnabled = true;
                            } else {
                                AppConfig.isAnalyticsEnabled = false;
                            }
                        }

                        // TUQU_IP comes from the parameter map, not sessionCache. It is applied
                        // only when the AppUtils2 channel check returns false.
                        String tuquIP = result.get("TUQU_IP");
                        if (!AppUtils2.isGoogleChannel()) {
                            try {
                                // Only JSONException is caught here, so bad JSON leaves the server
                                // addresses unchanged and loading continues. A non-numeric port
                                // throws NumberFormatException instead, which escapes to the outer
                                // catch and stops the remaining steps.
                                JSONObject jsonObject = new JSONObject(tuquIP);
                                MeituApi.apiBaseUrl = jsonObject.getString("IF_PRE");
                                // TEXT_URL is used twice: bare as backupServerAddress, and with
                                // the http scheme and a trailing slash added as analyseServerUrl.
                                MeituApi.analyseServerUrl = "http://" + jsonObject.getString("TEXT_URL") + "/";
                                AppConfig.backupServerAddress = jsonObject.getString("TEXT_URL");
                                String websocket = jsonObject.getString("MESSAGE_URL");
                                // MESSAGE_URL is expected as host:port; "h:9000" gives serverHost
                                // "h" and serverPort 9000. Without a colon neither field changes.
                                // With extra colons only the first two pieces are used.
                                String webUrl[] = websocket.split(":");
                                if (webUrl.length > 1) {
                                    AppConfig.serverHost = webUrl[0];
                                    AppConfig.serverPort = Integer.parseInt(webUrl[1]);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        // Logs the two addresses as they stand now, whether or not the block above
                        // changed them.
                        DebugLog.info("当前接口" + MeituApi.analyseServerUrl + "------" + AppConfig.backupServerAddress);

                        String videoName = SessionState.sessionCache.get("PAY_VIDEO_FILE_NAME");
                        if (SessionState.sessionCache.get("PAY_VIDEO_FILE_NAME") != null) {
                            // video_url and thumbnail_name use optString, so missing keys become
                            // empty strings rather than errors.
                            JSONObject jsonObject = new JSONObject(videoName);
                            SessionState.payVideoUrl = jsonObject.optString("video_url");
                            SessionState.payVideoThumbnailName = jsonObject.optString("thumbnail_name");
                        }


                        // 积分配置
                        if (SessionState.sessionCache.get("INTEGRAL_CONFIG") != null) {
                            // freeCount feeds three limits at once, and each other getter maps to
                            // one AppConfig field.
                            IntegralInfo integralInfo = new Gson().fromJson(SessionState.sessionCache.get("INTEGRAL_CONFIG"), IntegralInfo.class);
                            AppConfig.maxConcurrentTasks = integralInfo.getFreeCount();
                            AppConfig.maxSelectedImages = integralInfo.getFreeCount();
                            AppConfig.maxRetryCount = integralInfo.getFreeCount();
                            AppConfig.maxInputLength = integralInfo.getLogo_UseNumber();
                            AppConfig.inviteRewardPoints = integralInfo.getAIVIDEO_UseNumber();
                            AppConfig.pageLimit = integralInfo.getLine_UseNumber();
                            AppConfig.commentLimit = integralInfo.getPhotography_UseNumber();
                            AppConfig.maxRewardTimes = integralInfo.getGenerateMultiple_UseNumber();
                        }

                        if (SessionState.sessionCache.get("COMMENT_SHOW_TIME") != null) {
                            // Integer.valueOf throws on non-integer text, which ends the remaining
                            // steps.
                            AppConfig.maxSavedItems = Integer.valueOf(SessionState.sessionCache.get("COMMENT_SHOW_TIME"));
                        }

                        if (SessionState.sessionCache.get("APP_DESCRIB") != null) {
                            AppConfig.pendingInviteCode = SessionState.sessionCache.get("APP_DESCRIB");
                        }

                        if (SessionState.sessionCache.get("RANDOM_MSG_THEME") != null) {
                            String randomMeg = SessionState.sessionCache.get("RANDOM_MSG_THEME");
                            // Replaces randomThemeList outright with Gson's result.
                            SessionState.randomThemeList = new Gson().fromJson(randomMeg, new TypeToken<List<RandomThemeInfo>>() {
                            }.getType());
                        }

                        if (SessionState.sessionCache.get("AIPAINTING_MODEL_LABEL") != null) {
                            String typeModelLabel = SessionState.sessionCache.get("AIPAINTING_MODEL_LABEL");
                            // With the key present the list is replaced. Without it, four default
                            // types, each with a name and two colour strings, are appended to
                            // whatever modelTypeList already holds.
                            SessionState.modelTypeList = new Gson().fromJson(typeModelLabel, new TypeToken<List<ModelTypeInfo>>() {
                            }.getType());
                        } else {
                            SessionState.modelTypeList.add(new ModelTypeInfo("通用模型", "#F9911E", "#FFf8f8f8"));
                            SessionState.modelTypeList.add(new ModelTypeInfo("高阶模型", "#4B93E5", "#FFf8f8f8"));
                            SessionState.modelTypeList.add(new ModelTypeInfo("人像模型", "#6B4944", "#FFf8f8f8"));
                            SessionState.modelTypeList.add(new ModelTypeInfo("动漫模型", "#79709D", "#FFf8f8f8"));
                        }

                        if (SessionState.sessionCache.get("BIND_PHONT_CONFIG") != null) {
                            String phoneData = SessionState.sessionCache.get("BIND_PHONT_CONFIG");
                            JSONObject usersObject = new JSONObject(phoneData);
                            // isShowTutorialEnabled is true only when showStatus equals 1. Both
                            // showStatus and countdown are required keys.
                            AppConfig.isShowTutorialEnabled = usersObject.getInt("showStatus") == 1;
                            AppConfig.tempCounter = usersObject.getInt("countdown");
                        }

                        if (SessionState.sessionCache.get("WORD_INPUT_TIME") != null) {
                            String wordTime = SessionState.sessionCache.get("WORD_INPUT_TIME");
                            JSONObject jsonObject = new JSONObject(wordTime);
                            // All three integer fields are required. A missing one throws and
                            // stops later steps.
                            AppConfig.retryIntervalSeconds = jsonObject.getInt("number");
                            AppConfig.loadCount = jsonObject.getInt("showLongTime");
                            AppConfig.errorCount = jsonObject.getInt("showShortTime");
                        }

                        // Posted only when every earlier step succeeded, since any exception above
                        // jumps past it. Listeners therefore see modelList and the other values
                        // already set.
                        UserLogic.postEvent("onNewModelShowDialog");

                        if (SessionState.sessionCache.get("AI_THINK_TIP") != null) {
                            String thinkTip = SessionState.sessionCache.get("AI_THINK_TIP");
                            // Replaces thinkList with the parsed list.
                            AppConfig.thinkList = new Gson().fromJson(thinkTip, new TypeToken<List<ThinkInfo>>() {
                            }.getType());
                        }

                        if (SessionState.sessionCache.get("SAMPLING_CONFIG") != null) {
                            String arraysStr = SessionState.sessionCache.get("SAMPLING_CONFIG");
                            // Names are appended to samplingWays. The asset fallback below runs
                            // only if the list is still empty afterwards.
                            JSONArray jsonArray = new JSONArray(arraysStr);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                SessionState.samplingWays.add(jsonObject.getString("name"));
                            }
                        }

                        if (SessionState.sessionCache.get("ARTIFICIAL_VERIFY_CONFIG") != null) {
                            String verfify = SessionState.sessionCache.get("ARTIFICIAL_VERIFY_CONFIG");
                            JSONArray jsonArray = new JSONArray(verfify);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Only two tiers are read. The first object sets pollIntervalSec
                                // and heartbeatIntervalSec, and each later object overwrites
                                // cacheMaxAgeSec and tokenRefreshSec, so with three entries the
                                // third wins.
                                if (i == 0) {
                                    AppConfig.pollIntervalSec = jsonObject.getInt("duration");
                                    AppConfig.heartbeatIntervalSec = jsonObject.getInt("paintingNumber");
                                } else {
                                    AppConfig.cacheMaxAgeSec = jsonObject.getInt("duration");
                                    AppConfig.tokenRefreshSec = jsonObject.getInt("paintingNumber");
                                }
                            }
                        }

                        DebugLog.info("当前人工验证配置" + AppConfig.pollIntervalSec + "----" + AppConfig.heartbeatIntervalSec + "----" + AppConfig.cacheMaxAgeSec + "-----" + AppConfig.tokenRefreshSec);

                        // 采样器
                        if (SessionState.samplingWays == null || SessionState.samplingWays.isEmpty()) {
                            // Falls back to the bundled sampling.json when no names were loaded.
                            // Its read and parse errors are handled here, so they do not stop the
                            // later steps.
                            try {
                                InputStream stream = activity.getAssets().open("sampling.json");
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
                                StringBuilder stringBuilder = new StringBuilder();
                                String strLine;
                                while ((strLine = bufferedReader.readLine()) != null) {
                                    stringBuilder.append(strLine).append("\n");
                                }
                                bufferedReader.close();
                                stream.close();
                                String idString = stringBuilder.toString();
                                JSONArray array = new JSONArray(idString);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject arrayObject = array.getJSONObject(i);
                                    SessionState.samplingWays.add(arrayObject.getString("name"));
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {

                            }
                        }


                        // 邀请规则细节
                        String inviteBuleDetail = SessionState.sessionCache.get("INVITE_RULE_DETAIL");
                        // TextUtils.isEmpty treats null and "" alike, so both skip this. All five
                        // keys are required.
                        if (!TextUtils.isEmpty(inviteBuleDetail)) {
                            JSONObject jsonObject = new JSONObject(inviteBuleDetail);
                            AppConfig.inviteRuleText = jsonObject.getString("text1");
                            AppConfig.rebateRuleText = jsonObject.getString("text2");
                            AppConfig.inviteHintText = jsonObject.getString("text3");
                            AppConfig.inviteCodeInput = jsonObject.getString("invite_tip_url");
                            AppConfig.inviteDescriptionTitle = jsonObject.getString("invite_tip_name");
                        }

                        // 显示图库-协议
                        String selectAgreementTuQu = SessionState.sessionCache.get("SelectAgreement_TUQU");
                        // "all" sets selectAgreement for every channel; otherwise it is set only
                        // when the channel appears in the comma list. Nothing here sets it back to
                        // false.
                        if (selectAgreementTuQu != null) {
                            if (selectAgreementTuQu.equals("all")) {
                                SessionState.selectAgreement = true;
                            } else {
                                String selectAgree[] = selectAgreementTuQu.split(",");
                                for (String channels : selectAgree) {
                                    if (channels.equals(channel)) {
                                        SessionState.selectAgreement = true;
                                    }
                                }
                            }
                        }


                        if (SessionState.sessionCache.get("LOGO_EXAMPLE") != null) {
                            // Replaces logoExamples with the parsed list.
                            SessionState.logoExamples = new Gson().fromJson(SessionState.sessionCache.get("LOGO_EXAMPLE"), new TypeToken<List<ExampleInfo>>() {
                            }.getType());
                        }

                        if (SessionState.sessionCache.get("DOINGS_CONFIG") != null) {
                            // Parses a single DoingsBannerInfo object rather than a list.
                            AppConfig.bannerInfo = new Gson().fromJson(SessionState.sessionCache.get("DOINGS_CONFIG"), new TypeToken<DoingsBannerInfo>() {
                            }.getType());
                        }

                        if (SessionState.sessionCache.get("LOGO_GUIDE_MSG") != null) {
                            AppConfig.logoDrawInstructions = SessionState.sessionCache.get("LOGO_GUIDE_MSG");
                        }

                        if (SessionState.sessionCache.get("PUBLISH_TIP") != null) {
                            AppConfig.pendingToken = SessionState.sessionCache.get("PUBLISH_TIP");
                        }

                        if (SessionState.sessionCache.get("DOWNLOADPIC_FIRSTPAY_TEXT_SHOW") != null) {
                            // This and the next two flags are true only for the exact string "1".
                            // An absent key leaves the field unchanged.
                            AppConfig.isAutoRefreshEnabled = SessionState.sessionCache.get("DOWNLOADPIC_FIRSTPAY_TEXT_SHOW").equals("1");
                        }

                        if (SessionState.sessionCache.get("SHOW_NEWBIE_GUIDE") != null) {
                            AppConfig.isCacheEnabled = SessionState.sessionCache.get("SHOW_NEWBIE_GUIDE").equals("1");
                        }

                        if (SessionState.sessionCache.get("PAINTING_AUTO_KEYBOARD") != null) {
                            AppConfig.isDebugMode = SessionState.sessionCache.get("PAINTING_AUTO_KEYBOARD").equals("1");
                        }

                        if (SessionState.sessionCache.get("WELFARE_MEDIUM_REWARD_TEXT") != null) {
                            AppConfig.rewardPointsHint = SessionState.sessionCache.get("WELFARE_MEDIUM_REWARD_TEXT");
                        }

                        if (SessionState.sessionCache.get("Share_Video_Copywriting") != null) {
                            JSONObject object = new JSONObject(SessionState.sessionCache.get("Share_Video_Copywriting"));
                            // The three share templates use optString, so a missing one becomes an
                            // empty string.
                            AppConfig.paintingShareTemplate = object.optString("Ain");
                            AppConfig.homeShareTemplate = object.optString("ShareHomepage");
                            AppConfig.discoveryShareTemplate = object.optString("Others");
                        }


                        if (SessionState.sessionCache.get("INVITE_TEXT") != null) {
                            AppConfig.inviteShareTemplate = SessionState.sessionCache.get("INVITE_TEXT");
                        }

                        String raffleCofin = SessionState.sessionCache.get("RAFFLE_CONFIG");
                        if (!TextUtils.isEmpty(raffleCofin)) {
                            // Each element is turned back into JSON text with toString and parsed
                            // by Gson. The results are appended to raffleConfigs without clearing.
                            JSONArray jsonArray = new JSONArray(raffleCofin);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ShowRaffleConfinInfo info = new Gson().fromJson(jsonArray.get(i).toString(), ShowRaffleConfinInfo.class);
                                SessionState.raffleConfigs.add(info);
                            }
                        }

                        String bannerImage = SessionState.sessionCache.get("IMG_TEMPLATE_CFG");
                        if (bannerImage != null) {
                            JSONArray jsonArray = new JSONArray(bannerImage);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Uses the same re-parse pattern, appending to imgTemplates.
                                DeawInfo deawInfo = new Gson().fromJson(jsonArray.get(i).toString(), DeawInfo.class);
                                SessionState.imgTemplates.add(deawInfo);
                            }

                            // Scans the whole imgTemplates list, including entries added on
                            // earlier calls, and skips entries with an empty example_url. Ids 1, 2
                            // and 3 fill the help, agreement and local-redraw fields, and other
                            // ids are ignored. A later entry with the same id overwrites an
                            // earlier one.
                            for (int i = 0; i < SessionState.imgTemplates.size(); i++) {
                                if (!TextUtils.isEmpty(SessionState.imgTemplates.get(i).getExample_url())) {
                                    switch (SessionState.imgTemplates.get(i).getId()) {
                                        case 1:
                                            AppConfig.helpPageUrl = SessionState.imgTemplates.get(i).getExample_url();
                                            break;
                                        case 2:
                                            AppConfig.agreementPageUrl = SessionState.imgTemplates.get(i).getExample_url();
                                            break;
                                        case 3:
                                            AppConfig.localRedrawLabel = SessionState.imgTemplates.get(i).getName();
                                            AppConfig.localRedrawExampleUrl = SessionState.imgTemplates.get(i).getExample_url();
                                            break;
                                    }
                                }
                            }
                        }

                        // 是否展示过期续费弹窗
                        String rechars = SessionState.sessionCache.get("tuqu_displayRenewPop2");
                        // The null-safe "all".equals handles a missing key. "all" turns
                        // displayRenewPop off for every channel, a comma list turns it off only
                        // for listed channels, and no branch turns it on.
                        if ("all".equals(rechars)) {
                            SessionState.displayRenewPop = false;
                        } else if (rechars != null) {
                            String chars[] = rechars.split(",");
                            for (String v : chars) {
                                if (v.equals(channel)) {
                                    SessionState.displayRenewPop = false;
                                }
                            }
                        }

                        String renewText = SessionState.sessionCache.get("tuqu_renew_agreement_tip");
                        if (renewText != null) {
                            List<String> renewTexts = new ArrayList<>();
                            // Split on the em dash, not a comma or hyphen. Seven or more pieces
                            // fill the seven fields in order and extra pieces are ignored. Six or
                            // fewer leave all seven fields unchanged.
                            String reStirng[] = renewText.split("—");
                            for (int i = 0; i < reStirng.length; i++) {
                                renewTexts.add(reStirng[i]);
                            }

                            if (renewTexts.size() > 6) {
                                AppConfig.specialPriceDefault = renewTexts.get(0);
                                AppConfig.renewReminderTitle = renewTexts.get(1);
                                AppConfig.renewReminderBody = renewTexts.get(2);
                                AppConfig.specialPriceFormat = renewTexts.get(3);
                                AppConfig.startTrialFormat = renewTexts.get(4);
                                AppConfig.renewNotice = renewTexts.get(5);
                                AppConfig.trialRenewFormat = renewTexts.get(6);
                            }
                        }

                        String isQualityIncrease = SessionState.sessionCache.get("tuqu_showCountdown");
                        if (isQualityIncrease != null) {
                            if (isQualityIncrease.equals("0")) {
                                // Inverted: "0" sets showCountdown true and any other value sets
                                // it false.
                                SessionState.showCountdown = true;
                            } else {
                                SessionState.showCountdown = false;
                            }
                        }

                        // 图片绘制配置
                        String drawConfigList = SessionState.sessionCache.get("IMG_DRAWN_STYLE_CFG");
                        if (drawConfigList != null) {
                            // Replaces drawnStyleConfig with the parsed object.
                            DrawnStyleCfgInfo drawnStyleCfgInfo = new Gson().fromJson(drawConfigList, DrawnStyleCfgInfo.class);
                            SessionState.drawnStyleConfig = drawnStyleCfgInfo;
                        }

                        String homeSHow = SessionState.sessionCache.get("PAINTINGS_FREE_MSG_PARAM");
                        if (homeSHow != null) {
                            // Replaces firstPaintingInfo with the parsed object.
                            FirstPantingInfo firstPantingInfo = new Gson().fromJson(homeSHow, FirstPantingInfo.class);
                            SessionState.firstPaintingInfo = firstPantingInfo;
                        }

                        // Assigned unconditionally, so a missing key sets supportPhoneNumber to
                        // null.
                        AppConfig.supportPhoneNumber = SessionState.sessionCache.get("TUQU_TEL_PHONE");
                        // 带水印规则
                        String tuquDownloadWaterMark = SessionState.sessionCache.get("DOWNLOAD_HAVE_WATERMARK");
                        if (tuquDownloadWaterMark != null) {
                            // DOWNLOAD_HAVE_WATERMARK "1" sets isHistoryEnabled true.
                            if (tuquDownloadWaterMark.equals("1")) {
                                AppConfig.isHistoryEnabled = true;
                            } else {
                                AppConfig.isHistoryEnabled = false;
                            }
                        }


                        String paintingBottomSwitch = SessionState.sessionCache.get("PAINTING_BOTTOM_SHOW_VIP_PRICE");
                        if (paintingBottomSwitch != null) {
                            // PAINTING_BOTTOM_SHOW_VIP_PRICE "1" sets isFavoriteEnabled true.
                            if (paintingBottomSwitch.equals("1")) {
                                AppConfig.isFavoriteEnabled = true;
                            } else {
                                AppConfig.isFavoriteEnabled = false;
                            }
                        }

                        // 是否显示点赞弹窗
                        String showCommentDialog = SessionState.sessionCache.get("SHOW_COMMENT_DIALOG");
                        if (showCommentDialog != null) {
                            // SHOW_COMMENT_DIALOG "1" sets isRechargeEnabled true.
                            if (showCommentDialog.equals("1")) {
                                AppConfig.isRechargeEnabled = true;
                            } else {
                                AppConfig.isRechargeEnabled = false;
                            }
                        }

                        // 是否显示打开提示弹窗
                        String showOpenTips = SessionState.sessionCache.get("SHOW_OPEN_TIPS");
                        if (showOpenTips != null) {
                            // Inverted: SHOW_OPEN_TIPS "0" sets isGalleryEnabled true and any
                            // other value false.
                            if (showOpenTips.equals("0")) {
                                AppConfig.isGalleryEnabled = true;
                            } else {
                                AppConfig.isGalleryEnabled = false;
                            }
                        }

                        // 首页广告开关
                        String showHomeAd = SessionState.sessionCache.get("HOME_AD_SWITCH");
                        if (showHomeAd != null) {
                            // HOME_AD_SWITCH also treats "0" as true, unlike the neighbouring
                            // switches where "1" means true.
                            if (showHomeAd.equals("0")) {
                                AppConfig.isSplashEnabled = true;
                            } else {
                                AppConfig.isSplashEnabled = false;
                            }
                        }

                        // 历史权益支持下载
                        String rightDownload = SessionState.sessionCache.get("HISTORY_DOWNLOAD");
                        if (rightDownload != null) {
                            // HISTORY_DOWNLOAD "1" sets isShareEnabled true.
                            if (rightDownload.equals("1")) {
                                AppConfig.isShareEnabled = true;
                            } else {
                                AppConfig.isShareEnabled = false;
                            }
                        }

                        // 指导视频
                        if (SessionState.sessionCache.get("GUIDE_VIDEO_URL") != null) {
                            // Copied only when present, so an earlier URL survives a missing key.
                            AppConfig.tutorialVideoUrl = SessionState.sessionCache.get("GUIDE_VIDEO_URL");
                        }

                        String guideDialog = SessionState.sessionCache.get("SHOW_GUIDE_DIALOG_NEW");
                        if (guideDialog != null) {
                            // SHOW_GUIDE_DIALOG_NEW "1" sets isInviteEnabled true.
                            if (guideDialog.equals("1")) {
                                AppConfig.isInviteEnabled = true;
                            } else {
                                AppConfig.isInviteEnabled = false;
                            }
                        }

                        // 作品是否乱序
                        String paintingDistribution = SessionState.sessionCache.get("SHUFFLE_PAINTINGS");
                        if (paintingDistribution != null) {
                            // SHUFFLE_PAINTINGS "1" sets isPrivacyAccepted true.
                            if (paintingDistribution.equals("1")) {
                                AppConfig.isPrivacyAccepted = true;
                            } else {
                                AppConfig.isPrivacyAccepted = false;
                            }
                        }
                        // 首页标签个性化
                        String labelIndividuat = SessionState.sessionCache.get("HOME_INDIVIDUATION");
                        if (labelIndividuat != null) {
                            // HOME_INDIVIDUATION "1" sets isNetworkCheckEnabled true.
                            if (labelIndividuat.equals("1")) {
                                AppConfig.isNetworkCheckEnabled = true;
                            } else {
                                AppConfig.isNetworkCheckEnabled = false;
                            }
                        }

                        // 是否显示音乐功能入口
                        String usermMusic = SessionState.sessionCache.get("SHOW_MUSIC");
                        if (usermMusic != null) {
                            // SHOW_MUSIC "1" sets isLogUploadEnabled true.
                            if (usermMusic.equals("1")) {
                                AppConfig.isLogUploadEnabled = true;
                            } else {
                                AppConfig.isLogUploadEnabled = false;
                            }
                        }

                        String showdMemberBenefits = SessionState.sessionCache.get("MEMBER_BENEFITS_SHOW");
                        if (showdMemberBenefits != null) {
                            // MEMBER_BENEFITS_SHOW "1" sets isPushEnabled true.
                            if (showdMemberBenefits.equals("1")) {
                                AppConfig.isPushEnabled = true;
                            } else {
                                AppConfig.isPushEnabled = false;
                            }
                        }

                        if (!TextUtils.isEmpty(SessionState.sessionCache.get("FIRST_PAINTING_TITLE"))) {
                            AppConfig.beautyCategoryLabel = SessionState.sessionCache.get("FIRST_PAINTING_TITLE");
                        }
                        // Read from the parameter map, not sessionCache. Non-numeric text throws
                        // and ends the remaining steps.
                        if (!TextUtils.isEmpty(result.get("PAINTINGS_MAKE_SHAKE_TIME"))) {
                            AppConfig.maxCharCount = Integer.parseInt(result.get("PAINTINGS_MAKE_SHAKE_TIME"));
                        }

                        String textToPictureStrength = SessionState.sessionCache.get("TEXT_TO_PICTURE_STRENGTH_MEITU");
                        if (!TextUtils.isEmpty(textToPictureStrength)) {
                            // Parsed as a double only when non-empty. Bad text throws and ends the
                            // remaining steps.
                            AppConfig.scaleRatio = Double.parseDouble(textToPictureStrength);
                        }

                        // The four tab types are copied from the parameter map unconditionally, so
                        // a missing key sets its field to null.
                        AppConfig.firstTabType = result.get("PAINTINGS_BEAUTIFY_CHECK");
                        AppConfig.secondTabType = result.get("PAINTINGS_BEAUTIFY_EXCLUSIVE");
                        AppConfig.fourthTabType = result.get("PAINTINGS_NICETY_EXCLUSIVE");
                        AppConfig.thirdTabType = result.get("PAINTINGS_NICETY_CHECK");

                        // These four share a local catch. parseInt throws NumberFormatException
                        // for null as well as non-numeric text, so the first missing or bad value
                        // skips the rest of this group, is logged, and loading continues.
                        try {
                            AppConfig.pendingTaskCount = Integer.parseInt(result.get("NONMEMBER_DELAY_TIME"));
                            AppConfig.connectTimeoutSec = Integer.parseInt(result.get("DRAW_VALID_TIME"));
                            AppConfig.readTimeoutSec = Integer.parseInt(result.get("VIDEO_VALID_TIME"));
                            AppConfig.writeTimeoutSec = Integer.parseInt(result.get("MUSIC_VALID_TIME"));
                        } catch (NumberFormatException e) {
                            DebugLog.info("报错" + e.getMessage());
                        }

                        // Applies the order key chosen near the start. The list is cleared and
                        // refilled from the comma-separated value.
                        if (selPackageCfg != null) {
                            SessionState.sellPackageOrder.clear();
                            String payCanal[] = selPackageCfg.split(",");
                            SessionState.sellPackageOrder.addAll(Arrays.asList(payCanal));
                        }


                        String variableUrl = result.get("VARIABLE_URLS");
                        if (variableUrl != null) {
                            // All four URL keys are required. A missing one throws and skips the
                            // last step.
                            JSONObject urls = new JSONObject(variableUrl);
                            AppConfig.vipPageUrl = urls.getString("INTRODUCE_URL");
                            AppConfig.teachingVideoUrl = urls.getString("TEACHING_URL");
                            AppConfig.pointsPageUrl = urls.getString("AI_HELP_URL");
                            AppConfig.rechargePageUrl = urls.getString("INTEGRAL_URL");
                        }

                        // Set unconditionally from DRAW_FUNCTION_HIDE. Gson returns null when the
                        // key is absent, so homeFunConfig becomes null.
                        SessionState.homeFunConfig = new Gson().fromJson(result.get("DRAW_FUNCTION_HIDE"), HomeFun.class);
                    } catch (Exception e) {
                        // Every failure from the steps above ends here. Only the message is
                        // logged, and nothing is retried or rolled back.
                        DebugLog.info("报错" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Plain accessor for state. loadInitConfig neither reads nor changes it.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
