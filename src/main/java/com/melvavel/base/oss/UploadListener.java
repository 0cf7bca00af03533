package com.melvavel.base.oss;

import com.melvavel.base.oss.core.UploadResult;

/** Told of every upload's end, on the main thread, with the upload's key. */
public interface UploadListener {
    void onSuccess(String key, UploadResult result);

    void onFail(String key, Exception exception);
}
