// Stand-in for the maker's device-info library (not served on any registry): only the member
// that the project calls, read from the running application's TelephonyManager.
package com.transsion.core.deviceinfo;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceInfo {

    /** The SIM operator (MCC and MNC), or "" when there is no running application or SIM. */
    public static String getSimOperator() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getSimOperator();
    }
}
