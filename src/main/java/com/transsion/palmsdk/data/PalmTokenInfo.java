/*
 * Turns a token JSON response into access and refresh tokens, an open id and an expiry, and moves
 * them across processes as a Parcelable or back to JSON. The Parcel form and toJson carry only the
 * two tokens and the open id, so expires_in and update_time survive only the JSON constructor and
 * the copy constructor.
 */
package com.transsion.palmsdk.data;

import app.sdk.SdkUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONObject;

public class PalmTokenInfo extends PalmAuthInfo implements Parcelable {

    public String access_token;

    public int expires_in;

    public String refresh_token;

    public String openid;

    private long update_time;

    /**
     * Malformed JSON is only logged, leaving every field at its default: null strings and zero
     * numbers. Missing string keys come back as empty strings from optString.
     */
    public PalmTokenInfo(String result) {
        try {
            JSONObject json = new JSONObject(result);

            // Responses carrying "token" use the short key set without expiry or open id
            if (json.has("token")) {
                this.access_token = json.optString("token");
                this.refresh_token = json.optString("refreshToken");
            } else {
                this.access_token = json.optString("access_token");
                this.refresh_token = json.optString("refresh_token");
                // 7199 seconds is used when the response has no expires_in. Feeding toJson output
                // back in lands in this branch, so such a copy gets 7199 and an update_time of 0.
                this.expires_in = json.optInt("expires_in", 7199);
                this.openid = json.optString("open_id");
                this.update_time = json.optLong("update_time");
            }

        } catch (Exception e) {
            SdkUtils.logger.e(Log.getStackTraceString(e));
        }
    }

    public PalmTokenInfo(PalmTokenInfo tokenInfo) {
        this.access_token = tokenInfo.access_token;
        this.expires_in = tokenInfo.expires_in;
        this.refresh_token = tokenInfo.refresh_token;
        this.openid = tokenInfo.openid;
        this.update_time = tokenInfo.update_time;
    }

    /**
     * Reads in the same order that writeToParcel writes, and expires_in and update_time stay at
     * zero.
     */
    public PalmTokenInfo(Parcel source) {
        this.access_token = source.readString();
        this.refresh_token = source.readString();
        this.openid = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.access_token);
        dest.writeString(this.refresh_token);
        dest.writeString(this.openid);
    }

    public static final Creator<PalmTokenInfo> CREATOR = new Creator<PalmTokenInfo>() {
        @Override
        public PalmTokenInfo createFromParcel(Parcel source) {
            return new PalmTokenInfo(source);
        }

        @Override
        public PalmTokenInfo[] newArray(int size) {
            return new PalmTokenInfo[size];
        }
    };

    public long getLastUpdateTime() {
        return update_time;
    }

    /** Expiry duration in milliseconds. */
    public long getExpireTime() {
        // The long multiplier keeps the product from overflowing int; for example, 7199 seconds
        // gives 7199000.
        return expires_in * 1000L;
    }


    /**
     * Returns null if building the JSON throws.
     */
    public String toJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("access_token", this.access_token);
            obj.put("refresh_token", this.refresh_token);
            obj.put("open_id", this.openid);
            return obj.toString();
        } catch (Exception e) {
            SdkUtils.logger.e(Log.getStackTraceString(e));
        }
        return null;
    }
}
