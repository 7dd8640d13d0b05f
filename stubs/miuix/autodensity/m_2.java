package miuix.autodensity;

import android.os.Build;

/**
 * Stand-in for the vendor UI library's debug-tools check (not served, name kept as the code calls
 * it): debug tools are available on any build that is not a user build.
 */
public final class m_2 {
    private m_2() {
    }

    public static boolean b() {
        return !"user".equals(Build.TYPE);
    }
}
