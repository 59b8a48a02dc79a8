package com.obvetro.meitubao.utils.water.stamper;

/**
 * What a stamp draws: a watermark image.
 */
public enum StampType {
    IMAGE
}
