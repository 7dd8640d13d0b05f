/*
 * Makes withdraw take effect at level 36 by calling the platform manager's withdraw, where the
 * base level does nothing; all other behaviour comes from V34.
 */
package brivator.compat.v18.finddevice;

import android.content.Context;

public class FindDeviceStatusManagerCompat_V36 extends FindDeviceStatusManagerCompat_V34 {
    protected FindDeviceStatusManagerCompat_V36(Context context) {
        super(context);
    }

    public static FindDeviceStatusManagerCompat_V36 obtain(Context context) {
        return new FindDeviceStatusManagerCompat_V36(context);
    }

    @Override
    public void withdraw() {
        mFindDeviceStatusManager.withdraw();
    }
}
