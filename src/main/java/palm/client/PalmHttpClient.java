/*
 * Sends form-style HTTP GET and POST requests to the account server and turns each reply into a
 * returned string or a thrown PalmServerException. doGet and doPost follow the same steps: open
 * the connection, put a lazily built SSL socket factory on HTTPS connections, copy the non-empty
 * headers, then branch on the status. A 200 returns the body. A 301, 302 or 303 is decoded from
 * the Location header into a code/state JSON or an error. Any other status is parsed from the
 * error body. The task classes build URLs from getBaseUrl and call these methods on their own
 * threads, and the static socket factory is shared by all of those calls.
 */
package palm.client;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.sdk.SdkUtils;

import com.transsion.gslb.GslbSdk;
import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.exception.PalmServerException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

public class PalmHttpClient {

    public static PalmHttpClient instance;
    /**
     * Read from PalmConstants.SERVER_MODE when the client is created; getBaseUrl compares it with
     * the PalmID server modes to choose the host.
     */
    public final int serverMode = PalmConstants.SERVER_MODE;

    /**
     * Shared by doGet and doPost across all instances. It stays null when
     * SslConfig.createSslContext returns null, and in that case HTTPS connections keep their
     * default factory and the next HTTPS request tries to build it again.
     */
    public static SSLSocketFactory sslSocketFactory;

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both saw null from each creating a client.
     */
    public static PalmHttpClient getInstance() {
        if (instance == null) {
            synchronized (PalmHttpClient.class) {
                if (instance == null) {
                    instance = new PalmHttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the body on 200 or a code/state JSON on a redirect, and throws PalmServerException
     * for any other status; network and parsing exceptions are rethrown as they are.
     */
    public static String doGet(PalmHttpClient client, String url, Map<String, String> headers, Map<String, Object> params) throws Exception {
        HttpURLConnection connection = null;
        try {
            // A null or empty params map leaves the URL as given, so no trailing '?' is added.
            if (params != null && params.size() > 0) {
                url = url + "?" + SdkUtils.buildQueryString(params);
            }
            SdkUtils.logger.d("doGet url = " + url);

            URL tempUrl = new URL(url);
            connection = (HttpURLConnection) tempUrl.openConnection();
            // Only HTTPS connections get the custom socket factory and hostname verifier; http
            // URLs skip this block.
            if (connection instanceof HttpsURLConnection) {
                if (sslSocketFactory == null) {
                    SSLContext context = SslConfig.createSslContext();
                    if (context != null) {
                        sslSocketFactory = context.getSocketFactory();
                    }
                }
                if (sslSocketFactory != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                    ((HttpsURLConnection) connection).setHostnameVerifier(SslConfig.hostnameVerifier);
                }
            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("accept", "*/*");
            // Redirects are not followed, so the 3xx branch below can read the Location header
            // itself and the connection does not fetch the target.
            connection.setInstanceFollowRedirects(false);

            // Entries with an empty or null key or value are skipped. Because setRequestProperty
            // replaces an existing value, a caller header can override the Content-Type or accept
            // value set above.
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (TextUtils.isEmpty(entry.getKey())) {
                        continue;
                    }
                    if (TextUtils.isEmpty(entry.getValue())) {
                        continue;
                    }
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            connection.setRequestMethod("GET");
            // Both timeouts are in milliseconds, so 30 * 1000 allows 30 seconds to connect and 30
            // seconds for each read.
            connection.setReadTimeout(30 * 1000);
            connection.setConnectTimeout(30 * 1000);
            connection.setDoInput(true);
            connection.setDoOutput(false);
            // getResponseCode sends the request and waits for the status. Connect failures and
            // timeouts surface here as exceptions and reach the outer catch.
            int responseCode = connection.getResponseCode();
            SdkUtils.logger.d("doGet responseCode = " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream, Charset.forName("UTF-8")));
                StringBuilder buffer = new StringBuilder();
                String line;
                // readLine drops line terminators, so the lines are joined without newlines; a
                // body of "{", a newline and "}" comes back as "{}".
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                inputStream.close();
                return buffer.toString();
            } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                // the redirect target carries the auth result in its query
                String location = connection.getHeaderField("Location");
                // The auth parameters are taken from the Location URL. A null result from
                // parseAuthResponse becomes code 40104 with a generic message.
                Bundle result = SdkUtils.parseAuthResponse(location);
                if (result != null) {
                    String code = result.getString("code", null);
                    String resultState = result.getString("state", null);
                    // A present code means success and is returned as a JSON string such as
                    // {"code":"abc","state":"xyz"}. A null state leaves out the key, because
                    // JSONObject.put with a null value removes the mapping.
                    if (code != null) {
                        JSONObject object = new JSONObject();
                        object.put("code", code)
                                .put("state", resultState);
                        return object.toString();
                    } else {
                        String error = result.getString("errorCode");
                        // Only an errorCode that starts with "400" is passed on as a number, so
                        // "40012" becomes 40012; any other text keeps 40104.
                        int errorCode = 40104;
                        if (error.startsWith("400")) {
                            errorCode = Integer.parseInt(error);
                        }
                        // Bundle.getString returns null for a missing key, so the exception
                        // message can be null.
                        String errorDescription = result.getString("error_description");
                        throw new PalmServerException(errorCode, errorDescription);
                    }
                } else {
                    throw new PalmServerException(40104, "unknown server error");
                }
            } else {
                // Any status other than 200 or the three redirects is read from the error stream,
                // which is null when the body is empty.
                InputStream errorStream = connection.getErrorStream();
                // An empty stream stands in for a null error stream, so the loop reads nothing.
                // The empty body then fails JSON parsing, and the defaults below are kept.
                BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]), Charset.forName("UTF-8")));
                StringBuilder buffer = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                String response = buffer.toString();
                SdkUtils.logger.d("doGet response = " + response);
                String message = "unknown server error";
                // These defaults are used when the body is not JSON or has neither a code field
                // nor a status field.
                int code = responseCode;
                try {
                    JSONObject object = new JSONObject(response);
                    // A "code" field takes precedence over "status": HTTP 401 with {"code":40055}
                    // yields code 40055. A non-numeric value falls back to the HTTP status, and a
                    // missing message becomes an empty string, which replaces the default.
                    if (object.has("code")) {
                        code = object.optInt("code", responseCode);
                        message = object.optString("message");
                    } else if (object.has("status")) {
                        // {"status":500} with no message gives code 500 and an empty message.
                        code = object.optInt("status", responseCode);
                        message = object.optString("message");
                    }
                    // Code 40055 always gets the fixed message "token expired", whatever message
                    // the body contained.
                    if (code == 40055) {
                        message = "token expired";
                    }
                } catch (Exception e) {
                    // body is not JSON: keep the HTTP status and the default message
                }
                throw new PalmServerException(code, message);
            }
        } catch (Exception e) {
            // UnknownHostException is logged by its message only, and PalmServerException is not
            // logged at all; other exceptions get a full stack trace. Every exception is rethrown
            // unchanged.
            if (e instanceof UnknownHostException) {
                SdkUtils.logger.e(e.getMessage());
            } else if (!(e instanceof PalmServerException)) {
                SdkUtils.logger.e(Log.getStackTraceString(e));
            }
            throw e;
        } finally {
            // Runs on every path, including returns, so each call releases its connection. The
            // connection is still null only when creating the URL or opening the connection
            // failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Picks the host from PalmConstants.SERVER_MODE. SERVER_DEV, SERVER_TEST and SERVER_PRE select
     * the dev, test and pre hosts; any other value keeps the online one. The returned value is whatever GslbSdk.getDomain
     * gives for that host.
     */
    public String getBaseUrl() {
        String url = "https://account.service.example";
        if (serverMode == PalmID.SERVER_DEV) {
            url = "https://dev-account.service.example";
        } else if (serverMode == PalmID.SERVER_TEST) {
            url = "https://test-account.service.example";
        } else if (serverMode == PalmID.SERVER_PRE) {
            url = "https://pre-account.service.example";
        }
        url = GslbSdk.getDomain(url, true);
        return url;
    }

    /**
     * Handles the status the same way as doGet, but it uses the url exactly as given and sends
     * params in the request body instead of the query string.
     */
    public final String doPost(String url, Map<String, String> headers,
                               Map<String, Object> params) throws Exception {
        HttpURLConnection connection = null;
        try {
            SdkUtils.logger.d("doPost url = " + url);
            URL tempUrl = new URL(url);
            connection = (HttpURLConnection) tempUrl.openConnection();
            if (connection instanceof HttpsURLConnection) {
                if (sslSocketFactory == null) {
                    SSLContext context = SslConfig.createSslContext();
                    if (context != null) {
                        sslSocketFactory = context.getSocketFactory();
                    }
                }
                if (sslSocketFactory != null) {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
                    ((HttpsURLConnection) connection).setHostnameVerifier(SslConfig.hostnameVerifier);
                }
            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("accept", "*/*");
            connection.setInstanceFollowRedirects(false);

            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (TextUtils.isEmpty(entry.getKey())) {
                        continue;
                    }
                    if (TextUtils.isEmpty(entry.getValue())) {
                        continue;
                    }
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            connection.setRequestMethod("POST");
            connection.setReadTimeout(30 * 1000);
            connection.setConnectTimeout(30 * 1000);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // Pairs are joined in the map's iteration order, with each key and value added through
            // String.valueOf. For example, {a=1, b=2} gives "a=1&b=2", and a null value is written
            // as "null". A null params map sends an empty body.
            StringBuilder formData = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // An empty builder marks the first pair, so that pair gets no leading '&'.
                    if (formData.length() == 0) {
                        formData.append(entry.getKey()).append("=").append(entry.getValue());
                    } else {
                        formData.append("&").append(entry.getKey()).append("=").append(entry.getValue());
                    }
                }
            }
            SdkUtils.logger.d("doPost formData = " + formData.toString());

            // The body must be written before getResponseCode, because getResponseCode sends the
            // request and the output stream cannot be obtained after that.
            PrintWriter writer = new PrintWriter(connection.getOutputStream());
            writer.write(formData.toString());
            writer.flush();
            writer.close();

            // The branches below have the same outcomes as doGet: a 200 returns the body, a 301,
            // 302 or 303 is decoded from Location, and any other status throws PalmServerException
            // built from the error body.
            int responseCode = connection.getResponseCode();
            SdkUtils.logger.d("doPost responseCode = " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream, Charset.forName("UTF-8")));
                StringBuilder buffer = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                inputStream.close();
                return buffer.toString();
            } else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
                // the redirect target carries the auth result in its query
                String location = connection.getHeaderField("Location");
                Bundle result = SdkUtils.parseAuthResponse(location);
                if (result != null) {
                    String code = result.getString("code", null);
                    String resultState = result.getString("state", null);
                    if (code != null) {
                        JSONObject object = new JSONObject();
                        object.put("code", code)
                                .put("state", resultState);
                        return object.toString();
                    } else {
                        String error = result.getString("errorCode");
                        int errorCode = 40104;
                        // Only an errorCode that starts with "400" is parsed; anything else stays
                        // 40104.
                        if (error.startsWith("400")) {
                            errorCode = Integer.parseInt(error);
                        }
                        String errorDescription = result.getString("error_description");
                        throw new PalmServerException(errorCode, errorDescription);
                    }
                } else {
                    throw new PalmServerException(40104, "unknown server error");
                }
            } else {
                InputStream errorStream = connection.getErrorStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]), Charset.forName("UTF-8")));
                StringBuilder buffer = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                String response = buffer.toString();
                SdkUtils.logger.d("doPost response = " + response);
                String message = "unknown server error";
                int code = responseCode;
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.has("code")) {
                        code = object.optInt("code", responseCode);
                        message = object.optString("message");
                    } else if (object.has("status")) {
                        code = object.optInt("status", responseCode);
                        message = object.optString("message");
                    }
                    // Code 40055 gets the fixed message "token expired".
                    if (code == 40055) {
                        message = "token expired";
                    }
                } catch (Exception e) {
                    // body is not JSON: keep the HTTP status and the default message
                }
                throw new PalmServerException(code, message);
            }
        } catch (Exception e) {
            if (e instanceof UnknownHostException) {
                SdkUtils.logger.e(e.getMessage());
            } else if (!(e instanceof PalmServerException)) {
                SdkUtils.logger.e(Log.getStackTraceString(e));
            }
            throw e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
