/*
 * Holds an id, a reward number, a day count and an _instanceName string, the same four fields as
 * SignReward.ObjBean.
 */
package com.obvetro.meitubao.Infos;

public class SignInfo {

    /**
     * All three numbers are Integer, so they stay null until set, and unboxing them unchecked
     * throws NullPointerException.
     */
    private Integer id;
    private Integer rewardNumber;
    private Integer signDays;
    private String _instanceName;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRewardNumber() {
        return rewardNumber;
    }

    public void setRewardNumber(Integer rewardNumber) {
        this.rewardNumber = rewardNumber;
    }

    public Integer getSignDays() {
        return signDays;
    }

    public void setSignDays(Integer signDays) {
        this.signDays = signDays;
    }

    public String get_instanceName() {
        return _instanceName;
    }

    public void set_instanceName(String _instanceName) {
        this._instanceName = _instanceName;
    }
}
