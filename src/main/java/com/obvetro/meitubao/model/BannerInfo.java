/*
 * Plain holder for a banner's url and title, read through getters.
 */
package com.obvetro.meitubao.model;

public class BannerInfo {

    public String url;
    public String title;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

}
