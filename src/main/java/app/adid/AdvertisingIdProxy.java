/*
 * Fetches the advertising ID and its tracking flag by binding to a Google Play services service
 * and calling it through raw Binder transactions. fetchAdInfo first checks that the service
 * resolves, then binds and waits on a future. The connection callback wraps the received binder in
 * this proxy, calls getId and then getAdTrackingEnabled, and hands an AdInfo or null to that
 * future. The connection is unbound after the wait, whatever its outcome.
 */
package app.adid;

import app.analytics2.DebugFlags;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.miui.global.packageinstaller.ScanApp;
import com.miui.global.packageinstaller.compat.FutureTaskCompat;

import java.util.List;

/**
 * 与GMS交互，获取AdInfo
 */
public class AdvertisingIdProxy implements IInterface {
    /**
     * Binder received in onServiceConnected; every transaction in getId and getAdTrackingEnabled
     * goes through it.
     */
    private IBinder remote;

    public AdvertisingIdProxy(IBinder iBinder) {
        remote = iBinder;
    }

    /**
     * Returns null when the service does not resolve, when either remote call fails, or when an
     * exception is thrown while binding or waiting, so callers must handle null.
     */
    public static AdInfo fetchAdInfo() {
        boolean debug = DebugFlags.DEBUG;
        final FutureTaskCompat<AdInfo> future = new FutureTaskCompat<AdInfo>();
        final Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // Querying first skips the bind when nothing answers this intent, so a null or empty list
        // falls straight through to the final return of null.
        List<ResolveInfo> list = ScanApp.getInstance().getPackageManager().queryIntentServices(intent, 0);
        if (list != null && !list.isEmpty()) {
            try {
                final ServiceConnection conn = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        AdvertisingIdProxy advertisingIdProxy = new AdvertisingIdProxy(service);
                        AdInfo adInfo = null;
                        try {
                            String id = advertisingIdProxy.getId();
                            // A null ID is turned into a RemoteException so it takes the same
                            // logging path as a failed transaction and leaves adInfo null.
                            if (id == null) {
                                throw new RemoteException("getId failed");
                            }
                            int adTrackingEnabled = advertisingIdProxy.getAdTrackingEnabled(true);
                            Log.d("AdvertisingProxy", "AdInfo ServiceConnected adId: " + id + " ," + "limitAdTrackingEnabled :" + adTrackingEnabled);
                            adInfo = new AdInfo(adTrackingEnabled, id);
                        } catch (RemoteException he) {
                            Log.e("AdvertisingProxy", he.getMessage(), he);
                        }
                        // Set on failure too, so the waiting thread receives null rather than an
                        // AdInfo built from partial data.
                        future.set(adInfo);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        Log.w("AdvertisingProxy", "onServiceDisconnected");
                    }
                };
                ScanApp.getInstance().bindService(intent, conn, Context.BIND_AUTO_CREATE);
                try {
                    // Waits for the value set in onServiceConnected.
                    return future.get(1000L, null);
                } finally {
                    // Unbinding in finally releases the connection whether the wait returns a
                    // value or throws.
                    ScanApp.getInstance().unbindService(conn);
                }
            } catch (Exception e) {
                Log.e("AdvertisingProxy", e.getMessage(), e);
            }
        }
        return null;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Sends transaction code 1 with only the interface token. Returns null if transact throws, and
     * otherwise the reply string, which may itself be null.
     */
    public String getId() {
        String result = "";
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.google.android.gms.ads.identifier.internal" +
                    ".IAdvertisingIdService");
            try {
                remote.transact(1, obtain, obtain2, 0);
            } catch (RemoteException e) {
                Log.e("AdvertisingProxy", e.getMessage(), e);
                return null;
            }
            // Rethrows any exception the remote side wrote into the reply before the string is
            // read.
            obtain2.readException();
            result = obtain2.readString();
        } finally {
            // Both parcels are recycled on every path, including the early null return inside the
            // try.
            obtain2.recycle();
            obtain.recycle();
        }
        return result;
    }

    /**
     * Sends transaction code 2 with z written as 1 or 0 and inverts the reply: a reply int of 0
     * gives 1, and any other value gives 0. fetchAdInfo passes true.
     */
    public int getAdTrackingEnabled(boolean z) throws RemoteException {
        boolean limitAdTrackingEnabled = true;
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("com.google.android.gms.ads.identifier.internal" +
                    ".IAdvertisingIdService");
            obtain.writeInt(z ? 1 : 0);
            remote.transact(2, obtain, obtain2, 0);
            obtain2.readException();
            if (obtain2.readInt() == 0) {
                limitAdTrackingEnabled = false;
            }
        } catch (Throwable e) {
            // Recycles both parcels before rethrowing, so a RemoteException from transact or
            // readException still reaches the caller.
            obtain2.recycle();
            obtain.recycle();
            throw e;
        }
        obtain2.recycle();
        obtain.recycle();

        Log.d("AdvertisingProxy", "limit ad tracking enabled is " + limitAdTrackingEnabled);
        // ad tracking enabled is true when limit is false
        return limitAdTrackingEnabled ? 0 : 1;
    }

    /**
     * Holds the ID and the int from getAdTrackingEnabled. It is built only within this package,
     * here by onServiceConnected after both remote calls succeed.
     */
    public static class AdInfo {
        private int limitAdTracking;
        private String id;

        /*package*/AdInfo(int limitAdTracking, String id) {
            this.limitAdTracking = limitAdTracking;
            this.id = id;
        }

        public String getId2() {
            return id;
        }

        /**
         * Returns the constructor's int, which fetchAdInfo takes from getAdTrackingEnabled.
         */
        public int getLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
