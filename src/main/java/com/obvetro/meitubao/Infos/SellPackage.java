/*
 * Describes one sellable package parsed from a JSON string by resolve(). resolve reads prices,
 * durations, display texts and flags, then builds sortId from productId, seqNameId or payAmount,
 * and finally rejects negative id, price or duration. The copy constructor duplicates every field,
 * and couponId, preferentialAmount, targetAmount and packageType are set only by their setters or
 * by copying, never by resolve. The remaining members are getters and setters.
 */
package com.obvetro.meitubao.Infos;

import android.text.TextUtils;

import com.obvetro.meitubao.utils.networkutil.AppException;

import org.json.JSONObject;

public class SellPackage {
    private String bottomText;
    private boolean bottomStrikeout;
    private String centerText;
    /**
     * Defaults to 0 here, and resolve also falls back to 0 when the key is missing.
     */
    private Integer coinCount = 0;
    private int couponId;
    private int dailyGiftPoint;
    private int dailyMaxPoint;
    private String effectsUrl;
    private Long id;
    private String leftText;
    private boolean lifeMember;
    private Integer monthDuration = 0;
    private double originalCost;
    /**
     * This starting value is replaced on every resolve call, where a missing key gives -1 and then
     * fails validation.
     */
    private double payAmount = 0.20d;
    private int pointMonthDuration;
    private String productId = null;
    private double preferentialAmount;
    /**
     * Has no setter and is not read from JSON, so it is non-null only when copied from another
     * instance that has it.
     */
    private String packageType;
    private String rightText;
    private String seqNameId;
    private String sortId;
    private double targetAmount;
    private double trialAmount;
    private int trailDays;
    private String theLowestText;
    private String topText;
    private String type;
    String unit;

    public SellPackage() {

    }

    /**
     * Parses raw into this instance and throws if raw is not a JSON object. Fields are assigned as
     * they are read, so when a later step throws, the fields already read keep their new values.
     */
    public void resolve(String raw) throws Exception {
        JSONObject json = new JSONObject(raw);
        // A missing id, payAmount or monthDuration becomes -1 here. That -1 is what the check at
        // the end of resolve catches.
        id = json.optLong("id", -1);
        payAmount = json.optDouble("payAmount", -1);

        monthDuration = json.optInt("monthDuration", -1);
        coinCount = json.optInt("coinCount", 0);

        // optString returns "" rather than null for a missing key, so these text fields hold empty
        // strings, not null.
        topText = json.optString("topText");
        centerText = json.optString("centerText");

        theLowestText = json.optString("theLowestText");
        // An empty productId chooses the ordinary branch below, and a non-empty one chooses the
        // renew branch.
        productId = json.optString("productId");

        leftText = json.optString("leftText");
        rightText = json.optString("rightText");

        bottomText = json.optString("bottomText");
        // optBoolean yields false when the key is missing, and the same holds for lifeMember.
        bottomStrikeout = json.optBoolean("bottomStrikeout");
        originalCost = json.optDouble("originalCost", 0d);
        effectsUrl = json.optString("effectsUrl");
        // Missing trialAmount falls back to 0.10 here, while missing originalCost above falls back
        // to 0.
        trialAmount = json.optDouble("trialAmount", 0.10d);
        // These three ints fall back to 0 when their keys are missing.
        pointMonthDuration = json.optInt("pointMonthDuration");
        dailyGiftPoint = json.optInt("dailyGiftPoint");
        dailyMaxPoint = json.optInt("dailyMaxPoint");
        lifeMember = json.optBoolean("lifeMember");
        if (json.optString("unit") != null){
            unit = json.optString("unit");
        }
        seqNameId = json.optString("seqNameId");
        type = json.optString("type");
        // Ordinary branch. getInt throws JSONException if "trailDays" is missing or not numeric,
        // and that aborts resolve.
        if (TextUtils.isEmpty(productId)) {
            trailDays = json.getInt("trailDays");
            // With no seqNameId, sortId uses the price, so payAmount 30.0 gives "ordinary_30.0".
            // With seqNameId "m1" it is "ordinary_m1".
            if (TextUtils.isEmpty(seqNameId))
                sortId = "ordinary_" + payAmount;
            else
                sortId = "ordinary_" + seqNameId;
        } else {
            // Renew branch, which reads the differently spelled key "trialDays" into the same
            // field, and sortId becomes "renew_" plus productId, e.g. "renew_p1".
            trailDays = json.getInt("trialDays");
            sortId = "renew_" + productId;
        }
        // Runs after sortId is built, so a package that fails here may already have sortId and
        // trailDays overwritten.
        if (id < 0 || payAmount < 0 || monthDuration < 0) {
            throw new AppException("data error");
        }
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    /**
     * The Integer is unboxed and widened to double, and a null argument throws
     * NullPointerException.
     */
    public void setPayAmount(Integer payAmount) {
        this.payAmount = payAmount;
    }

    /**
     * Copies each field, including those resolve never sets. The fields are Strings, boxed numbers
     * or primitives, which cannot be changed in place, so later setters on either object do not
     * affect the other.
     */
    public SellPackage(SellPackage sellPackageInfo) {
        id = sellPackageInfo.id;
        payAmount = sellPackageInfo.payAmount;
        monthDuration = sellPackageInfo.monthDuration;
        coinCount = sellPackageInfo.coinCount;
        productId = sellPackageInfo.productId;
        seqNameId = sellPackageInfo.seqNameId;
        couponId = sellPackageInfo.couponId;
        preferentialAmount = sellPackageInfo.preferentialAmount;
        targetAmount = sellPackageInfo.targetAmount;
        sortId = sellPackageInfo.sortId;
        trailDays = sellPackageInfo.trailDays;
        originalCost = sellPackageInfo.originalCost;
        type = sellPackageInfo.type;
        unit = sellPackageInfo.unit;
        leftText = sellPackageInfo.leftText;
        rightText = sellPackageInfo.rightText;
        bottomText = sellPackageInfo.bottomText;
        bottomStrikeout = sellPackageInfo.bottomStrikeout;
        lifeMember = sellPackageInfo.lifeMember;
        trialAmount = sellPackageInfo.trialAmount;
        topText = sellPackageInfo.topText;
        centerText = sellPackageInfo.centerText;
        effectsUrl = sellPackageInfo.effectsUrl;
        theLowestText = sellPackageInfo.theLowestText;
        packageType = sellPackageInfo.packageType;
        pointMonthDuration = sellPackageInfo.pointMonthDuration;
        dailyGiftPoint = sellPackageInfo.dailyGiftPoint;
        dailyMaxPoint = sellPackageInfo.dailyMaxPoint;
    }

    public String getBottomText() {
        return bottomText;
    }

    public String getCenterText() {
        return centerText;
    }

    public Integer getCoinCount() {
        return coinCount;
    }

    public int getCouponId() {
        return couponId;
    }

    public int getDailyGiftPoint() {
        return dailyGiftPoint;
    }

    public int getDailyMaxPoint() {
        return dailyMaxPoint;
    }

    public String getEffectsUrl() {
        return effectsUrl;
    }

    public Long getId() {
        return id;
    }

    public String getLeftText() {
        return leftText;
    }

    public Integer getMonthDuration() {
        return monthDuration;
    }

    public double getOriginalCost() {
        return originalCost;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public int getPointMonthDuration() {
        return pointMonthDuration;
    }

    public double getPreferentialAmount() {
        return preferentialAmount;
    }

    public String getProductId() {
        return productId;
    }

    public String getRightText() {
        return rightText;
    }

    public String getSeqNameId() {
        return seqNameId;
    }

    public String getSortId() {
        return sortId;
    }

    public double getTargetAmount() {
        return targetAmount;
    }

    public String getTheLowestText() {
        return theLowestText;
    }

    public String getTopText() {
        return topText;
    }

    public int getTrailDays() {
        return trailDays;
    }

    public double getTrialAmount() {
        return trialAmount;
    }

    public String getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isBottomStrikeout() {
        return bottomStrikeout;
    }

    public boolean isLifeMember() {
        return lifeMember;
    }

    public void setBottomStrikeout(boolean bottomStrikeout) {
        this.bottomStrikeout = bottomStrikeout;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    public void setCenterText(String centerText) {
        this.centerText = centerText;
    }

    public void setCoinCount(Integer coinCount) {
        this.coinCount = coinCount;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public void setDailyGiftPoint(int dailyGiftPoint) {
        this.dailyGiftPoint = dailyGiftPoint;
    }

    public void setDailyMaxPoint(int dailyMaxPoint) {
        this.dailyMaxPoint = dailyMaxPoint;
    }

    public void setEffectsUrl(String effectsUrl) {
        this.effectsUrl = effectsUrl;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
    }

    public void setLifeMember(boolean lifeMember) {
        this.lifeMember = lifeMember;
    }

    public void setMonthDuration(Integer monthDuration) {
        this.monthDuration = monthDuration;
    }

    public void setOriginalCost(double originalCost) {
        this.originalCost = originalCost;
    }

    public void setPointMonthDuration(int pointMonthDuration) {
        this.pointMonthDuration = pointMonthDuration;
    }

    public void setPreferentialAmount(double preferentialAmount) {
        this.preferentialAmount = preferentialAmount;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public void setSeqNameId(String seqNameId) {
        this.seqNameId = seqNameId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public void setTargetAmount(double targetAmount) {
        this.targetAmount = targetAmount;
    }

    public void setTheLowestText(String theLowestText) {
        this.theLowestText = theLowestText;
    }

    public void setTopText(String topText) {
        this.topText = topText;
    }

    public void setTrailDays(int trailDays) {
        this.trailDays = trailDays;
    }

    public void setTrialAmount(double trialAmount) {
        this.trialAmount = trialAmount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Lists only a subset of fields. The display texts topText, centerText and theLowestText, as
     * well as effectsUrl and the point and coupon amounts, are left out.
     */
    @Override
    public String toString() {
        return "SellPackage{" + "id=" + id + ", payAmount=" + payAmount + ", monthDuration=" + monthDuration
                + ", coinCount=" + coinCount + ", productId='" + productId + '\'' + ", seqNameId='" + seqNameId + '\''
                + ", sortId='" + sortId + '\'' + ", trailDays=" + trailDays + ", originalCost=" + originalCost
                + ", unit='" + unit + '\'' + ", leftText='" + leftText + '\'' + ", rightText='" + rightText + '\''
                + ", bottomText='" + bottomText + '\'' + ", bottomStrikeout=" + bottomStrikeout + ", lifeMember="
                + lifeMember + '}';
    }
}
