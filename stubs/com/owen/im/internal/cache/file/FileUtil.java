// Stand-in for the OIM IM client SDK: local files of messages and uploads.
package com.owen.im.internal.cache.file;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileUtil {
    public static File getFile(String path) {
        return new File(path);
    }

    public static File prepareUploadFile(File file) throws IOException {
        File target = new File(Utils.getApp().getFilesDir(), "oim/upload/" + file.getName());
        if (!FileIOUtils.writeFileFromIS(target, new FileInputStream(file))) {
            throw new IOException("copy failed: " + file);
        }
        return target;
    }
}
