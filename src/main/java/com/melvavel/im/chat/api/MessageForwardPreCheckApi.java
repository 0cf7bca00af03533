/*
 * Request sent before forwarding messages. It names the sender's uid and the targets, with user
 * ids and group ids in two separate lists. Response pairs a DialogInfoDTO with an ErrorInfoDTO.
 * DialogInfoDTO describes a conversation by avatar, id and name, and ErrorInfoDTO holds an int
 * code. Every response type exposes only getters.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.RequestApi;

import java.util.List;

public class MessageForwardPreCheckApi implements RequestApi {
    private String uid;
    private List<String> userIds;
    private List<String> groupIds;

    @Override
    public String getApi() {
        return "message/forward/precheck";
    }

    public MessageForwardPreCheckApi setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public MessageForwardPreCheckApi setUserIds(List<String> userIds) {
        this.userIds = userIds;
        return this;
    }

    public MessageForwardPreCheckApi setGroupIds(List<String> groupIds) {
        this.groupIds = groupIds;
        return this;
    }

    /**
     * Both fields stay null unless filled in, so check them before dereferencing.
     */
    public static class Response {
        private DialogInfoDTO dialogInfo;
        private ErrorInfoDTO errorInfo;

        public DialogInfoDTO getDialogInfo() {
            return dialogInfo;
        }

        public ErrorInfoDTO getErrorInfo() {
            return errorInfo;
        }

        public static class DialogInfoDTO {
            private String avatar;
            private String id;
            private String name;

            public String getAvatar() {
                return avatar;
            }

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }

        /**
         * getCode returns 0 when the code was never set.
         */
        public static class ErrorInfoDTO {
            private int code;

            public int getCode() {
                return code;
            }
        }
    }
}
