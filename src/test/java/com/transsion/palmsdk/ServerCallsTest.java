/*
 * Runs the three server calls over HTTP against a local AccountServer. setUp starts a new server
 * for each test, points the gslb.account.service.example property at its base URL and creates a
 * new PalmID; tearDown stops the server and clears the property. The helpers wrap each call in a
 * Recorder and wait for one answer, either the success value or a "code message" string, so each
 * assertion compares a single object. The cases cover GET versus POST, redirect and error answers,
 * an error status without a body, token refresh including a stopped server, and logout expiring a
 * token.
 */
package com.transsion.palmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.transsion.palmsdk.data.PalmTokenInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import standin.AccountServer;

/** Jobs 4, 5 and 6: open API calls, token refresh and logout against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    private AccountServer server;
    private PalmID palmId;

    @Before
    public void setUp() throws Exception {
        server = AccountServer.start();
        // The client takes the server's address from this property, which the bare-server case
        // proves by pointing it elsewhere.
        System.setProperty("gslb.account.service.example", server.baseUrl());
        palmId = PalmID.createInstance(RuntimeEnvironment.getApplication(),
                new PalmAuthParam(RuntimeEnvironment.getApplication(), false));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("gslb.account.service.example");
    }

    private Object callOpenApi(Map<String, Object> args) throws InterruptedException {
        AccountApp.Recorder<String> listener = new AccountApp.Recorder<>();
        palmId.callOpenApi("user", "profile", args, listener);
        return listener.next();
    }

    private Object refresh(String refreshToken) throws InterruptedException {
        AccountApp.Recorder<PalmTokenInfo> listener = new AccountApp.Recorder<>();
        palmId.refreshToken(refreshToken, listener);
        return listener.next();
    }

    @Test
    public void callOpenApiGetsWithoutArgsAndPostsWithThem() throws Exception {
        // The server echoes the request's path, method and params as JSON, which the assertions
        // read.
        JSONObject get = new JSONObject((String) callOpenApi(null));
        assertEquals("/openapi/user/profile", get.getString("path"));
        assertEquals("GET", get.getString("method"));

        Map<String, Object> args = new HashMap<>();
        args.put("name", "ann");
        JSONObject post = new JSONObject((String) callOpenApi(args));
        assertEquals("POST", post.getString("method"));
        assertEquals("ann", post.getJSONObject("params").getString("name"));
    }

    @Test
    public void callOpenApiRedirectsAndErrors() throws Exception {
        Map<String, Object> args = new HashMap<>();
        // With redirect_uri and state the answer carries the state back and a non-empty code; once
        // state is removed, the server refuses with 40012.
        args.put("redirect_uri", "http://app.example/cb");
        args.put("state", "s1");
        JSONObject redirect = new JSONObject((String) callOpenApi(args));
        assertEquals("s1", redirect.getString("state"));
        assertFalse(redirect.getString("code").isEmpty());

        args.remove("state");
        assertEquals("40012 state required", callOpenApi(args));

        args.clear();
        // "%zz" is not a valid percent escape; the answer is the HTTP status 400 with the message
        // "unknown server error", the same form as in the bodiless 503 case.
        args.put("q", "%zz");
        assertEquals("400 unknown server error", callOpenApi(args));
    }

    @Test
    public void callOpenApiGivesTheStatusOfAnErrorWithoutBody() throws Exception {
        // Port 0 lets the system choose a free port, and length -1 sends the 503 with no body at
        // all.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        bare.start();
        // The property now points at the bare server for the rest of this test; tearDown clears
        // it.
        System.setProperty("gslb.account.service.example", "http://127.0.0.1:" + bare.getAddress().getPort());
        try {
            assertEquals("503 unknown server error", callOpenApi(null));
            // A GET and a POST both report the bare status as their code.
            assertEquals("503 unknown server error", callOpenApi(Map.of("lang", "en")));
        } finally {
            bare.stop(0);
        }
    }

    @Test
    public void refreshTokenGivesTokenInfoOrTheServersError() throws Exception {
        PalmTokenInfo token = (PalmTokenInfo) refresh("rt-9");
        assertFalse(token.access_token.isEmpty());
        assertEquals("rt-9", token.refresh_token);
        // The server answers expires_in 7200 and an openid of "open-" followed by the refresh
        // token's hashCode in hex.
        assertEquals(7200, token.expires_in);
        assertEquals("open-" + Integer.toHexString("rt-9".hashCode()), token.openid);

        assertEquals("40001 refresh_token required", refresh(""));

        // With the server stopped the request cannot connect; the message varies, so only the code
        // 40103 is checked.
        server.stop();
        assertTrue(((String) refresh("rt-9")).startsWith("40103 "));
    }

    @Test
    public void logoutExpiresTheRefreshToken() throws Exception {
        AccountApp.Recorder<Boolean> listener = new AccountApp.Recorder<>();
        palmId.logout("open-5", "rt-5", listener);
        assertEquals(true, listener.next());
        // After logout the same refresh token is refused as expired.
        assertEquals("40055 token expired", refresh("rt-5"));
    }
}
