package com.obvetro.meitubao.connect;

/**
 * Message connection constants: the text encoding and the message types MessageCenterActivity acts
 * on (11/12 open the recharge page, 14/15 a web page, 16 the ranking). TYPE_NONE marks the local
 * help entry that MessageDao.insertPlaceholder writes.
 */
public class ProtocolConstants {
    public static final String ENCODING = "UTF-8";

    public static final int TYPE_NONE = -1;
    public static final int MSG_TYPE_11 = 11;
    public static final int MSG_TYPE_12 = 12;
    public static final int MSG_TYPE_14 = 14;
    public static final int MSG_TYPE_15 = 15;
    public static final int MSG_TYPE_16 = 16;
}
