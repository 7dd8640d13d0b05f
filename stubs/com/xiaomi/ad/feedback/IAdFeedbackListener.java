package com.xiaomi.ad.feedback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the system ad-feedback service's callback: the dislike window reports the user's
 * choice through onFinished. There is no service here, so nothing calls it.
 */
public interface IAdFeedbackListener extends IInterface {
    void onFinished(int code) throws RemoteException;

    abstract class Stub extends Binder implements IAdFeedbackListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
