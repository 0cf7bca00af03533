package com.melvavel.im.chat.utils;

import java.util.Random;

/** Values of the game stickers: a die (1-6) and rock-paper-scissors (1-3). */
public class GameEmojiUtil {
    private static final Random RANDOM = new Random();

    public static int getFirstGameValue() {
        return RANDOM.nextInt(6) + 1;
    }

    public static int getSecondGameValue() {
        return RANDOM.nextInt(3) + 1;
    }
}
