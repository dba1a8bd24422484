/*
 * Full account profile: contact, location and account-state fields added to the name and avatar
 * fields it inherits. It can be filled from a JSON object or from a Parcel and written back to a
 * Parcel, and CREATOR lets Android rebuild it on the receiving side.
 */
package com.transsion.palmsdk.data;

import app.sdk.SdkUtils;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONObject;

/**
 * 账号基本信息
 */

class PalmAccountInfo extends PalmUserInfo{

    public String phone;  //手机号
    public String birthday;   //生日
    public int gender;   //性别
    public String state; //所在州
    public String city;  //所在城市
    public String country;  //所在国家
    public String profession;  //职业
    public String email;   //邮箱
    public boolean states;
    public boolean existPassword;  //是否设置过密码
    public String fullName;   //真实姓名
    public String signature;  //个人签名
    public int usernameModifyRemainTimes; //剩余改名次数
    public String xuanniaoId;
    public boolean haveAddress; //是否填写过地址
    public String openId;

    public PalmAccountInfo() {
    }

    /**
     * JSON keys mostly match field names, but lowercase "nickname" and "username" feed nickName
     * and userName. A missing key gives "", 0 or false. Text that is not a JSON object is logged,
     * and every field assigned here keeps its Java default.
     */
    public PalmAccountInfo(String jsonBody) {
        super();
        try {
            JSONObject reader = new JSONObject(jsonBody);
            nickName = reader.optString("nickname");
            userName = reader.optString("username");
            avatarUrl = reader.optString("avatarUrl");
            phone = reader.optString("phone");
            birthday = reader.optString("birthday");
            gender = reader.optInt("gender");
            state = reader.optString("state");
            city = reader.optString("city");
            country = reader.optString("country");
            profession = reader.optString("profession");
            email = reader.optString("email");
            states = reader.optBoolean("states");
            existPassword = reader.optBoolean("existPassword");
            fullName = reader.optString("fullName");
            signature = reader.optString("signature");
            usernameModifyRemainTimes = reader.optInt("usernameModifyRemainTimes");
            xuanniaoId = reader.optString("xuanniaoId");
            haveAddress = reader.optBoolean("haveAddress");
            openId = reader.optString("openId");
        } catch (Exception e) {
            SdkUtils.logger.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must take the same position in
     * both, or every later field is read shifted.
     */
    public PalmAccountInfo(Parcel in) {
        super();
        nickName = in.readString();
        userName = in.readString();
        avatarUrl = in.readString();
        phone = in.readString();
        birthday = in.readString();
        gender = in.readInt();
        state = in.readString();
        city = in.readString();
        country = in.readString();
        profession = in.readString();
        email = in.readString();
        // Each boolean travels as one byte, and any non-zero byte reads as true.
        states = (in.readByte() != 0);
        existPassword = (in.readByte() != 0);
        fullName = in.readString();
        signature = in.readString();
        usernameModifyRemainTimes = in.readInt();
        xuanniaoId =  in.readString();
        haveAddress = (in.readByte() != 0);
        openId = in.readString();
    }

    /**
     * Android calls this to rebuild instances from a Parcel, through the Parcel constructor.
     */
    public static final Parcelable.Creator<PalmAccountInfo> CREATOR = new Parcelable.Creator<PalmAccountInfo>() {
        @Override
        public PalmAccountInfo createFromParcel(Parcel in) {
            return new PalmAccountInfo(in);
        }

        @Override
        public PalmAccountInfo[] newArray(int size) {
            return new PalmAccountInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The three inherited name and avatar fields are written here directly, first, matching the
     * first three reads of the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickName);
        dest.writeString(userName);
        dest.writeString(avatarUrl);
        dest.writeString(phone);
        dest.writeString(birthday);
        dest.writeInt(gender);
        dest.writeString(state);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(profession);
        dest.writeString(email);
        dest.writeByte((byte) (states ? 1 : 0));
        dest.writeByte((byte) (existPassword ? 1 : 0));
        dest.writeString(fullName);
        dest.writeString(signature);
        dest.writeInt(usernameModifyRemainTimes);
        dest.writeString(xuanniaoId);
        dest.writeByte((byte) (haveAddress ? 1 : 0));
        dest.writeString(openId);
    }
}
