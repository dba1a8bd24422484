/*
 * Lazily creates one shared holder for the store manager that TranStoreManagerLite returns for the
 * Context passed on the first getInstance call. Later calls return that same holder and ignore
 * their Context.
 */
package store;

import android.content.Context;

import com.transsion.security.api.hap.TranStoreManagerLite;

import hyperion.hap.IStoreManager;

public class StoreManagerProvider {

    public static StoreManagerProvider instance;
    public final IStoreManager storeManager;

    public StoreManagerProvider(Context ctx) {
        storeManager = (IStoreManager) TranStoreManagerLite.Companion.getInstance(ctx);
    }

    public static StoreManagerProvider getInstance(Context ctx) {
        if (instance == null) {
            synchronized (StoreManagerProvider.class) {
                if (instance == null) {
                    instance = new StoreManagerProvider(ctx);
                }
            }
        }
        return instance;
    }

}
