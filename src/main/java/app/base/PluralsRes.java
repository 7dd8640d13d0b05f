package app.base;

import com.miui.global.packageinstaller.R;

// Resource ids, named after their values.
public abstract class PluralsRes {
    /**
     * 2131689483 is 0x7f0f000b: type 0x0f, entry 11.
     */
    public static int res7f0f000b = 2131689483;
    public static int res7f0f000c = 2131689484;
    // Names the code uses, pointing at the generated R
    public static int privacy_permission_count = R.plurals.privacy_permission_count;
    public static int requested_permission_count = R.plurals.requested_permission_count;
}
