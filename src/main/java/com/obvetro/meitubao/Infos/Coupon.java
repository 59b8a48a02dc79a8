/*
 * Holds one coupon as a plain mutable value. The constructor fills id and the three amounts, while
 * recordId stays 0 and already stays false until their setters run. The amounts are doubles, with
 * no rounding or range checks here.
 */
package com.obvetro.meitubao.Infos;

public class Coupon    {
    private int id;
    private int recordId;
    private double targetAmount;  //目标金额
    private double preferentialAmount;  //优惠金额
    private int usablePackage;  //可用礼包

    public boolean isAlready() {
        return already;
    }

    public void setAlready(boolean already) {
        this.already = already;
    }

    /**
     * Although declared after the accessors, this initializer runs before the constructor body, so
     * every new Coupon starts with already false.
     */
    private boolean already = false; //是否使用过一次

    /**
     * recordId is not a parameter; it stays 0 until setRecordId is called.
     */
    public Coupon(int id, double targetAmount, double preferentialAmount, int usablePackage) {
        this.id = id;
        this.targetAmount = targetAmount;
        this.preferentialAmount = preferentialAmount;
        this.usablePackage = usablePackage;
    }


    public int getId() {
        return id;
    }

    public double getPreferentialAmount() {
        return preferentialAmount;
    }

    public int getRecordId() {
        return recordId;
    }

    public double getTargetAmount() {
        return targetAmount;
    }

    public int getUsablePackage() {
        return usablePackage;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPreferentialAmount(double preferentialAmount) {
        this.preferentialAmount = preferentialAmount;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setTargetAmount(double targetAmount) {
        this.targetAmount = targetAmount;
    }

    public void setUsablePackage(int usablePackage) {
        this.usablePackage = usablePackage;
    }
}
