/*
 * Packs a view type as type * 2 + direction: type 5 with direction 1 gives 11, and floorDiv(11, 2)
 * recovers 5.
 */
package com.melvavel.jimsdk.jetim.utils;

public class ViewTypeConvert {
    public static int getViewType(int direction, int messageType) {
        return messageType * 2 + direction;
    }

    public static int getMessageType(int viewType) {
        return Math.floorDiv(viewType, 2);
    }
}
