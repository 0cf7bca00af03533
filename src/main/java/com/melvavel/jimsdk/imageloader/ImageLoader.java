/*
 * Loads an image, or a video frame, from a local path or an http(s) URL into an ImageView off the
 * main thread. load creates a Load builder; into shows the placeholder, tags the view with the
 * source and decodes on an IO thread. It then sets the bitmap only if the view's tag still holds
 * that source, so a reused view is not overwritten by an older request. Video sources yield a
 * frame from MediaMetadataRetriever, and other remote sources are fetched with the shared
 * OkHttpClient and decoded with BitmapFactory.
 */
package com.melvavel.jimsdk.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.widget.ImageView;

import com.blankj.utilcode.util.ThreadUtils;
import com.melvavel.im.chat.R;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();
    private final OkHttpClient client = new OkHttpClient();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public Load load(String source) {
        return new Load(source, false);
    }

    public Load load(String source, boolean video) {
        return new Load(source, video);
    }

    public class Load {
        private final String source;
        private final boolean video;
        private int placeholder;
        private int error;
        public boolean a;

        Load(String source, boolean video) {
            this.source = source;
            this.video = video;
        }

        public Load placeholder(int resId) {
            placeholder = resId;
            return this;
        }

        public Load error(int resId) {
            error = resId;
            return this;
        }

        public Load a(boolean flag) {
            a = flag;
            return this;
        }

        public void into(ImageView view) {
            // Resource id 0 means no placeholder, so the view keeps its current image until the
            // result arrives.
            if (placeholder != 0) view.setImageResource(placeholder);
            view.setTag(R.id.image_loader_source, source);
            // A null or empty source shows the error image at once, without starting a task.
            if (TextUtils.isEmpty(source)) {
                showError(view);
                return;
            }
            ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Bitmap>() {
                @Override
                public Bitmap doInBackground() throws IOException {
                    return decode();
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    // The tag may have been replaced by a later into call on the same view; for
                    // example, a recycled row now bound to another URL ignores this result.
                    if (!source.equals(view.getTag(R.id.image_loader_source))) return;
                    if (bitmap == null) showError(view);
                    else view.setImageBitmap(bitmap);
                }

                @Override
                public void onFail(Throwable t) {
                    if (source.equals(view.getTag(R.id.image_loader_source))) showError(view);
                }
            });
        }

        private void showError(ImageView view) {
            if (error != 0) view.setImageResource(error);
        }

        private Bitmap decode() throws IOException {
            boolean remote = source.startsWith("http://") || source.startsWith("https://");
            if (video) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // Remote video uses the URL overload with an empty header map.
                    if (remote) retriever.setDataSource(source, new HashMap<>());
                    else retriever.setDataSource(source);
                    return retriever.getFrameAtTime();
                } finally {
                    retriever.release();
                }
            }
            // decodeFile and decodeStream return null for unreadable data, and onSuccess then
            // shows the error image.
            if (!remote) return BitmapFactory.decodeFile(source);
            try (Response response = client.newCall(new Request.Builder().url(source).build()).execute()) {
                return response.isSuccessful() && response.body() != null
                        ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
            }
        }
    }
}
