/*
 * Binder interface that carries two calls between processes: notifyValueChange sends a ValueInfo,
 * and getCaredKeys returns a list of key strings. Callers get an implementation through
 * Stub.asInterface, which returns the local Stub itself in the same process and otherwise a Proxy.
 * The Proxy marshals each call into a Parcel, and Stub.onTransact on the other side unmarshals it
 * and calls the concrete implementation. Both sides must write and read fields in the same order
 * and use the same transaction codes and descriptor.
 */
package com.ximalaya.ting.android.xmlymmkv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.ting.android.xmlymmkv.aidlbean.ValueInfo;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;

public interface MmkvValueOperation extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements MmkvValueOperation {
        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface return this object for callers
            // in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an MmkvValueOperation interface,
         * generating a proxy if needed.
         */
        public static MmkvValueOperation asInterface(IBinder iBinder) {
            // A null binder gives null. A local match skips marshalling, and any other binder is
            // wrapped in a Proxy.
            if ((iBinder == null)) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof MmkvValueOperation))) {
                return ((MmkvValueOperation) iin);
            }
            return new MmkvValueOperation.Stub.Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The reads here mirror the Proxy's writes. enforceInterface checks the caller's
            // token, and notifyValueChange reads an int flag first, where 0 means a null
            // ValueInfo. Unknown codes go to Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_notifyValueChange:
                    data.enforceInterface(DESCRIPTOR);
                    ValueInfo _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = ValueInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.notifyValueChange(_arg0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getCaredKeys:
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = this.getCaredKeys();
                    reply.writeNoException();
                    // The exception status is written before the list because the Proxy calls
                    // readException before reading the list.
                    reply.writeStringList(_result);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Both sides must use these exact codes, and changing their order breaks older peers.
         */
        static final int TRANSACTION_notifyValueChange = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getCaredKeys = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Written as the interface token by the Proxy and checked by enforceInterface on the
         * receiving side.
         */
        private static final String DESCRIPTOR = "com.ximalaya.ting.android.xmlymmkv.MmkvValueOperation";

        /**
         * Client-side view of a remote binder, and each call blocks until the reply arrives.
         */
        static class Proxy implements MmkvValueOperation {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void notifyValueChange(ValueInfo info) throws RemoteException {
                AppMethodBeat.i(6403);
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((info != null)) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_notifyValueChange, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                    AppMethodBeat.o(6403);
                }
            }

            @Override
            public List<String> getCaredKeys() throws RemoteException {
                AppMethodBeat.i(6404);
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCaredKeys, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                    AppMethodBeat.o(6404);
                }
                return _result;
            }
        }
    }

    public void notifyValueChange(ValueInfo info) throws RemoteException;

    public List<String> getCaredKeys() throws RemoteException;
}
