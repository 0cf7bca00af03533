package com.melvavel.base.oss;

import com.melvavel.base.oss.core.UploadResult;

/** An UploadListener that ignores what it doesn't override. */
public class SimpleUploadListener implements UploadListener {

    @Override
    public void onSuccess(String key, UploadResult result) {
    }

    @Override
    public void onFail(String key, Exception exception) {
    }
}
