package com.melvavel.jimsdk.jetim.model.content.chat;

import com.melvavel.jimsdk.jetim.model.content.MessageTypeBaseModel;

/**
 * An image, voice or video message: the media at url and its size.
 */
public class MsgMediaContent extends MessageTypeBaseModel {
    private int width;
    private int height;

    public MsgMediaContent(String url, int width, int height) {
        setUrl(url);
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
