package com.obvetro.meitubao.Infos;

/**
 * A LoRA with its weight, in a saved model combination.
 */
public class CombinationsLoraInfo {
    private Integer id;
    private Double rate;

    public CombinationsLoraInfo(Integer id, Double rate) {
        this.id = id;
        this.rate = rate;
    }

    public Integer getId() {
        return id;
    }

    public Double getRate() {
        return rate;
    }
}
