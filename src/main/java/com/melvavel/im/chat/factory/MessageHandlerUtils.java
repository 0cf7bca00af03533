package com.melvavel.im.chat.factory;

import android.util.SparseArray;

/**
 * The row handler of each message type, made once and kept until release().
 * Types: 1 text (500: a quoting message), 5 file, 7 card, 15 group notice, 20 call,
 * 6/8/9 and the system types a centred tip; any other type the fallback row.
 */
public class MessageHandlerUtils {
    private static final SparseArray<MessageHandler> HANDLERS = new SparseArray<>();

    public static synchronized MessageHandler getHandler(int type) {
        MessageHandler handler = HANDLERS.get(type);
        if (handler == null) {
            handler = create(type);
            HANDLERS.put(type, handler);
        }
        return handler;
    }

    private static MessageHandler create(int type) {
        switch (type) {
            case 1:
            case 500:
                return new TextMessageHandler();
            case 5:
                return new FileMessageHandler();
            case 7:
                return new CardMessageHandler();
            case 15:
                return new GroupNoticeMessageHandler();
            case 20:
                return new CallMessageHandler();
            case 2:
            case 3:
            case 4:
            case 10:
                return new MessageHandler();
            default:
                return new TipMessageHandler();
        }
    }

    public static synchronized void release() {
        HANDLERS.clear();
    }
}
