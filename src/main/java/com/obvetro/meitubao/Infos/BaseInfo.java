/*
 * Holds a text label and an int resource in public fields. The constructor leaves des null and
 * type at 0.
 */
package com.obvetro.meitubao.Infos;

public class BaseInfo {
    public String des;
    public int res;
    public String txt;
    public int type;

    public BaseInfo(String txt, int res) {
        this.txt = txt;
        this.res = res;
    }
}
