/*
 * Passes errors reported through the local ErrorHandler interface to an ErrorHandlerAidl in
 * another process; a failed binder call is printed and otherwise ignored, so onError never throws.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.os.RemoteException;

import com.ss.android.socialbase.downloader.depend.ErrorHandler;
import com.ss.android.socialbase.downloader.depend.ErrorHandlerAidl;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

final class ErrorWrapper implements ErrorHandler {

    final ErrorHandlerAidl callback;

    ErrorWrapper(ErrorHandlerAidl callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(DownloadInfo task, BaseException baseException, int state) {
        // A null task ends the call before any binder traffic, so the remote handler never gets an
        // error without its task.
        if (task == null) {
            return;
        }
        try {
            callback.onError(task, baseException, state);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
