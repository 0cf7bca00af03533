package com.melvavel.jimsdk.jetim.utils;

/**
 * Packs a message's direction (1 sent by me, 0 received) and type into one list view type.
 */
public class ViewTypeConvert {
    public static int getViewType(int direction, int messageType) {
        return messageType * 2 + direction;
    }

    public static int getMessageType(int viewType) {
        return Math.floorDiv(viewType, 2);
    }
}
