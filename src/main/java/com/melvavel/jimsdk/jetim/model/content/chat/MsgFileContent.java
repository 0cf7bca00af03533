/*
 * File message content holding a name and a size, with the download location kept in the inherited
 * url field rather than in a field of its own.
 */
package com.melvavel.jimsdk.jetim.model.content.chat;

import com.melvavel.jimsdk.jetim.model.content.MessageTypeBaseModel;

public class MsgFileContent extends MessageTypeBaseModel {
    private String fileName;
    private long fileSize;

    public MsgFileContent(String fileName, long fileSize, String url) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        setUrl(url);
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }
}
