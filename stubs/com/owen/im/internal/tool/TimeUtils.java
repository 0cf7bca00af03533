// Stand-in for the OIM IM client SDK: the IM server's clock.
package com.owen.im.internal.tool;

public final class TimeUtils {
    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
