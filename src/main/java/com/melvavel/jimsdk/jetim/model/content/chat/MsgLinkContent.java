package com.melvavel.jimsdk.jetim.model.content.chat;

import com.melvavel.jimsdk.jetim.model.content.MessageTypeBaseModel;

/**
 * A link message: the title of the page at url.
 */
public class MsgLinkContent extends MessageTypeBaseModel {
    private String title;

    public MsgLinkContent(String title, String url) {
        this.title = title;
        setUrl(url);
    }

    public String getTitle() {
        return title;
    }
}
