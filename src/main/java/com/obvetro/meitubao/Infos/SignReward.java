/*
 * Wraps a response made of a String code, a reason text and one ObjBean, whose id, reward number,
 * day count and _instanceName mirror SignInfo field for field. Both the outer object and the bean
 * only store values; each getter returns exactly what its setter last received.
 */
package com.obvetro.meitubao.Infos;

public class SignReward {
    private String code;
    private String reason;
    /**
     * A single object, not a list as in ShowRaffleConfinInfo; it stays null until setObj is
     * called.
     */
    private ObjBean obj;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public ObjBean getObj() {
        return obj;
    }

    public void setObj(ObjBean obj) {
        this.obj = obj;
    }

    public static class ObjBean {

        /**
         * The Integer fields are null until set, so callers must check before unboxing.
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
}
