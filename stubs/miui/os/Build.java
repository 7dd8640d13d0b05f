package miui.os;

/**
 * Stand-in for the vendor OS build class: an international build whose region is the system
 * property ro.miui.region.
 */
public class Build extends android.os.Build {
    public static final boolean IS_INTERNATIONAL_BUILD = true;

    public static String getRegion() {
        return android.os.SystemProperties.get("ro.miui.region", "");
    }
}
