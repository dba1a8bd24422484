/*
 * Runs each SDK job once, in order, inside Robolectric and prints a labelled result for each;
 * nothing is asserted beyond each answer arriving. The first block wires the device and host: the
 * account server and the system property that points at it, the PalmAuthService binder and an
 * advertising-id service for their bind intents, the store package, a signature for the app, a SIM
 * operator, and a logged-in AccountApp as XNManager's AccountProvider. The jobs that follow depend
 * on that setup, so it must come first. They then drive PalmID, answered through
 * AccountApp.Recorder queues, the auth binder directly, the content provider, and the SdkUtils
 * helpers.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.TelephonyManager;

import app.sdk.AdIdFetcher;
import app.sdk.SdkUtils;
import app.sdk.SdkUtilsTest;

import com.transsion.palmsdk.AccountApp;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.palmsdk.auth.IPalmAuthResponse;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.auth.PalmAuthService;
import com.transsion.palmsdk.data.PalmTokenInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.AccountServer;
import standin.AdvertisingIdService;

/**
 * Starts every job once in its host, Robolectric, and prints what each gives. The example plays
 * the host's part (the bound service, the advertising-id service, the store package, the account
 * server) and the account app's (its AccountProvider and its screen), through AccountApp.
 */
@RunWith(RobolectricTestRunner.class)
public class PalmIdExample {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // The server is started before the property is set so that its base URL exists, and it is
        // stopped only after the last job; the property is what the client reads for the server's
        // address, as ServerCallsTest's bare-server case shows.
        AccountServer server = AccountServer.start();
        System.setProperty("gslb.account.service.example", server.baseUrl());
        ComponentName authService = new ComponentName("tech.palm.id", PalmAuthService.class.getName());
        // The service's binder is kept because job 8 transacts on it directly; registering it for
        // the explicit component means authorize's bindService, which names the same component, is
        // handed this binder.
        IBinder authBinder = Robolectric.setupService(PalmAuthService.class).onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(authService), authService, authBinder);
        // Binding the advertising-id action is answered by an AdvertisingIdService holding a fixed
        // id; job 11 prints that id, and job 10 reads it too.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"),
                new AdvertisingIdService("38400000-8cf0-11bd-b23e-10b96e40000d", false));
        // SdkUtilsTest shows that without the store package the advertising-id fetch fails with
        // NameNotFoundException, so the package is installed before jobs 10 and 11.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        // Job 12 hashes the app's first signature; SdkUtilsTest shows the hash is null when the
        // package has none.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f00")};
        // Job 10 takes its mcc from the first three digits of the operator, so "62130" gives
        // "621".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("62130");
        AccountApp accounts = new AccountApp();
        // With logged set, the provider's status query in job 9 answers "1" instead of "0", as
        // PalmAccProviderTest shows.
        accounts.logged = true;
        XNManager.getInstance().setAccountProvider(accounts);

        // createInstance registers the instance that instance(app) returns from then on, which the
        // printed comparison shows as true.
        PalmID palmId = PalmID.createInstance(app, new PalmAuthParam(app, false));
        print("1 initialise", palmId.getClass().getSimpleName() + ", instance is the same: "
                + (PalmID.instance(app) == palmId) + ", package " + palmId.getAuthParam().getPkgName());

        AccountApp.Recorder<String> listener = new AccountApp.Recorder<>();
        // Idling the main looper delivers the bind; the loop then polls every 20 ms, without a
        // time limit, until the bound service has started the account screen.
        palmId.authorize(app, listener);
        shadowOf(Looper.getMainLooper()).idle();
        Intent screen = null;
        while (screen == null) {
            Thread.sleep(20);
            screen = shadowOf(app).getNextStartedActivity();
        }
        // The bundle is the account screen's answer: token_info and user_info as JSON strings,
        // under the same keys that parseIntent reads in PalmIdTest.
        Bundle result = new Bundle();
        result.putString("token_info", "{\"access_token\":\"at-123\",\"refresh_token\":\"rt-123\",\"open_id\":\"open-1\"}");
        result.putString("user_info", "{\"nickName\":\"Ann\",\"userName\":\"ann01\"}");
        // The screen's intent carries the request's key under "auth_request"; setting a result on
        // that request in PalmAuthManager completes authorize, and listener.next then waits up to
        // 20 seconds for the answer.
        PalmAuthManager.getInstance(app).getAuthRequest(screen.getStringExtra("auth_request")).setResult(result);
        print("2 sign in (7: the authorize transaction)", screen.getAction() + " -> " + listener.next());

        // A token_info with auth_code in place of access_token gives a PalmAuthResult with the
        // code set and no access token, as PalmIdTest checks.
        PalmID.parseIntent(new Intent().putExtra("token_info", "{\"auth_code\":\"code-9\",\"open_id\":\"open-1\"}"), listener);
        print("3 parseIntent", listener.next());

        // Null args reach the server as a GET and non-null args as a POST, as ServerCallsTest
        // shows; the answer is the server's body string.
        palmId.callOpenApi("user", "profile", null, listener);
        print("4 callOpenApi GET", listener.next());
        palmId.callOpenApi("user", "profile", Collections.singletonMap("lang", "en"), listener);
        print("4 callOpenApi POST", listener.next());

        AccountApp.Recorder<PalmTokenInfo> tokens = new AccountApp.Recorder<>();
        palmId.refreshToken("rt-123", tokens);
        print("5 refreshToken", ((PalmTokenInfo) tokens.next()).toJson());

        AccountApp.Recorder<Boolean> logout = new AccountApp.Recorder<>();
        // Logout expires "rt-123" on the server, so a later refresh with it would fail with 40055
        // (see ServerCallsTest); no job after this uses it.
        palmId.logout("open-1", "rt-123", logout);
        print("6 logout", logout.next());

        AccountApp.Recorder<Bundle> status = new AccountApp.Recorder<>();
        // The transaction is built by hand in the order the service reads it: the interface token,
        // the marker 1 for a non-null Bundle followed by the Bundle, then the response binder that
        // takes the answer.
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.transsion.palmsdk.auth.IPalmAuthService");
        Bundle query = new Bundle();
        query.putParcelable("auth_param", palmId.getAuthParam());
        data.writeInt(1);
        query.writeToParcel(data, 0);
        data.writeStrongBinder(new IPalmAuthResponse.Stub() {
            @Override
            public void onCancel() {
                status.onCancel();
            }

            @Override
            public void onResult(Bundle bundle) {
                status.onSuccess(bundle);
            }
        });
        // The position is rewound to 0 so the service reads from the start; otherwise reading
        // would begin after the last value written.
        data.setDataPosition(0);
        // Flag 0 makes the call synchronous; the reply parcel is never read, because the answer
        // comes back through the response binder into status.
        authBinder.transact(2, data, Parcel.obtain(), 0);
        Bundle answer = (Bundle) status.next();
        print("8 status", answer.getString("user_info") + " logged_id=" + answer.getString("logged_id"));

        // A "token" insert hands the tokens to the AccountProvider's setToken, so the "token"
        // query below gives "at-456"; a "linked" insert is kept in the "hap_store" preferences,
        // printed last.
        String provider = "content://com.transsion.palmsdk.PalmAccProvider/";
        ContentValues token = new ContentValues();
        token.put("aToken", "at-456");
        token.put("rToken", "rt-456");
        app.getContentResolver().insert(Uri.parse(provider + "token"), token);
        ContentValues linked = new ContentValues();
        linked.put("linkedPkg", "com.example.game");
        linked.put("linkedId", "42");
        app.getContentResolver().insert(Uri.parse(provider + "linked"), linked);
        // Each path's cursor is read at its first row and first column.
        for (String path : new String[]{"status", "token", "profile"}) {
            try (Cursor cursor = app.getContentResolver().query(Uri.parse(provider + path), null, null, null, null)) {
                cursor.moveToFirst();
                print("9 provider " + path, cursor.getString(0));
            }
        }
        print("9 provider linked", app.getSharedPreferences("hap_store", 0).getAll());

        // The two jobs that bind the advertising-id service go through onWorker, because the fetch
        // refuses the main thread while the main looper must keep being idled to deliver the
        // connection.
        print("10 collectDeviceParams", SdkUtilsTest.onWorker(() -> SdkUtils.collectDeviceParams(app)));
        print("11 getAdvertisingIdInfo", SdkUtilsTest.onWorker(() -> AdIdFetcher.getAdvertisingIdInfo(app)).advertisingId);
        // Jobs 12 and 13 need no service binding and run on the test thread.
        print("12 getSignatureHash", SdkUtils.getSignatureHash(app, "SHA-256"));
        print("13 isNetworkAvailable", SdkUtils.isNetworkAvailable(app));
        server.stop();
    }

    private static void print(String job, Object result) {
        System.out.println(job + ": " + result);
    }
}
