/*
 * Presents a remote ProgressCounterAidl as a local ProgressCounter, passing the byte size through.
 * If the binder call fails, count returns 0 after printing the error.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.os.RemoteException;

import com.ss.android.socialbase.downloader.depend.ProgressCounterAidl;
import com.ss.android.socialbase.downloader.downloader.ProgressCounter;

final class ProgressWrapper implements ProgressCounter {

    final ProgressCounterAidl callback;

    ProgressWrapper(ProgressCounterAidl callback) {
        this.callback = callback;
    }

    @Override
    public final int count(long byteSize) {
        try {
            return callback.count(byteSize);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
