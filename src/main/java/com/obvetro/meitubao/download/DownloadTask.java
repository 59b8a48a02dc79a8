package com.obvetro.meitubao.download;

/**
 * One file to download: the URL and the local path DownloadThread writes it to.
 */
public class DownloadTask {
    private final String filePath;
    private final String url;

    public DownloadTask(String filePath, String url) {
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
