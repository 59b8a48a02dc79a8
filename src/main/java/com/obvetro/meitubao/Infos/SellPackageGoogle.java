/*
 * Describes a package priced both as a one-time product and as a subscription, parsed from JSON by
 * resolve(). resolve reads the id, both amounts, trial days, both ids and the month duration, and
 * throws UtilException when a required value is missing or negative. The unit and price strings
 * are never read from JSON, and only their setters fill them.
 */
package com.obvetro.meitubao.Infos;

import android.text.TextUtils;

import com.obvetro.meitubao.utils.UtilException;

import org.json.JSONObject;

public class SellPackageGoogle {
    private Long id;
    private float payAmountProduct;
    private float payAmountSubscription;
    private float payAmountProductWe;
    private float payAmountSubscriptionWe;
    /**
     * These unit and price strings stay null unless their setters are called.
     */
    private String payAmountProductUnit;
    private String payAmountSubscriptionUnit;
    private Integer monthDuration = 0;
    private String priceProduct;
    private String priceSubscription;
    private Integer trailDays;
    private String productId;
    private String subscriptionId;

    public SellPackageGoogle() {

    }

    /**
     * Throws if raw is not a JSON object. Fields read before the final check keep their new values
     * even when it throws.
     */
    public void resolve(String raw) throws Exception {
        JSONObject json = new JSONObject(raw);
        id = json.optLong("id", -1);
        // optInt returns an int that is widened to float, and -1 marks a missing key for the check
        // below.
        payAmountProduct = json.optInt("payAmountProduct", -1);
        payAmountSubscription = json.optInt("payAmountSubscription", -1);
        // The We fields are read from the same keys as the fields above, so right after resolve
        // each equals its counterpart.
        payAmountProductWe = json.optInt("payAmountProduct", -1);
        payAmountSubscriptionWe = json.optInt("payAmountSubscription", -1);
        // -1 when missing, and unlike the other numbers this one is not checked below.
        trailDays = json.optInt("trailDays", -1);
        productId = json.optString("productId");
        subscriptionId = json.optString("subscriptionId");
        monthDuration = json.optInt("monthDuration", -1);
        // Missing ids come back from optString as "", so TextUtils.isEmpty rejects them just as
        // the -1 defaults reject missing numbers.
        if (id < 0 || payAmountProduct < 0 || payAmountSubscription < 0
                || monthDuration < 0 || TextUtils.isEmpty(productId) || TextUtils.isEmpty(subscriptionId)) {
            throw new UtilException("data error");
        }
    }

    public Long getId() {
        return id;
    }

    public Integer getMonthDuration() {
        return monthDuration;
    }

    /**
     * The float field is auto-boxed into a Float on return.
     */
    public Float getPayAmountProduct() {
        return payAmountProduct;
    }

    public String getPayAmountProductUnit() {
        return payAmountProductUnit;
    }

    public float getPayAmountProductWe() {
        return payAmountProductWe;
    }

    public Float getPayAmountSubscription() {
        return payAmountSubscription;
    }

    public String getPayAmountSubscriptionUnit() {
        return payAmountSubscriptionUnit;
    }

    public float getPayAmountSubscriptionWe() {
        return payAmountSubscriptionWe;
    }

    public String getPriceProduct() {
        return priceProduct;
    }

    public String getPriceSubscription() {
        return priceSubscription;
    }

    public String getProductId() {
        return productId;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public Integer getTrailDays() {
        return trailDays;
    }

    /**
     * A null Float throws NullPointerException when unboxed into the float field.
     */
    public void setPayAmountProduct(Float payAmountProduct) {
        this.payAmountProduct = payAmountProduct;
    }

    public void setPayAmountProductUnit(String payAmountProductUnit) {
        this.payAmountProductUnit = payAmountProductUnit;
    }

    public void setPayAmountSubscription(Float payAmountSubscription) {
        this.payAmountSubscription = payAmountSubscription;
    }

    public void setPayAmountSubscriptionUnit(String payAmountSubscriptionUnit) {
        this.payAmountSubscriptionUnit = payAmountSubscriptionUnit;
    }

    public void setPriceProduct(String priceProduct) {
        this.priceProduct = priceProduct;
    }

    public void setPriceSubscription(String priceSubscription) {
        this.priceSubscription = priceSubscription;
    }
}
