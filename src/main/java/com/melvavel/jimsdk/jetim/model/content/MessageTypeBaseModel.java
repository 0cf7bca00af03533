/*
 * Base for message content, giving every content type a remote url and a localPath; it is
 * Serializable so content can travel inside a serialized MessageModel.
 */
package com.melvavel.jimsdk.jetim.model.content;

import java.io.Serializable;

public class MessageTypeBaseModel implements Serializable {
    private String url;
    private String localPath;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
