/*
 * Fetches a token with a GET to /client/token, sending params as the query string and no extra
 * headers. It wraps the response body in a PalmTokenInfo before passing it to the callback.
 */
package palm.client;

import com.transsion.palmsdk.data.PalmTokenInfo;
import com.transsion.palmsdk.exception.PalmServerException;

import java.util.Map;

public class TokenTask implements Runnable {

    public final PalmHttpClient client;
    public final Map<String, Object> params;
    public final ResultCallback callback;

    public TokenTask(PalmHttpClient client,
                     Map<String, Object> params,
                     ResultCallback callback) {
        this.client = client;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            String url = client.getBaseUrl() + "/client/token";
            String response = PalmHttpClient.doGet(client, url, null, params);
            // PalmTokenInfo is built inside the try, so an exception from its constructor reaches
            // onFailure instead of onSuccess.
            callback.onSuccess(new PalmTokenInfo(response));
        } catch (Exception e) {
            if (e instanceof PalmServerException) {
                PalmServerException exception = (PalmServerException) e;
                callback.onFailure(exception.errorCode, exception.errorMessage);
            } else {
                // Failures other than PalmServerException are reported as 40103.
                callback.onFailure(40103, e.getMessage());
            }
        }
    }

}
