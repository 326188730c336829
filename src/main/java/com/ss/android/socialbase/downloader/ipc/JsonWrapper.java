/*
 * Presents a remote JsonCallbackAidl as a local JsonHandler, turning objects into strings for the
 * trip. A failed call is printed: getJson then returns an empty string and getIds null.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.os.RemoteException;

import com.ss.android.socialbase.downloader.depend.JsonCallbackAidl;
import com.ss.android.socialbase.downloader.depend.JsonHandler;

import org.json.JSONObject;

final class JsonWrapper extends JsonHandler {

    final JsonCallbackAidl callback;

    JsonWrapper(JsonCallbackAidl callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(JSONObject jsonObject) {
        try {
            // A null object is skipped before any binder call, in line with the stub side, which
            // drops empty text.
            if (jsonObject == null) {
                return;
            }
            callback.accept(jsonObject.toString());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final String getJson() {
        try {
            return callback.getJson();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public final int[] getIds() {
        try {
            return callback.getIds();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
}
