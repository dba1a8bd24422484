/*
 * Binder interface for asking a service to authorize. Its one declared call, authorize, goes out
 * as transaction 1 with an optional Bundle and an IPalmAuthResponse binder for the answer. Proxy
 * marshals the call, and Stub unmarshals it and runs this binder's own authorize. Stub also
 * accepts transaction 2, which reads the same arguments but treats this binder as
 * PalmAuthService.AuthBinder. On that path it checks the "auth_param" entry and then either
 * answers at once or queues a StatusRequestTask on the shared thread pool.
 */
package com.transsion.palmsdk.auth;

import app.sdk.CachedExecutor;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.data.PalmAuthRequest;

import app.sdk.SdkUtils;

public interface IPalmAuthService extends IInterface {
    void authorize(Bundle bundle, IPalmAuthResponse response) throws RemoteException;

    abstract class Stub extends Binder implements IPalmAuthService {
        private static final String DESCRIPTOR = "com.transsion.palmsdk.auth.IPalmAuthService";
        private static final int TRANSACTION_authorize = 1;

        public static class Proxy implements IPalmAuthService {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void authorize(Bundle bundle, IPalmAuthResponse response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The response must be an IPalmAuthResponse.Stub, whose binder is written so
                    // the service can call back into this process.
                    _data.writeStrongBinder(response != null ? (IPalmAuthResponse.Stub) response : null);
                    remote.transact(TRANSACTION_authorize, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }


        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_authorize) {
                // Code 2 is not declared in the interface, and the Proxy never sends it.
                if (code != 2) {
                    if (code != IBinder.INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // 缺少授权参数时返回status -109，否则在线程池中执行授权
                data.enforceInterface(DESCRIPTOR);
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                IPalmAuthResponse response = IPalmAuthResponse.Stub.asInterface(data.readStrongBinder());
                // This path needs the Stub to be a PalmAuthService.AuthBinder, whose service field
                // creates the task.
                PalmAuthService.AuthBinder authBinder = (PalmAuthService.AuthBinder) this;
                try {
                    // The class loader is set so the PalmAuthParam parcelable can be read; a null
                    // bundle throws here, and the exception is only logged.
                    bundle.setClassLoader(PalmAuthService.AuthBinder.class.getClassLoader());
                    PalmAuthParam param = bundle.getParcelable("auth_param");
                    // Without parameters the answer is a Bundle holding "status" -109 and no
                    // token, sent before the transaction returns.
                    if (param == null) {
                        if (response != null) {
                            Bundle result = new Bundle();
                            result.putInt("status", -109);
                            response.onResult(result);
                        }
                    } else {
                        // With parameters the transaction returns at once, and the task on the
                        // cached pool answers through response later.
                        CachedExecutor.getInstance().threadPool.execute(authBinder.service.new StatusRequestTask(new PalmAuthRequest(param, false,
                                response)));
                    }
                } catch (Exception e) {
                    SdkUtils.logger.e(Log.getStackTraceString(e));
                }
                // The caller gets a reply without an exception even when the handling above
                // failed.
                reply.writeNoException();
                return true;
            } else {
                data.enforceInterface(DESCRIPTOR);
                // Transaction 1 passes the bundle, possibly null, and the response straight to
                // this Stub's authorize.
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                authorize(bundle, IPalmAuthResponse.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
        }
    }
}
