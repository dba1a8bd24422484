/*
 * Reads the advertising id by binding to the Google Play services identifier service and making
 * two raw binder calls on the binder it returns. AdvertisingConnection receives the binder in its
 * callback and hands it to the waiting caller through a one-slot queue. The caller then reads the
 * id and a tracking flag and unbinds. A failed bind or a missing binder ends in an IOException.
 */
package app.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("ALL")
public class AdIdFetcher {

    public static AdIdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // takeBinder blocks for up to ten seconds waiting for a connection callback that is
        // delivered on the main thread, so calling from that thread cannot work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        PackageManager pm = context.getPackageManager();
        // Throws if the Play Store package is not installed, before any bind is tried.
        pm.getPackageInfo("com.android.vending", 0);
        AdvertisingConnection connection = new AdvertisingConnection();
        Intent intent = new Intent(
                "com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            try {
                // Null means no connection arrived within the timeout; the finally unbinds and the
                // IOException below is thrown.
                IBinder binder = connection.takeBinder();
                if (binder != null) {
                    Parcel idData = Parcel.obtain();
                    Parcel idReply = Parcel.obtain();
                    String id;
                    try {
                        idData.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        binder.transact(1, idData, idReply, 0);
                        // Rethrows any exception the service wrote into the reply.
                        idReply.readException();
                        id = idReply.readString();
                    } finally {
                        // Parcels are returned to the pool even when transact throws.
                        idReply.recycle();
                        idData.recycle();
                    }

                    Parcel trackingData = Parcel.obtain();
                    Parcel trackingReply = Parcel.obtain();
                    boolean limitAdTracking;
                    try {
                        trackingData.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        trackingData.writeInt(1);
                        binder.transact(2, trackingData, trackingReply, 0);
                        trackingReply.readException();
                        // Any nonzero int counts as true.
                        limitAdTracking = 0 != trackingReply.readInt();
                    } finally {
                        trackingReply.recycle();
                        trackingData.recycle();
                    }

                    return new AdIdInfo(id, limitAdTracking);
                }
            } finally {
                context.unbindService(connection);
            }
        }
        throw new IOException("Google Play connection failed");
    }

    public static final class AdIdInfo {
        public final String advertisingId;

        public AdIdInfo(String id, boolean limitTracking) {
            this.advertisingId = id;
        }
    }

    public static final class AdvertisingConnection implements ServiceConnection {
        /**
         * Capacity one holds the single binder until takeBinder polls it.
         */
        public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);
        public boolean retrieved = false;

        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // A second callback blocks here while the first binder is still queued; an
                // interrupt drops the binder.
                this.binderQueue.put(service);
            } catch (InterruptedException e) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        // The binder may be taken only once; waits up to 10 seconds for the connection.
        public IBinder takeBinder() throws InterruptedException {
            if (!retrieved) {
                retrieved = true;
                // poll returns null on timeout instead of throwing.
                return binderQueue.poll(10, TimeUnit.SECONDS);
            } else {
                throw new IllegalStateException();
            }
        }
    }
}
