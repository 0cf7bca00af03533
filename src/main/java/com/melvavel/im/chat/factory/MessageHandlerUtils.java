/*
 * Maps a message type number to a MessageHandler and caches one instance per type in a static
 * SparseArray. Every row of a given type therefore reuses the same handler object. Since handlers
 * keep per-bind state, binds must run one after another, as they do on the UI thread. release
 * empties the cache, and the next getHandler call builds fresh instances.
 */
package com.melvavel.im.chat.factory;

import android.util.SparseArray;

public class MessageHandlerUtils {
    private static final SparseArray<MessageHandler> HANDLERS = new SparseArray<>();

    /**
     * Synchronized so that two threads asking for the same missing type cannot both create a
     * handler and store different instances.
     */
    public static synchronized MessageHandler getHandler(int type) {
        MessageHandler handler = HANDLERS.get(type);
        if (handler == null) {
            handler = create(type);
            HANDLERS.put(type, handler);
        }
        return handler;
    }

    /**
     * Several types share one handler class: 1 and 500 use the text handler, 2 and 12 the image
     * handler, and 4 and 10 the base handler's unsupported text. Any type not listed, for example
     * 99, falls to TipMessageHandler.
     */
    private static MessageHandler create(int type) {
        switch (type) {
            case 1:
            case 500:
                return new TextMessageHandler();
            case 5:
                return new FileMessageHandler();
            case 7:
                return new CardMessageHandler();
            case 11:
                return new RecordMessageHandler();
            case 15:
                return new GroupNoticeMessageHandler();
            case 20:
                return new CallMessageHandler();
            case 2:
            case 12:
                return new ImageMessageHandler();
            case 3:
                return new VoiceMessageHandler();
            case 4:
            case 10:
                return new MessageHandler();
            default:
                return new TipMessageHandler();
        }
    }

    /**
     * Only the cached references are dropped. A handler a caller is still holding keeps working
     * until that caller lets it go.
     */
    public static synchronized void release() {
        HANDLERS.clear();
    }
}
