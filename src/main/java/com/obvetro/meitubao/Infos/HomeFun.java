/*
 * Holds twelve lists of strings, each in its own field, set and read through plain getters and
 * setters with no logic between them. No field has an annotation, so a name-based mapper binds
 * each list to a key spelled like its field. toString joins the lists into one line of text.
 */
package com.obvetro.meitubao.Infos;

import java.util.List;

public class HomeFun {
    /**
     * Each list stays null until it is set, so callers must check before iterating. Getters return
     * the stored list itself rather than a copy, so changes made through it show up here.
     */
    private List<String> baidu;
    private List<String> honor;
    private List<String> huawei;
    private List<String> lenovo;
    private List<String> oppo;
    private List<String> ppzhushou;
    private List<String> samsung;
    private List<String> toutiao;
    private List<String> vivo;
    private List<String> xiaomi;
    private List<String> yingyongbao;
    private List<String> _360;

    public List<String> getBaidu() {
        return baidu;
    }

    public List<String> getHonor() {
        return honor;
    }

    public List<String> getHuawei() {
        return huawei;
    }

    public List<String> getLenovo() {
        return lenovo;
    }

    public List<String> getOppo() {
        return oppo;
    }

    public List<String> getPpzhushou() {
        return ppzhushou;
    }

    public List<String> getSamsung() {
        return samsung;
    }

    public List<String> getToutiao() {
        return toutiao;
    }

    public List<String> getVivo() {
        return vivo;
    }

    public List<String> getXiaomi() {
        return xiaomi;
    }

    public List<String> getYingyongbao() {
        return yingyongbao;
    }

    public List<String> get_360() {
        return _360;
    }

    public void setBaidu(List<String> baidu) {
        this.baidu = baidu;
    }

    public void setHonor(List<String> honor) {
        this.honor = honor;
    }

    public void setHuawei(List<String> huawei) {
        this.huawei = huawei;
    }

    public void setLenovo(List<String> lenovo) {
        this.lenovo = lenovo;
    }

    public void setOppo(List<String> oppo) {
        this.oppo = oppo;
    }

    public void setPpzhushou(List<String> ppzhushou) {
        this.ppzhushou = ppzhushou;
    }

    public void setSamsung(List<String> samsung) {
        this.samsung = samsung;
    }

    public void setToutiao(List<String> toutiao) {
        this.toutiao = toutiao;
    }

    public void setVivo(List<String> vivo) {
        this.vivo = vivo;
    }

    public void setXiaomi(List<String> xiaomi) {
        this.xiaomi = xiaomi;
    }

    public void setYingyongbao(List<String> yingyongbao) {
        this.yingyongbao = yingyongbao;
    }

    public void set_360(List<String> _360) {
        this._360 = _360;
    }

    /**
     * Prints the lists in an order of its own rather than declaration order, and a field appears
     * in the output only if it is written into this concatenation. A null list prints as null and
     * an empty one as []; a list holding a and b prints as [a, b].
     */
    @Override
    public String toString() {
        return "HomeFun{" +
                "huawei=" + huawei +
                ", _360=" + _360 +
                ", ppzhushou=" + ppzhushou +
                ", yingyongbao=" + yingyongbao +
                ", lenovo=" + lenovo +
                ", baidu=" + baidu +
                ", xiaomi=" + xiaomi +
                ", samsung=" + samsung +
                ", toutiao=" + toutiao +
                ", oppo=" + oppo +
                ", vivo=" + vivo +
                '}';
    }
}
