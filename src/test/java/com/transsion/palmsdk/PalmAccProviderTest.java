/*
 * Checks the account content provider through a ContentResolver, as another app would reach it.
 * setUp clears StoreManagerProvider's kept instance and installs a new AccountApp in XNManager, so
 * each test has its own application store and provider. One case shows that a token insert reaches
 * the AccountProvider's setToken and that the status, token and profile queries read back from it.
 * The other shows that a linked insert is kept in the hap_store preferences only when linkedPkg is
 * non-empty.
 */
package com.transsion.palmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.transsion.palmsdk.account.XNManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.StoreManagerProvider;

/** Job 9: the account content provider, through the ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class PalmAccProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final AccountApp accounts = new AccountApp();

    @Before
    public void setUp() {
        // the store keeps the first application it was given; each test has a new one
        StoreManagerProvider.instance = null;
        XNManager.getInstance().setAccountProvider(accounts);
    }

    private static Uri uri(String path) {
        return Uri.parse("content://com.transsion.palmsdk.PalmAccProvider/" + path);
    }

    /**
     * The column is named after the path, so query("token") reads column "token"; a missing column
     * or an empty cursor fails the test.
     */
    private String query(String path) {
        try (Cursor cursor = resolver.query(uri(path), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getString(cursor.getColumnIndexOrThrow(path));
        }
    }

    @Test
    public void queriesAnswerFromTheAccountProviderAndInsertTokenHandsItOn() {
        accounts.logged = true;
        ContentValues token = new ContentValues();
        token.put("aToken", "at-1");
        token.put("rToken", "rt-1");
        resolver.insert(uri("token"), token);

        // The insert passed both tokens to setToken.
        assertEquals("rt-1", accounts.refreshToken);
        assertEquals("1", query("status"));
        assertEquals("at-1", query("token"));
        assertEquals(accounts.accountInfo, query("profile"));
        // isLogged is asked on each query, so flipping the field changes the next status answer
        // from "1" to "0".
        accounts.logged = false;
        assertEquals("0", query("status"));
    }

    @Test
    public void insertLinkedKeepsItInTheStoreUnlessThePackageIsEmpty() {
        SharedPreferences store = app.getSharedPreferences("hap_store", Context.MODE_PRIVATE);
        ContentValues linked = new ContentValues();
        // With an empty linkedPkg nothing is stored at all; linkedId is not kept either.
        linked.put("linkedPkg", "");
        linked.put("linkedId", "id-1");
        resolver.insert(uri("linked"), linked);
        assertTrue(store.getAll().isEmpty());

        // The same values are reused with a package and an added linkedBd, and all three are
        // stored under snake-case keys.
        linked.put("linkedPkg", "com.example.game");
        linked.put("linkedBd", "bd-1");
        resolver.insert(uri("linked"), linked);
        assertEquals("com.example.game", store.getString("linked_pkg", null));
        assertEquals("id-1", store.getString("linked_id", null));
        assertEquals("bd-1", store.getString("linked_bd", null));
    }
}
