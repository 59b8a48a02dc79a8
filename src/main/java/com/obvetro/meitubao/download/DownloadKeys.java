/*
 * Bundle keys that DownloadThread uses to pass a download's result to its Handler.
 */
package com.obvetro.meitubao.download;

public class DownloadKeys {

    public static String keyDownFailed = "KEY_DOWN_FAILED";
    public static String keyDownFile = "KEY_DOWN_FILE";
    public static String errorMessage =  "ERROR_MESSAGE";

}
