/*
 * Rolls random values for game emoji from one shared Random: the first is 1–6 inclusive, the
 * second 1–3 inclusive.
 */
package com.melvavel.im.chat.utils;

import java.util.Random;

public class GameEmojiUtil {
    private static final Random RANDOM = new Random();

    public static int getFirstGameValue() {
        return RANDOM.nextInt(6) + 1;
    }

    public static int getSecondGameValue() {
        return RANDOM.nextInt(3) + 1;
    }
}
