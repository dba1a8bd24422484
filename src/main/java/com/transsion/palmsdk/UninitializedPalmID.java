/*
 * Used when the SDK has no instance for a context. Every operation only logs an error asking for
 * initialization first. The listener passed in is never called, so a caller waiting for a success
 * or failure callback receives nothing, and the context, provider, method, token and argument
 * values are ignored.
 */
package com.transsion.palmsdk;

import app.sdk.SdkUtils;

import android.content.Context;

import com.transsion.palmsdk.data.PalmTokenInfo;

import java.util.Map;

/**
 * 未初始化时返回的实例；所有操作无效，只输出错误日志
 *
 */
public class UninitializedPalmID extends PalmID {
    @Override
    public void authorize(Context context, IPalmAuthListener listener) {
        SdkUtils.logger.e("Please call the initialization method first");
    }

    @Override
    public void callOpenApi(String provider, String method, Map<String, Object> args, IPalmApiListener<String> listener) {
        SdkUtils.logger.e("Please call the initialization method first");
    }

    @Override
    public void refreshToken(String refreshToken, IPalmApiListener<PalmTokenInfo> listener) {
        SdkUtils.logger.e("Please call the initialization method first");
    }

    @Override
    public void logout(String openId, String refreshToken, IPalmApiListener<Boolean> listener) {
        SdkUtils.logger.e("Please call the initialization method first");
    }
}
