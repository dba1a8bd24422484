/*
 * Holds a user's name, nickname and avatar URL, filled from a JSON response or a Parcel and
 * written back to a Parcel.
 */
package com.transsion.palmsdk.data;

import app.sdk.SdkUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONObject;

class PalmUserInfo implements Parcelable {

    public String userName;

    public String nickName;

    public String avatarUrl;

    /**
     * The no-argument constructor leaves every field null.
     */
    public PalmUserInfo() {
    }

    /**
     * Invalid JSON is logged and leaves all three fields null; absent keys become empty strings
     * through optString.
     */
    public PalmUserInfo(String result) {
        try {
            JSONObject json = new JSONObject(result);
            this.nickName = json.optString("nickName");
            this.userName = json.optString("userName");
            this.avatarUrl = json.optString("avatarUrl");
        } catch (Exception e) {
            SdkUtils.logger.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Must read the fields in the exact order that writeToParcel writes them (nickname, then user
     * name, then avatar URL), or values land in the wrong fields.
     */
    public PalmUserInfo(Parcel source) {
        this.nickName = source.readString();
        this.userName = source.readString();
        this.avatarUrl = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nickName);
        dest.writeString(this.userName);
        dest.writeString(this.avatarUrl);
    }

    public static final Creator<PalmUserInfo> CREATOR = new Creator<PalmUserInfo>() {
        @Override
        public PalmUserInfo createFromParcel(Parcel source) {
            return new PalmUserInfo(source);
        }

        @Override
        public PalmUserInfo[] newArray(int size) {
            return new PalmUserInfo[size];
        }
    };
}
