/*
 * Image content carrying a width and height fixed at construction; the image location comes from
 * the inherited url and localPath.
 */
package com.melvavel.jimsdk.jetim.model.content.chat;

import com.melvavel.jimsdk.jetim.model.content.MessageTypeBaseModel;

public class MsgImageContent extends MessageTypeBaseModel {
    private int width;
    private int height;

    public MsgImageContent(int width, int height) {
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
