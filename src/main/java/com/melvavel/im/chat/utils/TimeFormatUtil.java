/*
 * Formats a millisecond duration as a zero-padded countdown and an epoch time as a local date-time
 * string.
 */
package com.melvavel.im.chat.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtil {

    public static String formatCountdown(long millis) {
        // Negative input clamps to zero. Hours do not wrap at 24, so 90,000,000 ms gives
        // "25:00:00".
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String formatDateTime(long time) {
        // A new SimpleDateFormat is built for each call because that class is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
