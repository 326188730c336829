/*
 * Lets local code call a ConditionHandlerAidl from another process as an ordinary
 * ConditionHandler, forwarding the id and time unchanged.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.os.RemoteException;

import com.ss.android.socialbase.downloader.depend.CompletionCallback;
import com.ss.android.socialbase.downloader.depend.ConditionHandler;
import com.ss.android.socialbase.downloader.depend.ConditionHandlerAidl;

final class ConditionWrapper implements ConditionHandler {

    final ConditionHandlerAidl callback;

    ConditionWrapper(ConditionHandlerAidl callback) {
        this.callback = callback;
    }

    @Override
    public final boolean handle(long id, long time, CompletionCallback callback) {
        try {
            // The local completion callback is wrapped as a binder stub by
            // IpcUtils.fromAidlSimpleCallback, so the remote handler can call onComplete back into
            // this process. The parameter shadows the field, hence this.callback; a failed call is
            // printed and read as false.
            return this.callback.handle(id, time, IpcUtils.fromAidlSimpleCallback(callback));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }
}
