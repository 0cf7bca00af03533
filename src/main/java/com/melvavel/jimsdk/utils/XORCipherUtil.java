/*
 * XORs a file's bytes with a fixed repeating key and writes the output beside it. Applying it
 * twice restores the original bytes, so the same call both encodes and decodes.
 */
package com.melvavel.jimsdk.utils;

import com.blankj.utilcode.util.FileIOUtils;
import com.melvavel.base.utils.FilePathUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class XORCipherUtil {
    private static final byte[] KEY = "melvavel-file".getBytes(StandardCharsets.UTF_8);

    public static String decrypt(String path) throws IOException {
        byte[] data = FileIOUtils.readFile2BytesByStream(path);
        if (data == null) throw new IOException("Cannot read " + path);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= KEY[i % KEY.length];
        }
        // The path must end with FilePathUtil.ENCRYPTED_SUFFIX, because that many characters are
        // cut off to name the output file.
        String plain = path.substring(0, path.length() - FilePathUtil.ENCRYPTED_SUFFIX.length());
        if (!FileIOUtils.writeFileFromBytesByStream(plain, data)) throw new IOException("Cannot write " + plain);
        return plain;
    }
}
