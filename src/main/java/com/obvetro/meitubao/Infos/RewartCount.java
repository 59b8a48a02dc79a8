/*
 * Carries a nullable Integer for first gift, star, reward video, app share and work share, plus
 * one for each of seven sign days, all exposed by plain getters and setters. Any field never set
 * stays null, and unboxing it into an int throws NullPointerException.
 */
package com.obvetro.meitubao.Infos;

public class RewartCount {
    /**
     * Boxed Integer rather than int, so a missing value stays null instead of turning into 0.
     */
    private Integer firstGift;
    private Integer giveStar;
    private Integer rewardVideo;
    private Integer shareApp;
    private Integer shareWork;
    private Integer signDay1;
    private Integer signDay2;
    private Integer signDay3;
    private Integer signDay4;
    private Integer signDay5;
    private Integer signDay6;
    private Integer signDay7;

    public Integer getFirstGift() {
        return firstGift;
    }

    public Integer getGiveStar() {
        return giveStar;
    }

    public Integer getRewardVideo() {
        return rewardVideo;
    }

    public Integer getShareApp() {
        return shareApp;
    }

    public Integer getShareWork() {
        return shareWork;
    }

    /**
     * The seven signDay getters share one shape and differ only in the day index in their name. A
     * caller that picks a day by number has to map that number to the matching getter.
     */
    public Integer getSignDay1() {
        return signDay1;
    }

    public Integer getSignDay2() {
        return signDay2;
    }

    public Integer getSignDay3() {
        return signDay3;
    }

    public Integer getSignDay4() {
        return signDay4;
    }

    public Integer getSignDay5() {
        return signDay5;
    }

    public Integer getSignDay6() {
        return signDay6;
    }

    public Integer getSignDay7() {
        return signDay7;
    }

    public void setFirstGift(Integer firstGift) {
        this.firstGift = firstGift;
    }

    public void setGiveStar(Integer giveStar) {
        this.giveStar = giveStar;
    }

    public void setRewardVideo(Integer rewardVideo) {
        this.rewardVideo = rewardVideo;
    }

    public void setShareApp(Integer shareApp) {
        this.shareApp = shareApp;
    }

    public void setShareWork(Integer shareWork) {
        this.shareWork = shareWork;
    }

    public void setSignDay1(Integer signDay1) {
        this.signDay1 = signDay1;
    }

    public void setSignDay2(Integer signDay2) {
        this.signDay2 = signDay2;
    }

    public void setSignDay3(Integer signDay3) {
        this.signDay3 = signDay3;
    }

    public void setSignDay4(Integer signDay4) {
        this.signDay4 = signDay4;
    }

    public void setSignDay5(Integer signDay5) {
        this.signDay5 = signDay5;
    }

    public void setSignDay6(Integer signDay6) {
        this.signDay6 = signDay6;
    }

    public void setSignDay7(Integer signDay7) {
        this.signDay7 = signDay7;
    }
}
