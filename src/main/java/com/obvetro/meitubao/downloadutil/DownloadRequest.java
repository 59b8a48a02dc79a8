package com.obvetro.meitubao.downloadutil;

/**
 * One file to download: the URL and the local path FileDownloadThread writes it to.
 */
public class DownloadRequest {
    private final String filePath;
    private final String url;

    public DownloadRequest(String filePath, String url) {
        this.filePath = filePath;
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUrl() {
        return url;
    }
}
