package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.RequestApi;

import java.util.List;

/**
 * Checks forward targets before sending; the reply's data is a List of Response, one per refused
 * target (empty when all may receive).
 */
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

    public static class Response {
        private DialogInfoDTO dialogInfo;
        private ErrorInfoDTO errorInfo;

        /** The refused target. */
        public DialogInfoDTO a() {
            return dialogInfo;
        }

        /** Why it was refused. */
        public ErrorInfoDTO b() {
            return errorInfo;
        }

        public static class DialogInfoDTO {
            private String avatar;
            private String id;
            private String name;

            /** Avatar URL. */
            public String a() {
                return avatar;
            }

            /** User or group id. */
            public String b() {
                return id;
            }

            /** Shown name. */
            public String c() {
                return name;
            }
        }

        public static class ErrorInfoDTO {
            private int code;

            /** Business code. */
            public int a() {
                return code;
            }
        }
    }
}
