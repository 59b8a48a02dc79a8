/*
 * Holds eleven string values, one for each named channel key, with plain getters and setters. It
 * has no annotations, so any JSON mapping would use the field names as written. The toString
 * method prints every field, which makes an instance easy to log whole.
 */
package com.obvetro.meitubao.Infos;

public class AdNumberInfo {

    private String huawei;
    /**
     * A Java identifier cannot begin with a digit, so this key carries a leading underscore. Its
     * accessors are get_360 and set_360.
     */
    private String _360;
    private String ppzhushou;
    private String yingyongbao;
    private String lenovo;
    private String baidu;
    private String xiaomi;
    private String samsung;
    private String toutiao;
    private String oppo;
    private String vivo;

    public String getBaidu() {
        return baidu;
    }

    public String getHuawei() {
        return huawei;
    }

    public String getLenovo() {
        return lenovo;
    }

    public String getOppo() {
        return oppo;
    }

    public String getPpzhushou() {
        return ppzhushou;
    }

    public String getSamsung() {
        return samsung;
    }

    public String getToutiao() {
        return toutiao;
    }

    public String getVivo() {
        return vivo;
    }

    public String getXiaomi() {
        return xiaomi;
    }

    public String getYingyongbao() {
        return yingyongbao;
    }

    public String get_360() {
        return _360;
    }

    public void setBaidu(String baidu) {
        this.baidu = baidu;
    }

    public void setHuawei(String huawei) {
        this.huawei = huawei;
    }

    public void setLenovo(String lenovo) {
        this.lenovo = lenovo;
    }

    public void setOppo(String oppo) {
        this.oppo = oppo;
    }

    public void setPpzhushou(String ppzhushou) {
        this.ppzhushou = ppzhushou;
    }

    public void setSamsung(String samsung) {
        this.samsung = samsung;
    }

    public void setToutiao(String toutiao) {
        this.toutiao = toutiao;
    }

    public void setVivo(String vivo) {
        this.vivo = vivo;
    }

    public void setXiaomi(String xiaomi) {
        this.xiaomi = xiaomi;
    }

    public void setYingyongbao(String yingyongbao) {
        this.yingyongbao = yingyongbao;
    }

    public void set_360(String _360) {
        this._360 = _360;
    }

    @Override
    public String toString() {
        // Prints all eleven fields in declaration order, each value wrapped in single quotes. For
        // example, huawei "12" appears as huawei='12', and an unset field appears as 'null'.
        return "AdNumberInfo{" +
                "huawei='" + huawei + '\'' +
                ", _360='" + _360 + '\'' +
                ", ppzhushou='" + ppzhushou + '\'' +
                ", yingyongbao='" + yingyongbao + '\'' +
                ", lenovo='" + lenovo + '\'' +
                ", baidu='" + baidu + '\'' +
                ", xiaomi='" + xiaomi + '\'' +
                ", samsung='" + samsung + '\'' +
                ", toutiao='" + toutiao + '\'' +
                ", oppo='" + oppo + '\'' +
                ", vivo='" + vivo + '\'' +
                '}';
    }
}
