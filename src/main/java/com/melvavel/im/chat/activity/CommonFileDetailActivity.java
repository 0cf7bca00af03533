/*
 * Shows one chat file's name, size and icon, downloads it through Aria, and then opens it in
 * another app through a FileProvider URI. initView reads the launch extras, registers with Aria
 * and calls updateFileState, which matches the file on disk against Aria's stored record. Each
 * record is keyed by the MD5 hex of fileName; checkPermissionAndDownload creates tasks with that
 * key, and isCurrentTask uses it to pick out this screen's callbacks. The fields taskId (-1 means
 * no task) and downloaded together select what refreshButtonState shows. When a download
 * completes, filePath is replaced by the downloaded path, which is decrypted in the background if
 * it is encrypted.
 */
package com.melvavel.im.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.orm.DbEntity;
import com.melvavel.base.activity.BaseActivity;
import com.melvavel.base.utils.FilePathUtil;
import com.melvavel.base.utils.ToastUtil;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.databinding.ActivityFileDetailBinding;
import com.melvavel.im.chat.pop.FileDetailActionPop;
import com.melvavel.im.chat.utils.MessageExtUtils;
import com.melvavel.im.chat.utils.MessageFileIcons;
import com.melvavel.jimsdk.permissions.PermissionsUtils;
import com.melvavel.jimsdk.utils.XORCipherUtil;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.owen.im.internal.cache.MessageCacheUtil;
import com.owen.im.internal.cache.file.FileUtil;
import com.owen.im.internal.cache.storage.StorageUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * 普通文件详情
 */
public class CommonFileDetailActivity extends BaseActivity<ActivityFileDetailBinding> {

    /**
     * Taken from the "name" extra and given the "collect_" prefix for collected files; its MD5 is
     * the download key and it is also passed to the cache-dir lookup.
     */
    public String fileName;
    /**
     * Starts as the "path" extra, which feeds both the download URL and the local target path;
     * after completion it holds the local, possibly decrypted, path that openFile uses.
     */
    public String filePath;
    /**
     * Compared with the stored entity size to decide whether the local copy is complete; 0 when
     * the extra is absent.
     */
    public long fileSize;

    /**
     * Assigned in initView before updateFileState, which writes to it.
     */
    public TextView headerTitleView;

    /**
     * 是否已下載
     */
    public boolean downloaded;

    /**
     * 下載任務id
     */
    public long taskId = -1;

    /**
     * 是否是收藏的文件
     */
    public boolean isCollect = false;

    @Override
    public void onEvent() {
        click(mBinding.getRoot().findViewById(R.id.header_left_back_iv), this::onBackClick);
        click(mBinding.getRoot().findViewById(R.id.header_right_icon_iv), this::onMoreClick);
        // The download button goes through onOpen, so it opens the file once downloaded and
        // otherwise starts, pauses or resumes the download.
        click(mBinding.btDownload, this::onDownloadClick);
    }

    private void onMoreClick(View v) {
        showActionPopup();
    }

    private void onBackClick(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onDownloadClick(View v) {
        onOpen();
    }

    /**
     * One button toggles three actions after storage permission is granted: with no task it
     * creates one, with a running task it stops it, and with a paused task it resumes it.
     */
    public final void checkPermissionAndDownload() {
        PermissionsUtils.requestStoragePermissions(new PermissionsUtils.PermissionsCallback() {
            @Override
            public void onGranted(@NonNull List<String> grantedPermissions) {
                if (taskId == -1) {
                    // 未设置下载任务：开始下载
                    if (StorageUtil.hasEnoughSpace(fileSize + 20 * 1024 * 1024)) {
                        // 存储空间足够时才创建下载任务
                        taskId = Aria.download(this)
                                .load(MessageExtUtils.getDownloadUrl(filePath)).setExtendField(md5Of(fileName))
                                .setFilePath(StorageUtil.buildFilePath(MessageCacheUtil.getFileCacheDir(fileName), filePath))
                                .create();
                    } else {
                        ToastUtil.showRes(R.string.device_storage_too_low);
                    }
                } else {
                    if (isDownloading()) {
                        // 已设置下载任务、正在下载中：暂停下载
                        Aria.download(this).load(taskId).stop();
                    } else {
                        // 已设置下载任务、暂停中：继续下载
                        Aria.download(this).load(taskId).resume();
                    }
                }
            }
        });
    }

    /**
     * Hex-encodes the MD5 of the name's bytes in the platform default charset, so the same name
     * always gives the same key. Returns null only if MD5 is unavailable.
     */
    public final String md5Of(String fileName) {
        String md5 = null;
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            byte[] digest = instance.digest(fileName.getBytes());
            md5 = ConvertUtils.bytes2HexString(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    public final void updateProgress(int percent, long current, long total) {
        mBinding.tvProgressSize.setText(ConvertUtils.byte2FitMemorySize(current, 2));
        mBinding.tvProgressTotal.setText(ConvertUtils.byte2FitMemorySize(total, 2));
        mBinding.pbDownloadProgress.setProgress(percent);
        // The percentage label is only rewritten while downloading, so a paused task keeps the
        // "continue" text set by refreshButtonState.
        if (isDownloading()) {
            mBinding.tvDownloadProgress.setText(StringUtils.getString(
                    R.string.chat_file_detail_bt_downloading, percent + "%"
            ));
        }
    }

    public final void openFile() {
        File externalFile = FileUtil.getFile(filePath);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //授权临时的URI权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        //设置打开的action
        intent.setAction(Intent.ACTION_VIEW);

        // The authority is the package name plus ".fileprovider"; getUriForFile needs a provider
        // declared with that authority.
        String authority = Utils.getApp().getPackageName() + ".fileprovider";

        //设置打开的数据
        intent.setData(FileProvider.getUriForFile(getApplicationContext(), authority, externalFile));
        try {
            // If no installed app handles the file type, a toast is shown instead of crashing.
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            // 未安装支持打开该文件的 App
            ToastUtil.showText(StringUtils.getString(R.string.chat_file_detail_error_no_support_app));
        }
    }

    /**
     * False when no task id is set or Aria has no entity for it; entity states 3 to 6 count as
     * downloading.
     */
    public final boolean isDownloading() {
        AbsEntity entity = taskId != -1 ? Aria.download(this).load(taskId).getEntity() : null;
        // 这些任务状态视为正在下载
        return entity != null && (entity.getState() == 3
                || entity.getState() == 4
                || entity.getState() == 5
                || entity.getState() == 6);
    }

    @Override
    public void initView() {
        fileName = getIntent().getStringExtra("name");
        filePath = getIntent().getStringExtra("path");
        fileSize = getIntent().getLongExtra("size", 0);
        isCollect = getIntent().getBooleanExtra("isCollect", false);
        // The prefix makes a collected file use a different download key from the same file opened
        // from a chat.
        if (isCollect) {
            fileName = "collect_" + fileName;
        }

        headerTitleView = mBinding.getRoot().findViewById(R.id.header_title_tv);
        // Registration lets Aria deliver the @Download callbacks, through the listener proxy, to
        // this activity.
        Aria.download(this).register();
        updateFileState();
    }

    public final void updateFileState() {
        String nameWithoutExtension = FileUtils.getFileNameNoExtension(fileName);
        String fileExtension = FileUtils.getFileExtension(fileName);

        // 顶部栏显示的内容
        headerTitleView.setText(nameWithoutExtension);
        // The ellipsized text is set in a posted runnable, after the plain text, so it is applied
        // on a later pass of the message queue.
        headerTitleView.post(() -> showHeaderTitle(nameWithoutExtension, fileExtension));

        // 界面显示的内容
        mBinding.tvFileName.setText(fileName);
        mBinding.tvFileName.post(() -> showFileName(nameWithoutExtension, fileExtension));

        mBinding.tvFileSize.setText(StringUtils.getString(R.string.chat_file_detail_tv_file_size,
                ConvertUtils.byte2FitMemorySize(fileSize, 2)));
        mBinding.tvFileExtension.setText(MessageFileIcons.getExtensionText(fileName));
        mBinding.ivThumbFile.setBackgroundResource(MessageFileIcons.getIconRes(fileName));

        // 检查本地是否已下载、下载中
        File targetFile = new File(StorageUtil.buildFilePath(MessageCacheUtil.getFileCacheDir(fileName), filePath));
        DownloadEntity entity = DbEntity.findFirst(DownloadEntity.class, "str=?", md5Of(fileName));
        // A file on disk with no record, or a record whose size differs from fileSize, counts as
        // not downloaded.
        downloaded = targetFile.exists() // 本地文件存在
                && entity != null && entity.getFileSize() == fileSize; // 文件大小一致

        // With no record, or with a finished file, only the buttons are refreshed; any other
        // record is resolved by its state.
        if (downloaded || entity == null) {
            refreshButtonState();
        } else {
            handleEntityState(entity);
        }
    }

    /**
     * Records in states -1, 0, 1, 3 and 7 are cancelled and taskId stays -1, so the button offers
     * a fresh download. States 2, 4, 5 and 6 are adopted as the current task and their progress is
     * shown.
     */
    public final void handleEntityState(DownloadEntity entity) {
        switch (entity.getState()) {
            case -1:
            case 0:
            case 3:
            case 7:
                // 取消已有的任务记录
                Aria.download(this).load(entity.getId()).cancel(true);
                break;
            case 1:
                Aria.download(this).load(entity.getId()).cancel(true);
                break;
            case 2:
            case 4:
            case 5:
            case 6:
                // 沿用该任务并显示当前进度
                taskId = entity.getId();
                updateProgress(entity.getPercent(), entity.getCurrentProgress(), entity.getFileSize());
                break;
            default:
                break;
        }
        // 刷新按钮状态
        refreshButtonState();
    }

    /**
     * Branch order matters: downloaded wins over any task, then no task, then running, then
     * paused. While running, the label is left to updateProgress.
     */
    public final void refreshButtonState() {
        // 隐藏／显示进度条、提示
        if (downloaded) {
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.VISIBLE);
            mBinding.tvDownloadProgress.setText(
                    StringUtils.getString(R.string.chat_file_detail_bt_open));
        } else if (taskId == -1) {
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.GONE);
            mBinding.tvDownloadProgress.setText(
                    StringUtils.getString(R.string.chat_file_detail_bt_download));
        } else if (isDownloading()) {
            mBinding.areaTvProgress.setVisibility(View.VISIBLE);
            mBinding.tvNotSupport.setVisibility(View.GONE);
        } else {
            mBinding.areaTvProgress.setVisibility(View.VISIBLE);
            mBinding.tvNotSupport.setVisibility(View.GONE);

            mBinding.tvDownloadProgress.setText(
                    StringUtils.getString(R.string.chat_file_detail_bt_continue));
        }
        // 重新启用按钮
        mBinding.btDownload.setEnabled(true);
    }

    /**
     * FileUtils splits at the last dot, so "a.b.pdf" arrives here as "a.b" and "pdf" and is passed
     * on as the name and ".pdf".
     */
    public final void showHeaderTitle(String nameWithoutExtension, String extension) {
        MessageExtUtils.setEllipsizedFileName(headerTitleView, nameWithoutExtension,
                extension.isEmpty() ? "" : "." + extension, 2);
    }

    public final void showFileName(String nameWithoutExtension, String extension) {
        MessageExtUtils.setEllipsizedFileName(mBinding.tvFileName, nameWithoutExtension,
                extension.isEmpty() ? "" : "." + extension, 2);
    }

    /**
     * 下载前回调
     */
    @Download.onPre
    public void onPreDownload(DownloadTask task) {
        // Aria calls back for every task; only the one keyed by this file's MD5 is handled.
        if (!isCurrentTask(task)) return;
        refreshButtonState();
        // Progress is reset to zero when a download is about to start.
        updateProgress(0, 0, 0);
    }

    /**
     * 下载恢复或暂停时回调
     */
    @Download.onTaskResume
    @Download.onTaskStop
    public void onDownloadResumeOrStop(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        refreshButtonState();
    }

    /**
     * 下载中回调
     */
    @Download.onTaskRunning
    public void onDownloadRunning(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        updateProgress(task.getPercent(), task.getCurrentProgress(), task.getFileSize());
    }

    /**
     * 下載成功回調
     */
    @Download.onTaskComplete
    public void onDownloadComplete(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        // Both flags are set before refreshButtonState so that it takes the "open" branch.
        downloaded = true;
        taskId = -1;
        // Replaces filePath with the downloaded file's path, which openFile will use.
        setPathAndDecrypt(task.getDownloadEntity().getFilePath());
        updateProgress(100, task.getFileSize(), task.getFileSize());
        refreshButtonState();
    }

    /**
     * 下載失敗回調
     */
    @Download.onTaskFail
    public void onDownloadFail(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        // Clearing taskId makes the next tap create a new task instead of resuming the failed one.
        taskId = -1;
        ToastUtil.showText(StringUtils.getString(R.string.chat_file_detail_error_download_fail));
        refreshButtonState();
    }

    public final boolean isCurrentTask(DownloadTask task) {
        // Expects a non-null download entity on the task; a null task is simply rejected.
        return task != null && task.getDownloadEntity()
                .getStr().equals(md5Of(fileName));
    }

    /**
     * Shared by the download button and the popup's open action.
     */
    public final void onOpen() {
        if (downloaded) {
            openFile();
        } else {
            checkPermissionAndDownload();
        }
    }

    public final void showActionPopup() {
        FileDetailActionPop actionPop = new FileDetailActionPop(this,true)
                .setOnActionListener(new FileDetailActionPop.OnActionListener() {
                    @Override
                    public void onOpen() {
                        CommonFileDetailActivity.this.onOpen();
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
        // The builder's flags are set from the current dark-mode state.
        new XPopup.Builder(this)
                .isLightStatusBar(!UiModeUtil.isDarkMode(this))
                .m(false)
                .isDarkTheme(UiModeUtil.isDarkMode(this))
                .asCustom(actionPop)
                .show();
    }

    /**
     * Leaves out the isCollect extra, so initView reads it as false.
     */
    public static void startSimple(Context context, String fileName, String filePath, long size) {
        Intent intent = new Intent(context, CommonFileDetailActivity.class);
        intent.putExtra("name", fileName);
        intent.putExtra("path", filePath);
        intent.putExtra("size", size);
        context.startActivity(intent);
    }

    public static void startForCollect(Context context, String fileName, String filePath, long size, boolean isCollect) {
        Intent intent = new Intent(context, CommonFileDetailActivity.class);
        intent.putExtra("name", fileName);
        intent.putExtra("path", filePath);
        intent.putExtra("size", size);
        intent.putExtra("isCollect", isCollect);
        context.startActivity(intent);
    }

    /**
     * filePath is set at once. When the path is encrypted, decryption runs on an IO thread and its
     * result replaces filePath on success; until then, openFile would use the encrypted path. A
     * failure is toasted and the file no longer counts as downloaded.
     */
    public final void setPathAndDecrypt(String path) {
        this.filePath = path;
        if(FilePathUtil.isEncrypted(path)){
            PictureThreadUtils.executeByIo(new  PictureThreadUtils.SimpleTask<String>() {
                @Override
                public void onSuccess(String result) {
                    CommonFileDetailActivity.this.filePath = result;
                }

                @Override
                public String doInBackground() throws Throwable {
                    // Reads the field at run time, which holds the path set just above unless it
                    // has been changed since.
                    return XORCipherUtil.decrypt(CommonFileDetailActivity.this.filePath);
                }

                @Override
                public void onFail(Throwable t) {
                    downloaded = false;
                    refreshButtonState();
                    ToastUtil.showText(StringUtils.getString(R.string.chat_file_detail_error_download_fail));
                }
            });
        }
    }
}
