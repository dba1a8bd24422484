// Stand-in for the account server, a sign-in service that is not rebuilt: an HTTP server on
// 127.0.0.1 and a free port that answers from what each request carries. Whoever uses it starts
// and stops it, and points the client at baseUrl() through GslbSdk's setting.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

    private final HttpServer server;
    /** Refresh tokens that expire-token has ended. */
    private final Set<String> expired = ConcurrentHashMap.newKeySet();

    private AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static AccountServer start() throws IOException {
        AccountServer accountServer = new AccountServer();
        accountServer.server.start();
        return accountServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params;
            try {
                params = parseForm(exchange.getRequestURI().getRawQuery());
                params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (IllegalArgumentException e) {
                send(exchange, 400, "malformed form data");
                return;
            }
            String refreshToken = params.get("refresh_token");
            if (path.equals("/client/token")) {
                if (refreshToken == null || refreshToken.isEmpty()) {
                    send(exchange, 400, new JSONObject().put("code", 40001).put("message", "refresh_token required").toString());
                } else if (expired.contains(refreshToken)) {
                    send(exchange, 401, new JSONObject().put("code", 40055).toString());
                } else {
                    send(exchange, 200, new JSONObject()
                            .put("access_token", UUID.randomUUID().toString())
                            .put("refresh_token", refreshToken)
                            .put("expires_in", 7200)
                            .put("open_id", "open-" + Integer.toHexString(refreshToken.hashCode()))
                            .toString());
                }
            } else if (path.equals("/openapi/user/expire-token")) {
                if (refreshToken != null) {
                    expired.add(refreshToken);
                }
                send(exchange, 200, "{}");
            } else if (path.startsWith("/openapi/") && params.containsKey("redirect_uri")) {
                String state = params.get("state");
                String query = state != null
                        ? "code=" + UUID.randomUUID() + "&state=" + URLEncoder.encode(state, "UTF-8")
                        : "error=invalid_request&errorCode=40012&error_description=state+required";
                exchange.getResponseHeaders().set("Location", params.get("redirect_uri") + "?" + query);
                exchange.sendResponseHeaders(302, -1);
            } else if (path.startsWith("/openapi/")) {
                send(exchange, 200, new JSONObject()
                        .put("path", path)
                        .put("method", exchange.getRequestMethod())
                        .put("params", new JSONObject(params))
                        .toString());
            } else {
                send(exchange, 404, "not found");
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
