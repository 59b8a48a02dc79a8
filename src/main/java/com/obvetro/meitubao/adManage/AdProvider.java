/*
 * Base type for ad sources. loadAd requests an ad and reports the outcome through the given
 * callback.
 */
package com.obvetro.meitubao.adManage;

public abstract class AdProvider {
    public abstract void loadAd(AdManager.AdCallback callback);
}
