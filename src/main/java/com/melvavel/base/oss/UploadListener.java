/*
 * Callbacks for an upload's outcome, each tagged with the key the caller passed to
 * UploadManager.upload.
 */
package com.melvavel.base.oss;

import com.melvavel.base.oss.core.UploadResult;

public interface UploadListener {
    void onSuccess(String key, UploadResult result);

    void onFail(String key, Exception exception);
}
