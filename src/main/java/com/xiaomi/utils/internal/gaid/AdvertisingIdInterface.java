/*
 * Binder contract for reading an advertising ID and its limit-ad-tracking flag from a remote
 * service.
 */
package com.xiaomi.utils.internal.gaid;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdInterface extends IInterface {
    String getId() throws RemoteException;

    boolean isLimitAdTrackingEnabled(boolean z) throws RemoteException;
}
