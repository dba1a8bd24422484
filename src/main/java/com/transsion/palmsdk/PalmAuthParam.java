package com.transsion.palmsdk;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the calling app asks of the account app; it travels as "auth_param" to PalmAuthService.
 */
public class PalmAuthParam implements Parcelable {

    private final String pkgName;

    private final boolean showPrevLogin;

    /**
     * @param showPrevLogin whether the account app shows the previous login before authorizing
     */
    public PalmAuthParam(Context context, boolean showPrevLogin) {
        this.pkgName = context.getPackageName();
        this.showPrevLogin = showPrevLogin;
    }

    public PalmAuthParam(Parcel in) {
        this.pkgName = in.readString();
        this.showPrevLogin = (in.readInt() == 1);
    }

    public static final Creator<PalmAuthParam> CREATOR = new Creator<PalmAuthParam>() {
        @Override
        public PalmAuthParam createFromParcel(Parcel in) {
            return new PalmAuthParam(in);
        }

        @Override
        public PalmAuthParam[] newArray(int size) {
            return new PalmAuthParam[size];
        }
    };

    /** The calling app's package. */
    public String getPkgName() {
        return pkgName;
    }

    public boolean isShowPrevLogin() {
        return showPrevLogin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeInt(showPrevLogin ? 1 : 0);
    }
}
