/*
 * Tests whether a path ends with the .xenc suffix; null yields false.
 */
package com.melvavel.base.utils;

public class FilePathUtil {
    public static final String ENCRYPTED_SUFFIX = ".xenc";

    public static boolean isEncrypted(String path) {
        return path != null && path.endsWith(ENCRYPTED_SUFFIX);
    }
}
