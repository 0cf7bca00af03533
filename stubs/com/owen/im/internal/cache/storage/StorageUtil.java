// Stand-in for the OIM IM client SDK: storage checks and target paths of downloads.
package com.owen.im.internal.cache.storage;

import com.blankj.utilcode.util.Utils;

import java.io.File;

public final class StorageUtil {
    public static boolean hasEnoughSpace(long bytes) {
        return Utils.getApp().getFilesDir().getUsableSpace() >= bytes;
    }

    public static String buildFilePath(String dir, String path) {
        return new File(dir, path.substring(path.lastIndexOf('/') + 1)).getPath();
    }
}
