package com.melvavel.jimsdk.jetim.model.content;

import java.io.Serializable;

/**
 * Content of a message, by kind; stored in the IM client as JSON. url/localPath: the remote and
 * local copy of a file, image or media content.
 */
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
