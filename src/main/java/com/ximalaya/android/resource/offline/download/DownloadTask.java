/*
 * Drives one download through fixed stages: shouldDownload, a fetch by ResumableDownloader,
 * verify, assemble, then the listener callback and onFinished. Subclasses override the protected
 * hooks. With the defaults here, getUrl returns null, so execute returns false at once. Fetch and
 * verify get up to three attempts, and the first verified file ends the loop. Assembly then runs
 * exactly once, whether it succeeds or not. The task is a raw Callable whose call returns
 * execute's Boolean, and it exposes its priority and item to the executor.
 */
package com.ximalaya.android.resource.offline.download;

import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.android.resource.offline.core.DownloadListener;
import com.ximalaya.android.resource.offline.log.ResourceLogger;
import com.ximalaya.android.resource.offline.utils.StorageUtils;
import com.ximalaya.android.resource.offline.utils.OfflineLog;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.concurrent.Callable;

/**
 * 单个下载任务
 */
public class DownloadTask<T extends DownloadProvider> implements Callable {

    protected DownloadListener listener;
    protected T item;
    protected int priority;

    public DownloadTask(T item, DownloadListener listener, int priority) {
        this.item = item;
        this.priority = priority;
        this.listener = listener;
    }

    @Override
    public Object call() {
        AppMethodBeat.i(2004);
        // Returned as the Callable result, so the executor's future holds this Boolean.
        Boolean result = execute();
        AppMethodBeat.o(2004);
        return result;
    }

    private Boolean execute() {
        AppMethodBeat.i(2003);
        // Returns false without calling the listener, so listeners registered for this bundle are
        // not notified by this task.
        if (item == null || TextUtils.isEmpty(getUrl())) {
            AppMethodBeat.o(2003);
            return false;
        }
        // A skipped download is reported as success with code 0.
        if (!shouldDownload()) {
            if (listener != null) {
                listener.onDownloadComplete(item.getName(), true, new IntWrapper(0));
            }
            AppMethodBeat.o(2003);
            return true;
        }
        ResourceLogger.getInstance().log("开始下载：" + getUrl());
        long runLoop = System.currentTimeMillis();
        // 下载
        ResumableDownloader downloader = new ResumableDownloader();
        // Three attempts in total for fetching and verifying.
        int retryCount = 3;
        StringBuilder err = null;
        boolean downloadRet = false;
        boolean verifyRet = false;
        boolean assembleRet = false;
        PackageException packageException = null;
        File destFile = null;
        while (retryCount > 0) {
            // Each retry deletes the previous attempt's file before downloading again.
            if (destFile != null) {
                StorageUtils.deleteFile(destFile);
                destFile = null;
            }
            // Reset every attempt, so only the last attempt's messages reach onFinished.
            err = new StringBuilder();
            try {
                // 下载
                destFile = downloader.downloadFile(getUrl(), isZipped());
                // 校验
                verifyRet = verify(destFile);
                if (!verifyRet) {
                    err.append("invalid md5！！！");
                }
            } catch (InterruptedIOException e) {
                OfflineLog.error(e.getMessage(), e);
                // 如果是暂停的，监听不回调
                AppMethodBeat.o(2003);
                // Besides the listener, onFinished and its reports are skipped too; the executor
                // keeps this bundle's listeners until a later task for it completes.
                return false;
            } catch (Exception e) {
                err.append(e.getMessage()).append("\n").append(Log.getStackTraceString(e));
                OfflineLog.error(e.getMessage(), e);
            }
            // Only tracks whether a file came back, so a file that failed its MD5 check still
            // counts as downloaded.
            downloadRet = (destFile != null);
            if (downloadRet && verifyRet) {
                // 组装
                try {
                    assembleRet = assemble(destFile);
                } catch (PackageException e) {
                    packageException = e;
                    err.append(e.getMessage()).append("\n").append(Log.getStackTraceString(e));
                    assembleRet = false;
                } catch (Exception e) {
                    assembleRet = false;
                    // 未知异常
                    packageException = new PackageException(-1);
                    err.append(e.getMessage()).append("\n").append(Log.getStackTraceString(e));
                }
                // Leaves the loop whatever assemble returned, so a failed install is not retried.
                break;
            }
            // After three failed attempts, the loop ends with downloadRet and verifyRet from the
            // last attempt.
            retryCount--;
        }
        // 删除临时zip包
        boolean success = downloadRet && verifyRet && assembleRet;
        // The downloaded file is deleted whether or not installation succeeded.
        if (destFile != null) {
            StorageUtils.deleteFile(destFile);
        }
        long loopTime = System.currentTimeMillis() - runLoop;
        // 通知完成了
        IntWrapper errorCode;
        // For example, a file that downloads but fails its MD5 check three times leaves
        // assembleRet false and gets code 4; a download that never returns a file gets 2.
        if (success) {
            errorCode = new IntWrapper(1);
        } else if (!downloadRet) {
            errorCode = new IntWrapper(2);
        } else if (!assembleRet) {
            errorCode = new IntWrapper(4);
        } else {
            errorCode = new IntWrapper(5);
        }
        if (listener != null) {
            // item.getName() is the key the executor uses to find the listeners to notify.
            listener.onDownloadComplete(item.getName(), success, errorCode);
        }
        ResourceLogger.getInstance().log("下载安装完成:" + getUrl() + " downSucceed:" + downloadRet + " verifySucceed:" + verifyRet + " assembleSucceed:" + assembleRet);
        // Runs after the listener callback, with the elapsed time in milliseconds.
        onFinished(downloadRet, verifyRet, assembleRet, loopTime, packageException, err.toString());
        AppMethodBeat.o(2003);
        return success;
    }

    protected boolean isZipped() {
        // Passed to the downloader on every attempt.
        return false;
    }

    protected String getUrl() {
        // The default null makes execute return false immediately.
        return null;
    }

    protected boolean shouldDownload() {
        // Returning false skips the fetch and reports success with code 0.
        return true;
    }

    /**
     * 校验文件
     */
    protected boolean verify(File zip) {
        return true;
    }

    /**
     * 组装文件
     */
    protected boolean assemble(File zip) throws PackageException {
        // Any PackageException thrown here is kept and handed to onFinished.
        return true;
    }

    /**
     * Hook for reporting; called once per run unless the fetch was interrupted.
     */
    protected void onFinished(boolean downSucceed,
                              boolean verifySucceed,
                              boolean assembleSucceed,
                              long runLoop,
                              PackageException error,
                              String errorMessage) {

    }

    public final int getPriority() {
        return priority;
    }

    public final T getItem() {
        return item;
    }
}
