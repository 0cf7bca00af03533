/*
 * Lets the user pick one image through the system content picker and turns a picked item into a
 * local File. selectImage registers a one-shot result launcher on the activity, starts an
 * ACTION_GET_CONTENT intent for images, and passes a one-item list to the listener; getFile later
 * resolves that item's path.
 */
package com.melvavel.mediapick;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.blankj.utilcode.util.FileIOUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PictureSelectorUtil {
    private static final AtomicInteger SEQ = new AtomicInteger();

    public interface OnSelectListener {
        void onResult(ArrayList<LocalMedia> result);
    }

    public static void selectImage(ComponentActivity activity, OnSelectListener listener) {
        // A null activity or a cancelled pick returns quietly without calling the listener.
        if (activity == null) return;
        @SuppressWarnings("unchecked")
        ActivityResultLauncher<Intent>[] holder = new ActivityResultLauncher[1];
        // The counter gives each registration its own key, and the lambda unregisters its launcher
        // on the first result.
        holder[0] = activity.getActivityResultRegistry().register("pick_image#" + SEQ.incrementAndGet(),
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    holder[0].unregister();
                    Uri uri = result.getData() == null ? null : result.getData().getData();
                    if (uri == null) return;
                    String type = activity.getContentResolver().getType(uri);
                    LocalMedia media = new LocalMedia();
                    media.setPath(uri.toString());
                    media.setMimeType(type == null ? "image/*" : type);
                    ArrayList<LocalMedia> list = new ArrayList<>();
                    list.add(media);
                    listener.onResult(list);
                });
        holder[0].launch(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE));
    }

    public static File getFile(Context context, LocalMedia media) {
        Uri uri = Uri.parse(media.getPath());
        // A path with no scheme or a file scheme is used as it is; any other URI, such as
        // content:, is copied into the cache directory under a time-based name.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) return new File(uri.getPath());
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Gives null when the stream can't be opened or the copy fails.
            return in != null && FileIOUtils.writeFileFromIS(file, in) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }
}
