// Stand-in for PictureSelector's LocalMedia (not served): one picked media file.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;
    private String mimeType;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
