/*
 * Request for a group's notices by login uid and group id. NoticeDTO is the item type used by both
 * the list reply and the details reply.
 */
package com.melvavel.im.chat.api;

import com.melvavel.jimsdk.http.RequestApi;

public class GroupNoticeListApi implements RequestApi {
    private String uid;
    private String groupId;

    @Override
    public String getApi() {
        return "group/notice/list";
    }

    public GroupNoticeListApi setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public GroupNoticeListApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    /**
     * Both notice screens format createTime with TimeFormatUtil.formatDateTime; noticeId is what
     * the list screen passes to the details screen.
     */
    public static class NoticeDTO {
        private String noticeId;
        private String content;
        private long createTime;
        private boolean read;

        public String getNoticeId() {
            return noticeId;
        }

        public String getContent() {
            return content;
        }

        public long getCreateTime() {
            return createTime;
        }

        public boolean isRead() {
            return read;
        }
    }
}
