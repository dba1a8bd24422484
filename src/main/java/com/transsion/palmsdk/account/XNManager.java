/*
 * Singleton front for an account implementation that is plugged in through setAccountProvider.
 * Each method forwards to that provider when one is set. Without one, queries return false, null
 * or 0 and actions do nothing. Callers such as PalmAccProvider therefore get defaults instead of
 * exceptions before a provider is attached.
 */
package com.transsion.palmsdk.account;

import android.app.Activity;
import android.content.Context;

import com.transsion.palmsdk.PalmID;

public class XNManager {
    /**
     * Contract the host supplies; XNManager adds nothing beyond the null check, so results and
     * threading are whatever the implementation does.
     */
    public interface AccountProvider {
        void applyKey(Context context, String key, int server);

        boolean isLogged(Context context);

        boolean refreshToken(Context context, String refreshToken, PalmID.IPalmApiListener<String> listener);

        void setToken(Context context, String token, String refreshToken);

        String getToken();

        long getTokenExpiredTs(Context context);

        void getLoginRecord(Context context, int count, PalmID.IPalmApiListener<String> listener);

        String getAccountInfo(Context context);

        void silentLogin(Context context, String accessToken);

        void silentLogout(Context context, boolean signUp);

        void showBindPhoneDialog(Activity context);
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class.
     */
    public static class InstanceHolder {
        public static XNManager instance = new XNManager();
    }

    /**
     * Null until setAccountProvider runs; a later call replaces it, and passing null puts every
     * method back to its defaults.
     */
    private AccountProvider accountProvider;

    private XNManager() {
    }

    public static XNManager getInstance() {
        return InstanceHolder.instance;
    }

    public void setAccountProvider(AccountProvider provider) {
        accountProvider = provider;
    }

    public void applyKey(Context context, String key, int server) {
        if (accountProvider != null)
            accountProvider.applyKey(context, key, server);
    }

    public boolean isLogged(Context context) {
        if (accountProvider != null)
            return accountProvider.isLogged(context);
        return false;
    }

    /**
     * False both when no provider is set and when the provider returns false; in the first case
     * the listener is never called.
     */
    public boolean refreshToken(Context context, String refreshToken, PalmID.IPalmApiListener<String> listener) {
        if (accountProvider != null)
            return accountProvider.refreshToken(context, refreshToken, listener);
        return false;
    }

    public void setToken(Context context, String token, String refreshToken) {
        if (accountProvider != null)
            accountProvider.setToken(context, token, refreshToken);
    }

    public String getToken() {
        if (accountProvider != null)
            return accountProvider.getToken();
        return null;
    }

    /**
     * Zero when no provider is set.
     */
    public long getTokenExpiredTs(Context context) {
        if (accountProvider != null)
            return accountProvider.getTokenExpiredTs(context);
        return 0;
    }

    /**
     * Without a provider the listener receives nothing.
     */
    public void getLoginRecord(Context context, int count, PalmID.IPalmApiListener<String> listener) {
        if (accountProvider != null)
            accountProvider.getLoginRecord(context, count, listener);
    }

    public String getAccountInfo(Context context) {
        if (accountProvider != null)
            return accountProvider.getAccountInfo(context);
        return null;
    }

    public void silentLogin(Context context, String accessToken){
        if (accountProvider != null)
            accountProvider.silentLogin(context, accessToken);
    }

    public void silentLogout(Context context, boolean signUp){
        if (accountProvider != null)
            accountProvider.silentLogout(context, signUp);
    }

    public void showBindPhoneDialog(Activity context){
        if (accountProvider != null)
            accountProvider.showBindPhoneDialog(context);
    }
}
