/*
 * Holds a set of configuration blocks as plain fields for JSON binding. Four blocks share the
 * ConfigBean shape of string switches. config2 uses Config2Bean instead, whose USE_AD_NUMBER is a
 * nested object of per-key integers rather than a single string. The outer fields and the
 * USEADNUMBERBean fields carry no @SerializedName, so under Gson's default naming their JSON keys
 * are the field names themselves. The switch fields, by contrast, name their upper-case keys
 * explicitly. Every value is stored as received, and turning a string switch into a decision is
 * left to the caller.
 */
package com.obvetro.meitubao.Infos;

import com.google.gson.annotations.SerializedName;

public class ConfigInfo {

    /**
     * config, honorConfig, config3 and toutiaoConfig are all ConfigBean and read the same seven
     * keys; each is null when its key is absent.
     */
    private ConfigBean config;
    /**
     * Cannot share ConfigBean, because its USE_AD_NUMBER is a JSON object. Under Gson, binding an
     * object to ConfigBean's String field, or a string to USEADNUMBERBean, ends in a parse
     * exception rather than a null value.
     */
    private Config2Bean config2;
    private ConfigBean honorConfig;


    private ConfigBean config3;
    /**
     * A plain string stored at the top level beside the blocks and bound by its field name.
     */
    private String advertiserId;
    private ConfigBean toutiaoConfig;

    public String getAdvertiserId() {
        return advertiserId;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public Config2Bean getConfig2() {
        return config2;
    }

    public ConfigBean getConfig3() {
        return config3;
    }

    public ConfigBean getHonorConfig() {
        return honorConfig;
    }

    public ConfigBean getToutiaoConfig() {
        return toutiaoConfig;
    }

    public void setAdvertiserId(String advertiserId) {
        this.advertiserId = advertiserId;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public void setConfig2(Config2Bean config2) {
        this.config2 = config2;
    }

    public void setConfig3(ConfigBean config3) {
        this.config3 = config3;
    }

    public void setHonorConfig(ConfigBean honorConfig) {
        this.honorConfig = honorConfig;
    }

    public void setToutiaoConfig(ConfigBean toutiaoConfig) {
        this.toutiaoConfig = toutiaoConfig;
    }

    /**
     * Each switch is a String, not a boolean. Values such as "true", "1" or null reach the caller
     * unchanged, and no parsing happens here.
     */
    public static class ConfigBean {

        @SerializedName("WELCOME_OPEN_PAY")
        private String WELCOME_OPEN_PAY;
        @SerializedName("SPLASH_AD_SWITCH")
        private String SPLASH_AD_SWITCH;
        @SerializedName("USE_AD_NUMBER")
        private String USE_AD_NUMBER;
        @SerializedName("HIDE_VIDEO")
        private String HIDE_VIDEO;
        @SerializedName("SHOW_SIGN_DIALOG")
        private String SHOW_SIGN_DIALOG;
        @SerializedName("SHOW_WELFARE")
        private String SHOW_WELFARE;
        @SerializedName("HIDE_NEWBIE_GUIDE")
        private String HIDE_NEWBIE_GUIDE;

        public String getHIDE_NEWBIE_GUIDE() {
            return HIDE_NEWBIE_GUIDE;
        }

        public String gethIDE_VIDEO() {
            return HIDE_VIDEO;
        }

        public String getsHOW_WELFARE() {
            return SHOW_WELFARE;
        }

        public String getuSE_AD_NUMBER() {
            return USE_AD_NUMBER;
        }

        /**
         * Accessor names do not follow one pattern. getuSHOW_SIGN_DIALOG and getuSPLASH_AD_SWITCH
         * return SHOW_SIGN_DIALOG and SPLASH_AD_SWITCH, so match accessors to fields by their
         * return and assignment lines, not by their names.
         */
        public String getuSHOW_SIGN_DIALOG() {
            return SHOW_SIGN_DIALOG;
        }

        public String getuSPLASH_AD_SWITCH() {
            return SPLASH_AD_SWITCH;
        }

        public String getwELCOME_OPEN_PAY() {
            return WELCOME_OPEN_PAY;
        }

        public void setHIDE_NEWBIE_GUIDE(String HIDE_NEWBIE_GUIDE) {
            this.HIDE_NEWBIE_GUIDE = HIDE_NEWBIE_GUIDE;
        }

        public void sethIDE_VIDEO(String HIDE_VIDEO) {
            this.HIDE_VIDEO = HIDE_VIDEO;
        }

        public void setsHOW_WELFARE(String SHOW_WELFARE) {
            this.SHOW_WELFARE = SHOW_WELFARE;
        }

        public void setuSE_AD_NUMBER(String USE_AD_NUMBER) {
            this.USE_AD_NUMBER = USE_AD_NUMBER;
        }

        public void setuSHOW_SIGN_DIALOG(String SHOW_SIGN_DIALOG) {
            this.SHOW_SIGN_DIALOG = SHOW_SIGN_DIALOG;
        }

        public void setuSPLASH_AD_SWITCH(String SPLASH_AD_SWITCH) {
            this.SPLASH_AD_SWITCH = SPLASH_AD_SWITCH;
        }

        public void setwELCOME_OPEN_PAY(String WELCOME_OPEN_PAY) {
            this.WELCOME_OPEN_PAY = WELCOME_OPEN_PAY;
        }
    }

    /**
     * Reads the same seven keys as ConfigBean. Only USE_AD_NUMBER changes type, so code that reads
     * ConfigBean switches can read these the same way except for that one.
     */
    public static class Config2Bean {

        @SerializedName("WELCOME_OPEN_PAY")
        private String WELCOME_OPEN_PAY;
        @SerializedName("SPLASH_AD_SWITCH")
        private String SPLASH_AD_SWITCH;
        /**
         * Holds a nested object instead of a string; null when the key is absent.
         */
        @SerializedName("USE_AD_NUMBER")
        private USEADNUMBERBean USE_AD_NUMBER;
        @SerializedName("HIDE_VIDEO")
        private String HIDE_VIDEO;
        @SerializedName("SHOW_SIGN_DIALOG")
        private String SHOW_SIGN_DIALOG;
        @SerializedName("SHOW_WELFARE")
        private String SHOW_WELFARE;
        @SerializedName("HIDE_NEWBIE_GUIDE")
        private String HIDE_NEWBIE_GUIDE;

        public String getHIDE_NEWBIE_GUIDE() {
            return HIDE_NEWBIE_GUIDE;
        }

        public String gethIDE_VIDEO() {
            return HIDE_VIDEO;
        }

        public String getsHOW_WELFARE() {
            return SHOW_WELFARE;
        }

        /**
         * Returns the nested object, not a string, so callers written against
         * ConfigBean.getuSE_AD_NUMBER cannot take this value unchanged.
         */
        public USEADNUMBERBean getuSE_AD_NUMBER() {
            return USE_AD_NUMBER;
        }

        public String getuSHOW_SIGN_DIALOG() {
            return SHOW_SIGN_DIALOG;
        }

        public String getuSPLASH_AD_SWITCH() {
            return SPLASH_AD_SWITCH;
        }

        public String getwELCOME_OPEN_PAY() {
            return WELCOME_OPEN_PAY;
        }

        public void setHIDE_NEWBIE_GUIDE(String HIDE_NEWBIE_GUIDE) {
            this.HIDE_NEWBIE_GUIDE = HIDE_NEWBIE_GUIDE;
        }

        public void sethIDE_VIDEO(String HIDE_VIDEO) {
            this.HIDE_VIDEO = HIDE_VIDEO;
        }

        public void setsHOW_WELFARE(String SHOW_WELFARE) {
            this.SHOW_WELFARE = SHOW_WELFARE;
        }

        public void setuSE_AD_NUMBER(USEADNUMBERBean USE_AD_NUMBER) {
            this.USE_AD_NUMBER = USE_AD_NUMBER;
        }

        public void setuSHOW_SIGN_DIALOG(String SHOW_SIGN_DIALOG) {
            this.SHOW_SIGN_DIALOG = SHOW_SIGN_DIALOG;
        }

        public void setuSPLASH_AD_SWITCH(String SPLASH_AD_SWITCH) {
            this.SPLASH_AD_SWITCH = SPLASH_AD_SWITCH;
        }

        public void setwELCOME_OPEN_PAY(String WELCOME_OPEN_PAY) {
            this.WELCOME_OPEN_PAY = WELCOME_OPEN_PAY;
        }

        public static class USEADNUMBERBean {

            private Integer baidu;
            private Integer huawei;
            private Integer lenovo;
            private Integer oppo;
            private Integer ppzhushou;
            private Integer samsung;
            private Integer toutiao;
            private Integer vivo;
            private Integer xiaomi;
            private Integer yingyongbao;
            private Integer _360;

            public Integer getBaidu() {
                return baidu;
            }

            public Integer getHuawei() {
                return huawei;
            }

            public Integer getLenovo() {
                return lenovo;
            }

            public Integer getOppo() {
                return oppo;
            }

            public Integer getPpzhushou() {
                return ppzhushou;
            }

            public Integer getSamsung() {
                return samsung;
            }

            public Integer getToutiao() {
                return toutiao;
            }

            public Integer getVivo() {
                return vivo;
            }

            public Integer getXiaomi() {
                return xiaomi;
            }

            public Integer getYingyongbao() {
                return yingyongbao;
            }

            public Integer get_360() {
                return _360;
            }

            public void setBaidu(Integer baidu) {
                this.baidu = baidu;
            }

            public void setHuawei(Integer huawei) {
                this.huawei = huawei;
            }

            public void setLenovo(Integer lenovo) {
                this.lenovo = lenovo;
            }

            public void setOppo(Integer oppo) {
                this.oppo = oppo;
            }

            public void setPpzhushou(Integer ppzhushou) {
                this.ppzhushou = ppzhushou;
            }

            public void setSamsung(Integer samsung) {
                this.samsung = samsung;
            }

            public void setToutiao(Integer toutiao) {
                this.toutiao = toutiao;
            }

            public void setVivo(Integer vivo) {
                this.vivo = vivo;
            }

            public void setXiaomi(Integer xiaomi) {
                this.xiaomi = xiaomi;
            }

            public void setYingyongbao(Integer yingyongbao) {
                this.yingyongbao = yingyongbao;
            }

            public void set_360(Integer _360) {
                this._360 = _360;
            }
        }
    }
}
