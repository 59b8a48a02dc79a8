/*
 * Wraps a response made of a code, a reason string and a list of ObjBean entries. Each entry holds
 * a canGet flag, a count, an event name, seven numbered signDay values and a signDays value. No
 * field has an annotation, so a name-based JSON mapper must meet keys spelled exactly like the
 * fields, underscores included. The getters return the stored references directly, so the list
 * from getObj() is this object's own list.
 */
package com.obvetro.meitubao.Infos;

import java.util.List;

public class FreeCount {
    /**
     * The code is text, so a check must compare strings with equals(), for example
     * "0".equals(getCode()), because == on strings compares references.
     */
    private String code;
    /**
     * Stays null when nothing sets it, so looping over getObj() without a null check throws
     * NullPointerException.
     */
    private List<ObjBean> obj;
    private String reason;
    public String getCode() {
        return code;
    }
    public List<ObjBean> getObj() {
        return obj;
    }
    public String getReason() {
        return reason;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public void setObj(List<ObjBean> obj) {
        this.obj = obj;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Static, so an instance needs no enclosing FreeCount, and a reflective mapper can create
     * entries on their own.
     */
    public static class ObjBean {
        /**
         * Every field here is boxed, so a missing value stays null; code such as int n =
         * getCount() then throws NullPointerException on unboxing.
         */
        private Boolean canGet;
        private Integer count;
        private String event;
        /**
         * Seven separate fields rather than an array, so code that walks the days must call
         * getSignDay_1() through getSignDay_7() one by one. Nothing here derives signDays from
         * them.
         */
        private Integer signDay_1;
        private Integer signDay_2;
        private Integer signDay_3;
        private Integer signDay_4;
        private Integer signDay_5;
        private Integer signDay_6;
        private Integer signDay_7;
        private Integer signDays;

        public Boolean getCanGet() {
            return canGet;
        }

        public Integer getCount() {
            return count;
        }

        public String getEvent() {
            return event;
        }

        public Integer getSignDay_1() {
            return signDay_1;
        }

        public Integer getSignDay_2() {
            return signDay_2;
        }

        public Integer getSignDay_3() {
            return signDay_3;
        }

        public Integer getSignDay_4() {
            return signDay_4;
        }

        public Integer getSignDay_5() {
            return signDay_5;
        }

        public Integer getSignDay_6() {
            return signDay_6;
        }

        public Integer getSignDay_7() {
            return signDay_7;
        }

        public Integer getSignDays() {
            return signDays;
        }

        public void setCanGet(Boolean canGet) {
            this.canGet = canGet;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public void setEvent(String event) {
            this.event = event;
        }

        public void setSignDay_1(Integer signDay_1) {
            this.signDay_1 = signDay_1;
        }

        public void setSignDay_2(Integer signDay_2) {
            this.signDay_2 = signDay_2;
        }

        public void setSignDay_3(Integer signDay_3) {
            this.signDay_3 = signDay_3;
        }

        public void setSignDay_4(Integer signDay_4) {
            this.signDay_4 = signDay_4;
        }

        public void setSignDay_5(Integer signDay_5) {
            this.signDay_5 = signDay_5;
        }

        public void setSignDay_6(Integer signDay_6) {
            this.signDay_6 = signDay_6;
        }

        public void setSignDay_7(Integer signDay_7) {
            this.signDay_7 = signDay_7;
        }

        public void setSignDays(Integer signDays) {
            this.signDays = signDays;
        }
    }
}
