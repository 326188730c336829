/*
 * Presents a remote SizeCalculatorAidl as a local SizeProvider, passing count and block through.
 * If the binder call fails, calculate returns 0 after printing the error.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.os.RemoteException;

import com.ss.android.socialbase.downloader.depend.SizeCalculatorAidl;
import com.ss.android.socialbase.downloader.downloader.SizeProvider;

final class SizeWrapper implements SizeProvider {

    final SizeCalculatorAidl callback;

    SizeWrapper(SizeCalculatorAidl callback) {
        this.callback = callback;
    }

    @Override
    public final long calculate(int count, int block) {
        try {
            return callback.calculate(count, block);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
