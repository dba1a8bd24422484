/*
 * Code-style authorization result: an auth code plus an open id, read from the "auth_code" and
 * "open_id" JSON keys or from a Parcel.
 */
package com.transsion.palmsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

class PalmAuthCodeInfo extends PalmAuthInfo implements Parcelable {


    public String authCode;

    public String openid;

    /**
     * Text that is not a JSON object prints a stack trace and leaves both fields null. A missing
     * key yields "".
     */
    public PalmAuthCodeInfo(String jsonBody) {
        super();
        try {
            JSONObject object = new JSONObject(jsonBody);
            authCode = object.optString("auth_code");
            openid = object.optString("open_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only these two strings are parceled, authCode first, mirroring writeToParcel.
     */
    public PalmAuthCodeInfo(Parcel in) {
        super();
        authCode = in.readString();
        openid = in.readString();
    }

    public static final Creator<PalmAuthCodeInfo> CREATOR = new Creator<PalmAuthCodeInfo>() {
        @Override
        public PalmAuthCodeInfo createFromParcel(Parcel in) {
            return new PalmAuthCodeInfo(in);
        }

        @Override
        public PalmAuthCodeInfo[] newArray(int size) {
            return new PalmAuthCodeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authCode);
        dest.writeString(openid);
    }
}
