/*
 * Holds one account's profile and device data, turns it into request JSON, and fills it back from
 * server responses. The no-argument constructor takes a snapshot of the device and app: model, OS
 * release, locale, channel metadata and device id. The two getParam overloads copy that snapshot,
 * together with live preference and DeviceUtils values, into a caller's JSONObject. resolve
 * overwrites the profile fields from a response and raises AppException when no id comes back. The
 * three free-count methods work out remaining allowances from stored usage counters and AppConfig
 * limits; the rest is plain getters and setters.
 */
package com.obvetro.meitubao.Infos;

import android.os.Build;
import android.text.TextUtils;

import com.obvetro.meitubao.database.RepairedPicDao;
import com.obvetro.meitubao.utils.AppInfo;
import com.obvetro.meitubao.utils.AppPrefs;
import com.obvetro.meitubao.utils.DebugLog;
import com.obvetro.meitubao.utils.DeviceUtils;
import com.obvetro.meitubao.utils.MeituApi;
import com.obvetro.meitubao.utils.TextUtil;
import com.obvetro.meitubao.utils.networkutil.AppConfig;
import com.obvetro.meitubao.utils.networkutil.AppException;
import com.obvetro.meitubao.utils.networkutil.AppTu;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Every field is a String, a primitive or an Integer, so default Java serialization covers the
 * whole state.
 */
public class User implements Serializable {
    /**
     * This default survives only in instances made by the four-argument constructor; the
     * no-argument constructor replaces it with AppInfo.getVersionName().
     */
    private String clientVersion = "1.1.0";
    /**
     * -1 means not known, and getParam(JSONObject) leaves countryCode out in that case. resolve
     * replaces it using optInt, which yields 0 for a missing key, so after such a response
     * countryCode is sent as 0.
     */
    private int countryCode = -1;//国家编号
    private String deviceModel;//设备型号
    private int freeCount = 0;//免费次数
    /**
     * Neither constructor nor resolve fills this field; the request builders read the PUSH_TOKEN
     * preference instead, so it holds only what setDeviceToken stored.
     */
    private String deviceToken;//用于远程推送的key
    private String language;//系统语言
    /**
     * Like clientVersion, this literal survives only the four-argument constructor; requests send
     * a fresh DeviceUtils.getUniqueId() whatever this field holds.
     */
    private String lastDeviceId = "8C5ECAEA-73F5-4D44-8B98-C66B2A5D4A25";//最后一次登陆的设备Id
    private String loginChannel;//登录渠道
    private String loginSubChannel;//登录子渠道
    private String osVersion;//登录设备系统版本
    private String regChannel;//注册渠道
    private String regSubChannel;//注册子渠道
    private String registerUuid;
    private String vipOpeningDate;
    private String vipExpireDate;
    private String medalImageUrl;//登录用户佩戴的勋章地址URL
    private String medalName;// 登录用户佩戴勋章名称
    private String id;
    private boolean vip;
    private boolean makeMj;
    private boolean newUser;
    private boolean recharged;//是否充值过
    private boolean pointRecharged;//是否购买过积分
    private int diamonds;//钻石
    private String headBorderImg;
    private String phoneNumber;
    private String ua;//http请求的User-Agent值
    private String oldRegisterUuid;
    /**
     * Set only through setMobileBrand; the request builders read the PUSH_BRAND preference
     * instead.
     */
    private String mobileBrand;//厂商
    private int raffleCount;//抽奖次数
    private String headImgUrl;//头像URL
    private String nickName;//昵称
    private String gender;//性别
    private String address;//地址
    private String personalSign;//个性签名
    private String createTime;//创建时间
    /**
     * The boxed counts stay null until resolve, which defaults them to 0, or a setter runs, so
     * callers that unbox getFansCount and the like must allow for null.
     */
    private Integer fansCount;//粉丝数量
    private Integer followersCount; //关注数量
    private Integer likedCount;//喜欢数量
    private Integer releaseCount;//发布作品数量
    private Integer paintSameCount;//被做同款的数量
    private String backgroundImgUrl;//背景图片
    private boolean notifyCoupon;//是否通知优惠券
    private String pointVipExpireDat;//积分会员过期时间
    private int enableGetPoint;//是否可获取积分
    private String allMedalImageUrl;//登录用户已获得勋章地址URL
    private String allMedalName;//登录用户已获得勋章名称
    private String registerClientVersion;//注册时应用版本
    private String realName;
    private String idNumber;
    private String label;

    /**
     * Captures the running device and app once, when the object is built; a later locale or
     * version change needs a new User, though the getParam methods re-read several values at call
     * time.
     */
    public User() {
        clientVersion = AppInfo.getVersionName();
        // The country name is always rendered in English, so the lookup key does not change with
        // the UI language; the lookup's result becomes countryCode.
        String country = Locale.getDefault().getDisplayCountry(Locale.US);
        countryCode = RepairedPicDao.getInstance().countPaintings(country);

        deviceModel = Build.MODEL;//设备型号
        language = TextUtil.getSystemLocale();//系统语言
        loginChannel = "ANDROID";//登录渠道
        loginSubChannel = AppInfo.getMetaDataString("UMENG_CHANNEL");//登录子渠道
        osVersion = Build.VERSION.RELEASE;//登录设备系统版本
        regChannel = "ANDROID";//注册渠道
        // The http.agent system property, which may be null; org.json removes a key put with null,
        // so ua is then absent from getParam(JSONObject).
        ua = System.getProperty("http.agent");
        regSubChannel = AppInfo.getMetaDataString("UMENG_CHANNEL");//注册子渠道
        // Each of the three id fields gets its own DeviceUtils.getUniqueId() call.
        lastDeviceId = DeviceUtils.getUniqueId();
        registerUuid =  DeviceUtils.getUniqueId() ;
        oldRegisterUuid =  DeviceUtils.getUniqueId() ;
    }

    /**
     * Remaining uses are AppConfig.maxConcurrentTasks minus the LINE_FREECOUNT counter in
     * AppPrefs, clamped at 0. With a limit of 3, a stored count of 1 gives 2, and a count of 3 or
     * more gives 0, so the result is never negative.
     */
    public int getLineFreeCount() {
        if (AppPrefs.getInstance().getInt("LINE_FREECOUNT") >= AppConfig.maxConcurrentTasks) {
            return 0;
        } else {
            return AppConfig.maxConcurrentTasks - AppPrefs.getInstance().getInt("LINE_FREECOUNT");
        }
    }

    /**
     * Same clamp as getLineFreeCount, against AppConfig.maxRetryCount and the LOGO_FREECOUNT
     * counter: with a limit of 2, a stored 0 gives 2 and a stored 5 gives 0.
     */
    public int getLogoFreeCount() {
        if (AppPrefs.getInstance().getInt("LOGO_FREECOUNT") >= AppConfig.maxRetryCount) {
            return 0;
        } else {
            return AppConfig.maxRetryCount - AppPrefs.getInstance().getInt("LOGO_FREECOUNT");
        }
    }

    /**
     * Lighter overload for a user whose id is known. It writes that id plus push, floating-window
     * and channel details, reading preferences and DeviceUtils at call time; clientVersion is the
     * only field it uses. A failing put propagates as the declared Exception.
     */
    public void getParam(JSONObject jsonObject, String userId) throws Exception {
        jsonObject.put("id", userId);
        // The guard leaves deviceToken out when no token is stored; the other overload puts it
        // unguarded, and org.json then drops the key anyway.
        if (AppPrefs.getInstance().getString("PUSH_TOKEN") != null) {
            jsonObject.put("deviceToken", AppPrefs.getInstance().getString("PUSH_TOKEN"));//用于远程推送的key
        }
        // The boolean Floating_Window preference is sent under the name bubbleMode.
        jsonObject.put("bubbleMode", AppPrefs.getInstance().getBoolean("Floating_Window"));
        jsonObject.put("mobileBrand", AppPrefs.getInstance().getString("PUSH_BRAND"));
        jsonObject.put("loginSubChannel", AppInfo.getMetaDataString("UMENG_CHANNEL"));//登录子渠道
        jsonObject.put("lastDeviceId", DeviceUtils.getUniqueId());//最后一次登陆的设备Id
        jsonObject.put("clientVersion", clientVersion);//客户端版本号
    }

    public int getPhotographyFreeCount() {
        if (AppPrefs.getInstance().getInt("PHOTOGRAPHY_FREECOUNT") >= AppConfig.maxSelectedImages) {
            return 0;
        } else {
            return AppConfig.maxSelectedImages - AppPrefs.getInstance().getInt("PHOTOGRAPHY_FREECOUNT");
        }
    }

    /**
     * 本类的所需属性的JSON格式字符串
     */
    public void resolve(String jsonSource) throws AppException {
        // Every field below is overwritten before the id check, so a response without an id still
        // leaves the object partly updated when the exception escapes.
        try {
            JSONObject jsonObject = new JSONObject(jsonSource);
            // optString without a fallback gives an empty string for a missing key, and a missing
            // boolean reads as false, so absent data clears earlier values.
            id = jsonObject.optString("id");
            vip = jsonObject.optBoolean("vip");
            makeMj = jsonObject.optBoolean("makeMj");
            newUser = jsonObject.optBoolean("newUser");
            recharged = jsonObject.optBoolean("recharged");
            pointRecharged = jsonObject.optBoolean("pointRecharged");
            // diamonds, raffleCount and freeCount are the only fields guarded by has(). When
            // absent they keep their previous values; when present but not numeric, getInt throws
            // and the whole call fails through the catch below.
            if (jsonObject.has("diamonds"))
                diamonds = jsonObject.getInt("diamonds");
            headBorderImg = jsonObject.optString("headBorderImg", "");
            vipOpeningDate = jsonObject.optString("vipOpeningDate","");
            vipExpireDate = jsonObject.optString("vipExpireDate","");
            medalImageUrl = jsonObject.optString("medalImageUrl", "");
            medalName = jsonObject.optString("medalName", "");
            // optInt gives 0 for a missing key, which replaces the -1 not-known marker.
            countryCode = jsonObject.optInt("countryCode");
            phoneNumber = jsonObject.optString("phoneNumber", "");
            regSubChannel= jsonObject.optString("regSubChannel", "");
            notifyCoupon = jsonObject.optBoolean("notifyCoupon");
            allMedalImageUrl = jsonObject.optString("allMedalImageUrl");
            allMedalName = jsonObject.optString("allMedalName");
            registerClientVersion = jsonObject.optString("registerClientVersion");
            headImgUrl = jsonObject.optString("headImgUrl", "");
            nickName = jsonObject.optString("nickName", "");
            gender = jsonObject.optString("gender", "");
            address = jsonObject.optString("address", "");
            personalSign = jsonObject.optString("personalSign", "");
            // The explicit 0 fallback keeps the boxed counters non-null after a successful parse.
            fansCount=jsonObject.optInt("fansCount",0);
            followersCount=jsonObject.optInt("followersCount",0);
            likedCount=jsonObject.optInt("likedCount",0);
            releaseCount=jsonObject.optInt("releaseCount",0);
            paintSameCount=jsonObject.optInt("paintSameCount",0);
            backgroundImgUrl=jsonObject.optString("backgroundImgUrl");
            if (jsonObject.has("raffleCount"))
                raffleCount = jsonObject.getInt("raffleCount");
            if (jsonObject.has("freeCount"))
                freeCount = jsonObject.getInt("freeCount");
            pointVipExpireDat = jsonObject.optString("pointVipExpireDat");
            enableGetPoint = jsonObject.optInt("enableGetPoint");
            realName =  jsonObject.optString("realName");
            label =  jsonObject.optString("label");
            idNumber =  jsonObject.optString("idNumber");
            // The id marks success: an empty id means an error payload. Its message comes from
            // reason, then msg, then the literal no userId; for {"msg":"expired"} the message is
            // expired.
            if (TextUtils.isEmpty(this.id)) {
                String errorMessage = TextUtil.optStringOrEmpty(jsonObject, "reason");
                if(TextUtils.isEmpty(errorMessage)){
                    errorMessage = TextUtil.optStringOrEmpty(jsonObject, "msg");
                }
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = "no userId";
                }
                // This is thrown inside the try, so the catch below logs it and throws a new
                // AppException built by MeituApi buildErrorMessage in its place.
                throw new AppException(errorMessage);
            }
            // Reached only on success, so createTime keeps its old value when the id check fails.
            createTime = jsonObject.optString("createTime");
        } catch (Exception e) {
            // This also catches parse errors from the JSONObject constructor and from getInt; the
            // original exception is only logged, and callers see the rebuilt message.
            DebugLog.error("resolve JSONException：" + e.getMessage());
            throw new AppException(MeituApi.getInstance().buildErrorMessage(e, ""));
        }
    }

    /**
     * Full device payload: the snapshot fields (model, language, OS, channels, ua) go together
     * with live values for the push token, brand, device id, sub-channel and Android id. org.json
     * drops any key whose value is null, so a missing ua or token leaves that key out rather than
     * sending null.
     */
    public void getParam(JSONObject jsonObject) throws Exception {
        jsonObject.put("clientVersion", clientVersion);//客户端版本号
        // Left out while countryCode is still -1.
        if(countryCode!=-1){jsonObject.put("countryCode",countryCode);}//	语言配置所在国家
        jsonObject.put("oldRegisterUuid", oldRegisterUuid);//旧注册设备Id
        jsonObject.put("deviceModel", deviceModel);// 设备型号
        jsonObject.put("deviceToken", AppPrefs.getInstance().getString("PUSH_TOKEN"));// 用于远程推送的key
        jsonObject.put("mobileBrand", AppPrefs.getInstance().getString("PUSH_BRAND"));// 手机品牌
        jsonObject.put("language", language);//系统语言
        jsonObject.put("lastDeviceId",  DeviceUtils.getUniqueId());//最后一次登陆的设备Id
        jsonObject.put("loginChannel",loginChannel);//登录渠道
        jsonObject.put("loginSubChannel",AppInfo.getMetaDataString("UMENG_CHANNEL"));//登录子渠道
        jsonObject.put("osVersion", osVersion);//登录设备系统版本
        jsonObject.put("regChannel", regChannel);//注册渠道
        jsonObject.put("regSubChannel", regSubChannel);//注册子渠道
        // registerUuid and lastDeviceId are re-read from DeviceUtils here instead of taken from
        // the constructor fields, whereas oldRegisterUuid above comes from its field.
        jsonObject.put("registerUuid", DeviceUtils.getUniqueId());//注册时的设备uuid
        jsonObject.put("androidId", AppInfo.getAndroidId(AppTu.getInstance()));
        jsonObject.put("application","MEITU");
        jsonObject.put("ua", ua);
    }

    /**
     * Dumps the fields as name=value pairs for logging; strings are single-quoted, and null fields
     * print as null.
     */
    @Override
    public String toString() {
        return "User{" +
                "clientVersion='" + clientVersion + '\'' +
                ", countryCode=" + countryCode +
                ", deviceModel='" + deviceModel + '\'' +
                ", freeCount=" + freeCount +
                ", deviceToken='" + deviceToken + '\'' +
                ", language='" + language + '\'' +
                ", lastDeviceId='" + lastDeviceId + '\'' +
                ", loginChannel='" + loginChannel + '\'' +
                ", loginSubChannel='" + loginSubChannel + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", regChannel='" + regChannel + '\'' +
                ", regSubChannel='" + regSubChannel + '\'' +
                ", registerUuid='" + registerUuid + '\'' +
                ", vipOpeningDate='" + vipOpeningDate + '\'' +
                ", vipExpireDate='" + vipExpireDate + '\'' +
                ", medalImageUrl='" + medalImageUrl + '\'' +
                ", medalName='" + medalName + '\'' +
                ", id='" + id + '\'' +
                ", vip=" + vip +
                ", makeMj=" + makeMj +
                ", newUser=" + newUser +
                ", recharged=" + recharged +
                ", pointRecharged=" + pointRecharged +
                ", diamonds=" + diamonds +
                ", headBorderImg='" + headBorderImg + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", ua='" + ua + '\'' +
                ", oldRegisterUuid='" + oldRegisterUuid + '\'' +
                ", mobileBrand='" + mobileBrand + '\'' +
                ", raffleCount=" + raffleCount +
                ", headImgUrl='" + headImgUrl + '\'' +
                ", nickName='" + nickName + '\'' +
                ", gender='" + gender + '\'' +
                ", address='" + address + '\'' +
                ", personalSign='" + personalSign + '\'' +
                ", fansCount=" + fansCount +
                ", followersCount=" + followersCount +
                ", likedCount=" + likedCount +
                ", releaseCount=" + releaseCount +
                ", paintSameCount=" + paintSameCount +
                ", backgroundImgUrl='" + backgroundImgUrl + '\'' +
                ", createTime='" + createTime + '\'' +
                ", notifyCoupon=" + notifyCoupon +
                ", pointVipExpireDat='" + pointVipExpireDat + '\'' +
                ", enableGetPoint=" + enableGetPoint +
                ", allMedalImageUrl='" + allMedalImageUrl + '\'' +
                ", allMedalName='" + allMedalName + '\'' +
                ", registerClientVersion='" + registerClientVersion + '\'' +
                ", realName='" + realName + '\'' +
                ", idNumber='" + idNumber + '\'' +
                ", label='" + label + '\'' +
                '}';
    }

    /**
     * Builds a counts-only User. The device snapshot does not run, so clientVersion and
     * lastDeviceId keep their literal defaults, countryCode stays -1, releaseCount stays null and
     * the other strings stay null.
     */
    public User(Integer fansCount, Integer followersCount, Integer likedCount, Integer paintSameCount) {
        this.fansCount = fansCount;
        this.followersCount = followersCount;
        this.likedCount = likedCount;
        this.paintSameCount = paintSameCount;
    }

    public String getPointVipExpireDat() {
        return pointVipExpireDat;
    }

    public void setPointVipExpireDat(String pointVipExpireDat) {
        this.pointVipExpireDat = pointVipExpireDat;
    }
    /**
     * 0 when the last response had no enableGetPoint, since resolve reads it with optInt.
     */
    public int getEnableGetPoint() {
        return enableGetPoint;
    }

    public void setEnableGetPoint(int enableGetPoint) {
        this.enableGetPoint = enableGetPoint;
    }

    /**
     * -1 until the no-argument constructor, resolve or the setter sets it.
     */
    public int getCountryCode() {
        return countryCode;
    }

    /**
     * Passing -1 makes getParam(JSONObject) leave countryCode out again.
     */
    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public boolean isMakeMj() {
        return makeMj;
    }

    public void setMakeMj(boolean makeMj) {
        this.makeMj = makeMj;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public boolean isRecharged() {
        return recharged;
    }

    public void setRecharged(boolean recharged) {
        this.recharged = recharged;
    }

    public boolean isPointRecharged() {
        return pointRecharged;
    }

    public void setPointRecharged(boolean pointRecharged) {
        this.pointRecharged = pointRecharged;
    }

    /**
     * Keeps its previous value when a response has no diamonds key.
     */
    public int getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }

    public String getHeadBorderImg() {
        return headBorderImg;
    }

    public void setHeadBorderImg(String headBorderImg) {
        this.headBorderImg = headBorderImg;
    }

    public String getAllMedalImageUrl() {
        return allMedalImageUrl;
    }

    public void setAllMedalImageUrl(String allMedalImageUrl) {
        this.allMedalImageUrl = allMedalImageUrl;
    }

    public String getAllMedalName() {
        return allMedalName;
    }

    public void setAllMedalName(String allMedalName) {
        this.allMedalName = allMedalName;
    }

    /**
     * Returns the same value as isVip.
     */
    public boolean getVip() {
        return vip;
    }

    public String getRegisterClientVersion() {
        return registerClientVersion;
    }

    public void setRegisterClientVersion(String registerClientVersion) {
        this.registerClientVersion = registerClientVersion;
    }

    public String getVipOpeningDate() {
        return vipOpeningDate;
    }

    public void setVipOpeningDate(String vipOpeningDate) {
        this.vipOpeningDate = vipOpeningDate;
    }

    public String getVipExpireDate() {
        return vipExpireDate;
    }

    public void setVipExpireDate(String vipExpireDate) {
        this.vipExpireDate = vipExpireDate;
    }

    public String getMedalImageUrl() {
        return medalImageUrl;
    }

    public void setMedalImageUrl(String medalImageUrl) {
        this.medalImageUrl = medalImageUrl;
    }

    public String getMedalName() {
        return medalName;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Affects only this field and toString, not the push token that getParam sends.
     */
    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * Returns the stored id; outgoing requests do not read it.
     */
    public String getLastDeviceId() {
        return lastDeviceId;
    }

    public void setLastDeviceId(String lastDeviceId) {
        this.lastDeviceId = lastDeviceId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLoginChannel() {
        return loginChannel;
    }

    public void setLoginChannel(String loginChannel) {
        this.loginChannel = loginChannel;
    }

    /**
     * Holds the constructor value only; both request builders read the metadata afresh.
     */
    public String getLoginSubChannel() {
        return loginSubChannel;
    }

    public void setLoginSubChannel(String loginSubChannel) {
        this.loginSubChannel = loginSubChannel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getRegChannel() {
        return regChannel;
    }

    public void setRegChannel(String regChannel) {
        this.regChannel = regChannel;
    }

    /**
     * Holds the constructor value; requests send a fresh DeviceUtils id under registerUuid.
     */
    public String getRegisterUuid() {
        return registerUuid;
    }

    public void setRegisterUuid(String registerUuid) {
        this.registerUuid = registerUuid;
    }

    public Integer getFansCount() {
        return fansCount;
    }

    public void setFansCount(Integer fansCount) {
        this.fansCount = fansCount;
    }

    public Integer getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(Integer followersCount) {
        this.followersCount = followersCount;
    }

    public Integer getLikedCount() {
        return likedCount;
    }

    public void setLikedCount(Integer likedCount) {
        this.likedCount = likedCount;
    }

    public Integer getReleaseCount() {
        return releaseCount;
    }

    public void setReleaseCount(Integer releaseCount) {
        this.releaseCount = releaseCount;
    }

    public Integer getPaintSameCount() {
        return paintSameCount;
    }

    public void setPaintSameCount(Integer paintSameCount) {
        this.paintSameCount = paintSameCount;
    }

    public String getBackgroundImgUrl() {
        return backgroundImgUrl;
    }

    public void setBackgroundImgUrl(String backgroundImgUrl) {
        this.backgroundImgUrl = backgroundImgUrl;
    }

    /**
     * Empty after a successful resolve with no createTime, and unchanged after a failed one.
     */
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public boolean isNotifyCoupon() {
        return notifyCoupon;
    }

    public void setNotifyCoupon(boolean notifyCoupon) {
        this.notifyCoupon = notifyCoupon;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPersonalSign() {
        return personalSign;
    }

    public void setPersonalSign(String personalSign) {
        this.personalSign = personalSign;
    }

    public String getOldRegisterUuid() {
        return oldRegisterUuid;
    }

    public void setOldRegisterUuid(String oldRegisterUuid) {
        this.oldRegisterUuid = oldRegisterUuid;
    }

    public String getMobileBrand() {
        return mobileBrand;
    }

    public void setMobileBrand(String mobileBrand) {
        this.mobileBrand = mobileBrand;
    }

    /**
     * 0 unless a response contained freeCount; it is separate from the preference counters behind
     * the three free-count methods.
     */
    public int getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    /**
     * Keeps its previous value when a response has no raffleCount key.
     */
    public int getRaffleCount() {
        return raffleCount;
    }

    public void setRaffleCount(int raffleCount) {
        this.raffleCount = raffleCount;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    /**
     * May be null when the http.agent property is not set.
     */
    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    /**
     * Starts as the UMENG_CHANNEL metadata and is replaced after resolve by the server's value, or
     * an empty string; getParam(JSONObject) sends this field.
     */
    public String getRegSubChannel() {
        return regSubChannel;
    }

    public void setRegSubChannel(String regSubChannel) {
        this.regSubChannel = regSubChannel;
    }

    /**
     * Holds AppInfo.getVersionName() for normal instances, or the literal default after the
     * four-argument constructor; both getParam overloads send this field.
     */
    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }
}
