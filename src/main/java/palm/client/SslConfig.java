package palm.client;

import android.util.Log;

import app.sdk.SdkUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * TLS settings of PalmHttpClient's HTTPS requests: the platform's default trust and host names.
 */
public class SslConfig {

    public static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Returns null when no TLS context can be made.
     */
    public static SSLContext createSslContext() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            return context;
        } catch (Exception e) {
            SdkUtils.logger.e(Log.getStackTraceString(e));
            return null;
        }
    }
}
