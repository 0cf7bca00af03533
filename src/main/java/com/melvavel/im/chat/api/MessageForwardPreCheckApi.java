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

    public static class Response {
        private DialogInfoDTO dialogInfo;
        private ErrorInfoDTO errorInfo;

        public DialogInfoDTO a() {
            return dialogInfo;
        }

        public ErrorInfoDTO b() {
            return errorInfo;
        }

        public static class DialogInfoDTO {
            private String avatar;
            private String id;
            private String name;

            public String a() {
                return avatar;
            }

            public String b() {
                return id;
            }

            public String c() {
                return name;
            }
        }

        public static class ErrorInfoDTO {
            private int code;

            public int a() {
                return code;
            }
        }
    }
}
