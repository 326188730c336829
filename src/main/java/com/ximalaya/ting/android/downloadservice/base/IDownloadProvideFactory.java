/*
 * Called with the manager and a task, so each provider is made for one task and can reach the
 * manager.
 */
package com.ximalaya.ting.android.downloadservice.base;

/**
 * Builds the provider that a download task runs.
 */
public interface IDownloadProvideFactory {

    IDownloadProvider createDownloadProvide(IDownloadTaskManager downloadTaskManager, BaseDownloadTask downloadTask);
}
