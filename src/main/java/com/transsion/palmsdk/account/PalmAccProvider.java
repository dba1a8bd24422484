/*
 * Exposes account state to other apps through a content provider whose authority is the host
 * package name plus ".PalmAccProvider". Queries on the status, token and profile paths each return
 * a one-row cursor built from XNManager. Inserts on the token path store tokens through XNManager,
 * and inserts on the linked path store linked-app fields through StoreManagerProvider. The linked
 * path can only be written, and delete, update and getType do nothing.
 */
package com.transsion.palmsdk.account;

import store.StoreManagerProvider;

import app.sdk.SdkUtils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PalmAccProvider extends ContentProvider {
    /**
     * Static and filled in onCreate, so it is null until the provider has been created.
     */
    public static String authority;
    /**
     * Path codes: status 1, token 2, profile 3, linked 4; any other path gives NO_MATCH.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        authority = getContext().getPackageName() + ".PalmAccProvider";
        uriMatcher.addURI(authority, "status", 1);
        uriMatcher.addURI(authority, "token", 2);
        uriMatcher.addURI(authority, "profile", 3);
        uriMatcher.addURI(authority, "linked", 4);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Context context = getContext();
        SdkUtils.logger.d("query uri = " + uri);
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case 1: {
                // Logged state goes out as 1 or 0; with no account provider set in XNManager it is
                // 0.
                int logged = XNManager.getInstance().isLogged(context) ? 1 : 0;
                MatrixCursor matrixCursor = new MatrixCursor(new String[]{"status"}, 1);
                matrixCursor.addRow(new Object[]{logged});
                cursor = matrixCursor;
            }
            break;
            case 2: {
                // Null when XNManager has no account provider, which yields a row holding a null
                // token.
                String token = XNManager.getInstance().getToken();
                MatrixCursor matrixCursor = new MatrixCursor(new String[]{"token"}, 1);
                matrixCursor.addRow(new Object[]{token});
                cursor = matrixCursor;
                break;
            }
            case 3: {
                String accountInfo = XNManager.getInstance().getAccountInfo(context);
                MatrixCursor matrixCursor = new MatrixCursor(new String[]{"profile"}, 1);
                matrixCursor.addRow(new Object[]{accountInfo});
                cursor = matrixCursor;
                break;
            }
        }
        // Null for the linked path and for any unmatched URI.
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        if (values == null)
            return null;
        try {
            switch (uriMatcher.match(uri)) {
                case 2: {
                    String accessToken = values.getAsString("aToken");
                    String refreshToken = values.getAsString("rToken");
                    // Both tokens must be non-empty; otherwise the insert stores nothing and still
                    // returns null.
                    if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
                        XNManager.getInstance().setToken(getContext(), accessToken, refreshToken);
                        SdkUtils.logger.d("setToken success");
                    }
                    break;
                }
                case 4: {
                    String linkedPkg = values.getAsString("linkedPkg");
                    String linkedId = values.getAsString("linkedId");
                    String linkedBd = values.getAsString("linkedBd");
                    // Package and id are required; the third value is optional and is stored
                    // whenever it is non-null, even when empty.
                    if (!TextUtils.isEmpty(linkedPkg) && !TextUtils.isEmpty(linkedId)) {
                        StoreManagerProvider.getInstance(getContext()).storeManager.saveString("linked_pkg", linkedPkg);
                        StoreManagerProvider.getInstance(getContext()).storeManager.saveString("linked_id", linkedId);
                        if (linkedBd != null)
                            StoreManagerProvider.getInstance(getContext()).storeManager.saveString("linked_bd", linkedBd);
                        SdkUtils.logger.d("setLinked success");
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure while storing is logged and swallowed, and the caller still gets null.
            SdkUtils.logger.e(Log.getStackTraceString(e));
        }
        // No row URI is returned, even after a successful store.
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Nothing can be deleted or updated here; both calls report zero rows.
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
