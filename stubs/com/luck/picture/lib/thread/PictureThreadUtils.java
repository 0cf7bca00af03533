// Stand-in for PictureSelector's PictureThreadUtils (not served): runs on utilcodex's IO pool.
package com.luck.picture.lib.thread;

import com.blankj.utilcode.util.ThreadUtils;

public class PictureThreadUtils {
    public static <T> void executeByIo(SimpleTask<T> task) {
        ThreadUtils.executeByIo(task);
    }

    public abstract static class SimpleTask<T> extends ThreadUtils.SimpleTask<T> {
    }
}
