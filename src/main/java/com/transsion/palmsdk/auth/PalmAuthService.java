/*
 * Bound service through which other apps ask for authorization. onBind hands out one AuthBinder,
 * whose authorize call unpacks the caller's Bundle, wraps it in a PalmAuthRequest and queues it on
 * a shared thread pool. The queued task passes the request to the PalmAuthManager singleton built
 * from appContext, which onCreate sets before any bind is served. Bad input is answered right away
 * through the caller's IPalmAuthResponse with error code 40101.
 */
package com.transsion.palmsdk.auth;

import app.sdk.CachedExecutor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;

import app.sdk.SdkUtils;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.data.PalmAuthRequest;

public class PalmAuthService extends Service {

    public Context appContext;

    @Override
    public void onCreate() {
        appContext = getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate the service after killing it just to redeliver a start.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Created together with the service, so every onBind returns this same binder.
     */
    public final IPalmAuthService.Stub binder = new AuthBinder();

    public class AuthBinder extends IPalmAuthService.Stub {

        public final PalmAuthService service = PalmAuthService.this;

        @Override
        public void authorize(Bundle bundle, IPalmAuthResponse response) throws RemoteException {
            try {
                // The Bundle comes from another process, so PalmAuthService's class loader is set
                // to let getParcelable resolve PalmAuthParam.
                bundle.setClassLoader(PalmAuthService.class.getClassLoader());

                final PalmAuthParam authParam = bundle.getParcelable("auth_param");
                // With no "auth_param", no request is created or registered. The caller only gets
                // the 40101 result, and only if it passed a callback.
                if (authParam == null) {
                    if (response != null) {
                        Bundle resultData = new Bundle();
                        resultData.putInt("error_code", 40101);
                        resultData.putString("error_message", "invalid arguments");
                        response.onResult(resultData);
                    }
                    return;
                }

                // Requests from this binder always have isFullSDK false. Host mode defaults to
                // false when "host_mode" is absent.
                PalmAuthRequest authRequest = new PalmAuthRequest(authParam, false, response);
                authRequest.setHostMode(bundle.getBoolean("host_mode", false));
                // The binder call returns right after queuing. The outcome reaches the caller
                // later through response, from a pool thread.
                CachedExecutor.getInstance().threadPool.execute(new AuthRequestTask(authRequest));
            } catch (Exception e) {
                SdkUtils.logger.e(Log.getStackTraceString(e));
                if (response != null) {
                    Bundle resultData = new Bundle();
                    resultData.putInt("error_code", 40101);
                    resultData.putString("error_message", "invalid arguments");
                    response.onResult(resultData);
                }
            }
        }
    }

    public class AuthRequestTask implements Runnable {

        public final PalmAuthService service;
        public final PalmAuthRequest request;

        public AuthRequestTask(PalmAuthRequest request) {
            this.service = PalmAuthService.this;
            this.request = request;
        }

        @Override
        public void run() {
            // Uses appContext of the enclosing service, which onCreate has already set.
            PalmAuthManager.getInstance(service.appContext).handleAuthRequest(request);
        }
    }

    public class StatusRequestTask implements Runnable {

        public final PalmAuthService service;
        public final PalmAuthRequest request;

        public StatusRequestTask(PalmAuthRequest request) {
            this.service = PalmAuthService.this;
            this.request = request;
        }

        @Override
        public void run() {
            // Routes to the status path, which reports login state and basic profile data instead
            // of starting any screen.
            PalmAuthManager.getInstance(service.appContext).handleStatusRequest(request);
        }
    }
}
