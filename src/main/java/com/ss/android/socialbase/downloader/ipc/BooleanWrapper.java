/*
 * Lets local code call a BooleanCallbackAidl as a plain BooleanCallback, so a check across
 * processes looks like an ordinary boolean call.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.os.RemoteException;

import com.ss.android.socialbase.downloader.depend.BooleanCallback;
import com.ss.android.socialbase.downloader.depend.BooleanCallbackAidl;

final class BooleanWrapper implements BooleanCallback {

    final BooleanCallbackAidl callback;

    BooleanWrapper(BooleanCallbackAidl callback) {
        this.callback = callback;
    }

    @Override
    public final boolean check() {
        try {
            return callback.check();
        } catch (RemoteException e) {
            // A failed binder call is printed and then answered with false, so callers never see a
            // RemoteException.
            e.printStackTrace();
        }
        return false;
    }
}
