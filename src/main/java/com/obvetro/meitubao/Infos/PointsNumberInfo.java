/*
 * Pairs a name with an ordCost and a vipCost in public fields that the constructor sets and any
 * caller can change.
 */
package com.obvetro.meitubao.Infos;

public class PointsNumberInfo {
    public String name;
    public int ordCost;
    public int vipCost;

    public PointsNumberInfo(String name, int ordCost, int vipCost) {
        this.name = name;
        this.ordCost = ordCost;
        this.vipCost = vipCost;
    }
}
