/*
 * One-method binder pair: the Proxy writes the state list into a Parcel and sends
 * FIRST_CALL_TRANSACTION, and the Stub's onTransact reads it back and calls setState on the
 * receiving side. asInterface gives the Stub itself within one process and a Proxy around a remote
 * binder otherwise.
 */
package com.ximalaya.android.sleepreport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder callback from RecorderService to the client: the sleep states of each analysed chunk
 * (a List of Maps with "start", "end" and "state"). Hand-written in place of the missing .aidl.
 */
public interface ISleepReportListener extends IInterface {

    void setState(List states) throws RemoteException;

    abstract class Stub extends Binder implements ISleepReportListener {
        private static final String DESCRIPTOR = "com.ximalaya.android.sleepreport.ISleepReportListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISleepReportListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISleepReportListener) {
                return (ISleepReportListener) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Any code other than the single method's goes to Binder's own handling.
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // The list is read with this class's loader, matching writeList on the proxy side, so
            // its Map elements are rebuilt in the receiver.
            setState(data.readArrayList(getClass().getClassLoader()));
            // Only the success marker is written, since setState returns nothing.
            reply.writeNoException();
            return true;
        }

        private static final class Proxy implements ISleepReportListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setState(List states) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeList writes each element with writeValue, so the maps and their values
                    // must be types a Parcel can write.
                    data.writeList(states);
                    remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Rethrows an exception the receiver reported; the parcels are recycled in
                    // finally either way.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
