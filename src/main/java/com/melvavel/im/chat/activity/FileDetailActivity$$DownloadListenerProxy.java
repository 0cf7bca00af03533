/*
 * Forwards Aria download task events to a FileDetailActivity. setListener stores the activity, and
 * each callback passes the task on to the matching activity method. Resume and stop both go to
 * onDownloadResumeOrStop, and the failure's exception is not passed along.
 */
package com.melvavel.im.chat.activity;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class FileDetailActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private FileDetailActivity activity;

  @Override
  public void onPre(DownloadTask task) {
    activity.onDownloadPre(task);
  }

  @Override
  public void onTaskResume(DownloadTask task) {
    activity.onDownloadResumeOrStop(task);
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    activity.onDownloadComplete(task);
  }

  /**
   * Every callback dereferences the stored activity, so this must run before any task event
   * arrives.
   */
  @Override
  public void setListener(Object obj) {
    this.activity = (FileDetailActivity)obj;
  }

  @Override
  public void onTaskFail(DownloadTask task, Exception e) {
    activity.onDownloadFail(task);
  }

  @Override
  public void onTaskRunning(DownloadTask task) {
    activity.onDownloadRunning(task);
  }

  @Override
  public void onTaskStop(DownloadTask task) {
    activity.onDownloadResumeOrStop(task);
  }
}
