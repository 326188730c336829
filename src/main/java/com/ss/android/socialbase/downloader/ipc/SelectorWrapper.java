/*
 * Presents a remote SelectorAidl as a local Selector and returns false when the binder call fails.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.os.RemoteException;

import com.ss.android.socialbase.downloader.depend.Selector;
import com.ss.android.socialbase.downloader.depend.SelectorAidl;
import com.ss.android.socialbase.downloader.depend.StringListListener;

final class SelectorWrapper implements Selector {

    final SelectorAidl callback;

    SelectorWrapper(SelectorAidl callback) {
        this.callback = callback;
    }

    @Override
    public final boolean select(StringListListener callback) {
        try {
            // The local list listener is wrapped as a stub by IpcUtils.fromAidlStringListener, so
            // the remote selector can call it back with its list.
            return this.callback.select(IpcUtils.fromAidlStringListener(callback));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
}
