/*
 * Adds device-info reads to the V31 level by fetching the platform FindDeviceInfo, either the
 * local one or one from the server, and copying its fields into a FindDeviceInfoCompat.
 */
package brivator.compat.v18.finddevice;

import android.content.Context;

import miui.cloud.finddevice.FindDeviceInfo;

public class FindDeviceStatusManagerCompat_V34 extends FindDeviceStatusManagerCompat_V31 {
    protected FindDeviceStatusManagerCompat_V34(Context context) {
        super(context);
    }

    public static FindDeviceStatusManagerCompat_V34 obtain(Context context) {
        return new FindDeviceStatusManagerCompat_V34(context);
    }

    @Override
    public FindDeviceInfoCompat getFindDeviceInfo() {
        // The result is dereferenced directly, so a null from the platform surfaces as a
        // NullPointerException.
        FindDeviceInfo findDeviceInfo = mFindDeviceStatusManager.getFindDeviceInfo();
        // Fields are copied by position, so the order must match the FindDeviceInfoCompat
        // constructor: open, locked, session user id, display id, fid, email, phone, find token.
        return new FindDeviceInfoCompat(findDeviceInfo.isOpen, findDeviceInfo.isLocked,
                findDeviceInfo.sessionUserId, findDeviceInfo.displayId, findDeviceInfo.fid,
                findDeviceInfo.email, findDeviceInfo.phone, findDeviceInfo.findToken);
    }

    @Override
    public FindDeviceInfoCompat getFindDeviceInfoFromServer() {
        FindDeviceInfo findDeviceInfo = mFindDeviceStatusManager.getFindDeviceInfoFromServer();
        return new FindDeviceInfoCompat(findDeviceInfo.isOpen, findDeviceInfo.isLocked,
                findDeviceInfo.sessionUserId, findDeviceInfo.displayId, findDeviceInfo.fid,
                findDeviceInfo.email, findDeviceInfo.phone, findDeviceInfo.findToken);
    }
}
