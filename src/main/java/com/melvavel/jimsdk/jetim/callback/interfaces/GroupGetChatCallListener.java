/*
 * Reports a group's call content and whether it is video, or a failure code and message.
 */
package com.melvavel.jimsdk.jetim.callback.interfaces;

import com.melvavel.jimsdk.jetim.model.content.chat.MsgBizCallContent;

public interface GroupGetChatCallListener {
    void onSuccess(boolean isVideo, MsgBizCallContent bizCallContent);

    void onFail(int code, String msg);
}
