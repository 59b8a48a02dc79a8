/*
 * Shortens text to a byte budget measured in GBK, where ASCII takes 1 byte and a CJK character
 * typically 2, and appends "...." when anything was cut.
 */
package com.obvetro.meitubao.utils;

import java.io.UnsupportedEncodingException;

public class TextTruncator {

    /**
     * Adds one char at a time and stops at the first that would push the total past maxByteCount;
     * the suffix is not counted in the budget. Example: "ab中文" with limit 4 keeps "ab中" (1 + 1 + 2
     * bytes) and returns "ab中....". input must be non-null, an empty input returns "", and a limit
     * of 0 or less turns any non-empty input into "....".
     */
    public static String ellipsizeByBytes(String input, int maxByteCount) {

        StringBuffer sbResult = new StringBuffer();
        int rawLen = 0;
        for (int i = 0; i < input.length(); ) {
            i += 1;
            try {
                String strUtf8 = input.substring(i - 1, i);
                byte[] utf8Buf = strUtf8.getBytes("GBK");
                rawLen+= utf8Buf.length;
                if( rawLen<=maxByteCount ) {
                    sbResult.append(strUtf8);
                } else {
                    break;
                }
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
                break;
            }
        }
        String result = sbResult.toString();
        if(result.length()<input.length()) {
            result+="....";
        }
        return result;
    }
}
