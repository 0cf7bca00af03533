// Stand-in for the OIM IM client SDK: result of sending a message.
package com.owen.im.callback.interfaces;

import com.owen.im.internal.connect.db.model.MsgBean;

public interface SendMessageCallback {
    void onSuccess(MsgBean msg);

    void onFail(int code, String msg);
}
