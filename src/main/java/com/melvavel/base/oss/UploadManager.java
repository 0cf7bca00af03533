package com.melvavel.base.oss;

import com.blankj.utilcode.util.ThreadUtils;
import com.google.gson.reflect.TypeToken;
import com.melvavel.base.oss.core.UploadResult;
import com.melvavel.base.utils.GsonUtils;
import com.melvavel.base.utils.SpManager;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.exception.ResultException;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files to the app server ("upload" under the server address) and tells every listener the
 * upload's key and the URL the server serves the file at.
 */
public class UploadManager {
    private static final UploadManager INSTANCE = new UploadManager();
    private final OkHttpClient client = new OkHttpClient();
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

    /** Uploads path as the given file type; key names the upload to the listeners. */
    public void upload(String path, int type, String key) {
        File file = new File(path);
        Request request;
        try {
            request = new Request.Builder().url(HttpUrl.get(SpManager.getInstance().getBaseUrl()).newBuilder()
                            .addPathSegment("upload").addQueryParameter("name", file.getName())
                            .addQueryParameter("type", String.valueOf(type)).build())
                    .post(RequestBody.create(file, MediaType.get("application/octet-stream"))).build();
        } catch (IllegalArgumentException e) {
            fail(key, e);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(key, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (response) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    HttpData<String> data = GsonUtils.getGson().fromJson(response.body().string(), new TypeToken<HttpData<String>>() {
                    }.getType());
                    if (data.getCode() != HttpData.SUCCESS) throw new ResultException(data);
                    UploadResult result = new UploadResult(data.getData());
                    ThreadUtils.runOnUiThread(() -> {
                        for (UploadListener l : listeners) l.onSuccess(key, result);
                    });
                } catch (Exception e) {
                    fail(key, e);
                }
            }
        });
    }

    private void fail(String key, Exception e) {
        ThreadUtils.runOnUiThread(() -> {
            for (UploadListener l : listeners) l.onFail(key, e);
        });
    }
}
