package com.obvetro.meitubao.utils;

/**
 * 渠道与环境：AppUtils2的全部方法（渠道取自清单的UMENG_CHANNEL），另有主机选择
 */
public class EnvUtils extends AppUtils2 {

    /**
     * The channel that talks to the primary (overseas) API host is the Google channel.
     */
    public static boolean isPrimaryHost() {
        return isGoogleChannel();
    }
}
