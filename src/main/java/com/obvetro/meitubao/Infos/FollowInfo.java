/*
 * Serializable holder of one entry's id, nickname, head image and border image references,
 * followType and canFollow flag. The six-argument constructor fills every field at once. The empty
 * constructor leaves the ints at 0, canFollow false and the strings null, for the setters to fill
 * later.
 */
package com.obvetro.meitubao.Infos;

import java.io.Serializable;

public class FollowInfo implements Serializable {

    /**
     * These five fields have package access, so classes in this package can read or write them
     * directly without the accessors; only headBorderImg is private.
     */
    int id;
    String nickName;
    String headImgUrl;
    int followType;
    boolean canFollow;
    private String headBorderImg;

    public FollowInfo(int id, String nickName, String headImgUrl, int followType, boolean canFollow,String headBorderImg) {
        this.id = id;
        this.nickName = nickName;
        this.headImgUrl = headImgUrl;
        this.followType = followType;
        this.canFollow = canFollow;
        this.headBorderImg = headBorderImg;
    }

    public FollowInfo() {
    }

    public int getFollowType() {
        return this.followType;
    }

    public String getHeadBorderImg() {
        return headBorderImg;
    }

    public String getHeadImgUrl() {
        return this.headImgUrl;
    }

    public int getId() {
        return this.id;
    }

    public String getNickName() {
        return this.nickName;
    }

    public boolean isCanFollow() {
        return this.canFollow;
    }

    public void setCanFollow(boolean canFollow) {
        this.canFollow = canFollow;
    }

    public void setFollowType(int followType) {
        this.followType = followType;
    }

    public void setHeadBorderImg(String headBorderImg) {
        this.headBorderImg = headBorderImg;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
