package com.obvetro.meitubao.utils;
import android.graphics.Bitmap;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.obvetro.meitubao.Infos.CentersInfo;
import com.obvetro.meitubao.Infos.InviteUserInfo;
import com.obvetro.meitubao.Infos.RepairedPIC;
import com.obvetro.meitubao.Infos.SellPackageGoogle;
import com.obvetro.meitubao.Infos.TabInfo;
import com.obvetro.meitubao.Infos.User;
import com.obvetro.meitubao.model.LocalResource;
import com.obvetro.meitubao.userlogic.ResourceFileConfig;
import com.obvetro.meitubao.userlogic.UserSessionManager;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.SessionState;
import com.obvetro.meitubao.utils.networkutil.UrlConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeituApi extends HttpHelper {

    /**
     * API
     */
    public static String apiBaseUrl = EnvUtils.isPrimaryHost() ? "https://api-a.example/api/" : "https://api-b.example/api/";
    public final CountDownLatch latch;
    public boolean flag;

    public List<InviteUserInfo> getAllInvites() throws AppException {
        try {
            String url = UrlConfig.getUrl("invite") + "invite-roll-texts/getAll";
            DebugLog.print("【http】 getAllInvite url = " + url);
            String result = getRequest(url, "utf-8", true);

            JSONObject rep = new JSONObject(result);
            String res = rep.getString("code");
            if (!res.equals("0")) {
                throw new AppException(rep.getString("reason"));
            }
            String datas = rep.getString("obj");
            List<InviteUserInfo> list = new ArrayList<InviteUserInfo>();
            JSONArray data = new JSONArray(datas);
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                InviteUserInfo info = new InviteUserInfo(object.getInt("id"), object.optString("nickname"), object.optString("headImgUrl"), object.getInt("inviteNum"), object.getInt("diamondsNum"), object.getInt("_instanceName"));
                list.add(info);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(getErrorMessage(e, null));
        }
    }

    /**
     * get all valid packages
     */
    public List<SellPackageGoogle> getSellPackages() throws AppException {
        try {
            List<SellPackageGoogle> packages = new ArrayList<>();
            String url = apiBaseUrl + "sell-package-googles/all-valid";
            String result = getRequest(url, "utf-8", true);
            parseResponse(result);
            JSONArray array = new JSONObject(result).optJSONArray("obj");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                SellPackageGoogle sellPackage = new SellPackageGoogle();
                sellPackage.resolve(object.toString());
                packages.add(sellPackage);
            }
            if (packages.size() <= 0) {
                throw new AppException("no sellpackage");
            }
            return packages;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(getErrorMessage(e, null));
        }
    }

    public String getAnimeLabels() throws AppException {
        try {
            String format = apiBaseUrl + "anime-labels/getAll";
            format = String.format(format);
            String result = getRequest(format, "utf-8", true);
            DebugLog.print("url:" + format + ",result:" + result);
            JSONArray array = new JSONObject(result).getJSONArray("obj");
            return array.toString();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(getErrorMessage(e, null));
        }
    }

    public String getSketchCartoon(String path) throws AppException {
        try {
            String url = apiBaseUrl + "third/sketch";
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            String res = BitmapUtils.toBase64(BitmapUtils.loadBitmap(path));
            JSONObject para = new JSONObject();

            para.put("data", res);
            String param = para.toString();
            DebugLog.print("getCartoon:传入参数=" + para);

            String result = postJson(url, param, headers, "utf-8", 40 * 1000);
            DebugLog.print("getCartoon:返回结果result=" + result);
            JSONObject rep = new JSONObject(result);
            if (rep.optString("resultCode").equals("-1")) {
                // result not right
                String error = rep.optString("reason");
                throw new AppException(error);
            }
            String base64Image = rep.optString("ResultImage");
            if (TextUtils.isEmpty(base64Image)) {
                throw new AppException("no image");
            }
            return base64Image;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(getErrorMessage(e, null));
        }
    }

    public List<TabInfo> getLabels() throws AppException {
        try {
            String time = AppPrefs.getInstance().getString("LABELS_TIME");
            String format = apiBaseUrl + "anime-labels/getAllByTime?time=" + time;
            format = String.format(format);
            String result = getRequest(format, "utf-8", true);
            DebugLog.print("url:" + format + ",result:" + result);
            JSONObject j = new JSONObject(result);
            JSONArray data = null;
            boolean update = j.getBoolean("needUpdate");
            if (update) {
                String lastTime = j.optString("latestUpdateTime");
                if (!TextUtils.isEmpty(lastTime)) {
                    AppPrefs.getInstance().putString("LABELS_TIME", j.getString("latestUpdateTime"));
                }
                DebugLog.print("lLabel参数需要刷新");
                data = j.getJSONArray("obj");
            } else {
                DebugLog.print("lLabel参数不需要刷新");
                String json = ResourceFileConfig.getLabelsJson();
                data = new JSONArray(json);
            }
            ResourceFileConfig.saveLabelsJson(data.toString());
            List<TabInfo> list = new ArrayList<TabInfo>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.optJSONObject(i);
                TabInfo info = new TabInfo(object.getInt("id"), object.getString("content"), object.getString("_instanceName"));
                list.add(info);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(getErrorMessage(e, null));
        }
    }

    /**
     * Sends the image with the given style to the "lap" service.
     *
     * @param path  image path
     * @param style requested style
     * @return the resulting image
     */
    public String requestLap(String path, String style) throws AppException {
        try {
            String url = UrlConfig.getUrl("lap");
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            Bitmap b = BitmapUtils.loadBitmap(path);
            DebugLog.printError("请求前bitmap大小=" + b.getByteCount());
            String res = BitmapUtils.toBase64(b);
            // token is taken from a fixed slice of the encoded image
            String token = res.substring(res.length() - 133, res.length() - 133 + 32).replace("+", "").replace("/", "").replace("=", "");
            JSONObject para = new JSONObject();
            para.put("token", token);
            para.put("style", style);
            para.put("data", res);
            String param = para.toString();
            DebugLog.print("传入参数=" + para);

            String result = postJson(url, param, headers, "utf-8", 60 * 1000);
            DebugLog.print("返回结果result=" + result);
            para.put("data", "");
            para.put("token", "");
            JSONObject rep = new JSONObject(result);
            if (rep.optString("resultCode").equals("-1")) {
                // result not right
                String error = rep.optString("reason");
                throw new AppException(error);
            }
            int errorCode = rep.optInt("error_code");
            if (errorCode != 0) {
                String errMessage = errorCode + ", " + rep.optString("msg");
                throw new AppException(errMessage);
            }
            String base64Image = rep.optString("img");
            if (TextUtils.isEmpty(base64Image)) {
                throw new AppException("no image");
            }
            return base64Image;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(getErrorMessage(e, null));
        }
    }

    public List<LocalResource> getRewards(int page) throws AppException {
        try {

            String url = UrlConfig.getUrl("sign");
            String format = "painting-rewards/getAll";
            url += format;

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");

            JSONObject json = new JSONObject();
            json.put("userId", UserSessionManager.getUser().getId());
            json.put("page", page);
            String param = json.toString();
            DebugLog.print("getAllRewards:传入参数=" + param);
            String res = postJson(url, param, headers, "utf-8", 60 * 1000);
            JSONObject rep = new JSONObject(res);
            String code = rep.getString("code");
            if (code.equals("0")) {
                String obj = rep.getString("obj");
                List<LocalResource> list = new ArrayList<>();
                JSONArray arr = new JSONArray(obj);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);
                    LocalResource info = new LocalResource();
                    info.setId(object.getString("id"));
                    info.setVersion(String.valueOf(object.getInt("userId")));
                    info.setPath(object.getString("nickName"));
                    info.setThumbnail(object.getString("headImgUrl"));
                    info.setMd5(object.getString("headBorderImg"));
                    info.setName(object.getString("title"));
                    info.setLocalPath(object.getString("content"));
                    info.setWidth(object.getInt("rewardPoint"));
                    info.setKind(object.getString("createTime"));
                    info.setExtra(object.getString("endTime"));
                    info.setPosition(object.getInt("publicScope"));
                    info.setEnd(object.getInt("isEnd") == 1 ? true : false);
                    info.setPageCount(object.getInt("rewardNumber"));
                    info.setIndex(object.getInt("releaseStatus"));
                    if (!object.isNull("imageUrl")) {
                        List<String> images = new ArrayList<>();
                        JSONArray imagearr = object.getJSONArray("imageUrl");
                        for (int j = 0; j < imagearr.length(); j++) {
                            images.add(imagearr.getString(j));
                        }
                        info.setFiles(images);
                    }
                    list.add(info);
                }
                return list;
            } else {
                // result not right
                String error = rep.getString("reason");
                throw new AppException(error);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(getErrorMessage(e, null));
        }
    }

    public List<RepairedPIC> getSuccessReleases(int state, int page) throws AppException {
        try {
            String url = UrlConfig.getUrl("sign");
            String format = "latest-paintings/getSuccessReleasesByUser/%s/%s?page=%s";
            url += String.format(format, state, UserSessionManager.getUser().getId(), page);
            String res = getRequest(url, "utf-8", true);
            JSONObject rep = new JSONObject(res);
            String code = rep.getString("code");
            if (code.equals("0")) {
                String obj = rep.getString("obj");
                List<RepairedPIC> list = new ArrayList<RepairedPIC>();
                JSONArray arr = new JSONArray(obj);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);
                    if (TextUtils.isEmpty(object.optString("id")) || object.optString("id").equals("null"))
                        continue;
                    RepairedPIC info = RepairedPIC.create(object);
                    list.add(info);
                }
                return list;
            } else {
                // result not right
                String error = rep.getString("reason");
                throw new AppException(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(getErrorMessage(e, null));
        }
    }

    public void loadWelfareCenters() throws AppException {
        try {
            User user = UserSessionManager.getUser();
            String url = String.format(apiBaseUrl + "welfare-centers/getAll/%s", user.getId());
            String res = getRequest(url, "utf-8", true);
            JSONObject rep = new JSONObject(res);
            if (rep.has("code") && !rep.get("code").equals("0")) {
                throw new AppException("参数加载失败~");
            }
            Gson gson = new Gson();
            CentersInfo mCenters = gson.fromJson(res, CentersInfo.class);
            SessionState.centersInfo = mCenters;

            if (mCenters != null) {
                if (!mCenters.getObj().getSign().getSignRewards().isEmpty()) {
                    AppConfig.signReward1 = SessionState.centersInfo.getObj().getSign().getSignRewards().get(0);
                    AppConfig.signReward2 = SessionState.centersInfo.getObj().getSign().getSignRewards().get(1);
                    AppConfig.signReward3 = SessionState.centersInfo.getObj().getSign().getSignRewards().get(2);
                    AppConfig.signReward4 = SessionState.centersInfo.getObj().getSign().getSignRewards().get(3);
                    AppConfig.signReward5 = SessionState.centersInfo.getObj().getSign().getSignRewards().get(4);
                    AppConfig.signReward6 = SessionState.centersInfo.getObj().getSign().getSignRewards().get(5);
                    AppConfig.signReward7 = SessionState.centersInfo.getObj().getSign().getSignRewards().get(6);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(getErrorMessage(e, null));
        }
    }

    public String requestImageAnime(String path, String style) throws AppException {
        try {
            String url = UrlConfig.getUrl("imageAnime");
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            String res = BitmapUtils.toBase64(BitmapUtils.loadBitmap(path));
            JSONObject para = new JSONObject();

            para.put("img", res);
            String param = para.toString();
            DebugLog.print("getCartoon:传入参数=" + para);

            String result = postJson(url, param, headers, "utf-8", 40 * 1000);
            DebugLog.print("getCartoon:返回结果result=" + result);
            JSONObject rep = new JSONObject(result);
            if (rep.optString("resultCode").equals("-1")) {
                // result not right
                String error = rep.optString("reason");
                throw new AppException(error);
            }
            String base64Image = rep.optString("content");
            if (TextUtils.isEmpty(base64Image)) {
                throw new AppException("no image");
            }
            return base64Image;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(getErrorMessage(e, null));
        }
    }

    /**
     * 和client请求系统参数
     */
    public HashMap<String, String> fetchSysParams() {
        HashMap<String, String> sysParams = new HashMap<String, String>();
        try {
            DebugLog.print("【http】getSysParams请求 = " + apiBaseUrl + "-----");
            String url = apiBaseUrl + "sys-params/clientsByApplication?application=MEITU";
            String newResponse = getRequest(url, "utf-8", true);
            DebugLog.print("【http】getSysParams-result = " + newResponse);

            JSONArray arr = new JSONArray(newResponse);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject object = arr.optJSONObject(i);
                String name = object.optString("paramName");
                String value = object.optString("paramValue");
                sysParams.put(name, value);
            }
            // 本地化存储
            ResourceFileConfig.saveSysParams(sysParams, newResponse);
            UrlConfig.reload();
        } catch (Exception e) {
            DebugLog.printError("更新参数失败：" + e.getMessage());
        }
        return sysParams;
    }

    /**
     * 获取百度的token
     *
     * @param fileName
     */
    public String getBaiduToken(String fileName) throws AppException {

        try {

            User user = UserSessionManager.getUser();
            String url = String.format(apiBaseUrl + "file-stores/getBaiduToken/%s/%s", "" + user.getId(), fileName);
            String res = getRequest(url, "utf-8", true);

            JSONObject obj = parseResponse(res);
            String obj_result = obj.optString("obj");
            return obj_result;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof AppException)
                throw (AppException) e;
            throw new AppException(getErrorMessage(e, null));
        }
    }

    /**
     * 从client请求系统参数
     */
    public HashMap<String, String> refreshSysParams(boolean isNeedSave) {
        HashMap<String, String> sysParams = new HashMap<String, String>();
        try {
            String time = AppPrefs.getInstance().getString("SYS_PARAMS_TIME");
            DebugLog.print("【http】getSysParams请求 = " + apiBaseUrl + "-----" + time);
            String url = apiBaseUrl + "sys-params/clientsByApplicationAndTime?application=MEITU&time=" + time;
            String result = getRequest(url, "utf-8", true);

            JSONObject j = new JSONObject(result);
            JSONArray arr = null;
            boolean update = j.getBoolean("needUpdate");
            if (update) {
                String lastTime = j.optString("latestUpdateTime");
                if (!TextUtils.isEmpty(lastTime) && isNeedSave) {
                    AppPrefs.getInstance().putString("SYS_PARAMS_TIME", j.getString("latestUpdateTime"));
                }
                DebugLog.print("系统参数需要刷新");
                arr = j.getJSONArray("obj");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.optJSONObject(i);
                    String name = object.optString("paramName");
                    String value = object.optString("paramValue");
                    sysParams.put(name, value);
                }
                // 本地化存储
                ResourceFileConfig.saveSysParams(sysParams, j.getString("obj"));

            } else {
                DebugLog.print("系统参数不需要刷新");
                // 从缓存内读取
                sysParams = ResourceFileConfig.getSysParams();
                SessionState.sysParams = sysParams;
            }
            DebugLog.print("【http】getSysParams-result = " + result);
            UrlConfig.reload();
        } catch (Exception e) {
            DebugLog.printError("更新参数失败：" + e.getMessage());
        }
        return sysParams;
    }
}
