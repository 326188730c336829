package com.ss.android.socialbase.downloader.model;

/**
 * Stand-in for the downloader SDK's download record (not in the repo, not on Maven Central):
 * the id, url and extra JSON that ModelManager matches models by.
 */
public class DownloadInfo {
    private final int id;
    public String url;
    public String extra;

    public DownloadInfo(int id, String url, String extra) {
        this.id = id;
        this.url = url;
        this.extra = extra;
    }

    public int getId() {
        return id;
    }
}
