package com.melvavel.base.utils;

/**
 * Rules on local file paths. A file kept XOR-encrypted on disk carries the ".xenc" suffix.
 */
public class FilePathUtil {
    public static final String ENCRYPTED_SUFFIX = ".xenc";

    public static boolean isEncrypted(String path) {
        return path != null && path.endsWith(ENCRYPTED_SUFFIX);
    }
}
