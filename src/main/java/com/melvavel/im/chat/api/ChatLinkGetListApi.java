/*
 * Request for a chat's link list, with the chat id given through a chained setter. ChatLinkDTO
 * describes one returned link by id, name, icon and url, exposed only through getters.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.RequestApi;

public class ChatLinkGetListApi implements RequestApi {
    private String chatId;

    @Override
    public String getApi() {
        return "chat/link/list";
    }

    /**
     * Returns this so the call can be chained right after the constructor.
     */
    public ChatLinkGetListApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public static class ChatLinkDTO {
        private String id;
        private String name;
        private String icon;
        private String url;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }
    }
}
