/*
 * Inflates activity_file_detail without a parent and looks up its file thumbnail, name, size,
 * progress and download views once by id. getRoot returns the detached LinearLayout root. The
 * binding only stores references, so the visibility of the progress area, the unsupported text and
 * the download button is set entirely by whoever uses the binding.
 */
package com.melvavel.im.chat.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvavel.im.chat.R;

public final class ActivityFileDetailBinding {
    private final LinearLayout rootView;
    public final ImageView ivThumbFile;
    public final TextView tvFileExtension;
    public final TextView tvFileName;
    public final TextView tvFileSize;
    /**
     * The container holding tvProgressSize and tvProgressTotal is exposed on its own, so callers
     * can hide or show the two texts together through this one view.
     */
    public final LinearLayout areaTvProgress;
    public final ProgressBar pbDownloadProgress;
    public final TextView tvProgressSize;
    public final TextView tvProgressTotal;
    public final TextView tvNotSupport;
    /**
     * Declared as FrameLayout, so the view with this id in the layout must be a FrameLayout, or a
     * subclass, to match the field type.
     */
    public final FrameLayout btDownload;
    public final TextView tvDownloadProgress;

    private ActivityFileDetailBinding(LinearLayout root) {
        rootView = root;
        ivThumbFile = root.findViewById(R.id.iv_thumb_file);
        tvFileExtension = root.findViewById(R.id.tv_file_extension);
        tvFileName = root.findViewById(R.id.tv_file_name);
        tvFileSize = root.findViewById(R.id.tv_file_size);
        areaTvProgress = root.findViewById(R.id.area_tv_progress);
        pbDownloadProgress = root.findViewById(R.id.pb_download_progress);
        tvProgressSize = root.findViewById(R.id.tv_progress_size);
        tvProgressTotal = root.findViewById(R.id.tv_progress_total);
        tvNotSupport = root.findViewById(R.id.tv_not_support);
        btDownload = root.findViewById(R.id.bt_download);
        tvDownloadProgress = root.findViewById(R.id.tv_download_progress);
    }

    /**
     * The cast requires a LinearLayout root, and the inflated tree is left detached for the caller
     * to attach.
     */
    public static ActivityFileDetailBinding inflate(LayoutInflater inflater) {
        return new ActivityFileDetailBinding((LinearLayout) inflater.inflate(R.layout.activity_file_detail, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
