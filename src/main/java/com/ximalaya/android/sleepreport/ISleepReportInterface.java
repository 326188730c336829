/*
 * Pairs a Stub, which a service subclasses to receive calls, with a private Proxy that clients get
 * from asInterface. Each method maps to index 0 to 7 in declaration order, and the proxy writes
 * its arguments into a Parcel and sends transaction FIRST_CALL_TRANSACTION + index. onTransact
 * subtracts the same base, reads the arguments in the same order, calls the local method and
 * writes the result back with writeValue. Both sides must keep method order and argument order
 * identical, or calls land on the wrong method or misread their data.
 */
package com.ximalaya.android.sleepreport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of RecorderService, used by SleepReport. Hand-written in place of the missing
 * .aidl: transaction codes follow the order of the methods below.
 */
public interface ISleepReportInterface extends IInterface {

    int getServicePid() throws RemoteException;

    void setShouldHandleMp3Data(boolean bShouldHandleMp3) throws RemoteException;

    boolean start(int type, String path, boolean defaultStage, long minDuration) throws RemoteException;

    Map stop() throws RemoteException;

    boolean release() throws RemoteException;

    boolean isRunning() throws RemoteException;

    void registerSleepReportListener(ISleepReportListener listener) throws RemoteException;

    void registerSleepMp3Listener(ISleepReportMp3Listener listener) throws RemoteException;

    abstract class Stub extends Binder implements ISleepReportInterface {
        private static final String DESCRIPTOR = "com.ximalaya.android.sleepreport.ISleepReportInterface";

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // finds it.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISleepReportInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from the same process returns the Stub itself, so calls skip parceling; a
            // binder from another process is wrapped in a Proxy.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISleepReportInterface) {
                return (ISleepReportInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int index = code - FIRST_CALL_TRANSACTION;
            // Codes below the base or beyond index 7 go to Binder's own handling, so only the
            // eight methods are dispatched here.
            if (index < 0 || index > 7) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a parcel whose interface token does not match DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            Object result = null;
            switch (index) {
                case 0: result = getServicePid(); break;
                case 1: setShouldHandleMp3Data(data.readInt() != 0); break;
                // Reads follow the proxy's write order: for start(2, path, true, 30000L) they take
                // int 2, the string, int 1 for true, then long 30000.
                case 2: result = start(data.readInt(), data.readString(), data.readInt() != 0, data.readLong()); break;
                case 3: result = stop(); break;
                case 4: result = release(); break;
                case 5: result = isRunning(); break;
                case 6: registerSleepReportListener(ISleepReportListener.Stub.asInterface(data.readStrongBinder())); break;
                // Index 7 lands in default, since the range check already excluded every other
                // value.
                default: registerSleepMp3Listener(ISleepReportMp3Listener.Stub.asInterface(data.readStrongBinder())); break;
            }
            reply.writeNoException();
            // Void methods leave result null, so a null value is written and the proxy ignores it.
            reply.writeValue(result);
            return true;
        }

        private static final class Proxy implements ISleepReportInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private Object call(int index, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Each argument's boxed type picks the write call: a Boolean goes as int 1 or
                    // 0, an Integer as int, a Long as long, an IInterface as its binder, and
                    // anything else is cast to String.
                    for (Object arg : args) {
                        if (arg instanceof Boolean) {
                            data.writeInt((Boolean) arg ? 1 : 0);
                        } else if (arg instanceof Integer) {
                            data.writeInt((Integer) arg);
                        } else if (arg instanceof Long) {
                            data.writeLong((Long) arg);
                        } else if (arg instanceof IInterface) {
                            data.writeStrongBinder(((IInterface) arg).asBinder());
                        } else {
                            data.writeString((String) arg);
                        }
                    }
                    remote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    reply.readException();
                    // Rethrows any exception the service wrote; otherwise reads the single value
                    // onTransact wrote, using this class's loader.
                    return reply.readValue(getClass().getClassLoader());
                } finally {
                    // Both parcels go back to the pool whether or not the call throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getServicePid() throws RemoteException {
                return (Integer) call(0);
            }

            @Override
            public void setShouldHandleMp3Data(boolean bShouldHandleMp3) throws RemoteException {
                call(1, bShouldHandleMp3);
            }

            @Override
            public boolean start(int type, String path, boolean defaultStage, long minDuration) throws RemoteException {
                return (Boolean) call(2, type, path, defaultStage, minDuration);
            }

            @Override
            public Map stop() throws RemoteException {
                return (Map) call(3);
            }

            @Override
            public boolean release() throws RemoteException {
                return (Boolean) call(4);
            }

            @Override
            public boolean isRunning() throws RemoteException {
                return (Boolean) call(5);
            }

            @Override
            public void registerSleepReportListener(ISleepReportListener listener) throws RemoteException {
                call(6, listener);
            }

            @Override
            public void registerSleepMp3Listener(ISleepReportMp3Listener listener) throws RemoteException {
                call(7, listener);
            }
        }
    }
}
