/*
 * One authorization request in flight, holding the caller's parameters, the binder callback to
 * answer, and the silent and host mode flags that steer PalmAuthManager. onCancel, setResult and
 * setException each deliver to the callback when there is one. Each then drops the request from
 * its manager's map, whether or not delivery worked. The request can itself be parceled, with the
 * callback carried as a binder.
 */
package com.transsion.palmsdk.data;

import app.sdk.SdkUtils;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.IPalmAuthResponse;
import com.transsion.palmsdk.auth.PalmAuthManager;

public class PalmAuthRequest implements Parcelable {

    private final String authRequestId;

    private final boolean isFullSDK;

    private final PalmAuthParam palmAuthParam;

    private final IPalmAuthResponse response;

    /**
     * Set by PalmAuthManager.addAuthRequest and never parceled. A copy rebuilt from a Parcel has
     * none until it is set again, and until then finishRequest does nothing.
     */
    private PalmAuthManager authManager;

    private boolean isSilentMode = false;

    private boolean isHostMode = false;

    public PalmAuthRequest(@NonNull PalmAuthParam palmAuthParam,
                           boolean isFullSDK, IPalmAuthResponse response) {
        this.palmAuthParam = palmAuthParam;
        this.isFullSDK = isFullSDK;
        this.response = response;
        // The id from SdkUtils.randomString(8) serves as the manager's map key and as the
        // "auth_request" intent extra.
        this.authRequestId = SdkUtils.randomString(8);
    }

    /**
     * Fields are read in the order writeToParcel writes them, with flags stored as int 1 or 0.
     */
    public PalmAuthRequest(Parcel in) {
        this.authRequestId = in.readString();
        this.isFullSDK = (in.readInt() == 1);
        this.isSilentMode = (in.readInt() == 1);
        this.palmAuthParam = in.readParcelable(PalmAuthParam.class.getClassLoader());
        // A null binder makes asInterface return null, which is why every delivery method checks
        // response for null.
        this.response = IPalmAuthResponse.Stub.asInterface(in.readStrongBinder());
        this.isHostMode = (in.readInt() == 1);
    }

    public static final Creator<PalmAuthRequest> CREATOR = new Creator<PalmAuthRequest>() {
        @Override
        public PalmAuthRequest createFromParcel(Parcel in) {
            return new PalmAuthRequest(in);
        }

        @Override
        public PalmAuthRequest[] newArray(int size) {
            return new PalmAuthRequest[size];
        }
    };

    @NonNull
    public PalmAuthParam getAuthParam() {
        return palmAuthParam;
    }

    @NonNull
    public String getAuthRequestId() {
        return authRequestId;
    }

    public boolean isFullSDK() {
        return isFullSDK;
    }

    public void setSilentMode(boolean silentMode) {
        isSilentMode = silentMode;
    }

    public boolean isSilentMode() {
        return isSilentMode;
    }

    public void setHostMode(boolean hostMode) {
        isHostMode = hostMode;
    }

    public boolean isHostMode() {
        return isHostMode;
    }

    public boolean showPrevLogin() {
        // Host mode always suppresses the previous-login screen. A host-mode request shows it only
        // never, whatever the parameter says.
        return !isHostMode && palmAuthParam.isShowPrevLogin();
    }

    public void onCancel() {
        try {
            if (response != null) {
                response.onCancel();
            }
        } catch (Exception e) {
            SdkUtils.logger.e(Log.getStackTraceString(e));
        }
        finishRequest();
    }

    /**
     * Any exception from the callback is logged. The request is still finished.
     */
    public void setResult(Bundle resultData) {
        try {
            if (response != null) {
                response.onResult(resultData);
            }
        } catch (Exception e) {
            SdkUtils.logger.e(Log.getStackTraceString(e));
        }
        finishRequest();
    }

    public void setException(int errorCode, String errorMessage) {
        try {
            if (isHostMode) {
                // Every error code becomes 49999 in host mode, so the manager's 40105 reaches a
                // host caller as 49999. The message is kept.
                errorCode = 49999;
            }
            if (response != null) {
                Bundle resultData = new Bundle();
                resultData.putInt("error_code", errorCode);
                resultData.putString("error_message", errorMessage);
                response.onResult(resultData);
            }
        } catch (RemoteException e) {
            SdkUtils.logger.e(Log.getStackTraceString(e));
        }
        finishRequest();
    }

    public void setAuthManager(PalmAuthManager authManager) {
        this.authManager = authManager;
    }

    private void finishRequest() {
        if (authManager != null) {
            authManager.removeAuthRequest(authRequestId);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authRequestId);
        dest.writeInt(isFullSDK ? 1 : 0);
        dest.writeInt(isSilentMode ? 1 : 0);
        dest.writeParcelable(palmAuthParam, flags);
        dest.writeStrongBinder(response != null ? response.asBinder() : null);
        dest.writeInt(isHostMode ? 1 : 0);
    }
}
