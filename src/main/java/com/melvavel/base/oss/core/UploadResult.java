package com.melvavel.base.oss.core;

/** A finished upload: the URL the file is served at. */
public class UploadResult {
    private final String url;

    public UploadResult(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
