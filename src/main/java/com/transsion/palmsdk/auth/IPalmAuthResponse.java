/*
 * Binder interface that carries the answer to an authorization. onCancel is transaction 1 and
 * onResult is transaction 2, both under one descriptor. Proxy writes calls into a Parcel and sends
 * them to a remote binder, and Stub reads them back and runs the local implementation, as
 * AuthServiceConnection's callback does. asInterface returns the local object when the binder
 * lives in the same process, and otherwise wraps the binder in a Proxy.
 */
package com.transsion.palmsdk.auth;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPalmAuthResponse extends IInterface {
    abstract class Stub extends Binder implements IPalmAuthResponse {
        public static class Proxy implements IPalmAuthResponse {
            /**
             * Binder that every transaction from this proxy is sent to.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onCancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token lets the receiving Stub check the descriptor with enforceInterface
                    // before it reads the arguments.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking two-way call; readException rethrows any
                    // exception the other side wrote into the reply.
                    this.remote.transact(TRANSACTION_onCancel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally so both pooled Parcels are returned even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onResult(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A leading 1 or 0 tells the receiver whether a Bundle follows, so a null
                    // bundle arrives as null.
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_onResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        private static final String DESCRIPTOR = "com.transsion.palmsdk.auth.IPalmAuthResponse";
        private static final int TRANSACTION_onCancel = 1;
        private static final int TRANSACTION_onResult = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPalmAuthResponse asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IPalmAuthResponse)) {
                return new Proxy(binder);
            }
            return (IPalmAuthResponse) iInterface;
        }

        public IBinder asBinder() {
            return this;
        }


        /**
         * Code 1 runs onCancel, code 2 runs onResult, INTERFACE_TRANSACTION answers with the
         * descriptor, and other codes go to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onCancel) {
                if (code != TRANSACTION_onResult) {
                    if (code != IBinder.INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                // Mirrors the Proxy's flag: when the flag is 0, onResult receives null.
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                onResult(bundle);
                reply.writeNoException();
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            onCancel();
            reply.writeNoException();
            return true;
        }
    }

    void onCancel() throws RemoteException;

    void onResult(Bundle bundle) throws RemoteException;

}
