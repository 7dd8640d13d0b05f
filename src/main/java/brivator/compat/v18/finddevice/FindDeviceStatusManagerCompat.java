/*
 * Per-context wrapper that, on each obtain, picks the newest status-manager implementation the SDK
 * version allows (36, 34, 31 or base) and forwards every call to it. Each obtain builds a fresh
 * wrapper and implementation, and release passes through to that implementation's own platform
 * manager.
 */
package brivator.compat.v18.finddevice;

import android.content.Context;

import com.xiaomi.micloudsdk.utils.MiCloudSdkBuild;

public class FindDeviceStatusManagerCompat {
    private final IFindDeviceStatusManagerCompat mFindDeviceStatusManagerImpl;

    private FindDeviceStatusManagerCompat(Context context) {
        // Checked from the newest level down; for example, version 35 fails the 36 test and takes
        // V34.
        if (MiCloudSdkBuild.CURRENT_VERSION >= 36) {
            mFindDeviceStatusManagerImpl = FindDeviceStatusManagerCompat_V36.obtain(context);
        } else if (MiCloudSdkBuild.CURRENT_VERSION >= 34) {
            mFindDeviceStatusManagerImpl = FindDeviceStatusManagerCompat_V34.obtain(context);
        } else if (MiCloudSdkBuild.CURRENT_VERSION >= 31) {
            mFindDeviceStatusManagerImpl = FindDeviceStatusManagerCompat_V31.obtain(context);
        } else {
            mFindDeviceStatusManagerImpl = FindDeviceStatusManagerCompat_Base.obtain(context);
        }
    }

    public static FindDeviceStatusManagerCompat obtain(Context context) {
        return new FindDeviceStatusManagerCompat(context);
    }

    public FindDeviceInfoCompat getFindDeviceInfo() {
        return mFindDeviceStatusManagerImpl.getFindDeviceInfo();
    }

    public FindDeviceInfoCompat getFindDeviceInfoFromServer() {
        return mFindDeviceStatusManagerImpl.getFindDeviceInfoFromServer();
    }

    /**
     * needWithdraw is handed to the implementation, and the base implementation ignores it.
     */
    public void asyncOpen(boolean needWithdraw) {
        mFindDeviceStatusManagerImpl.asyncOpen(needWithdraw);
    }

    public void withdraw() {
        mFindDeviceStatusManagerImpl.withdraw();
    }

    public void release() {
        mFindDeviceStatusManagerImpl.release();
    }
}
