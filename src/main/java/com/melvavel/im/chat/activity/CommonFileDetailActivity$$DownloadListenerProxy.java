/*
 * Forwards Aria download events to a CommonFileDetailActivity: pre, running, complete and fail go
 * to their matching handlers, and resume and stop share onDownloadResumeOrStop.
 */
package com.melvavel.im.chat.activity;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * 工具类由Aria框架自动生成
 */
public final class CommonFileDetailActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
    private CommonFileDetailActivity obj;

    /**
     * Must be called before any event, because every forwarder dereferences obj; an object of
     * another type fails the cast.
     */
    @Override public void setListener(Object object) {
        obj = (CommonFileDetailActivity) object;
    }

    @Override public void onPre(DownloadTask downloadTask) {
        obj.onPreDownload(downloadTask);
    }

    @Override public void onTaskFail(DownloadTask downloadTask, Exception e) {
        // The exception is dropped, so the activity can only show a generic failure message.
        obj.onDownloadFail(downloadTask);
    }

    @Override public void onTaskRunning(DownloadTask downloadTask) {
        obj.onDownloadRunning(downloadTask);
    }

    @Override public void onTaskComplete(DownloadTask downloadTask) {
        obj.onDownloadComplete(downloadTask);
    }

    @Override public void onTaskResume(DownloadTask downloadTask) {
        obj.onDownloadResumeOrStop(downloadTask);
    }

    @Override public void onTaskStop(DownloadTask downloadTask) {
        obj.onDownloadResumeOrStop(downloadTask);
    }
}
