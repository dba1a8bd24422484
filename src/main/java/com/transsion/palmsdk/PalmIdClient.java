/*
 * Implements PalmID's calls for an app that has been initialised. authorize binds to
 * PalmAuthService in the account app's package, passing the caller's PalmAuthParam, and leaves the
 * exchange to AuthServiceConnection. The three server calls each build a palm.client task around
 * the shared PalmHttpClient and hand it to the shared CachedExecutor, so they return at once and
 * the listener is answered later through the task's callback. resultCallback adapts a task's
 * ResultCallback to the caller's IPalmApiListener, while logout maps the server's string answer to
 * true.
 */
package com.transsion.palmsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.sdk.CachedExecutor;

import com.transsion.palmsdk.auth.AuthServiceConnection;
import com.transsion.palmsdk.auth.PalmAuthService;
import com.transsion.palmsdk.data.PalmTokenInfo;

import java.util.HashMap;
import java.util.Map;

import palm.client.ExpireTokenTask;
import palm.client.PalmHttpClient;
import palm.client.RequestTask;
import palm.client.ResultCallback;
import palm.client.TokenTask;

/**
 * The instance that createInstance makes: signs in through the account app's PalmAuthService and
 * calls the account server through the palm.client tasks.
 */
public class PalmIdClient extends PalmID {

    /**
     * The same param object is sent with every authorize call; the constructor does not keep its
     * context.
     */
    final PalmAuthParam authParam;

    PalmIdClient(Context context, PalmAuthParam authParam) {
        this.authParam = authParam;
    }

    @Override
    public void authorize(Context context, IPalmAuthListener listener) {
        Intent intent = new Intent();
        // Naming package and class makes the intent explicit, which bindService requires for
        // services, and sends the bind to the account app's service.
        intent.setComponent(new ComponentName("tech.palm.id", PalmAuthService.class.getName()));
        Bundle extras = new Bundle();
        extras.putParcelable("auth_param", authParam);
        // From here on the listener is answered through this connection, unless the bind fails
        // below.
        AuthServiceConnection connection = new AuthServiceConnection(context, intent, extras, listener);
        // When bindService returns false no connection callback will come, so failure 40102 is
        // reported here, and only if a listener was given.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            if (listener != null) listener.onFailure(40102, "bind service failed");
        }
    }

    @Override
    public void callOpenApi(String provider, String method, Map<String, Object> args, IPalmApiListener<String> listener) {
        // The path is "/openapi/" + provider + "/" + method, so ("user", "profile") gives
        // "/openapi/user/profile", as ServerCallsTest sees on the server.
        CachedExecutor.getInstance().execute(new RequestTask(PalmHttpClient.getInstance(), args,
                "/openapi/" + provider + "/" + method, null, resultCallback(listener)));
    }

    @Override
    public void refreshToken(String refreshToken, IPalmApiListener<PalmTokenInfo> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("refresh_token", refreshToken);
        CachedExecutor.getInstance().execute(new TokenTask(PalmHttpClient.getInstance(), params,
                resultCallback(listener)));
    }

    @Override
    public void logout(String openId, String refreshToken, final IPalmApiListener<Boolean> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("open_id", openId);
        params.put("refresh_token", refreshToken);
        // The server's string answer is dropped: any success becomes true, and a failure passes
        // its code and message on unchanged.
        CachedExecutor.getInstance().execute(new ExpireTokenTask(PalmHttpClient.getInstance(), null, params,
                new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        listener.onSuccess(true);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        listener.onFailure(errorCode, errorMessage);
                    }
                }));
    }

    /**
     * Forwards both outcomes unchanged; the listener is called without a null check, so callers
     * must pass one.
     */
    private static <T> ResultCallback<T> resultCallback(final IPalmApiListener<T> listener) {
        return new ResultCallback<T>() {
            @Override
            public void onSuccess(T data) {
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                listener.onFailure(errorCode, errorMessage);
            }
        };
    }
}
