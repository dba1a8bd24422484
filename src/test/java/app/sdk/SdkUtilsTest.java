/*
 * Checks the four device helpers under Robolectric. setUp gives each test a device with the store
 * package and an advertising-id service that answers the ad-id action with "ad-id-1". onWorker
 * runs a call on a new thread while the test thread idles the main looper, because
 * getAdvertisingIdInfo refuses the main thread yet its service connection is delivered on the main
 * looper; PalmIdExample reuses it. The cases then change one input at a time (unbindable action,
 * deleted store package, empty SIM operator, missing signatures, no active network) and check the
 * result that follows.
 */
package app.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import standin.AdvertisingIdService;

/** Jobs 10 to 13: device parameters, advertising id, signing certificate hash, network check. */
@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {

    /**
     * The same action registers the service in setUp and later makes it unbindable, so the two
     * must match.
     */
    private static final String AD_ID_ACTION = "com.google.android.gms.ads.identifier.service.START";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the device has the store package and the advertising-id service
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AD_ID_ACTION).setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"),
                new AdvertisingIdService("ad-id-1", false));
    }

    /** Runs the call on a worker thread while the main looper delivers the service connection. */
    public static <T> T onWorker(Callable<T> call) throws Exception {
        // The FutureTask captures either the call's result or its exception for the test thread.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // Idles every 10 ms until the worker finishes; there is no timeout, so a call that never
        // returns hangs the test.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        try {
            return task.get();
        } catch (ExecutionException e) {
            // The cause is unwrapped so callers see the call's own exception class, which
            // assertFetchThrows compares; the cast assumes the cause is an Exception.
            throw (Exception) e.getCause();
        }
    }

    @Test
    public void getAdvertisingIdInfoReadsTheServiceOnAWorkerThread() throws Exception {
        assertEquals("ad-id-1", onWorker(() -> AdIdFetcher.getAdvertisingIdInfo(app)).advertisingId);
    }

    /**
     * fail throws AssertionError, which is an Error and not an Exception, so it escapes the catch;
     * only an exception from the fetch reaches the class check.
     */
    private void assertFetchThrows(Class<? extends Exception> expected) throws Exception {
        try {
            onWorker(() -> AdIdFetcher.getAdvertisingIdInfo(app));
            fail("expected " + expected.getSimpleName());
        } catch (Exception e) {
            assertEquals(expected, e.getClass());
        }
    }

    @Test
    public void getAdvertisingIdInfoRefusesTheMainThreadAMissingStoreAndARefusedBind() throws Exception {
        try {
            // Called directly on the test thread, which is the main thread here, so the fetch
            // throws IllegalStateException.
            AdIdFetcher.getAdvertisingIdInfo(app);
            fail("the main thread must be refused");
        } catch (IllegalStateException expected) {
        }

        // Order matters: with the store still installed, an unbindable action gives IOException;
        // once the store is also deleted, the answer is NameNotFoundException, so the store is
        // checked before the bind.
        shadowOf(app).declareActionUnbindable(AD_ID_ACTION);
        assertFetchThrows(IOException.class);

        shadowOf(app.getPackageManager()).deletePackage("com.android.vending");
        assertFetchThrows(PackageManager.NameNotFoundException.class);
    }

    @Test
    public void collectDeviceParamsReadsTheDevice() throws Exception {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // "62130" gives mcc "621", its first three characters.
        shadowOf(telephony).setSimOperator("62130");

        Map<String, Object> params = onWorker(() -> SdkUtils.collectDeviceParams(app));
        assertEquals("621", params.get("mcc"));
        assertEquals("1.0.0", params.get("appVersion"));
        assertEquals(Build.BRAND, params.get("brand"));
        assertEquals(Locale.getDefault().getLanguage(), params.get("language"));
        assertEquals("ad-id-1", params.get("gaid"));

        // With an empty operator mcc becomes ""; this call runs on the main thread, where the
        // ad-id fetch is refused, and the result simply has no gaid key instead of throwing.
        shadowOf(telephony).setSimOperator("");
        params = SdkUtils.collectDeviceParams(app);
        assertEquals("", params.get("mcc"));
        assertFalse(params.containsKey("gaid"));
    }

    @Test
    public void getSignatureHashDigestsTheFirstSignature() throws Exception {
        // The app has no signatures yet, so the hash is null.
        assertNull(SdkUtils.getSignatureHash(app, "SHA-256"));

        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // With two signatures, the expected value is the SHA-256 digest of the first only, written
        // as 64 uppercase hex digits.
        own.signatures = new Signature[]{new Signature("0a1b2c"), new Signature("ffff")};
        assertEquals("B63583A8B6ED961A6F72693D571F88278FB762E29A9EC6CA139A562B784913E0",
                SdkUtils.getSignatureHash(app, "SHA-256"));
    }

    @Test
    public void isNetworkAvailableOnWifiOnly() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The capabilities carry the Wi-Fi transport only, attached to the active network.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        assertTrue(SdkUtils.isNetworkAvailable(app));

        // With no active network info the answer is false, even though Wi-Fi capabilities were set
        // before.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(SdkUtils.isNetworkAvailable(app));
    }

    @Test
    public void parseAuthResponseReadsAFragmentRedirect() {
        // The part after '#' is split at '&' into keys and values, so "access_token=at1&state=s1"
        // gives access_token "at1" and state "s1".
        Bundle params = SdkUtils.parseAuthResponse("http://mygame/cb#access_token=at1&state=s1");
        assertEquals("at1", params.getString("access_token"));
        assertEquals("s1", params.getString("state"));
    }
}
