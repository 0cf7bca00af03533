// Stand-in for the OIM IM client SDK: answer of a chat-history query.
package com.owen.im.callback.interfaces;

import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.List;

public interface GetChatHistoryCallback {
    void onSuccess(List<MsgBean> msgBeans, boolean haveSelfMsg, boolean isAll);
}
