/*
 * Posts a local file to the server's upload endpoint and broadcasts the outcome to every
 * registered UploadListener, tagged with the caller's key. Listeners are not tied to a key, so
 * each one must ignore keys it did not start; the copy-on-write list lets a listener remove itself
 * while results are being delivered.
 */
package com.melvavel.base.oss;

import com.melvavel.base.oss.core.UploadResult;
import com.melvavel.base.utils.SpManager;
import com.melvavel.jimsdk.http.HttpEngine;
import com.melvavel.jimsdk.http.HttpListener;
import com.melvavel.jimsdk.http.SimpleHttpCallback;
import com.melvavel.jimsdk.http.core.HttpData;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();
    private final List<UploadListener> listeners = new CopyOnWriteArrayList<>();

    public static UploadManager getInstance() {
        return INSTANCE;
    }

    public void addListener(UploadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UploadListener listener) {
        listeners.remove(listener);
    }

    public void upload(String path, int type, String key) {
        SimpleHttpCallback<HttpData<String>> callback = new SimpleHttpCallback<HttpData<String>>(new HttpListener<>()) {
            @Override
            public void onSucceed(HttpData<String> data) {
                // The response's data string becomes the URL of the UploadResult.
                for (UploadListener l : listeners) l.onSuccess(key, new UploadResult(data.getData()));
            }

            @Override
            public void onFail(Exception e) {
                for (UploadListener l : listeners) l.onFail(key, e);
            }
        };
        File file = new File(path);
        try {
            // The URL is the stored base URL plus an upload segment with name and type query
            // parameters; the body is the raw file bytes.
            HttpEngine.send(null, new Request.Builder().url(HttpUrl.get(SpManager.getInstance().getBaseUrl()).newBuilder()
                            .addPathSegment("upload").addQueryParameter("name", file.getName())
                            .addQueryParameter("type", String.valueOf(type)).build())
                    .post(RequestBody.create(file, MediaType.get("application/octet-stream"))), callback);
        } catch (IllegalArgumentException e) {
            // HttpUrl.get rejects a malformed base URL, including the empty default from
            // SpManager, with IllegalArgumentException; routing it to onFail still notifies the
            // listeners.
            callback.onFail(e);
        }
    }
}
