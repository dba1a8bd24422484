/*
 * Gives tests a scriptable AccountProvider and a listener that queues answers. On the provider
 * side, tests set or read public fields: logged answers isLogged, accountInfo answers
 * getAccountInfo, and setToken stores token and refreshToken, with getToken returning the token;
 * the remaining methods answer nothing, false or 0. Recorder implements both listener interfaces
 * and turns each callback into one queued object, so a test thread can wait with next for answers
 * given on other threads.
 */
package com.transsion.palmsdk;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;

import com.transsion.palmsdk.account.XNManager;
import com.transsion.palmsdk.data.PalmAuthResult;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The callers' part in the tests: the account app's AccountProvider, and a listener that records
 * each answer ("cancel", "code message" or the result) for the test thread.
 */
public class AccountApp implements XNManager.AccountProvider {

    public boolean logged;
    /**
     * PalmAccProviderTest expects the provider's "profile" query to return exactly this string.
     */
    public String accountInfo = "{\"nickname\":\"Ann\",\"username\":\"ann01\",\"avatarUrl\":\"http://a/ann.png\",\"xuanniaoId\":\"xn-42\"}";
    public String token;
    public String refreshToken;

    @Override
    public void applyKey(Context context, String key, int server) {
    }

    @Override
    public boolean isLogged(Context context) {
        return logged;
    }

    @Override
    public boolean refreshToken(Context context, String refreshToken, PalmID.IPalmApiListener<String> listener) {
        // A refresh through the account app is never taken up here.
        return false;
    }

    @Override
    public void setToken(Context context, String token, String refreshToken) {
        this.token = token;
        this.refreshToken = refreshToken;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public long getTokenExpiredTs(Context context) {
        return 0;
    }

    @Override
    public void getLoginRecord(Context context, int count, PalmID.IPalmApiListener<String> listener) {
    }

    @Override
    public String getAccountInfo(Context context) {
        return accountInfo;
    }

    @Override
    public void silentLogin(Context context, String accessToken) {
    }

    @Override
    public void silentLogout(Context context, boolean signUp) {
    }

    @Override
    public void showBindPhoneDialog(Activity context) {
    }

    /**
     * Auth results and API data go into the same queue, so next returns Object and callers cast to
     * what they expect.
     */
    public static class Recorder<T> implements PalmID.IPalmAuthListener, PalmID.IPalmApiListener<T> {
        /**
         * The queue is unbounded and thread-safe, so callbacks on any thread add without blocking.
         */
        public final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(PalmAuthResult result) {
            answers.add(result);
        }

        @Override
        public void onSuccess(T data) {
            answers.add(data);
        }

        @Override
        public void onCancel() {
            // Cancel is recorded as the string "cancel".
            answers.add("cancel");
        }

        @Override
        public void onFailure(int code, String msg) {
            // A failure becomes "code message", for example (40105, "palm id not login") gives
            // "40105 palm id not login", and code 0 with a null message gives "0 null".
            answers.add(code + " " + msg);
        }

        public Object next() throws InterruptedException {
            // Takes answers one at a time in arrival order, waiting up to 20 seconds; a null after
            // the wait fails the test with "no answer".
            Object answer = answers.poll(20, TimeUnit.SECONDS);
            assertNotNull("no answer", answer);
            return answer;
        }
    }
}
