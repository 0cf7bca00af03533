/*
 * UploadListener with both callbacks empty, so a subclass can override only the one it needs.
 */
package com.melvavel.base.oss;

import com.melvavel.base.oss.core.UploadResult;

public class SimpleUploadListener implements UploadListener {

    @Override
    public void onSuccess(String key, UploadResult result) {
    }

    @Override
    public void onFail(String key, Exception exception) {
    }
}
