/*
 * Converts stored MsgBean rows to MessageModel objects and back, copying each field by hand in
 * both directions. The content column holds JSON: toMessageModel parses it with a shared Gson into
 * the class that contentClass picks from the message type, and toMsgBean writes the content model
 * back as JSON. The meSend flag is never stored; every read recomputes it from the sender and the
 * logged-in uid.
 */
package com.melvavel.jimsdk.jetim.utils;

import com.google.gson.Gson;
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.MessageTypeBaseModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgBizCallContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgCardContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgGroupNoticeContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgImageContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgRecordContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgStickerContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgTextContent;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgVoiceContent;
import com.melvavel.jimsdk.jetim.model.content.custom.MsgSystemContent;
import com.owen.im.OIM;
import com.owen.im.internal.connect.db.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

public class OIMMsgBeanConverterUtils {
    /**
     * Gson instances are thread-safe, so one instance serves every conversion.
     */
    private static final Gson GSON = new Gson();

    /**
     * Chooses the class that the content JSON is parsed into. Codes 4 and 10 parse into the base
     * model only, and any code not listed, such as 0 or a negative value, falls back to
     * MsgSystemContent, so a new message type needs its own case here.
     */
    private static Class<? extends MessageTypeBaseModel> contentClass(int messageType) {
        switch (messageType) {
            case 1:
                return MsgTextContent.class;
            case 5:
                return MsgFileContent.class;
            case 7:
                return MsgCardContent.class;
            case 11:
                return MsgRecordContent.class;
            case 2:
                return MsgImageContent.class;
            case 3:
                return MsgVoiceContent.class;
            case 12:
                return MsgStickerContent.class;
            case 4:
            case 10:
                return MessageTypeBaseModel.class;
            case 15:
                return MsgGroupNoticeContent.class;
            case 20:
                return MsgBizCallContent.class;
            default:
                return MsgSystemContent.class;
        }
    }

    /**
     * A null bean gives null, and a null content string leaves the content model null.
     */
    public static MessageModel toMessageModel(MsgBean bean) {
        if (bean == null) {
            return null;
        }
        MessageModel m = new MessageModel();
        m.setClientSeq(bean.getFp());
        m.setsMsgId(bean.getsMsgId());
        m.setChatId(bean.getChatId());
        m.setGroup(bean.isGroup());
        // A null sender gives false; otherwise the flag is true only when the sender equals the
        // login uid, e.g. sender me with login me.
        m.setMeSend(bean.getSenderId() != null && bean.getSenderId().equals(OIM.getInstance().getLoginUid()));
        m.setSenderId(bean.getSenderId());
        m.setSenderNickName(bean.getSenderNickName());
        m.setSenderAvatar(bean.getSenderAvatar());
        m.setGroupMemberRole(bean.getGroupMemberRole());
        m.setMessageType(bean.getMsgType());
        m.setDisplayType(bean.getDisplayType());
        m.setBackMsgType(bean.getBackMsgType());
        m.setNeedShow(bean.isNeedShow());
        // Gson skips JSON keys the chosen class lacks and leaves its missing fields at their
        // defaults, so JSON that does not match the type still parses.
        m.setMessageTypeBaseModel(GSON.fromJson(bean.getContent(), contentClass(bean.getMsgType())));
        m.setQuoteID(bean.getQuoteId());
        m.setMsgTime(bean.getMsgTime());
        m.setMsgStatus(bean.getStatus());
        m.setRead(bean.isRead());
        m.setSendReadCount(bean.getSendReadCount());
        m.setSendTotalCount(bean.getSendTotalCount());
        return m;
    }

    /**
     * beans must not be null; a null entry becomes a null model at the same index, and an empty
     * list gives an empty result.
     */
    public static List<MessageModel> toMessageModels(List<MsgBean> beans) {
        List<MessageModel> list = new ArrayList<>();
        for (MsgBean bean : beans) {
            list.add(toMessageModel(bean));
        }
        return list;
    }

    /**
     * Reverses toMessageModel field by field, leaving out meSend because reading recomputes it; m
     * must not be null.
     */
    public static MsgBean toMsgBean(MessageModel m) {
        MsgBean bean = new MsgBean();
        bean.setFp(m.getClientSeq());
        bean.setsMsgId(m.getsMsgId());
        bean.setChatId(m.getChatId());
        bean.setGroup(m.isGroup());
        bean.setSenderId(m.getSenderId());
        bean.setSenderNickName(m.getSenderNickName());
        bean.setSenderAvatar(m.getSenderAvatar());
        bean.setGroupMemberRole(m.getGroupMemberRole());
        bean.setMsgType(m.getMessageType());
        bean.setDisplayType(m.getDisplayType());
        bean.setBackMsgType(m.getBackMsgType());
        bean.setNeedShow(m.isNeedShow());
        // Gson writes the runtime class of the model, so subclass fields are kept, and a null
        // model becomes the JSON literal null.
        bean.setContent(GSON.toJson(m.getMessageTypeBaseModel()));
        bean.setQuoteId(m.getQuoteID());
        bean.setMsgTime(m.getMsgTime());
        bean.setStatus(m.getMsgStatus());
        bean.setRead(m.isRead());
        bean.setSendReadCount(m.getSendReadCount());
        bean.setSendTotalCount(m.getSendTotalCount());
        return bean;
    }
}
