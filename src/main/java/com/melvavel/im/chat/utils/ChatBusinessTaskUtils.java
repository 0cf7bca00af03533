/*
 * Singleton wrapping two group HTTP posts and adapting their results to SDK listeners. One reports
 * the group's and the current user's forbid state; the other reports the group's current chat
 * call. Failures in both arrive as onFail with a code from code() and the exception message.
 */
package com.melvavel.im.chat.utils;

import com.melvavel.im.chat.api.GroupGetChatCallApi;
import com.melvavel.im.chat.api.GroupGetForbidApi;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.exception.ResultException;
import com.melvavel.jimsdk.jetim.JIMSdk;
import com.melvavel.jimsdk.jetim.callback.interfaces.GroupGetChatCallListener;
import com.melvavel.jimsdk.jetim.callback.interfaces.GroupGetForbidListener;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgBizCallContent;

public class ChatBusinessTaskUtils {
    private static final ChatBusinessTaskUtils INSTANCE = new ChatBusinessTaskUtils();

    public static ChatBusinessTaskUtils getInstance() {
        return INSTANCE;
    }

    public void getGroupForbid(String groupId, GroupGetForbidListener listener) {
        // The uid comes from the SDK login info, so a user must be logged in before this is
        // called.
        GroupGetForbidApi api = new GroupGetForbidApi().setGroupId(groupId).setUid(JIMSdk.getInstance().getLoginInfo().getUid());
        HttpEngine.post(null, api, new SimpleHttpCallback<HttpData<GroupGetForbidApi.Response>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<GroupGetForbidApi.Response> data) {
                GroupGetForbidApi.Response r = data.getData();
                // Unpacks the four response fields in order; unlike getGroupCall, this path does
                // not check the data for null.
                listener.onSuccess(r.groupEstoppel, r.userEstoppel, r.time, r.estoppelTime);
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(code(e), e.getMessage());
            }
        });
    }

    public void getGroupCall(String groupId, boolean video, GroupGetChatCallListener listener) {
        HttpEngine.post(null, new GroupGetChatCallApi().setGroupId(groupId).setVideo(video), new SimpleHttpCallback<HttpData<MsgBizCallContent>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<MsgBizCallContent> data) {
                MsgBizCallContent call = data.getData();
                // Missing data still counts as success: the listener gets false and null.
                listener.onSuccess(call != null && call.isVideo(), call);
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(code(e), e.getMessage());
            }
        });
    }

    private static int code(Exception e) {
        // A ResultException yields the code from the server's response. Any other exception, such
        // as a network error, yields -1.
        return e instanceof ResultException ? ((ResultException) e).getHttpData().getCode() : -1;
    }
}
