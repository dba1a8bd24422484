/*
 * Keeps one process-wide registry of pending authorization requests, keyed by request id, and
 * drives each request through the account layer. handleAuthRequest and handleStatusRequest first
 * register the request, which sets its manager and makes it reachable through getAuthRequest. They
 * then ask XNManager for the login state and either answer at once or start an activity that
 * carries the request id in the "auth_request" extra. An entry leaves the map when the request
 * delivers a result, cancel or error and calls back removeAuthRequest. The map is concurrent
 * because requests arrive on pool threads.
 */
package com.transsion.palmsdk.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.sdk.SdkUtils;

import com.transsion.palmsdk.account.XNManager;
import com.transsion.palmsdk.data.PalmAuthRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PalmAuthManager {

    /**
     * volatile is needed for the double-checked creation in getInstance, so another thread cannot
     * see a reference to a partly constructed manager.
     */
    private static volatile PalmAuthManager sPalmAuthManager;

    @NonNull
    private final Context mContext;
    @NonNull
    private final Map<String, PalmAuthRequest> mAuthRequestMap;

    private PalmAuthManager(@NonNull Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to
        // the caller's activity or service.
        mContext = context.getApplicationContext();
        mAuthRequestMap = new ConcurrentHashMap<>();
    }

    /**
     * Double-checked lazy creation: the outer check skips locking once the instance exists, and
     * the inner check stops two threads that both saw null from building two managers. The context
     * passed on any later call is ignored.
     */
    public static PalmAuthManager getInstance(@NonNull Context context) {
        if (sPalmAuthManager == null) {
            synchronized (PalmAuthManager.class) {
                if (sPalmAuthManager == null) {
                    sPalmAuthManager = new PalmAuthManager(context);
                }
            }
        }
        return sPalmAuthManager;
    }

    public void handleAuthRequest(@NonNull final PalmAuthRequest authRequest) {
        // Registration comes before anything that can throw, so even the catch path's setException
        // finds its manager and removes the entry.
        addAuthRequest(authRequest);
        try {
            boolean isLogged = XNManager.getInstance().isLogged(mContext);
            SdkUtils.logger.d("isLogged = " + isLogged + " isHostMode = " + authRequest.isHostMode());
            // Logged in and silent leads to silentLogin. Logged in otherwise starts the PREV or
            // AUTH screen. Not logged in with silent or host mode fails with 40105. Not logged in
            // otherwise starts the login screen.
            if (isLogged) {
                if (authRequest.isSilentMode()) {
                    XNManager.getInstance().silentLogin(mContext, authRequest.getAuthRequestId());
                } else {
                    Intent intent;
                    if (authRequest.showPrevLogin()) {
                        intent = new Intent("intent.action.PALM_ID_PREV");
                    } else {
                        intent = new Intent("intent.action.PALM_ID_AUTH");
                    }
                    intent.setPackage(mContext.getPackageName());
                    intent.putExtra("auth_request", authRequest.getAuthRequestId());

                    // When the host package name equals this literal, CLEAR_TASK also replaces
                    // that app's existing task. NEW_TASK alone is always added because Android
                    // requires it when an activity is started from a non-activity context like
                    // mContext.
                    if ("tech.palm.id".equals(mContext.getPackageName())) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    mContext.startActivity(intent);
                }
            } else if (authRequest.isSilentMode() || authRequest.isHostMode()) {
                // In host mode, setException turns this code into 49999 before the caller sees it.
                authRequest.setException(40105, "palm id not login");
            } else {
                Intent intent = new Intent();
                intent.setClassName(mContext.getPackageName(), "com.transsion.xuanniao.account.login.view.LoginActivity");
                intent.putExtra("isFinish", true);
                // "source" tells the login screen which package asked for authorization. It is
                // taken from the request's own parameters.
                intent.putExtra("source", authRequest.getAuthParam().getPkgName());
                intent.putExtra("auth_request", authRequest.getAuthRequestId());
                if ("tech.palm.id".equals(mContext.getPackageName())) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure, such as XNManager throwing or startActivity finding no matching
            // activity, is reported as 40102 and ends the request.
            SdkUtils.logger.e(Log.getStackTraceString(e));
            authRequest.setException(40102, "palm id app error");
        }
    }

    public void handleStatusRequest(@NonNull final PalmAuthRequest authRequest) {
        addAuthRequest(authRequest);
        try {
            boolean isLogged = XNManager.getInstance().isLogged(mContext);
            SdkUtils.logger.d("isLogged = " + isLogged);
            if (isLogged) {
                // Even when the account info is empty or unparseable, a logged-in caller still
                // gets a result, possibly an empty Bundle, not an error.
                Bundle resultData = new Bundle();
                try {
                    String accountInfo = XNManager.getInstance().getAccountInfo(mContext);
                    if (!TextUtils.isEmpty(accountInfo)) {
                        JSONObject oldInfo = new JSONObject(accountInfo);

                        JSONObject userInfo = new JSONObject();
                        // Keys are renamed on the way out: "nickname" becomes "nickName" and
                        // "username" becomes "userName". A missing key yields "".
                        userInfo.put("nickName", oldInfo.optString("nickname"));
                        userInfo.put("userName", oldInfo.optString("username"));
                        userInfo.put("avatarUrl", oldInfo.optString("avatarUrl"));
                        resultData.putString("user_info", userInfo.toString());

                        // getString throws if "xuanniaoId" is missing. The inner catch then leaves
                        // "user_info" in the Bundle but no "logged_id".
                        String xuanNiaoId = oldInfo.getString("xuanniaoId");
                        // Only the String hash of the id is exposed. For example, "abc" gives
                        // 96354, and other ids can give negative values.
                        resultData.putString("logged_id", String.valueOf(xuanNiaoId.hashCode()));
                    }
                } catch (Exception e) {
                    SdkUtils.logger.e(Log.getStackTraceString(e));
                }
                authRequest.setResult(resultData);
            } else {
                Bundle resultData = new Bundle();
                // A logged-out user is reported as a normal result with status -102, not through
                // setException.
                resultData.putInt("status", -102);
                authRequest.setResult(resultData);
            }
        } catch (Exception e) {
            SdkUtils.logger.e(Log.getStackTraceString(e));
            authRequest.setException(40102, "palm id app error");
        }
    }

    public void addAuthRequest(@NonNull PalmAuthRequest authRequest) {
        authRequest.setAuthManager(this);
        // A second request with an equal id replaces the earlier entry.
        mAuthRequestMap.put(authRequest.getAuthRequestId(), authRequest);
        SdkUtils.logger.d("begin request id = " + authRequest.getAuthRequestId());
    }

    public void removeAuthRequest(String authRequestId) {
        mAuthRequestMap.remove(authRequestId);
        SdkUtils.logger.d("end request id = " + authRequestId);
    }

    @Nullable
    public PalmAuthRequest getAuthRequest(String authRequestId) {
        // Null or empty ids return null before the map is touched, since ConcurrentHashMap rejects
        // a null key.
        if (TextUtils.isEmpty(authRequestId)) {
            return null;
        }
        return mAuthRequestMap.get(authRequestId);
    }
}
