/*
 * Static helpers for building and parsing URL query strings, extracting an auth result from a
 * redirect URL, random strings, a hex digest of the signing certificate, a connectivity check and
 * a map of device attributes. Most catch their own exceptions and return an empty, null or false
 * result instead of throwing. collectDeviceParams calls AdIdFetcher, so it can block for seconds
 * and leaves out gaid on the main thread.
 */
package app.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.core.log.ObjectLogUtils;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SdkUtils {

    public static ObjectLogUtils logger = new ObjectLogUtils.Builder()
            .setGlobalTag("PalmSDK")
            .setLogHeadSwitch(true)
            .setLogSwitch(false)
            .setBorderSwitch(false)
            .create();

    /**
     * Joins URL-encoded key=value pairs with '&'. Order follows the map's iteration order. A null
     * value is sent as an empty one.
     */
    public static String buildQueryString(Map<String, Object> datas) {
        StringBuilder parms = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : datas.entrySet()) {
                // The separator goes before every pair except the first; example: {a=1, b=x y}
                // gives a=1&b=x+y, in map order.
                if (parms.length() > 0) {
                    parms.append("&");
                }
                parms.append(String.format("%s=%s",
                        URLEncoder.encode(entry.getKey(), "UTF-8"),
                        URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue().toString(), "UTF-8")));
            }
        } catch (Exception e) {
            logger.e(Log.getStackTraceString(e));
        }
        return parms.toString();
    }

    /**
     * Returns null unless the text after the first '?' has a code or error key, or, with no '?',
     * the text after the first '#' has an access_token or error key; example: cb?code=abc&state=1
     * gives {code=abc, state=1}.
     */
    public static Bundle parseAuthResponse(String url) {
        Bundle params = null;
        int pos = url.indexOf('?');
        String query = null;
        // A '?' at index 0 counts as absent, so the '#' branch is tried; when both exist, the
        // fragment stays in the query.
        if (pos > 0) {
            query = url.substring(pos + 1);
            // A key must start the query or follow '&', so xcode=1 does not match.
            if (query.startsWith("code=") || query.contains("&code=")) {
                params = parseQueryParams(query);
            } else if (query.startsWith("error=") || query.contains("&error=")) {
                params = parseQueryParams(query);
            }
        } else {
            pos = url.indexOf('#');
            if (pos > 0) {
                query = url.substring(pos + 1);
                if (query.startsWith("access_token=") || query.contains("&access_token=")) {
                    params = parseQueryParams(query);
                } else if (query.startsWith("error=") || query.contains("&error=")) {
                    params = parseQueryParams(query);
                }
            }
        }
        return params;
    }

    @SuppressWarnings("all")
    public static Bundle parseQueryParams(String query) {
        Bundle bundle = new Bundle();
        if (query != null) {
            String[] parts = query.split("&");
            for (int i = 0; i < parts.length; i++) {
                // split drops trailing empty strings, so k= gives one part and k=a=b gives three;
                // both map k to an empty string.
                String[] p = parts[i].split("=");
                if (p.length != 0) {
                    try {
                        String key = URLDecoder.decode(p[0], "UTF-8");
                        // Empty keys, as from =v or from && in the query, are skipped; a repeated
                        // key keeps its last value.
                        if (!TextUtils.isEmpty(key)) {
                            bundle.putString(key, p.length == 2 ? URLDecoder.decode(p[1], "UTF-8") : "");
                        }
                    } catch (Exception e) {
                        logger.e(Log.getStackTraceString(e));
                    }
                }
            }
        }
        return bundle;
    }

    public static String randomString(int charlen) {
        String alphabet = "0123456789abcdefghijklmnopqrstuvwxyz";
        // Each character is drawn uniformly from the 36 digits and lowercase letters; a charlen of
        // zero or less gives an empty string.
        SecureRandom rd = new SecureRandom();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < charlen; i++) {
            int id = rd.nextInt(alphabet.length());
            result.append(alphabet.charAt(id));
        }
        return result.toString();
    }

    public static String getSignatureHash(Context context, String algorithm) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            MessageDigest md = MessageDigest.getInstance(algorithm);
            Signature[] signatures = packageInfo.signatures;
            // Only the first signature is hashed.
            if (signatures == null || signatures.length <= 0) {
                return null;
            }
            byte[] digest = md.digest(signatures[0].toByteArray());
            StringBuilder hash = new StringBuilder();
            for (byte b : digest) {
                // OR-ing in 256 makes toHexString give three digits, and dropping the first leaves
                // a zero-padded pair: byte 0x0A gives 10a, then 0a.
                hash.append(Integer.toHexString((b & 255) | 256).substring(1, 3));
            }
            return hash.toString().toUpperCase();
        } catch (Exception e) {
            // An unknown algorithm name or a failed package lookup also yields null.
            logger.e(Log.getStackTraceString(e));
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        try {
            // From API 23 the active network counts only if it uses Wi-Fi, cellular, VPN or
            // Ethernet transport.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
                    if (nc != null) {
                        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                            return true;
                        }
                    }
                }
            } else {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (null == networkInfo) {
                    return false;
                }
                return networkInfo.isConnected();
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Map<String, Object> collectDeviceParams(Context context) {
        Map<String, Object> deviceInfo = new HashMap<>();
        String simOperator = DeviceInfo.getSimOperator();
        String mcc = "";
        // The first three characters of the SIM operator form mcc; example: 31026 gives 310, and a
        // null or shorter value leaves it empty.
        if (!TextUtils.isEmpty(simOperator) && simOperator.length() >= 3) {
            mcc = simOperator.substring(0, 3);
        }
        deviceInfo.put("mcc", mcc);
        String osVersion = "";
        try {
            // SystemProperties is not public API, so it is reached by reflection; the second
            // property is read only when the first is empty, and any failure leaves osVersion
            // empty.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            String os_v = (String) get.invoke(null, "ro.tranos.version", "");
            osVersion = TextUtils.isEmpty(os_v) ? (String) get.invoke(null, "ro.os_product.version", "") : os_v;
        } catch (Exception e) {
            e.printStackTrace();
        }
        deviceInfo.put("osVersion", osVersion);
        deviceInfo.put("buildNumber", Build.DISPLAY);
        deviceInfo.put("androidVersion", Build.VERSION.RELEASE);
        deviceInfo.put("brand", Build.BRAND);
        deviceInfo.put("language", Locale.getDefault().getLanguage());
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName may be null, and then null is stored under appVersion.
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        deviceInfo.put("appVersion", version);
        // gaid is added only when the lookup succeeds; without Play services, on timeout or on the
        // main thread the key is absent.
        try {
            deviceInfo.put("gaid", AdIdFetcher.getAdvertisingIdInfo(context).advertisingId);
        } catch (Exception e) {
        }
        return deviceInfo;
    }
}
