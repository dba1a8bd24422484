/*
 * Sends one request to a path on the base URL and passes the raw response string to the callback.
 * Whether form data is present decides between GET and POST.
 */
package palm.client;

import com.transsion.palmsdk.exception.PalmServerException;

import java.util.Map;

public class RequestTask implements Runnable {

    public final PalmHttpClient client;
    public final String path;
    public final Map<String, String> headers;
    public final Map<String, Object> formData;
    public final ResultCallback callback;

    public RequestTask(PalmHttpClient client,
                       Map<String, Object> formData,
                       String path,
                       Map<String, String> headers,
                       ResultCallback callback) {
        this.client = client;
        this.formData = formData;
        this.path = path;
        this.headers = headers;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            String url = client.getBaseUrl() + path;
            String response;
            // A null or empty formData sends a GET with no query parameters. Any entries switch to
            // a POST with those entries as the form body, so {name=a} posts "name=a".
            if (formData == null || formData.size() == 0) {
                response = PalmHttpClient.doGet(client, url, headers, null);
            } else {
                response = client.doPost(url, headers, formData);
            }
            callback.onSuccess(response);
        } catch (Exception e) {
            if (e instanceof PalmServerException) {
                PalmServerException exception = (PalmServerException) e;
                callback.onFailure(exception.errorCode, exception.errorMessage);
            } else {
                // Exceptions other than PalmServerException are reported as 40103 with the
                // exception's message, which can be null.
                callback.onFailure(40103, e.getMessage());
            }
        }
    }

}
