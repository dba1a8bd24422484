/*
 * Client-side view of an authorization reply. It builds user info and auth info objects from
 * either the reply Bundle or a code plus profile JSON, and exposes their fields through getters
 * that return null or 0 when the matching kind is absent. The concrete type of each part is picked
 * by looking for substrings in the raw JSON text.
 */
package com.transsion.palmsdk.data;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.json.JSONObject;

public class PalmAuthResult implements Serializable {
    // 授权用户信息
    private PalmUserInfo userInfo;

    // 授权信息
    private PalmAuthInfo authInfo;

    public PalmAuthResult(Bundle resultData) {
        String userJson = resultData.getString("user_info");
        if (!TextUtils.isEmpty(userJson)) {
            // The test is a substring search over the whole text, keys and values alike. For
            // example, {"nickname":"a","email":"b"} becomes PalmAccountInfo, while
            // {"nickname":"a"} becomes PalmUserInfo.
            if (userJson.contains("phone") || userJson.contains("email")) {
                userInfo = new PalmAccountInfo(userJson);
            } else {
                userInfo = new PalmUserInfo(userJson);
            }
        }

        String tokenJson = resultData.getString("token_info");
        if (!TextUtils.isEmpty(tokenJson)) {
            // Text containing "auth_code" anywhere is parsed as code info. Everything else is
            // parsed as token info.
            if (tokenJson.contains("auth_code")) {
                authInfo = new PalmAuthCodeInfo(tokenJson);
            } else {
                authInfo = new PalmTokenInfo(tokenJson);
            }
        }
    }

    /**
     * The code is stored as access_token of a PalmTokenInfo, so getAccessToken returns it and
     * getAuthCode returns null. With empty userInfoJson, openid stays null, and org.json drops a
     * key put with a null value, so "open_id" is left out.
     */
    public PalmAuthResult(String authCode, String userInfoJson) {
        String openid = null;
        if (!TextUtils.isEmpty(userInfoJson)) {
            PalmAccountInfo accountInfo = new PalmAccountInfo(userInfoJson);
            userInfo = accountInfo;
            openid = accountInfo.openId;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", authCode);
            jsonObject.put("open_id", openid);
            authInfo = new PalmTokenInfo(jsonObject.toString());
        } catch (Exception ignore) {
        }
    }

    /**
     * Either kind of auth info can supply the open id. The result is null when authInfo is null.
     */
    public String getOpenid() {
        if (authInfo instanceof PalmAuthCodeInfo) {
            return ((PalmAuthCodeInfo) authInfo).openid;
        }

        if (authInfo instanceof PalmTokenInfo) {
            return ((PalmTokenInfo) authInfo).openid;
        }

        return null;
    }

    public String getNickName() {
        return userInfo == null ? null : userInfo.nickName;
    }

    public String getAvatarUrl() {
        return userInfo == null ? null : userInfo.avatarUrl;
    }

    public String getUserName() {
        return userInfo == null ? null : userInfo.userName;
    }


    public String getAuthCode() {
        if (authInfo instanceof PalmAuthCodeInfo) {
            return ((PalmAuthCodeInfo) authInfo).authCode;
        }
        return null;
    }

    public String getAccessToken() {
        if (authInfo instanceof PalmTokenInfo) {
            return ((PalmTokenInfo) authInfo).access_token;
        }
        return null;
    }

    public String getRefreshToken() {
        if (authInfo instanceof PalmTokenInfo) {
            return ((PalmTokenInfo) authInfo).refresh_token;
        }
        return null;
    }


    /**
     * Returns 0 whenever authInfo is not token info, including when it is null.
     */
    public int getExpiresIn() {
        if (authInfo instanceof PalmTokenInfo) {
            return ((PalmTokenInfo) authInfo).expires_in;
        }
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (userInfo != null) {
            builder.append("userName = ").append(userInfo.userName).append(";")
                    .append("nickName = ").append(userInfo.nickName).append(";");
        }

        if (authInfo != null) {
            if (authInfo instanceof PalmAuthCodeInfo) {
                PalmAuthCodeInfo authCodeInfo = (PalmAuthCodeInfo) authInfo;
                builder.append("auth_code = ").append(authCodeInfo.authCode).append(";");
            } else {
                PalmTokenInfo tokenInfo = (PalmTokenInfo) authInfo;
                builder.append("access_token = ").append(tokenInfo.access_token).append(";");
            }
        }
        return builder.toString();
    }
}
