/*
 * Shows one file message's details and lets the user download, open or forward it. initView loads
 * the message from chatId and msgFp, and bindFileInfo fills the views and reconciles any stored
 * Aria download record. Aria's download callbacks, reached through the listener proxy, keep
 * downloaded, downloadId and the progress views in step. The download button and the header popup
 * both take the same decision: open the local file when it is downloaded, otherwise start, stop or
 * resume the task. Completed paths are written back to the message, and encrypted ones are
 * decrypted first.
 */
package com.melvavel.im.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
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
import com.melvavel.jimsdk.jetim.model.MessageModel;
import com.melvavel.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.melvavel.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.melvavel.jimsdk.permissions.PermissionsUtils;
import com.melvavel.jimsdk.utils.XORCipherUtil;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.logan.LoganHelper;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.owen.im.OIM;
import com.owen.im.internal.cache.MessageCacheUtil;
import com.owen.im.internal.cache.file.FileUtil;
import com.owen.im.internal.cache.storage.StorageUtil;

import java.io.File;
import java.util.List;

public class FileDetailActivity extends BaseActivity<ActivityFileDetailBinding> {

    /**
     * Together with msgFp, this identifies the message to load. Both are read from the launch
     * intent and are passed on again to the contact selector.
     */
    public String chatId;

    public String msgFp;

    public boolean isGroup;

    public MessageModel messageModel;

    public TextView headerTitle;
    /**
     * Display name and byte size of the file, taken from the message. The size also drives the
     * free-space check before a download.
     */
    public Pair<String, Long> fileInfo;

    /**
     * True once the message's local file is known to exist. It decides whether a press opens the
     * file or downloads it.
     */
    public boolean downloaded;
    /**
     * Aria task id of a running or paused download, or -1 when no task is known.
     * onDownloadComplete and onDownloadFail both reset it to -1.
     */
    public long downloadId = -1;

    @Override
    public void onEvent() {
        click(mBinding.getRoot().findViewById(R.id.header_left_back_iv), this::onBackClick);
        click(mBinding.getRoot().findViewById(R.id.header_right_icon_iv), this::onHeaderRightClick);
        click(mBinding.btDownload, this::onDownloadClick);
    }

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        msgFp = getIntent().getStringExtra("msgFp");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        headerTitle = mBinding.getRoot().findViewById(R.id.header_title_tv);
        // Without either key the message cannot be looked up, so the page closes with a toast
        // before any view is bound.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(msgFp)) {
            ToastUtil.showRes(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }
        messageModel = OIMMsgBeanConverterUtils.toMessageModel(
                OIM.getInstance().getMessageManager().getMessage(chatId, msgFp));
        // A lookup that finds nothing ends the page the same way.
        if (messageModel == null) {
            ToastUtil.showRes(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }
        bindFileInfo();
        // Registering attaches this activity to Aria's task events, so the annotated onDownload
        // methods start receiving callbacks.
        Aria.download(this).register();
    }

    private void bindFileInfo() {
        fileInfo = MessageExtUtils.getFileInfo(messageModel);
        // For a name such as report.pdf, name becomes report and extension becomes pdf. Both feed
        // the ellipsizing style below.
        String name = FileUtils.getFileNameNoExtension(fileInfo.first);
        String extension = FileUtils.getFileExtension(fileInfo.first);
        headerTitle.setText(fileInfo.first);
        // Posted so the styling runs later on the view's message queue, after the plain text set
        // above is in place.
        headerTitle.post(() -> applyTitleStyle(name, extension));

        mBinding.tvFileName.setText(fileInfo.first);
        mBinding.tvFileName.post(() -> applyFileNameStyle(name, extension));
        mBinding.tvFileSize.setText(
                StringUtils.getString(R.string.chat_file_detail_tv_file_size,
                        ConvertUtils.byte2FitMemorySize(fileInfo.second, 2)));

        mBinding.tvFileExtension.setText(MessageFileIcons.getExtensionText(fileInfo.first));
        mBinding.ivThumbFile.setBackgroundResource(MessageFileIcons.getIconRes(fileInfo.first));
        // The file counts as downloaded only when the message has a non-empty local path and a
        // file exists at that path.
        downloaded = !TextUtils.isEmpty(messageModel.getMessageTypeBaseModel().getLocalPath())
                && FileUtils.isFileExists(messageModel.getMessageTypeBaseModel().getLocalPath());
        Aria.init(this);
        // Finds an earlier Aria record by its extended field, which requestPermissionAndDownload
        // fills with the message's client sequence.
        DownloadEntity oldEntity = DbEntity.findFirst(DownloadEntity.class, "str=?", messageModel.getClientSeq());
        if (downloaded) {
            if (oldEntity != null) {
                // A file already on disk makes a leftover record redundant, so it is cancelled
                // with cancel() rather than cancel(true).
                Aria.download(this).load(oldEntity.getId()).cancel();
            }
        } else if (oldEntity != null) {
            handleEntityState(oldEntity);
            // Returns early because handleEntityState already calls updateButtons.
            return;
        }
        updateButtons();
    }

    private void applyFileNameStyle(String name, String extension) {
        // An empty extension adds no dot, so a file named README gets no suffix.
        MessageExtUtils.setEllipsizedFileName(mBinding.tvFileName, name, extension.isEmpty() ? "" : "." + extension, 2);
    }

    private void applyTitleStyle(String name, String extension) {
        MessageExtUtils.setEllipsizedFileName(headerTitle, name, extension.isEmpty() ? "" : "." + extension, 2);
    }

    /**
     * Restores the page from a stored Aria record according to its state code, then refreshes the
     * buttons.
     */
    private void handleEntityState(DownloadEntity entity) {
        switch (entity.getState()) {
            case -1:
            case 0:
            case 3:
            case 7:
                // These states discard the record with cancel(true). downloadId stays -1, so the
                // next press starts a new task.
                Aria.download(this).load(entity.getId()).cancel(true);
                break;
            case 1:
                String path = entity.getFilePath();
                // A record in state 1 is kept only if its file still exists. Otherwise it is
                // discarded like the states above.
                if (TextUtils.isEmpty(path) || !FileUtils.isFileExists(path)) {
                    Aria.download(this).load(entity.getId()).cancel(true);
                } else {
                    downloaded = true;
                    // Writes the stored path back to the message. If decryption of that path
                    // fails, downloaded is set back to false.
                    saveFilePath(entity.getFilePath());
                }
                break;
            case 2:
            case 4:
            case 5:
            case 6:
                // These states keep the task. Its id is remembered so a press stops or resumes it,
                // and the saved progress is shown.
                downloadId = entity.getId();
                updateProgress(
                        entity.getPercent(),
                        entity.getCurrentProgress(),
                        entity.getFileSize());
                break;
        }
        updateButtons();
    }

    private boolean isDownloading() {
        // While downloadId is -1 no entity is loaded, and the method returns false without asking
        // Aria.
        AbsEntity entity = downloadId != -1
                ? Aria.download(this).load(downloadId).getEntity()
                : null;
        // Only states 3, 4, 5 and 6 count as active. Any other state, or a missing entity, reads
        // as not downloading.
        return entity != null
                && (entity.getState() == 3
                || entity.getState() == 4
                || entity.getState() == 5
                || entity.getState() == 6);
    }

    private void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onHeaderRightClick(View view) {
        showActionPop();
    }

    private void onDownloadClick(View view) {
        openOrDownload();
    }

    private void showActionPop() {
        FileDetailActionPop pop = new FileDetailActionPop(this)
                .setOnActionListener(new FileDetailActionPop.OnActionListener() {
                    @Override
                    public void onOpen() {
                        // Same decision as openOrDownload, reached from the popup's open action.
                        if (downloaded) {
                            openFile();
                        } else {
                            requestPermissionAndDownload();
                        }
                    }

                    @Override
                    public void onContactsSelect() {
                        openContactsSelect();
                    }
                });
        // The status bar and the popup theme both follow the current dark-mode setting.
        new XPopup.Builder(this)
                .isLightStatusBar(!UiModeUtil.isDarkMode(this))
                .m(false)
                .isDarkTheme(UiModeUtil.isDarkMode(this))
                .asCustom(pop).show();
    }

    private void openOrDownload() {
        if (downloaded) {
            openFile();
        } else {
            requestPermissionAndDownload();
        }
    }

    private void requestPermissionAndDownload() {
        PermissionsUtils.requestStoragePermissions(new PermissionsUtils.PermissionsCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                // With no task yet, a new one is created. With a task already known, the press
                // toggles it between stop and resume.
                if (downloadId == -1) {
                    // 需要额外预留 20MB 的存储空间
                    long requiredSize = fileInfo.second + 20971520L;
                    // For a 5 MB file (5242880 bytes), the check asks for 26214400 bytes of free
                    // space.
                    if (StorageUtil.hasEnoughSpace(requiredSize)) {
                        // The cache file name is derived from the content's file name, which
                        // requires the message content to be a MsgFileContent.
                        String cacheKey = MessageCacheUtil.getCacheFileName(
                                ((MsgFileContent) messageModel.getMessageTypeBaseModel()).getFileName());
                        // The extended field is set to the client sequence so that
                        // isTaskOfThisMessage and the lookup in bindFileInfo can match this task
                        // later. The id returned by create is kept in downloadId.
                        downloadId = Aria.download(this)
                                .load(MessageExtUtils.getDownloadUrl(
                                        messageModel.getMessageTypeBaseModel().getUrl()))
                                .setExtendField("" + messageModel.getClientSeq())
                                .setFilePath(OIM.getInstance().getMessageManager().getFilePath(chatId,
                                        messageModel.getSenderId(), cacheKey, messageModel.isMeSend()))
                                .create();
                    } else {
                        ToastUtil.showRes(R.string.device_storage_too_low);
                    }
                } else {
                    // An active task is stopped, and any other known task is resumed. The stop and
                    // resume callbacks then refresh the buttons.
                    if (isDownloading()) {
                        Aria.download(this).load(downloadId).stop();
                    } else {
                        Aria.download(this).load(downloadId).resume();
                    }
                }
            }
        });
    }

    private void updateButtons() {
        // Four layouts: downloaded shows the open text, no task shows the download text, an active
        // task shows progress, and any other known task shows the continue text.
        if (downloaded) {
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.VISIBLE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_open));
        } else if (downloadId == -1) {
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.GONE);
            mBinding.tvDownloadProgress
                    .setText(StringUtils.getString(R.string.chat_file_detail_bt_download));
        } else if (isDownloading()) {
            mBinding.areaTvProgress.setVisibility(View.VISIBLE);
            mBinding.tvNotSupport.setVisibility(View.GONE);
        } else {
            mBinding.areaTvProgress.setVisibility(View.VISIBLE);
            mBinding.tvNotSupport.setVisibility(View.GONE);
            mBinding.tvDownloadProgress
                    .setText(StringUtils.getString(R.string.chat_file_detail_bt_continue));
        }
        mBinding.btDownload.setEnabled(true);
    }

    private void openFile() {
        // Uses the message's local path, which saveFilePath keeps current.
        File file = FileUtil.getFile(messageModel.getMessageTypeBaseModel().getLocalPath());

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Grants the receiving app access to the content URI, since the file is shared through
        // FileProvider rather than as a raw path.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        // The authority must match a FileProvider configured for this app's package, or
        // getUriForFile throws.
        String authority = Utils.getApp().getPackageName() + ".fileprovider";
        Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), authority, file);
        intent.setData(contentUri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showText(StringUtils
                    .getString(R.string.chat_file_detail_error_no_support_app));
        }
    }

    /**
     * Passes the same message keys so the selector can forward this file message.
     */
    public final void openContactsSelect() {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", msgFp);
        intent.putExtra("isGroupMsg", isGroup);
        startActivity(intent);
    }

    /**
     * The path is set on the in-memory message first. An encrypted path is decrypted on an IO
     * thread, and only the result is persisted. If decryption fails, nothing is persisted, a log
     * entry is written, the failure is toasted and the file no longer counts as downloaded.
     */
    private void saveFilePath(String path) {
        MsgFileContent content = (MsgFileContent) messageModel.getMessageTypeBaseModel();
        // Set before the background task starts, because doInBackground reads the path back from
        // content.
        content.setLocalPath(path);
        if (FilePathUtil.isEncrypted(path)) {
            PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<String>() {
                @Override
                public void onSuccess(String result) {
                    // Only the decrypted path is persisted, and it replaces the encrypted path set
                    // above.
                    content.setLocalPath(result);
                    OIM.getInstance().getMessageManager()
                            .updateLocalPath(chatId, messageModel.getClientSeq(), result);
                }

                @Override
                public String doInBackground() throws Throwable {
                    return XORCipherUtil.decrypt(content.getLocalPath());
                }

                @Override
                public void onFail(Throwable t) {
                    super.onFail(t);
                    LoganHelper.getInstance().log("EncryptFile",
                            String.format("文件解密失败，调用类：%s,失败原因：%s",
                                    FileDetailActivity.class.getSimpleName(), t.toString()));
                    // The file stops counting as downloaded, and the buttons fall back to the
                    // layout for the current downloadId.
                    downloaded = false;
                    updateButtons();
                    ToastUtil.showText(StringUtils.getString(R.string.chat_file_detail_error_download_fail));
                }
            });
        } else {
            OIM.getInstance().getMessageManager().updateLocalPath(chatId, messageModel.getClientSeq(),
                    path);
        }
    }

    @Download.onPre
    public void onDownloadPre(DownloadTask task) {
        // Aria reports events for every task registered to this activity, so events from other
        // messages' tasks are ignored here and in the callbacks below.
        if (!isTaskOfThisMessage(task)) {
            return;
        }
        updateButtons();
        // Resets the progress views to zero for the starting task.
        updateProgress(0, 0, 0);
    }

    @Download.onTaskRunning
    public void onDownloadRunning(DownloadTask task) {
        if (!isTaskOfThisMessage(task)) {
            return;
        }
        updateProgress(task.getPercent(), task.getCurrentProgress(), task.getFileSize());
    }

    /**
     * progress is a percentage for the bar. size and total are byte counts, each formatted by
     * ConvertUtils to two decimal places.
     */
    private void updateProgress(int progress, long size, long total) {
        mBinding.tvProgressSize.setText(ConvertUtils.byte2FitMemorySize(size, 2));
        mBinding.tvProgressTotal.setText(ConvertUtils.byte2FitMemorySize(total, 2));
        mBinding.pbDownloadProgress.setProgress(progress);
        // The percentage label is written only while the task is active, so a paused or finished
        // task keeps the label set by updateButtons.
        if (isDownloading()) {
            mBinding.tvDownloadProgress.setText(StringUtils.getString(
                    R.string.chat_file_detail_bt_downloading, progress + "%"));
        }
    }

    @Download.onTaskComplete
    public void onDownloadComplete(DownloadTask task) {
        if (!isTaskOfThisMessage(task)) {
            return;
        }
        downloaded = true;
        // Clearing the id first means updateProgress below sees no active task and leaves the
        // label alone. updateButtons then shows the open text.
        downloadId = -1;

        // The entity's file path becomes the message's local path, decrypted first if it is
        // encrypted.
        saveFilePath(task.getDownloadEntity().getFilePath());
        updateProgress(100, task.getFileSize(), task.getFileSize());
        updateButtons();
    }

    @Download.onTaskResume
    @Download.onTaskStop
    public void onDownloadResumeOrStop(DownloadTask task) {
        if (!isTaskOfThisMessage(task)) {
            return;
        }
        updateButtons();
    }

    @Download.onTaskFail
    public void onDownloadFail(DownloadTask task) {
        if (!isTaskOfThisMessage(task)) {
            return;
        }
        // Forgetting the task makes the next press create a fresh download instead of resuming
        // this one.
        downloadId = -1;
        ToastUtil.showText(StringUtils.getString(R.string.chat_file_detail_error_download_fail));
        updateButtons();
    }

    /**
     * Matches the entity's key tag against the client sequence. A null task never matches.
     */
    private boolean isTaskOfThisMessage(DownloadTask task) {
        // For client sequence 42, the entity's str must equal the string "42", as written by
        // setExtendField.
        return task != null
                && task.getDownloadEntity().getStr().equals("" + messageModel.getClientSeq());
    }
}
