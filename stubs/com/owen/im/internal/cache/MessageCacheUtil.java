// Stand-in for the OIM IM client SDK: names and folders of cached message files under the app's files dir.
package com.owen.im.internal.cache;

import com.blankj.utilcode.util.Utils;

import java.io.File;

public final class MessageCacheUtil {
    /** A file name that is safe on disk. */
    public static String getCacheFileName(String fileName) {
        return fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /** The folder (made if missing) that keeps the downloaded copy of the named file. */
    public static String getFileCacheDir(String fileName) {
        File dir = new File(Utils.getApp().getFilesDir(), "oim/files/" + getCacheFileName(fileName));
        dir.mkdirs();
        return dir.getPath();
    }
}
