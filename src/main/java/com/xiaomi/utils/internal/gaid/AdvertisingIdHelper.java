/*
 * Holds one process-wide instance whose id and tracking flag start at "" and false and are filled
 * in by a background read. initAdvertising sets started and posts readFromService on the cached
 * executor; that read checks that Play services is installed, binds its identifier service, calls
 * it through Proxy's binder transactions and tries to unbind in finally. The getters just return
 * the volatile fields, so a read before the background work finishes sees the defaults.
 */
package com.xiaomi.utils.internal.gaid;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.xiaomi.miglobaladsdk.internal.util.AppContext;
import com.xiaomi.utils.Logger;
import com.xiaomi.utils.ThreadHelper;

/**
 * The Google advertising id and limit-ad-tracking flag, read once in the background from Google
 * Play services' identifier service through GooglePlayServiceConnection. Until then, or without
 * Play services, the id is "" and tracking is not limited.
 */
public class AdvertisingIdHelper {
    private static final String TAG = "AdvertisingIdHelper";
    private static final AdvertisingIdHelper INSTANCE = new AdvertisingIdHelper();

    private volatile String gaid = "";
    private volatile boolean limitAdTracking;
    /**
     * Set before the read is posted, so a later call that sees it true returns without posting
     * again; it is never reset, so a failed read is not retried.
     */
    private volatile boolean started;

    public static AdvertisingIdHelper getInstance() {
        return INSTANCE;
    }

    public void initAdvertising() {
        if (started) {
            return;
        }
        started = true;
        ThreadHelper.CACHED_EXECUTOR.execute(this::readFromService);
    }

    public String getGAId() {
        return gaid;
    }

    public boolean isLimitAdTrackingEnabled() {
        return limitAdTracking;
    }

    public boolean isLimitAdTrackingEnabledInInit() {
        // Returns the same field as isLimitAdTrackingEnabled.
        return limitAdTracking;
    }

    private void readFromService() {
        Context context = AppContext.get();
        if (context == null) {
            return;
        }
        try {
            // Throws when the package is absent, which ends the read with the defaults kept.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (Exception e) {
            Logger.w(TAG, "no Google Play services");
            return;
        }
        GooglePlayServiceConnection connection = new GooglePlayServiceConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        try {
            // A false return means no service was bound; the finally block still tries to unbind
            // and swallows the failure.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return;
            }
            // Binder transactions are synchronous, so the executor thread, not the caller of
            // initAdvertising, waits on them.
            AdvertisingIdInterface service = new Proxy(connection.getConnectedBinder());
            gaid = service.getId();
            limitAdTracking = service.isLimitAdTrackingEnabled(true);
        } catch (Exception e) {
            Logger.w(TAG, "no advertising id: " + e);
        } finally {
            try {
                context.unbindService(connection);
            } catch (Exception ignored) {
                // not bound
            }
        }
    }

    /** The identifier service's binder calls: 1 getId, 2 isLimitAdTrackingEnabled. */
    private static final class Proxy implements AdvertisingIdInterface {
        private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
        private final IBinder binder;

        Proxy(IBinder binder) {
            this.binder = binder;
        }

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(1, data, reply, 0);
                // Rethrows an exception the service reported before any result is read.
                reply.readException();
                return reply.readString();
            } finally {
                // Both parcels go back to the pool even when transact or readException throws.
                reply.recycle();
                data.recycle();
            }
        }

        @Override
        public boolean isLimitAdTrackingEnabled(boolean z) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // Booleans cross the binder as ints, 1 for true and 0 for false, and the reply
                // uses the same encoding.
                data.writeInt(z ? 1 : 0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                return reply.readInt() != 0;
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
