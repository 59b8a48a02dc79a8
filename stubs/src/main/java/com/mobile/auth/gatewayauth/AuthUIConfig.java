// Stand-in for the one-tap login SDK's AuthUIConfig (com.mobile.auth.gatewayauth): the look of a
// login page that never shows here, so the builder keeps none of it.
package com.mobile.auth.gatewayauth;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class AuthUIConfig {

    public static class Builder {

        public Builder setAppPrivacyOne(String name, String url) { return this; }
        public Builder setAppPrivacyTwo(String name, String url) { return this; }
        public Builder setAppPrivacyColor(int baseColor, int protocolColor) { return this; }
        public Builder setPrivacyState(boolean value) { return this; }
        public Builder setCheckboxHidden(boolean value) { return this; }
        public Builder setStatusBarColor(int value) { return this; }
        public Builder setPageBackgroundDrawable(Drawable value) { return this; }
        public Builder setStatusBarUIFlag(int value) { return this; }
        public Builder setPrivacyConectTexts(String[] value) { return this; }
        public Builder setWebNavColor(int value) { return this; }
        public Builder setNumberColor(int value) { return this; }
        public Builder setPrivacyAlertPageBackgroundDrawable(Drawable value) { return this; }
        public Builder setWebNavTextColor(int value) { return this; }
        public Builder setNavColor(int value) { return this; }
        public Builder setNavText(String value) { return this; }
        public Builder setNavTypeface(Typeface value) { return this; }
        public Builder setNavTextColor(int value) { return this; }
        public Builder setNavReturnImgDrawable(Drawable value) { return this; }
        public Builder setNavReturnImgWidth(int value) { return this; }
        public Builder setNavReturnImgHeight(int value) { return this; }
        public Builder setNavReturnScaleType(ImageView.ScaleType value) { return this; }
        public Builder setLogoImgDrawable(Drawable value) { return this; }
        public Builder setLogBtnBackgroundDrawable(Drawable value) { return this; }
        public Builder setProtocolGravity(int value) { return this; }
        public Builder setPrivacyAlertIsNeedShow(boolean value) { return this; }
        public Builder setPrivacyAlertIsNeedAutoLogin(boolean value) { return this; }
        public Builder setPrivacyAlertWidth(int value) { return this; }
        public Builder setPrivacyAlertHeight(int value) { return this; }
        public Builder setPrivacyAlertBtnBackgroundImgDrawable(Drawable value) { return this; }
        public Builder setPrivacyAlertBtnWidth(int value) { return this; }
        public Builder setPrivacyAlertBtnHeigth(int value) { return this; }
        public Builder setPrivacyAlertBtnTextSize(int value) { return this; }
        public Builder setPrivacyAlertBtnTextColor(int value) { return this; }
        public Builder setPrivacyAlertCornerRadiusArray(int[] value) { return this; }
        public Builder setPrivacyAlertTitleTextSize(int value) { return this; }
        public Builder setPrivacyAlertContentTextSize(int value) { return this; }
        public Builder setPrivacyAlertContentAlignment(int value) { return this; }
        public Builder setPrivacyAlertBtnOffsetY(int value) { return this; }
        public Builder setPrivacyAlertContentVerticalMargin(int value) { return this; }
        public Builder setLightColor(boolean value) { return this; }
        public Builder setLogBtnToastHidden(boolean value) { return this; }
        public Builder setSwitchAccText(String value) { return this; }
        public Builder setVendorPrivacyPrefix(String value) { return this; }
        public Builder setVendorPrivacySuffix(String value) { return this; }
        public Builder setScreenOrientation(int value) { return this; }
        public Builder setCheckedImgDrawable(Drawable value) { return this; }
        public Builder setUncheckedImgDrawable(Drawable value) { return this; }

        /**
         * Unlike the SDK, whose create() builds a config carrying each value set on the builder,
         * this returns a bare AuthUIConfig.
         */
        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
