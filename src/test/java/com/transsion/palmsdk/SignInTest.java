/*
 * Drives sign-in and status requests against PalmAuthService running in-process under Robolectric,
 * with AccountApp as the account provider whose logged flag chooses the path. setUp resets the
 * manager singleton and routes bindService for the service's component to the service's own
 * binder, so PalmID.authorize reaches it. The authorize tests read the screen intent the service
 * starts, answer it through the request found by its "auth_request" id, and check what the
 * listener records. The other calls go straight at the binder, through the AIDL proxy or a
 * hand-built transaction, and their answers are read from the response binder's recorder.
 */
package com.transsion.palmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.transsion.palmsdk.account.XNManager;
import com.transsion.palmsdk.auth.IPalmAuthResponse;
import com.transsion.palmsdk.auth.IPalmAuthService;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.auth.PalmAuthService;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.palmsdk.data.PalmAuthResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Jobs 2, 7 and 8: sign in and status through the account app's PalmAuthService. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AccountApp accounts = new AccountApp();
    /**
     * Records what the SDK hands to the authorize caller; each test reads it in order with next().
     */
    private final AccountApp.Recorder<Object> listener = new AccountApp.Recorder<>();
    /**
     * The component the SDK binds to; setUp maps a bind to this component onto the in-process
     * service binder.
     */
    private final ComponentName component = new ComponentName("tech.palm.id", PalmAuthService.class.getName());
    private IBinder binder;
    /** The answers that the service's binder gives to a response binder of the test's own. */
    private final AccountApp.Recorder<Object> responses = new AccountApp.Recorder<>();
    /**
     * Passed as the callback in direct binder calls, so each answer the service sends lands in
     * responses in order.
     */
    private final IPalmAuthResponse.Stub response = new IPalmAuthResponse.Stub() {
        @Override
        public void onCancel() {
            responses.onCancel();
        }

        @Override
        public void onResult(Bundle bundle) {
            responses.onSuccess((Object) bundle);
        }
    };

    @Before
    public void setUp() throws Exception {
        // the manager keeps the first application it was given; each test has a new one
        Field manager = PalmAuthManager.class.getDeclaredField("sPalmAuthManager");
        manager.setAccessible(true);
        manager.set(null, null);
        // Must be set before the service handles a request, since the service asks this provider
        // whether an account is signed in.
        XNManager.getInstance().setAccountProvider(accounts);
        // setupService creates the service, and onBind gives the binder that both the SDK's bind
        // and the direct calls reach.
        binder = Robolectric.setupService(PalmAuthService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, binder);
    }

    private void authorize(boolean showPrevLogin) {
        PalmID.createInstance(app, new PalmAuthParam(app, showPrevLogin)).authorize(app, listener);
        // Runs the work that authorize posted to the main looper, so the bind and the screen start
        // can happen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextScreen() throws InterruptedException {
        // Waits because the screen may start after authorize returns; 200 polls of 50 ms each give
        // up after about 10 seconds.
        for (int i = 0; i < 200; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(50);
        }
        throw new AssertionError("no screen started");
    }

    private PalmAuthManager manager() {
        // After setUp clears the singleton, the first call in a test ties the manager to this
        // test's application.
        return PalmAuthManager.getInstance(app);
    }

    @Test
    public void signedInAuthorizeStartsTheAuthScreenWhoseResultReachesTheListener() throws Exception {
        accounts.logged = true;
        authorize(false);

        Intent screen = nextScreen();
        assertEquals("intent.action.PALM_ID_AUTH", screen.getAction());
        Bundle result = new Bundle();
        result.putString("token_info", "{\"access_token\":\"at-7\",\"refresh_token\":\"rt-7\",\"open_id\":\"open-7\"}");
        result.putString("user_info", "{\"nickName\":\"Ann\",\"userName\":\"ann01\"}");
        // Plays the auth screen: the request named by the intent's extra gets the result bundle,
        // which the SDK parses into the listener's PalmAuthResult.
        manager().getAuthRequest(screen.getStringExtra("auth_request")).setResult(result);

        PalmAuthResult answer = (PalmAuthResult) listener.next();
        assertEquals("at-7", answer.getAccessToken());
        assertEquals("open-7", answer.getOpenid());
        assertEquals("Ann", answer.getNickName());
    }

    @Test
    public void authorizeErrorPaths() throws Exception {
        accounts.logged = true;
        // With showPrevLogin true, a signed-in account gets the previous-login screen instead of
        // the auth screen.
        authorize(true);
        Intent prev = nextScreen();
        assertEquals("intent.action.PALM_ID_PREV", prev.getAction());
        manager().getAuthRequest(prev.getStringExtra("auth_request")).onCancel();
        assertEquals("cancel", listener.next());

        accounts.logged = false;
        authorize(false);
        Intent login = nextScreen();
        assertEquals("com.transsion.xuanniao.account.login.view.LoginActivity", login.getComponent().getClassName());
        assertEquals(app.getPackageName(), login.getStringExtra("source"));
        // Even without an account, the request is registered, so the login screen can later report
        // back through it.
        assertNotNull(manager().getAuthRequest(login.getStringExtra("auth_request")));

        IPalmAuthService service = new IPalmAuthService.Stub.Proxy(binder);
        Bundle hostMode = new Bundle();
        hostMode.putParcelable("auth_param", new PalmAuthParam(app, false));
        hostMode.putBoolean("host_mode", true);
        // A call with host_mode set is refused with error 49999 through the response binder.
        service.authorize(hostMode, response);
        assertEquals(49999, ((Bundle) responses.next()).getInt("error_code"));

        // A bundle without auth_param is rejected with error 40101.
        service.authorize(new Bundle(), response);
        Bundle invalid = (Bundle) responses.next();
        assertEquals(40101, invalid.getInt("error_code"));
        assertEquals("invalid arguments", invalid.getString("error_message"));

        // Makes binding to the component fail, so authorize reports an error string starting with
        // 40102 to the listener.
        shadowOf(app).declareComponentUnbindable(component);
        authorize(false);
        assertTrue(((String) listener.next()).startsWith("40102 "));
    }

    @Test
    public void authRequestWithoutResponseParcels() {
        PalmAuthRequest request = new PalmAuthRequest(new PalmAuthParam(app, false), false, null);
        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PalmAuthRequest read = PalmAuthRequest.CREATOR.createFromParcel(parcel);
        assertEquals(request.getAuthRequestId(), read.getAuthRequestId());
        assertEquals(app.getPackageName(), read.getAuthParam().getPkgName());
    }

    private Bundle status(Bundle query) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.transsion.palmsdk.auth.IPalmAuthService");
        // A 1 before a parcelable marks it as present, as AIDL-generated stubs expect.
        data.writeInt(1);
        query.writeToParcel(data, 0);
        data.writeStrongBinder(response);
        data.setDataPosition(0);
        // Transaction 2 is the service's status call; the answer comes back through the response
        // binder, not through reply.
        binder.transact(2, data, reply, 0);
        reply.setDataPosition(0);
        // Rethrows any exception the service wrote into the reply, so a failing call fails the
        // test.
        reply.readException();
        return (Bundle) responses.next();
    }

    @Test
    public void statusTransactionGivesUserInfoOrStatus() throws Exception {
        Bundle query = new Bundle();
        query.putParcelable("auth_param", new PalmAuthParam(app, false));

        accounts.logged = true;
        Bundle signedIn = status(query);
        // JSONObject writes each slash in the avatar URL as "\/", so the expected text carries
        // that escape.
        assertEquals("{\"nickName\":\"Ann\",\"userName\":\"ann01\",\"avatarUrl\":\"http:\\/\\/a\\/ann.png\"}",
                signedIn.getString("user_info"));
        assertEquals(String.valueOf("xn-42".hashCode()), signedIn.getString("logged_id"));

        accounts.logged = false;
        assertEquals(-102, status(query).getInt("status"));
        // Without auth_param the status is -109, while a signed-out account gives -102.
        assertEquals(-109, status(new Bundle()).getInt("status"));
    }
}
