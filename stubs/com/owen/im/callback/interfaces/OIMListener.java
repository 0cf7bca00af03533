// Stand-in for the OIM IM client SDK: messages pushed by the IM server, told on the main thread.
package com.owen.im.callback.interfaces;

import com.owen.im.internal.connect.db.model.MsgBean;

public interface OIMListener {
    void onMessage(MsgBean msg);

    default void onReadReceipt(String chatId, String fp, long readCount, long totalCount) {
    }
}
