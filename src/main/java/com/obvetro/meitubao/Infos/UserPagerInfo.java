/*
 * Holds one user's account and profile record as Gson builds it from JSON. Each field's
 * @SerializedName gives the exact JSON key, so the Java field name can change safely but the
 * annotation string must match the payload. Every field uses a boxed or String type, so a key
 * missing from the JSON leaves null instead of 0 or false. The getters and setters only read and
 * write the fields, with no checks, defaults or conversions. Implementing Serializable lets the
 * whole record go through Java serialization, and all of its field types are serializable too.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Has no constructor, so Java supplies the no-argument one and every field starts as null until
 * Gson or a setter fills it.
 */
public class UserPagerInfo implements Serializable {

    /**
     * Kept as one raw String; nothing in this class parses or splits its contents.
     */
    @SerializedName("abCfg")
    private String abCfg;
    @SerializedName("address")
    private String address;
    @SerializedName("allMedalImageUrl")
    private String allMedalImageUrl;
    @SerializedName("allMedalName")
    private String allMedalName;
    @SerializedName("application")
    private String application;
    @SerializedName("backgroundImgUrl")
    private String backgroundImgUrl;
    /**
     * The counters from here down are Integer, not int, so callers that unbox them (for example
     * `int n = info.getChangePhotoCount();`) throw NullPointerException when the key was absent.
     */
    @SerializedName("changePhotoCount")
    private Integer changePhotoCount;
    @SerializedName("changeTemplateGenerate")
    private Integer changeTemplateGenerate;
    @SerializedName("chargePoint")
    private Integer chargePoint;
    @SerializedName("clientVersion")
    private String clientVersion;
    @SerializedName("countryCode")
    private String countryCode;
    /**
     * Time values such as this one, lastLoginTime and vipExpireDate stay as text; code that
     * compares or sorts them must parse them first, because string order matches time order only
     * for fixed-width formats.
     */
    @SerializedName("createTime")
    private String createTime;
    /**
     * A Boolean that can be null: `if (info.getDeleted())` throws NullPointerException when the
     * key is missing, so `Boolean.TRUE.equals(...)` is the null-tolerant test.
     */
    @SerializedName("deleted")
    private Boolean deleted;
    @SerializedName("deviceModel")
    private String deviceModel;
    @SerializedName("deviceToken")
    private String deviceToken;
    @SerializedName("diamonds")
    private Integer diamonds;
    @SerializedName("fansCount")
    private Integer fansCount;
    @SerializedName("followersCount")
    private Integer followersCount;
    @SerializedName("freeCount")
    private Integer freeCount;
    @SerializedName("gender")
    private String gender;
    @SerializedName("headBorderImg")
    private String headBorderImg;
    @SerializedName("headImgUrl")
    private String headImgUrl;
    @SerializedName("hidden")
    private Boolean hidden;
    /**
     * Compare two ids with equals, not ==: Integer caching makes == hold only for values from -128
     * to 127, so two ids of 500 read from different responses compare unequal with ==.
     */
    @SerializedName("id")
    private Integer id;
    /**
     * The JSON key begins with an underscore; the annotation maps it to a field without one, and
     * the getter keeps the spelling getInstancename.
     */
    @SerializedName("_instanceName")
    private String instancename;
    @SerializedName("language")
    private String language;
    @SerializedName("lastDeviceId")
    private String lastDeviceId;
    @SerializedName("lastLoginTime")
    private String lastLoginTime;
    @SerializedName("likedCount")
    private Integer likedCount;
    @SerializedName("loginChannel")
    private String loginChannel;
    @SerializedName("loginSubChannel")
    private String loginSubChannel;
    @SerializedName("makeMj")
    private Boolean makeMj;
    @SerializedName("medalImageUrl")
    private String medalImageUrl;
    @SerializedName("medalName")
    private String medalName;
    @SerializedName("mobileBrand")
    private String mobileBrand;
    @SerializedName("nickName")
    private String nickName;
    @SerializedName("oldRegisterUuid")
    private String oldRegisterUuid;
    @SerializedName("oldVersionCharge")
    private Boolean oldVersionCharge;
    @SerializedName("osVersion")
    private String osVersion;
    @SerializedName("paintSameCount")
    private Integer paintSameCount;
    @SerializedName("personalSign")
    private String personalSign;
    @SerializedName("raffleCount")
    private Integer raffleCount;
    @SerializedName("regChannel")
    private String regChannel;
    @SerializedName("regSubChannel")
    private String regSubChannel;
    @SerializedName("registerUuid")
    private String registerUuid;
    @SerializedName("releaseCount")
    private Integer releaseCount;
    @SerializedName("remoteIp")
    private String remoteIp;
    @SerializedName("shareDownloadCount")
    private Integer shareDownloadCount;
    @SerializedName("shareGenerateCount")
    private Integer shareGenerateCount;
    @SerializedName("storageSize")
    private Integer storageSize;
    /**
     * JSON numbers land here as Double, so a value sent as 3 reads back as 3.0 and a fractional
     * value keeps its fraction.
     */
    @SerializedName("tlv")
    private Double tlv;
    /**
     * Also a Double; an integer amount of 12 in the JSON comes back as 12.0 and prints that way
     * through String.valueOf.
     */
    @SerializedName("totalPayAmount")
    private Double totalPayAmount;
    @SerializedName("trialed")
    private Boolean trialed;
    @SerializedName("ua")
    private String ua;
    /**
     * Another nullable Boolean; treat null as its own case rather than as false when deciding what
     * to show.
     */
    @SerializedName("vip")
    private Boolean vip;
    @SerializedName("vipExpireDate")
    private String vipExpireDate;
    @SerializedName("vipPoint")
    private Integer vipPoint;

    /**
     * The getters return the stored reference as it is, with no copy or default, so any of them
     * may return null.
     */
    public String getAbCfg() {
        return abCfg;
    }

    public String getAddress() {
        return address;
    }

    public String getAllMedalImageUrl() {
        return allMedalImageUrl;
    }

    public String getAllMedalName() {
        return allMedalName;
    }

    public String getApplication() {
        return application;
    }

    public String getBackgroundImgUrl() {
        return backgroundImgUrl;
    }

    public Integer getChangePhotoCount() {
        return changePhotoCount;
    }

    public Integer getChangeTemplateGenerate() {
        return changeTemplateGenerate;
    }

    public Integer getChargePoint() {
        return chargePoint;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Returns the boxed value; unboxing it straight into a boolean fails when the JSON omitted
     * "deleted".
     */
    public Boolean getDeleted() {
        return deleted;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public Integer getDiamonds() {
        return diamonds;
    }

    public Integer getFansCount() {
        return fansCount;
    }

    public Integer getFollowersCount() {
        return followersCount;
    }

    public Integer getFreeCount() {
        return freeCount;
    }

    public String getGender() {
        return gender;
    }

    public String getHeadBorderImg() {
        return headBorderImg;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    /**
     * Same nullable Boolean rule as getDeleted: null means the key was not present, which is
     * distinct from false.
     */
    public Boolean getHidden() {
        return hidden;
    }

    /**
     * May return null for a record whose JSON lacked "id"; check before using it as a map key or
     * in arithmetic.
     */
    public Integer getId() {
        return id;
    }

    public String getInstancename() {
        return instancename;
    }

    public String getLanguage() {
        return language;
    }

    public String getLastDeviceId() {
        return lastDeviceId;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public Integer getLikedCount() {
        return likedCount;
    }

    public String getLoginChannel() {
        return loginChannel;
    }

    public String getLoginSubChannel() {
        return loginSubChannel;
    }

    public Boolean getMakeMj() {
        return makeMj;
    }

    public String getMedalImageUrl() {
        return medalImageUrl;
    }

    public String getMedalName() {
        return medalName;
    }

    public String getMobileBrand() {
        return mobileBrand;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOldRegisterUuid() {
        return oldRegisterUuid;
    }

    public Boolean getOldVersionCharge() {
        return oldVersionCharge;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public Integer getPaintSameCount() {
        return paintSameCount;
    }

    public String getPersonalSign() {
        return personalSign;
    }

    public Integer getRaffleCount() {
        return raffleCount;
    }

    public String getRegChannel() {
        return regChannel;
    }

    public String getRegSubChannel() {
        return regSubChannel;
    }

    public String getRegisterUuid() {
        return registerUuid;
    }

    public Integer getReleaseCount() {
        return releaseCount;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public Integer getShareDownloadCount() {
        return shareDownloadCount;
    }

    public Integer getShareGenerateCount() {
        return shareGenerateCount;
    }

    public Integer getStorageSize() {
        return storageSize;
    }

    /**
     * Returns null rather than 0.0 when the key was absent.
     */
    public Double getTlv() {
        return tlv;
    }

    public Double getTotalPayAmount() {
        return totalPayAmount;
    }

    public Boolean getTrialed() {
        return trialed;
    }

    public String getUa() {
        return ua;
    }

    /**
     * Nullable Boolean, like getDeleted and getHidden.
     */
    public Boolean getVip() {
        return vip;
    }

    public String getVipExpireDate() {
        return vipExpireDate;
    }

    public Integer getVipPoint() {
        return vipPoint;
    }

    /**
     * The setters store what they are given, null included, with no validation or trimming; a
     * later Gson serialization writes the new values under the annotated keys.
     */
    public void setAbCfg(String abCfg) {
        this.abCfg = abCfg;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAllMedalImageUrl(String allMedalImageUrl) {
        this.allMedalImageUrl = allMedalImageUrl;
    }

    public void setAllMedalName(String allMedalName) {
        this.allMedalName = allMedalName;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setBackgroundImgUrl(String backgroundImgUrl) {
        this.backgroundImgUrl = backgroundImgUrl;
    }

    public void setChangePhotoCount(Integer changePhotoCount) {
        this.changePhotoCount = changePhotoCount;
    }

    public void setChangeTemplateGenerate(Integer changeTemplateGenerate) {
        this.changeTemplateGenerate = changeTemplateGenerate;
    }

    public void setChargePoint(Integer chargePoint) {
        this.chargePoint = chargePoint;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDiamonds(Integer diamonds) {
        this.diamonds = diamonds;
    }

    public void setFansCount(Integer fansCount) {
        this.fansCount = fansCount;
    }

    public void setFollowersCount(Integer followersCount) {
        this.followersCount = followersCount;
    }

    public void setFreeCount(Integer freeCount) {
        this.freeCount = freeCount;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeadBorderImg(String headBorderImg) {
        this.headBorderImg = headBorderImg;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Accepts null, which afterwards makes getId return null.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setInstancename(String instancename) {
        this.instancename = instancename;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLastDeviceId(String lastDeviceId) {
        this.lastDeviceId = lastDeviceId;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLikedCount(Integer likedCount) {
        this.likedCount = likedCount;
    }

    public void setLoginChannel(String loginChannel) {
        this.loginChannel = loginChannel;
    }

    public void setLoginSubChannel(String loginSubChannel) {
        this.loginSubChannel = loginSubChannel;
    }

    public void setMakeMj(Boolean makeMj) {
        this.makeMj = makeMj;
    }

    public void setMedalImageUrl(String medalImageUrl) {
        this.medalImageUrl = medalImageUrl;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    public void setMobileBrand(String mobileBrand) {
        this.mobileBrand = mobileBrand;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOldRegisterUuid(String oldRegisterUuid) {
        this.oldRegisterUuid = oldRegisterUuid;
    }

    public void setOldVersionCharge(Boolean oldVersionCharge) {
        this.oldVersionCharge = oldVersionCharge;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPaintSameCount(Integer paintSameCount) {
        this.paintSameCount = paintSameCount;
    }

    public void setPersonalSign(String personalSign) {
        this.personalSign = personalSign;
    }

    public void setRaffleCount(Integer raffleCount) {
        this.raffleCount = raffleCount;
    }

    public void setRegChannel(String regChannel) {
        this.regChannel = regChannel;
    }

    public void setRegSubChannel(String regSubChannel) {
        this.regSubChannel = regSubChannel;
    }

    public void setRegisterUuid(String registerUuid) {
        this.registerUuid = registerUuid;
    }

    public void setReleaseCount(Integer releaseCount) {
        this.releaseCount = releaseCount;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public void setShareDownloadCount(Integer shareDownloadCount) {
        this.shareDownloadCount = shareDownloadCount;
    }

    public void setShareGenerateCount(Integer shareGenerateCount) {
        this.shareGenerateCount = shareGenerateCount;
    }

    public void setStorageSize(Integer storageSize) {
        this.storageSize = storageSize;
    }

    /**
     * No range check, so negative, NaN or infinite values are stored as given.
     */
    public void setTlv(Double tlv) {
        this.tlv = tlv;
    }

    public void setTotalPayAmount(Double totalPayAmount) {
        this.totalPayAmount = totalPayAmount;
    }

    public void setTrialed(Boolean trialed) {
        this.trialed = trialed;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public void setVip(Boolean vip) {
        this.vip = vip;
    }

    public void setVipExpireDate(String vipExpireDate) {
        this.vipExpireDate = vipExpireDate;
    }

    public void setVipPoint(Integer vipPoint) {
        this.vipPoint = vipPoint;
    }
}
