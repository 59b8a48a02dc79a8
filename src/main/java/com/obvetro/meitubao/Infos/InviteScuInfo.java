/*
 * Holds the diamonds given for an invite and a list of coupons; each coupon pairs a target amount
 * with a preferential amount. Both classes override toString, so the whole structure prints on one
 * line.
 */
package com.obvetro.meitubao.Infos;

import java.util.List;

public class InviteScuInfo {

    private Integer giftDiamonds; // 	邀请获得的积分数
    private List<CouponsDTO> coupons; // 优惠列表

    public List<CouponsDTO> getCoupons() {
        return coupons;
    }

    public Integer getGiftDiamonds() {
        return giftDiamonds;
    }

    public void setCoupons(List<CouponsDTO> coupons) {
        this.coupons = coupons;
    }

    public void setGiftDiamonds(Integer giftDiamonds) {
        this.giftDiamonds = giftDiamonds;
    }

    @Override
    public String toString() {
        // List.toString calls each CouponsDTO.toString. With giftDiamonds 5 and one coupon (100,
        // 10), the output is InviteScuInfo{giftDiamonds=5, coupons=[CouponsDTO{targetAmount=100,
        // preferentialAmount=10}]}.
        return "InviteScuInfo{" +
                "giftDiamonds=" + giftDiamonds +
                ", coupons=" + coupons +
                '}';
    }

    /**
     * The only constructor takes two arguments, so code builds a coupon as, for example, new
     * CouponsDTO(100, 10).
     */
    public static class CouponsDTO {
        private Integer targetAmount; // 目标金额
        private Integer preferentialAmount; // 优惠金额

        public CouponsDTO(Integer targetAmount, Integer preferentialAmount) {
            this.targetAmount = targetAmount;
            this.preferentialAmount = preferentialAmount;
        }

        public Integer getPreferentialAmount() {
            return preferentialAmount;
        }

        public Integer getTargetAmount() {
            return targetAmount;
        }

        public void setPreferentialAmount(Integer preferentialAmount) {
            this.preferentialAmount = preferentialAmount;
        }

        public void setTargetAmount(Integer targetAmount) {
            this.targetAmount = targetAmount;
        }

        @Override
        public String toString() {
            return "CouponsDTO{" +
                    "targetAmount=" + targetAmount +
                    ", preferentialAmount=" + preferentialAmount +
                    '}';
        }
    }
}
