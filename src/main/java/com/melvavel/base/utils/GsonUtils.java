/*
 * One Gson instance reused by every caller, such as SpManager's JSON reads and writes.
 */
package com.melvavel.base.utils;

import com.google.gson.Gson;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
