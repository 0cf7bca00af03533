/*
 * Content for sharing a user's contact card: an id, a nickname and an avatar set once in the
 * constructor; the inherited url and localPath stay null until set separately.
 */
package com.melvavel.jimsdk.jetim.model.content.chat;

import com.melvavel.jimsdk.jetim.model.content.MessageTypeBaseModel;

public class MsgCardContent extends MessageTypeBaseModel {
    private String userId;
    private String nickname;
    private String avatar;

    public MsgCardContent(String userId, String nickname, String avatar) {
        this.userId = userId;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
