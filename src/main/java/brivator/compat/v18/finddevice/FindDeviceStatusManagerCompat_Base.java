/*
 * Lowest-level status implementation: it obtains a platform FindDeviceStatusManager for each
 * instance, supports only opening and releasing, and returns null from both info getters, which
 * the V34 level overrides.
 */
package brivator.compat.v18.finddevice;

import android.content.Context;

import miui.cloud.finddevice.FindDeviceStatusManager;

class FindDeviceStatusManagerCompat_Base implements IFindDeviceStatusManagerCompat {
    protected final FindDeviceStatusManager mFindDeviceStatusManager;

    protected FindDeviceStatusManagerCompat_Base(Context context) {
        mFindDeviceStatusManager = FindDeviceStatusManager.obtain(context);
    }

    public static FindDeviceStatusManagerCompat_Base obtain(Context context) {
        return new FindDeviceStatusManagerCompat_Base(context);
    }

    @Override
    public FindDeviceInfoCompat getFindDeviceInfo() {
        // Callers at this level must handle null, because no device info is read here.
        return null;
    }

    @Override
    public FindDeviceInfoCompat getFindDeviceInfoFromServer() {
        return null;
    }

    @Override
    public void asyncOpen(boolean needWithdraw) {
        // The needWithdraw flag is dropped because this platform call takes no argument.
        mFindDeviceStatusManager.asyncOpen();
    }

    @Override
    public void withdraw() {
        // do nothing
    }

    @Override
    public void release() {
        mFindDeviceStatusManager.release();
    }
}
