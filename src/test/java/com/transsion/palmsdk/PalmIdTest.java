/*
 * Checks PalmID's static entry points. The first case shows that before createInstance, instance
 * gives an UninitializedPalmID with no param whose authorize and logout give no answer, and that
 * createInstance then gives a PalmIdClient that instance returns afterwards, holding the same
 * param object. The second case passes five intents to parseIntent and checks the single answer
 * each one gives: a token result, an auth-code result, a cancel for error code 30000, a failure
 * carrying the intent's code and message, and "0 null" for an intent with no extras.
 */
package com.transsion.palmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.transsion.palmsdk.data.PalmAuthResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 3: initialise, and read a result intent. */
@RunWith(RobolectricTestRunner.class)
public class PalmIdTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void createInstanceThenInstanceGivesTheClientWithItsParam() {
        PalmID none = PalmID.instance(app);
        assertTrue(none instanceof UninitializedPalmID);
        assertNull(none.getAuthParam());
        AccountApp.Recorder<Boolean> listener = new AccountApp.Recorder<>();
        none.authorize(app, listener);
        none.logout("open-1", "rt-1", listener);
        // Checked right after the calls, so this shows only that no answer came while they ran.
        assertTrue(listener.answers.isEmpty());

        PalmAuthParam param = new PalmAuthParam(app, true);
        PalmID created = PalmID.createInstance(app, param);

        assertTrue(created instanceof PalmIdClient);
        assertSame(created, PalmID.instance(app));
        // The instance holds the very object that was passed in, not a copy.
        assertSame(param, PalmID.instance(app).getAuthParam());
        assertEquals(app.getPackageName(), created.getAuthParam().getPkgName());
    }

    private static Object parse(Intent intent) throws InterruptedException {
        AccountApp.Recorder<Object> recorder = new AccountApp.Recorder<>();
        PalmID.parseIntent(intent, recorder);
        Object answer = recorder.next();
        // Checked right after the first answer, so this shows only that no second answer had been
        // queued by then.
        assertTrue(recorder.answers.isEmpty());
        return answer;
    }

    @Test
    public void parseIntentGivesTokenAuthCodeCancelOrFailure() throws Exception {
        PalmAuthResult token = (PalmAuthResult) parse(new Intent()
                .putExtra("token_info", "{\"access_token\":\"at1\",\"refresh_token\":\"rt1\",\"open_id\":\"o1\"}")
                .putExtra("user_info", "{\"nickName\":\"Ann\",\"userName\":\"ann\"}"));
        assertEquals("at1", token.getAccessToken());
        assertEquals("rt1", token.getRefreshToken());
        assertEquals("o1", token.getOpenid());
        assertEquals("Ann", token.getNickName());
        // A token result has no auth code, and an auth-code result has no access token.
        assertNull(token.getAuthCode());

        PalmAuthResult code = (PalmAuthResult) parse(new Intent()
                .putExtra("token_info", "{\"auth_code\":\"c1\",\"open_id\":\"o2\"}"));
        assertEquals("c1", code.getAuthCode());
        assertEquals("o2", code.getOpenid());
        assertNull(code.getAccessToken());

        // Error code 30000 is answered as a cancel; any other code as a failure with the intent's
        // message.
        assertEquals("cancel", parse(new Intent().putExtra("error_code", 30000)));
        assertEquals("40105 palm id not login", parse(new Intent()
                .putExtra("error_code", 40105).putExtra("error_message", "palm id not login")));
        // With no extras, the failure carries code 0 and a null message, recorded as "0 null".
        assertEquals("0 null", parse(new Intent()));
    }
}
