// Stand-in for the OIM IM client SDK: content of a text message; mentions are user ids between U+000B marks.
package com.owen.im.internal.model.message;

import com.owen.im.internal.model.message.at.AtUser;

import java.util.List;

public class TextMsgContent {
    private String content;
    private List<AtUser> atUsers;

    public String getContent() {
        return content;
    }

    public List<AtUser> getAtUsers() {
        return atUsers;
    }
}
