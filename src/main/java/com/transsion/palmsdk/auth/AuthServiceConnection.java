/*
 * Connects a bound authorization service to an IPalmAuthListener. Once the service connects, the
 * extras go to IPalmAuthService.authorize along with this object's callback binder. That callback
 * converts the reply into listener calls. The service field records that the binding is still
 * held, so result, cancel and disconnect unbind only while it is set.
 */
package com.transsion.palmsdk.auth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import app.sdk.SdkUtils;

import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.data.PalmAuthResult;

public class AuthServiceConnection implements ServiceConnection {
    public final Context context;
    public final Bundle extras;
    public final PalmID.IPalmAuthListener listener;
    public final Intent intent;
    public IPalmAuthService service;

    /**
     * Runs when the service answers; service is cleared before unbinding, so a later callback or
     * disconnect does not unbind a second time.
     */
    public final IPalmAuthResponse.Stub callback = new IPalmAuthResponse.Stub() {
        @Override
        public void onResult(Bundle bundle) throws RemoteException {
            if (service != null) {
                service = null;
                context.unbindService(AuthServiceConnection.this);
            }
            // The class loader is set before PalmAuthResult reads entries that may hold parcelable
            // types from this library.
            bundle.setClassLoader(getClass().getClassLoader());
            if (bundle.containsKey("token_info")) {
                if (listener != null) listener.onSuccess(new PalmAuthResult(bundle));
            } else {
                // A reply without "token_info" is a failure; missing keys give code 0 and a null
                // message.
                int code = bundle.getInt("error_code", 0);
                String msg = bundle.getString("error_message");
                if (listener != null) listener.onFailure(code, msg);
            }
        }

        @Override
        public void onCancel() throws RemoteException {
            if (service != null) {
                service = null;
                context.unbindService(AuthServiceConnection.this);
            }
            if (listener != null) listener.onCancel();
        }
    };

    public AuthServiceConnection(Context context, Intent intent, Bundle extras, PalmID.IPalmAuthListener listener) {
        this.context = context;
        this.intent = intent;
        this.extras = extras;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        SdkUtils.logger.d("onServiceConnected");
        try {
            IPalmAuthService remoteService;
            // A null binder leaves remoteService null, so the authorize call throws and control
            // passes to the catch below.
            if (iBinder == null) {
                remoteService = null;
            } else {
                // In the same process the binder is the service object itself; otherwise calls go
                // through a Proxy.
                IInterface iInterface = iBinder.queryLocalInterface("com.transsion.palmsdk.auth.IPalmAuthService");
                if (iInterface != null && iInterface instanceof IPalmAuthService) {
                    remoteService = (IPalmAuthService) iInterface;
                } else {
                    remoteService = new IPalmAuthService.Stub.Proxy(iBinder);
                }
            }
            service = remoteService;
            remoteService.authorize(extras, callback);
        } catch (Exception e) {
            // Any failure to reach the service unbinds and reports code 40102 with "remote
            // exception".
            SdkUtils.logger.e(Log.getStackTraceString(e));
            service = null;
            context.unbindService(this);
            if (listener != null) listener.onFailure(40102, "remote exception");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        if (service != null) {
            service = null;
            context.unbindService(this);
        }
        // The listener hears a failure even when the binding had already been released.
        if (listener != null) listener.onFailure(40102, "service disconnected");
    }
}
