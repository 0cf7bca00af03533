package com.melvavel.jimsdk.utils;

import com.blankj.utilcode.util.EncryptUtils;

/**
 * String helpers of the SDK.
 */
public class StringUtils {

    /** MD5 of the text, lower-case hex. */
    public static String digest(String text) {
        return EncryptUtils.encryptMD5ToString(text).toLowerCase();
    }
}
