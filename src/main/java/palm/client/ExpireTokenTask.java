/*
 * Sends a GET to the expire-token path on the base URL from PalmHttpClient.getBaseUrl, with the
 * caller's headers and query parameters. It passes the raw response body, or an error code and
 * message, to the callback on whatever thread runs the task.
 */
package palm.client;

import com.transsion.palmsdk.exception.PalmServerException;

import java.util.Map;

public class ExpireTokenTask implements Runnable {

    public final PalmHttpClient client;
    public final Map<String, String> headers;
    public final Map<String, Object> params;
    public final ResultCallback callback;

    public ExpireTokenTask(PalmHttpClient client,
                           Map<String, String> headers,
                           Map<String, Object> params,
                           ResultCallback callback) {
        this.client = client;
        this.headers = headers;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            String url = client.getBaseUrl() + "/openapi/user/expire-token";
            String response = PalmHttpClient.doGet(client, url, headers, params);
            if (callback != null) {
                callback.onSuccess(response);
            }
        } catch (Exception e) {
            // With no callback, both success and failure results are dropped.
            if (callback == null) {
                return;
            }
            if (e instanceof PalmServerException) {
                PalmServerException exception = (PalmServerException) e;
                callback.onFailure(exception.errorCode, exception.errorMessage);
            } else {
                // -1 reports any exception other than PalmServerException, such as an I/O error,
                // together with that exception's message.
                callback.onFailure(-1, e.getMessage());
            }
        }
    }

}
