/*
 * Presents an InterceptorAidl from another process as a local Interceptor. The two methods fail
 * differently: a failed intercept call is turned into a BaseException so the caller still sees the
 * failure, while a failed shouldIntercept call is printed and answered with false.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.os.RemoteException;

import com.ss.android.socialbase.downloader.depend.Interceptor;
import com.ss.android.socialbase.downloader.depend.InterceptorAidl;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

final class InterceptorWrapper implements Interceptor {

    final InterceptorAidl callback;

    InterceptorWrapper(InterceptorAidl callback) {
        this.callback = callback;
    }

    @Override
    public final void intercept(DownloadInfo task) throws BaseException {
        try {
            callback.intercept(task);
        } catch (RemoteException e) {
            // Code 1008 is passed to BaseException together with the RemoteException as its cause.
            throw new BaseException(1008, e);
        }
    }

    @Override
    public final boolean shouldIntercept(DownloadInfo task) {
        try {
            return callback.shouldIntercept(task);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
}
