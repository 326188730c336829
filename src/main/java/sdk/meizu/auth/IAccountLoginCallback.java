/*
 * Binder IPC contract for delivering a login result as a boolean across processes. Stub is the
 * receiving side: onTransact unpacks transaction 1 and calls the subclass's loginResultCallback.
 * Proxy is the calling side: it writes the interface token and the flag into a request Parcel and
 * makes a blocking transact. asInterface connects the two by returning the local Stub when the
 * binder lives in the same process, or a Proxy otherwise.
 */
package sdk.meizu.auth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public interface IAccountLoginCallback extends IInterface {

    public static abstract class Stub extends Binder implements IAccountLoginCallback {
        private static final String DESCRIPTOR = "sdk.meizu.auth.IAccountLoginCallback";
        /**
         * Proxy sends the literal code 1 and onTransact matches it, so all three must stay equal.
         */
        static final int TRANSACTION_loginResultCallback = 1;

        static class Proxy implements IAccountLoginCallback {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void loginResultCallback(boolean z) throws RemoteException {
                AppMethodBeat.i(38987);
                // One parcel holds the request and the other the reply. Both are recycled in
                // finally even if transact throws.
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The token must come first, because onTransact calls enforceInterface on it
                    // before reading the flag.
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The boolean travels as 1 or 0. The receiver treats any nonzero int as true.
                    obtain.writeInt(z ? 1 : 0);
                    // Flags of 0 make this a synchronous call that waits for the reply.
                    // readException rethrows any exception the remote side wrote into the reply.
                    this.mRemote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                    AppMethodBeat.o(38987);
                }
            }
        }

        public Stub() {
            // Attaching this stub under the descriptor lets queryLocalInterface return it directly
            // to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local object that implements the interface is returned as
         * is, with no marshalling. Anything else is wrapped in a Proxy.
         */
        public static IAccountLoginCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IAccountLoginCallback)) ? new Proxy(iBinder) : (IAccountLoginCallback) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == 1) {
                parcel.enforceInterface(DESCRIPTOR);
                loginResultCallback(parcel.readInt() != 0);
                parcel2.writeNoException();
                return true;
            } else if (i != 1598968902) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                // For this code the reply carries only the descriptor string.
                parcel2.writeString(DESCRIPTOR);
                return true;
            }
        }
    }

    /**
     * This receives the login result. Stub subclasses implement it, and the Proxy forwards it to
     * the remote side.
     */
    void loginResultCallback(boolean z) throws RemoteException;
}
