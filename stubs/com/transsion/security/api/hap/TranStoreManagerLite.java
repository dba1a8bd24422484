// Stand-in for the maker's secure store library (not served on any registry): keeps each string
// in the app's private SharedPreferences file "hap_store".
package com.transsion.security.api.hap;

import android.content.Context;
import android.content.SharedPreferences;

import hyperion.hap.IStoreManager;

public class TranStoreManagerLite implements IStoreManager {

    public static final Companion Companion = new Companion();

    private final SharedPreferences preferences;

    private TranStoreManagerLite(Context context) {
        preferences = context.getSharedPreferences("hap_store", Context.MODE_PRIVATE);
    }

    @Override
    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static final class Companion {
        public IStoreManager getInstance(Context context) {
            return new TranStoreManagerLite(context.getApplicationContext());
        }
    }
}
