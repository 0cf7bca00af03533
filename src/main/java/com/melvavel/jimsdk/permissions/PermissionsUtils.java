/*
 * Asks for Android runtime permissions and reports the outcome through PermissionsCallback. Both
 * public methods go through request, which grants at once when nothing is missing; otherwise it
 * launches the system prompt from the top activity through a launcher registered under a fresh
 * key, and the result lambda unregisters it and calls onGranted or onDenied.
 */
package com.melvavel.jimsdk.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissionsUtils {
    /**
     * Makes each registry key unique, so overlapping requests on the same activity don't overwrite
     * each other's callbacks.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    public interface PermissionsCallback {
        void onGranted(@NonNull List<String> permissions);

        default void onDenied() {
        }
    }

    public static void requestStoragePermissions(PermissionsCallback callback) {
        // From Android 10 on, storage is reported granted at once with an empty list and no
        // prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            callback.onGranted(new ArrayList<>());
        } else {
            request(callback, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public static void requestAudioPermission(PermissionsCallback callback) {
        request(callback, Manifest.permission.RECORD_AUDIO);
    }

    private static void request(PermissionsCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(Utils.getApp(), p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            callback.onGranted(Arrays.asList(permissions));
            return;
        }
        Activity top = ActivityUtils.getTopActivity();
        // Without a ComponentActivity on top there is no result registry to launch from, so the
        // request is denied without prompting.
        if (!(top instanceof ComponentActivity)) {
            callback.onDenied();
            return;
        }
        // The one-slot array lets the lambda reach its own launcher; a registration made with an
        // explicit key is not tied to a lifecycle, so it must be unregistered by hand after its
        // single result.
        @SuppressWarnings("unchecked")
        ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
        holder[0] = ((ComponentActivity) top).getActivityResultRegistry().register(
                "permissions#" + SEQ.incrementAndGet(), new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    holder[0].unregister();
                    // An empty map, as when no result comes back, counts as denied, and one
                    // refusal denies the whole request; success reports all requested permissions,
                    // including those already held.
                    if (result.containsValue(false) || result.isEmpty()) callback.onDenied();
                    else callback.onGranted(Arrays.asList(permissions));
                });
        // Only the missing permissions are shown in the prompt.
        holder[0].launch(missing.toArray(new String[0]));
    }
}
