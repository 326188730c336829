/*
 * One-method binder pair for MP3 chunk callbacks: the Proxy writes the path and the two times,
 * sends FIRST_CALL_TRANSACTION and waits for the reply. The Stub's onTransact reads the values
 * back and calls handleMp3Callback. asInterface returns the Stub itself when the binder lives in
 * the same process and wraps a remote binder in a Proxy otherwise.
 */
package com.ximalaya.android.sleepreport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback from RecorderService to the client: one encoded MP3 chunk with its time span.
 * Hand-written in place of the missing .aidl.
 */
public interface ISleepReportMp3Listener extends IInterface {

    void handleMp3Callback(String mp3path, long starttime, long endtime) throws RemoteException;

    abstract class Stub extends Binder implements ISleepReportMp3Listener {
        private static final String DESCRIPTOR = "com.ximalaya.android.sleepreport.ISleepReportMp3Listener";

        public Stub() {
            // Registers this object under DESCRIPTOR so same-process lookups find it.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISleepReportMp3Listener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISleepReportMp3Listener) {
                return (ISleepReportMp3Listener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Other codes fall through to Binder's default handling.
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Java evaluates arguments left to right, so the reads take the string, then
            // starttime, then endtime, in the order the proxy wrote them.
            handleMp3Callback(data.readString(), data.readLong(), data.readLong());
            reply.writeNoException();
            return true;
        }

        private static final class Proxy implements ISleepReportMp3Listener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void handleMp3Callback(String mp3path, long starttime, long endtime) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mp3path);
                    data.writeLong(starttime);
                    data.writeLong(endtime);
                    // Flags 0 makes this a two-way call, so the sender blocks until the receiver's
                    // handleMp3Callback returns.
                    remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Rethrows an exception written by the receiver.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
