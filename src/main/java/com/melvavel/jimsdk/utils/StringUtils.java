/*
 * Returns the MD5 of text as a lowercase hex string.
 */
package com.melvavel.jimsdk.utils;

import com.blankj.utilcode.util.EncryptUtils;

public class StringUtils {

    public static String digest(String text) {
        return EncryptUtils.encryptMD5ToString(text).toLowerCase();
    }
}
