/*
 * Callback that DownloadThread invokes with the saved file path or a failure code, which may be
 * null.
 */
package com.obvetro.meitubao.download;

public interface DownloadListener2 {

    public void onSuccess(String filePath);

    public void onFailure(String msg);

}
