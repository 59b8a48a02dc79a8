/*
 * Holds an invited user's id, nickname, avatar URL, invite count, diamond count and an int named
 * _instanceName. One constructor sets all of them, and each can then be read or replaced through
 * getters and setters.
 */
package com.obvetro.meitubao.Infos;

public class InviteUserInfo {

    private int id,inviteNum,diamondsNum,_instanceName;
    private String nickname,headImgUrl;

    /**
     * The parameter order differs from the field declaration order. inviteNum, diamondsNum and
     * _instanceName are all int, so passing them in the wrong order still compiles and silently
     * swaps the values.
     */
    public InviteUserInfo(int id, String nickname, String headImgUrl, int inviteNum, int diamondsNum,int _instanceName) {
        this.id = id;
        this.nickname = nickname;
        this.headImgUrl = headImgUrl;
        this.inviteNum = inviteNum;
        this.diamondsNum = diamondsNum;
        this._instanceName = _instanceName;
    }

    public int getDiamondsNum() {
        return diamondsNum;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public int getId() {
        return id;
    }

    public int getInviteNum() {
        return inviteNum;
    }

    public String getNickname() {
        return nickname;
    }

    public int get_instanceName() {
        return _instanceName;
    }

    public void setDiamondsNum(int diamondsNum) {
        this.diamondsNum = diamondsNum;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInviteNum(int inviteNum) {
        this.inviteNum = inviteNum;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void set_instanceName(int _instanceName) {
        this._instanceName = _instanceName;
    }
}
