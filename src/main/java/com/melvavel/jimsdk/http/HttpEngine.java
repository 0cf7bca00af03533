/*
 * Sends RequestApi objects through one shared OkHttpClient to a path under the base URL from
 * SpManager and hands outcomes to the callback on the main thread. post sends the object's Gson
 * JSON as the body, while get flattens its top-level fields into query parameters; both end in
 * send. send parses a successful reply as the callback's type argument and turns an HttpData whose
 * code is not SUCCESS into a ResultException. deliver drops any outcome once the owner is
 * destroyed.
 */
package com.melvavel.jimsdk.http;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.melvavel.base.utils.SpManager;
import com.melvavel.jimsdk.http.core.HttpData;
import com.melvavel.jimsdk.http.exception.ResultException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpEngine {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    private HttpEngine() {
    }

    public static <T> void request(LifecycleOwner owner, RequestApi api, SimpleHttpCallback<T> callback) {
        post(owner, api, callback);
    }

    public static <T> void post(LifecycleOwner owner, RequestApi api, SimpleHttpCallback<T> callback) {
        try {
            send(owner, new Request.Builder().url(url(api).build())
                    .post(RequestBody.create(GSON.toJson(api), JSON)), callback);
        } catch (IllegalArgumentException e) {
            // A malformed base URL makes HttpUrl.get throw here, and the error reaches onFail
            // instead of the caller.
            deliver(owner, callback, null, e);
        }
    }

    public static <T> void get(LifecycleOwner owner, RequestApi api, SimpleHttpCallback<T> callback) {
        try {
            HttpUrl.Builder url = url(api);
            for (Map.Entry<String, JsonElement> e : GSON.toJsonTree(api).getAsJsonObject().entrySet()) {
                // Primitives go in as plain text and arrays or objects as JSON text; default Gson
                // omits null fields, so a FriendDetailApi with no userId and source 0 yields only
                // source=0.
                url.addQueryParameter(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
            send(owner, new Request.Builder().url(url.build()).get(), callback);
        } catch (IllegalArgumentException e) {
            deliver(owner, callback, null, e);
        }
    }

    private static HttpUrl.Builder url(RequestApi api) {
        // addPathSegments splits the api string on slashes, so group/member/forbid adds three
        // segments after the base URL's path.
        return HttpUrl.get(SpManager.getInstance().getBaseUrl()).newBuilder().addPathSegments(api.getApi());
    }

    public static <T> void send(LifecycleOwner owner, Request.Builder request, SimpleHttpCallback<T> callback) {
        CLIENT.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(owner, callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (response) {
                    // Statuses outside 2xx become an IOException that the catch below passes to
                    // onFail.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    T result = GSON.fromJson(response.body().string(), replyType(callback));
                    if (result instanceof HttpData && ((HttpData<?>) result).getCode() != HttpData.SUCCESS) {
                        deliver(owner, callback, null, new ResultException((HttpData<?>) result));
                    } else {
                        deliver(owner, callback, result, null);
                    }
                } catch (Exception e) {
                    deliver(owner, callback, null, e);
                }
            }
        });
    }

    private static <T> TypeToken<T> replyType(SimpleHttpCallback<T> callback) {
        // The type argument is read from the callback's class declaration, so only a subclass such
        // as new SimpleHttpCallback<HttpData<X>>(l) {} carries it; a plain instance falls back to
        // raw HttpData.
        Type type = callback.getClass().getGenericSuperclass();
        Type reply = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : HttpData.class;
        @SuppressWarnings("unchecked")
        TypeToken<T> token = (TypeToken<T>) TypeToken.get(reply);
        return token;
    }

    private static <T> void deliver(LifecycleOwner owner, SimpleHttpCallback<T> callback, T result, Exception error) {
        MAIN.post(() -> {
            // Checked on the main thread at delivery time, so a screen destroyed while the call
            // was in flight gets neither callback; a null owner always receives it.
            if (owner != null && owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
            if (error != null) callback.onFail(error);
            else callback.onSucceed(result);
        });
    }
}
