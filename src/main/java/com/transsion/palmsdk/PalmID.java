/*
 * Entry point of the unified ID client. createInstance builds one PalmIdClient per application
 * context and caches it, and instance later looks it up in that cache. When nothing is cached,
 * instance hands back an UninitializedPalmID whose calls only log. The first context passed to
 * createInstance also becomes the context that getContext returns. parseIntent turns an
 * authorization result Intent into listener calls.
 */
package com.transsion.palmsdk;

import app.sdk.SdkUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.transsion.palmsdk.data.PalmAuthResult;
import com.transsion.palmsdk.data.PalmTokenInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Unified ID Service
 *
 * @see #createInstance(Context, PalmAuthParam) : initialize the unified ID API<br>
 * @see #authorize(Context, IPalmAuthListener) authorize with the corresponding Unified ID Server<br>
 */
public abstract class PalmID {
    /**
     * Set by the first createInstance call and not replaced after that, so later contexts do not
     * change it.
     */
    private static Context sAppContext;
    /**
     * Keyed by application context, so every component of one app shares one instance; reads and
     * writes happen under the class lock.
     */
    private static final HashMap<Context, PalmID> sInstanceMap = new HashMap<>(4);

    /**
     * Consecutive server codes: dev 1, test 2, pre 3, online 4.
     */
    public static final int SERVER_DEV = 1;
    public static final int SERVER_TEST = SERVER_DEV + 1;
    public static final int SERVER_PRE = SERVER_TEST + 1;
    public static final int SERVER_ONLINE = SERVER_PRE + 1;

    public static Context getContext() {
        return sAppContext;
    }

    /**
     * initialize the unified ID API
     *
     * @return PalmID instance
     */
    public static PalmID createInstance(Context context, PalmAuthParam authParam) {
        if (context == null || authParam == null) {
            throw new IllegalArgumentException("invalid arguments");
        }
        // Only the application context is kept, so the caller's own context object is not stored.
        if (sAppContext == null)
            sAppContext = context.getApplicationContext();
        synchronized (PalmID.class) {
            Context appContext = context.getApplicationContext();
            PalmID instance;
            // A second call for the same app returns the cached instance and ignores its
            // authParam, so the first parameters stay in force.
            if (!sInstanceMap.containsKey(appContext)) {
                sInstanceMap.put(appContext, instance = new PalmIdClient(context, authParam));
            } else {
                instance = sInstanceMap.get(appContext);
            }
            return instance;
        }
    }

    /**
     * 获取对象执行功能
     *
     * @return PalmID instance
     */
    public static PalmID instance(Context context) { //此处忽略非法对象处理
        // A null context yields a fresh inert instance rather than null, so calls on the result
        // still do not throw.
        if (context == null)
            return new UninitializedPalmID();
        synchronized (PalmID.class) {
            Context appContext = context.getApplicationContext();
            PalmID instance = sInstanceMap.get(appContext);
            // palm sdk 未初始化，返回无效实例
            if (instance == null)
                instance = new UninitializedPalmID();
            return instance;
        }
    }

    /**
     * 解析授权返回的intent，并通过listener回调结果
     */
    public static void parseIntent(Intent intent, IPalmAuthListener listener) {
        if (intent == null || listener == null) {
            SdkUtils.logger.e("invalid arguments");
            return;
        }
        Bundle extras = intent.getExtras();
        // An Intent with no extras is treated as empty, which ends in onFailure(0, null).
        if (extras == null)
            extras = new Bundle();
        // A "token_info" key means success, and the whole extras bundle is handed to
        // PalmAuthResult.
        if (extras.containsKey("token_info")) {
            listener.onSuccess(new PalmAuthResult(extras));
        } else {
            int code = extras.getInt("error_code", 0);
            String msg = extras.getString("error_message");
            // Error code 30000 is reported as a cancel instead of a failure; any other code,
            // including the default 0, goes to onFailure.
            if (code == 30000)
                listener.onCancel();
            else
                listener.onFailure(code, msg);
        }
    }

    public PalmAuthParam getAuthParam() {
        // Only a PalmIdClient carries parameters; an UninitializedPalmID gives null.
        if (this instanceof PalmIdClient) {
            return ((PalmIdClient) this).authParam;
        }
        return null;
    }

    public abstract void authorize(Context context, IPalmAuthListener listener);

    public abstract void callOpenApi(String provider, String method, Map<String, Object> args, IPalmApiListener<String> listener);

    public abstract void refreshToken(String refreshToken, PalmID.IPalmApiListener<PalmTokenInfo> listener);

    public abstract void logout(String openId, String refreshToken, PalmID.IPalmApiListener<Boolean> listener);

    public interface IPalmAuthListener {
        void onSuccess(PalmAuthResult result);

        void onCancel();

        void onFailure(int code, String msg);
    }

    public interface IPalmStatusListener {
        void onSignIn(int code, String msg);

        void onSignOut(int code);
    }

    public interface IPalmApiListener<T> {
        void onSuccess(T data);

        void onFailure(int code, String msg);
    }

}
