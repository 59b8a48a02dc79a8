/*
 * Holds one user's entry in a ranking list: a count, a follow flag, avatar and avatar-frame image
 * links, a user id and a nickname, each read and written through a plain getter and setter.
 */
package com.obvetro.meitubao.Infos;

// 排行榜信息类
public class RankInfo {
    private int count;// 数量
    private int followed;// 是否关注
    private String headBorderImg;// 头像框链接
    private String headImgUrl;// 头像链接
    private int id;// 用户id
    private String nickName;// 昵称

    public int getCount() {
        return count;
    }

    /**
     * Returns the follow flag as the stored int, because nothing here maps its values to true or
     * false.
     */
    public int getFollowed() {
        return followed;
    }

    public String getHeadBorderImg() {
        return headBorderImg;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public int getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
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
