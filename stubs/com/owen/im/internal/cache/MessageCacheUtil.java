// Stand-in for the OIM IM client SDK: names and folders of cached message files under the app's files dir.
package com.owen.im.internal.cache;

import com.blankj.utilcode.util.Utils;

import java.io.File;

public final class MessageCacheUtil {
    public static String getCacheFileName(String fileName) {
        return fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    public static String getFileCacheDir(String fileName) {
        File dir = new File(Utils.getApp().getFilesDir(), "oim/files/" + getCacheFileName(fileName));
        dir.mkdirs();
        return dir.getPath();
    }
}
