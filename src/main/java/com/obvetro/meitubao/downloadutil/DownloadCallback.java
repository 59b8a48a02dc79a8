/*
 * Callback that FileDownloadThread invokes with the saved file path or a failure code string.
 */
package com.obvetro.meitubao.downloadutil;

public interface DownloadCallback {

    public void onSuccess(String filePath);

    public void onFailure(String msg);

}
