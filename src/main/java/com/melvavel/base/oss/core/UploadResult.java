/*
 * Immutable holder of the URL returned by a finished upload.
 */
package com.melvavel.base.oss.core;

public class UploadResult {
    private final String url;

    public UploadResult(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
